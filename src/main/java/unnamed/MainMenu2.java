/*
 * Draws a main menu panel with three image buttons and routes their actions. Each button's action
 * id is its index. Its idle image and its shared hover and pressed image come from consecutive
 * resource pairs, and its position comes from Strings.buttonPositions. setListener and
 * clearListener register and unregister the buttons with the widget manager.
 */
package unnamed;

import alrifen.AppManager;

public final class MainMenu2 extends Widget implements ActionHandler
{
	private AppManager manager;
	
	private TextButton[] menuButtons;
	
	private Bitmap[][] buttonImages;
	
	public MainMenu2(AppManager manager)
	{
		this.manager = manager;
		
		buttonImages = new Bitmap[3][2];
		buttonImages[0][0] = this.manager.resources.images[15];
		buttonImages[0][1] = this.manager.resources.images[16];
		buttonImages[1][0] = this.manager.resources.images[17];
		buttonImages[1][1] = this.manager.resources.images[18];
		buttonImages[2][0] = this.manager.resources.images[19];
		buttonImages[2][1] = this.manager.resources.images[20];
			
		int i;
		//create menu buttons
		menuButtons = new TextButton[3];
		for (i = 0; i < 3; i++)
		{
			menuButtons[i] = new TextButton(i, this);
			menuButtons[i].clipped = true;
				
			menuButtons[i].hoverImage = buttonImages[i][1];
			menuButtons[i].pressedImage = buttonImages[i][1];
			menuButtons[i].image = buttonImages[i][0];
			
			// Each button's size is taken from its idle image.
			menuButtons[i].setBounds(Strings.buttonPositions[i][0], Strings.buttonPositions[i][1], buttonImages[i][0].getWidth(), buttonImages[i][0].getHeight());
		}
	}
	
	public final void setListener(WidgetManager wm)
	{
		super.setListener(wm);
		for (int i = 0; i < 3; i++)
		{
			wm.addWidget(menuButtons[i]);
		}
	}
	
	public final void clearListener(WidgetManager wm)
	{
		super.clearListener(wm);
		for (int i = 0; i < 3; i++)
		{
			wm.removeWidget(menuButtons[i]);
		}
	}
	
	public final void draw(Painter p)
	{
		p.drawImage(manager.resources.images[10], 0, 0);
		p.drawImage(manager.resources.images[11], 5, 15);
	}
	
	public final void onAction(int action)
	{
		switch (action)
		{
			case 0:
				//ask first when a saved game exists
				if (manager.prefsNodeExists("game"))
				{
					manager.showDimmer();				
					// Shows a confirmation dialog instead of starting a new game at once.
					manager.addWidget(2, Strings.startNewGameTitle, Strings.startNewGameMsg, "", 1);
				}
				else
				{
					manager.showScreen(0, 0);
				}
				break;
			case 1:
				manager.showScreen(1, 0);
				break;
			case 2: //select level
				manager.showDimmer();
				// A new level selector is built each time, so it reloads the saved unlocked and
				// chosen levels.
				manager.putWidget(6, new LevelSelectScreen(manager));
				break;
		}
		// Sound 0 plays after every action, including ids that match no case.
		manager.playSound(0);
	}
}
