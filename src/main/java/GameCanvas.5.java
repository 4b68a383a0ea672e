import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

    public int screenWidth2D = 360;
    public int screenHeight2D = 640;
    public int menuStartY = 50;
    public int viewOffsetY = -10;
    public int horizontalSpacing = 40;
    public int verticalSpacing = 72;
    public int charSize = 40;
    public int menuPadding = 74;
    public int levelRowHeight = 48;
    public int menuSlotHeight = 36;
    public int sideGap = 8;
    public int scaledWidth = 360;
    public int scaledHeight = 640;
    public int gaugeWidth = 600;
    public int levelRowX = 116;
    public int menuY = 215;
    public int menuWidth = 138;
    public int levelRowY = 50;
    public int menuX = 116;
    public int menuHeight = 190;
    public int menuGap = 240;
    public int slowSpeed = 2;
    public int normalSpeed = 3;
    public int fadeDirection = 0;

    // bounds the player may move within
    public int playfieldRight = 310;
    public int playfieldBottom = 405;
    public int playfieldLeft = 32;
    public int playfieldTop = 70;

    public int gameState;
    public int elapsedTicks;
    public int[] bonusCounts;
    public int shotCooldown;

    public boolean key1Pressed;
    public boolean moveUp;
    public boolean key3Pressed;
    public boolean key4Pressed;
    public boolean fireHeld;
    public boolean key6Pressed;
    public boolean moveDown;

    public int collectedCount;
    public boolean actionHeld;
    public int barrierTimer;
    public int beamLength;
    public boolean beamActive;
    public int bombEffectTimer;
    public boolean bombActive;
    public boolean inSpecialMode;
    public int energyLevel;
    public boolean chargeStarted;
    public boolean chargeReady;
    public boolean laserCannonReady;
    public int chargeShotFrame;
    public int shotIndex;
    public int[] formationIndex;
    public int[] enemyIndexList;
    public int animatedEnemyIndex;
    public int clearEventId;
    public int shotHitIndex;
    public int enemyIndex;
    public int dropIndex;
    public int loopCounter;
    public int selectedSlot;
    public int bossClearValue;
    public int slotSwitchCooldown;
    public int slotUseCooldown;
    public boolean barrier;

    public Sprite player;
    public Sprite[] enemyEntity;
    public Sprite[] shortShotEntity;
    public Sprite[] bulletEntity;
    public Sprite[] drops;

    public int chargeTier;
    public boolean endlessMode;
    public boolean invincible;
    public int enemyBeamFrame;
    public int killCount;
    public boolean bossBattle;
    public boolean finalBossBattle;
    public int beamEnemyIndex;
    public int laserOriginX;
    public int laserOriginY;
    public boolean hasBombs;
    public int damage;
    public int shotNumber;
    public byte[] saveData;
    public int dropCount;


    /**
     * Runs once per tick for a live, non-dying player. Each direction moves 6 pixels, and the fire
     * key builds a charge.
     */
    private void updatePlayer() {

        if (player.active && !player.dying) {

            // This is cleared every tick and set again only while a direction key is held, so it
            // reads false on any tick without movement.
            actionHeld = false;

            // The collectedCount check comes first and guards the modulo against division by zero.
            // Selection wraps, so with 3 items slot 2 goes to slot 0. It moves only onto a slot
            // holding a nonzero item, and at most once every 5 ticks.
            if (key1Pressed && (collectedCount != 0) && (slotSwitchCooldown > 4) &&
                    (bonusCounts[(selectedSlot + 1) % collectedCount] != 0)) {

                selectedSlot = (selectedSlot + 1) % collectedCount;

                slotSwitchCooldown = 0;

            }

            if (key3Pressed) {

                useItemSlot();

            }

            // Bounds are checked before the 6-pixel step, so the player can pass a bound by up to
            // 5 pixels. With playfieldTop 70 and y 71, y ends at 65.
            if (moveUp) {

                actionHeld = true;

                if (player.y > playfieldTop) {

                    player.y -= 6;

                }

            }

            if (moveDown) {

                actionHeld = true;

                if (player.y < playfieldBottom) {

                    player.y += 6;

                }

            }

            if (key6Pressed) {

                actionHeld = true;

                if (player.x < playfieldRight) {

                    player.x += 6;

                }

            }

            if (key4Pressed) {

                actionHeld = true;

                if (player.x > playfieldLeft) {

                    player.x -= 6;

                }

            }

            // Charging: the first held tick resets the energy and marks the start. Each later tick
            // adds one up to 17, and only the tick after that sets chargeReady. No charge builds
            // while a cannon, beam or bomb is in progress, and the energy is zeroed then.
            if (fireHeld) {

                if ((laserCannonReady) || (beamActive) || (hasBombs) || (bombActive)) {

                    System.out.println("bt");
                    energyLevel = 0;
                    return;

                }
                if (!chargeStarted) {

                    System.out.println("ct");

                    energyLevel = 0;
                    chargeStarted = true;
                    return;

                }

                // From chargeStarted, it takes 18 more held ticks before chargeReady is set.
                if (energyLevel < 17) {

                    ++energyLevel;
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
        if (collectedCount != 0 && slotUseCooldown > 4) {

            if (bonusCounts[selectedSlot] == 0x3) {

                // The beam and the bomb both refuse to start while any of the four specials is
                // active, so only one runs at a time.
                if ((laserCannonReady) || (beamActive) || (hasBombs) || (bombActive)) {

                    return;

                }

                beamLength = 0;
                beamActive = true;


            } else if (bonusCounts[selectedSlot] == 0x4) {

                if ((laserCannonReady) || (beamActive) || (hasBombs) || (bombActive)) {

                    return;

                }

                bombEffectTimer = 0;
                bombActive = true;
            } else if (bonusCounts[selectedSlot] == 0x5) {

                if (barrier) {

                    return;

                } else {

                    barrier = true;
                    barrierTimer = 0;
                }

            }

            // remove the used item and close the gap in the slots
            if (collectedCount == selectedSlot + 1) {

                bonusCounts[selectedSlot] = 0;
                collectedCount = --collectedCount;

            } else {

                loopCounter = selectedSlot;

                while (loopCounter < collectedCount - 1) {

                    bonusCounts[loopCounter] = bonusCounts[loopCounter + 1];
                    ++loopCounter;

                }

                bonusCounts[loopCounter] = 0;
                collectedCount = --collectedCount;

            }

            // If the last item was used, the selection steps back so it stays inside the shortened
            // list. With count 3 and slot 2, the count becomes 2 and the slot becomes 1. An empty
            // list keeps slot 0.
            if (selectedSlot == collectedCount
                    && selectedSlot != 0) {

                selectedSlot = --selectedSlot;

            }

            slotUseCooldown = 0;
        }
    }

    /**
     * Fires a volley into the first free slots of the 25 short-shot entities. It does nothing
     * while a beam, bomb, cannon or held fire is in progress, while the player is dying, or within
     * 5 ticks of the last volley. player.type % 3 picks the shot kind and power (3, 4 or 5).
     * player.type / 3 picks the volley size: 1, 3 or 5 shots.
     */
    private void spawnFormation() {
        if (!beamActive && !fireHeld && !laserCannonReady ) {
            if (!bombActive) {
                if (!player.dying && shotCooldown > 4) {

                    formationIndex[0] = 0;

                    while (formationIndex[0] < 25) {

                        if (!shortShotEntity[formationIndex[0]].active) {
                            // In gameState 2 the volley is abandoned before any shot is placed.
                            if (gameState == 2) {
                                return;
                            }
                            shotNumber = 0;
                            shotCooldown = 0;

                            // The centre shot is one unit taller than the side shots (halfHeight 3
                            // against 2 for kind 0).
                            if (player.type % 3 == 0) {

                                spawnShot(2, 3, 0x3);

                            } else if (player.type % 3 == 1) {

                                spawnShot(4, 5, 0x4);

                            } else if (player.type % 3 == 2) {

                                spawnShot(6, 7, 0x5);

                            }

                            shotNumber = 1;

                            // Level-0 weapons stop after the single centre shot.
                            if (player.type / 3 == 0) {

                                return;

                            }

                            formationIndex[shotNumber] = formationIndex[0] + 1;

                            // extra side shots: 3 in total on level 1, 5 on level 2
                            while (enemyIndexList[shotNumber] < 25) {

                                if (!shortShotEntity[formationIndex[shotNumber]].active) {

                                    if (player.type % 3 == 0) {

                                        spawnShot(2, 2, 0x3);

                                    } else if (player.type % 3 == 1) {

                                        spawnShot(4, 4, 0x4);

                                    } else if (player.type % 3 == 2) {

                                        spawnShot(6, 6, 0x5);

                                    }

                                    // Each extra shot searches from the slot after the previous
                                    // one, so a volley takes increasing slot indices.
                                    formationIndex[shotNumber + 1] = formationIndex[shotNumber] + 1;

                                    ++shotNumber;

                                    if ((player.type / 3 == 1) && (shotNumber == 3)) {

                                        return;

                                    }

                                    if ((player.type / 3 == 2) && (shotNumber == 5)) {

                                        return;

                                    }

                                }

                                ++formationIndex[shotNumber];

                            }

                        }

                        ++formationIndex[0];

                    }

                }
            }

        }

    }

    /**
     * Sets up the slot chosen by formationIndex[shotNumber]. shotNumber picks the spread: 0 flies
     * straight up at 14 per tick. Pairs 1/2 and 3/4 fan out left and right, with dx of 2 or 4 and
     * slower climbs of 12 or 10. All shots start 11 to 13 pixels above the player.
     */
    private void spawnShot(int halfWidth, int halfHeight, int power) {
        shortShotEntity[formationIndex[shotNumber]]
                .type = player.type % 3;
        shortShotEntity[formationIndex[shotNumber]]
                .formationSlot = shotNumber;
        shortShotEntity[formationIndex[shotNumber]].halfWidth = halfWidth;
        shortShotEntity[formationIndex[shotNumber]].halfHeight = halfHeight;
        shortShotEntity[formationIndex[shotNumber]].power = power;

        switch (shotNumber) {

            case 0:

                    shortShotEntity[formationIndex[shotNumber]].spawn(player.x,
                            player.y - 13);

                    shortShotEntity[formationIndex[shotNumber]].dx = 0;
                    shortShotEntity[formationIndex[shotNumber]].dy = -14;

                    break;

                case 1:

                    shortShotEntity[formationIndex[shotNumber]]
                            .spawn(player.x - 1, player.y - 13
                                    + 1);

                    shortShotEntity[formationIndex[shotNumber]].dx = -2;
                    shortShotEntity[formationIndex[shotNumber]].dy = -12;

                    break;

                case 2:

                    shortShotEntity[formationIndex[shotNumber]]
                            .spawn(player.x + 1, player.y - 13
                                    + 1);

                    shortShotEntity[formationIndex[shotNumber]].dx = 2;
                    shortShotEntity[formationIndex[shotNumber]].dy = -12;

                    break;

                case 3:

                    shortShotEntity[formationIndex[shotNumber]]
                            .spawn(player.x - 2,
                                    player.y - 13
                                            + 2);

                    shortShotEntity[formationIndex[shotNumber]].dx = -4;
                    shortShotEntity[formationIndex[shotNumber]].dy = -10;

                    break;

                case 4:

                    shortShotEntity[formationIndex[shotNumber]]
                            .spawn(player.x + 2,
                                    player.y - 13
                                            + 2);

                    shortShotEntity[formationIndex[shotNumber]].dx = 4;
                    shortShotEntity[formationIndex[shotNumber]].dy = -10;

                    break;

            }

    }

    /**
     * Moves each active shot by its velocity. A shot outside 2..screenWidth2D by 2..screenHeight2D
     * is deactivated on the next tick instead of being moved, so it can be drawn once just past
     * the edge.
     */
    private void moveShots() {

        shotIndex = 0;

        while (shotIndex < 25) {

            if (shortShotEntity[shotIndex].active) {

                if (shortShotEntity[shotIndex].y >= 2 && shortShotEntity[shotIndex].x >= 2
                        && shortShotEntity[shotIndex].x <= screenWidth2D
                        && shortShotEntity[shotIndex].y <= screenHeight2D) {

                    shortShotEntity[shotIndex].x += shortShotEntity[shotIndex].dx;
                    shortShotEntity[shotIndex].y += shortShotEntity[shotIndex].dy;

                } else {

                    shortShotEntity[shotIndex].active = false;

                }

            }

            shotIndex++;

        }

    }

    /**
     * Advances the frame of every live enemy through 0..15. moveEnemy reads animatedEnemyIndex, so
     * that index must point at the current enemy during the call.
     */
    private void animateEnemies() {

        animatedEnemyIndex = 0;

        // The 24 enemies are assumed here and in every other enemy loop. The bullet loops assume
        // 40.
        while (animatedEnemyIndex < 24) {

            if (enemyEntity[animatedEnemyIndex].active && !enemyEntity[animatedEnemyIndex].dying) {

                enemyEntity[animatedEnemyIndex].frame = (enemyEntity[animatedEnemyIndex].frame + 1) % 16;
                moveEnemy();

            }

            animatedEnemyIndex++;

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

                // isLaser reads the shared enemyIndex, so the index must already name this enemy.
                if (enemyEntity[enemyIndex].active && !enemyEntity[enemyIndex].dying && player.active && !isLaser()) {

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

                    damage = 2;

                    // longer charges reach further; a miss falls through to the shorter reaches
                    switch (chargeTier) {

                        case 0:
                        case 1:
                        case 2:
                            break;

                        case 13:
                        case 14:
                        case 15:
                            if (absDiff(player.x, enemyEntity[enemyIndex].x) <= 30 + enemyEntity[enemyIndex].halfWidth
                                    && absDiff(player.y - 15 - 84, enemyEntity[enemyIndex].y) <= 9 + enemyEntity[enemyIndex].halfHeight) {
                                enemyEntity[enemyIndex].hp -= damage;
                                onEnemyHit();
                                break nextEnemy;
                            }

                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            if (absDiff(player.x, enemyEntity[enemyIndex].x) <= 25 + enemyEntity[enemyIndex].halfWidth
                                    && absDiff(player.y - 15 - 60, enemyEntity[enemyIndex].y) <= 8 + enemyEntity[enemyIndex].halfHeight) {
                                enemyEntity[enemyIndex].hp -= damage;
                                onEnemyHit();
                                break nextEnemy;
                            }

                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            if (absDiff(player.x, enemyEntity[enemyIndex].x) <= 19 + enemyEntity[enemyIndex].halfWidth
                                    && absDiff(player.y - 15 - 30, enemyEntity[enemyIndex].y) <= 7 + enemyEntity[enemyIndex].halfHeight) {
                                enemyEntity[enemyIndex].hp -= damage;
                                onEnemyHit();
                                break nextEnemy;
                            }
                            break;

                        default:
                            break nextEnemy;

                    }

                    if (absDiff(player.x, enemyEntity[enemyIndex].x) <= 13 + enemyEntity[enemyIndex].halfWidth
                            && absDiff(player.y - 15 - 6, enemyEntity[enemyIndex].y) <= 5 + enemyEntity[enemyIndex].halfHeight) {
                        enemyEntity[enemyIndex].hp -= damage;
                        onEnemyHit();
                    }

                }

            }

            enemyIndex++;

        }

        enemyIndex = 0;

        while (enemyIndex < 40) {

            nextBullet: {

                // Type 6 bullets cannot be cancelled by the charge shot.
                if (bulletEntity[enemyIndex].active && player.active && bulletEntity[enemyIndex].type != 6) {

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
                            if (absDiff(player.x, bulletEntity[enemyIndex].x) <= 30 + bulletEntity[enemyIndex].halfWidth
                                    && absDiff(player.y - 15 - 84, bulletEntity[enemyIndex].y) <= 9 + bulletEntity[enemyIndex].halfHeight) {
                                if (bulletEntity[enemyIndex].type != 4 && bulletEntity[enemyIndex].type != 5
                                        && bulletEntity[enemyIndex].type != 7 && bulletEntity[enemyIndex].type != 10) {
                                    bulletEntity[enemyIndex].active = false;
                                    break nextBullet;
                                }
                                bulletEntity[enemyIndex].dying = true;
                                break nextBullet;
                            }

                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            if (absDiff(player.x, bulletEntity[enemyIndex].x) <= 25 + bulletEntity[enemyIndex].halfWidth
                                    && absDiff(player.y - 15 - 60, bulletEntity[enemyIndex].y) <= 8 + bulletEntity[enemyIndex].halfHeight) {
                                if (bulletEntity[enemyIndex].type != 4 && bulletEntity[enemyIndex].type != 5
                                        && bulletEntity[enemyIndex].type != 7 && bulletEntity[enemyIndex].type != 10) {
                                    bulletEntity[enemyIndex].active = false;
                                    break nextBullet;
                                }
                                bulletEntity[enemyIndex].dying = true;
                                break nextBullet;
                            }

                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            if (absDiff(player.x, bulletEntity[enemyIndex].x) <= 19 + bulletEntity[enemyIndex].halfWidth
                                    && absDiff(player.y - 15 - 30, bulletEntity[enemyIndex].y) <= 7 + bulletEntity[enemyIndex].halfHeight) {
                                if (bulletEntity[enemyIndex].type != 4 && bulletEntity[enemyIndex].type != 5
                                        && bulletEntity[enemyIndex].type != 7 && bulletEntity[enemyIndex].type != 10) {
                                    bulletEntity[enemyIndex].active = false;
                                    break nextBullet;
                                }
                                bulletEntity[enemyIndex].dying = true;
                                break nextBullet;
                            }
                            break;

                        default:
                            break nextBullet;

                    }

                    if (absDiff(player.x, bulletEntity[enemyIndex].x) <= 13 + bulletEntity[enemyIndex].halfWidth
                            && absDiff(player.y - 15 - 6, bulletEntity[enemyIndex].y) <= 5 + bulletEntity[enemyIndex].halfHeight) {
                        if (bulletEntity[enemyIndex].type != 4 && bulletEntity[enemyIndex].type != 5
                                && bulletEntity[enemyIndex].type != 7 && bulletEntity[enemyIndex].type != 10) {
                            bulletEntity[enemyIndex].active = false;
                        } else {
                            bulletEntity[enemyIndex].dying = true;
                        }
                    }

                }

            }

            enemyIndex++;

        }

    }

    /**
     * Tests the enemy at beamEnemyIndex against the player. The beam tip sits at the enemy's y +
     * 15 + tier*6, so tier 10 is 75 pixels below the enemy. Each hit costs 4 hp, once per tick at
     * most. The barrier or invincibility skips the test entirely.
     */
    private void checkEnemyBeamHit() {

        if (!barrier && !invincible) {

            chargeTier = enemyBeamFrame;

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
                    if (absDiff(player.x, enemyEntity[beamEnemyIndex].x) <= player.halfWidth + 12
                            && absDiff(player.y, enemyEntity[beamEnemyIndex].y + 15 + chargeTier * 6) <= player.halfHeight + 12) {
                        player.hp -= 4;
                        onPlayerHit();
                        return;
                    }

                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    if (absDiff(player.x, enemyEntity[beamEnemyIndex].x) <= player.halfWidth + 10
                            && absDiff(player.y, enemyEntity[beamEnemyIndex].y + 15 + chargeTier * 6) <= player.halfHeight + 11) {
                        player.hp -= 4;
                        onPlayerHit();
                        return;
                    }

                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (absDiff(player.x, enemyEntity[beamEnemyIndex].x) <= player.halfWidth + 8
                            && absDiff(player.y, enemyEntity[beamEnemyIndex].y + 15 + chargeTier * 6) <= player.halfHeight + 8) {
                        player.hp -= 4;
                        onPlayerHit();
                        return;
                    }
                    break;

                default:
                    return;

            }

            if (absDiff(player.x, enemyEntity[beamEnemyIndex].x) <= player.halfWidth + 6
                    && absDiff(player.y, enemyEntity[beamEnemyIndex].y + 15 + chargeTier * 6) <= player.halfHeight + 6) {
                player.hp -= 4;
                onPlayerHit();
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

            if (enemyEntity[enemyIndex].active && !enemyEntity[enemyIndex].dying && player.active && !isLaser()
                    && absDiff(player.x, enemyEntity[enemyIndex].x) <= 14 + enemyEntity[enemyIndex].halfWidth
                    && absDiff(player.y - 8 - beamLength * 4, enemyEntity[enemyIndex].y) <= beamLength * 4 + enemyEntity[enemyIndex].halfHeight) {

                damage = 2;
                enemyEntity[enemyIndex].hp -= damage;
                onEnemyHit();

            }

            enemyIndex++;

        }

        enemyIndex = 0;

        while (enemyIndex < 40) {

            if (bulletEntity[enemyIndex].active && player.active
                    && absDiff(player.x, bulletEntity[enemyIndex].x) <= 14 + bulletEntity[enemyIndex].halfWidth
                    && absDiff(player.y - 8 - beamLength * 4, bulletEntity[enemyIndex].y) <= beamLength * 4 + bulletEntity[enemyIndex].halfHeight) {

                if (bulletEntity[enemyIndex].type != 4 && bulletEntity[enemyIndex].type != 5
                        && bulletEntity[enemyIndex].type != 7 && bulletEntity[enemyIndex].type != 10) {
                    bulletEntity[enemyIndex].active = false;
                } else {
                    bulletEntity[enemyIndex].dying = true;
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

            if (enemyEntity[enemyIndex].active && !enemyEntity[enemyIndex].dying && player.active && !isLaser()
                    && absDiff(laserOriginX, enemyEntity[enemyIndex].x) <= 14 + enemyEntity[enemyIndex].halfWidth
                    && enemyEntity[enemyIndex].y < laserOriginY + enemyEntity[enemyIndex].halfHeight - 8 * beamLength) {

                damage = 2;
                enemyEntity[enemyIndex].hp -= damage;
                onEnemyHit();

            }

            enemyIndex++;

        }

        enemyIndex = 0;

        while (enemyIndex < 40) {

            if (bulletEntity[enemyIndex].active && player.active
                    && absDiff(laserOriginX, bulletEntity[enemyIndex].x) <= 14 + bulletEntity[enemyIndex].halfWidth
                    && bulletEntity[enemyIndex].y < laserOriginY + bulletEntity[enemyIndex].halfHeight - 8 * beamLength) {

                if (bulletEntity[enemyIndex].type != 4 && bulletEntity[enemyIndex].type != 5
                        && bulletEntity[enemyIndex].type != 7 && bulletEntity[enemyIndex].type != 10) {
                    bulletEntity[enemyIndex].active = false;
                } else {
                    bulletEntity[enemyIndex].dying = true;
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
            if (enemyEntity[enemyIndex].active && !enemyEntity[enemyIndex].dying && player.active && !isLaser()
                    && (absDiff(player.x, enemyEntity[enemyIndex].x) < 7 + enemyEntity[enemyIndex].halfWidth
                    || absDiff(player.y, enemyEntity[enemyIndex].y) < 7 + enemyEntity[enemyIndex].halfHeight
                    || absDiff(absDiff(player.x, enemyEntity[enemyIndex].x), absDiff(player.y, enemyEntity[enemyIndex].y))
                    < 5 + (enemyEntity[enemyIndex].halfWidth + enemyEntity[enemyIndex].halfHeight) / 2)) {

                damage = 1;
                enemyEntity[enemyIndex].hp -= damage;
                onEnemyHit();

            }

            enemyIndex++;

        }

        enemyIndex = 0;

        while (enemyIndex < 40) {

            if (bulletEntity[enemyIndex].active && player.active
                    && (absDiff(player.x, bulletEntity[enemyIndex].x) < 7 + bulletEntity[enemyIndex].halfWidth
                    || absDiff(player.y, bulletEntity[enemyIndex].y) < 7 + bulletEntity[enemyIndex].halfHeight
                    || absDiff(absDiff(player.x, bulletEntity[enemyIndex].x), absDiff(player.y, bulletEntity[enemyIndex].y))
                    < 5 + (bulletEntity[enemyIndex].halfWidth + bulletEntity[enemyIndex].halfHeight) / 2)) {

                if (bulletEntity[enemyIndex].type != 4 && bulletEntity[enemyIndex].type != 5
                        && bulletEntity[enemyIndex].type != 7 && bulletEntity[enemyIndex].type != 10) {
                    bulletEntity[enemyIndex].active = false;
                } else {
                    bulletEntity[enemyIndex].dying = true;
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

            if (enemyEntity[enemyIndex].active && enemyEntity[enemyIndex].dying && enemyEntity[enemyIndex].timer > 12) {

                enemyEntity[enemyIndex].remove();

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

        while (shotHitIndex < 25) {

            if (shortShotEntity[shotHitIndex].active) {

                enemyIndex = 0;

                while (enemyIndex < 24) {

                    if (enemyEntity[enemyIndex].active && !enemyEntity[enemyIndex].dying && player.active && !isLaser()
                            && absDiff(shortShotEntity[shotHitIndex].x, enemyEntity[enemyIndex].x)
                            <= shortShotEntity[shotHitIndex].halfWidth + enemyEntity[enemyIndex].halfWidth
                            && absDiff(shortShotEntity[shotHitIndex].y, enemyEntity[enemyIndex].y)
                            <= shortShotEntity[shotHitIndex].halfHeight + enemyEntity[enemyIndex].halfHeight) {

                        shortShotEntity[shotHitIndex].active = false;
                        // onEnemyHit works through the shared enemyIndex, which still names the
                        // struck enemy here.
                        damage = shortShotEntity[shotHitIndex].power;
                        enemyEntity[enemyIndex].hp -= damage;
                        onEnemyHit();

                        // The hit offset is recorded only if the hit did not kill. The vertical
                        // offset is halved, except for kinds 15 and 18, which keep the full
                        // offset.
                        if (!enemyEntity[enemyIndex].dying) {

                            // remember where the enemy was struck for its hit reaction
                            enemyEntity[enemyIndex].hit = true;
                            enemyEntity[enemyIndex].hitTimer = 0;
                            enemyEntity[enemyIndex].hitOffsetX = shortShotEntity[shotHitIndex].x - enemyEntity[enemyIndex].x;
                            enemyEntity[enemyIndex].hitOffsetY = (shortShotEntity[shotHitIndex].y - enemyEntity[enemyIndex].y) / 2;

                            if (enemyEntity[enemyIndex].kind != 15 && enemyEntity[enemyIndex].kind != 18) {
                                break;
                            }

                            enemyEntity[enemyIndex].hitOffsetY = shortShotEntity[shotHitIndex].y - enemyEntity[enemyIndex].y;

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
    private boolean isLaser() {

        if ((enemyEntity[enemyIndex].kind != 0x10)
                && (enemyEntity[enemyIndex].kind != 0x11)
                && (enemyEntity[enemyIndex].kind != 0x13)) {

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

        if (player.dying) {

            return;

        }

        if (enemyEntity[enemyIndex].hp <= 0) {

            ++killCount;

            if (player.active) {

                // A nonzero saveData[2] multiplies scores by 2.5 in integer arithmetic. A score of
                // 100 gives 250, and 33 gives 82.
                if (saveData[2] == 0) {

                    player.score += enemyEntity[enemyIndex].score;

                } else {

                    player.score += enemyEntity[enemyIndex].score * 5 / 2;

                }

            }

            enemyEntity[enemyIndex]
                    .dying = true;

            // a defeated boss takes every other enemy and bullet with it
            if ((enemyEntity[enemyIndex].boss)
                    && (enemyEntity[enemyIndex].kind != 0x1C)) {

                for (int i = 0; i < 24; ++i) {

                    if (enemyEntity[i].active
                            && !enemyEntity[i].dying) {

                        ++killCount;
                        enemyEntity[i]
                                .dying = true;

                    }

                }

                for (int i = 0; i < 40; ++i) {

                    if (bulletEntity[i].active) {

                        bulletEntity[i]
                                .active = false;

                    }

                }

                // Kinds 5, 15 and 26 end a boss battle and set the clear event. Kinds 6, 18 and 27
                // end the final battle and switch to endless mode.
                if (enemyEntity[enemyIndex].kind == 0x5) {

                    bossBattle = false;
                    inSpecialMode = false;
                    clearEventId = 0x50;
                    bossClearValue = 875;

                } else if (enemyEntity[enemyIndex].kind == 15) {

                    bossBattle = false;
                    clearEventId = 79;
                    bossClearValue = 1001;

                } else if ((enemyEntity[enemyIndex].kind == 0x6)
                        || (enemyEntity[enemyIndex].kind == 18)
                        || (enemyEntity[enemyIndex].kind == 27)) {

                    finalBossBattle = false;
                    endlessMode = true;

                } else if (enemyEntity[enemyIndex].kind == 26) {

                    bossBattle = false;
                    clearEventId = 78;
                    bossClearValue = 1100;

                }

            }

            if (enemyEntity[enemyIndex].itemType > 0) {

                spawnDrops();

            }

            // A kind-1 enemy removes its linked bullet only when the bullet links back to it. The
            // back-link check leaves a reused bullet slot untouched.
            if (enemyEntity[enemyIndex].kind == 1
                    && bulletEntity[enemyEntity[enemyIndex].linkIndex].linkIndex == enemyIndex) {

                bulletEntity[enemyEntity[enemyIndex].linkIndex].active = false;

            }

        }

    }

    /**
     * Spawns drops for the enemy at enemyIndex into free slots among the 5 drop entities. itemType
     * below 6 gives one item of that type. 6 to 11 gives two items, and 12 and up gives three.
     * When too few slots are free, fewer items appear.
     */
    private void spawnDrops() {

        if (enemyEntity[enemyIndex].itemType < 6) {

            dropIndex = 0;

            while (dropIndex < 5) {

                if (!drops[dropIndex].active) {

                    drops[dropIndex].spawn(
                            enemyEntity[enemyIndex].x,
                            enemyEntity[enemyIndex].y);
                    drops[dropIndex].itemType = enemyEntity[enemyIndex].itemType;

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

        } else if (enemyEntity[enemyIndex].itemType < 12) {

            // two items
            dropCount = 0;
            dropIndex = 0;

            while (dropIndex < 5) {

                if (!drops[dropIndex].active) {

                    drops[dropIndex].spawn(
                            enemyEntity[enemyIndex].x,
                            enemyEntity[enemyIndex].y);

                    // Of the two drops, the first goes right and the second goes left, both moving
                    // down.
                    drops[dropIndex].dx = (dropCount != 0) ? -3 : 3;
                    drops[dropIndex].dy = 2;

                    if (dropCount == 0) {

                        switch (enemyEntity[enemyIndex].itemType) {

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

                        switch (enemyEntity[enemyIndex].itemType) {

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

                    if (dropCount == 0x2) {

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
                            enemyEntity[enemyIndex].x,
                            enemyEntity[enemyIndex].y);

                    // Of the three drops, the first goes left and down, the second right and up,
                    // and the third right and down.
                    drops[dropIndex].dx = (dropCount != 0) ? 3 : -3;
                    drops[dropIndex].dy = (dropCount != 1) ? 2 : -2;

                    if (dropCount == 0) {

                        switch (enemyEntity[enemyIndex].itemType) {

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

                    } else if (dropCount == 0x1) {

                        switch (enemyEntity[enemyIndex].itemType) {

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

                        switch (enemyEntity[enemyIndex].itemType) {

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

                if (drops[dropIndex].timer >= 7) {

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

}
