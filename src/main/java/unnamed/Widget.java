package unnamed;

/**
 * A rectangular part of the interface, listed in a WidgetManager that draws it and passes it the
 * mouse and the keyboard. Coordinates given to the event methods are relative to the widget.
 */
public class Widget {
	public int x, y, width, height;
	public boolean visible = true;
	// false: never hit by the mouse
	public boolean hittable = true;
	// hits stop at it
	public boolean disabled;
	// clip drawing to the bounds
	public boolean clipped;
	// drawn in the overlay pass, above everything
	public boolean inOverlay;
	// see-through: a change repaints what lies below
	public boolean seeThrough;
	// never an opaque cover for what lies below
	public boolean neverCovers;
	public boolean repaintNeeded;
	public int count;
	public WidgetManager listener;
	public PaintColor[] palette;
	// the pointer is over it
	public boolean pointerOver;
	// a mouse button went down on it
	public boolean pressed;
	// it has the keyboard
	public boolean hasKeyboard;

	public void draw(Painter painter) {
	}

	public void incrementCount() {
		count++;
	}

	public void invalidate() {
		if (listener != null)
			listener.updateWidget(this);
	}

	public void detach() {
		if (listener != null)
			listener.repaintOverlapping(this);
	}

	public void setListener(WidgetManager widgetManager) {
		listener = widgetManager;
	}

	public void clearListener(WidgetManager widgetManager) {
		listener = null;
	}

	public void setBounds(int x, int y, int width, int height) {
		detach();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		detach();
	}

	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			detach();
		}
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		invalidate();
	}

	public void setColors(int[][] colors) {
		palette = new PaintColor[colors.length];
		for (int i = 0; i < colors.length; i++)
			palette[i] = new PaintColor(colors[i][0], colors[i][1], colors[i][2]);
	}

	public void setColor(int index, PaintColor color) {
		palette[index] = color;
		invalidate();
	}

	public Rect2 getInnerBounds() {
		return new Rect2(x, y, width, height);
	}

	public boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	public boolean intersects(Widget w) {
		return w.x < x + width && x < w.x + w.width && w.y < y + height && y < w.y + w.height;
	}

	public boolean isFocusable() {
		return false;
	}

	public void press() {
		pointerOver = true;
	}

	public void release() {
		pointerOver = false;
	}

	public void onMouseDown(int x, int y, int clicks) {
		pressed = true;
	}

	public void onClick(int x, int y, int button) {
		pressed = false;
	}

	public void onMove(int x, int y) {
	}

	public void onHover(int x, int y) {
	}

	public void onMouseEnter() {
		hasKeyboard = true;
	}

	public void onMouseExit() {
		hasKeyboard = false;
	}

	public void onEvent(int key, boolean shift, boolean ctrl) {
	}
}
