/*
 * Keeps a ball game's match state in static fields, and draws and advances it on a 176x220 canvas.
 * paintState picks what to draw from currentPhase, and a few phases also change state while
 * painting. A throw goes through updateAim, which moves the aim and calls advance; advance steps
 * the run-up and calls launchBall, which fills the physics array and records the shot. updateBall
 * then moves the ball each frame, and checkBallScored and checkBallStopped choose the next sub
 * state. Every routine first compares a checkKey field with SplashCanvas.keys and does nothing if
 * they differ.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData extends Canvas implements Runnable {
  private static boolean             paused2;
  private static Thread              gameThread;
  public  static int                 frameCount;
  private static int                 logoTmr;
  public  static int                 gameState;
  public  static int                 gameSubState;
  public  static boolean             gameModLoad;
  private static boolean             isInited;
  public  static int                 gameEdition;
  public  static String[]            labels;
  private static Image               arrowsImage;
  private static byte[]              arrowsData;
  private static Image[]             bowlerImages;
  private static byte[]              bowlerData;
  private static Image               bgImage;
  private static byte[]              regionData;
  private static int                 startTime;
  private static Image[]             duckImages;
  private static byte[]              spriteData;
  private static byte[]              bigData;
  private static Image               bowlMarkerImage;
  private static byte[]              bowlMarkerData;
  private static Image               cloudImage;
  private static Image               fieldImage;
  private static Image               bannerImage2;
  private static Image               batterImage;
  private static Image               background;
  private static byte[]              bowlerBgData;
  public  static int                 currentPhase;
  private static int                 frame;
  private static int                 batterIndex;
  /**
   * Shared ball state in 16.16 fixed point: 0-2 position x, y, height; 3-5 velocity; 6-8 previous
   * position; 9 bounce count; 10 stopped flag; 11 curve added to x velocity each frame.
   */
  private static int[]               physics;
  private static int                 activeBall;
  private static int                 ballSlot;
  public  static int[]               ballIndexes;
  /**
   * Per-player points, indexed by activePlayer and then by indexOfPosition of a ball's index.
   */
  public  static int[][]             ballScores;
  private static int                 ballDelayCopy;
  private static boolean             alertActive;
  private static int                 phaseStep;
  private static int                 animFrameB;
  private static int[]               ballStates;
  private static int[]               ballTimers;
  private static int                 bgOffsetY;
  private static int                 aimIndex2;
  /**
   * Start x of the ball for each aimIndex2 slot, in whole units; launchBall shifts it into 16.16.
   */
  private static int[]               aimAngles;
  private static int                 ballFrame;
  private static int                 animFrame;
  /**
   * Aim target x and y in whole units, kept inside the box that updateAim enforces.
   */
  private static int[]               aimOffsets;
  /**
   * Aim drift per axis, added to aimOffsets on each update and moved one step toward zero each
   * time.
   */
  private static int[]               aimAngles2;
  /**
   * Run-up position, stepped by 20 in advance and copied into physics[1]; the ball is launched
   * once it reaches -1128.
   */
  private static int                 elapsedTime;
  /**
   * Set from elapsedTime + 1128 and capped at 0 by advance(true), so it is zero or negative;
   * launchBall scales the timing bonus by it.
   */
  private static int                 batsmanTimer;
  public  static int                 batsmanLevel;
  private static int                 dialogTimer;
  private static int                 animStep;
  private static int                 count;
  private static int                 alertValue;
  private static int[][]             entities;
  private static boolean             dismissed;
  public  static int[]               palette;
  public  static int[]               playerStats;
  public  static int[][]             adjacency;
  public  static int[][]             bowlerFrameTable;
  public  static int                 difficulty;
  public  static int                 extraD; // Tells how many balls the current player has left.
  public  static int                 activePlayer;
  /**
   * Per-player running total, raised by scores and by the timing bonus in launchBall.
   */
  public  static int[]               playCount;
  public  static int[]               bounceHeights;
  private static int                 animTimer;
  private static int                 bounceDir;
  private static int                 bounceDelay;
  private static boolean             bonusLocked;
  public  static boolean             dialogOpen;
  public  static boolean             computerTurn;
  public  static int                 bestA;
  private static int                 bestD;
  private static int                 blinkTimer;
  private static boolean             lockedState;
  private static int                 aimIndex;
  private static int[][]             cameraPositions; // Recorded shots: start x, velocity x/y/z and spin type.
  private static int                 cameraIndex;
  private static int                 cameraCount;
  private static int                 launchFlag;
  private static int                 menuRowCount;
  private static int                 menuColCount;
  private static int                 menuIndex;
  private static boolean             menuFocused;
  private static int                 clock;
  private static int                 clockMark;
  private static int                 pressFrameStep;
  private static boolean             bonusReady;
  // Integrity values compared against SplashCanvas.keys.
  public  static int                 checkKey0        = 115;
  public  static int                 checkKey2        = 59246;
  public  static int                 checkKey4        = 13093;
  public  static int                 checkKey5        = 35640;
  public  static int                 checkKey6        = 53099;

  /**
   * Phases 13 and 25 change state here as well as drawing, so their progress depends on how often
   * the canvas is painted.
   */
  private static void paintState(Graphics g) { // Draws the screen for the current phase.
    if (checkKey5 != SplashCanvas.keys[5]) {
      return;
    }
    MenuScreen.setFontIndex(1);
    switch (currentPhase) {
      case 1:
      case 3:
      case 19:
        drawPlayfield(g);
        // Phase 1 counts phaseStep up to 5 and holds it there; phase 2 below cycles it through
        // 0..3, moving one step every third paint via animFrameB.
        if (currentPhase == 1){
          phaseStep++;
          if (phaseStep > 5) {
            phaseStep = 5;
          }
        }
        drawPhase(g);
        if (bonusLocked) {
          drawLabelBox(g);
        }
        break;
      case 2:
        drawPlayfield(g);
        animFrameB++;
        if (animFrameB > 2) {
          animFrameB = 0;
          phaseStep++;
          if (phaseStep > 3) {
            phaseStep = 0;
          }
        }
        drawPhase(g);
        if (bonusLocked) {
          drawLabelBox(g);
        }
        break;
      case 4:
        // In phase 4, frames 1, 2, 19 and 20 show the playfield, 27 and 28 the backdrop, and all
        // others the scene; the sliding panel is always drawn on top.
        if (frame == 1 || frame == 19 || frame == 2 || frame == 20) {
          drawPlayfield(g);
        } else {
          if (frame == 27 || frame == 28) {
            Backdrop.paint(g);
          } else {
            drawScene(g);
          }
          switch (frame) {
            case 5:
            case 6: {
              // The arrow's y is 220 minus the two strip heights that paintHud stacks at the
              // bottom when bestA is 0, so the arrow sits above the HUD.
              drawIcon(g, 220 - (bowlerBgData[17 /* 0x11 */] + bowlerBgData[1 /* 0x01 */]));
            }
            break;
            case 7:
            case 10:
            case 11: {
              // The HUD is shown only while animStep has not passed 32 (dialogTimer 0) or 56
              // (dialogTimer 1).
              if ((dialogTimer == 0 && animStep <= 32) || (dialogTimer == 1 && animStep <= 56)) {
                paintHud(g);
              }
            }
            break;
          }
        }
        drawSlidingPanel(g);
        break;
      case 5:
      case 6:
        drawScene(g);
        if (gameState != 2) {
          drawIcon(g, 220 - (bowlerBgData[17 /* 0x11 */] + bowlerBgData[1 /* 0x01 */]));
        }
        if (bonusReady && extraD == 1) {
          // The box is 132 wide starting at x 22, so it is centred on x 88 of the 176-wide screen,
          // where both text rows are centred.
          int sx = 22, sy = 88, sw = 66 * 2, sh = 22 * 2;
          drawBox(g, sx, sy, sw, sh);
          g.setClip(0, 0, 176, 220);
          MenuScreen.setFontIndex(7);
          // The first row starts one font height plus 2 above the box's middle, and the second
          // follows 4 pixels below the first row's height.
          sy += sh / 2 - MenuScreen.fontHeights[0 /* 0x00 */] - 2;
          MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(22, 0), 88, sy, Graphics.TOP | Graphics.HCENTER, false);
          sy += MenuScreen.fontHeights[0 /* 0x00 */] + 4;
          MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(22, 1), 88, sy, Graphics.TOP | Graphics.HCENTER, false);
        }
        break;
      case 7:
      case 10:
        drawScene(g);
        if (gameState != 2) {
          drawIcon(g, 220 - (bowlerBgData[17 /* 0x11 */] + bowlerBgData[1 /* 0x01 */]));
        }
        // At difficulty 0 the marker is always drawn; otherwise paintWarning draws it only once
        // the ball is far enough along.
        if (difficulty == 0) {
          paintPlayer(g);
        } else {
          paintWarning(g);
        }
        paintHud(g);
        if (currentPhase == 10 && difficulty == 0) {
          drawPanelOverlay(g);
        }
        break;
      case 8:
        drawScene(g);
        if (gameState != 2) {
          drawIcon(g, 220 - (bowlerBgData[17 /* 0x11 */] + bowlerBgData[1 /* 0x01 */]));
        }
        paintHud(g);
        // Phase 8 resets batsmanTimer on every paint without the cap that advance(true) applies.
        batsmanTimer = elapsedTime + 1128;
        drawPanelOverlay(g);
        paintPlayer(g);
        break;
      case 11:
        drawScene(g);
        if (difficulty == 0) {
          drawPanelOverlay(g);
        }
        if ((dialogTimer == 0 && animStep <= 32) || (dialogTimer == 1 && animStep <= 56)) {
          paintHud(g);
        } else if (bonusLocked) {
          drawLabelBox(g);
        }
        if (difficulty == 1) {
          paintWarning(g);
        }
        break;
      case 12:
      case 17:
        drawScene(g);
        if (bonusLocked) {
          drawLabelBox(g);
        }
        break;
      case 13: {
          // These two values are saved before tick and initGame run and are written back only when
          // the game moves to state 16, sub state 26.
          int oldL = ballDelayCopy, oldW = bgOffsetY;
          tick();
          initGame();
          if (MenuScreen.lineLengths == 1 || MenuScreen.lineLengths == 2) {
            if (computerTurn == false && dialogOpen == false) {
              ballDelayCopy = oldL;
              bgOffsetY = oldW;  // Apply previous data.
              setGameState(16);
              setSubState(26);
              clockMark = clock;
              MenuScreen.winner = MenuScreen.getWinner();
            }
          }
        }
        break;
      case 14:
        drawScene(g);
        drawButtons(g);
        break;
      case 18:
      case 26:
        if (frame != 1 && frame != 2) {
          drawScene(g);
          // Message 10 is drawn only while the active ball's state is 4.
          if (ballStates[activeBall] == 4) {
            g.setColor(237, 247, 131);
            MenuScreen.drawMessage(g, 10, 1);
          }
          break;
        }
        drawPlayfield(g);
        // blinkTimer is 1 after a 4-point ball and 2 after a 6-point ball; it selects regionData
        // entries 0-3 or 4-7 as clip width, height and source x, y offsets.
        if (blinkTimer != 0) {
          int pos = 0;
          if (blinkTimer == 1) {
            pos = 0;
          } else {
            pos = 4;
          }
          g.setClip(1, 1, regionData[pos], regionData[pos + 1]);
          g.drawImage(bgImage, 1 - regionData[pos + 2], 1 -
            (regionData[pos + 3] & 0xff), Graphics.TOP | Graphics.LEFT);
        }
        break;
      case 21:
        drawScene(g);
        drawButtons(g);
        break;
      case 23:
        drawScene(g);
        drawInfoPanel(g);
        break;
      case 25:
        drawScene(g);
        // menuColCount steps once every three paints and runs 1, 2, 1, 0, 1, 2...; menuFocused
        // holds the direction and flips at either end.
        if (menuFocused) {
          menuIndex++;
          if (menuIndex > 2) {
            menuIndex = 0;
            menuColCount++;
            if (menuColCount > 2) {
              menuFocused = false;
              menuColCount = 1;
            }
          }
        } else {
          menuIndex++;
          if (menuIndex > 2) {
            menuIndex = 0;
            menuColCount--;
            if (menuColCount < 0) {
              menuFocused = true;
              menuColCount = 1;
            }
          }
        }
        int tmp2 = 0;
        // The sprite's x is menuRowCount - 88, and menuRowCount grows by 3 per paint, so it slides
        // right.
        drawSpriteSheet(g, menuColCount, spriteData, menuRowCount - 88, 83, duckImages);
        int lastRowCount = menuRowCount;
        menuRowCount += 3;
        // The sound plays once, on the paint where menuRowCount first reaches 10; pressFrameStep
        // stores the time cut to an int.
        if (lastRowCount < 10 && menuRowCount >= 10) {
          SoundPlayer.playWav(3, false);
          pressFrameStep = (int)System.currentTimeMillis();
        }
        break;
      case 27: {
          // One colour per row of cameraPositions; i indexes it directly, so at most six rows can
          // be listed.
          int[][] qiRenderColor = { { 255, 51, 17 }, { 9, 125, 255 }, { 255, 33, 232 }, { 254, 167, 42 },
              { 141, 7, 80 }, { 87, 251, 226 }
          };
          Backdrop.paint(g);
          g.setClip(0, 0, 176, 220);
          int start = 0, end = 0;
          // While locked, or before 6 shots exist, only row cameraIndex is listed; otherwise rows
          // 0 through cameraCount inclusive.
          if (lockedState) {
            start = cameraIndex;
            end = cameraIndex;
          } else {
            if (cameraIndex >= 6) {
              start = 0;
              end = cameraCount;
            } else {
              start = cameraIndex;
              end = cameraIndex;
            }
          }
          // Rows are aligned so the width of record field 21, row 1 ends 10 pixels from the right
          // edge; each colour square sits just left of its text.
          int msX = 176 -
              MenuScreen.textWidth(1, MenuScreen.getRecordField(21, 1)) - 10,
              msY = 10;
          MenuScreen.setFontIndex(1);
          for (int i = start; i <= end; i++) {
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(21, i), msX, msY, Graphics.TOP | Graphics.LEFT, false);
            g.setColor(qiRenderColor[i][0], qiRenderColor[i][1], qiRenderColor[i][2]);
            g.fillRect(msX - MenuScreen.fontHeights[1] - 3, msY + 1, MenuScreen.fontHeights[1], MenuScreen.fontHeights[1] - 1);
            msY += MenuScreen.fontHeights[1];
          }
          g.drawImage(bannerImage2, 5, 5, Graphics.TOP | Graphics.LEFT);
          g.setColor(-8482772);
          // A bar one font height plus 2 tall along the bottom edge holds label 123.
          g.fillRect(0, 220 - MenuScreen.fontHeights[0 /* 0x00 */] - 1, 176, MenuScreen.fontHeights[0 /* 0x00 */] + 2);
          MenuScreen.setFontIndex(7);
          MenuScreen.drawRecordRow(g, MenuScreen.getLabel(123, 0), 1, 219, Graphics.BOTTOM | Graphics.LEFT, false);
        }
        break;
      default:
        break;
    }
  }

  private static void paintWarning(Graphics g) { // Draws the player marker once the ball has passed a distance set by the ball type.
    if (checkKey5 != SplashCanvas.keys[5]) {
      return;
    }
    int angle = 0;
    // The threshold depends on the ball type: for example, with adjacency value 3 it is 210 in
    // state 0 and -18 otherwise; it is compared against the whole-unit part of physics[1].
    if (ballStates[activeBall] == 0) {
      angle = 300 - adjacency[ballIndexes[activeBall]][2] * 30;
    } else {
      angle = -(adjacency[ballIndexes[activeBall]][2] * 6);
    }
    if ((physics[1] >> 16) > angle) {
      paintPlayer(g);
    }
  }

  /**
   * Draws the aim arrow over column dx[aimIndex2] in gameState 16 only, so aimIndex2 must be 0..3.
   * Slots 2 and 3 use arrowsData 4-7 and slots 0 and 1 use 0-3 as frame width, height and source
   * offsets; the clip shows one frame of the sheet.
   */
  private static void drawIcon(Graphics g, int y) {
    if (checkKey6 != SplashCanvas.keys[6]) {
      return;
    }
    int[] dx = new int[] { 22, 44, 132, 154 };
    MenuScreen.setFontIndex(1);
    if (gameState == 16) {
      g.setClip(0, 0, 176, 220);
      if (aimIndex2 >= 2) {
        g.setClip(dx[aimIndex2] - (arrowsData[4 /* 0x04 */] >> 1), y - 5 - arrowsData[1 /* 0x01 */], arrowsData[4 /* 0x04 */], arrowsData[5 /* 0x05 */]);
        g.drawImage(arrowsImage, dx[aimIndex2] - (arrowsData[4 /* 0x04 */] >> 1) - arrowsData[6 /* 0x06 */], y - 5 - arrowsData[1 /* 0x01 */] - arrowsData[7 /* 0x07 */], Graphics.TOP | Graphics.LEFT);
      } else {
        g.setClip(dx[aimIndex2] - (arrowsData[0 /* 0x00 */] >> 1), y - 5 - arrowsData[1 /* 0x01 */], arrowsData[0 /* 0x00 */], arrowsData[1 /* 0x01 */]);
        g.drawImage(arrowsImage, dx[aimIndex2] - (arrowsData[0 /* 0x00 */] >> 1) - arrowsData[2 /* 0x02 */], y - 5 - arrowsData[1 /* 0x01 */] - arrowsData[3 /* 0x03 */], Graphics.TOP | Graphics.LEFT);
      }
      g.setClip(0, 0, 176, 220);
    }
  }

  public static void drawBox(Graphics g, int x, int y, int w, int h) { // Draws a rectangle.
    if (checkKey5 != SplashCanvas.keys[5]) {
      return;
    }
    g.setClip(0, 0, 176, 220);
    g.setColor(-8482772);
    g.fillRect(x, y, w, h);
    g.setColor(0x96A832);
    g.drawRect(x, y, w, h);
  }

  private static void paintPlayer(Graphics g) {
    // Draws the player marker at the aim position.
    if (checkKey5 != SplashCanvas.keys[5]) {
      return;
    }
    // At difficulty 1, once the ball is moving, the marker is moved by a random offset from
    // randomInRange(1, 30) minus 15 on each axis.
    int pl2 = 0, jh = 0;
    if ((difficulty == 1) && (ballStates[activeBall] > 0)) {
      jh = randomInRange(1, 30) - 15;
      pl2 = randomInRange(1, 30) - 15;
    }
    int[] pP0 = projectToScreen(aimOffsets[0] + jh, aimOffsets[1] + pl2, 0);
    int b = 0, c = 0;
    g.setClip(0, 0, 176, 220);
    // Each marker frame is six bytes in bowlMarkerData (width, height, source x, source y, anchor
    // x, anchor y); the level value picks frame 0, 6 or 12 at the cut-offs 50 and 75.
    if (bowlerFrameTable[batsmanLevel][1] < 50) {
      c = 0;
    } else {
      if (bowlerFrameTable[batsmanLevel][1] < 75) {
        c = 1;
      } else {
        c = 2;
      }
    }
    b = 6 * c;
    // Phases 10 and 11 draw an extra frame picked by animFrame at the same point; all three phases
    // then use frame 42 for the marker.
    if ((currentPhase == 8) || (currentPhase == 10) ||
        (currentPhase == 11)) {
      if (currentPhase != 8) {
        switch (animFrame) {
        case 1:
        case 5:
        case 10:
          b = 24;
          break;
        case 2:
        case 6:
        case 9:
          b = 48;
          break;
        case 3:
        case 4:
        case 7:
        case 8:
          b = 36;
          break;
        case 11:
          b = 54;
          break;
        case 12:
          b = 30;
          break;
        default:
          break;
        }
        g.setClip(pP0[0 /* 0x00 */] - bowlMarkerData[b + 4], pP0[1 /* 0x01 */] - bowlMarkerData[b + 5], bowlMarkerData[b], bowlMarkerData[b + 1]);
        g.drawImage(bowlMarkerImage, pP0[0 /* 0x00 */] - bowlMarkerData[b + 4] - bowlMarkerData[b + 2],
          pP0[1 /* 0x01 */] - bowlMarkerData[b + 5] - bowlMarkerData[b + 3], Graphics.TOP | Graphics.LEFT);
      }
      b = 42;
    }
    // In phase 7 the marker blinks, skipped on even clock values once the run-up has passed -2192
    // or -1910.
    if (((dialogTimer == 0 && elapsedTime > -2192) || (dialogTimer == 1 && elapsedTime > -1910)) &&
        (clock % 2 == 0) && (currentPhase == 7)) {
      return;
    }
    int tmp2 = pP0[0] - bowlMarkerData[b + 4], tmp3 = pP0[1] - bowlMarkerData[b + 5];
    g.setClip(tmp2, tmp3, bowlMarkerData[b], bowlMarkerData[b + 1]);
    g.drawImage(bowlMarkerImage, tmp2 - bowlMarkerData[b + 2], tmp3 - bowlMarkerData[b + 3], Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Compares squared distance from the origin with a squared threshold, so no square root is
   * needed.
   */
  private static void checkBallScored() {
    // Scores the ball once it is far enough from the origin.
    if (checkKey6 != SplashCanvas.keys[6]) {
      return;
    }
    if ((physics[0 /* 0x00 */] >> 16) * (physics[0 /* 0x00 */] >> 16) +
        (physics[1] >> 16) * (physics[1] >> 16) >= 26853124) {
      // animTimer is taken off both totals before the new points are added, and an odd animTimer
      // makes ballSlot the active ball.
      playCount[activePlayer] -= animTimer;
      int index = indexOfPosition(ballIndexes[ballSlot]);
      ballScores[activePlayer][index] -= animTimer;
      if (animTimer % 2 == 1) {
        activeBall = ballSlot;
      }
      // A ball with exactly one bounce scores 6 and sets blinkTimer 2; any other bounce count
      // scores 4 with blinkTimer 1.
      if (physics[9] == 1) {
        playCount[activePlayer] += 6;
        ballScores[activePlayer][index] += 6;
        bestD++;
        blinkTimer = 2;
        SoundPlayer.playWav(2, false);
      } else {
        playCount[activePlayer] += 4;
        ballScores[activePlayer][index] += 4;
        blinkTimer = 1;
        SoundPlayer.playWav(5, false);
      }
      clockMark = clock;
      batterIndex = 13;
      setSubState(18);
      renderOffscreen();
    }
  }

  /**
   * Additive operators bind before shifts, so the height test is (physics[2] - 8) >> 16 <= 0, the
   * same ground test updateBall uses.
   */
  private static void checkBallStopped() {
    if (checkKey2 != SplashCanvas.keys[2]) {
      return;
    }
    if (physics[3 /* 0x03 */] >> 16 == 0 && physics[4 /* 0x04 */] >> 16 == 0 &&
        physics[5 /* 0x05 */] >> 16 == 0 && physics[2 /* 0x02 */] - 8 >> 16 <= 0) {
      // clockMark is stamped only when the ball first stops, so the 50-tick wait counts from the
      // stop.
      if (physics[10 /* 0x0a */] == 0) {
        physics[10 /* 0x0a */] = 1;
        clockMark = clock;
      }
    }

    if (physics[10 /* 0x0a */] == 1 && aimIndex == 0) {
      int tmp = clock - clockMark;
      if (tmp >= 50) {
        // After the wait, the last ball (extraD 1) goes to sub state 15 and any other ball to 13;
        // nothing happens while aimIndex is non-zero.
        if (extraD == 1) {
          setSubState(15);
          return;
        }
        setSubState(13);
      }
    }
  }

  private static void updateAim() { // Moves the aim point, slows its drift and clamps it to the allowed area.
    if (checkKey5 != SplashCanvas.keys[5]) {
      return;
    }
    // Allowed aim box: x from -157 to 157, y from 528 to 884.
    int[][] e = new int[][] { { -157, 157 }, { 528, 884 } };
    for (int a = 0; a < 2; a++) {
      aimOffsets[a] += aimAngles2[a];
      if (aimAngles2[a] > 0) {
        aimAngles2[a]--;
      } else if (aimAngles2[a] < 0) {
        aimAngles2[a]++;
      }
    }
    for (int a = 0; a < 2; a++) {
      // Hitting a bound also zeroes that axis's drift; for example, offset 150 with drift 10
      // becomes 160, is clamped to 157, and the drift is set to 0.
      if (aimOffsets[a] < e[a][0 /* 0x00 */]) {
        aimOffsets[a] = e[a][0 /* 0x00 */];
        aimAngles2[a] = 0;
      } else if (aimOffsets[a] > e[a][1]) {
        aimOffsets[a] = e[a][1];
        aimAngles2[a] = 0;
      }
    }
    advance(false);
  }

  private static void advance(boolean b) { // Advances the run-up and launches the ball at its end.
    if (checkKey0 != SplashCanvas.keys[0]) {
      return;
    }
    // Each call moves the run-up 20 units and copies it as 16.16 into both entities[1][1] and the
    // ball's y.
    elapsedTime += 20;
    entities[1][1] = (elapsedTime << 16);
    physics[1 /* 0x01 */] = (elapsedTime << 16);
    if (b) {
      batsmanTimer = elapsedTime + 1128;
      if (batsmanTimer > 0) {
        batsmanTimer = 0;
      }
    }
    // For example, from -1140 one call gives -1120, which is at least -1128, so the ball is
    // launched.
    if (elapsedTime >= -1128) {
      launchBall();
      setSubState(11);
    }
  }

  private static void launchBall() { // Throws the ball.
    if (checkKey4 != SplashCanvas.keys[4]) {
      return;
    }
    // Base speed is 13 plus half the level's first table value; animFrame 8 cuts it to two thirds,
    // for example 23 becomes 15.
    int a = 13 + bowlerFrameTable[batsmanLevel][0] / 2;
    if (animFrame == 8) {
      a = (a * 2) / 3;
    }
    int fl = 0;
    if (difficulty == 0) {
      if (dialogTimer == 0) {
        // The second timing mode halves the divisor, so each unit of batsmanTimer counts twice as
        // much; shifts bind after subtraction in rl's offset.
        fl = (bigData[5] << 8) / -564;
      } else {
        fl = (bigData[5] << 8) / -282;
      }
      fl *= batsmanTimer;
      int rl = a * ((fl - (bigData[5] - bigData[0x11] << 8)) / bigData[0x11]);
      // rl >> 9 is taken off first; the +5 window is rl >> 8 from 0 to 4, and the other two
      // branches add it back, so they reduce only by a quarter or a tenth.
      a = a - (rl >> 9);
      if (rl >> 8 >= 0 && rl >> 8 <= 4) {
        a = a + 5;
      } else if (fl >> 8 <= 0) {
        a = a + (rl >> 9);
        a = a - (a >> 2);
      } else if (rl < 0) {
        bonusLocked = true;
        a = a + (rl >> 9);
        a = a - a / 10;
      }
    }
    // Nothing here clears bonusLocked, so later launches also add this point and height until
    // other code resets it.
    if (bonusLocked) {
      playCount[activePlayer]++;
      bounceHeights[activePlayer]++;
      bounceDir = -1;
      bounceDelay = MenuScreen.getRecordField(11, 16);
      renderOffscreen();
    }
    int angle = 0;
    // alertValue is twice the speed above 13 and has a floor of 45 or 30; for example, speed 30
    // gives 34, raised to 45, so speed becomes 35.
    alertValue = (a - 13) << 1;
    if (dialogTimer == 0) {
      if (alertValue < 45) {
        alertValue = 45;
        a = (alertValue >> 1) + 13;
      }
    } else {
      if (alertValue < 30) {
        alertValue = 30;
        a = (alertValue >> 1) + 13;
      }
    }
    physics[0] = aimAngles[aimIndex2] << 16;
    // The same constant is added back in the atan2Lookup arguments, so those terms are the y
    // distance from the start to the aim point.
    physics[1] = -36962304;
    int sx = 0;
    // Angles use a 512-step circle masked with & 511; adding 128 gives the quarter-turn (cosine)
    // value.
    sx = atan2Lookup(((aimOffsets[0] << 16) - physics[0]) >> 4, ((aimOffsets[1] << 16) + 36962304) >> 4) << 8;
    int sy = 76800;
    // The y distance is divided by the cosine of the side angle to give the distance along the aim
    // line, and the lift angle comes from that distance and sy.
    angle = atan2Lookup(sy, ((aimOffsets[1] << 16) + 36962304) / sinLookup(((sx >> 8) + 128 & 511)) << 8) << 8;
    int sh = a;
    physics[3] = sh * sinLookup(sx >> 8 & 511);
    physics[5] = -(sh * sinLookup(angle >> 8 & 511));
    physics[4] = sh * sinLookup((angle >> 8) + 128 & 511);
    // The shot is stored in row 6 - extraD, so the first of six balls goes in row 0 and the last
    // in row 5.
    cameraCount = 6 - extraD;
    cameraPositions[cameraCount][0 /* 0x00 */] = physics[0];
    cameraPositions[cameraCount][1] = physics[3];
    cameraPositions[cameraCount][2] = physics[4];
    cameraPositions[cameraCount][3] = physics[5];
    cameraPositions[cameraCount][4] = animFrame;
    launchFlag = 1;
  }

  public static void updateBall() { // Moves the ball, applies curve and handles bounces.
    if (checkKey5 != SplashCanvas.keys[5]) {
      return;
    }
    // Nothing moves once checkBallStopped has set the stopped flag.
    if (physics[10 /* 0x0a */] == 0) {
      physics[6 /* 0x06 */] = physics[0 /* 0x00 */];
      physics[7 /* 0x07 */] = physics[1 /* 0x01 */];
      physics[8 /* 0x08 */] = physics[2 /* 0x02 */];
      if (!alertActive) {
        int of2 = 0;
        if (bestA == 1) {
          of2 = 4096;
        }
        // animFrame 1 pulls left once y passes 590 and animFrame 2 pulls right once it passes 700;
        // each stops growing at -20 or 25 after >> 11, and the right pull scales the level value
        // by 256, not 128.
        if (animFrame == 1 && (physics[1] >> 16 > 590) && (physics[11] >> 11 > -20)) { // Curve left.
          physics[11] -= (bowlerFrameTable[batsmanLevel][2] << 7) + 4096 + of2;
        } else if (animFrame == 2 && (physics[1] >> 16 > 700) && (physics[11] >> 11 < 25)) { // Curve right.
          physics[11] += (bowlerFrameTable[batsmanLevel][2] << 8) + 4096 + of2;
        }
      }
      if ((physics[1 /* 0x01 */] >> 16 > 884 || physics[4 /* 0x04 */] <= 0)) {
        physics[11 /* 0x0b */] = 0; // Reset curve.
      }
      // The curve changes x velocity before the position update, so it takes effect in the same
      // frame.
      physics[3 /* 0x03 */] += physics[11 /* 0x0b */];
      physics[0 /* 0x00 */] += physics[3 /* 0x03 */];
      physics[1 /* 0x01 */] += physics[4 /* 0x04 */];
      physics[2 /* 0x02 */] += physics[5 /* 0x05 */];
      if (physics[9 /* 0x09 */] > 0 || alertActive) {
        // Gravity after the first bounce.
        physics[5 /* 0x05 */] -= 32768;
      }
      if (physics[2 /* 0x02 */] - 8 <= 0) { // Ground contact.
        if (physics[9 /* 0x09 */] == 0) { // Bounce control only in the first bounce.
          int angle = 0, uu = 0;
          switch (bestA) {
            case 0:
              if (animFrame == 4) {
                uu = 3;
              } else {
                if ((dialogTimer == 1)) {
                  if (ballFrame != 3) {
                    if (ballFrame == 1 || ballFrame == 2) {
                      angle = 3;
                    }
                    uu = 3;
                  }
                }
              }
              break;
            case 1:
            case 2:
            case 4:
            case 6:
              if (animFrame == 4) {
                uu = 3;
              }
              break;
            case 3:
            case 5:
              switch (animFrame) {
                case 1:
                case 2:
                case 5:
                case 6:
                case 9:
                case 10:
                case 11:
                case 12: {
                    angle = 3;
                  }
                  break;
                default:
                  break;
              }
              break;
            default:
              break;
          }
          // The vertical speed is multiplied by 8 at the first bounce only, before the damping
          // below.
          physics[5] = physics[5] << 3;
          switch (animFrame) {
            case 3: {
                physics[4] += (bowlerFrameTable[batsmanLevel][2] >> 1 << 16) + 0 + (uu << 16);
              }
              break;
            case 4: {
                physics[4] += uu << 16;
              }
              break;
            case 5:
            case 10: {
                // animFrames 5/10 and 6/9 push x in opposite directions by (level/5 - 2 + angle)
                // halves of a unit; 11 and 12 use half the level value.
                physics[3] -= (-2 + bowlerFrameTable[batsmanLevel][2] / 5 + 0 + angle) << 15;
              }
              break;
            case 6:
            case 9: {
                physics[3] += (-2 + bowlerFrameTable[batsmanLevel][2] / 5 + 0 + angle) << 15;
              }
              break;
            case 7: {
                physics[4] += (bowlerFrameTable[batsmanLevel][2] >> 1 << 16) + 0;
                physics[5] = physics[5] >> 1;
              }
              break;
            case 8: {
                physics[4] += 0;
              }
              break;
            case 11: {
                physics[3] += (-2 + (bowlerFrameTable[batsmanLevel][2] >> 1) + 0 + angle) << 15;
              }
              break;
            case 12: {
                physics[3] -= (-2 + (bowlerFrameTable[batsmanLevel][2] >> 1) + 0 + angle) << 15;
              }
              break;
            default:
              break;
          }
          SoundPlayer.playWav(6, false);
        } else {
          // Bounces after the first only clear dismissed; the spin rules apply once.
          dismissed = false;
        }
        physics[2 /* 0x02 */] = 0;
        // The rebound keeps 179/256 of the vertical speed; when aimIndex is 0 or in phase 27, it
        // keeps half of that again times 89/256.
        if (aimIndex != 0 && currentPhase != 27) {
          physics[5 /* 0x05 */] = -(physics[5 /* 0x05 */] >> 0) * 179 >> 8;
        } else {
          physics[5 /* 0x05 */] = -(physics[5 /* 0x05 */] >> 1) * 89 >> 8;
        }
        int previousVelocityX = physics[3 /* 0x03 */];
        // The side speed keeps 179/256, for example 4.0 (262144) becomes 183296, about 2.8; if the
        // scaled value comes out with the opposite sign, it is negated back.
        physics[3 /* 0x03 */] = physics[3 /* 0x03 */] * 179 >> 8;
        if ((previousVelocityX >= 0 && physics[3 /* 0x03 */] < 0) ||
            (previousVelocityX < 0 && physics[3 /* 0x03 */] >= 0)) {
          physics[3] = -physics[3];
        }
        int previousVelocityY = physics[4 /* 0x04 */];
        physics[4 /* 0x04 */] = physics[4 /* 0x04 */] * 7 / 10;
        if ((previousVelocityY >= 0 && physics[4 /* 0x04 */] < 0) ||
            (previousVelocityY < 0 && physics[4 /* 0x04 */] >= 0)) {
          physics[4] = -physics[4];
        }
        // When every velocity is within 9 units (589824 is 9 in 16.16), the ball is stopped
        // outright.
        if (physics[3 /* 0x03 */] <= 589824 && physics[3 /* 0x03 */] >= -589824 &&
            physics[4 /* 0x04 */] <= 589824 && physics[4 /* 0x04 */] >= -589824 &&
            physics[5 /* 0x05 */] <= 589824 && physics[5 /* 0x05 */] >= -589824) {
          physics[3 /* 0x03 */] = 0;
          physics[4 /* 0x04 */] = 0;
          physics[5 /* 0x05 */] = 0;
        }
        if (physics[4 /* 0x04 */] == 0) {
          physics[11 /* 0x0b */] = 0; // Reset curve.
        }
        physics[9 /* 0x09 */]++;
        updateTrails(0);
      }
    }
  }

  private static void paintHud(Graphics g) { // Draws the bottom strip and the bowler animation.
    if (checkKey4 != SplashCanvas.keys[4]) {
      return;
    }
    // animStep moves every third call (not in phase 4) and, before the run-up reaches -1628, loops
    // 8..15 for dialogTimer 0 or 33..40 for dialogTimer 1.
    if (currentPhase != 4) {
      count++;
      if (count > 2) {
        count = 0;
        animStep++;
        if (dialogTimer == 0 && elapsedTime < -1628 && animStep > 15) {
          animStep = 8;
        } else if (dialogTimer == 1 && elapsedTime < -1628 && animStep > 40) {
          animStep = 33;
        }
      }
    }
    int pl2 = 0, jh = 0;
    // bowlerBgData is read in 4-byte frames, with height at +1 and source x, y at +2, +3; the
    // bottom strip uses the 0x11 entry, and f defaults to frame 16 for bestA values not listed.
    int f = 16, sy = 220 - bowlerBgData[0x11];
    g.setClip(0, sy, 176, bowlerBgData[0x11]);
    g.drawImage(background, 0 - bowlerBgData[0x12], sy - bowlerBgData[0x13],
      Graphics.TOP | Graphics.LEFT);
    sy -= bowlerBgData[0x11];
    switch (bestA) {
      case 0:
      case 1:
      case 2:
      case 3: {
          f = bestA * 4;
        }
        break;
      case 4: {
          f = 8;
        }
        break;
      case 5: {
          f = 4;
        }
        break;
      case 6: {
          f = 12;
        }
        break;
      default:
        break;
    }
    g.setClip(0, sy, 176, bowlerBgData[f + 1]);
    g.drawImage(background, 0 - bowlerBgData[f + 2], sy - bowlerBgData[f + 3],
      Graphics.TOP | Graphics.LEFT);
    // Additive operators bind before the shift; at elapsedTime -1128 this gives 45056 - 8175 =
    // 36881, and >> 8 minus 88 is x 56; at -628 it is x 88.
    int y1 = 45056 - ((elapsedTime + 1128 - 500 << 16) / -4008);
    drawSpriteSheet(g, animStep, bowlerData, (y1 >> 8) - 88, sy, bowlerImages);
  }

}
