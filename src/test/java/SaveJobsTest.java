/*
 * Checks the "plane1" record store: its seeded records, loading a saved stage slot through the
 * Load menu, and the high scores written when the ship dies; the score screen is also opened from
 * both menus. Record 2 holds five big-endian high scores, four bytes each, and records 3 to 8 hold
 * slot loadouts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveJobsTest extends GameHost
{
    /**
     * Packs up to ten ints big-endian into a 40-byte loadout, the layout readInt reads back;
     * values not given stay 0.
     */
    private static byte[] loadout(int... values)
    {
        byte[] data = new byte[40];
        for (int i = 0; i < values.length; i++)
        {
            data[4 * i] = (byte) (values[i] >> 24);
            data[4 * i + 1] = (byte) (values[i] >> 16);
            data[4 * i + 2] = (byte) (values[i] >> 8);
            data[4 * i + 3] = (byte) values[i];
        }
        return data;
    }

    @Test
    public void freshStoreIsSeededWithStageOneUnlockedAndEmptySlots() throws Exception
    {
        assertArrayEquals(new byte[] {1, 1, 0, 1}, record("plane1", 1));
        assertArrayEquals(new byte[20], record("plane1", 2));
        for (int id = 3; id <= 8; id++)
        {
            // Each empty slot is zero except its last int, 19 HP.
            assertArrayEquals(loadout(0, 0, 0, 0, 0, 0, 0, 0, 0, 19), record("plane1", id));
        }
    }

    @Test
    public void loadListsOnlyUnlockedStagesAndStartsTheChosenOneWithItsLoadout() throws Exception
    {
        // Stage 2 of Easy is unlocked, and its slot (record 4) holds weapon level 2, items 3 and
        // 5, item 1 selected and 12 HP.
        game.saveData[0] = 2;
        writeRecord("plane1", 4, loadout(2, 500, 3, 5, 0, 0, 0, 2, 1, 12));
        key(-5);
        key(-2);
        key(-5);
        assertTrue(game.loadDifficultyOpen);
        key(-5);
        assertTrue(game.stageSelectOpen);
        // The rows are Menu, Stage 1, Stage 2: the cursor wraps after the last unlocked stage.
        keys(-2, 3);
        assertEquals(0, game.stageCursor);
        // The Menu row only closes the list.
        key(-5);
        assertFalse(game.stageSelectOpen);
        assertEquals(2, game.screenState);

        // The main-menu cursor still rests on Load, so two selects reopen the list at Menu and two
        // moves down reach Stage 2.
        key(-5);
        key(-5);
        keys(-2, 2);
        key(-5);
        waitFor("stage 2", () -> game.screenState == 3 && game.gameMode == 2);
        assertEquals(2, game.player.type);
        assertEquals(12, game.player.hp);
        // The 500 in the slot's second int is not carried over: the score starts at 0.
        assertEquals(0, game.player.score);
        assertEquals(3, game.itemSlots[0]);
        assertEquals(5, game.itemSlots[1]);
        assertEquals(2, game.itemCount);
        assertEquals(1, game.selectedItem);
    }

    @Test
    public void deathShowsTheMenuWithoutContinueAndEntersTheHighScore() throws Exception
    {
        game.highScores = new int[] {500, 300, 200, 100, 50};
        playEasy();
        game.player.score = 300;
        game.player.hp = 2;
        Mover shot = game.enemyShots[39];
        // A 5-damage shot placed on the ship is more than its 2 HP, so the next hit destroys it.
        shot.spawn(game.player.x, game.player.y);
        shot.type = 1;
        shot.damage = 5;
        shot.halfWidth = 4;
        shot.halfHeight = 4;
        waitFor("the game-over menu", () -> game.shipDestroyed && game.pauseMenuOpen);
        // A score equal to an entry goes below it; the last entry drops out.
        assertArrayEquals(new int[] {500, 300, 300, 200, 100}, game.highScores);
        // The third entry of record 2 starts at byte offset 8.
        assertEquals(300, readInt(record("plane1", 2), 8));
        // Without a continue row the cursor starts at row 1, and up wraps to row 7 as on the main
        // menu.
        assertEquals(1, game.menuCursor);
        key(-1);
        assertEquals(7, game.menuCursor);
    }

    @Test
    public void scoreScreenOpensFromBothMenusAndBackReturns() throws Exception
    {
        key(-5);
        keys(-2, 3);
        key(-5);
        assertEquals(8, game.screenState);
        key(-7);
        assertEquals(2, game.screenState);

        // Back from the main menu reaches the title, where playEasy begins.
        key(-7);
        playEasy();
        key(-7);
        // Four moves down from row 0 of the in-game menu reach the score screen, and back returns
        // to play on screen 3.
        keys(-2, 4);
        key(-5);
        assertEquals(8, game.screenState);
        key(-7);
        assertEquals(3, game.screenState);
    }
}
