/*
 * Single-line editable text with a blinking cursor, mouse and keyboard selection, clipboard copy,
 * cut and paste, one-step undo, and horizontal scrolling. The editing state is text, cursor (kept
 * within 0..text.length()) and selectionAnchor (-1 means no selection). onEvent, onMouseDown and
 * onMove change that state, then scrollToCursor moves scrollOffset so the cursor stays inside the
 * visible width, and invalidate asks for a redraw. draw paints the visible text once in the normal
 * colour, then paints it again clipped to the cursor or selection span. incrementCount drives the
 * blink only while the field has the keyboard.
 */
package unnamed;

/**
 * A single-line text field.
 */
public final class TextField extends Widget {

    /**
     * Palette roles: 0 is the background fill (its alpha also matters in invalidate), 1 the
     * border, 2 the normal text, 3 the cursor or selection fill while it has the keyboard, and 4 the text
     * drawn over that fill.
     */
    private static int[][] colors = {{255, 255, 255}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {255, 255, 255}};

    /**
     * Public and directly writable; assigning it skips setText, so cursor and scrollOffset are
     * left as they were.
     */
    public String text;
    private Font font;
    /**
     * -1 means no limit. Otherwise onEvent cuts the text to this length after every key, which
     * trims the end even when the insertion happened earlier in the text.
     */
    public int maxLength;
    /**
     * Index of the first visible character; draw and indexAt measure pixel positions from the
     * prefix before it.
     */
    private int scrollOffset;
    private boolean cursorVisible;
    private int blinkCounter, blinkInterval;
    private int cursor;
    /**
     * -1 means no selection; otherwise the selection runs between this index and cursor, in either
     * order.
     */
    private int selectionAnchor;
    private String undoText;
    /**
     * The undo fields hold the single saved state that code 26 swaps with the current one.
     * lastEdit records where the previous single-character edit happened, so a run of typing or
     * deleting shares one undo snapshot.
     */
    private int undoCursor, undoAnchor, lastEdit;

    private FormListener formListener;

    /**
     * Constructor.
     *
     * @param        formListener        the form event handler
     */
    public TextField(final FormListener formListener) {
        this.formListener = formListener;

        font = null;

        text = "";
        undoText = "";
        selectionAnchor = -1;
        lastEdit = -1;
        scrollOffset = 0;
        undoCursor = undoAnchor = 0;
        blinkCounter = 0;
        cursor = 0;
        cursorVisible = false;
        maxLength = -1;
        // The cursor blinks once per blinkInterval + 1 calls to incrementCount while it has the keyboard.
        blinkInterval = 40;

        setColors(colors);
    }

    /**
     * Set the contents of the text field.
     *
     * @param        text        the contents
     */
    public void setText(final String text) {
        this.text = text;
        cursor = this.text.length();
        // Anchor 0 with the cursor at the end selects the whole new text, so the next typed
        // character replaces it. Empty text leaves anchor equal to cursor, which counts as no
        // selection.
        selectionAnchor = 0;
        scrollOffset = 0;

        invalidate();
    }

    public boolean isFocusable() {
        return true;
    }

    public void setBounds(final int x, final int y, final int width, final int height) {
        super.setBounds(x, y, width, height);

        // A resize can leave the cursor beyond the new visible width; scrolling one character at a
        // time brings it back into view.
        scrollToCursor(false);
    }

    /**
     * Set the item font.
     *
     * @param        font        the item font
     */
    public void setFont(final Font font) {
        this.font = null;
        this.font = font.copy();
    }

    public void draw(final Painter painter) {
        if (font == null) {
            font = new Font();
        }

        final String t = text;
        // z is the 4-pixel inset on each side; scrollToCursor and indexAt use the same margins.
        final int z = 4;

        painter.setColor(palette[0]);
        painter.fillRect(0, 0, width, height);

        for (int i = 0; i < 2; i++) {
            final Painter clip;

            (clip = new Painter(painter)).font = font;

            if (i == 1) {
                // x1 is the cursor's pixel offset inside the view: the width of the text before
                // the cursor minus the width of the text before scrollOffset. Without a selection,
                // x2 = x1 + 2 makes a 2-pixel cursor bar.
                int x1 = font.measure(t.substring(0, cursor)) - font.measure(t.substring(0, scrollOffset));
                int x2 = x1 + 2;

                if (selectionAnchor != -1 && cursor != selectionAnchor) {
                    x2 = font.measure(t.substring(0, selectionAnchor)) - font.measure(t.substring(0, scrollOffset));
                }

                // With no selection, this makes x1 equal to x2. The clip is then empty, which
                // hides the cursor during the off phase of the blink.
                if (!cursorVisible) {
                    x1 += 2;
                }

                // Both edges are clamped to the inner area 0..width-8, so a span scrolled out of
                // view collapses against that edge.
                x1 = Math.min(Math.max(0, x1), width - z * 2);
                x2 = Math.min(Math.max(0, x2), width - z * 2);

                // The clip covers one line height, centred vertically. Using min and abs lets the
                // anchor lie on either side of the cursor.
                clip.clipRect(z + Math.min(x1, x2), (height - font.height) / 2, Math.abs(x2 - x1), font.height);
            } else {
                clip.clipRect(z, 0, width - z * 2, height);
            }

            // The fill and the palette[4] text appear only when it has the keyboard. Otherwise pass 1 repaints
            // the same text in palette[2] and no cursor shows.
            if (i == 1 && hasKeyboard) {
                clip.setColor(palette[3]);
                clip.fillRect(0, 0, width, height);
            }

            if (i != 0 && hasKeyboard) {
                clip.setColor(palette[4]);
            } else {
                clip.setColor(palette[2]);
            }

            // Both passes draw from scrollOffset at the same position, so pass 1 overprints pass 0
            // exactly inside its clip.
            clip.drawText(t.substring(scrollOffset), z, (height - font.height) / 2 + font.ascent);
        }

        painter.setColor(palette[1]);
        painter.drawRect(0, 0, width - 1, height - 1);
    }

    public void invalidate() {
        // A background colour with alpha below 255 sends the repaint request through detach; an
        // opaque one uses the base invalidate.
        if ((palette[0]).color.getAlpha() != 255) {
            super.detach();
        } else {
            super.invalidate();
        }
    }

    public void press() {
        super.press();

        listener.app.setCursor(3);
    }

    public void release() {
        super.release();

        listener.app.setCursor(0);
    }

    public void onMouseEnter() {
        super.onMouseEnter();

        // Entering shows the cursor at once and restarts the blink count.
        cursorVisible = true;
        blinkCounter = 0;

        invalidate();
    }

    public void onMouseExit() {
        super.onMouseExit();

        cursorVisible = false;

        invalidate();
    }

    public void incrementCount() {
        super.incrementCount();

        if (hasKeyboard) {
            // The counter advances only while the field has the keyboard, so blinking stops in
            // whichever phase it was in when the keyboard left.
            if (++blinkCounter > blinkInterval) {
                invalidate();

                blinkCounter = 0;
                cursorVisible = !cursorVisible;
            }
        }
    }

    /**
     * Word characters are ASCII letters, digits and underscore. They bound Ctrl+arrow jumps and
     * double-click word selection.
     */
    private static boolean isWordChar(final char c) {
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_') {
            return true;
        }

        return false;
    }

    /**
     * keyCode mixes character codes with special codes. In this method 3 copies the selection, 24
     * cuts, 22 pastes, 26 undoes, 8 and 127 delete before and after the cursor, and 10 reports
     * Enter. 1000, 1001, 1006 and 1007 move to home, end, left and right.
     */
    public void onEvent(int keyCode, final boolean shift, final boolean control) {
        boolean change = false;
        // Unless shift is held, the selection is dropped at the end; branches that must keep it
        // set noSelect to false.
        boolean noSelect = !shift;
        int i = 0;

        // Shift with no selection starts one at the cursor before the move.
        if (shift && selectionAnchor == -1) {
            selectionAnchor = cursor;
        }

        // State before this key. It is copied into the undo fields only if a branch sets change.
        final String ou = text;
        final int oc = cursor, oa = selectionAnchor;

        if (keyCode == 3 || keyCode == 24) {
            if (selectionAnchor != -1 && selectionAnchor != cursor) {
                if (cursor < selectionAnchor) {
                    listener.app.setClipboardText(text.substring(cursor, selectionAnchor));
                } else {
                    listener.app.setClipboardText(text.substring(selectionAnchor, cursor));
                }

                // Copy keeps the selection even without shift. Cut removes the selected text and
                // collapses the cursor to the start of the removed range.
                if (keyCode != 3) {
                    text = text.substring(0, Math.min(cursor, selectionAnchor)) + text.substring(Math.max(cursor, selectionAnchor));
                    cursor = Math.min(cursor, selectionAnchor);
                    selectionAnchor = -1;
                    change = true;
                } else {
                    noSelect = false;
                }
            }
        } else if (keyCode == 22) {
            final String clipText = listener.app.getClipboardText();

            if (clipText.length() > 0) {
                String pasteText = "";

                // Only the first line is pasted, skipping characters the font cannot draw
                for (i = 0; i < clipText.length() && clipText.charAt(i) != '\r' && clipText.charAt(i) != '\n'; i++) {
                    if (font.advance(clipText.charAt(i), (char)(0)) != 0) {
                        pasteText = pasteText + clipText.charAt(i);
                    }
                }

                // A selection is replaced by the pasted text, and the cursor ends after it. For
                // example, "abcd" with the selection 1..3 and a paste of "XY" gives "aXYd" with
                // the cursor at 3.
                if (selectionAnchor == -1) {
                    text = text.substring(0, cursor) + pasteText + text.substring(cursor);
                } else {
                    text = text.substring(0, Math.min(cursor, selectionAnchor)) + pasteText + text.substring(Math.max(cursor, selectionAnchor));
                    cursor = Math.min(cursor, selectionAnchor);
                    selectionAnchor = -1;
                }

                cursor += pasteText.length();

                change = true;
            }
        } else if (keyCode == 26) {
            // Undo swaps the current and saved states, so a second undo restores the first. change
            // stays false, so the swapped-in state is not overwritten. Resetting lastEdit makes
            // the next edit start a new undo step.
            lastEdit = -1;

            final String mt = text;
            final int mc = cursor, ma = selectionAnchor;

            text = undoText;
            cursor = undoCursor;
            selectionAnchor = undoAnchor;

            undoText = mt;
            undoCursor = mc;
            undoAnchor = ma;

            noSelect = false;
        } else if (keyCode == 1006) { // left arrow
            // Ctrl+left skips non-word characters, then the word before the cursor, and lands at
            // that word's start.
            if (control) {
                while (this.cursor > 0 && !isWordChar(this.text.charAt(this.cursor - 1))) {
                    this.cursor--;
                }

                while (this.cursor > 0 && isWordChar(this.text.charAt(this.cursor - 1))) {
                    this.cursor--;
                }
            } else {
                // Plain left with a selection collapses to its left edge instead of moving. A move
                // below 0 is clamped further down.
                if (shift || this.selectionAnchor == -1) {
                    cursor--;
                } else {
                    cursor = Math.min(cursor, selectionAnchor);
                }
            }
        } else if (keyCode == 1007) { // right arrow
            // Ctrl+right looks one character ahead and stops at length-1, and the step below then
            // adds one. For example, "ab cd" with the cursor at 0 reaches 2, then 3, the start of
            // "cd".
            if (control) {
                while (this.cursor < this.text.length() - 1 && isWordChar(this.text.charAt(this.cursor + 1))) {
                    this.cursor++;
                }

                while (this.cursor < this.text.length() - 1 && !isWordChar(this.text.charAt(this.cursor + 1))) {
                    this.cursor++;
                }
            }

            // This step also runs after a Ctrl jump. Plain right with a selection collapses to the
            // selection's right edge.
            if (shift || this.selectionAnchor == -1) {
                this.cursor++;
            } else {
                cursor = Math.max(cursor, selectionAnchor);
            }
        } else if (keyCode == 8) {
            if (this.text.length() > 0) {
                if (selectionAnchor != -1 && selectionAnchor != cursor) {
                    this.text = this.text.substring(0, Math.min(this.cursor, this.selectionAnchor)) + this.text.substring(Math.max(this.cursor, this.selectionAnchor));
                    this.cursor = Math.min(this.cursor, this.selectionAnchor);
                    this.selectionAnchor = -1;
                    change = true;
                } else {
                    // At position 0 the text is unchanged and the cursor drops to -1, which the
                    // clamp below returns to 0.
                    if (this.cursor > 0) {
                        this.text = this.text.substring(0, this.cursor - 1) + this.text.substring(this.cursor);
                    } else {
                        this.text = this.text.substring(this.cursor);
                    }

                    this.cursor--;
                    this.selectionAnchor = -1;

                    // Repeated backspaces share one undo snapshot. For example, cursor 5 becomes
                    // 4, a snapshot is taken and lastEdit becomes 3; the next backspace leaves the
                    // cursor at 3, equal to lastEdit, so no new snapshot is taken.
                    if (this.cursor != lastEdit) {
                        change = true;
                    }

                    lastEdit = this.cursor - 1;
                }
            }
        } else if (keyCode == 127) {
            if (this.text.length() > 0) {
                if (selectionAnchor != -1 && selectionAnchor != cursor) {
                    text = text.substring(0, Math.min(cursor, selectionAnchor)) + text.substring(Math.max(cursor, selectionAnchor));
                    cursor = Math.min(cursor, selectionAnchor);
                    selectionAnchor = -1;
                    change = true;
                } else {
                    if (cursor < text.length()) {
                        text = text.substring(0, cursor) + text.substring(cursor + 1);
                    }

                    // Delete keeps the cursor in place, so repeated deletes at the same index
                    // match lastEdit and share one snapshot.
                    if (cursor != lastEdit) {
                        change = true;
                    }

                    lastEdit = cursor;
                }
            }
        } else if (keyCode == 1000) { // home
            this.cursor = 0;
        } else if (keyCode == 1001) { // end
            this.cursor = this.text.length();
        } else if (keyCode == 10) {
            // Enter only notifies formListener; the text is unchanged.
            formListener.onEnter();
        } else {
            final char c[] = {(char)keyCode};

            // Control codes, codes from 127 up, and characters the font measures as zero width are
            // ignored, and the selection is kept.
            if (keyCode < 32 || keyCode >= 127 || font.measure(new String(c)) <= 0) {
                noSelect = false;
            } else {
                if (selectionAnchor != -1 && selectionAnchor != cursor) {
                    text = text.substring(0, Math.min(cursor, selectionAnchor)) + (char)keyCode + text.substring(Math.max(cursor, selectionAnchor));
                    cursor = Math.min(cursor, selectionAnchor);
                    selectionAnchor = -1;
                    change = true;
                } else {
                    text = text.substring(0, cursor) + (char)keyCode + text.substring(cursor);

                    // Typing stays in one undo step while each character lands right after the
                    // previous one (cursor == lastEdit + 1).
                    if (cursor != lastEdit + 1) {
                        change = true;
                    }

                    lastEdit = cursor;
                    selectionAnchor = -1;
                }

                cursor++;

                scrollToCursor(false);
            }
        }

        // Truncation runs before the clamp, so a cursor past the new end is pulled back to
        // text.length().
        if (maxLength != -1 && text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }

        if (cursor < 0) {
            cursor = 0;
        } else if (cursor > text.length()) {
            cursor = text.length();
        }

        // Any cursor movement restarts the blink in its visible phase.
        if (oc != cursor) {
            blinkCounter = 0;
            cursorVisible = true;
        }

        // Keyboard mode scrolls in steps of up to 10 characters.
        scrollToCursor(true);

        if (noSelect) {
            selectionAnchor = -1;
        }

        if (change) {
            undoText = ou;
            undoCursor = oc;
            undoAnchor = oa;
        }

        invalidate();
    }

        /**
         * Get the character index at the given X-coordinate.
         *
         * @param        x        the X-coordinate
         *
         * @return        the calculated index
         */
        private int indexAt(final int x) {
            // The result never goes below scrollOffset, so a press left of the text maps to the
            // first visible character.
            int result = scrollOffset;
            final String t = text;

            for (int z = scrollOffset; z < t.length(); z++) {
                final String t1 = t.substring(scrollOffset, z), t2 = t.substring(scrollOffset, z + 1);

                // x is compared with the midpoint of each character's span, shifted by the inset
                // plus 1. With 6-pixel characters, x = 12 passes the first midpoint (3 + 5 = 8)
                // but not the second (9 + 5 = 14), so the result is scrollOffset + 1.
                if (x >= (font.measure(t1) + font.measure(t2)) / 2 + (4 + 1)) {
                    result = z + 1;
                }
            }

            return result;
        }

        /**
         * Scroll the view to display the cursor.
         *
         * @param        keyMode        toggles the scrolling speed for keyboard navigation
         */
        private void scrollToCursor(final boolean keyMode) {
            final String t = text;
            final int h = 10;

            // Cursor left of the view?
            while (cursor < scrollOffset) {
                // Keyboard mode steps back by up to 10 characters at once; mouse mode steps back
                // by one.
                if (keyMode) {
                    scrollOffset = Math.max(0, scrollOffset - h);
                } else {
                    scrollOffset = Math.max(0, scrollOffset - 1);
                }

                invalidate();
            }

            if (font != null) {
                // While the cursor's offset from the view start reaches the inner width, the view
                // moves right, and keyboard steps never pass the cursor. With width 100, 6-pixel
                // characters and the cursor at 20, 120 ≥ 92, so a step to scrollOffset 10 leaves
                // 60 and the loop stops. The width - 8 > 0 guard ends the loop when the field has
                // no inner width.
                while (width - 8 > 0 && font.measure(t.substring(0, cursor)) - font.measure(t.substring(0, scrollOffset)) >= width - (4 + 4)) {
                    if (keyMode) {
                        scrollOffset = Math.min(cursor, scrollOffset + h);
                    } else {
                        scrollOffset++;
                    }

                    invalidate();
                }
            }
        }

    public void onMouseDown(final int x, final int y, final int clicks) {
        super.onMouseDown(x, y, clicks);

        // A press clears the selection and places the cursor at the nearest boundary. A double or
        // later click on a character selects the word around it; for example, clicking index 1 in
        // "foo bar" selects 0..3.
        selectionAnchor = -1;
        cursor = indexAt(x);

        final String t;

        if (clicks > 1 && cursor < (t = text).length()) {
            selectionAnchor = cursor;

            while (selectionAnchor > 0 && isWordChar(t.charAt(selectionAnchor - 1))) {
                selectionAnchor--;
            }

            while ((cursor) < (t.length() - 1) && isWordChar(t.charAt(cursor + 1))) {
                cursor++;
            }

            if (cursor < t.length()) {
                cursor++;
            }
        }

        invalidate();

        scrollToCursor(false);
    }

    public void onClick(final int x, final int y, final int clicks) {
        super.onClick(x, y, clicks);

        // A drag that ends where it began leaves the anchor equal to the cursor, and that empty
        // selection is cleared here.
        if (selectionAnchor == cursor) {
            selectionAnchor = -1;
        }
    }

    public void onMove(final int x, final int y) {
        super.onMove(x, y);

        // The first move after the anchor is cleared fixes it at the current cursor; later moves
        // change only the cursor.
        if (selectionAnchor == -1) {
            selectionAnchor = cursor;
        }

        cursor = indexAt(x);

        invalidate();

        scrollToCursor(false);
    }

}
