/*
 * Opens the instructions and about rows of the main menu, which put the MIDlet's MessageCanvas on
 * the display, and checks its scrolling and the ways back to the game canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageScreensTest extends GameHost
{
    private void openMenuItem(int row) throws Exception
    {
        key(-5);
        keys(-2, row - 1);
        key(-5);
        // visibleEnd above 0 means the canvas has laid out its lines, so their fields can be read.
        waitFor("the message screen", () -> display().getCurrent() == midlet.messageCanvas
                && midlet.messageCanvas.visibleEnd > 0);
    }

    @Test
    public void instructionsShowTheHelpTextScrollAndGoBack() throws Exception
    {
        openMenuItem(3);
        MessageCanvas help = midlet.messageCanvas;
        // The help fills the whole 640 px screen and has more lines than fit, so it can scroll.
        assertEquals(640, help.contentHeight);
        assertTrue(help.lineCount > help.visibleEnd);
        key(-2);
        assertEquals(1, help.firstLine);
        // Dragging the finger up by 80 px scrolls one line further on.
        display().pointerPressed(180, 500);
        display().pointerDragged(180, 420);
        display().pointerReleased(180, 420);
        waitFor("the drag to scroll", () -> help.firstLine == 2);
        key(-1);
        assertEquals(1, help.firstLine);
        tap(330, 620);
        waitFor("the game screen", () -> display().getCurrent() == game);
        assertEquals(2, game.screenState);
    }

    @Test
    public void aboutShowsItsLinesAndBackReturns() throws Exception
    {
        openMenuItem(6);
        MessageCanvas about = midlet.messageCanvas;
        assertEquals("Developed by:", about.lines[0]);
        // Every about line fits, so nothing scrolls.
        assertEquals(about.lineCount, about.visibleEnd);
        key(-7);
        waitFor("the game screen", () -> display().getCurrent() == game);
        assertSame(game, display().getCurrent());
    }
}
