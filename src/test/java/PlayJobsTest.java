/*
 * Starts stage 1 from the Play menu and checks the intro story, the in-game menu on the right soft
 * key, and the pause and resume the platform sends to the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayJobsTest extends GameHost
{
    @Test
    public void playEasyTellsTheStoryThenStageOneRuns() throws Exception
    {
        key(-5);
        key(-5);
        assertTrue(game.playDifficultyOpen);
        // Selecting Easy switches to screen 3 and opens the intro story before the stage clock
        // runs.
        key(-5);
        assertEquals(3, game.screenState);
        assertEquals(0, game.saveData[2]);
        waitFor("the intro story", () -> game.dialogueActive && game.dialogMode == 0);
        // The story is laid out by the message screen for the game's 166 px story window.
        for (int i = 0; i < midlet.messageCanvas.lineCount; i++)
        {
            assertTrue(game.storyLines[i], BitmapFont.getStringWidth(game.storyLines[i]) <= 166);
        }
        // The left soft key skips the whole story, and storyLines is released with it.
        key(-6);
        waitFor("stage 1", () -> !game.dialogueActive);
        assertNull(game.storyLines);
        int tick = game.stageTick;
        waitFor("the stage clock", () -> game.stageTick > tick + 5);
        assertEquals(1, game.gameMode);
    }

    @Test
    public void inGameMenuAndSystemPauseStopAndResumePlay() throws Exception
    {
        playEasy();
        key(-7);
        assertTrue(game.pauseMenuOpen);
        assertEquals(0, game.menuCursor);
        int stopped = game.stageTick;
        // 300 ms spans about three game ticks, so an unchanged clock shows play has halted.
        Thread.sleep(300);
        assertEquals(stopped, game.stageTick);
        key(-5);
        assertFalse(game.pauseMenuOpen);
        waitFor("play to go on", () -> game.stageTick > stopped);

        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(9, game.screenState);
        // After the platform resumes, play comes back behind the open in-game menu, so the clock
        // moves only once its row 0 is chosen.
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(3, game.screenState);
        assertTrue(game.pauseMenuOpen);
        key(-5);
        int resumed = game.stageTick;
        waitFor("play to go on", () -> game.stageTick > resumed);
    }
}
