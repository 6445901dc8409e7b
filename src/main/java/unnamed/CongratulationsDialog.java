/*
 * Shows a dialog that adds two extra buttons, with ids 0 and 1, to what the Dialog superclass
 * builds. The constructor styles and places it. setBounds keeps both buttons at fixed offsets
 * inside it, and setListener and clearListener register and unregister them together with the
 * dialog. onButton then reacts to their ids and to the id 2000 + dialogId.
 */
package unnamed;

import alrifen.AppManager;

import java.awt.Insets;

public final class CongratulationsDialog extends Dialog {

	private AppManager manager;
	private Button downloadButton, buyButton;
	
	public CongratulationsDialog(AppManager manager) {
		super(
			manager.resources.images[0],
			manager.resources.images[1],
			14, 
			true, 
			"CONGRATULATIONS", 
			"You have completed the free online version. The next step is to download the free trial from www.studio.example and buy the full version to get more levels, fullscreen mode and good music.",
			"START NEW GAME", 
			3
			);
		this.manager = manager;
		padding = new Insets(18, 18, 18, 15);
		setButtonStyle(manager.resources.fonts[0]);
		setCaptionStyle(manager.resources.fonts[0]);
		setTextStyle(manager.resources.fonts[0]);
		setColor(0, new PaintColor(0xdbf8ff));	
		setColor(1, new PaintColor(0xdbf8ff));	
		setColor(3, new PaintColor(0xdbf8ff));
		setColor(4, new PaintColor(0xFFFFFF));
		spacing = 27;

		downloadButton = new Button(manager.resources.images[1], 0, this);
		downloadButton.text = "DOWNLOAD FREE TRIAL";
		downloadButton.setFont(manager.resources.fonts[0]);
		downloadButton.palette[0] = new PaintColor(0xdbf8ff);
		downloadButton.palette[1] = new PaintColor(0xFFFFFF);
		
		buyButton = new Button(manager.resources.images[1], 1, this);
		buyButton.text = "BUY FULL VERSION";
		buyButton.setFont(manager.resources.fonts[0]);
		buyButton.palette[0] = new PaintColor(0xdbf8ff);
		buyButton.palette[1] = new PaintColor(0xFFFFFF);

		// This calls the overridden setBounds below, which moves both buttons, so it must stay
		// after the buttons are built; placed earlier, it would use null fields.
		setBounds(181, 74, 278, 332);
	}
	
	public final void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Buttons sit 18 px from the left edge and 209 px down. The second is 39 px lower, which
		// leaves a 9 px gap under the first button's 30 px height.
		downloadButton.setBounds(x + 18, y + 209, 242, 30);
		buyButton.setBounds(x + 18, y + 209 + 39, 242, 30);
	}
	
	public final void draw(Painter painter) {
		super.draw(painter);
	}
	
	public final void setListener(WidgetManager widgetManager) {
		super.setListener(widgetManager);
		// The buttons are added after super registers the dialog, so they are listed later than it
		// and widgetAt, which scans from the end, hits them first.
		widgetManager.addWidget(downloadButton);
		widgetManager.addWidget(buyButton);
	}
	
	public final void clearListener(WidgetManager widgetManager) {
		super.clearListener(widgetManager);
		widgetManager.removeWidget(downloadButton);
		widgetManager.removeWidget(buyButton);
	}
	
	/**
	 * Ids 0 and 1 are the two buttons built here. 2000 + dialogId starts a new game with
	 * the hint turned off.
	 */
	public final void onButton(int buttonId) {
		// super handles every id before the cases below run.
		super.onButton(buttonId);
		if (buttonId == 2000 + dialogId) {
			manager.removeWidget(this);
			manager.hideDimmer();
			manager.levelScreen.resetGame();
			// The hud reads hintsLeft only after resetGame, so it shows the value the reset left.
			manager.hud.setHintsLeft(manager.levelScreen.hintsLeft);
			manager.showHint = false;
		} else if (buttonId == 0) {
			// Both extra buttons open a page and play sound 0. The buy button's address is
			// Strings.buyUrl with 2 appended.
			manager.openUrl("http://www.studio.example/alrifen/index.html?ref=applet&id=2");
			manager.playSound(0);
		} else if (buttonId == 1) {
			manager.openUrl(Strings.buyUrl + 2);
			manager.playSound(0);
		}
	}
	
}
