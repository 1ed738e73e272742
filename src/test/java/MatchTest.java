import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Limited-overs match (gameMode 1): set-up, toss, play, result, and the save in ic_ltd. */
public class MatchTest
{
    private GameRun run;

    @Test
    public void lateStartMatchIsSavedResumedAndPlayedToTheResult() throws Throwable
    {
        run = GameRun.startToMenu();
        setUpToToss();
        // The late start invents the overs before 46 through generateTarget: you bat from over 46.
        awaitPlay();
        int[] runs = ints("teamRuns");
        assertTrue(runs[0] >= 200 && runs[0] <= 350);
        assertEquals(runs[0], Arrays.stream(((int[][]) run.get("GameData", "batsmanRuns"))[0]).sum());
        assertEquals(46, run.getInt("GameData", "currentOver"));
        // Near the end: the last ball of your innings. You bat it; the computer bowls.
        run.set("GameData", "currentOver", 50);
        run.set("GameData", "ballsLeft", 1);
        awaitScorecard();                               // the scorecard after the innings
        assertEquals(1, run.getInt("GameData", "inningsIndex"));
        runs = ints("teamRuns");
        int[] wickets = ints("teamWickets");
        // The second innings starts at over 46 too, its first 45 overs invented short of the target.
        assertTrue(runs[0] - runs[1] >= 10 && runs[0] - runs[1] <= 15);
        assertEquals(46, run.getInt("GameData", "currentOver"));

        // After a restart, screen 3 offers the saved match; continuing restores it.
        run = GameRun.restart();
        run.awaitMenu();
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(1);
        run.press(GameRun.DOWN, GameRun.FIRE);          // Limited overs
        run.awaitScreen(3);
        run.press(GameRun.FIRE);                        // Continue
        run.awaitScreen(45);                            // you bowl: choose the bowler
        assertArrayEquals(runs, ints("teamRuns"));
        assertArrayEquals(wickets, ints("teamWickets"));
        assertEquals(46, run.getInt("GameData", "currentOver"));
        assertEquals(1, run.getInt("GameData", "inningsIndex"));
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(46);                            // the field
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(41);
        run.press(GameRun.LEFT_SOFT);
        awaitPlay();
        // The last ball of the match: you bowl it. Left/Right pick the delivery position.
        int slot = run.getInt("GameData", "releaseSlot");
        run.press(slot < 2 ? GameRun.RIGHT : GameRun.LEFT);
        assertTrue(run.getInt("GameData", "releaseSlot") != slot);
        run.set("GameData", "currentOver", 50);
        run.set("GameData", "ballsLeft", 1);
        // A boundary, as the ball's flight scores it (checkBallScored, far out after 2 bounces):
        // four runs and the four banner; the ball counts, so it ends the over and the match.
        int[] ball = (int[]) run.get("GameData", "ballMotion");
        ball[0] = 6000 << 16;
        ball[9] = 2;
        run.call("GameData", "checkBallScored");
        assertEquals(runs[1] + 4, ints("teamRuns")[1]);
        assertEquals(1, run.getInt("GameData", "boundaryKind"));
        awaitScorecard();
        assertEquals(2, run.getInt("GameData", "inningsIndex"));
        assertEquals(runs[0], ints("teamRuns")[0]);
        assertEquals(runs[1] + 4, ints("teamRuns")[1]);   // short of the target: you win
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(55);
        assertEquals(0, run.getInt("MenuScreen", "matchWinner"));
    }

    @Test
    public void newGameOverwritesTheSavedMatch() throws Throwable
    {
        run = GameRun.startToMenu();
        run.set("MenuScreen", "gameMode", 1);
        run.set("GameData", "bowlingInProgress", true);        // a match in progress, as a ball saves it
        run.call("MenuScreen", "saveRecords", 2);
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(1);
        run.press(GameRun.DOWN, GameRun.FIRE);
        run.awaitScreen(3);                             // offered to continue
        run.press(GameRun.DOWN, GameRun.FIRE);          // New game
        run.awaitScreen(34);
        run.press(GameRun.LEFT_SOFT);                   // yes: the save is overwritten
        run.awaitScreen(36);
        run.press(GameRun.RIGHT_SOFT);
        run.awaitScreen(1);
        run.press(GameRun.DOWN, GameRun.FIRE);
        run.awaitScreen(36);                            // no saved match any more: set-up
    }

    /** The rules of a ball at the crease, on a ball and players set while the menu shows. */
    @Test
    public void ballAtTheCreaseFollowsTheRules() throws Throwable
    {
        run = GameRun.startToMenu();
        for (int stage = 0; stage < 12; stage++)        // the match's loading stages
            run.call("GameData", "loadStage", stage);
        int[] ball = new int[12];
        run.set("GameData", "ballMotion", ball);
        // A line crossed between the earlier and the current point is met a quarter of the way on.
        setBall(ball, 0, 1000, 0, 16, 1016, 16);
        assertArrayEquals(new int[] {4 << 16, 4 << 16}, (int[]) run.call("GameData", "projectOnLine", 1004 << 16));

        // You bat on side 0 (the mirrored zones) with no timing skill: shot 4 met at the centre of
        // its zone is struck straight, not edged aside.
        int[] stats = ((int[][]) run.get("GameData", "battingStats"))[((int[]) run.get("GameData", "creaseBatsmen"))[0]];
        stats[0] = 0;
        stats[1] = 0;
        run.set("GameData", "batsmanPos", new int[] {0, 884});
        run.set("GameData", "humanBatting", 1);
        run.set("GameData", "shotType", 4);
        run.set("GameData", "batsmanFrame", 20);
        setBall(ball, 10, 700, 50, 10, 740, 50);
        ball[4] = 40 << 16;
        run.call("GameData", "checkBatContact");
        assertTrue(run.getBoolean("GameData", "ballHit"));
        assertEquals(0, ball[3]);

        // The computer bats: with skill 100 it picks a shot once the ball passes y 834, and the
        // shot starts on its own first frame, not on the stance frame 44.
        run.set("GameData", "ballHit", false);
        run.set("GameData", "humanBatting", 0);
        stats[2] = 100;
        int[] firstFrames = {24, 8, 32, 0, 16, 64, 56, 72};
        for (int i = 0; i < 50 && phase() != 12; i++)
        {
            run.set("GameData", "currentPhase", 11);
            run.set("GameData", "shotType", -1);
            setBall(ball, 0, 800, 50, 0, 820, 50);
            ball[4] = 20 << 16;
            run.call("GameData", "updateFrame");
        }
        assertEquals(12, phase());
        assertEquals(firstFrames[run.getInt("GameData", "shotType")], run.getInt("GameData", "batsmanFrame"));
    }

    /** The earlier point (x, y, height), then the current one, in whole units. */
    private static void setBall(int[] ball, int x0, int y0, int z0, int x, int y, int z)
    {
        int[] units = {x, y, z, 0, 0, 0, x0, y0, z0};
        for (int i = 0; i < units.length; i++)
            ball[i] = units[i] << 16;
    }

    /** Menu to the toss by keys: late start "last 5 of 50", a venue, a squad swap; you bat. */
    private void setUpToToss() throws Throwable
    {
        run.press(GameRun.LEFT_SOFT);                   // sound prompt 0 -> main menu 1
        run.awaitScreen(1);
        run.press(GameRun.DOWN, GameRun.FIRE);          // Limited overs
        run.awaitScreen(36);
        run.press(GameRun.DOWN);                        // Down acts as Next
        run.awaitScreen(37);
        run.press(GameRun.LEFT);                        // opponent 1 -> 0 is your team: skipped to 15
        assertEquals(15, lineLengths()[1]);
        run.press(GameRun.DOWN);
        run.awaitScreen(38);
        run.press(GameRun.LEFT, GameRun.LEFT);          // overs 5 -> "last 10 of 50" -> "last 5 of 50"
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(39);
        assertEquals(1, lineLengths()[3]);              // venue list index 1 = venue 0 (venue 0)
        run.press(GameRun.RIGHT);                       // venue list index 2 = venue 1
        run.press(GameRun.UP);                          // Up acts as Back; leaving sets the venue
        run.awaitScreen(38);
        assertEquals(1, run.getInt("GameData", "venue"));
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(39);
        assertEquals(2, lineLengths()[3]);              // the venue shown again is the one chosen
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(40);
        assertEquals(50, run.getInt("GameData", "oversPerInnings"));
        assertEquals(46, run.getInt("GameData", "currentOver"));
        int[] before = ((int[]) run.get("MenuScreen", "slotOrder")).clone();
        run.press(GameRun.DOWN, GameRun.FIRE);          // mark row 1
        run.press(GameRun.DOWN, GameRun.DOWN, GameRun.FIRE);// swap it with row 2
        int[] after = (int[]) run.get("MenuScreen", "slotOrder");
        assertTrue(after[1] == before[2] && after[2] == before[1]);
        run.press(GameRun.RIGHT_SOFT);                  // done: the toss, coin drawn by action 48
        run.awaitScreen(42);
        run.set("MenuScreen", "tossLosingCall", 1);     // the coin lands so that "heads" wins
        run.press(GameRun.FIRE);                        // call heads
        run.awaitScreen(43);
        run.press(GameRun.LEFT_SOFT);
        run.awaitScreen(44);
        run.press(GameRun.FIRE);                        // bat
        run.awaitScreen(41);
        run.press(GameRun.LEFT_SOFT);                   // scorecard -> play
    }

    /** Plays on to the scorecard; Fire leaves the end-of-over view (phase 27). */
    private void awaitScorecard() throws Throwable
    {
        while (GameRun.waitFor(() -> run.getInt("GameData", "gameState") == 16 && phase() == 27
            || run.getInt("GameData", "gameState") == 4 && run.menuScreen() == 41, 40000)
            && run.getInt("GameData", "gameState") == 16)
            run.press(GameRun.FIRE);
        run.awaitScreen(41);
    }

    private void awaitPlay() throws InterruptedException
    {
        assertTrue(GameRun.waitFor(() -> run.getInt("GameData", "gameState") == 16 && phase() == 5, 10000));
    }

    private int phase()
    {
        return run.getInt("GameData", "currentPhase");
    }

    private int[] ints(String name)
    {
        return ((int[]) run.get("GameData", name)).clone();
    }

    private int[] lineLengths()
    {
        return (int[]) run.get("MenuScreen", "lineLengths");
    }
}
