/*
 * Collects a name and a key in two text fields and checks them with AppManager.isValidKey when the
 * dialog's 2000 + dialogId button fires. A valid pair is saved as UserName and UserKey. The dialog
 * and dimmer are then removed, the title screen's buy link is turned off and the level screen is
 * set to auto-advance. An invalid pair opens a failure message and leaves this dialog in place.
 * The 3000 + dialogId button closes the dialog and resumes a game if a level screen exists, and
 * the link widget with id 2 opens the buyUrl address.
 */
package unnamed;

import alrifen.AppManager;

import java.awt.Insets;

public final class LoginScreen extends Dialog implements FormListener {
	private TextField nameField, keyField;
	private Indicator submitButton;
	private AppManager manager;
	
	public LoginScreen(AppManager appom) {
		super(appom.resources.images[0], appom.resources.images[1], 10, true, Strings.registerTitle, Strings.registerIntro, "", 2);
		manager = appom;
		padding = new Insets(18, 18, 18, 15);
		setButtonStyle(manager.resources.fonts[0]);
		setCaptionStyle(manager.resources.fonts[0]);
		setTextStyle(manager.resources.fonts[0]);
		setColor(0, new PaintColor(14416127));
		setColor(1, new PaintColor(14416127));
		setColor(3, new PaintColor(14416127));
		setColor(4, new PaintColor(16777215));
		spacing = 27;
		
		nameField = new TextField(this);
		nameField.setFont(manager.resources.fonts[0]);
		nameField.setText(Strings.defaultFieldText);
		keyField = new TextField(this);
		keyField.setFont(manager.resources.fonts[0]);
		keyField.setText(Strings.defaultFieldText);
		// The link uses id 2, which onButton handles as the URL action.
		submitButton = new Indicator(2, this);
		submitButton.setFont(manager.resources.fonts[0]);
		submitButton.text = Strings.getCodeLink;
		submitButton.color = new PaintColor(14416127);
		submitButton.hoverColor = new PaintColor(16777215);
		submitButton.align = 1;
		setBounds(168, 73, 304, 334);
	}
	
	/**
	 * Children are placed relative to the dialog origin, so moving the dialog moves them too. The
	 * link's hit area is the measured text width by the font height plus 4.
	 */
	public final void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		nameField.setBounds(x + 23, y + 176, 258, 26);
		keyField.setBounds(x + 23, y + 230, 258, 26);
		submitButton.setBounds(x + 26, y + 113, manager.resources.fonts[0].measure(submitButton.text), manager.resources.fonts[0].height + 4);
	}
	
	public final void draw(Painter pt) {
		super.draw(pt);
		pt.setColor(new PaintColor(14416127));
		pt.font = manager.resources.fonts[0];
		pt.drawText(Strings.nameLabel, 26, 169);
		pt.drawText(Strings.codeLabel, 26, 223);
	}
	
	public final void setListener(WidgetManager widgetManager) {
		super.setListener(widgetManager);
		widgetManager.addWidget(nameField);
		widgetManager.addWidget(keyField);
		widgetManager.addWidget(submitButton);
		widgetManager.setHoverWidget(nameField);
	}
	
	public final void clearListener(WidgetManager widgetManager) {
		super.clearListener(widgetManager);
		widgetManager.removeWidget(nameField);
		widgetManager.removeWidget(keyField);
		widgetManager.removeWidget(submitButton);
	}
	
	public final void onButton(int n) {
		super.onButton(n);
		if (n == 2000 + dialogId) {
			String name = nameField.text;
			String key = keyField.text;
			int valid;
			// valid stays 0 on a rejected pair, and nothing is saved in that case.
			if (!AppManager.isValidKey(name, key)) valid = 0;
			else {
				manager.saveString("UserName", name);
				manager.saveString("UserKey", key);
				valid = 1;
			}
	
			if (valid == 0) {
				// Returning here keeps the login dialog open under the failure box, with the typed
				// fields kept.
				manager.addWidget(11, Strings.failedTitle, Strings.failedMsg, LoginScreen.okLabel, 3);
				return;
			}
	
			manager.removeWidget(this);
			manager.hideDimmer();
			// After a successful login, the title screen's buy link is hidden and marked
			// disabled.
			if (manager.titleScreen != null) {
				manager.titleScreen.buyLink.setVisible(false);
				manager.titleScreen.buyLink.setDisabled(true);
			}
	
			if (manager.levelScreen != null)
				manager.levelScreen.autoAdvance = true;
		} else if (n == 3000 + dialogId) {
			manager.removeWidget(this);
			manager.hideDimmer();
			// resumeGame is called only when a level screen exists; otherwise cancel just closes
			// the dialog.
			if (manager.levelScreen != null)
				manager.resumeGame();
		} else if (n == 2) {
			// Strips the dots from productVersion. For example, "1.2.5" becomes "125", and the URL
			// then reads buyUrl?game=bb125&id=1w&os=win for a windowed Windows run with a title
			// screen.
			String str = "";
			int i;
			for (i = 0; i < manager.productVersion.length(); i++) {
				if (manager.productVersion.charAt(i) != '.')
					str = new StringBuilder().append(str).append(manager.productVersion.charAt(i)).toString();
			}
			
			// isMac is checked before isWindows, and any other system reports nix.
			String os = manager.isMac ? "mac" : (manager.isWindows ? "win" : "nix");
			// id is 2 without a main menu and 1 with one, followed by "w" when windowed and "f"
			// otherwise.
			manager.openUrl(new StringBuilder().append(Strings.buyUrl).append("?game=bb").append(str).append("&id=").append(manager.titleScreen == null ? 2 : 1).append(GameApplet.instance.windowed ? "w" : "f").append("&os=").append(os).toString());
		}
	}
	
	/**
	 * Pressing Enter in the form does nothing.
	 */
	public final void onEnter() {}
}
