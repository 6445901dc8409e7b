package unnamed;

/**
 * Internal interface geometry.
 */
final class Rect {

    /**
     * Plain data holder; fields are package-visible and default to zero and false.
     */
    int x, y, width, height;
    boolean enabled;

}
