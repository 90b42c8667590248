/*
 * Runs a pool of timed bodies stored in PhysicsBodies slots. rebuildActive picks the body indices
 * whose flags carry bit 0x40, and activate claims the first inactive one. tickAll counts each body
 * down, then grows its radius until its slot frees, and renderAll draws the bodies still counting.
 * Slot i in countdowns, kinds and fromPlayer describes body plr_idx[i]. rebuildActive must run
 * first, because plr_idx is null until it does.
 */
package unnamed;

/**
 * Per-type tables indexed by kind. For type 0, radius starts at 4096 and grows 4096 per tick
 * once expired. The slot frees when radius passes 36864, at 40960, nine ticks later.
 */
public final class BuffTimers {
    /**
     * activate and tickAll index these tables by kind, so a kind outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] startRadius = {4096, 2048, 32768, 32768, 32768};
    private static int[] increments = {4096, 2048, 16384, 40960, 40960};
    /**
     * For kind 2, a radius of 32768 grows 16384 a tick and frees once above 147456, so it frees at
     * 163840 after eight ticks.
     */
    private static int[] maxRadius = {40960, 40960, 163840, 655360, 655360};
    private static short[] plr_idx;
    /**
     * Ticks left per slot; after expiry the value goes negative and keeps falling by one each
     * tick.
     */
    public static short[] countdowns;
    public static short[] kinds;
    public static boolean[] fromPlayer;

    public static void tickAll() {
        int i = 0;
        while (i < plr_idx.length) {
            if (PhysicsBodies.active[plr_idx[i]]) {
                // Type 4 below height 1000 expires at once by forcing a running countdown to zero.
                if (kinds[i] == 4 && PhysicsBodies.posZ[plr_idx[i]] < 1000 && countdowns[i] > 0) {
                    countdowns[i] = 0;
                }
                // The post-decrement runs the expiry block once, on the tick the count is exactly
                // 0, and leaves -1 so growth below starts the same tick; a timer activated below 0
                // never passes 0 and skips the block.
                if (countdowns[i]-- == 0) {
                    // Expiry drops invMass from 26000 to 1, the value activate gives timers of 0
                    // or less.
                    PhysicsBodies.invMass[plr_idx[i]] = 1;
                    // Kind 0 expires with no effect, kinds 1 to 3 spawn effect 3 at the projected
                    // point, and kind 4 spawns a particle and shakes the camera.
                    if (kinds[i] != 0) {
                        if (kinds[i] != 4) {
                            int x = IsoMath.projectX(PhysicsBodies.posX[plr_idx[i]],
                                    PhysicsBodies.posY[plr_idx[i]]);
                            int y = IsoMath.projectY(PhysicsBodies.posX[plr_idx[i]],
                                    PhysicsBodies.posY[plr_idx[i]],
                                    PhysicsBodies.posZ[plr_idx[i]]);
                            EffectPlayer.spawn(3, x, y);
                        }
                        if (kinds[i] == 4) {
                            ParticleSystem.spawn(PhysicsBodies.posX[plr_idx[i]],
                                    PhysicsBodies.posY[plr_idx[i]],
                                    PhysicsBodies.posZ[plr_idx[i]], 0);
                            Camera.addShake(5);
                        }
                    }
                }
                // Copying the previous position back each tick holds the body still while the
                // radius grows by the kind's increment.
                if (countdowns[i] < 0) {
                    PhysicsBodies.posX[plr_idx[i]] = PhysicsBodies.prevX[plr_idx[i]];
                    PhysicsBodies.posY[plr_idx[i]] = PhysicsBodies.prevY[plr_idx[i]];
                    PhysicsBodies.posZ[plr_idx[i]] = PhysicsBodies.prevZ[plr_idx[i]];
                    PhysicsBodies.radius[plr_idx[i]] += increments[kinds[i]];
                    if (PhysicsBodies.radius[plr_idx[i]] > startRadius[kinds[i]]) {
                        // The slot is freed one increment before maxRadius is reached.
                        if (PhysicsBodies.radius[plr_idx[i]] > maxRadius[kinds[i]] -
                                increments[kinds[i]]) {
                            PhysicsBodies.radius[plr_idx[i]] = 1;
                            PhysicsBodies.active[plr_idx[i]] = false;
                        }
                        // Kinds other than 0 also draw 1456 at the projected point on every growth
                        // tick, including the tick that frees the slot.
                        if (kinds[i] != 0) {
                            int x = IsoMath.projectX(PhysicsBodies.posX[plr_idx[i]],
                                    PhysicsBodies.posY[plr_idx[i]]);
                            int y = IsoMath.projectY(PhysicsBodies.posX[plr_idx[i]],
                                    PhysicsBodies.posY[plr_idx[i]],
                                    PhysicsBodies.posZ[plr_idx[i]]);
                            MusicPlayer.draw(1456, x, y);
                        }
                    }
                }
                // Separately from the countdown, a body below height 10000 at a point isBlocked
                // reports for 4 is freed at once, even mid-countdown.
                int x0 = PhysicsBodies.posX[plr_idx[i]];
                int y0 = PhysicsBodies.posY[plr_idx[i]];
                if (PhysicsBodies.isBlocked(x0, y0, 4) &&
                        PhysicsBodies.posZ[plr_idx[i]] < 10000) {
                    PhysicsBodies.radius[plr_idx[i]] = 1;
                    PhysicsBodies.active[plr_idx[i]] = false;
                }
            }
            ++i;
        }
    }

    /**
     * Draws only active slots that are still counting down, so a countdown of 0 or less draws
     * nothing.
     */
    public static void renderAll() {
        int i = 0;
        while (i < plr_idx.length) {
            if (PhysicsBodies.active[plr_idx[i]] && countdowns[i] > 0) {
                int x = PhysicsBodies.posX[plr_idx[i]];
                int y = PhysicsBodies.posY[plr_idx[i]];
                int screenX = IsoMath.projectX(x, y) - Camera.screenX;
                int screenY = IsoMath.projectY(x, y,
                        PhysicsBodies.posZ[plr_idx[i]]) -
                        Camera.screenY;
                // Projecting at height 0 places the ground sprite under the body whatever its
                // height.
                int screenY2 = IsoMath.projectY(x, y, 0) -
                        Camera.screenY;
                if (kinds[i] != 4) {
                    HudSprites.drawClipped(6, screenX, screenY2);
                } else if (PhysicsBodies.posZ[plr_idx[i]] <= 32768) {
                    SpriteCache.drawSprite(1480, screenX, screenY2);
                }
                if (kinds[i] != 4) {
                    boolean flash = (countdowns[i] > 10 && countdowns[i] < 20
                            && (countdowns[i] & 4) > 0) ||
                            (countdowns[i] <= 10 &&
                                    (countdowns[i] & 2) > 0);
                    if (flash) {
                        Projectiles2.enqueue(1455, screenX, screenY,
                                PhysicsBodies.posX[plr_idx[i]] + PhysicsBodies.posY[plr_idx[i]],
                                -1, -1);
                    } else {
                        int trans = PhysicsBodies.posX[plr_idx[i]] +
                                PhysicsBodies.posY[plr_idx[i]];
                        Projectiles2.enqueue(1455, screenX, screenY,
                                trans, -1, -1);
                    }
                } else {
                    int trans = PhysicsBodies.posX[plr_idx[i]] +
                            PhysicsBodies.posY[plr_idx[i]];
                    Projectiles2.enqueue(1473, screenX, screenY,
                            trans, -1, -1);
                }
            }
            ++i;
        }
    }

    /**
     * Claims the lowest inactive slot and returns; with every slot active, the call does nothing.
     * The previous position is the start minus px, py and pz, so current minus previous equals
     * that offset.
     */
    public static void activate(int x, int y, int z, int px, int py,
                                int pz, int timer, int type,
                                boolean byPlayer) {
        int i = 0;
        while (i < plr_idx.length) {
            if (!PhysicsBodies.active[plr_idx[i]]) {
                countdowns[i] = (short) timer;
                kinds[i] = (short) type;
                fromPlayer[i] = byPlayer;
                PhysicsBodies.posX[plr_idx[i]] = x;
                PhysicsBodies.posY[plr_idx[i]] = y;
                PhysicsBodies.posZ[plr_idx[i]] = z;
                PhysicsBodies.prevX[plr_idx[i]] = x - px;
                PhysicsBodies.prevY[plr_idx[i]] = y - py;
                PhysicsBodies.prevZ[plr_idx[i]] = z - pz;
                PhysicsBodies.radius[plr_idx[i]] = startRadius[type];
                PhysicsBodies.active[plr_idx[i]] = true;
                // 67 is 0x43, which keeps bit 0x40 set, so a later rebuildActive still counts this
                // body.
                PhysicsBodies.flags[plr_idx[i]] = 67;
                if (timer <= 0)
                    PhysicsBodies.invMass[plr_idx[i]] = 1;
                else {
                    PhysicsBodies.invMass[plr_idx[i]] = 26000;
                }
                return;
            }
            ++i;
        }
    }

    /**
     * The first pass counts flagged bodies to size the arrays, and the second fills plr_idx in
     * ascending body order; all countdowns, kinds and fromPlayer values restart at zero or false.
     */
    public static void rebuildActive() {
        // collect the entity slots whose flags have bit 0x40 set
        short count = 0;
        int i = 0;
        while (i < PhysicsBodies.flags.length) {
            if ((PhysicsBodies.flags[i] & 0x40) > 0) {
                ++count;
            }
            ++i;
        }
        plr_idx = new short[count];
        countdowns = new short[count];
        kinds = new short[count];
        fromPlayer = new boolean[count];
        short index = 0;
        int i1 = 0;
        while (i1 < PhysicsBodies.flags.length) {
            if ((PhysicsBodies.flags[i1] & 0x40) > 0) {
                plr_idx[index++] = (short) i1;
            }
            ++i1;
        }
    }

    /**
     * Pairs with removeMessages, retaining the ids drawn by renderAll and tickAll; 1473 and 1480
     * are not retained here.
     */
    public static void addMessages() {
        SpriteCache.retain(1455);
        SpriteCache.retain(1456);
    }

    public static void removeMessages() {
        SpriteCache.release(1455);
        SpriteCache.release(1456);
    }

    /**
     * Finds the slot holding a PhysicsBodies index by linear search, or returns -1 if the body is
     * not in the pool.
     */
    public static int indexOf(int index) {
        int i = 0;
        while (i < plr_idx.length) {
            if (plr_idx[i] == index) return i;
            ++i;
        }
        return -1;
    }
}
