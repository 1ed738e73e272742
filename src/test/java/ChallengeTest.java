import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The challenges: screen 35 of MenuScreen (gameMode 0), GameData's presets and goal checks. */
public class ChallengeTest
{
    @Test
    public void aChallengeIsResumedAfterARestartAndWinningItOpensTheNextOneForGood() throws Throwable
    {
        GameRun run = toChallenges(GameRun.startToMenu());
        startLastTwo(run);
        // The preset: they are 245 for 8, chasing 270.
        assertEquals(270, ints(run, "teamRuns")[0]);
        assertEquals(245, ints(run, "teamRuns")[1]);
        assertEquals(8, ints(run, "teamWickets")[1]);
        bowlOneBall(run);
        String state = play(run);

        GameRun again = GameRun.restart();
        again.awaitMenu();
        again.press(GameRun.LEFT_SOFT);
        again.awaitScreen(1);
        again.press(GameRun.FIRE);
        again.awaitScreen(3);
        again.press(GameRun.FIRE);
        assertTrue(GameRun.waitFor(() -> again.getInt("GameData", "gameState") == 16, 15000));
        assertEquals(0, again.getInt("MenuScreen", "gameMode"));
        assertEquals(state, play(again));

        // All out (the next wicket is the tenth) wins it: challenge 2 opens and is saved.
        ints(again, "teamWickets")[1] = 10;
        bowlOneBall(again);
        again.awaitScreen(53);
        assertEquals(3, again.getInt("MenuScreen", "unlockLevel"));
        GameRun last = GameRun.restart();
        last.awaitMenu();
        assertEquals(3, last.getInt("MenuScreen", "unlockLevel"));
        assertEquals(1, ((byte[]) last.get("MenuScreen", "completedChallenges"))[1]);
        assertEquals(0, ((byte[]) last.get("MenuScreen", "completedChallenges"))[0]);
    }

    @Test
    public void aLockedChallengeDoesNotStartUntilTheKeySequenceOpensAllNine() throws Throwable
    {
        GameRun run = toChallenges(GameRun.startToMenu());
        int[] sequence = {GameRun.UP, GameRun.DOWN, GameRun.UP, GameRun.UP, GameRun.UP, GameRun.DOWN, GameRun.DOWN, GameRun.DOWN};
        // On an open challenge the keys count for nothing.
        run.press(sequence);
        assertEquals(2, run.getInt("MenuScreen", "unlockLevel"));
        run.press(GameRun.LEFT, GameRun.LEFT_SOFT);
        Thread.sleep(1000);
        assertEquals(4, run.getInt("GameData", "gameState"));
        assertEquals(35, run.menuScreen());
        assertEquals(8, selected(run));
        // A change of challenge starts the entry again.
        run.press(sequence[0], sequence[1], sequence[2], GameRun.LEFT, GameRun.RIGHT);
        run.press(sequence);
        assertEquals(9, run.getInt("MenuScreen", "unlockLevel"));

        // The last challenge, one over to bat, now starts; a first ball that is not a six fails it.
        run.press(GameRun.LEFT_SOFT);
        assertTrue(GameRun.waitFor(() -> run.getInt("GameData", "gameState") == 16, 15000));
        assertEquals(8, run.getInt("GameData", "challengeIndex"));
        assertEquals(1, run.getInt("GameData", "oversPerInnings"));
        run.awaitScreen(54, 60000);                     // a catch with its replay takes some 33 s
        assertEquals(9, run.getInt("MenuScreen", "unlockLevel"));
        // Retry starts it afresh.
        run.press(GameRun.RIGHT_SOFT);
        assertTrue(GameRun.waitFor(() -> run.getInt("GameData", "gameState") == 16, 15000));
        assertEquals(8, run.getInt("GameData", "challengeIndex"));
        assertEquals(6, run.getInt("GameData", "ballsLeft"));
    }

    /** From the first screen to the challenge screen, through the main menu. */
    private static GameRun toChallenges(GameRun run) throws Throwable
    {
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(1);
        run.press(GameRun.FIRE);
        run.awaitScreen(35);
        assertEquals(0, run.getInt("MenuScreen", "gameMode"));
        return run;
    }

    /** Starts challenge 1, where the player bowls: bowler list, field, scorecard, then play. */
    private static void startLastTwo(GameRun run) throws Throwable
    {
        run.press(GameRun.RIGHT, GameRun.LEFT_SOFT);
        run.awaitScreen(45);
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(46);
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(41);
        run.press(GameRun.LEFT_SOFT);
        assertTrue(GameRun.waitFor(() -> run.getInt("GameData", "gameState") == 16, 15000));
        assertEquals(1, run.getInt("GameData", "challengeIndex"));
    }

    /** Bowls one ball: from the delivery phases 5, 7 and 8 until the game is back at 5 or has left play. */
    private static void bowlOneBall(GameRun run) throws Throwable
    {
        boolean bowled = false;
        long end = System.currentTimeMillis() + 40000;
        while (true)
        {
            int phase = run.getInt("GameData", "currentPhase");
            boolean playing = run.getInt("GameData", "gameState") == 16;
            if (!playing || phase != 5 && phase != 7 && phase != 8)
                bowled = true;
            else if (bowled)
                break;
            assertTrue("no ball: phase " + phase, System.currentTimeMillis() < end);
            if (!playing)
                break;
            if (phase == 5)
                run.press(GameRun.FIRE);
            else if (phase == 7 || phase == 8)
                run.press(GameRun.UP);
            else
                Thread.sleep(200);
        }
        Thread.sleep(500);
    }

    /** The state of play that a save keeps: challenge, balls left, both totals and wickets. */
    private static String play(GameRun run)
    {
        return run.getInt("GameData", "challengeIndex") + " " + run.getInt("GameData", "ballsLeft") + " "
            + Arrays.toString(ints(run, "teamRuns")) + " " + Arrays.toString(ints(run, "teamWickets"));
    }

    private static int selected(GameRun run)
    {
        return ((int[]) run.get("MenuScreen", "lineLengths"))[0];
    }

    private static int[] ints(GameRun run, String name)
    {
        return (int[]) run.get("GameData", name);
    }
}
