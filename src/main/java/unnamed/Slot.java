package unnamed;

/**
 * Contains a sprite image slot.
 */
final class Slot {

    /**
     * Plain data holder pairing a flag with a slot item; they default to false and null.
     */
    boolean flag;
    SlotData item;

}
