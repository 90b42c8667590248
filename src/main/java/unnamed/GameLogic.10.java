/*
 * Runs a screen state machine for a phone game. runState sends each state number to its enter,
 * per-frame update and leave code, either here or in Engine. The menu state slides a list of items
 * in and out, reads keys and turns the chosen item's packed action codes into the next screen. The
 * game state spawns targets on a grid, walks the player between spots, flies shots and falling
 * bullets and decides win or loss; other states show records, play a scripted scene and read the
 * resource header. All state sits in static fields shared across states, and game coordinates are
 * fixed point values shifted right by 16 to get pixels.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.DataInputStream;

/**
 * Every member is static, so there is only one set of menu, game and loader state. Each state's
 * enter code must reset whatever its update reads, because values left from an earlier visit stay
 * in these fields.
 */
public final class GameLogic {
    private static int[] numberTable;
    public static int mode;
    public static int colorValue = 2031616;
    public static int offset = 0;
    /**
     * Filled on game entry with the three patterns below, indexed by target row. Each entry is an
     * offset added to the row's first wall tile id, and the index wraps to 0 at the pattern's end,
     * so a pattern repeats across the screen.
     */
    private static int[][] rowPatterns;
    private static int[] rowPattern0 = {1, 2, 2, 2, 2, 2, 1, 2, 2};
    private static int[] rowPattern1 = {1, 0, 0, 0, 0, 0};
    private static int[] rowPattern2 = {0, 1, 2, 3, 4, 0, 2, 3, 3};
    /**
     * Left shift of each row's wall: tiling starts at x equal to minus this value, so row 0 starts
     * 18 pixels off screen, row 1 starts 40 pixels off screen and row 2 starts at the edge.
     */
    private static int[] rowStartX = {18, 40, 0};
    /**
     * Vertical shift in pixels from a row's y to the top of its wall or row sprite, used by both
     * backgrounds.
     */
    private static int[] rowOffsetY = {-4, 10, 17};
    /**
     * Drawn under a header line in the pause panel when gameMode is 1; cleared on game entry and
     * when the game pauses.
     */
    public static Text levelInfoText;
    /**
     * Title of the pause panel; cleared when a screen outside the in-game list opens, and set to
     * text 51 when a game is lost.
     */
    public static Text menuTitleText;
    public static int flags;
    private static short[] valueShorts;
    public static short[] sharedShorts;
    public static boolean enabled;
    private static short[] offsetShorts;
    private static short[][] shortGrid;
    private static short[] indexShorts;
    private static int[][] intGrid;
    private static int[][] pairTable;
    private static int[][] cellTable;
    private static int[][] rectTable;
    private static int[][] listTable;
    private static int[] sizes;
    private static int[] limits;
    private static short[] idShorts;
    private static byte[] byteData;
    public static int[] values;
    public static boolean[] switches;
    private static int[] recordLevels;
    private static int[] pageBonusCounts;
    private static int[] pageBonusOffsets;
    private static int[] starX;
    private static int[] pageBonusTextIds;
    private static Text recordsTitle;
    private static Text recordsLevelText;
    private static int recordPageCount;
    private static int recordPage;
    private static int loadStep;
    private static boolean settingsLoaded;
    /**
     * Cycles through 0 to 17, one step per frame. Shifted right by 2, it bobs the scroll arrows by
     * up to 4 pixels.
     */
    public static int arrowBounce;
    private static int menuOpenTicks;
    private static int menuOpenMax;
    /**
     * Grows while the menu opens and shrinks while it closes. Items are drawn and keys read only
     * once it is above menuOpenMax.
     */
    private static int menuOpenProgress;
    private static int menuScreen;
    /**
     * True for the pause and end-of-game menu screens. The menu then draws the level panel,
     * accepts keys during the slide-in, and leaving the game state keeps the game data.
     */
    public static boolean inGameMenu;
    private static boolean gameSuspended;
    /**
     * Pending state for a closing menu. -1 means the menu is opening or idle; any other value
     * makes the update slide the menu out and then switch to it.
     */
    private static int nextState;
    private static int nextScreen;
    /**
     * State a scene returns to when it finishes; -1 means none has been recorded.
     */
    private static int returnState;
    /**
     * Distance below a player spot's y within which a falling bullet still counts as a hit; set
     * equal to rowScale, 5 pixels, on game entry.
     */
    private static int hitTolerance;
    /**
     * 320 divided by 64 in fixed point, which is 5.0. It also scales the target offsets when the
     * boss health bar is placed.
     */
    private static int rowScale;
    /**
     * 240 divided by 64 in fixed point, which is 3.75.
     */
    private static int columnScale;
    private static boolean potionAvailable;
    private static int targetCount;
    /**
     * Spawning pauses while activeTargetCount() is at or above this value.
     */
    private static int maxActiveTargets;
    private static int targetWaitTime;
    private static int[] levelWaitTimes;
    private static int targetDelay;
    private static int targetsSpawned;
    private static int spawnTimer;
    private static int spawnChance;
    private static int spawnInterval;
    private static int[] levelSpawnChances;
    private static int[] levelSpawnIntervals;
    private static int[] levelTargetDelays;
    /**
     * Row and column of the aimed target spot. The column also picks the player spot the player
     * walks to, so player spots line up with columns.
     */
    private static int[] cursor;
    private static int health;
    private static int targetsHit;
    private static int fireCooldown;
    /**
     * x and y of each player position. They are converted in place to screen fixed point the first
     * time a game starts.
     */
    private static int[][] playerSpots;
    private static int[] aimFrames;
    private static int[] aimHighFrames;
    /**
     * Ten shot slots. A slot is busy from firing until its shot reaches the cursor cell it was
     * aimed at.
     */
    private static boolean[] shotActive;
    private static int[][] shotTargets;
    private static int[][] shotPositions;
    private static int[] levelTargetCounts;
    /**
     * x and y per row and column. They are converted in place once; coordsConverted prevents a
     * second pass.
     */
    private static int[][][] targetSpots;
    private static int[][] targetOffsets;
    /**
     * Per-cell wait in render frames before a target starts its popup. It is decremented past zero
     * and stays there, so after the first wait the popup keeps cycling.
     */
    private static int[][] targetTimers;
    private static int[] popupFrames;
    private static int[] fallFrames;
    /**
     * Zero marks an empty cell, which is the only cell the spawn search accepts. An ordinary
     * target holds 1 and a boss holds the current bossHealth.
     */
    private static int[][] targetHealth;
    private static int[][] targetFrames;
    private static boolean[][] targetFalling;
    private static int[][] targetDelays;
    /**
     * Non-zero while a bullet fired from that cell is in flight. It counts the ticks of the flight
     * and is set back to 0 when the bullet ends.
     */
    private static int[][] bulletTicks;
    /**
     * Index of the player spot the cell's bullet flies towards; checked against playerSpot when
     * the bullet lands.
     */
    private static int[][] bulletAims;
    /**
     * Bullet position from the previous render frame. It is the far end of the drawn line and the
     * base for the trail angle.
     */
    private static int[][][] bulletPositions;
    private static int playerSpot;
    /**
     * Image id of the player. Ids from 1535 aim at the lower rows and ids from 1538 aim at the
     * last row; the id steps one frame per render frame while aiming.
     */
    private static int playerSprite;
    /**
     * playerX at the start of the current walk; the distance walked so far sets the next step
     * size.
     */
    private static int playerStartX;
    private static int playerX;
    private static boolean playerArrived;
    /**
     * False while an aim animation runs. Firing is only possible, and a new aim can only start,
     * once it is true again.
     */
    private static boolean canFire;
    private static boolean bossLevel;
    private static int[] levelBossHealth;
    /**
     * Remaining hits of the level's boss across all its appearances, taken from levelBossHealth.
     * When it reaches 0 on a boss level, spawning stops.
     */
    private static int bossHealth;
    /**
     * Frames of the hit animation left before a hit boss is removed.
     */
    private static int bossHitTimer;
    /**
     * Spawn events left before a boss may appear; reset to 5 on entry and after each boss.
     */
    private static int bossSpawnDelay;
    /**
     * Render frames an unhit boss stays on screen; set to 100 when it spawns.
     */
    private static int bossTimer;
    private static boolean[][] isBoss;
    private static boolean bossHit;
    private static int[] bossHitFrames;
    /**
     * Set when the game pauses. Together with gameSuspended it lets the next game entry skip
     * rebuilding the level.
     */
    private static boolean resumeGame;
    private static boolean levelWon;
    private static boolean levelLost;
    private static boolean drawTrails;
    private static int level;
    private static int[] stageLevels;
    private static int background;
    private static int[] levelPotionIntervals;
    /**
     * Player spot where a dropped potion lies; walking onto it turns the potion into
     * potionAvailable.
     */
    private static int potionSpot;
    private static boolean potionDropped;
    private static byte[] levelBackgrounds;
    /**
     * Set after the first scaling of both spot tables. They are scaled in place, so a second pass
     * would scale them again.
     */
    private static boolean coordsConverted;
    /**
     * Frames left after a win or loss before the game state is left; starts at 72.
     */
    private static int endDelay;
    /**
     * Flips at the end of every game frame. Drawing and most movement run only while it is set, so
     * they advance every second frame.
     */
    private static boolean renderThisFrame;
    private static int timerStep;
    private static int timerElapsed;
    private static long timerTotal;
    private static long timerStart;
    private static int savedStatus;
    public static boolean inputEnabled;
    private static int timerCount;
    private static short[] sceneCommands;
    /**
     * Sized by the scene file and set to -1 in every slot when a scene starts.
     */
    private static short[] sceneSlots;
    private static int scenePosition;
    private static int sceneFrame;
    private static int sceneTimer;
    private static int sceneLength;
    private static boolean sceneFinished;
    private static boolean blinkOn;
    private static int menuIndex;
    private static int selectedItem;
    /**
     * Per menu, per item, a list of packed action codes. Bits 8 to 15 hold a screen or option
     * number, and bits 16 to 23 are tested for 3 by the left and right keys.
     */
    private static int[][][] menuItemActions;
    /**
     * Per screen, two action lists: index 0 runs when the screen opens and index 1 when it is
     * left.
     */
    private static int[][] screenActions;
    private static int[][] menuItems;
    private static boolean[][] itemEnabled;
    /**
     * Per menu and item, the soft key that runs the item; the matching back key sits in
     * itemBackKeys.
     */
    private static byte[][] itemSelectKeys;
    private static byte[][] itemBackKeys;
    private static int[] menuBackScreens;
    private static int[] menuTitleIds;
    /**
     * Menus flagged here show their content as a dialog built from menuTitleIds and dialogText(0)
     * instead of as a list.
     */
    private static boolean[] isDialogMenu;
    public static int currentState;
    public static int status;
    /**
     * Parameter of the state being entered: the menu screen, the stage or the scene number.
     */
    private static int stateParam;
    private static DataInputStream headerStream;
    private static int lastFileSize;
    public static boolean loading;
    private static int cacheUsed;
    private static int cachedFile;
    private static boolean cacheLocked;
    private static byte[][] fileCache;
    private static short[] fileIds;
    private static byte[] fileFlags;
    /**
     * 24-bit big-endian offset of each resource, read from the header.
     */
    private static int[] fileOffsets;
    private static byte[] fileTypes;
    /**
     * 24-bit big-endian size of each resource; the last one read is also left in lastFileSize.
     */
    private static int[] fileSizes;
    private static int fileCount;
    private static int crcPolynomial;
    /**
     * 256 entries, built from crcPolynomial on the first loader step before any file is read.
     */
    private static int[] crcTable;
    public static int profileCount;
    private static String[] stringTable;

    // phase 0 enters the state, phase 1 updates it once per frame, phase 2 leaves it
    private static void runState(int state, int phase) {
        // Negative states do nothing. For every other state the whole body runs inside one try, so
        // an exception in any phase is printed and sets status to -1 instead of leaving the frame
        // loop. States 0, 2, 3, 5, 6 and 9 pass all three phases to Engine. Unknown states and
        // phases fall through and do nothing.
        if (state < 0) {
            return;
        }
        try {
            stateSwitch: switch (state) {
                case 0:
                    switch (phase) {
                        case 0:
                            Engine.enterState0();
                            return;
                        case 1:
                            Engine.updateState0();
                            return;
                        case 2:
                            Engine.exitState0();
                            break;
                        default:
                            break;
                    }
                    return;
                case 1:
                    switch (phase) {
                        case 0:
                            {
                                int screen;
                                // Screen 19 uses soft-key set 6 and screen 11 uses set 8; every
                                // other screen uses set 7.
                                if ((screen = stateParam) == 19) {
                                    setSoftKeys(6);
                                } else if (screen == 11) {
                                    setSoftKeys(8);
                                } else {
                                    setSoftKeys(7);
                                }
                                Engine.resetKeys();
                                // -1 and 255 both mean no screen; both skip the setup and end in
                                // the request for state -1 below.
                                if (screen != -1 && screen != 255) {
                                    // Screens outside this list free the game data and clear the
                                    // panel title, so a game can only be resumed from one of these
                                    // screens.
                                    inGameMenu = screen == 11 || screen == 12 || screen == 14 || screen == 18 || screen == 13
                                            || screen == 17 || screen == 15 || screen == 16 || screen == 5 || screen == 6;
                                    if (screen == 17) {
                                        Engine.prepareScreen17();
                                    }
                                    if (!inGameMenu) {
                                        menuTitleText = null;
                                        Engine.freeGameData();
                                    }
                                    // On screen 10 the first item is enabled only when more than
                                    // one profile exists. Item 1 on screens 10, 11 and 12 is
                                    // always enabled again.
                                    if (screen == 10 || screen == 11 || screen == 12) {
                                        if (screen == 10) {
                                            setItemEnabled(screen, 0, profileCount > 1);
                                        }
                                        setItemEnabled(screen, 1, true);
                                    }
                                    // The slide and the pending target are reset only when
                                    // arriving from another state. Moving between menu screens
                                    // keeps the current progress, so the new screen appears
                                    // without sliding in again.
                                    if (currentState != 1) {
                                        menuOpenProgress = 0;
                                        nextState = -1;
                                        nextScreen = -1;
                                        menuOpenTicks = 0;
                                    }
                                    // The two arrow images and the divider image 14 used by the
                                    // drawing code below.
                                    Engine.loadImage(25);
                                    Engine.loadImage(26);
                                    Engine.loadImage(14);
                                    if (screen == 3) {
                                        setItemEnabled(3, 1, Engine.optionState());
                                    }
                                    if (screen >= 0) {
                                        menuScreen = screen;
                                    }
                                    int target;
                                    // The screen's entry actions may redirect. runActions returns
                                    // the screen to show, and if it differs the menu asks for that
                                    // screen and skips the rest of this setup, including the music
                                    // choice.
                                    if ((target = runActions(menuScreen, screenActions[menuScreen][0])) != screen) {
                                        requestState(1, target);
                                        break stateSwitch;
                                    }
                                    // Menu music plays only with sound enabled, outside in-game
                                    // menus and not on screen 2. Every other case stops music by
                                    // passing -1.
                                    if (Sound.enabled && !inGameMenu && screen != 2) {
                                        Engine.playMenuMusic();
                                    } else {
                                        Engine.playMusic(-1);
                                    }
                                    refreshMenu(menuScreen);
                                    // The selection starts on the item shown in row 0.
                                    selectedItem = itemForRow(0);
                                    TextManager.get(48, (Text) null);
                                    arrowBounce = 0;
                                    return;
                                }
                                requestState(-1, 0);
                                break stateSwitch;
                            }
                        case 1:
                            {
                                // slide the menu in, or out towards the pending state
                                if (nextState == -1) {
                                    // Screen 11 moves 8 units per frame and the others 4. Past
                                    // menuOpenMax the value is pinned to max + 1, which every draw
                                    // and input check below compares against, and menuOpenTicks
                                    // then grows by 3 each frame.
                                    if (menuScreen == 11) {
                                        menuOpenProgress += 8;
                                    } else {
                                        menuOpenProgress += 4;
                                    }
                                    if (menuOpenProgress > menuOpenMax) {
                                        menuOpenProgress = menuOpenMax + 1;
                                        menuOpenTicks += 3;
                                    }
                                } else {
                                    if (menuScreen == 11) {
                                        menuOpenProgress -= 8;
                                    } else {
                                        menuOpenProgress -= 4;
                                    }
                                    if (menuOpenProgress < 0) {
                                        menuOpenProgress = 0;
                                    }
                                    // The switch happens only once the menu is fully closed. Music
                                    // is stopped first when the pending state is 2.
                                    if (menuOpenProgress == 0) {
                                        if (nextState == 2) {
                                            Engine.playMusic(-1);
                                        }
                                        setState(nextState, nextScreen);
                                    }
                                }
                                refreshMenu(menuScreen);
                                if (menuScreen == -1) {
                                    selectedItem = itemForRow(2);
                                }
                                if (menuScreen == -1) {
                                    selectedItem = itemForRow(0);
                                }
                                int screen = menuScreen;
                                // A dialog menu builds its dialog once, guarded by
                                // Engine.dialogShown, then updates and draws it every frame. A
                                // title id of -1 gives a dialog with no title. On screen 7 the
                                // body has the result of SDKMIDlet.a for "MIDlet-Version"
                                // appended.
                                if (isDialogMenu[menuIndex]) {
                                    if (!Engine.dialogShown) {
                                        int titleId;
                                        Text title;
                                        if ((titleId = menuTitleIds[menuIndex]) == -1) {
                                            title = null;
                                        } else {
                                            title = TextManager.get(titleId, (Text) null);
                                        }
                                        Text body = dialogText(0);
                                        if (screen == 7) {
                                            body = body.append(SDKMIDlet.a("MIDlet-Version"));
                                        }
                                        Engine.showDialog(title, body);
                                    }
                                    Engine.updateDialog();
                                    Engine.drawDialog();
                                } else {
                                    // Clearing the flag here makes the next dialog menu build its
                                    // dialog afresh.
                                    Engine.dialogShown = false;
                                    // Pause panel layout: title box at y 24 and a divider under
                                    // it. With gameMode 1 a header and up to three lines of level
                                    // info follow, then the star row and the score, then a second
                                    // divider 44 pixels lower.
                                    if (inGameMenu) {
                                        Engine.drawBackground(0);
                                        Engine.drawSoftKeys();
                                        drawTextBox(0, 24, 240, menuTitleText, 1);
                                        setFont(1);
                                        int y = 24 + (TextManager.fontHeight() + 6);
                                        Engine.drawImage(14, 120, y);
                                        y += 8;
                                        if (levelInfoText != null && Engine.gameMode == 1) {
                                            Text header = TextManager.get(44, (Text) null);
                                            setFont(0);
                                            drawTextArea(18, y, 210, TextManager.fontHeight(), header, 0, 0, 999, false);
                                            setFont(0);
                                            y += TextManager.fontHeight();
                                            setFont(0);
                                            drawTextArea(18, y, 210, 3 * TextManager.fontHeight(), levelInfoText, 0, 0, 999, false);
                                        }
                                        setFont(0);
                                        int rowY = y + (3 * TextManager.fontHeight() + 6);
                                        if (Engine.gameMode == 1) {
                                            // Stars come from three progress flags per level
                                            // starting at index 16: level 1 uses flags 16 to 18
                                            // and level 2 uses 19 to 21. Earned stars use image 0
                                            // and the rest use image 1, at x 45, 77 and 109.
                                            int stars = 0;
                                            for (int i = 0; i < 3; i++) {
                                                if (Engine.progressFlags[16 + (Engine.currentLevel - 1) * 3 + i] == 1) {
                                                    stars++;
                                                }
                                            }
                                            for (int i = 0; i < stars; i++) {
                                                Engine.drawImage(0, 45 + (i << 5), rowY);
                                            }
                                            for (int i = stars; i < 3; i++) {
                                                Engine.drawImage(1, 45 + (i << 5), rowY);
                                            }
                                        }
                                        if (Engine.gameMode == 1) {
                                            Engine.drawImage(2, 156, rowY - 4);
                                            setFont(0);
                                            // The score is centred in a 32-pixel row; with a
                                            // 12-pixel font it is drawn at rowY + 10. It adds
                                            // Engine.bonusScore to the first score entry.
                                            drawText(198, rowY + (32 - TextManager.fontHeight()) / 2,
                                                    numberText(Engine.scores[0] + Engine.bonusScore), 0);
                                        }
                                        rowY += 44;
                                        if (Engine.gameMode == 1) {
                                            Engine.drawImage(14, 120, rowY);
                                        }
                                    } else if (screen != 2 && screen != 0 && screen != 1) {
                                        Engine.drawBackground(0);
                                        Engine.drawSoftKeys();
                                        if (screen != 19) {
                                            drawTextBox(0, 26, 240, TextManager.get(49, (Text) null), 1);
                                            Text subtitle = TextManager.get(50, (Text) null);
                                            setFont(1);
                                            drawTextBox(24, 26 + TextManager.fontHeight(), 192, subtitle, 0);
                                        }
                                    } else {
                                        Engine.setColor(13483674);
                                        Engine.fillRect(0, 0, 240, 320);
                                    }
                                    // rowForItem maps an item index to its visual row. Passing the
                                    // item count gives one past the last row, which is the row
                                    // count used for bounds below.
                                    int row = rowForItem(selectedItem);
                                    int rowCount = rowForItem(menuItems[menuIndex].length);
                                    setFont(0);
                                    int lineHeight;
                                    // The gap between items is an eighth of the font height. A
                                    // 16-pixel font gives a 2-pixel gap, so rows are 18 pixels
                                    // apart.
                                    int gap = (lineHeight = TextManager.fontHeight()) / 8;
                                    // Vertical centre of the selected item: 240 by default and 279
                                    // on screen 2. Screens 0, 3, 10 and 34 and screen 19 are
                                    // centred on the screen height minus one line. Screens 11 and
                                    // 12 are centred only when gameMode is not 1. Screen 19 also
                                    // draws item text 43 at y 20.
                                    int centerY = 240;
                                    if (screen == 2) {
                                        centerY = 279;
                                    } else if (screen != 3 && screen != 10 && screen != -1 && screen != -1 && screen != 34
                                            && screen != 0) {
                                        if (screen == 19) {
                                            centerY = (320 - lineHeight) / 2;
                                            drawMenuItem(20, TextManager.get(43, (Text) null), true);
                                        } else if ((screen == 11 || screen == 12) && Engine.gameMode != 1) {
                                            centerY = (320 - lineHeight) / 2;
                                        }
                                    } else {
                                        centerY = (320 - lineHeight) / 2;
                                    }
                                    Text label = itemText(row, screen);
                                    int item = itemForRow(row);
                                    int[] actions = menuItemActions[menuIndex][item];
                                    // toggle items show their current on/off label
                                    for (int i = 0; i < actions.length; i++) {
                                        // An action of type 3 keeps its option number in bits 8 to
                                        // 15. Option 0 shows text 26 or 27 depending on
                                        // Sound.enabled, and option 2 shows text 29 or 30
                                        // depending on Engine.optionEnabled. Other options keep
                                        // the item's own text.
                                        if (actionType(actions[i]) == 3) {
                                            int option = actions[i] >> 8 & 0xff;
                                            switch (option) {
                                                case 0:
                                                    if (Sound.enabled) {
                                                        label = TextManager.get(26, (Text) null);
                                                        break;
                                                    }
                                                    label = TextManager.get(27, (Text) null);
                                                    break;
                                                case 2:
                                                    if (Engine.optionEnabled) {
                                                        label = TextManager.get(29, (Text) null);
                                                        break;
                                                    }
                                                    label = TextManager.get(30, (Text) null);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                    // Number of neighbour rows drawn on each side of the
                                    // selection: 1 normally, 3 on screen 19 and 5 when the screen
                                    // is -1. So 3 or 7 rows are visible on the usual screens.
                                    int range = 1;
                                    if (screen == -1 || screen == -1) {
                                        range = 5;
                                    }
                                    if (menuOpenProgress > menuOpenMax) {
                                        boolean optionRow = screen == 3 && row == 1;
                                        // The underline is the label width plus one, measured with
                                        // font 1 on the option row while Engine.optionState()
                                        // holds and with font 0 otherwise. It is centred, so a
                                        // width of 100 starts at x 70. A red bar is drawn over a
                                        // darker copy shifted one pixel right and down, right
                                        // under the label line.
                                        int highlightWidth;
                                        if (optionRow && Engine.optionState()) {
                                            highlightWidth = 1 + textWidth(label, 1);
                                        } else {
                                            highlightWidth = 1 + textWidth(label, 0);
                                        }
                                        int y = centerY;
                                        if (screen == 19) {
                                            range = 3;
                                        }
                                        drawMenuItem(y, label, optionRow && Engine.optionState());
                                        for (int delta = -range; delta < range + 1; delta++) {
                                            int other;
                                            // Neighbours outside 0 to rowCount - 1 are skipped, so
                                            // nothing is drawn above the first item or below the
                                            // last.
                                            if (delta != 0 && (other = row + delta) >= 0 && other < rowCount) {
                                                drawMenuItem(y + delta * (lineHeight + gap), itemText(other, screen),
                                                        screen == 3 && other == 1 && Engine.optionState());
                                            }
                                        }
                                        if (rowCount > 1 && range > 0 && screen != -1) {
                                            if (optionRow) {
                                                // The option row's underline sits one pixel lower.
                                                // lineHeight is restored right after because the
                                                // arrow positions below use it.
                                                lineHeight++;
                                            }
                                            Engine.setColor(7022625);
                                            Engine.fillRect((240 - highlightWidth) / 2 + 1, centerY + lineHeight + 1, highlightWidth, 2);
                                            Engine.setColor(16711680);
                                            Engine.fillRect((240 - highlightWidth) / 2, centerY + lineHeight, highlightWidth, 2);
                                            if (optionRow) {
                                                lineHeight--;
                                            }
                                        }
                                    }
                                    // The up arrow sits above the topmost visible row and is shown
                                    // only when a row exists before the selection. The down arrow
                                    // sits below the last visible row and is shown only when more
                                    // rows follow. Both bob by arrowBounce / 4.
                                    if (menuOpenProgress > menuOpenMax && row > 0 && screen != -1 && screen != -1) {
                                        Engine.drawImage(25, 120, -range * (lineHeight + gap) + centerY - gap - 2 - (arrowBounce >> 2));
                                    }
                                    if (menuOpenProgress > menuOpenMax && row < rowCount - 1 && screen != -1 && screen != -1) {
                                        Engine.drawImage(26, 120,
                                                range * (lineHeight + gap) + centerY + 1 * (lineHeight + gap) + 2 + (arrowBounce >> 2) + 9);
                                    }
                                }
                                int target = menuScreen;
                                // Keys are read only with inputEnabled set and, outside in-game
                                // menus, only after the menu is fully open. Otherwise pending
                                // input is cleared, so presses during the slide are dropped.
                                if (inputEnabled && (!inGameMenu && menuOpenProgress > menuOpenMax || inGameMenu)) {
                                    int current = menuScreen;
                                    // disabled items are skipped
                                    if ((Engine.keys & 0x40) > 0 && (Engine.previousKeys & 0x40) == 0) {
                                        int previous = selectedItem;
                                        do {
                                            if (++selectedItem >= menuItems[menuIndex].length) {
                                                selectedItem = previous;
                                            }
                                        } while (!itemEnabled[menuIndex][selectedItem]);
                                    }
                                    if ((Engine.keys & 0x20) > 0 && (Engine.previousKeys & 0x20) == 0) {
                                        int previous = selectedItem;
                                        do {
                                            if (--selectedItem < 0) {
                                                selectedItem = previous;
                                            }
                                        } while (!itemEnabled[menuIndex][selectedItem]);
                                    }
                                    // Each item names its own select and back soft keys. The
                                    // select key runs the item's action list. The back key runs
                                    // one built action: 0x20000 plus the menu's back screen
                                    // shifted into bits 8 to 15.
                                    byte selectKey = itemSelectKeys[menuIndex][selectedItem];
                                    byte backKey = itemBackKeys[menuIndex][selectedItem];
                                    int[] actions;
                                    pickActions: {
                                        int pressed;
                                        if ((pressed = pollSoftKeys(selectKey, backKey, true)) == selectKey && pressed != -1) {
                                            actions = menuItemActions[menuIndex][selectedItem];
                                        } else if (pressed == backKey && pressed != -1) {
                                            actions = new int[]{131072 + (menuBackScreens[menuIndex] << 8)};
                                        } else {
                                            // Bits 0x10 and 8 adjust an item that has an action
                                            // with 3 in bits 16 to 23 (196608 is 3 << 16). That
                                            // action's bits 8 to 23 are kept and the low byte
                                            // becomes 1 for bit 0x10 or 255 for bit 8. Only the
                                            // first such action is used; with no key or no such
                                            // action the list is null.
                                            if ((Engine.keys & 0x10) > 0 && (Engine.previousKeys & 0x10) == 0) {
                                                for (int i = 0; i < menuItemActions[menuIndex][selectedItem].length; i++) {
                                                    if ((menuItemActions[menuIndex][selectedItem][i] & 0xff0000) == 196608) {
                                                        actions = new int[]{(menuItemActions[menuIndex][selectedItem][i] & 0xffff00) + 1};
                                                        break pickActions;
                                                    }
                                                }
                                            }
                                            if ((Engine.keys & 8) > 0 && (Engine.previousKeys & 8) == 0) {
                                                for (int i = 0; i < menuItemActions[menuIndex][selectedItem].length; i++) {
                                                    if ((menuItemActions[menuIndex][selectedItem][i] & 0xff0000) == 196608) {
                                                        actions = new int[]{(menuItemActions[menuIndex][selectedItem][i] & 0xffff00) + 255};
                                                        break pickActions;
                                                    }
                                                }
                                            }
                                            actions = null;
                                        }
                                    }
                                    // runActions receives the current screen and the chosen list,
                                    // or null when nothing was pressed, and returns the screen to
                                    // show next.
                                    target = runActions(current, actions);
                                } else {
                                    Engine.clearInput();
                                }
                                // A returned screen other than the current one is requested as a
                                // new menu state; the same screen keeps the menu as it is.
                                if (target != menuScreen) {
                                    requestState(1, target);
                                }
                                if (arrowBounce++ > 16) {
                                    arrowBounce = 0;
                                }
                                Engine.repaint();
                                return;
                            }
                        case 2:
                            // Leaving runs the screen's second action list; the screen it returns
                            // is ignored.
                            runActions(menuScreen, screenActions[menuScreen][1]);
                            break;
                        default:
                            break;
                    }
                    return;
                case 2:
                    switch (phase) {
                        case 0:
                            Engine.enterState2(stateParam);
                            return;
                        case 1:
                            Engine.updateState2();
                            return;
                        case 2:
                            Engine.exitState2();
                            break;
                        default:
                            break;
                    }
                    return;
                case 3:
                    switch (phase) {
                        case 0:
                            Engine.enterState3();
                            return;
                        case 1:
                            Engine.updateState3();
                            return;
                        case 2:
                            Engine.exitState3();
                            break;
                        default:
                            break;
                    }
                    return;
                case 4:
                    switch (phase) {
                        case 0:
                            // Entering disables input, clears the timer totals, sets a 250 step
                            // and starts the clock 10 ms in the past. The update only repaints.
                            // Leaving clears loading and the timer count, restores the status kept
                            // in savedStatus and sets timerElapsed to 1000.
                            inputEnabled = false;
                            timerElapsed = 0;
                            timerStart = System.currentTimeMillis() - 10L;
                            timerTotal = 0L;
                            timerStep = 250;
                            return;
                        case 1:
                            Engine.repaint();
                            return;
                        case 2:
                            loading = false;
                            timerCount = 0;
                            status = savedStatus;
                            timerTotal = 0L;
                            timerElapsed = 1000;
                            break;
                        default:
                            break;
                    }
                    return;
                case 5:
                    switch (phase) {
                        case 0:
                            Engine.enterState5(stateParam);
                            return;
                        case 1:
                            Engine.updateState5();
                            return;
                        case 2:
                            Engine.exitState5();
                            break;
                        default:
                            break;
                    }
                    return;
                case 6:
                    switch (phase) {
                        case 0:
                            Engine.enterState6();
                            return;
                        case 1:
                            Engine.updateState6();
                            return;
                        case 2:
                            Engine.exitState6();
                            break;
                        default:
                            break;
                    }
                    return;
                case 7:
                    switch (phase) {
                        case 0:
                            {
                                int scene = stateParam;
                                // Only the first scene entry records where to return. Re-entering
                                // while a return state is recorded keeps the first one, and
                                // leaving sets it back to -1.
                                if (returnState == -1) {
                                    returnState = currentState;
                                }
                                // The scene file is read as shorts in a fixed order: its length, a
                                // counted block copied into Engine.sceneData, one value for
                                // Engine.setSceneValue, the slot count, then a counted command
                                // list. The file layout and this order must match.
                                openScene((short) scene);
                                sceneLength = readShort();
                                Engine.sceneData = new short[readShort()];
                                for (int i = 0; i < Engine.sceneData.length; i++) {
                                    Engine.sceneData[i] = readShort();
                                }
                                Engine.setSceneValue(readShort());
                                sceneSlots = new short[readShort()];
                                short commandCount;
                                sceneCommands = new short[commandCount = readShort()];
                                for (int i = 0; i < commandCount; i++) {
                                    sceneCommands[i] = readShort();
                                }
                                Engine.startScene();
                                sceneFrame = 0;
                                sceneTimer = 0;
                                scenePosition = 0;
                                sceneFinished = false;
                                for (int i = 0; i < sceneSlots.length; i++) {
                                    sceneSlots[i] = -1;
                                }
                                return;
                            }
                        case 1:
                            {
                                // advanceScene(40) runs every frame and reports when the scene is
                                // done. blinkOn flips each frame, so the dark fill and the
                                // indicator are drawn only on every other frame. When done, the
                                // state returns to returnState with parameter 0.
                                boolean finished = advanceScene(40);
                                if (blinkOn = !blinkOn) {
                                    Engine.setColor(1052688);
                                    Engine.fillRect(0, 0, 240, 320);
                                    Engine.drawIndicator(120, 160, 24720000);
                                }
                                if (finished) {
                                    setState(returnState, 0);
                                }
                                Engine.repaint();
                                return;
                            }
                        case 2:
                            returnState = -1;
                            break;
                        default:
                            break;
                    }
                    return;
                case 8:
                    switch (phase) {
                        case 0:
                            {
                                // stateParam picks a stage, and stageLevels maps it to the level
                                // whose tables are used below.
                                int stage = stateParam;
                                loading = true;
                                int stageLevel = stageLevels[stage];
                                // gameMode 2 here makes the pause panel skip the level info, stars
                                // and score, which it shows only for mode 1.
                                Engine.gameMode = 2;
                                levelInfoText = null;
                                (rowPatterns = new int[3][])[0] = rowPattern0;
                                rowPatterns[1] = rowPattern1;
                                rowPatterns[2] = rowPattern2;
                                // Setup is skipped only when gameSuspended and resumeGame are both
                                // set and currentState is 1, which is the return from the pause
                                // menu. Every other entry rebuilds the level from scratch. In both
                                // cases resumeGame is cleared and soft-key set 4 is chosen.
                                if (gameSuspended && currentState == 1 && (resumeGame || currentState != 1)) {
                                    resumeGame = false;
                                } else {
                                    resumeGame = false;
                                    levelWon = false;
                                    levelLost = false;
                                    level = 0;
                                    background = 0;
                                    targetsHit = 0;
                                    potionAvailable = false;
                                    potionDropped = false;
                                    bossLevel = false;
                                    bossHitTimer = 0;
                                    bossTimer = 0;
                                    bossHit = false;
                                    bossHealth = 0;
                                    bossSpawnDelay = 0;
                                    endDelay = 0;
                                    level = stageLevel;
                                    bossHealth = levelBossHealth[level];
                                    bossSpawnDelay = 5;
                                    endDelay = 72;
                                    // rowScale comes out as 5.0 and columnScale as 3.75 in fixed
                                    // point.
                                    rowScale = Engine.fixedDiv(Engine.toFixed(320), Engine.toFixed(64));
                                    columnScale = Engine.fixedDiv(Engine.toFixed(240), Engine.toFixed(64));
                                    // the coordinate tables are scaled to the screen once
                                    if (!coordsConverted) {
                                        for (int row = 0; row < targetSpots.length; row++) {
                                            for (int column = 0; column < targetSpots[row].length; column++) {
                                                // scaleX and scaleY overwrite each table entry with
                                                // its scaled value.
                                                targetSpots[row][column][0] = scaleX(targetSpots[row][column][0]);
                                                targetSpots[row][column][1] = scaleY(targetSpots[row][column][1]);
                                            }
                                        }
                                        for (int spot = 0; spot < playerSpots.length; spot++) {
                                            playerSpots[spot][0] = scaleX(playerSpots[spot][0]);
                                            playerSpots[spot][1] = scaleY(playerSpots[spot][1]);
                                        }
                                        coordsConverted = true;
                                    }
                                    int[] bossLevelFlags;
                                    // Levels 3, 6 and 9 are boss levels. The table has ten
                                    // entries, so level must be below 10 here; otherwise the
                                    // lookup throws and the outer catch sets status -1.
                                    boolean[] bossLevels = new boolean[(bossLevelFlags = new int[]{0, 0, 0, 1, 0, 0, 1, 0, 0, 1}).length];
                                    for (int i = 0; i < bossLevelFlags.length; i++) {
                                        bossLevels[i] = bossLevelFlags[i] != 0;
                                    }
                                    bossLevel = bossLevels[level];
                                    background = levelBackgrounds[level];
                                    // Per-level tables give the number of ordinary targets to
                                    // spawn, the spawn chance, the minimum spawn interval and the
                                    // delay before a new target first fires.
                                    targetCount = levelTargetCounts[level];
                                    spawnChance = levelSpawnChances[level];
                                    spawnInterval = levelSpawnIntervals[level];
                                    targetDelay = levelTargetDelays[level];
                                    targetsSpawned = 0;
                                    // The player starts with 5 health and has 10 shot slots, each
                                    // with a target cell and a position.
                                    health = 5;
                                    shotActive = new boolean[10];
                                    shotTargets = new int[10][2];
                                    shotPositions = new int[10][2];
                                    // The cursor starts at row 1, column 1, and the player stands
                                    // on spot 1, which matches the cursor column.
                                    playerSpot = (cursor = new int[]{1, 1})[1];
                                    playerArrived = true;
                                    canFire = true;
                                    playerX = playerSpots[playerSpot][0];
                                    spawnTimer = 0;
                                    targetWaitTime = levelWaitTimes[level];
                                    int rows;
                                    // All per-cell arrays are sized from targetSpots row by row,
                                    // so each row gets its own length. Every cell starts with the
                                    // level's wait time and first-fire delay.
                                    bulletTicks = new int[rows = targetSpots.length][];
                                    targetHealth = new int[rows][];
                                    bulletAims = new int[rows][];
                                    bulletPositions = new int[rows][][];
                                    targetFrames = new int[rows][];
                                    targetDelays = new int[rows][];
                                    isBoss = new boolean[rows][];
                                    targetFalling = new boolean[rows][];
                                    targetTimers = new int[rows][];
                                    // Bullets within 5 pixels below a spot's y still hit.
                                    hitTolerance = rowScale;
                                    for (int row = 0; row < targetSpots.length; row++) {
                                        int columns = targetSpots[row].length;
                                        bulletTicks[row] = new int[columns];
                                        targetHealth[row] = new int[columns];
                                        bulletAims[row] = new int[columns];
                                        targetFrames[row] = new int[columns];
                                        targetFalling[row] = new boolean[columns];
                                        targetDelays[row] = new int[columns];
                                        isBoss[row] = new boolean[columns];
                                        targetTimers[row] = new int[columns];
                                        for (int column = 0; column < targetTimers[row].length; column++) {
                                            targetTimers[row][column] = targetWaitTime;
                                            targetDelays[row][column] = targetDelay;
                                        }
                                        bulletPositions[row] = new int[columns][];
                                        for (int column = 0; column < bulletPositions[row].length; column++) {
                                            bulletPositions[row][column] = new int[2];
                                        }
                                    }
                                    loading = true;
                                    Engine.resetKeys();
                                    // Image ids drawn later fall in these groups: the cursor, sky
                                    // strips and potion from 1503, the wall tiles from 1512 for
                                    // background 0, the row sprites from 1532 for background 1,
                                    // and the aiming frames from 1535 and 1538.
                                    Engine.loadImages(1503, 9);
                                    switch (background) {
                                        case 0:
                                            Engine.loadImages(1512, 20);
                                            break;
                                        case 1:
                                            Engine.loadImages(1532, 3);
                                            break;
                                        default:
                                            break;
                                    }
                                    Engine.loadImages(1535, 6);
                                    Engine.loadImages(1541, 6);
                                    Engine.loadImages(1548, 4);
                                    playerSprite = 1535;
                                    Engine.playMusic(-1);
                                }
                                setSoftKeys(4);
                                return;
                            }
                        case 1:
                            {
                                // loading is cleared on the first update. Without inputEnabled,
                                // input is cleared every frame, so keys and pointer have no
                                // effect.
                                loading = false;
                                if (!inputEnabled) {
                                    Engine.clearInput();
                                }
                                // After a win or loss endDelay counts down one per frame from 72.
                                // At zero a win completes the level and goes to state 5 with the
                                // screen after this level's entry in levelScreens. A loss suspends
                                // and saves the game and opens menu screen 17 titled with text 51.
                                if (levelWon || levelLost) {
                                    endDelay--;
                                }
                                if (endDelay <= 0) {
                                    if (levelWon) {
                                        Engine.completeLevel(Engine.currentLevel);
                                        setState(5, Engine.levelScreens[Engine.levelIndex(Engine.currentLevel) + 1]);
                                    }
                                    if (levelLost) {
                                        gameSuspended = true;
                                        saveGame();
                                        menuTitleText = TextManager.get(51, (Text) null);
                                        setState(1, 17);
                                    }
                                }
                                // the scene is drawn only on every second frame
                                if (renderThisFrame) {
                                    // The lower half of the screen is cleared. Then eleven sky
                                    // images, 25 pixels apart from x 0 to 250, are drawn along the
                                    // top. Background 0 uses image 1505 plus image 1504 at (180,
                                    // -8); background 1 uses image 1506.
                                    Engine.setColor(0);
                                    Engine.fillRect(0, 160, 240, 160);
                                    if (background == 0) {
                                        for (int i = 0; i <= 10; i++) {
                                            Engine.drawImage(1505, Engine.fixedMul(Engine.toFixed(i), Engine.toFixed(25)) >> 16, 0);
                                        }
                                        Engine.drawImage(1504, 180, -8);
                                    } else {
                                        for (int i = 0; i <= 10; i++) {
                                            Engine.drawImage(1506, Engine.fixedMul(Engine.toFixed(i), Engine.toFixed(25)) >> 16, 0);
                                        }
                                    }
                                }
                                if (!levelWon && !levelLost) {
                                    // Running out of health ends the game once, since levelLost
                                    // keeps this block from running again.
                                    if (health <= 0 && !levelWon && !levelLost) {
                                        levelLost = true;
                                        Engine.showMessage(TextManager.get(98, (Text) null));
                                        Engine.onGameOver();
                                    }
                                    if (effectsActive()) {
                                        updateEffects();
                                    }
                                    if (fireCooldown > 0) {
                                        fireCooldown--;
                                    }
                                    int softKey;
                                    // The potion soft key 6 is offered only while a potion is
                                    // held. Soft key 0 or pointer command 4096 pauses: the game is
                                    // saved, marked suspended and resumable, and menu screen 12
                                    // opens. Soft key 6 or pointer command 2048 adds 2 health,
                                    // capped at 5, so 4 becomes 5.
                                    if (potionAvailable) {
                                        softKey = pollSoftKeys(6, 0, false);
                                    } else {
                                        softKey = pollSoftKeys(-1, 0, false);
                                    }
                                    if (softKey == 0 || Engine.pointerCommand == 4096) {
                                        loading = true;
                                        saveGame();
                                        levelInfoText = null;
                                        inGameMenu = true;
                                        setState(1, 12);
                                        resumeGame = true;
                                        gameSuspended = true;
                                    }
                                    if (softKey == 6 || Engine.pointerCommand == 2048) {
                                        if ((health += 2) > 5) {
                                            health = 5;
                                        }
                                        potionAvailable = false;
                                        Engine.playPickupSound();
                                    }
                                    boolean moved = false;
                                    if (Engine.pointerPressed) {
                                        Engine.pointerPressed = false;
                                        // A tap with pointer command 0 aims. The nearest row is
                                        // found by vertical distance to each row's first spot,
                                        // then the nearest column in that row by horizontal
                                        // distance, and the aim animation starts. Any other
                                        // command only walks the player to the spot nearest in x.
                                        // The pointer x is multiplied by the screen width in fixed
                                        // point before the comparison.
                                        if (Engine.pointerCommand == 0) {
                                            int nearestRow = 0;
                                            int nearestColumn = 0;
                                            int bestRowDistance = Integer.MAX_VALUE;
                                            int screenHeight = Engine.fixedMul(Engine.toFixed(320), 43690);
                                            int pointerFixedY = Engine.fixedMul(Engine.pointerY, screenHeight);
                                            for (int row = 0; row < targetSpots.length; row++) {
                                                int difference = pointerFixedY - targetSpots[row][0][1];
                                                int distance;
                                                if ((distance = Math.abs(difference)) < bestRowDistance) {
                                                    nearestRow = row;
                                                    bestRowDistance = distance;
                                                }
                                            }
                                            int bestColumnDistance = Integer.MAX_VALUE;
                                            for (int column = 0; column < targetSpots[nearestRow].length; column++) {
                                                int distance;
                                                if ((distance = Math.abs(Engine.fixedMul(Engine.pointerX, Engine.toFixed(240))
                                                        - targetSpots[nearestRow][column][0])) < bestColumnDistance) {
                                                    nearestColumn = column;
                                                    bestColumnDistance = distance;
                                                }
                                            }
                                            if (cursor[0] != nearestRow || cursor[1] != nearestColumn) {
                                                cursor[0] = nearestRow;
                                                cursor[1] = nearestColumn;
                                                moved = true;
                                            }
                                            playerSprite++;
                                            canFire = false;
                                        } else {
                                            int nearestSpot = 0;
                                            int bestDistance = Integer.MAX_VALUE;
                                            for (int spot = 0; spot < playerSpots.length; spot++) {
                                                int distance;
                                                if ((distance = Math.abs(Engine.fixedMul(Engine.pointerX, Engine.toFixed(240))
                                                        - playerSpots[spot][0])) < bestDistance) {
                                                    nearestSpot = spot;
                                                    bestDistance = distance;
                                                }
                                            }
                                            cursor[1] = nearestSpot;
                                            moved = true;
                                        }
                                    }
                                    // Each direction accepts three key bits, so some bits move row
                                    // and column together. 64 moves one row forward, 512 also
                                    // moves one column back, 1024 one column forward. 32 moves one
                                    // row back, 128 also moves one column back, 256 one column
                                    // forward. Rows are bounded by the row count and columns by
                                    // the length of the current row.
                                    if ((Engine.isKeyDown(64) || Engine.isKeyDown(512) || Engine.isKeyDown(1024))
                                            && cursor[0] < targetSpots.length - 1) {
                                        cursor[0]++;
                                        moved = true;
                                    }
                                    if ((Engine.isKeyDown(32) || Engine.isKeyDown(128) || Engine.isKeyDown(256)) && cursor[0] > 0) {
                                        cursor[0]--;
                                        moved = true;
                                    }
                                    if ((Engine.isKeyDown(8) || Engine.isKeyDown(512) || Engine.isKeyDown(128)) && cursor[1] > 0) {
                                        cursor[1]--;
                                        moved = true;
                                    }
                                    if ((Engine.isKeyDown(16) || Engine.isKeyDown(256) || Engine.isKeyDown(1024))
                                            && cursor[1] < targetSpots[cursor[0]].length - 1) {
                                        cursor[1]++;
                                        moved = true;
                                    }
                                    // Key bit 1 starts an aim only when none is running and the
                                    // 20-frame cooldown after the last shot has run out.
                                    if (Engine.isKeyDown(1) && canFire && fireCooldown <= 0) {
                                        playerSprite++;
                                        canFire = false;
                                    }
                                    // Any move records where the walk starts, sends the player to
                                    // the cursor column and picks the sprite set by whether the
                                    // last row is aimed at.
                                    if (moved) {
                                        playerStartX = playerX;
                                        playerSpot = cursor[1];
                                        if (cursor[0] == targetSpots.length - 1) {
                                            playerSprite = 1538;
                                        } else {
                                            playerSprite = 1535;
                                        }
                                        playerArrived = false;
                                    }
                                } else if (2 == pollSoftKeys(-1, 2, false)) {
                                    endDelay = 0;
                                }
                                // On a boss level spawning stops for good once bossHealth is 0.
                                // Otherwise ordinary levels stop after targetCount spawns, and any
                                // level pauses while activeTargetCount() is at maxActiveTargets or
                                // more.
                                boolean canSpawn;
                                if (bossLevel && bossHealth == 0) {
                                    canSpawn = false;
                                } else {
                                    boolean allowed = true;
                                    if (!bossLevel && targetCount <= targetsSpawned || activeTargetCount() >= maxActiveTargets) {
                                        allowed = false;
                                    }
                                    canSpawn = allowed;
                                }
                                // After spawnInterval frames, a spawn happens when random() times
                                // spawnChance is below spawnTimer << 8, so the odds grow with
                                // every frame waited. With spawnChance 1000 and spawnTimer 40 the
                                // limit is 10240, so random() must be 10 or less.
                                if (canSpawn && spawnTimer > spawnInterval && Engine.random() * spawnChance < spawnTimer << 8) {
                                    // Cells are drawn at random until an empty one turns up, using
                                    // row 0's column count for every row. The loop ends only when
                                    // some cell has zero health.
                                    int row = Engine.random() % targetSpots.length;
                                    int column = Engine.random() % targetSpots[0].length;
                                    for (; targetHealth[row][column] != 0; row = Engine.random() % targetSpots.length,
                                            column = Engine.random() % targetSpots[0].length) {}
                                    spawnBlock: {
                                        // a boss appears only while no other boss is on screen
                                        if (bossLevel && bossHealth > 0 && --bossSpawnDelay <= 0) {
                                            // The scan over all cells sets bossPresent. A new boss
                                            // takes bossHealth as its health, resets the delay to
                                            // 5, gets 100 frames on screen and does not count
                                            // towards targetsSpawned. If a boss is present or the
                                            // delay has not run out, an ordinary target with
                                            // health 1 is placed instead.
                                            int scanRow = 0;
                                            rowScan: while (true) {
                                                boolean bossPresent;
                                                if (scanRow < targetSpots.length) {
                                                    int scanColumn = 0;
                                                    while (true) {
                                                        if (scanColumn >= targetSpots[scanRow].length) {
                                                            scanRow++;
                                                            continue rowScan;
                                                        }
                                                        if (isBoss[scanRow][scanColumn]) {
                                                            bossPresent = true;
                                                            break;
                                                        }
                                                        scanColumn++;
                                                    }
                                                } else {
                                                    bossPresent = false;
                                                }
                                                if (!bossPresent) {
                                                    targetHealth[row][column] = bossHealth;
                                                    bossSpawnDelay = 5;
                                                    isBoss[row][column] = true;
                                                    bossTimer = 100;
                                                    break spawnBlock;
                                                }
                                                break;
                                            }
                                        }
                                        targetHealth[row][column] = 1;
                                        targetsSpawned++;
                                    }
                                    // A potion drops whenever targetsSpawned is a multiple of the
                                    // level's interval and none is lying on the ground. It lands
                                    // at the end away from the player: with 5 spots, a player on
                                    // spot 3 gets it on spot 0 and one on spot 2 gets it on spot
                                    // 4. A count of 0 also passes the test.
                                    if (targetsSpawned % levelPotionIntervals[level] == 0 && !potionDropped) {
                                        if (playerSpot > playerSpots.length / 2) {
                                            potionSpot = 0;
                                        } else {
                                            potionSpot = playerSpots.length - 1;
                                        }
                                        potionDropped = true;
                                    }
                                    spawnTimer = 0;
                                }
                                if (renderThisFrame) {
                                    // Rows are 64 pixels apart and start 64 pixels down, so row 0
                                    // is at y 64, row 1 at 128 and row 2 at 192, all in fixed
                                    // point.
                                    int rowStep = Engine.fixedDiv(Engine.toFixed(320), Engine.toFixed(5));
                                    for (int row = 0; row < targetSpots.length; row++) {
                                        int rowY = rowStep + Engine.fixedMul(Engine.toFixed(row), rowStep);
                                        for (int column = 0; column < targetSpots[row].length; column++) {
                                            // A boss leaves after a hit once bossHitTimer has
                                            // counted down, or unhit once bossTimer runs out after
                                            // 100 render frames. The order of the tests matters:
                                            // bossTimer counts only while the boss is unhit, and
                                            // bossHitTimer is decremented on every frame that
                                            // reaches that test.
                                            if (isBoss[row][column] && (bossHit || --bossTimer <= 0)
                                                    && (--bossHitTimer <= 0 || bossTimer <= 0)) {
                                                removeTarget(row, column);
                                                isBoss[row][column] = false;
                                                bossHit = false;
                                            }
                                            // A falling target gains one fall frame per render
                                            // frame and is removed when it reaches the last frame
                                            // of fallFrames.
                                            if (targetFalling[row][column] && targetFrames[row][column] == fallFrames.length - 1) {
                                                removeTarget(row, column);
                                            }
                                            if (targetFalling[row][column]) {
                                                targetFrames[row][column]++;
                                            } else if (targetHealth[row][column] != 0 && bulletTicks[row][column] == 0 && !levelLost
                                                    && !levelWon && !isBoss[row][column]) {
                                                if (targetDelays[row][column] > 0) {
                                                    targetDelays[row][column]--;
                                                    if (targetDelays[row][column] == 0) {
                                                        targetFires(row, column);
                                                    }
                                                } else if (targetTimers[row][column]-- <= 0) {
                                                    if (++targetFrames[row][column] == popupFrames.length - 1) {
                                                        targetFires(row, column);
                                                    }
                                                    if (targetFrames[row][column] == popupFrames.length - 1) {
                                                        targetFrames[row][column] = 0;
                                                    }
                                                }
                                            }
                                            // Living targets and a boss at zero health are drawn
                                            // before their row's wall; falling targets are drawn
                                            // after it, in the loop at the end of the row.
                                            if (!targetFalling[row][column] || isBoss[row][column] && targetHealth[row][column] <= 0) {
                                                drawTarget(row, column, rowY);
                                            }
                                            if (isBoss[row][column] && bossHealth > 0 && !targetFalling[row][column]) {
                                                // The bar width divides before it multiplies. With
                                                // levelBossHealth 3, a full boss shows 33 × 3 = 99;
                                                // with 7 it shows 14 × 7 = 98. The bar sits 17
                                                // pixels above the target's offset y.
                                                drawHealthBar(targetSpots[row][column][0] >> 16,
                                                        (rowY + Engine.fixedMul(Engine.toFixed(targetOffsets[row][column]), rowScale) >> 16) - 17, 4,
                                                        100 / levelBossHealth[level] * targetHealth[row][column]);
                                            }
                                        }
                                        // Background 0 builds each row's wall from tiles. Each
                                        // tile moves x on by its own width, each line moves y on
                                        // by the height of the last tile drawn, and lines after
                                        // the first add altStep to the tile id. Row 1 starts with
                                        // tile 1518 and pattern 1, 0, 0, 0, 0, 0, so its first
                                        // line at y 138 uses 1519 and then 1518, and later lines
                                        // use 1521 and 1520.
                                        if (background == 0) {
                                            int baseY = rowY >> 16;
                                            int altStep = 0;
                                            int firstTile = 0;
                                            switch (row) {
                                                case 0:
                                                    altStep = 3;
                                                    break;
                                                case 1:
                                                    altStep = 2;
                                                    firstTile = 6;
                                                    break;
                                                case 2:
                                                    altStep = 5;
                                                    firstTile = 10;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            int baseImage = firstTile + 1512;
                                            int image = 0;
                                            int y = baseY + rowOffsetY[row];
                                            int patternIndex = 0;
                                            boolean secondLine = false;
                                            // tile the row's wall downwards to the bottom of the screen
                                            while (y < 320) {
                                                int x = -rowStartX[row];
                                                while (x < 240) {
                                                    image = baseImage + rowPatterns[row][patternIndex];
                                                    if (secondLine) {
                                                        image += altStep;
                                                    }
                                                    Engine.drawImage(image, x, y);
                                                    x += Engine.imageWidth(image);
                                                    patternIndex++;
                                                    if (patternIndex == rowPatterns[row].length) {
                                                        patternIndex = 0;
                                                    }
                                                }
                                                y += Engine.imageHeight(image);
                                                secondLine = true;
                                                patternIndex = 0;
                                            }
                                        } else {
                                            // Background 1 draws one sprite per row, from id 1532
                                            // upwards.
                                            drawSprite(row + 1532, 0, rowY + rowOffsetY[row]);
                                        }
                                        for (int column = 0; column < targetSpots[row].length; column++) {
                                            if (targetFalling[row][column]) {
                                                drawTarget(row, column, rowY);
                                            }
                                        }
                                    }
                                }
                                // The cursor, shots and bullets are moved and drawn only on render
                                // frames while the game is running.
                                if (!levelWon && !levelLost && renderThisFrame) {
                                    drawSprite(1503, targetSpots[cursor[0]][cursor[1]][0], targetSpots[cursor[0]][cursor[1]][1]);
                                    for (int shot = 0; shot < shotActive.length; shot++) {
                                        if (shotActive[shot]) {
                                            int dx = targetSpots[shotTargets[shot][0]][shotTargets[shot][1]][0] - shotPositions[shot][0];
                                            int dy = targetSpots[shotTargets[shot][0]][shotTargets[shot][1]][1] - shotPositions[shot][1];
                                            // Each shot covers a quarter of the remaining distance
                                            // per render frame, so it slows as it closes in. It
                                            // arrives once both steps are under 4 pixels, that is
                                            // with under 16 pixels left on both axes. From 100
                                            // pixels away the steps are 25, 18.75, 14 and so on.
                                            int stepX = Engine.fixedDiv(dx, Engine.toFixed(4));
                                            int stepY = Engine.fixedDiv(dy, Engine.toFixed(4));
                                            if (Math.abs(stepX) < Engine.toFixed(4) && Math.abs(stepY) < Engine.toFixed(4)) {
                                                // A shot damages only a target that is alive and not
                                                // falling; otherwise its slot is simply freed.
                                                if (targetHealth[shotTargets[shot][0]][shotTargets[shot][1]] > 0
                                                        && !targetFalling[shotTargets[shot][0]][shotTargets[shot][1]]) {
                                                    int row = shotTargets[shot][0];
                                                    int column = shotTargets[shot][1];
                                                    // A boss hit lowers both bossHealth and the cell's
                                                    // health by one, so they stay equal. When the cell
                                                    // reaches 0 it falls, and on level 13 the boss also
                                                    // falls when bossHealth alone reaches 0. A surviving
                                                    // boss plays its hit animation. A target that falls
                                                    // adds to targetsHit and gets health 1, so the spawn
                                                    // search skips its cell while it falls.
                                                    if ((!isBoss[row][column] || --bossHealth != 0 || level != 13)
                                                            && --targetHealth[row][column] != 0) {
                                                        if (isBoss[row][column]) {
                                                            bossHit = true;
                                                            bossHitTimer = bossHitFrames.length;
                                                            targetHealth[row][column] = bossHealth;
                                                            Engine.playHitSound();
                                                        }
                                                    } else {
                                                        targetFrames[row][column] = 0;
                                                        targetFalling[row][column] = true;
                                                        targetHealth[row][column] = 1;
                                                        targetsHit++;
                                                        if (isBoss[row][column]) {
                                                            Engine.playBossHitSound();
                                                        } else {
                                                            Engine.playHitSound();
                                                        }
                                                    }
                                                }
                                                shotActive[shot] = false;
                                                // The break leaves the shot loop, so later slots are
                                                // neither moved nor drawn on the frame a shot lands.
                                                break;
                                            }
                                            int nextX = shotPositions[shot][0] + stepX >> 16;
                                            int nextY = shotPositions[shot][1] + stepY >> 16;
                                            if (drawTrails) {
                                                // The trail angle uses the reversed x step, and its
                                                // length is 140 times the size of the y step in
                                                // fixed point.
                                                int angle = angleOf(-stepX, stepY, 1);
                                                int trailLength = Engine.fixedMul(140, Math.abs(stepY));
                                                if (renderThisFrame) {
                                                    drawTrail(Engine.trailSprite, nextX, nextY, trailLength, angle, false);
                                                }
                                            }
                                            if (renderThisFrame) {
                                                Engine.setColorRgb(255, 255, 255);
                                                Engine.drawLine(shotPositions[shot][0] >> 16, shotPositions[shot][1] >> 16, nextX, nextY);
                                            }
                                            // The position is replaced with a new array instead of
                                            // being written into, because a new shot's array
                                            // starts as the player spot entry itself.
                                            shotPositions[shot] = new int[]{shotPositions[shot][0] + stepX, shotPositions[shot][1] + stepY};
                                        }
                                    }
                                    // bullets fly from the targets towards a player spot along a parabola
                                    for (int row = 0; row < targetSpots.length; row++) {
                                        for (int column = 0; column < targetSpots[row].length; column++) {
                                            if (bulletTicks[row][column] != 0) {
                                                bulletTicks[row][column]++;
                                                // Flight time shrinks with the row: 30 ticks from
                                                // row 0, 25 from row 1, 20 from row 2. x moves
                                                // linearly. y drops by progress squared times a
                                                // quarter of the vertical distance, with progress
                                                // running from 0 to 2, so halfway the bullet has
                                                // dropped a quarter and at the last tick it reaches
                                                // the spot's y.
                                                int duration = 30 - row * 5;
                                                int tick = bulletTicks[row][column];
                                                int travelX = (targetSpots[row][column][0] - playerSpots[bulletAims[row][column]][0]) / duration * tick;
                                                int distanceY = targetSpots[row][column][1] - playerSpots[bulletAims[row][column]][1];
                                                int progress = Engine.fixedMul(Engine.fixedDiv(Engine.toFixed(tick), Engine.toFixed(duration)),
                                                        Engine.toFixed(2));
                                                int bulletX = targetSpots[row][column][0] - travelX;
                                                int bulletY = targetSpots[row][column][1]
                                                        - Engine.fixedMul(Engine.fixedMul(progress, progress), distanceY / 4);
                                                if (drawTrails) {
                                                    int angle = angleOf(bulletPositions[row][column][0] - bulletX,
                                                            bulletY - bulletPositions[row][column][1], 1);
                                                    // The trail grows with the tick: 2140 at tick 1 and
                                                    // 6200 at tick 30, in fixed point.
                                                    int trailLength = tick * 140 + 2000;
                                                    if (renderThisFrame) {
                                                        drawTrail(Engine.trailSprite, bulletX >> 16, bulletY >> 16, trailLength, angle, false);
                                                    }
                                                }
                                                if (renderThisFrame) {
                                                    Engine.setColorRgb(255, 255, 255);
                                                    Engine.drawLine(bulletX >> 16, bulletY >> 16, bulletPositions[row][column][0] >> 16,
                                                            bulletPositions[row][column][1] >> 16);
                                                }
                                                // Once the bullet is level with or below the player
                                                // spot, going past y 320 ends it. It hurts only if
                                                // it was aimed at the spot the player stands on and
                                                // is within hitTolerance below that spot's y. A
                                                // bullet that misses keeps falling until it leaves
                                                // the screen.
                                                if (bulletY >= playerSpots[playerSpot][1]) {
                                                    if (bulletY >> 16 > 320) {
                                                        bulletTicks[row][column] = 0;
                                                    } else if (bulletAims[row][column] == playerSpot
                                                            && bulletY <= playerSpots[playerSpot][1] + hitTolerance) {
                                                        bulletTicks[row][column] = 0;
                                                        health--;
                                                        Engine.playHurtSound();
                                                    }
                                                }
                                                // A new array holds this frame's position as the
                                                // line end and angle base for the next frame.
                                                bulletPositions[row][column] = new int[]{bulletX, bulletY};
                                            }
                                        }
                                    }
                                }
                                if (renderThisFrame) {
                                    // The potion lies at y 296 under its spot; it becomes usable
                                    // when the player arrives on that spot.
                                    if (potionDropped) {
                                        drawSprite(1509, playerSpots[potionSpot][0], Engine.toFixed(296));
                                    }
                                    // The walk speeds up, then slows down. The first step is 2
                                    // pixels, then each step equals the distance already walked
                                    // while that is shorter than what remains, and after that half
                                    // the remainder is taken. Within 1 pixel the player snaps to
                                    // the spot. From 0 to 100 the positions are 2, 4, 8, 16, 32,
                                    // 64, 82, 91 and onwards.
                                    if (!playerArrived) {
                                        int travelled = playerX - playerStartX;
                                        int remaining;
                                        if (Math.abs(remaining = playerSpots[playerSpot][0] - playerX) < 65536) {
                                            playerX = playerSpots[playerSpot][0];
                                            playerArrived = true;
                                            if (potionDropped && potionSpot == playerSpot) {
                                                potionAvailable = true;
                                                potionDropped = false;
                                            }
                                        } else if (Math.abs(travelled) < Math.abs(remaining)) {
                                            if (travelled == 0) {
                                                if (remaining > 0) {
                                                    playerX += 131072;
                                                } else {
                                                    playerX -= 131072;
                                                }
                                            } else {
                                                playerX += travelled;
                                            }
                                        } else {
                                            playerX += remaining >> 1;
                                        }
                                    }
                                    // While aiming, the sprite steps forward each render frame and
                                    // resets to the first frame at the end of either set. A shot
                                    // is fired only if the player has arrived, so the animation
                                    // repeats until then. The first free slot of ten starts at the
                                    // player spot, aims at the cursor cell and sets a 20-frame
                                    // cooldown; with every slot busy no shot is made, but aiming
                                    // is allowed again.
                                    if (!canFire) {
                                        if (playerSprite != 1535 + aimFrames.length - 1 && playerSprite != 1538 + aimHighFrames.length - 1) {
                                            playerSprite++;
                                        } else {
                                            if (cursor[0] == targetSpots.length - 1) {
                                                playerSprite = 1538;
                                            } else {
                                                playerSprite = 1535;
                                            }
                                            if (playerArrived) {
                                                int shot = 0;
                                                while (shot < shotActive.length) {
                                                    if (shotActive[shot]) {
                                                        shot++;
                                                        continue;
                                                    }
                                                    shotActive[shot] = true;
                                                    shotPositions[shot] = playerSpots[playerSpot];
                                                    shotTargets[shot][0] = cursor[0];
                                                    shotTargets[shot][1] = cursor[1];
                                                    Engine.playShotSound();
                                                    fireCooldown = 20;
                                                    break;
                                                }
                                                canFire = true;
                                            }
                                        }
                                    }
                                    // The player and a health bar 20 pixels wide per point, 100 at
                                    // full health, disappear once the game is lost; the bar also
                                    // disappears on a win.
                                    if (!levelLost) {
                                        if (renderThisFrame) {
                                            drawSprite(playerSprite, playerX, playerSpots[playerSpot][1]);
                                        }
                                        if (!levelWon && renderThisFrame) {
                                            drawHealthBar(playerX >> 16, (playerSpots[playerSpot][1] >> 16) - 19, 6, 20 * health);
                                        }
                                    }
                                    setFont(1);
                                    int lineHeight = TextManager.fontHeight();
                                    // On ordinary levels a box in the lower right shows the
                                    // targets still to hit, targetCount minus targetsHit.
                                    if (!bossLevel && !levelWon && !levelLost) {
                                        int boxHeight = lineHeight + 4;
                                        int boxY = 296 - boxHeight;
                                        Engine.setColorRgb(205, 190, 154);
                                        Engine.fillRect(209, boxY, 28, boxHeight);
                                        Engine.setColorRgb(148, 117, 73);
                                        Engine.drawRect(209, boxY, 28, boxHeight);
                                        drawTextBox(209, boxY + 2, 28, numberText(targetCount - targetsHit), 1);
                                    }
                                }
                                if ((levelLost || levelWon) && renderThisFrame) {
                                    Engine.drawEndOverlay();
                                }
                                // spawnTimer counts every frame, while everything inside the
                                // render blocks advances at half that rate.
                                spawnTimer++;
                                renderThisFrame = !renderThisFrame;
                                Engine.repaint();
                                return;
                            }
                        case 2:
                            // Leaving for an in-game menu keeps the game data for resuming; any
                            // other exit releases it.
                            if (!inGameMenu) {
                                releaseGame();
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 9:
                    switch (phase) {
                        case 0:
                            Engine.enterState9();
                            return;
                        case 1:
                            Engine.updateState9();
                            return;
                        case 2:
                            Engine.exitState9();
                            break;
                        default:
                            break;
                    }
                    return;
                case 10:
                    switch (phase) {
                        case 0:
                            {
                                setSoftKeys(5);
                                Engine.loadImages(0, 3);
                                Engine.loadImages(13, 2);
                                Engine.loadImage(25);
                                Engine.loadImage(26);
                                recordsTitle = TextManager.get(2, (Text) null);
                                recordPage = 0;
                                int pages;
                                // Counts the leading entries of recordLevels not above
                                // levelsCompleted + 1 and stops at the first larger one. With
                                // levelsCompleted 2, every leading entry up to 3 gets a page.
                                for (pages = 0; pages < recordLevels.length && Engine.levelsCompleted + 1 >= recordLevels[pages]; pages++) {}
                                recordPageCount = pages;
                                return;
                            }
                        case 1:
                            {
                                // Changing page clears the cached level title, so it is fetched
                                // again as text levelNumber + 419.
                                if (recordPage > 0 && Engine.isKeyPressed(32)) {
                                    recordPage--;
                                    recordsLevelText = null;
                                }
                                if (recordPage < recordPageCount - 1 && Engine.isKeyPressed(64)) {
                                    recordPage++;
                                    recordsLevelText = null;
                                }
                                // pollKeys returning 4 leaves the records for the menu screen it
                                // came from; coming from screen 11, the game is saved first.
                                if (pollKeys(-1, 4) == 4) {
                                    if (menuScreen == 11) {
                                        saveGame();
                                    }
                                    setState(1, menuScreen);
                                }
                                int levelNumber = recordLevels[recordPage];
                                if (arrowBounce++ > 16) {
                                    arrowBounce = 0;
                                }
                                if (recordsLevelText == null) {
                                    recordsLevelText = TextManager.get(levelNumber + 419, (Text) null);
                                }
                                Engine.drawBackground(0);
                                drawTextBox(0, 26, 240, recordsTitle, 1);
                                setFont(1);
                                int y = 26 + (TextManager.fontHeight() + 8);
                                Engine.drawImage(14, 120, y);
                                y += 10;
                                if (recordPage > 0) {
                                    Engine.drawImage(25, 120, y - (arrowBounce >> 2) + 4 + 9);
                                }
                                y += 26;
                                drawTextBox(0, y, 240, recordsLevelText, 0);
                                setFont(0);
                                int starsY = y + (2 * TextManager.fontHeight() + 8);
                                Engine.drawImage(14, 120, starsY);
                                starsY += 10;
                                // Uses the same three star flags per level as the pause panel,
                                // drawn at the x positions in starX, followed by text 45 formatted
                                // with the star count.
                                int stars = 0;
                                for (int i = 0; i < 3; i++) {
                                    if (Engine.progressFlags[16 + (levelNumber - 1) * 3 + i] == 1) {
                                        stars++;
                                    }
                                }
                                for (int i = 0; i < stars; i++) {
                                    Engine.drawImage(0, starX[i], starsY);
                                }
                                for (int i = stars; i < 3; i++) {
                                    Engine.drawImage(1, starX[i], starsY);
                                }
                                starsY += 40;
                                drawTextBox(0, starsY, 240, formatText(45, stars), 0);
                                setFont(0);
                                int bonusY = starsY + (TextManager.fontHeight() + 8);
                                Engine.drawImage(14, 120, bonusY);
                                bonusY += 10;
                                // A page with bonus items counts their progress flags from
                                // pageBonusOffsets and picks the format text by how many items the
                                // page has, so a page with 3 items uses pageBonusTextIds[2].
                                if (pageBonusCounts[recordPage] > 0) {
                                    int found = 0;
                                    for (int i = 0; i < pageBonusCounts[recordPage]; i++) {
                                        if (Engine.progressFlags[pageBonusOffsets[recordPage] + i] == 1) {
                                            found++;
                                        }
                                    }
                                    drawTextBox(10, bonusY, 220, formatText(pageBonusTextIds[pageBonusCounts[recordPage] - 1], found), 0);
                                }
                                setFont(0);
                                if (recordPage < recordPageCount - 1) {
                                    Engine.drawImage(26, 120, 296 + (arrowBounce >> 2) - 4 - 9);
                                }
                                Engine.drawSoftKeys();
                                Engine.repaint();
                                return;
                            }
                        case 2:
                            // Leaving unloads the images loaded on entry and drops both cached
                            // texts.
                            Engine.unloadImages(0, 3);
                            Engine.unloadImages(13, 2);
                            Engine.unloadImage(25);
                            Engine.unloadImage(26);
                            recordsTitle = null;
                            recordsLevelText = null;
                            break;
                        default:
                            break;
                    }
                    return;
                case 11:
                    switch (phase) {
                        case 0:
                            // Loading runs one step per frame, and the loading screen is drawn
                            // after each step.
                            loadStep = 0;
                            return;
                        case 1:
                            switch (loadStep) {
                                case 0:
                                    cachedFile = -1;
                                    cacheUsed = 0;
                                    // CRC-16 lookup table
                                    for (int value = 0; value < 256; value++) {
                                        // Each entry is the CRC of one byte placed in the top of a
                                        // 16-bit register, processed most significant bit first
                                        // over eight shifts, with the register masked to 16 bits
                                        // after each shift.
                                        int crc = 0;
                                        int data = value << 8;
                                        for (int bit = 0; bit < 8; bit++) {
                                            int next;
                                            if (((crc ^ data) & 0x8000) != 0) {
                                                next = crc << 1 ^ crcPolynomial;
                                            } else {
                                                next = crc << 1;
                                            }
                                            data <<= 1;
                                            crc = next & 0xffff;
                                        }
                                        crcTable[value] = crc;
                                    }
                                    try {
                                        // The header starts with an unsigned 16-bit file count,
                                        // followed by nine bytes per file: a 16-bit id, a flag
                                        // byte, a 24-bit big-endian offset, a type byte and a
                                        // 24-bit size. Offset bytes 0x01 0x02 0x03 give 66051.
                                        String path = "/head.bfc";
                                        int count;
                                        fileCount = count = (headerStream = new DataInputStream(path.getClass()
                                                .getResourceAsStream(path))).readUnsignedShort();
                                        fileIds = new short[count];
                                        fileFlags = new byte[count];
                                        fileOffsets = new int[count];
                                        fileTypes = new byte[count];
                                        fileSizes = new int[count];
                                        for (int i = 0; i < count; i++) {
                                            fileIds[i] = (short) headerStream.readUnsignedShort();
                                            fileFlags[i] = headerStream.readByte();
                                            fileOffsets[i] = headerStream.readUnsignedByte() << 16 | headerStream.readUnsignedByte() << 8
                                                    | headerStream.readUnsignedByte();
                                            fileTypes[i] = (byte) headerStream.readUnsignedByte();
                                            fileSizes[i] = lastFileSize = headerStream.readUnsignedByte() << 16
                                                    | headerStream.readUnsignedByte() << 8 | headerStream.readUnsignedByte();
                                        }
                                    } catch (Exception ex) {
                                        Engine.log("Backbuffer.PMFile_cacheFile(): Exception!");
                                    }
                                    // This runs even after a failed read; the cache then gets as
                                    // many slots as fileCount holds at that point.
                                    fileCache = new byte[fileCount][];
                                    cacheLocked = false;
                                    Engine.resetKeys();
                                    break;
                                case 1:
                                    Engine.loadResources();
                                    break;
                                case 2:
                                    // Save data is created when none exists yet.
                                    if (!Engine.hasSaveData()) {
                                        Engine.createSaveData();
                                    }
                                    break;
                                case 3:
                                    // The result decides the first menu in step 5: screen 0 when
                                    // settings were loaded, screen 2 otherwise.
                                    settingsLoaded = Engine.loadSettings();
                                    break;
                                case 4:
                                    Engine.initSound();
                                    // Sound is initialised but left switched off.
                                    Sound.enabled = false;
                                    break;
                                case 5:
                                    if (settingsLoaded) {
                                        requestState(1, 0);
                                        break;
                                    }
                                    requestState(1, 2);
                                    break;
                                default:
                                    break;
                            }
                            // loadStep keeps counting after step 5; later values reach the default
                            // case and do nothing.
                            loadStep++;
                            Engine.drawLoadingScreen();
                            Engine.repaint();
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            status = -1;
        }
    }
}
