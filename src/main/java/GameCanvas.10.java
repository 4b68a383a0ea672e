import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws the enemy sprites and their explosions and effects, one enemy per frame call,
 * using the shared currentIndex field to say which one.
 */
public final class GameCanvas extends Canvas implements Runnable {

  public int SCREEN_WIDTH = 640;
  public int OFFSET_Y = 50;
  public int X_OFFSET = -10;
  public int Y_OFFSET = 50;
  public int BOSS_OFFSET_X = -110;
  public int BOSS_OFFSET_Y = -80;
  public int BUBBLE_WIDTH = 40;
  public int BUBBLE_HEIGHT = 72;
  public int MECHA_OFFSET_X = 40;
  public int MECHA_OFFSET_Y = 74;
  public int SHIP_OFFSET_X = 48;
  public int SHIP_OFFSET_Y = 36;
  public int FIRE_SIZE = 8;
  public int MARGIN_Y = 50;
  public int PANEL_X = 116;
  public int PANEL_Y = 190;
  public int SCREEN_CENTER_Y = 240;
  public int SCROLL_STEP_X = 2;
  public int SCROLL_STEP_Y = 3;
  public int PANEL_WIDTH = 150;
  public int PANEL_HEIGHT = 50;
  public int BOSS_TILE_SIZE = 48;
  public int gameMode;
  public int currentIndex;
  public Actor player;
  public Actor[] enemies;
  public Actor[] effects;
  public int dirX;
  public int dirY;
  public boolean canShoot;
  public boolean canMove;
  public Image[] images;
  private Image explosionImage;
  private Image missileImage2;
  private boolean toPlaySE;

  /**
   * Eight facing directions, 0 to 7. DIR_MAX (7) is the highest index.
   */
  private final int DIR_IMAX = 8;
  private final int DIR_MAX = DIR_IMAX - 1;

  /**
   * Draws the effect at effects[currentIndex], shifted up and left by offset. Frames 0 to 9 cycle
   * through id, id+1 and id+2 (0, 3, 6 and 9 use id), so images[id..id+2] must exist. Frame 10
   * shows explosionImage and 11 shows missileImage2. Any other frame draws nothing.
   */
  private void drawEffect(Graphics g, int id, int offset, int frame) {
    switch (frame) {
      case 0:
      g.drawImage(images[id],
      effects[currentIndex].posX - offset, effects[currentIndex].posY - offset, 0);
      break;
      case 1:
      g.drawImage(images[id + 1],
      effects[currentIndex].posX - offset, effects[currentIndex].posY - offset, 0);
      break;
      case 2:
      g.drawImage(images[id + 2],
      effects[currentIndex].posX - offset, effects[currentIndex].posY - offset, 0);
      break;
      case 3:
      g.drawImage(images[id],
      effects[currentIndex].posX - offset, effects[currentIndex].posY - offset, 0);
      break;
      case 4:
      g.drawImage(images[id + 1],
      effects[currentIndex].posX - offset, effects[currentIndex].posY - offset, 0);
      break;
      case 5:
      g.drawImage(images[id + 2],
      effects[currentIndex].posX - offset, effects[currentIndex].posY - offset, 0);
      break;
      case 6:
      g.drawImage(images[id],
      effects[currentIndex].posX - offset, effects[currentIndex].posY - offset, 0);
      break;
      case 7:
      g.drawImage(images[id + 1],
      effects[currentIndex].posX - offset, effects[currentIndex].posY - offset, 0);
      break;
      case 8:
      g.drawImage(images[id + 2],
      effects[currentIndex].posX - offset, effects[currentIndex].posY - offset, 0);
      break;
      case 9:
      g.drawImage(images[id],
      effects[currentIndex].posX - offset, effects[currentIndex].posY - offset, 0);
      break;
      case 10:
      g.drawImage(explosionImage,
      effects[currentIndex].posX - offset, effects[currentIndex].posY - offset, 0);
      break;
      case 11:
      g.drawImage(missileImage2,
      effects[currentIndex].posX - offset, effects[currentIndex].posY - offset, 0);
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
   * Ten-frame animation drawn centered, moved up and left by cx. Frames 0 and 5 use id, frames 1,
   * 4, 6 and 9 use id+1, and frames 2, 3, 7 and 8 use id+2. Frames outside 0 to 9 draw nothing.
   */
  private void drawAnimFrame(Graphics g, int id, int cx, int frame, int x, int y) {
    switch (frame) {
      case 0:
      g.drawImage(images[id],
      x - cx, y - cx, 0);
      break;
      case 1:
      case 9:
      g.drawImage(images[id + 1],
      x - cx, y - cx, 0);
      break;
      case 4:
      case 6:
      g.drawImage(images[id + 1],
      x - cx, y - cx, 0);
      break;
      case 3:
      case 8:
      case 2:
      case 7:
      g.drawImage(images[id + 2],
      x - cx, y - cx, 0);
      break;
      case 5:
      g.drawImage(images[id],
      x - cx, y - cx, 0);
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
        if (isSpecialType(enemies[currentIndex].type)) {
          continue;
        }
        //draw ememy
        switch (enemies[currentIndex].type) {
          case 0:
          if (enemies[currentIndex].destroyed == false) {
            g.drawImage((enemies[currentIndex].altSprite) ? images[88] :
                          images[89],
                        enemies[currentIndex].posX - 8,
                        enemies[currentIndex].posY - 8,
                        0);
          } else {
            // explosion
            drawBlast(g, 0, 0);
            // explodeFrame advances once per draw, so the frame count here sets how far the
            // explosion animation has run.
            enemies[currentIndex].explodeFrame++;
          }

          break;

          case 1:
          if (enemies[currentIndex].destroyed == false) {
            // animTimer / 4 % 2 switches between two images every 4 ticks. For example, timers 0
            // to 3 give images[90] and 4 to 7 give images[91].
            g.drawImage(images[90 +
                        ((enemies[currentIndex].animTimer / 4) % 2)],
                        enemies[currentIndex].posX - 12,
                        enemies[currentIndex].posY - 12,
                        0);
          } else {
            // explosion
            drawExplosion(g, 0, 0);
            enemies[currentIndex].explodeFrame++;
          }
          break;

          case 2:
          case 7:
          if (enemies[currentIndex].destroyed == false) {
            g.drawImage(images[92 +
                        ((enemies[currentIndex].animTimer / 4) % 2)],
                        enemies[currentIndex].posX - 12,
                        enemies[currentIndex].posY - 12,
                        0);
          } else {
            // explosion
            drawExplosion(g, 0, 0);
            enemies[currentIndex].explodeFrame++;
          }
          break;
          case 5:
          if (enemies[currentIndex].destroyed == false) {
            g.drawImage(images[98 +
                        ((enemies[currentIndex].animTimer / 4) % 2)],
                        enemies[currentIndex].posX +
                        X_OFFSET,
                        enemies[currentIndex].posY -
                        Y_OFFSET,
                        0);
          } else {
            // explosion
            drawExplosion(g, 0, 0);

            // Particles spawn only on the first explosion frame. The increment below makes this
            // check fail from then on, so each burst happens once.
            if (enemies[currentIndex].explodeFrame == 0) {
              spawnEnemyParticle(-11, 5, 2, 1);
              spawnEnemyParticle(11, 1, 3, 2);
              spawnEnemyParticle(0, -11, 7, 1);
              spawnEnemyParticle(-6, 4, 8, 2);
              spawnEnemyParticle(3, 4, 11, 1);
            }
            enemies[currentIndex].explodeFrame++;
            // Cleared on every frame of this explosion, not only the first.
            canShoot = false;
          }
          break;
          case 10:
          if (enemies[currentIndex].destroyed == false) {
            g.drawImage(images[104], enemies[currentIndex].posX - 8,
                        enemies[currentIndex].posY - 24, 0);
          } else {
            // explosion
            drawExplosion(g, 0, 0);

            if (enemies[currentIndex].explodeFrame == 0) {
              spawnEnemyParticle(0, -8, 1, 1);
              spawnEnemyParticle(0, 8, 3, 1);
              spawnEnemyParticle(0, 1, 8, 1);
            }
            enemies[currentIndex].explodeFrame++;
          }
          break;
          case 11:
          if (enemies[currentIndex].destroyed == false) {
            g.drawImage(images[105], enemies[currentIndex].posX - 16,
                        enemies[currentIndex].posY - 16,
                        0);
                        
            g.drawImage(images[119],
            enemies[currentIndex].posX - FIRE_SIZE,
            enemies[currentIndex].posY - 8 + 17,
            0);

          } else {
            // explosion
            drawExplosion(g, 0, 0);

            if (enemies[currentIndex].explodeFrame == 0) {
              spawnEnemyParticle(0, 12, 1, 2);
              spawnEnemyParticle(0, -13, 2, 2);
              spawnEnemyParticle(1, 4, 7, 1);
              spawnEnemyParticle(-1, -2, 9, 1);
            }
            enemies[currentIndex].explodeFrame++;
          }
          break;
          case 12:
          if (enemies[currentIndex].destroyed == false) {
            g.drawImage(images[106], enemies[currentIndex].posX - 16,
                        enemies[currentIndex].posY - 48,
                        0);
            // fire
            if (enemies[currentIndex].state == 0) {
              // state 0 draws two small flames, state 1 draws a small flame and a large one, and
              // state 2 draws one large flame at the upper spot. Any other state draws no fire.
              g.drawImage(images[111], enemies[currentIndex].posX - 8,
                          enemies[currentIndex].posY - 8 - 29,
                          0);
              g.drawImage(images[111], enemies[currentIndex].posX - 8,
                          enemies[currentIndex].posY - 8 - 16,
                          0);
            } else if (enemies[currentIndex].state == 1) {
              g.drawImage(images[111], enemies[currentIndex].posX - 8,
                          enemies[currentIndex].posY - 8 - 29,
                          0);
              g.drawImage(images[110], enemies[currentIndex].posX - 12,
                          enemies[currentIndex].posY - 12 - 16,
                          0);
            } else if (enemies[currentIndex].state == 2) {
              g.drawImage(images[110], enemies[currentIndex].posX - 12,
                          enemies[currentIndex].posY - 12 - 29,
                          0);
            }
          } else {
            // explosion
            drawExplosion(g, 0, 10);
            if (enemies[currentIndex].explodeFrame == 0) {
              spawnEnemyParticle(3, 8, 1, 1);
              spawnEnemyParticle(-3, -6, 2, 1);
              spawnEnemyParticle(0, 22, 5, 2);
              spawnEnemyParticle(0, -23, 5, 2);
              spawnEnemyParticle(2, -9, 8, 1);
              spawnEnemyParticle(-4, 0, 10, 2);
              spawnEnemyParticle(1, 3, 12, 1);
            }
            enemies[currentIndex].explodeFrame++;

          }
          break;
          case 15:
          if (enemies[currentIndex].destroyed == false) {
            g.drawImage(images[112], enemies[currentIndex].posX -
                        BUBBLE_WIDTH,
                        enemies[currentIndex].posY -
                        BUBBLE_HEIGHT,
                        0);
          } else {
            // explosion
            drawExplosion(g, 0, 0);
            if (enemies[currentIndex].explodeFrame == 0) {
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
            canShoot = false;
            enemies[currentIndex].explodeFrame++;
          }
          break;
          case 16:
          if (enemies[currentIndex].destroyed == false) {
            // player angle
            computeDirection(player.posX - enemies[currentIndex].posX,
                             player.posY - enemies[currentIndex].posY);
                             
            drawTile(g, 114, enemies[currentIndex].direction,
                     enemies[currentIndex].posX - 12,
                     enemies[currentIndex].posY - 12);
          } else {
            // explosion
            drawExplosion(g, 0, 0);
            enemies[currentIndex].explodeFrame++;
          }
          break;
          case 17:
          if (enemies[currentIndex].destroyed == false) {
            // In gameMode 2 this type uses images[119] drawn 8 pixels up. In every other mode it
            // uses images[121] drawn 10 pixels up.
            g.drawImage(
                  images[(gameMode != 2 ? 121 : 119)],
						enemies[currentIndex].posX - 8,(gameMode != 2 ?
							(enemies[currentIndex].posY - 10) :
							(enemies[currentIndex].posY - 8)),
						0);
          } else {
            // explosion
            drawExplosion(g, 0, 0);
            enemies[currentIndex].explodeFrame++;
          }
          break;
          case 18:
          if (enemies[currentIndex].destroyed == false) {
            g.drawImage(images[113], enemies[currentIndex].posX -
                        MECHA_OFFSET_X,
                        enemies[currentIndex].posY -
                        MECHA_OFFSET_Y,
                        0);
          } else {
            // toPlaySE is cleared after playing, so the sound plays once until something sets the
            // flag again, even though the explosion lasts several frames.
            if (toPlaySE) {
              playSound(2);
              toPlaySE = false;
            }

            // explosion
            drawExplosion(g, 0, 0);
            if (enemies[currentIndex].explodeFrame == 0) {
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
            canMove = false;
            enemies[currentIndex].explodeFrame++;
          }
          break;
          case 19:
          if (enemies[currentIndex].destroyed == false) {
            drawAnimFrame(g, 116, 12, enemies[currentIndex].frame,
                     enemies[currentIndex].posX, enemies[currentIndex].posY);
          } else {
            // explosion
            drawExplosion(g, 0, 0);
            enemies[currentIndex].explodeFrame++;
          }
          break;
          case 20:
          if (enemies[currentIndex].destroyed == false) {
            g.drawImage(images[121], enemies[currentIndex].posX -
                        8,
                        enemies[currentIndex].posY -
                        8,
                        0);
          } else {
            // explosion
            drawBlast(g, 0, 0);
            enemies[currentIndex].explodeFrame++;
          }
          break;
          case 21:
          if (enemies[currentIndex].destroyed == false) {
            computeDirection(player.posX - enemies[currentIndex].posX,
                             player.posY - enemies[currentIndex].posY);
            // The body is drawn first and the aimed tile second, so the tile sits on top of the
            // body.
            g.drawImage(images[122],
                        enemies[currentIndex].posX - 12,
                        enemies[currentIndex].posY - 12,
                        0);
            drawTile(g, 134, enemies[currentIndex].direction,
                     enemies[currentIndex].posX - 12,
                     enemies[currentIndex].posY - 12);
          } else {
            // explosion
            drawExplosion(g, 0, 0);
            enemies[currentIndex].explodeFrame++;
          }
          break;
          case 22:
          if (enemies[currentIndex].destroyed == false) {
            computeDirection(player.posX - enemies[currentIndex].posX,
                             player.posY - enemies[currentIndex].posY);
            g.drawImage(images[123],
                        enemies[currentIndex].posX - 12,
                        enemies[currentIndex].posY - 12,
                        0);
            drawTile(g, 136, enemies[currentIndex].direction,
                     enemies[currentIndex].posX - 12,
                     enemies[currentIndex].posY - 12);
          } else {
            // explosion
            drawExplosion(g, 0, 0);
            enemies[currentIndex].explodeFrame++;
          }
          break;
          case 27:
          if (enemies[currentIndex].destroyed == false) {
            g.drawImage(images[131], enemies[currentIndex].posX -
                        SHIP_OFFSET_X,
                        enemies[currentIndex].posY -
                        SHIP_OFFSET_Y,
                        0);
          } else {
            if (toPlaySE) {
              playSound(2);
              toPlaySE = false;
            }

            // explosion
            drawExplosion(g, 0, 0);
            if (enemies[currentIndex].explodeFrame == 0) {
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
            enemies[currentIndex].explodeFrame++;
            canMove = false;
          }
          break;
          case 28:
          if (enemies[currentIndex].destroyed == false) {
            // player angle
            computeDirection(player.posX - enemies[currentIndex].posX,
                             player.posY - enemies[currentIndex].posY);
                             
            drawTile(g, 132, enemies[currentIndex].direction,
                     enemies[currentIndex].posX - 12,
                     enemies[currentIndex].posY - 12);
          } else {
            // explosion
            drawExplosion(g, 0, 0);
            enemies[currentIndex].explodeFrame++;
          }
          break;
        } //end switch

        // hit flash
        if (enemies[currentIndex].hitFlash) {
          // The flash lasts 8 frames. hitFlashFrame 0 to 7 divided by 2 picks images[61] to
          // images[64], and each image is shown for two frames.
          g.drawImage(images[61 + (enemies[currentIndex].hitFlashFrame / 2)],
                      enemies[currentIndex].posX +
                      enemies[currentIndex].hitOffsetX -
                      8,
                      enemies[currentIndex].posY +
                      enemies[currentIndex].hitOffsetY -
                      12, 0);

          enemies[currentIndex].hitFlashFrame++;
          // After frame 7 the flash ends and the counter resets, so a later hit starts again from
          // images[61].
          if (enemies[currentIndex].hitFlashFrame > 7) {
            enemies[currentIndex].hitFlash = false;
            enemies[currentIndex].hitFlashFrame = 0;
          }
        } //end if
      } //end if enemy
    } //end for

    //Effects Level 2
    for (currentIndex = 0; currentIndex < 50; currentIndex++) {
      if ((enemies[currentIndex].active == true) &&
          isSpecialType(enemies[currentIndex].type) == true) {
        switch (enemies[currentIndex].type) {
          case 3:
          case 8:
          if (enemies[currentIndex].destroyed == false) {

            // The image alternates between 94 and 95 every 4 ticks of animTimer, with anything
            // from 12 up staying on 95.
            if (enemies[currentIndex].animTimer < 4) {
              g.drawImage(images[94],
              (enemies[currentIndex].posX - 16), (enemies[currentIndex].posY - 12),
              0);
            } else if (enemies[currentIndex].animTimer < 8) {
              g.drawImage(images[95],
              (enemies[currentIndex].posX - 16), (enemies[currentIndex].posY - 12),
              0);
            } else if (enemies[currentIndex].animTimer < 12) {
              g.drawImage(images[94],
              (enemies[currentIndex].posX - 16), (enemies[currentIndex].posY - 12),
              0);
            } else {
              g.drawImage(images[95],
              (enemies[currentIndex].posX - 16), (enemies[currentIndex].posY - 12),
              0);
            }
          } else {
            // explosion
            drawExplosion(g, 0, 0);
            enemies[currentIndex].explodeFrame++;
          }
          break;
          case 4:
          if (enemies[currentIndex].destroyed == false) {
            if (enemies[currentIndex].animTimer < 7) {
              g.drawImage(images[96],
              (enemies[currentIndex].posX - 12), (enemies[currentIndex].posY - 8),
              0);
            } else {
              g.drawImage(images[97],
              (enemies[currentIndex].posX - 12), (enemies[currentIndex].posY - 8),
              0);
            }
            // The two extra sprites sit 10 pixels either side of the center. They switch between
            // the plain and the alternate form of image 77 every 2 ticks.
            if (enemies[currentIndex].altSprite) {
              if (enemies[currentIndex].animTimer % 4 < 2) {
                g.drawImage(images[77],
                enemies[currentIndex].posX + 10 - 8, enemies[currentIndex].posY + 5 - 8,
                0);
                g.drawImage(images[77],
                enemies[currentIndex].posX - 10 - 8, enemies[currentIndex].posY + 5 - 8,
                0);
              } else {
                drawAltImage(g, 77,
                enemies[currentIndex].posX + 10 - 8, enemies[currentIndex].posY + 5 - 8);
                drawAltImage(g, 77,
                enemies[currentIndex].posX - 10 - 8, enemies[currentIndex].posY + 5 - 8);
              }
            }
          } else {
            // Here explodeFrame is incremented before the blast is drawn, which is the opposite
            // order to the other types.
            enemies[currentIndex].explodeFrame++;
            // explosion
            drawBlast(g, 0, 0);
          }
          break;
          case 6:
          if (enemies[currentIndex].destroyed == false) {
            // The timer advances here, during drawing, and wraps at 16. animTimer / 8 % 2 shows
            // images[100] for ticks 0 to 7 and images[101] for ticks 8 to 15.
            enemies[currentIndex].animTimer = (enemies[currentIndex].animTimer + 1) % 16;
            drawSpriteAt(g, 100 + enemies[currentIndex].animTimer / 8 % 2,
                         enemies[currentIndex].posX - BOSS_TILE_SIZE * 3 - BOSS_OFFSET_X,
                         enemies[currentIndex].posY - BOSS_TILE_SIZE * 3 - BOSS_OFFSET_Y);
          } else {
            if (toPlaySE) {
              playSound(2);
              toPlaySE = false;
            }

            // explosion
            drawExplosion(g, 0, 0);
            if (enemies[currentIndex].explodeFrame == 0) {
              spawnEnemyParticle(-11, 3, 1, 1);
              spawnEnemyParticle(11, -1, 2, 2);
              spawnEnemyParticle(0, 7, 7, 1);
              spawnEnemyParticle(-6, -4, 8, 2);
              spawnEnemyParticle(3, -4, 11, 1);
            }
            enemies[currentIndex].explodeFrame++;
            canMove = false;
          }
          break;
          case 13:
          case 14:
          case 25:
          if (enemies[currentIndex].destroyed == false) {
            g.drawImage(images[107],
            (enemies[currentIndex].posX - 16),
              (enemies[currentIndex].posY - 12), 0);
            
          } else {
            // explosion
            drawExplosion(g, 0, 0);
            enemies[currentIndex].explodeFrame++;
          }

          break;
          case 23:
          case 51:
          if (enemies[currentIndex].destroyed == false) {
            // state is added to 124 directly, so it picks which image is drawn.
            g.drawImage(images[124 + enemies[currentIndex].state],
            (enemies[currentIndex].posX - 16),
              (enemies[currentIndex].posY - 12), 0);
            
          } else {
            // explosion
            drawExplosion(g, 0, 0);
            enemies[currentIndex].explodeFrame++;
          }

          break;
          case 24:
          if (enemies[currentIndex].destroyed == false) {
            drawTile(g, 127, enemies[currentIndex].state, enemies[currentIndex].posX -
                     16, enemies[currentIndex].posY -
                     16);
          } else {
            // explosion
            drawExplosion(g, 0, 0);
            enemies[currentIndex].explodeFrame++;
          }

          break;
          case 26:
          if (enemies[currentIndex].destroyed == false) {
            drawSpriteAt(g, 129 +
            (enemies[currentIndex].animTimer % 2),(enemies[currentIndex].posX - 40),
                                            (enemies[currentIndex].posY - 32));
          } else {
            // explosion
            drawExplosion(g, 0, 0);
            if (enemies[currentIndex].explodeFrame == 0) {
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
            canShoot = false;
            enemies[currentIndex].explodeFrame++;
          }
          break;

        } //end switch

        // hit flash
        if (enemies[currentIndex].hitFlash) {
          // For type 46, the flash image is drawn only while state is 0. The counter still
          // advances, so the flash still ends on schedule.
          if ((enemies[currentIndex].type != 46) ||
              (enemies[currentIndex].state == 0)) {
            g.drawImage(images[61 + enemies[currentIndex].hitFlashFrame / 2],
              enemies[currentIndex].posX + enemies[currentIndex].hitOffsetX -8,
              enemies[currentIndex].posY + enemies[currentIndex].hitOffsetY -12,
              0);
          }

          enemies[currentIndex].hitFlashFrame++;
          if (enemies[currentIndex].hitFlashFrame > 7) {
            enemies[currentIndex].hitFlash = false;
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
      enemies[currentIndex].direction = 0;
    } else if (5 * dy >= 2 * dx) {
      enemies[currentIndex].direction = 7;
    } else {
      // Anything flatter falls here. For example, dx=30 and dy=10 give 50 < 60, so direction 6.
      enemies[currentIndex].direction = DIR_MAX - 1;
    }

    if (dirX == -1) {
      // Mirroring left with (8 - d) % 8 maps 0 to 0, 7 to 1 and 6 to 2.
      enemies[currentIndex].direction = (DIR_IMAX - enemies[currentIndex].direction) % DIR_IMAX;
    }
    if (dirY == -1) {
      // Flipping up with (12 - d) % 8 maps 0 to 4, 7 to 5, 6 to 6, 1 to 3 and 2 to 2. The
      // horizontal results therefore stay at 6 on the right and 2 on the left whatever the sign of
      // dy. For example, dx=-10 and dy=-10 give 7, then 1, then 3.
      enemies[currentIndex].direction = (DIR_IMAX - enemies[currentIndex].direction + 4) % (DIR_IMAX);
    }
  }
}//End of GameCanvas
