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
    public static byte[] keyCodes;
    /**
     * Holds the action bits of the key currently held down: keyPressed sets it, while keyReleased
     * and setState clear it, and the play step reads it every frame.
     */
    public static int ballsBowled;
    /**
     * Keeps the bits of the last press even after release; the menu step consumes it and then
     * clears it.
     */
    public static int lastKey;
    /**
     * Scratch space for loadShorts, which only uses the first two bytes; every loadShorts call
     * shares it.
     */
    private static byte[] fileBuffer;
    public static MenuScreen board;
    private static WireframeScene assets;
    private static int splashStart;
    /**
     * Counts frames down to the start of loading; once it reaches zero and goes below, its
     * negation is the current load stage index.
     */
    private static int countdown;
    private static int actionResult;
    /**
     * run and paint act on 1, 2, 4, 8 and 16; the value 64 makes run stop the thread and destroy
     * the MIDlet.
     */
    public static int gameState;
    /**
     * The state entered once a loading countdown finishes stage 12.
     */
    public static int nextState;
    public static boolean active;
    private static boolean muted;
    public static int edition;
    public static int bestScore = 0;
    public static String message;
    public static SoundPlayer effects;
    private static String[] commentaryWords = {"swing", "wickets", "six", "duck", "howzat", "four", "bounce"};
    private static Image logoImage;
    /**
     * Advances every 2000 ms in updateLogo; stages 0 to 2 each show one image, and stage 3 hands
     * over to the loading state.
     */
    private static byte logoStage;
    public static boolean paused = false;
    private static Image[][] keeperImages;
    private static byte[][] spriteData;
    private static Image[][] batsmanRunImages;
    private static byte[][] batsmanRunData;
    private static Image[] batsmanImages;
    private static byte[] batsmanData;
    private static Image ballImage;
    private static Image backgroundImage;
    private static Image bannerImage;
    private static byte[] carFrames;
    private static byte[] batData;
    private static Image bowlerArrowsImage;
    private static byte[] bowlerArrowsData;
    private static Image[] frameImages;
    private static byte[] bowlerData;
    private static Image scoreImage;
    private static Image background;
    private static byte[] clipRects;
    private static int lastTick = -1;
    private static Image[] bowlerImages;
    private static byte[] bodyFrames;
    private static Image[] fielderImages;
    private static Image bowlMeterImage;
    private static byte[] bowlMeterData;
    private static Image bailImage;
    private static byte[] bailData;
    private static Image arrowImage;
    private static Image backdrop;
    private static short[] atanTable;
    public static int[] angleTable;
    private static Random random = new Random();
    public static int subState;
    private static int level;
    private static int timer;
    private static int batTimer;
    private static int ballSpeed;
    private static int ballFrame;
    private static int ballPhase;
    private static int ballCount;
    private static int lastBall;
    private static int[] ballPhysics = null;
    private static int[] cameraPos = {0, 0};
    private static int activeIndex;
    private static int deliveryCount;
    public static int[] sideOrder = {0, 1};
    public static int[][] ballAvailable = {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
    public static int[][] ballDirs = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
    public static int[][] ballDeltas = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    private static int shotIndex;
    private static int angle;
    private static int angleCounter;
    private static int dirX;
    private static int dirY;
    private static boolean fired;
    private static boolean deliveryDone;
    private static int ballX;
    private static int ballY;
    private static int ballZ;
    private static int animTick;
    private static int batsmanVariant;
    private static int[] shotVector = {0, 0};
    private static int[] targetVector = {0, 0};
    private static int aimX;
    private static int aimY;
    private static int batterIndex = 0;
    private static int batsmanOffset;
    private static int direction;
    private static int lastInput;
    public static int[] baseOrder = {6, 6, 6, 6, 2, 6, 7, 2, 1, 4, 4, 1, 5, 2, 9, 5};
    private static int carY;
    private static int bounceCount;
    private static int pitchLength;
    private static boolean ballInAir;
    private static int[][] fieldGrid;
    private static boolean ballInPlay;
    private static int accelX;
    private static int accelY;
    private static int offsetX;
    private static int ballsInOver;
    private static int[] angleOffsets = {-157, -78, 78, 157};
    private static int ballSpeedIndex;
    private static int difficulty;
    private static int[] ballPathX = {0, 0};
    private static int[] cameraX = {0, 0};
    private static int altitude;
    private static int bowlerState;
    public static int currentBall;
    private static int skillLevel;
    private static int distance;
    private static int distanceTick;
    private static int[] deltaMinus = {-1, -1};
    private static int[] deltaPlus = {1, 1};
    public static int[] fieldPlayerIds = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int bodyHeight;
    private static short[][][][] pitchCoordinates = {{{{12, 718}, {33, 862}, {-36, 673}}, {{-15, 706}, {12, 598}, {-12, 755}}},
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
    private static int lastCategory;
    private static int[][] fielderPos;
    public static int pitchIndex;
    public static int cameraY;
    private static int[] batsmanScores;
    private static int[][] nearestPositions;
    private static int[][] baseTrack;
    private static boolean ballReleased;
    private static int helpPage;
    private static int helpPageCount;
    private static boolean helpActive;
    private static int[] batterStats = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int[] batterExtras = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static boolean ballLanded;
    private static int counter;
    public static int[] fieldOrder;
    /**
     * Two permutations of 0 to 15, picked by edition; the second differs only in its first three
     * entries, which run 1, 2, 0.
     */
    public static int[][] teamFieldOrders = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
            {1, 2, 0, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}};
    /**
     * The inverse of fieldOrder, filled by the constructor, so fieldIndexMap[fieldOrder[i]] == i.
     */
    public static int[] fieldIndexMap;
    public static int[] colorPalette = {-3983263, -527833, -14664000, -15632641, -10838456, -3444224, -13553359, -13089591,
            -9105389, -15843966, -15985865, -14667923, -14785214, -16486583, -3587328, -9760994};
    private static int[][] fieldLayout = {{-130, 186, 10, 106}, {10, 186, 150, 116}, {-119, 122, 11, -20}, {-50, 102, 30, -20},
            {-60, 122, 30, 20}, {-30, 142, 70, -20}, {20, 120, 90, -20}};
    private static int[][] fieldPositions = {{9, 170}, {-60, 126}, {50, 126}, {-19, 42}, {0, 42}, {0, 42}, {30, 42}, {55, 42}};
    public static int[][] playerStats;
    public static int[][] fieldTable;
    public static int aiLevel;
    public static int difficultyLevel;
    public static int[] teamIds = {0, 0};
    public static int byes;
    public static int legByes;
    public static int ballTotal;
    public static int playerIndex;
    public static int ammo;
    public static int[] bonusPoints = {0, 0};
    public static int[] batterRuns = {0, 0};
    private static int anim;
    public static int[] batterBalls = {0, 0};
    private static boolean turnOver;
    public static int[] sideTotals = {0, 0};
    private static int bubbleTimer;
    private static int bottomMsg;
    private static int fadeStep;
    private static boolean blocked;
    public static boolean ballResult;
    private static boolean resultPending;
    public static boolean battingFirst;
    public static boolean bowling;
    public static int lastBallCode;
    private static boolean dirty;
    private static int bounceTime;
    public static int phaseTimer;
    public static int cardinal;
    private static int ballCycle;
    private static int ballLimit;
    private static boolean bonusMode;
    private static boolean centered;
    private static int dirtyFlag;
    private static int[][] aiTable;
    private static int lastChoice;
    private static int historySlot;
    public static int[] ballPosition = {0, 0};
    private static int courseLine;
    private static int courseOffset;
    private static boolean isWaiting;
    private static int fieldOffset;
    private static int scoreLevel;
    private static int lastLevel;
    private static boolean wicketFallen;
    private static boolean bonusTaken;
    private static int frameTime;
    private static int lastTurnStart;
    private static int lastMarkTick;
    private static boolean timerDone;
    public static int[] answerPattern = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int ballSpeedFactor;
    public static int batsmanPower;
    private static int[][] bowlerSpeeds = {{1, 1, 2, 2, 1, 2, 2, 2}, {2, 2, 1, 1, 2, 1, 1, 1}, {1, 2, 1, 2, 2, 2, 1, 1},
            {4, 8, 4, 4, 4, 8, 8, 8}};
    private static boolean introShown = false;
    private static int dismissalTimer;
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
    public static int[][] animationFrames = {{24, 25, 26, 26, 26, 26, 27, 28, 29, 30, 31, 31, 31, 31},
            {8, 9, 10, 11, 12, 13, 14, 15, 15, 15, 15, 15, 15, 15},
            {32, 33, 34, 35, 36, 37, 38, 39, 39, 39, 39, 39, 39, 39}, {0, 1, 2, 3, 4, 5, 6, 7, 7, 7, 7, 7, 7, 7},
            {16, 17, 18, 19, 20, 21, 22, 23, 23, 23, 23, 23, 23, 23},
            {64, 65, 66, 67, 68, 69, 70, 71, 71, 71, 71, 71, 71, 71},
            {72, 73, 74, 75, 76, 77, 78, 79, 79, 79, 79, 79, 79, 79},
            {56, 57, 58, 59, 60, 61, 62, 63, 63, 63, 63, 63, 63, 63},
            {48, 49, 50, 51, 52, 53, 54, 55, 55, 55, 55, 55, 55, 55}};
    /**
     * Each entry equals the final, held value of the matching row of animationFrames, for example
     * 31 for row 0 and 55 for row 8.
     */
    public static int[] sequence = {31, 15, 39, 7, 23, 71, 79, 63, 55};
    /**
     * 28 entries rise from 40 to 47 and fall back to 41, each value repeated twice, so stepping
     * through them cyclically swings back and forth.
     */
    public static int[] angleSequence = {40, 40, 41, 41, 42, 42, 43, 43, 44, 44, 45, 45, 46, 46, 47, 47, 46, 46, 45, 45, 44, 44,
            43, 43, 42, 42, 41, 41};

    public Tracker(MIDlet midletArg) {
        midlet = midletArg;
        Font.getFont(32, 1, 0);
        keyCodes = new byte[256];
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
        // A non-numeric ms-upSell value throws and leaves bestScore at its initial 0. A value of 2
        // is kept only when a URL is also given, otherwise it drops back to 0.
        try {
            String upsell;
            if ((upsell = readAppProperty("ms-upSell")) != null) {
                bestScore = Integer.valueOf(upsell);
            }
            if (bestScore != 0) {
                message = readAppProperty("ms-upSellUrl");
                if (bestScore == 2 && message == null) {
                    bestScore = 0;
                }
            }
        } catch (Exception ex) {}
        // This must come after the edition is chosen, because edition 0 or 1 is used directly as
        // the row index.
        fieldOrder = teamFieldOrders[edition];
        effects = new SoundPlayer(midlet);
        SoundPlayer.configure(7);
        board = new MenuScreen(this, midlet);
        loadSinTable();
        // angleTable is passed to the scene first, and only then is the static reference cleared,
        // so this class no longer holds the table when the gc hint runs.
        assets = new WireframeScene(angleTable, this);
        angleTable = null;
        System.gc();
        for (int i = 0; i < 256; i++) {
            keyCodes[i] = 0;
        }
        // map key codes (low byte) to action bits
        keyCodes[50] = 4;
        keyCodes[56] = 8;
        keyCodes[52] = 1;
        keyCodes[54] = 2;
        keyCodes[53] = 16;
        keyCodes[35] = 16;
        keyCodes[42] = 32;
        // keyPressed masks codes with 0xff, so negative codes land in the top of the table: for
        // example -3 & 0xff is 253, which is where entries 249 to 255 come from.
        keyCodes[253] = 1;
        keyCodes[252] = 2;
        keyCodes[255] = 4;
        keyCodes[254] = 8;
        keyCodes[251] = 16;
        keyCodes[250] = 64;
        keyCodes[249] = 32;
        playerStats = new int[14][5];
        fieldTable = new int[14][5];
        aiTable = new int[6][6];
        // Enters the logo state, which records the splash start time and loads the first logo
        // image.
        setState(1);
        active = true;
        // With edition 1, fieldOrder[0] is 1, so fieldIndexMap[1] becomes 0; fieldOrder[2] is 0,
        // so fieldIndexMap[0] becomes 2.
        fieldIndexMap = new int[16];
        for (int i = 0; i < 16; i++) {
            fieldIndexMap[fieldOrder[i]] = i;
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
        Object unused = null;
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
     * The first eight bytes of src give, little-endian, the offset in buf and the size of one
     * frame's block. Frame k's block starts at 8 + size * k and is copied into buf, and then the
     * first length bytes of buf are decoded. With size 48 and frame 2, src[104..151] are copied.
     * buf is changed in place, so it keeps the last frame written into it.
     */
    public static Image loadPaletteImage(byte[] buf, byte[] src, int length, int frame) {
        Image image = null;
        try {
            int offset = src[0] & 0xff | (src[1] & 0xff) << 8 | (src[2] & 0xff) << 16 | (src[3] & 0xff) << 24;
            int size = src[4] & 0xff | (src[5] & 0xff) << 8 | (src[6] & 0xff) << 16 | (src[7] & 0xff) << 24;
            System.arraycopy(src, 8 + size * frame, buf, offset, size);
            image = Image.createImage(buf, 0, length);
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
        ballsBowled = 0;
        lastKey = 0;
        if (board != null) {
            MenuScreen.repaintRequest = 10;
        }
        if ((gameState == 16 || gameState == 8) && subState != 4) {
            setSubState(4);
            ballsBowled = 0;
            ballSpeed = 1;
            ballFrame = 9;
            ballPhase = 1;
            if (gameState == 8) {
                prepareTurn();
                paused = true;
            }
        }
    }

    public final void keyRepeated(int keyCode) {}

    public final void keyReleased(int keyCode) {
        ballsBowled = 0;
    }

    /**
     * Stores the mapped bits in both fields; an unmapped key stores 0 and so acts as a release.
     */
    public final void keyPressed(int keyCode) {
        ballsBowled = keyCodes[keyCode & 0xff] & 0xff;
        lastKey = ballsBowled;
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
                        updateIntro();
                        break;
                    case 4:
                        MenuScreen.onKey(lastKey);
                        ballsBowled = 0;
                        lastKey = 0;
                        break;
                    case 8:
                        updateCountdown();
                        break;
                    case 16:
                        handleKey(ballsBowled);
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
                    MenuScreen.paint(graphics);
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
        ballsBowled = 0;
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
                // With the keeper images already loaded and the match in a bowling or
                // batting-first state, loading starts after 5 frames instead of 10.
                if (keeperImages != null && (bowling || battingFirst)) {
                    countdown = 5;
                    return;
                }
                countdown = 10;
                return;
            case 4:
                lastKey = 0;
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
     * The previous sub-state is saved in level before the switch, and case 27 depends on it.
     */
    public static void setSubState(int sub) {
        level = subState;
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
                lastInput = -1;
                direction = 1;
                return;
            case 14:
            case 23:
                lastTick = (int) System.currentTimeMillis();
                timerDone = false;
                return;
            case 27:
                // When coming back from sub-state 4 (paused) the current entry is kept. Otherwise,
                // bonus mode jumps straight to historySlot and normal play moves to the next
                // entry.
                if (level != 4) {
                    if (bonusMode) {
                        lastChoice = historySlot;
                    } else {
                        lastChoice++;
                    }
                    // While lastChoice is at or below historySlot, row lastChoice of aiTable goes
                    // both to WireframeScene.setup and into ballPhysics slots 0 and 3 to 5, with
                    // the same two fixed values in slots 1 and 2. Column 4 becomes difficulty,
                    // slots 9 to 11 are cleared and the frame timer restarts.
                    if (lastChoice <= historySlot) {
                        WireframeScene.setup(aiTable[lastChoice][0], -36962304, 19660800, aiTable[lastChoice][1], aiTable[lastChoice][2], aiTable[lastChoice][3], lastChoice);
                        ballPhysics[0] = aiTable[lastChoice][0];
                        ballPhysics[1] = -36962304;
                        ballPhysics[2] = 19660800;
                        ballPhysics[3] = aiTable[lastChoice][1];
                        ballPhysics[4] = aiTable[lastChoice][2];
                        ballPhysics[5] = aiTable[lastChoice][3];
                        difficulty = aiTable[lastChoice][4];
                        ballPhysics[9] = 0;
                        ballPhysics[10] = 0;
                        ballPhysics[11] = 0;
                        frameTime = 0;
                        deliveryDone = false;
                        return;
                    }
                    // Past historySlot, lastChoice is parked at 6, one past the last of aiTable's
                    // six rows.
                    lastChoice = 6;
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
    private static void setCategory(int cat) {
        lastCategory = cat;
        switch (cat) {
            case 0:
                return;
            case 4:
                lastTurnStart = frameTime;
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
        int titleText = MenuScreen.getTableValue(18, 0);
        // The caption sits four line heights above the bottom edge, and the 98-pixel track sits
        // one line height plus 2 pixels below it.
        int barY = 160 - (MenuScreen.lineHeights[0] << 2);
        MenuScreen.drawTextBlock(graphics, titleText, 64, barY, 17, false);
        int lineY = barY + (MenuScreen.lineHeights[0] + 2);
        graphics.setColor(-3223858);
        graphics.fillRect(15, lineY, 98, 2);
        graphics.setColor(0);
        // The fill grows only across load stages 0 to 8, using 16.16 fixed point. At countdown -4,
        // (4 << 16) / 8 is 32768, times 98 is 3211264, and shifted right by 16 gives 49 pixels,
        // half the track. After stage 8 only the grey track is drawn.
        if (countdown <= 0 && -countdown <= 8) {
            graphics.fillRect(15, lineY, (-countdown << 16) / 8 * 98 >> 16, 2);
        }
    }

    /**
     * Runs one load stage per frame. Menu resources are released at stage 0, and a nonzero
     * actionResult after any stage restarts the whole sequence 5 frames later.
     */
    private static void updateCountdown() {
        countdown--;
        if (countdown == 0) {
            MenuScreen.releaseResources();
            actionResult = 0;
        }
        if (countdown <= 0) {
            loadStage(-countdown);
            if (actionResult != 0) {
                releaseResources();
                countdown = 5;
                return;
            }
            // Stage 12 is the last: game data is initialised and then the waiting state is
            // entered.
            if (-countdown == 12) {
                initState();
                setState(nextState);
            }
        }
    }

    /**
     * Works like updateCountdown but uses the board's loader, which returns 1 on success.
     */
    private static void updateIntro() {
        countdown--;
        if (countdown == 0) {
            releaseResources();
        }
        if (countdown <= 0) {
            // A failed stage releases menu resources and retries from stage 0 after 20 frames.
            // After stage 12 it enters nextState and clears active.
            if (board.loadStage(-countdown) == 1) {
                if (-countdown == 12) {
                    setState(nextState);
                    active = false;
                    return;
                }
            } else {
                MenuScreen.releaseResources();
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
            int candidate;
            if ((value = (candidate = random.nextInt()) % (max + 1)) >= min && value <= max) {
                found = 1;
            }
        }
        return value;
    }
}
