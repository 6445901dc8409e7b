package unnamed;

/**
 * A sound that the sound manager hands out to be played.
 */
public abstract class Sound {
	public abstract boolean play();
}
