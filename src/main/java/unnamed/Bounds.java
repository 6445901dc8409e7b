/*
 * Holds a rectangle as four integer edges: left, top, right and bottom.
 */
package unnamed;

final class Bounds {
	int left, top, right, bottom;
}
