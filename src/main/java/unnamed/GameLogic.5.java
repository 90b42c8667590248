/*
 * Advances every tracked entity by one frame. Pickups fire a one-shot effect when the player
 * presses action nearby, one-shot animations play out, and actors follow routes, notice the
 * player, chase, back off and shoot. All state lives in static parallel arrays: behaviour arrays
 * are indexed by slot, while position and radius arrays are indexed by the entity id that
 * activeIds maps each slot to, with id 0 being the player. Each call first handles waypoint or
 * chase movement for a slot, then a sensing pass that can switch the slot to type 6 and drive its
 * attack animation and projectile spawns. Screen supplies input, random numbers, direction lookups
 * and alert state.
 */
package unnamed;

/**
 * Every array indexed by slot must be at least activeIds.length long, and every array indexed by
 * id must cover each id stored in activeIds and in the route tables, or the loop below indexes out
 * of bounds.
 */
public final class GameLogic {
    /**
     * Subtracted, together with offsetY, from the projected coordinates of a pickup to get the
     * position passed to Screen.showPromptAt.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Set while the player stands inside an armed pickup's range, and cleared only when the action
     * press is consumed there.
     */
    public static boolean paused;
    /**
     * Per-slot behaviour variant. The code tells 0, 1 and 2 apart for movement speed, retreat
     * distance, animation sequence and projectile pattern.
     */
    private static short[] damage;
    private static short[] ammo;
    /**
     * Per-slot pickup effect: a positive value means armed, its low seven bits go to
     * Screen.triggerEffect, and -1 marks it spent.
     */
    private static short[] fireEffectId;
    private static short[][] frameOffsets;
    private static int[][] animationTable;
    private static int[] dirDeltaX;
    private static int[] dirDeltaY;
    private static int[] dirYAlt;
    private static int[] dirXWide;
    private static int[] dirYWide;
    private static int[] dirXWideAlt;
    /**
     * Per-slot index into Screen.stepFrames, stepped as the entity moves.
     */
    private static int[] stepFrame;
    private static boolean[] alive;
    private static int[] idxS;
    private static int[] indexSeq;
    private static int[] cycleSeq;
    private static int[] bounceSeq;
    private static int[] stepIndexW;
    private static int[] stepIndexA;
    private static int[] stepIndexB;
    private static int[] stepIndexC;
    /**
     * Set when an attack is triggered and cleared when its projectiles are spawned.
     */
    private static boolean[] swing;
    private static boolean[] hitFlags;
    private static boolean[] attacking;
    private static boolean[] isShielded;
    /**
     * Per-slot cooldown, decremented on every chase tick. The damage 2 approach decision requires
     * it to be at or below zero, and finishing an attack sets it to 24.
     */
    private static short[] colorTable;
    private static boolean[] flagJ;
    private static boolean[] climbFlags;
    private static boolean[] flagN;
    /**
     * Maps each slot to an entity id into posX, posY, posZ, radius, active and the other
     * id-indexed arrays. Its length sets how many slots are updated.
     */
    public static short[] activeIds;
    private static short[] heading;
    private static short[] stage;
    /**
     * Extra ticks a route follower keeps its heading before re-aiming at its current waypoint.
     */
    private static int bossTimer;
    /**
     * itemIndexes holds the direction index that drives chase motion. itemRows counts down the
     * ticks until the next chase decision.
     */
    private static short[] itemIndexes;
    private static short[] itemRows;
    private static int[] animPos;
    private static int[] animSeq;
    private static boolean[] bonusFlags;
    private static byte[] animTimers;
    /**
     * Per-slot type: -2 pickup, -1 one-shot animation, 3 looping route, 4 back-and-forth route, 5
     * one-way route that becomes 1, and 6 chasing the player. Types 0 and 2 skip sensing.
     */
    public static short[] entityType;
    /**
     * Type saved when a slot switches to 6, restored once the player is out of range. -1 means
     * nothing is saved.
     */
    private static short[] prevType;
    private static short[] delay;
    private static short[] currentDelay;
    private static int count;
    /**
     * Per-slot list of entity ids used as waypoints. recordSlots holds the index of the current
     * waypoint, and a first entry of -1 means the slot has no route.
     */
    private static int[][] activeRoute;
    private static int[] recordSlots;
    private static short[] patrolDirection;
    private static boolean[] active2;
    /**
     * Ticks spent so far at the current waypoint.
     */
    private static short[] fireCooldown;
    private static int[] phaseTimer;
    private static int[] delayTarget;
    /**
     * Base detection distance per axis. The upgrade bonus is subtracted from it for noticing the
     * player, and a non-chasing slot beyond it counts as out of range.
     */
    private static int detectRange;
    /**
     * dirty starts the per-slot countdown in counterX when a slot begins chasing. isExpired ends
     * that countdown, and blinkOn toggles while it runs.
     */
    private static boolean[] dirty;
    private static boolean[] isExpired;
    private static int[] counterX;
    /**
     * Counted frames a chasing slot may spend before it is marked expired.
     */
    private static int evadeLimit;
    private static boolean[] blinkOn;
    /**
     * Indexed by entity id. Index 0 is the player, which every range check and every shot measures
     * against.
     */
    public static int[] posX;
    public static int[] posY;
    public static int[] posZ;
    public static int[] radius;
    /**
     * Masked and compared with posX and posY to decide whether a moving entity advances its step
     * animation.
     */
    public static int[] prevX;
    public static int[] prevY;
    public static boolean[] active;
    public static boolean[] dirtyFlags;
    /**
     * Gate by entity id: slots whose entity lacks this flag are skipped entirely.
     */
    public static boolean[] coinTaken;

    /**
     * With doUpdate false, route and chase movement, animation stepping and attacks are skipped.
     * Pickups, one-shot animations, blinking, delay easing and the sensing that starts or ends a
     * chase still run.
     */
    public static void updateEntities(boolean doUpdate) {
        // Cleared every call, so it ends true only if a type 6 slot moved during this call while
        // Screen.alertMode was not -1.
        Screen.pursuitActive = false;
        // idx indexes the per-slot arrays, and activeIds[idx] indexes the per-entity position
        // arrays.
        for (int idx = 0; idx < activeIds.length; ++idx) {
            if (GameLogic.coinTaken[GameLogic.activeIds[idx]]) {
                if (GameLogic.entityType[idx] == -2) {
                    // pickup: reacts only while the player stands within twice its radius
                    int slot = idx;
                    // Only armed pickups react. Once fired the value is -1, so a pickup triggers
                    // at most once.
                    if (GameLogic.fireEffectId[slot] > 0) {
                        short targetId = activeIds[slot];
                        // The bounds are strict. With radius 100 and the pickup at x 1000, the
                        // player's x must lie strictly between 800 and 1200, and likewise on y.
                        if (GameLogic.posX[targetId] - (GameLogic.radius[targetId] << 1) < GameLogic.posX[0] && GameLogic.posX[targetId] + (GameLogic.radius[targetId] << 1) > GameLogic.posX[0]
                                && GameLogic.posY[targetId] - (GameLogic.radius[targetId] << 1) < GameLogic.posY[0] && GameLogic.posY[targetId] + (GameLogic.radius[targetId] << 1) > GameLogic.posY[0]) {
                            paused = true;
                            if (Screen.actionPressed) {
                                // The prompt goes at the projected point of the pickup raised by
                                // its radius in z, shifted by offsetX and offsetY.
                                Screen.showPromptAt(GameLogic.projectX(GameLogic.posX[targetId], GameLogic.posY[targetId]) - GameLogic.offsetX, GameLogic.projectY(GameLogic.posX[targetId], GameLogic.posY[targetId], GameLogic.posZ[targetId] - GameLogic.radius[targetId]) - GameLogic.offsetY);
                                Screen.triggerEffect(GameLogic.fireEffectId[slot] & 0x7F);
                                // Disarming and consuming the press together keep the same press
                                // from firing another pickup later in this loop.
                                GameLogic.fireEffectId[slot] = -1;
                                Screen.actionPressed = false;
                                paused = false;
                            }
                        }
                    }
                } else if (GameLogic.active[GameLogic.activeIds[idx]]) {
                    if (GameLogic.entityType[idx] == -1) {
                        int slot = idx;
                        // animPos moves one frame along animSeq per call. Once it passes the end,
                        // the entity is deactivated and animPos is clamped back to the last valid
                        // index.
                        if (++GameLogic.animPos[slot] >= animSeq.length) {
                            GameLogic.active[GameLogic.activeIds[slot]] = false;
                            GameLogic.animPos[slot] = animSeq.length - 1;
                            GameLogic.bonusFlags[slot] = true;
                            // The animation's end sets the bonus flag, a timer of 14 and cue 2 for
                            // the entity. Since active is now false, this branch never runs again
                            // for the slot.
                            GameLogic.animTimers[slot] = 14;
                            GameLogic.playCue(GameLogic.activeIds[slot], 2);
                        }
                    } else {
                        // Runs while a chase is marked and not yet expired. counterX is compared
                        // before it increments, so with evadeLimit 60 expiry happens on the 61st
                        // counted frame. Until then blinkOn flips whenever the new count is a
                        // multiple of 4.
                        if (!isExpired[idx] && dirty[idx]) {
                            int slot;
                            boolean[] flagArray;
                            if (counterX[idx]++ >= GameLogic.evadeLimit) {
                                // Expiry stops the countdown and leaves blinkOn and flagN off.
                                isExpired[idx] = true;
                                dirty[idx] = false;
                                counterX[idx] = 0;
                                GameLogic.blinkOn[idx] = false;
                                flagArray = GameLogic.flagN;
                                slot = idx;
                                flagArray[slot] = false;
                            } else if (counterX[idx] % 4 == 0) {
                                flagArray = GameLogic.blinkOn;
                                slot = idx;
                                flagArray[slot] = !GameLogic.blinkOn[idx];
                            }
                        }
                        // Eases currentDelay toward delay through Screen.approach, and skips the
                        // call once they match.
                        if (GameLogic.currentDelay[idx] != GameLogic.delay[idx]) {
                            GameLogic.currentDelay[idx] = Screen.approach(GameLogic.currentDelay[idx], GameLogic.delay[idx]);
                        }
                        // Movement runs only for types 3 to 6 or slots flagged active2, and only
                        // on updating frames, so canAct is always true inside.
                        if ((GameLogic.entityType[idx] == 3 || GameLogic.entityType[idx] == 4 || GameLogic.entityType[idx] == 5 || GameLogic.entityType[idx] == 6 || GameLogic.active2[idx]) && doUpdate) {
                            boolean canAct = doUpdate;
                            int slot = idx;
                            // A slot moves only if it is type 6, has a route whose first entry is
                            // not -1, or is flagged active2. targetSlot is an entity id: the
                            // player when chasing under an alert, when active2 or with no route,
                            // otherwise the current waypoint.
                            if (GameLogic.entityType[slot] == 6 || GameLogic.activeRoute[slot][0] != -1 || GameLogic.active2[slot]) {
                                short targetId = activeIds[slot];
                                int targetSlot;
                                if (GameLogic.entityType[slot] == 6 && Screen.alertMode != -1) {
                                    Screen.pursuitActive = true;
                                    targetSlot = 0;
                                } else if (GameLogic.active2[slot] || GameLogic.activeRoute[slot][0] == -1) {
                                    targetSlot = 0;
                                } else {
                                    targetSlot = GameLogic.activeRoute[slot][GameLogic.recordSlots[slot]];
                                }
                                // Clearing the low 15 bits compares positions in 32768-unit cells.
                                // Arrival means the same x cell and a y cell difference below
                                // 65535, or the reverse. Masked values are multiples of 32768, so
                                // that allows a difference of 0 or 32768, meaning the same or a
                                // neighbouring cell on one axis.
                                int maxDist = 65535;
                                if ((GameLogic.posX[targetId] & 0xFFFF8000) == (GameLogic.posX[targetSlot] & 0xFFFF8000) && Math.abs((GameLogic.posY[targetId] & 0xFFFF8000) - (GameLogic.posY[targetSlot] & 0xFFFF8000)) < maxDist || (GameLogic.posY[targetId] & 0xFFFF8000) == (GameLogic.posY[targetSlot] & 0xFFFF8000) && Math.abs((GameLogic.posX[targetId] & 0xFFFF8000) - (GameLogic.posX[targetSlot] & 0xFFFF8000)) < maxDist) {
                                    // waypoint reached: wait, then advance along the route
                                    if (GameLogic.fireCooldown[slot]++ == GameLogic.radius[targetSlot]) {
                                        GameLogic.fireCooldown[slot] = 0;
                                        switch (GameLogic.entityType[slot]) {
                                            case 3: {
                                                // Looping route: after the last waypoint the index
                                                // returns to 0.
                                                if (++GameLogic.recordSlots[slot] == GameLogic.activeRoute[slot].length) {
                                                    GameLogic.recordSlots[slot] = 0;
                                                }
                                                break;
                                            }
                                            case 4: {
                                                // Back-and-forth route: patrolDirection flips at
                                                // either end, so with three waypoints the index runs
                                                // 0, 1, 2, 1, 0, 1 and so on.
                                                if (GameLogic.recordSlots[slot] == GameLogic.activeRoute[slot].length - 1) {
                                                    GameLogic.patrolDirection[slot] = -1;
                                                } else if (GameLogic.recordSlots[slot] == 0) {
                                                    GameLogic.patrolDirection[slot] = 1;
                                                }
                                                GameLogic.recordSlots[slot] += GameLogic.patrolDirection[slot];
                                                break;
                                            }
                                            case 5: {
                                                // One-way route: at the end the slot becomes type 1
                                                // and rests on the last waypoint. The movement block
                                                // then no longer runs for it unless active2 is set.
                                                if (++GameLogic.recordSlots[slot] == GameLogic.activeRoute[slot].length) {
                                                    GameLogic.entityType[slot] = 1;
                                                    GameLogic.recordSlots[slot] = GameLogic.activeRoute[slot].length - 1;
                                                }
                                                break;
                                            }
                                            // Type 6 and active2 slots have no route index to
                                            // advance.
                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    int dx = 0;
                                    int dy = 0;
                                    // Chase steering. colorTable counts down every tick, while
                                    // itemRows is post-decremented, so a new decision happens once
                                    // its old value is below 0.
                                    if (GameLogic.entityType[slot] == 6 && canAct) {
                                        GameLogic.colorTable[slot]--;
                                        if (GameLogic.itemRows[slot]-- < 0) {
                                            // heading turns to face the player at every decision,
                                            // but itemIndexes, which drives the actual motion, can
                                            // be set differently below.
                                            int targetDir = Screen.direction(GameLogic.posX[targetId], GameLogic.posY[targetId], GameLogic.posX[0], GameLogic.posY[0], 1);
                                            GameLogic.heading[slot] = (short) targetDir;
                                            // A damage 2 slot decides only while not attacking,
                                            // not shielded, and with colorTable at or below zero.
                                            if (GameLogic.damage[slot] == 2 && !GameLogic.attacking[slot] && !GameLogic.isShielded[slot] && GameLogic.colorTable[slot] <= 0) {
                                                int absDx = Math.abs(GameLogic.posX[targetId] - GameLogic.posX[0]);
                                                int absDy = Math.abs(GameLogic.posY[targetId] - GameLogic.posY[0]);
                                                // With s = radius[0] + radius[targetId], shift binds
                                                // looser than plus, so the outer bound is 4s. For s
                                                // of 1000: both axes in (1000, 4000] approach with a
                                                // 24 to 95 tick hold, both within 1000 set flagJ
                                                // with an 8 to 31 tick hold, otherwise approach with
                                                // jitter. These ranges assume Screen.random() is not
                                                // negative.
                                                if (absDx <= GameLogic.radius[0] + GameLogic.radius[targetId] << 2 && absDx > GameLogic.radius[0] + GameLogic.radius[targetId] && absDy <= GameLogic.radius[0] + GameLogic.radius[targetId] << 2 && absDy > GameLogic.radius[0] + GameLogic.radius[targetId]) {
                                                    GameLogic.climbFlags[slot] = false;
                                                    GameLogic.flagJ[slot] = false;
                                                    GameLogic.itemRows[slot] = (short) (Screen.random() % 72 + 24);
                                                    GameLogic.itemIndexes[slot] = (short) targetDir;
                                                    GameLogic.heading[slot] = GameLogic.itemIndexes[slot];
                                                    if (GameLogic.heading[slot] > 7) {
                                                        GameLogic.heading[slot] -= 7;
                                                    }
                                                    if (GameLogic.heading[slot] < 0) {
                                                        GameLogic.heading[slot] += 7;
                                                    }
                                                } else if (absDx <= GameLogic.radius[0] + GameLogic.radius[targetId] && absDy <= GameLogic.radius[0] + GameLogic.radius[targetId]) {
                                                    GameLogic.climbFlags[slot] = false;
                                                    GameLogic.flagJ[slot] = true;
                                                    GameLogic.itemRows[slot] = (short) (Screen.random() % 24 + 8);
                                                    GameLogic.itemIndexes[slot] = (short) targetDir;
                                                } else {
                                                    GameLogic.climbFlags[slot] = false;
                                                    GameLogic.itemRows[slot] = (short) (Screen.random() % 24 + 8);
                                                    GameLogic.flagJ[slot] = false;
                                                    // Screen.random() % 3 - 1 is -1, 0 or 1 for a
                                                    // non-negative random value, so the approach wobbles
                                                    // by at most one direction step.
                                                    GameLogic.itemIndexes[slot] = (short) (targetDir + Screen.random() % 3 - 1);
                                                }
                                            }
                                            // A damage 0 slot retreats only when very close:
                                            // within half the player's radius plus its own radius.
                                            // targetDir + 4 points four direction steps away from
                                            // the player direction.
                                            if (GameLogic.damage[slot] == 0) {
                                                if (Math.abs(GameLogic.posX[targetId] - GameLogic.posX[0]) <= (GameLogic.radius[0] >> 1) + GameLogic.radius[targetId] && Math.abs(GameLogic.posY[targetId] - GameLogic.posY[0]) <= (GameLogic.radius[0] >> 1) + GameLogic.radius[targetId]) {
                                                    GameLogic.climbFlags[slot] = true;
                                                    GameLogic.itemIndexes[slot] = (short) (targetDir + 4);
                                                    GameLogic.itemRows[slot] = (short) (Screen.random() % 24 + 8);
                                                } else {
                                                    GameLogic.climbFlags[slot] = false;
                                                    GameLogic.itemRows[slot] = (short) (Screen.random() % 24 + 8);
                                                    GameLogic.itemIndexes[slot] = (short) targetDir;
                                                }
                                            }
                                            // A damage 1 slot keeps its distance. Within three
                                            // times the summed radii on both axes it retreats with
                                            // a long hold, otherwise it approaches with jitter.
                                            if (GameLogic.damage[slot] == 1) {
                                                if (Math.abs(GameLogic.posX[targetId] - GameLogic.posX[0]) <= (GameLogic.radius[0] + GameLogic.radius[targetId]) * 3 && Math.abs(GameLogic.posY[targetId] - GameLogic.posY[0]) <= (GameLogic.radius[0] + GameLogic.radius[targetId]) * 3) {
                                                    GameLogic.climbFlags[slot] = true;
                                                    GameLogic.itemIndexes[slot] = (short) (targetDir + 4);
                                                    GameLogic.itemRows[slot] = (short) (Screen.random() % 72 + 24);
                                                } else {
                                                    GameLogic.climbFlags[slot] = false;
                                                    GameLogic.itemRows[slot] = (short) (Screen.random() % 24 + 8);
                                                    GameLogic.itemIndexes[slot] = (short) (targetDir + Screen.random() % 3 - 1);
                                                }
                                            }
                                            if (GameLogic.itemIndexes[slot] > 7) {
                                                GameLogic.itemIndexes[slot] -= 7;
                                            }
                                            if (GameLogic.itemIndexes[slot] < 0) {
                                                GameLogic.itemIndexes[slot] += 7;
                                            }
                                        }
                                        // Step tables by state. damage 0 moves 1.5 times the base
                                        // table, so an entry of 400 gives 400 + 200 = 600 per
                                        // tick. damage 2 stands still while attacking.
                                        if (GameLogic.active2[slot]) {
                                            dx = GameLogic.dirYWide[GameLogic.itemIndexes[slot]];
                                            dy = GameLogic.dirXWideAlt[GameLogic.itemIndexes[slot]];
                                        } else if (GameLogic.damage[slot] == 0) {
                                            dx = GameLogic.dirYAlt[GameLogic.itemIndexes[slot]] + (GameLogic.dirYAlt[GameLogic.itemIndexes[slot]] >> 1);
                                            dy = GameLogic.dirXWide[GameLogic.itemIndexes[slot]] + (GameLogic.dirXWide[GameLogic.itemIndexes[slot]] >> 1);
                                        } else if (GameLogic.damage[slot] == 2) {
                                            if (!GameLogic.attacking[slot]) {
                                                dx = GameLogic.dirYAlt[GameLogic.itemIndexes[slot]];
                                                dy = GameLogic.dirXWide[GameLogic.itemIndexes[slot]];
                                            } else {
                                                dx = 0;
                                                dy = 0;
                                            }
                                        } else {
                                            dx = GameLogic.dirYAlt[GameLogic.itemIndexes[slot]];
                                            dy = GameLogic.dirXWide[GameLogic.itemIndexes[slot]];
                                        }
                                    } else {
                                        // Route followers re-aim only periodically. stage is
                                        // post-incremented, so with bossTimer 10 the heading is
                                        // refreshed every 11 ticks.
                                        if (GameLogic.stage[slot]++ >= bossTimer) {
                                            GameLogic.stage[slot] = 0;
                                            GameLogic.heading[slot] = (short) Screen.direction(GameLogic.posX[targetId], GameLogic.posY[targetId], GameLogic.posX[targetSlot], GameLogic.posY[targetSlot], 1);
                                        }
                                        // The entity moves only while its dirtyFlags entry is set,
                                        // otherwise dx and dy stay 0. active2 slots use the wide
                                        // tables.
                                        if (GameLogic.dirtyFlags[targetId]) {
                                            if (GameLogic.active2[slot]) {
                                                dx = GameLogic.dirYWide[GameLogic.heading[slot]];
                                                dy = GameLogic.dirXWideAlt[GameLogic.heading[slot]];
                                                if (GameLogic.entityType[slot] == 6) {
                                                    dx = GameLogic.dirYAlt[GameLogic.heading[slot]];
                                                    dy = GameLogic.dirXWide[GameLogic.heading[slot]];
                                                }
                                            } else {
                                                dx = GameLogic.dirDeltaX[GameLogic.heading[slot]];
                                                dy = GameLogic.dirDeltaY[GameLogic.heading[slot]];
                                            }
                                        }
                                    }
                                    // targetId here is the moving entity's own id, so the step is
                                    // applied to the slot's position, not to its target.
                                    GameLogic.posX[targetId] += dx;
                                    GameLogic.posY[targetId] += dy;
                                    // step animation advances only when the coarse position changed
                                    if ((GameLogic.prevX[targetId] & 0xFFF000) != (GameLogic.posX[targetId] & 0xFFF000) || (GameLogic.prevY[targetId] & 0xFFF000) != (GameLogic.posY[targetId] & 0xFFF000)) {
                                        // stepFrame counts down for a backing-off chaser and up
                                        // otherwise. A move that leaves the 0xFFFF00 bits
                                        // unchanged counts only on even Screen.tickCount, which
                                        // halves the animation rate for small steps.
                                        if (GameLogic.climbFlags[slot] && GameLogic.entityType[slot] == 6) {
                                            if ((GameLogic.prevX[targetId] & 0xFFFF00) == (GameLogic.posX[targetId] & 0xFFFF00) && (GameLogic.prevY[targetId] & 0xFFFF00) == (GameLogic.posY[targetId] & 0xFFFF00)) {
                                                if (Screen.tickCount % 2 == 0) {
                                                    GameLogic.stepFrame[slot]--;
                                                }
                                            } else {
                                                GameLogic.stepFrame[slot]--;
                                            }
                                            // A step effect is added at frame 0 and at the middle
                                            // frame, for example indices 0 and 4 with eight step
                                            // frames, at the entity's projected position.
                                            int half = Screen.stepFrames.length >> 1;
                                            if (GameLogic.stepFrame[slot] == 0 || GameLogic.stepFrame[slot] == half) {
                                                Screen.addStepEffect(GameLogic.projectX(GameLogic.posX[targetId], GameLogic.posY[targetId]), GameLogic.projectY(GameLogic.posX[targetId], GameLogic.posY[targetId], GameLogic.posZ[targetId]));
                                            }
                                        } else if ((GameLogic.prevX[targetId] & 0xFFFF00) == (GameLogic.posX[targetId] & 0xFFFF00) && (GameLogic.prevY[targetId] & 0xFFFF00) == (GameLogic.posY[targetId] & 0xFFFF00)) {
                                            if (Screen.tickCount % 2 == 0) {
                                                GameLogic.stepFrame[slot]++;
                                            }
                                        } else {
                                            GameLogic.stepFrame[slot]++;
                                        }
                                        // Wraps stepFrame into 0 to stepFrames.length - 1 in
                                        // either direction.
                                        if (GameLogic.stepFrame[slot] < 0) {
                                            GameLogic.stepFrame[slot] = Screen.stepFrames.length - 1;
                                        }
                                        if (GameLogic.stepFrame[slot] >= Screen.stepFrames.length) {
                                            GameLogic.stepFrame[slot] = 0;
                                        }
                                    }
                                }
                            }
                        }
                        // alive is recomputed every frame and is true only for type 1 slots
                        // without active2.
                        if (GameLogic.entityType[idx] == 1 && !GameLogic.active2[idx]) {
                            GameLogic.alive[idx] = true;
                        } else {
                            GameLogic.alive[idx] = false;
                        }
                        // Sensing runs for every type except 0 and 2. phaseTimer and delayTarget
                        // advance every frame, and tick then gates the checks: damage 1 every 5th
                        // frame, damage 0 every 2nd, and damage 2 every 2nd with flagJ or every
                        // 3rd frame of delayTarget without it.
                        if (GameLogic.entityType[idx] != 2 && GameLogic.entityType[idx] != 0) {
                            int tick = 0;
                            GameLogic.phaseTimer[idx]++;
                            GameLogic.delayTarget[idx]++;
                            if (GameLogic.damage[idx] == 1 && GameLogic.phaseTimer[idx] % 5 == 0) {
                                tick = 1;
                            }
                            if (GameLogic.damage[idx] == 0 && GameLogic.phaseTimer[idx] % 2 == 0) {
                                tick = 1;
                            }
                            if (GameLogic.damage[idx] == 2 && !GameLogic.flagJ[idx] && GameLogic.delayTarget[idx] % 3 == 0) {
                                tick = 1;
                            }
                            if (GameLogic.damage[idx] == 2 && GameLogic.flagJ[idx] && GameLogic.phaseTimer[idx] % 2 == 0) {
                                tick = 1;
                            }
                            if (tick != 0) {
                                short targetId = activeIds[idx];
                                int targetDir;
                                int turn;
                                // turn needed to face the player, wrapped to -4..4
                                if ((turn = (targetDir = Screen.direction(GameLogic.posX[targetId], GameLogic.posY[targetId], GameLogic.posX[0], GameLogic.posY[0], 1)) - GameLogic.heading[idx]) > 4) {
                                    // For example, targetDir 1 and heading 7 give -6, which
                                    // becomes 2.
                                    turn -= 8;
                                }
                                if (turn < -4) {
                                    turn += 8;
                                }
                                int absDx = Math.abs(GameLogic.posX[targetId] - GameLogic.posX[0]);
                                int absDy = Math.abs(GameLogic.posY[targetId] - GameLogic.posY[0]);
                                // range reduces detectRange by the bonus for Screen.itemLevel[9].
                                // far is 1.75 times range using shifts, so a range of 40000 gives
                                // 40000 + 20000 + 10000 = 70000.
                                int range = detectRange - Screen.rangeBonus[Screen.itemLevel[9]];
                                int near = range;
                                int far = range + (range >> 1) + (near >> 2);
                                // When heading already equals the player direction and alertMode
                                // is not 3, a player close enough triggers startStun. A hidden
                                // player must instead be inside detectRange on both axes.
                                if (Math.abs(turn) == 0 && Screen.alertMode != 3) {
                                    if (Screen.hidden) {
                                        if (absDx < detectRange && absDy < detectRange) {
                                            GameLogic.startStun(idx);
                                        }
                                    } else if (absDx < far && absDy < far) {
                                        GameLogic.startStun(idx);
                                    }
                                }
                                // Any non-zero turn with the player inside near switches the slot
                                // to type 6. near is divided by 5 when the player is hidden, so
                                // 40000 becomes 8000. The previous type is saved only if it is not
                                // already 6, so repeats keep the type to restore. A positive ammo
                                // value fires its effect on every such tick.
                                if (Math.abs(turn) >= 1 && Screen.alertMode != 3) {
                                    int inRange = 0;
                                    if (Screen.hidden) {
                                        if (absDx < near / 5 && absDy < near / 5) {
                                            inRange = 1;
                                        }
                                    } else if (absDx < near && absDy < near) {
                                        inRange = 1;
                                    }
                                    if (inRange != 0) {
                                        if (GameLogic.entityType[idx] != 6) {
                                            GameLogic.prevType[idx] = GameLogic.entityType[idx];
                                        }
                                        GameLogic.entityType[idx] = 6;
                                        GameLogic.dirty[idx] = true;
                                        GameLogic.active2[idx] = false;
                                        if (GameLogic.ammo[idx] > 0) {
                                            Screen.triggerEffect(GameLogic.ammo[idx] & 0x7F);
                                        }
                                    }
                                }
                                // too far away: give up the chase and resume the previous behaviour
                                int outOfRange = 0;
                                // Chasers give up only beyond 393216 on an axis, others beyond
                                // detectRange. Restoring needs a saved type, and it resets the
                                // expiry countdown with blinkOn on.
                                if (GameLogic.entityType[idx] == 6) {
                                    if (absDx > 393216 || absDy > 393216) {
                                        outOfRange = 1;
                                    }
                                } else if (absDx > detectRange || absDy > detectRange) {
                                    outOfRange = 1;
                                }
                                if (outOfRange != 0 && GameLogic.prevType[idx] != -1) {
                                    GameLogic.entityType[idx] = GameLogic.prevType[idx];
                                    GameLogic.prevType[idx] = -1;
                                    GameLogic.isExpired[idx] = false;
                                    GameLogic.dirty[idx] = false;
                                    GameLogic.counterX[idx] = 0;
                                    GameLogic.blinkOn[idx] = true;
                                }
                                // Per-variant animation while chasing. Each index first climbs to
                                // its wind-up frame (5, 3 or 1) and continues past it only while
                                // the matching attack flag is set.
                                if (GameLogic.entityType[idx] == 6 && doUpdate) {
                                    if (GameLogic.damage[idx] == 1 && GameLogic.stepIndexW[idx] < GameLogic.idxS.length - 1) {
                                        GameLogic.stepIndexW[idx]++;
                                    }
                                    if (GameLogic.damage[idx] == 2 && !GameLogic.flagJ[idx]) {
                                        if (GameLogic.stepIndexA[idx] < 5) {
                                            GameLogic.stepIndexA[idx]++;
                                        } else if (GameLogic.attacking[idx] && GameLogic.stepIndexA[idx] < GameLogic.indexSeq.length - 1) {
                                            GameLogic.stepIndexA[idx]++;
                                            if (GameLogic.stepIndexA[idx] >= GameLogic.indexSeq.length - 1) {
                                                GameLogic.attacking[idx] = false;
                                                GameLogic.isShielded[idx] = false;
                                                GameLogic.stepIndexA[idx] = 0;
                                                GameLogic.colorTable[idx] = 24;
                                                GameLogic.itemIndexes[idx] = (short) (targetDir - 4);
                                                GameLogic.heading[idx] = (short) (targetDir - 4);
                                                if (GameLogic.heading[idx] > 7) {
                                                    GameLogic.heading[idx] -= 7;
                                                }
                                                if (GameLogic.heading[idx] < 0) {
                                                    GameLogic.heading[idx] += 7;
                                                }
                                                if (GameLogic.itemIndexes[idx] > 7) {
                                                    GameLogic.itemIndexes[idx] -= 7;
                                                }
                                                if (GameLogic.itemIndexes[idx] < 0) {
                                                    GameLogic.itemIndexes[idx] += 7;
                                                }
                                            }
                                        }
                                    } else if (GameLogic.damage[idx] == 2 && GameLogic.flagJ[idx]) {
                                        if (GameLogic.stepIndexB[idx] < 3) {
                                            GameLogic.stepIndexB[idx]++;
                                        } else if (GameLogic.isShielded[idx] && GameLogic.stepIndexB[idx] < GameLogic.cycleSeq.length - 1) {
                                            GameLogic.stepIndexB[idx]++;
                                            if (GameLogic.stepIndexB[idx] >= GameLogic.cycleSeq.length - 1) {
                                                GameLogic.attacking[idx] = false;
                                                GameLogic.isShielded[idx] = false;
                                                GameLogic.stepIndexB[idx] = 0;
                                            }
                                        }
                                    } else if (GameLogic.damage[idx] == 0) {
                                        if (GameLogic.stepIndexC[idx] < 1) {
                                            GameLogic.stepIndexC[idx]++;
                                        } else if (GameLogic.hitFlags[idx] && GameLogic.stepIndexC[idx] < GameLogic.bounceSeq.length - 1) {
                                            GameLogic.stepIndexC[idx]++;
                                            GameLogic.phaseTimer[idx] = 1;
                                            if (GameLogic.stepIndexC[idx] >= GameLogic.bounceSeq.length - 1) {
                                                GameLogic.hitFlags[idx] = false;
                                                GameLogic.stepIndexC[idx] = 0;
                                            }
                                        }
                                    }
                                    // With no alert, the saved type is restored here, but
                                    // prevType keeps its value.
                                    if (Screen.alertMode == -1 && GameLogic.prevType[idx] != -1) {
                                        GameLogic.entityType[idx] = GameLogic.prevType[idx];
                                    } else if (Screen.alertMode != 3) {
                                        // decide whether to start an attack this tick
                                        if (GameLogic.damage[idx] == 1 && GameLogic.phaseTimer[idx] % 50 == 0) {
                                            int minDist = 49152;
                                            if (absDx >= minDist && absDy >= minDist) {
                                                GameLogic.swing[idx] = true;
                                                GameLogic.phaseTimer[idx] = 1;
                                                GameLogic.delayTarget[idx] = 1;
                                                GameLogic.stepIndexW[idx] = 0;
                                                GameLogic.stepIndexA[idx] = 0;
                                            }
                                        } else if (GameLogic.damage[idx] == 2 && GameLogic.flagJ[idx] && GameLogic.phaseTimer[idx] % 48 == 0) {
                                            if (!GameLogic.isShielded[idx]) {
                                                GameLogic.swing[idx] = true;
                                                GameLogic.phaseTimer[idx] = 1;
                                                GameLogic.delayTarget[idx] = 1;
                                                GameLogic.stepIndexW[idx] = 0;
                                                GameLogic.stepIndexA[idx] = 0;
                                                GameLogic.stepIndexB[idx] = 0;
                                            }
                                        } else if (GameLogic.damage[idx] == 2 && !GameLogic.flagJ[idx] && GameLogic.delayTarget[idx] % 87 == 0) {
                                            if (!GameLogic.attacking[idx]) {
                                                // Snaps heading to the chosen chase direction before
                                                // the wind-up.
                                                if (GameLogic.heading[idx] != GameLogic.itemIndexes[idx]) {
                                                    GameLogic.heading[idx] = GameLogic.itemIndexes[idx];
                                                }
                                                GameLogic.swing[idx] = true;
                                                GameLogic.phaseTimer[idx] = 1;
                                                GameLogic.delayTarget[idx] = 1;
                                                GameLogic.stepIndexW[idx] = 0;
                                                GameLogic.stepIndexA[idx] = 0;
                                                GameLogic.stepIndexB[idx] = 0;
                                            }
                                        } else if (GameLogic.damage[idx] == 0 && GameLogic.phaseTimer[idx] % 20 == 0 && !GameLogic.hitFlags[idx]
                                                && Math.abs(GameLogic.posX[targetId] - GameLogic.posX[0]) <= (GameLogic.radius[0] << 1) + GameLogic.radius[targetId]
                                                && Math.abs(GameLogic.posY[targetId] - GameLogic.posY[0]) <= (GameLogic.radius[0] << 1) + GameLogic.radius[targetId]) {
                                            GameLogic.swing[idx] = true;
                                            GameLogic.phaseTimer[idx] = 1;
                                            GameLogic.delayTarget[idx] = 1;
                                            GameLogic.stepIndexW[idx] = 0;
                                            GameLogic.stepIndexA[idx] = 0;
                                        }
                                        // Shots launch once the wind-up index is reached. Every
                                        // shot starts and aims 90000 above the shooter's and the
                                        // player's z.
                                        if (GameLogic.swing[idx] && GameLogic.damage[idx] == 1) {
                                            if (GameLogic.stepIndexW[idx] >= 4) {
                                                GameLogic.swing[idx] = false;
                                                Screen.signalHeavyShot();
                                                GameLogic.spawnProjectile(100, targetId, GameLogic.posX[targetId], GameLogic.posY[targetId], GameLogic.posZ[targetId] + 90000, GameLogic.posX[0], GameLogic.posY[0],
                                                        GameLogic.posZ[0] + 90000);
                                            }
                                        } else if (GameLogic.swing[idx] && GameLogic.damage[idx] == 2) {
                                            // The flagJ volley is three shots, at the player and
                                            // 32768 to either side in x. isShielded then carries
                                            // stepIndexB through cycleSeq.
                                            if (GameLogic.flagJ[idx]) {
                                                if (GameLogic.stepIndexB[idx] >= 3) {
                                                    GameLogic.swing[idx] = false;
                                                    GameLogic.isShielded[idx] = true;
                                                    GameLogic.attacking[idx] = false;
                                                    GameLogic.spawnProjectile(102, targetId, GameLogic.posX[targetId], GameLogic.posY[targetId], GameLogic.posZ[targetId] + 90000, GameLogic.posX[0], GameLogic.posY[0],
                                                            GameLogic.posZ[0] + 90000);
                                                    GameLogic.spawnProjectile(102, targetId, GameLogic.posX[targetId], GameLogic.posY[targetId], GameLogic.posZ[targetId] + 90000, GameLogic.posX[0] - 32768,
                                                            GameLogic.posY[0], GameLogic.posZ[0] + 90000);
                                                    GameLogic.spawnProjectile(102, targetId, GameLogic.posX[targetId], GameLogic.posY[targetId], GameLogic.posZ[targetId] + 90000, GameLogic.posX[0] + 32768,
                                                            GameLogic.posY[0], GameLogic.posZ[0] + 90000);
                                                }
                                            } else if (GameLogic.stepIndexA[idx] >= 5) {
                                                GameLogic.swing[idx] = false;
                                                GameLogic.isShielded[idx] = false;
                                                GameLogic.attacking[idx] = true;
                                                GameLogic.spawnProjectile(7, targetId, GameLogic.posX[targetId], GameLogic.posY[targetId], GameLogic.posZ[targetId] + 90000, GameLogic.posX[0], GameLogic.posY[0],
                                                        GameLogic.posZ[0] + 90000);
                                            }
                                        } else if (GameLogic.swing[idx] && GameLogic.damage[idx] == 0 && GameLogic.stepIndexC[idx] >= 1) {
                                            // A spread of three shots. hitFlags then drives
                                            // stepIndexC through bounceSeq and blocks a new
                                            // trigger until it clears.
                                            GameLogic.swing[idx] = false;
                                            GameLogic.hitFlags[idx] = true;
                                            Screen.signalSpreadShot();
                                            GameLogic.spawnProjectile(101, targetId, GameLogic.posX[targetId], GameLogic.posY[targetId], GameLogic.posZ[targetId] + 90000, GameLogic.posX[0], GameLogic.posY[0],
                                                    GameLogic.posZ[0] + 90000);
                                            GameLogic.spawnProjectile(101, targetId, GameLogic.posX[targetId], GameLogic.posY[targetId], GameLogic.posZ[targetId] + 90000, GameLogic.posX[0] - 32768, GameLogic.posY[0],
                                                    GameLogic.posZ[0] + 90000);
                                            GameLogic.spawnProjectile(101, targetId, GameLogic.posX[targetId], GameLogic.posY[targetId], GameLogic.posZ[targetId] + 90000, GameLogic.posX[0] + 32768, GameLogic.posY[0],
                                                    GameLogic.posZ[0] + 90000);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // count rises once per call, whatever doUpdate is.
        ++count;
    }

}
