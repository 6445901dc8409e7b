/*
 * Stand-in applet host, for machines with no browser that runs applets: it frames a new
 * AppManager, gives it the page address from its command line through an AppletStub and an
 * AppletContext, then calls init() and start() as a browser would. showDocument hands the URL to
 * the first browser on PATH (stubs/bin/firefox records it). On a page of any host but the game's
 * own, the applet's site check leaves the window empty.
 */
package stubs;

import alrifen.AppManager;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletHost implements AppletStub, AppletContext {
	private final URL page;
	private final Applet applet;
	private final Map<String, InputStream> streams = new HashMap<>();

	public AppletHost(URL page, Applet applet) {
		this.page = page;
		this.applet = applet;
	}

	public static void main(String[] args) throws Exception {
		AppManager applet = new AppManager();
		applet.setStub(new AppletHost(new URL(args[0]), applet));
		Frame frame = new Frame(args[0]);
		frame.add(applet);
		frame.setSize(applet.width, applet.height + 20);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.destroy();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.init();
		applet.start();
	}

	// AppletStub

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return page;
	}

	public URL getCodeBase() {
		return page;
	}

	public String getParameter(String name) {
		return null;
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		try {
			new ProcessBuilder("firefox", url.toString()).start();
		} catch (Exception e) {
			System.err.println("no browser for " + url);
		}
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	public void setStream(String key, InputStream stream) {
		streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return streams.get(key);
	}

	public Iterator<String> getStreamKeys() {
		return streams.keySet().iterator();
	}
}
