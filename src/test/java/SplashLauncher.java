import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

/**
 * For tests and tries only: a MIDlet that begins where a successful splash goes on. The splash's
 * image name and key are hidden and its real start ends in notifyDestroyed, so this shows the
 * code's own SplashCanvas with the state that its MIDlet-taking constructor leaves after loading
 * the image (the display, a 50 ms frame delay, a 2000 ms limit); its thread decodes
 * SplashCanvas.keys while it is shown and then calls startGame, as in a real start.
 */
public class SplashLauncher extends BLIC2007
{
    public void startApp()
    {
        if (startCount != 0)
        {
            super.startApp();
            return;
        }
        startCount++;
        SplashCanvas.midlet = this;
        SplashCanvas splash = new SplashCanvas();
        try
        {
            set(splash, "frameDelay", new Integer(50));
            set(splash, "timeLimit", new Long(2000));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.toString());
        }
        Display.getDisplay(this).setCurrent(splash);
        // The splash's loop polls isShown() with no pause; on a desktop JVM a first false can be
        // compiled into the loop, so the thread starts once the splash is up.
        for (int i = 0; i < 200 && !splash.isShown(); i++)
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
            }
        }
        splash.start2();
    }

    private static void set(Object target, String name, Object value) throws Exception
    {
        Field field = SplashCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
