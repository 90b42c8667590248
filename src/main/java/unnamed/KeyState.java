/*
 * Tracks keys as bitmasks. press and release set pending and released bits from key codes. Each
 * advanceKeys call turns these into the current and previous masks that isHeld, isPressed and
 * isReleased compare.
 */
package unnamed;

public final class KeyState {
    public static int currentKeys = 0;
    public static int previousKeys = 0;
    public static int pendingKeys = 0;
    public static int releasedKeys = 0;
    private static int[][] keyGroups = new int[][]{{4096, 16}, {128}, {524288},
            {2048, 4}, {8192, 8}, {512, 1}, {32768, 2}, {256}, {1024},
            {16384}, {65536}, {32}, {64}};

    public static void advanceKeys() {
        FrameTimer.sleepMillis(5L);
        previousKeys = currentKeys;
        currentKeys = pendingKeys;
        // Released bits leave pending only after pending is copied to current, so a key pressed
        // and released between two calls still counts as held for one step.
        pendingKeys &= ~releasedKeys;
        releasedKeys = 0;
    }

    // maps a key code to the bit of the group containing it
    private static int bitFor(int msg) {
        // Group i gives bit 1 << i, so 16 or 4096 give 1 and 512 gives 32; codes in no group give
        // 1048576.
        int i = 0;
        while (i < keyGroups.length) {
            int j = 0;
            while (j < keyGroups[i].length) {
                if (msg == keyGroups[i][j]) return 1 << i;
                ++j;
            }
            ++i;
        }
        return 1048576;
    }

    public static void press(int msg) {
        Session.handleKey(msg);
        pendingKeys |= bitFor(msg);
    }

    public static void release(int msg) {
        releasedKeys |= bitFor(msg);
    }

    public static boolean isHeld(int key) {
        if ((currentKeys & key) > 0) return true;
        return false;
    }

    public static boolean isPressed(int key) {
        if ((currentKeys & key) > 0 &&
                (previousKeys & key) == 0) return true;
        return false;
    }

    public static boolean isReleased(int key) {
        if ((previousKeys & key) > 0 &&
                (currentKeys & key) == 0) return true;
        return false;
    }

    public static void clearKeys() {
        currentKeys = 0;
        previousKeys = 0;
        pendingKeys = 0;
        releasedKeys = 0;
    }
}
