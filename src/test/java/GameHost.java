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
        start("memory");
    }

    /** Starts a new MIDlet with record stores kept in memory or in files (under user.home). */
    protected void start(String recordStores) throws Exception
    {
        parkMidlet();
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", recordStores,
                "--resizableDevice", "360", "640", "NationOnFire"});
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

    protected static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and holds a key for two game ticks, as a player does. */
    protected static void key(int keyCode) throws Exception
    {
        display().keyPressed(keyCode);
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
        display().pointerReleased(x, y);
        Thread.sleep(250);
    }

    protected static boolean ended(NationOnFire midlet)
    {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    protected Object privateField(String name) throws Exception
    {
        java.lang.reflect.Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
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
