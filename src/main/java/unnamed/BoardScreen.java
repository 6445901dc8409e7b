/*
 * Runs a grid game in which each of up to seven lanes has two endpoint pieces that the player
 * joins with a chain of pieces laid across a 10 by 10 board. Mouse handlers only record
 * intentions: a queued one-cell step or a queued tap. incrementCount applies them when no pause is
 * held and the inherited count is a multiple of five; it then moves the walker along the selected
 * lane and advances piece growth, effects, particles, blinking indicators and the end-of-level
 * overlay. The lanes in pieces and the grid in cells point at the same SlotData objects, so every
 * addition or removal updates both together and keeps pieceCounts equal to the filled prefix of
 * each lane. draw paints this shared state over a background that initLevel bakes once per level,
 * drawHints shows a miniature with the level's reference path, and saveState and loadState persist
 * the game in one fixed byte layout.
 */
package unnamed;

import alrifen.AppManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

// This class represents the game board.
public final class BoardScreen extends Widget {
	
	/**
	 * Squares indexed [x][y]: x is horizontal and y vertical, with pixel origin 5 + x*45, 15 +
	 * y*45. flag marks a playable square, and item points at the SlotData standing on it, which is
	 * the same object held in pieces.
	 */
	private Slot[][] cells;
	/**
	 * Ordered chain per lane. Slots 0 and 1 hold the lane's two visible endpoints, and after
	 * moveToFront slot 1 is the one the chain grows from. Path pieces follow from slot 2 with no
	 * gaps. Each SlotData keeps its own slot index in bottom, its cell x and y in top and right,
	 * and its lane in id.
	 */
	private SlotData[][] pieces;
	/**
	 * Filled slots per lane, endpoints included; it must equal the length of the gap-free prefix
	 * of pieces[lane], since loops such as clearMarks and saveState walk 0 to count-1 without null
	 * checks.
	 */
	private int[] pieceCounts;
	/**
	 * Lane being extended by the walker, or -1 when none is selected.
	 */
	private int selectedLane;
	public int level;
	/**
	 * Per lane, set once the chain reaches the lane's slot-0 endpoint; cleared when the lane is
	 * cut, truncated or resumed from its tail.
	 */
	private boolean[] laneFinished;
	/**
	 * Cursor cell: cursorRow is the first (horizontal) index into cells and cursorCol the second,
	 * matching how onHover and onMouseDown compute them from pixels.
	 */
	private int cursorRow;
	private int cursorCol;
	/**
	 * Step queued by onHover for the next acting tick: 1 decreases cursorCol, 6 increases it, 5
	 * increases cursorRow, 2 decreases it, 0 means none. The walker's direction in walker.x uses
	 * the same four codes.
	 */
	private int pendingMove;
	/**
	 * Set by onMouseDown after it stores the tapped cell in the cursor; incrementCount resolves
	 * the tap and clears the flag.
	 */
	private boolean tapPending;
	/**
	 * Walker state. sprite is the piece it stands on and y counts the 14 steps of a move to the
	 * next piece (0 when idle). x is the direction code and frame the drawn frame. height cycles 0
	 * to 19 for the marker drawn on the lane's slot-0 endpoint. width is the finishing mode: 1 for
	 * a complete lane, 3 for an open one, 0 while walking.
	 */
	private Slot2 walker;
	private Bitmap[] pieceSprites;
	/**
	 * Up to 100 explosion effects: left picks the lane's sprite in effectSprites, top and right
	 * hold the pixel position, and bottom is the frame; an effect is dropped once bottom reaches
	 * 15.
	 */
	private Bounds[] effects;
	private Bitmap[] effectSprites;
	/**
	 * Per-lane overlay drawn on grown pieces, with the piece's left field as the frame.
	 */
	private Bitmap[] pieceOverlays;
	/**
	 * Up to 400 particles. An enabled particle is an invisible emitter that lives 25 frames and
	 * spawns children from its row of particleFrames. A disabled one is a visible child drawn with
	 * particleSprites[x] for 7 frames. y and width hold the pixel centre, height the frame
	 * counter.
	 */
	private Box[] particles;
	/**
	 * Twenty emitter scripts of 25 frames each. A negative entry spawns nothing. Otherwise bits 16
	 * to 23 give the child sprite index, bits 8 to 15 and 0 to 7 give the x and y offsets, and the
	 * top byte picks the signs: 2 negates x, 0 negates y, 3 negates both, 1 keeps both.
	 */
	private int[][] particleFrames;
	private Bitmap[] particleSprites;
	/**
	 * Pending confirmation. image is the tapped or crossed piece, and y is the action mode 1 to 5
	 * that a second tap on that same piece carries out. x is a blink counter running 1 to 10 (0
	 * when idle) and frame toggles between 0 and 1.
	 */
	private Sprite selection;
	/**
	 * Pointer: width and height keep the last hover pixel position, x and y the cell under it, and
	 * enabled whether that cell holds a piece.
	 */
	private Rect2 pointer;
	/**
	 * Only reset, saved and loaded here.
	 */
	public int hintsLeft;
	public boolean showHelp;
	/**
	 * Reference path per lane, each cell packed as x << 4 | y, with -1 for unused entries. It is
	 * read from levelL, drawn by drawHints and sets the piece budget through countPieces.
	 */
	private int[][] pathCodes;
	/**
	 * Endpoint cells from levelN in the same packing, lane r owning entries 2r and 2r+1; -1 when
	 * unused.
	 */
	private int[] pathSteps;
	/**
	 * Frame of the end-of-level overlay: 0 when idle, otherwise running from 1 to 101 before being
	 * cleared.
	 */
	public int animFrame;
	/**
	 * Distance in pixels the two banners have slid in, from 0 to 225.
	 */
	public int slideOffset;
	/**
	 * Result the overlay shows and acts on: 0 level cleared below level 99, 1 piece budget used
	 * up, 2 cleared at level 99 or above.
	 */
	public int outcome;
	int score;
	/**
	 * Level bonus: it starts at 500 + level*4500/99, each explosion effect lowers it to no less
	 * than 10, and it is added to score when the level is cleared.
	 */
	private int bonus;
	/**
	 * Copy of bonus taken when the last lane finishes; the overlay draws it as digits.
	 */
	private int finalScore;
	/**
	 * Budget of removals left. It starts at countPieces(), each explosion effect lowers it, and
	 * reaching zero starts the failure overlay.
	 */
	private int remainingPieces;
	/**
	 * Blink timer for the progress bar, started at 1 by spawnEffect and stopped after 12;
	 * hintState picks which half of the bar image is shown.
	 */
	public int hintTimer;
	public int hintState;
	/**
	 * When false, clearing level 10 or above no longer advances the level and a dialog is shown
	 * instead.
	 */
	boolean autoAdvance;
	private AppManager app;
	/**
	 * Nesting count kept by setPaused; incrementCount does nothing while it is above zero.
	 */
	private int pauseDepth;
	/**
	 * Backdrop with the grid painted in, rebuilt by initLevel for each level and drawn first by
	 * draw.
	 */
	private Bitmap background;
	
	/**
	 * Allocates the fixed stores whose sizes set the limits used throughout: 7 lanes of 100 slots,
	 * 100 effects, 400 particles and 20 emitter scripts of 25 frames. walker, selection, pointer
	 * and background only come into existence in initLevel, so it must run before any drawing or
	 * input. autoAdvance takes the value of app.isRegistered() once here.
	 */
	public BoardScreen(AppManager m) {
		app = m;
		cells = new Slot[10][10];
		pieces = new SlotData[7][100];
		pieceCounts = new int[7];
		laneFinished = new boolean[7];
		pieceSprites = new Bitmap[7];
		effects = new Bounds[100];
		effectSprites = new Bitmap[7];
		pieceOverlays = new Bitmap[7];
		particles = new Box[400];
		particleFrames = new int[20][25];
		particleSprites = new Bitmap[2];
		pathCodes = new int[7][100];
		pathSteps = new int[14];
		autoAdvance = app.isRegistered();
		pauseDepth = 0;
		level = 0;
		score = 0;
		finalScore = 0;
		hintsLeft = 10;
		animFrame = 0;
		slideOffset = 0;
		hintTimer = 0;
		hintState = 0;
		background = null;
		initLevel();
	}
	
	public final void setListener(WidgetManager wm) { super.setListener(wm); }
	public final void clearListener(WidgetManager wm) { super.clearListener(wm); }
	
	/**
	 * Pauses nest, so each true call needs a matching false call before incrementCount acts again.
	 * Both calls also make this widget the stage's hover widget.
	 */
	public final void setPaused(boolean paused) {
		if (paused) pauseDepth++;
		else pauseDepth--;
		app.stage.setHoverWidget(this);
	}
	
	/**
	 * Paints back to front: background, pieces with overlay and mark, effects, walker, pointer,
	 * particles, selection blink, end overlay, then the progress bar. The bar is
	 * width*remainingPieces/countPieces() wide, so with 30 reference cells and 10 removals a
	 * 200-pixel bar shows 200*30/40 = 150. Sprites are centred on cells as 5 + x*45 + 22 - half
	 * the frame width; for x = 2 and a 40-pixel frame that is 97.
	 */
	public final void draw(Painter g) {
		// Paint the background.
		g.drawImage(background, 0, 0);
		// Display the pieces in their current positions and orientations.
		for (int r=0; r<7; r++)
			for (int c=0; c<100; c++)
				if (pieces[r][c] != null) {
					g.drawImage(
							pieceSprites[pieces[r][c].id],
							5 + pieces[r][c].top*45 + 45/2 - pieceSprites[pieces[r][c].id].getFrameWidth()/2,
							15 + pieces[r][c].right*45 + 45/2 - pieceSprites[pieces[r][c].id].getFrameHeight()/2,
							0, 1);
					// A piece gets the overlay only while its growth counter depth is nonzero,
					// drawn with frame left; startMove zeroes depth, so the piece under a starting
					// walker shows none.
					if (pieces[r][c].depth != 0)
						g.drawImage(
								pieceOverlays[pieces[r][c].id],
								5 + pieces[r][c].top*45 + 45/2 - pieceOverlays[pieces[r][c].id].getFrameWidth()/2,
								15 + pieces[r][c].right*45 + 45/2 - pieceOverlays[pieces[r][c].id].getFrameHeight()/2,
								pieces[r][c].left);
					// Marked pieces, those a pending confirmation would remove, get images[57] on
					// top.
					if (pieces[r][c].marked)
						g.drawImage(
								app.resources.images[57],
								5 + pieces[r][c].top*45 + 45/2 - app.resources.images[57].getFrameWidth()/2,
								15 + pieces[r][c].right*45 + 45/2 - app.resources.images[57].getFrameHeight()/2,
								1, 0);
				}
		// Display each active explosion effect.
		for (int c=0; c<100; c++)
			if (effects[c] != null)
				g.drawImage(effectSprites[effects[c].left], effects[c].top, effects[c].right, effects[c].bottom);
		// Draw the visitor image if the visitor is visible.
		if (walker.sprite != null && walker.y != 0) {
			// The walker starts at its current piece's cell and is pushed toward the next piece by
			// (y - 1)*45/14 pixels. At y = 8 that is 7*45/14 = 22, about half a cell, and at y =
			// 14 it is 41.
			int x = 5 + walker.sprite.top*45 + 45/2 - pieceSprites[walker.sprite.id].getFrameWidth()/2;
			int y = 15 + walker.sprite.right*45 + 45/2 - pieceSprites[walker.sprite.id].getFrameHeight()/2;
			int flipy = 0;
			// Offsets apply only once frame is nonzero; the two vertical codes, 1 and 6, also set
			// flipy.
			if (walker.frame != 0)
				switch (walker.x) {
				case 1 : flipy++; y -= (walker.y - 1)*45/14; break;
				case 6 : flipy++; y += (walker.y - 1)*45/14; break;
				case 5 : x += (walker.y - 1)*45/14; break;
				case 2 : x -= (walker.y - 1)*45/14; break;
				}
			g.drawImage(pieceSprites[walker.sprite.id], x, y, walker.frame, flipy);
			// Marker on the lane's slot-0 endpoint, the walk's goal, cycling its frame through
			// walker.height.
			g.drawImage(
					app.resources.images[49],
					5 + pieces[walker.sprite.id][0].top*45 + 45/2 - app.resources.images[49].getFrameWidth()/2,
					15 + pieces[walker.sprite.id][0].right*45 + 45/2 - app.resources.images[49].getFrameHeight()/2,
					walker.height, 0);
		}
		// Draw the selection pointer over a piece in the mouse-over state.
		if (pointer.enabled && walker.sprite == null)
			g.drawImage(
					app.resources.images[57],
					5 + pointer.x*45 + 45/2 - app.resources.images[57].getFrameWidth()/2,
					15 + pointer.y*45 + 45/2 - app.resources.images[57].getFrameHeight()/2,
					0, 0);
		// Display each active particle.
		for (int p=0; p<400; p++)
			if (particles[p] != null && particles[p].enabled == false)
				g.drawImage(
						particleSprites[particles[p].x],
						particles[p].y - particleSprites[particles[p].x].getFrameWidth()/2,
						particles[p].width - particleSprites[particles[p].x].getFrameHeight()/2,
						particles[p].height);
		// Draw the wiggling selection rectangle.
		if (selection.image != null && selection.x != 0)
			g.drawImage(
					app.resources.images[56],
					5 + selection.image.top*45 + 45/2 - app.resources.images[56].getFrameWidth()/2,
					15 + selection.image.right*45 + 45/2 - app.resources.images[56].getFrameHeight()/2,
					selection.frame);
		// Draw the animation overlay.
		if (animFrame != 0) {
			// A separate Painter carries the clip to the board strip from y 15 to 465, so both
			// banners are cut off at the board edges while they slide.
			Painter g2 = new Painter(g);
			g2.clipRect(0, 15, width, 450);
			// The top banner hangs above y 15 + slideOffset and the bottom one starts at 465 -
			// slideOffset, so at 225 both edges meet at y 240.
			g2.drawImage(
					app.resources.images[12],
					3,
					15 + slideOffset - app.resources.images[12].getFrameHeight(),
					0, 0);
			g2.drawImage(
					app.resources.images[12],
					3,
					465 - slideOffset,
					0, 1);
			// Frame limits for the banner captions. For a failure the opening caption stays to
			// frame 64 and the result captions follow at once. For other outcomes the opening
			// captions end at 62, caption 5 fills frames 63 to 66, and the result captions follow.
			int animTime[] = new int[2];
			if (outcome == 1) {
				animTime[0] = 64;
				animTime[1] = 64;
			}
			else {
				animTime[0] = 62;
				animTime[1] = 66;
			}
			// Opening caption frames for the top and bottom banners, one row per outcome.
			int overlayFrames[][] = {{0, 1}, {0, 2}, {3, 4}};
			if (animFrame <= animTime[0])
				g2.drawImage(
						app.resources.images[14],
						3 + app.resources.images[12].getFrameWidth()/2 - app.resources.images[14].getFrameWidth()/2,
						15 + slideOffset - app.resources.images[14].getFrameHeight() - 12,
						0, overlayFrames[outcome][0]);
			// Unlike the top caption drawn just above, this test heads the else chain that picks
			// the later captions for both banners.
			if (animFrame <= animTime[0])
				g2.drawImage(
						app.resources.images[14],
						3 + app.resources.images[12].getFrameWidth()/2 - app.resources.images[14].getFrameWidth()/2,
						465 - slideOffset + 12,
						0, overlayFrames[outcome][1]);
			else
				if (outcome != 1 && animFrame <= animTime[1]) {
					g2.drawImage(
							app.resources.images[14],
							3 + app.resources.images[12].getFrameWidth()/2 - app.resources.images[14].getFrameWidth()/2,
							15 + slideOffset - app.resources.images[14].getFrameHeight() - 12,
							0, 5);
					g2.drawImage(
							app.resources.images[14],
							3 + app.resources.images[12].getFrameWidth()/2 - app.resources.images[14].getFrameWidth()/2,
							465 - slideOffset + 12,
							0, 5);
				}
				else {
					if (outcome == 1) {
						g2.drawImage(
								app.resources.images[14],
								3 + app.resources.images[12].getFrameWidth()/2 - app.resources.images[14].getFrameWidth()/2,
								15 + slideOffset - app.resources.images[14].getFrameHeight() - 12,
								0, 7);
						g2.drawImage(
								app.resources.images[14],
								3 + app.resources.images[12].getFrameWidth()/2 - app.resources.images[14].getFrameWidth()/2,
								465 - slideOffset + 12,
								0, 8);
					}
					else {
						g2.drawImage(
								app.resources.images[14],
								3 + app.resources.images[12].getFrameWidth()/2 - app.resources.images[14].getFrameWidth()/2,
								15 + slideOffset - app.resources.images[14].getFrameHeight() - 12,
								0, 6);
						// Digits are drawn one frame per decimal digit (character minus 48) and
						// centred under the banner. For finalScore 954 with 20-pixel digits, the
						// first digit starts 20/2*3 = 30 pixels left of the banner's centre.
						String s = Integer.toString(finalScore);
						int sn = s.length();
						for (int c=0; c<sn; c++)
							g2.drawImage(
									app.resources.images[52],
									3 + app.resources.images[12].getFrameWidth()/2 - app.resources.images[52].getFrameWidth()/2*sn + app.resources.images[52].getFrameWidth()*c,
									465 - slideOffset + 12,
									s.charAt(c) - 48, 0);
					}
				}
		}
		// Display the progress bar.
		g.drawImageClipped(
				app.resources.images[60], 8, 466,
				new Rect2(0, hintState*(app.resources.images[60].getHeight()/2),
						app.resources.images[60].getWidth()*remainingPieces/countPieces(),
						app.resources.images[60].getHeight()/2));
	}
	
	/**
	 * Paints the playable mask into the background: edge pieces first, then a square tile at each
	 * playable cell's top-left, so tiles are painted over the edges.
	 */
	private void drawGrid(Painter g) {
		// Draw all the edges.
		for (int x=0; x<10; x++)
			for (int y=0; y<10; y++)
				if (cells[x][y].flag) {
					// An edge piece goes on any playable cell at the board border or beside an
					// unplayable square; the border tests come first, so the neighbour lookups
					// never leave the array.
					if (x - 1 < 0 || x + 1 >= 10 || y - 1 < 0 || y + 1 >= 10 || cells[x - 1][y].flag == false || cells[x + 1][y].flag == false || cells[x][y - 1].flag == false || cells[x][y + 1].flag == false)
						g.drawImage(
								app.resources.images[58],
								5 + x*45 + 45/2 - app.resources.images[58].getWidth()/2,
								15 + y*45 + 45/2 - app.resources.images[58].getHeight()/2);
				}
		// Draw the plain grid squares.
		for (int x=0; x<10; x++)
			for (int y=0; y<10; y++)
				if (cells[x][y].flag)
					g.drawImage(app.resources.images[59], 5 + x*45, 15 + y*45);
	}
	
	/**
	 * Draws a miniature of the level when showHelp is set, at 12 pixels per cell from (26, 270).
	 * It shows the playable mask, both endpoints of each lane, the reference path cells and the
	 * links between consecutive cells, each in the lane's frame.
	 */
	public final void drawHints(Painter g) {
		if (showHelp) {
			// Draw the hint screen background.
			g.drawImage(app.resources.images[68], 86 - app.resources.images[68].getWidth()/2, 330 - app.resources.images[68].getHeight()/2);
			// Draw all the edges.
			for (int x=0; x<10; x++)
				for (int y=0; y<10; y++)
					if (cells[x][y].flag) {
						// Same edge rule as drawGrid, scaled to the miniature.
						if (x - 1 < 0 || x + 1 >= 10 || y - 1 < 0 || y + 1 >= 10 || cells[x - 1][y].flag == false || cells[x + 1][y].flag == false || cells[x][y - 1].flag == false || cells[x][y + 1].flag == false)
							g.drawImage(
									app.resources.images[70],
									26 + x*12 + 12/2 - app.resources.images[70].getWidth()/2,
									270 + y*12 + 12/2 - app.resources.images[70].getHeight()/2);
					}
			// Draw the plain grid squares.
			for (int x=0; x<10; x++)
				for (int y=0; y<10; y++)
					if (cells[x][y].flag)
						g.drawImage(app.resources.images[69], 26 + x*12 + 12/2 - app.resources.images[69].getWidth()/2, 270 + y*12 + 12/2 - app.resources.images[69].getHeight()/2);
			// Display the initially placed pieces.
			for (int r=0; r<7; r++)
				for (int c=0; c<2; c++)
					if (pieces[r][c] != null) {
						// Slots 0 and 1 hold the endpoints, so only these two slots are read here,
						// whichever order moveToFront left them in.
						g.drawImage(
								app.resources.images[71],
								26 + pieces[r][c].top*12 + 12/2 - app.resources.images[71].getFrameWidth()/2,
								270 + pieces[r][c].right*12 + 12/2 - app.resources.images[71].getFrameHeight()/2,
								pieces[r][c].id);
					}
			// Display the path cells.
			for (int r=0; r<7; r++)
				for (int c=0; c<100; c++)
					if (pathCodes[r][c] != -1)
						g.drawImage(
								app.resources.images[72],
								26 + (pathCodes[r][c] >> 4)*12 + 12/2 - app.resources.images[72].getFrameWidth()/2,
								270 + (pathCodes[r][c] & 0xf)*12 + 12/2 - app.resources.images[72].getFrameHeight()/2,
								pieces[r][0].id);
			// Display the created paths.
			for (int r=0; r<7; r++) {
				// Links run from the lane's second endpoint, through pathCodes in order, to its
				// first endpoint, and n always holds the previous cell. A lane without endpoints
				// reads -1 here and is skipped.
				int n = pathSteps[(r << 1) + 1];
				if (n != -1) {
					for (int c=0; c<100; c++) {
						if (pathCodes[r][c] == -1)
							continue;
						// Only one coordinate is compared, and the last argument is 0 for an x
						// link and 1 for a y link. For n = 0x34 followed by 0x44, x differs by
						// one, so the link is placed at 26 + 3*12 + 12 = 74, the boundary between
						// the cells, minus half its frame width.
						if (abs((n >> 4) - (pathCodes[r][c] >> 4)) == 1)
							g.drawImage(
									app.resources.images[73],
									26 + Math.min(n >> 4, pathCodes[r][c] >> 4)*12 + 12 - app.resources.images[73].getFrameWidth()/2,
									270 + (n & 0xf)*12 + 12/2 - app.resources.images[73].getFrameHeight()/2,
									pieces[r][0].id, 0);
						else
							if (abs((n & 0xf) - (pathCodes[r][c] & 0xf)) == 1)
								g.drawImage(
										app.resources.images[73],
										26 + (n >> 4)*12 + 12/2 - app.resources.images[73].getFrameWidth()/2,
										270 + Math.min(n & 0xf, pathCodes[r][c] & 0xf)*12 + 12 - app.resources.images[73].getFrameHeight()/2,
										pieces[r][0].id, 1);
						// The current cell becomes the previous one for the next link; unused
						// entries are skipped above and leave n unchanged.
						n = pathCodes[r][c];
					}
					// Closes the chain from the last reference cell to the lane's first endpoint,
					// with the same axis test.
					if (abs((n >> 4) - (pathSteps[r << 1] >> 4)) == 1)
						g.drawImage(
								app.resources.images[73],
								26 + Math.min(n >> 4, pathSteps[r << 1] >> 4)*12 + 12 - app.resources.images[73].getFrameWidth()/2,
								270 + (n & 0xf)*12 + 12/2 - app.resources.images[73].getFrameHeight()/2,
								pieces[r][0].id, 0);
					else
						if (abs((n & 0xf) - (pathSteps[r << 1] & 0xf)) == 1)
							g.drawImage(
									app.resources.images[73],
									26 + (n >> 4)*12 + 12/2 - app.resources.images[73].getFrameWidth()/2,
									270 + Math.min(n & 0xf, pathSteps[r << 1] & 0xf)*12 + 12 - app.resources.images[73].getFrameHeight()/2,
									pieces[r][0].id, 1);
				}
			}
		}
	}
	
	
	/**
	 * Advances the board in a fixed order: overlay, effects, bar blink, selection blink, particle
	 * aging then spawning, and piece growth. After those come the queued step, the queued tap, the
	 * walker and the pointer. Input is applied before the walker moves, so a piece laid in this
	 * call is already found by nextPieceAfter.
	 */
	public final void incrementCount() {
		if (pauseDepth > 0) return;
		super.incrementCount();
		// Only calls that leave the inherited count at a multiple of 5 go on, so the board acts on
		// one call in five.
		if (count % 5 != 0) return;
		// Update the animation overlay.
		checkAnimation:
		{
			if (animFrame > 0) {
				// The banners slide in over frames 28 to 47, reaching (47 - 27)*225/20 = 225, hold
				// through 82, then slide out; at frame 101 the offset is 225 - 19*225/20 = 12,
				// before the reset at 102.
				if (animFrame > 27) {
					if (animFrame <= 47)
						slideOffset = (animFrame - 27)*225/20;
					else
						if (animFrame > 82)
							slideOffset = 225 - (animFrame - 82)*225/20;
				}
				// Frame 64 falls while slideOffset is 225. resetLevel leaves animFrame alone, so
				// the overlay carries on over the rebuilt board.
				if (animFrame == 64) {
					// This reduces to autoAdvance || level < 10, so without autoAdvance levels 0
					// to 10 can be played. bonus is added before resetLevel recomputes it for the
					// new level.
					if (outcome == 0 && (autoAdvance || (autoAdvance == false && level < 10))) {
						level++;
						score += bonus;
						resetLevel();
					}
					else {
						// A failure keeps level and score, shows the restart dialog and rebuilds
						// the same level.
						if (outcome == 1) {
							app.showDimmer();
							app.addWidget(4, Strings.restartTitle, Strings.restartMsg, "", 1);
							resetLevel();
						}
					}
				}
				if (animFrame == 82) {
					// Outcome 2 is only set on finishing at level 99 or above (see the hover
					// handling). Play goes back to level 0 after the bonus is added.
					if (outcome == 2) {
						level = 0;
						score += bonus;
						resetLevel();
						// The final score goes to the high score table, and a negative result from
						// addScore calls app.restartLevel().
						HighScoreScreen scr = new HighScoreScreen(app);
						int n = scr.addScore(score);
						if (n < 0) app.restartLevel();
						// Leaving the block skips the sounds and the frame advance below, so
						// animFrame stays at 82.
						break checkAnimation;
					}
					// Reached after clearing level 10 or above without autoAdvance, since frame 64
					// did not advance the level; app.standalone decides which dialog is shown.
					if (outcome == 0 && autoAdvance == false && level >= 10) {
						app.showDimmer();
						if (app.standalone) app.addWidget(12, Strings.trialOverTitle, Strings.trialOverMsg, "", 1);
						else app.putWidget(14, new CongratulationsDialog(app));
						break checkAnimation;
					}
				}
				// Sounds mark the slide-in start (27), the banners closing (47), the result
				// caption for non-failures (62) and the slide-out (82).
				if (animFrame == 27)
					app.playSound(8);
				else
					if (animFrame == 47)
						app.playSound(9);
					else
						if (animFrame == 62 && outcome != 1)
							app.playSound(10);
						else
							if (animFrame == 82)
								app.playSound(8);
				// The overlay ends after frame 101, roughly 500 calls after it began, and
				// slideOffset returns to 0.
				if (++animFrame >= 102) {
					animFrame = 0;
					slideOffset = 0;
				}
			}
		}
		// Increment the animation frame of each active explosion effect.
		for (int c=0; c<100; c++)
			if (effects[c] != null) {
				// Each effect shows frames 0 to 14 and is dropped when its frame reaches 15.
				if (++effects[c].bottom >= 15) effects[c] = null;
			}
		// Update the hint state.
		if (hintTimer > 0) {
			// hintState flips at the even timer values 2 to 12, six flips in all; the timer then
			// stops at 13 and the bar returns to its first half.
			if (hintTimer % 2 == 0)
				hintState = (hintState == 0) ? 1 : 0;
			if (++hintTimer > 12) {
				hintTimer = 0;
				hintState = 0;
			}
		}
		// Update the selection indicator.
		if (selection.image != null && selection.x > 0) {
			// x runs 2 to 10 and wraps to 1, so frame toggles once every 10 acting ticks.
			selection.x++;
			if (selection.x > 10) {
				selection.x = 1;
				selection.frame++;
				if (selection.frame >= 2)
					selection.frame = 0;
			}
		}
		// Update each active particle.
		for (int p=0; p<400; p++)
			if (particles[p] != null) {
				// Aging runs before spawning, so emitters read frames 1 to 24 of their script and
				// are dropped on reaching 25; frame 0 is used by spawnParticle at creation.
				// Children are shown for frames 0 to 6.
				if (++particles[p].height >= (particles[p].enabled ? 25 : 7)) particles[p] = null;
			}
		// Spawn particles as specified by each particle's frame table.
		for (int p=0; p<400; p++)
			if (particles[p] != null && particles[p].enabled) {
				int s = -1;
				int fx = 0;
				int fy = 0;
				int flip = 0;
				int index = particles[p].x;
				int n = particles[p].height;
				// Entries are unpacked as described at particleFrames; a negative entry leaves s
				// at -1 and nothing is spawned.
				if (particleFrames[index][n] >= 0) {
					s = (particleFrames[index][n] >> 16) & 0xff;
					fx = (particleFrames[index][n] >> 8) & 0xff;
					fy = particleFrames[index][n] & 0xff;
					flip = particleFrames[index][n] >>> 24;
				}
				if (s >= 0) {
					// Flip code 1, or any value not listed, keeps both offsets positive.
					switch (flip) {
					case 2 : fx = -fx; break;
					case 0 : fy = -fy; break;
					case 3 : fx = -fx; fy = -fy; break;
					}
					// Children are placed relative to the emitter's fixed centre, not to each
					// other.
					spawnParticle(s, particles[p].y + fx, particles[p].width + fy, false);
				}
			}
		// Update the explosion state of each piece.
		for (int r=0; r<7; r++)
			for (int c=0; c<100; c++)
				if (pieces[r][c] != null) {
					// Growth has two phases. While solid and above 1, depth and left count down,
					// and solid clears when depth reaches 11, so a piece at 22 shrinks to 11 over
					// 11 ticks. Otherwise depth and left count up until depth equals cost; after
					// resetPieceState (depth 1, cost 11, left 0) that takes ten ticks and ends
					// with left 10.
					if (pieces[r][c].depth > 1 && pieces[r][c].solid) {
						pieces[r][c].left--;
						if (--pieces[r][c].depth <= 11)
							pieces[r][c].solid = false;
					}
					else if (pieces[r][c].depth > 0 && pieces[r][c].depth < pieces[r][c].cost) {
						pieces[r][c].left++;
						pieces[r][c].depth++;
					}
				}
		// Execute the move change, if one is pending.
		if (pendingMove != 0) {
			// A step off the board leaves the cursor where it is and sets restricted, which ends
			// in cancelMove like a step onto an unplayable square.
			boolean restricted = false;
			switch (pendingMove) {
			case 1 : if (cursorCol > 0) cursorCol--; else restricted = true; break;
			case 6 : if (cursorCol < 9) cursorCol++; else restricted = true; break;
			case 5 : if (cursorRow < 9) cursorRow++; else restricted = true; break;
			case 2 : if (cursorRow > 0) cursorRow--; else restricted = true; break;
			}
			pendingMove = 0;
			// What stands on the new cell decides the action. An empty cell extends the lane, and
			// the lane's slot-0 endpoint completes it. The penultimate piece or any other own
			// piece steps back, another lane's path piece proposes cutting it, and another lane's
			// endpoint cancels.
			if (cells[cursorRow][cursorCol].flag && !restricted) {
				SlotData item = cells[cursorRow][cursorCol].item;
				if (item == null) {
					// Each laid piece scores one; placePiece adds nothing when all 100 slots of
					// the lane are filled, but the point is still given.
					placePiece(selectedLane, cursorRow, cursorCol, false);
					score += 1;
				}
				else
					if (item == pieces[selectedLane][0]) {
						// laneFinished is set before finishMove, so finishMove puts the walker in
						// mode 1 and the lane's completion burst follows once the walker reaches
						// the tail.
						laneFinished[selectedLane] = true;
						finishMove();
						selectedLane = -1;
						int flag = 1;
						// The level is won once no lane with a slot-0 piece is unfinished; lanes
						// with no endpoints are ignored.
						for (int r=0; r<7; r++)
							if (pieces[r][0] != null && !laneFinished[r]) {
								flag = 0;
								break;
							}
						if (flag != 0) {
							animFrame = 1;
							// A finish is declared only when every lane that has an endpoint in
							// slot 0 is marked finished. finalScore captures bonus at that
							// moment for the digit display.
							outcome = (level < 99) ? 0 : 2;
							finalScore = bonus;
						}
					}
					else
						if (item == pieces[selectedLane][pieceCounts[selectedLane] - 2]) {
							// bottom is the slot index, so this compares positions along the lane.
							// If the walker has not reached the penultimate piece, stepping back
							// removes the last piece at once. Otherwise the last piece is marked
							// and a mode 5 selection waits for a confirming tap.
							if (walker.sprite.bottom < item.bottom)
								removePiece(selectedLane, pieceCounts[selectedLane] - 1);
							else {
								markPieces(selectedLane, pieceCounts[selectedLane] - 1, pieceCounts[selectedLane] - 1);
								startSelection(item, 5);
								finishMove();
							}
						}
						else
							if (item.id == selectedLane) {
								if (walker.sprite.bottom < item.bottom) {
									// Removes from the tail down to the revisited piece, keeping
									// the lane gap-free; if the piece is in slot 1 no match is
									// found and every path piece goes, since the loop stops at
									// slot 2.
									for (int i=pieceCounts[item.id]-1; i>=2; i--)
										if (item == pieces[item.id][i])
											break;
										else
											removePiece(item.id, i);
								}
								else {
									// With the walker already past the revisited piece, the later
									// pieces are only marked, and a mode 4 selection waits for
									// confirmation.
									markPieces(selectedLane, item.bottom + 1, pieceCounts[selectedLane] - 1);
									startSelection(item, 4);
									finishMove();
								}
							}
							else
								if (item.id != selectedLane && !item.visible) {
									// Crossing another lane's path piece marks that lane's whole
									// path. Confirming it, in mode 1 if that lane was finished or
									// mode 2 if not, clears the path and lays a piece of the
									// selected lane on this cell.
									markPieces(item.id, 2, pieceCounts[item.id] - 1);
									startSelection(item, laneFinished[item.id] ? 1 : 2);
									finishMove();
								}
								else
									if (item.id != selectedLane && item.visible)
										cancelMove();
			}
			else
				cancelMove();
		}
		// Execute the tap cursor move, if one is pending.
		if (tapPending) {
			// A tap on the piece already under selection carries out its mode; a tap on any other
			// piece starts a new selection or a new walk.
			tapPending = false;
			if (cells[cursorRow][cursorCol].flag) {
				SlotData item = cells[cursorRow][cursorCol].item;
				if (item != null) {
					if (item == selection.image) {
						// Modes 1 and 2 come from an endpoint tap or a crossing; mode 1 also
						// reopens the lane, which was finished.
						if (selection.y == 1 || selection.y == 2)
						{
							if (selection.y == 1)
								laneFinished[item.id] = false;
							// A path piece here belongs to another lane. Its whole path is removed
							// with effects, the selected lane takes the cell, and the walker
							// restarts on that new tail.
							if (!item.visible) {
								removePiecesFrom(item.id);
								placePiece(selectedLane, cursorRow, cursorCol, false);
								score += 1;
								startMove(pieces[selectedLane][pieceCounts[selectedLane] - 1]);
							}
							else {
								// An endpoint: its lane's path is cleared and the endpoint is
								// moved to slot 1, so the walk starts from it and the endpoint now
								// in slot 0 becomes the goal.
								removePiecesFrom(item.id);
								moveToFront(item);
								startMove(item);
							}
						}
						else
							if (selection.y == 3 || selection.y == 4) {
								// Modes 3 and 4 truncate the lane after the tapped piece and
								// restart the walker there; mode 3 also reopens a finished lane.
								if (selection.y == 3)
									laneFinished[item.id] = false;
								returnPiece(item);
								startMove(item);
							}
							else
								if (selection.y == 5) {
									// Mode 5 drops the selected lane's last piece with an effect
									// and restarts the walker on the tapped penultimate piece; the
									// c >= 2 test keeps endpoints.
									int r = selectedLane;
									int c = pieceCounts[selectedLane] - 1;
									SlotData data;
									if ((data = pieces[r][c]) != null && c >= 2) {
										cells[data.top][data.right].item = null;
										pieces[r][c] = null;
										pieceCounts[r]--;
										spawnEffect(
												data.id,
												5 + data.top*45 + 45/2 - effectSprites[data.id].getFrameWidth()/2,
												15 + data.right*45 + 45/2 - effectSprites[data.id].getFrameHeight()/2);
									}
									startMove(item);
								}
						// In every mode the marked pieces have just been removed, so clearing the
						// selection leaves no marks behind.
						selection = new Sprite();
					}
					else
						if (item.visible) {
							if (selection.image != null) {
								selection = new Sprite();
								clearAllMarks();
							}
							selectedLane = item.id;
							if (pieceCounts[selectedLane] > 2) {
								markPieces(selectedLane, 2, pieceCounts[selectedLane] - 1);
								startSelection(item, laneFinished[item.id] ? 1 : 2);
							}
							else {
								moveToFront(item);
								startMove(item);
							}
						}
						else
							if (selectedLane == -1 || selection.image != null) {
								if (selection.image != null) {
									selection = new Sprite();
									clearAllMarks();
								}
								selectedLane = item.id;
								if (item.bottom != pieceCounts[selectedLane] - 1) {
									markPieces(selectedLane, item.bottom + 1, pieceCounts[selectedLane] - 1);
									startSelection(item, laneFinished[item.id] ? 3 : 4);
								}
								else {
									// The tail was tapped, so returnPiece removes nothing here; it
									// only resets the growth targets of the path to 11 after the
									// lane is reopened.
									if (laneFinished[selectedLane]) {
										laneFinished[item.id] = false;
										returnPiece(item);
									}
									startMove(item);
								}
							}
					// The click sound plays for any tap on an occupied playable cell, whether or
					// not an action followed.
					app.playSound(1);
				}
			}
		}
		// Move the visitor by one step.
		moveWalker:
		if (walker.sprite != null) {
			// height only drives the goal marker's frame, cycling 0 to 19.
			walker.height++;
			if (walker.height >= 20)
				walker.height = 0;
			// The finishing modes skip the step animation: one piece per tick, each passed piece
			// reset to grow, until no next piece remains.
			if (walker.width == 1 || walker.width == 3) {
				SlotData item = nextPieceAfter(walker.sprite);
				if (item != null) {
					resetPieceState(walker.sprite);
					walker.sprite = item;
					app.playSound(2);
				}
				else {
					// Lane complete. Every piece of the lane, endpoints included, gets an emitter,
					// with the scripts cycling 0 to 19. The tail is shown at full size, and pieces
					// 2 to count-2 are set to grow to 22.
					if (walker.width == 1) {
						int lane = walker.sprite.id;
						int particle = 0;
						for (int c=0; c<pieceCounts[lane]; c++) {
							SlotData data;
							if ((data = pieces[lane][c]) != null) {
								spawnParticle(
										particle,
										5 + data.top*45 + 45/2,
										15 + data.right*45 + 45/2,
										true);
								if (++particle >= 20) particle = 0;
							}
						}
						walker.width = 0;
						walker.sprite.depth = 22;
						walker.sprite.left = 21;
						walker.sprite.solid = false;
						walker.sprite = null;
						for (int c=2; c<pieceCounts[lane]-1; c++) {
							SlotData data;
							if ((data = pieces[lane][c]) != null) {
								data.cost = 22;
								if (data.depth == 0) data.depth = 1;
								if (data.solid) data.solid = false;
							}
						}
						app.playSound(3);
					}
					else
						if (walker.width == 3) {
							SlotData data = walker.sprite;
							data.depth = 22;
							data.left = 21;
							if (data.visible == false) {
								data.solid = true;
								data.cost = 11;
							}
							app.playSound(4);
						}
					// A fresh Slot2 has no sprite and y 0, so the walker is no longer drawn and
					// onMouseDown accepts taps again.
					walker = new Slot2();
				}
			}
			else
				if (walker.y > 0) {
					// At the start of a move the next piece decides the direction. With no next
					// piece the walker waits on the tail with y still 1 until the lane is
					// extended.
					if (walker.y == 1) {
						SlotData item = nextPieceAfter(walker.sprite);
						if (item == null)
							break moveWalker;
						// Neighbours are told apart by one coordinate differing by one; a piece
						// that is not a neighbour ends the walk.
						if (abs(walker.sprite.top - item.top) == 1)
							walker.x = (item.top > walker.sprite.top) ? 5 : 2;
						else
							if (abs(walker.sprite.right - item.right) == 1)
								walker.x = (item.right > walker.sprite.right) ? 6 : 1;
							else {
								// The next piece is not adjacent, so the visitor stops.
								walker = new Slot2();
								break moveWalker;
							}
						// Moves with codes 2 and 1 count frame down from 13, the others count up
						// from 1; for code 5 frame reaches 14 at y = 14, and for code 2 it reaches
						// 0.
						switch (walker.x) {
						case 2 : walker.frame = 13; break;
						case 5 : walker.frame = 1; break;
						case 1 : walker.frame = 13; break;
						case 6 : walker.frame = 1; break;
						}
					}
					else {
						switch (walker.x) {
						case 1 : walker.frame--; break;
						case 6 : walker.frame++; break;
						case 5 : walker.frame++; break;
						case 2 : walker.frame--; break;
						}
					}
					// Halfway, at step 7, the piece being left starts growing again; finishMove
					// relies on this when it tests walker.y <= 7.
					if (walker.y == 7)
						resetPieceState(walker.sprite);
					// After 14 steps the walker lands on the next piece and begins the following
					// move at y = 1, or waits if none exists.
					if (++walker.y > 14) {
						app.playSound(2);
						walker.y = 1;
						walker.frame = 0;
						walker.sprite = nextPieceAfter(walker.sprite);
					}
				}
		}
		// Update the mouse pointer location.
		if (pointer.width >= 5 && pointer.width < 455
				&& pointer.height >= 15 && pointer.height < 465) {
			// The pointer cell is recomputed every acting tick from the stored hover position, so
			// it follows board changes without new mouse events.
			pointer.x = (pointer.width - 5)/45;
			pointer.y = (pointer.height - 15)/45;
			pointer.enabled = (cells[pointer.x][pointer.y].item != null);
		}
		else pointer.enabled = false;
		// The HUD is repainted too, since the score it shows can change here.
		invalidate();
		app.hud.invalidate();
	}
	
	/**
	 * Stores the pointer and, while a lane is being extended and nothing awaits confirmation,
	 * turns a hover into at most one queued step. A cell whose first index differs from the cursor
	 * by one queues a horizontal step. Failing that, one whose second index differs by one queues
	 * a vertical step, and any other cell, or a spot off the board, cancels the move.
	 */
	public final void onHover(int x, int y) {
		if (animFrame > 0) return;
		pointer.width = x;
		pointer.height = y;
		if (selectedLane == -1) return;
		if (selection.image == null)
			if (x >= 5 && x < 455 && y >= 15 && y < 465) {
				x = (x - 5)/45;
				y = (y - 15)/45;
				// Staying on the cursor cell changes nothing, so a step already queued is kept.
				if (cursorRow != x || cursorCol != y)
					if (abs(cursorRow - x) == 1)
						pendingMove = (x > cursorRow) ? 5 : 2;
					else
						if (abs(cursorCol - y) == 1)
							pendingMove = (y > cursorCol) ? 6 : 1;
						else
							cancelMove();
			}
			else
				cancelMove();
	}
	
	/**
	 * Forwards both values unchanged, so onHover handles dx and dy as board pixel positions.
	 */
	public final void onMove(int dx, int dy) { onHover(dx, dy); }
	
	/**
	 * Ignores presses during the overlay, off the board, or while the walker is in a finishing
	 * mode. A positive num queues a tap on the pressed cell when no walk is running, and otherwise
	 * stops the walk. A negative num cancels the walk and drops any pending selection with its
	 * marks.
	 */
	public final void onMouseDown(int x, int y, int num) {
		if (animFrame > 0) return;
		if (x < 5 || x >= 455 || y < 15 || y >= 465) return;
		if (walker.width > 0) return;
		if (num > 0) {
			if (walker.sprite == null) {
				cursorRow = (x - 5)/45;
				cursorCol = (y - 15)/45;
				tapPending = true;
			}
			else
				if (selectedLane != -1)
					cancelMove();
		}
		else
			if (num < 0) {
				if (selectedLane != -1)
					cancelMove();
				if (selection.image != null) {
					clearMarks(selection.image.id);
					selection = new Sprite();
				}
			}
	}
	
	// This method resets the game board.
	private void resetLevel() {
		// level, score and the overlay state survive; only the board contents and the transient
		// effects are rebuilt.
		resetBoard();
		for (int c=0; c<100; c++)
			if (effects[c] != null) effects[c] = null;
		for (int p=0; p<400; p++)
			if (particles[p] != null) particles[p] = null;
		initLevel();
	}
	
	// This method initializes the game board for use.
	private void initLevel() {
		// Clears the lanes and input state, binds sprites and fills the emitter scripts, then
		// reads the three level records. cells must be recreated, and the mask read, before the
		// endpoints are placed, because placePiece checks flag.
		for (int r=0; r<7; r++) {
			pieceCounts[r] = 0;
			laneFinished[r] = false;
			for (int i=0; i<100; i++)
				pieces[r][i] = null;
		}
		pieceOverlays[0] = app.resources.images[30];
		pieceOverlays[1] = app.resources.images[31];
		pieceOverlays[2] = app.resources.images[32];
		pieceOverlays[3] = app.resources.images[33];
		pieceOverlays[4] = app.resources.images[34];
		pieceOverlays[5] = app.resources.images[35];
		pieceOverlays[6] = app.resources.images[36];
		selectedLane = -1;
		cursorRow = 0;
		cursorCol = 0;
		pendingMove = 0;
		tapPending = false;
		// Fresh Slot objects replace the old grid, so nothing from the previous level stays linked
		// to a cell.
		for (int x=0; x<10; x++)
			for (int y=0; y<10; y++) {
				cells[x][y] = new Slot();
				cells[x][y].flag = false;
				cells[x][y].item = null;
			}
		walker = new Slot2();
		pieceSprites[0] = app.resources.images[23];
		pieceSprites[1] = app.resources.images[24];
		pieceSprites[2] = app.resources.images[25];
		pieceSprites[3] = app.resources.images[26];
		pieceSprites[4] = app.resources.images[27];
		pieceSprites[5] = app.resources.images[28];
		pieceSprites[6] = app.resources.images[29];
		for (int c=0; c<100; c++)
			effects[c] = null;
		effectSprites[0] = app.resources.images[37];
		effectSprites[1] = app.resources.images[38];
		effectSprites[2] = app.resources.images[39];
		effectSprites[3] = app.resources.images[40];
		effectSprites[4] = app.resources.images[41];
		effectSprites[5] = app.resources.images[42];
		effectSprites[6] = app.resources.images[43];
		for (int p=0; p<400; p++)
			particles[p] = null;
		particleSprites[0] = app.resources.images[51];
		particleSprites[1] = app.resources.images[50];
		// Each row scripts one emitter, one entry per frame, packed as described at
		// particleFrames.
		particleFrames[0][0] = 0x01010306;
		particleFrames[0][1] = -1;
		particleFrames[0][2] = 0x03000404;
		particleFrames[0][3] = -1;
		particleFrames[0][4] = 0x01000b09;
		particleFrames[0][5] = 0x03010f0b;
		particleFrames[0][6] = 0x02000f01;
		particleFrames[0][7] = -1;
		particleFrames[0][8] = -1;
		particleFrames[0][9] = -1;
		particleFrames[0][10] = 0x00010f02;
		particleFrames[0][11] = -1;
		particleFrames[0][12] = 0x0000010b;
		particleFrames[0][13] = -1;
		particleFrames[0][14] = 0x00010b0f;
		particleFrames[0][15] = 0x0201050b;
		particleFrames[0][16] = -1;
		particleFrames[0][17] = 0x02000b00;
		particleFrames[0][18] = -1;
		particleFrames[0][19] = 0x0100030f;
		particleFrames[0][20] = -1;
		particleFrames[0][21] = -1;
		particleFrames[0][22] = -1;
		particleFrames[0][23] = -1;
		particleFrames[0][24] = -1;
		particleFrames[1][0] = -1;
		particleFrames[1][1] = -1;
		particleFrames[1][2] = -1;
		particleFrames[1][3] = -1;
		particleFrames[1][4] = 0x03010500;
		particleFrames[1][5] = -1;
		particleFrames[1][6] = 0x0200070b;
		particleFrames[1][7] = -1;
		particleFrames[1][8] = 0x00000300;
		particleFrames[1][9] = 0x01010b0f;
		particleFrames[1][10] = -1;
		particleFrames[1][11] = 0x01001605;
		particleFrames[1][12] = -1;
		particleFrames[1][13] = -1;
		particleFrames[1][14] = 0x03010b03;
		particleFrames[1][15] = -1;
		particleFrames[1][16] = 0x0001000f;
		particleFrames[1][17] = -1;
		particleFrames[1][18] = 0x03001607;
		particleFrames[1][19] = 0x00000f0b;
		particleFrames[1][20] = -1;
		particleFrames[1][21] = 0x00010901;
		particleFrames[1][22] = -1;
		particleFrames[1][23] = -1;
		particleFrames[1][24] = -1;
		particleFrames[2][0] = -1;
		particleFrames[2][1] = -1;
		particleFrames[2][2] = 0x03010003;
		particleFrames[2][3] = -1;
		particleFrames[2][4] = 0x02000b05;
		particleFrames[2][5] = -1;
		particleFrames[2][6] = 0x0201010f;
		particleFrames[2][7] = 0x01000b01;
		particleFrames[2][8] = -1;
		particleFrames[2][9] = 0x00010f09;
		particleFrames[2][10] = -1;
		particleFrames[2][11] = -1;
		particleFrames[2][12] = 0x00010107;
		particleFrames[2][13] = -1;
		particleFrames[2][14] = 0x02000902;
		particleFrames[2][15] = -1;
		particleFrames[2][16] = 0x0301070f;
		particleFrames[2][17] = 0x01010507;
		particleFrames[2][18] = -1;
		particleFrames[2][19] = 0x00000f02;
		particleFrames[2][20] = -1;
		particleFrames[2][21] = 0x01010216;
		particleFrames[2][22] = -1;
		particleFrames[2][23] = -1;
		particleFrames[2][24] = -1;
		particleFrames[3][0] = -1;
		particleFrames[3][1] = -1;
		particleFrames[3][2] = -1;
		particleFrames[3][3] = -1;
		particleFrames[3][4] = -1;
		particleFrames[3][5] = 0x02010705;
		particleFrames[3][6] = -1;
		particleFrames[3][7] = 0x00000404;
		particleFrames[3][8] = -1;
		particleFrames[3][9] = 0x0301060f;
		particleFrames[3][10] = 0x01000f04;
		particleFrames[3][11] = -1;
		particleFrames[3][12] = 0x0101090f;
		particleFrames[3][13] = -1;
		particleFrames[3][14] = -1;
		particleFrames[3][15] = 0x02000403;
		particleFrames[3][16] = -1;
		particleFrames[3][17] = 0x0201000f;
		particleFrames[3][18] = -1;
		particleFrames[3][19] = 0x02010f04;
		particleFrames[3][20] = 0x00010f05;
		particleFrames[3][21] = -1;
		particleFrames[3][22] = 0x0000020b;
		particleFrames[3][23] = -1;
		particleFrames[3][24] = -1;
		particleFrames[4][0] = -1;
		particleFrames[4][1] = -1;
		particleFrames[4][2] = -1;
		particleFrames[4][3] = 0x00010007;
		particleFrames[4][4] = -1;
		particleFrames[4][5] = 0x03000b0f;
		particleFrames[4][6] = -1;
		particleFrames[4][7] = -1;
		particleFrames[4][8] = 0x01010704;
		particleFrames[4][9] = -1;
		particleFrames[4][10] = 0x0200000f;
		particleFrames[4][11] = -1;
		particleFrames[4][12] = -1;
		particleFrames[4][13] = 0x02010907;
		particleFrames[4][14] = -1;
		particleFrames[4][15] = 0x03000f03;
		particleFrames[4][16] = -1;
		particleFrames[4][17] = 0x0100000b;
		particleFrames[4][18] = 0x0001040f;
		particleFrames[4][19] = -1;
		particleFrames[4][20] = 0x00000f04;
		particleFrames[4][21] = -1;
		particleFrames[4][22] = -1;
		particleFrames[4][23] = -1;
		particleFrames[4][24] = -1;
		particleFrames[5][0] = -1;
		particleFrames[5][1] = 0x01000403;
		particleFrames[5][2] = -1;
		particleFrames[5][3] = 0x01010f0f;
		particleFrames[5][4] = -1;
		particleFrames[5][5] = 0x02010507;
		particleFrames[5][6] = 0x00010007;
		particleFrames[5][7] = -1;
		particleFrames[5][8] = 0x03000b0f;
		particleFrames[5][9] = -1;
		particleFrames[5][10] = -1;
		particleFrames[5][11] = 0x01010902;
		particleFrames[5][12] = -1;
		particleFrames[5][13] = 0x00000f0b;
		particleFrames[5][14] = -1;
		particleFrames[5][15] = 0x01000f0f;
		particleFrames[5][16] = 0x02010309;
		particleFrames[5][17] = -1;
		particleFrames[5][18] = 0x02000f00;
		particleFrames[5][19] = -1;
		particleFrames[5][20] = 0x0301040b;
		particleFrames[5][21] = -1;
		particleFrames[5][22] = -1;
		particleFrames[5][23] = -1;
		particleFrames[5][24] = -1;
		particleFrames[6][0] = -1;
		particleFrames[6][1] = -1;
		particleFrames[6][2] = -1;
		particleFrames[6][3] = -1;
		particleFrames[6][4] = -1;
		particleFrames[6][5] = 0x03010104;
		particleFrames[6][6] = -1;
		particleFrames[6][7] = 0x02000b05;
		particleFrames[6][8] = -1;
		particleFrames[6][9] = 0x03010b0b;
		particleFrames[6][10] = 0x01010705;
		particleFrames[6][11] = -1;
		particleFrames[6][12] = 0x00011605;
		particleFrames[6][13] = -1;
		particleFrames[6][14] = -1;
		particleFrames[6][15] = 0x0001030f;
		particleFrames[6][16] = -1;
		particleFrames[6][17] = 0x03000909;
		particleFrames[6][18] = -1;
		particleFrames[6][19] = 0x01010102;
		particleFrames[6][20] = 0x02000f07;
		particleFrames[6][21] = -1;
		particleFrames[6][22] = 0x0101010f;
		particleFrames[6][23] = -1;
		particleFrames[6][24] = -1;
		particleFrames[7][0] = -1;
		particleFrames[7][1] = -1;
		particleFrames[7][2] = -1;
		particleFrames[7][3] = 0x01010306;
		particleFrames[7][4] = -1;
		particleFrames[7][5] = 0x03000404;
		particleFrames[7][6] = -1;
		particleFrames[7][7] = 0x01000b09;
		particleFrames[7][8] = 0x03010f0b;
		particleFrames[7][9] = 0x02000f01;
		particleFrames[7][10] = -1;
		particleFrames[7][11] = -1;
		particleFrames[7][12] = -1;
		particleFrames[7][13] = 0x00010f02;
		particleFrames[7][14] = -1;
		particleFrames[7][15] = 0x0000010b;
		particleFrames[7][16] = -1;
		particleFrames[7][17] = 0x00010b0f;
		particleFrames[7][18] = 0x0201050b;
		particleFrames[7][19] = -1;
		particleFrames[7][20] = 0x02000b00;
		particleFrames[7][21] = -1;
		particleFrames[7][22] = 0x0100030f;
		particleFrames[7][23] = -1;
		particleFrames[7][24] = -1;
		particleFrames[8][0] = -1;
		particleFrames[8][1] = -1;
		particleFrames[8][2] = -1;
		particleFrames[8][3] = -1;
		particleFrames[8][4] = -1;
		particleFrames[8][5] = -1;
		particleFrames[8][6] = -1;
		particleFrames[8][7] = 0x03010500;
		particleFrames[8][8] = -1;
		particleFrames[8][9] = 0x0200070b;
		particleFrames[8][10] = -1;
		particleFrames[8][11] = 0x00000300;
		particleFrames[8][12] = 0x01010b0f;
		particleFrames[8][13] = -1;
		particleFrames[8][14] = 0x01001605;
		particleFrames[8][15] = -1;
		particleFrames[8][16] = -1;
		particleFrames[8][17] = 0x03010b03;
		particleFrames[8][18] = -1;
		particleFrames[8][19] = 0x0001000f;
		particleFrames[8][20] = -1;
		particleFrames[8][21] = 0x03001607;
		particleFrames[8][22] = 0x00000f0b;
		particleFrames[8][23] = -1;
		particleFrames[8][24] = 0x00010901;
		particleFrames[9][0] = -1;
		particleFrames[9][1] = -1;
		particleFrames[9][2] = -1;
		particleFrames[9][3] = -1;
		particleFrames[9][4] = 0x03010003;
		particleFrames[9][5] = -1;
		particleFrames[9][6] = 0x02000b05;
		particleFrames[9][7] = -1;
		particleFrames[9][8] = 0x0201010f;
		particleFrames[9][9] = 0x01000b01;
		particleFrames[9][10] = -1;
		particleFrames[9][11] = 0x00010f09;
		particleFrames[9][12] = -1;
		particleFrames[9][13] = -1;
		particleFrames[9][14] = 0x00010107;
		particleFrames[9][15] = -1;
		particleFrames[9][16] = 0x02000902;
		particleFrames[9][17] = -1;
		particleFrames[9][18] = 0x0301070f;
		particleFrames[9][19] = 0x01010507;
		particleFrames[9][20] = -1;
		particleFrames[9][21] = 0x00000f02;
		particleFrames[9][22] = -1;
		particleFrames[9][23] = 0x01010216;
		particleFrames[9][24] = -1;
		particleFrames[10][0] = -1;
		particleFrames[10][1] = -1;
		particleFrames[10][2] = 0x02010705;
		particleFrames[10][3] = -1;
		particleFrames[10][4] = 0x00000404;
		particleFrames[10][5] = -1;
		particleFrames[10][6] = 0x0301060f;
		particleFrames[10][7] = 0x01000f04;
		particleFrames[10][8] = -1;
		particleFrames[10][9] = 0x0101090f;
		particleFrames[10][10] = -1;
		particleFrames[10][11] = -1;
		particleFrames[10][12] = 0x02000403;
		particleFrames[10][13] = -1;
		particleFrames[10][14] = 0x0201000f;
		particleFrames[10][15] = -1;
		particleFrames[10][16] = 0x02010f04;
		particleFrames[10][17] = 0x00010f05;
		particleFrames[10][18] = -1;
		particleFrames[10][19] = 0x0000020b;
		particleFrames[10][20] = -1;
		particleFrames[10][21] = -1;
		particleFrames[10][22] = -1;
		particleFrames[10][23] = -1;
		particleFrames[10][24] = -1;
		particleFrames[11][0] = 0x00010007;
		particleFrames[11][1] = -1;
		particleFrames[11][2] = 0x03000b0f;
		particleFrames[11][3] = -1;
		particleFrames[11][4] = -1;
		particleFrames[11][5] = 0x01010704;
		particleFrames[11][6] = -1;
		particleFrames[11][7] = 0x0200000f;
		particleFrames[11][8] = -1;
		particleFrames[11][9] = -1;
		particleFrames[11][10] = 0x02010907;
		particleFrames[11][11] = -1;
		particleFrames[11][12] = 0x03000f03;
		particleFrames[11][13] = -1;
		particleFrames[11][14] = 0x0100000b;
		particleFrames[11][15] = 0x0001040f;
		particleFrames[11][16] = -1;
		particleFrames[11][17] = 0x00000f04;
		particleFrames[11][18] = -1;
		particleFrames[11][19] = -1;
		particleFrames[11][20] = -1;
		particleFrames[11][21] = -1;
		particleFrames[11][22] = -1;
		particleFrames[11][23] = -1;
		particleFrames[11][24] = -1;
		particleFrames[12][0] = -1;
		particleFrames[12][1] = -1;
		particleFrames[12][2] = -1;
		particleFrames[12][3] = 0x01000403;
		particleFrames[12][4] = -1;
		particleFrames[12][5] = 0x01010f0f;
		particleFrames[12][6] = -1;
		particleFrames[12][7] = 0x02010507;
		particleFrames[12][8] = 0x00010007;
		particleFrames[12][9] = -1;
		particleFrames[12][10] = 0x03000b0f;
		particleFrames[12][11] = -1;
		particleFrames[12][12] = -1;
		particleFrames[12][13] = 0x01010902;
		particleFrames[12][14] = -1;
		particleFrames[12][15] = 0x00000f0b;
		particleFrames[12][16] = -1;
		particleFrames[12][17] = 0x01000f0f;
		particleFrames[12][18] = 0x02010309;
		particleFrames[12][19] = -1;
		particleFrames[12][20] = 0x02000f00;
		particleFrames[12][21] = -1;
		particleFrames[12][22] = 0x0301040b;
		particleFrames[12][23] = -1;
		particleFrames[12][24] = -1;
		particleFrames[13][0] = -1;
		particleFrames[13][1] = -1;
		particleFrames[13][2] = -1;
		particleFrames[13][3] = -1;
		particleFrames[13][4] = -1;
		particleFrames[13][5] = 0x01010306;
		particleFrames[13][6] = -1;
		particleFrames[13][7] = 0x03000404;
		particleFrames[13][8] = -1;
		particleFrames[13][9] = 0x01000b09;
		particleFrames[13][10] = 0x03010f0b;
		particleFrames[13][11] = 0x02000f01;
		particleFrames[13][12] = -1;
		particleFrames[13][13] = -1;
		particleFrames[13][14] = -1;
		particleFrames[13][15] = 0x00010f02;
		particleFrames[13][16] = -1;
		particleFrames[13][17] = 0x0000010b;
		particleFrames[13][18] = -1;
		particleFrames[13][19] = 0x00010b0f;
		particleFrames[13][20] = 0x0201050b;
		particleFrames[13][21] = -1;
		particleFrames[13][22] = 0x02000b00;
		particleFrames[13][23] = -1;
		particleFrames[13][24] = 0x0100030f;
		particleFrames[14][0] = -1;
		particleFrames[14][1] = 0x03010104;
		particleFrames[14][2] = -1;
		particleFrames[14][3] = 0x02000b05;
		particleFrames[14][4] = -1;
		particleFrames[14][5] = 0x03010b0b;
		particleFrames[14][6] = 0x01010705;
		particleFrames[14][7] = -1;
		particleFrames[14][8] = 0x00011605;
		particleFrames[14][9] = -1;
		particleFrames[14][10] = -1;
		particleFrames[14][11] = 0x0001030f;
		particleFrames[14][12] = -1;
		particleFrames[14][13] = 0x03000909;
		particleFrames[14][14] = -1;
		particleFrames[14][15] = 0x01010102;
		particleFrames[14][16] = 0x02000f07;
		particleFrames[14][17] = -1;
		particleFrames[14][18] = 0x0101010f;
		particleFrames[14][19] = -1;
		particleFrames[14][20] = -1;
		particleFrames[14][21] = -1;
		particleFrames[14][22] = -1;
		particleFrames[14][23] = -1;
		particleFrames[14][24] = -1;
		particleFrames[15][0] = -1;
		particleFrames[15][1] = -1;
		particleFrames[15][2] = -1;
		particleFrames[15][3] = 0x03010500;
		particleFrames[15][4] = -1;
		particleFrames[15][5] = 0x0200070b;
		particleFrames[15][6] = -1;
		particleFrames[15][7] = 0x00000300;
		particleFrames[15][8] = 0x01010b0f;
		particleFrames[15][9] = -1;
		particleFrames[15][10] = 0x01001605;
		particleFrames[15][11] = -1;
		particleFrames[15][12] = -1;
		particleFrames[15][13] = 0x03010b03;
		particleFrames[15][14] = -1;
		particleFrames[15][15] = 0x0001000f;
		particleFrames[15][16] = -1;
		particleFrames[15][17] = 0x03001607;
		particleFrames[15][18] = 0x00000f0b;
		particleFrames[15][19] = -1;
		particleFrames[15][20] = 0x00010901;
		particleFrames[15][21] = -1;
		particleFrames[15][22] = -1;
		particleFrames[15][23] = -1;
		particleFrames[15][24] = -1;
		particleFrames[16][0] = -1;
		particleFrames[16][1] = -1;
		particleFrames[16][2] = -1;
		particleFrames[16][3] = -1;
		particleFrames[16][4] = -1;
		particleFrames[16][5] = -1;
		particleFrames[16][6] = 0x03010003;
		particleFrames[16][7] = -1;
		particleFrames[16][8] = 0x02000b05;
		particleFrames[16][9] = -1;
		particleFrames[16][10] = 0x0201010f;
		particleFrames[16][11] = 0x01000b01;
		particleFrames[16][12] = -1;
		particleFrames[16][13] = 0x00010f09;
		particleFrames[16][14] = -1;
		particleFrames[16][15] = -1;
		particleFrames[16][16] = 0x00010107;
		particleFrames[16][17] = -1;
		particleFrames[16][18] = 0x02000902;
		particleFrames[16][19] = -1;
		particleFrames[16][20] = 0x0301070f;
		particleFrames[16][21] = 0x01010507;
		particleFrames[16][22] = -1;
		particleFrames[16][23] = 0x00000f02;
		particleFrames[16][24] = -1;
		particleFrames[17][0] = -1;
		particleFrames[17][1] = -1;
		particleFrames[17][2] = -1;
		particleFrames[17][3] = -1;
		particleFrames[17][4] = 0x02010705;
		particleFrames[17][5] = -1;
		particleFrames[17][6] = 0x00000404;
		particleFrames[17][7] = -1;
		particleFrames[17][8] = 0x0301060f;
		particleFrames[17][9] = 0x01000f04;
		particleFrames[17][10] = -1;
		particleFrames[17][11] = 0x0101090f;
		particleFrames[17][12] = -1;
		particleFrames[17][13] = -1;
		particleFrames[17][14] = 0x02000403;
		particleFrames[17][15] = -1;
		particleFrames[17][16] = 0x0201000f;
		particleFrames[17][17] = -1;
		particleFrames[17][18] = 0x02010f04;
		particleFrames[17][19] = 0x00010f05;
		particleFrames[17][20] = -1;
		particleFrames[17][21] = 0x0000020b;
		particleFrames[17][22] = -1;
		particleFrames[17][23] = -1;
		particleFrames[17][24] = -1;
		particleFrames[18][0] = -1;
		particleFrames[18][1] = -1;
		particleFrames[18][2] = 0x00010007;
		particleFrames[18][3] = -1;
		particleFrames[18][4] = 0x03000b0f;
		particleFrames[18][5] = -1;
		particleFrames[18][6] = -1;
		particleFrames[18][7] = 0x01010704;
		particleFrames[18][8] = -1;
		particleFrames[18][9] = 0x0200000f;
		particleFrames[18][10] = -1;
		particleFrames[18][11] = -1;
		particleFrames[18][12] = 0x02010907;
		particleFrames[18][13] = -1;
		particleFrames[18][14] = 0x03000f03;
		particleFrames[18][15] = -1;
		particleFrames[18][16] = 0x0100000b;
		particleFrames[18][17] = 0x0001040f;
		particleFrames[18][18] = -1;
		particleFrames[18][19] = 0x00000f04;
		particleFrames[18][20] = -1;
		particleFrames[18][21] = -1;
		particleFrames[18][22] = -1;
		particleFrames[18][23] = -1;
		particleFrames[18][24] = -1;
		particleFrames[19][0] = -1;
		particleFrames[19][1] = -1;
		particleFrames[19][2] = -1;
		particleFrames[19][3] = -1;
		particleFrames[19][4] = -1;
		particleFrames[19][5] = 0x01000403;
		particleFrames[19][6] = -1;
		particleFrames[19][7] = 0x01010f0f;
		particleFrames[19][8] = -1;
		particleFrames[19][9] = 0x02010507;
		particleFrames[19][10] = 0x00010007;
		particleFrames[19][11] = -1;
		particleFrames[19][12] = 0x03000b0f;
		particleFrames[19][13] = -1;
		particleFrames[19][14] = -1;
		particleFrames[19][15] = 0x01010902;
		particleFrames[19][16] = -1;
		particleFrames[19][17] = 0x00000f0b;
		particleFrames[19][18] = -1;
		particleFrames[19][19] = 0x01000f0f;
		particleFrames[19][20] = 0x02010309;
		particleFrames[19][21] = -1;
		particleFrames[19][22] = 0x02000f00;
		particleFrames[19][23] = -1;
		particleFrames[19][24] = 0x0301040b;
		selection = new Sprite();
		pointer = new Rect2();
		showHelp = false;
		// Level 0 gives 500, level 50 gives 500 + 225000/99 = 2772, and level 99 gives 5000.
		bonus = 500 + level*4500/99;
		for (int r=0; r<7; r++)
			for (int c=0; c<100; c++)
				pathCodes[r][c] = -1;
		for (int r=0; r<14; r++)
			pathSteps[r] = -1;
		// levelB holds 32-byte records. The loop reads records 0 to level, leaving record level in
		// temp, or the last one if the data runs out. Only the first 20 bytes are used: for each y
		// from 0 to 9, a little-endian 16-bit mask whose bit x marks cells[x][y] playable. Bytes
		// 0x0F, 0x00 would make x 0 to 3 playable on that line.
		byte[] temp = new byte[32];
		ByteArrayInputStream in = new ByteArrayInputStream(app.resources.levelB);
		for (int r=0; r<=level && in.available() > 0; r++)
			in.read(temp, 0, 32);
		int p = 0;
		for (int c=0; c<10; c++) {
			int n = 0;
			n |= temp[p++] & 0xff;
			n |= (temp[p++] & 0xff) << 8;
			for (int r=0; r<10; r++)
				cells[r][c].flag = ((n >> r) & 0x01) > 0;
		}
		// levelN holds 16-byte records. Byte 0 is the endpoint count, and each following byte
		// packs x in the high nibble and y in the low one. Consecutive endpoints pair into lane
		// c/2 and are copied to pathSteps for drawHints.
		temp = new byte[16];
		in = new ByteArrayInputStream(app.resources.levelN);
		for (int r=0; r<=level && in.available() > 0; r++)
			in.read(temp, 0, 16);
		p = 0;
		p++;
		int n = temp[0] & 0xff;
		for (int c=0; c<n; c++) {
			int i = temp[p++] & 0xff;
			placePiece(c/2, (i >> 4) & 0x0f, i & 0x0f, true);
			pathSteps[c] = i;
		}
		// levelL holds 100-byte records: for each of the 7 lanes in turn, a count followed by that
		// many packed path cells.
		temp = new byte[100];
		in = new ByteArrayInputStream(app.resources.levelL);
		for (int r=0; r<=level && in.available() > 0; r++)
			in.read(temp, 0, 100);
		p = 0;
		for (int r=0; r<7; r++) {
			int m = temp[p++] & 0xff;
			for (int c=0; c<m; c++)
				pathCodes[r][c] = temp[p++] & 0xff;
		}
		// The budget is read only after pathCodes is filled, since countPieces counts it.
		remainingPieces = countPieces();
		background = null;
		// The backdrop is painted once per level at 470 by 480, background image first and then
		// the grid over it.
		background = new Bitmap(app);
		background.create(470, 480);
		Painter g = new Painter(background);
		g.drawImage(app.resources.images[9], 0, 0);
		drawGrid(g);
	}
	
	// This method adds a piece with specified attributes to the game board.
	private void placePiece(int r, int x, int y, boolean visible) {
		// Ignores cells off the board or unplayable. Otherwise it fills the lane's first empty
		// slot, points the cell at the new piece and counts it, overwriting whatever item the cell
		// held. Endpoints start full grown at depth 22 with frame 21, while path pieces start at
		// depth 0 and grow only after resetPieceState.
		if (x < 0 || x >= 10 || y < 0 || y >= 10) return;
		if (cells[x][y].flag == false) return;
		for (int c=0; c<100; c++)
			if (pieces[r][c] == null) {
				pieces[r][c] = new SlotData();
				pieces[r][c].visible = visible;
				pieces[r][c].left = 0;
				pieces[r][c].id = r;
				pieces[r][c].top = x;
				pieces[r][c].right = y;
				// The slot index stored here is what the walker comparisons, moveToFront and the
				// truncation loops read as a position along the lane.
				pieces[r][c].bottom = c;
				pieces[r][c].depth = 0;
				pieces[r][c].cost = 0;
				pieces[r][c].solid = false;
				pieces[r][c].marked = false;
				if (visible) {
					pieces[r][c].depth = 22;
					pieces[r][c].left = 21;
				}
				cells[x][y].item = pieces[r][c];
				pieceCounts[r]++;
				break;
			}
	}
	
	// This method starts a new explosion effect.
	private void spawnEffect(int a, int top, int right) {
		// Every call charges the level even if all 100 effect slots are busy. bonus drops by 20 +
		// level*180/99, which is 20 at level 0 and 200 at level 99, never below 10. The budget
		// drops by one, and reaching zero starts the failure overlay.
		for (int c=0; c<100; c++)
			if (effects[c] == null) {
				effects[c] = new Bounds();
				effects[c].left = a;
				effects[c].top = top;
				effects[c].right = right;
				effects[c].bottom = 0;
				break;
			}
		bonus -= 20 + level*180/99;
		if (bonus < 10) bonus = 10;
		if (--remainingPieces == 0) {
			animFrame = 1;
			outcome = 1;
		}
		// Keeps the budget from going negative once the failure overlay has been triggered.
		if (remainingPieces < 0) remainingPieces = 0;
		// Restarts the bar blink unless the timer sits exactly at its starting value of 1.
		if (hintTimer != 1) {
			hintTimer = 1;
			hintState = 0;
		}
		app.playSound(5);
	}
	
	// This method initializes a particle with the given identifier and location.
	private void spawnParticle(int index, int x, int y, boolean first) {
		// An emitter spawns its frame-0 child at once, using the same packing and sign codes as
		// incrementCount, since that loop only reads frames 1 to 24. Children play a sound picked
		// by their sprite index and emitters play none. With all 400 slots busy nothing is
		// created, but a child's sound still plays.
		for (int p=0; p<400; p++)
			if (particles[p] == null) {
				particles[p] = new Box();
				particles[p].x = index;
				particles[p].y = x;
				particles[p].width = y;
				particles[p].height = 0;
				particles[p].enabled = first;
				if (first && particleFrames[index][0] >= 0) {
					int fx = 1;
					int fy = 1;
					switch (particleFrames[index][0] >>> 24) {
					case 2 : fx = -1; break;
					case 0 : fy = -1; break;
					case 3 : fx = -1; fy = -1; break;
					}
					spawnParticle(
							(particleFrames[index][0] >> 16) & 0xff,
							x + fx*((particleFrames[index][0] >> 8) & 0xff),
							y + fy*(particleFrames[index][0] & 0xff),
							false);
				}
				break;
			}
		if (first == false) {
			if (index == 1)
				app.playSound(6);
			else
				if (index == 0)
					app.playSound(7);
		}
	}
	
	// This method highlights slots on the given lane from a to b.
	private void markPieces(int r, int a, int b) {
		// The range is inclusive and empty slots are skipped, so b may run past the lane's last
		// piece.
		for (int c=a; c<=b; c++)
			if (pieces[r][c] != null)
				pieces[r][c].marked = true;
	}
	
	// This method clears highlights from all the slots on the given lane.
	private void clearMarks(int r) {
		// Reads slots 0 to count-1 without null checks, so it depends on the lane being gap-free.
		for (int c=0; c<pieceCounts[r]; c++)
			pieces[r][c].marked = false;
	}
	
	/**
	 * Clears the marks of all seven lanes, used when a new selection replaces a pending one.
	 */
	private void clearAllMarks() {
		for (int r=0; r<7; r++)
			clearMarks(r);
	}
	
	// This method removes a piece from the game board.
	private void removePiece(int r, int c) {
		// The c >= 2 test keeps both endpoints. Each caller removes from the tail, which keeps the
		// lane gap-free while the count drops.
		SlotData data;
		if ((data = pieces[r][c]) != null && c >= 2) {
			cells[data.top][data.right].item = null;
			pieces[r][c] = null;
			pieceCounts[r]--;
		}
	}
	
	// This method removes the pieces that follow the given piece on its lane.
	private void returnPiece(SlotData piece) {
		// Removes pieces from the tail back to the given piece, which keeps the lane dense. The loop stops at
		// slot 2, so endpoints survive even if the piece is not found.
		for (int c=pieceCounts[piece.id]-1; c>=2; c--) {
			if (piece == pieces[piece.id][c]) break;
			// Each removed piece makes an explosion effect, so a truncation costs bonus and budget
			// like any other removal.
			spawnEffect(
					pieces[piece.id][c].id,
					5 + pieces[piece.id][c].top*45 + 45/2 - effectSprites[pieces[piece.id][c].id].getFrameWidth()/2,
					15 + pieces[piece.id][c].right*45 + 45/2 - effectSprites[pieces[piece.id][c].id].getFrameHeight()/2);
			removePiece(piece.id, c);
		}
		// Path pieces still fully grown (depth above 11) are set to shrink back to 11. The new
		// last piece, the given one, is left out of the loop because the walker restarts on it.
		for (int c=2; c<pieceCounts[piece.id]-1; c++) {
			if (pieces[piece.id][c].depth > 11)
				pieces[piece.id][c].solid = true;
			pieces[piece.id][c].cost = 11;
		}
	}
	
	/**
	 * Unlinks every piece from its cell and empties all lanes; cell flags, effects, particles and
	 * the walker are left alone.
	 */
	private void resetBoard() {
		for (int r=0; r<7; r++) {
			pieceCounts[r] = 0;
			laneFinished[r] = false;
			for (int c=0; c<100; c++) {
				SlotData data;
				if ((data = pieces[r][c]) != null) {
					cells[data.top][data.right].item = null;
					pieces[r][c] = null;
				}
			}
		}
	}
	
	// This method removes all pieces from the given lane after the first two.
	private void removePiecesFrom(int r) {
		// Clears path slots from 2 up to the first empty one, each with an effect, so cutting a
		// lane with n path pieces costs n from the budget.
		SlotData data;
		for (int c=2; c<100; c++)
			if ((data = pieces[r][c]) != null) {
				cells[data.top][data.right].item = null;
				pieces[r][c] = null;
				pieceCounts[r]--;
				spawnEffect(
						data.id,
						5 + data.top*45 + 45/2 - effectSprites[data.id].getFrameWidth()/2,
						15 + data.right*45 + 45/2 - effectSprites[data.id].getFrameHeight()/2);
			}
			else break;
	}
	
	/**
	 * finishMove runs before deselecting, so an interrupted walk still runs to the tail in a
	 * finishing mode.
	 */
	private void cancelMove() {
		finishMove();
		selectedLane = -1;
		pendingMove = 0;
	}
	
	// This method reconfigures state information after a move completes.
	private void finishMove() {
		// Puts the walker into finishing mode (1 if its lane is finished, 3 if not) and moves it
		// at once onto the next piece. If it had not passed step 7, the piece it leaves had not
		// yet been reset, so it is reset here. With no next piece the walker stays put, and the
		// walker step handles the ending on the next tick.
		if (walker.sprite == null) return;
		if (laneFinished[walker.sprite.id])
			walker.width = 1;
		else
			walker.width = 3;
		SlotData item = nextPieceAfter(walker.sprite);
		if (item == null)
			return;
		if (walker.y <= 7)
			resetPieceState(walker.sprite);
		walker.y = 1;
		walker.frame = 0;
		walker.sprite = item;
	}
	
	/**
	 * Returns the piece after data in its lane, or null at the lane's end. The search starts at
	 * slot 1, so a piece in slot 0 is never found and gives null, as does one in slot 99; a piece
	 * in slot 3 gives slot 4, which may be empty.
	 */
	private SlotData nextPieceAfter(SlotData data) {
		int c;
		for (c=1; c<100; c++)
			if (data == pieces[data.id][c]) break;
		if (c + 1 < 100)
			return pieces[data.id][c + 1];
		return null;
	}
	
	// This method starts a state change for the visitor.
	private void startMove(SlotData data) {
		// Sets the walker to step 1 on the piece in walking mode (width 0) and zeroes the piece's
		// growth, hiding its overlay until the walker leaves it.
		walker.sprite = data;
		walker.y = 1;
		walker.frame = 0;
		walker.height = 0;
		walker.width = 0;
		walker.sprite.left = 0;
		walker.sprite.depth = 0;
		walker.sprite.cost = 0;
	}
	
	// This method switches the selection indicator to a new piece.
	private void startSelection(SlotData data, int n) {
		// x = 1 starts the blink counter, which draw and incrementCount treat as an active
		// selection.
		selection.image = data;
		selection.y = n;
		selection.x = 1;
		selection.frame = 0;
	}
	
	/**
	 * Makes data slot 1, the start of the chain, and moves the other endpoint to slot 0, fixing
	 * both stored indices; a piece already in slot 1 is left alone.
	 */
	private void moveToFront(SlotData data) {
		if (data.bottom != 1) {
			pieces[data.id][0] = pieces[data.id][1];
			pieces[data.id][1] = data;
			pieces[data.id][1].bottom = 1;
			pieces[data.id][0].bottom = 0;
		}
	}
	
	/**
	 * Restarts growth toward 11, or toward 22 for endpoints, from depth 1 and frame 0; the growth
	 * step in incrementCount carries it out.
	 */
	private static void resetPieceState(SlotData data) {
		data.depth = 1;
		data.cost = 11;
		data.left = 0;
		if (data.visible)
			data.cost = 22;
	}
	
	// This method stores the current game state for later return.
	public final void saveState() {
		// Writes, in order: byte level, boolean showHelp, byte hintsLeft, long score, shorts
		// bonus, remainingPieces, animFrame and slideOffset, byte outcome and short finalScore.
		// Then for each lane come a boolean finished flag, a byte count and one packed cell byte
		// per piece. Any exception ends writing early, and whatever was written is still saved.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(out);
		try {
			stream.writeByte(level);
			stream.writeBoolean(showHelp);
			stream.writeByte(hintsLeft);
			stream.writeLong(score);
			stream.writeShort(bonus);
			stream.writeShort(remainingPieces);
			stream.writeShort(animFrame);
			stream.writeShort(slideOffset);
			stream.writeByte(outcome);
			stream.writeShort(finalScore);
			for (int r=0; r<7; r++) {
				stream.writeBoolean(laneFinished[r]);
				stream.writeByte(pieceCounts[r]);
				for (int c=0; c<pieceCounts[r]; c++) {
					// Cells pack as x << 4 | y, so x 9, y 9 is written as 153 in one byte.
					int i = 0 | (pieces[r][c].top << 4) | pieces[r][c].right;
					stream.writeByte(i);
				}
			}
		}
		catch (Exception e) {}
		app.saveBytes("game", out.toByteArray());
		// The stored unlocked level only ever rises.
		int n = app.loadInt("UnlockedLevel", 0);
		if (level > n)
			app.saveInt("UnlockedLevel", level);
	}
	
	// This method returns to a previously stored game state, returning true on success.
	public final boolean loadState(int modes) {
		// Mode 0 restores the whole saved game. Mode 1 keeps the current level, takes hintsLeft
		// and score, and rebuilds a fresh board. Any other mode reads no level or showHelp byte.
		ByteArrayInputStream in = null;
		DataInputStream stream = null;
		in = app.prefsNodeExists("game") ? new ByteArrayInputStream(app.loadBytes("game")) : in;
		if (in != null)
			stream = new DataInputStream(in);
		if (stream == null) return false;
		try {
			// The reads below must follow the exact order and widths used by saveState. With modes
			// 1 only level, showHelp, hintsLeft and score are consumed, and level and showHelp are
			// read and discarded.
			if (modes == 0) level = stream.readByte();
			else
				if (modes == 1) stream.readByte();
			// The board is rebuilt for the level before the remaining fields are read. initLevel
			// recomputes bonus and remainingPieces, so the stored values have to overwrite them
			// afterwards, not the other way round.
			resetLevel();
			if (modes == 0) showHelp = stream.readBoolean();
			else
				if (modes == 1) stream.readBoolean();
			hintsLeft = stream.readByte();
			score = (int)stream.readLong();
			if (modes == 0) {
				bonus = stream.readShort();
				remainingPieces = stream.readShort();
				animFrame = stream.readShort();
				slideOffset = stream.readShort();
				outcome = stream.readByte();
				finalScore = stream.readShort();
			}
			else
				if (modes == 1) return true;
			// Clears the pieces that initLevel placed, so placePiece fills each lane from slot 0
			// in the saved order and the first two bytes restore the endpoints.
			resetBoard();
			for (int r=0; r<7; r++) {
				laneFinished[r] = stream.readBoolean();
				byte n = stream.readByte();
				for (int c=0; c<n; c++) {
					// A stored 153 reads back as -103; (b >> 4) & 0x0f gives 9 and b & 0x0f gives
					// 9, so masking recovers the cell despite the sign.
					byte b = stream.readByte();
					placePiece(r, (b >> 4) & 0x0f, b & 0x0f, c < 2);
					if (pieces[r][c].visible == false) {
						// Path pieces are restored already grown, to 22 with frame 21 on finished
						// lanes and to 11 with frame 10 on others, with no walker running.
						pieces[r][c].left = laneFinished[r] ? 21 : 10;
						pieces[r][c].depth = pieces[r][c].cost = laneFinished[r] ? 22 : 11;
					}
				}
			}
			return true;
		}
		catch (Exception e) {
			// Any failed read, such as data ending early, returns false and leaves the board
			// partly rebuilt.
			return false;
		}
	}
	
	// This method resets the game to the beginning of level zero.
	public final void resetGame() {
		// Starts over at level 0 with a fresh score and ten hints, clearing the overlay and the
		// bar blink before the board is rebuilt, and asks the app to show its hint.
		level = 0;
		score = 0;
		hintsLeft = 10;
		slideOffset = 0;
		animFrame = 0;
		hintState = 0;
		hintTimer = 0;
		resetLevel();
		app.showHint = true;
	}
	
	/**
	 * Clears the overlay at once, so the actions tied to frames 64 and 82 do not run.
	 */
	public final void resetSlide() {
		slideOffset = 0;
		animFrame = 0;
	}
	
	// This method returns the number of path cells plus ten.
	private int countPieces() {
		// With 30 reference cells this gives 40, which sets both the starting budget and the full
		// width of the progress bar.
		int n = 10;
		for (int r=0; r<7; r++)
			for (int c=0; c<100; c++)
				if (pathCodes[r][c] != -1)
					n++;
		return n;
	}
	
	private static int abs(int i) { return (i < 0) ? -i : i; }
	
}
