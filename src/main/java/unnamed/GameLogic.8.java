/*
 * Runs an isometric effects layer: projecting 16.16 fixed-point world positions to screen pixels,
 * timing explosions, simulating debris bursts, and loading the image sets they draw. An explosion
 * starts on a tile through startExplosion, and each updateExplosions call advances its frame
 * counter and fires scripted bursts, smoke, shakes and debris at fixed frames. Debris flight paths
 * are fully precomputed when a burst spawns, so updateAnims only moves an index along them and
 * drawAnims renders a trail plus the leading piece. initDebris and initExplosions must run before
 * their update, spawn and draw methods, because those methods index arrays that are null until
 * then. All state is static and shared across the class.
 */
package unnamed;

public final class GameLogic {
    /**
     * Camera offset in screen pixels, subtracted from projected positions in drawAnims to place
     * world-projected pixels on screen.
     */
    public static int offsetX;
    public static int offsetY;
    public static int baseColor = 2031616;
    private static int[] actFrames;
    private static int[] actTimers;
    private static int[] actXCache;
    private static int[] actYCache;
    private static int[] actStepX;
    private static int[] actFlags;
    public static boolean[] activeFlags;
    public static boolean stateFlag;
    private static short[][] tileCoords;
    private static short[][] tileOffsets;
    private static short[] tileFlags;
    private static int[][] tileSizes;
    private static int[][] tileRotCos;
    private static int[][] tileRotSin;
    private static int[][] tileLayers;
    private static int[][] tileLinks;
    private static int[] actWX;
    private static int[] actWY;
    private static int[] actWZ;
    /**
     * Per-tile world coordinates in the same fixed-point units as projectX and projectY;
     * startExplosion copies an explosion's origin from these by tile index.
     */
    public static int[] tileWorldX;
    public static int[] tileWorldY;
    public static int[] tileWorldZ;
    /**
     * Image ids of the current tile set, or null when nothing is loaded; a non-null value together
     * with loadedTileSetBase tells loadTileImages whether a reload is needed.
     */
    public static int[] tileImageIds;
    /**
     * Offset added to every tile image id; changing it makes the next loadTileImages call drop and
     * reload the whole set.
     */
    public static int tileSetBase;
    private static int loadedTileSetBase;
    private static int[][] effectSprites;
    private static int[] effectSpriteIds;
    private static int debrisCount;
    private static int[] animIndex;
    private static int[] animTicks;
    private static int[] trailFrameMap;
    private static int trailLength;
    private static int pathLength;
    private static boolean[] animActive;
    /**
     * Precomputed debris paths indexed [slot][piece][step], each step holding one world position;
     * step 0 is the spawn point and its z doubles as the ground height for that piece.
     */
    private static int[][][] pathX;
    private static int[][][] pathY;
    private static int[][][] pathZ;
    private static int[][] velocityX;
    private static int[][] velocityY;
    private static int[][] launchSpeed;
    private static int[][] frameDelay;
    private static int[][] spinFrame;
    private static int[][] launchAngle;
    private static int[][] debrisType;
    private static int[] effectRadii;
    /**
     * Explosion type per slot; -1 marks a free slot, so startExplosion reuses any slot whose value
     * is negative.
     */
    private static byte[] explosionTypes;
    private static int[] explosionFrames;
    private static int[] explosionX;
    private static int[] explosionY;
    private static int[] explosionZ;
    /**
     * Projected ground-level pixel position of each explosion, cached at start so the effect
     * offsets in updateExplosions are relative to it and stay put when the camera moves.
     */
    private static int[] offX;
    private static int[] offY;
    private static int[] iconIndex;
    private static int[] iconImages;
    public static int currentMode;
    private static int enabledRow;
    /**
     * Enable flags indexed [row][column]; findEnabledIndex and countEnabledBefore only read the
     * row chosen by enabledRow.
     */
    private static boolean[][] enabledEntries;

    /**
     * Loads the 69 tile images for tileSetBase, doing nothing when that same set is already
     * loaded.
     */
    public static void loadTileImages() {
        if (tileImageIds != null && tileSetBase == loadedTileSetBase) {
            return;
        }
        // A different set is loaded, so the old range is released first; 207 equals the 69 images
        // times the stride of 3 that the loop below walks.
        if (tileImageIds != null) {
            Engine.unloadImageRange(42, 207);
            tileImageIds = null;
        }
        Engine.collectGarbage();
        tileImageIds = new int[69];
        int imageId = tileSetBase;
        // Ids step by 3, so with tileSetBase 0 the ids run 42, 45, 48 up to 42 + 68 × 3 = 246.
        for (int index = 0; index < 69; index++) {
            tileImageIds[index] = imageId + 42;
            Engine.loadImage(tileImageIds[index]);
            imageId += 3;
        }
        // Recorded only after every image is requested, so the early-return check above matches
        // the set that is actually loaded.
        loadedTileSetBase = tileSetBase;
    }

    /**
     * Releases the same fixed range loadTileImages releases and clears tileImageIds, so the next
     * load always runs in full.
     */
    public static void unloadTileImages() {
        Engine.unloadImageRange(42, 207);
        tileImageIds = null;
    }

    // isometric screen projection of fixed-point world coordinates
    public static int projectX(int x, int y) {
        // One world unit of 65536 moves 28 pixels across; x = 65536, y = 0 gives 28 and x = y
        // gives 0, so the shift drops the fraction after scaling. The product overflows int once
        // |x − y| passes about 76.7 million.
        return (x - y) * 28 >> 16;
    }

    public static int projectY(int x, int y, int z) {
        // Half the horizontal scale gives the 2:1 isometric slope: x = 65536, y = 0, z = 0 yields
        // 14, and raising z by the same amount moves the point back up 14 pixels.
        return (x + y - z) * 14 >> 16;
    }

    /**
     * Allocates 5 burst slots of 5 pieces each; pathLength must already hold its final value,
     * since every path array is sized by it and the update and draw loops index up to pathLength −
     * 1.
     */
    public static void initDebris(int reserved) {
        debrisCount = 5;
        animIndex = new int[5];
        animTicks = new int[5];
        pathX = new int[5][5][pathLength];
        pathY = new int[5][5][pathLength];
        pathZ = new int[5][5][pathLength];
        velocityX = new int[5][5];
        velocityY = new int[5][5];
        launchSpeed = new int[5][5];
        frameDelay = new int[5][5];
        spinFrame = new int[5][5];
        debrisType = new int[5][5];
        launchAngle = new int[5][5];
        animActive = new boolean[5];
        for (int slot = 0; slot < animActive.length; slot++) {
            animActive[slot] = false;
        }
    }

    // Precomputes the flight paths of a burst of debris pieces in a free slot
    private static void spawnDebris(int x, int y, int z, int reserved) {
        // Takes the first free slot; when all 5 are busy the burst is dropped with no error.
        for (int slot = 0; slot < animActive.length; slot++) {
            if (!animActive[slot]) {
                animActive[slot] = true;
                for (int piece = 0; piece < pathX[slot].length; piece++) {
                    animIndex[slot] = 0;
                    animTicks[slot] = 0;
                    // The shift binds after the addition, so the delay is (r % 5 + 1) × 2, giving
                    // even tick counts 2 to 10 for a non-negative random value.
                    frameDelay[slot][piece] = Engine.nextRandom() % 5 + 1 << 1;
                    spinFrame[slot][piece] = 0;
                    debrisType[slot][piece] = 0;
                    pathX[slot][piece][0] = x;
                    pathY[slot][piece][0] = y;
                    pathZ[slot][piece][0] = z;
                    // Upward launch speed from 15000 to 43000 in steps of 2000; pieces above 30000
                    // get half the sideways speed below, so high launches fly less far.
                    launchSpeed[slot][piece] = Engine.nextRandom() % 15 * 2000 + 15000;
                    int speed = Engine.nextRandom() % 10 * 500 + 5000;
                    if (launchSpeed[slot][piece] > 30000) {
                        speed /= 2;
                    }
                    // Angles strictly between 210 and 240 are turned 90 degrees one way or the
                    // other at random, so no piece starts in that band.
                    launchAngle[slot][piece] = Engine.nextRandomAngle() % 360;
                    if (launchAngle[slot][piece] > 210 && launchAngle[slot][piece] < 240) {
                        int sign = (Engine.nextRandom() & 1) > 0 ? 1 : -1;
                        launchAngle[slot][piece] += sign * 90;
                    }
                    velocityX[slot][piece] = Engine.polarX(launchAngle[slot][piece], speed);
                    velocityY[slot][piece] = Engine.polarY(launchAngle[slot][piece], speed);
                    // Height follows z0 + 2·s·t − 3000·t² and is clamped at z0, so a piece lands
                    // when t reaches 2s / 3000: s = 15000 lands at step 10, s = 43000 just before
                    // step 29.
                    for (int step = 1; step < pathLength; step++) {
                        pathZ[slot][piece][step] = Math.max(pathZ[slot][piece][0],
                                pathZ[slot][piece][0] + (launchSpeed[slot][piece] * step << 1) + ((step * -750 << 1) * step << 1));
                        // pieces lying on the ground move slower than airborne ones
                        if (pathZ[slot][piece][step] == pathZ[slot][piece][0]) {
                            // On the ground a piece moves half its velocity per step, in the air
                            // twice its velocity, so a landed piece slides a quarter as fast as it
                            // flew.
                            pathX[slot][piece][step] = pathX[slot][piece][step - 1] + (velocityX[slot][piece] >> 1);
                            pathY[slot][piece][step] = pathY[slot][piece][step - 1] + (velocityY[slot][piece] >> 1);
                        } else {
                            pathX[slot][piece][step] = pathX[slot][piece][step - 1] + (velocityX[slot][piece] << 1);
                            pathY[slot][piece][step] = pathY[slot][piece][step - 1] + (velocityY[slot][piece] << 1);
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Advances every active burst by one tick: spins each piece on its own delay, moves along the
     * path every second tick, and retires the slot once the path is used up.
     */
    public static void updateAnims() {
        for (int slot = 0; slot < animActive.length; slot++) {
            if (animActive[slot]) {
                for (int piece = 0; piece < debrisCount; piece++) {
                    // frameDelay is never zero, so the modulo is defined; a piece with delay 4
                    // changes spin frame on ticks 0, 4, 8 and so on.
                    if (animTicks[slot] % frameDelay[slot][piece] == 0) {
                        // Pieces launched at angles above 225 cycle their four spin frames
                        // backwards, 3 down to 0; all others run 0 up to 3.
                        if (launchAngle[slot][piece] - 45 > 180) {
                            if (--spinFrame[slot][piece] <= -1) {
                                spinFrame[slot][piece] = 3;
                            }
                        } else if (++spinFrame[slot][piece] >= 4) {
                            spinFrame[slot][piece] = 0;
                        }
                    }
                }
                // Post-increment checks the old tick, so the index moves on ticks 0, 2, 4…, and a
                // burst lasts about 2 × pathLength ticks.
                if (animTicks[slot]++ % 2 == 0) {
                    animIndex[slot]++;
                }
                if (animIndex[slot] >= pathLength) {
                    for (int piece = 0; piece < debrisCount; piece++) {
                        // Only pieces that end at or below their ground height and whose final
                        // spot passes the isBlocked check leave the mark drawn by
                        // drawObjectsInArea; these coordinates are world-projected, without the
                        // camera offset.
                        if (pathZ[slot][piece][pathLength - 1] <= pathZ[slot][piece][0]
                                && !isBlocked(pathX[slot][piece][pathLength - 1], pathY[slot][piece][pathLength - 1], 4)) {
                            drawObjectsInArea(1466, projectX(pathX[slot][piece][pathLength - 1], pathY[slot][piece][pathLength - 1]) - 5,
                                    projectY(pathX[slot][piece][pathLength - 1], pathY[slot][piece][pathLength - 1], pathZ[slot][piece][0]) - 4);
                        }
                    }
                    // Freeing the slot and resetting the index lets spawnDebris reuse it on a
                    // later burst.
                    animActive[slot] = false;
                    animIndex[slot] = 0;
                }
            }
        }
    }

    /**
     * Draws each active piece as a trail of trailLength points starting at its current step, then
     * its shadow and spinning sprite at the trail's last drawn point.
     */
    public static void drawAnims() {
        for (int slot = 0; slot < animActive.length; slot++) {
            if (animActive[slot]) {
                for (int piece = 0; piece < debrisCount; piece++) {
                    int hidden = 0;
                    int visible = 0;
                    // Starts as the trail's last step and is pulled back once for every step past
                    // the path, so it ends on the last step that was actually drawn.
                    int endSection = animIndex[slot] + trailLength - 1;
                    for (int step = animIndex[slot]; step <= animIndex[slot] + trailLength - 1; step++) {
                        // Steps at pathLength − 1 or beyond are not drawn; e.g. with trailLength 3
                        // and animIndex pathLength − 2 only one point is drawn and endSection
                        // becomes pathLength − 2.
                        if (step < pathLength - 1) {
                            // A grounded point that fails the isBlocked check hides the whole
                            // piece: its trail points elsewhere may still be drawn, but the head
                            // and shadow are skipped.
                            if (pathZ[slot][piece][step] <= pathZ[slot][piece][0]
                                    && isBlocked(pathX[slot][piece][step], pathY[slot][piece][step], 4)) {
                                hidden = 1;
                            } else {
                                visible = 1;
                                // trailFrameMap is indexed by the point's position within the
                                // trail, so it needs at least trailLength entries; x + y is passed
                                // as the depth key so nearer points sort in front.
                                Engine.drawSortedSprite(effectSpriteIds[trailFrameMap[step - animIndex[slot]]],
                                        projectX(pathX[slot][piece][step], pathY[slot][piece][step]) - offsetX - 7,
                                        projectY(pathX[slot][piece][step], pathY[slot][piece][step], pathZ[slot][piece][step]) - offsetY - 7,
                                        pathX[slot][piece][step] + pathY[slot][piece][step], 0, -1);
                            }
                        } else {
                            endSection--;
                        }
                    }
                    // Needs at least one drawn point, which also guarantees endSection names a
                    // step that lies within the path.
                    if (visible != 0 && hidden == 0) {
                        // shadow below an airborne piece
                        if (pathZ[slot][piece][endSection] > pathZ[slot][piece][0]) {
                            Engine.drawImage(1475, projectX(pathX[slot][piece][endSection], pathY[slot][piece][endSection]) - offsetX,
                                    projectY(pathX[slot][piece][endSection], pathY[slot][piece][endSection], pathZ[slot][piece][0]) - offsetY);
                        }
                        // The sprite is shifted by the piece type's radius so its centre lands on
                        // the projected point.
                        Engine.drawSortedSprite(effectSprites[debrisType[slot][piece]][spinFrame[slot][piece]],
                                projectX(pathX[slot][piece][endSection], pathY[slot][piece][endSection]) - offsetX - effectRadii[debrisType[slot][piece]],
                                projectY(pathX[slot][piece][endSection], pathY[slot][piece][endSection], pathZ[slot][piece][endSection]) - offsetY - effectRadii[debrisType[slot][piece]],
                                pathX[slot][piece][endSection] + pathY[slot][piece][endSection], 0, -1);
                    }
                }
            }
        }
    }

    /**
     * Builds the id tables once and keeps them across calls, while image 1466 is requested on
     * every call.
     */
    public static void loadEffectSprites() {
        if (effectSpriteIds == null) {
            effectSpriteIds = createRange(4, 1462);
        }
        Engine.loadImage(1466);
        if (effectSprites == null) {
            effectSprites = createGrid(3, 4, 1458);
        }
    }

    /**
     * Clearing both tables makes the next loadEffectSprites rebuild them rather than reuse ids
     * whose images were released.
     */
    public static void unloadEffectSprites() {
        Engine.unloadImageRange(1458, 9);
        effectSprites = null;
        effectSpriteIds = null;
    }

    /**
     * Allocates 10 explosion slots and marks each free with type -1; frames are reset so a reused
     * slot always starts its timeline at 0.
     */
    public static void initExplosions(int reserved) {
        explosionTypes = new byte[10];
        explosionFrames = new int[10];
        explosionX = new int[10];
        explosionY = new int[10];
        explosionZ = new int[10];
        offX = new int[10];
        offY = new int[10];
        for (int slot = 0; slot < 10; slot++) {
            explosionTypes[slot] = -1;
            explosionFrames[slot] = 0;
        }
    }

    /**
     * Starts an explosion of the given type at a tile, taking the first free slot; when all 10 are
     * busy the request is dropped without the cue.
     */
    public static void startExplosion(byte type, int tileIndex) {
        for (int slot = 0; slot < explosionTypes.length; slot++) {
            // The type is a byte, so passing a negative type fills no slot that later reads as
            // busy.
            if (explosionTypes[slot] < 0) {
                explosionTypes[slot] = type;
                explosionFrames[slot] = 0;
                explosionX[slot] = tileWorldX[tileIndex];
                explosionY[slot] = tileWorldY[tileIndex];
                explosionZ[slot] = tileWorldZ[tileIndex];
                offX[slot] = projectX(explosionX[slot], explosionY[slot]);
                // Projected with z = 0, so the cached anchor lies on the ground plane under the
                // tile and the effect offsets below are measured from there.
                offY[slot] = projectY(explosionX[slot], explosionY[slot], 0);
                playCue(tileIndex, 30);
                return;
            }
        }
    }

    /**
     * Steps each busy explosion one frame along a fixed script chosen by its type; each script
     * frees its own slot on its last frame.
     */
    public static void updateExplosions() {
        for (int i = 0; i < explosionTypes.length; i++) {
            if (explosionTypes[i] >= 0) {
                // The frame counter is read before it is incremented below, so the first update
                // after startExplosion sees frame 0, where no type does anything.
                switch (explosionTypes[i]) {
                    // Short blast: all effects on frame 1, slot freed on frame 2.
                    case 1:
                        if (explosionFrames[i] == 1) {
                            Engine.spawnBurst(3, offX[i], offY[i]);
                            spawnDebris(explosionX[i], explosionY[i], explosionZ[i], 0);
                            spawnEffect(explosionX[i], explosionY[i], explosionZ[i], 0, 0, 0, 0, 2, false);
                            addShake(5);
                        }
                        if (explosionFrames[i] == 2) {
                            explosionTypes[i] = -1;
                        }
                        break;

                    // Smoke and shake at frame 1, then a burst with a screen flash, debris at
                    // frame 4, freed at frame 5.
                    case 2:
                        if (explosionFrames[i] == 1) {
                            spawnEffect(explosionX[i], explosionY[i], explosionZ[i], 0, 0, 0, 0, 3, false);
                            Engine.spawnSmoke(offX[i], offY[i] + 7, 20, 3, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] - 13, offY[i] - 32, 35, 4, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] + 6, offY[i] - 42, 40, 5, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] + 21, offY[i] - 27, 30, 6, explosionX[i] + explosionY[i] + 50);
                            addShake(7);
                        }
                        if (explosionFrames[i] == 2) {
                            Engine.spawnBurst(2, offX[i] + 3, offY[i] - 24);
                            Engine.flashScreen(140);
                        }
                        if (explosionFrames[i] == 4) {
                            Engine.flashScreen(140);
                            Engine.spawnBurst(3, offX[i] - 14, offY[i] - 24);
                            Engine.spawnBurst(3, offX[i] + 17, offY[i] - 44);
                            spawnDebris(explosionX[i], explosionY[i], explosionZ[i], 0);
                        }
                        if (explosionFrames[i] == 5) {
                            explosionTypes[i] = -1;
                        }
                        break;

                    // Heaviest scripted type, with two debris bursts at frames 3 and 7 and the
                    // slot held until frame 9.
                    case 3:
                        if (explosionFrames[i] == 1) {
                            spawnEffect(explosionX[i], explosionY[i], explosionZ[i], 0, 0, 0, 0, 3, false);
                            Engine.spawnSmoke(offX[i] - 19, offY[i] + 1, 35, 4, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] - 8, offY[i] - 18, 40, 8, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] - 14, offY[i] - 38, 45, 12, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] + 16, offY[i] - 4, 40, 6, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] + 7, offY[i] - 13, 45, 10, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] + 3, offY[i] - 39, 50, 15, explosionX[i] + explosionY[i] + 50);
                            addShake(12);
                        }
                        if (explosionFrames[i] == 2) {
                            Engine.spawnBurst(3, offX[i] + 2, offY[i] - 24);
                            Engine.flashScreen(180);
                        }
                        if (explosionFrames[i] == 3) {
                            Engine.spawnBurst(2, offX[i] - 14, offY[i] - 47);
                            Engine.spawnBurst(2, offX[i] + 3, offY[i] - 53);
                            spawnDebris(explosionX[i], explosionY[i], explosionZ[i], 0);
                        }
                        if (explosionFrames[i] == 7) {
                            Engine.spawnBurst(3, offX[i] + 17, offY[i] - 35);
                            Engine.spawnBurst(3, offX[i] - 17, offY[i] - 19);
                            spawnDebris(explosionX[i], explosionY[i], explosionZ[i], 0);
                            Engine.flashScreen(180);
                        }
                        if (explosionFrames[i] == 8) {
                            Engine.spawnBurst(2, offX[i] - 6, offY[i] - 66);
                        }
                        if (explosionFrames[i] == 9) {
                            explosionTypes[i] = -1;
                        }
                        break;

                    // Like type 2 but with stronger shake and flash and a last burst at frame 6,
                    // freed at frame 7.
                    case 4:
                        if (explosionFrames[i] == 1) {
                            spawnEffect(explosionX[i], explosionY[i], explosionZ[i], 0, 0, 0, 0, 3, false);
                            Engine.spawnSmoke(offX[i] - 8, offY[i] + 5, 20, 3, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] + 3, offY[i] - 31, 35, 4, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] - 8, offY[i] - 45, 40, 5, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] + 11, offY[i] - 47, 30, 6, explosionX[i] + explosionY[i] + 50);
                            addShake(9);
                        }
                        if (explosionFrames[i] == 2) {
                            Engine.spawnBurst(2, offX[i] - 5, offY[i] - 15);
                            Engine.flashScreen(220);
                        }
                        if (explosionFrames[i] == 4) {
                            Engine.spawnBurst(3, offX[i] + 8, offY[i] - 39);
                            spawnDebris(explosionX[i], explosionY[i], explosionZ[i], 0);
                        }
                        if (explosionFrames[i] == 6) {
                            Engine.spawnBurst(3, offX[i] - 10, offY[i] - 55);
                        }
                        if (explosionFrames[i] == 7) {
                            explosionTypes[i] = -1;
                        }
                        break;

                    // Smoke reaches 130 pixels above the anchor, taller than the other types, with
                    // debris at frames 4 and 8 before freeing at frame 9.
                    case 5:
                        if (explosionFrames[i] == 1) {
                            spawnEffect(explosionX[i], explosionY[i], explosionZ[i], 0, 0, 0, 0, 3, false);
                            Engine.spawnSmoke(offX[i] - 2, offY[i] - 5, 20, 6, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] - 24, offY[i] - 75, 25, 4, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] - 8, offY[i] - 95, 30, 5, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] + 18, offY[i] - 130, 35, 8, explosionX[i] + explosionY[i] + 50);
                            Engine.spawnSmoke(offX[i] + 18, offY[i] - 60, 40, 6, explosionX[i] + explosionY[i] + 50);
                            addShake(9);
                        }
                        if (explosionFrames[i] == 2) {
                            Engine.spawnBurst(3, offX[i] - 1, offY[i] - 27);
                            Engine.flashScreen(220);
                        }
                        if (explosionFrames[i] == 4) {
                            spawnDebris(explosionX[i], explosionY[i], explosionZ[i], 0);
                            Engine.spawnBurst(2, offX[i] - 16, offY[i] - 85);
                            Engine.spawnBurst(2, offX[i] - 21, offY[i] - 143);
                        }
                        if (explosionFrames[i] == 8) {
                            Engine.flashScreen(220);
                            spawnDebris(explosionX[i], explosionY[i], explosionZ[i], 0);
                            Engine.spawnBurst(2, offX[i] + 31, offY[i] - 98);
                            Engine.spawnBurst(2, offX[i] + 20, offY[i] - 145);
                        }
                        if (explosionFrames[i] == 9) {
                            explosionTypes[i] = -1;
                        }
                        break;

                    // Types 6 and 8 share one longer script that differs only in the spawnEffect
                    // kind.
                    case 6:
                        updateLargeExplosion(explosionFrames[i], i, false);
                        break;

                    // No smoke or spawnEffect call: a shake, then a single burst with debris, held
                    // until frame 7.
                    case 7:
                        if (explosionFrames[i] == 1) {
                            addShake(8);
                        }
                        if (explosionFrames[i] == 2) {
                            Engine.spawnBurst(3, offX[i], offY[i]);
                            Engine.flashScreen(180);
                            spawnDebris(explosionX[i], explosionY[i], explosionZ[i], 0);
                        }
                        if (explosionFrames[i] == 7) {
                            explosionTypes[i] = -1;
                        }
                        break;

                    case 8:
                        updateLargeExplosion(explosionFrames[i], i, true);
                        break;

                    // A type with no case only has its frame counter advanced and keeps its slot.
                    default:
                        break;
                }
                // Advanced for every busy slot, including one just freed; startExplosion resets it
                // to 0 when the slot is taken again.
                explosionFrames[i]++;
            }
        }
    }

    /**
     * Script for types 6 and 8: frame is a copy of the slot's counter, which the caller increments
     * afterwards, and the slot is freed at frame 13.
     */
    private static void updateLargeExplosion(int frame, int i, boolean lightVariant) {
        if (frame == 1) {
            // The only difference between the two types is the kind passed to spawnEffect, 1 for
            // the light variant and 3 otherwise.
            if (lightVariant) {
                spawnEffect(explosionX[i], explosionY[i], explosionZ[i], 0, 0, 0, 0, 1, false);
            } else {
                spawnEffect(explosionX[i], explosionY[i], explosionZ[i], 0, 0, 0, 0, 3, false);
            }
            Engine.spawnSmoke(offX[i], offY[i], 20, 3, explosionX[i] + explosionY[i] + 50);
            Engine.spawnSmoke(offX[i] - 1, offY[i], 25, 6, explosionX[i] + explosionY[i] + 50);
            Engine.spawnSmoke(offX[i] - 1, offY[i] - 1, 30, 9, explosionX[i] + explosionY[i] + 50);
            Engine.spawnSmoke(offX[i], offY[i], 35, 12, explosionX[i] + explosionY[i] + 50);
            Engine.spawnSmoke(offX[i], offY[i] - 2, 40, 15, explosionX[i] + explosionY[i] + 50);
            Engine.spawnSmoke(offX[i], offY[i] - 2, 40, 15, explosionX[i] + explosionY[i] + 50);
            addShake(11);
        }

        // Debris spawns at frames 2 and 8 while bursts keep coming every second frame up to 12,
        // giving the longest effect of all types.
        if (frame == 2) {
            Engine.spawnBurst(3, offX[i], offY[i]);
            Engine.flashScreen(180);
            spawnDebris(explosionX[i], explosionY[i], explosionZ[i], 0);
        }

        if (frame == 4) {
            Engine.spawnBurst(3, offX[i] + 1, offY[i]);
        }

        if (frame == 6) {
            Engine.flashScreen(220);
            Engine.spawnBurst(3, offX[i], offY[i] - 2);
        }

        if (frame == 8) {
            spawnDebris(explosionX[i], explosionY[i], explosionZ[i], 0);
            Engine.spawnBurst(1, offX[i], offY[i] - 6);
        }

        if (frame == 10) {
            Engine.spawnBurst(3, offX[i], offY[i] - 3);
        }

        if (frame == 12) {
            Engine.spawnBurst(3, offX[i] + 1, offY[i] - 3);
        }

        if (frame == 13) {
            explosionTypes[i] = -1;
        }
    }

    /**
     * Draws the icon image chosen by iconIndex for this slot at screen position (x, y).
     */
    public static void drawIcon(int slot, int x, int y) {
        int image = iconImages[iconIndex[slot]];
        // Half sizes set the culling margin; with a 20-pixel-wide image, x = −9 is drawn and x =
        // −10 is skipped.
        int halfWidth = Engine.getImageWidth(image) >> 1;
        int halfHeight = Engine.getImageHeight(image) >> 1;

        // skip icons lying completely outside the 240x320 screen
        if (x > -halfWidth && x < halfWidth + 240 && y > -halfHeight && y < halfHeight + 320) {
            Engine.drawImage(image, x, y);
        }
    }

    /**
     * Requests the first 7 entries of iconImages, so that array needs at least 7 ids; unloadIcons
     * releases the same 7.
     */
    public static void loadIcons() {
        for (int i = 0; i < 7; i++) {
            Engine.loadImage(iconImages[i]);
        }
    }

    public static void unloadIcons() {
        for (int i = 0; i < 7; i++) {
            Engine.unloadImage(iconImages[i]);
        }
    }

    public static void setMode(int mode) {
        currentMode = mode;
    }

    // Column of the n-th enabled entry in the current row, or -1
    private static int findEnabledIndex(int n) {
        // With row [false, true, true, false, true], n = 1 gives column 2 and n = 3 gives −1; n is
        // zero-based, and any n ≤ 0 gives the first enabled column.
        int length = enabledEntries[enabledRow].length;
        int count = 0;
        for (int column = 0; column < length; column++) {
            if (enabledEntries[enabledRow][column]) {
                if (count >= n) {
                    return column;
                }
                count++;
            }
        }
        // Returned when the row has n or fewer enabled entries, including a row with none at all.
        return -1;
    }

    /**
     * Counts enabled columns before limit in the current row, the reverse of findEnabledIndex: for
     * [false, true, true, false, true], limit 4 gives 2 and column 4 is the entry
     * findEnabledIndex(2) returns.
     */
    private static int countEnabledBefore(int limit) {
        int count = 0;
        for (int column = 0; column < limit; column++) {
            if (enabledEntries[enabledRow][column]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Writes to any row, not only the current one, so flags for other rows can be prepared before
     * enabledRow moves to them.
     */
    public static void setEnabled(int row, int column, boolean enabled) {
        enabledEntries[row][column] = enabled;
    }
}
