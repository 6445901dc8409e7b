package unnamed;

/**
 * Told when a button or a link with the given index is clicked.
 */
public interface ActionHandler {
	void onAction(int index);
}
