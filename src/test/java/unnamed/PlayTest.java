/*
 * Plays one fresh game through Player, reading the board's private fields by reflection. Methods
 * run in name order on the board from startGame, so b to e play level index 1, which a reaches by
 * finishing level 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Player.*;

import java.awt.Event;

import javax.sound.sampled.Clip;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	static BoardScreen board;

	@BeforeClass
	public static void startGame() throws Exception {
		toMenu();
		newGame();
		board = game.levelScreen;
	}

	@Test
	public void a_levelOnePlayedToTheEndOpensLevelTwoWithTheBonus() throws Exception {
		// Starting from level 0, the final score must be the number of pieces laid plus 500.
		assertEquals(0, board.level);
		int laid = playLevel(0);
		assertTrue("the shutters close", board.animFrame > 0);
		waitFor(() -> board.level == 1 && board.animFrame == 0);
		assertEquals(laid + 500, board.score);
	}

	@Test
	public void b_cuttingBackIsAtOnceBehindTheCubeAndConfirmedBeyondIt() throws Exception {
		// The walk starts beside the lane's second end cube and avoids blocked cells, end cubes
		// and its own cells.
		int start = ends(1)[1];
		int[] walk = freeWalk(1, start, 3);
		int[] counts = (int[]) field(board, "pieceCounts");
		int remaining = (int) field(board, "remainingPieces");
		tapCell(start);
		toCell(walk[0]);
		toCell(walk[1]);
		assertEquals(4, counts[0]);
		// Stepping back before the cube reaches the cell cuts the last piece at once and leaves
		// remainingPieces alone.
		toCell(walk[0]);
		assertEquals("the cube had not reached it: cut at once", 3, counts[0]);
		assertEquals(remaining, field(board, "remainingPieces"));

		toCell(walk[1]);
		waitFor(() -> walker().sprite != null && walker().sprite.bottom == 3);
		// Once the cube has moved on, the same step only marks the piece; the tap that follows
		// confirms it and costs one.
		toCell(walk[0]);
		assertEquals("beyond the cube: it asks first", 4, counts[0]);
		walkerDone();
		tapCell(walk[0]);
		assertEquals(3, counts[0]);
		assertEquals(remaining - 1, field(board, "remainingPieces"));
		assertTrue("the bar blinks", board.hintTimer > 0);

		// A tap on the end cube of a lane with pieces asks first; a right click cancels.
		tapCell(start);
		walkerDone();
		tapCell(start);
		assertNotNull(selection().image);
		// META_MASK makes this a right click, which drops the selection and keeps the piece.
		click(cellX(start), cellY(start), Event.META_MASK, 1);
		assertNull(selection().image);
		assertEquals(3, counts[0]);
	}

	@Test
	public void c_runningOutOfRemovalsAsksToReplayTheLevel() throws Exception {
		int start = ends(1)[1];
		int[] walk = freeWalk(1, start, 3);
		// Each cycle lays the walk and cuts it back at the end cube, spending removals, until the
		// end animation starts or 20 cycles pass.
		for (int cycle = 0; cycle < 20 && board.animFrame == 0; cycle++) {
			walkerDone();
			tapCell(start);
			if (selection().image != null)
				tapCell(start);
			for (int i = 0; i < walk.length && board.animFrame == 0; i++)
				toCell(walk[i]);
			tapCell(start);
		}
		assertEquals(1, board.outcome);
		waitFor(() -> game.getRootWidget() == null && find(Dialog.class) != null && find(Dialog.class).dialogId == 4);
		clickButton(Dialog.yesLabel);
		assertNull(find(Dialog.class));
		assertEquals(1, board.level);
		// Yes on dialog 4 replays level index 1, with counts[0] back to 2.
		assertEquals(2, ((int[]) field(board, "pieceCounts"))[0]);
		waitFor(() -> board.animFrame == 0);
		assertTrue(game.stage.contains(board));
	}

	@Test
	public void d_hintShowsTheSolutionUntilNoneIsLeft() throws Exception {
		TextButton hint = hintButton();
		// A hint costs one only when it turns showHelp on; with none left, showHelp stays off.
		assertEquals("Hint (10 left)", hint.text);
		click(hint);
		assertTrue(board.showHelp);
		assertEquals("Hint (9 left)", hint.text);
		click(hint);
		assertEquals("Hint (9 left)", hint.text);

		board.showHelp = false;
		board.hintsLeft = 0;
		click(hint);
		assertFalse(board.showHelp);
		assertEquals("Hint (0 left)", hint.text);
	}

	@Test
	public void e_soundsPlayUnlessTheEffectsVolumeIsZero() throws Exception {
		Clip click = ((ClipPlayer) game.soundManager.getSound(0)).clip;
		// Sound 0 is the clip the hint button plays; it must be idle first so that isActive
		// reflects this click.
		waitFor(() -> !click.isActive());
		game.setSfxVolume(0);
		click(hintButton());
		assertFalse(click.isActive());
		game.setSfxVolume(0.85);
		click(hintButton());
		assertTrue(click.isActive());
	}

	static TextButton hintButton() throws Exception {
		return ((TextButton[]) field(game.hud, "buttons"))[2];
	}

	static Slot2 walker() {
		return (Slot2) field(board, "walker");
	}

	static Sprite selection() throws Exception {
		return (Sprite) field(board, "selection");
	}
}
