package unnamed;

/**
 * Subclasses load sounds, set their volume and hand them out to be played.
 */
public abstract class BaseWidget
{
	public abstract boolean loadSound(int code, String name);
	public abstract void setVolume(double volume);
	public abstract Sound getSound(int code);
	public int maxSounds = 256;
}
