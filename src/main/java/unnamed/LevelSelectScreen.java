/*
 * Shows a preview of one of 100 levels and lets the player pick it with a slider or previous and
 * next buttons. currentLevel is the shared state: the slider, both buttons and valueChanged update
 * it and invalidate. draw then decodes that level's tile layout and hole positions from the
 * resource byte arrays. Levels above unlockedLevel show a locked image instead of holes, and
 * button 2006 will not start them.
 */
package unnamed;

import alrifen.AppManager;

import java.awt.Insets;

import java.io.ByteArrayInputStream;

public final class LevelSelectScreen extends Dialog implements ValueListener
{
	private int currentLevel;
	private int unlockedLevel;
	private Slider levelSlider;
	private Button prevButton;
	private Button nextButton;
	
	private AppManager manager;
	
	public LevelSelectScreen(AppManager manager)
	{
		super(manager.resources.images[0], manager.resources.images[1], 6, true, Strings.chooseBoardTitle, "", "", 2);
		this.manager = manager;
		
		super.padding = new Insets(18, 18, 18, 15);
		this.unlockedLevel = this.manager.loadInt("UnlockedLevel", 0);
		if (!this.manager.isRegistered())
		{
			// Unregistered copies can unlock no further than index 9, the tenth level.
			if (unlockedLevel >= 10) unlockedLevel = 9;
		}
		this.currentLevel = this.manager.loadInt("ChosenLevel", 0);
		super.setButtonStyle(this.manager.resources.fonts[0]);
		super.setCaptionStyle(this.manager.resources.fonts[0]);
		super.setTextStyle(this.manager.resources.fonts[0]);
		super.setColor(0, new PaintColor(0xdbf8ff));
		super.setColor(1, new PaintColor(0xdbf8ff));
		super.setColor(3, new PaintColor(0xdbf8ff));
		super.setColor(4, new PaintColor(0xffffff));
		
		levelSlider = new Slider(this.manager.resources.images[63], this.manager.resources.images[64], 0, this);
		// The slider works in the range 0 to 1, and level index 99 maps to 1.0.
		levelSlider.setValue((double)currentLevel / 99.0);
		
		prevButton = new Button(this.manager.resources.images[65], 1, this);
		nextButton = new Button(this.manager.resources.images[66], 2, this);
		
		setBounds(187, 53, 266, 375);
	}
	
	public final void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		levelSlider.setBounds(x + 51, y + 279, manager.resources.images[63].getWidth(), manager.resources.images[64].getHeight());
		prevButton.setBounds(x + 33, y + 279, 18, 18);
		nextButton.setBounds(x + 216, y + 279, 18, 18);
	}
	
	public final void draw(Painter p)
	{
		super.draw(p);
		p.drawImage(manager.resources.images[44], 133 - (manager.resources.images[44].getWidth() / 2), 176 - (manager.resources.images[44].getHeight() / 2)); //draw location circle
		//draw level
		byte[] data = new byte[32];
		boolean[][] slotgrid = new boolean[10][10];
		int pos;
		
		ByteArrayInputStream bais = new ByteArrayInputStream(manager.resources.levelB);
		// levelB holds 32-byte records. Reading records 0 through currentLevel leaves data holding
		// the chosen record, or the last one read if the array ends first.
		for (int i = 0; i <= currentLevel; i++)
		{
			if (bais.available() <= 0) break;
			bais.read(data, 0, 32);
		}
		pos = 0;
		for (int y = 0; y < 10; y++)
		{
			int row = 0;
			// Each row is two bytes, low byte first, and bit x gives column x. Bytes 0x05, 0x00
			// give row value 5, so columns 0 and 2 are tiles. The ten rows use the first 20 bytes
			// of the record.
			row |= (data[pos++] & 255);
			row |= ((data[pos++] & 255) << 8);
			
			for (int x = 0; x < 10; x++)
			{
				//decode slot
				boolean slotval = false;
				if (((row >> x) & 1) > 0) slotval = true;
				slotgrid[x][y] = false;
				if (slotval == true)
				{
					slotgrid[x][y] = true;
				}
			}
		}
		//draw outline
		for (int x = 0; x < 10; x++)
		{
			for (int y = 0; y < 10; y++)
			{
				if (slotgrid[x][y])
				{
					//get neighbors
					boolean hasLeft = false;
					boolean hasRight = false;
					boolean hasUp = false;
					boolean hasDown = false;
					// Neighbours are checked only for interior cells. A tile on the grid border
					// keeps all four flags false, so it always gets an outline.
					if (x - 1 >= 0 && x + 1 < 10 && y - 1 >= 0 && y + 1 < 10)
					{
						if (slotgrid[x - 1][y]) hasLeft = true;
						if (slotgrid[x + 1][y]) hasRight = true;
						if (slotgrid[x][y - 1]) hasUp = true;
						if (slotgrid[x][y + 1]) hasDown = true;
					}
					if (!hasLeft || !hasRight || !hasUp || !hasDown)
					{
						// Cell (x, y) is centred at (43 + 20x, 86 + 20y), so cell (3, 2) is
						// centred at (103, 126). Outlines are drawn in a pass before the tiles, so
						// the tiles cover them.
						p.drawImage(manager.resources.images[46], 33 + (x * 20) + 10 - (manager.resources.images[46].getWidth() / 2), 76 + (y * 20) + 10 - (manager.resources.images[46].getHeight() / 2));
					}
				}
			}
		}
		//draw tiles
		for (int x = 0; x < 10; x++)
		{
			for (int y = 0; y < 10; y++)
			{
				if (slotgrid[x][y])
				{
					p.drawImage(manager.resources.images[45], 33 + (x * 20) + 10 - (manager.resources.images[45].getWidth() / 2), 76 + (y * 20) + 10 - (manager.resources.images[45].getHeight() / 2));
				}
			}
		}
		if (currentLevel > unlockedLevel)
		{
			p.drawImage(manager.resources.images[48], 133 - (manager.resources.images[48].getWidth() / 2), 176 - (manager.resources.images[48].getHeight() / 2));
		}
		else
		{
			byte[] ldata = new byte[16];
			ByteArrayInputStream ldais = new ByteArrayInputStream(manager.resources.levelN);
			// levelN holds 16-byte records, read the same way. Each record is a count byte, then
			// one byte per hole with x in the high nibble and y in the low one, so 0x37 is (3, 7).
			for (int i = 0; i <= currentLevel; i++)
			{
				if (ldais.available() <= 0) break;
				ldais.read(ldata, 0, 16);
			}
			pos = 0;
			//decode level data
			//read count
			int count = ldata[pos++] & 255;
			// Hole i is drawn with animation frame i / 2, so holes 0 and 1 use frame 0 and holes 2
			// and 3 use frame 1.
			for (int i = 0; i < count; i++)
			{
				//read coordinate
				int cord = ldata[pos++] & 255;
				//decode
				int x = (cord >> 4) & 15;
				int y = (cord & 15);
				
				//draw hole
				p.drawImage(manager.resources.images[47], 33 + (x * 20) + 10 - (manager.resources.images[47].getFrameWidth() / 2), 76 + (y * 20) + 10 - (manager.resources.images[47].getFrameHeight() / 2), i / 2);
			}
		}
		//draw level number
		p.setColor(new PaintColor(0xdbf8ff));
		p.font = manager.resources.fonts[1];
		p.drawText(Strings.levelWord + " " + (currentLevel + 1), 42, 91);
	}
	
	public final void setListener(WidgetManager wm)
	{
		super.setListener(wm);
		wm.addWidget(levelSlider);
		wm.addWidget(prevButton);
		wm.addWidget(nextButton);
	}
	
	public final void clearListener(WidgetManager wm)
	{
		super.clearListener(wm);
		wm.removeWidget(levelSlider);
		wm.removeWidget(prevButton);
		wm.removeWidget(nextButton);
	}

	public final void valueChanged(int sliderId, double value)
	{
		if (sliderId == 0)
		{
			// The cast truncates, so 0.5 gives level 49 and only 1.0 reaches 99.
			currentLevel = (int)(value * 99.0);
			invalidate();
		}
	}
	
	public final void onButton(int buttonIndex)
	{
		super.onButton(buttonIndex);
		if (buttonIndex == 2006 || buttonIndex == 3006)
		{
			// Button 2006 needs an unlocked level, while 3006 passes regardless. Both save
			// ChosenLevel and close the dialog, but only 2006 opens screen 2 with the chosen
			// level.
			if (currentLevel <= unlockedLevel || buttonIndex != 2006)
			{
				manager.saveInt("ChosenLevel", currentLevel);
				GameApplet.instance.removeWidget(this);
				int savedLevel;
				if (buttonIndex == 2006) savedLevel = currentLevel;
				else savedLevel = -1;
				manager.hideDimmer();
				manager.stage.setHoverWidget(manager.hud);
				if (savedLevel >= 0)
				{
					manager.showScreen(2, savedLevel);
				}
			}
		}
		else if (buttonIndex == 1)
		{
			currentLevel--;
			// Clamped to the range 0 to 99, and the slider is moved to match.
			if (currentLevel < 0) currentLevel = 0;
			levelSlider.setValue(currentLevel / 99.0);
			invalidate();
		}
		else if (buttonIndex == 2)
		{
			currentLevel++;
			if (currentLevel >= 100) currentLevel = 99;
			levelSlider.setValue(currentLevel / 99.0);
			invalidate();
		}
	}
}
