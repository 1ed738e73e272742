/*
 * Holds the match state for a game drawn on a full-screen Nokia canvas, all as static fields, and
 * prepares that state for a new match, a new turn and each ball. resetLevel clears both sides'
 * counters and per-slot tables, loads one of nine preset situations in menu mode 0, then fixes the
 * current ball and the opposing order through shuffleOrder. generateTargets fills the same tables
 * from a random total instead. initState resets ball, fielder and timer state before each ball.
 * advance runs matchesPattern and then enters state 2. Every method reads and writes the shared
 * statics directly, so the order in which callers invoke them decides what each one sees.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public final class Tracker extends FullCanvas implements Runnable {
   public static byte[] keyCodes;
   public static int ballsBowled;
   public static int gameState2;
   public static int direction2;
   private static Image logoImage;
   public static boolean paused = false;
   private static Image[][] batsmanRunImages;
   private static Image background;
   public static int gameState3;
   private static int level;
   private static int timer;
   private static int batTimer;
   private static int lastBall;
   /**
    * Fixed-point ball state. It starts null, and initState writes indexes 1, 2, 9, 10 and 11, so
    * it must be allocated with at least 12 entries before initState runs.
    */
   private static int[] ballPhysics = null;
   /**
    * initState resets this to 0 and 884, the same 884 it gives ballX.
    */
   private static int[] cameraPos = new int[]{0, 0};
   private static int activeIndex;
   /**
    * The two active slots of the current side. resetLevel fills them from
    * MenuScreen.slotPermutation, while generateTargets stores raw slot indexes.
    */
   public static int[] sideOrder = new int[]{0, 1};
   /**
    * Indexed [side][slot] with 11 slots. A 1 marks a slot as still unused, and resetLevel restores
    * 1 only in the row for playerIndex.
    */
   public static int[][] ballAvailable0 = new int[][]{{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
   /**
    * Per-slot direction. It is -1 while the slot is unused, and one less than randomInRange(1, 4)
    * once the slot is marked used.
    */
   public static int[][] ballDirs = new int[][]{{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
         {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
   /**
    * Per-slot amounts. In every preset and in generateTargets, a side's row sums to that side's
    * ammo total.
    */
   public static int[][] ballDeltas0 = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
   private static int angle;
   private static int angleCounter;
   private static int dirX;
   private static int dirY;
   private static boolean fired;
   private static boolean flagJ;
   private static int ballX;
   private static int ballY;
   private static int dragFactor;
   private static int animTick;
   private static int batsmanVariant;
   private static int[] battingScores = new int[]{0, 0};
   private static int[] ballCounts = new int[]{0, 0};
   private static int batterIndex = 0;
   private static int lastInput;
   /**
    * Indexed by the team id passed to shuffleOrder, so that id must lie in 0..15; the entry
    * becomes slot 0 of the shuffled order.
    */
   public static int[] baseOrder = new int[]{6, 6, 6, 6, 2, 6, 7, 2, 1, 4, 4, 1, 5, 2, 9, 5};
   private static int ballsInOver;
   private static int pitchLength;
   private static boolean ballInAir;
   private static int[][] fieldTable2;
   private static boolean ballInPlay;
   private static int accelA;
   private static int accelB;
   private static int offsetA;
   private static int bowlerType;
   private static int[] ballPathX = new int[]{0, 0};
   private static int[] ballPathY = new int[]{0, 0};
   private static int altitude;
   public static int currentBall;
   private static int difficulty2;
   private static int distance;
   private static int distanceTick;
   /**
    * resetLevel sets these back to -1 and 1 for both sides.
    */
   private static int[] deltaMinus = new int[]{-1, -1};
   private static int[] deltaPlus = new int[]{1, 1};
   public static int[] fieldPlayerIds = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static int[][] fielderPos;
   private static int[][] baseTrack;
   private static boolean ballReleased;
   private static boolean active2;
   private static int[] batterStats = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static int[] batterStats2 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static boolean ballLanded;
   private static int counter;
   public static int[][] playerStats;
   public static int aiLevel;
   public static int difficultyLevel;
   public static int[] teamIds = new int[]{0, 0};
   public static int byes;
   public static int ballsBowled2;
   public static int ballCount2;
   public static int playerIndex;
   public static int[] ammo = new int[]{0, 0};
   public static int[] bonusPoints = new int[]{0, 0};
   private static int anim;
   public static int[] batterRuns = new int[]{0, 0};
   private static boolean flagP;
   public static int[] batterBalls = new int[]{0, 0};
   private static int fadeStep;
   private static boolean blocked;
   public static boolean ballResult;
   private static boolean flagR;
   public static boolean battingFirst;
   public static boolean bowling;
   private static boolean dirty;
   private static int bounceTime;
   public static int phaseTimer;
   public static int cardinal;
   private static int ballCycle;
   private static int ballLimit;
   private static boolean bonusMode;
   private static int dirtyFlag;
   private static int lastChoice;
   private static int courseLine;
   private static int courseOffset;
   private static int offsetF;
   private static int scoreLevel;
   private static int lastLevel;
   private static boolean flagW;
   private static boolean bonusTaken;
   private static int frameTime;
   private static boolean flagY;
   /**
    * Compared position by position with each row of bowlerSpeeds. Every row entry is positive, so
    * after resetLevel fills this with -1 no row can match until all eight entries are replaced.
    */
   public static int[] answerPattern = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
   public static int ballSpeedFactor;
   public static int batsmanPower;
   /**
    * Four candidate patterns of eight. matchesPattern stores the index of the first row equal to
    * answerPattern in batsmanPower, and rows 0 to 2 carry extra effects.
    */
   private static int[][] bowlerSpeeds = new int[][]{{1, 1, 2, 2, 1, 2, 2, 2}, {2, 2, 1, 1, 2, 1, 1, 1}, {1, 2, 1, 2, 2, 2, 1, 1},
         {4, 8, 4, 4, 4, 8, 8, 8}};

   /**
    * Chooses the player's side from aiLevel, clears scores and counters, restores this side's slot
    * tables and may load a preset situation. It then settles the current ball, the batsman variant
    * and the opposing order. playerStats and the MenuScreen tables must be filled first, because
    * they are read by slot.
    */
   public static void resetLevel() {
      // With aiLevel 0, row 1 of the permutation becomes the identity 0..13, so each slot maps to
      // itself.
      if (aiLevel == 0) {
         for(int i1 = 0; i1 < 14; ++i1) {
            MenuScreen.slotPermutation[1][i1] = i1;
         }
      }

      for(int i1 = 0; i1 < 14; ++i1) {
         fieldPlayerIds[i1] = 0;
      }

      // aiLevel 0 puts the player on side 1, batting first; any other value puts the player on
      // side 0, bowling. gameState3 becomes 5 either way.
      if (aiLevel == 0) {
         battingFirst = true;
         bowling = false;
         playerIndex = 1;
         gameState3 = 5;
      } else {
         bowling = true;
         battingFirst = false;
         playerIndex = 0;
         gameState3 = 5;
      }

      ballCount2 = 6;
      if (MenuScreen.menuMode == 2) {
         ballsBowled2 = byes;
      }

      difficultyLevel = 0;
      activeIndex = 0;
      batterRuns[0] = 0;
      batterRuns[1] = 0;
      // The default active pair is this side's first two permutation entries; the presets below
      // may replace it.
      sideOrder[0] = MenuScreen.slotPermutation[playerIndex][0];
      sideOrder[1] = MenuScreen.slotPermutation[playerIndex][1];
      ammo[0] = 0;
      ammo[1] = 0;
      bonusPoints[0] = 0;
      bonusPoints[1] = 0;
      batterBalls[0] = 0;
      batterBalls[1] = 0;
      battingScores[0] = 0;
      battingScores[1] = 0;
      ballCounts[0] = 0;
      ballCounts[1] = 0;
      blocked = false;
      ballResult = false;
      dirty = false;
      bounceTime = 0;
      ballCycle = 0;

      // Only the row for playerIndex is restored here, while the presets write row 0 or row 1 by
      // number whatever playerIndex is.
      for(int i1 = 0; i1 < ballAvailable0[playerIndex].length; ++i1) {
         ballAvailable0[playerIndex][i1] = 1;
         ballDirs[playerIndex][i1] = -1;
         ballDeltas0[playerIndex][i1] = 0;
      }

      if (MenuScreen.menuMode == 0) {
         // Preset situations chosen by phaseTimer
         switch (phaseTimer) {
            // Side 0 totals 245 with batterRuns 7. The loop marks slots 0..7 used except slot 2,
            // which leaves slots 2 and 8 free, the pair placed in sideOrder. The deltas
            // 23+6+90+46+24+19+26+1+10 add up to 245.
            case 0:
               ammo[0] = 245;
               batterRuns[0] = 7;
               sideOrder[0] = MenuScreen.slotPermutation[playerIndex][2];
               sideOrder[1] = MenuScreen.slotPermutation[playerIndex][8];
               ballDeltas0[0][2] = 90;
               ballDeltas0[0][8] = 10;
               ballDeltas0[0][0] = 23;
               ballDeltas0[0][1] = 6;
               ballDeltas0[0][3] = 46;
               ballDeltas0[0][4] = 24;
               ballDeltas0[0][5] = 19;
               ballDeltas0[0][6] = 26;
               ballDeltas0[0][7] = 1;

               for(int i1 = 0; i1 <= batterRuns[0]; ++i1) {
                  if (i1 != 2) {
                     ballDirs[0][i1] = randomInRange(1, 4) - 1;
                     ballAvailable0[0][i1] = 0;
                  }
               }
               break;
            // Slots 0..7 are all marked used and slots 8 and 9 form the active pair. Side 1's ten
            // deltas sum to 245, its ammo.
            case 1:
               ammo[0] = 270;
               ammo[1] = 245;
               batterRuns[1] = 8;
               sideOrder[0] = MenuScreen.slotPermutation[playerIndex][8];
               sideOrder[1] = MenuScreen.slotPermutation[playerIndex][9];

               for(int i1 = 0; i1 < 8; ++i1) {
                  ballDirs[1][i1] = randomInRange(1, 4) - 1;
                  ballAvailable0[1][i1] = 0;
               }

               ballDeltas0[1][8] = 5;
               ballDeltas0[1][9] = 15;
               ballDeltas0[1][0] = 37;
               ballDeltas0[1][1] = 34;
               ballDeltas0[1][2] = 55;
               ballDeltas0[1][3] = 10;
               ballDeltas0[1][4] = 0;
               ballDeltas0[1][5] = 34;
               ballDeltas0[1][6] = 39;
               ballDeltas0[1][7] = 16;
               break;
            // The loop marks slots 0, 1, 3 and 4, leaving 2 and 5 active, and 10+15+34+4+16+1
            // equals ammo[0], 80.
            case 2:
               ammo[1] = 115;
               ammo[0] = 80;
               batterRuns[0] = 4;
               sideOrder[0] = MenuScreen.slotPermutation[playerIndex][2];
               sideOrder[1] = MenuScreen.slotPermutation[playerIndex][5];
               ballDeltas0[0][2] = 34;
               ballDeltas0[0][5] = 1;
               ballDeltas0[0][0] = 10;
               ballDeltas0[0][1] = 15;
               ballDeltas0[0][3] = 4;
               ballDeltas0[0][4] = 16;

               for(int i1 = 0; i1 < 5; ++i1) {
                  if (i1 != 2) {
                     ballDirs[0][i1] = randomInRange(1, 4) - 1;
                     ballAvailable0[0][i1] = 0;
                  }
               }
               break;
            // Side 1's total comes out as 240 - 20 = 220, which its nine deltas also sum to; slot
            // 3 stays free alongside slot 8.
            case 3:
               ammo[0] = 240;
               ammo[1] = ammo[0] - 20;
               batterRuns[1] = 7;
               sideOrder[0] = MenuScreen.slotPermutation[playerIndex][3];
               sideOrder[1] = MenuScreen.slotPermutation[playerIndex][8];

               for(int i1 = 0; i1 <= batterRuns[1]; ++i1) {
                  if (i1 != 3) {
                     ballDirs[1][i1] = randomInRange(1, 4) - 1;
                     ballAvailable0[1][i1] = 0;
                  }
               }

               ballDeltas0[1][3] = 67;
               ballDeltas0[1][8] = 7;
               ballDeltas0[1][0] = 19;
               ballDeltas0[1][1] = 11;
               ballDeltas0[1][2] = 53;
               ballDeltas0[1][4] = 1;
               ballDeltas0[1][5] = 26;
               ballDeltas0[1][6] = 32;
               ballDeltas0[1][7] = 4;
               break;
            // The loop bound 4 equals batterRuns[0], and the six deltas sum to 260.
            case 4:
               ammo[0] = 260;
               batterRuns[0] = 4;
               sideOrder[0] = MenuScreen.slotPermutation[playerIndex][2];
               sideOrder[1] = MenuScreen.slotPermutation[playerIndex][5];

               for(int i1 = 0; i1 <= 4; ++i1) {
                  if (i1 != 2) {
                     ballDirs[0][i1] = randomInRange(1, 4) - 1;
                     ballAvailable0[0][i1] = 0;
                  }
               }

               ballDeltas0[0][2] = 174;
               ballDeltas0[0][5] = 2;
               ballDeltas0[0][0] = 1;
               ballDeltas0[0][1] = 44;
               ballDeltas0[0][3] = 13;
               ballDeltas0[0][4] = 26;
               break;
            // ammo[0] comes out as 220 - 17 = 203, the sum of its ten deltas. Case 7 loads the
            // same row with a total of 227 - 24 = 203.
            case 5:
               ammo[1] = 220;
               ammo[0] = ammo[1] - 17;
               batterRuns[0] = 8;
               sideOrder[0] = MenuScreen.slotPermutation[playerIndex][2];
               sideOrder[1] = MenuScreen.slotPermutation[playerIndex][9];

               for(int i1 = 0; i1 <= batterRuns[0]; ++i1) {
                  if (i1 != 2) {
                     ballDirs[0][i1] = randomInRange(1, 4) - 1;
                     ballAvailable0[0][i1] = 0;
                  }
               }

               ballDeltas0[0][2] = 78;
               ballDeltas0[0][9] = 2;
               ballDeltas0[0][0] = 2;
               ballDeltas0[0][1] = 17;
               ballDeltas0[0][3] = 23;
               ballDeltas0[0][4] = 45;
               ballDeltas0[0][5] = 21;
               ballDeltas0[0][6] = 1;
               ballDeltas0[0][7] = 4;
               ballDeltas0[0][8] = 10;
               break;
            // The loop uses < rather than <=, so slots 0..7 are marked and slots 8 and 9 stay
            // active. The row sums to 220, which is 225 - 5.
            case 6:
               ammo[0] = 225;
               ammo[1] = ammo[0] - 5;
               batterRuns[1] = 8;
               sideOrder[0] = MenuScreen.slotPermutation[playerIndex][8];
               sideOrder[1] = MenuScreen.slotPermutation[playerIndex][9];

               for(int i1 = 0; i1 < batterRuns[1]; ++i1) {
                  ballDirs[1][i1] = randomInRange(1, 4) - 1;
                  ballAvailable0[1][i1] = 0;
               }

               ballDeltas0[1][8] = 7;
               ballDeltas0[1][9] = 0;
               ballDeltas0[1][0] = 19;
               ballDeltas0[1][1] = 11;
               ballDeltas0[1][2] = 53;
               ballDeltas0[1][3] = 67;
               ballDeltas0[1][4] = 1;
               ballDeltas0[1][5] = 26;
               ballDeltas0[1][6] = 32;
               ballDeltas0[1][7] = 4;
               break;
            case 7:
               ammo[1] = 227;
               ammo[0] = ammo[1] - 24;
               batterRuns[0] = 8;
               sideOrder[0] = MenuScreen.slotPermutation[playerIndex][2];
               sideOrder[1] = MenuScreen.slotPermutation[playerIndex][9];

               for(int i1 = 0; i1 <= batterRuns[0]; ++i1) {
                  if (i1 != 2) {
                     ballDirs[0][i1] = randomInRange(1, 4) - 1;
                     ballAvailable0[0][i1] = 0;
                  }
               }

               ballDeltas0[0][2] = 78;
               ballDeltas0[0][9] = 2;
               ballDeltas0[0][0] = 2;
               ballDeltas0[0][1] = 17;
               ballDeltas0[0][3] = 23;
               ballDeltas0[0][4] = 45;
               ballDeltas0[0][5] = 21;
               ballDeltas0[0][6] = 1;
               ballDeltas0[0][7] = 4;
               ballDeltas0[0][8] = 10;
               break;
            // A zero total. With batterRuns 2 the loop marks slots 0 and 1, and slots 2 and 3 form
            // the active pair.
            case 8:
               ammo[0] = 0;
               batterRuns[0] = 2;
               sideOrder[0] = MenuScreen.slotPermutation[playerIndex][2];
               sideOrder[1] = MenuScreen.slotPermutation[playerIndex][3];

               for(int i1 = 0; i1 < batterRuns[0]; ++i1) {
                  ballDirs[0][i1] = randomInRange(1, 4) - 1;
                  ballAvailable0[0][i1] = 0;
               }

               ballDeltas0[0][0] = 0;
               ballDeltas0[0][1] = 0;
               ballDeltas0[0][2] = 0;
               ballDeltas0[0][3] = 0;
               break;
            default:
               break;
         }
      } else if (MenuScreen.menuMode == 4 && aiLevel == 1) {
         sideOrder[0] = MenuScreen.slotPermutation[playerIndex][2];
      }

      deltaMinus[0] = -1;
      deltaMinus[1] = -1;
      deltaPlus[0] = 1;
      deltaPlus[1] = 1;
      // The current ball is fixed here only for aiLevel 1: it is 10 in menu mode 5, and
      // chooseCurrentBall sets it otherwise.
      if (aiLevel == 1) {
         if (MenuScreen.menuMode == 5) {
            currentBall = 10;
         } else {
            chooseCurrentBall();
         }
      }

      // This must come after the presets, because they may change sideOrder. activeIndex is 0
      // here, so the first active slot decides the variant.
      batsmanVariant = playerStats[sideOrder[activeIndex]][0];
      // The opposing side's team id drives the shuffled order.
      shuffleOrder(teamIds[1 - playerIndex]);

      // Clearing the pattern keeps matchesPattern false until eight new entries arrive.
      for(int i1 = 0; i1 < answerPattern.length; ++i1) {
         answerPattern[i1] = -1;
      }

      ballSpeedFactor = 0;
      batsmanPower = 0;
   }

   /**
    * Ends the current play. In menu modes 1 and 2 a pattern match also updates the stage and
    * switches playerIndex. Both role flags are then cleared and state 2 is entered.
    */
   private static void advance() {
      // matchesPattern is evaluated first, so its effects on ammo, cardinal and batsmanPower
      // happen in every menu mode, not only in modes 1 and 2.
      if (matchesPattern() && (MenuScreen.menuMode == 1 || MenuScreen.menuMode == 2)) {
         MenuScreen.gameStage = MenuScreen.compareRank();
         playerIndex = 1 - playerIndex;
         MenuScreen.confirmMode = true;
      }

      battingFirst = false;
      bowling = false;
      gameState2 = 4;
      setState(2);
   }

   /**
    * Leaves the inner loop at the first differing entry and stops at the first row that fully
    * matches. Example: answerPattern 2,2,1,1,2,1,1,1 fails row 0 at index 0 and matches row 1, so
    * batsmanPower becomes 1 and ammo becomes 50 and 100.
    */
   public static boolean matchesPattern() {
      boolean matched = true;
      int i1 = 0;

      while(i1 < bowlerSpeeds.length) {
         // This is reset for every row, so a scan that finds no match returns the last row's
         // result, false.
         matched = true;
         int i2 = 0;

         while(true) {
            if (i2 >= bowlerSpeeds[i1].length) {
               break;
            }

            if (bowlerSpeeds[i1][i2] != answerPattern[i2]) {
               matched = false;
               break;
            }

            ++i2;
         }

         if (matched) {
            // batsmanPower is written only on a match; otherwise it keeps its earlier value.
            batsmanPower = i1;
            break;
         }

         ++i1;
      }

      if (matched) {
         // Row 3 has no case, so a match on it only sets batsmanPower.
         switch (batsmanPower) {
            case 0:
               ammo[0] = 100;
               ammo[1] = 50;
               break;
            case 1:
               ammo[0] = 50;
               ammo[1] = 100;
               break;
            case 2:
               cardinal = 1;
         }
      }

      return matched;
   }

   /**
    * Builds batterStats2 as 11 distinct entries. Slot 0 comes from baseOrder for the given team.
    * The rest are drawn from batterStats, which holds MenuScreen.slotOrder for aiLevel 0 and the
    * identity 0..10 otherwise.
    */
   private static void shuffleOrder(int team) {
      if (aiLevel == 0) {
         int i2 = 0;

         while(i2 < 11) {
            batterStats[i2] = MenuScreen.slotOrder[i2];
            ++i2;
         }
      } else {
         int i2 = 0;

         while(i2 < 11) {
            batterStats[i2] = i2;
            ++i2;
         }
      }

      batterStats2[0] = baseOrder[team];
      int i1 = 1;

      // Fill the remaining slots with random picks that repeat neither slot 0 nor another slot
      while(i1 < 11) {
         batterStats2[i1] = batterStats[randomInRange(1, 11) - 1];
         int i2 = 0;

         // After a redraw, i2 goes back to 0, so the loop ends only once the pick differs from
         // slot 0 and from every other slot. Later slots are checked too, and they still hold
         // whatever the array held before this call.
         while(i2 < 11) {
            if (i1 != i2 && (batterStats2[i1] == batterStats2[0] || batterStats2[i1] == batterStats2[i2])) {
               batterStats2[i1] = batterStats[randomInRange(1, 11) - 1];
               i2 = 0;
            } else {
               ++i2;
            }
         }

         ++i1;
      }

   }

   // Moves currentBall into slot 1, putting the old slot-1 entry where it was found
   private static void swapHeldItem() {
      // The search starts at index 1, so slot 0 never moves. Example: with currentBall 9 at index
      // 3, slots 1 and 3 trade values.
      int previous = batterStats2[1];
      int index = 1;
      int found = 0;

      while(found == 0) {
         if (batterStats2[index] == currentBall) {
            found = 1;
         } else {
            ++index;
         }

         // If currentBall is absent from slots 1..10, the index stops at 10. Slot 10 then receives
         // the old slot-1 value and its own value is dropped.
         if (index == 11) {
            index = 10;
            found = 1;
         }
      }

      batterStats2[1] = currentBall;
      batterStats2[index] = previous;
   }

   /**
    * Sets timer to 5 unless gameState3 is 24. For a nonzero aiLevel it also picks bowlerType, but
    * only when ballCount2 is 6 and ballResult is false; initState makes the same choice without
    * those two checks.
    */
   private static void prepareTurn() {
      if (gameState3 != 24) {
         if (aiLevel != 0 && ballCount2 == 6 && !ballResult) {
            if (MenuScreen.menuMode == 4) {
               bowlerType = 1;
            } else {
               bowlerType = randomInRange(1, 2);
            }
         }

         timer = 5;
      }
   }

   /**
    * Writes into ballPhysics, fielderPos, baseTrack and fieldTable2, which must already be
    * allocated: at least 11 fielder rows of two, and 2 table rows of six.
    */
   private static void initState() {
      // Uses the same 16-bit shift as ballPhysics[1] below: 19660800 is 300 << 16.
      ballPhysics[2] = 19660800;
      ballPhysics[9] = 0;
      ballPhysics[10] = 0;
      ballPhysics[11] = 0;
      angle = 0;
      angleCounter = 0;
      dirX = 1;
      dirY = -1;
      fired = false;
      flagJ = false;
      ballX = 884;
      ballY = 0;
      dragFactor = 5;
      animTick = 2;
      anim = 0;
      batterIndex = 24;
      lastInput = -1;
      fadeStep = -1;
      ballPathX[0] = 0;
      ballPathX[1] = 800;
      ballPathY[0] = 0;
      ballPathY[1] = 0;
      distanceTick = 3;
      flagR = false;

      // Fielders are copied back first; the step further down only negates x, and only when the
      // batsman variant is 0.
      for(int i1 = 0; i1 < 11; ++i1) {
         fielderPos[i1][0] = baseTrack[i1][0];
         fielderPos[i1][1] = baseTrack[i1][1];
      }

      ballReleased = false;
      active2 = false;
      ballLanded = false;
      setCategory(0);
      counter = 0;
      ballsInOver = 10;
      pitchLength = 2;
      ballInAir = false;
      ballInPlay = false;
      // -655360 is -10 << 16, and the two fieldTable2 rows get it with opposite signs.
      offsetA = -655360;
      accelA = 0;
      accelB = 1;
      fieldTable2[0][0] = -655360;
      fieldTable2[1][0] = 655360;

      for(int i1 = 0; i1 < 2; ++i1) {
         fieldTable2[i1][1] = 65798144;
         fieldTable2[i1][2] = 8323072;
         fieldTable2[i1][3] = 0;
         fieldTable2[i1][4] = 0;
         fieldTable2[i1][5] = 0;
      }

      // The result of isEnabled(currentBall) picks one of two setups. The chosen altitude is
      // shifted by 16 into ballPhysics[1], so -2256 becomes -147849216.
      if (isEnabled(currentBall)) {
         difficulty2 = 0;
         altitude = -3384;
         distance = 0;
      } else {
         difficulty2 = 1;
         altitude = -2256;
         distance = 33;
      }

      ballPhysics[1] = altitude << 16;
      batTimer = 0;
      level = 13;
      bonusTaken = false;
      bonusMode = false;
      ballLimit = 0;
      dirtyFlag = 0;
      flagP = false;
      flagY = false;
      lastChoice = -1;
      dirty = false;
      // A paused call leaves bowlerType and timer as they were.
      if (!paused && gameState3 != 24) {
         if (aiLevel != 0) {
            if (MenuScreen.menuMode == 4) {
               bowlerType = 1;
            } else {
               bowlerType = randomInRange(1, 2);
            }
         }

         timer = 5;
      }

      // activeIndex must be settled before the mirroring test below reads sideOrder[activeIndex].
      if (MenuScreen.menuMode == 4 && aiLevel == 1) {
         activeIndex = 0;
      }

      // Mirror the fielders horizontally for this batsman
      if (playerStats[sideOrder[activeIndex]][0] == 0) {
         for(int i1 = 0; i1 < 11; ++i1) {
            fielderPos[i1][0] = -baseTrack[i1][0];
         }
      }

      courseLine = 0;
      courseOffset = 0;
      offsetF = -44;
      scoreLevel = 0;
      lastLevel = 2;
      flagW = true;
      lastBall = 0;
      frameTime = 0;
      // When gameState3 is 24 the timer block above is skipped, so setSubState receives whatever
      // timer already held.
      if (!paused) {
         setSubState(timer);
      }

      // courseOffset always ends this method at 1; the 0 written above does not survive.
      courseOffset = 1;
      if (playerStats[sideOrder[activeIndex]][0] == 1) {
      }

      cameraPos[0] = 0;
      cameraPos[1] = 884;
   }

   /**
    * Draws the player side's total into ammo and spreads it over slots. With difficultyLevel 0 the
    * total is drawn fresh, from a higher range when byes equals opponentCodes[4]. Otherwise it is
    * the other side's total less a random margin, and that margin is smaller in the same byes
    * case.
    */
   public static void generateTargets() {
      int playerSlot = playerIndex;
      if (difficultyLevel == 0) {
         if (byes == MenuScreen.opponentCodes[4]) {
            ammo[playerSlot] = randomInRange(200, 350);
         } else {
            ammo[playerSlot] = randomInRange(150, 300);
         }
      } else if (byes == MenuScreen.opponentCodes[4]) {
         ammo[playerSlot] = ammo[1 - playerSlot] - randomInRange(10, 15);
      } else {
         ammo[playerSlot] = ammo[1 - playerSlot] - randomInRange(20, 25);
      }

      // This is one less than randomInRange(1, 8). That many slots plus one get a drawn share, and
      // the slot after them receives the remainder.
      batterRuns[playerSlot] = randomInRange(1, 8) - 1;
      int remaining = ammo[playerSlot];
      int i2;
      // Split the total into roughly even random parts, the rest going to the last slot
      for(i2 = 0; i2 <= batterRuns[playerSlot]; ++i2) {
         // The divisor batterRuns - i2 + 2 counts the slots still to fill, including the remainder
         // slot, and the share may vary by 10 either way. Example: a total of 240 with batterRuns
         // 2 gives centres 240/4 = 60, 180/3 = 60 and 120/2 = 60, leaving 60 for slot 3.
         int delta = randomInRange(remaining / (batterRuns[playerSlot] - i2 + 2) - 10, remaining / (batterRuns[playerSlot] - i2 + 2) + 10);
         remaining -= delta;
         ballDeltas0[playerSlot][i2] = delta;
         ballAvailable0[playerSlot][i2] = 0;
         ballDirs[playerSlot][i2] = randomInRange(1, 4) - 1;
      }

      // After the loop i2 equals batterRuns + 1. The last drawn slot is freed again and slot i2
      // takes the remainder, so the two form the active pair and the row still sums to the total.
      ballAvailable0[playerSlot][i2 - 1] = 1;
      ballDirs[playerSlot][i2 - 1] = -1;
      ballDeltas0[playerSlot][i2] = remaining;
      // Raw slot indexes are stored here, not the MenuScreen.slotPermutation entries that
      // resetLevel uses.
      sideOrder[0] = i2 - 1;
      sideOrder[1] = i2;
   }
}
