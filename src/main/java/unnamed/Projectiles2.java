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
    public static short[] barKinds;
    public static int[] spriteIds;
    public static short[] xs;
    public static short[] ys;
    public static short[] spawnXs;
    public static short[] spawnYs;
    public static short[] bars;
    /** Indices sorted ascending by priority. */
    public static short[] sortOrder;
    public static int maxQueued;
    public static int queuedCount;
    public static int[] pendingIds;
    public static int pendingCount;

    /**
     * Adds a sprite to the render queue.
     * Rejects sprites that are off-screen (projected bounds check).
     * depth == -1 -> appended to pendingIds (no sort);
     * otherwise -> sorted into place by priority, or drawn immediately when the queue is full.
     */
    public static void enqueue(int spriteId, int x, int y, int depth, int bar, int barKind) {
        // Culls sprites whose position minus their origin lies outside -width..240+width.
        if (x - SpriteCache.getOriginX(spriteId) > 240 + SpriteCache.width[spriteId]
                || x - SpriteCache.getOriginX(spriteId) < -SpriteCache.width[spriteId]
                || y - SpriteCache.getOriginY(spriteId) > 298 + SpriteCache.height[spriteId]
                || y - SpriteCache.getOriginY(spriteId) < -(SpriteCache.height[spriteId] << 1)) {
            return;
        }

        if (depth == -1) {
            // Overlay entries past the eighth are dropped.
            if (pendingCount >= 8) {
                return;
            }
            pendingIds[pendingCount] = spriteId;
            spawnXs[pendingCount] = (short) x;
            spawnYs[pendingCount] = (short) y;
            pendingCount++;
        } else {
            int priority;
            // One slot is kept spare because the shift below writes one index past queuedCount.
            if (queuedCount >= maxQueued - 1) {
                SpriteCache.drawSprite(spriteId, x, y);
                return;
            }

            // Adding the queue position breaks ties in enqueue order: depth 100 at position 3
            // gives 103.
            priority = depth + queuedCount;
            spriteIds[queuedCount] = spriteId;
            barKinds[queuedCount] = (short) barKind;
            xs[queuedCount] = (short) x;
            ys[queuedCount] = (short) y;
            bars[queuedCount] = (short) bar;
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
