import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

/**
 * Menu front end: loads fonts and the binary menu layout, draws screens, handles keys and persists
 * options and game-mode progress. All state is static, so one instance serves the whole program.
 */
public final class MenuScreen {

    private static Canvas gameData;
    public static Image backgroundImage;
    private static Image[] menuIcons;
    private static Image cursorImage;
    /**
     * Little-endian binary read by readInt. It starts with a count and (id, offset) pairs, which
     * lead to sections of tables of 4-byte offsets. Section 1 holds texts, section 2 screen
     * records, section 4 row layouts and section 0 single strings.
     */
    public static byte[] screenData; // Menu layout and text data
    /**
     * Indices 0 and 1 double as the value of option items (one per selectable item). From index 2
     * on they hold wrapped line lengths, so option values and wrapped text must not both need the
     * low slots on one screen.
     */
    private static int[] lineLengths;
    private static Image[] fontImages;
    private static byte[][] fontMetrics;
    public static int fontIndex; // Current font identifier
    private static int[] fontSpacing;
    public static int[] fontHeights;
    private static int screenId; // Active screen id
    private static int scrollOffset; // Horizontal scroll offset
    private static int maxScroll; // Scroll limit
    private static int pageStart; // Items page start index
    private static int selectedItem; // Selected menu item
    private static int scrollIndex; // Item scroll index
    private static int needsRedraw; // Set when content does not fit its area
    public static int nextScreen; // New screen id
    /**
     * Despite the names, this flag and wrapSelection follow the layout flag bits read in
     * openScreen: bit 1 clears this one, bit 2 clears wrapSelection.
     */
    private static boolean ascending; // Selection wraps around the ends
    private static boolean wrapSelection; // Selected item uses its own color
    private static boolean needsSave;
    private static boolean skipRecordWrite;
    private static int itemCount; // Total selectable items
    private static int itemsOffset; // Offset of item list
    private static int selectableRows;
    private static int rowsOffset; // Offset of row records base
    private static short[] rowPositions; // Y positions of rows
    private static int entryCount; // Total item entries
    private static int entriesOffset; // Offset of entry list
    private static int lineScroll; // Current scrolling position of text
    private static int lineCount; // Text lines
    public static int redrawCount; // Repeat drawing screen this many times
    private static int centerOffset;
    private static int scrollDir; // Scroll direction
    private static int cursorRange;
    private static int navMode;
    /**
     * Bit 0 of each value is the off flag: 0 enables sound effects or music, 1 disables them.
     */
    public static int[] savedOptions = {1, 1}; // Current options
    private static Image menuArrows;
    private static byte[] arrowData;
    private static Image tableBars;
    private static byte[] tableBarData;
    private static Image blueBars;
    private static byte[] blueBarData;
    private static Image redBars;
    private static byte[] redBarData;
    private static Image selectionBg;
    private static Image menuOverlay;
    private static short[] fielderPos;
    private static Image isoPitch;
    private static Image flags;
    private static byte[] flagsData;
    public static int optionIndex = 0;
    public static String[] recordStoreNames = {"ic_opt", "ic_chal", "ic_ltd", "ic_tour"};
    public static int[] slotOrder;
    private static int[] selectableItems;
    public static int[][] slotOrderTable;
    private static int swapFrom;
    private static int swapState;
    private static int columnIndex;
    public static int screenMode;
    public static int pendingSelectionValue;
    private static int optionState;
    private static int optionFlag;
    private static boolean mirroredBlink;
    /**
     * Number of challenges open to play. Challenge n is playable while n <= unlockLevel - 1, so 2
     * opens challenges 0 and 1.
     */
    private static int unlockLevel = 2;
    /**
     * One byte per challenge (9 challenges); 1 marks a completed challenge and selects the
     * completed label on the challenge screen.
     */
    private static byte[] recordFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int pendingSelection;
    private static int winnerIndex;
    private static int blinkOffset;
    private static int blinkStep = 1;
    private static int frameIndex;
    private static int frameTick;
    public static int tournamentState;
    public static int[] optionDefaults = {1, 1, 1, 1, 46, 41};
    public static boolean pendingSwap;
    public static boolean pendingFlag;
    /**
     * Team ids of the tournament draw, read in pairs (2k, 2k+1). -1 is an empty slot, and filled
     * slots are kept packed at the front.
     */
    private static int[] selectedPairs = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private static int matchCount;
    private static int pairCount;
    private static int creditsScroll;
    private static int pageIndex;
    private static int pageRows;
    private static int rowHeight;
    public static int[][] particleState;
    private static int particleTimer;
    private static int particleColor;
    private static int stackDepth;
    /**
     * Screen ids walked by stackDepth in handleEvent actions 6 to 11; stackDepth must stay within
     * 0..19 when used as an index.
     */
    private static int[] screenIds = {12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};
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
    public static boolean mirrored = false;

    public static int guard8 = 15320;
    public static int guard9 = 61498;
    public static int guard10 = 32889;
    public static int guard11 = 59591;
    public static int guard12 = 64923;
    public static int guard13 = 36107;

    /**
     * Order matters here. Fonts must load before anything measures text, and the option store is
     * read before the sound flags are applied from savedOptions.
     */
    public MenuScreen(Canvas MatchScreen, MIDlet midlet) {
        this.midlet = midlet;
        gameData = MatchScreen;
        loadFonts();
        /* allocate enough space for all lines of text being processed in the current screen */
        lineLengths = new int[151];
        System.gc();
        /* Slot order (for team creation) */
        slotOrder = new int[14];
        slotOrderTable = new int[2][14];
        for (int i = 0; i < 14; i++) {
            slotOrder[i] = i;
        }
        for (int j = 0; j < 2; j++) {
            for (int l1 = 0; l1 < 14; l1++) {
                slotOrderTable[j][l1] = l1;
            }
        }
        /* Load game records */
        loadRecords(0);
        try {
            // The two variants ship menu data of different byte sizes; the second argument is the
            // expected length.
            if (GameData.gameEdition == 0) {
                screenData = GameData.loadResource(new StringBuffer().append("/menu").append(GameData.editionSuffix).append(".bin").toString(), 0x4a28);
            } else {
                screenData = GameData.loadResource(new StringBuffer().append("/menu").append(GameData.editionSuffix).append(".bin").toString(), 0x4a38);
            }
            GameData.overheadBgImage = ((BLIC2007) this.midlet).loadImage(new StringBuffer().append("/overheadbg").append(GameData.editionSuffix).append(".png").toString());
        } catch (Exception _ex) {
        }
        // A cleared bit 0 enables the channel, so stored 1 means off.
        SoundPlayer.setSfxEnabled((savedOptions[0] & 1) == 0);
        SoundPlayer.setMusicEnabled((savedOptions[1] & 1) == 0);
    }

    /**
     * Loading is split into steps so the caller can spread it over several frames. Each step
     * number loads one group of assets, and unknown steps only reach the common tail. Returns 0 if
     * the step threw and 1 otherwise.
     */
    public final int showScreen(int i) {
        if (guard9 != SplashCanvas.keys[9]) return 0;
        int j = 1;

        try {
            switch (i) {
                // Pitch, flags and overlay images
                case 0:
                    System.gc();
                    // Some images are only needed outside a match, or outside a pending selection.
                    // They are skipped then to save heap, so draw paths that use them must not run
                    // in those states.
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
                    cursorImage = ((BLIC2007) midlet).loadImage("/mys.png");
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
                    particleState = new int[50][4];
                    rowPositions = new short[0x97];
                    break;
                // Selectable player list
                case 6:
                    selectableItems = new int[10];
                    swapFrom = -1;
                    swapState = 0;
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
            j = 0;
        }
        // Last step: start the music and open the first screen
        if (i == 8) {
            SoundPlayer.playMidi(0, true);
            handleAction();
            System.gc();
        }
        // cursorRange is the tallest glyph in a single string of the big font. centerOffset starts
        // at half of it, which is the fully open state of the soft-key squash animation.
        cursorRange = getTextLinesAt(2, getRecordOffset(9, 0));
        centerOffset = cursorRange >> 1;
        navMode = 0;
        return j;
    }

    /**
     * Picks the first screen to show from the mode and the outcome of the last match. The checks
     * run in priority order, and the first match returns.
     */
    private static void handleAction() {
        if (guard10 != SplashCanvas.keys[10]) return;

        if (screenMode == 0 && GameData.challengeResult == 1) {
            // Winning the newest unlocked challenge opens the next one. Challenge 8 is the last,
            // so it never raises the level past 9.
            if (unlockLevel - 1 == GameData.challengeIndex && GameData.challengeIndex != 8) {
                unlockLevel++;
            }
            recordFlags[GameData.challengeIndex] = 1;
            saveRecords(0);
            openScreen(53, 0);
            return;
        }
        if (screenMode == 0 && GameData.challengeResult == 2) {
            openScreen(54, 0);
            return;
        }
        if (screenMode == 4) {
            openScreen(50, 0);
            return;
        }
        if (screenMode == 5 && !GameData.battingInProgress) {
            openScreen(19, 0);
            return;
        }
        if (screenMode == 6) {
            openScreen(26, 0);
            return;
        }
        if (screenMode == 7) {
            openScreen(31, 0);
            return;
        }
        if (GameData.bowlingInProgress && !pendingSwap && !pendingFlag) {
            buildSelection();
            openScreen(45, 0);
            return;
        }
        if (!GameData.battingInProgress && !pendingSwap && !pendingFlag) {
            if (GameData.firstMenuLoad) {
                openScreen(0, 0);
                return;
            }
            openScreen(1, 0);
            return;
        }
        // Before the scorecard opens, the shown team flips so the innings just finished is the one
        // displayed.
        if (pendingSwap) {
            GameData.battingSide = 1 - GameData.battingSide;
        }
        openScreen(41, 0);
    }

    /**
     * Drops the menu assets so a match can reuse the heap. Fonts, screenData and the
     * backgroundImage are kept, so the text paths still work.
     */
    public static void releaseImages() {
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
            cursorImage = null;
            tableBarData = null;
            flagsData = null;
            blueBarData = null;
            redBarData = null;
            arrowData = null;
            particleState = null;
            rowPositions = null;
            selectableItems = null;
            System.gc();
        } catch (Exception _ex) {
        }
    }

    /**
     * Sums the advance widths of a byte string in the given font. Accented letters use the width
     * of their base letter, and unmapped glyphs (255), space (32) and '.' (46) use glyph 0's
     * width. Example: spacing 1, glyph widths 5 and 6 give 5+1+6+1 = 13.
     */
    private static int measureText(int font, byte[] text, int offset, int length) {
        if (guard9 != SplashCanvas.keys[9]) return 0;
        int width = 0;

        for (int n = 0; n < length; n++) {
            // Map lower case accented characters to upper case
            int ch;
            if ((ch = text[n + offset] & 0xff) >= 224 && ch <= 252) {
                ch -= 32;
            }
            if (ch >= 192 && ch <= 220) {
                ch = accentTable[ch - 192 << 1];
            }

            int glyph;
            // The first 256 bytes of a metrics block map a character code to a glyph number.
            // Per-glyph records of 6 bytes start at 256: width, height, source x, source y, an
            // unused byte here, and the height above the baseline.
            if ((glyph = fontMetrics[font][ch] & 0xff) == 255 || glyph == 32 || glyph == 46) {
                glyph = 0;
            }
            width += fontMetrics[font][glyph * 6 + 0 + 256] + fontSpacing[font];
        }
        return width;
    }

    /**
     * Tallest glyph height among the characters, or -1 for an empty range. The result feeds
     * cursorRange for the soft-key squash.
     */
    private static int maxGlyphHeight(int font, byte[] text, int offset, int length) {
        if (guard10 != SplashCanvas.keys[10]) return 0;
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
     * narrows the clip. When clipped is set, each glyph shows only a band of 2*centerOffset pixels
     * around its vertical middle, which gives the squash effect of the selection animation.
     */
    private static void drawTextBlock(int font, Graphics g, byte[] text, int offset, int length, int x, int y, int anchor, boolean clipped) {
        if (guard8 != SplashCanvas.keys[8]) return;

        // These screens draw tables and lists that must never squash, so the animation clip is
        // forced off.
        if (screenId == 36 || screenId == 37 || screenId == 38 || screenId == 39 || screenId == 46 || screenId == 40 || screenId == 47 || screenId == 48 || screenId == 43) {
            clipped = false;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Anchors follow the Graphics constants: 8 RIGHT, 1 HCENTER and 0x20 BOTTOM shift the
        // start point. 20 (TOP|LEFT) needs no measuring at all.
        if (anchor != 20) { // not TOP | LEFT
            int width = measureText(font, text, offset, length);
            if ((anchor & 8) != 0) {
                x -= width;
            } else if ((anchor & 1) != 0) {
                x -= width >> 1;
            }
            if ((anchor & 0x20) != 0) {
                y -= fontHeights[font];
            }
        }
        // Glyphs stand on this baseline; each one's top is the baseline minus byte 5 of its
        // record.
        int baseline = y + fontHeights[font];
        int metricsLength = fontMetrics[font].length;
        for (int n = 0; n < length; n++) {
            int ch;
            if ((ch = text[n + offset] & 0xff) >= 224 && ch <= 252) {
                ch -= 32;
            }
            // Draw the accent glyph, then fall through to the base letter
            if (ch >= 192 && ch <= 220 && ch != 199 && ch != 209) {
                // Accent glyphs are the last five records of the font. Example: 546 metric bytes
                // give (546-256)/6 = 48 glyphs, so accent 2 is glyph 45.
                int accent = (metricsLength - 256) / 6 - 5 + accentTable[(ch - 192 << 1) + 1];
                int base = accent * 6 + 256;
                int top = baseline - fontMetrics[font][base + 5];
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                // The squash applies only while the band is no taller than the glyph; taller bands
                // draw the glyph whole.
                if (clipped && centerOffset * 2 <= (fontMetrics[font][base + 1] & 0xff)) {
                    int visible = centerOffset * 2;
                    g.clipRect(x, top + ((fontMetrics[font][base + 1] & 0xff) >> 1) - centerOffset, fontMetrics[font][base + 0] & 0xff, visible);
                } else {
                    g.clipRect(x, top, fontMetrics[font][base + 0], fontMetrics[font][base + 1]);
                }
                int srcX = fontMetrics[font][base + 2] & 0xff;
                int srcY = fontMetrics[font][base + 3] & 0xff;
                // Shifting the whole font image by the glyph's source position puts that glyph at
                // (x, top) inside the clip just set.
                g.drawImage(fontImages[font], x - srcX, top - srcY, 20);
                ch = accentTable[ch - 192 << 1];
            }
            int glyph;
            if ((glyph = fontMetrics[font][ch] & 0xff) != 255) {
                int base = glyph * 6 + 256;
                int top = baseline - (fontMetrics[font][base + 5] & 0xff);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                if (clipped && centerOffset * 2 <= (fontMetrics[font][base + 1] & 0xff)) {
                    int visible = centerOffset * 2;
                    g.clipRect(x, top + ((fontMetrics[font][base + 1] & 0xff) >> 1) - centerOffset, fontMetrics[font][base + 0] & 0xff, visible);
                } else {
                    g.clipRect(x, top, fontMetrics[font][base + 0] & 0xff, fontMetrics[font][base + 1] & 0xff);
                }
                int srcX = fontMetrics[font][base + 2] & 0xff;
                int srcY = fontMetrics[font][base + 3] & 0xff;
                g.drawImage(fontImages[font], x - srcX, top - srcY, 20);
                x += (fontMetrics[font][base + 0] & 0xff) + fontSpacing[font];
            } else {
                // Unmapped characters draw nothing but still advance by glyph 0's width, so
                // measureText and drawing agree.
                x += (fontMetrics[font][256] & 0xff) + fontSpacing[font];
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Builds eight font slots. Slots 5..7 reuse the image data and metrics of slot 0 with palettes
     * 1..3, so only the colour differs. Slots 1..4 are separate fonts.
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
            // All four menu font colours come from one PNG and one palette file, with the palette
            // index as the last argument.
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
            fontHeights[i] = fontMetrics[i][fontMetrics[i][0x41] * 6 + 0x100 + 1];
            fontHeights[i] += i + 2;
        }

        // Only fonts 0..2 get an explicit letter spacing. Fonts 3 and 4 keep the array default 0.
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

    public static void setFontIndex(int i) {
        if (guard11 != SplashCanvas.keys[11]) return;
        fontIndex = i;
    }

    /**
     * Builds ASCII digits, with a leading '-' (45) for negatives, and draws them in the current
     * font. Zero has no digits in the counting loop, so count is forced to 1 and "0" is printed.
     * Example: -305 gives "-305", 4 bytes.
     */
    public static void drawNumber(Graphics g, int value, int x, int y, int anchor) {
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
            // Digits fill from the right, so the lowest digit goes last. start skips over the sign
            // byte.
            digits[count - 1 - k + start] = (byte) (value % 10 + 48);
            value /= 10;
        }
        drawTextAt(g, digits, 0, count + start, x, y, anchor, false);
    }

    private static void drawTextAt(Graphics g, byte[] text, int offset, int length, int x, int y, int anchor, boolean clipped) {
        if (guard8 != SplashCanvas.keys[8]) return;
        drawTextBlock(fontIndex, g, text, offset, length, x, y, anchor, clipped);
    }

    private static int getTextWidth(int font, byte[] text, int offset, int length) {
        if (guard10 != SplashCanvas.keys[10]) return 0;
        return measureText(font, text, offset, length);
    }

    private static int getTextLinesCount(int font, byte[] text, int offset, int length) {
        if (guard13 != SplashCanvas.keys[13]) return 0;
        return maxGlyphHeight(font, text, offset, length);
    }

    // Splits the text record at offset into lines that fit the given width
    private static void wrapText(int font, int offset, int width) {
        if (guard10 != SplashCanvas.keys[10]) return;

        // Two pixels of margin, so a line never touches the area edge.
        width -= 2;
        int length = (screenData[offset + 0] & 0xff) | (screenData[offset + 1] & 0xff) << 8;
        offset += 2;
        int lineStart = 0;
        int breakAt = -1;
        int line = 2;
        int newline = 0;

        for (int chari = 0; chari < length; chari++) {
            char c = (char) (screenData[offset + chari] & 0xff);
            // Break points are spaces, newlines and the last character. A candidate is kept while
            // the text up to it fits; the first one that does not fit forces a break at the last
            // kept candidate.
            if (chari == length - 1 || c == ' ' || c == '\n') {
                int lineWidth = measureText(font, screenData, offset + lineStart, chari - lineStart);
                if (chari == length - 1) {
                    if (lineWidth >= width) {
                        newline = 1;
                    }
                } else if (lineWidth < width) {
                    breakAt = chari;
                } else {
                    newline = 1;
                }
            }
            if (c == '\n') {
                newline = 1;
            }
            if (newline != 0) {
                // No break point fit, so the word is cut: chari steps back until the prefix fits.
                // c is cleared so this cut is not marked as a newline.
                if (breakAt == -1) {
                    // No space to break at: cut the word
                    while (measureText(font, screenData, offset + lineStart, chari - lineStart + 1) >= width) {
                        chari--;
                        c = '\0';
                    }
                    breakAt = chari;
                }
                // The stored length includes the break character. For newline breaks, bit 0x10000
                // tells the drawing code to drop that last character. Example: "AB\nC" gives line
                // length 3 with the flag set, drawn as 2 bytes.
                lineLengths[line] = breakAt - lineStart + 1;
                if (c == '\n') {
                    lineLengths[line] |= 0x10000;
                }
                lineStart = breakAt + 1;
                // The for loop's increment then resumes at breakAt + 1, the start of the next
                // line.
                chari = breakAt;
                line++;
                breakAt = -1;
                newline = 0;
            }
        }
        // Text after the last break becomes a final line.
        if (length - lineStart > 0) {
            lineLengths[line] = length - lineStart;
            line++;
        }
        lineCount = line - 2;
    }

    private static int readInt(int i) {
        if (guard12 != SplashCanvas.keys[12]) return 0;
        // Little-endian 32-bit read from screenData. The menu file is little-endian, while the
        // record stores use readIntBE.
        return screenData[i] & 0xff | (screenData[i + 1] & 0xff) << 8 | (screenData[i + 2] & 0xff) << 16 | (screenData[i + 3] & 0xff) << 24;
    }

    private static int findRecordOffset(int i) {
        if (guard8 != SplashCanvas.keys[8]) return 0;

        // Header: an int count, then 8-byte entries of id and section offset. Returns -1 when the
        // id is absent.
        int lMax = readInt(0);
        // Table of (id, offset) pairs after the count
        for (int j = 0, k = 4; j < lMax; j++, k += 8) {
            if (readInt(k) == i) {
                return readInt(k + 4);
            }
        }
        return -1;
    }

    /**
     * Entry i of section j: the section starts with its entry count and then 4-byte offsets.
     * Returns -1 when i is past the count.
     */
    public static int getRecordOffset(int i, int j) {
        if (guard8 != SplashCanvas.keys[8]) return 0;
        int k = findRecordOffset(j);
        if (i < readInt(k + 0)) {
            return readInt(k + (i << 2) + 4);
        }
        return -1;
    }

    /**
     * Section 1 entry i is itself a table of offsets; this returns its j-th offset, usually a text
     * record, or -1 when out of range.
     */
    public static int getRecordField(int i, int j) {
        if (guard8 != SplashCanvas.keys[8]) return 0;
        int k = getRecordOffset(i, 1);
        if (j < readInt(k + 0)) {
            return readInt(k + (j << 2) + 4);
        }
        return -1;
    }

    private static int getRecordCount(int i) {
        if (guard13 != SplashCanvas.keys[13]) return 0;
        return readInt(getRecordOffset(i, 1) + 0);
    }

    // Finds the text block entry of a screen: row offset in the low 16 bits, entry index above
    private static int findSlot(int i) {
        if (guard8 != SplashCanvas.keys[8]) return 0;

        int j = -1;
        int k = 0;
        for (int l = 0; l < 4; l++) {
            int entries = screenData[i + 6 + l] & 0xff;
            for (int j1 = 0; j1 < entries; j1++, k++) {
                if ((screenData[entriesOffset + (k << 2) + 1] & 0xff) == 1) {
                    // '+' binds tighter than '|', so the row offset is computed first and the
                    // index is OR-ed above bit 16. Offsets must stay below 0x10000 for this to
                    // unpack.
                    j = getRecordOffset(screenData[i + 2] & 0xff, 4) + 8 + l * 18 | k << 16;
                }
            }
        }
        return j;
    }

    /**
     * Switches to screen i. The record of screen j keeps its last selection (byte 5), and the new
     * record remembers j as its back target (byte 4). Scroll and selection state is reset, and
     * redrawCount of 4 makes several frames repaint so double buffers all get the new screen.
     */
    private static void openScreen(int i, int j) { // i=screen j=previous screen
        if (guard10 != SplashCanvas.keys[10]) return;

        // Restricted mode redirects some screens
        if (GameData.upSellType > 0) {
            if (i == 1) {
                i = 59;
            } else if (i == 60 && GameData.upSellType == 2) {
                i = 61;
            } else if (i == 62) {
                try {
                    // Screen 62 leaves the program in demo mode: the URL request is tried and the
                    // MIDlet is destroyed either way. A failed request only switches the id to 61.
                    GameData.midlet.platformRequest(GameData.upSellUrl);
                } catch (Exception _ex) {
                    i = 61;
                }
                GameData.midlet.notifyDestroyed();
            }
        }
        int l = getRecordOffset(j, 2);
        // Byte 5 of the previous screen's record keeps the selection it had; the screen record is
        // written in place in screenData.
        screenData[l + 5] = (byte) selectedItem;
        int i1 = getRecordOffset(i, 2);
        // skipRecordWrite keeps an earlier back link from being overwritten once; it is cleared
        // again at the end of this method.
        if (!skipRecordWrite) {
            screenData[i1 + 4] = (byte) j;
        }
        screenId = i;
        selectedItem = 0;
        lineScroll = 0;
        pageStart = 0;
        scrollIndex = 0;
        scrollOffset = 0;
        maxScroll = 0;
        needsRedraw = 0;
        lineCount = 0;

        // Layouts
        int j1 = getRecordOffset(i, 2);
        // Screen record: byte 0 entry count, 1 item count, 2 layout id, 3 index of the row that
        // lists the items, 6..9 entries per row, 10 and 14 two 4-byte soft-key descriptors.
        // Entries of 4 bytes start at 0x12 and the items follow them.
        entryCount = screenData[j1 + 0] & 0xff;
        entriesOffset = j1 + 0x12;
        itemCount = screenData[j1 + 1] & 0xff;
        itemsOffset = j1 + 0x12 + entryCount * 4;
        selectableRows = screenData[j1 + 3] & 0xff;
        // The layout record in section 4 has an 8-byte header. Its byte at +4 holds the flag bits
        // read below, +5 the scroll step and +6 the scrolling row. 18-byte row records follow.
        int k1 = getRecordOffset(screenData[j1 + 2] & 0xff, 4) + 8;
        ascending = true;
        wrapSelection = true;
        if ((screenData[k1 - 4] & 1) != 0) {
            ascending = false;
        }
        if ((screenData[k1 - 4] & 2) != 0) {
            wrapSelection = false;
        }
        rowsOffset = k1 + selectableRows * 18;
        redrawCount = 4;
        // Clears the option values and wrapped lines of the previous screen before
        // applyScreenState seeds the new ones.
        for (int l1 = 0; l1 < 0x97; l1++) {
            lineLengths[l1] = 0;
        }
        // applyScreenState may set selectedItem or option values that layoutScreen and drawScreen
        // rely on, so it runs before the layout.
        applyScreenState(i, 2);
        layoutScreen();
        skipRecordWrite = false;
        GameData.heldKeys = 0;
    }

    /**
     * Wraps the screen's text block and precomputes the y of each item in the item row.
     * needsRedraw is set when either overflows its area, which turns on the scroll marker.
     */
    private static void layoutScreen() {
        if (guard13 != SplashCanvas.keys[13]) return;

        // Wrap the text block, if the screen has one
        int i;
        int j = getRecordOffset(screenId, 2);
        if ((i = findSlot(j)) >= 0) {
            int k = i >> 16;
            int l = i & 0xffff;
            wrapText(screenData[l + 13], getRecordField(screenData[entriesOffset + (k << 2) + 0] & 0xff, 0), screenData[l + 16] & 0xff);
            // Visible lines are the area height divided by line height plus 1 pixel of gap.
            // Example: 60 pixels with 11-pixel lines shows 5 lines.
            int i1 = (screenData[l + 17] & 0xff) / (fontHeights[screenData[l + 13]] + 1);
            if (lineCount > i1) {
                needsRedraw = 1;
            }
        }

        // Calculate row positions
        int l1 = 0;
        // Item heights use the font of the row that follows the selectable rows, the row the items
        // are listed in.
        byte byte0 = screenData[rowsOffset + 13];
        int k1 = 0;
        for (int j1 = 0; j1 < itemCount; j1++) {
            rowPositions[k1] = (short) l1;
            k1++;
            // items with a value line take an extra line
            if ((screenData[itemsOffset + (j1 << 2) + 1] & 0xff) == 4) {
                l1 += fontHeights[byte0];
            }
            l1 += fontHeights[byte0] + 1;
        }
        if (l1 > (screenData[rowsOffset + 17] & 0xff) + 1) {
            needsRedraw = 1;
        }
        // The extra entry past the last item holds the total height, so the selected item's bottom
        // can always be read as rowPositions[selectedItem + 1].
        rowPositions[itemCount] = (short) l1;
    }

    private static void drawRecord(Graphics g, int i, int j, int k, int l, boolean flag) {
        if (guard9 != SplashCanvas.keys[9]) return;
        drawRecordRow(g, getRecordField(i, 0), j, k, l, flag);
    }

    /**
     * i points at a text record: a 2-byte little-endian length, then the bytes.
     */
    public static void drawRecordRow(Graphics g, int i, int j, int k, int l, boolean flag) {
        if (guard10 != SplashCanvas.keys[10]) return;
        int i1 = (screenData[i + 0] & 0xff) | (screenData[i + 1] & 0xff) << 8;
        drawTextAt(g, screenData, i + 2, i1, j, k, l, flag);
    }

    public static int getTextWidthAt(int i, int j) {
        if (guard13 != SplashCanvas.keys[13]) return 0;
        int k = (screenData[j + 0] & 0xff) | (screenData[j + 1] & 0xff) << 8;
        return getTextWidth(i, screenData, j + 2, k);
    }

    private static int getTextLinesAt(int i, int j) {
        if (guard8 != SplashCanvas.keys[8]) return 0;
        int k = (screenData[j + 0] & 0xff) | (screenData[j + 1] & 0xff) << 8;
        return getTextLinesCount(i, screenData, j + 2, k);
    }

    /**
     * k > 0 draws the right-pointing arrow at (i, j). Otherwise the left arrow is drawn ending at
     * i, using the second set of arrow metrics.
     */
    private static void drawArrow(Graphics g, int i, int j, int k) {
        if (guard11 != SplashCanvas.keys[11]) return;

        if (k > 0) {
            g.setClip(i, j, arrowData[0], arrowData[1]);
            g.drawImage(menuArrows, i - arrowData[2], j - arrowData[3], 20);
            return;
        }
        g.setClip(i - arrowData[6], j, arrowData[6], arrowData[7]);
        g.drawImage(menuArrows, i - arrowData[6] - arrowData[8], j - arrowData[9], 20);
    }

    /**
     * Paints only while redrawCount is positive and counts it down. Animated parts set it back to
     * 1 to keep repainting every frame. The screen is fixed at 176x220.
     */
    public static void drawScreen(Graphics g) {
        if (guard10 != SplashCanvas.keys[10]) return;

        if (redrawCount > 0) {
            redrawCount--;
            boolean flag = false; // more content above
            boolean flag1 = false; // more content below
            int j = getRecordOffset(screenId, 2);
            g.setClip(0, 0, 176, 220);
            g.setColor(0);
            g.fillRect(0, 0, 176, 220);
            // Screen 46 splits the backdrop: the title band uses backgroundImage and the rest the
            // overhead background.
            if (screenId == 46) {
                g.setClip(0, 0, 176, 6 + fontHeights[2] + 1);
                g.drawImage(backgroundImage, 0, 0, 20);
                g.setClip(0, 6 + fontHeights[2] + 2, 176, 220);
                g.drawImage(GameData.overheadBgImage, 0, 0, 20);
            } else {
                g.drawImage(backgroundImage, 0, 0, 20);
                if (screenId != 12 && screenId != 13 && screenId != 14 && screenId != 15 && screenId != 16 && screenId != 17 && screenId != 18 && screenId != 19 && screenId != 20
                        && screenId != 21 && screenId != 22 && screenId != 23 && screenId != 24 && screenId != 25 && screenId != 26 && screenId != 27 && screenId != 28
                        && screenId != 29 && screenId != 30 && screenId != 31 && screenId != 7 && screenId != 8 && screenId != 9 && screenId != 10 && screenId != 11 && screenId != 60
                        && screenId != 61) {
                    g.drawImage(menuOverlay, 0, 6 + fontHeights[2], 20);
                }
            }

            g.setColor(-16758668);
            g.fillRect(0, 6 + fontHeights[2], 176, 1);
            drawScreenOverlay(g, screenId);
            int k1 = getRecordOffset(screenData[j + 2] & 0xff, 4);
            int rowCount = readInt(k1);
            k1 += 8;
            byte byte0 = screenData[k1 - 2];
            int l1 = entriesOffset;
            // Each layout row has its own clip, colours, font and anchor. The screen's entries are
            // consumed in order across rows, so l1 advances over every entry even when some are
            // skipped.
            for (int i2 = 0; i2 < rowCount; i2++) {
                // Rows
                int anchor = screenData[k1 + 12] & 0xff;
                int font = screenData[k1 + 13] & 0xff;
                int clipx = screenData[k1 + 14] & 0xff;
                int clipy = screenData[k1 + 15] & 0xff;
                int k2 = screenData[k1 + 16] & 0xff;
                int l2 = screenData[k1 + 17] & 0xff;
                g.setClip(clipx, clipy, k2, l2);
                int i3;
                // A negative background colour means the row is left transparent.
                if ((i3 = readInt(k1 + 0)) >= 0) { // Row background color
                    g.setColor(i3);
                    g.fillRect(clipx, clipy, k2, l2);
                }
                g.setColor(readInt(k1 + 4));
                if (font == 0 && (screenId == 35 || screenId == 46)) {
                    font = 7;
                }
                setFontIndex(font);
                int j3 = clipx;
                // Anchor 17 (TOP|HCENTER) starts from the row's middle and 24 (TOP|RIGHT) from its
                // right edge. Anything else is treated as left with 1 pixel of inset.
                if (anchor == 17) { // CENTER
                    j3 += k2 >> 1;
                } else if (anchor == 24) {
                    j3 += k2;
                } else { // LEFT (default)
                    j3++; // Slight offset for font from boundary
                }
                int k3 = clipy + 1;
                int l3 = screenData[j + 6 + i2] & 0xff;
                // Only the layout's scrolling row follows the horizontal scroll offset and skips
                // entries before scrollIndex.
                if (i2 == byte0) {
                    j3 -= scrollOffset;
                }
                for (int i4 = 0; i4 < l3; i4++, l1 += 4) {
                    if (k3 > clipy + l2) {
                        needsRedraw = 1;
                    }
                    if (i2 != byte0 || i4 >= scrollIndex) {
                        int j4 = screenData[l1 + 1] & 0xff;
                        int k4 = screenData[l1 + 2] & 0xff;
                        int l4 = getRecordField(screenData[l1 + 0] & 0xff, 0);
                        int drawn = drawEntry(g, screenId, screenData[l1 + 3] & 0xff, l4, j3, k3, false);
                        if (j4 == 1) { // Text block
                            if (drawn == 0) {
                                // Skips the text start past the lines scrolled off; each stored
                                // length includes its break character.
                                for (int k5 = 0; k5 < lineScroll; k5++) {
                                    l4 += lineLengths[2 + k5] & 0xffff;
                                }
                                int l5 = l2 / (fontHeights[font] + 1);
                                if (lineScroll == 0) {
                                    flag = true;
                                }
                                int i6 = l4;
                                int savedY = k3;
                                int savedLines = l5;
                                boolean flag3 = true;
                                // This pass only looks ahead: it checks whether every line still
                                // visible from lineScroll is blank.
                                for (int j6 = lineScroll; j6 < lineCount && l5 != 0; j6++, l5--) {
                                    int k6;
                                    if (((k6 = lineLengths[2 + j6]) & 0x10000) != 0) {
                                        k6 = (k6 & 0xffff) - 1;
                                    }
                                    if (new String(screenData, l4 + 2, k6).trim().length() != 0) {
                                        flag3 = false;
                                        break;
                                    }
                                    l4 += lineLengths[2 + j6] & 0xffff;
                                }
                                int textPos = i6;
                                k3 = savedY;
                                int lines = savedLines;
                                // Only blank lines left: step back a page
                                if (flag3) {
                                    mirrored = true;
                                    lineScroll -= lines;
                                    redrawCount = 1;
                                    if (lineScroll < 0) {
                                        lineScroll = 0;
                                    }
                                    drawScreen(g);
                                    return;
                                }
                                // The last page is showing, so the "more below" marker turns off
                                // through flag1.
                                if (lineCount - (lineScroll + lines) <= 0) {
                                    flag1 = true;
                                } else {
                                    mirrored = false;
                                }
                                for (int k6 = lineScroll; k6 < lineCount && lines != 0; k6++, lines--) {
                                    int k7;
                                    if (((k7 = lineLengths[2 + k6]) & 0x10000) != 0) {
                                        // A line ended by a newline drops its last byte, so the
                                        // newline is not drawn.
                                        k7 = (k7 & 0xffff) - 1;
                                    }
                                    drawTextAt(g, screenData, textPos + 2, k7, j3, k3, anchor, true);
                                    textPos += lineLengths[2 + k6] & 0xffff;
                                    k3 += fontHeights[font] + 1;
                                }
                            }
                        } else if (j4 == 2) { // Icon
                            if (drawn == 0) {
                                g.drawImage(menuIcons[k4], j3, k3, anchor);
                            }
                        } else {
                            if (drawn == 0) {
                                g.setColor(readInt(k1 + 4));
                                drawRecordRow(g, l4, j3, k3, anchor, true);
                            }
                            k3 += fontHeights[font] + 1;
                        }
                        g.setClip(clipx, clipy, k2, l2);
                    }
                }
                // The selectable item list is drawn in the row whose index the screen record
                // names.
                if (i2 == selectableRows) {
                    int l7 = itemsOffset + (pageStart << 2);
                    int first = pageStart;
                    // Screen 39 never shows its first item, so the list starts one later.
                    if (screenId == 39) {
                        first = pageStart + 1;
                        l7 = itemsOffset + (first << 2);
                    }
                    for (int i8 = first; i8 < itemCount; i8++, l7 += 4) {
                        if (i8 == 0) {
                            flag = true;
                        }
                        if (i8 == itemCount - 1) {
                            flag1 = true;
                        }

                        int j8 = screenData[l7 + 1] & 0xff;
                        int k8 = screenData[l7 + 0] & 0xff;
                        int l8 = screenData[l7 + 2] & 0xff;
                        int j9;
                        // Colour at +8 of the row record is for the selected item and +4 for the
                        // rest, unless wrapSelection is off.
                        if (i8 == selectedItem && wrapSelection) {
                            j9 = 8;
                        } else {
                            j9 = 4;
                        }
                        // drawEntry always returns 0, so standard drawing always follows its
                        // custom content. Kinds 9 and 10 draw no bar and no label.
                        if (drawEntry(g, screenId, screenData[l7 + 3] & 0xff, k8, j3, k3, i8 == selectedItem) == 0 && j8 != 9 && j8 != 10) {
                            if (screenId != 45 && screenId != 40) {
                                if (i8 == selectedItem) {
                                    // The bar image is chosen by position: the red bar for the
                                    // selection, blue variants 2 for the first item, 0 for the
                                    // last and 1 for the middle ones.
                                    drawBarEntry(g, redBars, redBarData, 0 - redBarData[0], k3 + 2, 166, 0, i8);
                                } else if (i8 == 0 && j8 != 4) {
                                    drawBarEntry(g, blueBars, blueBarData, 10, k3 + 2, 146, 2, i8);
                                } else if (i8 == itemCount - 1) {
                                    drawBarEntry(g, blueBars, blueBarData, 10, k3 + 2, 146, 0, i8);
                                } else {
                                    drawBarEntry(g, blueBars, blueBarData, 10, k3 + 2, 146, 1, i8);
                                }
                            }
                            g.setClip(0, 0, 176, 220);
                            g.setColor(readInt(k1 + j9));
                            // The font is switched to the highlighted or normal menu colour for
                            // the label only, then restored.
                            int k10 = fontIndex;
                            if (i8 == selectedItem) {
                                fontIndex = 6;
                            } else {
                                fontIndex = 5;
                            }
                            drawRecord(g, k8, j3 + 1, k3 + 2, anchor, true);
                            fontIndex = k10;
                        }
                        // Kinds 4 and 9 show a value chosen with left and right, which is the
                        // record entry at lineLengths[item]. Kind 4 puts the value on a second
                        // line.
                        if (j8 == 4 || j8 == 9) { // Value with arrows
                            if (j8 == 4) {
                                k3 += fontHeights[font] + 6;
                            }
                            g.setColor(readInt(k1 + j9));
                            int l10;
                            if (l8 == 3) {
                                // Table 3 is indexed by team id, so the list position first goes
                                // through teamOrder.
                                l10 = getRecordField(l8, GameData.teamOrder[lineLengths[i8]]);
                            } else {
                                l10 = getRecordField(l8, lineLengths[i8]);
                            }
                            int i11 = getTextWidthAt(font, l10) + 8;
                            int k11;
                            if (anchor == 17) { // center
                                k11 = j3;
                            } else {
                                k11 = j3 + 4 + i11 / 2;
                            }
                            drawRecordRow(g, l10, k11, k3 + 1, 17, true);
                            if (i8 == selectedItem) {
                                // Arrows on the selected value pulse 0..4 pixels inward and
                                // outward.
                                advanceBlink();
                                drawArrow(g, k11 - i11 / 2 - 1 + blinkOffset, k3 + (fontHeights[font] - 7) / 2 + 1, -1);
                                drawArrow(g, k11 + i11 / 2 + 3 - blinkOffset, k3 + (fontHeights[font] - 7) / 2 + 1, 1);
                            }
                        }
                        g.setClip(clipx, clipy, k2, l2);
                        if (screenId != 45 && screenId != 40 && screenId != 41) {
                            if (screenId != 36 && screenId != 37 && screenId != 38 && screenId != 39 && screenId != 47 && screenId != 48) {
                                k3 += fontHeights[font] + 1;
                            } else {
                                // Table screens step by flag height plus two text lines. The last
                                // items of screens 38 and 39 have no flag and step by two lines
                                // plus 10 pixels.
                                if (screenId == 38 && i8 == itemCount - 1 || screenId == 39 && (i8 == itemCount - 1 || i8 == itemCount - 2)) {
                                    k3 += fontHeights[font] * 2 + 10;
                                } else {
                                    k3 += (flagsData[1] & 0xff) + fontHeights[font] * 2;
                                }
                                g.setClip(clipx, clipy, k2, l2 + 10);
                            }
                        } else {
                            k3 += fontHeights[font] + 1;
                        }
                        // The next item would start below the row, so more content remains below.
                        if (k3 > clipy + l2) {
                            flag1 = false;
                            break;
                        }
                    }
                }
                k1 += 0x12;
            }

            // Soft key bar
            g.setClip(0, 0, 176, 220);
            g.setColor(-8482772);
            g.fillRect(0, 220 - fontHeights[0] - 1, 176, fontHeights[0] + 2);
            if (screenId == 57) {
                advanceBlink();
                if (mirroredBlink) {
                    drawArrow(g, 88 + blinkOffset, 220 - arrowData[1], -1);
                } else {
                    drawArrow(g, 91 - blinkOffset, 220 - arrowData[1], 1);
                }
                redrawCount = 1;
                g.setClip(0, 0, 176, 220);
            }

            // Scroll marker
            if (needsRedraw != 0) {
                // On the tournament draw, the arrow markers follow the draw page, not the list.
                if (screenId == 49 && pairCount >> 1 != pageRows) {
                    if (pageIndex == 0) {
                        flag = true;
                    } else if (pageIndex == (pairCount >> 1) - pageRows) {
                        flag1 = true;
                    } else {
                        flag1 = true;
                        flag = true;
                    }
                }
                // The three clips cut one cursor image to its lower, upper or full part, giving
                // down-only, up-only or both arrows.
                if (flag) {
                    g.setClip(85, 215, 7, 4);
                } else if (flag1) {
                    g.setClip(85, 210, 7, 6);
                } else {
                    g.setClip(85, 210, 7, 10);
                }
                g.drawImage(cursorImage, 88, 211, 17);
                g.setClip(0, 0, 176, 220);
            }

            // Soft key labels
            if (screenId != 43 || optionState == 2) {
                g.setColor(255, 255, 255);
                setFontIndex(7);
                for (int j11 = 0; j11 < 2; j11++) {
                    byte byte2;
                    // Soft-key descriptor byte 0 is the text id; a negative value means no label.
                    if ((byte2 = screenData[j + 10 + (j11 << 2)]) >= 0) {
                        if (j11 == 0) {
                            drawRecord(g, byte2, 1, 219, 36, false);
                        } else {
                            drawRecord(g, byte2, 175, 219, 40, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves blinkOffset one step and reverses at 0 and 4, a triangle wave 0,1,2,3,4,3,2,...
     */
    private static void advanceBlink() {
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
     * Runs a soft-key descriptor at j: byte 1 is its kind, byte 2 the target screen, byte 3 the
     * action for handleEvent. Kind 8 means "use the selected item's descriptor". Kind 3 changes
     * screen, but only once the squash animation has closed (centerOffset 0); other kinds act at
     * once.
     */
    private static void applyNavigation(int i, int j) {
        if (guard13 != SplashCanvas.keys[13]) return;

        byte byte0 = screenData[j + 1];
        if (i != 40) {
            // Animate the selection before leaving the screen
            if (navMode != 0) {
                redrawCount = 1;
                if (centerOffset == cursorRange >> 1 && scrollDir == 0) {
                    scrollDir = -1;
                } else if (centerOffset == 0 && scrollDir == -1) {
                    scrollDir = 1;
                } else if (centerOffset == cursorRange >> 1 && scrollDir == 1) {
                    scrollDir = 0;
                    navMode = 0;
                }
                centerOffset += scrollDir;
            }
        } else {
            centerOffset = cursorRange >> 1;
            navMode = 0;
        }
        if (byte0 >= 0) {
            if (byte0 == 8) {
                j = itemsOffset + (selectedItem << 2);
                byte0 = screenData[j + 1];
            }
            int k = screenData[j + 3] & 0xff;
            if (byte0 == 3) {
                if (i == 40) {
                    centerOffset = 0;
                }
                if (centerOffset == 0) {
                    nextScreen = screenData[j + 2];
                    // The action runs before the leave hook and the screen change, so it can
                    // override nextScreen, which defaults to the descriptor's target.
                    handleEvent(i, k, 0);
                    applyScreenState(i, 3);
                    openScreen(nextScreen, i);
                    return;
                }
            } else {
                handleEvent(i, k, 0);
                redrawCount = 1;
            }
        }
    }

    /**
     * Key bits as used here: 1 left, 2 right, 4 up, 8 down, 0x10/0x40 left soft key, 0x20 right
     * soft key. Keys go first to the per-screen handler, which may consume them.
     */
    private static void handleInput(int i) {
        if (guard11 != SplashCanvas.keys[11]) return;

        applyScreenState(screenId, 5);
        int j = getRecordOffset(screenId, 2);
        if (handleNavigation(screenId, i)) { // Screen specific keys
            return;
        }

        // While an animation of a soft key is running (navMode), the method is called every tick
        // even without a key so the animation can finish.
        if ((i & 0x50) != 0 || navMode == 1) { // Left soft key action
            if (screenData[j + 10 + 1] >= 0) {
                navMode = 1;
            }
            applyNavigation(screenId, j + 10);
        }
        if ((i & 0x20) != 0 || navMode == 2) { // Right soft key action
            if (screenData[j + 14 + 1] >= 0) {
                navMode = 2;
            }
            applyNavigation(screenId, j + 14);
        }
        // Re-read because applyNavigation may have opened another screen.
        j = getRecordOffset(screenId, 2);
        if (maxScroll > 0) {
            if ((i & 0x1) != 0) {
                scrollOffset -= 88;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                redrawCount = 1;
            }
            if ((i & 0x2) != 0) {
                scrollOffset += 88;
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                redrawCount = 1;
            }
        }
        // Screens without items scroll either the text block by pages or the scrolling row by its
        // layout step.
        if (itemCount == 0) {
            int i1;
            if ((i1 = findSlot(j)) < 0) {
                int k1 = 0;
                int l1 = getRecordOffset(screenData[j + 2] & 0xff, 4);
                int rowCount = readInt(l1);
                l1 += 8;
                byte byte2 = screenData[l1 - 3];
                byte byte3 = screenData[l1 - 2];
                for (int j2 = 0; j2 < rowCount; j2++) {
                    int l2 = screenData[l1 + 13] & 0xff;
                    int j3 = screenData[l1 + 17] & 0xff;
                    int l3 = screenData[j + 6 + j2] & 0xff;
                    // Scrolling stops when the last entry of the scrolling row is in view; the
                    // limit is entries minus visible lines, floored at 0.
                    if (j2 == byte3 && (k1 = l3 - j3 / (fontHeights[l2] + 1)) < 0) {
                        k1 = 0;
                    }
                    l1 += 0x12;
                }

                if ((i & 0x4) != 0) {
                    scrollIndex -= byte2;
                    redrawCount = 1;
                }
                if ((i & 0x8) != 0) {
                    scrollIndex += byte2;
                    redrawCount = 1;
                }
                if (scrollIndex < 0) {
                    scrollIndex = 0;
                }
                if (scrollIndex > k1) {
                    scrollIndex = k1;
                }
                return;
            }
            int k2 = i1 & 0xffff;
            int i3 = (screenData[k2 + 17] & 0xff) / (fontHeights[screenData[k2 + 13]] + 1);
            if ((i & 0x4) != 0 && lineScroll > 0) {
                lineScroll -= i3;
                redrawCount = 1;
            }
            // No paging past the last page, or while the blank-page guard in drawScreen holds.
            if ((i & 0x8) == 0 || mirrored || lineScroll >= lineCount - i3) {
                return;
            }
            lineScroll += i3;
        } else {
            int i2 = itemsOffset + (selectedItem << 2);
            // Left and right cycle the item's value over the entries of its text table, wrapping
            // at both ends. Example: with 4 entries, left from 0 gives 3.
            if ((screenData[i2 + 1] & 0xff) == 4 || (screenData[i2 + 1] & 0xff) == 9) {
                int k3 = getRecordCount(screenData[i2 + 2] & 0xff);
                int l1 = screenData[i2 + 3] & 0xff;
                if ((i & 0x1) != 0) {
                    lineLengths[selectedItem]--;
                    if (lineLengths[selectedItem] < 0) {
                        lineLengths[selectedItem] = k3 - 1;
                    }
                    handleEvent(screenId, l1, 1);
                    redrawCount = 1;
                }
                if ((i & 0x2) != 0) {
                    lineLengths[selectedItem]++;
                    if (lineLengths[selectedItem] >= k3) {
                        lineLengths[selectedItem] = 0;
                    }
                    handleEvent(screenId, l1, 4);
                    redrawCount = 1;
                }
                // Any value change on the challenge screen restarts the hidden key sequence.
                if (screenId == 35 && (i & 3) != 0) {
                    for (int j4 = 0; j4 < GameData.cheatKeys.length; j4++) {
                        GameData.cheatKeys[j4] = -1;
                    }
                    GameData.cheatKeyCount = 0;
                    GameData.matchedCheatCode = 0;
                }
            }

            int j1;
            int wrapTo;
            // When the ascending flag is clear, up from the top and down from the bottom both wrap
            // to the other end.
            if (ascending) {
                j1 = itemCount - 1;
                wrapTo = 0;
            } else {
                j1 = 0;
                wrapTo = itemCount - 1;
            }
            if ((i & 0xc) == 0) {
                return;
            }
            if ((i & 4) != 0) {
                selectedItem--;
                if (selectedItem < 0) {
                    selectedItem = j1;
                }
            } else {
                selectedItem++;
                if (selectedItem > itemCount - 1) {
                    selectedItem = wrapTo;
                }
            }
            // Key sequence on the challenge list unlocks all challenges
            if (screenId == 35 && lineLengths[0] >= unlockLevel) {
                if (GameData.cheatKeyCount >= GameData.cheatKeys.length) {
                    GameData.cheatKeyCount = 0;
                }
                GameData.cheatKeys[GameData.cheatKeyCount] = i;
                GameData.cheatKeyCount++;
                if (GameData.cheatKeyCount >= GameData.cheatKeys.length && GameData.checkCheatCode() && GameData.matchedCheatCode == 3) {
                    unlockLevel = 9;
                }
            }
            if (selectedItem < pageStart) {
                pageStart = selectedItem;
            }

            // Pages down until the selected item's bottom fits the row height, using the totals
            // from layoutScreen.
            while (rowPositions[selectedItem + 1] - rowPositions[pageStart] > (screenData[rowsOffset + 17] & 0xff) + 1) {
                pageStart++;
            }
        }
        redrawCount = 1;
    }

    /**
     * Entry point for key presses. A save-and-exit asked for during handling runs after it, so the
     * current screen finishes first.
     */
    public static void onKeyPressed(int i) {
        if (guard9 != SplashCanvas.keys[9]) return;
        handleInput(i);
        if (needsSave) {
            saveAndReset();
        }
    }

    /**
     * Big-endian 32-bit read, the byte order of the record stores.
     */
    public static int readIntBE(byte[] abyte0, int j) {
        if (guard10 != SplashCanvas.keys[10]) return 0;

        return (abyte0[j + 0] & 0xff) << 24 | (abyte0[j + 1] & 0xff) << 16 | (abyte0[j + 2] & 0xff) << 8 | abyte0[j + 3] << 0 & 0xff;
    }

    /**
     * Big-endian 32-bit write; returns the offset after the written int, so calls can be chained.
     */
    public static int writeIntBE(byte[] abyte0, int j, int k) {
        if (guard8 != SplashCanvas.keys[8]) return 0;
        abyte0[j + 0] = (byte) (k >> 24 & 0xff);
        abyte0[j + 1] = (byte) (k >> 16 & 0xff);
        abyte0[j + 2] = (byte) (k >> 8 & 0xff);
        abyte0[j + 3] = (byte) (k >> 0 & 0xff);
        return j + 4;
    }

    /**
     * Leaves the menu for a match: music stops and state 16 is handed to GameData.
     */
    private static void saveAndReset() {
        if (guard10 != SplashCanvas.keys[10]) return;
        SoundPlayer.stop();
        GameData.stateAfterLoad = 16;
        GameData.setGameState(8);
        needsSave = false;
    }

    /**
     * j = 2 runs when screen i opens and seeds its option values; j = 3 runs when it is left
     * through a soft key.
     */
    private static void applyScreenState(int i, int j) { // i=screen j=2 on open, 3 on leave
        if (guard10 != SplashCanvas.keys[10]) return;

        if (j == 2) {
            switch (i) {
                // Options (sound, music)
                case 0:
                case 4:
                    lineLengths[0] = savedOptions[0];
                    lineLengths[1] = savedOptions[1];
                    break;
                case 12:
                    stackDepth = 0;
                    break;
                case 35:
                    lineLengths[0] = pendingSelection;
                    break;
                case 36:
                    lineLengths[0] = GameData.inverseTeamOrder[GameData.teamIds[0]];
                    lineLengths[1] = GameData.inverseTeamOrder[GameData.teamIds[1]];
                    lineLengths[2] = columnIndex;
                    lineLengths[3] = GameData.venue + 1;
                    break;
                case 37:
                    selectedItem = 1;
                    lineLengths[0] = GameData.inverseTeamOrder[GameData.teamIds[0]];
                    lineLengths[1] = GameData.inverseTeamOrder[GameData.teamIds[1]];
                    // The two teams must differ, so the second moves to the next team, wrapping
                    // after 15 (16 teams).
                    if (GameData.teamIds[0] == GameData.teamIds[1]) {
                        lineLengths[1]++;
                        if (lineLengths[1] > 15) {
                            lineLengths[1] = 0;
                        }
                        GameData.teamIds[1] = GameData.teamOrder[lineLengths[1]];
                    }
                    lineLengths[2] = columnIndex;
                    lineLengths[3] = GameData.venue + 1;
                    break;
                case 38:
                    selectedItem = 2;
                    lineLengths[0] = GameData.inverseTeamOrder[GameData.teamIds[0]];
                    lineLengths[1] = GameData.inverseTeamOrder[GameData.teamIds[1]];
                    lineLengths[2] = columnIndex;
                    lineLengths[3] = GameData.venue + 1;
                    break;
                case 39:
                    selectedItem = 3;
                    lineLengths[0] = GameData.inverseTeamOrder[GameData.teamIds[0]];
                    lineLengths[1] = GameData.inverseTeamOrder[GameData.teamIds[1]];
                    lineLengths[2] = columnIndex;
                    lineLengths[3] = GameData.venue + 1;
                    break;
                case 40:
                    loadStats(GameData.teamIds[0], GameData.teamIds[0]);
                    navMode = 0;
                    GameData.randomBetween(1, 2);
                    break;
                case 42:
                    centerOffset = cursorRange >> 1;
                    break;
                case 45:
                    // Skips to the first bowler allowed in special modes 6 and 7; this relies on
                    // at least one allowed entry being in the list.
                    while (screenMode == 6 && !GameData.isPaceBowler(selectableItems[selectedItem])
                            || screenMode == 7 && GameData.isPaceBowler(selectableItems[selectedItem])) {
                        selectedItem++;
                    }
                    break;
                case 46:
                    lineLengths[0] = GameData.chosenFieldSetting;
                    break;
                case 47:
                    lineLengths[0] = GameData.inverseTeamOrder[GameData.teamIds[0]];
                    lineLengths[1] = columnIndex;
                    break;
                case 48:
                    selectedItem = 1;
                    lineLengths[0] = GameData.inverseTeamOrder[GameData.teamIds[0]];
                    lineLengths[1] = columnIndex;
                    break;
                case 55:
                    particleTimer = 0;
                    break;
                case 58:
                    particleTimer = 0;
                    // Credits start just above the soft-key bar and scroll up.
                    creditsScroll = 220 - fontHeights[0];
                    break;
                default:
                    break;
            }
        }
        if (j == 3) {
            switch (i) {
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
     * Runs a menu action. Cases 7-9 fall into 99/101, and 31 falls into 97, so the shared code
     * runs after the action-specific part.
     */
    private static void handleEvent(int screen, int action, int key) { // key: 0 confirm, 1 left, 4 right
        if (guard10 != SplashCanvas.keys[10]) return;

        // Overs per index. Indices 3..5 share 50, so a match length and its target index in
        // optionDefaults stay aligned.
        int[] oversTable = {5, 10, 20, 50, 50, 50};
        if (key == 0 && action == 14) {
            GameData.setGameState(64);
        }

        switch (action) {
            case 1: {
                pendingSelection = 0;
                GameData.battingInProgress = false;
                GameData.bowlingInProgress = false;
                screenMode = 0;
                GameData.currentBowler = -1;
                loadRecords(1);
                // If loading restored no saved match, the menu stays on the descriptor's target
                // screen; otherwise it goes to screen 3.
                if (!GameData.bowlingInProgress && !GameData.battingInProgress) {
                    break;
                }
                nextScreen = 3;
                break;
            }
            case 2:
            case 3: {
                if (action == 2) {
                    screenMode = 1;
                } else {
                    screenMode = 2;
                }
                GameData.battingInProgress = false;
                GameData.bowlingInProgress = false;
                loadRecords(screenMode + 1);
                if (!GameData.bowlingInProgress && !GameData.battingInProgress) {
                    resetSelection();
                    break;
                }
                nextScreen = 3;
                break;
            }
            case 4:
                if (GameData.humanBatting == 1) {
                    loadStats(GameData.teamIds[0], GameData.teamIds[1]);
                } else {
                    loadStats(GameData.teamIds[1], GameData.teamIds[0]);
                }
                // Only a league or tournament with the computer batting first in phase 6 asks for
                // the bowler; every other case starts the match directly.
                if (screenMode != 1 && screenMode != 2 || GameData.humanBatting != 0 || GameData.ballsLeft != 6 || GameData.lastBallExtra) {
                    needsSave = true;
                    break;
                }
                buildSelection();
                nextScreen = 45;
                break;
            case 5:
                if (screenMode == 0) {
                    nextScreen = 35;
                } else if (screenMode == 1) {
                    nextScreen = 36;
                } else if (screenMode == 2) {
                    nextScreen = 47;
                }
                resetSelection();
                GameData.bowlingInProgress = false;
                GameData.battingInProgress = false;
                saveRecords(screenMode + 1);
                break;
            case 6:
                stackDepth++;
                break;
            case 7:
            case 8:
            case 9:
                stackDepth++;
            // From here on, practice modes set fixed teams and a one-over match.
            case 99:
            case 101:
                resetSelection();
                GameData.teamIds[0] = GameData.teamOrder[0];
                GameData.teamIds[1] = GameData.teamOrder[1];
                GameData.oversPerInnings = 1;
                GameData.currentOver = 1;
                GameData.currentBowler = 10;
                if (action == 7) {
                    screenMode = 5;
                } else if (action == 8) {
                    screenMode = 6;
                    GameData.teamIds[0] = 2;
                    GameData.teamIds[1] = 1;
                } else if (action == 9) {
                    screenMode = 7;
                    GameData.teamIds[0] = 1;
                    GameData.teamIds[1] = 2;
                } else {
                    screenMode = 4;
                }
                if (action == 99 || action == 101) {
                    pendingSelectionValue = lineLengths[0];
                    if (action == 101) {
                        if (pendingSelectionValue == 0) {
                            GameData.currentBowler = 10;
                            GameData.teamIds[0] = 2;
                            GameData.teamIds[1] = 1;
                        } else if (pendingSelectionValue == 1) {
                            GameData.currentBowler = 10;
                            GameData.teamIds[0] = 7;
                            GameData.teamIds[1] = 2;
                        } else {
                            GameData.currentBowler = 7;
                            GameData.teamIds[0] = 1;
                            GameData.teamIds[1] = 2;
                        }
                        GameData.ballsLeft = 6;
                        needsSave = true;
                    }
                }
                // Actions 99 and 7 have the player batting first; the others open with bowler
                // selection.
                if (action != 99 && action != 7) {
                    GameData.humanBatting = 0;
                    loadStats(GameData.teamIds[1], GameData.teamIds[0]);
                    buildSelection();
                } else {
                    GameData.humanBatting = 1;
                    loadStats(GameData.teamIds[0], GameData.teamIds[1]);
                    needsSave = true;
                }
                GameData.initInnings();
                break;
            case 10:
                stackDepth--;
                if (stackDepth >= 0) {
                    nextScreen = screenIds[stackDepth];
                }
                break;
            case 11:
                nextScreen = screenIds[stackDepth];
                break;
            case 16:
                // Start an unlocked challenge
                if (lineLengths[0] <= unlockLevel - 1) {
                    resetSelection();
                    GameData.oversPerInnings = oversTable[0];
                    GameData.currentOver = optionDefaults[0];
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
                    GameData.challengeIndex = lineLengths[0];
                    if (GameData.humanBatting == 1) {
                        loadStats(GameData.teamIds[0], GameData.teamIds[1]);
                        needsSave = true;
                    } else {
                        loadStats(GameData.teamIds[1], GameData.teamIds[0]);
                        buildSelection();
                    }
                    GameData.initInnings();
                    GameData.challengeResult = 0;
                    break;
                }
                pendingSelection = lineLengths[0];
                nextScreen = 35;
                break;
            case 18:
            case 21:
            case 22:
                GameData.teamIds[0] = GameData.teamOrder[lineLengths[0]];
                GameData.teamIds[1] = GameData.teamOrder[lineLengths[1]];
                break;
            case 26:
                GameData.oversPerInnings = oversTable[lineLengths[2]];
                GameData.currentOver = optionDefaults[lineLengths[2]];
                GameData.startOver = GameData.currentOver;
                columnIndex = lineLengths[2];
                break;
            case 27:
            case 87:
                columnIndex = lineLengths[itemCount - 1];
                break;
            case 31:
                GameData.venue = lineLengths[3] - 1;
            case 97:
                // Default venue is the home ground of the first team
                if (action == 31 && GameData.venue < 0 || action == 97) {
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
                    swapFrom = selectedItem;
                    swapState = 1;
                    break;
                }
                if (swapState == 1) {
                    int k = slotOrder[swapFrom];
                    slotOrder[swapFrom] = slotOrder[selectedItem];
                    slotOrderTable[0][swapFrom] = slotOrderTable[0][selectedItem];
                    slotOrder[selectedItem] = k;
                    slotOrderTable[0][selectedItem] = k;
                    swapFrom = -1;
                    swapState = 0;
                }
                break;
            case 48:
                optionIndex = GameData.randomBetween(1, 2) - 1;
                GameData.humanBatting = GameData.randomBetween(1, 2) - 1;
                break;
            case 64:
                needsSave = true;
                // After an innings: in league or tournament mode the shown team flips and the
                // result screen opens. During a running match, the team flips and bowler selection
                // opens when the second side comes in.
                if (pendingSwap) {
                    if (!GameData.bowlingInProgress && !GameData.battingInProgress) {
                        if (screenMode == 2 || screenMode == 1) {
                            GameData.battingSide = 1 - GameData.battingSide;
                            if (screenMode == 2) {
                                matchCount++;
                            }
                            if (tournamentState == 0) {
                                nextScreen = 55;
                            } else {
                                nextScreen = 56;
                            }
                        }
                        needsSave = false;
                    } else {
                        GameData.battingSide = 1 - GameData.battingSide;
                        pendingSwap = false;
                        if (GameData.battingSide == 1) {
                            buildSelection();
                            nextScreen = 45;
                            needsSave = false;
                        }
                    }
                }
                pendingFlag = false;
                break;
            case 65:
                optionFlag = 0;
                optionState = 2;
                break;
            case 66:
                optionFlag = 1;
                optionState = 2;
                break;
            case 68:
                // The toss is won when the call (optionFlag) matches the random side
                // (optionIndex).
                if (optionState == 2 && (optionIndex == 0 && optionFlag == 0 || optionIndex == 1 && optionFlag == 1)) {
                    if (GameData.humanBatting == 1) {
                        loadStats(GameData.teamIds[0], GameData.teamIds[1]);
                        nextScreen = 41;
                    } else {
                        loadStats(GameData.teamIds[1], GameData.teamIds[0]);
                        buildSelection();
                        nextScreen = 45;
                    }
                    GameData.initInnings();
                    // Two of the target defaults need extra match setup.
                    if (GameData.startOver != optionDefaults[4] && GameData.startOver != optionDefaults[5]) {
                        break;
                    }
                    GameData.generateTarget();
                }
                break;
            case 69:
                GameData.humanBatting = 0;
                loadStats(GameData.teamIds[1], GameData.teamIds[0]);
                GameData.initInnings();
                buildSelection();
                if (GameData.startOver != optionDefaults[4] && GameData.startOver != optionDefaults[5]) {
                    break;
                }
                GameData.generateTarget();
                break;
            case 70:
                GameData.humanBatting = 1;
                loadStats(GameData.teamIds[0], GameData.teamIds[1]);
                GameData.initInnings();
                if (GameData.startOver != optionDefaults[4] && GameData.startOver != optionDefaults[5]) {
                    break;
                }
                GameData.generateTarget();
                break;
            case 80:
                GameData.currentBowler = selectableItems[selectedItem];
                break;
            case 82:
                if (screenMode != 0 || GameData.challengeIndex != 7) {
                    GameData.ballsLeft = 6;
                }
                GameData.chosenFieldSetting = lineLengths[0];
                if (GameData.ballsLeft == 6) {
                    nextScreen = 41;
                    break;
                }
                needsSave = true;
                break;
            case 84:
                GameData.teamIds[0] = GameData.teamOrder[lineLengths[0]];
                break;
            case 86: {
                int pick = 0;
                int found = 0;
                GameData.oversPerInnings = oversTable[lineLengths[itemCount - 1]];
                GameData.currentOver = optionDefaults[lineLengths[itemCount - 1]];
                GameData.startOver = GameData.currentOver;
                columnIndex = lineLengths[itemCount - 1];
                for (int j2 = 0; j2 < 16; j2++) {
                    selectedPairs[j2] = -1;
                }
                // Fill the draw with 16 distinct random teams
                for (int k2 = 0; k2 < 16; k2++) {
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
                // A tournament round with matches left plays out the other pairings and opens the
                // new draw. After the fourth match the final screen opens.
                if (screenMode == 2) {
                    if (tournamentState == 0 && matchCount < 4) {
                        trimPairs();
                        for (int k = 0; k < 14; k++) {
                            GameData.oversBowled[k] = 0;
                        }
                        nextScreen = 49;
                        openScreen(49, 0);
                        GameData.currentBowler = 0;
                    } else if (tournamentState == 0 && matchCount == 4) {
                        nextScreen = 58;
                    }
                }
                pendingSwap = false;
                break;
            case 104:
                pendingSwap = false;
                break;
            case 116:
                if (tournamentState == 1) {
                    nextScreen = 56;
                }
                break;
            default:
                break;
        }
        // Sound and music toggles on the options screens
        if ((key == 1 || key == 4) && (screen == 4 || screen == 0)) {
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

    // Reset and initialize selection values
    private static void resetSelection() {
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
        columnIndex = 0;
        GameData.venue = 0;
        GameData.currentBowler = 0;
        pendingSwap = false;
        pendingFlag = false;
        if (screenMode == 2) {
            pairCount = 16;
            matchCount = 0;
        }
        computeColumns();
    }

    /**
     * Rows per draw page: screen height less two big-font lines, divided by a row of flag height
     * plus two text lines, capped at the number of pairs. Example: 194 / 32 gives 6.
     */
    private static void computeColumns() {
        if (guard8 != SplashCanvas.keys[8]) return;

        int i = 220 - (fontHeights[2] << 1);
        rowHeight = (flagsData[1] & 0xff) + (fontHeights[0] << 1); // Flag height plus two text lines
        pageRows = i / rowHeight;
        if (pageRows > pairCount >> 1) {
            pageRows = pairCount >> 1;
        }
        pageIndex = 0;
    }

    /**
     * Fills selectableItems with slots able to bowl (bowler stat 3 nonzero), who are not the
     * current player and are available. The rest stays -1. League and tournament only use the
     * first 11 squad slots.
     */
    private static void buildSelection() {
        if (guard9 != SplashCanvas.keys[9]) return;

        for (int i = 0; i < selectableItems.length; i++) {
            selectableItems[i] = -1;
        }
        int j = 0;
        int k;
        if (screenMode != 1 && screenMode != 2) {
            k = slotOrder.length;
        } else {
            k = 11;
        }
        for (int l = 0; l < k; l++) {
            int i1 = slotOrder[l];
            if (GameData.bowlingStats[i1][3] != 0 && i1 != GameData.currentBowler && GameData.canBowl(i1)) {
                selectableItems[j] = i1;
                j++;
            }
        }
        // Nobody available: clear the flags and try again
        if (j == 0) {
            for (int j1 = 0; j1 < GameData.oversBowled.length; j1++) {
                GameData.oversBowled[j1] = 0;
            }
            for (int k1 = 0; k1 < k; k1++) {
                int l1 = slotOrder[k1];
                if (GameData.bowlingStats[l1][3] != 0 && l1 != GameData.currentBowler && GameData.canBowl(l1)) {
                    selectableItems[j] = l1;
                    j++;
                }
            }
        }
    }

    /**
     * Loads batting stats for team i and bowling stats for team j from a table of 16 teams x 14
     * players x 8 bytes (1792).
     */
    public static void loadStats(int i, int j) {
        if (guard10 != SplashCanvas.keys[10]) return;

        byte[] abyte0 = GameData.loadResource("/stats.bin", 1792);
        for (int k = 0; k < GameData.battingStats.length; k++) {
            for (int l = 0; l < GameData.battingStats[k].length; l++) {
                GameData.battingStats[k][l] = -1;
            }
        }

        for (int i1 = 0; i1 < GameData.bowlingStats.length; i1++) {
            for (int j1 = 0; j1 < 5; j1++) {
                GameData.bowlingStats[i1][j1] = -1;
            }
        }

        for (int k1 = 0; k1 < GameData.battingStats.length; k1++) {
            // The sign bit of a player's first byte is a flag and its low 7 bits are a stat.
            if (abyte0[i * 14 * 8 + k1 * 8 + 0] < 0) {
                GameData.battingStats[k1][0] = 0;
            } else {
                GameData.battingStats[k1][0] = 1;
            }
            GameData.battingStats[k1][1] = abyte0[i * 14 * 8 + k1 * 8 + 0] & 0x7f;
            for (int i2 = 2; i2 < GameData.battingStats[k1].length; i2++) {
                GameData.battingStats[k1][i2] = abyte0[i * 14 * 8 + k1 * 8 + i2 - 1] & 0xff;
            }
        }

        for (int l1 = 0; l1 < GameData.bowlingStats.length; l1++) {
            for (int j2 = 0; j2 < 3; j2++) {
                GameData.bowlingStats[l1][j2] = abyte0[j * 14 * 8 + l1 * 8 + 4 + j2] & 0xff;
            }
            // The low nibble of byte 7 is the bowling value; zero excludes the player from bowler
            // selection.
            GameData.bowlingStats[l1][3] = abyte0[j * 14 * 8 + l1 * 8 + 7] >> 0 & 0xf;
            if (abyte0[j * 14 * 8 + l1 * 8 + 0] < 0) {
                GameData.bowlingStats[l1][4] = 0;
            } else {
                GameData.bowlingStats[l1][4] = 1;
            }
        }
    }

    // Plays out the other pairings of a tournament round and halves the field
    private static void trimPairs() {
        if (guard13 != SplashCanvas.keys[13]) return;

        for (int j = 0; j < pairCount; j++) {
            if (selectedPairs[j] == GameData.teamIds[1]) {
                selectedPairs[j] = -1;
            }
        }

        int i = -1;
        for (int i1 = 0; i1 < pairCount; i1++) {
            if (selectedPairs[i1] == GameData.teamIds[0] || selectedPairs[i1] == -1) {
                continue;
            }
            if (i == -1) {
                i = i1;
                continue;
            }
            int l = i1;
            if ((GameData.randomBetween(1, 2) & 1) == 0) {
                selectedPairs[i] = -1;
            } else {
                selectedPairs[l] = -1;
            }
            i = -1;
        }

        int[] ai = new int[pairCount];
        for (int k = 0; k < pairCount; k++) {
            ai[k] = selectedPairs[k];
        }

        int j2 = 0;
        for (int k2 = 0; k2 < pairCount; k2++) {
            if (ai[k2] != -1) {
                selectedPairs[j2] = ai[k2];
                j2++;
            }
        }

        for (int l2 = pairCount / 2; l2 < pairCount; l2++) {
            selectedPairs[l2] = -1;
        }

        pairCount /= 2;
        computeColumns();
    }

    /**
     * Compares runs, then fewer wickets, then scoresAfterThreeOvers, and draws at random if all are level.
     * winnerIndex selects the tie-result text in field 18.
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
            if (GameData.teamWickets[0] < GameData.teamWickets[1]) {
                winnerIndex = 0;
                return 0;
            }
            if (GameData.teamWickets[0] > GameData.teamWickets[1]) {
                winnerIndex = 1;
                return 1;
            }
            if (GameData.teamWickets[0] == GameData.teamWickets[1]) {
                if (GameData.scoresAfterThreeOvers[0] > GameData.scoresAfterThreeOvers[1]) {
                    winnerIndex = 2;
                    return 0;
                }
                if (GameData.scoresAfterThreeOvers[0] < GameData.scoresAfterThreeOvers[1]) {
                    winnerIndex = 3;
                    return 1;
                }
                // Still level: random winner
                int i = GameData.randomBetween(1, 2) - 1;
                winnerIndex = 2 + i;
                return i;
            }
        }
        return 0;
    }

    /**
     * Screen-specific keys. A true result stops handleInput's generic handling. Some cases adjust
     * state and return false so the generic step still runs.
     */
    private static boolean handleNavigation(int screen, int key) {
        if (guard12 != SplashCanvas.keys[12]) return false;
        boolean handled = false;
        switch (key) {
            case 4:
                if (screen == 37 || screen == 38 || screen == 39 || screen == 48) {
                    int k = getRecordOffset(screenId, 2);
                    navMode = 2;
                    applyNavigation(screenId, k + 14);
                    handled = true;
                }
                break;
            case 8:
                if (screen == 36 || screen == 37 || screen == 47) {
                    int j = getRecordOffset(screenId, 2);
                    navMode = 1;
                    applyNavigation(screenId, j + 10);
                    handled = true;
                }
                break;
            default:
                break;
        }
        switch (screen) {
            case 34:
                if (key == 16) {
                    nextScreen = 34;
                    handled = true;
                }
                break;
            // Keep both teams different
            case 37:
                switch (key) {
                    case 1:
                        // On screen 37 the other team's position is skipped by stepping once here,
                        // then once more in the generic handler. From 0, when the other is 15,
                        // this sets 15 so the wrap lands on 14.
                        if (lineLengths[selectedItem] == 0 && lineLengths[1 - selectedItem] == 15) {
                            lineLengths[selectedItem] = 15;
                            break;
                        }
                        if (lineLengths[selectedItem] - 1 == lineLengths[1 - selectedItem]) {
                            lineLengths[selectedItem]--;
                        }
                        break;
                    case 2:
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
            // Restricted selection
            case 40:
                switch (key) {
                    case 4:
                        // The keeper slot is skipped by moving over it before the generic step.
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
                if (screenMode != 6 && screenMode != 7 && screenMode != 4) {
                    if (key == 8) {
                        // Down on the last filled entry wraps to the top, since unused entries are
                        // -1.
                        if (selectedItem < selectableItems.length - 1 && selectableItems[selectedItem + 1] == -1) {
                            selectedItem = 0;
                            redrawCount = 1;
                            handled = true;
                        }
                        break;
                    }
                    if (key == 4 && selectedItem == 0) {
                        int m = selectableItems.length - 1;
                        while (selectableItems[m] == -1) {
                            m--;
                        }
                        selectedItem = m;
                        redrawCount = 1;
                        handled = true;
                    }
                    break;
                }
                switch (key) {
                    case 4:
                        selectedItem--;
                        if (selectedItem < 0) {
                            selectedItem = selectableItems.length - 1;
                            while (selectableItems[selectedItem] == -1) {
                                selectedItem--;
                            }
                        }
                        while (screenMode == 6 && !GameData.isPaceBowler(selectableItems[selectedItem])
                                || screenMode == 7 && GameData.isPaceBowler(selectableItems[selectedItem])) {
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
                        while (screenMode == 6 && !GameData.isPaceBowler(selectableItems[selectedItem])
                                || screenMode == 7 && GameData.isPaceBowler(selectableItems[selectedItem])) {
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
                // The draw scrolls by whole pages, only when the pairs do not fit on one page.
                if (pairCount >> 1 > pageRows) {
                    if (key == 8) {
                        if (pageIndex < (pairCount >> 1) - pageRows) {
                            pageIndex += pageRows;
                        }
                    } else if (key == 4 && pageIndex >= pageRows) {
                        pageIndex -= pageRows;
                    }
                    needsRedraw = 1;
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
                        GameData.battingSide = 0;
                        mirroredBlink = false;
                        redrawCount = 1;
                        break;
                    case 2:
                        GameData.battingSide = 1;
                        mirroredBlink = true;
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

    /**
     * Screens 55 and 58 show fireworks, except screen 55 in tournament mode. A new burst starts at
     * a random point in a random colour whenever the previous one runs out.
     */
    private static void drawScreenOverlay(Graphics g, int i) {
        if (guard12 != SplashCanvas.keys[12]) return;
        switch (i) {
            // Fireworks
            case 55:
            case 58: {
                if (i == 55 && screenMode == 2) {
                    break;
                }
                int[][] col = {{0xec, 0xff, 0x19}, {0xf6, 0x00, 0xe8}, {0xee, 0x2d, 0x00}, {0x3f, 0xdd, 0x01}, {0xff, 0x84, 0x21}};
                if (particleTimer <= 0) {
                    int i1 = GameData.randomBetween(20, 136);
                    int j1 = GameData.randomBetween(55, 200);
                    particleColor = GameData.randomBetween(1, 5) - 1;
                    startParticles(i1, j1, 50, 3, 50);
                }
                g.setColor(col[particleColor][0], col[particleColor][1], col[particleColor][2]);
                drawParticles(g, 50, 2);
                redrawCount = 1;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Particles use 16.16 fixed point, so starting x and y are shifted left 16 bits. Horizontal
     * velocity is spread either way around 0. Vertical velocity is negative (upwards) around l.
     */
    public static void startParticles(int i, int j, int k, int l, int i1) {
        if (guard9 != SplashCanvas.keys[9]) return;
        particleTimer = i1;
        for (int j1 = 0; j1 < k; j1++) {
            particleState[j1][0] = i << 16;
            particleState[j1][1] = j << 16;
            particleState[j1][2] = GameData.randomBetween(256, 1792) - 1024 << 8;
            particleState[j1][3] = -GameData.randomBetween(l - 5 << 8, l + 5 << 8) << 8;
        }
    }

    public static void drawParticles(Graphics g, int i, int j) {
        if (guard13 != SplashCanvas.keys[13]) return;
        if (particleTimer > 0) {
            g.setClip(0, 0, 176, 220);
            for (int k = 0; k < i; k++) {
                // Gravity adds 12288 per frame, which is 0.1875 pixels per frame.
                particleState[k][3] += 12288;
                particleState[k][0] += particleState[k][2];
                particleState[k][1] += particleState[k][3];
                g.fillRect((particleState[k][0] >> 16) - (j >> 1), (particleState[k][1] >> 16) - (j >> 1), j, j);
            }
        }
        // Counts down even while idle, so a value of 0 or less always asks for a new burst.
        particleTimer--;
    }

    // Draws the custom content of an entry
    private static int drawEntry(Graphics g, int screen, int kind, int text, int x, int y, boolean selected) {
        if (guard11 != SplashCanvas.keys[11]) return 0;

        int k = getRecordOffset(93, 0);
        int l = getTextWidthAt(fontIndex, k);
        switch (kind) {
            case 13: {
                int i = getRecordOffset(78, 0);
                g.setClip(0, 0, 176, 220);
                drawRecordRow(g, i, 88, y, 17, true);
                break;
            }
            // Challenge description
            case 15:
                GameData.drawBox(g, 10, y - fontHeights[fontIndex] * 3, 156, fontHeights[fontIndex] * 15);
                g.setClip(0, 0, 176, 220);
                for (int i7 = 0; i7 < 9; i7++) {
                    // Each challenge owns 10 text entries of table 2, of which the first 9 are
                    // drawn as its description.
                    drawRecordRow(g, getRecordField(2, lineLengths[0] * 10 + i7), 88, y + fontHeights[fontIndex] * i7, 17, false);
                }
                if (lineLengths[0] >= unlockLevel || recordFlags[lineLengths[0]] == 1) {
                    int boxY = y + fontHeights[1] * 9 + 2;
                    g.setColor(0);
                    g.fillRect(10, boxY - 1, 157, fontHeights[0] + 2);
                    g.setColor(-1);
                    g.fillRect(11, boxY, 155, fontHeights[0]);
                    setFontIndex(0);
                    int label;
                    if (recordFlags[lineLengths[0]] == 1) {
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
                // Flag metrics are 4 bytes per team: width, height, source x and source y in the
                // flags image.
                int fi = GameData.teamOrder[lineLengths[0]] * 4;
                int fx = 88 - (flagsData[fi] & 0xff) / 2;
                int fy = y + fontHeights[fontIndex] * 3;
                g.setClip(fx, fy, flagsData[fi] & 0xff, flagsData[fi + 1] & 0xff);
                g.drawImage(flags, fx - (flagsData[fi + 2] & 0xff), fy - (flagsData[fi + 3] & 0xff), 20);
                g.setClip(0, 0, 176, 220);
                redrawCount = 1;
                break;
            }
            // Flag of the second team
            case 20:
            case 24:
            case 29: {
                int fi = GameData.teamOrder[lineLengths[1]] * 4;
                int fx = 88 - (flagsData[fi] & 0xff) / 2;
                int fy = y + fontHeights[fontIndex] * 3;
                g.setClip(fx, fy, flagsData[fi] & 0xff, flagsData[fi + 1] & 0xff);
                g.drawImage(flags, fx - (flagsData[fi + 2] & 0xff), fy - (flagsData[fi + 3] & 0xff), 20);
                g.setClip(0, 0, 176, 220);
                redrawCount = 1;
                break;
            }
            // Squad table header
            case 33:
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
                // Squad kinds 34..47 stand for slots 0..13. The style marks the slot chosen for a
                // swap, the selection, and slots 11..13 as reserves.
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
                drawTableBar(g, 0, y + 1, 132, 2);
                g.setClip(0, 0, 176, 220);
                drawRecordRow(g, getRecordField(3, GameData.teamIds[GameData.battingSide]), 5, y, 20, false);
                drawTableBar(g, 132, y + 1, 44, 2);
                g.setClip(0, 0, 176, 220);
                drawRecordRow(g, getRecordOffset(93, 0), 154, y, 17, false);
                if (GameData.gameEdition == 0) {
                    drawNumber(g, GameData.teamRuns[GameData.battingSide], 154 - l * 2 + (l >> 1), y, 24);
                    drawNumber(g, GameData.teamWickets[GameData.battingSide], 154 + l * 2 - (l >> 1), y, 20);
                    break;
                }
                drawNumber(g, GameData.teamWickets[GameData.battingSide], 154 - l * 2 + (l >> 1), y, 24);
                drawNumber(g, GameData.teamRuns[GameData.battingSide], 154 + l * 2 - (l >> 1), y, 20);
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
                if (screen == 41) {
                    slot = kind - 52;
                } else {
                    slot = kind - 105;
                }
                int style;
                // The two batsmen at the crease are highlighted while the innings is running.
                if (!pendingSwap && (slot == GameData.battingPositionOf(GameData.creaseBatsmen[0]) || slot == GameData.battingPositionOf(GameData.creaseBatsmen[1]))) {
                    style = 5;
                } else if (GameData.activeFlags[GameData.battingSide][slot] == 0) {
                    style = 0;
                } else {
                    style = 1;
                }
                drawTableBar(g, 0, y + 1, 132, style);
                g.setClip(0, 0, 176, 220);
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
                int top = 110 - fontHeights[fontIndex] * 2;
                // A lost toss shows its message and moves on to screen 44 after drawing.
                if (optionIndex == 1 && optionFlag == 0 || optionIndex == 0 && optionFlag == 1) {
                    g.setClip(0, 0, 176, 220);
                    drawRecordRow(g, getRecordOffset(98, 0), 88, top, 17, false);
                    drawRecordRow(g, getRecordOffset(99, 0), 88, top + fontHeights[fontIndex], 17, false);
                    nextScreen = 44;
                    break;
                }
                g.setClip(0, 0, 176, 220);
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
                    if (screenMode == 6 && !GameData.isPaceBowler(selectableItems[row]) || screenMode == 7 && GameData.isPaceBowler(selectableItems[row])) {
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
                    int ratingStyle;
                    if (screenMode == 6 && !GameData.isPaceBowler(selectableItems[row]) || screenMode == 7 && GameData.isPaceBowler(selectableItems[row])) {
                        ratingStyle = 3;
                    } else if (row == selectedItem) {
                        ratingStyle = 5;
                    } else {
                        ratingStyle = 4 - row % 2;
                    }
                    drawTableBar(g, 154, y + 1, 22, ratingStyle);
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
                g.drawImage(isoPitch, 88, 110, 3);
                GameData.fieldSetting = lineLengths[0];
                int[] point = GameData.projectOverview(0, 1949, 0, 110);
                g.setColor(GameData.palette[GameData.teamIds[1 - GameData.battingSide]]);
                g.fillRect(point[0] - 1, point[1] - 1, 3, 3);
                int depth;
                if (GameData.isPaceBowler(GameData.currentBowler)) {
                    depth = -3384;
                } else {
                    depth = -2256;
                }
                int[] bowler = GameData.projectOverview(0, depth, 0, 110);
                g.fillRect(bowler[0] - 1, bowler[1] - 1, 4, 4);
                for (int i8 = 0; i8 < 9; i8++) {
                    // Nine fielders per setting, stored as 2 shorts each. The x is negated before
                    // projecting.
                    int[] fielder = GameData.projectOverview(-fielderPos[GameData.fieldSetting * 9 * 2 + i8 * 2], fielderPos[GameData.fieldSetting * 9 * 2 + i8 * 2 + 1], 0, 110);
                    g.fillRect(fielder[0] - 1, fielder[1] - 1, 3, 3);
                }
                redrawCount = 1;
                break;
            }
            // Tournament draw
            case 88: {
                setFontIndex(0);
                int end;
                // The last page may hold fewer rows than pageRows.
                if ((end = pageIndex + pageRows) > pairCount >> 1) {
                    end = pageIndex + ((pairCount >> 1) - pageIndex);
                }
                for (int pair = pageIndex; pair < end; pair++) {
                    if (selectedPairs[pair * 2] != -1) {
                        int rowY = (fontHeights[2] << 1) + (pair - pageIndex) * rowHeight;
                        int left = selectedPairs[pair * 2] * 4;
                        int leftX = 78 - (flagsData[left] & 0xff);
                        g.setClip(leftX, rowY, flagsData[left] & 0xff, flagsData[left + 1] & 0xff);
                        g.drawImage(flags, leftX - (flagsData[left + 2] & 0xff), rowY - (flagsData[left + 3] & 0xff), 20);
                        int right = selectedPairs[pair * 2 + 1] * 4;
                        g.setClip(98, rowY, flagsData[right] & 0xff, flagsData[right + 1] & 0xff);
                        g.drawImage(flags, 98 - (flagsData[right + 2] & 0xff), rowY - (flagsData[right + 3] & 0xff), 20);
                        g.setClip(0, 0, 176, 220);
                        drawRecordRow(g, getRecordField(4, selectedPairs[pair * 2]), 78 - ((flagsData[right] & 0xff) >> 1), rowY + (flagsData[right + 1] & 0xff),
                                17, true);
                        drawRecordRow(g, getRecordOffset(92, 0), 88, rowY + ((flagsData[right + 1] & 0xff) >> 1) - (fontHeights[0] >> 1), 17, true);
                        drawRecordRow(g, getRecordField(4, selectedPairs[pair * 2 + 1]), 98 + ((flagsData[right] & 0xff) >> 1),
                                rowY + (flagsData[right + 1] & 0xff), 17, true);
                    }
                }
                // The pairing that holds the player's team sets the next opponent, on any page.
                for (int pair = 0; pair < pairCount >> 1; pair++) {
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
                for (int team = 0; team < 2; team++) {
                    drawRecordRow(g, getRecordField(3, GameData.teamIds[team]), 88, y, 17, false);
                    int flagY = y + (fontHeights[0] + 3);
                    int fi = GameData.teamIds[team] * 4;
                    int flagX = 88 - ((flagsData[fi] & 0xff) >> 1);
                    g.setClip(flagX, flagY, flagsData[fi] & 0xff, flagsData[fi + 1] & 0xff);
                    g.drawImage(flags, flagX - (flagsData[fi + 2] & 0xff), flagY - (flagsData[fi + 3] & 0xff), 20);
                    g.setClip(0, 0, 176, 220);
                    int scoreY = flagY + ((flagsData[fi + 1] & 0xff) + 1);
                    drawStatBar(g, team, scoreY);
                    y = scoreY + (fontHeights[0] << 1);
                }
                if (GameData.teamRuns[0] == GameData.teamRuns[1]) {
                    drawRecordRow(g, getRecordField(18, winnerIndex), 88, y, 17, true);
                }
                break;
            // Credits
            case 117:
                g.setClip(0, fontHeights[2] + 10, 176, 220 - (fontHeights[2] << 1) - 10);
                for (int i7 = 0; i7 < 10; i7++) {
                    drawRecordRow(g, getRecordField(24, i7), 88, creditsScroll + fontHeights[0] * i7, 17, false);
                }
                creditsScroll--;
                // Scrolling stops once the middle of the 10 lines reaches the screen centre (y
                // 110).
                if (creditsScroll + fontHeights[0] * 5 <= 110) {
                    creditsScroll++;
                }
                break;
            default:
                break;
        }
        // Selected custom entries step a 3-frame animation every second call and keep the screen
        // repainting.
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
     * Draws a bar of the given width from three pieces. Each style has 18 bytes: 6 for the left
     * cap, 6 for the repeated middle tile and 6 for the right cap (width, height, source x, source
     * y). The middle tiles stop before the right cap.
     */
    private static void drawTableBar(Graphics g, int x, int y, int width, int style) {
        if (guard9 != SplashCanvas.keys[9]) return;
        int k1 = x;
        int l1 = style * 3 * 6;
        g.setClip(k1, y, tableBarData[l1], tableBarData[l1 + 1]);
        g.drawImage(tableBars, k1 - tableBarData[l1 + 2], y - tableBarData[l1 + 3], 20);
        l1 = style * 3 * 6 + 6;
        for (k1 = x + tableBarData[l1]; k1 < x + width - tableBarData[l1 + 6]; k1 += tableBarData[l1]) {
            g.setClip(k1, y, tableBarData[l1], tableBarData[l1 + 1]);
            g.drawImage(tableBars, k1 - tableBarData[l1 + 2], y - tableBarData[l1 + 3], 20);
        }

        l1 = style * 3 * 6 + 12;
        k1 = x + width - tableBarData[l1];
        g.setClip(k1, y, tableBarData[l1], tableBarData[l1 + 1]);
        g.drawImage(tableBars, k1 - tableBarData[l1 + 2], y - tableBarData[l1 + 3], 20);
    }

    /**
     * Like drawTableBar, with a strip of selectionBg first, offset by item index times bar height,
     * so each row shows a different slice. Byte 5 of each part lifts it above y.
     */
    private static void drawBarEntry(Graphics g, Image image, byte[] abyte0, int i, int j1, int k1, int l1, int i2) {
        if (guard11 != SplashCanvas.keys[11]) return;

        int j2 = l1 * 3 * 6;
        int i3 = i;
        g.setClip(i, j1, k1, abyte0[j2 + 1]);
        g.drawImage(selectionBg, 0, j1 - abyte0[j2 + 1] * i2, 20);
        g.setClip(i3, j1 - abyte0[j2 + 5], abyte0[j2], abyte0[j2 + 1]);
        g.drawImage(image, i3 - abyte0[j2 + 2], (j1 - abyte0[j2 + 3]) - abyte0[j2 + 5], 20);
        j2 = (l1 * 3 * 6) + 6;
        for (i3 = i + abyte0[j2]; i3 < (i + k1 - abyte0[j2 + 6]); i3 += abyte0[j2]) {
            g.setClip(i3, j1 - abyte0[j2 + 5], abyte0[j2], abyte0[j2 + 1]);
            g.drawImage(image, i3 - abyte0[j2 + 2], (j1 - abyte0[j2 + 3]) - abyte0[j2 + 5], 20);
        }

        j2 = (l1 * 3 * 6) + 12;
        i3 = (i + k1) - abyte0[j2];
        g.setClip(i3, j1 - abyte0[j2 + 5], abyte0[j2], abyte0[j2 + 1]);
        g.drawImage(image, i3 - abyte0[j2 + 2], (j1 - abyte0[j2 + 3]) - abyte0[j2 + 5], 20);
    }

    // Draws "runs / wickets" centered for one team
    private static void drawStatBar(Graphics g, int j, int k) {
        if (guard12 != SplashCanvas.keys[12]) return;

        int i1 = getRecordOffset(93, 0);
        int j1 = getTextWidthAt(fontIndex, i1);
        int k1;
        if (GameData.teamRuns[j] >= 100) {
            k1 = 3;
        } else if (GameData.teamRuns[j] >= 10) {
            k1 = 2;
        } else {
            k1 = 1;
        }
        int l1;
        if (GameData.teamWickets[j] <= 9) {
            l1 = (k1 + 8) * j1;
        } else {
            int i2 = getRecordOffset(114, 0);
            l1 = k1 * j1 + getTextWidthAt(fontIndex, i2);
        }
        int j2 = 88 - (l1 >> 1);
        drawNumber(g, GameData.teamRuns[j], j2, k, 20);
        int next = j2 + (k1 * j1 + (j1 << 1));
        if (GameData.teamWickets[j] <= 9) {
            drawRecordRow(g, getRecordOffset(113, 0), next, k, 20, false);
            drawNumber(g, GameData.teamWickets[j], next + j1 * 5, k, 20);
            return;
        }
        drawRecordRow(g, getRecordOffset(114, 0), next, k, 20, false);
    }

    /**
     * Reads the first record of store i into a 1024-byte buffer. A missing store or a read error
     * leaves the current values unchanged. Returns 1 only when the store could be opened.
     */
    private static int loadRecords(int i) { // i=record store index
        if (guard11 != SplashCanvas.keys[11]) return 0;

        RecordStore recordStore = null;
        try {
            if (i >= 0) {
                recordStore = RecordStore.openRecordStore(recordStoreNames[i], false);
                byte[] abyte0 = new byte[1024];
                RecordEnumeration recordEnumeration;
                recordStore.getRecord((recordEnumeration = recordStore.enumerateRecords((RecordFilter) null, (RecordComparator) null, false)).nextRecordId(), abyte0, 0);
                int l = 0;
                // Options layout: two option ints, unlockLevel at byte 8, then 9 completion bytes
                // (21 bytes). It must match saveRecords.
                if (i == 0) {
                    for (int k = 0; k < 2; k++) {
                        savedOptions[k] = readIntBE(abyte0, l);
                        l += 4;
                    }
                    unlockLevel = readIntBE(abyte0, 8);
                    l += 4;
                    for (int l1 = 0; l1 < 9; l1++) {
                        recordFlags[l1] = abyte0[l];
                        l++;
                    }
                } else {
                    // Game layout: 14 slot ints, 2x14 table ints, screenMode, 16 draw ints,
                    // matchCount and pairCount (244 bytes), then GameData's own state.
                    for (int i1 = 0; i1 < slotOrder.length; i1++) {
                        slotOrder[i1] = readIntBE(abyte0, l);
                        l += 4;
                    }
                    for (int j1 = 0; j1 < 2; j1++) {
                        for (int k1 = 0; k1 < slotOrderTable[j1].length; k1++) {
                            slotOrderTable[j1][k1] = readIntBE(abyte0, l);
                            l += 4;
                        }
                    }
                    screenMode = readIntBE(abyte0, l);
                    l += 4;
                    for (int l2 = 0; l2 < selectedPairs.length; l2++) {
                        selectedPairs[l2] = readIntBE(abyte0, l);
                        l += 4;
                    }
                    matchCount = readIntBE(abyte0, l);
                    l += 4;
                    pairCount = readIntBE(abyte0, l);
                    l += 4;
                    GameData.readState(abyte0, l);
                }
            }
        } catch (Exception _ex) {
        }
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
    public static void saveRecords(int i) {
        if (guard9 != SplashCanvas.keys[9]) return;
        RecordStore recordstore = null;
        System.gc();
        byte[] abyte0 = new byte[1024];
        int k = 0;

        if (i < 0) return;
        if (i == 0) {
            for (int j = 0; j < 2; j++) {
                k = writeIntBE(abyte0, k, savedOptions[j]);
            }
            int j1 = writeIntBE(abyte0, k, unlockLevel);
            for (int l = 0; l < 9; l++) {
                abyte0[j1] = recordFlags[l];
                j1++;
            }
        } else if (i > 0) {
            for (int k1 = 0; k1 < slotOrder.length; k1++) {
                k = writeIntBE(abyte0, k, slotOrder[k1]);
            }
            for (int l1 = 0; l1 < 2; l1++) {
                for (int k2 = 0; k2 < slotOrderTable[l1].length; k2++) {
                    k = writeIntBE(abyte0, k, slotOrderTable[l1][k2]);
                }
            }
            int l2 = writeIntBE(abyte0, k, screenMode);
            for (int l3 = 0; l3 < selectedPairs.length; l3++) {
                l2 = writeIntBE(abyte0, l2, selectedPairs[l3]);
            }
            // The calls nest so matchCount and pairCount are written in order before GameData
            // appends its state.
            GameData.writeState(abyte0, writeIntBE(abyte0, writeIntBE(abyte0, l2, matchCount), pairCount));
        }
        try {
            RecordStore.deleteRecordStore(recordStoreNames[i]);
        } catch (Exception _ex) {
        }
        try {
            recordstore = RecordStore.openRecordStore(recordStoreNames[i], true);
            recordstore.addRecord(abyte0, 0, 1024);
        } catch (Exception _ex) {
        }
        if (recordstore != null) {
            try {
                recordstore.closeRecordStore();
            } catch (Exception _ex) {
            }
        }
    }
}
