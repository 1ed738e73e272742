/*
 * Runs the game's MIDlet: on the first start it shows a splash canvas, and it then hands the
 * display to a GameData canvas. The splash thread calls reset and then resumeDisplay, which build
 * the GameData and make it current. Each later startApp call, such as a resume after a pause, goes
 * straight to showDisplay. Resources are read whole into byte arrays through the class loader, and
 * openResource wraps them in memory streams so callers such as SoundPlayer can rely on
 * available(). Three static methods translate between key codes and Canvas game actions.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class BLIC2007
    extends MIDlet
{
    public BLIC2007()
    {
    }

    /**
     * Null until createGameView runs; showDisplay and pauseApp check it before use.
     */
    public GameData gameView;
    public Display display;
    /**
     * Counts the startApp calls that built a splash; only the first call sees zero, so the splash
     * is created once.
     */
    public static int startCount = 0;

    public final InputStream openResource(String name)
    {
        return new ByteArrayInputStream(loadBytes(name));
    }

    public final byte[] loadBytes(String name)
    {
        // Drops the first character, the leading slash that callers such as SoundPlayer add, and
        // tries the bare name first; for example "/a.png" is tried as "a.png" and, if that throws,
        // as "/a.png".
        String bareName = name.substring(1, name.length());
        try
        {
            return readResourceBytes(bareName);
        }
        catch (Throwable th)
        {
        }
        // This second attempt is outside the try, so its failure propagates as the
        // RuntimeException from readStream.
        return readResourceBytes(name);
    }

    public final Image loadImage(String name)
    {
        try
        {
            byte[] data = loadBytes(name);
            // Any failure, whether a missing resource or data that is not an image, yields null
            // instead of an exception, so callers must check for null.
            return Image.createImage(data, 0, data.length);
        }
        catch (Throwable th)
        {
            return null;
        }
    }

    /**
     * Reads one byte at a time until end of stream and closes the stream. Any error, including a
     * null stream, is rethrown as a RuntimeException that carries only the original's text.
     */
    public static final byte[] readStream(InputStream is)
    {
        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1)
                buffer.write(ch);
            is.close();
            return buffer.toByteArray();
        }
        catch (Throwable th)
        {
            throw new RuntimeException(th.toString());
        }
    }

    public final InputStream getClassResource(String name)
    {
        return getClass().getResourceAsStream(name);
    }

    public final byte[] readResourceBytes(String name)
    {
        return readStream(getClassResource(name));
    }

    public void startApp()
    {
        if (startCount == 0)
        {
            // The splash makes itself current in its constructor, and its thread later calls reset
            // and resumeDisplay.
            SplashCanvas splash = new SplashCanvas(this);
            splash.start2();
            startCount++;
        }
        else
        {
                    // Resume path: shows the existing game view again without recreating it.
                    showDisplay();
        }
    }

    public void pauseApp()
    {
        if (gameView != null && GameData.menuScreen != null)
        {
            MenuScreen.redrawCount = 10;
        }
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public void createGameView()
    {
        // Runs before a new GameData is allocated, so a view that reset replaces can be collected
        // first.
        System.gc();

        gameView = new GameData(this);
    }

    public void showDisplay()
    {
        display = Display.getDisplay(this);
        if (gameView != null)
        {
            // The view is made current before initialize and startGameThread, and both run again
            // on every showDisplay call, including each resume.
            display.setCurrent(gameView);

            gameView.initialize();
            gameView.startGameThread();
        }
    }

    public void reset()
    {
        createGameView();
    }

    public void resumeDisplay()
    {
        showDisplay();
    }

    public static int minisoyoKeyConvert(int keyCode)
    {
        // Every branch returns its input unchanged, so the result always equals keyCode.
        if (keyCode == -6)
        {
            return -6;
        }
        else if (keyCode == -7)
        {
            return -7;
        }
        else if (keyCode == -5)
        {
            return -5;
        }
        else if (keyCode == -1)
        {
            return -1;
        }
        else if (keyCode == -2)
        {
            return -2;
        }
        else if (keyCode == -3)
        {
            return -3;
        }
        else if (keyCode == -4)
        {
            return -4;
        }

        return keyCode;
    }

    public static int minisoyoGameAction(int keyCode)
    {
        // Soft keys -6 and -7 map to 0, the same value that any unmapped key gets.
        if (keyCode == -6)
        {
            return 0;
        }
        else if (keyCode == -7)
        {
            return 0;
        }
        else if (keyCode == -5 || keyCode == Canvas.KEY_NUM5)
        {
            // Each direction and fire accepts both a negative navigation code and a number-pad
            // digit; for example both -1 and KEY_NUM2 give UP.
            return Canvas.FIRE;
        }
        else if (keyCode == -1 || keyCode == Canvas.KEY_NUM2)
        {
            return Canvas.UP;
        }
        else if (keyCode == -2 || keyCode == Canvas.KEY_NUM8)
        {
            return Canvas.DOWN;
        }
        else if (keyCode == -3 || keyCode == Canvas.KEY_NUM4)
        {
            return Canvas.LEFT;
        }
        else if (keyCode == -4 || keyCode == Canvas.KEY_NUM6)
        {
            return Canvas.RIGHT;
        }
        if (keyCode == Canvas.KEY_POUND)
        {
            return Canvas.GAME_D;
        }
        else if (keyCode == Canvas.KEY_STAR)
        {
            return Canvas.GAME_C;
        }
        else if (keyCode == Canvas.KEY_NUM9)
        {
            return Canvas.GAME_B;
        }
        else if (keyCode == Canvas.KEY_NUM7)
        {
            return Canvas.GAME_A;
        }

        return 0;
    }

    public static int minisoyoKeyCode(int gameAction)
    {
        // Inverse of minisoyoGameAction for the nine actions handled here: feeding the returned
        // code back gives the action again, for example GAME_A to KEY_NUM7 and back to GAME_A.
        if (gameAction == Canvas.UP)
        {
            return -1;
        }
        if (gameAction == Canvas.DOWN)
        {
            return -2;
        }
        if (gameAction == Canvas.LEFT)
        {
            return -3;
        }
        if (gameAction == Canvas.RIGHT)
        {
            return -4;
        }
        if (gameAction == Canvas.FIRE)
        {
            return -5;
        }
        if (gameAction == Canvas.GAME_A)
        {
            return Canvas.KEY_NUM7;
        }
        if (gameAction == Canvas.GAME_B)
        {
            return Canvas.KEY_NUM9;
        }
        if (gameAction == Canvas.GAME_C)
        {
            return Canvas.KEY_STAR;
        }
        if (gameAction == Canvas.GAME_D)
        {
            return Canvas.KEY_POUND;
        }
        // Any other action gives 0.
        return 0;
    }
}
