/*
 * Simulates a struck ball in 16.16 fixed point and draws the batsman and a meter, keeping all
 * state in static fields shared by every method. ballPhysics holds the ball: indices 0–2 are
 * position, 3–5 are velocity, and 6–8 are the earlier point that computeTrajectory interpolates
 * from. updateBall detects each crossing of a y line through computeTrajectory, checks the contact
 * box and swing window, and then sets the new velocity. checkHit, beginSlide, tryGroundHit and
 * launchShot settle outcomes and record them per slot in ballAvailable and ballDirs. stepAnimation
 * supplies the swing angle that updateBall tests, and updateParticles bounces the two fieldTable2
 * particles that initParticles launches.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tracker extends FullCanvas implements Runnable {
    private static boolean loaded;
    public static int ballsBowled;
    public static int gameState2;
    public static boolean active;
    private static boolean ended;
    public static String message;
    public static SoundPlayer effects;
    private static Image[][] batsmanRunImages;
    private static Image bowlMeterImage;
    private static byte[] bowlMeterData;
    private static Image arrowImage;
    public static int gameState3;
    private static int level;
    private static int timer;
    private static int batTimer;
    private static int ballSpeed;
    private static int ballFrame;
    private static int ballPhase;
    private static int ballCount;
    private static int lastBall;
    /**
     * Indexed as described above. Index 9 is set to 1 on a hit and is read by advanceFrame. Index
     * 11 is cleared on a hit.
     */
    private static int[] ballPhysics = null;
    /**
     * Index 0 is the x origin of the contact boxes and index 1 is the y line, in whole units,
     * where the bat meets the ball.
     */
    private static int[] cameraPos = {0, 0};
    private static int activeIndex;
    private static int deliveryCount;
    public static int[] sideOrder = {0, 1};
    /**
     * These three tables are indexed [playerIndex][slot], with the slot taken from findShotIndex.
     * On an outcome, ballAvailable is cleared and ballDirs is set to 1 for a finished hit, 0 for a
     * slide, or 3 for a launch.
     */
    public static int[][] ballAvailable = {
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
    };
    public static int[][] ballDirs = {
        {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}
    };
    public static int[][] ballDeltas = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };
    private static int shotIndex;
    private static int angle;
    private static int angleCounter;
    private static int swingTick;
    private static int shotType;
    private static boolean fired;
    private static boolean flagJ;
    private static int ballX;
    private static int ballY;
    private static int[] battingScores = {0, 0};
    private static int aimX;
    private static int batterIndex = 0;
    private static int batterTick;
    private static int lastInput;
    private static int bounceCount;
    private static int pitchLength;
    private static boolean ballInAir;
    /**
     * Two rows of six 16.16 values: x, y, z positions followed by x, y, z velocities.
     */
    private static int[][] fieldTable2;
    private static boolean ballInPlay;
    private static int accelA;
    private static int accelB;
    private static int offsetA;
    private static int bowlerState;
    public static int currentBall;
    private static int difficulty2;
    private static int helpPage;
    /**
     * Each row is {left x, top z, right x, bottom z} relative to cameraPos[0]. For updateBall, row
     * shotType-1 is the contact box. Row 0's left edge, row 6's right edge and row 0's top also
     * bound the area in which a missed ball counts as inside.
     */
    private static int[][] bounceRectangles = {
        {-130, 186, 10, 106},
        {10, 186, 150, 116},
        {-119, 122, 11, -20},
        {-50, 102, 30, -20},
        {-60, 122, 30, 20},
        {-30, 142, 70, -20},
        {20, 120, 90, -20}
    };
    /**
     * Each entry is an {x, z} point. chooseAiAction compares the ball's integer x and z against
     * these points, mirroring x when playerStats[...][0] is not 1.
     */
    private static int[][] aimTargets = {
        {9, 170},
        {-60, 126},
        {50, 126},
        {-19, 42},
        {0, 42},
        {0, 42},
        {30, 42},
        {55, 42}
    };
    /**
     * Per-player stat columns as read here: [0] equal to 1 keeps x as given and otherwise mirrors
     * it, [1] scales timing tolerance, [2] sets reach and hit chance, [3] sets power, and [4] is a
     * percent chance of turning action 4 into 6.
     */
    public static int[][] playerStats;
    public static int aiLevel;
    public static int ballCount2;
    public static int playerIndex;
    public static int[] ammo = {0, 0};
    private static int bubbleTimer;
    private static int bottomMsg;
    private static int fadeStep;
    private static boolean blocked;
    private static boolean flagR;
    private static boolean dirty;
    private static boolean bonusMode;
    private static boolean centered;
    private static int courseOffset;
    private static int frameTime;
    private static int lastTurnStart;
    private static boolean flagY;
    /**
     * For shots 1–7, each entry equals the upper end of that shot's swing window in updateBall.
     * stepAnimation therefore marks the shot as fired once the angle reaches the end of its
     * window.
     */
    public static int[] sequence = {31, 15, 39, 7, 23, 71, 79, 63, 55};
    /**
     * A 28-entry ping-pong cycle from 40 up to 47 and back, used as the waiting stance when no
     * shot is in progress.
     */
    public static int[] angleSequence = {40, 40, 41, 41, 42, 42, 43, 43, 44, 44, 45, 45, 46, 46, 47, 47,
	46, 46, 45, 45, 44, 44, 43, 43, 42, 42, 41, 41};

    /**
     * Draws four clipped pieces of one sheet image. Each piece reads six bytes from bowlMeterData:
     * width, height, the sheet offset, and the screen offset from the point (30, 66). Anchor 20 is
     * TOP|LEFT. The rate is negative (about data[7]·256/-564, or twice that when difficulty2 is
     * nonzero), so as bowlerState rises the second strip's top moves up and its height grows by
     * the same amount. The arrow is drawn HCENTER|BOTTOM (33) after the clip is reset to the full
     * 128×160 screen, because otherwise the last piece's clip would hide it.
     */
    private static void drawPlayer(Graphics graphics) {
	int shrinkRate;
	if (difficulty2 == 0) {
	    shrinkRate = (bowlMeterData[7] << 8) / -564;
	} else {
	    shrinkRate = (bowlMeterData[7] << 8) / -282;
	}
	int shrink = bowlerState * shrinkRate;
	int partBase = 0;
	graphics.setClip(-bowlMeterData[4] + 30, 66 - bowlMeterData[5], bowlMeterData[0], bowlMeterData[1]);
	graphics.drawImage(bowlMeterImage, -bowlMeterData[2] + 30 - bowlMeterData[4], 66 - bowlMeterData[3] - bowlMeterData[5], 20);
	graphics.setClip(-bowlMeterData[10] + 30, -bowlMeterData[11] + 66 + (shrink >> 8), bowlMeterData[6], bowlMeterData[7] - (shrink >> 8));
	graphics.drawImage(bowlMeterImage, -bowlMeterData[8] + 30 - bowlMeterData[10], 66 - bowlMeterData[9] - bowlMeterData[11], 20);
	graphics.setClip(-bowlMeterData[16] + 30, 66 - bowlMeterData[17], bowlMeterData[12], bowlMeterData[13]);
	graphics.drawImage(bowlMeterImage, 30 - bowlMeterData[16] - bowlMeterData[14], 66 - bowlMeterData[17] - bowlMeterData[15], 20);
	// pick the top piece once the shrinking part drops below the fixed one
	if (bowlMeterData[1] - (shrink >> 8) < bowlMeterData[17]) {
	    partBase = 24;
	} else {
	    partBase = 18;
	}
	graphics.setClip(-bowlMeterData[partBase + 4] + 30, 66 - bowlMeterData[5 + partBase], bowlMeterData[partBase], bowlMeterData[partBase + 1]);
	graphics.drawImage(bowlMeterImage, -bowlMeterData[4 + partBase] + 30 - bowlMeterData[partBase + 2], 66 - bowlMeterData[5 + partBase] - bowlMeterData[partBase + 3], 20);
	if (flagR) {
	    graphics.setClip(0, 0, 128, 160);
	    graphics.drawImage(arrowImage, 30, 66 - bowlMeterData[1] - 2, 33);
	}
    }

    /**
     * swingTick returns to 0 on every pass, so the angle advances once per call. For shots 0–8 the
     * equality test reads the angle from the previous step. Matching sequence[shotType] jumps to
     * the last entry of animationFrames[shotType] and sets fired, except for shot 4, which is
     * never marked fired here.
     */
    private static void stepAnimation() {
	swingTick++;
	if (swingTick > 0) {
	    swingTick = 0;
	    switch (shotType) {
		case -1:
		    if (battingScores[activeIndex] == 4) {
			angle = 30;
		    } else {
			angleCounter++;
			if (angleCounter > angleSequence.length - 1) {
			    angleCounter = 0;
			}
			angle = angleSequence[angleCounter];
		    }
		    break;
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		    angleCounter++;
		    if (angle == sequence[shotType]) {
			angleCounter = animationFrames[shotType].length - 1;
			if (shotType != 4) {
			    fired = true;
			}
		    }
		    angle = animationFrames[shotType][angleCounter];
		    break;
	    }
	}
    }

    /**
     * While fadeStep is not -1, frames step every second call through shotFrames[fadeStep]. At the
     * last frame the ball velocity is zeroed, and a completed hit (flagJ with ballPhysics[9] equal
     * to 1, outside flagR) is recorded and a new round starts. Otherwise frames step every third
     * call, looping through loopFrames in gameState3 5 and holding at frame 39 of idleFrames
     * otherwise.
     */
    private static void advanceFrame() {
	int[][] shotFrames = {{0, 1, 2, 3, 4, 5, 6, 7},
	    {16, 17, 18, 19, 20, 21, 22, 23},
	    {24, 25, 26, 27, 28, 29, 30, 31},
	    {24, 25, 26, 27, 28, 29, 30, 31},
	    {8, 9, 10, 11, 12, 13, 14, 15},
	    {8, 9, 10, 11, 12, 13, 14, 15}
	};
	int[] loopFrames = {32, 32, 32, 32, 32, 32, 32, 33,
	    34, 35, 36, 37, 37, 37, 32, 32,
	    32, 32, 32, 32, 32, 32, 32, 32,
	    33, 34, 35, 36, 37, 37, 37};
	int[] idleFrames = {32, 38, 39};
	if (fadeStep != -1) {
	    batterTick++;
	    if (batterTick > 1) {
		batterTick = 0;
		lastInput++;
		if (lastInput > shotFrames[fadeStep].length - 1) {
		    lastInput = shotFrames[fadeStep].length - 1;
		    ballPhysics[3] = 0;
		    ballPhysics[4] = 0;
		    ballPhysics[5] = 0;
		    if (flagJ && ballPhysics[9] == 1 && !flagR) {
			int slot = findShotIndex(sideOrder[activeIndex]);
			ballAvailable[playerIndex][slot] = 0;
			ballDirs[playerIndex][slot] = 1;
			shotIndex = activeIndex;
			markDirty();
			helpPage = 0;
			lastTurnStart = frameTime;
			startRound(true);
		    }
		}
		batterIndex = shotFrames[fadeStep][lastInput];
	    }
	} else {
	    batterTick++;
	    if (batterTick > 2) {
		batterTick = 0;
		lastInput++;
		if (gameState3 == 5) {
		    if (lastInput > loopFrames.length - 1) {
			lastInput = 0;
		    }
		    batterIndex = loopFrames[lastInput];
		} else {
		    if (lastInput > idleFrames.length - 1) {
			lastInput = idleFrames.length - 1;
		    }
		    batterIndex = idleFrames[lastInput];
		}
	    }
	}
    }

    /**
     * Runs only after beginSlide or launchShot has set offsetA to a positive y. Each call applies
     * 1.0 unit of gravity to z velocity. On landing, vertical speed is reflected at 3/16 and
     * horizontal speed is cut to 3/4. For example, landing at -3.0 gives -(-196608·3>>4) = 36864,
     * which is below one unit, so the particle stops at once. Either particle settling clears the
     * shared ballInPlay.
     */
    private static void updateParticles() {
	if (ballInAir && offsetA > 0) {
	    if (difficulty2 == 0) {
		pitchLength++;
		if (pitchLength > 2) {
		    pitchLength = 0;
		    bounceCount++;
		    if (bounceCount > 5) {
			bounceCount = 5;
		    }
		}
	    }
	    accelB++;
	    if (accelB > 1) {
		accelB = 0;
		if (ballInPlay) {
		    accelA = 1 - accelA;
		} else {
		    accelA = 0;
		}
	    }
	    for (int i = 0; i < 2; i++) {
		fieldTable2[i][0] += fieldTable2[i][3];
		fieldTable2[i][1] += fieldTable2[i][4];
		fieldTable2[i][2] += fieldTable2[i][5];
		fieldTable2[i][5] -= 65536;
		if (fieldTable2[i][2] < 0) {
		    fieldTable2[i][5] = -(fieldTable2[i][5] * 3 >> 4);
		    fieldTable2[i][3] = fieldTable2[i][3] * 3 >> 2;
		    fieldTable2[i][4] = fieldTable2[i][4] * 3 >> 2;
		    fieldTable2[i][2] = 0;
		}
		if (fieldTable2[i][5] >> 16 <= 0 && fieldTable2[i][2] >> 16 <= 0) {
		    ballInPlay = false;
		    fieldTable2[i][5] = 0;
		    fieldTable2[i][3] = 0;
		    fieldTable2[i][4] = 0;
		    fieldTable2[i][2] = 0;
		}
	    }
	}
    }

    /**
     * Only velocities are set and positions keep their previous values. The shift binds after the
     * subtraction, so x is (r-10)<<15, in half units from -4.5 to 5.0, while y and z range from
     * 2.5 to 7.5 units.
     */
    private static void initParticles() {
	for (int i = 0; i < 2; i++) {
	    fieldTable2[i][3] = randomInRange(1, 20) - 10 << 15;
	    fieldTable2[i][4] = randomInRange(5, 15) << 15;
	    fieldTable2[i][5] = randomInRange(5, 15) << 15;
	}
	ballInPlay = true;
    }

    /**
     * Chooses a shot only on the step where the ball's y crosses 884 minus reach. Reach is 150
     * minus stat [2], doubled once battingScores is 4. For example, a stat of 100 gives a line at
     * 834, or 784 after doubling. secondBest holds the target that was best before the most recent
     * improvement. If no crossing happens, best stays -1 and the result is -1, which means no
     * shot. Targets 4 and 5 share a point, so a coin flip picks between them.
     */
    private static int chooseAiAction() {
	int reach = 0;
	if (battingScores[activeIndex] == 0) {
	    reach = 150 - playerStats[sideOrder[activeIndex]][2];
	} else {
	    reach = 150 - playerStats[sideOrder[activeIndex]][2] << 1;
	}
	int bestDist = 1000000;
	int best = -1;
	int secondBest = -1;
	if (ballPhysics[7] >> 16 < 884 - reach && ballPhysics[1] >> 16 >= 884 - reach) {
	    for (int t = 0; t < aimTargets.length; t++) {
		int dx;
		int dz;
		if (playerStats[sideOrder[activeIndex]][0] == 1) {
		    dx = (ballPhysics[0] >> 16) - aimTargets[t][0];
		    dz = (ballPhysics[2] >> 16) - aimTargets[t][1];
		} else {
		    dx = (ballPhysics[0] >> 16) - -aimTargets[t][0];
		    dz = (ballPhysics[2] >> 16) - aimTargets[t][1];
		}
		if (dx * dx + dz * dz < bestDist) {
		    secondBest = best;
		    bestDist = dx * dx + dz * dz;
		    best = t;
		}
	    }
	}
	int action = -1;
	if (best == 5 || best == 4) {
	    if (randomInRange(1, 2) == 1) {
		action = 5;
	    } else {
		action = 4;
	    }
	} else if (randomInRange(1, 4) <= 3) {
	    action = best;
	} else {
	    action = secondBest;
	}
	if (action == 4 || action == 6) {
	    if (randomInRange(1, 100) < playerStats[sideOrder[activeIndex]][4]) {
		action = 6;
	    } else {
		action = 4;
	    }
	} else if (action == 0 && randomInRange(1, 100) >= playerStats[sideOrder[activeIndex]][2]) {
	    action = -1;
	}
	return action;
    }

    // positions and velocities are 16.16 fixed point
    private static void updateBall() {
	// Velocity templates for shots 1–7, rebuilt on every call from the current velocity. They are
	// later scaled by the computed speed.
	int[][] shotVelocities = {{-9830400 + ((ballPhysics[3]) << 2), ((ballPhysics[4]) >> 2), ballPhysics[5] - 262144},
	    {9830400 - ((ballPhysics[3]) << 2), ((ballPhysics[4]) >> 2), ballPhysics[5] + (randomInRange(1, 6) - 8 << 16)},
	    {-3932160 + ((ballPhysics[3]) << 2), -((ballPhysics[4]) * 3), -ballPhysics[5] - 0},
	    {0, -((ballPhysics[4]) >> 2), 196608},
	    {(ballPhysics[3] >> 1), -((ballPhysics[4]) * 3), (ballPhysics[5] << 1) + 65536},
	    {1310720, -((ballPhysics[4]) << 2), -ballPhysics[5] - 0},
	    {(ballPhysics[3] << 1) + 6553600, ballPhysics[4] + 1966080, -((ballPhysics[5]) << 1) - 65536}};
	int[][] swingWindows = {{8, 15},
	    {32, 39},
	    {0, 7},
	    {17, 23},
	    {64, 71},
	    {72, 79},
	    {56, 63}};
	// The batter side comes from playerStats[...][0]. When it is not 1, every box is mirrored by
	// negating and swapping its x edges.
	int originX = 0 + cameraPos[0];
	// This block handles the step where the ball passes the bat line without a hit: outside the
	// area leads to sub-state 16, a missed swing leads to swing 48 with shot 8, and shot 0 inside
	// a small band loses most of its speed.
	if (ballPhysics[1] >= cameraPos[1] << 16 && ballPhysics[7] < cameraPos[1] << 16) {
	    int[] crossing = computeTrajectory(cameraPos[1] << 16);
	    int crossX = crossing[0];
	    int crossZ = crossing[1];
	    if (!flagJ && !flagR && ((playerStats[sideOrder[activeIndex]][0] == 1 && (crossX >> 16 < originX + bounceRectangles[0][0] || crossX >> 16 > originX + bounceRectangles[6][2]))
		|| (playerStats[sideOrder[activeIndex]][0] == 0 && (crossX >> 16 > originX + -bounceRectangles[0][0] || crossX >> 16 < originX + -bounceRectangles[6][2])) || crossZ >> 16 > bounceRectangles[0][1])) {
		setSubState(16);
	    } else if (shotType == -1) {
		if (!tryGroundHit(crossX >> 16, crossZ >> 16)) {
		    angle = 48;
		    shotType = 8;
		    angleCounter = 0;
		    setSubState(12);
		}
	    } else if (shotType == 0 && crossZ >> 16 <= 120 && ((playerStats[sideOrder[activeIndex]][0] == 1 && crossX >> 16 >= 0 && crossX >> 16 <= 80)
		    || (playerStats[sideOrder[activeIndex]][0] == 0 && crossX >> 16 >= -80 && crossX >> 16 <= 0))) {
		ballPhysics[3] = ballPhysics[3] >> 2;
		ballPhysics[4] = -65536;
		ballPhysics[5] = ballPhysics[5] >> 2;
	    }
	}
	int hitLine;
	if (shotType > 0 && !fired && gameState3 != 22) {
	    if (aiLevel == 1) {
		switch (shotType) {
		    case 3:
		    case 4:
			// With aiLevel 1, shots 3 and 4 meet the ball 150 units early and shots 1, 2, 5 and 6
			// meet it 75 units early.
			hitLine = cameraPos[1] - 150 << 16;
			break;
		    case 1:
		    case 2:
		    case 5:
		    case 6:
			hitLine = cameraPos[1] - 75 << 16;
			break;
		    default:
			hitLine = cameraPos[1] << 16;
			break;
		}
	    } else {
		hitLine = cameraPos[1] << 16;
	    }
	    // The contact test starts 50 units (3276800) before the hit line. The contact point is
	    // then interpolated onto that line.
	    if (ballPhysics[1] >= hitLine - 3276800 && !flagJ && shotType != 8) {
		int[] contact = computeTrajectory(hitLine);
		int contactX = contact[0];
		int contactZ = contact[1];
		if (((playerStats[sideOrder[activeIndex]][0] == 1 && contactX >> 16 >= originX + bounceRectangles[shotType - 1][0] && contactX >> 16 <= originX + bounceRectangles[shotType - 1][2] && contactZ >> 16 <= bounceRectangles[shotType - 1][1] && contactZ >> 16 >= bounceRectangles[shotType - 1][3])
			|| (playerStats[sideOrder[activeIndex]][0] == 0 && contactX >> 16 >= originX + -bounceRectangles[shotType - 1][2] && contactX >> 16 <= originX + -bounceRectangles[shotType - 1][0] && contactZ >> 16 <= bounceRectangles[shotType - 1][1]
			&& contactZ >> 16 >= bounceRectangles[shotType - 1][3])) && angle >= swingWindows[shotType - 1][0] && angle <= swingWindows[shotType - 1][1] && !blocked) {
		    int roll = 0;
		    if (aiLevel == 0) {
			roll = randomInRange(1, 100);
		    }
		    int skill = 0;
		    if (battingScores[activeIndex] == 0) {
			skill = playerStats[sideOrder[activeIndex]][2];
		    } else {
			skill = playerStats[sideOrder[activeIndex]][2] >> 1;
		    }
		    // With aiLevel 0 the roll succeeds when it is at most skill + 10. Skill is stat [2],
		    // halved after battingScores reaches 4.
		    if (aiLevel == 1 || (aiLevel == 0 && roll <= skill + 10)) {
			SoundPlayer.play(0, false);
			flagJ = true;
			deliveryCount = activeIndex;
			ballPhysics[9] = 1;
			ballPhysics[11] = 0;
			courseOffset = 1;
			aimX = frameTime;
			// Ensures a y velocity of at least 90 units (5898240), except for shot 4.
			if (ballPhysics[4] < 5898240 && shotType != 4) {
			    ballPhysics[4] = 5898240;
			}
			// The whole sum is shifted, so a power stat of 80 with a roll of 5 gives (70<<16)/100,
			// which is 0.7 in 16.16.
			int power = (30 + (playerStats[sideOrder[activeIndex]][3] >> 1)) + (randomInRange(1, 10) - 5) << 16;
			power /= 100;
			int zoneCenter;
			int zoneHalfWidth;
			if (playerStats[sideOrder[activeIndex]][0] == 1) {
			    zoneCenter = (originX + bounceRectangles[shotType - 1][0] << 16) + ((bounceRectangles[shotType - 1][2] - bounceRectangles[shotType - 1][0] << 16) >> 1);
			    zoneHalfWidth = (originX + bounceRectangles[shotType - 1][2] << 16) - zoneCenter;
			} else {
			    zoneCenter = (originX + -bounceRectangles[shotType - 1][2] << 16) + ((bounceRectangles[shotType - 1][2] - bounceRectangles[shotType - 1][0] << 16) >> 1);
			    zoneHalfWidth = (originX + -bounceRectangles[shotType - 1][2] << 16) - zoneCenter;
			}
			// timingScale is stat [1]/50 in 8.8, so a stat of 50 gives a tolerance equal to the
			// zone's half width.
			int timingScale = ((playerStats[sideOrder[activeIndex]][1] << 16) / 50) >> 8;
			int tolerance = timingScale * (zoneHalfWidth >> 8);
			if (tolerance < 0) {
			    tolerance = -tolerance;
			}
			if (shotType == 4 && tolerance < zoneHalfWidth) {
			    tolerance = zoneHalfWidth;
			}
			int offset = ballPhysics[0] - zoneCenter;
			if (offset < 0) {
			    offset = -offset;
			}
			if (offset >= tolerance) {
			    // mistimed: the ball is edged away to the side
			    if (ballPhysics[0] > zoneCenter) {
				ballPhysics[3] = (15 + randomInRange(1, 10)) << 16;
			    } else {
				ballPhysics[3] = -((15 + randomInRange(1, 10)) << 16);
			    }
			    ballPhysics[5] = (5 + randomInRange(1, 10)) << 16;
			} else {
			    // The factor is 1 - offset/(2·halfWidth) in 8.8. An offset of 0 keeps full power,
			    // and an offset equal to the half width gives 128/256, which is half power.
			    int speed = (power >> 8) * (65536 - ((offset / (zoneHalfWidth >> 8) << 8) >> 1) >> 8);
			    if (!isEnabled(currentBall)) {
				speed = speed * 3 >> 1;
			    }
			    for (int axis = 0; axis < 3; axis++) {
				// Each axis is computed as a 16.16 multiply of the template by the speed.
				ballPhysics[3 + axis] = (shotVelocities[shotType - 1][axis] >> 8) * (speed >> 8);
			    }
			    if (shotType != 3 && shotType != 7 && ballPhysics[5] < 196608) {
				ballPhysics[5] = 196608;
			    }
			    // The template's x sign decides the adjustment. A ball that is wide in the shot's
			    // direction gains the full offset, and one that is wide the other way loses only
			    // offset/16.
			    if (shotVelocities[shotType - 1][0] > 0) {
				if (ballPhysics[0] > zoneCenter) {
				    ballPhysics[3] += offset;
				} else if (ballPhysics[0] < zoneCenter) {
				    ballPhysics[3] -= offset >> 4;
				}
			    } else if (ballPhysics[0] < zoneCenter) {
				ballPhysics[3] -= offset;
			    } else if (ballPhysics[0] > zoneCenter) {
				ballPhysics[3] += offset >> 4;
			    }
			    if (playerStats[sideOrder[activeIndex]][0] == 0) {
				ballPhysics[3] = -ballPhysics[3];
			    }
			}
		    } else {
			tryGroundHit(contactX >> 16, contactZ >> 16);
		    }
		}
	    }
	}
	// Shots 3 and 7 skip the check. Shot 4 is checked 150 units before the bat line.
	if (!flagR) {
	    if (shotType == 4) {
		checkHit(cameraPos[1] - 150 << 16);
	    } else if (shotType != 3 && shotType != 7) {
		checkHit(cameraPos[1] << 16);
	    }
	}
    }

    /**
     * Accepts only no-shot and shots 1, 2 and 7 with z in (127, 170] and x within 80 units on the
     * batter's side. It then sets battingScores to 4, which makes stepAnimation hold the angle at
     * 30 and makes chooseAiAction double its reach.
     */
    private static boolean tryGroundHit(int x, int z) {
	if ((shotType == -1 || shotType == 1 || shotType == 2 || shotType == 7) && z <= 170 && z > 127
	    && ((playerStats[sideOrder[activeIndex]][0] == 1 && x >= 0 && x <= 80) || (playerStats[sideOrder[activeIndex]][0] == 0 && x >= -80 && x <= 0))) {
	    ballPhysics[3] = ballPhysics[3] >> 2;
	    ballPhysics[4] = -65536;
	    ballPhysics[5] = 131072;
	    battingScores[activeIndex] = 4;
	    ballPhysics[9] = 1;
	    shotType = -1;
	    int[] screen = project3D(ballPhysics[0] >> 16, ballPhysics[1] >> 16, ballPhysics[2] >> 16);
	    MenuScreen.spawnParticles(screen[0], screen[1], 10, 2, 5);
	    lastTurnStart = frameTime;
	    setSubState(18);
	    return true;
	}
	return false;
    }

    /**
     * Fires at most once while bonusMode is set and no hit is recorded, on the step the ball
     * passes lineY low (z ≤ 127) and within 60 units on the batter's side. The landing x is
     * projected at y 1004 with the current velocity before that velocity is cut.
     */
    private static void checkHit(int lineY) {
	if (!bonusMode && !flagJ && ballPhysics[7] < lineY && ballPhysics[1] >= lineY && ballPhysics[2] >> 16 <= 127 && ((playerStats[sideOrder[activeIndex]][0] == 1 && ballPhysics[0] >> 16 >= cameraPos[0]
	    && ballPhysics[0] >> 16 <= cameraPos[0] + 60) || (playerStats[sideOrder[activeIndex]][0] == 0 && ballPhysics[0] >> 16 >= cameraPos[0] - 60 && ballPhysics[0] >> 16 <= cameraPos[0]))) {
	    bonusMode = true;
	    int y = ballPhysics[1];
	    int x = ballPhysics[0];
	    // follow the current path to the far end to see where the ball arrives
	    while (y >> 16 < 1004) {
		y += ballPhysics[4];
		x += ballPhysics[3];
	    }
	    ballPhysics[3] = ballPhysics[3] >> 2;
	    ballPhysics[4] = -65536;
	    ballPhysics[5] = ballPhysics[5] >> 2;
	    if (x >> 16 >= -50 && x >> 16 <= 50) {
		if (x >> 16 >= -27 && x >> 16 <= 27) {
		    centered = true;
		} else {
		    centered = false;
		}
		bubbleTimer = -1;
		bottomMsg = MenuScreen.getIndexedValue(11, 10);
		setSubState(21);
		lastTurnStart = frameTime;
		SoundPlayer.play(1, false);
		flagY = true;
	    } else {
		// The landing fell outside ±50, so bonusMode is cleared and a later crossing can test
		// again.
		bonusMode = false;
	    }
	}
    }

    /**
     * Accepts a ball crossing y 1004 (65798144) within ±27 in x and at most 127 in z, which is the
     * same band checkHit treats as centered. The +8 biases both y values before the whole-unit
     * comparison.
     */
    private static void beginSlide() {
	int[] crossing;
	if (ballPhysics[1] + 8 >> 16 >= 1004 && ballPhysics[7] + 8 >> 16 < 1004 && (crossing = computeTrajectory(65798144))[0] >> 16 >= -27 && crossing[0] >> 16 <= 27 && crossing[1] >> 16 <= 127) {
	    if (!flagR) {
		markDirty();
		int slot = findShotIndex(sideOrder[activeIndex]);
		ballAvailable[playerIndex][slot] = 0;
		ballDirs[playerIndex][slot] = 0;
		shotIndex = activeIndex;
	    }
	    ballInAir = true;
	    bounceCount = 0;
	    initParticles();
	    offsetA = ballPhysics[1];
	    SoundPlayer.play(1, false);
	}
    }

    // interpolates the ball's x and z at the point where its y crosses targetY
    public static int[] computeTrajectory(int targetY) {
	// The fixed-point scales combine as follows: remaining is 16.16 and stepY>>8 is x.8, so the
	// ratio is 256 times the fraction. Multiplying by stepX>>8 returns 16.16. For example,
	// remaining 2, stepY 4 and stepX 8 give 128·2048, which is 4.0 added to the earlier x. A y
	// step below 1/256 is treated as 256 to avoid dividing by zero.
	int[] point = {0, 0};
	int remaining = ballPhysics[1] - targetY;
	int stepY;
	if ((stepY = ballPhysics[1] - ballPhysics[7]) >> 8 == 0) {
	    stepY = 256;
	}
	int stepX = ballPhysics[0] - ballPhysics[6];
	int ratioX = remaining / (stepY >> 8);
	int x = ratioX * (stepX >> 8) + ballPhysics[6];
	int stepZ = ballPhysics[2] - ballPhysics[8];
	int ratioZ = remaining / (stepY >> 8);
	int z = ratioZ * (stepZ >> 8) + ballPhysics[8];
	point[0] = x;
	point[1] = z;
	return point;
    }

    /**
     * Resets the ball to x 0, z 127 (8323072) and y at ±1004, keeping the sign of y and treating 0
     * as positive. The side is therefore chosen from the sign just set: positive y credits
     * activeIndex and starts particles. A ballX of ±884 skips the record and picks sub-state 15 or
     * 13 based on ballCount2.
     */
    private static void launchShot() {
	if (!ballInAir) {
	    if (ballX != 884 && ballX != -884) {
		markDirty();
	    }
	    ballPhysics[0] = 0;
	    if (ballPhysics[1] < 0) {
		ballPhysics[1] = -65798144;
	    } else {
		ballPhysics[1] = 65798144;
	    }
	    ballPhysics[2] = 8323072;
	    ballPhysics[3] = 0;
	    ballPhysics[4] = 0;
	    ballPhysics[5] = 0;
	    if (gameState3 == 2) {
		ballInAir = true;
		SoundPlayer.play(1, false);
		offsetA = ballPhysics[1];
	    }
	    int side;
	    if (ballPhysics[1] > 0) {
		bounceCount = 0;
		initParticles();
		side = activeIndex;
	    } else {
		side = 1 - activeIndex;
	    }
	    if (ballX != 884 && ballX != -884) {
		int slot = findShotIndex(sideOrder[side]);
		ballAvailable[playerIndex][slot] = 0;
		ballDirs[playerIndex][slot] = 3;
		shotIndex = side;
		// The counters are reduced only in gameState3 2 when ballX and ballY share a sign, with
		// zero counting for either side. Each counter stops at zero.
		if (gameState3 == 2 && ((ballX >= 0 && ballY > 0) || (ballX <= 0 && ballY < 0))) {
		    if (ammo[playerIndex] > 0) {
			ammo[playerIndex]--;
		    }
		    if (ballDeltas[playerIndex][findShotIndex(sideOrder[deliveryCount])] > 0) {
			ballDeltas[playerIndex][findShotIndex(sideOrder[deliveryCount])]--;
		    }
		    buildInfoImages();
		}
		startRound(true);
	    } else if (ballCount2 == 1) {
		setSubState(15);
	    } else {
		setSubState(13);
	    }
	}
    }

    /**
     * The only writer of dirty shown here.
     */
    private static void markDirty() {
	dirty = true;
    }
}
