import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	public int screenWidth = 640;
	public int startY = 50;
	public int offsetY = 16;
	public int stepY = 6;
	public int scrollOffset = -10;
	public int cellSize = 40;
	public int buttonHeight = 72;
	public int bottomRowY = 74;
	public int birdSize = 48;
	public int frameSize = 36;
	public int padding = 8;
	public int screenWidth2 = 360;
	public int screenHeight = 640;
	public int gameAreaHeight = 600;
	public int barOffsetY = 100;
	public int minY = -50;
	public int hudMargin = 90;
	public int bottomSpriteY = 440;
	public int bottomSpriteX = 0;
	public int groundY = 400;
	public int homeWidth = 60;
	public int homeHeight = 60;
	public int controlX = 70;
	public int fireY = 508;
	public int hintY = 158;
	public int footerY = 440;
	public int endingX = 170;
	public int endingY = 405;
	public int bossOffsetScale = 48;
	public int barY = 610;
	public int statusY = 610;
	public int iconX = 70;
	public int iconRightX = 70;
	public int iconY = 180;
	public boolean gameOver;
	public int screenState;
	public int nextState;
	public int pendingCount;
	public int[] bonusCounts;
	public int eventCode;
	public boolean hitFlag;
	public boolean key1Pressed;
	public boolean autoFire;
	public boolean key3Pressed;
	public boolean key4Pressed;
	public boolean fireHeld;
	public boolean key6Pressed;
	public boolean moveDown;
	public int collectedCount;
	public boolean bombReady;
	public boolean bombActive;
	public boolean boosting;
	public int gameMode;
	public int fadeTimer;
	public int bossTimer;
	public boolean ballLaunched;
	public boolean bossEntering;
	public boolean bossLeaving;
	public int blinkCounter;
	public int animFrame;
	public int menuCursor;
	public boolean dragging;
	public boolean inSubmenu;
	public boolean inOptions;
	public int energyLevel;
	public boolean chargeStarted;
	public boolean bossMode;
	public boolean checkpointSet;
	public int bulletIndex;
	public int[] formationIndex;
	public int[] enemyIndexList;
	public int currentIndex;
	public int coinCount;
	public int barIndex;
	public int bonusTimer;
	public int continueCount;
	public boolean cheatEnabled;
	public boolean barrierOn;
	public boolean canContinue;
	public Sprite player;
	public Sprite[] enemies;
	public Sprite[] bullets;
	public Sprite[] effects;
	public Sprite[] effectSprites;
	public boolean endlessMode;
	public boolean bossDying;
	public int bossHitTimer;
	public int comboIndex;
	public int enemiesTotal;
	public int enemiesKilled;
	public boolean canShoot;
	public boolean canMove;
	public int bossIndex;
	public boolean hasBombs;
	public boolean exitRequested;
	public int alarmFrame;
	public boolean bossDefeated2;
	public Sprite[] particles;
	public boolean confirmOpen;
	public boolean busy;
	public byte[] saveData;
	public Image[] images;
	public int barFrame;
	public int barWidth;
	public int flashFrame;
	public boolean inputAccepted;
	private Image buttonOkImage;
	private Image buttonLeftImage;
	private Image buttonRightImage;
	private Image buttonBackImage;
	private Image buttonNextImage;
	private boolean pausePressed;
	public boolean leftHeld;
	public boolean rightHeld;
	public boolean fireHeld2;

	private void drawEffects(Graphics galaxyG)
	{
		// Only the first 40 effect slots are scanned, matching the 40 slots that startLevel
		// clears.
		for (currentIndex = 0; currentIndex < 40; currentIndex++)
		{
			if (!effects[currentIndex].active)
			{
				continue;
			}
			switch (effects[currentIndex].type)
			{
				case 0:
					galaxyG.drawImage(images[75], effects[currentIndex].x - 8, effects[currentIndex].y - 8, 0);
					break;
				case 1:
					galaxyG.drawImage(images[102], effects[currentIndex].x - 8, effects[currentIndex].y - 8, 0);
					break;
				case 2:
					galaxyG.drawImage(images[76], effects[currentIndex].x - 4, effects[currentIndex].y - 4, 0);
					break;
				case 3:
					// This effect alternates between two renderings every two frames and advances
					// its own frame counter here, so drawing also steps its animation.
					if (effects[currentIndex].frame % 4 < 2) galaxyG.drawImage(images[77], effects[currentIndex].x - 8, effects[currentIndex].y - 8, 0);
					else drawSpriteIndex(galaxyG, 77, effects[currentIndex].x - 8, effects[currentIndex].y - 8);
					effects[currentIndex].frame++;
					break;
				case 4:
				case 10:
					if (!effects[currentIndex].done)
					{
						drawEffect(galaxyG, 84, 8, effects[currentIndex].data);
						break;
					}
					// After an effect is marked done it plays a 12-step explosion, one step per
					// draw, then frees its slot; boundary ages 4 and 8 draw two frames over each
					// other.
					effects[currentIndex].age++;
					if (0 <= effects[currentIndex].age && effects[currentIndex].age <= 4) galaxyG.drawImage(images[38], effects[currentIndex].x - 8, effects[currentIndex].y - 8, 0);
					if (4 <= effects[currentIndex].age && effects[currentIndex].age <= 8) galaxyG.drawImage(images[39], effects[currentIndex].x - 8, effects[currentIndex].y - 8, 0);
					if (8 <= effects[currentIndex].age && effects[currentIndex].age <= 12) galaxyG.drawImage(images[40], effects[currentIndex].x - 8, effects[currentIndex].y - 8, 0);
					if (effects[currentIndex].age >= 12) effects[currentIndex].active = false;
					break;
				case 5:
					if (!effects[currentIndex].done)
					{
						if (effects[currentIndex].data < 9)
						{
							drawTile(galaxyG, 108, effects[currentIndex].data, effects[currentIndex].x - 16, effects[currentIndex].y - 16);
							break;
						}
						// Data values from 0 to 8 pick a tile; 9 uses image 110 and anything
						// higher uses image 111.
						galaxyG.drawImage(images[effects[currentIndex].data != 9 ? 111 : 110], effects[currentIndex].x - 16, effects[currentIndex].y - 16, 0);
						break;
					}
					effects[currentIndex].age++;
					if (0 <= effects[currentIndex].age && effects[currentIndex].age <= 4) galaxyG.drawImage(images[41], effects[currentIndex].x - 16, effects[currentIndex].y - 16, 0);
					if (4 <= effects[currentIndex].age && effects[currentIndex].age <= 6) galaxyG.drawImage(images[42], effects[currentIndex].x - 16, effects[currentIndex].y - 16, 0);
					if (6 <= effects[currentIndex].age && effects[currentIndex].age <= 9) galaxyG.drawImage(images[43], effects[currentIndex].x - 16, effects[currentIndex].y - 16, 0);
					if (9 <= effects[currentIndex].age && effects[currentIndex].age <= 12) galaxyG.drawImage(images[44], effects[currentIndex].x - 16, effects[currentIndex].y - 16, 0);
					if (effects[currentIndex].age >= 12) effects[currentIndex].active = false;
					break;
				case 6:
					if ((effects[currentIndex].variant == 0) || ((effects[currentIndex].variant == 1) && (effects[currentIndex].frame % 2 == 0))) galaxyG.drawImage(images[78], effects[currentIndex].x - startY, effects[currentIndex].y - offsetY, 0);
					else
					if (effects[currentIndex].variant == 2) galaxyG.drawImage(images[79], effects[currentIndex].x - startY, effects[currentIndex].y - offsetY, 0);
					else
					if ((effects[currentIndex].variant == 3) || (effects[currentIndex].variant == 6)) galaxyG.drawImage(images[80], effects[currentIndex].x - startY, effects[currentIndex].y - offsetY, 0);
					else
					if (effects[currentIndex].variant == 4) galaxyG.drawImage(images[82], effects[currentIndex].x - startY, effects[currentIndex].y - offsetY, 0);
					else
					if (effects[currentIndex].variant == 5) galaxyG.drawImage(images[83], effects[currentIndex].x - startY, effects[currentIndex].y - offsetY, 0);
					else
					if (effects[currentIndex].variant == 7) galaxyG.drawImage(images[81], effects[currentIndex].x - startY, effects[currentIndex].y - offsetY, 0);
					break;
				case 7:
					if (!effects[currentIndex].done)
					{
						drawTile(galaxyG, 127, effects[currentIndex].data, effects[currentIndex].x - 16, effects[currentIndex].y - 16);
						break;
					}
					effects[currentIndex].age++;
					if (0 <= effects[currentIndex].age && effects[currentIndex].age <= 4) galaxyG.drawImage(images[41], effects[currentIndex].x - 16, effects[currentIndex].y - 16, 0);
					if (4 <= effects[currentIndex].age && effects[currentIndex].age <= 6) galaxyG.drawImage(images[42], effects[currentIndex].x - 16, effects[currentIndex].y - 16, 0);
					if (6 <= effects[currentIndex].age && effects[currentIndex].age <= 9) galaxyG.drawImage(images[43], effects[currentIndex].x - 16, effects[currentIndex].y - 16, 0);
					if (9 <= effects[currentIndex].age && effects[currentIndex].age <= 12) galaxyG.drawImage(images[44], effects[currentIndex].x - 16, effects[currentIndex].y - 16, 0);
					if (effects[currentIndex].age >= 12) effects[currentIndex].active = false;
					break;
				default:
					break;
			}
		}
	}

	private void drawComboStack(Graphics galaxy2)
	{
		// Above 18 the start index is folded to 16, 17 or 18 by the value mod 3, so the stack
		// keeps the same phase while its height is capped; the loop then draws every third entry
		// down to 0.
		this.comboIndex = this.bossHitTimer;
		if (this.comboIndex > 18 && this.comboIndex % 3 == 0)
		{
			this.comboIndex = 18;
		}
		if (this.comboIndex > 18 && this.comboIndex % 3 == 1)
		{
			this.comboIndex = 16;
		}
		if (this.comboIndex > 18 && this.comboIndex % 3 == 2)
		{
			this.comboIndex = 17;
		}
		while (this.comboIndex >= 0)
		{
			// Each layer is placed stepY pixels lower per index, so index 18 with stepY 6 sits 108
			// pixels below index 0.
			galaxy2.drawImage(images[frameIndexB(this.comboIndex)], this.enemies[this.bossIndex].x - 16, this.enemies[this.bossIndex].y + 12 - 16 + this.comboIndex * stepY, 0);
			this.comboIndex -= 3;
		}
	}

	private void drawPickups(Graphics galaxy2)
	{
		for (this.currentIndex = 0; this.currentIndex < 5; this.currentIndex++)
		{
			if (this.effectSprites[this.currentIndex].active)
			{
				// itemType starts at 1, so type 1 maps to image 45.
				galaxy2.drawImage(images[45 + effectSprites[this.currentIndex].itemType - 1], this.effectSprites[this.currentIndex].x - this.effectSprites[this.currentIndex].radius + 2, this.effectSprites[this.currentIndex].y - this.effectSprites[this.currentIndex].radius - 2, 0);
			}
		}
	}

	private void drawScore(Graphics galaxy2)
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
					drawClippedImage(galaxy2, 152, 3, images[60], 72, 0, 8, 10);
				}
				return;
			}
			if (value % 10 != 0)
			{
				// Digits 1 to 9 sit at strip offsets 0 to 64 and zero sits at offset 72, so digit
				// d is clipped from (d - 1) * 8; for example 7 comes from offset 48.
				drawClippedImage(galaxy2, 152 - 8 * this.currentIndex, 3, images[60], (value % 10) * 8 - 8, 0, 8, 10);
			}
			else
			{
				drawClippedImage(galaxy2, 152 - 8 * this.currentIndex, 3, images[60], 72, 0, 8, 10);
			}
			value /= 10;
			this.currentIndex++;
		}
	}

	private void drawBonuses(Graphics galaxy2)
	{
		for (this.barIndex = 0; this.barIndex < 5; this.barIndex++)
		{
			if (this.bonusCounts[this.barIndex] != 0)
			{
				// Bonus values start at 3, so value 3 maps to image 47; slots are laid out right
				// to left, 17 pixels apart from the right edge.
				galaxy2.drawImage(images[47 + this.bonusCounts[this.barIndex] - 3], this.screenWidth2 - 17 * (this.barIndex + 1), this.barY, 0);
			}
		}
	}

	private void drawHud(Graphics galaxy2)
	{
		if (!this.ballLaunched)
		{
			galaxy2.drawImage(images[53], 2, statusY, 0);
		}
		galaxy2.drawImage(images[50], 2, 3, 0);
		if ((this.canShoot || this.canMove) && !this.canContinue)
		{
			galaxy2.drawImage(images[56], 1, 14, 0);
			drawEnergyBar(galaxy2);
		}
	}

	private void drawEnergyBar(Graphics galaxy2)
	{
		switch (this.gameMode)
		{
			case 1:
			if (this.canShoot) this.barWidth = this.enemies[this.bossIndex].energy;
			else this.barWidth = this.enemies[this.bossIndex].energy * 2 / 3;
			break;
			case 2:
			this.barWidth = this.enemies[this.bossIndex].energy / 2;
			break;
			case 3:
			if (this.canShoot) this.barWidth = this.enemies[this.bossIndex].energy * 2 / 5;
			else this.barWidth = this.enemies[this.bossIndex].energy / 6;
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
			galaxy2.drawImage(images[58], 28, 16, 0);
			galaxy2.setColor(16739952);
			// The empty part of the 120-pixel track is filled first and the yellow filled part is
			// drawn over it from x 31.
			galaxy2.fillRect(31 + this.barWidth, 19, 120 - this.barWidth, 2);
		}
		else
		{
			galaxy2.drawImage(images[57], 28, 16, 0);
			galaxy2.setColor(5462384);
			galaxy2.fillRect(31 + this.barWidth, 19, 120 - this.barWidth, 2);
		}
		galaxy2.setColor(16773120);
		galaxy2.fillRect(31, 19, this.barWidth, 2);
	}

	private void drawAlarmBar(Graphics galaxy2)
	{
		// Energy is clamped to 0..19 so the bar, 3 pixels per unit, never exceeds 57 pixels; 19
		// units give exactly 57.
		if (this.player.energy > 19)
		{
			this.player.energy = 19;
		}
		if (this.player.energy < 0)
		{
			this.player.energy = 0;
		}
		this.flashFrame = (this.flashFrame + 1) % 8;
		// The alarm blink needs four or fewer units, an active player and frames 5 to 7 of the
		// 8-frame cycle.
		if ((this.player.energy <= 4) && (this.flashFrame >= 5) && this.player.active)
		{
			galaxy2.drawImage(images[52], 28, 4, 0);
			galaxy2.setColor(16736308);
			galaxy2.fillRect(31 + this.player.energy * 3, 7, 57 - this.player.energy * 3, 2);
		}
		else
		{
			galaxy2.drawImage(images[51], 28, 4, 0);
			galaxy2.setColor(8407092);
			galaxy2.fillRect(31 + this.player.energy * 3, 7, 57 - this.player.energy * 3, 2);
		}
		galaxy2.setColor(458496);
		galaxy2.fillRect(31, 7, this.player.energy * 3, 2);
	}

	private void drawLifeBar(Graphics galaxy2)
	{
		// Outside boss mode the 17 cells show energyLevel filled from the left; in boss mode all
		// cells flash between two images every 4 frames.
		if (!this.bossMode)
		{
			for (int i = 0; i < 17; i++)
			{
				if (i < this.energyLevel)
				{
					drawClippedImage(galaxy2, 28 + i * 3, this.statusY, this.images[54], 0, 0, 3, 8);
				}
				else
				{
					drawClippedImage(galaxy2, 28 + i * 3, this.statusY, this.images[54], 30, 0, 3, 8);
				}
			}
			return;
		}
		this.alarmFrame = (this.alarmFrame + 1) % 8;
		if (this.alarmFrame < 4)
		{
			for (int i = 0; i < 17; i++)
			{
				drawClippedImage(galaxy2, 28 + i * 3, this.statusY, this.images[55], 0, 0, 3, 8);
			}
			return;
		}
		for (int i = 0; i < 17; i++)
		{
			drawClippedImage(galaxy2, 28 + i * 3, this.statusY, this.images[54], 0, 0, 3, 8);
		}
	}

	private void drawDirectionIcon(Graphics galaxy2)
	{
		// An icon is drawn only when exactly one of the three held flags is set; two or more held
		// at once shows nothing.
		if (((this.leftHeld) & (!this.rightHeld)) & (!this.fireHeld2))
		{
			galaxy2.drawImage(this.buttonOkImage, this.iconX, this.iconY, 0);
		}
		else if ((!this.leftHeld) & (this.rightHeld) & (!this.fireHeld2))
		{
			galaxy2.drawImage(this.buttonLeftImage, this.iconX, this.iconY, 0);
		}
		else if ((!this.leftHeld) & (!this.rightHeld) & (this.fireHeld2))
		{
			galaxy2.drawImage(this.buttonRightImage, this.iconX, this.iconY, 0);
		}
	}

	private void drawBackIcon(Graphics galaxy2)
	{
		galaxy2.drawImage(this.buttonBackImage, this.iconRightX, this.iconY, 0);
	}

	private void drawNextIcon(Graphics galaxy2)
	{
		galaxy2.drawImage(this.buttonNextImage, this.iconRightX, this.iconY, 0);
	}

	private void drawClippedImage(Graphics galaxyG, int x, int y, Image img, int clipX, int clipY, int clipW, int clipH)
	{
		// The clip is reset to the full screen afterwards so later drawing is not cut to this
		// cell.
		galaxyG.setClip(x, y, clipW, clipH);
		galaxyG.drawImage(img, x - clipX, y - clipY, 0);
		galaxyG.setClip(0, 0, this.screenWidth2, this.screenHeight);
	}

	private void allocateObjects()
	{
		player = new Sprite();
		bullets = new Sprite[100];
		enemies = new Sprite[100];
		effects = new Sprite[100];
		effectSprites = new Sprite[60];
		particles = new Sprite[100];
		bonusCounts = new int[50];
		formationIndex = new int[200];
		enemyIndexList = new int[100];
		player.radius = 3;
		player.range = 3;
		player.speed = 2;
		player.done = false;
		// Fewer sprites are created than each array holds, so only the first slots are usable; the
		// loops in startLevel must stay within these counts or they hit null slots.
		for (bulletIndex = 0; bulletIndex < 100; bulletIndex++) bullets[bulletIndex] = new Sprite();
		for (bulletIndex = 0; bulletIndex < 50; bulletIndex++) enemies[bulletIndex] = new Sprite();
		for (bulletIndex = 0; bulletIndex < 41; bulletIndex++) effects[bulletIndex] = new Sprite();
		for (bulletIndex = 0; bulletIndex < 6; bulletIndex++) effectSprites[bulletIndex] = new Sprite();
		for (bulletIndex = 0; bulletIndex < 31; bulletIndex++) particles[bulletIndex] = new Sprite();
		for (bulletIndex = 0; bulletIndex < 5; bulletIndex++) bonusCounts[bulletIndex] = 0;
		gameMode = 0;
	}

	private void resetLevel()
	{
		System.out.println("VH");
		player.active = true;
		player.type = 0;
		player.energy = 19;
		player.done = false;
		player.score = 0;
		for (bulletIndex = 0; bulletIndex < 5; bulletIndex++) bonusCounts[bulletIndex] = 0;
		gameMode = 0;
		bonusTimer = 0;
		collectedCount = 0;
		bossDefeated2 = false;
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
			drawTileFrame(gameMode + 3 * i);
		}
		fadeTimer = 0;
		player.x = endingX;
		player.y = endingY;
		coinCount = 0;
		continueCount = 0;
		for (bulletIndex = 0; bulletIndex < 100; bulletIndex++) bullets[bulletIndex].active = false;
		for (bulletIndex = 0; bulletIndex < 50; bulletIndex++) enemies[bulletIndex].active = false;
		for (bulletIndex = 0; bulletIndex < 40; bulletIndex++) effects[bulletIndex].active = false;
		for (bulletIndex = 0; bulletIndex < 5; bulletIndex++) effectSprites[bulletIndex].active = false;
		for (bulletIndex = 0; bulletIndex < 30; bulletIndex++) particles[bulletIndex].active = false;
		boosting = false;
		bossHitTimer = 0;
		bombReady = false;
		hasBombs = false;
		bombActive = false;
		canShoot = false;
		canMove = false;
		chargeStarted = false;
		checkpointSet = false;
		cheatEnabled = false;
		barrierOn = false;
		canContinue = false;
		endlessMode = false;
		bossDying = false;
		bossMode = false;
		alarmFrame = 0;
		gameOver = false;
		energyLevel = 0;
		ballLaunched = false;
		bossEntering = false;
		bossLeaving = false;
		blinkCounter = 0;
		animFrame = 0;
		dragging = false;
		inSubmenu = false;
		enemiesTotal = 0;
		enemiesKilled = 0;
		// eventCode is seeded with bossOffsetScale so no key code from the previous level is still
		// pending.
		eventCode = bossOffsetScale;
		bossTimer = 0;
		pendingCount = 0;
		player.flag = false;
	}

	// Splits text into lines no wider than width; '&' forces a line break and '~' marks a break point.
	private static String[] wrapText(Font font, String text, int width)
	{
		int i = text.length();
		// Initial line capacity is three per width of text, floored at 10; the array doubles when
		// full, so this is only a starting size.
		int len = font.stringWidth(text) / width * 3;
		System.out.println(new StringBuffer().append("j1=").append(i).append("k1=").append(len).toString());
		if (len < 10)
		{
			len = 10;
		}
		String[] array = new String[len];
		int m = 0;
		int index = 0;
		int j = 0;
		int nextSpace = 0;
		int nextSpace2 = 0;
		// With no '&' in the text, lastBreak is set to the text length so the forced-break test
		// never fires early.
		int lastBreak = text.indexOf('&');
		if (-1 == lastBreak)
		{
			lastBreak = i;
		}
		int remaining;
		do
		{
			int nextBreak = text.indexOf("~", nextSpace + 1);
			nextSpace = text.indexOf(' ', nextSpace + 1);
			if (-1 == nextSpace)
			{
				nextSpace = i;
			}
			if (nextBreak != -1 && nextBreak < nextSpace)
			{
				nextSpace = nextBreak;
			}

			if (-1 != nextSpace)
			{
				nextBreak = text.indexOf("~", nextSpace + 1);
				nextSpace2 = text.indexOf(' ', nextSpace + 1);
				if (-1 == nextSpace2)
				{
					nextSpace2 = i;
				}
				if (nextBreak != -1 && nextBreak < nextSpace2)
				{
					nextSpace2 = nextBreak;
				}
				if (lastBreak != i)
				{
					remaining = text.indexOf('&', nextSpace + 1);
					if (remaining < nextSpace2)
					{
						nextSpace2 = remaining;
					}
				}
			}
			if (lastBreak <= nextSpace)
			{
				m = 1;
				nextSpace = lastBreak;
				lastBreak = text.indexOf('&', lastBreak + 1);
				if (-1 == lastBreak)
				{
					lastBreak = i;
				}
			}
			// A line is emitted when a forced break was reached or when the next word would
			// overflow width; otherwise the scan keeps extending the current line.
			if (m != 0 || width < font.substringWidth(text, j, nextSpace2 - j))
			{
				m = 0;
				// A single word wider than the line is cut character by character until it fits
				// within width minus 10, and the cut point is stepped back one so the following
				// line starts at the cut.
				if (width < font.substringWidth(text, j, nextSpace - j))
				{
					do
					{
						nextSpace--;
					}
					while (width - 10 < font.substringWidth(text, j, nextSpace - j));
					array[index] = text.substring(j, nextSpace);
					nextSpace--;
				}
				else
				{
					array[index] = text.substring(j, nextSpace);
					// Only the first '~' in the emitted line is removed, so a line holding two
					// break markers keeps the second one.
					if ((remaining = array[index].indexOf('~')) != -1)
					{
						array[index] = new StringBuffer().append(array[index].substring(0, remaining)).append(array[index].substring(remaining + 1)).toString();
					}
				}
				// When index reaches the capacity, the array is doubled before the next line is
				// written, so array[index] is always in bounds.
				if (++index >= len)
				{
					String[] array2 = new String[len];
					System.arraycopy(array, 0, array2, 0, len);
					array = new String[len *= 2];
					System.arraycopy(array2, 0, array, 0, array2.length);
				}
				nextSpace++;
				j = nextSpace;
			}
		} while (nextSpace < i);
		// The result is trimmed to exactly the number of lines produced; empty text still runs the
		// loop once and yields one empty line.
		String[] array3 = new String[index];
		System.arraycopy(array, 0, array3, 0, index);
		return array3;
	}

	public final void keyPressed(int keyCode)
	{
		switch (this.screenState)
		{
			case 10:
				this.inputAccepted = handleKey(keyCode);
				// When handleKey returns false the screen stays in state 10.
				if (!this.inputAccepted) screenState = 10;
				repaint();
				break;

			case 2:
				if ((this.busy || this.inOptions || this.confirmOpen) || this.inSubmenu)
				{
					if (this.confirmOpen)
					{
						System.out.println("keypress=FE=");
						handleMenuKey(keyCode);
					}
					else if (this.busy)
					{
						System.out.println("keypress=FE=");
						handleDialogKey(keyCode);
					}
					else if (this.inSubmenu)
					{
						this.handleSubmenuKey(keyCode);
						System.out.println("ww");
					}
					else
					{
						System.out.println("erlse");
						handleOptionKey(keyCode);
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
					// The first -6 only arms exitRequested; after that every key goes to cursor
					// movement.
					if (!this.exitRequested)
					{
						if (keyCode == -6)
						{
							this.exitRequested = true;
						}
					}
					else
					{
						this.moveCursorUp(keyCode);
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
				// the order confirm, busy, submenu, then options.
				if (this.dragging)
				{
					if ((this.busy || this.inOptions || this.confirmOpen) || this.inSubmenu)
					{
						if (this.confirmOpen) handleMenuKey(keyCode);
						else if (this.busy) handleDialogKey(keyCode);
						else if (this.inSubmenu) handleSubmenuKey(keyCode);
						else handleOptionKey(keyCode);
					}
					else if (keyCode == -7)
					{
						this.screenState = 3;
					}
					else if (this.canContinue)
					{
						System.out.println("who am i=cl  ");
						moveCursorUp(keyCode);
					}
					else
					{
						handlePauseKey(keyCode);
					}
					break;
				}
				this.eventCode = keyCode;
				System.out.println(new StringBuffer().append("1-av=").append(keyCode).toString());
				// Game keys map both the navigation codes and the numeric keypad codes, for
				// example -5 or 53 both set fireHeld.
				switch (keyCode)
				{
					case -7:
						this.pausePressed = true;
						System.out.println("u rr don");
						this.dragging = true;
						// With canContinue set the pause cursor starts on the second entry instead
						// of the first.
						if (this.canContinue)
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
					case 53:
						this.fireHeld = true;
						break;
					case -4:
					case 54:
						this.key6Pressed = true;
						break;
					case -3:
					case 52:
						this.key4Pressed = true;
						break;
					case -2:
					case 56:
						this.moveDown = true;
						break;
					case -1:
					case 50:
						this.autoFire = true;
						break;
					case 49:
						this.key1Pressed = true;
						break;
					case 51:
						this.key3Pressed = true;
						break;
					default:
						break;
				}
				break;

			case 4:
				if (this.dragging)
				{
					if ((this.busy || this.inOptions || this.confirmOpen) || this.inSubmenu)
					{
						if (this.confirmOpen) handleMenuKey(keyCode);
						else if (this.busy) handleDialogKey(keyCode);
						else if (this.inSubmenu) handleSubmenuKey(keyCode);
						else handleOptionKey(keyCode);
					}
					else
					{
						handlePauseKey(keyCode);
					}
					break;
				}
				// Pause only opens here once continueCount is nonzero; the key is still recorded
				// in eventCode either way.
				if (keyCode == -7 && this.continueCount != 0)
				{
					this.pausePressed = true;
					this.dragging = true;
					this.menuCursor = 0;
				}
				this.eventCode = keyCode;
				System.out.println(new StringBuffer().append("av=").append(this.eventCode).toString());
				this.hitFlag = true;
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

	private void showStartMenu()
	{
		switch (this.screenState)
		{
			case 10:
				// The START/EXIT captions are only set while no exit has been requested.
				if (!this.exitRequested)
				{
					setCaptionText("START", "EXIT");
				}
				break;
			default:
				break;
		}
	}
}
