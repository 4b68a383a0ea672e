import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {

    public int screenWidth = 640;

    public int startY = 50;
    public int scrollOffset = -10;
    public int buttonHeight = 72;
    public int cellHeight = 40;
    public int bottomRowY = 74;
    public int birdSize = 48;
    public int frameSize = 36;

    public int padding = 8;
    public int screenWidth2 = 360;
    public int screenHeight = 640;
    public int gameAreaHeight = 600;
    public int menuX = 116, bottomMenuX = 116;
    public int cameraOffsetY = 240;
    public int enemySpeed = 3;
    public int cooldown = 150;
    public int barOffsetY = 100;
    public int minY = -50;
    public int bottomSpriteX = 0;
    public int groundY = 400;
    public int dialogWidth = 500;
    public int endingX = 170;
    public int endingY = 405;
    public int bossOffsetScale = 48;
    public final int[] stageLoopEnd = {934, 980, 1050};
    public final int[] stageLoopStart = {671, 710, 800};
    public final int[] stageLoopIndex = {61, 62, 60};
    public final int[] stageEndTrigger = {1900, 1870, 2020};
    public final int[] stageEndRestart = {1629, 1631, 1920};
    public final int[] stageEndIndex = {140, 140, 145};
    public String headline;
    public String rightLabel;
    public String captionLine1;
    public String captionLine2;
    public boolean pendingNextStage, introDone, paused;
    public boolean gameOver;
    public int screenState;
    public String[] dialogLines;
    public int elapsedTicks, pendingCount, eventCode;
    public boolean hitFlag = false;
    public int frameCounter;
    public int slotTimer;
    public boolean autoFire;
    public boolean key4Pressed,fireHeld;
    public boolean key6Pressed,moveDown,actionHeld,boosting;
    public int ammo;
    public boolean bombReady, bombActive;
    public int gameMode;
    public int fadeTimer;
    public int bossTimer;
    public boolean ballLaunched,bossEntering,bossLeaving;
    public int blinkCounter;
    public int animFrame;
    public int menuCursor;
    public int optionCount;
    public boolean dragging,inSubmenu;
    public int energyLevel;
    public boolean alarmActive;
    public boolean checkpointSet;
    public int checkpointX;
    public int bulletIndex;
    public int coinCount;
    public int continueCount;
    public int cooldownTimer;
    public int secondaryCooldown;
    public int dialogMode;
    public boolean skipIntroDialog;
    public int savedState;
    public boolean canContinue;
    public PlayerShip player;
    public boolean endlessMode;
    public int bossHitTimer;
    public int enemiesTotal;
    public int enemiesKilled;
    public int killRatio;
    public int hpPoints;
    public int levelBonus;
    public int scoreBefore;
    public boolean canShoot;
    public boolean canMove;
    public int focusX, focusY;
    public boolean hasBombs;
    
    public boolean exitRequested, inHelp;
    public int alarmFrame;
    public boolean gameCompleted;
    public boolean gravityOn;

    public byte[] saveData;
    public int progressLevel;
    public InputStream resourceStream;
    public final Font mediumFont;
    public Image[] images;
    private Thread gameThread;
    public boolean running=false;
    private int charIndex;
    public Image backgroundImage2, cursorImageB;
    public int lastScore;
    public Image logoImage, buttonImage, buttonImageAlt, bonusImage1, bonusImage2;
    private Image backgroundImage;
    private Player currentPlayer;
    private Image buttonOkImage, buttonLeftImage, buttonRightImage, buttonBackImage, buttonNextImage;
    private int frameCounter2;
    private Image explosionImage, missileImage2, rogueFighterImage, brownFighterImage;
    public boolean wasPlaying;
    public int pauseCount;

    private void loadImages() {
        try {

            // bulletIndex serves as the loading progress value, from 0 to 100 here. Each repaint
            // shows the step reached.
            bulletIndex = 0; 

            // Memory is collected before the large images are decoded.
            System.gc();
            sleepFor(200);  // Allow GC
            logoImage = Image.createImage("/image/logo.jpg"); // Load main logo
            screenState = 0;
            repaint();  // Show logo
            sleepFor(200);  // Display logo time
            // images[0] holds the splash screen until case 1 of run() clears it.
            images[0] = Image.createImage("/image/splace.jpg"); // Load splash screen
            screenState = 1;
            repaint();  // Show splash screen
            sleepFor(2000);  // Display splash screen time
            bulletIndex = 8;   

            backgroundImage = Image.createImage("/image/menuback.jpg"); // Main menu background
            backgroundImage2 = Image.createImage("/image/button_select.png");
            cursorImageB = Image.createImage("/image/button_select.png");
            buttonImage = Image.createImage("/image/button.png");
            buttonImageAlt = Image.createImage("/image/button.png");

            buttonOkImage = Image.createImage("/image/stg1.png"); 
            buttonLeftImage = Image.createImage("/image/stg2.png"); 
            buttonRightImage = Image.createImage("/image/stg3.png"); 

            buttonBackImage = Image.createImage("/image/gameovr.png"); 
            buttonNextImage = Image.createImage("/image/stgclr.png");

            System.out.println("isTouchDevice()");
            bonusImage1 = Image.createImage("/image/key.png"); // Touch control key
            bonusImage2 = Image.createImage("/image/powkey.png"); // Touch control power key
            // Screen 10 shows the loading progress while the rest of the images are decoded.
            screenState = 10;
            repaint();
            
            images[50] = Image.createImage("/image/004001.png");
            images[53] = Image.createImage("/image/004201.png");
            images[56] = Image.createImage("/image/004401.png");

            bulletIndex = 8;   
            repaint();

            // The images array must be long enough for index 137, the highest used.
            images[73] = Image.createImage("/image/%.png");
            images[1] = Image.createImage("/image/000101.png");
            images[2] = Image.createImage("/image/000102.png");
            images[3] = Image.createImage("/image/000103.png");
            images[12] = Image.createImage("/image/001001.png");
            images[11] = Image.createImage("/image/001002.png");
            images[10] = Image.createImage("/image/001003.png");
            images[15] = Image.createImage("/image/001101.png");
            images[14] = Image.createImage("/image/001102.png");
            images[13] = Image.createImage("/image/001103.png");
            bulletIndex = 15;   
            repaint();

            images[18] = Image.createImage("/image/001201.png");
            images[17] = Image.createImage("/image/001202.png");
            images[16] = Image.createImage("/image/001203.png");
            images[19] = Image.createImage("/image/001301.png");
            images[20] = Image.createImage("/image/001302.png");
            images[21] = Image.createImage("/image/001303.png");
            images[22] = Image.createImage("/image/001304.png");
            images[23] = Image.createImage("/image/001601.png");
            images[24] = Image.createImage("/image/001701.png");
            images[25] = Image.createImage("/image/001801.png");
            images[26] = Image.createImage("/image/001802.png");
            images[27] = Image.createImage("/image/001803.png");
            images[28] = Image.createImage("/image/001804.png");
            images[29] = Image.createImage("/image/001805.png");
            images[30] = Image.createImage("/image/001806.png");
            images[31] = Image.createImage("/image/001901.png");

            bulletIndex = 22;   
            repaint();
            images[32] = Image.createImage("/image/002001.png");
            images[33] = Image.createImage("/image/002002.png");
            images[34] = Image.createImage("/image/002003.png");
            images[35] = Image.createImage("/image/002101.png");
            images[36] = Image.createImage("/image/002102.png");
            images[37] = Image.createImage("/image/002103.png");
            images[38] = Image.createImage("/image/002201.png");
            images[39] = Image.createImage("/image/002202.png");

            images[40] = Image.createImage("/image/002203.png");
            images[41] = Image.createImage("/image/002301.png");
            images[42] = Image.createImage("/image/002302.png");
            images[43] = Image.createImage("/image/002303.png");
            images[44] = Image.createImage("/image/002304.png");
            images[45] = Image.createImage("/image/003001.png");
            images[46] = Image.createImage("/image/003101.png");
            images[47] = Image.createImage("/image/003201.png");
            images[48] = Image.createImage("/image/003301.png");
            
            bulletIndex = 30;   
            repaint();
            
            images[49] = Image.createImage("/image/003401.png");
            images[51] = Image.createImage("/image/004101.png");
            images[52] = Image.createImage("/image/004102.png");
            images[54] = Image.createImage("/image/004301.png");
            images[55] = Image.createImage("/image/004302.png");

            bulletIndex = 35;   
            repaint();
            
            images[57] = Image.createImage("/image/004501.png");
            images[58] = Image.createImage("/image/004502.png");
            images[60] = Image.createImage("/image/005001.png");
            images[61] = Image.createImage("/image/006001.png");
            images[62] = Image.createImage("/image/006002.png");
            images[63] = Image.createImage("/image/006003.png");
            images[64] = Image.createImage("/image/006004.png");
            images[65] = Image.createImage("/image/007001.png");
            images[66] = Image.createImage("/image/007002.png");
            images[67] = Image.createImage("/image/007003.png");
            images[68] = Image.createImage("/image/007004.png");
            
            bulletIndex = 40;   
            repaint();

            images[75] = Image.createImage("/image/011001.png");
            images[76] = Image.createImage("/image/011201.png");
            images[77] = Image.createImage("/image/011701.png");
            images[78] = Image.createImage("/image/011801.png");
            images[79] = Image.createImage("/image/011802.png");
            images[80] = Image.createImage("/image/011803.png");
            images[81] = Image.createImage("/image/011804.png");
            images[82] = Image.createImage("/image/012101.png");
            images[83] = Image.createImage("/image/012102.png");
            
            bulletIndex = 45;   
            repaint();

            images[84] = Image.createImage("/image/022201.png");
            images[85] = Image.createImage("/image/022202.png");
            images[86] = Image.createImage("/image/022203.png");
            explosionImage = Image.createImage("/image/misaillft1.png"); // Left missile, first frame
            missileImage2 = Image.createImage("/image/misaillft2.png"); // Left missile, second frame
            images[69] = Image.createImage("/image/pilot.png");

            bulletIndex = 50;   
            repaint();

            images[70] = Image.createImage("/image/girl.png");
            images[87] = Image.createImage("/image/010000.png");
            
            bulletIndex = 55;   
            repaint();

            images[88] = Image.createImage("/image/010101.png");
            images[89] = Image.createImage("/image/010102.png");
            images[90] = Image.createImage("/image/010201.png");
            images[91] = Image.createImage("/image/010203.png");
            images[92] = Image.createImage("/image/010301.png");
            images[93] = Image.createImage("/image/010303.png");
            images[94] = Image.createImage("/image/010401.png");
            images[95] = Image.createImage("/image/010402.png");
            images[96] = Image.createImage("/image/010501.png");
            images[97] = Image.createImage("/image/010502.png");

            bulletIndex = 61;   
            repaint();

            images[98] = Image.createImage("/image/010601.png");
            images[99] = Image.createImage("/image/010603.png");
            images[100] = Image.createImage("/image/010701.png");
            images[101] = Image.createImage("/image/010702.png");
            images[102] = Image.createImage("/image/011101.png");

            bulletIndex = 67;   
            repaint();
            images[103] = Image.createImage("/image/020000.png");

            bulletIndex = 73;   
            repaint();

            images[104] = Image.createImage("/image/020101.png");
            images[105] = Image.createImage("/image/020201.png");
            images[106] = Image.createImage("/image/020301.png");
            images[107] = Image.createImage("/image/020401.png");
            images[108] = Image.createImage("/image/020501.png");
            images[109] = Image.createImage("/image/020502.png");
            rogueFighterImage = Image.createImage("/image/rgtfiterplane.png");
            images[110] = Image.createImage("/image/020509.png");
            images[111] = Image.createImage("/image/020510.png");
            images[112] = Image.createImage("/image/020601.png");
            images[113] = Image.createImage("/image/020701.png");
            
            bulletIndex = 79;   
            repaint();

            images[114] = Image.createImage("/image/020801.png");
            images[115] = Image.createImage("/image/020802.png");
            images[116] = Image.createImage("/image/020901.png");
            images[117] = Image.createImage("/image/020902.png");
            images[118] = Image.createImage("/image/020903.png");
            images[119] = Image.createImage("/image/025001.png");
            images[120] = Image.createImage("/image/030000.png");

            bulletIndex = 89;   
            repaint();

            images[121] = Image.createImage("/image/030101.png");
            images[122] = Image.createImage("/image/030201.png");
            images[123] = Image.createImage("/image/030301.png");
            images[124] = Image.createImage("/image/030401.png");
            images[125] = Image.createImage("/image/030402.png");
            images[126] = Image.createImage("/image/030403.png");
            images[127] = Image.createImage("/image/030501.png");
            images[128] = Image.createImage("/image/030502.png");
            brownFighterImage = Image.createImage("/image/brwnrgtfiter.png");
            
            bulletIndex = 94;   
            repaint();
            
            images[129] = Image.createImage("/image/030601.png");
            images[130] = Image.createImage("/image/030602.png");
            images[131] = Image.createImage("/image/030701.png");
            images[132] = Image.createImage("/image/030901.png");
            images[133] = Image.createImage("/image/030902.png");
            images[134] = Image.createImage("/image/031001.png");
            images[135] = Image.createImage("/image/031002.png");
            images[136] = Image.createImage("/image/031101.png");
            images[137] = Image.createImage("/image/031102.png");

            bulletIndex = 100;
            repaint();

            // A final collection frees the logo and splash images dropped by run().
            System.gc();
            sleepFor(10);
        }
        catch (Exception ex){

        }
        finally{
            try{
                if(resourceStream != null){ // clean resource stream
                    resourceStream.close(); 
                } 
            }
            catch (Exception ex){ 

            }
        }
        try{
            if(resourceStream != null){
                resourceStream.close();
            }
        }
        catch (Exception ex){

        }
    }

    public final void showNotify() {
        // Sound restarts only if hideNotify found it playing.
        if(wasPlaying) {
            System.out.println(new StringBuffer().append("count========").append(pauseCount).toString()); 
            playSound(lastScore); // resume sound
        }

        System.out.println("showNotify()");
        // On resume the saved screen comes back. Menu screens set the help and exit prompts, and
        // game screens open the continue prompt with menuCursor on continue only when canContinue
        // is set.
        if(!running) {
            screenState = savedState;

            switch(screenState) {
                case 0: 
                case 1: 
                case 2: 
                case 10: 

                    if(!inHelp) {
                        inHelp = true;
                        menuCursor = 1;
                    }

                    if(!exitRequested) {
                        exitRequested = true;
                        menuCursor = 1;
                    }
                    break;

                case 3: 
                case 4: 
                    // If the prompt is already open, the cursor is left where it was.
                    if(dragging)
                        break; 

                    dragging = true; 
                    if(canContinue)
                        menuCursor = 1;
                    else
                        menuCursor = 0;
                    break;

            }
        }

        running = true;
        repaint();
    }

    public final void hideNotify() {
        System.out.println("hideNotify()");
        try{
            // 400 is Player.STARTED. Any exception, for example before any sound is loaded, is
            // swallowed so the pause still happens.
            if(currentPlayer.getState() == 400){ // check sound player state
                System.out.println("elseelseelseelseelseelse");
                wasPlaying = true;   
                stopSound(lastScore); // pause sound
            } 
        }
        catch(Exception ex) { 
        }

        resetFlags();
    }

    public final void start() {
        if(!running) {
            screenState = savedState;

            switch(screenState) {
                case 0: 
                case 1: 
                case 2: 
                case 10: 
                    if(!exitRequested) {
                        exitRequested = true;
                        menuCursor = 1;
                    }
                    break;

                case 3: 
                case 4: 
                    if(dragging)
                        break; 

                    dragging = true; 
                    if(canContinue)
                        menuCursor = 1;
                    else
                        menuCursor = 0;
                    break;

            }
        }

        // Only one game thread is ever created, so repeated start calls just restore the state.
        if(gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        running = true;
    }

    public final void resetFlags() {
        // The guard makes a repeated hide a no-op, so savedState keeps the screen from before the
        // first pause and not 9.
        if(running) { // prevent multiple resets

            running = false;
            autoFire = false;
            key4Pressed = false;
            fireHeld = false;
            gameOver = true;
            key6Pressed = false;
            moveDown = false;
            energyLevel = 0;
            savedState = screenState; // save current state
            // Screen 9 stays until start or showNotify restores savedState.
            screenState = 9; // paused
        }
    }

    public final void run() {
        // Startup order matters: images load first, then sounds, then saved progress, then the
        // first level, all before the loop reads screenState.
        screenState = 0;
        loadImages();
        loadAllSounds();
        loadProgress(1);
        startLevel();

        while(true) {
            frameCounter2++; // loop tick counter
            switch(screenState) {
            // Screen 0 and screen 1 drop their images after one pass. loadImages has already moved
            // screenState on, so these cases mostly run during loading.
            case 0: 
                logoImage = null;
                repaint();
                sleepFor(50);
                continue;

            case 1: 
                images[0] = null;
                repaint();
                sleepFor(500);
                continue;

            case 2: 
                
                // The paused flag requests a full reset back to the menu. After it, continueCount
                // 2 keeps the tick-0 intro from firing.
                if(paused) { // handle reset
                    resetLevel();
                    startLevel();
                    menuCursor = 1;
                    dragging = false;
                    continueCount = 2;
                    exitRequested = false;
                    ballLaunched = false;
                    paused = false;
                }
                
                player.y = endingY;
                
                if(inSubmenu) {
                    repaint();
                    sleepFor(80);
                    continue;
                }
                break;

            case 3: 
                break;

            case 4: 
                
                if(continueCount == 0) { // stage cleared: tally the score
                    // Score tally example: 30 of 40 enemies killed gives killRatio 75, so in mode
                    // 2 hpPoints is 75*100*2 = 15000, and 2 lives left adds (2+1)*200*2 = 1200.
                    killRatio = enemiesKilled * 100 / enemiesTotal;
                    hpPoints = killRatio * 100 * gameMode;
                    levelBonus = (player.lives + 1) * 200 * gameMode;
                    scoreBefore = player.score;
                    player.score = scoreBefore + hpPoints + levelBonus;
                    // The total is capped at 9999999, presumably the largest value the score
                    // display is meant to show.
                    if(player.score > 9999999)
                        player.score = 9999999;

                    // Setting frameCounter to 7 makes the progressLevel step below fire on the
                    // next tick, because it fires once frameCounter passes 7.
                    frameCounter = 7;
                    // Modes 1 and 2 move on to the next stage, and mode 3 is the final one. The
                    // offset of 1 or 4 follows saveData[2], the same split that loadProgress uses
                    // below.
                    if(gameMode != 3) {
                        startLevel();
                        if(saveData[2] == 0) {
                            handleSelectKey(gameMode + 1);
                        } else {
                            handleSelectKey(gameMode + 4);
                        }
                    } else { // last stage finished
                        dialogLines = wrapText(mediumFont, "Trion is not indepandent yet so prepare to battle against my more powerful army, and... &it's not easy to you in Nation On Fire 2, Episode 2." , dialogWidth);
                        // gameMode goes past 3 here, so the per-stage arrays indexed by gameMode -
                        // 1 must not be reached again before the mode is reset.
                        gameMode++;
                        gameCompleted = true;
                        insertHighScore();
                        handleSelectKey(1);
                    }
                }
                
                if(dragging) {
                    repaint();
                    sleepFor(100);
                    continue;
                } 

                // A -6 event while the tally screen is still advancing (progressLevel at 10 or
                // below) jumps it to 11. A second -6 then leaves the screen.
                if(eventCode == -6 && progressLevel > 10) {
                    if(gameCompleted) {
                        eventCode = 100;
                        screenState = 3;
                        ballLaunched = true;
                        dialogMode = 2;
                    } else {
                        screenState = 3;
                        continueCount = -1;
                        playSound(1);
                    }
                } else if(eventCode == -6) {
                    progressLevel = 11;
                    eventCode = 100;
                }
                
                // A hit shortens the delay between tally steps from more than 7 ticks to more than
                // 2.
                if((hitFlag && frameCounter > 2) || frameCounter > 7) {
                    progressLevel++;
                    hitFlag = false;
                    frameCounter = 0;
                }

                frameCounter++;
                continueCount++;
                repaint();
                sleepFor(100);
                continue;

            case 6: 
            case 7: 
            case 8: 
                repaint();
                sleepFor(100);
                continue;

            // Screen 9 is the paused screen set by resetFlags. Nothing repaints while it is
            // showing.
            case 9: 
                sleepFor(150);
                continue;

            default: 
                sleepFor(100);repaint();
                continue;
            }

            // Gameplay work happens only when no prompt is showing. While a prompt is up, the loop
            // just repaints.
            if(!dragging) {
                
                // The stage chosen in the menu loads with the same 1 or 4 offset as the tally,
                // chosen by saveData[2].
                if(pendingNextStage) {
                    resetLevel();
                    if(saveData[2] == 0) { // load next stage progress based on menu
                        loadProgress(optionCount + 1);
                    } else {
                        loadProgress(optionCount + 4);
                    }
                    
                    gameMode = optionCount - 1;
                    startLevel();
                    player.y = endingY;
                    skipIntroDialog = true;
                    pendingNextStage = false;
                }
                
                if(introDone) { // show intro cutscene
                    showStory();
                    resetLevel();
                    startLevel();
                    dragging = false;
                    player.y = endingY;
                    ballLaunched = true;
                    dialogMode = 0;
                    introDone = false;
                }
                
                // gameOver is also set by resetFlags on pause, so this runs after every resume. A
                // checkpoint is recorded only if the alarm was active and the ship survived.
                if(gameOver) { 
                    gameOver = false;
                    if(alarmActive && !player.destroyed) {
                        checkpointSet = true;
                        checkpointX = 0;
                        alarmFrame = 0;
                    }
                    alarmActive = false;
                }
                
                // In the first stage the intro dialog opens once, at tick 0, unless a stage switch
                // asked to skip it.
                if(gameMode == 1 && continueCount == 0 && screenState != 2) { // handle dialog
                    if(dialogLines != null && !skipIntroDialog) {
                        ballLaunched = true;
                        dialogMode = 0;
                    }
                    continueCount++;
                    skipIntroDialog = false;
                }
                
                // The boss dialog starts at a fixed tick for each stage. continueCount is bumped
                // at once so it cannot start again on the next frame.
                if((gameMode == 1 && continueCount == 1629) || (gameMode == 2 && continueCount == 1630) || (gameMode == 3 && continueCount == 1915)) { // handle boss entry
                    charIndex = 0; 
                    ballLaunched = true;
                    dialogMode = 1;
                    blinkCounter = 0;
                    continueCount++;
                }

                if(!ballLaunched) {

                        // The effect fires every bossOffsetScale*3 ticks (144 with the default
                        // 48), never at 0. At fadeTimer 144 in mode 1 the frame passed is 1+15+1*3
                        // = 19.
                        if(fadeTimer % (bossOffsetScale * 3) == 0 && fadeTimer != 0) { // handle effect
                            pendingCount = 0;
                            drawTileFrame(gameMode + 15 + (fadeTimer / (bossOffsetScale * 3)) * 3);
                        } 
                        
                        // Boss checkpoint tick for each stage. If the player is no longer active,
                        // a continue prompt appears; otherwise the boss entry begins and the alarm
                        // is cleared.
                        if((gameMode == 1 && continueCount == 1530) || (gameMode == 2 && continueCount == 1485) || (gameMode == 3 && continueCount == 1776)) {
                            if(!player.active) {
                                dragging = true;
                                menuCursor = 1;
                            } else { // boss spawn
                                bossEntering = true;
                                alarmActive = false;
                                alarmFrame = 0;
                            }
                        } 

                        // While the boss enters or leaves, input is suppressed and the ship is
                        // moved by the script rather than by the player.
                        if(bossEntering) { // boss entry
                            actionHeld = false;
                            energyLevel = 0;
                            stepTowardTarget(endingX, endingY);
                        } else if(bossLeaving) {
                            actionHeld = true;
                            energyLevel = 0;
                            player.y -= 10;
                        } else {
                            updatePlayer();
                            spawnFormation();
                        }

                        moveShots(); 
                        animateEnemies();

                        if(!endlessMode) { // update when not endless mode
                            // More than one unit can share a timeline tick, so this is a loop and
                            // not an if. Each unit spawned counts toward enemiesTotal, which is
                            // the divisor used in the score tally.
                            while(spawnTimeline[gameMode - 1][coinCount] == continueCount) {
                                enemiesTotal++;
                                spawnUnits();
                                coinCount++;
                            }
                        }

                        updateEnemies();
                        moveEnemyShots();

                        if(checkpointSet) {
                            collideWithEnemies();
                        }

                        // After a bomb the nearby-hit phase runs for 51 ticks, then a 25-tick
                        // phase hits enemies behind the player. ammo is reused as the tick counter
                        // for both phases and is reset to 0 between them.
                        if(bombReady) {
                            hitNearbyEnemies();
                            ammo++;
                            if(ammo > 50) {
                                focusX = player.x;
                                focusY = player.y;
                                bombReady = false;
                                hasBombs = true;
                                ammo = 0;
                                slotTimer = -4;
                            }
                        }

                        if(hasBombs) {
                            hitEnemiesBehind();
                            ammo++;
                            if(ammo > 24) {
                                hasBombs = false;
                                ammo = 0;
                            }
                        }

                        if(bombActive) {
                            collideEnemiesArea();
                        }

                        checkShotHits();
                        gravityOn = false;
                        updateTimeline();
                        checkCollisions();
                        removeDeadEnemies();
                        updateAnimations();

                        continueCount++;

                        if(actionHeld) {
                            elapsedTicks++;
                        }

                        slotTimer++;
                        cooldownTimer++;
                        secondaryCooldown++;
                } else if(dialogMode == 1) {
                    blinkCounter++;
                    // Text advances one character every 4 ticks, or every 31 ticks when eventCode
                    // equals bossOffsetScale.
                    if((eventCode != bossOffsetScale || blinkCounter > 30) && blinkCounter > 3) {
                        charIndex++;
                        blinkCounter = 0;
                    }

                    // Each stage's boss dialog ends at a fixed character count, or early on event
                    // -6 or 42.
                    if((gameMode == 1 && charIndex >= 34) || (gameMode == 2 && charIndex >= 21) || (gameMode == 3 && charIndex >= 17) || eventCode == -6 || eventCode == 42) { // end boss dialog
                        dialogLines = null;
                        bossEntering = false;
                        ballLaunched = false;
                    }
                } else if(dialogMode == 0) {
                    animFrame++;
                    player.y = endingY;
                    // The intro cutscene ends after 828 ticks or on a skip event. The ship is held
                    // at endingY the whole time.
                    if(animFrame > 828 || eventCode == -6 || eventCode == 42) { // end cutscene
                        ballLaunched = false;
                        dialogLines = null;
                    }
                } else if(dialogMode == 2) {
                    animFrame++;
                    // The ending dialog lasts 240 ticks and then returns to the menu with a fresh
                    // level.
                    if(animFrame > 240 || eventCode == -6 || eventCode == 42) {
                        ballLaunched = false;
                        exitRequested = false;
                        screenState = 2;
                        dialogLines = null;
                        resetLevel();
                        startLevel();
                        menuCursor = 1;
                        dragging = false;
                        continueCount = 2;
                    }
                }

                // Event -7 opens the continue prompt only while canContinue is set.
                if(canContinue && eventCode == -7) {
                    menuCursor = 1;
                    dragging = true;
                }


                repaint();
                sleepFor(80);
                continue;
            }
            repaint();sleepFor(100);
        }
    }

    /**
     * An interrupt only shortens the sleep and is ignored.
     */
    private static void sleepFor(int time) {
        try {
            Thread.sleep(time);
        }
        catch(InterruptedException interruptedexception) { }
    }

    /**
     * The first argument goes to headline and the second to rightLabel.
     */
    private void setDialogText(String right, String left) {
        headline = right;
        rightLabel = left;
    }

    /**
     * The argument order is reversed here: the first argument goes to captionLine2 and the second
     * to captionLine1.
     */
    private void setCaptionText(String left, String right) {
        captionLine2 = left;
        captionLine1 = right;
    }

    private void updateTimeline() {
        if(canShoot) {
            if(gameMode == 1 && boosting) { // collide boss
                collideWithBoss();
                bossHitTimer++;
                if(bossHitTimer > 40) {
                    boosting = false;
                    bossHitTimer = 0;
                }
            }

            // Looping section: once continueCount passes stageLoopEnd, both continueCount and the
            // spawn index coinCount rewind to a matching point, for example 934 back to 671 with
            // index 61 in stage 1. These three arrays must stay in step with spawnTimeline.
            if(continueCount > stageLoopEnd[gameMode - 1]) {
                continueCount = stageLoopStart[gameMode - 1];
                coinCount = stageLoopIndex[gameMode - 1];
            }
        } else if(canMove) { 
            // The end-of-stage section rewinds the same way, for example 1900 back to 1629 with
            // index 140 in stage 1. The restart values match the boss dialog triggers in run().
            if(continueCount > stageEndTrigger[gameMode - 1]) {
                continueCount = stageEndRestart[gameMode - 1];
                coinCount = stageEndIndex[gameMode - 1];
            }
        } else {
            // This branch is reached only when neither canShoot nor canMove is set. In normal play
            // it advances the effect timers. In endless mode it counts toward leaving the stage.
            if(!endlessMode) {
                fadeTimer++;
                pendingCount++;
                gravityOn = true;
            } else {
                bossTimer++;
                // The player flies off from tick 151, and the stage-clear screen follows at tick
                // 176, about 25 ticks later.
                if(bossTimer > 150) {
                    bossLeaving = true;
                }

                if(bossTimer > 175) {
                    bossLeaving = false;
                    // continueCount is set to -1 so that, after the tally adds one each tick, it
                    // reads 0 and triggers the score tally in case 4.
                    continueCount = -1;
                    progressLevel = 0;
                    screenState = 4; // stage clear
                }
            }
        }
    }

}
