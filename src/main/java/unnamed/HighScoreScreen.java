/*
 * Keeps a six-row high score table, stored as bytes under the "score" key, and lets the player
 * name a new entry. addScore inserts and saves the score, places the name field on that row and
 * shows the dialog. onEnter or the close button then copies the field's text into the row and
 * saves again. editIndex is -1 when no row is being named, so the field is not placed, registered
 * or committed.
 */
package unnamed;

import alrifen.AppManager;

import java.awt.Insets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class HighScoreScreen extends Dialog implements FormListener
{
	private AppManager manager;
	
	private int[] scores;
	private String[] names;
	private int editIndex;
	private boolean enteringName;
	private TextField nameField;
	
	public HighScoreScreen(AppManager manager)
	{
		super(manager.resources.images[0], manager.resources.images[1], 9, true, Strings.highScoresTitle, "", Strings.highScoresCloseLabel, 3);
		this.manager = manager;
		
		scores = new int[6];
		names = new String[6];
		
		//add controls
		super.padding = new Insets(18, 18, 18, 15);
		super.setButtonStyle(this.manager.resources.fonts[0]);
		super.setCaptionStyle(this.manager.resources.fonts[0]);
		super.setTextStyle(this.manager.resources.fonts[0]);
		super.setColor(0, new PaintColor(0xdbf8ff));
		super.setColor(1, new PaintColor(0xdbf8ff));
		super.setColor(3, new PaintColor(0xdbf8ff));
		super.setColor(4, new PaintColor(0xffffff));

		nameField = new TextField(this);
		nameField.setFont(this.manager.resources.fonts[0]);
		nameField.maxLength = 15;
		nameField.setText(Strings.namePrompt);
		// This is set before the setBounds call below, so the constructor does not place the name
		// field on any row.
		editIndex = -1;
		enteringName = false;
		
		setBounds(180, 75, 280, 331);
		
		//load scores
		ByteArrayInputStream bais = null;
		if (manager.prefsNodeExists("score"))
		{
			bais = new ByteArrayInputStream(manager.loadBytes("score"));
		}
		DataInputStream dis = null;
		if (bais != null)
		{
			dis = new DataInputStream(bais);
		}
		
		// Each slot is a long score followed by a UTF name, the order saveScores writes. With no
		// saved node, every slot gets 100 and the default name. An exception on one slot is
		// swallowed and the loop goes on to the next.
		for (int i = 0; i < 6; i++)
		{
			if (dis == null)
			{
				scores[i] = 100;
				names[i] = "Bender";
			}
			else
			{
				try
				{
					scores[i] = (int)dis.readLong();
					names[i] = dis.readUTF();
				}
				catch (Exception ex) {}
			}
		}
	}
	
	public final void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		if (editIndex >= 0)
		{
			// The field uses the coordinates passed here, while draw uses offsets relative to the
			// dialog.
			nameField.setBounds(x + 33, y + 68 + (30 * editIndex), 104, 26);
		}
	}
	
	public final void draw(Painter p)
	{
		super.draw(p);
		p.setColor(new PaintColor(0xdbf8ff));
		p.font = manager.resources.fonts[0];
		for (int i = 0; i < 6; i++)
		{
			// Rows are 30 pixels apart, with the baseline one font height below 68 + 30 * i.
			// Scores are right-aligned 33 pixels from the right edge.
			p.drawText(names[i], 33, 68 + manager.resources.fonts[0].height + (i * 30));
			String sval = Integer.toString(scores[i]);
			p.drawText(sval, width - 33 - manager.resources.fonts[0].measure(sval), 68 + manager.resources.fonts[0].height + (i * 30));
		}
	}
	
	public final void setListener(WidgetManager wm)
	{
		super.setListener(wm);
		if (editIndex >= 0)
		{
			wm.addWidget(nameField);
			wm.setHoverWidget(nameField);
		}
	}
	
	public final void clearListener(WidgetManager wm)
	{
		super.clearListener(wm);
		if (editIndex >= 0)
		{
			wm.removeWidget(nameField);
		}
	}

	public final void onButton(int buttonIndex)
	{
		super.onButton(buttonIndex);
		// The close button's id is 2000 plus this dialog's id. Only addScore sets enteringName, so
		// the level restarts only after a new score. A name still being edited is committed here.
		if (buttonIndex == 2000 + dialogId)
		{
			manager.removeWidget(this);
			if (enteringName)
			{
				enteringName = false;
				manager.hideDimmer();
				manager.restartLevel();
			}
			if (editIndex >= 0)
			{
				names[editIndex] = nameField.text;
				saveScores();
			}
		}
	}
	
	public final void onEnter()
	{
		if (editIndex >= 0)
		{
			names[editIndex] = nameField.text;
			saveScores();
			// Clearing editIndex stops the close button from committing and saving a second time.
			editIndex = -1;
			manager.stage.removeWidget(nameField);
		}
	}
	
	public final int addScore(int value)
	{
		editIndex = -1;
		for (int i = 0; i < 6; i++)
		{
			//insert score
			if (value > scores[i])
			{
				for (int j = 5; j > i; j--)
				{
					scores[j] = scores[j - 1];
					names[j] = names[j - 1];
				}
				scores[i] = value;
				names[i] = "Bender";
				nameField.setText("Bender");
				editIndex = i;
				
				setBounds(180, 75, 280, 331);
				manager.showDimmer();
				enteringName = true;
				manager.putWidget(9, this);
				saveScores();
				
				return i;
			}
		}
		return -1;
	}
	
	private void saveScores()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		for (int i = 0; i < 6; i++)
		{
			try
			{
				dos.writeLong(scores[i]);
				dos.writeUTF(names[i]);
			}
			catch (Exception ex) {}
		}
		manager.saveBytes("score", baos.toByteArray());		
	}
}
