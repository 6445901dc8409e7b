/*
 * Builds the options dialog: two volume sliders, two flip cards for windowed mode and custom
 * cursors, and three option buttons that open the high score screen, the message box and the about
 * screen on top. Slider moves go straight to GameApplet through valueChanged. The card states are
 * read from GameApplet when the dialog is attached and written back only when the 2000 + dialogId
 * button is pressed. The constructor sets no bounds, so setBounds must be called before the dialog
 * is shown, as MainMenu does.
 */
package unnamed;

import alrifen.AppManager;

import java.awt.Insets;

public final class SettingsScreen extends Dialog implements ValueListener {
	private Slider soundSlider, musicSlider;
	public FlipCard leftPanel;
	private FlipCard rightPanel;
	private Button[] optionRows;
	private AppManager manager;
	
	public SettingsScreen(AppManager appom) {
		super(appom.resources.images[0], appom.resources.images[1], 0, true, Strings.optionsTitle, "", Strings.doneLabel, 3);
		manager = appom;
		padding = new Insets(18, 18, 18, 15);
		setButtonStyle(manager.resources.fonts[0]);
		setCaptionStyle(manager.resources.fonts[0]);
		setTextStyle(manager.resources.fonts[0]);
		setColor(0, new PaintColor(14416127));
		setColor(1, new PaintColor(14416127));
		setColor(3, new PaintColor(14416127));
		setColor(4, new PaintColor(16777215));
		// Slider ids 3 and 4 are the ones valueChanged routes to effects and music volume.
		soundSlider = new Slider(manager.resources.images[61], manager.resources.images[62], 3, this);
		soundSlider.setValue(GameApplet.instance.getSfxVolume());
		musicSlider = new Slider(manager.resources.images[61], manager.resources.images[62], 4, this);
		musicSlider.setValue(GameApplet.instance.getMusicVolume());
		leftPanel = new FlipCard(manager.resources.images[67], manager.resources.images[67]);
		rightPanel = new FlipCard(manager.resources.images[67], manager.resources.images[67]);
		optionRows = new Button[3];
		// The row index is also the button id handled in onButton, so infoLabels needs three
		// entries.
		for (int x = 0; x < 3; x++) {
			optionRows[x] = new Button(manager.resources.images[1], x, this);
			optionRows[x].text = Strings.infoLabels[x];
			optionRows[x].setFont(manager.resources.fonts[0]);
			optionRows[x].palette[0] = new PaintColor(14416127);
			optionRows[x].palette[1] = new PaintColor(16777215);
		}
	}
	
	public final void draw(Painter pt) {
		super.draw(pt);
		pt.font = manager.resources.fonts[0];
		pt.setColor(new PaintColor(14416127));
		pt.drawText(Strings.effectsVolume, 20, 85);
		pt.drawText(Strings.musicVolume, 20, 114);
		pt.drawText(Strings.fullScreen, 48, 157);
		pt.drawText(Strings.customCursors, 169, 157);
	}
		
	public final void incrementCount() {
		super.incrementCount();
	}
	
	public final void setListener(WidgetManager widgetManager) {
		super.setListener(widgetManager);
		widgetManager.addWidget(soundSlider);
		widgetManager.addWidget(musicSlider);
		// Image 67 holds both card faces side by side: the left half is the back frame and the
		// right half is the front. Each card is half the image wide. The frames are rebuilt on
		// every attach.
		int x = manager.resources.images[67].getWidth() / 2;
		this.leftPanel.backAnim = new Rect2(0, 0, x, manager.resources.images[67].getHeight());
		this.leftPanel.frontAnim = new Rect2(x, 0, x, manager.resources.images[67].getHeight());
		this.rightPanel.backAnim = new Rect2(0, 0, x, manager.resources.images[67].getHeight());
		this.rightPanel.frontAnim = new Rect2(x, 0, x, manager.resources.images[67].getHeight());
		// A flipped left card means not windowed. onButton writes it back inverted.
		this.leftPanel.flipped = !GameApplet.instance.windowed;
		this.rightPanel.flipped = GameApplet.instance.customCursors;
		widgetManager.addWidget(this.leftPanel);
		widgetManager.addWidget(this.rightPanel);
		for (x = 0; x < 3; x++)
			widgetManager.addWidget(optionRows[x]);
	}
	
	public final void clearListener(WidgetManager wm) {
		super.clearListener(wm);
		wm.removeWidget(soundSlider);
		wm.removeWidget(musicSlider);
		wm.removeWidget(rightPanel);
		wm.removeWidget(leftPanel);
		for (int x = 0; x < 3; x++)
			wm.removeWidget(optionRows[x]);
	}
	
	public final void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// Slider width comes from image 61 and height from image 62.
		soundSlider.setBounds(x + 140, y + 69, manager.resources.images[61].getWidth(), manager.resources.images[62].getHeight());
		musicSlider.setBounds(x + 140, y + 98, manager.resources.images[61].getWidth(), manager.resources.images[62].getHeight());
		leftPanel.setBounds(x + 20, y + 140, manager.resources.images[67].getWidth() / 2, manager.resources.images[67].getHeight());
		rightPanel.setBounds(x + 141, y + 140, manager.resources.images[67].getWidth() / 2, manager.resources.images[67].getHeight());
		for (int row = 0; row < 3; row++) {
			// Each optionBounds row holds x and y offsets from the dialog, then width and height.
			optionRows[row].setBounds(x + Strings.optionBounds[row][0], y + Strings.optionBounds[row][1], Strings.optionBounds[row][2], Strings.optionBounds[row][3]);
		}
	}
	
	public final void valueChanged(int n, double value) {
		// Volumes apply at once while dragging; the done button does not touch them.
		if (n == 3)
			GameApplet.instance.setSfxVolume(value);
		else if (n == 4) GameApplet.instance.setMusicVolume(value);
	}
	
	public final void onButton(int n) {
		super.onButton(n);
		if (n == 2000 + dialogId) {
			// Card changes take effect only on this button. Hover is handed back to the hud after
			// the dialog leaves the stage.
			GameApplet.instance.setWindowed(!this.leftPanel.flipped);
			GameApplet.instance.setCustomCursors(this.rightPanel.flipped);
			GameApplet.instance.removeWidget(this);
			manager.hideDimmer();
			manager.stage.setHoverWidget(manager.hud);
		} else if (n == 1) {
			// The settings dialog stays open beneath each screen these buttons open, and each
			// screen goes into its own putWidget slot (7, 8 or 9).
			manager.putWidget(7, new MessageBox(manager));
			manager.playSound(0);
		} else if (n == 2) {
			manager.putWidget(8, new AboutScreen(manager));
			manager.playSound(0);
		} else if (n == 0) {
			manager.putWidget(9, new HighScoreScreen(manager));
			manager.playSound(0);
		}
	}
}
