/*
 * A clickable text line, drawn in its own copy of the font, left-aligned or centred, in hoverColor
 * while pointerOver is set. A click reports its index to the ActionHandler, and press and release
 * switch the app's cursor between 1 and 0 and repaint the area.
 */
package unnamed;

/**
 * A text link: reports its index to its handler when clicked.
 */
public final class Indicator extends Widget {
	public String text;
	public PaintColor color, hoverColor;
	// 0 left, 1 centred
	public int align;
	private Font font;
	private int index;
	private ActionHandler handler;

	public Indicator(int index, ActionHandler handler) {
		this.index = index;
		this.handler = handler;
		text = "";
	}

	public void setFont(Font font) {
		this.font = font.copy();
	}

	public void draw(Painter painter) {
		painter.font = font;
		painter.setColor(pointerOver ? hoverColor : color);
		int w = font.measure(text);
		painter.drawText(text, align == 1 ? (width - w) / 2 : 0, (height - font.height) / 2 + font.ascent);
	}

	public void press() {
		super.press();
		listener.app.setCursor(1);
		detach();
	}

	public void release() {
		super.release();
		listener.app.setCursor(0);
		detach();
	}

	public void onClick(int x, int y, int button) {
		super.onClick(x, y, button);
		if (pointerOver && !disabled)
			handler.onAction(index);
	}
}
