/*
 * Holds a rectangle, a SlotData reference and a frame number, with no methods.
 */
package unnamed;

final class Slot2 {
	
	int x, y, width, height;
	SlotData sprite;
	int frame;
	
}
