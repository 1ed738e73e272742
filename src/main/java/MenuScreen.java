/*
 * Runs the menu screens of a MIDP game. It loads bitmap fonts and a binary layout file into
 * screenData, paints the current screen from its layout rows and entries, and turns key bits into
 * selection, value and page changes. It also carries out numbered actions that set up challenges,
 * matches, tournaments and practice sessions. openScreen resets the shared static state and seeds
 * each item's value in lineLengths, layoutScreen wraps text and places items, drawScreen paints
 * while redrawCount stays positive, and onKeyPressed passes keys through handleInput to
 * handleNavigation, applyNavigation and handleEvent. Options and per-mode progress are kept in
 * record stores as big-endian ints, and almost every method first compares a guard field with an
 * entry of SplashCanvas.keys and returns at once when they differ. The constructor must run first,
 * and loadStep's steps load the images and arrays the drawing code reads before step 8 opens the
 * first screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state is static and shared by the static methods; an instance keeps only the MIDlet,
 * whose loadImage the constructor, loadFonts and loadStep use for PNG files.
 */
public final class MenuScreen {

    private static Canvas gameCanvas;
    /**
     * Drawn from the top-left corner under every screen; on screen 46 it is clipped to the title
     * strip and the overhead background fills the rest.
     */
    public static Image backgroundImage;
    /**
     * Holds three slots; drawScreen draws menuIcons[icon] for entries of kind 2, using the entry's
     * icon byte.
     */
    private static Image[] menuIcons;
    private static Image scrollMarkerImage;
    /**
     * Starts with an int count of sections followed by (id, offset) int pairs, all little-endian.
     * As the calls below use them, section 2 holds screen records, section 4 layouts, section 1
     * text tables and section 0 single texts. openScreen writes the back link and the saved
     * selection into the screen records.
     */
    public static byte[] screenData; // Menu layout and text data
    /**
     * Index n holds the value of item n of the open screen. From index 2 on it also holds the
     * wrapped line lengths of the screen's text block, so a screen with a text block may use only
     * items 0 and 1 as values.
     */
    private static int[] lineLengths;
    /**
     * Eight fonts: 0, 5, 6 and 7 are the same glyph sheet decoded with four palettes, and 1 to 4
     * are separate sheets. drawScreen uses 5 for plain item labels, 6 for the selected one and 7
     * for soft keys.
     */
    private static Image[] fontImages;
    /**
     * For each font, the first 256 bytes map a character code to a glyph number, with 255 meaning
     * none, and 6 bytes per glyph follow from offset 256. Bytes 0, 1, 2, 3 and 5 of a glyph give
     * its width, its height, its x and y in the font image, and the distance of its top above the
     * baseline.
     */
    private static byte[][] fontMetrics;
    public static int fontIndex; // Current font identifier
    /**
     * Extra pixels added after each glyph; only font 1 gets 1, and the rest stay 0.
     */
    private static int[] fontSpacing;
    /**
     * Line height per font: the height of 'A' plus the font index plus 2 for fonts 0 to 4; fonts 5
     * to 7 copy font 0.
     */
    public static int[] fontHeights;
    private static int screenId; // Active screen id
    /**
     * Left and right keys move it by 88 pixels between 0 and maxScroll, and only while maxScroll
     * is above 0.
     */
    private static int scrollOffset; // Horizontal scroll offset
    private static int maxScroll; // Scroll limit
    /**
     * handleInput moves it so the selected item lies within the item row's area; drawing of items
     * starts at this index.
     */
    private static int pageStart; // Items page start index
    private static int selectedItem; // Selected menu item
    /**
     * Entries of the scroll row with an index below it are skipped when drawing. On a screen with
     * no items and no text block, up and down change it by the layout's scroll step.
     */
    private static int scrollIndex; // First entry shown in the layout's scrolling row
    /**
     * openScreen clears it; layoutScreen, drawScreen and handleNavigation set it, and while it is
     * set the scroll marker is drawn above the soft key bar.
     */
    private static int showScrollMarker; // Set when content does not fit its area
    /**
     * applyNavigation loads it from the soft-key descriptor before calling handleEvent, so an
     * action may overwrite it and change which screen opens.
     */
    public static int nextScreen; // New screen id
    /**
     * This flag and highlightSelected follow the layout flag bits read in
     * openScreen: bit 1 clears this one, bit 2 clears highlightSelected.
     */
    private static boolean selectionWraps; // Selection wraps around the ends
    private static boolean highlightSelected; // Selected item uses its own color
    /**
     * Set by actions that start play; onKeyPressed calls enterMatch after the key is fully
     * handled, and enterMatch clears it again.
     */
    private static boolean enterMatchPending;
    private static boolean keepBackLink;
    private static int itemCount; // Total selectable items
    private static int itemsOffset; // Offset of item list
    /**
     * Index of the layout row that lists the selectable items, read from byte 3 of the screen
     * record.
     */
    private static int itemRow;
    private static int itemRowOffset; // Offset of the item row's layout record
    private static short[] itemTops; // Top of each item; [itemCount] holds the total height
    private static int entryCount; // Entries of the open screen
    private static int entriesOffset; // Offset of entry list
    /**
     * Index of the first wrapped line shown; handleInput moves it by a whole page.
     */
    private static int lineScroll; // Current scrolling position of text
    private static int lineCount; // Text lines
    public static int redrawCount; // Repeat drawing screen this many times
    /**
     * Half the height of the visible band in drawTextBlock. In applyNavigation it runs from
     * squashFullHeight >> 1 down to 0 and back up; 0 is the point where a kind 3 soft key changes
     * screen.
     */
    private static int squashHalfHeight;
    private static int squashStep; // Squash animation step: -1 closing, 1 opening, 0 idle
    private static int squashFullHeight;
    /**
     * 0 when idle, 1 or 2 while the left or right soft key animation runs. While it is nonzero,
     * each handleInput call repeats applyNavigation for that soft key, which steps the squash by
     * one pixel.
     */
    private static int navMode;
    /**
     * Values of the sound and music items, where 0 means on and 1 off, so the starting {1, 1} has
     * both off until a saved store is read.
     */
    public static int[] savedOptions = {1, 1}; // Current options
    private static Image menuArrows;
    /**
     * Bytes 0 to 3 are the width, height and image x and y of the right arrow; bytes 6 to 9 are
     * the same for the left arrow.
     */
    private static byte[] arrowData;
    private static Image tableBars;
    /**
     * 18 bytes per style: three 6-byte parts for the left cap, the repeated middle tile and the
     * right cap. Byte 0 of a part is its width, byte 1 its height, and bytes 2 and 3 its place in
     * the image; drawBarEntry also uses byte 5 as an upward shift.
     */
    private static byte[] tableBarData;
    private static Image blueBars;
    private static byte[] blueBarData;
    private static Image redBars;
    private static byte[] redBarData;
    private static Image selectionBg;
    private static Image menuOverlay;
    /**
     * Two shorts (x, y) for each of nine fielders per field setting, read at setting * 18 +
     * fielder * 2.
     */
    private static short[] fielderPos;
    private static Image isoPitch;
    private static Image flags;
    /**
     * Four bytes per team id: flag width, flag height, and the flag's x and y in the flags image.
     * Byte 1, the first flag's height, also sets the row spacing of the set-up screens and the
     * draw.
     */
    private static byte[] flagsData;
    /**
     * Either 0 or 1, drawn by action 48; a toss call equal to it means the opponent wins the toss.
     */
    public static int tossLosingCall = 0;
    /**
     * Index 0 is the options store; indices 1 to 3 are used as gameMode + 1 for the per-mode
     * progress.
     */
    public static String[] recordStoreNames = {"ic_opt", "ic_chal", "ic_ltd", "ic_tour"};
    /**
     * Batting order of the first team as a permutation of the 14 squad slots; actions 34 to 47
     * swap two of its entries.
     */
    public static int[] slotOrder;
    /**
     * Player numbers listed on bowler screen 45, filled by buildBowlerList and padded with -1.
     */
    private static int[] selectableItems;
    /**
     * Batting order per side for the scorecard; row 0 takes the same swaps as slotOrder.
     */
    public static int[][] slotOrderTable;
    /**
     * Slot marked by the first press of a swap, or -1 when none is marked; drawEntry colours that
     * row with style 3.
     */
    private static int swapFrom;
    /**
     * 0 when no slot is marked, 1 after the first press.
     */
    private static int swapState;
    /**
     * Index from 0 to 5 into the overs tables; handleEvent uses it for both oversTable and
     * startOvers.
     */
    private static int oversChoice;
    /**
     * 0 for challenges; 1 and 2 are set by actions 2 and 3, with 2 using the tournament draw; 4 to
     * 7 are set by the practice actions 7 to 9, 99 and 101.
     */
    public static int gameMode;
    public static int netsChoice;
    private static int tossState;
    private static int tossCall;
    private static boolean secondTeamShown;
    /**
     * Challenges with an index below this value can start; winning the newest one raises it, and 9
     * opens all nine.
     */
    private static int unlockLevel = 2;
    /**
     * One flag per challenge, set to 1 when that challenge is won and saved in the options store.
     */
    private static byte[] completedChallenges = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Challenge index shown when screen 35 opens again.
     */
    private static int challengeChoice;
    /**
     * Index, from 0 to 3, of the tie-break text drawn from table 18 on the match result.
     */
    private static int tieBreakText;
    /**
     * Arrow shift from 0 to 4 pixels, stepped by advanceBlink on each draw of a selected value
     * item.
     */
    private static int blinkOffset;
    private static int blinkStep = 1;
    private static int frameIndex;
    private static int frameTick;
    public static int matchWinner;
    /**
     * Over to start at for each overs choice. Choices 4 and 5 start late in a 50-over innings, at
     * overs 46 and 41, and actions 68 to 70 generate a target for them.
     */
    public static int[] startOvers = {1, 1, 1, 1, 46, 41};
    /**
     * Read by openFirstScreen, action 64 and the scorecard rows to handle the change of sides, and
     * cleared by several actions.
     */
    public static boolean pendingSwap;
    public static boolean scorecardRequested;
    /**
     * Tournament draw of team ids, where entries 2k and 2k + 1 form a pairing and -1 marks an
     * empty place. It starts with 16 teams and halves after each round.
     */
    private static int[] selectedPairs = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Tournament matches played; the final screen opens after the fourth win.
     */
    private static int matchCount;
    /**
     * Teams still in the tournament draw, starting at 16.
     */
    private static int teamsInDraw;
    /**
     * Y of the first credits line; it moves up one pixel per frame.
     */
    private static int creditsScroll;
    /**
     * First pairing shown on the draw page, moved in steps of pageRows.
     */
    private static int pageFirstPair;
    /**
     * Pairings per draw page, at most teamsInDraw / 2.
     */
    private static int pageRows;
    private static int rowHeight;
    /**
     * 50 particles, each [x, y, x speed, y speed] in 16.16 fixed point.
     */
    public static int[][] particleState;
    /**
     * Frames left of the current fireworks burst; drawParticles counts it down, and a new burst
     * starts at 0 or below.
     */
    private static int particleTimer;
    private static int particleColor;
    /**
     * Index into coachingScreens, moved by actions 6 to 11.
     */
    private static int coachingPage;
    /**
     * Screen ids walked by coachingPage in handleEvent actions 6 to 11; coachingPage must stay within
     * 0..19 when used as an index.
     */
    private static int[] coachingScreens = {12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};
    private MIDlet midlet;
    // Accented characters: base glyph and accent index pairs
    private static byte[] accentTable = {
        65, 1, 65, 0, 65, 2, 65, 3, 65, 4,
        0, 0, 0, 0, 0, 0,
        69, 1, 69, 0, 69, 2, 69, 4,
        73, 1, 73, 0, 73, 2, 73, 4,
        0, 0, 0, 0,
        79, 1, 79, 0, 79, 2, 79, 3, 79, 4,
        0, 0, 0, 0,
        85, 1, 85, 0, 85, 2, 85, 4};
    /**
     * Set when scrolling reaches a page with only blank lines, which makes handleInput ignore
     * further down presses. It is cleared when a drawn page still has lines below it.
     */
    public static boolean blankPageReached = false;

    /**
     * Compared with SplashCanvas.keys[8] to keys[13] at the start of almost every method; on a
     * mismatch the method returns at once with 0, false or nothing.
     */
    public static int guard8 = 15320;
    public static int guard9 = 61498;
    public static int guard10 = 32889;
    public static int guard11 = 59591;
    public static int guard12 = 64923;
    public static int guard13 = 36107;

    /**
     * Builds the font set, the value array and identity slot orders, reads the options store,
     * loads the menu layout for the current edition, and sets sound and music from the options.
     * Fonts must load before any text is measured, and the options before the sound settings.
     */
    public MenuScreen(Canvas canvas, MIDlet midlet) {
        this.midlet = midlet;
        gameCanvas = canvas;
        loadFonts();
        /* allocate enough space for all lines of text being processed in the current screen */
        lineLengths = new int[151];
        System.gc();
        /* Slot order (for team creation) */
        slotOrder = new int[14];
        slotOrderTable = new int[2][14];
        // Identity order: slot n bats nth until the player swaps slots.
        for (int i = 0; i < 14; i++) {
            slotOrder[i] = i;
        }
        for (int j = 0; j < 2; j++) {
            for (int slot = 0; slot < 14; slot++) {
                slotOrderTable[j][slot] = slot;
            }
        }
        /* Load the saved options */
        loadRecords(0);
        // The layout file name carries the edition suffix, and edition 0 passes a different second
        // argument to loadResource than the other editions; any exception here is ignored.
        try {
            if (GameData.gameEdition == 0) {
                screenData = GameData.loadResource(new StringBuffer().append("/menu").append(GameData.editionSuffix).append(".bin").toString(), 0x4a28);
            } else {
                screenData = GameData.loadResource(new StringBuffer().append("/menu").append(GameData.editionSuffix).append(".bin").toString(), 0x4a38);
            }
            GameData.overheadBgImage = ((BLIC2007) this.midlet).loadImage(new StringBuffer().append("/overheadbg").append(GameData.editionSuffix).append(".png").toString());
        } catch (Exception _ex) {
        }
        // Bit 0 of each saved option decides: 0 turns the sound effects or the music on, 1 leaves
        // them off.
        SoundPlayer.setSfxEnabled((savedOptions[0] & 1) == 0);
        SoundPlayer.setMusicEnabled((savedOptions[1] & 1) == 0);
    }

    /**
     * Loads one group of resources per call and returns 1, or 0 when that step threw. Step 8 plays
     * the menu music and opens the first screen, so the arrays from steps 5 and 6 and the images
     * from the earlier steps must be loaded by then. Every call also resets the squash animation
     * from the big font's tallest glyph.
     */
    public final int loadStep(int step) {
        if (guard9 != SplashCanvas.keys[9]) return 0;
        int result = 1;

        try {
            switch (step) {
                // Pitch, flags and overlay images
                case 0:
                    System.gc();
                    if (!GameData.battingInProgress) {
                        isoPitch = ((BLIC2007) midlet).loadImage("/isoPitch.png");
                    }
                    if (!GameData.battingInProgress && !GameData.bowlingInProgress) {
                        flags = ((BLIC2007) midlet).loadImage("/flags.png");
                        selectionBg = ((BLIC2007) midlet).loadImage("/selectionbg.png");
                    }
                    menuOverlay = ((BLIC2007) midlet).loadImage("/menuoverlay.png");
                    break;
                // Information bars and icons
                case 1:
                    menuIcons = new Image[3];
                    if (!GameData.battingInProgress) {
                        fielderPos = GameData.loadShortResource("/fielderpos.bin", 0xfc);
                    }
                    if (!GameData.battingInProgress && !GameData.bowlingInProgress) {
                        blueBars = ((BLIC2007) midlet).loadImage("/menubarsblue.png");
                        redBars = ((BLIC2007) midlet).loadImage("/menubarsred.png");
                    }
                    break;
                // Load images for menu
                case 2:
                    if (!GameData.battingInProgress) {
                        menuArrows = ((BLIC2007) midlet).loadImage("/menuarrows.png");
                    }
                    tableBars = ((BLIC2007) midlet).loadImage("/tablebars.png");
                    scrollMarkerImage = ((BLIC2007) midlet).loadImage("/mys.png");
                    break;
                // Load menu image data
                case 4:
                    tableBarData = GameData.loadResource("/tablebars.bin", 0x6c);
                    if (!GameData.battingInProgress && !GameData.bowlingInProgress) {
                        flagsData = GameData.loadResource("/flags.bin", 0x40);
                        blueBarData = GameData.loadResource("/menubarsblue.bin", 0x36);
                        redBarData = GameData.loadResource("/menubarsred.bin", 0x12);
                    }
                    if (!GameData.battingInProgress) {
                        arrowData = GameData.loadResource("/menuarrows.bin", 12);
                    }
                    break;
                // Particle and row arrays
                case 5:
                    // 50 particles match the count the fireworks overlay passes to startParticles
                    // and drawParticles; itemTops has 151 slots, which holds itemCount + 1
                    // entries.
                    particleState = new int[50][4];
                    itemTops = new short[0x97];
                    break;
                // Selectable player list
                case 6:
                    // Ten slots for bowlers; the bowler table draws the first eight, as rows of
                    // kinds 72 to 79.
                    selectableItems = new int[10];
                    swapFrom = -1;
                    swapState = 0;
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
            result = 0;
        }
        // Last step: start the music and open the first screen
        if (step == 8) {
            // MIDI track 0 starts looping before the first screen opens.
            SoundPlayer.playMidi(0, true);
            openFirstScreen();
            System.gc();
        }
        // squashFullHeight is the tallest glyph in a single string of the big font. squashHalfHeight starts
        // at half of it, which is the fully open state of the soft-key squash animation.
        squashFullHeight = getMaxGlyphHeightAt(2, getRecordOffset(9, 0));
        squashHalfHeight = squashFullHeight >> 1;
        // Clearing navMode stops any soft key animation that was running.
        navMode = 0;
        return result;
    }

    private static void openFirstScreen() {
        // Picks the screen shown when the menu starts, in priority order: a challenge win or loss,
        // the practice modes, bowler choice during a bowling stage, the main menu outside a match,
        // and otherwise the scorecard. Example: after winning challenge 1 with unlockLevel 2, 2 -
        // 1 equals 1, so unlockLevel becomes 3 and challenge 2 can start.
        if (guard10 != SplashCanvas.keys[10]) return;

        if (gameMode == 0 && GameData.challengeResult == 1) {
            if (unlockLevel - 1 == GameData.challengeIndex && GameData.challengeIndex != 8) {
                unlockLevel++;
            }
            completedChallenges[GameData.challengeIndex] = 1;
            // The raised level and the completed flag are written to the options store before
            // screen 53 opens.
            saveRecords(0);
            openScreen(53, 0);
            return;
        }
        if (gameMode == 0 && GameData.challengeResult == 2) {
            openScreen(54, 0);
            return;
        }
        if (gameMode == 4) {
            openScreen(50, 0);
            return;
        }
        if (gameMode == 5 && !GameData.battingInProgress) {
            openScreen(19, 0);
            return;
        }
        if (gameMode == 6) {
            openScreen(26, 0);
            return;
        }
        if (gameMode == 7) {
            openScreen(31, 0);
            return;
        }
        if (GameData.bowlingInProgress && !pendingSwap && !scorecardRequested) {
            buildBowlerList();
            openScreen(45, 0);
            return;
        }
        if (!GameData.battingInProgress && !pendingSwap && !scorecardRequested) {
            // Screen 0 is used the first time the menu loads, screen 1 afterwards.
            if (GameData.firstMenuLoad) {
                openScreen(0, 0);
                return;
            }
            openScreen(1, 0);
            return;
        }
        if (pendingSwap) {
            // A pending change of sides flips battingSide before the scorecard opens, so the
            // scorecard shows the other side.
            GameData.battingSide = 1 - GameData.battingSide;
        }
        openScreen(41, 0);
    }

    public static void releaseImages() {
        // Drops the images and arrays from loadStep steps 0 to 6 so the garbage collector can
        // reclaim them; fonts and screenData stay. loadStep must run again before a menu screen is
        // drawn.
        if (guard11 != SplashCanvas.keys[11]) return;

        try {
            isoPitch = null;
            flags = null;
            selectionBg = null;
            menuOverlay = null;
            menuIcons = null;
            fielderPos = null;
            blueBars = null;
            redBars = null;
            menuArrows = null;
            tableBars = null;
            scrollMarkerImage = null;
            tableBarData = null;
            flagsData = null;
            blueBarData = null;
            redBarData = null;
            arrowData = null;
            particleState = null;
            itemTops = null;
            selectableItems = null;
            System.gc();
        } catch (Exception _ex) {
        }
    }

    /**
     * Sums the advance widths of a byte string in the given font. Accented letters use the width
     * of their base letter, and glyph numbers 255 (unmapped), 32 and 46 use glyph 0's
     * width. Example: spacing 1, glyph widths 5 and 6 give 5+1+6+1 = 13.
     */
    private static int measureText(int font, byte[] text, int offset, int length) {
        // Example: byte 233 is lower case, so it becomes 233 - 32 = 201, then accentTable[(201 -
        // 192) * 2], which is accentTable[18] = 69, and the width used is that of 'E'.
        if (guard9 != SplashCanvas.keys[9]) return 0;
        int width = 0;

        for (int n = 0; n < length; n++) {
            // Map lower case accented characters to upper case
            int ch;
            if ((ch = text[n + offset] & 0xff) >= 224 && ch <= 252) {
                // Codes 224 to 252 move down by 32 so the lower case accented letters follow the
                // upper case rules below.
                ch -= 32;
            }
            if (ch >= 192 && ch <= 220) {
                // ch - 192 << 1 parses as (ch - 192) << 1, the index of the pair for that code.
                ch = accentTable[ch - 192 << 1];
            }

            int glyph;
            if ((glyph = fontMetrics[font][ch] & 0xff) == 255 || glyph == 32 || glyph == 46) {
                glyph = 0;
            }
            // The width is byte 0 of the glyph's 6-byte record, which starts at 256 + glyph * 6.
            width += fontMetrics[font][glyph * 6 + 0 + 256] + fontSpacing[font];
        }
        return width;
    }

    /**
     * Tallest glyph height among the characters, or -1 for an empty range. The result feeds
     * squashFullHeight for the soft-key squash.
     */
    private static int maxGlyphHeight(int font, byte[] text, int offset, int length) {
        if (guard10 != SplashCanvas.keys[10]) return 0;
        // Starting at -1 lets any glyph height of 0 or more replace it.
        byte maxHeight = -1;

        for (int n = 0; n < length; n++) {
            int ch;
            if ((ch = text[n + offset] & 0xff) >= 224 && ch <= 252) {
                ch -= 32;
            }
            if (ch >= 192 && ch <= 220) {
                ch = accentTable[ch - 192 << 1];
            }

            int glyph;
            if ((glyph = fontMetrics[font][ch] & 0xff) == 255 || glyph == 32 || glyph == 46) {
                glyph = 0;
            }
            byte height;
            if ((height = fontMetrics[font][glyph * 6 + 1 + 256]) > maxHeight) {
                maxHeight = height;
            }
        }
        return maxHeight;
    }

    /**
     * Draws glyph by glyph, clipping to each glyph's cell of the shared font image. The caller's
     * clip is saved first and restored after every glyph and at the end, because each glyph
     * narrows the clip. When clipped is set, each glyph shows only a band of 2*squashHalfHeight pixels
     * around its vertical middle, which gives the squash effect of the selection animation.
     */
    private static void drawTextBlock(int font, Graphics g, byte[] text, int offset, int length, int x, int y, int anchor, boolean clipped) {
        if (guard8 != SplashCanvas.keys[8]) return;

        // On screens 36 to 40, 43, 46, 47 and 48 the squash is switched off, so text there is
        // drawn whole.
        if (screenId == 36 || screenId == 37 || screenId == 38 || screenId == 39 || screenId == 46 || screenId == 40 || screenId == 47 || screenId == 48 || screenId == 43) {
            clipped = false;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Measuring is needed only when the anchor is not TOP | LEFT. RIGHT moves x left by the
        // full width, HCENTER by half of it, and BOTTOM moves y up by one line height.
        if (anchor != (Graphics.TOP | Graphics.LEFT)) {
            int width = measureText(font, text, offset, length);
            if ((anchor & Graphics.RIGHT) != 0) {
                x -= width;
            } else if ((anchor & Graphics.HCENTER) != 0) {
                x -= width >> 1;
            }
            if ((anchor & Graphics.BOTTOM) != 0) {
                y -= fontHeights[font];
            }
        }
        // Glyph tops are measured upward from this baseline using byte 5 of each glyph record, so
        // glyphs of different heights line up.
        int baseline = y + fontHeights[font];
        int metricsLength = fontMetrics[font].length;
        for (int n = 0; n < length; n++) {
            int ch;
            if ((ch = text[n + offset] & 0xff) >= 224 && ch <= 252) {
                ch -= 32;
            }
            // Draw the accent glyph, then fall through to the base letter
            if (ch >= 192 && ch <= 220 && ch != 199 && ch != 209) {
                // Accent glyphs are the last five glyph records, and the second byte of the
                // accentTable pair picks one of them. Example: with 60 glyph records, accent index
                // 1 is glyph 60 - 5 + 1 = 56.
                int accent = (metricsLength - 256) / 6 - 5 + accentTable[(ch - 192 << 1) + 1];
                int base = accent * 6 + 256;
                int top = baseline - fontMetrics[font][base + 5];
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                // The band is used only when it is no taller than the glyph. Example: a glyph 10
                // high with squashHalfHeight 3 is clipped to six rows, from top + 2 to top + 7.
                if (clipped && squashHalfHeight * 2 <= (fontMetrics[font][base + 1] & 0xff)) {
                    g.clipRect(x, top + ((fontMetrics[font][base + 1] & 0xff) >> 1) - squashHalfHeight, fontMetrics[font][base + 0] & 0xff, squashHalfHeight * 2);
                } else {
                    g.clipRect(x, top, fontMetrics[font][base + 0], fontMetrics[font][base + 1]);
                }
                int srcX = fontMetrics[font][base + 2] & 0xff;
                int srcY = fontMetrics[font][base + 3] & 0xff;
                // The whole font sheet is drawn offset by the glyph's sheet position, and the clip
                // leaves only that glyph visible.
                g.drawImage(fontImages[font], x - srcX, top - srcY, Graphics.TOP | Graphics.LEFT);
                // The base letter is then drawn at the same x and only it advances x, so the
                // accent sits over it.
                ch = accentTable[ch - 192 << 1];
            }
            int glyph;
            if ((glyph = fontMetrics[font][ch] & 0xff) != 255) {
                int base = glyph * 6 + 256;
                int top = baseline - (fontMetrics[font][base + 5] & 0xff);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                if (clipped && squashHalfHeight * 2 <= (fontMetrics[font][base + 1] & 0xff)) {
                    g.clipRect(x, top + ((fontMetrics[font][base + 1] & 0xff) >> 1) - squashHalfHeight, fontMetrics[font][base + 0] & 0xff, squashHalfHeight * 2);
                } else {
                    g.clipRect(x, top, fontMetrics[font][base + 0] & 0xff, fontMetrics[font][base + 1] & 0xff);
                }
                int srcX = fontMetrics[font][base + 2] & 0xff;
                int srcY = fontMetrics[font][base + 3] & 0xff;
                g.drawImage(fontImages[font], x - srcX, top - srcY, Graphics.TOP | Graphics.LEFT);
                x += (fontMetrics[font][base + 0] & 0xff) + fontSpacing[font];
            } else {
                // Unmapped characters leave a gap as wide as glyph 0 plus the spacing.
                x += (fontMetrics[font][256] & 0xff) + fontSpacing[font];
            }
        }

        // Restores the caller's clip after the last glyph.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Decodes the shared menu font with four palettes for fonts 0, 5, 6 and 7, loads fonts 1 to 4
     * from their own images, then derives line heights and spacing.
     */
    private void loadFonts() {
        if (guard10 != SplashCanvas.keys[10]) return;

        fontHeights = new int[8];
        fontImages = new Image[8];
        fontMetrics = new byte[8][];
        fontSpacing = new int[8];
        try {
            byte[] fontPng = GameData.loadResource("/menufont.png", 0x469);
            byte[] fontPal = GameData.loadResource("/menufontpal.bin", 0xd8);
            fontImages[0] = GameData.decodeImage(fontPng, fontPal, 0x469, 0);
            fontImages[5] = GameData.decodeImage(fontPng, fontPal, 0x469, 1);
            fontImages[6] = GameData.decodeImage(fontPng, fontPal, 0x469, 2);
            fontImages[7] = GameData.decodeImage(fontPng, fontPal, 0x469, 3);
            fontMetrics[0] = GameData.loadResource("/menufont.bin", 0x220);
            fontMetrics[5] = fontMetrics[0];
            fontMetrics[6] = fontMetrics[0];
            fontMetrics[7] = fontMetrics[0];
            fontImages[1] = ((BLIC2007) midlet).loadImage("/tablefont.png");
            fontMetrics[1] = GameData.loadResource("/tablefont.bin", 0x238);
            fontImages[2] = ((BLIC2007) midlet).loadImage("/bigfont.png");
            fontMetrics[2] = GameData.loadResource("/bigfont.bin", 0x1a8);
            fontImages[3] = ((BLIC2007) midlet).loadImage("/fontblack.png");
            fontMetrics[3] = GameData.loadResource("/fontblack.bin", 0x1de);
            fontImages[4] = ((BLIC2007) midlet).loadImage("/fontwhite.png");
            fontMetrics[4] = GameData.loadResource("/fontwhite.bin", 0x1e4);
        } catch (Exception _ex) {
        }
        // Line height comes from the height of 'A'
        for (int i = 0; i < 5; i++) {
            // 0x41 is 'A', and byte 1 of its glyph record is the height. Example: an 'A' 9 pixels
            // high in font 2 gives 9 + 2 + 2 = 13.
            fontHeights[i] = fontMetrics[i][fontMetrics[i][0x41] * 6 + 0x100 + 1];
            fontHeights[i] += i + 2;
        }

        // Fonts 3 and 4 keep the default spacing of 0.
        fontSpacing[0] = 0;
        fontSpacing[1] = 1;
        fontSpacing[2] = 0;
        fontHeights[5] = fontHeights[0];
        fontSpacing[5] = fontSpacing[0];
        fontHeights[6] = fontHeights[0];
        fontSpacing[6] = fontSpacing[0];
        fontHeights[7] = fontHeights[0];
        fontSpacing[7] = fontSpacing[0];
        fontIndex = 0;
    }

    public static void setFontIndex(int font) {
        if (guard11 != SplashCanvas.keys[11]) return;
        fontIndex = font;
    }

    public static void drawNumber(Graphics g, int value, int x, int y, int anchor) {
        // Builds the decimal digits as ASCII bytes and draws them in the current font. Example:
        // -42 counts 2 digits, so the array is 3 bytes: '-' (45) first, then '4' and '2', written
        // from the right.
        if (guard11 != SplashCanvas.keys[11]) return;

        int negative = 0;
        if (value < 0) {
            value = -value;
            negative = 1;
        }
        int count = 0;
        int rest = value;
        while (rest > 0) {
            rest /= 10;
            count++;
        }
        // The counting loop gives 0 digits for a value of 0, so the count is raised to 1 and "0"
        // is drawn.
        if (count == 0) {
            count = 1;
        }
        byte[] digits;
        int start;
        if (negative != 0) {
            digits = new byte[count + 1];
            digits[0] = 45;
            start = 1;
        } else {
            digits = new byte[count];
            start = 0;
        }
        for (int k = 0; k < count; k++) {
            digits[count - 1 - k + start] = (byte) (value % 10 + 48);
            value /= 10;
        }
        drawTextAt(g, digits, 0, count + start, x, y, anchor, false);
    }

    private static void drawTextAt(Graphics g, byte[] text, int offset, int length, int x, int y, int anchor, boolean clipped) {
        // Draws with the font last chosen by setFontIndex, so callers set fontIndex first.
        if (guard8 != SplashCanvas.keys[8]) return;
        drawTextBlock(fontIndex, g, text, offset, length, x, y, anchor, clipped);
    }

    private static int getTextWidth(int font, byte[] text, int offset, int length) {
        if (guard10 != SplashCanvas.keys[10]) return 0;
        return measureText(font, text, offset, length);
    }

    private static int getMaxGlyphHeight(int font, byte[] text, int offset, int length) {
        if (guard13 != SplashCanvas.keys[13]) return 0;
        return maxGlyphHeight(font, text, offset, length);
    }

    // Splits the text record at offset into lines that fit the given width
    private static void wrapText(int font, int offset, int width) {
        // Writes each line's byte count into lineLengths from index 2 and sets lineCount. Example
        // with 8-pixel glyphs, no spacing and width 50 (48 after the margin) on "AB CD EF": the
        // spaces at 2 and 5 fit, and at the last byte "AB CD E" measures 56. The line therefore
        // breaks after the space at 5, giving lengths 6 and 2.
        if (guard10 != SplashCanvas.keys[10]) return;

        // Two pixels of margin are kept on the right.
        width -= 2;
        int length = (screenData[offset + 0] & 0xff) | (screenData[offset + 1] & 0xff) << 8;
        offset += 2;
        int lineStart = 0;
        int breakAt = -1;
        // Indices 0 and 1 stay free for the screen's item values.
        int line = 2;
        int breakNow = 0;

        for (int pos = 0; pos < length; pos++) {
            char c = (char) (screenData[offset + pos] & 0xff);
            // Breaks are considered at spaces, newlines and the last byte; the width measured
            // covers the text from lineStart up to, but not including, pos.
            if (pos == length - 1 || c == ' ' || c == '\n') {
                int lineWidth = measureText(font, screenData, offset + lineStart, pos - lineStart);
                if (pos == length - 1) {
                    if (lineWidth >= width) {
                        breakNow = 1;
                    }
                } else if (lineWidth < width) {
                    breakAt = pos;
                } else {
                    breakNow = 1;
                }
            }
            if (c == '\n') {
                breakNow = 1;
            }
            if (breakNow != 0) {
                // No break point fit, so the word is cut: pos steps back until the prefix fits.
                // c is cleared so this cut is not marked as a newline.
                if (breakAt == -1) {
                    // No space to break at: cut the word
                    while (measureText(font, screenData, offset + lineStart, pos - lineStart + 1) >= width) {
                        pos--;
                        c = '\0';
                    }
                    breakAt = pos;
                }
                // The stored length includes the space or newline at the break, so adding lengths
                // in order gives each line's start.
                lineLengths[line] = breakAt - lineStart + 1;
                if (c == '\n') {
                    // Bit 16 marks a line ended by a newline; drawScreen leaves that last byte out
                    // when drawing.
                    lineLengths[line] |= 0x10000;
                }
                lineStart = breakAt + 1;
                // pos goes back to the break, and the loop's increment then moves it to the first
                // byte of the next line.
                pos = breakAt;
                line++;
                breakAt = -1;
                breakNow = 0;
            }
        }
        // Text after the last break becomes the final line.
        if (length - lineStart > 0) {
            lineLengths[line] = length - lineStart;
            line++;
        }
        lineCount = line - 2;
    }

    private static int readInt(int offset) {
        // Little-endian int at offset in screenData.
        if (guard12 != SplashCanvas.keys[12]) return 0;
        return screenData[offset] & 0xff | (screenData[offset + 1] & 0xff) << 8 | (screenData[offset + 2] & 0xff) << 16 | (screenData[offset + 3] & 0xff) << 24;
    }

    private static int findSectionOffset(int section) {
        // Example: the second pair's id is at byte 12 and its offset at byte 16. Returns -1 when
        // no pair has that id.
        if (guard8 != SplashCanvas.keys[8]) return 0;

        int count = readInt(0);
        // Table of (id, offset) pairs after the count
        for (int j = 0, k = 4; j < count; j++, k += 8) {
            if (readInt(k) == section) {
                return readInt(k + 4);
            }
        }
        return -1;
    }

    /**
     * Entry number index of the section numbered section: the section starts with its entry count and then 4-byte offsets.
     * Returns -1 when index is past the count.
     */
    public static int getRecordOffset(int index, int section) {
        // Example: index 3 reads the int at sectionOffset + 16.
        if (guard8 != SplashCanvas.keys[8]) return 0;
        int sectionOffset = findSectionOffset(section);
        if (index < readInt(sectionOffset + 0)) {
            return readInt(sectionOffset + (index << 2) + 4);
        }
        return -1;
    }

    /**
     * Section 1 entry table is itself a table of offsets; this returns its field-th offset, usually a text
     * record, or -1 when out of range.
     */
    public static int getRecordField(int table, int field) {
        if (guard8 != SplashCanvas.keys[8]) return 0;
        int tableOffset = getRecordOffset(table, 1);
        if (field < readInt(tableOffset + 0)) {
            return readInt(tableOffset + (field << 2) + 4);
        }
        return -1;
    }

    private static int getRecordCount(int table) {
        // Number of fields in the table; handleInput uses it as the count of values an arrow item
        // cycles through.
        if (guard13 != SplashCanvas.keys[13]) return 0;
        return readInt(getRecordOffset(table, 1) + 0);
    }

    // Finds the text block entry of a screen: row offset in the low 16 bits, entry index above
    private static int findTextBlock(int record) {
        // Screen record bytes 6 to 9 give how many entries each of up to four rows holds. Entries
        // are 4 bytes each from entriesOffset, and kind 1 in byte 1 is a text block. A later match
        // replaces an earlier one, -1 means none, and rows are 18 bytes after an 8-byte layout
        // header.
        if (guard8 != SplashCanvas.keys[8]) return 0;

        int found = -1;
        int entry = 0;
        for (int row = 0; row < 4; row++) {
            int entries = screenData[record + 6 + row] & 0xff;
            for (int n = 0; n < entries; n++, entry++) {
                if ((screenData[entriesOffset + (entry << 2) + 1] & 0xff) == 1) {
                    found = getRecordOffset(screenData[record + 2] & 0xff, 4) + 8 + row * 18 | entry << 16;
                }
            }
        }
        return found;
    }

    /**
     * Switches to the screen numbered screen. The record of previousScreen keeps its last selection (byte 5), and the new
     * record remembers previousScreen as its back target (byte 4). Scroll and selection state is reset, and
     * redrawCount of 4 makes several frames repaint so double buffers all get the new screen.
     */
    private static void openScreen(int screen, int previousScreen) {
        // Screen record layout: byte 0 entry count, 1 item count, 2 layout number, 3 item row, 4
        // back target, 5 saved selection, 6 to 9 entries per row. Bytes 10 to 13 and 14 to 17 are
        // the left and right soft-key descriptors, followed by 4-byte entries from 0x12 and then
        // 4-byte items.
        if (guard10 != SplashCanvas.keys[10]) return;

        // Restricted mode redirects some screens
        if (GameData.upSellType > 0) {
            // With an up-sell type set, screen 1 becomes 59 and screen 60 becomes 61 for type 2.
            // Screen 62 opens upSellUrl through platformRequest and then ends the MIDlet; if the
            // request throws, screen 61 is chosen before the MIDlet ends.
            if (screen == 1) {
                screen = 59;
            } else if (screen == 60 && GameData.upSellType == 2) {
                screen = 61;
            } else if (screen == 62) {
                try {
                    GameData.midlet.platformRequest(GameData.upSellUrl);
                } catch (Exception _ex) {
                    screen = 61;
                }
                GameData.midlet.notifyDestroyed();
            }
        }
        // The screen being left stores its selected item in its own record.
        int previousRecord = getRecordOffset(previousScreen, 2);
        screenData[previousRecord + 5] = (byte) selectedItem;
        int record = getRecordOffset(screen, 2);
        // keepBackLink keeps an earlier back link from being overwritten once; it is cleared
        // again at the end of this method.
        if (!keepBackLink) {
            // The new screen records which screen it was opened from.
            screenData[record + 4] = (byte) previousScreen;
        }
        screenId = screen;
        selectedItem = 0;
        lineScroll = 0;
        pageStart = 0;
        scrollIndex = 0;
        scrollOffset = 0;
        maxScroll = 0;
        showScrollMarker = 0;
        lineCount = 0;

        // Layouts
        int screenRecord = getRecordOffset(screen, 2);
        // Items follow the entries, so itemsOffset is 0x12 plus four bytes per entry.
        entryCount = screenData[screenRecord + 0] & 0xff;
        entriesOffset = screenRecord + 0x12;
        itemCount = screenData[screenRecord + 1] & 0xff;
        itemsOffset = screenRecord + 0x12 + entryCount * 4;
        itemRow = screenData[screenRecord + 3] & 0xff;
        // Layout rows start 8 bytes into the layout record; byte 4 of the header holds flags, byte
        // 5 the scroll step and byte 6 the scroll row.
        int firstRow = getRecordOffset(screenData[screenRecord + 2] & 0xff, 4) + 8;
        selectionWraps = true;
        highlightSelected = true;
        if ((screenData[firstRow - 4] & 1) != 0) {
            selectionWraps = false;
        }
        if ((screenData[firstRow - 4] & 2) != 0) {
            highlightSelected = false;
        }
        itemRowOffset = firstRow + itemRow * 18;
        redrawCount = 4;
        // All 151 values are cleared before applyScreenState seeds the ones this screen uses, so
        // no value carries over from the previous screen.
        for (int n = 0; n < 0x97; n++) {
            lineLengths[n] = 0;
        }
        // Values are seeded before layoutScreen, which writes line lengths from index 2 on for
        // screens with a text block.
        applyScreenState(screen, 2);
        layoutScreen();
        keepBackLink = false;
        GameData.heldKeys = 0;
    }

    /**
     * Wraps the screen's text block and precomputes the y of each item in the item row.
     * showScrollMarker is set when either overflows its area, which turns on the scroll marker.
     */
    private static void layoutScreen() {
        if (guard13 != SplashCanvas.keys[13]) return;

        // Wrap the text block, if the screen has one
        int textBlock;
        int record = getRecordOffset(screenId, 2);
        if ((textBlock = findTextBlock(record)) >= 0) {
            // The entry index sits above bit 16 and the row record offset below it, as packed by
            // findTextBlock.
            int entry = textBlock >> 16;
            int blockRow = textBlock & 0xffff;
            // Byte 13 of the row is the font and byte 16 its width; the text comes from field 0 of
            // the table named by the entry's byte 0.
            wrapText(screenData[blockRow + 13], getRecordField(screenData[entriesOffset + (entry << 2) + 0] & 0xff, 0), screenData[blockRow + 16] & 0xff);
            // Example: an area 100 pixels high with line height 11 holds 100 / 12 = 8 lines, so a
            // ninth line turns on the marker.
            int pageLines = (screenData[blockRow + 17] & 0xff) / (fontHeights[screenData[blockRow + 13]] + 1);
            if (lineCount > pageLines) {
                showScrollMarker = 1;
            }
        }

        // Calculate row positions
        int itemY = 0;
        // Item heights use the font of the item row, the layout row the items
        // are listed in.
        byte itemFont = screenData[itemRowOffset + 13];
        int itemIndex = 0;
        for (int item = 0; item < itemCount; item++) {
            itemTops[itemIndex] = (short) itemY;
            itemIndex++;
            // items with a value line take an extra line
            if ((screenData[itemsOffset + (item << 2) + 1] & 0xff) == 4) {
                // A kind 4 item shows its value on a line below its label, so it takes an extra
                // line height.
                itemY += fontHeights[itemFont];
            }
            itemY += fontHeights[itemFont] + 1;
        }
        // Example: eight items at line height 11 reach 96; an area of 90 gives 96 > 91, so the
        // marker is shown.
        if (itemY > (screenData[itemRowOffset + 17] & 0xff) + 1) {
            showScrollMarker = 1;
        }
        // The extra entry past the last item holds the total height, so the selected item's bottom
        // can always be read as itemTops[selectedItem + 1].
        itemTops[itemCount] = (short) itemY;
    }

    private static void drawLabel(Graphics g, int table, int x, int y, int anchor, boolean clipped) {
        // Draws field 0 of the text table numbered table.
        if (guard9 != SplashCanvas.keys[9]) return;
        drawRecordRow(g, getRecordField(table, 0), x, y, anchor, clipped);
    }

    /**
     * textOffset points at a text record: a 2-byte little-endian length, then the bytes.
     */
    public static void drawRecordRow(Graphics g, int textOffset, int x, int y, int anchor, boolean clipped) {
        if (guard10 != SplashCanvas.keys[10]) return;
        int length = (screenData[textOffset + 0] & 0xff) | (screenData[textOffset + 1] & 0xff) << 8;
        drawTextAt(g, screenData, textOffset + 2, length, x, y, anchor, clipped);
    }

    public static int getTextWidthAt(int font, int textOffset) {
        // Width of a length-prefixed text record, read the same way as in drawRecordRow.
        if (guard13 != SplashCanvas.keys[13]) return 0;
        int length = (screenData[textOffset + 0] & 0xff) | (screenData[textOffset + 1] & 0xff) << 8;
        return getTextWidth(font, screenData, textOffset + 2, length);
    }

    private static int getMaxGlyphHeightAt(int font, int textOffset) {
        if (guard8 != SplashCanvas.keys[8]) return 0;
        int length = (screenData[textOffset + 0] & 0xff) | (screenData[textOffset + 1] & 0xff) << 8;
        return getMaxGlyphHeight(font, screenData, textOffset + 2, length);
    }

    /**
     * direction > 0 draws the right-pointing arrow at (x, y). Otherwise the left arrow is drawn ending at
     * x, using the second set of arrow metrics.
     */
    private static void drawArrow(Graphics g, int x, int y, int direction) {
        if (guard11 != SplashCanvas.keys[11]) return;

        if (direction > 0) {
            // Each arrow is clipped to its own cell of the shared arrow image.
            g.setClip(x, y, arrowData[0], arrowData[1]);
            g.drawImage(menuArrows, x - arrowData[2], y - arrowData[3], Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setClip(x - arrowData[6], y, arrowData[6], arrowData[7]);
        g.drawImage(menuArrows, x - arrowData[6] - arrowData[8], y - arrowData[9], Graphics.TOP | Graphics.LEFT);
    }

    public static void drawScreen(Graphics g) {
        // Paints one frame only while redrawCount is above 0, taking one off each time. It draws,
        // in order, the background, title line and overlay, each layout row with its entries and
        // items, the soft key bar, the scroll marker and the soft key labels. Handlers that
        // animate set redrawCount back to 1.
        if (guard10 != SplashCanvas.keys[10]) return;

        if (redrawCount > 0) {
            redrawCount--;
            boolean atTop = false; // the first item or line is showing
            boolean atBottom = false; // the last item or line is showing
            int record = getRecordOffset(screenId, 2);
            // The whole 176 x 220 screen is cleared to black first.
            g.setClip(0, 0, 176, 220);
            g.setColor(0);
            g.fillRect(0, 0, 176, 220);
            if (screenId == 46) {
                g.setClip(0, 0, 176, 6 + fontHeights[2] + 1);
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 6 + fontHeights[2] + 2, 176, 220);
                g.drawImage(GameData.overheadBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The overlay below the title is left out on screens 7 to 31 and on 60 and 61.
                if (screenId != 12 && screenId != 13 && screenId != 14 && screenId != 15 && screenId != 16 && screenId != 17 && screenId != 18 && screenId != 19 && screenId != 20
                        && screenId != 21 && screenId != 22 && screenId != 23 && screenId != 24 && screenId != 25 && screenId != 26 && screenId != 27 && screenId != 28
                        && screenId != 29 && screenId != 30 && screenId != 31 && screenId != 7 && screenId != 8 && screenId != 9 && screenId != 10 && screenId != 11 && screenId != 60
                        && screenId != 61) {
                    g.drawImage(menuOverlay, 0, 6 + fontHeights[2], Graphics.TOP | Graphics.LEFT);
                }
            }

            g.setColor(-16758668);
            // A one-pixel line at 6 + fontHeights[2] marks the bottom of the title area.
            g.fillRect(0, 6 + fontHeights[2], 176, 1);
            drawScreenOverlay(g, screenId);
            int rowRecord = getRecordOffset(screenData[record + 2] & 0xff, 4);
            int rowCount = readInt(rowRecord);
            rowRecord += 8;
            // Byte 6 of the layout header names the row that scrolls sideways and by scrollIndex.
            byte scrollRow = screenData[rowRecord - 2];
            int entryRecord = entriesOffset;
            // Each layout row has its own clip, colours, font and anchor. The screen's entries are
            // consumed in order across rows, so entryRecord advances over every entry even when some are
            // skipped.
            for (int row = 0; row < rowCount; row++) {
                // Rows
                int anchor = screenData[rowRecord + 12] & 0xff;
                int font = screenData[rowRecord + 13] & 0xff;
                int clipx = screenData[rowRecord + 14] & 0xff;
                int clipy = screenData[rowRecord + 15] & 0xff;
                int clipWidth = screenData[rowRecord + 16] & 0xff;
                int clipHeight = screenData[rowRecord + 17] & 0xff;
                g.setClip(clipx, clipy, clipWidth, clipHeight);
                int background;
                // A negative background int means the row is not filled.
                if ((background = readInt(rowRecord + 0)) >= 0) { // Row background color
                    g.setColor(background);
                    g.fillRect(clipx, clipy, clipWidth, clipHeight);
                }
                g.setColor(readInt(rowRecord + 4));
                // Font 0 on screens 35 and 46 is swapped for font 7, the same glyphs in another
                // palette.
                if (font == 0 && (screenId == 35 || screenId == 46)) {
                    font = 7;
                }
                setFontIndex(font);
                int x = clipx;
                // x is the anchor point inside the row's clip: its centre for HCENTER, its right
                // edge for RIGHT, and one pixel in otherwise.
                if (anchor == (Graphics.TOP | Graphics.HCENTER)) {
                    x += clipWidth >> 1;
                } else if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
                    x += clipWidth;
                } else { // LEFT (default)
                    x++; // Slight offset for font from boundary
                }
                int y = clipy + 1;
                int rowEntries = screenData[record + 6 + row] & 0xff;
                if (row == scrollRow) {
                    x -= scrollOffset;
                }
                for (int n = 0; n < rowEntries; n++, entryRecord += 4) {
                    // An entry starting below the row's area means content is cut off, so the
                    // marker is shown.
                    if (y > clipy + clipHeight) {
                        showScrollMarker = 1;
                    }
                    // Skipped entries still move entryRecord on through the for loop, keeping
                    // later rows matched to their entries.
                    if (row != scrollRow || n >= scrollIndex) {
                        int entryKind = screenData[entryRecord + 1] & 0xff;
                        int icon = screenData[entryRecord + 2] & 0xff;
                        int textOffset = getRecordField(screenData[entryRecord + 0] & 0xff, 0);
                        int drawn = drawEntry(g, screenId, screenData[entryRecord + 3] & 0xff, textOffset, x, y, false);
                        if (entryKind == 1) { // Text block
                            if (drawn == 0) {
                                // textOffset starts at the text record's length bytes; adding the
                                // lengths of the lines above lineScroll makes textOffset + 2 the
                                // first visible byte.
                                for (int line = 0; line < lineScroll; line++) {
                                    textOffset += lineLengths[2 + line] & 0xffff;
                                }
                                // Example: an area of 96 pixels with line height 11 holds 96 / 12
                                // = 8 lines.
                                int linesLeft = clipHeight / (fontHeights[font] + 1);
                                if (lineScroll == 0) {
                                    atTop = true;
                                }
                                int firstLineText = textOffset;
                                int savedLines = linesLeft;
                                boolean onlyBlank = true;
                                // Checks whether any line on this page has text other than spaces;
                                // a line ended by a newline is tested without the newline.
                                for (int line = lineScroll; line < lineCount && linesLeft != 0; line++, linesLeft--) {
                                    int lineLength;
                                    if (((lineLength = lineLengths[2 + line]) & 0x10000) != 0) {
                                        lineLength = (lineLength & 0xffff) - 1;
                                    }
                                    if (new String(screenData, textOffset + 2, lineLength).trim().length() != 0) {
                                        onlyBlank = false;
                                        break;
                                    }
                                    textOffset += lineLengths[2 + line] & 0xffff;
                                }
                                int textPos = firstLineText;
                                int lines = savedLines;
                                // Only blank lines left: step back a page
                                if (onlyBlank) {
                                    // Scrolling one page back and painting again at once keeps a
                                    // blank page from showing. The return skips the rest of this
                                    // frame, since the nested call has already drawn it.
                                    blankPageReached = true;
                                    lineScroll -= lines;
                                    redrawCount = 1;
                                    if (lineScroll < 0) {
                                        lineScroll = 0;
                                    }
                                    drawScreen(g);
                                    return;
                                }
                                // The last page is showing, so the "more below" marker turns off
                                // through atBottom.
                                if (lineCount - (lineScroll + lines) <= 0) {
                                    atBottom = true;
                                } else {
                                    blankPageReached = false;
                                }
                                for (int line = lineScroll; line < lineCount && lines != 0; line++, lines--) {
                                    int length;
                                    if (((length = lineLengths[2 + line]) & 0x10000) != 0) {
                                        length = (length & 0xffff) - 1;
                                    }
                                    // Each line is drawn with clipped set, so it takes part in the
                                    // squash animation on screens where the squash is on.
                                    drawTextAt(g, screenData, textPos + 2, length, x, y, anchor, true);
                                    textPos += lineLengths[2 + line] & 0xffff;
                                    y += fontHeights[font] + 1;
                                }
                            }
                        } else if (entryKind == 2) { // Icon
                            if (drawn == 0) {
                                g.drawImage(menuIcons[icon], x, y, anchor);
                            }
                        } else {
                            // Plain text entries draw field 0 of their table in the row colour and
                            // take one line each.
                            if (drawn == 0) {
                                g.setColor(readInt(rowRecord + 4));
                                drawRecordRow(g, textOffset, x, y, anchor, true);
                            }
                            y += fontHeights[font] + 1;
                        }
                        g.setClip(clipx, clipy, clipWidth, clipHeight);
                    }
                }
                if (row == itemRow) {
                    // Item records are 4 bytes: label table, kind, value table and action.
                    int itemRecord = itemsOffset + (pageStart << 2);
                    int first = pageStart;
                    if (screenId == 39) {
                        // Screen 39 starts one item later, so item 0 of that screen is not drawn.
                        first = pageStart + 1;
                        itemRecord = itemsOffset + (first << 2);
                    }
                    for (int item = first; item < itemCount; item++, itemRecord += 4) {
                        if (item == 0) {
                            atTop = true;
                        }
                        if (item == itemCount - 1) {
                            atBottom = true;
                        }

                        int itemKind = screenData[itemRecord + 1] & 0xff;
                        int labelTable = screenData[itemRecord + 0] & 0xff;
                        int valueTable = screenData[itemRecord + 2] & 0xff;
                        int colorOffset;
                        // Colour at +8 of the row record is for the selected item and +4 for the
                        // rest, unless highlightSelected is off.
                        if (item == selectedItem && highlightSelected) {
                            colorOffset = 8;
                        } else {
                            colorOffset = 4;
                        }
                        // Kinds 9 and 10 get no bar or label; for other kinds the label is drawn
                        // after drawEntry's custom content.
                        if (drawEntry(g, screenId, screenData[itemRecord + 3] & 0xff, labelTable, x, y, item == selectedItem) == 0 && itemKind != 9 && itemKind != 10) {
                            if (screenId != 45 && screenId != 40) {
                                if (item == selectedItem) {
                                    // The selected item gets the red bar, starting left of the
                                    // screen by its left cap width. Blue bars use style 2 for the
                                    // first item unless it is kind 4, style 0 for the last item
                                    // and style 1 between.
                                    drawBarEntry(g, redBars, redBarData, 0 - redBarData[0], y + 2, 166, 0, item);
                                } else if (item == 0 && itemKind != 4) {
                                    drawBarEntry(g, blueBars, blueBarData, 10, y + 2, 146, 2, item);
                                } else if (item == itemCount - 1) {
                                    drawBarEntry(g, blueBars, blueBarData, 10, y + 2, 146, 0, item);
                                } else {
                                    drawBarEntry(g, blueBars, blueBarData, 10, y + 2, 146, 1, item);
                                }
                            }
                            g.setClip(0, 0, 176, 220);
                            g.setColor(readInt(rowRecord + colorOffset));
                            int savedFont = fontIndex;
                            if (item == selectedItem) {
                                // Fonts 6 and 5 are the selected and plain palettes of font 0;
                                // fontIndex is put back after the label.
                                fontIndex = 6;
                            } else {
                                fontIndex = 5;
                            }
                            drawLabel(g, labelTable, x + 1, y + 2, anchor, true);
                            fontIndex = savedFont;
                        }
                        if (itemKind == 4 || itemKind == 9) { // Value with arrows
                            if (itemKind == 4) {
                                // Kind 4 moves down to a second line for its value, while kind 9
                                // draws the value on the label's line.
                                y += fontHeights[font] + 6;
                            }
                            g.setColor(readInt(rowRecord + colorOffset));
                            int valueText;
                            if (valueTable == 3) {
                                // Values from table 3 are positions in teamOrder, so the text
                                // shown belongs to the team at that position.
                                valueText = getRecordField(valueTable, GameData.teamOrder[lineLengths[item]]);
                            } else {
                                valueText = getRecordField(valueTable, lineLengths[item]);
                            }
                            // Eight pixels of padding leave room for the arrows on either side.
                            int valueWidth = getTextWidthAt(font, valueText) + 8;
                            int valueX;
                            if (anchor == (Graphics.TOP | Graphics.HCENTER)) {
                                valueX = x;
                            } else {
                                valueX = x + 4 + valueWidth / 2;
                            }
                            // Anchor 17 is TOP | HCENTER, so the value is centred on valueX.
                            drawRecordRow(g, valueText, valueX, y + 1, 17, true);
                            if (item == selectedItem) {
                                advanceBlink();
                                // The two arrows move toward and away from the value by
                                // blinkOffset, one pixel a frame.
                                drawArrow(g, valueX - valueWidth / 2 - 1 + blinkOffset, y + (fontHeights[font] - 7) / 2 + 1, -1);
                                drawArrow(g, valueX + valueWidth / 2 + 3 - blinkOffset, y + (fontHeights[font] - 7) / 2 + 1, 1);
                            }
                        }
                        g.setClip(clipx, clipy, clipWidth, clipHeight);
                        // Screens 36 to 39, 47 and 48 space items by the first flag's height plus
                        // two lines. The last item on 38 and the last two on 39 get two lines plus
                        // 10 instead, and the clip there is 10 pixels taller.
                        if (screenId != 45 && screenId != 40 && screenId != 41) {
                            if (screenId != 36 && screenId != 37 && screenId != 38 && screenId != 39 && screenId != 47 && screenId != 48) {
                                y += fontHeights[font] + 1;
                            } else {
                                if (screenId == 38 && item == itemCount - 1 || screenId == 39 && (item == itemCount - 1 || item == itemCount - 2)) {
                                    y += fontHeights[font] * 2 + 10;
                                } else {
                                    y += (flagsData[1] & 0xff) + fontHeights[font] * 2;
                                }
                                g.setClip(clipx, clipy, clipWidth, clipHeight + 10);
                            }
                        } else {
                            y += fontHeights[font] + 1;
                        }
                        // Stopping at an item below the area means more items follow, so atBottom
                        // is cleared.
                        if (y > clipy + clipHeight) {
                            atBottom = false;
                            break;
                        }
                    }
                }
                rowRecord += 0x12;
            }

            // Soft key bar
            g.setClip(0, 0, 176, 220);
            // The soft key bar fills the bottom fontHeights[0] + 2 rows.
            g.setColor(-8482772);
            g.fillRect(0, 220 - fontHeights[0] - 1, 176, fontHeights[0] + 2);
            // Screen 57 shows the left arrow when the second team is shown and the right arrow
            // otherwise, and keeps repainting for the blink.
            if (screenId == 57) {
                advanceBlink();
                if (secondTeamShown) {
                    drawArrow(g, 88 + blinkOffset, 220 - arrowData[1], -1);
                } else {
                    drawArrow(g, 91 - blinkOffset, 220 - arrowData[1], 1);
                }
                redrawCount = 1;
                g.setClip(0, 0, 176, 220);
            }

            // Scroll marker
            if (showScrollMarker != 0) {
                // On draw screen 49, when the pairings take more than one page, the page position
                // decides the marker instead of the items.
                if (screenId == 49 && teamsInDraw >> 1 != pageRows) {
                    if (pageFirstPair == 0) {
                        atTop = true;
                    } else if (pageFirstPair == (teamsInDraw >> 1) - pageRows) {
                        atBottom = true;
                    } else {
                        atBottom = true;
                        atTop = true;
                    }
                }
                // The clip picks part of the marker image: only its lower rows at the top of a
                // list, only its upper rows at the bottom, and all of it in between.
                if (atTop) {
                    g.setClip(85, 215, 7, 4);
                } else if (atBottom) {
                    g.setClip(85, 210, 7, 6);
                } else {
                    g.setClip(85, 210, 7, 10);
                }
                g.drawImage(scrollMarkerImage, 88, 211, Graphics.TOP | Graphics.HCENTER);
                g.setClip(0, 0, 176, 220);
            }

            // Soft key labels
            if (screenId != 43 || tossState == 2) {
                // Screen 43 shows its soft key labels only after a toss call, when tossState is 2.
                g.setColor(255, 255, 255);
                setFontIndex(7);
                for (int softKey = 0; softKey < 2; softKey++) {
                    byte softKeyLabel;
                    // Byte 0 of each soft-key descriptor is its label table, and a negative value
                    // means no label. Anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) put the
                    // labels in the bar's corners.
                    if ((softKeyLabel = screenData[record + 10 + (softKey << 2)]) >= 0) {
                        if (softKey == 0) {
                            drawLabel(g, softKeyLabel, 1, 219, 36, false);
                        } else {
                            drawLabel(g, softKeyLabel, 175, 219, 40, false);
                        }
                    }
                }
            }
        }
    }

    private static void advanceBlink() {
        // Moves blinkOffset one step and bounces at 0 and 4. Example: at 4 going up it becomes 5,
        // is held at 4 and turns down, so the sequence runs 3, 4, 4, 3.
        if (guard9 != SplashCanvas.keys[9]) return;

        blinkOffset += blinkStep;
        if (blinkOffset > 4) {
            blinkStep = -1;
            blinkOffset = 4;
            return;
        }
        if (blinkOffset < 0) {
            blinkStep = 1;
            blinkOffset = 0;
        }
    }

    /**
     * Runs a soft-key descriptor at descriptor: byte 1 is its kind, byte 2 the target screen, byte 3 the
     * action for handleEvent. Kind 8 means "use the selected item's descriptor". Kind 3 changes
     * screen, but only once the squash animation has closed (squashHalfHeight 0); other kinds act at
     * once.
     */
    private static void applyNavigation(int screen, int descriptor) {
        if (guard13 != SplashCanvas.keys[13]) return;

        byte kind = screenData[descriptor + 1];
        if (screen != 40) {
            // Animate the selection before leaving the screen
            if (navMode != 0) {
                // Each call repaints once. Example with squashFullHeight 12: the half height goes
                // from 6 down to 0, then back up to 6, and the third branch ends the animation and
                // sets navMode to 0.
                redrawCount = 1;
                if (squashHalfHeight == squashFullHeight >> 1 && squashStep == 0) {
                    squashStep = -1;
                } else if (squashHalfHeight == 0 && squashStep == -1) {
                    squashStep = 1;
                } else if (squashHalfHeight == squashFullHeight >> 1 && squashStep == 1) {
                    squashStep = 0;
                    navMode = 0;
                }
                squashHalfHeight += squashStep;
            }
        } else {
            // Screen 40 skips the animation and keeps the text fully open.
            squashHalfHeight = squashFullHeight >> 1;
            navMode = 0;
        }
        if (kind >= 0) {
            if (kind == 8) {
                // The item is read like a descriptor: byte 1 is the kind, byte 2 the target screen
                // for kind 3, and byte 3 the action.
                descriptor = itemsOffset + (selectedItem << 2);
                kind = screenData[descriptor + 1];
            }
            int action = screenData[descriptor + 3] & 0xff;
            if (kind == 3) {
                if (screen == 40) {
                    // Screen 40 has no animation, so the change of screen happens at once.
                    squashHalfHeight = 0;
                }
                if (squashHalfHeight == 0) {
                    // The action runs before the screen opens and may replace nextScreen; hook 3
                    // then saves the options screens before openScreen records this screen as the
                    // back target.
                    nextScreen = screenData[descriptor + 2];
                    handleEvent(screen, action, 0);
                    applyScreenState(screen, 3);
                    openScreen(nextScreen, screen);
                    return;
                }
            } else {
                handleEvent(screen, action, 0);
                // Other kinds keep the current screen and ask for one repaint.
                redrawCount = 1;
            }
        }
    }

    /**
     * Key bits as used here: 1 left, 2 right, 4 up, 8 down, 0x10 fire and 0x40 left soft key (both run the left soft key), 0x20 right
     * soft key. Keys go first to the per-screen handler, which may consume them.
     */
    private static void handleInput(int keyBits) {
        if (guard11 != SplashCanvas.keys[11]) return;

        applyScreenState(screenId, 5);
        int record = getRecordOffset(screenId, 2);
        // A consumed key stops here, so no soft key, scroll or selection change follows.
        if (handleNavigation(screenId, keyBits)) { // Screen specific keys
            return;
        }

        // navMode is set only when the descriptor has a kind; once set, later calls repeat this
        // soft key until the animation ends.
        if ((keyBits & 0x50) != 0 || navMode == 1) { // Left soft key action
            if (screenData[record + 10 + 1] >= 0) {
                navMode = 1;
            }
            applyNavigation(screenId, record + 10);
        }
        if ((keyBits & 0x20) != 0 || navMode == 2) { // Right soft key action
            if (screenData[record + 14 + 1] >= 0) {
                navMode = 2;
            }
            applyNavigation(screenId, record + 14);
        }
        // The record is read again because a soft key may have opened another screen.
        record = getRecordOffset(screenId, 2);
        if (maxScroll > 0) {
            if ((keyBits & 0x1) != 0) {
                scrollOffset -= 88;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                redrawCount = 1;
            }
            if ((keyBits & 0x2) != 0) {
                scrollOffset += 88;
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                redrawCount = 1;
            }
        }
        // With no items, up and down scroll either the layout's scroll row or the text block.
        if (itemCount == 0) {
            int textBlock;
            if ((textBlock = findTextBlock(record)) < 0) {
                int maxScrollIndex = 0;
                int rowRecord = getRecordOffset(screenData[record + 2] & 0xff, 4);
                int rowCount = readInt(rowRecord);
                rowRecord += 8;
                byte scrollStep = screenData[rowRecord - 3];
                byte scrollRow = screenData[rowRecord - 2];
                for (int row = 0; row < rowCount; row++) {
                    int font = screenData[rowRecord + 13] & 0xff;
                    int areaHeight = screenData[rowRecord + 17] & 0xff;
                    int rowEntries = screenData[record + 6 + row] & 0xff;
                    // Example: 12 entries in a row 60 pixels high with line height 9 show 60 / 10
                    // = 6 entries, so scrollIndex can reach 6.
                    if (row == scrollRow && (maxScrollIndex = rowEntries - areaHeight / (fontHeights[font] + 1)) < 0) {
                        maxScrollIndex = 0;
                    }
                    rowRecord += 0x12;
                }

                if ((keyBits & 0x4) != 0) {
                    scrollIndex -= scrollStep;
                    redrawCount = 1;
                }
                if ((keyBits & 0x8) != 0) {
                    scrollIndex += scrollStep;
                    redrawCount = 1;
                }
                // After moving, scrollIndex is clamped to the range 0 to maxScrollIndex.
                if (scrollIndex < 0) {
                    scrollIndex = 0;
                }
                if (scrollIndex > maxScrollIndex) {
                    scrollIndex = maxScrollIndex;
                }
                return;
            }
            int blockRow = textBlock & 0xffff;
            // pageLines is worked out the same way as in layoutScreen.
            int pageLines = (screenData[blockRow + 17] & 0xff) / (fontHeights[screenData[blockRow + 13]] + 1);
            if ((keyBits & 0x4) != 0 && lineScroll > 0) {
                lineScroll -= pageLines;
                redrawCount = 1;
            }
            // Down moves a page only when no blank page has been reached and lineScroll is below
            // lineCount - pageLines.
            if ((keyBits & 0x8) == 0 || blankPageReached || lineScroll >= lineCount - pageLines) {
                return;
            }
            lineScroll += pageLines;
        } else {
            int itemRecord = itemsOffset + (selectedItem << 2);
            // Left and right change the value of kinds 4 and 9, wrapping at both ends. Example
            // with three values: 0 moved left gives 2, and 2 moved right gives 0.
            if ((screenData[itemRecord + 1] & 0xff) == 4 || (screenData[itemRecord + 1] & 0xff) == 9) {
                int valueCount = getRecordCount(screenData[itemRecord + 2] & 0xff);
                int action = screenData[itemRecord + 3] & 0xff;
                if ((keyBits & 0x1) != 0) {
                    lineLengths[selectedItem]--;
                    if (lineLengths[selectedItem] < 0) {
                        lineLengths[selectedItem] = valueCount - 1;
                    }
                    // handleEvent gets key 1 for left and 4 for right, along with the item's
                    // action.
                    handleEvent(screenId, action, 1);
                    redrawCount = 1;
                }
                if ((keyBits & 0x2) != 0) {
                    lineLengths[selectedItem]++;
                    if (lineLengths[selectedItem] >= valueCount) {
                        lineLengths[selectedItem] = 0;
                    }
                    handleEvent(screenId, action, 4);
                    redrawCount = 1;
                }
                // Any value change on screen 35 empties the key sequence buffer.
                if (screenId == 35 && (keyBits & 3) != 0) {
                    for (int j4 = 0; j4 < GameData.cheatKeys.length; j4++) {
                        GameData.cheatKeys[j4] = -1;
                    }
                    GameData.cheatKeyCount = 0;
                    GameData.matchedCheatCode = 0;
                }
            }

            int upFromFirst;
            int downFromLast;
            // With selectionWraps set, up from the top and down from the bottom wrap to the other end;
            // otherwise the selection stops at the ends.
            if (selectionWraps) {
                upFromFirst = itemCount - 1;
                downFromLast = 0;
            } else {
                upFromFirst = 0;
                downFromLast = itemCount - 1;
            }
            // Without up or down nothing else changes and no repaint is asked for.
            if ((keyBits & 0xc) == 0) {
                return;
            }
            if ((keyBits & 4) != 0) {
                selectedItem--;
                if (selectedItem < 0) {
                    selectedItem = upFromFirst;
                }
            } else {
                selectedItem++;
                if (selectedItem > itemCount - 1) {
                    selectedItem = downFromLast;
                }
            }
            // Key sequence on the challenge list unlocks all challenges
            if (screenId == 35 && lineLengths[0] >= unlockLevel) {
                // Only while the shown challenge is locked, each up or down key bit is added to
                // the sequence buffer, which restarts when full. A full buffer that passes
                // checkCheatCode with matchedCheatCode 3 sets unlockLevel to 9.
                if (GameData.cheatKeyCount >= GameData.cheatKeys.length) {
                    GameData.cheatKeyCount = 0;
                }
                GameData.cheatKeys[GameData.cheatKeyCount] = keyBits;
                GameData.cheatKeyCount++;
                if (GameData.cheatKeyCount >= GameData.cheatKeys.length && GameData.checkCheatCode() && GameData.matchedCheatCode == 3) {
                    unlockLevel = 9;
                }
            }
            // Moving above the first shown item scrolls the page up to it.
            if (selectedItem < pageStart) {
                pageStart = selectedItem;
            }

            // Example: tops 0, 12, 24, 36, 48 and an area of 30 with item 3 selected. Its bottom,
            // 48, minus top 0 is over 31, so pageStart goes to 1 (36 is still over) and then 2 (24
            // fits).
            while (itemTops[selectedItem + 1] - itemTops[pageStart] > (screenData[itemRowOffset + 17] & 0xff) + 1) {
                pageStart++;
            }
        }
        redrawCount = 1;
    }

    /**
     * Entry point for key presses. A match start asked for during handling runs after it, so the
     * current screen finishes first.
     */
    public static void onKeyPressed(int keyBits) {
        if (guard9 != SplashCanvas.keys[9]) return;
        handleInput(keyBits);
        if (enterMatchPending) {
            enterMatch();
        }
    }

    public static int readIntBE(byte[] data, int offset) {
        // Big-endian read used for the record stores, the opposite byte order to readInt.
        if (guard10 != SplashCanvas.keys[10]) return 0;

        return (data[offset + 0] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] << 0 & 0xff;
    }

    public static int writeIntBE(byte[] data, int offset, int value) {
        // Returns the offset after the four bytes, so writes can be chained.
        if (guard8 != SplashCanvas.keys[8]) return 0;
        data[offset + 0] = (byte) (value >> 24 & 0xff);
        data[offset + 1] = (byte) (value >> 16 & 0xff);
        data[offset + 2] = (byte) (value >> 8 & 0xff);
        data[offset + 3] = (byte) (value >> 0 & 0xff);
        return offset + 4;
    }

    /**
     * Leaves the menu for a match: music stops and state 16 is handed to GameData.
     */
    private static void enterMatch() {
        if (guard10 != SplashCanvas.keys[10]) return;
        SoundPlayer.stop();
        GameData.stateAfterLoad = 16;
        GameData.setGameState(8);
        enterMatchPending = false;
    }

    /**
     * hook 2 runs when the screen opens and seeds its option values; hook 3 runs when it is left
     * through a soft key.
     */
    private static void applyScreenState(int screen, int hook) {
        if (guard10 != SplashCanvas.keys[10]) return;

        if (hook == 2) {
            switch (screen) {
                // Options (sound, music)
                case 0:
                // The options screens show the saved values, 0 for on and 1 for off.
                case 4:
                    lineLengths[0] = savedOptions[0];
                    lineLengths[1] = savedOptions[1];
                    break;
                case 12:
                    coachingPage = 0;
                    break;
                case 35:
                    lineLengths[0] = challengeChoice;
                    break;
                case 36:
                    // inverseTeamOrder turns a team id into its position in teamOrder, which is
                    // what the value items count in.
                    lineLengths[0] = GameData.inverseTeamOrder[GameData.teamIds[0]];
                    lineLengths[1] = GameData.inverseTeamOrder[GameData.teamIds[1]];
                    lineLengths[2] = oversChoice;
                    // Venue values are shifted by one: action 31 turns value 0 into venue -1,
                    // which picks the first team's home ground.
                    lineLengths[3] = GameData.venue + 1;
                    break;
                case 37:
                    selectedItem = 1;
                    lineLengths[0] = GameData.inverseTeamOrder[GameData.teamIds[0]];
                    lineLengths[1] = GameData.inverseTeamOrder[GameData.teamIds[1]];
                    // If both teams are the same, the second moves to the next position, wrapping
                    // after 15, and its id is updated.
                    if (GameData.teamIds[0] == GameData.teamIds[1]) {
                        lineLengths[1]++;
                        if (lineLengths[1] > 15) {
                            lineLengths[1] = 0;
                        }
                        GameData.teamIds[1] = GameData.teamOrder[lineLengths[1]];
                    }
                    lineLengths[2] = oversChoice;
                    lineLengths[3] = GameData.venue + 1;
                    break;
                case 38:
                    selectedItem = 2;
                    lineLengths[0] = GameData.inverseTeamOrder[GameData.teamIds[0]];
                    lineLengths[1] = GameData.inverseTeamOrder[GameData.teamIds[1]];
                    lineLengths[2] = oversChoice;
                    lineLengths[3] = GameData.venue + 1;
                    break;
                case 39:
                    selectedItem = 3;
                    lineLengths[0] = GameData.inverseTeamOrder[GameData.teamIds[0]];
                    lineLengths[1] = GameData.inverseTeamOrder[GameData.teamIds[1]];
                    lineLengths[2] = oversChoice;
                    lineLengths[3] = GameData.venue + 1;
                    break;
                case 40:
                    // The squad screen loads the first team's stats for both sides, so its rating
                    // columns show that team.
                    loadStats(GameData.teamIds[0], GameData.teamIds[0]);
                    navMode = 0;
                    GameData.randomBetween(1, 2);
                    break;
                case 42:
                    squashHalfHeight = squashFullHeight >> 1;
                    break;
                case 45:
                    // In modes 6 and 7 the selection starts on the first bowler of the allowed
                    // type: pace only in mode 6, non-pace only in mode 7.
                    while (gameMode == 6 && !GameData.isPaceBowler(selectableItems[selectedItem])
                            || gameMode == 7 && GameData.isPaceBowler(selectableItems[selectedItem])) {
                        selectedItem++;
                    }
                    break;
                case 46:
                    lineLengths[0] = GameData.chosenFieldSetting;
                    break;
                case 47:
                    lineLengths[0] = GameData.inverseTeamOrder[GameData.teamIds[0]];
                    lineLengths[1] = oversChoice;
                    break;
                case 48:
                    selectedItem = 1;
                    lineLengths[0] = GameData.inverseTeamOrder[GameData.teamIds[0]];
                    lineLengths[1] = oversChoice;
                    break;
                case 55:
                    particleTimer = 0;
                    break;
                case 58:
                    particleTimer = 0;
                    // Credits begin just above the soft key bar and scroll up.
                    creditsScroll = 220 - fontHeights[0];
                    break;
                default:
                    break;
            }
        }
        if (hook == 3) {
            switch (screen) {
                case 0:
                case 4:
                    savedOptions[0] = lineLengths[0];
                    savedOptions[1] = lineLengths[1];
                    saveRecords(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Carries out action number action of screen number screen. For soft keys it runs before
     * openScreen, so setting nextScreen changes the screen that opens; for value changes it runs
     * after the value has moved.
     */
    private static void handleEvent(int screen, int action, int key) { // key: 0 confirm, 1 left, 4 right
        if (guard10 != SplashCanvas.keys[10]) return;

        // Overs per index. Indices 3..5 share 50, so a match length and its target index in
        // startOvers stay aligned.
        int[] oversTable = {5, 10, 20, 50, 50, 50};
        // Action 14 on confirm also switches GameData to state 64.
        if (key == 0 && action == 14) {
            GameData.setGameState(64);
        }

        switch (action) {
            case 1: {
                // Challenge mode loads the challenge store; if the loaded state leaves an innings
                // in progress, the menu goes to screen 3 instead of the challenge list.
                challengeChoice = 0;
                GameData.battingInProgress = false;
                GameData.bowlingInProgress = false;
                gameMode = 0;
                GameData.currentBowler = -1;
                loadRecords(1);
                if (!GameData.bowlingInProgress && !GameData.battingInProgress) {
                    break;
                }
                nextScreen = 3;
                break;
            }
            case 2:
            case 3: {
                // Actions 2 and 3 choose modes 1 and 2 and load stores 2 and 3. With no innings in
                // progress the set-up is reset; otherwise screen 3 follows.
                if (action == 2) {
                    gameMode = 1;
                } else {
                    gameMode = 2;
                }
                GameData.battingInProgress = false;
                GameData.bowlingInProgress = false;
                loadRecords(gameMode + 1);
                if (!GameData.bowlingInProgress && !GameData.battingInProgress) {
                    resetMatchSetup();
                    break;
                }
                nextScreen = 3;
                break;
            }
            case 4:
                // Stats are loaded with the player's team as the batting side when humanBatting is
                // 1.
                if (GameData.humanBatting == 1) {
                    loadStats(GameData.teamIds[0], GameData.teamIds[1]);
                } else {
                    loadStats(GameData.teamIds[1], GameData.teamIds[0]);
                }
                // Only a limited-overs match or tournament in which the player bowls, at the start of an
                // over (6 balls left, the last ball not an extra), asks for the bowler; every other
                // case starts the match directly.
                if (gameMode != 1 && gameMode != 2 || GameData.humanBatting != 0 || GameData.ballsLeft != 6 || GameData.lastBallExtra) {
                    enterMatchPending = true;
                    break;
                }
                buildBowlerList();
                nextScreen = 45;
                break;
            case 5:
                // Starting over in a mode opens its first set-up screen, clears the match and
                // saves the cleared state.
                if (gameMode == 0) {
                    nextScreen = 35;
                } else if (gameMode == 1) {
                    nextScreen = 36;
                } else if (gameMode == 2) {
                    nextScreen = 47;
                }
                resetMatchSetup();
                GameData.bowlingInProgress = false;
                GameData.battingInProgress = false;
                saveRecords(gameMode + 1);
                break;
            case 6:
                coachingPage++;
                break;
            case 7:
            case 8:
            case 9:
                // Actions 7 to 9 also advance the coaching page, then fall through to the practice
                // set-up shared with 99 and 101.
                coachingPage++;
            case 99:
            case 101:
                // Practice uses one-over innings from over 1; actions 8 and 9 and the nets choices
                // below fix the two teams and the bowler.
                resetMatchSetup();
                GameData.teamIds[0] = GameData.teamOrder[0];
                GameData.teamIds[1] = GameData.teamOrder[1];
                GameData.oversPerInnings = 1;
                GameData.currentOver = 1;
                GameData.currentBowler = 10;
                if (action == 7) {
                    gameMode = 5;
                } else if (action == 8) {
                    gameMode = 6;
                    GameData.teamIds[0] = 2;
                    GameData.teamIds[1] = 1;
                } else if (action == 9) {
                    gameMode = 7;
                    GameData.teamIds[0] = 1;
                    GameData.teamIds[1] = 2;
                } else {
                    gameMode = 4;
                }
                if (action == 99 || action == 101) {
                    // The nets choice is value 0; action 101 also starts play at once with a full
                    // over.
                    netsChoice = lineLengths[0];
                    if (action == 101) {
                        if (netsChoice == 0) {
                            GameData.currentBowler = 10;
                            GameData.teamIds[0] = 2;
                            GameData.teamIds[1] = 1;
                        } else if (netsChoice == 1) {
                            GameData.currentBowler = 10;
                            GameData.teamIds[0] = 7;
                            GameData.teamIds[1] = 2;
                        } else {
                            GameData.currentBowler = 7;
                            GameData.teamIds[0] = 1;
                            GameData.teamIds[1] = 2;
                        }
                        GameData.ballsLeft = 6;
                        enterMatchPending = true;
                    }
                }
                // Actions 99 and 7 put the player in to bat; the others have the player bowl, so
                // the opponent bats and a bowler list is built.
                if (action != 99 && action != 7) {
                    GameData.humanBatting = 0;
                    loadStats(GameData.teamIds[1], GameData.teamIds[0]);
                    buildBowlerList();
                } else {
                    GameData.humanBatting = 1;
                    loadStats(GameData.teamIds[0], GameData.teamIds[1]);
                    enterMatchPending = true;
                }
                GameData.initInnings();
                break;
            case 10:
                coachingPage--;
                // Stepping back past page 0 leaves nextScreen unchanged.
                if (coachingPage >= 0) {
                    nextScreen = coachingScreens[coachingPage];
                }
                break;
            case 11:
                nextScreen = coachingScreens[coachingPage];
                break;
            case 16:
                // Start an unlocked challenge
                if (lineLengths[0] <= unlockLevel - 1) {
                    // Defaults from oversTable[0] and startOvers[0] are set first; each challenge
                    // case below then sets its own overs, opponent, field setting and venue.
                    resetMatchSetup();
                    GameData.oversPerInnings = oversTable[0];
                    GameData.currentOver = startOvers[0];
                    GameData.startOver = GameData.currentOver;
                    switch (lineLengths[0]) {
                        case 0:
                            GameData.oversPerInnings = 50;
                            GameData.currentOver = 46;
                            GameData.humanBatting = 1;
                            if (GameData.gameEdition == 1) {
                                GameData.teamIds[1] = 0;
                            } else {
                                GameData.teamIds[1] = 1;
                            }
                            GameData.fieldSetting = 2;
                            GameData.venue = 0;
                            break;
                        case 1:
                            GameData.oversPerInnings = 50;
                            GameData.currentOver = 43;
                            GameData.humanBatting = 0;
                            GameData.teamIds[1] = 5;
                            GameData.fieldSetting = 1;
                            GameData.venue = 3;
                            break;
                        case 2:
                            GameData.oversPerInnings = 50;
                            GameData.currentOver = 45;
                            GameData.humanBatting = 1;
                            GameData.teamIds[1] = 7;
                            GameData.fieldSetting = 5;
                            GameData.venue = 0;
                            break;
                        case 3:
                            GameData.oversPerInnings = 50;
                            GameData.currentOver = 46;
                            GameData.humanBatting = 0;
                            GameData.teamIds[1] = 5;
                            GameData.fieldSetting = 1;
                            GameData.venue = 2;
                            break;
                        case 4:
                            GameData.oversPerInnings = 50;
                            GameData.currentOver = 41;
                            GameData.humanBatting = 1;
                            GameData.teamIds[1] = 4;
                            GameData.fieldSetting = 4;
                            GameData.venue = 1;
                            break;
                        case 5:
                            GameData.teamIds[1] = 3;
                            GameData.currentOver = 48;
                            GameData.oversPerInnings = 50;
                            GameData.humanBatting = 1;
                            GameData.fieldSetting = 5;
                            GameData.venue = 2;
                            break;
                        case 6:
                            GameData.oversPerInnings = 50;
                            GameData.teamIds[1] = 2;
                            GameData.currentOver = 46;
                            GameData.humanBatting = 0;
                            GameData.fieldSetting = 5;
                            GameData.venue = 1;
                            break;
                        case 7:
                            GameData.teamIds[1] = 6;
                            GameData.oversPerInnings = 50;
                            GameData.currentOver = 49;
                            GameData.humanBatting = 1;
                            GameData.fieldSetting = 5;
                            GameData.venue = 3;
                            break;
                        case 8:
                            GameData.teamIds[1] = 2;
                            GameData.oversPerInnings = 1;
                            GameData.currentOver = 1;
                            GameData.humanBatting = 1;
                            GameData.fieldSetting = 1;
                            GameData.venue = 1;
                            break;
                        default:
                            break;
                    }
                    // The challenge index is kept so openFirstScreen can record the result.
                    GameData.challengeIndex = lineLengths[0];
                    if (GameData.humanBatting == 1) {
                        loadStats(GameData.teamIds[0], GameData.teamIds[1]);
                        enterMatchPending = true;
                    } else {
                        loadStats(GameData.teamIds[1], GameData.teamIds[0]);
                        buildBowlerList();
                    }
                    GameData.initInnings();
                    GameData.challengeResult = 0;
                    break;
                }
                // A locked challenge keeps its index and reopens the list.
                challengeChoice = lineLengths[0];
                nextScreen = 35;
                break;
            case 18:
            case 21:
            case 22:
                // Value items hold positions in teamOrder, which are turned into team ids here.
                GameData.teamIds[0] = GameData.teamOrder[lineLengths[0]];
                GameData.teamIds[1] = GameData.teamOrder[lineLengths[1]];
                break;
            case 26:
                // Example: value 1 gives 10 overs from over 1; value 4 gives 50 overs from over
                // 46.
                GameData.oversPerInnings = oversTable[lineLengths[2]];
                GameData.currentOver = startOvers[lineLengths[2]];
                GameData.startOver = GameData.currentOver;
                oversChoice = lineLengths[2];
                break;
            case 27:
            case 87:
                // The overs item is the screen's last item.
                oversChoice = lineLengths[itemCount - 1];
                break;
            case 31:
                // Action 31 falls through, so value 0, which gives venue -1, picks the default
                // venue.
                GameData.venue = lineLengths[3] - 1;
            case 97:
                // Default venue is the home ground of the first team
                if (action == 31 && GameData.venue < 0 || action == 97) {
                    // Example: if the first team is team id 8, venue 3 is chosen.
                    switch (GameData.teamIds[0]) {
                        case 0:
                            GameData.venue = 0;
                            break;
                        case 1:
                        case 5:
                            GameData.venue = 2;
                            break;
                        case 2:
                        case 12:
                        case 15:
                            GameData.venue = 1;
                            break;
                        case 3:
                        case 4:
                        case 7:
                            GameData.venue = 4;
                            break;
                        case 6:
                            GameData.venue = 5;
                            break;
                        case 8:
                        case 9:
                        case 10:
                            GameData.venue = 3;
                            break;
                        case 11:
                        case 13:
                        case 14:
                            GameData.venue = 6;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 32:
                // Applies the same shift by one as action 31, using the third value.
                GameData.venue = lineLengths[2] - 1;
                break;
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
                // First press marks a slot, second press swaps it with the selected one
                if (swapState == 0) {
                    // Row kinds 34 to 47 map to selectedItem 0 to 13, so selectedItem is the slot.
                    swapFrom = selectedItem;
                    swapState = 1;
                    break;
                }
                if (swapState == 1) {
                    // The two slots trade players in slotOrder and in row 0 of slotOrderTable,
                    // then the mark is cleared.
                    int markedPlayer = slotOrder[swapFrom];
                    slotOrder[swapFrom] = slotOrder[selectedItem];
                    slotOrderTable[0][swapFrom] = slotOrderTable[0][selectedItem];
                    slotOrder[selectedItem] = markedPlayer;
                    slotOrderTable[0][selectedItem] = markedPlayer;
                    swapFrom = -1;
                    swapState = 0;
                }
                break;
            case 48:
                // Draws the losing call and the opponent's choice to bat or bowl, used if the
                // opponent wins the toss.
                tossLosingCall = GameData.randomBetween(1, 2) - 1;
                GameData.humanBatting = GameData.randomBetween(1, 2) - 1;
                break;
            case 64:
                // Starts play unless a change of sides needs a screen first.
                enterMatchPending = true;
                // After an innings: in limited-overs or tournament mode the shown team flips and the
                // result screen opens. During a running match, the team flips and bowler selection
                // opens when the second side comes in.
                if (pendingSwap) {
                    // Between matches the winner decides between screens 55 and 56; during a
                    // match, a flip to battingSide 1 opens bowler choice instead of starting play.
                    if (!GameData.bowlingInProgress && !GameData.battingInProgress) {
                        if (gameMode == 2 || gameMode == 1) {
                            GameData.battingSide = 1 - GameData.battingSide;
                            if (gameMode == 2) {
                                matchCount++;
                            }
                            if (matchWinner == 0) {
                                nextScreen = 55;
                            } else {
                                nextScreen = 56;
                            }
                        }
                        enterMatchPending = false;
                    } else {
                        GameData.battingSide = 1 - GameData.battingSide;
                        pendingSwap = false;
                        if (GameData.battingSide == 1) {
                            buildBowlerList();
                            nextScreen = 45;
                            enterMatchPending = false;
                        }
                    }
                }
                scorecardRequested = false;
                break;
            case 65:
                // Actions 65 and 66 record the player's call as 0 or 1.
                tossCall = 0;
                tossState = 2;
                break;
            case 66:
                tossCall = 1;
                tossState = 2;
                break;
            case 68:
                // The opponent wins the toss when the call (tossCall) matches tossLosingCall: it bats or
                // bowls as action 48 drew, and the match is set up here. Otherwise the player chooses.
                if (tossState == 2 && (tossLosingCall == 0 && tossCall == 0 || tossLosingCall == 1 && tossCall == 1)) {
                    if (GameData.humanBatting == 1) {
                        loadStats(GameData.teamIds[0], GameData.teamIds[1]);
                        nextScreen = 41;
                    } else {
                        loadStats(GameData.teamIds[1], GameData.teamIds[0]);
                        buildBowlerList();
                        nextScreen = 45;
                    }
                    GameData.initInnings();
                    // The two late-start overs choices (startOvers[4] and [5]) begin with an invented score.
                    if (GameData.startOver != startOvers[4] && GameData.startOver != startOvers[5]) {
                        break;
                    }
                    // Example: with overs choice 5 the innings starts at over 41, equal to
                    // startOvers[5], so a target is generated.
                    GameData.generateTarget();
                }
                break;
            case 69:
                // Action 69 has the player bowl and action 70 bat, after winning the toss.
                GameData.humanBatting = 0;
                loadStats(GameData.teamIds[1], GameData.teamIds[0]);
                GameData.initInnings();
                buildBowlerList();
                if (GameData.startOver != startOvers[4] && GameData.startOver != startOvers[5]) {
                    break;
                }
                GameData.generateTarget();
                break;
            case 70:
                GameData.humanBatting = 1;
                loadStats(GameData.teamIds[0], GameData.teamIds[1]);
                GameData.initInnings();
                if (GameData.startOver != startOvers[4] && GameData.startOver != startOvers[5]) {
                    break;
                }
                GameData.generateTarget();
                break;
            case 80:
                // selectableItems matches the rows of the bowler table, so selectedItem picks the
                // bowler.
                GameData.currentBowler = selectableItems[selectedItem];
                break;
            case 82:
                if (gameMode != 0 || GameData.challengeIndex != 7) {
                    // Outside challenge 7 the over restarts at six balls and the scorecard opens;
                    // in challenge 7 a partly bowled over goes straight back to play.
                    GameData.ballsLeft = 6;
                }
                GameData.chosenFieldSetting = lineLengths[0];
                if (GameData.ballsLeft == 6) {
                    nextScreen = 41;
                    break;
                }
                enterMatchPending = true;
                break;
            case 84:
                GameData.teamIds[0] = GameData.teamOrder[lineLengths[0]];
                break;
            case 86: {
                int pick = 0;
                int found = 0;
                // Example: a last value of 2 sets 20 overs from startOvers[2], which is over 1.
                GameData.oversPerInnings = oversTable[lineLengths[itemCount - 1]];
                GameData.currentOver = startOvers[lineLengths[itemCount - 1]];
                GameData.startOver = GameData.currentOver;
                oversChoice = lineLengths[itemCount - 1];
                for (int j2 = 0; j2 < 16; j2++) {
                    selectedPairs[j2] = -1;
                }
                // Fill the draw with 16 distinct random teams
                for (int k2 = 0; k2 < 16; k2++) {
                    // Draws again until a team id from 0 to 15 that is not yet in the draw comes
                    // up; the scan stops at the first -1, which marks the end of the filled part.
                    while (found == 0) {
                        pick = GameData.randomBetween(1, 16) - 1;
                        int taken = 0;
                        for (int i3 = 0; selectedPairs[i3] != -1 && i3 < 16; i3++) {
                            if (selectedPairs[i3] == pick) {
                                taken = 1;
                            }
                        }
                        if (taken == 0) {
                            found = 1;
                        }
                    }
                    selectedPairs[k2] = pick;
                    found = 0;
                }
                break;
            }
            case 103:
                // After a won tournament match (matchWinner 0) with matches left, the other pairings are
                // played out and the new draw opens. After the fourth win the final screen opens.
                if (gameMode == 2) {
                    if (matchWinner == 0 && matchCount < 4) {
                        trimPairs();
                        // Each bowler's overs are cleared for the next match.
                        for (int k = 0; k < 14; k++) {
                            GameData.oversBowled[k] = 0;
                        }
                        nextScreen = 49;
                        openScreen(49, 0);
                        GameData.currentBowler = 0;
                    } else if (matchWinner == 0 && matchCount == 4) {
                        nextScreen = 58;
                    }
                }
                pendingSwap = false;
                break;
            case 104:
                pendingSwap = false;
                break;
            case 116:
                // A loss (matchWinner 1) goes to screen 56.
                if (matchWinner == 1) {
                    nextScreen = 56;
                }
                break;
            default:
                break;
        }
        // Sound and music toggles on the options screens
        if ((key == 1 || key == 4) && (screen == 4 || screen == 0)) {
            // Only items 0 and 1 toggle. Value 1 turns the sound effects off, or turns the music
            // off and stops it; value 0 turns them on, starting track 0 for music.
            if (lineLengths[0] == 1 && selectedItem == 0) {
                SoundPlayer.setSfxEnabled(false);
            } else if (lineLengths[0] == 0 && selectedItem == 0) {
                SoundPlayer.setSfxEnabled(true);
            }
            if (lineLengths[1] == 1 && selectedItem == 1) {
                SoundPlayer.setMusicEnabled(false);
                SoundPlayer.stop();
                return;
            }
            if (lineLengths[1] == 0 && selectedItem == 1) {
                SoundPlayer.setMusicEnabled(true);
                SoundPlayer.playMidi(0, true);
            }
        }
    }

    // Resets the squads, batting orders, overs bowled, teams, overs choice and venue for a new match set-up
    private static void resetMatchSetup() {
        if (guard11 != SplashCanvas.keys[11]) return;

        for (int i = 0; i < 14; i++) {
            slotOrder[i] = i;
        }
        for (int j = 0; j < 2; j++) {
            for (int k = 0; k < 14; k++) {
                slotOrderTable[j][k] = k;
            }
        }
        for (int l = 0; l < 14; l++) {
            GameData.oversBowled[l] = 0;
        }
        GameData.teamIds[0] = GameData.teamOrder[0];
        GameData.teamIds[1] = GameData.teamOrder[1];
        oversChoice = 0;
        GameData.venue = 0;
        GameData.currentBowler = 0;
        pendingSwap = false;
        scorecardRequested = false;
        // Only a tournament restarts the draw at 16 teams with no matches played.
        if (gameMode == 2) {
            teamsInDraw = 16;
            matchCount = 0;
        }
        // computeDrawPaging reads flagsData, so loadStep step 4 must have run first.
        computeDrawPaging();
    }

    private static void computeDrawPaging() {
        // Example: fontHeights[2] of 15 leaves 190 pixels, and a flag 20 high with fontHeights[0]
        // of 11 gives rows of 42, so a page holds 4 pairings.
        if (guard8 != SplashCanvas.keys[8]) return;

        int areaHeight = 220 - (fontHeights[2] << 1);
        rowHeight = (flagsData[1] & 0xff) + (fontHeights[0] << 1); // Flag height plus two text lines
        pageRows = areaHeight / rowHeight;
        if (pageRows > teamsInDraw >> 1) {
            pageRows = teamsInDraw >> 1;
        }
        pageFirstPair = 0;
    }

    /**
     * Fills selectableItems with slots able to bowl (bowler stat 3 nonzero), who are not the
     * current bowler and are under their overs limit (canBowl). The rest stays -1. Limited-overs and tournament only use the
     * first 11 squad slots.
     */
    private static void buildBowlerList() {
        if (guard9 != SplashCanvas.keys[9]) return;

        // Empty places stay -1, which screen 45 uses to find the end of the list.
        for (int i = 0; i < selectableItems.length; i++) {
            selectableItems[i] = -1;
        }
        int filled = 0;
        int slotLimit;
        // Modes 1 and 2 consider only the first 11 slots of the batting order; other modes use all
        // 14.
        if (gameMode != 1 && gameMode != 2) {
            slotLimit = slotOrder.length;
        } else {
            slotLimit = 11;
        }
        for (int slot = 0; slot < slotLimit; slot++) {
            int player = slotOrder[slot];
            if (GameData.bowlingStats[player][3] != 0 && player != GameData.currentBowler && GameData.canBowl(player)) {
                selectableItems[filled] = player;
                filled++;
            }
        }
        // Nobody available: clear the overs bowled and try again
        if (filled == 0) {
            // When nobody qualifies, every bowler's overs are cleared and the list is built again
            // with the same rules.
            for (int player = 0; player < GameData.oversBowled.length; player++) {
                GameData.oversBowled[player] = 0;
            }
            for (int slot = 0; slot < slotLimit; slot++) {
                int player = slotOrder[slot];
                if (GameData.bowlingStats[player][3] != 0 && player != GameData.currentBowler && GameData.canBowl(player)) {
                    selectableItems[filled] = player;
                    filled++;
                }
            }
        }
    }

    /**
     * Loads batting stats for team battingTeam and bowling stats for team bowlingTeam from a table of 16 teams x 14
     * players x 8 bytes (1792).
     */
    public static void loadStats(int battingTeam, int bowlingTeam) {
        // Each team has 14 players of 8 bytes, so team t, player p starts at t * 112 + p * 8.
        // Example: team 3, player 2 starts at byte 352.
        if (guard10 != SplashCanvas.keys[10]) return;

        byte[] stats = GameData.loadResource("/stats.bin", 1792);
        // Every stat is set to -1 before the table is read.
        for (int k = 0; k < GameData.battingStats.length; k++) {
            for (int l = 0; l < GameData.battingStats[k].length; l++) {
                GameData.battingStats[k][l] = -1;
            }
        }

        for (int player = 0; player < GameData.bowlingStats.length; player++) {
            for (int stat = 0; stat < 5; stat++) {
                GameData.bowlingStats[player][stat] = -1;
            }
        }

        for (int player = 0; player < GameData.battingStats.length; player++) {
            // The sign bit of byte 0 becomes stat 0 (0 when set, 1 when clear), and its low 7 bits
            // become stat 1.
            if (stats[battingTeam * 14 * 8 + player * 8 + 0] < 0) {
                GameData.battingStats[player][0] = 0;
            } else {
                GameData.battingStats[player][0] = 1;
            }
            GameData.battingStats[player][1] = stats[battingTeam * 14 * 8 + player * 8 + 0] & 0x7f;
            // Batting stat s comes from byte s - 1, so stats 2 onward read bytes 1 onward.
            for (int stat = 2; stat < GameData.battingStats[player].length; stat++) {
                GameData.battingStats[player][stat] = stats[battingTeam * 14 * 8 + player * 8 + stat - 1] & 0xff;
            }
        }

        for (int player = 0; player < GameData.bowlingStats.length; player++) {
            for (int stat = 0; stat < 3; stat++) {
                // Bowling stats 0 to 2 come from bytes 4 to 6, stat 3 from the low four bits of
                // byte 7, and stat 4 from the sign bit of byte 0.
                GameData.bowlingStats[player][stat] = stats[bowlingTeam * 14 * 8 + player * 8 + 4 + stat] & 0xff;
            }
            GameData.bowlingStats[player][3] = stats[bowlingTeam * 14 * 8 + player * 8 + 7] >> 0 & 0xf;
            if (stats[bowlingTeam * 14 * 8 + player * 8 + 0] < 0) {
                GameData.bowlingStats[player][4] = 0;
            } else {
                GameData.bowlingStats[player][4] = 1;
            }
        }
    }

    // Plays out the other pairings of a tournament round and halves the field
    private static void trimPairs() {
        // Removes the beaten opponent and keeps the player's team; for each other pair of
        // remaining teams, one is dropped at random. The survivors are packed to the front and the
        // draw halves, for example from 16 teams to 8.
        if (guard13 != SplashCanvas.keys[13]) return;

        for (int j = 0; j < teamsInDraw; j++) {
            if (selectedPairs[j] == GameData.teamIds[1]) {
                selectedPairs[j] = -1;
            }
        }

        int firstOfPair = -1;
        // Teams other than the player's and the removed one are paired in the order they appear.
        for (int n = 0; n < teamsInDraw; n++) {
            if (selectedPairs[n] == GameData.teamIds[0] || selectedPairs[n] == -1) {
                continue;
            }
            if (firstOfPair == -1) {
                firstOfPair = n;
                continue;
            }
            if ((GameData.randomBetween(1, 2) & 1) == 0) {
                selectedPairs[firstOfPair] = -1;
            } else {
                selectedPairs[n] = -1;
            }
            firstOfPair = -1;
        }

        // The copy lets survivors be packed to the front without overwriting entries not yet read.
        int[] copy = new int[teamsInDraw];
        for (int k = 0; k < teamsInDraw; k++) {
            copy[k] = selectedPairs[k];
        }

        int kept = 0;
        for (int n = 0; n < teamsInDraw; n++) {
            if (copy[n] != -1) {
                selectedPairs[kept] = copy[n];
                kept++;
            }
        }

        // The second half is cleared after packing.
        for (int n = teamsInDraw / 2; n < teamsInDraw; n++) {
            selectedPairs[n] = -1;
        }

        teamsInDraw /= 2;
        computeDrawPaging();
    }

    /**
     * Compares runs, then fewer wickets, then scoresAfterThreeOvers, and draws at random if all are level.
     * tieBreakText selects the tie-result text in field 18.
     */
    public static int getWinner() {
        if (guard12 != SplashCanvas.keys[12]) return 0;

        if (GameData.teamRuns[0] > GameData.teamRuns[1]) {
            return 0;
        }
        if (GameData.teamRuns[0] < GameData.teamRuns[1]) {
            return 1;
        }
        if (GameData.teamRuns[0] == GameData.teamRuns[1]) {
            // With equal runs, the side with fewer wickets wins.
            if (GameData.teamWickets[0] < GameData.teamWickets[1]) {
                tieBreakText = 0;
                return 0;
            }
            if (GameData.teamWickets[0] > GameData.teamWickets[1]) {
                tieBreakText = 1;
                return 1;
            }
            if (GameData.teamWickets[0] == GameData.teamWickets[1]) {
                if (GameData.scoresAfterThreeOvers[0] > GameData.scoresAfterThreeOvers[1]) {
                    tieBreakText = 2;
                    return 0;
                }
                if (GameData.scoresAfterThreeOvers[0] < GameData.scoresAfterThreeOvers[1]) {
                    tieBreakText = 3;
                    return 1;
                }
                // Still level: random winner
                int randomWinner = GameData.randomBetween(1, 2) - 1;
                // Uses text 2 or 3, the texts for a win on the scores after three overs, for team
                // 0 or team 1.
                tieBreakText = 2 + randomWinner;
                return randomWinner;
            }
        }
        return 0;
    }

    private static boolean handleNavigation(int screen, int key) {
        // Handles keys that differ per screen and returns true when handleInput should stop. A key
        // not consumed here still goes on to handleInput's default handling, which adds to what
        // happens here.
        if (guard12 != SplashCanvas.keys[12]) return false;
        boolean handled = false;
        switch (key) {
            // Up on screens 37, 38, 39 and 48 acts as the right soft key, and down on 36, 37 and
            // 47 as the left one, moving through the set-up screens.
            case 4:
                if (screen == 37 || screen == 38 || screen == 39 || screen == 48) {
                    navMode = 2;
                    applyNavigation(screenId, getRecordOffset(screenId, 2) + 14);
                    handled = true;
                }
                break;
            case 8:
                if (screen == 36 || screen == 37 || screen == 47) {
                    navMode = 1;
                    applyNavigation(screenId, getRecordOffset(screenId, 2) + 10);
                    handled = true;
                }
                break;
            default:
                break;
        }
        switch (screen) {
            case 34:
                if (key == 16) {
                    // Fire on screen 34 sets nextScreen to 34 and consumes the key.
                    nextScreen = 34;
                    handled = true;
                }
                break;
            // Keep both teams different
            case 37:
                switch (key) {
                    case 1:
                        // Skips the other team's position, since handleInput then moves the value
                        // once more. Example: this team at 5 and the other at 4: here 5 becomes 4
                        // and handleInput makes it 3. At 0 with the other at 15, it becomes 15 and
                        // then 14.
                        if (lineLengths[selectedItem] == 0 && lineLengths[1 - selectedItem] == 15) {
                            lineLengths[selectedItem] = 15;
                            break;
                        }
                        if (lineLengths[selectedItem] - 1 == lineLengths[1 - selectedItem]) {
                            lineLengths[selectedItem]--;
                        }
                        break;
                    case 2:
                        // Works the same way for right. Example: this team at 15 and the other at
                        // 0: it becomes 0, and handleInput moves it to 1.
                        if (lineLengths[selectedItem] == 15 && lineLengths[1 - selectedItem] == 0) {
                            lineLengths[selectedItem] = 0;
                            break;
                        }
                        if (lineLengths[selectedItem] + 1 == lineLengths[1 - selectedItem]) {
                            lineLengths[selectedItem]++;
                        }
                        break;
                    case 4:
                    case 8:
                        // Up and down are consumed, so the selection does not move on these
                        // screens.
                        handled = true;
                        break;
                    default:
                        break;
                }
                break;
            case 38:
            case 39:
            case 47:
            case 48:
                switch (key) {
                    case 4:
                    case 8:
                        handled = true;
                        break;
                    default:
                        break;
                }
                break;
            // Squad: up and down step over the keeper's row
            case 40:
                switch (key) {
                    case 4:
                        // Up and down are not consumed, so handleInput moves once more and the
                        // keeper's row is stepped over. Example: on item 3 with the keeper at slot
                        // order position 2, up goes to 2 here and to 1 in handleInput.
                        if (selectedItem > 0 && slotOrder[selectedItem - 1] == GameData.keeperSlots[GameData.teamIds[0]]) {
                            selectedItem--;
                        }
                        break;
                    case 8:
                        if (selectedItem < itemCount - 1 && slotOrder[selectedItem + 1] == GameData.keeperSlots[GameData.teamIds[0]]) {
                            selectedItem++;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Player selection list
            case 45:
                // Outside modes 4, 6 and 7, only the wrap at the end of the filled list is handled
                // here; other moves go on to handleInput.
                if (gameMode != 6 && gameMode != 7 && gameMode != 4) {
                    if (key == 8) {
                        // Down from the last filled entry goes to the top.
                        if (selectedItem < selectableItems.length - 1 && selectableItems[selectedItem + 1] == -1) {
                            selectedItem = 0;
                            redrawCount = 1;
                            handled = true;
                        }
                        break;
                    }
                    if (key == 4 && selectedItem == 0) {
                        // Up from the top goes to the last filled entry.
                        int lastFilled = selectableItems.length - 1;
                        while (selectableItems[lastFilled] == -1) {
                            lastFilled--;
                        }
                        selectedItem = lastFilled;
                        redrawCount = 1;
                        handled = true;
                    }
                    break;
                }
                switch (key) {
                    case 4:
                        // In modes 4, 6 and 7 this code moves and wraps the selection itself and
                        // skips bowlers of the wrong type.
                        selectedItem--;
                        if (selectedItem < 0) {
                            selectedItem = selectableItems.length - 1;
                            while (selectableItems[selectedItem] == -1) {
                                selectedItem--;
                            }
                        }
                        while (gameMode == 6 && !GameData.isPaceBowler(selectableItems[selectedItem])
                                || gameMode == 7 && GameData.isPaceBowler(selectableItems[selectedItem])) {
                            selectedItem--;
                            if (selectedItem < 0) {
                                selectedItem = selectableItems.length - 1;
                                while (selectableItems[selectedItem] == -1) {
                                    selectedItem--;
                                }
                            }
                        }
                        redrawCount = 1;
                        handled = true;
                        break;
                    case 8:
                        selectedItem++;
                        if (selectedItem == selectableItems.length || selectableItems[selectedItem] == -1) {
                            selectedItem = 0;
                        }
                        while (gameMode == 6 && !GameData.isPaceBowler(selectableItems[selectedItem])
                                || gameMode == 7 && GameData.isPaceBowler(selectableItems[selectedItem])) {
                            selectedItem++;
                            if (selectedItem == selectableItems.length || selectableItems[selectedItem] == -1) {
                                selectedItem = 0;
                            }
                        }
                        redrawCount = 1;
                        handled = true;
                        break;
                    default:
                        break;
                }
                break;
            // Tournament draw pages
            case 49:
                // Paging happens only when the pairings do not fit on one page. Example: 8
                // pairings and 4 rows page between 0 and 4.
                if (teamsInDraw >> 1 > pageRows) {
                    if (key == 8) {
                        if (pageFirstPair < (teamsInDraw >> 1) - pageRows) {
                            pageFirstPair += pageRows;
                        }
                    } else if (key == 4 && pageFirstPair >= pageRows) {
                        pageFirstPair -= pageRows;
                    }
                    showScrollMarker = 1;
                }
                break;
            case 54:
                if ((key & 0x20) != 0) {
                    lineLengths[0] = GameData.challengeIndex;
                }
                break;
            case 57:
                switch (key) {
                    case 1:
                        // Left shows the first team and right the second.
                        GameData.battingSide = 0;
                        secondTeamShown = false;
                        redrawCount = 1;
                        break;
                    case 2:
                        GameData.battingSide = 1;
                        secondTeamShown = true;
                        redrawCount = 1;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private static void drawScreenOverlay(Graphics g, int screen) {
        if (guard12 != SplashCanvas.keys[12]) return;
        switch (screen) {
            // Fireworks
            case 55:
            // Fireworks show on screen 58 and on screen 55 outside tournaments; a new burst at a
            // random point starts whenever the previous one has run out.
            case 58: {
                if (screen == 55 && gameMode == 2) {
                    break;
                }
                int[][] colors = {{0xec, 0xff, 0x19}, {0xf6, 0x00, 0xe8}, {0xee, 0x2d, 0x00}, {0x3f, 0xdd, 0x01}, {0xff, 0x84, 0x21}};
                if (particleTimer <= 0) {
                    int burstX = GameData.randomBetween(20, 136);
                    int burstY = GameData.randomBetween(55, 200);
                    particleColor = GameData.randomBetween(1, 5) - 1;
                    // Starts 50 particles rising at about 3 pixels a frame, for 50 frames.
                    startParticles(burstX, burstY, 50, 3, 50);
                }
                g.setColor(colors[particleColor][0], colors[particleColor][1], colors[particleColor][2]);
                drawParticles(g, 50, 2);
                // Keeps the screen repainting while the fireworks show.
                redrawCount = 1;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Particles use 16.16 fixed point, so starting x and y are shifted left 16 bits. Horizontal
     * velocity is spread either way around 0. Vertical velocity is negative (upwards) around riseSpeed.
     */
    public static void startParticles(int x, int y, int particleCount, int riseSpeed, int duration) {
        // Example: randomBetween(256, 1792) - 1024 spans -768 to 768, which after 8 more bits of
        // shift is -3 to 3 pixels a frame. With riseSpeed 3 the vertical draw spans -512 to 2048,
        // giving -8 to 2 pixels a frame once negated and shifted.
        if (guard9 != SplashCanvas.keys[9]) return;
        particleTimer = duration;
        for (int n = 0; n < particleCount; n++) {
            particleState[n][0] = x << 16;
            particleState[n][1] = y << 16;
            particleState[n][2] = GameData.randomBetween(256, 1792) - 1024 << 8;
            particleState[n][3] = -GameData.randomBetween(riseSpeed - 5 << 8, riseSpeed + 5 << 8) << 8;
        }
    }

    public static void drawParticles(Graphics g, int particleCount, int dotSize) {
        if (guard13 != SplashCanvas.keys[13]) return;
        // Moves and draws only while particleTimer is positive, but counts it down on every call,
        // so the overlay sees 0 or less and starts a new burst.
        if (particleTimer > 0) {
            g.setClip(0, 0, 176, 220);
            for (int k = 0; k < particleCount; k++) {
                // Gravity adds 12288 (0.1875 pixels per frame) to the vertical speed every frame.
                particleState[k][3] += 12288;
                particleState[k][0] += particleState[k][2];
                particleState[k][1] += particleState[k][3];
                // Each particle is a dotSize square centred on its whole-pixel position.
                g.fillRect((particleState[k][0] >> 16) - (dotSize >> 1), (particleState[k][1] >> 16) - (dotSize >> 1), dotSize, dotSize);
            }
        }
        particleTimer--;
    }

    // Draws the custom content of an entry
    private static int drawEntry(Graphics g, int screen, int kind, int text, int x, int y, boolean selected) {
        // Draws the custom content for custom kind kind at (x, y) and returns 0 in every path, so
        // drawScreen goes on to its usual drawing of the entry or item. Many kinds set redrawCount
        // to 1 so the screen keeps repainting.
        if (guard11 != SplashCanvas.keys[11]) return 0;

        // The width of text 93 in the current font serves as the cell width when placing numbers.
        int separatorWidth = getTextWidthAt(fontIndex, getRecordOffset(93, 0));
        switch (kind) {
            case 13: {
                g.setClip(0, 0, 176, 220);
                drawRecordRow(g, getRecordOffset(78, 0), 88, y, 17, true);
                break;
            }
            // Challenge description
            case 15:
                // Table 2 holds ten texts per challenge; nine of them are drawn, one line apart.
                GameData.drawBox(g, 10, y - fontHeights[fontIndex] * 3, 156, fontHeights[fontIndex] * 15);
                g.setClip(0, 0, 176, 220);
                for (int i7 = 0; i7 < 9; i7++) {
                    drawRecordRow(g, getRecordField(2, lineLengths[0] * 10 + i7), 88, y + fontHeights[fontIndex] * i7, 17, false);
                }
                // Locked or completed challenges get a white box with text 116 when completed or
                // text 103 when locked.
                if (lineLengths[0] >= unlockLevel || completedChallenges[lineLengths[0]] == 1) {
                    int boxY = y + fontHeights[1] * 9 + 2;
                    g.setColor(0);
                    g.fillRect(10, boxY - 1, 157, fontHeights[0] + 2);
                    g.setColor(-1);
                    g.fillRect(11, boxY, 155, fontHeights[0]);
                    setFontIndex(0);
                    int label;
                    if (completedChallenges[lineLengths[0]] == 1) {
                        label = getRecordOffset(116, 0);
                    } else {
                        label = getRecordOffset(103, 0);
                    }
                    drawRecordRow(g, label, 88, boxY - 1, 17, false);
                }
                redrawCount = 1;
                break;
            // Flag of the first team
            case 17:
            case 19:
            case 23:
            case 28:
            case 83:
            case 85: {
                // Flags are centred on x 88, three lines below y, using the team at the value's
                // teamOrder position.
                int fi = GameData.teamOrder[lineLengths[0]] * 4;
                int flagX = 88 - (flagsData[fi] & 0xff) / 2;
                int flagY = y + fontHeights[fontIndex] * 3;
                g.setClip(flagX, flagY, flagsData[fi] & 0xff, flagsData[fi + 1] & 0xff);
                g.drawImage(flags, flagX - (flagsData[fi + 2] & 0xff), flagY - (flagsData[fi + 3] & 0xff), Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 220);
                redrawCount = 1;
                break;
            }
            // Flag of the second team
            case 20:
            case 24:
            case 29: {
                int fi = GameData.teamOrder[lineLengths[1]] * 4;
                int flagX = 88 - (flagsData[fi] & 0xff) / 2;
                int flagY = y + fontHeights[fontIndex] * 3;
                g.setClip(flagX, flagY, flagsData[fi] & 0xff, flagsData[fi + 1] & 0xff);
                g.drawImage(flags, flagX - (flagsData[fi + 2] & 0xff), flagY - (flagsData[fi + 3] & 0xff), Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 220);
                redrawCount = 1;
                break;
            }
            // Squad table header
            case 33:
                // A name column 88 wide and two 44-wide columns for the batting and bowling
                // ratings, with headings from tables 8 and 7.
                drawTableBar(g, 0, y + 1, 88, 2);
                g.setClip(0, 0, 176, 220);
                drawRecordRow(g, getRecordField(8, 0), 5, y, 20, false);
                for (int i7 = 0; i7 < 2; i7++) {
                    int cx = 88 + 44 * i7;
                    drawTableBar(g, cx, y + 1, 44, 2);
                    g.setClip(0, 0, 176, 220);
                    drawRecordRow(g, getRecordField(7, i7), cx + 22, y, 17, false);
                }
                break;
            // Squad table rows
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47: {
                int style;
                // Kinds 34 to 47 are slots 0 to 13: style 3 for the marked slot, 5 for the
                // selected one, 0 for slots 11 to 13 and 1 for the rest.
                if (kind - 34 == swapFrom) {
                    style = 3;
                } else if (kind - 34 == selectedItem) {
                    style = 5;
                } else if (kind - 45 >= 0) {
                    style = 0;
                } else {
                    style = 1;
                }
                drawTableBar(g, 0, y + 1, 88, style);
                g.setClip(0, 0, 176, 220);
                // Player names are in table 5 at team id * 14 + player.
                drawRecordRow(g, getRecordField(5, GameData.teamIds[0] * 14 + slotOrder[kind - 34]), 5, y, 20, false);
                for (int i8 = 0; i8 < 2; i8++) {
                    int cx = 88 + 44 * i8;
                    drawTableBar(g, cx, y + 1, 44, style);
                    int total;
                    if (i8 == 0) {
                        total = GameData.battingStats[slotOrder[kind - 34]][1] + GameData.battingStats[slotOrder[kind - 34]][2] + GameData.battingStats[slotOrder[kind - 34]][3];
                    } else {
                        total = GameData.bowlingStats[slotOrder[kind - 34]][0] + GameData.bowlingStats[slotOrder[kind - 34]][1] + GameData.bowlingStats[slotOrder[kind - 34]][2];
                    }
                    // Rounds the average of three stats: the result gains one when twice the sum
                    // divided by three is odd, which happens when the sum leaves remainder 2.
                    // Example: 20 gives 40 / 3 = 13, odd, so 6 + 1 = 7; 22 gives 14, even, so 7.
                    int doubled = total << 1;
                    int rating;
                    // Average of three, rounded
                    if ((doubled / 3 & 1) == 1) {
                        rating = (doubled >> 1) / 3;
                        rating++;
                    } else {
                        rating = (doubled >> 1) / 3;
                    }
                    g.setClip(0, 0, 176, 220);
                    drawNumber(g, rating, cx + 22, y, 17);
                }
                break;
            }
            // Team score
            case 50:
                // The team name sits on a 132-wide bar and the score on the 44-wide bar beside it,
                // with text 93 between runs and wickets.
                drawTableBar(g, 0, y + 1, 132, 2);
                g.setClip(0, 0, 176, 220);
                drawRecordRow(g, getRecordField(3, GameData.teamIds[GameData.battingSide]), 5, y, 20, false);
                drawTableBar(g, 132, y + 1, 44, 2);
                g.setClip(0, 0, 176, 220);
                drawRecordRow(g, getRecordOffset(93, 0), 154, y, 17, false);
                if (GameData.gameEdition == 0) {
                    // Edition 0 puts runs left of the separator and wickets right; other editions
                    // swap them.
                    drawNumber(g, GameData.teamRuns[GameData.battingSide], 154 - separatorWidth * 2 + (separatorWidth >> 1), y, 24);
                    drawNumber(g, GameData.teamWickets[GameData.battingSide], 154 + separatorWidth * 2 - (separatorWidth >> 1), y, 20);
                    break;
                }
                drawNumber(g, GameData.teamWickets[GameData.battingSide], 154 - separatorWidth * 2 + (separatorWidth >> 1), y, 24);
                drawNumber(g, GameData.teamRuns[GameData.battingSide], 154 + separatorWidth * 2 - (separatorWidth >> 1), y, 20);
                break;
            case 51: {
                drawTableBar(g, 0, y + 1, 132, 2);
                g.setClip(0, 0, 176, 220);
                drawRecordRow(g, getRecordField(9, 0), 5, y, 20, false);
                drawTableBar(g, 132, y + 1, 44, 2);
                int label = getRecordField(9, 5);
                g.setClip(0, 0, 176, 220);
                drawRecordRow(g, label, 154, y, 17, false);
                break;
            }
            // Scorecard rows
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115: {
                int slot;
                // Scorecard kinds 52 to 62 on screen 41 and 105 to 115 elsewhere both give slots 0
                // to 10.
                if (screen == 41) {
                    slot = kind - 52;
                } else {
                    slot = kind - 105;
                }
                int style;
                // The two batsmen at the crease get style 5 unless sides are changing; slots with
                // activeFlags 0 get style 0.
                if (!pendingSwap && (slot == GameData.battingPositionOf(GameData.creaseBatsmen[0]) || slot == GameData.battingPositionOf(GameData.creaseBatsmen[1]))) {
                    style = 5;
                } else if (GameData.activeFlags[GameData.battingSide][slot] == 0) {
                    style = 0;
                } else {
                    style = 1;
                }
                drawTableBar(g, 0, y + 1, 132, style);
                g.setClip(0, 0, 176, 220);
                // slotOrderTable maps the batting position to a squad slot for the name.
                drawRecordRow(g, getRecordField(5, GameData.teamIds[GameData.battingSide] * 14 + slotOrderTable[GameData.battingSide][slot]), 5, y, 20, false);
                int scoreStyle;
                if (!pendingSwap && (slot == GameData.battingPositionOf(GameData.creaseBatsmen[0]) || slot == GameData.battingPositionOf(GameData.creaseBatsmen[1]))) {
                    scoreStyle = 5;
                } else if (GameData.activeFlags[GameData.battingSide][slot] == 0) {
                    scoreStyle = 4;
                } else {
                    scoreStyle = 3;
                }
                drawTableBar(g, 132, y + 1, 44, scoreStyle);
                int first = GameData.battingPositionOf(GameData.creaseBatsmen[0]);
                int second = GameData.battingPositionOf(GameData.creaseBatsmen[1]);
                int last;
                if (first > second) {
                    last = first;
                } else {
                    last = second;
                }
                int lastBatted;
                // During a change of sides the count of slots that batted comes from
                // lastBattedSlots; if that read throws, the higher crease position is used.
                try {
                    if (pendingSwap) {
                        lastBatted = GameData.lastBattedSlots[GameData.battingSide];
                    } else {
                        lastBatted = last;
                    }
                } catch (Exception e1) {
                    lastBatted = last;
                }
                // Scores show only for slots that have batted. During the result view that count
                // comes from the team's lastBattedSlots.
                if (slot <= lastBatted) {
                    // Runs are drawn right-aligned at x 171, and for a slot with a dismissal type
                    // of 0 or more, that type's text from table 19 goes at x 137.
                    int score = GameData.batsmanRuns[GameData.battingSide][slot];
                    g.setClip(0, 0, 176, 220);
                    drawNumber(g, score, 171, y, 24);
                    if (GameData.dismissalTypes[GameData.battingSide][slot] >= 0) {
                        drawRecordRow(g, getRecordField(19, GameData.dismissalTypes[GameData.battingSide][slot]), 137, y, 20, false);
                    }
                }
                break;
            }
            // Extras
            case 63: {
                // The last row shows text 124 and the team's extras.
                drawTableBar(g, 0, y + 1, 132, 1);
                g.setClip(0, 0, 176, 220);
                drawRecordRow(g, getRecordOffset(124, 0), 127, y, 24, false);
                drawTableBar(g, 132, y + 1, 44, 3);
                int extras = GameData.teamExtras[GameData.battingSide];
                g.setClip(0, 0, 176, 220);
                drawNumber(g, extras, 171, y, 24);
                break;
            }
            // Toss result
            case 67: {
                // The toss result is placed around the screen's middle, y 110, and does not use y.
                int top = 110 - fontHeights[fontIndex] * 2;
                // A won toss shows its message and moves on to screen 44, where the player picks, after drawing.
                if (tossLosingCall == 1 && tossCall == 0 || tossLosingCall == 0 && tossCall == 1) {
                    g.setClip(0, 0, 176, 220);
                    drawRecordRow(g, getRecordOffset(98, 0), 88, top, 17, false);
                    drawRecordRow(g, getRecordOffset(99, 0), 88, top + fontHeights[fontIndex], 17, false);
                    nextScreen = 44;
                    break;
                }
                g.setClip(0, 0, 176, 220);
                // When the opponent won the toss, this draws its name and texts 106 and 107, then
                // text 84 if the player bats or text 85 if the player bowls.
                drawRecordRow(g, getRecordField(3, GameData.teamIds[1]), 88, top, 17, false);
                drawRecordRow(g, getRecordOffset(106, 0), 88, top + fontHeights[fontIndex], 17, false);
                drawRecordRow(g, getRecordOffset(107, 0), 88, top + fontHeights[fontIndex] * 2, 17, false);
                int label;
                if (GameData.humanBatting == 1) {
                    label = getRecordOffset(84, 0);
                } else {
                    label = getRecordOffset(85, 0);
                }
                drawRecordRow(g, label, 88, top + fontHeights[fontIndex] * 3, 17, false);
                break;
            }
            // Bowler table header
            case 71:
                // Bowler header: a name column and four 22-wide columns titled from fields 1 to 4
                // of table 8.
                drawTableBar(g, 0, y + 1, 88, 2);
                g.setClip(0, 0, 176, 220);
                drawRecordRow(g, getRecordField(8, 0), 5, y, 20, false);
                for (int i7 = 0; i7 < 4; i7++) {
                    int cx = 88 + 22 * i7;
                    drawTableBar(g, cx, y + 1, 22, 2);
                    g.setClip(0, 0, 176, 220);
                    drawRecordRow(g, getRecordField(8, i7 + 1), cx + 11, y, 17, false);
                }
                break;
            // Bowler table rows
            case 72:
            // Kinds 72 to 79 are rows 0 to 7 of selectableItems; empty rows draw nothing.
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
                if (selectableItems[kind - 72] != -1) {
                    int row = kind - 72;
                    int style;
                    // Bowlers of the wrong type for modes 6 and 7 get style 3; otherwise the
                    // selected row gets 5 and the others alternate 0 and 1.
                    if (gameMode == 6 && !GameData.isPaceBowler(selectableItems[row]) || gameMode == 7 && GameData.isPaceBowler(selectableItems[row])) {
                        style = 3;
                    } else if (row == selectedItem) {
                        style = 5;
                    } else {
                        style = row % 2;
                    }
                    drawTableBar(g, 0, y + 1, 88, style);
                    g.setClip(0, 0, 176, 220);
                    drawRecordRow(g, getRecordField(5, GameData.teamIds[0] * 14 + selectableItems[row]), 5, y, 20, false);
                    for (int i8 = 0; i8 < 3; i8++) {
                        int cx = 88 + 22 * i8;
                        drawTableBar(g, cx, y + 1, 22, style);
                        g.setClip(0, 0, 176, 220);
                        drawNumber(g, GameData.bowlingStats[selectableItems[row]][0 + i8], cx + 11, y, 17);
                    }
                    // The rating column uses styles 4 and 3 on alternating rows.
                    int ratingStyle;
                    if (gameMode == 6 && !GameData.isPaceBowler(selectableItems[row]) || gameMode == 7 && GameData.isPaceBowler(selectableItems[row])) {
                        ratingStyle = 3;
                    } else if (row == selectedItem) {
                        ratingStyle = 5;
                    } else {
                        ratingStyle = 4 - row % 2;
                    }
                    drawTableBar(g, 154, y + 1, 22, ratingStyle);
                    // Uses the same rounding as the squad table.
                    int total = GameData.bowlingStats[selectableItems[row]][0] + GameData.bowlingStats[selectableItems[row]][1] + GameData.bowlingStats[selectableItems[row]][2];
                    int doubled = total << 1;
                    int rating;
                    if ((doubled / 3 & 1) == 1) {
                        rating = (doubled >> 1) / 3;
                        rating++;
                    } else {
                        rating = (doubled >> 1) / 3;
                    }
                    g.setClip(0, 0, 176, 220);
                    drawNumber(g, rating, 165, y, 17);
                }
                break;
            // Field placement preview
            case 81: {
                // Draws the pitch centred at (88, 110). The keeper, the bowler at a run-up that
                // depends on isPaceBowler, and nine fielders for the chosen setting are projected
                // by GameData.projectOverview and drawn as small squares in the fielding team's
                // palette colour.
                g.drawImage(isoPitch, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
                // The preview follows the field setting value as it changes.
                GameData.fieldSetting = lineLengths[0];
                int[] keeper = GameData.projectOverview(0, 1949, 0, 110);
                g.setColor(GameData.palette[GameData.teamIds[1 - GameData.battingSide]]);
                g.fillRect(keeper[0] - 1, keeper[1] - 1, 3, 3);
                int runUpY;
                if (GameData.isPaceBowler(GameData.currentBowler)) {
                    runUpY = -3384;
                } else {
                    runUpY = -2256;
                }
                int[] bowler = GameData.projectOverview(0, runUpY, 0, 110);
                g.fillRect(bowler[0] - 1, bowler[1] - 1, 4, 4);
                for (int i8 = 0; i8 < 9; i8++) {
                    // Each fielder's x is negated before projection.
                    int[] fielder = GameData.projectOverview(-fielderPos[GameData.fieldSetting * 9 * 2 + i8 * 2], fielderPos[GameData.fieldSetting * 9 * 2 + i8 * 2 + 1], 0, 110);
                    g.fillRect(fielder[0] - 1, fielder[1] - 1, 3, 3);
                }
                redrawCount = 1;
                break;
            }
            // Tournament draw
            case 88: {
                // Example: 8 pairings with 4 rows and pageFirstPair 4 give end 8; end is capped at
                // the number of pairings.
                setFontIndex(0);
                int end;
                if ((end = pageFirstPair + pageRows) > teamsInDraw >> 1) {
                    end = pageFirstPair + ((teamsInDraw >> 1) - pageFirstPair);
                }
                for (int pair = pageFirstPair; pair < end; pair++) {
                    if (selectedPairs[pair * 2] != -1) {
                        // Rows start two big-font lines down and are rowHeight apart.
                        int rowY = (fontHeights[2] << 1) + (pair - pageFirstPair) * rowHeight;
                        int left = selectedPairs[pair * 2] * 4;
                        // The left flag ends at x 78 and the right one starts at x 98, with text
                        // 92 centred between them.
                        int leftX = 78 - (flagsData[left] & 0xff);
                        g.setClip(leftX, rowY, flagsData[left] & 0xff, flagsData[left + 1] & 0xff);
                        g.drawImage(flags, leftX - (flagsData[left + 2] & 0xff), rowY - (flagsData[left + 3] & 0xff), Graphics.TOP | Graphics.LEFT);
                        int right = selectedPairs[pair * 2 + 1] * 4;
                        g.setClip(98, rowY, flagsData[right] & 0xff, flagsData[right + 1] & 0xff);
                        g.drawImage(flags, 98 - (flagsData[right + 2] & 0xff), rowY - (flagsData[right + 3] & 0xff), Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 176, 220);
                        drawRecordRow(g, getRecordField(4, selectedPairs[pair * 2]), 78 - ((flagsData[right] & 0xff) >> 1), rowY + (flagsData[right + 1] & 0xff),
                                17, true);
                        drawRecordRow(g, getRecordOffset(92, 0), 88, rowY + ((flagsData[right + 1] & 0xff) >> 1) - (fontHeights[0] >> 1), 17, true);
                        drawRecordRow(g, getRecordField(4, selectedPairs[pair * 2 + 1]), 98 + ((flagsData[right] & 0xff) >> 1),
                                rowY + (flagsData[right + 1] & 0xff), 17, true);
                    }
                }
                // The pairing that holds the player's team sets the next opponent, on any page.
                for (int pair = 0; pair < teamsInDraw >> 1; pair++) {
                    if (selectedPairs[pair * 2] == GameData.teamIds[0]) {
                        GameData.teamIds[1] = selectedPairs[pair * 2 + 1];
                    } else if (selectedPairs[pair * 2 + 1] == GameData.teamIds[0]) {
                        GameData.teamIds[1] = selectedPairs[pair * 2];
                    }
                }
                setFontIndex(2);
                break;
            }
            case 98: {
                int top = y + fontHeights[fontIndex] * 5;
                for (int i8 = 0; i8 < 4; i8++) {
                    drawRecordRow(g, getRecordField(14, lineLengths[0] * 4 + i8), 88, top + fontHeights[fontIndex] * i8, 17, true);
                }
                redrawCount = 1;
                break;
            }
            case 100:
                redrawCount = 1;
                break;
            // Match result
            case 102:
                // For each team this draws the name, the flag below it and drawTeamScore under the
                // flag, and the next team starts two lines lower.
                for (int team = 0; team < 2; team++) {
                    drawRecordRow(g, getRecordField(3, GameData.teamIds[team]), 88, y, 17, false);
                    int flagY = y + (fontHeights[0] + 3);
                    int fi = GameData.teamIds[team] * 4;
                    int flagX = 88 - ((flagsData[fi] & 0xff) >> 1);
                    g.setClip(flagX, flagY, flagsData[fi] & 0xff, flagsData[fi + 1] & 0xff);
                    g.drawImage(flags, flagX - (flagsData[fi + 2] & 0xff), flagY - (flagsData[fi + 3] & 0xff), Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 176, 220);
                    int scoreY = flagY + ((flagsData[fi + 1] & 0xff) + 1);
                    drawTeamScore(g, team, scoreY);
                    y = scoreY + (fontHeights[0] << 1);
                }
                // On equal runs the tie-break text chosen by getWinner is added.
                if (GameData.teamRuns[0] == GameData.teamRuns[1]) {
                    drawRecordRow(g, getRecordField(18, tieBreakText), 88, y, 17, true);
                }
                break;
            // Credits
            case 117:
                // The clip keeps the credits between the title area and the soft key bar.
                g.setClip(0, fontHeights[2] + 10, 176, 220 - (fontHeights[2] << 1) - 10);
                for (int i7 = 0; i7 < 10; i7++) {
                    drawRecordRow(g, getRecordField(24, i7), 88, creditsScroll + fontHeights[0] * i7, 17, false);
                }
                creditsScroll--;
                // Credits rise one pixel a frame until the fifth line reaches y 110, then stay
                // there.
                if (creditsScroll + fontHeights[0] * 5 <= 110) {
                    creditsScroll++;
                }
                break;
            default:
                break;
        }
        // Selected custom entries step frameIndex (0..2, read nowhere) every second call and keep the
        // screen repainting.
        if (selected && screen != 35 && screen != 45 && screen != 51 && screen != 52 && screen != 40 && screen != 46 && screen != 41) {
            frameTick--;
            if (frameTick < 0) {
                frameTick = 1;
                frameIndex++;
                if (frameIndex > 2) {
                    frameIndex = 0;
                }
            }
            redrawCount = 1;
            g.setClip(0, 0, 176, 220);
        }
        return 0;
    }

    /**
     * Draws a bar of width width from the three parts of style style. Example: x 0, width 88, a
     * middle tile of 8 and a right cap of 4: tiles go at 8, 16 and so on up to 80, then the right
     * cap at 84.
     */
    private static void drawTableBar(Graphics g, int x, int y, int width, int style) {
        if (guard9 != SplashCanvas.keys[9]) return;
        int partX = x;
        // 18 bytes per style, 6 per part.
        int part = style * 3 * 6;
        g.setClip(partX, y, tableBarData[part], tableBarData[part + 1]);
        g.drawImage(tableBars, partX - tableBarData[part + 2], y - tableBarData[part + 3], Graphics.TOP | Graphics.LEFT);
        part = style * 3 * 6 + 6;
        for (partX = x + tableBarData[part]; partX < x + width - tableBarData[part + 6]; partX += tableBarData[part]) {
            g.setClip(partX, y, tableBarData[part], tableBarData[part + 1]);
            g.drawImage(tableBars, partX - tableBarData[part + 2], y - tableBarData[part + 3], Graphics.TOP | Graphics.LEFT);
        }

        part = style * 3 * 6 + 12;
        partX = x + width - tableBarData[part];
        g.setClip(partX, y, tableBarData[part], tableBarData[part + 1]);
        g.drawImage(tableBars, partX - tableBarData[part + 2], y - tableBarData[part + 3], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Works like drawTableBar, with a slice of selectionBg behind the bar and every part raised by
     * its byte 5.
     */
    private static void drawBarEntry(Graphics g, Image image, byte[] barData, int x, int y, int width, int style, int item) {
        if (guard11 != SplashCanvas.keys[11]) return;

        int part = style * 3 * 6;
        int partX = x;
        g.setClip(x, y, width, barData[part + 1]);
        // The background is shifted up by item times the bar height, so each item shows its own
        // band of selectionBg.
        g.drawImage(selectionBg, 0, y - barData[part + 1] * item, Graphics.TOP | Graphics.LEFT);
        g.setClip(partX, y - barData[part + 5], barData[part], barData[part + 1]);
        g.drawImage(image, partX - barData[part + 2], (y - barData[part + 3]) - barData[part + 5], Graphics.TOP | Graphics.LEFT);
        part = (style * 3 * 6) + 6;
        for (partX = x + barData[part]; partX < (x + width - barData[part + 6]); partX += barData[part]) {
            g.setClip(partX, y - barData[part + 5], barData[part], barData[part + 1]);
            g.drawImage(image, partX - barData[part + 2], (y - barData[part + 3]) - barData[part + 5], Graphics.TOP | Graphics.LEFT);
        }

        part = (style * 3 * 6) + 12;
        partX = (x + width) - barData[part];
        g.setClip(partX, y - barData[part + 5], barData[part], barData[part + 1]);
        g.drawImage(image, partX - barData[part + 2], (y - barData[part + 3]) - barData[part + 5], Graphics.TOP | Graphics.LEFT);
    }

    // Draws one team's runs and wickets, or runs and "all out", centred on x 88
    private static void drawTeamScore(Graphics g, int team, int y) {
        if (guard12 != SplashCanvas.keys[12]) return;

        int separatorWidth = getTextWidthAt(fontIndex, getRecordOffset(93, 0));
        int runDigits;
        // Runs of 100 or more count as three digits.
        if (GameData.teamRuns[team] >= 100) {
            runDigits = 3;
        } else if (GameData.teamRuns[team] >= 10) {
            runDigits = 2;
        } else {
            runDigits = 1;
        }
        int scoreWidth;
        if (GameData.teamWickets[team] <= 9) {
            // Example: 123 for 4 with a cell width of 6 gives (3 + 8) * 6 = 66, so x starts at 55;
            // text 113 goes at 55 + 18 + 12 = 85, and the wickets at 85 + 30 = 115.
            scoreWidth = (runDigits + 8) * separatorWidth;
        } else {
            scoreWidth = runDigits * separatorWidth + getTextWidthAt(fontIndex, getRecordOffset(114, 0));
        }
        int startX = 88 - (scoreWidth >> 1);
        drawNumber(g, GameData.teamRuns[team], startX, y, 20);
        int next = startX + (runDigits * separatorWidth + (separatorWidth << 1));
        if (GameData.teamWickets[team] <= 9) {
            drawRecordRow(g, getRecordOffset(113, 0), next, y, 20, false);
            drawNumber(g, GameData.teamWickets[team], next + separatorWidth * 5, y, 20);
            return;
        }
        // Ten or more wickets replace text 113 and the count with text 114.
        drawRecordRow(g, getRecordOffset(114, 0), next, y, 20, false);
    }

    /**
     * Reads the first record of store number store into a 1024-byte buffer. A missing store or a read error
     * leaves the current values unchanged. Returns 1 only when the store could be opened.
     */
    private static int loadRecords(int store) {
        if (guard11 != SplashCanvas.keys[11]) return 0;

        RecordStore recordStore = null;
        try {
            if (store >= 0) {
                // The store is opened without creating it, so a missing store throws and is caught
                // below.
                recordStore = RecordStore.openRecordStore(recordStoreNames[store], false);
                byte[] buffer = new byte[1024];
                // Reads the first record the enumeration returns; saveRecords keeps a single
                // record per store.
                recordStore.getRecord(recordStore.enumerateRecords(null, null, false).nextRecordId(), buffer, 0);
                int pos = 0;
                if (store == 0) {
                    // Options layout: two option ints, unlockLevel at byte 8, then nine challenge
                    // flag bytes from byte 12.
                    for (int k = 0; k < 2; k++) {
                        savedOptions[k] = readIntBE(buffer, pos);
                        pos += 4;
                    }
                    unlockLevel = readIntBE(buffer, 8);
                    pos += 4;
                    for (int challenge = 0; challenge < 9; challenge++) {
                        completedChallenges[challenge] = buffer[pos];
                        pos++;
                    }
                } else {
                    // Game layout: 14 slot ints, 2x14 table ints, gameMode, 16 draw ints,
                    // matchCount and teamsInDraw (244 bytes), then GameData's own state.
                    for (int slot = 0; slot < slotOrder.length; slot++) {
                        slotOrder[slot] = readIntBE(buffer, pos);
                        pos += 4;
                    }
                    for (int side = 0; side < 2; side++) {
                        for (int slot = 0; slot < slotOrderTable[side].length; slot++) {
                            slotOrderTable[side][slot] = readIntBE(buffer, pos);
                            pos += 4;
                        }
                    }
                    gameMode = readIntBE(buffer, pos);
                    pos += 4;
                    for (int n = 0; n < selectedPairs.length; n++) {
                        selectedPairs[n] = readIntBE(buffer, pos);
                        pos += 4;
                    }
                    matchCount = readIntBE(buffer, pos);
                    pos += 4;
                    teamsInDraw = readIntBE(buffer, pos);
                    pos += 4;
                    GameData.readState(buffer, pos);
                }
            }
        } catch (Exception _ex) {
        }
        // The store is closed whether or not the read worked.
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception _ex) {
            }
            return 1;
        }
        return 0;
    }

    // Saves settings (0) or the game mode state (1-3)
    public static void saveRecords(int store) {
        if (guard9 != SplashCanvas.keys[9]) return;
        RecordStore recordStore = null;
        System.gc();
        byte[] buffer = new byte[1024];
        int pos = 0;

        // A negative store returns before anything is written.
        if (store < 0) return;
        if (store == 0) {
            for (int j = 0; j < 2; j++) {
                pos = writeIntBE(buffer, pos, savedOptions[j]);
            }
            // The flag bytes follow unlockLevel from byte 12, matching loadRecords.
            int flagPos = writeIntBE(buffer, pos, unlockLevel);
            for (int challenge = 0; challenge < 9; challenge++) {
                buffer[flagPos] = completedChallenges[challenge];
                flagPos++;
            }
        } else if (store > 0) {
            for (int slot = 0; slot < slotOrder.length; slot++) {
                pos = writeIntBE(buffer, pos, slotOrder[slot]);
            }
            for (int side = 0; side < 2; side++) {
                for (int slot = 0; slot < slotOrderTable[side].length; slot++) {
                    pos = writeIntBE(buffer, pos, slotOrderTable[side][slot]);
                }
            }
            int pairPos = writeIntBE(buffer, pos, gameMode);
            for (int n = 0; n < selectedPairs.length; n++) {
                pairPos = writeIntBE(buffer, pairPos, selectedPairs[n]);
            }
            // The calls nest so matchCount and teamsInDraw are written in order before GameData
            // appends its state.
            GameData.writeState(buffer, writeIntBE(buffer, writeIntBE(buffer, pairPos, matchCount), teamsInDraw));
        }
        try {
            // Deleting the old store first leaves exactly one 1024-byte record, the one
            // loadRecords reads; a missing store is ignored.
            RecordStore.deleteRecordStore(recordStoreNames[store]);
        } catch (Exception _ex) {
        }
        try {
            // Creates the store if needed; write errors are ignored.
            recordStore = RecordStore.openRecordStore(recordStoreNames[store], true);
            recordStore.addRecord(buffer, 0, 1024);
        } catch (Exception _ex) {
        }
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception _ex) {
            }
        }
    }
}
