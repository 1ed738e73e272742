import java.lang.reflect.Field;
import java.util.Map;

import org.microemu.app.Headless;

/**
 * Test helper: starts the suite behind the splash (SplashLauncher) in a headless MicroEmulator
 * inside this JVM, with the suite's application properties, and drives it with key presses.
 */
final class GameRun
{
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private GameRun()
    {
    }

    static void start() throws Exception
    {
        String jad = GameRun.class.getResource("/launcher.jad").getPath();
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad, "SplashLauncher"});
    }

    static GameData canvas()
    {
        return ((BLIC2007) SplashCanvas.midlet).gameView;
    }

    /** Waits up to ms for the condition; true when it held. */
    static boolean waitFor(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end)
        {
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Presses and releases a key, leaving the game loop a few ticks to act on it. */
    static void press(int keyCode) throws InterruptedException
    {
        canvas().keyPressed(keyCode);
        Thread.sleep(150);
        canvas().keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** True while GameData's loop runs: a Throwable ends it silently. */
    static boolean loopAlive()
    {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : e.getValue())
                if (frame.getClassName().equals("GameData") && frame.getMethodName().equals("run"))
                    return true;
        return false;
    }

    static int menuScreen()
    {
        return ((Integer) get(MenuScreen.class, "screenId")).intValue();
    }

    static Object get(Class<?> type, String name)
    {
        try
        {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }
}
