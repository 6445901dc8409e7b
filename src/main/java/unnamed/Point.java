package unnamed;

/**
 * Represents a two-dimensional point.
 */
public final class Point {

    /**
     * The X-coordinate of the point.
     */
    public int x;

    /**
     * The Y-coordinate of the point.
     */
    public int y;

    /**
     * Constructor.
     */
    public Point() {
        // Starts at the origin.
        this.x = 0;
        this.y = 0;
    }

    /**
     * Constructor.
     *
     * @param        x        the X-coordinate
     * @param        y        the Y-coordinate
     */
    public Point(final int x, final int y) {
        // Coordinates are stored as given, with no range check.
        this.x = x;
        this.y = y;
    }

}
