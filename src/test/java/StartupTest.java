import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartupTest
{
    /** The splash's states (ddl, logo, title), the loading screen, then the sound prompt, then the main menu. */
    @Test
    public void startUpReachesTheMainMenu() throws Exception
    {
        GameRun run = GameRun.start();
        for (int i = 0; i < 3; i++)
        {
            int phase = i;
            await("splash phase " + phase, () -> run.getInt("GameData", "gameState") == 1 && run.getInt("GameData", "splashStep") == phase);
        }
        await("loading screen", () -> run.getInt("GameData", "gameState") == 2);
        run.awaitMenu();
        // The suite's MIDlet-Name with no GAMEEDITION keeps edition 1 and no resource suffix.
        assertEquals(1, run.getInt("GameData", "gameEdition"));
        assertEquals("", run.get("GameData", "editionSuffix"));
        assertEquals(0, run.menuScreen());
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(1);
        assertTrue(run.loopAlive());
    }

    /** 2/8 move, # selects, the right soft key goes back and * does nothing. */
    @Test
    public void menuKeysMoveSelectAndGoBack() throws Exception
    {
        GameRun run = toMainMenu();
        run.press(GameRun.DOWN, GameRun.DOWN, GameRun.UP);
        assertEquals(1, run.getInt("MenuScreen", "selectedItem"));
        run.press(GameRun.UP);
        run.press(35);
        run.awaitScreen(35);
        run.press(42);
        Thread.sleep(500);
        assertEquals(35, run.menuScreen());
        run.press(GameRun.RIGHT_SOFT);
        run.awaitScreen(1);
    }

    /** Music turned on in Options (opened with 5) is on at once through SoundPlayer, is kept in ic_opt and is read back on the next start. */
    @Test
    public void optionsChangeSurvivesARestart() throws Exception
    {
        GameRun run = toMainMenu();
        run.press(GameRun.DOWN, GameRun.DOWN, GameRun.DOWN, GameRun.DOWN, GameRun.FIRE);
        run.awaitScreen(4);
        assertFalse(run.getBoolean("SoundPlayer", "musicEnabled"));
        run.press(GameRun.DOWN, GameRun.LEFT);
        assertTrue(run.getBoolean("SoundPlayer", "musicEnabled"));
        assertFalse(run.getBoolean("SoundPlayer", "sfxEnabled"));
        awaitSoundDone();
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(1);

        GameRun again = GameRun.restart();
        again.awaitMenu();
        assertArrayEquals(new int[] {1, 0}, (int[]) again.get("MenuScreen", "savedOptions"));
        assertTrue(again.getBoolean("SoundPlayer", "musicEnabled"));
        assertFalse(again.getBoolean("SoundPlayer", "sfxEnabled"));
        // The sound prompt shows the stored values.
        int[] shown = (int[]) again.get("MenuScreen", "lineLengths");
        assertEquals(0, again.menuScreen());
        assertEquals(1, shown[0]);
        assertEquals(0, shown[1]);
    }

    /** Exit on the main menu sets state 64; the loop stops and the MIDlet is destroyed. */
    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        GameRun run = toMainMenu();
        run.press(GameRun.UP);
        assertEquals(5, run.getInt("MenuScreen", "selectedItem"));
        run.press(GameRun.FIRE);
        await("the loop to end", () -> !run.loopAlive());
        assertEquals(64, run.getInt("GameData", "gameState"));
        assertNull(MIDletBridge.getMIDletContext(run.midlet()));
    }

    private static GameRun toMainMenu() throws Exception
    {
        GameRun run = GameRun.startToMenu();
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(1);
        return run;
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException
    {
        assertTrue("no " + what, GameRun.waitFor(condition, 10000));
    }

    /** Opening the first player can keep the game loop busy for a while here (no sound device); keys pressed meanwhile are lost. */
    private static void awaitSoundDone() throws InterruptedException
    {
        GameRun.waitFor(() -> {
            for (StackTraceElement[] frames : Thread.getAllStackTraces().values())
                for (StackTraceElement frame : frames)
                    if (frame.getClassName().equals("SoundPlayer"))
                        return false;
            return true;
        }, 10000);
    }
}
