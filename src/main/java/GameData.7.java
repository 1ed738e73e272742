/*
 * Runs per-tick ball flight, shot, catch and outcome logic for a ball-and-batting game, and draws
 * a composed sprite on a 176x220 canvas, all through static state. The ball's position, velocity
 * and earlier position sit in fielderState as 16.16 fixed-point values; projectOnLine maps a y
 * line onto that segment, and moveBall, checkHitLine, startSlide and checkBatsmanZone test those
 * points against ranges to pick a shot or an outcome sub-state. tickBallFrame and tickCursor step
 * animation frame indexes that moveBall reads back as timing windows, while tickHudBounce moves
 * two bouncing particles that randomizeBounces seeds. Every method first compares one of the v
 * fields with an entry of SplashCanvas.keys and does nothing, or returns 0, null or false, when
 * they differ.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData extends Canvas implements Runnable {
	public static int activeCount;
	public static int animTick;
	public static boolean ballInPlay;
	private static boolean assetsLoaded;
	public static String upSellUrl;
	public static SoundPlayer soundManager;
	
	private static Image dialogImage;
	private static Image bgImage;
	
	
	private static Image bigImage;
	private static byte[] bigData;
	private static Image crowdImage;
	public static int currentPhase;
	private static int bowlerIndex;
	private static int inningsBalls;
	private static int panelHeight;
	private static int frameCount;
	private static int shotIndex;
	private static int index;
	/**
	 * Ball state in 16.16 fixed point: indexes 0-2 the current x, y, z; 3-5 the per-tick velocity
	 * that checkHitLine adds to the position; 6-8 the earlier point that projectOnLine and
	 * checkBatsmanZone use as the other end of the segment; 9 and 11 are flags set on contact.
	 */
	private static int[] fielderState;
	private static int[] cameraPos;
	private static int activeBall;
	private static int ballSlot;
	public static int[] ballIndexes;
	public static int[][] activeFlags;
	public static int[][] ballState;
	public static int[][] ballScores;
	private static int ballDelay;
	private static int ballDelayCopy;
	private static int ballTimer;
	private static int ballStep;
	private static int ballCounter;
	private static boolean hit;
	private static boolean alertActive;
	private static int baseY;
	private static int ballsInOver;
	private static int[] ballStates;
	private static int alertStart;
	private static int bgOffsetY;
	private static int batsmanOffset;
	private static int cursorDirection;
	private static int cursorStep;
	private static int hudIndex;
	private static int hpDelta;
	private static boolean hudVisible;
	/**
	 * Two particles, each holding x, y, z and their velocities at indexes 3-5, in 16.16 fixed
	 * point.
	 */
	private static int[][] bounds;
	private static boolean catchHeld;
	private static int ballX;
	private static int ballY;
	private static int ballZ;
	private static int menuRow;
	public static int batsmanLevel;
	private static int dialogTimer;
	private static int focusIndex;
	private static int[][] fielderRanges;
	private static int[][] fielderAngles;
	public static int[][] adjacency;
	public static int difficulty;
	public static int extraD;
	public static int activePlayer;
	public static int[] playCount;
	private static int bounceDir;
	private static int bounceDelay;
	private static int bowlerStep;
	private static boolean ballLaunched;
	private static boolean bonusLocked;
	private static boolean ballLost;
	private static boolean holdingBall;
	private static boolean lockedState;
	private static int replayIndex;
	private static int clock;
	private static int clockMark;
	private static boolean finished;
	/**
	 * Row n lists the animation frames for ballCounter n, and fieldingKeys[n] holds the frame at
	 * which that row jumps to its last entry.
	 */
	public static int[][] fieldingTable;
	public static int[] fieldingKeys;
	public static int[] pitchLengths;
	
	public static int v0 = 115;
	public static int v1 = 13093;
	public static int v3 = 60700;
	public static int v5 = 35640;
	public static int v6 = 53099;
	public static int v7 = 61498;
	
	/**
	 * bigData holds rectangles in groups of six (width, height, source x, source y, anchor x,
	 * anchor y). Each group is clipped to its own size and drawn so its source area lands at the
	 * anchor relative to the point (41, 100).
	 */
	private static void drawFrames(Graphics g) {
		if (v1 != SplashCanvas.keys[1]) {
			return;
		}
		int i;
		
		if (dialogTimer == 0) {
			// i is negative and grows with menuRow, at twice the rate when dialogTimer is
			// non-zero. For example, bigData[7] = 40 gives 10240 / -564 = -18; with menuRow = 64
			// that is -1152, and i >> 8 = -5, so the second clip starts 5 pixels higher and is 5
			// pixels taller.
			i = (bigData[7] << 8) / -564;
		} else {
			i = (bigData[7] << 8) / -282;
		}
		
		i *= menuRow;
		
		int lv = 0;
		
		g.setClip(41 - bigData[4], 100 - bigData[5], bigData[0], bigData[1]);
		g.drawImage(bigImage, 41 - bigData[2] - bigData[4], 100 - bigData[3] - bigData[5], 20);
		g.setClip(41 - bigData[10], 100 - bigData[11] + (i >> 8), bigData[6], bigData[7] - (i >> 8));
		g.drawImage(bigImage, 41 - bigData[8] - bigData[10], 100 - bigData[9] - bigData[11], 20);
		g.setClip(41 - bigData[16], 100 - bigData[17], bigData[12], bigData[13]);
		g.drawImage(bigImage, 41 - bigData[16] - bigData[14], 100 - bigData[17] - bigData[15], 20);
		
		// Selects the group at offset 24 or the one at 18, depending on whether the first group's
		// height plus that growth falls below bigData[17].
		if (bigData[1] - (i >> 8) < bigData[17]) {
			lv = 24;
		} else {
			lv = 18;
		}
		
		g.setClip(41 - bigData[lv + 4], 100 - bigData[lv + 5], bigData[lv], bigData[lv + 1]);
		g.drawImage(bigImage, 41 - bigData[lv + 4] - bigData[lv + 2], 100 - bigData[lv + 5] - bigData[lv + 3], 20);
		
		if (bonusLocked) {
			// Anchor 33 is HCENTER|BOTTOM, so crowdImage is centred on x 41 and sits 2 pixels
			// above the first rectangle's top edge.
			g.setClip(0, 0, 176, 220);
			g.drawImage(crowdImage, 41, 100 - bigData[1] - 2, 33);
		}
	}
	
	private static void tickBallFrame() {
		if (v6 != SplashCanvas.keys[6]) {
			return;
		}
		// A negative ballStep holds the frame back by that many ticks; from zero it fires on every
		// tick and resets.
		ballStep++;
		if (ballStep <= 0) {
			return;
		}
		ballStep = 0;
		switch (ballCounter) {
			case -1:
				// A ball in state 4 (set by trySpecialShot) holds frame 30; any other state cycles
				// through pitchLengths and wraps to the start.
				if (ballStates[activeBall] == 4) {
					ballDelayCopy = 30;
				} else {
					ballTimer++;
					if (ballTimer > pitchLengths.length - 1) {
						ballTimer = 0;
					}
					ballDelayCopy = pitchLengths[ballTimer];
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
				ballTimer++;
				// On reaching the key frame, the animation skips to its last entry. This sets hit
				// for every row except 4, and hit stops moveBall from trying another contact.
				if (ballDelayCopy == fieldingKeys[ballCounter]) {
					ballTimer = fieldingTable[ballCounter].length - 1;
					if (ballCounter != 4) {
						hit = true;
					}
				}
				ballDelayCopy = fieldingTable[ballCounter][ballTimer];
				break;
		}
	}
	
	private static void tickCursor() {
		if (v0 != SplashCanvas.keys[0]) {
			return;
		}
		int[][] frames = {{0, 1, 2, 3, 4, 5, 6, 7}, 
		{16, 17, 18, 19, 20, 21, 22, 23}, 
		{24, 25, 26, 27, 28, 29, 30, 31}, 
		{24, 25, 26, 27, 28, 29, 30, 31},
		{8, 9, 10, 11, 12, 13, 14, 15}, 
		{8, 9, 10, 11, 12, 13, 14, 15}};
		
		int[] idleFrames = {32, 32, 32, 32, 32, 32, 32, 33, 34, 35, 36, 37, 37, 37, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 33, 34, 35, 36, 37, 37, 37};
		int[] endFrames = {32, 38, 39};
		// bowlerStep comes from checkBatsmanZone (0-5 picks a row of frames). When it is -1, the
		// idle or end sequences play instead.
		if (bowlerStep != -1) {
			cursorDirection++;
			if (cursorDirection > 1) {
				cursorDirection = 0;
				cursorStep++;
				// When a row finishes, the frame clamps on its last entry and the ball is stopped.
				// If a contact is pending, the ball is recorded (flag 0, state 1) and the game
				// moves on through enterState.
				if (cursorStep > frames[bowlerStep].length - 1) {
					cursorStep = frames[bowlerStep].length - 1;
					fielderState[3] = 0;
					fielderState[4] = 0;
					fielderState[5] = 0;
					if (alertActive && fielderState[9] == 1) {
						if (!bonusLocked) {
							int i1 = indexOfPosition((ballIndexes[activeBall]));
							activeFlags[activePlayer][i1] = 0;
							ballState[activePlayer][i1] = 1;
							ballDelay = activeBall;
							markLost();
							focusIndex = 0;
							clockMark = clock;
							enterState(true);
						}
					}
				}
				bgOffsetY = frames[bowlerStep][cursorStep];
			}
		} else {
			cursorDirection++;
			// Idle frames advance every third tick and loop in phase 5; in other phases they stop
			// on the last end frame.
			if (cursorDirection > 2) {
				cursorDirection = 0;
				cursorStep++;
				if (currentPhase == 5) {
					if (cursorStep > idleFrames.length - 1) {
						cursorStep = 0;
					}
					bgOffsetY = idleFrames[cursorStep];
				} else {
					if (cursorStep > endFrames.length - 1) {
						cursorStep = endFrames.length - 1;
					}
					bgOffsetY = endFrames[cursorStep];
				}
			}
		}
	}
	
	private static void tickHudBounce() {
		if (v1 != SplashCanvas.keys[1]) {
			return;
		}
		// Runs only after startSlide or serveBall has shown the HUD and set ballZ positive.
		if (!hudVisible || ballZ <= 0) {
			return;
		}
		if (dialogTimer == 0) {
			hpDelta++;
			if (hpDelta > 2) {
				hpDelta = 0;
				hudIndex++;
				if (hudIndex > 5) {
					hudIndex = 5;
				}
			}
		}
		ballY++;
		if (ballY > 1) {
			ballY = 0;
			if (catchHeld) {
				// While catchHeld is set, ballX toggles between 0 and 1 every second tick.
				ballX = 1 - ballX;
			} else {
				ballX = 0;
			}
		}
		for (int i = 0; i < 2; i++) {
			bounds[i][0] = bounds[i][0] + bounds[i][3];
			bounds[i][1] = bounds[i][1] + bounds[i][4];
			bounds[i][2] = bounds[i][2] + bounds[i][5];
			// Gravity removes 1.0 from the vertical speed each tick, after the move. At the
			// ground, the vertical speed flips and keeps 3/16 of itself, and horizontal speed
			// keeps 3/4. For example, vz = -8.0 becomes +1.5.
			bounds[i][5] = bounds[i][5] - 65536;
			if (bounds[i][2] < 0) {
				bounds[i][5] = -(bounds[i][5] * 3 >> 4);
				bounds[i][3] = bounds[i][3] * 3 >> 2;
				bounds[i][4] = bounds[i][4] * 3 >> 2;
				bounds[i][2] = 0;
			}
			// Once the particle has settled, it is zeroed and catchHeld is cleared, which stops
			// the ballX toggle.
			if (bounds[i][5] >> 16 <= 0 && bounds[i][2] >> 16 <= 0) {
				catchHeld = false;
				bounds[i][5] = 0;
				bounds[i][3] = 0;
				bounds[i][4] = 0;
				bounds[i][2] = 0;
			}
		}
	}
	
	private static void randomizeBounces() {
		if (v7 != SplashCanvas.keys[7]) {
			return;
		}
		for (int i = 0; i < 2; i++) {
			// A shift by 15 makes each random step half a unit: sideways speed is centred near
			// zero, and forward and upward speeds start positive.
			bounds[i][3] = (randomInRange(1, 20) - 10) << 15;
			bounds[i][4] = randomInRange(5, 15) << 15;
			bounds[i][5] = randomInRange(5, 15) << 15;
		}
		catchHeld = true;
	}
	
	private static int decideShot() {
		if (v0 != SplashCanvas.keys[0]) {
			return 0;
		}
		int i = 0;
		int j;
		if (ballStates[activeBall] == 0) {
			// Shift binds looser than minus, so the doubled case is (150 - adjacency[...][2]) <<
			// 1. For example, 60 gives a test line at 884 - 90 = 794, or 884 - 180 = 704 when
			// doubled.
			j = 150 - adjacency[ballIndexes[activeBall]][2];
		} else {
			j = 150 - adjacency[ballIndexes[activeBall]][2] << 1;
		}
		int k = 1000000;
		int kk = -1;
		int jj = -1;
		if (fielderState[7] >> 16 < 884 - j && fielderState[1] >> 16 >= 884 - j) {
			
			// Finds the fielderAngles entry nearest to the ball's x and z, mirroring x when
			// adjacency[...][0] is not 1. jj keeps the best entry that was replaced last, so it is
			// the runner-up in scan order and is -1 when the first entry wins.
			for (int i1 = 0; i1 < fielderAngles.length; i1++) {
				int l;
				int i2;
				if (adjacency[ballIndexes[activeBall]][0] == 1) {
					l = (fielderState[0] >> 16) - (fielderAngles[i1][0]);
					i2 = (fielderState[2] >> 16) - (fielderAngles[i1][1]);
				} else {
					l = (fielderState[0] >> 16) - (-fielderAngles[i1][0]);
					i2 = (fielderState[2] >> 16) - (fielderAngles[i1][1]);
				}
				if (l * l + i2 * i2 < k) {
					jj = kk;
					k = l * l + i2 * i2;
					kk = i1;
				}
			}
		}
		// If the line was not crossed, kk and jj are both -1, so the result is -1. Otherwise the
		// nearest entry wins three times in four; entries 4 and 5 are swapped for an even pick
		// between them.
		if (kk != 5 && kk != 4) {
			if (randomInRange(1, 4) <= 3) {
				i = kk;
			} else {
				i = jj;
			}
		} else {
			int k1 = randomInRange(1, 2);
			if (k1 == 1) {
				i = 5;
			} else {
				i = 4;
			}
		}
		// Shot 4 or 6 becomes 6 with a chance set by adjacency[...][4] percent. Shot 0 survives
		// only when the roll is below adjacency[...][2], and becomes -1 otherwise.
		if (i == 4 || i == 6) {
			int l1 = randomInRange(1, 100);
			if (l1 < adjacency[ballIndexes[activeBall]][4]) {
				i = 6;
			} else {
				i = 4;
			}
		} else if (i == 0) {
			int i2 = randomInRange(1, 100);
			if (i2 >= adjacency[ballIndexes[activeBall]][2]) {
				i = -1;
			}
		}
		return i;
		
	}	
	
	private static void moveBall() {
		if (v5 != SplashCanvas.keys[5]) {
			return;
		}
		int pitchX = 0;
		// Row ballCounter - 1 holds the launch direction for that shot, built from the current
		// velocity; moveBall scales it by the power k3.
		int[][] shotVelocity = {{-9830400 + fielderState[3] * 4, fielderState[4] >> 2, fielderState[5] - 262144},
		{9830400 - fielderState[3] * 4, fielderState[4] >> 2, fielderState[5] + (randomInRange(1, 6) - 8 << 16)},
		{-3932160 + fielderState[3] * 4, -(fielderState[4] * 3), -fielderState[5] - 0},
		{0, -(fielderState[4] >> 2), 196608},
		{fielderState[3] >> 1, -(fielderState[4] * 3), (fielderState[5] << 1) + 65536},
		{1310720, -fielderState[4] * 4, -fielderState[5] - 0},
		{(fielderState[3] << 1) + 6553600, fielderState[4] + 1966080, -(fielderState[5] << 1) - 65536}
		};
		// Row ballCounter - 1 is the window of ballDelayCopy frames in which contact is allowed.
		int[][] frameRanges = {{8, 15}, {32, 39}, {0, 7}, {17, 23}, {64, 71}, {72, 79}, {56, 63}};
		pitchX = cameraPos[0] - 0;
		// When the ball passes the y line at cameraPos[1], a point outside the overall fielder
		// ranges or above fielderRanges[0][1] gives sub-state 16; otherwise a ball still at -1
		// tries a special shot and falls back to counter 8, frame 48.
		if (fielderState[1] >= cameraPos[1] << 16 && fielderState[7] < cameraPos[1] << 16) {
			
			int[] k = projectOnLine(cameraPos[1] << 16);
			int i = k[0];
			int j = k[1];
			if (!alertActive && !bonusLocked && ((adjacency[ballIndexes[activeBall]][0] == 1 && (i >> 16 < fielderRanges[0][0] + pitchX || i >> 16 > fielderRanges[6][2] + pitchX)) || (adjacency[ballIndexes[activeBall]][0] == 0 && (i >> 16 > -fielderRanges[0][0] + pitchX || i >> 16 < -fielderRanges[6][2] + pitchX))
			|| j >> 16 > fielderRanges[0][1])) {
				setSubState(16);
			} else if (ballCounter == -1) {
				if (!trySpecialShot(i >> 16, j >> 16)) {
					ballCounter = 8;
					ballTimer = 0;
					ballDelayCopy = 48;
					setSubState(12);
				}
			} else if ((ballCounter == 0) && (j >> 16 <= 120) && ((adjacency[ballIndexes[activeBall]][0] == 1 && (i >> 16 >= 0 && i >> 16 <= 80)) || (adjacency[ballIndexes[activeBall]][0] == 0 && (i >> 16 >= -80 && i >> 16 <= 0)))) {
				fielderState[3] = fielderState[3] >> 2;
				fielderState[4] = -65536;
				fielderState[5] = fielderState[5] >> 2;
			}
		}
		if (ballCounter > 0 && !hit && currentPhase != 22) {
			
			int l1 = 0;
			// On difficulty 1, shots 3 and 4 meet the ball 150 units earlier and shots 1, 2, 5 and
			// 6 meet it 75 units earlier.
			if (difficulty == 1) {
				switch (ballCounter) {
					default: {
						l1 = cameraPos[1] << 16;
						break;
					}
					case 3:
					case 4: {
						l1 = cameraPos[1] - 150 << 16;
						break;
					}
					case 1:
					case 2:
					case 5:
					case 6: {
						l1 = cameraPos[1] - 75 << 16;
						break;
					}
				}
			} else {
				l1 = cameraPos[1] << 16;
			}
			// Contact is tested only once the ball is within 50 units (3276800) before the line,
			// no alert is running, and the counter is not 8.
			if (fielderState[1] >= l1 - 3276800 && !alertActive && ballCounter != 8) {
				
				int[] j2 = projectOnLine(l1);
				int i1 = j2[0];
				int i2 = j2[1];
				if (((adjacency[ballIndexes[activeBall]][0] == 1 && i1 >> 16 >= fielderRanges[ballCounter - 1][0] + pitchX && i1 >> 16 <= fielderRanges[ballCounter - 1][2] + pitchX
				&& i2 >> 16 <= fielderRanges[ballCounter - 1][1] && i2 >> 16 >= fielderRanges[ballCounter - 1][3]) || (adjacency[ballIndexes[activeBall]][0] == 0 && i1 >> 16 >= -fielderRanges[ballCounter - 1][2] + pitchX && i1 >> 16 <= -fielderRanges[ballCounter - 1][0] + pitchX
				&& i2 >> 16 <= fielderRanges[ballCounter - 1][1] && i2 >> 16 >= fielderRanges[ballCounter - 1][3]))
				&& ballDelayCopy >= frameRanges[ballCounter - 1][0] && ballDelayCopy <= frameRanges[ballCounter - 1][1] && !ballLaunched) {
					int k2 = 0;
					if (difficulty == 0) {
						k2 = randomInRange(1, 100);
					}
					int j3;
					if (ballStates[activeBall] == 0) {
						j3 = adjacency[ballIndexes[activeBall]][2];
					} else {
						j3 = adjacency[ballIndexes[activeBall]][2] >> 1;
					}
					// On difficulty 0, contact succeeds when a 1-100 roll is at most j3 + 10. For
					// example, adjacency 60 with a non-zero ball state gives j3 = 30, so rolls up
					// to 40 succeed.
					if (difficulty == 1 || (difficulty == 0 && k2 <= j3 + 10)) {
						
						SoundPlayer.playWav(0, false);
						
						alertActive = true;
						ballSlot = activeBall;
						fielderState[9] = 1;
						fielderState[11] = 0;
						replayIndex = 1;
						alertStart = clock;
						// Forward speed is raised to at least 90 units per tick, except for shot
						// 4.
						if (fielderState[4] < 5898240) {
							if (ballCounter != 4) {
								fielderState[4] = 5898240;
							}
						}
						// Power as a 16.16 fraction. For example, adjacency[...][3] = 80 with a
						// roll of 5 gives (40 + 30 + 5 - 5) << 16 / 100, about 0.7.
						int k3 = ((((adjacency[ballIndexes[activeBall]][3] >> 1) + 30) + randomInRange(1, 10)) - 5 << 16) / 100;
						int l3;
						int j4;
						if (adjacency[ballIndexes[activeBall]][0] == 1) {
							// l3 is the centre of the range in fixed point, and j4 is the offset
							// from the centre to one edge: positive on side 1, negative on side 0.
							l3 = (fielderRanges[ballCounter - 1][0] + pitchX << 16) + ((fielderRanges[ballCounter - 1][2] - fielderRanges[ballCounter - 1][0] << 16) >> 1);
							j4 = (fielderRanges[ballCounter - 1][2] + pitchX << 16) - l3;
						} else {
							l3 = (-fielderRanges[ballCounter - 1][2] + pitchX << 16) + ((fielderRanges[ballCounter - 1][2] - fielderRanges[ballCounter - 1][0] << 16) >> 1);
							j4 = (-fielderRanges[ballCounter - 1][2] + pitchX << 16) - l3;
						}
						int k4;
						// k4 is the allowed miss distance, adjacency[...][1] / 50 of that edge
						// offset. The >> 8 on each factor keeps the 16.16 product from
						// overflowing.
						if ((k4 = (((adjacency[ballIndexes[activeBall]][1] << 16) / 50 >> 8) * (j4 >> 8))) < 0) {
							k4 = -k4;
						}
						if (ballCounter == 4) {
							if (k4 < j4) {
								k4 = j4;
							}
						}
						int l4;
						if ((l4 = (fielderState[0] - l3)) < 0) {
							l4 = -l4;
						}
						// A ball too far from the centre is knocked aside at 16-25 units per tick
						// and rises at 6-15. Otherwise power falls from full at the centre towards
						// half at the edge.
						if (l4 >= k4) {
							if (fielderState[0] > l3) {
								fielderState[3] = 15 + randomInRange(1, 10) << 16;
							} else {
								fielderState[3] = -(15 + randomInRange(1, 10) << 16);
							}
							fielderState[5] = 5 + randomInRange(1, 10) << 16;
						} else {
							k3 = ((k3 >> 8) * (65536 - (((l4 / (j4 >> 8) << 8) >> 1)) >> 8));
							if (!isCellSpecial(batsmanLevel)) {
								k3 = k3 * 3 >> 1;
							}
							for (int j5 = 0; j5 < 3; j5++) {
								// Multiplies two 16.16 values by shifting each right by 8, so the
								// product stays in 16.16.
								fielderState[3 + j5] = (shotVelocity[ballCounter - 1][j5] >> 8) * (k3 >> 8);
								
							}
							if (ballCounter != 3 && ballCounter != 7) {
								if (fielderState[5] < 196608) {
									fielderState[5] = 196608;
								}
							}
							// Adds the ball's distance from the centre to the sideways speed, in
							// full or at 1/16 depending on the shot's direction; side 0 then
							// mirrors x.
							if (shotVelocity[ballCounter - 1][0] > 0) {
								if (fielderState[0] > l3) {
									fielderState[3] = fielderState[3] + l4;
								} else if (fielderState[0] < l3) {
									fielderState[3] = fielderState[3] - (l4 >> 4);
								}
							} else {
								if (fielderState[0] < l3) {
									fielderState[3] = fielderState[3] - l4;
								} else if (fielderState[0] > l3) {
									fielderState[3] = fielderState[3] + (l4 >> 4);
								}
							}
							if (adjacency[ballIndexes[activeBall]][0] == 0) {
								fielderState[3] = -fielderState[3];
							}
						}
					} else {
						trySpecialShot(i1 >> 16, i2 >> 16);
					}
				}
			}
		}
		// Shot 4 checks for a catch 150 units earlier; shots 3 and 7 skip the check.
		if (!bonusLocked) {
			if (ballCounter == 4) {
				checkHitLine(cameraPos[1] - 150 << 16);
			} else if (ballCounter != 3 && ballCounter != 7) {
				checkHitLine(cameraPos[1] << 16);
			}
		}
	}
	
	private static boolean trySpecialShot(int x, int y) {
		if (v7 != SplashCanvas.keys[7]) {
			return false;
		}
		// Applies to ball states -1, 1, 2 and 7 when the point is 128-170 high and within 80 units
		// on the batting side. The ball is slowed, moved to state 4 with counter -1, and marked
		// with an effect at its screen position.
		if ((ballCounter == -1 || ballCounter == 1 || ballCounter == 2 || ballCounter == 7) && y <= 170 && y > 127 && ((adjacency[ballIndexes[activeBall]][0] == 1 && x >= 0 && x <= 80)
		|| (adjacency[ballIndexes[activeBall]][0] == 0 && x >= -80 && x <= 0))) {
			fielderState[3] = fielderState[3] >> 2;
			fielderState[4] = -65536;
			fielderState[5] = 131072;
			ballStates[activeBall] = 4;
			fielderState[9] = 1;
			ballCounter = -1;
			int[] ar = toScreen(fielderState[0] >> 16, fielderState[1] >> 16, fielderState[2] >> 16);
			MenuScreen.addEffect(ar[0], ar[1], 10, 2, 5);
			clockMark = clock;
			setSubState(18);
			return true;
		}
		return false;
	}
	
	private static void checkHitLine(int y) {
		if (v6 != SplashCanvas.keys[6]) {
			return;
		}
		if (!holdingBall && !alertActive) {
			// Catches only a ball that crosses y while at most 127 high and within 60 units of
			// cameraPos[0] on the batting side.
			if (fielderState[7] < y && fielderState[1] >= y) {
				if (fielderState[2] >> 16 <= 127 && ((adjacency[ballIndexes[activeBall]][0] == 1 && fielderState[0] >> 16 >= cameraPos[0] && fielderState[0] >> 16 <= cameraPos[0] + 60)
				|| (adjacency[ballIndexes[activeBall]][0] == 0 && fielderState[0] >> 16 >= cameraPos[0] - 60 && fielderState[0] >> 16 <= cameraPos[0]))) {
					
					holdingBall = true;
					
					int k = fielderState[1];
					int i = fielderState[0];
					// Extrapolates with the still-unslowed velocity to find x where y reaches
					// 1004, so this loop has to run before the velocity is quartered below.
					while (k >> 16 < 1004) {
						k = k + fielderState[4];
						i = i + fielderState[3];
					}
					fielderState[3] = fielderState[3] >> 2;
					fielderState[4] = -65536;
					fielderState[5] = fielderState[5] >> 2;
					// Landing within ±50 counts as a catch, and within ±27 also sets lockedState.
					// A wider landing clears holdingBall so a later crossing can still be caught.
					if (i >> 16 >= -50 && i >> 16 <= 50) {
						
						if (i >> 16 >= -27 && i >> 16 <= 27) {
							lockedState = true;
						} else {
							lockedState = false;
						}
						bounceDir = -1;
						bounceDelay = MenuScreen.getRecordField(11, 10);
						setSubState(21);
						clockMark = clock;
						SoundPlayer.playWav(4, false);
						finished = true;
					} else {
						holdingBall = false;
					}
				}
			}
		}		
	}
	
	private static void startSlide() {
		if (v5 != SplashCanvas.keys[5]) {
			return;
		}
		// Adding 8 before the shift tests the crossing of y = 1004. The crossing point must lie
		// within ±27 in x and at most 127 high.
		if (fielderState[1] + 8 >> 16 >= 1004 && fielderState[7] + 8 >> 16 < 1004) {
			
			int[] m = projectOnLine(65798144);
			if (m[0] >> 16 >= -27 && m[0] >> 16 <= 27 && m[1] >> 16 <= 127) {
				if (!bonusLocked) {
					markLost();
					int t = indexOfPosition(ballIndexes[activeBall]);
					activeFlags[activePlayer][t] = 0;
					ballState[activePlayer][t] = 0;
					ballDelay = activeBall;
				}
				hudVisible = true;
				hudIndex = 0;
				randomizeBounces();
				ballZ = fielderState[1];
				
				SoundPlayer.playWav(1, false);
			}
		}
	}
	
	public static int[] projectOnLine(int y) {
		if (v0 != SplashCanvas.keys[0]) {
			return null;
		}
		int[] r = {0, 0};
		// Adds the earlier-to-current difference, scaled by (current y - y) / (current y - earlier
		// y), to the earlier point. The division keeps 8 fraction bits, and the >> 8 on the
		// difference gives a 16.16 result. A gap under 1/256 is treated as 1.0 to avoid dividing
		// by zero.
		int j = fielderState[1] - y;
		int k;
		if ((k = fielderState[1] - fielderState[7]) >> 8 == 0) {
			k = 256;
		}
		int i = fielderState[0] - fielderState[6];
		r[0] = (i >> 8) * (j / (k >> 8)) + fielderState[6];
		int i4 = fielderState[2] - fielderState[8];
		r[1] = (i4 >> 8) * (j / (k >> 8)) + fielderState[8];
		return r;
	}
	
	private static void serveBall() {
		if (v3 != SplashCanvas.keys[3]) {
			return;
		}
		if (hudVisible) {
			return;
		}
		int i = 0;
		// Any baseY other than ±884 means the ball ended without a result. The ball is marked lost
		// and its slot is recorded with state 3 below.
		if (baseY != 884 && baseY != -884) {
			markLost();
		}
		fielderState[0] = 0;
		// Resets to x 0 and z 127 at y ±1004, keeping the side, and stops the ball.
		if (fielderState[1] < 0) {
			fielderState[1] = -65798144;
		} else {
			fielderState[1] = 65798144;
		}
		fielderState[2] = 8323072;
		fielderState[3] = 0;
		fielderState[4] = 0;
		fielderState[5] = 0;
		if (currentPhase == 2) {
			hudVisible = true;
			SoundPlayer.playWav(1, false);
			ballZ = fielderState[1];
		}
		// A positive y belongs to the active ball slot and seeds the particles; a negative y
		// belongs to the other of the two slots.
		if (fielderState[1] > 0) {
			i = activeBall;
			hudIndex = 0;
			randomizeBounces();
		} else {
			i = 1 - activeBall;
		}
		if (baseY != 884 && baseY != -884) {
			int slot = indexOfPosition(ballIndexes[i]);
			activeFlags[activePlayer][slot] = 0;
			ballState[activePlayer][slot] = 3;
			ballDelay = i;
			// In phase 2, when baseY has the same sign as ballsInOver, one play and one score for
			// ballSlot are taken back, but never below zero.
			if (currentPhase == 2 && ((baseY >= 0 && ballsInOver > 0) || (baseY <= 0 && ballsInOver < 0))) {
				if (playCount[activePlayer] > 0) {
					playCount[activePlayer] -= 1;
				}
				if (ballScores[activePlayer][indexOfPosition(ballIndexes[ballSlot])] > 0) {
					ballScores[activePlayer][indexOfPosition(ballIndexes[ballSlot])] -= 1;
				}
				resetSelection();
			}
			enterState(true);
			return;
		}
		if (extraD == 1) {
			setSubState(15);
		} else {
			setSubState(13);
		}
	}
	
	private static void markLost() {
		if (v6 != SplashCanvas.keys[6]) {
			return;
		}
		ballLost = true;
	}
	
	private static void checkBatsmanZone() {
		if (v5 != SplashCanvas.keys[5]) {
			return;
		}
		int[] zoneFrames = {0,
		1,
		4,
		6,
		8,
		11};
		// Zones lie relative to batsmanOffset: centre ±24, then 24-46 on each side, then out to
		// 500 on each side.
		int[][] zones = {{batsmanOffset - 24, batsmanOffset + 24},
		{batsmanOffset + 24, batsmanOffset + 46},
		{batsmanOffset - 46, batsmanOffset - 24},
		{batsmanOffset + 46, batsmanOffset + 500},
		{batsmanOffset - 500, batsmanOffset - 46}};
		if (fielderState[1] >> 16 >= 1550 && fielderState[7] >> 16 < 1550) {
			
			// Uses the same scaling as projectOnLine, but takes the point for y = 1700 once the
			// ball has passed 1550.
			int i1 = fielderState[1] - 111411200;
			int j1;
			if ((j1 = fielderState[1] - fielderState[7]) >> 8 == 0) {
				j1 = 256;
			}
			int i = fielderState[0] - fielderState[6];
			int i2 = (i >> 8) * (i1 / (j1 >> 8)) + fielderState[6];
			boolean flag = false;
			int jj = 0;
			// jj ends one past the matching zone
			for (; !flag && jj < zones.length; jj++) {
				if (i2 >> 16 >= zones[jj][0] && i2 >> 16 < zones[jj][1]) {
					flag = true;
				}
			}
			if (flag) {
				// Zone n gives bowlerStep n + 1, and the centre zone splits into 0 or 1 by height
				// 70. For example, x at batsmanOffset + 30 gives bowlerStep 2 and frame 4.
				bowlerStep = jj;
				if (bowlerStep == 1) {
					int j2 = fielderState[2] - fielderState[8];
					int j22 = (j2 >> 8) * (i1 / (j1 >> 8)) + fielderState[8];
					if (j22 >> 16 < 70) {
						bowlerStep = 0;
					} else {
						bowlerStep = 1;
					}
				}
				bgOffsetY = zoneFrames[bowlerStep];
				clockMark = clock;
				setSubState(17);
			}
		}
	}
}
