import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest
{
    @Test
    public void startReachesTheFirstMenuScreen() throws Exception
    {
        GameRun.start();
        assertTrue("menu state", GameRun.waitFor(() -> GameData.gameState == 4, 30000));
        assertEquals(0, GameRun.menuScreen());
        assertTrue(GameRun.loopAlive());
    }
}
