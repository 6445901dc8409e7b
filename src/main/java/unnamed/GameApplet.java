package unnamed;

import java.applet.Applet;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.prefs.Preferences;

public class GameApplet extends Applet
		implements ActionHandler, Runnable {

	/**
	 * Set to the most recently constructed applet.
	 */
	public static GameApplet instance = null;

	// General
	public String frameTitle, productName, productVersion;
	public WidgetManager stage;
	public boolean isMac, isWindows;
	private volatile boolean stopped;

	// Display
	public int width, height;
	public boolean windowed;
	public boolean standalone;
	private Frame frame;
	private boolean running;

	// Timers
	private long lastFrameTime;
	private int frameDelay;
	public int ticks;
	private boolean mouseInside;

	// Cursor
	public boolean customCursors;
	private int cursorIndex;
	private Bitmap[] cursorImages;

	// Logic thread
    public ResourceLoader logic;
	private boolean logicEnabled;

	// Audio
	public AudioPlayer audio;
	public BaseWidget soundManager;
	private double musicVolume;
	public double sfxVolume;

	// Internal
	private boolean prefsLoaded;
	public String prefsNodeName;
	private GraphicsDevice fullScreenDevice;
	private Hashtable widgetsByIndex;
	private Vector widgetList;
	private String clipboardText;
	private static Class stringClass; // holds the java.lang.String class object

	/*----------------------- public methods --------------------------*/

	/**
	 * Creates the Java applet.
	 */
	public GameApplet() {
		instance = this;

		// General
		productName = "JavaProduct";
		frameTitle = "JavaApp";
		productVersion = "1.0";
		stopped = false;

		// Display
		width = 640;
		height = 480;
		windowed = true;
		frame = null;

		// Widgets/interface
		stage = null;

		// Event loop
		frameDelay = 10;
		ticks = 0;
		logic = null;

		// Audio
		audio  = null;
		soundManager = null;

		// Cursor
		cursorIndex = 0;
		mouseInside = false;

		// Event loop
		running = false;
        logicEnabled = true;

		// Standalone mode
		standalone = false;
		customCursors = false;
        prefsLoaded = false;
        fullScreenDevice = null;

		// Audio
		musicVolume = 0.85;
		sfxVolume = 0.85;

		// Internal
		widgetsByIndex = new Hashtable();
        widgetList = new Vector();
		clipboardText = "";

		// Checked in initGame()
		isMac = false;
		isWindows = false;

		// Interface
		cursorImages = new Bitmap[6];
		for (int i = 0; i < cursorImages.length; i++)
			cursorImages[i] = null;
	}

	/**
	 * Called once on startup. Checks the URL domain, then calls initGame()
	 * and startGame().
	 */
	public void init() {
		URL docBase = getDocumentBase();
		// Without an exact host match, initGame() and startGame() never run, so the game loop never
		// starts.
		if (!docBase.getHost().toLowerCase().equals("www.site.example"))
			return;
		initGame();
		startGame();
	}

	/**
	 * Called once on startup. Loads the preferences in standalone mode and
	 * creates the stage, the display and the audio players.
	 */
	public void initGame() {
		if (stopped)
			return;

		// Check operating system
		String systemName = System.getProperty("os.name").toLowerCase();
		isMac = (systemName.indexOf("mac") != -1);
		isWindows = (systemName.indexOf("windows") != -1);

		// Load images
		logic.initImages();

		if (standalone) {
			// Load preferences
			prefsLoaded = true;
			// Volumes are stored as whole percentages: 85 becomes 0.85. ScreenMode 0 means
			// windowed and 1 means full screen.
			musicVolume = loadInt("MusicVolume", (int)(musicVolume * 100)) / 100.0;
			sfxVolume = loadInt("SfxVolume", (int)(sfxVolume * 100)) / 100.0;
			windowed = (loadInt("ScreenMode", windowed ? 0 : 1) == 0);
			customCursors = (loadInt("CustomCursors", customCursors ? 1 : 0) != 0);
		}

		// Create widget stage
		stage =
			new WidgetManager(this);
		stage.width = this.width;
		stage.height = this.height;

		applyDisplayMode();

		// Connect to sound effects manager
		if (soundManager == null) {
			soundManager = new SoundBank();
		}
		// Applied now that a sound manager exists.
		setSfxVolume(sfxVolume);

		// Start audio player
		if (!standalone)
			audio = new AudioPlayer();
		else
			audio = new SilentAudio();
		setMusicVolume(musicVolume);
	}

	/**
	 * In standalone mode, creates the frame for the current windowed or
	 * full-screen mode, replacing an existing frame.
	 */
	private void applyDisplayMode() {
		if (standalone) {
			// At this point windowed already holds the new mode. frame is cleared first so the
			// recursive call below takes the creation branch, and the old frame is disposed only
			// after the new one exists.
			if (frame != null) {
				// Remove from AWT frame
				Frame f = frame;
				frame = null;
				f.remove(this);

				// Remove window listeners
				if (!windowed)
					f.removeWindowListener(f.getWindowListeners()[0]);

				// Update
				applyDisplayMode();

				// Close the window system frame
				f.dispose();
				return;

			} else {
				// Create a window system frame
				frame = new Frame(frameTitle);
				frame.setResizable(false);
				this.setSize(width, height);

				if (fullScreenDevice == null) {
					GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
					fullScreenDevice = env.getDefaultScreenDevice();
				}
				// Falls back to windowed when full screen is unsupported. The save in run() then
				// records the windowed mode.
				if (!fullScreenDevice.isFullScreenSupported()) {
					windowed = true;
				}

				// Set the full screen or windowed mode
				if (!windowed) {
					// Full screen
					frame.setUndecorated(true);
					fullScreenDevice.setFullScreenWindow(frame);

					// Try to change the display mode
					if (fullScreenDevice.isDisplayChangeSupported()) {
						// Find the best display mode
						DisplayMode mode = findDisplayMode(fullScreenDevice);
						if (mode != null) {
							try {
								// A rejected mode change is ignored, and the frame stays full
								// screen at the current resolution.
								fullScreenDevice.setDisplayMode(mode);
							} catch (Exception e) {
							}
						}
					}

				} else {
					// Windowed mode: center the frame on the screen
					fullScreenDevice.setFullScreenWindow(null);
					GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
					Rectangle screenBounds = env.getMaximumWindowBounds();
					// Centers within the usable screen area. A 1920x1040 area and a 640x480 applet
					// give (640, 280). A screen smaller than the applet gives negative offsets.
					frame.setLocation(
							screenBounds.x + (screenBounds.width - this.width) / 2,
							screenBounds.y + (screenBounds.height - this.height) / 2);
					frame.addWindowListener(new WindowHandler(this));
				}

				// Show the frame window
				frame.add(this);
				frame.pack();

				if (windowed) {
					Dimension d = frame.getSize();
					if (d.width < this.width || d.height < this.height) {
						// Make the frame at least as large as the applet
						frame.setSize(this.width, this.height + 20);
					}
				}
			}
		}

		// Runs in applet mode too, so stage must exist before this method is called.
		stage.clearUpdateFlags();
	}

	/**
	 * Tries 32, 16 and then 8 bits per pixel at width x height, matching any refresh rate. The
	 * returned mode carries refresh rate 0 (unknown), not the device's own rate. Returns null when
	 * nothing matches, and the current mode is then kept.
	 */
	private DisplayMode findDisplayMode(GraphicsDevice device) {
		DisplayMode[] list = {
				new DisplayMode(width, height, 32, 0),
				new DisplayMode(width, height, 16, 0),
				new DisplayMode(width, height, 8, 0) };
		DisplayMode[] modes = device.getDisplayModes();
		for (int i = 0; i < list.length; i++) {
			for (int j = 0; j < modes.length; j++) {
				if (modes[j].getWidth() == list[i].getWidth()
						&&modes[j].getHeight() == list[i].getHeight()
						&&modes[j].getBitDepth() == list[i].getBitDepth()) {
					return list[i];
				}
			}
		}
		return null;
	}

	/**
	 * Starts the logic thread and game loop.
	 * Called automatically by init() in applet mode.
	 * initGame() needs to have been called before.
	 */
	public final void startGame() {
		if (stopped)
			return;

		// Start the game logic thread
		if (logicEnabled)
			new Thread(logic).start();

		// Start game display
		if (standalone) {
			// A full-screen frame is already shown by setFullScreenWindow(), so only a windowed
			// frame needs setVisible.
			if (windowed)
				frame.setVisible(true);
		}
		requestFocus();
		running = true;

		// Start the event loop
		new Thread(this).start();
	}

	/**
	 * Main loop. Calls updateSprites() and renderFrame() at regular intervals.
	 */
	public void run() {
		if (!stopped) {
			int frameSkip = 0;
			lastFrameTime = System.currentTimeMillis();
			while (!stopped) {
				// Catch up with the elapsed time, at most 9 updates before a redraw
				long now;
				// Catch up on elapsed time with at most 9 updateSprites() calls before a redraw.
				// ++frameSkip runs only when a frame is due, and its 10th increment fails the
				// test, so the loop falls through to render. With frameDelay 10 and 35 ms elapsed,
				// there are three updates (lastFrameTime advances 30 ms), then a render, and the
				// remaining 5 ms carry over.
				if ((int)((now = System.currentTimeMillis()) - lastFrameTime) >= frameDelay
						&& ++frameSkip < 10) {
					updateSprites();
					lastFrameTime += frameDelay;
					// Cap the backlog at one second. After a 5 s stall, lastFrameTime becomes now
					// - 1000, so at most 100 updates at a delay of 10 are replayed, spread over
					// several renders.
					if (lastFrameTime < now - 1000)
						lastFrameTime = now - 1000;
					continue;
				}

				frameSkip = 0;
				renderFrame();

				// Sleep
				int timeLeft;
				// Sleep only for the rest of the current frame. Zero or less means the loop is
				// behind, so it goes straight back to catching up.
				if ((timeLeft = frameDelay -
					(int)(System.currentTimeMillis() - lastFrameTime)) > 0) {
					try {
						Thread.sleep(timeLeft);
					} catch (Exception ex) {}
				}
			}
		}

		// Stopped - perform last few thing before thread dies
		onExit();

		// Standalone mode only
		if (standalone) {
			if (audio != null)
				audio.stop();
			if (prefsLoaded) {
				// Saved only when initGame() loaded them in standalone mode. The cast truncates, so
				// 0.857 is stored as 85.
				saveInt("MusicVolume", (int)(musicVolume * 100));
				saveInt("SfxVolume", (int)(sfxVolume * 100));
				saveInt("ScreenMode", windowed ? 0 : 1);
				saveInt("CustomCursors", customCursors ? 1 : 0);
			}
			if (!windowed && fullScreenDevice != null)
				fullScreenDevice.setFullScreenWindow(null);
		}

		// Exit
		running = false;
		if (standalone)
			System.exit(0);
	}

	/**
	 * Overridable method called when the main loop has ended, before the
	 * program closes.
	 */
	public void onExit() {}

	/*----------------------- private methods --------------------------*/

	/**
	 * Advances the frame counter and the animation counters of all widgets.
	 */
	private synchronized void updateSprites() {
		ticks++;

		// Internal counter used by sprites
		Enumeration e = stage.widgets.elements();
		while (e.hasMoreElements()) {
			((Widget)e.nextElement()).incrementCount();
		}
	}

	/**
	 * Draws the current state of the application to a buffered image.
	 */
	private synchronized void renderFrame() {
		// Create the buffered image again when the stage size has changed
		Bitmap buffer;
		// bufferWidth/bufferHeight hold the size the buffer was last created at, so any difference from
		// width/height rebuilds it. The background image is dropped so it is recreated at the new
		// size. If createImage returns null, this frame is skipped and retried next time.
		if (stage.bufferWidth != stage.width || stage.bufferHeight != stage.height) {
			Image image = stage.app.createImage(stage.width, stage.height);
			if (image == null) {
				buffer = null;
			} else {
				stage.bufferWidth = stage.width;
				stage.bufferHeight = stage.height;
				stage.buffer = new Bitmap(image);
				if (stage.bgImage != null)
					stage.bgImage = null;
				buffer = stage.buffer;
			}
		} else {
			buffer = stage.buffer;
		}

		// Repaint only if needed
		if (buffer != null) {
			// Check whether anything has changed during this frame
			boolean repainted = false;
			boolean hasOverlay = false;
			boolean needsRepaint = false, backgroundNeedsUpdating = false;
			for (int j = 0; j < stage.widgets.size(); j++) {
				Widget widget = (Widget)stage.widgets.elementAt(j);
				if (widget.repaintNeeded) {
					needsRepaint = true;
				}
				if (widget.inOverlay) {
					hasOverlay = true;
					if (widget.repaintNeeded)
						backgroundNeedsUpdating = true;
				}
			}

			// See what's changed - redraw if needed
			Painter g = new Painter(stage.buffer);
			Painter bg = g;
			// Widgets with inOverlay form the overlay. Layers below the first such widget are drawn
			// into the background image when an overlay exists, and otherwise straight into the
			// buffer. A change in whether an overlay exists (compared with hadOverlay from the last
			// frame) forces every lower layer to redraw.
			if (needsRepaint || stage.hadOverlay != hasOverlay) {
				if (hasOverlay) {
					if (stage.bgImage == null) {
						Bitmap img = new Bitmap(stage.app);
						img.create(stage.bufferWidth, stage.bufferHeight);
						stage.bgImage = img;
					}
					bg = new Painter(stage.bgImage);
				}

				// Redraw all the widget layers below the overlay if necessary
				for (int j = 0; j < stage.widgets.size(); j++) {
					Widget widget = (Widget)stage.widgets.elementAt(j);
					if (!widget.inOverlay) {
						if ((widget.repaintNeeded || stage.hadOverlay != hasOverlay)
								&& widget.visible) {
							Painter g2 = new Painter(bg);
							if (widget.clipped)
								g2.clipRect(widget.x, widget.y, widget.width, widget.height);
							g2.translate(widget.x, widget.y);
							widget.draw(g2);
							g2.translate(-widget.x, -widget.y);
							repainted = true;
							needsRepaint = true;
							widget.repaintNeeded = false;
						}
					} else {
						// Stops at the first overlay widget. Everything after it is drawn by the
						// overlay pass below.
						break;
					}
				}
			}

			// Draw the overlay above the background layers
			if (hasOverlay) {
				if (needsRepaint || backgroundNeedsUpdating || !stage.hadOverlay) {
					// Restores the saved background, then redraws every widget from the first
					// visible overlay layer onward, whether or not it changed.
					g.drawImage(stage.bgImage, 0, 0);

					// Draw all the layers from the first visible overlay layer on
					boolean overlayVisible = false;
					for (int j = 0; j < stage.widgets.size(); j++) {
						Widget widget = (Widget)stage.widgets.elementAt(j);
						if (widget.visible && widget.inOverlay)
							overlayVisible = true;
						if (overlayVisible) {
							Painter g2 = new Painter(g);
							if (widget.clipped)
								g2.clipRect(widget.x, widget.y, widget.width, widget.height);
							g2.translate(widget.x, widget.y);
							widget.draw(g2);
							g2.translate(-widget.x, -widget.y);
							repainted = true;
							widget.repaintNeeded = false;
						}
					}
				}
			}

			// Remembered for the next frame's comparison.
			stage.hadOverlay = hasOverlay;

			// Send the buffered image to the system
			if (repainted)
				stage.app.repaint();
		}
	}

	/**
	 * Skips AWT's default clearing of the background. The buffer covers the whole area, so paint()
	 * alone is enough.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Draws a previously buffered game image to the screen.
	 */
	public synchronized void paint(Graphics g) {
		// Nothing is drawn until startGame() has run or after the loop has stopped.
		if (!running || stopped)
			return;

		// Display the game image
		if (stage.buffer != null && stage.buffer.image != null)
			g.drawImage(stage.buffer.image, 0, 0, null);
	}

	/*----------------------- public methods --------------------------*/

	/**
	 * Forwards key press, mouse and focus events to the stage and its widgets.
	 * Called automatically by Java.
	 */
	public synchronized boolean handleEvent(Event ev) {
		// Events are consumed and ignored while the game is not running.
		if (!running || stopped)
			return true;
		// Handle events and dispatch them to the current widget
		int key;
		switch (ev.id) {
			// Keyboard
			case Event.KEY_PRESS:
			case Event.KEY_ACTION: {
				boolean shiftDown = ev.shiftDown();
				boolean ctrlDown = ev.controlDown();
				key = ev.key;

				// Switch between windowed and full-screen mode in standalone mode
				if (standalone && key == Event.ENTER) {
					// Alt+Enter
					if ((ev.modifiers & Event.ALT_MASK) != 0) {
						setWindowed(!windowed);
						return true;
					}
				}

				// Send the keypress to the widget
				if (stage.hoverWidget != null)
					stage.hoverWidget.onEvent(key, shiftDown, ctrlDown);

				return true;
			}

			case Event.KEY_ACTION_RELEASE:
			case Event.KEY_RELEASE: {
				ev.shiftDown();
				ev.controlDown();
				return true;
			}

			// Mouse
			case Event.MOUSE_DOWN: {
				int x = ev.x, y = ev.y;
				// Right button clicks are passed as negative counts
				int clicks = (ev.modifiers & Event.META_MASK) != 0 ? -ev.clickCount : ev.clickCount;
				stage.onMove(x, y);
				Widget widget = stage.widgetAt(x, y);
				// A captured widget keeps receiving presses even when the pointer is elsewhere.
				if (stage.dragWidget != null)
					widget = stage.dragWidget;
				if (clicks < 0)
					stage.dragState = -1;
				else
					stage.dragState = 1;
				stage.dragWidget = widget;
				if (widget != null) {
					if (widget.isFocusable())
						stage.setHoverWidget(widget);
					widget.onMouseDown(x - widget.x, y - widget.y, clicks);
				}
				return true;
			}

			case Event.MOUSE_UP: {
				int x = ev.x, y = ev.y;
				int button = (ev.modifiers & Event.META_MASK) != 0 ? -1 : 1;
				if (stage.dragWidget != null) {
					Widget widget = stage.dragWidget;
					stage.dragWidget = null;
					widget.onClick(x - widget.x, y - widget.y, button);
				}
				stage.onMove(x, y);
				return true;
			}

			case Event.MOUSE_MOVE:
				stage.autoFocus = true;
				stage.onMove(ev.x, ev.y);
				// The flag is set on move or enter and cleared on exit. updateCursor() shows the
				// default cursor while it is false.
				if (!mouseInside) {
					mouseInside = true;
					updateCursor();
				}
				return true;

			case Event.MOUSE_ENTER:
				if (!mouseInside) {
					mouseInside = true;
					updateCursor();
				}
				return true;

			case Event.MOUSE_EXIT:
				stage.autoFocus = false;
				if (stage.pressWidget != null) {
					stage.pressWidget.release(); stage.pressWidget = null;
				}
				if (mouseInside) {
					mouseInside = false;
					updateCursor();
				}
				return true;

			case Event.MOUSE_DRAG: {
				int x = ev.x, y = ev.y;
				stage.autoFocus = true;
				stage.mouseX = x;
				stage.mouseY = y;
				// A pressed widget that is not the captured one is released as soon as a drag
				// starts.
				if (stage.pressWidget != null && stage.pressWidget != stage.dragWidget) {
					Widget widget = stage.pressWidget;
					stage.pressWidget = null;
					widget.release();
				}
				if (stage.dragWidget != null) {
					stage.dragWidget.onMove(x - stage.dragWidget.x, y - stage.dragWidget.y);
					// Pressed while the mouse is over the captured widget
					if (stage.widgetAt(x, y) == stage.dragWidget) {
						if (stage.pressWidget == null) {
							stage.pressWidget = stage.dragWidget;
							stage.pressWidget.press();
						}
					} else if (stage.pressWidget != null) {
						Widget widget = stage.pressWidget;
						stage.pressWidget = null;
						widget.release();
					}
				}
				if (stage.overlayVisible) {
					Point hotspot = stage.overlay.getCenter();
					stage.overlay.setPosition(x - hotspot.x, y - hotspot.y);
				}
				return true;
			}

			// Focus
			case Event.GOT_FOCUS:
				if (!stage.hoverEnabled) {
					stage.hoverEnabled = true;
					if (stage.hoverWidget != null)
						stage.hoverWidget.onMouseEnter();
				}
				return super.gotFocus(ev, ev.arg);

			case Event.LOST_FOCUS:
				if (stage.hoverEnabled) {
					stage.hoverEnabled = false;
					if (stage.hoverWidget != null)
						stage.hoverWidget.onMouseExit();
				}
				return super.lostFocus(ev, ev.arg);

			default:
				return super.handleEvent(ev);
		}
	}

	public void setWindowed(boolean _windowed) {
		if (!standalone)
			return;

		if (this.windowed == _windowed)
			return;

		this.windowed = _windowed;

		// Change the screen resolution and window attributes
		applyDisplayMode();

		// A full-screen frame is shown by setFullScreenWindow() in applyDisplayMode().
		if (windowed)
			frame.setVisible(true);
	}

	/**
	 * Sets the system cursor, or hides it and shows the custom cursor image
	 * when custom cursors are enabled and an image is set for the current type.
	 */
	private void updateCursor() {
		if (stage == null)
			return;
		if (!mouseInside) {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			stage.setOverlayImage(null);
			return;
		} else if (cursorImages[cursorIndex] == null || !customCursors) {
			// Use a system cursor
			if (cursorIndex == 0)
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			else if (cursorIndex == 1)
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			else if (cursorIndex == 3)
				setCursor(new Cursor(Cursor.TEXT_CURSOR));
			else if (cursorIndex == 2)
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			stage.setOverlayImage(null);
			return;
		}

		// Draw the custom cursor image and hide the system cursor
		stage.setOverlayImage(cursorImages[cursorIndex]);
		stage.overlay.invalidate();

		Cursor invisibleCursor = null;
		Dimension bestSize =
			Toolkit.getDefaultToolkit().getBestCursorSize(32, 32);
		// A best size of 0x0 means custom cursors are unsupported. setCursor(null) then makes the
		// component use its parent's cursor.
		if (bestSize.width > 0 && bestSize.height > 0) {
			// Change the cursor to an empty image in AWT
			Image cursorImage =
				new BufferedImage(bestSize.width, bestSize.height,
						BufferedImage.TYPE_INT_ARGB);
			invisibleCursor = Toolkit.getDefaultToolkit().
				createCustomCursor(cursorImage, new java.awt.Point(0, 0), "none");
		}
		setCursor(invisibleCursor);
	}

	/**
	 * Sets the current cursor type.
	 */
	public final void setCursor(int _cursorIndex) {
		// Must be 0 to 5, because updateCursor() indexes cursorImages with it.
		cursorIndex = _cursorIndex;
		updateCursor();
	}

	/**
	 * Allows or disables custom cursors.
	 */
	public final void setCustomCursors(boolean _state) {
		customCursors = _state;
		updateCursor();
	}

	/**
	 * Override this to create widgets. This version creates none.
	 */
	public Dialog createWidget(int id, String title, String text,
			String buttonLabel, int kind) {
		return null;
	}

	/**
	 * Creates a widget with createWidget() and puts it in the slot of the given
	 * id, replacing and removing the widget already in that slot.
	 *
	 * @return The newly created widget.
	 */
	public final Dialog addWidget(int id, String title, String text,
			String buttonLabel, int kind) {
		// createWidget() must return a widget, because putWidget() calls methods on it.
		removeWidgetAt(id);
		Dialog widget = createWidget(id, title, text, buttonLabel, kind);
		putWidget(id, widget);
		return widget;
	}

	/**
	 * Returns the widget in slot 0.
	 */
	public final Dialog getRootWidget() {
		return (Dialog)widgetsByIndex.get(new Integer(0));
	}

	/**
	 * Removes the widget in a slot from the widget stage.
	 *
	 * @param slot The value passed to addWidget() when it was created.
	 * @return true if a widget of this id was found and removed, false otherwise
	 */
	public final boolean removeWidgetAt(int slot) {
		Dialog widget = (Dialog)widgetsByIndex.get(new Integer(slot));
		if (widget != null) {
			if (widget.selectedIndex == -1)
				widget.selectedIndex = 0;
			stage.removeWidget(widget);
			widgetList.removeElement(widget);
			widgetsByIndex.remove(new Integer(slot));

			// Select a new widget when the current widget has been removed
			if (stage.focusedWidget == null) {
				// Focus goes to the most recently added remaining widget whose takesFocus() is
				// true.
				for (int i = widgetList.size() - 1; i >= 0; i--) {
					Dialog w = (Dialog)widgetList.elementAt(i);
					if (w.takesFocus()) {
						stage.setFocus(w);
						break;
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Removes an existing widget from the widget stage.
	 *
	 * @param widget The widget to remove.
	 * @return true if a widget of this id was found and removed, false otherwise
	 */
	public final boolean removeWidget(Dialog widget) {
		return removeWidgetAt(widget.dialogId);
	}

	/**
	 * Replaces the widget occupying a slot and adds the new widget to the stage.
	 *
	 * @param slot Parameter passed to addWidget() when the widget was
	 *     created.
	 * @param widget The widget to put in the slot.
	 */
	public final void putWidget(int slot, Dialog widget) {
		// Each slot holds at most one widget. The old one leaves the stage and the list before the
		// new one is added.
		removeWidgetAt(slot);
		widgetsByIndex.put(new Integer(slot), widget);
		widgetList.addElement(widget);
		stage.addWidget(widget);
		if (widget.takesFocus())
			stage.setFocus(widget);
	}

	/**
	 * Opens a URL in a browser: through the applet context in applet mode,
	 * otherwise through the browser of the operating system.
	 */
	public final boolean openUrl(String url) {
		try {
			if (!standalone) {
				getAppletContext().showDocument(new URL(url), "_blank");
				return true;
			} else {
				// Leaves full screen first so the browser window can be seen.
				if (!windowed)
					setWindowed(true);
				if (isMac) {
					Class fileMgr = Class.forName("com.apple.eio.FileManager");
					Method openURL =
						fileMgr.getDeclaredMethod("openURL",
								new Class[] { (stringClass == null ?
							(stringClass = loadClass("java.lang.String")) : stringClass) });
					openURL.invoke(null, new Object[] { url });
				} else if (isWindows) {
					// A quote would end the quoted argument of the shell command
					if (url != null && url.indexOf('"') != -1)
						return false;
					String osCmd[] = new String[] {"cmd.exe", "/c", "start", "\"\"",
						"\"" + url + "\""};
					Process p = Runtime.getRuntime().exec(osCmd);
					p.waitFor();
					p.exitValue();
				} else {
					// Use the first browser found
					String[] browsers = {
							"firefox", "mozilla-firefox", "opera", "konqueror",
						"mozilla", "netscape"};
					for (int count = 0; count < browsers.length; count++) {
						// which exits with 0 when the browser is found. If none is found, the
						// method still returns true.
						if (Runtime.getRuntime().exec(
									new String[] {"which", browsers[count]}).waitFor() == 0) {
							Runtime.getRuntime().exec(new String[] {browsers[count], url});
							return true;
						}
					}
				}
				return true;
			}
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * Sets a new cursor image.
	 *
	 * @param cursorIndex  cursor type, from 0 to 5.
	 */
	public final void setCursor(int cursorIndex, Bitmap cursor) {
		if (cursorIndex >= 0 && cursorIndex < cursorImages.length) {
			cursorImages[cursorIndex] = cursor;
			updateCursor();
		}
	}

	/**
	 * Replaces the content of the system clipboard by a new string.
	 */
	public final void setClipboardText(String text) {
		clipboardText = text;
		if (!standalone)
			return;
		try {
			StringSelection ss = new StringSelection(clipboardText);
			this.getToolkit().getSystemClipboard().setContents(ss, ss);
		} catch(Exception e) {
			return;
		}
	}

	/**
	 * Gets the content of the system clipboard as a string. Returns the
	 * locally stored text in applet mode, or when the clipboard can't be read
	 * as a string.
	 */
	public final String getClipboardText() {
		if (!standalone)
			return clipboardText;

		try {
			return (String)this.getToolkit().getSystemClipboard().getContents(this)
					.getTransferData(DataFlavor.stringFlavor);
		} catch(Exception e) {
			// Falls back to the text last set locally when the clipboard is unavailable or holds
			// no string.
			return clipboardText;
		}
	}

	/**
	 * Stops the main loop.
	 */
	public void destroy() {
		// Only sets the flag. The loop exits at its next check, then run() calls onExit(), saves
		// preferences and, in standalone mode, exits the VM.
		stopped = true;
	}

	private Preferences prefsNode() {
		// prefsNodeName must be set before any load or save.
		return Preferences.userRoot().node(prefsNodeName);
	}

	/*----------------------- preferences methods --------------------------*/

	/**
	 * Saves a string to the user settings (platform-specific location).
	 */
	public final void saveString(String name, String data) {
		prefsNode().put(name, data);
	}
	/**
	 * Saves an integer to the user settings (platform-specific location).
	 */
	public final void saveInt(String name, int data) {
		prefsNode().putInt(name, data);
	}

	/**
	 * Retrieves a saved string from the user settings (platform-specific location).
	 */
	public final String loadString(String name, String defaultString) {
		return prefsNode().get(name, defaultString);
	}
	/**
	 * Retrieves a saved integer from the user settings (platform-specific location).
	 */
	public final int loadInt(String name, int defaultInt) {
		return prefsNode().getInt(name, defaultInt);
	}

	/**
	 * Saves a byte array to the user settings (platform-specific location).
	 */
	public final boolean saveBytes(String name, byte[] object) {
		char[] hexChar = {'0','1','2','3','4','5','6','7','8','9','a','b',
				'c','d','e','f'};
		char[] oFinal = new char[object.length << 1];
		int k = 0, length = object.length;
		for (int j = 0; j < length; j++) {
			// The mask drops the sign extension of the byte, keeping 0 to 15. Byte 0xA0 (-96)
			// gives 0xA0 >>> 4 = 10, which is 'a'. {0x1F, 0xA0} is stored as "1fa0".
			oFinal[k++] = hexChar[(0xF0 & object[j]) >>> 4];
			oFinal[k++] = hexChar[0x0F & object[j]];
		}
		// Each array is kept in its own child node under the key "data".
		prefsNode().node(name).put("data", new String(oFinal));
		return true;
	}

	/**
	 * Retrieves a saved byte array from the user settings (platform-specific location).
	 */
	public final byte[] loadBytes(String name) {
		Preferences prefs = prefsNode().node(name);
		char[] data = prefs.get("data", "").toCharArray();
		// A missing entry gives an empty string and so an empty array. "1fa0" decodes to {0x1F,
		// (byte)0xA0}.
		byte buffer[] = new byte[data.length >> 1];
		int i = 0;
		for (int j = 0; j < data.length;) {
			buffer[i++] = (byte)((Character.digit(data[j++], 16) << 4) |
					Character.digit(data[j++], 16));
		}
		return buffer;
	}

	/**
	 * Tells whether a preference node exists in the user settings.
	 */
	public final boolean prefsNodeExists(String name) {
		try {
			// A failure to read the backing store counts as not existing.
			return prefsNode().nodeExists(name);
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * Stops the main loop.
	 */
	public final void stopGame() {
		stopped = true;
	}

	/**
	 * Tells whether the main loop has been stopped (by destroy() or stopGame()).
	 */
	public final boolean isStopped() {
		return stopped;
	}

	/**
	 * Asks the sound manager for a sound and plays it, if there is one.
	 */
	public void playSound(int soundIndex) {
		if (soundManager == null)
			return;
		Sound s;
		if ((s = soundManager.getSound(soundIndex)) != null) {
			s.play();
		}
	}

	/**
	 * Tells the current music volume (0 to 1).
	 */
	public final double getMusicVolume() {
		return musicVolume;
	}

	/**
	 * Sets a new music volume (0 to 1).
	 */
	public final void setMusicVolume(double volume) {
		musicVolume = volume;
		if (audio != null)
			audio.setVolume(musicVolume);
	}

	/**
	 * Tells the current SFX volume (0 to 1).
	 */
	public final double getSfxVolume() {
		return sfxVolume;
	}

	/**
	 * Sets a new SFX volume (0 to 1).
	 */
	public final void setSfxVolume(double volume) {
		sfxVolume = volume;
		if (soundManager != null)
			soundManager.setVolume(sfxVolume);
	}

	public Dimension preferredSize() {
		return new Dimension(width, height);
	}

    /**
     * Overridable hook; does nothing here.
     * 
     * @param eventId  identifier of the event
     */
    public void onAction(int eventId) {}

	/**
	 * Loads a class by name, turning a missing class into an error.
	 */
	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an error, so the call can sit inside an expression.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
