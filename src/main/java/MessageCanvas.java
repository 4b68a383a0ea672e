/*
 * Shows a block of word-wrapped text in a rounded panel on a full-screen canvas, with an optional
 * background and a Back button image. layoutMessage and setMessage split a string into the lines
 * array and reset scrolling, and ensureLineCapacity grows that array. paint draws from firstLine
 * downward and records visibleEnd, which keyPressed reads to decide whether DOWN may scroll
 * further. Pointer taps and drags are turned into keyPressed calls, so touch and keys share one
 * path. Images are loaded in showNotify and dropped in hideNotify, so they are null while the
 * canvas is hidden.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageCanvas extends Canvas
{
    /**
     * Number of filled entries in lines once a layout finishes (never below 1 after any layout),
     * so the 0 case in paint only occurs before the first layout.
     */
    public int lineCount;
    /**
     * Index of the top line drawn; layout resets it to 0 and UP/DOWN move it by one.
     */
    public int firstLine;
    public int totalLines;
    /**
     * One past the last line index paint drew; only the multi-line branch writes it.
     */
    public int visibleEnd;

    /**
     * paint draws only while this is 0; any other value leaves the frame blank.
     */
    public int state;

    public String text = "No Data ";
    public String title;
    /**
     * The last message laid out; showNotify lays it out again for the size shown.
     */
    public String message;
    /**
     * Starts with five slots and grows by three each time it fills; slots past lineCount can still
     * hold text from an earlier, longer layout.
     */
    public String []lines = { null, null, null, null, null, };
    public Font font;
    public Image backgroundImage;
    public Image buttonImage;
    public Command backCommand;
	public Command actionCommand;
    /**
     * Field initialisers run before the constructor body, which replaces these values with the
     * size recorded by app.initCanvas.
     */
    public int height = getHeight();
    public int width = getWidth();
    public int contentWidth;
    public int contentHeight;
    public NationOnFire app;
    /**
     * A press counts as Back only when x > 300 and y > 580, both strictly.
     */
    public int backTapX = 300;
    public int backTapY = 580;
    public int backButtonX = 320;
    public int backButtonY = 620;
    public int panelX = 5;
    public int panelY = 250;
    public int panelWidth = 350;
    public int panelHeight = 225;
    public int arcWidth = 20;
    public int arcHeight = 20;
    public int textTopY = 280;
    public int lineHeight = 20;
    /**
     * Only half of this is used, to move the "No Data" text down by 3 pixels.
     */
    public int lineY = 6;
    public CommandListener commandListener;
    public boolean dragFlag = false;
    /**
     * Set on each press and not on drags, so every drag event more than 50 pixels from the press
     * point scrolls again.
     */
    public int lastPointerY=0;

    public MessageCanvas(NationOnFire app)
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        font.getHeight();
        this.app = app;
        // initCanvas switches to full-screen mode before reading the size, so the copied width and
        // height are the full-screen ones.
        app.initCanvas(this);
        title = "";
        width = app.screenWidth;
        height = app.screenHeight;
        contentWidth = width;
        contentHeight = height;
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    public final void paint(Graphics g)
    {
    	
        switch (state) {
        case 0:
            try {
               
                int y = textTopY;
                if (backgroundImage != null) {
                	g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);	
                }

                g.setColor(0, 154, 162);
                g.fillRoundRect(panelX, panelY, panelWidth,
                        panelHeight, arcWidth, arcHeight);
                if (title != null)
                {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                }
                
                g.setFont(font);
                g.setColor(255, 255, 255);

                if (lineCount == 0)
                {
                    // Centred on contentWidth: with contentWidth 360 and a text width of 80, x =
                    // (360 - 80) / 2 = 140.
                    BitmapFont.drawString(g, text, (contentWidth - BitmapFont.getStringWidth(text)) / 2, y + (lineY / 2),Graphics.TOP | Graphics.LEFT);
                }
                else if (lineCount == 1)
                {
                	// 1개의 줄에 내용이 하나인경우 실행됨.
                    
                    BitmapFont.drawString(g, lines[0], (contentWidth - BitmapFont.getStringWidth(lines[0])) / 2, y, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    g.setColor(255, 255, 255);

                    int line = firstLine;
                    // 화면 아래 여백 위까지 들어가는 줄만 그립니다.
                    
                    while (line < lineCount && (y + lineHeight) < contentHeight - 10)
                    {
                    	
                        {
                            // In the retry stage no text is drawn, yet y and line still advance,
                            // so visibleEnd counts the lines as if they had been drawn.
                            if (app.stage != NationOnFire.STAGE_GAME_RETRY)
                            {
                                // Centred on width, which showNotify sets to the shown width,
                                // while contentWidth is put back to its earlier value after
                                // layout.
                                BitmapFont.drawString(g, lines[line], (width - BitmapFont.getStringWidth(lines[line]))/ 2, y,Graphics.TOP | Graphics.LEFT);
                            }
                            
                            y += lineHeight;
                            line++;
                        }
                    }

                    visibleEnd = line;
                    g.drawImage(buttonImage, backButtonX, backButtonY, 0);
                    BitmapFont.drawString(g, "Back", backButtonX, backButtonY,0);
                    // Returning here means the offset Back image below is drawn only when the text
                    // has zero or one line.
                    return;
                }
                // Back 명령이 있으면 버튼 이미지를 그립니다.
                if (backCommand != null) 
                {
                	System.out.println("i am back");
                    if (backCommand.getLabel().toUpperCase().equals("BACK")) {
                    	g.drawImage(buttonImage, backButtonX - 25, backButtonY - 20, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }

                return;
            }
            catch (Exception ex) {
                // Any exception while drawing ends the frame without drawing the rest.
                return;
            }

        default:
            return;
        }
    }

    public final void pointerPressed(int x, int y) {
    	// 터치스크린에서 눌린 y좌표를 담습니다.
    	lastPointerY = y;
    	System.out.println("pointerPressed=x : "+x + " "+y);    	
        // Routing the corner tap through keyPressed(-7) makes it behave exactly like the Back soft
        // key.
        if (x > backTapX && y > backTapY) {
        	System.out.println("x="+x + "  y="+y);    	
            // 밑에 백키를 눌렀을때, Back을 실행시킨다.
            keyPressed(-7);
        }

    }

	public final void pointerDragged(int x, int y) {
		// 드래그 거리에 따라 위/아래로 스크롤합니다.

		System.out.println("pointerDragged x : " + x + " " + y+"=dragFlag="+dragFlag);
		// Example: press at y=400, drag to y=340; 400 - 340 = 60 > 50, so key code -2 is sent;
		// keyPressed resolves both codes through getGameAction.
		if (lastPointerY - y > 50) {
			keyPressed(-2);
		} else if (y - lastPointerY > 50) {
			keyPressed(-1);
		}
	}

    /**
     * Clears a slot only when the same Command object is passed; any other command is ignored.
     */
    public final void removeCommand(Command cmd)
    {
        if (cmd == actionCommand)
        {
            actionCommand = null;
        }
        else if (cmd == backCommand)
        {
            backCommand = null;
        }
    }

    /**
     * BACK, CANCEL and EXIT fill backCommand and every other type fills actionCommand; each slot
     * keeps one command, so a later add replaces the earlier one. Neither method calls super, so
     * commands reach the code only through keyPressed.
     */
    public final void addCommand(Command cmd)
    {
        int cmdType = cmd.getCommandType();   
        if (cmdType ==  Command.BACK ||
            cmdType ==  Command.CANCEL ||
            cmdType ==  Command.EXIT)
        {
            backCommand = cmd;
        }
        else
        {
            actionCommand = cmd;
        }
    }

    public final void setCommandListener(CommandListener l)
    {
        commandListener = l;
    }

    public final void layoutMessage(String message)
    {      
        this.message = message;
        int wordWidth = 0;
        int lineWidth = 0;
        int start = 0;
        //contentWidth은 화면의 실제 너비를 가져옵니다.
        int maxWidth = contentWidth - BitmapFont.getStringWidth("M") - 30;
        
        lineCount = 0;
        firstLine = 0;
        lines[lineCount] = "";
        
        boolean afterSpace = false;
        
        // The appended space makes the last word end in the space branch, so it is added to lines
        // like any other word.
        message = message + " ";
        char []chars = message.toCharArray();

        System.out.println("Message "+message);
        for (int i = 0; i < chars.length; i++)
        {
            // wordWidth includes the current character, so the overflow test checks whether this
            // character would still fit.
            wordWidth += BitmapFont.getCharWidth(chars[i]);
            
            System.out.println(chars[i]);
            // 엔터를 만나면 엔터 앞까지 잘라서 다음 줄로 넘깁니다.
            if (chars[i] == '\r' || chars[i] == '\n')
            {
            	lines[lineCount] += new String(chars, start, i - start);
                lineCount++;
                ensureLineCapacity(lineCount);
                lines[lineCount] = "";
                wordWidth = 0;
                lineWidth = 0;
                // A carriage return and line feed together end one line.
                if (chars[i] == '\r' && chars[i + 1] == '\n') i++;
                // Because the message always ends with the added space, chars[i + 1] exists
                // whenever a '\r' is found; start then skips past the break character or
                // characters.
                start = i + 1;
            }
           
            // 뒤에부분이 공백이면 action을 취해줍니다.
            else if (chars[i] == ' ')
            {
                lines[lineCount] += new String(chars, start, i - start) + " ";
                wordWidth = 0;
                // After a space, lineWidth holds the width already on the line and wordWidth restarts for the
                // next word.
                lineWidth = BitmapFont.getStringWidth(lines[lineCount]);
                start = i + 1;
                // Marks that the current line already holds a whole word, so a word that overflows
                // can be moved down instead of split.
                afterSpace = true;
            }
            
            
            // 최대너비를 파악해서 해당 너비에서 실행합니다. 
            else if ((wordWidth + lineWidth) > maxWidth)
            {
            	// 공백 뒤라면 현재 단어를 다음 줄로 넘깁니다.
                if (afterSpace)
                {
                    lineCount++;
                    ensureLineCapacity(lineCount);
                    lines[lineCount] = new String(chars, start, i - start);
                    afterSpace = false;
                }
                else
                {
                    // With no earlier word on the line, the word is longer than a line and is
                    // split: characters before i end this line and i starts an empty one.
                    lines[lineCount] += new String(chars, start, i - start);
                    lineCount++;
                    ensureLineCapacity(lineCount);
                    lines[lineCount] = "";
                }

                wordWidth = BitmapFont.getCharWidth(chars[i]);
                lineWidth = BitmapFont.getStringWidth(lines[lineCount]);
                // start = i keeps the character that overflowed with the text that follows it.
                start = i;
            }
        }

        // Turns the last index into a count; "a b" finishes on index 0, giving 1 line, and "a\n"
        // gives 2 because the added space forms a second line.
        lineCount++;
        // Keeps lines.length greater than lineCount after layout.
        ensureLineCapacity(lineCount);
        totalLines = lineCount;
    }
//////////////////////////////////////////////////////////////////////////////////////////
    
    public final String [] setMessage(String message)
    {
        System.out.println("setMessage");
        this.message = message;
        int wordWidth = 0;
        int lineWidth = 0;
        int start = 0;
        
        //contentWidth은 화면의 실제 너비를 가져옵니다.
        int maxWidth = contentWidth - BitmapFont.getStringWidth("M") - 30;


        lineCount = 0;
        firstLine = 0;
        lines[lineCount] = "";
        
        boolean afterSpace = false;
        
        message = message + " ";
        char []chars = message.toCharArray();

        System.out.println("Message "+message);
        for (int i = 0; i < chars.length; i++)
        {
            wordWidth += BitmapFont.getCharWidth(chars[i]);
            
            System.out.println(chars[i]);
            // 엔터를 만나면 엔터 앞까지 잘라서 다음 줄로 넘깁니다.
            if (chars[i] == '\r' || chars[i] == '\n')
            {
            	lines[lineCount] += new String(chars, start, i - start);
                lineCount++;
                ensureLineCapacity(lineCount);
                lines[lineCount] = "";
                wordWidth = 0;
                lineWidth = 0;
                // A carriage return and line feed together end one line.
                if (chars[i] == '\r' && chars[i + 1] == '\n') i++;
                start = i + 1;
            }
           
            // 뒤에부분이 공백이면 action을 취해줍니다.
            else if (chars[i] == ' ')
            {
                lines[lineCount] += new String(chars, start, i - start) + " ";
                wordWidth = 0;
                lineWidth = BitmapFont.getStringWidth(lines[lineCount]);
                start = i + 1;
                afterSpace = true;
            }
            
            
            // 최대너비를 파악해서 해당 너비에서 실행합니다. 
            else if ((wordWidth + lineWidth) > maxWidth)
            {
            	// 공백 뒤라면 현재 단어를 다음 줄로 넘깁니다.
                if (afterSpace)
                {
                    lineCount++;
                    ensureLineCapacity(lineCount);
                    lines[lineCount] = new String(chars, start, i - start);
                    afterSpace = false;
                }
                else
                {
                    lines[lineCount] += new String(chars, start, i - start);
                    lineCount++;
                    ensureLineCapacity(lineCount);
                    lines[lineCount] = "";
                }

                wordWidth = BitmapFont.getCharWidth(chars[i]);
                lineWidth = BitmapFont.getStringWidth(lines[lineCount]);
                start = i;
            }
        }

        lineCount++;
        ensureLineCapacity(lineCount);
        totalLines = lineCount;
        return lines;
    }
    /////////////////////////////////////////////////////////////////////////
    
    
    private void ensureLineCapacity(int size)
    {
        // Grows only on an exact match; callers step lineCount by one and call this each time, so
        // the count never skips past the length. Sizes go 5, 8, 11.
        if (size == lines.length) {
            String[] buf = new String[lines.length + 3];
            System.arraycopy(lines, 0, buf, 0, lines.length);
            lines = null;
            lines = buf;
            System.gc();
        }
    }

    public final void keyPressed(int keyCode)
    {
        if (getGameAction(keyCode) == DOWN)
        {
            // Scrolls down only while some lines lie below the last drawn one: with 20 lines and
            // 17 shown, visibleEnd is 17 and firstLine may rise until visibleEnd reaches 20.
            if (totalLines > visibleEnd)
            {
                firstLine++;
            }
        }
        else if (getGameAction(keyCode) == UP)
        {
            if (firstLine > 0)
            {
                firstLine--;
            }
        }
        else if (keyCode == -6)
        {
            // The action fires only when both a command and a listener are set; otherwise the key
            // does nothing.
            if (actionCommand != null && commandListener != null)
            {
                commandListener.commandAction(actionCommand,this);
            }
        }
        
		else if (keyCode == -7)
		{
			// 게임 화면으로 돌아갑니다.
			GameCanvas.aboutShown = true;
			// The static GameCanvas flags are set before the game canvas is made current again.
			GameCanvas.instructionsShown = true;
			app.display.setCurrent(app.gameCanvas);
		}

        // Every key repaints, even one that changed nothing.
        repaint();
    }

    public final void showNotify()
    {
        // The constructor took the size the host gives before the canvas is shown (176x176), so the
        // text is laid out again for the shown size; contentWidth is put back, as the intro story
        // that setMessage lays out is drawn by GameCanvas in its own 166x166 window.
        int storyWidth = contentWidth;
        width = contentWidth = getWidth();
        contentHeight = getHeight();
        layoutMessage(message);
        contentWidth = storyWidth;
        try
        {
            // If loading fails the exception is swallowed and the fields keep their old values,
            // null after hideNotify, so paint skips the background.
            backgroundImage = Image.createImage("/image/menuback.jpg");
            buttonImage = Image.createImage("/image/button.png");
        }
        catch (Exception ex)
        {
        }

        repaint();
    }


    public final void hideNotify()
    {
        // Releasing the images while hidden is why showNotify loads them again each time.
        backgroundImage = null;
        buttonImage = null;
        System.gc();
    }
}
