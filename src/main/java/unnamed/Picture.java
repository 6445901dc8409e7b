package unnamed;

/**
 * The custom cursor image, drawn above everything and never hit by the mouse.
 */
public final class Picture extends Widget {
	public Bitmap image;

	public Picture() {
		inOverlay = true;
		hittable = false;
	}

	public Point getCenter() {
		return new Point(width / 2, height / 2);
	}

	public void setPosition(int x, int y) {
		setBounds(x, y, width, height);
	}

	public void draw(Painter painter) {
		painter.drawImage(image, 0, 0);
	}
}
