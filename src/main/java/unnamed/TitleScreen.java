package unnamed;

import alrifen.AppManager;

/**
 * The three links start null and must be assigned before setListener, which dereferences all of
 * them.
 */
public final class TitleScreen extends Widget implements ActionHandler
{
	public AppManager manager;
	
	public Indicator startLink;
	public Indicator buyLink;
	public Indicator trialLink;
	
	public TitleScreen(AppManager manager)
	{
		this.manager = manager;
		
		startLink = null;
		buyLink = null;
		trialLink = null;
	}
	
	public final void setListener(WidgetManager wm)
	{
		super.setListener(wm);
		// The start link stays hidden and disabled until incrementCount sees loaded resources;
		// until then draw paints its label as text.
		startLink.setVisible(false);
		startLink.setDisabled(true);
		int w = manager.resources.fonts[0].measure(startLink.text);
		startLink.setBounds(320 - w / 2, 384, w, manager.resources.fonts[0].height + 4);
		startLink.clipped = true;
		wm.addWidget(startLink);

		if (manager.isRegistered())
		{
			buyLink.setVisible(false);
			buyLink.setDisabled(true);
		}
		// In the online edition, the trial link, " or ", and the buy link form one line
		// centred on x = 320. With widths 60, 4, 14, 4 and 80, tw is 162, the trial link starts at
		// 239 and the buy link at 321.
		int mw = manager.resources.fonts[0].measure(buyLink.text);
		int w1 = 0;
		if (!manager.standalone) w1 = manager.resources.fonts[0].measure(trialLink.text);
		int w2 = 0;
		if (!manager.standalone) w2 = manager.resources.fonts[0].measure("or");
		int w3 = 0;
		if (!manager.standalone) w3 = manager.resources.fonts[0].measure(" ");
		int tw = 0;
		if (!manager.standalone)
		{
			tw = w1 + w3 + w2 + w3 + mw;
		}
		else
		{
			tw = mw;
		}

		// In the desktop edition, w1 to w3 stay 0, so the buy link is centred alone.
		buyLink.setBounds(320 - tw / 2 + (w1 + w3 + w2 + w3), 295, mw, manager.resources.fonts[0].height + 4);
		wm.addWidget(buyLink);
		if (!manager.standalone)
		{
			trialLink.setBounds(320 - tw / 2, 295, w1, manager.resources.fonts[0].height + 4);
			wm.addWidget(trialLink);
		}
	}
	
	public final void clearListener(WidgetManager wm)
	{
		super.clearListener(wm);
		wm.removeWidget(startLink);
		wm.removeWidget(buyLink);
		// Mirrors setListener, which adds the trial link only in the online edition.
		if (!manager.standalone)
		{
			wm.removeWidget(trialLink);
		}
	}
	
	public final void draw(Painter p)
	{
		//draw background
		p.drawImage(manager.resources.images[6], 0, 0);
		p.drawImage(manager.resources.images[7], 21, 74);
		int w = manager.resources.images[8].getWidth();
		ResourceLoader rl;
		// Fill fraction is 1 once loaded, 0 when total is 0 (avoiding a division by zero),
		// otherwise progress/total capped at 1. For example, 30 of 120 on a 200-pixel bar gives
		// 50.
		int clipWidth = (int)(((rl = manager.resources).loaded ? 1.0 : rl.total == 0 ? 0.0 : Math.min((double)rl.progress / rl.total, 1.0)) * w);
		if (clipWidth > 0)
		{
			p.drawImageClipped(manager.resources.images[8], 152, 342, new Rect2(0, 0, clipWidth, manager.resources.images[8].getHeight()));
		}
		if (!startLink.visible)
		{
			p.setColor(new PaintColor(0xdbf8ff));
			p.font = manager.resources.fonts[0];
			p.drawText(Strings.loading, 320 - manager.resources.fonts[0].measure(Strings.loading) / 2, 404);
		}
		if (!buyLink.visible)
		{
			p.setColor(new PaintColor(0xdbf8ff));
			p.font = manager.resources.fonts[0];
			p.drawText(Strings.thanksText, 320 - manager.resources.fonts[0].measure(Strings.thanksText) / 2, 315);
		}
		else
		{
			p.setColor(new PaintColor(0xdbf8ff));
			p.font = manager.resources.fonts[0];
			p.drawText(Strings.trialText, 320 - manager.resources.fonts[0].measure(Strings.trialText) / 2, 286);
		}
		if (!manager.standalone)
		{
			// "or" starts one space past the trial link's right edge, matching the
			// setListener layout.
			p.drawText("or", trialLink.x + trialLink.width + manager.resources.fonts[0].measure(" "), 295 + manager.resources.fonts[0].height - 1);
		}
	}

	public final void onAction(int actionId)
	{
		// Drops this screen and images 6 to 8, then builds the main menu. A logged-in user also
		// gets the MainMenu2 overlay at x = 170.
		if (actionId == 0)
		{
			manager.stage.removeWidget(this);
			manager.titleScreen = null;
			manager.resources.images[6] = null;
			manager.resources.images[7] = null;
			manager.resources.images[8] = null;
			manager.hud = new MainMenu(manager);
			manager.hud.setBounds(0, 0, 170, 480);
			manager.stage.addWidget(manager.hud);
			manager.stage.setHoverWidget(manager.hud);
			manager.audio.stop();
			if (!manager.standalone)
			{
				manager.showScreen(0, 0);
			}
			else
			{
				manager.overlay = new MainMenu2(manager);
				manager.overlay.setBounds(170, 0, 470, 480);
				manager.stage.addWidget(manager.overlay);
			}
		}
		else if (actionId == 1)
		{
			if (manager.standalone)
			{
				manager.showDimmer();
				manager.putWidget(10, new LoginScreen(manager));
			}
			else
			{
				manager.openUrl(Strings.buyUrl + "1");
			}
		}
		else if (actionId == 2)
		{
			manager.openUrl("http://www.publisher.example/puzzle/index.html?ref=applet&id=1");
		}
	}
	
	public final void incrementCount()
	{
		super.incrementCount();
		invalidate();
		if (manager.resources.loaded)
		{
			startLink.setVisible(true);
			startLink.setDisabled(false);
		}
	}
}
