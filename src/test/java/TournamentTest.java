import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The tournament (MenuScreen gameMode 2): team and overs, the draw, a match, the next round,
 * the final, being knocked out, and resuming from ic_tour. A match is ended by a near-end state
 * set in the game's own fields: the last ball of the second innings, with the given runs.
 */
public class TournamentTest
{
    @Test
    public void winningAMatchHalvesTheFieldWithYouInItAndTheFinalOpensTheCredits() throws Throwable
    {
        GameRun run = toDraw();
        int you = teamIds(run)[0];
        int[] sorted = pairs(run);
        Arrays.sort(sorted);
        for (int team = 0; team < 16; team++)
            assertEquals("16 different teams", team, sorted[team]);
        // your tie the last one, on the draw's last page
        int[] live = (int[]) run.get("MenuScreen", "selectedPairs");
        live[indexOf(live, you)] = live[15];
        live[15] = you;
        run.set("MenuScreen", "redrawCount", 1);
        Thread.sleep(300);
        int[] draw = pairs(run);
        int opponent = draw[14];
        assertEquals("your tie sets your opponent", opponent, teamIds(run)[1]);
        int rows = run.getInt("MenuScreen", "pageRows");
        assertTrue(rows < 8);
        run.press(GameRun.DOWN);
        assertEquals(rows, run.getInt("MenuScreen", "pageFirstPair"));
        run.press(GameRun.UP);
        assertEquals(0, run.getInt("MenuScreen", "pageFirstPair"));

        intoMatch(run);
        endMatch(run, true);
        toScreen(run, GameRun.LEFT_SOFT, 55);
        toScreen(run, GameRun.LEFT_SOFT, 49);
        int[] next = pairs(run);
        assertEquals(8, run.getInt("MenuScreen", "teamsInDraw"));
        assertEquals(-1, next[8]);
        assertTrue(indexOf(next, you) >= 0);
        assertEquals(-1, indexOf(next, opponent));
        // the other ties were played: one team of each goes on
        for (int tie = 0; tie < 7; tie++)
            assertEquals(Arrays.toString(next), 1, (indexOf(next, draw[tie * 2]) >= 0 ? 1 : 0) + (indexOf(next, draw[tie * 2 + 1]) >= 0 ? 1 : 0));

        // Three rounds won: the fourth win is the final
        run.set("MenuScreen", "matchCount", 3);
        intoMatch(run);
        endMatch(run, true);
        toScreen(run, GameRun.LEFT_SOFT, 55);
        toScreen(run, GameRun.LEFT_SOFT, 58);
        int scroll = run.getInt("MenuScreen", "creditsScroll");
        int spark = ((int[][]) run.get("MenuScreen", "particleState"))[0][1];
        Thread.sleep(500);
        assertTrue("the credits scroll", run.getInt("MenuScreen", "creditsScroll") < scroll);
        assertTrue("fireworks", ((int[][]) run.get("MenuScreen", "particleState"))[0][1] != spark);
    }

    @Test
    public void aTournamentResumesAtItsRoundAfterARestartAndALossKnocksYouOut() throws Throwable
    {
        GameRun run = toDraw();
        // three rounds won: the final, your tie alone
        int[] live = (int[]) run.get("MenuScreen", "selectedPairs");
        int you = teamIds(run)[0];
        int other = live[indexOf(live, you) ^ 1];
        Arrays.fill(live, -1);
        live[0] = you;
        live[1] = other;
        run.set("MenuScreen", "teamsInDraw", 2);
        run.set("MenuScreen", "matchCount", 3);
        intoMatch(run);
        // one ball over: the game saves ic_tour
        run.call("GameData", "setSubState", 13);
        assertTrue(GameRun.waitFor(() -> run.getInt("GameData", "ballsLeft") == 5, 10000));
        Thread.sleep(500);
        int[] draw = pairs(run);
        int[] teams = teamIds(run);

        GameRun again = GameRun.restart();
        again.awaitMenu();
        toScreen(again, GameRun.LEFT_SOFT, 1);
        again.press(GameRun.DOWN, GameRun.DOWN);
        toScreen(again, GameRun.FIRE, 3);
        again.press(GameRun.FIRE);
        assertTrue(GameRun.waitFor(() -> again.getInt("GameData", "gameState") == 16, 20000));
        assertEquals(2, again.getInt("MenuScreen", "gameMode"));
        assertArrayEquals(draw, pairs(again));
        assertArrayEquals(teams, teamIds(again));
        assertEquals(2, again.getInt("MenuScreen", "teamsInDraw"));
        assertEquals(3, again.getInt("MenuScreen", "matchCount"));

        // the final lost: knocked out, no credits
        endMatch(again, false);
        toScreen(again, GameRun.LEFT_SOFT, 56);
        assertEquals(1, again.getInt("MenuScreen", "matchWinner"));
    }

    /** A new tournament through the menus, up to the draw (screen 49): the second team, 10 overs. */
    private static GameRun toDraw() throws Throwable
    {
        GameRun run = GameRun.startToMenu();
        toScreen(run, GameRun.LEFT_SOFT, 1);
        run.press(GameRun.DOWN, GameRun.DOWN);
        toScreen(run, GameRun.FIRE, 47);
        run.press(GameRun.RIGHT);
        toScreen(run, GameRun.LEFT_SOFT, 48);
        run.press(GameRun.RIGHT);
        toScreen(run, GameRun.LEFT_SOFT, 49);
        assertEquals(2, run.getInt("MenuScreen", "gameMode"));
        assertEquals(10, run.getInt("GameData", "oversPerInnings"));
        return run;
    }

    /** From the draw into a match, you batting first: squad, toss (won, so you choose), bat. */
    private static void intoMatch(GameRun run) throws Throwable
    {
        toScreen(run, GameRun.LEFT_SOFT, 40);
        toScreen(run, GameRun.RIGHT_SOFT, 42);
        run.set("MenuScreen", "tossLosingCall", 1);
        toScreen(run, GameRun.FIRE, 43);
        toScreen(run, GameRun.LEFT_SOFT, 44);
        toScreen(run, GameRun.LEFT_SOFT, 41);
        run.press(GameRun.LEFT_SOFT);
        assertTrue(GameRun.waitFor(() -> run.getInt("GameData", "gameState") == 16, 20000));
    }

    /** The last ball of the match with your side ahead or behind; ends on the scorecard (41). */
    private static void endMatch(GameRun run, boolean won) throws Throwable
    {
        run.set("GameData", "inningsIndex", 1);
        run.set("GameData", "currentOver", run.getInt("GameData", "oversPerInnings"));
        run.set("GameData", "ballsLeft", 1);
        int[] runs = (int[]) run.get("GameData", "teamRuns");
        runs[0] = won ? 100 : 50;
        runs[1] = won ? 50 : 100;
        // the ball is over: the match ends in the game's own end-of-ball step
        run.call("GameData", "setSubState", 13);
        run.awaitScreen(41, 20000);
    }

    private static void toScreen(GameRun run, int key, int screen) throws Throwable
    {
        run.press(key);
        run.awaitScreen(screen);
    }

    private static int[] pairs(GameRun run)
    {
        return ((int[]) run.get("MenuScreen", "selectedPairs")).clone();
    }

    private static int[] teamIds(GameRun run)
    {
        return ((int[]) run.get("GameData", "teamIds")).clone();
    }

    private static int indexOf(int[] values, int value)
    {
        for (int i = 0; i < values.length; i++)
            if (values[i] == value)
                return i;
        return -1;
    }
}
