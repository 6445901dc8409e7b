/*
 * Draws the side panel with the current level and score, and runs a four-button menu whose button
 * index is also the action id passed to onAction. Actions 0 and 2 act only while the level screen
 * is on the stage. Action 1 opens the settings dialog when standalone and otherwise toggles sound.
 * Action 3 asks to exit when standalone and otherwise shows the message box. Every action, matched
 * or not, ends with sound 0. The hints and sound labels are rebuilt from the base menu labels each
 * time they change.
 */
package unnamed;

import alrifen.AppManager;

public final class MainMenu extends Widget implements ActionHandler {
	private TextButton[] buttons;
	private AppManager manager;
	
	public MainMenu(AppManager appom) {
		manager = appom;
		buttons = new TextButton[4];
		// Index x selects the label, the position and the action id, so menuLabels and
		// menuButtonPositions need at least four entries.
		for (int x = 0; x < 4; x++) {
			buttons[x] = new TextButton(x, this);
			buttons[x].setFont(manager.resources.fonts[0]);
			buttons[x].font.ascent = 14;
			buttons[x].text = Strings.menuLabels[x];
			buttons[x].setColor(0, new PaintColor(14416127));
			buttons[x].setColor(1, new PaintColor(16777215));
			buttons[x].hoverImage = manager.resources.images[54];
			buttons[x].pressedImage = manager.resources.images[53];
			buttons[x].image = manager.resources.images[55];
			buttons[x].clipped = true;
			// The size comes from image 55, while only the position comes from
			// menuButtonPositions.
			buttons[x].setBounds(Strings.menuButtonPositions[x][0], Strings.menuButtonPositions[x][1], manager.resources.images[55].getWidth(), manager.resources.images[55].getHeight());
		}
		// Starts the hints label at "(0 left)" until a board reports its count.
		setHintsLeft(0);
		// In standalone mode button 1 opens settings, so its label gets no On/Off suffix.
		if (!manager.standalone) updateSoundLabel();
	}

	public final void setListener(WidgetManager widgetManager) {
		super.setListener(widgetManager);
		for (int x = 0; x < 4; x++)
			widgetManager.addWidget(buttons[x]);
	}
	
	public final void clearListener(WidgetManager widgetManager) {
		super.clearListener(widgetManager);
		for (int x = 0; x < 4; x++)
			widgetManager.removeWidget(buttons[x]);
	}

	public final void draw(Painter pt) {
		pt.drawImage(manager.resources.images[21], 0, 0);
		pt.drawImage(manager.resources.images[22], 2, 11);
		pt.setColor(new PaintColor(14416127));
		pt.font = manager.resources.fonts[1];
		// The level shows as level + 1, so level 0 reads as 1. With no board on the stage, both
		// values read 0.
		pt.drawText(Strings.levelLabel + " " + (manager.levelScreen != null && manager.stage.contains(manager.levelScreen) ? manager.levelScreen.level + 1 : 0), 61, 65);
		pt.drawText(Strings.scoreLabel + " " + (manager.levelScreen != null && manager.stage.contains(manager.levelScreen) ? manager.levelScreen.score : 0), 37, 82);
		if (manager.levelScreen != null && manager.stage.contains(manager.levelScreen)) manager.levelScreen.drawHints(pt);
	}
	
	public final void onAction(int n) {
		switch (n) {
			case 0:
				if (manager.levelScreen != null && manager.stage.contains(manager.levelScreen)) {
					manager.showDimmer();
					manager.addWidget(3, Strings.newGameTitle, Strings.endGameMsg, "", 1);
				}
				break;
			case 1:
				if (manager.standalone) {
					manager.showDimmer();
					SettingsScreen settingsScreen = new SettingsScreen(manager);
					settingsScreen.setBounds(167, 65, 306, 350);
					GameApplet.instance.putWidget(0, settingsScreen);
					
				} else {
					// Any volume above 0 becomes 0, and 0 becomes 1, so a partial volume is lost
					// on the first toggle.
					manager.sfxVolume = manager.sfxVolume > 0.0 ? 0 : 1;
					manager.hud.updateSoundLabel();
				}
				break;
			case 2:
				if (manager.levelScreen != null && manager.stage.contains(manager.levelScreen)) {
					BoardScreen board = manager.levelScreen;
					// A press uses one help only when help is not already showing and hintsLeft is
					// above 0. For example, hintsLeft 3 becomes 2 and the label reads "2 left".
					if (!board.showHelp && board.hintsLeft > 0) {
						board.showHelp = true;
						board.hintsLeft--;
					}
					// The label is refreshed even when no help was used, so it matches the board's
					// current count.
					manager.hud.setHintsLeft(manager.levelScreen.hintsLeft);
				}
				break;
			case 3:
				manager.showDimmer();
				if (manager.standalone) {
					manager.addWidget(5, Strings.exitTitle, Strings.exitMsg, "", 1);
				} else {
					manager.showHint = true;
					manager.putWidget(7, new MessageBox(manager));
				}
				break;
		}
		manager.playSound(0);
	}
	
	public final void setHintsLeft(int n) {
		// The label is rebuilt from the base label on each call, so suffixes never stack. For
		// example, 3 gives the label followed by " (3 left)".
		buttons[2].text = Strings.menuLabels[2] + " (" + n + " left)";
	}
	
	private void updateSoundLabel() {
		buttons[1].text = Strings.menuLabels[1] + (manager.sfxVolume > 0.0 ? " (On)" : " (Off)");
	}
}
