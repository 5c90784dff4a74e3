/*
 * Grid snake that moves across GameGrid with wrap-around edges, eats pickups and draws itself from
 * sprite sheets. Segment positions and directions live in parallel arrays with the head at index
 * 0. Each update call toggles blink and moves only on every second call, while paintHead draws the
 * head half a tile back on the moving frame, giving a half-step animation. Cell values decide the
 * outcome of a move: positive cells block, and negative cells are pickups passed to handleEvent. A
 * powerup timer lets the head deflect off obstacles instead of dying.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Snake {

	// Direction constants
	static final public String[] directionNames = new String[] {"LEFT", "RIGHT", "UP","DOWN", "NONE"};  
	static final public int LEFT = 0;
	static final public int RIGHT = 1;
	static final public int UP = 2;
	static final public int DOWN = 3;
	static final public int NONE = 4;
	// Direction helpers
	static final public int[] dx = { -1, 1, 0, 0 }, dy = { 0, 0, -1, 1 }, opposite = { RIGHT, LEFT, DOWN, UP };
	// Sprite frame indexed by segment direction and next segment direction
	static final public int[][] bodyFrames = { { 0, 0, 3, 5 }, { 0, 0, 2, 4 }, { 4, 5, 1, 1 }, { 2, 3, 1, 1 } },
		halvesFrames = { { 0, 1, 7, 11 }, { 0, 1, 5, 9 }, { 8, 10, 2, 3 }, { 4, 6, 2, 3 } };
		
	/**
	 * Movement delay per board level; eight entries cover levels 0 to 7.
	 */
	static final public int speeds[] = { 2, 2, 2, 3, 3, 3, 3, 3 };	
	
	public int moveSpeed;
	public int delayFrames;
	public int speedBoost;
	public int boostTimer;
	public int effectTimer; // powerup effect
	public int length;
	public int targetLength;
	
	public boolean dead;
	
	/**
	 * Capacity 32 bounds length; growTarget caps targetLength at the same value.
	 */
	public int[] xs = new int[32];
	public int[] ys = new int[32];
	public int[] dirs = new int[32];	
	
	public int lives;
	public int direction;
	public int queuedDir;
	public int prevDir;
	public int scoreAccum;
	
	public boolean gameOver = false;
	
	public GameGrid board;
	
	public Image normalHead, normalBody, normalTail, normalHalves;
	public Image fastHead, fastBody, fastTail, fastHalves;
	public Image slowHead, slowBody, slowTail, slowHalves;

	public int offsetX, offsetY;

	/**
	 * The draw offset is taken from AppCore.instance.board rather than b, so that board must
	 * already be positioned.
	 */
	public Snake(GameGrid b) {
		board = b;
		offsetX = AppCore.instance.board.boardX;
		offsetY = AppCore.instance.board.boardY;
	}
	
	public void loadNormalImages() {
		normalHead = AppUtils.instance.loadImage("/snake_head_normal.png");
		normalBody = AppUtils.instance.loadImage("/snake_body_normal.png");
		normalTail = AppUtils.instance.loadImage("/snake_tail_normal.png");
		normalHalves = AppUtils.instance.loadImage("/snake_body_halves_normal.png");
	}
	
	public void loadFastImages() {
		fastHead = AppUtils.instance.loadImage("/snake_head_fast.png");
		fastBody = AppUtils.instance.loadImage("/snake_body_fast.png");
		fastTail = AppUtils.instance.loadImage("/snake_tail_fast.png");
		fastHalves = AppUtils.instance.loadImage("/snake_body_halves_fast.png");
	}

	public void loadSlowImages() {
		slowHead = AppUtils.instance.loadImage("/snake_head_slow.png");
		slowBody = AppUtils.instance.loadImage("/snake_body_slow.png");
		slowTail = AppUtils.instance.loadImage("/snake_tail_slow.png");
		slowHalves = AppUtils.instance.loadImage("/snake_body_halves_slow.png");
	}

	public void resetState() {
		lives = 3;
		scoreAccum = 0;
	}
	
	/**
	 * Lays out three segments trailing opposite to dir, e.g. RIGHT from (5, 5) gives (5, 5), (4,
	 * 5), (3, 5). Unused slots are parked at -1000, outside the grid.
	 */
	public void spawn(int startX, int startY, int dir, int bonus) {
		prevDir = UP;
		direction = dir;
		queuedDir = NONE;
		dirs[0] = dir;
		xs[0] = startX;
		ys[0] = startY;
		for (int i = 1; i < xs.length; i++) {
			if (i < 3) {
				xs[i] = xs[i - 1] - dx[dir];
				ys[i] = ys[i - 1] - dy[dir];
			} else {
				xs[i] = -1000;
				ys[i] = -1000;
			}
			dirs[i] = dir;
		}
		length = targetLength = 3;
		gameOver = false;
		applySpeed(bonus);
	}

	public void applySpeed(int bonus) {
		moveSpeed = 5;
		delayFrames = speeds[board.level];
		speedBoost = 0;
		boostTimer = 0;
		effectTimer = 0;
	}

	/**
	 * Shrinking happens on every call, growth only on move calls. When the next cell is taken and
	 * the powerup timer has run out, the snake dies at once. Otherwise it tries the previous axis
	 * direction, then its opposite, and dies only if all three are blocked.
	 */
	public void update() {
		if (boostTimer > 0) boostTimer--;
		else {boostTimer = 0;  speedBoost = 0; }
		if(effectTimer > 0) effectTimer--;
		
		if (length > targetLength) {
			length--;
		}
		blink = !blink;
		if (blink)
			return;
		if (length < targetLength) {
			length++;
		}
		// A queued turn is applied only after the head has actually taken the last requested
		// direction.
		if (dirs[0] == direction && queuedDir != NONE) {
			if(canMoveTo(queuedDir)) direction = queuedDir;
			queuedDir = NONE;
		}
		int dir = direction;
		int nx = nextX(xs[0], dir);
		int ny = nextY(ys[0], dir);
		boolean border = isBlocked(nx, ny, true);
		boolean body = isBodyAt(nx, ny, true);
		if (!border && !body) {
			turnHead(dir, false);
			moveHead(nx, ny);
			return;
		}
		if(effectTimer <= 0) { die(); return; }		
		dir = prevDir;
		nx = nextX(xs[0], dir);
		ny = nextY(ys[0], dir);
		border = isBlocked(nx, ny, true);
		body = isBodyAt(nx, ny, true);
		if (!border && !body) {
			turnHead(dir, true);
			moveHead(nx, ny);
			return;
		}
		dir = opposite[dir];
		nx = nextX(xs[0], dir);
		ny = nextY(ys[0], dir);
		border = isBlocked(nx, ny, true);
		body = isBodyAt(nx, ny, true);
		if (!border && !body) {
			turnHead(dir, true);
			moveHead(nx, ny);
			return;
		}
		die();
	}

	public void die() {
		onHit(false);
		gameOver = true;
	}
	
	/**
	 * prevDir records the old direction only on a perpendicular turn. A free turn is a forced
	 * deflection, so it also replaces the steering direction and drops any queued input.
	 */
	public void turnHead(int dir, boolean freeTurn) {
		if (dirs[0] == UP || dirs[0] == DOWN) {
			if (dir == LEFT || dir == RIGHT)
				prevDir = dirs[0];
		} else {
			if (dir == UP || dir == DOWN)
				prevDir = dirs[0];
		}
		dirs[0] = dir;
		if (!freeTurn)
			return;
		direction = dir;
		queuedDir = NONE;
	}

	/**
	 * Wraps at the edges: with 20 columns, x 19 moving RIGHT becomes 0, and x 0 moving LEFT
	 * becomes 19.
	 */
	public int nextX(int curX, int dir) {
		int nx = curX + dx[dir];
		if (nx >= GameGrid.columns)
			nx = 0;
		if (nx < 0)
			nx = GameGrid.columns - 1;
		return nx;
	}

	public int nextY(int curY, int dir) {
		int ny = curY + dy[dir];
		if (ny >= GameGrid.rows)
			ny = 0;
		if (ny < 0)
			ny = GameGrid.rows - 1;
		return ny;
	}

	/**
	 * Shifts segments from the tail toward the head. After update has raised length, the new last
	 * slot copies the old tail position, so the snake grows from its tail.
	 */
	public void moveHead(int nx, int ny) {
		if (gameOver) return;		
		for (int i = length - 1; i > 0; i--) {
			xs[i] = xs[i - 1];
			ys[i] = ys[i - 1];
			dirs[i] = dirs[i - 1];
		}
		xs[0] = nx;
		ys[0] = ny;
		if (xs[0] >= GameGrid.columns) {
			xs[0] = 0;		
		} else if (xs[0] < 0)
			xs[0] = GameGrid.columns - 1;
		if (ys[0] >= GameGrid.rows) {
			ys[0] = 0;		
		} else if (ys[0] < 0)
			ys[0] = GameGrid.rows - 1;
		checkPickup();
	}

	/**
	 * paintHead must run before the overlay because it stores headX, headY and iconX. The sheet is
	 * shifted left by nine icon widths to show icon column 9 over the head, and during the last 25
	 * timer ticks it flickers with blink.
	 */
	public void paint(Graphics g) {
		paintHead(g);
		paintBody(g);
		if(effectTimer > 0) {
			if(effectTimer < 25 && blink) return;
			setClipAt(g, headX, headY, GameGrid.tileSize, GameGrid.tileSize);
			drawImage(g, Sprites.instance.iconSheet, iconX, headY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void paintHead(Graphics g) {
		int drawX = xs[0] * GameGrid.tileSize;
		int drawY = ys[0] * GameGrid.tileSize;	
		if (!blink) {
			drawX -= (dx[dirs[0]] * GameGrid.tileSize / 2);
			drawY -= (dy[dirs[0]] * GameGrid.tileSize / 2);
		}
		
		setClipAt(g, drawX, drawY, GameGrid.tileSize, GameGrid.tileSize);
		headX = drawX;
		iconX = drawX - (Constants.iconSize * 9);
		// The head sheet holds one tileSize-wide frame per direction. The image is shifted left so the
		// clip shows frame dirs[0].
		drawX -= dirs[0] * GameGrid.tileSize;
		headY = drawY;
		Image head = ( speedBoost > 0) ? this.fastHead
				: (speedBoost < 0) ? slowHead : normalHead;
		drawImage(g, head, drawX, drawY, Graphics.TOP | Graphics.LEFT);
	}
	
	public boolean blink = false;
	private int headY;
	private int iconX;
	private int headX;

	/**
	 * The sheet set follows the sign of speedBoost. The tail frame column is its direction, plus
	 * four columns while blinking. The segment before the tail uses the halves sheet while
	 * blinking, and blinking is suppressed while length is still changing.
	 */
	public void paintBody(Graphics g) {
		Image tail = (speedBoost > 0) ? this.fastTail : (speedBoost < 0) ? slowTail
				: normalTail;
		Image halves = (speedBoost > 0) ? this.fastHalves
				: (speedBoost < 0) ? slowHalves : normalHalves;
		Image body = (speedBoost > 0) ? this.fastBody : (speedBoost < 0) ? slowBody
				: normalBody;
		boolean blinking = blink;
		if (length != targetLength)
			blinking = false;
		int drawX = 0;
		for (int i = 1; i < length; i++) {
			// Draw
			drawX = xs[i] * GameGrid.tileSize;
			int drawY = ys[i] * GameGrid.tileSize;			
			setClipAt(g, drawX, drawY, GameGrid.tileSize, GameGrid.tileSize);
			if (i == length - 1) {
				drawX = drawX -(dirs[i] * GameGrid.tileSize);
				if (blinking)
					drawX -= GameGrid.tileSize * 4;
				drawImage(g, tail, drawX, drawY, Graphics.TOP | Graphics.LEFT);
			} else if (i == length - 2 && blinking) {
				int frame = halvesFrames[dirs[i]][dirs[i + 1]];
				drawX = drawX - (GameGrid.tileSize * frame);
				drawImage(g, halves, drawX, drawY, Graphics.TOP | Graphics.LEFT);
			} else {
				int frame = bodyFrames[dirs[i]][dirs[i + 1]];
				drawX = drawX - (GameGrid.tileSize * frame);
				drawImage(g, body, drawX, drawY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public void checkPickup() {
		int v = GameGrid.cells[ys[0]][xs[0]];
		if (v < 0)
			handleEvent(xs[0], ys[0], v);
	}

	/**
	 * Zero and negative cells are passable; only positive values block.
	 */
	public boolean isBlocked(int x, int y, boolean allowGate) {
		int v = GameGrid.cells[y][x];
		if (v == 0)
			return false;
		if (v < 0) {
			return false;
		}
		return true;
	}

	/**
	 * A life is gained when the score crosses a multiple of 10000, e.g. 9950 + 100 = 10050.
	 */
	public void addScore(int v) {
		int before = scoreAccum / 10000;
		scoreAccum += v;
		int after = scoreAccum / 10000;
		if (before != after)
			gainLife();
	}

	public void gainLife() {
		if (lives >= 5)
			return;
		lives++;
		AppCore.instance.showPickupMessage(7);
	}

	/**
	 * Only the plain -1 pickup clears its cell; other event cells stay on the board, and every
	 * event cell is redrawn.
	 */
	public void handleEvent(int tx, int ty, int v) {
		switch (v) {
		case -7:
			effectTimer = 100;
			break;
		case -6:
			addTime();
			break;
		case -5:
			setFast();
			break;
		case -4:
			shrink();
			break;
		case -3:
			addScore(100);
			setSpeedUpBoost();
			break;
		case -2:
			setSlow();
			break;
		case -1:
			addScore(100);
			growTarget();
			board.clearCell(tx, ty);
			break;
		default:
			break;
		}
		if (v != -1) {
			// Events -2 to -7 show status messages 1 to 6. A plain -1 pickup shows nothing here.
			AppCore.instance.showPickupMessage(-1 - v);
		}
		board.redrawCell(tx, ty);
	}

	public void shrink() {
		targetLength = 3;
	}

	public void addTime() {
		AppCore.instance.addTime();
	}

	public void setFast() {
		delayFrames = speeds[board.level];
		moveSpeed = 6;
	}

	/**
	 * A slow pickup cancels any positive boost and then stacks, so two in a row give -8. Each
	 * pickup restarts the 50-tick timer.
	 */
	public void setSlow() {		
		if(speedBoost > 0) speedBoost = 0;		
		speedBoost -= 4;
		boostTimer = 50;
	}

	/**
	 * Cancels any slowdown first; repeated pickups stack +2 each.
	 */
	public void setSpeedUpBoost() {
		if(speedBoost < 0) speedBoost = 0;	
		speedBoost += 2;
		boostTimer = 50;
	}

	/**
	 * Clamped to 3..11, e.g. 5 + (-4) = 1 becomes 3.
	 */
	public int getSpeed() {
		int e = moveSpeed;
		if (boostTimer > 0)	e += speedBoost;
		if (e > 11) e = 11;
		if (e < 3) e = 3;
		return e;
	}
	
	public void growTarget() {
		targetLength++;
		if (targetLength > 32)
			targetLength = 32;
	}
	
	/**
	 * Index 0 is skipped, so only segments behind the head count.
	 */
	public boolean isBodyAt(int x, int y, boolean collision) {
		for (int i = 1; i < length; i++) {
			if (xs[i] == x && ys[i] == y)
				return true;
		}
		return false;
	}

	/**
	 * While the head is still mid-turn, only the first request is buffered. Otherwise the new
	 * direction takes effect at once if its cell is free.
	 */
	public void queueDirection(int dirNew) {
		if (dirs[0] != direction) {
			if (queuedDir == NONE)
				queuedDir = dirNew;
			return;
		} 
		if(!canMoveTo(dirNew)) return;		
		direction = dirNew;
	}

	public boolean canMoveTo(int dirNew) {
		int e = xs[0] + dx[dirNew];
		int f = ys[0] + dy[dirNew];
		if (e >= GameGrid.columns) e = 0;
		if (e < 0) e = GameGrid.columns - 1;
		if (f >= GameGrid.rows) f = 0;
		if (f < 0) f = GameGrid.rows - 1;
		if(isBlocked(e, f, true)) return false;
		if(isBodyAt(e, f, true)) return false;
		return true;
	}

	public void onIdle() {
				
	}
	
	public void drawImage(Graphics g, Image img, int x, int y, int anch) {
		g.drawImage(img, x + offsetX, y + offsetY, anch);
	}

	public void setClipAt(Graphics g, int x, int y, int i, int j) {
		g.setClip(x + offsetX, y + offsetY, i, j);
	}

	/**
	 * die passes false, so dead is set only by a time-up hit.
	 */
	public void onHit(boolean timeUp) {
		moveSpeed = 6;
		lives--;
		blink = true;
		dead = timeUp;
		AppCore.instance.showCrash();
	}
	
}
