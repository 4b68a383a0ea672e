import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    public boolean inputAccepted;
    public int screenWidth = 640;
    public Image[] images;
    public final Font largeFont;
    public final Font mediumFont;
    public final Font largeFont2;
    public int startY = 50;
    public final Font boldLargeFont;
    public static int hudMaxY = 610;
    public int scrollOffset=-10;
    public int cellSize=40;
    public int buttonHeight=72;

    public int cellHeight=40;
    public int bottomRowY=74;
    public int birdSize=48;
    public int frameSize=36;
    public int padding=8;
    public int screenWidth2=360;
    public int screenHeight=640;
    public int gameAreaHeight=600;
    public int menuX=116;
    public int menuY=215;
    public int menuWidth=138;
    public int baseY=50;
    public int bottomMenuX=116;
    public int dialogY=190;
    public int cameraOffsetY=240;
    public int animationStep=2;
    public int enemySpeed=3;
    public int cooldown=150;
    public int gaugeY=0;
    public int barOffsetX=50;
    public int barOffsetY=100;
    public int minY=-50;
    public int hudMargin=90;
    public int bottomSpriteY=440;
    public int bottomSpriteX=0;
    public int groundY=400;
    public int homeWidth=60;
    public int homeHeight=60;
    public int controlX=70;
    public int fireY=508;
    public int hintY=158;
    public int footerY=440;
    public int scoreLabelX=140;
    public int scoreLabelY=10;
    public int storyStartX=20;
    public int storyStartY=200;
    public int frameWidth=358;
    public int frameHeight=634;
    public int storyBaseY=420;
    public int leftButtonX=1;
    public int rightButtonX=310;
    public int buttonRowY=625;
    public int leftLabelOffX=0;
    public int rightLabelOffX=1;
    public int labelRowOffY=1;
    public int endingX=170;
    public int endingY=405;
    public int resultLabelX=40;
    public int resultValueX=220;
    public int resultStartY=30;
    public int resultRowSpacing=60;
    public int equalsOffsetX=5;
    public int hpIconX=100;
    public int hpIconY=134;
    public int statusBarY=540;
    public int statusBarWidth=360;
    public int statusBarHeight=648;
    public int pilotImageY=440;
    public int girlImageY=445;
    public int girlImageX=264;

    private NationOnFire midlet;
    public int screenState;
    public String[] storyLines;
    public int tickCount;
    public int gameMode;
    public int fadeTimer;
    public boolean ballLaunched;
    public int blinkCounter;
    public int animFrame;
    public int continueCount;
    public int dialogMode;
    public int menuCursor;
    public Player player;
    public int killRatio;
    public int hpPoints;
    public int levelBonus;
    public int scoreBefore;
    public boolean canContinue;
    public boolean endlessMode;
    public boolean hasBombs;
    public boolean dragging;
    public boolean checkpointSet;
    public boolean boosting;
    public int progressLevel;
    public static boolean helpShown;
    public static boolean debugMode = false;
    public static final byte[][] stageMap;
    public String[] dialogueBeforeBattle;
    public String[] dialogueAfterBattle;
    public String[] dialogueFinal;
    public int maxTextHeight;
    public static final String[] introLines;
    public static final String[] endingLines;
    public static final String[] helpLines;
    private boolean gameOver2;
    public int currentIndex;
    private int frameCounter3;
    public String headline;
    public String rightLabel;
    public boolean exitRequested;
    private boolean hasPlayed;
    public boolean inSubmenu;
    public boolean inOptions;
    private boolean pendingReset;
    public int[] highScores;
    public int activeOption;
    public boolean confirmOpen;
    public boolean busy;
    public boolean bombReady;
    public boolean bombActive;
    private int charIndex;
    public Image backgroundImage2;
    public Image logoImage;
    public Image buttonImage;
    public Image buttonImageAlt;
    public Image bonusImage1;
    public Image bonusImage2;
    private Image backgroundImage;
    private boolean soundEnabled;

    /**
     * Runs the per-frame menu and soft-key updates before drawing, then resets the clip, because
     * the helpers below narrow it and the last clip of the previous frame would otherwise still
     * apply.
     */
    public final void paint(Graphics g) {
        showStartMenu();
        updateSoftKeys();
        g.setClip(0, 0, screenWidth2, screenHeight);
        switch (screenState) {
            default:
                break;

            case 0:
	        drawLogo(g);
                    // Create the settings record on first run, then read the sound flag back.
                    try {
                        // The store is opened with create set to true, so on first run it exists
                        // but is empty and gets one record holding a single boolean, the sound
                        // flag, set to on.
                        RecordStore store = RecordStore.openRecordStore("Digeebird", true);
                        System.out.println(new StringBuffer().append("total record : ").append(store.getNumRecords()).toString());

                        if (store.getNumRecords() == 0) {
                            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                            DataOutputStream dataOut = new DataOutputStream(byteOut);

                            try {
                                dataOut.writeBoolean(true);
                            } catch (Exception e) {
                            }

                            byte[] data = byteOut.toByteArray();
                            store.addRecord(data, 0, data.length);

                            try {
                                byteOut.flush();
                                byteOut.close();
                            } catch (Exception e) {
                            }
                        }

                        store.closeRecordStore();
                    } catch (Exception e) {
                    }

                    try {
                        // Reads record id 1, which in a new MIDP record store is the id given to
                        // the first record added above. Any failure, such as a missing record, is
                        // swallowed and soundEnabled keeps its current value.
                        RecordStore store = RecordStore.openRecordStore("Digeebird", true);
                        byte[] record = store.getRecord(1);
                        ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
                        DataInputStream dataIn = new DataInputStream(byteIn);

                        try {
                            // The record is read back on every paint of state 0, so the flag
                            // always reflects what is stored.
                            this.soundEnabled = dataIn.readBoolean();
                        } catch (Exception e) {
                        }

                        dataIn.close();
                        store.closeRecordStore();
                    } catch (Exception e) {
                    }
		break;

            case 1:
                if (this.gameOver2) {
                    this.playSound(0);
                    this.gameOver2 = false;
                }
	       
                this.drawBackdrop(g);
                return;

            case 2:
                // Clearing hasPlayed here is what later lets states 6 and 7 return to state 2
                // rather than 3.
                this.hasPlayed = false;
                // Releases the logo and images[0]. drawBackdrop draws images[0], so state 1 cannot
                // be drawn again after this state has run unless the image is reloaded.
                this.logoImage = null;
                this.images[0] = null;
                g.drawImage(this.backgroundImage, 0, 0, 0);

                if (this.exitRequested) {
                    this.drawCursorRow1(g);
                    this.drawTextBlock(g, introLines, this.menuCursor, 1, introLines.length - 1,
                                       13565951, 0, 8421631, -1, this.gaugeY, 0);
                    this.drawOverlays(g);
                    g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
                    g.drawImage(this.buttonImageAlt, this.rightButtonX, this.buttonRowY, 0);
                }

                this.drawFooterText(g);
                break;

	    case 3:
		
                // Marks that a game has been entered, so states 6 and 7 come back to state 3.
                this.hasPlayed = true;

                if (this.dragging) {
                    g.drawImage(this.backgroundImage, 0, 0, 0);

                    if (this.gameOver2) {
                        this.playSound(0);
                        this.gameOver2 = false;
                    }

                    if (this.canContinue) {
                        g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
                        this.drawCursorRow1(g);
                        this.drawTextBlock(g, endingLines, this.menuCursor, 1, endingLines.length - 1,
                                           13565951, 0, 8421631, -1, this.gaugeY, 0);
                    } else {
                        g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
                        this.drawCursorRow2(g);
                        this.drawTextBlock(g, endingLines, this.menuCursor, 0, endingLines.length,
                                           13565951, 0, 8421631, -1, this.gaugeY + this.minY, 0);
                    }

                    this.drawOverlays(g);
                } else if (!this.ballLaunched || this.dialogMode == 1) {
                    // In mode 1 with continueCount at 0 the screen is only cleared to black and
                    // nothing else of the frame is drawn.
                    if (this.gameMode == 1 && this.continueCount == 0) {
                        System.out.println("bh == 1");
                        this.clearScreen(g);

                        return;
                    }

                    this.drawBackground(g);

                    // stageMap is indexed with gameMode - 1, so gameMode must be 1 to 3 here and
                    // charIndex must be inside that row.
                    if (!this.ballLaunched || (stageMap[this.gameMode - 1][this.charIndex] == 2)
                            || this.gameMode == 3) {
                        this.drawSprites(g);
                        this.updateParticles(g);
                    }

                    if (this.gameMode == 1 && this.boosting) {
                        this.drawComboStack(g);
                    }

                    if (!this.player.destroyed) {
                        if (this.checkpointSet) {
                            this.drawTrail(g);
                        }

                        if (this.bombReady) {
                            this.drawStack(g);
                        }

                        if (this.hasBombs) {
                            this.drawColumn(g);
                        }

                        if (this.bombActive) {
                            this.drawPattern(g);
                        }
                    }

                    this.drawBullets(g);
                    this.drawEffects(g);

                    if (!this.ballLaunched) {
                        this.drawPickups(g);
                    }

                    if (!this.canContinue) {
                        if (!this.ballLaunched) {
                            this.drawEffects2(g);
                        }

                        if (this.endlessMode) {
                            this.drawNextIcon(g);
                        }

                        if (this.fadeTimer < 25) {
                            this.drawDirectionIcon(g);
                        }
                    }

                    this.drawScore(g);

                    if (!this.ballLaunched) {
                        this.drawBonuses(g);
                    }

                    this.drawHud(g);
                    this.drawAlarmBar(g);

                    if (!this.ballLaunched) {
                        this.drawLifeBar(g);
                    }

		    if(this.canContinue){
			try{
                	this.drawBackIcon(g);
			// While canContinue holds, every 50th value of frameCounter3 (including 0) switches to
			// the ending menu with the cursor on row 1.
			if(this.frameCounter3%50 == 0){
		          this.dragging = true;
		          this.menuCursor = 1;
			}
			}catch(Exception e){
			e.printStackTrace();
			}
		    }

                    if (!this.canContinue) {
                        if (this.dialogMode == 1 && this.ballLaunched) {
                            this.drawHintText(g);
                            this.drawStatusText(g);
                        }
                    }

                    this.drawEnemySprites(g);
                } else {
                    this.drawTutorialFrame(g);
                    this.drawStoryText(g);
                }

                this.drawFooterText(g);
                return;

            case 4:
                this.drawTitleFrame(g);
		if(!this.dragging){
		 	this.drawResultScreen(g, this.progressLevel);
		}

                if (this.dragging) {
                    if (this.gameOver2) {
                        this.playSound(0);
                        this.gameOver2 = false;
                    }

                    g.drawImage(this.backgroundImage, 0, 0, 0);
                    this.drawCursorRow2(g);
                    this.drawTextBlock(g, endingLines, this.menuCursor, 0, endingLines.length,
                                       13565951, 0, 8421631, -1, this.gaugeY + this.minY, 0);

                    this.drawOverlays(g);
                }

                this.drawFooterText(g);
                return;

	    case 6:
		// First paint of state 6 shows the help screen and sets the static flag. The next paint
		// goes back to state 3 if a game was played, otherwise to state 2. The flag is static, so
		// it is shared by every instance and persists for the life of the class.
		if(debugMode == false){
                  this.showHelp();
		  debugMode = true;
		  this.midlet.display.setCurrent(this.midlet.helpScreen);
		}else{
		debugMode = true;
		if(this.hasPlayed){
		System.out.println(new StringBuffer().append("bool=").append(this.hasPlayed).toString());
		this.screenState = 3;
		}else{
		System.out.println(new StringBuffer().append("bool=").append(this.hasPlayed).toString());
		this.screenState = 2;
		}
		}
                this.drawFooterText(g);
		break;


 	    case 7:
		g.drawImage(this.backgroundImage, 0, 0, 0);
		System.out.println(new StringBuffer().append(" is_help_draw=").append(GameCanvas.helpShown).toString());
		// Same two-pass pattern as state 6: the first paint shows the about text on the help
		// screen, later paints return to state 3 or 2 depending on hasPlayed. helpShown is static
		// and shared.
		if(GameCanvas.helpShown == false){
		    System.out.println(new StringBuffer().append(" continue1=").append(this.hasPlayed).toString());
		    System.out.println("case7= ec    =  ;;;;;;;;;;;;;;;;;;;;;;;;");
                  this.midlet.helpScreen.setText("Developed by:\rExample Games Ltd. Sample City\rApplication Name:\rNation On Fire \rVersion:\r1.0");
                  GameCanvas.helpShown = true;
                  this.midlet.display.setCurrent(this.midlet.helpScreen);
                }else{
		   GameCanvas.helpShown = true;
		if(this.hasPlayed){
		System.out.println(new StringBuffer().append("bool=").append(this.hasPlayed).toString());
		this.screenState = 3;
		}else{
		System.out.println(new StringBuffer().append("bool=").append(this.hasPlayed).toString());
		this.screenState = 2;
		}
		}
                this.drawFooterText(g);
		break;
            case 8:
		 this.drawScoreBoard(g);
                this.drawFooterText(g);
		break;

		case 10:

		g.drawImage(this.backgroundImage, 0, 0, 0);
		this.drawMenuLabels(g);
		g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
                this.drawFooterText(g);
		break;

        }
    }
    private void clearScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth2, this.screenHeight);
    }

    /**
     * Needs highScores to hold at least 5 entries. Rows are 28 pixels apart from y = 50, so rank 5
     * sits at y = 162.
     */
    private void drawScoreBoard(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth2, this.screenHeight);
	 g.drawImage(this.buttonImageAlt, this.rightButtonX, this.buttonRowY, 0);
        g.setFont(this.boldLargeFont);
        g.setColor(16711680);
        BitmapFont.drawString(g, "Score", this.scoreLabelX, this.scoreLabelY, 0);
        g.setFont(this.mediumFont);
        g.setColor(16777215);

        for (int rank = 0; rank < 5; ++rank) {
            BitmapFont.drawString(g, new StringBuffer().append(String.valueOf(rank + 1)).append(".").toString(), 16,
                                  50 + rank * 28, 0);
            BitmapFont.drawString(g, new StringBuffer().append(this.highScores[rank]).append(" ").append("Points").toString(), 32,
                                  50 + rank * 28, 0);
        }
    }

    private void drawFooterText(Graphics g) {
        // Resets the clip because earlier drawing in the frame may have narrowed it, which would
        // hide the soft-key labels.
        g.setClip(0, 0, this.screenWidth2, this.screenHeight);
        g.setFont(this.mediumFont);
        if (this.headline != null) {
            BitmapFont.drawString(g, this.headline, this.leftButtonX + this.leftLabelOffX, this.labelRowOffY + this.buttonRowY, 0);
        }

        if (this.rightLabel != null) {
            BitmapFont.drawString(g, this.rightLabel, this.rightButtonX + this.rightLabelOffX, this.labelRowOffY + this.buttonRowY, 0);
        }
    }

    /**
     * Draws each line only if its y lies in [top, hudMaxY). y still advances for skipped or null
     * lines, so spacing stays fixed. Returns the y below the last line. Example: font height 15
     * gives a 16-pixel step; three lines from y = 20 are at 20, 36 and 52, and 68 is returned.
     */
    private static int drawWrappedLines(Graphics g, int top, int areaY, Font font, String[] lines, int x, int y) {
        int lineHeight = font.getHeight() + 1;
        int lineY = y;

        for (int i = 0; i < lines.length; ++i) {
            int bottom = hudMaxY;
            if (top <= lineY && lineY < bottom && lines[i] != null) {
                BitmapFont.drawString(g, lines[i], x, lineY, 0);
            }

            lineY += lineHeight;
        }

        return lineY;
    }

    private void drawOverlays(Graphics g) {
        if (this.confirmOpen) {
            g.drawImage(this.backgroundImage, 0, 0, 0);
            this.drawSelector(g);
            g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
            g.drawImage(this.buttonImageAlt, this.rightButtonX, this.buttonRowY, 0);
            this.drawTextBlock(g, helpLines, this.activeOption, 0, 2, 13565951, 0, 8421631, -1, this.barOffsetY, 0);
        }

        if (this.busy) {
            g.drawImage(this.backgroundImage, 0, 0, 0);
            this.drawSelector(g);
            g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
            g.drawImage(this.buttonImageAlt, this.rightButtonX, this.buttonRowY, 0);
            this.drawTextBlock(g, helpLines, this.activeOption, 0, 2, 13565951, 0, 8421631, -1, this.barOffsetY, 0);
        }

        if (this.inSubmenu) {
            g.drawImage(this.backgroundImage, 0, 0, 0);
            this.drawSubmenu(g);
            g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
            g.drawImage(this.buttonImageAlt, this.rightButtonX, this.buttonRowY, 0);
        }

        if (this.inOptions) {
            System.out.println("sound");
            g.drawImage(this.backgroundImage, 0, 0, 0);
            this.drawOptionList(g);
            g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
            g.drawImage(this.buttonImageAlt, this.rightButtonX, this.buttonRowY, 0);
        }

        // Requests another paint at the end of every call, so any screen that draws overlays keeps
        // redrawing each frame.
        this.repaint();
    }

    /**
     * Text rows are spaced by barOffsetX (50 pixels) starting at cameraOffsetY + animationStep +
     * offsetY, which is 242 + offsetY with the default fields.
     */
    private void drawTextBlock(Graphics g, String[] lines, int selected, int first, int count, int selectedColor, int textColor, int backColor, int highlight, int offsetY, int offsetX) {
        int blockHeight = count * this.mediumFont.getHeight() + 7;
       
	// A selection above the first shown row is moved onto the first row.
	if (selected < first) {
            selected = first;
        }

        // Only as many rows as fit into maxTextHeight are shown, scrolled to keep the selection visible.
        if (blockHeight > this.maxTextHeight) {
            // Example: font height 20 and maxTextHeight 107 give visible = (107 - 7) / 20 = 5
            // rows. If selected - first is 6, first moves forward by 2 so the selection is the
            // last visible row.
            int visible = (this.maxTextHeight - 7) / this.mediumFont.getHeight();
	    blockHeight = visible * this.mediumFont.getHeight() + 7;
            if (selected - first >= visible) {
                first = selected - visible + 1;
            }

            count = visible;
        }

        g.setColor(backColor);
        g.setFont(this.mediumFont);
        g.setColor(textColor);
        int rowY = this.cameraOffsetY + this.animationStep + offsetY;

        for (int i = first; i < first + count; ++i) {
            BitmapFont.drawString(g, lines[i], this.cooldown - offsetX, rowY, 0);
            rowY += this.barOffsetX;
        }

        // The selected line is drawn again in selectedColor only when highlight is not -1. Its y
        // is measured up from maxTextHeight, not from the row positions used above.
        if (highlight != -1) {
            g.setColor(selectedColor);
           
            BitmapFont.drawString(g, lines[selected], 10, this.maxTextHeight - blockHeight + 3 + this.mediumFont.getHeight() * (selected - first), 20);
		System.out.println("i am dooooooooooooooooooooooon");
        }

    }

    /**
     * Draws the cursor image next to the row equal to menuCursor, rows 0 to 7. It starts one
     * spacing above cameraOffsetY (240 - 50 = 190), so row 1 is at 240, level with the first text
     * row at 242 when drawTextBlock starts at index 1 with no offset.
     */
    private void drawCursorRow1(Graphics g) {
	this.inputAccepted = true;
        int rowY = this.cameraOffsetY - this.barOffsetX;

        for(int row = 0; row <= 7; ++row) {
            if (row == this.menuCursor) {
                g.drawImage(this.backgroundImage2, this.bottomMenuX, rowY, 0);
            }

            rowY += this.barOffsetX;
        }

    }

    /**
     * Rows 0 to 8. Used with text drawn from index 0 and offset minY (-50), so row 0 at 190 lines
     * up with text at 242 - 50 = 192.
     */
    private void drawCursorRow2(Graphics g) {
	int rowY = this.cameraOffsetY - this.barOffsetX;
        
		for(int row = 0; row <= 8; ++row) {
            		if(row == this.menuCursor){
                	g.drawImage(this.backgroundImage2, this.bottomMenuX, rowY, 0);
            }

            rowY += this.barOffsetX;
        }
    }

    private void drawStoryText(Graphics g) {
	g.setColor(16777215);
        g.setFont(this.mediumFont);
        // Text outside the 166 x 166 window at (10, 18) is clipped. Increasing animFrame moves the
        // story up through it.
        g.setClip(10, 18, 166, 166);

        if (this.dialogMode == 0) {
            System.out.println("fontstory");
            drawWrappedLines(g, 10, this.storyBaseY, this.mediumFont, this.storyLines, 11, 20 - this.animFrame);
        } else {
            this.drawEndingText(g);
        }

    }

    private void drawEndingText(Graphics g) {
        g.setFont(this.mediumFont);
        // Text fades in from black, stays white, then fades out over a 120-frame cycle.
        int env = this.animFrame % 120;
        if (env >= 5) {
            if (env < 10) {
                g.setColor(4473924);
            } else if (env < 20) {
                g.setColor(8947848);
            } else if (env < 30) {
                g.setColor(13421772);
            } else if (env < 70) {
                g.setColor(16777215);
            } else if (env < 80) {
                g.setColor(13421772);
            } else if (env < 90) {
                g.setColor(8947848);
            } else if (env < 100) {
                g.setColor(4473924);
            } else {
                g.setColor(0);
            }
        } else {
            g.setColor(0);
        }

        // The story is drawn only while animFrame is below 100, and the closing line only once it
        // passes 120. From 100 to 120 nothing is drawn.
        if (this.animFrame < 100) {
            this.drawEndingBackdrop(g);
            drawWrappedLines(g, 40, this.storyBaseY, this.mediumFont, this.storyLines, this.storyStartX, this.storyStartY);
        } else if (this.animFrame > 120) {
            BitmapFont.drawString(g, "TO BE CONTINUED......", this.endingX - 40, this.endingY, 0);
        }

    }

    private void drawStatusText(Graphics g) {	
        this.drawStatusFrame(g);
	g.setColor(16777215);
	System.out.println(new StringBuffer().append("gr=").append(this.charIndex).toString());
        // charIndex must be a valid index into the dialogue array for the current mode. Modes
        // outside 1 to 3 draw only the frame.
        if (this.gameMode == 1) {
            BitmapFont.drawString(g, dialogueBeforeBattle[this.charIndex],3, this.statusBarY + 5, 0);
        } else if (this.gameMode == 2) {
            BitmapFont.drawString(g, dialogueAfterBattle[this.charIndex],3, this.statusBarY + 5, 0);
        } else if (this.gameMode == 3) {
            BitmapFont.drawString(g, dialogueFinal[this.charIndex], 3, this.statusBarY + 5, 0);
        }

    }

    private void drawStatusFrame(Graphics g) {
        g.setColor(0);
        g.setClip(0, this.statusBarY, this.statusBarWidth, this.statusBarHeight);
        g.fillRect(0, this.statusBarY, this.statusBarWidth, this.statusBarHeight);
        g.setColor(16777215);
        g.setClip(0, this.statusBarY, this.statusBarWidth, this.statusBarWidth);
        g.drawLine(0, this.statusBarY, this.statusBarWidth, 1);
        g.drawLine(0, this.statusBarY, 1, this.statusBarHeight);
        g.drawLine(0, this.statusBarHeight, this.statusBarWidth, this.statusBarHeight);
        g.drawLine(this.statusBarWidth, 1, this.statusBarWidth, this.statusBarHeight);
        g.drawLine(0, this.statusBarY + 2, this.statusBarWidth, 3);
        g.drawLine(0, this.statusBarY + 2, 1, this.statusBarHeight);
        g.drawLine(0, this.statusBarHeight, this.statusBarWidth, this.statusBarHeight);
        g.drawLine(this.statusBarWidth, this.statusBarY + 2, this.statusBarWidth, this.statusBarHeight);
    }

    private void drawTitleFrame(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, this.screenWidth2, this.screenHeight);
        g.fillRect(0, 0, this.screenWidth2, this.screenHeight);
        g.setColor(16777215);
        g.setClip(3, 3, this.frameWidth, this.frameHeight);
        g.drawLine(3, 3, this.frameWidth, 3);
        g.drawLine(3, 3, 3, this.frameHeight);
        g.drawLine(3, this.frameHeight, this.frameWidth, this.frameHeight);
        g.drawLine(this.frameWidth, 3, this.frameWidth, this.frameHeight);
        g.drawLine(5, 5, this.frameWidth, 5);
        g.drawLine(5, 5, 5, this.frameHeight);
        g.drawLine(5, this.frameHeight, this.frameWidth, this.frameHeight);
        g.drawLine(this.frameWidth, 5, this.frameWidth, this.frameHeight);
    }

    private void drawTutorialFrame(Graphics g) {
        g.setColor(0);
	g.setClip(0, 0, this.screenWidth2, this.screenHeight);
        g.fillRect(0, 0, this.screenWidth2, this.screenHeight);
        g.setColor(16777215);
        g.setClip(3, 3, this.frameWidth, this.frameHeight);
        g.drawLine(3, 3, this.frameWidth, 3);
        g.drawLine(3, 3, 3, this.frameHeight);
        g.drawLine(3, this.frameHeight, this.frameWidth, this.frameHeight);
        g.drawLine(this.frameWidth, 3, this.frameWidth, this.frameHeight);
        g.drawLine(5, 5, this.frameWidth, 5);
        g.drawLine(5, 5, 5, this.frameHeight);
        g.drawLine(5, this.frameHeight, this.frameWidth, this.frameHeight);
        g.drawLine(this.frameWidth, 5, this.frameWidth, this.frameHeight);
        // Soft-key labels blink: shown for 4 frames, hidden for 4.
        if ((this.animFrame / 4) % 2 == 0) {
            g.setClip(0, 0, this.screenWidth2, this.screenHeight);
            g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
            g.drawImage(this.buttonImageAlt, this.rightButtonX, this.buttonRowY, 0);
            BitmapFont.drawString(g, "Skip: *", this.leftButtonX + this.leftLabelOffX, this.labelRowOffY + this.buttonRowY, 0);
            BitmapFont.drawString(g, "Back", this.rightButtonX + this.rightLabelOffX, this.labelRowOffY + this.buttonRowY, 0);
        }

    }

    private void drawHintText(Graphics g) {
        if (stageMap[this.gameMode - 1][this.charIndex] == 0) {
	    System.out.println(new StringBuffer().append("girl=bh=").append(this.gameMode).append(" = gr=").append(this.charIndex).toString());
            g.drawImage(this.images[70], this.girlImageX, this.girlImageY, 0);
        } else if (stageMap[this.gameMode - 1][this.charIndex] == 1) {
	    System.out.println(new StringBuffer().append("pilot=bh=").append(this.gameMode).append(" = gr=").append(this.charIndex).toString());
            g.drawImage(this.images[69], 0, this.pilotImageY, 0);
        }

        // The skip prompt blinks with a 4-frame on, 4-frame off cycle on blinkCounter. The clip is
        // reset first because drawStatusFrame left it narrowed to the status bar.
        if (blinkCounter/4%2 == 0) {
	    System.out.println(new StringBuffer().append("xw=bc=").append(this.blinkCounter).toString());
	   g.setColor(16777215); 
	   g.setClip(0, 0, this.screenWidth2, this.screenHeight);
            BitmapFont.drawString(g, "Skip: *", 2, this.statusBarY + 5, 0);
        }

    }

    /**
     * Stops both sounds and sets pendingReset on every call, even when step is below 1 and only
     * the buttons are drawn.
     */
    private void drawResultScreen(Graphics g, int step) {
	this.pendingReset = true;
	this.stopSound(0);
	System.out.println("scoreboard=stopSound=0");
	this.stopSound(1);
	System.out.println("scoreboard=stopSound=1");
	
	g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
	g.drawImage(this.buttonImageAlt, this.rightButtonX, this.buttonRowY, 0);

	
        // step reveals the rows one at a time, capped at 11, the last case below.
        if (step > 11) {
            step = 11;
        }

        if (step < 1) {
            return;
        }

        
	g.setFont(this.largeFont);
        // Cases fall through, so each step also draws every row of the lower steps.
        switch(step) {
        case 11:
            this.drawDigits(g, this.resultValueX, this.resultStartY + this.resultRowSpacing * 6, this.player.totalScore);
        case 10:
            drawShadowedText(g, this.resultLabelX, this.resultStartY + this.resultRowSpacing * 6, "TOTAL : ", 16719872, 7942929);
        case 9:
            this.drawDigits(g, this.resultValueX, this.resultStartY + this.resultRowSpacing * 5, this.scoreBefore);
        case 8:
            drawShadowedText(g, this.resultLabelX, this.resultStartY + this.resultRowSpacing * 5, "POINT : ", 7339884, 230144);
        case 7:
	    drawShadowedText(g, this.resultLabelX - this.equalsOffsetX, this.resultStartY + this.resultRowSpacing * 4, "=", 7339884, 230144);
            this.drawDigits(g, this.resultValueX, this.resultStartY + this.resultRowSpacing * 4, this.levelBonus);
        case 6:
	    this.drawHpIcon(g);
        case 5:
            drawShadowedText(g, this.resultLabelX, this.resultStartY + this.resultRowSpacing * 3, "HP POINT", 7339884, 230144);
        case 4:
	    drawShadowedText(g, this.resultLabelX - this.equalsOffsetX, this.resultStartY + this.resultRowSpacing * 2, "=", 7339884, 230144);
            this.drawDigits(g,this.resultValueX, this.resultStartY + this.resultRowSpacing * 2, this.hpPoints);
        case 3:
            this.drawDigits(g, this.resultValueX, this.resultStartY + this.resultRowSpacing, this.killRatio);
            g.drawImage(this.images[73], this.resultValueX + 10, this.resultStartY + this.resultRowSpacing, 0);
        case 2:
           drawShadowedText(g, this.resultLabelX, this.resultStartY + this.resultRowSpacing, "KILL RATE", 7339884, 230144);
        case 1:
	    g.setFont(this.largeFont2);
	    // The stage number shown is gameMode - 1.
	    drawShadowedText(g, this.resultLabelX, this.resultStartY, new StringBuffer().append("STAGE ").append(this.gameMode - 1).toString(), 16579836, 254);
	    drawShadowedText(g, this.resultValueX - 20, this.resultStartY, "RESULT", 16579836, 254);
	    break;
        default:
            break;
        }

    }

    private void drawHpIcon(Graphics g) {
        // Negative hp is clamped to 0 in the player itself, so later reads see 0 and not only this
        // screen.
        if (this.player.hp < 0) {
            this.player.hp = 0;
        }

        g.drawImage(this.images[51], this.hpIconX, this.hpIconY, 0);
    }

    /**
     * Draws the text at four one-pixel offsets in shadowColor, then once in color on top, giving
     * an outline.
     */
    private static void drawShadowedText(Graphics g, int x, int y, String text, int color, int shadowColor) {
        g.setColor(shadowColor);
        BitmapFont.drawString(g, text, x - 1, y, 0);
        BitmapFont.drawString(g, text, x + 1, y, 0);
        BitmapFont.drawString(g, text, x, y + 1, 0);
        BitmapFont.drawString(g, text, x, y - 1, 0);
        g.setColor(color);
        BitmapFont.drawString(g, text, x, y, 0);
    }

    // Draws up to 7 digits right to left from x, using the digit strip in images[60].
    private void drawDigits(Graphics g, int x, int y, int value) {
        int remaining = value;

        for (this.currentIndex = 0; this.currentIndex < 7; ++this.currentIndex) {
            // Stops at the first zero remainder, so no leading zeros are drawn.
            if (remaining == 0) {
                if (this.currentIndex == 0) {
                    drawClippedImage(g, x, y, this.images[60], 72, 0, 8, 10);
                }

                return;
            }

            if (remaining % 10 != 0) {
                drawClippedImage(g, x - 8 * this.currentIndex, y, this.images[60], remaining % 10 * 8 - 8, 0, 8, 10);
            } else {
                drawClippedImage(g, x - 8 * this.currentIndex, y, this.images[60], 72, 0, 8, 10);
            }

            remaining /= 10;
        }

    }

    private void drawBackdrop(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.screenWidth2, this.screenHeight);
        g.drawImage(this.images[0], 0, 0, 0);
    }



    private void drawEnemySprites(Graphics g) {
	// The two bottom images are drawn only when touch input is reported.
	if( hasTouchInput() ){
        g.drawImage(this.bonusImage1, this.hudMargin, this.bottomSpriteY, 0);
	g.drawImage(this.bonusImage2,this.bottomSpriteX, this.groundY, 0);
	}
	
    }

}
