package unnamed;

/**
 * Depth-sorted sprite queue.
 * Sprites with a depth of -1 go to a small unsorted overlay list (at most 8);
 * all others are inserted into {@link #sortOrder} by priority, or drawn at
 * once when the queue is full.
 */
public final class Projectiles2 {

    /** Per-entry sort key: depth plus queue position. */
    public static int[] priorities;
    public static short[] types;
    public static int[] entityIds;
    public static short[] xs;
    public static short[] ys;
    public static short[] spawnXs;
    public static short[] spawnYs;
    public static short[] speeds;
    /** Indices sorted ascending by priority. */
    public static short[] sortOrder;
    public static int maxQueued;
    public static int queuedCount;
    public static int[] pendingIds;
    public static int pendingCount;

    /**
     * Adds a sprite to the render queue.
     * Rejects sprites that are off-screen (projected bounds check).
     * offX == -1 -> appended to pendingIds (no sort);
     * otherwise -> sorted into place by priority, or drawn immediately when the queue is full.
     */
    public static void enqueue(int entId, int modeType, int mode, int offX, int offY, int extra) {
        // Culls sprites whose position minus their origin lies outside -width..240+width.
        if (modeType - SpriteCache.getOriginX(entId) > 240 + SpriteCache.clipX[entId]
                || modeType - SpriteCache.getOriginX(entId) < -SpriteCache.clipX[entId]
                || mode - SpriteCache.getOriginY(entId) > 298 + SpriteCache.clipY[entId]
                || mode - SpriteCache.getOriginY(entId) < -(SpriteCache.clipY[entId] << 1)) {
            return;
        }

        if (offX == -1) {
            // Overlay entries past the eighth are dropped.
            if (pendingCount >= 8) {
                return;
            }
            pendingIds[pendingCount] = entId;
            spawnXs[pendingCount] = (short) modeType;
            spawnYs[pendingCount] = (short) mode;
            pendingCount++;
        } else {
            int priority;
            // One slot is kept spare because the shift below writes one index past queuedCount.
            if (queuedCount >= maxQueued - 1) {
                SpriteCache.drawSprite(entId, modeType, mode);
                return;
            }

            // Adding the queue position breaks ties in enqueue order: depth 100 at position 3
            // gives 103.
            priority = offX + queuedCount;
            entityIds[queuedCount] = entId;
            types[queuedCount] = (short) extra;
            xs[queuedCount] = (short) modeType;
            ys[queuedCount] = (short) mode;
            speeds[queuedCount] = (short) offY;
            priorities[queuedCount] = priority;

            for (int slot = 0; slot < maxQueued; slot++) {
                if (priorities[sortOrder[slot]] > priority) {
                    for (int i = queuedCount + 1; i > slot; i--) {
                        sortOrder[i] = sortOrder[i - 1];
                    }
                    sortOrder[slot] = (short) queuedCount;
                    queuedCount++;
                    return;
                }
            }
        }
    }
}
