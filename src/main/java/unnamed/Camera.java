package unnamed;

/**
 * Smooth camera that tracks an entity.
 * Each step closes a fixed fraction of the remaining distance to the target,
 * clamped per axis.
 */
public final class Camera {

    /** World X position the camera is looking at (fixed-point). */
    public static int worldX = 2031616;
    /** World Y position the camera is looking at (fixed-point). */
    public static int worldY = 2031616;
    /** Camera height, passed to the Y projection. */
    private static int worldZ = 524288;

    /** Cached screen-space X, updated by {@link #updateScreen()}. */
    public static int screenX;
    /** Cached screen-space Y, updated by {@link #updateScreen()}. */
    public static int screenY;

    /** Remaining shake duration in screen updates. Decremented by {@link #updateScreen()}. */
    public static int shakeTicks = 0;

    // -- Screen position ----------------------------------------------------

    /** Updates screenX/screenY from current worldX/Y/Z. Call after any world position change. */
    public static void updateScreen() {
        // The fixed 120 and 149 offsets are applied before any shake, so screenX/screenY always
        // include them.
        int sx = IsoMath.projectX(worldX, worldY) - 120;
        int sy = IsoMath.projectY(worldX, worldY, worldZ) - 149;
        // Screen shake — random jitter added when shakeTicks > 0
        if (shakeTicks > 0) {
            // Java's % keeps the sign of the dividend, so the jitter is -5..4 only for a
            // non-negative nextByte(); a negative value can push it down to -14.
            sx += PseudoRandom.nextByte() % 10 - 5;
            sy += PseudoRandom.nextByte() % 10 - 5;
            // One shake tick is used per screen update, so followEntity and both step methods each
            // use one up.
            shakeTicks--;
        }
        screenX = sx;
        screenY = sy;
    }

    /**
     * Immediately snaps the camera to the specified entity's world position.
     */
    public static void followEntity(int entId) {
        worldX = PhysicsBodies.posX[entId];
        worldY = PhysicsBodies.posY[entId];
        worldZ = PhysicsBodies.posZ[entId];
        updateScreen();
    }

    /** Starts or extends the screen shake effect. */
    public static void addShake(int ticks) {
        // Adds instead of replacing, so overlapping shakes stack their durations.
        shakeTicks += ticks;
    }

    // -- Smooth camera -------------------------------------------------------

    /**
     * Steps the camera one tick toward the entity.
     * Targets the entity's position shifted by 20 ticks of velocity.
     * Closes 1/8 of the remaining distance each frame.
     * Clamps each axis to ±40k units to prevent sudden snaps.
     *
     * @return true when this step moved less than 500 units on every axis
     *         (5000 for entities other than 0)
     */
    public static boolean stepToward(int entId) {
        int tz = PhysicsBodies.posZ[entId];
        // Aims ahead by 20 ticks of velocity. For example, posX 100000, prevX 99000 and worldX 0
        // give a target of 120000 and a step of 15000. Integer division truncates toward zero, so
        // the step becomes 0 once the camera is within 7 units.
        int vx = (PhysicsBodies.posX[entId] + 20 * (PhysicsBodies.posX[entId] - PhysicsBodies.prevX[entId]) - worldX) / 8;
        int vy = (PhysicsBodies.posY[entId] + 20 * (PhysicsBodies.posY[entId] - PhysicsBodies.prevY[entId]) - worldY) / 8;
        int vz = (tz - worldZ) / 8;
        // A remaining distance of 1000000 would give a step of 125000; it is clamped to 40000.
        if (vx > 40000) vx = 40000;
        if (vx < -40000) vx = -40000;
        if (vy > 40000) vy = 40000;
        if (vy < -40000) vy = -40000;
        if (vz > 40000) vz = 40000;
        if (vz < -40000) vz = -40000;
        worldX += vx;
        worldY += vy;
        worldZ += vz;
        updateScreen();
        // Entity 0 must settle to steps under 500; other entities count as settled below 5000.
        if (entId == 0) {
            return Math.abs(vx) < 500 && Math.abs(vy) < 500 && Math.abs(vz) < 500;
        }
        return Math.abs(vx) < 5000 && Math.abs(vy) < 5000 && Math.abs(vz) < 5000;
    }

    /**
     * Steps the camera one tick toward a blend of entity 0 and another entity.
     * The weights are out of 100 (firstWeight for entity 0, otherWeight for the other entity).
     * Closes 1/4 of the remaining distance and clamps each axis to ±40k units per tick.
     *
     * @return true when camera has arrived (no movement this frame)
     */
    public static boolean approachTarget(int firstId, int otherId, int firstWeight, int otherWeight) {
        // With both weights 50 the target is the midpoint of both entities. The weights are
        // not checked to sum to 100. Each position times its weight must fit in an int.
        int vx = ((PhysicsBodies.posX[0]*firstWeight + PhysicsBodies.posX[otherId]*otherWeight)/100 +
                20*(((PhysicsBodies.posX[0]*firstWeight + PhysicsBodies.posX[otherId]*otherWeight)/100) - ((PhysicsBodies.prevX[0]*firstWeight + PhysicsBodies.prevX[otherId]*otherWeight)/100))
                - worldX)/4;
        int vy = ((PhysicsBodies.posY[0]*firstWeight + PhysicsBodies.posY[otherId]*otherWeight)/100 +
                20*(((PhysicsBodies.posY[0]*firstWeight + PhysicsBodies.posY[otherId]*otherWeight)/100) - ((PhysicsBodies.prevY[0]*firstWeight + PhysicsBodies.prevY[otherId]*otherWeight)/100))
                - worldY)/4;
        int vz = ((PhysicsBodies.posZ[0]*firstWeight + PhysicsBodies.posZ[otherId]*otherWeight)/100 - worldZ)/4;
        if (vx > 40000) vx = 40000;
        if (vx < -40000) vx = -40000;
        if (vy > 40000) vy = 40000;
        if (vy < -40000) vy = -40000;
        if (vz > 40000) vz = 40000;
        if (vz < -40000) vz = -40000;
        worldX += vx;
        worldY += vy;
        worldZ += vz;
        updateScreen();
        // Steps truncate after the division by 4, so this is true once every axis is within 3
        // units of the target.
        return vx == 0 && vy == 0 && vz == 0;
    }
}
