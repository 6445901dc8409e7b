/*
 * Wraps a java.awt.Color built from another Color, from separate components, or from a packed RGB
 * integer.
 */
package unnamed;

import java.awt.Color;

public final class PaintColor {
	public Color color;
	
	public PaintColor(Color color) {
		this.color = new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
	}
	
	public PaintColor(int r, int g, int b) {
		color = new Color(r, g, b);
	}
	
	public PaintColor(int r, int g, int b, int a) {
		color = new Color(r, g, b, a);
	}
	
	/**
	 * Takes the low 24 bits as 0xRRGGBB at full opacity and ignores higher bits. For example,
	 * 0x102030 gives red 16, green 32 and blue 48.
	 */
	public PaintColor(int rgb) {
		color = new Color(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255);
	}
}
