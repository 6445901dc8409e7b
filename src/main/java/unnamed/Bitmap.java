package unnamed;

import java.awt.Component;
import java.awt.Image;

/**
 * An image, optionally cut into a grid of columns x rows equal frames.
 */
public final class Bitmap {
	public Image image;
	public int columns = 1, rows = 1;
	private Component owner;

	public Bitmap(Image image) {
		this.image = image;
	}

	/**
	 * An empty bitmap; create() makes its image, compatible with the component.
	 */
	public Bitmap(Component owner) {
		this.owner = owner;
	}

	public void create(int width, int height) {
		image = owner.createImage(width, height);
	}

	public int getWidth() {
		return image.getWidth(null);
	}

	public int getHeight() {
		return image.getHeight(null);
	}

	public int getFrameWidth() {
		return getWidth() / columns;
	}

	public int getFrameHeight() {
		return getHeight() / rows;
	}
}
