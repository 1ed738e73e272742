import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/** Coaching pages, practice overs, the nets, and the demo mode with its buy link. */
public class CoachingDemoTest
{
    @Test
    public void practiceOverReturnsToItsCoachingPage() throws Throwable
    {
        GameRun run = GameRun.startToMenu();
        go(run, GameRun.LEFT_SOFT, 1);
        run.press(GameRun.DOWN, GameRun.DOWN, GameRun.DOWN);
        go(run, GameRun.FIRE, 12);
        go(run, GameRun.FIRE, 13);
        for (int page = 14; page <= 18; page++)
            go(run, GameRun.LEFT_SOFT, page);
        go(run, GameRun.RIGHT_SOFT, 17);
        go(run, GameRun.LEFT_SOFT, 18);
        run.press(GameRun.FIRE);
        awaitMatch(run);
        assertEquals(5, run.getInt("MenuScreen", "gameMode"));
        assertEquals(1, run.getInt("GameData", "humanBatting"));
        // The over's last ball: the practice ends after it.
        run.set("GameData", "ballsLeft", 1);
        playToMenu(run);
        assertEquals(19, run.menuScreen());
        go(run, GameRun.RIGHT_SOFT, 18);
    }

    @Test
    public void pacePracticeOffersPaceBowlersOnlyAndNetsBowlTheChosenBall() throws Throwable
    {
        GameRun run = GameRun.startToMenu();
        go(run, GameRun.LEFT_SOFT, 1);
        run.set("MenuScreen", "coachingPage", 13);
        run.call("MenuScreen", "openScreen", 25, 24);
        go(run, GameRun.FIRE, 45);
        assertEquals(6, run.getInt("MenuScreen", "gameMode"));
        assertArrayEquals(new int[] {2, 1}, Arrays.copyOf((int[]) run.get("GameData", "teamIds"), 2));
        // The list opens on, and Up/Down keep to, its pace bowlers.
        for (int key : new int[] {GameRun.DOWN, GameRun.UP, GameRun.UP, 0})
        {
            int[] items = (int[]) run.get("MenuScreen", "selectableItems");
            assertTrue((Boolean) run.call("GameData", "isPaceBowler", items[run.getInt("MenuScreen", "selectedItem")]));
            if (key != 0)
                run.press(key);
        }

        run.call("MenuScreen", "openScreen", 50, 12);
        go(run, GameRun.FIRE, 51);
        run.press(GameRun.RIGHT, GameRun.RIGHT, GameRun.RIGHT, GameRun.RIGHT);
        run.press(GameRun.LEFT_SOFT);
        awaitMatch(run);
        assertEquals(4, run.getInt("MenuScreen", "gameMode"));
        // Ball 4 of the eight pitches 584 down the track.
        assertTrue(GameRun.waitFor(() -> run.getInt("GameData", "currentPhase") == 10, 15000));
        assertEquals(584, ((int[]) run.get("GameData", "aimOffsets"))[1]);
    }

    @Test
    public void demoMenuAndTheBuyScreenRequestingItsLink() throws Throwable
    {
        List<String> requests = new ArrayList<>();
        GameRun run = startDemo(requests);
        go(run, GameRun.LEFT_SOFT, 59);
        run.press(GameRun.DOWN, GameRun.DOWN, GameRun.DOWN);
        // Screen 60 becomes 61 when the properties give a link.
        go(run, GameRun.FIRE, 61);
        assertEquals(0, requests.size());
        run.press(GameRun.LEFT_SOFT);
        GameRun.waitFor(() -> requests.size() == 2 && run.menuScreen() == 62, 5000);
        assertEquals(Arrays.asList("platformRequest http://example.com/buy", "notifyDestroyed"), requests);
        assertEquals(62, run.menuScreen());
    }

    private static void awaitMatch(GameRun run) throws InterruptedException
    {
        assertTrue("no match", GameRun.waitFor(() -> run.getInt("GameData", "gameState") == 16, 15000));
    }

    /**
     * Waits for the menu to be back on another screen than 1 (where the match was started from)
     * or 41 (a wicket's scorecard, which goes on with the match).
     */
    private static void playToMenu(GameRun run) throws Throwable
    {
        long end = System.currentTimeMillis() + 60000;
        while (run.getInt("GameData", "gameState") != 4 || run.menuScreen() == 1 || run.menuScreen() == 41)
        {
            assertTrue("still playing", System.currentTimeMillis() < end);
            if (run.getInt("GameData", "gameState") == 4 && run.menuScreen() == 41)
                run.press(GameRun.LEFT_SOFT);
            Thread.sleep(200);
        }
    }

    /** Presses a key and waits for the menu to open the screen and end its squash animation. */
    private static void go(GameRun run, int key, int screen) throws Throwable
    {
        run.press(key);
        run.awaitScreen(screen);
    }

    /**
     * A run with demo.jad, the suite's properties plus ms-upSell 2 and ms-upSellUrl (GameRun takes
     * only launcher.jad); the emulator's platformRequest and notifyDestroyed calls are recorded,
     * and the link is not opened.
     */
    private static GameRun startDemo(List<String> requests) throws Exception
    {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        String jad = CoachingDemoTest.class.getResource("/demo.jad").getPath();
        Headless.main(new String[] {"--rms", "file", "--propertiesjad", jad, "SplashLauncher"});
        if (!GameRun.waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != before, 10000))
            throw new AssertionError("the MIDlet did not start");
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(CoachingDemoTest.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest"))
                    {
                        requests.add("platformRequest " + args[0]);
                        return Boolean.FALSE;
                    }
                    if (method.getName().equals("notifyDestroyed"))
                        requests.add("notifyDestroyed");
                    return method.invoke(emulator, args);
                }));
        Constructor<GameRun> constructor = GameRun.class.getDeclaredConstructor(MIDlet.class);
        constructor.setAccessible(true);
        GameRun run = constructor.newInstance(MIDletBridge.getCurrentMIDlet());
        run.awaitMenu();
        return run;
    }
}
