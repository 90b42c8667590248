package unnamed;

/**
 * The third group of things placed on a level, after the enemies (EnemyPool) and the turrets
 * (Combat2): objects such as chests, doors and targets. Each stands still on its tile and is drawn
 * with one of the level's tile sprites, its kind being the tile index. Objects can be shot, used
 * with the left soft key while body 0 stands next to them (CombatHandler.handleSelection), and
 * switched on and off by scripts, which also set their health.
 */
public final class NpcController {

    /** Entity id of the first object; set by spawn(). */
    private static int firstId;

    // Arrays sized by spawn().
    public static short[] objectIds;
    public static byte[] typeIndex;     // kind, 0..10: the tile index the object is drawn with
    public static short[] health;
    public static short[] maxHealth;    // displayed health, eased toward health
    public static short[] timers;       // frames left of the shake after a hit
    public static short[] counters;     // shake step

    /**
     * Base health per kind. Scripts that switch an object back on cap it at 1000, the full bar.
     */
    public static short[] baseHealth = {1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};

    /*
     * The kind that plays each part, indexed by Music.tileBase. Using a hitCodes or deathCodes
     * object takes it away; using any kind but the eight from moveCodes to landCodes plays the
     * pickup animation; using an attackCodes object makes it the one ScriptRunner tracks, and only
     * that kind gets its base health back when a script switches it on.
     */
    public static byte[] hitCodes = {0, 0, 0};
    public static byte[] deathCodes = {1, 1, 1};
    public static byte[] moveCodes = {2, 2, 2};
    public static byte[] turnCodes = {3, 3, 3};
    public static byte[] idleCodes = {4, 4, 4};
    public static byte[] walkCodes = {5, 5, 5};
    public static byte[] runCodes = {6, 6, 6};
    public static byte[] jumpCodes = {7, 7, 7};
    public static byte[] fallCodes = {8, 8, 8};
    public static byte[] landCodes = {9, 9, 9};
    public static byte[] attackCodes = {10, 10, 10};

    /**
     * A slot index from the last level must not reach the new one, so the tracked object is
     * dropped before spawn() fills the group again.
     */
    public static void load() {
        ScriptRunner.trackedSlot = -1;
    }

    /**
     * Spawns all objects from the pack file.
     *
     * Format:
     *   count
     *   repeated count x:
     *     x, y and the script byte for the physics body
     *     kind
     *
     * @return the number of objects spawned
     */
    public static int spawn(int baseId) {
        int count = PackFile.readUnsignedByte();
        objectIds = new short[count];
        typeIndex = new byte[count];
        health = new short[count];
        maxHealth = new short[count];
        timers = new short[count];
        counters = new short[count];
        firstId = baseId;

        for (int n = 0; n < count; n++) {
            // Flags 5634 are 0x1000 (usable), 0x400 (hit by shots), 0x200 (never moved) and 2
            // (tested against other bodies). x, y and the script byte are read in argument order.
            PhysicsBodies.spawn(n + baseId, PackFile.readUnsignedByte(), PackFile.readUnsignedByte(),
                    0, 32768, 2500, 5634, PackFile.readUnsignedByte(), true);
            objectIds[n] = (short) (n + baseId);
            typeIndex[n] = (byte) PackFile.readUnsignedByte();
            health[n] = baseHealth[typeIndex[n]];
            maxHealth[n] = health[n];
        }
        return count;
    }

    /** Eases the displayed health and runs the shake of every active object. */
    public static void update() {
        for (int n = 0; n < objectIds.length; n++) {
            if (PhysicsBodies.active[objectIds[n]]) {
                if (maxHealth[n] != health[n]) {
                    maxHealth[n] = MovementHelper.stepToward(maxHealth[n], health[n]);
                }
                if (timers[n] > 0) {
                    timers[n]--;
                    counters[n]++;
                }
            }
        }
    }

    /**
     * Queues every active object on screen, with its health bar while the displayed health still
     * eases toward health.
     */
    public static void draw() {
        for (int n = 0; n < objectIds.length; n++) {
            short unit = objectIds[n];
            if (PhysicsBodies.alive[unit] && PhysicsBodies.active[unit]) {
                int sx = IsoMath.projectX(PhysicsBodies.posX[unit], PhysicsBodies.posY[unit]) - Camera.screenX;
                int sy = IsoMath.projectY(PhysicsBodies.posX[unit], PhysicsBodies.posY[unit], 0) - Camera.screenY;
                // The shake moves the object one pixel left or right every two frames.
                if (timers[n] > 0) {
                    sx += (counters[n] & 2) - 1;
                }
                short bar = -1;
                if (maxHealth[n] != health[n] && maxHealth[n] > 0) {
                    bar = maxHealth[n];
                }
                Projectiles2.enqueue(Music.tileIndices[typeIndex[n]], sx, sy,
                        PhysicsBodies.posX[unit] + PhysicsBodies.posY[unit], bar, 3);
            }
        }
    }

    /**
     * Draws the shadows of the active objects into a background block whose top-left corner is x,
     * y, so they stay in the cached block instead of being drawn every frame.
     */
    public static void drawRegion(int x, int y, int width, int height) {
        for (int n = 0; n < objectIds.length; n++) {
            short unit = objectIds[n];
            if (PhysicsBodies.active[unit]) {
                int sx = IsoMath.projectX(PhysicsBodies.posX[unit], PhysicsBodies.posY[unit]) - x;
                int sy = IsoMath.projectY(PhysicsBodies.posX[unit], PhysicsBodies.posY[unit], 0) - y;
                // A shadow stays within its tile, 56 by 28 pixels around the object.
                if (sx > -28 && sx < width + 28 && sy > -14 && sy < height + 14) {
                    HudSprites.drawClipped(2, sx, sy);
                }
            }
        }
    }

    /** Maps a body id to its slot, or -1 for bodies outside the group. */
    public static int indexOf(int bodyId) {
        int n = bodyId - firstId;
        if (n >= 0 && n < objectIds.length) {
            return n;
        }
        return -1;
    }

    /** Applies damage and shakes the object; at 0 HP it is switched off and spawns effect 8. */
    public static void applyDamage(int bodyId, int amount) {
        int n;
        // Ids outside this group are ignored.
        if ((n = indexOf(bodyId)) >= 0) {
            health[n] -= amount;
            timers[n] = 8;
            counters[n] = 0;
            if (health[n] <= 0) {
                health[n] = 0;
                PhysicsBodies.active[bodyId] = false;
                Events.spawn((byte) 8, bodyId);
            }
        }
    }
}
