/*
 * Drives one running game with Player's simulated mouse events through the options dialog and its
 * info dialogs, the confirmations around a game, the level chooser and styled-text width. All
 * methods share the game from startGame, so each must leave the stage as the next expects it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Player.*;

import java.awt.Event;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order fixes the run order: c ends its game, and d starts from the game menu that this
 * leaves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogsTest {
	@BeforeClass
	public static void startGame() throws Exception {
		toMenu();
	}

	/**
	 * The dimmer found here is a SplashScreen behind the options, and the options dialog itself is
	 * the root widget.
	 */
	static SettingsScreen openOptions() throws Exception {
		clickMenu(1);
		assertNotNull(find(SplashScreen.class));
		return (SettingsScreen) game.getRootWidget();
	}

	@Test
	public void a_optionsSlidersApplyAsTheyMoveAndTheCardsOnDone() throws Exception {
		SettingsScreen options = openOptions();
		Slider effects = (Slider) field(options, "soundSlider");
		// A click a quarter of the way along the track must set the effects volume to 0.25, within
		// 0.01.
		click(effects.x + effects.width / 4, effects.y + effects.height / 2);
		assertEquals(0.25, game.getSfxVolume(), 0.01);

		Slider music = (Slider) field(options, "musicSlider");
		// Centre of the thumb, taking width - 12 pixels of travel plus a 6 pixel half: volume 1.0
		// on a 200 wide slider gives x + 194.
		int thumb = music.x + (int) (game.getMusicVolume() * (music.width - 12)) + 6;
		move(thumb, music.y + 8);
		event(Event.MOUSE_DOWN, thumb, music.y + 8, 0, 0, 1);
		// Dragging 50 pixels left of the track must bring the volume to exactly 0 before the
		// button comes up.
		event(Event.MOUSE_DRAG, music.x - 50, music.y + 8, 0, 0, 0);
		assertEquals("changed while dragging", 0.0, game.getMusicVolume(), 0.0);
		event(Event.MOUSE_UP, music.x - 50, music.y + 8, 0, 0, 1);

		// Flipping the right card takes effect only on Done, as the assertions on either side of
		// Done show.
		click((FlipCard) field(options, "rightPanel"));
		assertFalse(game.customCursors);
		clickButton(Strings.doneLabel);
		assertTrue(game.customCursors);
		assertNull(game.getRootWidget());
		assertNull(find(SplashScreen.class));
		move(100, 100);
		assertTrue("the custom cursor is drawn", game.stage.overlayVisible);
		assertSame(game.resources.images[2], game.stage.overlay.image);
	}

	@Test
	public void b_optionButtonsOpenHighScoresHelpAndAboutOverIt() throws Exception {
		SettingsScreen options = openOptions();
		clickButton(Strings.infoLabels[0]);
		HighScoreScreen scores = find(HighScoreScreen.class);
		// Each info dialog takes the focus from the options and gives it back when closed.
		assertSame(scores, game.stage.focusedWidget);
		assertEquals("Bender", ((String[]) field(scores, "names"))[5]);
		assertEquals(100, ((int[]) field(scores, "scores"))[0]);
		clickButton(Strings.highScoresCloseLabel);
		assertNull(find(HighScoreScreen.class));
		assertSame(options, game.stage.focusedWidget);

		clickButton(Strings.infoLabels[1]);
		assertNotNull(find(MessageBox.class));
		// MessageBox hides the dimmer only when a new game's hint set showHint, so here the dimmer
		// survives.
		clickButton(Strings.closeLabel);
		assertNull(find(MessageBox.class));
		assertNotNull("the options' dimmer stays", find(SplashScreen.class));

		clickButton(Strings.infoLabels[2]);
		String about = (String) field(find(AboutScreen.class), "text");
		assertTrue(about.startsWith("AlriFen v1.0.2"));
		assertTrue(about.contains("(c) 2008 Game Studio"));
		clickButton(Strings.aboutCloseLabel);
		assertNull(find(AboutScreen.class));
		assertSame(options, game.stage.focusedWidget);
		clickButton(Strings.doneLabel);
	}

	@Test
	public void c_confirmationsEndAGameAndStartOneOverTheSavedGame() throws Exception {
		newGame();
		assertTrue(game.stage.contains(game.levelScreen));
		clickMenu(0);
		// Left panel action 0 during a game asks with dialog 3; Yes ends the game and shows the
		// game menu overlay but keeps the saved game node.
		assertEquals(3, find(Dialog.class).dialogId);
		clickButton(Dialog.noLabel);
		assertNull(find(Dialog.class));
		assertTrue(game.stage.contains(game.levelScreen));
		clickMenu(0);
		clickButton(Dialog.yesLabel);
		assertFalse(game.stage.contains(game.levelScreen));
		assertTrue(game.stage.contains(game.overlay));
		assertTrue(game.prefsNodeExists("game"));

		clickButtonAt(Strings.buttonPositions[0]);
		// With a saved game, the game menu's first button asks first with dialog 2, and only Yes
		// starts over it.
		assertEquals(2, find(Dialog.class).dialogId);
		clickButton(Dialog.noLabel);
		assertNull(find(Dialog.class));
		assertFalse(game.stage.contains(game.levelScreen));
		clickButtonAt(Strings.buttonPositions[0]);
		clickButton(Dialog.yesLabel);
		assertTrue(game.stage.contains(game.levelScreen));
		assertNotNull("a new game starts with the help", find(MessageBox.class));
		clickButton(Strings.closeLabel);
		clickMenu(0);
		clickButton(Dialog.yesLabel);
	}

	@Test
	public void d_levelChooserRefusesLockedLevelsStartsOnOkAndKeepsTheChoiceOnCancel() throws Exception {
		game.saveInt("UnlockedLevel", 2);
		clickButtonAt(Strings.buttonPositions[2]);
		LevelSelectScreen chooser = find(LevelSelectScreen.class);
		Button next = (Button) field(chooser, "nextButton");
		// Level 2 is the highest unlocked, so three Next clicks from 0 reach the locked level 3
		// and OK is refused.
		for (int i = 0; i < 3; i++)
			click(next);
		assertEquals(3, field(chooser, "currentLevel"));
		clickButton(Dialog.okLabel);
		assertSame("a locked level is refused", chooser, find(LevelSelectScreen.class));
		click((Button) field(chooser, "prevButton"));
		clickButton(Dialog.okLabel);
		assertNull(find(LevelSelectScreen.class));
		assertTrue(game.stage.contains(game.levelScreen));
		assertEquals(2, game.levelScreen.level);
		assertEquals(2, game.loadInt("ChosenLevel", 0));
		clickMenu(0);
		clickButton(Dialog.yesLabel);

		clickButtonAt(Strings.buttonPositions[2]);
		chooser = find(LevelSelectScreen.class);
		// The chooser reopens at the last choice; Cancel still saves the level reached, here 99,
		// without starting a game.
		assertEquals(2, field(chooser, "currentLevel"));
		Slider slider = (Slider) field(chooser, "levelSlider");
		click(slider.x + slider.width - 1, slider.y + slider.height / 2);
		assertTrue((int) field(chooser, "currentLevel") > 90);
		click(next);
		clickButton(Dialog.cancelLabel);
		assertNull(find(LevelSelectScreen.class));
		assertFalse(game.stage.contains(game.levelScreen));
		assertEquals(99, game.loadInt("ChosenLevel", 0));
	}

	@Test
	public void e_aColourCodeInStyledTextTakesNoWidthAndHidesNoCharacter() {
		Painter p = new Painter(game.stage.buffer);
		p.font = game.resources.fonts[0];
		// drawStyledText returns the width drawn, which must equal the width of "ab" alone, so the
		// colour code adds none.
		assertEquals(p.font.measure("ab"), p.drawStyledText("^FF0000ab", 0, 0, 0, -1, false, 0, -1));
	}
}
