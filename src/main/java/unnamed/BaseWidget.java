package unnamed;

/**
 * Subclasses supply command handling, level setting and sprite creation.
 */
public abstract class BaseWidget
{
	public abstract boolean sendCommand(int commandId, String params);
	public abstract void setLevel(double value);
	public abstract Sprite2 createSprite(int commandId);
	public int alpha = 256;
}
