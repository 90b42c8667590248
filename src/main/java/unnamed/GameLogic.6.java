/*
 * Runs per-object physics, tile and pairwise collision, damage and rendering for a pool of game
 * objects held in parallel static arrays indexed by object number. Positions are 16.16 fixed point
 * where one tile is 65536 units. The arrays that hold the previous position let updatePhysics
 * derive velocity from the last step, and resolveCollisions then corrects the result. A second
 * group of arrays is indexed by slot, which toSlot maps from object numbers, and holds the state
 * that applyDamage, startStun and renderObjects read. allocate must run before setObject or any
 * update, and initSprites before renderObjects.
 */
package unnamed;

public final class GameLogic {
    public static boolean paused;

    private static int[] auxValues;
    private static int[] auxOffsets;
    public static int offsetX;        // camera x offset
    /**
     * Subtracted from every projected screen y in renderObjects, so it acts as the vertical camera
     * offset.
     */
    public static int offsetY;
    public static int activeCount = 0;
    private static int[][] collisionGrid;
    public static Sprite cachedImage;
    private static int cursorX;
    private static int cursorY;
    private static int timeLimit = 1000;
    public static int[][] attackBase;
    public static int[] bonusTable;
    private static int[] particleVelY;
    private static int[] particleVelZ;
    public static short[] effectTimers;
    public static boolean[] activeFlags;

    private static short[] damage;
    private static short[] ammo;
    private static short[] fireEffectId;

    private static short[][] frameCoords;
    private static short[][] frameOffsets;
    private static int[][] bodyFrames;
    private static int[][] headFrames;
    private static int[][] armFrames;
    private static int[][] keyMap;
    private static int[][] bulletFrames;
    private static int[][] spellSizes;
    private static int[][] animationTable;
    private static int[][] animTable2;
    private static int[][] fireFrames;
    private static int[] dirX;
    private static int[] altIndex;
    private static int[] altStep;
    private static boolean[] alive;
    private static int[] stepIndexS;
    private static int[] indexSeq;
    private static int[] cycleSeq;
    private static int[] bounceSeq;
    private static int[] stepIndexW;
    private static int[] chargeCountA;
    private static int[] chargeCountB;
    private static int[] chargeCountC;
    private static boolean[] attacking;
    private static boolean[] flagJ;
    private static boolean[] climbFlags;
    public static short[] activeIds;
    private static short[] heading;
    private static int[] animPos;
    private static int[] animSeq;
    private static boolean[] bonusFlags;
    private static byte[] animTimers;

    public static short[] entityType;    // parallel entity array
    /**
     * Holds the type an object had before it was switched to type 6, so that type is kept across
     * repeated hits.
     */
    private static short[] prevType;     // parallel, stores previous state type
    /**
     * Acts as hit points: applyDamage subtracts from it, and the object dies when it reaches zero
     * or below.
     */
    private static short[] desiredAngle;
    private static short[] attackDelay;
    private static boolean[] active2;
    private static boolean[] dirty;
    private static boolean[] blinkOn;

    /**
     * First object number that has a slot; toSlot maps object numbers baseSlot onward to slots 0,
     * 1, 2 and so on.
     */
    private static int baseSlot;
    public static int capacity;
    /**
     * Upper bound for the object loops in updatePhysics and resolveCollisions, set from the size
     * argument of allocate.
     */
    private static int simulatedCount;
    public static int[] posX;      // entity array
    public static int[] posY;      // entity array
    public static int[] posZ;      // entity array
    public static int[] radius;      // entity array
    /**
     * These three arrays hold each object's position from the previous physics step;
     * updatePhysics takes velocity as the current position minus these.
     */
    public static int[] prevX;
    public static int[] prevY;
    public static int[] prevZ;
    public static int[] flags;      // entity array
    /**
     * Inverse-weight factor from setObject; pushApart scales each object's share of a push by it,
     * so a heavier object moves less.
     */
    private static int[] invMass;  // parallel entity array
    public static boolean[] active;      // parallel entity array
    public static boolean[] dirtyFlags;
    public static int[] coinValues;
    /**
     * Every physics, collision and render loop requires this flag before touching an object.
     */
    public static boolean[] coinTaken;
    public static int bonusDelay;
    public static int mode;
    public static int hurtDelay;

    private static boolean sfxOn;

    /**
     * Switches a slot to type 6 and hides the marker. The type is saved only when the slot is not
     * already 6, so a second stun cannot overwrite the saved type with 6. An ammo value above zero
     * fires an event using its low 7 bits.
     */
    public static void startStun(int index) {
        if (entityType[index] != 6) {
            prevType[index] = entityType[index];
        }
        entityType[index] = 6;
        dirty[index] = true;
        Game.markerVisible = false;
        active2[index] = false;
        if (ammo[index] > 0) {
            Game.handleEvent(ammo[index] & 127);
        }
    }

    /**
     * Draws each tracked object: i is the slot and id the object number taken from activeIds.
     * Screen coordinates come from projecting the 16.16 position and subtracting the camera
     * offsets, and posX + posY serves as the draw depth.
     */
    public static void renderObjects() {
        int sx;
        int sy;
        int frame = 0;

        short id;
        for (int i = 0; i < GameLogic.activeIds.length; i++) {
            id = GameLogic.activeIds[i];
            if (GameLogic.coinTaken[id]) {
                sx = projectX(GameLogic.posX[id], GameLogic.posY[id]) - GameLogic.offsetX;
                sy = projectY(GameLogic.posX[id], GameLogic.posY[id], GameLogic.posZ[id] - GameLogic.radius[id]) - GameLogic.offsetY;

                if (GameLogic.active[id] && !(GameLogic.entityType[i] == -1 || GameLogic.entityType[i] == -2)) {
                    // Effect 5 is projected at height 0 rather than at the object's height, so it
                    // stays on the ground beneath the object.
                    drawEffect(5, projectX(posX[id], posY[id]) - offsetX, projectY(posX[id], posY[id], 0) - offsetY);
                }
                if (GameLogic.entityType[i] == -2 && GameLogic.fireEffectId[i] > 0) {
                    Game.drawImage(929, sx, sy);
                }
                // animTimers counts down once per drawn frame; at zero the slot becomes type -2
                // and the flag clears, so the countdown runs only once.
                if (GameLogic.bonusFlags[i]) {
                    GameLogic.animTimers[i] = (byte) (GameLogic.animTimers[i] - 1);
                    if (GameLogic.animTimers[i] <= 0) {
                        GameLogic.entityType[i] = -2;
                        GameLogic.bonusFlags[i] = false;
                    }
                }
                if (GameLogic.entityType[i] != -2) {
                    // Type -1 plays the death sequence; damage 0 selects animTable2, 2 selects
                    // fireFrames, and any other value selects animationTable.
                    if (GameLogic.entityType[i] == -1) {
                        boolean draw = true;
                        // blink out the last frame of the death animation
                        if (animTimers[i] > 0 && animPos[i] >= animSeq.length - 1 && Game.tick % 3 != 0) {
                            draw = false;
                        }
                        if (draw) {
                            if (damage[i] == 0) {
                                Game.drawSprite(animTable2[heading[i]][animSeq[animPos[i]]], sx, sy, posX[id] + posY[id], 0, 2);
                            } else if (damage[i] == 2) {
                                Game.drawSprite(fireFrames[heading[i]][animSeq[animPos[i]]], sx, sy, posX[id] + posY[id], 0, 2);
                            } else {
                                Game.drawSprite(animationTable[heading[i]][animSeq[animPos[i]]], sx, sy, posX[id] + posY[id], 0, 2);
                            }
                        }
                    } else {
                        if (!GameLogic.active[id]) {
                            continue;
                        }
                        if (Game.markerVisible && GameLogic.entityType[i] != 6) {
                            Game.drawImage(dirX[heading[i]], sx, sy);
                        }
                        // Picks the overlay frame from the table matching damage, stun state and
                        // the two attack flags; the first matching branch wins, so the type-6
                        // cases must stay before the plain damage cases.
                        if (GameLogic.damage[i] == 1 && GameLogic.entityType[i] == 6) {
                            frame = keyMap[heading[i]][stepIndexS[stepIndexW[i]]];
                        } else if (GameLogic.damage[i] == 0 && GameLogic.entityType[i] == 6) {
                            frame = spellSizes[heading[i]][bounceSeq[chargeCountC[i]]];
                        } else if (damage[i] == 2 && attacking[i] && !flagJ[i] && entityType[i] == 6) {
                            frame = bulletFrames[heading[i]][indexSeq[chargeCountA[i]]];
                        } else if (damage[i] == 2 && !attacking[i] && flagJ[i] && entityType[i] == 6) {
                            frame = bulletFrames[heading[i]][cycleSeq[chargeCountB[i]]];
                        } else if (damage[i] == 0) {
                            frame = headFrames[heading[i]][altIndex[altStep[i]]];
                        } else if (damage[i] == 1) {
                            frame = bodyFrames[heading[i]][altIndex[altStep[i]]];
                        } else if (damage[i] == 2) {
                            frame = armFrames[heading[i]][altIndex[altStep[i]]];
                        }
                        if (dirty[i] && blinkOn[i]) {
                            if (climbFlags[i]) {
                                Game.drawSprite(928, sx, sy - 45, -1, 0, -1);
                            } else {
                                Game.drawSprite(927, sx, sy - 45, -1, 0, -1);
                            }
                        }
                        if (alive[i]) {
                            Game.drawFigure(sx, sy, heading[i], posX[id] + posY[id]);
                        } else {
                            Game.drawAnimatedFigure(sx, sy, heading[i], altStep[i], posX[id] + posY[id]);
                        }
                        // The overlay is drawn at depth + 1 so it sorts in front of the figure
                        // drawn just above at the same position; its fifth argument is 0 when
                        // desiredAngle equals attackDelay and attackDelay otherwise.
                        if (desiredAngle[i] == attackDelay[i]) {
                            Game.drawSprite(frame, sx, sy, posX[id] + posY[id] + 1, 0, 2);
                        } else {
                            Game.drawSprite(frame, sx, sy, posX[id] + posY[id] + 1, attackDelay[i], 2);
                        }
                        if (Game.chargeValue > 0 && id == Game.targetId && Game.state != 4) {

                            // g is the charge as a 16.16 fraction of bonusTable[0], so 1.0 means
                            // fully charged.
                            int g = Game.fixedDiv(Game.chargeValue << 16,
                                GameLogic.bonusTable[0] << 16);
                            // f is 60.0 - 24.0 × g in 16.16, so the bar is (f >> 16) - 6 pixels
                            // long: 54 at no charge and 30 at full charge.
                            int f = 3932160 - Game.fixedMul(g, 1572864);
                            // At or above full charge the bar turns red and is drawn only while
                            // Game.blinkPhase is set, so it flashes.
                            if (Game.chargeValue >= GameLogic.bonusTable[0]) {
                                Game.setColor(255, 0, 0);
                                if (Game.blinkPhase) {
                                    Game.fillBar(sx, sy - Game.spriteHeight(frame) + 4, (f >> 16) - 6);
                                }
                            } else {
                                Game.setColor(0, 255, 0);
                                Game.fillBar(sx, sy - Game.spriteHeight(frame) + 4, (f >> 16) - 6);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the slot that was hit, or -1 when the object has no slot. The loss scales with
     * level: multiplier = 3 - min(level / 3, 2), giving 3 for levels 0 to 2, 2 for levels 3 to 5
     * and 1 from level 6. For example, 10 damage at level 4 subtracts 20.
     */
    public static int applyDamage(int obj, int amount, int kind) {
        int slot;
        if ((slot = toSlot(obj)) < 0) {
            return -1;
        }
        if (kind == 7) {
            // Kind 7 also lifts the object by 36864, which is 0.5625 of a tile in 16.16.
            posZ[obj] += 36864;
        }
        int multiplier = 3 - Math.min(Game.level / 3, 2);
        desiredAngle[slot] -= amount * multiplier;
        if (entityType[slot] != 6) {
            prevType[slot] = entityType[slot];
            // Saving prevType only on the first switch keeps the pre-stun type across repeated
            // hits, as startStun does.
            entityType[slot] = 6;
            dirty[slot] = true;
        }
        if (desiredAngle[slot] <= 0) {
            Game.onEnemyKilled();
            entityType[slot] = -1;
            desiredAngle[slot] = 0;
            // Clearing bit 2 removes the object from the pairwise push checks in
            // resolveCollisions, which require that bit on the second object.
            flags[obj] &= ~0x402;
            if (Game.lockFlag) {
                Game.lockFlag = false;
            }
        } else {
            Game.onEnemyHit();
            Game.markerVisible = false;
        }
        return slot;
    }

    /**
     * Separates two overlapping objects along the line between their centres. Nothing happens when
     * either index is -1 or the distance is larger than minDist.
     */
    private static void pushApart(int i, int j, int minDist, int force, int weight) {
        if (i == -1 || j == -1) {
            return;
        }
        int dx = posX[j] - posX[i];
        int dy = posY[j] - posY[i];
        int dz = GameLogic.posZ[j] - GameLogic.posZ[i];
        int d = Game.distance(dx, dy, dz, minDist);
        if (d > minDist) {
            return;
        }
        int mi = invMass[i];
        int mj = invMass[j];
        // The divisor is clamped to 1 when it is zero, which happens for coincident centres or
        // zero weights, so fixedDiv never divides by zero.
        int totalMass = Game.fixedMul(d, mi + mj);
        if (totalMass == 0) {
            totalMass = 1;
        }
        // d - minDist is zero or negative here, so overlap is negative. Adding sx to i therefore
        // moves i away from j, and subtracting it from j moves j away from i.
        int overlap = Game.fixedDiv(d - minDist, totalMass);
        int sx = Game.fixedMul(force, Game.fixedMul(dx, overlap));
        int sy = Game.fixedMul(force, Game.fixedMul(dy, overlap));
        int sz = Game.fixedMul(force, Game.fixedMul(dz, overlap));
        // Fires for every overlapping pair, even when both objects are pinned and neither moves.
        Game.onCollide(i, j);
        // Flag 0x200 pins an object; the same bit also keeps it out of updatePhysics and
        // resolveCollisions.
        if ((active[i]) && (flags[i] & 0x200) == 0) {
            posX[i] += Game.fixedMul(sx, mi);
            posY[i] += Game.fixedMul(sy, mi);
            posZ[i] += Game.fixedMul(sz, mi);
        }
        if ((active[j]) && (flags[j] & 0x200) == 0) {
            posX[j] -= Game.fixedMul(sx, mj);
            posY[j] -= Game.fixedMul(sy, mj);
            posZ[j] -= Game.fixedMul(sz, mj);
        }
    }

    /**
     * Replaces all physics arrays with new zeroed ones, so every object must be set again with
     * setObject afterwards. The slot arrays are not allocated here.
     */
    public static void allocate(int count, int size) {
        capacity = count;
        simulatedCount = size;
        posX = new int[count];
        posY = new int[count];
        posZ = new int[count];
        radius = new int[count];
        prevX = new int[count];
        prevY = new int[count];
        prevZ = new int[count];
        flags = new int[count];
        invMass = new int[count];
        active = new boolean[count];
        dirtyFlags = new boolean[count];
        coinTaken = new boolean[count];
        coinValues = new int[count];
    }

    public static void setObject(int obj, int x, int y, int z, int radiusValue,
                                 int mass, int flagsValue, int coinValue, boolean activeValue) {
        // Objects with flag value 2048 and a radius above 4096000 have their radius capped to 150
        // tiles in 16.16.
        if (flagsValue == 2048 && radiusValue > 4096000) {
            radiusValue = 150 << 16;
        }
        // Whole-tile coordinates are converted to 16.16, and 32767 places the object near the tile
        // centre.
        posX[obj] = (x << 16) + 32767;
        posY[obj] = (y << 16) + 32767;
        // z is lifted by the radius so the object starts resting on the floor that updatePhysics
        // enforces at posZ == radius.
        posZ[obj] = 0 + (z << 16) + radiusValue;
        // The previous position starts equal to the current one, so the first physics step sees
        // zero velocity.
        prevX[obj] = posX[obj];
        prevY[obj] = posY[obj];
        prevZ[obj] = posZ[obj];
        radius[obj] = radiusValue;
        flags[obj] = flagsValue;
        active[obj] = activeValue;
        coinValues[obj] = coinValue;
        // A 16.16 quotient of 1.0 over mass << 14, so mass 4 gives a weight of 1.0 and larger
        // masses give less.
        invMass[obj] = Game.fixedDiv(65536, mass << 14);
    }

    /**
     * Performs one Verlet step per object: velocity is the current position minus the previous
     * one, scaled by friction while grounded, then gravity is applied and the floor enforced.
     * Object 0 is included only when Game.includePlayer is set.
     */
    public static void updatePhysics() {
        for (int i2 = Game.includePlayer ? 0 : 1; i2 < simulatedCount; i2++) {
            if (coinTaken[i2] && active[i2] && (flags[i2] & 0x200) == 0) {
                int x = posX[i2];
                int y = posY[i2];
                int z = posZ[i2];
                // velocity is the difference to the previous position
                int px = posX[i2] - prevX[i2];
                int py = posY[i2] - prevY[i2];
                int pz = posZ[i2] - prevZ[i2];
                if (i2 == 0) {
                    System.out.println("x:" + x + "\n");
                }
                if (i2 == 0) {
                    // Object 0's velocity is clamped to ±30000 per axis, just under half a tile
                    // per step, so a large collision correction cannot launch it.
                    if (px > 30000) {
                        px = 30000;
                    }
                    if (px < -30000) {
                        px = -30000;
                    }
                    if (py > 30000) {
                        py = 30000;
                    }
                    if (py < -30000) {
                        py = -30000;
                    }
                    if (pz > 30000) {
                        pz = 30000;
                    }
                    if (pz < -30000) {
                        pz = -30000;
                    }
                }
                // dirtyFlags means the object touched the floor last step; object 0 uses friction
                // - 8000, so its ground damping is stronger than other objects'.
                if (dirtyFlags[i2]) {
                    if (i2 == 0) {
                        posX[i2] += Game.fixedMul(Game.friction - 8000, px);
                        posY[i2] += Game.fixedMul(Game.friction - 8000, py);
                        posZ[i2] += Game.fixedMul(Game.friction - 8000, pz);
                    } else {
                        posX[i2] += Game.fixedMul(Game.friction, px);
                        posY[i2] += Game.fixedMul(Game.friction, py);
                        posZ[i2] += Game.fixedMul(Game.friction, pz);
                    }
                } else {
                    posX[i2] += px;
                    posY[i2] += py;
                    posZ[i2] += pz;
                }
                // Flag bit 1 enables gravity: other objects fall 10000 per step, while object 0
                // falls 1000 in the air and is snapped to the floor once grounded.
                if ((flags[i2] & 1) > 0) {
                    if (i2 == 0) {
                        if (!dirtyFlags[i2]) {
                            posZ[i2] -= 1000;
                        } else {
                            posZ[i2] = radius[i2];
                        }
                    } else {
                        posZ[i2] -= 10000;
                    }
                }
                int floor = 0 + radius[i2];
                if (posZ[i2] <= floor) {
                    prevZ[i2] = floor - posZ[i2] >> 1;
                    posZ[i2] = floor;
                    // Flag 0x40 objects sit one radius lower, with their centre at height 0.
                    if ((flags[i2] & 0x40) > 0) {
                        posZ[i2] -= radius[i2];
                    }
                    dirtyFlags[i2] = true;
                } else {
                    dirtyFlags[i2] = false;
                }
                // The saved previous position is the position before this step's move, so the next
                // step's velocity is this step's displacement.
                prevX[i2] = x;
                prevY[i2] = y;
                prevZ[i2] = z;
            }
        }
    }

    /**
     * For each object, first pushes it out of blocked tiles tested at its four edge points, then
     * tests it against every later object. Each pair is visited once, with i < j.
     */
    public static void resolveCollisions() {
        for (int i = 0; i < simulatedCount; i++) {
            if (coinTaken[i] && active[i] && (flags[i] & 0x200) == 0) {
                int self = i;
                int r = radius[self];
                // Tile flag mask: 5 for ordinary objects, 1 for object 0, and 7 for any object
                // with flag 0x20. Flag 0x40 objects skip tile tests entirely.
                int mask = 5;
                if (self == 0) {
                    mask -= 4;
                }
                if ((flags[self] & 0x20) > 0) {
                    mask = 7;
                }
                if ((flags[self] & 0x40) <= 0) {
                    boolean left = isBlocked(posX[self] - r, posY[self], mask);
                    boolean right = isBlocked(posX[self] + r, posY[self], mask);
                    boolean top = isBlocked(posX[self], posY[self] - r, mask);
                    boolean bottom = isBlocked(posX[self], posY[self] + r, mask);
                    if (self == 0 && left && right && top && bottom && (posY[self] == prevY[self] && posX[self] == prevX[self])) {
                        Game.moveCounter = 0;
                    } else {
                        // When both opposite edges on one axis are blocked, the other axis
                        // coordinate is reset to its previous value.
                        if (left && right) {
                            posY[self] = prevY[self];
                        }
                        if (top && bottom) {
                            posX[self] = prevX[self];
                        }
                        // push back out of the blocked tile edge
                        if (left) {
                            // Moves the object right by the rest of the tile, so its left edge
                            // lands on the next tile boundary. For example, a left edge at 3.25
                            // tiles has fraction 16384, gets fx = 49152, and ends at 4.0.
                            int fx = 65536 - ((posX[self] - r) & 65535);
                            posX[self] = posX[self] + fx;
                        }
                        if (right) {
                            // Subtracts the fractional part of the right edge, so the right edge
                            // lands back on the boundary of the tile it entered.
                            int fx2 = (posX[self] + r) & 65535;
                            posX[self] = posX[self] - fx2;
                        }
                        if (top) {
                            int fy = 65536 - ((posY[self] - r) & 65535);
                            posY[self] = posY[self] + fy;
                        }
                        if (bottom) {
                            int fy2 = (posY[self] + r) & 65535;
                            posY[self] = posY[self] - fy2;
                        }
                    }
                }
                for (int j = i + 1; j < simulatedCount; j++) {
                    if (coinTaken[j] && active[j] && (flags[j] & 2) > 0) {
                        // Boxes with half-size equal to the radius overlap on all three axes;
                        // object 0 is pushed apart with force 65000, and any other object with
                        // 55000.
                        if (((posX[i] - radius[i]) < (posX[j] + radius[j])) && ((posX[i] + radius[i]) > (posX[j] - radius[j])) && ((posY[i] - radius[i]) < (posY[j] + radius[j])) && ((posY[i] + radius[i]) > (posY[j] - radius[j])) && ((posZ[i] - radius[i]) < (posZ[j] + radius[j])) && ((posZ[i] + radius[i]) > (posZ[j] - radius[j]))) {
                            if (i == 0) {
                                pushApart(i, j, radius[i] + radius[j], 65000, 3);
                            } else {
                                pushApart(i, j, radius[i] + radius[j], 55000, 3);
                            }
                        } else if (active[j] && (flags[j] & 0x1000) > 0
                            && (posX[j] - radius[j]) < (posX[0] + (radius[0] << 1)) && (posX[j] + radius[j]) > (posX[0] - (radius[0] << 1)) && (posY[j] - radius[j]) < (posY[0] + (radius[0] << 1)) && (posY[j] + radius[j]) > (posY[0] - (radius[0] << 1))) {
                            // A non-overlapping object with flag 0x1000 whose box meets a box of
                            // double radius around object 0 triggers a touch with object 0.
                            Game.onTouch(0, j);
                        }
                    }
                }

            }
        }
    }

    /**
     * Tests the tile under a 16.16 point. A negative tile index, meaning no tile exists there,
     * counts as blocked, so objects cannot leave the map.
     */
    public static boolean isBlocked(int x, int y, int mask) {
        int tile;
        if ((tile = Game.tileAt(x >> 16, y >> 16)) < 0) {
            return true;
        }
        return (Game.tileFlags[tile] & mask) > 0;
    }

    public static void clampBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        for (int i = 0; i < capacity; i++) {
            if (active[i]) {
                if (posX[i] < minX) {
                    posX[i] = minX;
                }
                if (posX[i] > maxX) {
                    posX[i] = maxX;
                }
                if (posY[i] < minY) {
                    posY[i] = minY;
                }
                if (posY[i] > maxY) {
                    posY[i] = maxY;
                }
                if (posZ[i] < minZ) {
                    posZ[i] = minZ;
                }
                if (posZ[i] > maxZ) {
                    posZ[i] = maxZ;
                }
            }
        }
    }

    /**
     * Billboard values 0 and 34 build a sprite directly; every other value goes through
     * getIndexedText.
     */
    private static Sprite loadImage(int index, int billboard) {
        if (billboard == 0 || billboard == 34) {
            return Platform.createSprite(index, 0, null);
        }
        return getIndexedText(index);
    }

    private static int findFreeSlot(int i, Sprite sprite, boolean transparent) {
        // Returns 1 without calling drawTextCentered when the sprite has size below 1; otherwise
        // the last argument is 1 for transparent and 0 otherwise.
        if (sprite.size() < 1) {
            return 1;
        }
        if (transparent) {
            return drawTextCentered(0, i, 240, sprite, 1);
        }
        return drawTextCentered(0, i, 240, sprite, 0);
    }
	
	/**
	 * Fills each lookup table once with consecutive sprite ids and loads them. The null checks
	 * make repeated calls cheap until releaseSprites clears the tables.
	 */
	public static void initSprites() {
	        Game.loadSprite(927);
	        Game.loadSprite(928);
	        Game.loadSpriteMode(929, 1);
	
	        if (bodyFrames == null) {
	            bodyFrames = new int[8][8];
	            for (int i = 0; i < 8; i++) {
	                for (int h = 0; h < 8; h++) {
	                    // Id = 551 + 8 × direction + frame, so bodyFrames covers 551 to 614;
	                    // headFrames follows at 615 and armFrames at 679.
	                    bodyFrames[i][h] = 551 + (i << 3) + h;
	                    Game.loadSprite(bodyFrames[i][h]);
	                }
	            }
	        }
	        if (headFrames == null) {
	            headFrames = new int[8][8];
	            for (int j = 0; j < 8; j++) {
	                for (int k = 0; k < 8; k++) {
	                    headFrames[j][k] = 615 + (j << 3) + k;
	                    Game.loadSprite(headFrames[j][k]);
	                }
	            }
	        }
	        if (armFrames == null) {
	            armFrames = new int[8][8];
	            for (int l = 0; l < 8; l++) {
	                for (int i1 = 0; i1 < 8; i1++) {
	                    armFrames[l][i1] = 679 + (l << 3) + i1;
	                    Game.loadSprite(armFrames[l][i1]);
	                }
	            }
	        }
	        if (keyMap == null) {
	            keyMap = new int[8][6];
	            for (int j1 = 0; j1 < 8; j1++) {
	                for (int k1 = 0; k1 < 6; k1++) {
	                    // Tables of 6 and 11 frames per direction use multiplication instead of
	                    // shifts: keyMap covers 743 to 790, spellSizes 791 to 838, and
	                    // bulletFrames 839 to 926.
	                    keyMap[j1][k1] = 743 + (j1 * 6) + k1;
	                    Game.loadSprite(keyMap[j1][k1]);
	                }
	            }
	        }
	        if (bulletFrames == null) {
	            bulletFrames = new int[8][11];
	            for (int l1 = 0; l1 < 8; l1++) {
	                for (int i2 = 0; i2 < 11; i2++) {
	                    bulletFrames[l1][i2] = 839 + (l1 * 11) + i2;
	                    Game.loadSprite(bulletFrames[l1][i2]);
	                }
	            }
	        }
	        if (spellSizes == null) {
	            spellSizes = new int[8][6];
	            for (int j2 = 0; j2 < 8; j2++) {
	                for (int k2 = 0; k2 < 6; k2++) {
	                    spellSizes[j2][k2] = 791 + (j2 * 6) + k2;
	                    Game.loadSprite(spellSizes[j2][k2]);
	                }
	            }
	        }
	
	        if (animationTable == null) {
	            animationTable = new int[8][4];
	            for (int l2 = 0; l2 < 8; l2++) {
	                for (int i3 = 0; i3 < 4; i3++) {
	                    // The three 4-frame death tables cover 930 to 961, 962 to 993 and 994 to
	                    // 1025.
	                    animationTable[l2][i3] = 930 + (l2 << 2) + i3;
	                    Game.loadSprite(animationTable[l2][i3]);
	                }
	            }
	        }
	
	        if (animTable2 == null) {
	            animTable2 = new int[8][4];
	            for (int l2 = 0; l2 < 8; l2++) {
	                for (int i3 = 0; i3 < 4; i3++) {
	                    animTable2[l2][i3] = 962 + (l2 << 2) + i3;
	                    Game.loadSprite(animTable2[l2][i3]);
	                }
	            }
	        }
	
	        if (fireFrames == null) {
	            fireFrames = new int[8][4];
	            for (int l2 = 0; l2 < 8; l2++) {
	                for (int i3 = 0; i3 < 4; i3++) {
	                    fireFrames[l2][i3] = 994 + (l2 << 2) + i3;
	                    Game.loadSprite(fireFrames[l2][i3]);
	                }
	            }
	        }
	
	        if (dirX == null) {
	            dirX = new int[8];
	            for (int i4 = 0; i4 < 8; i4++) {
	                dirX[i4] = 543 + i4;
	                Game.loadSprite(dirX[i4]);
	            }
	        }
	
	    }

    public static void releaseSprites() {
        // 551 through 928 is 378 ids, and 930 through 1025 is 96 ids, matching the blocks that
        // initSprites builds.
        Game.unloadSprites(551, 378);
        Game.unloadSprites(930, 96);
        Game.unloadSprite(929);
        // Nulling the tables lets the next initSprites call rebuild and reload them.
        animationTable = null;
        animTable2 = null;
        fireFrames = null;
        bodyFrames = null;
        headFrames = null;
        armFrames = null;
        keyMap = null;
        bulletFrames = null;
        spellSizes = null;
    }

    /**
     * Slots are contiguous from baseSlot: with baseSlot 10 and four activeIds, objects 10 to 13
     * map to slots 0 to 3, and every other object maps to -1.
     */
    public static int toSlot(int obj) {
        if (obj >= baseSlot && obj < baseSlot + activeIds.length) {
            return obj - baseSlot;
        }
        return -1;
    }
}
