/*
 * Runs the game's menus, scene transitions, cell grid, keyframe timeline and vector drawing, all
 * through static state shared by these methods. Menu command lists pass through runCommands, which
 * toggles sound, vibration and language or starts a scene. startScene records the target and
 * requests state 4, and updateFade later draws the closing and opening bars and requests the
 * stored scene at their midpoint. The cell grid is kept in parallel per-cell arrays indexed by row
 * and column: resetCell starts a cell, clearCell empties it and checks isIdle to show a one-time
 * popup, and drawCell picks each image from the angle tables. runTimeline steps through the
 * timeline stream, using evalKeyframe to write interpolated values through Screen.setAnimValue and
 * activeKeyframes to track keyframes still in progress, while playVector draws shapes from a compact byte
 * format.
 */
package unnamed;

public final class GameLogic {
    public static int frameCount;
    public static int flagMask = 0x1f0000;
    public static int activeCount = 0;
    private static int[] palette;
    public static int currentFrame;
    private static short[] activeIds2;
    public static short[] animTable;
    public static boolean busy;
    private static short[] damage;
    private static short[][] menuHighlights;
    private static short[] cellFlags;
    private static int[][] armFrames;
    private static int[][] animationTable;
    private static int[] stepIndexS;
    private static int[] indexSeq;
    private static short[] colorTable;
    public static short[] activeIds;
    private static int fadeTarget;
    public static boolean fadeActive;
    private static boolean fadeDone;
    private static int scrollDirection;
    private static int scrollTarget;
    public static int[] comboValues;
    private static int scaleX;
    private static int scaleY;
    private static int lookX;
    private static int lookSpeed;
    private static int baseVariant;
    private static int activeLimit;
    /**
     * Sets the shape of the cell grid: countActiveCells walks its rows and columns, and every
     * other per-cell array is indexed with the same row and column, so each must have at least
     * this shape; element [0] of each entry is the first coordinate drawCell passes to
     * drawSprite2.
     */
    private static int[][][] cellVariants;
    private static int[][] cellAngles;
    private static int[][] cellStamps;
    private static int[] angleTableA;
    private static int[] angleTableB;
    private static int[][] cellCounts;
    private static int[][] cellFrames;
    private static boolean[][] cellFlipped;
    private static int[][] cellPhases;
    private static int[][] cellActive;
    private static int[][] cellStartTime;
    /**
     * resetCell stores the cellVariants entry itself here, so after a reset both arrays refer to
     * the same int[] for that cell.
     */
    private static int[][][] cellSprites;
    private static int currentTime;
    private static boolean firePressed;
    private static int pendingCount;
    private static int ringIndex;
    private static boolean[][] cellMirrored;
    private static boolean hasRing;
    private static int[] damageTable;
    private static boolean gameOver;
    private static boolean levelComplete;
    private static boolean messageBlocked;
    private static int menuType;
    /**
     * Length in milliseconds of each half of the updateFade transition; it divides the accumulated
     * time, so it must be positive.
     */
    private static int stepDelay;
    /**
     * 0 while the closing half of the transition runs; updateFade sets it to 1000 once the scene
     * has been requested, so that request happens only once.
     */
    private static int elapsedTicks;
    private static long accumulatedTime;
    /**
     * Wall-clock time in milliseconds of the previous updateFade call.
     */
    private static long lastFadeTime;
    private static int savedState;
    public static int nextScene;
    public static boolean finished;
    private static int nextParam;
    /**
     * Flat timeline stream: each entry starts with a header short (high byte is the target, bits
     * 4-7 the type, low 4 bits the sub-index) followed by its start time; keyframes then hold
     * start value, end time and end value.
     */
    private static short[] timeline;
    /**
     * Slots holding offsets into timeline of keyframes still in progress; -1 marks a free slot.
     */
    private static short[] activeKeyframes;
    /**
     * Offset in timeline of the next entry runTimeline has not yet consumed.
     */
    private static int animStepC;
    /**
     * Timeline time in tenths; animStepB below is the same time in whole units (animStepA / 10).
     */
    private static int animStepA;
    private static int animStepB;
    private static int timelineEnd;
    private static boolean animFlag;
    /**
     * Scale factor of the current playVector call, read by scaleVector.
     */
    private static int vectorScale;
    private static int currentLane;
    private static int[][] commandTable;
    public static int previousState;
    public static int activeState;

    // Runs a list of packed commands (kind, action and a signed argument per entry) and returns the resulting state.
    private static int runCommands(int state, int[] commands) {
        if (commands == null) {
            return state;
        }
        int next;
        // The state is replaced by next after every command, including those that continue early,
        // and the loop stops once a command yields 255. For example, a kind-2 entry with action 7
        // moves to state 7, and the commands that follow see 7.
        for (int i = 0; i < commands.length && state != 255; state = next, i++) {
            int kind = commandKind(commands[i]);
            int action = commands[i] >> 8 & 0xff;
            int arg = commands[i] & 0xff;
            // The low byte is a signed argument: values above 127 become 254 minus the byte, so
            // 255 gives -1 and 254 gives 0.
            if (arg > 127) {
                arg = 254 - arg;
            }
            // Kind 2 is a plain jump: the action byte becomes the next state.
            if (kind == 2) {
                next = action;
                continue;
            }
            if (kind == 3) {
                switch (action) {
                    case 0:
                        // Action 0 toggles sound: arg 0 toggles unless the state is 2, arg 1 only
                        // switches it off when it is on, and arg -1 only switches it on when it is
                        // off.
                        if (arg == 0 && state != 2 || arg == 1 && Sound.enabled || arg == -1 && !Sound.enabled) {
                            Sound.enabled = !Sound.enabled;
                            // Sound.enabled is set back to true around stop and update, so those
                            // calls run with sound enabled, and it is left false afterwards.
                            if (!Sound.enabled) {
                                Sound.enabled = true;
                                Sound.stop();
                                Sound.update();
                                Sound.enabled = false;
                            } else {
                                Sound.update();
                                if (state != 10) {
                                    Sound.play(0, 1);
                                }
                                if (fadeActive) {
                                    Screen.playMusic(-1);
                                } else {
                                    Screen.resumeMusic();
                                }
                            }
                        }
                        break;
                    case 1:
                        // Action 1 sets sound directly: arg 0 enables it and resumes music, while
                        // any other arg disables it and calls playMusic(-1).
                        if (arg == 0) {
                            Sound.enabled = true;
                            Screen.resumeMusic();
                        } else {
                            Sound.enabled = false;
                            Screen.playMusic(-1);
                        }
                        break;
                    case 2:
                        // Action 2 toggles vibration with the same arg rules as sound but without
                        // the state check, saves the setting and calls vibrate(180) when vibration
                        // is turned on.
                        if (arg == 0 || arg == 1 && Screen.vibrationOn || arg == -1 && !Screen.vibrationOn) {
                            Screen.vibrationOn = !Screen.vibrationOn;
                            Screen.saveSettings();
                            if (Screen.vibrationOn) {
                                Screen.vibrate(180);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // Kind 1 actions start scenes, reload settings or data, or only set scrollDirection
            // and scrollTarget.
            if (kind == 1) {
                switch (action) {
                    case 1:
                        startScene(8, 0);
                        // When previousState is 8, fadeDone is raised, so later actions 13, 14 and 16
                        // take their fadeDone branch.
                        if (previousState == 8) {
                            fadeDone = true;
                        }
                        break;
                    case 2:
                        Screen.saveSettings();
                        setupMenu();
                        Screen.endGame();
                        fadeTarget = 0;
                        startScene(1, 3);
                        break;
                    case 3:
                        scrollDirection = 10;
                        scrollTarget = arg;
                        break;
                    case 4:
                        // Action 4 switches the language, saves it and drops textCache and
                        // textLayout so they are no longer held.
                        Assets.setLanguage(arg);
                        Screen.language = arg;
                        Screen.saveSettings();
                        Screen.textCache = null;
                        Screen.textLayout = null;
                        break;
                    case 5:
                        scrollDirection = 6;
                        scrollTarget = 0;
                        break;
                    case 11:
                        Screen.resetData();
                        Screen.saveSettings();
                        break;
                    case 13:
                        if (fadeDone) {
                            setupMenu();
                        }
                        scrollDirection = 2;
                        scrollTarget = Screen.level;
                        break;
                    case 14:
                        if (fadeDone) {
                            // If the current level is in the bonus list, its list position j (0 to
                            // 3) is passed to scene 8, so level 9 starts scene 8 with 1. Other
                            // levels start no scene here but still clear gameOver and fadeDone.
                            int[] bonusLevels = {4, 9, 12, 14};
                            for (int j = 0; j < bonusLevels.length; j++) {
                                if (Screen.level == bonusLevels[j]) {
                                    startScene(8, j);
                                    break;
                                }
                            }
                            gameOver = false;
                            fadeDone = false;
                        } else {
                            // Without fadeDone the level is ended and restarted as a retry through
                            // scene 2.
                            Screen.endGame();
                            Screen.retry = true;
                            startScene(2, Screen.level);
                        }
                        break;
                    case 15:
                        scrollDirection = 0;
                        scrollTarget = 0;
                        break;
                    case 16:
                        // With previousState 2 the game is ended; otherwise a pending fadeDone reloads
                        // the menu images first.
                        if (previousState == 2) {
                            Screen.endGame();
                        } else if (fadeDone) {
                            setupMenu();
                        }
                        fadeTarget = 0;
                        startScene(1, 19);
                        break;
                    case 17:
                        startScene(-1, 0);
                        break;
                    case 18: {
                        // arg is 1-based into comboValues, so arg 1 picks comboValues[0], and it
                        // must lie between 1 and comboValues.length. A bonus level starts scene 8
                        // with the Screen.bonusStage entry for that level number.
                        Screen.level = comboValues[arg - 1];
                        boolean bonus = false;
                        int[] bonusLevels = {4, 9, 12, 14};
                        for (int j = 0; j < bonusLevels.length; j++) {
                            if (comboValues[arg - 1] == bonusLevels[j]) {
                                bonus = true;
                            }
                        }
                        if (!bonus) {
                            startScene(2, comboValues[arg - 1]);
                        } else {
                            startScene(8, Screen.bonusStage[comboValues[arg - 1]]);
                        }
                        break;
                    }
                    case 19:
                        // Each level has a pair of items: the first shown when unlocked, the second when locked
                        for (int j = 1; j < commandTable[19].length; j += 2) {
                            boolean unlocked = (j - 1) / 2 < Screen.unlockedLevels;
                            setMenuItemEnabled(19, j, unlocked);
                            setMenuItemEnabled(19, j + 1, !unlocked);
                        }
                        // After the items are refreshed, having no unlocked levels while
                        // currentLane is 3 moves to state 20; continue skips the next = state line
                        // below.
                        next = Screen.unlockedLevels == 0 && currentLane == 3 ? 20 : state;
                        continue;
                    default:
                        break;
                }
            }
            // Any command that didn't set next itself keeps the current state.
            next = state;
        }
        return state;
    }

    /**
     * Starts a cell: marks it active, records currentTime and lookSpeed, and points cellSprites at
     * the cell's cellVariants entry.
     */
    private static void resetCell(int cellRow, int cellCol) {
        cellActive[cellRow][cellCol] = 1;
        cellStartTime[cellRow][cellCol] = currentTime;
        cellSprites[cellRow][cellCol] = cellVariants[cellRow][cellCol];
        cellStamps[cellRow][cellCol] = lookSpeed;
    }

    /**
     * Empties a cell and returns its phase to baseVariant; every clear rechecks isIdle, so the
     * completion popup appears as soon as isIdle holds.
     */
    private static void clearCell(int cellRow, int cellCol) {
        cellFrames[cellRow][cellCol] = 0;
        cellCounts[cellRow][cellCol] = 0;
        cellFlipped[cellRow][cellCol] = false;
        cellPhases[cellRow][cellCol] = baseVariant;
        if (isIdle()) {
            showMessage();
        }
    }

    /**
     * Draws one occupied cell; cells with a count of 0 draw nothing. drawX arrives in 16.16 units
     * and is shifted by the cell's fixed-point height times scaleX plus any drop offset.
     */
    private static void drawCell(int row, int col, int drawX) {
        if (cellCounts[row][col] > 0) {
            int spriteBase = 1541;
            // Mirrored cells use another base image. With hasRing the offset is read from the end
            // of damageTable, so ringIndex 1 reads the last element and ringIndex must lie between
            // 1 and damageTable.length.
            if (cellMirrored[row][col]) {
                if (hasRing) {
                    spriteBase = 1544 + 8 + damageTable[damageTable.length - ringIndex];
                } else {
                    spriteBase = 1544 + 8 - 5;
                }
            }

            int dropOffset = 0;
            int spriteIdx;
            // Phases 1 to angleTableA.length-1 on an unflipped cell index angleTableA from its
            // end, so phase 1 reads the next-to-last entry. Flipped cells use angleTableB by frame
            // and fall by an offset that grows with the frame squared, so frame 3 gives
            // toFixed(9)/2. All other cells index angleTableA by frame.
            if (cellPhases[row][col] > 0 && cellPhases[row][col] < angleTableA.length && !cellFlipped[row][col]) {
                spriteIdx = spriteBase + angleTableA[angleTableA.length - 1 - cellPhases[row][col]];
            } else if (cellFlipped[row][col]) {
                if (cellMirrored[row][col]) {
                    spriteIdx = 1552 + angleTableB[cellFrames[row][col]];
                } else {
                    spriteIdx = 1548 + angleTableB[cellFrames[row][col]];
                }
                dropOffset = Screen.toFixed(cellFrames[row][col] * cellFrames[row][col]) / 2;
            } else {
                spriteIdx = spriteBase + angleTableA[cellFrames[row][col]];
            }

            int height = Screen.toFixed(cellAngles[row][col]);
            drawX = drawX + Screen.fixedMul(height, scaleX) + dropOffset;
            drawSprite2(spriteIdx, cellVariants[row][col][0], drawX);
        }
    }

    /**
     * Draws a bar centred on (cx, cy) with percent clamped to 0-100 and width scaled by scaleY as
     * a 16.16 factor; the height is a fifth of the width, and a black rectangle one pixel larger
     * on each side frames it.
     */
    private static void drawProgress(int cx, int cy, int width, int percent) {
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }
        int barWidth = width * scaleY >> 16;
        int barHeight = barWidth / 5;
        int left = cx - barWidth / 2;
        int top = cy - barHeight / 2;
        // The first colour channel falls and the second rises with percent: 0 passes (255, 0, 0),
        // 50 passes (128, 127, 0) and 100 passes (0, 255, 0).
        int red = percent * 255 / 100;
        int green = 255 - red;
        Screen.setColorRgb(0, 0, 0);
        Screen.fillRect(left - 1, top - 1, barWidth + 2, barHeight + 2);
        Screen.setColorRgb(green, red, 0);
        // The fill width is the scaled width times percent over 100, so 50 percent of an 80-pixel
        // bar fills 40 pixels from the left edge.
        Screen.fillRect(left, top, barWidth * percent / 100, barHeight);
    }

    /**
     * With fire pressed it is never idle while pendingCount is positive; otherwise it is idle when
     * activeLimit equals lookX, or when fire is pressed, no cell has a count and nothing is
     * pending.
     */
    private static boolean isIdle() {
        if (firePressed && pendingCount > 0) {
            return false;
        } else if (activeLimit == lookX || firePressed && countActiveCells() == 0 && pendingCount <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts cells with a nonzero count, walking the grid by the shape of cellVariants.
     */
    private static int countActiveCells() {
        int count = 0;

        for (int row = 0; row < cellVariants.length; row++) {
            for (int col = 0; col < cellVariants[row].length; col++) {
                if (cellCounts[row][col] != 0) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Shows the popup with text 46 at most once while levelComplete stays set; messageBlocked
     * suppresses it altogether.
     */
    private static void showMessage() {
        if (!levelComplete && !messageBlocked) {
            levelComplete = true;
            Screen.setPopupText(Assets.getText(46, (TextArgs) null));
            Screen.showPopup();
        }
    }

    /**
     * Clears gameOver and queues several image ranges (start index and count) plus one set chosen
     * by menuType, then calls finishLoading after all the loadImages calls. A menuType other than
     * 0 or 1 adds no extra range.
     */
    private static void setupMenu() {
        gameOver = false;
        Screen.loadImages(1503, 2 * 4 + 1);
        Screen.loadImages(1504 + 30 + 1, 6);
        Screen.loadImages(1541, 6);
        Screen.loadImages(1544 + 3 + 1, 4);
        switch (menuType) {
            case 0:
                Screen.loadImages(1503 + 8 + 1, 2 * 10);
                break;
            case 1:
                Screen.loadImages(1503 + 26 + 2 + 1, 3);
        }

        Screen.finishLoading();
    }

    /**
     * Draws an image at two 16.16 coordinates, turned into whole pixels by dropping the fraction.
     */
    private static void drawSprite2(int spriteIdx, int y, int drawY) {
        Screen.drawImage(spriteIdx, y >> 16, drawY >> 16);
    }

    /**
     * Estimates the direction of (dx, dy) as a table index: dy is divided by the vector length and
     * scaled to 1024, and the signs and relative sizes of dx and dy pick one of eight start
     * indices 45 apart.
     */
    private static int computeAngle(int dx, int dy, int shift) {
        int result = 0;
        int found = 0;
        int distance = Screen.fixedMul(Screen.fixedDiv(dy, (int) Screen.sqrt((long) (Screen.fixedMul(dx, dx) + Screen.fixedMul(dy, dy)))), 1024);
        int quadrant = 1;
        int start = 0;
        if (dy <= 0) {
            if (dx > 0) {
                if (dx > -dy) {
                    start = 90;
                } else {
                    start = 135;
                }
                quadrant = 2;
            } else {
                if (dx > dy) {
                    start = 180;
                } else {
                    start = 225;
                }
                quadrant = 3;
            }
        } else if (dx < 0) {
            if (-dx > dy) {
                start = 270;
            } else {
                start = 315;
            }
            quadrant = 4;
        } else if (dx > dy) {
            start = 45;
        }

        // Scans up to 44 entries from the start index. In quadrants 1 and 2 it stops at the first
        // cosTable value below the target, in quadrants 3 and 4 at the first above it, and it
        // returns the last index that did not cross. If the first entry already crosses, the
        // result stays 0.
        for (int i = start; i < start + 44; i++) {
            switch (quadrant) {
                case 1:
                case 2:
                    if (Screen.cosTable[i] < distance) {
                        found = 1;
                    } else {
                        result = i;
                    }
                    break;
                case 3:
                case 4:
                    if (Screen.cosTable[i] > distance) {
                        found = 1;
                    } else {
                        result = i;
                    }
            }

            if (found != 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Converts a whole number with toFixed and scales it by scaleY; scaleHeight below uses scaleX
     * instead.
     */
    private static int scaleWidth(int value) {
        return Screen.fixedMul(Screen.toFixed(value), scaleY);
    }

    private static int scaleHeight(int value) {
        return Screen.fixedMul(Screen.toFixed(value), scaleX);
    }

    /**
     * Runs one frame of a scene transition: black bars grow from top and bottom until they meet at
     * the midpoint, where the scene stored by startScene is requested, and then shrink back.
     * finished is set once progress passes 2000.
     */
    public static void updateFade() {
        if (finished) return;

        Screen.updateClock();

        long now = System.currentTimeMillis();
        int dt = (int) (now - lastFadeTime);
        // The step is capped at 40 ms, and a zero step also counts as 40, so a long pause or a
        // stale lastFadeTime can't jump through the transition.
        if (dt > 40 || dt == 0) dt = 40;

        accumulatedTime += dt;
        // progress counts thousandths of one half: with stepDelay 500, an accumulated 250 ms gives
        // 500.
        int progress = (int) (elapsedTicks + 1000L * accumulatedTime / stepDelay);

        // elapsedTicks is still 0 only before the midpoint, so the scene request happens once;
        // progress is clamped to 1000 for this frame.
        if (elapsedTicks == 0 && progress > 1000) {
            Screen.transitioning = false;
            elapsedTicks = 1000;
            accumulatedTime = 0;
            progress = 1000;
            requestState(nextScene, nextParam);
        }

        if (progress > 2000) {
            finished = true;
        } else {
            int amplitude = progress;
            if (progress > 1000) amplitude = 2000 - progress;
            // Each bar is amplitude*320/2000 pixels tall, so at progress 1000 the two bars are 160
            // each and cover the 320-pixel height, and at 500 they are 80 each.
            int barHeight = amplitude * 320 / 2000;

            // The colour is saved and restored so drawing after this call keeps it, and the clip
            // is reset to the full 240x320 area first.
            int savedColor = Screen.getColor();
            Screen.setColor(0);
            Screen.setClip(0, 0, 240, 320);
            Screen.fillRect(0, 0, 240, barHeight + 1);
            Screen.fillRect(0, 320 - barHeight, 240, barHeight + 1);
            Screen.setColor(savedColor);
        }

        // lastFadeTime is updated last, so the next call measures from this frame.
        lastFadeTime = now;
    }

    /**
     * Begins a transition: it disables keys, copies activeState to savedState, holds the target
     * scene and parameter until the midpoint of updateFade, and requests state 4 now.
     */
    public static void startScene(int scene, int param) {
        Screen.transitioning = true;
        Screen.keysEnabled = false;
        savedState = activeState;
        nextScene = scene;
        nextParam = param;
        requestState(4, 0);
    }

    /**
     * Advances the timeline by steps tenths and applies it. Returns true once the time reaches
     * timelineEnd, and false when a loop entry restarted the timeline.
     */
    private static boolean runTimeline(int steps) {
        animStepB = (animStepA += steps) / 10;
        int cs = animStepC;
        boolean restarted = false;

        // Control entries (type 15) take 3 values, keyframes take 5
        while (cs < timeline.length && animStepB >= timeline[cs + 1]) {
            int type = (timeline[cs] & 0xf0) >> 4;
            if (type == 15) {
                if ((timeline[cs] >> 8 & 0xff) == 254) {
                    int subIdx = timeline[cs] & 0xf;
                    short start = timeline[cs + 1];
                    short target = timeline[cs + 2];
                    switch (subIdx) {
                        // Sub-index 2 loops: with start 100, target 20 and time 105, remaining is
                        // (20+5)*10 = 250 tenths, so everything is reset, the slots are freed and
                        // the timeline is replayed from 0 to time 25. animFlag keeps the replay
                        // from looping again inside itself.
                        case 2:
                            if (!animFlag) {
                                int remaining = (target + (animStepB - start)) * 10;
                                animStepA = 0;
                                animStepB = 0;
                                animStepC = 0;
                                Screen.resetAnimValues();

                                for (int i = 0; i < activeKeyframes.length; i++) {
                                    activeKeyframes[i] = -1;
                                }

                                animFlag = true;
                                runTimeline(remaining);
                                animFlag = false;
                                restarted = true;
                            }
                            break;
                        case 3:
                            // Sub-index 3 holds the time at the entry's own start time, but not
                            // during a replay.
                            if (!animFlag) {
                                animStepA = start * 10;
                                animStepB = start;
                            }
                            break;
                        default:
                            break;
                    }

                    if (restarted) {
                        break;
                    }
                }
                cs += 3;
            } else {
                cs += 5;
            }
        }

        if (restarted) {
            return false;
        }

        // Keyframes still running are re-evaluated on every call, and their slot is freed once the
        // time reaches their end time at offset 3.
        for (int i = 0; i < activeKeyframes.length; i++) {
            if (activeKeyframes[i] >= 0) {
                evalKeyframe(activeKeyframes[i]);
                if (animStepB >= timeline[activeKeyframes[i] + 3]) {
                    activeKeyframes[i] = -1;
                }
            }
        }

        // Consumes every entry whose start time has come: evalKeyframe returns true for 5-short
        // keyframes and false for 3-short control entries, which sets the step. A keyframe not yet
        // at its end goes into the first free slot; if no slot is free it is applied once and not
        // followed further.
        while (animStepC < timeline.length && animStepB >= timeline[animStepC + 1]) {
            if (evalKeyframe(animStepC)) {
                if (animStepB < timeline[animStepC + 3]) {
                    for (int i = 0; i < activeKeyframes.length; i++) {
                        if (activeKeyframes[i] == -1) {
                            activeKeyframes[i] = (short) animStepC;
                            break;
                        }
                    }
                }
                animStepC += 5;
            } else {
                animStepC += 3;
            }
        }

        return animStepB >= timelineEnd;
    }

    /**
     * Applies one entry at the current time animStepB and reports whether it was a keyframe.
     * Control entries (type 15) write their value at offset 2 directly. Targets 254 and 255 are
     * never written, yet their keyframes still return true.
     */
    private static boolean evalKeyframe(int kf) {
        int param = timeline[kf] >> 8 & 0xff;
        int type = (timeline[kf] & 240) >> 4;
        int subIdx = timeline[kf] & 15;
        int value = 0;
        if (type == 15) {
            if (param != 255 && param != 254) {
                Screen.setAnimValue(param, subIdx, timeline[kf + 2]);
            }
            return false;
        }
        int duration = animStepB - timeline[kf + 1];
        int range = timeline[kf + 3] - timeline[kf + 1];
        int startVal = timeline[kf + 2];
        int endVal = timeline[kf + 4];
        // Before the start the start value holds, and at or past the end the end value holds; in
        // between the type picks the curve, so type 0 going from 0 to 100 over a range of 10 gives
        // 50 at duration 5.
        if (duration >= range) {
            value = endVal;
        } else if (duration <= 0) {
            value = startVal;
        } else {
            switch (type) {
                case 0:
                    value = startVal + (endVal - startVal) * duration / range;
                    break;
                case 1: {
                    // Types 1 and 2 map the elapsed fraction onto 0-90 and weight the change by
                    // 1024 minus cos or by sin, shifting by 10 to undo the 1024 scale; types 3 and
                    // 4 map it onto 180 and use half the sine.
                    int angle = duration * 90 / range;
                    value = startVal + ((endVal - startVal) * (1024 - Screen.cosTable[angle]) >> 10);
                    break;
                }
                case 2: {
                    int angle = duration * 90 / range;
                    value = startVal + ((endVal - startVal) * Screen.sinTable[angle] >> 10);
                    break;
                }
                case 3: {
                    int halfAngle = duration * 180 / range;
                    if (halfAngle < 90) {
                        value = startVal + ((endVal - startVal) * (Screen.sinTable[halfAngle] >> 1) >> 10);
                    } else {
                        value = startVal + ((endVal - startVal) * (1024 - (Screen.sinTable[halfAngle] >> 1)) >> 10);
                    }
                    break;
                }
                case 4: {
                    int halfAngle = 90 + duration * 180 / range;
                    value = startVal + ((endVal - startVal) * (512 - (Screen.sinTable[halfAngle] >> 1)) >> 10);
                }
            }
        }

        if (param != 255 && param != 254) {
            Screen.setAnimValue(param, subIdx, (short) value);
        }

        return true;
    }

    /**
     * Draws a vector shape from a byte stream starting at index 1. Each record is an opcode
     * followed by signed coordinates: 0 sets the colour from three unsigned bytes, 1 fills a
     * circle, 2 a triangle, 3 a four-point shape and 4 draws a line. Each point is negated in x
     * when isFullWidth is set, rotated by d, scaled by scale and offset by the origin.
     */
    public static void playVector(byte[] shapeData, int originX, int originY, int scale, int d, boolean isFullWidth) {
        vectorScale = scale;
        int cursor = 1;

        while (cursor < shapeData.length) {
            switch (shapeData[cursor]) {
                case 0:
                    // & 255 reads colour bytes as 0-255; the coordinates read below stay signed.
                    int r = shapeData[++cursor] & 255;
                    int g = shapeData[++cursor] & 255;
                    int b = shapeData[++cursor] & 255;
                    Screen.setColorRgb(r, g, b);
                    break;
                case 1:
                    // If the drawn shape only has 1 point, then we have an ellipse
                    int cx = shapeData[++cursor];
                    int cy = shapeData[++cursor];
                    int radius = shapeData[++cursor];
                    if (isFullWidth) cx = -cx;
                    Screen.fillArc(originX + scaleVector(Screen.rotateX(cx, cy, d) - radius), originY + scaleVector(Screen.rotateY(cx, cy, d) - radius), scaleVector(radius + radius), scaleVector(radius + radius), 0, 360);
                    break;
                case 2:
                    // If the drawn shape only has 3 points, then we have a triangle
                    int x1 = shapeData[++cursor];
                    int y1 = shapeData[++cursor];
                    int x2 = shapeData[++cursor];
                    int y2 = shapeData[++cursor];
                    int x3 = shapeData[++cursor];
                    int y3 = shapeData[++cursor];
                    if (isFullWidth) {
                        x1 = -x1;
                        x2 = -x2;
                        x3 = -x3;
                    }
                    Screen.fillTriangle(originX + scaleVector(Screen.rotateX(x1, y1, d)), originY + scaleVector(Screen.rotateY(x1, y1, d)), originX + scaleVector(Screen.rotateX(x2, y2, d)), originY + scaleVector(Screen.rotateY(x2, y2, d)), originX + scaleVector(Screen.rotateX(x3, y3, d)), originY + scaleVector(Screen.rotateY(x3, y3, d)));
                    break;
                case 3:
                    int u1 = shapeData[++cursor];
                    int u2 = shapeData[++cursor];
                    int u3 = shapeData[++cursor];
                    int u4 = shapeData[++cursor];
                    int u5 = shapeData[++cursor];
                    int u6 = shapeData[++cursor];
                    if (isFullWidth) {
                        u1 = -u1;
                        u3 = -u3;
                        u5 = -u5;
                    }

                    // A rotated four-point shape is drawn as two triangles that share the a-c
                    // diagonal.
                    if (d != 0) {
                        int u7 = shapeData[++cursor];
                        int u8 = shapeData[++cursor];
                        if (isFullWidth) {
                            u7 = -u7;
                        }

                        int ax = originX + scaleVector(Screen.rotateX(u1, u2, d));
                        int ay = originY + scaleVector(Screen.rotateY(u1, u2, d));
                        int bx = originX + scaleVector(Screen.rotateX(u3, u4, d));
                        int by = originY + scaleVector(Screen.rotateY(u3, u4, d));
                        int cXX = originX + scaleVector(Screen.rotateX(u5, u6, d));
                        int cYY = originY + scaleVector(Screen.rotateY(u5, u6, d));
                        int dx = originX + scaleVector(Screen.rotateX(u7, u8, d));
                        int dy = originY + scaleVector(Screen.rotateY(u7, u8, d));
                        // If the drawn shape only has 4 points, then we have a quadrilateral
                        Screen.fillTriangle(ax, ay, bx, by, cXX, cYY);
                        Screen.fillTriangle(ax, ay, cXX, cYY, dx, dy);
                    } else {
                        // Without rotation the last point's two bytes are skipped to keep the
                        // stream aligned. An axis-aligned rectangle is then filled from the first
                        // point to the second point's x and the third point's y, made one pixel
                        // larger to include the far edges.
                        cursor += 2;
                        int rectX = originX + scaleVector(isFullWidth ? u3 : u1);
                        int rectY = originY + scaleVector(u2);
                        int rectW = scaleVector(isFullWidth ? u1 - u3 : u3 - u1);
                        int rectH = scaleVector(u6 - u2);
                        Screen.fillRect(rectX, rectY, rectW + 1, rectH + 1);
                    }
                    break;
                case 4:
                    int p1x = shapeData[++cursor];
                    int p1y = shapeData[++cursor];
                    int p2x = shapeData[++cursor];
                    int p2y = shapeData[++cursor];
                    if (isFullWidth) {
                        p1x = -p1x;
                        p2x = -p2x;
                    }
                    Screen.drawLine(originX + scaleVector(Screen.rotateX(p1x, p1y, d)), originY + scaleVector(Screen.rotateY(p1x, p1y, d)), originX + scaleVector(Screen.rotateX(p2x, p2y, d)), originY + scaleVector(Screen.rotateY(p2x, p2y, d)));
                    break;
                default:
                    continue;
            }

            // Every handled record leaves cursor on its last byte, so this step moves it to the
            // next opcode.
            ++cursor;
        }
    }

    /**
     * Scales a whole coordinate by vectorScale: the value is shifted to 16.16, multiplied and
     * shifted back, so the result is in whole pixels.
     */
    private static int scaleVector(int value) {
        return Screen.fixedMul(vectorScale, value << 16) >> 16;
    }
}
