import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A MIDP canvas that drives the menu screens and records key state for play; screenState selects
 * which key handler and soft-key labels apply, and the boolean flags layer dialogs over it.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public int screenWidth = 640;
    public int startY = 50;
    public int scrollOffset = -10;
    public int birdSize = 48; // 0x30
    public int frameSize = 36; // 0x24
    public int padding = 8;
    public int screenWidth2 = 360;

    public int screenHeight = 640;

    public int gameAreaHeight = 600;

    public int homeHeight = 60;

    public int controlX = 70;

    public int fireY = 508;

    public int bossOffsetScale = 48;

    public int progressLevel;

    public static boolean helpShown;

    private Player currentPlayer;
    private boolean soundEnabled;
    public int screenState;

    public int nextState;

    public int eventCode;

    public int fadeStep;

    public boolean key1Pressed;
    public boolean autoFire;
    public boolean key3Pressed;
    public boolean key4Pressed;
    public boolean fireHeld;
    public boolean key6Pressed;
    public boolean moveDown;
    public boolean actionHeld;

    public int menuCursor;
    public int optionCount;

    public int currentValue;

    private boolean introPending;

    public boolean confirmOpen;

    public boolean busy;

    public boolean inSubmenu;
    public boolean inOptions;
    public int energyLevel;

    public int lastOption;

    public boolean dragging;
    public boolean canContinue;

    public boolean exitRequested;

    public boolean bossDefeated2;
    public boolean introDone;
    public boolean pendingNextStage;
    public boolean gameOver;
    public int activeOption;

    public byte[] saveData;

    public static boolean debugMode = false;

    private NationOnFire midlet;

    public int lastScore;

    /**
     * Chooses the soft-key labels for the current screenState and flags. A null label shows no
     * command, and states not listed keep whatever labels they already had.
     */
    private void updateSoftKeys() {
        switch (screenState) {
            case 1:
                setDialogText(null, null);
                return;

            case 2:
                // Any label set here is overwritten below unless inOptions is true, so the
                // exitRequested check only matters in the options case.
                if (exitRequested) {
                    if (inOptions) {
                        setDialogText("Change", "Back");
                    } else {
                        setDialogText("Select", "Back");
                    }
                }
                if (!inOptions) {
                    setDialogText("Select", "Back");
                    return;
                }
                return;

            case 3:
                if (dragging) {
                    if (inOptions) {
                        setDialogText("Change", "Back");
                        return;
                    } else if (confirmOpen || busy || inSubmenu) {
                        setDialogText("Select", "Back");
                        return;
                    } else {
                        setDialogText("Select", null);
                        return;
                    }
                } else {
                    if (canContinue) {
                        setDialogText(null, null);
                        return;
                    } else {
                        setDialogText(null, null);
                        return;
                    }
                }

            case 4:
                if (dragging) {
                    if (inOptions) {
                        setDialogText("Change", "Back");
                    } else {
                        setDialogText("Select", "Back");
                    }
                    return;
                }
                // Levels above 10 offer Next, or Epilogue once bossDefeated2 is set; lower levels
                // offer Skip.
                if (progressLevel > 10) {
                    if (bossDefeated2) {
                        setDialogText("Epilogue", "Menu");
                    } else {
                        setDialogText("Next", "Menu");
                    }
                } else {
                    setDialogText("Skip", "Menu");
                }
                return;

            case 6:
            case 7:
                setDialogText(null, "Back");
                return;

            case 8:
                setDialogText(null, "Back");
                return;

            case 10:
                setDialogText("Select", null);
                return;
        }
    }

    /**
     * NUM2/NUM8 and the codes -1/-2 both just toggle activeOption between 0 and 1, so either
     * direction gives the same result.
     */
    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1:
                if (activeOption == 0) {
                    activeOption = 1;
                    System.out.println("up");
                    break;
                } else {
                    activeOption = 0;
                    System.out.println("doun");
                }
                break;
            case Canvas.KEY_NUM8:
            case -2:
                if (activeOption == 0) {
                    activeOption = 1;
                    System.out.println("up");
                    break;
                } else {
                    activeOption = 0;
                    System.out.println("doun");
                }
                break;

            case Canvas.KEY_NUM5:
            case -6:
            case -5:
                System.out.println("  vx(-5)2222222");

                // The chosen option is stored in saveData[2] before handleSelectKey runs;
                // handleSubmenuKey reads that byte to decide which bound applies.
                saveData[2] = (byte)activeOption;
                handleSelectKey(0);
                screenState = 3;
                dragging = false;
                confirmOpen = false;
                introDone = true;
                break;

            case -7:
                confirmOpen = false;
                break;
        }
        repaint();
    }

    /**
     * Wraps over 1..7: up from 1 gives 7 and down from 7 gives 1, so index 0 is unreachable by
     * moving. Back switches to state 10.
     */
    private void moveCursorUp(int keyCode) {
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
     * Wraps over 0..7, unlike moveCursorUp, which wraps over 1..7 and can never land on 0. Back
     * only clears dragging here, while moveCursorUp switches to state 10.
     */
    private void moveCursorDown(int keyCode) {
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
                dragging = false;
                break;
        }
    }

    /**
     * Indexes 3 and 4 store the current state in nextState before switching, so those screens have
     * a state to return to; index 6 switches to 7 without storing one.
     */
    private void activateMenuItem() {
        if (menuCursor == 0) {
            dragging = false;
            playSound(1);
            return;
        }
        if (menuCursor == 1) {
            introPending = true;
            openConfirmDialog();
            return;
        }
        if (menuCursor == 2) {
            introPending = true;
            activeOption = 0;
            busy = true;
            return;
        }
        if (menuCursor == 3) {
            debugMode = false;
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
            lastOption = 0;
            inOptions = true;
            return;
        }
        if (menuCursor == 6) {
            helpShown = false;
            screenState = 7;
            return;
        }
        // The player is stopped before the MIDlet is destroyed. Any exception from the state
        // check, including a null player, is swallowed so that shutdown still proceeds.
        if (menuCursor == 7) {
            try {
                if (currentPlayer.getState() == Player.STARTED) {
                    System.out.println("elseelseelseelseelseelse");
                    stopSound(lastScore);
                }
            } catch (Exception ignored) {
            }
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
        }
    }

    private void openConfirmDialog() {
        activeOption = 0;
        confirmOpen = true;
    }

    /**
     * Like handleMenuKey, but selecting opens the submenu with its cursor reset to 0 instead of
     * switching screens.
     */
    private void handleDialogKey(int keyCode) {

        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1:
                if (activeOption == 0) {
                    activeOption = 1;
                } else {
                    activeOption = 0;
                }
                break;
            case Canvas.KEY_NUM8:
            case -2:
                if (activeOption == 0) {
                    activeOption = 1;
                } else {
                    activeOption = 0;
                }
                break;
            case Canvas.KEY_NUM5:
            case -6:
            case -5:
            {
                System.out.println(" wq(-5)");
                saveData[2] = (byte)activeOption;
                handleSelectKey(0);
                busy = false;
                inSubmenu = true;
                System.out.println("  cw=true");
                // Resets the cursor so it starts inside 0..byte0 whatever bound the new mode uses.
                optionCount = 0;
            }
            break;

            case -7:
                busy = false;
                break;
        }

    }

    /**
     * Up and down wrap over 0..byte0 inclusive, so byte0 is the last index, not a count. With
     * byte0 = 3, up from 0 gives 3 and down from 3 gives 0. If byte0 is negative, moving down
     * never reaches byte0 + 1 and optionCount keeps climbing.
     */
    private void handleSubmenuKey(int keyCode) {
        byte byte0;
        System.out.println("i1=" + keyCode);
        // the highest selectable index depends on the chosen mode
        if (saveData[2] == 0) {
            byte0 = saveData[0];
        } else {
            byte0 = saveData[3];
        }
        currentValue = byte0;
        System.out.println("j1=" + byte0);
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1:
                optionCount--;
                if (optionCount == -1) {
                    optionCount = byte0;
                    return;
                }
                break;
            case Canvas.KEY_NUM8:
            case -2:
                optionCount++;
                if (optionCount == byte0 + 1) {
                    optionCount = 0;
                    return;
                }
                break;
            case Canvas.KEY_NUM5:
            case -6:
            case -5:
            {
                if (introPending) {
                    playSound(1);
                    introPending = false;
                }
                System.out.println("bn=" + optionCount);
                // Index 0 only closes the submenu; any higher index also switches to state 3 and
                // sets pendingNextStage.
                if (optionCount > 0) {
                    screenState = 3;
                    pendingNextStage = true;
                    dragging = false;
                }
                inSubmenu = false;
            }
                // Returns rather than breaks, the same as a wrap, so this handler never reaches a
                // shared tail after the switch.
                return;

            case -7:
                inSubmenu = false;
                break;
        }
    }

    /**
     * Only lastOption 0, the sound toggle, has an action. The setting is saved only on states 2
     * and 3; elsewhere it changes for this session alone.
     */
    private void handleOptionKey(int keyCode) {
        System.out.println("we(-5)");
        switch (keyCode) {
            case Canvas.KEY_NUM5:
            case -6:
            case -5:
                switch (lastOption) {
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
                                    playSound(lastScore);

                                } else {
                                    try {
                                        if (currentPlayer.getState() == Player.STARTED) {
                                            playSound(lastScore);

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
                inOptions = false;
                break;
        }
    }

    public final void keyRepeated(int i) {
    }

    /**
     * Clears the flag that matches the released key; the numeric codes 49..56 are the ASCII digit
     * keys, and the negative codes are the usual navigation keys.
     */
    public final void keyReleased(int i) {
        System.out.println("int i=" + i);
        switch (i) {
            default:
                break;

            case -1:
            case 50:
                autoFire = false;
                break;

            case 49:
                key1Pressed = false;
                break;

            case -2:
            case 56:
                moveDown = false;
                break;

            case -3:
            case 52:
                key4Pressed = false;
                break;

            case -4:
            case 54:
                key6Pressed = false;
                break;

            case 51:
                key3Pressed = false;
                break;

            // Releasing fire ends the held action and also sets gameOver and resets energyLevel to
            // 0.
            case -5:
            case Canvas.KEY_NUM5:
                fireHeld = false;
                actionHeld = false;
                gameOver = true;
                energyLevel = 0;
                break;
        }
        // Runs on every release, including keys the switch does not handle.
        eventCode = bossOffsetScale;
    }

}
