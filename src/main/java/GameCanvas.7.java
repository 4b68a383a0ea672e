import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable {
    private static final int MAX_EXPLOSIONS = 40;
    private static final int MAX_BULLETS = 25;

    private static final int STATE_WAIT = -1;

    public int mWinWidth = 640;
    public int mFireBarX = 50;
    public int mTitleOffset = -10;
    public int mPlaneWidth = 36;
    public int mLineGap = 8;
    public int mWidth = 360;
    public int mHeight = 640;
    public int mMenuWidth = 116;
    public int mMenuY = 215;
    public int mLogoY = 150;
    public int mBackgroundY = 0;
    public int mGaugeX = 50;
    public int mFireBarMax = 100;
    public int mSoftKeyThreshold = -50;
    public String[] mStoryLines;
    public int[] mPowerUps;
    public int mStoryScroll;
    public int mScore;
    public int mPhase;
    public int[] mShotSlots;
    public int mShotIndex;
    public int mEnemyIndex;
    public int mFireGauge;
    public Entity mPlayer;
    public Entity[] mEnemies;
    public Entity[] mBullets;
    public Entity[] mExplosions;
    public boolean mIsGrouped;
    public int mShotCursor;
    public boolean mGravityOn;
    public boolean mGameOverFlag;
    public boolean mScrolling;
    public byte[] mSave;
    public int mFrameStep;
    public int mFrameCap;
    public int mFrameEffect;
    public int mFrameType;
    public int mFrameLimit;
    private NationOnFire mMidlet;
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
    public int[] mHighScores;
    private boolean mPlaySound;

    /**
     * Sets the direction of the entry at mExplosions[mShotSlots[mShotCursor]]. Paths mirror around
     * 5: 1 and 9, 2 and 8, 3 and 7, 4 and 6 give the same direction. Any other pathType leaves dx
     * and dy unchanged.
     */
    private void setEnemyVelocity(int pathType) {
        switch (pathType) { // dx = velocity horizontal; dy = velocity vertical
            case 0 -> {
                mExplosions[mShotSlots[mShotCursor]].dx = -6;
                mExplosions[mShotSlots[mShotCursor]].dy = 6;
            }
            case 1, 9 -> {
                mExplosions[mShotSlots[mShotCursor]].dx = -3;
                mExplosions[mShotSlots[mShotCursor]].dy = 8;
            }
            case 2, 8 -> {
                mExplosions[mShotSlots[mShotCursor]].dx = -1;
                mExplosions[mShotSlots[mShotCursor]].dy = 9;
            }
            case 3, 7 -> {
                mExplosions[mShotSlots[mShotCursor]].dx = 1;
                mExplosions[mShotSlots[mShotCursor]].dy = 9;
            }
            case 4, 6 -> {
                mExplosions[mShotSlots[mShotCursor]].dx = 3;
                mExplosions[mShotSlots[mShotCursor]].dy = 8;
            }
            case 5 -> {
                mExplosions[mShotSlots[mShotCursor]].dx = 6;
                mExplosions[mShotSlots[mShotCursor]].dy = 6;
            }
            default -> {
            }
        }
    }

    private void updateEnemies() {
        // The loop counter is the field mShotIndex and not a local, because rotateShot12 and
        // rotateShot8 get it as the index of the shooter.
        for (mShotIndex = 0; mShotIndex < MAX_EXPLOSIONS; mShotIndex++) {
            Entity ex = mExplosions[mShotIndex];
            if (!ex.active)
                continue;

            // Hit shots drift down one pixel per tick
            if (ex.hit && mScrolling) {
                ex.y += 1;
            }

            if (ex.type == 4) {
                if (ex.hit)
                    continue;

                // Collision with bullets
                for (int b = 0; b < MAX_BULLETS; b++) {
                    Entity bullet = mBullets[b];
                    // When the player is inactive no bullet can hit, so the whole collision check
                    // does nothing.
                    if (!bullet.active || !mPlayer.active)
                        continue;

                    // Type 4 gets a hitbox 2 pixels larger on each axis than types 5 and 7.
                    if (absDiff(ex.x, bullet.x) <= ex.halfWidth + bullet.halfWidth + 2
                            && absDiff(ex.y, bullet.y) <= ex.halfHeight + bullet.halfHeight + 2) {
                        ex.hit = true;
                        bullet.active = false;
                    }
                }

                // Fire at the player every fifth tick
                ex.counter++;
                // With counter%5 and counter<60, type 4 fires at counters 5 to 55, which is 11
                // shots. The counter keeps rising after that, so shooting stops for good.
                if (ex.counter % 5 == 0 && ex.counter < 60 && mPlayer.active) {
                    rotateShot12(mPlayer.x - ex.x, mPlayer.y - ex.y, mShotIndex);
                }

            } else if (ex.type == 5) {
                if (ex.hit)
                    continue;

                // Collision with bullets
                for (int b = 0; b < MAX_BULLETS; b++) {
                    Entity bullet = mBullets[b];
                    if (!bullet.active || !mPlayer.active)
                        continue;

                    if (absDiff(ex.x, bullet.x) <= ex.halfWidth + bullet.halfWidth
                            && absDiff(ex.y, bullet.y) <= ex.halfHeight + bullet.halfHeight) {
                        ex.hit = true;
                        bullet.active = false;
                    }
                }

                // Fire at the player every fifth tick
                ex.counter++;
                // The limit is 12, so type 5 fires only at counters 5 and 10.
                if (ex.counter % 5 == 0 && ex.counter < 12 && mPlayer.active) {
                    rotateShot8(mPlayer.x - ex.x, mPlayer.y - ex.y, mShotIndex);
                }

            } else if (ex.type == 6) {
                // Explosion animation: frame and hitbox follow the counter
                if (ex.counter < 15) {
                    ex.pose = 0;
                } else if (ex.counter < 22) {
                    ex.pose = 1;
                } else if (ex.counter < 25) {
                    ex.halfWidth = 7;
                    ex.halfHeight = 7;
                    ex.pose = 2;
                } else if (ex.counter < 28) {
                    ex.halfWidth = 9;
                    ex.halfHeight = 9;
                    ex.pose = 3;
                } else if (ex.counter < 35) {
                    ex.halfWidth = 14;
                    ex.halfHeight = 14;
                    ex.pose = 4;
                } else if (ex.counter < 40) {
                    ex.halfWidth = 12;
                    ex.halfHeight = 12;
                    ex.pose = 5;
                } else if (ex.counter < 43) {
                    ex.halfWidth = 9;
                    ex.halfHeight = 9;
                    ex.pose = 6;
                } else if (ex.counter < 46) {
                    ex.pose = 7;
                } else {
                    ex.active = false;
                }
                ex.counter++;

            } else if (ex.type == 7) {
                if (ex.hit)
                    continue;

                // Collision with bullets
                for (int b = 0; b < MAX_BULLETS; b++) {
                    Entity bullet = mBullets[b];
                    if (!bullet.active || !mPlayer.active)
                        continue;

                    if (absDiff(ex.x, bullet.x) <= ex.halfWidth + bullet.halfWidth
                            && absDiff(ex.y, bullet.y) <= ex.halfHeight + bullet.halfHeight) {
                        ex.hit = true;
                        bullet.active = false;
                    }
                }

                // Fire at the player every fifth tick
                ex.counter++;
                if (ex.counter % 5 == 0 && ex.counter < 60 && mPlayer.active) {
                    rotateShot8(mPlayer.x - ex.x, mPlayer.y - ex.y, mShotIndex);
                }
            }

            // Any entry outside 0..mWidth or 0..mHeight is made inactive before it moves. An entry
            // exactly on an edge still moves once more.
            if (ex.y > mHeight || ex.x < 0 || ex.x > mWidth || ex.y < 0) {
                ex.active = false;
                continue;
            }
            // The displacement per tick is step times the direction, so with step 2 and dx -6 the
            // entry moves 12 pixels left.
            ex.x += ex.step * ex.dx;
            ex.y += ex.step * ex.dy;
        }
    }

    /**
     * Works on mEnemies[mEnemyIndex]. canMove resets the state back to a loop point, with limits
     * that depend on the phase. The phase then picks the table that supplies step, cap and effect
     * for the current state.
     */
    private void updatePlayerAnimation() {
        if (mEnemies[mEnemyIndex].canMove) {
            if (mPhase == 1) {
                // Setting state to 2 with stepLeft 0 restarts the loop at state 2 and does not run
                // out to the last state.
                if (mGravityOn && mEnemies[mEnemyIndex].state > 9) {
                    mEnemies[mEnemyIndex].state = 2;
                    mEnemies[mEnemyIndex].stepLeft = 0;
                } else if (mGameOverFlag && mEnemies[mEnemyIndex].state > 12) {
                    mEnemies[mEnemyIndex].state = 3;
                    mEnemies[mEnemyIndex].stepLeft = 0;
                }
            } else if (mPhase == 2) {
                if (mEnemies[mEnemyIndex].variant == 16) {
                    if (mEnemies[mEnemyIndex].state > 6) {
                        mEnemies[mEnemyIndex].state = 2;
                        mEnemies[mEnemyIndex].stepLeft = 0;
                    }
                } else if (mEnemies[mEnemyIndex].variant == 19) {
                    if (mEnemies[mEnemyIndex].state > 11) {
                        mEnemies[mEnemyIndex].state = 2;
                        mEnemies[mEnemyIndex].stepLeft = 0;
                    }
                } else if (mEnemies[mEnemyIndex].state > 3) {
                    mEnemies[mEnemyIndex].state = 2;
                    mEnemies[mEnemyIndex].stepLeft = 0;
                }
            } else if (mPhase == 3) {
                if (mGravityOn && mEnemies[mEnemyIndex].state > 11) {
                    mEnemies[mEnemyIndex].state = 2;
                    mEnemies[mEnemyIndex].stepLeft = 0;
                } else if (mGameOverFlag && mEnemies[mEnemyIndex].state > 5) {
                    mEnemies[mEnemyIndex].state = 2;
                    mEnemies[mEnemyIndex].stepLeft = 0;
                }
            }
        }
        // A phase other than 1, 2 or 3 keeps the frame values from the previous call.
        switch (mPhase) {
            case 1:
                // Each state uses three entries starting at index state*3+2: step, cap and effect.
                // Entries 2 and 3 of the row hold the last state and the frame type. Example:
                // state 1 reads entries 5, 6 and 7.
                mFrameStep = DataTable.entries[mEnemies[mEnemyIndex].type][mEnemies[mEnemyIndex].state * 3 + 2];
                mFrameCap = DataTable.entries[mEnemies[mEnemyIndex].type][mEnemies[mEnemyIndex].state * 3 + 3];
                mFrameEffect = DataTable.entries[mEnemies[mEnemyIndex].type][mEnemies[mEnemyIndex].state * 3 + 4];
                mFrameType = DataTable.entries[mEnemies[mEnemyIndex].type][3];
                mFrameLimit = DataTable.entries[mEnemies[mEnemyIndex].type][2];
                break;
            case 2:
                mFrameStep = SpriteTable.frameTable[mEnemies[mEnemyIndex].type][mEnemies[mEnemyIndex].state * 3 + 2];
                mFrameCap = SpriteTable.frameTable[mEnemies[mEnemyIndex].type][mEnemies[mEnemyIndex].state * 3 + 3];
                mFrameEffect = SpriteTable.frameTable[mEnemies[mEnemyIndex].type][mEnemies[mEnemyIndex].state * 3 + 4];
                mFrameType = SpriteTable.frameTable[mEnemies[mEnemyIndex].type][3];
                mFrameLimit = SpriteTable.frameTable[mEnemies[mEnemyIndex].type][2];
                break;
            case 3:
                mFrameStep = LookupTable.entries[mEnemies[mEnemyIndex].type][mEnemies[mEnemyIndex].state * 3 + 2];
                mFrameCap = LookupTable.entries[mEnemies[mEnemyIndex].type][mEnemies[mEnemyIndex].state * 3 + 3];
                mFrameEffect = LookupTable.entries[mEnemies[mEnemyIndex].type][mEnemies[mEnemyIndex].state * 3 + 4];
                mFrameType = LookupTable.entries[mEnemies[mEnemyIndex].type][3];
                mFrameLimit = LookupTable.entries[mEnemies[mEnemyIndex].type][2];
        }

        // When the step count reaches the cap, the state's effect is spawned. The enemy then
        // either ends on the last state or moves to the next one. STATE_WAIT (-1) plus the
        // increment below gives 0, so the next state starts counting from zero.
        if (mEnemies[mEnemyIndex].stepLeft == mFrameCap) {
            if (mFrameEffect != 0) {
                spawnEnemyShot(mFrameType, mFrameEffect);
            }
            if (mEnemies[mEnemyIndex].state == mFrameLimit) { // cek apakah sudah mencapai titik terakhir dari frame State
                mEnemies[mEnemyIndex].active = false;
                return;
            } else {
                mEnemies[mEnemyIndex].state++;
                mEnemies[mEnemyIndex].stepLeft = STATE_WAIT;
            }
        }

        mEnemies[mEnemyIndex].stepLeft++;
        switch (mFrameType) {
            case 0:
                if (mFrameStep == 27) {
                    mEnemies[mEnemyIndex].special = true;
                } else {
                    mEnemies[mEnemyIndex].special = false;
                }
                break;
            case 1:
                // Type 1 with step 26 moves the enemy down 5 and returns early, which skips the
                // drift and movement below.
                if (mFrameStep == 26) {
                    mEnemies[mEnemyIndex].y += 5;
                    return;
                }
                break;
            case 4:
                // stepLeft has already been incremented here, so it is 0 only right after a state
                // change.
                if (mFrameStep == 38 && mEnemies[mEnemyIndex].stepLeft != 0) {
                    mEnemies[mEnemyIndex].special = true;
                } else {
                    mEnemies[mEnemyIndex].special = false;
                }
                break;
            case 12:
                if (mFrameStep == 30) {
                    mEnemies[mEnemyIndex].pose = 1;
                } else if (mFrameStep == 31) {
                    mEnemies[mEnemyIndex].pose = 2;
                } else if (mFrameStep == 32) {
                    mEnemies[mEnemyIndex].pose = 3;
                }
                break;
            case 23:
            case 51:
                if (mFrameStep == 11) {
                    mEnemies[mEnemyIndex].pose = 0;
                } else if (mFrameStep == 33) {
                    mEnemies[mEnemyIndex].pose = 1;
                } else {
                    mEnemies[mEnemyIndex].pose = 2;
                }
                break;
            case 24:
                switch (mFrameStep) {
                    case 9:
                        mEnemies[mEnemyIndex].pose = 6;
                        break;
                    case 10:
                        mEnemies[mEnemyIndex].pose = 2;
                        break;
                    case 11:
                        mEnemies[mEnemyIndex].pose = 0;
                        break;
                    case 12:
                        mEnemies[mEnemyIndex].pose = 4;
                        break;
                    case 13:
                        mEnemies[mEnemyIndex].pose = 7;
                        break;
                    case 14:
                        mEnemies[mEnemyIndex].pose = 1;
                        break;
                    case 15:
                        mEnemies[mEnemyIndex].pose = 5;
                        break;
                    case 16:
                        mEnemies[mEnemyIndex].pose = 3;
                        break;
                }
        }

        // The one-pixel rise cancels the y++ that many of the cases below add, so these steps keep
        // their height.
        if (mGravityOn || mGameOverFlag || mIsGrouped) {
            if (mFrameStep <= 8 || mFrameStep == 27) {
                mEnemies[mEnemyIndex].y--;
            }
        }

        switch (mFrameStep) {
            case 0: // move right
                mEnemies[mEnemyIndex].x = mEnemies[mEnemyIndex].x + mEnemies[mEnemyIndex].step;
                mEnemies[mEnemyIndex].y++;
                break;
            case 1:
                mEnemies[mEnemyIndex].x = mEnemies[mEnemyIndex].x - mEnemies[mEnemyIndex].step;
                mEnemies[mEnemyIndex].y++;
                break;
            case 2:  // move down
            case 30:
            case 31:
            case 32:
                mEnemies[mEnemyIndex].y = mEnemies[mEnemyIndex].y + mEnemies[mEnemyIndex].step;
                mEnemies[mEnemyIndex].y++;
                break;
            case 3: // move up
                mEnemies[mEnemyIndex].y -= mEnemies[mEnemyIndex].step;
                mEnemies[mEnemyIndex].y++;
                break;
            case 4: // move right down
                // Diagonal moves use step-1 on each axis, which keeps their speed close to a
                // straight move. Cases 18 to 25 use step-3 on one axis to make a shallower angle.
                mEnemies[mEnemyIndex].x += mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y += mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y++;
                break;
            case 5: // move left down
                mEnemies[mEnemyIndex].x -= mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y += mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y++;
                break;
            case 6: // move up right
                mEnemies[mEnemyIndex].x += mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y -= mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y++;
                break;
            case 7:
                mEnemies[mEnemyIndex].x -= mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y -= mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y++;
                break;
            case 8:
            case 34:
                mEnemies[mEnemyIndex].y++;
                break;
            case 9: // move horizontal to right
                mEnemies[mEnemyIndex].x += mEnemies[mEnemyIndex].step;
                break;
            case 10: // move horizontal to left
                mEnemies[mEnemyIndex].x -= mEnemies[mEnemyIndex].step;
                break;
            case 11: // move down
                mEnemies[mEnemyIndex].y += mEnemies[mEnemyIndex].step;
                break;
            case 12: // move up
                mEnemies[mEnemyIndex].y -= mEnemies[mEnemyIndex].step;
                break;
            case 13:
                mEnemies[mEnemyIndex].x += mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y += mEnemies[mEnemyIndex].step - 1;
                break;
            case 14:
                mEnemies[mEnemyIndex].x -= mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y += mEnemies[mEnemyIndex].step - 1;
                break;
            case 15:
                mEnemies[mEnemyIndex].x += mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y -= mEnemies[mEnemyIndex].step - 1;
                break;
            case 16:
                mEnemies[mEnemyIndex].x -= mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y -= mEnemies[mEnemyIndex].step - 1;
                break;
            case 17:
                if (mFrameType == 4) {
                    // The counter wraps within 0..15, going up by 4 each time here, and by 1 in
                    // case 27.
                    mEnemies[mEnemyIndex].counter = (mEnemies[mEnemyIndex].counter + 4) % 16;
                }
                break;
            case 18:
                mEnemies[mEnemyIndex].x += mEnemies[mEnemyIndex].step - 3;
                mEnemies[mEnemyIndex].y += mEnemies[mEnemyIndex].step - 1;
                break;
            case 19:
                mEnemies[mEnemyIndex].x += mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y += mEnemies[mEnemyIndex].step - 3;
                break;
            case 25:
                mEnemies[mEnemyIndex].x -= mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y -= mEnemies[mEnemyIndex].step - 3;
                break;
            case 24:
                mEnemies[mEnemyIndex].x -= mEnemies[mEnemyIndex].step - 3;
                mEnemies[mEnemyIndex].y -= mEnemies[mEnemyIndex].step - 1;
                break;
            case 23:
                mEnemies[mEnemyIndex].x += mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y -= mEnemies[mEnemyIndex].step - 3;
                break;
            case 22:
                mEnemies[mEnemyIndex].x += mEnemies[mEnemyIndex].step - 3;
                mEnemies[mEnemyIndex].y -= mEnemies[mEnemyIndex].step - 1;
                break;
            case 20:
                mEnemies[mEnemyIndex].x -= mEnemies[mEnemyIndex].step - 3;
                mEnemies[mEnemyIndex].y += mEnemies[mEnemyIndex].step - 1;
                break;
            case 21:
                mEnemies[mEnemyIndex].x -= mEnemies[mEnemyIndex].step - 1;
                mEnemies[mEnemyIndex].y += mEnemies[mEnemyIndex].step - 3;
                break;
            case 27:
                if (mFrameType == 1) {
                    mEnemies[mEnemyIndex].counter = (mEnemies[mEnemyIndex].counter + 1) % 16;
                }
                mEnemies[mEnemyIndex].y++;
                break;
            case 33:
                break;
            case 35: // move up
                mEnemies[mEnemyIndex].y--;
                break;
            case 38:
                mEnemies[mEnemyIndex].counter = (mEnemies[mEnemyIndex].counter + 4) % 16;
        }
    }

    private void showHelp() {
        mMidlet.mPager.paginate("In Nation On Fire, you can move your plane in all four directions " +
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
        if (mPlaySound) {
            playSound(1);
            mPlaySound = false;
        }
        mStoryLines = mMidlet.mPager.paginate("Year  5020 A.D.:the universe has completly changed ,"
                + "a number of galaxies has been discovered and all of them rely on each other for their mutual benifits since the recources are limited the peace in galaxy is always precarious .In"
                + " SPACTRUM GALAXY 150 planetsexists .One of them is TRION NATION. a peacefull planet with abundance of mines ofNITROLIUM ,"
                + "an eternal source of energy .KING MOTANDO of Planet SHETROKY has bad notions for NITROLIUM .He join forces with the cunning CLASKY, "
                + "Army commandor ofTrion.With the help of CLASKY, SHETROKIAn ARMY attacked on Trion ,as a result TRION lost the war. "
                + "The remaining assambly members somehow managed to escape in aspaceship, seeking for help."
                + "Milky way galaxy is neighbour of SPACTRUM galaxy withEARTH as its peacekeeper, so assembly members met the EARTH's PRIMES and asked for"
                + "help .Primes with aim to reestablish peace and prosperity of TRION,"
                + "decided to helpthem and sent Captain Chris under the guidance of Alice for the mission namedNATION ON FIRE.....");
    }

    private void loadProgress(int pos) {
        // Collects garbage before the record store allocates new buffers.
        System.gc();
        try {
            mRMS = RecordStore.openRecordStore("plane1", true);
            byte[] temp = new byte[40];
            byte[] chead = new byte[20];
            // Fewer than two records is taken as a fresh store, so it is seeded with eight
            // records: the unlock bytes as record 1, an empty 20-byte score table as record 2, and
            // six 40-byte slot records as records 3 to 8. Record IDs start at 1 and follow the
            // order of addRecord, so this order must not change.
            if (mRMS.getNumRecords() < 2) {
                mSave[0] = 1;
                mSave[1] = 1;
                mSave[2] = 0;
                mSave[3] = 1;

                // The new array is already zeroed, so this loop only makes the zero slot contents
                // explicit.
                for (int i = temp.length - 1; i >= 0; i--) {
                    temp[i] = 0;
                }

                mRMS.addRecord(mSave, 0, mSave.length);
                mRMS.addRecord(chead, 0, chead.length);
                mRMS.addRecord(temp, 0, temp.length);
                mRMS.addRecord(temp, 0, temp.length);
                mRMS.addRecord(temp, 0, temp.length);
                mRMS.addRecord(temp, 0, temp.length);
                mRMS.addRecord(temp, 0, temp.length);
                mRMS.addRecord(temp, 0, temp.length);

                // The slots are then rewritten with every field zero except the last, which sits
                // at offset 36 and is the field read back as mPlayer.speed, so a new slot starts
                // with speed 19.
                writeInt(temp, 0, 0);
                writeInt(temp, 4, 0);
                writeInt(temp, 8, 0);
                writeInt(temp, 12, 0);
                writeInt(temp, 16, 0);
                writeInt(temp, 20, 0);
                writeInt(temp, 24, 0);
                writeInt(temp, 28, 0);
                writeInt(temp, 32, 0);
                writeInt(temp, 36, 19);

                mRMS.setRecord(3, temp, 0, temp.length);
                mRMS.setRecord(4, temp, 0, temp.length);
                mRMS.setRecord(5, temp, 0, temp.length);
                mRMS.setRecord(6, temp, 0, temp.length);
                mRMS.setRecord(7, temp, 0, temp.length);
                mRMS.setRecord(8, temp, 0, temp.length);
            } else if (pos < 2) {
                mSave = mRMS.getRecord(1);
                byte[] scores = mRMS.getRecord(2);
                for (int i = 0; i < 5; i++) {
                    mHighScores[i] = readInt(scores, 4 * i);
                }

            } else {
                // Slot row N is kept in record N+1, the same mapping handleSelectKey uses when
                // writing, so loading and saving hit the same record.
                byte[] data = mRMS.getRecord(pos + 1);

                mPlayer.type = readInt(data, 0);
                mPlayer.level = readInt(data, 4);

                mPowerUps[0] = readInt(data, 8);
                mPowerUps[1] = readInt(data, 12);
                mPowerUps[2] = readInt(data, 16);
                mPowerUps[3] = readInt(data, 20);
                mPowerUps[4] = readInt(data, 24);

                mScore = readInt(data, 28);
                mFireGauge = readInt(data, 32);
                mPlayer.speed = readInt(data, 36);

                // The level read from offset 4 is overwritten here, so a loaded slot always starts
                // at level 0.
                mPlayer.level = 0;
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
    private void handleSelectKey(int row) {
        if (row < 2) {
            try {
                mRMS = RecordStore.openRecordStore("plane1", true);
                if (row != 0) {
                    byte[] sco = new byte[20];
                    for (int i = 0; i < 5; i++) {
                        writeInt(sco, 4 * i, mHighScores[i]);
                    }
                    mRMS.setRecord(2, sco, 0, sco.length);
                }

                mRMS.closeRecordStore();
            } catch (RecordStoreException ignored) {
            }
        } else if (row < 5) {
            // Raises the first unlock byte by at most one per save, only while it is below row-1
            // and below 3, so it never goes above 3.
            if (mSave[0] < row - 1 && mSave[0] < 3) {
                mSave[0]++;
                try {
                    mRMS = RecordStore.openRecordStore("plane1", true);
                    mRMS.setRecord(1, mSave, 0, mSave.length);

                    mRMS.closeRecordStore();
                } catch (RecordStoreException ignored) {
                }
            }

            saveShipType = mPlayer.type;
            saveShipLevel = mPlayer.level;
            savePU0 = mPowerUps[0];
            savePU1 = mPowerUps[1];
            savePU2 = mPowerUps[2];
            savePU3 = mPowerUps[3];
            savePU4 = mPowerUps[4];
            saveScore = mScore;
            saveFireGauge = mFireGauge;
            saveShipSpeed = mPlayer.speed;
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
            // Works like the unlock check above but on mSave[3], compared against row-4.
            if (mSave[3] < row - 4 && mSave[3] < 3) {
                mSave[3]++;
                try {
                    mRMS = RecordStore.openRecordStore("plane1", true);
                    mRMS.setRecord(1, mSave, 0, mSave.length);

                    mRMS.closeRecordStore();
                } catch (RecordStoreException ignored) {
                }
            }

            saveShipType = mPlayer.type;
            saveShipLevel = mPlayer.level;
            savePU0 = mPowerUps[0];
            savePU1 = mPowerUps[1];
            savePU2 = mPowerUps[2];
            savePU3 = mPowerUps[3];
            savePU4 = mPowerUps[4];
            saveScore = mScore;
            saveFireGauge = mFireGauge;
            saveShipSpeed = mPlayer.speed;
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
            // This compares with mPlayer.level, not mScore. The first entry that is strictly lower
            // takes the new value, so equal values land below the existing one.
            if (mHighScores[i] < mPlayer.level) {

                if (4 != i) {
                    // Shifts entries i..3 down by one and drops the old fifth entry. Example: with
                    // i=1, entries 1,2,3 move to 2,3,4. A temporary copy is used for the shift.
                    int[] arrayAux = new int[4 - i];
                    System.arraycopy(mHighScores, i, arrayAux, 0, arrayAux.length);
                    System.arraycopy(arrayAux, 0, mHighScores, i + 1, arrayAux.length);
                }
                mHighScores[i] = mPlayer.level;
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
}
