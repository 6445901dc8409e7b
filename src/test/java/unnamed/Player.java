package unnamed;

import alrifen.AppManager;

import java.awt.Event;
import java.awt.EventQueue;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts the program as AppManager.main does, with a fresh preferences folder, and drives it with
 * mouse and key events through GameApplet.handleEvent.
 */
final class Player {
	static AppManager game;

	static AppManager start() throws Exception {
		if (System.getProperty("java.util.prefs.userRoot") == null)
			System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
		AppManager.main(new String[0]);
		game = (AppManager) GameApplet.instance;
		waitFor(() -> game.resources.loaded && game.titleScreen.startLink.visible);
		return game;
	}

	/** Starts the program and clicks the start link. */
	static AppManager toMenu() throws Exception {
		start();
		click(game.titleScreen.startLink);
		waitFor(() -> game.hud != null);
		return game;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Hands the event to the game on AWT's event thread, as AWT does. */
	static void event(int id, int x, int y, int key, int modifiers, int clicks) {
		Event e = new Event(game, System.currentTimeMillis(), id, x, y, key, modifiers);
		e.clickCount = clicks;
		try {
			EventQueue.invokeAndWait(() -> game.handleEvent(e));
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	static void move(int x, int y) {
		event(Event.MOUSE_MOVE, x, y, 0, 0, 0);
	}

	static void click(int x, int y, int modifiers, int clicks) {
		move(x, y);
		event(Event.MOUSE_DOWN, x, y, 0, modifiers, clicks);
		event(Event.MOUSE_UP, x, y, 0, modifiers, clicks);
	}

	static void click(int x, int y) {
		click(x, y, 0, 1);
	}

	static void click(Widget w) {
		click(w.x + w.width / 2, w.y + w.height / 2);
	}

	static void key(int key, int modifiers) {
		event(Event.KEY_PRESS, 0, 0, key, modifiers, 0);
	}

	static void type(String text) {
		for (int i = 0; i < text.length(); i++)
			key(text.charAt(i), 0);
	}

	/** The topmost widget of the class on the stage, or null. */
	static <T extends Widget> T find(Class<T> type) {
		for (int i = game.stage.widgets.size() - 1; i >= 0; i--)
			if (type.isInstance(game.stage.widgets.elementAt(i)))
				return type.cast(game.stage.widgets.elementAt(i));
		return null;
	}

	/** Clicks the topmost button with the text. */
	static void clickButton(String text) {
		for (int i = game.stage.widgets.size() - 1; i >= 0; i--) {
			Object w = game.stage.widgets.elementAt(i);
			if (w instanceof TextButton && text.equals(((TextButton) w).text)) {
				click((Widget) w);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The value of a field that the object's class, or a superclass, declares. */
	static Object field(Object o, String name) {
		for (Class<?> type = o.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// declared higher up
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	// The board, its cells and its steps

	static int cellX(int code) {
		return 170 + 5 + (code >> 4) * 45 + 22;
	}

	static int cellY(int code) {
		return 15 + (code & 15) * 45 + 22;
	}

	/** Waits until the board has taken the pending move or tap. */
	static void settle() throws Exception {
		BoardScreen board = game.levelScreen;
		waitFor(() -> (int) field(board, "pendingMove") == 0 && !(boolean) field(board, "tapPending"));
	}

	/** Waits until the cube has stopped rolling to a lane's end. */
	static void walkerDone() throws Exception {
		BoardScreen board = game.levelScreen;
		waitFor(() -> ((Slot2) field(board, "walker")).width == 0);
	}

	static void toCell(int code) throws Exception {
		move(cellX(code), cellY(code));
		settle();
	}

	static void tapCell(int code) throws Exception {
		click(cellX(code), cellY(code));
		settle();
	}

	static int[] ends(int level) {
		int[] ends = new int[game.resources.levelN[level * 16]];
		for (int i = 0; i < ends.length; i++)
			ends[i] = game.resources.levelN[level * 16 + 1 + i] & 255;
		return ends;
	}

	/** Lane r's solution path cells, from its second end cube to its first. */
	static int[] path(int level, int lane) {
		int p = level * 100;
		for (int r = 0; r < lane; r++)
			p += 1 + game.resources.levelL[p];
		int[] path = new int[game.resources.levelL[p]];
		for (int c = 0; c < path.length; c++)
			path[c] = game.resources.levelL[p + 1 + c] & 255;
		return path;
	}

	/** Links every lane of the level along its solution; returns the pieces laid. */
	static int playLevel(int level) throws Exception {
		int[] ends = ends(level);
		int laid = 0;
		for (int r = 0; r < ends.length / 2; r++) {
			tapCell(ends[2 * r + 1]);
			for (int code : path(level, r))
				toCell(code);
			toCell(ends[2 * r]);
			walkerDone();
			laid += path(level, r).length;
		}
		return laid;
	}

	/** Opens a new game from the game menu and closes the first-game help. */
	static void newGame() throws Exception {
		clickButtonAt(Strings.buttonPositions[0]);
		waitFor(() -> find(MessageBox.class) != null);
		clickButton(Strings.closeLabel);
		waitFor(() -> find(MessageBox.class) == null);
	}

	/** Clicks the left panel's button of the action. */
	static void clickMenu(int action) {
		click(Strings.menuButtonPositions[action][0] + 20, Strings.menuButtonPositions[action][1] + 10);
	}

	/** Clicks the game menu's image button at the position. */
	static void clickButtonAt(int[] position) {
		click(position[0] + 10, position[1] + 10);
	}

	/** n free cells of the level's board in a row of neighbours, starting beside from. */
	static int[] freeWalk(int level, int from, int n) {
		int[] walk = new int[n];
		if (!extend(level, from, walk, 0))
			throw new AssertionError("no free walk");
		return walk;
	}

	private static boolean extend(int level, int from, int[] walk, int i) {
		if (i == walk.length)
			return true;
		int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		for (int[] step : steps) {
			int x = (from >> 4) + step[0], y = (from & 15) + step[1], code = x << 4 | y;
			boolean free = x >= 0 && x < 10 && y >= 0 && y < 10
					&& ((game.resources.levelB[level * 32 + 2 * y] & 255 | (game.resources.levelB[level * 32 + 2 * y + 1] & 255) << 8) >> x & 1) != 0;
			for (int end : ends(level))
				free &= end != code;
			for (int c = 0; c < i; c++)
				free &= walk[c] != code;
			if (free) {
				walk[i] = code;
				if (extend(level, code, walk, i + 1))
					return true;
			}
		}
		return false;
	}
}
