/*
 * Static drawing routines for a ball-game match screen on a 176×220 Canvas, centred on (88, 110),
 * working on shared static fields that other code fills in. Two fixed-point projections turn
 * ground coordinates into screen points. drawEnv uses them to paint the ball, its shadow, markers
 * and sprite sequences, ordered so that whichever is nearer the viewer is painted last.
 * renderOffscreen composes score strips into ANIM_IMAGES1 images; updateSlide moves them and
 * drawOffscreenBuffers slides them on screen. drawMessageAnimation, drawButtons, drawLabelBox and
 * drawInfoPanel draw boxed text. Each method first compares one constant with KeyTable.fKeys and
 * does nothing when they differ.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and method is static, so all instances share one drawing state, and
 * renderOffscreen's images persist between frames.
 */
public final class GameData extends Canvas implements Runnable
{
    public static int messageState;
    public static int gameSetting;
    public static int gameEdition = 0;

    /**
     * Two sprite banks indexed by side (0 or 1), chosen in drawEnv by comparing the ball's x with
     * anim_limit3.
     */
    private static Image ANIM_IMAGES0[][];
    private static byte ANIM_BUFFER0[][];
    private static Image ANIM_IMAGES2[];
    private static byte ANIM_BUFFER7[];
    private static Image ANIM_BACK;
    private static Image ANIM_IMAGE7;
    private static byte enemy_buffer[];
    private static Image bgImage;
    private static byte bgFrames[];
    /**
     * Start time in milliseconds for drawInfoPanel's 3000 ms title phase.
     */
    private static int s_counter;
    private static byte ANIM_BUFFER1[];
    private static Image ANIM_IMAGES1[];
    private static Graphics anim_batter;
    private static byte ANIM_BUFFER3[];
    private static byte ANIM_BUFFER5[];
    private static Image bg_banner1;
    private static Image overlayStrip;
    private static Image bannerA;
    private static Image anim_cloud;
    private static byte ANIM_BUFFER6[];
    public static int m_fight;
    private static int pendingState;
    private static int selectedLine;
    private static int boxHalfWidth;
    private static int boxHalfHeight;
    /**
     * Phase of the message box: 1 widen, 2 grow taller, 3 static with highlight, 4 shrink height,
     * 5 shrink width, 0 closed; 6 is a static two-line variant with its own title.
     */
    private static int ANIM_MAX_MO;
    /**
     * Ball position in 16.16 fixed point (x, depth, height); every reader shifts right by 16
     * first.
     */
    private static int ballPos[];
    private static int spherePos[];
    private static int ANIM_I;
    public static int NUMBERS_LINES[];
    public static int ANIM_BUFFER2[][];
    public static int batting_array[][];
    private static int catch_index;
    private static int anim_index;
    private static int ANIM_TEMP;
    private static boolean ANIM_FLAG;
    private static int baseY;
    private static int anim_limit1;
    private static int batterPosition;
    private static int fielderFrame;
    private static int anim_limit3;
    private static int ANIM_TIMER;
    private static int trial_gate;
    private static boolean shouldDrawField;
    private static int bounds[][];
    private static boolean catchHeld;
    private static int bailIndex;
    private static int stumpsTimer;
    public static int batter_idx;
    private static int ANIM_TIMEZZ;
    private static int anim_idx2;
    private static int matchType;
    private static int bwler_idx[];
    public static int replacement;
    public static int playerNumbers[];
    public static int anim_mo;
    public static int anim_idx1;
    public static int m_current;
    public static int playCount[];
    public static int ontb_state[];
    private static int catch_array;
    private static int t_button;
    private static int travelZ;
    private static boolean f_training;
    private static boolean f_displayed;
    private static int sphere_stage;
    /**
     * Vertical slide offset of the second score strip, bounded by ANIM_BUFFER6[0x0d] in
     * updateSlide.
     */
    private static int ANIM_WIDTH;
    private static int replIndex;
    private static boolean replVis;
    private static int anim_clock;
    private static Image bg_banner3;

    /**
     * Each constant is compared with the KeyTable.fKeys entry at its own index (checkCode0 with 0,
     * gate1 with 1, and so on) at the top of one or more methods below.
     */
    public static int checkCode0 = 115; 
    public static int gate1 = 13093; 
    public static int checkCode2 = 59246; 
    public static int gate3 = 60700; 
    public static int checkCode4 = 13093; 
    public static int checkCode6 = 0xcf6b; 
    public static int gate7 = 0xf03a; 

    /**
     * Draws the message box and advances its open/close animation by one step per call, so the
     * size change happens only through repeated frames.
     */
    private static void drawMessageAnimation(Graphics ggg)
    {
        if (gate7 != KeyTable.fKeys[7])
        {
            return;
        }
        int numLines = 0;
        // Only the three-line layout adds the record 88 line; layout 6 and the listed menu modes
        // always use two lines.
        if (pendingState != 5 || MenuScreen.menuMode == 4 || MenuScreen.menuMode == 6 || MenuScreen.menuMode == 7 || MenuScreen.menuMode == 5 || ANIM_MAX_MO == 6)
            numLines = 2;
        else
            numLines = 3;
        
        // (boxHalfHeight + 5) << 1 parses as a shift of the sum, so the box and its clip stay
        // vertically centred on 110; e.g. boxHalfHeight 20 gives top 85 and height 50.
        int ggY = 110 - boxHalfHeight - 5;
        drawBox(ggg, 88 - boxHalfWidth, ggY, boxHalfWidth << 1, boxHalfHeight + 5 << 1);
        ggg.setClip(88 - boxHalfWidth, ggY, boxHalfWidth << 1, boxHalfHeight + 5 << 1);
        ggY += 5;
        
        
        // The title is drawn only in the static phases; while the width is still changing (phases
        // 1 and 5) it is skipped.
        if (ANIM_MAX_MO != 1 && ANIM_MAX_MO != 5)
        {
            if (ANIM_MAX_MO == 6)
            {
                MenuScreen.setFontIndex(7);
                int offset = MenuScreen.getRecordOffset(78, 0);
                MenuScreen.drawField(ggg, offset, 88, ggY, 17, false);
            }
            else
            {
                MenuScreen.setFontIndex(2);
                if (bg_banner3 != null)
                {
                   ggg.drawImage(bg_banner3, 88, ggY, 17);
                }
            }
        }
        // Body lines start below a font-2 title line plus two font-7 line heights.
        int ggY2 = ggY + MenuScreen.fontHeights[2];
        MenuScreen.setFontIndex(7);
        
        int offsetY = MenuScreen.fontHeights[7];
   
        
        ggY2 += offsetY << 1;
        
        
        // Only phases where the box is fully open (3 and 6) show the selection bar; selectedLine
        // steps it down by one line pitch, 5 + offsetY.
        if (ANIM_MAX_MO == 3 || ANIM_MAX_MO == 6)
        {
            // MIDP setColor takes the low 24 bits as RGB, so the leading ff byte has no effect.
            ggg.setColor(0xffb4c850);
            ggg.fillRect(8, ggY2 + selectedLine * (5 + offsetY), 160, offsetY + 1);
        }
        
       if (ANIM_MAX_MO == 6)
       {
           MenuScreen.drawField(ggg, MenuScreen.getRecordOffset(77, 0), 88, ggY2, 17, false);
           MenuScreen.drawField(ggg, MenuScreen.getRecordOffset(76, 0), 88, ggY2 + (5 + offsetY), 17, false);
           
       }
       else 
       {
            MenuScreen.drawField(ggg, MenuScreen.getRecordOffset(90, 0), 88, ggY2, 17, false);
            ggY2 += 5 + offsetY;
            MenuScreen.drawField(ggg, MenuScreen.getRecordOffset(91, 0), 88, ggY2, 17, false);
            if (numLines == 3)
            {
                ggY2 += 5+offsetY;
                MenuScreen.drawField(ggg, MenuScreen.getRecordOffset(88, 0), 88, ggY2, 17, false);
            }
       }

        // Phase transitions: width grows by 8 until at least 78, e.g. from 0 it takes ten steps to
        // reach 80, then height grows by 4 until it reaches offsetY*(numLines+1); closing reverses
        // this.
        switch(ANIM_MAX_MO)
        {
            case 1:
                if (boxHalfWidth < 78)
                {
                    boxHalfWidth += 8;
                }
                else
                {
                    ANIM_MAX_MO = 2;
                }
            break;
            // When the width has shrunk to 1 or less the box closes, hands pendingState to
            // setSubState and clears messageState.
            case 5:
                if (boxHalfWidth > 1)
                {
                    boxHalfWidth -= 8;
                }
                else
                {
                    ANIM_MAX_MO = 0;
                    setSubState(pendingState) ;
                    messageState = 0 ;
                }
            break;
            case 4:
                if (boxHalfHeight > 9)
                {
                    boxHalfHeight -= 4;
                }
                else
                {
                    ANIM_MAX_MO = 5;
                }
            break;
            case 2:
                if (boxHalfHeight < offsetY * (numLines + 1))
                {
                    boxHalfHeight += 4;
                }
                else
                {
                    ANIM_MAX_MO = 3;
                }
            break;
        }
    }

    /**
     * Draws one frame of a packed sprite animation at (animX, animY) by clipping and drawing each
     * of its pieces.
     */
    private static void drawAnimSequence(Graphics cGraph, int animationIx, byte data[], int animX, int animY, Image images[])
    {
        if (gate3 != KeyTable.fKeys[3])
        {
            return;
        }
        // Animation headers start at byte 3 and take 5 bytes: piece count, an unused byte, a
        // signed x shift, and a little-endian offset to the pieces; e.g. animation 2 reads bytes
        // 13, 15, 16 and 17.
        int runner = animationIx * 5 + 3;
        byte bb1 = data[runner + 0];

        byte bb2 = data[runner + 2];
        // The two offset bytes are masked to 0–255 before combining so sign extension cannot
        // corrupt the offset.
        int offset = data[runner + 3] & 255 | (data[runner + 4] & 255) << 8;
        
        cGraph.setClip(0, 0, 176, 220);


        // Each piece is 7 bytes: image index, source x, source y, width, height, dest x, dest y;
        // the loop advances 7 per piece.
        for (int bb3 = 0; bb3 < bb1; ++bb3)
        {
            int coordX = (data[offset + 5] & 255) + bb2;
            int coordY = data[offset + 6] & 255;
            
            // Clipping to the piece size and shifting the whole image by its source corner draws
            // just that region, the MIDP way of drawing a sub-image; anchor 20 is TOP|LEFT.
            cGraph.setClip(animX + coordX, animY + coordY, data[offset + 3] & 255, data[offset + 4] & 255);
            cGraph.drawImage(images[data[offset + 0]], animX + coordX - (data[offset + 1] & 255), animY + coordY - (data[offset + 2] & 255), 20);
            
            offset += 7;
        }
    }

    /**
     * Perspective projection of a ground point (x right, y depth, z height) to screen pixels, in
     * integer fixed-point.
     */
    private static int [] to3DPosition(int x, int y, int z)
    {
        if (checkCode4 != KeyTable.fKeys[4])
        {
            return null;
        }
        int[] result = {0, 0};
        // The viewpoint sits at y -3267, z 645, and 884 is further subtracted from y so depth 884
        // lines up with the screen centre.
        int[] alp = {0, -3267, 645};
        int kFactor = 12694;
        int cosKf = 64297;
        int coordX = x - alp[0];
        int coordY = y - alp[1] - 884;
        int coordZ = z - alp[2];
        // x is scaled by 256 here because the depth term below is also scaled by 256 (coefficients
        // in 1/65536 units, shifted by 8), keeping the ratio in pixels.
        coordX <<= 8;
        // y and z are mixed with the two coefficients in the form of a 2D rotation; dX is the
        // distance along the view axis and dY the vertical screen component.
        int dX = cosKf*coordY - kFactor*coordZ >> 8;
        int dY = -(kFactor*coordY + cosKf*coordZ) >> 8;
        // Dividing by dX gives the perspective shrink. Example: (0, 884, 0) gives dX 852523 and dY
        // 1, so both results are 0 and the point lands on (88, 110).
        int newX = (coordX*24*176)/dX >> 2;
        int newY = (dY*24*176)/dX >> 2;


        result[0] = newX + 88;
        result[1] = newY + 110;
        return result;
    }

    /**
     * Flat oblique projection with no perspective: rotates and squashes (x, y) with fixed 16.16
     * coefficients, scales by 85/5182, and lifts the point by z/32 above centerY.
     */
    public static int [] project3D(int x, int y, int z, int centerY)
    {
        if (gate7 != KeyTable.fKeys[7])
        {
            return null;
        }
        int[] ret = {0, 0};
        int coef4 = -42996;
        int coef5 = -44695;
        int coef6 = -47930;
        
        // Negating y before mixing makes x2 = (x*coef6 + y*coef5) >> 16.
        int x2 = x*coef6 - (-y)*coef5 >> 16;
        int y2 = (x*coef5 + (-y)*coef6 >> 16) * coef4 >> 16;
        // Example: x 1000, y 0 gives x2 -732 and y2 447, so the point lands at (100, centerY + 7);
        // z 64 would lift it 2 pixels.
        int eX = -(x2*85) / 5182;
        int eY = (y2*85) / 5182;
        
        ret[0] = eX + 88;
        ret[1] = eY + centerY - (z >> 5);
        
        return ret;
    }

    /**
     * Paints the field background, then the fielder, markers, ball and other figure in depth
     * order, and overlays the score strips.
     */
    private static void drawEnv(Graphics g)
    {
       if (checkCode2 != KeyTable.fKeys[2])
       {
           return;
       }
       sphere_stage = 0;
       // The projected spherePos is the anchor for the figures; subtracting 88 and 110 below is
       // needed because drawAnimSequence adds its own coordinates to the anchor.
       int c1[] = to3DPosition(spherePos[0], spherePos[1], 0);
       int cameraX = c1[0];
       int cameraY = c1[1];
       g.setColor(0x85a551);
       g.fillRect(0, 0, 176, 220);

       
       // Anchor 0x20|0x01 is BOTTOM|HCENTER, so the backdrop sits on the bottom edge, centred.
       g.drawImage(ANIM_BACK, 88, 220, 0x20 | 0x01);
       // Each figure is drawn here, before the ball, only when the ball's depth is at or nearer
       // than the figure's fixed depth (1700, 1004, 884); otherwise it is drawn after the ball
       // further down.
       if (MenuScreen.menuMode != 4 && ballPos[1] >> 16 <= 1700)
       {
            
            // Side 0 when the ball is left of anim_limit3, side 1 otherwise, selecting
            // ANIM_BUFFER0/ANIM_IMAGES0 bank.
            int side = (ballPos[0] >> 16 < anim_limit3) ? 0 : 1;
            
            drawAnimSequence(g, fielderFrame, ANIM_BUFFER0[side], batterPosition - 88, cameraY - 110, ANIM_IMAGES0[side]);
       }
       
       
       if (ballPos[1] >> 16 <= 1004)
       {
          
          drawEnemies(g);
       }
       if (ballPos[1] >> 16 <= 884)
       {
          if (baseY == 884 || baseY == -884)
          {
             
             drawAnimSequence(g, anim_index, ANIM_BUFFER7, cameraX - 88, cameraY - 110, ANIM_IMAGES2); 
          }
       }
       // The ball is drawn only once its depth is positive and travelZ is -1.
       if (ballPos[1] > 0 && travelZ == -1)
       {
          //draw ball
          int zoom = 0x10000 - ballPos[1] / 2256;
          // zoom falls linearly with depth: at depth 1128 (ballPos[1] about 73.9 million) zoom is
          // 32768, half size, giving 3 pixels; size never drops below 3.
          int size = 6 * zoom >> 16;
          if (size < 3)
          {
                size = 3; 
          }

          g.setClip(0, 0, 176, 220);
          int c2[] = to3DPosition(ballPos[0] >> 16, ballPos[1] >> 16, 0);
          int eX = c2[0];
          int eY = c2[1];

          //ball shadow
          g.setGrayScale(0);
          // The shadow is projected at height 0 and is flattened to 3*zoom high, and the ball uses
          // its real height ballPos[2].
          g.fillArc(eX - (2 * zoom >> 16), eY - (2 * zoom >> 16), size, 3 * zoom >> 16, 0, 360);
          
          int c3[] = to3DPosition(ballPos[0] >> 16, ballPos[1] >> 16, ballPos[2] >> 16);
          eX = c3[0];
          eY = c3[1];
          g.setGrayScale(0xff);
          // Beyond depth 734 the ball becomes a fixed 2×2 dot instead of a scaled circle.
          if ((ballPos[1] >> 16) > 734)
          {
              g.fillRect(eX - 1, eY - 1, 2, 2);
          }
          else
          {
              g.fillArc(eX - (2 * zoom >> 16), eY - (2 * zoom >> 16), size, size, 0, 360);
          }
       }
       
       if (MenuScreen.menuMode != 4 && ballPos[1] >> 16 > 1700)
       {
            
            int side = (ballPos[0] >> 16 < anim_limit3) ? 0 : 1;
            drawAnimSequence(g, fielderFrame, ANIM_BUFFER0[side], batterPosition - 88, cameraY - 110, ANIM_IMAGES0[side]);
       }
       
       if (ballPos[1] >> 16 > 1004)
       {
          
          drawEnemies(g);
       }
       if (ballPos[1] >> 16 > 884)
       {
          
          if (baseY == 884 || baseY == -884)
          {
             
             drawAnimSequence(g, anim_index, ANIM_BUFFER7, cameraX - 88, cameraY - 110, ANIM_IMAGES2); 
          }
       }

       
       // The strips are drawn last so they stay on top of the field.
       drawOffscreenBuffers(g);
    }

    /**
     * Rebuilds the score strip images in ANIM_IMAGES1[0] and [1], and builds ANIM_IMAGES1[2] once;
     * ANIM_IMAGES1 must already hold mutable images for getGraphics.
     */
    private static void renderOffscreen()
    {
       if (checkCode6 != KeyTable.fKeys[6])
       {
           return;
       }
       anim_batter = ANIM_IMAGES1[0].getGraphics();
       
       anim_batter.setColor(0x85a551);
       
       anim_batter.fillRect(0, 0, 176, 220);
       
       // Anchor 0x10|0x04 is TOP|LEFT, shifting the backdrop so a matching slice shows behind the
       // strip.
       anim_batter.drawImage(ANIM_BACK, -91, -2, 0x10 | 0x04);
       
       
       drawSegmentedBar(anim_batter, 0, 0, 0x0c);
       
       // k is the pixel width of record 0x5c in font 3 and is used below as the width of one
       // digit.
       int k = MenuScreen.stringWidth(3, MenuScreen.getRecordOffset(0x5c, 0)); 

       anim_batter.setClip(0, 0, 176, 220);
       MenuScreen.setFontIndex(3);
       int offset = MenuScreen.getRecordField(4, playerNumbers[m_current]);

       
       MenuScreen.drawField(anim_batter, offset, 5, -4, 20, false);
       
       // kk holds one digit plus a gap, or two when ontb_state has two digits.
       int kk = k + 1;
       if (ontb_state[m_current] >= 10)
          kk += k + 1;

       
       // number of digits of the score
       int alignment = (playCount[m_current] >= 100) ? 3 : (playCount[m_current] >= 10) ? 2 : 1;
       
       // Right-aligns the score inside 85 pixels. Example: playCount 45, ontb_state 3, k 6:
       // alignment 2, kk 7, offset 85 - (7 + 18 + 1) - 3 = 56.
       offset = 85 - (kk + ((alignment + 1) * k + alignment - 1));
       

       offset -= 3;
       // Edition 0 draws playCount, separator, ontb_state; other editions draw ontb_state first,
       // moving past one or two digits before the separator.
       if (gameEdition == 0)
       {
           MenuScreen.drawNumber(anim_batter, playCount[m_current], offset, -4, 20);
           
           offset += (alignment * k + alignment - 1);
           int offset2 = MenuScreen.getRecordOffset(0x5d, 0);
           MenuScreen.drawField(anim_batter, offset2, offset, -4, 20, false);
           MenuScreen.drawNumber(anim_batter, ontb_state[m_current], offset + k, -4, 20);
       }
       else
       {
           MenuScreen.drawNumber(anim_batter, ontb_state[m_current], offset, -4, 20);
           offset += k;
           if (ontb_state[m_current] >= 10)
              offset += k + 1;
           int offset2 = MenuScreen.getRecordOffset(0x5d, 0);
           MenuScreen.drawField(anim_batter, offset2, offset, -4, 20, false);
           MenuScreen.drawNumber(anim_batter, playCount[m_current], offset + k, -4, 20);
       }
      
       
       // The second strip uses bar type 0, whose height ANIM_BUFFER6[1] drawOffscreenBuffers adds
       // to its clip.
       anim_batter = ANIM_IMAGES1[1].getGraphics();
       drawSegmentedBar(anim_batter, 0, 0, 0x0);
       int yPos = -1;
       MenuScreen.setFontIndex(4);
       anim_batter.setClip(0, 0, 176, 220);

       
       if (m_fight != 0x0a && m_fight != 0x05 && m_fight != 0x09)
       {
          // For the first 40 clock ticks after anim_limit1, when ANIM_FLAG is set, the strip shows
          // anim_idx2 and a scaled copy instead of the anim_mo line.
          if (ANIM_FLAG && (anim_clock-anim_limit1) < 40)
          {
             
             offset = MenuScreen.getRecordOffset(0x76, 0);; 
             MenuScreen.drawField(anim_batter, offset, 5, yPos, 20, false);
             int offset2 = MenuScreen.getRecordOffset(0x78, 0);;
             MenuScreen.drawField(anim_batter, offset2, 83, yPos, 24, false);
             
             MenuScreen.drawNumber(anim_batter, anim_idx2, 83 - k * 3 - 3, yPos, 24);
             yPos += (MenuScreen.fontHeights[4] - 2);
             offset2 = MenuScreen.getRecordOffset(0x79, 0);;
             MenuScreen.drawField(anim_batter, offset2, 83, yPos, 24, false);
             
             // Multiplying by 412 and shifting by 8 scales by 412/256; e.g. anim_idx2 100 shows
             // 160.
             MenuScreen.drawNumber(anim_batter, (anim_idx2*412)>>8, 83 - k * 3 - 3, yPos, 24);

          }
          else
          {
              offset = MenuScreen.getRecordOffset(0x52, 0);; 
              MenuScreen.drawField(anim_batter, offset, 5, yPos, 20, false);
              
              
              // Leaves room for the number, separator and second number; one digit less is
              // reserved when anim_mo - 1 is below 10.
              int xPos = k * 5;
              if (anim_mo - 1 < 10)
              {
               
                 xPos -= k;
              }
              xPos = 85 - xPos;
              MenuScreen.drawNumber(anim_batter, anim_mo - 1, xPos, yPos, 20);
              xPos = (anim_mo  - 1 < 10) ? xPos + k : xPos + (k << 1);
              offset = MenuScreen.getRecordOffset(0x77, 0);; 
              MenuScreen.drawField(anim_batter, offset, xPos, yPos, 20, false);
              MenuScreen.drawNumber(anim_batter, 6 - anim_idx1 + 1, xPos + k, yPos, 20);
          }
       }
       else
       {
           // In fight modes 10, 5 and 9 the strip lists the two NUMBERS_LINES entries, marks entry
           // ANIM_I with record 0x75 and right-aligns each value at x 80.
           for (int ii = 0; ii < 2; ++ii)
           {
               offset = MenuScreen.getRecordField(5, playerNumbers[m_current]*14+NUMBERS_LINES[ii]);; 
               MenuScreen.drawField(anim_batter, offset, 5, yPos, 20, false);
               if (ii == ANIM_I)
               {
                   
                   int xPos = 5+MenuScreen.stringWidth(4, offset)+k;
                   offset = MenuScreen.getRecordOffset(0x75, 0);; 
                   MenuScreen.drawField(anim_batter, offset, xPos, yPos, 20, false);
               }
               
               MenuScreen.drawNumber(anim_batter,
                       batting_array[m_current][indexOfPosition(NUMBERS_LINES[ii])], 80, yPos, 24);
               yPos += (MenuScreen.fontHeights[4] - 2);
           }
       }

       
       // The third strip is skipped while replacement is not 1 and the other side's playCount is
       // still 0.
       if (replacement != 1 && playCount[1-m_current] == 0)
       {
           return;
       }
       
       
       // Built only while the slot is null, so the name and score it shows are those at first
       // build until the slot is cleared.
       if (ANIM_IMAGES1[2] == null)
       {
           
           // 63 pixels wide and as tall as the type 0x0c bar's left cap.
           ANIM_IMAGES1[2] = Image.createImage(63, ANIM_BUFFER6[0x0d]);
           offset = 60;
           anim_batter = ANIM_IMAGES1[2].getGraphics();
           
           anim_batter.drawImage(ANIM_BACK, 0, -2, 0x10 | 0x04);
           
           drawSegmentedBar(anim_batter, 0, 0, 0x0c);
           anim_batter.setClip(0, 0, 176, 220);
           MenuScreen.setFontIndex(3);
           int nameField = MenuScreen.getRecordField(4, playerNumbers[1-m_current]);
           
           MenuScreen.drawField(anim_batter, nameField, 5, -4, 20, false);
           
           // Numbers are right-aligned at x 60 with anchor 24 (TOP|RIGHT) and moved leftwards;
           // ontb_state and the separator appear only when below 10 and menuMode is not 0.
           if (ontb_state[1-m_current] < 10 && MenuScreen.menuMode != 0) 
           {   
               int offset2;
               
               MenuScreen.drawNumber(anim_batter, ontb_state[1-m_current], offset, -4, 24);
               offset -= k;
               offset2 = MenuScreen.getRecordOffset(0x5d, 0);
               MenuScreen.drawField(anim_batter, offset2, offset, -4, 24, false);
               offset-= (k+1);
               
           }
           
           MenuScreen.drawNumber(anim_batter, playCount[1-m_current], offset, -4, 24);
       }

    }

    /**
     * Draws an 85-pixel-wide bar from anim_cloud using three 4-byte entries of ANIM_BUFFER6
     * starting at type_code: left cap, repeated middle tile, right cap, each as width, height,
     * source x, source y.
     */
    private static void drawSegmentedBar(Graphics g, int x, int y, int type_code)
    {
        if (checkCode2 != KeyTable.fKeys[2])
        {
            return;
        }
        int typeId = type_code;
       
        g.setClip(x, y, ANIM_BUFFER6[typeId], ANIM_BUFFER6[typeId+1]);
        g.drawImage(anim_cloud, x - ANIM_BUFFER6[typeId+2], y - ANIM_BUFFER6[typeId+3], 0x10 | 0x04);
        
        int xPos = x + ANIM_BUFFER6[typeId];
        // Tiles repeat until the right cap's position; the last tile may run past it and is
        // covered by the cap drawn next. Example: widths 10, 20, 10 give tiles at 10, 30, 50, 70
        // and the cap at 75.
        while (xPos < 85-x-ANIM_BUFFER6[typeId+4+4])
        {
           
           g.setClip(xPos, y, ANIM_BUFFER6[typeId+4], ANIM_BUFFER6[typeId+5]);
           g.drawImage(anim_cloud, xPos - ANIM_BUFFER6[typeId+4+2], y - ANIM_BUFFER6[typeId+4+3], 0x10 | 0x04);
           xPos += ANIM_BUFFER6[typeId+4];
        }
        g.setClip(85-x-ANIM_BUFFER6[typeId+8], y, ANIM_BUFFER6[typeId+8], ANIM_BUFFER6[typeId+9]);
        g.drawImage(anim_cloud, 85-x-ANIM_BUFFER6[typeId+8] - ANIM_BUFFER6[typeId+8+2], y - ANIM_BUFFER6[typeId+8+3], 0x10 | 0x04);
    }


    /**
     * Composites the strips made by renderOffscreen; strip 1 is drawn first so strip 0 covers it,
     * and strip 1 appears to slide out from underneath as ANIM_WIDTH grows.
     */
    private static void drawOffscreenBuffers(Graphics g)
    {
       if (checkCode0 != KeyTable.fKeys[0])
       {
           return;
       }
       
       // The clip height is the two bars' heights added together, so strip 1 is cut off once it
       // slides that far down.
       g.setClip(89, 2, 85, ANIM_BUFFER6[1]+ANIM_BUFFER6[0x0d]);
       
       g.drawImage(ANIM_IMAGES1[1], 90, 2+ANIM_WIDTH, 0x10 | 0x04);

       
       g.drawImage(ANIM_IMAGES1[0], 89, 2, 0x10 | 0x04);

       
       if (replacement == 1 || playCount[1-m_current] != 0)
       {
           
           if (ANIM_IMAGES1 != null && replVis)
           {
               
               // The 63-pixel third strip starts 42 pixels off the left edge and moves 4 pixels
               // per unit of ANIM_WIDTH, stopping at 0; e.g. ANIM_WIDTH 6 gives -18, and 11 or
               // more gives 0.
               int xPos = (-42 + (ANIM_WIDTH << 2));
               if (xPos > 0)
               {
                   xPos = 0;
               }
               
               g.setClip(0, 0, 176, 220);
               g.drawImage(ANIM_IMAGES1[2], xPos, 2, 0x10 | 0x04);
           }
       }
       
    }

    /**
     * Advances the strip slide one step per call: extend by 6 in state 0, retract by 6 in state 1.
     */
    private static void updateSlide()
    {
       if (checkCode2 != KeyTable.fKeys[2])
       {
           return;
       }
       
       // Retraction begins only on the tick when the clock is exactly 40 past anim_limit1.
       if (ANIM_FLAG && (anim_clock-anim_limit1) == 40)
       {
          replIndex = 1;
       }
       switch(replIndex)
       {
           case 0:
               ANIM_WIDTH += 6;
               if (m_fight == 0x0a || m_fight == 0x05 || m_fight == 0x09)
               {
                  replVis = true;
               }
               // Clamped so the strip stops at exactly the height of the type 0x0c bar.
               if (ANIM_WIDTH >= ANIM_BUFFER6[0xd])
               {
                  ANIM_WIDTH = ANIM_BUFFER6[0x0d];
                 break;
               }
               break;
           case 1:
               ANIM_WIDTH -= 6;
               // On finishing retraction the strips are redrawn, and renderOffscreen's 40-tick
               // test then decides which text the strip shows.
               if (ANIM_WIDTH + ANIM_BUFFER6[1] <= ANIM_BUFFER6[0xd])
               {
                  replIndex = 0;
                  replVis = false;
                  renderOffscreen();
               }
       }
    }

    /**
     * Draws two ground markers and a stack of up to three sprites from enemy_buffer, placed at x
     * 88 and y ANIM_TIMER.
     */
    private static void drawEnemies(Graphics g)
    {
       if (checkCode6 != KeyTable.fKeys[6])
       {
           return;
       }
       
       // Three record indices per row, one row per trial_gate value (0 to 5); e.g. trial_gate 1
       // selects records 0, 3, 4.
       int sequence[] = {0, 1, 2, 0, 3, 4, 0, 5, 4, 0, 6, 4, 0, 7, 4, 0, 8, 4};
       // The markers are drawn only while stumpsTimer is positive; sprites still use the sequence
       // at 0.
       if (shouldDrawField && stumpsTimer > 0)
       {
                int c4[];
                g.setClip(0, 0, 176, 220);
                for (int i = 0; i < 2; ++i)
                {
                        g.setGrayScale(0);
                        c4 = to3DPosition((bounds[i][0] >> 16) - 2, bounds[i][1] >> 16, 0);
                        
                        // The marker at bailIndex, or both when catchHeld is false, is a 4×1 bar;
                        // the other is a one-pixel mark, with a 1×4 stroke for its raised copy.
                        if (bailIndex == i || !catchHeld)
                        {
                            g.fillRect(c4[0], c4[1], 4, 1);
                        }
                        else
                        {
                            g.fillRect(c4[0] + 2, c4[1], 1, 1);
                        }
                        
                        g.setColor(0xd4cd61);
                        c4 = to3DPosition((bounds[i][0] >> 16) - 2, bounds[i][1] >> 16, bounds[i][2] >> 16);
                        
                        if (bailIndex == i || !catchHeld)
                        {
                            g.fillRect(c4[0], c4[1], 4, 1);
                        }
                        else
                        {
                            g.fillRect(c4[0] + 2, c4[1] - 2, 1, 4);
                        }
                }
       }

       for (int p = 0; p < 3; ++p)
       {
            int offset;
            
            
            // Records are 6 bytes: width, height, source x, source y, anchor x, anchor y; 54 and
            // 60 are records 9 and 10.
            if (shouldDrawField && stumpsTimer >= 0) 
            {
                if (ANIM_TIMEZZ == 0)
                {
                    offset = sequence[trial_gate*3+p]*6;
                }
                else
                {
                    offset = 54;
                }
            }
            else 
            {
                offset = 60;
            }
            
            
            int xPos = 88 - enemy_buffer[offset+4];
            int yPos = ANIM_TIMER - enemy_buffer[offset+5];
            g.setClip(xPos, yPos, enemy_buffer[offset], enemy_buffer[offset+1]);
            
            g.drawImage(ANIM_IMAGE7, xPos - enemy_buffer[offset+2], yPos - enemy_buffer[offset+3], 0x10 | 0x04);

            
            // With the field hidden, stumpsTimer negative or ANIM_TIMEZZ 1, a single record is
            // drawn and the loop stops.
            if (!shouldDrawField || stumpsTimer < 0)
            {
                break;
            }
            if (shouldDrawField && ANIM_TIMEZZ == 1)
            {
                break;
            }
            
       }
    }

    /**
     * Draws a bottom box with one or two centred lines of button text, restoring the caller's font
     * afterwards.
     */
    private static void drawButtons(Graphics g)
    {
       if (checkCode6 != KeyTable.fKeys[6])
       {
           return;
       }
       
       
         // catch_array is used as a record offset, with -1 meaning no second line.
         int mode = (catch_array == -1) ? 1 : 2;
         
         
         
         g.setClip(0, 0, 176, 220);
         drawBox(g, 10, 220-(MenuScreen.fontHeights[0] << 1) - 5, 0x9C, (MenuScreen.fontHeights[0] << 1) + 3);
         
      int oldFontID = MenuScreen.fontIndex;
      MenuScreen.setFontIndex(7);
      g.setClip(0, 0, 176, 220);
      if (mode == 2)
      {
         MenuScreen.drawField(g, catch_array, 88, 220-(MenuScreen.fontHeights[0] << 1) - 3, 17, false);
         MenuScreen.drawField(g, t_button, 88, 220-MenuScreen.fontHeights[0] - 3, 17, false);
      }
      else
      {
         // A single line is shifted down half a line so it sits in the middle of the two-line box.
         MenuScreen.drawField(g,t_button, 88, 220-MenuScreen.fontHeights[0] - (MenuScreen.fontHeights[0] >> 1) - 3, 17, false);
      }
      MenuScreen.setFontIndex(oldFontID);
          
    }

    /**
     * Draws t_button as a centred label near the bottom on a red box with a white frame and a
     * black drop shadow one pixel down-right.
     */
    private static void drawLabelBox(Graphics g)
    {
        if (gate1 != KeyTable.fKeys[1])
        {
            return;
        }
        
        g.setClip(0, 0, 176, 220);
        int bcX = 88;
        int bcY = 220-MenuScreen.fontHeights[0]-6;
        int oldFont = MenuScreen.fontIndex;
        MenuScreen.setFontIndex(6);
        // Width is measured in font 0 while the text is drawn in font 6.
        int w = MenuScreen.stringWidth(0, t_button) + 6;
        int h = MenuScreen.fontHeights[0] + 3;
        g.setClip(0, 0, 176, 220);
        
        g.setColor(0x000000);
        g.fillRect(bcX-(w>>1)+1, bcY+1, w+2, h+2);
        g.setColor(0xffffff);
        g.fillRect(bcX-(w>>1)-1, bcY-1, w+2, h+2);
        g.setColor(0xc01c08);
       
        g.fillRect(bcX-(w >> 1), bcY, w, h);
        g.setClip(0, 0, 176, 220);
        MenuScreen.drawField(g, t_button, 88, bcY, 17, false);
        MenuScreen.setFontIndex(oldFont);
    }
    
    /**
     * For 3000 ms after s_counter shows a banner frame; after that shows a box with a heading, the
     * current entry's value and lines that depend on its role.
     */
    private static void drawInfoPanel(Graphics g)
    {
       if (gate7 != KeyTable.fKeys[7])
       {
           return;
       }
        // Both sides are int, so the subtraction wraps consistently, provided s_counter was stored
        // from the same truncated millisecond clock.
        if (((int)System.currentTimeMillis() - s_counter) < 3000)
        {
            int offset;
            if (f_training && !f_displayed)
            {
                offset = 8;
            }
            else
            {
                offset = 12;
            }
            g.setClip(1, 1, bgFrames[offset], bgFrames[offset+1]);
            // Frames in bgFrames are 4 bytes (width, height, source x, source y), at 8 or 12;
            // source y is masked to read as 0–255.
            g.drawImage(bgImage, 1 - bgFrames[offset+2], 1 - (bgFrames[offset+3] & 255), 0x10 | 0x04);
        }
        else
        {
            
            int rectHeight = (MenuScreen.fontHeights[0] << 2) + 10;
            int rectTop = 110 - (rectHeight >> 1) ;
            drawBox(g, 22, rectTop, 132, rectHeight);
            
            g.setClip(0, 0, 176, 220) ;
            MenuScreen.setFontIndex(0);
            int offset = 0;
            if (f_training && !f_displayed)
            {
                offset = MenuScreen.getRecordField(11, 11); 
            }
            else
            {
                offset = MenuScreen.getRecordField(11, 3); 
            }
            MenuScreen.setFontIndex(7);
            MenuScreen.drawField(g, offset, 88, rectTop + 5, 17, false);
            int yPos = rectTop + (5+MenuScreen.fontHeights[0]);
            MenuScreen.setFontIndex(1);
            // Each side has 14 entries in record 5, so playerNumbers times 14 plus the line index
            // picks the name.
            offset = MenuScreen.getRecordField(5, playerNumbers[m_current]*14+NUMBERS_LINES[catch_index]);
            MenuScreen.drawField(g, offset, 27, yPos, 20, false);
            int xPos = 149;
            MenuScreen.drawNumber(g,
                    batting_array[m_current][indexOfPosition(NUMBERS_LINES[catch_index])],
                    xPos, yPos, 24);
            yPos += MenuScreen.fontHeights[0];
            // In training before f_displayed is set, only the heading and first row are shown.
            if (f_training && !f_displayed)
            {
                return;
            }
            // Roles 0, 2 and 3 are kept; any other value becomes 1. Roles other than 3 show the
            // opponent at batter_idx, role 1 adds the bwler_idx entry, and role 3 shows only
            // record 19/4.
            int role = ANIM_BUFFER2[m_current][indexOfPosition(NUMBERS_LINES[catch_index])];
            switch(role)
            {
                case 0:
                  role = 0;
                  break;
                case 2:
                  role = 2;
                  break;
                case 3:
                  role = 3;
                  break;
                default:
                  role = 1;
            }
            if (role != 3)
            {
                offset = MenuScreen.getRecordField(19, 0);
                MenuScreen.drawField(g, offset, 27, yPos, 20, false);
                offset = MenuScreen.getRecordField(5, playerNumbers[1-m_current]*14+batter_idx);
                MenuScreen.drawField(g, offset,
                        xPos, yPos, 24, false);
            }
            
            if (role == 1)
            {
                yPos += MenuScreen.fontHeights[0];
                offset = MenuScreen.getRecordField(19, 1);
                MenuScreen.drawField(g, offset, 27, yPos, 20, false);
                offset = MenuScreen.getRecordField(5, playerNumbers[1-m_current]*14+bwler_idx[matchType]);
                MenuScreen.drawField(g, offset, xPos, yPos,
                        24, false);
            }
            if (role == 3)
            {
                offset = MenuScreen.getRecordField(19, 4);
                MenuScreen.drawField(g, offset, 27, yPos, 20, false);
            }
        }
    }

}
