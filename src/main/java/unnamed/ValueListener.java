package unnamed;

/**
 * Callback for value controls; Slider passes its index and a value from 0.0 to 1.0.
 */
public interface ValueListener {

    /**
     * Process an event.
     *
     * @param        index        the control identifier
     * @param        value        the changed value
     */
    void valueChanged(int index, double value);

}
