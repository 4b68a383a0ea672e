import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Menu tap handling, sound player setup and playback, and the enemy spawning table.
public final class GameCanvas extends Canvas implements Runnable {
    //the screen
    public int screenWidth = 640;
    public int startY = 50;
    public int scrollOffset = -10;
    public int cellHeight = 40;
    public int blockSize = 48;
    public int screenWidth2 = 360;
    public int screenHeight = 640;
    public int gameAreaHeight = 600;

    public int menuX = 116;
    public int menuY = 215;
    public int menuWidth = 138;
    public int baseY = 50;
    public int barOffsetX = 50;
    public int controlX = 70;
    public int iconX = 100;
    public int iconY = 30;

    public int gameMode;

    public int menuCursor;
    public int optionCount;
    public int lastOption;
    public boolean inSubmenu;
    public boolean inOptions;

    public int bulletIndex;
    public int coinCount;
    public Unit player;
    public Unit[] enemies;
    public boolean canShoot;
    public boolean canMove;
    public int bossIndex;
    public int activeOption;
    public boolean confirmOpen;
    public boolean busy;
    public byte[] saveData;
    public int spawnCounter;

    public static Player[] soundPlayers;
    private Player currentPlayer;
    private boolean soundEnabled;
    public int[] pointerStates;
    public int currentValue;

    /**
     * Hit-tests the vertical menu: rows are baseY tall, starting at menuY, all within
     * menuX..menuX+menuWidth. Bounds are strict, so a tap exactly on a row edge matches no row.
     */
    private void onMenuTap(int tapX, int tapY) {
        if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY && tapY < menuY + baseY) {
            // A row only moves the cursor and activates when no dialog, confirm, options or
            // submenu state is open; those states reuse rows 3-6 for their own choices.
            if (!busy && !inOptions && !confirmOpen && !inSubmenu) {
                menuCursor = 1;
                activateMenuItem();
            }
        } else if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY + baseY && tapY < menuY + baseY * 2) {
            if (!busy && !inOptions && !confirmOpen && !inSubmenu) {
                menuCursor = 2;
                activateMenuItem();
            }
        } else if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY + baseY * 2 && tapY < menuY + baseY * 3) {
            if (!busy && !inOptions && !confirmOpen && !inSubmenu) {
                menuCursor = 3;
                activateMenuItem();
            }
            // In the confirm state the third row selects choice 0 and the fourth row choice 1,
            // both sent as key code -5.
            if (confirmOpen) {
                activeOption = 0;
                handleMenuKey(-5);
            }
            if (busy) {
                // Clears all four pointerStates entries before the dialog handles the key, so no
                // submenu row stays armed after the dialog closes.
                for (int i = 0; i <= 3; i++) {
                    pointerStates[i] = 0;
                }
                activeOption = 0;
                handleDialogKey(-5);
            }
            // A submenu row acts only when its matching pointerStates slot is 1 (slot 0 for row 3,
            // 1 for row 4, and so on). pointerStates must hold at least four entries.
            if (inSubmenu && pointerStates[0] == 1) {
                optionCount = 0;
                keyPressed(-5);
                // Set again after keyPressed, which may have changed inSubmenu or menuCursor while
                // handling -5.
                inSubmenu = true;
                menuCursor = 2;
            }
            if (inOptions) {
                lastOption = 0;
                handleOptionKey(-5);
                menuCursor = 5;
                return;
            }
        } else if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY + baseY * 3 && tapY < menuY + baseY * 4) {
            System.out.println("(touchY+touchHGT*3)=" + (menuY + baseY * 3));
            if (!busy && !inOptions && !confirmOpen && !inSubmenu) {
                menuCursor = 4;
                activateMenuItem();
            }
            if (confirmOpen) {
                activeOption = 1;
                handleMenuKey(-5);
            }
            if (busy) {
                for (int i = 0; i <= 3; i++) {
                    pointerStates[i] = 0;
                }
                activeOption = 1;
                handleDialogKey(-5);
            }
            if (inSubmenu && pointerStates[1] == 1) {
                System.out.println(" m hu stg=1=" + currentValue);
                optionCount = 1;
                handleSubmenuKey(-5);
                return;
            }
        } else if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY + baseY * 4 && tapY < menuY + baseY * 5) {
            if (!busy && !inOptions && !confirmOpen && !inSubmenu) {
                menuCursor = 5;
                activateMenuItem();
            }
            if (inSubmenu && pointerStates[2] == 1) {
                System.out.println(" m hu stg=2");
                optionCount = 2;
                handleSubmenuKey(-5);
                return;
            }
        } else if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY + baseY * 5 && tapY < menuY + baseY * 6) {
            if (!busy && !inOptions && !confirmOpen && !inSubmenu) {
                menuCursor = 6;
                activateMenuItem();
            }
            if (inSubmenu && pointerStates[3] == 1) {
                System.out.println(" m hu stg=3");
                optionCount = 3;
                handleSubmenuKey(-5);
                return;
            }
        } else if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY + baseY * 6 && tapY < menuY + baseY * 7) {
            if (!busy && !inOptions && !confirmOpen && !inSubmenu) {
                menuCursor = 7;
                activateMenuItem();
            }
        }
    }

    /**
     * Adds a row one baseY above menuY that selects cursor 0. Then it always falls through to the
     * normal row checks, which cannot also match because that row ends at menuY.
     */
    private void onMenuTapWithContinue(int tapX, int tapY) {
        if (tapX > menuX && tapX < menuX + menuWidth && tapY > menuY - baseY && tapY < menuY) {
            System.out.println("contineu");
            if (!busy && !inOptions && !confirmOpen && !inSubmenu) {
                menuCursor = 0;
                activateMenuItem();
            }
        }
        onMenuTap(tapX, tapY);
    }

    private boolean hasTouchInput() {
        // True only when the device reports both pointer press and pointer drag events.
        return hasPointerEvents() && hasPointerMotionEvents() ? true : false;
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
                        // 400 is Player.STARTED. stop() comes first, so this is normally false and
                        // start() restarts the track from its current position.
                        if (currentPlayer.getState() == 400) {
                            break;
                        }
                        currentPlayer.start();
                        break;
                    case 1:
                        currentPlayer.stop();
                        if (currentPlayer.getState() == 400) {
                            break;
                        }
                        currentPlayer.start();
                        break;
                    case 2:
                        currentPlayer.stop();
                        if (currentPlayer.getState() == 400) {
                            break;
                        }
                        currentPlayer.start();
                        break;
                    case 6:
                        currentPlayer.stop();
                        if (currentPlayer.getState() == 400) {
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
                    if (currentPlayer.getState() != 400) {
                        break;
                    }
                    currentPlayer.stop();
                    break;
                case 1:
                    if (currentPlayer.getState() != 400) {
                        break;
                    }
                    currentPlayer.stop();
                    break;
                case 2:
                    if (currentPlayer.getState() != 400) {
                        break;
                    }
                    currentPlayer.stop();
                    break;
                case 6:
                    if (currentPlayer.getState() != 400) {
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
     * coinCount of the current stage table, then returns. When every slot is active, nothing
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
                        enemies[bulletIndex].type = StageOneTable.entries[coinCount][3];
                        break;
                    case 2:
                        enemies[bulletIndex].type = StageTwoTable.frameTable[coinCount][3];
                        break;
                    case 3:
                        enemies[bulletIndex].type = StageThreeTable.entries[coinCount][3];
                        break;
                    default:
                        break;
                }
                switch (enemies[bulletIndex].type) {
                    case 0:
                        // spawnUnit arguments are health, damage, speed, base hit points, attack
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
                        // Boss types mark the slot large and record it in bossIndex. Each one also
                        // sets either canShoot or canMove.
                        spawnUnit(16, 15, 2, 120, 0, 24000);
                        enemies[bulletIndex].large = true;
                        canShoot = true;
                        bossIndex = bulletIndex;
                        return;
                    case 6:
                        spawnUnit(15, 20, 3, 180, 5, 50000);
                        enemies[bulletIndex].large = true;
                        canMove = true;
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
                        enemies[bulletIndex].fireDelay = 0;
                        return;
                    case 13:
                    case 14:
                    case 25:
                        spawnUnit(11, 8, 5, 3, 4, 1930);
                        return;
                    case 15:
                        spawnUnit(7, 45, 2, 240, 0, 29000);
                        enemies[bulletIndex].large = true;
                        bossIndex = bulletIndex;
                        canShoot = true;
                        return;
                    case 16:
                        // 10000 base hit points keeps this large unit practically unkillable; it
                        // is not recorded as a boss.
                        spawnUnit(7, 7, 2, 10000, 0, 5000);
                        enemies[bulletIndex].large = true;
                        return;
                    case 17:
                        spawnUnit(6, 6, 2, 10000, 0, 7000);
                        enemies[bulletIndex].large = true;
                        return;
                    case 18:
                        spawnUnit(8, 75, 2, 240, 0, 60000);
                        enemies[bulletIndex].large = true;
                        bossIndex = bulletIndex;
                        canMove = true;
                        return;
                    case 19:
                        spawnUnit(8, 8, 2, 10000, 0, 20000);
                        enemies[bulletIndex].large = true;
                        enemies[bulletIndex].phase = 0;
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
                        enemies[bulletIndex].fireDelay = 0;
                        return;
                    case 24:
                        spawnUnit(8, 8, 5, 5, 6, 3240);
                        enemies[bulletIndex].fireDelay = 0;
                        return;
                    case 26:
                        spawnUnit(23, 31, 3, 300, 6, 34000);
                        enemies[bulletIndex].large = true;
                        bossIndex = bulletIndex;
                        spawnCounter = 0;
                        canShoot = true;
                        return;
                    case 27:
                        spawnUnit(30, 30, 3, 720, 0, 75000);
                        enemies[bulletIndex].large = true;
                        bossIndex = bulletIndex;
                        canMove = true;
                        return;
                    case 28:
                        spawnUnit(6, 6, 0, 110, 0, 10000);
                        enemies[bulletIndex].large = true;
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
     * Uses bulletIndex and coinCount as the slot and table row, so spawnUnits must set them before
     * calling. Position is taken from table columns 0 and 1, offset by iconX and iconY, and column
     * 4 gives the move pattern.
     */
    private void spawnUnit(int health, int damage, int speed, int hitPoints, int attackType, int reward) {
        switch (gameMode) {
            case 1:
                enemies[bulletIndex].setPosition(StageOneTable.entries[coinCount][0] + iconX, StageOneTable.entries[coinCount][1] + iconY);
                enemies[bulletIndex].movePattern = StageOneTable.entries[coinCount][4];
                break;
            case 2:
                enemies[bulletIndex].setPosition(StageTwoTable.frameTable[coinCount][0] + iconX, StageTwoTable.frameTable[coinCount][1] + iconY);
                enemies[bulletIndex].movePattern = StageTwoTable.frameTable[coinCount][4];
                break;
            case 3:
                enemies[bulletIndex].setPosition(StageThreeTable.entries[coinCount][0] + iconX, StageThreeTable.entries[coinCount][1] + iconY);
                System.out.println("X==" + StageThreeTable.entries[coinCount][0] + "=Y==" + StageThreeTable.entries[coinCount][1]);
                enemies[bulletIndex].movePattern = StageThreeTable.entries[coinCount][4];
                break;
            default:
                break;
        }
        enemies[bulletIndex].level = coinCount;
        enemies[bulletIndex].health = health;
        enemies[bulletIndex].damage = damage;
        enemies[bulletIndex].speed = speed;
        enemies[bulletIndex].attackType = attackType;
        enemies[bulletIndex].reward = reward / 100;
        // Hit points scale with the difficulty setting and, from stage 3 on, with the player's level
        if (saveData[2] == 0) {
            if (gameMode >= 3 && unitCategory(enemies[bulletIndex].type) <= 1) {
                if (player.level < 3) {
                    enemies[bulletIndex].hitPoints = hitPoints;
                    return;
                } else if (player.level < 6) {
                    enemies[bulletIndex].hitPoints = (hitPoints * 3) / 2;
                    return;
                } else {
                    enemies[bulletIndex].hitPoints = hitPoints * 2;
                    return;
                }
            } else {
                enemies[bulletIndex].hitPoints = hitPoints;
                return;
            }
        } else if (gameMode >= 3 && unitCategory(enemies[bulletIndex].type) <= 1) {
            if (player.level < 3) {
                enemies[bulletIndex].hitPoints = (hitPoints * 3) / 2;
                return;
            } else if (player.level < 6) {
                enemies[bulletIndex].hitPoints = (hitPoints * 9) / 4;
                return;
            } else {
                enemies[bulletIndex].hitPoints = hitPoints * 3;
                return;
            }
        } else {
            enemies[bulletIndex].hitPoints = (hitPoints * 3) / 2;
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

}
