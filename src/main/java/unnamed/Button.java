package unnamed;

/**
 * A dialog button: its image stretched to its bounds, its text centred.
 */
public final class Button extends TextButton {
	private Bitmap background;

	public Button(Bitmap background, int index, ActionHandler handler) {
		super(index, handler);
		this.background = background;
	}

	public void draw(Painter painter) {
		painter.drawNineSlice(new Rect2(0, 0, width, height), background);
		if (font != null) {
			painter.font = font;
			painter.setColor(pointerOver ? palette[1] : palette[0]);
			painter.drawText(text, (width - font.measure(text)) / 2, (height - font.height) / 2 + font.ascent);
		}
	}
}
