/*
 * Drives the running game through its register screen with the statically imported Player helpers:
 * typing a name and a code and submitting them, editing text by keys and mouse, and finishing
 * level index 9 without registering. One game is started once by startGame and shared by all three
 * tests, which run in name order; each starts from the screen the one before it leaves, so c opens
 * the start link on the title screen that a and b return to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Player.*;

import java.awt.Event;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegisterTest {
	@BeforeClass
	public static void startGame() throws Exception {
		start();
	}

	/**
	 * Used by tests a and b to open the register screen; asserting the screen was found makes a
	 * failed click show up here rather than as a null field lookup later.
	 */
	static LoginScreen openRegister() {
		click(game.titleScreen.buyLink);
		LoginScreen login = find(LoginScreen.class);
		assertNotNull(login);
		return login;
	}

	@Test
	public void a_registerTakesNameAndCodeOpensTheLinkAndRefusesAWrongCode() throws Exception {
		LoginScreen login = openRegister();
		TextField name = (TextField) field(login, "nameField");
		TextField code = (TextField) field(login, "keyField");
		type("Alice");
		click(code);
		type("0123456789");
		assertEquals("Alice", name.text);
		assertEquals("0123456789", code.text);

		// The submit is checked outside the game, through the file that BROWSER_LOG names;
		// deleting it first means only this click's output can satisfy the wait.
		Path log = Paths.get(System.getenv("BROWSER_LOG"));
		Files.deleteIfExists(log);
		click((Indicator) field(login, "submitButton"));
		waitFor(() -> {
			try {
				// A read error is rethrown as an AssertionError rather than returned as false.
				return Files.exists(log) && Files.readString(log).contains(Strings.buyUrl + "?game=bb102&id=1w&os=nix");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// After the first dialog is closed, dialog 11 must follow, and the wrong code must have
		// left no UserName saved.
		clickButton(Dialog.okLabel);
		assertEquals(11, find(Dialog.class).dialogId);
		assertEquals("", game.loadString("UserName", ""));
		// Confirming returns to the register screen, which find(Dialog.class) now yields, still
		// holding the typed name.
		clickButton(LoginScreen.okLabel);
		assertEquals(login, find(Dialog.class));
		assertEquals("Alice", name.text);
		clickButton(Dialog.cancelLabel);
		assertNull(find(Dialog.class));
		assertNull(find(SplashScreen.class));
	}

	@Test
	public void b_textFieldsEditLikeTextFields() throws Exception {
		TextField name = (TextField) field(openRegister(), "nameField");
		type("foo bar");
		// The same key 26 toggles: the first press undoes the typing, the second redoes it.
		key(26, Event.CTRL_MASK);
		assertEquals("undo", "", name.text);
		key(26, Event.CTRL_MASK);
		assertEquals("and redo", "foo bar", name.text);
		key(Event.HOME, 0);
		type("X");
		key(Event.END, 0);
		// Trace: HOME and X give "Xfoo bar"; END and key 8 drop the character before the cursor,
		// "Xfoo ba"; two LEFTs put the cursor before b and key 127 drops the character after it,
		// "Xfoo a".
		key(8, 0);
		assertEquals("Xfoo ba", name.text);
		key(Event.LEFT, 0);
		key(Event.LEFT, 0);
		key(127, 0);
		assertEquals("Xfoo a", name.text);

		// A double click 24 px into the field hits the first word; key 3 copies it without
		// changing the text, key 24 cuts it to " a", and key 22 at END pastes it back.
		click(name.x + 24, name.y + 10, 0, 2);
		key(3, Event.CTRL_MASK);
		assertEquals("a double click selects the word", "Xfoo", game.getClipboardText());
		assertEquals("Xfoo a", name.text);
		key(24, Event.CTRL_MASK);
		assertEquals(" a", name.text);
		key(Event.END, 0);
		key(22, Event.CTRL_MASK);
		assertEquals(" aXfoo", name.text);
		clickButton(Dialog.cancelLabel);

		// A fresh screen: paste, delete at index 0, and a single undo must restore the whole
		// pasted text.
		name = (TextField) field(openRegister(), "nameField");
		game.setClipboardText("pasted");
		key(22, Event.CTRL_MASK);
		key(Event.HOME, 0);
		key(127, 0);
		key(26, Event.CTRL_MASK);
		assertEquals("undo takes back a first delete at 0", "pasted", name.text);
		key(Event.END, 0);
		// Forty more characters make the field scroll, so scrollOffset turns positive; a click 2
		// px from the left edge must put the cursor at that offset.
		type("0123456789012345678901234567890123456789");
		int shown = (int) field(name, "scrollOffset");
		assertTrue(shown > 0);
		click(name.x + 2, name.y + 10);
		assertEquals("a click at the left edge lands on the first character shown", shown, field(name, "cursor"));
		clickButton(Dialog.cancelLabel);
	}

	@Test
	public void c_finishingTheTenthLevelUnregisteredShowsTheTrialLimit() throws Exception {
		click(game.titleScreen.startLink);
		newGame();
		clickMenu(0);
		clickButton(Dialog.yesLabel);
		// With UnlockedLevel at 9, nine presses of next reach level index 9, the tenth level.
		game.saveInt("UnlockedLevel", 9);
		clickButtonAt(Strings.buttonPositions[2]);
		Button next = (Button) field(find(LevelSelectScreen.class), "nextButton");
		for (int i = 0; i < 9; i++)
			click(next);
		clickButton(Dialog.okLabel);
		BoardScreen board = game.levelScreen;
		assertEquals(9, board.level);
		playLevel(9);
		waitFor(() -> find(Dialog.class) != null);
		// Winning it moves the board to level 10 and raises dialog 12.
		assertEquals("the ten free levels are over", 12, find(Dialog.class).dialogId);
		assertEquals(10, board.level);

		// Yes opens the register screen; cancelling it must take the board off the stage but keep
		// the overlay.
		clickButton(Dialog.yesLabel);
		assertNotNull(find(LoginScreen.class));
		clickButton(Dialog.cancelLabel);
		assertNull(find(Dialog.class));
		assertFalse(game.stage.contains(board));
		assertTrue(game.stage.contains(game.overlay));
	}
}
