/*
 * Runs the per-phase logic of a ball game as a state machine keyed on currentPhase: handleKeyPress
 * turns one key value into changes of aim, menu choice or phase, and updateFrame advances the
 * current phase by one tick. Both methods share every static field, and they move between phases
 * through setSubState, setPhase and setGameState, often after waiting a number of ticks measured
 * as clock - clockMark. Phase 4 is a pause menu opened by key 32 from any other phase; while it is
 * open the clock stops. enterState prepares the after-delivery phase 23 by arming a 3000 ms hold
 * that phases 14 and 23 check against startTime.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so every instance of this canvas reads and writes the same game; code that
 * resets a game has to reset these fields directly.
 */
public final class GameData extends Canvas implements Runnable {
    private static Thread gameThread;
    public static int activeCount;
    private static byte[] pixelData;
    private static Backdrop menu;
    private static int positionX;
    private static int positionY;
    public static int animTick;
    public static boolean ballInPlay;
    private static boolean assetsLoaded;
    public static int gameEdition;
    public static boolean paused;
    private static byte[][] batsmanRunData;
    private static byte[] batsmanData;
    private static Image backgroundImage;
    /**
     * Holds the low 32 bits of System.currentTimeMillis(); elapsed times are taken by subtraction,
     * which gives the right result across wraparound as long as the gap stays under 2^31 ms.
     */
    private static int startTime;
    private static byte[] spriteData;
    private static Image background;
    public static int currentPhase;
    private static int frame;
    private static int batterIndex;
    private static int bowlerIndex;
    private static int inningsBalls;
    private static int panelHeight;
    private static int frameCount;
    private static int shotIndex;
    /**
     * Set to the key that started a shot in phase 11; phase 12 accepts a refinement only from that
     * same key.
     */
    private static int index;
    /**
     * Entries 0 to 2 are a position whose integer part sits in the upper 16 bits, which is why
     * callers shift them right by 16 before projectToScreen; entry 5 feeds the sum in phase 3 and
     * entry 10 is cleared when pickShot chooses a shot.
     */
    private static int[] fielderState;
    private static int[] cameraPos;
    private static int activeBall;
    private static int ballSlot;
    /**
     * Read at positions activeBall, ballSlot and ballDelay; each value selects a row of adjacency
     * and, through indexOfPosition, a column of ballScores, activeFlags and ballState.
     */
    public static int[] ballIndexes;
    public static int[][] activeFlags;
    public static int[][] ballState;
    public static int[][] ballScores;
    private static int ballDelay;
    private static int ballDelayCopy;
    private static int ballTimer;
    private static int ballStep;
    private static int ballCounter;
    private static boolean alertActive;
    /**
     * Moves between -884 and 884 in steps of ballsInOver during phase 2; each time it crosses
     * zero, counters are bumped and activeBall flips.
     */
    private static int baseY;
    /**
     * The per-tick step added to baseY in phase 2: -40, 40, or 0 once the far end is reached.
     */
    private static int ballsInOver;
    private static int bounceFrames;
    private static int alertStart;
    private static int aimIndex2;
    private static int[] aimAngles;
    private static int ballFrame;
    private static int animFrame;
    private static int[] aimOffsets;
    private static int[] aimAngles2;
    private static int elapsedTime;
    public static int batsmanLevel;
    private static int dialogTimer;
    private static short[][][][] fielderSpawnTable;
    private static int nextPhase;
    private static int[][] entities;
    /**
     * Only read here, where it allows keys 16 and 64 to open setPhase(4) in phases 1 and 2.
     */
    private static boolean ballReleased;
    public static int[] choiceIds;
    public static int[][] adjacency;
    public static int[][] bowlerFrameTable;
    public static int difficulty;
    public static int bonusStage;
    public static int[] boardSetup;
    public static int extraB;
    public static int moveCount;
    public static int extraD;
    public static int activePlayer;
    public static int[] playCount;
    public static int[] bounceHeights;
    private static int animTimer;
    public static int[] counts;
    private static boolean fielderMoved;
    private static int bounceDir;
    private static int bounceDelay;
    private static boolean ballLaunched;
    private static boolean bonusLocked;
    private static boolean ballLost;
    private static boolean holdingBall;
    private static boolean lockedState;
    private static int cameraIndex;
    private static int cameraCount;
    private static int menuRowCount;
    private static boolean extraLife;
    /**
     * Counts ticks; it is incremented at the end of every updateFrame except in phase 4, and waits
     * are measured as clock - clockMark.
     */
    private static int clock;
    /**
     * Setting clockMark to clock starts a wait from zero, while setting it to clock - 50 makes a
     * 50-tick wait already complete on the next check.
     */
    private static int clockMark;
    private static int pressFrameStep;
    private static boolean finished;
    /**
     * Filled from the front by keys 1 and 2 on the second page of the pause menu, with bestScore
     * as the write position; every slot is set back to -1 when key 32 opens the menu.
     */
    public static int[] hitZoneIds;
    public static int bestScore;
    public static int bestCount;
    private static boolean bonusReady;
    /**
     * Zero means no deadline yet; phase 5 sets it 3000 ms ahead the first time it runs with
     * bonusReady and extraD == 1.
     */
    private static int exitDeadline;
    private static Image bannerImage3;
    /**
     * These three values are compared with SplashCanvas.keys entries 0, 6 and 7 on entry to the
     * methods below, and each method does nothing (or returns null) when its entry differs.
     */
    public static int checkCode0 = 115;
    public static int checkCode6 = 53099;
    public static int gate7 = 61498;

    /**
     * Handles one key value for the current phase; the values 1, 2, 4, 8, 16, 32, 64 and '5' are
     * the ones tested. After the phase switch, key 32 opens the pause phase 4 from anywhere except
     * phase 4 itself.
     */
    private static void handleKeyPress(int key) {
        if (checkCode0 != SplashCanvas.keys[0]) {
            return;
        }

        // Only phases 7 and 14/23 assign elapsed; the trailing key 32 check reads it only in phase
        // 7, where zero means no tick has passed since clockMark.
        int elapsed = 0;
        switch (currentPhase) {
            case 1:
            case 20:
                // With difficulty 1, key 4 starts the transit of phase 2 and the break skips the
                // exit keys below.
                if (difficulty == 1) {
                    switch (key) {
                        case 4:
                            activeCount = 0;
                            // The step points away from the current end: from 884 it runs down at
                            // -40, otherwise up at +40.
                            if (baseY == 884) {
                                ballsInOver = -40;
                            } else {
                                ballsInOver = 40;
                            }

                            setSubState(2);
                            break;
                    }
                    break;
                }

                if (ballReleased && nextPhase == 1) {
                    switch (key) {
                        case 16:
                        case 64:
                            setPhase(4);
                            break;
                    }
                }
                break;
            case 2:
                // Key 8 reverses the transit only while the step still points toward zero from
                // baseY's side, e.g. baseY 300 with step -40 becomes +40 and returns to 884; after
                // crossing zero the key is ignored.
                if (difficulty == 1 && (baseY >= 0 && ballsInOver < 0 || baseY <= 0 && ballsInOver > 0)) {
                    switch (key) {
                        case 8:
                            activeCount = 0;
                            ballsInOver = -ballsInOver;
                            break;
                    }
                }

                if (difficulty == 0 && ballReleased) {
                    switch (key) {
                        case 16:
                        case 64:
                            setPhase(4);
                            break;
                    }
                }
                break;
            case 4:
                // The pause menu takes keys only on its two pages, frameCount 3 (main) and 6
                // (second page).
                if (frameCount != 3 && frameCount != 6) {
                    break;
                }

                // Three options (indexes 0 to 2) only when frame is 5, menuMode is none of 4, 5,
                // 6, 7 and the main page is showing; the second page always has two.
                int optionCount = frame == 5
                        && MenuScreen.menuMode != 4
                        && MenuScreen.menuMode != 6
                        && MenuScreen.menuMode != 7
                        && MenuScreen.menuMode != 5
                        && frameCount != 6 ? 3 : 2;

                switch (key) {
                    case 1:
                        // On the second page with option 1 highlighted, keys 1 and 2 append 1 or 2
                        // to hitZoneIds; once bestScore reaches its length, further presses are
                        // dropped rather than overflowing.
                        if (bowlerIndex == 1 && frameCount == 6 && bestScore < hitZoneIds.length) {
                            hitZoneIds[bestScore] = 1;
                            bestScore++;
                            activeCount = 0;
                        }

                        break;
                    case 2:
                        if (bowlerIndex == 1 && frameCount == 6 && bestScore < hitZoneIds.length) {
                            hitZoneIds[bestScore] = 2;
                            bestScore++;
                            activeCount = 0;
                        }
                        break;
                    case 4:
                        // Keys 4 and 8 move the highlight and wrap around: with three options, key
                        // 4 on option 0 goes to 2 and key 8 on option 2 goes to 0.
                        if (bowlerIndex > 0) {
                            bowlerIndex--;
                        } else {
                            bowlerIndex = optionCount - 1;
                        }

                        activeCount = 0;
                        break;
                    case 8:
                        if (bowlerIndex < optionCount - 1) {
                            bowlerIndex++;
                        } else {
                            bowlerIndex = 0;
                        }

                        activeCount = 0;
                        break;
                    case 16:
                    case 32:
                    case 64:
                        activeCount = 0;
                        // Option 0 either returns from the second page to the main page or, on the
                        // main page, closes the menu by setting frameCount 4, clearing paused and
                        // dropping bannerImage3.
                        if (bowlerIndex == 0) {
                            if (frameCount == 6) {
                                frameCount = 3;
                                activeCount = 0;
                                break;
                            }

                            frameCount = 4;
                            paused = false;
                            bannerImage3 = null;
                            break;
                        }

                        // Option 1 opens the second page with the highlight reset to 0; confirming
                        // option 1 on that page ends the turn instead.
                        if (bowlerIndex == 1) {
                            if (frameCount == 6) {
                                paused = false;
                                endTurn();
                                // Returns at once so the trailing key 32 check never runs after
                                // endTurn.
                                return;
                            }

                            frameCount = 6;
                            bowlerIndex = 0;
                            activeCount = 0;
                            break;
                        }

                        // Option 2 exists only when optionCount is 3; it flags MenuScreen and
                        // switches the game state to 2.
                        if (bowlerIndex == 2) {
                            MenuScreen.pendingFlag = true;
                            animTick = 4;
                            setGameState(2);
                        }
                        break;
                }
                break;
            case 5:
                // Aim keys count only when no bonus message is pending and difficulty is 0.
                if (bonusReady || difficulty != 0) {
                    break;
                }

                switch (key) {
                    case 1:
                        // The allowed aimIndex2 range depends on column 4 of the batsmanLevel row:
                        // 1 to 3 when that entry is 0, 0 to 2 when it is 1. For example, key 1 at
                        // index 1 does nothing for a row with 0.
                        if (bowlerFrameTable[batsmanLevel][4] == 0 && aimIndex2 > 1
                                || bowlerFrameTable[batsmanLevel][4] == 1 && aimIndex2 > 0) {
                            aimIndex2--;
                        }

                        activeCount = 0;
                        break;
                    case 2:
                        if (bowlerFrameTable[batsmanLevel][4] == 0 && aimIndex2 < 3
                                || bowlerFrameTable[batsmanLevel][4] == 1 && aimIndex2 < 2) {
                            aimIndex2++;
                        }

                        activeCount = 0;
                        break;
                    case 16:
                    case 64:
                        activeCount = 0;
                        // Confirming the aim moves on to phase 7.
                        setSubState(7);
                        break;
                }
                break;
            case 7:
                switch (key) {
                    case 1:
                        // Each press moves an axis by 2 and then clamps to -10..10, so from -9 one
                        // press gives -11, which is clamped to -10.
                        --aimAngles2[0];
                        --aimAngles2[0];
                        if (aimAngles2[0] < -10) {
                            aimAngles2[0] = -10;
                        }

                        break;
                    case 2:
                        ++aimAngles2[0];
                        ++aimAngles2[0];
                        if (aimAngles2[0] > 10) {
                            aimAngles2[0] = 10;
                        }
                        break;
                    case 4:
                        ++aimAngles2[1];
                        ++aimAngles2[1];
                        if (aimAngles2[1] > 10) {
                            aimAngles2[1] = 10;
                        }
                        break;
                    case 8:
                        --aimAngles2[1];
                        --aimAngles2[1];
                        if (aimAngles2[1] < -10) {
                            aimAngles2[1] = -10;
                        }
                        break;
                }
                break;
            case 8:
                // Each key tries one of four choices and records its ballFrame. The pairs
                // (ballFrame 0, choice 0), (1, 3), (2, 1), (3, 2) match the order array phase 9
                // uses to pick a choice at random, so ballFrame means the same on both paths. The
                // phase changes only if selectChoice accepts.
                switch (key) {
                    case 1:
                        if (selectChoice(3)) {
                            ballFrame = 1;
                            setSubState(10);
                        }
                        break;
                    case 2:
                        if (selectChoice(1)) {
                            ballFrame = 2;
                            setSubState(10);
                        }
                        break;
                    case 4:
                        if (selectChoice(0)) {
                            ballFrame = 0;
                            setSubState(10);
                        }
                        break;
                    case 8:
                        if (selectChoice(2)) {
                            ballFrame = 3;
                            setSubState(10);
                        }
                        break;
                }
                break;
            case 10:
                // The allowed horizontal shift depends on adjacency for the active ball: -60..30
                // when that entry is 1 and -30..60 when it is 0, in steps of 5.
                if (difficulty == 1) {
                    switch (key) {
                        case 1:
                            cameraPos[0] -= 5;
                            if (adjacency[ballIndexes[activeBall]][0] == 1 && cameraPos[0] < -60) {
                                cameraPos[0] = -60;
                                break;
                            }

                            if (adjacency[ballIndexes[activeBall]][0] == 0 && cameraPos[0] < -30) {
                                cameraPos[0] = -30;
                                break;
                            }
                            break;
                        case 2:
                            cameraPos[0] += 5;
                            if (adjacency[ballIndexes[activeBall]][0] == 1 && cameraPos[0] > 30) {
                                cameraPos[0] = 30;
                                break;
                            }

                            if (adjacency[ballIndexes[activeBall]][0] == 0 && cameraPos[0] > 60) {
                                cameraPos[0] = 60;
                                break;
                            }
                            break;
                        case 16:
                            // Key 16 is only remembered here; nothing else in phase 10 responds to
                            // it.
                            index = key;
                            break;
                    }
                }
                break;
            case 11:
                if (difficulty == 1 && ballCounter == -1) {
                    // Only the integer parts of the position are projected; a shot key is taken
                    // only while the projected y is at most 220 and the world y is positive.
                    int[] heights = projectToScreen(fielderState[0] >> 16, fielderState[1] >> 16, fielderState[2] >> 16);
                    if (heights[1] <= 220 && fielderState[1] >> 16 > 0) {
                        switch (key) {
                            case 1:
                                // Keys 1 and 2 give the pair (56, 7) or (0, 3), and which key gets
                                // which depends on the adjacency entry for the active ball, so the
                                // two sides mirror each other.
                                if (adjacency[ballIndexes[activeBall]][0] == 0) {
                                    ballDelayCopy = 56;
                                    ballCounter = 7;
                                } else {
                                    ballDelayCopy = 0;
                                    ballCounter = 3;
                                }

                                setSubState(12);
                                index = key;
                                ballTimer = 0;
                                break;
                            case 2:
                                if (adjacency[ballIndexes[activeBall]][0] == 0) {
                                    ballDelayCopy = 0;
                                    ballCounter = 3;
                                } else {
                                    ballDelayCopy = 56;
                                    ballCounter = 7;
                                }

                                setSubState(12);
                                index = key;
                                ballTimer = 0;
                                break;
                            case 4:
                                ballDelayCopy = 16;
                                ballCounter = 4;
                                setSubState(12);
                                index = key;
                                ballTimer = 0;
                                break;
                            case 8:
                                ballDelayCopy = 72;
                                ballCounter = 6;
                                setSubState(12);
                                index = key;
                                ballTimer = 0;
                                break;
                            case 16:
                            // '5' is the character value 53; it and key 16 start the shot without
                            // changing ballDelayCopy or ballCounter.
                            case '5':
                                setSubState(12);
                                index = key;
                                ballTimer = 0;
                                break;
                        }

                        // Runs whenever the position test passed, even if the key matched no case,
                        // so any key in that window restarts the shot count.
                        shotIndex = 0;
                        activeCount = 0;
                    }
                }
                break;
            case 12:
                // Counts every key event in phase 12, including key 0, from the zero set in phase
                // 11; a refinement is accepted only while the count is below 8 and the key repeats
                // the one that started the shot.
                ++shotIndex;
                if (difficulty == 1 && key != 0 && index == key && shotIndex < 8) {
                    switch (key) {
                        case 1:
                            if (adjacency[ballIndexes[activeBall]][0] == 0) {
                                ballDelayCopy = 32;
                                ballCounter = 2;
                            } else {
                                ballDelayCopy = 8;
                                ballCounter = 1;
                            }

                            if (index == 16) {
                                ballTimer = 0;
                            }
                            break;
                        case 2:
                            if (adjacency[ballIndexes[activeBall]][0] == 0) {
                                ballDelayCopy = 8;
                                ballCounter = 1;
                            } else {
                                ballDelayCopy = 32;
                                ballCounter = 2;
                            }

                            if (index == 16) {
                                ballTimer = 0;
                            }
                            break;
                        case 4:
                            ballDelayCopy = 24;
                            ballCounter = 0;
                            if (index == 16) {
                                ballTimer = 0;
                            }
                            break;
                        case 8:
                            ballDelayCopy = 64;
                            ballCounter = 5;
                            if (index == 16) {
                                ballTimer = 0;
                            }
                    }

                    activeCount = 0;
                }
                break;
            case 14:
            case 23:
                switch (key) {
                    case 16:
                    case 64:
                        activeCount = 0;
                        // During the first 3000 ms after startTime, a press ends the hold early by
                        // moving startTime back 3000 ms and restarting the 50-tick wait from now;
                        // a press after the hold sets clockMark 50 ticks back, so updateFrame
                        // moves on during the next tick.
                        elapsed = (int) System.currentTimeMillis() - startTime;
                        if (elapsed >= 3000) {
                            clockMark = clock - 50;
                            break;
                        }

                        startTime = (int) System.currentTimeMillis() - 3000;
                        clockMark = clock;
                }
                break;
            case 18:
            case 26:
                switch (key) {
                    case 16:
                    case 64:
                        activeCount = 0;
                        // Backs clockMark up 50 ticks so the wait in updateFrame is over on the
                        // next tick.
                        clockMark = clock - 50;
                }
                break;
            case 19:
                if (key == 64) {
                    activeCount = 0;
                    setSubState(10);
                }
                break;
            case 25:
                switch (key) {
                    case 16:
                    case 64:
                        activeCount = 0;
                        clockMark = clock;
                        // batterIndex holds the phase chosen earlier as the next one.
                        setSubState(batterIndex);
                        break;
                }
                break;
            case 27:
            case 28:
                switch (key) {
                    case 1:
                        // Panning works only while Backdrop.mode is 6; the horizontal offset is
                        // unbounded and the vertical one is kept in -65..0.
                        if (Backdrop.mode == 6) {
                            --Backdrop.offsetX;
                        }
                        break;
                    case 2:
                        if (Backdrop.mode == 6) {
                            ++Backdrop.offsetX;
                        }
                        break;
                    case 4:
                        if (Backdrop.mode == 6) {
                            --Backdrop.offsetY;
                            if (Backdrop.offsetY < -65) {
                                Backdrop.offsetY = -65;
                            }
                        }
                        break;
                    case 8:
                        if (Backdrop.mode == 6) {
                            ++Backdrop.offsetY;
                            if (Backdrop.offsetY > 0) {
                                Backdrop.offsetY = 0;
                            }
                        }
                        break;
                    case 16:
                    case 64:
                        // Confirming drops a held ball state before returning to the stored phase.
                        if (holdingBall) {
                            lockedState = false;
                            holdingBall = false;
                            cameraIndex = -1;
                        }

                        setSubState(batterIndex);
                }
        }

        // Key 32 opens the pause menu on its first page; in phase 7 it is ignored during the tick
        // clockMark was set. Opening it empties hitZoneIds and zeroes both counters.
        if (key == 32 && currentPhase != 4) {
            if (currentPhase == 7) {
                elapsed = clock - clockMark;
            }

            if (currentPhase != 7 || elapsed != 0) {
                setSubState(4);
                activeCount = 0;
                inningsBalls = 1;
                panelHeight = 9;
                frameCount = 1;

                for (int i = 0; i < hitZoneIds.length; i++) {
                    hitZoneIds[i] = -1;
                }

                bestScore = 0;
                bestCount = 0;
            }
        }
    }

    /**
     * Advances the current phase by one tick. Most cases run some of the shared updaters and then
     * test a condition or a tick wait to choose the next phase; the clock advances at the end
     * unless the game is paused in phase 4.
     */
    private static void updateFrame() {
        if (gate7 != SplashCanvas.keys[7]) {
            return;
        }

        int tick = 0;
        switch (currentPhase) {
            case 1:
                // With difficulty 0 the transit starts on its own once isOutOfRange reports true.
                if (difficulty == 0 && isOutOfRange()) {
                    // The step points toward the other end; when baseY is exactly 0, ballsInOver
                    // keeps its old value.
                    if (baseY > 0) {
                        ballsInOver = -40;
                    } else if (baseY < 0) {
                        ballsInOver = 40;
                    }

                    setSubState(2);
                }

                // Physics runs only while nextPhase is 0; the other updaters run every tick even
                // after setSubState(2) above.
                if (nextPhase == 0) {
                    updatePhysics();
                }

                checkLevelEnd();
                handleBounce();
                updateState();
                updateSlide();
                break;
            case 2:
                if (ballsInOver != 0) {
                    // Steps until baseY has reached or passed an end. From 884 at -40 it visits 4,
                    // then -36 (crossing zero), and ends at -876 then -916; the next tick fails
                    // the test and the else branch clamps to -884.
                    if (baseY > -884 && ballsInOver < 0 || baseY < 884 && ballsInOver > 0) {
                        int prevBaseY = baseY;
                        baseY += ballsInOver;
                        // A zero crossing bumps the play and score counters for activePlayer,
                        // flips activeBall between 0 and 1 and redraws the offscreen image.
                        if (prevBaseY < 0 && baseY >= 0 || prevBaseY > 0 && baseY <= 0) {
                            ++playCount[activePlayer];
                            ++ballScores[activePlayer][indexOfPosition(ballIndexes[ballSlot])];
                            ++animTimer;
                            activeBall = 1 - activeBall;
                            renderOffscreen();
                        }
                    } else {
                        if (baseY > 0) {
                            baseY = 884;
                        } else {
                            baseY = -884;
                        }

                        // Reaching an end stops the transit, sets bounceFrames to 4, restarts the
                        // wait and returns to phase 1.
                        ballsInOver = 0;
                        bounceFrames = 4;
                        clockMark = clock;
                        setSubState(1);
                    }
                }

                if (nextPhase == 0) {
                    updatePhysics();
                }

                checkLevelEnd();
                handleBounce();
                updateState();
                updateSlide();
                break;
            case 3:
                // Adds fielderState[5], then that value minus 32768, and so on while the term
                // stays positive; for 65536 the terms are 65536 and 32768, so sum =
                // fielderState[2] + 98304. With fielderState[5] at or below zero, sum is just
                // fielderState[2].
                int sum = fielderState[2];

                for (int k = fielderState[5]; k > 0; k -= 32768) {
                    sum += k;
                }

                // Only the threshold matters: updateTrails gets 200 when the sum exceeds 200 and 0
                // otherwise.
                if (sum > 200) {
                    tick = 200;
                } else {
                    tick = 0;
                }

                updateTrails(tick);
                pickTargets();
                updateSlide();
                setSubState(1);
                break;
            case 5:
                // A pending bonus message blocks the rest of phase 5. With extraD == 1 it clears
                // 3000 ms after the first tick that sees it; otherwise it clears at once.
                if (bonusReady) {
                    if (extraD == 1) {
                        if (exitDeadline == 0) {
                            exitDeadline = (int) System.currentTimeMillis() + 3000;
                        } else if (exitDeadline < (int) System.currentTimeMillis()) {
                            bonusReady = false;
                        }
                    } else {
                        bonusReady = false;
                    }
                    break;
                }

                // With difficulty 1, phase 5 hands over to phase 9 after 30 ticks by writing
                // currentPhase directly, then falls through so this tick still runs the phase 6
                // updates.
                if (difficulty == 1 && clock > 30) {
                    currentPhase = 9;
                }
                // falls through to case 6
            case 6:
                updateSlide();
                updateBowler();
                break;
            case 7:
                updateSlide();
                updateBatter();
                updateBowler();
                updateCamera();
                // The threshold depends on dialogTimer: -1692 for 0 and -1410 for 1; phase 11 adds
                // 20 to elapsedTime each tick.
                if ((dialogTimer == 0 && elapsedTime >= -1692
                        || dialogTimer == 1 && elapsedTime >= -1410)) {
                    setSubState(8);
                    activeCount = 0;
                }
                break;
            case 8:
                advance(true);
                break;
            case 9:
                // Random delivery unless difficulty is 1 and menuMode is 4 or 5, which use the
                // fixed targets in the else branch.
                if (MenuScreen.menuMode != 4 && MenuScreen.menuMode != 5 || difficulty != 1) {
                    int[] order = new int[]{0, 3, 1, 2};
                    boolean found = false;

                    // Keeps drawing until selectChoice accepts; randomInRange(1, 4) - 1 indexes
                    // the four-entry order array.
                    while (!found) {
                        ballFrame = randomInRange(1, 4) - 1;
                        found = selectChoice(order[ballFrame]);
                    }

                    int column = randomInRange(1, 3) - 1;

                    for (int j = 0; j < 2; j++) {
                        // Each coordinate gets a random offset of up to 110 minus column 1 of the
                        // batsmanLevel row; ((1 or 2) << 1) - 3 gives a sign of -1 or +1. For
                        // example, a row value of 100 gives randomInRange(1, 11) - 1 as the size
                        // of the offset.
                        int roll = randomInRange(1, 110 - bowlerFrameTable[batsmanLevel][1] + 1) - 1;
                        int offset = roll * ((randomInRange(1, 2) << 1) - 3);
                        aimOffsets[j] = fielderSpawnTable[animFrame - 1][adjacency[ballIndexes[activeBall]][0]][column][j] + offset;
                    }

                    // The second coordinate is never left below 500.
                    if (aimOffsets[1] < 500) {
                        aimOffsets[1] = 500;
                    }
                } else {
                    ballFrame = 0;
                    selectChoice(ballFrame);
                    int menuSlot;
                    // menuMode 4 uses the index chosen in MenuScreen; otherwise one of the eight
                    // targets is drawn at random.
                    if (MenuScreen.menuMode == 4) {
                        menuSlot = MenuScreen.menuIndex;
                    } else {
                        menuSlot = randomInRange(1, 8) - 1;
                    }

                    switch (menuSlot) {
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
                    }

                    // Both mirrors can apply, and together they cancel: with gameEdition 0 in
                    // menuMode 5 and adjacency 0, the x target keeps its table sign.
                    if (gameEdition == 0) {
                        aimOffsets[0] = -aimOffsets[0];
                    }

                    if (MenuScreen.menuMode == 5
                            && adjacency[ballIndexes[activeBall]][0] == 0) {
                        aimOffsets[0] = -aimOffsets[0];
                    }
                }

                setSubState(10);
                break;
            case 10:
                updateSlide();
                updateBatter();
                updateBowler();
                advance(false);
                break;
            case 11:
                // Maps a ballCounter returned by pickShot to its ballDelayCopy, matching the pairs
                // set on key presses; for example, counter 2 gives 32 and counter 0 gives 24.
                int[] slotLabels = new int[]{24, 8, 32, 0, 16, 64, 56, 72};
                updateSlide();
                updatePhysics();
                tickAfterDelivery();
                updateAim();
                updateBall();
                updateBowler();
                checkLevelEnd();

                // With difficulty 0 the shot is chosen by pickShot until the ball is launched; -1
                // means no shot this tick.
                if (difficulty == 0 && !ballLaunched) {
                    ballCounter = pickShot();
                    if (ballCounter != -1) {
                        fielderState[10] = 0;
                        ballDelayCopy = slotLabels[ballCounter];
                        setSubState(12);
                    }
                }

                ballTimer = 0;
                ballDelayCopy = 44;
                elapsedTime += 20;
                // aimAngles[aimIndex2] goes into the upper 16 bits, the same layout fielderState
                // uses for positions.
                entities[1][0] = aimAngles[aimIndex2] << 16;
                if (dialogTimer == 0) {
                    entities[1][1] = 0;
                } else {
                    entities[1][1] = -36962304;
                }

                // A lost ball restarts the wait and calls enterState, which moves to phase 23.
                if (ballLost) {
                    clockMark = clock;
                    enterState(true);
                }
                break;
            case 12:
                updateSlide();
                updatePhysics();
                updateBatter();
                tickAfterDelivery();
                updateAim();
                updateBall();
                updateBowler();

                if (ballLost) {
                    clockMark = clock;
                    enterState(true);
                } else {
                    // Ticks since alertStart; once alertActive is set, the shot ends when the
                    // projected ball leaves the 0..176 by 0..220 area or more than 20 ticks pass.
                    int age = clock - alertStart;
                    int[] pos = projectToScreen(fielderState[0] >> 16, fielderState[1] >> 16, fielderState[2] >> 16);
                    if (alertActive && (pos[0] < 0 || pos[0] > 176 || pos[1] < 0 || pos[1] > 220 || age > 20)) {
                        // Resets the shot fields to their idle values (ballCounter -1 lets phase
                        // 11 accept keys again) and goes to phase 3.
                        ballDelayCopy = 44;
                        ballCounter = -1;
                        setSubState(3);
                    } else {
                        checkLevelEnd();
                    }
                }
                break;
            case 14:
            case 23: {
                updatePhysics();
                if (!alertActive) {
                    updateBatter();
                }

                updatePanel();
                // For 3000 ms after startTime the wait is held at zero, so the 50-tick wait starts
                // only when the hold ends.
                if ((int) System.currentTimeMillis() - startTime < 3000) {
                    clockMark = clock;
                } else {
                    int waited;
                    // Leaves after 50 ticks, or at once when a ball is held but not locked.
                    if ((waited = clock - clockMark) >= 50
                            || holdingBall && !lockedState) {
                        // In phase 23, once the player's count is already above 9, moveCount is
                        // set to extraB, extraD to 1 and the next phase to 15.
                        if (currentPhase == 23 && counts[activePlayer] > 9) {
                            moveCount = extraB;
                            extraD = 1;
                            batterIndex = 15;
                        }

                        // Goes to phase 25 when nothing is held (or it is locked), the phase is 23
                        // and the score for the ballDelay ball's column is still 0; otherwise the
                        // wait restarts and either phase 27 or the stored batterIndex follows.
                        if ((!holdingBall || lockedState)
                                && currentPhase == 23
                                && (ballScores[activePlayer][indexOfPosition(ballIndexes[ballDelay])] == 0)) {
                            setSubState(25);
                        } else {
                            clockMark = clock;
                            if (holdingBall && !lockedState && currentPhase == 23 && !fielderMoved) {
                                setSubState(27);
                            } else {
                                setSubState(batterIndex);
                            }
                        }
                    }

                    // These checks read currentPhase after any setSubState call above.
                    // fielderMoved lets the count increase only once, and it also marks the tick
                    // that the sound delay below counts from.
                    if (currentPhase == 23 && !fielderMoved && (!holdingBall || lockedState)) {
                        ++counts[activePlayer];
                        fielderMoved = true;
                        pressFrameStep = clock;
                        renderOffscreen();
                    }

                    int sinceRelease;
                    // The sound plays once, 6 or more ticks after the counter moved; finished
                    // keeps it from repeating.
                    if (currentPhase == 23 && !finished && (sinceRelease = clock - pressFrameStep) >= 6) {
                        SoundPlayer.playWav(2, false);
                        finished = true;
                    }
                }
                break;
            }
            case 15:
                clockMark = clock;
                // The backdrop phase 27 comes first, with phase 13 stored to follow, unless
                // menuMode is 4 to 7, bonusLocked is set, or menuMode 0 has extraD 1 with
                // moveCount equal to extraB.
                if (MenuScreen.menuMode != 4
                        && MenuScreen.menuMode != 5
                        && MenuScreen.menuMode != 6
                        && MenuScreen.menuMode != 7
                        && (MenuScreen.menuMode != 0 || extraD != 1 || moveCount != extraB)
                        && !bonusLocked) {
                    batterIndex = 13;
                    setSubState(27);
                } else {
                    setSubState(13);
                }

                // Record field 11 supplies bounceDelay here at index 0, 1 or 2, in phase 16 at
                // index 4 and in enterState at index 3.
                if (moveCount < extraB) {
                    bounceDir = -1;
                    bounceDelay = MenuScreen.getRecordField(11, 0);
                } else if (bonusStage == 0) {
                    bounceDir = MenuScreen.getRecordField(3, boardSetup[1 - activePlayer]);
                    bounceDelay = MenuScreen.getRecordField(11, 1);
                } else {
                    bounceDir = -1;
                    bounceDelay = MenuScreen.getRecordField(11, 2);
                }
                break;
            case 16:
                // Counts a play and a bounce for activePlayer, marks the ball launched and waits
                // in phase 14 with phase 13 stored to follow.
                ballLaunched = true;
                ++playCount[activePlayer];
                ++bounceHeights[activePlayer];
                bounceDir = -1;
                bounceDelay = MenuScreen.getRecordField(11, 4);
                clockMark = clock;
                batterIndex = 13;
                setSubState(14);
                renderOffscreen();
                break;
            case 17: {
                updateBatter();
                updateBowler();
                int waited;
                // After 50 ticks, phase 15 follows only when extraD is 1 and extraLife is false.
                if ((waited = clock - clockMark) >= 50) {
                    if (extraD == 1 && !extraLife) {
                        setSubState(15);
                    } else {
                        setSubState(13);
                    }
                }
                break;
            }
            case 18: {
                updatePhysics();
                updateBatter();
                updatePanel();
                int waited;
                if ((waited = clock - clockMark) >= 50) {
                    // A locked held ball goes through the backdrop phase 27 first, with
                    // batterIndex chosen by the same test that otherwise picks phase 15 or 13
                    // directly.
                    if (holdingBall && lockedState) {
                        if (extraD == 1 && !extraLife) {
                            batterIndex = 15;
                        } else if ((MenuScreen.menuMode != 1 && MenuScreen.menuMode != 2)
                                || moveCount != extraB
                                || extraD != 1) {
                            batterIndex = 13;
                        } else {
                            batterIndex = 15;
                        }
                        setSubState(27);
                    } else if (extraD == 1 && !extraLife) {
                        setSubState(15);
                    } else if ((MenuScreen.menuMode != 1 && MenuScreen.menuMode != 2)
                            || moveCount != extraB
                            || extraD != 1) {
                        setSubState(13);
                    } else {
                        setSubState(15);
                    }
                }
                break;
            }
            case 20: {
                int waited;
                // After 50 ticks, phase 15 follows if extraD is 1, phase 13 otherwise.
                if ((waited = clock - clockMark) >= 50) {
                    if (extraD == 1) {
                        setSubState(15);
                    } else {
                        setSubState(13);
                    }
                }
                break;
            }
            case 21: {
                updatePhysics();
                updateBatter();
                int waited;
                // Phase 21 waits 80 ticks, longer than the usual 50.
                if ((waited = clock - clockMark) >= 80) {
                    setSubState(22);
                }
                break;
            }
            case 22:
                clockMark = clock;
                // A locked ball is recorded as out for activePlayer: its flag is cleared, its
                // state set to 2 and its slot kept in ballDelay. enterState(false) only sets
                // batterIndex to 18 and restarts the hold, so the transition to 23 comes from the
                // line below.
                if (lockedState) {
                    int slot = indexOfPosition(ballIndexes[activeBall]);
                    activeFlags[activePlayer][slot] = 0;
                    ballState[activePlayer][slot] = 2;
                    ballDelay = activeBall;
                    ballLost = true;
                    enterState(false);
                } else if (extraD == 1) {
                    batterIndex = 15;
                } else {
                    batterIndex = 13;
                }
                // Every path of phase 22 ends in phase 23.
                setSubState(23);
                break;
            case 25:
                updatePhysics();
                updateBatter();
                updatePanel();
                // Waits until menuRowCount exceeds 228.
                if (menuRowCount - 52 > 176) {
                    clockMark = clock;
                    setSubState(batterIndex);
                }
                break;
            case 26: {
                int waited;
                // After 50 ticks the turn ends, with phase 9 set and MenuScreen asked to swap.
                if ((waited = clock - clockMark) >= 50) {
                    setSubState(9);
                    MenuScreen.pendingSwap = true;
                    endTurn();
                }
                break;
            }
            case 27:
                Backdrop.update();
                break;
            case 28:
                // After 20 ticks, once cameraIndex is no higher than cameraCount, phase 28 either
                // releases a held ball and returns to batterIndex or goes back to phase 27; until
                // then it keeps Backdrop.scrollState at 6.
                if (clock > 20 && cameraIndex <= cameraCount) {
                    if (holdingBall) {
                        lockedState = false;
                        holdingBall = false;
                        cameraIndex = -1;
                        setSubState(batterIndex);
                    } else {
                        setSubState(27);
                    }
                } else {
                    Backdrop.scrollState = 6;
                }
        }

        // While paused in phase 4 the clock stays still, so every tick wait resumes where it
        // stopped.
        if (currentPhase != 4) {
            ++clock;
        }
    }

    /**
     * Returns null when keys entry 6 differs from checkCode6; otherwise a new array with the first
     * three fielderState entries, still with integer parts in the upper 16 bits. Since the array
     * is new, writing to it does not change fielderState.
     */
    public static int[] getPlayerPosition() {
        if (checkCode6 != SplashCanvas.keys[6]) {
            return null;
        } else {
            int[] position;
            return position = new int[]{fielderState[0], fielderState[1], fielderState[2]};
        }
    }

    /**
     * Starts the after-delivery hold: startTime is reset so phases 14 and 23 wait 3000 ms before
     * counting ticks, and batterIndex 18 becomes the phase to follow. With restart true it also
     * sets the bounce fields and moves to phase 23 itself; phase 22 passes false because it sets
     * phase 23 on its own right after.
     */
    private static void enterState(boolean restart) {
        if (gate7 != SplashCanvas.keys[7]) {
            return;
        }

        if (restart) {
            bounceDir = -1;
            bounceDelay = MenuScreen.getRecordField(11, 3);
            setSubState(23);
        }

        // Set after setSubState(23), which is early enough because the phase 23 code reads
        // batterIndex only on later ticks.
        batterIndex = 18;
        startTime = (int) System.currentTimeMillis();
    }
}
