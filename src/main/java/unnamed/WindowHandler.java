/*
 * Connects window events to the applet. Closing the window calls destroy, activating it resumes
 * audio, and deactivating it pauses audio.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Event handler for the application window.
 */
final class WindowHandler extends WindowAdapter {

    private final GameApplet app;

    WindowHandler(final GameApplet app) {
        this.app = app;
    }

    public void windowClosing(final WindowEvent event) {
        app.destroy();
    }

    public void windowActivated(final WindowEvent event) {
        app.audio.resume();
    }

    public void windowDeactivated(final WindowEvent event) {
        app.audio.pause();
    }

}
