/*
 * Simulates the fielding side of a cricket-style match on a fixed 128×160 canvas, draws it, and
 * saves and restores the match state. Ball and fielder positions are kept in 16.16 fixed point and
 * shifted right by 16 to get whole units for distances and drawing. updateGame runs once per frame
 * and branches on lastCategory. In it, kickBall throws the ball, advanceBall predicts where it
 * lands, assignFielders picks the nearest outfielders to chase those points, and moveFielder steps
 * each fielder and changes phase when one reaches the ball. All state is static and shared between
 * these methods, and writeState and readState must keep one identical field order.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tracker extends FullCanvas implements Runnable {

	public static int currentDelivery;
	public static int gameState2;
	private static String[] cricketWords = { "swing", "wickets", "six", "duck", "howzat", "four", "bounce" };
	private static Image logoImage;
	public static boolean invertY = false;
	private static Image[][] batterImageList;
	private static byte[][] batterDataList;
	private static Image backgroundImage;
	private static Image scoreImage;
	private static byte[] bodyFrames;
	private static byte[] bowlMeterData;
	public static int gameState3;
	private static int prevX;
	private static int prevY;
	// Ball state in 16.16 fixed point: x, y, z, vx, vy, vz, ..., [9] = touch count
	private static int[] ballPhysics = null;
	private static int activeIndex;
	private static int deliveryCount;
	/**
	 * Indexed by deliveryCount in updateGame; the value it holds is passed to findShotIndex to
	 * pick a slot.
	 */
	public static int[] sideOrder = { 0, 1 };
	/**
	 * One row per side, chosen by playerIndex, with eleven slots each. The category-2 step sets a
	 * slot's availability to 0, sets its ballDirs entry to 1 and subtracts anim from its
	 * ballDeltas entry. All three tables are saved whole, so changing a row length changes the
	 * save layout.
	 */
	public static int[][] ballAvailable = {
		{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
		{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }
	};
	public static int[][] ballDirs = {
		{ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 },
		{ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 }
	};
	public static int[][] ballDeltas = {
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
	};
	private static int shotIndex;
	private static int prevOffsetX;
	private static int prevOffsetY;
	private static int ballX;
	private static int ballY;
	private static int spriteIdx;
	private static int batsmanVariant;
	private static int[] battingScores = { 0, 0 };
	private static int[] ballCounts = { 0, 0 };
	private static int ballsInOver;
	public static int currentBall;
	private static int[] deltaMinus = { -1, -1 };
	private static int[] deltaPlus = { 1, 1 };
	public static int[] fieldPlayerIds = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static int lastCategory;
	/**
	 * Fielder positions in 16.16 fixed point as {x, y}. Entries 0 and 1 are always sent to the
	 * pitch ends at y = ±1004 units, and the rest are candidates for chasing the ball.
	 */
	private static int[][] fielderPos;
	public static int ballType;
	public static int cameraY;
	/**
	 * Holds fielder indices, not scores: for each of the two targets in nearestPositions, the
	 * fielder assignFielders chose to chase it.
	 */
	private static int[] batsmanScores;
	/**
	 * Two predicted ball positions in 16.16 fixed point, filled by advanceBall: [0] where the ball
	 * comes down to the target height, and [1] ten velocity steps beyond that.
	 */
	private static int[][] nearestPositions;
	/**
	 * False after kickBall; the first category-3 frame only sets it and starts the wait clock.
	 */
	private static boolean ballReleased;
	/**
	 * Index of the fielder that last came within reach of the ball, set by moveFielder; 0 or 1
	 * means an end fielder holds it.
	 */
	private static int returnTimer;
	/**
	 * frameTime of the last assignFielders call; category 0 reassigns chasers once more than one
	 * frame has passed since then.
	 */
	private static int helpPageCount;
	/**
	 * Set by kickBall; while it is true isBallFarAway returns false.
	 */
	private static boolean active2;
	private static int[] batterStats = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static int[] batterStats2 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Set by kickBall; while it is true the outfielder branch of category 3 throws no more.
	 */
	private static boolean ballLanded;
	/**
	 * Touch count in ballPhysics[9] at the moment of the last kickBall; moveFielder compares
	 * against it.
	 */
	private static int counter;
	/**
	 * Packed 0xAARRGGBB colours indexed by team id; drawField paints fielders with one of them.
	 */
	public static int[] colorPalette = { -3983263, -527833, -14664000, -15632641, -10838456, -3444224, -13553359,
			-13089591, -9105389, -15843966, -15985865, -14667923, -14785214, -16486583, -3587328, -9760994 };
	public static int aiLevel;
	public static int difficultyLevel;
	public static int[] teamIds = { 0, 0 };
	public static int byes;
	public static int legByes;
	public static int ballsBowled2;
	public static int ballCount2;
	public static int playerIndex;
	public static int[] ammo = { 0, 0 };
	public static int[] bonusPoints = { 0, 0 };
	private static int anim;
	public static int[] batterRuns = { 0, 0 };
	public static int[] batterBalls = { 0, 0 };
	public static boolean ballResult;
	private static boolean flagR;
	public static boolean battingFirst;
	public static boolean bowling;
	public static int lastBallCode;
	private static int bounceTime;
	public static int phaseTimer;
	private static int ballCycle;
	private static int dirtyFlag;
	private static int[][] aiTable;
	public static int[] ballPosition = { 0, 0 };
	/**
	 * Frame clock that helpPageCount and lastTurnStart are measured against.
	 */
	private static int frameTime;
	private static int lastTurnStart;

	// -------------------------------------------------------------------------
	// Draws the field view: ground, ball with its shadow, fielders and the
	// two batsmen at the bottom of the screen.
	// -------------------------------------------------------------------------
	private static void drawField(Graphics g) {
		dirtyFlag = 1;
		g.setColor(32, 204, 48);
		// The screen size is fixed at 128×160. The clip is set again after drawInfoImages so the
		// score image and batsmen draw on the full screen whatever clip that call leaves.
		g.setClip(0, 0, 128, 160);
		g.setColor(0x569443);
		g.fillRect(0, 0, 128, 160);
		g.setColor(164, 176, 132); // outer ring
		g.fillArc(1, 33, 128, 85, 0, 360);
		g.setColor(108, 126, 56); // inner ring
		g.fillArc(3, 35, 124, 81, 0, 360);
		// Anchor 3 is HCENTER|VCENTER, so the image is centred on (64, 75), the same centre that
		// projectPoint is given for the field.
		g.drawImage(backgroundImage, 64, 75, 3);
		// In gameState3 19 neither the ball nor its shadow is drawn.
		if (gameState3 != 19) {
			g.setGrayScale(0);
			// The shadow projects the ball's x and y at height 0 and the ball at its real height,
			// so the gap between the two dots shows how high it is.
			int[] shadowPt = projectPoint(ballPhysics[0] >> 16, ballPhysics[1] >> 16, 0, 75);
			g.fillRect(shadowPt[0] - 1, shadowPt[1] - 1, 2, 2);
			g.setGrayScale(255);
			int[] ballScreenPt = projectPoint(ballPhysics[0] >> 16, ballPhysics[1] >> 16, ballPhysics[2] >> 16, 75);
			g.fillRect(ballScreenPt[0] - 1, ballScreenPt[1] - 1, 2, 2);
		}
		// Fielders use the colour of the team opposite playerIndex.
		g.setColor(colorPalette[teamIds[1 - playerIndex]]);
		for (int i = 0; i < 11; i++) {
			int[] pt = projectPoint(fielderPos[i][0] >> 16, fielderPos[i][1] >> 16, 0, 75);
			g.fillRect(pt[0] - 1, pt[1] - 1, 3, 3);
		}
		drawInfoImages(g);
		g.setClip(0, 0, 128, 160);
		g.drawImage(scoreImage, 64, 160 - MenuScreen.lineHeights[0], Graphics.HCENTER | Graphics.BOTTOM);
		// side chooses which batter images go in the lower slot: 1 when ballY is positive, or when
		// ballY is zero and ballX is positive. The loop then flips it so the other side fills the
		// upper slot.
		int side;
		if (ballY > 0 || (ballY == 0 && ballX > 0))
			side = 1;
		else
			side = 0;
		for (int dir = -1; dir < 2; dir += 2) {
			// With lineHeights[0] = 10 and ballX = 190, dir -1 draws at (54, 150) and dir 1 at
			// (74, 138). Both are offset by -64 on each axis before drawSprites.
			int sx = 64 + dir * (ballX / 19);
			int sy = 160 - MenuScreen.lineHeights[0] - 6 + dir * -6;
			drawSprites(g, spriteIdx, batterDataList[side], sx - 64, sy - 64, batterImageList[side]);
			side = 1 - side;
		}
	}

	// -------------------------------------------------------------------------
	// Steps the ball forward until its height drops to targetZ, applying
	// gravity each step; stores that point and a point further along the path.
	// -------------------------------------------------------------------------

	private static void advanceBall(int targetZ) {
		// Works on local copies, so ballPhysics is not moved; only nearestPositions is written.
		int bx = ballPhysics[0];
		int by = ballPhysics[1];
		int bz = ballPhysics[2];
		int vz = ballPhysics[5];
		// Each step adds the velocity and takes 32768 (0.5 unit) off vz, so the loop always ends.
		// From kickBall, z = 150 units with vz = 0 reaches exactly 0 after 25 steps, since 150 −
		// 0.25·n·(n−1) = 0 at n = 25. At or below targetZ, no step is taken.
		while (bz > targetZ) {
			bx += ballPhysics[3];
			by += ballPhysics[4];
			bz += vz;
			vz -= 32768;
		}
		nearestPositions[0][0] = bx;
		nearestPositions[0][1] = by;
		int step = 1;
		// The body runs once, placing the second target ten velocity steps past the first.
		while (step < 2) {
			nearestPositions[1][0] = nearestPositions[0][0] + ballPhysics[3] * 10;
			nearestPositions[1][1] = nearestPositions[0][1] + ballPhysics[4] * 10;
			step++;
		}
	}

	// -------------------------------------------------------------------------
	// Choose the best available fielder for each catch target position.
	// Fielders are scored by Euclidean distance; closer candidates take priority.
	// -------------------------------------------------------------------------

	private static void assignFielders() {
		for (int side = 0; side < 2; side++) {
			// Index 2 is the fallback. The 6182-unit sentinel is replaced by the first free
			// fielder nearer than it.
			batsmanScores[side] = 2;
			int bestX = 6182;
			int bestY = 6182;
			// The search starts at 2 because fielders 0 and 1 guard the pitch ends.
			int i = 2;
			while (i < fielderPos.length) {
				boolean taken = false;
				// Fielders already picked for an earlier target are skipped, so the two chasers
				// differ whenever both beat the sentinel.
				for (int j = 0; j < side; j++) {
					if (batsmanScores[j] == i) {
						taken = true;
						break;
					}
				}
				if (!taken) {
					int dx = (fielderPos[i][0] >> 16) - (nearestPositions[side][0] >> 16);
					int dy = (fielderPos[i][1] >> 16) - (nearestPositions[side][1] >> 16);
					int bdx = bestX - (nearestPositions[side][0] >> 16);
					int bdy = bestY - (nearestPositions[side][1] >> 16);
					// Squared whole-unit distances are compared, so no square root is needed; on a
					// tie the earlier fielder stays.
					if (dx * dx + dy * dy < bdx * bdx + bdy * bdy) {
						batsmanScores[side] = i;
						bestX = fielderPos[i][0] >> 16;
						bestY = fielderPos[i][1] >> 16;
					}
				}
				i++;
			}
		}
		helpPageCount = frameTime;
	}

	// -------------------------------------------------------------------------
	// Per-frame update of the fielding phase
	// -------------------------------------------------------------------------
	private static void updateGame() {
		// Cases that break fall through to setCategory(3) at the end, while cases that return keep
		// the current phase.
		switch (lastCategory) {
		case 0: {
			// Fielder movement while ball is in flight
			if (frameTime - helpPageCount > 1)
				assignFielders();
			// Each chaser heads for its predicted point from advanceBall.
			int i = 0;
			while (i < 2) {
				moveFielder(batsmanScores[i], nearestPositions[i][0], nearestPositions[i][1]);
				i++;
			}
			// fielders 0 and 1 go back to the two ends of the pitch
			moveFielder(0, 0, 65798144);
			moveFielder(1, 0, -65798144);
			return;
		}
		case 2: {
			// With flagR set, the category-2 bookkeeping is skipped and play goes straight to
			// category 3.
			if (flagR) {
				break;
			}
			// The slot of the current delivery is marked as used and anim is charged to both ammo
			// and the slot's delta. The info images are rebuilt before a new round starts.
			int idx = findShotIndex(sideOrder[deliveryCount]);
			ballAvailable[playerIndex][idx] = 0;
			ballDirs[playerIndex][idx] = 1;
			shotIndex = deliveryCount;
			markDirty();
			lastTurnStart = frameTime;
			ammo[playerIndex] -= anim;
			ballDeltas[playerIndex][idx] -= anim;
			buildInfoImages();
			startRound(true);
			return;
		}
		case 3: {
			// 65798144 is 1004 << 16, the end position that is checked exactly below.
			moveFielder(0, 0, 65798144);
			moveFielder(1, 0, -65798144);
			if (!ballReleased) {
				ballReleased = true;
				lastTurnStart = frameTime;
				return;
			}
			// An end fielder holding the ball launches the shot once it stands exactly on its end;
			// until then the ball moves with it.
			if (returnTimer == 0 || returnTimer == 1) {
				if (fielderPos[returnTimer][1] == 65798144 || fielderPos[returnTimer][1] == -65798144) {
					launchShot();
				} else {
					// the fielder carries the ball
					ballPhysics[0] = fielderPos[returnTimer][0];
					ballPhysics[1] = fielderPos[returnTimer][1];
				}
			} else if (!ballLanded) {
				// An outfielder holds the ball still at 150 units height for 10 frames before
				// throwing.
				int elapsed = frameTime - lastTurnStart;
				ballPhysics[3] = ballPhysics[4] = ballPhysics[5] = 0;
				ballPhysics[2] = 150 * 65536;
				if (elapsed < 10) {
					return;
				}
				// throw the ball to whichever end is nearer
				int distX2 = (ballPhysics[0] >> 16) * (ballPhysics[0] >> 16);
				// The x term is the same on both sides, so only y decides. For y = 300 the squares
				// are 704² against 1304², so the throw goes to the +1004 end.
				int dist1 = ((ballPhysics[1] >> 16) - 1004) * ((ballPhysics[1] >> 16) - 1004);
				int dist2 = ((ballPhysics[1] >> 16) + 1004) * ((ballPhysics[1] >> 16) + 1004);
				if (distX2 + dist1 < distX2 + dist2) {
					// The throw waits until that end's fielder has arrived, and the check repeats
					// each frame until then.
					if ((fielderPos[0][1] >> 16) == 1004) {
						kickBall(0, 65798144);
					}
				} else {
					if ((fielderPos[1][1] >> 16) == -1004) {
						kickBall(0, -65798144);
					}
				}
			}
			return;
		}
		case 4:
			// On a first touch, category 2 follows when randomInRange(1, 4) returns 4. Otherwise
			// the count rises and play moves to category 3, as it does on any later touch.
			if (ballPhysics[9] == 1) {
				if (randomInRange(1, 4) == 4) {
					setCategory(2);
					return;
				}
				ballPhysics[9]++;
			}
			break;
		default:
			return;
		}
		setCategory(3);
	}

	// Moves a fielder towards (tx, ty) without overshooting, then checks whether it reached the ball.
	private static void moveFielder(int fidx, int tx, int ty) {
		// The old position and the target are kept so each axis can be checked for overshoot after
		// the step.
		int[] oldPos = { fielderPos[fidx][0], fielderPos[fidx][1] };
		int[] target = { tx, ty };
		// Offsets are shifted right by 4 before the angle lookup, and each axis moves 30 times the
		// table value. The y lookup reads 0x80, a quarter of the 512-step masked range, further
		// on.
		int ang = lookupAngle((tx - fielderPos[fidx][0]) >> 4, (ty - fielderPos[fidx][1]) >> 4);
		fielderPos[fidx][0] += sinLookup(ang & 0x1FF) * 30;
		fielderPos[fidx][1] += sinLookup((ang + 0x80) & 0x1FF) * 30;
		int axis = 0;
		while (axis < 2) {
			// An axis that crossed its target snaps onto it, so the fielder ends exactly on the
			// target; the end checks in category 3 depend on this equality.
			if ((oldPos[axis] <= target[axis] && fielderPos[fidx][axis] > target[axis])
					|| (oldPos[axis] >= target[axis] && fielderPos[fidx][axis] < target[axis])) {
				fielderPos[fidx][axis] = target[axis];
			}
			axis++;
		}
		// Until the touch count changes after a kickBall, outfielders skip the reach test, so only
		// fielders 0 and 1 can take the throw.
		if (counter == ballPhysics[9] && fidx != 0 && fidx != 1)
			return;
		int fx = fielderPos[fidx][0] >> 16;
		int fy = fielderPos[fidx][1] >> 16;
		int bx = ballPhysics[0] >> 16;
		int by = ballPhysics[1] >> 16;
		// Reach is 100 units horizontally with the ball no higher than 200 units. A fielder 30 and
		// 80 units away gives 900 + 6400 = 7300, which is within reach.
		if ((fx - bx) * (fx - bx) + (fy - by) * (fy - by) <= 10000 && (ballPhysics[2] >> 16) <= 200) {
			returnTimer = fidx;
			// With aiLevel 0, an outfielder, or an end fielder on a first touch, goes to category
			// 4; every other reach goes to category 3.
			if (aiLevel == 0 && ((fidx != 0 && fidx != 1) || ballPhysics[9] == 1)) {
				setCategory(4);
			} else {
				setCategory(3);
			}
		}
	}

	// Throws the ball along the ground towards (tx, ty).
	private static void kickBall(int tx, int ty) {
		// Same angle lookup as moveFielder but 100 times the table value per frame, and with no
		// vertical speed, so the throw runs along the ground.
		int ang = lookupAngle((tx - ballPhysics[0]) >> 4, (ty - ballPhysics[1]) >> 4);
		ballPhysics[3] = sinLookup(ang & 0x1FF) * 100;
		ballPhysics[4] = sinLookup((ang + 0x80) & 0x1FF) * 100;
		ballPhysics[5] = 0;
		ballPhysics[10] = 0;
		// Clearing ballReleased makes category 3 spend one arming frame again.
		ballReleased = false;
		active2 = true;
		ballLanded = true;
		counter = ballPhysics[9];
		// Predicts the landing point from the current height, which is 150 units when thrown from
		// category 3, then sends the nearest outfielders there while category 0 runs.
		advanceBall(0);
		assignFielders();
		setCategory(0);
	}

	/**
	 * True only when active2 is false and the first chaser is more than 1000 units (1000000
	 * squared) from the first predicted point.
	 */
	private static boolean isBallFarAway() {
		int targetX = nearestPositions[0][0] >> 16;
		int targetY = nearestPositions[0][1] >> 16;
		int fieldX = fielderPos[batsmanScores[0]][0] >> 16;
		int fieldY = fielderPos[batsmanScores[0]][1] >> 16;
		return !active2 && (targetX - fieldX) * (targetX - fieldX) + (targetY - fieldY) * (targetY - fieldY) > 1000000;
	}

	// -------------------------------------------------------------------------
	// Restores the match state from a saved buffer; returns the offset after it.
	// -------------------------------------------------------------------------

	public static int readState(byte[] data, int p_idx) {
		// Reads 177 four-byte ints and three flag bytes, 711 bytes with the current array lengths,
		// in exactly the order writeState writes them. The loops take their lengths from the live
		// arrays, so resizing any array shifts every later field.
		int i_idx = p_idx;
		activeIndex = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		for (int i = 0; i < 2; i++) {
			sideOrder[i] = MenuScreen.readInt32(data, i_idx);
			i_idx += 4;
		}
		for (int side = 0; side < 2; side++) {
			for (int k = 0; k < ballAvailable[side].length; k++) {
				ballAvailable[side][k] = MenuScreen.readInt32(data, i_idx);
				i_idx += 4;
			}
		}
		for (int side = 0; side < 2; side++) {
			for (int k = 0; k < ballDirs[side].length; k++) {
				ballDirs[side][k] = MenuScreen.readInt32(data, i_idx);
				i_idx += 4;
			}
		}
		for (int side = 0; side < 2; side++) {
			for (int k = 0; k < ballDeltas[side].length; k++) {
				ballDeltas[side][k] = MenuScreen.readInt32(data, i_idx);
				i_idx += 4;
			}
		}
		for (int i = 0; i < 2; i++) {
			ballPosition[i] = MenuScreen.readInt32(data, i_idx);
			i_idx += 4;
		}
		batsmanVariant = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		for (int i = 0; i < 2; i++) {
			battingScores[i] = MenuScreen.readInt32(data, i_idx);
			i_idx += 4;
		}
		for (int i = 0; i < 2; i++) {
			ballCounts[i] = MenuScreen.readInt32(data, i_idx);
			i_idx += 4;
		}
		ballsInOver = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		currentBall = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		for (int i = 0; i < 2; i++) {
			deltaMinus[i] = MenuScreen.readInt32(data, i_idx);
			i_idx += 4;
		}
		for (int i = 0; i < 2; i++) {
			deltaPlus[i] = MenuScreen.readInt32(data, i_idx);
			i_idx += 4;
		}
		for (int i = 0; i < fieldPlayerIds.length; i++) {
			fieldPlayerIds[i] = MenuScreen.readInt32(data, i_idx);
			i_idx += 4;
		}
		ballType = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		cameraY = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		for (int i = 0; i < batterStats.length; i++) {
			batterStats[i] = MenuScreen.readInt32(data, i_idx);
			i_idx += 4;
		}
		for (int i = 0; i < batterStats2.length; i++) {
			batterStats2[i] = MenuScreen.readInt32(data, i_idx);
			i_idx += 4;
		}
		aiLevel = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		difficultyLevel = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		for (int i = 0; i < 2; i++) {
			teamIds[i] = MenuScreen.readInt32(data, i_idx);
			i_idx += 4;
		}
		byes = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		legByes = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		ballsBowled2 = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		ballCount2 = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		playerIndex = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		for (int i = 0; i < 2; i++) {
			ammo[i] = MenuScreen.readInt32(data, i_idx);
			i_idx += 4;
		}
		for (int i = 0; i < 2; i++) {
			batterRuns[i] = MenuScreen.readInt32(data, i_idx);
			i_idx += 4;
		}
		for (int i = 0; i < 2; i++) {
			batterBalls[i] = MenuScreen.readInt32(data, i_idx);
			i_idx += 4;
		}
		// Each flag takes one byte, and any non-zero value reads as true.
		if (data[i_idx] != 0) {
			ballResult = true;
		} else {
			ballResult = false;
		}
		i_idx++;
		if (data[i_idx] != 0) {
			battingFirst = true;
		} else {
			battingFirst = false;
		}
		i_idx++;
		if (data[i_idx] != 0) {
			bowling = true;
		} else {
			bowling = false;
		}
		i_idx++;
		lastBallCode = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		bounceTime = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		phaseTimer = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		ballCycle = MenuScreen.readInt32(data, i_idx);
		i_idx += 4;
		// aiTable is not created by this method, so it must already exist with at least 6 rows of
		// 6.
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 6; col++) {
				aiTable[row][col] = MenuScreen.readInt32(data, i_idx);
				i_idx += 4;
			}
		}
		for (int i = 0; i < 2; i++) {
			bonusPoints[i] = MenuScreen.readInt32(data, i_idx);
			i_idx += 4;
		}
		return i_idx;
	}

	// Writes the match state in the order readState expects; returns the offset after it.
	public static int writeState(byte[] data, int p_idx) {
		// writeInt32 returns the offset after the value it wrote, so each call chains from the
		// last one. data needs room for 711 bytes from p_idx.
		int i_idx = p_idx;
		i_idx = MenuScreen.writeInt32(data, i_idx, activeIndex);
		for (int i = 0; i < 2; i++) {
			i_idx = MenuScreen.writeInt32(data, i_idx, sideOrder[i]);
		}
		for (int side = 0; side < 2; side++) {
			for (int k = 0; k < ballAvailable[side].length; k++) {
				i_idx = MenuScreen.writeInt32(data, i_idx, ballAvailable[side][k]);
			}
		}
		for (int side = 0; side < 2; side++) {
			for (int k = 0; k < ballDirs[side].length; k++) {
				i_idx = MenuScreen.writeInt32(data, i_idx, ballDirs[side][k]);
			}
		}
		for (int side = 0; side < 2; side++) {
			for (int k = 0; k < ballDeltas[side].length; k++) {
				i_idx = MenuScreen.writeInt32(data, i_idx, ballDeltas[side][k]);
			}
		}
		for (int i = 0; i < 2; i++) {
			i_idx = MenuScreen.writeInt32(data, i_idx, ballPosition[i]);
		}
		i_idx = MenuScreen.writeInt32(data, i_idx, batsmanVariant);
		for (int i = 0; i < 2; i++) {
			i_idx = MenuScreen.writeInt32(data, i_idx, battingScores[i]);
		}
		for (int i = 0; i < 2; i++) {
			i_idx = MenuScreen.writeInt32(data, i_idx, ballCounts[i]);
		}
		i_idx = MenuScreen.writeInt32(data, i_idx, ballsInOver);
		i_idx = MenuScreen.writeInt32(data, i_idx, currentBall);
		for (int i = 0; i < 2; i++) {
			i_idx = MenuScreen.writeInt32(data, i_idx, deltaMinus[i]);
		}
		for (int i = 0; i < 2; i++) {
			i_idx = MenuScreen.writeInt32(data, i_idx, deltaPlus[i]);
		}
		for (int i = 0; i < fieldPlayerIds.length; i++) {
			i_idx = MenuScreen.writeInt32(data, i_idx, fieldPlayerIds[i]);
		}
		i_idx = MenuScreen.writeInt32(data, i_idx, ballType);
		i_idx = MenuScreen.writeInt32(data, i_idx, cameraY);
		for (int i = 0; i < batterStats.length; i++) {
			i_idx = MenuScreen.writeInt32(data, i_idx, batterStats[i]);
		}
		for (int i = 0; i < batterStats2.length; i++) {
			i_idx = MenuScreen.writeInt32(data, i_idx, batterStats2[i]);
		}
		i_idx = MenuScreen.writeInt32(data, i_idx, aiLevel);
		i_idx = MenuScreen.writeInt32(data, i_idx, difficultyLevel);
		for (int i = 0; i < 2; i++) {
			i_idx = MenuScreen.writeInt32(data, i_idx, teamIds[i]);
		}
		i_idx = MenuScreen.writeInt32(data, i_idx, byes);
		i_idx = MenuScreen.writeInt32(data, i_idx, legByes);
		i_idx = MenuScreen.writeInt32(data, i_idx, ballsBowled2);
		i_idx = MenuScreen.writeInt32(data, i_idx, ballCount2);
		i_idx = MenuScreen.writeInt32(data, i_idx, playerIndex);
		for (int i = 0; i < 2; i++) {
			i_idx = MenuScreen.writeInt32(data, i_idx, ammo[i]);
		}
		for (int i = 0; i < 2; i++) {
			i_idx = MenuScreen.writeInt32(data, i_idx, batterRuns[i]);
		}
		for (int i = 0; i < 2; i++) {
			i_idx = MenuScreen.writeInt32(data, i_idx, batterBalls[i]);
		}
		// Each flag is written as a single byte, 1 or 0, matching readState.
		if (ballResult) {
			data[i_idx] = 1;
		} else {
			data[i_idx] = 0;
		}
		i_idx++;
		if (battingFirst) {
			data[i_idx] = 1;
		} else {
			data[i_idx] = 0;
		}
		i_idx++;
		if (bowling) {
			data[i_idx] = 1;
		} else {
			data[i_idx] = 0;
		}
		i_idx++;
		i_idx = MenuScreen.writeInt32(data, i_idx, lastBallCode);
		i_idx = MenuScreen.writeInt32(data, i_idx, bounceTime);
		i_idx = MenuScreen.writeInt32(data, i_idx, phaseTimer);
		i_idx = MenuScreen.writeInt32(data, i_idx, ballCycle);
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 6; col++) {
				i_idx = MenuScreen.writeInt32(data, i_idx, aiTable[row][col]);
			}
		}
		for (int i = 0; i < 2; i++) {
			i_idx = MenuScreen.writeInt32(data, i_idx, bonusPoints[i]);
		}
		return i_idx;
	}
}
