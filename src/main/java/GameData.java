/*
 * Runs the game canvas. One thread ticks a state machine about every 50 ms, dispatching on
 * gameState values 1, 2, 4, 8 and 16, repainting after each tick, and stopping the MIDlet at 64;
 * paint draws the screen matching the same state. Key events only record action bits in shared
 * static fields, and the tick consumes them, so input and logic meet through those statics rather
 * than through direct calls. initialize must run before startGameThread, because it builds the key
 * map, sound players, menu and backdrop that the loop relies on. Every method first compares its
 * own static code with an entry of SplashCanvas.keys and does nothing on a mismatch.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main game class that handles game logic, graphics, and state management
 */
public final class GameData extends Canvas
    implements Runnable
{

    /**
     * Only stores the MIDlet and switches to full-screen mode. All real setup waits for
     * initialize, which instanceInitialized limits to one run.
     */
    public GameData(MIDlet minigame1)
    {
        instanceInitialized = false;
        midlet = minigame1;
        setFullScreenMode(true);
        setFullScreenMode(true);
    }

    public final void initialize()
    {
        // Like every guarded method here, this returns silently unless its static code matches the
        // SplashCanvas.keys entry with the same index.
        if(checkCode4 != SplashCanvas.keys[4])
            return;
        // Later calls stop here, so the static tables and sound players are built only once per
        // instance.
        if(instanceInitialized)
            return;
        instanceInitialized = true;
        Font.getFont(32, 1, 0);
        // buffer becomes the 256-entry key-to-action map filled below, and pixelData is the
        // scratch space that loadShortResource reads each 16-bit value into.
        buffer = new byte[256];
        pixelData = new byte[4];
        // The edition defaults to 1 with no suffix, and one particular MIDlet-Name value selects
        // 0. A GAMEEDITION property of RP or BL then overrides both choices and sets the matching
        // suffix.
        gameEdition = 1;
        editionSuffix = "";
        if(readAppProperty("MIDlet-Name").equals("Brian Lara Cricket"))
            gameEdition = 0;
        // Any exception from reading GAMEEDITION is swallowed, which keeps the edition already
        // chosen from the name.
        try
        {
            if(readAppProperty("GAMEEDITION").equals("RP"))
            {
                gameEdition = 1;
                editionSuffix = "_RP";
            } else
            if(readAppProperty("GAMEEDITION").equals("BL"))
            {
                gameEdition = 0;
                editionSuffix = "_BL";
            }
        }
        catch(Exception exception) { }
        try
        {
            String s;
            // ms-upSell is parsed as an integer, and a non-numeric value throws and leaves
            // upSellType at its previous value. Type 2 needs a URL, so it falls back to 0 when
            // ms-upSellUrl comes back null.
            if((s = readAppProperty("ms-upSell")) != null)
                upSellType = Integer.valueOf(s).intValue();
            if(upSellType != 0)
            {
                upSellUrl = readAppProperty("ms-upSellUrl");
                if(upSellType == 2 && upSellUrl == null)
                    upSellType = 0;
            }
        }
        catch(Exception exception1) { }
        // choiceIds refers to a row of fielderTable rather than a copy. Edition 0 keeps identity
        // order, while edition 1 starts with 1, 2, 0.
        choiceIds = fielderTable[gameEdition];
        soundManager = new SoundPlayer(midlet);
        SoundPlayer.loadWavs(labelTexts, 7, 1);
        if(soundManager == null)
            soundManager = new SoundPlayer(midlet);
        SoundPlayer.loadMidis(labels, 1, 7);
        board = new MenuScreen(this, midlet);
        // loadSinTable must run before the Backdrop constructor, which receives angleTable. The
        // static reference is then dropped and a garbage collection requested.
        loadSinTable();
        menu = new Backdrop(angleTable, this);
        angleTable = null;
        System.gc();
        // Zeroes the map so that every key not listed below produces action 0.
        for(int i = 0; i < 256; i++)
            buffer[i] = 0;

        // key code -> action bit mapping
        buffer[50] = 4;
        // Entries 50, 56, 52, 54 and 53 are the MIDP key codes for digits 2, 8, 4, 6 and 5, and 35
        // is the pound key. Each maps to one action bit, with 5 and pound sharing bit 16.
        buffer[56] = 8;
        buffer[52] = 1;
        buffer[54] = 2;
        buffer[53] = 16;
        buffer[35] = 16;
        buffer[42] = 32;
        // Negative key codes land in 249 to 255 because keyPressed masks with 0xff, so code -1
        // indexes 255 and code -7 indexes 249.
        buffer[253] = 1;
        buffer[252] = 2;
        buffer[255] = 4;
        buffer[254] = 8;
        buffer[251] = 16;
        buffer[250] = 64;
        buffer[249] = 32;
        // These tables are only sized here. adjacency and bowlerFrameTable get 14 rows of 5, and
        // cameraPositions gets six rows of six values, which setSubState case 27 reads.
        adjacency = new int[14][5];
        bowlerFrameTable = new int[14][5];
        cameraPositions = new int[6][6];
        // Enters state 1, which records the start time and loads the dialog image, before the
        // thread begins ticking.
        setGameState(1);
        ballInPlay = true;
        // Builds the inverse permutation of choiceIds, so inverseFielderOrder[choiceIds[j]] equals
        // j. For edition 1, indices 1, 2 and 0 map back to 0, 1 and 2. choiceIds must be a
        // permutation of 0 to 15, or entries overwrite each other.
        inverseFielderOrder = new int[16];
        for(int j = 0; j < 16; j++)
            inverseFielderOrder[choiceIds[j]] = j;

        // Set last, because paint draws nothing until this flag is true, so a repaint during setup
        // shows nothing half-built.
        paused2 = true;
    }

    /**
     * Synchronized so that two callers cannot both see a null thread and start two loops. A call
     * made while the loop is running does nothing.
     */
    public final synchronized void startGameThread()
    {
        if(checkCode5 != SplashCanvas.keys[5])
            return;
        if(gameThread == null)
        {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Clearing gameThread ends the run loop at its next while check.
     */
    private static synchronized void stopGameThread()
    {
        if(gate7 != SplashCanvas.keys[7])
            return;
        gameThread = null;
    }

    /**
     * Loops because InputStream.read may return fewer bytes than requested, and each pass advances
     * offset and shrinks length. At end of stream it returns early, and exceptions are swallowed,
     * so callers receive a partly filled array without any error.
     */
    private static void readFully(InputStream inputstream, byte dest[], int offset, int length)
        throws Exception
    {
        if(checkCode5 != SplashCanvas.keys[5])
            return;
        try
        {
            int read;
            for(; length > 0; length -= read)
            {
                if((read = inputstream.read(dest, offset, length)) < 0)
                    return;
                offset += read;
            }

        }
        catch(Exception exception) { }
    }

    /**
     * Opens the named resource through the MIDlet and reads size bytes, so the caller must know
     * the length in advance. A failure to open gives null, but a short stream still returns the
     * full-size array.
     */
    public static byte[] loadResource(String name, int size)
    {
        if(gate3 != SplashCanvas.keys[3])
            return null;
        byte data[];
        try
        {
            InputStream inputstream = ((BLIC2007)midlet).openResource(name);
            data = new byte[size];
            readFully(inputstream, data, 0, size);
            inputstream.close();
        }
        catch(Exception exception)
        {
            data = null;
        }
        return data;
    }

    /**
     * Reads size bytes as size/2 little-endian 16-bit values, two bytes at a time through the
     * shared pixelData scratch. For example, bytes 0x34 then 0x12 give 0x1234. An odd size drops
     * the final byte.
     */
    public static short[] loadShortResource(String name, int size)
    {
        if(gate3 != SplashCanvas.keys[3])
            return null;
        short values[];
        try
        {
            InputStream inputstream = ((BLIC2007)midlet).openResource(name);
            values = new short[size >> 1];
            for(int k = 0; k < size >> 1; k++)
            {
                readFully(inputstream, pixelData, 0, 2);
                values[k] = (short)((pixelData[0] & 0xff) | ((pixelData[1] & 0xff) << 8));
            }

            inputstream.close();
        }
        catch(Exception exception)
        {
            values = null;
        }
        return values;
    }

    /**
     * Rebuilds a palette variant of the PNG in pngData. paletteData begins with two little-endian
     * ints: the byte offset in the PNG where palette bytes go, and the length of one palette. The
     * palettes follow back to back, and the chosen one is copied over pngData before decoding.
     * With a length of 48 and index 2, source bytes 104 to 151 are copied. pngData is changed in
     * place, and errors are printed and give null.
     */
    public static Image decodeImage(byte pngData[], byte paletteData[], int pngLength, int paletteIndex)
    {
        if(gate7 != SplashCanvas.keys[7])
            return null;
        Image image = null;
        try
        {
            int paletteOffset = paletteData[0] & 0xff | (paletteData[1] & 0xff) << 8 | (paletteData[2] & 0xff) << 16 | (paletteData[3] & 0xff) << 24;
            int paletteSize = paletteData[4] & 0xff | (paletteData[5] & 0xff) << 8 | (paletteData[6] & 0xff) << 16 | (paletteData[7] & 0xff) << 24;
            System.arraycopy(paletteData, 8 + paletteSize * paletteIndex, pngData, paletteOffset, paletteSize);
            image = Image.createImage(pngData, 0, pngLength);
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer().append("error in png_setpalette(): ").append(exception).toString());
        }
        return image;
    }

    /**
     * Stops sound whenever the canvas is hidden. showNotify restarts music only in state 4.
     */
    public final void hideNotify()
    {
        if(checkCode5 != SplashCanvas.keys[5])
            return;
        SoundPlayer.stop();
    }

    /**
     * Returning to the foreground clears held and pending input, so a key pressed while the canvas
     * was hidden is not acted on.
     */
    public final void showNotify()
    {
        if(checkCode0 != SplashCanvas.keys[0])
            return;
        activeCount = 0;
        pendingKeyAction = 0;
        if(board != null)
            MenuScreen.redrawCount = 10;
        // In state 16 or 8, unless the sub-state is already 4, switches to sub-state 4, which
        // loads the paused image. It also resets power, direction and activeDelta to 1, 9 and 1,
        // and state 8 additionally calls chooseAction and sets paused.
        if((gameState == 16 || gameState == 8) && currentPhase != 4)
        {
            setSubState(4);
            activeCount = 0;
            power = 1;
            direction = 9;
            activeDelta = 1;
            if(gameState == 8)
            {
                chooseAction();
                paused = true;
            }
        }
        if(soundManager != null && gameState == 4)
            if(SoundPlayer.hasMidis())
                SoundPlayer.playMidi(0, false);
    }

    /**
     * Converts the code but records nothing, so repeats add no input beyond the original press.
     */
    public final void keyRepeated(int j)
    {
        BLIC2007.minisoyoKeyConvert(j);
        if(checkCode2 != SplashCanvas.keys[2])
            return;
    }

    /**
     * Release clears only activeCount. pendingKeyAction keeps the last press, so the state 4 tick
     * still sees a tap that ended before the next frame. Key code 42 is ignored on both press and
     * release.
     */
    public final void keyReleased(int j)
    {
        int key = BLIC2007.minisoyoKeyConvert(j);
        if(gate1 != SplashCanvas.keys[1])
            return;
        if(key == 42)
            return;
        activeCount = 0;
    }

    /**
     * Indexes the map with the low byte of the converted code. For example, code 50 stores 4 both
     * in activeCount, the held state, and in pendingKeyAction, the latched press.
     */
    public final void keyPressed(int j)
    {
        int key = BLIC2007.minisoyoKeyConvert(j);
        if(gate3 != SplashCanvas.keys[3])
            return;
        if(key == 42)
            return;
        activeCount = buffer[key & 0xff] & 0xff;
        pendingKeyAction = activeCount;
    }

    /**
     * Each pass runs one tick for the current state, repaints, waits for painting to finish
     * through serviceRepaints, and then sleeps. Any Throwable ends the loop silently.
     */
    public final void run()
    {
        if(checkCode5 != SplashCanvas.keys[5])
            return;
        try
        {
            while(gameThread != null)
            {
                // Truncating to int still gives a correct difference below, because int
                // subtraction wraps consistently over short intervals.
                int j = (int)System.currentTimeMillis();
                switch(gameState)
                {
                case 1:
                    updateSplash();
                    break;

                case 2:
                    tickWicketPause();
                    break;

                case 4:
                    // State 4 consumes the latched press once per tick, and then both inputs are
                    // cleared, so one press acts only once.
                    MenuScreen.onKeyPressed(pendingKeyAction);
                    activeCount = 0;
                    pendingKeyAction = 0;
                    break;

                case 8:
                    tickAfterDelivery();
                    break;

                case 16:
                    // State 16 polls the held bits instead, so holding a key keeps acting every
                    // tick until it is released.
                    handleKeyPress(activeCount);
                    updateFrame();
                    break;
                default:
                    break;

                }
                repaint();
                serviceRepaints();
                // keep roughly 50 ms per frame, sleeping at least 5 ms
                int k;
                // If the tick took 20 ms, the thread sleeps 30 ms; at 48 ms or more it still
                // sleeps 5 ms.
                if((k = 50 - ((int)System.currentTimeMillis() - j)) < 5)
                    k = 5;
                if(k > 0)
                    try
                    {
                        Thread.sleep(k);
                    }
                    catch(Exception exception) { }
                // State 64 is checked after the sleep, so the tick that set it still repaints
                // before the MIDlet is destroyed.
                if(gameState == 64)
                {
                    stopGameThread();
                    midlet.notifyDestroyed();
                }
            }

        }
        catch(Throwable throwable) { }
    }

    /**
     * Each state's painter pairs with its tick in run. States 2 and 8 share drawLoadingScreen, and
     * unknown states draw nothing.
     */
    public final void paint(Graphics g)
    {
        if(checkCode5 != SplashCanvas.keys[5])
            return;
        if(!paused2)
            return;
        switch(gameState)
        {
        case 1:
            drawSplash(g);
            break;

        case 2:
            drawLoadingScreen(g);
            break;

        case 4:
            MenuScreen.draw(g);
            break;

        case 8:
            drawLoadingScreen(g);
            break;

        case 16:
            paintState(g);
            break;
        default:
            break;
        }
    }

    /**
     * Called on every state change. It clears held input and then sets up data for the new state.
     */
    public static void setGameState(int j)
    {
        if(checkCode5 != SplashCanvas.keys[5])
            return;
        activeCount = 0;
        gameState = j;
        switch(gameState)
        {
        case 1:
            // State 1 keeps its start time in frameCounter and loads the dialog image, and a load
            // failure is ignored.
            frameCounter = (int)System.currentTimeMillis();
            try
            {
                dialogImage = ((BLIC2007)midlet).loadImage("/ddl.png");
                animationPhase = 0;
            }
            catch(Exception exception) { }
            break;

        case 2:
        case 8:
            // States 2 and 8 count down from 5 when backdropImages exist and either computerTurn
            // or dialogOpen is set, and from 10 otherwise.
            if(backdropImages != null && (computerTurn || dialogOpen))
                countdown = 5;
            else
                countdown = 10;
            break;

        case 4:
            pendingKeyAction = 0;
            break;

        case 32:
            break;
        }
    }

    /**
     * Saves the previous sub-state in frame before switching, so each case can check where it came
     * from.
     */
    public static void setSubState(int j)
    {
        if(checkCode0 != SplashCanvas.keys[0])
            return;
        frame = currentPhase;
        currentPhase = j;
        switch(j)
        {
        case 4:
            try
            {
                bannerImage3 = ((BLIC2007)midlet).loadImage("/paused.png");
            }
            catch(Exception exception) { }
            break;

        // Sub-state 7 restarts the cursor with direction -1 and step 1.
        case 7:
            cursorDirection = -1;
            cursorStep = 1;
            break;

        // Sub-states 14 and 23 share a timer start and clear finished.
        case 14:
        case 23:
            startTime = (int)System.currentTimeMillis();
            finished = false;
            break;

        case 27:
            // Coming back from sub-state 4 keeps the current camera, so pausing does not advance
            // the view.
            if(frame == 4)
                break;
            // When holdingBall is set, this jumps straight to the last camera; otherwise it moves
            // to the next one.
            if(holdingBall)
                cameraIndex = cameraCount;
            else
                cameraIndex++;
            if(cameraIndex <= cameraCount)
            {
                // Applies the camera to the Backdrop and mirrors it into cameraPos slots 0 to 5,
                // using values 0 to 3 of the row plus two fixed values. Value 4 of the row goes to
                // animFrame, and slots 9 to 11 and clock are reset.
                Backdrop.setCamera(cameraPositions[cameraIndex][0], -36962304, 0x12c0000, cameraPositions[cameraIndex][1], cameraPositions[cameraIndex][2], cameraPositions[cameraIndex][3], cameraIndex);
                cameraPos[0] = cameraPositions[cameraIndex][0];
                cameraPos[1] = -36962304;
                cameraPos[2] = 0x12c0000;
                cameraPos[3] = cameraPositions[cameraIndex][1];
                cameraPos[4] = cameraPositions[cameraIndex][2];
                cameraPos[5] = cameraPositions[cameraIndex][3];
                animFrame = cameraPositions[cameraIndex][4];
                cameraPos[9] = 0;
                cameraPos[10] = 0;
                cameraPos[11] = 0;
                clock = 0;
                alertActive = false;
            } else
            {
                // Once past cameraCount, the index is parked at 6, one beyond the six rows of
                // cameraPositions.
                cameraIndex = 6;
            }
            break;

        case 28:
            clock = 0;
            break;
        }
    }

    /**
     * Stores the requested phase and applies its entry effects. Phase 0 clears ballReleased, phase
     * 1 sets it and restarts animFrame2 and animTicks, and phase 4 copies clock into clockMark.
     */
    private static void setPhase(int j)
    {
        if(gate7 != SplashCanvas.keys[7])
            return;
        nextPhase = j;
        switch(nextPhase)
        {
        case 0:
            ballReleased = false;
            break;

        case 1:
            animFrame2 = 0;
            animTicks = 0;
            ballReleased = true;
            break;

        case 4:
            clockMark = clock;
            break;
        }
    }

    public static MIDlet midlet;
    /**
     * Stays false until initialize finishes, and paint does nothing while it is false.
     */
    private static boolean paused2;
    private static Thread gameThread;
    /**
     * Key map indexed by the low byte of a key code and holding action bits; initialize fills it.
     */
    public static byte buffer[];
    /**
     * Bits of the key held now, cleared on release and on each state change.
     */
    public static int activeCount;
    /**
     * Bits of the last press, kept after release until the state 4 tick or showNotify clears them.
     */
    public static int pendingKeyAction;
    private static byte pixelData[];
    public static MenuScreen board;
    private static Backdrop menu;
    private static int frameCounter;
    private static int countdown;
    private static int stateCounter;
    /**
     * The values used are 1, 2, 4, 8, 16 and 64, each a single bit.
     */
    public static int gameState;
    public static int viewMode;
    public static boolean ballInPlay;
    private static boolean assetsLoaded;
    public static int gameEdition;
    public static int upSellType = 0;
    public static String upSellUrl;
    public static SoundPlayer soundManager;
    /**
     * Passed to SoundPlayer.loadWavs in initialize with a count of 7, matching its length; labels
     * goes to loadMidis in the same way.
     */
    public static String labelTexts[] = {
        "swing", "wickets", "six", "duck", "howzat", "four", "bounce"
    };
    public static String labels[] = {
        "music"
    };
    private static Image dialogImage;
    private static byte animationPhase;
    public static boolean paused = false;
    private static Image backdropImages[][];
    private static byte backdropData[][];
    private static Image batsmanRunImages[][];
    private static byte batsmanRunData[][];
    private static Image batsmanImages[];
    private static byte batsmanData[];
    private static Image backgroundImage;
    private static Image batImage;
    public static Image boardImage;
    private static Image hudSprite;
    private static byte hudData[];
    private static byte scoreboardData[];
    private static Image arrowsImage;
    private static byte arrowsData[];
    private static Image bowlerImages[];
    private static byte bowlerData[];
    private static Image overlayImage;
    private static Image bgImage;
    private static byte regionData[];
    private static int startTime = -1;
    private static Image duckImages[];
    private static byte spriteData[];
    private static Image hudImages[];
    private static Graphics graphicsContext;
    private static Image bigImage;
    private static byte bigData[];
    private static Image bowlMarkerImage;
    private static byte bowlMarkerData[];
    private static Image crowdImage;
    private static Image cloudImage;
    private static byte fieldMeterData[];
    private static Image fieldImage;
    private static Image fielderImages[];
    private static byte fielderData[];
    private static Image bannerImage2;
    private static Image batterImage;
    private static byte batterData[];
    private static Image background;
    private static byte bowlerBgData[];
    private static short atanTable[];
    public static int angleTable[];
    private static Random random = new Random();
    public static int currentPhase;
    private static int frame;
    private static int batterIndex;
    private static int bowlerIndex;
    private static int power;
    private static int direction;
    private static int activeDelta;
    private static int shotIndex;
    private static int shotStep;
    /**
     * setSubState case 27 indexes this up to slot 11, so it must be allocated with at least 12
     * entries before that case runs.
     */
    private static int cameraPos[] = null;
    private static int sideTotals[] = {
        0, 0
    };
    private static int strikerIndex;
    private static int runnerIndex;
    public static int ballIndexes[] = {
        0, 1
    };
    public static int activeFlags[][] = {
        {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 
            1
        }, {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 
            1
        }
    };
    public static int ballState[][] = {
        {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
            -1
        }, {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
            -1
        }
    };
    public static int ballScores[][] = {
        {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
            0
        }, {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
            0
        }
    };
    private static int scoreTotal;
    private static int wicketTotal;
    private static int ballCount;
    private static int overCount;
    private static int targetScore;
    private static boolean targetSet;
    private static boolean alertActive;
    private static int pitchX;
    private static int pitchY;
    private static int swingAmount;
    private static int bounceHeight;
    private static int releaseSpeed;
    private static int ballStates[] = {
        0, 0
    };
    private static int ballTimers[] = {
        0, 0
    };
    private static int baseY;
    private static int ballsInOver;
    private static int bgOffsetY = 0;
    private static int batsmanOffset;
    private static int cursorStep;
    private static int cursorDirection;
    public static int shotTypeTable[] = {
        6, 6, 6, 6, 2, 6, 7, 2, 1, 4, 
        4, 1, 5, 2, 9, 5
    };
    private static int hudBaseY;
    private static int hudIndex;
    private static int hpDelta;
    private static boolean hudFlash;
    private static int bounds[][];
    private static boolean catchHeld;
    private static int ballX;
    private static int ballY;
    private static int ballZ;
    private static int aimSlot;
    private static int aimAngles[] = {
        -157, -78, 78, 157
    };
    private static int ballFrame;
    private static int animFrame;
    private static int aimOffsets[] = {
        0, 0
    };
    private static int aimAngles2[] = {
        0, 0
    };
    private static int elapsedTime;
    private static int menuRow;
    public static int batsmanLevel;
    private static int dialogTimer;
    private static int animStep;
    private static int count;
    private static int fieldDirections[] = {
        -1, -1
    };
    private static int fieldSpeeds[] = {
        1, 1
    };
    public static int itemCounts[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0
    };
    private static int alertValue;
    private static short fielderSpawnTable[][][][] = {
        {{{12, 718}, {33, 862}, {-36, 673}}, {{-15, 706}, {12, 598}, {-12, 755}}},
        {{{18, 772}, {-54, 715}, {12, 634}}, {{-54, 880}, {-51, 736}, {-3, 655}}},
        {{{36, 760}, {-12, 766}, {-48, 796}}, {{9, 748}, {-6, 847}, {21, 733}}},
        {{{0, 529}, {15, 685}, {-18, 862}}, {{0, 523}, {3, 700}, {0, 865}}},
        {{{102, 757}, {18, 733}, {90, 853}}, {{-12, 649}, {102, 721}, {-15, 757}}},
        {{{69, 754}, {18, 733}, {9, 739}}, {{-36, 721}, {-48, 820}, {-93, 769}}},
        {{{57, 757}, {-9, 742}, {42, 757}}, {{-3, 769}, {24, 718}, {-39, 775}}},
        {{{-12, 718}, {6, 868}, {33, 763}}, {{0, 874}, {12, 706}, {-54, 703}}},
        {{{-6, 724}, {-75, 727}, {33, 736}}, {{100, 712}, {-33, 733}, {-69, 805}}},
        {{{15, 766}, {87, 478}, {69, 844}}, {{-12, 745}, {-69, 748}, {15, 724}}},
        {{{-114, 742}, {-24, 715}, {27, 754}}, {{-111, 808}, {-24, 730}, {-3, 706}}},
        {{{102, 787}, {39, 769}, {-6, 736}}, {{30, 715}, {-51, 766}, {100, 748}}}
    };
    private static int nextPhase;
    private static int entities[][];
    public static int cameraX;
    public static int cameraY;
    private static int ballStates2[];
    private static int ballVelocity[][];
    private static int pathGrid[][];
    private static boolean hasEnded;
    private static int focusIndex;
    private static int highlightTimer;
    private static boolean highlightActive;
    private static int batterRuns[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0
    };
    private static int bowlerWickets[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0
    };
    private static boolean dismissed;
    private static boolean ballReleased;
    private static int animFrame2;
    private static int animTicks;
    private static int menuCol;
    public static int choiceIds[];
    /**
     * One row per edition, each a permutation of 0 to 15 that initialize uses as choiceIds and
     * inverts into inverseFielderOrder.
     */
    public static int fielderTable[][] = {
        {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 
            10, 11, 12, 13, 14, 15
        }, {
            1, 2, 0, 3, 4, 5, 6, 7, 8, 9, 
            10, 11, 12, 13, 14, 15
        }
    };
    public static int inverseFielderOrder[];
    public static int palette[] = {
        -3983263, -527833, -14664000, -15632641, -10838456, -3444224, -13553359, -13089591, -9105389, -15843966, 
        -15985865, -14667923, -14785214, -16486583, -3587328, -9760994
    };
    private static int fielderRanges[][] = {
        {
            -130, 186, 10, 106
        }, {
            10, 186, 150, 116
        }, {
            -119, 122, 11, -20
        }, {
            -50, 102, 30, -20
        }, {
            -60, 122, 30, 20
        }, {
            -30, 142, 70, -20
        }, {
            20, 120, 90, -20
        }
    };
    private static int fielderAngles[][] = {
        {
            9, 170
        }, {
            -60, 126
        }, {
            50, 126
        }, {
            -19, 42
        }, {
            0, 42
        }, {
            0, 42
        }, {
            30, 42
        }, {
            55, 42
        }
    };
    public static int adjacency[][];
    public static int bowlerFrameTable[][];
    public static int fieldCount;
    public static int currentField;
    public static int fieldDef[] = {
        0, 0
    };
    public static int walkOffAnim;
    public static int fieldPosition;
    public static int runCount;
    public static int bowlerChoices;
    public static int batsmanChoices;
    public static int bowlerTypes[] = {
        0, 0
    };
    public static int batsmanTypes[] = {
        0, 0
    };
    private static int animTimer;
    public static int tmpPlayerStats[] = {
        0, 0
    };
    private static boolean statsShown;
    public static int batsmanStyles[] = {
        0, 0
    };
    private static int animDelta;
    private static int defenseCount;
    private static int attackCount;
    private static boolean overComplete;
    public static boolean soundEnabled;
    private static boolean ballLost;
    public static boolean dialogOpen;
    public static boolean computerTurn;
    public static int bestA;
    private static boolean ballStopped;
    private static int bestB;
    public static int aiLevel;
    public static int decision;
    private static int bestD;
    private static int blinkTimer;
    private static boolean holdingBall;
    private static boolean lockedState;
    private static int aimIndex;
    private static int cameraPositions[][];
    private static int cameraIndex;
    private static int cameraCount;
    public static int ballPoints[] = {
        0, 0
    };
    private static int fieldWidth;
    private static int replayIndex;
    private static boolean replayActive;
    private static int menuRowCount;
    private static int menuColCount;
    private static int menuIndex;
    private static boolean menuFocused;
    private static boolean extraLife;
    private static int clock;
    private static int clockMark;
    private static int pressFrameStep;
    private static boolean finished;
    public static int hitZoneIds[] = {
        -1, -1, -1, -1, -1, -1, -1, -1
    };
    public static int bestScore;
    public static int bestCount;
    /**
     * Four rows of eight values: the first three rows hold only 1 and 2, and the last holds only 4
     * and 8.
     */
    private static int ballPathTable[][] = {
        {
            1, 1, 2, 2, 1, 2, 2, 2
        }, {
            2, 2, 1, 1, 2, 1, 1, 1
        }, {
            1, 2, 1, 2, 2, 2, 1, 1
        }, {
            4, 8, 4, 4, 4, 8, 8, 8
        }
    };
    private static boolean bonusReady = false;
    private static int bonusLives;
    private static Image bannerImage3;
    public static String editionSuffix;
    /**
     * A per-instance flag, although the state it guards is static.
     */
    private boolean instanceInitialized;
    /**
     * Nine rows of fourteen values. Most rows count up by one from a multiple of 8 for eight
     * entries and then repeat the eighth, so indices past 7 saturate; for example, row 3 gives 7
     * for any index from 7 to 13. Row 0 instead repeats 26 early before climbing to 31.
     */
    public static int fieldingTable[][] = {
        {
            24, 25, 26, 26, 26, 26, 27, 28, 29, 30, 
            31, 31, 31, 31
        }, {
            8, 9, 10, 11, 12, 13, 14, 15, 15, 15, 
            15, 15, 15, 15
        }, {
            32, 33, 34, 35, 36, 37, 38, 39, 39, 39, 
            39, 39, 39, 39
        }, {
            0, 1, 2, 3, 4, 5, 6, 7, 7, 7, 
            7, 7, 7, 7
        }, {
            16, 17, 18, 19, 20, 21, 22, 23, 23, 23, 
            23, 23, 23, 23
        }, {
            64, 65, 66, 67, 68, 69, 70, 71, 71, 71, 
            71, 71, 71, 71
        }, {
            72, 73, 74, 75, 76, 77, 78, 79, 79, 79, 
            79, 79, 79, 79
        }, {
            56, 57, 58, 59, 60, 61, 62, 63, 63, 63, 
            63, 63, 63, 63
        }, {
            48, 49, 50, 51, 52, 53, 54, 55, 55, 55, 
            55, 55, 55, 55
        }
    };
    /**
     * Holds the final entry of each fieldingTable row, in the same row order.
     */
    public static int fieldingKeys[] = {
        31, 15, 39, 7, 23, 71, 79, 63, 55
    };
    /**
     * Twenty-eight entries that rise in pairs from 40 to 47 and then fall back in pairs to 41.
     */
    public static int pitchLengths[] = {
        40, 40, 41, 41, 42, 42, 43, 43, 44, 44, 
        45, 45, 46, 46, 47, 47, 46, 46, 45, 45, 
        44, 44, 43, 43, 42, 42, 41, 41
    };
    // integrity values compared against SplashCanvas.keys before each method runs
    public static int checkCode0 = 115;
    public static int gate1 = 13093;
    public static int checkCode2 = 59246;
    public static int gate3 = 60700;
    public static int checkCode4 = 13093;
    public static int checkCode5 = 35640;
    public static int checkCode6 = 53099;
    public static int gate7 = 61498;

}
