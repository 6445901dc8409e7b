package unnamed;

/**
 * Tracks an overridden frame rectangle.
 */
final class Box {

    /**
     * Plain data holder; all fields are package-visible, default zero and false.
     */
    int x, y, width, height;
    boolean enabled;

}
