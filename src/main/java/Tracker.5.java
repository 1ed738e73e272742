/*
 * Runs the per-tick game logic for a full-screen canvas through two switch-driven state machines
 * keyed on gameState3. handleKey reacts to one key code according to the current state, and
 * updateState advances that state by one tick. Both read and write a shared pool of static fields,
 * such as the run position, per-side counters indexed by playerIndex, and menu cursors, and they
 * move between states through setSubState, so each state depends on what earlier states left
 * behind. frameTime counts ticks, and most timed states measure frameTime minus lastTurnStart, so
 * resetting lastTurnStart restarts a state's wait. aiLevel chooses whether keys (1) or automatic
 * choices (0) drive the batting and running states.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public final class Tracker extends FullCanvas implements Runnable {
    private static boolean loaded;
    private static Thread gameThread;
    public static int ballsBowled;
    private static byte[] fileBuffer;
    private static int startX;
    private static int startY;
    private static int deltaX;
    public static int gameState2;
    public static boolean active;
    public static int direction2;
    private static Image logoImage;
    public static boolean paused = false;
    private static byte[] batsmanData;
    private static Image backgroundImage;
    private static Image panelImage;
    private static Image[] frameImages;
    /**
     * Holds a millisecond reading, cast to int like System.currentTimeMillis() in states 14 and
     * 23, which hold off their frame countdown for 3000 ms after it.
     */
    private static int lastTick = -1;
    private static byte[] bodyFrames;
    public static int gameState3;
    private static int level;
    /**
     * Despite its name, holds a state number: several states finish with setSubState(timer), and
     * this code stores 13 or 15 in it.
     */
    private static int timer;
    /**
     * Cursor in the pause menu of state 4, kept in 0..optionCount-1 by the wraparound key
     * handling.
     */
    private static int batTimer;
    private static int ballSpeed;
    private static int ballFrame;
    /**
     * Sub-phase of the pause menu; handleKey only accepts menu keys while it is 3 or 6, and
     * opening the menu sets it to 1.
     */
    private static int ballPhase;
    /**
     * Counts handleKey calls since a shot key was taken in state 11; state 12 only accepts a
     * repeat of that key while it is below 8.
     */
    private static int ballCount;
    /**
     * Key code of the shot key chosen in state 11; state 12 compares new keys against it.
     */
    private static int lastBall;
    private static int[] ballPhysics = null;
    /**
     * Only index 0 is moved here, in steps of 5 by keys 1 and 2 in state 10, and it is clamped to
     * -60..30 or -30..60 depending on playerStats of the current side.
     */
    private static int[] cameraPos = {0, 0};
    private static int activeIndex;
    private static int deliveryCount;
    /**
     * Two entries picked by activeIndex, deliveryCount or shotIndex; the value picked feeds
     * findShotIndex and playerStats, and a completed run flips activeIndex between them.
     */
    public static int[] sideOrder = {0, 1};
    /**
     * One row per side, indexed by playerIndex, with one slot per findShotIndex result; state 22
     * sets the current slot to 0.
     */
    public static int[][] ballAvailable = {
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
    };
    /**
     * Same layout as ballAvailable, starting at -1; state 22 writes 2 into the current slot.
     */
    public static int[][] ballDirs = {
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}
    };
    /**
     * Same layout again; state 2 adds one per completed run, and states 14 and 23 test the slot
     * for zero to choose between state 25 and the next state.
     */
    public static int[][] ballDeltas = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };
    private static int shotIndex;
    private static int angle;
    private static int angleCounter;
    /**
     * -1 means no shot chosen yet; state 11 only reads shot keys, and only asks chooseAiAction,
     * while no choice is held.
     */
    private static int dirY;
    private static boolean ballStruck;
    /**
     * Position of the run between the two ends, which state 2 clamps to -884 and 884; crossing 0
     * completes a run.
     */
    private static int ballX;
    /**
     * Per-tick step of the run: 40 or -40 while running, 0 when stopped.
     */
    private static int ballY;
    private static int bounceTicks;
    /**
     * Tick reference for the 20-tick flight limit in state 12.
     */
    private static int pendingResult;
    /**
     * Index into angleOffsets; handleKey keeps it in 1..3 when fieldTable[currentBall][4] is 0 and
     * in 0..2 when it is 1, so it never leaves the four entries.
     */
    private static int ballsInOver;
    /**
     * State 11 shifts the selected entry left by 16 into fielderPos[1][0].
     */
    private static int[] angleOffsets = {-157, -78, 78, 157};
    private static int ballSpeedIndex;
    private static int difficulty;
    private static int[] ballPathX = {0, 0};
    /**
     * Both components are moved in steps of 2 by state 7 keys and held in -10..10.
     */
    private static int[] ballPathY = {0, 0};
    private static int altitude;
    public static int currentBall;
    private static int difficulty2;
    private static int lastCategory;
    private static int[][] fielderPos;
    private static boolean active2;
    public static int[] fieldIndexMap;
    public static int[][] playerStats;
    public static int[][] fieldTable;
    public static int aiLevel;
    public static int difficultyLevel;
    public static int[] teamIds = {0, 0};
    public static int legByes;
    public static int ballsBowled2;
    public static int ballCount2;
    public static int playerIndex;
    public static int[] ammo = {0, 0};
    public static int[] bonusPoints = {0, 0};
    private static int anim;
    public static int[] batterRuns = {0, 0};
    private static boolean runCounted;
    private static int bubbleTimer;
    private static int bottomMsg;
    private static boolean blocked;
    private static boolean replaySkipped;
    private static boolean dirty;
    private static boolean bonusMode;
    private static boolean centered;
    private static int lastChoice;
    private static int historySlot;
    private static int offsetF;
    private static boolean bonusTaken;
    /**
     * Tick counter that updateState increments on every tick except in state 4, so frame-based
     * waits stop while the pause menu is open.
     */
    private static int frameTime;
    /**
     * Start tick of the current timed wait; setting it to frameTime - 50 makes a 50-tick wait
     * finish on the next check.
     */
    private static int lastTurnStart;
    private static int lastMarkTick;
    private static boolean markShown;
    /**
     * Eight answer slots, -1 when empty, filled in order with 1 or 2 by keys 1 and 2 in menu phase
     * 6; ballSpeedFactor is the write cursor and stops at the array length.
     */
    public static int[] answerPattern = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int ballSpeedFactor;
    public static int batsmanPower;
    private static boolean introShown = false;
    /**
     * Millisecond deadline for the intro in state 5; it is set only while it is 0.
     */
    private static int dismissalTimer;
    private static Image overlayImage;

    /**
     * Applies one key code to the current state. Most branches change only fields and move to
     * another state through setSubState, and most clear ballsBowled whenever a key is acted on.
     * Key 32 is checked again after the switch.
     */
    private static void handleKey(int keyCode) {
        // Only filled in for state 7, where it stops the pause menu from opening on the same tick
        // a turn starts.
        int elapsed = 0;
        switch (gameState3) {
            case 1:
            case 20:
                // States 1 and 20 only take keys under manual control; key 4 starts a run toward
                // the far end.
                if (aiLevel == 1) {
                    switch (keyCode) {
                        case 4:
                            ballsBowled = 0;
                            // A stopped run rests at 884 or -884. From 884 the step is -40; from
                            // -884, or anywhere else, it is +40.
                            if (ballX == 884) {
                                ballY = -40;
                            } else {
                                ballY = 40;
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
                // example ballX 300 with ballY -40. The reversed run returns to its starting end
                // without crossing 0, so no run is counted.
                if (aiLevel == 1 && (ballX >= 0 && ballY < 0 || ballX <= 0 && ballY > 0)) {
                    switch (keyCode) {
                        case 8:
                            ballsBowled = 0;
                            ballY = -ballY;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                {
                    // The pause menu ignores keys until ballPhase is 3 or 6.
                    if (ballPhase != 3 && ballPhase != 6) {
                        break;
                    }
                    int optionCount;
                    // The third option appears only at level 5, outside menuMode 4 to 7, and not
                    // in phase 6; everywhere else the cursor moves over two options.
                    if (level == 5 && Menu.menuMode != 4 && Menu.menuMode != 6 && Menu.menuMode != 7 && Menu.menuMode != 5 && ballPhase != 6) {
                        optionCount = 3;
                    } else {
                        optionCount = 2;
                    }
                    switch (keyCode) {
                        case 1:
                            if (batTimer == 1 && ballPhase == 6 && ballSpeedFactor < answerPattern.length) {
                                answerPattern[ballSpeedFactor] = 1;
                                ballSpeedFactor++;
                                ballsBowled = 0;
                            }
                            break;
                        case 2:
                            if (batTimer == 1 && ballPhase == 6 && ballSpeedFactor < answerPattern.length) {
                                answerPattern[ballSpeedFactor] = 2;
                                ballSpeedFactor++;
                                ballsBowled = 0;
                            }
                            break;
                        // Keys 4 and 8 move the cursor with wraparound; with three options, key 4
                        // at 0 goes to 2, and key 8 at 2 goes to 0.
                        case 4:
                            if (batTimer > 0) {
                                batTimer--;
                            } else {
                                batTimer = optionCount - 1;
                            }
                            ballsBowled = 0;
                            break;
                        case 8:
                            if (batTimer < optionCount - 1) {
                                batTimer++;
                            } else {
                                batTimer = 0;
                            }
                            ballsBowled = 0;
                            break;
                        case 16:
                        case 32:
                        case 64:
                            ballsBowled = 0;
                            // Option 0 leaves phase 6 back to phase 3; from phase 3 it sets phase
                            // 4 and clears paused and the overlay image.
                            if (batTimer == 0) {
                                if (ballPhase == 6) {
                                    ballPhase = 3;
                                    ballsBowled = 0;
                                    break;
                                }
                                ballPhase = 4;
                                paused = false;
                                overlayImage = null;
                                break;
                            }
                            // Option 1 in phase 6 calls advance and returns at once, skipping the
                            // key-32 check below. From phase 3 it opens phase 6 with the cursor
                            // reset to 0.
                            if (batTimer == 1) {
                                if (ballPhase == 6) {
                                    paused = false;
                                    advance();
                                    return;
                                }
                                ballPhase = 6;
                                batTimer = 0;
                                ballsBowled = 0;
                                break;
                            }
                            // Only reachable when optionCount is 3; it flags Menu.returnToMenu,
                            // sets gameState2 to 4 and calls setState(2).
                            if (batTimer == 2) {
                                Menu.returnToMenu = true;
                                gameState2 = 4;
                                setState(2);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 5:
                // Setup keys are ignored while the intro is shown or when aiLevel is not 0.
                if (introShown || aiLevel != 0) {
                    break;
                }
                switch (keyCode) {
                    case 1:
                        // The lower bound depends on fieldTable[currentBall][4]: 1 when it is 0, 0
                        // when it is 1.
                        if (fieldTable[currentBall][4] == 0 && ballsInOver > 1 || fieldTable[currentBall][4] == 1 && ballsInOver > 0) {
                            ballsInOver--;
                        }
                        ballsBowled = 0;
                        break;
                    case 2:
                        if (fieldTable[currentBall][4] == 0 && ballsInOver < 3 || fieldTable[currentBall][4] == 1 && ballsInOver < 2) {
                            ballsInOver++;
                        }
                        ballsBowled = 0;
                        break;
                    case 16:
                    case 64:
                        ballsBowled = 0;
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
                        ballPathY[0] -= 2;
                        if (ballPathY[0] < -10) {
                            ballPathY[0] = -10;
                        }
                        break;
                    case 2:
                        ballPathY[0] += 2;
                        if (ballPathY[0] > 10) {
                            ballPathY[0] = 10;
                        }
                        break;
                    case 4:
                        ballPathY[1] += 2;
                        if (ballPathY[1] > 10) {
                            ballPathY[1] = 10;
                        }
                        break;
                    case 8:
                        ballPathY[1] -= 2;
                        if (ballPathY[1] < -10) {
                            ballPathY[1] = -10;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                // Each key pairs a shot with a ballSpeedIndex; the state only moves to 10 when
                // setShotIndex accepts the shot. The pairs match the shots table in state 9, for
                // example ballSpeedIndex 1 with shot 3.
                switch (keyCode) {
                    case 1:
                        if (setShotIndex(3)) {
                            ballSpeedIndex = 1;
                            setSubState(10);
                        }
                        break;
                    case 2:
                        if (setShotIndex(1)) {
                            ballSpeedIndex = 2;
                            setSubState(10);
                        }
                        break;
                    case 4:
                        if (setShotIndex(0)) {
                            ballSpeedIndex = 0;
                            setSubState(10);
                        }
                        break;
                    case 8:
                        if (setShotIndex(2)) {
                            ballSpeedIndex = 3;
                            setSubState(10);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                // Under manual control keys 1 and 2 move cameraPos[0] by 5. For example, with
                // playerStats 1 a value of -58 goes to -63 and is clamped to -60. Key 16 is only
                // recorded in lastBall.
                if (aiLevel == 1) {
                    switch (keyCode) {
                        case 1:
                            cameraPos[0] -= 5;
                            if (playerStats[sideOrder[activeIndex]][0] == 1 && cameraPos[0] < -60) {
                                cameraPos[0] = -60;
                                break;
                            }
                            if (playerStats[sideOrder[activeIndex]][0] == 0 && cameraPos[0] < -30) {
                                cameraPos[0] = -30;
                            }
                            break;
                        case 2:
                            cameraPos[0] += 5;
                            if (playerStats[sideOrder[activeIndex]][0] == 1 && cameraPos[0] > 30) {
                                cameraPos[0] = 30;
                                break;
                            }
                            if (playerStats[sideOrder[activeIndex]][0] == 0 && cameraPos[0] > 60) {
                                cameraPos[0] = 60;
                            }
                            break;
                        case 16:
                            lastBall = keyCode;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 11:
                // Shot keys count only while no shot is chosen, the projected point is no lower
                // than 160 on screen, and the second ball coordinate is above 0.
                if (aiLevel == 1 && dirY == -1) {
                    // ball position is stored in 16.16 fixed point
                    int[] screen = project3D(ballPhysics[0] >> 16, ballPhysics[1] >> 16, ballPhysics[2] >> 16);
                    if (screen[1] <= 160 && ballPhysics[1] >> 16 > 0) {
                        // Keys 1 and 2 give the pairs (56, 7) and (0, 3), swapped by playerStats
                        // of the current side; keys 4 and 8 are fixed. Keys 16 and 53 keep the
                        // current angle and dirY. Each one moves to state 12 and records the key
                        // for the refinement there.
                        switch (keyCode) {
                            case 1:
                                if (playerStats[sideOrder[activeIndex]][0] == 0) {
                                    angle = 56;
                                    dirY = 7;
                                } else {
                                    angle = 0;
                                    dirY = 3;
                                }
                                setSubState(12);
                                lastBall = keyCode;
                                angleCounter = 0;
                                break;
                            case 2:
                                if (playerStats[sideOrder[activeIndex]][0] == 0) {
                                    angle = 0;
                                    dirY = 3;
                                } else {
                                    angle = 56;
                                    dirY = 7;
                                }
                                setSubState(12);
                                lastBall = keyCode;
                                angleCounter = 0;
                                break;
                            case 4:
                                angle = 16;
                                dirY = 4;
                                setSubState(12);
                                lastBall = keyCode;
                                angleCounter = 0;
                                break;
                            case 8:
                                angle = 72;
                                dirY = 6;
                                setSubState(12);
                                lastBall = keyCode;
                                angleCounter = 0;
                                break;
                            case 16:
                            case 53:
                                setSubState(12);
                                lastBall = keyCode;
                                angleCounter = 0;
                                break;
                            default:
                                break;
                        }
                        // Starts the refinement window that state 12 counts up.
                        ballCount = 0;
                        ballsBowled = 0;
                    }
                }
                break;
            case 12:
                // Counts every call in state 12, including calls with key code 0, so the window is
                // a number of calls and not of presses.
                ballCount++;
                // Repeating the same key within the window swaps in a second angle and dirY pair
                // for that key, for example key 4 changes (16, 4) into (24, 0).
                if (aiLevel == 1 && keyCode != 0 && lastBall == keyCode && ballCount < 8) {
                    switch (keyCode) {
                        case 1:
                            if (playerStats[sideOrder[activeIndex]][0] == 0) {
                                angle = 32;
                                dirY = 2;
                            } else {
                                angle = 8;
                                dirY = 1;
                            }
                            if (lastBall == 16) {
                                angleCounter = 0;
                            }
                            break;
                        case 2:
                            if (playerStats[sideOrder[activeIndex]][0] == 0) {
                                angle = 8;
                                dirY = 1;
                            } else {
                                angle = 32;
                                dirY = 2;
                            }
                            if (lastBall == 16) {
                                angleCounter = 0;
                            }
                            break;
                        case 4:
                            angle = 24;
                            dirY = 0;
                            if (lastBall == 16) {
                                angleCounter = 0;
                            }
                            break;
                        case 8:
                            angle = 64;
                            dirY = 5;
                            if (lastBall == 16) {
                                angleCounter = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    ballsBowled = 0;
                }
                break;
            case 14:
            case 23:
                switch (keyCode) {
                    case 16:
                    case 64:
                        ballsBowled = 0;
                        // Confirming during the 3000 ms hold moves lastTick back so the hold is
                        // over and restarts the tick wait. Once the hold is over, it instead
                        // backdates lastTurnStart by 50 so the wait ends on the next tick.
                        if ((int) System.currentTimeMillis() - lastTick < 3000) {
                            lastTick = (int) System.currentTimeMillis() - 3000;
                            lastTurnStart = frameTime;
                            break;
                        }
                        lastTurnStart = frameTime - 50;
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
                        ballsBowled = 0;
                        lastTurnStart = frameTime - 50;
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                if (keyCode == 64) {
                    ballsBowled = 0;
                    setSubState(10);
                }
                break;
            case 25:
                // Confirm jumps straight to the state stored in timer, without waiting for offsetF
                // to pass its limit.
                switch (keyCode) {
                    case 16:
                    case 64:
                        ballsBowled = 0;
                        lastTurnStart = frameTime;
                        setSubState(timer);
                        break;
                    default:
                        break;
                }
                break;
            case 27:
            case 28:
                // Keys 1 and 2 turn WireframeScene.cameraAngle without bounds, and keys 4 and 8
                // move cameraRoll within -65..0, both only while WireframeScene.phase is 6.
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
                            WireframeScene.cameraRoll--;
                            if (WireframeScene.cameraRoll < -65) {
                                WireframeScene.cameraRoll = -65;
                            }
                        }
                        break;
                    case 8:
                        if (WireframeScene.phase == 6) {
                            WireframeScene.cameraRoll++;
                            if (WireframeScene.cameraRoll > 0) {
                                WireframeScene.cameraRoll = 0;
                            }
                        }
                        break;
                    case 16:
                    case 64:
                        if (bonusMode) {
                            centered = false;
                            bonusMode = false;
                            lastChoice = -1;
                        }
                        setSubState(timer);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // key 32 opens the pause menu from any state except the menu itself
        if (keyCode == 32 && gameState3 != 4) {
            // In state 7 the menu only opens once at least one tick has passed since
            // lastTurnStart.
            if (gameState3 == 7) {
                elapsed = frameTime - lastTurnStart;
            }
            if (gameState3 != 7 || elapsed != 0) {
                // Opening the menu resets its cursor and phase and clears the answer slots. With
                // ballPhase set to 1, the menu keys stay inactive until ballPhase becomes 3 or 6.
                setSubState(4);
                ballsBowled = 0;
                ballSpeed = 1;
                ballFrame = 9;
                ballPhase = 1;
                for (int y = 0; y < answerPattern.length; y++) {
                    answerPattern[y] = -1;
                }
                ballSpeedFactor = 0;
                batsmanPower = 0;
            }
        }
    }

    /**
     * Advances the current state by one tick. Running states call the physics, animation and panel
     * helpers in a fixed order, and timed states check frameTime - lastTurnStart before choosing
     * the next state. Several one-shot states (3, 9, 15, 16, 22) do their work and leave within
     * the same tick.
     */
    private static void updateState() {
        switch (gameState3) {
            case 1:
                // Under AI control, once isBallFarAway reports true, the run starts toward the
                // opposite end. At ballX 0 the step stays unchanged, but the state still switches
                // to 2.
                if (aiLevel == 0 && isBallFarAway()) {
                    if (ballX > 0) {
                        ballY = -40;
                    } else if (ballX < 0) {
                        ballY = 40;
                    }
                    setSubState(2);
                }
                // Physics only runs here while lastCategory is 0.
                if (lastCategory == 0) {
                    updatePhysics();
                }
                checkSettled();
                checkLanding();
                updateGame();
                updatePanelSlide();
                break;
            case 2:
                // The run moves while it has not reached the end it heads for. Starting at -884
                // with step 40, it reaches 876 after 44 ticks and 916 on the next tick; the tick
                // after that fails the test and clamps it to 884.
                if (ballY != 0) {
                    if (ballX > -884 && ballY < 0 || ballX < 884 && ballY > 0) {
                        int previousX = ballX;
                        ballX += ballY;
                        // crossing the middle of the pitch completes a run
                        if (previousX < 0 && ballX >= 0 || previousX > 0 && ballX <= 0) {
                            ammo[playerIndex]++;
                            ballDeltas[playerIndex][findShotIndex(sideOrder[deliveryCount])]++;
                            anim++;
                            // The batsmen swap, so the other sideOrder entry becomes current
                            // before buildInfoImages refreshes the display.
                            activeIndex = 1 - activeIndex;
                            buildInfoImages();
                        }
                    } else {
                        if (ballX > 0) {
                            ballX = 884;
                        } else {
                            ballX = -884;
                        }
                        ballY = 0;
                        // Stopping at an end restarts the tick wait and returns to the waiting
                        // state 1.
                        bounceTicks = 4;
                        lastTurnStart = frameTime;
                        setSubState(1);
                    }
                }
                if (lastCategory == 0) {
                    updatePhysics();
                }
                checkSettled();
                checkLanding();
                updateGame();
                updatePanelSlide();
                break;
            case 3:
                {
                    // Adds the rise value, less 32768 each time, until it reaches 0. For example,
                    // 0 plus rise 98304 gives 98304 + 65536 + 32768 = 196608, which is above 200,
                    // so advanceBall gets target 200.
                    int height = ballPhysics[2];
                    for (int rise = ballPhysics[5]; rise > 0; rise -= 32768) {
                        height += rise;
                    }
                    int target;
                    if (height > 200) {
                        target = 200;
                    } else {
                        target = 0;
                    }
                    advanceBall(target);
                    assignFielders();
                    updatePanelSlide();
                    setSubState(1);
                    break;
                }
            case 5:
                if (introShown) {
                    // With ballCount2 at 1 the intro stays for 3000 ms after the first tick;
                    // otherwise it closes on the next tick.
                    if (ballCount2 == 1) {
                        if (dismissalTimer == 0) {
                            dismissalTimer = (int) System.currentTimeMillis() + 3000;
                            break;
                        }
                        if (dismissalTimer < (int) System.currentTimeMillis()) {
                            introShown = false;
                        }
                        break;
                    }
                    introShown = false;
                    break;
                }
                // Under AI control, once frameTime passes 30 the state becomes 9, but this tick
                // still falls through to the panel and frame updates of state 6.
                if (aiLevel == 1 && frameTime > 30) {
                    gameState3 = 9;
                }
                // falls through
            case 6:
                updatePanelSlide();
                advanceFrame();
                break;
            case 7:
                updatePanelSlide();
                stepAnimation();
                advanceFrame();
                updateCamera();
                // The altitude that ends state 7 depends on difficulty2: -1692 for 0 and -1410 for
                // 1.
                if (difficulty2 == 0 && altitude >= -1692 || difficulty2 == 1 && altitude >= -1410) {
                    setSubState(8);
                    ballsBowled = 0;
                }
                break;
            case 8:
                advanceAltitude(true);
                break;
            case 9:
                // Random choice for every case except a manual batsman in menuMode 4 or 5. The
                // loop retries random shots until setShotIndex accepts one, so at least one of the
                // four must be acceptable.
                if (Menu.menuMode != 4 && Menu.menuMode != 5 || aiLevel != 1) {
                    int[] shots = {0, 3, 1, 2};
                    for (boolean found = false; !found; found = setShotIndex(shots[ballSpeedIndex])) {
                        ballSpeedIndex = randomInRange(1, 4) - 1;
                    }
                    int pathIndex = randomInRange(1, 3) - 1;
                    for (int axis = 0; axis < 2; axis++) {
                        // The spread shrinks as fieldTable[currentBall][1] grows: a value of 100
                        // gives an offset of 0..10. (r << 1) - 3 maps a draw of 1 to -1 and 2 to
                        // +1, so the shift lands on either side of the base coordinate.
                        int offset = randomInRange(1, 110 - fieldTable[currentBall][1] + 1) - 1;
                        int shift = offset * ((randomInRange(1, 2) << 1) - 3);
                        ballPathX[axis] = pitchCoordinates[difficulty - 1][playerStats[sideOrder[activeIndex]][0]][pathIndex][axis] + shift;
                    }
                    // The second coordinate is kept at 500 or more.
                    if (ballPathX[1] < 500) {
                        ballPathX[1] = 500;
                    }
                } else {
                    ballSpeedIndex = 0;
                    setShotIndex(ballSpeedIndex);
                    int target;
                    // Fixed targets: menuMode 4 uses the index picked in Menu, and menuMode 5
                    // draws one of the eight at random.
                    if (Menu.menuMode == 4) {
                        target = Menu.pickedIndex;
                    } else {
                        target = randomInRange(1, 8) - 1;
                    }
                    switch (target) {
                        case 0:
                            ballPathX[0] = -39;
                            ballPathX[1] = 784;
                            break;
                        case 1:
                            ballPathX[0] = 55;
                            ballPathX[1] = 734;
                            break;
                        case 2:
                            ballPathX[0] = 0;
                            ballPathX[1] = 784;
                            break;
                        case 3:
                            ballPathX[0] = 30;
                            ballPathX[1] = 684;
                            break;
                        case 4:
                            ballPathX[0] = -90;
                            ballPathX[1] = 584;
                            break;
                        case 5:
                            ballPathX[0] = 20;
                            ballPathX[1] = 534;
                            break;
                        case 6:
                            ballPathX[0] = -20;
                            ballPathX[1] = 504;
                            break;
                        case 7:
                            ballPathX[0] = 0;
                            ballPathX[1] = 604;
                            break;
                        default:
                            break;
                    }
                    // Each of these two conditions mirrors the first coordinate, so when both hold
                    // the mirrors cancel and the table value is kept.
                    if (direction2 == 0) {
                        ballPathX[0] = -ballPathX[0];
                    }
                    if (Menu.menuMode == 5 && playerStats[sideOrder[activeIndex]][0] == 0) {
                        ballPathX[0] = -ballPathX[0];
                    }
                }
                setSubState(10);
                break;
            case 10:
                updatePanelSlide();
                stepAnimation();
                advanceFrame();
                advanceAltitude(false);
                break;
            case 11:
                {
                    // Maps an AI choice in dirY to its angle, for example dirY 2 to 32.
                    int[] directions = {24, 8, 32, 0, 16, 64, 56, 72};
                    updatePanelSlide();
                    updatePhysics();
                    updateBall();
                    beginSlide();
                    updateZone();
                    advanceFrame();
                    checkSettled();
                    // The AI only picks while not blocked; state 16 sets blocked. chooseAiAction
                    // returning -1 means wait another tick.
                    if (aiLevel == 0 && !blocked) {
                        dirY = chooseAiAction();
                        if (dirY != -1) {
                            ballPhysics[10] = 0;
                            angle = directions[dirY];
                            setSubState(12);
                        }
                    }
                    angleCounter = 0;
                    angle = 44;
                    altitude += 20;
                    // Shifting left by 16 puts the selected offset into the same fixed-point form
                    // as the ball coordinates.
                    fielderPos[1][0] = angleOffsets[ballsInOver] << 16;
                    if (difficulty2 == 0) {
                        fielderPos[1][1] = 0;
                    } else {
                        fielderPos[1][1] = -36962304;
                    }
                    // When dirty is set, for example by state 22, the round restarts at once with
                    // a fresh tick wait.
                    if (dirty) {
                        lastTurnStart = frameTime;
                        startRound(true);
                    }
                    break;
                }
            case 12:
                {
                    updatePanelSlide();
                    updatePhysics();
                    stepAnimation();
                    updateBall();
                    beginSlide();
                    updateZone();
                    advanceFrame();
                    if (dirty) {
                        lastTurnStart = frameTime;
                        startRound(true);
                        break;
                    }
                    int elapsed = frameTime - pendingResult;
                    int[] screen = project3D(ballPhysics[0] >> 16, ballPhysics[1] >> 16, ballPhysics[2] >> 16);
                    // ball has left the screen or flown too long
                    if (ballStruck && (screen[0] < 0 || screen[0] > 128 || screen[1] < 0 || screen[1] > 160 || elapsed > 20)) {
                        angle = 44;
                        dirY = -1;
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
                    if (!ballStruck) {
                        stepAnimation();
                    }
                    updateParticles();
                    // During the 3000 ms hold after lastTick, lastTurnStart stays pinned, so the
                    // 50-tick wait only starts counting after the hold.
                    if ((int) System.currentTimeMillis() - lastTick < 3000) {
                        lastTurnStart = frameTime;
                        break;
                    }
                    int elapsed = frameTime - lastTurnStart;
                    if (elapsed >= 50 || bonusMode && !centered) {
                        // In state 23, a total above 9 for the current side sets ballsBowled2 to
                        // legByes, ballCount2 to 1 and the next state to 15.
                        if (gameState3 == 23 && batterRuns[playerIndex] > 9) {
                            ballsBowled2 = legByes;
                            ballCount2 = 1;
                            timer = 15;
                        }
                        // A pending bonus, any state other than 23, or a nonzero ballDeltas slot
                        // leads to the next state; otherwise state 25 follows. A pending bonus in
                        // state 23 with no run counted yet goes to 27 instead.
                        if (bonusMode && !centered || gameState3 != 23 || ballDeltas[playerIndex][findShotIndex(sideOrder[shotIndex])] != 0) {
                            lastTurnStart = frameTime;
                            if (bonusMode && !centered && gameState3 == 23 && !runCounted) {
                                setSubState(27);
                            } else {
                                setSubState(timer);
                            }
                        } else {
                            setSubState(25);
                        }
                    }
                    // runCounted keeps this to one increment while it stays set; a pending bonus
                    // holds the count back.
                    if (gameState3 == 23 && !runCounted && (!bonusMode || centered)) {
                        batterRuns[playerIndex]++;
                        runCounted = true;
                        lastMarkTick = frameTime;
                        buildInfoImages();
                    }
                    // The mark appears 6 ticks after the run was counted.
                    if (gameState3 == 23 && !markShown && frameTime - lastMarkTick >= 6) {
                        markShown = true;
                    }
                    break;
                }
            case 15:
                lastTurnStart = frameTime;
                // Outside menuMode 4 to 7, and unless replaySkipped is set or menuMode 0 has
                // reached the end condition, the game goes through state 27 with 13 queued;
                // otherwise it goes straight to 13.
                if (Menu.menuMode != 4 && Menu.menuMode != 5 && Menu.menuMode != 6 && Menu.menuMode != 7
                        && (Menu.menuMode != 0 || ballCount2 != 1 || ballsBowled2 != legByes) && !replaySkipped) {
                    timer = 13;
                    setSubState(27);
                } else {
                    setSubState(13);
                }
                // Picks row 11 entry 0 while ballsBowled2 is below legByes. Otherwise it picks
                // entry 1, with a bubble from row 3 for the other team, when difficultyLevel is 0,
                // and entry 2 in all other cases.
                if (ballsBowled2 < legByes) {
                    bubbleTimer = -1;
                    bottomMsg = Menu.getIndexedValue(11, 0);
                    break;
                }
                if (difficultyLevel == 0) {
                    bubbleTimer = Menu.getIndexedValue(3, teamIds[1 - playerIndex]);
                    bottomMsg = Menu.getIndexedValue(11, 1);
                    break;
                }
                bubbleTimer = -1;
                bottomMsg = Menu.getIndexedValue(11, 2);
                break;
            case 16:
                // Setting blocked stops the AI choice in state 11; the side also gains one in ammo
                // and in bonusPoints, and state 14 follows with 13 queued.
                blocked = true;
                ammo[playerIndex]++;
                bonusPoints[playerIndex]++;
                bubbleTimer = -1;
                bottomMsg = Menu.getIndexedValue(11, 4);
                lastTurnStart = frameTime;
                timer = 13;
                setSubState(14);
                buildInfoImages();
                break;
            case 17:
                stepAnimation();
                advanceFrame();
                if (frameTime - lastTurnStart >= 50) {
                    if (ballCount2 == 1 && !bonusTaken) {
                        setSubState(15);
                        break;
                    }
                    setSubState(13);
                }
                break;
            case 18:
                updatePhysics();
                stepAnimation();
                updateParticles();
                if (frameTime - lastTurnStart >= 50) {
                    // A centered bonus goes through state 27 with 15 or 13 queued. Otherwise,
                    // after the 50-tick wait, state 15 comes next when ballCount2 is 1 and no
                    // bonus was taken, or in menuMode 1 or 2 at the end condition; all other cases
                    // go to 13.
                    if (bonusMode && centered) {
                        if (ballCount2 == 1 && !bonusTaken) {
                            timer = 15;
                        } else if (Menu.menuMode != 1 && Menu.menuMode != 2 || ballsBowled2 != legByes || ballCount2 != 1) {
                            timer = 13;
                        } else {
                            timer = 15;
                        }
                        setSubState(27);
                        break;
                    }
                    if (ballCount2 == 1 && !bonusTaken) {
                        setSubState(15);
                        break;
                    }
                    if (Menu.menuMode != 1 && Menu.menuMode != 2 || ballsBowled2 != legByes || ballCount2 != 1) {
                        setSubState(13);
                        break;
                    }
                    setSubState(15);
                }
                break;
            case 20:
                if (frameTime - lastTurnStart >= 50) {
                    if (ballCount2 == 1) {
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
                if (frameTime - lastTurnStart >= 80) {
                    setSubState(22);
                }
                break;
            case 22:
                lastTurnStart = frameTime;
                // When centered, the current shot's slots are retired (ballAvailable 0, ballDirs
                // 2), shotIndex is set and the round restarts with dirty set. Otherwise state 15
                // or 13 is queued by ballCount2.
                if (centered) {
                    int shot = findShotIndex(sideOrder[activeIndex]);
                    ballAvailable[playerIndex][shot] = 0;
                    ballDirs[playerIndex][shot] = 2;
                    shotIndex = activeIndex;
                    dirty = true;
                    startRound(false);
                } else if (ballCount2 == 1) {
                    timer = 15;
                } else {
                    timer = 13;
                }
                setSubState(23);
                break;
            case 25:
                updatePhysics();
                stepAnimation();
                updateParticles();
                // Waits until offsetF passes 172, then moves to the queued state.
                if (offsetF - 44 > 128) {
                    lastTurnStart = frameTime;
                    setSubState(timer);
                }
                break;
            case 26:
                if (frameTime - lastTurnStart >= 50) {
                    setSubState(9);
                    Menu.confirmMode = true;
                    advance();
                }
                break;
            case 27:
                WireframeScene.update();
                break;
            case 28:
                // Leaves only after 20 ticks and once lastChoice is no higher than historySlot;
                // until then WireframeScene.previewState is held at 6 on every tick.
                if (frameTime > 20 && lastChoice <= historySlot) {
                    if (bonusMode) {
                        centered = false;
                        bonusMode = false;
                        lastChoice = -1;
                        setSubState(timer);
                        break;
                    }
                    setSubState(27);
                    break;
                }
                WireframeScene.previewState = 6;
                break;
            default:
                break;
        }
        // Keeping frameTime still in state 4 freezes every tick-based wait while the pause menu is
        // open.
        if (gameState3 != 4) {
            frameTime++;
        }
    }
}
