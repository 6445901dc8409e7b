/*
 * Shows a fixed-size dialog with the product name, version and about text, styled with the first
 * resource font and shared colours. Pressing the 2000 + dialogId button removes it through the
 * manager. The other overrides only pass through to Dialog.
 */
package unnamed;

import alrifen.AppManager;

import java.awt.Insets;

public final class AboutScreen extends Dialog {
	private AppManager manager;
	
	public AboutScreen(AppManager appom) {
		// The body text is built as name, " v", version, then the about text. For example, name
		// Foo and version 1.2 give "Foo v1.2" followed by Strings.aboutText.
		super(appom.resources.images[0], appom.resources.images[1], 8, true, Strings.aboutTitle, new StringBuilder().append(appom.productName).append(" v").append(appom.productVersion).append(Strings.aboutText).toString(), Strings.aboutCloseLabel, 3);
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
		setBounds(186, 90, 268, 300);
	}
	
	public final void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
	}
	
	public final void draw(Painter pt) {
		super.draw(pt);
	}
	
	public final void setListener(WidgetManager widgetManager) {
		super.setListener(widgetManager);
	}
	
	public final void clearListener(WidgetManager widgetManager) {
		super.clearListener(widgetManager);
	}
	
	public final void onButton(int n) {
		super.onButton(n);
		// This runs after Dialog's own handling. Only the 2000 + dialogId id removes this dialog.
		if (n == 2000 + dialogId) {
			manager.removeWidget(this);
		}
	}
}
