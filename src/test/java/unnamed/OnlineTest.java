/*
 * Hosts an AppManager on another site's page, runs init, and expects no stage, images or audio to
 * have been created.
 */
package unnamed;

import static org.junit.Assert.assertNull;

import alrifen.AppManager;

import java.net.URL;

import org.junit.Test;

import stubs.AppletHost;

public class OnlineTest {
	@Test
	public void initOnAPageElsewhereStartsNothing() throws Exception {
		AppManager applet = new AppManager();
		// AppletHost returns this address as both the document base and the code base.
		applet.setStub(new AppletHost(new URL("http://www.elsewhere.example/alrifen.html"), applet));
		applet.init();
		assertNull(applet.stage);
		assertNull(applet.resources.images);
		assertNull(applet.audio);
	}
}
