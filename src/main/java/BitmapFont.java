// Plain replacement for the game's text drawer: draws and measures with one MIDP system font,
// because no glyph image exists among the resources.
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class BitmapFont
{
    /**
     * Drawing and measuring share this one font, so widths from getStringWidth match what
     * drawString puts on screen.
     */
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public BitmapFont(MIDlet midlet)
    {
    }

    /**
     * Draws s in the colour already set on g. An anchor of 0 means TOP | LEFT.
     */
    public static void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        // A null string draws nothing and leaves the font of g as it was.
        if (s == null)
        {
            return;
        }
        g.setFont(font);
        g.drawString(s, x, y, anchor);
    }

    public static int getStringWidth(String s)
    {
        if (s == null)
        {
            // A null string measures 0 px.
            return 0;
        }
        return font.stringWidth(s);
    }

    public static int getCharWidth(char c)
    {
        return font.charWidth(c);
    }
}
