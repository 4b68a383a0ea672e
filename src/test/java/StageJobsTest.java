import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageJobsTest extends GameHost
{
    /**
     * Counts live movers; null slots are skipped.
     */
    private static int active(Mover[] movers)
    {
        int count = 0;
        for (int i = 0; i < movers.length; i++)
        {
            if (movers[i] != null && movers[i].active)
            {
                count++;
            }
        }
        return count;
    }

    @Test
    public void stageOneMovesFiresSpawnsShootsAndPicksUp() throws Exception
    {
        playEasy();
        int x = game.player.x;
        // Holding the right key for 400 ms, about four ticks, moves the ship to the right.
        display().keyPressed(-4);
        Thread.sleep(400);
        display().keyReleased(-4);
        assertTrue(game.player.x > x);
        waitInPlay("the ship's shots", () -> active(game.bullets) > 0);
        waitInPlay("enemies from the stage table", () -> active(game.enemies) > 0);
        waitInPlay("an enemy shot", () -> active(game.enemyShots) > 0);

        // An item 2 drop on the ship heals it by 8 and scores 100.
        game.player.hp = 5;
        int score = game.player.score;
        Mover drop = game.drops[0];
        drop.spawn(game.player.x, game.player.y);
        drop.itemType = 2;
        waitFor("the pickup", () -> !drop.active);
        assertEquals(13, game.player.hp);
        assertEquals(score + 100, game.player.score);

        // Key 1 selects the next stored item, key 3 uses it: item 5 is the barrier.
        game.itemSlots[0] = 3;
        game.itemSlots[1] = 5;
        game.itemCount = 2;
        key(49);
        assertEquals(1, game.selectedItem);
        key(51);
        assertTrue(game.barrierOn);
        // Using the barrier takes it out of the store, leaving one item.
        assertEquals(1, game.itemCount);

        // The home button is key 3 by touch: lifting the finger lets go of it.
        tap(30, 430);
        assertFalse(game.key3Pressed);
    }

    @Test
    public void midBossEscortReplaysUntilItDiesThenTheFinalBossComes() throws Exception
    {
        playEasy();
        // Row 60 of StageOneTable is the stage's mid-boss.
        Mover midBoss = meetBoss(60);
        assertTrue(game.midBossActive);
        // At the end of the escort window the clock goes back to its start while the mid-boss lives.
        game.stageTick = game.stageLoopEnd[0] - 5;
        waitInPlay("the escort window to replay", () -> game.stageTick < game.stageLoopStart[0] + 10);
        assertTrue(midBoss.active);
        // At 1 HP the next hit kills it.
        midBoss.hp = 1;
        waitInPlay("the mid-boss to die", () -> !game.midBossActive);

        Mover finalBoss = meetBoss(139);
        assertTrue(game.finalBossActive);
        // waitInPlay closes the boss dialogue with the left soft key; the wait ends once the clock
        // is past 1630 and no dialogue is open.
        waitInPlay("the boss dialogue", () -> game.stageTick > 1630 && !game.dialogueActive);
        assertTrue(finalBoss.active);
        finalBoss.hp = 1;
        waitInPlay("the final boss to die", () -> game.finalBossDefeated);
        waitInPlay("the stage-clear tally", () -> game.screenState == 4);
    }

    @Test
    public void stageClearTallySavesTheUnlockAndNextStartsStageTwo() throws Exception
    {
        playEasy();
        Mover finalBoss = meetBoss(139);
        // Type 4 is set so the saved loadout can be told from a fresh one, whose type is 0.
        game.player.type = 4;
        finalBoss.hp = 1;
        waitInPlay("the final boss to die", () -> game.finalBossDefeated);
        // Clearing the enemies and fixing both counts makes the kill ratio a known 30 of 40.
        for (int i = 0; i < 24; i++)
        {
            game.enemies[i].active = false;
        }
        game.enemiesTotal = 40;
        game.enemiesKilled = 30;
        waitInPlay("the tally", () -> game.screenState == 4 && game.resultStep > 10);
        // 30 of 40 killed is 75 %, 100 points a percent; the 19 HP left give (19 + 1) * 200.
        assertEquals(75, game.killRatio);
        assertEquals(game.scoreBefore + 7500 + 4000, game.player.score);
        // The first byte rises to 2, unlocking stage 2, and its slot, record 4, takes the ship's
        // type and HP.
        assertArrayEquals(new byte[] {2, 1, 0, 1}, record("plane1", 1));
        byte[] loadout = record("plane1", 4);
        assertEquals(4, readInt(loadout, 0));
        // 19 is the HP that waitInPlay keeps refilling.
        assertEquals(19, readInt(loadout, 36));

        key(-6);
        waitFor("stage 2", () -> game.screenState == 3 && game.gameMode == 2);
    }

    @Test
    public void finalStageClearEntersTheHighScoreAndTheEpilogueReturnsToTheMenu() throws Exception
    {
        // With stage 3 unlocked the list has rows Menu and Stages 1 to 3, so three moves down
        // reach Stage 3.
        game.saveData[0] = 3;
        key(-5);
        key(-2);
        key(-5);
        key(-5);
        keys(-2, 3);
        key(-5);
        waitFor("stage 3", () -> game.screenState == 3 && game.gameMode == 3);
        Mover finalBoss = meetBoss(144);
        // 40000 is set to outscore every entry, so it must land first in the list and at offset 0
        // of record 2.
        game.player.score = 40000;
        finalBoss.hp = 1;
        waitInPlay("the tally", () -> game.screenState == 4 && game.resultStep > 10);
        assertEquals(game.player.score, game.highScores[0]);
        assertEquals(game.player.score, readInt(record("plane1", 2), 0));

        key(-6);
        // After the last stage the left soft key opens the epilogue, dialog mode 2, which ends on
        // the main menu.
        assertEquals(2, game.dialogMode);
        waitFor("the main menu", () -> game.screenState == 2);
        assertFalse(game.dialogueActive);
    }
}
