import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: one run of the suite behind the splash (SplashLauncher) in a headless
 * MicroEmulator inside this JVM, with the suite's application properties. Each run loads the game
 * classes afresh through the emulator's MIDlet class loader, so a second run is a restart: its
 * static state is new and only the record stores (files under user.home) carry over. The game's
 * members are read and called by name through the run's own classes.
 */
final class GameRun
{
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private final MIDlet midlet;

    private GameRun(MIDlet midlet)
    {
        this.midlet = midlet;
    }

    /** The first start: with no record stores. */
    static GameRun start() throws Exception
    {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        return restart();
    }

    /** A start that keeps the record stores of the runs before it. */
    static GameRun restart() throws Exception
    {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        String jad = GameRun.class.getResource("/launcher.jad").getPath();
        Headless.main(new String[] {"--rms", "file", "--propertiesjad", jad, "SplashLauncher"});
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == before)
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the MIDlet did not start");
            Thread.sleep(20);
        }
        return new GameRun(MIDletBridge.getCurrentMIDlet());
    }

    /** Starts and waits for the menu state with the first screen open. */
    static GameRun startToMenu() throws Exception
    {
        GameRun run = start();
        run.awaitMenu();
        return run;
    }

    void awaitMenu() throws InterruptedException
    {
        if (!waitFor(() -> getInt("GameData", "gameState") == 4, 30000))
            throw new AssertionError("no menu state");
        Thread.sleep(500);
    }

    Class<?> type(String name)
    {
        try
        {
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
    }

    Object get(String type, String name)
    {
        try
        {
            Field field = type(type).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    int getInt(String type, String name)
    {
        return ((Number) get(type, name)).intValue();
    }

    boolean getBoolean(String type, String name)
    {
        return ((Boolean) get(type, name)).booleanValue();
    }

    void set(String type, String name, Object value)
    {
        try
        {
            Field field = type(type).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** Calls a static method of the game by name, with int, boolean or no arguments. */
    Object call(String type, String name, Object... args)
    {
        for (Method method : type(type).getDeclaredMethods())
            if (method.getName().equals(name) && method.getParameterCount() == args.length)
                try
                {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                }
                catch (Exception e)
                {
                    throw new AssertionError(e);
                }
        throw new AssertionError("no method " + name);
    }

    Object canvas()
    {
        try
        {
            return midlet.getClass().getField("gameView").get(midlet);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    MIDlet midlet()
    {
        return midlet;
    }

    /**
     * Presses and releases each key, leaving the game loop a few ticks to act on it. The canvas is
     * called through method handles: reflective calls fail in the MIDlet class loader after some
     * 15 uses unless inflation is off.
     */
    void press(int... keyCodes) throws InterruptedException
    {
        for (int keyCode : keyCodes)
        {
            key("keyPressed", keyCode);
            Thread.sleep(150);
            key("keyReleased", keyCode);
            Thread.sleep(150);
        }
    }

    void key(String event, int keyCode)
    {
        Object canvas = canvas();
        try
        {
            MethodHandles.publicLookup().findVirtual(canvas.getClass(), event,
                MethodType.methodType(void.class, int.class)).invoke(canvas, keyCode);
        }
        catch (Throwable e)
        {
            throw new AssertionError(e);
        }
    }

    int menuScreen()
    {
        return getInt("MenuScreen", "screenId");
    }

    /**
     * Waits for the menu to show the screen and for its soft-key animation (navMode) to end, as
     * keys pressed while it runs are lost; then leaves the game loop a few ticks. 30 s at most.
     */
    void awaitScreen(int screen) throws InterruptedException
    {
        awaitScreen(screen, 30000);
    }

    /** As awaitScreen(int), up to ms. */
    void awaitScreen(int screen, long ms) throws InterruptedException
    {
        if (!waitFor(() -> getInt("GameData", "gameState") == 4 && menuScreen() == screen
                && getInt("MenuScreen", "navMode") == 0, ms))
            throw new AssertionError("screen " + screen + " not reached in " + ms + " ms: gameState "
                + getInt("GameData", "gameState") + ", screen " + menuScreen() + ", navMode " + getInt("MenuScreen", "navMode"));
        Thread.sleep(300);
    }

    /** Waits up to ms for the condition; true when it held. */
    static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException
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

    /** True while this run's game loop runs: a Throwable ends it silently. */
    boolean loopAlive()
    {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : e.getValue())
                    if (frame.getClassName().equals("GameData") && frame.getMethodName().equals("run"))
                        return true;
        return false;
    }

    private static void delete(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
