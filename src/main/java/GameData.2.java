/*
 * Holds the game canvas's static state and runs the asset lifecycle: the splash sequence, a
 * loading screen with a progress bar, loading in stages, and release of pitch and player images
 * and tables. tickAfterDelivery and tickWicketPause count cleanupTicks down and then use its
 * negation as a step index, loading one stage or showing one menu step per tick, while
 * drawLoadingScreen draws progress from the same counter. Stages depend on earlier ones through
 * shared statics: stage 5 reads keeper and stage 6 reads batsmanRun, both loaded before them, and
 * stage 7 reads hudEncodedOffset from stage 6. Each method returns early unless its guardKey
 * equals its Guard.keys entry.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Every field and method is static, so all canvases share one set of images and tables; a stage
 * loaded once stays until releaseAssets clears it.
 */
public final class GameData extends Canvas implements Runnable {

	public static MIDlet midlet;
	private static Thread thread;
	public static byte[] buffer;
	public static MenuScreen menuScreen;
	/**
	 * Millisecond timestamp, cast to int, of the last splash step; updateSplash subtracts it from
	 * the current cast time to measure 2000 ms.
	 */
	private static int frame;
	/**
	 * Phase counter: positive values are ticks left to wait, the tick that reaches zero releases
	 * resources, and each negative value -n selects loading stage or menu step n.
	 */
	private static int cleanupTicks;
	/**
	 * Reset to zero when cleanupTicks reaches zero; a nonzero value after a loadStage call makes
	 * tickAfterDelivery release everything and wait 5 ticks before loading again.
	 */
	private static int preloadStatus;
	public static int nextTimer;
	public static boolean pauseActive;
	/**
	 * Set in stage 1 only when the keeper was null, and it gates stages 2 to 6; stage 6 clears it,
	 * so if the keeper is still loaded those five stages load nothing.
	 */
	private static boolean loaded_event;
	private static Image splashImage;
	/**
	 * Splash step from 0 to 3, advanced by updateSplash every 2 s and read by drawSplash.
	 */
	private static byte state;
	private static Image[][] keeper;
	/**
	 * Index 0 holds offsets as read from the file, and index 1 holds them rebuilt by
	 * applyImageWidths against the mirrored frames in keeper[1].
	 */
	private static byte[][] keeperEncodedOffset;
	private static Image[][] batsmanRun;
	private static byte[][] batsmanRunEncodedOffset;
	private static Image[] batsman;
	private static byte[] batsmanEncodedOffset;
	private static Image imgPitch;
	private static Image imgIsoPitch;
	private static Image imgHUDWickets;
	private static byte[] imgHUDWicketsEncodedOffset;
	private static byte[] gameTopBarEncodedOffset;
	private static Image imgBowlerArrows;
	private static byte[] bowlerArrowsEncodedOffset;
	private static Image[] bowl;
	private static byte[] bowlImageEncodedOffset;
	private static Image bgImage;
	private static Image imgUmpire;
	private static byte[] umpireEncodedOffset;
	private static Image[] duckImages;
	private static byte[] duckEncodedOffset;
	private static Image[] hudBuffers;
	private static Image imgBowlMeter;
	private static byte[] bowlMeterEncodedOffset;
	private static Image imgBowlMarker;
	private static byte[] bowlMarkerEncodedOffset;
	private static Image imgNoBall;
	private static Image imgFieldMeter;
	private static byte[] fieldMeterEncodedOffset;
	private static Image imgField;
	private static Image[] fielderImages;
	private static byte[] fielderEncodedOffset;
	private static Image imgHawkeye;
	private static Image imgHud;
	private static byte[] hudEncodedOffset;
	private static Image imgBowlerBg;
	private static byte[] bowlerBgEncodedOffset;
	private static short[] sinTable;
	public static int[] sin;
	private static Random random;
	private static int[] viewData;
	private static int ball;
	public static int[] ballIndexes;
	private static int counter;
	/**
	 * Value of adjacency[ballIndexes[ball]][0] that the current batsman frames were loaded for;
	 * stage 7 compares it to skip a reload.
	 */
	private static int batsmanRead;
	private static int[] scPart;
	private static int blPt;
	/**
	 * Batsman's x, either -56 or 56 depending on the adjacency value, which projectToScreen turns
	 * into blPt.
	 */
	private static int scBat;
	private static int pitchEndY;
	private static int[][] targetData;
	private static int delayValue;
	private static int customSlot;
	private static int cameraY;
	public static int fieldPreset;
	private static int[][] S_Field_Pos;
	/**
	 * Row index into the fielder position table; each row holds 9 x,y pairs, so 252 shorts give
	 * rows 0 to 13.
	 */
	public static int cameraX;
	private static int[] S_Camera_X2;
	private static int[][] S_Camera_V_X2;
	private static int[][] S_Camera_XY;
	public static int[] teamData;
	public static int[][] adjacency;
	public static int GAME_MODE;
	public static int[] boardSetup;
	public static int requestedStage;
	public static int activePlayer;
	public static boolean delaySuppressed;
	public static boolean isBowling;
	public static boolean isBatting;
	/**
	 * Values 0 to 3 pick that pitch palette variant directly, and 4, 5 and 6 reuse variants 2, 1
	 * and 3.
	 */
	public static int BATGROUND;
	private static int hudOffset;
	public static String editionSuffix;

	// each method only runs when its key matches the integrity table
	public static int guardKey0 = 115;
	public static int guardKey1 = 13093;
	public static int guardKey2 = 59246;
	public static int guardKey3 = 60700;
	public static int guardKey6 = 53099;

	private static void drawLoadingScreen(Graphics g) {
		if (guardKey0 != Guard.keys[0]) {
			return;
		}
		try {
			// Loaded only once; a failed load is swallowed, so drawing goes ahead with whatever
			// the field holds.
			if (MenuScreen.img_menuBG == null) {
				MenuScreen.img_menuBG = ((BLIC2007) midlet).loadImage("/mbg" + editionSuffix + ".png");
			}
		} catch (Exception exception) {

		}
		// Clipped to the full 176 by 220 screen; anchor 20 is TOP|LEFT and anchor 17 is
		// HCENTER|TOP.
		g.setClip(0, 0, 176, 220);
		g.drawImage(MenuScreen.img_menuBG, 0, 0, 20);
		MenuScreen.setFontIndex(0);
		int recordOffset = MenuScreen.getRecordOffset(18, 0);
		// The text row starts four font heights above the bottom, and the bar goes one font height
		// plus 2 px below it.
		int dy = 220 - (MenuScreen.fontHeights[0] << 2);

		MenuScreen.drawRecordRow(g, recordOffset, 88, dy, 17, false);
		dy += MenuScreen.fontHeights[0] + 2;

		int barWidth = 146;
		g.setColor(0xFFCECECE);
		g.fillRect(15, dy, barWidth, 2);
		g.setColor(0x000000);
		// progress bar over the 8 loading steps
		if ((cleanupTicks <= 0) && (-cleanupTicks <= 8)) {
			// Width in 16.16 fixed point: at cleanupTicks -4, (4<<16)/8 is 32768, times 146 is
			// 4784128, and >>16 gives 73 px, half the bar. Steps 9 to 12 lie outside the test, so
			// the bar is not drawn then.
			g.fillRect(15, dy, ((((-cleanupTicks << 16) / 8) * barWidth) >> 16), 2);
		}
	}

	private static void tickAfterDelivery() {
		if (guardKey2 != Guard.keys[2]) {
			return;
		}
		// The tick that reaches -1 loads stage 1, and so on to -7 for stage 7; -8 to -11 fall into
		// the default no-op and simply pad the sequence out to 12.
		cleanupTicks--;
		if (cleanupTicks == 0) {
			MenuScreen.releaseImages();
			preloadStatus = 0;
		}
		if (cleanupTicks <= 0) {
			loadStage(-cleanupTicks);
			if (preloadStatus != 0) {
				releaseAssets();
				cleanupTicks = 5;
				return;
			}
			// Only after all stages have run does the game start and the state switch to
			// nextTimer.
			if (-cleanupTicks == 12) {
				initGame();
				setState(nextTimer);
			}
		}
	}

	private static void tickWicketPause() {
		if (guardKey1 != Guard.keys[1]) {
			return;
		}
		cleanupTicks--;
		if (cleanupTicks == 0) {
			releaseAssets();
		}
		if (cleanupTicks <= 0) {
			// showScreen returning anything but 1 makes the pause release menu images and wait 20
			// ticks, then retry from step 1; a return of 1 at step 12 ends the pause.
			if (menuScreen.showScreen(-cleanupTicks) == 1) {
				if (-cleanupTicks == 12) {
					setState(nextTimer);
					pauseActive = false;
					return;
				}
			} else {
				MenuScreen.releaseImages();
				cleanupTicks = 20;
			}
		}
	}

	private static void updateSplash() {
		if (guardKey2 != Guard.keys[2]) {
			return;
		}

		// The casts truncate both times the same way, so the difference stays correct even after
		// the int value wraps.
		if (((int) System.currentTimeMillis() - frame) >= 2000) {
			try {
				// The image loaded here is shown in the next state: state 1 draws the logo and
				// state 2 draws the title, each for about 2 s.
				if (state == 0) {
					splashImage = ((BLIC2007) midlet).loadImage("/logo0.png");
				} else if (state == 1) {
					splashImage = ((BLIC2007) midlet).loadImage("/title" + editionSuffix + ".png");
				}
			} catch (Exception e) {

			}
			state++;
			frame = (int) System.currentTimeMillis();
		}
		switch (state) {
		case 0:
		case 1:
		case 2:
			return;
		// State 3 drops the splash image and hands over to state 2, leaving nextTimer at 4 for the
		// state that follows.
		default:
			splashImage = null;
			System.gc();
			nextTimer = 4;
			setState(2);
			return;
		}
	}

	private static void drawSplash(Graphics g) {
		if (guardKey6 != Guard.keys[6]) {
			return;
		}
		switch (state) {
		case 0:
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 220);
			g.drawImage(splashImage, 88, 0, 17);
			return;

		case 1:
			g.setColor(0xFF111100);
			g.fillRect(0, 0, 176, 220);
			g.drawImage(splashImage, 88, 0, 17);
			return;

		case 2:
			g.setColor(0xFFFFFFFF);
			g.fillRect(0, 0, 176, 220);
			// Case 2 draws the title image 5 px above the top edge on white; it breaks rather than
			// returns, with the same effect.
			g.drawImage(splashImage, 88, -5, 17);
			break;

		default:
			break;
		}
	}

	// random value in [min, max], drawn until one falls inside
	public static int randomBetween(int min, int max) {
		// Requires 0 <= min <= max: nextInt() % (max + 1) ranges from -max to max, and draws
		// outside [min, max] are retried. For min 2 and max 5, values from -5 to 5 come out and
		// only 2 to 5 are accepted.
		if (guardKey1 != Guard.keys[1]) {
			return 0;
		}
		int value = 0;
		int found = 0;
		while (found == 0) {
			if ((value = random.nextInt() % (max + 1)) >= min && value <= max) {
				found = 1;
			}
		}
		return value;
	}

	private static void loadStage(int stage) {
		if (guardKey0 != Guard.keys[0]) {
			return;
		}
		// Any exception in a stage is printed and dropped, so the fields that stage had not yet
		// set stay null while the next tick still runs the next stage.
		try {
			switch (stage) {
			case 1:
				if (keeper == null) {
					loaded_event = true;
					loadKeeper();
					break;
				}
				return;
			case 2:
				if (loaded_event) {
					byte[] backgroundEncodedImg = loadData("/pbg.png", 9581);
					byte[] backgroundRB = loadData("/pbgpal.bin", 1560);
					// All variants share one encoded image and one palette file; the last argument
					// chooses the palette variant.
					switch (BATGROUND) {
					case 0:
					case 1:
					case 2:
					case 3:
						imgPitch = decodeImage(backgroundEncodedImg, backgroundRB, 9581, BATGROUND);
						break;
					case 4:
						imgPitch = decodeImage(backgroundEncodedImg, backgroundRB, 9581, 2);
						break;
					case 5:
						imgPitch = decodeImage(backgroundEncodedImg, backgroundRB, 9581, 1);
						break;
					case 6:
						imgPitch = decodeImage(backgroundEncodedImg, backgroundRB, 9581, 3);
						break;
					default:
						break;
					}
					imgIsoPitch = ((BLIC2007) midlet).loadImage("/isoPitch.png");
					break;
				}
				return;
			case 3:
				if (loaded_event) {
					duckImages = new Image[1];
					duckImages[0] = ((BLIC2007) midlet).loadImage("/duck.png");
					loadBowler();
					// Fielder sprites load only in game mode 0.
					if (GAME_MODE == 0) {
						loadFielder();
					}
					imgUmpire = ((BLIC2007) midlet).loadImage("/umpire.png");
					imgFieldMeter = ((BLIC2007) midlet).loadImage("/fieldmeter.png");
					imgBowlerBg = ((BLIC2007) midlet).loadImage("/bowlerbg.png");
					break;
				}
				return;
			case 4:
				if (loaded_event) {
					bgImage = ((BLIC2007) midlet).loadImage("/sidepitch.png");
					bowlImageEncodedOffset = loadData("/bowler.bin", 1891);
					imgNoBall = ((BLIC2007) midlet).loadImage("/noball.png");
					imgBowlMarker = ((BLIC2007) midlet).loadImage("/bowlmarker.png");
					imgHawkeye = ((BLIC2007) midlet).loadImage("/hawkeye.png");
					imgBowlMeter = ((BLIC2007) midlet).loadImage("/bowlmeter.png");
					loadBatsmanRun();
					break;
				}
				return;
			case 5:
				if (loaded_event) {
					keeperEncodedOffset = new byte[2][];
					keeperEncodedOffset[0] = loadData("/keeper.bin", 483);
					// Needs keeper from stage 1, since the mirrored frames set the widths used for
					// the second offset set.
					keeperEncodedOffset[1] = applyImageWidths(keeper[1], keeperEncodedOffset[0], 40);
					System.gc();
					imgBowlerArrows = ((BLIC2007) midlet).loadImage("/bowlerarrows.png");
					imgHud = ((BLIC2007) midlet).loadImage("/hud.png");
					imgHUDWickets = ((BLIC2007) midlet).loadImage("/wickets.png");
					((BLIC2007) midlet).loadImage("/gametopbar.png");
					break;
				}
				return;
			case 6:
				if (loaded_event) {
					batsmanRunEncodedOffset = new byte[2][75];
					batsmanRunEncodedOffset[0] = loadData("/batsmanrun.bin", 75);
					loadData("/batsmanrun.bin", 75);
					batsmanRunEncodedOffset[1] = applyImageWidths(batsmanRun[1], batsmanRunEncodedOffset[0], 6);
					System.gc();
					imgHUDWicketsEncodedOffset = loadData("/wickets.bin", 66);
					bowlMarkerEncodedOffset = loadData("/bowlmarker.bin", 60);
					fielderEncodedOffset = loadData("/fielder.bin", 51);
					fieldMeterEncodedOffset = loadData("/fieldmeter.bin", 48);
					duckEncodedOffset = loadData("/duck.bin", 39);
					bowlMeterEncodedOffset = loadData("/bowlmeter.bin", 30);
					gameTopBarEncodedOffset = loadData("/gametopbar.bin", 12);
					hudEncodedOffset = loadData("/hud.bin", 24);
					hudBuffers = new Image[3];
					// The buffer heights come from bytes 13 and 1 of hud.bin, and stage 7 stores
					// their difference in hudOffset.
					hudBuffers[0] = Image.createImage(85, hudEncodedOffset[13]);
					hudBuffers[1] = Image.createImage(83, hudEncodedOffset[1]);
					hudBuffers[2] = null;
					bowlerBgEncodedOffset = loadData("/bowlerbg.bin", 20);
					umpireEncodedOffset = loadData("/umpire.bin", 16);
					bowlerArrowsEncodedOffset = loadData("/bowlerarrows.bin", 8);
					loaded_event = false;
					System.gc();
					break;
				}
				return;
			case 7: {
				// Positions are 16.16 fixed point: entry 0 is at (0, 1949), entry 1 at (0,
				// cameraY), and entries 2 to 10 come from table row cameraX with x negated. For
				// example, with cameraX 1, entry 2 reads ar[18] and ar[19].
				S_Field_Pos = new int[11][2];
				short[] ar = loadShortData("/fielderpos.bin", 252);
				S_Field_Pos[0][0] = 0;
				S_Field_Pos[0][1] = 1949 << 16;
				S_Field_Pos[1][0] = 0;
				S_Field_Pos[1][1] = cameraY << 16;
				for (int i = 2; i < 11; i++) {
					S_Field_Pos[i][0] = -(ar[cameraX * 9 * 2 + (i - 2) * 2] << 16);
					S_Field_Pos[i][1] = ar[cameraX * 9 * 2 + (i - 2) * 2 + 1] << 16;
				}
				System.gc();
				S_Camera_XY = new int[11][2];
				for (int i = 0; i < 11; i++) {
					S_Camera_XY[i][0] = S_Field_Pos[i][0];
					S_Camera_XY[i][1] = S_Field_Pos[i][1];
				}
				swapTargetSlot();
				// The sine table survives releaseAssets while batting or bowling, so it is built
				// only once. The last 8 entries copy atan[24..31], and the first 1024 are filled
				// in 8 runs of 128, each run seeded by a pair from atan[0..15].
				if (sinTable == null) {
					sinTable = new short[1032];
					short[] atan = loadShortData("/atan.bin", 64);
					System.arraycopy(atan, 24, sinTable, 1024, 8);
					int i = 0;
					int d = 0;
					while (i < 16) {
						fillSinTable(atan, atan[i], d, atan[i + 1]);
						i += 2;
						d += 128;
					}
					System.gc();
					loadSinTable();
				}
				viewData = new int[12];
				targetData = new int[2][6];
				S_Camera_V_X2 = new int[2][2];
				S_Camera_X2 = new int[2];

				// pitchEndY and blPt depend on the camera tables just allocated, so they are
				// computed after the allocations.
				pitchEndY = projectToScreen(0, 1004, 0)[1];

				if (adjacency[ballIndexes[ball]][0] == 1) {
					scBat = -56;
				} else {
					scBat = 56;
				}
				blPt = projectToScreen(scBat, 1700, 0)[0];
				hudOffset = hudEncodedOffset[13] - hudEncodedOffset[1];
				update();
				MenuScreen.particleState = new int[10][4];

				if (requestedStage == 6 && !delaySuppressed) {
					delayValue = 1;
				}

				// A requested menu state 4 in mode 0 with no matching preset forces slot 0;
				// otherwise mode 0 tries slots in order until mode_custom returns true, with no
				// upper bound on the slot.
				if (MenuScreen.gm_requestedState == 4 && GAME_MODE == 0 && !hasFieldPreset(fieldPreset)) {
					mode_custom(0);
					customSlot = 0;
				} else if (GAME_MODE == 0) {
					int slot;
					for (slot = 0; !mode_custom(slot); slot++) {
					}
					customSlot = slot;
				}

				// reload batsman images only when handedness changed
				if (batsman != null && batsmanRead == adjacency[ballIndexes[ball]][0]) {
					return;
				}
				loadBatsman();
				return;
			}
			default:
				return;
			}
		} catch (Exception e) {
			System.out.println("ERROR LOADING SOMETHING");
		}
	}

	private static void loadBatsman() {
		if (guardKey2 != Guard.keys[2]) {
			return;
		}
		// Old frames are dropped and collected before the large new ones (up to 52674 encoded
		// bytes each) are decoded, so both sets are not held at once.
		if (batsman != null) {
			batsman[0] = null;
			batsman[1] = null;
			batsman[2] = null;
		}
		batsman = null;
		batsmanEncodedOffset = null;
		System.gc();

		byte backgroundRB[] = loadData("/batsmanpal.bin", 1608);
		batsman = new Image[3];

		// Value 1 decodes frames as stored and uses batsman.bin offsets unchanged; any other value
		// loads mirrored frames and rebuilds the offsets to their widths.
		if (adjacency[ballIndexes[ball]][0] == 1) {
			byte batsmanEncodedImg[] = loadData("/batsman0.png", 52674);
			// The batsman uses the palette chosen by boardSetup[activePlayer], while keeper,
			// bowler and fielders use boardSetup[1 - activePlayer], the other side's.
			batsman[0] = decodeImage(batsmanEncodedImg, backgroundRB, 52674, boardSetup[activePlayer]);

			byte batsmanEncodedImg1[] = loadData("/batsman1.png", 52469);
			batsman[1] = decodeImage(batsmanEncodedImg1, backgroundRB, 52469, boardSetup[activePlayer]);

			byte batsmanEncodedImg2[] = loadData("/batsman2.png", 33609);
			batsman[2] = decodeImage(batsmanEncodedImg2, backgroundRB, 33609, boardSetup[activePlayer]);

			batsmanEncodedOffset = loadData("/batsman.bin", 963);
			scBat = -56;
		} else {
			batsman[0] = loadMirroredImage("/batsman0", 52674, backgroundRB, boardSetup[activePlayer]);
			batsman[1] = loadMirroredImage("/batsman1", 52469, backgroundRB, boardSetup[activePlayer]);
			batsman[2] = loadMirroredImage("/batsman2", 33609, backgroundRB, boardSetup[activePlayer]);
			byte batsmanEncodedImg[] = loadData("/batsman.bin", 963);
			batsmanEncodedOffset = applyImageWidths(batsman, batsmanEncodedImg, 80);
			scBat = 56;
		}

		blPt = projectToScreen(scBat, 1700, 0)[0];
		// Recorded so that stage 7 reloads the batsman only when this value changes.
		batsmanRead = adjacency[ballIndexes[ball]][0];
		System.gc();
	}

	private static void loadFielder() {
		if (guardKey6 != Guard.keys[6]) {
			return;
		}

		try {
			imgField = ((BLIC2007) midlet).loadImage("/field.png");
			fielderImages = null;

			byte fielderEncodedImg[] = loadData("/fielder.png", 2709);
			byte backgroundRB[] = loadData("/fielderpal.bin", 2376);

			fielderImages = new Image[1];
			// An exception while decoding leaves fielderImages null and is not reported.
			fielderImages[0] = decodeImage(fielderEncodedImg, backgroundRB, 2709, boardSetup[1 - activePlayer]);
			return;
		} catch (Exception e) {
			return;
		}
	}

	private static void loadKeeper() {
		if (guardKey3 != Guard.keys[3]) {
			return;
		}
		if (keeper != null) {
			for (int a = 0; a < 3; a++) {
				keeper[0][a] = null;
				keeper[1][a] = null;
			}
			keeper[0] = null;
			keeper[1] = null;
		}

		if (keeper != null) {
			keeper[0] = null;
			keeper[1] = null;
		}
		keeper = null;
		System.gc();

		byte keeperEncodedImg[] = loadData("/keeper0.png", 17636);
		byte backgroundRB[] = loadData("/batsmanpal.bin", 1608);
		keeper = new Image[2][3];

		// row 0 is decoded as stored, row 1 is the mirrored copy
		keeper[0][0] = decodeImage(keeperEncodedImg, backgroundRB, 17636, boardSetup[1 - activePlayer]);
		// Each column holds one frame with the same palette, stored as decoded in row 0 and
		// mirrored in row 1.
		keeper[1][0] = loadMirroredImage("/keeper0", 17636, backgroundRB, boardSetup[1 - activePlayer]);

		byte keeperEncodedImg1[] = loadData("/keeper1.png", 18731);
		keeper[0][1] = decodeImage(keeperEncodedImg1, backgroundRB, 18731, boardSetup[1 - activePlayer]);
		keeper[1][1] = loadMirroredImage("/keeper1", 18731, backgroundRB, boardSetup[1 - activePlayer]);

		byte keeperEncodedImg2[] = loadData("/keeper2.png", 8438);
		keeper[0][2] = decodeImage(keeperEncodedImg2, backgroundRB, 8438, boardSetup[1 - activePlayer]);
		keeper[1][2] = loadMirroredImage("/keeper2", 8438, backgroundRB, boardSetup[1 - activePlayer]);

		System.gc();
	}

	private static void loadBowler() {
		if (guardKey6 != Guard.keys[6]) {
			return;
		}

		if (bowl != null) {
			bowl[0] = null;
			bowl[1] = null;
		}
		bowl = null;
		System.gc();

		byte bowlerEncodedImg[] = loadData("/bowler.png", 3775);
		byte backgroundRB[] = loadData("/batsmanpal.bin", 1608);
		bowl = new Image[2];

		bowl[0] = decodeImage(bowlerEncodedImg, backgroundRB, 3775, boardSetup[1 - activePlayer]);

		byte bowlerEncodedImg1[] = loadData("/bowler1.png", 506);
		bowl[1] = decodeImage(bowlerEncodedImg1, backgroundRB, 506, boardSetup[1 - activePlayer]);

		System.gc();
	}

	private static void loadBatsmanRun() {
		if (guardKey1 != Guard.keys[1]) {
			return;
		}

		if (batsmanRun != null) {
			batsmanRun[0][0] = null;
			batsmanRun[0] = null;
			batsmanRun[1][0] = null;
			batsmanRun[1] = null;
		}
		batsmanRun = null;
		System.gc();

		byte batsmanRunEncodedImg[] = loadData("/batsmanrun.png", 695);
		byte backgroundRB[] = loadData("/batrunpal.bin", 1608);

		batsmanRun = new Image[2][1];
		batsmanRun[0][0] = decodeImage(batsmanRunEncodedImg, backgroundRB, 695, boardSetup[activePlayer]);
		batsmanRun[1][0] = loadMirroredImage("/batsmanrun", 695, backgroundRB, boardSetup[activePlayer]);

		System.gc();
	}

	private static void releaseAssets() {
		if (guardKey3 != Guard.keys[3]) {
			return;
		}
		// Sprites, HUD images and offset tables are kept while isBatting or isBowling is set; the
		// camera and field tables below are always cleared, and stage 7 rebuilds them.
		if (!isBatting && !isBowling) {
			if (batsman != null) {
				batsman[0] = null;
				batsman[1] = null;
				batsman[2] = null;
			}
			batsman = null;
			batsmanEncodedOffset = null;

			if (keeper != null) {
				for (int a = 0; a < 3; a++) {
					keeper[0][a] = null;
					keeper[1][a] = null;
				}
				keeper[0] = null;
				keeper[1] = null;
			}
			if (keeper != null) {
				keeper[0] = null;
				keeper[1] = null;
			}
			keeper = null;

			imgPitch = null;
			imgIsoPitch = null;

			if (duckImages != null) {
				duckImages[0] = null;
			}
			duckImages = null;

			if (bowl != null) {
				bowl[0] = null;
				bowl[1] = null;
			}
			bowl = null;

			imgField = null;

			if (fielderImages != null) {
				fielderImages[0] = null;
			}
			fielderImages = null;

			imgUmpire = null;
			imgFieldMeter = null;
			imgBowlerBg = null;
			bgImage = null;
			bowlImageEncodedOffset = null;
			imgNoBall = null;
			imgBowlMarker = null;
			imgHawkeye = null;
			imgBowlMeter = null;

			if (batsmanRun != null) {
				batsmanRun[0][0] = null;
				batsmanRun[0] = null;
				batsmanRun[1][0] = null;
				batsmanRun[1] = null;
			}
			batsmanRun = null;

			if (keeperEncodedOffset != null) {
				keeperEncodedOffset[0] = null;
				keeperEncodedOffset[1] = null;
			}
			keeperEncodedOffset = null;

			imgBowlerArrows = null;
			imgHud = null;
			imgHUDWickets = null;

			if (batsmanRunEncodedOffset != null) {
				batsmanRunEncodedOffset[0] = null;
				batsmanRunEncodedOffset[1] = null;
			}
			batsmanRunEncodedOffset = null;

			imgHUDWicketsEncodedOffset = null;
			bowlMarkerEncodedOffset = null;
			fielderEncodedOffset = null;
			fieldMeterEncodedOffset = null;
			duckEncodedOffset = null;
			bowlMeterEncodedOffset = null;
			gameTopBarEncodedOffset = null;
			hudEncodedOffset = null;

			if (hudBuffers != null) {
				hudBuffers[0] = null;
				hudBuffers[1] = null;
				hudBuffers[2] = null;
			}
			hudBuffers = null;

			bowlerBgEncodedOffset = null;
			umpireEncodedOffset = null;
			bowlerArrowsEncodedOffset = null;
		}
		S_Field_Pos = null;
		S_Camera_XY = null;

		// Kept under the same flags, and stage 7 rebuilds the sine table only when it is null.
		if (!isBatting && !isBowling) {
			sinTable = null;
			sin = null;
		}
		viewData = null;
		targetData = null;
		S_Camera_V_X2 = null;
		S_Camera_X2 = null;
		MenuScreen.particleState = null;
		System.gc();
	}
}
