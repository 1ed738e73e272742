/*
 * Draws one frame of a ball-game screen on a fixed 128x160 canvas and advances several small
 * animations while drawing. Ball state lives in ballPhysics as 16.16 fixed-point coordinates.
 * project3D turns world positions into screen points, drawScene layers field, sprites, targets and
 * ball in depth order, and checkBallZone decides which zone the ball reached when it crosses a
 * depth plane. Sprite poses come from packed byte tables decoded by drawSprites. Score panels are
 * rendered into offscreen images by buildInfoImages and slid into view through updatePanelSlide
 * and drawInfoImages, while drawMenuPanel opens and closes a popup one step per call.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field is static, so all instances share one game state, and the draw methods need
 * ballPhysics and the image and byte tables filled before the first paint.
 */
public final class Tracker extends FullCanvas implements Runnable {

    private static Image[][] keeperImages;
    private static byte[][] spriteData;
    /**
     * Ball state in 16.16 fixed point: indices 0, 1 and 2 hold the current x, depth and height,
     * and 6, 7 and 8 the previous step's values.
     */
    private static int[] ballPhysics = null;
    /**
     * World x and depth that drawScene projects to get the screen origin for the batsmanData
     * sprite.
     */
    private static int[] cameraPos = {0, 0};
    private static int ballX;
    private static int aimX;
    private static int aimY;
    /**
     * One row per side, indexed through findShotIndex; drawStatus gives 0, 2 and 3 their own
     * layouts and maps any other value, including the initial -1, to the two-line layout.
     */
    public static int[][] ballDirs = {
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}
    };
    /**
     * Per-side numbers shown right-aligned beside each name in drawInfoPanel and drawStatus,
     * indexed like ballDirs.
     */
    public static int[][] ballDeltas = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };
    /**
     * Zone reached by the ball, 0 to 5, set by checkBallZone; drawScene draws the ball and its
     * shadow only while this is -1.
     */
    private static int fadeStep;
    private static int level;
    private static Image overlayImage;
    private static int shotIndex;
    private static int angle;
    private static int bounceCount;
    private static int carY;
    private static int offsetA;
    public static int currentBall;
    public static int gameState2;
    private static int activeIndex;
    private static int helpPage;
    private static int difficulty2;
    /**
     * Menu panel phase: 1 widen, 2 heighten, 3 open, 4 lower, 5 narrow, 0 closed; 6 is an open
     * panel with its own two entries.
     */
    private static int ballPhase;
    /**
     * Half-width of the menu panel in pixels, changed in steps of 8.
     */
    private static int ballSpeed;
    private static boolean ballReleased;
    private static int menuSelection;
    /**
     * Half-height of the menu panel minus 5, changed in steps of 4.
     */
    private static int batTimer;
    /**
     * Six bytes per piece: clip width and height, source x and y in bannerImage, and the offsets
     * subtracted from the anchor at (64, carY).
     */
    private static byte[] carFrames;
    private static boolean noticeActive;
    private static boolean active;
    private static boolean ballInPlay;
    private static int[][] fieldTable2;
    private static Image[] batsmanImages;
    private static byte[] batsmanData;
    private static Image bannerImage;
    private static byte[] bowlMeterData;
    private static byte[] bailData;
    /**
     * Four bytes per icon, at offsets 8 and 12: width, height, source x and source y (read
     * unsigned) inside background.
     */
    private static byte[] clipRects;
    private static Image background;
    private static boolean ended;
    private static int batterIndex = 0;
    private static int batsmanOffset;
    private static int bodyHeight;
    private static int accelA;
    private static byte[] bodyFrames;
    private static int[] batterStats2 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static Image ballImage;
    /**
     * Offscreen panels: [0] is the 72x27 score panel, [1] the 36x9 opponent panel created on
     * demand.
     */
    private static Image[] fielderImages;
    public static int direction2;
    private static boolean active2;
    public static int playerIndex;
    public static int[] sideOrder = {0, 1};
    public static int[] teamIds = {0, 0};
    public static int ballsBowled2;
    public static int[] batterRuns = {0, 0};
    public static int[] ammo = {0, 0};
    public static int ballsBowled;
    public static int ballCount2;
    public static int gameState3;
    public static int difficultyLevel;
    private static int bottomMsg;
    private static boolean isWaiting;
    private static int lastTurnStart;
    /**
     * Text id of the upper line of the bottom bar, or -1 for a single centered line.
     */
    private static int bubbleTimer;
    /**
     * Millisecond time truncated to int; drawStatus shows only an icon until 3000 ms after it.
     */
    private static int lastTick = -1;
    private static int frameTime;
    /**
     * Vertical slide of the score panel, zero or negative; it shortens the panel's clip and shifts
     * the opponent panel horizontally.
     */
    private static int dirtyFlag;
    private static int sceneCounter;
    /**
     * Slide direction of the score panel: 0 moves it down into view, 1 pulls it up so it can be
     * rebuilt.
     */
    private static int courseOffset;
    private static int statusSlot;
    private static boolean centered;
    private static boolean bonusMode;


    /**
     * Acts only on the step where the ball's depth goes from below 1250 to at least 1250. It
     * interpolates the lateral position by the ratio of the ball's distance from the 1400 plane to
     * this step's depth change, finds the first lengthMap band around batsmanOffset containing it,
     * stores the result in fadeStep and batterIndex, and switches to sub-state 17. If no band
     * matches, nothing changes.
     */
    private static void checkBallZone() {
        int[] frames = {0, 1, 4, 6, 8, 11};
        int[][] lengthMap = {
                {batsmanOffset - 24, batsmanOffset + 24},
                {batsmanOffset + 24, batsmanOffset + 46},
                {batsmanOffset - 46, batsmanOffset - 24},
                {batsmanOffset + 46, batsmanOffset + '\u01f4'},
                {batsmanOffset - 500, batsmanOffset - 46}
        };

        // depth (16.16 fixed point) of the plane the ball is tested against
        int batsmanZ = 1400 << 16;
        boolean found = false;
        if (((ballPhysics[1] >> 16) >= 1250) && ((ballPhysics[7] >> 16) < 1250)) {
            int diffX = (ballPhysics[1] - batsmanZ);
            int dist = ballPhysics[1] - ballPhysics[7];
            // Guards the division below: a depth step of 0 to 255 raw units is replaced by 0x100,
            // so stepCount >> 8 is 1 instead of 0.
            int stepCount = (dist >> 8) == 0 ? 0x100 : dist;
            int stepIntervalX = (ballPhysics[0] - ballPhysics[6]);
            // Factor with 8 fractional bits; e.g. diffX = -(50 << 16) and dist = 100 << 16 give
            // -3276800 / 25600 = -128, that is -0.5.
            int stepIntervalVal = diffX / (stepCount >> 8);
            // Multiplying by the x step shifted down 8 bits restores 16.16: with an x step of 20
            // << 16 and factor -128 this is -128 * 5120 = -(10 << 16), so projectedZ is the
            // previous x minus 10.
            int lateralCorrection = (stepIntervalVal * (stepIntervalX >> 8));
            int projectedZ = ((ballPhysics[6] + lateralCorrection) >> 16);

            int i = 0;
            // Stops at the first matching band, but i is incremented after the match, so fadeStep
            // becomes the band index plus one, 1 to 5.
            while ((!found) && (i < lengthMap.length)) {
                if ((projectedZ >= lengthMap[i][0]) && (projectedZ < lengthMap[i][1])) {
                    found = true;
                }
                i++;
            }

            if (found) {
                fadeStep = i;
                // For the central band the same factor interpolates height instead, giving 0 below
                // 70 and 1 otherwise, so frames is indexed with 0 to 5.
                if (fadeStep == 1) {
                    int heightDiff = (ballPhysics[2] - ballPhysics[8]);
                    projectedZ = ((ballPhysics[8] + (stepIntervalVal * (heightDiff >> 8))) >> 16);
                    fadeStep = (projectedZ < 70 ? 0 : 1);
                }

                batterIndex = frames[fadeStep];
                lastTurnStart = frameTime;
                setSubState(17);
            }
        }
    }

    /**
     * Draws a panel centered on (64, 80) with half-width ballSpeed and half-height batTimer + 5,
     * clips the contents to it so they are revealed as it grows, then advances the open or close
     * animation by one step. Phases 3 and 6 do not move; only phases 1, 2, 4 and 5 change the
     * size.
     */
    private static void drawMenuPanel(Graphics g) {
        // A third row appears only for level 5, outside menu modes 4 to 7 and outside phase 6.
        int h = 2;
        if (level == 5 && Gui.menuMode != 4 && Gui.menuMode != 6 && Gui.menuMode != 7 && Gui.menuMode != 5 && ballPhase != 6) {
            h = 3;
        }

        int x = 64 - ballSpeed;
        int y = 80 - batTimer - 5;
        fillPanel(g, 64 - ballSpeed, 80 - batTimer - 5, ballSpeed << 1, batTimer + 5 << 1);
        g.setClip(x, y, ballSpeed << 1, batTimer + 5 << 1);

        y += 5;
        // The title is hidden while the panel is narrow, in phases 1 and 5.
        if ((ballPhase != 1) && ((ballPhase != 5))) {
            if (ballPhase == 6) {
                Gui.setFontIndex(7);
                Gui.drawTextBlock(g, Gui.getTableValue(78, 0), 64, y, 17, false);
            } else {
                Gui.setFontIndex(2);
                if (overlayImage != null) {
                    g.drawImage(overlayImage, 64, y, 17);
                }
            }
        }
        y += Gui.lineHeights[2];

        Gui.setFontIndex(7);
        y += Gui.lineHeights[7] * 2;

        int rowY;
        // highlight bar behind the selected entry
        if ((ballPhase == 3) || ((ballPhase == 6))) {
            g.setColor(-4929456);
            // Rows are spaced lineHeights[7] + 5 apart like the text rows below, so menuSelection
            // maps directly to a row.
            g.fillRect(8, y + (Gui.lineHeights[7] + 5) * menuSelection, 112, Gui.lineHeights[7] + 1);
        }

        if (ballPhase == 6) {
            Gui.drawTextBlock(g, Gui.getTableValue(77, 0), 64, y, 17, false);
            Gui.drawTextBlock(g, Gui.getTableValue(76, 0), 64, y + (Gui.lineHeights[7] + 5), 17, false);
        } else {
            Gui.drawTextBlock(g, Gui.getTableValue(90, 0), 64, y, 17, false);
            rowY = y + (Gui.lineHeights[7] + 5);
            Gui.drawTextBlock(g, Gui.getTableValue(91, 0), 64, rowY, 17, false);
            if (h == 3) {
                Gui.drawTextBlock(g, Gui.getTableValue(88, 0), 64, rowY + (Gui.lineHeights[7] + 5), 17, false);
            }
        }

        // open / close animation of the panel
        switch (ballPhase) {
            // Widening stops once the half-width reaches 54; then the height grows until it fits h
            // + 1 lines of font 7.
            case 1:
                if (ballSpeed < 54) {
                    ballSpeed += 8;
                    return;
                } else {
                    ballPhase = 2;
                    return;
                }
            case 2:
                if (batTimer < Gui.lineHeights[7] * (h + 1)) {
                    batTimer += 4;
                    return;
                } else {
                    ballPhase = 3;
                    return;
                }
            // Closing reverses the order, height down to 9 or less and then width; at the end
            // ballsBowled is reset and setSubState(level) is called.
            case 4:
                if (batTimer > 9) {
                    batTimer -= 4;
                    return;
                } else {
                    ballPhase = 5;
                    return;
                }

            case 5:
                if (ballSpeed > 1) {
                    ballSpeed -= 8;
                    return;
                } else {
                    ballPhase = 0;
                    setSubState(level);
                    ballsBowled = 0;
                    return;
                }
        }
    }

    /**
     * Decodes frame keeperIndex of a packed sprite table: the record at keeperIndex * 5 + 3 holds
     * the piece count, a signed x shift and a little-endian offset of the piece list. Each 7-byte
     * piece gives an image index, source x and y, width and height, and destination x and y; the
     * clip is set to the destination rectangle and the whole image is drawn shifted so only the
     * source rectangle shows.
     */
    private static void drawSprites(Graphics g, int keeperIndex, byte[] gameSprites, int offX, int offY, Image[] gameImages) {
        int spriteVar = keeperIndex * 5 + 3;

        int numSprites = (gameSprites[spriteVar + 0] << 0);
        int xOff = gameSprites[spriteVar + 2];

        byte[] spriteBlock = gameSprites;
        // Low byte first, so bytes 0x10 and 0x02 give offset 0x0210 = 528.
        int index = ((spriteBlock[(spriteVar + 3)] & 0xff) << 0 |
                (spriteBlock[(spriteVar + 4)] & 0xff) << 8);

        g.setClip(0, 0, 128, 160);
        for (int i = 0; i < numSprites; i++) {
            int offsetX = (spriteBlock[(index + 5)] & 0xff) + xOff;
            int offsetY = (spriteBlock[(index + 6)] & 0xff);
            g.setClip(offX + offsetX, offY + offsetY, spriteBlock[(index + 3)] & 0xff, spriteBlock[(index + 4)] & 0xff);
            g.drawImage(gameImages[spriteBlock[(index + 0)]], offX + offsetX - (spriteBlock[(index + 1)] & 0xff), offY + (spriteBlock[(index + 6)] & 0xff) - (spriteBlock[(index + 2)] & 0xff), 20);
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
        int[] frustumMatrix = new int[3];
        frustumMatrix[0] = 0;
        frustumMatrix[1] = -3267;
        frustumMatrix[2] = -984 + 1629;
        int cosx = 64297;
        int sinx = 12694;
        int cosy = 64297;
        int siny = 12694;
        x -= frustumMatrix[0];
        // Together with frustumMatrix[1] this adds 2383 to y.
        y -= frustumMatrix[1] + 884;
        z -= frustumMatrix[2];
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
     * Rotates (x, -y) with the 16.16 pair xi and ti, scales the second axis by si, maps both by 62
     * / 5182 around x 64 and the caller's vertical origin hh, and raises the point by z / 32
     * pixels.
     */
    public static int[] projectPoint(int x, int y, int z, int hh) {
        int[] point = {0, 0};

        int si = -42996;

        int ti = -44695;

        int xi = -47930;
        int cosy = x * xi - -y * ti >> 16;
        int loty = x * ti + -y * xi >> 16;
        loty = loty * si >> 16;
        point[0] = -cosy * 62 / 5182 + 64;
        point[1] = loty * 62 / 5182 + hh - (z >> 5);
        return point;
    }

    /**
     * Painter's order: objects at depths 1400, 1004 and 884 are drawn farthest first, each before
     * the ball while the ball is at or in front of it and after the ball once its depth exceeds
     * theirs, so the nearer of ball and object ends on top.
     */
    private static void drawScene(Graphics g) {
        sceneCounter = 0;

        int h = 80;
        int xc = 64;

        int[] project3D = project3D(cameraPos[0], cameraPos[1], 0);
        int cx = project3D[0];
        int cy = project3D[1];

        g.setColor(133, 165, 81);
        g.fillRect(0, 0, 128, 160);

        // Anchor 33 is bottom-center, so the image sits on the bottom edge.
        g.drawImage(ballImage, xc, h + 80, 33);
        if ((Gui.menuMode != 4) && ((ballPhysics[1] >> 16 <= 1400))) {

            int j = 0;
            // Image set 1 is used when the ball is at or right of batsmanOffset, set 0 otherwise.
            if (ballPhysics[0] >> 16 >= batsmanOffset) {
                j = 1;
            }
            drawSprites(g, batterIndex, spriteData[j], aimY - 64, cy - 64, keeperImages[j]);
        }

        if (ballPhysics[1] >> 16 <= 1004) {
            drawTargets(g);
        }

        // The batsmanData sprite is drawn only while ballX is exactly 884 or -884.
        if ((ballPhysics[1] >> 16 <= 884) && ((ballX == 884) || ((ballX == -884)))) {
            drawSprites(g, shotIndex, batsmanData, cx - 64, cy - 64, batsmanImages);
        }

        // ball and its shadow, shrinking with distance
        if (ballPhysics[1] > 0 && fadeStep == -1) {

            // 16.16 scale shrinking with depth: at depth 1000 << 16 it is 65536 - 29049 = 36487,
            // about 0.56, so the width 6 * 36487 >> 16 = 3 sits at the 3-pixel floor.
            int sFactor = 65536 - (ballPhysics[1] / 2256);

            int shadowX = 2;
            int shadowWidth = (6 * sFactor) >> 16;
            shadowWidth = shadowWidth < 3 ? 3 : shadowWidth;

            g.setClip(0, 0, 128, 160);
            int[] project3D2 = project3D(ballPhysics[0] >> 16, ballPhysics[1] >> 16, 0);
            g.setGrayScale(0);

            int oval = 3;
            // Shadow at ground height in black, 3 units tall; the ball is then drawn in white at
            // its real height with the same width.
            g.fillArc(project3D2[0] - ((shadowX * sFactor) >> 16), project3D2[1] - ((shadowX * sFactor) >> 16), shadowWidth, (oval * sFactor) >> 16, 0, 360);

            project3D2 = project3D(ballPhysics[0] >> 16, ballPhysics[1] >> 16, ballPhysics[2] >> 16);
            g.setGrayScale(255);
            int ballWidth = shadowWidth;
            g.fillArc(project3D2[0] - ((shadowX * sFactor) >> 16), project3D2[1] - ((shadowX * sFactor) >> 16), ballWidth, ballWidth, 0, 360);
        }

        if ((Gui.menuMode != 4) && ((ballPhysics[1] >> 16) > 1400)) {

            int j = 0;
            if (ballPhysics[0] >> 16 >= batsmanOffset) {
                j = 1;
            }
            drawSprites(g, batterIndex, spriteData[j], aimY - 64, cy - 64, keeperImages[j]);
        }

        if ((ballPhysics[1] >> 16) > 1004) {
            drawTargets(g);
        }

        if (((ballPhysics[1] >> 16) > 884) && ((ballX == 884) || ((ballX == -884)))) {
            drawSprites(g, shotIndex, batsmanData, cx - 64, cy - 64, batsmanImages);
        }

        drawInfoImages(g);
    }

    /**
     * Redraws the score panel into fielderImages[0], which must already be a mutable 72x27 image.
     * The opponent panel is created and drawn only the first time it is needed, when
     * difficultyLevel is 1 or the opponent's ammo is nonzero; once it exists this method leaves it
     * unchanged.
     */
    private static void buildInfoImages() {
        drawInfoPanel(fielderImages[0].getGraphics(), 0, 0, 72, 27);

        if ((difficultyLevel == 1 || ammo[1 - playerIndex] != 0) && fielderImages[1] == null) {
            fielderImages[1] = Image.createImage(36, 9);
            drawMiniPanel(fielderImages[1].getGraphics(), 0, 0, 36, 9);
        }
    }

    private static void drawInfoImages(Graphics g) {
        // A clip height of 27 + dirtyFlag hides the bottom of the score panel while dirtyFlag is
        // negative, making it appear to slide.
        g.setClip(56, -1, 72, 27 + dirtyFlag);
        g.drawImage(fielderImages[0], 56, -1, 20);

        if ((difficultyLevel == 1 || ammo[1 - playerIndex] != 0) && fielderImages[1] != null && isWaiting) {
            // Moves 4 pixels per unit of dirtyFlag, e.g. -12 gives x -12, and from -9 upward it
            // rests at 0.
            int j = 36 + (dirtyFlag << 2);
            if (j > 0) {
                j = 0;
            }

            g.setClip(0, 0, 128, 160);
            g.drawImage(fielderImages[1], j, -1, 20);
        }
    }

    /**
     * Top row: team name on the left, two numbers around a separator right-aligned to x + 72, in
     * an order chosen by direction2. The second row shows a notice with bodyHeight for 40 frames
     * after aimX, otherwise a count pair; in states 5, 7, 8, 9 and 10 it lists both sideOrder
     * entries with their ballDeltas values and a marker on activeIndex.
     */
    private static void drawInfoPanel(Graphics g, int x, int y, int w, int h) {
        int g2 = 1;
        g.setColor(3161124);
        g.setColor(-8482772);
        g.setClip(x, y, w, h);
        g.fillRect(x, y, w, h);

        // fw is one glyph width; numbers take fw per digit plus 1 pixel between digits.
        int fw = Gui.measureAt(1, Gui.getTableValue(92, 0));

        Gui.setFontIndex(1);

        Gui.drawTextBlock(g, Gui.getIndexedValue(4, teamIds[playerIndex]), x + 1, y, 20, false);

        int f = fw;
        if (batterRuns[playerIndex] >= 10) {
            f += fw + 1;
        }
        // number of digits of the score
        if (ammo[playerIndex] >= 100) {
            g2 = 3;
        } else if (ammo[playerIndex] >= 10) {
            g2 = 2;
        }
        // Example: fw 4, ammo 123 and runs 5 give g2 3, f 4 and xo = 72 - (4 + 16 + 2) = 50; the
        // score ends at 64, the separator spans 64 to 68 and the runs end at 72.
        int xo = x + 72 - (f + ((g2 + 1) * fw + (g2 - 1)));

        if (direction2 == 0) {
            Gui.drawNumber(g, ammo[playerIndex], xo, y, 20);
            int sepX = xo + (g2 * fw + (g2 - 1));
            Gui.drawTextBlock(g, Gui.getTableValue(93, 0), sepX, y, 20, false);
            Gui.drawNumber(g, batterRuns[playerIndex], sepX + fw, y, 20);
        } else {
            Gui.drawNumber(g, batterRuns[playerIndex], xo, y, 20);
            if (batterRuns[playerIndex] >= 10) {
                xo += fw + 1;
            }
            int sepX = xo + fw;
            Gui.drawTextBlock(g, Gui.getTableValue(93, 0), sepX, y, 20, false);
            Gui.drawNumber(g, ammo[playerIndex], sepX + fw, y, 20);
        }

        int lineX = x + 1;
        int lineY = y + Gui.lineHeights[1] + 1;

        if ((gameState3 != 10) && (gameState3 != 5) && (gameState3 != 9) && (gameState3 != 8) && (gameState3 != 7)) {
            // updatePanelSlide starts the slide-out on exactly frame 40, when this notice stops
            // showing.
            if (noticeActive && frameTime - aimX < 40) {
                Gui.drawTextBlock(g, Gui.getTableValue(118, 0), lineX, lineY, 20, false);
                int rightX = x + 72 - 1;
                Gui.drawTextBlock(g, Gui.getTableValue(120, 0), rightX, lineY, 24, false);
                Gui.drawNumber(g, bodyHeight, rightX - fw * 3 - 3, lineY, 24);
                return;
            }
            Gui.drawTextBlock(g, Gui.getTableValue(82, 0), lineX, lineY, 20, false);
            int numWidth = fw * 4;
            if (ballsBowled2 - 1 < 10) {
                numWidth -= fw;
            }
            int numX = x + 72 - numWidth;
            Gui.drawNumber(g, ballsBowled2 - 1, numX, lineY, 20);
            int sepX;
            if (ballsBowled2 - 1 < 10) {
                sepX = numX + fw;
            } else {
                sepX = numX + (fw << 1);
            }
            Gui.drawTextBlock(g, Gui.getTableValue(119, 0), sepX, lineY, 20, false);
            // With ballsBowled2 5 and ballCount2 2 this shows 4 and 5.
            Gui.drawNumber(g, 6 - ballCount2 + 1, sepX + fw, lineY, 20);
        } else {
            for (int j = 0; j < 2; j++) {
                int i = Gui.getIndexedValue(5, teamIds[playerIndex] * 14 + sideOrder[j]);
                Gui.drawTextBlock(g, i, lineX, lineY, 20, false);
                if (j == activeIndex) {
                    Gui.drawTextBlock(g, Gui.getTableValue(117, 0), lineX + (Gui.measureAt(1, i) + 1), lineY, 20, false);
                }
                Gui.drawNumber(g, ballDeltas[playerIndex][findShotIndex(sideOrder[j])], x + 72, lineY, 24);
                lineX = x + 1;
                lineY += Gui.lineHeights[1] + 1;
            }
        }
    }

    /**
     * Opponent name on the left and its ammo right-aligned at w - 1, which assumes x is 0 as
     * buildInfoImages passes.
     */
    private static void drawMiniPanel(Graphics g, int x, int y, int w, int h) {
        int j = w;
        g.setClip(x, y, w, h);
        g.setColor(-8482772);
        g.fillRect(x, y, w, h);

        j--;

        Gui.drawTextBlock(g, Gui.getIndexedValue(4, teamIds[1 - playerIndex]), x + 1 + (w - 36), y, 20, false);
        Gui.drawNumber(g, ammo[1 - playerIndex], j, y, 24);
    }

    /**
     * Moves dirtyFlag 3 pixels per call. Direction 0 slides down and stops at 0 in states 5, 7, 8,
     * 9 and 10, or one row short otherwise; direction 1 slides up past two rows, parks the panel
     * above that, rebuilds the images while hidden and turns back to direction 0.
     */
    private static void updatePanelSlide() {
        if ((noticeActive) && ((frameTime - aimX == 40))) {
            courseOffset = 1;
        }
        switch (courseOffset) {
            case 0:
                int i = dirtyFlag + 3;
                dirtyFlag = i;
                if ((gameState3 == 10) || (gameState3 == 5) || (gameState3 == 9)) {
                    isWaiting = true;
                }

                // Example with lineHeights[1] 8: outside those states dirtyFlag is capped at -9,
                // keeping the last row of the 27-pixel panel clipped.
                if ((gameState3 == 10) || ((gameState3 == 5) || ((gameState3 == 9) || ((gameState3 == 8) || ((gameState3 == 7))))) ? i > 0 : i > -(Gui.lineHeights[1] + 1)) {
                    i = (gameState3 == 10) || ((gameState3 == 5) || ((gameState3 == 9) || ((gameState3 == 8) || ((gameState3 == 7)))))
                            ? 0
                            : -(Gui.lineHeights[1] + 1);
                    dirtyFlag = i;
                }
                return;
            case 1:
                dirtyFlag -= 3;
                // With lineHeights[1] 8 the upward slide ends below -20 and restarts from -24, so
                // the rebuilt panel slides back in.
                if (dirtyFlag < -((Gui.lineHeights[1] + 2) * 2)) {
                    dirtyFlag = -((Gui.lineHeights[1] + 2) * 2 + 4);
                    courseOffset = 0;
                    isWaiting = false;

                    buildInfoImages();
                }
                break;
        }
    }

    /**
     * While active and accelA is positive, draws two markers from fieldTable2 (16.16 world
     * positions) as a black ground mark plus a coloured mark at height, wide when chosen by
     * offsetA or when ballInPlay is false. Then draws up to three pieces of bannerImage at (64,
     * carY) described by carFrames.
     */
    private static void drawTargets(Graphics g) {
        // Three piece numbers per bounceCount, so bounceCount must be 0 to 5.
        int[] frameTable = {0, 1, 2, 0, 3, 4, 0, 5, 4, 0, 6, 4, 0, 7, 4, 0, 8, 4};

        if ((active) && (accelA > 0)) {
            g.setClip(0, 0, 128, 160);
            for (int i = 0; i < 2; i++) {
                g.setGrayScale(0);

                int[] project3D = project3D((fieldTable2[i][0] >> 16) - 2, fieldTable2[i][1] >> 16, 0);

                if ((offsetA == i) || ((!ballInPlay))) {
                    g.fillRect(project3D[0], project3D[1], 4, 1);
                } else {
                    g.fillRect(project3D[0] + 2, project3D[1], 1, 1);
                }
                g.setColor(212, 205, 97);
                project3D = project3D((fieldTable2[i][0] >> 16) - 2, fieldTable2[i][1] >> 16, fieldTable2[i][2] >> 16);
                if ((offsetA == i) || ((!ballInPlay))) {
                    g.fillRect(project3D[0], project3D[1], 4, 1);
                } else {
                    g.fillRect(project3D[0] + 2, project3D[1] - 2, 1, 4);
                }
            }
        }

        for (int i = 0; i < 3; i++) {
            int index;
            if ((active) && (accelA >= 0)) {
                // difficulty2 other than 0 draws only piece 9 and returns; inactive or negative
                // accelA draws only piece 10 and breaks.
                if (difficulty2 == 0) {
                    index = frameTable[bounceCount * 3 + i] * 6;
                } else {
                    index = 9 * 6;
                }
            } else {
                index = 10 * 6;
            }

            int xx = 64 - carFrames[index + 4];
            int yy = carY - carFrames[index + 5];
            g.setClip(xx, yy, carFrames[index], carFrames[index + 1]);
            g.drawImage(bannerImage, xx - carFrames[index + 2], yy - carFrames[index + 3], 20);
            if ((!active) || (accelA < 0)) {
                break;
            }
            if ((active) && (difficulty2 == 1)) {
                return;
            }
        }
    }

    /**
     * Draws a 108-wide box at the bottom with bottomMsg, and bubbleTimer as an upper line unless
     * it is -1, in which case the single line is centered in the box; the caller's font index is
     * restored.
     */
    private static void drawBottomBar(Graphics g) {

        int h = 1;
        h = bubbleTimer == -1 ? 1 : 2;

        g.setClip(0, 0, 128, 160);
        fillPanel(g, 10, 160 - (Gui.lineHeights[0] << 1) - 5, 108, (Gui.lineHeights[0] << 1) + 3);
        int font = Gui.fontIndex;
        Gui.setFontIndex(7);

        g.setClip(0, 0, 128, 160);
        if (h == 2) {
            Gui.drawTextBlock(g, bubbleTimer, 64, 160 - (Gui.lineHeights[0] << 1) - 3, 17, false);
            Gui.drawTextBlock(g, bottomMsg, 64, 160 - Gui.lineHeights[0] - 3, 17, false);
        } else {
            Gui.drawTextBlock(g, bottomMsg, 64, 160 - Gui.lineHeights[0] - (Gui.lineHeights[0] >> 1) - 3, 17, false);

        }
        Gui.setFontIndex(font);
    }

    /**
     * One-line label sized to bottomMsg plus 6 pixels, centered near the bottom; the black
     * rectangle shifted down-right and the white one shifted up-left frame the filled box. The
     * caller's font index is restored.
     */
    private static void drawTitleBox(Graphics g) {
        g.setClip(0, 0, 128, 160);
        int ffont = Gui.fontIndex;
        Gui.setFontIndex(6);
        int w = Gui.measureAt(0, bottomMsg) + 6;
        int h = Gui.lineHeights[0] + 3;
        int x = 64 - (w >> 1);
        int y = 160 - (Gui.lineHeights[0] + 6);

        g.setClip(0, 0, 128, 160);

        g.setColor(0);
        g.fillRect(x + 1, y + 1, w + 2, h + 2);
        g.setColor(16777215);
        g.fillRect(x - 1, y - 1, w + 2, h + 2);
        g.setColor(12590088);
        g.fillRect(x, y, w, h);

        g.setClip(0, 0, 128, 160);
        Gui.drawTextBlock(g, bottomMsg, 64, y, 17, false);
        Gui.setFontIndex(ffont);
    }

    private static void drawStatus(Graphics g) {

        // for the first three seconds only an icon is shown
        if ((int) System.currentTimeMillis() - lastTick < 3000) {
            // Icon entry 8 is used in bonus mode when not centered, entry 12 otherwise.
            int k = bonusMode && !centered ? 8 : 12;

            g.setClip(1, 1, clipRects[k], clipRects[k + 1]);
            g.drawImage(background, 1 - clipRects[k + 2], 1 - (clipRects[k + 3] & 0xff), 20);
        } else {
            // Tall enough for four lines of font 0 plus margins, centered on y 80.
            int h = (Gui.lineHeights[0] << 2) + 10;

            int y = 80 - (h >> 1);

            fillPanel(g, 0, y, 128, h);
            g.setClip(0, 0, 128, 160);
            Gui.setFontIndex(0);

            int i = bonusMode && !centered ? Gui.getIndexedValue(11, 11) : Gui.getIndexedValue(11, 3);
            Gui.setFontIndex(7);
            Gui.drawTextBlock(g, i, 64, y + 5, 17, false);
            y += Gui.lineHeights[0] + 5;

            Gui.setFontIndex(1);

            Gui.drawTextBlock(g, Gui.getIndexedValue(5, teamIds[playerIndex] * 14 + sideOrder[statusSlot]), 5, y, 20, false);
            Gui.drawNumber(g, ballDeltas[playerIndex][findShotIndex(sideOrder[statusSlot])], 128 - 5, y, 24);

            y += Gui.lineHeights[0];

            // In bonus mode without centering only the title and the player's row are shown.
            if ((bonusMode) && (!centered)) {
                return;
            }

            int scoreType = 4;
            int rtx = ballDirs[playerIndex][findShotIndex(sideOrder[statusSlot])];
            // Values 0 and 2 give one opponent line, 3 a label without a name, and 1, 4 or any
            // other value, such as the initial -1, two opponent lines.
            switch (rtx) {
                case 0:
                    scoreType = 0;
                    break;
                case 1:
                case 4:
                default:
                    scoreType = 1;
                    break;
                case 2:
                    scoreType = 2;
                    break;
                case 3:
                    scoreType = 3;
            }

            if (scoreType != 3) {
                Gui.drawTextBlock(g, Gui.getIndexedValue(19, 0), 5, y, 20, false);
                Gui.drawTextBlock(g, Gui.getIndexedValue(5, teamIds[1 - playerIndex] * 14 + currentBall), 128 - 5, y, 24, false);
            }

            if (scoreType == 1) {
                y += Gui.lineHeights[0];

                Gui.drawTextBlock(g, Gui.getIndexedValue(19, 1), 5, y, 20, false);
                Gui.drawTextBlock(g, Gui.getIndexedValue(5, teamIds[1 - playerIndex] * 14 + batterStats2[helpPage]), 128 - 5, y, 24, false);
            }


            if (scoreType == 3) {
                Gui.drawTextBlock(g, Gui.getIndexedValue(19, 4), 5, y, 20, false);
            }
        }
    }
}
