/*
 * Runs a full-screen game canvas on one background thread. start() launches a loop that runs about
 * every 66 ms and picks a step from gameState: the logo sequence, one of two resource-loading
 * countdowns, the menu, or in-game update. Each frame it then repaints through the matching branch
 * of paint. Key events only write action bits into shared statics that the loop reads later, and
 * setState and setSubState reset and prime whatever the next phase needs. The constructor picks an
 * edition from application properties, builds the key map and lookup tables, and enters the logo
 * state. loadBytes, loadShorts and loadPaletteImage read resources through the MIDlet for the rest
 * of the game.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Tracker extends FullCanvas implements Runnable {
    /**
     * Set once in the constructor and cast to BLIC2007 by every resource and image loader, so it
     * must be assigned before any of them run.
     */
    public static MIDlet midlet;
    private static boolean loaded;
    /**
     * Non-null while the loop should keep running; stopThread clears it, and run leaves its while
     * loop after the current frame.
     */
    private static Thread gameThread;
    /**
     * Indexed by the low byte of a key code; each entry is an action bit mask, and zero means the
     * key is ignored.
     */
    public static byte[] keyMap;
    /**
     * Holds the action bits of the key currently held down: keyPressed sets it, while keyReleased
     * and setState clear it, and the play step reads it every frame.
     */
    public static int heldKeys;
    /**
     * Keeps the bits of the last press even after release; the menu step consumes it and then
     * clears it.
     */
    public static int pendingKeyAction;
    /**
     * Scratch space for loadShorts, which only uses the first two bytes; every loadShorts call
     * shares it.
     */
    private static byte[] fileBuffer;
    public static MenuScreen menuScreen;
    private static WireframeScene wireframeScene;
    private static int splashStart;
    /**
     * Counts frames down to the start of loading; once it reaches zero and goes below, its
     * negation is the current load stage index.
     */
    private static int countdown;
    private static int restartLoad;
    /**
     * run and paint act on 1, 2, 4, 8 and 16; the value 64 makes run stop the thread and destroy
     * the MIDlet.
     */
    public static int gameState;
    /**
     * The state entered once a loading countdown finishes stage 12.
     */
    public static int nextState;
    public static boolean firstMenuLoad;
   /**
    * True while stages 2 to 6 still have to load. Stage 1 sets it only when keeperImages is null,
    * and stage 6 clears it, so stages called again later do nothing until a full release has
    * nulled keeperImages.
    */
    private static boolean loadingAssets;
    public static int edition;
    public static int upSellType = 0;
    public static String upSellUrl;
    public static SoundPlayer effects;
    private static String[] soundNames = {"swing", "wickets", "six", "duck", "howzat", "four", "bounce"};
    private static Image logoImage;
    /**
     * Advances every 2000 ms in updateLogo; stages 0 to 2 each show one image, and stage 3 hands
     * over to the loading state.
     */
    private static byte logoStage;
    public static boolean pausedWhileLoading = false;
    private static Image[][] keeperImages;
    private static byte[][] keeperData;
    private static Image[][] batsmanRunImages;
    private static byte[][] batsmanRunData;
    private static Image[] batsmanImages;
    private static byte[] batsmanData;
    private static Image pitchBgImage;
    private static Image isoPitchImage;
    private static Image wicketsImage;
    /**
     * Six bytes per piece: clip width and height, source x and y in wicketsImage, and the offsets
     * subtracted from the anchor at (64, stumpsScreenY).
     */
    private static byte[] wicketsData;
    private static byte[] topBarData;
    private static Image bowlerArrowsImage;
    /**
     * Sprite records are four bytes each, read as width, height, source x offset and source y
     * offset; drawReleaseArrow uses the record at index 0 or the one at index 4.
     */
    private static byte[] bowlerArrowsData;
    private static Image[] bowlerImages;
    private static byte[] bowlerData;
    private static Image sidePitchImage;
    private static Image umpireImage;
    /**
     * Holds one record at index 0 and one at index 4, each laid out as clip width, clip height,
     * source x and source y; the source y is read unsigned.
     * Four bytes per icon, at offsets 8 and 12: width, height, source x and source y (read
     * unsigned) inside background.
     */
    private static byte[] umpireData;
    /**
     * Holds a millisecond reading, cast to int like System.currentTimeMillis() in states 14 and
     * 23, which hold off their frame countdown for 3000 ms after it.
     * Millisecond time truncated to int; drawStatus shows only an icon until 3000 ms after it.
     */
    private static int startTime = -1;
    private static Image[] duckImages;
    private static byte[] duckData;
    /**
     * Offscreen panels: [0] is the 72x27 score panel, [1] the 36x9 opponent panel created on
     * demand.
     */
    private static Image[] hudImages;
    private static Image bowlMeterImage;
    private static byte[] bowlMeterData;
    private static Image bowlMarkerImage;
    /**
     * Six bytes per frame: clip width, clip height, source x offset, source y offset, anchor x and
     * anchor y. Frames start at multiples of 6, for example 0, 6, 12, 24 or 42.
     */
    private static byte[] bowlMarkerData;
    private static Image noBallImage;
    private static Image hawkEyeImage;
    private static short[] atanTable;
    public static int[] sinTable;
    private static Random random = new Random();
    public static int subState;
    private static int previousPhase;
    /**
     * Despite its name, holds a state number: several states finish with setSubState(timer), and
     * this code stores 13 or 15 in it.
     */
    private static int followingPhase;
    /**
     * Cursor in the pause menu of state 4, kept in 0..optionCount-1 by the wraparound key
     * handling.
     */
    private static int pauseSelection;
    /**
     * Half-width of the menu panel in pixels, changed in steps of 8.
     */
    private static int pauseBoxHalfWidth;
    /**
     * Half-height of the menu panel minus 5, changed in steps of 4.
     */
    private static int pauseBoxInnerHalfHeight;
    /**
     * Sub-phase of the pause menu; handleKey only accepts menu keys while it is 3 or 6, and
     * opening the menu sets it to 1.
     * Menu panel phase: 1 widen, 2 heighten, 3 open, 4 lower, 5 narrow, 0 closed; 6 is an open
     * panel with its own two entries.
     */
    private static int pauseBoxStage;
    /**
     * Counts handleKey calls since a shot key was taken in state 11; state 12 only accepts a
     * repeat of that key while it is below 8.
     */
    private static int shotKeyCount;
    /**
     * Key code of the shot key chosen in state 11; state 12 compares new keys against it.
     */
    private static int shotKey;
   /**
    * Fixed-point ball state. It starts null, and resetDelivery writes indexes 1, 2, 9, 10 and 11, so
    * it must be allocated with at least 12 entries before resetDelivery runs.
     * Layout: 0..2 position and 3..5 velocity, all in 16.16 fixed point (the code shifts right by
     * 16 to get whole units); 6..8 the previous position; 9 the count of ground contacts; 10 set
     * to 1 once the ball has come to rest; 11 a sideways acceleration that is added to the x
     * velocity on every step.
     */
    private static int[] ballPhysics = null;
   /**
    * resetDelivery resets this to 0 and 884, the same 884 it gives runnerPos.
     * Only index 0 is moved here, in steps of 5 by keys 1 and 2 in state 10, and it is clamped to
     * -60..30 or -30..60 depending on battingStats of the current side.
     * Index 0 is the x origin of the contact boxes and index 1 is the y line, in whole units,
     * where the bat meets the ball.
     * World x and depth that drawScene projects to get the screen origin for the batsmanData
     * sprite.
     */
    private static int[] batsmanPos = {0, 0};
    /**
     * Either 0 or 1, the striker's slot in creaseBatsmen, ballsFaced and hurtBallsLeft; it flips at
     * each over's end.
     */
    private static int strikerIndex;
    private static int hitterIndex;
   /**
    * Maps strikerIndex to a row of battingStats; column 0 of that row chooses the batsman sprite
    * path and the ±56 batsman offset.
    * The two active slots of the current side. initInnings fills them from
    * MenuScreen.slotOrderTable, while generateTarget stores raw slot indexes.
     * Player ids of the two batsmen at the crease, looked up in slotOrderTable by battingPositionOf.
     * Two entries picked by strikerIndex, hitterIndex or dismissedIndex; the value picked feeds
     * battingPositionOf and battingStats, and a completed run flips strikerIndex between them.
     * Indexed by hitterIndex in updateFielding; the value it holds is passed to battingPositionOf to
     * pick a slot.
     */
    public static int[] creaseBatsmen = {0, 1};
    /**
     * Per side and batting position, 1 while that batsman is still in and 0 once out;
     * pickNewBatter only takes positions still at 1.
     * One row per side, indexed by battingSide, with one slot per battingPositionOf result; state 22
     * sets the current slot to 0.
     * One row per side, chosen by battingSide, with eleven slots each. The category-2 step sets a
     * slot's availability to 0, sets its dismissalTypes entry to 1 and subtracts runsThisBall from its
     * batsmanRuns entry. All three tables are saved whole, so changing a row length changes the
     * save layout.
     */
    public static int[][] activeFlags = {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
    /**
     * Same layout as activeFlags, starting at -1; state 22 writes 2 into the current slot.
     * One row per side, indexed through battingPositionOf; drawStatus gives 0, 2 and 3 their own
     * layouts and maps any other value, including the initial -1, to the two-line layout.
     */
    public static int[][] dismissalTypes = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
   /**
    * Per-slot amounts. In every preset and in generateTarget, a side's row sums to that side's
    * teamRuns total.
     * Same layout again; state 2 adds one per completed run, and states 14 and 23 test the slot
     * for zero to choose between state 25 and the next state.
     * Per-side numbers shown right-aligned beside each name in drawInfoPanel and drawStatus,
     * indexed like dismissalTypes.
     */
    public static int[][] batsmanRuns = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    private static int dismissedIndex;
    private static int batsmanFrame;
    private static int batsmanFrameStep;
    private static int batsmanFrameTimer;
    /**
     * -1 means no shot chosen yet; state 11 only reads shot keys, and only asks chooseAiAction,
     * while no choice is held.
     */
    private static int shotType;
    private static boolean swingFinished;
    private static boolean ballHit;
    /**
     * Position of the run between the two ends, which state 2 clamps to -884 and 884; crossing 0
     * completes a run.
     */
    private static int runnerPos;
    /**
     * Per-tick step of the run: 40 or -40 while running, 0 when stopped.
     */
    private static int runnerStep;
    private static int runnerFrame;
    private static int runnerFrameTick;
    private static int batsmanVariant;
    private static int[] hurtBallsLeft = {0, 0};
    /**
     * Balls faced by each of the two current batsmen, cleared when a new one comes in.
     */
    private static int[] ballsFaced = {0, 0};
    /**
     * Tick reference for the 20-tick flight limit in state 12.
     */
    private static int hitTick;
    private static int keeperScreenX;
    private static int keeperFrame = 0;
    private static int keeperX;
    private static int keeperFrameTick;
    private static int keeperFrameStep;
   /**
    * Indexed by the team id passed to shuffleOrder, so that id must lie in 0..15; the entry
    * becomes slot 0 of the shuffled order.
    */
    public static int[] keeperSlots = {6, 6, 6, 6, 2, 6, 7, 2, 1, 4, 4, 1, 5, 2, 9, 5};
    private static int stumpsScreenY;
    private static int wicketFrame;
    private static int wicketFrameTick;
    private static boolean stumpsBroken;
    /**
     * Two rows of six 16.16 values: x, y, z positions followed by x, y, z velocities.
     */
    private static int[][] bails;
    private static boolean bailsFlying;
    private static int flatBailIndex;
    private static int bailSpinTick;
    private static int brokenWicketY;
    /**
     * Index into releaseSlotX; handleKey keeps it in 1..3 when bowlingStats[currentBowler][4] is 0 and
     * in 0..2 when it is 1, so it never leaves the four entries.
     */
    private static int releaseSlot;
    /**
     * State 11 shifts the selected entry left by 16 into fielderPos[1][0].
     * Launch x, in whole units, for each value of releaseSlot (0..3). drawReleaseArrow uses the same
     * index for its marker positions.
     */
    private static int[] releaseSlotX = {-157, -78, 78, 157};
    private static int deliveryChoice;
    private static int deliveryType;
    /**
     * Aim point in whole units: x is clamped to -157..157 and y to 588..884 by updateAim.
     * computeLaunch aims at it and drawBowlMarker draws at it.
     */
    private static int[] aimOffsets = {0, 0};
    /**
     * Both components are moved in steps of 2 by state 7 keys and held in -10..10.
     * Per-tick velocity of the aim point. updateAim moves it one unit closer to zero on each
     * call.
     */
    private static int[] aimDrift = {0, 0};
    /**
     * Run-up progress. It climbs by 20 per advanceRunUp call, and launch happens once it
     * reaches -1128.
     */
    private static int runUpY;
    private static int deliveryTiming;
    /**
     * Index of the current bowler into bowlingStats and oversBowled, chosen by chooseNextBowler.
     */
    public static int currentBowler;
    private static int runUpStyle;
    private static int bowlerFrame;
    private static int bowlerFrameTick;
   /**
    * initInnings sets these back to -1 and 1 for both sides.
     * Bowlers of the last two overs, newest first; -1 means none yet.
     */
    private static int[] recentBowlers = {-1, -1};
    private static int[] spellLengths = {1, 1};
    /**
     * Overs bowled by each of the 14 fielders, raised for currentBowler at each over's end;
     * canBowl caps it and chooseNextBowler clears it when its preference row runs out.
     */
    public static int[] oversBowled = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int deliverySpeed;
    private static short[][][][] aiAimTargets = {{{{12, 718}, {33, 862}, {-36, 673}}, {{-15, 706}, {12, 598}, {-12, 755}}},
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
            {{{102, 787}, {39, 769}, {-6, 736}}, {{30, 715}, {-51, 766}, {100, 748}}}};
    private static int fieldingPhase;
    /**
     * Fielder positions in 16.16 fixed point as {x, y}. Entries 0 and 1 are always sent to the
     * pitch ends at y = ±1004 units, and the rest are candidates for chasing the ball.
     */
    private static int[][] fielderPos;
    public static int fieldSetting;
    public static int chosenFieldSetting;
    /**
     * Holds fielder indices, not scores: for each of the two targets in chaseTargets, the
     * fielder assignFielders chose to chase it.
     */
    private static int[] chaserRows;
    /**
     * Two predicted ball positions in 16.16 fixed point, filled by predictLanding: [0] where the ball
     * comes down to the target height, and [1] ten velocity steps beyond that.
     */
    private static int[][] chaseTargets;
    private static int[][] homeFielderPositions;
    /**
     * False after throwBall; the first category-3 frame only sets it and starts the wait clock.
     */
    private static boolean holdStarted;
    /**
     * Index of the fielder that last came within reach of the ball, set by moveFielder; 0 or 1
     * means an end fielder holds it.
     */
    private static int fielderWithBall;
    /**
     * frameTime of the last assignFielders call; category 0 reassigns chasers once more than one
     * frame has passed since then.
     */
    private static int targetsPickedAt;
    /**
     * Set by throwBall; while it is true isBallFarAway returns false.
     */
    private static boolean ballThrown;
    private static int[] fielderPool = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int[] fielderIds = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Set by throwBall; while it is true the outfielder branch of category 3 throws no more.
     */
    private static boolean throwInFlight;
    /**
     * Touch count in ballPhysics[9] at the moment of the last throwBall; moveFielder compares
     * against it.
     */
    private static int bouncesAtThrow;
    public static int[] teamOrder;
    /**
     * Two permutations of 0 to 15, picked by edition; the second differs only in its first three
     * entries, which run 1, 2, 0.
     */
    public static int[][] teamOrders = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
            {1, 2, 0, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}};
    /**
     * The inverse of teamOrder, filled by the constructor, so inverseTeamOrder[teamOrder[i]] == i.
     */
    public static int[] inverseTeamOrder;
    /**
     * Packed 0xAARRGGBB colours indexed by team id; drawField paints fielders with one of them.
     */
    public static int[] colorPalette = {-3983263, -527833, -14664000, -15632641, -10838456, -3444224, -13553359, -13089591,
            -9105389, -15843966, -15985865, -14667923, -14785214, -16486583, -3587328, -9760994};
    /**
     * Each row is {left x, top z, right x, bottom z} relative to batsmanPos[0]. For checkBatContact, row
     * shotType-1 is the contact box. Row 0's left edge, row 6's right edge and row 0's top also
     * bound the area in which a missed ball counts as inside.
     */
    private static int[][] shotZones = {{-130, 186, 10, 106}, {10, 186, 150, 116}, {-119, 122, 11, -20}, {-50, 102, 30, -20},
            {-60, 122, 30, 20}, {-30, 142, 70, -20}, {20, 120, 90, -20}};
    /**
     * Each entry is an {x, z} point. chooseAiAction compares the ball's integer x and z against
     * these points, mirroring x when battingStats[...][0] is not 1.
     */
    private static int[][] aiShotPoints = {{9, 170}, {-60, 126}, {50, 126}, {-19, 42}, {0, 42}, {0, 42}, {30, 42}, {55, 42}};
    /**
     * Per-player stat columns as read here: [0] equal to 1 keeps x as given and otherwise mirrors
     * it, [1] scales timing tolerance, [2] sets reach and hit chance, [3] sets power, and [4] is a
     * percent chance of turning action 4 into 6.
     */
    public static int[][] battingStats;
    public static int[][] bowlingStats;
    public static int humanBatting;
    public static int inningsIndex;
    public static int[] teamIds = {0, 0};
    public static int startOver;
    /**
     * Compared with currentOver as the innings over limit, and must be one of the lengths listed
     * in canBowl.
     */
    public static int oversPerInnings;
    public static int currentOver;
    public static int ballsLeft;
    public static int battingSide;
    public static int[] teamRuns = {0, 0};
    public static int[] teamExtras = {0, 0};
    private static int runsThisBall;
    public static int[] teamWickets = {0, 0};
    private static boolean wicketCounted;
    public static int[] scoresAfterThreeOvers = {0, 0};
    /**
     * Text id of the upper line of the bottom bar, or -1 for a single centered line.
     */
    private static int messageHeading;
    private static int messageText;
    /**
     * Zone reached by the ball, 0 to 5, set by checkBallZone; drawScene draws the ball and its
     * shadow only while this is -1.
     */
    private static int keeperSequence;
    private static boolean wideBall;
    public static boolean lastBallExtra;
    private static boolean noBall;
    public static boolean bowlingInProgress;
    public static boolean battingInProgress;
    public static int venue;
    private static boolean wicketFell;
    private static int overParity;
    public static int challengeIndex;
    public static int challengeResult;
    private static int sixCount;
    private static int boundaryKind;
    private static boolean lbwAppeal;
    private static boolean lbwGiven;
    private static int overviewShown;
    /**
     * Rows indexed by lastDeliveryRow record each launch as start x, the three velocities and the
     * deliveryType. The legend drawn in state 27 uses the same slot.
     */
    private static int[][] deliveryRecords;
    private static int replayRow;
    private static int lastDeliveryRow;
    public static int[] lastBattedSlots = {0, 0};
    /**
     * Vertical slide of the score panel, zero or negative; it shortens the panel's clip and shifts
     * the opponent panel horizontally.
     */
    private static int hudSlideOffset;
    /**
     * Slide direction of the score panel: 0 moves it down into view, 1 pulls it up so it can be
     * rebuilt.
     */
    private static int hudSlideState;
    private static boolean opponentStripShown;
    private static int duckX;
    private static int duckFrame;
    private static int duckFrameTick;
    private static boolean duckFrameRising;
    private static boolean extraLife;
    /**
     * Tick counter that updateState increments on every tick except in state 4, so frame-based
     * waits stop while the pause menu is open.
     * Frame clock that targetsPickedAt and clockMark are measured against.
     */
    private static int frameTime;
    /**
     * Start tick of the current timed wait; setting it to frameTime - 50 makes a 50-tick wait
     * finish on the next check.
     */
    private static int clockMark;
    private static int soundDelayStart;
    private static boolean soundPlayed;
   /**
    * Compared position by position with each row of cheatCodes. Every row entry is positive, so
    * after initInnings fills this with -1 no row can match until all eight entries are replaced.
     * Eight answer slots, -1 when empty, filled in order with 1 or 2 by keys 1 and 2 in menu phase
     * 6; cheatKeyCount is the write cursor and stops at the array length.
     */
    public static int[] cheatKeys = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int cheatKeyCount;
    public static int matchedCheatCode;
   /**
    * Four candidate patterns of eight. checkCheatCode stores the index of the first row equal to
    * cheatKeys in matchedCheatCode, and rows 0 to 2 carry extra effects.
    */
    private static int[][] cheatCodes = {{1, 1, 2, 2, 1, 2, 2, 2}, {2, 2, 1, 1, 2, 1, 1, 1}, {1, 2, 1, 2, 2, 2, 1, 1},
            {4, 8, 4, 4, 4, 8, 8, 8}};
    private static boolean lastBallNoticePending = false;
    /**
     * Millisecond deadline for the intro in state 5; it is set only while it is 0.
     */
    private static int lastBallNoticeDeadline;
    private static Image overlayImage;
    public static String editionSuffix;
    /**
     * The loop clears this at the start of each frame; if a step sets it, both the repaint and the
     * frame sleep are skipped for that frame.
     */
    public static boolean skipRepaint = false;
    /**
     * Each 14-entry row runs through eight consecutive frame numbers and then repeats the last
     * one. Row 0 differs: it holds 26 four times before going on to 31.
     */
    public static int[][] batsmanShotFrames = {{24, 25, 26, 26, 26, 26, 27, 28, 29, 30, 31, 31, 31, 31},
            {8, 9, 10, 11, 12, 13, 14, 15, 15, 15, 15, 15, 15, 15},
            {32, 33, 34, 35, 36, 37, 38, 39, 39, 39, 39, 39, 39, 39}, {0, 1, 2, 3, 4, 5, 6, 7, 7, 7, 7, 7, 7, 7},
            {16, 17, 18, 19, 20, 21, 22, 23, 23, 23, 23, 23, 23, 23},
            {64, 65, 66, 67, 68, 69, 70, 71, 71, 71, 71, 71, 71, 71},
            {72, 73, 74, 75, 76, 77, 78, 79, 79, 79, 79, 79, 79, 79},
            {56, 57, 58, 59, 60, 61, 62, 63, 63, 63, 63, 63, 63, 63},
            {48, 49, 50, 51, 52, 53, 54, 55, 55, 55, 55, 55, 55, 55}};
    /**
     * Each entry equals the final, held value of the matching row of batsmanShotFrames, for example
     * 31 for row 0 and 55 for row 8.
     * For shots 1–7, each entry equals the upper end of that shot's swing window in checkBatContact.
     * stepAnimation therefore marks the shot as swingFinished once batsmanFrame reaches the end of its
     * window.
     */
    public static int[] batsmanShotEndFrames = {31, 15, 39, 7, 23, 71, 79, 63, 55};
    /**
     * 28 entries rise from 40 to 47 and fall back to 41, each value repeated twice, so stepping
     * through them cyclically swings back and forth.
     * A 28-entry ping-pong cycle from 40 up to 47 and back, used as the waiting stance when no
     * shot is in progress.
     */
    public static int[] batsmanIdleFrames = {40, 40, 41, 41, 42, 42, 43, 43, 44, 44, 45, 45, 46, 46, 47, 47, 46, 46, 45, 45, 44, 44,
            43, 43, 42, 42, 41, 41};

    public Tracker(MIDlet midletArg) {
        midlet = midletArg;
        Font.getFont(32, 1, 0);
        keyMap = new byte[256];
        fileBuffer = new byte[4];
        // Edition 1 with an empty suffix is the default. A matching MIDlet-Name switches to 0, and
        // the GAMEEDITION property, when it says RP or BL, overrides both and sets the image
        // suffix.
        edition = 1;
        editionSuffix = "";
        if (readAppProperty("MIDlet-Name").equals("Brian Lara Cricket")) {
            edition = 0;
        }
        // Any exception in this block leaves the edition and suffix chosen just above.
        try {
            if (readAppProperty("GAMEEDITION").equals("RP")) {
                edition = 1;
                editionSuffix = "_RP";
            } else if (readAppProperty("GAMEEDITION").equals("BL")) {
                edition = 0;
                editionSuffix = "_BL";
            }
        } catch (Exception ex) {}
        // A non-numeric ms-upSell value throws and leaves upSellType at its initial 0. A value of 2
        // is kept only when a URL is also given, otherwise it drops back to 0.
        try {
            String upsell;
            if ((upsell = readAppProperty("ms-upSell")) != null) {
                upSellType = Integer.valueOf(upsell);
            }
            if (upSellType != 0) {
                upSellUrl = readAppProperty("ms-upSellUrl");
                if (upSellType == 2 && upSellUrl == null) {
                    upSellType = 0;
                }
            }
        } catch (Exception ex) {}
        // This must come after the edition is chosen, because edition 0 or 1 is used directly as
        // the row index.
        teamOrder = teamOrders[edition];
        effects = new SoundPlayer(midlet);
        SoundPlayer.loadWavs(soundNames, 7, 0);
        menuScreen = new MenuScreen(this, midlet);
        loadSinTable();
        // sinTable is passed to the scene first, and only then is the static reference cleared,
        // so this class no longer holds the table when the gc hint runs.
        wireframeScene = new WireframeScene(sinTable, this);
        sinTable = null;
        System.gc();
        for (int i = 0; i < 256; i++) {
            keyMap[i] = 0;
        }
        // map key codes (low byte) to action bits
        keyMap[50] = 4;
        keyMap[56] = 8;
        keyMap[52] = 1;
        keyMap[54] = 2;
        keyMap[53] = 16;
        keyMap[35] = 16;
        keyMap[42] = 32;
        // keyPressed masks codes with 0xff, so negative codes land in the top of the table: for
        // example -3 & 0xff is 253, which is where entries 249 to 255 come from.
        keyMap[253] = 1;
        keyMap[252] = 2;
        keyMap[255] = 4;
        keyMap[254] = 8;
        keyMap[251] = 16;
        keyMap[250] = 64;
        keyMap[249] = 32;
        battingStats = new int[14][5];
        bowlingStats = new int[14][5];
        deliveryRecords = new int[6][6];
        // Enters the logo state, which records the splash start time and loads the first logo
        // image.
        setState(1);
        firstMenuLoad = true;
        // With edition 1, teamOrder[0] is 1, so inverseTeamOrder[1] becomes 0; teamOrder[2] is 0,
        // so inverseTeamOrder[0] becomes 2.
        inverseTeamOrder = new int[16];
        for (int i = 0; i < 16; i++) {
            inverseTeamOrder[teamOrder[i]] = i;
        }
        // paint draws nothing until this is set, so frames requested during construction stay
        // blank.
        loaded = true;
    }

    /**
     * Creates the loop thread only when none is recorded, so repeated calls while it runs start
     * nothing new.
     */
    public final synchronized void start() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    private static synchronized void stopThread() {
        gameThread = null;
    }

    /**
     * Reads until len bytes have arrived or the stream ends. The end of the stream and any
     * exception both return quietly, leaving the rest of the buffer as it was.
     */
    private static void readFully(InputStream in, byte[] buf, int off, int len) throws Exception {
        try {
            int count;
            for (; len > 0; len -= count) {
                if ((count = in.read(buf, off, len)) < 0) {
                    return;
                }
                off += count;
            }
            return;
        } catch (Exception ex) {}
    }

    /**
     * The caller must know the resource's byte size. A shorter stream leaves the trailing bytes
     * zero, and any failure to open or read returns null.
     */
    public static byte[] loadBytes(String name, int size) {
        byte[] data;
        try {
            InputStream in = ((BLIC2007) midlet).openResource(name);
            data = new byte[size];
            readFully(in, data, 0, size);
            in.close();
        } catch (Exception ex) {
            data = null;
        }
        return data;
    }

    /**
     * size is a byte count. Each pair is read little-endian, so bytes 0x34 then 0x12 become
     * 0x1234; an odd size drops the final byte, and failure returns null.
     */
    public static short[] loadShorts(String name, int size) {
        short[] data;
        try {
            InputStream in = ((BLIC2007) midlet).openResource(name);
            data = new short[size >> 1];
            for (int k = 0; k < size >> 1; k++) {
                readFully(in, fileBuffer, 0, 2);
                data[k] = (short) (fileBuffer[0] & 0xff | (fileBuffer[1] & 0xff) << 8);
            }
            in.close();
        } catch (Exception ex) {
            data = null;
        }
        return data;
    }

    /**
     * The first eight bytes of paletteData give, little-endian, the offset in pngData and the size of one
     * frame's block. Frame k's block starts at 8 + size * k and is copied into pngData, and then the
     * first length bytes of pngData are decoded. With size 48 and paletteIndex 2, paletteData[104..151] are copied.
     * pngData is changed in place, so it keeps the last palette written into it.
     */
    public static Image loadPaletteImage(byte[] pngData, byte[] paletteData, int length, int paletteIndex) {
        Image image = null;
        try {
            int offset = paletteData[0] & 0xff | (paletteData[1] & 0xff) << 8 | (paletteData[2] & 0xff) << 16 | (paletteData[3] & 0xff) << 24;
            int size = paletteData[4] & 0xff | (paletteData[5] & 0xff) << 8 | (paletteData[6] & 0xff) << 16 | (paletteData[7] & 0xff) << 24;
            System.arraycopy(paletteData, 8 + size * paletteIndex, pngData, offset, size);
            image = Image.createImage(pngData, 0, length);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("error in png_setpalette(): ").append(ex).toString());
        }
        return image;
    }

    public final void hideNotify() {}

    /**
     * Returning to the foreground drops any held key and asks the menu to redraw. During play or
     * the pre-play countdown it switches to sub-state 4, which loads the paused overlay, unless
     * that sub-state is already active. The countdown state also prepares the turn and sets the
     * paused flag.
     */
    public final void showNotify() {
        heldKeys = 0;
        pendingKeyAction = 0;
        if (menuScreen != null) {
            MenuScreen.redrawCount = 10;
        }
        if ((gameState == 16 || gameState == 8) && subState != 4) {
            setSubState(4);
            heldKeys = 0;
            pauseBoxHalfWidth = 1;
            pauseBoxInnerHalfHeight = 9;
            pauseBoxStage = 1;
            if (gameState == 8) {
                prepareDelivery();
                pausedWhileLoading = true;
            }
        }
    }

    public final void keyRepeated(int keyCode) {}

    public final void keyReleased(int keyCode) {
        heldKeys = 0;
    }

    /**
     * Stores the mapped bits in both fields; an unmapped key stores 0 and so acts as a release.
     */
    public final void keyPressed(int keyCode) {
        heldKeys = keyMap[keyCode & 0xff] & 0xff;
        pendingKeyAction = heldKeys;
    }

    /**
     * Any Throwable ends the thread silently. A state not listed here does nothing but still
     * repaints and sleeps.
     */
    public final void run() {
        try {
            while (gameThread != null) {
                int start = (int) System.currentTimeMillis();
                skipRepaint = false;
                switch (gameState) {
                    case 1:
                        updateLogo();
                        break;
                    case 2:
                        releaseResources();
                        // In this state releaseResources runs every frame, ahead of the intro
                        // step.
                        tickMenuLoad();
                        break;
                    case 4:
                        MenuScreen.onKeyPressed(pendingKeyAction);
                        heldKeys = 0;
                        pendingKeyAction = 0;
                        break;
                    case 8:
                        tickMatchLoad();
                        break;
                    case 16:
                        handleKey(heldKeys);
                        updateState();
                        break;
                    default:
                        break;
                }
                if (!skipRepaint) {
                    repaint();
                    serviceRepaints();
                }
                if (!skipRepaint) {
                    // aim for a frame time of about 66 ms
                    int delay;
                    // Sleeps whatever is left of 66 ms after the frame's work, with a minimum of
                    // 5. Work taking 20 ms sleeps 46 ms, while work taking 70 ms gives -4, which
                    // is raised to 5.
                    if ((delay = 66 - ((int) System.currentTimeMillis() - start)) < 5) {
                        delay = 5;
                    }
                    if (delay > 0) {
                        try {
                            Thread.sleep(delay);
                        } catch (Exception ex) {}
                    }
                }
                // Checked after the frame is drawn; stopThread clears gameThread, so the while
                // condition then ends the loop.
                if (gameState == 64) {
                    stopThread();
                    midlet.notifyDestroyed();
                }
            }
            return;
        } catch (Throwable ex) {
            return;
        }
    }

    /**
     * States 2 and 8 both show the same loading bar; only the logic run in the loop differs
     * between them.
     */
    public final void paint(Graphics graphics) {
        if (loaded) {
            switch (gameState) {
                case 1:
                    drawLogo(graphics);
                    return;
                case 2:
                    drawLoadingBar(graphics);
                    return;
                case 4:
                    MenuScreen.drawScreen(graphics);
                    return;
                case 8:
                    drawLoadingBar(graphics);
                    return;
                case 16:
                    paintState(graphics);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every state change clears the held-key bits. States 2 and 8 only prime countdown here, and
     * the loop then drives their loading stage by stage.
     */
    public static void setState(int state) {
        heldKeys = 0;
        gameState = state;
        switch (state) {
            case 1:
                splashStart = (int) System.currentTimeMillis();
                try {
                    logoImage = ((BLIC2007) midlet).loadImage("/ddl.png");
                    logoStage = 0;
                    return;
                } catch (Exception ex) {
                    return;
                }
            case 2:
            case 8:
                // With the keeper images already loaded and the match in a battingInProgress or
                // batting-first state, loading starts after 5 frames instead of 10.
                if (keeperImages != null && (battingInProgress || bowlingInProgress)) {
                    countdown = 5;
                    return;
                }
                countdown = 10;
                return;
            case 4:
                pendingKeyAction = 0;
                break;
            case 16:
                return;
            case 32:
                return;
            default:
                break;
        }
    }

    /**
     * The previous sub-state is saved in previousPhase before the switch, and case 27 depends on it.
     */
    public static void setSubState(int sub) {
        previousPhase = subState;
        subState = sub;
        switch (sub) {
            case 4:
                try {
                    overlayImage = ((BLIC2007) midlet).loadImage("/paused.png");
                    return;
                } catch (Exception ex) {
                    break;
                }
            case 7:
                keeperFrameStep = -1;
                keeperFrameTick = 1;
                return;
            case 14:
            case 23:
                startTime = (int) System.currentTimeMillis();
                soundPlayed = false;
                return;
            case 27:
                // When coming back from sub-state 4 (paused) the current entry is kept. Otherwise,
                // bonus mode jumps straight to lastDeliveryRow and normal play moves to the next
                // entry.
                if (previousPhase != 4) {
                    if (lbwAppeal) {
                        replayRow = lastDeliveryRow;
                    } else {
                        replayRow++;
                    }
                    // While replayRow is at or below lastDeliveryRow, row replayRow of deliveryRecords goes
                    // both to WireframeScene.setup and into ballPhysics slots 0 and 3 to 5, with
                    // the same two fixed values in slots 1 and 2. Column 4 becomes deliveryType,
                    // slots 9 to 11 are cleared and the frame timer restarts.
                    if (replayRow <= lastDeliveryRow) {
                        WireframeScene.setup(deliveryRecords[replayRow][0], -36962304, 19660800, deliveryRecords[replayRow][1], deliveryRecords[replayRow][2], deliveryRecords[replayRow][3], replayRow);
                        ballPhysics[0] = deliveryRecords[replayRow][0];
                        ballPhysics[1] = -36962304;
                        ballPhysics[2] = 19660800;
                        ballPhysics[3] = deliveryRecords[replayRow][1];
                        ballPhysics[4] = deliveryRecords[replayRow][2];
                        ballPhysics[5] = deliveryRecords[replayRow][3];
                        deliveryType = deliveryRecords[replayRow][4];
                        ballPhysics[9] = 0;
                        ballPhysics[10] = 0;
                        ballPhysics[11] = 0;
                        frameTime = 0;
                        ballHit = false;
                        return;
                    }
                    // Past lastDeliveryRow, replayRow is parked at 6, one past the last of deliveryRecords's
                    // six rows.
                    replayRow = 6;
                    return;
                }
                break;
            case 28:
                frameTime = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Category 4 also records the current frameTime as the start of the turn.
     */
    private static void setPhase(int newPhase) {
        fieldingPhase = newPhase;
        switch (newPhase) {
            case 0:
                return;
            case 4:
                clockMark = frameTime;
                break;
            default:
                break;
        }
    }

    /**
     * Draws on a fixed 128 by 160 area. The anchor 17 combines Graphics.HCENTER and Graphics.TOP,
     * so the caption is centred on x = 64.
     */
    private static void drawLoadingBar(Graphics graphics) {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(16316664);
        graphics.fillRect(0, 0, 128, 160);
        MenuScreen.setFontIndex(0);
        int recordOffset = MenuScreen.getRecordOffset(18, 0);
        // The caption sits four line heights above the bottom edge, and the 98-pixel track sits
        // one line height plus 2 pixels below it.
        int captionY = 160 - (MenuScreen.fontHeights[0] << 2);
        MenuScreen.drawRecordRow(graphics, recordOffset, 64, captionY, 17, false);
        int lineY = captionY + (MenuScreen.fontHeights[0] + 2);
        graphics.setColor(-3223858);
        graphics.fillRect(15, lineY, 98, 2);
        graphics.setColor(0);
        // The fill grows across load stages 0 to 12, using 16.16 fixed point. At countdown -6,
        // (6 << 16) / 12 is 32768, times 98 is 3211264, and shifted right by 16 gives 49 pixels,
        // half the track.
        if (countdown <= 0 && -countdown <= 12) {
            graphics.fillRect(15, lineY, (-countdown << 16) / 12 * 98 >> 16, 2);
        }
    }

    /**
     * Runs one load stage per frame. Menu resources are released at stage 0, and a nonzero
     * restartLoad after any stage restarts the whole sequence 5 frames later.
     */
    private static void tickMatchLoad() {
        countdown--;
        if (countdown == 0) {
            MenuScreen.releaseImages();
            restartLoad = 0;
        }
        if (countdown <= 0) {
            loadStage(-countdown);
            if (restartLoad != 0) {
                releaseResources();
                countdown = 5;
                return;
            }
            // Stage 12 is the last: game data is initialised and then the waiting state is
            // entered.
            if (-countdown == 12) {
                resetDelivery();
                setState(nextState);
            }
        }
    }

    /**
     * Works like tickMatchLoad but uses the board's loader, which returns 1 on success.
     */
    private static void tickMenuLoad() {
        countdown--;
        if (countdown == 0) {
            releaseResources();
        }
        if (countdown <= 0) {
            // A failed stage releases menu resources and retries from stage 0 after 20 frames.
            // After stage 12 it enters nextState and clears active.
            if (menuScreen.loadStep(-countdown) == 1) {
                if (-countdown == 12) {
                    setState(nextState);
                    firstMenuLoad = false;
                    return;
                }
            } else {
                MenuScreen.releaseImages();
                countdown = 20;
            }
        }
    }

    /**
     * Each 2000 ms the next image is loaded and the stage advances, even if loading failed. The
     * logo from setState shows at stage 0, logo0 at stage 1 and the edition's title at stage 2,
     * about six seconds in all.
     */
    private static void updateLogo() {
        if ((int) System.currentTimeMillis() - splashStart >= 2000) {
            try {
                if (logoStage == 0) {
                    logoImage = ((BLIC2007) midlet).loadImage("/logo0.png");
                } else if (logoStage == 1) {
                    logoImage = ((BLIC2007) midlet)
                            .loadImage(new StringBuffer().append("/title").append(editionSuffix).append(".png").toString());
                }
            } catch (Exception ex) {}
            logoStage++;
            splashStart = (int) System.currentTimeMillis();
        }
        // From stage 3 the image is released and the intro loading state begins, with the menu as
        // its target.
        switch (logoStage) {
            case 0:
            case 1:
            case 2:
                return;
            default:
                logoImage = null;
                System.gc();
                nextState = 4;
                setState(2);
                return;
        }
    }

    /**
     * Each stage fills its own background colour and draws the current image centred at the top;
     * the title is drawn 5 pixels higher.
     */
    private static void drawLogo(Graphics graphics) {
        switch (logoStage) {
            case 0:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 160);
                graphics.drawImage(logoImage, 64, 0, 17);
                return;
            case 1:
                graphics.setColor(-15658752);
                graphics.fillRect(0, 0, 128, 160);
                graphics.drawImage(logoImage, 64, 0, 17);
                return;
            case 2:
                graphics.setColor(-1);
                graphics.fillRect(0, 0, 128, 160);
                graphics.drawImage(logoImage, 64, -5, 17);
                break;
            default:
                break;
        }
    }

    /**
     * candidate % (max + 1) lies strictly between -(max + 1) and max + 1, and it keeps the sign of
     * candidate. Values outside [min, max] are rejected and drawn again. With min 2 and max 5, a
     * candidate of 13 gives 1 and is rejected, while 17 gives 5 and is returned.
     */
    public static int randomInRange(int min, int max) {
        int value = 0;
        int found = 0;
        while (found == 0) {
            if ((value = random.nextInt() % (max + 1)) >= min && value <= max) {
                found = 1;
            }
        }
        return value;
    }
    /*
     * Loads and frees the match screen's images and binary tables in numbered stages, and rebuilds the
     * per-delivery field state. loadStage is driven through stages 1 to 7 in order. Stage 1 sets the
     * loadingAssets flag only when no keeper sprites exist, stages 2 to 6 load only while that flag is set,
     * and stage 6 clears it, so the heavy assets load once per full release. Stage 7 always runs and
     * rebuilds fielder positions, lookup tables and working arrays. releaseResources reverses this in
     * two tiers: per-delivery arrays are always dropped, while graphics and trig tables are kept when
     * battingInProgress or bowlingInProgress is set.
     */


   /**
    * Must be called with states in ascending order, because later stages read what earlier ones
    * built. Any exception is caught and printed, so a failed stage leaves some fields set and
    * others null, and the method still returns normally.
    */
   private static void loadStage(int stage) {
      try {
         switch (stage) {
            case 1:
               if (keeperImages == null) {
                  // Set before loading so that stages 2 to 6 on this pass know the assets are
                  // missing.
                  Tracker.loadingAssets = true;
                  loadKeeper();
               }
               break;
            case 2:
               if (Tracker.loadingAssets) {
                  pitchBgImage = ((BLIC2007) midlet).loadImage("/pbg.png");
                  isoPitchImage = ((BLIC2007) midlet).loadImage("/isoPitch.png");
               }
               break;
            case 3:
               if (loadingAssets) {
                  duckImages = new Image[1];
                  duckImages[0] = ((BLIC2007) midlet).loadImage("/duck.png");
                  loadBowler();
                  umpireImage = ((BLIC2007) midlet).loadImage("/umpire.png");
               }
               break;
            case 4:
               if (loadingAssets) {
                  sidePitchImage = null;
                  // The side-on pitch strip is drawn into a mutable 128x13 image instead of being loaded
                  // from a file. Its white dividers mirror each other about the centre: 10 pairs
                  // with 118, and 20 pairs with 108.
                  sidePitchImage = Image.createImage(128, 13);
                  Graphics g = sidePitchImage.getGraphics();
                  g.setColor(176, 176, 88);
                  g.fillRect(0, 0, 128, 13);
                  g.setColor(0xFFFFFF);
                  g.drawLine(20, 0, 20, 13);
                  g.drawLine(108, 0, 108, 13);
                  g.drawLine(10, 0, 10, 13);
                  g.drawLine(118, 0, 118, 13);

                  Tracker.bowlerData = loadBytes("/bowler.bin", 687);

                  Tracker.noBallImage = ((BLIC2007) midlet).loadImage("/noball.png");
                  Tracker.bowlMarkerImage = ((BLIC2007) midlet).loadImage("/bowlmarker.png");
                  Tracker.hawkEyeImage = ((BLIC2007) midlet).loadImage("/hawkeye.png");
                  Tracker.bowlMeterImage = ((BLIC2007) midlet).loadImage("/bowlmeter.png");
                  loadBatsmanRun();
               }
               break;
            case 5:
               if (loadingAssets) {
                  keeperData = new byte[2][];
                  keeperData[0] = loadBytes("/keeper.bin", 483);
                  // Depends on stage 1, since keeperImages[1] holds the loadSprite set that
                  // loadKeeper built there. The offsets table is derived for 40 entries of the
                  // loaded keeper data.
                  keeperData[1] = mirrorAnimationData(keeperImages[1], keeperData[0], 40);

                  System.gc();

                  bowlerArrowsImage = ((BLIC2007) midlet).loadImage("/bowlerarrows.png");
                  wicketsImage = ((BLIC2007) midlet).loadImage("/wickets.png");

                  ((BLIC2007) midlet).loadImage("/gametopbar.png");
               }
               break;
            case 6:
               if (loadingAssets) {
                  batsmanRunData = new byte[2][75];
                  batsmanRunData[0] = loadBytes("/batsmanrun.bin", 75);

                  loadBytes("/batsmanrun.bin", 75);

                  // Depends on stage 4, which built batsmanRunImages through loadBatsmanRun before
                  // this decode.
                  batsmanRunData[1] = mirrorAnimationData(batsmanRunImages[1], batsmanRunData[0], 6);

                  System.gc();

                  wicketsData = loadBytes("/wickets.bin", 66);

                  bowlMarkerData = loadBytes("/bowlmarker.bin", 60);
                  duckData = loadBytes("/duck.bin", 39);
                  bowlMeterData = loadBytes("/bowlmeter.bin", 30);
                  topBarData = loadBytes("/gametopbar.bin", 12);

                  hudImages = new Image[2];
                  // Slot 0 is a blank mutable 72x27 image for drawing into later; slot 1 stays
                  // null.
                  hudImages[0] = Image.createImage(72, 27);
                  hudImages[1] = null;
                  umpireData = loadBytes("/umpire.bin", 16);
                  bowlerArrowsData = loadBytes("/bowlerarrows.bin", 8);

                  // Clearing the flag ends the one-time load. Only a release that nulls
                  // keeperImages lets stage 1 turn it back on.
                  loadingAssets = false;
                  System.gc();
               }
               break;
            case 7:
               // positions are kept as 16.16 fixed-point values
               fielderPos = new int[11][2];
               // The shorts hold 9 fielders times 2 coordinates for each fieldSetting, so each
               // fieldSetting reads its own block of 18. For example, fieldSetting 1 and i = 2 read
               // fielderPosTable[18] and fielderPosTable[19]. The x value is negated, and both values are shifted into 16.16
               // form.
               short[] fielderPosTable = loadShorts("/fielderpos.bin", 252);


               // Slots 0 and 1 always sit at x = 0. Slot 1's depth comes from runUpY, while
               // slots 2 to 10 come from the table.
               fielderPos[0][0] = 0;
               fielderPos[0][1] = 1949 << 16;
               fielderPos[1][0] = 0;
               fielderPos[1][1] = runUpY << 16;

               for (int i = 2; i < 11; i++) {

                  fielderPos[i][0] = -(fielderPosTable[fieldSetting * 9 * 2 + (i - 2) * 2] << 16);
                  fielderPos[i][1] = (fielderPosTable[fieldSetting * 9 * 2 + (i - 2) * 2 + 1] << 16);
               }

               System.gc();

               // Keeps a copy of every starting position, taken before placeBowler runs.
               homeFielderPositions = new int[11][2];
               for (int i = 0; i < 11; i++) {
                  homeFielderPositions[i][0] = fielderPos[i][0];
                  homeFielderPositions[i][1] = fielderPos[i][1];
               }

               placeBowler();

               // Built only once and freed only by a full release. It holds 1024 decoded entries
               // plus 8 raw shorts copied from atan[24..31] into slots 1024 to 1031. The loop
               // passes atan pairs (0,1), (2,3) … (14,15) with j = 0, 128 … 896, so each pair fills
               // one 128-entry segment.
               if (atanTable == null) {
                  atanTable = new short[1032];
                  short[] atan = loadShorts("/atan.bin", 64);
                  System.arraycopy(atan, 24, atanTable, 1024, 8);
                  int j = 0;
                  for (int i = 0; i < 16; j += 128) {
                     decodeTable(atan, atan[i], j, atan[i + 1]);
                     i += 2;
                  }

                  System.gc();

                  loadSinTable();
               }

               ballPhysics = new int[12];
               bails = new int[2][6];
               chaseTargets = new int[2][2];
               chaserRows = new int[2];

               // project3D returns screen coordinates. Element 1 is kept as stumpsScreenY here, and element
               // 0 of the batsman-position projection becomes keeperScreenX.
               int[] coords = project3D(0, 1004, 0);
               stumpsScreenY = coords[1];

               // Uses the same ±56 choice as loadBatsman, so keeperScreenX is right even when the sprites
               // are not reloaded below.
               keeperX = battingStats[creaseBatsmen[strikerIndex]][0] == 1 ? -56 : 56;
               coords = project3D(keeperX, 1400, 0);
               keeperScreenX = coords[0];
               // For example, fontHeights[1] = 10 gives -(12 * 2) = -24.
               Tracker.hudSlideOffset = -((MenuScreen.fontHeights[1] + 2) * 2);
               buildInfoImages();
               MenuScreen.particleState = new int[10][4];

               // releaseSlot is forced to 1 only when ballsLeft is 6 and lastBallExtra is false;
               // otherwise it keeps its earlier value.
               if (ballsLeft == 6 && !lastBallExtra) {
                  releaseSlot = 1;
               }

               // This applies only when humanBatting is 0. In gameMode 4 with a disabled currentBowler,
               // index 0 is forced. Otherwise deliveryChoice becomes the first index chooseDeliveryType
               // accepts; if 0 and 1 are refused, it becomes 2. With a nonzero humanBatting, both are
               // left unchanged.
               if (MenuScreen.gameMode == 4 && humanBatting == 0 && !isPaceBowler(currentBowler)) {
                  chooseDeliveryType(0);
                  deliveryChoice = 0;
               } else if (humanBatting == 0) {
                  int i;
                  for (i = 0; !chooseDeliveryType(i); ++i);
                  deliveryChoice = i;
               }

               // reload the batsman sprites if the batsman variant changed
               if (batsmanImages == null || batsmanVariant != battingStats[creaseBatsmen[strikerIndex]][0]) {
                  loadBatsman();
               }

               break;
         }
      } catch (Exception e) {
         // The exception is swallowed here, so callers cannot tell a failed stage from a finished
         // one.
         System.out.println("ERROR LOADING SOMETHING");
      }

   }

   /**
    * Drops the previous sprites and collects garbage before allocating the new ones, so both sets
    * are not held at once. Both images are recoloured from the shared palette with the batting
    * team's id. Variant 1 decodes the raw PNG bytes with loadPaletteImage and keeps batsman.bin
    * unchanged; any other variant uses loadSprite and derives 80 offset entries from the images.
    * It records batsmanVariant so that stage 7 reloads only when the column value changes.
    */
   private static void loadBatsman() {
      if (batsmanImages != null) {
         batsmanImages[0] = null;
         batsmanImages[1] = null;
         batsmanImages[2] = null;
      }

      batsmanImages = null;
      batsmanData = null;
      System.gc();

      byte[] paletteData = loadBytes("/batsmanpal.bin", 1608);
      batsmanImages = new Image[3];

      if (battingStats[creaseBatsmen[strikerIndex]][0] == 1) {
         byte[] imgBytes = loadBytes("/batsman0.png", 58589);
         batsmanImages[0] = loadPaletteImage(imgBytes, paletteData, 58589, teamIds[battingSide]);

         imgBytes = loadBytes("/batsman1.png", 9578);
         batsmanImages[1] = loadPaletteImage(imgBytes, paletteData, 9578, teamIds[battingSide]);

         batsmanData = loadBytes("/batsman.bin", 963);
         keeperX = -56;
      } else {
         batsmanImages[0] = loadSprite("/batsman0", 58589, paletteData, teamIds[battingSide]);
         batsmanImages[1] = loadSprite("/batsman1", 9578, paletteData, teamIds[battingSide]);

         batsmanData = mirrorAnimationData(batsmanImages, loadBytes("/batsman.bin", 963), 80);
         keeperX = 56;
      }

      // Recomputes keeperScreenX with the offset just chosen, keeping it consistent with the sprites now
      // loaded.
      keeperScreenX = project3D(keeperX, 1400, 0)[0];

      batsmanVariant = battingStats[creaseBatsmen[strikerIndex]][0];
      System.gc();
   }

   /**
    * Colours the keeper with the opposing team's id, teamIds[1 - battingSide]. For each frame
    * file, row 0 gets a loadPaletteImage copy and row 1 gets a loadSprite copy. Stage 5 later
    * derives its offset table from row 1.
    */
   private static void loadKeeper() {
      if (keeperImages != null) {
         for (int i = 0; i < 1; ++i) {
            keeperImages[0][i] = null;
            keeperImages[1][i] = null;
         }

         keeperImages[0] = null;
         keeperImages[1] = null;
      }

      if (keeperImages != null) {
         keeperImages[0] = null;
         keeperImages[1] = null;
      }

      keeperImages = null;
      System.gc();

      // The old arrays were nulled and collected just above, so these large reads do not coexist
      // with the previous sprites.
      byte[] imgBytes = loadBytes("/keeper0.png", 13757);
      byte[] paletteData = loadBytes("/batsmanpal.bin", 1608);
      keeperImages = new Image[2][3];
      keeperImages[0][0] = loadPaletteImage(imgBytes, paletteData, 13757, teamIds[1 - battingSide]);
      keeperImages[1][0] = loadSprite("/keeper0", 13757, paletteData, teamIds[1 - battingSide]);

      imgBytes = loadBytes("/keeper1.png", 8987);
      keeperImages[0][1] = loadPaletteImage(imgBytes, paletteData, 8987, teamIds[1 - battingSide]);
      keeperImages[1][1] = loadSprite("/keeper1", 8987, paletteData, teamIds[1 - battingSide]);
      System.gc();
   }

   /**
    * Uses the opposing team's colours like the keeper. Only bowlerImages[0] is filled; slot 1 stays
    * null.
    */
   private static void loadBowler() {

      if (bowlerImages != null) {
         bowlerImages[0] = null;
         bowlerImages[1] = null;
      }
      bowlerImages = null;
      System.gc();

      byte[] imgBytes = loadBytes("/bowler.png", 2604);
      byte[] paletteData = loadBytes("/batsmanpal.bin", 1608);

      bowlerImages = new Image[2];
      bowlerImages[0] = loadPaletteImage(imgBytes, paletteData, 2604, teamIds[1 - battingSide]);
      System.gc();
   }

   /**
    * Uses its own palette file, batrunpal.bin, and the batting team's id. Row 0 comes from
    * loadPaletteImage and row 1 from loadSprite, and stage 6 decodes offsets against row 1.
    */
   private static void loadBatsmanRun() {
      if (batsmanRunImages != null) {
         batsmanRunImages[0][0] = null;
         batsmanRunImages[0] = null;
         batsmanRunImages[1][0] = null;
         batsmanRunImages[1] = null;
      }

      batsmanRunImages = null;
      System.gc();

      byte[] imgBytes = loadBytes("/batsmanrun.png", 407);
      byte[] paletteData = loadBytes("/batrunpal.bin", 1608);

      batsmanRunImages = new Image[2][1];
      batsmanRunImages[0][0] = loadPaletteImage(imgBytes, paletteData, 407, teamIds[battingSide]);
      batsmanRunImages[1][0] = loadSprite("/batsmanrun", 407, paletteData, teamIds[battingSide]);
      System.gc();
   }

   /**
    * Every nested slot is cleared before its container, so no reference to an element outlives the
    * release. Sprites, images and per-stage byte tables go only when neither battingInProgress nor
    * bowlingInProgress is set. Because keeperImages ends up null in that case, the next stage 1 turns
    * loadingAssets back on and the full load repeats.
    */
   private static void releaseResources() {
      if (!(battingInProgress || bowlingInProgress)) {
         if (batsmanImages != null) {
            batsmanImages[0] = null;
            batsmanImages[1] = null;
            batsmanImages[2] = null;
         }

         batsmanImages = null;
         batsmanData = null;

         if (keeperImages != null) {
            for (int i = 0; i < 1; ++i) {
               keeperImages[0][i] = null;
               keeperImages[1][i] = null;
            }

            keeperImages[0] = null;
            keeperImages[1] = null;
         }

         if (keeperImages != null) {
            keeperImages[0] = null;
            keeperImages[1] = null;
         }

         keeperImages = null;
         pitchBgImage = null;
         isoPitchImage = null;

         if (duckImages != null) {
            duckImages[0] = null;
         }

         duckImages = null;

         if (bowlerImages != null) {
            bowlerImages[0] = null;
            bowlerImages[1] = null;
         }

         bowlerImages = null;
         umpireImage = null;
         sidePitchImage = null;
         bowlerData = null;
         noBallImage = null;
         bowlMarkerImage = null;
         hawkEyeImage = null;
         bowlMeterImage = null;

         if (batsmanRunImages != null) {
            batsmanRunImages[0][0] = null;
            batsmanRunImages[0] = null;
            batsmanRunImages[1][0] = null;
            batsmanRunImages[1] = null;
         }

         batsmanRunImages = null;

         if (keeperData != null) {
            keeperData[0] = null;
            keeperData[1] = null;
         }

         keeperData = null;
         bowlerArrowsImage = null;
         wicketsImage = null;

         if (batsmanRunData != null) {
            batsmanRunData[0] = null;
            batsmanRunData[1] = null;
         }

         batsmanRunData = null;
         wicketsData = null;
         bowlMarkerData = null;
         duckData = null;
         bowlMeterData = null;
         topBarData = null;

         if (hudImages != null) {
            hudImages[0] = null;
            hudImages[1] = null;
         }

         hudImages = null;
         umpireData = null;
         bowlerArrowsData = null;
      }

      // Always dropped, since stage 7 rebuilds these on every call regardless of the flags.
      fielderPos = null;
      homeFielderPositions = null;

      // The trig tables follow the same condition as the graphics. When they are kept, stage 7
      // skips rebuilding atanTable because it is not null.
      if (!(battingInProgress || bowlingInProgress)) {
         atanTable = null;
         sinTable = null;
      }

      ballPhysics = null;
      bails = null;
      chaseTargets = null;
      chaserRows = null;
      MenuScreen.particleState = null;

      System.gc();
   }
    /*
     * Holds the match state for a game drawn on a full-screen Nokia canvas, all as static fields, and
     * prepares that state for a new match, a new turn and each ball. initInnings clears both sides'
     * counters and per-slot tables, loads one of nine preset situations in menu mode 0, then fixes the
     * current ball and the opposing order through shuffleOrder. generateTarget fills the same tables
     * from a random total instead. resetDelivery resets ball, fielder and timer state before each ball.
     * endMatch runs checkCheatCode and then enters state 2. Every method reads and writes the shared
     * statics directly, so the order in which callers invoke them decides what each one sees.
     */


   /**
    * Chooses the player's side from humanBatting, clears scores and counters, restores this side's slot
    * tables and may load a preset situation. It then settles the current ball, the batsman variant
    * and the opposing order. battingStats and the MenuScreen tables must be filled first, because
    * they are read by slot.
    */
   public static void initInnings() {
      // With humanBatting 0, row 1 of the permutation becomes the identity 0..13, so each slot maps to
      // itself.
      if (humanBatting == 0) {
         for(int i = 0; i < 14; ++i) {
            MenuScreen.slotOrderTable[1][i] = i;
         }
      }

      for(int i = 0; i < 14; ++i) {
         oversBowled[i] = 0;
      }

      // humanBatting 0 has the player bowling while side 1 bats; any other value has the player
      // batting as side 0. subState becomes 5 either way.
      if (humanBatting == 0) {
         bowlingInProgress = true;
         battingInProgress = false;
         battingSide = 1;
         subState = 5;
      } else {
         battingInProgress = true;
         bowlingInProgress = false;
         battingSide = 0;
         subState = 5;
      }

      ballsLeft = 6;
      if (MenuScreen.gameMode == 2) {
         currentOver = startOver;
      }

      inningsIndex = 0;
      strikerIndex = 0;
      teamWickets[0] = 0;
      teamWickets[1] = 0;
      // The default active pair is this side's first two permutation entries; the presets below
      // may replace it.
      creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][0];
      creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][1];
      teamRuns[0] = 0;
      teamRuns[1] = 0;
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

      // Only the row for battingSide is restored here, while the presets write row 0 or row 1 by
      // number whatever battingSide is.
      for(int i = 0; i < activeFlags[battingSide].length; ++i) {
         activeFlags[battingSide][i] = 1;
         dismissalTypes[battingSide][i] = -1;
         batsmanRuns[battingSide][i] = 0;
      }

      if (MenuScreen.gameMode == 0) {
         // Preset situations chosen by challengeIndex
         switch (challengeIndex) {
            // Side 0 totals 245 with teamWickets 7. The loop marks slots 0..7 used except slot 2,
            // which leaves slots 2 and 8 free, the pair placed in creaseBatsmen. The deltas
            // 23+6+90+46+24+19+26+1+10 add up to 245.
            case 0:
               teamRuns[0] = 245;
               teamWickets[0] = 7;
               creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][2];
               creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][8];
               batsmanRuns[0][2] = 90;
               batsmanRuns[0][8] = 10;
               batsmanRuns[0][0] = 23;
               batsmanRuns[0][1] = 6;
               batsmanRuns[0][3] = 46;
               batsmanRuns[0][4] = 24;
               batsmanRuns[0][5] = 19;
               batsmanRuns[0][6] = 26;
               batsmanRuns[0][7] = 1;

               for(int i = 0; i <= teamWickets[0]; ++i) {
                  if (i != 2) {
                     dismissalTypes[0][i] = randomInRange(1, 4) - 1;
                     activeFlags[0][i] = 0;
                  }
               }
               break;
            // Slots 0..7 are all marked used and slots 8 and 9 form the active pair. Side 1's ten
            // deltas sum to 245, its teamRuns.
            case 1:
               teamRuns[0] = 270;
               teamRuns[1] = 245;
               teamWickets[1] = 8;
               creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][8];
               creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][9];

               for(int i = 0; i < 8; ++i) {
                  dismissalTypes[1][i] = randomInRange(1, 4) - 1;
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
            // The loop marks slots 0, 1, 3 and 4, leaving 2 and 5 active, and 10+15+34+4+16+1
            // equals teamRuns[0], 80.
            case 2:
               teamRuns[1] = 115;
               teamRuns[0] = 80;
               teamWickets[0] = 4;
               creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][2];
               creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][5];
               batsmanRuns[0][2] = 34;
               batsmanRuns[0][5] = 1;
               batsmanRuns[0][0] = 10;
               batsmanRuns[0][1] = 15;
               batsmanRuns[0][3] = 4;
               batsmanRuns[0][4] = 16;

               for(int i = 0; i < 5; ++i) {
                  if (i != 2) {
                     dismissalTypes[0][i] = randomInRange(1, 4) - 1;
                     activeFlags[0][i] = 0;
                  }
               }
               break;
            // Side 1's total comes out as 240 - 20 = 220, which its nine deltas also sum to; slot
            // 3 stays free alongside slot 8.
            case 3:
               teamRuns[0] = 240;
               teamRuns[1] = teamRuns[0] - 20;
               teamWickets[1] = 7;
               creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][3];
               creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][8];

               for(int i = 0; i <= teamWickets[1]; ++i) {
                  if (i != 3) {
                     dismissalTypes[1][i] = randomInRange(1, 4) - 1;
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
            // The loop bound 4 equals teamWickets[0], and the six deltas sum to 260.
            case 4:
               teamRuns[0] = 260;
               teamWickets[0] = 4;
               creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][2];
               creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][5];

               for(int i = 0; i <= 4; ++i) {
                  if (i != 2) {
                     dismissalTypes[0][i] = randomInRange(1, 4) - 1;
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
            // teamRuns[0] comes out as 220 - 17 = 203, the sum of its ten deltas. Case 7 loads
            // the same row with a total of 227 - 24 = 203.
            case 5:
               teamRuns[1] = 220;
               teamRuns[0] = teamRuns[1] - 17;
               teamWickets[0] = 8;
               creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][2];
               creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][9];

               for(int i = 0; i <= teamWickets[0]; ++i) {
                  if (i != 2) {
                     dismissalTypes[0][i] = randomInRange(1, 4) - 1;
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
            // The loop uses < rather than <=, so slots 0..7 are marked and slots 8 and 9 stay
            // active. The row sums to 220, which is 225 - 5.
            case 6:
               teamRuns[0] = 225;
               teamRuns[1] = teamRuns[0] - 5;
               teamWickets[1] = 8;
               creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][8];
               creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][9];

               for(int i = 0; i < teamWickets[1]; ++i) {
                  dismissalTypes[1][i] = randomInRange(1, 4) - 1;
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
               teamRuns[1] = 227;
               teamRuns[0] = teamRuns[1] - 24;
               teamWickets[0] = 8;
               creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][2];
               creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][9];

               for(int i = 0; i <= teamWickets[0]; ++i) {
                  if (i != 2) {
                     dismissalTypes[0][i] = randomInRange(1, 4) - 1;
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
            // A zero total. With teamWickets 2 the loop marks slots 0 and 1, and slots 2 and 3 form
            // the active pair.
            case 8:
               teamRuns[0] = 0;
               teamWickets[0] = 2;
               creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][2];
               creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][3];

               for(int i = 0; i < teamWickets[0]; ++i) {
                  dismissalTypes[0][i] = randomInRange(1, 4) - 1;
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
         creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][2];
      }

      recentBowlers[0] = -1;
      recentBowlers[1] = -1;
      spellLengths[0] = 1;
      spellLengths[1] = 1;
      // The current ball is fixed here only for humanBatting 1: it is 10 in menu mode 5, and
      // chooseNextBowler sets it otherwise.
      if (humanBatting == 1) {
         if (MenuScreen.gameMode == 5) {
            currentBowler = 10;
         } else {
            chooseNextBowler();
         }
      }

      // This must come after the presets, because they may change creaseBatsmen. strikerIndex is 0
      // here, so the first active slot decides the variant.
      batsmanVariant = battingStats[creaseBatsmen[strikerIndex]][0];
      // The opposing side's team id drives the shuffled order.
      shuffleOrder(teamIds[1 - battingSide]);

      // Clearing the pattern keeps checkCheatCode false until eight new entries arrive.
      for(int i = 0; i < cheatKeys.length; ++i) {
         cheatKeys[i] = -1;
      }

      cheatKeyCount = 0;
      matchedCheatCode = 0;
   }

   /**
    * Ends the current play. In menu modes 1 and 2 a pattern match also updates the stage and
    * switches battingSide. Both role flags are then cleared and state 2 is entered.
    */
   private static void endMatch() {
      // checkCheatCode is evaluated first, so its effects on teamRuns, challengeResult and matchedCheatCode
      // happen in every menu mode, not only in modes 1 and 2.
      if (checkCheatCode() && (MenuScreen.gameMode == 1 || MenuScreen.gameMode == 2)) {
         MenuScreen.matchWinner = MenuScreen.getWinner();
         battingSide = 1 - battingSide;
         MenuScreen.pendingSwap = true;
      }

      bowlingInProgress = false;
      battingInProgress = false;
      nextState = 4;
      setState(2);
   }

   /**
    * Leaves the inner loop at the first differing entry and stops at the first row that fully
    * matches. Example: cheatKeys 2,2,1,1,2,1,1,1 fails row 0 at index 0 and matches row 1, so
    * matchedCheatCode becomes 1 and teamRuns becomes 50 and 100.
    */
   public static boolean checkCheatCode() {
      boolean matched = true;
      int code = 0;

      while(code < cheatCodes.length) {
         // This is reset for every row, so a scan that finds no match returns the last row's
         // result, false.
         matched = true;
         int key = 0;

         while(true) {
            if (key >= cheatCodes[code].length) {
               break;
            }

            if (cheatCodes[code][key] != cheatKeys[key]) {
               matched = false;
               break;
            }

            ++key;
         }

         if (matched) {
            // matchedCheatCode is written only on a match; otherwise it keeps its earlier value.
            matchedCheatCode = code;
            break;
         }

         ++code;
      }

      if (matched) {
         // Row 3 has no case, so a match on it only sets matchedCheatCode.
         switch (matchedCheatCode) {
            case 0:
               teamRuns[0] = 100;
               teamRuns[1] = 50;
               break;
            case 1:
               teamRuns[0] = 50;
               teamRuns[1] = 100;
               break;
            case 2:
               challengeResult = 1;
         }
      }

      return matched;
   }

   /**
    * Builds fielderIds as 11 distinct entries. Slot 0 comes from keeperSlots for the given team.
    * The rest are drawn from fielderPool, which holds MenuScreen.slotOrder for humanBatting 0 and the
    * identity 0..10 otherwise.
    */
   private static void shuffleOrder(int team) {
      if (humanBatting == 0) {
         int i2 = 0;

         while(i2 < 11) {
            fielderPool[i2] = MenuScreen.slotOrder[i2];
            ++i2;
         }
      } else {
         int i2 = 0;

         while(i2 < 11) {
            fielderPool[i2] = i2;
            ++i2;
         }
      }

      fielderIds[0] = keeperSlots[team];
      int slot = 1;

      // Fill the remaining slots with random picks that repeat neither slot 0 nor an earlier slot
      while(slot < 11) {
         fielderIds[slot] = fielderPool[randomInRange(1, 11) - 1];
         int i2 = 0;

         // After a redraw, i2 goes back to 0, so the loop ends only once the pick differs from
         // slot 0 and from every earlier slot.
         while(i2 < slot) {
            if (slot != i2 && (fielderIds[slot] == fielderIds[0] || fielderIds[slot] == fielderIds[i2])) {
               fielderIds[slot] = fielderPool[randomInRange(1, 11) - 1];
               i2 = 0;
            } else {
               ++i2;
            }
         }

         ++slot;
      }

   }

   // Moves currentBowler into slot 1, putting the old slot-1 entry where it was found
   private static void placeBowler() {
      // The search starts at index 1, so slot 0 never moves. Example: with currentBowler 9 at index
      // 3, slots 1 and 3 trade values.
      int previous = fielderIds[1];
      int index = 1;
      int found = 0;

      while(found == 0) {
         if (fielderIds[index] == currentBowler) {
            found = 1;
         } else {
            ++index;
         }

         // If currentBowler is absent from slots 1..10, the index stops at 10. Slot 10 then receives
         // the old slot-1 value and its own value is dropped.
         if (index == 11) {
            index = 10;
            found = 1;
         }
      }

      fielderIds[1] = currentBowler;
      fielderIds[index] = previous;
   }

   /**
    * Sets followingPhase to 5 unless subState is 24. For a nonzero humanBatting it also picks releaseSlot, but
    * only when ballsLeft is 6 and lastBallExtra is false; resetDelivery makes the same choice without
    * those two checks.
    */
   private static void prepareDelivery() {
      if (subState != 24) {
         if (humanBatting != 0 && ballsLeft == 6 && !lastBallExtra) {
            if (MenuScreen.gameMode == 4) {
               releaseSlot = 1;
            } else {
               releaseSlot = randomInRange(1, 2);
            }
         }

         followingPhase = 5;
      }
   }

   /**
    * Writes into ballPhysics, fielderPos and bails and reads homeFielderPositions, which must already be
    * allocated: at least 11 fielder rows of two, and 2 table rows of six.
    */
   private static void resetDelivery() {
      // Uses the same 16-bit shift as ballPhysics[1] below: 19660800 is 300 << 16.
      ballPhysics[2] = 19660800;
      ballPhysics[9] = 0;
      ballPhysics[10] = 0;
      ballPhysics[11] = 0;
      batsmanFrame = 0;
      batsmanFrameStep = 0;
      batsmanFrameTimer = 1;
      shotType = -1;
      swingFinished = false;
      ballHit = false;
      runnerPos = 884;
      runnerStep = 0;
      runnerFrame = 5;
      runnerFrameTick = 2;
      runsThisBall = 0;
      keeperFrame = 24;
      keeperFrameStep = -1;
      keeperSequence = -1;
      aimOffsets[0] = 0;
      aimOffsets[1] = 800;
      aimDrift[0] = 0;
      aimDrift[1] = 0;
      bowlerFrameTick = 3;
      noBall = false;

      // Fielders are copied back first; the step further down only negates x, and only when the
      // batsman variant is 0.
      for(int i = 0; i < 11; ++i) {
         fielderPos[i][0] = homeFielderPositions[i][0];
         fielderPos[i][1] = homeFielderPositions[i][1];
      }

      holdStarted = false;
      ballThrown = false;
      throwInFlight = false;
      setPhase(0);
      bouncesAtThrow = 0;
      wicketFrame = 10;
      wicketFrameTick = 2;
      stumpsBroken = false;
      bailsFlying = false;
      // -655360 is -10 << 16, and the two bails rows get it with opposite signs.
      brokenWicketY = -655360;
      flatBailIndex = 0;
      bailSpinTick = 1;
      bails[0][0] = -655360;
      bails[1][0] = 655360;

      for(int i = 0; i < 2; ++i) {
         bails[i][1] = 65798144;
         bails[i][2] = 8323072;
         bails[i][3] = 0;
         bails[i][4] = 0;
         bails[i][5] = 0;
      }

      // The result of isPaceBowler(currentBowler) picks one of two setups. The chosen runUpY is
      // shifted by 16 into ballPhysics[1], so -2256 becomes -147849216.
      if (isPaceBowler(currentBowler)) {
         runUpStyle = 0;
         runUpY = -3384;
         bowlerFrame = 0;
      } else {
         runUpStyle = 1;
         runUpY = -2256;
         bowlerFrame = 33;
      }

      ballPhysics[1] = runUpY << 16;
      pauseSelection = 0;
      previousPhase = 13;
      extraLife = false;
      lbwAppeal = false;
      boundaryKind = 0;
      overviewShown = 0;
      wicketCounted = false;
      soundPlayed = false;
      replayRow = -1;
      wicketFell = false;
      // A paused call leaves releaseSlot and followingPhase as they were.
      if (!pausedWhileLoading && subState != 24) {
         if (humanBatting != 0) {
            if (MenuScreen.gameMode == 4) {
               releaseSlot = 1;
            } else {
               releaseSlot = randomInRange(1, 2);
            }
         }

         followingPhase = 5;
      }

      // strikerIndex must be settled before the mirroring test below reads creaseBatsmen[strikerIndex].
      if (MenuScreen.gameMode == 4 && humanBatting == 1) {
         strikerIndex = 0;
      }

      // Mirror the fielders horizontally for this batsman
      if (battingStats[creaseBatsmen[strikerIndex]][0] == 0) {
         for(int i = 0; i < 11; ++i) {
            fielderPos[i][0] = -homeFielderPositions[i][0];
         }
      }

      hudSlideOffset = 0;
      hudSlideState = 0;
      duckX = -44;
      duckFrame = 0;
      duckFrameTick = 2;
      duckFrameRising = true;
      shotKey = 0;
      frameTime = 0;
      // When subState is 24 the followingPhase block above is skipped, so setSubState receives whatever
      // timer already held.
      if (!pausedWhileLoading) {
         setSubState(followingPhase);
      }

      // hudSlideState always ends this method at 1; the 0 written above does not survive.
      hudSlideState = 1;
      if (battingStats[creaseBatsmen[strikerIndex]][0] == 1) {
      }

      batsmanPos[0] = 0;
      batsmanPos[1] = 884;
   }

   /**
    * Draws the player side's total into teamRuns and spreads it over slots. With
    * inningsIndex 0 the total is drawn fresh, from a higher range when startOver equals
    * startOvers[4]. Otherwise it is the other side's total less a random margin, and that
    * margin is smaller in the same startOver case.
    */
   public static void generateTarget() {
      int team = battingSide;
      if (inningsIndex == 0) {
         if (startOver == MenuScreen.startOvers[4]) {
            teamRuns[team] = randomInRange(200, 350);
         } else {
            teamRuns[team] = randomInRange(150, 300);
         }
      } else if (startOver == MenuScreen.startOvers[4]) {
         teamRuns[team] = teamRuns[1 - team] - randomInRange(10, 15);
      } else {
         teamRuns[team] = teamRuns[1 - team] - randomInRange(20, 25);
      }

      // This is one less than randomInRange(1, 8). That many slots plus one get a drawn share, and
      // the slot after them receives the remainder.
      teamWickets[team] = randomInRange(1, 8) - 1;
      int remaining = teamRuns[team];
      int batsman;
      // Split the total into roughly even random parts, the rest going to the last slot
      for(batsman = 0; batsman <= teamWickets[team]; ++batsman) {
         // The divisor teamWickets - batsman + 2 counts the slots still to fill, including the remainder
         // slot, and the share may vary by 10 either way. Example: a total of 240 with teamWickets
         // 2 gives centres 240/4 = 60, 180/3 = 60 and 120/2 = 60, leaving 60 for slot 3.
         int runs = randomInRange(remaining / (teamWickets[team] - batsman + 2) - 10, remaining / (teamWickets[team] - batsman + 2) + 10);
         remaining -= runs;
         batsmanRuns[team][batsman] = runs;
         activeFlags[team][batsman] = 0;
         dismissalTypes[team][batsman] = randomInRange(1, 4) - 1;
      }

      // After the loop batsman equals teamWickets + 1. The last drawn slot is freed again and slot batsman
      // takes the remainder, so the two form the active pair and the row still sums to the total.
      activeFlags[team][batsman - 1] = 1;
      dismissalTypes[team][batsman - 1] = -1;
      batsmanRuns[team][batsman] = remaining;
      // Raw slot indexes are stored here, not the MenuScreen.slotOrderTable entries that
      // initInnings uses.
      creaseBatsmen[0] = batsman - 1;
      creaseBatsmen[1] = batsman;
   }
    /*
     * Holds the match state and per-delivery rules of a cricket game on a full-screen canvas, plus the
     * fixed-point trig tables and mirrored sprites it uses. endBall closes each delivery: it
     * counts legal balls, replaces dismissed batsmen, ends overs, picks the next bowler through
     * chooseNextBowler and chooseFieldSetting, and then sets up the second innings, calls endMatch, or returns to
     * state 2 through setState. All progress lives in static fields shared with MenuScreen.
     * MenuScreen's slotOrderTable gives the batting order, and its gameMode and the challengeIndex field
     * select rule variants. loadSinTable, decodeTable and lookupAngle build and query the angle tables,
     * while loadSprite and mirrorAnimationData produce left-right mirrored images and frame data.
     */


    private static void endBall() {
        // A delivery flagged wideBall or noBall is reported through lastBallExtra and does not
        // use up one of the over's six balls; both flags are cleared below so they cover one
        // delivery only.
        lastBallExtra = wideBall || noBall;

        if (!wideBall && !noBall) {
            --ballsLeft;  // Count only valid deliveries
            if (ballsLeft == 1 && !lastBallNoticePending) {
                lastBallNoticePending = true;
                lastBallNoticeDeadline = 0; // start the counter
            }
        }

        wideBall = false;
        noBall = false;

        ++ballsFaced[strikerIndex];
        // Outside gameMode 4 a dismissed batsman is replaced: the striker is checked first, and
        // the non-striker only if the striker is still in, so at most one replacement happens per
        // delivery.
        if (MenuScreen.gameMode != 4) {
            if (activeFlags[battingSide][battingPositionOf(creaseBatsmen[strikerIndex])] == 0) {
                pickNewBatter(strikerIndex);
            } else if (activeFlags[battingSide][battingPositionOf(creaseBatsmen[1 - strikerIndex])] == 0) {
                pickNewBatter(1 - strikerIndex);
            }
        }

        for (int idx = 0; idx < 2; ++idx)
            if (hurtBallsLeft[idx] > 0) {
                --hurtBallsLeft[idx];
            }

        // In gameMode 0 checkChallengeOver may settle the match here, and then all over and innings
        // bookkeeping below is skipped.
        boolean decided = false;
        if (MenuScreen.gameMode == 0) {
            decided = checkChallengeOver();
        }

        if (!(MenuScreen.gameMode == 0 && decided)) {
            // lastBattedSlots keeps the deeper of the two batting positions in use, for example 4
            // when positions 2 and 4 are in.
            int firstPosition = battingPositionOf(creaseBatsmen[0]);
            int secondPosition = battingPositionOf(creaseBatsmen[1]);
            if (firstPosition > secondPosition) {
                lastBattedSlots[battingSide] = firstPosition;
            } else {
                lastBattedSlots[battingSide] = secondPosition;
            }

            // End of an over: ballsLeft refills to 6, the over number advances, strike swaps
            // through strikerIndex and the finishing bowler's count grows.
            if (ballsLeft < 1) {
                ballsLeft = 6;
                ++currentOver;
                overParity = 1 - overParity;
                strikerIndex = 1 - strikerIndex;
                ++oversBowled[currentBowler];

                // Passing the limit in oversPerInnings ends the innings; inningsIndex counts finished
                // innings, so at 1 the sides swap and a second innings is set up, and at 2 the
                // match advances.
                if (currentOver > oversPerInnings) {
                    if (MenuScreen.gameMode == 4 || MenuScreen.gameMode == 5 || MenuScreen.gameMode == 6 || MenuScreen.gameMode == 7) {
                        endMatch();
                    } else {
                        ++inningsIndex;
                        if (inningsIndex < 2) {
                            humanBatting = 1 - humanBatting;
                            battingSide = 1 - battingSide;
                            currentOver = 1;
                            strikerIndex = 0;
                            overParity = 0;
                            hurtBallsLeft[0] = 0;
                            hurtBallsLeft[1] = 0;
                            wicketFell = false;
                            currentBowler = 0;

                            MenuScreen.loadStats(teamIds[battingSide], teamIds[1 - battingSide]);

                            for (int idx = 0; idx < 2; ++idx) {
                                recentBowlers[idx] = -1;
                                spellLengths[idx] = 1;
                            }

                            // Only the new batting side's row is reset; the other side's results
                            // stay, and teamRuns is later compared between sides.
                            for (int idx = 0; idx < activeFlags[battingSide].length; ++idx) {
                                activeFlags[battingSide][idx] = 1;
                                dismissalTypes[battingSide][idx] = -1;
                                batsmanRuns[battingSide][idx] = 0;
                            }

                            // With humanBatting 0 the second slotOrderTable row is reset to the order
                            // 0 to 13 before the openers are read from it.
                            if (humanBatting == 0) {
                                for (int idx = 0; idx < 14; ++idx) {
                                    MenuScreen.slotOrderTable[1][idx] = idx;
                                }
                            }

                            creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][0];
                            creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][1];
                            ballsFaced[0] = 0;
                            ballsFaced[1] = 0;

                            for (int idx = 0; idx < 14; ++idx)
                                oversBowled[idx] = 0;
                            // When startOver equals either of these startOvers entries, the over
                            // number jumps to startOver and generateTarget runs before play restarts.
                            if (startOver == MenuScreen.startOvers[4] || startOver == MenuScreen.startOvers[5]) {
                                currentOver = startOver;
                                generateTarget();
                            }

                            MenuScreen.pendingSwap = true;
                            // humanBatting 0 returns straight to state 2; otherwise the computer side
                            // first picks a bowler for a fresh six-ball over.
                            if (humanBatting == 0) {
                                bowlingInProgress = true;
                                battingInProgress = false;
                                subState = 5;
                                nextState = 4;
                                setState(2);
                            } else {
                                bowlingInProgress = false;
                                battingInProgress = true;
                                ballsLeft = 6;
                                chooseNextBowler();
                                subState = 5;
                                nextState = 4;
                                setState(2);
                            }

                            loadBatsman();
                            loadKeeper();
                            loadBowler();
                            loadBatsmanRun();
                        } else {
                            battingSide = 1 - battingSide;
                            MenuScreen.pendingSwap = true;
                            endMatch();
                        }
                    }
                } else if ((MenuScreen.gameMode == 1 || MenuScreen.gameMode == 2) && inningsIndex == 1 && teamRuns[battingSide] > teamRuns[1 - battingSide]) {
                    battingSide = 1 - battingSide;
                    MenuScreen.pendingSwap = true;
                    endMatch();
                } else {
                    // Shifts the bowler history by one over. Example: recentBowlers {7, 5}, spellLengths
                    // {1, 2} and currentBowler 5; recentBowlers[1] equals the bowler, so spellLengths
                    // becomes {3, 1} and recentBowlers {5, 7}.
                    int prevDelta = spellLengths[1];
                    spellLengths[1] = spellLengths[0];
                    if (currentBowler != recentBowlers[1] && recentBowlers[1] != -1) {
                        spellLengths[0] = 1;
                    } else {
                        spellLengths[0] = prevDelta + 1;
                    }

                    recentBowlers[1] = recentBowlers[0];
                    recentBowlers[0] = currentBowler;

                    // Keeps the batting side's teamRuns as it stood when the fourth over begins,
                    // that is after three complete overs.
                    if (currentOver == 4) {
                        scoresAfterThreeOvers[battingSide] = teamRuns[battingSide];
                    }

                    if (humanBatting == 0) {
                        nextState = 4;
                        setState(2);
                    } else {
                        ballsLeft = 6;
                        chooseNextBowler();
                        chooseFieldSetting();
                        nextState = 4;
                        setState(2);
                    }
                }

            } else if ((MenuScreen.gameMode == 1 || MenuScreen.gameMode == 2) && inningsIndex == 1 && teamRuns[battingSide] > teamRuns[1 - battingSide]) {
                battingSide = 1 - battingSide;
                MenuScreen.pendingSwap = true;
                endMatch();
            } else {
                // Mid-over, play returns to state 2 when wicketFell is set with humanBatting 1 outside mode
                // 4; otherwise the batsman sprite is reloaded only when the striker's battingStats
                // variant differs from the loaded one.
                if (MenuScreen.gameMode != 4 && wicketFell && humanBatting == 1) {
                    nextState = 4;
                    setState(2);
                } else if ((MenuScreen.gameMode != 4 || humanBatting != 1) && batsmanVariant != battingStats[creaseBatsmen[strikerIndex]][0]) {
                    loadBatsman();
                }
            }

        }

        // The record is saved on every call, under gameMode + 1.
        MenuScreen.saveRecords(MenuScreen.gameMode + 1);
    }

    /**
     * Returns the trimmed MIDlet property, or null when it is absent or the lookup throws; the
     * exception is only printed.
     */
    private static String readAppProperty(String name) {
        String value=null;
        try{
          value = midlet.getAppProperty(name);
        } catch (Exception e){
          System.out.println("unable to getAppProperty: " + e);
        }
        if(value != null) {
          return(value.trim());
        } else return null;
    }
    
    /**
     * Linear search of the batting side's slotOrderTable row for a player id, giving his batting
     * position; the id must be present, as the loop has no other stop.
     */
    public static int battingPositionOf(final int playerId) {
        int idx = 0;
        while (MenuScreen.slotOrderTable[battingSide][idx] != playerId) {
            ++idx;
        }
        return idx;
    }

    /**
     * Picks the next bowler. In gameMode 0 with the listed challengeIndex values it rotates 10, 9, 8
     * and back to 10. Otherwise it walks the preference row for teamIds[1] and takes the first
     * bowler with nonzero bowlingStats column 3 who did not bowl the last over and is under his
     * cap; when the row runs out all over counts are cleared and the walk restarts, so it returns
     * only once someone qualifies.
     */
    private static void chooseNextBowler() {
        final int[][] orders = {{13, 11, 7, 8, 5, 10, 9}, {10, 8, 7, 9, 5, 4, 12, 11}, {10, 8, 5, 7, 9, 3, 2, 4, 11, 13}, {13, 10, 8, 9, 7, 12, 11}, {7, 10, 6, 8, 9, 1, 11, 13}, {10, 7, 9, 3, 8, 13, 12}, {9, 10, 6, 5, 8, 11, 13, 12}, {8, 9, 7, 10, 1, 5, 6, 13}, {10, 8, 9, 7, 0, 3, 2, 5, 6, 11, 12, 13}, {9, 6, 4, 2, 8, 7, 5, 3, 1, 12, 11, 13}, {9, 8, 5, 6, 2, 3, 0, 1, 12, 13, 11}, {10, 8, 7, 9, 3, 4, 2, 0, 11, 12}, {10, 7, 6, 9, 8, 2, 3, 1, 4, 13, 11, 12}, {10, 7, 5, 6, 0, 1, 3, 12, 11, 13}, {10, 7, 6, 5, 4, 3, 2, 1, 0, 8, 13, 12, 11}, {9, 10, 8, 7, 6, 4, 2, 3, 0, 12, 11, 13}};
        if ((MenuScreen.gameMode == 0) && (challengeIndex == 0 || challengeIndex == 2 || challengeIndex == 4 || challengeIndex == 5 || challengeIndex == 7 || challengeIndex == 8)) {
            if (currentBowler == 10) {
                currentBowler = 9;
                return;
            }
            if (currentBowler == 9) {
                currentBowler = 8;
                return;
            }
            currentBowler = 10;
            return;
        }

        int pos = 0;
        while (true) {
            final int bowler = orders[teamIds[1]][pos];
            if (bowlingStats[bowler][3] != 0 && bowler != currentBowler && canBowl(bowler)) {
                currentBowler = bowler;
                return;
            }
            ++pos;
            if (pos > orders[teamIds[1]].length - 1 || orders[teamIds[1]][pos] == -1) {
                for (int k = 0; k < 14; ++k) {
                    oversBowled[k] = 0;
                }
                pos = 0;
            }
        }
    }

    /**
     * Maps the innings length in oversPerInnings to the most overs one bowler may send down: oversPerInnings 20
     * sits at index 6 of overs, so limits allows 4. oversPerInnings must be one of the listed
     * lengths.
     */
    public static boolean canBowl(final int bowler) {
        final byte[] limits = {1, 1, 1, 1, 1, 2, 4, 4, 4};
        final byte[] overs = {1, 3, 4, 5, 6, 10, 20, 25, 50};

        int idx = 0;
        while (overs[idx] != (byte) oversPerInnings) {
            ++idx;
        }
        if (oversBowled[bowler] >= limits[idx]) {
            return false;
        }
        return true;
    }

    /**
     * Puts the first batsman in order who is still in and not already at the crease into crease slot creaseIndex,
     * clearing his frame and ball count; after 11 positions with no match the slot keeps its old
     * player.
     */
    private static void pickNewBatter(final int creaseIndex) {
        boolean found = false;
        boolean done = false;
        int pos = 0;
        while (!found && !done) {
            if (activeFlags[battingSide][pos] == 1 && MenuScreen.slotOrderTable[battingSide][pos] != creaseBatsmen[0] && MenuScreen.slotOrderTable[battingSide][pos] != creaseBatsmen[1]) {
                creaseBatsmen[creaseIndex] = MenuScreen.slotOrderTable[battingSide][pos];
                hurtBallsLeft[creaseIndex] = 0;
                ballsFaced[creaseIndex] = 0;
                found = true;
            } else if (++pos > 10) {
                done = true;
            }
        }
    }

    /**
     * Applies the outcome tests of the scenario chosen by challengeIndex, setting challengeResult to 1 or 2
     * and calling endMatch at once; most cases also end on teamWickets above 9 or the last ball of
     * the final over. The result reports any nonzero challengeResult, including one set earlier.
     */
    private static boolean checkChallengeOver() {
        switch (challengeIndex) {
        case 0:
            if (batsmanRuns[0][2] >= 100) {
                challengeResult = 1;
                endMatch();
            } else if (activeFlags[0][2] == 0 || teamWickets[0] > 9 || ballsLeft < 1 && currentOver == oversPerInnings) {
                challengeResult = 2;
                endMatch();
            }
            break;
        case 1:
            if (teamWickets[1] > 9) {
                challengeResult = 1;
                endMatch();
            } else if (teamRuns[1] > teamRuns[0] || ballsLeft < 1 && currentOver == oversPerInnings) {
                challengeResult = 2;
                endMatch();
            }
            break;
        case 2:
        case 5:
        case 7:
            if (teamRuns[0] > teamRuns[1]) {
                challengeResult = 1;
                endMatch();
            } else if (teamWickets[0] > 9 || ballsLeft < 1 && currentOver == oversPerInnings) {
                challengeResult = 2;
                endMatch();
            }
            break;
        case 3:
        case 6:
            if (teamRuns[1] > teamRuns[0]) {
                challengeResult = 2;
                endMatch();
            } else if (teamWickets[battingSide] > 9 || ballsLeft < 1 && currentOver == oversPerInnings) {
                challengeResult = 1;
                endMatch();
            }
            break;
        case 4:
            if (batsmanRuns[0][2] >= 200) {
                challengeResult = 1;
                endMatch();
            } else if (activeFlags[0][2] == 0 || teamWickets[0] > 9 || ballsLeft < 1 && currentOver == oversPerInnings) {
                challengeResult = 2;
                endMatch();
            }
            break;
        case 8:
            // Example: with ballsLeft at 2, four balls are gone, so sixCount below 4 loses,
            // while sixCount 6 with teamRuns[0] at least 36 wins first.
            if (sixCount >= 6 && teamRuns[0] >= 36) {
                challengeResult = 1;
                endMatch();
            } else if (sixCount < 6 - ballsLeft || teamWickets[0] > 9 || ballsLeft < 1 && currentOver == oversPerInnings) {
                challengeResult = 2;
                endMatch();
            }
            break;
        }
        if (challengeResult != 0) {
            return true;
        }
        return false;
    }

    /**
     * Picks the computer's field setting (fieldSetting) from teamRuns per completed over: teamRuns 30 at
     * currentOver 4 gives 30 / 3 = 10, so setting 5. The divisor stays at least 1 in the first over, and
     * a bowler for whom isPaceBowler is false always gets setting 4.
     */
    private static void chooseFieldSetting() {
        final int divisor = ((currentOver - 1) > 0) ? (currentOver - 1) : 1;
        final int runRate = teamRuns[battingSide] / divisor;
        if (!isPaceBowler(currentBowler)) {
            fieldSetting = 4;
            return;
        }
        if (runRate < 4) {
            fieldSetting = 0;
            return;
        }
        if (runRate < 8) {
            fieldSetting = 1;
            return;
        }
        if (runRate < 12) {
            fieldSetting = 5;
            return;
        }
        fieldSetting = 6;
    }

    /**
     * Fills 128 atanTable entries from startIdx as a delta-coded run: the value starts at startVal
     * and grows by step for each set bit of src, read from src[16] bit 15 downward into later
     * elements, and each entry keeps its low 9 bits.
     */
    private static void decodeTable(final short[] src, final int startVal, final int startIdx, final int step) {
        int val = startVal;
        int wordIndex = 16;
        int bitIdx = 15;
        for (int k = 0; k < 128; ++k) {
            atanTable[k + startIdx] = (short) (val & 0x1FF);
            if ((src[wordIndex] & 1 << bitIdx) != 0) {
                val += step;
            }
            if (--bitIdx < 0) {
                bitIdx = 15;
                ++wordIndex;
            }
        }
    }

    /**
     * Reduces (x, y) to one octant: flag 512 marks negative x, 256 negative y, and 128 a swap so x
     * ends smaller than y; x * 128 / y, from 0 to 127, indexes inside that block. Example: (-4, 2)
     * swaps to x 2, y 4 with flags 640 and reads atanTable[704]. Equal magnitudes read a slot from
     * 1024 up chosen by the sign flags.
     */
    private static int lookupAngle(int x, int y) {
        int flags = 0;
        if (x < 0) {
            flags = 512;
            x = -x;
        }
        if (y < 0) {
            flags |= 0x100;
            y = -y;
        }
        final short result;
        if (x == y) {
            result = atanTable[1024 + (flags >> 7)];
        } else {
            if (y < x) {
                flags |= 0x80;
                final int tmp = x;
                x = y;
                y = tmp;
            }
            if (y == 0) {
                result = atanTable[flags];
            } else {
                result = atanTable[(x << 7) / y + flags];
            }
        }
        return result;
    }

    /**
     * Builds 256 entries from 64 little-endian 16-bit values: entries 0 to 63 take them in order,
     * entry 64 is 65536, entries 65 to 127 read them back from the 64th down to the 2nd, and
     * entries 128 to 255 repeat all of it negated.
     */
    private static void loadSinTable() {
        sinTable = new int[256];
        final byte[] bin = loadBytes("/sin.bin", 128);
        int n = 0;
        for (int half = 0; half < 2; ++half) {
            int step = 2;
            int j = 0;
            int idx = 0;
            while (j < 128) {
                int v;
                if (j == 64) {
                    v = 65536;
                    step = -step;
                } else {
                    v = ((bin[idx + 0] & 0xFF) | ((bin[idx + 1] & 0xFF) << 8));
                }
                if (half == 1) {
                    v = -v;
                }
                sinTable[n] = v;
                ++n;
                ++j;
                idx += step;
            }
        }
        System.gc();
    }
    
    /**
     * Works at double resolution: even i reads entry i / 2, odd i gives the midpoint of the two
     * neighbours, wrapping so i 511 blends entries 255 and 0. Even i is not masked, so it must
     * stay below 512.
     */
    private static int sinLookup(final int i) {
        if ((i & 0x1) == 0x0) {
            return sinTable[i >> 1];
        }
        final int lo = sinTable[i >> 1 & 0xFF];
        return (sinTable[i + 1 >> 1 & 0xFF] - lo) / 2 + lo;
    }
    
    /**
     * Maps a position in the pixel data to a byte index: offsets holds each stored block's
     * cumulative end, and each block passed adds its 5-byte header. Example: offsets {100, 200,
     * MAX} puts pos 150 at data[base + 155].
     */
    private static byte readPackedByte(final byte[] data, final int base, final int pos, final int[] offsets) {
        int k = 0;
        while (pos >= offsets[k]) {
            ++k;
        }
        return data[pos + 5 * k + base];
    }
    
    /**
     * Write counterpart of readPackedByte, using the same mapping and offsets.
     */
    private static void writePackedByte(final byte[] data, final int base, final int pos, final byte value, final int[] offsets) {
        int k = 0;
        while (pos >= offsets[k]) {
            ++k;
        }
        data[pos + 5 * k + base] = value;
    }
    
    // Loads a PNG and mirrors its pixel rows horizontally, using the header in "<name>flp.bin"
    private static Image loadSprite(final String name, final int size, final byte[] palette, final int variant) {
        // Cumulative block ends, closed by Integer.MAX_VALUE so the block search always stops;
        // eight slots allow at most seven blocks.
        final int[] offsets = { 0, 0, 0, 0, 0, 0, 0, 0 };
        final byte[] png = loadBytes(name + ".png", size);
        byte[] hdr;
        // hdr bytes 16 to 19 give cols and rows big-endian; bytes 0 to 3 plus 15 locate the first
        // block's data, whose length sits little-endian just before it.
        final int cols = (((hdr = loadBytes(name + "flp.bin", 20))[16] & 0xFF) << 8 | (hdr[17] & 0xFF) << 0);
        final int rows = (hdr[18] & 0xFF) << 8 | (hdr[19] & 0xFF) << 0;
        int pos = ((hdr[0] & 0xFF) << 24 | (hdr[1] & 0xFF) << 16 | (hdr[2] & 0xFF) << 8 | (hdr[3] & 0xFF) << 0) + 15;
        int total = 0;
        int n = 0;
        // Blocks are gathered until they cover every row of cols + 1 bytes, the first byte of each
        // row being its filter byte.
        while (total < (cols + 1) * rows) {
            offsets[n] = (png[pos - 3] & 0xFF) << 8 | (png[pos - 4] & 0xFF);
            total += offsets[n];
            pos += offsets[n] + 5;
            if (n > 0) {
                offsets[n] += offsets[n - 1];
            }
            ++n;
        }
        offsets[n] = Integer.MAX_VALUE;
        final int base = ((hdr[0] & 0xFF) << 24 | (hdr[1] & 0xFF) << 16 | (hdr[2] & 0xFF) << 8 | (hdr[3] & 0xFF) << 0) + 15;
        // Swaps single bytes from both row ends past the filter byte, so each pixel must be one
        // byte. Example: cols 10 starts row 2 at 23 and swaps col 0 with col 9.
        for (int row = 0; row < rows; ++row) {
            final int rowStart = row * (cols + 1) + 1;
            for (int col = 0; col < cols / 2; ++col) {
                final byte tmp = readPackedByte(png, base, rowStart + col, offsets);
                writePackedByte(png, base, rowStart + col, readPackedByte(png, base, rowStart + (cols - 1) - col, offsets), offsets);
                writePackedByte(png, base, rowStart + (cols - 1) - col, tmp, offsets);
            }
        }
        // Copies hdr bytes 8 to 15 into png at a place given by hdr bytes 4 to 7, after the swap
        // and before the image is built.
        System.arraycopy(hdr, 8, png, base + (((hdr[4] & 0xFF) << 24 | (hdr[5] & 0xFF) << 16 | (hdr[6] & 0xFF) << 8 | (hdr[7] & 0xFF) << 0) - 15 + 4), 8);
        final Image image = loadPaletteImage(png, palette, size, variant);
        System.gc();
        return image;
    }
    
    /**
     * Mirrors frame data in a copy of frames. From byte 3, each of animationCount records is 5 bytes: a
     * part count, a value w, a value turned into minus w plus itself when nonzero, and the
     * little-endian start of 7-byte parts. Each part's byte 1 becomes image width minus bytes 1
     * and 3, and byte 5 becomes w minus bytes 5 and 3, read from the unchanged frames. Widths of
     * images that throw stay 0.
     */
    private static byte[] mirrorAnimationData(final Image[] images, final byte[] frames, final int animationCount) {
        final int[] widths = new int[images.length];
        for (int k = 0; k < images.length; ++k) {
            try {
                widths[k] = images[k].getWidth();
            }
            catch (Exception ex) {}
        }
        final byte[] out = new byte[frames.length];
        System.arraycopy(frames, 0, out, 0, frames.length);
        int pos = 3;
        for (int pass = 0; pass < animationCount; ++pass) {
            if (out[pos + 2] == 0) {
                out[pos + 2] = 0;
            }
            else {
                out[pos + 2] = (byte)(-((out[pos + 1] & 0xFF) + out[pos + 2]));
            }
            byte partCount = out[pos];
            int partOffset = (out[pos + 3] & 0xFF) + ((out[pos + 4] & 0xFF) << 8);
            for (int j = 0; j < partCount; ++j) {
                out[partOffset + 1] = (byte)(widths[frames[partOffset + 0]] - (frames[partOffset + 1] & 0xFF) - (frames[partOffset + 3] & 0xFF));
                out[partOffset + 5] = (byte)((out[pos + 1] & 0xFF) - (frames[partOffset + 5] & 0xFF) - (frames[partOffset + 3] & 0xFF));
                partOffset += 7;
            }
            pos += 5;
        }
        return out;
    }

    /**
     * True only when bowlingStats column 3 for that index is exactly 1.
     */
    public static boolean isPaceBowler(final int bowler) {
        boolean result = false;
        if (bowlingStats[bowler][3] == 1) {
            result = true;
        }
        return result;
    }

    /**
     * Sets deliveryType from row choice of the table, column given by the current bowler's bowlingStats
     * column 3 minus 1, so that value must be 1 to 3; choice 1 with value 2 gives 9. Always returns
     * true.
     */
    private static boolean chooseDeliveryType(int choice) {
        deliveryType = (new int[][] { { 4, 3, 3 }, { 2, 9, 6 }, { 8, 7, 7 }, { 1, 10, 5 } })[choice][bowlingStats[currentBowler][3] - 1];
        return true;
    }
    /*
     * Runs the per-tick game logic for a full-screen canvas through two switch-driven state machines
     * keyed on subState. handleKey reacts to one key code according to the current state, and
     * updateState advances that state by one tick. Both read and write a shared pool of static fields,
     * such as the run position, per-side counters indexed by battingSide, and menu cursors, and they
     * move between states through setSubState, so each state depends on what earlier states left
     * behind. frameTime counts ticks, and most timed states measure frameTime minus clockMark, so
     * resetting clockMark restarts a state's wait. humanBatting chooses whether keys (1) or automatic
     * choices (0) drive the batting and running states.
     */


    /**
     * Applies one key code to the current state. Most branches change only fields and move to
     * another state through setSubState, and most clear heldKeys whenever a key is acted on.
     * Key 32 is checked again after the switch.
     */
    private static void handleKey(int keyCode) {
        // Only filled in for state 7, where it stops the pause menu from opening on the same tick
        // a turn starts.
        int elapsed = 0;
        switch (subState) {
            case 1:
            case 20:
                // States 1 and 20 only take keys under manual control; key 4 starts a run toward
                // the far end.
                if (humanBatting == 1) {
                    switch (keyCode) {
                        case 4:
                            heldKeys = 0;
                            // A stopped run rests at 884 or -884. From 884 the step is -40; from
                            // -884, or anywhere else, it is +40.
                            if (runnerPos == 884) {
                                runnerStep = -40;
                            } else {
                                runnerStep = 40;
                            }
                            setSubState(2);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                // Key 8 reverses the run only while it is still heading toward the middle, for
                // example runnerPos 300 with runnerStep -40. The reversed run returns to its starting end
                // without crossing 0, so no run is counted.
                if (humanBatting == 1 && (runnerPos >= 0 && runnerStep < 0 || runnerPos <= 0 && runnerStep > 0)) {
                    switch (keyCode) {
                        case 8:
                            heldKeys = 0;
                            runnerStep = -runnerStep;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                {
                    // The pause menu ignores keys until pauseBoxStage is 3 or 6.
                    if (pauseBoxStage != 3 && pauseBoxStage != 6) {
                        break;
                    }
                    int optionCount;
                    // The third option appears only at previousPhase 5, outside gameMode 4 to 7, and not
                    // in phase 6; everywhere else the cursor moves over two options.
                    if (previousPhase == 5 && MenuScreen.gameMode != 4 && MenuScreen.gameMode != 6 && MenuScreen.gameMode != 7 && MenuScreen.gameMode != 5 && pauseBoxStage != 6) {
                        optionCount = 3;
                    } else {
                        optionCount = 2;
                    }
                    switch (keyCode) {
                        case 1:
                            if (pauseSelection == 1 && pauseBoxStage == 6 && cheatKeyCount < cheatKeys.length) {
                                cheatKeys[cheatKeyCount] = 1;
                                cheatKeyCount++;
                                heldKeys = 0;
                            }
                            break;
                        case 2:
                            if (pauseSelection == 1 && pauseBoxStage == 6 && cheatKeyCount < cheatKeys.length) {
                                cheatKeys[cheatKeyCount] = 2;
                                cheatKeyCount++;
                                heldKeys = 0;
                            }
                            break;
                        // Keys 4 and 8 move the cursor with wraparound; with three options, key 4
                        // at 0 goes to 2, and key 8 at 2 goes to 0.
                        case 4:
                            if (pauseSelection > 0) {
                                pauseSelection--;
                            } else {
                                pauseSelection = optionCount - 1;
                            }
                            heldKeys = 0;
                            break;
                        case 8:
                            if (pauseSelection < optionCount - 1) {
                                pauseSelection++;
                            } else {
                                pauseSelection = 0;
                            }
                            heldKeys = 0;
                            break;
                        case 16:
                        case 32:
                        case 64:
                            heldKeys = 0;
                            // Option 0 leaves phase 6 back to phase 3; from phase 3 it sets phase
                            // 4 and clears paused and the overlay image.
                            if (pauseSelection == 0) {
                                if (pauseBoxStage == 6) {
                                    pauseBoxStage = 3;
                                    heldKeys = 0;
                                    break;
                                }
                                pauseBoxStage = 4;
                                pausedWhileLoading = false;
                                overlayImage = null;
                                break;
                            }
                            // Option 1 in phase 6 calls endMatch and returns at once, skipping the
                            // key-32 check below. From phase 3 it opens phase 6 with the cursor
                            // reset to 0.
                            if (pauseSelection == 1) {
                                if (pauseBoxStage == 6) {
                                    pausedWhileLoading = false;
                                    endMatch();
                                    return;
                                }
                                pauseBoxStage = 6;
                                pauseSelection = 0;
                                heldKeys = 0;
                                break;
                            }
                            // Only reachable when optionCount is 3; it flags
                            // MenuScreen.scorecardRequested, sets nextState to 4 and calls setState(2).
                            if (pauseSelection == 2) {
                                MenuScreen.scorecardRequested = true;
                                nextState = 4;
                                setState(2);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 5:
                // Setup keys are ignored while the intro is shown or when humanBatting is not 0.
                if (lastBallNoticePending || humanBatting != 0) {
                    break;
                }
                switch (keyCode) {
                    case 1:
                        // The lower bound depends on bowlingStats[currentBowler][4]: 1 when it is 0, 0
                        // when it is 1.
                        if (bowlingStats[currentBowler][4] == 0 && releaseSlot > 1 || bowlingStats[currentBowler][4] == 1 && releaseSlot > 0) {
                            releaseSlot--;
                        }
                        heldKeys = 0;
                        break;
                    case 2:
                        if (bowlingStats[currentBowler][4] == 0 && releaseSlot < 3 || bowlingStats[currentBowler][4] == 1 && releaseSlot < 2) {
                            releaseSlot++;
                        }
                        heldKeys = 0;
                        break;
                    case 16:
                    case 64:
                        heldKeys = 0;
                        setSubState(7);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                // Keys 1 and 2 move component 0 down and up; key 4 raises component 1 and key 8
                // lowers it. Each step is 2, held within -10..10.
                switch (keyCode) {
                    case 1:
                        aimDrift[0] -= 2;
                        if (aimDrift[0] < -10) {
                            aimDrift[0] = -10;
                        }
                        break;
                    case 2:
                        aimDrift[0] += 2;
                        if (aimDrift[0] > 10) {
                            aimDrift[0] = 10;
                        }
                        break;
                    case 4:
                        aimDrift[1] += 2;
                        if (aimDrift[1] > 10) {
                            aimDrift[1] = 10;
                        }
                        break;
                    case 8:
                        aimDrift[1] -= 2;
                        if (aimDrift[1] < -10) {
                            aimDrift[1] = -10;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                // Each key pairs a shot with a deliveryChoice; the state only moves to 10 when
                // chooseDeliveryType accepts the shot. The pairs match the shots table in state 9, for
                // example deliveryChoice 1 with shot 3.
                switch (keyCode) {
                    case 1:
                        if (chooseDeliveryType(3)) {
                            deliveryChoice = 1;
                            setSubState(10);
                        }
                        break;
                    case 2:
                        if (chooseDeliveryType(1)) {
                            deliveryChoice = 2;
                            setSubState(10);
                        }
                        break;
                    case 4:
                        if (chooseDeliveryType(0)) {
                            deliveryChoice = 0;
                            setSubState(10);
                        }
                        break;
                    case 8:
                        if (chooseDeliveryType(2)) {
                            deliveryChoice = 3;
                            setSubState(10);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                // Under manual control keys 1 and 2 move batsmanPos[0] by 5. For example, with
                // battingStats 1 a value of -58 goes to -63 and is clamped to -60. Key 16 is only
                // recorded in shotKey.
                if (humanBatting == 1) {
                    switch (keyCode) {
                        case 1:
                            batsmanPos[0] -= 5;
                            if (battingStats[creaseBatsmen[strikerIndex]][0] == 1 && batsmanPos[0] < -60) {
                                batsmanPos[0] = -60;
                                break;
                            }
                            if (battingStats[creaseBatsmen[strikerIndex]][0] == 0 && batsmanPos[0] < -30) {
                                batsmanPos[0] = -30;
                            }
                            break;
                        case 2:
                            batsmanPos[0] += 5;
                            if (battingStats[creaseBatsmen[strikerIndex]][0] == 1 && batsmanPos[0] > 30) {
                                batsmanPos[0] = 30;
                                break;
                            }
                            if (battingStats[creaseBatsmen[strikerIndex]][0] == 0 && batsmanPos[0] > 60) {
                                batsmanPos[0] = 60;
                            }
                            break;
                        case 16:
                            shotKey = keyCode;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 11:
                // Shot keys count only while no shot is chosen, the projected point is no lower
                // than 160 on screen, and the second ball coordinate is above 0.
                if (humanBatting == 1 && shotType == -1) {
                    // ball position is stored in 16.16 fixed point
                    int[] screen = project3D(ballPhysics[0] >> 16, ballPhysics[1] >> 16, ballPhysics[2] >> 16);
                    if (screen[1] <= 160 && ballPhysics[1] >> 16 > 0) {
                        // Keys 1 and 2 give the pairs (56, 7) and (0, 3), swapped by battingStats
                        // of the current side; keys 4 and 8 are fixed. Keys 16 and 53 keep the
                        // current batsmanFrame and shotType. Each one moves to state 12 and records the key
                        // for the refinement there.
                        switch (keyCode) {
                            case 1:
                                if (battingStats[creaseBatsmen[strikerIndex]][0] == 0) {
                                    batsmanFrame = 56;
                                    shotType = 7;
                                } else {
                                    batsmanFrame = 0;
                                    shotType = 3;
                                }
                                setSubState(12);
                                shotKey = keyCode;
                                batsmanFrameStep = 0;
                                break;
                            case 2:
                                if (battingStats[creaseBatsmen[strikerIndex]][0] == 0) {
                                    batsmanFrame = 0;
                                    shotType = 3;
                                } else {
                                    batsmanFrame = 56;
                                    shotType = 7;
                                }
                                setSubState(12);
                                shotKey = keyCode;
                                batsmanFrameStep = 0;
                                break;
                            case 4:
                                batsmanFrame = 16;
                                shotType = 4;
                                setSubState(12);
                                shotKey = keyCode;
                                batsmanFrameStep = 0;
                                break;
                            case 8:
                                batsmanFrame = 72;
                                shotType = 6;
                                setSubState(12);
                                shotKey = keyCode;
                                batsmanFrameStep = 0;
                                break;
                            case 16:
                            case 53:
                                setSubState(12);
                                shotKey = keyCode;
                                batsmanFrameStep = 0;
                                break;
                            default:
                                break;
                        }
                        // Starts the refinement window that state 12 counts up.
                        shotKeyCount = 0;
                        heldKeys = 0;
                    }
                }
                break;
            case 12:
                // Counts every call in state 12, including calls with key code 0, so the window is
                // a number of calls and not of presses.
                shotKeyCount++;
                // Repeating the same key within the window swaps in a second batsmanFrame and shotType pair
                // for that key, for example key 4 changes (16, 4) into (24, 0).
                if (humanBatting == 1 && keyCode != 0 && shotKey == keyCode && shotKeyCount < 8) {
                    switch (keyCode) {
                        case 1:
                            if (battingStats[creaseBatsmen[strikerIndex]][0] == 0) {
                                batsmanFrame = 32;
                                shotType = 2;
                            } else {
                                batsmanFrame = 8;
                                shotType = 1;
                            }
                            if (shotKey == 16) {
                                batsmanFrameStep = 0;
                            }
                            break;
                        case 2:
                            if (battingStats[creaseBatsmen[strikerIndex]][0] == 0) {
                                batsmanFrame = 8;
                                shotType = 1;
                            } else {
                                batsmanFrame = 32;
                                shotType = 2;
                            }
                            if (shotKey == 16) {
                                batsmanFrameStep = 0;
                            }
                            break;
                        case 4:
                            batsmanFrame = 24;
                            shotType = 0;
                            if (shotKey == 16) {
                                batsmanFrameStep = 0;
                            }
                            break;
                        case 8:
                            batsmanFrame = 64;
                            shotType = 5;
                            if (shotKey == 16) {
                                batsmanFrameStep = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    heldKeys = 0;
                }
                break;
            case 14:
            case 23:
                switch (keyCode) {
                    case 16:
                    case 64:
                        heldKeys = 0;
                        // Confirming during the 3000 ms hold moves startTime back so the hold is
                        // over and restarts the tick wait. Once the hold is over, it instead
                        // backdates clockMark by 50 so the wait ends on the next tick.
                        if ((int) System.currentTimeMillis() - startTime < 3000) {
                            startTime = (int) System.currentTimeMillis() - 3000;
                            clockMark = frameTime;
                            break;
                        }
                        clockMark = frameTime - 50;
                        break;
                    default:
                        break;
                }
                break;
            case 18:
            case 26:
                // Confirm skips the remaining 50-tick wait of states 18 and 26 in the same way.
                switch (keyCode) {
                    case 16:
                    case 64:
                        heldKeys = 0;
                        clockMark = frameTime - 50;
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                if (keyCode == 64) {
                    heldKeys = 0;
                    setSubState(10);
                }
                break;
            case 25:
                // Confirm jumps straight to the state stored in timer, without waiting for
                // duckX to pass its limit.
                switch (keyCode) {
                    case 16:
                    case 64:
                        heldKeys = 0;
                        clockMark = frameTime;
                        setSubState(followingPhase);
                        break;
                    default:
                        break;
                }
                break;
            case 27:
            case 28:
                // Keys 1 and 2 turn WireframeScene.cameraAngle without bounds, and keys 4 and 8
                // move cameraTilt within -65..0, both only while WireframeScene.phase is 6.
                // Confirm clears the bonus flags and goes to the state in timer.
                switch (keyCode) {
                    case 1:
                        if (WireframeScene.phase == 6) {
                            WireframeScene.cameraAngle--;
                        }
                        break;
                    case 2:
                        if (WireframeScene.phase == 6) {
                            WireframeScene.cameraAngle++;
                        }
                        break;
                    case 4:
                        if (WireframeScene.phase == 6) {
                            WireframeScene.cameraTilt--;
                            if (WireframeScene.cameraTilt < -65) {
                                WireframeScene.cameraTilt = -65;
                            }
                        }
                        break;
                    case 8:
                        if (WireframeScene.phase == 6) {
                            WireframeScene.cameraTilt++;
                            if (WireframeScene.cameraTilt > 0) {
                                WireframeScene.cameraTilt = 0;
                            }
                        }
                        break;
                    case 16:
                    case 64:
                        if (lbwAppeal) {
                            lbwGiven = false;
                            lbwAppeal = false;
                            replayRow = -1;
                        }
                        setSubState(followingPhase);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // key 32 opens the pause menu from any state except the menu itself
        if (keyCode == 32 && subState != 4) {
            // In state 7 the menu only opens once at least one tick has passed since
            // clockMark.
            if (subState == 7) {
                elapsed = frameTime - clockMark;
            }
            if (subState != 7 || elapsed != 0) {
                // Opening the menu resets its cursor and phase and clears the answer slots. With
                // pauseBoxStage set to 1, the menu keys stay inactive until pauseBoxStage becomes 3 or 6.
                setSubState(4);
                heldKeys = 0;
                pauseBoxHalfWidth = 1;
                pauseBoxInnerHalfHeight = 9;
                pauseBoxStage = 1;
                for (int y = 0; y < cheatKeys.length; y++) {
                    cheatKeys[y] = -1;
                }
                cheatKeyCount = 0;
                matchedCheatCode = 0;
            }
        }
    }

    /**
     * Advances the current state by one tick. Running states call the physics, animation and panel
     * helpers in a fixed order, and timed states check frameTime - clockMark before choosing
     * the next state. Several one-shot states (3, 9, 15, 16, 22) do their work and leave within
     * the same tick.
     */
    private static void updateState() {
        switch (subState) {
            case 1:
                // Under AI control, once isBallFarAway reports true, the run starts toward the
                // opposite end. At runnerPos 0 the step stays unchanged, but the state still switches
                // to 2.
                if (humanBatting == 0 && isBallFarAway()) {
                    if (runnerPos > 0) {
                        runnerStep = -40;
                    } else if (runnerPos < 0) {
                        runnerStep = 40;
                    }
                    setSubState(2);
                }
                // Physics only runs here while fieldingPhase is 0.
                if (fieldingPhase == 0) {
                    updatePhysics();
                }
                checkSettled();
                checkBallScored();
                updateFielding();
                updatePanelSlide();
                break;
            case 2:
                // The run moves while it has not reached the end it heads for. Starting at -884
                // with step 40, it reaches 876 after 44 ticks and 916 on the next tick; the tick
                // after that fails the test and clamps it to 884.
                if (runnerStep != 0) {
                    if (runnerPos > -884 && runnerStep < 0 || runnerPos < 884 && runnerStep > 0) {
                        int previousX = runnerPos;
                        runnerPos += runnerStep;
                        // crossing the middle of the pitch completes a run
                        if (previousX < 0 && runnerPos >= 0 || previousX > 0 && runnerPos <= 0) {
                            teamRuns[battingSide]++;
                            batsmanRuns[battingSide][battingPositionOf(creaseBatsmen[hitterIndex])]++;
                            runsThisBall++;
                            // The batsmen swap, so the other creaseBatsmen entry becomes current
                            // before buildInfoImages refreshes the display.
                            strikerIndex = 1 - strikerIndex;
                            buildInfoImages();
                        }
                    } else {
                        if (runnerPos > 0) {
                            runnerPos = 884;
                        } else {
                            runnerPos = -884;
                        }
                        runnerStep = 0;
                        // Stopping at an end restarts the tick wait and returns to the waiting
                        // state 1.
                        runnerFrame = 4;
                        clockMark = frameTime;
                        setSubState(1);
                    }
                }
                if (fieldingPhase == 0) {
                    updatePhysics();
                }
                checkSettled();
                checkBallScored();
                updateFielding();
                updatePanelSlide();
                break;
            case 3:
                {
                    // Adds the rise value, less 32768 each time, until it reaches 0. For example,
                    // 0 plus rise 98304 gives 98304 + 65536 + 32768 = 196608, which is above 200,
                    // so predictLanding gets target 200.
                    int height = ballPhysics[2];
                    for (int rise = ballPhysics[5]; rise > 0; rise -= 32768) {
                        height += rise;
                    }
                    int landingHeight;
                    if (height > 200) {
                        landingHeight = 200;
                    } else {
                        landingHeight = 0;
                    }
                    predictLanding(landingHeight);
                    assignFielders();
                    updatePanelSlide();
                    setSubState(1);
                    break;
                }
            case 5:
                if (lastBallNoticePending) {
                    // With ballsLeft at 1 the intro stays for 3000 ms after the first tick;
                    // otherwise it closes on the next tick.
                    if (ballsLeft == 1) {
                        if (lastBallNoticeDeadline == 0) {
                            lastBallNoticeDeadline = (int) System.currentTimeMillis() + 3000;
                            break;
                        }
                        if (lastBallNoticeDeadline < (int) System.currentTimeMillis()) {
                            lastBallNoticePending = false;
                        }
                        break;
                    }
                    lastBallNoticePending = false;
                    break;
                }
                // Under AI control, once frameTime passes 30 the state becomes 9, but this tick
                // still falls through to the panel and frame updates of state 6.
                if (humanBatting == 1 && frameTime > 30) {
                    subState = 9;
                }
                // falls through
            case 6:
                updatePanelSlide();
                updateKeeperAnim();
                break;
            case 7:
                updatePanelSlide();
                stepAnimation();
                updateKeeperAnim();
                updateAim();
                // The runUpY that ends state 7 depends on runUpStyle: -1692 for 0 and -1410 for
                // 1.
                if (runUpStyle == 0 && runUpY >= -1692 || runUpStyle == 1 && runUpY >= -1410) {
                    setSubState(8);
                    heldKeys = 0;
                }
                break;
            case 8:
                advanceRunUp(true);
                break;
            case 9:
                // Random choice for every case except a manual batsman in gameMode 4 or 5. The
                // loop retries random shots until chooseDeliveryType accepts one, so at least one of the
                // four must be acceptable.
                if (MenuScreen.gameMode != 4 && MenuScreen.gameMode != 5 || humanBatting != 1) {
                    int[] order = {0, 3, 1, 2};
                    for (boolean found = false; !found; found = chooseDeliveryType(order[deliveryChoice])) {
                        deliveryChoice = randomInRange(1, 4) - 1;
                    }
                    int pathIndex = randomInRange(1, 3) - 1;
                    for (int axis = 0; axis < 2; axis++) {
                        // The spread shrinks as bowlingStats[currentBowler][1] grows: a value of 100
                        // gives an offset of 0..10. (r << 1) - 3 maps a draw of 1 to -1 and 2 to
                        // +1, so the shift lands on either side of the base coordinate.
                        int offset = randomInRange(1, 110 - bowlingStats[currentBowler][1] + 1) - 1;
                        int shift = offset * ((randomInRange(1, 2) << 1) - 3);
                        aimOffsets[axis] = aiAimTargets[deliveryType - 1][battingStats[creaseBatsmen[strikerIndex]][0]][pathIndex][axis] + shift;
                    }
                    // The second coordinate is kept at 500 or more.
                    if (aimOffsets[1] < 500) {
                        aimOffsets[1] = 500;
                    }
                } else {
                    deliveryChoice = 0;
                    chooseDeliveryType(deliveryChoice);
                    int presetTarget;
                    // Fixed targets: gameMode 4 uses the index picked in MenuScreen, and
                    // gameMode 5 draws one of the eight at random.
                    if (MenuScreen.gameMode == 4) {
                        presetTarget = MenuScreen.netsChoice;
                    } else {
                        presetTarget = randomInRange(1, 8) - 1;
                    }
                    switch (presetTarget) {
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
                    // Each of these two conditions mirrors the first coordinate, so when both hold
                    // the mirrors cancel and the table value is kept.
                    if (edition == 0) {
                        aimOffsets[0] = -aimOffsets[0];
                    }
                    if (MenuScreen.gameMode == 5 && battingStats[creaseBatsmen[strikerIndex]][0] == 0) {
                        aimOffsets[0] = -aimOffsets[0];
                    }
                }
                setSubState(10);
                break;
            case 10:
                updatePanelSlide();
                stepAnimation();
                updateKeeperAnim();
                advanceRunUp(false);
                break;
            case 11:
                {
                    // Maps an AI choice in shotType to its batsmanFrame, for example shotType 2 to 32.
                    int[] shotFirstFrames = {24, 8, 32, 0, 16, 64, 56, 72};
                    updatePanelSlide();
                    updatePhysics();
                    checkBatContact();
                    checkStumpsHit();
                    checkBallZone();
                    updateKeeperAnim();
                    checkSettled();
                    batsmanFrameStep = 0;
                    batsmanFrame = 44;
                    // The AI only picks while not wideBall; state 16 sets wideBall. chooseAiAction
                    // returning -1 means wait another tick.
                    if (humanBatting == 0 && !wideBall) {
                        shotType = chooseAiAction();
                        if (shotType != -1) {
                            ballPhysics[10] = 0;
                            batsmanFrame = shotFirstFrames[shotType];
                            setSubState(12);
                        }
                    }
                    runUpY += 20;
                    // Shifting left by 16 puts the selected offset into the same fixed-point form
                    // as the ball coordinates.
                    fielderPos[1][0] = releaseSlotX[releaseSlot] << 16;
                    if (runUpStyle == 0) {
                        fielderPos[1][1] = 0;
                    } else {
                        fielderPos[1][1] = -36962304;
                    }
                    // When wicketFell is set, for example by state 22, the round restarts at once with
                    // a fresh tick wait.
                    if (wicketFell) {
                        clockMark = frameTime;
                        finishWicket(true);
                    }
                    break;
                }
            case 12:
                {
                    updatePanelSlide();
                    updatePhysics();
                    stepAnimation();
                    checkBatContact();
                    checkStumpsHit();
                    checkBallZone();
                    updateKeeperAnim();
                    if (wicketFell) {
                        clockMark = frameTime;
                        finishWicket(true);
                        break;
                    }
                    int ticksSinceHit = frameTime - hitTick;
                    int[] screen = project3D(ballPhysics[0] >> 16, ballPhysics[1] >> 16, ballPhysics[2] >> 16);
                    // ball has left the screen or flown too long
                    if (ballHit && (screen[0] < 0 || screen[0] > 128 || screen[1] < 0 || screen[1] > 160 || ticksSinceHit > 20)) {
                        batsmanFrame = 44;
                        shotType = -1;
                        setSubState(3);
                        break;
                    }
                    checkSettled();
                    break;
                }
            case 14:
            case 23:
                {
                    updatePhysics();
                    if (!ballHit) {
                        stepAnimation();
                    }
                    updateBails();
                    // During the 3000 ms hold after startTime, clockMark stays pinned, so the
                    // 50-tick wait only starts counting after the hold.
                    if ((int) System.currentTimeMillis() - startTime < 3000) {
                        clockMark = frameTime;
                        break;
                    }
                    int elapsed = frameTime - clockMark;
                    if (elapsed >= 50 || lbwAppeal && !lbwGiven) {
                        // In state 23, more than 9 wickets for the current side set currentOver to
                        // oversPerInnings, ballsLeft to 1 and the next state to 15.
                        if (subState == 23 && teamWickets[battingSide] > 9) {
                            currentOver = oversPerInnings;
                            ballsLeft = 1;
                            followingPhase = 15;
                        }
                        // A pending bonus, any state other than 23, or a nonzero batsmanRuns slot
                        // leads to the next state; otherwise state 25 follows. A pending bonus in
                        // state 23 with no run counted yet goes to 27 instead.
                        if (lbwAppeal && !lbwGiven || subState != 23 || batsmanRuns[battingSide][battingPositionOf(creaseBatsmen[dismissedIndex])] != 0) {
                            clockMark = frameTime;
                            if (lbwAppeal && !lbwGiven && subState == 23 && !wicketCounted) {
                                setSubState(27);
                            } else {
                                setSubState(followingPhase);
                            }
                        } else {
                            setSubState(25);
                        }
                    }
                    // wicketCounted keeps this to one increment while it stays set; a pending bonus
                    // holds the count back.
                    if (subState == 23 && !wicketCounted && (!lbwAppeal || lbwGiven)) {
                        teamWickets[battingSide]++;
                        wicketCounted = true;
                        soundDelayStart = frameTime;
                        buildInfoImages();
                    }
                    // soundPlayed is latched 6 ticks after the wicket was counted.
                    if (subState == 23 && !soundPlayed && frameTime - soundDelayStart >= 6) {
                        soundPlayed = true;
                    }
                    break;
                }
            case 15:
                clockMark = frameTime;
                // Outside gameMode 4 to 7, and unless noBall is set or gameMode 0 has
                // reached the end condition, the game goes through state 27 with 13 queued;
                // otherwise it goes straight to 13.
                if (MenuScreen.gameMode != 4 && MenuScreen.gameMode != 5 && MenuScreen.gameMode != 6 && MenuScreen.gameMode != 7
                        && (MenuScreen.gameMode != 0 || ballsLeft != 1 || currentOver != oversPerInnings) && !noBall) {
                    followingPhase = 13;
                    setSubState(27);
                } else {
                    setSubState(13);
                }
                // Picks row 11 entry 0 while currentOver is below oversPerInnings. Otherwise it picks
                // entry 1, with a bubble from row 3 for the other team, when inningsIndex is 0,
                // and entry 2 in all other cases.
                if (currentOver < oversPerInnings) {
                    messageHeading = -1;
                    messageText = MenuScreen.getRecordField(11, 0);
                    break;
                }
                if (inningsIndex == 0) {
                    messageHeading = MenuScreen.getRecordField(3, teamIds[1 - battingSide]);
                    messageText = MenuScreen.getRecordField(11, 1);
                    break;
                }
                messageHeading = -1;
                messageText = MenuScreen.getRecordField(11, 2);
                break;
            case 16:
                // Setting wideBall stops the AI choice in state 11; the side also gains one in
                // teamRuns and in teamExtras, and state 14 follows with 13 queued.
                wideBall = true;
                teamRuns[battingSide]++;
                teamExtras[battingSide]++;
                messageHeading = -1;
                messageText = MenuScreen.getRecordField(11, 4);
                clockMark = frameTime;
                followingPhase = 13;
                setSubState(14);
                buildInfoImages();
                break;
            case 17:
                stepAnimation();
                updateKeeperAnim();
                if (frameTime - clockMark >= 50) {
                    if (ballsLeft == 1 && !extraLife) {
                        setSubState(15);
                        break;
                    }
                    setSubState(13);
                }
                break;
            case 18:
                updatePhysics();
                stepAnimation();
                updateBails();
                if (frameTime - clockMark >= 50) {
                    // A given LBW appeal (lbwGiven) goes through state 27 with 15 or 13 queued. Otherwise, after
                    // the 50-tick wait, state 15 comes next when ballsLeft is 1 and no bonus was
                    // taken, or in gameMode 1 or 2 at the end condition; all other cases go to
                    // 13.
                    if (lbwAppeal && lbwGiven) {
                        if (ballsLeft == 1 && !extraLife) {
                            followingPhase = 15;
                        } else if (MenuScreen.gameMode != 1 && MenuScreen.gameMode != 2 || currentOver != oversPerInnings || ballsLeft != 1) {
                            followingPhase = 13;
                        } else {
                            followingPhase = 15;
                        }
                        setSubState(27);
                        break;
                    }
                    if (ballsLeft == 1 && !extraLife) {
                        setSubState(15);
                        break;
                    }
                    if (MenuScreen.gameMode != 1 && MenuScreen.gameMode != 2 || currentOver != oversPerInnings || ballsLeft != 1) {
                        setSubState(13);
                        break;
                    }
                    setSubState(15);
                }
                break;
            case 20:
                if (frameTime - clockMark >= 50) {
                    if (ballsLeft == 1) {
                        setSubState(15);
                        break;
                    }
                    setSubState(13);
                }
                break;
            case 21:
                updatePhysics();
                stepAnimation();
                // This wait is 80 ticks instead of the usual 50.
                if (frameTime - clockMark >= 80) {
                    setSubState(22);
                }
                break;
            case 22:
                clockMark = frameTime;
                // When lbwGiven, the current shot's slots are retired (activeFlags 0, dismissalTypes
                // 2), dismissedIndex is set and the round restarts with wicketFell set. Otherwise state 15
                // or 13 is queued by ballsLeft.
                if (lbwGiven) {
                    int slot = battingPositionOf(creaseBatsmen[strikerIndex]);
                    activeFlags[battingSide][slot] = 0;
                    dismissalTypes[battingSide][slot] = 2;
                    dismissedIndex = strikerIndex;
                    wicketFell = true;
                    finishWicket(false);
                } else if (ballsLeft == 1) {
                    followingPhase = 15;
                } else {
                    followingPhase = 13;
                }
                setSubState(23);
                break;
            case 25:
                updatePhysics();
                stepAnimation();
                updateBails();
                // Waits until duckX passes 172, then moves to the queued state.
                if (duckX - 44 > 128) {
                    clockMark = frameTime;
                    setSubState(followingPhase);
                }
                break;
            case 26:
                if (frameTime - clockMark >= 50) {
                    setSubState(9);
                    MenuScreen.pendingSwap = true;
                    endMatch();
                }
                break;
            case 27:
                WireframeScene.update();
                break;
            case 28:
                // Leaves only after 20 ticks and once replayRow is no higher than lastDeliveryRow;
                // until then WireframeScene.ballIndex is held at 6 on every tick.
                if (frameTime > 20 && replayRow <= lastDeliveryRow) {
                    if (lbwAppeal) {
                        lbwGiven = false;
                        lbwAppeal = false;
                        replayRow = -1;
                        setSubState(followingPhase);
                        break;
                    }
                    setSubState(27);
                    break;
                }
                WireframeScene.ballIndex = 6;
                break;
            default:
                break;
        }
        // Keeping frameTime still in state 4 freezes every tick-based wait while the pause menu is
        // open.
        if (subState != 4) {
            frameTime++;
        }
    }
    /*
     * Runs one ball-game screen on a 128x160 full-screen canvas, with all of its state held in static
     * fields. Each tick, updateAim eases the aim point and calls advanceRunUp to move the ball
     * along the run-up. When the runUpY reaches -1128, computeLaunch turns the aim point and the
     * meter reading into a 16.16 fixed-point velocity and switches to substate 11. From there
     * updatePhysics integrates the flight, and checkBallScored or checkSettled ends the delivery.
     * paintState reads the same fields to choose what to draw for each subState value, working
     * through MenuScreen, WireframeScene and SoundPlayer.
     */


    /**
     * Returns the raw 16.16 position in a new array, so a caller that changes the result does not
     * move the ball.
     */
    public static int[] getPosition() {
        return new int[]{ballPhysics[0], ballPhysics[1], ballPhysics[2]};
    }

   

    /**
     * With showPanel true, it also clears the bubble timer, loads a new bottom message and enters
     * substate 23. In both cases it rearms timer to 18 and stamps startTime with the millisecond
     * clock narrowed to int.
     */
    private static void finishWicket(boolean showPanel) {
        if (showPanel) {
            messageHeading = -1;
            messageText = MenuScreen.getRecordField(11, 3);
            setSubState(23);
        }
        followingPhase = 18;
        startTime = (int) System.currentTimeMillis();
    }

 

   

    /**
     * Draws one frame for the current subState, and some cases also step animation counters.
     * Case 13 draws nothing and instead moves the state machine forward, so this method must run
     * once per frame for those counters and transitions to endMatch.
     */
    private static void paintState(Graphics graphics) {
        MenuScreen.setFontIndex(1);
        switch (subState) {
            case 1:
            case 3:
            case 19:
                drawField(graphics);
                // In state 1, runnerFrame climbs once per frame and stops at 5, so the animation
                // plays once and holds on its last frame.
                if (subState == 1) {
                    runnerFrame++;
                    if (runnerFrame > 5) {
                        runnerFrame = 5;
                    }
                }
                if (noBall) {
                    drawTitleBox(graphics);
                    return;
                }
                break;
            case 2:
                drawField(graphics);
                // runnerFrameTick counts 0..2, so runnerFrame moves on only every third frame and wraps
                // from 3 back to 0.
                runnerFrameTick++;
                if (runnerFrameTick > 2) {
                    runnerFrameTick = 0;
                    runnerFrame++;
                    if (runnerFrame > 3) {
                        runnerFrame = 0;
                    }
                }
                if (noBall) {
                    drawTitleBox(graphics);
                    return;
                }
                break;
            case 4:
                // Levels 1, 2, 19 and 20 show the plain field, levels 27 and 28 the wireframe
                // view, and all others the full scene. Cases 7, 10 and 11 reach the HUD only while
                // bowlerFrame is small.
                if (previousPhase != 1 && previousPhase != 19 && previousPhase != 2 && previousPhase != 20) {
                    if (previousPhase != 27 && previousPhase != 28) {
                        drawScene(graphics);
                    } else {
                        WireframeScene.render(graphics);
                    }
                    switch (previousPhase) {
                        case 5:
                        case 6:
                            drawReleaseArrow(graphics, 140);
                            break;
                        case 7:
                        case 10:
                        case 11:
                            if ((runUpStyle == 0 && bowlerFrame <= 32) || (runUpStyle == 1 && bowlerFrame <= 56)) {
                                paintHud(graphics);
                            }
                        default:
                            break;
                    }
                } else {
                    drawField(graphics);
                }

                drawMenuPanel(graphics);
                return;
            case 5:
            case 6:

                drawScene(graphics);
                if (gameState != 2) {
                    drawReleaseArrow(graphics, 140);
                }
                if (lastBallNoticePending && ballsLeft == 1) {
                    // Centres a two-line panel vertically. Its height is two line heights plus 10;
                    // with a line height of 12 that gives 34, so y = (160 - 34) / 2 = 63, and the
                    // text starts 4 pixels lower. Anchor 17 is TOP|HCENTER on x 64.
                    int y = (160 - ((MenuScreen.fontHeights[0] << 1) + 10)) >> 1;
                    fillPanel(graphics, 16, y, 96, (MenuScreen.fontHeights[0] << 1) + 10);
                    graphics.setClip(0, 0, 128, 160);
                    MenuScreen.setFontIndex(7);
                    y += 4;
                    
                    MenuScreen.drawRecordRow(graphics, MenuScreen.getRecordField(22, 0), 64, y, 17, false);
                    int y2 = y + (MenuScreen.fontHeights[0] + 1);
                    MenuScreen.drawRecordRow(graphics, MenuScreen.getRecordField(22, 1), 64, y2, 17, false);
                    return;
                }
                break;

            case 7:
            case 10:
                drawScene(graphics);
                if (gameState != 2) {
                    drawReleaseArrow(graphics, 140);
                }
                if (humanBatting == 0) {
                    drawBowlMarker(graphics);
                } else {
                    drawLateMarker(graphics);
                }
                paintHud(graphics);
                if (subState == 10 && humanBatting == 0) {
                    drawTimingMeter(graphics);
                    return;
                }
                break;
            case 8:
                drawScene(graphics);
                if (gameState != 2) {
                    drawReleaseArrow(graphics, 140);
                }
                paintHud(graphics);
                deliveryTiming = runUpY + 1128;
                drawTimingMeter(graphics);
                drawBowlMarker(graphics);
                return;
            case 11:
                drawScene(graphics);
                if (humanBatting == 0) {
                    drawTimingMeter(graphics);
                }
                if ((runUpStyle == 0 && bowlerFrame <= 32) || (runUpStyle == 1 && bowlerFrame <= 56)) {
                    paintHud(graphics);
                } else if (noBall) {
                    drawTitleBox(graphics);
                }
                if (humanBatting == 1) {
                    drawLateMarker(graphics);
                    return;
                }
                break;
            case 12:
            case 17:
                drawScene(graphics);
                if (noBall) {
                    drawTitleBox(graphics);
                    return;
                }
                break;
            case 13:
                // endBall and resetDelivery may overwrite batsmanFrame and the batter. They are
                // saved first so that they can be put back on the branch that stays on the same
                // turn.
                int savedAngle = batsmanFrame;
                int savedBatter = keeperFrame;
                endBall();
                resetDelivery();
                // The restore and the switch to state 16 / substate 26 happen only in menu modes 1
                // or 2 when neither battingInProgress nor bowlingInProgress is set. In every other case the fresh
                // state from resetDelivery is kept.
                if ((MenuScreen.gameMode != 1 && MenuScreen.gameMode != 2) || battingInProgress || bowlingInProgress) {
                    break;
                }
                batsmanFrame = savedAngle;
                keeperFrame = savedBatter;
                setState(16);
                setSubState(26);
                clockMark = frameTime;
                MenuScreen.matchWinner = MenuScreen.getWinner();

                break;

            case 14:
                drawScene(graphics);
                drawBottomBar(graphics);
                return;
            case 18:
            case 26:
                if (previousPhase != 1 && previousPhase != 2) {
                    drawScene(graphics);
                    // While the striker's hurtBallsLeft is still 4 (the ball that hit him), the particle burst is drawn on top.
                    if (hurtBallsLeft[strikerIndex] == 4) {
                        graphics.setColor(237, 247, 131);
                        MenuScreen.drawParticles(graphics,10, 1);
                        return;
                    }
                    break;
                }
                drawField(graphics);
                // boundaryKind is set by checkBallScored: 1 selects the record at index 0 and 2 selects
                // the one at index 4. The image is shifted so that only the clipped sub-image
                // lands at (1,1). Masking with 255 reads the signed byte as 0..255.
                if (boundaryKind != 0) {
                    int idx;
                    if (boundaryKind == 1) {
                        idx = 0;
                    } else {
                        idx = 4;
                    }
                    graphics.setClip(1, 1, umpireData[idx], umpireData[idx + 1]);
                    graphics.drawImage(umpireImage, 1 - (umpireData[idx + 2]), 1 - (umpireData[idx + 3] & 255), 20);
                    return;
                }
                break;
                
            case 21:
                drawScene(graphics);
                drawBottomBar(graphics);
                return;
            case 23:
                drawScene(graphics);
                drawStatus(graphics);
                return;
            case 25:
                
                    drawScene(graphics);
                    // duckFrame ping-pongs through 0, 1, 2, 1, 0 and so on, advancing once every
                    // three frames as counted by duckFrameTick. After reversing at either end it
                    // restarts from 1.
                    if (duckFrameRising) {
                        duckFrameTick++;
                        if (duckFrameTick > 2) {
                            duckFrameTick = 0;
                            duckFrame++;
                            if (duckFrame > 2) {
                                duckFrameRising = false;
                                duckFrame = 1;
                            }
                        }
                    } else {
                        duckFrameTick++;
                        if (duckFrameTick > 2) {
                            duckFrameTick = 0;
                            duckFrame--;
                            if (duckFrame < 0) {
                                duckFrameRising = true;
                                duckFrame = 1;
                            }
                        }
                    }
                    
                    drawSprites(graphics, duckFrame, duckData, duckX - 64,76 , duckImages);
                    int prevOffset = duckX;
                    // The sprite moves 3 pixels per frame. Testing for a crossing rather than
                    // equality makes the sound play exactly once, for example when duckX goes
                    // from 9 to 12.
                    duckX += 3;
                    if (prevOffset < 10 && duckX >= 10) {
                        SoundPlayer.playWav(4, false);
                        soundDelayStart = (int) System.currentTimeMillis();
                    }
                   
                break;
            case 27:
                int[][] colors = {{255, 51, 17}, {9, 125, 255}, {255, 33, 232}, {254, 167, 42}, {141, 7, 80}, {87, 251, 226}};
                    WireframeScene.render(graphics);
                    graphics.setClip(0, 0, 128, 160);
                    int from, to;
                    // Shows a single entry when lbwGiven is set or when replayRow is below 6.
                    // Otherwise it lists every entry from 0 up to lastDeliveryRow. colors has six
                    // rows, so the index must stay within 0..5.
                    if (lbwGiven) {
                        from = replayRow;
                        to = replayRow;
                    } else if (replayRow < 6) {
                        from = replayRow;
                        to = replayRow;
                    } else {
                        from = 0;
                        to = lastDeliveryRow;
                    } 
                    // Right-aligns the legend on the width of entry 1 with a 10-pixel margin. Each
                    // colour swatch sits one line height plus 3 pixels to the left of its text.
                    int x = 128 - MenuScreen.getTextWidthAt(1,MenuScreen.getRecordField(21, 1)) - 10;
                    MenuScreen.setFontIndex(1);
                    int y = 10;
                    for (; from <= to; from++) {
                        MenuScreen.drawRecordRow(graphics, MenuScreen.getRecordField(21, from), (x),y, 20, false);
                        graphics.setColor(colors[from][0], colors[from][1], colors[from][2]);
                        graphics.fillRect((x - MenuScreen.fontHeights[1] - 3), y + 1, MenuScreen.fontHeights[1], MenuScreen.fontHeights[1] - 1);
                        y += MenuScreen.fontHeights[1];
                    }
                    graphics.drawImage(hawkEyeImage,5, 5, 20);
                    graphics.setColor(-8482772);
                    // A bottom strip one line tall plus 2 pixels, with the text anchored
                    // BOTTOM|LEFT (36) at y 159.
                    graphics.fillRect(0, (160 - MenuScreen.fontHeights[0]) - 1, 128, MenuScreen.fontHeights[0] + 2);
                    MenuScreen.setFontIndex(7);
                    
                    MenuScreen.drawRecordRow(graphics, MenuScreen.getRecordOffset(123, 0), 1, 159, 36, false);
                    
                    return;
        
        }
    }

    /**
     * Draws the bowl marker (drawBowlMarker) only once the ball's whole-unit y passes a threshold set
     * by the striker's battingStats and hurtBallsLeft. For example, with battingStats value 5 the
     * threshold is 300 - 150 = 150 while hurtBallsLeft is 0, and -30 otherwise.
     */
    private static void drawLateMarker(Graphics graphics) {
        int markerDepth = 0;
        if (hurtBallsLeft[strikerIndex] == 0) {
            markerDepth = 300 - (battingStats[creaseBatsmen[strikerIndex]][2] * 30);
        } else {
            markerDepth = -(battingStats[creaseBatsmen[strikerIndex]][2] * 6);
        }
        if ((ballPhysics[1] >> 16) > markerDepth) {
            drawBowlMarker(graphics);
        }
    }

    /**
     * Draws a marker above the slot for releaseSlot, only while gameState is 16. Slots 0 and 1 use
     * the first sprite record and slots 2 and 3 the second, each centred on its x. The full-screen
     * clip is restored afterwards so that later drawing is not cut off.
     */
    private static void drawReleaseArrow(Graphics graphics, int yBase) {
        int[] xs = {16, 32, 96, 112};
        MenuScreen.setFontIndex(1);
        if (gameState == 16) {
            graphics.setClip(0, 0, 128, 160);
            // The top edge uses the first record's height for both records, so both markers share
            // one baseline.
            int top = (yBase - 5) - bowlerArrowsData[1];
            if (releaseSlot >= 2) {
                graphics.setClip(xs[releaseSlot] - (bowlerArrowsData[4] >> 1), top, bowlerArrowsData[4], bowlerArrowsData[5]);
                graphics.drawImage(bowlerArrowsImage, (xs[releaseSlot] - (bowlerArrowsData[4] >> 1)) - bowlerArrowsData[6], top - bowlerArrowsData[7], 20);
            } else {
                graphics.setClip(xs[releaseSlot] - (bowlerArrowsData[0] >> 1), top, bowlerArrowsData[0], bowlerArrowsData[1]);
                graphics.drawImage(bowlerArrowsImage, (xs[releaseSlot] - (bowlerArrowsData[0] >> 1)) - bowlerArrowsData[2], top - bowlerArrowsData[3], 20);
            }
            graphics.setClip(0, 0, 128, 160);
        }

    }

    /**
     * Fills the panel and then outlines it in a second colour. drawRect covers w+1 by h+1 pixels,
     * so the border ends one pixel past the fill on the right and bottom.
     */
    public static void fillPanel(Graphics graphics, int x, int y, int w, int h) {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(-8482772);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(9873458);
        graphics.drawRect(x, y, w, h);
    }

    /**
     * Draws the marker at the aim point projected from ground level. When humanBatting is 1 and the
     * striker is hurt (hurtBallsLeft above 0), it jitters by a random offset in both axes. The frame comes from bowlMarkerData,
     * and its row depends on bowlingStats depth and, in states 10 and 11, on deliveryType.
     */
    private static void drawBowlMarker(Graphics graphics) {
        int dx, dy, proj[], depthLevel, rowOff, frameIdx, fx, fy;
        if (humanBatting == 1 && hurtBallsLeft[strikerIndex] > 0) {
            dx = (randomInRange(1, 30) - 15);
            dy = (randomInRange(1, 30) - 15);
        } else {
            dx = 0;
            dy = 0;
        }
        proj = project3D(aimOffsets[0] + dx, aimOffsets[1] + dy, 0);
        graphics.setClip(0, 0, 128, 160);
        // bowlingStats[currentBowler][1] picks the depth row: below 50 gives frame 0, 50..74 gives
        // frame 6 and 75 or more gives frame 12.
        if (bowlingStats[currentBowler][1] < 50) {
            depthLevel = 0;
        } else if (bowlingStats[currentBowler][1] < 75) {
            depthLevel = 1;
        } else {
            depthLevel = 2;
        }
        frameIdx = rowOff = depthLevel * 6;
        if (subState == 8 || subState == 10 || subState == 11) {
            if (subState != 8) {
                // In states 10 and 11 an extra frame chosen by deliveryType is drawn first.
                // Difficulties not listed keep the depth-based row.
                switch (deliveryType) {
                    case 1:
                    case 5:
                    case 10:
                        rowOff = 24;
                        break;
                    case 2:
                    case 6:
                    case 9:
                        rowOff = 48;
                        break;
                    case 3:
                    case 4:
                    case 7:
                    case 8:
                        rowOff = 36;
                        break;
                    case 11:
                        rowOff = 54;
                        break;
                    case 12:
                        rowOff = 30;
                        break;
                }
                graphics.setClip(proj[0] - bowlMarkerData[rowOff + 4], proj[1] - bowlMarkerData[rowOff + 5], bowlMarkerData[rowOff], bowlMarkerData[rowOff + 1]);
                graphics.drawImage(bowlMarkerImage, (proj[0] - bowlMarkerData[rowOff + 4]) - bowlMarkerData[rowOff + 2], (proj[1] - bowlMarkerData[rowOff + 5]) - bowlMarkerData[rowOff + 3], 20);
            }
            // States 8, 10 and 11 replace the main frame with the one at offset 42.
            frameIdx = 3 * 14;
        }
        // blinks on alternate frames near the end of the run-up
        if (((runUpStyle != 0 || runUpY <= -2192) && (runUpStyle != 1 || runUpY <= -1910)) || frameTime % 2 != 0 || subState != 7) {
            fx = (proj[0] - bowlMarkerData[frameIdx + 4]);
            fy = proj[1] - bowlMarkerData[frameIdx + 5];
            graphics.setClip(fx, fy, bowlMarkerData[frameIdx], bowlMarkerData[frameIdx + 1]);
            graphics.drawImage(bowlMarkerImage, fx - bowlMarkerData[frameIdx + 2], fy - bowlMarkerData[frameIdx + 3], 20);
        }

    }

   
    /**
     * Runs the scoring for a ball that has left the field. It removes the runsThisBall runs already
     * credited from both the total and the per-slot delta, then adds 6 or 4 and sets boundaryKind so
     * that paintState shows the matching image. It also rebuilds the info images and moves to
     * substate 18 with a timer of 13.
     */
    private static void checkBallScored() {
        // ball has crossed the boundary
        if (((ballPhysics[0] >> 16) * (ballPhysics[0] >> 16)) + ((ballPhysics[1] >> 16) * (ballPhysics[1] >> 16)) >= 26853124) {
            teamRuns[battingSide] -= runsThisBall;
            int slot = battingPositionOf(creaseBatsmen[hitterIndex]);
            batsmanRuns[battingSide][slot] -= runsThisBall;
            // An odd runsThisBall value makes hitterIndex the active index.
            if (runsThisBall % 2 == 1) {
                strikerIndex = hitterIndex;
            }
            // The ground-contact count is 1 only if the ball touched down once, at the first
            // contact handled in updatePhysics, before crossing. That case scores 6 and counts
            // toward sixCount; any further bounce scores 4.
            if (ballPhysics[9] == 1) {
                teamRuns[battingSide] += 6;
                batsmanRuns[battingSide][slot] += 6;
                sixCount++;
                boundaryKind = 2;
                SoundPlayer.playWav(2, false);
            } else {
                teamRuns[battingSide] += 4;
                batsmanRuns[battingSide][slot] += 4;
                boundaryKind = 1;
                SoundPlayer.playWav(2, false);
            }
            clockMark = frameTime;

            followingPhase = 13;
            setSubState(18);
            buildInfoImages();

        }

    }

    /**
     * Ends a delivery once the ball has stopped on the ground. It marks the ball settled and
     * records the frame, then after 50 frames moves to substate 15 when ballsLeft is 1, or to 13
     * otherwise. A non-zero overviewShown holds the transition back.
     */
    private static void checkSettled() {
        int elapsed;
        // The test checks only the whole-unit parts, so velocities below 1 unit already count as
        // stopped. The settled flag is set only once, which keeps clockMark at the first
        // resting frame.
        if (ballPhysics[3] >> 16 == 0 && ballPhysics[4] >> 16 == 0 && ballPhysics[5] >> 16 == 0 && ((ballPhysics[2] - 8) >> 16) <= 0 && ballPhysics[10] == 0) {
            ballPhysics[10] = 1;
            clockMark = frameTime;
        }
        if (ballPhysics[10] == 1 && overviewShown == 0) {
            elapsed = frameTime - clockMark;
            if (elapsed >= 50) {
                if (ballsLeft == 1) {
                    setSubState(15);
                    return;
                }
                setSubState(13);
            }
        }
    }

    /**
     * Moves the aim point by its velocity and moves that velocity one step toward zero. A velocity
     * of 3 therefore moves 3, 2, 1 and then stops, for 6 units in all. Each axis is clamped to its
     * range, and the run-up then advances one step.
     */
    private static void updateAim() {
        int k;
        int[][] limits = {{-157, 157}, {588, 884}};
        for (k = 0; k < 2; k++) {
            aimOffsets[k] = aimOffsets[k] + aimDrift[k];
            if (aimDrift[k] > 0) {
                aimDrift[k] = aimDrift[k] - 1;
            } else if (aimDrift[k] < 0) {
                aimDrift[k] = aimDrift[k] + 1;
            }
        }
        for (k = 0; k < 2; k++) {
            // Hitting a limit also zeroes the velocity, so the point does not keep pressing
            // against the edge on later ticks.
            if (aimOffsets[k] < limits[k][0]) {
                aimOffsets[k] = limits[k][0];
                aimDrift[k] = 0;
            } else if (aimOffsets[k] > limits[k][1]) {
                aimOffsets[k] = limits[k][1];
                aimDrift[k] = 0;
            }
        }
        advanceRunUp(false);
    }

    /**
     * Advances the run-up by 20 units and writes the new runUpY, in 16.16, into both the fielder
     * position and the ball y. At -1128 or above it launches and switches to substate 11, so this
     * runs until computeLaunch replaces ball y.
     */
    private static void advanceRunUp(boolean trackTiming) {
        runUpY += 20;
        fielderPos[1][1] = runUpY << 16;
        ballPhysics[1] = runUpY << 16;
        if (trackTiming) {
            // deliveryTiming is how far the run-up is from launch, capped at 0. For example, runUpY
            // -1328 gives -200, which computeLaunch turns into meter drift.
            deliveryTiming = runUpY + 1128;
            if (deliveryTiming > 0) {
                deliveryTiming = 0;
            }
        }
        if (runUpY >= -1128) {
            computeLaunch();
            setSubState(11);
        }
    }

    /**
     * Builds the launch speed and direction. The speed starts at 13 plus half of
     * bowlingStats[currentBowler][0] and is cut to two thirds for deliveryType 8. For the human side
     * (humanBatting 0) it is then corrected by the meter timing. The position is set to an releaseSlotX
     * x and y -564 (-36962304 is -564 << 16). The velocity is aimed at the aim point, and the
     * launch is stored in deliveryRecords.
     */
    private static void computeLaunch() {
        int launchSpeed = 13 + (bowlingStats[currentBowler][0] / 2);
        if (deliveryType == 8) {
            launchSpeed = (launchSpeed << 1) / Math.abs(3);
        }
        if (humanBatting == 0) {
            int rate;
            if (runUpStyle == 0) {
                // The meter rate is the meter length in 8.8 divided by the run-up span: 564 on one
                // setting and 282 on the other. timingPos then becomes the meter position reached at
                // release.
                rate = (bowlMeterData[5] << 8) / -564;
            } else {
                rate = (bowlMeterData[5] << 8) / -282;
            }
            int timingPos = deliveryTiming * rate;
            int timingError = launchSpeed * ((timingPos - ((bowlMeterData[5] - bowlMeterData[17]) << 8)) / bowlMeterData[17]);
            launchSpeed -= timingError >> 9;
            // When timingError >> 8 falls in 0..4, speed gains 5. Outside that band the timingError cut is
            // undone and a quarter of the speed is removed when timingPos is 0 or less. When timingPos is
            // positive and timingError is negative, a tenth is removed and noBall is set.
            if ((timingError >> 8) < 0 || (timingError >> 8) > 4) {
                if ((timingPos >> 8) <= 0) {
                    int adj;
                    launchSpeed = (adj = launchSpeed + (timingError >> 9)) - (adj >> 2);
                } else if (timingError < 0) {
                    noBall = true;
                    int adj;
                    launchSpeed = (adj = launchSpeed + (timingError >> 9)) - (adj / 10);
                }
            } else {
                launchSpeed += 5;
            }
        }
        // noBall adds one to both teamRuns and teamExtras for the current player and
        // queues the bottom message. It stays set afterwards and makes paintState draw the title
        // box.
        if (noBall) {
            teamRuns[battingSide]++;
            teamExtras[battingSide]++;
            messageHeading = -1;
            messageText = MenuScreen.getRecordField(11, 16);
            buildInfoImages();
        }
        // deliverySpeed is twice the speed above 13 and has a floor of 45 or 30 depending on
        // runUpStyle. When the floor applies, the speed is recomputed from it. For example, speed
        // 30 gives 34, which is raised to 45, and the speed becomes 22 + 13 = 35.
        deliverySpeed = (launchSpeed - 13 << 1);
        if (runUpStyle == 0) {
            if (deliverySpeed < 45) {
                deliverySpeed = 45;
                launchSpeed = ((deliverySpeed >> 1) + 13);
            }
        } else if (deliverySpeed < 30) {
            deliverySpeed = 30;
            launchSpeed = ((deliverySpeed >> 1) + 13);
        }
        ballPhysics[0] = releaseSlotX[releaseSlot] << 16;
        ballPhysics[1] = -36962304;
        // Both differences are shifted right by 4 before lookupAngle, to keep them inside int
        // range. The horizontal angle indexes a 512-step wrap.
        int sideAngle = lookupAngle((aimOffsets[0] << 16) - ballPhysics[0] >> 4, ((aimOffsets[1] << 16) + 36962304) >> 4) << 8;
        // The vertical angle compares a fixed 76800 against the forward distance divided by the
        // table value 128 steps (a quarter of the wrap) away from the horizontal angle.
        int elevation= lookupAngle(76800, (((aimOffsets[1] << 16) + 36962304) / sinLookup(((sideAngle >> 8) + 128) & 511)) << 8) << 8;
        // Each velocity component is the speed times a table value, so components stay in the same
        // 16.16 scale as the positions they are added to.
        ballPhysics[3] = launchSpeed * sinLookup((sideAngle >> 8) & 511);
        ballPhysics[5] = -(launchSpeed * sinLookup((elevation >> 8) & 511));
        ballPhysics[4] = launchSpeed * sinLookup(((elevation >> 8) + 128) & 511);
        // One slot per delivery: ballsLeft counting down from 6 fills slots 0 up to 5.
        lastDeliveryRow = 6 - ballsLeft;
        deliveryRecords[lastDeliveryRow][0] = ballPhysics[0];
        deliveryRecords[lastDeliveryRow][1] = ballPhysics[3];
        deliveryRecords[lastDeliveryRow][2] = ballPhysics[4];
        deliveryRecords[lastDeliveryRow][3] = ballPhysics[5];
        deliveryRecords[lastDeliveryRow][4] = deliveryType;
        hudSlideState = 1;
    }

    /**
     * Advances the ball one step until it has settled. Before the first ground contact there is no
     * gravity unless ballHit is set, so the ball flies straight. At each contact it applies
     * the per-deliveryType deviation (first contact only), then bounce damping and a rest check, and
     * passes the result to predictLanding.
     */
    public static void updatePhysics() {
        int oldVx, oldVy;
        if (ballPhysics[10] == 0) {
            // Keeps the pre-step position in slots 6..8 so that other code can compare old and new
            // positions.
            ballPhysics[6] = ballPhysics[0];
            ballPhysics[7] = ballPhysics[1];
            ballPhysics[8] = ballPhysics[2];
            if (!ballHit) {
                // Difficulties 1 and 2 start to swing past y 590 and 700 respectively. The
                // acceleration grows by 4096 plus a bowlingStats-scaled term per step until
                // ballPhysics[11] >> 11 reaches -20 or 25.
                if (deliveryType == 1 && (ballPhysics[1] >> 16) > 590 && (ballPhysics[11] >> 11) > -20) {
                    ballPhysics[11] -= (4096 + (bowlingStats[currentBowler][2] << 7) + 0);
                } else if (deliveryType == 2 && (ballPhysics[1] >> 16) > 700 && (ballPhysics[11] >> 11) < 25) {
                    ballPhysics[11] += (4096 + (bowlingStats[currentBowler][2] << 8) + 0);
                }
            }
            // Swing stops once the ball is past y 884 or is no longer moving forward.
            if ((ballPhysics[1] >> 16) > 884 || ballPhysics[4] <= 0) {
                ballPhysics[11] = 0;
            }
            ballPhysics[3] += ballPhysics[11];
            ballPhysics[0] += ballPhysics[3];
            ballPhysics[1] += ballPhysics[4];
            ballPhysics[2] += ballPhysics[5];
            if (ballPhysics[9] > 0 || ballHit) {
                // Gravity is 32768, which is half a unit per step in 16.16.
                ballPhysics[5] -= 32768;
            }
            // The ball counts as on the ground when its height is within 8 raw units of zero.
            if ((ballPhysics[2] - 8) <= 0) {
                if (ballPhysics[9] == 0) {
                    int extraTurn = 0, extraPace=0 ;
                    if (deliveryType != 4) {
                        // extraPace becomes 3 when runUpStyle is 1 and deliveryChoice is not 3, and
                        // always for deliveryType 4. extraTurn becomes 3 only when deliveryChoice is 1 or
                        // 2.
                        if (runUpStyle == 1 && deliveryChoice != 3) {
                            if (deliveryChoice == 1 || deliveryChoice == 2) {
                                extraTurn = 3;
                            }
                           
                                extraPace = 3;
                           
                        }
                    } else {
                        
                            extraPace = 3;
                        
                    }
                    // The fall speed is multiplied by 8 before the bounce, so the first rebound
                    // comes up much faster than the straight-line approach.
                    ballPhysics[5] = ballPhysics[5] << 3;
                    switch (deliveryType) {
                        case 3:
                            ballPhysics[4] += (bowlingStats[currentBowler][2] >> 1 << 16) + 0 + (extraPace << 16);
                            break;
                        case 4:
                            ballPhysics[4] += extraPace << 16;
                            break;
                        case 5:
                        case 10:
                            // Shift binds after addition, so this subtracts (v/5 - 2 + extraTurn)
                            // half-units. For example, v = 20 with extraTurn 0 removes 2 << 15, which
                            // is one unit of x velocity.
                            ballPhysics[3] -= -2 + (bowlingStats[currentBowler][2] / 5) + 0 + extraTurn << 15;
                            break;
                        case 6:
                        case 9:
                            ballPhysics[3] += -2 + (bowlingStats[currentBowler][2] / 5) + 0 + extraTurn << 15;
                            break;
                        case 7:
                            ballPhysics[4] += (bowlingStats[currentBowler][2] >> 1 << 16) + 0;
                            ballPhysics[5] = ballPhysics[5] >> 1;
                            break;
                        case 8:
                            ballPhysics[4] += 0;
                            break;
                        case 11:
                            ballPhysics[3] += -2 + (bowlingStats[currentBowler][2] >> 1) + 0 + extraTurn << 15;
                            break;
                        case 12:
                            ballPhysics[3] -= -2 + (bowlingStats[currentBowler][2] >> 1) + 0 + extraTurn << 15;
                            break;
                    }
                } else {
                    throwInFlight = false;
                }
                ballPhysics[2] = 0;
                if (overviewShown != 0 && subState != 27) {
                    // With overviewShown set and outside state 27, the rebound keeps about 70% of the
                    // fall speed (179/256). Otherwise it keeps half of it times 89/256, which is
                    // about 17%.
                    ballPhysics[5] = ((-(ballPhysics[5] >> 0) * 179)) >> 8;
                } else {
                    ballPhysics[5] = ((-(ballPhysics[5] >> 1) * 89)) >> 8;
                }
                oldVx = ballPhysics[3];
                // Horizontal speeds keep 179/256 and 7/10. If a product wraps past the int range
                // and flips sign, the sign is turned back.
                ballPhysics[3] = (ballPhysics[3] * 179) >> 8;
                if ((oldVx >= 0 && ballPhysics[3] < 0) || (oldVx < 0 && ballPhysics[3] >= 0)) {
                    ballPhysics[3] = -ballPhysics[3];
                }
                oldVy = ballPhysics[4];
                ballPhysics[4] = (ballPhysics[4] * 7) / 10;
                if ((oldVy >= 0 && ballPhysics[4] < 0) || (oldVy < 0 && ballPhysics[4] >= 0)) {
                    ballPhysics[4] = -ballPhysics[4];
                }
                // When every velocity is within 9 units (589824 is 9 << 16), the ball is stopped
                // outright, so that checkSettled can fire instead of the ball bouncing forever in
                // tiny steps.
                if (ballPhysics[3] <= 589824 && ballPhysics[3] >= -589824 && ballPhysics[4] <= 589824 && ballPhysics[4] >= -589824 && ballPhysics[5] <= 589824 && ballPhysics[5] >= -589824) {
                    ballPhysics[3] = 0;
                    ballPhysics[4] = 0;
                    ballPhysics[5] = 0;
                }
                if (ballPhysics[4] == 0) {
                    ballPhysics[11] = 0;
                }
                // Counted even after the first contact, so checkBallScored can tell a ball that
                // touched down once from one that bounced again.
                ballPhysics[9]++; // bounce count
                predictLanding(0);
            }
        }
    }


    /**
     * Advances bowlerFrame once every three frames, except in state 4. Before runUpY
     * -1628 it loops back to 8 past 15 on one setting, or to 33 past 40 on the other. It then
     * draws two ground strips and a sprite slid horizontally by runUpY.
     */
    private static void paintHud(Graphics graphics) {
        int bowlerX;
        if (subState != 4) {
            bowlerFrameTick++;
            if (bowlerFrameTick > 2) {
                bowlerFrameTick = 0;
                bowlerFrame++;
                if (runUpStyle == 0 && runUpY < -1628 && bowlerFrame > 15) {
                    bowlerFrame = 8;
                } else if (runUpStyle == 1 && runUpY < -1628 && bowlerFrame > 40) {
                    bowlerFrame = 33;
                }
            }
        }
        graphics.setClip(0, 0, 128, 160);

        graphics.setColor(7635020);
        graphics.fillRect(0, 152, 128, 8);
        graphics.setColor(9219324);
        graphics.fillRect(0, 144, 128, 8);
        // The sprite x comes from runUpY in 8.8. At runUpY -628 the x is (32768 >> 8) - 64 =
        // 64. At -1128: -500 << 16 divided by -5512 is 5944, giving (26824 >> 8) - 64 = 40.
        bowlerX = 32768 - (((runUpY + 1128 - 500) << 16) / -5512);
            drawSprites(graphics, bowlerFrame, bowlerData, (bowlerX >> 8) - 64, 140, bowlerImages);
        
    }
    /*
     * Simulates a struck ball in 16.16 fixed point and draws the batsman and a meter, keeping all
     * state in static fields shared by every method. ballPhysics holds the ball: indices 0–2 are
     * position, 3–5 are velocity, and 6–8 are the earlier point that projectOnLine interpolates
     * from. checkBatContact detects each crossing of a y line through projectOnLine, checks the contact
     * box and swing window, and then sets the new velocity. checkLbw, checkStumpsHit, checkBodyHit and
     * ballReachedStumps settle outcomes and record them per slot in activeFlags and dismissalTypes. stepAnimation
     * supplies the swing angle that checkBatContact tests, and updateBails bounces the two bails
     * particles that launchBails launches.
     */


    /**
     * Draws four clipped pieces of one sheet image. Each piece reads six bytes from bowlMeterData:
     * width, height, the sheet offset, and the screen offset from the point (30, 66). Anchor 20 is
     * TOP|LEFT. The rate is negative (about data[7]·256/-564, or twice that when runUpStyle is
     * nonzero), so as deliveryTiming rises the second strip's top moves up and its height grows by
     * the same amount. The arrow is drawn HCENTER|BOTTOM (33) after the clip is reset to the full
     * 128×160 screen, because otherwise the last piece's clip would hide it.
     */
    private static void drawTimingMeter(Graphics graphics) {
    int shrinkRate;
    if (runUpStyle == 0) {
        shrinkRate = (bowlMeterData[7] << 8) / -564;
    } else {
        shrinkRate = (bowlMeterData[7] << 8) / -282;
    }
    int shrink = deliveryTiming * shrinkRate;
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
    if (noBall) {
        graphics.setClip(0, 0, 128, 160);
        graphics.drawImage(noBallImage, 30, 66 - bowlMeterData[1] - 2, 33);
    }
    }

    /**
     * batsmanFrameTimer returns to 0 on every pass, so the angle advances once per call. For shots 0–8 the
     * equality test reads batsmanFrame from the previous step. Matching batsmanShotEndFrames[shotType] jumps to
     * the last entry of batsmanShotFrames[shotType] and sets swingFinished, except for shot 4, which is
     * never marked swingFinished here.
     */
    private static void stepAnimation() {
    batsmanFrameTimer++;
    if (batsmanFrameTimer > 0) {
        batsmanFrameTimer = 0;
        switch (shotType) {
        case -1:
            if (hurtBallsLeft[strikerIndex] == 4) {
            batsmanFrame = 30;
            } else {
            batsmanFrameStep++;
            if (batsmanFrameStep > batsmanIdleFrames.length - 1) {
                batsmanFrameStep = 0;
            }
            batsmanFrame = batsmanIdleFrames[batsmanFrameStep];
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
            batsmanFrameStep++;
            if (batsmanFrame == batsmanShotEndFrames[shotType]) {
            batsmanFrameStep = batsmanShotFrames[shotType].length - 1;
            if (shotType != 4) {
                swingFinished = true;
            }
            }
            batsmanFrame = batsmanShotFrames[shotType][batsmanFrameStep];
            break;
        }
    }
    }

    /**
     * While keeperSequence is not -1, frames step every second call through shotFrames[keeperSequence]. At the
     * last frame the ball velocity is zeroed, and a completed hit (ballHit with ballPhysics[9]
     * equal to 1, outside noBall) is recorded and a new round starts. Otherwise frames step
     * every third call, looping through loopFrames in subState 5 and holding at frame 39 of
     * idleFrames otherwise.
     */
    private static void updateKeeperAnim() {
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
    if (keeperSequence != -1) {
        keeperFrameTick++;
        if (keeperFrameTick > 1) {
        keeperFrameTick = 0;
        keeperFrameStep++;
        if (keeperFrameStep > shotFrames[keeperSequence].length - 1) {
            keeperFrameStep = shotFrames[keeperSequence].length - 1;
            ballPhysics[3] = 0;
            ballPhysics[4] = 0;
            ballPhysics[5] = 0;
            if (ballHit && ballPhysics[9] == 1 && !noBall) {
            int slot = battingPositionOf(creaseBatsmen[strikerIndex]);
            activeFlags[battingSide][slot] = 0;
            dismissalTypes[battingSide][slot] = 1;
            dismissedIndex = strikerIndex;
            markWicket();
            fielderWithBall = 0;
            clockMark = frameTime;
            finishWicket(true);
            }
        }
        keeperFrame = shotFrames[keeperSequence][keeperFrameStep];
        }
    } else {
        keeperFrameTick++;
        if (keeperFrameTick > 2) {
        keeperFrameTick = 0;
        keeperFrameStep++;
        if (subState == 5) {
            if (keeperFrameStep > loopFrames.length - 1) {
            keeperFrameStep = 0;
            }
            keeperFrame = loopFrames[keeperFrameStep];
        } else {
            if (keeperFrameStep > idleFrames.length - 1) {
            keeperFrameStep = idleFrames.length - 1;
            }
            keeperFrame = idleFrames[keeperFrameStep];
        }
        }
    }
    }

    /**
     * Runs only after checkStumpsHit or ballReachedStumps has set brokenWicketY to a positive y. Each call applies
     * 1.0 unit of gravity to z velocity. On landing, vertical speed is reflected at 3/16 and
     * horizontal speed is cut to 3/4. For example, landing at -3.0 gives -(-196608·3>>4) = 36864,
     * which is below one unit, so the bail stops at once. Either bail settling clears the
     * shared bailsFlying.
     */
    private static void updateBails() {
    if (stumpsBroken && brokenWicketY > 0) {
        if (runUpStyle == 0) {
        wicketFrameTick++;
        if (wicketFrameTick > 2) {
            wicketFrameTick = 0;
            wicketFrame++;
            if (wicketFrame > 5) {
            wicketFrame = 5;
            }
        }
        }
        bailSpinTick++;
        if (bailSpinTick > 1) {
        bailSpinTick = 0;
        if (bailsFlying) {
            flatBailIndex = 1 - flatBailIndex;
        } else {
            flatBailIndex = 0;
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

    /**
     * Only velocities are set and positions keep their previous values. The shift binds after the
     * subtraction, so x is (r-10)<<15, in half units from -4.5 to 5.0, while y and z range from
     * 2.5 to 7.5 units.
     */
    private static void launchBails() {
    for (int i = 0; i < 2; i++) {
        bails[i][3] = randomInRange(1, 20) - 10 << 15;
        bails[i][4] = randomInRange(5, 15) << 15;
        bails[i][5] = randomInRange(5, 15) << 15;
    }
    bailsFlying = true;
    }

    /**
     * Chooses a shot only on the step where the ball's y crosses 884 minus reach. Reach is 150
     * minus stat [2], doubled once hurtBallsLeft is 4. For example, a stat of 100 gives a line at
     * 834, or 784 after doubling. secondBest holds the target that was best before the most recent
     * improvement. If no crossing happens, best stays -1 and the result is -1, which means no
     * shot. Targets 4 and 5 share a point, so a coin flip picks between them.
     */
    private static int chooseAiAction() {
    int reach = 0;
    if (hurtBallsLeft[strikerIndex] == 0) {
        reach = 150 - battingStats[creaseBatsmen[strikerIndex]][2];
    } else {
        reach = 150 - battingStats[creaseBatsmen[strikerIndex]][2] << 1;
    }
    int bestDist = 1000000;
    int best = -1;
    int secondBest = -1;
    if (ballPhysics[7] >> 16 < 884 - reach && ballPhysics[1] >> 16 >= 884 - reach) {
        for (int t = 0; t < aiShotPoints.length; t++) {
        int dx;
        int dz;
        if (battingStats[creaseBatsmen[strikerIndex]][0] == 1) {
            dx = (ballPhysics[0] >> 16) - aiShotPoints[t][0];
            dz = (ballPhysics[2] >> 16) - aiShotPoints[t][1];
        } else {
            dx = (ballPhysics[0] >> 16) - -aiShotPoints[t][0];
            dz = (ballPhysics[2] >> 16) - aiShotPoints[t][1];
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
        if (randomInRange(1, 100) < battingStats[creaseBatsmen[strikerIndex]][4]) {
        action = 6;
        } else {
        action = 4;
        }
    } else if (action == 0 && randomInRange(1, 100) >= battingStats[creaseBatsmen[strikerIndex]][2]) {
        action = -1;
    }
    return action;
    }

    // positions and velocities are 16.16 fixed point
    private static void checkBatContact() {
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
    // The batter side comes from battingStats[...][0]. When it is not 1, every box is mirrored by
    // negating and swapping its x edges.
    int originX = 0 + batsmanPos[0];
    // This block handles the step where the ball passes the bat line without a hit: outside the
    // area leads to sub-state 16, a missed swing leads to swing 48 with shot 8, and shot 0 inside
    // a small band loses most of its speed.
    if (ballPhysics[1] >= batsmanPos[1] << 16 && ballPhysics[7] < batsmanPos[1] << 16) {
        int[] crossing = projectOnLine(batsmanPos[1] << 16);
        int crossX = crossing[0];
        int crossZ = crossing[1];
        if (!ballHit && !noBall && ((battingStats[creaseBatsmen[strikerIndex]][0] == 1 && (crossX >> 16 < originX + shotZones[0][0] || crossX >> 16 > originX + shotZones[6][2]))
        || (battingStats[creaseBatsmen[strikerIndex]][0] == 0 && (crossX >> 16 > originX + -shotZones[0][0] || crossX >> 16 < originX + -shotZones[6][2])) || crossZ >> 16 > shotZones[0][1])) {
        setSubState(16);
        } else if (shotType == -1) {
        if (!checkBodyHit(crossX >> 16, crossZ >> 16)) {
            batsmanFrame = 48;
            shotType = 8;
            batsmanFrameStep = 0;
            setSubState(12);
        }
        } else if (shotType == 0 && crossZ >> 16 <= 120 && ((battingStats[creaseBatsmen[strikerIndex]][0] == 1 && crossX >> 16 >= 0 && crossX >> 16 <= 80)
            || (battingStats[creaseBatsmen[strikerIndex]][0] == 0 && crossX >> 16 >= -80 && crossX >> 16 <= 0))) {
        ballPhysics[3] = ballPhysics[3] >> 2;
        ballPhysics[4] = -65536;
        ballPhysics[5] = ballPhysics[5] >> 2;
        }
    }
    int hitLine;
    if (shotType > 0 && !swingFinished && subState != 22) {
        if (humanBatting == 1) {
        switch (shotType) {
            case 3:
            case 4:
            // With humanBatting 1, shots 3 and 4 meet the ball 150 units early and shots 1, 2, 5 and 6
            // meet it 75 units early.
            hitLine = batsmanPos[1] - 150 << 16;
            break;
            case 1:
            case 2:
            case 5:
            case 6:
            hitLine = batsmanPos[1] - 75 << 16;
            break;
            default:
            hitLine = batsmanPos[1] << 16;
            break;
        }
        } else {
        hitLine = batsmanPos[1] << 16;
        }
        // The contact test starts 50 units (3276800) before the hit line. The contact point is
        // then interpolated onto that line.
        if (ballPhysics[1] >= hitLine - 3276800 && !ballHit && shotType != 8) {
        int[] contact = projectOnLine(hitLine);
        int contactX = contact[0];
        int contactZ = contact[1];
        if (((battingStats[creaseBatsmen[strikerIndex]][0] == 1 && contactX >> 16 >= originX + shotZones[shotType - 1][0] && contactX >> 16 <= originX + shotZones[shotType - 1][2] && contactZ >> 16 <= shotZones[shotType - 1][1] && contactZ >> 16 >= shotZones[shotType - 1][3])
            || (battingStats[creaseBatsmen[strikerIndex]][0] == 0 && contactX >> 16 >= originX + -shotZones[shotType - 1][2] && contactX >> 16 <= originX + -shotZones[shotType - 1][0] && contactZ >> 16 <= shotZones[shotType - 1][1]
            && contactZ >> 16 >= shotZones[shotType - 1][3])) && batsmanFrame >= swingWindows[shotType - 1][0] && batsmanFrame <= swingWindows[shotType - 1][1] && !wideBall) {
            int roll = 0;
            if (humanBatting == 0) {
            roll = randomInRange(1, 100);
            }
            int skill = 0;
            if (hurtBallsLeft[strikerIndex] == 0) {
            skill = battingStats[creaseBatsmen[strikerIndex]][2];
            } else {
            skill = battingStats[creaseBatsmen[strikerIndex]][2] >> 1;
            }
            // With humanBatting 0 the roll succeeds when it is at most skill + 10. Skill is stat [2],
            // halved after hurtBallsLeft reaches 4.
            if (humanBatting == 1 || (humanBatting == 0 && roll <= skill + 10)) {
            SoundPlayer.playWav(0, false);
            ballHit = true;
            hitterIndex = strikerIndex;
            ballPhysics[9] = 1;
            ballPhysics[11] = 0;
            hudSlideState = 1;
            hitTick = frameTime;
            // Ensures a y velocity of at least 90 units (5898240), except for shot 4.
            if (ballPhysics[4] < 5898240 && shotType != 4) {
                ballPhysics[4] = 5898240;
            }
            // The whole sum is shifted, so a power stat of 80 with a roll of 5 gives (70<<16)/100,
            // which is 0.7 in 16.16.
            int power = (30 + (battingStats[creaseBatsmen[strikerIndex]][3] >> 1)) + (randomInRange(1, 10) - 5) << 16;
            power /= 100;
            int zoneCenter;
            int zoneHalfWidth;
            if (battingStats[creaseBatsmen[strikerIndex]][0] == 1) {
                zoneCenter = (originX + shotZones[shotType - 1][0] << 16) + ((shotZones[shotType - 1][2] - shotZones[shotType - 1][0] << 16) >> 1);
                zoneHalfWidth = (originX + shotZones[shotType - 1][2] << 16) - zoneCenter;
            } else {
                zoneCenter = (originX + -shotZones[shotType - 1][2] << 16) + ((shotZones[shotType - 1][2] - shotZones[shotType - 1][0] << 16) >> 1);
                zoneHalfWidth = (originX + -shotZones[shotType - 1][0] << 16) - zoneCenter;
            }
            // timingScale is stat [1]/50 in 8.8, so a stat of 50 gives a tolerance equal to the
            // zone's half width.
            int timingScale = ((battingStats[creaseBatsmen[strikerIndex]][1] << 16) / 50) >> 8;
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
                if (!isPaceBowler(currentBowler)) {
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
                if (battingStats[creaseBatsmen[strikerIndex]][0] == 0) {
                ballPhysics[3] = -ballPhysics[3];
                }
            }
            } else {
            checkBodyHit(contactX >> 16, contactZ >> 16);
            }
        }
        }
    }
    // Shots 3 and 7 skip the check. Shot 4 is checked 150 units before the bat line.
    if (!noBall) {
        if (shotType == 4) {
        checkLbw(batsmanPos[1] - 150 << 16);
        } else if (shotType != 3 && shotType != 7) {
        checkLbw(batsmanPos[1] << 16);
        }
    }
    }

    /**
     * Accepts only no-shot and shots 1, 2 and 7 with z in (127, 170] and x within 80 units on the
     * batter's side. It then sets hurtBallsLeft to 4, which makes stepAnimation hold the angle at
     * 30 and makes chooseAiAction double its reach.
     */
    private static boolean checkBodyHit(int x, int z) {
    if ((shotType == -1 || shotType == 1 || shotType == 2 || shotType == 7) && z <= 170 && z > 127
        && ((battingStats[creaseBatsmen[strikerIndex]][0] == 1 && x >= 0 && x <= 80) || (battingStats[creaseBatsmen[strikerIndex]][0] == 0 && x >= -80 && x <= 0))) {
        ballPhysics[3] = ballPhysics[3] >> 2;
        ballPhysics[4] = -65536;
        ballPhysics[5] = 131072;
        hurtBallsLeft[strikerIndex] = 4;
        ballPhysics[9] = 1;
        shotType = -1;
        int[] screen = project3D(ballPhysics[0] >> 16, ballPhysics[1] >> 16, ballPhysics[2] >> 16);
        MenuScreen.startParticles(screen[0], screen[1], 10, 2, 5);
        clockMark = frameTime;
        setSubState(18);
        return true;
    }
    return false;
    }

    /**
     * Fires at most once while lbwAppeal is clear and no hit is recorded (it then sets lbwAppeal), on the step the ball
     * passes lineY low (z ≤ 127) and within 60 units on the batter's side. The landing x is
     * projected at y 1004 with the current velocity before that velocity is cut.
     */
    private static void checkLbw(int lineY) {
    if (!lbwAppeal && !ballHit && ballPhysics[7] < lineY && ballPhysics[1] >= lineY && ballPhysics[2] >> 16 <= 127 && ((battingStats[creaseBatsmen[strikerIndex]][0] == 1 && ballPhysics[0] >> 16 >= batsmanPos[0]
        && ballPhysics[0] >> 16 <= batsmanPos[0] + 60) || (battingStats[creaseBatsmen[strikerIndex]][0] == 0 && ballPhysics[0] >> 16 >= batsmanPos[0] - 60 && ballPhysics[0] >> 16 <= batsmanPos[0]))) {
        lbwAppeal = true;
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
            lbwGiven = true;
        } else {
            lbwGiven = false;
        }
        messageHeading = -1;
        messageText = MenuScreen.getRecordField(11, 10);
        setSubState(21);
        clockMark = frameTime;
        SoundPlayer.playWav(1, false);
        soundPlayed = true;
        } else {
        // The landing fell outside ±50, so lbwAppeal is cleared and a later crossing can test
        // again.
        lbwAppeal = false;
        }
    }
    }

    /**
     * Accepts a ball crossing y 1004 (65798144) within ±27 in x and at most 127 in z, which is the
     * same band checkLbw treats as centered. The +8 biases both y values before the whole-unit
     * comparison.
     */
    private static void checkStumpsHit() {
    int[] crossing;
    if (ballPhysics[1] + 8 >> 16 >= 1004 && ballPhysics[7] + 8 >> 16 < 1004 && (crossing = projectOnLine(65798144))[0] >> 16 >= -27 && crossing[0] >> 16 <= 27 && crossing[1] >> 16 <= 127) {
        if (!noBall) {
        markWicket();
        int slot = battingPositionOf(creaseBatsmen[strikerIndex]);
        activeFlags[battingSide][slot] = 0;
        dismissalTypes[battingSide][slot] = 0;
        dismissedIndex = strikerIndex;
        }
        stumpsBroken = true;
        wicketFrame = 0;
        launchBails();
        brokenWicketY = ballPhysics[1];
        SoundPlayer.playWav(1, false);
    }
    }

    // interpolates the ball's x and z at the point where its y crosses targetY
    public static int[] projectOnLine(int targetY) {
    // The fixed-point scales combine as follows: remaining is 16.16 and stepY>>8 is x.8, so the
    // ratio is 256 times the fraction. Multiplying by stepX>>8 returns 16.16. For example,
    // remaining 2, stepY 4 and stepX 8 give 128·2048, which is 4.0 added to the earlier x. A y
    // step below 1/256 is treated as 256 to avoid dividing by zero.
    int[] point = {0, 0};
    int remaining = targetY - ballPhysics[7];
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
     * as positive. The side is therefore chosen from the sign just set: positive y picks
     * strikerIndex as the batsman run out and launches the bails. A runnerPos of ±884 skips the record and picks sub-state 15 or
     * 13 based on ballsLeft.
     */
    private static void ballReachedStumps() {
    if (!stumpsBroken) {
        if (runnerPos != 884 && runnerPos != -884) {
        markWicket();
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
        if (subState == 2) {
        stumpsBroken = true;
        SoundPlayer.playWav(1, false);
        brokenWicketY = ballPhysics[1];
        }
        int runOutIndex;
        if (ballPhysics[1] > 0) {
        wicketFrame = 0;
        launchBails();
        runOutIndex = strikerIndex;
        } else {
        runOutIndex = 1 - strikerIndex;
        }
        if (runnerPos != 884 && runnerPos != -884) {
        int slot = battingPositionOf(creaseBatsmen[runOutIndex]);
        activeFlags[battingSide][slot] = 0;
        dismissalTypes[battingSide][slot] = 3;
        dismissedIndex = runOutIndex;
        // The counters are reduced only in subState 2 when runnerPos and runnerStep share a sign, with
        // zero counting for either side. Each counter stops at zero.
        if (subState == 2 && ((runnerPos >= 0 && runnerStep > 0) || (runnerPos <= 0 && runnerStep < 0))) {
            if (teamRuns[battingSide] > 0) {
            teamRuns[battingSide]--;
            }
            if (batsmanRuns[battingSide][battingPositionOf(creaseBatsmen[hitterIndex])] > 0) {
            batsmanRuns[battingSide][battingPositionOf(creaseBatsmen[hitterIndex])]--;
            }
            buildInfoImages();
        }
        finishWicket(true);
        } else if (ballsLeft == 1) {
        setSubState(15);
        } else {
        setSubState(13);
        }
    }
    }

    /**
     * Marks that a wicket has fallen on this ball (sets wicketFell).
     */
    private static void markWicket() {
    wicketFell = true;
    }
    /*
     * Draws one frame of a ball-game screen on a fixed 128x160 canvas and advances several small
     * animations while drawing. Ball state lives in ballPhysics as 16.16 fixed-point coordinates.
     * project3D turns world positions into screen points, drawScene layers field, sprites, targets and
     * ball in depth order, and checkBallZone decides which zone the ball reached when it crosses a
     * depth plane. Sprite poses come from packed byte tables decoded by drawSprites. Score panels are
     * rendered into offscreen images by buildInfoImages and slid into view through updatePanelSlide
     * and drawInfoImages, while drawMenuPanel opens and closes a popup one step per call.
     */



    /**
     * Acts only on the step where the ball's depth goes from below 1250 to at least 1250. It
     * interpolates the lateral position by the ratio of the ball's distance from the 1400 plane to
     * this step's depth change, finds the first zones band around keeperX containing it,
     * stores the result in keeperSequence and keeperFrame, and switches to sub-state 17. If no band
     * matches, nothing changes.
     */
    private static void checkBallZone() {
        int[] frames = {0, 1, 4, 6, 8, 11};
        int[][] zones = {
                {keeperX - 24, keeperX + 24},
                {keeperX + 24, keeperX + 46},
                {keeperX - 46, keeperX - 24},
                {keeperX + 46, keeperX + '\u01f4'},
                {keeperX - 500, keeperX - 46}
        };

        // depth (16.16 fixed point) of the plane the ball is tested against
        int planeY = 1400 << 16;
        boolean found = false;
        if (((ballPhysics[1] >> 16) >= 1250) && ((ballPhysics[7] >> 16) < 1250)) {
            int depthFromPlane = (ballPhysics[1] - planeY);
            int dist = ballPhysics[1] - ballPhysics[7];
            // Guards the division below: a depth step of 0 to 255 raw units is replaced by 0x100,
            // so depthStep >> 8 is 1 instead of 0.
            int depthStep = (dist >> 8) == 0 ? 0x100 : dist;
            int stepIntervalX = (ballPhysics[0] - ballPhysics[6]);
            // Factor with 8 fractional bits; e.g. depthFromPlane = -(50 << 16) and dist = 100 << 16 give
            // -3276800 / 25600 = -128, that is -0.5.
            int stepIntervalVal = depthFromPlane / (depthStep >> 8);
            // Multiplying by the x step shifted down 8 bits restores 16.16: with an x step of 20
            // << 16 and factor -128 this is -128 * 5120 = -(10 << 16), so projectedZ is the
            // previous x minus 10.
            int lateralCorrection = (stepIntervalVal * (stepIntervalX >> 8));
            int projectedZ = ((ballPhysics[6] + lateralCorrection) >> 16);

            int i = 0;
            // Stops at the first matching band, but i is incremented after the match, so keeperSequence
            // becomes the band index plus one, 1 to 5.
            while ((!found) && (i < zones.length)) {
                if ((projectedZ >= zones[i][0]) && (projectedZ < zones[i][1])) {
                    found = true;
                }
                i++;
            }

            if (found) {
                keeperSequence = i;
                // For the central band the same factor interpolates height instead, giving 0 below
                // 70 and 1 otherwise, so frames is indexed with 0 to 5.
                if (keeperSequence == 1) {
                    int heightDiff = (ballPhysics[2] - ballPhysics[8]);
                    projectedZ = ((ballPhysics[8] + (stepIntervalVal * (heightDiff >> 8))) >> 16);
                    keeperSequence = (projectedZ < 70 ? 0 : 1);
                }

                keeperFrame = frames[keeperSequence];
                clockMark = frameTime;
                setSubState(17);
            }
        }
    }

    /**
     * Draws a panel centered on (64, 80) with half-width pauseBoxHalfWidth and half-height pauseBoxInnerHalfHeight + 5,
     * clips the contents to it so they are revealed as it grows, then advances the open or close
     * animation by one step. Phases 3 and 6 do not move; only phases 1, 2, 4 and 5 change the
     * size.
     */
    private static void drawMenuPanel(Graphics g) {
        // A third row appears only for previousPhase 5, outside menu modes 4 to 7 and outside phase 6.
        int numLines = 2;
        if (previousPhase == 5 && MenuScreen.gameMode != 4 && MenuScreen.gameMode != 6 && MenuScreen.gameMode != 7 && MenuScreen.gameMode != 5 && pauseBoxStage != 6) {
            numLines = 3;
        }

        int x = 64 - pauseBoxHalfWidth;
        int y = 80 - pauseBoxInnerHalfHeight - 5;
        fillPanel(g, 64 - pauseBoxHalfWidth, 80 - pauseBoxInnerHalfHeight - 5, pauseBoxHalfWidth << 1, pauseBoxInnerHalfHeight + 5 << 1);
        g.setClip(x, y, pauseBoxHalfWidth << 1, pauseBoxInnerHalfHeight + 5 << 1);

        y += 5;
        // The title is hidden while the panel is narrow, in phases 1 and 5.
        if ((pauseBoxStage != 1) && ((pauseBoxStage != 5))) {
            if (pauseBoxStage == 6) {
                MenuScreen.setFontIndex(7);
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(78, 0), 64, y, 17, false);
            } else {
                MenuScreen.setFontIndex(2);
                if (overlayImage != null) {
                    g.drawImage(overlayImage, 64, y, 17);
                }
            }
        }
        y += MenuScreen.fontHeights[2];

        MenuScreen.setFontIndex(7);
        y += MenuScreen.fontHeights[7] * 2;

        int rowY;
        // highlight bar behind the selected entry
        if ((pauseBoxStage == 3) || ((pauseBoxStage == 6))) {
            g.setColor(-4929456);
            // Rows are spaced fontHeights[7] + 5 apart like the text rows below, so pauseSelection
            // maps directly to a row.
            g.fillRect(8, y + (MenuScreen.fontHeights[7] + 5) * pauseSelection, 112, MenuScreen.fontHeights[7] + 1);
        }

        if (pauseBoxStage == 6) {
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(77, 0), 64, y, 17, false);
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(76, 0), 64, y + (MenuScreen.fontHeights[7] + 5), 17, false);
        } else {
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(90, 0), 64, y, 17, false);
            rowY = y + (MenuScreen.fontHeights[7] + 5);
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(91, 0), 64, rowY, 17, false);
            if (numLines == 3) {
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(88, 0), 64, rowY + (MenuScreen.fontHeights[7] + 5), 17, false);
            }
        }

        // open / close animation of the panel
        switch (pauseBoxStage) {
            // Widening stops once the half-width reaches 54; then the height grows until it fits numLines
            // + 1 lines of font 7.
            case 1:
                if (pauseBoxHalfWidth < 54) {
                    pauseBoxHalfWidth += 8;
                    return;
                } else {
                    pauseBoxStage = 2;
                    return;
                }
            case 2:
                if (pauseBoxInnerHalfHeight < MenuScreen.fontHeights[7] * (numLines + 1)) {
                    pauseBoxInnerHalfHeight += 4;
                    return;
                } else {
                    pauseBoxStage = 3;
                    return;
                }
            // Closing reverses the order, height down to 9 or less and then width; at the end
            // heldKeys is reset and setSubState(previousPhase) is called.
            case 4:
                if (pauseBoxInnerHalfHeight > 9) {
                    pauseBoxInnerHalfHeight -= 4;
                    return;
                } else {
                    pauseBoxStage = 5;
                    return;
                }

            case 5:
                if (pauseBoxHalfWidth > 1) {
                    pauseBoxHalfWidth -= 8;
                    return;
                } else {
                    pauseBoxStage = 0;
                    setSubState(previousPhase);
                    heldKeys = 0;
                    return;
                }
        }
    }

    /**
     * Decodes frame animIndex of a packed sprite table: the record at animIndex * 5 + 3 holds
     * the piece count, a signed x shift and a little-endian offset of the piece list. Each 7-byte
     * piece gives an image index, source x and y, width and height, and destination x and y; the
     * clip is set to the destination rectangle and the whole image is drawn shifted so only the
     * source rectangle shows.
     */
    private static void drawSprites(Graphics g, int animIndex, byte[] gameSprites, int offX, int offY, Image[] gameImages) {
        int headerPos = animIndex * 5 + 3;

        int numSprites = (gameSprites[headerPos + 0] << 0);
        int xOff = gameSprites[headerPos + 2];

        byte[] spriteBlock = gameSprites;
        // Low byte first, so bytes 0x10 and 0x02 give offset 0x0210 = 528.
        int index = ((spriteBlock[(headerPos + 3)] & 0xff) << 0 |
                (spriteBlock[(headerPos + 4)] & 0xff) << 8);

        g.setClip(0, 0, 128, 160);
        for (int i = 0; i < numSprites; i++) {
            int brokenWicketY = (spriteBlock[(index + 5)] & 0xff) + xOff;
            int offsetY = (spriteBlock[(index + 6)] & 0xff);
            g.setClip(offX + brokenWicketY, offY + offsetY, spriteBlock[(index + 3)] & 0xff, spriteBlock[(index + 4)] & 0xff);
            g.drawImage(gameImages[spriteBlock[(index + 0)]], offX + brokenWicketY - (spriteBlock[(index + 1)] & 0xff), offY + (spriteBlock[(index + 6)] & 0xff) - (spriteBlock[(index + 2)] & 0xff), 20);
            index += 7;
        }
    }

    /**
     * Perspective projection of a world point (x across, y into the field, z up) onto a screen
     * centered on (64, 80). The point is moved into camera space by fixed offsets, rotated about
     * the x axis with a 16.16 cosine and sine pair, and divided by depth with factor 24 * 128 / 4
     * = 768. A new array is returned on every call.
     */
    private static int[] project3D(int x, int y, int z) {
        int[] point = {0, 0};
        int[] viewpoint = new int[3];
        viewpoint[0] = 0;
        viewpoint[1] = -3267;
        viewpoint[2] = -984 + 1629;
        int cosx = 64297;
        int sinx = 12694;
        int cosy = 64297;
        int siny = 12694;
        x -= viewpoint[0];
        // Together with viewpoint[1] this adds 2383 to y.
        y -= viewpoint[1] + 884;
        z -= viewpoint[2];
        x <<= 8;
        // Depth and the shifted x both carry a factor of 256, which cancels in the division.
        // Example: (10, 1000, 0) gives y 3383, z -645, depth 881657 and x 2560, so screen x is
        // 7864320 / 881657 = 8, shifted to 2, plus 64 = 66.
        int depth = (y * cosx - z * sinx) >> 8;
        int height = -(y * siny + z * cosy) >> 8;
        point[0] = ((x * 24 * (128 >> 0)
                / depth >> 2) + 64);
        point[1] = ((height * 24 * (128 >> 0)
                / depth >> 2) + 80);
        return point;
    }

    /**
     * Rotates (x, -y) with the 16.16 pair cosAngle and sinAngle, scales the second axis by squash, maps both by 62
     * / 5182 around x 64 and the caller's vertical origin centerY, and raises the point by z / 32
     * pixels.
     */
    public static int[] projectOverview(int x, int y, int z, int centerY) {
        int[] point = {0, 0};

        int squash = -42996;

        int sinAngle = -44695;

        int cosAngle = -47930;
        int rotX = x * cosAngle - -y * sinAngle >> 16;
        int rotY = x * sinAngle + -y * cosAngle >> 16;
        rotY = rotY * squash >> 16;
        point[0] = -rotX * 62 / 5182 + 64;
        point[1] = rotY * 62 / 5182 + centerY - (z >> 5);
        return point;
    }

    /**
     * Painter's order: objects at depths 1400, 1004 and 884 are drawn farthest first, each before
     * the ball while the ball is at or in front of it and after the ball once its depth exceeds
     * theirs, so the nearer of ball and object ends on top.
     */
    private static void drawScene(Graphics g) {
        overviewShown = 0;

        int h = 80;
        int xc = 64;

        int[] anchorPos = project3D(batsmanPos[0], batsmanPos[1], 0);
        int cx = anchorPos[0];
        int cy = anchorPos[1];

        g.setColor(133, 165, 81);
        g.fillRect(0, 0, 128, 160);

        // Anchor 33 is bottom-center, so the image sits on the bottom edge.
        g.drawImage(pitchBgImage, xc, h + 80, 33);
        if ((MenuScreen.gameMode != 4) && ((ballPhysics[1] >> 16 <= 1400))) {

            int imageSet = 0;
            // Image set 1 is used when the ball is at or right of keeperX, set 0 otherwise.
            if (ballPhysics[0] >> 16 >= keeperX) {
                imageSet = 1;
            }
            drawSprites(g, keeperFrame, keeperData[imageSet], keeperScreenX - 64, cy - 64, keeperImages[imageSet]);
        }

        if (ballPhysics[1] >> 16 <= 1004) {
            drawStumps(g);
        }

        // The batsmanData sprite is drawn only while runnerPos is exactly 884 or -884.
        if ((ballPhysics[1] >> 16 <= 884) && ((runnerPos == 884) || ((runnerPos == -884)))) {
            drawSprites(g, batsmanFrame, batsmanData, cx - 64, cy - 64, batsmanImages);
        }

        // ball and its shadow, shrinking with distance
        if (ballPhysics[1] > 0 && keeperSequence == -1) {

            // 16.16 scale shrinking with depth: at depth 1000 << 16 it is 65536 - 29049 = 36487,
            // about 0.56, so the width 6 * 36487 >> 16 = 3 sits at the 3-pixel floor.
            int sFactor = 65536 - (ballPhysics[1] / 2256);

            int shadowX = 2;
            int shadowWidth = (6 * sFactor) >> 16;
            shadowWidth = shadowWidth < 3 ? 3 : shadowWidth;

            g.setClip(0, 0, 128, 160);
            int[] screenPos = project3D(ballPhysics[0] >> 16, ballPhysics[1] >> 16, 0);
            g.setGrayScale(0);

            int oval = 3;
            // Shadow at ground height in black, 3 units tall; the ball is then drawn in white at
            // its real height with the same width.
            g.fillArc(screenPos[0] - ((shadowX * sFactor) >> 16), screenPos[1] - ((shadowX * sFactor) >> 16), shadowWidth, (oval * sFactor) >> 16, 0, 360);

            screenPos = project3D(ballPhysics[0] >> 16, ballPhysics[1] >> 16, ballPhysics[2] >> 16);
            g.setGrayScale(255);
            g.fillArc(screenPos[0] - ((shadowX * sFactor) >> 16), screenPos[1] - ((shadowX * sFactor) >> 16), shadowWidth, shadowWidth, 0, 360);
        }

        if ((MenuScreen.gameMode != 4) && ((ballPhysics[1] >> 16) > 1400)) {

            int imageSet = 0;
            if (ballPhysics[0] >> 16 >= keeperX) {
                imageSet = 1;
            }
            drawSprites(g, keeperFrame, keeperData[imageSet], keeperScreenX - 64, cy - 64, keeperImages[imageSet]);
        }

        if ((ballPhysics[1] >> 16) > 1004) {
            drawStumps(g);
        }

        if (((ballPhysics[1] >> 16) > 884) && ((runnerPos == 884) || ((runnerPos == -884)))) {
            drawSprites(g, batsmanFrame, batsmanData, cx - 64, cy - 64, batsmanImages);
        }

        drawInfoImages(g);
    }

    /**
     * Redraws the score panel into hudImages[0], which must already be a mutable 72x27 image.
     * The opponent panel is created and drawn only the first time it is needed, when
     * inningsIndex is 1 or the opponent's teamRuns is nonzero; once it exists this method
     * leaves it unchanged.
     */
    private static void buildInfoImages() {
        drawInfoPanel(hudImages[0].getGraphics(), 0, 0, 72, 27);

        if ((inningsIndex == 1 || teamRuns[1 - battingSide] != 0) && hudImages[1] == null) {
            hudImages[1] = Image.createImage(36, 9);
            drawMiniPanel(hudImages[1].getGraphics(), 0, 0, 36, 9);
        }
    }

    private static void drawInfoImages(Graphics g) {
        // A clip height of 27 + hudSlideOffset hides the bottom of the score panel while hudSlideOffset is
        // negative, making it appear to slide.
        g.setClip(56, -1, 72, 27 + hudSlideOffset);
        g.drawImage(hudImages[0], 56, -1, 20);

        if ((inningsIndex == 1 || teamRuns[1 - battingSide] != 0) && hudImages[1] != null && opponentStripShown) {
            // Moves 4 pixels per unit of hudSlideOffset, e.g. -12 gives x -12, and from -9 upward it
            // rests at 0.
            int panelX = 36 + (hudSlideOffset << 2);
            if (panelX > 0) {
                panelX = 0;
            }

            g.setClip(0, 0, 128, 160);
            g.drawImage(hudImages[1], panelX, -1, 20);
        }
    }

    /**
     * Top row: team name on the left, two numbers around a separator right-aligned to x + 72, in
     * an order chosen by edition. The second row shows a notice with deliverySpeed for 40 frames
     * after hitTick, otherwise a count pair; in states 5, 7, 8, 9 and 10 it lists both creaseBatsmen
     * entries with their batsmanRuns values and a marker on strikerIndex.
     */
    private static void drawInfoPanel(Graphics g, int x, int y, int w, int h) {
        int scoreDigits = 1;
        g.setColor(3161124);
        g.setColor(-8482772);
        g.setClip(x, y, w, h);
        g.fillRect(x, y, w, h);

        // fw is one glyph width; numbers take fw per digit plus 1 pixel between digits.
        int fw = MenuScreen.getTextWidthAt(1, MenuScreen.getRecordOffset(92, 0));

        MenuScreen.setFontIndex(1);

        MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(4, teamIds[battingSide]), x + 1, y, 20, false);

        int wicketsWidth = fw;
        if (teamWickets[battingSide] >= 10) {
            wicketsWidth += fw + 1;
        }
        // number of digits of the score
        if (teamRuns[battingSide] >= 100) {
            scoreDigits = 3;
        } else if (teamRuns[battingSide] >= 10) {
            scoreDigits = 2;
        }
        // Example: fw 4, teamRuns 123 and runs 5 give scoreDigits 3, wicketsWidth 4 and numbersX = 72 - (4 + 16 + 2) = 50;
        // the score ends at 64, the separator spans 64 to 68 and the runs end at 72.
        int numbersX = x + 72 - (wicketsWidth + ((scoreDigits + 1) * fw + (scoreDigits - 1)));

        if (edition == 0) {
            MenuScreen.drawNumber(g, teamRuns[battingSide], numbersX, y, 20);
            int sepX = numbersX + (scoreDigits * fw + (scoreDigits - 1));
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(93, 0), sepX, y, 20, false);
            MenuScreen.drawNumber(g, teamWickets[battingSide], sepX + fw, y, 20);
        } else {
            MenuScreen.drawNumber(g, teamWickets[battingSide], numbersX, y, 20);
            if (teamWickets[battingSide] >= 10) {
                numbersX += fw + 1;
            }
            int sepX = numbersX + fw;
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(93, 0), sepX, y, 20, false);
            MenuScreen.drawNumber(g, teamRuns[battingSide], sepX + fw, y, 20);
        }

        int lineX = x + 1;
        int lineY = y + MenuScreen.fontHeights[1] + 1;

        if ((subState != 10) && (subState != 5) && (subState != 9) && (subState != 8) && (subState != 7)) {
            // updatePanelSlide starts the slide-out on exactly frame 40, when this notice stops
            // showing.
            if (ballHit && frameTime - hitTick < 40) {
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(118, 0), lineX, lineY, 20, false);
                int rightX = x + 72 - 1;
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(120, 0), rightX, lineY, 24, false);
                MenuScreen.drawNumber(g, deliverySpeed, rightX - fw * 3 - 3, lineY, 24);
                return;
            }
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(82, 0), lineX, lineY, 20, false);
            int numWidth = fw * 4;
            if (currentOver - 1 < 10) {
                numWidth -= fw;
            }
            int numX = x + 72 - numWidth;
            MenuScreen.drawNumber(g, currentOver - 1, numX, lineY, 20);
            int sepX;
            if (currentOver - 1 < 10) {
                sepX = numX + fw;
            } else {
                sepX = numX + (fw << 1);
            }
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(119, 0), sepX, lineY, 20, false);
            // With currentOver 5 and ballsLeft 2 this shows 4 and 5.
            MenuScreen.drawNumber(g, 6 - ballsLeft + 1, sepX + fw, lineY, 20);
        } else {
            for (int j = 0; j < 2; j++) {
                int nameOffset = MenuScreen.getRecordField(5, teamIds[battingSide] * 14 + creaseBatsmen[j]);
                MenuScreen.drawRecordRow(g, nameOffset, lineX, lineY, 20, false);
                if (j == strikerIndex) {
                    MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(117, 0), lineX + (MenuScreen.getTextWidthAt(1, nameOffset) + 1), lineY, 20, false);
                }
                MenuScreen.drawNumber(g, batsmanRuns[battingSide][battingPositionOf(creaseBatsmen[j])], x + 72, lineY, 24);
                lineX = x + 1;
                lineY += MenuScreen.fontHeights[1] + 1;
            }
        }
    }

    /**
     * Opponent name on the left and its teamRuns right-aligned at w - 1, which assumes x is 0 as
     * buildInfoImages passes.
     */
    private static void drawMiniPanel(Graphics g, int x, int y, int w, int h) {
        int rightEdge = w;
        g.setClip(x, y, w, h);
        g.setColor(-8482772);
        g.fillRect(x, y, w, h);

        rightEdge--;

        MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(4, teamIds[1 - battingSide]), x + 1 + (w - 36), y, 20, false);
        MenuScreen.drawNumber(g, teamRuns[1 - battingSide], rightEdge, y, 24);
    }

    /**
     * Moves hudSlideOffset 3 pixels per call. Direction 0 slides down and stops at 0 in states 5, 7, 8,
     * 9 and 10, or one row short otherwise; direction 1 slides up past two rows, parks the panel
     * above that, rebuilds the images while hidden and turns back to direction 0.
     */
    private static void updatePanelSlide() {
        if ((ballHit) && ((frameTime - hitTick == 40))) {
            hudSlideState = 1;
        }
        switch (hudSlideState) {
            case 0:
                int i = hudSlideOffset + 3;
                hudSlideOffset = i;
                if ((subState == 10) || (subState == 5) || (subState == 9)) {
                    opponentStripShown = true;
                }

                // Example with fontHeights[1] 8: outside those states hudSlideOffset is capped at -9,
                // keeping the last row of the 27-pixel panel clipped.
                if ((subState == 10) || ((subState == 5) || ((subState == 9) || ((subState == 8) || ((subState == 7))))) ? i > 0 : i > -(MenuScreen.fontHeights[1] + 1)) {
                    i = (subState == 10) || ((subState == 5) || ((subState == 9) || ((subState == 8) || ((subState == 7)))))
                            ? 0
                            : -(MenuScreen.fontHeights[1] + 1);
                    hudSlideOffset = i;
                }
                return;
            case 1:
                hudSlideOffset -= 3;
                // With fontHeights[1] 8 the upward slide ends below -20 and restarts from -24, so
                // the rebuilt panel slides back in.
                if (hudSlideOffset < -((MenuScreen.fontHeights[1] + 2) * 2)) {
                    hudSlideOffset = -((MenuScreen.fontHeights[1] + 2) * 2 + 4);
                    hudSlideState = 0;
                    opponentStripShown = false;

                    buildInfoImages();
                }
                break;
        }
    }

    /**
     * While stumpsBroken and brokenWicketY is positive, draws the two bails from bails (16.16 world
     * positions) as a black ground mark plus a coloured mark at height, wide when chosen by
     * flatBailIndex or when bailsFlying is false. Then draws up to three pieces of wicketsImage at (64,
     * stumpsScreenY) described by wicketsData.
     */
    private static void drawStumps(Graphics g) {
        // Three piece numbers per wicketFrame, so wicketFrame must be 0 to 5.
        int[] frameTable = {0, 1, 2, 0, 3, 4, 0, 5, 4, 0, 6, 4, 0, 7, 4, 0, 8, 4};

        if ((stumpsBroken) && (brokenWicketY > 0)) {
            g.setClip(0, 0, 128, 160);
            for (int i = 0; i < 2; i++) {
                g.setGrayScale(0);

                int[] bailPos = project3D((bails[i][0] >> 16) - 2, bails[i][1] >> 16, 0);

                if ((flatBailIndex == i) || ((!bailsFlying))) {
                    g.fillRect(bailPos[0], bailPos[1], 4, 1);
                } else {
                    g.fillRect(bailPos[0] + 2, bailPos[1], 1, 1);
                }
                g.setColor(212, 205, 97);
                bailPos = project3D((bails[i][0] >> 16) - 2, bails[i][1] >> 16, bails[i][2] >> 16);
                if ((flatBailIndex == i) || ((!bailsFlying))) {
                    g.fillRect(bailPos[0], bailPos[1], 4, 1);
                } else {
                    g.fillRect(bailPos[0] + 2, bailPos[1] - 2, 1, 4);
                }
            }
        }

        for (int i = 0; i < 3; i++) {
            int index;
            if ((stumpsBroken) && (brokenWicketY >= 0)) {
                // runUpStyle other than 0 draws only piece 9 and returns; inactive or negative
                // brokenWicketY draws only piece 10 and breaks.
                if (runUpStyle == 0) {
                    index = frameTable[wicketFrame * 3 + i] * 6;
                } else {
                    index = 9 * 6;
                }
            } else {
                index = 10 * 6;
            }

            int xPos = 64 - wicketsData[index + 4];
            int yPos = stumpsScreenY - wicketsData[index + 5];
            g.setClip(xPos, yPos, wicketsData[index], wicketsData[index + 1]);
            g.drawImage(wicketsImage, xPos - wicketsData[index + 2], yPos - wicketsData[index + 3], 20);
            if ((!stumpsBroken) || (brokenWicketY < 0)) {
                break;
            }
            if ((stumpsBroken) && (runUpStyle == 1)) {
                return;
            }
        }
    }

    /**
     * Draws a 108-wide box at the bottom with messageText, and messageHeading as an upper line unless
     * it is -1, in which case the single line is centered in the box; the caller's font index is
     * restored.
     */
    private static void drawBottomBar(Graphics g) {

        int lineCount = messageHeading == -1 ? 1 : 2;

        g.setClip(0, 0, 128, 160);
        fillPanel(g, 10, 160 - (MenuScreen.fontHeights[0] << 1) - 5, 108, (MenuScreen.fontHeights[0] << 1) + 3);
        int font = MenuScreen.fontIndex;
        MenuScreen.setFontIndex(7);

        g.setClip(0, 0, 128, 160);
        if (lineCount == 2) {
            MenuScreen.drawRecordRow(g, messageHeading, 64, 160 - (MenuScreen.fontHeights[0] << 1) - 3, 17, false);
            MenuScreen.drawRecordRow(g, messageText, 64, 160 - MenuScreen.fontHeights[0] - 3, 17, false);
        } else {
            MenuScreen.drawRecordRow(g, messageText, 64, 160 - MenuScreen.fontHeights[0] - (MenuScreen.fontHeights[0] >> 1) - 3, 17, false);

        }
        MenuScreen.setFontIndex(font);
    }

    /**
     * One-line label sized to messageText plus 6 pixels, centered near the bottom; the black
     * rectangle shifted down-right and the white one shifted up-left frame the filled box. The
     * caller's font index is restored.
     */
    private static void drawTitleBox(Graphics g) {
        g.setClip(0, 0, 128, 160);
        int oldFont = MenuScreen.fontIndex;
        MenuScreen.setFontIndex(6);
        int w = MenuScreen.getTextWidthAt(0, messageText) + 6;
        int h = MenuScreen.fontHeights[0] + 3;
        int x = 64 - (w >> 1);
        int y = 160 - (MenuScreen.fontHeights[0] + 6);

        g.setClip(0, 0, 128, 160);

        g.setColor(0);
        g.fillRect(x + 1, y + 1, w + 2, h + 2);
        g.setColor(16777215);
        g.fillRect(x - 1, y - 1, w + 2, h + 2);
        g.setColor(12590088);
        g.fillRect(x, y, w, h);

        g.setClip(0, 0, 128, 160);
        MenuScreen.drawRecordRow(g, messageText, 64, y, 17, false);
        MenuScreen.setFontIndex(oldFont);
    }

    private static void drawStatus(Graphics g) {

        // for the first three seconds only an icon is shown
        if ((int) System.currentTimeMillis() - startTime < 3000) {
            // Icon entry 8 is used in lbwAppeal mode when not lbwGiven, entry 12 otherwise.
            int iconOffset = lbwAppeal && !lbwGiven ? 8 : 12;

            g.setClip(1, 1, umpireData[iconOffset], umpireData[iconOffset + 1]);
            g.drawImage(umpireImage, 1 - umpireData[iconOffset + 2], 1 - (umpireData[iconOffset + 3] & 0xff), 20);
        } else {
            // Tall enough for four lines of font 0 plus margins, centered on y 80.
            int h = (MenuScreen.fontHeights[0] << 2) + 10;

            int y = 80 - (h >> 1);

            fillPanel(g, 0, y, 128, h);
            g.setClip(0, 0, 128, 160);
            MenuScreen.setFontIndex(0);

            int titleRecord = lbwAppeal && !lbwGiven ? MenuScreen.getRecordField(11, 11) : MenuScreen.getRecordField(11, 3);
            MenuScreen.setFontIndex(7);
            MenuScreen.drawRecordRow(g, titleRecord, 64, y + 5, 17, false);
            y += MenuScreen.fontHeights[0] + 5;

            MenuScreen.setFontIndex(1);

            MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(5, teamIds[battingSide] * 14 + creaseBatsmen[dismissedIndex]), 5, y, 20, false);
            MenuScreen.drawNumber(g, batsmanRuns[battingSide][battingPositionOf(creaseBatsmen[dismissedIndex])], 128 - 5, y, 24);

            y += MenuScreen.fontHeights[0];

            // In bonus mode without centering only the title and the player's row are shown.
            if ((lbwAppeal) && (!lbwGiven)) {
                return;
            }

            int role = 4;
            int dismissalType = dismissalTypes[battingSide][battingPositionOf(creaseBatsmen[dismissedIndex])];
            // Values 0 and 2 give one opponent line, 3 a label without a name, and 1, 4 or any
            // other value, such as the initial -1, two opponent lines.
            switch (dismissalType) {
                case 0:
                    role = 0;
                    break;
                case 1:
                case 4:
                default:
                    role = 1;
                    break;
                case 2:
                    role = 2;
                    break;
                case 3:
                    role = 3;
            }

            if (role != 3) {
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(19, 0), 5, y, 20, false);
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(5, teamIds[1 - battingSide] * 14 + currentBowler), 128 - 5, y, 24, false);
            }

            if (role == 1) {
                y += MenuScreen.fontHeights[0];

                MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(19, 1), 5, y, 20, false);
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(5, teamIds[1 - battingSide] * 14 + fielderIds[fielderWithBall]), 128 - 5, y, 24, false);
            }


            if (role == 3) {
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(19, 4), 5, y, 20, false);
            }
        }
    }
    /*
     * Simulates the fielding side of a cricket-style match on a fixed 128×160 canvas, draws it, and
     * saves and restores the match state. Ball and fielder positions are kept in 16.16 fixed point and
     * shifted right by 16 to get whole units for distances and drawing. updateFielding runs once per frame
     * and branches on fieldingPhase. In it, throwBall throws the ball, predictLanding predicts where it
     * lands, assignFielders picks the nearest outfielders to chase those points, and moveFielder steps
     * each fielder and changes phase when one reaches the ball. All state is static and shared between
     * these methods, and writeState and readState must keep one identical field order.
     */


    // -------------------------------------------------------------------------
    // Draws the field view: ground, ball with its shadow, fielders and the
    // two batsmen at the bottom of the screen.
    // -------------------------------------------------------------------------
    private static void drawField(Graphics g) {
        overviewShown = 1;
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
        // projectOverview is given for the field.
        g.drawImage(isoPitchImage, 64, 75, 3);
        // In subState 19 neither the ball nor its shadow is drawn.
        if (subState != 19) {
            g.setGrayScale(0);
            // The shadow projects the ball's x and y at height 0 and the ball at its real height,
            // so the gap between the two dots shows how high it is.
            int[] shadowPt = projectOverview(ballPhysics[0] >> 16, ballPhysics[1] >> 16, 0, 75);
            g.fillRect(shadowPt[0] - 1, shadowPt[1] - 1, 2, 2);
            g.setGrayScale(255);
            int[] ballScreenPt = projectOverview(ballPhysics[0] >> 16, ballPhysics[1] >> 16, ballPhysics[2] >> 16, 75);
            g.fillRect(ballScreenPt[0] - 1, ballScreenPt[1] - 1, 2, 2);
        }
        // Fielders use the colour of the team opposite battingSide.
        g.setColor(colorPalette[teamIds[1 - battingSide]]);
        for (int i = 0; i < 11; i++) {
            int[] pt = projectOverview(fielderPos[i][0] >> 16, fielderPos[i][1] >> 16, 0, 75);
            g.fillRect(pt[0] - 1, pt[1] - 1, 3, 3);
        }
        drawInfoImages(g);
        g.setClip(0, 0, 128, 160);
        g.drawImage(sidePitchImage, 64, 160 - MenuScreen.fontHeights[0], Graphics.HCENTER | Graphics.BOTTOM);
        // side chooses which batter images go in the lower slot: 1 when runnerStep is positive, or when
        // runnerStep is zero and runnerPos is positive. The loop then flips it so the other side fills the
        // upper slot.
        int side;
        if (runnerStep > 0 || (runnerStep == 0 && runnerPos > 0))
            side = 1;
        else
            side = 0;
        for (int dir = -1; dir < 2; dir += 2) {
            // With fontHeights[0] = 10 and runnerPos = 190, dir -1 draws at (54, 150) and dir 1 at
            // (74, 138). Both are offset by -64 on each axis before drawSprites.
            int sx = 64 + dir * (runnerPos / 19);
            int sy = 160 - MenuScreen.fontHeights[0] - 6 + dir * -6;
            drawSprites(g, runnerFrame, batsmanRunData[side], sx - 64, sy - 64, batsmanRunImages[side]);
            side = 1 - side;
        }
    }

    // -------------------------------------------------------------------------
    // Steps the ball forward until its height drops to targetZ, applying
    // gravity each step; stores that point and a point further along the path.
    // -------------------------------------------------------------------------

    private static void predictLanding(int targetZ) {
        // Works on local copies, so ballPhysics is not moved; only chaseTargets is written.
        int bx = ballPhysics[0];
        int by = ballPhysics[1];
        int bz = ballPhysics[2];
        int vz = ballPhysics[5];
        // Each step adds the velocity and takes 32768 (0.5 unit) off vz, so the loop always ends.
        // From throwBall, z = 150 units with vz = 0 reaches exactly 0 after 25 steps, since 150 −
        // 0.25·n·(n−1) = 0 at n = 25. At or below targetZ, no step is taken.
        while (bz > targetZ) {
            bx += ballPhysics[3];
            by += ballPhysics[4];
            bz += vz;
            vz -= 32768;
        }
        chaseTargets[0][0] = bx;
        chaseTargets[0][1] = by;
        int step = 1;
        // The body runs once, placing the second target ten velocity steps past the first.
        while (step < 2) {
            chaseTargets[1][0] = chaseTargets[0][0] + ballPhysics[3] * 10;
            chaseTargets[1][1] = chaseTargets[0][1] + ballPhysics[4] * 10;
            step++;
        }
    }

    // -------------------------------------------------------------------------
    // Choose the best available fielder for each catch target position.
    // Fielders are scored by Euclidean distance; closer candidates take priority.
    // -------------------------------------------------------------------------

    private static void assignFielders() {
        for (int pointIndex = 0; pointIndex < 2; pointIndex++) {
            // Index 2 is the fallback. The 6182-unit sentinel is replaced by the first free
            // fielder nearer than it.
            chaserRows[pointIndex] = 2;
            int bestX = 6182;
            int bestY = 6182;
            // The search starts at 2 because fielders 0 and 1 guard the pitch ends.
            int i = 2;
            while (i < fielderPos.length) {
                boolean taken = false;
                // Fielders already picked for an earlier target are skipped, so the two chasers
                // differ whenever both beat the sentinel.
                for (int j = 0; j < pointIndex; j++) {
                    if (chaserRows[j] == i) {
                        taken = true;
                        break;
                    }
                }
                if (!taken) {
                    int dx = (fielderPos[i][0] >> 16) - (chaseTargets[pointIndex][0] >> 16);
                    int dy = (fielderPos[i][1] >> 16) - (chaseTargets[pointIndex][1] >> 16);
                    int bdx = bestX - (chaseTargets[pointIndex][0] >> 16);
                    int bdy = bestY - (chaseTargets[pointIndex][1] >> 16);
                    // Squared whole-unit distances are compared, so no square root is needed; on a
                    // tie the earlier fielder stays.
                    if (dx * dx + dy * dy < bdx * bdx + bdy * bdy) {
                        chaserRows[pointIndex] = i;
                        bestX = fielderPos[i][0] >> 16;
                        bestY = fielderPos[i][1] >> 16;
                    }
                }
                i++;
            }
        }
        targetsPickedAt = frameTime;
    }

    // -------------------------------------------------------------------------
    // Per-frame update of the fielding phase
    // -------------------------------------------------------------------------
    private static void updateFielding() {
        // Cases that break fall through to setPhase(3) at the end, while cases that return keep
        // the current phase.
        switch (fieldingPhase) {
        case 0: {
            // Fielder movement while ball is in flight
            if (frameTime - targetsPickedAt > 1)
                assignFielders();
            // Each chaser heads for its predicted point from predictLanding.
            int i = 0;
            while (i < 2) {
                moveFielder(chaserRows[i], chaseTargets[i][0], chaseTargets[i][1]);
                i++;
            }
            // fielders 0 and 1 go back to the two ends of the pitch
            moveFielder(0, 0, 65798144);
            moveFielder(1, 0, -65798144);
            return;
        }
        case 2: {
            // With noBall set, the category-2 bookkeeping is skipped and play goes straight
            // to category 3.
            if (noBall) {
                break;
            }
            // The slot of the current delivery is marked as used and runsThisBall is charged to both
            // teamRuns and the slot's delta. The info images are rebuilt before a new round starts.
            int idx = battingPositionOf(creaseBatsmen[hitterIndex]);
            activeFlags[battingSide][idx] = 0;
            dismissalTypes[battingSide][idx] = 1;
            dismissedIndex = hitterIndex;
            markWicket();
            clockMark = frameTime;
            teamRuns[battingSide] -= runsThisBall;
            batsmanRuns[battingSide][idx] -= runsThisBall;
            buildInfoImages();
            finishWicket(true);
            return;
        }
        case 3: {
            // 65798144 is 1004 << 16, the end position that is checked exactly below.
            moveFielder(0, 0, 65798144);
            moveFielder(1, 0, -65798144);
            if (!holdStarted) {
                holdStarted = true;
                clockMark = frameTime;
                return;
            }
            // An end fielder holding the ball launches the shot once it stands exactly on its end;
            // until then the ball moves with it.
            if (fielderWithBall == 0 || fielderWithBall == 1) {
                if (fielderPos[fielderWithBall][1] == 65798144 || fielderPos[fielderWithBall][1] == -65798144) {
                    ballReachedStumps();
                } else {
                    // the fielder carries the ball
                    ballPhysics[0] = fielderPos[fielderWithBall][0];
                    ballPhysics[1] = fielderPos[fielderWithBall][1];
                }
            } else if (!throwInFlight) {
                // An outfielder holds the ball still at 150 units height for 10 frames before
                // throwing.
                int elapsed = frameTime - clockMark;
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
                        throwBall(0, 65798144);
                    }
                } else {
                    if ((fielderPos[1][1] >> 16) == -1004) {
                        throwBall(0, -65798144);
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
                    setPhase(2);
                    return;
                }
                ballPhysics[9]++;
            }
            break;
        default:
            return;
        }
        setPhase(3);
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
        // Until the touch count changes after a throwBall, outfielders skip the reach test, so only
        // fielders 0 and 1 can take the throw.
        if (bouncesAtThrow == ballPhysics[9] && fidx != 0 && fidx != 1)
            return;
        int fx = fielderPos[fidx][0] >> 16;
        int fy = fielderPos[fidx][1] >> 16;
        int bx = ballPhysics[0] >> 16;
        int by = ballPhysics[1] >> 16;
        // Reach is 100 units horizontally with the ball no higher than 200 units. A fielder 30 and
        // 80 units away gives 900 + 6400 = 7300, which is within reach.
        if ((fx - bx) * (fx - bx) + (fy - by) * (fy - by) <= 10000 && (ballPhysics[2] >> 16) <= 200) {
            fielderWithBall = fidx;
            // With humanBatting 0, an outfielder, or an end fielder on a first touch, goes to category
            // 4; every other reach goes to category 3.
            if (humanBatting == 0 && ((fidx != 0 && fidx != 1) || ballPhysics[9] == 1)) {
                setPhase(4);
            } else {
                setPhase(3);
            }
        }
    }

    // Throws the ball along the ground towards (tx, ty).
    private static void throwBall(int tx, int ty) {
        // Same angle lookup as moveFielder but 100 times the table value per frame, and with no
        // vertical speed, so the throw runs along the ground.
        int ang = lookupAngle((tx - ballPhysics[0]) >> 4, (ty - ballPhysics[1]) >> 4);
        ballPhysics[3] = sinLookup(ang & 0x1FF) * 100;
        ballPhysics[4] = sinLookup((ang + 0x80) & 0x1FF) * 100;
        ballPhysics[5] = 0;
        ballPhysics[10] = 0;
        // Clearing holdStarted makes category 3 spend one arming frame again.
        holdStarted = false;
        ballThrown = true;
        throwInFlight = true;
        bouncesAtThrow = ballPhysics[9];
        // Predicts the landing point from the current height, which is 150 units when thrown from
        // category 3, then sends the nearest outfielders there while category 0 runs.
        predictLanding(0);
        assignFielders();
        setPhase(0);
    }

    /**
     * True only when ballThrown is false and the first chaser is more than 1000 units (1000000
     * squared) from the first predicted point.
     */
    private static boolean isBallFarAway() {
        int targetX = chaseTargets[0][0] >> 16;
        int targetY = chaseTargets[0][1] >> 16;
        int fieldX = fielderPos[chaserRows[0]][0] >> 16;
        int fieldY = fielderPos[chaserRows[0]][1] >> 16;
        return !ballThrown && (targetX - fieldX) * (targetX - fieldX) + (targetY - fieldY) * (targetY - fieldY) > 1000000;
    }

    // -------------------------------------------------------------------------
    // Restores the match state from a saved buffer; returns the offset after it.
    // -------------------------------------------------------------------------

    public static int readState(byte[] data, int startIndex) {
        // Reads 177 four-byte ints and three flag bytes, 711 bytes with the current array lengths,
        // in exactly the order writeState writes them. The loops take their lengths from the live
        // arrays, so resizing any array shifts every later field.
        int dataIndex = startIndex;
        strikerIndex = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        for (int i = 0; i < 2; i++) {
            creaseBatsmen[i] = MenuScreen.readIntBE(data, dataIndex);
            dataIndex += 4;
        }
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < activeFlags[side].length; k++) {
                activeFlags[side][k] = MenuScreen.readIntBE(data, dataIndex);
                dataIndex += 4;
            }
        }
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < dismissalTypes[side].length; k++) {
                dismissalTypes[side][k] = MenuScreen.readIntBE(data, dataIndex);
                dataIndex += 4;
            }
        }
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < batsmanRuns[side].length; k++) {
                batsmanRuns[side][k] = MenuScreen.readIntBE(data, dataIndex);
                dataIndex += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            lastBattedSlots[i] = MenuScreen.readIntBE(data, dataIndex);
            dataIndex += 4;
        }
        batsmanVariant = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        for (int i = 0; i < 2; i++) {
            hurtBallsLeft[i] = MenuScreen.readIntBE(data, dataIndex);
            dataIndex += 4;
        }
        for (int i = 0; i < 2; i++) {
            ballsFaced[i] = MenuScreen.readIntBE(data, dataIndex);
            dataIndex += 4;
        }
        releaseSlot = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        currentBowler = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        for (int i = 0; i < 2; i++) {
            recentBowlers[i] = MenuScreen.readIntBE(data, dataIndex);
            dataIndex += 4;
        }
        for (int i = 0; i < 2; i++) {
            spellLengths[i] = MenuScreen.readIntBE(data, dataIndex);
            dataIndex += 4;
        }
        for (int i = 0; i < oversBowled.length; i++) {
            oversBowled[i] = MenuScreen.readIntBE(data, dataIndex);
            dataIndex += 4;
        }
        fieldSetting = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        chosenFieldSetting = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        for (int i = 0; i < fielderPool.length; i++) {
            fielderPool[i] = MenuScreen.readIntBE(data, dataIndex);
            dataIndex += 4;
        }
        for (int i = 0; i < fielderIds.length; i++) {
            fielderIds[i] = MenuScreen.readIntBE(data, dataIndex);
            dataIndex += 4;
        }
        humanBatting = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        inningsIndex = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        for (int i = 0; i < 2; i++) {
            teamIds[i] = MenuScreen.readIntBE(data, dataIndex);
            dataIndex += 4;
        }
        startOver = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        oversPerInnings = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        currentOver = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        ballsLeft = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        battingSide = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        for (int i = 0; i < 2; i++) {
            teamRuns[i] = MenuScreen.readIntBE(data, dataIndex);
            dataIndex += 4;
        }
        for (int i = 0; i < 2; i++) {
            teamWickets[i] = MenuScreen.readIntBE(data, dataIndex);
            dataIndex += 4;
        }
        for (int i = 0; i < 2; i++) {
            scoresAfterThreeOvers[i] = MenuScreen.readIntBE(data, dataIndex);
            dataIndex += 4;
        }
        // Each flag takes one byte, and any non-zero value reads as true.
        if (data[dataIndex] != 0) {
            lastBallExtra = true;
        } else {
            lastBallExtra = false;
        }
        dataIndex++;
        if (data[dataIndex] != 0) {
            bowlingInProgress = true;
        } else {
            bowlingInProgress = false;
        }
        dataIndex++;
        if (data[dataIndex] != 0) {
            battingInProgress = true;
        } else {
            battingInProgress = false;
        }
        dataIndex++;
        venue = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        overParity = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        challengeIndex = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        sixCount = MenuScreen.readIntBE(data, dataIndex);
        dataIndex += 4;
        // deliveryRecords is not created by this method, so it must already exist with at least 6 rows of
        // 6.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                deliveryRecords[row][col] = MenuScreen.readIntBE(data, dataIndex);
                dataIndex += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            teamExtras[i] = MenuScreen.readIntBE(data, dataIndex);
            dataIndex += 4;
        }
        return dataIndex;
    }

    // Writes the match state in the order readState expects; returns the offset after it.
    public static int writeState(byte[] data, int p_idx) {
        // writeIntBE returns the offset after the value it wrote, so each call chains from the
        // last one. data needs room for 711 bytes from p_idx.
        int i_idx = p_idx;
        i_idx = MenuScreen.writeIntBE(data, i_idx, strikerIndex);
        for (int i = 0; i < 2; i++) {
            i_idx = MenuScreen.writeIntBE(data, i_idx, creaseBatsmen[i]);
        }
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < activeFlags[side].length; k++) {
                i_idx = MenuScreen.writeIntBE(data, i_idx, activeFlags[side][k]);
            }
        }
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < dismissalTypes[side].length; k++) {
                i_idx = MenuScreen.writeIntBE(data, i_idx, dismissalTypes[side][k]);
            }
        }
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < batsmanRuns[side].length; k++) {
                i_idx = MenuScreen.writeIntBE(data, i_idx, batsmanRuns[side][k]);
            }
        }
        for (int i = 0; i < 2; i++) {
            i_idx = MenuScreen.writeIntBE(data, i_idx, lastBattedSlots[i]);
        }
        i_idx = MenuScreen.writeIntBE(data, i_idx, batsmanVariant);
        for (int i = 0; i < 2; i++) {
            i_idx = MenuScreen.writeIntBE(data, i_idx, hurtBallsLeft[i]);
        }
        for (int i = 0; i < 2; i++) {
            i_idx = MenuScreen.writeIntBE(data, i_idx, ballsFaced[i]);
        }
        i_idx = MenuScreen.writeIntBE(data, i_idx, releaseSlot);
        i_idx = MenuScreen.writeIntBE(data, i_idx, currentBowler);
        for (int i = 0; i < 2; i++) {
            i_idx = MenuScreen.writeIntBE(data, i_idx, recentBowlers[i]);
        }
        for (int i = 0; i < 2; i++) {
            i_idx = MenuScreen.writeIntBE(data, i_idx, spellLengths[i]);
        }
        for (int i = 0; i < oversBowled.length; i++) {
            i_idx = MenuScreen.writeIntBE(data, i_idx, oversBowled[i]);
        }
        i_idx = MenuScreen.writeIntBE(data, i_idx, fieldSetting);
        i_idx = MenuScreen.writeIntBE(data, i_idx, chosenFieldSetting);
        for (int i = 0; i < fielderPool.length; i++) {
            i_idx = MenuScreen.writeIntBE(data, i_idx, fielderPool[i]);
        }
        for (int i = 0; i < fielderIds.length; i++) {
            i_idx = MenuScreen.writeIntBE(data, i_idx, fielderIds[i]);
        }
        i_idx = MenuScreen.writeIntBE(data, i_idx, humanBatting);
        i_idx = MenuScreen.writeIntBE(data, i_idx, inningsIndex);
        for (int i = 0; i < 2; i++) {
            i_idx = MenuScreen.writeIntBE(data, i_idx, teamIds[i]);
        }
        i_idx = MenuScreen.writeIntBE(data, i_idx, startOver);
        i_idx = MenuScreen.writeIntBE(data, i_idx, oversPerInnings);
        i_idx = MenuScreen.writeIntBE(data, i_idx, currentOver);
        i_idx = MenuScreen.writeIntBE(data, i_idx, ballsLeft);
        i_idx = MenuScreen.writeIntBE(data, i_idx, battingSide);
        for (int i = 0; i < 2; i++) {
            i_idx = MenuScreen.writeIntBE(data, i_idx, teamRuns[i]);
        }
        for (int i = 0; i < 2; i++) {
            i_idx = MenuScreen.writeIntBE(data, i_idx, teamWickets[i]);
        }
        for (int i = 0; i < 2; i++) {
            i_idx = MenuScreen.writeIntBE(data, i_idx, scoresAfterThreeOvers[i]);
        }
        // Each flag is written as a single byte, 1 or 0, matching readState.
        if (lastBallExtra) {
            data[i_idx] = 1;
        } else {
            data[i_idx] = 0;
        }
        i_idx++;
        if (bowlingInProgress) {
            data[i_idx] = 1;
        } else {
            data[i_idx] = 0;
        }
        i_idx++;
        if (battingInProgress) {
            data[i_idx] = 1;
        } else {
            data[i_idx] = 0;
        }
        i_idx++;
        i_idx = MenuScreen.writeIntBE(data, i_idx, venue);
        i_idx = MenuScreen.writeIntBE(data, i_idx, overParity);
        i_idx = MenuScreen.writeIntBE(data, i_idx, challengeIndex);
        i_idx = MenuScreen.writeIntBE(data, i_idx, sixCount);
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                i_idx = MenuScreen.writeIntBE(data, i_idx, deliveryRecords[row][col]);
            }
        }
        for (int i = 0; i < 2; i++) {
            i_idx = MenuScreen.writeIntBE(data, i_idx, teamExtras[i]);
        }
        return i_idx;
    }
}
