/*
 * Drives one game frame: renderFrame advances the world with stepWorld, moves the camera, then
 * draws with drawScene; loadLevel and unloadResources build up and tear down the per-level arrays
 * and sprites that both use. stepWorld runs object updates, then integrates every live physics
 * body from its current and previous position, applies gravity and a floor, resolves collisions,
 * fires Delay triggers and clamps positions, in that order. drawScene keeps a small cache of 89x74
 * background blocks, redrawing only blocks not already cached. The classes share state only
 * through public static fields, so the order of calls within a frame matters.
 */
package unnamed;

public final class Input {

    private static boolean playerPhase = true;
    public static boolean levelEnding = false;
    public static boolean levelLoading = false;
    public static int frameCount = 0;
    /**
     * Counts down while Combat.reloading agrees with whether music is enabled; on reaching below 0
     * it flips music off (reloading) or on (not reloading) and restarts at 130 or 120.
     */
    private static int musicTimer = 75;
    public static boolean blinkState;
    /**
     * Counter 0 gained in the level being played; ScriptRunner adds it to persistentCounters[0]
     * only when the level is won.
     */
    public static int levelGold;
    /**
     * Indexed by level number minus one in loadLevel and passed to Font.select.
     */
    private static int[] levelTextChunks = {6, 7, 8, 0, 9, 10, 11, 12, 0, 13, 14, 0, 15, 0};
    public static boolean renderEnabled = true;
    /**
     * The alive flags are refreshed only when this reaches 0, that is once every 4 stepWorld
     * calls.
     */
    private static int updateCountdown = 4;

    /**
     * blinkState flips only on frames that draw; frameCount and FrameTimer advance on every frame,
     * drawn or not.
     */
    public static void renderFrame() {
        if (renderEnabled) {
            blinkState = !blinkState;
        }

        GameLoop2.introDone = false;

        if (!GameLoop.finished) {
            KeyState.clearKeys();
        }

        // An ending level takes the whole frame: music is released, fonts reloaded and GameLoop
        // restarted, with no world step or drawing.
        if (levelEnding) {
            MusicPlayer.release();

            PackFile.showLoadingBar = true;
            FontRegistry.loadPauseTitle();

            GameLoop.start(1, 11);

            levelEnding = false;
            return;
        }
        // Only one decrement happens per frame, and only while the two conditions agree; when they
        // differ the counter holds.
        if ((Combat.reloading) && (Effects.isMusicEnabled())) {
            musicTimer--;
        }else if ((!Combat.reloading) && (!Effects.isMusicEnabled())) {
            musicTimer--;
        }
        if ((musicTimer < 0) && (Combat.reloading)) {
            if (Effects.isMusicEnabled()) {
                Effects.setMusicEnabled(false);
            }
            musicTimer = 130;
        } else if ((musicTimer < 0) && (!Combat.reloading)) {
            if (!Effects.isMusicEnabled()) {
                Effects.setMusicEnabled(true);
            }
            musicTimer = 120;
        }

        stepWorld(true, true);

        // A locked target pulls the camera with 70/30, or 60/40 in stealth unless selectedSlot is
        // 4; with no lock the camera steps on its own.
        if ((SlotTargeting.lockedTarget != -1) && (Combat.lockOn) && (SlotTargeting.selectedSlot == 4)) {
            Camera.approachTarget(0, SlotTargeting.lockedTarget, 70, 30);
        } else if ((Combat.lockOn) && (SlotTargeting.lockedTarget != -1)) {
            if (Combat.stealth) {
                Camera.approachTarget(0, SlotTargeting.lockedTarget, 60, 40);
            } else {
                Camera.approachTarget(0, SlotTargeting.lockedTarget, 70, 30);
            }
        } else {
            Camera.stepToward(0);
        }
        if (renderEnabled) {
            drawScene(true, true);

            FrameTable.drawFrames();
        }

        frameCount++;
        FrameTimer.tickFrame();
    }

    /**
     * phase selects player handling: when true, Combat.update runs and body 0 is integrated; when
     * false, idle ticks count while no key in mask 2040 is held and body 0 is left alone.
     * runObjects gates all object updates and body integration; blink timing, the pointer arrow
     * and, in phase, banners always run.
     */
    public static void stepWorld(boolean phase, boolean runObjects) {
        playerPhase = phase;
        if (updateCountdown <= 0) {
            for (int i = 0; i < PhysicsBodies.posX.length; i++) {
                // A body stays alive while its larger axis distance from the camera world position
                // is below 1310720; dead bodies are skipped by integration below.
                PhysicsBodies.alive[i] = (1310720 > Math.max(Math.abs(PhysicsBodies.posX[i] - Camera.worldX), Math.abs(PhysicsBodies.posY[i] - Camera.worldY)));
            }
            updateCountdown = 4;
        }

        updateCountdown--;

        if (playerPhase) {
            Combat.update();
        } else if (!KeyState.isHeld(2040)) {
            Combat.idleTicks++;
        }

        if (runObjects) {
            EnemyPool.updateEntities(runObjects);
            NpcController.update();
            Projectiles.update();
            Events.tick();
            EffectPlayer.tick();
            ParticleSystem.update();
            Combat2.tick(runObjects);

            if (runObjects) {
                BuffTimers.tickAll();
            }
            // Starting at 1 outside the player phase leaves body 0 unmoved.
            for (int i=(playerPhase?0:1);i<PhysicsBodies.activeCount;i++) {
                // Bodies with flag 512 are never integrated here.
                if ((!PhysicsBodies.alive[i]) || (!PhysicsBodies.active[i]) || ((PhysicsBodies.flags[i] & 512) != 0)) {
                    continue;
                }
                int curX = PhysicsBodies.posX[i], curY = PhysicsBodies.posY[i], curZ = PhysicsBodies.posZ[i];

                // Velocity is the distance moved since the last step, so prevX/Y/Z must hold last
                // step's position.
                int dx = PhysicsBodies.posX[i] - PhysicsBodies.prevX[i];
                int dy = PhysicsBodies.posY[i] - PhysicsBodies.prevY[i];
                int dz = PhysicsBodies.posZ[i] - PhysicsBodies.prevZ[i];

                if(i==0) System.out.println("x:"+curX+"\n");

                if(i==0) {
                    // Only body 0 has its per-step velocity limited to ±30000 per axis.
                    if (dx > 30000) {
                        dx = 30000;
                    }
                    if (dx < -30000) {
                        dx = -30000;
                    }

                    if (dy > 30000) {
                        dy = 30000;
                    }
                    if (dy < -30000) {
                        dy = -30000;
                    }

                    if (dz > 30000) {
                        dz = 30000;
                    }
                    if (dz < -30000) {
                        dz = -30000;
                    }
                }

                // Grounded bodies have their velocity scaled by InputState.groundDamping through
                // mulFixed; body 0 uses groundDamping minus 8000, so it keeps less speed on the
                // ground than other bodies.
                if (PhysicsBodies.blocking[i]) {
                    if (i==0) {
                        PhysicsBodies.posX[i] += FixedMath.mulFixed(InputState.groundDamping-8000, dx);
                        PhysicsBodies.posY[i] += FixedMath.mulFixed(InputState.groundDamping-8000, dy);
                        PhysicsBodies.posZ[i] += FixedMath.mulFixed(InputState.groundDamping-8000, dz);
                    }else {
                        PhysicsBodies.posX[i] += FixedMath.mulFixed(InputState.groundDamping, dx);
                        PhysicsBodies.posY[i] += FixedMath.mulFixed(InputState.groundDamping, dy);
                        PhysicsBodies.posZ[i] += FixedMath.mulFixed(InputState.groundDamping, dz);
                    }
                } else {
                    PhysicsBodies.posX[i] += dx;
                    PhysicsBodies.posY[i] += dy;
                    PhysicsBodies.posZ[i] += dz;
                }

                // Flag 1 adds gravity: body 0 drops 1000 per step in the air and is pinned at
                // radius height on the ground, while other bodies drop 10000.
                if ((PhysicsBodies.flags[i] & 1) > 0) {
                    if (i==0) {
                        if (!PhysicsBodies.blocking[i]) {
                            PhysicsBodies.posZ[i] -= 1000;
                        }else {
                            PhysicsBodies.posZ[i] = PhysicsBodies.radius[i];
                        }
                    }else {
                        PhysicsBodies.posZ[i] -= 10000;
                    }
                }

                // The floor is z = radius; a body at or below it is lifted to it and marked
                // grounded. Flag 64 then lowers it by its radius, to z = 0.
                int floorZ = 0 + PhysicsBodies.radius[i];
                if (PhysicsBodies.posZ[i] <= floorZ) {
                    PhysicsBodies.prevZ[i] = floorZ - PhysicsBodies.posZ[i] >> 1;
                    PhysicsBodies.posZ[i] = floorZ;
                    if ((PhysicsBodies.flags[i] & 64) > 0) {
                        PhysicsBodies.posZ[i] -= PhysicsBodies.radius[i];
                    }
                    PhysicsBodies.blocking[i] = true;
                } else {
                    PhysicsBodies.blocking[i] = false;
                }

                // Saves the position from before this step so next step's velocity is the move
                // made now.
                PhysicsBodies.prevX[i] = curX;
                PhysicsBodies.prevY[i] = curY;
                PhysicsBodies.prevZ[i] = curZ;
            }

            // Collisions, triggers and clamping run after every body has moved, so each sees final
            // positions for the step.
            PhysicsBodies.resolveCollisions();

            Delay.update();

            PhysicsBodies.clampPositions(0, 0, 0, InputState.boundLeft, InputState.boundTop, InputState.boundRight);
            // While missionTarget is not -1, stepCount counts steps; once it reaches stepInterval,
            // lastDistance takes the old distance and distance is recomputed from the offset
            // between body 0 and body missionTarget. With stepInterval = 1 from loadLevel this
            // happens every step.
            if (PlayerIndex.missionTarget != -1) {
                PlayerIndex.stepCount++;
                if (PlayerIndex.stepCount >= PlayerIndex.stepInterval) {
                    PlayerIndex.lastDistance = PlayerIndex.distance;
                    PlayerIndex.distance = FixedMath.hypot2D(PhysicsBodies.posX[0] - PhysicsBodies.posX[PlayerIndex.missionTarget], PhysicsBodies.posY[0] - PhysicsBodies.posY[PlayerIndex.missionTarget], PlayerIndex.lastDistance);
                    PlayerIndex.stepCount = 0;
                }
            }

            ParticlePool.updateAll();
        }

        BlinkEffect.blinkStep--;

        // Each time blinkStep runs out, blinkOn flips and blinkStep restarts at 500 plus a random
        // amount.
        if (BlinkEffect.blinkStep <= 0) {
            BlinkEffect.blinkTimer = (PseudoRandom.nextByte() / 12);
            BlinkEffect.blinkStep = (500 + PseudoRandom.nextByte() / 6);
            BlinkEffect.blinkOn = !BlinkEffect.blinkOn;
        }

        PointerArrow.update();

        // Banners advance only in the player phase.
        if (phase) {
            MessageBanner.tick();
        }
    }

    /**
     * Tiles the 240x298 view with 89x74 background blocks held in cached sprite slots, then draws
     * particles, combat, entities, queued sprites, effects, the marker over body missionTarget and the HUD
     * on top. drawCombat gates Combat.render and blinkEnabled gates the blink effect.
     */
    public static void drawScene(boolean drawCombat, boolean blinkEnabled) {
        if (MusicPlayer.spriteIds == null) {
            MusicPlayer.init();
        }

        // Fallback grid origin, used when no cached block is on screen.
        int x = -44 + Camera.screenX;
        int y = -37 + Camera.screenY;

        // Align the block grid to a cached block that is still on screen
        for (int row = 0; row < MusicPlayer.xPositions.length; row++) {
            if ((MusicPlayer.xPositions[row] - Camera.screenX >= 240) || (MusicPlayer.yPositions[row] - Camera.screenY >= 298) || (MusicPlayer.xPositions[row] - Camera.screenX + 89 < 0) || (MusicPlayer.yPositions[row] - Camera.screenY + 74 < 0)) {
                continue;
            }
            x = MusicPlayer.xPositions[row];
            // Steps back by whole blocks until at or above and left of the camera, so new blocks
            // line up with cached ones; a cached block at x=300 with screenX=100 gives 211, 122,
            // then 33.
            for (y = MusicPlayer.yPositions[row]; y > Camera.screenY; y -= 74) {
            }
            for (; x > Camera.screenX; x -= 89) {
            }
            break;
        }


        for (int row = y; row < 298 + Camera.screenY; row += 74) {
            for (int col = x; col < 240 + Camera.screenX; col += 89) {
                Screen.setClip(0, 0, 240, 298);
                // Finds the cell's cached block, or else the slot with the smallest last-used
                // stamp; usedSlot becomes -1 only on an exact match.
                int usedSlot = 999999;
                int s1 = -1;
                for (int j = 0; j < MusicPlayer.xPositions.length; j++) {
                    if (MusicPlayer.spriteIds[j] < usedSlot) {
                        usedSlot = MusicPlayer.spriteIds[j];
                        s1 = j;
                    }
                    if ((MusicPlayer.xPositions[j] == col) && (MusicPlayer.yPositions[j] == row)) {
                        s1 = j;
                        usedSlot = -1;
                        break;
                    }
                }
                // Block not cached: render it into the least recently used slot
                if (usedSlot >= 0) {
                    int sy = row;
                    int sx = col;
                    int slot = s1;
                    // The block is drawn into the slot's sprite and its position recorded, so
                    // later frames reuse it without redrawing the tiles.
                    Screen.setTarget(s1 + 1558);

                    Screen.screenWidth = SpriteCache.width[slot + 1558];
                    Screen.screenHeight = SpriteCache.height[slot + 1558];
                    Screen.setColorRgb(31, 31, 31);
                    Screen.fillRect(0, 0, 89, 74);
                    Music.drawTiles(sx, sy, 89, 74);

                    MusicPlayer.xPositions[slot] = sx;
                    MusicPlayer.yPositions[slot] = sy;

                    Screen.setTarget(-1);
                }

                // While scrollY is below 298, blocks are clipped to 7 pixels below it, at most the
                // full height.
                if (LevelController.scrollY < 298) {
                    int clipBottom = LevelController.scrollY + 7;
                    if (clipBottom > 298) {
                        clipBottom = 298;
                    }

                    Screen.setClip(0, 0, 240, clipBottom);
                }

                SpriteCache.drawSprite(s1 + 1558, MusicPlayer.xPositions[s1] - Camera.screenX, MusicPlayer.yPositions[s1] - Camera.screenY);
                // Stamps the slot with the current frame count; slots not drawn for longest are
                // reused first.
                MusicPlayer.spriteIds[s1] = MusicPlayer.count;
            }
        }

        // One increment per drawScene, so stamps from the same frame are equal.
        MusicPlayer.count++;

        for (int i = 0; i < ParticlePool.inUse.length; i++) {
            if ((ParticlePool.inUse[i]) && (ParticlePool.ages[i] >= 0)) {
                // A particle's age cycles through five sprites from 1427.
                Projectiles2.enqueue(ParticlePool.ages[i] % 5 + 1427, ParticlePool.xs[i] - Camera.screenX, ParticlePool.ys[i] - Camera.screenY, ParticlePool.sizes[i], 0, -1);
            }
        }

        if (drawCombat) {
            Combat.render();
        }

        EnemyPool.renderEntities();

        NpcController.draw();

        Combat2.render();

        BuffTimers.renderAll();

        // Draws queued sprites in sorted order; entries with a positive speed also call
        // MovementHelper 45 pixels above the sprite.
        for (int j = 0; j < Projectiles2.queuedCount; j++) {
            int slot = Projectiles2.sortOrder[j];
            SpriteCache.drawSprite(Projectiles2.spriteIds[slot], (int) Projectiles2.xs[slot], (int) Projectiles2.ys[slot]);
            if (Projectiles2.bars[slot] > 0) {
                MovementHelper.update((int) Projectiles2.xs[slot], (int) Projectiles2.ys[slot] - 43 - 2, Projectiles2.bars[slot], Projectiles2.barKinds[slot]);
            }
        }
        // Empties the queue and points the list head back at slot maxQueued, which loadLevel fills
        // with a large priority.
        Projectiles2.sortOrder[0] = (short) Projectiles2.maxQueued;
        Projectiles2.queuedCount = 0;

        ParticleSystem.render();
        EffectPlayer.drawAll();
        Projectiles.draw();
        if (((ModeSwitch.mode == 4) || (ModeSwitch.mode == 3)) && (blinkEnabled)) {
            BlinkEffect.drawBlink(true);
        }
        if (((ModeSwitch.mode == 4) || (ModeSwitch.mode == 3)) && (blinkEnabled)) {
            BlinkEffect.drawBlink(false);
        }
        Screen.setClip(0, 0, 240, 298);
        // The marker is drawn only for a positive index, so body 0 never gets one even though
        // stepWorld tracks it.
        if (PlayerIndex.missionTarget > 0) {
            Clock.ticks++;

            // The sprite advances every 4 ticks through four frames from 1489, and bobs between 30
            // and the scaleBySin offset above the body.
            int spriteId = 1489 + (Clock.ticks >> 2) % 4;
            int screenX = IsoMath.projectX(PhysicsBodies.posX[PlayerIndex.missionTarget], PhysicsBodies.posY[PlayerIndex.missionTarget]) - Camera.screenX;
            int screenY = IsoMath.projectY(PhysicsBodies.posX[PlayerIndex.missionTarget], PhysicsBodies.posY[PlayerIndex.missionTarget], PhysicsBodies.posZ[PlayerIndex.missionTarget]) - Camera.screenY;

            int offsetY = 0;

            offsetY = 30 + TrigTables.scaleBySin((Clock.ticks << 3) % 180, 20);

            screenY -= offsetY;

            // Skipped when wholly outside the 240x298 view.
            if ((screenX <= 240) && (screenX >= -SpriteCache.width[spriteId]) && (screenY <= 298) && (screenY >= -SpriteCache.height[spriteId])) {
                SpriteCache.drawSprite(spriteId, screenX, screenY);
            }
        }
        if (StateManager.currentState == 2) {
            SlotTargeting.drawReticle();
            LevelController.update(true);
        }
        // Every pending slot is drawn at most once and then emptied.
        for (int j = 0; j < Projectiles2.pendingCount; j++) {
            if (Projectiles2.pendingIds[j] != -1) {
                SpriteCache.drawSprite(Projectiles2.pendingIds[j], Projectiles2.spawnXs[j], Projectiles2.spawnYs[j]);
            }
            Projectiles2.pendingIds[j] = -1;
        }

        Projectiles2.pendingCount = 0;

        ModeSwitch.updateMode();
        PointerArrow.draw();
        MessageBanner.draw();
    }

    /**
     * Releases what loadLevel set up: the sprite ranges it retained are released and its arrays
     * set to null so they can be collected. Arrays read by drawScene or stepWorld become null, so
     * neither may run again before the next loadLevel.
     */
    public static void unloadResources() {
        MusicPlayer.release();

        LevelController.unloadSlots();
        Projectiles2.priorities = null;
        Projectiles2.sortOrder = null;
        Projectiles2.barKinds = null;
        Projectiles2.xs = null;
        Projectiles2.ys = null;
        Projectiles2.spriteIds = null;
        Projectiles2.bars = null;

        DecorLayer.unloadDecor();

        Music.unloadTiles();
        Combat.unloadSprites();
        HudSprites.hideAll();
        EnemyPool.unloadSprites();
        SpriteCache.release(253);

        MessageBox.lines = null;

        MessageBox.lineWidths = null;

        MessageBox.currentText = null;

        Combat2.unloadSprites();
        SlotTargeting.hideHints();

        SpriteCache.releaseRange(1489, 4);

        ParticleSystem.unload();

        SpriteCache.releaseRange(1427, 5);
        ParticlePool.inUse = null;
        ParticlePool.ages = null;
        ParticlePool.frameCounters = null;
        ParticlePool.maxAges = null;
        ParticlePool.xs = null;
        ParticlePool.ys = null;
        ParticlePool.sizes = null;

        EffectPlayer.release();

        BuffTimers.removeMessages();

        TerrainMap.unload();
        SpriteCache.releaseRange(17, 10);

        FrameTimer.collectGarbage();
    }

    /**
     * i is the level number from 1: levelTextChunks is read at i - 1, tileOffsets at i, so i must
     * lie from 1 to 14. The full build runs only when levelLoading is set or the previous state
     * was 1 outside gameplay; music is enabled in every case.
     */
    public static void loadLevel(int i) {
        GameLoop2.introDone = false;

        FrameTable.playFrame(0);

        InputState.levelKind = 1;

        SpriteCache.retainRange(17, 10);
        FontRegistry.menuTitle = null;
        FrameTimer.collectGarbage();

        levelEnding = false;

        if (KeyState.isHeld(-2041)) {
            KeyState.clearKeys();
        }
        // Font selection is skipped when coming from state 3.
        if (StateManager.previousState != 3) {
            GameLoop2.updateFrame();

            Font.select(levelTextChunks[i - 1]);

            FrameTimer.collectGarbage();
        }
        // Once previousState is 1 the tests for 3 and 4 always hold, so the real choice is
        // levelLoading, or state 1 while not in gameplay.
        if ((levelLoading) || ((StateManager.previousState != 3) && (StateManager.previousState != 4) && (StateManager.previousState == 1) && (!LevelState.inGameplay))) {
            PackFile.showLoadingBar = true;
            MusicPlayer.release();

            levelLoading = false;

            Music.tileBase = Music.tileOffsets[i];

            FrameTimer.collectGarbage();

            ScriptRunner.loadMenuScripts();

            Music.loadTiles();

            FrameTimer.collectGarbage();

            Combat.loadSprites();

            FrameTimer.collectGarbage();

            HudSprites.showAll();

            LevelController.loadSlots();

            TerrainMap.load(i);
            DecorLayer.loadDecor(i);

            TrigTables.initTables();

            ParticleSystem.load();

            SpriteCache.retainRange(1489, 4);

            EffectPlayer.loadFrames();

            BuffTimers.addMessages();

            NpcController.load();
            SpriteCache.retainRange(1427, 5);

            SlotTargeting.showHints();
            SlotTargeting.reset();

            InputState.loadLevel(i);

            if ((ModeSwitch.mode == 4) || (ModeSwitch.mode == 3)) {
                SpriteCache.retain(253);
            }

            BlinkEffect.blinkStep = 500;
            BlinkEffect.blinkTimer = 0;
            BlinkEffect.blinkOn = false;

            PointerArrow.retainSprites();
            PointerArrow.reset();

            Combat2.loadSprites();

            EnemyPool.loadSprites();

            Combat.reset();

            BuffTimers.rebuildActive();

            Projectiles.allocate();

            EffectPlayer.init(25);

            ParticleSystem.initSlots(5);

            // One priority more than the 99 queue slots: index 99 is filled with a large value for
            // drawScene to reset the list head to.
            Projectiles2.priorities = new int[100];

            Projectiles2.sortOrder = new short[99];
            Projectiles2.barKinds = new short[99];
            Projectiles2.xs = new short[99];
            Projectiles2.ys = new short[99];
            Projectiles2.spriteIds = new int[99];
            Projectiles2.bars = new short[99];
            Projectiles2.priorities[99] = 1879048192;
            Projectiles2.queuedCount = 0;
            Projectiles2.maxQueued = 99;

            // Eight pending sprite slots, each -1 when empty, as drawScene expects.
            Projectiles2.pendingIds = new int[8];
            for (int j = 0; j < 8; j++) {
                Projectiles2.pendingIds[j] = -1;
            }
            Projectiles2.spawnXs = new short[8];
            Projectiles2.spawnYs = new short[8];
            Projectiles2.pendingCount = 0;

            ParticlePool.inUse = new boolean[25];
            ParticlePool.ages = new int[25];
            ParticlePool.frameCounters = new int[25];
            ParticlePool.maxAges = new int[25];
            ParticlePool.xs = new int[25];
            ParticlePool.ys = new int[25];
            ParticlePool.sizes = new int[25];

            Events.state = new byte[10];
            Events.frame = new int[10];
            Events.tileX = new int[10];
            Events.tileY = new int[10];
            Events.tileZ = new int[10];
            Events.screenX = new int[10];
            Events.screenY = new int[10];
            for (int j = 0; j < 10; j++) {
                // State -1 marks an effect slot as free.
                Events.state[j] = -1;
                Events.frame[j] = 0;
            }

            PlayerIndex.stepCount = 0;
            PlayerIndex.lastDistance = 0;
            PlayerIndex.distance = 0;
            PlayerIndex.missionTarget = 0;
            // stepInterval = 1 makes stepWorld refresh the distance on every step.
            PlayerIndex.stepInterval = 1;

            MessageBanner.clearAll();

            PointerArrow.enabled = false;

            PackFile.showLoadingBar = false;

            levelGold = 0;

            // All 160 script slots start enabled, with no script pending.
            ScriptRunner.scriptActive = new boolean[160];
            for (int j = 0; j < ScriptRunner.scriptActive.length; j++) {
                ScriptRunner.scriptActive[j] = true;
            }

            ScriptRunner.counters = new int[21];

            ScriptRunner.scriptQueue = new TaggedString[3];
            ScriptRunner.pendingScript = -1;

            // Runs one trigger step at once with the new arrays.
            Delay.update();
        }

        Effects.setMusicEnabled(true);
    }

    /**
     * Unloads level resources and stops music unless the next state is 3, 1 or 4; for state 4 they
     * are still unloaded unless GameLoop.targetState is 3 or 1.
     */
    public static void reset() {
        GameLoop2.introDone = false;
        if (!((StateManager.nextState == 3) || (StateManager.nextState == 1) || (StateManager.nextState == 4)) || ((StateManager.nextState == 4) && (GameLoop.targetState != 3) && (GameLoop.targetState != 1))) {
            unloadResources();
            Effects.playMusic(-1);
        }
    }
}
