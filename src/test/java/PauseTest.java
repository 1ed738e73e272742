import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The pause box (right soft key), its quit page and the key sequences checked there, an
 * interruption of the canvas, and the wireframe view of each over, in challenge 2 (you bowl, from
 * over 43 of 50).
 */
public class PauseTest
{
    @Test
    public void pauseAndInterruptionsLeaveTheMatchAsItWas() throws Throwable
    {
        GameRun run = GameRun.startToMenu();
        // Outside a match an interruption redraws the menu (sound cannot be heard headless).
        interrupt(run, "hideNotify");
        run.set("MenuScreen", "redrawCount", 0);
        interrupt(run, "showNotify");
        assertEquals(10, run.getInt("MenuScreen", "redrawCount"));
        run.set("MenuScreen", "redrawCount", 0);
        run.midlet().getClass().getMethod("pauseApp").invoke(run.midlet());
        assertEquals(10, run.getInt("MenuScreen", "redrawCount"));
        assertEquals(4, run.getInt("GameData", "gameState"));

        startBowlingChallenge(run);
        int[] match = matchState(run);
        openPause(run);
        int clock = run.getInt("GameData", "clock");
        Thread.sleep(300);
        assertEquals(clock, run.getInt("GameData", "clock"));
        run.press(GameRun.FIRE); // resume
        await(run, () -> phase(run) == 5);
        assertArrayEquals(match, matchState(run));

        // At the start of a delivery the third option opens the scorecard, and play goes on.
        openPause(run);
        run.press(GameRun.UP);
        assertEquals(2, run.getInt("GameData", "pauseSelection"));
        run.press(GameRun.FIRE);
        await(run, () -> run.getInt("GameData", "gameState") == 4 && run.menuScreen() == 41);
        Thread.sleep(500);
        run.press(GameRun.LEFT_SOFT);
        await(run, () -> run.getInt("GameData", "gameState") == 16 && phase(run) == 5);
        assertArrayEquals(match, matchState(run));

        // Later in the delivery the box has two options, and an interruption opens it too.
        run.press(GameRun.FIRE);
        await(run, () -> phase(run) == 7);
        interrupt(run, "hideNotify");
        interrupt(run, "showNotify");
        await(run, () -> phase(run) == 4 && run.getInt("GameData", "pauseBoxStage") == 3);
        run.press(GameRun.UP);
        assertEquals(1, run.getInt("GameData", "pauseSelection"));
        run.press(GameRun.DOWN);
        run.press(GameRun.FIRE);
        await(run, () -> phase(run) == 8);
        assertArrayEquals(match, matchState(run));
    }

    @Test
    public void quitPageReturnsToTheMenuAndItsKeySequencesAct() throws Throwable
    {
        GameRun run = GameRun.startToMenu();
        startBowlingChallenge(run);
        openPause(run);
        run.press(GameRun.DOWN, GameRun.FIRE); // quit: the confirm page, "no" highlighted
        assertEquals(6, run.getInt("GameData", "pauseBoxStage"));
        run.press(GameRun.RIGHT); // not recorded while "no" is highlighted
        run.press(GameRun.FIRE);
        assertEquals(3, run.getInt("GameData", "pauseBoxStage"));
        run.press(GameRun.DOWN, GameRun.FIRE, GameRun.DOWN);
        // With "yes" highlighted: left, left, right, right, left, right, right, right gives 100 v 50.
        run.press(GameRun.LEFT, GameRun.LEFT, GameRun.RIGHT, GameRun.RIGHT, GameRun.LEFT, GameRun.RIGHT,
            GameRun.RIGHT, GameRun.RIGHT, GameRun.FIRE);
        await(run, () -> run.getInt("GameData", "gameState") == 4 && run.menuScreen() == 1);
        int[] totals = (int[]) run.get("GameData", "teamRuns");
        assertEquals(100, totals[0]);
        assertEquals(50, totals[1]);
        assertEquals(0, ((byte[]) run.get("MenuScreen", "completedChallenges"))[1]);

        // Left, right, left, right, right, right, left, left on quitting wins the challenge.
        Thread.sleep(500);
        startBowlingChallenge(run);
        openPause(run);
        run.press(GameRun.DOWN, GameRun.FIRE, GameRun.DOWN);
        run.press(GameRun.LEFT, GameRun.RIGHT, GameRun.LEFT, GameRun.RIGHT, GameRun.RIGHT, GameRun.RIGHT,
            GameRun.LEFT, GameRun.LEFT, GameRun.FIRE);
        await(run, () -> run.getInt("GameData", "gameState") == 4 && run.menuScreen() == 53);
        assertEquals(1, ((byte[]) run.get("MenuScreen", "completedChallenges"))[1]);
    }

    @Test
    public void overEndViewShowsEachBallThenAllAndPlayGoesOn() throws Throwable
    {
        GameRun run = GameRun.startToMenu();
        startBowlingChallenge(run);
        int over = run.getInt("GameData", "currentOver");
        run.press(GameRun.FIRE);
        await(run, () -> phase(run) == 8);
        run.press(GameRun.UP);
        await(run, () -> phase(run) > 10);
        // The first ball of the over is made its last, so the view shows that ball alone.
        run.set("GameData", "ballsLeft", 1);
        // Fire cuts the waits after the ball short.
        for (long end = System.currentTimeMillis() + 40000; phase(run) != 27 || run.getInt("GameData", "followingPhase") != 13; )
        {
            assertTrue(System.currentTimeMillis() < end);
            if (phase(run) == 14 || phase(run) == 18 || phase(run) == 23)
                run.press(GameRun.FIRE);
            Thread.sleep(20);
        }
        await(run, () -> run.getInt("GameData", "replayRow") == 0 && run.getInt("WireframeScene", "phase") == 6);
        await(run, () -> phase(run) == 28);
        await(run, () -> phase(run) == 27 && run.getInt("GameData", "replayRow") == 6);

        // All balls together, panned with the arrows, filling the screen.
        int angle = run.getInt("WireframeScene", "cameraAngle");
        run.press(GameRun.LEFT, GameRun.UP);
        assertTrue(run.getInt("WireframeScene", "cameraAngle") < angle);
        assertTrue(run.getInt("WireframeScene", "cameraTilt") < -46);
        Image screen = Image.createImage(176, 220);
        Graphics g = screen.getGraphics();
        g.setColor(0xff00ff);
        g.fillRect(0, 0, 176, 220);
        Object canvas = run.canvas();
        Method paint = canvas.getClass().getMethod("paint", Graphics.class);
        // On the display's event thread, as the game's own paints: they share the scene's scratch arrays.
        CompletableFuture<Void> painted = new CompletableFuture<>();
        Display.getDisplay(run.midlet()).callSerially(() -> {
            try
            {
                paint.invoke(canvas, g);
                painted.complete(null);
            }
            catch (Throwable e)
            {
                painted.completeExceptionally(e);
            }
        });
        painted.get(20, TimeUnit.SECONDS);
        int[] corner = new int[1];
        screen.getRGB(corner, 0, 1, 170, 170, 1, 1);
        assertNotEquals(0xff00ff, corner[0] & 0xffffff);

        run.press(GameRun.FIRE);
        await(run, () -> run.getInt("GameData", "gameState") == 4 && run.menuScreen() == 45);
        assertEquals(over + 1, run.getInt("GameData", "currentOver"));
    }

    /** From the main menu (or the sound prompt) into the first delivery of challenge 2. */
    private static void startBowlingChallenge(GameRun run) throws Throwable
    {
        if (run.menuScreen() == 0)
            menu(run, GameRun.LEFT_SOFT, 1);
        menu(run, GameRun.FIRE, 35);
        run.press(GameRun.RIGHT);
        assertEquals(1, ((int[]) run.get("MenuScreen", "lineLengths"))[0]);
        menu(run, GameRun.LEFT_SOFT, 45);
        menu(run, GameRun.LEFT_SOFT, 46);
        menu(run, GameRun.LEFT_SOFT, 41);
        run.press(GameRun.LEFT_SOFT);
        await(run, () -> run.getInt("GameData", "gameState") == 16 && phase(run) == 5);
    }

    private static void menu(GameRun run, int key, int screen) throws Throwable
    {
        run.press(key);
        run.awaitScreen(screen);
    }

    /** Opens the pause box and waits until it has opened fully. */
    private static void openPause(GameRun run) throws Throwable
    {
        run.press(GameRun.RIGHT_SOFT);
        await(run, () -> phase(run) == 4 && run.getInt("GameData", "pauseBoxStage") == 3);
    }

    private static void interrupt(GameRun run, String notify) throws Throwable
    {
        Object canvas = run.canvas();
        canvas.getClass().getMethod(notify).invoke(canvas);
    }

    private static int phase(GameRun run)
    {
        return run.getInt("GameData", "currentPhase");
    }

    private static int[] matchState(GameRun run)
    {
        int[] totals = (int[]) run.get("GameData", "teamRuns");
        return new int[] {run.getInt("GameData", "currentOver"), run.getInt("GameData", "ballsLeft"),
            run.getInt("GameData", "humanBatting"), run.getInt("GameData", "battingSide"), totals[0], totals[1],
            run.getInt("GameData", "releaseSlot"), run.getInt("GameData", "currentBowler")};
    }

    private static void await(GameRun run, java.util.function.BooleanSupplier condition) throws Throwable
    {
        assertTrue(GameRun.waitFor(condition, 20000));
    }
}
