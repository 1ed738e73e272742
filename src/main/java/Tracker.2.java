/*
 * Loads and frees the match screen's images and binary tables in numbered stages, and rebuilds the
 * per-delivery field state. loadStage is driven through states 1 to 7 in order. Stage 1 sets the
 * ended flag only when no keeper sprites exist, stages 2 to 6 load only while that flag is set,
 * and stage 6 clears it, so the heavy assets load once per full release. Stage 7 always runs and
 * rebuilds fielder positions, lookup tables and working arrays. releaseResources reverses this in
 * two tiers: per-delivery arrays are always dropped, while graphics and trig tables are kept when
 * bowling or battingFirst is set.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Tracker extends FullCanvas implements Runnable {

   public static MIDlet midlet;
   private static Thread thread;
   public static byte[] keyCodes;
   public static int gameState2;
   public static boolean active;
   /**
    * True while stages 2 to 6 still have to load. Stage 1 sets it only when keeperImages is null,
    * and stage 6 clears it, so stages called again later do nothing until a full release has
    * nulled keeperImages.
    */
   private static boolean ended;
   private static Image ballImage;
   private static Image bowlerArrowsImage;
   private static Image backgroundImage;
   private static Image[] bowlerImages;
   private static Image background;
   private static Image backdrop;
   private static Image scoreImage;
   private static Image bannerImage;
   private static Image arrowImage;
   private static Image bailImage;
   private static Image bowlMeterImage;
   private static Image[] fielderImages;
   private static Image[][] batsmanRunImages;
   private static Image[] frameImages;
   private static Image[][] keeperImages;
   private static Image[] batsmanImages;
   private static byte[][] spriteData;
   private static byte[] carFrames;
   private static byte[] bodyFrames;
   private static byte[] bailData;
   private static byte[] clipRects;
   private static byte[] bowlMeterData;
   private static byte[] batData;
   private static byte[] bowlerArrowsData;
   private static byte[] bowlerData;
   private static byte[] batsmanData;
   private static byte[][] batsmanRunData;
   private static short[] atanTable;
   public static int[] angleTable;
   private static int[][] fielderPos;
   private static int[][] fieldTable2;
   private static int[][] nearestPositions;
   private static int[][] baseTrack;
   private static int[] ballPhysics = null;
   private static int[] batsmanScores;
   /**
    * Maps activeIndex to a row of playerStats; column 0 of that row chooses the batsman sprite
    * path and the ±56 batsman offset.
    */
   public static int[] sideOrder = {0, 1};
   public static int ballType;
   public static int currentBall;
   public static int playerIndex;
   private static int activeIndex;
   private static int batsmanVariant;
   private static int deliveryCount;
   private static int batsmanOffset;
   private static int carY;
   private static int altitude;
   private static int ballSpeedIndex;
   private static int ballsInOver;
   private static int aimY;
   private static int[] xOffsets = {-157, -78, 78, 157};
   public static boolean battingFirst;
   public static boolean ballResult;
   private static boolean ballInPlay;
   public static boolean bowling;
   private static boolean ballReleased;
   private static boolean ballLanded;
   public static int[] teamIds = {0, 0};
   public static int ballCount2;
   public static int[][] playerStats;
   public static int aiLevel;
   private static int courseLine;

   /**
    * Must be called with states in ascending order, because later stages read what earlier ones
    * built. Any exception is caught and printed, so a failed stage leaves some fields set and
    * others null, and the method still returns normally.
    */
   private static void loadStage(int state) {
      try {
         switch (state) {
            case 1:
               if (keeperImages == null) {
                  // Set before loading so that stages 2 to 6 on this pass know the assets are
                  // missing.
                  Tracker.ended = true;
                  loadKeeper();
               }
               break;
            case 2:
               if (Tracker.ended) {
                  ballImage = ((BLIC2007) midlet).loadImage("/pbg.png");
                  backgroundImage = ((BLIC2007) midlet).loadImage("/isoPitch.png");
               }
               break;
            case 3:
               if (ended) {
                  bowlerImages = new Image[1];
                  bowlerImages[0] = ((BLIC2007) midlet).loadImage("/duck.png");
                  loadBowler();
                  background = ((BLIC2007) midlet).loadImage("/umpire.png");
               }
               break;
            case 4:
               if (ended) {
                  scoreImage = null;
                  // The score strip is drawn into a mutable 128x13 image instead of being loaded
                  // from a file. Its white dividers mirror each other about the centre: 10 pairs
                  // with 118, and 20 pairs with 108.
                  scoreImage = Image.createImage(128, 13);
                  Graphics g = scoreImage.getGraphics();
                  g.setColor(176, 176, 88);
                  g.fillRect(0, 0, 128, 13);
                  g.setColor(0xFFFFFF);
                  g.drawLine(20, 0, 20, 13);
                  g.drawLine(108, 0, 108, 13);
                  g.drawLine(10, 0, 10, 13);
                  g.drawLine(118, 0, 118, 13);

                  Tracker.bowlerData = loadBytes("/bowler.bin", 687);

                  Tracker.arrowImage = ((BLIC2007) midlet).loadImage("/noball.png");
                  Tracker.bailImage = ((BLIC2007) midlet).loadImage("/bowlmarker.png");
                  Tracker.backdrop = ((BLIC2007) midlet).loadImage("/hawkeye.png");
                  Tracker.bowlMeterImage = ((BLIC2007) midlet).loadImage("/bowlmeter.png");
                  loadBatsmanRun();
               }
               break;
            case 5:
               if (ended) {
                  spriteData = new byte[2][];
                  spriteData[0] = loadBytes("/keeper.bin", 483);
                  // Depends on stage 1, since keeperImages[1] holds the loadSprite set that
                  // loadKeeper built there. The offsets table is derived for 40 entries of the
                  // loaded keeper data.
                  spriteData[1] = decodeSpriteOffsets(keeperImages[1], spriteData[0], 40);

                  System.gc();

                  bowlerArrowsImage = ((BLIC2007) midlet).loadImage("/bowlerarrows.png");
                  bannerImage = ((BLIC2007) midlet).loadImage("/wickets.png");

                  ((BLIC2007) midlet).loadImage("/gametopbar.png");
               }
               break;
            case 6:
               if (ended) {
                  batsmanRunData = new byte[2][75];
                  batsmanRunData[0] = loadBytes("/batsmanrun.bin", 75);

                  loadBytes("/batsmanrun.bin", 75);

                  // Depends on stage 4, which built batsmanRunImages through loadBatsmanRun before
                  // this decode.
                  batsmanRunData[1] = decodeSpriteOffsets(batsmanRunImages[1], batsmanRunData[0], 6);

                  System.gc();

                  carFrames = loadBytes("/wickets.bin", 66);

                  bailData = loadBytes("/bowlmarker.bin", 60);
                  bodyFrames = loadBytes("/duck.bin", 39);
                  bowlMeterData = loadBytes("/bowlmeter.bin", 30);
                  batData = loadBytes("/gametopbar.bin", 12);

                  fielderImages = new Image[2];
                  // Slot 0 is a blank mutable 72x27 image for drawing into later; slot 1 stays
                  // null.
                  fielderImages[0] = Image.createImage(72, 27);
                  fielderImages[1] = null;
                  clipRects = loadBytes("/umpire.bin", 16);
                  bowlerArrowsData = loadBytes("/bowlerarrows.bin", 8);

                  // Clearing the flag ends the one-time load. Only a release that nulls
                  // keeperImages lets stage 1 turn it back on.
                  ended = false;
                  System.gc();
               }
               break;
            case 7:
               // positions are kept as 16.16 fixed-point values
               fielderPos = new int[11][2];
               // The shorts hold 9 fielders times 2 coordinates for each ballType, so each
               // ballType reads its own block of 18. For example, ballType 1 and i = 2 read bs[18]
               // and bs[19]. The x value is negated, and both values are shifted into 16.16 form.
               short[] bs = loadShorts("/fielderpos.bin", 252);


               // Slots 0 and 1 always sit at x = 0. Slot 1's depth comes from altitude, while
               // slots 2 to 10 come from the table.
               fielderPos[0][0] = 0;
               fielderPos[0][1] = 1949 << 16;
               fielderPos[1][0] = 0;
               fielderPos[1][1] = altitude << 16;

               for (int i = 2; i < 11; i++) {

                  fielderPos[i][0] = -(bs[ballType * 9 * 2 + (i - 2) * 2] << 16);
                  fielderPos[i][1] = (bs[ballType * 9 * 2 + (i - 2) * 2 + 1] << 16);
               }

               System.gc();

               // Keeps a copy of every starting position, taken before swapHeldItem runs.
               baseTrack = new int[11][2];
               for (int i = 0; i < 11; i++) {
                  baseTrack[i][0] = fielderPos[i][0];
                  baseTrack[i][1] = fielderPos[i][1];
               }

               swapHeldItem();

               // Built only once and freed only by a full release. It holds 1024 decoded entries
               // plus 8 raw shorts copied from bs3[24..31] into slots 1024 to 1031. The loop
               // passes bs3 pairs (0,1), (2,3) … (14,15) with j = 0, 128 … 896, so each pair fills
               // one 128-entry segment.
               if (atanTable == null) {
                  atanTable = new short[1032];
                  short[] bs3 = loadShorts("/atan.bin", 64);
                  System.arraycopy(bs3, 24, atanTable, 1024, 8);
                  int j = 0;
                  for (int i = 0; i < 16; j += 128) {
                     decodeTable(bs3, bs3[i], j, bs3[i + 1]);
                     i += 2;
                  }

                  System.gc();

                  loadSinTable();
               }

               ballPhysics = new int[12];
               fieldTable2 = new int[2][6];
               nearestPositions = new int[2][2];
               batsmanScores = new int[2];

               // project3D returns screen coordinates. Element 1 is kept as carY here, and element
               // 0 of the batsman-position projection becomes aimY.
               int[] coords = project3D(0, 1004, 0);
               carY = coords[1];

               // Uses the same ±56 choice as loadBatsman, so aimY is right even when the sprites
               // are not reloaded below.
               batsmanOffset = playerStats[sideOrder[activeIndex]][0] == 1 ? -56 : 56;
               coords = project3D(batsmanOffset, 1400, 0);
               aimY = coords[0];
               // For example, lineHeights[1] = 10 gives -(12 * 2) = -24.
               Tracker.courseLine = -((MenuScreen.lineHeights[1] + 2) * 2);
               buildInfoImages();
               MenuScreen.particles = new int[10][4];

               // ballsInOver is forced to 1 only when ballCount2 is 6 and ballResult is false;
               // otherwise it keeps its earlier value.
               if (ballCount2 == 6 && !ballResult) {
                  ballsInOver = 1;
               }

               // This applies only when aiLevel is 0. In menuMode 4 with a disabled currentBall,
               // index 0 is forced. Otherwise ballSpeedIndex becomes the first index setShotIndex
               // accepts; if 0 and 1 are refused, it becomes 2. With a nonzero aiLevel, both are
               // left unchanged.
               if (MenuScreen.menuMode == 4 && aiLevel == 0 && !isEnabled(currentBall)) {
                  setShotIndex(0);
                  ballSpeedIndex = 0;
               } else if (aiLevel == 0) {
                  int i;
                  for (i = 0; !setShotIndex(i); ++i);
                  ballSpeedIndex = i;
               }

               // reload the batsman sprites if the batsman variant changed
               if (batsmanImages == null || batsmanVariant != playerStats[sideOrder[activeIndex]][0]) {
                  loadBatsman();
               }

               break;
         }
      } catch (Exception e) {
         // The exception is swallowed here, so callers cannot tell a failed stage from a finished
         // one.
         System.out.println("ERROR LOADING SOMETHING");
      }

   }

   /**
    * Drops the previous sprites and collects garbage before allocating the new ones, so both sets
    * are not held at once. Both images are recoloured from the shared palette with the batting
    * team's id. Variant 1 decodes the raw PNG bytes with loadPaletteImage and keeps batsman.bin
    * unchanged; any other variant uses loadSprite and derives 80 offset entries from the images.
    * It records batsmanVariant so that stage 7 reloads only when the column value changes.
    */
   private static void loadBatsman() {
      if (batsmanImages != null) {
         batsmanImages[0] = null;
         batsmanImages[1] = null;
         batsmanImages[2] = null;
      }

      batsmanImages = null;
      batsmanData = null;
      System.gc();

      byte[] pal = loadBytes("/batsmanpal.bin", 1608);
      batsmanImages = new Image[3];

      if (playerStats[sideOrder[activeIndex]][0] == 1) {
         byte[] imgBytes = loadBytes("/batsman0.png", 58589);
         batsmanImages[0] = loadPaletteImage(imgBytes, pal, 58589, teamIds[playerIndex]);

         imgBytes = loadBytes("/batsman1.png", 9578);
         batsmanImages[1] = loadPaletteImage(imgBytes, pal, 9578, teamIds[playerIndex]);

         batsmanData = loadBytes("/batsman.bin", 963);
         batsmanOffset = -56;
      } else {
         batsmanImages[0] = loadSprite("/batsman0", 58589, pal, teamIds[playerIndex]);
         batsmanImages[1] = loadSprite("/batsman1", 9578, pal, teamIds[playerIndex]);

         byte[] offsetData = loadBytes("/batsman.bin", 963);
         batsmanData = decodeSpriteOffsets(batsmanImages, offsetData, 80);
         batsmanOffset = 56;
      }

      // Recomputes aimY with the offset just chosen, keeping it consistent with the sprites now
      // loaded.
      int[] coords = project3D(batsmanOffset, 1400, 0);
      aimY = coords[0];

      batsmanVariant = playerStats[sideOrder[activeIndex]][0];
      System.gc();
   }

   /**
    * Colours the keeper with the opposing team's id, teamIds[1 - playerIndex]. For each frame
    * file, row 0 gets a loadPaletteImage copy and row 1 gets a loadSprite copy. Stage 5 later
    * derives its offset table from row 1.
    */
   private static void loadKeeper() {
      if (keeperImages != null) {
         for (int i = 0; i < 1; ++i) {
            keeperImages[0][i] = null;
            keeperImages[1][i] = null;
         }

         keeperImages[0] = null;
         keeperImages[1] = null;
      }

      if (keeperImages != null) {
         keeperImages[0] = null;
         keeperImages[1] = null;
      }

      keeperImages = null;
      System.gc();

      // The old arrays were nulled and collected just above, so these large reads do not coexist
      // with the previous sprites.
      byte[] imgBytes = loadBytes("/keeper0.png", 13757);
      byte[] pal = loadBytes("/batsmanpal.bin", 1608);
      keeperImages = new Image[2][3];
      keeperImages[0][0] = loadPaletteImage(imgBytes, pal, 13757, teamIds[1 - playerIndex]);
      keeperImages[1][0] = loadSprite("/keeper0", 13757, pal, teamIds[1 - playerIndex]);

      imgBytes = loadBytes("/keeper1.png", 8987);
      keeperImages[0][1] = loadPaletteImage(imgBytes, pal, 8987, teamIds[1 - playerIndex]);
      keeperImages[1][1] = loadSprite("/keeper1", 8987, pal, teamIds[1 - playerIndex]);
      System.gc();
   }

   /**
    * Uses the opposing team's colours like the keeper. Only frameImages[0] is filled; slot 1 stays
    * null.
    */
   private static void loadBowler() {

      if (frameImages != null) {
         frameImages[0] = null;
         frameImages[1] = null;
      }
      frameImages = null;
      System.gc();

      byte[] imgBytes = loadBytes("/bowler.png", 2604);
      byte[] pl = loadBytes("/batsmanpal.bin", 1608);

      frameImages = new Image[2];
      frameImages[0] = loadPaletteImage(imgBytes, pl, 2604, teamIds[1 - playerIndex]);
      System.gc();
   }

   /**
    * Uses its own palette file, batrunpal.bin, and the batting team's id. Row 0 comes from
    * loadPaletteImage and row 1 from loadSprite, and stage 6 decodes offsets against row 1.
    */
   private static void loadBatsmanRun() {
      if (batsmanRunImages != null) {
         batsmanRunImages[0][0] = null;
         batsmanRunImages[0] = null;
         batsmanRunImages[1][0] = null;
         batsmanRunImages[1] = null;
      }

      batsmanRunImages = null;
      System.gc();

      byte[] imgBytes = loadBytes("/batsmanrun.png", 407);
      byte[] pl = loadBytes("/batrunpal.bin", 1608);

      batsmanRunImages = new Image[2][1];
      batsmanRunImages[0][0] = loadPaletteImage(imgBytes, pl, 407, teamIds[playerIndex]);
      batsmanRunImages[1][0] = loadSprite("/batsmanrun", 407, pl, teamIds[playerIndex]);
      System.gc();
   }

   /**
    * Every nested slot is cleared before its container, so no reference to an element outlives the
    * release. Sprites, images and per-stage byte tables go only when neither bowling nor
    * battingFirst is set. Because keeperImages ends up null in that case, the next stage 1 turns
    * ended back on and the full load repeats.
    */
   private static void releaseResources() {
      if (!(bowling || battingFirst)) {
         if (batsmanImages != null) {
            batsmanImages[0] = null;
            batsmanImages[1] = null;
            batsmanImages[2] = null;
         }

         batsmanImages = null;
         batsmanData = null;

         if (keeperImages != null) {
            for (int i = 0; i < 1; ++i) {
               keeperImages[0][i] = null;
               keeperImages[1][i] = null;
            }

            keeperImages[0] = null;
            keeperImages[1] = null;
         }

         if (keeperImages != null) {
            keeperImages[0] = null;
            keeperImages[1] = null;
         }

         keeperImages = null;
         ballImage = null;
         backgroundImage = null;

         if (bowlerImages != null) {
            bowlerImages[0] = null;
         }

         bowlerImages = null;

         if (frameImages != null) {
            frameImages[0] = null;
            frameImages[1] = null;
         }

         frameImages = null;
         background = null;
         scoreImage = null;
         bowlerData = null;
         arrowImage = null;
         bailImage = null;
         backdrop = null;
         bowlMeterImage = null;

         if (batsmanRunImages != null) {
            batsmanRunImages[0][0] = null;
            batsmanRunImages[0] = null;
            batsmanRunImages[1][0] = null;
            batsmanRunImages[1] = null;
         }

         batsmanRunImages = null;

         if (spriteData != null) {
            spriteData[0] = null;
            spriteData[1] = null;
         }

         spriteData = null;
         bowlerArrowsImage = null;
         bannerImage = null;

         if (batsmanRunData != null) {
            batsmanRunData[0] = null;
            batsmanRunData[1] = null;
         }

         batsmanRunData = null;
         carFrames = null;
         bailData = null;
         bodyFrames = null;
         bowlMeterData = null;
         batData = null;

         if (fielderImages != null) {
            fielderImages[0] = null;
            fielderImages[1] = null;
         }

         fielderImages = null;
         clipRects = null;
         bowlerArrowsData = null;
      }

      // Always dropped, since stage 7 rebuilds these on every call regardless of the flags.
      fielderPos = null;
      baseTrack = null;

      // The trig tables follow the same condition as the graphics. When they are kept, stage 7
      // skips rebuilding atanTable because it is not null.
      if (!(bowling || battingFirst)) {
         atanTable = null;
         angleTable = null;
      }

      ballPhysics = null;
      fieldTable2 = null;
      nearestPositions = null;
      batsmanScores = null;
      MenuScreen.particles = null;

      System.gc();
   }
}
