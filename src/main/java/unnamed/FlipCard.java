package unnamed;

/**
 * Card that toggles between its front and back image on every mouse down.
 */
public final class FlipCard extends Widget
{
	//card infos
	private Bitmap frontImage;
	private Bitmap backImage;
	
	//flipped status
	public boolean flipped;
	
	//animation info
	public Rect2 frontAnim;
	public Rect2 backAnim;
	
	public FlipCard(Bitmap front, Bitmap back)
	{
		frontImage = front;
		backImage = back;
		flipped = false;
		clipped = true;
		
		//animation info
		frontAnim = new Rect2();
		backAnim = new Rect2();
	}
	
	public final void draw(Painter p)
	{
		super.draw(p);
		//draw graphic
		if (frontAnim.width == 0)
		{
			if (flipped)
			{
				p.drawImage(backImage, 0, 0);
			}
			else
			{
				p.drawImage(frontImage, 0, 0);
			}
		}
		else
		{
			// While animating, the shown side is drawn clipped by frontAnim or backAnim.
			if (flipped)
			{
				//draw back image with front animation
				p.drawImageClipped(backImage, 0, 0, frontAnim);
			}
			else
			{
				//draw front image with back animation
				p.drawImageClipped(frontImage, 0, 0, backAnim);				
			}
		}
	}
	
	public final void onMouseDown(int x, int y, int button)
	{
		super.onMouseDown(x, y, button);
		//flip card
		flipped = !flipped;
		invalidate();
	}
}
