/*
 * Simulates and draws a top-down play area with a ball and a set of moving entities on a 176x220
 * Canvas, keeping all positions in 16.16 fixed point. The ball lives in fielderState and the
 * entities in entities. updateState runs one tick of a phase machine keyed on nextPhase. During
 * flight, updateTrails predicts where the ball comes down, pickTargets sends the two nearest free
 * entities to that point and a second one further on, and moveEntity steps them and calls setPhase
 * when one reaches the ball. drawPhase, drawTransition and drawMenu play sprite animations that
 * move the phase on after a delay counted in clock ticks. readState and writeState store the
 * persistent fields in one fixed byte order, so they must change together.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so every method reads and writes one shared set of fields; each method
 * first compares one of the checkCode/gate fields with the matching SplashCanvas.keys entry and
 * does nothing on a mismatch.
 */
public final class GameData extends Canvas implements Runnable {

    /**
     * Values of nextPhase tested by updateState, drawPhase and drawMenu; calls also use a plain 0
     * and compare with 1, which equal PHASE_BALL_FLIGHT and PHASE_MENU_INTRO.
     */
    public static final int PHASE_BALL_FLIGHT = 0;
    public static final int PHASE_MENU_INTRO  = 1;
    public static final int PHASE_PRE_BOWL    = 2;
    public static final int PHASE_RESET       = 3;
    public static final int PHASE_MENU_MAIN   = 4;

    private static byte[] fielderData;
    private static byte[] bigData;
    private static byte[] spriteData;
    /**
     * Six-byte frame records read by drawTransition; bytes 42..47 are record 7, the one drawn
     * first as a backdrop.
     */
    private static byte[] fieldMeterData;
    private static Image batImage;
    private static Image fieldImage;
    private static Image cloudImage;
    private static Image bannerImage;
    private static Image[] fielderImages;

    private static Image background;
    private static Image fieldBuffer;
    public static Image boardImage;
    private static Image batterImage;

    /**
     * Separate from nextPhase; drawPlayfield skips the ball markers only while this equals 19.
     */
    public static int currentPhase;
    /**
     * Ball record: [0],[1] position and [2] height in 16.16, [3],[4] horizontal step per tick, [5]
     * vertical speed; [9] is a plain counter compared with cursor and with 1, and [10] is cleared
     * on each launch.
     */
    private static int[] fielderState;
    /**
     * Rows of {x, y} in 16.16; rows 0 and 1 keep returning to y = +1004 and -1004 (0x3ec0000 >>
     * 16), rows from 2 up are the chase candidates, and the first eleven rows are drawn.
     */
    private static int[][] entities;
    /**
     * Holds target points rather than velocities: row 0 is the predicted landing spot and row 1 is
     * that spot moved ten more horizontal steps along the same path.
     */
    private static int[][] ballVelocity;
    /**
     * Entity row assigned to chase each of the two points in ballVelocity; the default 2 stays
     * when no entity beats the starting reference distance.
     */
    private static int[] ballStates2;
    private static boolean highlightActive;
    /**
     * Clock value at the last pickTargets, so flight retargets only after more than one tick.
     */
    private static int highlightTimer;
    /**
     * False on the first PHASE_RESET tick after a launch, so that tick only records clockMark.
     */
    private static boolean hasEnded;
    private static boolean dismissed;
    /**
     * Row of the last entity found within reach of the ball by moveEntity.
     */
    private static int focusIndex;
    /**
     * fielderState[9] as it was at launch; while the two match, moveEntity checks reach only for
     * rows 0 and 1.
     */
    private static int cursor;
    public static String[] labels;
    public static String[] labelTexts;
    private static int ballSlot;
    private static int activeBall;
    public static int[] ballIndexes;
    public static int[][] activeFlags;
    public static int[][] ballState;
    public static int[][] ballScores;
    private static int ballDelay;
    private static int ballDelayCopy;
    private static int ballStep;
    private static int ballCounter;
    private static int baseY;
    private static int ballsInOver;
    private static int sheetIndex;
    private static int battingSide;
    private static int[] ballStates;
    private static int[] ballTimers;
    private static int aimIndex2;
    public static int batsmanLevel;
    private static int[] fieldDirections;
    private static int[] fieldSpeeds;
    public static int[] itemCounts;
    public static int cameraX, cameraY;
    private static int[] batterRuns;
    private static int[] bowlerWickets;
    public static int difficulty;
    public static int bonusStage;
    public static int[] boardSetup;
    public static int enemyType;
    public static int extraB;
    public static int moveCount;
    public static int extraD;
    public static int activePlayer;
    public static int[] playCount;
    public static int[] bounceHeights;
    /**
     * Amount charged against playCount and ballScores when PHASE_PRE_BOWL runs.
     */
    private static int animTimer;
    public static int[] counts;
    public static int[] crowdSpeeds;
    public static boolean soundEnabled;
    private static boolean bonusLocked;
    public static boolean dialogOpen;
    public static boolean computerTurn;
    public static int bestA;
    private static int bestB;
    public static int aiLevel;
    private static int bestD;
    private static byte animTick;
    private static int animFrame2;
    private static int animTicks;
    private static byte[][] batsmanRunData;
    private static Image[][] batsmanRunImages;

    public static int animationPhase;
    public static int activeCount;

    private static int aimIndex;
    /**
     * A fixed 6x6 grid, stored as 36 ints in the snapshot.
     */
    private static int[][] cameraPositions;
    public static int[] palette;
    public static int[] ballPoints;

    /**
     * Phase that drives updateState and drawPhase; every shown write goes through setPhase.
     */
    private static int nextPhase;

    private static int clock;
    /**
     * Tick at which the current wait began; clock - clockMark gives the elapsed ticks used in
     * PHASE_RESET and drawMenu.
     */
    private static int clockMark;
    /**
     * Each value is compared with SplashCanvas.keys at its own index (checkCode0 with keys[0],
     * gate1 with keys[1], up to checkCode6 with keys[6]); gate1 and checkCode4 hold equal values
     * but guard different indexes.
     */
    public static int checkCode0 = 0x0073;
    public static int gate1 = 0x3325;
    public static int checkCode2 = 0xe76e;
    public static int gate3 = 0xed1c;
    public static int checkCode4 = 0x3325;
    public static int checkCode5 = 0x8b38;
    public static int checkCode6 = 0xcf6b;

    private static void drawPlayfield(Graphics g) {
        if(checkCode6 != SplashCanvas.keys[6]) return;
        aimIndex = 1;
        g.setColor(0x20cc30);
        // Clips to the full 176x220 screen; anchor 20 is TOP|LEFT and 3 centres the image on (88,
        // 100).
        g.setClip(0, 0, 176, 220);
        g.drawImage(boardImage, 0, 0, 20);
        g.drawImage(batImage, 88, 100, 3);

        // Two 2x2 dots for the ball: black at height 0 as its ground point, then white at its real
        // height, both through projectPoint with the same last argument.
        if (currentPhase != 19) {
            g.setGrayScale(0);
            int[] t1 = projectPoint(fielderState[0] >> 16, fielderState[1] >> 16, 0, 100);
            g.fillRect(t1[0] - 1, t1[1] - 1, 2, 2);

            g.setGrayScale(255);
            int[] t2 = projectPoint(fielderState[0] >> 16, fielderState[1] >> 16, fielderState[2] >> 16, 100);
            g.fillRect(t2[0] - 1, t2[1] - 1, 2, 2);

        }
        //Render fielder markers
        g.setColor(palette[boardSetup[1 - activePlayer]]);
        // The colour comes from the boardSetup entry of the side that is not activePlayer; the
        // loop always covers rows 0..10 whatever the length of entities.
        for (int i = 0; i < 11; i++) {
            int[] t = projectPoint(entities[i][0] >> 16, entities[i][1] >> 16, 0, 100);
            g.fillRect(t[0] - 1, t[1] - 1, 3, 3);
        }
        drawOffscreenBuffers(g);

        // The clip is set to full screen again before the banner, which is anchored at its bottom
        // centre (33 = HCENTER|BOTTOM) one font line above the bottom edge.
        g.setClip(0, 0, 176, 220);
        g.drawImage(bannerImage, 88, 220 - MenuScreen.fontHeights[0], 33);

        int i = 0;
        // Chooses which run animation goes first: 1 when ballsInOver is positive, or when it is
        // zero and baseY is positive; otherwise 0, including a negative ballsInOver.
        if (ballsInOver > 0 || (ballsInOver == 0 && baseY > 0)) i = 1;
        // Draws two runners mirrored about x 88. incr is -1, then +1, moving each by baseY/15
        // pixels and 11 pixels either side of a row 23 above the banner, and i flips so each
        // runner gets the other animation. With baseY 150 and font height 20 they land at (78,
        // 166) and (98, 188), passed as offsets from (88, 110).
        for (int incr = -1; incr < 2; incr += 2) {
            int ix = 88 + incr*(baseY / 15);
            int k = (220 - MenuScreen.fontHeights[0]) - 23 + incr * 11;
            drawSpriteSheet(g, sheetIndex, batsmanRunData[i], ix - 88, k - 110, batsmanRunImages[i]);
            i = 1 - i;
        }
    }

    /**
     * Steps a copy of the ball forward until its height is at or below upperZ, with vertical speed
     * dropping by 0x8000 (half a unit) each step. Starting at height 10 with speed 0, the heights
     * run 10, 9.5, 8.5, 7, 5, 2.5, -0.5, so landing is 7 horizontal steps ahead. A ball already at
     * or below upperZ lands where it is.
     */
    private static void updateTrails(int upperZ) {
        /** Calculates landing position for shooting */
        if(checkCode4 != SplashCanvas.keys[4]) return;
        // Works on locals so the live ball in fielderState is not moved by the prediction.
        int shotX = fielderState[0];
        int shotY = fielderState[1];
        int shotZ = fielderState[2];
        int shotR = fielderState[5];
        while (shotZ > upperZ) {
            shotX += fielderState[3];
            shotY += fielderState[4];
            shotZ += shotR;
            shotR -= 0x8000;
        }
        ballVelocity[0][0] = shotX;
        ballVelocity[0][1] = shotY;
        // The loop runs once and fills row 1, a point ten steps past the landing spot, as the
        // second chaser's target.
        for (int i=1; i < 2; i++) {
            ballVelocity[1][0] = ballVelocity[0][0] + 10*fielderState[3];
            ballVelocity[1][1] = ballVelocity[0][1] + 10*fielderState[4];
        }
    }

    /**
     * For each of the two points in turn, picks the nearest entity from row 2 up that is not
     * already given to an earlier point, comparing squared distances of the integer parts. Rows 0
     * and 1 are never candidates. The first candidate must be closer than the reference (6182,
     * 6182); each later one must beat the best so far.
     */
    private static void pickTargets() {
        if(checkCode2 != SplashCanvas.keys[2]) return;
        for (int i = 0; i < 2; i++) {
            ballStates2[i] = 2;
            int b = 6182, c = 6182;
            for (int k = 2; k < entities.length; k++) {
                boolean isUsed = false;
                // Skips entities already taken by an earlier point, so the two chasers are always
                // different rows when a second candidate exists.
                for (int i1 = 0; i1 < i; i1++) {
                    if (ballStates2[i1] == k) {
                        isUsed = true;
                        break;
                    }
                }
                if (!isUsed) {
                    int horizontalDistance = (entities[k][0] >> 16) - (ballVelocity[i][0] >> 16);
                    int verticalDistance = (entities[k][1] >> 16) - (ballVelocity[i][1] >> 16);
                    int min                = b - (ballVelocity[i][0] >> 16);
                    int j                  = c - (ballVelocity[i][1] >> 16);
                    // Example: for point (0, 0), an entity at (100, 50) scores 12500, far below
                    // 6182² + 6182², so it becomes the best and (b, c) move to (100, 50).
                    if (horizontalDistance * horizontalDistance + verticalDistance * verticalDistance < min * min + j * j) {
                        ballStates2[i] = k;
                        b = entities[k][0] >> 16;
                        c = entities[k][1] >> 16;
                    }
                }
            }
        }
        // Records when targets were chosen; updateState waits more than one tick before choosing
        // again.
        highlightTimer = clock;
    }

    private static void updateState() {
        if(checkCode0 != SplashCanvas.keys[0]) return;
        int timeSinceStart;
        switch (nextPhase) {
            case PHASE_BALL_FLIGHT:
                // Retargets once at least two ticks have passed since the last pickTargets, then
                // steps both chasers toward their points each tick.
                if ((timeSinceStart = clock - highlightTimer) > 1) {
                    pickTargets();
                }
                for (int k = 0; k < 2; k++) {
                    moveEntity(ballStates2[k], ballVelocity[k][0], ballVelocity[k][1]);
                }
                // Rows 0 and 1 head back to their home lines at y = +1004 and -1004 on every
                // flight tick.
                moveEntity(0, 0,  0x3ec0000);
                moveEntity(1, 0, -0x3ec0000);
                break;
            case PHASE_PRE_BOWL:
                // While bonusLocked is set, this phase goes straight to PHASE_RESET and skips the
                // updates below.
                if(bonusLocked) {
                    setPhase(PHASE_RESET);
                    break;
                }
                // Finds the active player's row for ballIndexes[ballSlot], clears its active flag,
                // sets its state to 1 and charges animTimer to both the player's playCount and
                // that row's score before rebuilding the offscreen view.
                int l = indexOfPosition(ballIndexes[ballSlot]);
                activeFlags[activePlayer][l] = 0;
                ballState[activePlayer][l] = 1;
                ballDelay = ballSlot;
                prepareNextBall();
                // Starts the wait timer that PHASE_RESET and drawMenu measure against.
                clockMark = clock;
                playCount[activePlayer] -= animTimer;
                ballScores[activePlayer][l] -= animTimer;
                renderOffscreen();
                enterState(true);
                break;
            case PHASE_RESET:
                moveEntity(0, 0,  0x3ec0000);
                moveEntity(1, 0, -0x3ec0000);
                // The first tick after a launch only marks the start time; launchShot sets
                // hasEnded false again.
                if (hasEnded == false) {
                    hasEnded = true;
                    clockMark = clock;
                    break;
                }
                // When row 0 or 1 last reached the ball, the ball rides along with it until it is
                // back on its home line, and then the selection is reset.
                if (focusIndex == 0 || focusIndex == 1) {
                    if (entities[focusIndex][1] == 0x3ec0000 || entities[focusIndex][1] == -0x3ec0000) {
                        resetSelection();
                        break;
                    } else {
                        fielderState[0] = entities[focusIndex][0];
                        fielderState[1] = entities[focusIndex][1];
                        break;
                    }
                }
                // dismissed is set by launchShot; while it holds, the automatic throw below is
                // skipped.
                if (dismissed) break;
                timeSinceStart = clock - clockMark;
                // Parks the ball with no speed at height 0x960000 (150) before deciding whether to
                // throw.
                fielderState[3] = 0;
                fielderState[4] = 0;
                fielderState[5] = 0;
                fielderState[2] = 0x960000;
                // Difficulty 0 throws on the first eligible tick and difficulty 1 after 10 ticks;
                // any other difficulty never throws from here.
                if ((difficulty == 0 && timeSinceStart >= 0) || (difficulty == 1 && timeSinceStart >= 10)) {
                    // fix1 and fix2 are equal, so only the y terms decide which home line is
                    // nearer. With ball y 300 the compare is 704² against 1304², so it aims at
                    // +1004. A y of 0 ties and falls to the -1004 branch.
                    int fix1 = (fielderState[0] >> 16) * (fielderState[0] >> 16);
                    int fiy1 = (fielderState[1] >> 16) - 1004;
                    int fix2 = (fielderState[0] >> 16) * (fielderState[0] >> 16);
                    int fiy2 = (fielderState[1] >> 16) + 1004;
                    if (fix1 + fiy1 * fiy1 < fix2 + fiy2 * fiy2) {
                        // The throw goes only to a row standing exactly on its home line;
                        // otherwise the ball stays parked this tick.
                        if (entities[0][1] >> 16 == 1004) {
                            launchShot(0, 0x3ec0000);
                        }
                    } else if (entities[1][1] >> 16 == -1004) {
                        launchShot(0, -0x3ec0000);
                    }
                }
                break;
        }
    }

    /**
     * Steps entity index toward (targetX, targetY) by 30 times the table values, clamps any axis
     * that would pass the target, then tests whether the entity now reaches the ball.
     */
    private static void moveEntity(int index, int targetX, int targetY) {
        if(checkCode5 != SplashCanvas.keys[5]) return;
        int pi, ri, si;
        int[] temp_start = {entities[index][0], entities[index][1]};
        int[] temp_end = {targetX, targetY};
        // Subtraction binds tighter than >>, so each difference is shifted right by 4 before
        // atan2Lookup; the angle is wrapped into 0..511, and the +128 lookup is a quarter of that
        // range further on for the other axis.
        si = atan2Lookup(targetX - entities[index][0] >> 4, targetY - entities[index][1] >> 4);
        entities[index][0] += 30 * sinLookup(si & 0x1ff);
        entities[index][1] += 30 * sinLookup(si + 128 & 0x1ff);
        // If an axis started on one side of the target and is now past it, it snaps to the target,
        // so the entity stops there instead of stepping back and forth.
        for (int i = 0; i < 2; i++) {
            if ((temp_start[i] <= temp_end[i] && entities[index][i] > temp_end[i])
                || (temp_start[i] >= temp_end[i] && entities[index][i] < temp_end[i])) {
                entities[index][i] = temp_end[i];
            }
        }
        // Reach is checked for rows 0 and 1 on every call and for other rows only after
        // fielderState[9] has changed from the value saved in cursor.
        if (cursor != fielderState[9] || index == 0 || index == 1) {
            si = entities[index][0] >> 16;
            ri = entities[index][1] >> 16;
            pi = fielderState[0] >> 16;
            int ci = fielderState[1] >> 16;
            // Reach means within 100 units on the ground (10000 squared) while the ball's height
            // is at most 200.
            if ((si - pi) * (si - pi) + (ri - ci) * (ri - ci) <= 10000 && fielderState[2] >> 16 <= 200) {
                focusIndex = index;
                // With difficulty 0, a chaser row, or fielderState[9] equal to 1, opens the menu
                // intro unless it is already running; every other reach goes to PHASE_RESET.
                if (difficulty == 0 && ((index != 0 && index != 1) || fielderState[9] == 1)) {
                    if (nextPhase != 1) {
                        setPhase(PHASE_MENU_INTRO);
                    }
                } else {
                    setPhase(PHASE_RESET);
                }
            }
        }
    }

    /** Throws/Shoots ball at target */
    private static void launchShot(int targetX, int targetY) {
        // Aims the ball at the target at 100 times the table values with no vertical speed and
        // arms the flags for a new flight. updateTrails must run before pickTargets, because
        // pickTargets reads the points it writes; phase 0 is PHASE_BALL_FLIGHT.
        if(gate1 != SplashCanvas.keys[1]) return;
        int angle = atan2Lookup(targetX - fielderState[0] >> 4, targetY - fielderState[1] >> 4);
        fielderState[3] = 100 * sinLookup(angle & 0x1ff);
        fielderState[4] = 100 * sinLookup(angle + 128 & 0x1ff);
        fielderState[5] = 0;
        fielderState[10] = 0;
        hasEnded = false;
        highlightActive = true;
        dismissed = true;
        // Saves the current counter so moveEntity ignores chaser rows until fielderState[9]
        // changes.
        cursor = fielderState[9];
        updateTrails(0);
        pickTargets();
        setPhase(0);
    }

    /**
     * True only when highlightActive is false and the landing point is more than 1000 units
     * (1,000,000 squared) from its assigned chaser; a gate mismatch gives false.
     */
    private static boolean isOutOfRange() {
        if(checkCode0 != SplashCanvas.keys[0]) return false;
        int ballX = ballVelocity[0][0] >> 16;
        int ballY = ballVelocity[0][1] >> 16;
        int targetX = entities[ballStates2[0]][0] >> 16;
        int targetY = entities[ballStates2[0]][1] >> 16;
        if (!highlightActive && ((ballX - targetX) * (ballX - targetX) + (ballY - targetY) * (ballY - targetY)) > 1000000) {
            return true;
        }
        return false;
    }

    private static void drawPhase(Graphics g) {
        if(gate1 != SplashCanvas.keys[1]) return;
        // Intro shows sheet 0 or 3 under the transition. Main shows sheet 1 for frames 4..6
        // (animFrame2 >> 8) and sheet 2 otherwise, or sheet 3 whenever fielderState[9] is not 1.
        switch (nextPhase) {
            case PHASE_MENU_INTRO:
                if (fielderState[9] == 1) {
                    drawMenu(g, 0);
                } else {
                    drawMenu(g, 3);
                }
                drawTransition(g);
                break;
            case PHASE_MENU_MAIN:
                if (fielderState[9] == 1) {
                    if (animFrame2 >> 8 < 4 || animFrame2 >> 8 > 6) {
                        drawMenu(g, 2);
                    } else {
                        drawMenu(g, 1);
                    }
                } else {
                    drawMenu(g, 3);
                }
                break;
        }
    }

    private static void drawTransition(Graphics g) {
        if(gate3 != SplashCanvas.keys[3]) return;
        // Frame number is (animTicks * 170) >> 8. 10 ticks give 1700, which is frame 6, and 11
        // ticks give 1870, frame 7, which ends the intro.
        animFrame2 = animTicks * 170;
        // Centres on x 88 using the width byte [42] and ends at y 51 using the height byte [43];
        // these bytes are read unsigned through & 0xff.
        int ox = 88 - ((fieldMeterData[42] & 0xff) >> 1);
        int oy = 51 - ((fieldMeterData[43] & 0xff) >> 0);
        g.setClip(ox - (fieldMeterData[46] & 0xff), oy - (fieldMeterData[47] & 0xff),
            fieldMeterData[42] & 0xff, fieldMeterData[43] & 0xff);
        g.drawImage(cloudImage, ox - (fieldMeterData[46] & 0xff) - (fieldMeterData[44] & 0xff), oy - (fieldMeterData[47] & 0xff) - (fieldMeterData[45] & 0xff), 20);
        // Records are six bytes: clip width, clip height, two image offsets and two position
        // offsets. Unlike the backdrop reads above, these bytes are read signed.
        int currentFrame = (animFrame2 >> 8) * 6;
        g.setClip(ox - fieldMeterData[currentFrame + 4], oy - fieldMeterData[currentFrame + 5],
            fieldMeterData[currentFrame], fieldMeterData[currentFrame + 1]);
        g.drawImage(cloudImage, ox - fieldMeterData[currentFrame + 4] - fieldMeterData[currentFrame + 2], oy - fieldMeterData[currentFrame + 5] - fieldMeterData[currentFrame + 3], 0x14);
        // animTicks advances only during the intro, so the frame stays fixed once PHASE_MENU_MAIN
        // begins.
        if (nextPhase == PHASE_MENU_INTRO) {
            animTicks++;
            if (animFrame2 >> 8 == 7) {
                setPhase(PHASE_MENU_MAIN);
            }
        }
    }

    private static void drawMenu(Graphics g, int menu) {
        if(gate1 != SplashCanvas.keys[1]) return;
        g.setClip(0, 0, 176, 220);
        g.drawImage(fieldImage, 43, 51, 20);
        // Ticks since clockMark; after 10 the chosen sheet acts regardless of the animation frame.
        int turns = clock - clockMark;
        drawSpriteSheet(g, menu, fielderData, 43, 51, fielderImages);
        if ((nextPhase == PHASE_MENU_MAIN && animFrame2 >> 8 >= 4 && animFrame2 >> 8 <= 6 && menu == 3) || turns >= 10) {
            // Sheet 1 moves to PHASE_PRE_BOWL, sheet 2 bumps fielderState[9] and resets, and sheet
            // 3 resets unless the intro is still running.
            switch (menu) {
                case 1:
                    setPhase(PHASE_PRE_BOWL);
                    break;
                case 2:
                    fielderState[9]++;
                    setPhase(PHASE_RESET);
                    break;
                case 3:
                    if (nextPhase == 1) {
                        break;
                    }
                    setPhase(PHASE_RESET);
                    break;
            }
        }
    }

    /** Restore entire engine state from a binary snapshot
     * @return offset after the last byte read
     */
    public static int readState(byte[] data, int index) {
        // Reads fields in exactly the order writeState writes them: each int is four big-endian
        // bytes and each boolean is one byte, where any nonzero byte is true. Loop bounds come
        // from the lengths of the arrays already allocated, so those arrays must have the same
        // sizes as when the snapshot was written. The fixed fields take 75 ints plus 3 flag bytes,
        // 303 bytes, and each element of the variable-length arrays adds 4.
        if(gate3 != SplashCanvas.keys[3]) return 0;
        activeBall = MenuScreen.readIntBE(data, index);
        index += 4;
        for (int i = 0; i < 2; i++) {
            ballIndexes[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        for (int i = 0; i < 2; i++) {
            for (int i2 = 0; i2 < activeFlags[i].length; i2++) {
                activeFlags[i][i2] = MenuScreen.readIntBE(data, index);
                index += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int i2 = 0; i2 < ballState[i].length; i2++) {
                ballState[i][i2] = MenuScreen.readIntBE(data, index);
                index += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int i2 = 0; i2 < ballScores[i].length; i2++) {
                ballScores[i][i2] = MenuScreen.readIntBE(data, index);
                index += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            ballPoints[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        battingSide = MenuScreen.readIntBE(data, index);
        index += 4;
        for (int i = 0; i < 2; i++) {
            ballStates[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        for (int i = 0; i < 2; i++) {
            ballTimers[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        aimIndex2 = MenuScreen.readIntBE(data, index);
        index += 4;
        batsmanLevel = MenuScreen.readIntBE(data, index);
        index += 4;
        for (int i = 0; i < 2; i++) {
            fieldDirections[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        for (int i = 0; i < 2; i++) {
            fieldSpeeds[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        for (int i = 0; i < itemCounts.length; i++) {
            itemCounts[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        cameraX = MenuScreen.readIntBE(data, index);
        index += 4;
        cameraY = MenuScreen.readIntBE(data, index);
        index += 4;
        for (int i = 0; i < batterRuns.length; i++) {
            batterRuns[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        for (int i = 0; i < bowlerWickets.length; i++) {
            bowlerWickets[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        difficulty = MenuScreen.readIntBE(data, index);
        index += 4;
        bonusStage = MenuScreen.readIntBE(data, index);
        index += 4;
        for (int i = 0; i < 2; i++) {
            boardSetup[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        enemyType = MenuScreen.readIntBE(data, index);
        index += 4;
        extraB = MenuScreen.readIntBE(data, index);
        index += 4;
        moveCount = MenuScreen.readIntBE(data, index);
        index += 4;
        extraD = MenuScreen.readIntBE(data, index);
        index += 4;
        activePlayer = MenuScreen.readIntBE(data, index);
        index += 4;
        for (int i = 0; i < 2; i++) {
            playCount[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        for (int i = 0; i < 2; i++) {
            counts[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        for (int i = 0; i < 2; i++) {
            crowdSpeeds[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        // Three flag bytes sit between crowdSpeeds and bestA, one byte each instead of four.
        if (data[index] != 0) {
            soundEnabled = true;
        } else {
            soundEnabled = false;
        }
        index++;
        if (data[index] != 0) {
            dialogOpen = true;
        } else {
            dialogOpen = false;
        }
        index++;
        if (data[index] != 0) {
            computerTurn = true;
        } else {
            computerTurn = false;
        }
        index++;
        bestA = MenuScreen.readIntBE(data, index);
        index += 4;
        bestB = MenuScreen.readIntBE(data, index);
        index += 4;
        aiLevel = MenuScreen.readIntBE(data, index);
        index += 4;
        bestD = MenuScreen.readIntBE(data, index);
        index += 4;
        // Always 6x6 here, whatever the allocated size of cameraPositions.
        for (int i = 0; i < 6; i++) {
            for (int i2 = 0; i2 < 6; i2++) {
                cameraPositions[i][i2] = MenuScreen.readIntBE(data, index);
                index += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            bounceHeights[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        // Offset just past the last byte read, so a caller can keep reading after this snapshot.
        return index;
    }

    /** Write full engine state to a binary snapshot
     * @return pointer after the last byte written
     * @implNote order precisely follows {@link GameData#readState} */
    public static int writeState(byte[] data, int index) {
        if(gate3 != SplashCanvas.keys[3]) return 0;
        // MenuScreen.writeIntBE returns the offset just past the four bytes it wrote, so the
        // nested calls and the index2..index8 chain move the position forward without separate
        // increments.
        int index2 = MenuScreen.writeIntBE(data, index, activeBall);
        for (int i = 0; i < 2; i++) {
            index2 = MenuScreen.writeIntBE(data, index2, ballIndexes[i]);
        }
        for (int i = 0; i < 2; i++) {
            for (int i2 = 0; i2 < activeFlags[i].length; i2++) {
                index2 = MenuScreen.writeIntBE(data, index2, activeFlags[i][i2]);
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int i2 = 0; i2 < ballState[i].length; i2++) {
                index2 = MenuScreen.writeIntBE(data, index2, ballState[i][i2]);
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int i2 = 0; i2 < ballScores[i].length; i2++) {
                index2 = MenuScreen.writeIntBE(data, index2, ballScores[i][i2]);
            }
        }
        for (int i = 0; i < 2; i++) {
            index2 = MenuScreen.writeIntBE(data, index2, ballPoints[i]);
        }
        int index3 = MenuScreen.writeIntBE(data, index2, battingSide);
        for (int i = 0; i < 2; i++) {
            index3 = MenuScreen.writeIntBE(data, index3, ballStates[i]);
        }
        for (int i = 0; i < 2; i++) {
            index3 = MenuScreen.writeIntBE(data, index3, ballTimers[i]);
        }
        // The inner call writes aimIndex2 first and its result positions batsmanLevel.
        int index4 = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, index3, aimIndex2),
                batsmanLevel);
        for (int i = 0; i < 2; i++) {
            index4 = MenuScreen.writeIntBE(data, index4, fieldDirections[i]);
        }
        for (int i = 0; i < 2; i++) {
            index4 = MenuScreen.writeIntBE(data, index4, fieldSpeeds[i]);
        }
        for (int i = 0; i < itemCounts.length; i++) {
            index4 = MenuScreen.writeIntBE(data, index4, itemCounts[i]);
        }
        int index5 = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, index4, cameraX), cameraY);
        for (int i = 0; i < batterRuns.length; i++) {
            index5 = MenuScreen.writeIntBE(data, index5, batterRuns[i]);
        }
        for (int i = 0; i < bowlerWickets.length; i++) {
            index5 = MenuScreen.writeIntBE(data, index5, bowlerWickets[i]);
        }
        int index6 = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, index5, difficulty), bonusStage);
        for (int i = 0; i < 2; i++) {
            index6 = MenuScreen.writeIntBE(data, index6, boardSetup[i]);
        }
        // The innermost call runs first, so the order is enemyType, extraB, moveCount, extraD,
        // activePlayer, matching readState.
        int index7 = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data,
            MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, index6, enemyType),
            extraB), moveCount), extraD), activePlayer);
        for (int i = 0; i < 2; i++) {
            index7 = MenuScreen.writeIntBE(data, index7, playCount[i]);
        }
        for (int i = 0; i < 2; i++) {
            index7 = MenuScreen.writeIntBE(data, index7, counts[i]);
        }
        for (int i = 0; i < 2; i++) {
            index7 = MenuScreen.writeIntBE(data, index7, crowdSpeeds[i]);
        }
        // Booleans become a single 1 or 0 byte each.
        if (soundEnabled) {
            data[index7] = 1;
        } else {
            data[index7] = 0;
        }
        index7++;
        if (dialogOpen) {
            data[index7] = 1;
        } else {
            data[index7] = 0;
        }
        index7++;
        if (computerTurn) {
            data[index7] = 1;
        } else {
            data[index7] = 0;
        }
        // index7 + 1 steps past the third flag byte, because index7 is not incremented after it is
        // written.
        int index8 = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data,
            MenuScreen.writeIntBE(data, index7 + 1, bestA), bestB), aiLevel), bestD);
        for (int i = 0; i < 6; i++) {
            for (int i2 = 0; i2 < 6; i2++) {
                index8 = MenuScreen.writeIntBE(data, index8, cameraPositions[i][i2]);
            }
        }
        for (int i = 0; i < 2; i++) {
            index8 = MenuScreen.writeIntBE(data, index8, bounceHeights[i]);
        }
        return index8;
    }
}
