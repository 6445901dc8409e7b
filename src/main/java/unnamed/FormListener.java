package unnamed;

/**
 * Told when Enter is pressed in a text field.
 */
public interface FormListener {
	void onEnter();
}
