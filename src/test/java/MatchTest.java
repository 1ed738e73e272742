import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Arrays;

import org.junit.Test;

/** Limited-overs match (screenMode 1): set-up, toss, play, result, and the save in ic_ltd. */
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
        int[] runs = ints("bowlerTypes");
        assertTrue(runs[0] >= 200 && runs[0] <= 350);
        assertEquals(runs[0], Arrays.stream(((int[][]) run.get("GameData", "ballScores"))[0]).sum());
        assertEquals(46, run.getInt("GameData", "runCount"));
        // Near the end: the last ball of your innings. You bat it; the computer bowls.
        run.set("GameData", "runCount", 50);
        run.set("GameData", "bowlerChoices", 1);
        awaitScorecard();                               // the scorecard after the innings
        assertEquals(1, run.getInt("GameData", "currentField"));
        runs = ints("bowlerTypes");
        int[] wickets = ints("tmpPlayerStats");
        // The second innings starts at over 46 too, its first 45 overs invented short of the target.
        assertTrue(runs[0] - runs[1] >= 10 && runs[0] - runs[1] <= 15);
        assertEquals(46, run.getInt("GameData", "runCount"));

        // After a restart, screen 3 offers the saved match; continuing restores it.
        run = GameRun.restart();
        run.awaitMenu();
        press(GameRun.LEFT_SOFT);
        await(1);
        press(GameRun.DOWN, GameRun.FIRE);              // Limited overs
        await(3);
        press(GameRun.FIRE);                            // Continue
        await(45);                                      // you bowl: choose the bowler
        assertArrayEquals(runs, ints("bowlerTypes"));
        assertArrayEquals(wickets, ints("tmpPlayerStats"));
        assertEquals(46, run.getInt("GameData", "runCount"));
        assertEquals(1, run.getInt("GameData", "currentField"));
        press(GameRun.LEFT_SOFT);
        await(46);                                      // the field
        press(GameRun.LEFT_SOFT);
        await(41);
        press(GameRun.LEFT_SOFT);
        awaitPlay();
        // The last ball of the match: you bowl it. Left/Right pick the delivery position.
        int slot = run.getInt("GameData", "aimSlot");
        press(slot < 2 ? GameRun.RIGHT : GameRun.LEFT);
        assertTrue(run.getInt("GameData", "aimSlot") != slot);
        run.set("GameData", "runCount", 50);
        run.set("GameData", "bowlerChoices", 1);
        // A boundary, as the ball's flight scores it (checkBallScored, far out after 2 bounces):
        // four runs and the four banner; the ball counts, so it ends the over and the match.
        int[] ball = (int[]) run.get("GameData", "cameraPos");
        ball[0] = 6000 << 16;
        ball[9] = 2;
        run.call("GameData", "checkBallScored");
        assertEquals(runs[1] + 4, ints("bowlerTypes")[1]);
        assertEquals(1, run.getInt("GameData", "blinkTimer"));
        awaitScorecard();
        assertEquals(2, run.getInt("GameData", "currentField"));
        assertEquals(runs[0], ints("bowlerTypes")[0]);
        assertEquals(runs[1] + 4, ints("bowlerTypes")[1]);   // short of the target: you win
        press(GameRun.LEFT_SOFT);
        await(55);
        assertEquals(0, run.getInt("MenuScreen", "tournamentState"));
    }

    @Test
    public void newGameOverwritesTheSavedMatch() throws Throwable
    {
        run = GameRun.startToMenu();
        run.set("MenuScreen", "screenMode", 1);
        run.set("GameData", "dialogOpen", true);        // a match in progress, as a ball saves it
        run.call("MenuScreen", "saveRecords", 2);
        press(GameRun.LEFT_SOFT);
        await(1);
        press(GameRun.DOWN, GameRun.FIRE);
        await(3);                                       // offered to continue
        press(GameRun.DOWN, GameRun.FIRE);              // New game
        await(34);
        press(GameRun.LEFT_SOFT);                       // yes: the save is overwritten
        await(36);
        press(GameRun.RIGHT_SOFT);
        await(1);
        press(GameRun.DOWN, GameRun.FIRE);
        await(36);                                      // no saved match any more: set-up
    }

    /** Menu to the toss by keys: late start "last 5 of 50", a venue, a squad swap; you bat. */
    private void setUpToToss() throws Throwable
    {
        press(GameRun.LEFT_SOFT);                       // sound prompt 0 -> main menu 1
        await(1);
        press(GameRun.DOWN, GameRun.FIRE);              // Limited overs
        await(36);
        press(GameRun.DOWN);                            // Down acts as Next
        await(37);
        press(GameRun.LEFT);                            // opponent 1 -> 0 is your team: skipped to 15
        assertEquals(15, lineLengths()[1]);
        press(GameRun.DOWN);
        await(38);
        press(GameRun.LEFT, GameRun.LEFT);              // overs 5 -> "last 10 of 50" -> "last 5 of 50"
        press(GameRun.LEFT_SOFT);
        await(39);
        assertEquals(1, lineLengths()[3]);              // venue list index 1 = venue 0 (bestA 0)
        press(GameRun.RIGHT);                           // venue list index 2 = venue 1
        press(GameRun.UP);                              // Up acts as Back; leaving sets the venue
        await(38);
        assertEquals(1, run.getInt("GameData", "bestA"));
        press(GameRun.LEFT_SOFT);
        await(39);
        assertEquals(2, lineLengths()[3]);              // the venue shown again is the one chosen
        press(GameRun.LEFT_SOFT);
        await(40);
        assertEquals(50, run.getInt("GameData", "fieldPosition"));
        assertEquals(46, run.getInt("GameData", "runCount"));
        int[] before = ((int[]) run.get("MenuScreen", "slotOrder")).clone();
        press(GameRun.DOWN, GameRun.FIRE);              // mark row 1
        press(GameRun.DOWN, GameRun.DOWN, GameRun.FIRE);// swap it with row 2
        int[] after = (int[]) run.get("MenuScreen", "slotOrder");
        assertTrue(after[1] == before[2] && after[2] == before[1]);
        press(GameRun.RIGHT_SOFT);                      // done: the toss, coin drawn by action 48
        await(42);
        run.set("MenuScreen", "optionIndex", 1);        // the coin lands so that "heads" wins
        press(GameRun.FIRE);                            // call heads
        await(43);
        press(GameRun.LEFT_SOFT);
        await(44);
        press(GameRun.FIRE);                            // bat
        await(41);
        press(GameRun.LEFT_SOFT);                       // scorecard -> play
    }

    /** Plays on to the scorecard; Fire leaves the end-of-over view (phase 27). */
    private void awaitScorecard() throws Throwable
    {
        while (GameRun.waitFor(() -> run.getInt("GameData", "gameState") == 16 && phase() == 27
            || run.getInt("GameData", "gameState") == 4 && run.menuScreen() == 41, 40000)
            && run.getInt("GameData", "gameState") == 16)
            press(GameRun.FIRE);
        await(41);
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

    private void await(int screen) throws InterruptedException
    {
        if (!GameRun.waitFor(() -> run.getInt("GameData", "gameState") == 4 && run.menuScreen() == screen
                && run.getInt("MenuScreen", "navMode") == 0, 40000))
            throw new AssertionError("screen " + screen + " not reached: " + run.menuScreen());
        Thread.sleep(200);
    }

    /** Key presses through a method handle: repeated reflective calls fail in the MIDlet loader. */
    private void press(int... keys) throws Throwable
    {
        for (int key : keys)
            for (String event : new String[] {"keyPressed", "keyReleased"})
            {
                MethodHandles.publicLookup().findVirtual(run.canvas().getClass(), event,
                    MethodType.methodType(void.class, int.class)).invoke(run.canvas(), key);
                Thread.sleep(150);
            }
    }
}
