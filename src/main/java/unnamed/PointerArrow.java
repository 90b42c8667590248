/*
 * Draws an arrow pointing from physics body 0 toward the mission target body, starting where four
 * sprites are drawn, whose second coordinate eases toward a value chosen by the game state. update
 * eases that offset, re-projects both bodies, restarts a blink countdown when the target's
 * projected position changes, and rescales the direction. draw renders from the same static
 * fields, so it shows the latest direction only after update has run. Both do nothing unless
 * enabled is set.
 */
package unnamed;

public final class PointerArrow {

    public static boolean enabled;

    // Screen x of the arrow origin
    private static int baseOffset = 20;

    private static int targetOffset = 20;
    private static int initialOffset = PointerArrow.baseOffset;
    private static int currentOffset = -149;
    private static int smoothing = 30;

    private static int dirX = 1;
    private static int dirY = 1;

    private static int currentX = 2;
    private static int currentY = 2;
    private static int previousX = 0;
    private static int previousY = 0;

    private static int countdown = 176;
    private static int blinkFrames = 4;

    // Projected position of body 0
    private static int originX = 1;
    private static int originY = 1;

    public static void reset() {
        PointerArrow.dirX = 1;
        PointerArrow.dirY = 1;
        PointerArrow.countdown = 176;
    }

    public static void retainSprites() {
        SpriteCache.retain(254);
        SpriteCache.retain(255);
        SpriteCache.retain(256);
        SpriteCache.retain(257);
    }

    public static void update() {

        if (!enabled) {
            return;
        }

        if (StateManager.currentState == 3) {
            PointerArrow.targetOffset = -77;
        } else {
            PointerArrow.targetOffset = 20;
        }

        // Moves about 30/128 of the gap per call, e.g. -149 toward 20: (169*30)>>7 = 39, giving
        // -110. The arithmetic shift rounds down, so an upward gap of 0 to 4 gives step 0 and
        // snaps to the target, while a downward gap always moves at least 1.
        int step = (PointerArrow.targetOffset - PointerArrow.currentOffset) * PointerArrow.smoothing >> 7;
        if (step == 0) {
            PointerArrow.currentOffset = PointerArrow.targetOffset;
        } else {
            PointerArrow.currentOffset += step;
        }

        PointerArrow.previousX = PointerArrow.currentX;
        PointerArrow.previousY = PointerArrow.currentY;
        PointerArrow.currentX = 100 * IsoMath.projectX(PhysicsBodies.posX[PlayerIndex.missionTarget], PhysicsBodies.posY[PlayerIndex.missionTarget]) / 140;
        PointerArrow.currentY = 100 * IsoMath.projectY(PhysicsBodies.posX[PlayerIndex.missionTarget], PhysicsBodies.posY[PlayerIndex.missionTarget], 0) / 140;

        if (PointerArrow.previousX != PointerArrow.currentX || PointerArrow.previousY != PointerArrow.currentY) {
            PointerArrow.countdown = 176;
            PointerArrow.blinkFrames = 4;
        }

        // State 3 freezes the countdown; otherwise it ticks only on calls where Input.blinkState
        // is set, and is clamped at zero.
        if (StateManager.currentState != 3) {
            if (Input.blinkState) {
                PointerArrow.countdown--;
            }

            if (PointerArrow.countdown <= 0) {
                PointerArrow.countdown = 0;
            }
        }

        // Direction from body 0 to the tracked body, in projected screen units
        PointerArrow.originX = 100 * IsoMath.projectX(PhysicsBodies.posX[0], PhysicsBodies.posY[0]) / 140;
        PointerArrow.originY = 100 * IsoMath.projectY(PhysicsBodies.posX[0], PhysicsBodies.posY[0], 0) / 140;

        PointerArrow.dirX = PointerArrow.currentX - PointerArrow.originX;
        PointerArrow.dirY = PointerArrow.currentY - PointerArrow.originY;

        // A zero component becomes 2, which keeps half at least 1 so the divisions below never
        // divide by zero, at the cost of a slight tilt.
        if (PointerArrow.dirX == 0) {
            PointerArrow.dirX = 2;
        }
        if (PointerArrow.dirY == 0) {
            PointerArrow.dirY = 2;
        }

        // Rescales so |dirX|+|dirY| is about 38, e.g. (30, -10): half 20, giving (28, -9) since
        // integer division truncates toward zero; each component stays within ±38.
        int half = Math.abs(PointerArrow.dirX) + Math.abs(PointerArrow.dirY) >> 1;
        PointerArrow.dirX = PointerArrow.dirX * 19 / half;
        PointerArrow.dirY = PointerArrow.dirY * 19 / half;
    }

    public static void draw() {

        if (!enabled) {
            return;
        }

        SpriteCache.drawSprite(254, PointerArrow.initialOffset, PointerArrow.currentOffset);
        SpriteCache.drawSprite(255, PointerArrow.initialOffset, PointerArrow.currentOffset);
        SpriteCache.drawSprite(256, PointerArrow.initialOffset, PointerArrow.currentOffset);
        SpriteCache.drawSprite(257, PointerArrow.initialOffset, PointerArrow.currentOffset);

        int startX = PointerArrow.initialOffset;
        int startY = PointerArrow.currentOffset;

        // Direction vector in 16.16 fixed point
        int fx = PointerArrow.dirX << 16;
        // With each component within ±38, these shifts and the later << 4 stay inside int range.
        int fy = PointerArrow.dirY << 16;

        // Each square is shifted right 16 to stay in 16.16 before the sum goes to FixedMath.isqrt;
        // the long casts stop the products overflowing.
        int len = (int) FixedMath.isqrt(((long) fx * fx >> 16) + ((long) fy * fy >> 16));

        // Scale the direction to a fixed arrow length
        int bx = FixedMath.divFixed(fx << 4, len);
        int by = FixedMath.divFixed(fy << 4, len);

        int ax = bx >> 16;
        int ay = by >> 16;

        // Blink while the countdown is running
        if (PointerArrow.countdown % 8 == 0) {
            // Refilling at every multiple of 8, including 0, keeps the arrow shown for that whole
            // countdown value and 4 draw calls after it; at 0 it refills every call, so the arrow
            // stops blinking.
            PointerArrow.blinkFrames = 4;
        }

        if (PointerArrow.countdown > 0 && PointerArrow.blinkFrames <= 0) {
            return;
        }

        PointerArrow.blinkFrames--;
        Screen.setColor(15723489);
        Screen.drawLine(startX, startY, startX + ax, startY + ay);
        // Head: base corners lie a fifth of the vector to each side along the perpendicular (ay,
        // -ax), apex at the tip.
        Screen.fillTriangle(startX + ay / 5, startY - ax / 5, startX - ay / 5, startY + ax / 5, startX + ax, startY + ay);
        Screen.setColor(13483674);
        // Tail: the same base, with its apex a third of the vector behind the start.
        Screen.fillTriangle(startX - ay / 5, startY + ax / 5, startX + ay / 5, startY - ax / 5, startX - ax / 3, startY - ay / 3);

    }

}
