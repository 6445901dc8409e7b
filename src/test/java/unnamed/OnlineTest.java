package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alrifen.AppManager;

import java.net.URL;

import javax.sound.sampled.Clip;

import org.junit.Test;

import stubs.AppletHost;

public class OnlineTest {
	@Test
	public void initOnAPageElsewhereStartsNothing() throws Exception {
		AppManager applet = new AppManager();
		applet.setStub(new AppletHost(new URL("http://www.elsewhere.example/alrifen.html"), applet));
		applet.init();
		assertNull(applet.stage);
		assertNull(applet.resources.images);
		assertNull(applet.audio);
	}

	@Test
	public void audioPlayerLoopsTheShippedMusicUntilStopped() throws Exception {
		new AppManager();
		AudioPlayer player = new AudioPlayer();
		player.play("/music/game.ogg");
		Clip clip = player.clip;
		assertTrue(clip.isActive());
		assertTrue(clip.getFrameLength() > 0);
		player.stop();
		assertFalse(clip.isActive());
	}
}
