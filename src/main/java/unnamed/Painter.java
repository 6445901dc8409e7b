/*
 * Wraps an AWT Graphics with a current bitmap font and draws images, sprite-sheet cells,
 * nine-slice frames and text. Text is drawn glyph by glyph from the font's atlas through
 * drawImageClipped, which clips a copied Graphics to one source rectangle so nothing else in the
 * atlas shows. drawStyledText splits text at ^RRGGBB colour codes into runs, measures each run
 * with font.measure and draws each with drawText. Painters made by the copying constructor have
 * their own Graphics, so clipping on them leaves the original untouched.
 */
package unnamed;

import java.awt.Graphics;

public final class Painter {
	public Graphics graphics;
	public Font font;
	private boolean clipped;
	public boolean colorCodes;
	
	/**
	 * The Graphics is copied with create(), so clip and translate on the new painter do not reach
	 * the original. The caller must dispose it.
	 */
	public Painter(Painter painter) {
		graphics = painter.graphics.create();
		font = painter.font;
		clipped = painter.clipped;
		colorCodes = painter.colorCodes;
	}
	
	/**
	 * Starts with no font, so drawText draws nothing until font is set. Colour codes start
	 * enabled.
	 */
	public Painter(Bitmap bitmap) {
		graphics = bitmap.image.getGraphics();
		font = null;
		clipped = false;
		colorCodes = true;
	}
	
	public final void clipRect(int x, int y, int w, int h) {
		graphics.clipRect(x, y, w, h);	
	}
	
	public final void translate(int tx, int ty) {
		graphics.translate(tx, ty);
	}
	
	public final void setColor(PaintColor c) {
		graphics.setColor(c.color);
	}
	
	public final PaintColor getColor() {
		return new PaintColor(graphics.getColor());
	}
	
	public final void drawText(String text, int x, int y) {
		if (font != null) {
			for (int pos = 0; pos < text.length(); pos++) {
				int ch = text.charAt(pos);
				// Only the low byte of each character is used, so glyph tables need 256 entries
				// and characters above 255 wrap onto them.
				ch &= 255;
				char next = 0;
				if (pos < text.length() - 1) {
					next = text.charAt(pos + 1);
					next &= 255;
				}
		
				// y is the baseline and top is measured from the line top. With ascent 14 and top
				// 3, the glyph starts 11 pixels above y.
				int glyphX = x + font.glyphBounds[ch].left;
				int glyphY = y - (font.ascent - font.glyphBounds[ch].top);
				int advance = font.advances[ch];
				// Spacing and pair kerning apply only between characters, not after the last one.
				// A following character whose low byte is 0 also gets none.
				int kern = next != 0 ? font.spacing + font.kerning[ch][next] : 0;
				drawImageClipped(font.image, glyphX, glyphY, font.glyphs[ch]);
				x += advance + kern;
			}
		}
	}
	
	public final void fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
	}
	
	public final void drawRect(int x, int y, int w, int h) {
		graphics.drawRect(x, y, w, h);
	}
	
	public final void drawImage(Bitmap bitmap, int x, int y) {
		graphics.drawImage(bitmap.image, x, y, null);
	}

	public final void drawImageClipped(Bitmap bitmap, int x, int y, Rect2 r) {
		// Empty source rectangles draw nothing.
		if (r.width > 0 && r.height > 0) {
			Graphics graphics;
			(graphics = this.graphics.create()).clipRect(x, y, r.width, r.height);
			graphics.drawImage(bitmap.image, x - r.x, y - r.y, null);
			graphics.dispose();
		}
	}
	
	// Splits the bitmap into a 3x3 grid: corners are drawn once, edges and centre are tiled.
	public final void drawNineSlice(Rect2 dest, Bitmap img) {
		Rect2 src = new Rect2(0, 0, img.getWidth(), img.getHeight());
		// Each corner is a third of the image, rounded down, and the middle band takes the
		// remainder. A 31 by 31 image gives corners of 10 and a middle of 11.
		int cornerW = src.width / 3;
		int cornerH = src.height / 3;
		int srcX = src.x;
		int srcY = src.y;
		int midW = src.width - (cornerW << 1);
		int midH = src.height - (cornerH << 1);
		drawImageClipped(img, dest.x, dest.y, new Rect2(srcX, srcY, cornerW, cornerH));
		drawImageClipped(img, dest.x + dest.width - cornerW, dest.y, new Rect2(srcX + cornerW + midW, srcY, cornerW, cornerH));
		drawImageClipped(img, dest.x, dest.y + dest.height - cornerH, new Rect2(srcX, srcY + cornerH + midH, cornerW, cornerH));
		drawImageClipped(img, dest.x + dest.width - cornerW, dest.y + dest.height - cornerH, new Rect2(srcX + cornerW + midW, srcY + cornerH + midH, cornerW, cornerH));
		Painter edgePainter = new Painter(this);
		edgePainter.clipRect(dest.x + cornerW, dest.y, dest.width - (cornerW << 1), dest.height);
		// The tile count rounds up, so the last tile overfills and the clip trims it. With corners
		// 10, middle 10 and a target 55 wide, the 35 middle pixels need 4 tiles.
		int tiles = (dest.width - (cornerW << 1) + midW - 1) / midW;
		for (int tile = 0; tile < tiles; tile++) {
			edgePainter.drawImageClipped(img, dest.x + cornerW + tile * midW, dest.y, new Rect2(srcX + cornerW, srcY, midW, cornerH));
			edgePainter.drawImageClipped(img, dest.x + cornerW + tile * midW, dest.y + dest.height - cornerH, new Rect2(srcX + cornerW, srcY + cornerH + midH, midW, cornerH));
		}
		// Disposing the copy drops its clip before the next pass.
		edgePainter.graphics.dispose();
		
		edgePainter = new Painter(this);
		edgePainter.clipRect(dest.x, dest.y + cornerH, dest.width, dest.height - (cornerH << 1));
		tiles = (dest.height - (cornerH << 1) + midH - 1) / midH;
		for (int tile = 0; tile < tiles; tile++) {
			edgePainter.drawImageClipped(img, dest.x, dest.y + cornerH + tile * midH, new Rect2(srcX, srcY + cornerH, cornerW, midH));
			edgePainter.drawImageClipped(img, dest.x + dest.width - cornerW, dest.y + cornerH + tile * midH, new Rect2(srcX + cornerW + midW, srcY + cornerH, cornerW, midH));
		}
		edgePainter.graphics.dispose();
		
		edgePainter = new Painter(this);
		// The centre is tiled in both directions inside its own clip.
		edgePainter.clipRect(dest.x + cornerW, dest.y + cornerH, dest.width - (cornerW << 1), dest.height - (cornerH << 1));
		tiles = (dest.width - (cornerW << 1) + midW - 1) / midW;
		int rows = (dest.height - (cornerH << 1) + midH - 1) / midH;
		for (int col = 0; col < tiles; col++) {
			for (int row = 0; row < rows; row++)
				edgePainter.drawImageClipped(img, dest.x + cornerW + col * midW, dest.y + cornerH + row * midH, new Rect2(srcX + cornerW, srcY + cornerH, midW, midH));
		}
		edgePainter.graphics.dispose();
	}
	
	public final void drawImage(Bitmap bitmap, int x, int y, int n) {
		// A single index walks down the first column when the sheet has more than one row, and
		// otherwise along the first row.
		if (bitmap.rows > 1)
			drawImage(bitmap, x, y, 0, n);
		else
			drawImage(bitmap, x, y, n, 0);
	}
	
	public final void drawImage(Bitmap bitmap, int x, int y, int col, int row) {
		// Cells outside the sheet draw nothing. Cell size is the image size divided by the grid,
		// rounded down.
		if (row >= 0 && col >= 0 && row < bitmap.rows && col < bitmap.columns) {
			int cellW = bitmap.getWidth() / bitmap.columns;
			int cellH = bitmap.getHeight() / bitmap.rows;
			drawImageClipped(bitmap, x, y, new Rect2(cellW * col, cellH * row, cellW, cellH));
		}
	}
	
	/**
	 * Returns the width of the text without colour codes. When drawing is false it only measures.
	 * When drawing is true it draws, and align 0 centres and align 1 right-aligns within
	 * alignWidth, using a measuring pass with align -1.
	 */
	public final int drawStyledText(String text, int x, int y, int alignWidth, int align, boolean drawing, int index, int length) {
		if (drawing) {
			switch (align) {
				case 0: {
					// Alignment needs the plain width first. For example, alignWidth 100 and a
					// measured width 60 move x right by 20 when centred, or by 40 when
					// right-aligned. Other align values leave x as given.
					x += (alignWidth - this.drawStyledText(text, x, y, alignWidth, -1, false, index, length)) / 2;
					break;
				}
				case 1: {
					x += alignWidth - this.drawStyledText(text, x, y, alignWidth, -1, false, index, length);
					break;
				}
			}
		}
		
		int end;
		// A negative length, or one running past the end, means the rest of the string.
		if (length < 0 || index + length > text.length()) {
			end = text.length();
		} else {
			end = index + length;
		}
		
		String run = "";
		int offset = 0;
		for (; index < end; ++index) {
			if (text.charAt(index) == '^' && this.colorCodes) {
				// A code needs eight characters from the caret to the end. When fewer remain, the
				// loop stops and drops the caret and everything after it, while the pending run is
				// still drawn.
				if (index > end - 8)
					break;

				// A doubled caret adds one literal caret and skips the second.
				if (text.charAt(index + 1) == '^') {
					run = new StringBuilder().append(run).append('^').toString();
					index++;
					continue;
				}
				
				// "^RRGGBB" switches the colour of the following text
				int rgb = 0;
				for (int digit = 0; digit < 6; ++digit) {
					char ch = text.charAt(index + digit + 1);
					int value = 0;
					if (ch >= 48 && ch <= 57) {
						value = ch - 48;
					} else if (ch >= 65 && ch <= 70) {
						value = ch - 65 + 10;
					} else if (ch >= 97 && ch <= 102) {
						value = ch - 97 + 10;
					}
						
					// Digit d fills bits from (5 - d) * 4 upward, so "FF8000" gives 0xFF8000.
					// Characters outside 0-9, A-F and a-f count as 0.
					rgb += value << (5 - digit << 2);
				}
		
				if (drawing) {
					this.drawText(run, x + offset, y);
					// The new colour keeps the current alpha.
					this.setColor(new PaintColor(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, getColor().color.getAlpha()));
				}
				
				index += 6;
				// offset grows in both modes, so the returned width covers every run.
				offset += font.measure(run);
				run = "";
				continue;
			}

			run = new StringBuilder().append(run).append(text.charAt(index)).toString();
		}
		
		if (drawing) this.drawText(run, x + offset, y);
		return offset + font.measure(run);
	}
}
