package unnamed;

/**
 * A specialized control for a text label.
 */
public class TextButton extends Widget {

    /**
     * Default palette with two black entries. Entry 0 colours idle text; entry 1 colours text
     * while the pointer is over it or pressed.
     */
    private static int[][] colors = {{0, 0, 0}, {0, 0, 0}};

    private int index;
    public String text;
    public Font font;

    public Bitmap image;
    public Bitmap hoverImage;
    public Bitmap pressedImage;

    private ActionHandler handler;

    /**
     * Constructor.
     *
     * @param        index        the control identifier
     * @param        handler        the button event handler
     */
    public TextButton(final int index, final ActionHandler handler) {
        this.index = index;

        this.font = null;
        this.text = "";

        this.image = null;
        this.hoverImage = null;
        this.pressedImage = null;

        this.handler = handler;

        setColors(colors);
    }

    /**
     * Set the item font.
     *
     * @param        font        the item font
     */
    public void setFont(final Font font) {
        // Stores font.copy() rather than the argument itself; a null font throws here.
        this.font = null;
        this.font = font.copy();
    }

    /**
     * Is the button showing the "pressed" state?
     *
     * @return        true if the button is being pressed, false otherwise
     */
    public boolean isPressed() {
        // The pressed look needs pressed and pointerOver together, and never shows while disabled.
        if (pressed && pointerOver && !disabled) {
            return true;
        }

        return false;
    }

    /**
     * Draw the item.
     *
     * @param        painter        the graphics context
     */
    public void draw(final Painter painter) {
        // A default font is created only when there is text to draw.
        if (font == null && text.length() > 0) {
            font = new Font();
        }

        final boolean isPressed = isPressed();

        int x = 0;
        int y = 0;

        if (font != null) {
            // Centres the text. For height 24, font height 14 and ascent 11, y = 5 + 11 - 1 = 15.
            x = (width - font.measure(text)) / 2;
            y = (height - font.height) / 2 + font.ascent - 1;
        }

        painter.font = font;

        // If both image and pressedImage are null, nothing is drawn, not even the text.
        if (image != null || pressedImage != null) {
            if (!isPressed) {
                if ((pointerOver || pressed) && hoverImage != null) {
                    painter.drawImage(hoverImage, 0, 0);
                } else {
                    if (image != null) {
                        painter.drawImage(image, 0, 0);
                    }
                }

                if (pointerOver) {
                    painter.setColor(palette[1]);
                } else {
                    painter.setColor(palette[0]);
                }

                painter.drawText(text, x, y);
            } else {
                if (pressedImage != null) {
                    painter.drawImage(pressedImage, 0, 0);
                } else if (hoverImage != null) {
                    // With no pressed image, the hover or normal image shifts one pixel, and the
                    // text shifts with it. image is non-null at the last branch because the outer
                    // test then requires it.
                    painter.drawImage(hoverImage, 1, 1);
                } else {
                    painter.drawImage(image, 1, 1);
                }

                painter.setColor(palette[1]);
                painter.drawText(text, x + 1, y + 1);
            }
        }
    }

    public void setDisabled(final boolean disabled) {
        super.setDisabled(disabled);
    }

    public void press() {
        super.press();

        // Redraws only when the state can look different: pressed, a hover image exists, or the
        // two palette entries are different objects.
        if (pressed || hoverImage != null || palette[1] != palette[0]) {
            detach();
        }
    }

    public void release() {
        super.release();

        if (pressed || hoverImage != null || palette[1] != palette[0]) {
            detach();
        }
    }

    public void onHover(final int x, final int y) {
        super.onHover(x, y);
    }

    public void onMouseDown(final int x, final int y, final int clicks) {
        super.onMouseDown(x, y, clicks);

        detach();
    }

    public void onClick(final int x, final int y, final int button) {
        super.onClick(x, y, button);

        // The action fires on release only while the pointer is over it, enabled and with
        // listener.hoverEnabled set.
        if (pointerOver && !disabled && listener.hoverEnabled) {
            handler.onAction(index);
        }

        detach();
    }

    public void incrementCount() {
        super.incrementCount();
    }

}
