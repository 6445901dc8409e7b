/*
 * Loads image and sound resources as a Runnable, with subclasses supplying the name lists through
 * getImageNames and getSoundNames and optionally overriding onLoaded. initImages must run before
 * run, since run reads images.length. progress counts up toward total, and loaded turns true only
 * after every resource loads and onLoaded returns. A failed load or a stopped owner makes run
 * return early, leaving loaded false.
 */
package unnamed;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

public class ResourceLoader implements Runnable {


	public boolean loaded;
	/**
	 * run reads skipped and extraCount only to compute total and never changes them.
	 */
	public int progress, total, skipped, extraCount;
	public Bitmap images[];
	public GameApplet owner;

	public ResourceLoader(GameApplet owner) {
		this.owner = owner;
		loaded = false;
		images = null;
		skipped = 0;
	}

	public void initImages() {
		// Needs a subclass override of getImageNames, since the base version returns null.
		images = new Bitmap[getImageNames().length];
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
		}
	}

	public void run() {
		StringTokenizer tokens;
		int soundCount;
		
		soundCount = getSoundNames().length;
		progress = 0;
		// For example, 10 images, 4 sounds, extraCount 0 and skipped 2 give a total of 12.
		total = images.length + soundCount + extraCount - skipped;

		for (int i = 0; i < images.length; i++) {
			if (owner.isStopped()) {
				return;
			}
			// Slots that are already filled are kept and do not advance progress.
			if (images[i] == null) {
				// Each entry holds a file name under /images/, optionally followed by a column
				// count and a row count, separated by whitespace.
				tokens = new StringTokenizer(getImageNames()[i]);
				// One failed image stops the whole load.
				if ((images[i] = loadImage("/images/" + tokens.nextToken())) == null) {
					return;
				}
				// optional grid size: columns and rows
				if (tokens.hasMoreTokens()) {
					// A non-numeric token throws NumberFormatException, and a missing row token
					// throws NoSuchElementException, out of run.
					images[i].columns = new Integer(tokens.nextToken());
					images[i].rows = new Integer(tokens.nextToken());
				}
				progress++;
			}
		}

		for (int i = 0; i < soundCount; i++) {
			if (owner.isStopped()) {
				return;
			}
			// Sound slot i gets the i-th name, and a false return from loadSound stops loading.
			if (!owner.soundManager.loadSound(i, "/sounds/" + getSoundNames()[i])) {
				return;
			}
			progress++;
		}

		if (owner.isStopped()) {
			return;
		}
		// onLoaded runs before loaded is set, so code polling loaded sees the subclass work
		// already done.
		onLoaded();
		loaded = true;
	}

	public String[] getImageNames() {
		return null;
	}

	public final Bitmap loadImage(String name) {
		Image image;
		MediaTracker tracker;

		// getImage returns at once; the tracker then blocks this thread until the image completes
		// or fails.
		image = Toolkit.getDefaultToolkit().getImage(resolveUrl(name));
		tracker = new MediaTracker(owner);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (Exception ex) { 
			return null;
		}
		if (tracker.isErrorAny()) {
			return null;
		} else {
			return new Bitmap(image);
		}
	}

	public final String readFirstLine(String name) {
		InputStream in;
		BufferedReader reader;
		String line = "";

		try {
			in = getClass().getResourceAsStream(name);
			reader = new BufferedReader(new InputStreamReader(in));
			// If opening or reading throws, the exception is swallowed and the initial value is
			// returned. An empty resource gives null from readLine.
			line = reader.readLine();
			reader.close();
		} catch (Exception ex) { }
		return line;
	}

	public String[] getSoundNames() {
		return null;
	}

	public final byte[] readResourceBytes(String name) {
		ByteArrayOutputStream buffer;
		InputStream in;
		int b;

		buffer = new ByteArrayOutputStream();
		in = getClass().getResourceAsStream(name);
		try {
			// Copies one byte per call until -1 marks the end.
			while ((b = in.read()) != -1) {
				buffer.write(b);
			}
			in.close();
		} catch (Exception ex) {
			return null;
		}
		return buffer.toByteArray();
	}

	public void onLoaded() {
	}

	// looks in the class path first, then relative to the code base
	public final URL resolveUrl(String str) {
		URL url;
		
		if ((url = getClass().getResource(str)) != null) {
			return url;

		}
		// A stopped owner yields null instead of being asked for its code base.
		if (owner.isStopped()) {
			return null;
		}
		try {
			// A relative name resolves against the code base, and a malformed result returns null.
			url = new URL(owner.getCodeBase(), str);
		} catch (Exception ex) {
			return null;
		}
		return url;
	}



}
