package unnamed;

import static unnamed.Player.*;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;

/**
 * The program in a process of its own, for SaveTest, with the preferences folder args[1]:
 * "change" sets the effects volume and custom cursors, opens a game and leaves by Exit Game;
 * "read" prints what it read at start and leaves by the window's close box.
 */
public class ExitRun {
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.prefs.userRoot", args[1]);
		if (args[0].equals("change")) {
			toMenu();
			clickMenu(1);
			SettingsScreen options = (SettingsScreen) game.getRootWidget();
			Slider effects = (Slider) field(options, "soundSlider");
			click(effects.x + effects.width / 4, effects.y + effects.height / 2);
			click((FlipCard) field(options, "rightPanel"));
			clickButton(Strings.doneLabel);
			newGame();
			clickMenu(3);
			clickButton(Dialog.yesLabel);
		} else {
			start();
			System.out.println(game.getSfxVolume() + " " + game.customCursors + " " + game.prefsNodeExists("game"));
			Frame frame = (Frame) game.getParent();
			EventQueue.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		}
		Thread.sleep(20000);
		System.exit(1);
	}
}
