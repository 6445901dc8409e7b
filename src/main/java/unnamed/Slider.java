package unnamed;

/**
 * A horizontal slider for changing a numeric value.
 */
public final class Slider extends Widget {

    private ValueListener valueListener;
    private double value;
    private int index;

    private Bitmap track;
    private Bitmap thumb;

    private boolean thumbDragging;
    private int dragOffset;

    /**
     * Constructor.
     *
     * @param        track        the background bitmap
     * @param        thumb        the thumb handle bitmap
     * @param        index        the control identifier
     * @param        valueListener        the slider event handler
     */
    public Slider(final Bitmap track, final Bitmap thumb, final int index, final ValueListener valueListener) {
        this.track = track;
        this.thumb = thumb;
        this.index = index;
        this.valueListener = valueListener;

        value = 0.0;
        thumbDragging = false;
        dragOffset = 0;
    }

    /**
     * Set the current value.
     *
     * @param        value        the slider value (from 0.0 to 1.0, inclusive)
     */
    public void setValue(final double value) {
        this.value = value;

        if (this.value < 0.0) {
            this.value = 0.0;
        } else if (this.value > 1.0) {
            this.value = 1.0;
        }

        detach();
    }

    /**
     * Draw the slider.
     *
     * @param        painter        the graphics context
     */
    public void draw(final Painter painter) {
        if (track != null) {
            // The track bitmap is cut into three equal columns: left cap, tileable middle, right
            // cap. A 90-pixel-wide track gives w = 30.
            final int w = track.getWidth() / 3, h = track.getHeight();
            final int y = (height - h) / 2;
            int i = 0;

            painter.drawImageClipped(track, 0, y, new Rect2(0, 0, w, h));

            final Painter clip;

            (clip = new Painter(painter)).clipRect(w, y, width - (w << 1), h);

            // This is a ceiling division, so the last middle tile may overrun and is trimmed by
            // the clip. With width 100 and w 30 the middle is 40, giving (40 + 29) / 30 = 2 tiles.
            for (i = 0; i < (width - (w << 1) + w - 1) / w; i++) {
                clip.drawImageClipped(track, w + i * w, y, new Rect2(w, 0, w, h));
            }

            painter.drawImageClipped(track, width - w, y, new Rect2(w << 1, 0, w, h));
        }

        // Value 0.0 to 1.0 maps onto x 0 to width - thumb width, so the thumb never leaves the
        // control.
        painter.drawImage(thumb, (int)(value * (width - thumb.getWidth())), (height - thumb.getHeight()) / 2);
    }

    public void onMouseDown(final int x, final int y, final int clicks) {
        final int thumbX = (int)(value * (width - thumb.getWidth()));

        // Pressing on the thumb starts a drag and keeps the grab offset. Pressing elsewhere jumps
        // the value to x / width. setValue does not call valueListener, but onClick reports the
        // value afterwards.
        if (x >= thumbX && x < thumbX + thumb.getWidth()) {
            listener.app.setCursor(2);

            thumbDragging = true;
            dragOffset = x - thumbX;
        } else {
            setValue((double)x / (double)width);
        }
    }

    public void onHover(final int x, final int y) {
        final int thumbX = (int)(value * (width - thumb.getWidth()));

        if (x >= thumbX && x < thumbX + thumb.getWidth()) {
            listener.app.setCursor(2);
        } else {
            listener.app.setCursor(0);
        }
    }

    public void onMove(final int x, final int y) {
        if (thumbDragging) {
            final double oldValue = this.value;

            // Subtracting dragOffset keeps the thumb under the same spot that was grabbed instead
            // of snapping its left edge to the pointer.
            this.value = (double)(x - dragOffset) / (double)((width - thumb.getWidth()));

            if (this.value < 0.0) {
                this.value = 0.0;
            }

            if (this.value > 1.0) {
                this.value = 1.0;
            }

            // The listener is told only on a real change, so moving past either end after clamping
            // sends no repeat events.
            if (this.value != oldValue) {
                valueListener.valueChanged(index, this.value);
                detach();
            }
        }
    }

    public void onClick(final int x, final int y, final int button) {
        thumbDragging = false;
        listener.app.setCursor(0);

        // This fires on every mouse up, even when nothing was dragged or the value did not change.
        valueListener.valueChanged(index, value);
    }

    public void release() {
        // While dragging, the grab cursor stays until onClick resets it.
        if (!thumbDragging) {
            listener.app.setCursor(0);
        }
    }

}
