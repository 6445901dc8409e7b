/*
 * Plain rectangle with a position, a size and an enabled flag that neither constructor sets.
 */
package unnamed;

/**
 * Internal interface geometry.
 */
final class Rect2 {

    int x, y, width, height;
    boolean enabled;

    Rect2() {
    }

    Rect2(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

}
