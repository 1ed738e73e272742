/*
 * Runs a cricket match on a 128 x 128 full-screen canvas: one game thread ticks about every 66 ms,
 * running the update chosen by screenState (splash, staged loading, menu or match) and then
 * repainting synchronously, while paint dispatches on the same value. During a match gameState
 * moves each ball through bowling (aim, run-up, release), batting (shot choice, bat contact, body hit,
 * LBW and stumps checks), fielding (chasers, throws, run-outs) and scoring in endBall, which also
 * handles over, innings and match ends. Nearly all state is static and shared by the update and
 * paint paths, and paint advances some of it itself, such as ending each ball in drawGame state
 * 13. Positions and velocities are 16.16 fixed point, angles use 512 steps per turn from lookup
 * tables, and assets load one numbered step per frame and are freed on leaving play.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * run() is the only game loop and start() creates it once; the constructor must run first, because
 * it builds keyMap, the menu screen and the stats arrays that every update path reads.
 */
public final class CricketCanvas extends FullCanvas implements Runnable {
    /**
     * Set by the constructor and cast to BLIC2007 whenever a resource or image is opened, so every
     * loader depends on the constructor having run.
     */
    public static MIDlet midlet;
    /**
     * paint returns at once until the last step of the constructor sets this, so a repaint that
     * arrives during construction draws nothing.
     */
    private static boolean initialised;
    /**
     * The run loop continues only while this is non-null; start creates it once and stopThread
     * clears it, which ends the loop after the current frame.
     */
    private static Thread gameThread;
    /**
     * Indexed by the low byte of a key code; each entry is a single bit. handleKey treats 1, 2, 4
     * and 8 as directions, 16 as select, 32 as pause, and 64 as select in some states and alone in
     * state 19. Keys without an entry give 0.
     */
    public static byte[] keyMap;
    /**
     * Holds the bit of the last key pressed, because each press overwrites it; most handlers clear
     * it after acting so a held key acts once, while state 7 aim nudging reads it on every frame
     * it stays set.
     */
    public static int keyState;
    /**
     * Copy of the last pressed bit for the menu screen; run passes it to MenuScreen.onKeyPressed
     * each tick and then zeroes it, so the menu gets one event per press.
     */
    public static int lastKey;
    /**
     * Four-byte work buffer shared by every loadShorts call, which reads each 16-bit value through
     * its first two bytes.
     */
    private static byte[] scratchBuffer;
    public static MenuScreen menuScreen;
    private static int splashStepTime;
    /**
     * Countdown for loading screens 2 and 8: it falls by one per frame, and once it is zero or
     * below, -stateTimer is the current load step, so a start value of 10 waits ten frames before
     * step 0.
     */
    private static int stateTimer;
    private static int resetFlag;
    /**
     * Selects both the update in run and the drawing in paint: 1 splash, 2 and 8 staged loading, 4
     * menu, 16 match, 64 quit after the current frame.
     */
    public static int screenState;
    /**
     * Screen entered when a loading sequence in tickMatchLoad or tickMenuLoad reaches step 12.
     */
    public static int pendingState;
    public static boolean firstMenuLoad;
    /**
     * Set by load step 1 only when no keeper image exists yet and cleared by step 6, so steps 2 to
     * 6 reload pitch images, sprites and layout tables only when step 1 found the match assets
     * gone.
     */
    private static boolean loadingAssets;
    /**
     * 0 or 1; picks the team order, mirrors the computer's fixed shot targets for 0, and decides
     * whether the score bar shows score first (0) or wickets first (1).
     */
    public static int edition;
    public static int upsellMode = 0;
    public static String upsellUrl;
    public static SoundPlayer sound;
    private static String[] soundNames = {"swing", "wickets", "six", "duck", "howzat", "four", "bounce"};
    private static Image logoImage;
    /**
     * Which splash is showing, 0 to 2; updateLogo raises it every two seconds and leaves the
     * splash screen when it reaches 3.
     */
    private static byte logoStage;
    private static Image titleLogo;
    private static Image keeperImage;
    /**
     * Two copies of the run frame records: index 0 as loaded, index 1 with x fields mirrored by
     * mirrorFrameRecords.
     */
    private static byte[][] batsmanRunData;
    private static Image[] batsmanImages;
    /**
     * Frame layout table read by drawFrame, loaded from batsman.bin and mirrored by mirrorAnimationData
     * for a hand 0 batsman.
     */
    private static byte[] batsmanData;
    private static Image pitchDetailImage;
    private static Image isoPitchImage;
    private static Image wicketsImage;
    /**
     * Six-byte sprite records: width, height, source x and y in the sheet, then anchor x and y.
     * drawWickets selects a record by byte offset, so offset 60 is record 10, the last of the
     * eleven in 66 bytes.
     */
    private static byte[] wicketsData;
    private static byte[] topBarData;
    private static Image bowlerArrowsImage;
    /**
     * Two four-byte records (width, height, source x, source y); drawBowlerArrows uses bytes 0 to
     * 3 for release positions 0 and 1 and bytes 4 to 7 for 2 and 3.
     */
    private static byte[] bowlerArrowsData;
    private static Image scoreBarImage;
    private static Image bowlMarkerImage;
    /**
     * Ten six-byte records in the same layout as wicketsData; drawMarker selects them by byte
     * offset, for example 42 for record 7.
     */
    private static byte[] bowlMarkerData;
    /**
     * Arctangent lookup read by atan2: eight rows of 128 angles, one per folded octant, followed
     * by eight entries for vectors whose components are equal.
     */
    private static short[] atanTable;
    /**
     * 256 sine values in 16.16 fixed point covering one full turn, two angle steps per entry;
     * sin() reads it.
     */
    public static int[] sinTable;
    private static Random random = new Random();
    /**
     * Match phase that drives handleKey, updateGame and drawGame; for example 5 picks the release
     * position, 7 aims, 8 picks the delivery, 11 is the ball on its way, 12 a shot being played, 1
     * and 2 the ball in the field, 4 paused and 13 the ball finished.
     */
    public static int gameState;
    /**
     * State before the last setGameState; the pause menu restores it on closing and drawGame uses
     * it to decide what to draw behind the menu.
     */
    private static int previousState;
    /**
     * State entered after a timed message or banner ends; resetBall sets it to 5, and wicket, over
     * and boundary paths overwrite it.
     */
    private static int nextGameState;
    private static int menuCursor;
    /**
     * panelW, panelH and panelPhase are the pause panel's half width, half height and animation
     * phase: 1 widens by 8 per frame, 2 grows by 4, 3 is open, 4 and 5 shrink it back, 6 is the
     * confirm page and 0 is closed. drawPauseMenu advances the phase, so it moves one step per
     * painted frame.
     */
    private static int panelW;
    private static int panelH;
    private static int panelPhase;
    /**
     * Frames since a shot key was taken in state 11; pressing the same key again within 8 frames
     * in state 12 switches to the alternate shot for that direction.
     */
    private static int holdFrames;
    private static int lastCommand;
    /**
     * Allocated by load step 7 and dropped by unloadAssets, so resetBall and every ball update
     * need step 7 to have run first.
     */
    private static int[] ballState = null;
    /**
     * Striker's x offset and depth; depth 884 is where checkBat tests contact and where the
     * runners start, and x moves by 5 per key press in state 10.
     */
    private static int[] batsmanPos = {0, 0};
    /**
     * Index into batterSlots of the striker; a run passing the middle and every over end flip it.
     */
    private static int strikerIndex;
    /**
     * Striker when the ball was hit; runs, catches and boundary corrections are charged to that
     * batsman even after strikerIndex has flipped.
     */
    private static int hitterIndex;
    /**
     * Squad slots of the two batsmen at the crease; battingPosition turns a slot into the index
     * used by the per-position arrays below.
     */
    public static int[] batterSlots = {0, 1};
    /**
     * Per side and batting position: 1 while the batsman is still available, 0 once dismissed;
     * nextBatsman takes the first position still at 1 that is not already batting.
     */
    public static int[][] activeFlags = {
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
    };

    /**
     * Per side and batting position, how the batsman was out, -1 while not out: 0 set by
     * checkStumps, 1 by the fielding catch path, 2 by an upheld LBW, 3 by breakWicket.
     * drawDismissal picks its lines from it, and challenge presets fill random values 0 to 3.
     */
    public static int[][] dismissals = {
        {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}
    };

    /**
     * Runs scored by each batting position of each side: updateGame adds one per completed run,
     * and checkBoundary replaces the runs of the ball with 4 or 6.
     */
    public static int[][] batsmanRuns = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };

    private static int dismissedIndex;
    /**
     * animIndex is the batsman frame drawn by drawFrame, animSequence the row of shotAnimations
     * (-1 idle), animStep the position in that row, and animDone is set when a row other than 4
     * reaches its last frame, which stops checkBat from testing contact.
     */
    private static int animIndex;
    private static int animStep;
    private static int animTimer;
    private static int animSequence;
    private static boolean animDone;
    /**
     * Set when the bat connects: from then on gravity always applies, swing stops, and the wide,
     * stumps and LBW tests no longer fire.
     */
    private static boolean ballHit;
    /**
     * Runners' position between -884 and 884; either end means both batsmen are in their ground,
     * and passing 0 scores a run.
     */
    private static int runnerPos;
    private static int runnerSpeed;
    /**
     * Overview run animation frame: 5 is standing, and 0 to 3 cycle every third paint while
     * running.
     */
    private static int runFrame;
    private static int runTick;
    /**
     * Hand the loaded batsman sprite was built for; compared with the striker's hand so the sprite
     * is rebuilt only when it changes.
     */
    private static int loadedBatsmanHand;
    /**
     * Per batsman countdown in balls, set to 4 when the ball hits the batsman and lowered by endBall; while it is
     * above 0, batting skill is halved, the computer's shot window doubles, and the human sees a
     * jittering marker shown at a different depth.
     */
    private static int[] hurtBallsLeft = {0, 0};
    /**
     * Balls faced by each batsman at the crease, reset when a new batsman comes in; drawGame state
     * 25 chooses its text by whether the striker's count is 0.
     */
    private static int[] ballsFaced = {0, 0};
    /**
     * frameTime when the bat hit the ball; state 12 stops waiting after 20 frames and the speed
     * readout shows for 40.
     */
    private static int shotStartTime;
    private static int keeperScreenX;
    private static int keeperScreenY;
    private static int keeperFrame = 0;
    /**
     * Side offset of ±56 by handedness, used to place the keeper and centre the catch ranges in
     * checkKeeper.
     */
    private static int keeperX;
    /**
     * Screen y of the base of the far stumps, from projecting depth 1004.
     */
    private static int wicketsY;
    private static int wicketsFrame;
    private static int wicketsTick;
    private static boolean stumpsBroken;
    /**
     * Per bail: x, y, z, then x, y and z velocity, all 16.16; resetBall puts the bails at x ±10,
     * depth 1004 and height 127.
     */
    private static int[][] bails;
    private static boolean bailsFlying;
    private static int bailFrame;
    private static int bailTick;
    private static int stumpsHitY;
    /**
     * Index 0 to 3 into releaseSlotX, the x the bowler releases from; the bowler's arm limits it to
     * 1 to 3 or 0 to 2 in handleKey.
     */
    private static int releaseSlot;
    private static int[] releaseSlotX = {-157, -78, 78, 157};
    private static int deliveryChoice;
    /**
     * Delivery kind 1 to 12 from chooseDeliveryType; updateBall uses it for swing and for the change at
     * the first bounce, drawMarker for its icon, and releaseBall slows type 8 to two thirds.
     */
    private static int deliveryType;
    /**
     * Where the delivery pitches, x then depth; updateAim clamps it to -157..157 and 588..884, and
     * resetBall starts it at (0, 800).
     */
    private static int[] aimOffsets = {0, 0};
    private static int[] aimVelocity = {0, 0};
    /**
     * Depth of the bowler during the run-up, stepped by depthStep each frame; the ball is released
     * once it reaches -1128.
     */
    private static int runUpY;
    private static int depthStep;
    /**
     * runUpY + 1128 capped at 0, recorded while state 8 runs; it freezes when the delivery is
     * chosen, and releaseBall and drawTimingMeter turn it into the timing value.
     */
    private static int deliveryTiming;
    public static int bowlerIndex;
    /**
     * 0 when isPaceBowler(bowlerIndex) is true, else 1; sets the run-up start and step, the speed
     * floor, the marker blink depth and the wicket animation.
     */
    private static int runUpStyle;
    private static int bowlerFrame;
    private static int[] bowlerHistory = {-1, -1};
    private static int[] bowlerRepeats = {1, 1};
    /**
     * Overs bowled by each slot, raised by one at each over end in endBall; canBowl compares it
     * with the limit for the match length.
     */
    public static int[] oversBowled = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int ballSpeed;

    /**
     * Computer bowling targets indexed by deliveryType - 1, then batsman hand, then one of three
     * variants, giving the x and depth of the pitching point before the random offset is added.
     */
    private static short[][][][] bowlingTable = {
        {{{12, 718}, {33, 862}, {-36, 673}}, {{-15, 706}, {12, 598}, {-12, 755}}},
        {{{18, 772}, {-54, 715}, {12, 634}}, {{-54, 880}, {-51, 736}, {-3, 655}}},
        {{{36, 760}, {-12, 766}, {-48, 796}}, {{9, 748}, {-6, 847}, {21, 733}}},
        {{{0, 529}, {15, 685}, {-18, 862}}, {{0, 523}, {3, 700}, {0, 865}}},
        {{{102, 757}, {18, 733}, {90, 853}}, {{-12, 649}, {102, 721}, {-15, 757}}},
        {{{69, 754}, {18, 733}, {9, 739}}, {{-36, 721}, {-48, 820}, {-93, 769}}},
        {{{57, 757}, {-9, 742}, {42, 757}}, {{-3, 769}, {24, 718}, {-39, 775}}},
        {{{-12, 718}, {6, 868}, {33, 763}}, {{0, 874}, {12, 706}, {-54, 703}}},
        {{{-6, 724}, {-75, 727}, {33, 736}}, {{100, 712}, {-33, 733}, {-69, 805}}},
        {{{15, 766}, {87, 478}, {69, 844}}, {{-12, 745}, {-69, 748}, {15, 724}}},
        {{{-114, 742}, {-24, 715}, {27, 754}}, {{-111, 808}, {-24, 730}, {-3, 706}}},
        {{{102, 787}, {39, 769}, {-6, 736}}, {{30, 715}, {-51, 766}, {100, 748}}}
    };

    /**
     * Fielding sub-state: 0 fielders chasing, 2 a catch taken, 3 a fielder holding the ball, 4 a
     * fielder has just reached it.
     */
    private static int fieldingState;
    /**
     * Eleven fielders as 16.16 x and depth; 0 and 1 run to the stumps at depths 1004 and -1004,
     * and 1 also follows the bowler in the run-up. Built by load step 7 and restored from
     * homeFielderPositions each ball.
     */
    private static int[][] fielderPositions;
    /**
     * Row of fielderpos.bin: each of its 7 rows holds 9 fielders as x and depth shorts, 36 bytes
     * per row.
     */
    public static int fieldingPattern;
    public static int chosenFieldSetting;
    private static int[] closestFielders;
    /**
     * Two targets for the chasers: where predictLanding says the ball comes down, and a point 10
     * frames of ground travel beyond it.
     */
    private static int[][] chaseTargets;
    private static int[][] homeFielderPositions;
    private static boolean ballHeld;
    /**
     * Fielder that last got within reach of the ball; it holds or throws it and is named in
     * drawDismissal.
     */
    private static int fielderWithBall;
    private static int closestTime;
    /**
     * Set once the ball has been thrown, which stops fielderTooFar from starting more runs on this
     * ball.
     */
    private static boolean ballThrown;
    private static int[] fielderPool = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Maps each fielder index to a squad player for names in drawDismissal; entry 0 is always 6
     * and placeBowler puts the bowler at entry 1.
     */
    private static int[] fielderOrder = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static boolean throwInFlight;
    /**
     * Bounce count at the moment of the last throw; fielders other than 0 and 1 cannot collect the
     * ball until the count differs.
     */
    private static int bouncesAtThrow;

    public static int[] teamOrder;
    public static int[][] teamOrders = {{0, 1, 2, 3, 4, 5, 6, 7}, {1, 2, 0, 3, 4, 5, 6, 7}};
    public static int[] teamIndex;
    /**
     * Fill colour per team kit, used for the fielder dots and runner markers in the overview.
     */
    public static int[] teamColours = {-3983263, -527833, -14664000, -15632641, -10838456, -3444224, -13553359, -13089591};
    /**
     * Hitting rectangles for shot sequences 1 to 7 (row animSequence - 1): x min, height max, x
     * max, height min for hand 1, with the x range negated for hand 0. Row 0's x min and height
     * max and row 6's x max also bound a legal delivery in checkBat.
     */
    private static int[][] batterZones = {
        {-130, 186, 10, 106},
        {10, 186, 150, 116},
        {-119, 122, 11, -20},
        {-50, 102, 30, -20},
        {-60, 122, 30, 20},
        {-30, 142, 70, -20},
        {20, 120, 90, -20}
    };
    /**
     * Points in x and height that the computer batsman compares with the ball to choose a shot;
     * the index is the shot sequence; x is used as stored for hand 1 and negated for hand
     * 0.
     */
    private static int[][] targetPoints = {
        {9, 170},
        {-60, 126},
        {50, 126},
        {-19, 42},
        {0, 42},
        {0, 42},
        {30, 42},
        {55, 42}};
    public static int[][] playerStats;
    public static int[][] bowlingStats;
    /**
     * 0 while the human bowls and the computer bats, 1 while the human bats; batting keys,
     * computer bowling and several fielding rules test it.
     */
    public static int humanBatting;
    /**
     * Innings finished so far: 0 during the first, 1 during the second.
     */
    public static int inningsIndex;
    public static int[] teamIds = {0, 0};
    /**
     * startOver is the over play starts at, one of MenuScreen.startOvers;
     * oversPerInnings is the last over number, and the innings ends when currentOver passes it.
     */
    public static int startOver;
    public static int oversPerInnings;
    /**
     * Over in progress, counting from 1; the score bar shows currentOver - 1 as completed overs.
     */
    public static int currentOver;
    /**
     * Balls left in the over, from 6 down; wides and no balls leave it unchanged, and 1 means the
     * last ball is being bowled.
     */
    public static int ballsLeft;
    public static int battingSide;
    public static int[] teamScores = {0, 0};
    public static int[] teamExtras = {0, 0};
    /**
     * Runs completed on this ball, taken back off the score when the ball is caught or reaches the
     * boundary.
     */
    private static int runsThisBall;
    public static int[] teamWickets = {0, 0};
    private static boolean wicketCounted;
    /**
     * Score when the over counter reaches 4, which is after three overs, since endBall raises
     * currentOver before testing it.
     */
    public static int[] scoresAfterThreeOvers = {0, 0};
    /**
     * Text ids for the message panel; messageTop of -1 gives a single centred line.
     */
    private static int messageTop;
    private static int messageBottom;
    private static int ballDrawMode;
    /**
     * Set for a wide: the ball is rebowled, an extra is added, and the computer's shot choice is
     * skipped.
     */
    private static boolean wideBall;
    /**
     * True when the last ball was an extra, so the next is a rebowl; load step 7 then keeps
     * releaseSlot, and the flag is saved with the match.
     */
    public static boolean lastBallExtra;
    private static boolean noBall;
    /**
     * While bowlingInProgress or battingInProgress is set, unloadAssets keeps images, tables and sprites between
     * overs; endMatch clears both so that everything is freed.
     */
    public static boolean bowlingInProgress;
    public static boolean battingInProgress;
    public static int venue;
    private static boolean wicketFell;
    /**
     * Flips at every over end and is saved with the match.
     */
    private static int overParity;
    /**
     * Challenge scenario 0 to 8 in mode 0, read by resetMatch, nextBowler and checkChallenge.
     */
    public static int challengeIndex;
    /**
     * Challenge outcome: 1 when checkChallenge finds the goal met, 2 when it fails; a matched key
     * sequence can also set 1.
     */
    public static int challengeResult;
    private static int sixCount;
    /**
     * 1 after a four, 2 after a six; drawGame draws the matching badge over the overview.
     */
    private static int boundaryKind;
    private static boolean lbwAppeal;
    private static boolean lbwGiven;
    /**
     * 1 after drawOverview and 0 after drawPitch; set during paint but read by updateBall for
     * bounce damping and by checkBallDead, which only counts down in the pitch view.
     */
    private static int overviewShown;
    /**
     * Higher of the two batting positions at the crease for each side, updated after every ball.
     */
    public static int[] lastBattedSlots = {0, 0};
    /**
     * Vertical slide of the score panels in pixels; slideState 1 slides them up until hidden, then
     * 0 slides them back down.
     */
    private static int panelOffset;
    private static int slideState;
    private static boolean panelShown;
    private static boolean secondChance;
    /**
     * Game frame counter used by every timed state; it stops while paused (state 4), so pausing
     * does not use up message time.
     */
    private static int frameTime;
    private static int stateEnterTime;
    /**
     * frameTime when the wicket was counted; wicketCueDone turns on 6 frames later.
     */
    private static int wicketCountTime;
    private static boolean wicketCueDone;
    /**
     * Direction presses (1 or 2) entered on the confirm page of the pause menu, -1 where none;
     * cleared each time the pause opens.
     */
    public static int[] cheatKeys = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int cheatKeyCount;
    public static int matchedPattern;
    /**
     * Sequences checked by checkCheatCode; a row matches only when all 8 entries equal
     * cheatKeys.
     */
    private static int[][] sequenceTable = {
        {1, 1, 2, 2, 1, 2, 2, 2},
        {2, 2, 1, 1, 2, 1, 1, 1},
        {1, 2, 1, 2, 2, 2, 1, 1},
        {4, 8, 4, 4, 4, 8, 8, 8}
    };
    /**
     * Set when an over reaches its last ball; state 5 then shows a warning for 3 seconds and
     * ignores bowling keys.
     */
    private static boolean lastBallNoticePending = false;
    private static int warningTime;

    public static String resourceSuffix;
    public static boolean skipRepaint = false;
    /**
     * Frame rows for animSequence 0 to 8; updateBatsmanAnim steps through one entry per frame and
     * holds on the last.
     */
    public static byte[][] shotAnimations = {
        {0, 0, 11, 11, 11, 11, 11, 11, 11, 11},
        {0, 0, 4, 4, 5, 5, 6, 6, 7, 7},
        {0, 0, 12, 12, 12, 13, 13, 13, 14, 14, 14},
        {0, 0, 1, 1, 1, 2, 2, 3, 3, 3},
        {0, 0, 8, 8, 8, 9, 9, 9, 10, 10, 10},
        {0, 0, 21, 21, 21, 22, 22, 23, 23, 23},
        {0, 0, 24, 24, 24, 25, 25, 25, 26, 26, 26},
        {0, 0, 18, 18, 18, 19, 19, 19, 20, 20, 20},
        {0, 0, 0, 17, 17, 17, 17, 17}
    };
    /**
     * Idle loop of 24 frames that alternates between frame 15 and frame 16 every six frames.
     */
    public static byte[] idleAnimation;

    static {
        idleAnimation = new byte[]{15, 15, 15, 15, 15, 15, 16, 16, 16, 16, 16, 16, 15, 15, 15, 15, 15, 15, 16, 16, 16, 16, 16, 16};
    }

    public CricketCanvas(MIDlet parentMidlet) {

        CricketCanvas.midlet = parentMidlet;

        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        // keyMap covers every low byte, so keyPressed can index it after masking without a range
        // check.
        keyMap = new byte[256];
        scratchBuffer = new byte[4];

        // Edition defaults to 1; a match on the app name makes it 0, and a GAMEEDITION of RP or BL
        // overrides both and sets the suffix used for the title image.
        edition = 1;
        resourceSuffix = "";
        if (getProperty("MIDlet-Name").equals("Brian Lara Cricket")) {
            edition = 0;
        }

        // getProperty returns null when GAMEEDITION is absent; the exception from equals is caught
        // here and keeps the edition from the name test.
        try {
            if (getProperty("GAMEEDITION").equals("RP")) {
                edition = 1;
                resourceSuffix = "_RP";
            } else if (getProperty("GAMEEDITION").equals("BL")) {
                edition = 0;
                resourceSuffix = "_BL";
            }
        } catch (Exception e) {
        }

        try {
            // ms-upSell is 0, 1, 2 or absent; ms-upSellUrl is absent or a url
            String tmp;
            if ((tmp = getProperty("ms-upSell")) != null) {
                upsellMode = Integer.valueOf(tmp).intValue();
            }
            if (upsellMode != 0) {
                upsellUrl = getProperty("ms-upSellUrl");
                if (upsellMode == 2 && upsellUrl == null) {
                    upsellMode = 0; // upsell mode 2 needs a url
                }
            }
        } catch (Exception exception) {
        }

        // Each edition has its own team order; the constructor inverts it into teamIndex below.
        teamOrder = teamOrders[edition];

        sound = new SoundPlayer(parentMidlet);

        SoundPlayer.loadWavs(soundNames, 3, 0);

        menuScreen = new MenuScreen(this, parentMidlet);

        for (int i = 0; i < 256; ++i) {
            keyMap[i] = 0;
        }
        // Digit keys give the bits; entries 249 to 255 are where negative device codes land after
        // keyPressed masks with 255, for example -3 & 255 = 253.
        keyMap['2'] = 4;
        keyMap['8'] = 8;
        keyMap['4'] = 1;
        keyMap['6'] = 2;
        keyMap['5'] = 16;
        keyMap['#'] = 16;
        keyMap['*'] = 32;
        keyMap['\375'] = 1;
        keyMap['\374'] = 2;
        keyMap['\377'] = 4;
        keyMap['\376'] = 8;
        keyMap['\373'] = 16;
        keyMap['\372'] = 64;
        keyMap['\371'] = 32;

        playerStats = new int[11][3]; // [slot][0 hand, 1 batting, 2 loft]
        bowlingStats = new int[11][3]; // [slot][0 pace, 1 bowler type, 2 arm]
        // Starts the splash sequence, which loads the first splash image and stamps the start
        // time.
        setScreen(1);

        firstMenuLoad = true;

        // Inverse permutation: with edition 1's order {1, 2, 0, 3, ...}, team 1 maps to 0, team 2
        // to 1 and team 0 to 2.
        teamIndex = new int[8];
        for (int i = 0; i < 8; i++) {
            teamIndex[teamOrder[i]] = i;
        }

        initialised = true;
    }

    /**
     * Synchronized with stopThread so the loop thread is created at most once; calling start while
     * the loop runs does nothing.
     */
    public synchronized final void start() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    private synchronized static void stopThread() {
        gameThread = null;
    }

    /**
     * Reads until len bytes arrive or the stream ends; an early end or an exception just stops,
     * leaving the rest of b as it was, so callers see zeros rather than an error.
     */
    private static void readFully(InputStream in, byte[] b, int off, int len) throws Exception {
        try {
            int bytesRead;

            while (len > 0) {
                if ((bytesRead = in.read(b, off, len)) < 0) {
                    return;
                }

                off += bytesRead;
                len -= bytesRead;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the resource through BLIC2007 and reads len bytes; returns null when opening or
     * allocation fails, and a short file leaves trailing zeros.
     */
    public static byte[] loadBytes(String fname, int len) {
        byte[] buf;

        try {
            InputStream in = ((BLIC2007) midlet).openResource(fname);
            buf = new byte[len];
            readFully(in, buf, 0, len);
            in.close();
        } catch (Exception ex) {
            buf = null;
        }

        return buf;
    }

    /**
     * Reads byteCount / 2 little-endian 16-bit values, so bytes 0x34, 0x12 give 0x1234 and 0xFF, 0xFF
     * give -1 after the cast; an odd trailing byte is ignored and any failure returns null.
     */
    public static short[] loadShorts(String fname, int byteCount) {
        short[] vec;

        try {
            InputStream in = ((BLIC2007) midlet).openResource(fname);
            vec = new short[byteCount >> 1];

            for (int i = 0; i < (byteCount >> 1); ++i) {
                readFully(in, scratchBuffer, 0, 2);
                vec[i] = (short) ((scratchBuffer[0] & 0xFF) | (scratchBuffer[1] & 0xFF) << 8);
            }
            in.close();
        } catch (Exception ex) {
            vec = null;
        }

        return vec;
    }

    // copies palette number paletteIndex from paletteData into the png data and builds the image
    private static Image buildImage(byte[] pngData, byte[] paletteData, int size, int paletteIndex) {
        Image img = null;

        try {
            // paletteData starts with two little-endian ints, the offset in pngData to overwrite and the
            // length of one palette; palettes follow from byte 8, so with length 100 palette 2
            // starts at 8 + 200 = 208.
            int dst = (paletteData[0] & 0xFF) | (paletteData[1] & 0xFF) << 8 | (paletteData[2] & 0xFF) << 16 | (paletteData[3] & 0xFF) << 24,
                    len = (paletteData[4] & 0xFF) | (paletteData[5] & 0xFF) << 8 | (paletteData[6] & 0xFF) << 16 | (paletteData[7] & 0xFF) << 24,
                    src = 8 + (paletteIndex * len);
            System.arraycopy(paletteData, src, pngData, dst, len);
            // The image is built from the first size bytes of the patched data; any failure prints
            // a message and returns null.
            img = Image.createImage(pngData, 0, size);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("error in png_setpalette(): ").append(ex).toString());
        }

        return img;
    }

    public final void keyRepeated(int code) {
    }

    /**
     * Any release clears the held bit, since only one key is tracked; star is skipped here as it
     * is in keyPressed.
     */
    public final void keyReleased(int code) {
        if (code == KEY_STAR) {
            return;
        }

        keyState = 0;
    }

    /**
     * A new press replaces whatever was held; the low byte of the code selects the keyMap entry.
     */
    public final void keyPressed(int code) {
        if (code == KEY_STAR) {
            return;
        }

        keyState = keyMap[code & 255];

        keyState &= 255;
        lastKey = keyState;
    }

    /**
     * Each frame runs the update for screenState, then repaints and waits in serviceRepaints for
     * paint to finish, so update and paint never overlap. It then sleeps the rest of a 66 ms slot:
     * a frame that took 20 ms sleeps 46 ms, and a slower one does not sleep.
     */
    public final void run() {
        try {
            int time;

            while (gameThread != null) {
                time = (int) System.currentTimeMillis();

                // Cleared each frame; an update may set it to skip both the repaint and the sleep
                // for that frame.
                skipRepaint = false;

                switch (screenState) {
                    case 1:
                        updateLogo();
                        break;

                    case 2:
                        // Screen 2 frees match data before the staged menu load; unloadAssets
                        // keeps images while bowlingInProgress or battingInProgress is set.
                        unloadAssets();
                        tickMenuLoad();
                        break;

                    case 4:
                        // Menu input is delivered once per tick and then forgotten.
                        MenuScreen.onKeyPressed(lastKey);
                        keyState = 0;
                        lastKey = 0;
                        break;

                    case 8:
                        tickMatchLoad();
                        break;

                    case 16:
                        // Key handling comes before the update so a state change made by a key
                        // takes effect in the same frame.
                        handleKey(keyState);
                        updateGame();
                        break;

                    default:
                        break;
                }

                if (!skipRepaint) {
                    repaint();
                    serviceRepaints();
                }

                if (!skipRepaint) {
                    time += 66;
                    time -= (int) System.currentTimeMillis();

                    if (time < 0) {
                        time = 0;
                    }

                    if (time > 0) {
                        try {
                            Thread.sleep(time);
                        } catch (Exception e) {
                        }
                    }
                }

                // Quit is tested after the frame, so the last paint has finished before the MIDlet
                // is destroyed.
                if (screenState == 64) {
                    stopThread();
                    midlet.notifyDestroyed();
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Screens 2 and 8 share drawLoadingScreen's progress bar; screen 16 draws the match through drawGame,
     * which also advances some match state.
     */
    public final void paint(Graphics g) {
        if (!initialised) {
            return;
        }

        switch (screenState) {
            case 1:
                drawLogo(g);
                break;

            case 2:
                drawLoadingScreen(g);
                break;

            case 4:
                MenuScreen.drawScreen(g);
                break;

            case 8:
                drawLoadingScreen(g);
                break;

            case 16:
                drawGame(g);
                break;

            default:
                break;
        }
    }

    /**
     * Clears keyState so a key held on the previous screen is not acted on. Screens 2 and 8 start
     * the countdown at 5 when the keeper image exists and bowlingInProgress or battingInProgress is set, the case where
     * unloadAssets keeps match assets, and at 10 otherwise.
     */
    public static void setScreen(int screen) {
        keyState = 0;

        screenState = screen;

        switch (screen) {
            case 1:
                splashStepTime = (int) System.currentTimeMillis();
                try {
                    logoImage = ((BLIC2007) midlet).loadImage("/ddl.png");
                    logoStage = 0;
                } catch (Exception e) {
                }
                break;

            case 2:
            case 8:
                if (keeperImage != null && (battingInProgress || bowlingInProgress)) {
                    stateTimer = 5;
                } else {
                    stateTimer = 10;
                }
                break;

            case 4:
                lastKey = 0;
                break;

            default:
                break;
        }
    }

    /**
     * Records the previous state for the pause menu and drawGame; entering 14 or 23 clears
     * wicketCueDone so it can turn on again for this message.
     */
    private static void setGameState(int state) {
        previousState = gameState;
        gameState = state;

        switch (state) {
            case 14:
            case 23:
                wicketCueDone = false;
                break;

            default:
                break;
        }
    }

    /**
     * Entering 4 stamps stateEnterTime, the frame at which a fielder reached the ball.
     */
    private static void setSubState(int subState) {
        fieldingState = subState;

        switch (subState) {
            case 4:
                stateEnterTime = frameTime;
                break;

            default:
                break;
        }
    }

    /**
     * The bar grows from 0 to 98 px over load steps 0 to 12: at step 6, (6 << 16) / 12 = 32768,
     * times 98 and shifted right by 16 gives 49 px. Before step 0 only the grey track shows.
     */
    private static void drawLoadingScreen(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.setColor(0xf8f8f8);
        g.fillRect(0, 0, 128, 128);

        MenuScreen.setFontIndex(0);

        int recordOffset = MenuScreen.getRecordOffset(18, 0),
                rowY = 128 - (MenuScreen.fontHeights[0] << 2);
        MenuScreen.drawRecordRow(g, recordOffset, 64, rowY, 17, false);

        int barY = rowY + (MenuScreen.fontHeights[0] + 2);

        g.setColor(-3223858);

        g.fillRect(15, barY, 98, 2);

        g.setColor(0x000000);

        if (stateTimer <= 0) {
            if (-stateTimer <= 12) {
                g.fillRect(15, barY, ((-stateTimer << 16) / 12 * 98) >> 16, 2);
            }
        }
    }

    /**
     * Step 0 releases menu images; every later frame runs load step -stateTimer through loadStage.
     * Steps 8 to 11 do nothing, and step 12 resets the ball and switches to pendingState. A
     * nonzero resetFlag instead frees match data and restarts the countdown at 5.
     */
    private static void tickMatchLoad() {
        stateTimer--;

        if (stateTimer == 0) {
            MenuScreen.releaseImages();
            resetFlag = 0;
        }

        if (stateTimer <= 0) {
            loadStage(-stateTimer);

            if (resetFlag != 0) {
                unloadAssets();
                stateTimer = 5;
            } else if (-stateTimer == 12) {
                resetBall();
                setScreen(pendingState);
            }
        }
    }

    /**
     * Unloads match data at step 0, then asks menuScreen for stage -stateTimer. Any result other
     * than 1 releases menu images and restarts the countdown at 20; when stage 12 reports 1, the
     * pending screen starts and firstMenuLoad is cleared.
     */
    private static void tickMenuLoad() {
        stateTimer--;

        if (stateTimer == 0) {
            unloadAssets();
        }

        if (stateTimer <= 0) {
            if (menuScreen.loadStep(-stateTimer) == 1) {
                if (-stateTimer == 12) {
                    setScreen(pendingState);
                    firstMenuLoad = false;
                }
            } else {
                MenuScreen.releaseImages();
                stateTimer = 20;
            }
        }
    }

    /**
     * Every 2000 ms it loads the image for the next stage and raises logoStage: after ddl.png
     * comes logo0, then the title with logo0 below it. The early return keeps stages 0 to 2 on
     * screen; at 3 the images are dropped and the staged load to the menu begins.
     */
    private static void updateLogo() {
        if ((int) System.currentTimeMillis() - splashStepTime >= 2000) {
            try {
                if (logoStage == 0) {
                    logoImage = ((BLIC2007) midlet).loadImage("/logo0.png");
                } else if (logoStage == 1) {
                    logoImage = ((BLIC2007) midlet).loadImage("/title" + resourceSuffix + ".png");
                    titleLogo = ((BLIC2007) midlet).loadImage("/logo0.png");
                }
            } catch (Exception e) {
            }
            logoStage++;
            splashStepTime = (int) System.currentTimeMillis();
        }

        switch (logoStage) {
            case 0:
            case 1:
            case 2:
                return;
            default:
                break;
        }

        logoImage = null;
        titleLogo = null;
        System.gc();

        pendingState = 4;
        setScreen(2);
    }

    /**
     * Anchor 17 is HCENTER | TOP, so each image is centred on x 64 with its top at the given y.
     */
    private static void drawLogo(Graphics g) {
        switch (logoStage) {
            case 0: {
                g.setColor(0x000000);
                g.fillRect(0, 0, 128, 128);

                g.drawImage(logoImage, 64, 55, 17);
                break;
            }

            case 1: {
                g.setColor(0x111100);
                g.fillRect(0, 0, 128, 128);

                g.drawImage(logoImage, 64, 47, 17);
                break;
            }

            case 2: {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 128, 128);

                g.drawImage(logoImage, 64, 33, 17);

                g.drawImage(titleLogo, 64, 95, 17);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Rejection sampling: nextInt() % (max + 1) lies between -max and max, and draws repeat until
     * one falls in [min, max]. For randomRange(1, 4), remainders -4 to 0 are redrawn, so about
     * half the draws are discarded; both ends are inclusive.
     */
    public static int randomRange(int min, int max) {
        int value = 0;

        boolean found = false;

        while (!found) {
            value = random.nextInt() % (max + 1);

            if (value >= min && value <= max) {
                found = true;
            }
        }

        return value;
    }

    /**
     * Runs one load step per frame, numbered by the caller's countdown.
     * Steps 1 to 6 build images and layout tables, step 7 the per-ball data, and
     * any exception is printed and ends that step.
     */
    private static void loadStage(int stage) {
        try {

            switch (stage) {
                case 1:
                    // A missing keeper image means the match assets were freed, so the flag lets
                    // steps 2 to 6 rebuild them.
                    if (keeperImage == null) {
                        loadingAssets = true;
                        loadKeeper();
                    }
                    return;

                case 2:
                    if (!loadingAssets) {
                        return;
                    }
                    pitchDetailImage = ((BLIC2007) midlet).loadImage("/pitchDetail.png");
                    isoPitchImage = ((BLIC2007) midlet).loadImage("/isoPitch.png");
                    return;

                case 3:
                    if (!loadingAssets) {
                        return;
                    }

                    return;

                case 4:
                    if (!loadingAssets) {
                        return;
                    }

                    // Step 4 draws the bottom bar once into a 128 x 13 image with dividers at x
                    // 10, 20, 108 and 118, so drawOverview only has to blit it.
                    scoreBarImage = null;
                    scoreBarImage = Image.createImage(128, 13);
                    Graphics g = scoreBarImage.getGraphics();
                    g.setColor(176, 176, 88);
                    g.fillRect(0, 0, 128, 13);
                    g.setColor(0xFFFFFF);
                    g.drawLine(20, 0, 20, 13);
                    g.drawLine(108, 0, 108, 13);
                    g.drawLine(10, 0, 10, 13);
                    g.drawLine(118, 0, 118, 13);

                    bowlMarkerImage = ((BLIC2007) midlet).loadImage("/bowlmarker.png");

                    break;

                case 5:
                    if (!loadingAssets) {
                        return;
                    }

                    bowlerArrowsImage = ((BLIC2007) midlet).loadImage("/bowlerarrows.png");

                    wicketsImage = ((BLIC2007) midlet).loadImage("/wickets.png");
                    break;

                case 6:
                    if (loadingAssets) {
                        // Both run frame copies come from the same file, and the second has its x
                        // fields mirrored; mirrorFrameRecords keeps only its first 36 bytes, six records
                        // of six.
                        batsmanRunData = new byte[2][75];
                        batsmanRunData[0] = loadBytes("/batsmanrun.bin", 75);
                        batsmanRunData[1] = mirrorFrameRecords(48, loadBytes("/batsmanrun.bin", 75), 6, 6);
                        System.gc();

                        wicketsData = loadBytes("/wickets.bin", 66);
                        bowlMarkerData = loadBytes("/bowlmarker.bin", 60);
                        topBarData = loadBytes("/gametopbar.bin", 12);
                        bowlerArrowsData = loadBytes("/bowlerarrows.bin", 8);

                        // Clearing the flag stops steps 2 to 6 until step 1 again finds the keeper
                        // image missing.
                        loadingAssets = false;

                        System.gc();
                    }
                    break;

                case 7:
                    // Step 7 places fielders: 0 at depth 1949 (127729664 is 1949 << 16), 1 at the
                    // bowler's depth, and 2 to 10 from the chosen pattern row with x negated. For
                    // pattern 1, fielder 2 reads shorts 18 and 19.
                    fielderPositions = new int[11][2];

                    short[] fielderPosTable = loadShorts("/fielderpos.bin", 252);
                    fielderPositions[0][0] = 0;
                    fielderPositions[0][1] = 127729664;
                    fielderPositions[1][0] = 0;
                    fielderPositions[1][1] = (runUpY << 16);

                    for (int i = 2; i < 11; ++i) {
                        fielderPositions[i][0] = -fielderPosTable[fieldingPattern * 9 * 2 + (i - 2) * 2 + 0] << 16;
                        fielderPositions[i][1] = fielderPosTable[fieldingPattern * 9 * 2 + (i - 2) * 2 + 1] << 16;
                    }
                    System.gc();

                    // The home copy lets resetBall restore the field each ball and mirror it for a
                    // hand 0 batsman.
                    homeFielderPositions = new int[11][2];
                    for (int i = 0; i < 11; ++i) {
                        homeFielderPositions[i][0] = fielderPositions[i][0];
                        homeFielderPositions[i][1] = fielderPositions[i][1];
                    }
                    placeBowler();

                    // Built once: atan.bin gives 32 shorts, 0 to 15 as eight start and step pairs,
                    // 16 to 23 as one 128-bit mask shared by every row, and 24 to 31 as the
                    // equal-component values copied to the end of the table.
                    if (atanTable == null) {
                        // 1024 angle entries followed by 8 diagonal entries
                        atanTable = new short[1024 + 8];
                        short[] atan = loadShorts("/atan.bin", 64);
                        System.arraycopy(atan, 12 * 2, atanTable, 1024, 8);
                        int base = 0;
                        for (int i = 0; i < 16; i += 2) {
                            fillAtanOctant(atan, atan[i], base, atan[i + 1]);
                            base += 128;
                        }

                        System.gc();
                        loadSine();
                    }

                    // Per-ball arrays are reallocated each time step 7 runs, because unloadAssets
                    // always drops them.
                    ballState = new int[12];
                    bails = new int[2][6];
                    chaseTargets = new int[2][2];
                    closestFielders = new int[2];

                    int[] proj;

                    // The far stumps stand at depth 1004, the same depth checkStumps tests; the
                    // keeper stands at depth 1400.
                    wicketsY = projectPoint(0, 1004, 0)[1];

                    if (playerStats[batterSlots[strikerIndex]][0] == 1) {
                        keeperX = -56; // left-handed batsman stands on the other side
                    } else {
                        keeperX = 56;
                    }

                    keeperScreenX = (proj = projectPoint(keeperX, 1400, 0))[0];
                    keeperScreenY = proj[1];

                    panelOffset = -((MenuScreen.fontHeights[1] + 2) * 2);

                    // At the start of an over (6 balls left, no rebowl pending) the release
                    // position resets to 1.
                    if (ballsLeft == 6 && !lastBallExtra) {
                        releaseSlot = 1;
                    }

                    // Picks the delivery kind before play; chooseDeliveryType always returns true, so
                    // the loop stops at slot 0.
                    if (MenuScreen.gameMode == 4 && humanBatting == 0 && !isPaceBowler(bowlerIndex)) {
                        chooseDeliveryType(0);
                        deliveryChoice = 0;
                    } else {
                        if (humanBatting == 0) {
                            deliveryChoice = 0;
                            while (!chooseDeliveryType(deliveryChoice)) {
                                ++deliveryChoice;
                            }
                        }
                    }

                    // The batsman sprite is rebuilt only when it is missing or the striker's hand
                    // differs from the one it was built for.
                    if (batsmanImages != null) {
                        if (loadedBatsmanHand == playerStats[batterSlots[strikerIndex]][0]) {
                            return;
                        }
                    }
                    loadBatsman();
                    return;

                default:
                    return;
            }
        } catch (Exception e) {
            System.out.println("ERROR LOADING SOMETHING");
        }
    }

    /**
     * Frees the old sprite first so two batsman images are never held at once. Hand 1 builds the
     * image as stored with its raw frame layout; hand 0 builds a mirrored image through loadSprite
     * and mirrors the 27-frame layout to match. Both are recoloured with the batting side's kit
     * palette.
     */
    private static void loadBatsman() {
        if (batsmanImages != null) {
            batsmanImages[0] = null;
        }
        batsmanImages = null;
        batsmanData = null;
        System.gc();

        byte[] paletteData = loadBytes("/batsmanpal_8teams.bin", 808);
        byte[] batsmanPng;
        batsmanImages = new Image[1];
        if (playerStats[batterSlots[strikerIndex]][0] == 1) {
            batsmanPng = loadBytes("/batsman0.png", 15358);
            batsmanImages[0] = buildImage(batsmanPng, paletteData, 15358, teamIds[battingSide]);
            batsmanData = loadBytes("/batsman.bin", 915);
            keeperX = -56; // left-handed batsman stands on the other side
        } else {
            batsmanImages[0] = loadSprite("/batsman0", 15358, paletteData, teamIds[battingSide]);
            batsmanData = mirrorAnimationData(batsmanImages, loadBytes("/batsman.bin", 915), 27);
            keeperX = 56;
        }

        int[] keeperXY = projectPoint(keeperX, 1400, 0);
        keeperScreenX = keeperXY[0];
        keeperScreenY = keeperXY[1];
        loadedBatsmanHand = playerStats[batterSlots[strikerIndex]][0];
        System.gc();
    }

    /**
     * Uses the kit of the side not batting, so the keeper wears the fielding colours.
     */
    private static void loadKeeper() {
        try {
            byte[] keeperPng = loadBytes("/keeper.png", 293);
            byte[] paletteData = loadBytes("/batsmanpal_8teams.bin", 808);
            keeperImage = buildImage(keeperPng, paletteData, 293, teamIds[1 - battingSide]);
            System.gc();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error loadKeeperImage().. ").append(e).toString());
        }
    }

    /**
     * Images, sprites and layout tables are kept when bowlingInProgress or battingInProgress is set, the
     * between-overs case; fielder positions and the per-ball arrays are always dropped, so load
     * step 7 must run again before resetBall touches them.
     */
    private static void unloadAssets() {
        if (!battingInProgress && !bowlingInProgress) {
            if (batsmanImages != null) {
                batsmanImages[0] = null;
            }
            batsmanImages = null;
            batsmanData = null;

            keeperImage = null;
            pitchDetailImage = null;
            isoPitchImage = null;
            scoreBarImage = null;
            bowlMarkerImage = null;
            bowlerArrowsImage = null;
            wicketsImage = null;

            if (batsmanRunData != null) {
                batsmanRunData[0] = null;
                batsmanRunData[1] = null;
            }

            batsmanRunData = null;
            wicketsData = null;
            bowlMarkerData = null;
            topBarData = null;
            bowlerArrowsData = null;
        }
        fielderPositions = null;
        homeFielderPositions = null;

        if (!battingInProgress && !bowlingInProgress) {
            atanTable = null;
            sinTable = null;
        }

        ballState = null;
        bails = null;
        chaseTargets = null;
        closestFielders = null;

        System.gc();
    }

    /**
     * Prepares a match: humanBatting 0 puts side 1 in to bat with the human bowling, 1 the
     * reverse. Scores, wickets and the batting side's per-position rows are cleared before any
     * challenge preset is applied.
     */
    public static void resetMatch() {

        // While the human bowls (humanBatting 0) side 1's batting order is reset to the squad order.
        if (humanBatting == 0) {
            for (int i = 0; i < 11; i++) {
                MenuScreen.slotOrderTable[1][i] = i;
            }
        }

        for (int i = 0; i < 11; i++) {
            oversBowled[i] = 0;
        }

        if (humanBatting == 0) {
            bowlingInProgress = true;
            battingInProgress = false;
            battingSide = 1;
            gameState = 5;
        } else {
            battingInProgress = true;
            bowlingInProgress = false;
            battingSide = 0;
            gameState = 5;
        }

        ballsLeft = 6;
        // In mode 2 play starts at over number startOver instead of over 1.
        if (MenuScreen.gameMode == 2) {
            currentOver = startOver;
        }

        inningsIndex = 0;
        strikerIndex = 0;
        teamWickets[0] = 0;
        teamWickets[1] = 0;
        batterSlots[0] = MenuScreen.slotOrderTable[battingSide][0];
        batterSlots[1] = MenuScreen.slotOrderTable[battingSide][1];
        teamScores[0] = 0;
        teamScores[1] = 0;
        teamExtras[0] = 0;
        teamExtras[1] = 0;
        scoresAfterThreeOvers[0] = 0;
        scoresAfterThreeOvers[1] = 0;
        hurtBallsLeft[0] = 0;
        hurtBallsLeft[1] = 0;
        ballsFaced[0] = 0;
        ballsFaced[1] = 0;
        wideBall = false;
        lastBallExtra = false;
        wicketFell = false;
        overParity = 0;
        sixCount = 0;
        for (int i = 0; i < activeFlags[battingSide].length; i++) {
            activeFlags[battingSide][i] = 1;
            dismissals[battingSide][i] = -1;
            batsmanRuns[battingSide][i] = 0;
        }

        if (MenuScreen.gameMode == 0) {
            // preset challenge scenarios
            switch (challengeIndex) {
                case 0:
                    // Each preset's per-position runs add up to its total: here 23 + 6 + 90 + 46 +
                    // 24 + 19 + 26 + 1 + 10 = 245, with positions 2 and 8 at the crease.
                    teamScores[0] = 245;
                    teamWickets[0] = 7;
                    batterSlots[0] = MenuScreen.slotOrderTable[battingSide][2];
                    batterSlots[1] = MenuScreen.slotOrderTable[battingSide][8];
                    batsmanRuns[0][2] = 90;
                    batsmanRuns[0][8] = 10;
                    batsmanRuns[0][0] = 23;
                    batsmanRuns[0][1] = 6;
                    batsmanRuns[0][3] = 46;
                    batsmanRuns[0][4] = 24;
                    batsmanRuns[0][5] = 19;
                    batsmanRuns[0][6] = 26;
                    batsmanRuns[0][7] = 1;
                    // Marks positions 0 to 7 except 2 as out with a random code 0 to 3, seven
                    // wickets to match teamWickets.
                    for (int i = 0; i <= teamWickets[0]; i++) {
                        if (i != 2) {
                            dismissals[0][i] = randomRange(1, 4) - 1;
                            activeFlags[0][i] = 0;
                        }
                    }
                    break;
                case 1:
                    // Side 1 is 245 for 8 chasing 270; its positions also add up to 245.
                    teamScores[0] = 270;
                    teamScores[1] = 245;
                    teamWickets[1] = 8;
                    batterSlots[0] = MenuScreen.slotOrderTable[battingSide][8];
                    batterSlots[1] = MenuScreen.slotOrderTable[battingSide][9];
                    for (int i = 0; i < 8; i++) {
                        dismissals[1][i] = randomRange(1, 4) - 1;
                        activeFlags[1][i] = 0;
                    }
                    batsmanRuns[1][8] = 5;
                    batsmanRuns[1][9] = 15;
                    batsmanRuns[1][0] = 37;
                    batsmanRuns[1][1] = 34;
                    batsmanRuns[1][2] = 55;
                    batsmanRuns[1][3] = 10;
                    batsmanRuns[1][4] = 0;
                    batsmanRuns[1][5] = 34;
                    batsmanRuns[1][6] = 39;
                    batsmanRuns[1][7] = 16;
                    break;
                case 2:
                    teamScores[1] = 115;
                    teamScores[0] = 80;
                    teamWickets[0] = 4;
                    batterSlots[0] = MenuScreen.slotOrderTable[battingSide][2];
                    batterSlots[1] = MenuScreen.slotOrderTable[battingSide][5];
                    batsmanRuns[0][2] = 34;
                    batsmanRuns[0][5] = 1;
                    batsmanRuns[0][0] = 10;
                    batsmanRuns[0][1] = 15;
                    batsmanRuns[0][3] = 4;
                    batsmanRuns[0][4] = 16;
                    for (int i = 0; i < 5; i++) {
                        if (i != 2) {
                            dismissals[0][i] = randomRange(1, 4) - 1;
                            activeFlags[0][i] = 0;
                        }
                    }
                    break;
                case 3:
                    teamScores[0] = 240;
                    teamScores[1] = teamScores[0] - 20;
                    teamWickets[1] = 7;
                    batterSlots[0] = MenuScreen.slotOrderTable[battingSide][3];
                    batterSlots[1] = MenuScreen.slotOrderTable[battingSide][8];
                    for (int i = 0; i <= teamWickets[1]; i++) {
                        if (i != 3) {
                            dismissals[1][i] = randomRange(1, 4) - 1;
                            activeFlags[1][i] = 0;
                        }
                    }
                    batsmanRuns[1][3] = 67;
                    batsmanRuns[1][8] = 7;
                    batsmanRuns[1][0] = 19;
                    batsmanRuns[1][1] = 11;
                    batsmanRuns[1][2] = 53;
                    batsmanRuns[1][4] = 1;
                    batsmanRuns[1][5] = 26;
                    batsmanRuns[1][6] = 32;
                    batsmanRuns[1][7] = 4;
                    break;
                case 4:
                    teamScores[0] = 260;
                    teamWickets[0] = 4;
                    batterSlots[0] = MenuScreen.slotOrderTable[battingSide][2];
                    batterSlots[1] = MenuScreen.slotOrderTable[battingSide][5];
                    for (int i = 0; i <= 4; i++) {
                        if (i != 2) {
                            dismissals[0][i] = randomRange(1, 4) - 1;
                            activeFlags[0][i] = 0;
                        }
                    }
                    batsmanRuns[0][2] = 174;
                    batsmanRuns[0][5] = 2;
                    batsmanRuns[0][0] = 1;
                    batsmanRuns[0][1] = 44;
                    batsmanRuns[0][3] = 13;
                    batsmanRuns[0][4] = 26;
                    break;
                case 5:
                    teamScores[1] = 220;
                    teamScores[0] = teamScores[1] - 17;
                    teamWickets[0] = 8;
                    batterSlots[0] = MenuScreen.slotOrderTable[battingSide][2];
                    batterSlots[1] = MenuScreen.slotOrderTable[battingSide][9];
                    for (int i = 0; i <= teamWickets[0]; i++) {
                        if (i != 2) {
                            dismissals[0][i] = randomRange(1, 4) - 1;
                            activeFlags[0][i] = 0;
                        }
                    }
                    batsmanRuns[0][2] = 78;
                    batsmanRuns[0][9] = 2;
                    batsmanRuns[0][0] = 2;
                    batsmanRuns[0][1] = 17;
                    batsmanRuns[0][3] = 23;
                    batsmanRuns[0][4] = 45;
                    batsmanRuns[0][5] = 21;
                    batsmanRuns[0][6] = 1;
                    batsmanRuns[0][7] = 4;
                    batsmanRuns[0][8] = 10;
                    break;
                case 6:
                    teamScores[0] = 225;
                    teamScores[1] = teamScores[0] - 5;
                    teamWickets[1] = 8;
                    batterSlots[0] = MenuScreen.slotOrderTable[battingSide][8];
                    batterSlots[1] = MenuScreen.slotOrderTable[battingSide][9];
                    for (int i = 0; i < teamWickets[1]; i++) {
                        dismissals[1][i] = randomRange(1, 4) - 1;
                        activeFlags[1][i] = 0;
                    }
                    batsmanRuns[1][8] = 7;
                    batsmanRuns[1][9] = 0;
                    batsmanRuns[1][0] = 19;
                    batsmanRuns[1][1] = 11;
                    batsmanRuns[1][2] = 53;
                    batsmanRuns[1][3] = 67;
                    batsmanRuns[1][4] = 1;
                    batsmanRuns[1][5] = 26;
                    batsmanRuns[1][6] = 32;
                    batsmanRuns[1][7] = 4;
                    break;
                case 7:
                    teamScores[1] = 227;
                    teamScores[0] = teamScores[1] - 24;
                    teamWickets[0] = 8;
                    batterSlots[0] = MenuScreen.slotOrderTable[battingSide][2];
                    batterSlots[1] = MenuScreen.slotOrderTable[battingSide][9];
                    for (int i = 0; i <= teamWickets[0]; i++) {
                        if (i != 2) {
                            dismissals[0][i] = randomRange(1, 4) - 1;
                            activeFlags[0][i] = 0;
                        }
                    }
                    batsmanRuns[0][2] = 78;
                    batsmanRuns[0][9] = 2;
                    batsmanRuns[0][0] = 2;
                    batsmanRuns[0][1] = 17;
                    batsmanRuns[0][3] = 23;
                    batsmanRuns[0][4] = 45;
                    batsmanRuns[0][5] = 21;
                    batsmanRuns[0][6] = 1;
                    batsmanRuns[0][7] = 4;
                    batsmanRuns[0][8] = 10;
                    break;
                case 8:
                    teamScores[0] = 0;
                    teamWickets[0] = 2;
                    batterSlots[0] = MenuScreen.slotOrderTable[battingSide][2];
                    batterSlots[1] = MenuScreen.slotOrderTable[battingSide][3];
                    for (int i = 0; i < teamWickets[0]; i++) {
                        dismissals[0][i] = randomRange(1, 4) - 1;
                        activeFlags[0][i] = 0;
                    }
                    batsmanRuns[0][0] = 0;
                    batsmanRuns[0][1] = 0;
                    batsmanRuns[0][2] = 0;
                    batsmanRuns[0][3] = 0;
                    break;
                default:
                    break;
            }
        } else if (MenuScreen.gameMode == 4 && humanBatting == 1) {
            batterSlots[0] = MenuScreen.slotOrderTable[battingSide][2];
        }
        bowlerHistory[0] = -1;
        bowlerHistory[1] = -1;
        bowlerRepeats[0] = 1;
        bowlerRepeats[1] = 1;
        // When the human bats the computer bowls: mode 5 always uses slot 10, other modes choose through
        // nextBowler.
        if (humanBatting == 1) {
            if (MenuScreen.gameMode == 5) {
                bowlerIndex = 10;
            } else {
                nextBowler();
            }
        }
        // Records the opening striker's hand so the check in load step 7 matches the sprite that
        // gets built.
        loadedBatsmanHand = playerStats[batterSlots[strikerIndex]][0];
        randomiseFieldOrder();
        // The pause-menu key sequence starts empty for every innings.
        for (int i = 0; i < cheatKeys.length; i++) {
            cheatKeys[i] = -1;
        }
        cheatKeyCount = 0;
        matchedPattern = 0;
    }

    /**
     * A matched key sequence in modes 1 or 2 builds the result screen and flips battingSide first.
     * Clearing bowlingInProgress and battingInProgress lets unloadAssets free every match asset during the staged load
     * back to the menu.
     */
    private static void endMatch() {
        if (checkCheatCode() && (MenuScreen.gameMode == 1 || MenuScreen.gameMode == 2)) {
            MenuScreen.matchWinner = MenuScreen.getWinner();
            battingSide = 1 - battingSide;
            MenuScreen.pendingSwap = true;
        }
        bowlingInProgress = false;
        battingInProgress = false;
        pendingState = 4;
        setScreen(2);
    }

    // compares the keys entered in the pause menu against the known sequences
    public static boolean checkCheatCode() {
        // Unentered slots hold -1, so only a complete sequence of 8 can match, and the first
        // matching row wins. Row 0 sets the scores to 100 and 50, row 1 to 50 and 100, row 2 sets
        // challengeResult to 1, and row 3 changes nothing.
        boolean matched = true;
        for (int i = 0; i < sequenceTable.length; i++) {
            matched = true;
            for (int j = 0; j < sequenceTable[i].length; j++) {
                if (sequenceTable[i][j] != cheatKeys[j]) {
                    matched = false;
                    break;
                }
            }
            if (matched) {
                matchedPattern = i;
                break;
            }
        }
        if (matched) {
            switch (matchedPattern) {
                case 0:
                    teamScores[0] = 100;
                    teamScores[1] = 50;
                    break;
                case 1:
                    teamScores[0] = 50;
                    teamScores[1] = 100;
                    break;
                case 2:
                    challengeResult = 1;
                    break;
                default:
                    break;
            }
        }
        return matched;
    }

    /**
     * Entry 0 is fixed at 6; each other entry is drawn from fielderPool and redrawn whenever it
     * equals entry 0 or an earlier entry, restarting the scan after each redraw. fielderPool is the
     * squad list while the human bowls (humanBatting 0) and the identity otherwise.
     */
    private static void randomiseFieldOrder() {
        if (humanBatting == 0) {
            for (int i = 0; i < 11; i++) {
                fielderPool[i] = MenuScreen.slotOrder[i];
            }
        } else {
            for (int i = 0; i < 11; i++) {
                fielderPool[i] = i;
            }
        }
        fielderOrder[0] = 6;
        for (int i = 1; i < 11; i++) {
            fielderOrder[i] = fielderPool[randomRange(1, 11) - 1];
            for (int j = 0; j < 11; j++) {
                if (i != j && (fielderOrder[i] == fielderOrder[0] || j < i && fielderOrder[i] == fielderOrder[j])) {
                    fielderOrder[i] = fielderPool[randomRange(1, 11) - 1];
                    j = 0;
                }
            }
        }
    }

    // moves the current bowler to the bowling position in the field order
    private static void placeBowler() {
        // Swaps the bowler into entry 1 and the old entry 1 into the bowler's place; if the bowler
        // is not found the search stops at index 10, and that entry takes part in the swap.
        int first = fielderOrder[1];
        int index = 1;
        int done = 0;
        while (done == 0) {
            if (fielderOrder[index] == bowlerIndex) {
                done = 1;
            } else {
                index++;
            }
            if (index == 11) {
                index = 10;
                done = 1;
            }
        }
        fielderOrder[1] = bowlerIndex;
        fielderOrder[index] = first;
    }

    /**
     * Restores every per-ball value: ball 300 units up (19660800 is 300 << 16), runners at 884,
     * fielders home, bails on the stumps and a fresh run-up. The run-up starts at -3384 for a pace
     * bowler or -2256 otherwise and steps 30, 40 or 20, 30 by humanBatting; at 30 per frame from
     * -3384 it takes 76 frames to reach the release depth of -1128.
     */
    private static void resetBall() {
        ballState[2] = 19660800;
        ballState[9] = 0;
        ballState[10] = 0;
        ballState[11] = 0;
        animIndex = 0;
        animStep = 0;
        animTimer = 1;
        animSequence = -1;
        animDone = false;
        ballHit = false;
        runnerPos = 884;
        runnerSpeed = 0;
        runFrame = 5;
        runTick = 2;
        runsThisBall = 0;
        keeperFrame = 0;
        ballDrawMode = -1;
        aimOffsets[0] = 0;
        aimOffsets[1] = 800;
        aimVelocity[0] = 0;
        aimVelocity[1] = 0;
        noBall = false;
        for (int i = 0; i < 11; i++) {
            fielderPositions[i][0] = homeFielderPositions[i][0];
            fielderPositions[i][1] = homeFielderPositions[i][1];
        }
        ballHeld = false;
        ballThrown = false;
        throwInFlight = false;
        setSubState(0);
        bouncesAtThrow = 0;
        wicketsFrame = 10;
        wicketsTick = 2;
        stumpsBroken = false;
        bailsFlying = false;
        stumpsHitY = -655360;
        bailFrame = 0;
        bailTick = 1;
        // Bails rest 10 units either side of centre on the far stumps at depth 1004 and height
        // 127.
        bails[0][0] = -655360;
        bails[1][0] = 655360;
        for (int i = 0; i < 2; i++) {
            bails[i][1] = 65798144;
            bails[i][2] = 8323072;
            bails[i][3] = 0;
            bails[i][4] = 0;
            bails[i][5] = 0;
        }
        if (isPaceBowler(bowlerIndex)) {
            runUpStyle = 0;
            runUpY = -3384;
            bowlerFrame = 0;
            if (humanBatting != 0) {
                depthStep = 40;
            } else {
                depthStep = 30;
            }
        } else {
            runUpStyle = 1;
            runUpY = -2256;
            bowlerFrame = 33;
            if (humanBatting == 0) {
                depthStep = 20;
            } else {
                depthStep = 30;
            }
        }
        ballState[1] = runUpY << 16;
        menuCursor = 0;
        previousState = 13;
        secondChance = false;
        lbwAppeal = false;
        boundaryKind = 0;
        overviewShown = 0;
        wicketCounted = false;
        wicketCueDone = false;
        wicketFell = false;
        // Unless the state is 24, the next ball starts in state 5; when the human bats the computer picks
        // release position 1 or 2, or always 1 in mode 4.
        if (gameState != 24) {
            if (humanBatting != 0) {
                if (MenuScreen.gameMode == 4) {
                    releaseSlot = 1;
                } else {
                    releaseSlot = randomRange(1, 2);
                }
            }
            nextGameState = 5;
        }
        if (MenuScreen.gameMode == 4 && humanBatting == 1) {
            strikerIndex = 0;
        }
        // For a hand 0 batsman the field is mirrored in x from the home positions.
        if (playerStats[batterSlots[strikerIndex]][0] == 0) {
            for (int i = 0; i < 11; i++) {
                fielderPositions[i][0] = -homeFielderPositions[i][0];
            }
        }
        panelOffset = 0;
        slideState = 0;
        lastCommand = 0;
        frameTime = 0;
        setGameState(nextGameState);
        // The score panel starts sliding up as each ball begins.
        slideState = 1;
        if (playerStats[batterSlots[strikerIndex]][0] == 1) {
        }
        // The batsman returns to the centre of the crease at depth 884.
        batsmanPos[0] = 0;
        batsmanPos[1] = 884;
    }

    // builds a random total for the team batting now
    public static void generateTarget() {
        int side = battingSide;
        // First innings totals are 200 to 350 when play starts at MenuScreen.startOvers[4] and 150 to 300
        // otherwise; second innings totals fall 10 to 15 or 20 to 25 runs short of the other side.
        if (inningsIndex == 0) {
            if (startOver == MenuScreen.startOvers[4]) {
                teamScores[side] = randomRange(200, 350);
            } else {
                teamScores[side] = randomRange(150, 300);
            }
        } else if (startOver == MenuScreen.startOvers[4]) {
            teamScores[side] = teamScores[1 - side] - randomRange(10, 15);
        } else {
            teamScores[side] = teamScores[1 - side] - randomRange(20, 25);
        }
        // 0 to 7 wickets. Each position up to teamWickets gets the remaining runs split over those
        // still to come, plus or minus 10; for 200 for 2 the splits are 200 / 4, 150 / 3 and 100 /
        // 2, about 50 each, leaving 50 for position 3.
        teamWickets[side] = randomRange(1, 8) - 1;
        int remaining = teamScores[side];
        int i;
        for (i = 0; i <= teamWickets[side]; i++) {
            int runs = randomRange(remaining / (teamWickets[side] - i + 2) - 10, remaining / (teamWickets[side] - i + 2) + 10);
            remaining -= runs;
            batsmanRuns[side][i] = runs;
            activeFlags[side][i] = 0;
            dismissals[side][i] = randomRange(1, 4) - 1;
        }
        // The loop gave out one more batsman than teamWickets, so position i - 1 is restored as
        // not out and joins position i at the crease.
        activeFlags[side][i - 1] = 1;
        dismissals[side][i - 1] = -1;
        batsmanRuns[side][i] = remaining;
        batterSlots[0] = i - 1;
        batterSlots[1] = i;
    }

    /**
     * Called once per finished ball from drawGame state 13. Legal balls reduce ballsLeft,
     * dismissed batsmen are replaced, then over, innings and chase endings are handled, and stats
     * are updated last.
     */
    private static void endBall() {
        // A wide or no ball marks the next ball as a rebowl and leaves ballsLeft unchanged.
        lastBallExtra = wideBall || noBall;
        if (!wideBall && !noBall) {
            ballsLeft--;
            if (ballsLeft == 1 && !lastBallNoticePending) {
                lastBallNoticePending = true;
                warningTime = 0;
            }
        }
        wideBall = false;
        noBall = false;
        ballsFaced[strikerIndex]++;
        // Outside mode 4, a dismissed striker, or else a dismissed non-striker, is replaced by the
        // next available batsman.
        if (MenuScreen.gameMode != 4) {
            if (activeFlags[battingSide][battingPosition(batterSlots[strikerIndex])] == 0) {
                nextBatsman(strikerIndex);
            } else if (activeFlags[battingSide][battingPosition(batterSlots[1 - strikerIndex])] == 0) {
                nextBatsman(1 - strikerIndex);
            }
        }
        // Pad-hit delays count down one per ball, stopping at 0.
        for (int i = 0; i < 2; i++) {
            if (hurtBallsLeft[i] > 0) {
                hurtBallsLeft[i]--;
            }
        }
        boolean challengeOver = false;
        if (MenuScreen.gameMode == 0) {
            challengeOver = checkChallenge();
        }
        if (MenuScreen.gameMode != 0 || !challengeOver) {
            // The challenge branch skips everything below once checkChallenge has ended the match.
            int first = battingPosition(batterSlots[0]);
            int second = battingPosition(batterSlots[1]);
            if (first > second) {
                lastBattedSlots[battingSide] = first;
            } else {
                lastBattedSlots[battingSide] = second;
            }
            // Over end: the next over begins, strike changes and the bowler is charged one over.
            if (ballsLeft < 1) {
                ballsLeft = 6;
                currentOver++;
                overParity = 1 - overParity;
                strikerIndex = 1 - strikerIndex;
                oversBowled[bowlerIndex]++;
                // Past the last over: outside modes 4 to 7 the first innings ends and the sides
                // swap, resetting counters and rebuilding sprites for the new sides; the second
                // innings ending, or any innings end in modes 4 to 7, ends the match.
                if (currentOver > oversPerInnings) {
                    if (MenuScreen.gameMode != 4 && MenuScreen.gameMode != 5 && MenuScreen.gameMode != 6 && MenuScreen.gameMode != 7) {
                        inningsIndex++;
                        if (inningsIndex < 2) {
                            humanBatting = 1 - humanBatting;
                            battingSide = 1 - battingSide;
                            currentOver = 1;
                            strikerIndex = 0;
                            overParity = 0;
                            hurtBallsLeft[0] = 0;
                            hurtBallsLeft[1] = 0;
                            wicketFell = false;
                            bowlerIndex = 0;
                            MenuScreen.loadStats(teamIds[battingSide], teamIds[1 - battingSide]);
                            for (int i = 0; i < 2; i++) {
                                bowlerHistory[i] = -1;
                                bowlerRepeats[i] = 1;
                            }
                            for (int i = 0; i < activeFlags[battingSide].length; i++) {
                                activeFlags[battingSide][i] = 1;
                                dismissals[battingSide][i] = -1;
                                batsmanRuns[battingSide][i] = 0;
                            }
                            if (humanBatting == 0) {
                                for (int i = 0; i < 11; i++) {
                                    MenuScreen.slotOrderTable[1][i] = i;
                                }
                            }
                            batterSlots[0] = MenuScreen.slotOrderTable[battingSide][0];
                            batterSlots[1] = MenuScreen.slotOrderTable[battingSide][1];
                            ballsFaced[0] = 0;
                            ballsFaced[1] = 0;
                            for (int i = 0; i < 11; i++) {
                                oversBowled[i] = 0;
                            }
                            // With either late-start option (startOvers[4] or [5]) the new innings
                            // starts at that over and the batting side is given a generated total.
                            if (startOver == MenuScreen.startOvers[4] || startOver == MenuScreen.startOvers[5]) {
                                currentOver = startOver;
                                generateTarget();
                            }
                            MenuScreen.pendingSwap = true;
                            if (humanBatting == 0) {
                                bowlingInProgress = true;
                                battingInProgress = false;
                                gameState = 5;
                                pendingState = 4;
                                setScreen(2);
                            } else {
                                bowlingInProgress = false;
                                battingInProgress = true;
                                ballsLeft = 6;
                                nextBowler();
                                gameState = 5;
                                pendingState = 4;
                                setScreen(2);
                            }
                            // Sprites are rebuilt here because the kits and striker change while
                            // bowlingInProgress and battingInProgress keep the old images alive.
                            loadBatsman();
                            loadKeeper();
                        } else {
                            battingSide = 1 - battingSide;
                            MenuScreen.pendingSwap = true;
                            endMatch();
                        }
                    } else {
                        endMatch();
                    }
                } else if (MenuScreen.gameMode != 1 && MenuScreen.gameMode != 2 || inningsIndex != 1 || teamScores[battingSide] <= teamScores[1 - battingSide]) {
                    // The count continues from two overs back when the bowler matches the one from
                    // two overs ago, or when none is recorded there; any other bowler starts again
                    // at 1.
                    int previousRepeats = bowlerRepeats[1];
                    bowlerRepeats[1] = bowlerRepeats[0];
                    if (bowlerIndex != bowlerHistory[1] && bowlerHistory[1] != -1) {
                        bowlerRepeats[0] = 1;
                    } else {
                        bowlerRepeats[0] = previousRepeats + 1;
                    }
                    bowlerHistory[1] = bowlerHistory[0];
                    bowlerHistory[0] = bowlerIndex;
                    // currentOver has already been raised, so 4 here means three overs are
                    // complete.
                    if (currentOver == 4) {
                        scoresAfterThreeOvers[battingSide] = teamScores[battingSide];
                    }
                    if (humanBatting == 0) {
                        pendingState = 4;
                        setScreen(2);
                    } else {
                        ballsLeft = 6;
                        nextBowler();
                        chooseField();
                        pendingState = 4;
                        setScreen(2);
                    }
                } else {
                    battingSide = 1 - battingSide;
                    MenuScreen.pendingSwap = true;
                    endMatch();
                }
            } else if (MenuScreen.gameMode != 1 && MenuScreen.gameMode != 2 || inningsIndex != 1 || teamScores[battingSide] <= teamScores[1 - battingSide]) {
                if (MenuScreen.gameMode != 4 && wicketFell && humanBatting == 1) {
                    pendingState = 4;
                    setScreen(2);
                } else if ((MenuScreen.gameMode != 4 || humanBatting != 1) && loadedBatsmanHand != playerStats[batterSlots[strikerIndex]][0]) {
                    loadBatsman();
                }
            } else {
                battingSide = 1 - battingSide;
                MenuScreen.pendingSwap = true;
                endMatch();
            }
        }
        MenuScreen.saveRecords(MenuScreen.gameMode + 1);
    }

    /**
     * Returns the value trimmed, or null when the property is absent or the lookup throws.
     */
    private static String getProperty(String key) {
        String value = null;
        try {
            value = midlet.getAppProperty(key);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("unable to getAppProperty: ").append(e).toString());
        }
        if (value != null) {
            return value.trim();
        }
        return null;
    }

    /**
     * Linear search of the batting side's slotOrderTable row; the slot is expected to be present in
     * that row.
     */
    public static int battingPosition(int slot) {
        int i;
        for (i = 0; MenuScreen.slotOrderTable[battingSide][i] != slot; i++) {
        }
        return i;
    }

    /**
     * Challenges 0, 2, 4, 5, 7 and 8 rotate 10, 9, 8 and back to 10. Otherwise the first slot in
     * the order 10, 9, 8, 7, 5, 4 with a nonzero bowler type, other than the current bowler and
     * under its over limit, is chosen; when none qualifies, all over counts are cleared and the
     * search starts again.
     */
    private static void nextBowler() {
        int[] order = {10, 9, 8, 7, 5, 4};
        if (MenuScreen.gameMode == 0 && (challengeIndex == 0 || challengeIndex == 2 || challengeIndex == 4 || challengeIndex == 5 || challengeIndex == 7 || challengeIndex == 8)) {
            if (bowlerIndex == 10) {
                bowlerIndex = 9;
                return;
            }
            if (bowlerIndex == 9) {
                bowlerIndex = 8;
                return;
            }
            bowlerIndex = 10;
            return;
        }
        int i = 0;
        while (true) {
            int candidate = order[i];
            if (bowlingStats[candidate][1] != 0 && candidate != bowlerIndex && canBowl(candidate)) {
                bowlerIndex = candidate;
                if (bowlerIndex > 10) {
                    bowlerIndex = 10;
                }
                return;
            }
            i++;
            if (i > order.length - 1) {
                for (int j = 0; j < 11; j++) {
                    oversBowled[j] = 0;
                }
                i = 0;
            }
        }
    }

    // limits the overs one bowler may bowl for the match length
    public static boolean canBowl(int bowler) {
        // The innings length is looked up in overs to find its limit: 20 overs allows 4 per
        // bowler, 10 allows 2, and 6 or fewer allow 1.
        byte[] limits = {1, 1, 1, 1, 1, 2, 4, 4, 4};
        byte[] overs = {1, 3, 4, 5, 6, 10, 20, 25, 50};
        int i;
        for (i = 0; overs[i] != (byte) oversPerInnings; i++) {
        }
        if (oversBowled[bowler] >= limits[i]) {
            return false;
        }
        return true;
    }

    /**
     * Takes the earliest position still available and not already at the crease, resetting that
     * batsman's hurtBallsLeft and ball count; when none remain the slot keeps its old batsman.
     */
    private static void nextBatsman(int creaseIndex) {
        int found = 0;
        int exhausted = 0;
        int pos = 0;
        while (found == 0 && exhausted == 0) {
            if (activeFlags[battingSide][pos] == 1 && MenuScreen.slotOrderTable[battingSide][pos] != batterSlots[0] && MenuScreen.slotOrderTable[battingSide][pos] != batterSlots[1]) {
                batterSlots[creaseIndex] = MenuScreen.slotOrderTable[battingSide][pos];
                hurtBallsLeft[creaseIndex] = 0;
                ballsFaced[creaseIndex] = 0;
                found = 1;
                continue;
            }
            if (++pos > 10) {
                exhausted = 1;
            }
        }
    }

    /**
     * Ends the match through endMatch once a scenario is decided, setting challengeResult 1 when its
     * goal is met and 2 when it fails. Since endBall has already counted the ball, 'ballsLeft >= 1
     * || currentOver != oversPerInnings' means balls remain.
     */
    private static boolean checkChallenge() {
        switch (challengeIndex) {
            case 0:
                // Scenario 0 is won when position 2 reaches 100 runs and lost when that batsman is
                // out, ten wickets fall or the overs run out.
                if (batsmanRuns[0][2] >= 100) {
                    challengeResult = 1;
                    endMatch();
                    break;
                }
                if (activeFlags[0][2] != 0 && teamWickets[0] <= 9 && (ballsLeft >= 1 || currentOver != oversPerInnings)) {
                    break;
                }
                challengeResult = 2;
                endMatch();
                break;
            case 1:
                // Scenario 1 is won by taking ten wickets and lost when side 1 passes side 0 or
                // the overs run out.
                if (teamWickets[1] > 9) {
                    challengeResult = 1;
                    endMatch();
                    break;
                }
                if (teamScores[1] <= teamScores[0] && (ballsLeft >= 1 || currentOver != oversPerInnings)) {
                    break;
                }
                challengeResult = 2;
                endMatch();
                break;
            case 2:
            case 5:
            case 7:
                // Scenarios 2, 5 and 7 are won by passing side 1's total and lost at ten wickets
                // or when the overs run out.
                if (teamScores[0] > teamScores[1]) {
                    challengeResult = 1;
                    endMatch();
                    break;
                }
                if (teamWickets[0] <= 9 && (ballsLeft >= 1 || currentOver != oversPerInnings)) {
                    break;
                }
                challengeResult = 2;
                endMatch();
                break;
            case 3:
            case 6:
                // Scenarios 3 and 6 are lost if side 1 passes side 0 and won by ten wickets or by
                // reaching the end of the overs.
                if (teamScores[1] > teamScores[0]) {
                    challengeResult = 2;
                    endMatch();
                    break;
                }
                if (teamWickets[battingSide] <= 9 && (ballsLeft >= 1 || currentOver != oversPerInnings)) {
                    break;
                }
                challengeResult = 1;
                endMatch();
                break;
            case 4:
                if (batsmanRuns[0][2] >= 200) {
                    challengeResult = 1;
                    endMatch();
                    break;
                }
                if (activeFlags[0][2] != 0 && teamWickets[0] <= 9 && (ballsLeft >= 1 || currentOver != oversPerInnings)) {
                    break;
                }
                challengeResult = 2;
                endMatch();
                break;
            case 8:
                // Scenario 8 needs a six every ball: sixes must keep up with balls bowled, so with
                // 3 balls left at least 3 are needed, and six sixes with 36 runs win.
                if (sixCount >= 6 && teamScores[0] >= 36) {
                    challengeResult = 1;
                    endMatch();
                    break;
                }
                if (sixCount >= 6 - ballsLeft && teamWickets[0] <= 9 && (ballsLeft >= 1 || currentOver != oversPerInnings)) {
                    break;
                }
                challengeResult = 2;
                endMatch();
                break;
            default:
                break;
        }
        // Any nonzero challengeResult reports the challenge as over, including a value set before this
        // call.
        if (challengeResult != 0) {
            return true;
        }
        return false;
    }

    // picks the field setting from the batting side's run rate
    private static void chooseField() {
        // The run rate uses completed overs, at least 1: 45 runs after 6 overs gives 7, so pattern
        // 1. Bowlers for whom isPaceBowler is false always get pattern 4.
        int overs;
        if (currentOver - 1 > 0) {
            overs = currentOver - 1;
        } else {
            overs = 1;
        }
        int rate = teamScores[battingSide] / overs;
        if (!isPaceBowler(bowlerIndex)) {
            fieldingPattern = 4;
            return;
        }
        if (rate < 4) {
            fieldingPattern = 0;
            return;
        }
        if (rate < 8) {
            fieldingPattern = 1;
            return;
        }
        if (rate < 12) {
            fieldingPattern = 5;
            return;
        }
        fieldingPattern = 6;
    }

    // expands one bit-packed row of 128 angle entries into the lookup table
    private static void fillAtanOctant(short[] data, int start, int base, int step) {
        // Starting from start, every set bit in the shared mask adds step, and each entry keeps
        // the low 9 bits, 0 to 511, one turn in atan2's units. Bits are read from bit 15 down,
        // through words 16 onward of data.
        int value = start;
        int word = 16;
        int bit = 15;
        for (int i = 0; i < 128; i++) {
            atanTable[i + base] = (short) (value & 0x1ff);
            if ((data[word] & 1 << bit) != 0) {
                value += step;
            }
            if (--bit < 0) {
                bit = 15;
                word++;
            }
        }
    }

    // angle of the vector (x, y) in 512 steps per turn
    private static int atan2(int x, int y) {
        // Folds the vector into the first octant, adding a row offset per fold: 512 for negative
        // x, 256 for negative y and 128 when the components swap so y is larger. The column (x <<
        // 7) / y is 0 to 127; for (-3, 1) the offset is 640, the swapped pair (1, 3) gives column
        // 42, entry 682. Equal components read the entries after 1023.
        int octant = 0;
        if (x < 0) {
            octant = 512;
            x = -x;
        }
        if (y < 0) {
            octant |= 0x100;
            y = -y;
        }
        short angle;
        if (x == y) {
            angle = atanTable[1024 + (octant >> 7)];
        } else {
            if (y < x) {
                octant |= 0x80;
                int swap = x;
                x = y;
                y = swap;
            }
            if (y == 0) {
                angle = atanTable[octant];
            } else {
                angle = atanTable[(x << 7) / y + octant];
            }
        }
        return angle;
    }

    /**
     * sin.bin holds 64 rising little-endian values: entries 0 to 63 read them in order, entry 64
     * is exactly 65536, and entries 65 to 127 read them back down, so entry 65 repeats entry 63.
     * The second half repeats the first negated, giving a full turn in 256 entries.
     */
    private static void loadSine() {
        sinTable = new int[256];
        byte[] data = loadBytes("/sin.bin", 128);
        int out = 0;
        for (int half = 0; half < 2; half++) {
            int step = 2;
            int i = 0;
            int pos = 0;
            while (i < 128) {
                int value;
                if (i == 64) {
                    value = 65536;
                    step = -step;
                } else {
                    value = data[pos + 0] & 0xff | (data[pos + 1] & 0xff) << 8;
                }
                if (half == 1) {
                    value = -value;
                }
                sinTable[out] = value;
                out++;
                i++;
                pos += step;
            }
        }
        System.gc();
    }

    // sine in 16.16 fixed point for an angle of 512 steps per turn
    private static int sin(int angle) {
        // Even angles read an entry directly, and odd ones average their two neighbours, so angle
        // 3 gives the midpoint of entries 1 and 2. Callers mask angles to 0..511, which keeps
        // angle >> 1 within the table.
        if ((angle & 1) == 0) {
            return sinTable[angle >> 1];
        }
        int low = sinTable[angle >> 1 & 0xff];
        return (sinTable[angle + 1 >> 1 & 0xff] - low) / 2 + low;
    }

    // reads a pixel byte from uncompressed png data, skipping the block headers
    private static byte readPixel(byte[] data, int offset, int index, int[] blockEnds) {
        // blockEnds holds cumulative block sizes ending in Integer.MAX_VALUE; every block before
        // the one holding index adds five header bytes, so with a first block ending at 256, index
        // 300 reads data[offset + 305].
        int block;
        for (block = 0; index >= blockEnds[block]; block++) {
        }
        return data[index + 5 * block + offset];
    }

    /**
     * Same addressing as readPixel, used to write a byte back.
     */
    private static void writePixel(byte[] data, int offset, int index, byte value, int[] blockEnds) {
        int block;
        for (block = 0; index >= blockEnds[block]; block++) {
        }
        data[index + 5 * block + offset] = value;
    }

    // loads a png and mirrors it horizontally
    private static Image loadSprite(String name, int size, byte[] palette, int kit) {
        int[] blockEnds = {0, 0, 0, 0, 0, 0, 0, 0};
        byte[] png = loadBytes(new StringBuffer().append(name).append(".png").toString(), size);
        byte[] info;
        int width = ((info = loadBytes(new StringBuffer().append(name).append("flp.bin").toString(), 20))[16] & 0xff) << 8
                | (info[17] & 0xff) << 0;
        int height = (info[18] & 0xff) << 8 | (info[19] & 0xff) << 0;
        int pos = ((info[0] & 0xff) << 24 | (info[1] & 0xff) << 16 | (info[2] & 0xff) << 8 | (info[3] & 0xff) << 0) + 15;
        int total = 0;
        int block = 0;
        while (total < (width + 1) * height) {
            blockEnds[block] = (png[pos - 3] & 0xff) << 8 | png[pos - 4] & 0xff;
            total += blockEnds[block];
            pos += blockEnds[block] + 5;
            if (block > 0) {
                blockEnds[block] += blockEnds[block - 1];
            }
            block++;
        }
        blockEnds[block] = Integer.MAX_VALUE;
        int dataStart = ((info[0] & 0xff) << 24 | (info[1] & 0xff) << 16 | (info[2] & 0xff) << 8 | (info[3] & 0xff) << 0) + 15;
        for (int row = 0; row < height; row++) {
            int rowStart = row * (width + 1) + 1;
            for (int col = 0; col < width / 2; col++) {
                byte left = readPixel(png, dataStart, rowStart + col, blockEnds);
                writePixel(png, dataStart, rowStart + col, readPixel(png, dataStart, rowStart + (width - 1) - col, blockEnds), blockEnds);
                writePixel(png, dataStart, rowStart + (width - 1) - col, left, blockEnds);
            }
        }
        System.arraycopy(info, 8, png,
                dataStart + (((info[4] & 0xff) << 24 | (info[5] & 0xff) << 16 | (info[6] & 0xff) << 8 | (info[7] & 0xff) << 0) - 15
                + 4), 8);
        Image image = buildImage(png, palette, size, kit);
        System.gc();
        return image;
    }

    // mirrors the frame layout to match mirrored images
    private static byte[] mirrorAnimationData(Image[] images, byte[] data, int frames) {
        int[] widths = new int[images.length];
        for (int i = 0; i < images.length; i++) {
            try {
                widths[i] = images[i].getWidth();
            } catch (Exception e) {
            }
        }
        byte[] out = new byte[data.length];
        System.arraycopy(data, 0, out, 0, data.length);
        int entry = 3;
        for (int f = 0; f < frames; f++) {
            if (out[entry + 2] == 0) {
                out[entry + 2] = 0;
            } else {
                out[entry + 2] = (byte) -((out[entry + 1] & 0xff) + out[entry + 2]);
            }
            byte count = out[entry];
            int part = (out[entry + 3] & 0xff) + ((out[entry + 4] & 0xff) << 8);
            for (int p = 0; p < count; p++) {
                out[part + 1] = (byte) (widths[data[part + 0]] - (data[part + 1] & 0xff) - (data[part + 3] & 0xff));
                out[part + 5] = (byte) ((out[entry + 1] & 0xff) - (data[part + 5] & 0xff) - (data[part + 3] & 0xff));
                part += 7;
            }
            entry += 5;
        }
        return out;
    }

    private static byte[] mirrorFrameRecords(int width, byte[] data, int stride, int count) {
        byte[] out = new byte[1 * stride * count];
        System.arraycopy(data, 0, out, 0, stride * count);
        int pos = 2;
        for (int i = 0; i < count; i++) {
            out[pos] = (byte) (width - (out[pos] & 0xff) - (out[pos - 2] & 0xff));
            out[pos + 2] = (byte) ((out[pos - 2] & 0xff) - out[pos + 2]);
            pos += stride;
        }
        return out;
    }

    public static boolean isPaceBowler(int slot) {
        boolean pace = false;
        if (bowlingStats[slot][1] == 1) {
            pace = true;
        }
        return pace;
    }

    private static boolean chooseDeliveryType(int choice) {
        int[][] table;
        deliveryType = (table = new int[][]{{4, 3, 3}, {2, 9, 6}, {8, 7, 7}, {1, 10, 5}})[choice][bowlingStats[bowlerIndex][1] - 1];
        return true;
    }

    private static void handleKey(int key) {
        int elapsed = 0;
        switch (gameState) {
            case 1:
            case 20:
                if (humanBatting == 1) {
                    switch (key) {
                        case 4:
                            keyState = 0;
                            if (runnerPos == 884) {
                                runnerSpeed = -40;
                            } else {
                                runnerSpeed = 40;
                            }
                            setGameState(2);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                if (humanBatting == 1 && (runnerPos >= 0 && runnerSpeed < 0 || runnerPos <= 0 && runnerSpeed > 0)) {
                    switch (key) {
                        case 8:
                            keyState = 0;
                            runnerSpeed = -runnerSpeed;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4: {
                if (panelPhase != 3 && panelPhase != 6) {
                    break;
                }
                int options;
                if (previousState == 5 && MenuScreen.gameMode != 4 && MenuScreen.gameMode != 6 && MenuScreen.gameMode != 7 && MenuScreen.gameMode != 5 && panelPhase != 6) {
                    options = 3;
                } else {
                    options = 2;
                }
                switch (key) {
                    case 1:
                        if (menuCursor == 1 && panelPhase == 6 && cheatKeyCount < cheatKeys.length) {
                            cheatKeys[cheatKeyCount] = 1;
                            cheatKeyCount++;
                            keyState = 0;
                        }
                        break;
                    case 2:
                        if (menuCursor == 1 && panelPhase == 6 && cheatKeyCount < cheatKeys.length) {
                            cheatKeys[cheatKeyCount] = 2;
                            cheatKeyCount++;
                            keyState = 0;
                        }
                        break;
                    case 4:
                        if (menuCursor > 0) {
                            menuCursor--;
                        } else {
                            menuCursor = options - 1;
                        }
                        keyState = 0;
                        break;
                    case 8:
                        if (menuCursor < options - 1) {
                            menuCursor++;
                        } else {
                            menuCursor = 0;
                        }
                        keyState = 0;
                        break;
                    case 16:
                        keyState = 0;
                        if (menuCursor == 0) {
                            if (panelPhase == 6) {
                                panelPhase = 3;
                                keyState = 0;
                                break;
                            }
                            panelPhase = 4;
                            break;
                        }
                        if (menuCursor == 1) {
                            if (panelPhase == 6) {
                                endMatch();
                                return;
                            }
                            panelPhase = 6;
                            menuCursor = 0;
                            keyState = 0;
                            break;
                        }
                        if (menuCursor == 2) {
                            MenuScreen.scorecardRequested = true;
                            pendingState = 4;
                            setScreen(2);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 5:
                if (lastBallNoticePending || humanBatting != 0) {
                    break;
                }
                switch (key) {
                    case 1:
                        if (bowlingStats[bowlerIndex][2] == 0 && releaseSlot > 1 || bowlingStats[bowlerIndex][2] == 1 && releaseSlot > 0) {
                            releaseSlot--;
                        }
                        keyState = 0;
                        break;
                    case 2:
                        if (bowlingStats[bowlerIndex][2] == 0 && releaseSlot < 3 || bowlingStats[bowlerIndex][2] == 1 && releaseSlot < 2) {
                            releaseSlot++;
                        }
                        keyState = 0;
                        break;
                    case 16:
                    case 64:
                        keyState = 0;
                        setGameState(7);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (key) {
                    case 1:
                        aimVelocity[0] -= 2;
                        if (aimVelocity[0] < -10) {
                            aimVelocity[0] = -10;
                        }
                        break;
                    case 2:
                        aimVelocity[0] += 2;
                        if (aimVelocity[0] > 10) {
                            aimVelocity[0] = 10;
                        }
                        break;
                    case 4:
                        aimVelocity[1] += 2;
                        if (aimVelocity[1] > 10) {
                            aimVelocity[1] = 10;
                        }
                        break;
                    case 8:
                        aimVelocity[1] -= 2;
                        if (aimVelocity[1] < -10) {
                            aimVelocity[1] = -10;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (key) {
                    case 1:
                        if (chooseDeliveryType(3)) {
                            deliveryChoice = 1;
                            setGameState(10);
                        }
                        break;
                    case 2:
                        if (chooseDeliveryType(1)) {
                            deliveryChoice = 2;
                            setGameState(10);
                        }
                        break;
                    case 4:
                        if (chooseDeliveryType(0)) {
                            deliveryChoice = 0;
                            setGameState(10);
                        }
                        break;
                    case 8:
                        if (chooseDeliveryType(2)) {
                            deliveryChoice = 3;
                            setGameState(10);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                if (humanBatting == 1) {
                    switch (key) {
                        case 1:
                            batsmanPos[0] -= 5;
                            if (playerStats[batterSlots[strikerIndex]][0] == 1 && batsmanPos[0] < -60) {
                                batsmanPos[0] = -60;
                                break;
                            }
                            if (playerStats[batterSlots[strikerIndex]][0] == 0 && batsmanPos[0] < -30) {
                                batsmanPos[0] = -30;
                            }
                            break;
                        case 2:
                            batsmanPos[0] += 5;
                            if (playerStats[batterSlots[strikerIndex]][0] == 1 && batsmanPos[0] > 30) {
                                batsmanPos[0] = 30;
                                break;
                            }
                            if (playerStats[batterSlots[strikerIndex]][0] == 0 && batsmanPos[0] > 60) {
                                batsmanPos[0] = 60;
                            }
                            break;
                        case 16:
                            lastCommand = key;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 11: {
                if (humanBatting == 1 && animSequence == -1
                        && (projectPoint(ballState[0] >> 16, ballState[1] >> 16, ballState[2] >> 16)[1] <= 128 && ballState[1] >> 16 > 0)) {
                    switch (key) {
                        case 1:
                            if (playerStats[batterSlots[strikerIndex]][0] == 0) {
                                animIndex = 18;
                                animSequence = 7;
                            } else {
                                animIndex = 0;
                                animSequence = 3;
                            }
                            setGameState(12);
                            lastCommand = key;
                            animStep = 0;
                            break;
                        case 2:
                            if (playerStats[batterSlots[strikerIndex]][0] == 0) {
                                animIndex = 0;
                                animSequence = 3;
                            } else {
                                animIndex = 18;
                                animSequence = 7;
                            }
                            setGameState(12);
                            lastCommand = key;
                            animStep = 0;
                            break;
                        case 4:
                            animIndex = 8;
                            animSequence = 4;
                            setGameState(12);
                            lastCommand = key;
                            animStep = 0;
                            break;
                        case 8:
                            animIndex = 24;
                            animSequence = 6;
                            setGameState(12);
                            lastCommand = key;
                            animStep = 0;
                            break;
                        case 16:
                        case 53:
                            setGameState(12);
                            lastCommand = key;
                            animStep = 0;
                            break;
                        default:
                            break;
                    }
                    holdFrames = 0;
                    keyState = 0;
                }
                break;
            }
            case 12:
                holdFrames++;
                if (humanBatting == 1 && key != 0 && lastCommand == key && holdFrames < 8) {
                    switch (key) {
                        case 1:
                            if (playerStats[batterSlots[strikerIndex]][0] == 0) {
                                animIndex = 12;
                                animSequence = 2;
                            } else {
                                animIndex = 4;
                                animSequence = 1;
                            }
                            if (lastCommand == 16) {
                                animStep = 0;
                            }
                            break;
                        case 2:
                            if (playerStats[batterSlots[strikerIndex]][0] == 0) {
                                animIndex = 4;
                                animSequence = 1;
                            } else {
                                animIndex = 12;
                                animSequence = 2;
                            }
                            if (lastCommand == 16) {
                                animStep = 0;
                            }
                            break;
                        case 4:
                            animIndex = 11;
                            animSequence = 0;
                            if (lastCommand == 16) {
                                animStep = 0;
                            }
                            break;
                        case 8:
                            animIndex = 21;
                            animSequence = 5;
                            if (lastCommand == 16) {
                                animStep = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    keyState = 0;
                }
                break;
            case 14:
            case 23:
                switch (key) {
                    case 16:
                    case 64:
                        keyState = 0;
                        stateEnterTime = frameTime - 30;
                        break;
                    default:
                        break;
                }
                break;
            case 18:
            case 26:
                switch (key) {
                    case 16:
                    case 64:
                        keyState = 0;
                        stateEnterTime = frameTime - 30;
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                if (key == 64) {
                    keyState = 0;
                    setGameState(10);
                }
                break;
            case 25:
                switch (key) {
                    case 16:
                    case 64:
                        keyState = 0;
                        stateEnterTime = frameTime;
                        setGameState(nextGameState);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (key == 32 && gameState != 4) {
            if (gameState == 7) {
                elapsed = frameTime - stateEnterTime;
            }
            if (gameState != 7 || elapsed != 0) {
                setGameState(4);
                keyState = 0;
                panelW = 1;
                panelH = 9;
                panelPhase = 1;
                for (int i = 0; i < cheatKeys.length; i++) {
                    cheatKeys[i] = -1;
                }
                cheatKeyCount = 0;
                matchedPattern = 0;
            }
        }
    }

    private static void updateGame() {
        switch (gameState) {
            case 1:
                if (humanBatting == 0 && fielderTooFar()) {
                    if (runnerPos > 0) {
                        runnerSpeed = -40;
                    } else if (runnerPos < 0) {
                        runnerSpeed = 40;
                    }
                    setGameState(2);
                }
                if (fieldingState == 0) {
                    updateBall();
                }
                checkBallDead();
                checkBoundary();
                updateFielders();
                updatePanel();
                break;
            case 2:
                if (runnerSpeed != 0) {
                    if (runnerPos > -884 && runnerSpeed < 0 || runnerPos < 884 && runnerSpeed > 0) {
                        int previous = runnerPos;
                        runnerPos += runnerSpeed;
                        if (previous < 0 && runnerPos >= 0 || previous > 0 && runnerPos <= 0) {
                            teamScores[battingSide]++;
                            batsmanRuns[battingSide][battingPosition(batterSlots[hitterIndex])]++;
                            runsThisBall++;
                            strikerIndex = 1 - strikerIndex;
                        }
                    } else {
                        if (runnerPos > 0) {
                            runnerPos = 884;
                        } else {
                            runnerPos = -884;
                        }
                        runnerSpeed = 0;
                        runFrame = 4;
                        stateEnterTime = frameTime;
                        setGameState(1);
                    }
                }
                if (fieldingState == 0) {
                    updateBall();
                }
                checkBallDead();
                checkBoundary();
                updateFielders();
                updatePanel();
                break;
            case 3: {
                int height = ballState[2];
                for (int vz = ballState[5]; vz > 0; vz -= 32768) {
                    height += vz;
                }
                int ground;
                if (height > 200) {
                    ground = 200;
                } else {
                    ground = 0;
                }
                predictLanding(ground);
                findClosestFielders();
                updatePanel();
                setGameState(1);
                break;
            }
            case 5:
                if (lastBallNoticePending) {
                    if (ballsLeft == 1) {
                        if (warningTime == 0) {
                            warningTime = (int) System.currentTimeMillis() + 3000;
                            break;
                        }
                        if (warningTime < (int) System.currentTimeMillis()) {
                            lastBallNoticePending = false;
                        }
                        break;
                    }
                    lastBallNoticePending = false;
                    break;
                }
                if (humanBatting == 1 && frameTime > 30) {
                    gameState = 9;
                }
                // fall through
            case 6:
                updatePanel();
                break;
            case 7:
                updatePanel();
                updateBatsmanAnim();
                updateAim();
                if (runUpStyle == 0 && runUpY >= -1692 || runUpStyle == 1 && runUpY >= -1410) {
                    setGameState(8);
                    keyState = 0;
                }
                break;
            case 8:
                updateRunUp(true);
                break;
            case 9:
                if (MenuScreen.gameMode != 4 && MenuScreen.gameMode != 5 || humanBatting != 1) {
                    int[] slots = {0, 3, 1, 2};
                    for (boolean picked = false; !picked; picked = chooseDeliveryType(slots[deliveryChoice])) {
                        deliveryChoice = randomRange(1, 4) - 1;
                    }
                    int variant = randomRange(1, 3) - 1;
                    for (int axis = 0; axis < 2; axis++) {
                        int offset = (randomRange(1, 110 - bowlingStats[bowlerIndex][0] + 1) - 1) * ((randomRange(1, 2) << 1) - 3);
                        aimOffsets[axis] = bowlingTable[deliveryType - 1][playerStats[batterSlots[strikerIndex]][0]][variant][axis] + offset;
                    }
                    if (aimOffsets[1] < 500) {
                        aimOffsets[1] = 500;
                    }
                } else {
                    deliveryChoice = 0;
                    chooseDeliveryType(deliveryChoice);
                    int shot;
                    if (MenuScreen.gameMode == 4) {
                        shot = MenuScreen.netsChoice;
                    } else {
                        shot = randomRange(1, 8) - 1;
                    }
                    switch (shot) {
                        case 0:
                            aimOffsets[0] = -39;
                            aimOffsets[1] = 784;
                            break;
                        case 1:
                            aimOffsets[0] = 55;
                            aimOffsets[1] = 734;
                            break;
                        case 2:
                            aimOffsets[0] = 0;
                            aimOffsets[1] = 784;
                            break;
                        case 3:
                            aimOffsets[0] = 30;
                            aimOffsets[1] = 684;
                            break;
                        case 4:
                            aimOffsets[0] = -90;
                            aimOffsets[1] = 584;
                            break;
                        case 5:
                            aimOffsets[0] = 20;
                            aimOffsets[1] = 534;
                            break;
                        case 6:
                            aimOffsets[0] = -20;
                            aimOffsets[1] = 504;
                            break;
                        case 7:
                            aimOffsets[0] = 0;
                            aimOffsets[1] = 604;
                            break;
                        default:
                            break;
                    }
                    if (edition == 0) {
                        aimOffsets[0] = -aimOffsets[0];
                    }
                    if (MenuScreen.gameMode == 5 && playerStats[batterSlots[strikerIndex]][0] == 0) {
                        aimOffsets[0] = -aimOffsets[0];
                    }
                }
                setGameState(10);
                break;
            case 10:
                updatePanel();
                updateBatsmanAnim();
                updateRunUp(false);
                break;
            case 11: {
                int[] shotFrames = {11, 4, 12, 0, 8, 21, 18, 24};
                updatePanel();
                updateBall();
                checkBat();
                checkStumps();
                checkKeeper();
                checkBallDead();
                if (humanBatting == 0 && !wideBall) {
                    animSequence = chooseAiShot();
                    if (animSequence != -1) {
                        ballState[10] = 0;
                        animIndex = shotFrames[animSequence];
                        setGameState(12);
                    }
                }
                animStep = 0;
                animIndex = 0;
                runUpY += 20;
                fielderPositions[1][0] = releaseSlotX[releaseSlot] << 16;
                if (runUpStyle == 0) {
                    fielderPositions[1][1] = 0;
                } else {
                    fielderPositions[1][1] = -36962304;
                }
                if (wicketFell) {
                    stateEnterTime = frameTime;
                    finishWicket(true);
                }
                break;
            }
            case 12: {
                updatePanel();
                updateBall();
                updateBatsmanAnim();
                checkBat();
                checkStumps();
                checkKeeper();
                if (wicketFell) {
                    stateEnterTime = frameTime;
                    finishWicket(true);
                    break;
                }
                int sinceHit = frameTime - shotStartTime;
                int[] proj = projectPoint(ballState[0] >> 16, ballState[1] >> 16, ballState[2] >> 16);
                if (ballHit && (proj[0] < 0 || proj[0] > 128 || proj[1] < 0 || proj[1] > 128 || sinceHit > 20)) {
                    animIndex = 0;
                    animSequence = -1;
                    setGameState(3);
                    break;
                }
                checkBallDead();
                break;
            }
            case 14:
            case 23: {
                updateBall();
                if (!ballHit) {
                    updateBatsmanAnim();
                }
                updateBails();
                if (frameTime - stateEnterTime >= 30) {
                    if (gameState == 23 && teamWickets[battingSide] > 9) {
                        currentOver = oversPerInnings;
                        ballsLeft = 1;
                        nextGameState = 15;
                    }
                    if (lbwAppeal && !lbwGiven || gameState != 23 || batsmanRuns[battingSide][battingPosition(batterSlots[dismissedIndex])] != 0) {
                        stateEnterTime = frameTime;
                        setGameState(nextGameState);
                    } else {
                        stateEnterTime = frameTime;
                        setGameState(25);
                    }
                }
                if (gameState == 23 && !wicketCounted && (!lbwAppeal || lbwGiven)) {
                    teamWickets[battingSide]++;
                    wicketCounted = true;
                    wicketCountTime = frameTime;
                }
                if (gameState == 23 && !wicketCueDone && frameTime - wicketCountTime >= 6) {
                    wicketCueDone = true;
                }
                break;
            }
            case 15:
                stateEnterTime = frameTime;
                if (MenuScreen.gameMode != 4 && MenuScreen.gameMode != 5 && MenuScreen.gameMode != 6 && MenuScreen.gameMode != 7 && (MenuScreen.gameMode != 0 || ballsLeft != 1 || currentOver != oversPerInnings)
                        && !noBall) {
                    nextGameState = 13;
                    setGameState(14);
                } else {
                    setGameState(13);
                }
                if (currentOver < oversPerInnings) {
                    messageTop = -1;
                    messageBottom = MenuScreen.getRecordField(11, 0);
                    break;
                }
                if (inningsIndex == 0) {
                    messageTop = MenuScreen.getRecordField(3, teamIds[1 - battingSide]);
                    messageBottom = MenuScreen.getRecordField(11, 1);
                    break;
                }
                messageTop = -1;
                messageBottom = MenuScreen.getRecordField(11, 2);
                break;
            case 16:
                wideBall = true;
                teamScores[battingSide]++;
                teamExtras[battingSide]++;
                messageTop = -1;
                messageBottom = MenuScreen.getRecordField(11, 4);
                stateEnterTime = frameTime;
                nextGameState = 13;
                setGameState(14);
                break;
            case 17: {
                updateBatsmanAnim();
                if (frameTime - stateEnterTime >= 30) {
                    if (ballsLeft == 1 && !secondChance) {
                        setGameState(15);
                        break;
                    }
                    setGameState(13);
                }
                break;
            }
            case 18: {
                updateBall();
                updateBatsmanAnim();
                updateBails();
                if (frameTime - stateEnterTime >= 30) {
                    if (lbwGiven) {
                        lbwGiven = false;
                    }
                    if (ballsLeft == 1 && !secondChance) {
                        setGameState(15);
                        break;
                    }
                    if (MenuScreen.gameMode != 1 && MenuScreen.gameMode != 2 || currentOver != oversPerInnings || ballsLeft != 1) {
                        setGameState(13);
                        break;
                    }
                    setGameState(15);
                }
                break;
            }
            case 20: {
                if (frameTime - stateEnterTime >= 30) {
                    if (ballsLeft == 1) {
                        setGameState(15);
                        break;
                    }
                    setGameState(13);
                }
                break;
            }
            case 21: {
                updateBall();
                updateBatsmanAnim();
                if (frameTime - stateEnterTime >= 50) {
                    setGameState(22);
                }
                break;
            }
            case 22:
                stateEnterTime = frameTime;
                if (lbwGiven) {
                    int pos = battingPosition(batterSlots[strikerIndex]);
                    activeFlags[battingSide][pos] = 0;
                    dismissals[battingSide][pos] = 2;
                    dismissedIndex = strikerIndex;
                    wicketFell = true;
                    finishWicket(false);
                } else if (ballsLeft == 1) {
                    nextGameState = 15;
                } else {
                    nextGameState = 13;
                }
                setGameState(23);
                break;
            case 25: {
                updateBall();
                updateBatsmanAnim();
                updateBails();
                if (frameTime - stateEnterTime > 30) {
                    stateEnterTime = frameTime;
                    setGameState(nextGameState);
                }
                break;
            }
            case 26: {
                if (frameTime - stateEnterTime >= 30) {
                    setGameState(9);
                    MenuScreen.pendingSwap = true;
                    endMatch();
                }
                break;
            }
            default:
                break;
        }
        if (gameState != 4) {
            frameTime++;
        }
    }

    private static void finishWicket(boolean showMessage) {
        if (showMessage) {
            messageTop = -1;
            messageBottom = MenuScreen.getRecordField(11, 3);
            setGameState(23);
        }
        nextGameState = 18;
    }

    private static void drawGame(Graphics g) {
        MenuScreen.setFontIndex(1);
        switch (gameState) {
            case 1:
            case 3:
            case 19:
                drawOverview(g);
                if (gameState == 1) {
                    runFrame++;
                    if (runFrame > 5) {
                        runFrame = 5;
                    }
                }
                if (noBall) {
                    drawBanner(g);
                    return;
                }
                break;
            case 2:
                drawOverview(g);
                runTick++;
                if (runTick > 2) {
                    runTick = 0;
                    runFrame++;
                    if (runFrame > 3) {
                        runFrame = 0;
                    }
                }
                if (noBall) {
                    drawBanner(g);
                    return;
                }
                break;
            case 4:
                if (previousState != 1 && previousState != 19 && previousState != 2 && previousState != 20) {
                    drawPitch(g);
                    switch (previousState) {
                        case 5:
                        case 6:
                            drawBowlerArrows(g, 108);
                            break;
                        case 7:
                        case 10:
                        case 11:
                            if (runUpStyle == 0 && bowlerFrame <= 32 || runUpStyle == 1 && bowlerFrame <= 56) {
                                drawRunUpStrip(g);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    drawOverview(g);
                }
                drawPauseMenu(g);
                return;
            case 5:
            case 6:
                drawPitch(g);
                if (screenState != 2) {
                    drawBowlerArrows(g, 108);
                }
                if (lastBallNoticePending && ballsLeft == 1) {
                    int y = 128 - ((MenuScreen.fontHeights[0] << 1) + 10) >> 1;
                    drawPanel(g, 16, y, 96, (MenuScreen.fontHeights[0] << 1) + 10);
                    g.setClip(0, 0, 128, 128);
                    MenuScreen.setFontIndex(0);
                    y += 4;
                    MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(22, 0), 64, y, 17, false);
                    int y2 = y + (MenuScreen.fontHeights[0] + 1);
                    MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(22, 1), 64, y2, 17, false);
                    return;
                }
                break;
            case 7:
            case 10:
                drawPitch(g);
                if (screenState != 2) {
                    drawBowlerArrows(g, 108);
                }
                if (humanBatting == 0) {
                    drawMarker(g);
                } else {
                    drawLateMarker(g);
                }
                drawRunUpStrip(g);
                if (gameState == 10 && humanBatting == 0) {
                    drawTimingMeter(g);
                    return;
                }
                break;
            case 8:
                drawPitch(g);
                if (screenState != 2) {
                    drawBowlerArrows(g, 108);
                }
                drawRunUpStrip(g);
                deliveryTiming = runUpY + 1128;
                drawTimingMeter(g);
                drawMarker(g);
                return;
            case 11:
                drawPitch(g);
                if (humanBatting == 0) {
                    drawTimingMeter(g);
                }
                if (runUpStyle == 0 && bowlerFrame <= 32 || runUpStyle == 1 && bowlerFrame <= 56) {
                    drawRunUpStrip(g);
                } else if (noBall) {
                    drawBanner(g);
                }
                if (humanBatting == 1) {
                    drawLateMarker(g);
                    return;
                }
                break;
            case 12:
            case 17:
                drawPitch(g);
                if (noBall) {
                    drawBanner(g);
                    return;
                }
                break;
            case 13: {
                int frame = animIndex;
                int mark = keeperFrame;
                endBall();
                resetBall();
                if (MenuScreen.gameMode != 1 && MenuScreen.gameMode != 2 || battingInProgress || bowlingInProgress) {
                    break;
                }
                animIndex = frame;
                keeperFrame = mark;
                setScreen(16);
                setGameState(26);
                stateEnterTime = frameTime;
                MenuScreen.matchWinner = MenuScreen.getWinner();
                break;
            }
            case 14:
                drawPitch(g);
                drawMessage(g);
                return;
            case 18:
            case 26:
                if (previousState != 1 && previousState != 2) {
                    drawPitch(g);
                    return;
                }
                drawOverview(g);
                if (boundaryKind != 0) {
                    g.setClip(0, 0, 128, 128);
                    g.setColor(0);
                    g.fillRect(3, 3, MenuScreen.fontHeights[0] * 3 + 2, MenuScreen.fontHeights[0] * 3 + 2);
                    g.setColor(16777215);
                    g.fillRect(1, 1, MenuScreen.fontHeights[0] * 3 + 2, MenuScreen.fontHeights[0] * 3 + 2);
                    g.setColor(12590088);
                    g.fillRect(2, 2, MenuScreen.fontHeights[0] * 3, MenuScreen.fontHeights[0] * 3);
                    g.setClip(0, 0, 128, 128);
                    g.setColor(16777215);
                    if (boundaryKind == 1) {
                        g.drawString("4", 2 + (MenuScreen.fontHeights[0] * 3 >> 1), 7, 17);
                        return;
                    }
                    g.drawString("6", 2 + (MenuScreen.fontHeights[0] * 3 >> 1), 7, 17);
                    return;
                }
                break;
            case 21:
                drawPitch(g);
                drawMessage(g);
                return;
            case 23:
                drawPitch(g);
                drawDismissal(g);
                return;
            case 25: {
                int colour = 12590088;
                int text;
                if (ballsFaced[strikerIndex] == 0) {
                    text = MenuScreen.getRecordField(11, 8);
                    colour = 16182808;
                } else {
                    text = MenuScreen.getRecordField(11, 9);
                }
                int width = MenuScreen.getTextWidthAt(0, text) + 6;
                g.setClip(0, 0, 128, 128);
                g.setColor(0);
                g.fillRect(64 - (width >> 1) - 1 - 2 + 2, 112 - (MenuScreen.fontHeights[0] >> 1) - 1 + 2, width + 2, MenuScreen.fontHeights[0] + 2);
                g.setColor(16777215);
                g.fillRect(64 - (width >> 1) - 1 - 2, 112 - (MenuScreen.fontHeights[0] >> 1) - 1, width + 2, MenuScreen.fontHeights[0] + 2);
                g.setColor(colour);
                g.fillRect(64 - (width >> 1) - 2, 112 - (MenuScreen.fontHeights[0] >> 1), width, MenuScreen.fontHeights[0]);
                MenuScreen.setFontIndex(0);
                MenuScreen.drawRecordRow(g, text, 64 - (width >> 1) + 3 - 2, 112 - (MenuScreen.fontHeights[0] >> 1) - 1, 20, false);
                return;
            }
            default:
                break;
        }
    }

    // the bowling marker shows only late for the human batsman
    private static void drawLateMarker(Graphics g) {
        int threshold;
        if (hurtBallsLeft[strikerIndex] == 0) {
            threshold = 300 - playerStats[batterSlots[strikerIndex]][1] * 30;
        } else {
            threshold = -(playerStats[batterSlots[strikerIndex]][1] * 6);
        }
        if (ballState[1] >> 16 > threshold) {
            drawMarker(g);
        }
    }

    private static void drawBowlerArrows(Graphics g, int y) {
        int[] xs = {16, 32, 96, 112};
        MenuScreen.setFontIndex(1);
        if (screenState == 16) {
            g.setClip(0, 0, 128, 128);
            int top = y - 5 - bowlerArrowsData[1];
            if (releaseSlot >= 2) {
                g.setClip(xs[releaseSlot] - (bowlerArrowsData[4] >> 1), top, bowlerArrowsData[4], bowlerArrowsData[5]);
                g.drawImage(bowlerArrowsImage, xs[releaseSlot] - (bowlerArrowsData[4] >> 1) - bowlerArrowsData[6], top - bowlerArrowsData[7], 20);
            } else {
                g.setClip(xs[releaseSlot] - (bowlerArrowsData[0] >> 1), top, bowlerArrowsData[0], bowlerArrowsData[1]);
                g.drawImage(bowlerArrowsImage, xs[releaseSlot] - (bowlerArrowsData[0] >> 1) - bowlerArrowsData[2], top - bowlerArrowsData[3], 20);
            }
            g.setClip(0, 0, 128, 128);
        }
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setClip(0, 0, 128, 128);
        g.setColor(-8482772);
        g.fillRect(x, y, w, h);
        g.setColor(9873458);
        g.drawRect(x, y, w, h);
    }

    private static void drawMarker(Graphics g) {
        int jitterX;
        int jitterY;
        if (humanBatting == 1 && hurtBallsLeft[strikerIndex] > 0) {
            jitterX = randomRange(1, 30) - 15;
            jitterY = randomRange(1, 30) - 15;
        } else {
            jitterX = 0;
            jitterY = 0;
        }
        int[] proj = projectPoint(aimOffsets[0] + jitterX, aimOffsets[1] + jitterY, 0);
        g.setClip(0, 0, 128, 128);
        int skill;
        if (bowlingStats[bowlerIndex][0] < 50) {
            skill = 0;
        } else if (bowlingStats[bowlerIndex][0] < 75) {
            skill = 1;
        } else {
            skill = 2;
        }
        int frame = skill * 6;
        int markerFrame;
        if (gameState != 8 && gameState != 10 && gameState != 11) {
            markerFrame = skill * 6;
        } else {
            if (gameState != 8) {
                switch (deliveryType) {
                    case 1:
                    case 5:
                    case 10:
                        frame = 24;
                        break;
                    case 2:
                    case 6:
                    case 9:
                        frame = 48;
                        break;
                    case 3:
                    case 4:
                    case 7:
                    case 8:
                        frame = 36;
                        break;
                    case 11:
                        frame = 54;
                        break;
                    case 12:
                        frame = 30;
                        break;
                    default:
                        break;
                }
                g.setClip(proj[0] - bowlMarkerData[frame + 4], proj[1] - bowlMarkerData[frame + 5], bowlMarkerData[frame], bowlMarkerData[frame + 1]);
                g.drawImage(bowlMarkerImage, proj[0] - bowlMarkerData[frame + 4] - bowlMarkerData[frame + 2], proj[1] - bowlMarkerData[frame + 5] - bowlMarkerData[frame + 3], 20);
            }
            markerFrame = 42;
        }
        if ((runUpStyle != 0 || runUpY <= -2192) && (runUpStyle != 1 || runUpY <= -1910) || frameTime % 2 != 0 || gameState != 7) {
            int x = proj[0] - bowlMarkerData[markerFrame + 4];
            int y = proj[1] - bowlMarkerData[markerFrame + 5];
            g.setClip(x, y, bowlMarkerData[markerFrame], bowlMarkerData[markerFrame + 1]);
            g.drawImage(bowlMarkerImage, x - bowlMarkerData[markerFrame + 2], y - bowlMarkerData[markerFrame + 3], 20);
        }
    }

    private static void checkBoundary() {
        if ((ballState[0] >> 16) * (ballState[0] >> 16) + (ballState[1] >> 16) * (ballState[1] >> 16) >= 26853124) {
            teamScores[battingSide] -= runsThisBall;
            int pos = battingPosition(batterSlots[hitterIndex]);
            batsmanRuns[battingSide][pos] -= runsThisBall;
            if (runsThisBall % 2 == 1) {
                strikerIndex = hitterIndex;
            }
            if (ballState[9] == 1) {
                teamScores[battingSide] += 6;
                batsmanRuns[battingSide][pos] += 6;
                sixCount++;
                boundaryKind = 2;
                SoundPlayer.playWav(2, false);
            } else {
                teamScores[battingSide] += 4;
                batsmanRuns[battingSide][pos] += 4;
                boundaryKind = 1;
                SoundPlayer.playWav(2, false);
            }
            stateEnterTime = frameTime;
            nextGameState = 13;
            setGameState(18);
        }
    }

    private static void checkBallDead() {
        if (ballState[3] >> 16 == 0 && ballState[4] >> 16 == 0 && ballState[5] >> 16 == 0 && ballState[2] - 8 >> 16 <= 0 && ballState[10] == 0) {
            ballState[10] = 1;
            stateEnterTime = frameTime;
        }
        if (ballState[10] == 1 && overviewShown == 0 && frameTime - stateEnterTime >= 30) {
            if (ballsLeft == 1) {
                setGameState(15);
                return;
            }
            setGameState(13);
        }
    }

    private static void updateAim() {
        int[][] limits = {{-157, 157}, {588, 884}};
        for (int i = 0; i < 2; i++) {
            aimOffsets[i] += aimVelocity[i];
            if (aimVelocity[i] > 0) {
                aimVelocity[i]--;
            } else if (aimVelocity[i] < 0) {
                aimVelocity[i]++;
            }
        }
        for (int i = 0; i < 2; i++) {
            if (aimOffsets[i] < limits[i][0]) {
                aimOffsets[i] = limits[i][0];
                aimVelocity[i] = 0;
            } else if (aimOffsets[i] > limits[i][1]) {
                aimOffsets[i] = limits[i][1];
                aimVelocity[i] = 0;
            }
        }
        updateRunUp(false);
    }

    private static void updateRunUp(boolean trackTiming) {
        runUpY += depthStep;
        fielderPositions[1][1] = runUpY << 16;
        ballState[1] = runUpY << 16;
        if (trackTiming) {
            deliveryTiming = runUpY + 1128;
            if (deliveryTiming > 0) {
                deliveryTiming = 0;
            }
        }
        if (runUpY >= -1128) {
            releaseBall();
            setGameState(11);
        }
    }

    private static void releaseBall() {
        int speed = 13 + bowlingStats[bowlerIndex][0] / 2;
        if (deliveryType == 8) {
            speed = (speed << 1) / 3;
        }
        if (humanBatting == 0) {
            int scale;
            if (runUpStyle == 0) {
                scale = -20;
            } else {
                scale = -41;
            }
            int timing = deliveryTiming * scale;
            int error = speed * ((timing - 2560) / 36);
            speed -= error >> 9;
            if (error >> 8 >= 0 && error >> 8 <= 4) {
                speed += 5;
            } else if (timing >> 8 <= 0) {
                int adjusted;
                speed = (adjusted = speed + (error >> 9)) - (adjusted >> 2);
            } else if (error < 0) {
                noBall = true;
                int adjusted;
                speed = (adjusted = speed + (error >> 9)) - adjusted / 10;
            }
        }
        if (noBall) {
            teamScores[battingSide]++;
            teamExtras[battingSide]++;
            messageTop = -1;
            messageBottom = MenuScreen.getRecordField(11, 16);
        }
        ballSpeed = speed - 13 << 1;
        if (runUpStyle == 0) {
            if (ballSpeed < 45) {
                ballSpeed = 45;
                speed = (ballSpeed >> 1) + 13;
            }
        } else if (ballSpeed < 30) {
            ballSpeed = 30;
            speed = (ballSpeed >> 1) + 13;
        }
        ballState[0] = releaseSlotX[releaseSlot] << 16;
        ballState[1] = -36962304;
        int heading = atan2((aimOffsets[0] << 16) - ballState[0] >> 4, (aimOffsets[1] << 16) + 36962304 >> 4) << 8;
        int elevation = atan2(76800, ((aimOffsets[1] << 16) + 36962304) / sin((heading >> 8) + 128 & 0x1ff) << 8) << 8;
        ballState[3] = speed * sin(heading >> 8 & 0x1ff);
        ballState[5] = -(speed * sin(elevation >> 8 & 0x1ff));
        ballState[4] = speed * sin((elevation >> 8) + 128 & 0x1ff);
        slideState = 1;
    }

    // ballState: 0-2 position, 3-5 velocity, 6-8 previous position, 9 bounces, 10 dead, 11 swing
    private static void updateBall() {
        if (ballState[10] == 0) {
            ballState[6] = ballState[0];
            ballState[7] = ballState[1];
            ballState[8] = ballState[2];
            if (!ballHit) {
                if (deliveryType == 1 && ballState[1] >> 16 > 590 && ballState[11] >> 11 > -20) {
                    ballState[11] -= 4096 + (bowlingStats[bowlerIndex][0] << 7) + 0;
                } else if (deliveryType == 2 && ballState[1] >> 16 > 700 && ballState[11] >> 11 < 25) {
                    ballState[11] += 4096 + (bowlingStats[bowlerIndex][0] << 8) + 0;
                }
            }
            if (ballState[1] >> 16 > 884 || ballState[4] <= 0) {
                ballState[11] = 0;
            }
            ballState[3] += ballState[11];
            ballState[0] += ballState[3];
            ballState[1] += ballState[4];
            ballState[2] += ballState[5];
            if (ballState[9] > 0 || ballHit) {
                ballState[5] -= 32768;
            }
            if (ballState[2] - 8 <= 0) {
                if (ballState[9] == 0) {
                    int spin = 0;
                    int bounce = 0;
                    if (deliveryType != 4) {
                        if (runUpStyle == 1 && deliveryChoice != 3) {
                            if (deliveryChoice == 1 || deliveryChoice == 2) {
                                spin = 3;
                            }
                            bounce = 3;
                        }
                    } else {
                        bounce = 3;
                    }
                    ballState[5] = ballState[5] << 3;
                    switch (deliveryType) {
                        case 3:
                            ballState[4] += (bowlingStats[bowlerIndex][0] >> 1 << 16) + 0 + (bounce << 16);
                            break;
                        case 4:
                            ballState[4] += bounce << 16;
                            break;
                        case 5:
                        case 10:
                            ballState[3] -= -2 + bowlingStats[bowlerIndex][0] / 5 + 0 + spin << 15;
                            break;
                        case 6:
                        case 9:
                            ballState[3] += -2 + bowlingStats[bowlerIndex][0] / 5 + 0 + spin << 15;
                            break;
                        case 7:
                            ballState[4] += (bowlingStats[bowlerIndex][0] >> 1 << 16) + 0;
                            ballState[5] = ballState[5] >> 1;
                            break;
                        case 8:
                            ballState[4] += 0;
                            break;
                        case 11:
                            ballState[3] += -2 + (bowlingStats[bowlerIndex][0] >> 1) + 0 + spin << 15;
                            break;
                        case 12:
                            ballState[3] -= -2 + (bowlingStats[bowlerIndex][0] >> 1) + 0 + spin << 15;
                            break;
                        default:
                            break;
                    }
                } else {
                    throwInFlight = false;
                }
                ballState[2] = 0;
                if (overviewShown != 0 && gameState != 27) {
                    ballState[5] = -(ballState[5] >> 0) * 179 >> 8;
                } else {
                    ballState[5] = -(ballState[5] >> 1) * 89 >> 8;
                }
                int previousX = ballState[3];
                ballState[3] = ballState[3] * 179 >> 8;
                if (previousX >= 0 && ballState[3] < 0 || previousX < 0 && ballState[3] >= 0) {
                    ballState[3] = -ballState[3];
                }
                int previousY = ballState[4];
                ballState[4] = ballState[4] * 7 / 10;
                if (previousY >= 0 && ballState[4] < 0 || previousY < 0 && ballState[4] >= 0) {
                    ballState[4] = -ballState[4];
                }
                if (ballState[3] <= 589824 && ballState[3] >= -589824 && ballState[4] <= 589824 && ballState[4] >= -589824 && ballState[5] <= 589824
                        && ballState[5] >= -589824) {
                    ballState[3] = 0;
                    ballState[4] = 0;
                    ballState[5] = 0;
                }
                if (ballState[4] == 0) {
                    ballState[11] = 0;
                }
                ballState[9]++;
                predictLanding(0);
            }
        }
    }

    private static void drawRunUpStrip(Graphics g) {
        int[] colours = {-8741888, -8741888, -8741888, -6708480, -673536, -948992, -1362688, -2359296};
        g.setClip(0, 0, 128, 128);
        g.setColor(0);
        g.fillRect(0, 118, 128, 10);
        int x;
        if ((x = (32768 - (runUpY + 1128 << 16) / -4512) >> 8) < 128) {
            g.setColor(colours[x / 16]);
            g.fillRect(x, 119, 128 - x, 8);
        }
    }

    private static void drawTimingMeter(Graphics g) {
        int scale;
        if (runUpStyle == 0) {
            scale = -20;
        } else {
            scale = -41;
        }
        int timing = deliveryTiming * scale;
        g.setClip(0, 0, 128, 128);
        g.setColor(3425308);
        g.fillRect(24, 20, 12, 46);
        int[] colours = {16518144, 16538624, 16556032, 16054272, 11859968, 8974336};
        int band = 5;
        int h;
        for (int remaining = 46 - (timing >> 8); band >= 0 && remaining > 0; remaining -= h, band--) {
            h = remaining >= 7 ? 7 : remaining;
            g.setColor(colours[band]);
            g.fillRect(24, 20 + band * 7 + (7 - h), 12, h);
        }
        g.setColor(16777215);
        g.fillRect(21, 30, 18, 3);
        g.setColor(4740136);
        g.fillRect(21, 33, 18, 3);
        if (noBall) {
            g.setClip(0, 0, 128, 128);
            g.setColor(-1);
            g.drawRect(26, 10, 8, 8);
            g.setColor(-65536);
            g.drawLine(26, 10, 34, 18);
            g.drawLine(26, 18, 34, 10);
        }
    }

    private static void updateBatsmanAnim() {
        animTimer++;
        if (animTimer > 0) {
            animTimer = 0;
            switch (animSequence) {
                case -1:
                    if (hurtBallsLeft[strikerIndex] == 4) {
                        animIndex = 11;
                        return;
                    }
                    animStep++;
                    if (animStep > idleAnimation.length - 1) {
                        animStep = 0;
                    }
                    animIndex = idleAnimation[animStep];
                    return;
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    animStep++;
                    if (animStep > shotAnimations[animSequence].length - 1) {
                        animStep = shotAnimations[animSequence].length - 1;
                        if (animSequence != 4) {
                            animDone = true;
                        }
                    }
                    animIndex = shotAnimations[animSequence][animStep];
                    break;
                default:
                    break;
            }
        }
    }

    private static void updateBails() {
        if (stumpsBroken && stumpsHitY > 0) {
            if (runUpStyle == 0) {
                wicketsTick++;
                if (wicketsTick > 2) {
                    wicketsTick = 0;
                    wicketsFrame++;
                    if (wicketsFrame > 5) {
                        wicketsFrame = 5;
                    }
                }
            }
            bailTick++;
            if (bailTick > 1) {
                bailTick = 0;
                if (bailsFlying) {
                    bailFrame = 1 - bailFrame;
                } else {
                    bailFrame = 0;
                }
            }
            for (int i = 0; i < 2; i++) {
                bails[i][0] += bails[i][3];
                bails[i][1] += bails[i][4];
                bails[i][2] += bails[i][5];
                bails[i][5] -= 65536;
                if (bails[i][2] < 0) {
                    bails[i][5] = -(bails[i][5] * 3 >> 4);
                    bails[i][3] = bails[i][3] * 3 >> 2;
                    bails[i][4] = bails[i][4] * 3 >> 2;
                    bails[i][2] = 0;
                }
                if (bails[i][5] >> 16 <= 0 && bails[i][2] >> 16 <= 0) {
                    bailsFlying = false;
                    bails[i][5] = 0;
                    bails[i][3] = 0;
                    bails[i][4] = 0;
                    bails[i][2] = 0;
                }
            }
        }
    }

    private static void launchBails() {
        for (int i = 0; i < 2; i++) {
            bails[i][3] = randomRange(1, 20) - 10 << 15;
            bails[i][4] = randomRange(5, 15) << 15;
            bails[i][5] = randomRange(5, 15) << 15;
        }
        bailsFlying = true;
    }

    // picks the computer batsman's shot from where the ball will be
    private static int chooseAiShot() {
        int reach;
        if (hurtBallsLeft[strikerIndex] == 0) {
            reach = 150 - playerStats[batterSlots[strikerIndex]][1];
        } else {
            reach = 150 - playerStats[batterSlots[strikerIndex]][1] << 1;
        }
        int best = 1000000;
        int bestShot = -1;
        int secondShot = -1;
        if (ballState[7] >> 16 < 884 - reach && ballState[1] >> 16 >= 884 - reach) {
            for (int i = 0; i < targetPoints.length; i++) {
                int dx;
                int dz;
                if (playerStats[batterSlots[strikerIndex]][0] == 1) {
                    dx = (ballState[0] >> 16) - targetPoints[i][0];
                    dz = (ballState[2] >> 16) - targetPoints[i][1];
                } else {
                    dx = (ballState[0] >> 16) - -targetPoints[i][0];
                    dz = (ballState[2] >> 16) - targetPoints[i][1];
                }
                if (dx * dx + dz * dz < best) {
                    secondShot = bestShot;
                    best = dx * dx + dz * dz;
                    bestShot = i;
                }
            }
        }
        int shot;
        if (bestShot != 5 && bestShot != 4) {
            if (randomRange(1, 4) <= 3) {
                shot = bestShot;
            } else {
                shot = secondShot;
            }
        } else {
            if (randomRange(1, 2) == 1) {
                shot = 5;
            } else {
                shot = 4;
            }
        }
        if (shot != 4 && shot != 6) {
            if (shot == 0 && randomRange(1, 100) >= playerStats[batterSlots[strikerIndex]][1]) {
                shot = -1;
            }
        } else {
            if (randomRange(1, 100) < playerStats[batterSlots[strikerIndex]][2]) {
                shot = 6;
            } else {
                shot = 4;
            }
        }
        return shot;
    }

    private static void checkBat() {
        int[][] deflections = {{-9830400 + ballState[3] * 4, ballState[4] >> 2, ballState[5] - 262144},
                {9830400 - ballState[3] * 4, ballState[4] >> 2, ballState[5] + (randomRange(1, 6) - 8 << 16)},
                {-3932160 + ballState[3] * 4, -(ballState[4] * 3), -ballState[5] - 0}, {0, -(ballState[4] >> 2), 196608},
                {ballState[3] >> 1, -(ballState[4] * 3), (ballState[5] << 1) + 65536}, {1310720, -ballState[4] * 4, -ballState[5] - 0},
                {(ballState[3] << 1) + 6553600, ballState[4] + 1966080, -(ballState[5] << 1) - 65536}};
        int[][] hitFrames = {{4, 6}, {12, 13}, {0, 3}, {9, 10}, {21, 22}, {24, 25}, {18, 19}};
        int offsetX = batsmanPos[0] - 0;
        if (ballState[1] >= batsmanPos[1] << 16 && ballState[7] < batsmanPos[1] << 16) {
            int[] cross = interpolateAt(batsmanPos[1] << 16);
            int crossX = cross[0];
            int crossZ = cross[1];
            if (!ballHit && !noBall && (playerStats[batterSlots[strikerIndex]][0] == 1 && (crossX >> 16 < batterZones[0][0] + offsetX || crossX >> 16 > batterZones[6][2] + offsetX)
                    || playerStats[batterSlots[strikerIndex]][0] == 0 && (crossX >> 16 > -batterZones[0][0] + offsetX || crossX >> 16 < -batterZones[6][2] + offsetX)
                    || crossZ >> 16 > batterZones[0][1])) {
                setGameState(16);
            } else if (animSequence == -1) {
                if (!checkBodyHit(crossX >> 16, crossZ >> 16)) {
                    animIndex = 17;
                    animSequence = 8;
                    animStep = 0;
                    setGameState(12);
                }
            } else if (animSequence == 0 && crossZ >> 16 <= 120 && (playerStats[batterSlots[strikerIndex]][0] == 1 && crossX >> 16 >= 0 && crossX >> 16 <= 80
                    || playerStats[batterSlots[strikerIndex]][0] == 0 && crossX >> 16 >= -80 && crossX >> 16 <= 0)) {
                ballState[3] = ballState[3] >> 2;
                ballState[4] = -65536;
                ballState[5] = ballState[5] >> 2;
            }
        }
        if (animSequence > 0 && !animDone && gameState != 22) {
            int contactY;
            if (humanBatting == 1) {
                switch (animSequence) {
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                        contactY = batsmanPos[1] - 75 << 16;
                        break;
                    case 3:
                    case 4:
                        contactY = batsmanPos[1] - 150 << 16;
                        break;
                    default:
                        contactY = batsmanPos[1] << 16;
                        break;
                }
            } else {
                contactY = batsmanPos[1] << 16;
            }
            if (ballState[1] >= contactY - 3276800 && !ballHit && animSequence != 8) {
                int[] cross = interpolateAt(contactY);
                int crossX = cross[0];
                int crossZ = cross[1];
                if ((playerStats[batterSlots[strikerIndex]][0] == 1 && crossX >> 16 >= batterZones[animSequence - 1][0] + offsetX && crossX >> 16 <= batterZones[animSequence - 1][2] + offsetX
                        && crossZ >> 16 <= batterZones[animSequence - 1][1] && crossZ >> 16 >= batterZones[animSequence - 1][3] || playerStats[batterSlots[strikerIndex]][0] == 0
                        && crossX >> 16 >= -batterZones[animSequence - 1][2] + offsetX && crossX >> 16 <= -batterZones[animSequence - 1][0] + offsetX
                        && crossZ >> 16 <= batterZones[animSequence - 1][1] && crossZ >> 16 >= batterZones[animSequence - 1][3]) && animIndex >= hitFrames[animSequence - 1][0]
                        && animIndex <= hitFrames[animSequence - 1][1] && !wideBall) {
                    int roll = 0;
                    if (humanBatting == 0) {
                        roll = randomRange(1, 100);
                    }
                    int skill;
                    if (hurtBallsLeft[strikerIndex] == 0) {
                        skill = playerStats[batterSlots[strikerIndex]][1];
                    } else {
                        skill = playerStats[batterSlots[strikerIndex]][1] >> 1;
                    }
                    if (humanBatting != 1 && (humanBatting != 0 || roll > skill + 10)) {
                        checkBodyHit(crossX >> 16, crossZ >> 16);
                    } else {
                        SoundPlayer.playWav(0, false);
                        ballHit = true;
                        hitterIndex = strikerIndex;
                        ballState[9] = 1;
                        ballState[11] = 0;
                        slideState = 1;
                        shotStartTime = frameTime;
                        if (ballState[4] < 5898240 && animSequence != 4) {
                            ballState[4] = 5898240;
                        }
                        int power = ((playerStats[batterSlots[strikerIndex]][1] >> 1) + 30 + randomRange(1, 10) - 5 << 16) / 100;
                        int centre;
                        int halfWidth;
                        if (playerStats[batterSlots[strikerIndex]][0] == 1) {
                            centre = (batterZones[animSequence - 1][0] + offsetX << 16) + (batterZones[animSequence - 1][2] - batterZones[animSequence - 1][0] << 16 >> 1);
                            halfWidth = (batterZones[animSequence - 1][2] + offsetX << 16) - centre;
                        } else {
                            centre = (-batterZones[animSequence - 1][2] + offsetX << 16) + (batterZones[animSequence - 1][2] - batterZones[animSequence - 1][0] << 16 >> 1);
                            halfWidth = (-batterZones[animSequence - 1][0] + offsetX << 16) - centre;
                        }
                        int sweetSpot;
                        if ((sweetSpot = ((playerStats[batterSlots[strikerIndex]][1] << 16) / 50 >> 8) * (halfWidth >> 8)) < 0) {
                            sweetSpot = -sweetSpot;
                        }
                        if (animSequence == 4 && sweetSpot < halfWidth) {
                            sweetSpot = halfWidth;
                        }
                        int miss;
                        if ((miss = ballState[0] - centre) < 0) {
                            miss = -miss;
                        }
                        if (miss >= sweetSpot) {
                            // edged shot
                            if (ballState[0] > centre) {
                                ballState[3] = 15 + randomRange(1, 10) << 16;
                            } else {
                                ballState[3] = -(15 + randomRange(1, 10) << 16);
                            }
                            ballState[5] = 5 + randomRange(1, 10) << 16;
                        } else {
                            int strength = (power >> 8) * (65536 - (miss / (halfWidth >> 8) << 8 >> 1) >> 8);
                            if (!isPaceBowler(bowlerIndex)) {
                                strength = strength * 3 >> 1;
                            }
                            for (int axis = 0; axis < 3; axis++) {
                                ballState[3 + axis] = (deflections[animSequence - 1][axis] >> 8) * (strength >> 8);
                            }
                            if (animSequence != 3 && animSequence != 7 && ballState[5] < 196608) {
                                ballState[5] = 196608;
                            }
                            if (deflections[animSequence - 1][0] > 0) {
                                if (ballState[0] > centre) {
                                    ballState[3] += miss;
                                } else if (ballState[0] < centre) {
                                    ballState[3] -= miss >> 4;
                                }
                            } else if (ballState[0] < centre) {
                                ballState[3] -= miss;
                            } else if (ballState[0] > centre) {
                                ballState[3] += miss >> 4;
                            }
                            if (playerStats[batterSlots[strikerIndex]][0] == 0) {
                                ballState[3] = -ballState[3];
                            }
                        }
                    }
                }
            }
        }
        if (!noBall) {
            if (animSequence == 4) {
                checkLbw(batsmanPos[1] - 150 << 16);
                return;
            }
            if (animSequence != 3 && animSequence != 7) {
                checkLbw(batsmanPos[1] << 16);
            }
        }
    }

    private static boolean checkBodyHit(int x, int z) {
        if (animSequence != -1 && animSequence != 1 && animSequence != 2 && animSequence != 7 || z > 170 || z <= 127
                || (playerStats[batterSlots[strikerIndex]][0] != 1 || x < 0 || x > 80) && (playerStats[batterSlots[strikerIndex]][0] != 0 || x < -80 || x > 0)) {
            return false;
        }
        ballState[3] = ballState[3] >> 2;
        ballState[4] = -65536;
        ballState[5] = 131072;
        hurtBallsLeft[strikerIndex] = 4;
        ballState[9] = 1;
        animSequence = -1;
        projectPoint(ballState[0] >> 16, ballState[1] >> 16, ballState[2] >> 16);
        stateEnterTime = frameTime;
        setGameState(18);
        return true;
    }

    private static void checkLbw(int lineY) {
        if (!lbwAppeal && !ballHit && ballState[7] < lineY && ballState[1] >= lineY && ballState[2] >> 16 <= 127 && (playerStats[batterSlots[strikerIndex]][0] == 1 && ballState[0] >> 16 >= batsmanPos[0]
                && ballState[0] >> 16 <= batsmanPos[0] + 60 || playerStats[batterSlots[strikerIndex]][0] == 0 && ballState[0] >> 16 >= batsmanPos[0] - 60 && ballState[0] >> 16 <= batsmanPos[0])) {
            lbwAppeal = true;
            int y = ballState[1];
            int x = ballState[0];
            // follow the ball on to the stumps
            while (y >> 16 < 1004) {
                y += ballState[4];
                x += ballState[3];
            }
            ballState[3] = ballState[3] >> 2;
            ballState[4] = -65536;
            ballState[5] = ballState[5] >> 2;
            if (x >> 16 >= -50 && x >> 16 <= 50) {
                if (x >> 16 >= -27 && x >> 16 <= 27) {
                    lbwGiven = true;
                } else {
                    lbwGiven = false;
                }
                messageTop = -1;
                messageBottom = MenuScreen.getRecordField(11, 10);
                setGameState(21);
                stateEnterTime = frameTime;
                wicketCueDone = true;
                return;
            }
            lbwAppeal = false;
        }
    }

    private static void checkStumps() {
        int[] cross;
        if (ballState[1] + 8 >> 16 >= 1004 && ballState[7] + 8 >> 16 < 1004 && (cross = interpolateAt(65798144))[0] >> 16 >= -27 && cross[0] >> 16 <= 27
                && cross[1] >> 16 <= 127) {
            if (!noBall) {
                markWicket();
                int pos = battingPosition(batterSlots[strikerIndex]);
                activeFlags[battingSide][pos] = 0;
                dismissals[battingSide][pos] = 0;
                dismissedIndex = strikerIndex;
            }
            stumpsBroken = true;
            wicketsFrame = 0;
            launchBails();
            stumpsHitY = ballState[1];
            SoundPlayer.playWav(1, false);
        }
    }

    // ball x and z where its last step crossed the given depth
    private static int[] interpolateAt(int lineY) {
        int[] result = {0, 0};
        int dy = lineY - ballState[7];
        int step;
        if ((step = ballState[1] - ballState[7]) >> 8 == 0) {
            step = 256;
        }
        int dx = ballState[0] - ballState[6];
        int x = dy / (step >> 8) * (dx >> 8) + ballState[6];
        int dz = ballState[2] - ballState[8];
        int z = dy / (step >> 8) * (dz >> 8) + ballState[8];
        result[0] = x;
        result[1] = z;
        return result;
    }

    private static void breakWicket() {
        if (!stumpsBroken) {
            if (runnerPos != 884 && runnerPos != -884) {
                markWicket();
            }
            ballState[0] = 0;
            if (ballState[1] < 0) {
                ballState[1] = -65798144;
            } else {
                ballState[1] = 65798144;
            }
            ballState[2] = 8323072;
            ballState[3] = 0;
            ballState[4] = 0;
            ballState[5] = 0;
            if (gameState == 2) {
                stumpsBroken = true;
                SoundPlayer.playWav(1, false);
                stumpsHitY = ballState[1];
            }
            int side;
            if (ballState[1] > 0) {
                wicketsFrame = 0;
                launchBails();
                side = strikerIndex;
            } else {
                side = 1 - strikerIndex;
            }
            if (runnerPos != 884 && runnerPos != -884) {
                int pos = battingPosition(batterSlots[side]);
                activeFlags[battingSide][pos] = 0;
                dismissals[battingSide][pos] = 3;
                dismissedIndex = side;
                if (gameState == 2 && (runnerPos >= 0 && runnerSpeed > 0 || runnerPos <= 0 && runnerSpeed < 0)) {
                    if (teamScores[battingSide] > 0) {
                        teamScores[battingSide]--;
                    }
                    if (batsmanRuns[battingSide][battingPosition(batterSlots[hitterIndex])] > 0) {
                        batsmanRuns[battingSide][battingPosition(batterSlots[hitterIndex])]--;
                    }
                }
                finishWicket(true);
                return;
            }
            if (ballsLeft == 1) {
                setGameState(15);
                return;
            }
            setGameState(13);
        }
    }

    private static void markWicket() {
        wicketFell = true;
    }

    private static void checkKeeper() {
        int[][] ranges = {{keeperX - 24, keeperX + 24}, {keeperX + 24, keeperX + 46}, {keeperX - 46, keeperX - 24}, {keeperX + 46, keeperX + 500}, {keeperX - 500, keeperX - 46}};
        if (ballState[1] >> 16 >= 1250 && ballState[7] >> 16 < 1250) {
            int dy = ballState[1] - 91750400;
            int step;
            if ((step = ballState[1] - ballState[7]) >> 8 == 0) {
                step = 256;
            }
            int dx = ballState[0] - ballState[6];
            int x = dy / (step >> 8) * (dx >> 8) + ballState[6];
            int caught = 0;
            for (int i = 0; caught == 0 && i < ranges.length; i++) {
                if (x >> 16 >= ranges[i][0] && x >> 16 < ranges[i][1]) {
                    caught = 1;
                }
            }
            if (caught != 0) {
                stateEnterTime = frameTime;
                setGameState(17);
            }
        }
    }

    private static void drawPauseMenu(Graphics g) {
        int options;
        if (previousState == 5 && MenuScreen.gameMode != 4 && MenuScreen.gameMode != 6 && MenuScreen.gameMode != 7 && MenuScreen.gameMode != 5 && panelPhase != 6) {
            options = 3;
        } else {
            options = 2;
        }
        int y = 64 - panelH - 5;
        drawPanel(g, 64 - panelW, y, panelW << 1, panelH + 5 << 1);
        g.setClip(64 - panelW, y, panelW << 1, panelH + 5 << 1);
        y += 5;
        if (panelPhase != 1 && panelPhase != 5) {
            if (panelPhase == 6) {
                MenuScreen.setFontIndex(1);
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(78, 0), 64, y, 17, false);
            } else {
                MenuScreen.setFontIndex(0);
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(89, 0), 64, y, 17, false);
            }
        }
        int textY = y + MenuScreen.fontHeights[0];
        MenuScreen.setFontIndex(1);
        int lineH = MenuScreen.fontHeights[1];
        int rowY = textY + lineH * 2;
        if (panelPhase == 3 || panelPhase == 6) {
            g.setColor(-12945108);
            g.fillRect(8, rowY + (lineH + 5) * menuCursor, 112, lineH + 1);
        }
        if (panelPhase == 6) {
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(77, 0), 64, rowY, 17, false);
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(76, 0), 64, rowY + (lineH + 5), 17, false);
        } else {
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(90, 0), 64, rowY, 17, false);
            int secondRow = rowY + (lineH + 5);
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(91, 0), 64, secondRow, 17, false);
            if (options == 3) {
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(88, 0), 64, secondRow + (lineH + 5), 17, false);
            }
        }
        // panel opening and closing animation
        switch (panelPhase) {
            case 1:
                if (panelW < 54) {
                    panelW += 8;
                    return;
                }
                panelPhase = 2;
                return;
            case 2:
                if (panelH < lineH * (options + 1)) {
                    panelH += 4;
                    return;
                }
                panelPhase = 3;
                return;
            case 4:
                if (panelH > 9) {
                    panelH -= 4;
                    return;
                }
                panelPhase = 5;
                return;
            case 5:
                if (panelW > 1) {
                    panelW -= 8;
                    return;
                }
                panelPhase = 0;
                setGameState(previousState);
                keyState = 0;
                break;
            default:
                break;
        }
    }

    private static void drawFrame(Graphics g, int frame, byte[] data, int x, int y, Image[] images) {
        int entry = frame * 5 + 3;
        byte count = data[entry + 0];
        byte shift = data[entry + 2];
        int part = data[entry + 3] & 0xff | (data[entry + 4] & 0xff) << 8;
        g.setClip(0, 0, 128, 128);
        int i = 0;
        while (i < count) {
            int px = (data[part + 5] & 0xff) + shift;
            g.setClip(x + px, y + (data[part + 6] & 0xff), data[part + 3] & 0xff, data[part + 4] & 0xff);
            g.drawImage(images[data[part + 0]], x + px - (data[part + 1] & 0xff),
                    y + (data[part + 6] & 0xff) - (data[part + 2] & 0xff), 20);
            i++;
            part += 7;
        }
    }

    // perspective projection of a pitch point onto the 128x128 screen
    private static int[] projectPoint(int x, int y, int z) {
        int[] result = {0, 0};
        int[] camera = {0, -3267, 645};
        int cosA = 64297;
        int dx = x - camera[0];
        int dy = y - camera[1] - 884;
        int dz = z - camera[2];
        int sx = dx << 8;
        int depth = dy * cosA - dz * 12694 >> 8;
        int sy = -(dy * 12694 + dz * cosA) >> 8;
        result[0] = (sx * 24 * 128 / depth >> 2) + 64;
        result[1] = (sy * 24 * 128 / depth >> 2) + 64;
        return result;
    }

    // projection for the top-down field view
    public static int[] projectOverview(int x, int y, int z, int originY) {
        int[] result = {0, 0};
        int scaleY = -42996;
        int sinA = -44695;
        int cosA = -47930;
        int rx = x * cosA - -y * sinA >> 16;
        int ry = (x * sinA + -y * cosA >> 16) * scaleY >> 16;
        result[0] = -rx * 62 / 5182 + 64;
        result[1] = ry * 62 / 5182 + originY - (z >> 5);
        return result;
    }

    private static void drawPitch(Graphics g) {
        overviewShown = 0;
        int[] pos = projectPoint(batsmanPos[0], batsmanPos[1], 0);
        int px = pos[0];
        int py = pos[1];
        g.setColor(133, 165, 81);
        g.fillRect(0, 0, 128, 128);
        drawStadium(g);
        if (MenuScreen.gameMode != 4 && ballState[1] >> 16 <= 1400) {
            g.setClip(0, 0, 128, 128);
            g.drawImage(keeperImage, keeperScreenX, keeperScreenY, 33);
        }
        if (ballState[1] >> 16 <= 1004) {
            drawWickets(g);
        }
        if (ballState[1] >> 16 <= 884 && (runnerPos == 884 || runnerPos == -884)) {
            drawFrame(g, animIndex, batsmanData, px - 64, py - 64, batsmanImages);
        }
        if (ballState[1] > 0 && ballDrawMode == -1) {
            int scale = 65536 - ballState[1] / 2256;
            int size;
            if ((size = 6 * scale >> 16) < 3) {
                size = 3;
            }
            g.setClip(0, 0, 128, 128);
            int[] shadow = projectPoint(ballState[0] >> 16, ballState[1] >> 16, 0);
            g.setGrayScale(0);
            g.fillArc(shadow[0] - (2 * scale >> 16), shadow[1] - (2 * scale >> 16), size, 3 * scale >> 16, 0, 360);
            int[] ball = projectPoint(ballState[0] >> 16, ballState[1] >> 16, ballState[2] >> 16);
            g.setGrayScale(255);
            g.fillArc(ball[0] - (2 * scale >> 16), ball[1] - (2 * scale >> 16), size, size, 0, 360);
        }
        if (MenuScreen.gameMode != 4 && ballState[1] >> 16 > 1400) {
            g.setClip(0, 0, 128, 128);
            g.drawImage(keeperImage, keeperScreenX, keeperScreenY, 33);
        }
        if (ballState[1] >> 16 > 1004) {
            drawWickets(g);
        }
        if (ballState[1] >> 16 > 884 && (runnerPos == 884 || runnerPos == -884)) {
            drawFrame(g, animIndex, batsmanData, px - 64, py - 64, batsmanImages);
        }
        drawScoreboard(g);
    }

    private static void drawStadium(Graphics g) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        g.setColor(-12291796);
        g.fillRect(0, 0, 128, 50);
        g.setColor(-4935300);
        g.fillRect(0, 50, 128, 78);
        directGraphics.fillTriangle(0, 50, 22, 50, 0, 126, -13672938);
        directGraphics.fillTriangle(105, 50, 127, 50, 127, 126, -13672938);
        g.setColor(-13672938);
        g.fillRect(32, 15, 64, 35);
        g.fillRect(0, 0, 32, 15);
        g.fillRect(95, 0, 32, 15);
        directGraphics.fillTriangle(23, 49, 32, 15, 32, 49, -13672938);
        directGraphics.fillTriangle(95, 15, 104, 49, 95, 49, -13672938);
        directGraphics.fillTriangle(32, 0, 36, 0, 32, 14, -13672938);
        directGraphics.fillTriangle(91, 0, 95, 0, 95, 14, -13672938);
        g.setColor(16777215);
        g.drawLine(19, 65, 109, 65);
        g.drawLine(21, 58, 106, 58);
        g.drawLine(38, 50, 35, 65);
        g.drawLine(90, 50, 93, 65);
        g.drawImage(pitchDetailImage, 11, 89, 6);
        g.drawImage(pitchDetailImage, 23, 70, 20);
        g.drawImage(pitchDetailImage, 104, 75, 24);
        g.drawImage(pitchDetailImage, 10, 118, 36);
        g.drawImage(pitchDetailImage, 118, 118, 40);
    }

    private static void drawScoreboard(Graphics g) {
        drawBattingPanel(g, 43, -1, 85, 28 + panelOffset);
        if ((inningsIndex == 1 || teamScores[1 - battingSide] != 0) && panelShown) {
            drawTargetPanel(g, 0, -1, 42 + (panelOffset << 2), 9);
        }
    }

    private static void drawBattingPanel(Graphics g, int x, int y, int w, int h) {
        int digits = 1;
        g.setColor(3161124);
        g.setColor(-8482772);
        g.setClip(x, y, w, h);
        g.fillRect(x, y, w, h);
        int digitW = MenuScreen.getTextWidthAt(1, MenuScreen.getRecordOffset(92, 0));
        MenuScreen.setFontIndex(1);
        int textX = x + 1;
        int textY = y;
        MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(4, teamIds[battingSide]), textX, textY, 20, false);
        int wicketsW = digitW;
        if (teamWickets[battingSide] >= 10) {
            wicketsW += digitW + 1;
        }
        if (teamScores[battingSide] >= 100) {
            digits = 3;
        } else if (teamScores[battingSide] >= 10) {
            digits = 2;
        }
        int scoreX = x + 85 - (wicketsW + ((digits + 1) * digitW + (digits - 1)));
        if (edition == 0) {
            MenuScreen.drawNumber(g, teamScores[battingSide], scoreX, textY, 20);
            int separatorX = scoreX + (digits * digitW + (digits - 1));
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(93, 0), separatorX, textY, 20, false);
            MenuScreen.drawNumber(g, teamWickets[battingSide], separatorX + digitW, textY, 20);
        } else {
            MenuScreen.drawNumber(g, teamWickets[battingSide], scoreX, textY, 20);
            if (teamWickets[battingSide] >= 10) {
                scoreX += digitW + 1;
            }
            int separatorX = scoreX + digitW;
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(93, 0), separatorX, textY, 20, false);
            MenuScreen.drawNumber(g, teamScores[battingSide], separatorX + digitW, textY, 20);
        }
        int rowX = x + 1;
        int rowY = y + MenuScreen.fontHeights[1] + 1;
        if (gameState != 10 && gameState != 5 && gameState != 9 && gameState != 8 && gameState != 7) {
            if (ballHit && frameTime - shotStartTime < 40) {
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(118, 0), rowX, rowY, 20, false);
                int rightX = x + 85 - 1;
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(120, 0), rightX, rowY, 24, false);
                MenuScreen.drawNumber(g, ballSpeed, rightX - digitW * 3 - 3, rowY, 24);
                return;
            }
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(82, 0), rowX, rowY, 20, false);
            int overW = digitW * 4;
            if (currentOver - 1 < 10) {
                overW -= digitW;
            }
            int overX = x + 85 - overW;
            MenuScreen.drawNumber(g, currentOver - 1, overX, rowY, 20);
            int dotX;
            if (currentOver - 1 < 10) {
                dotX = overX + digitW;
            } else {
                dotX = overX + (digitW << 1);
            }
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(119, 0), dotX, rowY, 20, false);
            MenuScreen.drawNumber(g, 6 - ballsLeft + 1, dotX + digitW, rowY, 20);
        } else {
            for (int side = 0; side < 2; side++) {
                int name = MenuScreen.getRecordField(5, teamIds[battingSide] * 11 + batterSlots[side]);
                MenuScreen.drawRecordRow(g, name, rowX, rowY, 20, false);
                if (side == strikerIndex) {
                    int starX = rowX + (MenuScreen.getTextWidthAt(1, name) + 1);
                    MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(117, 0), starX, rowY, 20, false);
                }
                MenuScreen.drawNumber(g, batsmanRuns[battingSide][battingPosition(batterSlots[side])], x + 85, rowY, 24);
                rowX = x + 1;
                rowY += MenuScreen.fontHeights[1] + 1;
            }
        }
    }

    private static void drawTargetPanel(Graphics g, int x, int y, int w, int h) {
        int right = w;
        g.setClip(x, y, w, h);
        g.setColor(-8482772);
        g.fillRect(x, y, w, h);
        right--;
        int textY = y;
        MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(4, teamIds[1 - battingSide]), x + 1 + (w - 42), textY, 20, false);
        MenuScreen.drawNumber(g, teamScores[1 - battingSide], right, textY, 24);
    }

    private static void updatePanel() {
        if (ballHit && frameTime - shotStartTime == 40) {
            slideState = 1;
        }
        switch (slideState) {
            case 0:
                panelOffset += 3;
                if (gameState == 10 || gameState == 5 || gameState == 9) {
                    panelShown = true;
                }
                if (gameState != 10 && gameState != 5 && gameState != 9 && gameState != 8 && gameState != 7) {
                    if (panelOffset > -(MenuScreen.fontHeights[1] + 1)) {
                        panelOffset = -(MenuScreen.fontHeights[1] + 1);
                        return;
                    }
                    break;
                }
                if (panelOffset > 0) {
                    panelOffset = 0;
                    return;
                }
                break;
            case 1:
                panelOffset -= 3;
                if (panelOffset < -((MenuScreen.fontHeights[1] + 2) * 2)) {
                    panelOffset = -(4 + (MenuScreen.fontHeights[1] + 2) * 2);
                    slideState = 0;
                    panelShown = false;
                }
                break;
            default:
                break;
        }
    }

    private static void drawWickets(Graphics g) {
        int[] frames = {0, 1, 2, 0, 3, 4, 0, 5, 4, 0, 6, 4, 0, 7, 4, 0, 8, 4};
        if (stumpsBroken && stumpsHitY > 0) {
            g.setClip(0, 0, 128, 128);
            for (int i = 0; i < 2; i++) {
                g.setGrayScale(0);
                int[] shadow = projectPoint((bails[i][0] >> 16) - 2, bails[i][1] >> 16, 0);
                if (bailFrame != i && bailsFlying) {
                    g.fillRect(shadow[0] + 2, shadow[1], 1, 1);
                } else {
                    g.fillRect(shadow[0], shadow[1], 4, 1);
                }
                g.setColor(212, 205, 97);
                int[] bail = projectPoint((bails[i][0] >> 16) - 2, bails[i][1] >> 16, bails[i][2] >> 16);
                if (bailFrame != i && bailsFlying) {
                    g.fillRect(bail[0] + 2, bail[1] - 2, 1, 4);
                } else {
                    g.fillRect(bail[0], bail[1], 4, 1);
                }
            }
        }
        for (int i = 0; i < 3; i++) {
            int frame;
            if (stumpsBroken && stumpsHitY >= 0) {
                if (runUpStyle == 0) {
                    frame = frames[wicketsFrame * 3 + i] * 6;
                } else {
                    frame = 54;
                }
            } else {
                frame = 60;
            }
            int x = 64 - wicketsData[frame + 4];
            int y = wicketsY - wicketsData[frame + 5];
            g.setClip(x, y, wicketsData[frame], wicketsData[frame + 1]);
            g.drawImage(wicketsImage, x - wicketsData[frame + 2], y - wicketsData[frame + 3], 20);
            if (!stumpsBroken || stumpsHitY < 0) {
                break;
            }
            if (stumpsBroken && runUpStyle == 1) {
                return;
            }
        }
    }

    private static void drawMessage(Graphics g) {
        int lines;
        if (messageTop == -1) {
            lines = 1;
        } else {
            lines = 2;
        }
        g.setClip(0, 0, 128, 128);
        drawPanel(g, 10, 128 - (MenuScreen.fontHeights[0] << 1) - 5, 108, (MenuScreen.fontHeights[0] << 1) + 3);
        g.setClip(0, 0, 128, 128);
        if (lines == 2) {
            MenuScreen.drawRecordRow(g, messageTop, 64, 128 - (MenuScreen.fontHeights[0] << 1) - 3, 17, false);
            MenuScreen.drawRecordRow(g, messageBottom, 64, 128 - MenuScreen.fontHeights[0] - 3, 17, false);
            return;
        }
        MenuScreen.drawRecordRow(g, messageBottom, 64, 128 - MenuScreen.fontHeights[0] - (MenuScreen.fontHeights[0] >> 1) - 3, 17, false);
    }

    private static void drawBanner(Graphics g) {
        g.setClip(0, 0, 128, 128);
        int w = MenuScreen.getTextWidthAt(0, messageBottom) + 6;
        int h = MenuScreen.fontHeights[0] + 3;
        int x = 64 - (w >> 1);
        int y = 128 - (MenuScreen.fontHeights[0] + 6);
        g.setClip(0, 0, 128, 128);
        g.setColor(0);
        g.fillRect(x + 1, y + 1, w + 2, h + 2);
        g.setColor(16777215);
        g.fillRect(x - 1, y - 1, w + 2, h + 2);
        g.setColor(12590088);
        g.fillRect(x, y, w, h);
        g.setClip(0, 0, 128, 128);
        MenuScreen.drawRecordRow(g, messageBottom, 64, y, 17, false);
    }

    private static void drawDismissal(Graphics g) {
        int h = (MenuScreen.fontHeights[0] << 2) + 10;
        int top = 64 - (h >> 1);
        drawPanel(g, 0, top, 128, h);
        g.setClip(0, 0, 128, 128);
        MenuScreen.setFontIndex(0);
        int title;
        if (lbwAppeal && !lbwGiven) {
            title = MenuScreen.getRecordField(11, 11);
        } else {
            title = MenuScreen.getRecordField(11, 3);
        }
        MenuScreen.drawRecordRow(g, title, 64, top + 5, 17, false);
        int rowY = top + (MenuScreen.fontHeights[0] + 5);
        MenuScreen.setFontIndex(1);
        MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(5, teamIds[battingSide] * 11 + batterSlots[dismissedIndex]), 5, rowY, 20, false);
        MenuScreen.drawNumber(g, batsmanRuns[battingSide][battingPosition(batterSlots[dismissedIndex])], 123, rowY, 24);
        int nextY = rowY + MenuScreen.fontHeights[0];
        if (!lbwAppeal || lbwGiven) {
            int how;
            switch (dismissals[battingSide][battingPosition(batterSlots[dismissedIndex])]) {
                case 0:
                    how = 0;
                    break;
                case 2:
                    how = 2;
                    break;
                case 3:
                    how = 3;
                    break;
                default:
                    how = 1;
                    break;
            }
            if (how != 3) {
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(19, 0), 5, nextY, 20, false);
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(5, teamIds[1 - battingSide] * 11 + bowlerIndex), 123, nextY, 24, false);
            }
            if (how == 1) {
                nextY += MenuScreen.fontHeights[0];
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(19, 1), 5, nextY, 20, false);
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(5, teamIds[1 - battingSide] * 11 + fielderOrder[fielderWithBall]), 123, nextY, 24, false);
            }
            if (how == 3) {
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(19, 4), 5, nextY, 20, false);
            }
        }
    }

    private static void drawOverview(Graphics g) {
        overviewShown = 1;
        g.setColor(32, 204, 48);
        g.setClip(0, 0, 128, 128);
        g.setColor(5674051);
        g.fillRect(0, 0, 128, 128);
        g.setColor(164, 176, 132);
        g.fillArc(1, 17, 128, 85, 0, 360);
        g.setColor(108, 126, 56);
        g.fillArc(3, 19, 124, 81, 0, 360);
        g.drawImage(isoPitchImage, 64, 59, 3);
        if (gameState != 19) {
            g.setGrayScale(0);
            int[] shadow = projectOverview(ballState[0] >> 16, ballState[1] >> 16, 0, 59);
            g.fillRect(shadow[0] - 1, shadow[1] - 1, 2, 2);
            g.setGrayScale(255);
            int[] ball = projectOverview(ballState[0] >> 16, ballState[1] >> 16, ballState[2] >> 16, 59);
            g.fillRect(ball[0] - 1, ball[1] - 1, 2, 2);
        }
        g.setColor(teamColours[teamIds[1 - battingSide]]);
        for (int i = 0; i < 11; i++) {
            int[] fielder = projectOverview(fielderPositions[i][0] >> 16, fielderPositions[i][1] >> 16, 0, 59);
            g.fillRect(fielder[0] - 1, fielder[1] - 1, 3, 3);
        }
        drawScoreboard(g);
        g.setClip(0, 0, 128, 128);
        g.drawImage(scoreBarImage, 64, 128 - MenuScreen.fontHeights[0], 33);
        g.setColor(teamColours[teamIds[battingSide]]);
        for (int side = -1; side < 2; side += 2) {
            g.fillRect(64 + side * (runnerPos / 19) - 2, 128 - MenuScreen.fontHeights[0] - 6 + side * 6 - 2, 4, 4);
        }
    }

    // where the ball will come down to the given height
    private static void predictLanding(int ground) {
        int x = ballState[0];
        int y = ballState[1];
        int z = ballState[2];
        int vz = ballState[5];
        while (z > ground) {
            x += ballState[3];
            y += ballState[4];
            z += vz;
            vz -= 32768;
        }
        chaseTargets[0][0] = x;
        chaseTargets[0][1] = y;
        for (int i = 1; i < 2; i++) {
            chaseTargets[1][0] = chaseTargets[0][0] + 10 * ballState[3];
            chaseTargets[1][1] = chaseTargets[0][1] + 10 * ballState[4];
        }
    }

    private static void findClosestFielders() {
        for (int target = 0; target < 2; target++) {
            closestFielders[target] = 2;
            int bestX = 6182;
            int bestY = 6182;
            for (int f = 2; f < fielderPositions.length; f++) {
                int taken = 0;
                for (int k = 0; k < target; k++) {
                    if (closestFielders[k] == f) {
                        taken = 1;
                        break;
                    }
                }
                if (taken == 0) {
                    int dx = (fielderPositions[f][0] >> 16) - (chaseTargets[target][0] >> 16);
                    int dy = (fielderPositions[f][1] >> 16) - (chaseTargets[target][1] >> 16);
                    int bestDx = bestX - (chaseTargets[target][0] >> 16);
                    int bestDy = bestY - (chaseTargets[target][1] >> 16);
                    if (dx * dx + dy * dy < bestDx * bestDx + bestDy * bestDy) {
                        closestFielders[target] = f;
                        bestX = fielderPositions[f][0] >> 16;
                        bestY = fielderPositions[f][1] >> 16;
                    }
                }
            }
        }
        closestTime = frameTime;
    }

    private static void updateFielders() {
        switch (fieldingState) {
            case 0: {
                if (frameTime - closestTime > 1) {
                    findClosestFielders();
                }
                for (int i = 0; i < 2; i++) {
                    moveFielder(closestFielders[i], chaseTargets[i][0], chaseTargets[i][1]);
                }
                moveFielder(0, 0, 65798144);
                moveFielder(1, 0, -65798144);
                return;
            }
            case 2: {
                if (noBall) {
                    break;
                }
                int pos = battingPosition(batterSlots[hitterIndex]);
                activeFlags[battingSide][pos] = 0;
                dismissals[battingSide][pos] = 1;
                dismissedIndex = hitterIndex;
                markWicket();
                stateEnterTime = frameTime;
                teamScores[battingSide] -= runsThisBall;
                batsmanRuns[battingSide][pos] -= runsThisBall;
                finishWicket(true);
                return;
            }
            case 3:
                moveFielder(0, 0, 65798144);
                moveFielder(1, 0, -65798144);
                if (!ballHeld) {
                    ballHeld = true;
                    stateEnterTime = frameTime;
                    return;
                }
                if (fielderWithBall != 0 && fielderWithBall != 1) {
                    if (!throwInFlight) {
                        int held = frameTime - stateEnterTime;
                        ballState[3] = 0;
                        ballState[4] = 0;
                        ballState[5] = 0;
                        ballState[2] = 9830400;
                        if (held >= 10) {
                            // throw to the nearer end
                            int xSquared = (ballState[0] >> 16) * (ballState[0] >> 16);
                            int toFar = (ballState[1] >> 16) - 1004;
                            int toNear = (ballState[1] >> 16) + 1004;
                            if (xSquared + toFar * toFar < xSquared + toNear * toNear) {
                                if (fielderPositions[0][1] >> 16 == 1004) {
                                    throwBall(0, 65798144);
                                    return;
                                }
                                return;
                            }
                            if (fielderPositions[1][1] >> 16 == -1004) {
                                throwBall(0, -65798144);
                                return;
                            }
                            return;
                        }
                    }
                    return;
                }
                if (fielderPositions[fielderWithBall][1] != 65798144 && fielderPositions[fielderWithBall][1] != -65798144) {
                    ballState[0] = fielderPositions[fielderWithBall][0];
                    ballState[1] = fielderPositions[fielderWithBall][1];
                    return;
                }
                breakWicket();
                return;
            case 4:
                if (ballState[9] == 1) {
                    if (randomRange(1, 4) == 4) {
                        setSubState(2);
                        return;
                    }
                    ballState[9]++;
                }
                break;
            default:
                return;
        }
        setSubState(3);
    }

    private static void moveFielder(int fielder, int targetX, int targetY) {
        int[] start = {fielderPositions[fielder][0], fielderPositions[fielder][1]};
        int[] target = {targetX, targetY};
        int heading = atan2(targetX - fielderPositions[fielder][0] >> 4, targetY - fielderPositions[fielder][1] >> 4);
        fielderPositions[fielder][0] += 30 * sin(heading & 0x1ff);
        fielderPositions[fielder][1] += 30 * sin(heading + 128 & 0x1ff);
        for (int axis = 0; axis < 2; axis++) {
            if (start[axis] <= target[axis] && fielderPositions[fielder][axis] > target[axis] || start[axis] >= target[axis] && fielderPositions[fielder][axis] < target[axis]) {
                fielderPositions[fielder][axis] = target[axis];
            }
        }
        if (bouncesAtThrow != ballState[9] || fielder == 0 || fielder == 1) {
            int fx = fielderPositions[fielder][0] >> 16;
            int fy = fielderPositions[fielder][1] >> 16;
            int bx = ballState[0] >> 16;
            int by = ballState[1] >> 16;
            if ((fx - bx) * (fx - bx) + (fy - by) * (fy - by) <= 10000 && ballState[2] >> 16 <= 200) {
                fielderWithBall = fielder;
                if (humanBatting == 0 && (fielder != 0 && fielder != 1 || ballState[9] == 1)) {
                    setSubState(4);
                    return;
                }
                setSubState(3);
            }
        }
    }

    private static void throwBall(int targetX, int targetY) {
        int heading = atan2(targetX - ballState[0] >> 4, targetY - ballState[1] >> 4);
        ballState[3] = 100 * sin(heading & 0x1ff);
        ballState[4] = 100 * sin(heading + 128 & 0x1ff);
        ballState[5] = 0;
        ballState[10] = 0;
        ballHeld = false;
        ballThrown = true;
        throwInFlight = true;
        bouncesAtThrow = ballState[9];
        predictLanding(0);
        findClosestFielders();
        setSubState(0);
    }

    private static boolean fielderTooFar() {
        int px = chaseTargets[0][0] >> 16;
        int py = chaseTargets[0][1] >> 16;
        int fx = fielderPositions[closestFielders[0]][0] >> 16;
        int fy = fielderPositions[closestFielders[0]][1] >> 16;
        if (!ballThrown && (px - fx) * (px - fx) + (py - fy) * (py - fy) > 1000000) {
            return true;
        }
        return false;
    }

    public static int readState(byte[] data, int offset) {
        strikerIndex = MenuScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            batterSlots[i] = MenuScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < activeFlags[i].length; j++) {
                activeFlags[i][j] = MenuScreen.readIntBE(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < dismissals[i].length; j++) {
                dismissals[i][j] = MenuScreen.readIntBE(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < batsmanRuns[i].length; j++) {
                batsmanRuns[i][j] = MenuScreen.readIntBE(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            lastBattedSlots[i] = MenuScreen.readIntBE(data, offset);
            offset += 4;
        }
        loadedBatsmanHand = MenuScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            hurtBallsLeft[i] = MenuScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            ballsFaced[i] = MenuScreen.readIntBE(data, offset);
            offset += 4;
        }
        releaseSlot = MenuScreen.readIntBE(data, offset);
        offset += 4;
        bowlerIndex = MenuScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            bowlerHistory[i] = MenuScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            bowlerRepeats[i] = MenuScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < oversBowled.length; i++) {
            oversBowled[i] = MenuScreen.readIntBE(data, offset);
            offset += 4;
        }
        fieldingPattern = MenuScreen.readIntBE(data, offset);
        offset += 4;
        chosenFieldSetting = MenuScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < fielderPool.length; i++) {
            fielderPool[i] = MenuScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < fielderOrder.length; i++) {
            fielderOrder[i] = MenuScreen.readIntBE(data, offset);
            offset += 4;
        }
        humanBatting = MenuScreen.readIntBE(data, offset);
        offset += 4;
        inningsIndex = MenuScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            teamIds[i] = MenuScreen.readIntBE(data, offset);
            offset += 4;
        }
        startOver = MenuScreen.readIntBE(data, offset);
        offset += 4;
        oversPerInnings = MenuScreen.readIntBE(data, offset);
        offset += 4;
        currentOver = MenuScreen.readIntBE(data, offset);
        offset += 4;
        ballsLeft = MenuScreen.readIntBE(data, offset);
        offset += 4;
        battingSide = MenuScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            teamScores[i] = MenuScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            teamWickets[i] = MenuScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            scoresAfterThreeOvers[i] = MenuScreen.readIntBE(data, offset);
            offset += 4;
        }
        if (data[offset] != 0) {
            lastBallExtra = true;
        } else {
            lastBallExtra = false;
        }
        offset++;
        if (data[offset] != 0) {
            bowlingInProgress = true;
        } else {
            bowlingInProgress = false;
        }
        offset++;
        if (data[offset] != 0) {
            battingInProgress = true;
        } else {
            battingInProgress = false;
        }
        offset++;
        venue = MenuScreen.readIntBE(data, offset);
        offset += 4;
        overParity = MenuScreen.readIntBE(data, offset);
        offset += 4;
        challengeIndex = MenuScreen.readIntBE(data, offset);
        offset += 4;
        sixCount = MenuScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            teamExtras[i] = MenuScreen.readIntBE(data, offset);
            offset += 4;
        }
        return offset;
    }

    public static int writeState(byte[] data, int start) {
        int offset = MenuScreen.writeIntBE(data, start, strikerIndex);
        for (int i = 0; i < 2; i++) {
            offset = MenuScreen.writeIntBE(data, offset, batterSlots[i]);
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < activeFlags[i].length; j++) {
                offset = MenuScreen.writeIntBE(data, offset, activeFlags[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < dismissals[i].length; j++) {
                offset = MenuScreen.writeIntBE(data, offset, dismissals[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < batsmanRuns[i].length; j++) {
                offset = MenuScreen.writeIntBE(data, offset, batsmanRuns[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            offset = MenuScreen.writeIntBE(data, offset, lastBattedSlots[i]);
        }
        offset = MenuScreen.writeIntBE(data, offset, loadedBatsmanHand);
        for (int i = 0; i < 2; i++) {
            offset = MenuScreen.writeIntBE(data, offset, hurtBallsLeft[i]);
        }
        for (int i = 0; i < 2; i++) {
            offset = MenuScreen.writeIntBE(data, offset, ballsFaced[i]);
        }
        offset = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, offset, releaseSlot), bowlerIndex);
        for (int i = 0; i < 2; i++) {
            offset = MenuScreen.writeIntBE(data, offset, bowlerHistory[i]);
        }
        for (int i = 0; i < 2; i++) {
            offset = MenuScreen.writeIntBE(data, offset, bowlerRepeats[i]);
        }
        for (int i = 0; i < oversBowled.length; i++) {
            offset = MenuScreen.writeIntBE(data, offset, oversBowled[i]);
        }
        offset = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, offset, fieldingPattern), chosenFieldSetting);
        for (int i = 0; i < fielderPool.length; i++) {
            offset = MenuScreen.writeIntBE(data, offset, fielderPool[i]);
        }
        for (int i = 0; i < fielderOrder.length; i++) {
            offset = MenuScreen.writeIntBE(data, offset, fielderOrder[i]);
        }
        offset = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, offset, humanBatting), inningsIndex);
        for (int i = 0; i < 2; i++) {
            offset = MenuScreen.writeIntBE(data, offset, teamIds[i]);
        }
        offset = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, offset, startOver), oversPerInnings), currentOver), ballsLeft), battingSide);
        for (int i = 0; i < 2; i++) {
            offset = MenuScreen.writeIntBE(data, offset, teamScores[i]);
        }
        for (int i = 0; i < 2; i++) {
            offset = MenuScreen.writeIntBE(data, offset, teamWickets[i]);
        }
        for (int i = 0; i < 2; i++) {
            offset = MenuScreen.writeIntBE(data, offset, scoresAfterThreeOvers[i]);
        }
        if (lastBallExtra) {
            data[offset] = 1;
        } else {
            data[offset] = 0;
        }
        offset++;
        if (bowlingInProgress) {
            data[offset] = 1;
        } else {
            data[offset] = 0;
        }
        offset++;
        if (battingInProgress) {
            data[offset] = 1;
        } else {
            data[offset] = 0;
        }
        offset++;
        offset = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, offset, venue), overParity), challengeIndex), sixCount);
        for (int i = 0; i < 2; i++) {
            offset = MenuScreen.writeIntBE(data, offset, teamExtras[i]);
        }
        return offset;
    }
}
