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
    public GameData(MIDlet parentMidlet)
    {
        instanceInitialized = false;
        midlet = parentMidlet;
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
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // keyMap becomes the 256-entry key-to-action map filled below, and shortBytes is the
        // scratch space that loadShortResource reads each 16-bit value into.
        keyMap = new byte[256];
        shortBytes = new byte[4];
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
        // teamOrder refers to a row of teamOrders rather than a copy. Edition 0 keeps identity
        // order, while edition 1 starts with 1, 2, 0.
        teamOrder = teamOrders[gameEdition];
        soundManager = new SoundPlayer(midlet);
        SoundPlayer.loadWavs(soundNames, 7, 1);
        if(soundManager == null)
            soundManager = new SoundPlayer(midlet);
        SoundPlayer.loadMidis(musicNames, 1, 7);
        menuScreen = new MenuScreen(this, midlet);
        // loadSinTable must run before the WireframeScene constructor, which receives sinTable. The
        // static reference is then dropped and a garbage collection requested.
        loadSinTable();
        wireframeScene = new WireframeScene(sinTable, this);
        sinTable = null;
        System.gc();
        // Zeroes the map so that every key not listed below produces action 0.
        for(int i = 0; i < 256; i++)
            keyMap[i] = 0;

        // key code -> action bit mapping
        keyMap[KEY_NUM2] = 4;
        // Entries 50, 56, 52, 54 and 53 are the MIDP key codes for digits 2, 8, 4, 6 and 5, and 35
        // is the pound key. Each maps to one action bit, with 5 and pound sharing bit 16.
        keyMap[KEY_NUM8] = 8;
        keyMap[KEY_NUM4] = 1;
        keyMap[KEY_NUM6] = 2;
        keyMap[KEY_NUM5] = 16;
        keyMap[KEY_POUND] = 16;
        keyMap[KEY_STAR] = 32;
        // Negative key codes land in 249 to 255 because keyPressed masks with 0xff, so code -1
        // indexes 255 and code -7 indexes 249.
        keyMap[253] = 1;
        keyMap[252] = 2;
        keyMap[255] = 4;
        keyMap[254] = 8;
        keyMap[251] = 16;
        keyMap[250] = 64;
        keyMap[249] = 32;
        // These tables are only sized here. battingStats and bowlingStats get 14 rows of 5, and
        // deliveryRecords gets six rows of six values, which setSubState case 27 reads.
        battingStats = new int[14][5];
        bowlingStats = new int[14][5];
        deliveryRecords = new int[6][6];
        // Enters state 1, which records the start time and loads the dialog image, before the
        // thread begins ticking.
        setGameState(1);
        firstMenuLoad = true;
        // Builds the inverse permutation of teamOrder, so inverseTeamOrder[teamOrder[j]] equals
        // j. For edition 1, indices 1, 2 and 0 map back to 0, 1 and 2. teamOrder must be a
        // permutation of 0 to 15, or entries overwrite each other.
        inverseTeamOrder = new int[16];
        for(int j = 0; j < 16; j++)
            inverseTeamOrder[teamOrder[j]] = j;

        // Set last, because paint draws nothing until this flag is true, so a repaint during setup
        // shows nothing half-built.
        readyToPaint = true;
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
     * shared shortBytes scratch. For example, bytes 0x34 then 0x12 give 0x1234. An odd size drops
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
                readFully(inputstream, shortBytes, 0, 2);
                values[k] = (short)((shortBytes[0] & 0xff) | ((shortBytes[1] & 0xff) << 8));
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
        heldKeys = 0;
        pendingKeyAction = 0;
        if(menuScreen != null)
            MenuScreen.redrawCount = 10;
        // In state 16 or 8, unless the sub-state is already 4, switches to sub-state 4, which
        // loads the paused image. It also resets pauseBoxHalfWidth, pauseBoxInnerHalfHeight and pauseBoxStage to 1, 9 and 1,
        // and state 8 additionally calls prepareDelivery and sets pausedWhileLoading.
        if((gameState == 16 || gameState == 8) && currentPhase != 4)
        {
            setSubState(4);
            heldKeys = 0;
            pauseBoxHalfWidth = 1;
            pauseBoxInnerHalfHeight = 9;
            pauseBoxStage = 1;
            if(gameState == 8)
            {
                prepareDelivery();
                pausedWhileLoading = true;
            }
        }
        if(soundManager != null && gameState == 4)
            if(SoundPlayer.hasMidis())
                SoundPlayer.playMidi(0, false);
    }

    /**
     * Converts the code but records nothing, so repeats add no input beyond the original press.
     */
    public final void keyRepeated(int keyCode)
    {
        BLIC2007.minisoyoKeyConvert(keyCode);
        if(checkCode2 != SplashCanvas.keys[2])
            return;
    }

    /**
     * Release clears only heldKeys. pendingKeyAction keeps the last press, so the state 4 tick
     * still sees a tap that ended before the next frame. Key code 42 is ignored on both press and
     * release.
     */
    public final void keyReleased(int keyCode)
    {
        int key = BLIC2007.minisoyoKeyConvert(keyCode);
        if(gate1 != SplashCanvas.keys[1])
            return;
        if(key == KEY_STAR)
            return;
        heldKeys = 0;
    }

    /**
     * Indexes the map with the low byte of the converted code. For example, code 50 stores 4 both
     * in heldKeys, the held state, and in pendingKeyAction, the latched press.
     */
    public final void keyPressed(int keyCode)
    {
        int key = BLIC2007.minisoyoKeyConvert(keyCode);
        if(gate3 != SplashCanvas.keys[3])
            return;
        if(key == KEY_STAR)
            return;
        heldKeys = keyMap[key & 0xff] & 0xff;
        pendingKeyAction = heldKeys;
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
                int tickStart = (int)System.currentTimeMillis();
                switch(gameState)
                {
                case 1:
                    updateSplash();
                    break;

                case 2:
                    tickMenuLoad();
                    break;

                case 4:
                    // State 4 consumes the latched press once per tick, and then both inputs are
                    // cleared, so one press acts only once.
                    MenuScreen.onKeyPressed(pendingKeyAction);
                    heldKeys = 0;
                    pendingKeyAction = 0;
                    break;

                case 8:
                    tickMatchLoad();
                    break;

                case 16:
                    // State 16 polls the held bits instead, so holding a key keeps acting every
                    // tick until it is released.
                    handleKeyPress(heldKeys);
                    updateFrame();
                    break;
                default:
                    break;

                }
                repaint();
                serviceRepaints();
                // keep roughly 50 ms per frame, sleeping at least 5 ms
                int sleepTime;
                // If the tick took 20 ms, the thread sleeps 30 ms; at 48 ms or more it still
                // sleeps 5 ms.
                if((sleepTime = 50 - ((int)System.currentTimeMillis() - tickStart)) < 5)
                    sleepTime = 5;
                if(sleepTime > 0)
                    try
                    {
                        Thread.sleep(sleepTime);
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
        if(!readyToPaint)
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
            MenuScreen.drawScreen(g);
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
    public static void setGameState(int state)
    {
        if(checkCode5 != SplashCanvas.keys[5])
            return;
        heldKeys = 0;
        gameState = state;
        switch(gameState)
        {
        case 1:
            // State 1 keeps its start time in splashStepTime and loads the dialog image, and a load
            // failure is ignored.
            splashStepTime = (int)System.currentTimeMillis();
            try
            {
                splashImage = ((BLIC2007)midlet).loadImage("/ddl.png");
                splashStep = 0;
            }
            catch(Exception exception) { }
            break;

        case 2:
        case 8:
            // States 2 and 8 count down from 5 when keeperImages exist and either battingInProgress
            // or bowlingInProgress is set, and from 10 otherwise.
            if(keeperImages != null && (battingInProgress || bowlingInProgress))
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
     * Saves the previous sub-state in previousPhase before switching, so each case can check where it came
     * from.
     */
    public static void setSubState(int subState)
    {
        if(checkCode0 != SplashCanvas.keys[0])
            return;
        previousPhase = currentPhase;
        currentPhase = subState;
        switch(subState)
        {
        case 4:
            try
            {
                pausedImage = ((BLIC2007)midlet).loadImage("/paused.png");
            }
            catch(Exception exception) { }
            break;

        // Sub-state 7 restarts the cursor with direction -1 and step 1.
        case 7:
            keeperFrameStep = -1;
            keeperFrameTick = 1;
            break;

        // Sub-states 14 and 23 share a timer start and clear soundPlayed.
        case 14:
        case 23:
            startTime = (int)System.currentTimeMillis();
            soundPlayed = false;
            break;

        case 27:
            // Coming back from sub-state 4 keeps the current camera, so pausing does not advance
            // the view.
            if(previousPhase == 4)
                break;
            // When lbwAppeal is set, this jumps straight to the last camera; otherwise it moves
            // to the next one.
            if(lbwAppeal)
                replayRow = lastDeliveryRow;
            else
                replayRow++;
            if(replayRow <= lastDeliveryRow)
            {
                // Starts the WireframeScene replay of the ball and mirrors it into ballMotion slots 0 to 5,
                // using values 0 to 3 of the row plus two fixed values. Value 4 of the row goes to
                // deliveryType, and slots 9 to 11 and clock are reset.
                WireframeScene.setup(deliveryRecords[replayRow][0], -36962304, 0x12c0000, deliveryRecords[replayRow][1], deliveryRecords[replayRow][2], deliveryRecords[replayRow][3], replayRow);
                ballMotion[0] = deliveryRecords[replayRow][0];
                ballMotion[1] = -36962304;
                ballMotion[2] = 0x12c0000;
                ballMotion[3] = deliveryRecords[replayRow][1];
                ballMotion[4] = deliveryRecords[replayRow][2];
                ballMotion[5] = deliveryRecords[replayRow][3];
                deliveryType = deliveryRecords[replayRow][4];
                ballMotion[9] = 0;
                ballMotion[10] = 0;
                ballMotion[11] = 0;
                clock = 0;
                ballHit = false;
            } else
            {
                // Once past lastDeliveryRow, the index is parked at 6, one beyond the six rows of
                // deliveryRecords.
                replayRow = 6;
            }
            break;

        case 28:
            clock = 0;
            break;
        }
    }

    /**
     * Stores the requested phase and applies its entry effects. Phase 0 clears meterStarted, phase
     * 1 sets it and restarts meterFrame and meterTicks, and phase 4 copies clock into clockMark.
     */
    private static void setPhase(int newPhase)
    {
        if(gate7 != SplashCanvas.keys[7])
            return;
        fieldingPhase = newPhase;
        switch(fieldingPhase)
        {
        case PHASE_BALL_FLIGHT:
            meterStarted = false;
            break;

        case PHASE_FIELD_METER:
            meterFrame = 0;
            meterTicks = 0;
            meterStarted = true;
            break;

        case PHASE_FIELD_ACTION:
            clockMark = clock;
            break;
        }
    }
    /*
     * Holds the game canvas's static state and runs the asset lifecycle: the splash sequence, a
     * loading screen with a progress bar, loading in stages, and release of pitch and player images
     * and tables. tickMatchLoad and tickMenuLoad count countdown down and then use its
     * negation as a step index, loading one stage or showing one menu step per tick, while
     * drawLoadingScreen draws progress from the same counter. Stages depend on earlier ones through
     * shared statics: stage 5 reads keeperImages and stage 6 reads batsmanRunImages, both loaded
     * before them, and stage 7 reads hudBarData from stage 6. Each method returns early unless its
     * guard code equals its SplashCanvas.keys entry.
     */


    private static void drawLoadingScreen(Graphics g) {
        if (checkCode0 != SplashCanvas.keys[0]) {
            return;
        }
        try {
            // Loaded only once; a failed load is swallowed, so drawing goes ahead with whatever
            // the field holds.
            if (MenuScreen.backgroundImage == null) {
                MenuScreen.backgroundImage = ((BLIC2007) midlet).loadImage("/mbg" + editionSuffix + ".png");
            }
        } catch (Exception exception) {

        }
        // Clipped to the full 176 by 220 screen; anchor 20 is TOP|LEFT and anchor 17 is
        // HCENTER|TOP.
        g.setClip(0, 0, 176, 220);
        g.drawImage(MenuScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        MenuScreen.setFontIndex(0);
        int recordOffset = MenuScreen.getRecordOffset(18, 0);
        // The text row starts four font heights above the bottom, and the bar goes one font height
        // plus 2 px below it.
        int rowY = 220 - (MenuScreen.fontHeights[0] << 2);

        MenuScreen.drawRecordRow(g, recordOffset, 88, rowY, 17, false);
        rowY += MenuScreen.fontHeights[0] + 2;

        int barWidth = 146;
        g.setColor(0xFFCECECE);
        g.fillRect(15, rowY, barWidth, 2);
        g.setColor(0x000000);
        // progress bar over the 12 loading steps
        if ((countdown <= 0) && (-countdown <= 12)) {
            // Width in 16.16 fixed point: at countdown -6, (6<<16)/12 is 32768, times 146 is
            // 4784128, and >>16 gives 73 px, half the bar.
            g.fillRect(15, rowY, ((((-countdown << 16) / 12) * barWidth) >> 16), 2);
        }
    }

    private static void tickMatchLoad() {
        if (checkCode2 != SplashCanvas.keys[2]) {
            return;
        }
        // The tick that reaches -1 loads stage 1, and so on to -7 for stage 7; -8 to -11 fall into
        // the default no-op and simply pad the sequence out to 12.
        countdown--;
        if (countdown == 0) {
            MenuScreen.releaseImages();
            restartLoad = 0;
        }
        if (countdown <= 0) {
            loadStage(-countdown);
            if (restartLoad != 0) {
                releaseAssets();
                countdown = 5;
                return;
            }
            // Only after all stages have run does the game start and the state switch to
            // stateAfterLoad.
            if (-countdown == 12) {
                resetDelivery();
                setGameState(stateAfterLoad);
            }
        }
    }

    private static void tickMenuLoad() {
        if (gate1 != SplashCanvas.keys[1]) {
            return;
        }
        countdown--;
        if (countdown == 0) {
            releaseAssets();
        }
        if (countdown <= 0) {
            // loadStep returning anything but 1 makes the pause release menu images and wait 20
            // ticks, then retry from step 1; a return of 1 at step 12 ends the pause.
            if (menuScreen.loadStep(-countdown) == 1) {
                if (-countdown == 12) {
                    setGameState(stateAfterLoad);
                    firstMenuLoad = false;
                    return;
                }
            } else {
                MenuScreen.releaseImages();
                countdown = 20;
            }
        }
    }

    private static void updateSplash() {
        if (checkCode2 != SplashCanvas.keys[2]) {
            return;
        }

        // The casts truncate both times the same way, so the difference stays correct even after
        // the int value wraps.
        if (((int) System.currentTimeMillis() - splashStepTime) >= 2000) {
            try {
                // The image loaded here is shown in the next state: state 1 draws the logo and
                // state 2 draws the title, each for about 2 s.
                if (splashStep == 0) {
                    splashImage = ((BLIC2007) midlet).loadImage("/logo0.png");
                } else if (splashStep == 1) {
                    splashImage = ((BLIC2007) midlet).loadImage("/title" + editionSuffix + ".png");
                }
            } catch (Exception e) {

            }
            splashStep++;
            splashStepTime = (int) System.currentTimeMillis();
        }
        switch (splashStep) {
        case 0:
        case 1:
        case 2:
            return;
        // State 3 drops the splash image and hands over to state 2, leaving stateAfterLoad at 4 for the
        // state that follows.
        default:
            splashImage = null;
            System.gc();
            stateAfterLoad = 4;
            setGameState(2);
            return;
        }
    }

    private static void drawSplash(Graphics g) {
        if (checkCode6 != SplashCanvas.keys[6]) {
            return;
        }
        switch (splashStep) {
        case 0:
            g.setColor(0x000000);
            g.fillRect(0, 0, 176, 220);
            g.drawImage(splashImage, 88, 0, Graphics.TOP | Graphics.HCENTER);
            return;

        case 1:
            g.setColor(0xFF111100);
            g.fillRect(0, 0, 176, 220);
            g.drawImage(splashImage, 88, 0, Graphics.TOP | Graphics.HCENTER);
            return;

        case 2:
            g.setColor(0xFFFFFFFF);
            g.fillRect(0, 0, 176, 220);
            // Case 2 draws the title image 5 px above the top edge on white; it breaks rather than
            // returns, with the same effect.
            g.drawImage(splashImage, 88, -5, Graphics.TOP | Graphics.HCENTER);
            break;

        default:
            break;
        }
    }

    // random value in [min, max], drawn until one falls inside
    public static int randomBetween(int min, int max) {
        // Requires 0 <= min <= max: nextInt() % (max + 1) ranges from -max to max, and draws
        // outside [min, max] are retried. For min 2 and max 5, values from -5 to 5 come out and
        // only 2 to 5 are accepted.
        if (gate1 != SplashCanvas.keys[1]) {
            return 0;
        }
        int value = 0;
        int found = 0;
        while (found == 0) {
            if ((value = random.nextInt() % (max + 1)) >= min && value <= max) {
                found = 1;
            }
        }
        return value;
    }

    private static void loadStage(int stage) {
        if (checkCode0 != SplashCanvas.keys[0]) {
            return;
        }
        // Any exception in a stage is printed and dropped, so the fields that stage had not yet
        // set stay null while the next tick still runs the next stage.
        try {
            switch (stage) {
            case 1:
                if (keeperImages == null) {
                    loadingAssets = true;
                    loadKeeper();
                    break;
                }
                return;
            case 2:
                if (loadingAssets) {
                    byte[] pitchBgPng = loadResource("/pbg.png", 9581);
                    byte[] paletteData = loadResource("/pbgpal.bin", 1560);
                    // All variants share one encoded image and one palette file; the last argument
                    // chooses the palette variant.
                    switch (venue) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        pitchBgImage = decodeImage(pitchBgPng, paletteData, 9581, venue);
                        break;
                    case 4:
                        pitchBgImage = decodeImage(pitchBgPng, paletteData, 9581, 2);
                        break;
                    case 5:
                        pitchBgImage = decodeImage(pitchBgPng, paletteData, 9581, 1);
                        break;
                    case 6:
                        pitchBgImage = decodeImage(pitchBgPng, paletteData, 9581, 3);
                        break;
                    default:
                        break;
                    }
                    isoPitchImage = ((BLIC2007) midlet).loadImage("/isoPitch.png");
                    break;
                }
                return;
            case 3:
                if (loadingAssets) {
                    duckImages = new Image[1];
                    duckImages[0] = ((BLIC2007) midlet).loadImage("/duck.png");
                    loadBowler();
                    // Fielder sprites (the catch scene) load only when the human fields.
                    if (humanBatting == 0) {
                        loadFielder();
                    }
                    umpireImage = ((BLIC2007) midlet).loadImage("/umpire.png");
                    fieldMeterImage = ((BLIC2007) midlet).loadImage("/fieldmeter.png");
                    bowlerBgImage = ((BLIC2007) midlet).loadImage("/bowlerbg.png");
                    break;
                }
                return;
            case 4:
                if (loadingAssets) {
                    sidePitchImage = ((BLIC2007) midlet).loadImage("/sidepitch.png");
                    bowlerData = loadResource("/bowler.bin", 1891);
                    noBallImage = ((BLIC2007) midlet).loadImage("/noball.png");
                    bowlMarkerImage = ((BLIC2007) midlet).loadImage("/bowlmarker.png");
                    hawkEyeImage = ((BLIC2007) midlet).loadImage("/hawkeye.png");
                    bowlMeterImage = ((BLIC2007) midlet).loadImage("/bowlmeter.png");
                    loadBatsmanRun();
                    break;
                }
                return;
            case 5:
                if (loadingAssets) {
                    keeperData = new byte[2][];
                    keeperData[0] = loadResource("/keeper.bin", 483);
                    // Needs keeperImages from stage 1, since the mirrored frames set the widths used for
                    // the second offset set.
                    keeperData[1] = mirrorAnimationData(keeperImages[1], keeperData[0], 40);
                    System.gc();
                    arrowsImage = ((BLIC2007) midlet).loadImage("/bowlerarrows.png");
                    hudBarImage = ((BLIC2007) midlet).loadImage("/hud.png");
                    wicketsImage = ((BLIC2007) midlet).loadImage("/wickets.png");
                    ((BLIC2007) midlet).loadImage("/gametopbar.png");
                    break;
                }
                return;
            case 6:
                if (loadingAssets) {
                    batsmanRunData = new byte[2][75];
                    batsmanRunData[0] = loadResource("/batsmanrun.bin", 75);
                    loadResource("/batsmanrun.bin", 75);
                    batsmanRunData[1] = mirrorAnimationData(batsmanRunImages[1], batsmanRunData[0], 6);
                    System.gc();
                    wicketsData = loadResource("/wickets.bin", 66);
                    bowlMarkerData = loadResource("/bowlmarker.bin", 60);
                    fielderData = loadResource("/fielder.bin", 51);
                    fieldMeterData = loadResource("/fieldmeter.bin", 48);
                    duckData = loadResource("/duck.bin", 39);
                    bowlMeterData = loadResource("/bowlmeter.bin", 30);
                    topBarData = loadResource("/gametopbar.bin", 12);
                    hudBarData = loadResource("/hud.bin", 24);
                    hudImages = new Image[3];
                    // The buffer heights come from bytes 13 and 1 of hud.bin, and stage 7 stores
                    // their difference in hudSlideOffset.
                    hudImages[0] = Image.createImage(85, hudBarData[13]);
                    hudImages[1] = Image.createImage(83, hudBarData[1]);
                    hudImages[2] = null;
                    bowlerBgData = loadResource("/bowlerbg.bin", 20);
                    umpireData = loadResource("/umpire.bin", 16);
                    arrowsData = loadResource("/bowlerarrows.bin", 8);
                    loadingAssets = false;
                    System.gc();
                    break;
                }
                return;
            case 7: {
                // Positions are 16.16 fixed point: entry 0 is at (0, 1949), entry 1 at (0,
                // runUpY), and entries 2 to 10 come from table row fieldSetting with x negated. For
                // example, with fieldSetting 1, entry 2 reads fielderPosTable[18] and fielderPosTable[19].
                fielderPositions = new int[11][2];
                short[] fielderPosTable = loadShortResource("/fielderpos.bin", 252);
                fielderPositions[0][0] = 0;
                fielderPositions[0][1] = 1949 << 16;
                fielderPositions[1][0] = 0;
                fielderPositions[1][1] = runUpY << 16;
                for (int i = 2; i < 11; i++) {
                    fielderPositions[i][0] = -(fielderPosTable[fieldSetting * 9 * 2 + (i - 2) * 2] << 16);
                    fielderPositions[i][1] = fielderPosTable[fieldSetting * 9 * 2 + (i - 2) * 2 + 1] << 16;
                }
                System.gc();
                homeFielderPositions = new int[11][2];
                for (int i = 0; i < 11; i++) {
                    homeFielderPositions[i][0] = fielderPositions[i][0];
                    homeFielderPositions[i][1] = fielderPositions[i][1];
                }
                placeBowler();
                // The arctangent table survives releaseAssets while batting or bowling, so it is built
                // only once. The last 8 entries copy atan[24..31], and the first 1024 are filled
                // in 8 runs of 128, each run seeded by a pair from atan[0..15].
                if (atanTable == null) {
                    atanTable = new short[1032];
                    short[] atan = loadShortResource("/atan.bin", 64);
                    System.arraycopy(atan, 24, atanTable, 1024, 8);
                    int i = 0;
                    int tableOffset = 0;
                    while (i < 16) {
                        fillAtanOctant(atan, atan[i], tableOffset, atan[i + 1]);
                        i += 2;
                        tableOffset += 128;
                    }
                    System.gc();
                    loadSinTable();
                }
                ballMotion = new int[12];
                bails = new int[2][6];
                chaseTargets = new int[2][2];
                chaserRows = new int[2];

                // stumpsScreenY and keeperScreenX depend on the camera tables just allocated, so they are
                // computed after the allocations.
                stumpsScreenY = projectPoint(0, 1004, 0)[1];

                if (battingStats[creaseBatsmen[strikerIndex]][0] == 1) {
                    keeperX = -56;
                } else {
                    keeperX = 56;
                }
                keeperScreenX = projectPoint(keeperX, 1700, 0)[0];
                hudSlideOffset = hudBarData[13] - hudBarData[1];
                renderOffscreen();
                MenuScreen.particleState = new int[10][4];

                if (ballsLeft == 6 && !lastBallExtra) {
                    releaseSlot = 1;
                }

                // A requested menu state 4 in mode 0 with no matching preset forces slot 0;
                // otherwise mode 0 tries slots in order until chooseDeliveryType returns true, with no
                // upper bound on the slot.
                if (MenuScreen.gameMode == 4 && humanBatting == 0 && !isPaceBowler(currentBowler)) {
                    chooseDeliveryType(0);
                    deliveryChoice = 0;
                } else if (humanBatting == 0) {
                    int slot;
                    for (slot = 0; !chooseDeliveryType(slot); slot++) {
                    }
                    deliveryChoice = slot;
                }

                // reload batsman images only when handedness changed
                if (batsmanImages != null && loadedBatsmanHand == battingStats[creaseBatsmen[strikerIndex]][0]) {
                    return;
                }
                loadBatsman();
                return;
            }
            default:
                return;
            }
        } catch (Exception e) {
            System.out.println("ERROR LOADING SOMETHING");
        }
    }

    private static void loadBatsman() {
        if (checkCode2 != SplashCanvas.keys[2]) {
            return;
        }
        // Old frames are dropped and collected before the large new ones (up to 52674 encoded
        // bytes each) are decoded, so both sets are not held at once.
        if (batsmanImages != null) {
            batsmanImages[0] = null;
            batsmanImages[1] = null;
            batsmanImages[2] = null;
        }
        batsmanImages = null;
        batsmanData = null;
        System.gc();

        byte paletteData[] = loadResource("/batsmanpal.bin", 1608);
        batsmanImages = new Image[3];

        // Value 1 decodes frames as stored and uses batsman.bin offsets unchanged; any other value
        // loads mirrored frames and rebuilds the offsets to their widths.
        if (battingStats[creaseBatsmen[strikerIndex]][0] == 1) {
            byte batsmanEncodedImg[] = loadResource("/batsman0.png", 52674);
            // The batsman uses the palette chosen by teamIds[battingSide], while keeper,
            // bowler and fielders use teamIds[1 - battingSide], the other side's.
            batsmanImages[0] = decodeImage(batsmanEncodedImg, paletteData, 52674, teamIds[battingSide]);

            byte batsmanEncodedImg1[] = loadResource("/batsman1.png", 52469);
            batsmanImages[1] = decodeImage(batsmanEncodedImg1, paletteData, 52469, teamIds[battingSide]);

            byte batsmanEncodedImg2[] = loadResource("/batsman2.png", 33609);
            batsmanImages[2] = decodeImage(batsmanEncodedImg2, paletteData, 33609, teamIds[battingSide]);

            batsmanData = loadResource("/batsman.bin", 963);
            keeperX = -56;
        } else {
            batsmanImages[0] = loadSprite("/batsman0", 52674, paletteData, teamIds[battingSide]);
            batsmanImages[1] = loadSprite("/batsman1", 52469, paletteData, teamIds[battingSide]);
            batsmanImages[2] = loadSprite("/batsman2", 33609, paletteData, teamIds[battingSide]);
            batsmanData = mirrorAnimationData(batsmanImages, loadResource("/batsman.bin", 963), 80);
            keeperX = 56;
        }

        keeperScreenX = projectPoint(keeperX, 1700, 0)[0];
        // Recorded so that stage 7 reloads the batsman only when this value changes.
        loadedBatsmanHand = battingStats[creaseBatsmen[strikerIndex]][0];
        System.gc();
    }

    private static void loadFielder() {
        if (checkCode6 != SplashCanvas.keys[6]) {
            return;
        }

        try {
            fieldImage = ((BLIC2007) midlet).loadImage("/field.png");
            fielderImages = null;

            byte fielderEncodedImg[] = loadResource("/fielder.png", 2709);
            byte paletteData[] = loadResource("/fielderpal.bin", 2376);

            fielderImages = new Image[1];
            // An exception while decoding leaves fielderImages null and is not reported.
            fielderImages[0] = decodeImage(fielderEncodedImg, paletteData, 2709, teamIds[1 - battingSide]);
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void loadKeeper() {
        if (gate3 != SplashCanvas.keys[3]) {
            return;
        }
        if (keeperImages != null) {
            for (int a = 0; a < 3; a++) {
                keeperImages[0][a] = null;
                keeperImages[1][a] = null;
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

        byte keeperEncodedImg[] = loadResource("/keeper0.png", 17636);
        byte paletteData[] = loadResource("/batsmanpal.bin", 1608);
        keeperImages = new Image[2][3];

        // row 0 is decoded as stored, row 1 is the mirrored copy
        keeperImages[0][0] = decodeImage(keeperEncodedImg, paletteData, 17636, teamIds[1 - battingSide]);
        // Each column holds one frame with the same palette, stored as decoded in row 0 and
        // mirrored in row 1.
        keeperImages[1][0] = loadSprite("/keeper0", 17636, paletteData, teamIds[1 - battingSide]);

        byte keeperEncodedImg1[] = loadResource("/keeper1.png", 18731);
        keeperImages[0][1] = decodeImage(keeperEncodedImg1, paletteData, 18731, teamIds[1 - battingSide]);
        keeperImages[1][1] = loadSprite("/keeper1", 18731, paletteData, teamIds[1 - battingSide]);

        byte keeperEncodedImg2[] = loadResource("/keeper2.png", 8438);
        keeperImages[0][2] = decodeImage(keeperEncodedImg2, paletteData, 8438, teamIds[1 - battingSide]);
        keeperImages[1][2] = loadSprite("/keeper2", 8438, paletteData, teamIds[1 - battingSide]);

        System.gc();
    }

    private static void loadBowler() {
        if (checkCode6 != SplashCanvas.keys[6]) {
            return;
        }

        if (bowlerImages != null) {
            bowlerImages[0] = null;
            bowlerImages[1] = null;
        }
        bowlerImages = null;
        System.gc();

        byte bowlerEncodedImg[] = loadResource("/bowler.png", 3775);
        byte paletteData[] = loadResource("/batsmanpal.bin", 1608);
        bowlerImages = new Image[2];

        bowlerImages[0] = decodeImage(bowlerEncodedImg, paletteData, 3775, teamIds[1 - battingSide]);

        byte bowlerEncodedImg1[] = loadResource("/bowler1.png", 506);
        bowlerImages[1] = decodeImage(bowlerEncodedImg1, paletteData, 506, teamIds[1 - battingSide]);

        System.gc();
    }

    private static void loadBatsmanRun() {
        if (gate1 != SplashCanvas.keys[1]) {
            return;
        }

        if (batsmanRunImages != null) {
            batsmanRunImages[0][0] = null;
            batsmanRunImages[0] = null;
            batsmanRunImages[1][0] = null;
            batsmanRunImages[1] = null;
        }
        batsmanRunImages = null;
        System.gc();

        byte batsmanRunEncodedImg[] = loadResource("/batsmanrun.png", 695);
        byte paletteData[] = loadResource("/batrunpal.bin", 1608);

        batsmanRunImages = new Image[2][1];
        batsmanRunImages[0][0] = decodeImage(batsmanRunEncodedImg, paletteData, 695, teamIds[battingSide]);
        batsmanRunImages[1][0] = loadSprite("/batsmanrun", 695, paletteData, teamIds[battingSide]);

        System.gc();
    }

    private static void releaseAssets() {
        if (gate3 != SplashCanvas.keys[3]) {
            return;
        }
        // Sprites, HUD images and offset tables are kept while battingInProgress or bowlingInProgress is set; the
        // camera and field tables below are always cleared, and stage 7 rebuilds them.
        if (!battingInProgress && !bowlingInProgress) {
            if (batsmanImages != null) {
                batsmanImages[0] = null;
                batsmanImages[1] = null;
                batsmanImages[2] = null;
            }
            batsmanImages = null;
            batsmanData = null;

            if (keeperImages != null) {
                for (int a = 0; a < 3; a++) {
                    keeperImages[0][a] = null;
                    keeperImages[1][a] = null;
                }
                keeperImages[0] = null;
                keeperImages[1] = null;
            }
            if (keeperImages != null) {
                keeperImages[0] = null;
                keeperImages[1] = null;
            }
            keeperImages = null;

            pitchBgImage = null;
            isoPitchImage = null;

            if (duckImages != null) {
                duckImages[0] = null;
            }
            duckImages = null;

            if (bowlerImages != null) {
                bowlerImages[0] = null;
                bowlerImages[1] = null;
            }
            bowlerImages = null;

            fieldImage = null;

            if (fielderImages != null) {
                fielderImages[0] = null;
            }
            fielderImages = null;

            umpireImage = null;
            fieldMeterImage = null;
            bowlerBgImage = null;
            sidePitchImage = null;
            bowlerData = null;
            noBallImage = null;
            bowlMarkerImage = null;
            hawkEyeImage = null;
            bowlMeterImage = null;

            if (batsmanRunImages != null) {
                batsmanRunImages[0][0] = null;
                batsmanRunImages[0] = null;
                batsmanRunImages[1][0] = null;
                batsmanRunImages[1] = null;
            }
            batsmanRunImages = null;

            if (keeperData != null) {
                keeperData[0] = null;
                keeperData[1] = null;
            }
            keeperData = null;

            arrowsImage = null;
            hudBarImage = null;
            wicketsImage = null;

            if (batsmanRunData != null) {
                batsmanRunData[0] = null;
                batsmanRunData[1] = null;
            }
            batsmanRunData = null;

            wicketsData = null;
            bowlMarkerData = null;
            fielderData = null;
            fieldMeterData = null;
            duckData = null;
            bowlMeterData = null;
            topBarData = null;
            hudBarData = null;

            if (hudImages != null) {
                hudImages[0] = null;
                hudImages[1] = null;
                hudImages[2] = null;
            }
            hudImages = null;

            bowlerBgData = null;
            umpireData = null;
            arrowsData = null;
        }
        fielderPositions = null;
        homeFielderPositions = null;

        // Kept under the same flags, and stage 7 rebuilds the arctangent table only when it is null.
        if (!battingInProgress && !bowlingInProgress) {
            atanTable = null;
            sinTable = null;
        }
        ballMotion = null;
        bails = null;
        chaseTargets = null;
        chaserRows = null;
        MenuScreen.particleState = null;
        System.gc();
    }
    /*
     * Keeps the static match state for a cricket game and resets it at two levels: once per innings,
     * and once per ball. At the start of an innings, initInnings decides which side bats from the play
     * mode, clears scores and scorecards, loads any preset challenge scorecard and then builds the
     * fielding side's lineup. Before each ball, resetDelivery puts the ball, runners, fielders and
     * camera back to their starting values, and the bowler logic moves the chosen bowler into place.
     * generateTarget can also invent a whole scorecard for the batting side. All methods share the
     * same static fields, so initInnings must run before the per-ball methods. Each method returns
     * without doing anything when its check value differs from the matching SplashCanvas.keys entry.
     */

    public static void initInnings() {
        // On a mismatch nothing is reset, so the previous innings' values stay in place.
        if (checkCode5 != SplashCanvas.keys[5]) {
            return;
        }
        // In mode 0, team 1's batting order becomes the identity order 0..13.
        if (humanBatting == 0) {
            for (int i = 0; i < 14; i++) {
                MenuScreen.slotOrderTable[1][i] = i;
            }
        }
        for (int i = 0; i < 14; i++) {
            oversBowled[i] = 0;
        }
        // humanBatting 0 has the human bowling, with team 1 batting. Otherwise the human bats as team
        // 0. Both cases start in play state 5.
        if (humanBatting == 0) {
            bowlingInProgress = true;
            battingInProgress = false;
            battingSide = 1;
            currentPhase = 5;
        } else {
            battingInProgress = true;
            bowlingInProgress = false;
            battingSide = 0;
            currentPhase = 5;
        }
        // A fresh over of six balls. Only game mode 2 copies startOver into currentOver; other
        // modes keep whatever value it already had.
        ballsLeft = 6;
        if (MenuScreen.gameMode == 2) {
            currentOver = startOver;
        }
        inningsIndex = 0;
        strikerIndex = 0;
        teamWickets[0] = 0;
        teamWickets[1] = 0;
        creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][0];
        creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][1];
        teamRuns[0] = 0;
        teamRuns[1] = 0;
        teamExtras[0] = 0;
        teamExtras[1] = 0;
        scoresAfterThreeOvers[0] = 0;
        scoresAfterThreeOvers[1] = 0;
        hurtBallsLeft[0] = 0;
        hurtBallsLeft[1] = 0;
        ballsFaced[0] = 0;
        ballsFaced[1] = 0;
        wideBall = false;
        lastBallExtra = false;
        wicketFell = false;
        overParity = 0;
        sixCount = 0;
        // Only the batting side's scorecard is cleared. The challenge presets below write to team
        // 0 or team 1 directly, whichever the scenario needs.
        for (int i = 0; i < activeFlags[battingSide].length; i++) {
            activeFlags[battingSide][i] = 1;
            dismissalTypes[battingSide][i] = -1;
            batsmanRuns[battingSide][i] = 0;
        }
        // preset scorecards for the challenge scenarios
        if (MenuScreen.gameMode == 0) {
            switch (challengeIndex) {
                case 0:
                    teamRuns[0] = 245;
                    teamWickets[0] = 7;
                    creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][2];
                    creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][8];
                    batsmanRuns[0][2] = 90;
                    batsmanRuns[0][8] = 10;
                    batsmanRuns[0][0] = 23;
                    batsmanRuns[0][1] = 6;
                    batsmanRuns[0][3] = 46;
                    batsmanRuns[0][4] = 24;
                    batsmanRuns[0][5] = 19;
                    batsmanRuns[0][6] = 26;
                    batsmanRuns[0][7] = 1;
                    for (int i = 0; i <= teamWickets[0]; i++) {
                        if (i != 2) {
                            // Subtracting 1 makes the dismissal type start at zero.
                            dismissalTypes[0][i] = randomBetween(1, 4) - 1;
                            activeFlags[0][i] = 0;
                        }
                    }
                    break;
                case 1:
                    teamRuns[0] = 270;
                    teamRuns[1] = 245;
                    teamWickets[1] = 8;
                    creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][8];
                    creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][9];
                    // Eight wickets: positions 0 to 7 are out, and positions 8 and 9 are at the
                    // crease.
                    for (int i = 0; i < 8; i++) {
                        dismissalTypes[1][i] = randomBetween(1, 4) - 1;
                        activeFlags[1][i] = 0;
                    }
                    batsmanRuns[1][8] = 5;
                    batsmanRuns[1][9] = 15;
                    batsmanRuns[1][0] = 37;
                    batsmanRuns[1][1] = 34;
                    batsmanRuns[1][2] = 55;
                    batsmanRuns[1][3] = 10;
                    batsmanRuns[1][4] = 0;
                    batsmanRuns[1][5] = 34;
                    batsmanRuns[1][6] = 39;
                    batsmanRuns[1][7] = 16;
                    break;
                case 2:
                    teamRuns[1] = 115;
                    teamRuns[0] = 80;
                    teamWickets[0] = 4;
                    creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][2];
                    creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][5];
                    batsmanRuns[0][2] = 34;
                    batsmanRuns[0][5] = 1;
                    batsmanRuns[0][0] = 10;
                    batsmanRuns[0][1] = 15;
                    batsmanRuns[0][3] = 4;
                    batsmanRuns[0][4] = 16;
                    // Positions 0, 1, 3 and 4 are out, matching teamWickets[0] = 4. Positions 2
                    // and 5 are batting.
                    for (int i = 0; i < 5; i++) {
                        if (i != 2) {
                            dismissalTypes[0][i] = randomBetween(1, 4) - 1;
                            activeFlags[0][i] = 0;
                        }
                    }
                    break;
                case 3:
                    teamRuns[0] = 240;
                    // The batting side starts 20 runs short of a total of 240.
                    teamRuns[1] = teamRuns[0] - 20;
                    teamWickets[1] = 7;
                    creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][3];
                    creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][8];
                    for (int i = 0; i <= teamWickets[1]; i++) {
                        if (i != 3) {
                            dismissalTypes[1][i] = randomBetween(1, 4) - 1;
                            activeFlags[1][i] = 0;
                        }
                    }
                    batsmanRuns[1][3] = 67;
                    batsmanRuns[1][8] = 7;
                    batsmanRuns[1][0] = 19;
                    batsmanRuns[1][1] = 11;
                    batsmanRuns[1][2] = 53;
                    batsmanRuns[1][4] = 1;
                    batsmanRuns[1][5] = 26;
                    batsmanRuns[1][6] = 32;
                    batsmanRuns[1][7] = 4;
                    break;
                case 4:
                    teamRuns[0] = 260;
                    teamWickets[0] = 4;
                    creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][2];
                    creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][5];
                    // Four dismissals, at positions 0, 1, 3 and 4. Position 2 carries 174 runs and
                    // is still in.
                    for (int i = 0; i <= 4; i++) {
                        if (i != 2) {
                            dismissalTypes[0][i] = randomBetween(1, 4) - 1;
                            activeFlags[0][i] = 0;
                        }
                    }
                    batsmanRuns[0][2] = 174;
                    batsmanRuns[0][5] = 2;
                    batsmanRuns[0][0] = 1;
                    batsmanRuns[0][1] = 44;
                    batsmanRuns[0][3] = 13;
                    batsmanRuns[0][4] = 26;
                    break;
                case 5:
                    teamRuns[1] = 220;
                    teamRuns[0] = teamRuns[1] - 17;
                    teamWickets[0] = 8;
                    creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][2];
                    creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][9];
                    for (int i = 0; i <= teamWickets[0]; i++) {
                        if (i != 2) {
                            dismissalTypes[0][i] = randomBetween(1, 4) - 1;
                            activeFlags[0][i] = 0;
                        }
                    }
                    batsmanRuns[0][2] = 78;
                    batsmanRuns[0][9] = 2;
                    batsmanRuns[0][0] = 2;
                    batsmanRuns[0][1] = 17;
                    batsmanRuns[0][3] = 23;
                    batsmanRuns[0][4] = 45;
                    batsmanRuns[0][5] = 21;
                    batsmanRuns[0][6] = 1;
                    batsmanRuns[0][7] = 4;
                    batsmanRuns[0][8] = 10;
                    break;
                case 6:
                    teamRuns[0] = 225;
                    teamRuns[1] = teamRuns[0] - 5;
                    teamWickets[1] = 8;
                    creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][8];
                    creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][9];
                    // The loop uses strict less-than, so exactly eight positions, 0 to 7, are
                    // marked out.
                    for (int i = 0; i < teamWickets[1]; i++) {
                        dismissalTypes[1][i] = randomBetween(1, 4) - 1;
                        activeFlags[1][i] = 0;
                    }
                    batsmanRuns[1][8] = 7;
                    batsmanRuns[1][9] = 0;
                    batsmanRuns[1][0] = 19;
                    batsmanRuns[1][1] = 11;
                    batsmanRuns[1][2] = 53;
                    batsmanRuns[1][3] = 67;
                    batsmanRuns[1][4] = 1;
                    batsmanRuns[1][5] = 26;
                    batsmanRuns[1][6] = 32;
                    batsmanRuns[1][7] = 4;
                    break;
                case 7:
                    teamRuns[1] = 227;
                    teamRuns[0] = teamRuns[1] - 24;
                    teamWickets[0] = 8;
                    creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][2];
                    creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][9];
                    for (int i = 0; i <= teamWickets[0]; i++) {
                        if (i != 2) {
                            dismissalTypes[0][i] = randomBetween(1, 4) - 1;
                            activeFlags[0][i] = 0;
                        }
                    }
                    batsmanRuns[0][2] = 78;
                    batsmanRuns[0][9] = 2;
                    batsmanRuns[0][0] = 2;
                    batsmanRuns[0][1] = 17;
                    batsmanRuns[0][3] = 23;
                    batsmanRuns[0][4] = 45;
                    batsmanRuns[0][5] = 21;
                    batsmanRuns[0][6] = 1;
                    batsmanRuns[0][7] = 4;
                    batsmanRuns[0][8] = 10;
                    break;
                case 8:
                    teamRuns[0] = 0;
                    teamWickets[0] = 2;
                    creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][2];
                    creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][3];
                    // Positions 0 and 1 are out for nothing, and positions 2 and 3 come in with
                    // the score on 0.
                    for (int i = 0; i < teamWickets[0]; i++) {
                        dismissalTypes[0][i] = randomBetween(1, 4) - 1;
                        activeFlags[0][i] = 0;
                    }
                    batsmanRuns[0][0] = 0;
                    batsmanRuns[0][1] = 0;
                    batsmanRuns[0][2] = 0;
                    batsmanRuns[0][3] = 0;
                    break;
                default:
                    break;
            }
        } else if (MenuScreen.gameMode == 4 && humanBatting == 1) {
            // Game mode 4 with the human batting replaces the striker with the third batsman in
            // the order.
            creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][2];
        }
        recentBowlers[0] = -1;
        recentBowlers[1] = -1;
        spellLengths[0] = 1;
        spellLengths[1] = 1;
        // With the human batting, game mode 5 fixes the bowler id at 10. Other modes call
        // chooseNextBowler instead.
        if (humanBatting == 1) {
            if (MenuScreen.gameMode == 5) {
                currentBowler = 10;
            } else {
                chooseNextBowler();
            }
        }
        // The striker's attribute 0 is read as the batting hand, which resetDelivery later uses to
        // mirror the field.
        loadedBatsmanHand = battingStats[creaseBatsmen[strikerIndex]][0];
        // The lineup is built for the fielding side, which is the side opposite battingSide.
        buildFieldingLineup(teamIds[1 - battingSide]);
        // Clearing the key buffer and the counters means a code entered in the previous innings
        // cannot match again.
        for (int i = 0; i < cheatKeys.length; i++) {
            cheatKeys[i] = -1;
        }
        cheatKeyCount = 0;
        matchedCheatCode = 0;
    }

    private static void endMatch() {
        if (checkCode5 != SplashCanvas.keys[5]) {
            return;
        }
        // checkCheatCode runs first because it is the left operand of &&. So a matching code
        // changes the runs or challengeResult even when the game mode is not 1 or 2. Only modes 1 and 2
        // then compute a result, swap the batting side and flag the result as pending.
        if (checkCheatCode() && (MenuScreen.gameMode == 1 || MenuScreen.gameMode == 2)) {
            MenuScreen.matchWinner = MenuScreen.getWinner();
            battingSide = 1 - battingSide;
            MenuScreen.pendingSwap = true;
        }
        bowlingInProgress = false;
        battingInProgress = false;
        // Control always returns to game state 2, with both human roles cleared.
        stateAfterLoad = 4;
        setGameState(2);
    }

    // compares the entered key sequence with each known code and applies the matching one
    public static boolean checkCheatCode() {
        if (gate1 != SplashCanvas.keys[1]) {
            return false;
        }
        // After the scan, matches is true only if some row matched. That row's index is in
        // matchedCheatCode, and the scan stops at the first match. Only as many entered keys as the
        // row's length are compared, so extra trailing keys are ignored. cheatKeys must be at
        // least as long as every row.
        boolean matches = true;
        for (int code = 0; code < cheatCodes.length; code++) {
            matches = true;
            for (int key = 0; key < cheatCodes[code].length; key++) {
                if (cheatCodes[code][key] != cheatKeys[key]) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                matchedCheatCode = code;
                break;
            }
        }
        if (matches) {
            // Codes 0 and 1 set the two totals to 100 and 50, one code in each order. Code 2
            // switches on challengeResult. Any other index matches but has no effect.
            switch (matchedCheatCode) {
                case 0:
                    teamRuns[0] = 100;
                    teamRuns[1] = 50;
                    break;
                case 1:
                    teamRuns[0] = 50;
                    teamRuns[1] = 100;
                    break;
                case 2:
                    challengeResult = 1;
                    break;
                default:
                    break;
            }
        }
        return matches;
    }

    // slot 0 holds the team's keeper, the other ten are drawn at random from the pool
    private static void buildFieldingLineup(int team) {
        if (gate1 != SplashCanvas.keys[1]) {
            return;
        }
        // With the human fielding, the pool comes from MenuScreen.slotOrder; otherwise it is ids 0
        // to 10.
        if (humanBatting == 0) {
            for (int i = 0; i < 11; i++) {
                fielderPool[i] = MenuScreen.slotOrder[i];
            }
        } else {
            for (int i = 0; i < 11; i++) {
                fielderPool[i] = i;
            }
        }
        fielderIds[0] = keeperSlots[team];
        // Each slot from 1 to 10 draws from the pool. If the draw equals the keeper or an earlier
        // slot, it redraws and restarts the scan. Setting other to 0 and then the loop increment
        // resumes the scan at 1, and slot 0 is still covered by the keeper test. The loop only
        // ends once the pool has enough ids that differ from the keeper and from the earlier slots.
        for (int slot = 1; slot < 11; slot++) {
            fielderIds[slot] = fielderPool[randomBetween(1, 11) - 1];
            for (int other = 0; other < 11; other++) {
                if (slot != other && (fielderIds[slot] == fielderIds[0] || other < slot && fielderIds[slot] == fielderIds[other])) {
                    fielderIds[slot] = fielderPool[randomBetween(1, 11) - 1];
                    other = 0;
                }
            }
        }
    }

    // moves the current bowler into slot 1 of the lineup
    private static void placeBowler() {
        if (checkCode4 != SplashCanvas.keys[4]) {
            return;
        }
        // The old slot-1 fielder moves to wherever the bowler was. For example, [k, 5, 7, 2, ...]
        // with bowler 2 becomes [k, 2, 7, 5, ...]. If the bowler is already in slot 1, nothing
        // changes.
        int previous = fielderIds[1];
        int slot = 1;
        int found = 0;
        while (found == 0) {
            if (fielderIds[slot] == currentBowler) {
                found = 1;
            } else {
                slot++;
            }
            // If the bowler is not among slots 1 to 10, the search stops at slot 10. That slot's
            // fielder is then replaced by the old slot-1 fielder.
            if (slot == 11) {
                slot = 10;
                found = 1;
            }
        }
        fielderIds[1] = currentBowler;
        fielderIds[slot] = previous;
    }

    private static void prepareDelivery() {
        if (gate1 != SplashCanvas.keys[1]) {
            return;
        }
        // In play state 24 nothing happens. Otherwise, a computer-side bowler is chosen at the
        // start of an over (six balls left) unless one was already chosen. followingPhase is set here
        // but not applied through setSubState.
        if (currentPhase != 24) {
            if (humanBatting != 0 && ballsLeft == 6 && !lastBallExtra) {
                if (MenuScreen.gameMode == 4) {
                    releaseSlot = 1;
                } else {
                    releaseSlot = randomBetween(1, 2);
                }
            }
            followingPhase = 5;
        }
    }

    private static void resetDelivery() {
        if (checkCode5 != SplashCanvas.keys[5]) {
            return;
        }
        ballMotion[2] = 19660800;
        ballMotion[9] = 0;
        ballMotion[10] = 0;
        ballMotion[11] = 0;
        batsmanFrame = 0;
        batsmanFrameStep = 0;
        batsmanFrameTimer = 1;
        shotType = -1;
        swingFinished = false;
        ballHit = false;
        runnerPos = 884;
        runnerStep = 0;
        runnerFrame = 5;
        runnerFrameTick = 2;
        runsThisBall = 0;
        keeperFrame = 24;
        keeperFrameStep = -1;
        keeperSequence = -1;
        aimOffsets[0] = 0;
        aimOffsets[1] = 800;
        aimDrift[0] = 0;
        aimDrift[1] = 0;
        bowlerFrameTick = 3;
        noBall = false;
        // Each ball the fielders go back to the default field, before any mirroring below.
        for (int i = 0; i < 11; i++) {
            fielderPositions[i][0] = homeFielderPositions[i][0];
            fielderPositions[i][1] = homeFielderPositions[i][1];
        }
        holdStarted = false;
        ballThrown = false;
        throwInFlight = false;
        meterFrame = 0;
        meterTicks = 0;
        setPhase(PHASE_BALL_FLIGHT);
        bouncesAtThrow = 0;
        wicketFrame = 10;
        wicketFrameTick = 2;
        stumpsBroken = false;
        bailsFlying = false;
        // The bails start back on the stumps at equal and opposite x offsets, with the same values in their other
        // coordinates.
        brokenWicketY = -655360;
        flatBailIndex = 0;
        bailSpinTick = 1;
        bails[0][0] = -655360;
        bails[1][0] = 655360;
        for (int i = 0; i < 2; i++) {
            bails[i][1] = 65798144;
            bails[i][2] = 8323072;
            bails[i][3] = 0;
            bails[i][4] = 0;
            bails[i][5] = 0;
        }
        // isPaceBowler(currentBowler) selects one of two run-ups. Style 0 starts further back at
        // -3384 with frame offset 0. Style 1 starts at -2256 with frame offset 33.
        if (isPaceBowler(currentBowler)) {
            runUpStyle = 0;
            runUpY = -3384;
            bowlerFrame = 0;
        } else {
            runUpStyle = 1;
            runUpY = -2256;
            bowlerFrame = 33;
        }
        ballMotion[1] = runUpY << 16;
        pauseSelection = 0;
        previousPhase = 13;
        extraLife = false;
        lbwAppeal = false;
        boundaryKind = 0;
        overviewShown = 0;
        wicketCounted = false;
        soundPlayed = false;
        replayRow = -1;
        wicketFell = false;
        // Unless paused while loading, and outside play state 24, a computer-side bowler choice is redrawn every ball.
        // Game mode 4 always uses choice 1.
        if (!pausedWhileLoading && currentPhase != 24) {
            if (humanBatting != 0) {
                if (MenuScreen.gameMode == 4) {
                    releaseSlot = 1;
                } else {
                    releaseSlot = randomBetween(1, 2);
                }
            }
            followingPhase = 5;
        }
        if (MenuScreen.gameMode == 4 && humanBatting == 1) {
            strikerIndex = 0;
        }
        // mirror the field for the other batting hand
        if (battingStats[creaseBatsmen[strikerIndex]][0] == 0) {
            for (int i = 0; i < 11; i++) {
                fielderPositions[i][0] = -homeFielderPositions[i][0];
            }
        }
        hudSlideOffset = 0;
        hudSlideState = 0;
        duckX = -52;
        duckFrame = 0;
        duckFrameTick = 2;
        duckFrameRising = true;
        shotKey = 0;
        clock = 0;
        // After a pause while loading, setSubState is not called, so the pause sub-state is kept.
        if (!pausedWhileLoading) {
            setSubState(followingPhase);
        }
        hudSlideState = 1;
        if (battingStats[creaseBatsmen[strikerIndex]][0] == 1) {}
        // The target starts at (0, 884), which matches the runnerPos set above.
        batsmanPos[0] = 0;
        batsmanPos[1] = 884;
    }

    // builds a random scorecard and total for the batting side
    public static void generateTarget() {
        if (checkCode5 != SplashCanvas.keys[5]) {
            return;
        }
        int team = battingSide;
        // First innings: a random total of 200 to 350 at startOvers[4], otherwise 150 to 300.
        // Second innings: the opponent's total minus 10 to 15, or minus 20 to 25, so the side
        // always finishes short.
        if (inningsIndex == 0) {
            if (startOver == MenuScreen.startOvers[4]) {
                teamRuns[team] = randomBetween(200, 350);
            } else {
                teamRuns[team] = randomBetween(150, 300);
            }
        } else if (startOver == MenuScreen.startOvers[4]) {
            teamRuns[team] = teamRuns[1 - team] - randomBetween(10, 15);
        } else {
            teamRuns[team] = teamRuns[1 - team] - randomBetween(20, 25);
        }
        // The wicket count is the random value minus 1.
        teamWickets[team] = randomBetween(1, 8) - 1;
        int remaining = teamRuns[team];
        int batsman;
        for (batsman = 0; batsman <= teamWickets[team]; batsman++) {
            // Each batsman gets remaining / (teamWickets - batsman + 2), plus or minus 10. For
            // example, with a total of 240 and 2 wickets: batsman 0 gets about 240/4 = 60, leaving
            // 180; batsman 1 gets about 180/3 = 60; batsman 2 gets about half of what is left.
            int runs = randomBetween(remaining / (teamWickets[team] - batsman + 2) - 10, remaining / (teamWickets[team] - batsman + 2) + 10);
            remaining -= runs;
            batsmanRuns[team][batsman] = runs;
            activeFlags[team][batsman] = 0;
            dismissalTypes[team][batsman] = randomBetween(1, 4) - 1;
        }
        // When the loop ends, batsman equals teamWickets + 1. The last batsman dealt in the loop
        // is set back to not out, and the next position takes all remaining runs. As a result, the
        // batsmen's runs always add up exactly to the team total.
        activeFlags[team][batsman - 1] = 1;
        dismissalTypes[team][batsman - 1] = -1;
        batsmanRuns[team][batsman] = remaining;
        // The two positions after the last dismissal are at the crease. With 2 wickets, positions
        // 2 and 3 are batting.
        creaseBatsmen[0] = batsman - 1;
        creaseBatsmen[1] = batsman;
    }
    /*
     * Ball-by-ball match logic kept entirely in static fields that are shared with MenuScreen, plus
     * the lookup tables and image helpers the drawing code reads. endBall ends a ball: it counts down
     * ballsLeft, brings in a new batsman through bringInNextBatsman, lets checkChallengeOver end a
     * challenge (gameMode 0) early, and once the over runs out either changes ends, switches sides
     * after oversPerInnings overs, or picks the next bowler through chooseNextBowler and chooseFieldSetting. The
     * math helpers fill sinTable from /sin.bin and index atanTable by octant. loadSprite reverses
     * every image row in place before decoding. Every method first compares one checkCodeN/gateN field
     * with SplashCanvas.keys[N] and, on a mismatch, returns its default value without doing anything.
     */


    /**
     * Advances the game by one step and ends by saving records for gameMode + 1; most branches
     * hand control on through setGameState(2) or endMatch.
     */
    private static void endBall() {
        if (checkCode6 != SplashCanvas.keys[6]) {
            return;
        }
        // Both flags are cleared at the end of this block, so each tick sees only the events since
        // the previous tick.
        lastBallExtra = (wideBall || noBall);
        // ballsLeft counts down only on quiet ticks; the first time it reaches 1, lastBallNoticePending is
        // latched and lastBallNoticeDeadline is reset.
        if (!wideBall && !noBall) {
            ballsLeft--;
            if (ballsLeft == 1 && !lastBallNoticePending) {
                lastBallNoticePending = true;
                lastBallNoticeDeadline = 0;
            }
        }
        wideBall = false;
        noBall = false;
        ballsFaced[strikerIndex]++;
        // If the active ball sits on an inactive slot (flag 0), it gets a fresh slot; otherwise
        // the other ball is checked. Only one ball is refilled per tick.
        if (MenuScreen.gameMode != 4) {
            if (activeFlags[battingSide][battingPositionOf(creaseBatsmen[strikerIndex])] == 0) {
                bringInNextBatsman(strikerIndex);
            } else if (activeFlags[battingSide][battingPositionOf(creaseBatsmen[(1 - strikerIndex)])] == 0) {
                bringInNextBatsman((1 - strikerIndex));
            }
        }
        for (int i = 0; i < 2; i++) {
            if (hurtBallsLeft[i] > 0) {
                hurtBallsLeft[i]--;
            }
        }
        boolean decided = false;
        if (MenuScreen.gameMode == 0) {
            decided = checkChallengeOver();
        }
        if (MenuScreen.gameMode != 0 || !decided) {
            // lastBattedSlots keeps the higher slot index of the two balls; for example, positions at
            // indexes 3 and 7 give 7.
            int firstPosition = battingPositionOf(creaseBatsmen[0]);
            int secondPosition = battingPositionOf(creaseBatsmen[1]);
            if (firstPosition > secondPosition) {
                lastBattedSlots[battingSide] = firstPosition;
            } else {
                lastBattedSlots[battingSide] = secondPosition;
            }
            // A finished countdown restarts at 6, counts a move, and alternates both the active
            // ball and overParity between 0 and 1.
            if (ballsLeft < 1) {
                ballsLeft = 6;
                currentOver++;
                overParity = 1 - overParity;
                strikerIndex = (1 - strikerIndex);
                oversBowled[currentBowler]++;
                // Once currentOver passes oversPerInnings, the side's turn is over. The first switch
                // (inningsIndex becomes 1) rebuilds all per-side state for the other player; the
                // second switch ends the match through endMatch.
                if (currentOver > oversPerInnings) {
                    if (MenuScreen.gameMode != 4 && MenuScreen.gameMode != 5 && MenuScreen.gameMode != 6 && MenuScreen.gameMode != 7) {
                        inningsIndex++;
                        if (inningsIndex < 2) {
                            humanBatting = 1 - humanBatting;
                            battingSide = 1 - battingSide;
                            currentOver = 1;
                            strikerIndex = 0;
                            overParity = 0;
                            hurtBallsLeft[0] = 0;
                            hurtBallsLeft[1] = 0;
                            wicketFell = false;
                            currentBowler = 0;
                            MenuScreen.loadStats(teamIds[battingSide], teamIds[1 - battingSide]);
                            for (int i = 0; i < 2; i++) {
                                recentBowlers[i] = -1;
                                spellLengths[i] = 1;
                            }
                            for (int i = 0; i < activeFlags[battingSide].length; i++) {
                                activeFlags[battingSide][i] = 1;
                                dismissalTypes[battingSide][i] = -1;
                                batsmanRuns[battingSide][i] = 0;
                            }
                            // On humanBatting 0 the second order row is reset to 0..13, so the two
                            // starting balls take positions 0 and 1.
                            if (humanBatting == 0) {
                                for (int i = 0; i < 14; i++) {
                                    MenuScreen.slotOrderTable[1][i] = i;
                                }
                            }
                            creaseBatsmen[0] = MenuScreen.slotOrderTable[battingSide][0];
                            creaseBatsmen[1] = MenuScreen.slotOrderTable[battingSide][1];
                            ballsFaced[0] = 0;
                            ballsFaced[1] = 0;
                            for (int i = 0; i < 14; i++) {
                                oversBowled[i] = 0;
                            }
                            // For the two late-start overs options in startOvers, currentOver jumps to
                            // startOver and the side's scorecard is generated at once.
                            if (startOver == MenuScreen.startOvers[4] || startOver == MenuScreen.startOvers[5]) {
                                currentOver = startOver;
                                generateTarget();
                            }
                            MenuScreen.pendingSwap = true;
                            if (humanBatting == 0) {
                                bowlingInProgress = true;
                                battingInProgress = false;
                                currentPhase = 5;
                                stateAfterLoad = 4;
                                setGameState(2);
                            } else {
                                bowlingInProgress = false;
                                battingInProgress = true;
                                ballsLeft = 6;
                                chooseNextBowler();
                                currentPhase = 5;
                                stateAfterLoad = 4;
                                setGameState(2);
                            }
                            // These loaders run after setGameState, so they see the
                            // already-swapped battingSide and humanBatting.
                            loadBatsman();
                            loadKeeper();
                            if (humanBatting == 0) {
                                loadFielder();
                            }
                            loadBowler();
                            loadBatsmanRun();
                        } else {
                            battingSide = 1 - battingSide;
                            MenuScreen.pendingSwap = true;
                            endMatch();
                        }
                    } else {
                        endMatch();
                    }
                } else if ((MenuScreen.gameMode == 1 || MenuScreen.gameMode == 2) && inningsIndex == 1 && teamRuns[battingSide] > teamRuns[1 - battingSide]) {
                    battingSide = 1 - battingSide;
                    MenuScreen.pendingSwap = true;
                    endMatch();
                } else {
                    // spellLengths[0] becomes the older speed plus one when currentBowler repeats
                    // recentBowlers[1] (or after a reset to -1), and 1 otherwise; then both
                    // histories shift down by one.
                    int tmp = spellLengths[1];
                    spellLengths[1] = spellLengths[0];
                    if (currentBowler == recentBowlers[1] || recentBowlers[1] == -1) {
                        spellLengths[0] = tmp + 1;
                    } else {
                        spellLengths[0] = 1;
                    }
                    recentBowlers[1] = recentBowlers[0];
                    recentBowlers[0] = currentBowler;
                    // On the fourth move the current teamRuns is stored in scoresAfterThreeOvers for
                    // that side.
                    if (currentOver == 4) {
                        scoresAfterThreeOvers[battingSide] = teamRuns[battingSide];
                    }
                    if (humanBatting == 0) {
                        stateAfterLoad = 4;
                        setGameState(2);
                    } else {
                        ballsLeft = 6;
                        chooseNextBowler();
                        chooseFieldSetting();
                        stateAfterLoad = 4;
                        setGameState(2);
                    }
                }
            } else if ((MenuScreen.gameMode == 1 || MenuScreen.gameMode == 2) && inningsIndex == 1 && teamRuns[battingSide] > teamRuns[1 - battingSide]) {
                battingSide = 1 - battingSide;
                MenuScreen.pendingSwap = true;
                endMatch();
            } else if (MenuScreen.gameMode != 4 && wicketFell && humanBatting == 1) {
                stateAfterLoad = 4;
                setGameState(2);
            } else if ((MenuScreen.gameMode != 4 || humanBatting != 1) && loadedBatsmanHand != battingStats[creaseBatsmen[strikerIndex]][0]) {
                loadBatsman();
            }
        }
        MenuScreen.saveRecords(MenuScreen.gameMode + 1);
    }

    /**
     * Returns the MIDlet's trimmed application property, or null when it is absent; an exception
     * from getAppProperty is printed and also gives null.
     */
    private static String readAppProperty(String key) {
        if (checkCode4 != SplashCanvas.keys[4]) {
            return null;
        }
        String value = null;
        try {
            value = midlet.getAppProperty(key);
        } catch (Exception e) {
            System.out.println(("unable to getAppProperty: " + e));
        }
        if (value != null) {
            return value.trim();
        } else {
            return null;
        }
    }

    /**
     * Linear search of the active player's order row. playerId must appear in that row, otherwise the
     * index runs past the end and an ArrayIndexOutOfBoundsException is thrown.
     */
    public static int battingPositionOf(int playerId) {
        if (checkCode2 != SplashCanvas.keys[2]) {
            return 0;
        }
        int i = 0;
        while (MenuScreen.slotOrderTable[battingSide][i] != playerId) {
            i++;
        }
        return i;
    }

    /**
     * Picks the next currentBowler: from a fixed preference row chosen by teamIds[1], or,
     * for some challenges (gameMode 0), by rotation.
     */
    private static void chooseNextBowler() {
        if (checkCode6 != SplashCanvas.keys[6]) {
            return;
        }
        int[][] orders = {{13, 11, 7, 8, 5, 10, 9}, {10, 8, 7, 9, 5, 4, 12, 11}, {10, 8, 5, 7, 9, 3, 2, 4, 11, 13}, {13, 10, 8, 9, 7, 12, 11}, {7, 10, 6, 8, 9, 1, 11, 13}, {10, 7, 9, 3, 8, 13, 12}, {9, 10, 6, 5, 8, 11, 13, 12}, {8, 9, 7, 10, 1, 5, 6, 13}, {10, 8, 9, 7, 0, 3, 2, 5, 6, 11, 12, 13}, {9, 6, 4, 2, 8, 7, 5, 3, 1, 12, 11, 13}, {9, 8, 5, 6, 2, 3, 0, 1, 12, 13, 11}, {10, 8, 7, 9, 3, 4, 2, 0, 11, 12}, {10, 7, 6, 9, 8, 2, 3, 1, 4, 13, 11, 12}, {10, 7, 5, 6, 0, 1, 3, 12, 11, 13}, {10, 7, 6, 5, 4, 3, 2, 1, 0, 8, 13, 12, 11}, {9, 10, 8, 7, 6, 4, 2, 3, 0, 12, 11, 13}};
        // The rotation goes 10 to 9, 9 to 8, and any other value to 10.
        if (MenuScreen.gameMode == 0 && (challengeIndex == 0 || challengeIndex == 2 || challengeIndex == 4 || challengeIndex == 5 || challengeIndex == 7 || challengeIndex == 8)) {
            if (currentBowler == 10) {
                currentBowler = 9;
                return;
            } else if (currentBowler == 9) {
                currentBowler = 8;
                return;
            } else {
                currentBowler = 10;
                return;
            }
        }
        int pos = 0;
        // Walks the preference list until a usable bowler is found, resetting the use counts when it runs out
        while (true) {
            int bowler = orders[teamIds[1]][pos];
            // A bowler is taken only if its bowlingStats column 3 is nonzero, it differs from
            // the current bowler, and canBowl allows it. If no bowler in the row meets the first
            // two conditions, the loop does not end.
            if (bowlingStats[bowler][3] != 0 && bowler != currentBowler && canBowl(bowler)) {
                currentBowler = bowler;
                break;
            }
            pos++;
            if (pos > orders[teamIds[1]].length - 1|| orders[teamIds[1]][pos] == -1) {
                for (int k = 0; k < 14; k++) {
                    oversBowled[k] = 0;
                }
                pos = 0;
            }
        }
    }

    /**
     * Limits how many times a bowler may be used: the level is the position of oversPerInnings in
     * thresholds, and that level's limit caps oversBowled[bowler].
     */
    public static boolean canBowl(int bowler) {
        if (gate7 != SplashCanvas.keys[7]) {
            return false;
        }
        byte[] limits = {1, 1, 1, 1, 1, 2, 4, 4, 4};
        byte[] thresholds = {1, 3, 4, 5, 6, 10, 20, 25, 50};
        int level = 0;
        // oversPerInnings must equal one of the thresholds, or the index runs off the array. For
        // example, oversPerInnings 6 gives level 4 and a limit of 1, while oversPerInnings 25 gives
        // level 7 and a limit of 4.
        while (thresholds[level] != (byte) oversPerInnings) {
            level++;
        }
        if (oversBowled[bowler] >= limits[level]) {
            return false;
        }
        return true;
    }

    /**
     * Gives crease index creaseIndex the first active slot among indexes 0..10 whose player neither batsman at the crease is,
     * and clears its hurt and balls-faced counters. If no such slot exists, the batsman stays.
     */
    private static void bringInNextBatsman(int creaseIndex) {
        if (checkCode4 != SplashCanvas.keys[4]) {
            return;
        }
        boolean found = false;
        boolean done = false;
        int orderIndex = 0;
        while (!found && !done) {
            if (activeFlags[battingSide][orderIndex] == 1 && MenuScreen.slotOrderTable[battingSide][orderIndex] != creaseBatsmen[0] && MenuScreen.slotOrderTable[battingSide][orderIndex] != creaseBatsmen[1]) {
                found = true;
                creaseBatsmen[creaseIndex] = MenuScreen.slotOrderTable[battingSide][orderIndex];
                hurtBallsLeft[creaseIndex] = 0;
                ballsFaced[creaseIndex] = 0;
            } else {
                orderIndex++;
                if (orderIndex > 10) {
                    done = true;
                }
            }
        }
    }

    /**
     * Applies the ending rule for the current challengeIndex: challengeResult 1 or 2 is set, followed by
     * endMatch. The result is true whenever challengeResult is nonzero after the switch.
     */
    private static boolean checkChallengeOver() {
        if (gate7 != SplashCanvas.keys[7]) {
            return false;
        }
        switch (challengeIndex) {
            case 0:
                if (batsmanRuns[0][2] >= 100) {
                    challengeResult = 1;
                    endMatch();
                    break;
                }
                // The clause (ballsLeft >= 1 || currentOver != oversPerInnings) keeps play going
                // unless the countdown of the last allowed move has run out.
                if (activeFlags[0][2] != 0 && teamWickets[0] <= 9 && (ballsLeft >= 1 || currentOver != oversPerInnings)) {
                    break;
                }
                challengeResult = 2;
                endMatch();
                break;
            case 1:
                if (teamWickets[1] > 9) {
                    challengeResult = 1;
                    endMatch();
                    break;
                }
                if (teamRuns[1] <= teamRuns[0] && (ballsLeft >= 1 || currentOver != oversPerInnings)) {
                    break;
                }
                challengeResult = 2;
                endMatch();
                break;
            case 2:
            case 5:
            case 7:
                if (teamRuns[0] > teamRuns[1]) {
                    challengeResult = 1;
                    endMatch();
                    break;
                }
                if (teamWickets[0] <= 9 && (ballsLeft >= 1 || currentOver != oversPerInnings)) {
                    break;
                }
                challengeResult = 2;
                endMatch();
                break;
            case 3:
            case 6:
                if (teamRuns[1] > teamRuns[0]) {
                    challengeResult = 2;
                    endMatch();
                    break;
                }
                if (teamWickets[battingSide] <= 9 && (ballsLeft >= 1 || currentOver != oversPerInnings)) {
                    break;
                }
                challengeResult = 1;
                endMatch();
                break;
            case 4:
                if (batsmanRuns[0][2] >= 200) {
                    challengeResult = 1;
                    endMatch();
                    break;
                }
                if (activeFlags[0][2] != 0 && teamWickets[0] <= 9 && (ballsLeft >= 1 || currentOver != oversPerInnings)) {
                    break;
                }
                challengeResult = 2;
                endMatch();
                break;
            case 8:
                if (sixCount >= 6 && teamRuns[0] >= 36) {
                    challengeResult = 1;
                    endMatch();
                    break;
                }
                // Case 8 requires sixCount to reach 6 minus the remaining countdown; for example,
                // with ballsLeft 2, sixCount must be at least 4 to continue.
                if (sixCount >= 6 - ballsLeft && teamWickets[0] <= 9 && (ballsLeft >= 1 || currentOver != oversPerInnings)) {
                    break;
                }
                challengeResult = 2;
                endMatch();
                break;
            default:
                break;
        }
        if (challengeResult != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets fieldSetting from the average teamRuns per completed move; the completedOvers never drops below
     * 1.
     */
    private static void chooseFieldSetting() {
        if (checkCode5 != SplashCanvas.keys[5]) {
            return;
        }
        int completedOvers;
        if ((currentOver - 1) > 0) {
            completedOvers = currentOver - 1;
        } else {
            completedOvers = 1;
        }
        int runRate = teamRuns[battingSide] / completedOvers;
        // A bowler who is not a pace bowler always gives fieldSetting 4. Otherwise, for example, teamRuns 30 on over
        // 5 gives 30 / 4 = 7, which is below 8, so fieldSetting is 1.
        if (!isPaceBowler(currentBowler)) {
            fieldSetting = 4;
            return;
        } else if (runRate < 4) {
            fieldSetting = 0;
            return;
        } else if (runRate < 8) {
            fieldSetting = 1;
            return;
        } else if (runRate < 12) {
            fieldSetting = 5;
            return;
        } else {
            fieldSetting = 6;
            return;
        }
    }

    /**
     * Writes 128 entries into atanTable from tableOffset onward, starting from startValue. Bits
     * are read from word 16 of bits, highest bit first, and each set bit adds increment to the
     * running value before the next entry.
     */
    private static void fillAtanOctant(short[] bits, int startValue, int tableOffset, int increment) {
        if (checkCode0 != SplashCanvas.keys[0]) {
            return;
        }
        int value = startValue;
        int wordIndex = 16;
        int bitIndex = 15;
        for (int n = 0; n < 128; n++) {
            // Only the low 9 bits are stored, so the values wrap within 0..511.
            atanTable[n + tableOffset] = (short) (value & 511);
            if ((bits[wordIndex] & 1 << bitIndex) != 0) {
                value += increment;
            }
            if (--bitIndex < 0) {
                bitIndex = 15;
                wordIndex++;
            }
        }
    }

    /**
     * Folds (dy, dx) into one octant and reads atanTable at an index that is the slope plus flag
     * bits: 512 for negative dy, 256 for negative dx, and 128 when the axes were swapped.
     */
    private static int atan2Lookup(int dy, int dx) {
        if (checkCode5 != SplashCanvas.keys[5]) {
            return 0;
        }
        int flags = 0;
        if (dy < 0) {
            flags = 512;
            dy = -dy;
        }
        if (dx < 0) {
            flags |= 256;
            dx = -dx;
        }
        short result;
        if (dy == dx) {
            // Equal magnitudes use entries 1024 + 0, 2, 4 or 6, one for each sign pair.
            result = atanTable[1024 + (flags >> 7)];
        } else {
            if (dx < dy) {
                flags |= 128;
                int tmp = dy;
                dy = dx;
                dx = tmp;
            }
            if (dx == 0) {
                result = atanTable[flags];
            } else {
                // After the swap dy <= dx, so (dy << 7) / dx lies in 0..127. For example, dy = -3
                // and dx = 6 give flags 512, a slope of 64, and index 576.
                result = atanTable[(dy << 7) / dx + flags];
            }
        }
        return result;
    }

    /**
     * Builds a 256-entry table: the first pass holds the positive half, the second pass holds the
     * same values negated.
     */
    private static void loadSinTable() {
        if (gate3 != SplashCanvas.keys[3]) {
            return;
        }
        sinTable = new int[256];
        byte[] bytes = loadResource("/sin.bin", 128);
        int n = 0;
        for (int pass = 0; pass < 2; pass++) {
            int step = 2;
            int i = 0;
            int pos = 0;
            while (i < 128) {
                int value;
                // Index 64 holds the peak value 65536 and reverses the read direction. Entries
                // 65..127 therefore mirror entries 63..1 from the 64 little-endian 16-bit values
                // in the resource.
                if (i == 64) {
                    value = 65536;
                    step = -step;
                } else {
                    value = (bytes[pos + 0] & 255) | ((bytes[pos + 1] & 255) << 8);
                }
                if (pass == 1) {
                    value = -value;
                }
                sinTable[n] = value;
                n++;
                i++;
                pos += step;
            }
        }
        System.gc();
    }

    /**
     * angle uses half-table steps. Even angles read entry angle >> 1 directly, so they must lie in
     * 0..511. Odd angles average the two neighbouring entries with wraparound; for example, angle
     * 3 gives the midpoint of entries 1 and 2.
     */
    private static int sinLookup(int angle) {
        if (checkCode4 != SplashCanvas.keys[4]) {
            return 0;
        }
        if ((angle & 1) == 0) {
            return sinTable[angle >> 1];
        }
        int base = sinTable[angle >> 1 & 255];
        return base + (sinTable[(angle + 1) >> 1 & 255] - base) / 2;
    }

    /**
     * Maps a logical offset to its position in data by skipping 5 bytes for every block boundary
     * in starts at or below it. For example, with starts {100, 200, MAX}, offset 150 reads
     * data[base + 155].
     */
    private static byte readPackedByte(byte[] data, int base, int offset, int[] starts) {
        if (checkCode0 != SplashCanvas.keys[0]) {
            return 0;
        }
        int block = 0;
        while (offset >= starts[block]) {
            block++;
        }
        return data[offset + 5 * block + base];
    }

    /**
     * Uses the same block mapping as readPackedByte, so both need the same starts array, and that
     * array must end with Integer.MAX_VALUE.
     */
    private static void writePackedByte(byte[] data, int base, int offset, byte value, int[] starts) {
        if (checkCode6 != SplashCanvas.keys[6]) {
            return;
        }
        int block = 0;
        while (offset >= starts[block]) {
            block++;
        }
        data[offset + 5 * block + base] = value;
    }

    /**
     * Loads name.png and the 20-byte name + "flp.bin" header, reverses each row's bytes across the
     * block layout, patches 8 header bytes in, and decodes the result.
     */
    private static Image loadSprite(String name, int size, byte[] paletteData, int paletteIndex) {
        if (checkCode4 != SplashCanvas.keys[4]) {
            return null;
        }
        int[] starts = {0, 0, 0, 0, 0, 0, 0, 0};
        byte[] png = loadResource(name + ".png", size);
        byte[] header = loadResource(name + "flp.bin", 20);
        // Header bytes 16..19 give columns and rows as big-endian shorts, and bytes 0..3 give a
        // big-endian offset into png.
        int columns = ((header[16] & 255) << 8) | ((header[17] & 255) << 0);
        int rows = ((header[18] & 255) << 8) | ((header[19] & 255) << 0);
        int pos = (header[0] & 255) << 24 | (header[1] & 255) << 16 | (header[2] & 255) << 8 | (header[3] & 255) << 0;
        pos += 15;
        int total = 0;
        int blockIndex = 0;
        // Each block length is read little-endian from the bytes 4 and 3 before pos. Lengths are
        // then turned into running totals until the blocks cover rows × (columns + 1) bytes;
        // starts has room for seven blocks plus the terminator.
        while (total < (columns + 1) * rows) {
            starts[blockIndex] = (png[pos - 3] & 0xff) << 8 | (png[pos - 4] & 0xff);
            total += starts[blockIndex];
            pos += starts[blockIndex] + 5;
            if (blockIndex > 0) {
                starts[blockIndex] += starts[blockIndex - 1];
            }
            ++blockIndex;
        }
        starts[blockIndex] = Integer.MAX_VALUE;
        int dataStart = ((header[0] & 0xff) << 24 | (header[1] & 0xff) << 16 | (header[2] & 0xff) << 8 | (header[3] & 0xff) << 0) + 15;
        // Reverses the bytes of every row of the raw image data, skipping each row's leading byte
        for (int r = 0; r < rows; r++) {
            int rowStart = r * (columns + 1) + 1;
            for (int c = 0; c < columns / 2; c++) {
                byte tmp = readPackedByte(png, dataStart, rowStart + c, starts);
                writePackedByte(png, dataStart, rowStart + c, readPackedByte(png, dataStart, rowStart + (columns - 1) - c, starts), starts);
                writePackedByte(png, dataStart, rowStart + (columns - 1) - c, tmp, starts);
            }
        }
        // Copies header bytes 8..15 into png at dataStart plus the big-endian value from header
        // bytes 4..7, minus 15, plus 4.
        System.arraycopy(header,8,png,dataStart+(((header[4]&0xff)<<24|(header[5]&0xff)<<16|(header[6]&0xff)<<8|(header[7]&0xff)<<0)-15+4),8);
        Image image = decodeImage(png,paletteData,size,paletteIndex);
        System.gc();
        return image;
    }

    /**
     * Returns a copy of source with its records adjusted against image widths; source itself is
     * only read. A width stays 0 if getWidth throws.
     */
    private static byte[] mirrorAnimationData(Image[] images, byte[] source, int animationCount) {
        if (checkCode2 != SplashCanvas.keys[2]) {
            return null;
        }
        int[] widths = new int[images.length];
        for (int idx = 0; idx < images.length; idx++) {
            try {
                widths[idx] = images[idx].getWidth();
            } catch (Exception e) {
            }
        }
        byte[] result = new byte[source.length];
        System.arraycopy(source, 0, result, 0, source.length);
        // Records are 5 bytes long, starting at offset 3: byte 0 is an entry count, byte 1 a size,
        // byte 2 a value that is negated together with byte 1 unless it is zero, and bytes 3..4 a
        // little-endian pointer to 7-byte entries.
        int offset = 3;
        for (int pass = 0; pass < animationCount; pass++) {
            if (result[offset + 2] == 0) {
                result[offset + 2] = 0;
            } else {
                result[offset + 2] =(byte) -((result[offset + 1] & 0xff) + result[offset + 2]);
            }
            byte pieceCount = result[offset];
            int pieceOffset = (result[offset + 3] & 0xff) + ((result[offset + 4] & 0xff) << 8);
            for (int j = 0; j < pieceCount; j++) {
                // Entry byte 1 becomes width - x - byte 3; for example, width 40, x 5 and size 10
                // give 25. Byte 5 is reflected the same way against the record's byte 1.
                result[pieceOffset + 1] =(byte) (widths[source[pieceOffset + 0]] - (source[pieceOffset + 1] & 0xff) - (source[pieceOffset + 3] & 0xff));
                result[pieceOffset + 5] =(byte) ((result[offset + 1] & 0xff) - (source[pieceOffset + 5] & 0xff) - (source[pieceOffset + 3] & 0xff));
                pieceOffset += 7;
            }
            offset += 5;
        }
        return result;
    }

    /**
     * True only when column 3 of the bowler's bowlingStats row equals 1.
     */
    public static boolean isPaceBowler(int bowler) {
        if (checkCode5 != SplashCanvas.keys[5]) {
            return false;
        }
        boolean special = false;
        if (bowlingStats[bowler][3] == 1) {
            special = true;
        }
        return special;
    }

    /**
     * Sets deliveryType from the options row for choice 0..3, with the column picked by the current
     * bowler's bowlingStats column 3, which must be 1..3. Returns true whenever the guard
     * passes.
     */
    private static boolean chooseDeliveryType(int choice) {
        if (gate3 != SplashCanvas.keys[3]) {
            return false;
        }
        int[][] options = {{4, 3, 3}, {2, 9, 6}, {8, 7, 7}, {1, 10, 5}};
        deliveryType = options[choice][bowlingStats[currentBowler][3] - 1];
        return true;
    }
    /*
     * Runs the per-phase logic of the match as a state machine keyed on currentPhase: handleKeyPress
     * turns one key value into changes of aim, menu choice or phase, and updateFrame advances the
     * current phase by one tick. Both methods share every static field, and they move between phases
     * through setSubState, setPhase and setGameState, often after waiting a number of ticks measured
     * as clock - clockMark. Phase 4 is a pause menu opened by key 32 from any other phase; while it is
     * open the clock stops. finishWicket prepares the after-delivery phase 23 by arming a 3000 ms hold
     * that phases 14 and 23 check against startTime.
     */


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
                // With humanBatting 1, key 4 starts the transit of phase 2 and the break skips the
                // exit keys below.
                if (humanBatting == 1) {
                    switch (key) {
                        case 4:
                            heldKeys = 0;
                            // The step points away from the current end: from 884 it runs down at
                            // -40, otherwise up at +40.
                            if (runnerPos == 884) {
                                runnerStep = -40;
                            } else {
                                runnerStep = 40;
                            }

                            setSubState(2);
                            break;
                    }
                    break;
                }

                if (meterStarted && fieldingPhase == PHASE_FIELD_METER) {
                    switch (key) {
                        case 16:
                        case 64:
                            setPhase(PHASE_FIELD_ACTION);
                            break;
                    }
                }
                break;
            case 2:
                // Key 8 reverses the transit only while the step still points toward zero from
                // runnerPos's side, e.g. runnerPos 300 with step -40 becomes +40 and returns to 884;
                // after crossing zero the key is ignored.
                if (humanBatting == 1 && (runnerPos >= 0 && runnerStep < 0 || runnerPos <= 0 && runnerStep > 0)) {
                    switch (key) {
                        case 8:
                            heldKeys = 0;
                            runnerStep = -runnerStep;
                            break;
                    }
                }

                if (humanBatting == 0 && meterStarted) {
                    switch (key) {
                        case 16:
                        case 64:
                            setPhase(PHASE_FIELD_ACTION);
                            break;
                    }
                }
                break;
            case 4:
                // The pause menu takes keys only on its two pages, pauseBoxStage 3 (main) and 6
                // (second page).
                if (pauseBoxStage != 3 && pauseBoxStage != 6) {
                    break;
                }

                // Three options (indexes 0 to 2) only when previousPhase is 5, gameMode is none of 4, 5,
                // 6, 7 and the main page is showing; the second page always has two.
                int optionCount = previousPhase == 5
                        && MenuScreen.gameMode != 4
                        && MenuScreen.gameMode != 6
                        && MenuScreen.gameMode != 7
                        && MenuScreen.gameMode != 5
                        && pauseBoxStage != 6 ? 3 : 2;

                switch (key) {
                    case 1:
                        // On the second page with option 1 highlighted, keys 1 and 2 append 1 or 2
                        // to cheatKeys; once cheatKeyCount reaches its length, further presses are
                        // dropped rather than overflowing.
                        if (pauseSelection == 1 && pauseBoxStage == 6 && cheatKeyCount < cheatKeys.length) {
                            cheatKeys[cheatKeyCount] = 1;
                            cheatKeyCount++;
                            heldKeys = 0;
                        }

                        break;
                    case 2:
                        if (pauseSelection == 1 && pauseBoxStage == 6 && cheatKeyCount < cheatKeys.length) {
                            cheatKeys[cheatKeyCount] = 2;
                            cheatKeyCount++;
                            heldKeys = 0;
                        }
                        break;
                    case 4:
                        // Keys 4 and 8 move the highlight and wrap around: with three options, key
                        // 4 on option 0 goes to 2 and key 8 on option 2 goes to 0.
                        if (pauseSelection > 0) {
                            pauseSelection--;
                        } else {
                            pauseSelection = optionCount - 1;
                        }

                        heldKeys = 0;
                        break;
                    case 8:
                        if (pauseSelection < optionCount - 1) {
                            pauseSelection++;
                        } else {
                            pauseSelection = 0;
                        }

                        heldKeys = 0;
                        break;
                    case 16:
                    case 32:
                    case 64:
                        heldKeys = 0;
                        // Option 0 either returns from the second page to the main page or, on the
                        // main page, closes the menu by setting pauseBoxStage 4, clearing pausedWhileLoading and
                        // dropping pausedImage.
                        if (pauseSelection == 0) {
                            if (pauseBoxStage == 6) {
                                pauseBoxStage = 3;
                                heldKeys = 0;
                                break;
                            }

                            pauseBoxStage = 4;
                            pausedWhileLoading = false;
                            pausedImage = null;
                            break;
                        }

                        // Option 1 opens the second page with the highlight reset to 0; confirming
                        // option 1 on that page ends the turn instead.
                        if (pauseSelection == 1) {
                            if (pauseBoxStage == 6) {
                                pausedWhileLoading = false;
                                endMatch();
                                // Returns at once so the trailing key 32 check never runs after
                                // endMatch.
                                return;
                            }

                            pauseBoxStage = 6;
                            pauseSelection = 0;
                            heldKeys = 0;
                            break;
                        }

                        // Option 2 exists only when optionCount is 3; it flags MenuScreen and
                        // switches the game state to 2.
                        if (pauseSelection == 2) {
                            MenuScreen.scorecardRequested = true;
                            stateAfterLoad = 4;
                            setGameState(2);
                        }
                        break;
                }
                break;
            case 5:
                // Aim keys count only when no bonus message is pending and humanBatting is 0.
                if (lastBallNoticePending || humanBatting != 0) {
                    break;
                }

                switch (key) {
                    case 1:
                        // The allowed releaseSlot range depends on column 4 of the currentBowler row:
                        // 1 to 3 when that entry is 0, 0 to 2 when it is 1. For example, key 1 at
                        // index 1 does nothing for a row with 0.
                        if (bowlingStats[currentBowler][4] == 0 && releaseSlot > 1
                                || bowlingStats[currentBowler][4] == 1 && releaseSlot > 0) {
                            releaseSlot--;
                        }

                        heldKeys = 0;
                        break;
                    case 2:
                        if (bowlingStats[currentBowler][4] == 0 && releaseSlot < 3
                                || bowlingStats[currentBowler][4] == 1 && releaseSlot < 2) {
                            releaseSlot++;
                        }

                        heldKeys = 0;
                        break;
                    case 16:
                    case 64:
                        heldKeys = 0;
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
                        --aimDrift[0];
                        --aimDrift[0];
                        if (aimDrift[0] < -10) {
                            aimDrift[0] = -10;
                        }

                        break;
                    case 2:
                        ++aimDrift[0];
                        ++aimDrift[0];
                        if (aimDrift[0] > 10) {
                            aimDrift[0] = 10;
                        }
                        break;
                    case 4:
                        ++aimDrift[1];
                        ++aimDrift[1];
                        if (aimDrift[1] > 10) {
                            aimDrift[1] = 10;
                        }
                        break;
                    case 8:
                        --aimDrift[1];
                        --aimDrift[1];
                        if (aimDrift[1] < -10) {
                            aimDrift[1] = -10;
                        }
                        break;
                }
                break;
            case 8:
                // Each key tries one of four choices and records its deliveryChoice. The pairs
                // (deliveryChoice 0, choice 0), (1, 3), (2, 1), (3, 2) match the order array phase 9
                // uses to pick a choice at random, so deliveryChoice means the same on both paths. The
                // phase changes only if chooseDeliveryType accepts.
                switch (key) {
                    case 1:
                        if (chooseDeliveryType(3)) {
                            deliveryChoice = 1;
                            setSubState(10);
                        }
                        break;
                    case 2:
                        if (chooseDeliveryType(1)) {
                            deliveryChoice = 2;
                            setSubState(10);
                        }
                        break;
                    case 4:
                        if (chooseDeliveryType(0)) {
                            deliveryChoice = 0;
                            setSubState(10);
                        }
                        break;
                    case 8:
                        if (chooseDeliveryType(2)) {
                            deliveryChoice = 3;
                            setSubState(10);
                        }
                        break;
                }
                break;
            case 10:
                // The allowed horizontal shift depends on battingStats for the active ball: -60..30
                // when that entry is 1 and -30..60 when it is 0, in steps of 5.
                if (humanBatting == 1) {
                    switch (key) {
                        case 1:
                            batsmanPos[0] -= 5;
                            if (battingStats[creaseBatsmen[strikerIndex]][0] == 1 && batsmanPos[0] < -60) {
                                batsmanPos[0] = -60;
                                break;
                            }

                            if (battingStats[creaseBatsmen[strikerIndex]][0] == 0 && batsmanPos[0] < -30) {
                                batsmanPos[0] = -30;
                                break;
                            }
                            break;
                        case 2:
                            batsmanPos[0] += 5;
                            if (battingStats[creaseBatsmen[strikerIndex]][0] == 1 && batsmanPos[0] > 30) {
                                batsmanPos[0] = 30;
                                break;
                            }

                            if (battingStats[creaseBatsmen[strikerIndex]][0] == 0 && batsmanPos[0] > 60) {
                                batsmanPos[0] = 60;
                                break;
                            }
                            break;
                        case 16:
                            // Key 16 is only remembered here; nothing else in phase 10 responds to
                            // it.
                            shotKey = key;
                            break;
                    }
                }
                break;
            case 11:
                if (humanBatting == 1 && shotType == -1) {
                    // Only the integer parts of the position are projected; a shot key is taken
                    // only while the projected y is at most 220 and the world y is positive.
                    int[] screenPos = projectPoint(ballMotion[0] >> 16, ballMotion[1] >> 16, ballMotion[2] >> 16);
                    if (screenPos[1] <= 220 && ballMotion[1] >> 16 > 0) {
                        switch (key) {
                            case 1:
                                // Keys 1 and 2 give the pair (56, 7) or (0, 3), and which key gets
                                // which depends on the battingStats entry for the active ball, so the
                                // two sides mirror each other.
                                if (battingStats[creaseBatsmen[strikerIndex]][0] == 0) {
                                    batsmanFrame = 56;
                                    shotType = 7;
                                } else {
                                    batsmanFrame = 0;
                                    shotType = 3;
                                }

                                setSubState(12);
                                shotKey = key;
                                batsmanFrameStep = 0;
                                break;
                            case 2:
                                if (battingStats[creaseBatsmen[strikerIndex]][0] == 0) {
                                    batsmanFrame = 0;
                                    shotType = 3;
                                } else {
                                    batsmanFrame = 56;
                                    shotType = 7;
                                }

                                setSubState(12);
                                shotKey = key;
                                batsmanFrameStep = 0;
                                break;
                            case 4:
                                batsmanFrame = 16;
                                shotType = 4;
                                setSubState(12);
                                shotKey = key;
                                batsmanFrameStep = 0;
                                break;
                            case 8:
                                batsmanFrame = 72;
                                shotType = 6;
                                setSubState(12);
                                shotKey = key;
                                batsmanFrameStep = 0;
                                break;
                            case 16:
                            // '5' is the character value 53; it and key 16 start the shot without
                            // changing batsmanFrame or shotType.
                            case '5':
                                setSubState(12);
                                shotKey = key;
                                batsmanFrameStep = 0;
                                break;
                        }

                        // Runs whenever the position test passed, even if the key matched no case,
                        // so any key in that window restarts the shot count.
                        shotKeyCount = 0;
                        heldKeys = 0;
                    }
                }
                break;
            case 12:
                // Counts every key event in phase 12, including key 0, from the zero set in phase
                // 11; a refinement is accepted only while the count is below 8 and the key repeats
                // the one that started the shot.
                ++shotKeyCount;
                if (humanBatting == 1 && key != 0 && shotKey == key && shotKeyCount < 8) {
                    switch (key) {
                        case 1:
                            if (battingStats[creaseBatsmen[strikerIndex]][0] == 0) {
                                batsmanFrame = 32;
                                shotType = 2;
                            } else {
                                batsmanFrame = 8;
                                shotType = 1;
                            }

                            if (shotKey == 16) {
                                batsmanFrameStep = 0;
                            }
                            break;
                        case 2:
                            if (battingStats[creaseBatsmen[strikerIndex]][0] == 0) {
                                batsmanFrame = 8;
                                shotType = 1;
                            } else {
                                batsmanFrame = 32;
                                shotType = 2;
                            }

                            if (shotKey == 16) {
                                batsmanFrameStep = 0;
                            }
                            break;
                        case 4:
                            batsmanFrame = 24;
                            shotType = 0;
                            if (shotKey == 16) {
                                batsmanFrameStep = 0;
                            }
                            break;
                        case 8:
                            batsmanFrame = 64;
                            shotType = 5;
                            if (shotKey == 16) {
                                batsmanFrameStep = 0;
                            }
                    }

                    heldKeys = 0;
                }
                break;
            case 14:
            case 23:
                switch (key) {
                    case 16:
                    case 64:
                        heldKeys = 0;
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
                        heldKeys = 0;
                        // Backs clockMark up 50 ticks so the wait in updateFrame is over on the
                        // next tick.
                        clockMark = clock - 50;
                }
                break;
            case 19:
                if (key == 64) {
                    heldKeys = 0;
                    setSubState(10);
                }
                break;
            case 25:
                switch (key) {
                    case 16:
                    case 64:
                        heldKeys = 0;
                        clockMark = clock;
                        // followingPhase holds the phase chosen earlier as the next one.
                        setSubState(followingPhase);
                        break;
                }
                break;
            case 27:
            case 28:
                switch (key) {
                    case 1:
                        // Panning works only while WireframeScene.phase is 6; the horizontal offset
                        // is unbounded and the vertical one is kept in -65..0.
                        if (WireframeScene.phase == 6) {
                            --WireframeScene.cameraAngle;
                        }
                        break;
                    case 2:
                        if (WireframeScene.phase == 6) {
                            ++WireframeScene.cameraAngle;
                        }
                        break;
                    case 4:
                        if (WireframeScene.phase == 6) {
                            --WireframeScene.cameraTilt;
                            if (WireframeScene.cameraTilt < -65) {
                                WireframeScene.cameraTilt = -65;
                            }
                        }
                        break;
                    case 8:
                        if (WireframeScene.phase == 6) {
                            ++WireframeScene.cameraTilt;
                            if (WireframeScene.cameraTilt > 0) {
                                WireframeScene.cameraTilt = 0;
                            }
                        }
                        break;
                    case 16:
                    case 64:
                        // Confirming drops a held ball state before returning to the stored phase.
                        if (lbwAppeal) {
                            lbwGiven = false;
                            lbwAppeal = false;
                            replayRow = -1;
                        }

                        setSubState(followingPhase);
                }
        }

        // Key 32 opens the pause menu on its first page; in phase 7 it is ignored during the tick
        // clockMark was set. Opening it empties cheatKeys and zeroes both counters.
        if (key == 32 && currentPhase != 4) {
            if (currentPhase == 7) {
                elapsed = clock - clockMark;
            }

            if (currentPhase != 7 || elapsed != 0) {
                setSubState(4);
                heldKeys = 0;
                pauseBoxHalfWidth = 1;
                pauseBoxInnerHalfHeight = 9;
                pauseBoxStage = 1;

                for (int i = 0; i < cheatKeys.length; i++) {
                    cheatKeys[i] = -1;
                }

                cheatKeyCount = 0;
                matchedCheatCode = 0;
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

        int landingHeight = 0;
        switch (currentPhase) {
            case 1:
                // With humanBatting 0 the transit starts on its own once isOutOfRange reports true.
                if (humanBatting == 0 && isOutOfRange()) {
                    // The step points toward the other end; when runnerPos is exactly 0, runnerStep
                    // keeps its old value.
                    if (runnerPos > 0) {
                        runnerStep = -40;
                    } else if (runnerPos < 0) {
                        runnerStep = 40;
                    }

                    setSubState(2);
                }

                // Physics runs only while fieldingPhase is 0; the other updaters run every tick even
                // after setSubState(2) above.
                if (fieldingPhase == PHASE_BALL_FLIGHT) {
                    updateBall();
                }

                checkBallStopped();
                checkBallScored();
                updateFielding();
                updateSlide();
                break;
            case 2:
                if (runnerStep != 0) {
                    // Steps until runnerPos has reached or passed an end. From 884 at -40 it visits 4,
                    // then -36 (crossing zero), and ends at -876 then -916; the next tick fails
                    // the test and the else branch clamps to -884.
                    if (runnerPos > -884 && runnerStep < 0 || runnerPos < 884 && runnerStep > 0) {
                        int previousRunnerPos = runnerPos;
                        runnerPos += runnerStep;
                        // A zero crossing bumps the play and score counters for battingSide,
                        // flips strikerIndex between 0 and 1 and redraws the offscreen image.
                        if (previousRunnerPos < 0 && runnerPos >= 0 || previousRunnerPos > 0 && runnerPos <= 0) {
                            ++teamRuns[battingSide];
                            ++batsmanRuns[battingSide][battingPositionOf(creaseBatsmen[hitterIndex])];
                            ++runsThisBall;
                            strikerIndex = 1 - strikerIndex;
                            renderOffscreen();
                        }
                    } else {
                        if (runnerPos > 0) {
                            runnerPos = 884;
                        } else {
                            runnerPos = -884;
                        }

                        // Reaching an end stops the transit, sets runnerFrame to 4, restarts the
                        // wait and returns to phase 1.
                        runnerStep = 0;
                        runnerFrame = 4;
                        clockMark = clock;
                        setSubState(1);
                    }
                }

                if (fieldingPhase == PHASE_BALL_FLIGHT) {
                    updateBall();
                }

                checkBallStopped();
                checkBallScored();
                updateFielding();
                updateSlide();
                break;
            case 3:
                // Adds ballMotion[5], then that value minus 32768, and so on while the term
                // stays positive; for 65536 the terms are 65536 and 32768, so sum =
                // ballMotion[2] + 98304. With ballMotion[5] at or below zero, sum is just
                // ballMotion[2].
                int sum = ballMotion[2];

                for (int k = ballMotion[5]; k > 0; k -= 32768) {
                    sum += k;
                }

                // Only the threshold matters: predictLanding gets 200 when the sum exceeds 200 and 0
                // otherwise.
                if (sum > 200) {
                    landingHeight = 200;
                } else {
                    landingHeight = 0;
                }

                predictLanding(landingHeight);
                pickTargets();
                updateSlide();
                setSubState(1);
                break;
            case 5:
                // A pending bonus message blocks the rest of phase 5. With ballsLeft == 1 it
                // clears 3000 ms after the first tick that sees it; otherwise it clears at once.
                if (lastBallNoticePending) {
                    if (ballsLeft == 1) {
                        if (lastBallNoticeDeadline == 0) {
                            lastBallNoticeDeadline = (int) System.currentTimeMillis() + 3000;
                        } else if (lastBallNoticeDeadline < (int) System.currentTimeMillis()) {
                            lastBallNoticePending = false;
                        }
                    } else {
                        lastBallNoticePending = false;
                    }
                    break;
                }

                // With humanBatting 1, phase 5 hands over to phase 9 after 30 ticks by writing
                // currentPhase directly, then falls through so this tick still runs the phase 6
                // updates.
                if (humanBatting == 1 && clock > 30) {
                    currentPhase = 9;
                }
                // falls through to case 6
            case 6:
                updateSlide();
                updateKeeperAnim();
                break;
            case 7:
                updateSlide();
                updateBatsmanAnim();
                updateKeeperAnim();
                updateAim();
                // The threshold depends on runUpStyle: -1692 for 0 and -1410 for 1; phase 11 adds
                // 20 to runUpY each tick.
                if ((runUpStyle == 0 && runUpY >= -1692
                        || runUpStyle == 1 && runUpY >= -1410)) {
                    setSubState(8);
                    heldKeys = 0;
                }
                break;
            case 8:
                advanceRunUp(true);
                break;
            case 9:
                // Random delivery unless humanBatting is 1 and gameMode is 4 or 5, which use the
                // fixed targets in the else branch.
                if (MenuScreen.gameMode != 4 && MenuScreen.gameMode != 5 || humanBatting != 1) {
                    int[] order = new int[]{0, 3, 1, 2};
                    boolean found = false;

                    // Keeps drawing until chooseDeliveryType accepts; randomBetween(1, 4) - 1 indexes
                    // the four-entry order array.
                    while (!found) {
                        deliveryChoice = randomBetween(1, 4) - 1;
                        found = chooseDeliveryType(order[deliveryChoice]);
                    }

                    int column = randomBetween(1, 3) - 1;

                    for (int j = 0; j < 2; j++) {
                        // Each coordinate gets a random offset of up to 110 minus column 1 of the
                        // currentBowler row; ((1 or 2) << 1) - 3 gives a sign of -1 or +1. For
                        // example, a row value of 100 gives randomBetween(1, 11) - 1 as the size
                        // of the offset.
                        int roll = randomBetween(1, 110 - bowlingStats[currentBowler][1] + 1) - 1;
                        int offset = roll * ((randomBetween(1, 2) << 1) - 3);
                        aimOffsets[j] = aiAimTargets[deliveryType - 1][battingStats[creaseBatsmen[strikerIndex]][0]][column][j] + offset;
                    }

                    // The second coordinate is never left below 500.
                    if (aimOffsets[1] < 500) {
                        aimOffsets[1] = 500;
                    }
                } else {
                    deliveryChoice = 0;
                    chooseDeliveryType(deliveryChoice);
                    int presetTarget;
                    // gameMode 4 uses the index chosen in MenuScreen; otherwise one of the eight
                    // targets is drawn at random.
                    if (MenuScreen.gameMode == 4) {
                        presetTarget = MenuScreen.netsChoice;
                    } else {
                        presetTarget = randomBetween(1, 8) - 1;
                    }

                    switch (presetTarget) {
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
                    // gameMode 5 and battingStats 0, the x target keeps its table sign.
                    if (gameEdition == 0) {
                        aimOffsets[0] = -aimOffsets[0];
                    }

                    if (MenuScreen.gameMode == 5
                            && battingStats[creaseBatsmen[strikerIndex]][0] == 0) {
                        aimOffsets[0] = -aimOffsets[0];
                    }
                }

                setSubState(10);
                break;
            case 10:
                updateSlide();
                updateBatsmanAnim();
                updateKeeperAnim();
                advanceRunUp(false);
                break;
            case 11:
                // Maps a shotType returned by decideShot to its batsmanFrame, matching the pairs
                // set on key presses; for example, counter 2 gives 32 and counter 0 gives 24.
                int[] shotFirstFrames = new int[]{24, 8, 32, 0, 16, 64, 56, 72};
                updateSlide();
                updateBall();
                checkBatContact();
                checkStumpsHit();
                checkKeeper();
                updateKeeperAnim();
                checkBallStopped();
                batsmanFrameStep = 0;
                batsmanFrame = 44;

                // With humanBatting 0 the shot is chosen by decideShot until the ball is launched; -1
                // means no shot this tick.
                if (humanBatting == 0 && !wideBall) {
                    shotType = decideShot();
                    if (shotType != -1) {
                        ballMotion[10] = 0;
                        batsmanFrame = shotFirstFrames[shotType];
                        setSubState(12);
                    }
                }

                runUpY += 20;
                // releaseSlotX[releaseSlot] goes into the upper 16 bits, the same layout ballMotion
                // uses for positions.
                fielderPositions[1][0] = releaseSlotX[releaseSlot] << 16;
                if (runUpStyle == 0) {
                    fielderPositions[1][1] = 0;
                } else {
                    fielderPositions[1][1] = -36962304;
                }

                // A lost ball restarts the wait and calls finishWicket, which moves to phase 23.
                if (wicketFell) {
                    clockMark = clock;
                    finishWicket(true);
                }
                break;
            case 12:
                updateSlide();
                updateBall();
                updateBatsmanAnim();
                checkBatContact();
                checkStumpsHit();
                checkKeeper();
                updateKeeperAnim();

                if (wicketFell) {
                    clockMark = clock;
                    finishWicket(true);
                } else {
                    // Ticks since hitTick; once ballHit is set, the shot ends when the
                    // projected ball leaves the 0..176 by 0..220 area or more than 20 ticks pass.
                    int ticksSinceHit = clock - hitTick;
                    int[] pos = projectPoint(ballMotion[0] >> 16, ballMotion[1] >> 16, ballMotion[2] >> 16);
                    if (ballHit && (pos[0] < 0 || pos[0] > 176 || pos[1] < 0 || pos[1] > 220 || ticksSinceHit > 20)) {
                        // Resets the shot fields to their idle values (shotType -1 lets phase
                        // 11 accept keys again) and goes to phase 3.
                        batsmanFrame = 44;
                        shotType = -1;
                        setSubState(3);
                    } else {
                        checkBallStopped();
                    }
                }
                break;
            case 14:
            case 23: {
                updateBall();
                if (!ballHit) {
                    updateBatsmanAnim();
                }

                updateBails();
                // For 3000 ms after startTime the wait is held at zero, so the 50-tick wait starts
                // only when the hold ends.
                if ((int) System.currentTimeMillis() - startTime < 3000) {
                    clockMark = clock;
                } else {
                    // Leaves after 50 ticks, or at once after an LBW appeal that is not given.
                    if (clock - clockMark >= 50
                            || lbwAppeal && !lbwGiven) {
                        // In phase 23, once the player's count is already above 9, currentOver is
                        // set to oversPerInnings, ballsLeft to 1 and the next phase to 15.
                        if (currentPhase == 23 && teamWickets[battingSide] > 9) {
                            currentOver = oversPerInnings;
                            ballsLeft = 1;
                            followingPhase = 15;
                        }

                        // Goes to phase 25 when nothing is held (or it is locked), the phase is 23
                        // and the score for the dismissedIndex ball's column is still 0; otherwise the
                        // wait restarts and either phase 27 or the stored followingPhase follows.
                        if ((!lbwAppeal || lbwGiven)
                                && currentPhase == 23
                                && (batsmanRuns[battingSide][battingPositionOf(creaseBatsmen[dismissedIndex])] == 0)) {
                            setSubState(25);
                        } else {
                            clockMark = clock;
                            if (lbwAppeal && !lbwGiven && currentPhase == 23 && !wicketCounted) {
                                setSubState(27);
                            } else {
                                setSubState(followingPhase);
                            }
                        }
                    }

                    // These checks read currentPhase after any setSubState call above.
                    // wicketCounted lets the count increase only once, and it also marks the tick
                    // that the sound delay below counts from.
                    if (currentPhase == 23 && !wicketCounted && (!lbwAppeal || lbwGiven)) {
                        ++teamWickets[battingSide];
                        wicketCounted = true;
                        soundDelayStart = clock;
                        renderOffscreen();
                    }

                    // The sound plays once, 6 or more ticks after the counter moved; soundPlayed
                    // keeps it from repeating.
                    if (currentPhase == 23 && !soundPlayed && clock - soundDelayStart >= 6) {
                        SoundPlayer.playWav(2, false);
                        soundPlayed = true;
                    }
                }
                break;
            }
            case 15:
                clockMark = clock;
                // The backdrop phase 27 comes first, with phase 13 stored to follow, unless
                // gameMode is 4 to 7, noBall is set, or gameMode 0 has ballsLeft 1 with
                // currentOver equal to oversPerInnings.
                if (MenuScreen.gameMode != 4
                        && MenuScreen.gameMode != 5
                        && MenuScreen.gameMode != 6
                        && MenuScreen.gameMode != 7
                        && (MenuScreen.gameMode != 0 || ballsLeft != 1 || currentOver != oversPerInnings)
                        && !noBall) {
                    followingPhase = 13;
                    setSubState(27);
                } else {
                    setSubState(13);
                }

                // Record field 11 supplies messageText here at index 0, 1 or 2, in phase 16 at
                // index 4 and in finishWicket at index 3.
                if (currentOver < oversPerInnings) {
                    messageHeading = -1;
                    messageText = MenuScreen.getRecordField(11, 0);
                } else if (inningsIndex == 0) {
                    messageHeading = MenuScreen.getRecordField(3, teamIds[1 - battingSide]);
                    messageText = MenuScreen.getRecordField(11, 1);
                } else {
                    messageHeading = -1;
                    messageText = MenuScreen.getRecordField(11, 2);
                }
                break;
            case 16:
                // A wide: one run and one extra for battingSide; wideBall keeps the ball out of the count. Waits
                // in phase 14 with phase 13 stored to follow.
                wideBall = true;
                ++teamRuns[battingSide];
                ++teamExtras[battingSide];
                messageHeading = -1;
                messageText = MenuScreen.getRecordField(11, 4);
                clockMark = clock;
                followingPhase = 13;
                setSubState(14);
                renderOffscreen();
                break;
            case 17: {
                updateBatsmanAnim();
                updateKeeperAnim();
                // After 50 ticks, phase 15 follows only when ballsLeft is 1 and extraLife is
                // false.
                if (clock - clockMark >= 50) {
                    if (ballsLeft == 1 && !extraLife) {
                        setSubState(15);
                    } else {
                        setSubState(13);
                    }
                }
                break;
            }
            case 18: {
                updateBall();
                updateBatsmanAnim();
                updateBails();
                if (clock - clockMark >= 50) {
                    // A locked held ball goes through the backdrop phase 27 first, with
                    // followingPhase chosen by the same test that otherwise picks phase 15 or 13
                    // directly.
                    if (lbwAppeal && lbwGiven) {
                        if (ballsLeft == 1 && !extraLife) {
                            followingPhase = 15;
                        } else if ((MenuScreen.gameMode != 1 && MenuScreen.gameMode != 2)
                                || currentOver != oversPerInnings
                                || ballsLeft != 1) {
                            followingPhase = 13;
                        } else {
                            followingPhase = 15;
                        }
                        setSubState(27);
                    } else if (ballsLeft == 1 && !extraLife) {
                        setSubState(15);
                    } else if ((MenuScreen.gameMode != 1 && MenuScreen.gameMode != 2)
                            || currentOver != oversPerInnings
                            || ballsLeft != 1) {
                        setSubState(13);
                    } else {
                        setSubState(15);
                    }
                }
                break;
            }
            case 20: {
                // After 50 ticks, phase 15 follows if ballsLeft is 1, phase 13 otherwise.
                if (clock - clockMark >= 50) {
                    if (ballsLeft == 1) {
                        setSubState(15);
                    } else {
                        setSubState(13);
                    }
                }
                break;
            }
            case 21: {
                updateBall();
                updateBatsmanAnim();
                // Phase 21 waits 80 ticks, longer than the usual 50.
                if (clock - clockMark >= 80) {
                    setSubState(22);
                }
                break;
            }
            case 22:
                clockMark = clock;
                // A locked ball is recorded as out for battingSide: its flag is cleared, its
                // state set to 2 and its slot kept in dismissedIndex. finishWicket(false) only sets
                // followingPhase to 18 and restarts the hold, so the transition to 23 comes from the
                // line below.
                if (lbwGiven) {
                    int slot = battingPositionOf(creaseBatsmen[strikerIndex]);
                    activeFlags[battingSide][slot] = 0;
                    dismissalTypes[battingSide][slot] = 2;
                    dismissedIndex = strikerIndex;
                    wicketFell = true;
                    finishWicket(false);
                } else if (ballsLeft == 1) {
                    followingPhase = 15;
                } else {
                    followingPhase = 13;
                }
                // Every path of phase 22 ends in phase 23.
                setSubState(23);
                break;
            case 25:
                updateBall();
                updateBatsmanAnim();
                updateBails();
                // Waits until duckX exceeds 228.
                if (duckX - 52 > 176) {
                    clockMark = clock;
                    setSubState(followingPhase);
                }
                break;
            case 26: {
                // After 50 ticks the turn ends, with phase 9 set and MenuScreen asked to swap.
                if (clock - clockMark >= 50) {
                    setSubState(9);
                    MenuScreen.pendingSwap = true;
                    endMatch();
                }
                break;
            }
            case 27:
                WireframeScene.update();
                break;
            case 28:
                // After 20 ticks, once replayRow is no higher than lastDeliveryRow, phase 28 either
                // releases a held ball and returns to followingPhase or goes back to phase 27; until
                // then it keeps WireframeScene.ballIndex at 6.
                if (clock > 20 && replayRow <= lastDeliveryRow) {
                    if (lbwAppeal) {
                        lbwGiven = false;
                        lbwAppeal = false;
                        replayRow = -1;
                        setSubState(followingPhase);
                    } else {
                        setSubState(27);
                    }
                } else {
                    WireframeScene.ballIndex = 6;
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
     * three ballMotion entries, still with integer parts in the upper 16 bits. Since the array
     * is new, writing to it does not change ballMotion.
     */
    public static int[] getBallPosition() {
        if (checkCode6 != SplashCanvas.keys[6]) {
            return null;
        } else {
            return new int[]{ballMotion[0], ballMotion[1], ballMotion[2]};
        }
    }

    /**
     * Starts the after-delivery hold: startTime is reset so phases 14 and 23 wait 3000 ms before
     * counting ticks, and followingPhase 18 becomes the phase to follow. With showPanel true it also
     * sets the bounce fields and moves to phase 23 itself; phase 22 passes false because it sets
     * phase 23 on its own right after.
     */
    private static void finishWicket(boolean showPanel) {
        if (gate7 != SplashCanvas.keys[7]) {
            return;
        }

        if (showPanel) {
            messageHeading = -1;
            messageText = MenuScreen.getRecordField(11, 3);
            setSubState(23);
        }

        // Set after setSubState(23), which is early enough because the phase 23 code reads
        // followingPhase only on later ticks.
        followingPhase = 18;
        startTime = (int) System.currentTimeMillis();
    }
    /*
     * Keeps the cricket match state in static fields, and draws and advances it on a 176x220 canvas.
     * paintState picks what to draw from currentPhase, and a few phases also change state while
     * painting. A delivery goes through updateAim, which moves the aim and calls advanceRunUp; advanceRunUp steps
     * the run-up and calls launchBall, which fills the ballMotion array and records the shot. updateBall
     * then moves the ball each frame, and checkBallScored and checkBallStopped choose the next sub
     * state. Every routine first compares a checkCode field with SplashCanvas.keys and does nothing if
     * they differ.
     */


  /**
   * Phases 13 and 25 change state here as well as drawing, so their progress depends on how often
   * the canvas is painted.
   */
  private static void paintState(Graphics g) { // Draws the screen for the current phase.
    if (checkCode5 != SplashCanvas.keys[5]) {
      return;
    }
    MenuScreen.setFontIndex(1);
    switch (currentPhase) {
      case 1:
      case 3:
      case 19:
        drawPlayfield(g);
        // Phase 1 counts runnerFrame up to 5 and holds it there; phase 2 below cycles it through
        // 0..3, moving one step every third paint via runnerFrameTick.
        if (currentPhase == 1){
          runnerFrame++;
          if (runnerFrame > 5) {
            runnerFrame = 5;
          }
        }
        drawFieldingScene(g);
        if (noBall) {
          drawLabelBox(g);
        }
        break;
      case 2:
        drawPlayfield(g);
        runnerFrameTick++;
        if (runnerFrameTick > 2) {
          runnerFrameTick = 0;
          runnerFrame++;
          if (runnerFrame > 3) {
            runnerFrame = 0;
          }
        }
        drawFieldingScene(g);
        if (noBall) {
          drawLabelBox(g);
        }
        break;
      case 4:
        // In phase 4, frames 1, 2, 19 and 20 show the playfield, 27 and 28 the backdrop, and all
        // others the scene; the sliding panel is always drawn on top.
        if (previousPhase == 1 || previousPhase == 19 || previousPhase == 2 || previousPhase == 20) {
          drawPlayfield(g);
        } else {
          if (previousPhase == 27 || previousPhase == 28) {
            WireframeScene.render(g);
          } else {
            drawPitchView(g);
          }
          switch (previousPhase) {
            case 5:
            case 6: {
              // The arrow's y is 220 minus the two strip heights that drawRunUpStrip stacks at the
              // bottom when venue is 0, so the arrow sits above the HUD.
              drawReleaseArrow(g, 220 - (bowlerBgData[17] + bowlerBgData[1]));
            }
            break;
            case 7:
            case 10:
            case 11: {
              // The HUD is shown only while bowlerFrame has not passed 32 (runUpStyle 0) or 56
              // (runUpStyle 1).
              if ((runUpStyle == 0 && bowlerFrame <= 32) || (runUpStyle == 1 && bowlerFrame <= 56)) {
                drawRunUpStrip(g);
              }
            }
            break;
          }
        }
        drawPauseMenu(g);
        break;
      case 5:
      case 6:
        drawPitchView(g);
        if (gameState != 2) {
          drawReleaseArrow(g, 220 - (bowlerBgData[17] + bowlerBgData[1]));
        }
        if (lastBallNoticePending && ballsLeft == 1) {
          // The box is 132 wide starting at x 22, so it is centred on x 88 of the 176-wide screen,
          // where both text rows are centred.
          int sx = 22, sy = 88, sw = 66 * 2, sh = 22 * 2;
          drawBox(g, sx, sy, sw, sh);
          g.setClip(0, 0, 176, 220);
          MenuScreen.setFontIndex(7);
          // The first row starts one font height plus 2 above the box's middle, and the second
          // follows 4 pixels below the first row's height.
          sy += sh / 2 - MenuScreen.fontHeights[0] - 2;
          MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(22, 0), 88, sy, Graphics.TOP | Graphics.HCENTER, false);
          sy += MenuScreen.fontHeights[0] + 4;
          MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(22, 1), 88, sy, Graphics.TOP | Graphics.HCENTER, false);
        }
        break;
      case 7:
      case 10:
        drawPitchView(g);
        if (gameState != 2) {
          drawReleaseArrow(g, 220 - (bowlerBgData[17] + bowlerBgData[1]));
        }
        // At humanBatting 0 the marker is always drawn; otherwise drawLateMarker draws it only once
        // the ball is far enough along.
        if (humanBatting == 0) {
          drawBowlMarker(g);
        } else {
          drawLateMarker(g);
        }
        drawRunUpStrip(g);
        if (currentPhase == 10 && humanBatting == 0) {
          drawTimingMeter(g);
        }
        break;
      case 8:
        drawPitchView(g);
        if (gameState != 2) {
          drawReleaseArrow(g, 220 - (bowlerBgData[17] + bowlerBgData[1]));
        }
        drawRunUpStrip(g);
        // Phase 8 resets deliveryTiming on every paint without the cap that advanceRunUp(true) applies.
        deliveryTiming = runUpY + 1128;
        drawTimingMeter(g);
        drawBowlMarker(g);
        break;
      case 11:
        drawPitchView(g);
        if (humanBatting == 0) {
          drawTimingMeter(g);
        }
        if ((runUpStyle == 0 && bowlerFrame <= 32) || (runUpStyle == 1 && bowlerFrame <= 56)) {
          drawRunUpStrip(g);
        } else if (noBall) {
          drawLabelBox(g);
        }
        if (humanBatting == 1) {
          drawLateMarker(g);
        }
        break;
      case 12:
      case 17:
        drawPitchView(g);
        if (noBall) {
          drawLabelBox(g);
        }
        break;
      case 13: {
          // These two values are saved before endBall and resetDelivery run and are written back only
          // when the game moves to state 16, sub state 26.
          int savedBatsmanFrame = batsmanFrame, savedKeeperFrame = keeperFrame;
          endBall();
          resetDelivery();
          if (MenuScreen.gameMode == 1 || MenuScreen.gameMode == 2) {
            if (battingInProgress == false && bowlingInProgress == false) {
              batsmanFrame = savedBatsmanFrame;
              keeperFrame = savedKeeperFrame;  // Apply previous data.
              setGameState(16);
              setSubState(26);
              clockMark = clock;
              MenuScreen.matchWinner = MenuScreen.getWinner();
            }
          }
        }
        break;
      case 14:
        drawPitchView(g);
        drawMessageBox(g);
        break;
      case 18:
      case 26:
        if (previousPhase != 1 && previousPhase != 2) {
          drawPitchView(g);
          // The hit-batsman effect is drawn only on the ball that hit him (hurtBallsLeft still 4).
          if (hurtBallsLeft[strikerIndex] == 4) {
            g.setColor(237, 247, 131);
            MenuScreen.drawParticles(g, 10, 1);
          }
          break;
        }
        drawPlayfield(g);
        // boundaryKind is 1 after a 4-point ball and 2 after a 6-point ball; it selects umpireData
        // entries 0-3 or 4-7 as clip width, height and source x, y offsets.
        if (boundaryKind != 0) {
          int pos = 0;
          if (boundaryKind == 1) {
            pos = 0;
          } else {
            pos = 4;
          }
          g.setClip(1, 1, umpireData[pos], umpireData[pos + 1]);
          g.drawImage(umpireImage, 1 - umpireData[pos + 2], 1 -
            (umpireData[pos + 3] & 0xff), Graphics.TOP | Graphics.LEFT);
        }
        break;
      case 21:
        drawPitchView(g);
        drawMessageBox(g);
        break;
      case 23:
        drawPitchView(g);
        drawInfoPanel(g);
        break;
      case 25:
        drawPitchView(g);
        // duckFrame steps once every three paints and runs 1, 2, 1, 0, 1, 2...; duckFrameRising
        // holds the direction and flips at either end.
        if (duckFrameRising) {
          duckFrameTick++;
          if (duckFrameTick > 2) {
            duckFrameTick = 0;
            duckFrame++;
            if (duckFrame > 2) {
              duckFrameRising = false;
              duckFrame = 1;
            }
          }
        } else {
          duckFrameTick++;
          if (duckFrameTick > 2) {
            duckFrameTick = 0;
            duckFrame--;
            if (duckFrame < 0) {
              duckFrameRising = true;
              duckFrame = 1;
            }
          }
        }
        // The sprite's x is duckX - 88, and duckX grows by 3 per paint, so it slides
        // right.
        drawAnimSequence(g, duckFrame, duckData, duckX - 88, 83, duckImages);
        int lastRowCount = duckX;
        duckX += 3;
        // The sound plays once, on the paint where duckX first reaches 10; soundDelayStart
        // stores the time cut to an int.
        if (lastRowCount < 10 && duckX >= 10) {
          SoundPlayer.playWav(3, false);
          soundDelayStart = (int)System.currentTimeMillis();
        }
        break;
      case 27: {
          // One colour per row of deliveryRecords; i indexes it directly, so at most six rows can
          // be listed.
          int[][] shotColours = { { 255, 51, 17 }, { 9, 125, 255 }, { 255, 33, 232 }, { 254, 167, 42 },
              { 141, 7, 80 }, { 87, 251, 226 }
          };
          WireframeScene.render(g);
          g.setClip(0, 0, 176, 220);
          int start = 0, end = 0;
          // While locked, or before 6 shots exist, only row replayRow is listed; otherwise rows
          // 0 through lastDeliveryRow inclusive.
          if (lbwGiven) {
            start = replayRow;
            end = replayRow;
          } else {
            if (replayRow >= 6) {
              start = 0;
              end = lastDeliveryRow;
            } else {
              start = replayRow;
              end = replayRow;
            }
          }
          // Rows are aligned so the width of record field 21, row 1 ends 10 pixels from the right
          // edge; each colour square sits just left of its text.
          int listX = 176 -
              MenuScreen.getTextWidthAt(1, MenuScreen.getRecordField(21, 1)) - 10,
              listY = 10;
          MenuScreen.setFontIndex(1);
          for (int i = start; i <= end; i++) {
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordField(21, i), listX, listY, Graphics.TOP | Graphics.LEFT, false);
            g.setColor(shotColours[i][0], shotColours[i][1], shotColours[i][2]);
            g.fillRect(listX - MenuScreen.fontHeights[1] - 3, listY + 1, MenuScreen.fontHeights[1], MenuScreen.fontHeights[1] - 1);
            listY += MenuScreen.fontHeights[1];
          }
          g.drawImage(hawkEyeImage, 5, 5, Graphics.TOP | Graphics.LEFT);
          g.setColor(-8482772);
          // A bar one font height plus 2 tall along the bottom edge holds label 123.
          g.fillRect(0, 220 - MenuScreen.fontHeights[0] - 1, 176, MenuScreen.fontHeights[0] + 2);
          MenuScreen.setFontIndex(7);
          MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(123, 0), 1, 219, Graphics.BOTTOM | Graphics.LEFT, false);
        }
        break;
      default:
        break;
    }
  }

  private static void drawLateMarker(Graphics g) { // Draws the player marker once the ball has passed a distance set by the ball type.
    if (checkCode5 != SplashCanvas.keys[5]) {
      return;
    }
    int markerDepth = 0;
    // The threshold depends on the striker: for example, with battingStats value 3 it is 210 while
    // hurtBallsLeft is 0 and -18 otherwise; it is compared against the whole-unit part of ballMotion[1].
    if (hurtBallsLeft[strikerIndex] == 0) {
      markerDepth = 300 - battingStats[creaseBatsmen[strikerIndex]][2] * 30;
    } else {
      markerDepth = -(battingStats[creaseBatsmen[strikerIndex]][2] * 6);
    }
    if ((ballMotion[1] >> 16) > markerDepth) {
      drawBowlMarker(g);
    }
  }

  /**
   * Draws the aim arrow over column dx[releaseSlot] in gameState 16 only, so releaseSlot must be 0..3.
   * Slots 2 and 3 use arrowsData 4-7 and slots 0 and 1 use 0-3 as frame width, height and source
   * offsets; the clip shows one frame of the sheet.
   */
  private static void drawReleaseArrow(Graphics g, int y) {
    if (checkCode6 != SplashCanvas.keys[6]) {
      return;
    }
    int[] dx = new int[] { 22, 44, 132, 154 };
    MenuScreen.setFontIndex(1);
    if (gameState == 16) {
      g.setClip(0, 0, 176, 220);
      if (releaseSlot >= 2) {
        g.setClip(dx[releaseSlot] - (arrowsData[4] >> 1), y - 5 - arrowsData[1], arrowsData[4], arrowsData[5]);
        g.drawImage(arrowsImage, dx[releaseSlot] - (arrowsData[4] >> 1) - arrowsData[6], y - 5 - arrowsData[1] - arrowsData[7], Graphics.TOP | Graphics.LEFT);
      } else {
        g.setClip(dx[releaseSlot] - (arrowsData[0] >> 1), y - 5 - arrowsData[1], arrowsData[0], arrowsData[1]);
        g.drawImage(arrowsImage, dx[releaseSlot] - (arrowsData[0] >> 1) - arrowsData[2], y - 5 - arrowsData[1] - arrowsData[3], Graphics.TOP | Graphics.LEFT);
      }
      g.setClip(0, 0, 176, 220);
    }
  }

  public static void drawBox(Graphics g, int x, int y, int w, int h) { // Draws a rectangle.
    if (checkCode5 != SplashCanvas.keys[5]) {
      return;
    }
    g.setClip(0, 0, 176, 220);
    g.setColor(-8482772);
    g.fillRect(x, y, w, h);
    g.setColor(0x96A832);
    g.drawRect(x, y, w, h);
  }

  private static void drawBowlMarker(Graphics g) {
    // Draws the bowl marker at the aim position.
    if (checkCode5 != SplashCanvas.keys[5]) {
      return;
    }
    // At humanBatting 1, while the striker is hurt, the marker is moved by a random offset from
    // randomBetween(1, 30) minus 15 on each axis.
    int jitterY = 0, jitterX = 0;
    if ((humanBatting == 1) && (hurtBallsLeft[strikerIndex] > 0)) {
      jitterX = randomBetween(1, 30) - 15;
      jitterY = randomBetween(1, 30) - 15;
    }
    int[] markerPos = projectPoint(aimOffsets[0] + jitterX, aimOffsets[1] + jitterY, 0);
    int markerFrame = 0, skillBand = 0;
    g.setClip(0, 0, 176, 220);
    // Each marker frame is six bytes in bowlMarkerData (width, height, source x, source y, anchor
    // x, anchor y); the level value picks frame 0, 6 or 12 at the cut-offs 50 and 75.
    if (bowlingStats[currentBowler][1] < 50) {
      skillBand = 0;
    } else {
      if (bowlingStats[currentBowler][1] < 75) {
        skillBand = 1;
      } else {
        skillBand = 2;
      }
    }
    markerFrame = 6 * skillBand;
    // Phases 10 and 11 draw an extra frame picked by deliveryType at the same point; all three phases
    // then use frame 42 for the marker.
    if ((currentPhase == 8) || (currentPhase == 10) ||
        (currentPhase == 11)) {
      if (currentPhase != 8) {
        switch (deliveryType) {
        case 1:
        case 5:
        case 10:
          markerFrame = 24;
          break;
        case 2:
        case 6:
        case 9:
          markerFrame = 48;
          break;
        case 3:
        case 4:
        case 7:
        case 8:
          markerFrame = 36;
          break;
        case 11:
          markerFrame = 54;
          break;
        case 12:
          markerFrame = 30;
          break;
        default:
          break;
        }
        g.setClip(markerPos[0] - bowlMarkerData[markerFrame + 4], markerPos[1] - bowlMarkerData[markerFrame + 5], bowlMarkerData[markerFrame], bowlMarkerData[markerFrame + 1]);
        g.drawImage(bowlMarkerImage, markerPos[0] - bowlMarkerData[markerFrame + 4] - bowlMarkerData[markerFrame + 2],
          markerPos[1] - bowlMarkerData[markerFrame + 5] - bowlMarkerData[markerFrame + 3], Graphics.TOP | Graphics.LEFT);
      }
      markerFrame = 42;
    }
    // In phase 7 the marker blinks, skipped on even clock values once the run-up has passed -2192
    // or -1910.
    if (((runUpStyle == 0 && runUpY > -2192) || (runUpStyle == 1 && runUpY > -1910)) &&
        (clock % 2 == 0) && (currentPhase == 7)) {
      return;
    }
    int clipX = markerPos[0] - bowlMarkerData[markerFrame + 4], clipY = markerPos[1] - bowlMarkerData[markerFrame + 5];
    g.setClip(clipX, clipY, bowlMarkerData[markerFrame], bowlMarkerData[markerFrame + 1]);
    g.drawImage(bowlMarkerImage, clipX - bowlMarkerData[markerFrame + 2], clipY - bowlMarkerData[markerFrame + 3], Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Compares squared distance from the origin with a squared threshold, so no square root is
   * needed.
   */
  private static void checkBallScored() {
    // Scores the ball once it is far enough from the origin.
    if (checkCode6 != SplashCanvas.keys[6]) {
      return;
    }
    if ((ballMotion[0] >> 16) * (ballMotion[0] >> 16) +
        (ballMotion[1] >> 16) * (ballMotion[1] >> 16) >= 26853124) {
      // runsThisBall is taken off both totals before the new points are added, and an odd runsThisBall
      // makes hitterIndex the active ball.
      teamRuns[battingSide] -= runsThisBall;
      int index = battingPositionOf(creaseBatsmen[hitterIndex]);
      batsmanRuns[battingSide][index] -= runsThisBall;
      if (runsThisBall % 2 == 1) {
        strikerIndex = hitterIndex;
      }
      // A ball still on bounce count 1, as set at bat contact, has not landed: it scores 6 and sets boundaryKind 2; otherwise it
      // scores 4 with boundaryKind 1.
      if (ballMotion[9] == 1) {
        teamRuns[battingSide] += 6;
        batsmanRuns[battingSide][index] += 6;
        sixCount++;
        boundaryKind = 2;
        SoundPlayer.playWav(2, false);
      } else {
        teamRuns[battingSide] += 4;
        batsmanRuns[battingSide][index] += 4;
        boundaryKind = 1;
        SoundPlayer.playWav(5, false);
      }
      clockMark = clock;
      followingPhase = 13;
      setSubState(18);
      renderOffscreen();
    }
  }

  /**
   * Additive operators bind before shifts, so the height test is (ballMotion[2] - 8) >> 16 <= 0, the
   * same ground test updateBall uses.
   */
  private static void checkBallStopped() {
    if (checkCode2 != SplashCanvas.keys[2]) {
      return;
    }
    if (ballMotion[3] >> 16 == 0 && ballMotion[4] >> 16 == 0 &&
        ballMotion[5] >> 16 == 0 && ballMotion[2] - 8 >> 16 <= 0) {
      // clockMark is stamped only when the ball first stops, so the 50-tick wait counts from the
      // stop.
      if (ballMotion[10] == 0) {
        ballMotion[10] = 1;
        clockMark = clock;
      }
    }

    if (ballMotion[10] == 1 && overviewShown == 0) {
      if (clock - clockMark >= 50) {
        // After the wait, the last ball (ballsLeft 1) goes to sub state 15 and any other ball to
        // 13; nothing happens while overviewShown is non-zero.
        if (ballsLeft == 1) {
          setSubState(15);
          return;
        }
        setSubState(13);
      }
    }
  }

  private static void updateAim() { // Moves the aim point, slows its drift and clamps it to the allowed area.
    if (checkCode5 != SplashCanvas.keys[5]) {
      return;
    }
    // Allowed aim box: x from -157 to 157, y from 528 to 884.
    int[][] aimBounds = new int[][] { { -157, 157 }, { 528, 884 } };
    for (int a = 0; a < 2; a++) {
      aimOffsets[a] += aimDrift[a];
      if (aimDrift[a] > 0) {
        aimDrift[a]--;
      } else if (aimDrift[a] < 0) {
        aimDrift[a]++;
      }
    }
    for (int a = 0; a < 2; a++) {
      // Hitting a bound also zeroes that axis's drift; for example, offset 150 with drift 10
      // becomes 160, is clamped to 157, and the drift is set to 0.
      if (aimOffsets[a] < aimBounds[a][0]) {
        aimOffsets[a] = aimBounds[a][0];
        aimDrift[a] = 0;
      } else if (aimOffsets[a] > aimBounds[a][1]) {
        aimOffsets[a] = aimBounds[a][1];
        aimDrift[a] = 0;
      }
    }
    advanceRunUp(false);
  }

  private static void advanceRunUp(boolean trackTiming) { // Advances the run-up and launches the ball at its end.
    if (checkCode0 != SplashCanvas.keys[0]) {
      return;
    }
    // Each call moves the run-up 20 units and copies it as 16.16 into both fielderPositions[1][1] and the
    // ball's y.
    runUpY += 20;
    fielderPositions[1][1] = (runUpY << 16);
    ballMotion[1] = (runUpY << 16);
    if (trackTiming) {
      deliveryTiming = runUpY + 1128;
      if (deliveryTiming > 0) {
        deliveryTiming = 0;
      }
    }
    // For example, from -1140 one call gives -1120, which is at least -1128, so the ball is
    // launched.
    if (runUpY >= -1128) {
      launchBall();
      setSubState(11);
    }
  }

  private static void launchBall() { // Throws the ball.
    if (checkCode4 != SplashCanvas.keys[4]) {
      return;
    }
    // Base speed is 13 plus half the level's first table value; deliveryType 8 cuts it to two thirds,
    // for example 23 becomes 15.
    int launchSpeed = 13 + bowlingStats[currentBowler][0] / 2;
    if (deliveryType == 8) {
      launchSpeed = (launchSpeed * 2) / 3;
    }
    int timingPos = 0;
    if (humanBatting == 0) {
      if (runUpStyle == 0) {
        // The second timing mode halves the divisor, so each unit of deliveryTiming counts twice as
        // much; shifts bind after subtraction in timingError's offset.
        timingPos = (bowlMeterData[5] << 8) / -564;
      } else {
        timingPos = (bowlMeterData[5] << 8) / -282;
      }
      timingPos *= deliveryTiming;
      int timingError = launchSpeed * ((timingPos - (bowlMeterData[5] - bowlMeterData[0x11] << 8)) / bowlMeterData[0x11]);
      // timingError >> 9 is taken off first; the +5 window is timingError >> 8 from 0 to 4, and the other two
      // branches add it back, so they reduce only by a quarter or a tenth.
      launchSpeed = launchSpeed - (timingError >> 9);
      if (timingError >> 8 >= 0 && timingError >> 8 <= 4) {
        launchSpeed = launchSpeed + 5;
      } else if (timingPos >> 8 <= 0) {
        launchSpeed = launchSpeed + (timingError >> 9);
        launchSpeed = launchSpeed - (launchSpeed >> 2);
      } else if (timingError < 0) {
        noBall = true;
        launchSpeed = launchSpeed + (timingError >> 9);
        launchSpeed = launchSpeed - launchSpeed / 10;
      }
    }
    // A no ball adds one run and one extra; resetDelivery and endBall clear noBall before the
    // next ball.
    if (noBall) {
      teamRuns[battingSide]++;
      teamExtras[battingSide]++;
      messageHeading = -1;
      messageText = MenuScreen.getRecordField(11, 16);
      renderOffscreen();
    }
    int elevation = 0;
    // deliverySpeed is twice the speed above 13 and has a floor of 45 or 30; for example, speed 30
    // gives 34, raised to 45, so speed becomes 35.
    deliverySpeed = (launchSpeed - 13) << 1;
    if (runUpStyle == 0) {
      if (deliverySpeed < 45) {
        deliverySpeed = 45;
        launchSpeed = (deliverySpeed >> 1) + 13;
      }
    } else {
      if (deliverySpeed < 30) {
        deliverySpeed = 30;
        launchSpeed = (deliverySpeed >> 1) + 13;
      }
    }
    ballMotion[0] = releaseSlotX[releaseSlot] << 16;
    // The same constant is added back in the atan2Lookup arguments, so those terms are the y
    // distance from the start to the aim point.
    ballMotion[1] = -36962304;
    int sideAngle = 0;
    // Angles use a 512-step circle masked with & 511; adding 128 gives the quarter-turn (cosine)
    // value.
    sideAngle = atan2Lookup(((aimOffsets[0] << 16) - ballMotion[0]) >> 4, ((aimOffsets[1] << 16) + 36962304) >> 4) << 8;
    int sy = 76800;
    // The y distance is divided by the cosine of the side angle to give the distance along the aim
    // line, and the lift angle comes from that distance and sy.
    elevation = atan2Lookup(sy, ((aimOffsets[1] << 16) + 36962304) / sinLookup(((sideAngle >> 8) + 128 & 511)) << 8) << 8;
    ballMotion[3] = launchSpeed * sinLookup(sideAngle >> 8 & 511);
    ballMotion[5] = -(launchSpeed * sinLookup(elevation >> 8 & 511));
    ballMotion[4] = launchSpeed * sinLookup((elevation >> 8) + 128 & 511);
    // The shot is stored in row 6 - ballsLeft, so the first of six balls goes in row 0 and the
    // last in row 5.
    lastDeliveryRow = 6 - ballsLeft;
    deliveryRecords[lastDeliveryRow][0] = ballMotion[0];
    deliveryRecords[lastDeliveryRow][1] = ballMotion[3];
    deliveryRecords[lastDeliveryRow][2] = ballMotion[4];
    deliveryRecords[lastDeliveryRow][3] = ballMotion[5];
    deliveryRecords[lastDeliveryRow][4] = deliveryType;
    hudSlideState = 1;
  }

  public static void updateBall() { // Moves the ball, applies curve and handles bounces.
    if (checkCode5 != SplashCanvas.keys[5]) {
      return;
    }
    // Nothing moves once checkBallStopped has set the stopped flag.
    if (ballMotion[10] == 0) {
      ballMotion[6] = ballMotion[0];
      ballMotion[7] = ballMotion[1];
      ballMotion[8] = ballMotion[2];
      if (!ballHit) {
        int venueCurve = 0;
        if (venue == 1) {
          venueCurve = 4096;
        }
        // deliveryType 1 pulls left once y passes 590 and deliveryType 2 pulls right once it passes 700;
        // each stops growing at -20 or 25 after >> 11, and the right pull scales the level value
        // by 256, not 128.
        if (deliveryType == 1 && (ballMotion[1] >> 16 > 590) && (ballMotion[11] >> 11 > -20)) { // Curve left.
          ballMotion[11] -= (bowlingStats[currentBowler][2] << 7) + 4096 + venueCurve;
        } else if (deliveryType == 2 && (ballMotion[1] >> 16 > 700) && (ballMotion[11] >> 11 < 25)) { // Curve right.
          ballMotion[11] += (bowlingStats[currentBowler][2] << 8) + 4096 + venueCurve;
        }
      }
      if ((ballMotion[1] >> 16 > 884 || ballMotion[4] <= 0)) {
        ballMotion[11] = 0; // Reset curve.
      }
      // The curve changes x velocity before the position update, so it takes effect in the same
      // frame.
      ballMotion[3] += ballMotion[11];
      ballMotion[0] += ballMotion[3];
      ballMotion[1] += ballMotion[4];
      ballMotion[2] += ballMotion[5];
      if (ballMotion[9] > 0 || ballHit) {
        // Gravity after the first bounce.
        ballMotion[5] -= 32768;
      }
      if (ballMotion[2] - 8 <= 0) { // Ground contact.
        if (ballMotion[9] == 0) { // Bounce control only in the first bounce.
          int extraTurn = 0, extraPace = 0;
          switch (venue) {
            case 0:
              if (deliveryType == 4) {
                extraPace = 3;
              } else {
                if ((runUpStyle == 1)) {
                  if (deliveryChoice != 3) {
                    if (deliveryChoice == 1 || deliveryChoice == 2) {
                      extraTurn = 3;
                    }
                    extraPace = 3;
                  }
                }
              }
              break;
            case 1:
            case 2:
            case 4:
            case 6:
              if (deliveryType == 4) {
                extraPace = 3;
              }
              break;
            case 3:
            case 5:
              switch (deliveryType) {
                case 1:
                case 2:
                case 5:
                case 6:
                case 9:
                case 10:
                case 11:
                case 12: {
                    extraTurn = 3;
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
          ballMotion[5] = ballMotion[5] << 3;
          switch (deliveryType) {
            case 3: {
                ballMotion[4] += (bowlingStats[currentBowler][2] >> 1 << 16) + (extraPace << 16);
              }
              break;
            case 4: {
                ballMotion[4] += extraPace << 16;
              }
              break;
            case 5:
            case 10: {
                // Delivery types 5/10 and 6/9 push x in opposite directions by (level/5 - 2 + extraTurn)
                // halves of a unit; 11 and 12 use half the level value.
                ballMotion[3] -= (-2 + bowlingStats[currentBowler][2] / 5 + extraTurn) << 15;
              }
              break;
            case 6:
            case 9: {
                ballMotion[3] += (-2 + bowlingStats[currentBowler][2] / 5 + extraTurn) << 15;
              }
              break;
            case 7: {
                ballMotion[4] += (bowlingStats[currentBowler][2] >> 1 << 16);
                ballMotion[5] = ballMotion[5] >> 1;
              }
              break;
            case 8: {
                ballMotion[4] += 0;
              }
              break;
            case 11: {
                ballMotion[3] += (-2 + (bowlingStats[currentBowler][2] >> 1) + extraTurn) << 15;
              }
              break;
            case 12: {
                ballMotion[3] -= (-2 + (bowlingStats[currentBowler][2] >> 1) + extraTurn) << 15;
              }
              break;
            default:
              break;
          }
          SoundPlayer.playWav(6, false);
        } else {
          // Bounces after the first only clear throwInFlight; the spin rules apply once.
          throwInFlight = false;
        }
        ballMotion[2] = 0;
        // The rebound keeps 179/256 of the vertical speed; when overviewShown is 0 or in phase 27, it
        // keeps half of it times 89/256.
        if (overviewShown != 0 && currentPhase != 27) {
          ballMotion[5] = -ballMotion[5] * 179 >> 8;
        } else {
          ballMotion[5] = -(ballMotion[5] >> 1) * 89 >> 8;
        }
        int previousVelocityX = ballMotion[3];
        // The side speed keeps 179/256, for example 4.0 (262144) becomes 183296, about 2.8; if the
        // scaled value comes out with the opposite sign, it is negated back.
        ballMotion[3] = ballMotion[3] * 179 >> 8;
        if ((previousVelocityX >= 0 && ballMotion[3] < 0) ||
            (previousVelocityX < 0 && ballMotion[3] >= 0)) {
          ballMotion[3] = -ballMotion[3];
        }
        int previousVelocityY = ballMotion[4];
        ballMotion[4] = ballMotion[4] * 7 / 10;
        if ((previousVelocityY >= 0 && ballMotion[4] < 0) ||
            (previousVelocityY < 0 && ballMotion[4] >= 0)) {
          ballMotion[4] = -ballMotion[4];
        }
        // When every velocity is within 9 units (589824 is 9 in 16.16), the ball is stopped
        // outright.
        if (ballMotion[3] <= 589824 && ballMotion[3] >= -589824 &&
            ballMotion[4] <= 589824 && ballMotion[4] >= -589824 &&
            ballMotion[5] <= 589824 && ballMotion[5] >= -589824) {
          ballMotion[3] = 0;
          ballMotion[4] = 0;
          ballMotion[5] = 0;
        }
        if (ballMotion[4] == 0) {
          ballMotion[11] = 0; // Reset curve.
        }
        ballMotion[9]++;
        predictLanding(0);
      }
    }
  }

  private static void drawRunUpStrip(Graphics g) { // Draws the bottom strip and the bowler animation.
    if (checkCode4 != SplashCanvas.keys[4]) {
      return;
    }
    // bowlerFrame moves every third call (not in phase 4) and, before the run-up reaches -1628, loops
    // 8..15 for runUpStyle 0 or 33..40 for runUpStyle 1.
    if (currentPhase != 4) {
      bowlerFrameTick++;
      if (bowlerFrameTick > 2) {
        bowlerFrameTick = 0;
        bowlerFrame++;
        if (runUpStyle == 0 && runUpY < -1628 && bowlerFrame > 15) {
          bowlerFrame = 8;
        } else if (runUpStyle == 1 && runUpY < -1628 && bowlerFrame > 40) {
          bowlerFrame = 33;
        }
      }
    }
    // bowlerBgData is read in 4-byte frames, with height at +1 and source x, y at +2, +3; the
    // bottom strip uses the 0x11 entry, and stripFrame defaults to frame 16 for venue values not listed.
    int stripFrame = 16, sy = 220 - bowlerBgData[0x11];
    g.setClip(0, sy, 176, bowlerBgData[0x11]);
    g.drawImage(bowlerBgImage, -bowlerBgData[0x12], sy - bowlerBgData[0x13],
      Graphics.TOP | Graphics.LEFT);
    sy -= bowlerBgData[0x11];
    switch (venue) {
      case 0:
      case 1:
      case 2:
      case 3: {
          stripFrame = venue * 4;
        }
        break;
      case 4: {
          stripFrame = 8;
        }
        break;
      case 5: {
          stripFrame = 4;
        }
        break;
      case 6: {
          stripFrame = 12;
        }
        break;
      default:
        break;
    }
    g.setClip(0, sy, 176, bowlerBgData[stripFrame + 1]);
    g.drawImage(bowlerBgImage, -bowlerBgData[stripFrame + 2], sy - bowlerBgData[stripFrame + 3],
      Graphics.TOP | Graphics.LEFT);
    // Additive operators bind before the shift; at runUpY -1128 this gives 45056 - 8175 =
    // 36881, and >> 8 minus 88 is x 56; at -628 it is x 88.
    int bowlerX = 45056 - ((runUpY + 1128 - 500 << 16) / -4008);
    drawAnimSequence(g, bowlerFrame, bowlerData, (bowlerX >> 8) - 88, sy, bowlerImages);
  }
    /*
     * Runs per-tick ball flight, shot, catch and outcome logic at the batting end, and draws
     * a composed sprite on a 176x220 canvas, all through static state. The ball's position, velocity
     * and earlier position sit in ballMotion as 16.16 fixed-point values; projectOnLine maps a y
     * line onto that segment, and checkBatContact, checkLbw, checkStumpsHit and checkKeeper test those
     * points against ranges to pick a shot or an outcome sub-state. updateBatsmanAnim and updateKeeperAnim step
     * animation frame indexes that checkBatContact reads back as timing windows, while updateBails moves
     * the two bails that launchBails seeds. Every method first compares one of the
     * checkCode/gate fields with an entry of SplashCanvas.keys and does nothing, or returns 0, null or
     * false, when they differ.
     */

    
    /**
     * bowlMeterData holds rectangles in groups of six (width, height, source x, source y, anchor x,
     * anchor y). Each group is clipped to its own size and drawn so its source area lands at the
     * anchor relative to the point (41, 100).
     */
    private static void drawTimingMeter(Graphics g) {
        if (gate1 != SplashCanvas.keys[1]) {
            return;
        }
        int meterFill;
        
        if (runUpStyle == 0) {
            // meterFill is negative and, times deliveryTiming (zero or negative), grows at twice the rate when
            // runUpStyle is non-zero. For example, bowlMeterData[7] = 40 gives 10240 / -564 = -18; with
            // deliveryTiming = -64 that is 1152, and meterFill >> 8 = 4, so the second clip starts 4 pixels
            // lower and is 4 pixels shorter.
            meterFill = (bowlMeterData[7] << 8) / -564;
        } else {
            meterFill = (bowlMeterData[7] << 8) / -282;
        }
        
        meterFill *= deliveryTiming;
        
        int topGroup = 0;
        
        g.setClip(41 - bowlMeterData[4], 100 - bowlMeterData[5], bowlMeterData[0], bowlMeterData[1]);
        g.drawImage(bowlMeterImage, 41 - bowlMeterData[2] - bowlMeterData[4], 100 - bowlMeterData[3] - bowlMeterData[5], Graphics.TOP | Graphics.LEFT);
        g.setClip(41 - bowlMeterData[10], 100 - bowlMeterData[11] + (meterFill >> 8), bowlMeterData[6], bowlMeterData[7] - (meterFill >> 8));
        g.drawImage(bowlMeterImage, 41 - bowlMeterData[8] - bowlMeterData[10], 100 - bowlMeterData[9] - bowlMeterData[11], Graphics.TOP | Graphics.LEFT);
        g.setClip(41 - bowlMeterData[16], 100 - bowlMeterData[17], bowlMeterData[12], bowlMeterData[13]);
        g.drawImage(bowlMeterImage, 41 - bowlMeterData[16] - bowlMeterData[14], 100 - bowlMeterData[17] - bowlMeterData[15], Graphics.TOP | Graphics.LEFT);
        
        // Selects the group at offset 24 or the one at 18, depending on whether the first group's
        // height minus that fill falls below bowlMeterData[17].
        if (bowlMeterData[1] - (meterFill >> 8) < bowlMeterData[17]) {
            topGroup = 24;
        } else {
            topGroup = 18;
        }
        
        g.setClip(41 - bowlMeterData[topGroup + 4], 100 - bowlMeterData[topGroup + 5], bowlMeterData[topGroup], bowlMeterData[topGroup + 1]);
        g.drawImage(bowlMeterImage, 41 - bowlMeterData[topGroup + 4] - bowlMeterData[topGroup + 2], 100 - bowlMeterData[topGroup + 5] - bowlMeterData[topGroup + 3], Graphics.TOP | Graphics.LEFT);
        
        if (noBall) {
            // With that anchor, noBallImage is centred on x 41 and sits 2 pixels
            // above the first rectangle's top edge.
            g.setClip(0, 0, 176, 220);
            g.drawImage(noBallImage, 41, 100 - bowlMeterData[1] - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
    
    private static void updateBatsmanAnim() {
        if (checkCode6 != SplashCanvas.keys[6]) {
            return;
        }
        // A negative batsmanFrameTimer holds the frame back by that many ticks; from zero it fires on every
        // tick and resets.
        batsmanFrameTimer++;
        if (batsmanFrameTimer <= 0) {
            return;
        }
        batsmanFrameTimer = 0;
        switch (shotType) {
            case -1:
                // A ball in state 4 (set by checkBodyHit) holds frame 30; any other state cycles
                // through batsmanIdleFrames and wraps to the start.
                if (hurtBallsLeft[strikerIndex] == 4) {
                    batsmanFrame = 30;
                } else {
                    batsmanFrameStep++;
                    if (batsmanFrameStep > batsmanIdleFrames.length - 1) {
                        batsmanFrameStep = 0;
                    }
                    batsmanFrame = batsmanIdleFrames[batsmanFrameStep];
                }
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                batsmanFrameStep++;
                // On reaching the key frame, the animation skips to its last entry. This sets
                // swingFinished for every row except 4, and swingFinished stops checkBatContact from trying another
                // contact.
                if (batsmanFrame == batsmanShotEndFrames[shotType]) {
                    batsmanFrameStep = batsmanShotFrames[shotType].length - 1;
                    if (shotType != 4) {
                        swingFinished = true;
                    }
                }
                batsmanFrame = batsmanShotFrames[shotType][batsmanFrameStep];
                break;
        }
    }
    
    private static void updateKeeperAnim() {
        if (checkCode0 != SplashCanvas.keys[0]) {
            return;
        }
        int[][] frames = {{0, 1, 2, 3, 4, 5, 6, 7}, 
        {16, 17, 18, 19, 20, 21, 22, 23}, 
        {24, 25, 26, 27, 28, 29, 30, 31}, 
        {24, 25, 26, 27, 28, 29, 30, 31},
        {8, 9, 10, 11, 12, 13, 14, 15}, 
        {8, 9, 10, 11, 12, 13, 14, 15}};
        
        int[] idleFrames = {32, 32, 32, 32, 32, 32, 32, 33, 34, 35, 36, 37, 37, 37, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 33, 34, 35, 36, 37, 37, 37};
        int[] endFrames = {32, 38, 39};
        // keeperSequence comes from checkKeeper (0-5 picks a row of frames). When it is -1, the
        // idle or end sequences play instead.
        if (keeperSequence != -1) {
            keeperFrameTick++;
            if (keeperFrameTick > 1) {
                keeperFrameTick = 0;
                keeperFrameStep++;
                // When a row finishes, the frame clamps on its last entry and the ball is stopped.
                // If the ball came straight off the bat, the keeper has caught it: the striker is out
                // (flag 0, state 1, caught) and the game moves on through finishWicket.
                if (keeperFrameStep > frames[keeperSequence].length - 1) {
                    keeperFrameStep = frames[keeperSequence].length - 1;
                    ballMotion[3] = 0;
                    ballMotion[4] = 0;
                    ballMotion[5] = 0;
                    if (ballHit && ballMotion[9] == 1) {
                        if (!noBall) {
                            int batsmanSlot = battingPositionOf((creaseBatsmen[strikerIndex]));
                            activeFlags[battingSide][batsmanSlot] = 0;
                            dismissalTypes[battingSide][batsmanSlot] = 1;
                            dismissedIndex = strikerIndex;
                            markWicket();
                            fielderWithBall = 0;
                            clockMark = clock;
                            finishWicket(true);
                        }
                    }
                }
                keeperFrame = frames[keeperSequence][keeperFrameStep];
            }
        } else {
            keeperFrameTick++;
            // Idle frames advance every third tick and loop in phase 5; in other phases they stop
            // on the last end frame.
            if (keeperFrameTick > 2) {
                keeperFrameTick = 0;
                keeperFrameStep++;
                if (currentPhase == 5) {
                    if (keeperFrameStep > idleFrames.length - 1) {
                        keeperFrameStep = 0;
                    }
                    keeperFrame = idleFrames[keeperFrameStep];
                } else {
                    if (keeperFrameStep > endFrames.length - 1) {
                        keeperFrameStep = endFrames.length - 1;
                    }
                    keeperFrame = endFrames[keeperFrameStep];
                }
            }
        }
    }
    
    private static void updateBails() {
        if (gate1 != SplashCanvas.keys[1]) {
            return;
        }
        // Runs only after checkStumpsHit or ballReachedStumps has broken the wicket and set brokenWicketY positive.
        if (!stumpsBroken || brokenWicketY <= 0) {
            return;
        }
        if (runUpStyle == 0) {
            wicketFrameTick++;
            if (wicketFrameTick > 2) {
                wicketFrameTick = 0;
                wicketFrame++;
                if (wicketFrame > 5) {
                    wicketFrame = 5;
                }
            }
        }
        bailSpinTick++;
        if (bailSpinTick > 1) {
            bailSpinTick = 0;
            if (bailsFlying) {
                // While bailsFlying is set, flatBailIndex toggles between 0 and 1 every second tick.
                flatBailIndex = 1 - flatBailIndex;
            } else {
                flatBailIndex = 0;
            }
        }
        for (int i = 0; i < 2; i++) {
            bails[i][0] = bails[i][0] + bails[i][3];
            bails[i][1] = bails[i][1] + bails[i][4];
            bails[i][2] = bails[i][2] + bails[i][5];
            // Gravity removes 1.0 from the vertical speed each tick, after the move. At the
            // ground, the vertical speed flips and keeps 3/16 of itself, and horizontal speed
            // keeps 3/4. For example, vz = -8.0 becomes +1.5.
            bails[i][5] = bails[i][5] - 65536;
            if (bails[i][2] < 0) {
                bails[i][5] = -(bails[i][5] * 3 >> 4);
                bails[i][3] = bails[i][3] * 3 >> 2;
                bails[i][4] = bails[i][4] * 3 >> 2;
                bails[i][2] = 0;
            }
            // Once the bail has settled, it is zeroed and bailsFlying is cleared, which stops
            // the flatBailIndex toggle.
            if (bails[i][5] >> 16 <= 0 && bails[i][2] >> 16 <= 0) {
                bailsFlying = false;
                bails[i][5] = 0;
                bails[i][3] = 0;
                bails[i][4] = 0;
                bails[i][2] = 0;
            }
        }
    }
    
    private static void launchBails() {
        if (gate7 != SplashCanvas.keys[7]) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            // A shift by 15 makes each random step half a unit: sideways speed is centred near
            // zero, and forward and upward speeds start positive.
            bails[i][3] = (randomBetween(1, 20) - 10) << 15;
            bails[i][4] = randomBetween(5, 15) << 15;
            bails[i][5] = randomBetween(5, 15) << 15;
        }
        bailsFlying = true;
    }
    
    private static int decideShot() {
        if (checkCode0 != SplashCanvas.keys[0]) {
            return 0;
        }
        int i = 0;
        int j;
        if (hurtBallsLeft[strikerIndex] == 0) {
            // Shift binds looser than minus, so the doubled case is (150 - battingStats[...][2]) <<
            // 1. For example, 60 gives a test line at 884 - 90 = 794, or 884 - 180 = 704 when
            // doubled.
            j = 150 - battingStats[creaseBatsmen[strikerIndex]][2];
        } else {
            j = 150 - battingStats[creaseBatsmen[strikerIndex]][2] << 1;
        }
        int k = 1000000;
        int kk = -1;
        int jj = -1;
        if (ballMotion[7] >> 16 < 884 - j && ballMotion[1] >> 16 >= 884 - j) {
            
            // Finds the aiShotPoints entry nearest to the ball's x and z, mirroring x when
            // battingStats[...][0] is not 1. jj keeps the best entry that was replaced last, so it is
            // the runner-up in scan order and is -1 when the first entry wins.
            for (int i1 = 0; i1 < aiShotPoints.length; i1++) {
                int l;
                int i2;
                if (battingStats[creaseBatsmen[strikerIndex]][0] == 1) {
                    l = (ballMotion[0] >> 16) - (aiShotPoints[i1][0]);
                    i2 = (ballMotion[2] >> 16) - (aiShotPoints[i1][1]);
                } else {
                    l = (ballMotion[0] >> 16) - (-aiShotPoints[i1][0]);
                    i2 = (ballMotion[2] >> 16) - (aiShotPoints[i1][1]);
                }
                if (l * l + i2 * i2 < k) {
                    jj = kk;
                    k = l * l + i2 * i2;
                    kk = i1;
                }
            }
        }
        // If the line was not crossed, kk and jj are both -1, so the result is -1. Otherwise the
        // nearest entry wins three times in four; entries 4 and 5 are swapped for an even pick
        // between them.
        if (kk != 5 && kk != 4) {
            if (randomBetween(1, 4) <= 3) {
                i = kk;
            } else {
                i = jj;
            }
        } else {
            if (randomBetween(1, 2) == 1) {
                i = 5;
            } else {
                i = 4;
            }
        }
        // Shot 4 or 6 becomes 6 with a chance set by battingStats[...][4] percent. Shot 0 survives
        // only when the roll is below battingStats[...][2], and becomes -1 otherwise.
        if (i == 4 || i == 6) {
            if (randomBetween(1, 100) < battingStats[creaseBatsmen[strikerIndex]][4]) {
                i = 6;
            } else {
                i = 4;
            }
        } else if (i == 0) {
            if (randomBetween(1, 100) >= battingStats[creaseBatsmen[strikerIndex]][2]) {
                i = -1;
            }
        }
        return i;
        
    }	
    
    private static void checkBatContact() {
        if (checkCode5 != SplashCanvas.keys[5]) {
            return;
        }
        int originX = 0;
        // Row shotType - 1 holds the launch direction for that shot, built from the current
        // velocity; checkBatContact scales it by the power k3.
        int[][] shotVelocity = {{-9830400 + ballMotion[3] * 4, ballMotion[4] >> 2, ballMotion[5] - 262144},
        {9830400 - ballMotion[3] * 4, ballMotion[4] >> 2, ballMotion[5] + (randomBetween(1, 6) - 8 << 16)},
        {-3932160 + ballMotion[3] * 4, -(ballMotion[4] * 3), -ballMotion[5]},
        {0, -(ballMotion[4] >> 2), 196608},
        {ballMotion[3] >> 1, -(ballMotion[4] * 3), (ballMotion[5] << 1) + 65536},
        {1310720, -ballMotion[4] * 4, -ballMotion[5]},
        {(ballMotion[3] << 1) + 6553600, ballMotion[4] + 1966080, -(ballMotion[5] << 1) - 65536}
        };
        // Row shotType - 1 is the window of batsmanFrame frames in which contact is allowed.
        int[][] frameRanges = {{8, 15}, {32, 39}, {0, 7}, {17, 23}, {64, 71}, {72, 79}, {56, 63}};
        originX = batsmanPos[0];
        // When the ball passes the y line at batsmanPos[1], a point outside every shot zone
        // or above shotZones[0][1] gives sub-state 16, a wide; otherwise, with no shot played,
        // checkBodyHit tests a hit on the batsman and falls back to counter 8, frame 48.
        if (ballMotion[1] >= batsmanPos[1] << 16 && ballMotion[7] < batsmanPos[1] << 16) {
            
            int[] k = projectOnLine(batsmanPos[1] << 16);
            int i = k[0];
            int j = k[1];
            if (!ballHit && !noBall && ((battingStats[creaseBatsmen[strikerIndex]][0] == 1 && (i >> 16 < shotZones[0][0] + originX || i >> 16 > shotZones[6][2] + originX)) || (battingStats[creaseBatsmen[strikerIndex]][0] == 0 && (i >> 16 > -shotZones[0][0] + originX || i >> 16 < -shotZones[6][2] + originX))
            || j >> 16 > shotZones[0][1])) {
                setSubState(16);
            } else if (shotType == -1) {
                if (!checkBodyHit(i >> 16, j >> 16)) {
                    shotType = 8;
                    batsmanFrameStep = 0;
                    batsmanFrame = 48;
                    setSubState(12);
                }
            } else if ((shotType == 0) && (j >> 16 <= 120) && ((battingStats[creaseBatsmen[strikerIndex]][0] == 1 && (i >> 16 >= 0 && i >> 16 <= 80)) || (battingStats[creaseBatsmen[strikerIndex]][0] == 0 && (i >> 16 >= -80 && i >> 16 <= 0)))) {
                ballMotion[3] = ballMotion[3] >> 2;
                ballMotion[4] = -65536;
                ballMotion[5] = ballMotion[5] >> 2;
            }
        }
        if (shotType > 0 && !swingFinished && currentPhase != 22) {
            
            int l1 = 0;
            // On humanBatting 1, shots 3 and 4 meet the ball 150 units earlier and shots 1, 2, 5 and
            // 6 meet it 75 units earlier.
            if (humanBatting == 1) {
                switch (shotType) {
                    default: {
                        l1 = batsmanPos[1] << 16;
                        break;
                    }
                    case 3:
                    case 4: {
                        l1 = batsmanPos[1] - 150 << 16;
                        break;
                    }
                    case 1:
                    case 2:
                    case 5:
                    case 6: {
                        l1 = batsmanPos[1] - 75 << 16;
                        break;
                    }
                }
            } else {
                l1 = batsmanPos[1] << 16;
            }
            // Contact is tested only once the ball is within 50 units (3276800) before the line,
            // no alert is running, and the counter is not 8.
            if (ballMotion[1] >= l1 - 3276800 && !ballHit && shotType != 8) {
                
                int[] j2 = projectOnLine(l1);
                int i1 = j2[0];
                int i2 = j2[1];
                if (((battingStats[creaseBatsmen[strikerIndex]][0] == 1 && i1 >> 16 >= shotZones[shotType - 1][0] + originX && i1 >> 16 <= shotZones[shotType - 1][2] + originX
                && i2 >> 16 <= shotZones[shotType - 1][1] && i2 >> 16 >= shotZones[shotType - 1][3]) || (battingStats[creaseBatsmen[strikerIndex]][0] == 0 && i1 >> 16 >= -shotZones[shotType - 1][2] + originX && i1 >> 16 <= -shotZones[shotType - 1][0] + originX
                && i2 >> 16 <= shotZones[shotType - 1][1] && i2 >> 16 >= shotZones[shotType - 1][3]))
                && batsmanFrame >= frameRanges[shotType - 1][0] && batsmanFrame <= frameRanges[shotType - 1][1] && !wideBall) {
                    int k2 = 0;
                    if (humanBatting == 0) {
                        k2 = randomBetween(1, 100);
                    }
                    int j3;
                    if (hurtBallsLeft[strikerIndex] == 0) {
                        j3 = battingStats[creaseBatsmen[strikerIndex]][2];
                    } else {
                        j3 = battingStats[creaseBatsmen[strikerIndex]][2] >> 1;
                    }
                    // On humanBatting 0, contact succeeds when a 1-100 roll is at most j3 + 10. For
                    // example, battingStats 60 with a non-zero ball state gives j3 = 30, so rolls up
                    // to 40 succeed.
                    if (humanBatting == 1 || (humanBatting == 0 && k2 <= j3 + 10)) {
                        
                        SoundPlayer.playWav(0, false);
                        
                        ballHit = true;
                        hitterIndex = strikerIndex;
                        ballMotion[9] = 1;
                        ballMotion[11] = 0;
                        hudSlideState = 1;
                        hitTick = clock;
                        // Forward speed is raised to at least 90 units per tick, except for shot
                        // 4.
                        if (ballMotion[4] < 5898240) {
                            if (shotType != 4) {
                                ballMotion[4] = 5898240;
                            }
                        }
                        // Power as a 16.16 fraction. For example, battingStats[...][3] = 80 with a
                        // roll of 5 gives (40 + 30 + 5 - 5) << 16 / 100, about 0.7.
                        int k3 = ((((battingStats[creaseBatsmen[strikerIndex]][3] >> 1) + 30) + randomBetween(1, 10)) - 5 << 16) / 100;
                        int l3;
                        int j4;
                        if (battingStats[creaseBatsmen[strikerIndex]][0] == 1) {
                            // l3 is the centre of the range in fixed point, and j4 is the offset
                            // from the centre to its right edge, positive on both sides.
                            l3 = (shotZones[shotType - 1][0] + originX << 16) + ((shotZones[shotType - 1][2] - shotZones[shotType - 1][0] << 16) >> 1);
                            j4 = (shotZones[shotType - 1][2] + originX << 16) - l3;
                        } else {
                            l3 = (-shotZones[shotType - 1][2] + originX << 16) + ((shotZones[shotType - 1][2] - shotZones[shotType - 1][0] << 16) >> 1);
                            j4 = (-shotZones[shotType - 1][0] + originX << 16) - l3;
                        }
                        int k4;
                        // k4 is the allowed miss distance, battingStats[...][1] / 50 of that edge
                        // offset. The >> 8 on each factor keeps the 16.16 product from
                        // overflowing.
                        if ((k4 = (((battingStats[creaseBatsmen[strikerIndex]][1] << 16) / 50 >> 8) * (j4 >> 8))) < 0) {
                            k4 = -k4;
                        }
                        if (shotType == 4) {
                            if (k4 < j4) {
                                k4 = j4;
                            }
                        }
                        int l4;
                        if ((l4 = (ballMotion[0] - l3)) < 0) {
                            l4 = -l4;
                        }
                        // A ball too far from the centre is knocked aside at 16-25 units per tick
                        // and rises at 6-15. Otherwise power falls from full at the centre towards
                        // half at the edge.
                        if (l4 >= k4) {
                            if (ballMotion[0] > l3) {
                                ballMotion[3] = 15 + randomBetween(1, 10) << 16;
                            } else {
                                ballMotion[3] = -(15 + randomBetween(1, 10) << 16);
                            }
                            ballMotion[5] = 5 + randomBetween(1, 10) << 16;
                        } else {
                            k3 = ((k3 >> 8) * (65536 - (((l4 / (j4 >> 8) << 8) >> 1)) >> 8));
                            if (!isPaceBowler(currentBowler)) {
                                k3 = k3 * 3 >> 1;
                            }
                            for (int j5 = 0; j5 < 3; j5++) {
                                // Multiplies two 16.16 values by shifting each right by 8, so the
                                // product stays in 16.16.
                                ballMotion[3 + j5] = (shotVelocity[shotType - 1][j5] >> 8) * (k3 >> 8);
                                
                            }
                            if (shotType != 3 && shotType != 7) {
                                if (ballMotion[5] < 196608) {
                                    ballMotion[5] = 196608;
                                }
                            }
                            // Adds the ball's distance from the centre to the sideways speed, in
                            // full or at 1/16 depending on the shot's direction; side 0 then
                            // mirrors x.
                            if (shotVelocity[shotType - 1][0] > 0) {
                                if (ballMotion[0] > l3) {
                                    ballMotion[3] = ballMotion[3] + l4;
                                } else if (ballMotion[0] < l3) {
                                    ballMotion[3] = ballMotion[3] - (l4 >> 4);
                                }
                            } else {
                                if (ballMotion[0] < l3) {
                                    ballMotion[3] = ballMotion[3] - l4;
                                } else if (ballMotion[0] > l3) {
                                    ballMotion[3] = ballMotion[3] + (l4 >> 4);
                                }
                            }
                            if (battingStats[creaseBatsmen[strikerIndex]][0] == 0) {
                                ballMotion[3] = -ballMotion[3];
                            }
                        }
                    } else {
                        checkBodyHit(i1 >> 16, i2 >> 16);
                    }
                }
            }
        }
        // Shot 4 runs the LBW test 150 units earlier; shots 3 and 7 skip the test.
        if (!noBall) {
            if (shotType == 4) {
                checkLbw(batsmanPos[1] - 150 << 16);
            } else if (shotType != 3 && shotType != 7) {
                checkLbw(batsmanPos[1] << 16);
            }
        }
    }
    
    private static boolean checkBodyHit(int x, int crossHeight) {
        if (gate7 != SplashCanvas.keys[7]) {
            return false;
        }
        // Applies to shot types -1, 1, 2 and 7 when the point is 128-170 high and within 80 units
        // on the batting side: the ball hits the batsman. It is slowed, hurtBallsLeft is set to 4, and it is marked
        // with an effect at its screen position.
        if ((shotType == -1 || shotType == 1 || shotType == 2 || shotType == 7) && crossHeight <= 170 && crossHeight > 127 && ((battingStats[creaseBatsmen[strikerIndex]][0] == 1 && x >= 0 && x <= 80)
        || (battingStats[creaseBatsmen[strikerIndex]][0] == 0 && x >= -80 && x <= 0))) {
            ballMotion[3] = ballMotion[3] >> 2;
            ballMotion[4] = -65536;
            ballMotion[5] = 131072;
            hurtBallsLeft[strikerIndex] = 4;
            ballMotion[9] = 1;
            shotType = -1;
            int[] ar = projectPoint(ballMotion[0] >> 16, ballMotion[1] >> 16, ballMotion[2] >> 16);
            MenuScreen.startParticles(ar[0], ar[1], 10, 2, 5);
            clockMark = clock;
            setSubState(18);
            return true;
        }
        return false;
    }
    
    private static void checkLbw(int lineY) {
        if (checkCode6 != SplashCanvas.keys[6]) {
            return;
        }
        if (!lbwAppeal && !ballHit) {
            // Tests only a ball that crosses lineY while at most 127 high and within 60 units of
            // batsmanPos[0] on the batting side.
            if (ballMotion[7] < lineY && ballMotion[1] >= lineY) {
                if (ballMotion[2] >> 16 <= 127 && ((battingStats[creaseBatsmen[strikerIndex]][0] == 1 && ballMotion[0] >> 16 >= batsmanPos[0] && ballMotion[0] >> 16 <= batsmanPos[0] + 60)
                || (battingStats[creaseBatsmen[strikerIndex]][0] == 0 && ballMotion[0] >> 16 >= batsmanPos[0] - 60 && ballMotion[0] >> 16 <= batsmanPos[0]))) {
                    
                    lbwAppeal = true;
                    
                    int trackY = ballMotion[1];
                    int trackX = ballMotion[0];
                    // Extrapolates with the still-unslowed velocity to find x where lineY reaches
                    // 1004, so this loop has to run before the velocity is quartered below.
                    while (trackY >> 16 < 1004) {
                        trackY = trackY + ballMotion[4];
                        trackX = trackX + ballMotion[3];
                    }
                    ballMotion[3] = ballMotion[3] >> 2;
                    ballMotion[4] = -65536;
                    ballMotion[5] = ballMotion[5] >> 2;
                    // A path to the stumps within ±50 is an LBW appeal, and within ±27 also sets lbwGiven.
                    // A wider path clears lbwAppeal so a later crossing can still be tested.
                    if (trackX >> 16 >= -50 && trackX >> 16 <= 50) {
                        
                        if (trackX >> 16 >= -27 && trackX >> 16 <= 27) {
                            lbwGiven = true;
                        } else {
                            lbwGiven = false;
                        }
                        messageHeading = -1;
                        messageText = MenuScreen.getRecordField(11, 10);
                        setSubState(21);
                        clockMark = clock;
                        SoundPlayer.playWav(4, false);
                        soundPlayed = true;
                    } else {
                        lbwAppeal = false;
                    }
                }
            }
        }		
    }
    
    private static void checkStumpsHit() {
        if (checkCode5 != SplashCanvas.keys[5]) {
            return;
        }
        // Adding 8 before the shift tests the crossing of y = 1004. The crossing point must lie
        // within ±27 in x and at most 127 high.
        if (ballMotion[1] + 8 >> 16 >= 1004 && ballMotion[7] + 8 >> 16 < 1004) {
            
            int[] crossPoint = projectOnLine(65798144);
            if (crossPoint[0] >> 16 >= -27 && crossPoint[0] >> 16 <= 27 && crossPoint[1] >> 16 <= 127) {
                if (!noBall) {
                    markWicket();
                    int batsmanSlot = battingPositionOf(creaseBatsmen[strikerIndex]);
                    activeFlags[battingSide][batsmanSlot] = 0;
                    dismissalTypes[battingSide][batsmanSlot] = 0;
                    dismissedIndex = strikerIndex;
                }
                stumpsBroken = true;
                wicketFrame = 0;
                launchBails();
                brokenWicketY = ballMotion[1];
                
                SoundPlayer.playWav(1, false);
            }
        }
    }
    
    public static int[] projectOnLine(int lineY) {
        if (checkCode0 != SplashCanvas.keys[0]) {
            return null;
        }
        int[] r = {0, 0};
        // Adds the earlier-to-current difference, scaled by (lineY - earlier y) / (current y - earlier
        // y), to the earlier point. The division keeps 8 fraction bits, and the >> 8 on the
        // difference gives a 16.16 result. A gap under 1/256 is treated as 1.0 to avoid dividing
        // by zero.
        int j = lineY - ballMotion[7];
        int k;
        if ((k = ballMotion[1] - ballMotion[7]) >> 8 == 0) {
            k = 256;
        }
        int i = ballMotion[0] - ballMotion[6];
        r[0] = (i >> 8) * (j / (k >> 8)) + ballMotion[6];
        int i4 = ballMotion[2] - ballMotion[8];
        r[1] = (i4 >> 8) * (j / (k >> 8)) + ballMotion[8];
        return r;
    }
    
    private static void ballReachedStumps() {
        if (gate3 != SplashCanvas.keys[3]) {
            return;
        }
        if (stumpsBroken) {
            return;
        }
        int runOutIndex = 0;
        // Any runnerPos other than ±884 means the runners are out of their ground: a wicket is
        // marked and the batsman's slot is recorded with state 3, run out, below.
        if (runnerPos != 884 && runnerPos != -884) {
            markWicket();
        }
        ballMotion[0] = 0;
        // Resets to x 0 and z 127 at y ±1004, keeping the side, and stops the ball.
        if (ballMotion[1] < 0) {
            ballMotion[1] = -65798144;
        } else {
            ballMotion[1] = 65798144;
        }
        ballMotion[2] = 8323072;
        ballMotion[3] = 0;
        ballMotion[4] = 0;
        ballMotion[5] = 0;
        if (currentPhase == 2) {
            stumpsBroken = true;
            SoundPlayer.playWav(1, false);
            brokenWicketY = ballMotion[1];
        }
        // At the far stumps (positive y) the striker is run out and the bails fly; at the
        // bowler's end it is the other batsman.
        if (ballMotion[1] > 0) {
            runOutIndex = strikerIndex;
            wicketFrame = 0;
            launchBails();
        } else {
            runOutIndex = 1 - strikerIndex;
        }
        if (runnerPos != 884 && runnerPos != -884) {
            int slot = battingPositionOf(creaseBatsmen[runOutIndex]);
            activeFlags[battingSide][slot] = 0;
            dismissalTypes[battingSide][slot] = 3;
            dismissedIndex = runOutIndex;
            // In phase 2, when runnerPos has the same sign as runnerStep, one run for the side and for
            // hitterIndex is taken back, but never below zero.
            if (currentPhase == 2 && ((runnerPos >= 0 && runnerStep > 0) || (runnerPos <= 0 && runnerStep < 0))) {
                if (teamRuns[battingSide] > 0) {
                    teamRuns[battingSide] -= 1;
                }
                if (batsmanRuns[battingSide][battingPositionOf(creaseBatsmen[hitterIndex])] > 0) {
                    batsmanRuns[battingSide][battingPositionOf(creaseBatsmen[hitterIndex])] -= 1;
                }
                renderOffscreen();
            }
            finishWicket(true);
            return;
        }
        if (ballsLeft == 1) {
            setSubState(15);
        } else {
            setSubState(13);
        }
    }
    
    private static void markWicket() {
        if (checkCode6 != SplashCanvas.keys[6]) {
            return;
        }
        wicketFell = true;
    }
    
    private static void checkKeeper() {
        if (checkCode5 != SplashCanvas.keys[5]) {
            return;
        }
        int[] zoneFrames = {0,
        1,
        4,
        6,
        8,
        11};
        // Zones lie relative to keeperX: centre ±24, then 24-46 on each side, then out to
        // 500 on each side.
        int[][] zones = {{keeperX - 24, keeperX + 24},
        {keeperX + 24, keeperX + 46},
        {keeperX - 46, keeperX - 24},
        {keeperX + 46, keeperX + 500},
        {keeperX - 500, keeperX - 46}};
        if (ballMotion[1] >> 16 >= 1550 && ballMotion[7] >> 16 < 1550) {
            
            // Uses the same scaling as projectOnLine, but takes the point for y = 1700 once the
            // ball has passed 1550.
            int i1 = 111411200 - ballMotion[7];
            int j1;
            if ((j1 = ballMotion[1] - ballMotion[7]) >> 8 == 0) {
                j1 = 256;
            }
            int i = ballMotion[0] - ballMotion[6];
            int i2 = (i >> 8) * (i1 / (j1 >> 8)) + ballMotion[6];
            boolean flag = false;
            int jj = 0;
            // jj ends one past the matching zone
            for (; !flag && jj < zones.length; jj++) {
                if (i2 >> 16 >= zones[jj][0] && i2 >> 16 < zones[jj][1]) {
                    flag = true;
                }
            }
            if (flag) {
                // Zone n gives keeperSequence n + 1, and the centre zone splits into 0 or 1 by height
                // 70. For example, x at keeperX + 30 gives keeperSequence 2 and frame 4.
                keeperSequence = jj;
                if (keeperSequence == 1) {
                    int j2 = ballMotion[2] - ballMotion[8];
                    int j22 = (j2 >> 8) * (i1 / (j1 >> 8)) + ballMotion[8];
                    if (j22 >> 16 < 70) {
                        keeperSequence = 0;
                    } else {
                        keeperSequence = 1;
                    }
                }
                keeperFrame = zoneFrames[keeperSequence];
                clockMark = clock;
                setSubState(17);
            }
        }
    }
    /*
     * Static drawing routines for the match screen on a 176×220 Canvas, centred on (88, 110),
     * working on shared static fields that other code fills in. Two fixed-point projections turn
     * ground coordinates into screen points. drawPitchView uses them to paint the ball, its shadow, markers
     * and sprite sequences, ordered so that whichever is nearer the viewer is painted last.
     * renderOffscreen composes score strips into hudImages images; updateSlide moves them and
     * drawOffscreenBuffers slides them on screen. drawPauseMenu, drawMessageBox, drawLabelBox and
     * drawInfoPanel draw boxed text. Each method first compares one constant with SplashCanvas.keys and
     * does nothing when they differ.
     */

    /**
     * Draws the pause box and advances its open/close animation by one step per call, so the
     * size change happens only through repeated frames.
     */
    private static void drawPauseMenu(Graphics g)
    {
        if (gate7 != SplashCanvas.keys[7])
        {
            return;
        }
        int numLines = 0;
        // Only the three-line layout adds the record 88 line; layout 6 and the listed menu modes
        // always use two lines.
        if (previousPhase != 5 || MenuScreen.gameMode == 4 || MenuScreen.gameMode == 6 || MenuScreen.gameMode == 7 || MenuScreen.gameMode == 5 || pauseBoxStage == 6)
            numLines = 2;
        else
            numLines = 3;
        
        // (pauseBoxInnerHalfHeight + 5) << 1 parses as a shift of the sum, so the box and its clip stay
        // vertically centred on 110; e.g. pauseBoxInnerHalfHeight 20 gives top 85 and height 50.
        int boxY = 110 - pauseBoxInnerHalfHeight - 5;
        drawBox(g, 88 - pauseBoxHalfWidth, boxY, pauseBoxHalfWidth << 1, pauseBoxInnerHalfHeight + 5 << 1);
        g.setClip(88 - pauseBoxHalfWidth, boxY, pauseBoxHalfWidth << 1, pauseBoxInnerHalfHeight + 5 << 1);
        boxY += 5;
        
        
        // The title is drawn only in the static phases; while the width is still changing (phases
        // 1 and 5) it is skipped.
        if (pauseBoxStage != 1 && pauseBoxStage != 5)
        {
            if (pauseBoxStage == 6)
            {
                MenuScreen.setFontIndex(7);
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(78, 0), 88, boxY, 17, false);
            }
            else
            {
                MenuScreen.setFontIndex(2);
                if (pausedImage != null)
                {
                   g.drawImage(pausedImage, 88, boxY, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        // Body lines start below a font-2 title line plus two font-7 line heights.
        int textY = boxY + MenuScreen.fontHeights[2];
        MenuScreen.setFontIndex(7);
        
        int lineHeight = MenuScreen.fontHeights[7];
   
        
        textY += lineHeight << 1;
        
        
        // Only phases where the box is fully open (3 and 6) show the selection bar; pauseSelection
        // steps it down by one line pitch, 5 + lineHeight.
        if (pauseBoxStage == 3 || pauseBoxStage == 6)
        {
            // MIDP setColor takes the low 24 bits as RGB, so the leading ff byte has no effect.
            g.setColor(0xffb4c850);
            g.fillRect(8, textY + pauseSelection * (5 + lineHeight), 160, lineHeight + 1);
        }
        
       if (pauseBoxStage == 6)
       {
           MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(77, 0), 88, textY, 17, false);
           MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(76, 0), 88, textY + (5 + lineHeight), 17, false);
           
       }
       else 
       {
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(90, 0), 88, textY, 17, false);
            textY += 5 + lineHeight;
            MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(91, 0), 88, textY, 17, false);
            if (numLines == 3)
            {
                textY += 5+lineHeight;
                MenuScreen.drawRecordRow(g, MenuScreen.getRecordOffset(88, 0), 88, textY, 17, false);
            }
       }

        // Phase transitions: width grows by 8 until at least 78, e.g. from 0 it takes ten steps to
        // reach 80, then height grows by 4 until it reaches lineHeight*(numLines+1); closing reverses
        // this.
        switch(pauseBoxStage)
        {
            case 1:
                if (pauseBoxHalfWidth < 78)
                {
                    pauseBoxHalfWidth += 8;
                }
                else
                {
                    pauseBoxStage = 2;
                }
            break;
            // When the width has shrunk to 1 or less the box closes, hands previousPhase to
            // setSubState and clears heldKeys.
            case 5:
                if (pauseBoxHalfWidth > 1)
                {
                    pauseBoxHalfWidth -= 8;
                }
                else
                {
                    pauseBoxStage = 0;
                    setSubState(previousPhase) ;
                    heldKeys = 0 ;
                }
            break;
            case 4:
                if (pauseBoxInnerHalfHeight > 9)
                {
                    pauseBoxInnerHalfHeight -= 4;
                }
                else
                {
                    pauseBoxStage = 5;
                }
            break;
            case 2:
                if (pauseBoxInnerHalfHeight < lineHeight * (numLines + 1))
                {
                    pauseBoxInnerHalfHeight += 4;
                }
                else
                {
                    pauseBoxStage = 3;
                }
            break;
        }
    }

    /**
     * Draws one frame of a packed sprite animation at (animX, animY) by clipping and drawing each
     * of its pieces.
     */
    private static void drawAnimSequence(Graphics g, int animIndex, byte data[], int animX, int animY, Image images[])
    {
        if (gate3 != SplashCanvas.keys[3])
        {
            return;
        }
        // Animation headers start at byte 3 and take 5 bytes: piece count, an unused byte, a
        // signed x shift, and a little-endian offset to the pieces; e.g. animation 2 reads bytes
        // 13, 15, 16 and 17.
        int headerPos = animIndex * 5 + 3;
        byte pieceCount = data[headerPos + 0];

        byte shiftX = data[headerPos + 2];
        // The two offset bytes are masked to 0–255 before combining so sign extension cannot
        // corrupt the offset.
        int offset = data[headerPos + 3] & 255 | (data[headerPos + 4] & 255) << 8;
        
        g.setClip(0, 0, 176, 220);


        // Each piece is 7 bytes: image index, source x, source y, width, height, dest x, dest y;
        // the loop advances 7 per piece.
        for (int pieceIndex = 0; pieceIndex < pieceCount; ++pieceIndex)
        {
            int coordX = (data[offset + 5] & 255) + shiftX;
            int coordY = data[offset + 6] & 255;
            
            // Clipping to the piece size and shifting the whole image by its source corner draws
            // just that region, the MIDP way of drawing a sub-image; anchor 20 is TOP|LEFT.
            g.setClip(animX + coordX, animY + coordY, data[offset + 3] & 255, data[offset + 4] & 255);
            g.drawImage(images[data[offset + 0]], animX + coordX - (data[offset + 1] & 255), animY + coordY - (data[offset + 2] & 255), Graphics.TOP | Graphics.LEFT);
            
            offset += 7;
        }
    }

    /**
     * Perspective projection of a ground point (x right, y depth, z height) to screen pixels, in
     * integer fixed-point.
     */
    private static int [] projectPoint(int x, int y, int z)
    {
        if (checkCode4 != SplashCanvas.keys[4])
        {
            return null;
        }
        int[] result = {0, 0};
        // The viewpoint sits at y -3267, z 645, and 884 is further subtracted from y so depth 884
        // lines up with the screen centre.
        int[] viewpoint = {0, -3267, 645};
        int sinTilt = 12694;
        int cosTilt = 64297;
        int coordX = x - viewpoint[0];
        int coordY = y - viewpoint[1] - 884;
        int coordZ = z - viewpoint[2];
        // x is scaled by 256 here because the depth term below is also scaled by 256 (coefficients
        // in 1/65536 units, shifted by 8), keeping the ratio in pixels.
        coordX <<= 8;
        // y and z are mixed with the two coefficients in the form of a 2D rotation; viewDepth is the
        // distance along the view axis and viewHeight the vertical screen component.
        int viewDepth = cosTilt*coordY - sinTilt*coordZ >> 8;
        int viewHeight = -(sinTilt*coordY + cosTilt*coordZ) >> 8;
        // Dividing by viewDepth gives the perspective shrink. Example: (0, 884, 0) gives viewDepth 852523 and viewHeight
        // 1, so both results are 0 and the point lands on (88, 110).
        int newX = (coordX*24*176)/viewDepth >> 2;
        int newY = (viewHeight*24*176)/viewDepth >> 2;


        result[0] = newX + 88;
        result[1] = newY + 110;
        return result;
    }

    /**
     * Flat oblique projection with no perspective: rotates and squashes (x, y) with fixed 16.16
     * coefficients, scales by 85/5182, and lifts the point by z/32 above centerY.
     */
    public static int [] projectOverview(int x, int y, int z, int centerY)
    {
        if (gate7 != SplashCanvas.keys[7])
        {
            return null;
        }
        int[] ret = {0, 0};
        int squash = -42996;
        int sinAngle = -44695;
        int cosAngle = -47930;
        
        // Negating y before mixing makes x2 = (x*cosAngle + y*sinAngle) >> 16.
        int x2 = x*cosAngle - (-y)*sinAngle >> 16;
        int y2 = (x*sinAngle + (-y)*cosAngle >> 16) * squash >> 16;
        // Example: x 1000, y 0 gives x2 -732 and y2 447, so the point lands at (100, centerY + 7);
        // z 64 would lift it 2 pixels.
        int eX = -(x2*85) / 5182;
        int eY = (y2*85) / 5182;
        
        ret[0] = eX + 88;
        ret[1] = eY + centerY - (z >> 5);
        
        return ret;
    }

    /**
     * Paints the pitch backdrop, then the keeper, the stumps, the batsman and the ball in depth
     * order, and overlays the score strips.
     */
    private static void drawPitchView(Graphics g)
    {
       if (checkCode2 != SplashCanvas.keys[2])
       {
           return;
       }
       overviewShown = 0;
       // The projected batsmanPos is the anchor for the figures; subtracting 88 and 110 below is
       // needed because drawAnimSequence adds its own coordinates to the anchor.
       int anchorPos[] = projectPoint(batsmanPos[0], batsmanPos[1], 0);
       int anchorX = anchorPos[0];
       int anchorY = anchorPos[1];
       g.setColor(0x85a551);
       g.fillRect(0, 0, 176, 220);

       
       // Anchor 0x20|0x01 is BOTTOM|HCENTER, so the backdrop sits on the bottom edge, centred.
       g.drawImage(pitchBgImage, 88, 220, 0x20 | 0x01);
       // Each figure is drawn here, before the ball, only when the ball's depth is at or nearer
       // than the figure's fixed depth (1700, 1004, 884); otherwise it is drawn after the ball
       // further down.
       if (MenuScreen.gameMode != 4 && ballMotion[1] >> 16 <= 1700)
       {
            
            // Side 0 when the ball is left of keeperX, side 1 otherwise, selecting
            // keeperData/keeperImages bank.
            int side = (ballMotion[0] >> 16 < keeperX) ? 0 : 1;
            
            drawAnimSequence(g, keeperFrame, keeperData[side], keeperScreenX - 88, anchorY - 110, keeperImages[side]);
       }
       
       
       if (ballMotion[1] >> 16 <= 1004)
       {
          
          drawStumps(g);
       }
       if (ballMotion[1] >> 16 <= 884)
       {
          if (runnerPos == 884 || runnerPos == -884)
          {
             
             drawAnimSequence(g, batsmanFrame, batsmanData, anchorX - 88, anchorY - 110, batsmanImages); 
          }
       }
       // The ball is drawn only once its depth is positive and keeperSequence is -1.
       if (ballMotion[1] > 0 && keeperSequence == -1)
       {
          //draw ball
          int zoom = 0x10000 - ballMotion[1] / 2256;
          // zoom falls linearly with depth: at depth 1128 (ballMotion[1] about 73.9 million) zoom is
          // 32768, half size, giving 3 pixels; size never drops below 3.
          int size = 6 * zoom >> 16;
          if (size < 3)
          {
                size = 3; 
          }

          g.setClip(0, 0, 176, 220);
          int shadowPos[] = projectPoint(ballMotion[0] >> 16, ballMotion[1] >> 16, 0);
          int eX = shadowPos[0];
          int eY = shadowPos[1];

          //ball shadow
          g.setGrayScale(0);
          // The shadow is projected at height 0 and is flattened to 3*zoom high, and the ball uses
          // its real height ballMotion[2].
          g.fillArc(eX - (2 * zoom >> 16), eY - (2 * zoom >> 16), size, 3 * zoom >> 16, 0, 360);
          
          int ballPos[] = projectPoint(ballMotion[0] >> 16, ballMotion[1] >> 16, ballMotion[2] >> 16);
          eX = ballPos[0];
          eY = ballPos[1];
          g.setGrayScale(0xff);
          // Beyond depth 734 the ball becomes a fixed 2×2 dot instead of a scaled circle.
          if ((ballMotion[1] >> 16) > 734)
          {
              g.fillRect(eX - 1, eY - 1, 2, 2);
          }
          else
          {
              g.fillArc(eX - (2 * zoom >> 16), eY - (2 * zoom >> 16), size, size, 0, 360);
          }
       }
       
       if (MenuScreen.gameMode != 4 && ballMotion[1] >> 16 > 1700)
       {
            
            int side = (ballMotion[0] >> 16 < keeperX) ? 0 : 1;
            drawAnimSequence(g, keeperFrame, keeperData[side], keeperScreenX - 88, anchorY - 110, keeperImages[side]);
       }
       
       if (ballMotion[1] >> 16 > 1004)
       {
          
          drawStumps(g);
       }
       if (ballMotion[1] >> 16 > 884)
       {
          
          if (runnerPos == 884 || runnerPos == -884)
          {
             
             drawAnimSequence(g, batsmanFrame, batsmanData, anchorX - 88, anchorY - 110, batsmanImages); 
          }
       }

       
       // The strips are drawn last so they stay on top of the field.
       drawOffscreenBuffers(g);
    }

    /**
     * Rebuilds the score strip images in hudImages[0] and [1], and builds hudImages[2] once;
     * hudImages must already hold mutable images for getGraphics.
     */
    private static void renderOffscreen()
    {
       if (checkCode6 != SplashCanvas.keys[6])
       {
           return;
       }
       graphicsContext = hudImages[0].getGraphics();
       
       graphicsContext.setColor(0x85a551);
       
       graphicsContext.fillRect(0, 0, 176, 220);
       
       // Anchor 0x10|0x04 is TOP|LEFT, shifting the backdrop so a matching slice shows behind the
       // strip.
       graphicsContext.drawImage(pitchBgImage, -91, -2, 0x10 | 0x04);
       
       
       drawSegmentedBar(graphicsContext, 0, 0, 0x0c);
       
       // digitWidth is the pixel width of record 0x5c in font 3 and is used below as the width of one
       // digit.
       int digitWidth = MenuScreen.getTextWidthAt(3, MenuScreen.getRecordOffset(0x5c, 0)); 

       graphicsContext.setClip(0, 0, 176, 220);
       MenuScreen.setFontIndex(3);
       int offset = MenuScreen.getRecordField(4, teamIds[battingSide]);

       
       MenuScreen.drawRecordRow(graphicsContext, offset, 5, -4, 20, false);
       
       // wicketsWidth holds one digit plus a gap, or two when teamWickets has two digits.
       int wicketsWidth = digitWidth + 1;
       if (teamWickets[battingSide] >= 10)
          wicketsWidth += digitWidth + 1;

       
       // number of digits of the score
       int scoreDigits = (teamRuns[battingSide] >= 100) ? 3 : (teamRuns[battingSide] >= 10) ? 2 : 1;
       
       // Right-aligns the score inside 85 pixels. Example: teamRuns 45, teamWickets 3, digitWidth 6:
       // scoreDigits 2, wicketsWidth 7, offset 85 - (7 + 18 + 1) - 3 = 56.
       offset = 85 - (wicketsWidth + ((scoreDigits + 1) * digitWidth + scoreDigits - 1));
       

       offset -= 3;
       // Edition 0 draws teamRuns, separator, teamWickets; other editions draw teamWickets first,
       // moving past one or two digits before the separator.
       if (gameEdition == 0)
       {
           MenuScreen.drawNumber(graphicsContext, teamRuns[battingSide], offset, -4, 20);
           
           offset += (scoreDigits * digitWidth + scoreDigits - 1);
           MenuScreen.drawRecordRow(graphicsContext, MenuScreen.getRecordOffset(0x5d, 0), offset, -4, 20, false);
           MenuScreen.drawNumber(graphicsContext, teamWickets[battingSide], offset + digitWidth, -4, 20);
       }
       else
       {
           MenuScreen.drawNumber(graphicsContext, teamWickets[battingSide], offset, -4, 20);
           offset += digitWidth;
           if (teamWickets[battingSide] >= 10)
              offset += digitWidth + 1;
           MenuScreen.drawRecordRow(graphicsContext, MenuScreen.getRecordOffset(0x5d, 0), offset, -4, 20, false);
           MenuScreen.drawNumber(graphicsContext, teamRuns[battingSide], offset + digitWidth, -4, 20);
       }
      
       
       // The second strip uses bar type 0, whose height hudBarData[1] drawOffscreenBuffers adds
       // to its clip.
       graphicsContext = hudImages[1].getGraphics();
       drawSegmentedBar(graphicsContext, 0, 0, 0x0);
       int yPos = -1;
       MenuScreen.setFontIndex(4);
       graphicsContext.setClip(0, 0, 176, 220);

       
       if (currentPhase != 0x0a && currentPhase != 0x05 && currentPhase != 0x09)
       {
          // For the first 40 clock ticks after hitTick, when ballHit is set, the strip shows
          // deliverySpeed and a scaled copy instead of the currentOver line.
          if (ballHit && (clock-hitTick) < 40)
          {
             
             offset = MenuScreen.getRecordOffset(0x76, 0);
             MenuScreen.drawRecordRow(graphicsContext, offset, 5, yPos, 20, false);
             MenuScreen.drawRecordRow(graphicsContext, MenuScreen.getRecordOffset(0x78, 0), 83, yPos, 24, false);
             
             MenuScreen.drawNumber(graphicsContext, deliverySpeed, 83 - digitWidth * 3 - 3, yPos, 24);
             yPos += (MenuScreen.fontHeights[4] - 2);
             MenuScreen.drawRecordRow(graphicsContext, MenuScreen.getRecordOffset(0x79, 0), 83, yPos, 24, false);
             
             // Multiplying by 412 and shifting by 8 scales by 412/256; e.g. deliverySpeed 100 shows
             // 160.
             MenuScreen.drawNumber(graphicsContext, (deliverySpeed*412)>>8, 83 - digitWidth * 3 - 3, yPos, 24);

          }
          else
          {
              offset = MenuScreen.getRecordOffset(0x52, 0);
              MenuScreen.drawRecordRow(graphicsContext, offset, 5, yPos, 20, false);
              
              
              // Leaves room for the number, separator and second number; one digit less is
              // reserved when currentOver - 1 is below 10.
              int xPos = digitWidth * 5;
              if (currentOver - 1 < 10)
              {
               
                 xPos -= digitWidth;
              }
              xPos = 85 - xPos;
              MenuScreen.drawNumber(graphicsContext, currentOver - 1, xPos, yPos, 20);
              xPos = (currentOver  - 1 < 10) ? xPos + digitWidth : xPos + (digitWidth << 1);
              offset = MenuScreen.getRecordOffset(0x77, 0);
              MenuScreen.drawRecordRow(graphicsContext, offset, xPos, yPos, 20, false);
              MenuScreen.drawNumber(graphicsContext, 6 - ballsLeft + 1, xPos + digitWidth, yPos, 20);
          }
       }
       else
       {
           // In phases 10, 5 and 9 the strip lists the two creaseBatsmen entries, marks entry
           // strikerIndex with record 0x75 and right-aligns each value at x 80.
           for (int ii = 0; ii < 2; ++ii)
           {
               offset = MenuScreen.getRecordField(5, teamIds[battingSide]*14+creaseBatsmen[ii]);
               MenuScreen.drawRecordRow(graphicsContext, offset, 5, yPos, 20, false);
               if (ii == strikerIndex)
               {
                   
                   int xPos = 5+MenuScreen.getTextWidthAt(4, offset)+digitWidth;
                   offset = MenuScreen.getRecordOffset(0x75, 0);
                   MenuScreen.drawRecordRow(graphicsContext, offset, xPos, yPos, 20, false);
               }
               
               MenuScreen.drawNumber(graphicsContext,
                       batsmanRuns[battingSide][battingPositionOf(creaseBatsmen[ii])], 80, yPos, 24);
               yPos += (MenuScreen.fontHeights[4] - 2);
           }
       }

       
       // The third strip is skipped while inningsIndex is not 1 and the other side's teamRuns is
       // still 0.
       if (inningsIndex != 1 && teamRuns[1-battingSide] == 0)
       {
           return;
       }
       
       
       // Built only while the slot is null, so the name and score it shows are those at first
       // build until the slot is cleared.
       if (hudImages[2] == null)
       {
           
           // 63 pixels wide and as tall as the type 0x0c bar's left cap.
           hudImages[2] = Image.createImage(63, hudBarData[0x0d]);
           offset = 60;
           graphicsContext = hudImages[2].getGraphics();
           
           graphicsContext.drawImage(pitchBgImage, 0, -2, 0x10 | 0x04);
           
           drawSegmentedBar(graphicsContext, 0, 0, 0x0c);
           graphicsContext.setClip(0, 0, 176, 220);
           MenuScreen.setFontIndex(3);
           MenuScreen.drawRecordRow(graphicsContext, MenuScreen.getRecordField(4, teamIds[1-battingSide]), 5, -4, 20, false);
           
           // Numbers are right-aligned at x 60 with anchor 24 (TOP|RIGHT) and moved leftwards;
           // teamWickets and the separator appear only when below 10 and gameMode is not 0.
           if (teamWickets[1-battingSide] < 10 && MenuScreen.gameMode != 0) 
           {   
               MenuScreen.drawNumber(graphicsContext, teamWickets[1-battingSide], offset, -4, 24);
               offset -= digitWidth;
               MenuScreen.drawRecordRow(graphicsContext, MenuScreen.getRecordOffset(0x5d, 0), offset, -4, 24, false);
               offset-= (digitWidth+1);
               
           }
           
           MenuScreen.drawNumber(graphicsContext, teamRuns[1-battingSide], offset, -4, 24);
       }

    }

    /**
     * Draws an 85-pixel-wide bar from hudBarImage using three 4-byte entries of hudBarData
     * starting at barOffset: left cap, repeated middle tile, right cap, each as width, height,
     * source x, source y.
     */
    private static void drawSegmentedBar(Graphics g, int x, int y, int barOffset)
    {
        if (checkCode2 != SplashCanvas.keys[2])
        {
            return;
        }
        g.setClip(x, y, hudBarData[barOffset], hudBarData[barOffset+1]);
        g.drawImage(hudBarImage, x - hudBarData[barOffset+2], y - hudBarData[barOffset+3], Graphics.TOP | Graphics.LEFT);
        
        int xPos = x + hudBarData[barOffset];
        // Tiles repeat until the right cap's position; the last tile may run past it and is
        // covered by the cap drawn next. Example: widths 10, 20, 10 give tiles at 10, 30, 50, 70
        // and the cap at 75.
        while (xPos < 85-x-hudBarData[barOffset+4+4])
        {
           
           g.setClip(xPos, y, hudBarData[barOffset+4], hudBarData[barOffset+5]);
           g.drawImage(hudBarImage, xPos - hudBarData[barOffset+4+2], y - hudBarData[barOffset+4+3], Graphics.TOP | Graphics.LEFT);
           xPos += hudBarData[barOffset+4];
        }
        g.setClip(85-x-hudBarData[barOffset+8], y, hudBarData[barOffset+8], hudBarData[barOffset+9]);
        g.drawImage(hudBarImage, 85-x-hudBarData[barOffset+8] - hudBarData[barOffset+8+2], y - hudBarData[barOffset+8+3], Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Composites the strips made by renderOffscreen; strip 1 is drawn first so strip 0 covers it,
     * and strip 1 appears to slide out from underneath as hudSlideOffset grows.
     */
    private static void drawOffscreenBuffers(Graphics g)
    {
       if (checkCode0 != SplashCanvas.keys[0])
       {
           return;
       }
       
       // The clip height is the two bars' heights added together, so strip 1 is cut off once it
       // slides that far down.
       g.setClip(89, 2, 85, hudBarData[1]+hudBarData[0x0d]);
       
       g.drawImage(hudImages[1], 90, 2+hudSlideOffset, 0x10 | 0x04);

       
       g.drawImage(hudImages[0], 89, 2, 0x10 | 0x04);

       
       if (inningsIndex == 1 || teamRuns[1-battingSide] != 0)
       {
           
           if (hudImages[2] != null && opponentStripShown)
           {
               
               // The 63-pixel third strip starts 42 pixels off the left edge and moves 4 pixels
               // per unit of hudSlideOffset, stopping at 0; e.g. hudSlideOffset 6 gives -18, and 11 or
               // more gives 0.
               int xPos = (-42 + (hudSlideOffset << 2));
               if (xPos > 0)
               {
                   xPos = 0;
               }
               
               g.setClip(0, 0, 176, 220);
               g.drawImage(hudImages[2], xPos, 2, 0x10 | 0x04);
           }
       }
       
    }

    /**
     * Advances the strip slide one step per call: extend by 6 in state 0, retract by 6 in state 1.
     */
    private static void updateSlide()
    {
       if (checkCode2 != SplashCanvas.keys[2])
       {
           return;
       }
       
       // Retraction begins only on the tick when the clock is exactly 40 past hitTick.
       if (ballHit && (clock-hitTick) == 40)
       {
          hudSlideState = 1;
       }
       switch(hudSlideState)
       {
           case 0:
               hudSlideOffset += 6;
               if (currentPhase == 0x0a || currentPhase == 0x05 || currentPhase == 0x09)
               {
                  opponentStripShown = true;
               }
               // Clamped so the strip stops at exactly the height of the type 0x0c bar.
               if (hudSlideOffset >= hudBarData[0xd])
               {
                  hudSlideOffset = hudBarData[0x0d];
                 break;
               }
               break;
           case 1:
               hudSlideOffset -= 6;
               // On finishing retraction the strips are redrawn, and renderOffscreen's 40-tick
               // test then decides which text the strip shows.
               if (hudSlideOffset + hudBarData[1] <= hudBarData[0xd])
               {
                  hudSlideState = 0;
                  opponentStripShown = false;
                  renderOffscreen();
               }
       }
    }

    /**
     * Draws the two bails with their shadows and a stack of up to three sprites from wicketsData, placed at x
     * 88 and y stumpsScreenY.
     */
    private static void drawStumps(Graphics g)
    {
       if (checkCode6 != SplashCanvas.keys[6])
       {
           return;
       }
       
       // Three record indices per row, one row per wicketFrame value (0 to 5); e.g. wicketFrame 1
       // selects records 0, 3, 4.
       int sequence[] = {0, 1, 2, 0, 3, 4, 0, 5, 4, 0, 6, 4, 0, 7, 4, 0, 8, 4};
       // The bails are drawn only while brokenWicketY is positive; sprites still use the sequence
       // at 0.
       if (stumpsBroken && brokenWicketY > 0)
       {
                int bailPos[];
                g.setClip(0, 0, 176, 220);
                for (int i = 0; i < 2; ++i)
                {
                        g.setGrayScale(0);
                        bailPos = projectPoint((bails[i][0] >> 16) - 2, bails[i][1] >> 16, 0);
                        
                        // The bail at flatBailIndex, or both when bailsFlying is false, is a 4×1 bar;
                        // the other is a one-pixel mark, with a 1×4 stroke for its raised copy.
                        if (flatBailIndex == i || !bailsFlying)
                        {
                            g.fillRect(bailPos[0], bailPos[1], 4, 1);
                        }
                        else
                        {
                            g.fillRect(bailPos[0] + 2, bailPos[1], 1, 1);
                        }
                        
                        g.setColor(0xd4cd61);
                        bailPos = projectPoint((bails[i][0] >> 16) - 2, bails[i][1] >> 16, bails[i][2] >> 16);
                        
                        if (flatBailIndex == i || !bailsFlying)
                        {
                            g.fillRect(bailPos[0], bailPos[1], 4, 1);
                        }
                        else
                        {
                            g.fillRect(bailPos[0] + 2, bailPos[1] - 2, 1, 4);
                        }
                }
       }

       for (int p = 0; p < 3; ++p)
       {
            int offset;
            
            
            // Records are 6 bytes: width, height, source x, source y, anchor x, anchor y; 54 and
            // 60 are records 9 and 10.
            if (stumpsBroken && brokenWicketY >= 0) 
            {
                if (runUpStyle == 0)
                {
                    offset = sequence[wicketFrame*3+p]*6;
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
            
            
            int xPos = 88 - wicketsData[offset+4];
            int yPos = stumpsScreenY - wicketsData[offset+5];
            g.setClip(xPos, yPos, wicketsData[offset], wicketsData[offset+1]);
            
            g.drawImage(wicketsImage, xPos - wicketsData[offset+2], yPos - wicketsData[offset+3], 0x10 | 0x04);

            
            // With the field hidden, brokenWicketY negative or runUpStyle 1, a single record is
            // drawn and the loop stops.
            if (!stumpsBroken || brokenWicketY < 0)
            {
                break;
            }
            if (stumpsBroken && runUpStyle == 1)
            {
                break;
            }
            
       }
    }

    /**
     * Draws a bottom box with one or two centred lines of button text, restoring the caller's font
     * afterwards.
     */
    private static void drawMessageBox(Graphics g)
    {
       if (checkCode6 != SplashCanvas.keys[6])
       {
           return;
       }
       
       
         // messageHeading is used as a record offset, with -1 meaning no second line.
         int lineCount = (messageHeading == -1) ? 1 : 2;
         
         
         
         g.setClip(0, 0, 176, 220);
         drawBox(g, 10, 220-(MenuScreen.fontHeights[0] << 1) - 5, 0x9C, (MenuScreen.fontHeights[0] << 1) + 3);
         
      int oldFontID = MenuScreen.fontIndex;
      MenuScreen.setFontIndex(7);
      g.setClip(0, 0, 176, 220);
      if (lineCount == 2)
      {
         MenuScreen.drawRecordRow(g, messageHeading, 88, 220-(MenuScreen.fontHeights[0] << 1) - 3, 17, false);
         MenuScreen.drawRecordRow(g, messageText, 88, 220-MenuScreen.fontHeights[0] - 3, 17, false);
      }
      else
      {
         // A single line is shifted down half a line so it sits in the middle of the two-line box.
         MenuScreen.drawRecordRow(g,messageText, 88, 220-MenuScreen.fontHeights[0] - (MenuScreen.fontHeights[0] >> 1) - 3, 17, false);
      }
      MenuScreen.setFontIndex(oldFontID);
          
    }

    /**
     * Draws messageText as a centred label near the bottom on a red box with a white frame and a
     * black drop shadow one pixel down-right.
     */
    private static void drawLabelBox(Graphics g)
    {
        if (gate1 != SplashCanvas.keys[1])
        {
            return;
        }
        
        g.setClip(0, 0, 176, 220);
        int bcX = 88;
        int bcY = 220-MenuScreen.fontHeights[0]-6;
        int oldFont = MenuScreen.fontIndex;
        MenuScreen.setFontIndex(6);
        // Width is measured in font 0 while the text is drawn in font 6.
        int w = MenuScreen.getTextWidthAt(0, messageText) + 6;
        int h = MenuScreen.fontHeights[0] + 3;
        g.setClip(0, 0, 176, 220);
        
        g.setColor(0x000000);
        g.fillRect(bcX-(w>>1)+1, bcY+1, w+2, h+2);
        g.setColor(0xffffff);
        g.fillRect(bcX-(w>>1)-1, bcY-1, w+2, h+2);
        g.setColor(0xc01c08);
       
        g.fillRect(bcX-(w >> 1), bcY, w, h);
        g.setClip(0, 0, 176, 220);
        MenuScreen.drawRecordRow(g, messageText, 88, bcY, 17, false);
        MenuScreen.setFontIndex(oldFont);
    }
    
    /**
     * For 3000 ms after startTime shows a banner frame; after that shows a box with a heading, the
     * current entry's value and lines that depend on its role.
     */
    private static void drawInfoPanel(Graphics g)
    {
       if (gate7 != SplashCanvas.keys[7])
       {
           return;
       }
        // Both sides are int, so the subtraction wraps consistently, provided startTime was stored
        // from the same truncated millisecond clock.
        if (((int)System.currentTimeMillis() - startTime) < 3000)
        {
            int offset;
            if (lbwAppeal && !lbwGiven)
            {
                offset = 8;
            }
            else
            {
                offset = 12;
            }
            g.setClip(1, 1, umpireData[offset], umpireData[offset+1]);
            // Frames in umpireData are 4 bytes (width, height, source x, source y), at 8 or 12;
            // source y is masked to read as 0–255.
            g.drawImage(umpireImage, 1 - umpireData[offset+2], 1 - (umpireData[offset+3] & 255), 0x10 | 0x04);
        }
        else
        {
            
            int rectHeight = (MenuScreen.fontHeights[0] << 2) + 10;
            int rectTop = 110 - (rectHeight >> 1) ;
            drawBox(g, 22, rectTop, 132, rectHeight);
            
            g.setClip(0, 0, 176, 220) ;
            MenuScreen.setFontIndex(0);
            int offset = 0;
            if (lbwAppeal && !lbwGiven)
            {
                offset = MenuScreen.getRecordField(11, 11); 
            }
            else
            {
                offset = MenuScreen.getRecordField(11, 3); 
            }
            MenuScreen.setFontIndex(7);
            MenuScreen.drawRecordRow(g, offset, 88, rectTop + 5, 17, false);
            int yPos = rectTop + (5+MenuScreen.fontHeights[0]);
            MenuScreen.setFontIndex(1);
            // Each side has 14 entries in record 5, so teamIds times 14 plus the line index
            // picks the name.
            offset = MenuScreen.getRecordField(5, teamIds[battingSide]*14+creaseBatsmen[dismissedIndex]);
            MenuScreen.drawRecordRow(g, offset, 27, yPos, 20, false);
            int xPos = 149;
            MenuScreen.drawNumber(g,
                    batsmanRuns[battingSide][battingPositionOf(creaseBatsmen[dismissedIndex])],
                    xPos, yPos, 24);
            yPos += MenuScreen.fontHeights[0];
            // In training before lbwGiven is set, only the heading and first row are shown.
            if (lbwAppeal && !lbwGiven)
            {
                return;
            }
            // Roles 0, 2 and 3 are kept; any other value becomes 1. Roles other than 3 show the
            // opponent at currentBowler, role 1 adds the fielderIds entry, and role 3 shows only
            // record 19/4.
            int role = dismissalTypes[battingSide][battingPositionOf(creaseBatsmen[dismissedIndex])];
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
                MenuScreen.drawRecordRow(g, offset, 27, yPos, 20, false);
                offset = MenuScreen.getRecordField(5, teamIds[1-battingSide]*14+currentBowler);
                MenuScreen.drawRecordRow(g, offset,
                        xPos, yPos, 24, false);
            }
            
            if (role == 1)
            {
                yPos += MenuScreen.fontHeights[0];
                offset = MenuScreen.getRecordField(19, 1);
                MenuScreen.drawRecordRow(g, offset, 27, yPos, 20, false);
                offset = MenuScreen.getRecordField(5, teamIds[1-battingSide]*14+fielderIds[fielderWithBall]);
                MenuScreen.drawRecordRow(g, offset, xPos, yPos,
                        24, false);
            }
            if (role == 3)
            {
                offset = MenuScreen.getRecordField(19, 4);
                MenuScreen.drawRecordRow(g, offset, 27, yPos, 20, false);
            }
        }
    }
    /*
     * Simulates and draws a top-down field with the ball and the eleven moving fielders on a 176x220
     * Canvas, keeping all positions in 16.16 fixed point. The ball lives in ballMotion and the
     * fielders in fielderPositions. updateFielding runs one tick of a phase machine keyed on fieldingPhase. During
     * flight, predictLanding predicts where the ball comes down, pickTargets sends the two nearest free
     * fielders to that point and a second one further on, and moveFielder steps them and calls setPhase
     * when one reaches the ball. drawFieldingScene, drawFieldMeter and drawFieldingAction play sprite animations that
     * move the phase on after a delay counted in clock ticks. readState and writeState store the
     * persistent fields in one fixed byte order, so they must change together.
     */


    private static void drawPlayfield(Graphics g) {
        if(checkCode6 != SplashCanvas.keys[6]) return;
        overviewShown = 1;
        g.setColor(0x20cc30);
        // Clips to the full 176x220 screen; anchor 20 is TOP|LEFT and 3 centres the image on (88,
        // 100).
        g.setClip(0, 0, 176, 220);
        g.drawImage(overheadBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(isoPitchImage, 88, 100, Graphics.VCENTER | Graphics.HCENTER);

        // Two 2x2 dots for the ball: black at height 0 as its ground point, then white at its real
        // height, both through projectOverview with the same last argument.
        if (currentPhase != 19) {
            g.setGrayScale(0);
            int[] t1 = projectOverview(ballMotion[0] >> 16, ballMotion[1] >> 16, 0, 100);
            g.fillRect(t1[0] - 1, t1[1] - 1, 2, 2);

            g.setGrayScale(255);
            int[] t2 = projectOverview(ballMotion[0] >> 16, ballMotion[1] >> 16, ballMotion[2] >> 16, 100);
            g.fillRect(t2[0] - 1, t2[1] - 1, 2, 2);

        }
        //Render fielder markers
        g.setColor(palette[teamIds[1 - battingSide]]);
        // The colour comes from the teamIds entry of the side that is not battingSide; the
        // loop always covers rows 0..10 whatever the length of fielderPositions.
        for (int i = 0; i < 11; i++) {
            int[] t = projectOverview(fielderPositions[i][0] >> 16, fielderPositions[i][1] >> 16, 0, 100);
            g.fillRect(t[0] - 1, t[1] - 1, 3, 3);
        }
        drawOffscreenBuffers(g);

        // The clip is set to full screen again before the banner, which is anchored at its bottom
        // centre (33 = HCENTER|BOTTOM) one font line above the bottom edge.
        g.setClip(0, 0, 176, 220);
        g.drawImage(sidePitchImage, 88, 220 - MenuScreen.fontHeights[0], Graphics.BOTTOM | Graphics.HCENTER);

        int i = 0;
        // Chooses which run animation goes first: 1 when runnerStep is positive, or when it is
        // zero and runnerPos is positive; otherwise 0, including a negative runnerStep.
        if (runnerStep > 0 || (runnerStep == 0 && runnerPos > 0)) i = 1;
        // Draws two runners mirrored about x 88. incr is -1, then +1, moving each by runnerPos/15
        // pixels and 11 pixels either side of a row 23 above the banner, and i flips so each
        // runner gets the other animation. With runnerPos 150 and font height 20 they land at (78,
        // 166) and (98, 188), passed as offsets from (88, 110).
        for (int incr = -1; incr < 2; incr += 2) {
            int runnerX = 88 + incr*(runnerPos / 15);
            int runnerY = (220 - MenuScreen.fontHeights[0]) - 23 + incr * 11;
            drawAnimSequence(g, runnerFrame, batsmanRunData[i], runnerX - 88, runnerY - 110, batsmanRunImages[i]);
            i = 1 - i;
        }
    }

    /**
     * Steps a copy of the ball forward until its height is at or below upperZ, with vertical speed
     * dropping by 0x8000 (half a unit) each step. Starting at height 10 with speed 0, the heights
     * run 10, 9.5, 8.5, 7, 5, 2.5, -0.5, so landing is 7 horizontal steps ahead. A ball already at
     * or below upperZ lands where it is.
     */
    private static void predictLanding(int upperZ) {
        /** Calculates landing position for shooting */
        if(checkCode4 != SplashCanvas.keys[4]) return;
        // Works on locals so the live ball in ballMotion is not moved by the prediction.
        int landX = ballMotion[0];
        int landY = ballMotion[1];
        int landZ = ballMotion[2];
        int speedZ = ballMotion[5];
        while (landZ > upperZ) {
            landX += ballMotion[3];
            landY += ballMotion[4];
            landZ += speedZ;
            speedZ -= 0x8000;
        }
        chaseTargets[0][0] = landX;
        chaseTargets[0][1] = landY;
        // The loop runs once and fills row 1, a point ten steps past the landing spot, as the
        // second chaser's target.
        for (int i=1; i < 2; i++) {
            chaseTargets[1][0] = chaseTargets[0][0] + 10*ballMotion[3];
            chaseTargets[1][1] = chaseTargets[0][1] + 10*ballMotion[4];
        }
    }

    /**
     * For each of the two points in turn, picks the nearest fielder from row 2 up that is not
     * already given to an earlier point, comparing squared distances of the integer parts. Rows 0
     * and 1 are never candidates. The first candidate must be closer than the reference (6182,
     * 6182); each later one must beat the best so far.
     */
    private static void pickTargets() {
        if(checkCode2 != SplashCanvas.keys[2]) return;
        for (int i = 0; i < 2; i++) {
            chaserRows[i] = 2;
            int b = 6182, c = 6182;
            for (int k = 2; k < fielderPositions.length; k++) {
                boolean isUsed = false;
                // Skips fielders already taken by an earlier point, so the two chasers are always
                // different rows when a second candidate exists.
                for (int i1 = 0; i1 < i; i1++) {
                    if (chaserRows[i1] == k) {
                        isUsed = true;
                        break;
                    }
                }
                if (!isUsed) {
                    int horizontalDistance = (fielderPositions[k][0] >> 16) - (chaseTargets[i][0] >> 16);
                    int verticalDistance = (fielderPositions[k][1] >> 16) - (chaseTargets[i][1] >> 16);
                    int min                = b - (chaseTargets[i][0] >> 16);
                    int j                  = c - (chaseTargets[i][1] >> 16);
                    // Example: for point (0, 0), a fielder at (100, 50) scores 12500, far below
                    // 6182² + 6182², so it becomes the best and (b, c) move to (100, 50).
                    if (horizontalDistance * horizontalDistance + verticalDistance * verticalDistance < min * min + j * j) {
                        chaserRows[i] = k;
                        b = fielderPositions[k][0] >> 16;
                        c = fielderPositions[k][1] >> 16;
                    }
                }
            }
        }
        // Records when targets were chosen; updateFielding waits more than one tick before choosing
        // again.
        targetsPickedAt = clock;
    }

    private static void updateFielding() {
        if(checkCode0 != SplashCanvas.keys[0]) return;
        int timeSinceStart;
        switch (fieldingPhase) {
            case PHASE_BALL_FLIGHT:
                // Retargets once at least two ticks have passed since the last pickTargets, then
                // steps both chasers toward their points each tick.
                if (clock - targetsPickedAt > 1) {
                    pickTargets();
                }
                for (int k = 0; k < 2; k++) {
                    moveFielder(chaserRows[k], chaseTargets[k][0], chaseTargets[k][1]);
                }
                // Rows 0 and 1 head back to their home lines at y = +1004 and -1004 on every
                // flight tick.
                moveFielder(0, 0,  0x3ec0000);
                moveFielder(1, 0, -0x3ec0000);
                break;
            case PHASE_CAUGHT:
                // While noBall is set, this phase goes straight to PHASE_BALL_HELD and skips the
                // updates below.
                if(noBall) {
                    setPhase(PHASE_BALL_HELD);
                    break;
                }
                // Finds the active player's row for creaseBatsmen[hitterIndex], clears its active
                // flag, sets its state to 1 and charges runsThisBall to both the player's teamRuns
                // and that row's score before rebuilding the offscreen view.
                int l = battingPositionOf(creaseBatsmen[hitterIndex]);
                activeFlags[battingSide][l] = 0;
                dismissalTypes[battingSide][l] = 1;
                dismissedIndex = hitterIndex;
                markWicket();
                // Starts the wait timer that PHASE_BALL_HELD and drawFieldingAction measure against.
                clockMark = clock;
                teamRuns[battingSide] -= runsThisBall;
                batsmanRuns[battingSide][l] -= runsThisBall;
                renderOffscreen();
                finishWicket(true);
                break;
            case PHASE_BALL_HELD:
                moveFielder(0, 0,  0x3ec0000);
                moveFielder(1, 0, -0x3ec0000);
                // The first tick after a launch only marks the start time; throwBall sets
                // holdStarted false again.
                if (holdStarted == false) {
                    holdStarted = true;
                    clockMark = clock;
                    break;
                }
                // When row 0 or 1 last reached the ball, the ball rides along with it until it is
                // back on its home line, and then the selection is reset.
                if (fielderWithBall == 0 || fielderWithBall == 1) {
                    if (fielderPositions[fielderWithBall][1] == 0x3ec0000 || fielderPositions[fielderWithBall][1] == -0x3ec0000) {
                        ballReachedStumps();
                        break;
                    } else {
                        ballMotion[0] = fielderPositions[fielderWithBall][0];
                        ballMotion[1] = fielderPositions[fielderWithBall][1];
                        break;
                    }
                }
                // throwInFlight is set by throwBall; while it holds, the automatic throw below is
                // skipped.
                if (throwInFlight) break;
                timeSinceStart = clock - clockMark;
                // Parks the ball with no speed at height 0x960000 (150) before deciding whether to
                // throw.
                ballMotion[3] = 0;
                ballMotion[4] = 0;
                ballMotion[5] = 0;
                ballMotion[2] = 0x960000;
                // humanBatting 0 throws on the first eligible tick and humanBatting 1 after 10 ticks;
                // any other humanBatting never throws from here.
                if ((humanBatting == 0 && timeSinceStart >= 0) || (humanBatting == 1 && timeSinceStart >= 10)) {
                    // fix1 and fix2 are equal, so only the y terms decide which home line is
                    // nearer. With ball y 300 the compare is 704² against 1304², so it aims at
                    // +1004. A y of 0 ties and falls to the -1004 branch.
                    int fix1 = (ballMotion[0] >> 16) * (ballMotion[0] >> 16);
                    int fiy1 = (ballMotion[1] >> 16) - 1004;
                    int fix2 = (ballMotion[0] >> 16) * (ballMotion[0] >> 16);
                    int fiy2 = (ballMotion[1] >> 16) + 1004;
                    if (fix1 + fiy1 * fiy1 < fix2 + fiy2 * fiy2) {
                        // The throw goes only to a row standing exactly on its home line;
                        // otherwise the ball stays parked this tick.
                        if (fielderPositions[0][1] >> 16 == 1004) {
                            throwBall(0, 0x3ec0000);
                        }
                    } else if (fielderPositions[1][1] >> 16 == -1004) {
                        throwBall(0, -0x3ec0000);
                    }
                }
                break;
        }
    }

    /**
     * Steps fielder index toward (targetX, targetY) by 30 times the table values, clamps any axis
     * that would pass the target, then tests whether the fielder now reaches the ball.
     */
    private static void moveFielder(int index, int targetX, int targetY) {
        if(checkCode5 != SplashCanvas.keys[5]) return;
        int ballGroundX, entityY, si;
        int[] startPos = {fielderPositions[index][0], fielderPositions[index][1]};
        int[] targetPos = {targetX, targetY};
        // Subtraction binds tighter than >>, so each difference is shifted right by 4 before
        // atan2Lookup; the angle is wrapped into 0..511, and the +128 lookup is a quarter of that
        // range further on for the other axis.
        si = atan2Lookup(targetX - fielderPositions[index][0] >> 4, targetY - fielderPositions[index][1] >> 4);
        fielderPositions[index][0] += 30 * sinLookup(si & 0x1ff);
        fielderPositions[index][1] += 30 * sinLookup(si + 128 & 0x1ff);
        // If an axis started on one side of the target and is now past it, it snaps to the target,
        // so the fielder stops there instead of stepping back and forth.
        for (int i = 0; i < 2; i++) {
            if ((startPos[i] <= targetPos[i] && fielderPositions[index][i] > targetPos[i])
                || (startPos[i] >= targetPos[i] && fielderPositions[index][i] < targetPos[i])) {
                fielderPositions[index][i] = targetPos[i];
            }
        }
        // Reach is checked for rows 0 and 1 on every call and for other rows only after
        // ballMotion[9] has changed from the value saved in bouncesAtThrow.
        if (bouncesAtThrow != ballMotion[9] || index == 0 || index == 1) {
            si = fielderPositions[index][0] >> 16;
            entityY = fielderPositions[index][1] >> 16;
            ballGroundX = ballMotion[0] >> 16;
            int ballGroundY = ballMotion[1] >> 16;
            // Reach means within 100 units on the ground (10000 squared) while the ball's height
            // is at most 200.
            if ((si - ballGroundX) * (si - ballGroundX) + (entityY - ballGroundY) * (entityY - ballGroundY) <= 10000 && ballMotion[2] >> 16 <= 200) {
                fielderWithBall = index;
                // With humanBatting 0, a chaser row, or ballMotion[9] equal to 1, opens the menu
                // intro unless it is already running; every other reach goes to PHASE_BALL_HELD.
                if (humanBatting == 0 && ((index != 0 && index != 1) || ballMotion[9] == 1)) {
                    if (fieldingPhase != PHASE_FIELD_METER) {
                        setPhase(PHASE_FIELD_METER);
                    }
                } else {
                    setPhase(PHASE_BALL_HELD);
                }
            }
        }
    }

    /** Throws/Shoots ball at target */
    private static void throwBall(int targetX, int targetY) {
        // Aims the ball at the target at 100 times the table values with no vertical speed and
        // arms the flags for a new flight. predictLanding must run before pickTargets, because
        // pickTargets reads the points it writes; phase 0 is PHASE_BALL_FLIGHT.
        if(gate1 != SplashCanvas.keys[1]) return;
        int angle = atan2Lookup(targetX - ballMotion[0] >> 4, targetY - ballMotion[1] >> 4);
        ballMotion[3] = 100 * sinLookup(angle & 0x1ff);
        ballMotion[4] = 100 * sinLookup(angle + 128 & 0x1ff);
        ballMotion[5] = 0;
        ballMotion[10] = 0;
        holdStarted = false;
        ballThrown = true;
        throwInFlight = true;
        // Saves the current counter so moveFielder ignores chaser rows until ballMotion[9]
        // changes.
        bouncesAtThrow = ballMotion[9];
        predictLanding(0);
        pickTargets();
        setPhase(PHASE_BALL_FLIGHT);
    }

    /**
     * True only when ballThrown is false and the landing point is more than 1000 units
     * (1,000,000 squared) from its assigned chaser; a gate mismatch gives false.
     */
    private static boolean isOutOfRange() {
        if(checkCode0 != SplashCanvas.keys[0]) return false;
        int landX = chaseTargets[0][0] >> 16;
        int landY = chaseTargets[0][1] >> 16;
        int chaserX = fielderPositions[chaserRows[0]][0] >> 16;
        int chaserY = fielderPositions[chaserRows[0]][1] >> 16;
        if (!ballThrown && ((landX - chaserX) * (landX - chaserX) + (landY - chaserY) * (landY - chaserY)) > 1000000) {
            return true;
        }
        return false;
    }

    private static void drawFieldingScene(Graphics g) {
        if(gate1 != SplashCanvas.keys[1]) return;
        // Intro shows sheet 0 or 3 under the transition. Main shows sheet 1 for frames 4..6
        // (meterFrame >> 8) and sheet 2 otherwise, or sheet 3 whenever ballMotion[9] is not 1.
        switch (fieldingPhase) {
            case PHASE_FIELD_METER:
                if (ballMotion[9] == 1) {
                    drawFieldingAction(g, 0);
                } else {
                    drawFieldingAction(g, 3);
                }
                drawFieldMeter(g);
                break;
            case PHASE_FIELD_ACTION:
                if (ballMotion[9] == 1) {
                    if (meterFrame >> 8 < 4 || meterFrame >> 8 > 6) {
                        drawFieldingAction(g, 2);
                    } else {
                        drawFieldingAction(g, 1);
                    }
                } else {
                    drawFieldingAction(g, 3);
                }
                break;
        }
    }

    private static void drawFieldMeter(Graphics g) {
        if(gate3 != SplashCanvas.keys[3]) return;
        // Frame number is (meterTicks * 170) >> 8. 10 ticks give 1700, which is frame 6, and 11
        // ticks give 1870, frame 7, which ends the intro.
        meterFrame = meterTicks * 170;
        // Centres on x 88 using the width byte [42] and ends at y 51 using the height byte [43];
        // these bytes are read unsigned through & 0xff.
        int ox = 88 - ((fieldMeterData[42] & 0xff) >> 1);
        int oy = 51 - (fieldMeterData[43] & 0xff);
        g.setClip(ox - (fieldMeterData[46] & 0xff), oy - (fieldMeterData[47] & 0xff),
            fieldMeterData[42] & 0xff, fieldMeterData[43] & 0xff);
        g.drawImage(fieldMeterImage, ox - (fieldMeterData[46] & 0xff) - (fieldMeterData[44] & 0xff), oy - (fieldMeterData[47] & 0xff) - (fieldMeterData[45] & 0xff), Graphics.TOP | Graphics.LEFT);
        // Records are six bytes: clip width, clip height, two image offsets and two position
        // offsets. Unlike the backdrop reads above, these bytes are read signed.
        int frameOffset = (meterFrame >> 8) * 6;
        g.setClip(ox - fieldMeterData[frameOffset + 4], oy - fieldMeterData[frameOffset + 5],
            fieldMeterData[frameOffset], fieldMeterData[frameOffset + 1]);
        g.drawImage(fieldMeterImage, ox - fieldMeterData[frameOffset + 4] - fieldMeterData[frameOffset + 2], oy - fieldMeterData[frameOffset + 5] - fieldMeterData[frameOffset + 3], 0x14);
        // meterTicks advances only during the intro, so the frame stays fixed once PHASE_FIELD_ACTION
        // begins.
        if (fieldingPhase == PHASE_FIELD_METER) {
            meterTicks++;
            if (meterFrame >> 8 == 7) {
                setPhase(PHASE_FIELD_ACTION);
            }
        }
    }

    private static void drawFieldingAction(Graphics g, int fielderAnim) {
        if(gate1 != SplashCanvas.keys[1]) return;
        g.setClip(0, 0, 176, 220);
        g.drawImage(fieldImage, 43, 51, Graphics.TOP | Graphics.LEFT);
        // Ticks since clockMark; after 10 the chosen sheet acts regardless of the animation frame.
        int ticksWaited = clock - clockMark;
        drawAnimSequence(g, fielderAnim, fielderData, 43, 51, fielderImages);
        if ((fieldingPhase == PHASE_FIELD_ACTION && meterFrame >> 8 >= 4 && meterFrame >> 8 <= 6 && fielderAnim == 3) || ticksWaited >= 10) {
            // Sheet 1 moves to PHASE_CAUGHT, sheet 2 bumps ballMotion[9] and resets, and sheet
            // 3 resets unless the intro is still running.
            switch (fielderAnim) {
                case 1:
                    setPhase(PHASE_CAUGHT);
                    break;
                case 2:
                    ballMotion[9]++;
                    setPhase(PHASE_BALL_HELD);
                    break;
                case 3:
                    if (fieldingPhase == PHASE_FIELD_METER) {
                        break;
                    }
                    setPhase(PHASE_BALL_HELD);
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
        strikerIndex = MenuScreen.readIntBE(data, index);
        index += 4;
        for (int i = 0; i < 2; i++) {
            creaseBatsmen[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        for (int i = 0; i < 2; i++) {
            for (int i2 = 0; i2 < activeFlags[i].length; i2++) {
                activeFlags[i][i2] = MenuScreen.readIntBE(data, index);
                index += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int i2 = 0; i2 < dismissalTypes[i].length; i2++) {
                dismissalTypes[i][i2] = MenuScreen.readIntBE(data, index);
                index += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int i2 = 0; i2 < batsmanRuns[i].length; i2++) {
                batsmanRuns[i][i2] = MenuScreen.readIntBE(data, index);
                index += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            lastBattedSlots[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        loadedBatsmanHand = MenuScreen.readIntBE(data, index);
        index += 4;
        for (int i = 0; i < 2; i++) {
            hurtBallsLeft[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        for (int i = 0; i < 2; i++) {
            ballsFaced[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        releaseSlot = MenuScreen.readIntBE(data, index);
        index += 4;
        currentBowler = MenuScreen.readIntBE(data, index);
        index += 4;
        for (int i = 0; i < 2; i++) {
            recentBowlers[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        for (int i = 0; i < 2; i++) {
            spellLengths[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        for (int i = 0; i < oversBowled.length; i++) {
            oversBowled[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        fieldSetting = MenuScreen.readIntBE(data, index);
        index += 4;
        chosenFieldSetting = MenuScreen.readIntBE(data, index);
        index += 4;
        for (int i = 0; i < fielderPool.length; i++) {
            fielderPool[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        for (int i = 0; i < fielderIds.length; i++) {
            fielderIds[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        humanBatting = MenuScreen.readIntBE(data, index);
        index += 4;
        inningsIndex = MenuScreen.readIntBE(data, index);
        index += 4;
        for (int i = 0; i < 2; i++) {
            teamIds[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        startOver = MenuScreen.readIntBE(data, index);
        index += 4;
        oversPerInnings = MenuScreen.readIntBE(data, index);
        index += 4;
        currentOver = MenuScreen.readIntBE(data, index);
        index += 4;
        ballsLeft = MenuScreen.readIntBE(data, index);
        index += 4;
        battingSide = MenuScreen.readIntBE(data, index);
        index += 4;
        for (int i = 0; i < 2; i++) {
            teamRuns[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        for (int i = 0; i < 2; i++) {
            teamWickets[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        for (int i = 0; i < 2; i++) {
            scoresAfterThreeOvers[i] = MenuScreen.readIntBE(data, index);
            index += 4;
        }
        // Three flag bytes sit between scoresAfterThreeOvers and venue, one byte each instead of four.
        if (data[index] != 0) {
            lastBallExtra = true;
        } else {
            lastBallExtra = false;
        }
        index++;
        if (data[index] != 0) {
            bowlingInProgress = true;
        } else {
            bowlingInProgress = false;
        }
        index++;
        if (data[index] != 0) {
            battingInProgress = true;
        } else {
            battingInProgress = false;
        }
        index++;
        venue = MenuScreen.readIntBE(data, index);
        index += 4;
        overParity = MenuScreen.readIntBE(data, index);
        index += 4;
        challengeIndex = MenuScreen.readIntBE(data, index);
        index += 4;
        sixCount = MenuScreen.readIntBE(data, index);
        index += 4;
        // Always 6x6 here, whatever the allocated size of deliveryRecords.
        for (int i = 0; i < 6; i++) {
            for (int i2 = 0; i2 < 6; i2++) {
                deliveryRecords[i][i2] = MenuScreen.readIntBE(data, index);
                index += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            teamExtras[i] = MenuScreen.readIntBE(data, index);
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
        int index2 = MenuScreen.writeIntBE(data, index, strikerIndex);
        for (int i = 0; i < 2; i++) {
            index2 = MenuScreen.writeIntBE(data, index2, creaseBatsmen[i]);
        }
        for (int i = 0; i < 2; i++) {
            for (int i2 = 0; i2 < activeFlags[i].length; i2++) {
                index2 = MenuScreen.writeIntBE(data, index2, activeFlags[i][i2]);
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int i2 = 0; i2 < dismissalTypes[i].length; i2++) {
                index2 = MenuScreen.writeIntBE(data, index2, dismissalTypes[i][i2]);
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int i2 = 0; i2 < batsmanRuns[i].length; i2++) {
                index2 = MenuScreen.writeIntBE(data, index2, batsmanRuns[i][i2]);
            }
        }
        for (int i = 0; i < 2; i++) {
            index2 = MenuScreen.writeIntBE(data, index2, lastBattedSlots[i]);
        }
        int index3 = MenuScreen.writeIntBE(data, index2, loadedBatsmanHand);
        for (int i = 0; i < 2; i++) {
            index3 = MenuScreen.writeIntBE(data, index3, hurtBallsLeft[i]);
        }
        for (int i = 0; i < 2; i++) {
            index3 = MenuScreen.writeIntBE(data, index3, ballsFaced[i]);
        }
        // The inner call writes releaseSlot first and its result positions currentBowler.
        int index4 = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, index3, releaseSlot),
                currentBowler);
        for (int i = 0; i < 2; i++) {
            index4 = MenuScreen.writeIntBE(data, index4, recentBowlers[i]);
        }
        for (int i = 0; i < 2; i++) {
            index4 = MenuScreen.writeIntBE(data, index4, spellLengths[i]);
        }
        for (int i = 0; i < oversBowled.length; i++) {
            index4 = MenuScreen.writeIntBE(data, index4, oversBowled[i]);
        }
        int index5 = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, index4, fieldSetting), chosenFieldSetting);
        for (int i = 0; i < fielderPool.length; i++) {
            index5 = MenuScreen.writeIntBE(data, index5, fielderPool[i]);
        }
        for (int i = 0; i < fielderIds.length; i++) {
            index5 = MenuScreen.writeIntBE(data, index5, fielderIds[i]);
        }
        int index6 = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, index5, humanBatting), inningsIndex);
        for (int i = 0; i < 2; i++) {
            index6 = MenuScreen.writeIntBE(data, index6, teamIds[i]);
        }
        // The innermost call runs first, so the order is startOver, oversPerInnings, currentOver,
        // ballsLeft, battingSide, matching readState.
        int index7 = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data,
            MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, index6, startOver),
            oversPerInnings), currentOver), ballsLeft), battingSide);
        for (int i = 0; i < 2; i++) {
            index7 = MenuScreen.writeIntBE(data, index7, teamRuns[i]);
        }
        for (int i = 0; i < 2; i++) {
            index7 = MenuScreen.writeIntBE(data, index7, teamWickets[i]);
        }
        for (int i = 0; i < 2; i++) {
            index7 = MenuScreen.writeIntBE(data, index7, scoresAfterThreeOvers[i]);
        }
        // Booleans become a single 1 or 0 byte each.
        if (lastBallExtra) {
            data[index7] = 1;
        } else {
            data[index7] = 0;
        }
        index7++;
        if (bowlingInProgress) {
            data[index7] = 1;
        } else {
            data[index7] = 0;
        }
        index7++;
        if (battingInProgress) {
            data[index7] = 1;
        } else {
            data[index7] = 0;
        }
        // index7 + 1 steps past the third flag byte, because index7 is not incremented after it is
        // written.
        int index8 = MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data, MenuScreen.writeIntBE(data,
            MenuScreen.writeIntBE(data, index7 + 1, venue), overParity), challengeIndex), sixCount);
        for (int i = 0; i < 6; i++) {
            for (int i2 = 0; i2 < 6; i2++) {
                index8 = MenuScreen.writeIntBE(data, index8, deliveryRecords[i][i2]);
            }
        }
        for (int i = 0; i < 2; i++) {
            index8 = MenuScreen.writeIntBE(data, index8, teamExtras[i]);
        }
        return index8;
    }

    public static MIDlet midlet;
    /**
     * Stays false until initialize finishes, and paint does nothing while it is false.
     */
    private static boolean readyToPaint;
    private static Thread gameThread;
    /**
     * Key map indexed by the low byte of a key code and holding action bits; initialize fills it.
     */
    public static byte keyMap[];
    /**
     * Bits of the key held now, cleared on release and on each state change.
     */
    public static int heldKeys;
    /**
     * Bits of the last press, kept after release until the state 4 tick or showNotify clears them.
     */
    public static int pendingKeyAction;
    private static byte shortBytes[];
    public static MenuScreen menuScreen;
    private static WireframeScene wireframeScene;
    /**
     * Millisecond timestamp, cast to int, of the last splash step; updateSplash subtracts it from
     * the current cast time to measure 2000 ms.
     */
    private static int splashStepTime;
    /**
     * Phase counter: positive values are ticks left to wait, the tick that reaches zero releases
     * resources, and each negative value -n selects loading stage or menu step n.
     */
    private static int countdown;
    /**
     * Reset to zero when countdown reaches zero; a nonzero value after a loadStage call makes
     * tickMatchLoad release everything and wait 5 ticks before loading again.
     */
    private static int restartLoad;
    /**
     * The values used are 1, 2, 4, 8, 16 and 64, each a single bit.
     */
    public static int gameState;
    public static int stateAfterLoad;
    public static boolean firstMenuLoad;
    /**
     * Set in stage 1 only when the keeper was null, and it gates stages 2 to 6; stage 6 clears it,
     * so if the keeper is still loaded those five stages load nothing.
     */
    private static boolean loadingAssets;
    public static int gameEdition;
    public static int upSellType = 0;
    public static String upSellUrl;
    public static SoundPlayer soundManager;
    /**
     * Passed to SoundPlayer.loadWavs in initialize with a count of 7, matching its length; musicNames
     * goes to loadMidis in the same way.
     */
    public static String soundNames[] = {
        "swing", "wickets", "six", "duck", "howzat", "four", "bounce"
    };
    public static String musicNames[] = {
        "music"
    };
    private static Image splashImage;
    /**
     * Splash step from 0 to 3, advanced by updateSplash every 2 s and read by drawSplash.
     */
    private static byte splashStep;
    public static boolean pausedWhileLoading = false;
    /**
     * Two sprite banks indexed by side (0 or 1), chosen in drawPitchView by comparing the ball's x with
     * keeperX.
     */
    private static Image keeperImages[][];
    /**
     * Index 0 holds offsets as read from the file, and index 1 holds them rebuilt by
     * mirrorAnimationData against the mirrored frames in keeperImages[1].
     */
    private static byte keeperData[][];
    private static Image batsmanRunImages[][];
    private static byte batsmanRunData[][];
    private static Image batsmanImages[];
    private static byte batsmanData[];
    private static Image pitchBgImage;
    private static Image isoPitchImage;
    public static Image overheadBgImage;
    private static Image wicketsImage;
    private static byte wicketsData[];
    private static byte topBarData[];
    private static Image arrowsImage;
    private static byte arrowsData[];
    private static Image bowlerImages[];
    private static byte bowlerData[];
    private static Image sidePitchImage;
    private static Image umpireImage;
    private static byte umpireData[];
    /**
     * Start time in milliseconds of the 3000 ms hold after a ball (phases 14 and 23, and
     * drawInfoPanel's title phase).
     * Holds the low 32 bits of System.currentTimeMillis(); elapsed times are taken by subtraction,
     * which gives the right result across wraparound as long as the gap stays under 2^31 ms.
     */
    private static int startTime = -1;
    private static Image duckImages[];
    private static byte duckData[];
    private static Image hudImages[];
    private static Graphics graphicsContext;
    private static Image bowlMeterImage;
    private static byte bowlMeterData[];
    private static Image bowlMarkerImage;
    private static byte bowlMarkerData[];
    private static Image noBallImage;
    private static Image fieldMeterImage;
    /**
     * Six-byte frame records read by drawFieldMeter; bytes 42..47 are record 7, the one drawn
     * first as a backdrop.
     */
    private static byte fieldMeterData[];
    private static Image fieldImage;
    private static Image fielderImages[];
    private static byte fielderData[];
    private static Image hawkEyeImage;
    private static Image hudBarImage;
    private static byte hudBarData[];
    private static Image bowlerBgImage;
    private static Image fieldBuffer;
    private static byte bowlerBgData[];
    private static short atanTable[];
    public static int sinTable[];
    private static Random random = new Random();
    /**
     * Separate from fieldingPhase; drawPlayfield skips the ball markers only while this equals 19.
     */
    public static int currentPhase;
    private static int previousPhase;
    private static int followingPhase;
    private static int pauseSelection;
    private static int pauseBoxHalfWidth;
    private static int pauseBoxInnerHalfHeight;
    /**
     * Phase of the message box: 1 widen, 2 grow taller, 3 static with highlight, 4 shrink height,
     * 5 shrink width, 0 closed; 6 is a static two-line variant with its own title.
     */
    private static int pauseBoxStage;
    private static int shotKeyCount;
    /**
     * Set to the key that started a shot in phase 11; phase 12 accepts a refinement only from that
     * same key.
     */
    private static int shotKey;
    /**
     * Shared ball state in 16.16 fixed point: 0-2 position x, y, height; 3-5 velocity; 6-8 previous
     * position; 9 bounce count; 10 stopped flag; 11 curve added to x velocity each frame.
     * setSubState case 27 indexes this up to slot 11, so it must be allocated with at least 12
     * entries before that case runs.
     */
    private static int ballMotion[] = null;
    private static int batsmanPos[] = {
        0, 0
    };
    /**
     * Index, 0 or 1, into creaseBatsmen that selects the striker.
     */
    private static int strikerIndex;
    private static int hitterIndex;
    /**
     * The two batsmen at the crease. initInnings fills them with ids from slotOrderTable, but
     * generateTarget stores plain scorecard positions instead.
     * Read at positions strikerIndex, hitterIndex and dismissedIndex; each value selects a row of
     * battingStats and, through battingPositionOf, a column of batsmanRuns, activeFlags and dismissalTypes.
     */
    public static int creaseBatsmen[] = {
        0, 1
    };
    /**
     * Indexed [team][position]. initInnings sets the batting side's entries to 1, and they become
     * 0 when a batsman is marked out. The matching dismissalTypes entry is -1 while the batsman is
     * not out.
     */
    public static int activeFlags[][] = {
        {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 
            1
        }, {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 
            1
        }
    };
    public static int dismissalTypes[][] = {
        {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
            -1
        }, {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
            -1
        }
    };
  /**
   * Runs per batsman, indexed by battingSide and then by battingPositionOf of a batsman's id.
   */
    public static int batsmanRuns[][] = {
        {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
            0
        }, {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
            0
        }
    };
    private static int dismissedIndex;
    private static int batsmanFrame;
    private static int batsmanFrameStep;
    private static int batsmanFrameTimer;
    private static int shotType;
    private static boolean swingFinished;
    private static boolean ballHit;
    /**
     * Moves between -884 and 884 in steps of runnerStep during phase 2; each time it crosses
     * zero, counters are bumped and strikerIndex flips.
     */
    private static int runnerPos;
    /**
     * The per-tick step added to runnerPos in phase 2: -40, 40, or 0 once the far end is reached.
     */
    private static int runnerStep;
    private static int runnerFrame;
    private static int runnerFrameTick;
    /**
     * Value of battingStats[creaseBatsmen[strikerIndex]][0] that the current batsman frames were loaded
     * for; stage 7 compares it to skip a reload.
     */
    private static int loadedBatsmanHand;
    private static int hurtBallsLeft[] = {
        0, 0
    };
    private static int ballsFaced[] = {
        0, 0
    };
    private static int hitTick;
    private static int keeperScreenX;
    private static int keeperFrame = 0;
    /**
     * Keeper's x, either -56 or 56 depending on the striker's batting hand, which projectPoint turns
     * into keeperScreenX.
     */
    private static int keeperX;
    private static int keeperFrameTick;
    private static int keeperFrameStep;
    public static int keeperSlots[] = {
        6, 6, 6, 6, 2, 6, 7, 2, 1, 4, 
        4, 1, 5, 2, 9, 5
    };
    private static int stumpsScreenY;
    private static int wicketFrame;
    private static int wicketFrameTick;
    private static boolean stumpsBroken;
    /**
     * The two bails, each holding x, y, z and their velocities at indexes 3-5, in 16.16 fixed
     * point.
     */
    private static int bails[][];
    private static boolean bailsFlying;
    private static int flatBailIndex;
    private static int bailSpinTick;
    private static int brokenWicketY;
    private static int releaseSlot;
  /**
   * Start x of the ball for each releaseSlot slot, in whole units; launchBall shifts it into 16.16.
   */
    private static int releaseSlotX[] = {
        -157, -78, 78, 157
    };
    private static int deliveryChoice;
    private static int deliveryType;
  /**
   * Aim target x and y in whole units, kept inside the box that updateAim enforces.
   */
    private static int aimOffsets[] = {
        0, 0
    };
  /**
   * Aim drift per axis, added to aimOffsets on each update and moved one step toward zero each
   * time.
   */
    private static int aimDrift[] = {
        0, 0
    };
  /**
   * Run-up position, stepped by 20 in advanceRunUp and copied into ballMotion[1]; the ball is launched
   * once it reaches -1128.
   */
    private static int runUpY;
  /**
   * Set from runUpY + 1128 and capped at 0 by advanceRunUp(true), so it is zero or negative;
   * launchBall scales the timing bonus by it.
   */
    private static int deliveryTiming;
    public static int currentBowler;
    private static int runUpStyle;
    private static int bowlerFrame;
    private static int bowlerFrameTick;
    /**
     * Bowlers of the last two overs, and in spellLengths how many overs in a row each has bowled:
     * index 0 is the newest entry, and endBall shifts both arrays by one each over.
     */
    private static int recentBowlers[] = {
        -1, -1
    };
    private static int spellLengths[] = {
        1, 1
    };
    public static int oversBowled[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0
    };
    private static int deliverySpeed;
    private static short aiAimTargets[][][][] = {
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

    /**
     * Values of fieldingPhase tested by updateFielding, drawFieldingScene and drawFieldingAction.
     */
    public static final int PHASE_BALL_FLIGHT  = 0;
    public static final int PHASE_FIELD_METER  = 1;
    public static final int PHASE_CAUGHT       = 2;
    public static final int PHASE_BALL_HELD    = 3;
    public static final int PHASE_FIELD_ACTION = 4;
    /**
     * Phase that drives updateFielding and drawFieldingScene; every write goes through setPhase.
     */
    private static int fieldingPhase;
    /**
     * Working copy of homeFielderPositions. It is restored every ball and then x-negated for
     * one batting hand.
     * Rows of {x, y} in 16.16; rows 0 and 1 keep returning to y = +1004 and -1004 (0x3ec0000 >>
     * 16), rows from 2 up are the chase candidates, and the first eleven rows are drawn.
     */
    private static int fielderPositions[][];
    /**
     * Row index into the fielder position table; each row holds 9 x,y pairs, so its 252 bytes give
     * rows 0 to 6.
     */
    public static int fieldSetting;
    public static int chosenFieldSetting;
    /**
     * Fielder row assigned to chase each of the two points in chaseTargets; the default 2 stays
     * when no fielder beats the starting reference distance.
     */
    private static int chaserRows[];
    /**
     * Row 0 is the predicted landing spot and row 1 is
     * that spot moved ten more horizontal steps along the same path.
     */
    private static int chaseTargets[][];
    private static int homeFielderPositions[][];
    /**
     * False on the first PHASE_BALL_HELD tick after a launch, so that tick only records clockMark.
     */
    private static boolean holdStarted;
    /**
     * Row of the last fielder found within reach of the ball by moveFielder, or 0 (the keeper)
     * after a catch behind the wicket.
     */
    private static int fielderWithBall;
    /**
     * Clock value at the last pickTargets, so flight retargets only after more than one tick.
     */
    private static int targetsPickedAt;
    private static boolean ballThrown;
    private static int fielderPool[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0
    };
    /**
     * Eleven fielder ids. Slot 0 is always the keeper, and placeBowler puts the bowler in slot 1.
     */
    private static int fielderIds[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0
    };
    private static boolean throwInFlight;
    /**
     * Set while the fielding meter runs; it allows keys 16 and 64 to open setPhase(PHASE_FIELD_ACTION) in phases 1
     * and 2.
     */
    private static boolean meterStarted;
    private static int meterFrame;
    private static int meterTicks;
    /**
     * ballMotion[9] as it was at the last throw; while the two match, moveFielder checks reach only for
     * rows 0 and 1.
     */
    private static int bouncesAtThrow;
    public static int teamOrder[];
    /**
     * One row per edition, each a permutation of 0 to 15 that initialize uses as teamOrder and
     * inverts into inverseTeamOrder.
     */
    public static int teamOrders[][] = {
        {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 
            10, 11, 12, 13, 14, 15
        }, {
            1, 2, 0, 3, 4, 5, 6, 7, 8, 9, 
            10, 11, 12, 13, 14, 15
        }
    };
    public static int inverseTeamOrder[];
    public static int palette[] = {
        -3983263, -527833, -14664000, -15632641, -10838456, -3444224, -13553359, -13089591, -9105389, -15843966, 
        -15985865, -14667923, -14785214, -16486583, -3587328, -9760994
    };
    private static int shotZones[][] = {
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
    private static int aiShotPoints[][] = {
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
    public static int battingStats[][];
    public static int bowlingStats[][];
    public static int humanBatting;
    public static int inningsIndex;
    public static int teamIds[] = {
        0, 0
    };
    public static int startOver;
    public static int oversPerInnings;
    public static int currentOver;
    public static int ballsLeft;
    public static int battingSide;
  /**
   * Runs per side, raised by each run, by boundaries and by one for each wide and no ball.
   */
    public static int teamRuns[] = {
        0, 0
    };
    public static int teamExtras[] = {
        0, 0
    };
    /**
     * Amount charged against teamRuns and batsmanRuns when PHASE_CAUGHT runs.
     */
    private static int runsThisBall;
    public static int teamWickets[] = {
        0, 0
    };
    private static boolean wicketCounted;
    public static int scoresAfterThreeOvers[] = {
        0, 0
    };
    private static int messageHeading;
    private static int messageText;
    private static int keeperSequence;
    private static boolean wideBall;
    public static boolean lastBallExtra;
    private static boolean noBall;
    public static boolean bowlingInProgress;
    public static boolean battingInProgress;
    /**
     * Venue 0 to 6: values 0 to 3 pick that pitch palette variant directly, and 4, 5 and 6 reuse variants 2, 1
     * and 3.
     */
    public static int venue;
    private static boolean wicketFell;
    private static int overParity;
    public static int challengeIndex;
    public static int challengeResult;
    private static int sixCount;
    private static int boundaryKind;
    private static boolean lbwAppeal;
    private static boolean lbwGiven;
    private static int overviewShown;
    /**
     * One row per ball of the over (row 6 - ballsLeft): ball start x, the three velocities and
     * deliveryType, replayed by setSubState case 27. A fixed 6x6 grid, stored as 36 ints in the
     * snapshot.
     */
    private static int deliveryRecords[][];
    private static int replayRow;
    private static int lastDeliveryRow;
    public static int lastBattedSlots[] = {
        0, 0
    };
    /**
     * Vertical slide offset of the second score strip, bounded by hudBarData[0x0d] in
     * updateSlide.
     */
    private static int hudSlideOffset;
    private static int hudSlideState;
    private static boolean opponentStripShown;
    private static int duckX;
    private static int duckFrame;
    private static int duckFrameTick;
    private static boolean duckFrameRising;
    private static boolean extraLife;
    /**
     * Counts ticks; it is incremented at the end of every updateFrame except in phase 4, and waits
     * are measured as clock - clockMark.
     */
    private static int clock;
    /**
     * Setting clockMark to clock starts a wait from zero, while setting it to clock - 50 makes a
     * 50-tick wait already complete on the next check.
     * Tick at which the current wait began; clock - clockMark gives the elapsed ticks used in
     * PHASE_BALL_HELD and drawFieldingAction.
     */
    private static int clockMark;
    private static int soundDelayStart;
    private static boolean soundPlayed;
    /**
     * Key buffer that checkCheatCode compares position by position against each row of
     * cheatCodes. initInnings fills it with -1.
     * Filled from the front by keys 1 and 2 on the second page of the pause menu, with cheatKeyCount
     * as the write position; every slot is set back to -1 when key 32 opens the menu.
     */
    public static int cheatKeys[] = {
        -1, -1, -1, -1, -1, -1, -1, -1
    };
    public static int cheatKeyCount;
    public static int matchedCheatCode;
    /**
     * Four rows of eight values: the first three rows hold only 1 and 2, and the last holds only 4
     * and 8.
     * One key sequence per row. The row index picks the effect in checkCheatCode's switch.
     */
    private static int cheatCodes[][] = {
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
    private static boolean lastBallNoticePending = false;
    /**
     * Zero means no deadline yet; phase 5 sets it 3000 ms ahead the first time it runs with
     * lastBallNoticePending and ballsLeft == 1.
     */
    private static int lastBallNoticeDeadline;
    private static Image pausedImage;
    public static String editionSuffix;
    /**
     * A per-instance flag, although the state it guards is static.
     */
    private boolean instanceInitialized;
    /**
     * Nine rows of fourteen values. Most rows count up by one from a multiple of 8 for eight
     * entries and then repeat the eighth, so indices past 7 saturate; for example, row 3 gives 7
     * for any index from 7 to 13. Row 0 instead repeats 26 early before climbing to 31.
     * Row n lists the animation frames for shotType n, and batsmanShotEndFrames[n] holds the frame at
     * which that row jumps to its last entry.
     */
    public static int batsmanShotFrames[][] = {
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
     * Holds the final entry of each batsmanShotFrames row, in the same row order.
     */
    public static int batsmanShotEndFrames[] = {
        31, 15, 39, 7, 23, 71, 79, 63, 55
    };
    /**
     * Twenty-eight entries that rise in pairs from 40 to 47 and then fall back in pairs to 41.
     */
    public static int batsmanIdleFrames[] = {
        40, 40, 41, 41, 42, 42, 43, 43, 44, 44, 
        45, 45, 46, 46, 47, 47, 46, 46, 45, 45, 
        44, 44, 43, 43, 42, 42, 41, 41
    };
    /**
     * Each checkCodeN/gateN must equal SplashCanvas.keys[N], or every method that checks it returns
     * 0, false or null and does nothing.
     * Each constant is compared with the SplashCanvas.keys entry at its own index (checkCode0 with 0,
     * gate1 with 1, and so on) at the top of one or more methods below; gate1 and checkCode4 hold
     * equal values but guard different indexes.
     */
    public static int checkCode0 = 115;
    public static int gate1 = 13093;
    public static int checkCode2 = 59246;
    public static int gate3 = 60700;
    public static int checkCode4 = 13093;
    public static int checkCode5 = 35640;
    public static int checkCode6 = 53099;
    public static int gate7 = 61498;

}
