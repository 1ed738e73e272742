/*
 * Runs one ball-game screen on a 128x160 full-screen canvas, with all of its state held in static
 * fields. Each tick, updateCamera eases the aim point and calls advanceAltitude to move the ball
 * along the run-up. When the altitude reaches -1128, computeLaunch turns the aim point and the
 * meter reading into a 16.16 fixed-point velocity and switches to substate 11. From there
 * updatePhysics integrates the flight, and checkLanding or checkSettled ends the delivery.
 * paintState reads the same fields to choose what to draw for each gameState3 value, working
 * through MenuScreen, WireframeScene and SoundPlayer.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field is static, so every instance and any thread share one ball, one score table and one
 * state machine.
 */
public final class Tracker extends FullCanvas implements Runnable {

    private static boolean loaded;
    private static Thread gameThread;
    public static int ballsBowled;
    private static WireframeScene assets;
    private static int cameraX;
    private static int cameraY2;
    private static int pendingResult;
    public static int gameState;
    public static int gameState2;
    public static boolean active;
    private static boolean ended;
    public static int direction2;
    public static int bestScore = 0;
    public static boolean paused = false;
    private static Image bowlerArrowsImage;
    /**
     * Sprite records are four bytes each, read as width, height, source x offset and source y
     * offset; paintBubble uses the record at index 0 or the one at index 4.
     */
    private static byte[] bowlerArrowsData;
    private static Image[] frameImages;
    private static byte[] bowlerData;
    private static Image background;
    /**
     * Holds one record at index 0 and one at index 4, each laid out as clip width, clip height,
     * source x and source y; the source y is read unsigned.
     */
    private static byte[] clipRects;
    private static int lastTick = -1;
    private static Image[] bowlerImages;
    private static byte[] bodyFrames;
    private static byte[] bowlMeterData;
    private static Image bailImage;
    /**
     * Six bytes per frame: clip width, clip height, source x offset, source y offset, anchor x and
     * anchor y. Frames start at multiples of 6, for example 0, 6, 12, 24 or 42.
     */
    private static byte[] bailData;
    private static Image backdrop;

    public static int gameState3;
    private static int level;
    private static int timer;
    /**
     * Layout: 0..2 position and 3..5 velocity, all in 16.16 fixed point (the code shifts right by
     * 16 to get whole units); 6..8 the previous position; 9 the count of ground contacts; 10 set
     * to 1 once the ball has come to rest; 11 a sideways acceleration that is added to the x
     * velocity on every step.
     */
    private static int[] ballPhysics = null;
    private static int[] cameraPos = {0, 0};

    private static int activeIndex;
    private static int deliveryCount;
  public static int[]  sideOrder= {0, 1};
   
    /**
     * One row per player, indexed by playerIndex. checkLanding adds run deltas into the column
     * that findShotIndex returns.
     */
    public static int[][] ballDeltas = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };
    private static int angle;
    private static boolean forceGravity;
    private static int frameStep;
    private static int subFrame;
    private static int[] battingScores = {0, 0};
    private static int batterIndex = 0;
    private static boolean ballInPlay;
    private static int ballsInOver;
    /**
     * Launch x, in whole units, for each value of ballsInOver (0..3). paintBubble uses the same
     * index for its marker positions.
     */
    private static int[] angleOffsets = {-157, -78, 78, 157};
    private static int ballSpeedIndex;
    private static int difficulty;
    /**
     * Aim point in whole units: x is clamped to -157..157 and y to 588..884 by updateCamera.
     * computeLaunch aims at it and paintSkier draws at it.
     */
    private static int[] ballPathX = {0, 0};
    /**
     * Per-tick velocity of the aim point. updateCamera moves it one unit closer to zero on each
     * call.
     */
    private static int[] ballPathY = {0, 0};
    /**
     * Run-up progress. It climbs by 20 per advanceAltitude call, and launch happens once it
     * reaches -1128.
     */
    private static int altitude;
    private static int bowlerState;
    public static int currentBall;
    
    private static int difficulty2;
    private static int distance;
    private static int distanceTick;
    private static int bodyHeight;
    private static int[][] fielderPos;
    private static boolean ballReleased;
    private static boolean active2;
    private static boolean ballLanded;
    public static int[][] playerStats;

    public static int[][] fieldTable;
    public static int aiLevel;
    public static int ballCount2;
    public static int playerIndex;
    public static int[] ammo = {0, 0};
    public static int[] bonusPoints = {0, 0};
    private static int anim;
    private static int bubbleTimer;
    private static int bottomMsg;
    private static boolean extraAwarded;
    public static boolean battingFirst;
    public static boolean bowling;
    private static int ballCycle;
    private static int ballLimit;
    private static boolean centered;
    private static int dirtyFlag;
    /**
     * Rows indexed by historySlot record each launch as start x, the three velocities and the
     * difficulty. The legend drawn in state 27 uses the same slot.
     */
    private static int[][] aiTable;
    private static int lastChoice;
    private static int historySlot;
    private static int courseOffset;
    private static int runOffset;
    private static int scoreLevel;
    private static int lastLevel;
    private static boolean animForward;
    private static int frameTime;
    private static int lastTurnStart;
    private static int lastMarkTick;
    private static boolean introShown = false;

    /**
     * Returns the raw 16.16 position in a new array, so a caller that changes the result does not
     * move the ball.
     */
    public static int[] getPosition() {
        int[] pos;
        return pos = new int[]{ballPhysics[0], ballPhysics[1], ballPhysics[2]};
    }

   

    /**
     * With reset true, it also clears the bubble timer, loads a new bottom message and enters
     * substate 23. In both cases it rearms timer to 18 and stamps lastTick with the millisecond
     * clock narrowed to int.
     */
    private static void startRound(boolean reset) {
        if (reset) {
            bubbleTimer = -1;
            bottomMsg = MenuScreen.getIndexedValue(11, 3);
            setSubState(23);
        }
        timer = 18;
        lastTick = (int) System.currentTimeMillis();
    }

 

   

    /**
     * Draws one frame for the current gameState3, and some cases also step animation counters.
     * Case 13 draws nothing and instead moves the state machine forward, so this method must run
     * once per frame for those counters and transitions to advance.
     */
    private static void paintState(Graphics graphics) {
        MenuScreen.setFontIndex(1);
        switch (gameState3) {
            case 1:
            case 3:
            case 19:
                drawField(graphics);
                // In state 1, frameStep climbs once per frame and stops at 5, so the animation
                // plays once and holds on its last frame.
                if (gameState3 == 1) {
                    frameStep++;
                    if (frameStep > 5) {
                        frameStep = 5;
                    }
                }
                if (extraAwarded) {
                    drawTitleBox(graphics);
                    return;
                }
                break;
            case 2:
                drawField(graphics);
                // subFrame counts 0..2, so frameStep moves on only every third frame and wraps
                // from 3 back to 0.
                subFrame++;
                if (subFrame > 2) {
                    subFrame = 0;
                    frameStep++;
                    if (frameStep > 3) {
                        frameStep = 0;
                    }
                }
                if (extraAwarded) {
                    drawTitleBox(graphics);
                    return;
                }
                break;
            case 4:
                // Levels 1, 2, 19 and 20 show the plain field, levels 27 and 28 the wireframe
                // view, and all others the full scene. Cases 7, 10 and 11 reach the HUD only while
                // distance is small.
                if (level != 1 && level != 19 && level != 2 && level != 20) {
                    if (level != 27 && level != 28) {
                        drawScene(graphics);
                    } else {
                        WireframeScene.render(graphics);
                    }
                    switch (level) {
                        case 5:
                        case 6:
                            paintBubble(graphics, 140);
                            break;
                        case 7:
                        case 10:
                        case 11:
                            if ((difficulty2 == 0 && distance <= 32) || (difficulty2 == 1 && distance <= 56)) {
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
                    paintBubble(graphics, 140);
                }
                if (introShown && ballCount2 == 1) {
                    // Centres a two-line panel vertically. Its height is two line heights plus 10;
                    // with a line height of 12 that gives 34, so y = (160 - 34) / 2 = 63, and the
                    // text starts 4 pixels lower. Anchor 17 is TOP|HCENTER on x 64.
                    int y = (160 - ((MenuScreen.lineHeights[0] << 1) + 10)) >> 1;
                    fillPanel(graphics, 16, y, 96, (MenuScreen.lineHeights[0] << 1) + 10);
                    graphics.setClip(0, 0, 128, 160);
                    MenuScreen.setFontIndex(7);
                    y += 4;
                    
                    MenuScreen.drawTextBlock(graphics, MenuScreen.getIndexedValue(22, 0), 64, y, 17, false);
                    int y2 = y + (MenuScreen.lineHeights[0] + 1);
                    MenuScreen.drawTextBlock(graphics, MenuScreen.getIndexedValue(22, 1), 64, y2, 17, false);
                    return;
                }
                break;

            case 7:
            case 10:
                drawScene(graphics);
                if (gameState != 2) {
                    paintBubble(graphics, 140);
                }
                if (aiLevel == 0) {
                    paintSkier(graphics);
                } else {
                    paintOverlay(graphics);
                }
                paintHud(graphics);
                if (gameState3 == 10 && aiLevel == 0) {
                    drawPlayer(graphics);
                    return;
                }
                break;
            case 8:
                drawScene(graphics);
                if (gameState != 2) {
                    paintBubble(graphics, 140);
                }
                paintHud(graphics);
                bowlerState = altitude + 1128;
                drawPlayer(graphics);
                paintSkier(graphics);
                return;
            case 11:
                drawScene(graphics);
                if (aiLevel == 0) {
                    drawPlayer(graphics);
                }
                if ((difficulty2 == 0 && distance <= 32) || (difficulty2 == 1 && distance <= 56)) {
                    paintHud(graphics);
                } else if (extraAwarded) {
                    drawTitleBox(graphics);
                }
                if (aiLevel == 1) {
                    paintOverlay(graphics);
                    return;
                }
                break;
            case 12:
            case 17:
                drawScene(graphics);
                if (extraAwarded) {
                    drawTitleBox(graphics);
                    return;
                }
                break;
            case 13:
                // updateBallState and initState may overwrite the angle and the batter. They are
                // saved first so that they can be put back on the branch that stays on the same
                // turn.
                int savedAngle = angle;
                int savedBatter = batterIndex;
                updateBallState();
                initState();
                // The restore and the switch to state 16 / substate 26 happen only in menu modes 1
                // or 2 when neither bowling nor battingFirst is set. In every other case the fresh
                // state from initState is kept.
                if ((MenuScreen.menuMode != 1 && MenuScreen.menuMode != 2) || bowling || battingFirst) {
                    break;
                }
                angle = savedAngle;
                batterIndex = savedBatter;
                setState(16);
                setSubState(26);
                lastTurnStart = frameTime;
                MenuScreen.gameStage = MenuScreen.compareRank();

                break;

            case 14:
                drawScene(graphics);
                drawBottomBar(graphics);
                return;
            case 18:
            case 26:
                if (level != 1 && level != 2) {
                    drawScene(graphics);
                    // A score of 4 on the active side adds the particle burst on top of the scene.
                    if (battingScores[activeIndex] == 4) {
                        graphics.setColor(237, 247, 131);
                        MenuScreen.updateParticles(graphics,10, 1);
                        return;
                    }
                    break;
                }
                drawField(graphics);
                // ballLimit is set by checkLanding: 1 selects the record at index 0 and 2 selects
                // the one at index 4. The image is shifted so that only the clipped sub-image
                // lands at (1,1). Masking with 255 reads the signed byte as 0..255.
                if (ballLimit != 0) {
                    int idx, zeroA = 0, zeroB = 0;
                    if (ballLimit == 1) {
                        idx = 0;
                    } else {
                        idx = 4;
                    }
                    graphics.setClip(1, 1, clipRects[idx], clipRects[idx + 1]);
                    graphics.drawImage(background, 1 - (clipRects[idx + 2]), 1 - (clipRects[idx + 3] & 255), 20);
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
                    // scoreLevel ping-pongs through 0, 1, 2, 1, 0 and so on, advancing once every
                    // three frames as counted by lastLevel. After reversing at either end it
                    // restarts from 1.
                    if (animForward) {
                        lastLevel++;
                        if (lastLevel > 2) {
                            lastLevel = 0;
                            scoreLevel++;
                            if (scoreLevel > 2) {
                                animForward = false;
                                scoreLevel = 1;
                            }
                        }
                    } else {
                        lastLevel++;
                        if (lastLevel > 2) {
                            lastLevel = 0;
                            scoreLevel--;
                            if (scoreLevel < 0) {
                                animForward = true;
                                scoreLevel = 1;
                            }
                        }
                    }
                    int zeroA = 0;
                    
                    drawSprites(graphics, scoreLevel, bodyFrames, runOffset - 64,76 , bowlerImages);
                    int prevOffset = runOffset;
                    // The sprite moves 3 pixels per frame. Testing for a crossing rather than
                    // equality makes the sound play exactly once, for example when runOffset goes
                    // from 9 to 12.
                    runOffset += 3;
                    if (prevOffset < 10 && runOffset >= 10) {
                        SoundPlayer.play(4, false);
                        lastMarkTick = (int) System.currentTimeMillis();
                    }
                   
                break;
            case 27:
                int[][] colors = {{255, 51, 17}, {9, 125, 255}, {255, 33, 232}, {254, 167, 42}, {141, 7, 80}, {87, 251, 226}};
                    WireframeScene.render(graphics);
                    graphics.setClip(0, 0, 128, 160);
                    int from, to;
                    // Shows a single entry when centered is set or when lastChoice is below 6.
                    // Otherwise it lists every entry from 0 up to historySlot. colors has six
                    // rows, so the index must stay within 0..5.
                    if (centered) {
                        from = lastChoice;
                        to = lastChoice;
                    } else if (lastChoice < 6) {
                        from = lastChoice;
                        to = lastChoice;
                    } else {
                        from = 0;
                        to = historySlot;
                    } 
                    // Right-aligns the legend on the width of entry 1 with a 10-pixel margin. Each
                    // colour swatch sits one line height plus 3 pixels to the left of its text.
                    int x = 128 - MenuScreen.measureAt(1,MenuScreen.getIndexedValue(21, 1)) - 10;
                    MenuScreen.setFontIndex(1);
                    int y = 10;
                    for (; from <= to; from++) {
                        MenuScreen.drawTextBlock(graphics, MenuScreen.getIndexedValue(21, from), (x),y, 20, false);
                        graphics.setColor(colors[from][0], colors[from][1], colors[from][2]);
                        graphics.fillRect((x - MenuScreen.lineHeights[1] - 3), y + 1, MenuScreen.lineHeights[1], MenuScreen.lineHeights[1] - 1);
                        y += MenuScreen.lineHeights[1];
                    }
                    graphics.drawImage(backdrop,5, 5, 20);
                    graphics.setColor(-8482772);
                    // A bottom strip one line tall plus 2 pixels, with the text anchored
                    // BOTTOM|LEFT (36) at y 159.
                    graphics.fillRect(0, (160 - MenuScreen.lineHeights[0]) - 1, 128, MenuScreen.lineHeights[0] + 2);
                    MenuScreen.setFontIndex(7);
                    
                    MenuScreen.drawTextBlock(graphics, MenuScreen.getTableValue(123, 0), 1, 159, 36, false);
                    
                    return;
        
        }
    }

    /**
     * Draws the ball sprite only once the ball's whole-unit y passes a threshold that depends on
     * the active side's score. For example, with playerStats value 5 the threshold is 300 - 150 =
     * 150 when the score is 0, and -30 otherwise.
     */
    private static void paintOverlay(Graphics graphics) {
        int x = 0;
        if (battingScores[activeIndex] == 0) {
            x = 300 - (playerStats[sideOrder[activeIndex]][2] * 30);
        } else {
            x = -(playerStats[sideOrder[activeIndex]][2] * 6);
        }
        if ((ballPhysics[1] >> 16) > x) {
            paintSkier(graphics);
        }
    }

    /**
     * Draws a marker above the slot for ballsInOver, only while gameState is 16. Slots 0 and 1 use
     * the first sprite record and slots 2 and 3 the second, each centred on its x. The full-screen
     * clip is restored afterwards so that later drawing is not cut off.
     */
    private static void paintBubble(Graphics graphics, int yBase) {
        int[] xs = {16, 32, 96, 112};
        MenuScreen.setFontIndex(1);
        if (gameState == 16) {
            graphics.setClip(0, 0, 128, 160);
            // The top edge uses the first record's height for both records, so both markers share
            // one baseline.
            int top = (yBase - 5) - bowlerArrowsData[1];
            if (ballsInOver >= 2) {
                graphics.setClip(xs[ballsInOver] - (bowlerArrowsData[4] >> 1), top, bowlerArrowsData[4], bowlerArrowsData[5]);
                graphics.drawImage(bowlerArrowsImage, (xs[ballsInOver] - (bowlerArrowsData[4] >> 1)) - bowlerArrowsData[6], top - bowlerArrowsData[7], 20);
            } else {
                graphics.setClip(xs[ballsInOver] - (bowlerArrowsData[0] >> 1), top, bowlerArrowsData[0], bowlerArrowsData[1]);
                graphics.drawImage(bowlerArrowsImage, (xs[ballsInOver] - (bowlerArrowsData[0] >> 1)) - bowlerArrowsData[2], top - bowlerArrowsData[3], 20);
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
     * Draws the marker at the aim point projected from ground level. On the AI side, once that
     * side has scored, it jitters by a random offset in both axes. The frame comes from bailData,
     * and its row depends on fieldTable depth and, in states 10 and 11, on difficulty.
     */
    private static void paintSkier(Graphics graphics) {
        int dx, dy, proj[], zeroA = 0, depthLevel, rowOff, frameIdx, fx, fy;
        if (aiLevel == 1 && battingScores[activeIndex] > 0) {
            dx = (randomInRange(1, 30) - 15);
            dy = (randomInRange(1, 30) - 15);
        } else {
            dx = 0;
            dy = 0;
        }
        proj = project3D(ballPathX[0] + dx, ballPathX[1] + dy, 0);
        graphics.setClip(0, 0, 128, 160);
        // fieldTable[currentBall][1] picks the depth row: below 50 gives frame 0, 50..74 gives
        // frame 6 and 75 or more gives frame 12.
        if (fieldTable[currentBall][1] < 50) {
            depthLevel = 0;
        } else if (fieldTable[currentBall][1] < 75) {
            depthLevel = 1;
        } else {
            depthLevel = 2;
        }
        frameIdx = rowOff = depthLevel * 6;
        if (gameState3 == 8 || gameState3 == 10 || gameState3 == 11) {
            if (gameState3 != 8) {
                // In states 10 and 11 an extra frame chosen by difficulty is drawn first.
                // Difficulties not listed keep the depth-based row.
                switch (difficulty) {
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
                graphics.setClip(proj[0] - bailData[rowOff + 4], proj[1] - bailData[rowOff + 5], bailData[rowOff], bailData[rowOff + 1]);
                graphics.drawImage(bailImage, (proj[0] - bailData[rowOff + 4]) - bailData[rowOff + 2], (proj[1] - bailData[rowOff + 5]) - bailData[rowOff + 3], 20);
            }
            // States 8, 10 and 11 replace the main frame with the one at offset 42.
            frameIdx = 3 * 14;
        }
        // blinks on alternate frames near the end of the run-up
        if (((difficulty2 != 0 || altitude <= -2192) && (difficulty2 != 1 || altitude <= -1910)) || frameTime % 2 != 0 || gameState3 != 7) {
            fx = (proj[0] - bailData[frameIdx + 4]);
            fy = proj[1] - bailData[frameIdx + 5];
            graphics.setClip(fx, fy, bailData[frameIdx], bailData[frameIdx + 1]);
            graphics.drawImage(bailImage, fx - bailData[frameIdx + 2], fy - bailData[frameIdx + 3], 20);
        }

    }

   
    /**
     * Runs the scoring for a ball that has left the field. It removes the anim runs already
     * credited from both the total and the per-slot delta, then adds 6 or 4 and sets ballLimit so
     * that paintState shows the matching image. It also rebuilds the info images and moves to
     * substate 18 with a timer of 13.
     */
    private static void checkLanding() {
        // ball has crossed the boundary
        if (((ballPhysics[0] >> 16) * (ballPhysics[0] >> 16)) + ((ballPhysics[1] >> 16) * (ballPhysics[1] >> 16)) >= 26853124) {
            ammo[playerIndex] -= anim;
            int slot = findShotIndex(sideOrder[deliveryCount]);
            ballDeltas[playerIndex][slot] -= anim;
            // An odd anim value makes deliveryCount the active index.
            if (anim % 2 == 1) {
                activeIndex = deliveryCount;
            }
            // The ground-contact count is 1 only if the ball touched down once, at the first
            // contact handled in updatePhysics, before crossing. That case scores 6 and counts
            // toward ballCycle; any further bounce scores 4.
            if (ballPhysics[9] == 1) {
                ammo[playerIndex] += 6;
                ballDeltas[playerIndex][slot] += 6;
                ballCycle++;
                ballLimit = 2;
                SoundPlayer.play(2, false);
            } else {
                ammo[playerIndex] += 4;
                ballDeltas[playerIndex][slot] += 4;
                ballLimit = 1;
                SoundPlayer.play(2, false);
            }
            lastTurnStart = frameTime;

            timer = 13;
            setSubState(18);
            buildInfoImages();

        }

    }

    /**
     * Ends a delivery once the ball has stopped on the ground. It marks the ball settled and
     * records the frame, then after 50 frames moves to substate 15 when ballCount2 is 1, or to 13
     * otherwise. A non-zero dirtyFlag holds the transition back.
     */
    private static void checkSettled() {
        int elapsed;
        // The test checks only the whole-unit parts, so velocities below 1 unit already count as
        // stopped. The settled flag is set only once, which keeps lastTurnStart at the first
        // resting frame.
        if (ballPhysics[3] >> 16 == 0 && ballPhysics[4] >> 16 == 0 && ballPhysics[5] >> 16 == 0 && ((ballPhysics[2] - 8) >> 16) <= 0 && ballPhysics[10] == 0) {
            ballPhysics[10] = 1;
            lastTurnStart = frameTime;
        }
        if (ballPhysics[10] == 1 && dirtyFlag == 0) {
            elapsed = frameTime - lastTurnStart;
            if (elapsed >= 50) {
                if (ballCount2 == 1) {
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
    private static void updateCamera() {
        int k;
        int[][] limits = {{-157, 157}, {588, 884}};
        for (k = 0; k < 2; k++) {
            ballPathX[k] = ballPathX[k] + ballPathY[k];
            if (ballPathY[k] > 0) {
                ballPathY[k] = ballPathY[k] - 1;
            } else if (ballPathY[k] < 0) {
                ballPathY[k] = ballPathY[k] + 1;
            }
        }
        for (k = 0; k < 2; k++) {
            // Hitting a limit also zeroes the velocity, so the point does not keep pressing
            // against the edge on later ticks.
            if (ballPathX[k] < limits[k][0]) {
                ballPathX[k] = limits[k][0];
                ballPathY[k] = 0;
            } else if (ballPathX[k] > limits[k][1]) {
                ballPathX[k] = limits[k][1];
                ballPathY[k] = 0;
            }
        }
        advanceAltitude(false);
    }

    /**
     * Advances the run-up by 20 units and writes the new altitude, in 16.16, into both the fielder
     * position and the ball y. At -1128 or above it launches and switches to substate 11, so this
     * runs until computeLaunch replaces ball y.
     */
    private static void advanceAltitude(boolean reset) {
        altitude += 20;
        fielderPos[1][1] = altitude << 16;
        ballPhysics[1] = altitude << 16;
        if (reset) {
            // bowlerState is how far the run-up is from launch, capped at 0. For example, altitude
            // -1328 gives -200, which computeLaunch turns into meter drift.
            bowlerState = altitude + 1128;
            if (bowlerState > 0) {
                bowlerState = 0;
            }
        }
        if (altitude >= -1128) {
            computeLaunch();
            setSubState(11);
        }
    }

    /**
     * Builds the launch speed and direction. The speed starts at 13 plus half of
     * fieldTable[currentBall][0] and is cut to two thirds for difficulty 8. For the human side
     * (aiLevel 0) it is then corrected by the meter timing. The position is set to an angleOffsets
     * x and y -564 (-36962304 is -564 << 16). The velocity is aimed at the aim point, and the
     * launch is stored in aiTable.
     */
    private static void computeLaunch() {
        int angleX, angleY;
        int height = 13 + (fieldTable[currentBall][0] / 2);
        if (difficulty == 8) {
            height = (height << 1) / Math.abs(3);
        }
        if (aiLevel == 0) {
            int rate;
            if (difficulty2 == 0) {
                // The meter rate is the meter length in 8.8 divided by the run-up span: 564 on one
                // setting and 282 on the other. drift then becomes the meter position reached at
                // release.
                rate = (bowlMeterData[5] << 8) / -564;
            } else {
                rate = (bowlMeterData[5] << 8) / -282;
            }
            int drift = bowlerState * rate;
            int torque = height * ((drift - ((bowlMeterData[5] - bowlMeterData[17]) << 8)) / bowlMeterData[17]);
            height -= torque >> 9;
            // When torque >> 8 falls in 0..4, speed gains 5. Outside that band the torque cut is
            // undone and a quarter of the speed is removed when drift is 0 or less. When drift is
            // positive and torque is negative, a tenth is removed and extraAwarded is set.
            if ((torque >> 8) < 0 || (torque >> 8) > 4) {
                if ((drift >> 8) <= 0) {
                    int adj;
                    height = (adj = height + (torque >> 9)) - (adj >> 2);
                } else if (torque < 0) {
                    extraAwarded = true;
                    int adj;
                    height = (adj = height + (torque >> 9)) - (adj / 10);
                }
            } else {
                height += 5;
            }
        }
        // extraAwarded adds one to both ammo and bonusPoints for the current player and queues the
        // bottom message. It stays set afterwards and makes paintState draw the title box.
        if (extraAwarded) {
            ammo[playerIndex]++;
            bonusPoints[playerIndex]++;
            bubbleTimer = -1;
            bottomMsg = MenuScreen.getIndexedValue(11, 16);
            buildInfoImages();
        }
        // bodyHeight is twice the speed above 13 and has a floor of 45 or 30 depending on
        // difficulty2. When the floor applies, the speed is recomputed from it. For example, speed
        // 30 gives 34, which is raised to 45, and the speed becomes 22 + 13 = 35.
        bodyHeight = (height - 13 << 1);
        if (difficulty2 == 0) {
            if (bodyHeight < 45) {
                bodyHeight = 45;
                height = ((bodyHeight >> 1) + 13);
            }
        } else if (bodyHeight < 30) {
            bodyHeight = 30;
            height = ((bodyHeight >> 1) + 13);
        }
        ballPhysics[0] = angleOffsets[ballsInOver] << 16;
        ballPhysics[1] = -36962304;
        // Both differences are shifted right by 4 before lookupAngle, to keep them inside int
        // range. The horizontal angle indexes a 512-step wrap.
        int angleXs2 = (angleX = lookupAngle((ballPathX[0] << 16) - ballPhysics[0] >> 4, ((ballPathX[1] << 16) + 36962304) >> 4)) << 8;
        // The vertical angle compares a fixed 76800 against the forward distance divided by the
        // table value 128 steps (a quarter of the wrap) away from the horizontal angle.
        int angleYs2= (angleY = lookupAngle(76800, (((ballPathX[1] << 16) + 36962304) / sinLookup(((angleXs2 >> 8) + 128) & 511)) << 8)) << 8;
        // Each velocity component is the speed times a table value, so components stay in the same
        // 16.16 scale as the positions they are added to.
        ballPhysics[3] = height * sinLookup((angleXs2 >> 8) & 511);
        ballPhysics[5] = -(height * sinLookup((angleYs2 >> 8) & 511));
        ballPhysics[4] = height * sinLookup(((angleYs2 >> 8) + 128) & 511);
        // One slot per delivery: ballCount2 counting down from 6 fills slots 0 up to 5.
        historySlot = 6 - ballCount2;
        aiTable[historySlot][0] = ballPhysics[0];
        aiTable[historySlot][1] = ballPhysics[3];
        aiTable[historySlot][2] = ballPhysics[4];
        aiTable[historySlot][3] = ballPhysics[5];
        aiTable[historySlot][4] = difficulty;
        courseOffset = 1;
    }

    /**
     * Advances the ball one step until it has settled. Before the first ground contact there is no
     * gravity unless forceGravity is set, so the ball flies straight. At each contact it applies
     * the per-difficulty deviation (first contact only), then bounce damping and a rest check, and
     * passes the result to advanceBall.
     */
    public static void updatePhysics() {
        int oldVx, oldVy;
        if (ballPhysics[10] == 0) {
            // Keeps the pre-step position in slots 6..8 so that other code can compare old and new
            // positions.
            ballPhysics[6] = ballPhysics[0];
            ballPhysics[7] = ballPhysics[1];
            ballPhysics[8] = ballPhysics[2];
            if (!forceGravity) {
                int zero=0;
                // Difficulties 1 and 2 start to swing past y 590 and 700 respectively. The
                // acceleration grows by 4096 plus a fieldTable-scaled term per step until
                // ballPhysics[11] >> 11 reaches -20 or 25.
                if (difficulty == 1 && (ballPhysics[1] >> 16) > 590 && (ballPhysics[11] >> 11) > -20) {
                    ballPhysics[11] -= (4096 + (fieldTable[currentBall][2] << 7) + 0);
                } else if (difficulty == 2 && (ballPhysics[1] >> 16) > 700 && (ballPhysics[11] >> 11) < 25) {
                    ballPhysics[11] += (4096 + (fieldTable[currentBall][2] << 8) + 0);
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
            if (ballPhysics[9] > 0 || forceGravity) {
                // Gravity is 32768, which is half a unit per step in 16.16.
                ballPhysics[5] -= 32768;
            }
            // The ball counts as on the ground when its height is within 8 raw units of zero.
            if ((ballPhysics[2] - 8) <= 0) {
                if (ballPhysics[9] == 0) {
                    int bump = 0, side=0 ;
                    if (difficulty != 4) {
                        // side becomes 3 when difficulty2 is 1 and ballSpeedIndex is not 3, and
                        // always for difficulty 4. bump becomes 3 only when ballSpeedIndex is 1 or
                        // 2.
                        if (difficulty2 == 1 && ballSpeedIndex != 3) {
                            if (ballSpeedIndex == 1 || ballSpeedIndex == 2) {
                                bump = 3;
                            }
                           
                                side = 3;
                           
                        }
                    } else {
                        
                            side = 3;
                        
                    }
                    // The fall speed is multiplied by 8 before the bounce, so the first rebound
                    // comes up much faster than the straight-line approach.
                    ballPhysics[5] = ballPhysics[5] << 3;
                    switch (difficulty) {
                        case 3:
                            ballPhysics[4] += (fieldTable[currentBall][2] >> 1 << 16) + 0 + (side << 16);
                            break;
                        case 4:
                            ballPhysics[4] += side << 16;
                            break;
                        case 5:
                        case 10:
                            // Shift binds after addition, so this subtracts (v/5 - 2 + bump)
                            // half-units. For example, v = 20 with bump 0 removes 2 << 15, which
                            // is one unit of x velocity.
                            ballPhysics[3] -= -2 + (fieldTable[currentBall][2] / 5) + 0 + bump << 15;
                            break;
                        case 6:
                        case 9:
                            ballPhysics[3] += -2 + (fieldTable[currentBall][2] / 5) + 0 + bump << 15;
                            break;
                        case 7:
                            ballPhysics[4] += (fieldTable[currentBall][2] >> 1 << 16) + 0;
                            ballPhysics[5] = ballPhysics[5] >> 1;
                            break;
                        case 8:
                            ballPhysics[4] += 0;
                            break;
                        case 11:
                            ballPhysics[3] += -2 + (fieldTable[currentBall][2] >> 1) + 0 + bump << 15;
                            break;
                        case 12:
                            ballPhysics[3] -= -2 + (fieldTable[currentBall][2] >> 1) + 0 + bump << 15;
                            break;
                    }
                } else {
                    ballLanded = false;
                }
                ballPhysics[2] = 0;
                if (dirtyFlag != 0 && gameState3 != 27) {
                    // With dirtyFlag set and outside state 27, the rebound keeps about 70% of the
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
                // Counted even after the first contact, so checkLanding can tell a ball that
                // touched down once from one that bounced again.
                ballPhysics[9]++; // bounce count
                advanceBall(0);
            }
        }
    }


    /**
     * Advances the distance frame once every three frames, except in state 4. Before altitude
     * -1628 it loops back to 8 past 15 on one setting, or to 33 past 40 on the other. It then
     * draws two ground strips and a sprite slid horizontally by altitude.
     */
    private static void paintHud(Graphics graphics) {
        int scrollY, zeroA = 0, zeroB = 0;
        if (gameState3 != 4) {
            distanceTick++;
            if (distanceTick > 2) {
                distanceTick = 0;
                distance++;
                if (difficulty2 == 0 && altitude < -1628 && distance > 15) {
                    distance = 8;
                } else if (difficulty2 == 1 && altitude < -1628 && distance > 40) {
                    distance = 33;
                }
            }
        }
        graphics.setClip(0, 0, 128, 160);

        graphics.setColor(7635020);
        graphics.fillRect(0, 152, 128, 8);
        graphics.setColor(9219324);
        graphics.fillRect(0, 144, 128, 8);
        // The sprite x comes from altitude in 8.8. At altitude -628 the x is (32768 >> 8) - 64 =
        // 64. At -1128: -500 << 16 divided by -5512 is 5944, giving (26824 >> 8) - 64 = 40.
        scrollY = 32768 - (((altitude + 1128 - 500) << 16) / -5512);
            drawSprites(graphics, distance, bowlerData, (scrollY >> 8) - 64, 140, frameImages);
        
    }
}
