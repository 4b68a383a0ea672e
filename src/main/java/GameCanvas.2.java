import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public int screenWidth = 640;
	public int startY = 50;
	public int scrollOffset = -10;
	public int screenWidth2 = 360;
	public int gameAreaHeight = 600;
	public int menuX = 116;
	public int menuY = 215;
	public int menuWidth = 138;
	public int baseY = 50;
	public int bottomMenuX = 116;
	public int cameraOffsetY = 240;
	public int barOffsetX = 50;
	public int bottomSpriteY = 440;
	public int bottomSpriteX = 0;
	public int groundY = 400;
	public int homeWidth = 60;
	public int homeHeight = 60;
	public int controlX = 70;
	public int fireY = 508;
	public int hintY = 158;
	public int footerY = 440;
	public int buttonHeight = 68;
	public int controlHeight = 68;
	public int controlGap = 68;
	public int cornerWidth = 63;
	public int cornerX = 300;
	public int cornerY = 590;
	public int bossOffsetScale = 48;
	public String headline;
	public String rightLabel;
	public String captionLine1;
	public String captionLine2;
	public boolean pendingNextStage;
	public boolean introDone;
	public boolean paused;
	public boolean gameOver;
	public int screenState;
	public int nextState;
	public String[] storyLines;
	public int elapsedTicks;
	public boolean hitFlag;
	public int frameCounter;
	public int fadeStep;
	public boolean key1Pressed;
	public boolean autoFire;
	public boolean key3Pressed;
	public boolean key4Pressed;
	public boolean fireHeld;
	public boolean key6Pressed;
	public boolean moveDown;
	public int collectedCount;
	public boolean actionHeld;
	public int ammo;
	public boolean bombReady;
	public int bombTimer;
	public boolean bombActive;
	public boolean boosting;
	public int fadeTimer;
	public boolean ballLaunched;
	public boolean bossEntering;
	public boolean bossLeaving;
	public int blinkCounter;
	public int animFrame;
	public int menuCursor;
	public int optionCount;
	public int lastOption;
	public boolean dragging;
	public boolean inSubmenu;
	public boolean inOptions;
	public int energyLevel;
	public boolean chargeStarted;
	public boolean alarmActive;
	public boolean checkpointSet;
	public int coinCount;
	public int bonusTimer;
	public int continueCount;
	public int dialogMode;
	public boolean bossDefeated;
	public int savedState;
	public boolean cheatEnabled;
	public boolean barrierOn;
	public boolean canContinue;
	public Sprite player;
	public Sprite[] enemies;
	public Sprite[] bullets;
	public Sprite[] effects;
	public Sprite[] effectSprites;
	public boolean endlessMode;
	public int deathFrames;
	public boolean bossDying;
	public boolean canShoot;
	public boolean canMove;
	public boolean hasBombs;
	public boolean exitRequested;
	public boolean inHelp;
	public boolean bossDefeated2;
	public Sprite[] particles;
	public boolean confirmOpen;
	public boolean busy;
	public byte[] saveData;
	public static boolean helpShown;
	public static boolean debugMode = false;
	public String[] dialogueBeforeBattle;
	public String[] dialogueAfterBattle;
	public String[] dialogueFinal;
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
	public boolean running;
	public int[] highScores;
	private int charIndex;
	private byte keyRepeat;
	private int frameIndex;
	public int barFrame;
	public int barWidth;
	public int flashFrame;
	public int animPhase;
	public boolean blinkOn;
	public boolean inputAccepted;
	public Image backgroundImage2;
	public Image cursorImageB;
	public Image logoImage;
	public Image buttonImage;
	public Image buttonImageAlt;
	public Image bonusImage1;
	public Image bonusImage2;
	public int menuCount;
	private int frameCounter3;
	public int[] pointerStates;
	private boolean gameOver2;
	private boolean introPending;
	private boolean pendingReset;
	public int lastPointerY;
	public boolean dragFlag;
	public int animFrame2;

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
		// Face 0 and style 0 give the plain system font. Sizes 8, 0 and 16 are the MIDP small,
		// medium and large constants, and style 1 is bold.
		smallFont = Font.getFont(0, 0, 8);
		mediumFont = Font.getFont(0, 0, 0);
		largeFont = Font.getFont(0, 0, 16);
		boldLargeFont = Font.getFont(0, 1, 16);
		animPhase = 0;
		blinkOn = false;
		inputAccepted = false;
		backgroundImage2 = null;
		cursorImageB = null;
		logoImage = null;
		buttonImage = null;
		buttonImageAlt = null;
		bonusImage1 = null;
		bonusImage2 = null;
		frameCounter3 = 0;
		pointerStates = new int[]{0, 0, 0, 0};
		gameOver2 = true;
		introPending = true;
		pendingReset = true;
		animFrame2 = 0;
		// Full-screen mode is switched on before any layout field is read, so the hard-coded
		// coordinates below apply to the whole display.
		setFullScreenMode(true);
		headline = null;
		rightLabel = null;
		captionLine1 = null;
		captionLine2 = null;
		pendingNextStage = false;
		introDone = false;
		paused = false;
		gameOver = false;
		screenState = 0;
		nextState = 0;
		storyLines = null;
		elapsedTicks = 0;
		hitFlag = false;
		frameCounter = 0;
		fadeStep = 0;
		key1Pressed = false;
		autoFire = false;
		key3Pressed = false;
		key4Pressed = false;
		fireHeld = false;
		key6Pressed = false;
		moveDown = false;
		collectedCount = 0;
		actionHeld = false;
		ammo = 0;
		bombReady = false;
		bombTimer = 0;
		bombActive = false;
		boosting = false;
		fadeTimer = 0;
		ballLaunched = false;
		bossEntering = false;
		bossLeaving = false;
		blinkCounter = 0;
		animFrame = 0;
		menuCursor = 1;
		optionCount = 1;
		lastOption = 0;
		inSubmenu = false;
		inOptions = false;
		energyLevel = 0;
		chargeStarted = false;
		alarmActive = false;
		checkpointSet = false;
		coinCount = 0;
		bonusTimer = 0;
		continueCount = 0;
		dialogMode = 0;
		bossDefeated = false;
		savedState = 0;
		cheatEnabled = false;
		barrierOn = false;
		canContinue = false;
		player = null;
		enemies = null;
		bullets = null;
		effects = null;
		effectSprites = null;
		endlessMode = false;
		deathFrames = 0;
		bossDying = false;
		canShoot = false;
		canMove = false;
		hasBombs = false;
		exitRequested = false;
		inHelp = false;
		bossDefeated2 = false;
		particles = null;
		confirmOpen = false;
		busy = false;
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
		charIndex = 0;
		keyRepeat = 0;
		frameIndex = 0;
		barFrame = 0;
		barWidth = 0;
		flashFrame = 0;
		this.midlet = midlet;
		for (int i = 0; i < 6; i++) {
			// Six off-screen buffers of screenWidth2 by bossOffsetScale * 3 pixels, 360 by 144
			// with the defaults. They are sized here because field initialisers have already run,
			// so changing either field's default changes every buffer.
			this.bgFrames[i] = Image.createImage(this.screenWidth2, this.bossOffsetScale * 3);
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
			// pointerStates holds four entries, so menuCount must stay at 4 or less or this loop
			// throws.
			for (int i = 0; i < menuCount; i++) {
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
				// Menu rows cannot be chosen while a dialog, submenu, options page or busy state
				// is open.
				if (this.busy || this.inOptions || confirmOpen || inSubmenu) {
					break;
				}
				// Rows are baseY (50) pixels tall from menuY (215): row 1 is 215..265, row 2 is
				// 265..315, and so on up to row 7, all within x 116..254. The bounds are strict,
				// so a tap exactly on a row edge selects nothing.
				if (x > menuX && x < menuX + menuWidth && y > menuY && y < menuY + baseY) {
					this.menuCursor = 1;
					helpShown = false;
					debugMode = false;
				} else if (x > menuX && x < menuX + menuWidth && y > menuY + baseY && y < menuY + baseY * 2) {
					this.menuCursor = 2;
					debugMode = false;
					helpShown = false;
				} else if (x > menuX && x < menuX + menuWidth && y > menuY + baseY * 2 && y < menuY + baseY * 3) {
					this.menuCursor = 3;
					debugMode = false;
					helpShown = false;
				} else if (x > menuX && x < menuX + menuWidth && y > menuY + baseY * 3
						&& y < menuY + baseY * 4) {
					this.menuCursor = 4;
					debugMode = false;
					helpShown = false;
				} else if (x > menuX && x < menuX + menuWidth && y > menuY + baseY * 4
						&& y < menuY + baseY * 5) {
					// From row 5 down, debugMode is left as it was. Rows 6 and 7 also leave
					// helpShown unchanged.
					this.menuCursor = 5;
					helpShown = false;
				} else if (x > menuX && x < menuX + menuWidth && y > menuY + baseY * 5
						&& y < menuY + baseY * 6) {
					this.menuCursor = 6;
				} else if (x > menuX && x < menuX + menuWidth && y > menuY + baseY * 6
						&& y < menuY + baseY * 7) {
					this.menuCursor = 7;
				}
				break;

			// In-game buttons, using the defaults. The left button covers x 70..138, y 508..576.
			// The right button sits one gap further over at x 206..274. The autoFire and moveDown
			// pads share x 158..226, at y 440..508 and y 576..644. The corner is x 0..63 below y
			// 590, and the home button is x 0..60, y 400..460.
			case 3:
				if (x > this.controlX && x < this.controlX + this.controlHeight && y > this.fireY
						&& y < this.fireY + this.buttonHeight) {
					this.key4Pressed = true;
				} else if (x > (this.controlX + this.controlHeight) + this.controlGap
						&& x < (this.controlX + this.controlHeight * 2) + this.controlGap && y > this.fireY
						&& y < this.fireY + this.buttonHeight) {
					this.key6Pressed = true;
				} else if (x > this.hintY && x < this.hintY + this.buttonHeight && y > this.footerY
						&& y < this.footerY + this.controlHeight) {
					this.autoFire = true;
				} else if (x > this.hintY && x < this.hintY + this.buttonHeight
						&& y > this.footerY + this.controlHeight + this.controlGap
						&& y < this.footerY + this.controlHeight * 2 + this.controlGap) {
					this.moveDown = true;
				} else if (x > 0 && x < this.cornerWidth && y > this.cornerY) {
					this.fireHeld = true;
				} else if (x > this.bottomSpriteX && x < this.bottomSpriteX + this.homeWidth && y > this.groundY
						&& y < this.groundY + this.homeHeight) {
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
		if(key4Pressed) {
			key4Pressed = false;
		} else if(key6Pressed){
			key6Pressed = false;
		}else if(autoFire) {
			autoFire = false;
		}else if(moveDown) {
			moveDown = false;
		}
		
		// Any release with positive coordinates also sends a release of key -5.
		if (x > 0 && y > 0) {
			keyReleased(-5);
		} else if (x > bottomSpriteX && x < bottomSpriteX + homeWidth && y > groundY && y < groundY + homeHeight) {
			key3Pressed = false;
		}

		switch (this.screenState) {
		case 0:
		case 1:
		case 10:
			// The two bottom buttons start two bar heights below menuY: 315..365 and 365..415 with
			// the defaults, across x 116..254.
			int rowY = menuY + barOffsetX * 2;
			if (x > bottomMenuX && x < bottomMenuX + menuWidth && y > rowY && y < rowY + barOffsetX) {
				// Key -5 is sent first, then the screen moves to state 2 with the cursor on the
				// first item.
				keyPressed(-5);
				this.screenState = 2;
				menuCursor = 1;
			} else if (x > bottomMenuX && x < bottomMenuX + menuWidth && y > rowY + barOffsetX && y < rowY + barOffsetX * 2) {
				keyPressed(-5);
				// The cursor is set to item 7 before activateMenuItem runs, so that item is the
				// one activated.
				menuCursor = 7;
				activateMenuItem();
			}
			handleBottomLeftTap(x, y);
			break;
		case 2:
			onMenuTap(x, y);
			// The corner tap is skipped only when helpShown and debugMode are both set.
			if(helpShown) {
				if(!debugMode)
				handleCornerTap(x, y);
			} else {
				handleCornerTap(x, y);
			}
			handleBottomLeftTap(x, y);
			break;
		case 3:
			// Taps during play only reach the menu handlers while dragging is set. canContinue
			// chooses which handler gets them.
			if (this.dragging) {
				if (this.canContinue) {
					this.onMenuTap(x, y);
				} else {
					this.onMenuTapWithContinue(x, y);
				}
			}
			handleBottomLeftTap(x, y);
			// falls through
		case 7:
		case 8:
			this.handleCornerTap(x, y);
			break;
		case 4:
			handleCornerTap(x, y);
			handleBottomLeftTap(x, y);
			break;
		case 6:
			handleCornerTap(x, y);
			break;
		}
	}

	/**
	 * A release right of cornerX (300) and below cornerY (590) sends key -7.
	 */
	private void handleCornerTap(int x, int y) {
		if (x > cornerX && y > cornerY) {
			this.keyPressed(-7);
		}
	}

	/**
	 * A release inside x 0..63 and below cornerY (590) sends key -6. This is the same area that
	 * sets fireHeld on a press during play.
	 */
	private void handleBottomLeftTap(int x, int y) {
		if (x > 0 && x < cornerWidth && y > cornerY) {
			this.keyPressed(-6);
		}
	}

}
