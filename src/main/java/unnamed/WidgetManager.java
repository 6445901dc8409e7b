/*
 * Keeps an ordered list of widgets in which later entries lie on top, and tracks the pressed,
 * dragged, hovered and focused widget. onMove hit-tests through widgetAt from the top down and
 * swaps the pressed widget. repaintOverlapping and updateWidget set repaintNeeded on a widget and
 * on visible neighbours that intersect it. A shared overlay picture follows the mouse and is moved
 * to the top of the list whenever it is visible. Removal runs clearReferences, so none of the four
 * tracked fields is left pointing at the removed widget.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class WidgetManager {

	public GameApplet app;
	public Vector widgets;
	public Widget hoverWidget, dragWidget, pressWidget, focusedWidget;
	public Bitmap buffer, bgImage;
	public Picture overlay;
	public boolean overlayVisible, hoverEnabled, autoFocus;
	public int bufferWidth, bufferHeight, width, height;
	public int dragState, mouseX, mouseY;
	public boolean hadOverlay;


	// true if a comes before b in the widget list
	private boolean isBefore(Widget a, Widget b) {
		for (int i = 0; i < widgets.size(); i++) {
			Widget w;
			if ((w = (Widget) widgets.elementAt(i)) == a) {
				return true;
			}
			if (w == b) {
				return false;
			}
		} 
		return false;
	}


	public final void setFocus(Widget widget) {
		// Pressed, dragged or hovered widgets listed before the new focus lie below it, where
		// widgetAt cannot reach them, so each one is released, ended with onClick, or exited. With
		// a null focus, isBefore returns true for any listed widget, so all three are cleared.
		focusedWidget = widget;
		if (pressWidget != null && isBefore(pressWidget, focusedWidget)) {
			pressWidget.release();
			pressWidget = null;
		}
		if (dragWidget != null && isBefore(dragWidget, focusedWidget)) {
			// The drag ends with coordinates relative to the widget's origin and the current
			// dragState.
			dragWidget.onClick(mouseX - dragWidget.x, 
				mouseY - dragWidget.y, dragState);
			dragWidget = null;
		}
		if (hoverWidget != null && isBefore(hoverWidget, focusedWidget)) {
			hoverWidget.onMouseExit();
			hoverWidget = null;
		}
	}


	public WidgetManager(GameApplet app) {
		overlayVisible = false;
		hoverEnabled = true;
		focusedWidget = null;
		hadOverlay = false;
		pressWidget = null;
		dragWidget = null;
		hoverWidget = null;
		this.app = app;
		buffer = null;
		autoFocus = false;
		bgImage = null;
		dragWidget = pressWidget = null;
		height = width = bufferHeight = bufferWidth = 0;
		// This one overlay object is reused; setOverlayImage adds and removes it.
		overlay = new Picture();
		dragState = 0;
		widgets = new Vector();
	}

	public final void setHoverWidget(Widget widget) {
		// Setting the same widget again does nothing, so enter and exit are not sent twice.
		if (widget == hoverWidget) {
			return;
		}

		if (hoverWidget != null) {
			hoverWidget.onMouseExit();
		}
		// A widget that is not listed, including null, clears the hover instead. When hoverEnabled
		// is false, the widget is stored but gets no onMouseEnter.
		if (contains(widget)) {
			hoverWidget = widget;
			if (hoverEnabled && hoverWidget != null) {
				hoverWidget.onMouseEnter();
			}
		} else {
			hoverWidget = null;
		}
	}

	public final void addWidget(Widget widget) {
		widgets.addElement(widget);
		// The widget is listed before setListener runs, so any widgets it adds there come after
		// it, on top.
		widget.setListener(this);
		updateWidget(widget);
		// keep the overlay above every other widget
		if (overlayVisible && widget != overlay) {
			moveToTop(overlay);
		}
		// Rechecks the press at the last mouse position, since the new widget may now lie under
		// the cursor.
		refreshDrag();
	}

	public final boolean contains(Widget widget) {
		Enumeration enumeration = widgets.elements();
		while (enumeration.hasMoreElements()) {
			if (enumeration.nextElement() == widget) {
				return true;
			}
		}
		return false;
	}


	public final void clearReferences(Widget widget) {
		// Each field is nulled before the widget's callback runs, so a callback that calls back
		// into this manager no longer sees the widget tracked.
		if (pressWidget == widget) {
			Widget w = pressWidget;
			pressWidget = null;
			w.release();
		}
		if (dragWidget == widget) {
			Widget w = dragWidget;
			dragWidget = null;
			w.onClick(mouseX - w.x, mouseY - w.y, dragState);
		}
		if (hoverWidget == widget) {
			Widget w = hoverWidget;
			hoverWidget = null;
			w.onMouseExit();
		}
		if (focusedWidget == widget) {
			focusedWidget = null;
		}
	}

	/**
	 * This repaints overlapping neighbours while the widget is still listed; after removal,
	 * repaintOverlapping would not find it.
	 */
	public final void removeWidget(Widget widget) {
		repaintOverlapping(widget);
		widgets.removeElement(widget);
		// clearReferences may still call release, onClick or onMouseExit on the widget before
		// clearListener.
		clearReferences(widget);
		widget.clearListener(this);
	}

	public final void setOverlayImage(Bitmap image) {
		boolean visible;
		// visible is true only for a non-null image, and the overlay is added or removed only when
		// that state changes.
		if ((visible = image != null) != overlayVisible) {
			overlayVisible = visible;
			if (overlayVisible) {
				addWidget(overlay);
			} else {
				removeWidget(overlay);
			}
		}
		// A new image resizes the overlay to the image and repositions it from the cursor.
		if (visible && image != overlay.image) {
			overlay.image = image;
			if (overlay.image != null) {
				overlay.setBounds(overlay.x, overlay.y, 
					image.getWidth(), image.getHeight());
			}
			Point pt = overlay.getCenter();
			overlay.setPosition(mouseX - pt.x, mouseY - pt.y);
		}
	}

	public final void repaintOverlapping(Widget widget) {
		int index, count;
		Widget widget2;
		int i;

		// The widget itself is always marked, even when it is in the overlay or not listed.
		widget.repaintNeeded = true;
		if (widget.inOverlay) {
			return;
		}
		index = -1;
		count = widgets.size();
		for (i = 0; i < count; i++) {
			if (widgets.elementAt(i) == widget) {
				index = i;
				break;
			}
		}
		// widget not found
		if (i == count) {
			// i equals count only if the loop finished without finding the widget.
			return;
		}
		// Scans the widgets below. The first visible, opaque widget covering both corners ends the
		// scan, and partly overlapping ones on the way are updated. For example, a 10×10 widget at
		// (5,5) is covered when a widget contains both (5,5) and (14,14).
		for (i = index - 1; i >= 0; i--) {
			if ((widget2 = (Widget) widgets.elementAt(i)).visible) {
				if (!widget2.neverCovers && !widget2.seeThrough
					&& widget2.contains(widget.x, widget.y) &&
					widget2.contains(widget.x + widget.width - 1, 
						widget.y + widget.height - 1)
					) {
					widget2.invalidate();
					break;
				}
				if (widget2.intersects(widget)) {
					updateWidget(widget2);
				}
			}
		}
		// Visible widgets above that intersect are updated too, since they draw over the repainted
		// area.
		for (i = index + 1; i < count; i++) {
			if ((widget2 = (Widget) widgets.elementAt(i)).visible && widget2.intersects(widget)) {
				updateWidget(widget2);
			}
		}
	}


	public final void updateWidget(Widget widget) {
		// An already-marked widget returns at once, which ends the mutual recursion with
		// repaintOverlapping.
		if (widget.repaintNeeded) {
			return;
		}
		widget.repaintNeeded = true;
		if (widget.inOverlay) {
			return;
		}
		// A see-through widget needs what lies beneath redrawn as well. An opaque widget only
		// cascades to visible widgets after it that intersect it.
		if (widget.seeThrough) {
			repaintOverlapping(widget);
		} else {
			boolean before = false;
			Widget widget2;
			Enumeration enumeration = widgets.elements();
			while (enumeration.hasMoreElements()) {
				if ((widget2 = (Widget) enumeration.nextElement())
					== widget) {
						before = true;
				} else if (before && widget2.visible
					&& widget2.intersects(widget)) {
						updateWidget(widget2);
				}
			}
		}


	}

	/**
	 * Sets repaintNeeded to true on every listed widget, so updateWidget then returns at once for
	 * each until the flag is reset elsewhere.
	 */
	public final void clearUpdateFlags() {
		for (Enumeration enumeration = widgets.elements(); 
				enumeration.hasMoreElements();) {
			((Widget) enumeration.nextElement()).repaintNeeded = true;
		}
	}

	private void moveToTop(Widget widget) {
		widgets.removeElement(widget);
		widgets.addElement(widget);
		// The recursion lifts the overlay again after any other widget; for the overlay itself the
		// condition fails and the recursion stops.
		if (overlayVisible && widget != overlay) {
			moveToTop(overlay);
		}
		widget.invalidate();
	}

	public final void insertAfter(Widget a, Widget b) {
		widgets.removeElement(a);
		// b is looked up after a is removed, so a lands directly after b. If b is missing, indexOf
		// gives -1 and a goes to the front.
		int pos = widgets.indexOf(b);
		widgets.insertElementAt(a, pos + 1);
		a.invalidate();
	}

	/**
	 * Scans from the topmost widget down. A hit on a disabled widget yields null rather than a
	 * widget beneath it.
	 */
	public final Widget widgetAt(int x, int y) {
		boolean skip = false;
		Widget widget;
		Rect2 bounds;
		for (int i = widgets.size() - 1; i >= 0; i--) {
			widget = (Widget) widgets.elementAt(i);
			if (!skip && widget.visible && widget.hittable && 
				x >= (bounds = widget.getInnerBounds()).x && x < bounds.x + bounds.width
				&& y >= bounds.y && y < bounds.y + bounds.height
				) {
				if (!widget.disabled) {
					return widget;
				}
				break;
			} 
			// widgets below the focused one are not reachable
			if (widget == focusedWidget) {
				skip = true;
			}
		}
		return null;		
	}

	public final void onMove(int x, int y) {
		int prevX, prevY;
		Widget widget;
		prevX = mouseX;
		prevY = mouseY;
		mouseX = x;
		mouseY = y;
		// When a different widget is under the cursor, the old one is released before the new one
		// is pressed, and the new one also gets onHover with widget-relative coordinates.
		if ((widget = widgetAt(x, y)) != pressWidget) {
			Widget widget2 = pressWidget;
			// The field is cleared before release, so a reentrant call sees no pressed widget.
			pressWidget = null;
			if (widget2 != null) {
				widget2.release();
			}
			if ((pressWidget = widget) != null) {
				pressWidget.press();
				pressWidget.onHover(x - pressWidget.x, y - pressWidget.y);
			}
		} else if ((prevX != x || prevY != y) && widget != null) {
			widget.onHover(x - widget.x, y - widget.y);
		}
		if (overlayVisible && (prevX != x || prevY != y)) {
			Point pt = overlay.getCenter();
			overlay.setPosition(x - pt.x, y - pt.y);
		}
	}

	public final void refreshDrag() {
		// With no drag, autoFocus replays the last mouse position through onMove. During a drag,
		// the press is dropped once the cursor is no longer over the dragged widget.
		if (dragWidget == null) {
			if (autoFocus) {
				onMove(mouseX, mouseY);
			}
		} else if (pressWidget != null && widgetAt(mouseX, mouseY) != dragWidget) {
			Widget widget = pressWidget;
			pressWidget = null;
			widget.release();
		}
	}
}
