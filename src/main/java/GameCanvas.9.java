import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// GameCanvas: the main game canvas. This part draws the menus, logo and selector, handles menu
// key input and renders the player, enemies, bullets, blasts and background tiles.
public final class GameCanvas extends Canvas implements Runnable {

    private void drawLogo(Graphics g) {
        try {
            logoImage = Image.createImage("/image/logo.jpg");
            g.drawImage(logoImage, logo_x, logo_y, 0);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void drawEnemy(Graphics g) {
        try {
            enemyImage = Image.createImage("/image/enemy.png");
            g.drawImage(enemyImage, enemy_x, enemy_y, 0);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private boolean drawMenuLabels(Graphics g) {
        boolean ok = false;
        try {
            // Menu rows begin three margins below localizedMenu_y: 190 + 150 = 340, and each row
            // is a further 50 lower.
            int y = localizedMenu_y + margin * 3;
            // The labels are drawn again while blinkOn stays set; the highlighted one is then
            // drawn over its selector image.
            do {
                BitmapFont.drawString(g, chineseMenu2, cooldown, y + enemySpeed, 0);
                BitmapFont.drawString(g, chineseMenu1, cooldown, y + margin + enemySpeed, 0);
            } while (blinkOn);

            switch (pointer_y_position_for_selection_2) {
                case 0:
                    g.drawImage(selectionImage2, localizedMenu_x, y, 0);
                    BitmapFont.drawString(g, chineseMenu2, cooldown, y + enemySpeed, 0);
                    break;
                case 1:
                    g.drawImage(selectionImage, localizedMenu_x, y + margin, 0);
                    BitmapFont.drawString(g, chineseMenu1, cooldown, y + margin + enemySpeed, 0);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        }
        return ok;
    }

    private void drawSelector(Graphics g) {
        int y = localizedMenu_y + margin * 3;
        // Only two rows exist, so a dialogSelection outside 0 to 1 draws no selector.
        for (int i = 0; i < 2; i++) {
            if (i == dialogSelection) {
                g.drawImage(selectionImage2, localizedMenu_x, y, 0);
            }
            y += margin;
        }
    }

    private void drawOptionList(Graphics g) {
        int y = localizedMenu_y + margin * 3;
        for (int i = 0; i < 1; i++) {
            if (0 == pointer_y_position_for_selection_color_2) {
                g.drawImage(selectionImage2, localizedMenu_x, y, 0);
            }
        }
        if (megaboy) {
            drawTextBlock(g, MENU_LABELS_ALT, pointer_y_position_for_selection_color_2, 0,
                1, 13565951, 0, 8421631, -1, menuTextY, 0);
        } else {
            drawTextBlock(g, MENU_LABELS, pointer_y_position_for_selection_color_2, 0,
                1, 13565951, 0, 8421631, -1, menuTextY, 0);
        }
    }

    private void drawDigits(Graphics g) {
        // When stage_completion[2] is set, the stage count is taken from index 3, otherwise from
        // index 0; one is added, so a stored 2 shows three selectable stages.
        stages = stage_completion[2] != 0 ? stage_completion[3] + 1 : stage_completion[0] + 1;
        System.out.println("val=" + stages + "   " + stage_completion[2]);
        int y = localizedMenu_y + margin * 3;
        for (int i = 0; i < stages; i++) {
            if (i == pointer_y_position_for_selection_color_3) {
                g.drawImage(selectionImage2, localizedMenu_x, y, 0);
            }
            y += margin;
        }
        int completed = stage_completion[2] != 0 ? stage_completion[3] + 1 : stage_completion[0] + 1;
        drawTextBlock(g, STAGE_LABELS, pointer_y_position_for_selection_color_3, 0, completed,
            13565951, 0, 8421631, -1, menuTextY, 0);
    }

    private boolean handleKey(int keyCode) {
        boolean ok = false;
        try {
            switch (keyCode) {
                // Soft keys -6 and -5 and the '5' key confirm; -2 or '8' moves down, -1 or '2'
                // moves up.
                case -6:
                case -5:
                case 53:
                    exit();
                    break;
                case -2:
                case 56:
                    try {
                        // Moving down wraps from the last entry of MenuLabels.keys to 0; moving up
                        // wraps from 0 to the last.
                        if (pointer_y_position_for_selection_2 >= MenuLabels.keys.length - 1) {
                            pointer_y_position_for_selection_2 = 0;
                        } else {
                            pointer_y_position_for_selection_2++;
                        }
                        repaint();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case -1:
                case 50:
                    try {
                        if (pointer_y_position_for_selection_2 <= 0) {
                            pointer_y_position_for_selection_2 = (byte) (MenuLabels.keys.length - 1);
                        } else {
                            pointer_y_position_for_selection_2--;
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

    private boolean exit() {
        boolean ok = false;
        try {
            switch (pointer_y_position_for_selection_2) {
                case 0:
                    // Selection 0 starts the game by setting screenState 2; selection 1 stops any
                    // playing MIDI and closes the MIDlet.
                    if (!exitAnimationPlayed) {
                        exitAnimationPlayed = true;
                    }
                    firstPaintDone = 1;
                    screenState = 2;
                    break;
                case 1:
                    try {
                        // 400 is the Player STARTED state, so the sound is stopped only while it
                        // plays.
                        if (midiPlayer.getState() == 400) {
                            System.out.println("elseelseelseelseelseelse");
                            stopMIDI(sonyericssonStartSoundIndex);
                        }
                    } catch (Exception ex) {
                    }
                    parent.destroyApp(false);
                    parent.notifyDestroyed();
                    break;
                default:
                    break;
            }
            ok = true;
        } catch (Exception ex) {
        }
        return ok;
    }

    private void drawTileFrame(int moveDir) {
        new LookupTables();
        try {
            if (moveDir % 3 == 1) {
                toggle3 = false;
                fireToggle = false;
                leftHeld = true;
                // The band number modulo 6 picks one of six offscreen buffers, so bands 0 and 6
                // draw into the same buffer.
                keyRepeat = (byte) (((moveDir - 1) / 3) % 6);
                // Rows and columns are filled from the last to the first; each cell is a tileSize
                // square copied from the sheet position that idx names.
                for (int y = 2; y >= 0; y--) {
                    System.out.println();
                    for (int x = 10; x >= 0; x--) {
                        // moveDir values 1, 4, 7, ... take this branch; (moveDir - 1) / 3 counts
                        // the band, so moveDir 4 gives band 1, offscreen buffer 1 and table rows
                        // starting at 98 - 3 = 95, three rows of 11 tiles each.
                        int idx = LookupTables.indexTable[(y + (98 - 3 * ((moveDir - 1) / 3))) * 11 + x];
                        drawClippedImage(offscreenGraphics[keyRepeat], x * tileSize, y * tileSize,
                            images[87], (idx % 12) * tileSize, (idx / 12) * tileSize, tileSize, tileSize);
                    }
                }
            } else if (moveDir % 3 == 2) {
                leftHeld = false;
                toggle3 = true;
                keyRepeat = (byte) (((moveDir - 1) / 3) % 6);
                for (int y = 2; y >= 0; y--) {
                    for (int x = 10; x >= 0; x--) {
                        // moveDir values 2, 5, 8, ... reach here; (moveDir - 2) / 3 equals
                        // (moveDir - 1) / 3 for these, so the band matches the buffer index chosen
                        // above. The source sheet is 8 tiles wide, hence idx % 8 and idx / 8.
                        int idx = LookupTables.transitionTable[(y + (105 - 3 * ((moveDir - 2) / 3))) * 11 + x];
                        drawClippedImage(offscreenGraphics[keyRepeat], x * tileSize, y * tileSize,
                            images[103], (idx % 8) * tileSize, (idx / 8) * tileSize, tileSize, tileSize);
                    }
                }
            } else if (moveDir % 3 == 0) {
                leftHeld = false;
                toggle3 = false;
                fireToggle = true;
                keyRepeat = (byte) (((moveDir - 1) / 3) % 6);
                for (int y = 2; y >= 0; y--) {
                    for (int x = 10; x >= 0; x--) {
                        // moveDir values 3, 6, 9, ... reach here; the source sheet is 11 tiles
                        // wide, so idx % 11 and idx / 11 give its column and row.
                        int idx = LookupTables.categoryTable[(y + (108 - 3 * ((moveDir - 3) / 3))) * 11 + x];
                        drawClippedImage(offscreenGraphics[keyRepeat], x * tileSize, y * tileSize,
                            images[120], (idx % 11) * tileSize, (idx / 11) * tileSize, tileSize, tileSize);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    private void drawBackground(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, gameWidth, gameHeight);
        g.fillRect(0, 0, gameWidth, gameHeight);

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
        level = 5;
        while (level >= 0) {
            g.drawImage(backgroundTiles[level], 0,
                ((6 - level + keyRepeat) % 6) * (tileSize * 3) + scrollY - ((tileSize * 3) * 6 - original_array_A), 0);
            level--;
        }
    }

    private void drawEffects2(Graphics g) {
        // The player cycles through images 1, 2 and 3, one per paint, so the animation speed
        // follows the repaint rate.
        if (playerFrame == 0) {
            g.drawImage(images[1], (player.x - 16) + backgroundX, (player.y - 16) + backgroundY, 0);
            playerFrame = 1;
        } else if (playerFrame == 1) {
            g.drawImage(images[2], (player.x - 16) + backgroundX, (player.y - 16) + backgroundY, 0);
            playerFrame = 2;
        } else if (playerFrame == 2) {
            g.drawImage(images[3], (player.x - 16) + backgroundX, (player.y - 16) + backgroundY, 0);
            playerFrame = 0;
        }

        if (bossDying) {
            // deathFrames counts to 23 and is then set to -1, so the increment leaves it at 0 for
            // the next death.
            if (deathFrames > 22) {
                bossDying = false;
                deathFrames = -1;
            }
            deathFrames++;
        }

        if (cheatEnabled && player.hit) {
            if (player.hitTimer < 15) {
                // The hit overlay shows three frames of 5 ticks each: hitTimer / 5 goes 0, 1, 2
                // over the first 15 ticks.
                g.drawImage(images[32 + player.hitTimer / 5], player.x - 20, player.y - 20, 0);
            } else {
                player.hit = false;
                cheatEnabled = false;
            }
            player.hitTimer++;
        } else if (player.hit) {
            if (player.hitTimer < 15) {
                g.drawImage(images[35 + player.hitTimer / 5], player.x - 20, player.y - 20, 0);
            } else {
                // In this branch player.hit stays true after 15 ticks, so hitTimer keeps counting
                // up.
                cheatEnabled = false;
            }
            player.hitTimer++;
        }

        if (player.exploding) {
            player.timer++;
            // 35 frames after an explosion begins, the player is deactivated and a continue is
            // offered.
            if (player.timer >= 35) {
                player.active = false;
                canContinue = true;
            }
        }

        if (barrierOn) {
            // The barrier image is solid until frame 82 and then blinks in 3-frame windows before
            // it turns off at frame 100.
            if (flashTimer < 82) {
                g.drawImage(images[31], player.x - 24, player.y - 24, 0);
            } else if (flashTimer >= 85 && flashTimer < 88) {
                g.drawImage(images[31], player.x - 24, player.y - 24, 0);
            } else if (flashTimer >= 91 && flashTimer < 94) {
                g.drawImage(images[31], player.x - 24, player.y - 24, 0);
            } else if (flashTimer >= 97) {
                g.drawImage(images[31], player.x - 24, player.y - 24, 0);
            }
            if (flashTimer >= 100) {
                barrierOn = false;
            }
            flashTimer++;
        }

        if (player.sparkActive) {
            g.drawImage(images[65 + (player.sparkFrame / 2)], player.x + player.sparkOffsetX - 8, player.y + player.sparkOffsetY - 8, 0);
            player.sparkFrame++;
            // Each spark image is shown for 2 frames, sparkFrame / 2 picks images 65 to 68, and
            // the spark ends after 8 frames.
            if (player.sparkFrame > 7) {
                player.sparkActive = false;
                player.sparkFrame = 0;
            }
        }
    }

    private void drawTrail(Graphics g) {
        trailLength = checkpointX;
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
            g.drawImage(images[GameCanvas.heightToIndex(trailLength)],
                player.x - 7 - trailLength - 16, player.y - 31 - trailLength * 6, 0);
            g.drawImage(images[GameCanvas.heightToIndex(trailLength)],
                player.x + 7 + trailLength - 16, player.y - 31 - trailLength * 6, 0);
            trailLength -= 3;
        }

        // The trail runs for 51 frames, 0 to 50, and then clears checkpointSet and starts over at
        // 0.
        checkpointX++;
        if (checkpointX > 50) {
            checkpointSet = false;
            checkpointX = 0;
        }
    }

    private static int heightToIndex(int height) {
        // Heights 13 to 15 fall through to image 22; heights over 15 return 0 and never reach the
        // trail loop, which caps them at 15.
        if (height <= 2) return 19;
        if (height <= 7) return 20;
        if (height <= 12) return 21;
        if (height > 15) return 0;
        return 22;
    }

    private static int autoTileIndex(int neighborCount) {
        // Counts 14 to 18 give 81 and counts over 18 give 0.
        if (neighborCount <= 3) return 78;
        if (neighborCount <= 8) return 79;
        if (neighborCount <= 13) return 80;
        if (neighborCount > 18) return 0;
        return 81;
    }

    private void drawBullets(Graphics g) {
        level = 0;
        // All 25 bullet slots are scanned every frame, and level is reused here as the index.
        while (level < 25) {
            if (bullets[level].active) {
                // bullets of type modulo 3 choose sprite sets 10, 13 or 16, with half-sizes 4, 8
                // and 16 for centring.
                switch (bullets[level].type % 3) {
                    case 0:
                        drawFrame(g, 10, bullets[level].frame, bullets[level].x - 4, bullets[level].y - 4);
                        break;
                    case 1:
                        drawFrame(g, 13, bullets[level].frame, bullets[level].x - 8, bullets[level].y - 8);
                        break;
                    case 2:
                        drawFrame(g, 16, bullets[level].frame, bullets[level].x - 16, bullets[level].y - 16);
                        break;
                }
            }
            level++;
        }
    }

    private void drawStack(Graphics g) {
        // The first segment is cut to ammo * 8 pixels of image 23; with ammo 3 that is 24 pixels,
        // ending 8 pixels above the player.
        stackHeight = ammo;
        drawClippedImage(g, player.x - 16, player.y - stackHeight * 8 - 8,
            images[23], 0, 0, 32, stackHeight * 8);

        // For ammo over 4, full copies of image 24 are drawn each time 4 is taken off, and the
        // remainder of 1 to 4 is drawn cut down. With ammo 10 the loop draws one full copy at 6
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
            // Six 32-pixel copies stacked upward, raised by 8 pixels per unit of ammo so the
            // column sits on top of the stack.
            g.drawImage(images[24], columnX - 16,
                columnY - stackHeight * 32 - 32 - ammo * 8, 0);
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
        // keyPollTimer selects the animation frame 0 to 2 used by drawSpriteOffset and by the
        // direct image indexes below.
        keyPollTimer = bombTimer % 3;
        drawSpriteOffset(g, 25, player.x - 12, player.y + 20 + 36 - 36);
        drawSpriteOffset(g, 25, player.x - 12, player.y - 20 - 36 - 36);
        g.drawImage(images[25 + keyPollTimer], player.x + 24 + 36 - 36, player.y - 12, 0);
        g.drawImage(images[25 + keyPollTimer], player.x - 24 - 36 - 36, player.y - 12, 0);
        g.drawImage(images[28 + keyPollTimer], player.x + 16 + 28 - 28, player.y + 12 + 28 - 28, 0);
        drawSpriteOffset(g, 28, player.x - 16 - 28 - 28, player.y + 12 + 28 - 28);
        drawSpriteOffset(g, 28, player.x + 16 + 28 - 28, player.y - 12 - 28 - 28);
        g.drawImage(images[28 + keyPollTimer], player.x - 16 - 28 - 28, player.y - 12 - 28 - 28, 0);
        drawSpriteOffset(g, 25, player.x - 12, player.y + 20 + 36 - 36 + 72);
        drawSpriteOffset(g, 25, player.x - 12, player.y - 20 - 36 - 36 - 72);
        g.drawImage(images[25 + keyPollTimer], player.x + 24 + 36 - 36 + 72, player.y - 12, 0);
        g.drawImage(images[25 + keyPollTimer], player.x - 24 - 36 - 36 - 72, player.y - 12, 0);
        g.drawImage(images[28 + keyPollTimer], player.x + 16 + 28 - 28 + 56, player.y + 12 + 28 - 28 + 56, 0);
        drawSpriteOffset(g, 28, player.x - 16 - 28 - 28 - 56, player.y + 12 + 28 - 28 + 56);
        drawSpriteOffset(g, 28, player.x + 16 + 28 - 28 + 56, player.y - 12 - 28 - 28 - 56);
        g.drawImage(images[28 + keyPollTimer], player.x - 16 - 28 - 28 - 56, player.y - 12 - 28 - 28 - 56, 0);
        drawSpriteOffset(g, 25, player.x - 12, player.y + 20 + 36 - 36 + 72 + 72);
        drawSpriteOffset(g, 25, player.x - 12, player.y - 20 - 36 - 36 - 72 - 72);
        g.drawImage(images[28 + keyPollTimer], player.x + 16 + 28 - 28 + 56 + 56, player.y + 12 + 28 - 28 + 56 + 56, 0);
        drawSpriteOffset(g, 28, player.x - 16 - 28 - 28 - 56 - 56, player.y + 12 + 28 - 28 + 56 + 56);
        drawSpriteOffset(g, 28, player.x + 16 + 28 - 28 + 56 + 56, player.y - 12 - 28 - 28 - 56 - 56);
        g.drawImage(images[28 + keyPollTimer], player.x - 16 - 28 - 28 - 56 - 56, player.y - 12 - 28 - 28 - 56 - 56, 0);
        bombTimer++;
    }

    private void drawBlast(Graphics g, int offsetX, int offsetY) {
        // The frame ranges share their end values (4 and 8), so on those frames two images are
        // drawn over each other. With gravityOn the blast sinks 1 pixel per timer tick.
        if (0 <= enemies[level].timer && enemies[level].timer <= 4) {
            g.drawImage(images[38], enemies[level].x - 8 + offsetX,
                gravityOn ? enemies[level].y - 8 + offsetY + enemies[level].timer : enemies[level].y - 8 + offsetY, 0);
        }
        if (4 <= enemies[level].timer && enemies[level].timer <= 8) {
            g.drawImage(images[39], enemies[level].x - 8 + offsetX,
                gravityOn ? enemies[level].y - 8 + offsetY + enemies[level].timer : enemies[level].y - 8 + offsetY, 0);
        }
        if (8 <= enemies[level].timer && enemies[level].timer <= 12) {
            g.drawImage(images[40], enemies[level].x - 8 + offsetX,
                gravityOn ? enemies[level].y - 8 + offsetY + enemies[level].timer : enemies[level].y - 8 + offsetY, 0);
        }
    }

    private void drawLargeBlast(Graphics g, int offsetX, int offsetY) {
        if (0 <= enemies[level].timer && enemies[level].timer <= 4) {
            g.drawImage(images[41], enemies[level].x - 16 + offsetX,
                gravityOn ? enemies[level].y - 16 + offsetY + enemies[level].timer : enemies[level].y - 16 + offsetY, 0);
        }
        // At timers 4, 6 and 9 two neighbouring frames overlap, the same as in drawBlast.
        if (4 <= enemies[level].timer && enemies[level].timer <= 6) {
            g.drawImage(images[42], enemies[level].x - 16 + offsetX,
                gravityOn ? enemies[level].y - 16 + offsetY + enemies[level].timer : enemies[level].y - 16 + offsetY, 0);
        }
        if (6 <= enemies[level].timer && enemies[level].timer <= 9) {
            g.drawImage(images[43], enemies[level].x - 16 + offsetX,
                gravityOn ? enemies[level].y - 16 + offsetY + enemies[level].timer : enemies[level].y - 16 + offsetY, 0);
        }
        if (9 <= enemies[level].timer && enemies[level].timer <= 12) {
            g.drawImage(images[44], enemies[level].x - 16 + offsetX,
                gravityOn ? enemies[level].y - 16 + offsetY + enemies[level].timer : enemies[level].y - 16 + offsetY, 0);
        }
    }

    private void spawnEnemyParticle(int offsetX, int offsetY, int speed, int type) {
        int count = 0;
        // The scan looks for the first free slot in the 30-slot pool; if every slot is active, no
        // particle is spawned and nothing reports it.
        while (count < 30) {
            if (particles[count].active) {
                count++;
            } else {
                particles[count].x = enemies[level].x + offsetX;
                particles[count].y = enemies[level].y + offsetY;
                particles[count].active = true;
                // A negative timer acts as a delay: drawEffects counts it up to 0 before it draws
                // anything, so speed is the number of frames to wait.
                particles[count].timer = 0 - speed;
                particles[count].kind = type;
                return;
            }
        }
    }

    private void spawnPlayerParticle(int offsetX, int offsetY, int speed, int type) {
        int count = 0;
        while (count < 30) {
            if (particles[count].active) {
                count++;
            } else {
                particles[count].x = player.x + offsetX;
                particles[count].y = player.y + offsetY;
                particles[count].active = true;
                particles[count].timer = 0 - speed;
                particles[count].kind = type;
                return;
            }
        }
    }

    private void drawEffects(Graphics g) {
        level = 0;
        while (level < 30) {
            if (particles[level].active) {
                // Kinds below 3 fall 1 pixel a frame while gravity is on, even during the delay.
                if (gravityOn && particles[level].kind < 3) {
                    particles[level].y++;
                }

                if (particles[level].timer < 0) {
                    particles[level].timer++;
                } else {
                    // Kinds 1 and 3 use the small 16-pixel blast frames; all other kinds use the
                    // large 32-pixel frames.
                    if (particles[level].kind == 1 || particles[level].kind == 3) {
                        if (0 <= particles[level].timer && particles[level].timer <= 4) {
                            g.drawImage(images[38], particles[level].x - 8, particles[level].y - 8, 0);
                        }
                        if (4 <= particles[level].timer && particles[level].timer <= 8) {
                            g.drawImage(images[39], particles[level].x - 8, particles[level].y - 8, 0);
                        }
                        if (8 <= particles[level].timer && particles[level].timer <= 12) {
                            g.drawImage(images[40], particles[level].x - 8, particles[level].y - 8, 0);
                        }
                    } else {
                        if (0 <= particles[level].timer && particles[level].timer <= 4) {
                            g.drawImage(images[41], particles[level].x - 16, particles[level].y - 16, 0);
                        }
                        if (4 <= particles[level].timer && particles[level].timer <= 6) {
                            g.drawImage(images[42], particles[level].x - 16, particles[level].y - 16, 0);
                        }
                        if (6 <= particles[level].timer && particles[level].timer <= 9) {
                            g.drawImage(images[43], particles[level].x - 16, particles[level].y - 16, 0);
                        }
                        if (9 <= particles[level].timer && particles[level].timer <= 12) {
                            g.drawImage(images[44], particles[level].x - 16, particles[level].y - 16, 0);
                        }
                    }
                    particles[level].timer++;
                    // A particle stays visible for 13 frames, timer 0 to 12, after its delay and
                    // is then freed.
                    if (particles[level].timer > 12) {
                        particles[level].active = false;
                    }
                }
            }
            level++;
        }
    }

    private void drawSpriteAt(Graphics g, int imgIndex, int x, int y) {
        g.drawImage(images[imgIndex], x, y, 0);
    }

    private void drawSpriteOffset(Graphics g, int imgBase, int x, int y) {
        g.drawImage(images[imgBase + keyPollTimer], x, y, 0);
    }

    private void drawSpriteIndex(Graphics g, int imgIndex, int x, int y) {
        g.drawImage(images[imgIndex], x, y, 0);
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
                    g.drawImage(rogueSprite, x, y, 0);
                } else if (imgBase == 127) {
                    g.drawImage(rogueSword, x, y, 0);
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

    public int original_array_A = 640;
    public int hudTop = 50;
    public int offsetLeft = -10;
    public int gridSize = 40;
    public int buttonHeight = 72;
    public int rowHeight = 40;
    public int titleY = 74;
    public int gameWidth = 360;
    public int gameHeight = 640;
    public int footerY = 600;
    public int menuTitleX = 116;
    public int menuTitleY = 215;
    public int menuTextX = 138;
    public int lineGap = 50;
    public int localizedMenu_x = 116;
    public int localizedMenu_y = 190;
    public int cameraOffsetY = 240;
    public int movementSpeed = 2;
    public int enemySpeed = 3;
    public int cooldown = 150;
    public int baseOffset = 0;
    public int margin = 50;
    public int menuTextY = 100;
    public int hudMargin = 90;
    public int backgroundX = -10;
    public int backgroundY = 0;
    public int tileSize = 48;
    public int logo_x = 60;
    public int logo_y = 280;
    public int enemy_x = 105;
    public int enemy_y = 50;
    public String chineseMenu1;
    public String chineseMenu2;
    public int screenState;
    public int scrollY;
    public int flashTimer;
    public int ammo;
    public int bombTimer;
    public boolean bombActive;
    public int firstPaintDone;
    public int pointer_y_position_for_selection_color_3;
    public int pointer_y_position_for_selection_color_2;
    public boolean checkpointSet;
    public int checkpointX;
    public int trailLength;
    public int level;
    public int stackHeight;
    public boolean cheatEnabled;
    public boolean barrierOn;
    public boolean canContinue;
    public Sprite player;
    public Sprite[] enemies;
    public Sprite[] bullets;
    public int deathFrames;
    public boolean bossDying;
    public int columnX;
    public int columnY;
    public boolean exitAnimationPlayed;
    public boolean gravityOn;
    public Sprite[] particles;
    public int dialogSelection;
    public byte[] stage_completion;
    private Image[] backgroundTiles;
    private Graphics[] offscreenGraphics;
    public Image[] images;
    private NationOnFire parent;
    public static final String[] STAGE_LABELS;
    public static final String[] MENU_LABELS;
    public static final String[] MENU_LABELS_ALT;
    private byte keyRepeat;
    private int keyPollTimer;
    public int pointer_y_position_for_selection_2;
    public boolean blinkOn;
    public Image selectionImage2;
    public Image selectionImage;
    public int sonyericssonStartSoundIndex;
    public Image logoImage;
    private Player midiPlayer;
    private boolean megaboy;
    public int stages;
    private Image rogueSprite;
    private Image rogueSword;
    private Image enemyImage;
    public boolean leftHeld;
    public boolean toggle3;
    public boolean fireToggle;
    public int playerFrame;
}
