/*
 * Simulates and draws projectiles ("shots") and timed effect actors. It also runs a route
 * direction timer and plays proximity- or delay-triggered sound cues, all using public parallel
 * arrays indexed by actor slot. updateActors moves each live shot (height above zero) under
 * gravity, retires it by age, by a blocking tile or by landing, and hit-tests it against actor
 * boxes. Hits go through fireShot to Screen damage calls. Effect slots are fixed actor indices
 * collected by initEffectSlots, which must run before spawnEffect, updateEffects, drawEffects or
 * indexOfEffect. Horizontal shot coordinates are shifted right by 16 to get tile coordinates.
 */
package unnamed;

public final class GameLogic {
    private static int nodeX[];

    private static int nodeY[];

    private static int nodeZ[];

    private static int nodeCount;

    public static int offsetX;

    public static int offsetY;

    public static int flagMask = 2031616;

    private static int fixedStep = 524288;

    private static int nodeIndex;

    private static int cursorFrames[] = { 1, 2, 2, 2, 2, 2, 1, 2, 2 };

    private static int cursorSteps[] = { 1, 0, 0, 0, 0, 0 };

    private static int directionIndex[] = { 0, 1, 2, 3, 4, 0, 2, 3, 3 };

    private static int marginTable[] = { 18, 40, 0 };

    private static long lastTick;

    /**
     * The vertical pull on shot types 0–2 is this value doubled, 2000 per update, unless Screen's
     * target actor has flag 16. In that case a fixed 1200 is used instead.
     */
    private static int gravity = 1000;

    /**
     * Indexed as [0][shotType] to give the base damage of a player shot before the equipment and
     * combo terms are added.
     */
    public static final int[][] attackBase = new int[][]{ new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0} };

    /**
     * Element 0 is the combo threshold: at or above it, comboValue counts double in shot damage.
     */
    public static final int[] bonusTable = new int[]{400, 400, 400};

    /**
     * Rows are chosen by paletteIndex; columns 0, 1 and 2 are the colours of a shot's tail, middle
     * and head.
     */
    private static int paletteTable[][];

    /**
     * All shot arrays are parallel, and the length of shotX sets the number of shot slots. A slot
     * is live only while its shotZ is above zero; retiring a shot sets shotZ to 0 and usually
     * shotType to -1.
     */
    private static int shotX[];

    private static int shotY[];

    private static int shotZ[];

    private static int shotVelX[];

    private static int shotVelY[];

    private static int shotVelZ[];

    private static int shotType[];

    /**
     * The actor that fired the shot; updateActors never applies that shot to this actor.
     */
    private static int shotOwner[];

    /**
     * Incremented once per update while the shot is live; it drives the short life of types 4, 101
     * and 102 and the 150-update cap.
     */
    private static int shotAge[];

    /**
     * Counts advanceRoute calls since the last direction pick; it is reset to 0 after each pick.
     */
    private static int routeTimer;

    private static int routeInterval;

    private static int previousDirection;

    private static int currentDirection;

    /**
     * Actor slot whose offset from actor 0 steers the route; -1 stops advanceRoute from picking
     * directions.
     */
    public static int routeTarget;

    /**
     * These three tables are indexed by effect kind, not by effect slot.
     */
    private static int effectStartRadius[];

    private static int effectGrowth[];

    private static int effectMaxRadius[];

    /**
     * Maps each effect slot to the actor slot whose position, radius and active flag it drives.
     */
    private static short effectActorIds[];

    /**
     * Counts down once per update. It reaches -1 right after the trigger step, and negative values
     * mean the effect is in its expanding phase.
     */
    public static short effectTimers[];

    public static short effectKinds[];

    public static boolean effectFlags[];

    /**
     * Updates left before pendingCue plays; pendingCue holds a sound id, or -1 when nothing is
     * queued.
     */
    private static int cueDelay;

    private static int pendingCue;

    public static boolean paused;

    /**
     * Row 0 holds the minimum damage and the spread. A hit deals minimum + nextRandom() % spread,
     * so {10, 5} gives 10 to 14 when nextRandom is non-negative.
     */
    private static short damageRange100[][];

    private static short damageRange101[][];

    private static short damageRange102[][];

    private static int tileGrid[][];

    private static int objectGrid[][];

    /**
     * Number of actor slots scanned by the hit test and by checkProximity; slot 0 is handled as
     * the player.
     */
    public static int capacity;

    public static int posX[];

    public static int posY[];

    public static int posZ[];

    /**
     * Half the side of an actor's hit box on every axis, so the box spans position ± radius.
     */
    public static int radius[];

    public static int targetX[];

    public static int targetY[];

    public static int targetZ[];

    /**
     * Bit 1024 makes an actor hittable by shots, bit 16 selects the alternate hit side and damage
     * path, bit 16384 routes damage to showEffect, and bit 64 marks an effect slot.
     */
    public static int flags[];

    private static int actorHealth[];

    public static boolean active[];

    /**
     * Low 7 bits are a sound id, bit 128 enables playCue, and bits 8–15 name the actor slot that
     * checkProximity watches.
     */
    public static int triggerData[];

    public static int paletteIndex;

    public static void updateActors() {
        for (int index = 0; index < shotX.length; index++) {
            if (shotZ[index] > 0) {
                if (shotType[index] == 0 || shotType[index] == 1 || shotType[index] == 2) {
                    // Shots of types 0–2 arc downward; other types keep their vertical speed.
                    if (Screen.targetIndex == -1)
                        shotVelZ[index] -= gravity << 1;
                    else if ((flags[Screen.targetIndex] & 16) == 0)
                        shotVelZ[index] -= gravity << 1;
                    else
                        shotVelZ[index] -= 1200;
                }

                // Types 4, 101 and 102 are tested before the age increment. One spawned at age 0
                // therefore moves on two updates and is retired on the third.
                if (shotType[index] == 4 && shotAge[index] > 1) {
                    shotZ[index] = 0;
                    shotType[index] = -1;
                } else if (shotType[index] == 101 && shotAge[index] > 1) {
                    shotZ[index] = 0;
                    shotType[index] = -1;
                } else if (shotType[index] == 102 && shotAge[index] > 1) {
                    shotZ[index] = 0;
                    shotType[index] = -1;
                }

                // Every shot is retired after 150 live updates, whatever its type.
                if (++shotAge[index] > 150) {
                    shotZ[index] = 0;
                    shotType[index] = -1;
                }

                int tile;
                // A negative tile index is skipped; a tile with flag bit 1 stops the shot before
                // it moves.
                if ((tile = Screen.tileIndexAt(shotX[index] >> 16, shotY[index] >> 16)) >= 0 && (Screen.tileFlags[tile] & 1) > 0) {
                    shotZ[index] = 0;
                    shotType[index] = -1;
                }

                // Every retirement path above zeroes shotZ, so this guard keeps retired shots from
                // moving or hitting.
                if (shotZ[index] > 0) {
                    shotX[index] += shotVelX[index];
                    shotY[index] += shotVelY[index];
                    shotZ[index] += shotVelZ[index];
                    if (shotZ[index] >= 0 && shotZ[index] >= 0) {
                        int x = shotX[index];
                        int y = shotY[index];
                        int z = shotZ[index];
                        // first active hittable actor whose box (taller upwards) holds the shot
                        int hit = -1;
                        // The search stops at the first match in slot order, so overlapping actors
                        // are resolved by lower index. The box extends 80000 higher above the
                        // actor than below it, and all bounds are strict.
                        for (int actor = 0; actor < capacity; actor++)
                            if (active[actor] && (flags[actor] & 1024) > 0 && posX[actor] - radius[actor] < x && posX[actor] + radius[actor] > x
                                    && posY[actor] - radius[actor] < y && posY[actor] + radius[actor] > y && posZ[actor] - radius[actor] < z
                                    && posZ[actor] + radius[actor] + 80000 > z) {
                                hit = actor;
                                break;
                            }

                        // Excluding the owner stops a shot from hitting the actor that fired it on
                        // its first steps.
                        if (hit != shotOwner[index]) {
                            // Type 100 damages any actor that Screen.slotOf maps to a slot.
                            if (shotType[index] == 100 && Screen.slotOf(hit) != -1) {
                                Screen.spawnHit(0, projectX(shotX[index], shotY[index]), projectY(shotX[index], shotY[index],
                                        shotZ[index]));
                                shotZ[index] = 0;
                                Screen.damageActor(hit, damageRange100[0][0] + Screen.nextRandom() % damageRange100[0][1]);
                            }

                            // Types 100–102 hurt the player (slot 0) with their own damage ranges;
                            // each zeroes shotZ so the shot is spent.
                            if (shotType[index] == 100 && hit == 0) {
                                Screen.spawnHit(1, projectX(shotX[index], shotY[index]), projectY(shotX[index], shotY[index],
                                        shotZ[index]));
                                shotZ[index] = 0;
                                Screen.damagePlayer(damageRange100[0][0] + Screen.nextRandom() % damageRange100[0][1]);
                            }

                            if (shotType[index] == 101 && hit == 0) {
                                Screen.spawnHit(1, projectX(shotX[index], shotY[index]), projectY(shotX[index], shotY[index],
                                        shotZ[index]));
                                shotZ[index] = 0;
                                Screen.damagePlayer(damageRange101[0][0] + Screen.nextRandom() % damageRange101[0][1]);
                            } else if (shotType[index] == 102 && hit == 0) {
                                Screen.spawnHit(1, projectX(shotX[index], shotY[index]), projectY(shotX[index], shotY[index],
                                        shotZ[index]));
                                shotZ[index] = 0;
                                Screen.damagePlayer(damageRange102[0][0] + Screen.nextRandom() % damageRange102[0][1]);
                            }

                            // The remaining types are player shots; they apply only to a real hit
                            // that is neither the player nor a 100–102 shot.
                            if (hit != -1 && shotType[index] != 100 && shotType[index] != 101 && shotType[index] != 102 && hit != 0) {
                                switch (shotType[index]) {
                                case 0:
                                    int side = 0;
                                    if ((flags[hit] & 16) > 0)
                                        side = 1;
                                    Screen.spawnHit(side, projectX(shotX[index], shotY[index]), projectY(shotX[index],
                                            shotY[index], shotZ[index]));
                                    // Example: comboValue 400 with bonusTable[0] 400 adds 800
                                    // instead of 400 to the base plus spriteTable term.
                                    int combo = Screen.comboValue;
                                    if (Screen.comboValue >= bonusTable[0])
                                        combo = Screen.comboValue << 1;
                                    fireShot(hit, attackBase[0][shotType[index]] + Screen.spriteTable[Screen.indexTable[2]] + combo, shotType[index], index);
                                    break;
                                case 1:
                                    side = 0;
                                    if ((flags[hit] & 16) > 0)
                                        side = 1;
                                    Screen.spawnHit(side, projectX(shotX[index], shotY[index]), projectY(shotX[index],
                                            shotY[index], shotZ[index]));
                                    // Type 1 adds one beam mark, type 2 adds two marks offset on
                                    // either side of the impact.
                                    Screen.drawBeam(side, projectX(shotX[index], shotY[index]) - 1, projectY(shotX[index],
                                            shotY[index], shotZ[index]) + 1, 1);
                                    combo = Screen.comboValue;
                                    if (Screen.comboValue >= bonusTable[0])
                                        combo = Screen.comboValue << 1;
                                    fireShot(hit, attackBase[0][shotType[index]] + Screen.spriteTable[Screen.indexTable[2]] + combo, shotType[index], index);
                                    break;
                                case 2:
                                    side = 0;
                                    if ((flags[hit] & 16) > 0)
                                        side = 1;
                                    Screen.spawnHit(side, projectX(shotX[index], shotY[index]), projectY(shotX[index],
                                            shotY[index], shotZ[index]));
                                    Screen.drawBeam(side, projectX(shotX[index], shotY[index]) - 3, projectY(shotX[index],
                                            shotY[index], shotZ[index]) + 3, 3);
                                    Screen.drawBeam(side, projectX(shotX[index], shotY[index]) + 3, projectY(shotX[index],
                                            shotY[index], shotZ[index]) + 6, 6);
                                    combo = Screen.comboValue;
                                    if (Screen.comboValue >= bonusTable[0])
                                        combo = Screen.comboValue << 1;
                                    fireShot(hit, attackBase[0][shotType[index]] + Screen.spriteTable[Screen.indexTable[2]] + combo, shotType[index], index);
                                    break;
                                case 4:
                                    side = 0;
                                    if ((flags[hit] & 16) > 0)
                                        side = 1;
                                    Screen.spawnHit(side, projectX(shotX[index], shotY[index]), projectY(shotX[index],
                                            shotY[index], shotZ[index]));
                                    Screen.drawBeam(side, projectX(shotX[index], shotY[index]) - 3, projectY(shotX[index],
                                            shotY[index], shotZ[index]) + 3, 3);
                                    Screen.drawBeam(side, projectX(shotX[index], shotY[index]) + 3, projectY(shotX[index],
                                            shotY[index], shotZ[index]) + 6, 6);
                                    // Type 4 damage uses durationTable instead of spriteTable and
                                    // ignores the combo; while bossActive it becomes a flat 9999.
                                    int damage = attackBase[0][shotType[index]] + Screen.durationTable[Screen.indexTable[5]];
                                    if (Screen.bossActive)
                                        damage = 9999;
                                    fireShot(hit, damage, shotType[index], index);
                                    break;
                                default:
                                    Screen.spawnHit(0, projectX(shotX[index], shotY[index]), projectY(shotX[index], shotY[index],
                                            shotZ[index]));
                                    fireShot(hit, attackBase[0][shotType[index]], shotType[index], index);
                                    break;
                                }

                                // Zeroing the height retires the shot on hit even though its type
                                // is kept, because only shots with shotZ above zero are processed.
                                shotZ[index] = 0;
                            }
                        }
                    } else {
                        // the shot went below the ground
                        if (shotType[index] == 0 || shotType[index] == 1 || shotType[index] == 2 || shotType[index] == 100)
                            spawnParticle(1455 + Screen.nextRandom() % 3, projectX(shotX[index], shotY[index]) - 10, projectY(shotX[index],
                                    shotY[index], shotZ[index]) - 3);
                        // Ballistic and type 100 shots that land leave one of three consecutive
                        // particle ids picked at random; all landing shots are freed.
                        shotZ[index] = 0;
                        shotType[index] = -1;
                    }
                }
            }
        }
    }

    /**
     * Damage goes to the player when the target is slot 0 and the shooter has flag 16. Otherwise
     * it goes to applyDamage for flag-16 targets, showEffect for flag-16384 targets, and
     * damageActor for all others. shotOwner[shot] must be a valid actor slot because its flags are
     * read first.
     */
    private static void fireShot(int target, int damage, int type, int shot) {
        if (target == 0 && (flags[shotOwner[shot]] & 16) > 0) {
            Screen.damagePlayer(damage);
            return;
        }
        if ((flags[target] & 16) > 0) {
            if (shotOwner[shot] == 0) {
                applyDamage(target, damage, type);
                return;
            }
            applyDamage(target, damage, type);
            return;
        }
        if ((flags[target] & 16384) > 0) {
            Screen.showEffect(target, damage);
            return;
        }
        Screen.damageActor(target, damage);
    }

    /**
     * Each live shot other than types 4, 101 and 102 is drawn as a streak. The streak runs from
     * its current screen point back one full velocity step (tail) and one third of a step
     * (middle).
     */
    public static void drawOutlines() {
        for (int index = 0; index < shotX.length; index++)
            if (shotZ[index] > 0) {
                int headX = projectX(shotX[index], shotY[index]) - offsetX;
                int headY = projectY(shotX[index], shotY[index], shotZ[index]) - offsetY;
                if (shotType[index] != 4 && shotType[index] != 101 && shotType[index] != 102) {
                    int tailX = projectX(shotX[index] - shotVelX[index], shotY[index] - shotVelY[index]) - offsetX;
                    int tailY = projectY(shotX[index] - shotVelX[index], shotY[index] - shotVelY[index], shotZ[index] - shotVelZ[index])
                            - offsetY;
                    int midX = projectX(shotX[index] - shotVelX[index] / 3, shotY[index] - shotVelY[index] / 3) - offsetX;
                    int midY = projectY(shotX[index] - shotVelX[index] / 3, shotY[index] - shotVelY[index] / 3, shotZ[index]
                            - shotVelZ[index] / 3) - offsetY;
                    // Drawing three times, offset by one pixel diagonally either way, thickens the
                    // streak.
                    drawLayered(headX, headY, tailX, tailY, midX, midY);
                    drawLayered(headX + 1, headY + 1, tailX, tailY, midX, midY);
                    drawLayered(headX - 1, headY - 1, tailX, tailY, midX, midY);
                }
            }
    }

    /**
     * Drawing order sets the layering: the full tail first, then the shorter middle over it, and
     * the single head pixel last so it stays on top.
     */
    private static void drawLayered(int headX, int headY, int tailX, int tailY, int midX, int midY) {
        Screen.setColor(paletteTable[paletteIndex][0]);
        Screen.drawSegment(headX, headY, tailX, tailY);
        Screen.setColor(paletteTable[paletteIndex][1]);
        Screen.drawSegment(headX, headY, midX, midY);
        Screen.setColor(paletteTable[paletteIndex][2]);
        Screen.drawSegment(headX, headY, headX, headY);
    }

    /**
     * With routeInterval 1, advanceRoute picks a new direction on every call until something
     * changes the interval.
     */
    public static void resetState() {
        routeTimer = 0;
        previousDirection = 0;
        currentDirection = 0;
        routeTarget = 0;
        routeInterval = 1;
    }

    /**
     * Any target above zero turns on Screen.selecting; 0 or -1 clear it, and -1 also halts
     * advanceRoute.
     */
    public static void setSelection(int target) {
        routeTarget = target;
        routeTimer = 0;
        previousDirection = 0;
        currentDirection = 0;
        Screen.selecting = target > 0;
    }

    /**
     * The offset passed is actor 0 minus the target. The last direction goes along as
     * previousDirection so that pickDirection can take it into account.
     */
    public static void advanceRoute() {
        if (routeTarget != -1 && ++routeTimer >= routeInterval) {
            previousDirection = currentDirection;
            currentDirection = Screen.pickDirection(posX[0] - posX[routeTarget], posY[0] - posY[routeTarget], previousDirection);
            routeTimer = 0;
        }

    }

    /**
     * For each effect slot whose actor is active, this first handles the one-time trigger when the
     * timer passes zero. It then runs the growth phase while the timer is negative and finally
     * removes the effect on blocked ground.
     */
    public static void updateEffects() {
        for (int index = 0; index < effectActorIds.length; index++)
            if (active[effectActorIds[index]]) {
                // Kind 4 triggers at once when its actor is within 1000 of the ground.
                if (effectKinds[index] == 4 && posZ[effectActorIds[index]] < 1000 && effectTimers[index] > 0)
                    effectTimers[index] = 0;

                // The post-decrement makes this true exactly once: timer 3 triggers on the fourth
                // update and is then -1.
                if (effectTimers[index]-- == 0) {
                    actorHealth[effectActorIds[index]] = 1;
                    if (effectKinds[index] != 0) {
                        if (effectKinds[index] != 4)
                            Screen.spawnHit(3, projectX(posX[effectActorIds[index]], posY[effectActorIds[index]]), projectY(posX[effectActorIds[index]],
                                    posY[effectActorIds[index]], posZ[effectActorIds[index]]));

                        if (effectKinds[index] == 4) {
                            spawnTrail(posX[effectActorIds[index]], posY[effectActorIds[index]], posZ[effectActorIds[index]], 0);
                            addShake(5);
                        }
                    }
                }

                // In the expanding phase the actor is snapped to its target point each update and
                // its radius grows by the kind's step. Example with start 10, step 4, max 30: 14,
                // 18, 22, 26, then 30 exceeds 26 and the actor is deactivated.
                if (effectTimers[index] < 0) {
                    posX[effectActorIds[index]] = targetX[effectActorIds[index]];
                    posY[effectActorIds[index]] = targetY[effectActorIds[index]];
                    posZ[effectActorIds[index]] = targetZ[effectActorIds[index]];
                    radius[effectActorIds[index]] += effectGrowth[effectKinds[index]];
                    if (radius[effectActorIds[index]] > effectStartRadius[effectKinds[index]]) {
                        if (radius[effectActorIds[index]] > effectMaxRadius[effectKinds[index]] - effectGrowth[effectKinds[index]]) {
                            radius[effectActorIds[index]] = 1;
                            active[effectActorIds[index]] = false;
                        }

                        // Non-zero kinds leave a particle on every growth step past the start
                        // radius, including the step that ends the effect.
                        if (effectKinds[index] != 0)
                            spawnParticle(1454, projectX(posX[effectActorIds[index]], posY[effectActorIds[index]]), projectY(posX[effectActorIds[index]],
                                    posY[effectActorIds[index]], posZ[effectActorIds[index]]));
                    }
                }

                // Landing on a tile that isBlocked reports for type 4, below height 10000, ends
                // the effect whatever its phase.
                if (isBlocked(posX[effectActorIds[index]], posY[effectActorIds[index]], 4) && posZ[effectActorIds[index]] < 10000) {
                    radius[effectActorIds[index]] = 1;
                    active[effectActorIds[index]] = false;
                }
            }
    }

    /**
     * Only effects still counting down (timer above zero) are drawn: a ground marker at height 0,
     * then the body at its real height.
     */
    public static void drawEffects() {
        for (int index = 0; index < effectActorIds.length; index++)
            if (active[effectActorIds[index]] && effectTimers[index] > 0) {
                short actor = effectActorIds[index];
                int screenX = projectX(posX[actor], posY[actor]) - offsetX;
                int screenY = projectY(posX[actor], posY[actor], posZ[actor]) - offsetY;
                int groundY = projectY(posX[actor], posY[actor], 0) - offsetY;
                if (effectKinds[index] != 4) {
                    // Kind 4 shows its ground image only while at or below height 32768.
                    drawSprite(6, screenX, groundY);
                } else if (posZ[effectActorIds[index]] <= 32768)
                    Screen.drawImage(1478, screenX, groundY);

                if (effectKinds[index] != 4)
                    if (effectTimers[index] > 10 && effectTimers[index] < 20 && (effectTimers[index] & 4) > 0 || effectTimers[index] <= 10
                            && (effectTimers[index] & 2) > 0)
                        Screen.drawEffectAt(1453, screenX, screenY, posX[actor] + posY[actor], -1, -1);
                    else
                        Screen.drawEffectAt(1453, screenX, screenY, posX[actor] + posY[actor], -1, -1);
                else
                    Screen.drawEffectAt(1471, screenX, screenY, posX[actor] + posY[actor], -1, -1);

            }

    }

    /**
     * Claims the first effect slot whose actor is inactive. If every slot is in use, the request
     * is dropped silently. The target point is the start minus (dx, dy, dz), and updateEffects
     * jumps the actor there once the timer runs out.
     */
    private static void spawnEffect(int x, int y, int z, int dx, int dy, int dz, int timer, int kind, boolean flag) {
        for (int index = 0; index < effectActorIds.length; index++)
            if (!active[effectActorIds[index]]) {
                effectTimers[index] = (short) timer;
                effectKinds[index] = (short) kind;
                effectFlags[index] = flag;
                short actor = effectActorIds[index];
                posX[actor] = x;
                posY[actor] = y;
                posZ[actor] = z;
                targetX[actor] = x - dx;
                targetY[actor] = y - dy;
                targetZ[actor] = z - dz;
                radius[actor] = effectStartRadius[kind];
                active[actor] = true;
                flags[actor] = 67;
                // A timer of zero or less starts with health 1, as though already triggered; a
                // timer above zero gets 26000.
                if (timer <= 0) {
                    actorHealth[actor] = 1;
                    return;
                }
                actorHealth[actor] = 26000;
                return;
            }

    }

    /**
     * Two passes over flags: the first counts bit-64 actors to size the arrays, the second records
     * their indices in slot order. The mapping is fixed until this runs again, so it must follow
     * any change to which actors carry bit 64.
     */
    public static void initEffectSlots() {
        short count = 0;
        for (int index = 0; index < flags.length; index++)
            if ((flags[index] & 64) > 0)
                count++;

        effectActorIds = new short[count];
        effectTimers = new short[count];
        effectKinds = new short[count];
        effectFlags = new boolean[count];
        short next = 0;

        for (int index = 0; index < flags.length; index++)
            if ((flags[index] & 64) > 0)
                effectActorIds[next++] = (short) index;

    }

    /**
     * Turns the two effect image ids used by drawEffects and updateEffects on or off in Screen.
     */
    public static void showLayers() {
        Screen.enableEffect(1453);
        Screen.enableEffect(1454);
    }

    public static void hideLayers() {
        Screen.disableEffect(1453);
        Screen.disableEffect(1454);
    }

    /**
     * Linear search from effect slot to actor; returns -1 for actors that are not effect slots.
     */
    public static int indexOfEffect(int actor) {
        for (int index = 0; index < effectActorIds.length; index++)
            if (effectActorIds[index] == actor)
                return index;

        return -1;
    }

    /**
     * Muted sound (level 0 or less) or a clear bit 128 plays nothing. Delay 0 plays at once.
     * Otherwise any cue already queued is played immediately before being replaced, so a queued
     * cue is never dropped.
     */
    public static void playCue(int actor, int delay) {
        if (Screen.soundLevel <= 0)
            return;
        if ((triggerData[actor] & 128) > 0)
            if (delay == 0)
                Screen.playSound(triggerData[actor] & 127);
            else {
                if (pendingCue != -1)
                    Screen.playSound(pendingCue);

                cueDelay = delay;
                pendingCue = triggerData[actor] & 127;
            }

    }

    /**
     * Plays a queued cue once its delay runs out; delay 3 plays on the third call. That call
     * returns early and skips the proximity scan.
     */
    public static void checkProximity() {
        if (pendingCue >= 0)
            if (--cueDelay <= 0) {
                Screen.playSound(pendingCue);
                pendingCue = -1;
                return;
            }

        // Scans active actors from Screen.firstIndex for one whose 2D box (height ignored)
        // strictly contains the watched actor from bits 8–15 of its trigger data.
        for (int index = Screen.firstIndex; index < capacity; index++)
            if (active[index]) {
                int watched;
                if ((watched = triggerData[index] >> 8 & 255) == 0)
                    watched = 0;

                if (posX[index] - radius[index] < posX[watched] && posX[index] + radius[index] > posX[watched]
                        && posY[index] - radius[index] < posY[watched] && posY[index] + radius[index] > posY[watched]) {
                    // Watching the player fires only while Screen.targetSlot is set. Firing
                    // deactivates the trigger so it plays once. The method returns on the first
                    // overlap even when it does not fire, so later triggers wait for another call.
                    if (watched != 0 || Screen.targetSlot != -1) {
                        active[index] = false;
                        Screen.playSound(triggerData[index] & 127);
                    }
                    return;
                }
            }

    }
}
