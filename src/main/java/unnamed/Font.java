package unnamed;

import java.util.StringTokenizer;

/**
 * A bitmap font: glyphs cut from one sheet image. The metrics line holds the height, the ascent
 * and the spacing, then for each glyph eight numbers: the character code, its x, y, width and
 * height on the sheet, its left and top offsets and its advance.
 */
public final class Font implements Cloneable {
	public Bitmap image;
	public Rect2[] glyphs;
	public Bounds[] glyphBounds;
	public int[] advances;
	public int[][] kerning;
	public int spacing, ascent, height;

	/**
	 * A font with no glyphs: it measures 0 and draws nothing.
	 */
	public Font() {
		glyphs = new Rect2[256];
		glyphBounds = new Bounds[256];
		advances = new int[256];
		kerning = new int[256][256];
		for (int i = 0; i < 256; i++) {
			glyphs[i] = new Rect2();
			glyphBounds[i] = new Bounds();
		}
	}

	public Font(Bitmap sheet, String metrics) {
		this();
		image = sheet;
		StringTokenizer tokens = new StringTokenizer(metrics);
		height = Integer.parseInt(tokens.nextToken());
		ascent = Integer.parseInt(tokens.nextToken());
		spacing = Integer.parseInt(tokens.nextToken());
		while (tokens.hasMoreTokens()) {
			int ch = Integer.parseInt(tokens.nextToken()) & 255;
			glyphs[ch] = new Rect2(Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()),
					Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()));
			glyphBounds[ch].left = Integer.parseInt(tokens.nextToken());
			glyphBounds[ch].top = Integer.parseInt(tokens.nextToken());
			advances[ch] = Integer.parseInt(tokens.nextToken());
		}
	}

	/**
	 * A copy with its own ascent, sharing the glyphs.
	 */
	public Font copy() {
		try {
			return (Font) clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	/**
	 * The step from ch to the next character, as Painter.drawText takes it; next is 0 at the end.
	 */
	public int advance(char ch, char next) {
		ch &= 255;
		next &= 255;
		return advances[ch] + (next != 0 ? spacing + kerning[ch][next] : 0);
	}

	public int measure(String text) {
		int width = 0;
		for (int pos = 0; pos < text.length(); pos++)
			width += advance(text.charAt(pos), pos < text.length() - 1 ? text.charAt(pos + 1) : 0);
		return width;
	}
}
