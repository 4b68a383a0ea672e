import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas
extends Canvas
implements Runnable {
    public int screenWidth = 360;
    public int screenHeight = 640;
    public int headerHeight = 50;
    public int lineSpacing = 16;
    public int textPadding = 6;
    public int titleOffsetY = -10;
    public int titleMarginX = 50;
    public int logoStartY = -110;
    public int logoTargetY = -80;
    public int menuLeft = 40;
    public int menuTop = 72;
    public int listLeft = 40;
    public int listTop = 74;
    public int rowHeight = 48;
    public int iconSize = 36;
    public int iconPadding = 8;
    public int viewWidth = 360;
    public int viewHeight = 640;
    public int softkeyY = 600;
    public int dialogLeft = 116;
    public int dialogTop = 215;
    public int dialogWidth = 138;
    public int dialogHeight = 50;
    public int buttonLeft = 116;
    public int buttonTop = 190;
    public int buttonWidth = 240;
    public int scrollStep = 2;
    public int scrollSpeed = 3;
    public int loadingBarWidth = 150;
    public int loadingBarLeft = 0;
    public int loadingBarTop = 50;
    public int loadingBarMax = 100;
    public int cloudStartY = -50;
    public int cloudSpacing = 90;
    public int playerStartY = 440;
    public int playerMinX = 0;
    public int playerMaxY = 400;
    public int playerWidth = 60;
    public int playerHeight = 60;
    public int enemyWidth = 70;
    public int hudTop = 508;
    public int hudCenterX = 158;
    public int hudBarWidth = 440;
    public int bonusWidth = 68;
    public int bonusHeight = 68;
    public int bonusSpacing = 68;
    public static int bottomLimit = 610;
    public int bossWidth = 140;
    public int bossSpeed = 10;
    public int bossLimitY = 400;
    public int bossHealth = 500;
    public int bossFireDelay = 20;
    public int bossAttackInterval = 200;
    public int rightEdge = 358;
    public int bottomEdge = 634;
    public int shopTop = 420;
    public int shopItemHeight = 63;
    public int shopWidth = 300;
    public int shopBottom = 590;
    public int playerSpeedStep = 1;
    public int hpBarLeft = 310;
    public int hpBarTop = 625;
    public int hpBarMin = 0;
    public int lifeCount = 1;
    public int bombCount = 1;
    public int scoreLeft = 310;
    public int scoreTop = 405;
    public int bombIconSize = 32;
    public int bombIconLeft = 70;
    public int bombIconOffset = -10;
    public int flashTimer = 0;
    public int centerTextY = 170;
    public int statusTop = 405;
    public int statusHeight = 48;
    public int explosionDuration = 100;
    public int frameDelay = 30;
    public int groundY = 610;
    public int pickupLimitY = 610;
    public int pickupSize = 40;
    public int pickupLeft = 220;
    public int pickupTop = 30;
    public int pickupInterval = 60;
    public int maxPickups = 5;
    public int powerUpDuration = 100;
    public int titleLeft = 134;
    public int titleTop = 540;
    public int panelWidth = 360;
    public int panelHeight = 648;
    public int panelTop = 440;
    public int panelBottom = 445;
    public int panelLeft = 264;
    public int arrowWidth = 60;
    public int arrowTop = 280;
    public int arrowHeight = 70;
    public int arrowSpacing = 70;
    public int centerX = 180;
    public int resultTop = 105;
    public int resultSpacing = 50;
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
    public final int[] stageMidpointTimes = {934, 980, 1050};
    public final int[] stageSupplyTimes = {671, 710, 800};
    public final int[] stageSupplyOffsets = {61, 62, 60};
    public final int[] stageEndTimes = {1900, 1870, 2020};
    public final int[] stageBossTimes = {1629, 1631, 1920};
    public final int[] stageBossOffsets = {140, 140, 145};
    public String titleText;
    public String messageText;
    public String promptText;
    public String statusText;
    public boolean paused;
    public boolean gameOver;
    public boolean stageCleared;
    public boolean bossActive;
    public int stage;
    public int difficulty;
    public String[] textLines;
    public int textLineCount;
    public int textScroll;
    public int[] highScores;
    public int score;
    public boolean newHighScore;
    public int lives;
    public int bombs;
    public boolean firing;
    public boolean movingLeft;
    public boolean movingRight;
    public boolean movingUp;
    public boolean movingDown;
    public boolean bombPressed;
    public boolean selectPressed;
    public int menuIndex;
    public boolean menuVisible;
    public int gameState;
    public int previousState;
    public boolean loading;
    public int loadProgress;
    public boolean soundOn;
    public boolean musicLoaded;
    public int playerX;
    public int playerY;
    public int playerSpeed;
    public boolean invincible;
    public boolean shieldActive;
    public boolean powerUpActive;
    public int invincibleTimer;
    public int shieldTimer;
    public int powerUpTimer;
    public int weaponLevel;
    public int fireCooldown;
    public boolean bossWarning;
    public boolean bossDefeated;
    public boolean bossEntering;
    public int bossX;
    public boolean bossMovingRight;
    public boolean bossFiring;
    public boolean bossHit;
    public int bossY;
    public int bossHp;
    public int bossAttackTimer;
    public int[] enemyXs;
    public int[] enemyYs;
    public int spawnIndex;
    public int stageTime;
    public int backgroundY;
    public int backgroundSpeed;
    public int cloudX;
    public int cloudY;
    public int explosionX;
    public int explosionY;
    public int explosionFrame;
    public int flashCounter;
    public int shakeTimer;
    public int shakeIndex;
    public int comboCount;
    public int comboTimer;
    public int killCount;
    public int bonusScore;
    public boolean comboActive;
    public int pickupTimer;
    public boolean pickupVisible;
    public boolean pickupTaken;
    public boolean autoFire;
    public GameObject playerObject;
    public GameObject[] enemyObjects;
    public GameObject[] playerBullets;
    public GameObject[] enemyBullets;
    public GameObject[] explosionObjects;
    public int explosionCount;
    public boolean screenFlash;
    public int flashDuration;
    public boolean vibrating;
    public int vibrationTimer;
    public int messageTimer;
    public int messageX;
    public int messageY;
    public int countdown;
    public int tick;
    public int animFrame;
    public int animDelay;
    public int cursorBlink;
    public int scrollOffset;
    public int selectedItem;
    public int itemCount;
    public boolean confirmVisible;
    public boolean confirmResult;
    public int confirmIndex;
    public int settingsIndex;
    public int stageSelectIndex;
    public boolean saveExists;
    public boolean savePending;
    public boolean loadPending;
    public int savedStage;
    public int savedScore;
    public boolean continueAvailable;
    public int continueCount;
    public boolean helpVisible;
    public GameObject[] pickupObjects;
    public int pickupCount;
    public boolean aboutVisible;
    public boolean scoresVisible;
    public byte[] saveData;
    public int saveLength;
    public int recordId;
    public int readOffset;
    public int savedLives;
    public int savedBombs;
    public int savedWeapon;
    public int savedTime;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled = false;
    public final short[] shakeOffsets = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};
    // Per-stage sequences, each terminated by 8.
    public static final byte[][] stageSpawnTypes;
    public String[] instructionLines;
    public String[] aboutLines;
    public String[] scoreLines;
    public static Player[] soundPlayers;
    public InputStream soundStream;
    private Image[] bufferImages;
    private Graphics[] bufferGraphics;
    public final Font smallFont;
    public final Font mediumFont;
    public final Font largeFont;
    public final Font titleFont;
    public int fontHeight;
    public Image[] images;
    private NationOnFire midlet;
    private Thread gameThread;
    public boolean running;
    public int frameCount;
    public RecordStore recordStore;
    public int menuScroll;
    public int pressedKey;
    public int keyState;
    public int lastKey;
    public int keyHoldTime;
    public int touchX;
    public int touchY;
    public int dragStartX;
    public int dragStartY;
    public int dragDistance;
    public int[] savedValues;
    public static final String[] mainMenuLabels;
    public static final String[] resumeMenuLabels;
    public static final String[] difficultyLabels;
    public static final String[] stageSelectLabels;
    public static final String[] soundOnLabels;
    public static final String[] soundOffLabels;
    private int sleepTime;
    private byte soundIndex;
    private int volume;
    public int introTimer;
    public int introStep;
    public int fadeLevel;
    public int fadeStep;
    public boolean fadingIn;
    public boolean fadingOut;
    public Image splashImage;
    public Image logoImage;
    public int logoY;
    public Image menuBackgroundImage;
    public Image menuCursorImage;
    public Image buttonImage;
    public Image dialogImage;
    public Image hudImage;
    private Image loadingImage;
    private Player musicPlayer;
    private boolean musicPlaying;
    public int musicIndex;
    private boolean musicPaused;
    private Image lifeImage;
    private Image bombImage;
    private Image scoreImage;
    private Image stageImage;
    private Image warningImage;
    private int warningTimer;
    public int[] starPositions;
    private Image bossImage;
    private Image gameOverImage;
    private Image victoryImage;
    private Image pauseImage;
    private boolean gameOverShown;
    private boolean victoryShown;
    private boolean pauseShown;
    private Image backgroundImage;
    public int resultTimer;
    public boolean resultShown;
    public boolean scoreSaved;
    public boolean touchActive;
    public boolean touchReleased;
    public boolean exitRequested;
    public int resultScore;
    public int resultBonus;
    public int resultTotal;

    static {
        byte[][] altStageSpawnTypes = {{0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 2, 2, 0, 0, 0, 2, 2, 2, 2, 2, 1, 2, 2, 2,
                1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 8},
                {0, 1, 1, 1, 2, 2, 1, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 2, 2, 2, 2, 2, 0, 0, 0, 2, 2, 2, 8},
                {0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 2, 2, 8}};
        stageSpawnTypes = new byte[][]{{0, 0, 0, 0, 1, 0, 0, 0, 1, 1, 2, 2, 1, 1, 2, 2, 0, 0, 2, 2, 2, 2, 1, 2, 2, 1, 1, 2, 2, 2, 1,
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
        resumeMenuLabels = new String[]{"Continue", "Play", "Load", "Instructions", "Score", "Settings", "About", "Quit"};
        difficultyLabels = new String[]{"Easy Mode", "Hard Mode"};
        stageSelectLabels = new String[]{"Menu", "Stage 1", "Stage 2", "Stage 3"};
        soundOnLabels = new String[]{"Sound On"};
        soundOffLabels = new String[]{"Sound Off"};
    }
}
