package unnamed;

/**
 * A sound that the sound manager hands out to be played.
 */
public abstract class Sprite2 {
	public abstract boolean play();
}
