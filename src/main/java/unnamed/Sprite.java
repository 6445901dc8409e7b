package unnamed;

/**
 * Internal sprite data.
 */
final class Sprite {

    /**
     * Plain data holder: an image slot with a frame and position.
     */
    SlotData image;
    int frame, x, y;

}
