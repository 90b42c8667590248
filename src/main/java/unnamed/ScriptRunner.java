/*
 * Runs level scripts, which are int arrays of opcodes and operands read from the pack file.
 * loadScript and queueScriptSlot start or queue a script, processQueue takes queued scripts
 * depending on StateManager.nextState, and reset clears the per-script flags when a script begins.
 * Each update call either waits on a blocker (timer, dialog, camera pan, question) or runs
 * runScript to its next pause, then handles soft keys and the mission-end hand-off and draws the
 * scene. Opcodes read and write the shared counters, persistent counters and scriptActive flags,
 * and an exit opcode sets missionEnding so update leaves for nextState after a timed message.
 */
package unnamed;

public final class ScriptRunner {

    public static int[] upgradeSteps = {4, 8, 12, 16, 20};
    public static int[] upgradeRanges = {70, 100, 150, 275, 350};
    public static int[] upgradeDelays = {20, 17, 14, 11, 8};
    public static int[] upgradePower = {40, 55, 80, 100, 250};
    public static int[] upgradeCooldowns = {20, 16, 12, 9, 5};
    public static int[] upgradeBonuses = {0, 5, 10, 15, 20};
    public static int[] upgradeCosts = {10000, 20000, 40000, 60000, 85000};
    public static int firstTriggerId;

    /**
     * counters is addressed by opcode operands. reset clears none of these three arrays, and
     * persistentCounters[0] is fed from Input.levelGold on a winning exit.
     */
    public static int[] counters;
    public static int[] persistentCounters;
    public static byte[] persistentBools;
    public static boolean scriptWaiting;
    /**
     * An absolute System.currentTimeMillis deadline, or 0 when no timed wait is pending.
     */
    public static long waitUntil;
    private static int nextState;
    public static boolean missionEnding;
    private static boolean runWorld;
    private static boolean runPlayer;
    private static boolean drawCombat;
    private static boolean showPanels;
    /**
     * Per-slot flags. queueScriptSlot loads a slot's script only while its flag is set and clears
     * the flag when it does.
     */
    public static boolean[] scriptActive;
    public static int pendingScript;
    private static boolean dialogActive;
    private static boolean cameraPanActive;
    private static int cameraTarget;
    /**
     * The running script and the index of its next opcode.
     */
    private static int[] scriptData;
    private static int scriptPos;
    public static boolean waitingForAnswer;
    /**
     * Extra offset added to scriptPos when the question is answered with soft key 4.
     */
    private static int answerJump;
    private static int nextParam;
    private static boolean exitStarted;
    private static boolean returnToMenu;
    private static boolean skipPressed;
    private static boolean forceExit;
    /**
     * While set, loadScript only appends to scriptQueue. reset sets it, and processQueue clears it
     * when nothing is taken from the queue.
     */
    private static boolean queuing;
    /**
     * A three-entry FIFO of script names, front first.
     */
    public static TaggedString[] scriptQueue;
    public static TaggedString menuScript;
    public static TaggedString gameOverScript;
    /**
     * Set once opcode 69 spawns an event, after which update ticks events, effects and particles.
     */
    private static boolean effectsDirty;

    /**
     * -1 when no NPC slot is tracked.
     */
    public static int trackedSlot = -1;
    public static int leftSoftKey;

    /**
     * While blocked, each cause is checked in turn, and the block lifts only when there is no
     * dialog, no question, no timed wait and any camera pan has arrived. Otherwise the script runs
     * to its next pause point. After that come the mission-end hand-off, soft-key handling, the
     * end-of-script check and the frame draw.
     */
    public static void update() {
        long millis = System.currentTimeMillis();
        if (scriptWaiting) {
            // Camera.stepToward runs only while a pan is active, and its result decides whether
            // the wait can end.
            if (!dialogActive && !waitingForAnswer && (waitUntil == 0L) && (!cameraPanActive || Camera.stepToward(cameraTarget))) {
                scriptWaiting = false;
                cameraPanActive = false;
            }
            // An expired timer is cleared here, but the wait lifts only on a later call because
            // the check above has already run.
            if ((waitUntil > 0L) && (waitUntil < millis)) {
                waitUntil = 0L;
            }
            if (dialogActive && LevelController.textDone) {
                dialogActive = false;
            }
        } else {
            scriptPos = runScript(scriptData, scriptPos, false);
        }
        // The mission-end transition waits for the exit timer. A lost mission goes back to the
        // menu, state 5 goes through GameLoop with nextParam, and anything else goes to
        // StateManager.
        if (waitUntil == 0L && missionEnding) {
            LevelController.slotIndex = LevelController.selectedIndex;
            if (returnToMenu) {
                MusicPlayer.release();
                FontRegistry.loadPauseTitle();
                FontRegistry.menuTitle = TextRenderer.loadTextById(51);
                GameLoop.start(1, 17);
            } else if (nextState == 5) {
                GameLoop.start(nextState, nextParam);
            } else {
                StateManager.setState(nextState, nextParam);
            }
            return;
        } else {
            if (LevelController.scrollY >= 298) {
                leftSoftKey = -1;
            } else {
                leftSoftKey = 3;
            }
            if (waitingForAnswer) {
                // scriptPos already points past the four-word question opcode. Key 4 jumps a
                // further answerJump words, and any other key carries on straight after it.
                int softKey = SoftKeys.selectSoftKey(1, 4);
                if (softKey >= 0) {
                    if (softKey == 4) {
                        scriptPos += answerJump;
                    }
                    LevelController.stop(true);
                    scriptWaiting = false;
                    waitingForAnswer = false;
                }
            } else {
                int softKey = SoftKeys.selectSoftKey(leftSoftKey, 2);
                if (softKey == 2) {
                    // The first skip press on ordinary text only sets skipPressed. A second
                    // press, or a skip over the win or game-over message, forces the exit.
                    if (MessageBox.currentText == menuScript || MessageBox.currentText == gameOverScript || skipPressed) {
                        forceExit = true;
                    } else {
                        skipPressed = true;
                        LevelController.slotIndex = LevelController.selectedIndex;
                    }
                    // Fast-forwards the script: opcode 0 no longer pauses, pans snap the camera,
                    // opcode 8 and event spawns are skipped, and it stops at a question or at the
                    // end.
                    while (scriptPos < scriptData.length && !waitingForAnswer) {
                        scriptPos = runScript(scriptData, scriptPos, true);
                    }
                    // Leaves on a forced exit, or when the fast-forward ended without a question
                    // and no exit has started yet. Once an exit opcode has set exitStarted, only a
                    // skip over its message, or a second skip, leaves early.
                    if (forceExit || (!waitingForAnswer && !exitStarted)) {
                        waitUntil = 0L;
                        exitStarted = true;
                        scriptWaiting = false;
                        if (returnToMenu) {
                            FontRegistry.loadPauseTitle();
                            FontRegistry.menuTitle = TextRenderer.loadTextById(51);
                            GameLoop.start(1, 17);
                        } else if (nextState == 5) {
                            GameLoop.start(nextState, nextParam);
                        } else {
                            StateManager.setState(nextState, nextParam);
                        }
                        return;
                    }
                }
            }
        }
        // When the script runs out with nothing pending, control returns to nextState with a zero
        // parameter.
        if (scriptPos >= scriptData.length && !scriptWaiting) {
            LevelController.slotIndex = LevelController.selectedIndex;
            StateManager.setState(nextState, 0);
            return;
        } else {
            if (Camera.shakeTicks > 0) {
                Camera.updateScreen();
            }
            if (runWorld) {
                Input.stepWorld(runPlayer, false);
            }
            if (effectsDirty) {
                Events.tick();
                EffectPlayer.tick();
                ParticleSystem.update();
            }
            Input.drawScene(drawCombat, false);
            if (showPanels) {
                Screen.setColor(0);
                Screen.fillRect(0, 0, 240, 29);
                Screen.fillRect(0, 269, 240, 34);
            }
            // LevelController.update gets true only during a timed mission-end wait.
            if (waitUntil <= 0L || !missionEnding) {
                LevelController.update(false);
            } else {
                LevelController.update(true);
            }
            MessageBox.drawMessage();
            FrameTimer.tickFrame();
            return;
        }
    }

    /**
     * The last value opcode 54 produced, kept so that two draws in a row differ.
     */
    private static int lastRandom = 0;

    /**
     * Loads the win and game-over message texts once each, with the loading bar hidden during the
     * load.
     */
    public static void loadMenuScripts() {
        PackFile.showLoadingBar = false;
        if (menuScript == null) {
            menuScript = TextRenderer.loadTextById(46);
        }
        if (gameOverScript == null) {
            gameOverScript = TextRenderer.loadTextById(98);
        }
        PackFile.showLoadingBar = true;
    }

    /**
     * The per-script flags are cleared only when the script is at position 0, so a call made
     * mid-script keeps its wait state. The defaults run the world but not the player, draw combat
     * and show the panels. queuing is always switched on, so later loadScript calls queue until
     * processQueue runs.
     */
    public static void reset() {
        FrameTable.playFrame(0);
        if (scriptPos == 0) {
            returnToMenu = false;
            skipPressed = false;
            forceExit = false;
            exitStarted = false;
            scriptWaiting = false;
            waitUntil = 0L;
            cameraPanActive = false;
            dialogActive = false;
            waitingForAnswer = false;
            missionEnding = false;
            showPanels = true;
            runWorld = true;
            runPlayer = false;
            drawCombat = true;
            effectsDirty = false;
            nextParam = 0;
            cameraTarget = 0;
            LevelController.stop(false);
            MessageBox.setMessage(null);
            LevelController.loadSlots();
        }
        // Zeroes both health values of the tracked NPC slot and then stops tracking it.
        if (trackedSlot >= 0) {
            NpcController.health[trackedSlot] = 0;
            NpcController.maxHealth[trackedSlot] = 0;
            trackedSlot = -1;
        }
        queuing = true;
    }

    /**
     * Before a move to state 2, a pending script slot is queued first. The front of the queue, if
     * there is one, is then loaded and the state set to 3. When nothing is taken, queuing turns
     * off so later loadScript calls start at once. Leaving for state 1, directly or through state
     * 4, releases the music and collects garbage.
     */
    public static void processQueue() {
        if (StateManager.nextState == 2 && pendingScript >= 0) {
            queueScriptSlot(pendingScript);
            pendingScript = -1;
        }
        boolean drainQueue = true;
        // The queue is not drained when heading to state 3, or to state 4 with target 3.
        if (StateManager.nextState == 3 || (StateManager.nextState == 4 && GameLoop.targetState == 3)) {
            drainQueue = false;
        }
        boolean processed = false;
        if (drainQueue) {
            if (scriptQueue[0] != null) {
                TaggedString scriptName = scriptQueue[0];
                // Shifts the three-slot queue forward by one place.
                scriptQueue[0] = scriptQueue[1];
                scriptQueue[1] = scriptQueue[2];
                scriptQueue[2] = null;
                PackFile.showLoadingBar = false;
                scriptData = PackFile.readIntArray(TextRenderer.textToString(scriptName));
                PackFile.showLoadingBar = true;
                scriptPos = 0;
                StateManager.setState(3, 0);
                processed = true;
            }
            if (!processed) {
                queuing = false;
            }
        } else {
            queuing = false;
        }
        if (StateManager.nextState == 1 || (StateManager.nextState == 4 && GameLoop.targetState == 1)) {
            MusicPlayer.release();
            FrameTimer.collectGarbage();
        }
    }

    /**
     * Builds the name Script_<level>_<slot>.bin, so level 2 slot 5 gives Script_2_5.bin. Clearing
     * the flag stops the slot from loading again until an opcode sets it.
     */
    public static void queueScriptSlot(int slot) {
        if (scriptActive[slot] && Combat.health > 0) {
            scriptActive[slot] = false;
            loadScript(TextRenderer.concatText3(new TaggedString("Script_"), TextRenderer.intToText(InputState.levelIndex), TextRenderer.concatText3(new TaggedString("_"), TextRenderer.intToText(slot), new TaggedString(".bin"))));
        }
    }

    /**
     * While queuing, the name takes the first slot that compares equal to null, unless it already
     * sits in an earlier slot, and it is dropped when the queue is full. Otherwise the script is
     * read and started at position 0: inside state 3 by calling reset, and elsewhere by saving the
     * current state as nextState and switching to state 3. Null data changes nothing apart from
     * the log line.
     */
    public static void loadScript(TaggedString name) {
        if (queuing) {
            for (int i = 0; i < scriptQueue.length; i++) {
                if (TextRenderer.textsEqual(name, scriptQueue[i])) {
                    break;
                }
                if (TextRenderer.textsEqual(scriptQueue[i], null)) {
                    scriptQueue[i] = name;
                    break;
                }
            }
            return;
        }
        PackFile.showLoadingBar = false;
        scriptData = PackFile.readIntArray(TextRenderer.textToString(name));
        if (scriptData == null) {
            Log.info("ERROR: StateScript.script is NULL!!!!");
        }
        PackFile.showLoadingBar = true;
        if (scriptData != null) {
            scriptPos = 0;
            if (StateManager.currentState == 3) {
                reset();
            } else {
                nextState = StateManager.currentState;
                StateManager.setState(3, 0);
            }
        }
    }

    /**
     * Opcodes that end with break have one operand and are advanced by 2 at the bottom. Those that
     * continue advance by themselves, and an unknown opcode is skipped as one word. The return
     * value is the resume position, and 10000 ends any script shorter than that.
     */
    private static int runScript(int[] script, int index, boolean fastForward) {
        while (index < script.length) {
            switch (script[index]) {
            case 0:
                // Opcode 0 yields, and the next update resumes right after it.
                if (!fastForward) {
                    return index + 1;
                }
                index++;
                continue;

            case 1:
                Log.info("Script: Wait Time");
                // The operand counts tens of milliseconds, so 150 waits 1500 ms. A pending
                // textDone flag is consumed and skips the wait instead.
                if (LevelController.textDone) {
                    LevelController.textDone = false;
                } else {
                    scriptWaiting = true;
                    waitUntil = System.currentTimeMillis() + script[index + 1] * 10;
                }
                break;

            case 3:
                Log.info("Script: Camera Place");
                // Operand -1 targets entity 0, the same as operand 0.
                if (script[index + 1] == -1) {
                    cameraTarget = 0;
                } else {
                    cameraTarget = script[index + 1];
                }
                Camera.followEntity(cameraTarget);
                break;

            case 4:
                Log.info("Script: Camera Pan");
                // The pan blocks the script until update sees Camera.stepToward report arrival,
                // and in fast-forward the camera is placed on the target at once.
                cameraPanActive = true;
                if (script[index + 1] == -1) {
                    cameraTarget = 0;
                } else {
                    cameraTarget = script[index + 1];
                }
                if (fastForward) {
                    Camera.followEntity(cameraTarget);
                }
                index += 2;
                scriptWaiting = true;
                continue;

            case 5: // '\005'
                // Operands are a value passed to LevelController.start and a text id. The script
                // blocks until opcode 10 or textDone clears the dialog.
                TaggedString dialogText = TextRenderer.loadTextById(script[index + 2]);
                LevelController.start(dialogText, script[index + 1]);
                dialogActive = true;
                scriptWaiting = true;
                index += 3;
                continue;

            case 7:
                Log.info("Script: Exit (Exit Mission)");
                missionEnding = true;
                LevelController.slotIndex = LevelController.selectedIndex;
                LevelController.stop(false);
                Effects.playMusic(Effects.MUSIC_NONE);
                // Operand 1 means a win: go to state 5 with the next level's id as nextParam and
                // commit Input.levelGold into persistentCounters[0]. Otherwise return to the
                // menu. Both show a message for 4000 ms.
                if (script[index + 1] == 1) {
                    Effects.playMissionCompleted();
                    SoundManager.applySoundSetting();
                    nextState = 5;
                    // Takes the level id one slot after the current level's slot in
                    // LevelMenu.levelIds.
                    nextParam = LevelMenu.levelIds[LevelMenu.findSlotIndex(InputState.levelIndex) + 1];
                    InputState.completeLevel(InputState.levelIndex);
                    MessageBox.setMessage(menuScript);
                    scriptWaiting = true;
                    waitUntil = System.currentTimeMillis() + 4000L;
                    exitStarted = true;
                    persistentCounters[0] += Input.levelGold;
                    Input.levelGold = 0;
                } else {
                    Effects.playMissionFailed();
                    SoundManager.applySoundSetting();
                    MessageBox.setMessage(gameOverScript);
                    scriptWaiting = true;
                    waitUntil = System.currentTimeMillis() + 4000L;
                    exitStarted = true;
                    returnToMenu = true;
                }
                // Throws away any queued scripts, so none of them run after the mission ends.
                scriptQueue = new TaggedString[3];
                return 10000;

            case 8:
                // Outside fast-forward, starts GameLoop in state 3 and pauses the script just past
                // its operand.
                if (!fastForward) {
                    GameLoop.start(3, 0);
                    index += 2;
                    return index;
                } else {
                    index += 2;
                    continue;
                }

            case 9:
                // Sets whether update steps the world at all and the player flag passed to
                // Input.stepWorld, where only 1 counts as true.
                runWorld = script[index + 1] == 1;
                runPlayer = script[index + 2] == 1;
                index += 3;
                continue;

            case 10:
                // Closes the dialog opened by opcode 5, which releases a dialog wait.
                LevelController.stop(true);
                dialogActive = false;
                index++;
                continue;

            // Opcodes 13 and 14 do the same thing: they set scriptActive for the slot in operand
            // 1, where only an operand 2 of 1 means true.
            case 13:
                Log.info("Script: Script Active");
                scriptActive[script[index + 1]] = script[index + 2] == 1;
                index += 3;
                continue;

            case 14:
                Log.info("Script: Script Status");
                scriptActive[script[index + 1]] = script[index + 2] == 1;
                index += 3;
                continue;

            case 15:
                Log.info("Script: Object Active");
                // Operand 1 is an object id looked up in both EnemyPool and NpcController, and a
                // match in either one sets its physics body's active flag. An NPC whose type
                // equals NpcController.attackCodes[Music.tileBase] also has its health refilled
                // from baseHealth, capped at 1000.
                int unitIdx = EnemyPool.indexOf(script[index + 1]);
                if (unitIdx >= 0) {
                    PhysicsBodies.active[EnemyPool.entityIds[unitIdx]] = script[index + 2] == 1;
                }
                int objIdx = NpcController.indexOf(script[index + 1]);
                if (objIdx >= 0) {
                    if (NpcController.typeIndex[objIdx] == NpcController.attackCodes[Music.tileBase]) {
                        NpcController.health[objIdx] = NpcController.baseHealth[NpcController.typeIndex[objIdx]];
                        if (NpcController.health[objIdx] > 1000) {
                            NpcController.health[objIdx] = 1000;
                        }
                        NpcController.maxHealth[objIdx] = NpcController.health[objIdx];
                    }
                    PhysicsBodies.active[NpcController.objectIds[objIdx]] = script[index + 2] == 1;
                }
                index += 3;
                continue;

            case 16:
                Log.info("Script: Mission Target");
                // A new target resets the step and distance trackers, and a target of 0 or below
                // hides the pointer arrow.
                PlayerIndex.missionTarget = script[index + 1];
                PlayerIndex.stepCount = 0;
                PlayerIndex.lastDistance = 0;
                PlayerIndex.distance = 0;
                PointerArrow.enabled = PlayerIndex.missionTarget > 0;
                break;

            case 17:
                Log.info("Script: Counter Set");
                counters[script[index + 1]] = script[index + 2];
                index += 3;
                continue;

            case 18:
                Log.info("Script: Counter Add");
                counters[script[index + 1]] += script[index + 2];
                index += 3;
                continue;

            case 19:
                Log.info("Script: Counter Break If Less");
                // When counters[a] < b, the script ends with missionEnding set but with no message
                // or exitStarted, so update hands off to nextState once no timed wait is pending.
                if (counters[script[index + 1]] < script[index + 2]) {
                    missionEnding = true;
                    return 10000;
                }
                index += 3;
                continue;

            case 20:
                Log.info("Script: If Counter");
                // The layout is counter, operator, value, skip, and a value of 100 or more reads
                // counters[value - 100]. For example, {20, 2, 1, 3, 6} tests counters[2] == 3 and,
                // when that is false, lands 6 + 5 = 11 words past the opcode.
                int compareVal = script[index + 3];
                if (compareVal >= 100) {
                    compareVal = counters[compareVal - 100];
                }
                boolean q = evaluateCondition(counters[script[index + 1]], script[index + 2], compareVal);
                if (!q) {
                    index += script[index + 4];
                }
                index += 5;
                continue;

            case 23:
                // The operand times 50 changes Combat.health, clamped to 0..1000, so -3 takes away
                // 150.
                if ((Combat.health += script[index + 1] * 50) > 1000) {
                    Combat.health = 1000;
                }
                if (Combat.health < 0) {
                    Combat.health = 0;
                }
                if (Combat.displayHealth > 0) {
                    Combat.displayHealth--;
                }
                index += 2;
                continue;

            case 27:
                drawCombat = script[index + 1] == 1;
                break;

            case 29:
                FontRegistry.objective = TextRenderer.loadTextById(script[index + 1]);
                break;

            case 30:
                Log.info("Script: Goto Player");
                EnemyPool.updateAggro(script[index + 1]);
                break;

            case 43:
                Log.info("Script: If Persistent");
                int persistVal = persistentCounters[script[index + 1]];
                int persistCmp = script[index + 3];
                if (script[index + 1] == 0) {
                    // Counter 0 includes the uncommitted Input.levelGold. This opcode has no
                    // counter indirection for its comparison value.
                    persistVal += Input.levelGold;
                }
                q = evaluateCondition(persistVal, script[index + 2], persistCmp);
                if (!q) {
                    index += script[index + 4];
                }
                index += 5;
                continue;

            case 49:
                Log.info("Script: Set Draw Alert");
                EnemyPool.flagDamaged(script[index + 1]);
                break;

            case 51:
                Log.info("Script: Script Exit");
                // Ends the script without setting missionEnding, so update hands control to
                // nextState with parameter 0 once the position is past the end.
                scriptWaiting = false;
                return 10000;

            case 52:
                Log.info("Script: Persistent Add");
                if (script[index + 1] == 0) {
                    // Counter 0 accumulates in Input.levelGold, which is only committed on a
                    // winning exit.
                    Input.levelGold += script[index + 2];
                } else {
                    persistentCounters[script[index + 1]] += script[index + 2];
                }
                index += 3;
                continue;

            case 53:
                // Stores a script slot that processQueue queues before the next move to state 2.
                pendingScript = script[index + 1];
                break;

            case 54:
                Log.info("Script: Get Random Min Max Counter");
                // Draws again until the result differs from the previous one. For min 3 and max 7,
                // a draw of 10 gives 10 % 4 + 3 = 5. randMax must differ from randMin, or the
                // modulo divides by zero.
                int randMin = script[index + 1];
                int randMax = script[index + 2];
                int result;
                do {
                    result = PseudoRandom.nextByte() % (randMax - randMin) + randMin;
                } while (result == lastRandom);
                lastRandom = result;
                int counterIdx = script[index + 3];
                counters[counterIdx] = result;
                index += 4;
                continue;

            case 55:
                Log.info("Script: Vert");
                // Sets a physics body's active flag directly by body index, unlike opcode 15,
                // which looks the body up by object id.
                PhysicsBodies.active[script[index + 1]] = script[index + 2] == 1;
                index += 3;
                continue;

            case 56:
                Log.info("Script: Start Pickup Anim");
                Combat.startRecoil();
                index++;
                continue;

            case 59:
                Log.info("Script: Persistent Add Counter");
                if (script[index + 1] == 0) {
                    // Adds the value of a counter, and as with opcode 52, persistent counter 0
                    // goes to Input.levelGold.
                    Input.levelGold += counters[script[index + 2]];
                } else {
                    int persIdx = script[index + 1];
                    int counterVal = counters[script[index + 2]];
                    persistentCounters[persIdx] += counterVal;
                }
                index += 3;
                continue;

            case 60:
                Log.info("Script: Persistent Set BOol");
                persistentBools[script[index + 1]] = (byte) script[index + 2];
                index += 3;
                continue;

            case 61:
                Log.info("Script: If Persistent Bool");
                // Same layout and skip rule as opcode 20, tested against persistentBools with no
                // indirection on the value.
                int boolVal = persistentBools[script[index + 1]];
                int boolCmp = script[index + 3];
                q = evaluateCondition(boolVal, script[index + 2], boolCmp);
                if (!q) {
                    index += script[index + 4];
                }
                index += 5;
                continue;

            case 62:
                Log.info("Script: Select Path Number");
                int pathIdx = EnemyPool.indexOf(script[index + 1]);
                // Operand 2 counts from 1, so 1 selects state 0.
                int pathSlot = script[index + 2] - 1;
                if (pathIdx >= 0) {
                    EnemyPool.setAnimState(pathIdx, pathSlot);
                }
                index += 3;
                continue;

            case 63:
                Log.info("Script: If Question Ok");
                // Shows the question text and blocks until update reads the answer, and the
                // returned position skips the four-word instruction.
                TaggedString questionText = TextRenderer.loadTextById(script[index + 2]);
                LevelController.start(questionText, script[index + 1]);
                answerJump = script[index + 3];
                scriptWaiting = true;
                waitingForAnswer = true;
                return index + 4;

            case 64:
                Log.info("Script: Robin Sword Only ");
                // Opcode 64 pauses Combat and forces SlotTargeting.selectedSlot to 4, and opcode
                // 65 clears the pause.
                Combat.paused = true;
                SlotTargeting.selectedSlot = 4;
                index++;
                continue;

            case 65:
                Log.info("Script: Robin All Weapons");
                Combat.paused = false;
                index++;
                continue;

            case 66:
                // A value of 10000 or more reads counters[value - 10000], so 10003 shows
                // counters[3].
                int bannerScale = script[index + 2];
                if (bannerScale >= 10000) {
                    bannerScale = counters[bannerScale - 10000];
                }
                MessageBanner.enqueue(script[index + 1], bannerScale);
                index += 3;
                continue;

            case 67:
                MessageBanner.enqueue(script[index + 1], 0);
                break;

            case 68:
                // Operands 1, 2 and 5 play the gold bag sound, 4 plays the health sound, and 3 or
                // any other value plays nothing.
                switch (script[index + 1]) {
                case 1: // '\001'
                    Effects.playGoldBag();
                    break;

                case 2: // '\002'
                    Effects.playGoldBag();
                    break;

                case 3: // '\003'
                default:
                    break;

                case 4: // '\004'
                    Effects.playHealth();
                    break;

                case 5: // '\005'
                    Effects.playGoldBag();
                    break;
                }
                index += 2;
                continue;

            case 69:
                // Skipped in fast-forward. Otherwise it spawns event type 7 with the operand and
                // turns on event ticking in update.
                if (!fastForward) {
                    Events.spawn((byte) 7, script[index + 1]);
                    effectsDirty = true;
                }
                break;

            default:
                continue;

            case 70:
                Log.info("Script: Disable loot");
                EnemyPool.resetShot(script[index + 1]);
                break;
            }
            index += 2;
        }
        return index;
    }

    /**
     * Operator 0 is >, 1 is ==, 2 is < and 3 is !=. Any other code is false, so the caller takes
     * the skip.
     */
    private static boolean evaluateCondition(int lhs, int operator, int rhs) {
        switch (operator) {
        case 0: // '\0'
            if (lhs > rhs) {
                return true;
            } else {
                return false;
            }

        case 1: // '\001'
            if (lhs == rhs) {
                return true;
            } else {
                return false;
            }

        case 2: // '\002'
            if (lhs < rhs) {
                return true;
            } else {
                return false;
            }

        case 3: // '\003'
            if (lhs != rhs) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

}
