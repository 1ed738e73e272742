import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest
{
    @Test
    public void startReachesTheFirstMenuScreen() throws Exception
    {
        GameRun run = GameRun.startToMenu();
        assertEquals(0, run.menuScreen());
        assertTrue(run.loopAlive());
    }
}
