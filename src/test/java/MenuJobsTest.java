/*
 * Drives the title, the main menu, its dialogs and the sound setting with GameHost's keys and
 * taps, then checks the canvas fields and the "Digeebird" record each step leaves. Main-menu rows
 * are reached by counting cursor moves from row 1, where the menu opens.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuJobsTest extends GameHost
{
    @Test
    public void startLoadsEveryImageAndShowsTheTitle() throws Exception
    {
        // loadImages stops at the first missing image; the last one it loads is images[137].
        assertNotNull(game.images[137]);
        assertEquals("START", game.captionLine2);
        assertEquals("EXIT", game.captionLine1);
        // A fresh "Digeebird" store is seeded with sound on.
        assertArrayEquals(new byte[] {1}, record("Digeebird", 1));
    }

    @Test
    public void titleCursorWrapsAndStartOpensTheMainMenu() throws Exception
    {
        // With two labels, up from row 0 wraps to row 1, and down from there wraps back to 0.
        key(-1);
        assertEquals(1, game.titleCursor);
        key(-2);
        assertEquals(0, game.titleCursor);
        key(-5);
        assertEquals(2, game.screenState);
        assertTrue(game.mainMenuShown);
        assertEquals(1, game.menuCursor);
    }

    @Test
    public void titleExitByTapEndsTheMidlet() throws Exception
    {
        tap(185, 390);
        waitFor("the MIDlet to end", () -> ended(midlet));
    }

    @Test
    public void mainMenuCursorWrapsBackReturnsToTitleAndTapsOpenRows() throws Exception
    {
        key(-5);
        // Seven moves down from row 1 come back to row 1, so the main menu has seven rows, and up
        // from row 1 wraps to row 7.
        keys(-2, 7);
        assertEquals(1, game.menuCursor);
        key(-1);
        assertEquals(7, game.menuCursor);
        key(-7);
        assertEquals(10, game.screenState);
        key(-5);
        // On the main menu this point opens screen 8, while on the title it ends the MIDlet; the
        // bottom-right tap then goes back to screen 2.
        tap(185, 390);
        assertEquals(8, game.screenState);
        tap(330, 620);
        assertEquals(2, game.screenState);
    }

    @Test
    public void quitMenuItemEndsTheMidlet() throws Exception
    {
        key(-5);
        // Up from row 1 wraps to row 7, the last row, which ends the MIDlet.
        key(-1);
        key(-5);
        waitFor("the MIDlet to end", () -> ended(midlet));
    }

    @Test
    public void rightSoftKeyClosesEachMenuDialog() throws Exception
    {
        key(-5);
        key(-5);
        assertTrue(game.playDifficultyOpen);
        key(-7);
        assertFalse(game.playDifficultyOpen);
        // The cursor stays on row 1 after the dialog closes, so one move reaches row 2 and three
        // more reach row 5.
        key(-2);
        key(-5);
        assertTrue(game.loadDifficultyOpen);
        key(-5);
        assertTrue(game.stageSelectOpen);
        key(-7);
        assertFalse(game.stageSelectOpen);
        keys(-2, 3);
        key(-5);
        assertTrue(game.settingsOpen);
        key(-7);
        assertFalse(game.settingsOpen);
        assertEquals(2, game.screenState);
    }

    @Test
    public void soundSettingIsStoredAndReadAtTheNextStart() throws Exception
    {
        // File record stores outlive the restart, so the second start reads what the toggles
        // stored.
        start("file");
        key(-5);
        keys(-2, 4);
        key(-5);
        assertTrue(game.settingsOpen);
        // Each select in the open settings dialog flips the sound byte and stores it at once; two
        // flips end on sound on.
        key(-5);
        assertArrayEquals(new byte[] {0}, record("Digeebird", 1));
        key(-5);
        assertArrayEquals(new byte[] {1}, record("Digeebird", 1));
        start("file");
        assertEquals(Boolean.TRUE, privateField("soundEnabled"));
    }
}
