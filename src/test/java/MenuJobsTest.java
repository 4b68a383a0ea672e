import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuJobsTest extends GameHost
{
    @Test
    public void startLoadsEveryImageAndReachesTheTitle() throws Exception
    {
        // loadImages stops at the first missing image; the last one it loads is images[137].
        assertTrue(game.images[137] != null);
        assertEquals(10, game.screenState);
    }

    @Test
    public void titleStartOpensTheMainMenu() throws Exception
    {
        key(-5);
        assertEquals(2, game.screenState);
        assertTrue(game.exitRequested);
    }
}
