package unnamed;

/**
 * Startup splash sequence. Shows each splash sprite of {@link #screenIds} in
 * turn; a -1 entry switches to state (7, 24102) instead of drawing.
 */
public final class IntroScreen {
    private static int stepIndex;
    private static int frameTicks;

    /** RGB clear colour per step -- one entry per splash screen. */
    private static int[] backgroundColors = {9729353, 0, 0};

    /** Sprite IDs to draw per step. -1 = switch state instead of drawing. */
    private static short[] screenIds = {5, -1, 6};

    /**
     * Overlay sprite ids drawn over splash 6.
     * Indexed by {@code GameLoop2.language}.
     */
    private static short[] overlayIds  = {7, 8, 9, 10, 11};

    private static int  currentScreenId      = 0;
    private static long startTime;
    public static boolean finished;

    // ── Public API ────────────────────────────────────────────────────────────

    public static void update() {
        // Id 0 means no splash is showing, so the next step must be started.
        if (currentScreenId == 0) {
            startTime = System.currentTimeMillis();

            // A -1 step is consumed without drawing, leaving the id at 0 so a later update starts
            // the following step.
            if (screenIds[stepIndex] == -1) {
                // Special step -- switch to state (7, 24102) instead of drawing a splash.
                GameLoop.start(7, 24102);
                stepIndex++;
                frameTicks = 0;
                return;
            }

            SpriteCache.retain(screenIds[stepIndex]);
            currentScreenId = screenIds[stepIndex];
            stepIndex++;
            frameTicks = 0;
        }

        // stepIndex has already advanced, so stepIndex-1 is the current step; backgroundColors
        // must stay aligned with screenIds.
        Screen.setColor(backgroundColors[stepIndex - 1]);
        Screen.setClip(0, 0, 240, 298);
        Screen.fillRect(0, 0, 240, 298);
        // (120, 149) is the centre of the 240x298 screen.
        SpriteCache.drawSprite(currentScreenId, 120, 149);

        // Splash 6: layer an overlay sprite on top of the splash
        if (screenIds[stepIndex - 1] == 6) {
            // A negative language is clamped to 0, and the language must stay below 5 to index the
            // overlay table.
            if (GameLoop2.language < 0) {
                GameLoop2.language = 0;
            }

            SpriteCache.drawSprite(overlayIds[GameLoop2.language], 120, 149);
        }

        // Advances after 80 frames, or on key release once 2 seconds have passed; && binds tighter
        // than ||.
        if (frameTicks > 80
            || KeyState.isReleased(1) && startTime + 2000L < System.currentTimeMillis()) {

            if (stepIndex >= screenIds.length) {
                // The last splash is left retained here; exit() releases both sprite ranges.
                GameLoop.start(1, 3);
            } else {
                SpriteCache.release(currentScreenId);
                currentScreenId = 0;
            }
        }

        frameTicks++;
        FrameTimer.tickFrame();
    }

    public static void restart() {
        // Resetting the id makes the next update start screenIds[stepIndex], the step after the
        // one last shown.
        if (stepIndex >= screenIds.length) {
            GameLoop.start(1, 3);
            return;
        }

        frameTicks = 0;
        currentScreenId = 0;
        FrameTable.playFrame(2);
    }

    public static void exit() {
        SpriteCache.releaseRange(5, 2);
        SpriteCache.releaseRange(7, 5);
        FrameTimer.collectGarbage();
    }
}
