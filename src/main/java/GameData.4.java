/*
 * Turn-by-turn match logic kept entirely in static fields that are shared with MenuScreen, plus
 * the lookup tables and image helpers the drawing code reads. tick drives a turn: it counts down
 * extraD, refills inactive slots through pickNextCell, lets decideMove end play early on screen
 * state 0, and once the countdown runs out either alternates the active ball, switches sides after
 * extraB moves, or picks a new target through updateTargets and chooseStrategy. The math helpers
 * fill sinTable from /sin.bin and index atanTable by octant. loadSprite reverses every image row
 * in place before decoding. Every method first compares one guardN field with
 * IntegrityCheck.expected[N] and, on a mismatch, returns its default value without doing anything.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Holds no per-instance state; every field is static, so all callers share one game and the
 * methods must run on a single thread.
 */
public final class GameData extends Canvas implements Runnable {
    public static MIDlet midlet;
    private static boolean running;
    public static byte[] buffer;
    public static int status;
    private static byte[] pixelData;
    public static MenuScreen board;
    private static int frameCounter;
    public static int cameraX;
    public static String[] textLines;
    public static String[] menuLabels;
    private static Image dialogImage;
    /**
     * Run-length history for the last two chosen cells: index 0 is the newest entry, and tick
     * shifts both arrays by one each turn.
     */
    private static byte animationPhase;
    private static byte[] batsmanData;
    private static Image watermark;
    private static byte[] bigData;
    private static byte[] bowlMarkerData;
    private static Image cloudImage;
    private static Image fieldImage;
    private static Image bannerImage;
    private static Image background;
    private static short[] atanTable;
    public static int[] sinTable;
    public static int currentPhase;
    private static int activeBall;
    public static int[] ballIndexes;
    public static int[][] activeFlags;
    public static int[][] ballState;
    public static int[][] ballScores;
    private static int battingSide;
    private static int[] ballStates;
    private static int[] ballTimers;
    private static int[] turnData;
    private static int animFrame;
    private static int[] bonusTable;
    public static int batsmanLevel;
    private static int[] fieldDirections;
    private static int[] fieldSpeeds;
    public static int[] itemCounts;
    public static int strategy;
    public static int[] choiceIds;
    public static int[][] adjacency;
    public static int[][] bowlerFrameTable;
    public static int difficulty;
    public static int bonusStage;
    public static int[] boardSetup;
    public static int enemyType;
    public static int extraB;
    public static int moveCount;
    public static int extraD;
    public static int activePlayer;
    public static int[] playCount;
    public static int[] counts;
    public static int[] crowdSpeeds;
    private static boolean ballLaunched;
    public static boolean soundEnabled;
    private static boolean bonusLocked;
    public static boolean dialogOpen;
    public static boolean computerTurn;
    private static boolean ballLost;
    private static int bestB;
    public static int aiLevel;
    public static int decision;
    private static int bestD;
    public static int[] ballPoints;
    private static boolean bonusReady;
    private static int exitDeadline;
    /**
     * Each guardN must equal IntegrityCheck.expected[N], or every method that checks it returns 0,
     * false or null and does nothing.
     */
    public static int guard0 = 115;
    public static int guard2 = 59246;
    public static int guard3 = 60700;
    public static int guard4 = 13093;
    public static int guard5 = 35640;
    public static int guard6 = 53099;
    public static int guard7 = 61498;

    /**
     * Advances the game by one step and ends by saving records for screenState + 1; most branches
     * hand control on through setGameState(2) or endTurn.
     */
    private static void tick() {
        if (guard6 != IntegrityCheck.expected[6]) {
            return;
        }
        // Both flags are cleared at the end of this block, so each tick sees only the events since
        // the previous tick.
        soundEnabled = (ballLaunched || bonusLocked);
        // extraD counts down only on quiet ticks; the first time it reaches 1, bonusReady is
        // latched and exitDeadline is reset.
        if (!ballLaunched && !bonusLocked) {
            extraD--;
            if (extraD == 1 && !bonusReady) {
                bonusReady = true;
                exitDeadline = 0;
            }
        }
        ballLaunched = false;
        bonusLocked = false;
        ballTimers[activeBall]++;
        // If the active ball sits on an inactive slot (flag 0), it gets a fresh slot; otherwise
        // the other ball is checked. Only one ball is refilled per tick.
        if (MenuScreen.screenState != 4) {
            if (activeFlags[activePlayer][indexOfPosition(ballIndexes[activeBall])] == 0) {
                pickNextCell(activeBall);
            } else if (activeFlags[activePlayer][indexOfPosition(ballIndexes[(1 - activeBall)])] == 0) {
                pickNextCell((1 - activeBall));
            }
        }
        for (int i = 0; i < 2; i++) {
            if (ballStates[i] > 0) {
                ballStates[i]--;
            }
        }
        boolean decided = false;
        if (MenuScreen.screenState == 0) {
            decided = decideMove();
        }
        if (MenuScreen.screenState != 0 || !decided) {
            // ballPoints keeps the higher slot index of the two balls; for example, positions at
            // indexes 3 and 7 give 7.
            int firstScore = indexOfPosition(ballIndexes[0]);
            int secondScore = indexOfPosition(ballIndexes[1]);
            if (firstScore > secondScore) {
                ballPoints[activePlayer] = firstScore;
            } else {
                ballPoints[activePlayer] = secondScore;
            }
            // A finished countdown restarts at 6, counts a move, and alternates both the active
            // ball and bestB between 0 and 1.
            if (extraD < 1) {
                extraD = 6;
                moveCount++;
                bestB = 1 - bestB;
                activeBall = (1 - activeBall);
                itemCounts[batsmanLevel]++;
                // Once moveCount passes extraB, the side's turn is over. The first switch
                // (bonusStage becomes 1) rebuilds all per-side state for the other player; the
                // second switch ends the match through endTurn.
                if (moveCount > extraB) {
                    if (MenuScreen.screenState != 4 && MenuScreen.screenState != 5 && MenuScreen.screenState != 6 && MenuScreen.screenState != 7) {
                        bonusStage++;
                        if (bonusStage < 2) {
                            difficulty = 1 - difficulty;
                            activePlayer = 1 - activePlayer;
                            moveCount = 1;
                            activeBall = 0;
                            bestB = 0;
                            ballStates[0] = 0;
                            ballStates[1] = 0;
                            ballLost = false;
                            batsmanLevel = 0;
                            MenuScreen.loadStats(boardSetup[activePlayer], boardSetup[1 - activePlayer]);
                            for (int i = 0; i < 2; i++) {
                                fieldDirections[i] = -1;
                                fieldSpeeds[i] = 1;
                            }
                            for (int i = 0; i < activeFlags[activePlayer].length; i++) {
                                activeFlags[activePlayer][i] = 1;
                                ballState[activePlayer][i] = -1;
                                ballScores[activePlayer][i] = 0;
                            }
                            // On difficulty 0 the second order row is reset to 0..13, so the two
                            // starting balls take positions 0 and 1.
                            if (difficulty == 0) {
                                for (int i = 0; i < 14; i++) {
                                    MenuScreen.slotOrderTable[1][i] = i;
                                }
                            }
                            ballIndexes[0] = MenuScreen.slotOrderTable[activePlayer][0];
                            ballIndexes[1] = MenuScreen.slotOrderTable[activePlayer][1];
                            ballTimers[0] = 0;
                            ballTimers[1] = 0;
                            for (int i = 0; i < 14; i++) {
                                itemCounts[i] = 0;
                            }
                            // For the two enemy types listed in optionDefaults, moveCount jumps to
                            // enemyType and a round is generated at once.
                            if (enemyType == MenuScreen.optionDefaults[4] || enemyType == MenuScreen.optionDefaults[5]) {
                                moveCount = enemyType;
                                generateRound();
                            }
                            MenuScreen.pendingSwap = true;
                            if (difficulty == 0) {
                                dialogOpen = true;
                                computerTurn = false;
                                currentPhase = 5;
                                cameraX = 4;
                                setGameState(2);
                            } else {
                                dialogOpen = false;
                                computerTurn = true;
                                extraD = 6;
                                updateTargets();
                                currentPhase = 5;
                                cameraX = 4;
                                setGameState(2);
                            }
                            // These loaders run after setGameState, so they see the
                            // already-swapped activePlayer and difficulty.
                            loadBatsman();
                            loadKeeper();
                            if (difficulty == 0) {
                                loadFielder();
                            }
                            loadBowler();
                            loadBatsmanRun();
                        } else {
                            activePlayer = 1 - activePlayer;
                            MenuScreen.pendingSwap = true;
                            endTurn();
                        }
                    } else {
                        endTurn();
                    }
                } else if ((MenuScreen.screenState == 1 || MenuScreen.screenState == 2) && bonusStage == 1 && playCount[activePlayer] > playCount[1 - activePlayer]) {
                    activePlayer = 1 - activePlayer;
                    MenuScreen.pendingSwap = true;
                    endTurn();
                } else {
                    // fieldSpeeds[0] becomes the older speed plus one when batsmanLevel repeats
                    // fieldDirections[1] (or after a reset to -1), and 1 otherwise; then both
                    // histories shift down by one.
                    int tmp = fieldSpeeds[1];
                    fieldSpeeds[1] = fieldSpeeds[0];
                    if (batsmanLevel == fieldDirections[1] || fieldDirections[1] == -1) {
                        fieldSpeeds[0] = tmp + 1;
                    } else {
                        fieldSpeeds[0] = 1;
                    }
                    fieldDirections[1] = fieldDirections[0];
                    fieldDirections[0] = batsmanLevel;
                    // On the fourth move the current playCount is stored in crowdSpeeds for that
                    // side.
                    if (moveCount == 4) {
                        crowdSpeeds[activePlayer] = playCount[activePlayer];
                    }
                    if (difficulty == 0) {
                        cameraX = 4;
                        setGameState(2);
                    } else {
                        extraD = 6;
                        updateTargets();
                        chooseStrategy();
                        cameraX = 4;
                        setGameState(2);
                    }
                }
            } else if ((MenuScreen.screenState == 1 || MenuScreen.screenState == 2) && bonusStage == 1 && playCount[activePlayer] > playCount[1 - activePlayer]) {
                activePlayer = 1 - activePlayer;
                MenuScreen.pendingSwap = true;
                endTurn();
            } else if (MenuScreen.screenState != 4 && ballLost && difficulty == 1) {
                cameraX = 4;
                setGameState(2);
            } else if ((MenuScreen.screenState != 4 || difficulty != 1) && battingSide != adjacency[ballIndexes[activeBall]][0]) {
                loadBatsman();
            }
        }
        MenuScreen.saveRecords(MenuScreen.screenState + 1);
    }

    /**
     * Returns the MIDlet's trimmed application property, or null when it is absent; an exception
     * from getAppProperty is printed and also gives null.
     */
    private static String readAppProperty(String key) {
        if (guard4 != IntegrityCheck.expected[4]) {
            return null;
        }
        String value = null;
        try {
            value = midlet.getAppProperty(key);
        } catch (Exception e) {
            System.out.println(("unable to getAppProperty: " + e));
        }
        if (value != null) {
            value = value.trim();
            return value;
        } else {
            return null;
        }
    }

    /**
     * Linear search of the active player's order row. pos must appear in that row, otherwise the
     * index runs past the end and an ArrayIndexOutOfBoundsException is thrown.
     */
    public static int indexOfPosition(int pos) {
        if (guard2 != IntegrityCheck.expected[2]) {
            return 0;
        }
        int i = 0;
        while (MenuScreen.slotOrderTable[activePlayer][i] != pos) {
            i++;
        }
        return i;
    }

    /**
     * Picks the next batsmanLevel cell: from a fixed preference row chosen by boardSetup[1], or,
     * for some AI levels on screen state 0, by rotation.
     */
    private static void updateTargets() {
        if (guard6 != IntegrityCheck.expected[6]) {
            return;
        }
        int[][] orders = {{13, 11, 7, 8, 5, 10, 9}, {10, 8, 7, 9, 5, 4, 12, 11}, {10, 8, 5, 7, 9, 3, 2, 4, 11, 13}, {13, 10, 8, 9, 7, 12, 11}, {7, 10, 6, 8, 9, 1, 11, 13}, {10, 7, 9, 3, 8, 13, 12}, {9, 10, 6, 5, 8, 11, 13, 12}, {8, 9, 7, 10, 1, 5, 6, 13}, {10, 8, 9, 7, 0, 3, 2, 5, 6, 11, 12, 13}, {9, 6, 4, 2, 8, 7, 5, 3, 1, 12, 11, 13}, {9, 8, 5, 6, 2, 3, 0, 1, 12, 13, 11}, {10, 8, 7, 9, 3, 4, 2, 0, 11, 12}, {10, 7, 6, 9, 8, 2, 3, 1, 4, 13, 11, 12}, {10, 7, 5, 6, 0, 1, 3, 12, 11, 13}, {10, 7, 6, 5, 4, 3, 2, 1, 0, 8, 13, 12, 11}, {9, 10, 8, 7, 6, 4, 2, 3, 0, 12, 11, 13}};
        // The rotation goes 10 to 9, 9 to 8, and any other value to 10.
        if (MenuScreen.screenState == 0 && (aiLevel == 0 || aiLevel == 2 || aiLevel == 4 || aiLevel == 5 || aiLevel == 7 || aiLevel == 8)) {
            if (batsmanLevel == 10) {
                batsmanLevel = 9;
                return;
            } else if (batsmanLevel == 9) {
                batsmanLevel = 8;
                return;
            } else {
                batsmanLevel = 10;
                return;
            }
        }
        int pos = 0;
        int counter = 0;
        // Walks the preference list until a usable cell is found, resetting the use counts when it runs out
        while (true) {
            int cell = orders[boardSetup[1]][pos];
            // A cell is taken only if its bowlerFrameTable column 3 is nonzero, it differs from
            // the current cell, and isCellOpen allows it. If no cell in the row meets the first
            // two conditions, the loop does not end.
            if (bowlerFrameTable[cell][3] != 0 && cell != batsmanLevel && isCellOpen(cell)) {
                batsmanLevel = cell;
                break;
            }
            pos++;
            if (pos > orders[boardSetup[1]].length - 1|| orders[boardSetup[1]][pos] == -1) {
                for (int k = 0; k < 14; k++) {
                    itemCounts[k] = 0;
                }
                pos = 0;
            }
        }
    }

    /**
     * Limits how many times a cell may be used: the level is the position of extraB in thresholds,
     * and that level's limit caps itemCounts[cell].
     */
    public static boolean isCellOpen(int cell) {
        if (guard7 != IntegrityCheck.expected[7]) {
            return false;
        }
        byte[] limits = {1, 1, 1, 1, 1, 2, 4, 4, 4};
        byte[] thresholds = {1, 3, 4, 5, 6, 10, 20, 25, 50};
        int level = 0;
        // extraB must equal one of the thresholds, or the index runs off the array. For example,
        // extraB 6 gives level 4 and a limit of 1, while extraB 25 gives level 7 and a limit of 4.
        while (thresholds[level] != (byte) extraB) {
            level++;
        }
        if (itemCounts[cell] >= limits[level]) {
            return false;
        }
        return true;
    }

    /**
     * Gives ball x the first active slot among indexes 0..10 whose position neither ball holds,
     * and clears its state and timer. If no such slot exists, ball x keeps its old position.
     */
    private static void pickNextCell(int x) {
        if (guard4 != IntegrityCheck.expected[4]) {
            return;
        }
        boolean found = false;
        boolean done = false;
        int i = 0;
        while (!found && !done) {
            if (activeFlags[activePlayer][i] == 1 && MenuScreen.slotOrderTable[activePlayer][i] != ballIndexes[0] && MenuScreen.slotOrderTable[activePlayer][i] != ballIndexes[1]) {
                found = true;
                ballIndexes[x] = MenuScreen.slotOrderTable[activePlayer][i];
                ballStates[x] = 0;
                ballTimers[x] = 0;
            } else {
                i++;
                if (i > 10) {
                    done = true;
                }
            }
        }
    }

    /**
     * Applies the ending rule for the current aiLevel: decision 1 or 2 is set, followed by
     * endTurn. The result is true whenever decision is nonzero after the switch.
     */
    private static boolean decideMove() {
        if (guard7 != IntegrityCheck.expected[7]) {
            return false;
        }
        switch (aiLevel) {
            case 0:
                if (ballScores[0][2] >= 100) {
                    decision = 1;
                    endTurn();
                    break;
                }
                // The clause (extraD >= 1 || moveCount != extraB) keeps play going unless the
                // countdown of the last allowed move has run out.
                if (activeFlags[0][2] != 0 && counts[0] <= 9 && (extraD >= 1 || moveCount != extraB)) {
                    break;
                }
                decision = 2;
                endTurn();
                break;
            case 1:
                if (counts[1] > 9) {
                    decision = 1;
                    endTurn();
                    break;
                }
                if (playCount[1] <= playCount[0] && (extraD >= 1 || moveCount != extraB)) {
                    break;
                }
                decision = 2;
                endTurn();
                break;
            case 2:
            case 5:
            case 7:
                if (playCount[0] > playCount[1]) {
                    decision = 1;
                    endTurn();
                    break;
                }
                if (counts[0] <= 9 && (extraD >= 1 || moveCount != extraB)) {
                    break;
                }
                decision = 2;
                endTurn();
                break;
            case 3:
            case 6:
                if (playCount[1] > playCount[0]) {
                    decision = 2;
                    endTurn();
                    break;
                }
                if (counts[activePlayer] <= 9 && (extraD >= 1 || moveCount != extraB)) {
                    break;
                }
                decision = 1;
                endTurn();
                break;
            case 4:
                if (ballScores[0][2] >= 200) {
                    decision = 1;
                    endTurn();
                    break;
                }
                if (activeFlags[0][2] != 0 && counts[0] <= 9 && (extraD >= 1 || moveCount != extraB)) {
                    break;
                }
                decision = 2;
                endTurn();
                break;
            case 8:
                if (bestD >= 6 && playCount[0] >= 36) {
                    decision = 1;
                    endTurn();
                    break;
                }
                // Case 8 requires bestD to reach 6 minus the remaining countdown; for example,
                // with extraD 2, bestD must be at least 4 to continue.
                if (bestD >= 6 - extraD && counts[0] <= 9 && (extraD >= 1 || moveCount != extraB)) {
                    break;
                }
                decision = 2;
                endTurn();
                break;
            default:
                break;
        }
        if (decision != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets strategy from the average playCount per completed move; the divisor never drops below
     * 1.
     */
    private static void chooseStrategy() {
        if (guard5 != IntegrityCheck.expected[5]) {
            return;
        }
        int divisor;
        if ((moveCount - 1) > 0) {
            divisor = moveCount - 1;
        } else {
            divisor = 1;
        }
        int ratio = playCount[activePlayer] / divisor;
        // A non-special cell always gives strategy 4. Otherwise, for example, playCount 30 on move
        // 5 gives 30 / 4 = 7, which is below 8, so strategy is 1.
        if (!isCellSpecial(batsmanLevel)) {
            strategy = 4;
            return;
        } else if (ratio < 4) {
            strategy = 0;
            return;
        } else if (ratio < 8) {
            strategy = 1;
            return;
        } else if (ratio < 12) {
            strategy = 5;
            return;
        } else {
            strategy = 6;
            return;
        }
    }

    /**
     * Writes 128 entries into atanTable from tableOffset onward, starting from startValue. Bits
     * are read from word 16 of bits, highest bit first, and each set bit adds increment to the
     * running value before the next entry.
     */
    private static void fillSinTable(short[] bits, int startValue, int tableOffset, int increment) {
        if (guard0 != IntegrityCheck.expected[0]) {
            return;
        }
        int value = startValue;
        int wordIndex = 16;
        int bitIndex = 15;
        for (int n = 0; n < 128; n++) {
            // Only the low 9 bits are stored, so the values wrap within 0..511.
            atanTable[n + tableOffset] = (short) (value & 511);
            if ((bits[wordIndex] & 1 << bitIndex) != 0) {
                value += increment;
            }
            if (--bitIndex < 0) {
                bitIndex = 15;
                wordIndex++;
            }
        }
    }

    /**
     * Folds (dy, dx) into one octant and reads atanTable at an index that is the slope plus flag
     * bits: 512 for negative dy, 256 for negative dx, and 128 when the axes were swapped.
     */
    private static int atan2Lookup(int dy, int dx) {
        if (guard5 != IntegrityCheck.expected[5]) {
            return 0;
        }
        int flags = 0;
        if (dy < 0) {
            flags = 512;
            dy = -dy;
        }
        if (dx < 0) {
            flags |= 256;
            dx = -dx;
        }
        short result;
        if (dy == dx) {
            // Equal magnitudes use entries 1024 + 0, 2, 4 or 6, one for each sign pair.
            result = atanTable[1024 + (flags >> 7)];
        } else {
            if (dx < dy) {
                flags |= 128;
                int tmp = dy;
                dy = dx;
                dx = tmp;
            }
            if (dx == 0) {
                result = atanTable[flags];
            } else {
                // After the swap dy <= dx, so (dy << 7) / dx lies in 0..127. For example, dy = -3
                // and dx = 6 give flags 512, a slope of 64, and index 576.
                result = atanTable[(dy << 7) / dx + flags];
            }
        }
        return result;
    }

    /**
     * Builds a 256-entry table: the first pass holds the positive half, the second pass holds the
     * same values negated.
     */
    private static void loadSinTable() {
        if (guard3 != IntegrityCheck.expected[3]) {
            return;
        }
        sinTable = new int[256];
        byte[] bytes = loadResource("/sin.bin", 128);
        int n = 0;
        for (int pass = 0; pass < 2; pass++) {
            int step = 2;
            int i = 0;
            int pos = 0;
            while (i < 128) {
                int value;
                // Index 64 holds the peak value 65536 and reverses the read direction. Entries
                // 65..127 therefore mirror entries 63..1 from the 64 little-endian 16-bit values
                // in the resource.
                if (i == 64) {
                    value = 65536;
                    step = -step;
                } else {
                    value = (bytes[pos + 0] & 255) | ((bytes[pos + 1] & 255) << 8);
                }
                if (pass == 1) {
                    value = -value;
                }
                sinTable[n] = value;
                n++;
                i++;
                pos += step;
            }
        }
        System.gc();
    }

    /**
     * angle uses half-table steps. Even angles read entry angle >> 1 directly, so they must lie in
     * 0..511. Odd angles average the two neighbouring entries with wraparound; for example, angle
     * 3 gives the midpoint of entries 1 and 2.
     */
    private static int sinLookup(int angle) {
        if (guard4 != IntegrityCheck.expected[4]) {
            return 0;
        }
        if ((angle & 1) == 0) {
            return sinTable[angle >> 1];
        }
        int base = sinTable[angle >> 1 & 255];
        int next;
        return base + ((next = sinTable[(angle + 1) >> 1 & 255]) - base) / 2;
    }

    /**
     * Maps a logical offset to its position in data by skipping 5 bytes for every block boundary
     * in starts at or below it. For example, with starts {100, 200, MAX}, offset 150 reads
     * data[base + 155].
     */
    private static byte readPackedByte(byte[] data, int base, int offset, int[] starts) {
        if (guard0 != IntegrityCheck.expected[0]) {
            return 0;
        }
        int row = 0;
        while (offset >= starts[row]) {
            row++;
        }
        return data[offset + 5 * row + base];
    }

    /**
     * Uses the same block mapping as readPackedByte, so both need the same starts array, and that
     * array must end with Integer.MAX_VALUE.
     */
    private static void writePackedByte(byte[] data, int base, int offset, byte value, int[] starts) {
        if (guard6 != IntegrityCheck.expected[6]) {
            return;
        }
		int row = 0;
        while (offset >= starts[row]) {
            row++;
        }
        data[offset + 5 * row + base] = value;
    }

    /**
     * Loads name.png and the 20-byte name + "flp.bin" header, reverses each row's bytes across the
     * block layout, patches 8 header bytes in, and decodes the result.
     */
    private static Image loadSprite(String name, int size, byte[] diff, int days) {
        if (guard4 != IntegrityCheck.expected[4]) {
            return null;
        }
        int[] starts = {0, 0, 0, 0, 0, 0, 0, 0};
        byte[] png = loadResource(name + ".png", size);
        byte[] header = loadResource(name + "flp.bin", 20);
        // Header bytes 16..19 give columns and rows as big-endian shorts, and bytes 0..3 give a
        // big-endian offset into png.
        int columns = ((header[16] & 255) << 8) | ((header[17] & 255) << 0);
        int rows = ((header[18] & 255) << 8) | ((header[19] & 255) << 0);
        int pos = (header[0] & 255) << 24 | (header[1] & 255) << 16 | (header[2] & 255) << 8 | (header[3] & 255) << 0;
        pos += 15;
        int total = 0;
        int count = 0;
        // Each block length is read little-endian from the bytes 4 and 3 before pos. Lengths are
        // then turned into running totals until the blocks cover rows × (columns + 1) bytes;
        // starts has room for seven blocks plus the terminator.
        while (total < (columns + 1) * rows) {
            starts[count] = (png[pos - 3] & 0xff) << 8 | (png[pos - 4] & 0xff);
            total += starts[count];
            pos += starts[count] + 5;
            if (count > 0) {
                starts[count] += starts[count - 1];
            }
            ++count;
        }
        starts[count] = Integer.MAX_VALUE;
        int dataStart = ((header[0] & 0xff) << 24 | (header[1] & 0xff) << 16 | (header[2] & 0xff) << 8 | (header[3] & 0xff) << 0) + 15;
        // Reverses the bytes of every row of the raw image data, skipping each row's leading byte
        for (int r = 0; r < rows; r++) {
            int rowStart = r * (columns + 1) + 1;
            for (int c = 0; c < columns / 2; c++) {
                byte tmp = readPackedByte(png, dataStart, rowStart + c, starts);
                writePackedByte(png, dataStart, rowStart + c, readPackedByte(png, dataStart, rowStart + (columns - 1) - c, starts), starts);
                writePackedByte(png, dataStart, rowStart + (columns - 1) - c, tmp, starts);
            }
        }
        // Copies header bytes 8..15 into png at dataStart plus the big-endian value from header
        // bytes 4..7, minus 15, plus 4.
        System.arraycopy(header,8,png,dataStart+(((header[4]&0xff)<<24|(header[5]&0xff)<<16|(header[6]&0xff)<<8|(header[7]&0xff)<<0)-15+4),8);
        Image image = decodeImage(png,diff,size,days);
        System.gc();
        return image;
    }

    /**
     * Returns a copy of source with its records adjusted against image widths; source itself is
     * only read. A width stays 0 if getWidth throws.
     */
    private static byte[] applyImageWidths(Image[] images, byte[] source, int passes) {
        if (guard2 != IntegrityCheck.expected[2]) {
            return null;
        }
        int[] widths = new int[images.length];
        for (int idx = 0; idx < images.length; idx++) {
            try {
                widths[idx] = images[idx].getWidth();
            } catch (Exception e) {
            }
        }
        byte[] result = new byte[source.length];
        System.arraycopy(source, 0, result, 0, source.length);
        // Records are 5 bytes long, starting at offset 3: byte 0 is an entry count, byte 1 a size,
        // byte 2 a value that is negated together with byte 1 unless it is zero, and bytes 3..4 a
        // little-endian pointer to 7-byte entries.
        int offset = 3;
        for (int pass = 0; pass < passes; pass++) {
            if (result[offset + 2] == 0) {
                result[offset + 2] = 0;
            } else {
                result[offset + 2] =(byte) -((result[offset + 1] & 0xff) + result[offset + 2]);
            }
            byte count = result[offset];
            int pointer = (result[offset + 3] & 0xff) + ((result[offset + 4] & 0xff) << 8);
            for (int j = 0; j < count; j++) {
                // Entry byte 1 becomes width - x - byte 3; for example, width 40, x 5 and size 10
                // give 25. Byte 5 is reflected the same way against the record's byte 1.
                result[pointer + 1] =(byte) (widths[source[pointer + 0]] - (source[pointer + 1] & 0xff) - (source[pointer + 3] & 0xff));
                result[pointer + 5] =(byte) ((result[offset + 1] & 0xff) - (source[pointer + 5] & 0xff) - (source[pointer + 3] & 0xff));
                pointer += 7;
            }
            offset += 5;
        }
        return result;
    }

    /**
     * True only when column 3 of the cell's bowlerFrameTable row equals 1.
     */
    public static boolean isCellSpecial(int cell) {
        if (guard5 != IntegrityCheck.expected[5]) {
            return false;
        }
        boolean special = false;
        if (bowlerFrameTable[cell][3] == 1) {
            special = true;
        }
        return special;
    }

    /**
     * Sets animFrame from the options row for index 0..3, with the column picked by the current
     * cell's bowlerFrameTable column 3, which must be 1..3. Returns true whenever the guard
     * passes.
     */
    private static boolean selectChoice(int index) {
        if (guard3 != IntegrityCheck.expected[3]) {
            return false;
        }
        int[][] options = {{4, 3, 3}, {2, 9, 6}, {8, 7, 7}, {1, 10, 5}};
        animFrame = options[index][bowlerFrameTable[batsmanLevel][3] - 1];
        return true;
    }

}
