/*
 * Checks what the game keeps between sessions: continue with nothing saved, a partly played board
 * saved on leaving and brought back by continue, the Alt+Enter switch between window and full
 * screen, and settings written at exit. The tests share one game reached through toMenu and run in
 * name order, each starting where the one before stopped. Test d instead runs ExitRun twice in
 * child JVMs that share one temporary preferences directory.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Player.*;

import java.awt.Event;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
	@BeforeClass
	public static void startGame() throws Exception {
		toMenu();
	}

	@Test
	public void a_continueWithNothingSavedStartsANewGame() throws Exception {
		// With nothing saved, continue must open level 0 with a message box; closing it leaves the
		// board open for test b.
		clickButtonAt(Strings.buttonPositions[1]);
		assertTrue(game.stage.contains(game.levelScreen));
		assertEquals(0, game.levelScreen.level);
		assertNotNull(find(MessageBox.class));
		clickButton(Strings.closeLabel);
	}

	@Test
	public void b_leavingTheBoardSavesItAndContinueBringsItBack() throws Exception {
		BoardScreen board = game.levelScreen;
		playLevel(0);
		// Moves wait until level 1 is loaded and its animation is back at frame 0.
		waitFor(() -> board.level == 1 && board.animFrame == 0);
		int[] ends = ends(1);
		tapCell(ends[1]);
		for (int code : path(1, 0))
			toCell(code);
		toCell(ends[0]);
		walkerDone();
		tapCell(ends[3]);
		toCell(path(1, 1)[0]);
		walkerDone();
		int score = board.score;
		// Copies keep the expected values from changing if the board edits its own arrays.
		int[] counts = ((int[]) field(board, "pieceCounts")).clone();
		boolean[] finished = ((boolean[]) field(board, "laneFinished")).clone();

		clickMenu(0);
		clickButton(Dialog.yesLabel);
		assertFalse(game.stage.contains(board));
		assertEquals(1, game.loadInt("UnlockedLevel", 0));
		// Resetting the board in memory means the values matching after continue must come from
		// the save.
		board.resetGame();

		clickButtonAt(Strings.buttonPositions[1]);
		assertTrue(game.stage.contains(board));
		assertEquals(1, board.level);
		assertEquals(score, board.score);
		assertArrayEquals(counts, (int[]) field(board, "pieceCounts"));
		assertArrayEquals(finished, (boolean[]) field(board, "laneFinished"));
	}

	@Test
	public void c_altEnterSwitchesBetweenWindowAndFullScreen() throws Exception {
		// The first press depends on the machine: it leaves the game windowed only where full
		// screen is unsupported; the second must always end windowed with the frame showing.
		boolean fullScreen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().isFullScreenSupported();
		key(Event.ENTER, Event.ALT_MASK);
		assertEquals(!fullScreen, game.windowed);
		key(Event.ENTER, Event.ALT_MASK);
		assertTrue(game.windowed);
		assertTrue(game.getParent().isShowing());
	}

	@Test
	public void d_settingsAndTheBoardWrittenAtExitAreReadAtTheNextStart() throws Exception {
		// Both runs use the same new, empty directory; "change" must print nothing and "read" must
		// print the restored values.
		String prefs = Files.createTempDirectory("prefs").toString();
		assertEquals("", run("change", prefs));
		assertEquals("0.25 true true", run("read", prefs));
	}

	/**
	 * Runs ExitRun with this JVM's java binary and classpath, passing stderr through, and fails
	 * unless it exits with 0; stdout is read fully before waitFor so a full pipe cannot stall the
	 * child.
	 */
	static String run(String mode, String prefs) throws Exception {
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), ExitRun.class.getName(), mode, prefs)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		assertEquals("exit code", 0, p.waitFor());
		return out;
	}
}
