package unnamed;

import alrifen.AppManager;

import java.awt.Insets;

/**
 * The help dialog: the help image under its caption. Closing it ends the first-game help and
 * the dimmer that came with it.
 */
public final class MessageBox extends Dialog {
	private AppManager manager;

	public MessageBox(AppManager manager) {
		super(manager.resources.images[0], manager.resources.images[1], 7, true, Strings.helpTitle, "", Strings.closeLabel, 3);
		this.manager = manager;
		padding = new Insets(18, 18, 18, 15);
		setButtonStyle(manager.resources.fonts[0]);
		setCaptionStyle(manager.resources.fonts[0]);
		setTextStyle(manager.resources.fonts[0]);
		setColor(0, new PaintColor(0xdbf8ff));
		setColor(1, new PaintColor(0xdbf8ff));
		setColor(3, new PaintColor(0xdbf8ff));
		setColor(4, new PaintColor(0xffffff));
		// The help image, then a gap and the button row below it.
		int w = manager.resources.images[13].getWidth() + 33;
		int h = 18 + spacing + manager.resources.images[13].getHeight() + 9 + 30 + 18;
		setBounds(320 - w / 2, 240 - h / 2, w, h);
	}

	public final void draw(Painter painter) {
		super.draw(painter);
		painter.drawImage(manager.resources.images[13], 18, 18 + spacing);
	}

	public final void onButton(int n) {
		super.onButton(n);
		if (n == 2000 + dialogId) {
			manager.removeWidget(this);
			if (manager.showHint) {
				manager.showHint = false;
				manager.hideDimmer();
			}
		}
	}
}
