/*
 * Holds seven int fields and three boolean flags, with no methods.
 */
package unnamed;

final class SlotData {

	int id;
	int left;
	int top;
	int right;
	int bottom;
	boolean marked;
	boolean solid;
	boolean visible;
	int depth;
	int cost;
	
}
