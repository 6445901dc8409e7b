/*
 * Fades in a black overlay over its whole area: setListener resets the alpha to zero, and each
 * incrementCount raises it by one and repaints, until it reaches 64.
 */
package unnamed;

public final class SplashScreen extends Widget
{
	private int fadeCount;
	
	public SplashScreen()
	{
		super.neverCovers = true;
		seeThrough = true;
	}
	
	public final void setListener(WidgetManager wm)
	{
		super.setListener(wm);
		fadeCount = 0;
	}
	
	public final void clearListener(WidgetManager wm)
	{
		super.clearListener(wm);
	}
	
	public final void draw(Painter p)
	{
		p.setColor(new PaintColor(0, 0, 0, fadeCount));
		p.fillRect(0, 0, width, height);
	}
	
	public final void incrementCount()
	{
		super.incrementCount();
		if (fadeCount < 64)
		{
			fadeCount++;
			invalidate();
		}
	}
}
