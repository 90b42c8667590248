/*
 * Drives a group of stationary enemies whose entity ids run consecutively from a base id. spawn
 * reads them from the pack file into parallel per-enemy arrays indexed by enemy number; tick does
 * the watching and shooting; render queues their sprites and aim markers; damage maps an entity id
 * back to an enemy number. Every ten ticks each live enemy checks whether the player, entity 0, is
 * level with it and within its direction range, and while it is, a 144-tick cooldown runs down to
 * a shot at the stored aim point. One aim point is shared by all enemies, so whichever enemy last
 * updated it sets where every enemy fires. spawn must run before tick, render or damage, because
 * the arrays exist only after it.
 */
package unnamed;

/**
 * Stationary enemies that watch a cone around their facing direction.
 * While the player stays inside the cone, a countdown runs; when it ends,
 * a projectile is fired at the player's recorded position.
 */
public final class Combat2 {

    /** Entity id of the first enemy; set by spawn(). */
    private static int firstId;

    // Arrays sized by spawn().
    private static short[] state;        // 0 = alive, 1 = dead
    /**
     * Starts equal to health and trails it one MovementHelper.stepToward step per tick, so a hit
     * shows as a bar that drains over several frames.
     */
    private static short[] maxHealth;    // displayed health, eased toward health
    private static short[] health;
    /**
     * Compared against MovementHelper.directionOf results on a ring of 8 steps, as the ±8 wrap in
     * tick shows.
     */
    private static short[] anchorDir;    // facing direction
    private static short[] kind;         // sprite variant (5 or 7)
    /**
     * Only written, by spawn; nothing else in this class reads it.
     */
    private static int[] unitFlags;      // set to 1 by spawn()
    private static short[] unitIds;
    private static short[] reloadTimer;  // reset to reloadTime after each shot
    private static short reloadTime = 10;
    private static short[] range;        // allowed deviation from anchorDir, in direction steps
    private static short[] cooldown;     // frames until the next shot
    private static short cooldownTime = 144;
    private static short[] thinkTimer;   // ticks until next think
    private static short thinkInterval = 10; // re-check every 10 ticks
    /**
     * One aim point for the whole group, not one per enemy: each enemy that loses sight of the
     * player or fires overwrites it with the player's current position.
     */
    private static int targetX, targetY, targetZ; // aim point
    /**
     * Cleared to 0 only at a think step, so an enemy keeps counting down for up to ten ticks after
     * the player leaves its cone.
     */
    private static short[] sightState;  // 0 = player in view, -1 = idle
    /**
     * True after a shot if the player was then far enough away to be worth aiming at; render shows
     * the target marker only while this is set.
     */
    private static boolean[] aimed;
    /**
     * Tells loadSprites whether any enemy exists; it stays false when the pack gives a count of 0.
     */
    private static boolean loaded;

    /**
     * Spawns all enemies from the pack file.
     *
     * Format:
     *   count
     *   repeated count x:
     *     x, y and a third spawn value for the physics body
     *     direction (also used as the sprite variant)
     *     range (allowed deviation from the direction)
     *
     * @return the number of enemies spawned
     */
    public static int spawn(int baseId) {
        // Cleared first so a previous level's value does not survive a pack with no enemies.
        loaded = false;
        // One unsigned byte, so at most 255 enemies, and the arrays below are replaced, not
        // reused, on every call.
        int count = PackFile.readUnsignedByte();
        state = new short[count];
        anchorDir = new short[count];
        kind = new short[count];
        reloadTimer = new short[count];
        range = new short[count];
        unitFlags = new int[count];
        cooldown = new short[count];
        thinkTimer = new short[count];
        aimed = new boolean[count];
        maxHealth = new short[count];
        health = new short[count];
        sightState = new short[count];
        unitIds = new short[count];
        int n;
        // Every enemy starts alive with 1000 health, idle, and with all timers full, so the first
        // think step comes ten ticks after spawning and no shot can come sooner than 144 ticks
        // after the player is first seen.
        for (n = 0; n < count; n++) {
            state[n] = 0;
            health[n] = 1000;
            maxHealth[n] = 1000;
            unitFlags[n] = 1;
            thinkTimer[n] = thinkInterval;
            reloadTimer[n] = reloadTime;
            cooldown[n] = cooldownTime;
            sightState[n] = -1;
        }
        targetX = 0;
        targetY = 0;
        targetZ = 0;
        // damage subtracts this from an entity id to find the enemy number, so the ids used here
        // must be the ones passed to PhysicsBodies.spawn below.
        firstId = baseId;

        for (n = 0; n < count; n++) {
            // Java evaluates arguments left to right, so the three reads take x, then y, then the
            // third value, before the direction and range reads below; the record order in the
            // pack must match.
            PhysicsBodies.spawn(n + baseId, PackFile.readUnsignedByte(), PackFile.readUnsignedByte(),
                    -30 * 1024, 60 * 1024, 2500, 17930, PackFile.readUnsignedByte(), true);
            unitIds[n] = (short) (n + baseId);
            anchorDir[n] = (short) PackFile.readUnsignedByte();
            // The direction doubles as the sprite variant, and render draws a body only when it is
            // 5 or 7, so other directions give an enemy that acts but shows only its shadow
            // sprite.
            kind[n] = anchorDir[n];
            range[n] = (short) PackFile.readUnsignedByte();
            // Set inside the loop so it becomes true only when at least one enemy was read.
            loaded = true;
        }

        if (count > 0) {
            short unit = unitIds[0];
            int[] offsetsX = new int[]{14 * PhysicsBodies.radius[unit] / 10, 0, -(14 * PhysicsBodies.radius[unit]) / 10,
                    -PhysicsBodies.radius[unit], -(14 * PhysicsBodies.radius[unit]) / 10, 0,
                    14 * PhysicsBodies.radius[unit] / 10, PhysicsBodies.radius[unit]};
            int[] offsetsY = new int[]{-(14 * PhysicsBodies.radius[unit]) / 10, -PhysicsBodies.radius[unit],
                    -(14 * PhysicsBodies.radius[unit]) / 10, 0,
                    14 * PhysicsBodies.radius[unit] / 10, PhysicsBodies.radius[unit],
                    14 * PhysicsBodies.radius[unit] / 10, 0};
        }
        return count;
    }

    /**
     * Runs one tick of enemy logic for all alive, active enemies.
     * Does nothing unless enabled is true.
     */
    public static void tick(boolean enabled) {
        // When disabled nothing advances: timers, the displayed health and the aim point all
        // freeze.
        if (enabled) {
            for (int n = 0; n < anchorDir.length; n++) {
                short unit = unitIds[n];
                // A dead enemy, or one whose body is not active, is skipped entirely, so its
                // timers stop where they were.
                if (state[n] != 1 && PhysicsBodies.active[unit]) {
                    if (maxHealth[n] != health[n]) {
                        maxHealth[n] = MovementHelper.stepToward(maxHealth[n], health[n]);
                    }
                    // Pre-decrement: with an interval of 10 the check runs on every tenth tick,
                    // then the timer is refilled below.
                    if (--thinkTimer[n] <= 0) {
                        boolean inView = false;
                        // Vertical gate first: the player counts as level only when the height
                        // difference is under twice the player's radius, since the shift binds
                        // tighter than the comparison.
                        if (Math.abs(PhysicsBodies.posZ[0] - PhysicsBodies.posZ[unit]) < PhysicsBodies.radius[0] << 1) {
                            int dir = MovementHelper.directionOf(PhysicsBodies.posX[unit], PhysicsBodies.posY[unit],
                                    PhysicsBodies.posX[0], PhysicsBodies.posY[0], 1);
                            int diff;
                            // Folds the difference into -4..4 on the ring of 8. Example: direction
                            // 7 against anchor 0 gives 7, folded to -1; direction 0 against anchor
                            // 7 gives -7, folded to 1; a range of 1 then counts both as in view.
                            if ((diff = dir - anchorDir[n]) > 4) {
                                diff -= 8;
                            }
                            if (diff < -4) {
                                diff += 8;
                            }
                            inView = Math.abs(diff) <= range[n];
                        }
                        if (inView) {
                            sightState[n] = 0;
                        } else {
                            // Losing sight refills the cooldown, so the player must stay in the
                            // cone for a full 144 ticks without a lapse to draw a shot, and the
                            // aim point follows the player while unseen.
                            sightState[n] = -1;
                            cooldown[n] = cooldownTime;
                            targetX = PhysicsBodies.posX[0];
                            targetY = PhysicsBodies.posY[0];
                            targetZ = PhysicsBodies.posZ[0];
                        }
                        thinkTimer[n] = thinkInterval;
                    }
                    // The cooldown runs only while the enemy sees the player and drops by one each
                    // tick; reaching zero fires and restarts the full 144-tick wait.
                    if (sightState[n] != -1 && --cooldown[n] <= 0) {
                        cooldown[n] = cooldownTime;
                        // The shot goes at the stored aim point, not at the player's live
                        // position, and only when that point is at least 28 << 14 away by the
                        // FixedMath.hypot2D measure; closer points fire nothing.
                        if (FixedMath.hypot2D(targetX - PhysicsBodies.posX[unit],
                                targetY - PhysicsBodies.posY[unit],
                                (PhysicsBodies.radius[0] + PhysicsBodies.radius[unit]) * 5) >= 28 << 14) {
                            Projectiles.spawn(8, unit, targetX, targetY,
                                    targetZ + 983040, targetX, targetY, targetZ + 90000);
                        }
                        // After each shot the aim point moves to where the player is now, which is
                        // where the next shot lands unless another enemy overwrites it first.
                        targetX = PhysicsBodies.posX[0];
                        targetY = PhysicsBodies.posY[0];
                        targetZ = PhysicsBodies.posZ[0];
                        aimed[n] = true;
                        // Same distance test as the shot, so aimed is false exactly when the next
                        // shot from this point would be skipped.
                        if (FixedMath.hypot2D(targetX - PhysicsBodies.posX[unit],
                                targetY - PhysicsBodies.posY[unit],
                                (PhysicsBodies.radius[0] + PhysicsBodies.radius[unit]) * 5) < 28 << 14) {
                            aimed[n] = false;
                        }
                        reloadTimer[n] = reloadTime;
                    }
                }
            }
        }
    }

    /**
     * Queues the enemy sprites and, while a shot is counting down,
     * the target marker. Call once per render frame.
     */
    public static void render() {
        for (int n = 0; n < anchorDir.length; n++) {
            short unit = unitIds[n];
            // Drawing follows the physics alive flag, not state, so a dead enemy keeps drawing its
            // case-1 sprite while its body stays alive.
            if (PhysicsBodies.alive[unit]) {
                int sx = IsoMath.projectX(PhysicsBodies.posX[unit], PhysicsBodies.posY[unit]) - Camera.screenX;
                int sy = IsoMath.projectY(PhysicsBodies.posX[unit], PhysicsBodies.posY[unit], 0) - Camera.screenY;
                // Used as the depth sort key in Projectiles2, so bodies further along x + y are
                // queued later in the sorted order.
                int depth = PhysicsBodies.posX[unit] + PhysicsBodies.posY[unit];
                HudSprites.drawClipped(2, sx, sy);
                switch (state[n]) {
                    case 0:
                        if (kind[n] == 5) {
                            // 0 when the displayed health has caught up with health, otherwise the
                            // displayed value; any value at or below 0 then becomes -1. Example:
                            // displayed 1000 and health 1000 gives -1, while displayed 640
                            // draining toward 500 gives 640.
                            short bar = 0;
                            if (maxHealth[n] != health[n]) {
                                bar = maxHealth[n];
                            }
                            if (bar <= 0) {
                                bar = -1;
                            }
                            Projectiles2.enqueue(1469, sx, sy, depth, bar, 1);
                        } else if (kind[n] == 7) {
                            short bar = 0;
                            if (maxHealth[n] != health[n]) {
                                bar = maxHealth[n];
                            }
                            if (bar <= 0) {
                                bar = -1;
                            }
                            Projectiles2.enqueue(1471, sx, sy, depth, bar, 1);
                        }
                        // The marker steps through seven sprites in cooldownTime / 7 = 20 tick
                        // bands. Example: a cooldown of 35 falls in the band up to 40 and draws
                        // 1479; from 141 to 144 no band matches and nothing is drawn.
                        if (cooldown[n] >= 0 && aimed[n]) {
                            int tx = IsoMath.projectX(targetX, targetY) - Camera.screenX;
                            int ty = IsoMath.projectY(targetX, targetY, 0) - Camera.screenY;
                            if (cooldown[n] <= cooldownTime / 7) {
                                // Depth -1 sends the marker to the unsorted overlay list, which
                                // holds at most 8 entries per frame.
                                Projectiles2.enqueue(1480, tx, ty, -1, 0, -1);
                            } else if (cooldown[n] <= cooldownTime / 7 << 1) {
                                Projectiles2.enqueue(1479, tx, ty, -1, 0, -1);
                            } else if (cooldown[n] <= cooldownTime / 7 * 3) {
                                Projectiles2.enqueue(1478, tx, ty, -1, 0, -1);
                            } else if (cooldown[n] <= cooldownTime / 7 << 2) {
                                Projectiles2.enqueue(1477, tx, ty, -1, 0, -1);
                            } else if (cooldown[n] <= cooldownTime / 7 * 5) {
                                Projectiles2.enqueue(1476, tx, ty, -1, 0, -1);
                            } else if (cooldown[n] <= cooldownTime / 7 * 6) {
                                Projectiles2.enqueue(1475, tx, ty, -1, 0, -1);
                            } else if (cooldown[n] <= cooldownTime / 7 * 7) {
                                Projectiles2.enqueue(1474, tx, ty, -1, 0, -1);
                            }
                        }
                        break;
                    // Dead enemies use the next sprite code after each living one, 1470 for kind 5
                    // and 1472 for kind 7, with the same health bar rule.
                    case 1:
                        if (kind[n] == 5) {
                            short bar = 0;
                            if (maxHealth[n] != health[n]) {
                                bar = maxHealth[n];
                            }
                            if (bar <= 0) {
                                bar = -1;
                            }
                            Projectiles2.enqueue(1470, sx, sy, depth, bar, 1);
                        } else if (kind[n] == 7) {
                            short bar = 0;
                            if (maxHealth[n] != health[n]) {
                                bar = maxHealth[n];
                            }
                            if (bar <= 0) {
                                bar = -1;
                            }
                            Projectiles2.enqueue(1472, sx, sy, depth, bar, 1);
                        }
                }
            }
        }
    }

    /** Applies damage; at 0 HP marks the enemy dead, deactivates it and spawns effect 8. */
    public static void damage(int entityId, int amount) {
        int n;
        // Ids below firstId or past the last enemy are ignored, so damage can be sent to any
        // entity id.
        if ((n = entityId - firstId) >= 0 && n < unitIds.length) {
            health[n] -= amount;
            if (health[n] <= 0) {
                // Health is floored at 0; the body is then deactivated, so tick stops running this
                // enemy while render still draws it as dead.
                health[n] = 0;
                state[n] = 1;
                PhysicsBodies.active[entityId] = false;
                Events.spawn((byte) 8, entityId);
            }
        }
    }

    /** Retains the enemy sprites if any enemy was loaded. */
    public static void loadSprites() {
        // Skips retaining when the last spawn read no enemies.
        if (!loaded) {
            return;
        }
        SpriteCache.retainRange(1469, 12);
    }

    /** Releases the enemy sprites unconditionally. */
    public static void unloadSprites() {
        // Uses the same start and count as loadSprites.
        SpriteCache.releaseRange(1469, 12);
    }
}
