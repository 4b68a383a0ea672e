import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts NationOnFire in MicroEmulator's headless host (360x640, record stores in memory, the
 * game's classes loaded by the system class loader so their fields can be read) and sends it key
 * and pointer events as the host does. Each test gets a fresh MIDlet on the title screen.
 */
public abstract class GameHost
{
    protected NationOnFire midlet;
    protected GameCanvas game;

    @Before
    public void startMidlet() throws Exception
    {
        // In-memory stores are empty at each start, so every test sees freshly seeded records.
        start("memory");
    }

    /** Starts a new MIDlet with record stores kept in memory or in files (under user.home). */
    protected void start(String recordStores) throws Exception
    {
        // The earlier MIDlet's loop keeps running, so it is parked before another one starts.
        parkMidlet();
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", recordStores,
                "--resizableDevice", "360", "640", "NationOnFire"});
        // Kept so that the wait below cannot mistake the MIDlet already running for the new one.
        final NationOnFire previous = midlet;
        waitFor("the title screen", () -> {
            Object current = MIDletBridge.getCurrentMIDlet();
            if (current == previous || !(current instanceof NationOnFire))
            {
                return false;
            }
            GameCanvas canvas = ((NationOnFire) current).gameCanvas;
            // The title takes keys once run() has loaded the last image and started the first
            // level (gameMode 1).
            return canvas != null && canvas.screenState == 10 && canvas.images[137] != null && canvas.gameMode == 1;
        });
        midlet = (NationOnFire) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameCanvas;
        // startLevel goes on for a moment after it sets gameMode.
        Thread.sleep(300);
    }

    @After
    public void parkMidlet()
    {
        // The game loop never ends; screen 9 only sleeps, so the next MIDlet runs alone.
        if (game != null)
        {
            game.screenState = 9;
        }
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    protected static void waitFor(String what, Condition condition) throws Exception
    {
        // A 30 s limit turns a hang into a failure; the condition is polled every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Title START, Play, Easy, then '*' through the intro story: stage 1 runs. */
    protected void playEasy() throws Exception
    {
        key(-5);
        key(-5);
        key(-5);
        waitFor("the intro story", () -> game.dialogueActive);
        key(42);
        waitFor("the stage", () -> !game.dialogueActive);
    }

    /**
     * Waits while the stage plays on, keeping the ship's HP full so that the stand-in enemies
     * cannot end the run, and skipping the boss dialogue with the left soft key.
     */
    protected void waitInPlay(String what, Condition condition) throws Exception
    {
        // Stage play needs longer, 60 s.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Set to 19 every 20 ms; 19 is the HP a fresh save slot holds.
            game.player.hp = 19;
            // Only the boss dialogue (mode 1) is skipped; the story (mode 0) and the epilogue
            // (mode 2) are left to the tests.
            if (game.dialogueActive && game.dialogMode == 1)
            {
                key(-6);
            }
            Thread.sleep(20);
        }
    }

    /** The boss on screen: the live enemy with the invincible flag, or null. */
    protected Mover boss()
    {
        // 24 enemy slots; the first match is returned.
        for (int i = 0; i < 24; i++)
        {
            if (game.enemies[i].active && game.enemies[i].invincible && !game.enemies[i].stopped)
            {
                return game.enemies[i];
            }
        }
        return null;
    }

    /** Jumps the stage clock to just before a timeline row and waits for the boss it brings. */
    protected Mover meetBoss(int row) throws Exception
    {
        // Row pointer and clock move together, so the row comes up 10 ticks after the jump.
        game.spawnRow = row;
        // gameMode 1..3 is the stage, so stage 1 reads stageSpawnTimes[0].
        game.stageTick = game.stageSpawnTimes[game.gameMode - 1][row] - 10;
        waitInPlay("the boss of row " + row, () -> boss() != null);
        return boss();
    }

    protected static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and holds a key for two game ticks, as a player does. */
    protected static void key(int keyCode) throws Exception
    {
        display().keyPressed(keyCode);
        // 200 ms held is two game ticks; the 150 ms after release lets the game act before the
        // next check.
        Thread.sleep(200);
        display().keyReleased(keyCode);
        Thread.sleep(150);
    }

    protected static void keys(int keyCode, int times) throws Exception
    {
        for (int i = 0; i < times; i++)
        {
            key(keyCode);
        }
    }

    protected static void tap(int x, int y) throws Exception
    {
        display().pointerPressed(x, y);
        // Press and release come with no gap; the game then gets 250 ms.
        display().pointerReleased(x, y);
        Thread.sleep(250);
    }

    protected static boolean ended(NationOnFire midlet)
    {
        // The bridge's current MIDlet changes once this one has ended.
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    protected Object privateField(String name) throws Exception
    {
        java.lang.reflect.Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    protected static int readInt(byte[] data, int offset)
    {
        // Big-endian; & 0xFF stops sign extension, e.g. 0, 0, 1, 44 reads as 300.
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
    }

    protected static void writeRecord(String store, int id, byte[] data) throws Exception
    {
        // false: the store must already exist, else RecordStoreNotFoundException.
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try
        {
            rs.setRecord(id, data, 0, data.length);
        }
        finally
        {
            // Closed even when the write throws, so opens and closes stay paired.
            rs.closeRecordStore();
        }
    }

    protected static byte[] record(String store, int id) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try
        {
            return rs.getRecord(id);
        }
        finally
        {
            rs.closeRecordStore();
        }
    }
}
