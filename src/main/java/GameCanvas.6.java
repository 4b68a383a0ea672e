import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

    // ─── Screen / Layout ──────────────────────────────────────────────────────
    public int fieldHeight   = 640;
    public int topMargin     = 50;
    public int scrollOffset  = -10;
    public int startY        = 40;
    public int cellSize      = 40;
    public int menuY         = 74;
    public int bottomRowY    = 48;
    public int padding       = 8;
    public int screenWidth   = 360;
    public int screenHeight  = 640;
    public int panelY        = 215;
    public int menuWidth     = 138;
    public int panelX        = 190;
    public int cameraOffsetY = 240;
    public int animationStep = 2;
    public int enemySpeed    = 3;
    public int minY          = -50;

    // ─── Player Info ──────────────────────────────────────────────────────────
    public int[] bonusCounts;
    public int   collectedCount; // number of items stored in bonusCounts
    public boolean boosting;     // set by shot pattern 7

    // ─── Menu ─────────────────────────────────────────────────────────────────
    public int gameMode;

    // ─── Misc temps ───────────────────────────────────────────────────────────
    public int[] enemyIndexList;
    public int activeEnemy;
    public int playerBulletIndex;
    public int enemyIndex;
    public int enemyShotIndex;
    public int slotIndex;       // reused by the item-slot scan in collectItems()

    public boolean cheatEnabled; // set when player collects type-1 power-up item
    public boolean barrierOn;    // when true, collisions use a fixed 17-pixel half-size around the player

    public Sprite   player;
    public Sprite[] enemies;
    public Sprite[] effects;
    public Sprite[] effectSprites;

    public int     deathFrames;
    public boolean bossDying;
    public int enemyCursor;
    public int spawnIndex;

    public int dirX, dirY;

    public int bossHitTimer;
    public int damage;

    public byte[] saveData;
    public int spawnCounter;

    public final short[] dropOffsets = { -27,12,35,-35,19,27,-12,-4,4,-19 };

    private boolean gameOver2;



    /**
     * Bounces a dropped item off the screen edges and counts each bounce in step. The item is
     * effectSprites[enemyShotIndex], so enemyShotIndex must be set first.
     */
    private void bounceItem() {
        // At or past the left edge, vx flips sign. Because the test is <= rather than <, an item
        // sitting exactly on x = 0 also bounces.
        if (effectSprites[enemyShotIndex].x <= 0)             { effectSprites[enemyShotIndex].vx = 0 - effectSprites[enemyShotIndex].vx; effectSprites[enemyShotIndex].step++; }
        if (effectSprites[enemyShotIndex].x >= screenWidth)    { effectSprites[enemyShotIndex].vx = 0 - effectSprites[enemyShotIndex].vx; effectSprites[enemyShotIndex].step++; }
        if (effectSprites[enemyShotIndex].y <= 0) {
            // At the top edge, an item that has bounced fewer than 2 times is sent down at speed 2
            // and its step is not counted. From the second bounce on, vy is reflected like on the
            // other edges.
            if (effectSprites[enemyShotIndex].step < 2) effectSprites[enemyShotIndex].vy = 2;
            else { effectSprites[enemyShotIndex].vy = 0 - effectSprites[enemyShotIndex].vy; effectSprites[enemyShotIndex].step++; }
        }
        // The bottom edge always reflects and counts. With screenHeight = 640, an item at y = 640
        // with vy = 3 turns to vy = -3.
        if (effectSprites[enemyShotIndex].y >= screenHeight)   { effectSprites[enemyShotIndex].vy = 0 - effectSprites[enemyShotIndex].vy; effectSprites[enemyShotIndex].step++; }
    }

    /**
     * Runs two passes. First, enemy shots against the player, over all 40 effect slots. Second,
     * the player against enemies, over all 24 enemy slots. Both passes do nothing while the player
     * is inactive.
     */
    private void checkCollisions() {
        // Enemy bullets hitting the player
        playerBulletIndex = 0;
        while (playerBulletIndex < 40) {
            if (effects[playerBulletIndex].active && player.active) {
                // With the barrier on, a touching shot is removed or marked dead, but the player
                // takes no damage, no hit is registered and there is no knockback.
                if (barrierOn) {
                    // Barrier: a fixed 17-pixel half-size around the player, no damage taken
                    if (absDiff(effects[playerBulletIndex].x, player.x) <= effects[playerBulletIndex].halfWidth + 17 &&
                        absDiff(effects[playerBulletIndex].y, player.y) <= effects[playerBulletIndex].halfHeight + 17) {
                        // Shot types 4, 5, 7 and 10 stay active and only get dead set. Every other
                        // type is switched off at once. Keep this list the same in both branches.
                        if (effects[playerBulletIndex].type == 4 || effects[playerBulletIndex].type == 5
                                || effects[playerBulletIndex].type == 7 || effects[playerBulletIndex].type == 10) {
                            effects[playerBulletIndex].dead = true;
                        } else {
                            effects[playerBulletIndex].active = false;
                        }
                    }
                } else {
                    // No barrier: normal bounding-box hit
                    if (absDiff(effects[playerBulletIndex].x, player.x) <= effects[playerBulletIndex].halfWidth + player.halfWidth &&
                        absDiff(effects[playerBulletIndex].y, player.y) <= effects[playerBulletIndex].halfHeight + player.halfHeight) {
                        if (effects[playerBulletIndex].type == 4 || effects[playerBulletIndex].type == 5
                                || effects[playerBulletIndex].type == 7 || effects[playerBulletIndex].type == 10) {
                            effects[playerBulletIndex].dead = true;
                        } else {
                            effects[playerBulletIndex].active = false;
                        }
                        // bossDying is set by playerHit() and is not cleared here. From the first
                        // hit onward, later shots still disappear on contact but deal no damage.
                        if (!bossDying) {
                            // When saveData[2] is nonzero, each shot deals 1 extra point. For
                            // example, a damage-3 shot takes 4 hp.
                            if (saveData[2] == 0)
                                player.hp -= effects[playerBulletIndex].damage;
                            else
                                player.hp -= effects[playerBulletIndex].damage + 1;
                            // Call this after the hp change, because playerHit() decides on death
                            // from the new hp.
                            playerHit();
                            // A player killed by this hit gets no knockback.
                            if (!player.dead) {
                            //making knockback effect when hit by enemy bullet
                            player.knocked   = true;
                            player.knockTimer = 0;
                            // The knockback is half the offset from the player to the shot. For
                            // example, a shot 12 px right and 6 px below gives knockX = 6 and
                            // knockY = 3.
                            player.knockX    = (effects[playerBulletIndex].x - player.x) / 2;
                            player.knockY    = (effects[playerBulletIndex].y - player.y) / 2;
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
                // isLargeEnemy() is false. Enemies already marked dead are skipped.
                if (!isLargeEnemy() && isSpecialType(enemies[enemyIndex].kind)) {
                    // With the barrier on, touching an enemy hurts the enemy but never the player.
                    if (barrierOn) {
                        if (absDiff(enemies[enemyIndex].x, player.x) <= enemies[enemyIndex].halfWidth + 17 &&
                            absDiff(enemies[enemyIndex].y, player.y) <= enemies[enemyIndex].halfHeight + 17 &&
                            !enemies[enemyIndex].dead) {
                            // The player's damage is copied into the shared damage field before
                            // onEnemyHit() runs.
                            damage = player.damage;
                            enemies[enemyIndex].hp -= damage;
                            onEnemyHit();
                        }
                    } else {
                        if (absDiff(enemies[enemyIndex].x, player.x) <= enemies[enemyIndex].halfWidth + player.halfWidth &&
                            absDiff(enemies[enemyIndex].y, player.y) <= enemies[enemyIndex].halfHeight + player.halfHeight &&
                            !enemies[enemyIndex].dead) {
                            damage = player.damage;
                            enemies[enemyIndex].hp -= damage;
                            onEnemyHit();
                            // Running into an enemy hurts the player too.
                            if (!bossDying) {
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
        if (player.dead) return;
        deathFrames = 0;
        // This is set on every hit that is not fatal as well.
        bossDying   = true; // blocks further damage until cleared elsewhere
        // Death happens only when hp goes below zero. A player left at exactly 0 hp survives and
        // loses one level of type.
        if (player.hp < 0) {
            playSound(6);
            gameOver2          = true;
            player.step        = 0;
            player.dead        = true;
            insertHighScore();
            handleSelectKey(1);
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
        enemyShotIndex = 0;
        while (enemyShotIndex < 5) {
            if (effectSprites[enemyShotIndex].active) {
                if (absDiff(effectSprites[enemyShotIndex].x, player.x) <= effectSprites[enemyShotIndex].halfWidth + player.halfWidth + 4 &&
                    absDiff(effectSprites[enemyShotIndex].y, player.y) <= effectSprites[enemyShotIndex].halfHeight + player.halfHeight + 4 &&
                    player.active) {
                    // The item is taken out before its effect is applied. An item type that
                    // matches no branch just disappears.
                    effectSprites[enemyShotIndex].active = false;
                    // A type-1 item raises type by one, up to 8. Once type is 8 or more, further
                    // type-1 items give nothing, not even score.
                    if (effectSprites[enemyShotIndex].item == 1 && player.type < 8) {
                        System.out.println("zv()=1");
                        System.out.println("cb[kk].ud="+ effectSprites[enemyShotIndex].item +"=cz.ur=" + player.type);
                        player.score += 100;
                        player.hurt      = true;
                        player.timer     = 0;
                        player.type++;
                        System.out.println(" cz.ur++==" + player.type);
                        cheatEnabled = true;

                    } else if (effectSprites[enemyShotIndex].item == 2){
                        player.score += 100;
                        player.hurt      = true;
                        player.timer     = 0;
                        // restores health, capped at 19
                        if(player.hp >= 11){
                            player.hp = 19;
                        }else{
                            player.hp += 8;
                        }
                    } else if (effectSprites[enemyShotIndex].item >= 3 && effectSprites[enemyShotIndex].item <= 5) {
                        // stored item: goes into the first free slot
                        player.score += 200;
                        // Items 3 to 5 go into the first bonusCounts slot that holds 0. If all 5
                        // slots are full, the item is still used up and only the score is gained.
                        slotIndex = 0;
                        while (slotIndex < 5) {
                            if (bonusCounts[slotIndex] == 0) {
                                collectedCount++;
                                bonusCounts[slotIndex] = effectSprites[enemyShotIndex].item;
                                // This return also ends the scan, so any other touching items wait
                                // until the next call.
                                return;
                            }
                            slotIndex++;
                        }
                    }
                }
            }
            enemyShotIndex++;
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
        // Looks for the first inactive slot of the 40 effects, fills it and returns, so each call
        // fires at most one volley. If no slot is free, nothing is spawned. enemyIndexList[0]
        // holds the lead slot, and further entries hold the extra shots of a spread.
        enemyIndexList[0] = 0;
        while (enemyIndexList[0] < 40) {
            if (!effects[enemyIndexList[0]].active) {
                switch (pattern) {
                    case 1: // straight down
                        if (kind == 1) {
                            effects[enemyIndexList[0]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y + 15);
                        } else {
                            effects[enemyIndexList[0]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y + 5);
                        }
                        effects[enemyIndexList[0]].vx = 0;
                        effects[enemyIndexList[0]].vy = 1;
                        // enemyCursor counts the shots placed. The kind switch below uses it to
                        // give each spread shot its hitbox.
                        enemyCursor = 1; // 1 bullet
                        if (kind == 0) {
                            enemies[activeEnemy].canFire = false;
                        }
                        break;
                    case 2: // two shots, left and right
                        effects[enemyIndexList[0]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y + 5);
                        effects[enemyIndexList[0]].vx = -1;
                        // Mode 1 makes the two shots fall faster, at 5 instead of 4.
                        effects[enemyIndexList[0]].vy = (gameMode == 1) ? 5 : 4;
                        enemyCursor = 1; // bullet count
                        // Extra shots take the next inactive slots after the lead one. If the 40
                        // slots run out first, the volley is shorter and enemyCursor says how many
                        // shots were placed.
                        enemyIndexList[enemyCursor] = enemyIndexList[0] + 1;
                        // Fill further free slots with the other shots
                        while (enemyIndexList[enemyCursor] < 40 && enemyCursor < 2) {
                            if (!effects[enemyIndexList[enemyCursor]].active) {
                                effects[enemyIndexList[enemyCursor]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y + 5);
                                effects[enemyIndexList[enemyCursor]].vx = 1;
                                effects[enemyIndexList[enemyCursor]].vy = (gameMode == 1) ? 5 : 4;
                                enemyIndexList[enemyCursor + 1] = enemyIndexList[enemyCursor] + 1;
                                enemyCursor++;
                            }
                            // This moves the scan forward. After a shot is placed it moves the
                            // next entry, which was already set one past the slot just used.
                            enemyIndexList[enemyCursor]++;
                        }
                        break;
                    case 3: // left/straight/right
                        effects[enemyIndexList[0]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y + 5);
                        effects[enemyIndexList[0]].vx = -1;
                        effects[enemyIndexList[0]].vy = 4;
                        enemyCursor = 1; // bullet count
                        enemyIndexList[enemyCursor] = enemyIndexList[0] + 1;
                        // Fill further free slots with the other shots
                        while (enemyIndexList[enemyCursor] < 40 && enemyCursor < 3) {
                            if (!effects[enemyIndexList[enemyCursor]].active) {
                                effects[enemyIndexList[enemyCursor]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y + 5);
                                if (enemyCursor == 1) {
                                    effects[enemyIndexList[enemyCursor]].vx = 0;
                                    effects[enemyIndexList[enemyCursor]].vy = 4;
                                } else if (enemyCursor == 2) {
                                    effects[enemyIndexList[enemyCursor]].vx = 1;
                                    effects[enemyIndexList[enemyCursor]].vy = 4;
                                }
                                enemyIndexList[enemyCursor + 1] = enemyIndexList[enemyCursor] + 1;
                                enemyCursor++;
                            }
                            enemyIndexList[enemyCursor]++;
                        }
                        break;
                    case 4: // five-way spread
                        effects[enemyIndexList[0]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y + 5);
                        effects[enemyIndexList[0]].vx = -2;
                        effects[enemyIndexList[0]].vy = 2;
                        enemyCursor = 1; // bullet count
                        enemyIndexList[enemyCursor] = enemyIndexList[0] + 1;
                        // Fill further free slots with the other shots
                        while (enemyIndexList[enemyCursor] < 40 && enemyCursor < 5) {
                            if (!effects[enemyIndexList[enemyCursor]].active) {
                                effects[enemyIndexList[enemyCursor]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y + 5);
                                if (enemyCursor == 1) {
                                    effects[enemyIndexList[enemyCursor]].vx = -1;
                                    effects[enemyIndexList[enemyCursor]].vy = 2;
                                } else if (enemyCursor == 2) {
                                    effects[enemyIndexList[enemyCursor]].vx = 0;
                                    effects[enemyIndexList[enemyCursor]].vy = 2;
                                } else if (enemyCursor == 3) {
                                    effects[enemyIndexList[enemyCursor]].vx = 1;
                                    effects[enemyIndexList[enemyCursor]].vy = 2;
                                } else if (enemyCursor == 4) {
                                    effects[enemyIndexList[enemyCursor]].vx = 2;
                                    effects[enemyIndexList[enemyCursor]].vy = 2;
                                }
                                enemyIndexList[enemyCursor + 1] = enemyIndexList[enemyCursor] + 1;
                                enemyCursor++;
                            }
                            enemyIndexList[enemyCursor]++;
                        }
                        break;
                    case 5: // aimed at player
                        // aimVelocity writes to enemyIndexList[enemyCursor], so the cursor is set
                        // to 0 before the call to aim the lead shot.
                        enemyCursor = 0;
                        if(gameMode == 1) {
                            effects[enemyIndexList[enemyCursor]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y + 5);
                        } else if (kind == 27) {
                            effects[enemyIndexList[enemyCursor]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y + 10);
                        } else {
                            effects[enemyIndexList[enemyCursor]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y);
                        }
                        // The target is measured from 5 px below the enemy, whatever spawn height
                        // is used above.
                        aimVelocity(player.x - enemies[activeEnemy].x, player.y - enemies[activeEnemy].y - 5);
                        enemyCursor = 1;
                        break;
                    case 6: // dual aimed bullets
                        enemies[activeEnemy].canFire = false;
                        enemyCursor = 0;
                        effects[enemyIndexList[enemyCursor]].setPosition(enemies[activeEnemy].x - 10, enemies[activeEnemy].y + 5);
                        aimVelocity(player.x - enemies[activeEnemy].x, player.y - enemies[activeEnemy].y - 5);
                        enemyCursor = 1;
                        // The second shot gets its own call to aimVelocity with the same target,
                        // so both shots fly in parallel from x - 10 and x + 10.
                        enemyIndexList[enemyCursor] = enemyIndexList[0] + 1;
                        while (enemyIndexList[enemyCursor] < 40 && enemyCursor < 2) { // second aimed bullet
                            if (!effects[enemyIndexList[enemyCursor]].active) {
                                effects[enemyIndexList[enemyCursor]].setPosition(enemies[activeEnemy].x + 10, enemies[activeEnemy].y + 5);
                                aimVelocity(player.x - enemies[activeEnemy].x, player.y - enemies[activeEnemy].y - 5);
                                enemyIndexList[enemyCursor + 1] = enemyIndexList[enemyCursor] + 1;
                                enemyCursor++;
                            }
                            enemyIndexList[enemyCursor]++;
                        }
                        break;
                    case 7:
                        boosting     = true;
                        bossHitTimer = 0;
                        break;
                    case 10:
                        // 12-direction aimed shot
                        effects[enemyIndexList[0]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y + 17);
                        // With prevDir reset to 0, a new shot starts from straight down and turns
                        // at most one step toward the player. For example, a target at dir 3 gives
                        // dir 1 on the first call.
                        effects[enemyIndexList[0]].prevDir = 0;
                        rotateShot12(player.x - enemies[activeEnemy].x, player.y - enemies[activeEnemy].y - 17, enemyIndexList[0]);
                        enemyCursor = 1;
                        break;
                    case 11:
                        // 8-direction aimed shot
                        enemyCursor = 0;
                        if (enemies[activeEnemy].variant == 1) {
                            effects[enemyIndexList[enemyCursor]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y - 16);
                        } else {
                            effects[enemyIndexList[enemyCursor]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y - 29);
                        }
                        effects[enemyIndexList[enemyCursor]].prevDir = 0;
                        rotateShot8(player.x - enemies[activeEnemy].x, (enemies[activeEnemy].variant == 1 ? player.y - enemies[activeEnemy].y + 16 : player.y - enemies[activeEnemy].y + 29), enemyIndexList[0]);
                        enemyCursor = 1;
                        break;
                    case 12:
                        // 12-direction aimed shot from the centre
                        effects[enemyIndexList[0]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y);
                        effects[enemyIndexList[0]].prevDir = 0;
                        rotateShot12(player.x - enemies[activeEnemy].x, player.y - enemies[activeEnemy].y, enemyIndexList[0]);
                        enemyCursor = 1;
                        break;
                    case 13:
                        enemyCursor = 0;
                        effects[enemyIndexList[enemyCursor]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y);
                        // steps the enemy's pattern counter
                        enemies[activeEnemy].link = (enemies[activeEnemy].link+1) % 10;
                        setEnemyVelocity(enemies[activeEnemy].link);
                        enemyCursor = 1;
                        break;
                    case 14:
                        // 12-direction aimed shot
                        effects[enemyIndexList[0]].setPosition(enemies[activeEnemy].x, enemies[activeEnemy].y + 5);
                        effects[enemyIndexList[0]].prevDir = 0;
                        rotateShot12(player.x - enemies[activeEnemy].x, player.y - enemies[activeEnemy].y - 5, enemyIndexList[0]);
                        enemyCursor = 1;
                        break;
                    case 15:
                        // 8-direction aimed shot from a fixed origin at x=45
                        effects[enemyIndexList[0]].setPosition(45, 0);
                        effects[enemyIndexList[0]].prevDir = 0;
                        rotateShot8(player.x - enemies[activeEnemy].x, player.y - enemies[activeEnemy].y, enemyIndexList[0]);
                        break;
                    case 16:
                        // same as case 15 but with origin x=131
                        effects[enemyIndexList[0]].setPosition(131, 0);
                        effects[enemyIndexList[0]].prevDir = 0;
                        rotateShot8(player.x - enemies[activeEnemy].x, player.y - enemies[activeEnemy].y, enemyIndexList[0]);
                        break;
                    case 17:
                        // drops a shot at the next horizontal offset from dropOffsets
                        effects[enemyIndexList[0]].setPosition(enemies[activeEnemy].x + dropOffsets[spawnCounter], enemies[activeEnemy].y + 10);
                        effects[enemyIndexList[0]].vx = 0;
                        effects[enemyIndexList[0]].vy = 1;
                        spawnCounter++;
                        if (spawnCounter > 9) spawnCounter = 0;
                        break;
                    default:
                        break;
                }
                // Set bullet type, damage and hitbox based on the enemy kind
                switch (kind) {
                    // The cases that return style only the lead shot. The loop cases style every
                    // placed shot through spawnIndex. setLeadBox's arguments are damage, half
                    // width, half height and frame.
                    case 0:  setLeadBox(3, 6, 6, 6); effects[enemyIndexList[0]].type = 0; return;
                    // The shot stores its enemy's index, and the enemy stores the shot's slot.
                    case 1:  setLeadBox(4, 6, 7, 5); effects[enemyIndexList[0]].type = 1; effects[enemyIndexList[0]].link = activeEnemy; enemies[activeEnemy].link = enemyIndexList[0]; return; // shot and enemy are linked to each other
                    case 2:  for (spawnIndex=0; spawnIndex<enemyCursor; spawnIndex++) { setSpreadBox(2, 3, 3, 1); effects[enemyIndexList[spawnIndex]].type = 2; } break;
                    case 3:  setLeadBox(2, 3, 3, 6); effects[enemyIndexList[0]].type = 2; return;
                    case 4:  for (spawnIndex=0; spawnIndex<enemyCursor; spawnIndex++) { setSpreadBox(4, 5, 5, 2); effects[enemyIndexList[spawnIndex]].type = 3; effects[enemyIndexList[spawnIndex]].timer = 0; } break;
                    // Kind 6 gets styled shots only with pattern 4. With any other pattern its
                    // shots are left with whatever settings were in the slot before.
                    case 6: if (pattern != 4) return;
                            for (spawnIndex=0; spawnIndex<enemyCursor; spawnIndex++) { setSpreadBox(4, 3, 3, 2); effects[enemyIndexList[spawnIndex]].type = 2; } break;
                    case 7: case 8: setLeadBox(2, 3, 3, 2); effects[enemyIndexList[0]].type = 2; return;
                    case 11: case 17: setLeadBox(5, 3, 3, 2); effects[enemyIndexList[0]].type = 4; effects[enemyIndexList[0]].timer = 0; return;
                    case 12: setLeadBox(5, 10, 10, 2); effects[enemyIndexList[0]].type = 5; effects[enemyIndexList[0]].timer = 0; return;
                    case 13: setLeadBox(3, 3, 3, 7); effects[enemyIndexList[0]].type = 2; return;
                    case 14: case 51: for (spawnIndex=0; spawnIndex<enemyCursor; spawnIndex++) { setSpreadBox(3, 3, 3, 2); effects[enemyIndexList[spawnIndex]].type = 2; } break;
                    case 16: case 25: case 28: setLeadBox(4, 3, 3, 3); effects[enemyIndexList[0]].type = 2; return;
                    case 19: setLeadBox(4, 3, 3, 1); effects[enemyIndexList[0]].type = 2; return;
                    case 20: setLeadBox(3, 3, 3, 2); effects[enemyIndexList[0]].type = 4; effects[enemyIndexList[0]].timer = 0; return;
                    case 21: case 23: case 24: setLeadBox(5, 3, 3, 2); effects[enemyIndexList[0]].type = 2; return;
                    case 22: setLeadBox(5, 6, 6, 2); effects[enemyIndexList[0]].type = 0; return;
                    case 26: setLeadBox(8, 5, 5, 3); effects[enemyIndexList[0]].type = 6; effects[enemyIndexList[0]].variant = 0; effects[enemyIndexList[0]].timer = 0; return;
                    case 27: // aimed pattern gets a plain shot, others a large one
                        if (pattern == 5) { setLeadBox(2, 3, 3, 2); effects[enemyIndexList[0]].type = 2; return; }
                        setLeadBox(6, 8, 8, 2); effects[enemyIndexList[0]].type = 7; effects[enemyIndexList[0]].timer = 0; break;
                    // Other kinds get their position and velocity but keep the old type, damage
                    // and hitbox of the slot.
                    default: return;
                }
                return;
            } else {
                enemyIndexList[0]++;
            }
        }
    }

    /**
     * Styles the shot at enemyIndexList[spawnIndex], so spawnIndex must be the current loop index.
     */
    private void setSpreadBox(int damage, int halfWidth, int halfHeight, int frame) {
        effects[enemyIndexList[spawnIndex]].damage     = damage;
        effects[enemyIndexList[spawnIndex]].halfWidth  = halfWidth;
        effects[enemyIndexList[spawnIndex]].halfHeight = halfHeight;
        effects[enemyIndexList[spawnIndex]].frame      = frame;
    }
    /**
     * Always styles the lead shot at enemyIndexList[0].
     */
    private void setLeadBox(int damage, int halfWidth, int halfHeight, int frame) {
        effects[enemyIndexList[0]].damage     = damage;
        effects[enemyIndexList[0]].halfWidth  = halfWidth;
        effects[enemyIndexList[0]].halfHeight = halfHeight;
        effects[enemyIndexList[0]].frame      = frame;
    }

    // Aims the current shot toward the player by snapping to one of five slopes
    // per quadrant using integer ratio comparisons on dx/dy, with signs applied for direction.
    private void aimVelocity(int dx, int dy) {
        // After this, dx and dy are magnitudes, and dirX and dirY keep the signs for the end.
        if (dx < 0) { dirX = -1; dx = 0 - dx; } else dirX = 1;
        if (dy < 0) { dirY = -1; dy = 0 - dy; } else dirY = 1;

        // Example: with dx = 10 and dy = 30, 30 >= 60 fails, but 90 >= 50 holds, giving vx = 1 and
        // vy = 3. When dx = dy = 0, the first test holds and the shot goes straight down.
        if (dy >= dx * 6)       { effects[enemyIndexList[enemyCursor]].vx = 0; effects[enemyIndexList[enemyCursor]].vy = 3; } // nearly vertical
        else if (dy * 3 >= dx * 5) { effects[enemyIndexList[enemyCursor]].vx = 1; effects[enemyIndexList[enemyCursor]].vy = 3; }
        else if (dy * 5 >= dx * 3) { effects[enemyIndexList[enemyCursor]].vx = 2; effects[enemyIndexList[enemyCursor]].vy = 2; } // ~45 deg
        else if (dy * 6 >= dx)     { effects[enemyIndexList[enemyCursor]].vx = 3; effects[enemyIndexList[enemyCursor]].vy = 1; }
        else                       { effects[enemyIndexList[enemyCursor]].vx = 3; effects[enemyIndexList[enemyCursor]].vy = 0; } // nearly horizontal

        // Apply sign corrections
        effects[enemyIndexList[enemyCursor]].vx *= dirX;
        effects[enemyIndexList[enemyCursor]].vy  *= dirY;
    }

    // Aims a projectile toward the player by picking one of 12 directions (30-degree steps) using integer ratio thresholds.
    // The direction then turns from the previously held direction (prevDir) by at most one step per call for smooth tracking.
    private void rotateShot12(int dx, int dy, int index) {
        // Directions count from 0 (down) through 3 (left), 6 (up) and 9 (right). The sorting below
        // only picks among 0, 11, 10 and 9, and the mirroring handles the other quadrants.
        if (dx < 0) { dirX = -1; dx = 0 - dx; } else dirX = 1;
        if (dy < 0) { dirY = -1; dy = 0 - dy; } else dirY = 1;

        // Classify direction into 12 slots using integer ratio comparisons
        if (dy >= dx * 5)           effects[index].dir = 0;
        else if (dy >= dx)          effects[index].dir = 11;
        else if (dy * 5 >= dx)      effects[index].dir = 10;
        else                        effects[index].dir = 9;

        // Mirror horizontally for targets on the left
        if (dirX == -1) effects[index].dir = (12 - effects[index].dir) % 12;
        // Mirror vertically for targets above
        if (dirY == -1) effects[index].dir = (12 - effects[index].dir + 6) % 12;

        // Example of the mirroring: dx = -60 and dy = 10 give 50 < 60, so dir 9, which mirrors to
        // 3, horizontal left. dx = 10 and dy = -60 give dir 0, which mirrors to 6, straight up.
        if (effects[index].prevDir != effects[index].dir) {
            if (effects[index].prevDir < 6) {
                // The shot turns one step toward the target by the shorter way round. For example,
                // with prevDir 0 and target 3, 6 > 3 gives dir 1. With target 8, it turns back to
                // 11.
                if ((effects[index].prevDir + 6) % 12 > effects[index].dir && effects[index].prevDir < effects[index].dir) {
                    // Rotate one step forward toward target
                    effects[index].dir = (effects[index].prevDir + 1) % 12;
                    effects[index].prevDir = effects[index].dir;
                } else {
                    // Rotate one step back
                    effects[index].dir = (effects[index].prevDir + 11) % 12;
                    effects[index].prevDir = effects[index].dir;
                }
            } else {
                // For prevDir 6 to 11, the test mirrors the one above. For example, with prevDir 9
                // and target 4, (9 + 6) % 12 = 3 <= 4 and 9 >= 4, so dir becomes 8.
                if ((effects[index].prevDir + 6) % 12 <= effects[index].dir && effects[index].prevDir >= effects[index].dir) {
                    // Rotate one step back toward target
                    effects[index].dir = (effects[index].prevDir + 11) % 12;
                    effects[index].prevDir = effects[index].dir;
                } else {
                    // Rotate one step forward
                    effects[index].dir = (effects[index].prevDir + 1) % 12;
                    effects[index].prevDir = effects[index].dir;
                }
            }
        }
        // The speeds are small integers of roughly equal size per direction. The velocity is
        // always taken from the final dir, never from dx and dy.
        switch (effects[index].dir) {
            case 0:  effects[index].vx =  0; effects[index].vy =  3; break; // straight down
            case 1:  effects[index].vx = -1; effects[index].vy =  2; break;
            case 2:  effects[index].vx = -2; effects[index].vy =  1; break;
            case 3:  effects[index].vx = -3; effects[index].vy =  0; break; // horizontal left
            case 4:  effects[index].vx = -2; effects[index].vy = -1; break;
            case 5:  effects[index].vx = -1; effects[index].vy = -2; break;
            case 6:  effects[index].vx =  0; effects[index].vy = -3; break; // straight up
            case 7:  effects[index].vx =  1; effects[index].vy = -2; break;
            case 8:  effects[index].vx =  2; effects[index].vy = -1; break;
            case 9:  effects[index].vx =  3; effects[index].vy =  0; break; // horizontal right
            case 10: effects[index].vx =  2; effects[index].vy =  1; break;
            case 11: effects[index].vx =  1; effects[index].vy =  2; break;
        }
    }

    // Aims a projectile toward the player by picking one of 8 compass directions.
    // Compares 2*dy >= 5*dx for vertical vs 5*dy >= 2*dx for diagonal, then turns
    // from prevDir by at most one step per call.
    private void rotateShot8(int dx, int dy, int index) {
        if (dx < 0) { dirX = -1; dx = 0 - dx; } else dirX = 1;
        if (dy < 0) { dirY = -1; dy = 0 - dy; } else dirY = 1;

        // Example: dx = 10 and dy = 30 give 60 >= 50, so dir 0. dx = 30 and dy = 10 give 50 < 60,
        // so dir 6. The directions run 0 down, 2 left, 4 up and 6 right.
        if (2 * dy >= 5 * dx)        effects[index].dir = 0;   // straight down
        else if (5 * dy >= 2 * dx)   effects[index].dir = 7;   // diagonal
        else                         effects[index].dir = 6;   // horizontal

        effects[index].vx *= dirX;
        effects[index].vy  *= dirY;

        // This mirrors the slot for targets on the left or above. For example, dir 7 with dirX =
        // -1 becomes 1, and dir 0 with dirY = -1 becomes 4.
        if (dirX == -1) effects[index].dir = (8 - effects[index].dir) % 8;
        if (dirY == -1) effects[index].dir = (8 - effects[index].dir + 4) % 8;

        if (effects[index].prevDir != effects[index].dir) {
            if (effects[index].prevDir < 4) {
                // The turn works like rotateShot12, with half a circle of 4 steps. The final vx
                // and vy come from the switch below.
                if ((effects[index].prevDir + 4) % 8 > effects[index].dir && effects[index].prevDir < effects[index].dir) {
                    effects[index].dir = (effects[index].prevDir + 1) % 8;
                    effects[index].prevDir = effects[index].dir;
                } else {
                    effects[index].dir = (effects[index].prevDir + 7) % 8;
                    effects[index].prevDir = effects[index].dir;
                }
            } else {
                if ((effects[index].prevDir + 4) % 8 <= effects[index].dir && effects[index].prevDir >= effects[index].dir) {
                    effects[index].dir = (effects[index].prevDir + 7) % 8;
                    effects[index].prevDir = effects[index].dir;
                } else {
                    effects[index].dir = (effects[index].prevDir + 1) % 8;
                    effects[index].prevDir = effects[index].dir;
                }
            }
        }
        switch (effects[index].dir) {
            case 0: effects[index].vx =  0; effects[index].vy =  3; break; // straight down
            case 1: effects[index].vx = -2; effects[index].vy =  2; break;
            case 2: effects[index].vx = -3; effects[index].vy =  0; break; // horizontal left
            case 3: effects[index].vx = -2; effects[index].vy = -2; break;
            case 4: effects[index].vx =  0; effects[index].vy = -3; break; // straight up
            case 5: effects[index].vx =  2; effects[index].vy = -2; break;
            case 6: effects[index].vx =  3; effects[index].vy =  0; break; // horizontal right
            case 7: effects[index].vx =  2; effects[index].vy =  2; break;
        }
    }

}
