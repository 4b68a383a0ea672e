import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; owns the shared display, the font and both canvases, and switches the
 * display between the game and message screens.
 */
public class NationOnFire extends MIDlet 
{
	public int         stage;  

    public final static int STAGE_GAME_RETRY				= 13;

    public int              screenWidth;
    public int              screenHeight;
    public MessageCanvas    messageCanvas;
    public GameCanvas       gameCanvas = null;    
    public Display          display;
    public BitmapFont       bitmapFont;
    
  
    public NationOnFire()
    {
        display = Display.getDisplay(this);
        gameCanvas = null;
        
        System.out.println("iam NationOnFire()");
        bitmapFont = new BitmapFont(this);
        messageCanvas = new MessageCanvas(this);
        display.setCurrent(gameCanvas);
    }
    
    
    public void startApp() 
    {
        // The game canvas is built lazily on the first startApp, so a resume after pauseApp only
        // brings the existing canvas back instead of restarting it.
        if (gameCanvas == null)
        {
            gameCanvas = new GameCanvas(this, bitmapFont);
            display.setCurrent(gameCanvas);
            gameCanvas.start();
        }
        else
        {
            // A resume restores the screen that pauseApp saved; the canvas is still the current one.
            gameCanvas.start();
        }
    }
    
    
    public void pauseApp() 
    {
        if (gameCanvas != null)
        {
            // Pauses the game screen and clears its held keys before the platform is told the app is paused.
            gameCanvas.pauseGame();
        }
        
        notifyPaused();
    }

    
    public void destroyApp(boolean unconditional) 
    {      
    }


    public void initCanvas(Canvas canvas) 
    {
        // Full-screen mode is set before reading the size, so screenWidth and screenHeight cover
        // the whole screen.
        canvas.setFullScreenMode(true);

        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
    }
}
