import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A MIDP canvas that drives the menu screens and records key state for play; screenState selects
 * which key handler and soft-key labels apply, and the boolean flags layer dialogs over it.
 */
public final class GameCanvas
extends Canvas
implements Runnable {
    public int screenWidth2D = 360;
    public int screenHeight2D = 640;
    public int startY = 50;
    public int offsetY = 16;
    public int stepY = 6;
    public int midBoss1OffsetX = -10;
    public int midBoss1OffsetY = 50;
    public int boss1OffsetX = -110;
    public int boss1OffsetY = -80;
    public int midBoss2OffsetX = 40;
    public int midBoss2OffsetY = 72;
    public int boss2OffsetX = 40;
    public int boss2OffsetY = 74;
    public int boss3OffsetX = 48;
    public int boss3OffsetY = 36;
    public int padding = 8;
    public int screenWidth2 = 360;
    public int screenHeight = 640;
    public int gameAreaHeight = 600;
    public int menuX = 116;
    public int menuY = 215;
    public int menuWidth = 138;
    public int menuRowHeight = 50;
    public int bottomMenuX = 116;
    public int dialogY = 190;
    public int cameraOffsetY = 240;
    public int animationStep = 2;
    public int captionOffsetY = 3;
    public int menuTextX = 150;
    public int gaugeY = 0;
    public int menuRowSpacing = 50;
    public int barOffsetY = 100;
    public int minY = -50;
    public int keyPadX = 90;
    public int keyPadY = 440;
    public int powerKeyX = 0;
    public int powerKeyY = 400;
    public int homeWidth = 60;
    public int homeHeight = 60;
    public int controlX = 70;
    public int fireY = 508;
    public int hintY = 158;
    public int footerY = 440;
    public int padHeight = 68;
    public int controlHeight = 68;
    public int controlGap = 68;
    public static int hudMaxY = 610;
    public int scoreLabelX = 140;
    public int scoreLabelY = 10;
    public int bossLimitY = 400;
    public int dialogWidth = 500;
    public int storyStartX = 20;
    public int storyStartY = 200;
    public int frameWidth = 358;
    public int frameHeight = 634;
    public int storyBaseY = 420;
    public int cornerWidth = 63;
    public int cornerX = 300;
    public int cornerY = 590;
    public int leftButtonX = 1;
    public int rightButtonX = 310;
    public int buttonRowY = 625;
    public int leftLabelOffX = 0;
    public int rightLabelOffX = 1;
    public int labelRowOffY = 1;
    public int playfieldRight = 310;
    public int playfieldBottom = 405;
    public int playfieldLeft = 32;
    public int playfieldTop = 70;
    public int backgroundX = -10;
    public int backgroundY = 0;
    public int playerStartX = 170;
    public int playerStartY = 405;
    public int tileSize = 48;
    public int spawnOffsetX = 100;
    public int spawnOffsetY = 30;
    public int barY = 610;
    public int statusY = 610;
    public int resultLabelX = 40;
    public int resultValueX = 220;
    public int resultStartY = 30;
    public int resultRowSpacing = 60;
    public int equalsOffsetX = 5;
    public int hpIconX = 100;
    public int hpIconY = 134;
    public int statusBarY = 540;
    public int statusBarWidth = 360;
    public int statusBarHeight = 648;
    public int pilotImageY = 440;
    public int girlImageY = 445;
    public int girlImageX = 264;
    public int logoX = 60;
    public int logoY = 280;
    public int iconX = 70;
    public int iconRightX = 70;
    public int iconY = 180;
    public int enemyImageX = 105;
    public int enemyImageY = 50;
    public final int[][] stageSpawnTimes = {{15, 30, 45, 60, 80, 100, 120, 130, 170, 170, 180, 210, 220, 230, 250, 260, 260, 280,
            290, 292, 294, 320, 322, 324, 340, 340, 340, 340, 350, 352, 354, 380, 382, 384, 400, 400, 400, 400, 410,
            412, 414, 440, 442, 444, 470, 472, 474, 500, 502, 504, 530, 540, 550, 560, 570, 580, 585, 610, 615, 620,
            670, 710, 712, 714, 740, 742, 744, 744, 790, 800, 805, 806, 840, 850, 855, 865, 870, 885, 900, 915, 950,
            950, 950, 950, 950, 985, 985, 985, 985, 985, 1030, 1032, 1034, 1060, 1062, 1064, 1090, 1092, 1094, 1120,
            1122, 1124, 1130, 1130, 1130, 1130, 1130, 1170, 1170, 1170, 1170, 1170, 1170, 1210, 1210, 1210, 1210, 1210,
            1290, 1293, 1293, 1296, 1296, 1299, 1299, 1350, 1353, 1353, 1356, 1356, 1359, 1359, 1410, 1413, 1413, 1416,
            1416, 1419, 1419, 1600, 1630, 1632, 1634, 1670, 1672, 1674, 1680, 1680, 1680, 1680, 1680, 1730, 1730, 1730,
            1730, 1730, 1760, 1763, 1763, 1766, 1766, 1769, 1769, 1810, 1812, 1814, 1840, 1842, 1844, 1860, 1863, 1863,
            1866, 1866, 1869, 1869, 3000},
            {40, 65, 65, 120, 140, 160, 220, 220, 250, 260, 280, 280, 300, 300, 330, 330, 330, 330, 380, 384, 394, 404,
            414, 430, 435, 440, 440, 440, 445, 450, 455, 460, 460, 460, 480, 480, 510, 515, 520, 525, 530, 535, 540,
            540, 540, 545, 550, 555, 560, 565, 570, 575, 580, 585, 590, 595, 600, 605, 670, 670, 670, 670, 760, 790,
            800, 800, 820, 820, 860, 863, 863, 866, 866, 940, 940, 970, 970, 990, 990, 1080, 1085, 1090, 1095, 1100,
            1105, 1110, 1115, 1120, 1125, 1130, 1135, 1155, 1155, 1185, 1185, 1200, 1200, 1200, 1220, 1223, 1223, 1226,
            1226, 1240, 1243, 1243, 1246, 1246, 1270, 1275, 1280, 1285, 1290, 1295, 1300, 1300, 1305, 1310, 1315, 1320,
            1325, 1330, 1335, 1340, 1345, 1350, 1355, 1360, 1365, 1370, 1370, 1370, 1390, 1390, 1400, 1400, 1550, 1550,
            1550, 1550, 1680, 1690, 1730, 1730, 1800, 1805, 1810, 1815, 1820, 1825, 1850, 1853, 1853, 1856, 1856, 3000},
            {40, 40, 40, 40, 60, 65, 65, 70, 90, 90, 90, 140, 145, 170, 170, 175, 175, 180, 180, 180, 185, 185, 189,
            220, 230, 240, 250, 290, 300, 310, 330, 350, 350, 350, 350, 400, 400, 420, 420, 440, 440, 475, 475, 475,
            475, 475, 495, 495, 495, 495, 515, 515, 515, 515, 515, 600, 600, 620, 620, 780, 810, 810, 850, 850, 850,
            850, 880, 880, 900, 900, 920, 940, 960, 1000, 1003, 1003, 1006, 1006, 1140, 1143, 1143, 1146, 1146, 1150,
            1159, 1170, 1188, 1200, 1225, 1240, 1242, 1259, 1266, 1278, 1280, 1280, 1285, 1285, 1290, 1290, 1350, 1350,
            1370, 1370, 1390, 1390, 1400, 1400, 1400, 1410, 1410, 1420, 1420, 1420, 1430, 1430, 1450, 1450, 1450, 1480,
            1480, 1480, 1530, 1530, 1530, 1550, 1550, 1570, 1570, 1590, 1590, 1600, 1600, 1600, 1630, 1630, 1650, 1650,
            1776, 1776, 1801, 1801, 1818, 1818, 1890, 1930, 1930, 1960, 1960, 1960, 1990, 1990, 2000, 2005, 2005, 2010,
            2010, 3000}};
    public final int[] stageLoopEnd = {934, 980, 1050};
    public final int[] stageLoopStart = {671, 710, 800};
    public final int[] stageLoopIndex = {61, 62, 60};
    public final int[] stageEndTrigger = {1900, 1870, 2020};
    public final int[] stageEndRestart = {1629, 1631, 1920};
    public final int[] stageEndIndex = {140, 140, 145};
    public String leftSoftLabel;
    public String rightSoftLabel;
    public String captionLine1;
    public String captionLine2;
    public boolean pendingNextStage;
    public boolean introRequested;
    public boolean paused;
    public boolean fireReleased;
    public int screenState;
    public int nextState;
    public String[] storyLines;
    public int elapsedTicks;
    public int bgScrollY;
    public int[] itemSlots;
    public int lastKeyCode;
    public boolean tallyKeyPressed;
    public int frameCounter;
    public int shotCooldown;
    public boolean key1Pressed;
    public boolean moveUp;
    public boolean key3Pressed;
    public boolean moveLeft;
    public boolean fireHeld;
    public boolean moveRight;
    public boolean moveDown;
    public int itemCount;
    public boolean directionHeld;
    public int barrierTimer;
    public int beamLength;
    public boolean beamActive;
    public int bombTimer;
    public boolean bombActive;
    public boolean bossBeamActive;
    public int gameMode;
    public int fadeTimer;
    public int bossTimer;
    public boolean dialogueActive;
    public boolean bossEntering;
    public boolean bossLeaving;
    public int blinkCounter;
    public int animFrame;
    public int menuCursor;
    public int stageCursor;
    public int settingsCursor;
    public boolean pauseMenuOpen;
    public boolean stageSelectOpen;
    public boolean settingsOpen;
    public int chargeLevel;
    public boolean chargeStarted;
    public boolean chargeReady;
    public boolean chargeShotActive;
    public int chargeShotFrame;
    public int trailLength;
    public int bulletIndex;
    public int[] playerShotSlots;
    public int[] enemyShotSlots;
    public int currentIndex;
    public int enemyShotIndex;
    public int scriptEnemyIndex;
    public int spawnRow;
    public int shotHitIndex;
    public int playerBulletIndex;
    public int enemyIndex;
    public int dropIndex;
    public int itemSlotIndex;
    public int selectedItem;
    public int stageTick;
    public int itemSelectCooldown;
    public int itemUseCooldown;
    public int dialogMode;
    public int stackHeight;
    public int bonusScore;
    public boolean skipIntroDialog;
    public int savedState;
    public boolean upgradeFlash;
    public boolean barrierOn;
    public boolean shipDestroyed;
    public Mover player;
    public Mover[] enemies;
    public Mover[] bullets;
    public Mover[] enemyShots;
    public Mover[] drops;
    public int chargeTier;
    public boolean finalBossDefeated;
    public int invincibleFrames;
    public boolean playerInvincible;
    public int enemyShotCount;
    public int spawnIndex;
    public int dirX;
    public int dirY;
    public int bossBeamFrame;
    public int bossBeamStep;
    public int enemiesTotal;
    public int enemiesKilled;
    public int killRatio;
    public int hpPoints;
    public int levelBonus;
    public int scoreBefore;
    public boolean midBossActive;
    public boolean finalBossActive;
    public int bossIndex;
    public int laserOriginX;
    public int laserOriginY;
    public boolean columnLaserActive;
    public boolean mainMenuShown;
    public boolean inHelp;
    public int alarmFrame;
    public boolean gameCompleted;
    public int shotNumber;
    public boolean gravityOn;
    public Mover[] particles;
    public int difficultyCursor;
    public boolean playDifficultyOpen;
    public boolean loadDifficultyOpen;
    public byte[] saveData;
    public int resultStep;
    public int dropOffsetIndex;
    public int scriptMove;
    public int scriptTicks;
    public int scriptShot;
    public int scriptKind;
    public int scriptLastState;
    public static boolean aboutShown;
    public static boolean instructionsShown = false;
    public final short[] dropOffsets = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};
    // Per-stage sequences, each terminated by 8.
    public static final byte[][] stageMap;
    public String[] dialogueBeforeBattle;
    public String[] dialogueAfterBattle;
    public String[] dialogueFinal;
    public static Player[] soundPlayers;
    public InputStream is;
    private Image[] bgFrames;
    private Graphics[] offscreenGraphics;
    public final Font smallFont;
    public final Font mediumFont;
    public final Font largeFont;
    public final Font boldLargeFont;
    public int maxTextHeight;
    public Image[] images;
    private NationOnFire midlet;
    private Thread gameThread;
    public boolean running;
    public int dropCount;
    public RecordStore mRMS;
    public int saveShipType;
    public int saveShipLevel;
    public int savePU0;
    public int savePU1;
    public int savePU2;
    public int savePU3;
    public int savePU4;
    public int saveScore;
    public int saveFireGauge;
    public int saveShipSpeed;
    public int[] highScores;
    public static final String[] mainMenuLabels;
    public static final String[] pauseMenuLabels;
    public static final String[] difficultyLabels;
    public static final String[] STAGE_LABELS;
    public static final String[] SOUND_ON_LABELS;
    public static final String[] SOUND_OFF_LABELS;
    private int dialogueLine;
    private byte bgStripIndex;
    private int frameIndex;
    public int barFrame;
    public int barWidth;
    public int flashFrame;
    public int titleCursor;
    public boolean blinkOn;
    public boolean inputAccepted;
    public Image buttonSelectImage;
    public Image buttonSelectImageAlt;
    public int musicTrack;
    public Image logoImage;
    public Image buttonImage;
    public Image buttonImageAlt;
    public Image keyPadImage;
    public Image powerKeyImage;
    private Image backgroundImage;
    private Player currentPlayer;
    private boolean soundEnabled;
    public int unlockedStageCount;
    private boolean hasPlayed;
    private Image stage1Image;
    private Image stage2Image;
    private Image stage3Image;
    private Image gameOverImage;
    private Image stageClearImage;
    private int tickCount;
    public int[] pointerStates;
    private Image missileLeftImage1;
    private Image missileLeftImage2;
    private Image rightFighterImage;
    private Image brownFighterImage;
    private boolean menuMusicPending;
    private boolean gameMusicPending;
    private boolean explosionSoundPending;
    private Image enemyImage;
    public int lastPointerY;
    public boolean dragFlag;
    public boolean stage1Shown;
    public boolean stage2Shown;
    public boolean stage3Shown;
    public boolean wasPlaying;
    public int playerAnimFrame;
    public int pauseCount;
    public int currentValue;

    static {
        byte[][] altStageSpawnTypes = {{0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 2, 2, 0, 0, 0, 2, 2, 2, 2, 2, 1, 2, 2, 2,
                1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 8},
                {0, 1, 1, 1, 2, 2, 1, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 2, 2, 2, 2, 2, 0, 0, 0, 2, 2, 2, 8},
                {0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 2, 2, 8}};
        stageMap = new byte[][]{{0, 0, 0, 0, 1, 0, 0, 0, 1, 1, 2, 2, 1, 1, 2, 2, 0, 0, 2, 2, 2, 2, 1, 2, 2, 1, 1, 2, 2, 2, 1,
                1, 1, 1, 8}, {0, 1, 1, 1, 2, 1, 0, 0, 0, 1, 1, 1, 0, 0, 2, 2, 2, 2, 0, 0, 2, 2, 8},
                {0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 0, 0, 0, 0, 2, 2, 8}};
        byte[][] extendedStageSpawnTypes = {{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 2, 2, 2, 0, 0,
                0, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 2, 2, 2, 2, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 8},
                {0, 0, 1, 1, 1, 1, 1, 2, 2, 1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 0, 0,
                0, 0, 2, 2, 2, 2, 8},
                {0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 8}};
        soundPlayers = new Player[7];
        String[] menuIconNames = {"l", "l", "l", "l", "l", "l", "l", "l"};
        mainMenuLabels = new String[]{"Continue", "Play", "Load", "Instructions", "Score", "Settings", "About", "Quit"};
        pauseMenuLabels = new String[]{"Continue", "Play", "Load", "Instructions", "Score", "Settings", "About", "Quit"};
        difficultyLabels = new String[]{"Easy Mode", "Hard Mode"};
        STAGE_LABELS = new String[]{"Menu", "Stage 1", "Stage 2", "Stage 3"};
        SOUND_ON_LABELS = new String[]{"Sound On"};
        SOUND_OFF_LABELS = new String[]{"Sound Off"};
    }

	public GameCanvas(NationOnFire midlet, BitmapFont font) {
		// The same dialogue wrapped for a medium line width
		String[] beforeBattleLinesMedium = {"Beware for it is MeTrOcur plane.", "Though the gateway  to the Trion",
				"nation will occur when we attack", "on that, we must avoid his attack ", "or be destroyed ourselves.",
				"How can we destroy that?", "Though it is hard to get damaged ", "from any attacks, damages to its",
				"middle engine is the only option", "destroy it.", "Then we should concentrate on ",
				"attacking its middle when it is", "exposed ", "Trion, King of mines?! You think ",
				"your self a worthy opponent of ", "MeTrOcur?", "MeTrOcur...  Prepare to pay for all",
				"the evil your planet has caused.", "You dare talk to me like that! ", "You must pay for that.",
				"Lets see MeTrOcur who will be ", "destroyer and who will be ", "destroyed.",
				"You pretentious fool. Though I ", "entertained the thought of killing ",
				"you mercifully, your arrogant ", "words have helped me change my ",
				"mind.Prepare for a painful death!", "Uh-Oh... We better get ready...",
				"What\u2019s this?!! A Human? Trions have", "you sunkM so low as to be a bagger", "to a human?",
				"Human or trions, neither matters. ", "Above all, we are friends.", "Friends with a human? Surely you ",
				"jest.No matter. Human, thank your", "friend for the pain and suffering", "you are about to receive",
				"We'll see who does the suffering!", "MeTrOcur! Prepare to get defeated.",
				"Your destruction will be message ", "toMotendo that we never bow to ", "him.Either we get destroyed ",
				"or destroy him"};
		String[] afterBattleLinesMedium = {"Oh... it\u2019s a Sling light ship! ", "That such a huge ship can move ",
				"so freely means there is a ", "tremendous motor power in it.. ", "Do you think we leave ",
				"Trion Nation?", "Yes. Peace brought us here. ", "Chris, I can see that ship is ",
				"fully loaded with missiles. ", "We\u2019d better get  ourselves out ", "of here quickly.",
				"Alice, I\u2019ll try to persuade them,", "but nonetheless,you mustn\u2019t lower",
				"your guard.You never know when", "they\u2019ll start attacking.", "I doubt he\u2019ll accept to our ",
				"proposal for peace\u2026", "Compromise is not in my rules. ", "That\u2019s for cowards. If you ",
				"don\u2019t obey,then I\u2019ll have to ", "consider you as a threat and", "treat you accordingly.",
				"We don\u2019t want to be your enemy. ", "We only need freedom of ", "Trion Nation...",
				"Enough of this gibberish.", "You stand with the enemy.", "Attack!!!"};
		String[] finalLinesMedium = {"Look, they\u2019ve arrange a big Tank ", "regiment on Trion. Must be their ",
				"outpost.All the enemy army must\u2019ve", "been sent out from here.", "I agree with you, my Captain. ",
				"If we don\u2019t destroy it now, it\u2019ll", "result in more damage later.",
				"I\u2019m the king of the great  ", "shetroky.I congratulate you for", "your courage to have made it ",
				"this far. Luck must have saved", "your lives but your destiny ", "ends here",
				"You\u2019re all the same. You only", "destroy and want to dominate others.",
				"If you continue, you\u2019ll only ", "lead to your own destruction.",
				"Oh, really? I wouldn\u2019t be so ", "sure about that if I were you."};
		dialogueBeforeBattle = new String[]{"Beware for it is MeTrOcur plane.Though the ", "gateway  to the Trion nation will occur when",
				"we attack on that, we must avoid his attack ", "or be destroyed ourselves.",
				"How can we destroy that?", "Though it is hard to get damaged from any ",
				"attacks, damages to its middle engine is ", "the only option destroy it.",
				"Then we should concentrate on attacking", "its middle when it is exposed ",
				"Trion, King of mines?! You think your", "self a worthy opponent of MeTrOcur?",
				"MeTrOcur...  Prepare to pay for all", "the evil your planet has caused.",
				"You dare talk to me like that! ", "You must pay for that.", "Lets see MeTrOcur who will be ",
				"destroyer and who will be destroyed.", "You pretentious fool. Though I entertained ",
				"the thought of killing you mercifully, your", "arrogant words have helped me change my mind. ",
				"Prepare for a painful death!", "Uh-Oh... We better get ready...",
				"What\u2019s this?!! A Human? Trions have you sunk", "so low as to be a bagger  to a human?",
				"Human or trions, neither matters. ", "Above all, we are friends.",
				"Friends with a human? Surely you jest. No ", "matter. Human, thank your friend for the ",
				"pain and suffering you are about to receive", "We'll see who does the suffering!",
				"MeTrOcur! Prepare to get defeated.Your ", "destruction will be message toMotendo that ",
				"we never bow to him.Either we get destroyed ", "or destroy him"};
		dialogueAfterBattle = new String[]{"Oh... it\u2019s a Sling light ship! ", "That such a huge ship can move ",
				"so freely means there is a ", "tremendous motor power in it.. ", "Do you think we leave Trion Nation?",
				"Yes. Peace brought us here. ", "Chris, I can see that ship is fully",
				"loaded with missiles. We\u2019d better", "get  ourselves out of here quickly.",
				"Alice, I\u2019ll try to persuade them, but", "nonetheless,you mustn\u2019t lower your guard.",
				"You never know when they\u2019ll start attacking.", "I doubt he\u2019ll accept to our proposal ",
				"for peace\u2026", "Compromise is not in my rules. ",
				"That\u2019s for cowards. If you don\u2019t obey, ", "then I\u2019ll have to consider you as a ",
				"threat and treat you accordingly.", "We don\u2019t want to be your enemy. ",
				"We only need freedom of Trion Nation...",
				"Enough of this gibberish.You stand with the enemy. Attack!!!"};
		dialogueFinal = new String[]{"Look, they\u2019ve arrange a big Tank ", "regiment on Trion. Must be their outpost. ",
				"All the enemy army must\u2019ve been ", "sent out from here.", "I agree with you, my Captain. ",
				"If we don\u2019t destroy it now, it\u2019ll", "result in more damage later.",
				"I\u2019m the king of the great  shetroky.", "I congratulate you for your courage",
				"to have made it this far. Luck", "must have saved your lives but ", "your destiny ends here",
				"You\u2019re all the same. You only", "destroy and want to dominate others. ",
				"If you continue, you\u2019ll only lead to ", "your own destruction.",
				"Oh, really? I wouldn\u2019t be so sure", "about that if I were you."};
		// The same dialogue wrapped for a narrow line width
		String[] beforeBattleLinesNarrow = {"Beware for it is MeTr-", "Ocur plane Though the ", "gateway to the Trion ",
				"nation will occur when", "we attack on that, we", "must avoid his attack", "or be destroyed ",
				"ourselves.", "How can we destroy ", "that?", "Though it is hard to", "get damaged from any",
				"attacks,damages to ", "its middle engine is ", "the only option ", "destroy it.", "Then we should ",
				"concentrate on atta-", "cking its middle when", "it is exposed ", "Trion, King of mines?! ",
				"You think your self a ", "worthy opponent of ", "MeTrOcur?", "MeTrOcur... Prepare to ",
				"pay for all the evil ", "your planet has caused.", "You dare talk to me ", "like that!You must pay",
				"for that.", "Lets see MeTrOcur who ", "will be destroyer and ", "who will be destroyed.",
				"You pretentious fool.", "Though I entertained ", "the thought of killing", "you mercifully,your ",
				"arrogant words have", "helped me change my ", "mind.Prepare for a ", "painful death!",
				"Uh-Oh... We better ", "get ready...", "What\u2019s this?!! A Human? ", "Trions...have you sunk ",
				"so low as to be a ", "bagger to a human?", "Human or trions neither", "matters.Above all",
				"we are friends.", "Friends with a human?", "Surely you jest. No ", "matter. Human thank ",
				"your friend for the ", "pain and suffering ", "you are about to ", "receive", "We'll see who does ",
				"the suffering!MeTr-", "Ocur! Prepare to get ", "defeated.Your dest-", "ruction will be mes-",
				"sage to Motendo that ", "we never bow to him.", "Either we get dest-", "royed or destroy him"};
		String[] afterBattleLinesNarrow = {"Oh it\u2019s a Sling ", "light ship! ", "That such a huge ", "ship can move so ",
				"freely means there ", "is a tremendous motor", "power in it.. ", "Do you think we leave ",
				"Trion Nation?", "Yes. Peace brought us ", "here. ", "Chris, I can see that ", "ship is fully loaded ",
				"with missiles.We\u2019d bet-", "ter get ourselves out", "of here quickly.", "Alice, I\u2019ll try to ",
				"persuade them, but ", "nonetheless,you mus-", "tn\u2019t lower your guard.", "You never know when",
				"they\u2019ll start attacking.", "I doubt he\u2019ll accept ", "to our proposal for ", "peace\u2026",
				"Compromise is not in ", "my rules.That\u2019s for ", "cowards.If you don\u2019t",
				"obey,then I\u2019ll have ", "to consider you as a", "threat and treat ", "you accordingly.",
				"We don\u2019t want to be ", "your enemy.We only ", "need freedom of ", "Trion Nation...",
				"Enough of this ", "gibberish.You stand", "with the enemy.", "Attack........"};
		String[] finalLinesNarrow = {"Look, they\u2019ve arr-", "ange a big Tank ", "regiment on Trion.", "Must be their out-",
				"post.All the enemy", "army must\u2019ve been ", "sent out from here.", "I agree with you, ",
				"my Captain.If we ", "don\u2019t destroy it ", "now,it\u2019ll result in", "more damage later.",
				"I\u2019m the king of the", "great shetroky.I ", "congratulate you ", "for your courage to",
				"have made it this", "far.Luck must have", "saved your lives ", "but your destiny ", "ends here",
				"You\u2019re all the same.", "You only destroy ", "and want to domi-", "nate others.If you ",
				"continue, you\u2019ll ", "only lead to your ", "own destruction.", "Oh, really? I ",
				"wouldn\u2019t be so sure", "about that if I ", "were you."};
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		boldLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		titleCursor = 0;
		blinkOn = false;
		inputAccepted = false;
		buttonSelectImage = null;
		buttonSelectImageAlt = null;
		logoImage = null;
		buttonImage = null;
		buttonImageAlt = null;
		keyPadImage = null;
		powerKeyImage = null;
		tickCount = 0;
		pointerStates = new int[]{0, 0, 0, 0};
		menuMusicPending = true;
		gameMusicPending = true;
		explosionSoundPending = true;
		playerAnimFrame = 0;
		// Full-screen mode is switched on before any layout field is read, so the hard-coded
		// coordinates below apply to the whole display.
		setFullScreenMode(true);
		leftSoftLabel = null;
		rightSoftLabel = null;
		captionLine1 = null;
		captionLine2 = null;
		pendingNextStage = false;
		introRequested = false;
		paused = false;
		fireReleased = false;
		screenState = 0;
		nextState = 0;
		storyLines = null;
		elapsedTicks = 0;
		tallyKeyPressed = false;
		frameCounter = 0;
		shotCooldown = 0;
		key1Pressed = false;
		moveUp = false;
		key3Pressed = false;
		moveLeft = false;
		fireHeld = false;
		moveRight = false;
		moveDown = false;
		itemCount = 0;
		directionHeld = false;
		beamLength = 0;
		beamActive = false;
		bombTimer = 0;
		bombActive = false;
		bossBeamActive = false;
		fadeTimer = 0;
		dialogueActive = false;
		bossEntering = false;
		bossLeaving = false;
		blinkCounter = 0;
		animFrame = 0;
		menuCursor = 1;
		stageCursor = 1;
		settingsCursor = 0;
		stageSelectOpen = false;
		settingsOpen = false;
		chargeLevel = 0;
		chargeStarted = false;
		chargeReady = false;
		chargeShotActive = false;
		spawnRow = 0;
		selectedItem = 0;
		stageTick = 0;
		dialogMode = 0;
		skipIntroDialog = false;
		savedState = 0;
		upgradeFlash = false;
		barrierOn = false;
		shipDestroyed = false;
		player = null;
		enemies = null;
		bullets = null;
		enemyShots = null;
		drops = null;
		finalBossDefeated = false;
		invincibleFrames = 0;
		playerInvincible = false;
		midBossActive = false;
		finalBossActive = false;
		columnLaserActive = false;
		mainMenuShown = false;
		inHelp = false;
		gameCompleted = false;
		particles = null;
		playDifficultyOpen = false;
		loadDifficultyOpen = false;
		saveData = new byte[4];
		is = null;
		bgFrames = new Image[6];
		offscreenGraphics = new Graphics[6];
		// Text may use the whole game area height, 600 by default.
		maxTextHeight = gameAreaHeight;
		images = new Image[140];
		this.midlet = null;
		running = true;
		highScores = new int[5];
		dialogueLine = 0;
		bgStripIndex = 0;
		frameIndex = 0;
		barFrame = 0;
		barWidth = 0;
		flashFrame = 0;
		this.midlet = midlet;
		for (int i = 0; i < 6; i++) {
			// Six off-screen buffers of screenWidth2 by tileSize * 3 pixels, 360 by 144
			// with the defaults. They are sized here because field initialisers have already run,
			// so changing either field's default changes every buffer.
			this.bgFrames[i] = Image.createImage(this.screenWidth2, this.tileSize * 3);
			this.offscreenGraphics[i] = this.bgFrames[i].getGraphics();
		}
		// Called last, after every field above has its starting value, so allocateObjects sees a
		// fully initialised canvas.
		this.allocateObjects();
	}

	/**
	 * A press is ignored while dragFlag is set. Otherwise it only records state such as menuCursor
	 * and the control flags; the action itself runs on release or through the key handlers.
	 */
	public final void pointerPressed(int x, int y) {
		if (!dragFlag) {
			// pointerStates holds four entries, so unlockedStageCount must stay at 4 or less or this loop
			// throws.
			for (int i = 0; i < unlockedStageCount; i++) {
				this.pointerStates[i] = 1;
			}
			// Kept as the starting point for pointerDragged, which measures drag distance from
			// this press.
			this.lastPointerY = y;
			System.out.println("pointer press x:=" + x + "=y:==" + y + "=dragFlag=" + dragFlag);
			switch (this.screenState) {
			case 0:
			case 1:
			case 2:
			case 10:
				// Menu rows cannot be chosen while the play or load difficulty dialog, the stage
				// select or the settings is open.
				if (this.loadDifficultyOpen || this.settingsOpen || playDifficultyOpen || stageSelectOpen) {
					break;
				}
				// Rows are menuRowHeight (50) pixels tall from menuY (215): row 1 is 215..265, row 2 is
				// 265..315, and so on up to row 7, all within x 116..254. The bounds are strict,
				// so a tap exactly on a row edge selects nothing.
				if (x > menuX && x < menuX + menuWidth && y > menuY && y < menuY + menuRowHeight) {
					this.menuCursor = 1;
					aboutShown = false;
					instructionsShown = false;
				} else if (x > menuX && x < menuX + menuWidth && y > menuY + menuRowHeight && y < menuY + menuRowHeight * 2) {
					this.menuCursor = 2;
					instructionsShown = false;
					aboutShown = false;
				} else if (x > menuX && x < menuX + menuWidth && y > menuY + menuRowHeight * 2 && y < menuY + menuRowHeight * 3) {
					this.menuCursor = 3;
					instructionsShown = false;
					aboutShown = false;
				} else if (x > menuX && x < menuX + menuWidth && y > menuY + menuRowHeight * 3
						&& y < menuY + menuRowHeight * 4) {
					this.menuCursor = 4;
					instructionsShown = false;
					aboutShown = false;
				} else if (x > menuX && x < menuX + menuWidth && y > menuY + menuRowHeight * 4
						&& y < menuY + menuRowHeight * 5) {
					// From row 5 down, instructionsShown is left as it was. Rows 6 and 7 also leave
					// aboutShown unchanged.
					this.menuCursor = 5;
					aboutShown = false;
				} else if (x > menuX && x < menuX + menuWidth && y > menuY + menuRowHeight * 5
						&& y < menuY + menuRowHeight * 6) {
					this.menuCursor = 6;
				} else if (x > menuX && x < menuX + menuWidth && y > menuY + menuRowHeight * 6
						&& y < menuY + menuRowHeight * 7) {
					this.menuCursor = 7;
				}
				break;

			// In-game buttons, using the defaults. The left button covers x 70..138, y 508..576.
			// The right button sits one gap further over at x 206..274. The moveUp and moveDown
			// pads share x 158..226, at y 440..508 and y 576..644. The corner is x 0..63 below y
			// 590, and the home button is x 0..60, y 400..460.
			case 3:
				if (x > this.controlX && x < this.controlX + this.controlHeight && y > this.fireY
						&& y < this.fireY + this.padHeight) {
					this.moveLeft = true;
				} else if (x > (this.controlX + this.controlHeight) + this.controlGap
						&& x < (this.controlX + this.controlHeight * 2) + this.controlGap && y > this.fireY
						&& y < this.fireY + this.padHeight) {
					this.moveRight = true;
				} else if (x > this.hintY && x < this.hintY + this.padHeight && y > this.footerY
						&& y < this.footerY + this.controlHeight) {
					this.moveUp = true;
				} else if (x > this.hintY && x < this.hintY + this.padHeight
						&& y > this.footerY + this.controlHeight + this.controlGap
						&& y < this.footerY + this.controlHeight * 2 + this.controlGap) {
					this.moveDown = true;
				} else if (x > 0 && x < this.cornerWidth && y > this.cornerY) {
					this.fireHeld = true;
				} else if (x > this.powerKeyX && x < this.powerKeyX + this.homeWidth && y > this.powerKeyY
						&& y < this.powerKeyY + this.homeHeight) {
					this.key3Pressed = true;
				}
			}
		}
	}

	/**
	 * Drags only act on screen 6, inside the band between cameraOffsetY (240) and cornerY (590).
	 */
	public final void pointerDragged(int x, int y) {
		System.out.println("pointerDragged x : " + x + " " + y + "=dragFlag=" + dragFlag);
		// lastPointerY is not updated while dragging. Once the finger is past 50 pixels, each
		// further drag event sends the key again.
		int dragY = this.lastPointerY;
		switch (this.screenState) {
		case 6:
			if (y > this.cameraOffsetY && y < this.cornerY) {
				System.out.println("pointerDragged x : " + x + " " + y);
				// A vertical drag of more than 50 pixels acts as a key press
				if (dragY - y > 50) {
					this.keyPressed(-2);
					return;
				}
				if (y - dragY > 50) {
					this.keyPressed(-1);
				}
			}
			break;
		default:
			break;
		}
	}

	public final void pointerReleased(int x, int y) {
		System.out.println("pointer Released x:=" + x + "=y:==" + y + "=dragFlag=" + dragFlag);
		// control area releases
		if(moveLeft) {
			moveLeft = false;
		} else if(moveRight){
			moveRight = false;
		}else if(moveUp) {
			moveUp = false;
		}else if(moveDown) {
			moveDown = false;
		}
		
		// Any release with positive coordinates also sends a release of key -5; a release on the
		// home button also lets go of key 3.
		if (x > 0 && y > 0) {
			keyReleased(-5);
		}
		if (x > powerKeyX && x < powerKeyX + homeWidth && y > powerKeyY && y < powerKeyY + homeHeight) {
			key3Pressed = false;
		}

		switch (this.screenState) {
		case 0:
		case 1:
		case 10:
			// The two bottom buttons start two bar heights below menuY: 315..365 and 365..415 with
			// the defaults, across x 116..254.
			int rowY = menuY + menuRowSpacing * 2;
			if (x > bottomMenuX && x < bottomMenuX + menuWidth && y > rowY && y < rowY + menuRowSpacing) {
				// Key -5 is sent first, then the screen moves to state 2 with the cursor on the
				// first item.
				keyPressed(-5);
				this.screenState = 2;
				menuCursor = 1;
			} else if (x > bottomMenuX && x < bottomMenuX + menuWidth && y > rowY + menuRowSpacing && y < rowY + menuRowSpacing * 2) {
				keyPressed(-5);
				// The cursor is set to item 7 before activateMenuItem runs, so that item is the
				// one activated.
				menuCursor = 7;
				activateMenuItem();
			}
			handleLeftSoftTap(x, y);
			break;
		case 2:
			onMenuTap(x, y);
			// The corner tap is skipped only when aboutShown and instructionsShown are both set.
			if(aboutShown) {
				if(!instructionsShown)
				handleRightSoftTap(x, y);
			} else {
				handleRightSoftTap(x, y);
			}
			handleLeftSoftTap(x, y);
			break;
		case 3:
			// Taps during play only reach the menu handlers while pauseMenuOpen is set. shipDestroyed
			// chooses which handler gets them.
			if (this.pauseMenuOpen) {
				if (this.shipDestroyed) {
					this.onMenuTap(x, y);
				} else {
					this.onMenuTapWithContinue(x, y);
				}
			}
			handleLeftSoftTap(x, y);
			// falls through
		case 7:
		case 8:
			this.handleRightSoftTap(x, y);
			break;
		case 4:
			handleRightSoftTap(x, y);
			handleLeftSoftTap(x, y);
			break;
		case 6:
			handleRightSoftTap(x, y);
			break;
		}
	}

	/**
	 * A release right of cornerX (300) and below cornerY (590) sends key -7.
	 */
	private void handleRightSoftTap(int x, int y) {
		if (x > cornerX && y > cornerY) {
			this.keyPressed(-7);
		}
	}

	/**
	 * A release inside x 0..63 and below cornerY (590) sends key -6. This is the same area that
	 * sets fireHeld on a press during play.
	 */
	private void handleLeftSoftTap(int x, int y) {
		if (x > 0 && x < cornerWidth && y > cornerY) {
			this.keyPressed(-6);
		}
	}

    /**
     * Hit-tests the vertical menu: rows are menuRowHeight tall, starting at menuY, all within
     * menuX..menuX+menuWidth. Bounds are strict, so a tap exactly on a row edge matches no row.
     */
    private void onMenuTap(int tapX, int tapY) {
        if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY && tapY < menuY + menuRowHeight) {
            // A row only moves the cursor and activates when no dialog, confirm, options or
            // submenu state is open; those states reuse rows 3-6 for their own choices.
            if (!loadDifficultyOpen && !settingsOpen && !playDifficultyOpen && !stageSelectOpen) {
                menuCursor = 1;
                activateMenuItem();
            }
        } else if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY + menuRowHeight && tapY < menuY + menuRowHeight * 2) {
            if (!loadDifficultyOpen && !settingsOpen && !playDifficultyOpen && !stageSelectOpen) {
                menuCursor = 2;
                activateMenuItem();
            }
        } else if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY + menuRowHeight * 2 && tapY < menuY + menuRowHeight * 3) {
            if (!loadDifficultyOpen && !settingsOpen && !playDifficultyOpen && !stageSelectOpen) {
                menuCursor = 3;
                activateMenuItem();
            }
            // In the confirm state the third row selects choice 0 and the fourth row choice 1,
            // both sent as key code -5.
            if (playDifficultyOpen) {
                difficultyCursor = 0;
                handlePlayDifficultyKey(-5);
            }
            if (loadDifficultyOpen) {
                // Clears all four pointerStates entries before the dialog handles the key, so no
                // submenu row stays armed after the dialog closes.
                for (int i = 0; i <= 3; i++) {
                    pointerStates[i] = 0;
                }
                difficultyCursor = 0;
                handleLoadDifficultyKey(-5);
            }
            // A submenu row acts only when its matching pointerStates slot is 1 (slot 0 for row 3,
            // 1 for row 4, and so on). pointerStates must hold at least four entries.
            if (stageSelectOpen && pointerStates[0] == 1) {
                stageCursor = 0;
                keyPressed(-5);
                // Set again after keyPressed, which may have changed stageSelectOpen or menuCursor while
                // handling -5.
                stageSelectOpen = true;
                menuCursor = 2;
            }
            if (settingsOpen) {
                settingsCursor = 0;
                handleSettingsKey(-5);
                menuCursor = 5;
                return;
            }
        } else if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY + menuRowHeight * 3 && tapY < menuY + menuRowHeight * 4) {
            System.out.println("(touchY+touchHGT*3)=" + (menuY + menuRowHeight * 3));
            if (!loadDifficultyOpen && !settingsOpen && !playDifficultyOpen && !stageSelectOpen) {
                menuCursor = 4;
                activateMenuItem();
            }
            if (playDifficultyOpen) {
                difficultyCursor = 1;
                handlePlayDifficultyKey(-5);
            }
            if (loadDifficultyOpen) {
                for (int i = 0; i <= 3; i++) {
                    pointerStates[i] = 0;
                }
                difficultyCursor = 1;
                handleLoadDifficultyKey(-5);
            }
            if (stageSelectOpen && pointerStates[1] == 1) {
                System.out.println(" m hu stg=1=" + currentValue);
                stageCursor = 1;
                handleStageSelectKey(-5);
                return;
            }
        } else if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY + menuRowHeight * 4 && tapY < menuY + menuRowHeight * 5) {
            if (!loadDifficultyOpen && !settingsOpen && !playDifficultyOpen && !stageSelectOpen) {
                menuCursor = 5;
                activateMenuItem();
            }
            if (stageSelectOpen && pointerStates[2] == 1) {
                System.out.println(" m hu stg=2");
                stageCursor = 2;
                handleStageSelectKey(-5);
                return;
            }
        } else if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY + menuRowHeight * 5 && tapY < menuY + menuRowHeight * 6) {
            if (!loadDifficultyOpen && !settingsOpen && !playDifficultyOpen && !stageSelectOpen) {
                menuCursor = 6;
                activateMenuItem();
            }
            if (stageSelectOpen && pointerStates[3] == 1) {
                System.out.println(" m hu stg=3");
                stageCursor = 3;
                handleStageSelectKey(-5);
                return;
            }
        } else if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY + menuRowHeight * 6 && tapY < menuY + menuRowHeight * 7) {
            if (!loadDifficultyOpen && !settingsOpen && !playDifficultyOpen && !stageSelectOpen) {
                menuCursor = 7;
                activateMenuItem();
            }
        }
    }

    /**
     * Adds a row one menuRowHeight above menuY that selects cursor 0. Then it always falls through to the
     * normal row checks, which cannot also match because that row ends at menuY.
     */
    private void onMenuTapWithContinue(int tapX, int tapY) {
        if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY - menuRowHeight && tapY < menuY) {
            System.out.println("contineu");
            if (!loadDifficultyOpen && !settingsOpen && !playDifficultyOpen && !stageSelectOpen) {
                menuCursor = 0;
                activateMenuItem();
            }
        }
        onMenuTap(tapX, tapY);
    }

    private boolean hasTouchInput() {
        // True only when the device reports both pointer press and pointer drag events.
        return hasPointerEvents() && hasPointerMotionEvents();
    }

    /**
     * Replaces currentPlayer with a new player for the track. Tracks 0 and 1 loop forever (loop
     * count -1); tracks 2 and 6 play once. Tracks 3-5 and unknown tracks load nothing and leave
     * currentPlayer as it was. A failed load is ignored, so currentPlayer may still be null
     * afterwards.
     */
    private void loadMidi(int track) {
        try {
            switch (track) {
                case 0:
                    try {
                        currentPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/0.mid"), "audio/midi");
                        currentPlayer.setLoopCount(-1);
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    try {
                        currentPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/1.mid"), "audio/midi");
                        currentPlayer.setLoopCount(-1);
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    try {
                        currentPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/2.mid"), "audio/midi");
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    try {
                        currentPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/6.mid"), "audio/midi");
                    } catch (Exception e) {
                        return;
                    }
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Fills the shared soundPlayers array with /sound/0.mid through 6.mid. soundPlayers must
     * already hold at least 7 slots. Tracks 0-4 repeat 255 times and 5-6 play once. The first
     * failure ends the loop, leaving later slots unset.
     */
    private void loadAllSounds() {
        try {
            for (int i = 0; i < 7; i++) {
                InputStream is = this.getClass().getResourceAsStream("/sound/" + i + ".mid");
                soundPlayers[i] = Manager.createPlayer(is, "audio/midi");
                soundPlayers[i].realize();
                if (i < 5) {
                    soundPlayers[i].setLoopCount(255);
                } else {
                    soundPlayers[i].setLoopCount(1);
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Always closes the current player first, so only one player is ever held. The new track is
     * loaded even when sound is off, so the player exists if sound is turned on later. It always
     * returns true.
     */
    private boolean playSound(int track) {
        releasePlayer();
        loadMidi(track);
        if (soundEnabled) {
            if (track == 6) {
                System.out.println(" playSound6=" + track);
            }
            if (track == 1) {
                System.out.println(" playSound1=" + track);
            }
            if (track == 0) {
                System.out.println(" playSound0=" + track);
            }
            try {
                switch (track) {
                    case 0:
                        currentPlayer.stop();
                        // stop() comes first, so this is normally false and
                        // start() restarts the track from its current position.
                        if (currentPlayer.getState() == Player.STARTED) {
                            break;
                        }
                        currentPlayer.start();
                        break;
                    case 1:
                        currentPlayer.stop();
                        if (currentPlayer.getState() == Player.STARTED) {
                            break;
                        }
                        currentPlayer.start();
                        break;
                    case 2:
                        currentPlayer.stop();
                        if (currentPlayer.getState() == Player.STARTED) {
                            break;
                        }
                        currentPlayer.start();
                        break;
                    case 6:
                        currentPlayer.stop();
                        if (currentPlayer.getState() == Player.STARTED) {
                            break;
                        }
                        currentPlayer.start();
                        break;
                    // These tracks have no player loaded, so nothing is started. When
                    // currentPlayer is null, the call throws and the exception is swallowed.
                    case 3:
                    case 4:
                    case 5:
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Stops only a player in the STARTED (400) state. Which track number is passed only matters
     * for the no-op cases 3-5; all other tracks act on the same currentPlayer. Always returns
     * true.
     */
    private boolean stopSound(int track) {
        try {
            switch (track) {
                case 0:
                    if (currentPlayer.getState() != Player.STARTED) {
                        break;
                    }
                    currentPlayer.stop();
                    break;
                case 1:
                    if (currentPlayer.getState() != Player.STARTED) {
                        break;
                    }
                    currentPlayer.stop();
                    break;
                case 2:
                    if (currentPlayer.getState() != Player.STARTED) {
                        break;
                    }
                    currentPlayer.stop();
                    break;
                case 6:
                    if (currentPlayer.getState() != Player.STARTED) {
                        break;
                    }
                    currentPlayer.stop();
                    break;
                case 3:
                case 4:
                case 5:
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return true;
    }

    private void releasePlayer() {
        try {
            // If currentPlayer is null, close throws and the field stays null, so this is safe to
            // call repeatedly.
            currentPlayer.close();
            currentPlayer = null;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Fills only the first inactive slot in enemies (at most 100 slots are scanned) from row
     * spawnRow of the current stage table, then returns. When every slot is active, nothing
     * spawns. Column 3 of the row is the unit type; an unknown type or gameMode leaves the slot
     * unspawned but with its type overwritten.
     */
    private void spawnUnits() {
        bulletIndex = 0;
        while (true) {
            // enemies must hold at least 100 entries, since slots up to index 99 are read.
            if (bulletIndex >= 100) {
                return;
            }
            if (!enemies[bulletIndex].active) {
                switch (gameMode) {
                    case 1:
                        enemies[bulletIndex].kind = StageOneTable.entries[spawnRow][3];
                        break;
                    case 2:
                        enemies[bulletIndex].kind = StageTwoTable.entries[spawnRow][3];
                        break;
                    case 3:
                        enemies[bulletIndex].kind = StageThreeTable.entries[spawnRow][3];
                        break;
                    default:
                        break;
                }
                switch (enemies[bulletIndex].kind) {
                    case 0:
                        // spawnUnit arguments are half width, half height, speed, base hit points, attack
                        // type and reward. The reward is stored divided by 100, so 1500 becomes
                        // 15.
                        spawnUnit(6, 7, 1, 3, 0, 1500);
                        return;
                    case 1:
                        spawnUnit(8, 10, 1, 3, 0, 1850);
                        return;
                    case 2:
                    case 7:
                        spawnUnit(8, 9, 1, 3, 0, 2200);
                        return;
                    case 3:
                    case 8:
                        spawnUnit(12, 6, 5, 3, 2, 2430);
                        return;
                    case 4:
                        spawnUnit(10, 5, 6, 3, 3, 2740);
                        return;
                    case 5:
                        // Boss types mark the slot invincible and record it in bossIndex. Each one also
                        // sets either midBossActive or finalBossActive.
                        spawnUnit(16, 15, 2, 120, 0, 24000);
                        enemies[bulletIndex].invincible = true;
                        midBossActive = true;
                        bossIndex = bulletIndex;
                        return;
                    case 6:
                        spawnUnit(15, 20, 3, 180, 5, 50000);
                        enemies[bulletIndex].invincible = true;
                        finalBossActive = true;
                        bossIndex = bulletIndex;
                        return;
                    case 10:
                        spawnUnit(5, 17, 6, 3, 0, 2000);
                        return;
                    case 11:
                        spawnUnit(7, 27, 2, 5, 0, 2350);
                        return;
                    case 12:
                        spawnUnit(12, 27, 2, 7, 0, 2700);
                        enemies[bulletIndex].variant = 0;
                        return;
                    case 13:
                    case 14:
                    case 25:
                        spawnUnit(11, 8, 5, 3, 4, 1930);
                        return;
                    case 15:
                        spawnUnit(7, 45, 2, 240, 0, 29000);
                        enemies[bulletIndex].invincible = true;
                        bossIndex = bulletIndex;
                        midBossActive = true;
                        return;
                    case 16:
                        // 10000 base hit points keeps this large unit practically unkillable; it
                        // is not recorded as a boss.
                        spawnUnit(7, 7, 2, 10000, 0, 5000);
                        enemies[bulletIndex].invincible = true;
                        return;
                    case 17:
                        spawnUnit(6, 6, 2, 10000, 0, 7000);
                        enemies[bulletIndex].invincible = true;
                        return;
                    case 18:
                        spawnUnit(8, 75, 2, 240, 0, 60000);
                        enemies[bulletIndex].invincible = true;
                        bossIndex = bulletIndex;
                        finalBossActive = true;
                        return;
                    case 19:
                        spawnUnit(8, 8, 2, 10000, 0, 20000);
                        enemies[bulletIndex].invincible = true;
                        enemies[bulletIndex].index = 0;
                        return;
                    case 20:
                        spawnUnit(5, 5, 0, 4, 0, 3000);
                        return;
                    case 21:
                        spawnUnit(8, 9, 2, 8, 0, 3350);
                        return;
                    case 22:
                        spawnUnit(8, 9, 2, 10, 0, 3700);
                        return;
                    case 23:
                    case 51:
                        spawnUnit(10, 5, 5, 4, 6, 3930);
                        enemies[bulletIndex].variant = 0;
                        return;
                    case 24:
                        spawnUnit(8, 8, 5, 5, 6, 3240);
                        enemies[bulletIndex].variant = 0;
                        return;
                    case 26:
                        spawnUnit(23, 31, 3, 300, 6, 34000);
                        enemies[bulletIndex].invincible = true;
                        bossIndex = bulletIndex;
                        dropOffsetIndex = 0;
                        midBossActive = true;
                        return;
                    case 27:
                        spawnUnit(30, 30, 3, 720, 0, 75000);
                        enemies[bulletIndex].invincible = true;
                        bossIndex = bulletIndex;
                        finalBossActive = true;
                        return;
                    case 28:
                        spawnUnit(6, 6, 0, 110, 0, 10000);
                        enemies[bulletIndex].invincible = true;
                        return;
                    default:
                        return;
                }
            }
            bulletIndex++;
        }
    }

    /**
     * Groups unit types into four categories (0-3); types 5 and 6 give 2, and types 15, 18, 26 and
     * 27 give 3. Unknown types fall back to 0. spawnUnit scales hit points by player level only
     * for categories 0 and 1, never for bosses.
     */
    private static int unitCategory(int unitType) {
        switch (unitType) {
            case 0:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 28:
            case 51:
                return 1;
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
                return 0;
            case 5:
            case 6:
                return 2;
            case 15:
            case 18:
            case 26:
            case 27:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Unknown types return false, the same as the listed non-special types.
     */
    private static boolean isSpecialType(int unitType) {
        switch (unitType) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 7:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 27:
            case 28:
                return false;
            case 3:
            case 4:
            case 6:
            case 8:
            case 13:
            case 14:
            case 23:
            case 24:
            case 25:
            case 26:
            case 51:
                return true;
            default:
                return false;
        }
    }

    /**
     * Uses bulletIndex and spawnRow as the slot and table row, so spawnUnits must set them before
     * calling. Position is taken from table columns 0 and 1, offset by spawnOffsetX and spawnOffsetY, and column
     * 4 gives the move pattern.
     */
    private void spawnUnit(int halfWidth, int halfHeight, int speed, int hitPoints, int attackType, int reward) {
        switch (gameMode) {
            case 1:
                enemies[bulletIndex].spawn(StageOneTable.entries[spawnRow][0] + spawnOffsetX, StageOneTable.entries[spawnRow][1] + spawnOffsetY);
                enemies[bulletIndex].itemType = StageOneTable.entries[spawnRow][4];
                break;
            case 2:
                enemies[bulletIndex].spawn(StageTwoTable.entries[spawnRow][0] + spawnOffsetX, StageTwoTable.entries[spawnRow][1] + spawnOffsetY);
                enemies[bulletIndex].itemType = StageTwoTable.entries[spawnRow][4];
                break;
            case 3:
                enemies[bulletIndex].spawn(StageThreeTable.entries[spawnRow][0] + spawnOffsetX, StageThreeTable.entries[spawnRow][1] + spawnOffsetY);
                System.out.println("X==" + StageThreeTable.entries[spawnRow][0] + "=Y==" + StageThreeTable.entries[spawnRow][1]);
                enemies[bulletIndex].itemType = StageThreeTable.entries[spawnRow][4];
                break;
            default:
                break;
        }
        enemies[bulletIndex].type = spawnRow;
        enemies[bulletIndex].halfWidth = halfWidth;
        enemies[bulletIndex].halfHeight = halfHeight;
        enemies[bulletIndex].speed = speed;
        enemies[bulletIndex].damage = attackType;
        enemies[bulletIndex].score = reward / 100;
        // Hit points scale with the difficulty setting and, from stage 3 on, with the player's level
        if (saveData[2] == 0) {
            if (gameMode >= 3 && unitCategory(enemies[bulletIndex].kind) <= 1) {
                if (player.type < 3) {
                    enemies[bulletIndex].hp = hitPoints;
                    return;
                } else if (player.type < 6) {
                    enemies[bulletIndex].hp = (hitPoints * 3) / 2;
                    return;
                } else {
                    enemies[bulletIndex].hp = hitPoints * 2;
                    return;
                }
            } else {
                enemies[bulletIndex].hp = hitPoints;
                return;
            }
        } else if (gameMode >= 3 && unitCategory(enemies[bulletIndex].kind) <= 1) {
            if (player.type < 3) {
                enemies[bulletIndex].hp = (hitPoints * 3) / 2;
                return;
            } else if (player.type < 6) {
                enemies[bulletIndex].hp = (hitPoints * 9) / 4;
                return;
            } else {
                enemies[bulletIndex].hp = hitPoints * 3;
                return;
            }
        } else {
            enemies[bulletIndex].hp = (hitPoints * 3) / 2;
        }
    }

    /**
     * Moves the player 3 pixels per call, fixing Y before X. Within 2 pixels of the target on both
     * axes it stops, so the player may end up to 2 pixels off the target.
     */
    private void stepTowardTarget(int targetX, int targetY) {
        if (player.y >= targetY + 3) {
            player.y -= 3;
            return;
        } else if (player.y <= targetY - 3) {
            player.y += 3;
            return;
        } else if (player.x >= targetX + 3) {
            player.x -= 3;
            return;
        } else if (player.x <= targetX - 3) {
            player.x += 3;
        }
    }

    /**
     * Returns |a - b| without calling Math.abs. The subtraction can overflow for values of
     * opposite sign near the int limits.
     */
    private static int absDiff(int a, int b) {
        if (a >= b) {
            return a - b;
        }
        return b - a;
    }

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
            buttonSelectImage = Image.createImage("/image/button_select.png");
            buttonSelectImageAlt = Image.createImage("/image/button_select.png");
            buttonImage = Image.createImage("/image/button.png");
            buttonImageAlt = Image.createImage("/image/button.png");

            stage1Image = Image.createImage("/image/stg1.png"); 
            stage2Image = Image.createImage("/image/stg2.png"); 
            stage3Image = Image.createImage("/image/stg3.png"); 

            gameOverImage = Image.createImage("/image/gameovr.png"); 
            stageClearImage = Image.createImage("/image/stgclr.png");

            System.out.println("isTouchDevice()");
            keyPadImage = Image.createImage("/image/key.png"); // Touch control key
            powerKeyImage = Image.createImage("/image/powkey.png"); // Touch control power key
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
            missileLeftImage1 = Image.createImage("/image/misaillft1.png"); // Left missile, first frame
            missileLeftImage2 = Image.createImage("/image/misaillft2.png"); // Left missile, second frame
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
            rightFighterImage = Image.createImage("/image/rgtfiterplane.png");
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
                if(is != null){ // clean resource stream
                    is.close(); 
                } 
            }
            catch (Exception ex){ 

            }
        }
        try{
            if(is != null){
                is.close();
            }
        }
        catch (Exception ex){

        }
    }

    public final void showNotify() {
        // Sound restarts only if hideNotify found it playing.
        if(wasPlaying) {
            System.out.println(new StringBuffer().append("count========").append(pauseCount).toString()); 
            playSound(musicTrack); // resume sound
            wasPlaying = false;
        }

        System.out.println("showNotify()");
        // On resume the saved screen comes back. Menu screens set the help and exit prompts, and
        // game screens open the continue prompt with menuCursor on continue only when shipDestroyed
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

                    if(!mainMenuShown) {
                        mainMenuShown = true;
                        menuCursor = 1;
                    }
                    break;

                case 3: 
                case 4: 
                    // If the prompt is already open, the cursor is left where it was.
                    if(pauseMenuOpen)
                        break; 

                    pauseMenuOpen = true; 
                    if(shipDestroyed)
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
            // Any exception, for example before any sound is loaded, is
            // swallowed so the pause still happens.
            if(currentPlayer.getState() == Player.STARTED){ // check sound player state
                System.out.println("elseelseelseelseelseelse");
                wasPlaying = true;   
                stopSound(musicTrack); // pause sound
            } 
        }
        catch(Exception ex) { 
        }

        pauseGame();
    }

    public final void start() {
        if(!running) {
            screenState = savedState;

            switch(screenState) {
                case 0: 
                case 1: 
                case 2: 
                case 10: 
                    if(!mainMenuShown) {
                        mainMenuShown = true;
                        menuCursor = 1;
                    }
                    break;

                case 3: 
                case 4: 
                    if(pauseMenuOpen)
                        break; 

                    pauseMenuOpen = true; 
                    if(shipDestroyed)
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

    public final void pauseGame() {
        // The guard makes a repeated hide a no-op, so savedState keeps the screen from before the
        // first pause and not 9.
        if(running) { // prevent multiple resets

            running = false;
            moveUp = false;
            moveLeft = false;
            fireHeld = false;
            fireReleased = true;
            moveRight = false;
            moveDown = false;
            chargeLevel = 0;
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
            tickCount++; // loop tick counter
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
                
                // The paused flag requests a full reset back to the menu. After it, stageTick
                // 2 keeps the tick-0 intro from firing.
                if(paused) { // handle reset
                    resetLevel();
                    startLevel();
                    menuCursor = 1;
                    pauseMenuOpen = false;
                    stageTick = 2;
                    mainMenuShown = false;
                    dialogueActive = false;
                    paused = false;
                }
                
                player.y = playerStartY;
                
                if(stageSelectOpen) {
                    repaint();
                    sleepFor(80);
                    continue;
                }
                break;

            case 3: 
                break;

            case 4: 
                
                if(stageTick == 0) { // stage cleared: tally the score
                    // Score tally example: 30 of 40 enemies killed gives killRatio 75, so in mode
                    // 2 hpPoints is 75*100*2 = 15000, and 2 lives left adds (2+1)*200*2 = 1200.
                    killRatio = enemiesKilled * 100 / enemiesTotal;
                    hpPoints = killRatio * 100 * gameMode;
                    levelBonus = (player.hp + 1) * 200 * gameMode;
                    scoreBefore = player.score;
                    player.score = scoreBefore + hpPoints + levelBonus;
                    // The total is capped at 9999999, presumably the largest value the score
                    // display is meant to show.
                    if(player.score > 9999999)
                        player.score = 9999999;

                    // Setting frameCounter to 7 makes the resultStep step below fire on the
                    // next tick, because it fires once frameCounter passes 7.
                    frameCounter = 7;
                    // Modes 1 and 2 move on to the next stage, and mode 3 is the final one. The
                    // offset of 1 or 4 follows saveData[2], the same split that loadProgress uses
                    // below.
                    if(gameMode != 3) {
                        startLevel();
                        if(saveData[2] == 0) {
                            saveProgress(gameMode + 1);
                        } else {
                            saveProgress(gameMode + 4);
                        }
                    } else { // last stage finished
                        storyLines = wrapText(mediumFont, "Trion is not indepandent yet so prepare to battle against my more powerful army, and... &it's not easy to you in Nation On Fire 2, Episode 2." , dialogWidth);
                        // gameMode goes past 3 here, so the per-stage arrays indexed by gameMode -
                        // 1 must not be reached again before the mode is reset.
                        gameMode++;
                        gameCompleted = true;
                        insertHighScore();
                        saveProgress(1);
                    }
                }
                
                if(pauseMenuOpen) {
                    repaint();
                    sleepFor(100);
                    continue;
                } 

                // A -6 event while the tally screen is still advancing (resultStep at 10 or
                // below) jumps it to 11. A second -6 then leaves the screen.
                if(lastKeyCode == -6 && resultStep > 10) {
                    if(gameCompleted) {
                        lastKeyCode = 100;
                        screenState = 3;
                        dialogueActive = true;
                        dialogMode = 2;
                    } else {
                        screenState = 3;
                        stageTick = -1;
                        playSound(1);
                    }
                } else if(lastKeyCode == -6) {
                    resultStep = 11;
                    lastKeyCode = 100;
                }
                
                // A key press shortens the delay between tally steps from more than 7 ticks to more than
                // 2.
                if((tallyKeyPressed && frameCounter > 2) || frameCounter > 7) {
                    resultStep++;
                    tallyKeyPressed = false;
                    frameCounter = 0;
                }

                frameCounter++;
                stageTick++;
                repaint();
                sleepFor(100);
                continue;

            case 6: 
            case 7: 
            case 8: 
                repaint();
                sleepFor(100);
                continue;

            // Screen 9 is the paused screen set by pauseGame. Nothing repaints while it is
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
            if(!pauseMenuOpen) {
                
                // The stage chosen in the menu loads with the same 1 or 4 offset as the tally,
                // chosen by saveData[2].
                if(pendingNextStage) {
                    resetLevel();
                    if(saveData[2] == 0) { // load next stage progress based on menu
                        loadProgress(stageCursor + 1);
                    } else {
                        loadProgress(stageCursor + 4);
                    }
                    
                    gameMode = stageCursor - 1;
                    startLevel();
                    player.y = playerStartY;
                    skipIntroDialog = true;
                    pendingNextStage = false;
                }
                
                if(introRequested) { // show intro cutscene
                    showStory();
                    resetLevel();
                    startLevel();
                    pauseMenuOpen = false;
                    player.y = playerStartY;
                    dialogueActive = true;
                    dialogMode = 0;
                    introRequested = false;
                }
                
                // fireReleased is also set by pauseGame on pause, so this runs after every resume. A
                // checkpoint is recorded only if the alarm was active and the ship survived.
                if(fireReleased) { 
                    fireReleased = false;
                    if(chargeReady && !player.stopped) {
                        chargeShotActive = true;
                        chargeShotFrame = 0;
                        alarmFrame = 0;
                    }
                    chargeReady = false;
                }
                
                // In the first stage the intro dialog opens once, at tick 0, unless a stage switch
                // asked to skip it.
                if(gameMode == 1 && stageTick == 0 && screenState != 2) { // handle dialog
                    if(storyLines != null && !skipIntroDialog) {
                        dialogueActive = true;
                        dialogMode = 0;
                    }
                    stageTick++;
                    skipIntroDialog = false;
                }
                
                // The boss dialog starts at a fixed tick for each stage. stageTick is bumped
                // at once so it cannot start again on the next frame.
                if((gameMode == 1 && stageTick == 1629) || (gameMode == 2 && stageTick == 1630) || (gameMode == 3 && stageTick == 1915)) { // handle boss entry
                    dialogueLine = 0; 
                    dialogueActive = true;
                    dialogMode = 1;
                    blinkCounter = 0;
                    stageTick++;
                }

                if(!dialogueActive) {

                        // The effect fires every tileSize*3 ticks (144 with the default
                        // 48), never at 0. At fadeTimer 144 in mode 1 the frame passed is 1+15+1*3
                        // = 19.
                        if(fadeTimer % (tileSize * 3) == 0 && fadeTimer != 0) { // handle effect
                            bgScrollY = 0;
                            drawBackgroundStrip(gameMode + 15 + (fadeTimer / (tileSize * 3)) * 3);
                        } 
                        
                        // Boss checkpoint tick for each stage. If the player is no longer active,
                        // a continue prompt appears; otherwise the boss entry begins and the alarm
                        // is cleared.
                        if((gameMode == 1 && stageTick == 1530) || (gameMode == 2 && stageTick == 1485) || (gameMode == 3 && stageTick == 1776)) {
                            if(!player.active) {
                                pauseMenuOpen = true;
                                menuCursor = 1;
                            } else { // boss spawn
                                bossEntering = true;
                                chargeReady = false;
                                alarmFrame = 0;
                            }
                        } 

                        // While the boss enters or leaves, input is suppressed and the ship is
                        // moved by the script rather than by the player.
                        if(bossEntering) { // boss entry
                            directionHeld = false;
                            chargeLevel = 0;
                            stepTowardTarget(playerStartX, playerStartY);
                        } else if(bossLeaving) {
                            directionHeld = true;
                            chargeLevel = 0;
                            player.y -= 10;
                        } else {
                            updatePlayer();
                            firePlayerVolley();
                        }

                        moveShots(); 
                        animateEnemies();

                        if(!finalBossDefeated) { // update when not endless mode
                            // More than one unit can share a timeline tick, so this is a loop and
                            // not an if. Each unit spawned counts toward enemiesTotal, which is
                            // the divisor used in the score tally.
                            while(stageSpawnTimes[gameMode - 1][spawnRow] == stageTick) {
                                enemiesTotal++;
                                spawnUnits();
                                spawnRow++;
                            }
                        }

                        updateEnemyShots();
                        moveDrops();

                        if(chargeShotActive) {
                            checkChargeShotHits();
                        }

                        // After a beam item the nearby-hit phase runs for 51 ticks, then a 25-tick
                        // phase hits enemies behind the player. beamLength is reused as the tick counter
                        // for both phases and is reset to 0 between them.
                        if(beamActive) {
                            checkLaserHits();
                            beamLength++;
                            if(beamLength > 50) {
                                laserOriginX = player.x;
                                laserOriginY = player.y;
                                beamActive = false;
                                columnLaserActive = true;
                                beamLength = 0;
                                shotCooldown = -4;
                            }
                        }

                        if(columnLaserActive) {
                            checkColumnLaserHits();
                            beamLength++;
                            if(beamLength > 24) {
                                columnLaserActive = false;
                                beamLength = 0;
                            }
                        }

                        if(bombActive) {
                            checkCrossHits();
                        }

                        checkShotHits();
                        gravityOn = false;
                        updateTimeline();
                        checkCollisions();
                        removeFinishedEnemies();
                        collectItems();

                        stageTick++;

                        if(directionHeld) {
                            elapsedTicks++;
                        }

                        shotCooldown++;
                        itemSelectCooldown++;
                        itemUseCooldown++;
                } else if(dialogMode == 1) {
                    blinkCounter++;
                    // Text advances one character every 4 ticks, or every 31 ticks when lastKeyCode
                    // equals tileSize.
                    if((lastKeyCode != tileSize || blinkCounter > 30) && blinkCounter > 3) {
                        dialogueLine++;
                        blinkCounter = 0;
                    }

                    // Each stage's boss dialog ends at a fixed character count, or early on event
                    // -6 or the star key.
                    if((gameMode == 1 && dialogueLine >= 34) || (gameMode == 2 && dialogueLine >= 21) || (gameMode == 3 && dialogueLine >= 17) || lastKeyCode == -6 || lastKeyCode == Canvas.KEY_STAR) { // end boss dialog
                        storyLines = null;
                        bossEntering = false;
                        dialogueActive = false;
                    }
                } else if(dialogMode == 0) {
                    animFrame++;
                    player.y = playerStartY;
                    // The intro cutscene ends after 828 ticks or on a skip event. The ship is held
                    // at playerStartY the whole time.
                    if(animFrame > 828 || lastKeyCode == -6 || lastKeyCode == Canvas.KEY_STAR) { // end cutscene
                        dialogueActive = false;
                        storyLines = null;
                    }
                } else if(dialogMode == 2) {
                    animFrame++;
                    // The ending dialog lasts 240 ticks and then returns to the menu with a fresh
                    // level.
                    if(animFrame > 240 || lastKeyCode == -6 || lastKeyCode == Canvas.KEY_STAR) {
                        dialogueActive = false;
                        mainMenuShown = false;
                        screenState = 2;
                        storyLines = null;
                        resetLevel();
                        startLevel();
                        menuCursor = 1;
                        pauseMenuOpen = false;
                        stageTick = 2;
                    }
                }

                // Event -7 opens the continue prompt only while shipDestroyed is set.
                if(shipDestroyed && lastKeyCode == -7) {
                    menuCursor = 1;
                    pauseMenuOpen = true;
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
        catch(InterruptedException e) { }
    }

    /**
     * The first argument goes to leftSoftLabel and the second to rightSoftLabel.
     */
    private void setSoftKeyLabels(String left, String right) {
        leftSoftLabel = left;
        rightSoftLabel = right;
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
        if(midBossActive) {
            if(gameMode == 1 && bossBeamActive) { // collide boss
                checkEnemyBeamHit();
                bossBeamFrame++;
                if(bossBeamFrame > 40) {
                    bossBeamActive = false;
                    bossBeamFrame = 0;
                }
            }

            // Looping section: once stageTick passes stageLoopEnd, both stageTick and the
            // spawn index spawnRow rewind to a matching point, for example 934 back to 671 with
            // index 61 in stage 1. These three arrays must stay in step with spawnTimeline.
            if(stageTick > stageLoopEnd[gameMode - 1]) {
                stageTick = stageLoopStart[gameMode - 1];
                spawnRow = stageLoopIndex[gameMode - 1];
            }
        } else if(finalBossActive) { 
            // The end-of-stage section rewinds the same way, for example 1900 back to 1629 with
            // index 140 in stage 1. The restart values match the boss dialog triggers in run().
            if(stageTick > stageEndTrigger[gameMode - 1]) {
                stageTick = stageEndRestart[gameMode - 1];
                spawnRow = stageEndIndex[gameMode - 1];
            }
        } else {
            // This branch is reached only when neither midBossActive nor finalBossActive is set. In normal play
            // it advances the effect timers. In endless mode it counts toward leaving the stage.
            if(!finalBossDefeated) {
                fadeTimer++;
                bgScrollY++;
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
                    // stageTick is set to -1 so that, after the tally adds one each tick, it
                    // reads 0 and triggers the score tally in case 4.
                    stageTick = -1;
                    resultStep = 0;
                    screenState = 4; // stage clear
                }
            }
        }
    }

    /**
     * Runs once per tick for a live, non-dying player. Each direction moves 6 pixels, and the fire
     * key builds a charge.
     */
    private void updatePlayer() {

        if (player.active && !player.stopped) {

            // This is cleared every tick and set again only while a direction key is held, so it
            // reads false on any tick without movement.
            directionHeld = false;

            // The itemCount check comes first and guards the modulo against division by zero.
            // Selection wraps, so with 3 items slot 2 goes to slot 0. It moves only onto a slot
            // holding a nonzero item, and at most once every 5 ticks.
            if (key1Pressed && (itemCount != 0) && (itemSelectCooldown > 4) &&
                    (itemSlots[(selectedItem + 1) % itemCount] != 0)) {

                selectedItem = (selectedItem + 1) % itemCount;

                itemSelectCooldown = 0;

            }

            if (key3Pressed) {

                useItemSlot();

            }

            // Bounds are checked before the 6-pixel step, so the player can pass a bound by up to
            // 5 pixels. With playfieldTop 70 and y 71, y ends at 65.
            if (moveUp) {

                directionHeld = true;

                if (player.y > playfieldTop) {

                    player.y -= 6;

                }

            }

            if (moveDown) {

                directionHeld = true;

                if (player.y < playfieldBottom) {

                    player.y += 6;

                }

            }

            if (moveRight) {

                directionHeld = true;

                if (player.x < playfieldRight) {

                    player.x += 6;

                }

            }

            if (moveLeft) {

                directionHeld = true;

                if (player.x > playfieldLeft) {

                    player.x -= 6;

                }

            }

            // Charging: the first held tick resets the energy and marks the start. Each later tick
            // adds one up to 17, and only the tick after that sets chargeReady. No charge builds
            // while a cannon, beam or bomb is in progress, and the energy is zeroed then.
            if (fireHeld) {

                if ((chargeShotActive) || (beamActive) || (columnLaserActive) || (bombActive)) {

                    System.out.println("bt");
                    chargeLevel = 0;
                    return;

                }
                if (!chargeStarted) {

                    System.out.println("ct");

                    chargeLevel = 0;
                    chargeStarted = true;
                    return;

                }

                // From chargeStarted, it takes 18 more held ticks before chargeReady is set.
                if (chargeLevel < 17) {

                    ++chargeLevel;
                    return;

                }
                chargeReady = true;
            }
        }

    }

    /**
     * Uses the selected item once every 5 ticks. Codes 3, 4 and 5 start the beam, the bomb or the
     * barrier. A blocked use returns early, so the item is kept and the cooldown is not reset. Any
     * other code is still removed.
     */
    private void useItemSlot() {
        if (itemCount != 0 && itemUseCooldown > 4) {

            if (itemSlots[selectedItem] == 3) {

                // The beam and the bomb both refuse to start while any of the four specials is
                // active, so only one runs at a time.
                if ((chargeShotActive) || (beamActive) || (columnLaserActive) || (bombActive)) {

                    return;

                }

                beamLength = 0;
                beamActive = true;


            } else if (itemSlots[selectedItem] == 4) {

                if ((chargeShotActive) || (beamActive) || (columnLaserActive) || (bombActive)) {

                    return;

                }

                bombTimer = 0;
                bombActive = true;
            } else if (itemSlots[selectedItem] == 5) {

                if (barrierOn) {

                    return;

                } else {

                    barrierOn = true;
                    barrierTimer = 0;
                }

            }

            // remove the used item and close the gap in the slots
            if (itemCount == selectedItem + 1) {

                itemSlots[selectedItem] = 0;
                itemCount--;

            } else {

                itemSlotIndex = selectedItem;

                while (itemSlotIndex < itemCount - 1) {

                    itemSlots[itemSlotIndex] = itemSlots[itemSlotIndex + 1];
                    ++itemSlotIndex;

                }

                itemSlots[itemSlotIndex] = 0;
                itemCount--;

            }

            // If the last item was used, the selection steps back so it stays inside the shortened
            // list. With count 3 and slot 2, the count becomes 2 and the slot becomes 1. An empty
            // list keeps slot 0.
            if (selectedItem == itemCount
                    && selectedItem != 0) {

                selectedItem--;

            }

            itemUseCooldown = 0;
        }
    }

    /**
     * Fires a volley into the first free slots of the 25 short-shot entities. It does nothing
     * while a beam, bomb, cannon or held fire is in progress, while the player is dying, or within
     * 5 ticks of the last volley. player.type % 3 picks the shot kind and power (3, 4 or 5).
     * player.type / 3 picks the volley size: 1, 3 or 5 shots.
     */
    private void firePlayerVolley() {
        if (!beamActive && !fireHeld && !chargeShotActive ) {
            if (!bombActive) {
                if (!player.stopped && shotCooldown > 4) {

                    playerShotSlots[0] = 0;

                    while (playerShotSlots[0] < MAX_BULLETS) {

                        if (!bullets[playerShotSlots[0]].active) {
                            // In screenState 2 the volley is abandoned before any shot is placed.
                            if (screenState == 2) {
                                return;
                            }
                            shotNumber = 0;
                            shotCooldown = 0;

                            // The centre shot is one unit taller than the side shots (halfHeight 3
                            // against 2 for kind 0).
                            if (player.type % 3 == 0) {

                                spawnShot(2, 3, 3);

                            } else if (player.type % 3 == 1) {

                                spawnShot(4, 5, 4);

                            } else if (player.type % 3 == 2) {

                                spawnShot(6, 7, 5);

                            }

                            shotNumber = 1;

                            // Level-0 weapons stop after the single centre shot.
                            if (player.type / 3 == 0) {

                                return;

                            }

                            playerShotSlots[shotNumber] = playerShotSlots[0] + 1;

                            // extra side shots: 3 in total on level 1, 5 on level 2
                            while (enemyShotSlots[shotNumber] < 25) {

                                if (!bullets[playerShotSlots[shotNumber]].active) {

                                    if (player.type % 3 == 0) {

                                        spawnShot(2, 2, 3);

                                    } else if (player.type % 3 == 1) {

                                        spawnShot(4, 4, 4);

                                    } else if (player.type % 3 == 2) {

                                        spawnShot(6, 6, 5);

                                    }

                                    // Each extra shot searches from the slot after the previous
                                    // one, so a volley takes increasing slot indices.
                                    playerShotSlots[shotNumber + 1] = playerShotSlots[shotNumber] + 1;

                                    ++shotNumber;

                                    if ((player.type / 3 == 1) && (shotNumber == 3)) {

                                        return;

                                    }

                                    if ((player.type / 3 == 2) && (shotNumber == 5)) {

                                        return;

                                    }

                                }

                                ++playerShotSlots[shotNumber];

                            }

                        }

                        ++playerShotSlots[0];

                    }

                }
            }

        }

    }

    /**
     * Sets up the slot chosen by playerShotSlots[shotNumber]. shotNumber picks the spread: 0 flies
     * straight up at 14 per tick. Pairs 1/2 and 3/4 fan out left and right, with dx of 2 or 4 and
     * slower climbs of 12 or 10. All shots start 11 to 13 pixels above the player.
     */
    private void spawnShot(int halfWidth, int halfHeight, int power) {
        bullets[playerShotSlots[shotNumber]]
                .type = player.type % 3;
        bullets[playerShotSlots[shotNumber]]
                .shotTimer = shotNumber;
        bullets[playerShotSlots[shotNumber]].halfWidth = halfWidth;
        bullets[playerShotSlots[shotNumber]].halfHeight = halfHeight;
        bullets[playerShotSlots[shotNumber]].damage = power;

        switch (shotNumber) {

            case 0:

                    bullets[playerShotSlots[shotNumber]].spawn(player.x,
                            player.y - 13);

                    bullets[playerShotSlots[shotNumber]].dx = 0;
                    bullets[playerShotSlots[shotNumber]].dy = -14;

                    break;

                case 1:

                    bullets[playerShotSlots[shotNumber]]
                            .spawn(player.x - 1, player.y - 13
                                    + 1);

                    bullets[playerShotSlots[shotNumber]].dx = -2;
                    bullets[playerShotSlots[shotNumber]].dy = -12;

                    break;

                case 2:

                    bullets[playerShotSlots[shotNumber]]
                            .spawn(player.x + 1, player.y - 13
                                    + 1);

                    bullets[playerShotSlots[shotNumber]].dx = 2;
                    bullets[playerShotSlots[shotNumber]].dy = -12;

                    break;

                case 3:

                    bullets[playerShotSlots[shotNumber]]
                            .spawn(player.x - 2,
                                    player.y - 13
                                            + 2);

                    bullets[playerShotSlots[shotNumber]].dx = -4;
                    bullets[playerShotSlots[shotNumber]].dy = -10;

                    break;

                case 4:

                    bullets[playerShotSlots[shotNumber]]
                            .spawn(player.x + 2,
                                    player.y - 13
                                            + 2);

                    bullets[playerShotSlots[shotNumber]].dx = 4;
                    bullets[playerShotSlots[shotNumber]].dy = -10;

                    break;

            }

    }

    /**
     * Moves each active shot by its velocity. A shot outside 2..screenWidth2D by 2..screenHeight2D
     * is deactivated on the next tick instead of being moved, so it can be drawn once just past
     * the edge.
     */
    private void moveShots() {

        bulletIndex = 0;

        while (bulletIndex < MAX_BULLETS) {

            if (bullets[bulletIndex].active) {

                if (bullets[bulletIndex].y >= 2 && bullets[bulletIndex].x >= 2
                        && bullets[bulletIndex].x <= screenWidth2D
                        && bullets[bulletIndex].y <= screenHeight2D) {

                    bullets[bulletIndex].x += bullets[bulletIndex].dx;
                    bullets[bulletIndex].y += bullets[bulletIndex].dy;

                } else {

                    bullets[bulletIndex].active = false;

                }

            }

            bulletIndex++;

        }

    }

    /**
     * Advances the frame of every live enemy through 0..15. runEnemyScript reads scriptEnemyIndex, so
     * that index must point at the current enemy during the call.
     */
    private void animateEnemies() {

        scriptEnemyIndex = 0;

        // The 24 enemies are assumed here and in every other enemy loop. The bullet loops assume
        // 40.
        while (scriptEnemyIndex < 24) {

            if (enemies[scriptEnemyIndex].active && !enemies[scriptEnemyIndex].stopped) {

                enemies[scriptEnemyIndex].frame = (enemies[scriptEnemyIndex].frame + 1) % 16;
                runEnemyScript();

            }

            scriptEnemyIndex++;

        }

    }

    /**
     * Charge-shot collision against all enemies and then all bullets. chargeShotFrame picks how
     * far ahead of the player, less 15 pixels, the blast reaches: 84, 60, 30 or 6 pixels, with
     * half-widths 30, 25, 19 and 13. Each enemy takes 2 damage per hit tick.
     */
    private void checkChargeShotHits() {

        enemyIndex = 0;

        while (enemyIndex < 24) {

            nextEnemy: {

                // isAttackImmune reads the shared enemyIndex, so the index must already name this enemy.
                if (enemies[enemyIndex].active && !enemies[enemyIndex].stopped && player.active && !isAttackImmune()) {

                    // Frames above 15 are folded back into the longest tier. A frame of 18 becomes
                    // 15, and 17 becomes 13.
                    chargeTier = chargeShotFrame;

                    if (chargeTier > 15 && chargeTier % 3 == 0) {
                        chargeTier = 15;
                    }
                    if (chargeTier > 15 && chargeTier % 2 == 1) {
                        chargeTier = 13;
                    }
                    if (chargeTier > 15 && chargeTier % 2 == 2) {
                        chargeTier = 14;
                    }

                    // longer charges reach further; a miss falls through to the shorter reaches
                    switch (chargeTier) {

                        case 0:
                        case 1:
                        case 2:
                            break;

                        case 13:
                        case 14:
                        case 15:
                            if (absDiff(player.x, enemies[enemyIndex].x) <= 30 + enemies[enemyIndex].halfWidth
                                    && absDiff(player.y - 15 - 84, enemies[enemyIndex].y) <= 9 + enemies[enemyIndex].halfHeight) {
                                enemies[enemyIndex].hp -= 2;
                                onEnemyHit();
                                break nextEnemy;
                            }

                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            if (absDiff(player.x, enemies[enemyIndex].x) <= 25 + enemies[enemyIndex].halfWidth
                                    && absDiff(player.y - 15 - 60, enemies[enemyIndex].y) <= 8 + enemies[enemyIndex].halfHeight) {
                                enemies[enemyIndex].hp -= 2;
                                onEnemyHit();
                                break nextEnemy;
                            }

                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            if (absDiff(player.x, enemies[enemyIndex].x) <= 19 + enemies[enemyIndex].halfWidth
                                    && absDiff(player.y - 15 - 30, enemies[enemyIndex].y) <= 7 + enemies[enemyIndex].halfHeight) {
                                enemies[enemyIndex].hp -= 2;
                                onEnemyHit();
                                break nextEnemy;
                            }
                            break;

                        default:
                            break nextEnemy;

                    }

                    if (absDiff(player.x, enemies[enemyIndex].x) <= 13 + enemies[enemyIndex].halfWidth
                            && absDiff(player.y - 15 - 6, enemies[enemyIndex].y) <= 5 + enemies[enemyIndex].halfHeight) {
                        enemies[enemyIndex].hp -= 2;
                        onEnemyHit();
                    }

                }

            }

            enemyIndex++;

        }

        enemyIndex = 0;

        while (enemyIndex < MAX_ENEMY_SHOTS) {

            nextBullet: {

                // Type 6 bullets cannot be cancelled by the charge shot.
                if (enemyShots[enemyIndex].active && player.active && enemyShots[enemyIndex].type != 6) {

                    chargeTier = chargeShotFrame;

                    if (chargeTier > 15 && chargeTier % 3 == 0) {
                        chargeTier = 15;
                    }
                    if (chargeTier > 15 && chargeTier % 2 == 1) {
                        chargeTier = 13;
                    }
                    if (chargeTier > 15 && chargeTier % 2 == 2) {
                        chargeTier = 14;
                    }

                    // bullets of types 4, 5, 7 and 10 are destroyed with an animation, the rest vanish
                    switch (chargeTier) {

                        case 0:
                        case 1:
                        case 2:
                            break;

                        case 13:
                        case 14:
                        case 15:
                            if (absDiff(player.x, enemyShots[enemyIndex].x) <= 30 + enemyShots[enemyIndex].halfWidth
                                    && absDiff(player.y - 15 - 84, enemyShots[enemyIndex].y) <= 9 + enemyShots[enemyIndex].halfHeight) {
                                if (enemyShots[enemyIndex].type != 4 && enemyShots[enemyIndex].type != 5
                                        && enemyShots[enemyIndex].type != 7 && enemyShots[enemyIndex].type != 10) {
                                    enemyShots[enemyIndex].active = false;
                                    break nextBullet;
                                }
                                enemyShots[enemyIndex].stopped = true;
                                break nextBullet;
                            }

                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            if (absDiff(player.x, enemyShots[enemyIndex].x) <= 25 + enemyShots[enemyIndex].halfWidth
                                    && absDiff(player.y - 15 - 60, enemyShots[enemyIndex].y) <= 8 + enemyShots[enemyIndex].halfHeight) {
                                if (enemyShots[enemyIndex].type != 4 && enemyShots[enemyIndex].type != 5
                                        && enemyShots[enemyIndex].type != 7 && enemyShots[enemyIndex].type != 10) {
                                    enemyShots[enemyIndex].active = false;
                                    break nextBullet;
                                }
                                enemyShots[enemyIndex].stopped = true;
                                break nextBullet;
                            }

                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            if (absDiff(player.x, enemyShots[enemyIndex].x) <= 19 + enemyShots[enemyIndex].halfWidth
                                    && absDiff(player.y - 15 - 30, enemyShots[enemyIndex].y) <= 7 + enemyShots[enemyIndex].halfHeight) {
                                if (enemyShots[enemyIndex].type != 4 && enemyShots[enemyIndex].type != 5
                                        && enemyShots[enemyIndex].type != 7 && enemyShots[enemyIndex].type != 10) {
                                    enemyShots[enemyIndex].active = false;
                                    break nextBullet;
                                }
                                enemyShots[enemyIndex].stopped = true;
                                break nextBullet;
                            }
                            break;

                        default:
                            break nextBullet;

                    }

                    if (absDiff(player.x, enemyShots[enemyIndex].x) <= 13 + enemyShots[enemyIndex].halfWidth
                            && absDiff(player.y - 15 - 6, enemyShots[enemyIndex].y) <= 5 + enemyShots[enemyIndex].halfHeight) {
                        if (enemyShots[enemyIndex].type != 4 && enemyShots[enemyIndex].type != 5
                                && enemyShots[enemyIndex].type != 7 && enemyShots[enemyIndex].type != 10) {
                            enemyShots[enemyIndex].active = false;
                        } else {
                            enemyShots[enemyIndex].stopped = true;
                        }
                    }

                }

            }

            enemyIndex++;

        }

    }

    /**
     * Tests the enemy at bossIndex against the player. The beam tip sits at the enemy's y +
     * 15 + tier*6, so tier 10 is 75 pixels below the enemy. Each hit costs 4 hp, once per tick at
     * most. The barrier or invincibility skips the test entirely.
     */
    private void checkEnemyBeamHit() {

        if (!barrierOn && !playerInvincible) {

            chargeTier = bossBeamFrame;

            // Frames above 18 are folded back: 21 becomes 18, and 19 becomes 16.
            if (chargeTier > 18 && chargeTier % 3 == 0) {
                chargeTier = 18;
            }
            if (chargeTier > 18 && chargeTier % 2 == 1) {
                chargeTier = 16;
            }
            if (chargeTier > 18 && chargeTier % 2 == 2) {
                chargeTier = 17;
            }

            // the beam grows downwards from the firing enemy; a miss falls through to the narrower widths
            switch (chargeTier) {

                case 0:
                case 1:
                case 2:
                case 3:
                    break;

                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                    if (absDiff(player.x, enemies[bossIndex].x) <= player.halfWidth + 12
                            && absDiff(player.y, enemies[bossIndex].y + 15 + chargeTier * 6) <= player.halfHeight + 12) {
                        player.hp -= 4;
                        playerHit();
                        return;
                    }

                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    if (absDiff(player.x, enemies[bossIndex].x) <= player.halfWidth + 10
                            && absDiff(player.y, enemies[bossIndex].y + 15 + chargeTier * 6) <= player.halfHeight + 11) {
                        player.hp -= 4;
                        playerHit();
                        return;
                    }

                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (absDiff(player.x, enemies[bossIndex].x) <= player.halfWidth + 8
                            && absDiff(player.y, enemies[bossIndex].y + 15 + chargeTier * 6) <= player.halfHeight + 8) {
                        player.hp -= 4;
                        playerHit();
                        return;
                    }
                    break;

                default:
                    return;

            }

            if (absDiff(player.x, enemies[bossIndex].x) <= player.halfWidth + 6
                    && absDiff(player.y, enemies[bossIndex].y + 15 + chargeTier * 6) <= player.halfHeight + 6) {
                player.hp -= 4;
                playerHit();
            }

        }

    }

    /**
     * Player beam: a column 14 pixels wide (plus the target's half-width) reaching upward from 8
     * pixels above the player. It is centred at y - 8 - 4*beamLength with a half-height of
     * 4*beamLength. With beamLength 10, it spans from y-8 to y-88. Enemies take 2 damage per tick.
     */
    private void checkLaserHits() {

        enemyIndex = 0;

        while (enemyIndex < 24) {

            if (enemies[enemyIndex].active && !enemies[enemyIndex].stopped && player.active && !isAttackImmune()
                    && absDiff(player.x, enemies[enemyIndex].x) <= 14 + enemies[enemyIndex].halfWidth
                    && absDiff(player.y - 8 - beamLength * 4, enemies[enemyIndex].y) <= beamLength * 4 + enemies[enemyIndex].halfHeight) {

                enemies[enemyIndex].hp -= 2;
                onEnemyHit();

            }

            enemyIndex++;

        }

        enemyIndex = 0;

        while (enemyIndex < MAX_ENEMY_SHOTS) {

            if (enemyShots[enemyIndex].active && player.active
                    && absDiff(player.x, enemyShots[enemyIndex].x) <= 14 + enemyShots[enemyIndex].halfWidth
                    && absDiff(player.y - 8 - beamLength * 4, enemyShots[enemyIndex].y) <= beamLength * 4 + enemyShots[enemyIndex].halfHeight) {

                if (enemyShots[enemyIndex].type != 4 && enemyShots[enemyIndex].type != 5
                        && enemyShots[enemyIndex].type != 7 && enemyShots[enemyIndex].type != 10) {
                    enemyShots[enemyIndex].active = false;
                } else {
                    enemyShots[enemyIndex].stopped = true;
                }

            }

            enemyIndex++;

        }

    }

    /**
     * Column laser fixed at laserOriginX. It hits everything in the column above laserOriginY -
     * 8*beamLength, widened by the target's half-height, with no upper limit.
     */
    private void checkColumnLaserHits() {

        enemyIndex = 0;

        while (enemyIndex < 24) {

            if (enemies[enemyIndex].active && !enemies[enemyIndex].stopped && player.active && !isAttackImmune()
                    && absDiff(laserOriginX, enemies[enemyIndex].x) <= 14 + enemies[enemyIndex].halfWidth
                    && enemies[enemyIndex].y < laserOriginY + enemies[enemyIndex].halfHeight - 8 * beamLength) {

                enemies[enemyIndex].hp -= 2;
                onEnemyHit();

            }

            enemyIndex++;

        }

        enemyIndex = 0;

        while (enemyIndex < MAX_ENEMY_SHOTS) {

            if (enemyShots[enemyIndex].active && player.active
                    && absDiff(laserOriginX, enemyShots[enemyIndex].x) <= 14 + enemyShots[enemyIndex].halfWidth
                    && enemyShots[enemyIndex].y < laserOriginY + enemyShots[enemyIndex].halfHeight - 8 * beamLength) {

                if (enemyShots[enemyIndex].type != 4 && enemyShots[enemyIndex].type != 5
                        && enemyShots[enemyIndex].type != 7 && enemyShots[enemyIndex].type != 10) {
                    enemyShots[enemyIndex].active = false;
                } else {
                    enemyShots[enemyIndex].stopped = true;
                }

            }

            enemyIndex++;

        }

    }

    /**
     * Cross-shaped attack for 1 damage per tick. It hits what shares the player's column or row
     * within 7 pixels plus the half-size. It also hits what lies near a 45-degree diagonal, where
     * the x and y distances differ by less than 5 plus the mean half-size.
     */
    private void checkCrossHits() {

        enemyIndex = 0;

        while (enemyIndex < 24) {

            // hits anything in the player's row, column or close diagonal
            if (enemies[enemyIndex].active && !enemies[enemyIndex].stopped && player.active && !isAttackImmune()
                    && (absDiff(player.x, enemies[enemyIndex].x) < 7 + enemies[enemyIndex].halfWidth
                    || absDiff(player.y, enemies[enemyIndex].y) < 7 + enemies[enemyIndex].halfHeight
                    || absDiff(absDiff(player.x, enemies[enemyIndex].x), absDiff(player.y, enemies[enemyIndex].y))
                    < 5 + (enemies[enemyIndex].halfWidth + enemies[enemyIndex].halfHeight) / 2)) {

                enemies[enemyIndex].hp -= 1;
                onEnemyHit();

            }

            enemyIndex++;

        }

        enemyIndex = 0;

        while (enemyIndex < MAX_ENEMY_SHOTS) {

            if (enemyShots[enemyIndex].active && player.active
                    && (absDiff(player.x, enemyShots[enemyIndex].x) < 7 + enemyShots[enemyIndex].halfWidth
                    || absDiff(player.y, enemyShots[enemyIndex].y) < 7 + enemyShots[enemyIndex].halfHeight
                    || absDiff(absDiff(player.x, enemyShots[enemyIndex].x), absDiff(player.y, enemyShots[enemyIndex].y))
                    < 5 + (enemyShots[enemyIndex].halfWidth + enemyShots[enemyIndex].halfHeight) / 2)) {

                if (enemyShots[enemyIndex].type != 4 && enemyShots[enemyIndex].type != 5
                        && enemyShots[enemyIndex].type != 7 && enemyShots[enemyIndex].type != 10) {
                    enemyShots[enemyIndex].active = false;
                } else {
                    enemyShots[enemyIndex].stopped = true;
                }

            }

            enemyIndex++;

        }

    }

    /**
     * A dying enemy stays drawn for 13 ticks of its own timer before it is removed.
     */
    private void removeFinishedEnemies() {

        enemyIndex = 0;

        while (enemyIndex < 24) {

            if (enemies[enemyIndex].active && enemies[enemyIndex].stopped && enemies[enemyIndex].count > 12) {

                enemies[enemyIndex].clear();

            }

            enemyIndex++;

        }

    }

    /**
     * Each active shot stops at the first enemy it hits, and it is deactivated before the damage
     * is applied. This way one shot never damages two enemies.
     */
    private void checkShotHits() {

        shotHitIndex = 0;

        while (shotHitIndex < MAX_BULLETS) {

            if (bullets[shotHitIndex].active) {

                enemyIndex = 0;

                while (enemyIndex < 24) {

                    if (enemies[enemyIndex].active && !enemies[enemyIndex].stopped && player.active && !isAttackImmune()
                            && absDiff(bullets[shotHitIndex].x, enemies[enemyIndex].x)
                            <= bullets[shotHitIndex].halfWidth + enemies[enemyIndex].halfWidth
                            && absDiff(bullets[shotHitIndex].y, enemies[enemyIndex].y)
                            <= bullets[shotHitIndex].halfHeight + enemies[enemyIndex].halfHeight) {

                        bullets[shotHitIndex].active = false;
                        // onEnemyHit works through the shared enemyIndex, which still names the
                        // struck enemy here.
                        enemies[enemyIndex].hp -= bullets[shotHitIndex].damage;
                        onEnemyHit();

                        // The hit offset is recorded only if the hit did not kill. The vertical
                        // offset is halved, except for kinds 15 and 18, which keep the full
                        // offset.
                        if (!enemies[enemyIndex].stopped) {

                            // remember where the enemy was struck for its hit reaction
                            enemies[enemyIndex].hit = true;
                            enemies[enemyIndex].hitFlashFrame = 0;
                            enemies[enemyIndex].hitOffsetX = bullets[shotHitIndex].x - enemies[enemyIndex].x;
                            enemies[enemyIndex].hitOffsetY = (bullets[shotHitIndex].y - enemies[enemyIndex].y) / 2;

                            if (enemies[enemyIndex].kind != 15 && enemies[enemyIndex].kind != 18) {
                                break;
                            }

                            enemies[enemyIndex].hitOffsetY = bullets[shotHitIndex].y - enemies[enemyIndex].y;

                        }

                        break;

                    }

                    enemyIndex++;

                }

            }

            shotHitIndex++;

        }

    }

    // enemy kinds that the player's attacks pass through
    private boolean isAttackImmune() {

        if ((enemies[enemyIndex].kind != 16)
                && (enemies[enemyIndex].kind != 17)
                && (enemies[enemyIndex].kind != 19)) {

            return false;

        }

        return true;
    }

    /**
     * Handles the enemy at enemyIndex after its hp has been lowered. It does nothing while the
     * player is dying. When hp drops to 0 or below, the enemy scores, is marked dying, and may end
     * a boss fight or drop items.
     */
    private void onEnemyHit() {

        if (player.stopped) {

            return;

        }

        if (enemies[enemyIndex].hp <= 0) {

            ++enemiesKilled;

            if (player.active) {

                // A nonzero saveData[2] multiplies scores by 2.5 in integer arithmetic. A score of
                // 100 gives 250, and 33 gives 82.
                if (saveData[2] == 0) {

                    player.score += enemies[enemyIndex].score;

                } else {

                    player.score += enemies[enemyIndex].score * 5 / 2;

                }

            }

            enemies[enemyIndex]
                    .stopped = true;

            // a defeated boss takes every other enemy and bullet with it
            if ((enemies[enemyIndex].invincible)
                    && (enemies[enemyIndex].kind != 28)) {

                for (int i = 0; i < 24; ++i) {

                    if (enemies[i].active
                            && !enemies[i].stopped) {

                        ++enemiesKilled;
                        enemies[i]
                                .stopped = true;

                    }

                }

                for (int i = 0; i < MAX_ENEMY_SHOTS; ++i) {

                    if (enemyShots[i].active) {

                        enemyShots[i]
                                .active = false;

                    }

                }

                // Kinds 5, 15 and 26 end a boss battle and set the clear event. Kinds 6, 18 and 27
                // end the final battle and switch to endless mode.
                if (enemies[enemyIndex].kind == 5) {

                    midBossActive = false;
                    bossBeamActive = false;
                    spawnRow = 80;
                    stageTick = 875;

                } else if (enemies[enemyIndex].kind == 15) {

                    midBossActive = false;
                    spawnRow = 79;
                    stageTick = 1001;

                } else if ((enemies[enemyIndex].kind == 6)
                        || (enemies[enemyIndex].kind == 18)
                        || (enemies[enemyIndex].kind == 27)) {

                    finalBossActive = false;
                    finalBossDefeated = true;

                } else if (enemies[enemyIndex].kind == 26) {

                    midBossActive = false;
                    spawnRow = 78;
                    stageTick = 1100;

                }

            }

            if (enemies[enemyIndex].itemType > 0) {

                spawnDrops();

            }

            // A kind-1 enemy removes its linked bullet only when the bullet links back to it. The
            // back-link check leaves a reused bullet slot untouched.
            if (enemies[enemyIndex].kind == 1
                    && enemyShots[enemies[enemyIndex].index].index == enemyIndex) {

                enemyShots[enemies[enemyIndex].index].active = false;

            }

        }

    }

    /**
     * Spawns drops for the enemy at enemyIndex into free slots among the 5 drop entities. itemType
     * below 6 gives one item of that type. 6 to 11 gives two items, and 12 and up gives three.
     * When too few slots are free, fewer items appear.
     */
    private void spawnDrops() {

        if (enemies[enemyIndex].itemType < 6) {

            dropIndex = 0;

            while (dropIndex < 5) {

                if (!drops[dropIndex].active) {

                    drops[dropIndex].spawn(
                            enemies[enemyIndex].x,
                            enemies[enemyIndex].y);
                    drops[dropIndex].itemType = enemies[enemyIndex].itemType;

                    // The single drop's direction comes from elapsedTicks parity: odd ticks go
                    // left, and every third tick goes up.
                    drops[dropIndex].dx = (elapsedTicks % 2 != 0) ? -3
                            : 3;
                    drops[dropIndex].dy = (elapsedTicks % 3 == 0) ? -2
                            : 2;

                    // Drops spawned near the top edge are forced downward.
                    if (drops[dropIndex].y < 5) {

                        drops[dropIndex].dy = 2;

                    }

                    // Item types 1 and 2 use a 12-pixel half-width, and higher types use 14.
                    if (drops[dropIndex].itemType <= 2) {

                        drops[dropIndex].halfWidth = 12;

                    } else {

                        drops[dropIndex].halfWidth = 14;

                    }

                    return;

                }

                ++dropIndex;

            }

        } else if (enemies[enemyIndex].itemType < 12) {

            // two items
            dropCount = 0;
            dropIndex = 0;

            while (dropIndex < 5) {

                if (!drops[dropIndex].active) {

                    drops[dropIndex].spawn(
                            enemies[enemyIndex].x,
                            enemies[enemyIndex].y);

                    // Of the two drops, the first goes right and the second goes left, both moving
                    // down.
                    drops[dropIndex].dx = (dropCount != 0) ? -3 : 3;
                    drops[dropIndex].dy = 2;

                    if (dropCount == 0) {

                        switch (enemies[enemyIndex].itemType) {

                            case 6:

                                drops[dropIndex].itemType = 2;

                                break;

                            case 7:

                                drops[dropIndex].itemType = 1;

                                break;

                            case 8:

                                drops[dropIndex].itemType = 1;

                                break;

                            case 9:

                                drops[dropIndex].itemType = 1;

                                break;

                            case 10:

                                drops[dropIndex].itemType = 2;

                                break;

                            case 11:

                                drops[dropIndex].itemType = 5;

                                break;

                        }

                    } else {

                        switch (enemies[enemyIndex].itemType) {

                            case 6:

                                drops[dropIndex].itemType = 1;

                                break;

                            case 7:

                                drops[dropIndex].itemType = 3;

                                break;

                            case 8:

                                drops[dropIndex].itemType = 4;

                                break;

                            case 9:

                                drops[dropIndex].itemType = 5;

                                break;

                            case 10:

                                drops[dropIndex].itemType = 4;

                                break;

                            case 11:

                                drops[dropIndex].itemType = 3;

                                break;

                        }

                    }

                    if (drops[dropIndex].itemType <= 2) {

                        drops[dropIndex].halfWidth = 12;

                    } else {

                        drops[dropIndex].halfWidth = 14;

                    }

                    ++dropCount;

                    if (dropCount == 2) {

                        return;

                    }

                }

                ++dropIndex;

            }

        } else {

            // three items
            dropCount = 0;
            dropIndex = 0;

            while (dropIndex < 5) {

                if (!drops[dropIndex].active) {

                    drops[dropIndex].spawn(
                            enemies[enemyIndex].x,
                            enemies[enemyIndex].y);

                    // Of the three drops, the first goes left and down, the second right and up,
                    // and the third right and down.
                    drops[dropIndex].dx = (dropCount != 0) ? 3 : -3;
                    drops[dropIndex].dy = (dropCount != 1) ? 2 : -2;

                    if (dropCount == 0) {

                        switch (enemies[enemyIndex].itemType) {

                            case 12:

                                drops[dropIndex].itemType = 4;

                                break;

                            case 13:

                                drops[dropIndex].itemType = 1;

                                break;

                            case 14:

                                drops[dropIndex].itemType = 4;

                                break;

                        }

                    } else if (dropCount == 1) {

                        switch (enemies[enemyIndex].itemType) {

                            case 12:

                                drops[dropIndex].itemType = 5;

                                break;

                            case 13:

                                drops[dropIndex].itemType = 2;

                                break;

                            case 14:

                                drops[dropIndex].itemType = 1;

                                break;

                        }

                    } else {

                        switch (enemies[enemyIndex].itemType) {

                            case 12:

                                drops[dropIndex].itemType = 2;

                                break;

                            case 13:

                                drops[dropIndex].itemType = 3;

                                break;

                            case 14:
                                drops[dropIndex].itemType = 2;
                                break;
                        }

                    }

                    if (drops[dropIndex].itemType <= 2) {
                        drops[dropIndex].halfWidth = 12;
                    } else {

                        drops[dropIndex].halfWidth = 14;

                    }

                    ++dropCount;

                    if (dropCount == 3) {

                        return;

                    }

                }

                ++dropIndex;
            }
        }
    }

    /**
     * bounceItem runs on the drop at dropIndex before it moves. A drop whose timer reaches 7 is
     * removed, and the method returns at once, so later drops do not move on that tick.
     */
    private void moveDrops() {

        dropIndex = 0;

        while (dropIndex < 5) {

            if (drops[dropIndex].active) {

                bounceItem();

                if (drops[dropIndex].count >= 7) {

                    drops[dropIndex].active = false;

                    return;

                } else {

                    drops[dropIndex].x += drops[dropIndex].dx;
                    drops[dropIndex].y += drops[dropIndex].dy;

                }

            }

            ++dropIndex;

        }

    }

    /**
     * Bounces a dropped item off the screen edges and counts each bounce in step. The item is
     * drops[dropIndex], so dropIndex must be set first.
     */
    private void bounceItem() {
        // At or past the left edge, vx flips sign. Because the test is <= rather than <, an item
        // sitting exactly on x = 0 also bounces.
        if (drops[dropIndex].x <= 0)             { drops[dropIndex].dx = 0 - drops[dropIndex].dx; drops[dropIndex].count++; }
        if (drops[dropIndex].x >= screenWidth2)    { drops[dropIndex].dx = 0 - drops[dropIndex].dx; drops[dropIndex].count++; }
        if (drops[dropIndex].y <= 0) {
            // At the top edge, an item that has bounced fewer than 2 times is sent down at speed 2
            // and its step is not counted. From the second bounce on, vy is reflected like on the
            // other edges.
            if (drops[dropIndex].count < 2) drops[dropIndex].dy = 2;
            else { drops[dropIndex].dy = 0 - drops[dropIndex].dy; drops[dropIndex].count++; }
        }
        // The bottom edge always reflects and counts. With screenHeight = 640, an item at y = 640
        // with vy = 3 turns to vy = -3.
        if (drops[dropIndex].y >= screenHeight)   { drops[dropIndex].dy = 0 - drops[dropIndex].dy; drops[dropIndex].count++; }
    }

    /**
     * Runs two passes. First, enemy shots against the player, over all 40 effect slots. Second,
     * the player against enemies, over all 24 enemy slots. Both passes do nothing while the player
     * is inactive.
     */
    private void checkCollisions() {
        // Enemy bullets hitting the player
        playerBulletIndex = 0;
        while (playerBulletIndex < MAX_ENEMY_SHOTS) {
            if (enemyShots[playerBulletIndex].active && player.active) {
                // With the barrier on, a touching shot is removed or marked dead, but the player
                // takes no damage, no hit is registered and there is no knockback.
                if (barrierOn) {
                    // Barrier: a fixed 17-pixel half-size around the player, no damage taken
                    if (absDiff(enemyShots[playerBulletIndex].x, player.x) <= enemyShots[playerBulletIndex].halfWidth + 17 &&
                        absDiff(enemyShots[playerBulletIndex].y, player.y) <= enemyShots[playerBulletIndex].halfHeight + 17) {
                        // Shot types 4, 5, 7 and 10 stay active and only get dead set. Every other
                        // type is switched off at once. Keep this list the same in both branches.
                        if (enemyShots[playerBulletIndex].type == 4 || enemyShots[playerBulletIndex].type == 5
                                || enemyShots[playerBulletIndex].type == 7 || enemyShots[playerBulletIndex].type == 10) {
                            enemyShots[playerBulletIndex].stopped = true;
                        } else {
                            enemyShots[playerBulletIndex].active = false;
                        }
                    }
                } else {
                    // No barrier: normal bounding-box hit
                    if (absDiff(enemyShots[playerBulletIndex].x, player.x) <= enemyShots[playerBulletIndex].halfWidth + player.halfWidth &&
                        absDiff(enemyShots[playerBulletIndex].y, player.y) <= enemyShots[playerBulletIndex].halfHeight + player.halfHeight) {
                        if (enemyShots[playerBulletIndex].type == 4 || enemyShots[playerBulletIndex].type == 5
                                || enemyShots[playerBulletIndex].type == 7 || enemyShots[playerBulletIndex].type == 10) {
                            enemyShots[playerBulletIndex].stopped = true;
                        } else {
                            enemyShots[playerBulletIndex].active = false;
                        }
                        // playerInvincible is set by playerHit() and is not cleared here. From the first
                        // hit onward, later shots still disappear on contact but deal no damage.
                        if (!playerInvincible) {
                            // When saveData[2] is nonzero, each shot deals 1 extra point. For
                            // example, a damage-3 shot takes 4 hp.
                            if (saveData[2] == 0)
                                player.hp -= enemyShots[playerBulletIndex].damage;
                            else
                                player.hp -= enemyShots[playerBulletIndex].damage + 1;
                            // Call this after the hp change, because playerHit() decides on death
                            // from the new hp.
                            playerHit();
                            // A player killed by this hit gets no knockback.
                            if (!player.stopped) {
                            //making knockback effect when hit by enemy bullet
                            player.hit   = true;
                            player.hitFlashFrame = 0;
                            // The knockback is half the offset from the player to the shot. For
                            // example, a shot 12 px right and 6 px below gives hitOffsetX = 6 and
                            // hitOffsetY = 3.
                            player.hitOffsetX    = (enemyShots[playerBulletIndex].x - player.x) / 2;
                            player.hitOffsetY    = (enemyShots[playerBulletIndex].y - player.y) / 2;
                            }
                        }
                    }
                }
            }
            playerBulletIndex++;
        }
        // Player touching enemies
        enemyIndex = 0;
        while (enemyIndex < 24) {
            if (enemies[enemyIndex].active && player.active) {
                // Contact damage applies only to enemies that pass isSpecialType while
                // isAttackImmune() is false. Enemies already marked dead are skipped.
                if (!isAttackImmune() && isSpecialType(enemies[enemyIndex].kind)) {
                    // With the barrier on, touching an enemy hurts the enemy but never the player.
                    if (barrierOn) {
                        if (absDiff(enemies[enemyIndex].x, player.x) <= enemies[enemyIndex].halfWidth + 17 &&
                            absDiff(enemies[enemyIndex].y, player.y) <= enemies[enemyIndex].halfHeight + 17 &&
                            !enemies[enemyIndex].stopped) {
                            // The player's damage is copied into the shared damage field before
                            // onEnemyHit() runs.
                            enemies[enemyIndex].hp -= player.damage;
                            onEnemyHit();
                        }
                    } else {
                        if (absDiff(enemies[enemyIndex].x, player.x) <= enemies[enemyIndex].halfWidth + player.halfWidth &&
                            absDiff(enemies[enemyIndex].y, player.y) <= enemies[enemyIndex].halfHeight + player.halfHeight &&
                            !enemies[enemyIndex].stopped) {
                            enemies[enemyIndex].hp -= player.damage;
                            onEnemyHit();
                            // Running into an enemy hurts the player too.
                            if (!playerInvincible) {
                                // The player loses the enemy's own damage value. saveData[2] does
                                // not add the extra point here, unlike shot hits.
                                player.hp -= enemies[enemyIndex].damage;
                                playerHit();
                            }
                        }
                    }
                }
            }
            enemyIndex++;
        }
    }
    /**
     * Registers damage already taken off player.hp. Nothing happens if the player is already dead.
     */
    private void playerHit() {
        if (player.stopped) return;
        invincibleFrames = 0;
        // This is set on every hit that is not fatal as well.
        playerInvincible   = true; // blocks further damage until cleared elsewhere
        // Death happens only when hp goes below zero. A player left at exactly 0 hp survives and
        // loses one level of type.
        if (player.hp < 0) {
            playSound(6);
            menuMusicPending          = true;
            player.count        = 0;
            player.stopped        = true;
            insertHighScore();
            saveProgress(1);
            // Explosion particles around the player
            spawnPlayerParticle(  8,   8, 1, 3);
            spawnPlayerParticle( -3,  -6, 1, 4);
            spawnPlayerParticle(  7, -12, 3, 4);
            spawnPlayerParticle( -9,   5, 4, 3);
            spawnPlayerParticle(  5, -13, 5, 4);
            spawnPlayerParticle( -5, -15, 6, 3);
            spawnPlayerParticle( 10,  13, 6, 4);
            spawnPlayerParticle(-15,  15, 7, 4);
            spawnPlayerParticle(  2,   2, 8, 3);
            spawnPlayerParticle( -2,  -1, 9, 4);
        } else {
            // type is lowered by one per hit and never drops below 0.
            if (player.type > 0) player.type--;
        }
    }

    // Picks up the items that touch the player.
    private void collectItems() {
        // Scans the 5 item sprites. The pickup box is 4 px larger on each axis than the plain
        // overlap.
        if (!player.active) return;
        dropIndex = 0;
        while (dropIndex < 5) {
            if (drops[dropIndex].active) {
                if (absDiff(drops[dropIndex].x, player.x) <= drops[dropIndex].halfWidth + player.halfWidth + 4 &&
                    absDiff(drops[dropIndex].y, player.y) <= drops[dropIndex].halfHeight + player.halfHeight + 4 &&
                    player.active) {
                    // The item is taken out before its effect is applied. An item type that
                    // matches no branch just disappears.
                    drops[dropIndex].active = false;
                    // A type-1 item raises type by one, up to 8. Once type is 8 or more, further
                    // type-1 items give nothing, not even score.
                    if (drops[dropIndex].itemType == 1 && player.type < 8) {
                        System.out.println("zv()=1");
                        System.out.println("cb[kk].ud="+ drops[dropIndex].itemType +"=cz.ur=" + player.type);
                        player.score += 100;
                        player.flipped      = true;
                        player.frame     = 0;
                        player.type++;
                        System.out.println(" cz.ur++==" + player.type);
                        upgradeFlash = true;

                    } else if (drops[dropIndex].itemType == 2){
                        player.score += 100;
                        player.flipped      = true;
                        player.frame     = 0;
                        // restores health, capped at 19
                        if(player.hp >= 11){
                            player.hp = 19;
                        }else{
                            player.hp += 8;
                        }
                    } else if (drops[dropIndex].itemType >= 3 && drops[dropIndex].itemType <= 5) {
                        // stored item: goes into the first free slot
                        player.score += 200;
                        // Items 3 to 5 go into the first itemSlots slot that holds 0. If all 5
                        // slots are full, the item is still used up and only the score is gained.
                        itemSlotIndex = 0;
                        while (itemSlotIndex < 5) {
                            if (itemSlots[itemSlotIndex] == 0) {
                                itemCount++;
                                itemSlots[itemSlotIndex] = drops[dropIndex].itemType;
                                // This return also ends the scan, so any other touching items wait
                                // until the next call.
                                return;
                            }
                            itemSlotIndex++;
                        }
                    }
                }
            }
            dropIndex++;
        }
    }

    // Spawns enemy shots from the active enemy in the first free effect slots.
    //  pattern 1: straight down
    //  pattern 2: two shots, left and right
    //  pattern 3: three-way spread
    //  pattern 4: five-way spread
    //  pattern 5: aimed at player
    //  pattern 6: twin aimed shots
    //  pattern 7: starts a boost
    //  patterns 10, 12, 14: 12-direction homing shot
    //  patterns 11, 15, 16: 8-direction homing shot
    //  pattern 13: advances the enemy's pattern counter
    //  pattern 17: drops a shot at the next offset from dropOffsets
    private void spawnEnemyShot(int kind, int pattern) {
        // Looks for the first inactive slot of the 40 enemy shots, fills it and returns, so each call
        // fires at most one volley. If no slot is free, nothing is spawned. enemyShotSlots[0]
        // holds the lead slot, and further entries hold the extra shots of a spread.
        enemyShotSlots[0] = 0;
        while (enemyShotSlots[0] < MAX_ENEMY_SHOTS) {
            if (!enemyShots[enemyShotSlots[0]].active) {
                switch (pattern) {
                    case 1: // straight down
                        if (kind == 1) {
                            enemyShots[enemyShotSlots[0]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y + 15);
                        } else {
                            enemyShots[enemyShotSlots[0]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y + 5);
                        }
                        enemyShots[enemyShotSlots[0]].dx = 0;
                        enemyShots[enemyShotSlots[0]].dy = 1;
                        // enemyShotCount counts the shots placed. The kind switch below uses it to
                        // give each spread shot its hitbox.
                        enemyShotCount = 1; // 1 bullet
                        if (kind == 0) {
                            enemies[scriptEnemyIndex].blinking = false;
                        }
                        break;
                    case 2: // two shots, left and right
                        enemyShots[enemyShotSlots[0]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y + 5);
                        enemyShots[enemyShotSlots[0]].dx = -1;
                        // Mode 1 makes the two shots fall faster, at 5 instead of 4.
                        enemyShots[enemyShotSlots[0]].dy = (gameMode == 1) ? 5 : 4;
                        enemyShotCount = 1; // bullet count
                        // Extra shots take the next inactive slots after the lead one. If the 40
                        // slots run out first, the volley is shorter and enemyShotCount says how many
                        // shots were placed.
                        enemyShotSlots[enemyShotCount] = enemyShotSlots[0] + 1;
                        // Fill further free slots with the other shots
                        while (enemyShotSlots[enemyShotCount] < MAX_ENEMY_SHOTS && enemyShotCount < 2) {
                            if (!enemyShots[enemyShotSlots[enemyShotCount]].active) {
                                enemyShots[enemyShotSlots[enemyShotCount]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y + 5);
                                enemyShots[enemyShotSlots[enemyShotCount]].dx = 1;
                                enemyShots[enemyShotSlots[enemyShotCount]].dy = (gameMode == 1) ? 5 : 4;
                                enemyShotSlots[enemyShotCount + 1] = enemyShotSlots[enemyShotCount] + 1;
                                enemyShotCount++;
                            }
                            // This moves the scan forward. After a shot is placed it moves the
                            // next entry, which was already set one past the slot just used.
                            enemyShotSlots[enemyShotCount]++;
                        }
                        break;
                    case 3: // left/straight/right
                        enemyShots[enemyShotSlots[0]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y + 5);
                        enemyShots[enemyShotSlots[0]].dx = -1;
                        enemyShots[enemyShotSlots[0]].dy = 4;
                        enemyShotCount = 1; // bullet count
                        enemyShotSlots[enemyShotCount] = enemyShotSlots[0] + 1;
                        // Fill further free slots with the other shots
                        while (enemyShotSlots[enemyShotCount] < MAX_ENEMY_SHOTS && enemyShotCount < 3) {
                            if (!enemyShots[enemyShotSlots[enemyShotCount]].active) {
                                enemyShots[enemyShotSlots[enemyShotCount]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y + 5);
                                if (enemyShotCount == 1) {
                                    enemyShots[enemyShotSlots[enemyShotCount]].dx = 0;
                                    enemyShots[enemyShotSlots[enemyShotCount]].dy = 4;
                                } else if (enemyShotCount == 2) {
                                    enemyShots[enemyShotSlots[enemyShotCount]].dx = 1;
                                    enemyShots[enemyShotSlots[enemyShotCount]].dy = 4;
                                }
                                enemyShotSlots[enemyShotCount + 1] = enemyShotSlots[enemyShotCount] + 1;
                                enemyShotCount++;
                            }
                            enemyShotSlots[enemyShotCount]++;
                        }
                        break;
                    case 4: // five-way spread
                        enemyShots[enemyShotSlots[0]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y + 5);
                        enemyShots[enemyShotSlots[0]].dx = -2;
                        enemyShots[enemyShotSlots[0]].dy = 2;
                        enemyShotCount = 1; // bullet count
                        enemyShotSlots[enemyShotCount] = enemyShotSlots[0] + 1;
                        // Fill further free slots with the other shots
                        while (enemyShotSlots[enemyShotCount] < MAX_ENEMY_SHOTS && enemyShotCount < 5) {
                            if (!enemyShots[enemyShotSlots[enemyShotCount]].active) {
                                enemyShots[enemyShotSlots[enemyShotCount]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y + 5);
                                if (enemyShotCount == 1) {
                                    enemyShots[enemyShotSlots[enemyShotCount]].dx = -1;
                                    enemyShots[enemyShotSlots[enemyShotCount]].dy = 2;
                                } else if (enemyShotCount == 2) {
                                    enemyShots[enemyShotSlots[enemyShotCount]].dx = 0;
                                    enemyShots[enemyShotSlots[enemyShotCount]].dy = 2;
                                } else if (enemyShotCount == 3) {
                                    enemyShots[enemyShotSlots[enemyShotCount]].dx = 1;
                                    enemyShots[enemyShotSlots[enemyShotCount]].dy = 2;
                                } else if (enemyShotCount == 4) {
                                    enemyShots[enemyShotSlots[enemyShotCount]].dx = 2;
                                    enemyShots[enemyShotSlots[enemyShotCount]].dy = 2;
                                }
                                enemyShotSlots[enemyShotCount + 1] = enemyShotSlots[enemyShotCount] + 1;
                                enemyShotCount++;
                            }
                            enemyShotSlots[enemyShotCount]++;
                        }
                        break;
                    case 5: // aimed at player
                        // aimVelocity writes to enemyShotSlots[enemyShotCount], so the cursor is set
                        // to 0 before the call to aim the lead shot.
                        enemyShotCount = 0;
                        if(gameMode == 1) {
                            enemyShots[enemyShotSlots[enemyShotCount]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y + 5);
                        } else if (kind == 27) {
                            enemyShots[enemyShotSlots[enemyShotCount]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y + 10);
                        } else {
                            enemyShots[enemyShotSlots[enemyShotCount]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y);
                        }
                        // The target is measured from 5 px below the enemy, whatever spawn height
                        // is used above.
                        aimVelocity(player.x - enemies[scriptEnemyIndex].x, player.y - enemies[scriptEnemyIndex].y - 5);
                        enemyShotCount = 1;
                        break;
                    case 6: // dual aimed bullets
                        enemies[scriptEnemyIndex].blinking = false;
                        enemyShotCount = 0;
                        enemyShots[enemyShotSlots[enemyShotCount]].spawn(enemies[scriptEnemyIndex].x - 10, enemies[scriptEnemyIndex].y + 5);
                        aimVelocity(player.x - enemies[scriptEnemyIndex].x, player.y - enemies[scriptEnemyIndex].y - 5);
                        enemyShotCount = 1;
                        // The second shot gets its own call to aimVelocity with the same target,
                        // so both shots fly in parallel from x - 10 and x + 10.
                        enemyShotSlots[enemyShotCount] = enemyShotSlots[0] + 1;
                        while (enemyShotSlots[enemyShotCount] < MAX_ENEMY_SHOTS && enemyShotCount < 2) { // second aimed bullet
                            if (!enemyShots[enemyShotSlots[enemyShotCount]].active) {
                                enemyShots[enemyShotSlots[enemyShotCount]].spawn(enemies[scriptEnemyIndex].x + 10, enemies[scriptEnemyIndex].y + 5);
                                aimVelocity(player.x - enemies[scriptEnemyIndex].x, player.y - enemies[scriptEnemyIndex].y - 5);
                                enemyShotSlots[enemyShotCount + 1] = enemyShotSlots[enemyShotCount] + 1;
                                enemyShotCount++;
                            }
                            enemyShotSlots[enemyShotCount]++;
                        }
                        break;
                    case 7:
                        bossBeamActive     = true;
                        bossBeamFrame = 0;
                        break;
                    case 10:
                        // 12-direction aimed shot
                        enemyShots[enemyShotSlots[0]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y + 17);
                        // With limit reset to 0, a new shot starts from straight down and turns
                        // at most one step toward the player. For example, a target at dir 3 gives
                        // dir 1 on the first call.
                        enemyShots[enemyShotSlots[0]].limit = 0;
                        rotateShot12(player.x - enemies[scriptEnemyIndex].x, player.y - enemies[scriptEnemyIndex].y - 17, enemyShotSlots[0]);
                        enemyShotCount = 1;
                        break;
                    case 11:
                        // 8-direction aimed shot
                        enemyShotCount = 0;
                        if (enemies[scriptEnemyIndex].variant == 1) {
                            enemyShots[enemyShotSlots[enemyShotCount]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y - 16);
                        } else {
                            enemyShots[enemyShotSlots[enemyShotCount]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y - 29);
                        }
                        enemyShots[enemyShotSlots[enemyShotCount]].limit = 0;
                        rotateShot8(player.x - enemies[scriptEnemyIndex].x, (enemies[scriptEnemyIndex].variant == 1 ? player.y - enemies[scriptEnemyIndex].y + 16 : player.y - enemies[scriptEnemyIndex].y + 29), enemyShotSlots[0]);
                        enemyShotCount = 1;
                        break;
                    case 12:
                        // 12-direction aimed shot from the centre
                        enemyShots[enemyShotSlots[0]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y);
                        enemyShots[enemyShotSlots[0]].limit = 0;
                        rotateShot12(player.x - enemies[scriptEnemyIndex].x, player.y - enemies[scriptEnemyIndex].y, enemyShotSlots[0]);
                        enemyShotCount = 1;
                        break;
                    case 13:
                        enemyShotCount = 0;
                        enemyShots[enemyShotSlots[enemyShotCount]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y);
                        // steps the enemy's pattern counter
                        enemies[scriptEnemyIndex].index = (enemies[scriptEnemyIndex].index+1) % 10;
                        setFanShotVelocity(enemies[scriptEnemyIndex].index);
                        enemyShotCount = 1;
                        break;
                    case 14:
                        // 12-direction aimed shot
                        enemyShots[enemyShotSlots[0]].spawn(enemies[scriptEnemyIndex].x, enemies[scriptEnemyIndex].y + 5);
                        enemyShots[enemyShotSlots[0]].limit = 0;
                        rotateShot12(player.x - enemies[scriptEnemyIndex].x, player.y - enemies[scriptEnemyIndex].y - 5, enemyShotSlots[0]);
                        enemyShotCount = 1;
                        break;
                    case 15:
                        // 8-direction aimed shot from a fixed origin at x=45
                        enemyShots[enemyShotSlots[0]].spawn(45, 0);
                        enemyShots[enemyShotSlots[0]].limit = 0;
                        rotateShot8(player.x - enemies[scriptEnemyIndex].x, player.y - enemies[scriptEnemyIndex].y, enemyShotSlots[0]);
                        break;
                    case 16:
                        // same as case 15 but with origin x=131
                        enemyShots[enemyShotSlots[0]].spawn(131, 0);
                        enemyShots[enemyShotSlots[0]].limit = 0;
                        rotateShot8(player.x - enemies[scriptEnemyIndex].x, player.y - enemies[scriptEnemyIndex].y, enemyShotSlots[0]);
                        break;
                    case 17:
                        // drops a shot at the next horizontal offset from dropOffsets
                        enemyShots[enemyShotSlots[0]].spawn(enemies[scriptEnemyIndex].x + dropOffsets[dropOffsetIndex], enemies[scriptEnemyIndex].y + 10);
                        enemyShots[enemyShotSlots[0]].dx = 0;
                        enemyShots[enemyShotSlots[0]].dy = 1;
                        dropOffsetIndex++;
                        if (dropOffsetIndex > 9) dropOffsetIndex = 0;
                        break;
                    default:
                        break;
                }
                // Set bullet type, damage and hitbox based on the enemy kind
                switch (kind) {
                    // The cases that return style only the lead shot. The loop cases style every
                    // placed shot through spawnIndex. setLeadBox's arguments are damage, half
                    // width, half height and speed.
                    case 0:  setLeadBox(3, 6, 6, 6); enemyShots[enemyShotSlots[0]].type = 0; return;
                    // The shot stores its enemy's index, and the enemy stores the shot's slot.
                    case 1:  setLeadBox(4, 6, 7, 5); enemyShots[enemyShotSlots[0]].type = 1; enemyShots[enemyShotSlots[0]].index = scriptEnemyIndex; enemies[scriptEnemyIndex].index = enemyShotSlots[0]; return; // shot and enemy are linked to each other
                    case 2:  for (spawnIndex=0; spawnIndex<enemyShotCount; spawnIndex++) { setSpreadBox(2, 3, 3, 1); enemyShots[enemyShotSlots[spawnIndex]].type = 2; } break;
                    case 3:  setLeadBox(2, 3, 3, 6); enemyShots[enemyShotSlots[0]].type = 2; return;
                    case 4:  for (spawnIndex=0; spawnIndex<enemyShotCount; spawnIndex++) { setSpreadBox(4, 5, 5, 2); enemyShots[enemyShotSlots[spawnIndex]].type = 3; enemyShots[enemyShotSlots[spawnIndex]].frame = 0; } break;
                    // Kind 6 gets styled shots only with pattern 4. With any other pattern its
                    // shots are left with whatever settings were in the slot before.
                    case 6: if (pattern != 4) return;
                            for (spawnIndex=0; spawnIndex<enemyShotCount; spawnIndex++) { setSpreadBox(4, 3, 3, 2); enemyShots[enemyShotSlots[spawnIndex]].type = 2; } break;
                    case 7: case 8: setLeadBox(2, 3, 3, 2); enemyShots[enemyShotSlots[0]].type = 2; return;
                    case 11: case 17: setLeadBox(5, 3, 3, 2); enemyShots[enemyShotSlots[0]].type = 4; enemyShots[enemyShotSlots[0]].frame = 0; return;
                    case 12: setLeadBox(5, 10, 10, 2); enemyShots[enemyShotSlots[0]].type = 5; enemyShots[enemyShotSlots[0]].frame = 0; return;
                    case 13: setLeadBox(3, 3, 3, 7); enemyShots[enemyShotSlots[0]].type = 2; return;
                    case 14: case 51: for (spawnIndex=0; spawnIndex<enemyShotCount; spawnIndex++) { setSpreadBox(3, 3, 3, 2); enemyShots[enemyShotSlots[spawnIndex]].type = 2; } break;
                    case 16: case 25: case 28: setLeadBox(4, 3, 3, 3); enemyShots[enemyShotSlots[0]].type = 2; return;
                    case 19: setLeadBox(4, 3, 3, 1); enemyShots[enemyShotSlots[0]].type = 2; return;
                    case 20: setLeadBox(3, 3, 3, 2); enemyShots[enemyShotSlots[0]].type = 4; enemyShots[enemyShotSlots[0]].frame = 0; return;
                    case 21: case 23: case 24: setLeadBox(5, 3, 3, 2); enemyShots[enemyShotSlots[0]].type = 2; return;
                    case 22: setLeadBox(5, 6, 6, 2); enemyShots[enemyShotSlots[0]].type = 0; return;
                    case 26: setLeadBox(8, 5, 5, 3); enemyShots[enemyShotSlots[0]].type = 6; enemyShots[enemyShotSlots[0]].variant = 0; enemyShots[enemyShotSlots[0]].frame = 0; return;
                    case 27: // aimed pattern gets a plain shot, others a large one
                        if (pattern == 5) { setLeadBox(2, 3, 3, 2); enemyShots[enemyShotSlots[0]].type = 2; return; }
                        setLeadBox(6, 8, 8, 2); enemyShots[enemyShotSlots[0]].type = 7; enemyShots[enemyShotSlots[0]].frame = 0; break;
                    // Other kinds get their position and velocity but keep the old type, damage
                    // and hitbox of the slot.
                    default: return;
                }
                return;
            } else {
                enemyShotSlots[0]++;
            }
        }
    }

    /**
     * Styles the shot at enemyShotSlots[spawnIndex], so spawnIndex must be the current loop index.
     */
    private void setSpreadBox(int damage, int halfWidth, int halfHeight, int speed) {
        enemyShots[enemyShotSlots[spawnIndex]].damage     = damage;
        enemyShots[enemyShotSlots[spawnIndex]].halfWidth  = halfWidth;
        enemyShots[enemyShotSlots[spawnIndex]].halfHeight = halfHeight;
        enemyShots[enemyShotSlots[spawnIndex]].speed      = speed;
    }
    /**
     * Always styles the lead shot at enemyShotSlots[0].
     */
    private void setLeadBox(int damage, int halfWidth, int halfHeight, int speed) {
        enemyShots[enemyShotSlots[0]].damage     = damage;
        enemyShots[enemyShotSlots[0]].halfWidth  = halfWidth;
        enemyShots[enemyShotSlots[0]].halfHeight = halfHeight;
        enemyShots[enemyShotSlots[0]].speed      = speed;
    }

    // Aims the current shot toward the player by snapping to one of five slopes
    // per quadrant using integer ratio comparisons on dx/dy, with signs applied for direction.
    private void aimVelocity(int dx, int dy) {
        // After this, dx and dy are magnitudes, and dirX and dirY keep the signs for the end.
        if (dx < 0) { dirX = -1; dx = 0 - dx; } else dirX = 1;
        if (dy < 0) { dirY = -1; dy = 0 - dy; } else dirY = 1;

        // Example: with dx = 10 and dy = 30, 30 >= 60 fails, but 90 >= 50 holds, giving vx = 1 and
        // vy = 3. When dx = dy = 0, the first test holds and the shot goes straight down.
        if (dy >= dx * 6)       { enemyShots[enemyShotSlots[enemyShotCount]].dx = 0; enemyShots[enemyShotSlots[enemyShotCount]].dy = 3; } // nearly vertical
        else if (dy * 3 >= dx * 5) { enemyShots[enemyShotSlots[enemyShotCount]].dx = 1; enemyShots[enemyShotSlots[enemyShotCount]].dy = 3; }
        else if (dy * 5 >= dx * 3) { enemyShots[enemyShotSlots[enemyShotCount]].dx = 2; enemyShots[enemyShotSlots[enemyShotCount]].dy = 2; } // ~45 deg
        else if (dy * 6 >= dx)     { enemyShots[enemyShotSlots[enemyShotCount]].dx = 3; enemyShots[enemyShotSlots[enemyShotCount]].dy = 1; }
        else                       { enemyShots[enemyShotSlots[enemyShotCount]].dx = 3; enemyShots[enemyShotSlots[enemyShotCount]].dy = 0; } // nearly horizontal

        // Apply sign corrections
        enemyShots[enemyShotSlots[enemyShotCount]].dx *= dirX;
        enemyShots[enemyShotSlots[enemyShotCount]].dy  *= dirY;
    }

    // Aims a projectile toward the player by picking one of 12 directions (30-degree steps) using integer ratio thresholds.
    // The direction then turns from the previously held direction (limit) by at most one step per call for smooth tracking.
    private void rotateShot12(int dx, int dy, int index) {
        // Directions count from 0 (down) through 3 (left), 6 (up) and 9 (right). The sorting below
        // only picks among 0, 11, 10 and 9, and the mirroring handles the other quadrants.
        if (dx < 0) { dirX = -1; dx = 0 - dx; } else dirX = 1;
        if (dy < 0) { dirY = -1; dy = 0 - dy; } else dirY = 1;

        // Classify direction into 12 slots using integer ratio comparisons
        if (dy >= dx * 5)           enemyShots[index].moveDirection = 0;
        else if (dy >= dx)          enemyShots[index].moveDirection = 11;
        else if (dy * 5 >= dx)      enemyShots[index].moveDirection = 10;
        else                        enemyShots[index].moveDirection = 9;

        // Mirror horizontally for targets on the left
        if (dirX == -1) enemyShots[index].moveDirection = (12 - enemyShots[index].moveDirection) % 12;
        // Mirror vertically for targets above
        if (dirY == -1) enemyShots[index].moveDirection = (12 - enemyShots[index].moveDirection + 6) % 12;

        // Example of the mirroring: dx = -60 and dy = 10 give 50 < 60, so dir 9, which mirrors to
        // 3, horizontal left. dx = 10 and dy = -60 give dir 0, which mirrors to 6, straight up.
        if (enemyShots[index].limit != enemyShots[index].moveDirection) {
            if (enemyShots[index].limit < 6) {
                // The shot turns one step toward the target by the shorter way round. For example,
                // with limit 0 and target 3, 6 > 3 gives dir 1. With target 8, it turns back to
                // 11.
                if ((enemyShots[index].limit + 6) % 12 > enemyShots[index].moveDirection && enemyShots[index].limit < enemyShots[index].moveDirection) {
                    // Rotate one step forward toward target
                    enemyShots[index].moveDirection = (enemyShots[index].limit + 1) % 12;
                    enemyShots[index].limit = enemyShots[index].moveDirection;
                } else {
                    // Rotate one step back
                    enemyShots[index].moveDirection = (enemyShots[index].limit + 11) % 12;
                    enemyShots[index].limit = enemyShots[index].moveDirection;
                }
            } else {
                // For limit 6 to 11, the test mirrors the one above. For example, with limit 9
                // and target 4, (9 + 6) % 12 = 3 <= 4 and 9 >= 4, so dir becomes 8.
                if ((enemyShots[index].limit + 6) % 12 <= enemyShots[index].moveDirection && enemyShots[index].limit >= enemyShots[index].moveDirection) {
                    // Rotate one step back toward target
                    enemyShots[index].moveDirection = (enemyShots[index].limit + 11) % 12;
                    enemyShots[index].limit = enemyShots[index].moveDirection;
                } else {
                    // Rotate one step forward
                    enemyShots[index].moveDirection = (enemyShots[index].limit + 1) % 12;
                    enemyShots[index].limit = enemyShots[index].moveDirection;
                }
            }
        }
        // The speeds are small integers of roughly equal size per direction. The velocity is
        // always taken from the final dir, never from dx and dy.
        switch (enemyShots[index].moveDirection) {
            case 0:  enemyShots[index].dx =  0; enemyShots[index].dy =  3; break; // straight down
            case 1:  enemyShots[index].dx = -1; enemyShots[index].dy =  2; break;
            case 2:  enemyShots[index].dx = -2; enemyShots[index].dy =  1; break;
            case 3:  enemyShots[index].dx = -3; enemyShots[index].dy =  0; break; // horizontal left
            case 4:  enemyShots[index].dx = -2; enemyShots[index].dy = -1; break;
            case 5:  enemyShots[index].dx = -1; enemyShots[index].dy = -2; break;
            case 6:  enemyShots[index].dx =  0; enemyShots[index].dy = -3; break; // straight up
            case 7:  enemyShots[index].dx =  1; enemyShots[index].dy = -2; break;
            case 8:  enemyShots[index].dx =  2; enemyShots[index].dy = -1; break;
            case 9:  enemyShots[index].dx =  3; enemyShots[index].dy =  0; break; // horizontal right
            case 10: enemyShots[index].dx =  2; enemyShots[index].dy =  1; break;
            case 11: enemyShots[index].dx =  1; enemyShots[index].dy =  2; break;
        }
    }

    // Aims a projectile toward the player by picking one of 8 compass directions.
    // Compares 2*dy >= 5*dx for vertical vs 5*dy >= 2*dx for diagonal, then turns
    // from limit by at most one step per call.
    private void rotateShot8(int dx, int dy, int index) {
        if (dx < 0) { dirX = -1; dx = 0 - dx; } else dirX = 1;
        if (dy < 0) { dirY = -1; dy = 0 - dy; } else dirY = 1;

        // Example: dx = 10 and dy = 30 give 60 >= 50, so dir 0. dx = 30 and dy = 10 give 50 < 60,
        // so dir 6. The directions run 0 down, 2 left, 4 up and 6 right.
        if (2 * dy >= 5 * dx)        enemyShots[index].moveDirection = 0;   // straight down
        else if (5 * dy >= 2 * dx)   enemyShots[index].moveDirection = 7;   // diagonal
        else                         enemyShots[index].moveDirection = 6;   // horizontal

        enemyShots[index].dx *= dirX;
        enemyShots[index].dy  *= dirY;

        // This mirrors the slot for targets on the left or above. For example, dir 7 with dirX =
        // -1 becomes 1, and dir 0 with dirY = -1 becomes 4.
        if (dirX == -1) enemyShots[index].moveDirection = (8 - enemyShots[index].moveDirection) % 8;
        if (dirY == -1) enemyShots[index].moveDirection = (8 - enemyShots[index].moveDirection + 4) % 8;

        if (enemyShots[index].limit != enemyShots[index].moveDirection) {
            if (enemyShots[index].limit < 4) {
                // The turn works like rotateShot12, with half a circle of 4 steps. The final vx
                // and vy come from the switch below.
                if ((enemyShots[index].limit + 4) % 8 > enemyShots[index].moveDirection && enemyShots[index].limit < enemyShots[index].moveDirection) {
                    enemyShots[index].moveDirection = (enemyShots[index].limit + 1) % 8;
                    enemyShots[index].limit = enemyShots[index].moveDirection;
                } else {
                    enemyShots[index].moveDirection = (enemyShots[index].limit + 7) % 8;
                    enemyShots[index].limit = enemyShots[index].moveDirection;
                }
            } else {
                if ((enemyShots[index].limit + 4) % 8 <= enemyShots[index].moveDirection && enemyShots[index].limit >= enemyShots[index].moveDirection) {
                    enemyShots[index].moveDirection = (enemyShots[index].limit + 7) % 8;
                    enemyShots[index].limit = enemyShots[index].moveDirection;
                } else {
                    enemyShots[index].moveDirection = (enemyShots[index].limit + 1) % 8;
                    enemyShots[index].limit = enemyShots[index].moveDirection;
                }
            }
        }
        switch (enemyShots[index].moveDirection) {
            case 0: enemyShots[index].dx =  0; enemyShots[index].dy =  3; break; // straight down
            case 1: enemyShots[index].dx = -2; enemyShots[index].dy =  2; break;
            case 2: enemyShots[index].dx = -3; enemyShots[index].dy =  0; break; // horizontal left
            case 3: enemyShots[index].dx = -2; enemyShots[index].dy = -2; break;
            case 4: enemyShots[index].dx =  0; enemyShots[index].dy = -3; break; // straight up
            case 5: enemyShots[index].dx =  2; enemyShots[index].dy = -2; break;
            case 6: enemyShots[index].dx =  3; enemyShots[index].dy =  0; break; // horizontal right
            case 7: enemyShots[index].dx =  2; enemyShots[index].dy =  2; break;
        }
    }

    private static final int MAX_ENEMY_SHOTS = 40;
    private static final int MAX_BULLETS = 25;

    private static final int STATE_WAIT = -1;


    /**
     * Sets the direction of the entry at enemyShots[enemyShotSlots[enemyShotCount]]. Paths mirror around
     * 5: 1 and 9, 2 and 8, 3 and 7, 4 and 6 give the same direction. Any other pathType leaves dx
     * and dy unchanged.
     */
    private void setFanShotVelocity(int pathType) {
        switch (pathType) { // dx = velocity horizontal; dy = velocity vertical
            case 0:
                enemyShots[enemyShotSlots[enemyShotCount]].dx = -6;
                enemyShots[enemyShotSlots[enemyShotCount]].dy = 6;
                break;
            case 1: case 9:
                enemyShots[enemyShotSlots[enemyShotCount]].dx = -3;
                enemyShots[enemyShotSlots[enemyShotCount]].dy = 8;
                break;
            case 2: case 8:
                enemyShots[enemyShotSlots[enemyShotCount]].dx = -1;
                enemyShots[enemyShotSlots[enemyShotCount]].dy = 9;
                break;
            case 3: case 7:
                enemyShots[enemyShotSlots[enemyShotCount]].dx = 1;
                enemyShots[enemyShotSlots[enemyShotCount]].dy = 9;
                break;
            case 4: case 6:
                enemyShots[enemyShotSlots[enemyShotCount]].dx = 3;
                enemyShots[enemyShotSlots[enemyShotCount]].dy = 8;
                break;
            case 5:
                enemyShots[enemyShotSlots[enemyShotCount]].dx = 6;
                enemyShots[enemyShotSlots[enemyShotCount]].dy = 6;
                break;
            default:
        }
    }

    private void updateEnemyShots() {
        // The loop counter is the field enemyShotIndex and not a local, because rotateShot12 and
        // rotateShot8 get it as the index of the shooter.
        for (enemyShotIndex = 0; enemyShotIndex < MAX_ENEMY_SHOTS; enemyShotIndex++) {
            Mover ex = enemyShots[enemyShotIndex];
            if (!ex.active)
                continue;

            // Hit shots drift down one pixel per tick
            if (ex.stopped && gravityOn) {
                ex.y += 1;
            }

            if (ex.type == 4) {
                if (ex.stopped)
                    continue;

                // Collision with bullets
                for (int b = 0; b < MAX_BULLETS; b++) {
                    Mover bullet = bullets[b];
                    // When the player is inactive no bullet can hit, so the whole collision check
                    // does nothing.
                    if (!bullet.active || !player.active)
                        continue;

                    // Type 4 gets a hitbox 2 pixels larger on each axis than types 5 and 7.
                    if (absDiff(ex.x, bullet.x) <= ex.halfWidth + bullet.halfWidth + 2
                            && absDiff(ex.y, bullet.y) <= ex.halfHeight + bullet.halfHeight + 2) {
                        ex.stopped = true;
                        bullet.active = false;
                    }
                }

                // Fire at the player every fifth tick
                ex.frame++;
                // With counter%5 and counter<60, type 4 fires at counters 5 to 55, which is 11
                // shots. The counter keeps rising after that, so shooting stops for good.
                if (ex.frame % 5 == 0 && ex.frame < 60 && player.active) {
                    rotateShot12(player.x - ex.x, player.y - ex.y, enemyShotIndex);
                }

            } else if (ex.type == 5) {
                if (ex.stopped)
                    continue;

                // Collision with bullets
                for (int b = 0; b < MAX_BULLETS; b++) {
                    Mover bullet = bullets[b];
                    if (!bullet.active || !player.active)
                        continue;

                    if (absDiff(ex.x, bullet.x) <= ex.halfWidth + bullet.halfWidth
                            && absDiff(ex.y, bullet.y) <= ex.halfHeight + bullet.halfHeight) {
                        ex.stopped = true;
                        bullet.active = false;
                    }
                }

                // Fire at the player every fifth tick
                ex.frame++;
                // The limit is 12, so type 5 fires only at counters 5 and 10.
                if (ex.frame % 5 == 0 && ex.frame < 12 && player.active) {
                    rotateShot8(player.x - ex.x, player.y - ex.y, enemyShotIndex);
                }

            } else if (ex.type == 6) {
                // Explosion animation: frame and hitbox follow the counter
                if (ex.frame < 15) {
                    ex.variant = 0;
                } else if (ex.frame < 22) {
                    ex.variant = 1;
                } else if (ex.frame < 25) {
                    ex.halfWidth = 7;
                    ex.halfHeight = 7;
                    ex.variant = 2;
                } else if (ex.frame < 28) {
                    ex.halfWidth = 9;
                    ex.halfHeight = 9;
                    ex.variant = 3;
                } else if (ex.frame < 35) {
                    ex.halfWidth = 14;
                    ex.halfHeight = 14;
                    ex.variant = 4;
                } else if (ex.frame < 40) {
                    ex.halfWidth = 12;
                    ex.halfHeight = 12;
                    ex.variant = 5;
                } else if (ex.frame < 43) {
                    ex.halfWidth = 9;
                    ex.halfHeight = 9;
                    ex.variant = 6;
                } else if (ex.frame < 46) {
                    ex.variant = 7;
                } else {
                    ex.active = false;
                }
                ex.frame++;

            } else if (ex.type == 7) {
                if (ex.stopped)
                    continue;

                // Collision with bullets
                for (int b = 0; b < MAX_BULLETS; b++) {
                    Mover bullet = bullets[b];
                    if (!bullet.active || !player.active)
                        continue;

                    if (absDiff(ex.x, bullet.x) <= ex.halfWidth + bullet.halfWidth
                            && absDiff(ex.y, bullet.y) <= ex.halfHeight + bullet.halfHeight) {
                        ex.stopped = true;
                        bullet.active = false;
                    }
                }

                // Fire at the player every fifth tick
                ex.frame++;
                if (ex.frame % 5 == 0 && ex.frame < 60 && player.active) {
                    rotateShot8(player.x - ex.x, player.y - ex.y, enemyShotIndex);
                }
            }

            // Any entry outside 0..screenWidth2 or 0..screenHeight is made inactive before it moves. An entry
            // exactly on an edge still moves once more.
            if (ex.y > screenHeight || ex.x < 0 || ex.x > screenWidth2 || ex.y < 0) {
                ex.active = false;
                continue;
            }
            // The displacement per tick is step times the direction, so with step 2 and dx -6 the
            // entry moves 12 pixels left.
            ex.x += ex.speed * ex.dx;
            ex.y += ex.speed * ex.dy;
        }
    }

    /**
     * Works on enemies[scriptEnemyIndex]. finalBossActive resets the state back to a loop point, with limits
     * that depend on the phase. The phase then picks the table that supplies step, cap and effect
     * for the current state.
     */
    private void runEnemyScript() {
        if (enemies[scriptEnemyIndex].invincible) {
            if (gameMode == 1) {
                // Setting state to 2 with substage 0 restarts the loop at state 2 and does not run
                // out to the last state.
                if (midBossActive && enemies[scriptEnemyIndex].stage > 9) {
                    enemies[scriptEnemyIndex].stage = 2;
                    enemies[scriptEnemyIndex].substage = 0;
                } else if (finalBossActive && enemies[scriptEnemyIndex].stage > 12) {
                    enemies[scriptEnemyIndex].stage = 3;
                    enemies[scriptEnemyIndex].substage = 0;
                }
            } else if (gameMode == 2) {
                if (enemies[scriptEnemyIndex].kind == 16) {
                    if (enemies[scriptEnemyIndex].stage > 6) {
                        enemies[scriptEnemyIndex].stage = 2;
                        enemies[scriptEnemyIndex].substage = 0;
                    }
                } else if (enemies[scriptEnemyIndex].kind == 19) {
                    if (enemies[scriptEnemyIndex].stage > 11) {
                        enemies[scriptEnemyIndex].stage = 2;
                        enemies[scriptEnemyIndex].substage = 0;
                    }
                } else if (enemies[scriptEnemyIndex].stage > 3) {
                    enemies[scriptEnemyIndex].stage = 2;
                    enemies[scriptEnemyIndex].substage = 0;
                }
            } else if (gameMode == 3) {
                if (midBossActive && enemies[scriptEnemyIndex].stage > 11) {
                    enemies[scriptEnemyIndex].stage = 2;
                    enemies[scriptEnemyIndex].substage = 0;
                } else if (finalBossActive && enemies[scriptEnemyIndex].stage > 5) {
                    enemies[scriptEnemyIndex].stage = 2;
                    enemies[scriptEnemyIndex].substage = 0;
                }
            }
        }
        // A phase other than 1, 2 or 3 keeps the frame values from the previous call.
        switch (gameMode) {
            case 1:
                // Each state uses three entries starting at index state*3+2: step, cap and effect.
                // Entries 2 and 3 of the row hold the last state and the frame type. Example:
                // state 1 reads entries 5, 6 and 7.
                scriptMove = StageOneTable.entries[enemies[scriptEnemyIndex].type][enemies[scriptEnemyIndex].stage * 3 + 2];
                scriptTicks = StageOneTable.entries[enemies[scriptEnemyIndex].type][enemies[scriptEnemyIndex].stage * 3 + 3];
                scriptShot = StageOneTable.entries[enemies[scriptEnemyIndex].type][enemies[scriptEnemyIndex].stage * 3 + 4];
                scriptKind = StageOneTable.entries[enemies[scriptEnemyIndex].type][3];
                scriptLastState = StageOneTable.entries[enemies[scriptEnemyIndex].type][2];
                break;
            case 2:
                scriptMove = StageTwoTable.entries[enemies[scriptEnemyIndex].type][enemies[scriptEnemyIndex].stage * 3 + 2];
                scriptTicks = StageTwoTable.entries[enemies[scriptEnemyIndex].type][enemies[scriptEnemyIndex].stage * 3 + 3];
                scriptShot = StageTwoTable.entries[enemies[scriptEnemyIndex].type][enemies[scriptEnemyIndex].stage * 3 + 4];
                scriptKind = StageTwoTable.entries[enemies[scriptEnemyIndex].type][3];
                scriptLastState = StageTwoTable.entries[enemies[scriptEnemyIndex].type][2];
                break;
            case 3:
                scriptMove = StageThreeTable.entries[enemies[scriptEnemyIndex].type][enemies[scriptEnemyIndex].stage * 3 + 2];
                scriptTicks = StageThreeTable.entries[enemies[scriptEnemyIndex].type][enemies[scriptEnemyIndex].stage * 3 + 3];
                scriptShot = StageThreeTable.entries[enemies[scriptEnemyIndex].type][enemies[scriptEnemyIndex].stage * 3 + 4];
                scriptKind = StageThreeTable.entries[enemies[scriptEnemyIndex].type][3];
                scriptLastState = StageThreeTable.entries[enemies[scriptEnemyIndex].type][2];
        }

        // When the step count reaches the cap, the state's effect is spawned. The enemy then
        // either ends on the last state or moves to the next one. STATE_WAIT (-1) plus the
        // increment below gives 0, so the next state starts counting from zero.
        if (enemies[scriptEnemyIndex].substage == scriptTicks) {
            if (scriptShot != 0) {
                spawnEnemyShot(scriptKind, scriptShot);
            }
            if (enemies[scriptEnemyIndex].stage == scriptLastState) { // cek apakah sudah mencapai titik terakhir dari frame State
                enemies[scriptEnemyIndex].active = false;
                return;
            } else {
                enemies[scriptEnemyIndex].stage++;
                enemies[scriptEnemyIndex].substage = STATE_WAIT;
            }
        }

        enemies[scriptEnemyIndex].substage++;
        switch (scriptKind) {
            case 0:
                if (scriptMove == 27) {
                    enemies[scriptEnemyIndex].blinking = true;
                } else {
                    enemies[scriptEnemyIndex].blinking = false;
                }
                break;
            case 1:
                // Type 1 with step 26 moves the enemy down 5 and returns early, which skips the
                // drift and movement below.
                if (scriptMove == 26) {
                    enemies[scriptEnemyIndex].y += 5;
                    return;
                }
                break;
            case 4:
                // substage has already been incremented here, so it is 0 only right after a state
                // change.
                if (scriptMove == 38 && enemies[scriptEnemyIndex].substage != 0) {
                    enemies[scriptEnemyIndex].blinking = true;
                } else {
                    enemies[scriptEnemyIndex].blinking = false;
                }
                break;
            case 12:
                if (scriptMove == 30) {
                    enemies[scriptEnemyIndex].variant = 1;
                } else if (scriptMove == 31) {
                    enemies[scriptEnemyIndex].variant = 2;
                } else if (scriptMove == 32) {
                    enemies[scriptEnemyIndex].variant = 3;
                }
                break;
            case 23:
            case 51:
                if (scriptMove == 11) {
                    enemies[scriptEnemyIndex].variant = 0;
                } else if (scriptMove == 33) {
                    enemies[scriptEnemyIndex].variant = 1;
                } else {
                    enemies[scriptEnemyIndex].variant = 2;
                }
                break;
            case 24:
                switch (scriptMove) {
                    case 9:
                        enemies[scriptEnemyIndex].variant = 6;
                        break;
                    case 10:
                        enemies[scriptEnemyIndex].variant = 2;
                        break;
                    case 11:
                        enemies[scriptEnemyIndex].variant = 0;
                        break;
                    case 12:
                        enemies[scriptEnemyIndex].variant = 4;
                        break;
                    case 13:
                        enemies[scriptEnemyIndex].variant = 7;
                        break;
                    case 14:
                        enemies[scriptEnemyIndex].variant = 1;
                        break;
                    case 15:
                        enemies[scriptEnemyIndex].variant = 5;
                        break;
                    case 16:
                        enemies[scriptEnemyIndex].variant = 3;
                        break;
                }
        }

        // The one-pixel rise cancels the y++ that many of the cases below add, so these steps keep
        // their height.
        if (midBossActive || finalBossActive || finalBossDefeated) {
            if (scriptMove <= 8 || scriptMove == 27) {
                enemies[scriptEnemyIndex].y--;
            }
        }

        switch (scriptMove) {
            case 0: // move right
                enemies[scriptEnemyIndex].x = enemies[scriptEnemyIndex].x + enemies[scriptEnemyIndex].speed;
                enemies[scriptEnemyIndex].y++;
                break;
            case 1:
                enemies[scriptEnemyIndex].x = enemies[scriptEnemyIndex].x - enemies[scriptEnemyIndex].speed;
                enemies[scriptEnemyIndex].y++;
                break;
            case 2:  // move down
            case 30:
            case 31:
            case 32:
                enemies[scriptEnemyIndex].y = enemies[scriptEnemyIndex].y + enemies[scriptEnemyIndex].speed;
                enemies[scriptEnemyIndex].y++;
                break;
            case 3: // move up
                enemies[scriptEnemyIndex].y -= enemies[scriptEnemyIndex].speed;
                enemies[scriptEnemyIndex].y++;
                break;
            case 4: // move right down
                // Diagonal moves use step-1 on each axis, which keeps their speed close to a
                // straight move. Cases 18 to 25 use step-3 on one axis to make a shallower angle.
                enemies[scriptEnemyIndex].x += enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y += enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y++;
                break;
            case 5: // move left down
                enemies[scriptEnemyIndex].x -= enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y += enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y++;
                break;
            case 6: // move up right
                enemies[scriptEnemyIndex].x += enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y -= enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y++;
                break;
            case 7:
                enemies[scriptEnemyIndex].x -= enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y -= enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y++;
                break;
            case 8:
            case 34:
                enemies[scriptEnemyIndex].y++;
                break;
            case 9: // move horizontal to right
                enemies[scriptEnemyIndex].x += enemies[scriptEnemyIndex].speed;
                break;
            case 10: // move horizontal to left
                enemies[scriptEnemyIndex].x -= enemies[scriptEnemyIndex].speed;
                break;
            case 11: // move down
                enemies[scriptEnemyIndex].y += enemies[scriptEnemyIndex].speed;
                break;
            case 12: // move up
                enemies[scriptEnemyIndex].y -= enemies[scriptEnemyIndex].speed;
                break;
            case 13:
                enemies[scriptEnemyIndex].x += enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y += enemies[scriptEnemyIndex].speed - 1;
                break;
            case 14:
                enemies[scriptEnemyIndex].x -= enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y += enemies[scriptEnemyIndex].speed - 1;
                break;
            case 15:
                enemies[scriptEnemyIndex].x += enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y -= enemies[scriptEnemyIndex].speed - 1;
                break;
            case 16:
                enemies[scriptEnemyIndex].x -= enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y -= enemies[scriptEnemyIndex].speed - 1;
                break;
            case 17:
                if (scriptKind == 4) {
                    // The counter wraps within 0..15, going up by 4 each time here, and by 1 in
                    // case 27.
                    enemies[scriptEnemyIndex].frame = (enemies[scriptEnemyIndex].frame + 4) % 16;
                }
                break;
            case 18:
                enemies[scriptEnemyIndex].x += enemies[scriptEnemyIndex].speed - 3;
                enemies[scriptEnemyIndex].y += enemies[scriptEnemyIndex].speed - 1;
                break;
            case 19:
                enemies[scriptEnemyIndex].x += enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y += enemies[scriptEnemyIndex].speed - 3;
                break;
            case 25:
                enemies[scriptEnemyIndex].x -= enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y -= enemies[scriptEnemyIndex].speed - 3;
                break;
            case 24:
                enemies[scriptEnemyIndex].x -= enemies[scriptEnemyIndex].speed - 3;
                enemies[scriptEnemyIndex].y -= enemies[scriptEnemyIndex].speed - 1;
                break;
            case 23:
                enemies[scriptEnemyIndex].x += enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y -= enemies[scriptEnemyIndex].speed - 3;
                break;
            case 22:
                enemies[scriptEnemyIndex].x += enemies[scriptEnemyIndex].speed - 3;
                enemies[scriptEnemyIndex].y -= enemies[scriptEnemyIndex].speed - 1;
                break;
            case 20:
                enemies[scriptEnemyIndex].x -= enemies[scriptEnemyIndex].speed - 3;
                enemies[scriptEnemyIndex].y += enemies[scriptEnemyIndex].speed - 1;
                break;
            case 21:
                enemies[scriptEnemyIndex].x -= enemies[scriptEnemyIndex].speed - 1;
                enemies[scriptEnemyIndex].y += enemies[scriptEnemyIndex].speed - 3;
                break;
            case 27:
                if (scriptKind == 1) {
                    enemies[scriptEnemyIndex].frame = (enemies[scriptEnemyIndex].frame + 1) % 16;
                }
                enemies[scriptEnemyIndex].y++;
                break;
            case 33:
                break;
            case 35: // move up
                enemies[scriptEnemyIndex].y--;
                break;
            case 38:
                enemies[scriptEnemyIndex].frame = (enemies[scriptEnemyIndex].frame + 4) % 16;
        }
    }

    private void showHelp() {
        midlet.messageCanvas.setMessage("In Nation On Fire, you can move your plane in all four directions " +
                "(up, down, left, right) while attacking." +
                "There are three kinds of attack - " +
                "basic, breath and item attack." +
                "1. Basic attack - Your plane shoots fireballs automatically " +
                "but you'll need more than that to defeat your enemies." +
                "2. Item attack - With the items obtained as a result of destroying certain objects, " +
                "you can reinforce your attacks. Items vary from a red circular egg that can fortify" +
                " the basic attacks up to end levels, " +
                "to three kinds of scroll items that can be used in the most critical situations. " +
                "The scroll items come in three colors - red, yellow and blue. When used, " +
                "the red scroll will allow your plane to spew a stream of fire. The blue scroll " +
                "will form a shield around your plane to protect it from attacks for a limited time," +
                " while the yellow scroll will summon lightning to destroy your enemies. You can collect " +
                "up to 5 scrolls, which are selected by pressing 1. Besides these items, there is a blue " +
                "flask that helps replenish your energy." +
                "3. Breath attack - Press down on the centre of the joystick or number 5 on your keypad. " +
                "You'll see the fire gauge charge up on the bottom left of the screen. " +
                "Wait until it's fully charged and then release to shoot flames. Should you release the button" +
                " prior to being fully charged, the flames will not be released. However, you can stil" +
                "l move your plane during the charge-up process." +

                "[Key Instructions]" +
                "1. Use the joystick or 2, 4, 6, 8 to direct your moves." +
                "2. To recharge breath attacks, press down on the joystick or on 5.  To discharge, simply " +
                "release." +
                "3. Press 1 to select the scroll item you want to use, then press 3 to validate your choice." +
                "4. To skip the dialogue, press the left soft key above the joystick. " +
                "5. Press the Right Soft Key to pause the game.");
    }

    private void showStory() {
        if (gameMusicPending) {
            playSound(1);
            gameMusicPending = false;
        }
        storyLines = midlet.messageCanvas.setMessage("Year  5020 A.D.:the universe has completly changed ,"
                + "a number of galaxies has been discovered and all of them rely on each other for their mutual benifits since the recources are limited the peace in galaxy is always precarious .In"
                + " SPACTRUM GALAXY 150 planetsexists .One of them is TRION NATION. a peacefull planet with abundance of mines ofNITROLIUM ,"
                + "an eternal source of energy .KING MOTANDO of Planet SHETROKY has bad notions for NITROLIUM .He join forces with the cunning CLASKY, "
                + "Army commandor ofTrion.With the help of CLASKY, SHETROKIAn ARMY attacked on Trion ,as a result TRION lost the war. "
                + "The remaining assambly members somehow managed to escape in aspaceship, seeking for help."
                + "Milky way galaxy is neighbour of SPACTRUM galaxy withEARTH as its peacekeeper, so assembly members met the EARTH's PRIMES and asked for"
                + "help .Primes with aim to reestablish peace and prosperity of TRION,"
                + "decided to helpthem and sent Captain Chris under the guidance of Alice for the mission namedNATION ON FIRE.....");
    }

    private void loadProgress(int row) {
        // Collects garbage before the record store allocates new buffers.
        System.gc();
        try {
            mRMS = RecordStore.openRecordStore("plane1", true);
            byte[] emptySlot = new byte[40];
            byte[] emptyScores = new byte[20];
            // Fewer than two records is taken as a fresh store, so it is seeded with eight
            // records: the unlock bytes as record 1, an empty 20-byte score table as record 2, and
            // six 40-byte slot records as records 3 to 8. Record IDs start at 1 and follow the
            // order of addRecord, so this order must not change.
            if (mRMS.getNumRecords() < 2) {
                saveData[0] = 1;
                saveData[1] = 1;
                saveData[2] = 0;
                saveData[3] = 1;

                // The new array is already zeroed, so this loop only makes the zero slot contents
                // explicit.
                for (int i = emptySlot.length - 1; i >= 0; i--) {
                    emptySlot[i] = 0;
                }

                mRMS.addRecord(saveData, 0, saveData.length);
                mRMS.addRecord(emptyScores, 0, emptyScores.length);
                mRMS.addRecord(emptySlot, 0, emptySlot.length);
                mRMS.addRecord(emptySlot, 0, emptySlot.length);
                mRMS.addRecord(emptySlot, 0, emptySlot.length);
                mRMS.addRecord(emptySlot, 0, emptySlot.length);
                mRMS.addRecord(emptySlot, 0, emptySlot.length);
                mRMS.addRecord(emptySlot, 0, emptySlot.length);

                // The slots are then rewritten with every field zero except the last, which sits
                // at offset 36 and is the field read back as player.hp, so a new slot starts
                // with speed 19.
                writeInt(emptySlot, 0, 0);
                writeInt(emptySlot, 4, 0);
                writeInt(emptySlot, 8, 0);
                writeInt(emptySlot, 12, 0);
                writeInt(emptySlot, 16, 0);
                writeInt(emptySlot, 20, 0);
                writeInt(emptySlot, 24, 0);
                writeInt(emptySlot, 28, 0);
                writeInt(emptySlot, 32, 0);
                writeInt(emptySlot, 36, 19);

                mRMS.setRecord(3, emptySlot, 0, emptySlot.length);
                mRMS.setRecord(4, emptySlot, 0, emptySlot.length);
                mRMS.setRecord(5, emptySlot, 0, emptySlot.length);
                mRMS.setRecord(6, emptySlot, 0, emptySlot.length);
                mRMS.setRecord(7, emptySlot, 0, emptySlot.length);
                mRMS.setRecord(8, emptySlot, 0, emptySlot.length);
            } else if (row < 2) {
                saveData = mRMS.getRecord(1);
                byte[] scores = mRMS.getRecord(2);
                for (int i = 0; i < 5; i++) {
                    highScores[i] = readInt(scores, 4 * i);
                }

            } else {
                // Slot row N is kept in record N+1, the same mapping saveProgress uses when
                // writing, so loading and saving hit the same record.
                byte[] data = mRMS.getRecord(row + 1);

                player.type = readInt(data, 0);
                player.score = readInt(data, 4);

                itemSlots[0] = readInt(data, 8);
                itemSlots[1] = readInt(data, 12);
                itemSlots[2] = readInt(data, 16);
                itemSlots[3] = readInt(data, 20);
                itemSlots[4] = readInt(data, 24);

                itemCount = readInt(data, 28);
                selectedItem = readInt(data, 32);
                player.hp = readInt(data, 36);

                // The level read from offset 4 is overwritten here, so a loaded slot always starts
                // at level 0.
                player.score = 0;
            }

            // Any RecordStoreException is dropped, so a failed load leaves fields partly filled,
            // and the store is not closed when the exception comes before this line.
            mRMS.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
    }

    /**
     * Row 0 only opens and closes the store; row 1 writes the high scores; rows 2 to 4 and rows 5
     * and up each write one slot to record row+1.
     */
    private void saveProgress(int row) {
        if (row < 2) {
            try {
                mRMS = RecordStore.openRecordStore("plane1", true);
                if (row != 0) {
                    byte[] scoreBytes = new byte[20];
                    for (int i = 0; i < 5; i++) {
                        writeInt(scoreBytes, 4 * i, highScores[i]);
                    }
                    mRMS.setRecord(2, scoreBytes, 0, scoreBytes.length);
                }

                mRMS.closeRecordStore();
            } catch (RecordStoreException ignored) {
            }
        } else if (row < 5) {
            // Raises the first unlock byte by at most one per save, only while it is below row-1
            // and below 3, so it never goes above 3.
            if (saveData[0] < row - 1 && saveData[0] < 3) {
                saveData[0]++;
                try {
                    mRMS = RecordStore.openRecordStore("plane1", true);
                    mRMS.setRecord(1, saveData, 0, saveData.length);

                    mRMS.closeRecordStore();
                } catch (RecordStoreException ignored) {
                }
            }

            saveShipType = player.type;
            saveShipLevel = player.score;
            savePU0 = itemSlots[0];
            savePU1 = itemSlots[1];
            savePU2 = itemSlots[2];
            savePU3 = itemSlots[3];
            savePU4 = itemSlots[4];
            saveScore = itemCount;
            saveFireGauge = selectedItem;
            saveShipSpeed = player.hp;
            try {
                mRMS = RecordStore.openRecordStore("plane1", true);
                byte[] data = new byte[40];

                // Field offsets must match loadProgress: type 0, level 4, power-ups 8 to 24, score
                // 28, fire gauge 32, speed 36, 40 bytes in all.
                writeInt(data, 0, saveShipType);
                writeInt(data, 4, saveShipLevel);
                writeInt(data, 8, savePU0);
                writeInt(data, 12, savePU1);
                writeInt(data, 16, savePU2);
                writeInt(data, 20, savePU3);
                writeInt(data, 24, savePU4);
                writeInt(data, 28, saveScore);
                writeInt(data, 32, saveFireGauge);
                writeInt(data, 36, saveShipSpeed);
                mRMS.setRecord(row + 1, data, 0, data.length);
                mRMS.closeRecordStore();
            } catch (RecordStoreException ignored) {
            }
        } else {
            // Works like the unlock check above but on saveData[3], compared against row-4.
            if (saveData[3] < row - 4 && saveData[3] < 3) {
                saveData[3]++;
                try {
                    mRMS = RecordStore.openRecordStore("plane1", true);
                    mRMS.setRecord(1, saveData, 0, saveData.length);

                    mRMS.closeRecordStore();
                } catch (RecordStoreException ignored) {
                }
            }

            saveShipType = player.type;
            saveShipLevel = player.score;
            savePU0 = itemSlots[0];
            savePU1 = itemSlots[1];
            savePU2 = itemSlots[2];
            savePU3 = itemSlots[3];
            savePU4 = itemSlots[4];
            saveScore = itemCount;
            saveFireGauge = selectedItem;
            saveShipSpeed = player.hp;
            try {
                mRMS = RecordStore.openRecordStore("plane1", true);
                byte[] data = new byte[40];

                writeInt(data, 0, saveShipType);
                writeInt(data, 4, saveShipLevel);
                writeInt(data, 8, savePU0);
                writeInt(data, 12, savePU1);
                writeInt(data, 16, savePU2);
                writeInt(data, 20, savePU3);
                writeInt(data, 24, savePU4);
                writeInt(data, 28, saveScore);
                writeInt(data, 32, saveFireGauge);
                writeInt(data, 36, saveShipSpeed);

                mRMS.setRecord(row + 1, data, 0, data.length);
                mRMS.closeRecordStore();
            } catch (RecordStoreException ignored) {
            }
        }
    }

    private void insertHighScore() {
        for (int i = 0; i < 5; i++) {
            // This compares with player.score. The first entry that is strictly lower
            // takes the new value, so equal values land below the existing one.
            if (highScores[i] < player.score) {

                if (4 != i) {
                    // Shifts entries i..3 down by one and drops the old fifth entry. Example: with
                    // i=1, entries 1,2,3 move to 2,3,4. A temporary copy is used for the shift.
                    int[] arrayAux = new int[4 - i];
                    System.arraycopy(highScores, i, arrayAux, 0, arrayAux.length);
                    System.arraycopy(arrayAux, 0, highScores, i + 1, arrayAux.length);
                }
                highScores[i] = player.score;
                return;
            }
        }
    }

    private static int readInt(byte[] data, int idx) {
        // Decodes four bytes big-endian, most significant first; masking with 0xFF stops sign
        // extension of negative bytes. Example: bytes 0x00 0x00 0x01 0x2C read back as 300. The
        // inverse of writeInt, so a saved field round-trips exactly.
        return (data[0 + idx] & 0xFF) << 24 | (data[1 + idx] & 0xFF) << 16
                | (data[2 + idx] & 0xFF) << 8 | data[3 + idx] & 0xFF;
    }

    private static void writeInt(byte[] array, int pos, int value) {
        // Encodes big-endian to match readInt; the array must hold pos+4 bytes or this throws
        // ArrayIndexOutOfBoundsException. Example: 300 is written as 0x00 0x00 0x01 0x2C.
        array[0 + pos] = (byte) ((value >> 24) & 0xff);
        array[1 + pos] = (byte) ((value >> 16) & 0xff);
        array[2 + pos] = (byte) ((value >> 8) & 0xff);
        array[3 + pos] = (byte) ((value >> 0) & 0xff);
    }

    /**
     * Runs the per-frame menu and soft-key updates before drawing, then resets the clip, because
     * the helpers below narrow it and the last clip of the previous frame would otherwise still
     * apply.
     */
    public final void paint(Graphics g) {
        updateTitleCaptions();
        updateSoftKeys();
        g.setClip(0, 0, screenWidth2, screenHeight);
        switch (screenState) {
            default:
                break;

            case 0:
	        drawLogo(g);
                    // Create the settings record on first run, then read the sound flag back.
                    RecordStore store = null;
                    try {
                        // The store is opened with create set to true, so on first run it exists
                        // but is empty and gets one record holding a single boolean, the sound
                        // flag, set to on.
                        store = RecordStore.openRecordStore("Digeebird", true);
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
                    } catch (Exception e) {
                    } finally {
                        // Closed on every path; cleared so the read below closes only its own open.
                        try {
                            store.closeRecordStore();
                            store = null;
                        } catch (Exception e) {
                        }
                    }

                    try {
                        // Reads record id 1, which in a new MIDP record store is the id given to
                        // the first record added above. Any failure, such as a missing record, is
                        // swallowed and soundEnabled keeps its current value.
                        store = RecordStore.openRecordStore("Digeebird", true);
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
                    } catch (Exception e) {
                    } finally {
                        try {
                            store.closeRecordStore();
                        } catch (Exception e) {
                        }
                    }
		break;

            case 1:
                if (this.menuMusicPending) {
                    this.playSound(0);
                    this.menuMusicPending = false;
                }
	       
                this.drawSplash(g);
                return;

            case 2:
                // Clearing hasPlayed here is what later lets states 6 and 7 return to state 2
                // rather than 3.
                this.hasPlayed = false;
                // Releases the logo and images[0]. drawSplash draws images[0], so state 1 cannot
                // be drawn again after this state has run unless the image is reloaded.
                this.logoImage = null;
                this.images[0] = null;
                g.drawImage(this.backgroundImage, 0, 0, 0);

                if (this.mainMenuShown) {
                    this.drawCursorRow1(g);
                    this.drawTextBlock(g, mainMenuLabels, this.menuCursor, 1, mainMenuLabels.length - 1,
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

                if (this.pauseMenuOpen) {
                    g.drawImage(this.backgroundImage, 0, 0, 0);

                    if (this.menuMusicPending) {
                        this.playSound(0);
                        this.menuMusicPending = false;
                    }

                    if (this.shipDestroyed) {
                        g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
                        this.drawCursorRow1(g);
                        this.drawTextBlock(g, pauseMenuLabels, this.menuCursor, 1, pauseMenuLabels.length - 1,
                                           13565951, 0, 8421631, -1, this.gaugeY, 0);
                    } else {
                        g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
                        this.drawCursorRow2(g);
                        this.drawTextBlock(g, pauseMenuLabels, this.menuCursor, 0, pauseMenuLabels.length,
                                           13565951, 0, 8421631, -1, this.gaugeY + this.minY, 0);
                    }

                    this.drawOverlays(g);
                } else if (!this.dialogueActive || this.dialogMode == 1) {
                    // In mode 1 with stageTick at 0 the screen is only cleared to black and
                    // nothing else of the frame is drawn.
                    if (this.gameMode == 1 && this.stageTick == 0) {
                        System.out.println("bh == 1");
                        this.clearScreen(g);

                        return;
                    }

                    this.drawBackground(g);

                    // stageMap is indexed with gameMode - 1, so gameMode must be 1 to 3 here and
                    // dialogueLine must be inside that row.
                    if (!this.dialogueActive || (stageMap[this.gameMode - 1][this.dialogueLine] == 2)
                            || this.gameMode == 3) {
                        this.drawSprites(g);
                        this.drawParticles(g);
                    }

                    if (this.gameMode == 1 && this.bossBeamActive) {
                        this.drawBossBeam(g);
                    }

                    if (!this.player.stopped) {
                        if (this.chargeShotActive) {
                            this.drawTrail(g);
                        }

                        if (this.beamActive) {
                            this.drawStack(g);
                        }

                        if (this.columnLaserActive) {
                            this.drawColumn(g);
                        }

                        if (this.bombActive) {
                            this.drawPattern(g);
                        }
                    }

                    this.drawBullets(g);
                    this.drawEffects(g);

                    if (!this.dialogueActive) {
                        this.drawPickups(g);
                    }

                    if (!this.shipDestroyed) {
                        if (!this.dialogueActive) {
                            this.drawPlayer(g);
                        }

                        if (this.finalBossDefeated) {
                            this.drawStageClearBanner(g);
                        }

                        if (this.fadeTimer < 25) {
                            this.drawStageBanner(g);
                        }
                    }

                    this.drawScore(g);

                    if (!this.dialogueActive) {
                        this.drawBonuses(g);
                    }

                    this.drawHud(g);
                    this.drawPlayerHpBar(g);

                    if (!this.dialogueActive) {
                        this.drawChargeGauge(g);
                    }

		    if(this.shipDestroyed){
			try{
                	this.drawGameOverBanner(g);
			// While shipDestroyed holds, every 50th value of tickCount (including 0) switches to
			// the ending menu with the cursor on row 1.
			if(this.tickCount%50 == 0){
		          this.pauseMenuOpen = true;
		          this.menuCursor = 1;
			}
			}catch(Exception e){
			e.printStackTrace();
			}
		    }

                    if (!this.shipDestroyed) {
                        if (this.dialogMode == 1 && this.dialogueActive) {
                            this.drawHintText(g);
                            this.drawStatusText(g);
                        }
                    }

                    this.drawTouchControls(g);
                } else {
                    this.drawTutorialFrame(g);
                    this.drawStoryText(g);
                }

                this.drawFooterText(g);
                return;

            case 4:
                this.drawTitleFrame(g);
		if(!this.pauseMenuOpen){
		 	this.drawResultScreen(g, this.resultStep);
		}

                if (this.pauseMenuOpen) {
                    if (this.menuMusicPending) {
                        this.playSound(0);
                        this.menuMusicPending = false;
                    }

                    g.drawImage(this.backgroundImage, 0, 0, 0);
                    this.drawCursorRow2(g);
                    this.drawTextBlock(g, pauseMenuLabels, this.menuCursor, 0, pauseMenuLabels.length,
                                       13565951, 0, 8421631, -1, this.gaugeY + this.minY, 0);

                    this.drawOverlays(g);
                }

                this.drawFooterText(g);
                return;

	    case 6:
		// First paint of state 6 shows the help screen and sets the static flag. The next paint
		// goes back to state 3 if a game was played, otherwise to state 2. The flag is static, so
		// it is shared by every instance and persists for the life of the class.
		if(instructionsShown == false){
                  this.showHelp();
		  instructionsShown = true;
		  this.midlet.display.setCurrent(this.midlet.messageCanvas);
		}else{
		instructionsShown = true;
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
		System.out.println(new StringBuffer().append(" is_help_draw=").append(GameCanvas.aboutShown).toString());
		// Same two-pass pattern as state 6: the first paint shows the about text on the help
		// screen, later paints return to state 3 or 2 depending on hasPlayed. aboutShown is static
		// and shared.
		if(GameCanvas.aboutShown == false){
		    System.out.println(new StringBuffer().append(" continue1=").append(this.hasPlayed).toString());
		    System.out.println("case7= ec    =  ;;;;;;;;;;;;;;;;;;;;;;;;");
                  this.midlet.messageCanvas.layoutMessage("Developed by:\rExample Games Ltd. Sample City\rApplication Name:\rNation On Fire \rVersion:\r1.0");
                  GameCanvas.aboutShown = true;
                  this.midlet.display.setCurrent(this.midlet.messageCanvas);
                }else{
		   GameCanvas.aboutShown = true;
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
        if (this.leftSoftLabel != null) {
            BitmapFont.drawString(g, this.leftSoftLabel, this.leftButtonX + this.leftLabelOffX, this.labelRowOffY + this.buttonRowY, 0);
        }

        if (this.rightSoftLabel != null) {
            BitmapFont.drawString(g, this.rightSoftLabel, this.rightButtonX + this.rightLabelOffX, this.labelRowOffY + this.buttonRowY, 0);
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
        if (this.playDifficultyOpen) {
            g.drawImage(this.backgroundImage, 0, 0, 0);
            this.drawSelector(g);
            g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
            g.drawImage(this.buttonImageAlt, this.rightButtonX, this.buttonRowY, 0);
            this.drawTextBlock(g, difficultyLabels, this.difficultyCursor, 0, 2, 13565951, 0, 8421631, -1, this.barOffsetY, 0);
        }

        if (this.loadDifficultyOpen) {
            g.drawImage(this.backgroundImage, 0, 0, 0);
            this.drawSelector(g);
            g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
            g.drawImage(this.buttonImageAlt, this.rightButtonX, this.buttonRowY, 0);
            this.drawTextBlock(g, difficultyLabels, this.difficultyCursor, 0, 2, 13565951, 0, 8421631, -1, this.barOffsetY, 0);
        }

        if (this.stageSelectOpen) {
            g.drawImage(this.backgroundImage, 0, 0, 0);
            this.drawStageSelect(g);
            g.drawImage(this.buttonImage, this.leftButtonX, this.buttonRowY, 0);
            g.drawImage(this.buttonImageAlt, this.rightButtonX, this.buttonRowY, 0);
        }

        if (this.settingsOpen) {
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
     * Text rows are spaced by menuRowSpacing (50 pixels) starting at cameraOffsetY + animationStep +
     * offsetY, which is 242 + offsetY with the default fields.
     */
    private void drawTextBlock(Graphics g, String[] lines, int selected, int first, int count, int selectedColor, int textColor, int backColor, int highlight, int textOffsetY, int offsetX) {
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
        int rowY = this.cameraOffsetY + this.animationStep + textOffsetY;

        for (int i = first; i < first + count; ++i) {
            BitmapFont.drawString(g, lines[i], this.menuTextX - offsetX, rowY, 0);
            rowY += this.menuRowSpacing;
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
        int rowY = this.cameraOffsetY - this.menuRowSpacing;

        for(int row = 0; row <= 7; ++row) {
            if (row == this.menuCursor) {
                g.drawImage(this.buttonSelectImage, this.bottomMenuX, rowY, 0);
            }

            rowY += this.menuRowSpacing;
        }

    }

    /**
     * Rows 0 to 8. Used with text drawn from index 0 and offset minY (-50), so row 0 at 190 lines
     * up with text at 242 - 50 = 192.
     */
    private void drawCursorRow2(Graphics g) {
	int rowY = this.cameraOffsetY - this.menuRowSpacing;
        
		for(int row = 0; row <= 8; ++row) {
            		if(row == this.menuCursor){
                	g.drawImage(this.buttonSelectImage, this.bottomMenuX, rowY, 0);
            }

            rowY += this.menuRowSpacing;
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
            this.drawEndingImage(g);
            drawWrappedLines(g, 40, this.storyBaseY, this.mediumFont, this.storyLines, this.storyStartX, this.storyStartY);
        } else if (this.animFrame > 120) {
            BitmapFont.drawString(g, "TO BE CONTINUED......", this.playerStartX - 40, this.playerStartY, 0);
        }

    }

    private void drawStatusText(Graphics g) {	
        this.drawStatusFrame(g);
	g.setColor(16777215);
	System.out.println(new StringBuffer().append("gr=").append(this.dialogueLine).toString());
        // dialogueLine must be a valid index into the dialogue array for the current mode. Modes
        // outside 1 to 3 draw only the frame.
        if (this.gameMode == 1) {
            BitmapFont.drawString(g, dialogueBeforeBattle[this.dialogueLine],3, this.statusBarY + 5, 0);
        } else if (this.gameMode == 2) {
            BitmapFont.drawString(g, dialogueAfterBattle[this.dialogueLine],3, this.statusBarY + 5, 0);
        } else if (this.gameMode == 3) {
            BitmapFont.drawString(g, dialogueFinal[this.dialogueLine], 3, this.statusBarY + 5, 0);
        }

    }

    private void drawStatusFrame(Graphics g) {
        g.setColor(0);
        g.setClip(0, this.statusBarY, this.statusBarWidth, this.statusBarHeight);
        g.fillRect(0, this.statusBarY, this.statusBarWidth, this.statusBarHeight);
        g.setColor(16777215);
        g.setClip(0, this.statusBarY, this.statusBarWidth, this.statusBarWidth);
        g.drawLine(0, this.statusBarY, this.statusBarWidth, this.statusBarY);
        g.drawLine(0, this.statusBarY, 1, this.statusBarHeight);
        g.drawLine(0, this.statusBarHeight, this.statusBarWidth, this.statusBarHeight);
        g.drawLine(this.statusBarWidth, 1, this.statusBarWidth, this.statusBarHeight);
        g.drawLine(0, this.statusBarY + 2, this.statusBarWidth, this.statusBarY + 2);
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
        if (stageMap[this.gameMode - 1][this.dialogueLine] == 0) {
	    System.out.println(new StringBuffer().append("girl=bh=").append(this.gameMode).append(" = gr=").append(this.dialogueLine).toString());
            g.drawImage(this.images[70], this.girlImageX, this.girlImageY, 0);
        } else if (stageMap[this.gameMode - 1][this.dialogueLine] == 1) {
	    System.out.println(new StringBuffer().append("pilot=bh=").append(this.gameMode).append(" = gr=").append(this.dialogueLine).toString());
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
     * Stops both sounds and sets explosionSoundPending on every call, even when step is below 1 and only
     * the buttons are drawn.
     */
    private void drawResultScreen(Graphics g, int step) {
	this.explosionSoundPending = true;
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
            this.drawDigits(g, this.resultValueX, this.resultStartY + this.resultRowSpacing * 6, this.player.score);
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
	    g.setFont(this.smallFont);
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

    private void drawSplash(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.screenWidth2, this.screenHeight);
        g.drawImage(this.images[0], 0, 0, 0);
    }



    private void drawTouchControls(Graphics g) {
	// The two bottom images are drawn only when touch input is reported.
	if( hasTouchInput() ){
        g.drawImage(this.keyPadImage, this.keyPadX, this.keyPadY, 0);
	g.drawImage(this.powerKeyImage,this.powerKeyX, this.powerKeyY, 0);
	}
	
    }

    private void drawLogo(Graphics g) {
        try {
            logoImage = Image.createImage("/image/logo.jpg");
            g.drawImage(logoImage, logoX, logoY, 0);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void drawEndingImage(Graphics g) {
        try {
            enemyImage = Image.createImage("/image/enemy.png");
            g.drawImage(enemyImage, enemyImageX, enemyImageY, 0);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private boolean drawMenuLabels(Graphics g) {
        boolean ok = false;
        try {
            // Menu rows begin three margins below dialogY: 190 + 150 = 340, and each row
            // is a further 50 lower.
            int y = dialogY + menuRowSpacing * 3;
            // The labels are drawn again while blinkOn stays set; the highlighted one is then
            // drawn over its selector image.
            do {
                BitmapFont.drawString(g, captionLine2, menuTextX, y + captionOffsetY, 0);
                BitmapFont.drawString(g, captionLine1, menuTextX, y + menuRowSpacing + captionOffsetY, 0);
            } while (blinkOn);

            switch (titleCursor) {
                case 0:
                    g.drawImage(buttonSelectImage, bottomMenuX, y, 0);
                    BitmapFont.drawString(g, captionLine2, menuTextX, y + captionOffsetY, 0);
                    break;
                case 1:
                    g.drawImage(buttonSelectImageAlt, bottomMenuX, y + menuRowSpacing, 0);
                    BitmapFont.drawString(g, captionLine1, menuTextX, y + menuRowSpacing + captionOffsetY, 0);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        }
        return ok;
    }

    private void drawSelector(Graphics g) {
        int y = dialogY + menuRowSpacing * 3;
        // Only two rows exist, so a difficultyCursor outside 0 to 1 draws no selector.
        for (int i = 0; i < 2; i++) {
            if (i == difficultyCursor) {
                g.drawImage(buttonSelectImage, bottomMenuX, y, 0);
            }
            y += menuRowSpacing;
        }
    }

    private void drawOptionList(Graphics g) {
        int y = dialogY + menuRowSpacing * 3;
        for (int i = 0; i < 1; i++) {
            if (0 == settingsCursor) {
                g.drawImage(buttonSelectImage, bottomMenuX, y, 0);
            }
        }
        if (soundEnabled) {
            drawTextBlock(g, SOUND_OFF_LABELS, settingsCursor, 0,
                1, 13565951, 0, 8421631, -1, barOffsetY, 0);
        } else {
            drawTextBlock(g, SOUND_ON_LABELS, settingsCursor, 0,
                1, 13565951, 0, 8421631, -1, barOffsetY, 0);
        }
    }

    private void drawStageSelect(Graphics g) {
        // When saveData[2] is set, the stage count is taken from index 3, otherwise from
        // index 0; one is added, so a stored 2 shows three selectable stages.
        unlockedStageCount = saveData[2] != 0 ? saveData[3] + 1 : saveData[0] + 1;
        System.out.println("val=" + unlockedStageCount + "   " + saveData[2]);
        int y = dialogY + menuRowSpacing * 3;
        for (int i = 0; i < unlockedStageCount; i++) {
            if (i == stageCursor) {
                g.drawImage(buttonSelectImage, bottomMenuX, y, 0);
            }
            y += menuRowSpacing;
        }
        int completed = saveData[2] != 0 ? saveData[3] + 1 : saveData[0] + 1;
        drawTextBlock(g, STAGE_LABELS, stageCursor, 0, completed,
            13565951, 0, 8421631, -1, barOffsetY, 0);
    }

    private boolean handleTitleKey(int keyCode) {
        boolean ok = false;
        try {
            switch (keyCode) {
                // Soft keys -6 and -5 and the '5' key confirm; -2 or '8' moves down, -1 or '2'
                // moves up.
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    selectTitleItem();
                    break;
                case -2:
                case Canvas.KEY_NUM8:
                    try {
                        // Moving down wraps from the last entry of MenuLabels.labels to 0; moving up
                        // wraps from 0 to the last.
                        if (titleCursor >= MenuLabels.labels.length - 1) {
                            titleCursor = 0;
                        } else {
                            titleCursor++;
                        }
                        repaint();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case -1:
                case Canvas.KEY_NUM2:
                    try {
                        if (titleCursor <= 0) {
                            titleCursor = MenuLabels.labels.length - 1;
                        } else {
                            titleCursor--;
                        }
                        repaint();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            ok = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ok;
    }

    private boolean selectTitleItem() {
        boolean ok = false;
        try {
            switch (titleCursor) {
                case 0:
                    // Selection 0 starts the game by setting screenState 2; selection 1 stops any
                    // playing MIDI and closes the MIDlet.
                    if (!mainMenuShown) {
                        mainMenuShown = true;
                    }
                    menuCursor = 1;
                    screenState = 2;
                    break;
                case 1:
                    try {
                        // The sound is stopped only while it plays.
                        if (currentPlayer.getState() == Player.STARTED) {
                            System.out.println("elseelseelseelseelseelse");
                            stopSound(musicTrack);
                        }
                    } catch (Exception ex) {
                    }
                    midlet.destroyApp(false);
                    midlet.notifyDestroyed();
                    break;
                default:
                    break;
            }
            ok = true;
        } catch (Exception ex) {
        }
        return ok;
    }

    private void drawBackgroundStrip(int strip) {
        new LookupTables();
        try {
            if (strip % 3 == 1) {
                stage2Shown = false;
                stage3Shown = false;
                stage1Shown = true;
                // The band number modulo 6 picks one of six offscreen buffers, so bands 0 and 6
                // draw into the same buffer.
                bgStripIndex = (byte) (((strip - 1) / 3) % 6);
                // Rows and columns are filled from the last to the first; each cell is a tileSize
                // square copied from the sheet position that idx names.
                for (int y = 2; y >= 0; y--) {
                    System.out.println();
                    for (int x = 10; x >= 0; x--) {
                        // strip values 1, 4, 7, ... take this branch; (strip - 1) / 3 counts
                        // the band, so strip 4 gives band 1, offscreen buffer 1 and table rows
                        // starting at 98 - 3 = 95, three rows of 11 tiles each.
                        int idx = LookupTables.stage1TileMap[(y + (98 - 3 * ((strip - 1) / 3))) * 11 + x];
                        drawClippedImage(offscreenGraphics[bgStripIndex], x * tileSize, y * tileSize,
                            images[87], (idx % 12) * tileSize, (idx / 12) * tileSize, tileSize, tileSize);
                    }
                }
            } else if (strip % 3 == 2) {
                stage1Shown = false;
                stage2Shown = true;
                bgStripIndex = (byte) (((strip - 1) / 3) % 6);
                for (int y = 2; y >= 0; y--) {
                    for (int x = 10; x >= 0; x--) {
                        // strip values 2, 5, 8, ... reach here; (strip - 2) / 3 equals
                        // (strip - 1) / 3 for these, so the band matches the buffer index chosen
                        // above. The source sheet is 8 tiles wide, hence idx % 8 and idx / 8.
                        int idx = LookupTables.stage2TileMap[(y + (105 - 3 * ((strip - 2) / 3))) * 11 + x];
                        drawClippedImage(offscreenGraphics[bgStripIndex], x * tileSize, y * tileSize,
                            images[103], (idx % 8) * tileSize, (idx / 8) * tileSize, tileSize, tileSize);
                    }
                }
            } else if (strip % 3 == 0) {
                stage1Shown = false;
                stage2Shown = false;
                stage3Shown = true;
                bgStripIndex = (byte) (((strip - 1) / 3) % 6);
                for (int y = 2; y >= 0; y--) {
                    for (int x = 10; x >= 0; x--) {
                        // strip values 3, 6, 9, ... reach here; the source sheet is 11 tiles
                        // wide, so idx % 11 and idx / 11 give its column and row.
                        int idx = LookupTables.stage3TileMap[(y + (108 - 3 * ((strip - 3) / 3))) * 11 + x];
                        drawClippedImage(offscreenGraphics[bgStripIndex], x * tileSize, y * tileSize,
                            images[120], (idx % 11) * tileSize, (idx / 11) * tileSize, tileSize, tileSize);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    private void drawBackground(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth2, screenHeight);
        g.fillRect(0, 0, screenWidth2, screenHeight);

        // A player who is no longer active ends any bomb, so the background is not blanked after
        // the player is gone.
        if (!player.active) {
            bombActive = false;
        }

        // the background blinks out on these frames while a bomb is active
        if (bombActive && ((bombTimer % tileSize == 0) || (bombTimer % tileSize == 1)
                || (bombTimer % tileSize == 4) || (bombTimer % tileSize == 5) || (bombTimer % tileSize == 6)
                || (bombTimer % tileSize == 7) || (bombTimer % tileSize == 10) || (bombTimer % tileSize == 11))) {
            return;
        }

        // level is a shared field that also serves as the loop index in other draw methods, so it
        // holds whatever this loop leaves, -1, until the next loop resets it.
        currentIndex = 5;
        while (currentIndex >= 0) {
            g.drawImage(bgFrames[currentIndex], 0,
                ((6 - currentIndex + bgStripIndex) % 6) * (tileSize * 3) + bgScrollY - ((tileSize * 3) * 6 - screenHeight2D), 0);
            currentIndex--;
        }
    }

    private void drawPlayer(Graphics g) {
        // The player cycles through images 1, 2 and 3, one per paint, so the animation speed
        // follows the repaint rate.
        if (playerAnimFrame == 0) {
            g.drawImage(images[1], (player.x - 16) + backgroundX, (player.y - 16) + backgroundY, 0);
            playerAnimFrame = 1;
        } else if (playerAnimFrame == 1) {
            g.drawImage(images[2], (player.x - 16) + backgroundX, (player.y - 16) + backgroundY, 0);
            playerAnimFrame = 2;
        } else if (playerAnimFrame == 2) {
            g.drawImage(images[3], (player.x - 16) + backgroundX, (player.y - 16) + backgroundY, 0);
            playerAnimFrame = 0;
        }

        if (playerInvincible) {
            // invincibleFrames counts to 23 and is then set to -1, so the increment leaves it at 0 for
            // the next death.
            if (invincibleFrames > 22) {
                playerInvincible = false;
                invincibleFrames = -1;
            }
            invincibleFrames++;
        }

        if (upgradeFlash && player.flipped) {
            if (player.frame < 15) {
                // The hit overlay shows three frames of 5 ticks each: player.frame / 5 goes 0, 1, 2
                // over the first 15 ticks.
                g.drawImage(images[32 + player.frame / 5], player.x - 20, player.y - 20, 0);
            } else {
                player.flipped = false;
                upgradeFlash = false;
            }
            player.frame++;
        } else if (player.flipped) {
            if (player.frame < 15) {
                g.drawImage(images[35 + player.frame / 5], player.x - 20, player.y - 20, 0);
            } else {
                // In this branch player.flipped stays true after 15 ticks, so player.frame keeps counting
                // up.
                upgradeFlash = false;
            }
            player.frame++;
        }

        if (player.stopped) {
            player.count++;
            // 35 frames after an explosion begins, the player is deactivated and a continue is
            // offered.
            if (player.count >= 35) {
                player.active = false;
                shipDestroyed = true;
            }
        }

        if (barrierOn) {
            // The barrier image is solid until frame 82 and then blinks in 3-frame windows before
            // it turns off at frame 100.
            if (barrierTimer < 82) {
                g.drawImage(images[31], player.x - 24, player.y - 24, 0);
            } else if (barrierTimer >= 85 && barrierTimer < 88) {
                g.drawImage(images[31], player.x - 24, player.y - 24, 0);
            } else if (barrierTimer >= 91 && barrierTimer < 94) {
                g.drawImage(images[31], player.x - 24, player.y - 24, 0);
            } else if (barrierTimer >= 97) {
                g.drawImage(images[31], player.x - 24, player.y - 24, 0);
            }
            if (barrierTimer >= 100) {
                barrierOn = false;
            }
            barrierTimer++;
        }

        if (player.hit) {
            g.drawImage(images[65 + (player.hitFlashFrame / 2)], player.x + player.hitOffsetX - 8, player.y + player.hitOffsetY - 8, 0);
            player.hitFlashFrame++;
            // Each spark image is shown for 2 frames, hitFlashFrame / 2 picks images 65 to 68, and
            // the spark ends after 8 frames.
            if (player.hitFlashFrame > 7) {
                player.hit = false;
                player.hitFlashFrame = 0;
            }
        }
    }

    private void drawTrail(Graphics g) {
        trailLength = chargeShotFrame;
        // Values over 15 are brought down to 13, 14 or 15 so that the value keeps its remainder
        // modulo 3; the loop below then steps down by 3 and ends at 0, 1 or 2, which all map to
        // image 19.
        if (trailLength > 15 && trailLength % 3 == 0) {
            trailLength = 15;
        }
        if (trailLength > 15 && trailLength % 3 == 1) {
            trailLength = 13;
        }
        if (trailLength > 15 && trailLength % 3 == 2) {
            trailLength = 14;
        }

        // Each step draws a mirrored pair that moves 1 pixel outward and 6 pixels up per unit of
        // trailLength; for 15 this gives six pairs.
        while (trailLength >= 0) {
            g.drawImage(images[GameCanvas.trailImageIndex(trailLength)],
                player.x - 7 - trailLength - 16, player.y - 31 - trailLength * 6, 0);
            g.drawImage(images[GameCanvas.trailImageIndex(trailLength)],
                player.x + 7 + trailLength - 16, player.y - 31 - trailLength * 6, 0);
            trailLength -= 3;
        }

        // The trail runs for 51 frames, 0 to 50, and then clears chargeShotActive and starts over at
        // 0.
        chargeShotFrame++;
        if (chargeShotFrame > 50) {
            chargeShotActive = false;
            chargeShotFrame = 0;
        }
    }

    private static int trailImageIndex(int length) {
        // Lengths 13 to 15 fall through to image 22; lengths over 15 return 0 and never reach the
        // trail loop, which caps them at 15.
        if (length <= 2) return 19;
        if (length <= 7) return 20;
        if (length <= 12) return 21;
        if (length > 15) return 0;
        return 22;
    }

    private static int bossBeamImageIndex(int step) {
        // Steps 14 to 18 give 81 and steps over 18 give 0.
        if (step <= 3) return 78;
        if (step <= 8) return 79;
        if (step <= 13) return 80;
        if (step > 18) return 0;
        return 81;
    }

    private void drawBullets(Graphics g) {
        currentIndex = 0;
        // All 25 bullet slots are scanned every frame, and level is reused here as the index.
        while (currentIndex < MAX_BULLETS) {
            if (bullets[currentIndex].active) {
                // bullets of type modulo 3 choose sprite sets 10, 13 or 16, with half-sizes 4, 8
                // and 16 for centring.
                switch (bullets[currentIndex].type % 3) {
                    case 0:
                        drawFrame(g, 10, bullets[currentIndex].shotTimer, bullets[currentIndex].x - 4, bullets[currentIndex].y - 4);
                        break;
                    case 1:
                        drawFrame(g, 13, bullets[currentIndex].shotTimer, bullets[currentIndex].x - 8, bullets[currentIndex].y - 8);
                        break;
                    case 2:
                        drawFrame(g, 16, bullets[currentIndex].shotTimer, bullets[currentIndex].x - 16, bullets[currentIndex].y - 16);
                        break;
                }
            }
            currentIndex++;
        }
    }

    private void drawStack(Graphics g) {
        // The first segment is cut to beamLength * 8 pixels of image 23; with beamLength 3 that is 24 pixels,
        // ending 8 pixels above the player.
        stackHeight = beamLength;
        drawClippedImage(g, player.x - 16, player.y - stackHeight * 8 - 8,
            images[23], 0, 0, 32, stackHeight * 8);

        // For beamLength over 4, full copies of image 24 are drawn each time 4 is taken off, and the
        // remainder of 1 to 4 is drawn cut down. With beamLength 10 the loop draws one full copy at 6
        // and then a cut piece of 2 units.
        if (stackHeight > 4) {
            while (true) {
                stackHeight -= 4;
                if (stackHeight <= 4) break;
                g.drawImage(images[24], player.x - 16, player.y - stackHeight * 8 - 8, 0);
            }
            drawClippedImage(g, player.x - 16, player.y - stackHeight * 8 - 8,
                images[24], 0, 0, 32, stackHeight * 8);
        }
    }

    private void drawColumn(Graphics g) {
        stackHeight = 0;
        while (stackHeight < 6) {
            // Six 32-pixel copies stacked upward, raised by 8 pixels per unit of beamLength so the
            // column sits on top of the stack.
            g.drawImage(images[24], laserOriginX - 16,
                laserOriginY - stackHeight * 32 - 32 - beamLength * 8, 0);
            stackHeight++;
        }
    }

    private void drawPattern(Graphics g) {
        // The pattern lasts 36 frames; bombTimer also drives the background blink, so both end
        // together.
        if (bombTimer >= 36) {
            bombActive = false;
            return;
        }
        // frameIndex selects the animation frame 0 to 2 used by drawSpriteOffset and by the
        // direct image indexes below.
        frameIndex = bombTimer % 3;
        drawSpriteOffset(g, 25, player.x - 12, player.y + 20 + 36 - 36);
        drawSpriteOffset(g, 25, player.x - 12, player.y - 20 - 36 - 36);
        g.drawImage(images[25 + frameIndex], player.x + 24 + 36 - 36, player.y - 12, 0);
        g.drawImage(images[25 + frameIndex], player.x - 24 - 36 - 36, player.y - 12, 0);
        g.drawImage(images[28 + frameIndex], player.x + 16 + 28 - 28, player.y + 12 + 28 - 28, 0);
        drawSpriteOffset(g, 28, player.x - 16 - 28 - 28, player.y + 12 + 28 - 28);
        drawSpriteOffset(g, 28, player.x + 16 + 28 - 28, player.y - 12 - 28 - 28);
        g.drawImage(images[28 + frameIndex], player.x - 16 - 28 - 28, player.y - 12 - 28 - 28, 0);
        drawSpriteOffset(g, 25, player.x - 12, player.y + 20 + 36 - 36 + 72);
        drawSpriteOffset(g, 25, player.x - 12, player.y - 20 - 36 - 36 - 72);
        g.drawImage(images[25 + frameIndex], player.x + 24 + 36 - 36 + 72, player.y - 12, 0);
        g.drawImage(images[25 + frameIndex], player.x - 24 - 36 - 36 - 72, player.y - 12, 0);
        g.drawImage(images[28 + frameIndex], player.x + 16 + 28 - 28 + 56, player.y + 12 + 28 - 28 + 56, 0);
        drawSpriteOffset(g, 28, player.x - 16 - 28 - 28 - 56, player.y + 12 + 28 - 28 + 56);
        drawSpriteOffset(g, 28, player.x + 16 + 28 - 28 + 56, player.y - 12 - 28 - 28 - 56);
        g.drawImage(images[28 + frameIndex], player.x - 16 - 28 - 28 - 56, player.y - 12 - 28 - 28 - 56, 0);
        drawSpriteOffset(g, 25, player.x - 12, player.y + 20 + 36 - 36 + 72 + 72);
        drawSpriteOffset(g, 25, player.x - 12, player.y - 20 - 36 - 36 - 72 - 72);
        g.drawImage(images[28 + frameIndex], player.x + 16 + 28 - 28 + 56 + 56, player.y + 12 + 28 - 28 + 56 + 56, 0);
        drawSpriteOffset(g, 28, player.x - 16 - 28 - 28 - 56 - 56, player.y + 12 + 28 - 28 + 56 + 56);
        drawSpriteOffset(g, 28, player.x + 16 + 28 - 28 + 56 + 56, player.y - 12 - 28 - 28 - 56 - 56);
        g.drawImage(images[28 + frameIndex], player.x - 16 - 28 - 28 - 56 - 56, player.y - 12 - 28 - 28 - 56 - 56, 0);
        bombTimer++;
    }

    private void drawBlast(Graphics g, int offsetX, int offsetY) {
        // The frame ranges share their end values (4 and 8), so on those frames two images are
        // drawn over each other. With gravityOn the blast sinks 1 pixel per timer tick.
        if (0 <= enemies[currentIndex].count && enemies[currentIndex].count <= 4) {
            g.drawImage(images[38], enemies[currentIndex].x - 8 + offsetX,
                gravityOn ? enemies[currentIndex].y - 8 + offsetY + enemies[currentIndex].count : enemies[currentIndex].y - 8 + offsetY, 0);
        }
        if (4 <= enemies[currentIndex].count && enemies[currentIndex].count <= 8) {
            g.drawImage(images[39], enemies[currentIndex].x - 8 + offsetX,
                gravityOn ? enemies[currentIndex].y - 8 + offsetY + enemies[currentIndex].count : enemies[currentIndex].y - 8 + offsetY, 0);
        }
        if (8 <= enemies[currentIndex].count && enemies[currentIndex].count <= 12) {
            g.drawImage(images[40], enemies[currentIndex].x - 8 + offsetX,
                gravityOn ? enemies[currentIndex].y - 8 + offsetY + enemies[currentIndex].count : enemies[currentIndex].y - 8 + offsetY, 0);
        }
    }

    private void drawLargeBlast(Graphics g, int offsetX, int offsetY) {
        if (0 <= enemies[currentIndex].count && enemies[currentIndex].count <= 4) {
            g.drawImage(images[41], enemies[currentIndex].x - 16 + offsetX,
                gravityOn ? enemies[currentIndex].y - 16 + offsetY + enemies[currentIndex].count : enemies[currentIndex].y - 16 + offsetY, 0);
        }
        // At timers 4, 6 and 9 two neighbouring frames overlap, the same as in drawBlast.
        if (4 <= enemies[currentIndex].count && enemies[currentIndex].count <= 6) {
            g.drawImage(images[42], enemies[currentIndex].x - 16 + offsetX,
                gravityOn ? enemies[currentIndex].y - 16 + offsetY + enemies[currentIndex].count : enemies[currentIndex].y - 16 + offsetY, 0);
        }
        if (6 <= enemies[currentIndex].count && enemies[currentIndex].count <= 9) {
            g.drawImage(images[43], enemies[currentIndex].x - 16 + offsetX,
                gravityOn ? enemies[currentIndex].y - 16 + offsetY + enemies[currentIndex].count : enemies[currentIndex].y - 16 + offsetY, 0);
        }
        if (9 <= enemies[currentIndex].count && enemies[currentIndex].count <= 12) {
            g.drawImage(images[44], enemies[currentIndex].x - 16 + offsetX,
                gravityOn ? enemies[currentIndex].y - 16 + offsetY + enemies[currentIndex].count : enemies[currentIndex].y - 16 + offsetY, 0);
        }
    }

    private void spawnEnemyParticle(int offsetX, int offsetY, int delay, int kind) {
        int slot = 0;
        // The scan looks for the first free slot in the 30-slot pool; if every slot is active, no
        // particle is spawned and nothing reports it.
        while (slot < 30) {
            if (particles[slot].active) {
                slot++;
            } else {
                particles[slot].x = enemies[currentIndex].x + offsetX;
                particles[slot].y = enemies[currentIndex].y + offsetY;
                particles[slot].active = true;
                // A negative timer acts as a delay: drawEffects counts it up to 0 before it draws
                // anything, so delay is the number of frames to wait.
                particles[slot].count = 0 - delay;
                particles[slot].kind = kind;
                return;
            }
        }
    }

    private void spawnPlayerParticle(int offsetX, int offsetY, int delay, int kind) {
        int slot = 0;
        while (slot < 30) {
            if (particles[slot].active) {
                slot++;
            } else {
                particles[slot].x = player.x + offsetX;
                particles[slot].y = player.y + offsetY;
                particles[slot].active = true;
                particles[slot].count = 0 - delay;
                particles[slot].kind = kind;
                return;
            }
        }
    }

    private void drawParticles(Graphics g) {
        currentIndex = 0;
        while (currentIndex < 30) {
            if (particles[currentIndex].active) {
                // Kinds below 3 fall 1 pixel a frame while gravity is on, even during the delay.
                if (gravityOn && particles[currentIndex].kind < 3) {
                    particles[currentIndex].y++;
                }

                if (particles[currentIndex].count < 0) {
                    particles[currentIndex].count++;
                } else {
                    // Kinds 1 and 3 use the small 16-pixel blast frames; all other kinds use the
                    // large 32-pixel frames.
                    if (particles[currentIndex].kind == 1 || particles[currentIndex].kind == 3) {
                        if (0 <= particles[currentIndex].count && particles[currentIndex].count <= 4) {
                            g.drawImage(images[38], particles[currentIndex].x - 8, particles[currentIndex].y - 8, 0);
                        }
                        if (4 <= particles[currentIndex].count && particles[currentIndex].count <= 8) {
                            g.drawImage(images[39], particles[currentIndex].x - 8, particles[currentIndex].y - 8, 0);
                        }
                        if (8 <= particles[currentIndex].count && particles[currentIndex].count <= 12) {
                            g.drawImage(images[40], particles[currentIndex].x - 8, particles[currentIndex].y - 8, 0);
                        }
                    } else {
                        if (0 <= particles[currentIndex].count && particles[currentIndex].count <= 4) {
                            g.drawImage(images[41], particles[currentIndex].x - 16, particles[currentIndex].y - 16, 0);
                        }
                        if (4 <= particles[currentIndex].count && particles[currentIndex].count <= 6) {
                            g.drawImage(images[42], particles[currentIndex].x - 16, particles[currentIndex].y - 16, 0);
                        }
                        if (6 <= particles[currentIndex].count && particles[currentIndex].count <= 9) {
                            g.drawImage(images[43], particles[currentIndex].x - 16, particles[currentIndex].y - 16, 0);
                        }
                        if (9 <= particles[currentIndex].count && particles[currentIndex].count <= 12) {
                            g.drawImage(images[44], particles[currentIndex].x - 16, particles[currentIndex].y - 16, 0);
                        }
                    }
                    particles[currentIndex].count++;
                    // A particle stays visible for 13 frames, timer 0 to 12, after its delay and
                    // is then freed.
                    if (particles[currentIndex].count > 12) {
                        particles[currentIndex].active = false;
                    }
                }
            }
            currentIndex++;
        }
    }

    private void drawSpriteAt(Graphics g, int imgIndex, int x, int y) {
        g.drawImage(images[imgIndex], x, y, 0);
    }

    private void drawSpriteOffset(Graphics g, int imgBase, int x, int y) {
        g.drawImage(images[imgBase + frameIndex], x, y, 0);
    }

    // odd frames use the next image; frame 7 of the rogue sprites has its own images
    private void drawTile(Graphics g, int imgBase, int charType, int x, int y) {
        // Cases 1, 3 and 5 draw the following image; cases 0, 2, 4 and 6 draw the base image; any
        // other value draws nothing.
        switch (charType) {
            case 1:
                g.drawImage(images[imgBase + 1], x, y, 0);
                break;
            case 2:
                g.drawImage(images[imgBase], x, y, 0);
                break;
            case 3:
                g.drawImage(images[imgBase + 1], x, y, 0);
                break;
            case 4:
                g.drawImage(images[imgBase], x, y, 0);
                break;
            case 5:
                g.drawImage(images[imgBase + 1], x, y, 0);
                break;
            case 6:
                g.drawImage(images[imgBase], x, y, 0);
                break;
            case 7:
                if (imgBase == 108) {
                    g.drawImage(rightFighterImage, x, y, 0);
                } else if (imgBase == 127) {
                    g.drawImage(brownFighterImage, x, y, 0);
                } else {
                    g.drawImage(images[imgBase + 1], x, y, 0);
                }
                break;
            case 0:
                g.drawImage(images[imgBase], x, y, 0);
                break;
            default:
                break;
        }
    }

  /**
   * Eight facing directions, 0 to 7. DIR_MAX (7) is the highest index.
   */
  private final int DIR_IMAX = 8;
  private final int DIR_MAX = DIR_IMAX - 1;

  /**
   * Draws the effect at enemyShots[currentIndex], shifted up and left by offset. Frames 0 to 9 cycle
   * through id, id+1 and id+2 (0, 3, 6 and 9 use id), so images[id..id+2] must exist. Frame 10
   * shows missileLeftImage1 and 11 shows missileLeftImage2. Any other frame draws nothing.
   */
  private void drawEffect(Graphics g, int id, int offset, int frame) {
    switch (frame) {
      case 0:
      g.drawImage(images[id],
      enemyShots[currentIndex].x - offset, enemyShots[currentIndex].y - offset, 0);
      break;
      case 1:
      g.drawImage(images[id + 1],
      enemyShots[currentIndex].x - offset, enemyShots[currentIndex].y - offset, 0);
      break;
      case 2:
      g.drawImage(images[id + 2],
      enemyShots[currentIndex].x - offset, enemyShots[currentIndex].y - offset, 0);
      break;
      case 3:
      g.drawImage(images[id],
      enemyShots[currentIndex].x - offset, enemyShots[currentIndex].y - offset, 0);
      break;
      case 4:
      g.drawImage(images[id + 1],
      enemyShots[currentIndex].x - offset, enemyShots[currentIndex].y - offset, 0);
      break;
      case 5:
      g.drawImage(images[id + 2],
      enemyShots[currentIndex].x - offset, enemyShots[currentIndex].y - offset, 0);
      break;
      case 6:
      g.drawImage(images[id],
      enemyShots[currentIndex].x - offset, enemyShots[currentIndex].y - offset, 0);
      break;
      case 7:
      g.drawImage(images[id + 1],
      enemyShots[currentIndex].x - offset, enemyShots[currentIndex].y - offset, 0);
      break;
      case 8:
      g.drawImage(images[id + 2],
      enemyShots[currentIndex].x - offset, enemyShots[currentIndex].y - offset, 0);
      break;
      case 9:
      g.drawImage(images[id],
      enemyShots[currentIndex].x - offset, enemyShots[currentIndex].y - offset, 0);
      break;
      case 10:
      g.drawImage(missileLeftImage1,
      enemyShots[currentIndex].x - offset, enemyShots[currentIndex].y - offset, 0);
      break;
      case 11:
      g.drawImage(missileLeftImage2,
      enemyShots[currentIndex].x - offset, enemyShots[currentIndex].y - offset, 0);
      break;

    }
  }

  /**
   * Three-image animation at (x, y). Frame 0 uses id, frames 1 and 2 use id+1, and frames 3 and 4
   * use id+2. Frames outside 0 to 4 draw nothing.
   */
  private void drawFrame(Graphics g, int id, int frame, int x, int y) {
    switch (frame) {
      case 0:
      g.drawImage(images[id], x, y, 0);
      break;
      case 1:
      case 2:
      g.drawImage(images[id + 1], x, y, 0);
      break;
      case 3:
      case 4:
      g.drawImage(images[id + 2], x, y, 0);
      break;
    }
  }
  /**
   * Ten-frame animation drawn centered, moved up and left by offset. Frames 0 and 5 use id, frames 1,
   * 4, 6 and 9 use id+1, and frames 2, 3, 7 and 8 use id+2. Frames outside 0 to 9 draw nothing.
   */
  private void drawAnimFrame(Graphics g, int id, int offset, int frame, int x, int y) {
    switch (frame) {
      case 0:
      g.drawImage(images[id],
      x - offset, y - offset, 0);
      break;
      case 1:
      case 9:
      g.drawImage(images[id + 1],
      x - offset, y - offset, 0);
      break;
      case 4:
      case 6:
      g.drawImage(images[id + 1],
      x - offset, y - offset, 0);
      break;
      case 3:
      case 8:
      case 2:
      case 7:
      g.drawImage(images[id + 2],
      x - offset, y - offset, 0);
      break;
      case 5:
      g.drawImage(images[id],
      x - offset, y - offset, 0);
      break;
    }
  }

/**
 * スプライト描画
 */
  private void drawSprites(Graphics g) {
    //Effect Level 1
    for (currentIndex = 0; currentIndex < 50; currentIndex++) {
      // First pass draws only the types that isSpecialType rejects. The second loop draws the
      // special ones afterwards, so they appear on top. Both loops assume enemies holds at least
      // 50 entries.
      if (enemies[currentIndex].active) {
        if (isSpecialType(enemies[currentIndex].kind)) {
          continue;
        }
        //draw ememy
        switch (enemies[currentIndex].kind) {
          case 0:
          if (enemies[currentIndex].stopped == false) {
            g.drawImage((enemies[currentIndex].blinking) ? images[88] :
                          images[89],
                        enemies[currentIndex].x - 8,
                        enemies[currentIndex].y - 8,
                        0);
          } else {
            // explosion
            drawBlast(g, 0, 0);
            // count advances once per draw, so the frame count here sets how far the
            // explosion animation has run.
            enemies[currentIndex].count++;
          }

          break;

          case 1:
          if (enemies[currentIndex].stopped == false) {
            // frame / 4 % 2 switches between two images every 4 ticks. For example, timers 0
            // to 3 give images[90] and 4 to 7 give images[91].
            g.drawImage(images[90 +
                        ((enemies[currentIndex].frame / 4) % 2)],
                        enemies[currentIndex].x - 12,
                        enemies[currentIndex].y - 12,
                        0);
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);
            enemies[currentIndex].count++;
          }
          break;

          case 2:
          case 7:
          if (enemies[currentIndex].stopped == false) {
            g.drawImage(images[92 +
                        ((enemies[currentIndex].frame / 4) % 2)],
                        enemies[currentIndex].x - 12,
                        enemies[currentIndex].y - 12,
                        0);
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);
            enemies[currentIndex].count++;
          }
          break;
          case 5:
          if (enemies[currentIndex].stopped == false) {
            g.drawImage(images[98 +
                        ((enemies[currentIndex].frame / 4) % 2)],
                        enemies[currentIndex].x +
                        midBoss1OffsetX,
                        enemies[currentIndex].y -
                        midBoss1OffsetY,
                        0);
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);

            // Particles spawn only on the first explosion frame. The increment below makes this
            // check fail from then on, so each burst happens once.
            if (enemies[currentIndex].count == 0) {
              spawnEnemyParticle(-11, 5, 2, 1);
              spawnEnemyParticle(11, 1, 3, 2);
              spawnEnemyParticle(0, -11, 7, 1);
              spawnEnemyParticle(-6, 4, 8, 2);
              spawnEnemyParticle(3, 4, 11, 1);
            }
            enemies[currentIndex].count++;
            // Cleared on every frame of this explosion, not only the first.
            midBossActive = false;
          }
          break;
          case 10:
          if (enemies[currentIndex].stopped == false) {
            g.drawImage(images[104], enemies[currentIndex].x - 8,
                        enemies[currentIndex].y - 24, 0);
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);

            if (enemies[currentIndex].count == 0) {
              spawnEnemyParticle(0, -8, 1, 1);
              spawnEnemyParticle(0, 8, 3, 1);
              spawnEnemyParticle(0, 1, 8, 1);
            }
            enemies[currentIndex].count++;
          }
          break;
          case 11:
          if (enemies[currentIndex].stopped == false) {
            g.drawImage(images[105], enemies[currentIndex].x - 16,
                        enemies[currentIndex].y - 16,
                        0);
                        
            g.drawImage(images[119],
            enemies[currentIndex].x - padding,
            enemies[currentIndex].y - 8 + 17,
            0);

          } else {
            // explosion
            drawLargeBlast(g, 0, 0);

            if (enemies[currentIndex].count == 0) {
              spawnEnemyParticle(0, 12, 1, 2);
              spawnEnemyParticle(0, -13, 2, 2);
              spawnEnemyParticle(1, 4, 7, 1);
              spawnEnemyParticle(-1, -2, 9, 1);
            }
            enemies[currentIndex].count++;
          }
          break;
          case 12:
          if (enemies[currentIndex].stopped == false) {
            g.drawImage(images[106], enemies[currentIndex].x - 16,
                        enemies[currentIndex].y - 48,
                        0);
            // fire
            if (enemies[currentIndex].variant == 0) {
              // state 0 draws two small flames, state 1 draws a small flame and a large one, and
              // state 2 draws one large flame at the upper spot. Any other state draws no fire.
              g.drawImage(images[111], enemies[currentIndex].x - 8,
                          enemies[currentIndex].y - 8 - 29,
                          0);
              g.drawImage(images[111], enemies[currentIndex].x - 8,
                          enemies[currentIndex].y - 8 - 16,
                          0);
            } else if (enemies[currentIndex].variant == 1) {
              g.drawImage(images[111], enemies[currentIndex].x - 8,
                          enemies[currentIndex].y - 8 - 29,
                          0);
              g.drawImage(images[110], enemies[currentIndex].x - 12,
                          enemies[currentIndex].y - 12 - 16,
                          0);
            } else if (enemies[currentIndex].variant == 2) {
              g.drawImage(images[110], enemies[currentIndex].x - 12,
                          enemies[currentIndex].y - 12 - 29,
                          0);
            }
          } else {
            // explosion
            drawLargeBlast(g, 0, 10);
            if (enemies[currentIndex].count == 0) {
              spawnEnemyParticle(3, 8, 1, 1);
              spawnEnemyParticle(-3, -6, 2, 1);
              spawnEnemyParticle(0, 22, 5, 2);
              spawnEnemyParticle(0, -23, 5, 2);
              spawnEnemyParticle(2, -9, 8, 1);
              spawnEnemyParticle(-4, 0, 10, 2);
              spawnEnemyParticle(1, 3, 12, 1);
            }
            enemies[currentIndex].count++;

          }
          break;
          case 15:
          if (enemies[currentIndex].stopped == false) {
            g.drawImage(images[112], enemies[currentIndex].x -
                        midBoss2OffsetX,
                        enemies[currentIndex].y -
                        midBoss2OffsetY,
                        0);
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);
            if (enemies[currentIndex].count == 0) {
              spawnEnemyParticle(3, 38, 1, 2);
              spawnEnemyParticle(-3, -36, 1, 2);
              spawnEnemyParticle(1, 2, 3, 1);
              spawnEnemyParticle(0, 12, 5, 2);
              spawnEnemyParticle(0, -13, 5, 2);
              spawnEnemyParticle(2, -5, 8, 1);
              spawnEnemyParticle(-4, 4, 10, 1);
              spawnEnemyParticle(-1, -31, 14, 2);
              spawnEnemyParticle(2, 30, 15, 2);
              spawnEnemyParticle(-2, -14, 17, 1);
              spawnEnemyParticle(1, 17, 18, 1);
            }
            midBossActive = false;
            enemies[currentIndex].count++;
          }
          break;
          case 16:
          if (enemies[currentIndex].stopped == false) {
            // player angle
            computeDirection(player.x - enemies[currentIndex].x,
                             player.y - enemies[currentIndex].y);
                             
            drawTile(g, 114, enemies[currentIndex].moveDirection,
                     enemies[currentIndex].x - 12,
                     enemies[currentIndex].y - 12);
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);
            enemies[currentIndex].count++;
          }
          break;
          case 17:
          if (enemies[currentIndex].stopped == false) {
            // In gameMode 2 this type uses images[119] drawn 8 pixels up. In every other mode it
            // uses images[121] drawn 10 pixels up.
            g.drawImage(
                  images[(gameMode != 2 ? 121 : 119)],
						enemies[currentIndex].x - 8,(gameMode != 2 ?
							(enemies[currentIndex].y - 10) :
							(enemies[currentIndex].y - 8)),
						0);
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);
            enemies[currentIndex].count++;
          }
          break;
          case 18:
          if (enemies[currentIndex].stopped == false) {
            g.drawImage(images[113], enemies[currentIndex].x -
                        boss2OffsetX,
                        enemies[currentIndex].y -
                        boss2OffsetY,
                        0);
          } else {
            // explosionSoundPending is cleared after playing, so the sound plays once until something sets the
            // flag again, even though the explosion lasts several frames.
            if (explosionSoundPending) {
              playSound(2);
              explosionSoundPending = false;
            }

            // explosion
            drawLargeBlast(g, 0, 0);
            if (enemies[currentIndex].count == 0) {
              spawnEnemyParticle(8, 58, 1, 1);
              spawnEnemyParticle(-3, -16, 1, 2);
              spawnEnemyParticle(7, 112, 3, 2);
              spawnEnemyParticle(-1, 70, 4, 1);
              spawnEnemyParticle(0, 51, 5, 2);
              spawnEnemyParticle(9, -1, 5, 2);
              spawnEnemyParticle(2, 80, 8, 1);
              spawnEnemyParticle(-2, 41, 9, 2);
              spawnEnemyParticle(2, 63, 9, 2);
              spawnEnemyParticle(-4, 100, 10, 1);
              spawnEnemyParticle(0, 30, 12, 2);
              spawnEnemyParticle(-9, 70, 14, 1);
            }
            // Set on every frame of this explosion.
            finalBossActive = false;
            enemies[currentIndex].count++;
          }
          break;
          case 19:
          if (enemies[currentIndex].stopped == false) {
            drawAnimFrame(g, 116, 12, enemies[currentIndex].index,
                     enemies[currentIndex].x, enemies[currentIndex].y);
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);
            enemies[currentIndex].count++;
          }
          break;
          case 20:
          if (enemies[currentIndex].stopped == false) {
            g.drawImage(images[121], enemies[currentIndex].x -
                        8,
                        enemies[currentIndex].y -
                        8,
                        0);
          } else {
            // explosion
            drawBlast(g, 0, 0);
            enemies[currentIndex].count++;
          }
          break;
          case 21:
          if (enemies[currentIndex].stopped == false) {
            computeDirection(player.x - enemies[currentIndex].x,
                             player.y - enemies[currentIndex].y);
            // The body is drawn first and the aimed tile second, so the tile sits on top of the
            // body.
            g.drawImage(images[122],
                        enemies[currentIndex].x - 12,
                        enemies[currentIndex].y - 12,
                        0);
            drawTile(g, 134, enemies[currentIndex].moveDirection,
                     enemies[currentIndex].x - 12,
                     enemies[currentIndex].y - 12);
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);
            enemies[currentIndex].count++;
          }
          break;
          case 22:
          if (enemies[currentIndex].stopped == false) {
            computeDirection(player.x - enemies[currentIndex].x,
                             player.y - enemies[currentIndex].y);
            g.drawImage(images[123],
                        enemies[currentIndex].x - 12,
                        enemies[currentIndex].y - 12,
                        0);
            drawTile(g, 136, enemies[currentIndex].moveDirection,
                     enemies[currentIndex].x - 12,
                     enemies[currentIndex].y - 12);
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);
            enemies[currentIndex].count++;
          }
          break;
          case 27:
          if (enemies[currentIndex].stopped == false) {
            g.drawImage(images[131], enemies[currentIndex].x -
                        boss3OffsetX,
                        enemies[currentIndex].y -
                        boss3OffsetY,
                        0);
          } else {
            if (explosionSoundPending) {
              playSound(2);
              explosionSoundPending = false;
            }

            // explosion
            drawLargeBlast(g, 0, 0);
            if (enemies[currentIndex].count == 0) {
              spawnEnemyParticle(14, 28, 1, 1);
              spawnEnemyParticle(-23, -16, 1, 2);
              spawnEnemyParticle(7, -12, 3, 2);
              spawnEnemyParticle(-1, 20, 4, 1);
              spawnEnemyParticle(20, 0, 5, 2);
              spawnEnemyParticle(9, -13, 5, 2);
              spawnEnemyParticle(-22, 8, 8, 1);
              spawnEnemyParticle(-12, -24, 9, 2);
              spawnEnemyParticle(2, 5, 9, 2);
              spawnEnemyParticle(-4, 11, 10, 1);
              spawnEnemyParticle(0, 30, 12, 2);
              spawnEnemyParticle(-9, -17, 14, 1);
            }
            enemies[currentIndex].count++;
            finalBossActive = false;
          }
          break;
          case 28:
          if (enemies[currentIndex].stopped == false) {
            // player angle
            computeDirection(player.x - enemies[currentIndex].x,
                             player.y - enemies[currentIndex].y);
                             
            drawTile(g, 132, enemies[currentIndex].moveDirection,
                     enemies[currentIndex].x - 12,
                     enemies[currentIndex].y - 12);
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);
            enemies[currentIndex].count++;
          }
          break;
        } //end switch

        // hit flash
        if (enemies[currentIndex].hit) {
          // The flash lasts 8 frames. hitFlashFrame 0 to 7 divided by 2 picks images[61] to
          // images[64], and each image is shown for two frames.
          g.drawImage(images[61 + (enemies[currentIndex].hitFlashFrame / 2)],
                      enemies[currentIndex].x +
                      enemies[currentIndex].hitOffsetX -
                      8,
                      enemies[currentIndex].y +
                      enemies[currentIndex].hitOffsetY -
                      12, 0);

          enemies[currentIndex].hitFlashFrame++;
          // After frame 7 the flash ends and the counter resets, so a later hit starts again from
          // images[61].
          if (enemies[currentIndex].hitFlashFrame > 7) {
            enemies[currentIndex].hit = false;
            enemies[currentIndex].hitFlashFrame = 0;
          }
        } //end if
      } //end if enemy
    } //end for

    //Effects Level 2
    for (currentIndex = 0; currentIndex < 50; currentIndex++) {
      if ((enemies[currentIndex].active == true) &&
          isSpecialType(enemies[currentIndex].kind) == true) {
        switch (enemies[currentIndex].kind) {
          case 3:
          case 8:
          if (enemies[currentIndex].stopped == false) {

            // The image alternates between 94 and 95 every 4 ticks of frame, with anything
            // from 12 up staying on 95.
            if (enemies[currentIndex].frame < 4) {
              g.drawImage(images[94],
              (enemies[currentIndex].x - 16), (enemies[currentIndex].y - 12),
              0);
            } else if (enemies[currentIndex].frame < 8) {
              g.drawImage(images[95],
              (enemies[currentIndex].x - 16), (enemies[currentIndex].y - 12),
              0);
            } else if (enemies[currentIndex].frame < 12) {
              g.drawImage(images[94],
              (enemies[currentIndex].x - 16), (enemies[currentIndex].y - 12),
              0);
            } else {
              g.drawImage(images[95],
              (enemies[currentIndex].x - 16), (enemies[currentIndex].y - 12),
              0);
            }
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);
            enemies[currentIndex].count++;
          }
          break;
          case 4:
          if (enemies[currentIndex].stopped == false) {
            if (enemies[currentIndex].frame < 7) {
              g.drawImage(images[96],
              (enemies[currentIndex].x - 12), (enemies[currentIndex].y - 8),
              0);
            } else {
              g.drawImage(images[97],
              (enemies[currentIndex].x - 12), (enemies[currentIndex].y - 8),
              0);
            }
            // The two extra sprites sit 10 pixels either side of the center. They switch between
            // the plain and the alternate form of image 77 every 2 ticks.
            if (enemies[currentIndex].blinking) {
              if (enemies[currentIndex].frame % 4 < 2) {
                g.drawImage(images[77],
                enemies[currentIndex].x + 10 - 8, enemies[currentIndex].y + 5 - 8,
                0);
                g.drawImage(images[77],
                enemies[currentIndex].x - 10 - 8, enemies[currentIndex].y + 5 - 8,
                0);
              } else {
                drawSpriteAt(g, 77,
                enemies[currentIndex].x + 10 - 8, enemies[currentIndex].y + 5 - 8);
                drawSpriteAt(g, 77,
                enemies[currentIndex].x - 10 - 8, enemies[currentIndex].y + 5 - 8);
              }
            }
          } else {
            // Here count is incremented before the blast is drawn, which is the opposite
            // order to the other types.
            enemies[currentIndex].count++;
            // explosion
            drawBlast(g, 0, 0);
          }
          break;
          case 6:
          if (enemies[currentIndex].stopped == false) {
            // The timer advances here, during drawing, and wraps at 16. frame / 8 % 2 shows
            // images[100] for ticks 0 to 7 and images[101] for ticks 8 to 15.
            enemies[currentIndex].frame = (enemies[currentIndex].frame + 1) % 16;
            drawSpriteAt(g, 100 + enemies[currentIndex].frame / 8 % 2,
                         enemies[currentIndex].x - tileSize * 3 - boss1OffsetX,
                         enemies[currentIndex].y - tileSize * 3 - boss1OffsetY);
          } else {
            if (explosionSoundPending) {
              playSound(2);
              explosionSoundPending = false;
            }

            // explosion
            drawLargeBlast(g, 0, 0);
            if (enemies[currentIndex].count == 0) {
              spawnEnemyParticle(-11, 3, 1, 1);
              spawnEnemyParticle(11, -1, 2, 2);
              spawnEnemyParticle(0, 7, 7, 1);
              spawnEnemyParticle(-6, -4, 8, 2);
              spawnEnemyParticle(3, -4, 11, 1);
            }
            enemies[currentIndex].count++;
            finalBossActive = false;
          }
          break;
          case 13:
          case 14:
          case 25:
          if (enemies[currentIndex].stopped == false) {
            g.drawImage(images[107],
            (enemies[currentIndex].x - 16),
              (enemies[currentIndex].y - 12), 0);
            
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);
            enemies[currentIndex].count++;
          }

          break;
          case 23:
          case 51:
          if (enemies[currentIndex].stopped == false) {
            // state is added to 124 directly, so it picks which image is drawn.
            g.drawImage(images[124 + enemies[currentIndex].variant],
            (enemies[currentIndex].x - 16),
              (enemies[currentIndex].y - 12), 0);
            
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);
            enemies[currentIndex].count++;
          }

          break;
          case 24:
          if (enemies[currentIndex].stopped == false) {
            drawTile(g, 127, enemies[currentIndex].variant, enemies[currentIndex].x -
                     16, enemies[currentIndex].y -
                     16);
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);
            enemies[currentIndex].count++;
          }

          break;
          case 26:
          if (enemies[currentIndex].stopped == false) {
            drawSpriteAt(g, 129 +
            (enemies[currentIndex].frame % 2),(enemies[currentIndex].x - 40),
                                            (enemies[currentIndex].y - 32));
          } else {
            // explosion
            drawLargeBlast(g, 0, 0);
            if (enemies[currentIndex].count == 0) {
              spawnEnemyParticle(8, 58, 1, 1);
              spawnEnemyParticle(-3, -16, 1, 2);
              spawnEnemyParticle(27, 12, 3, 2);
              spawnEnemyParticle(-21, 15, 4, 1);
              spawnEnemyParticle(0, 23, 5, 2);
              spawnEnemyParticle(5, -15, 5, 2);
              spawnEnemyParticle(2, 0, 8, 1);
              spawnEnemyParticle(-2, 41, 9, 2);
              spawnEnemyParticle(14, 15, 9, 2);
              spawnEnemyParticle(-14, 12, 10, 1);
              spawnEnemyParticle(1, 7, 12, 2);
              spawnEnemyParticle(-9, 18, 14, 1);
              spawnEnemyParticle(9, 18, 15, 1);
            }
            midBossActive = false;
            enemies[currentIndex].count++;
          }
          break;

        } //end switch

        // hit flash
        if (enemies[currentIndex].hit) {
          // For type 46, the flash image is drawn only while state is 0. The counter still
          // advances, so the flash still ends on schedule.
          if ((enemies[currentIndex].kind != 46) ||
              (enemies[currentIndex].variant == 0)) {
            g.drawImage(images[61 + enemies[currentIndex].hitFlashFrame / 2],
              enemies[currentIndex].x + enemies[currentIndex].hitOffsetX -8,
              enemies[currentIndex].y + enemies[currentIndex].hitOffsetY -12,
              0);
          }

          enemies[currentIndex].hitFlashFrame++;
          if (enemies[currentIndex].hitFlashFrame > 7) {
            enemies[currentIndex].hit = false;
            enemies[currentIndex].hitFlashFrame = 0;
          }
        } //end if

      } //end if
    } //end for
  }

  // Picks one of eight facing directions for the current enemy toward (dx, dy)
  private void computeDirection(int dx, int dy) {
    if (dx < 0) {
      dx = 0 - dx;
      dirX = -1;
    } else {
      dirX = 1;
    }

    if (dy < 0) {
      dy = 0 - dy;
      dirY = -1;
    } else {
      dirY = 1;
    }

    // Mostly vertical means dy is at least 2.5 times dx. For example, dx=10 and dy=30 give 60 >=
    // 50, so direction 0. With dx=dy=0 this also gives direction 0.
    if (2 * dy >= 5 * dx) {
      enemies[currentIndex].moveDirection = 0;
    } else if (5 * dy >= 2 * dx) {
      enemies[currentIndex].moveDirection = 7;
    } else {
      // Anything flatter falls here. For example, dx=30 and dy=10 give 50 < 60, so direction 6.
      enemies[currentIndex].moveDirection = DIR_MAX - 1;
    }

    if (dirX == -1) {
      // Mirroring left with (8 - d) % 8 maps 0 to 0, 7 to 1 and 6 to 2.
      enemies[currentIndex].moveDirection = (DIR_IMAX - enemies[currentIndex].moveDirection) % DIR_IMAX;
    }
    if (dirY == -1) {
      // Flipping up with (12 - d) % 8 maps 0 to 4, 7 to 5, 6 to 6, 1 to 3 and 2 to 2. The
      // horizontal results therefore stay at 6 on the right and 2 on the left whatever the sign of
      // dy. For example, dx=-10 and dy=-10 give 7, then 1, then 3.
      enemies[currentIndex].moveDirection = (DIR_IMAX - enemies[currentIndex].moveDirection + 4) % (DIR_IMAX);
    }
  }

	private void drawEffects(Graphics g)
	{
		// Only the first 40 effect slots are scanned, matching the 40 slots that startLevel
		// clears.
		for (currentIndex = 0; currentIndex < MAX_ENEMY_SHOTS; currentIndex++)
		{
			if (!enemyShots[currentIndex].active)
			{
				continue;
			}
			switch (enemyShots[currentIndex].type)
			{
				case 0:
					g.drawImage(images[75], enemyShots[currentIndex].x - 8, enemyShots[currentIndex].y - 8, 0);
					break;
				case 1:
					g.drawImage(images[102], enemyShots[currentIndex].x - 8, enemyShots[currentIndex].y - 8, 0);
					break;
				case 2:
					g.drawImage(images[76], enemyShots[currentIndex].x - 4, enemyShots[currentIndex].y - 4, 0);
					break;
				case 3:
					// This effect alternates between two renderings every two frames and advances
					// its own frame counter here, so drawing also steps its animation.
					if (enemyShots[currentIndex].frame % 4 < 2) g.drawImage(images[77], enemyShots[currentIndex].x - 8, enemyShots[currentIndex].y - 8, 0);
					else drawSpriteAt(g, 77, enemyShots[currentIndex].x - 8, enemyShots[currentIndex].y - 8);
					enemyShots[currentIndex].frame++;
					break;
				case 4:
				case 10:
					if (!enemyShots[currentIndex].stopped)
					{
						drawEffect(g, 84, 8, enemyShots[currentIndex].moveDirection);
						break;
					}
					// After an effect is marked done it plays a 12-step explosion, one step per
					// draw, then frees its slot; boundary ages 4 and 8 draw two frames over each
					// other.
					enemyShots[currentIndex].count++;
					if (0 <= enemyShots[currentIndex].count && enemyShots[currentIndex].count <= 4) g.drawImage(images[38], enemyShots[currentIndex].x - 8, enemyShots[currentIndex].y - 8, 0);
					if (4 <= enemyShots[currentIndex].count && enemyShots[currentIndex].count <= 8) g.drawImage(images[39], enemyShots[currentIndex].x - 8, enemyShots[currentIndex].y - 8, 0);
					if (8 <= enemyShots[currentIndex].count && enemyShots[currentIndex].count <= 12) g.drawImage(images[40], enemyShots[currentIndex].x - 8, enemyShots[currentIndex].y - 8, 0);
					if (enemyShots[currentIndex].count >= 12) enemyShots[currentIndex].active = false;
					break;
				case 5:
					if (!enemyShots[currentIndex].stopped)
					{
						if (enemyShots[currentIndex].moveDirection < 9)
						{
							drawTile(g, 108, enemyShots[currentIndex].moveDirection, enemyShots[currentIndex].x - 16, enemyShots[currentIndex].y - 16);
							break;
						}
						// Data values from 0 to 8 pick a tile; 9 uses image 110 and anything
						// higher uses image 111.
						g.drawImage(images[enemyShots[currentIndex].moveDirection != 9 ? 111 : 110], enemyShots[currentIndex].x - 16, enemyShots[currentIndex].y - 16, 0);
						break;
					}
					enemyShots[currentIndex].count++;
					if (0 <= enemyShots[currentIndex].count && enemyShots[currentIndex].count <= 4) g.drawImage(images[41], enemyShots[currentIndex].x - 16, enemyShots[currentIndex].y - 16, 0);
					if (4 <= enemyShots[currentIndex].count && enemyShots[currentIndex].count <= 6) g.drawImage(images[42], enemyShots[currentIndex].x - 16, enemyShots[currentIndex].y - 16, 0);
					if (6 <= enemyShots[currentIndex].count && enemyShots[currentIndex].count <= 9) g.drawImage(images[43], enemyShots[currentIndex].x - 16, enemyShots[currentIndex].y - 16, 0);
					if (9 <= enemyShots[currentIndex].count && enemyShots[currentIndex].count <= 12) g.drawImage(images[44], enemyShots[currentIndex].x - 16, enemyShots[currentIndex].y - 16, 0);
					if (enemyShots[currentIndex].count >= 12) enemyShots[currentIndex].active = false;
					break;
				case 6:
					if ((enemyShots[currentIndex].variant == 0) || ((enemyShots[currentIndex].variant == 1) && (enemyShots[currentIndex].frame % 2 == 0))) g.drawImage(images[78], enemyShots[currentIndex].x - startY, enemyShots[currentIndex].y - offsetY, 0);
					else
					if (enemyShots[currentIndex].variant == 2) g.drawImage(images[79], enemyShots[currentIndex].x - startY, enemyShots[currentIndex].y - offsetY, 0);
					else
					if ((enemyShots[currentIndex].variant == 3) || (enemyShots[currentIndex].variant == 6)) g.drawImage(images[80], enemyShots[currentIndex].x - startY, enemyShots[currentIndex].y - offsetY, 0);
					else
					if (enemyShots[currentIndex].variant == 4) g.drawImage(images[82], enemyShots[currentIndex].x - startY, enemyShots[currentIndex].y - offsetY, 0);
					else
					if (enemyShots[currentIndex].variant == 5) g.drawImage(images[83], enemyShots[currentIndex].x - startY, enemyShots[currentIndex].y - offsetY, 0);
					else
					if (enemyShots[currentIndex].variant == 7) g.drawImage(images[81], enemyShots[currentIndex].x - startY, enemyShots[currentIndex].y - offsetY, 0);
					break;
				case 7:
					if (!enemyShots[currentIndex].stopped)
					{
						drawTile(g, 127, enemyShots[currentIndex].moveDirection, enemyShots[currentIndex].x - 16, enemyShots[currentIndex].y - 16);
						break;
					}
					enemyShots[currentIndex].count++;
					if (0 <= enemyShots[currentIndex].count && enemyShots[currentIndex].count <= 4) g.drawImage(images[41], enemyShots[currentIndex].x - 16, enemyShots[currentIndex].y - 16, 0);
					if (4 <= enemyShots[currentIndex].count && enemyShots[currentIndex].count <= 6) g.drawImage(images[42], enemyShots[currentIndex].x - 16, enemyShots[currentIndex].y - 16, 0);
					if (6 <= enemyShots[currentIndex].count && enemyShots[currentIndex].count <= 9) g.drawImage(images[43], enemyShots[currentIndex].x - 16, enemyShots[currentIndex].y - 16, 0);
					if (9 <= enemyShots[currentIndex].count && enemyShots[currentIndex].count <= 12) g.drawImage(images[44], enemyShots[currentIndex].x - 16, enemyShots[currentIndex].y - 16, 0);
					if (enemyShots[currentIndex].count >= 12) enemyShots[currentIndex].active = false;
					break;
				default:
					break;
			}
		}
	}

	private void drawBossBeam(Graphics g)
	{
		// Above 18 the start index is folded to 16, 17 or 18 by the value mod 3, so the stack
		// keeps the same phase while its height is capped; the loop then draws every third entry
		// down to 0.
		this.bossBeamStep = this.bossBeamFrame;
		if (this.bossBeamStep > 18 && this.bossBeamStep % 3 == 0)
		{
			this.bossBeamStep = 18;
		}
		if (this.bossBeamStep > 18 && this.bossBeamStep % 3 == 1)
		{
			this.bossBeamStep = 16;
		}
		if (this.bossBeamStep > 18 && this.bossBeamStep % 3 == 2)
		{
			this.bossBeamStep = 17;
		}
		while (this.bossBeamStep >= 0)
		{
			// Each layer is placed stepY pixels lower per index, so index 18 with stepY 6 sits 108
			// pixels below index 0.
			g.drawImage(images[bossBeamImageIndex(this.bossBeamStep)], this.enemies[this.bossIndex].x - 16, this.enemies[this.bossIndex].y + 12 - 16 + this.bossBeamStep * stepY, 0);
			this.bossBeamStep -= 3;
		}
	}

	private void drawPickups(Graphics g)
	{
		for (this.currentIndex = 0; this.currentIndex < 5; this.currentIndex++)
		{
			if (this.drops[this.currentIndex].active)
			{
				// itemType starts at 1, so type 1 maps to image 45.
				g.drawImage(images[45 + drops[this.currentIndex].itemType - 1], this.drops[this.currentIndex].x - this.drops[this.currentIndex].halfWidth + 2, this.drops[this.currentIndex].y - this.drops[this.currentIndex].halfWidth - 2, 0);
			}
		}
	}

	private void drawScore(Graphics g)
	{
		// The score is clamped to seven digits because only seven digit cells are drawn,
		// right-aligned from x 152 leftward in 8-pixel steps.
		if (this.player.score > 9999999)
		{
			this.player.score = 9999999;
		}
		int value = this.player.score;
		this.currentIndex = 0;
		while (this.currentIndex < 7)
		{
			// Leading zeros are not drawn; a score of 0 still shows a single zero glyph in the
			// rightmost cell.
			if (value == 0)
			{
				if (this.currentIndex == 0)
				{
					drawClippedImage(g, 152, 3, images[60], 72, 0, 8, 10);
				}
				return;
			}
			if (value % 10 != 0)
			{
				// Digits 1 to 9 sit at strip offsets 0 to 64 and zero sits at offset 72, so digit
				// d is clipped from (d - 1) * 8; for example 7 comes from offset 48.
				drawClippedImage(g, 152 - 8 * this.currentIndex, 3, images[60], (value % 10) * 8 - 8, 0, 8, 10);
			}
			else
			{
				drawClippedImage(g, 152 - 8 * this.currentIndex, 3, images[60], 72, 0, 8, 10);
			}
			value /= 10;
			this.currentIndex++;
		}
	}

	private void drawBonuses(Graphics g)
	{
		for (this.itemSlotIndex = 0; this.itemSlotIndex < 5; this.itemSlotIndex++)
		{
			if (this.itemSlots[this.itemSlotIndex] != 0)
			{
				// Bonus values start at 3, so value 3 maps to image 47; slots are laid out right
				// to left, 17 pixels apart from the right edge.
				g.drawImage(images[47 + this.itemSlots[this.itemSlotIndex] - 3], this.screenWidth2 - 17 * (this.itemSlotIndex + 1), this.barY, 0);
			}
		}
	}

	private void drawHud(Graphics g)
	{
		if (!this.dialogueActive)
		{
			g.drawImage(images[53], 2, statusY, 0);
		}
		g.drawImage(images[50], 2, 3, 0);
		if ((this.midBossActive || this.finalBossActive) && !this.shipDestroyed)
		{
			g.drawImage(images[56], 1, 14, 0);
			drawBossHpBar(g);
		}
	}

	private void drawBossHpBar(Graphics g)
	{
		switch (this.gameMode)
		{
			case 1:
			if (this.midBossActive) this.barWidth = this.enemies[this.bossIndex].hp;
			else this.barWidth = this.enemies[this.bossIndex].hp * 2 / 3;
			break;
			case 2:
			this.barWidth = this.enemies[this.bossIndex].hp / 2;
			break;
			case 3:
			if (this.midBossActive) this.barWidth = this.enemies[this.bossIndex].hp * 2 / 5;
			else this.barWidth = this.enemies[this.bossIndex].hp / 6;
			break;
			default:
			break;
		}

		// With saveData[2] nonzero the bar is shortened to two thirds; multiplying before dividing
		// keeps integer precision, for example 90 becomes 60.
		if (this.saveData[2] != 0)
		{
			this.barWidth *= 2;
			this.barWidth /= 3;
		}

		// blinks the bar when the remaining energy is low
		this.barFrame = (this.barFrame + 1) % 8;

		// The bar only blinks when 20 or less is left, showing the alternate image on frames 5 to
		// 7 of each 8-frame cycle.
		if ((this.barWidth <= 20) && (this.barFrame >= 5))
		{
			g.drawImage(images[58], 28, 16, 0);
			g.setColor(16739952);
			// The empty part of the 120-pixel track is filled first and the yellow filled part is
			// drawn over it from x 31.
			g.fillRect(31 + this.barWidth, 19, 120 - this.barWidth, 2);
		}
		else
		{
			g.drawImage(images[57], 28, 16, 0);
			g.setColor(5462384);
			g.fillRect(31 + this.barWidth, 19, 120 - this.barWidth, 2);
		}
		g.setColor(16773120);
		g.fillRect(31, 19, this.barWidth, 2);
	}

	private void drawPlayerHpBar(Graphics g)
	{
		// Energy is clamped to 0..19 so the bar, 3 pixels per unit, never exceeds 57 pixels; 19
		// units give exactly 57.
		if (this.player.hp > 19)
		{
			this.player.hp = 19;
		}
		if (this.player.hp < 0)
		{
			this.player.hp = 0;
		}
		this.flashFrame = (this.flashFrame + 1) % 8;
		// The alarm blink needs four or fewer units, an active player and frames 5 to 7 of the
		// 8-frame cycle.
		if ((this.player.hp <= 4) && (this.flashFrame >= 5) && this.player.active)
		{
			g.drawImage(images[52], 28, 4, 0);
			g.setColor(16736308);
			g.fillRect(31 + this.player.hp * 3, 7, 57 - this.player.hp * 3, 2);
		}
		else
		{
			g.drawImage(images[51], 28, 4, 0);
			g.setColor(8407092);
			g.fillRect(31 + this.player.hp * 3, 7, 57 - this.player.hp * 3, 2);
		}
		g.setColor(458496);
		g.fillRect(31, 7, this.player.hp * 3, 2);
	}

	private void drawChargeGauge(Graphics g)
	{
		// Until the charge is ready the 17 cells show chargeLevel filled from the left; once it is
		// ready all cells flash between two images every 4 frames.
		if (!this.chargeReady)
		{
			for (int i = 0; i < 17; i++)
			{
				if (i < this.chargeLevel)
				{
					drawClippedImage(g, 28 + i * 3, this.statusY, this.images[54], 0, 0, 3, 8);
				}
				else
				{
					drawClippedImage(g, 28 + i * 3, this.statusY, this.images[54], 30, 0, 3, 8);
				}
			}
			return;
		}
		this.alarmFrame = (this.alarmFrame + 1) % 8;
		if (this.alarmFrame < 4)
		{
			for (int i = 0; i < 17; i++)
			{
				drawClippedImage(g, 28 + i * 3, this.statusY, this.images[55], 0, 0, 3, 8);
			}
			return;
		}
		for (int i = 0; i < 17; i++)
		{
			drawClippedImage(g, 28 + i * 3, this.statusY, this.images[54], 0, 0, 3, 8);
		}
	}

	private void drawStageBanner(Graphics g)
	{
		// An icon is drawn only when exactly one of the three held flags is set; two or more held
		// at once shows nothing.
		if (((this.stage1Shown) & (!this.stage2Shown)) & (!this.stage3Shown))
		{
			g.drawImage(this.stage1Image, this.iconX, this.iconY, 0);
		}
		else if ((!this.stage1Shown) & (this.stage2Shown) & (!this.stage3Shown))
		{
			g.drawImage(this.stage2Image, this.iconX, this.iconY, 0);
		}
		else if ((!this.stage1Shown) & (!this.stage2Shown) & (this.stage3Shown))
		{
			g.drawImage(this.stage3Image, this.iconX, this.iconY, 0);
		}
	}

	private void drawGameOverBanner(Graphics g)
	{
		g.drawImage(this.gameOverImage, this.iconRightX, this.iconY, 0);
	}

	private void drawStageClearBanner(Graphics g)
	{
		g.drawImage(this.stageClearImage, this.iconRightX, this.iconY, 0);
	}

	private void drawClippedImage(Graphics g, int x, int y, Image img, int clipX, int clipY, int clipW, int clipH)
	{
		// The clip is reset to the full screen afterwards so later drawing is not cut to this
		// cell.
		g.setClip(x, y, clipW, clipH);
		g.drawImage(img, x - clipX, y - clipY, 0);
		g.setClip(0, 0, this.screenWidth2, this.screenHeight);
	}

	private void allocateObjects()
	{
		player = new Mover();
		bullets = new Mover[100];
		enemies = new Mover[100];
		enemyShots = new Mover[100];
		drops = new Mover[60];
		particles = new Mover[100];
		itemSlots = new int[50];
		playerShotSlots = new int[200];
		enemyShotSlots = new int[100];
		player.halfWidth = 3;
		player.halfHeight = 3;
		player.damage = 2;
		player.stopped = false;
		// Fewer sprites are created than each array holds, so only the first slots are usable; the
		// loops in startLevel must stay within these counts or they hit null slots.
		for (bulletIndex = 0; bulletIndex < 100; bulletIndex++) bullets[bulletIndex] = new Mover();
		for (bulletIndex = 0; bulletIndex < 50; bulletIndex++) enemies[bulletIndex] = new Mover();
		for (bulletIndex = 0; bulletIndex < 41; bulletIndex++) enemyShots[bulletIndex] = new Mover();
		for (bulletIndex = 0; bulletIndex < 6; bulletIndex++) drops[bulletIndex] = new Mover();
		for (bulletIndex = 0; bulletIndex < 31; bulletIndex++) particles[bulletIndex] = new Mover();
		for (bulletIndex = 0; bulletIndex < 5; bulletIndex++) itemSlots[bulletIndex] = 0;
		gameMode = 0;
	}

	private void resetLevel()
	{
		System.out.println("VH");
		player.active = true;
		player.type = 0;
		player.hp = 19;
		player.stopped = false;
		player.score = 0;
		for (bulletIndex = 0; bulletIndex < 5; bulletIndex++) itemSlots[bulletIndex] = 0;
		gameMode = 0;
		selectedItem = 0;
		itemCount = 0;
		gameCompleted = false;
	}

	private void startLevel()
	{
		System.out.println("VK");
		// gameMode is increased before the tile frames are prepared, so the frames are those of
		// the level being started.
		gameMode++;
		System.gc();
		for (int i = 0; i < 6; i++)
		{
			drawBackgroundStrip(gameMode + 3 * i);
		}
		fadeTimer = 0;
		player.x = playerStartX;
		player.y = playerStartY;
		spawnRow = 0;
		stageTick = 0;
		for (bulletIndex = 0; bulletIndex < 100; bulletIndex++) bullets[bulletIndex].active = false;
		for (bulletIndex = 0; bulletIndex < 50; bulletIndex++) enemies[bulletIndex].active = false;
		for (bulletIndex = 0; bulletIndex < MAX_ENEMY_SHOTS; bulletIndex++) enemyShots[bulletIndex].active = false;
		for (bulletIndex = 0; bulletIndex < 5; bulletIndex++) drops[bulletIndex].active = false;
		for (bulletIndex = 0; bulletIndex < 30; bulletIndex++) particles[bulletIndex].active = false;
		bossBeamActive = false;
		bossBeamFrame = 0;
		beamActive = false;
		columnLaserActive = false;
		bombActive = false;
		midBossActive = false;
		finalBossActive = false;
		chargeStarted = false;
		chargeShotActive = false;
		upgradeFlash = false;
		barrierOn = false;
		shipDestroyed = false;
		finalBossDefeated = false;
		playerInvincible = false;
		chargeReady = false;
		alarmFrame = 0;
		fireReleased = false;
		chargeLevel = 0;
		dialogueActive = false;
		bossEntering = false;
		bossLeaving = false;
		blinkCounter = 0;
		animFrame = 0;
		pauseMenuOpen = false;
		stageSelectOpen = false;
		enemiesTotal = 0;
		enemiesKilled = 0;
		// lastKeyCode is seeded with tileSize so no key code from the previous level is still
		// pending.
		lastKeyCode = tileSize;
		bossTimer = 0;
		bgScrollY = 0;
		player.flipped = false;
	}

	// Splits text into lines no wider than width; '&' forces a line break and '~' marks a break point.
	private static String[] wrapText(Font font, String text, int width)
	{
		int textLength = text.length();
		// Initial line capacity is three per width of text, floored at 10; the array doubles when
		// full, so this is only a starting size.
		int capacity = font.stringWidth(text) / width * 3;
		System.out.println(new StringBuffer().append("j1=").append(textLength).append("k1=").append(capacity).toString());
		if (capacity < 10)
		{
			capacity = 10;
		}
		String[] lines = new String[capacity];
		int forcedBreak = 0;
		int lineCount = 0;
		int lineStart = 0;
		int nextSpace = 0;
		int nextSpace2 = 0;
		// With no '&' in the text, nextAmpersand is set to the text length so the forced-break test
		// never fires early.
		int nextAmpersand = text.indexOf('&');
		if (-1 == nextAmpersand)
		{
			nextAmpersand = textLength;
		}
		int markerIndex;
		do
		{
			int nextTilde = text.indexOf("~", nextSpace + 1);
			nextSpace = text.indexOf(' ', nextSpace + 1);
			if (-1 == nextSpace)
			{
				nextSpace = textLength;
			}
			if (nextTilde != -1 && nextTilde < nextSpace)
			{
				nextSpace = nextTilde;
			}

			if (-1 != nextSpace)
			{
				nextTilde = text.indexOf("~", nextSpace + 1);
				nextSpace2 = text.indexOf(' ', nextSpace + 1);
				if (-1 == nextSpace2)
				{
					nextSpace2 = textLength;
				}
				if (nextTilde != -1 && nextTilde < nextSpace2)
				{
					nextSpace2 = nextTilde;
				}
				if (nextAmpersand != textLength)
				{
					markerIndex = text.indexOf('&', nextSpace + 1);
					if (markerIndex < nextSpace2)
					{
						nextSpace2 = markerIndex;
					}
				}
			}
			if (nextAmpersand <= nextSpace)
			{
				forcedBreak = 1;
				nextSpace = nextAmpersand;
				nextAmpersand = text.indexOf('&', nextAmpersand + 1);
				if (-1 == nextAmpersand)
				{
					nextAmpersand = textLength;
				}
			}
			// A line is emitted when a forced break was reached or when the next word would
			// overflow width; otherwise the scan keeps extending the current line.
			if (forcedBreak != 0 || width < font.substringWidth(text, lineStart, nextSpace2 - lineStart))
			{
				forcedBreak = 0;
				// A single word wider than the line is cut character by character until it fits
				// within width minus 10, and the cut point is stepped back one so the following
				// line starts at the cut.
				if (width < font.substringWidth(text, lineStart, nextSpace - lineStart))
				{
					do
					{
						nextSpace--;
					}
					while (width - 10 < font.substringWidth(text, lineStart, nextSpace - lineStart));
					lines[lineCount] = text.substring(lineStart, nextSpace);
					nextSpace--;
				}
				else
				{
					lines[lineCount] = text.substring(lineStart, nextSpace);
					// Only the first '~' in the emitted line is removed, so a line holding two
					// break markers keeps the second one.
					if ((markerIndex = lines[lineCount].indexOf('~')) != -1)
					{
						lines[lineCount] = new StringBuffer().append(lines[lineCount].substring(0, markerIndex)).append(lines[lineCount].substring(markerIndex + 1)).toString();
					}
				}
				// When lineCount reaches the capacity, the array is doubled before the next line is
				// written, so lines[lineCount] is always in bounds.
				if (++lineCount >= capacity)
				{
					String[] oldLines = new String[capacity];
					System.arraycopy(lines, 0, oldLines, 0, capacity);
					lines = new String[capacity *= 2];
					System.arraycopy(oldLines, 0, lines, 0, oldLines.length);
				}
				nextSpace++;
				lineStart = nextSpace;
			}
		} while (nextSpace < textLength);
		// The result is trimmed to exactly the number of lines produced; empty text still runs the
		// loop once and yields one empty line.
		String[] result = new String[lineCount];
		System.arraycopy(lines, 0, result, 0, lineCount);
		return result;
	}

	public final void keyPressed(int keyCode)
	{
		switch (this.screenState)
		{
			case 10:
				this.inputAccepted = handleTitleKey(keyCode);
				// When handleTitleKey returns false the screen stays in state 10.
				if (!this.inputAccepted) screenState = 10;
				repaint();
				break;

			case 2:
				if ((this.loadDifficultyOpen || this.settingsOpen || this.playDifficultyOpen) || this.stageSelectOpen)
				{
					if (this.playDifficultyOpen)
					{
						System.out.println("keypress=FE=");
						handlePlayDifficultyKey(keyCode);
					}
					else if (this.loadDifficultyOpen)
					{
						System.out.println("keypress=FE=");
						handleLoadDifficultyKey(keyCode);
					}
					else if (this.stageSelectOpen)
					{
						this.handleStageSelectKey(keyCode);
						System.out.println("ww");
					}
					else
					{
						System.out.println("erlse");
						handleSettingsKey(keyCode);
					}
				}
				else
				{
					// Soft key -7 leaves this screen for state 10 right away, before the exit
					// prompt is checked.
					if (keyCode == -7)
					{
						this.screenState = 10;
						return;
					}
					// The first -6 only arms mainMenuShown; after that every key goes to cursor
					// movement.
					if (!this.mainMenuShown)
					{
						if (keyCode == -6)
						{
							this.mainMenuShown = true;
						}
					}
					else
					{
						this.handleMainMenuKey(keyCode);
					}
				}
				break;

			case 6:
				break;

			case 7:
				if (keyCode == -7)
				{
					this.screenState = this.nextState;
				}
				break;

			case 3:
				// While the pause overlay is open, keys go to whichever dialog is open, checked in
				// the order play difficulty, load difficulty, stage select, then settings.
				if (this.pauseMenuOpen)
				{
					if ((this.loadDifficultyOpen || this.settingsOpen || this.playDifficultyOpen) || this.stageSelectOpen)
					{
						if (this.playDifficultyOpen) handlePlayDifficultyKey(keyCode);
						else if (this.loadDifficultyOpen) handleLoadDifficultyKey(keyCode);
						else if (this.stageSelectOpen) handleStageSelectKey(keyCode);
						else handleSettingsKey(keyCode);
					}
					else if (keyCode == -7)
					{
						this.pauseMenuOpen = false;
					}
					else if (this.shipDestroyed)
					{
						System.out.println("who am i=cl  ");
						handleMainMenuKey(keyCode);
					}
					else
					{
						handlePauseMenuKey(keyCode);
					}
					break;
				}
				this.lastKeyCode = keyCode;
				System.out.println(new StringBuffer().append("1-av=").append(keyCode).toString());
				// Game keys map both the navigation codes and the numeric keypad codes, for
				// example -5 or 53 both set fireHeld.
				switch (keyCode)
				{
					case -7:
						this.menuMusicPending = true;
						System.out.println("u rr don");
						this.pauseMenuOpen = true;
						// With shipDestroyed set the pause cursor starts on the second entry instead
						// of the first.
						if (this.shipDestroyed)
						{
							System.out.println("u rr don");
							this.menuCursor = 1;
							System.out.println("bb=1");
						}
						else
						{
							this.menuCursor = 0;
							System.out.println("bb=0");
						}
						break;
					case -5:
					case Canvas.KEY_NUM5:
						this.fireHeld = true;
						break;
					case -4:
					case Canvas.KEY_NUM6:
						this.moveRight = true;
						break;
					case -3:
					case Canvas.KEY_NUM4:
						this.moveLeft = true;
						break;
					case -2:
					case Canvas.KEY_NUM8:
						this.moveDown = true;
						break;
					case -1:
					case Canvas.KEY_NUM2:
						this.moveUp = true;
						break;
					case Canvas.KEY_NUM1:
						this.key1Pressed = true;
						break;
					case Canvas.KEY_NUM3:
						this.key3Pressed = true;
						break;
					default:
						break;
				}
				break;

			case 4:
				if (this.pauseMenuOpen)
				{
					if ((this.loadDifficultyOpen || this.settingsOpen || this.playDifficultyOpen) || this.stageSelectOpen)
					{
						if (this.playDifficultyOpen) handlePlayDifficultyKey(keyCode);
						else if (this.loadDifficultyOpen) handleLoadDifficultyKey(keyCode);
						else if (this.stageSelectOpen) handleStageSelectKey(keyCode);
						else handleSettingsKey(keyCode);
					}
					else
					{
						handlePauseMenuKey(keyCode);
					}
					break;
				}
				// Pause only opens here once stageTick is nonzero; the key is still recorded
				// in lastKeyCode either way.
				if (keyCode == -7 && this.stageTick != 0)
				{
					this.menuMusicPending = true;
					this.pauseMenuOpen = true;
					this.menuCursor = 0;
				}
				this.lastKeyCode = keyCode;
				System.out.println(new StringBuffer().append("av=").append(this.lastKeyCode).toString());
				this.tallyKeyPressed = true;
				break;

			case 8:
				if (keyCode == -7 || keyCode == -5)
				{
					this.screenState = this.nextState;
				}
				break;

			default:
				break;
		}
	}

	private void updateTitleCaptions()
	{
		switch (this.screenState)
		{
			case 10:
				// The START/EXIT captions are only set while no exit has been requested.
				if (!this.mainMenuShown)
				{
					setCaptionText("START", "EXIT");
				}
				break;
			default:
				break;
		}
	}

    /**
     * Chooses the soft-key labels for the current screenState and flags. A null label shows no
     * command, and states not listed keep whatever labels they already had.
     */
    private void updateSoftKeys() {
        switch (screenState) {
            case 1:
                setSoftKeyLabels(null, null);
                return;

            case 2:
                // Any label set here is overwritten below unless settingsOpen is true, so the
                // mainMenuShown check only matters in the options case.
                if (mainMenuShown) {
                    if (settingsOpen) {
                        setSoftKeyLabels("Change", "Back");
                    } else {
                        setSoftKeyLabels("Select", "Back");
                    }
                }
                if (!settingsOpen) {
                    setSoftKeyLabels("Select", "Back");
                    return;
                }
                return;

            case 3:
                if (pauseMenuOpen) {
                    if (settingsOpen) {
                        setSoftKeyLabels("Change", "Back");
                        return;
                    } else if (playDifficultyOpen || loadDifficultyOpen || stageSelectOpen) {
                        setSoftKeyLabels("Select", "Back");
                        return;
                    } else {
                        setSoftKeyLabels("Select", null);
                        return;
                    }
                } else {
                    if (shipDestroyed) {
                        setSoftKeyLabels(null, null);
                        return;
                    } else {
                        setSoftKeyLabels(null, null);
                        return;
                    }
                }

            case 4:
                if (pauseMenuOpen) {
                    if (settingsOpen) {
                        setSoftKeyLabels("Change", "Back");
                    } else {
                        setSoftKeyLabels("Select", "Back");
                    }
                    return;
                }
                // Levels above 10 offer Next, or Epilogue once gameCompleted is set; lower levels
                // offer Skip.
                if (resultStep > 10) {
                    if (gameCompleted) {
                        setSoftKeyLabels("Epilogue", "Menu");
                    } else {
                        setSoftKeyLabels("Next", "Menu");
                    }
                } else {
                    setSoftKeyLabels("Skip", "Menu");
                }
                return;

            case 6:
            case 7:
                setSoftKeyLabels(null, "Back");
                return;

            case 8:
                setSoftKeyLabels(null, "Back");
                return;

            case 10:
                setSoftKeyLabels("Select", null);
                return;
        }
    }

    /**
     * NUM2/NUM8 and the codes -1/-2 both just toggle difficultyCursor between 0 and 1, so either
     * direction gives the same result.
     */
    private void handlePlayDifficultyKey(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1:
                if (difficultyCursor == 0) {
                    difficultyCursor = 1;
                    System.out.println("up");
                    break;
                } else {
                    difficultyCursor = 0;
                    System.out.println("doun");
                }
                break;
            case Canvas.KEY_NUM8:
            case -2:
                if (difficultyCursor == 0) {
                    difficultyCursor = 1;
                    System.out.println("up");
                    break;
                } else {
                    difficultyCursor = 0;
                    System.out.println("doun");
                }
                break;

            case Canvas.KEY_NUM5:
            case -6:
            case -5:
                System.out.println("  vx(-5)2222222");

                // The chosen option is stored in saveData[2] before saveProgress runs;
                // handleStageSelectKey reads that byte to decide which bound applies.
                saveData[2] = (byte)difficultyCursor;
                saveProgress(0);
                screenState = 3;
                pauseMenuOpen = false;
                playDifficultyOpen = false;
                introRequested = true;
                break;

            case -7:
                playDifficultyOpen = false;
                break;
        }
        repaint();
    }

    /**
     * Wraps over 1..7: up from 1 gives 7 and down from 7 gives 1, so index 0 is unreachable by
     * moving. Back switches to state 10.
     */
    private void handleMainMenuKey(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1:
                menuCursor--;
                if (menuCursor == 0) {
                    menuCursor = 7;
                    return;
                }
                break;

            case Canvas.KEY_NUM8:
            case -2:
                menuCursor++;
                if (menuCursor == 8) {
                    menuCursor = 1;
                    return;
                }
                break;

            case Canvas.KEY_NUM5:
            case -6:
            case -5:
                activateMenuItem();
                break;

            case -7:
                System.out.println("i am back");
                screenState = 10;
                break;
        }
    }

    /**
     * Wraps over 0..7, unlike handleMainMenuKey, which wraps over 1..7 and can never land on 0. Back
     * only clears pauseMenuOpen here, while handleMainMenuKey switches to state 10.
     */
    private void handlePauseMenuKey(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1:
                menuCursor--;
                if (menuCursor == -1) {
                    menuCursor = 7;
                    return;
                }
                break;

            case Canvas.KEY_NUM8:
            case -2:
                menuCursor++;
                if (menuCursor == 8) {
                    menuCursor = 0;
                    return;
                }
                break;

            case Canvas.KEY_NUM5:
            case -6:
            case -5:
                activateMenuItem();
                break;

            case -7:
                pauseMenuOpen = false;
                break;
        }
    }

    /**
     * Indexes 3 and 4 store the current state in nextState before switching, so those screens have
     * a state to return to; index 6 switches to 7 without storing one.
     */
    private void activateMenuItem() {
        if (menuCursor == 0) {
            pauseMenuOpen = false;
            playSound(1);
            return;
        }
        if (menuCursor == 1) {
            gameMusicPending = true;
            openPlayDifficultyDialog();
            return;
        }
        if (menuCursor == 2) {
            gameMusicPending = true;
            difficultyCursor = 0;
            loadDifficultyOpen = true;
            return;
        }
        if (menuCursor == 3) {
            instructionsShown = false;
            nextState = screenState;
            screenState = 6;
            return;
        }
        if (menuCursor == 4) {
            nextState = screenState;
            screenState = 8;
            return;
        }
        if (menuCursor == 5) {
            settingsCursor = 0;
            settingsOpen = true;
            return;
        }
        if (menuCursor == 6) {
            aboutShown = false;
            screenState = 7;
            return;
        }
        // The player is stopped before the MIDlet is destroyed. Any exception from the state
        // check, including a null player, is swallowed so that shutdown still proceeds.
        if (menuCursor == 7) {
            try {
                if (currentPlayer.getState() == Player.STARTED) {
                    System.out.println("elseelseelseelseelseelse");
                    stopSound(musicTrack);
                }
            } catch (Exception ignored) {
            }
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
        }
    }

    private void openPlayDifficultyDialog() {
        difficultyCursor = 0;
        playDifficultyOpen = true;
    }

    /**
     * Like handlePlayDifficultyKey, but selecting opens the submenu with its cursor reset to 0 instead of
     * switching screens.
     */
    private void handleLoadDifficultyKey(int keyCode) {

        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1:
                if (difficultyCursor == 0) {
                    difficultyCursor = 1;
                } else {
                    difficultyCursor = 0;
                }
                break;
            case Canvas.KEY_NUM8:
            case -2:
                if (difficultyCursor == 0) {
                    difficultyCursor = 1;
                } else {
                    difficultyCursor = 0;
                }
                break;
            case Canvas.KEY_NUM5:
            case -6:
            case -5:
            {
                System.out.println(" wq(-5)");
                saveData[2] = (byte)difficultyCursor;
                saveProgress(0);
                loadDifficultyOpen = false;
                stageSelectOpen = true;
                System.out.println("  cw=true");
                // Resets the cursor so it starts inside 0..lastStageIndex whatever bound the new mode uses.
                stageCursor = 0;
            }
            break;

            case -7:
                loadDifficultyOpen = false;
                break;
        }

    }

    /**
     * Up and down wrap over 0..lastStageIndex inclusive, so lastStageIndex is the last index, not a count. With
     * lastStageIndex = 3, up from 0 gives 3 and down from 3 gives 0. If lastStageIndex is negative, moving down
     * never reaches lastStageIndex + 1 and stageCursor keeps climbing.
     */
    private void handleStageSelectKey(int keyCode) {
        byte lastStageIndex;
        System.out.println("i1=" + keyCode);
        // the highest selectable index depends on the chosen mode
        if (saveData[2] == 0) {
            lastStageIndex = saveData[0];
        } else {
            lastStageIndex = saveData[3];
        }
        currentValue = lastStageIndex;
        System.out.println("j1=" + lastStageIndex);
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1:
                stageCursor--;
                if (stageCursor == -1) {
                    stageCursor = lastStageIndex;
                    return;
                }
                break;
            case Canvas.KEY_NUM8:
            case -2:
                stageCursor++;
                if (stageCursor == lastStageIndex + 1) {
                    stageCursor = 0;
                    return;
                }
                break;
            case Canvas.KEY_NUM5:
            case -6:
            case -5:
            {
                if (gameMusicPending) {
                    playSound(1);
                    gameMusicPending = false;
                }
                System.out.println("bn=" + stageCursor);
                // Index 0 only closes the submenu; any higher index also switches to state 3 and
                // sets pendingNextStage.
                if (stageCursor > 0) {
                    screenState = 3;
                    pendingNextStage = true;
                    pauseMenuOpen = false;
                }
                stageSelectOpen = false;
            }
                // Returns rather than breaks, the same as a wrap, so this handler never reaches a
                // shared tail after the switch.
                return;

            case -7:
                stageSelectOpen = false;
                break;
        }
    }

    /**
     * Only settingsCursor 0, the sound toggle, has an action. The setting is saved only on states 2
     * and 3; elsewhere it changes for this session alone.
     */
    private void handleSettingsKey(int keyCode) {
        System.out.println("we(-5)");
        switch (keyCode) {
            case Canvas.KEY_NUM5:
            case -6:
            case -5:
                switch (settingsCursor) {
                    case 0:
                        soundEnabled = !soundEnabled;
                        if (screenState == 2 || screenState == 3) {
                            try {
                                byte[] bytes = null;
                                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                                DataOutputStream dataStream = new DataOutputStream(byteStream);
                                try {
                                    dataStream.writeBoolean(soundEnabled);
                                } catch (Exception exception) {
                                }
                                bytes = byteStream.toByteArray();
                                // The store holds one record, the sound flag; the first save adds
                                // it and later saves overwrite record id 1.
                                RecordStore store = RecordStore.openRecordStore("Digeebird", true);
                                System.out.println("total record : " + store.getNumRecords());
                                if (store.getNumRecords() == 0) {
                                    store.addRecord(bytes, 0, bytes.length);
                                } else {
                                    store.setRecord(1, bytes, 0, bytes.length);
                                }
                                // Errors while closing are swallowed so that playback below still
                                // runs after the record is written.
                                try {
                                    byteStream.flush();
                                    byteStream.close();
                                    store.closeRecordStore();
                                } catch (Exception exception1) {
                                }
                                if (soundEnabled) {
                                    playSound(musicTrack);

                                } else {
                                    try {
                                        if (currentPlayer.getState() == Player.STARTED) {
                                            playSound(musicTrack);

                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            } catch (RecordStoreException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                return;

            case -7:
                settingsOpen = false;
                break;
        }
    }

    public final void keyRepeated(int keyCode) {
    }

    /**
     * Clears the flag that matches the released key; the numeric codes 49..56 are the ASCII digit
     * keys, and the negative codes are the usual navigation keys.
     */
    public final void keyReleased(int keyCode) {
        System.out.println("int i=" + keyCode);
        switch (keyCode) {
            default:
                break;

            case -1:
            case Canvas.KEY_NUM2:
                moveUp = false;
                break;

            case Canvas.KEY_NUM1:
                key1Pressed = false;
                break;

            case -2:
            case Canvas.KEY_NUM8:
                moveDown = false;
                break;

            case -3:
            case Canvas.KEY_NUM4:
                moveLeft = false;
                break;

            case -4:
            case Canvas.KEY_NUM6:
                moveRight = false;
                break;

            case Canvas.KEY_NUM3:
                key3Pressed = false;
                break;

            // Releasing fire ends the held action and also sets fireReleased and resets chargeLevel to
            // 0.
            case -5:
            case Canvas.KEY_NUM5:
                fireHeld = false;
                directionHeld = false;
                fireReleased = true;
                chargeLevel = 0;
                break;
        }
        // Runs on every release, including keys the switch does not handle.
        lastKeyCode = tileSize;
    }
}
