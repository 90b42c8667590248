package unnamed;

/**
 * The fade between two states: black bars grow from the top and bottom of the screen until they
 * meet at the midpoint, where the target state is requested, and then shrink back over it. The
 * first half runs as state 4.
 */
public final class GameLoop {
    /** False while a transition runs; states leave keys alone until it is true again. */
    public static boolean finished = true;
    /** The state the running transition enters at its midpoint. */
    public static int targetState;
    private static int targetParam;
    /** The state the transition started from, put back when state 4 ends. */
    private static int savedState;
    private static int halfDuration;
    private static int progressBase;
    private static long accumulatedTime;
    private static long lastFrameTime;

    /**
     * Begins a transition: keeps the current state and the target until the midpoint of update,
     * and requests state 4 now.
     */
    public static void start(int state, int param) {
        savedState = StateManager.currentState;
        targetState = state;
        targetParam = param;
        StateManager.setState(4, 0);
    }

    /**
     * Entering state 4 holds the keys back, clears the time totals, sets a 250 ms half and starts
     * the clock 10 ms in the past.
     */
    public static void reset() {
        finished = false;
        progressBase = 0;
        lastFrameTime = System.currentTimeMillis() - 10L;
        accumulatedTime = 0L;
        halfDuration = 250;
    }

    /** State 4's update only runs the frame; update draws the bars. */
    public static void tick() {
        FrameTimer.tickFrame();
    }

    /**
     * Leaving state 4 puts back the state the transition came from, so the target sees it as the
     * previous state, and starts the second half from 1000.
     */
    public static void restore() {
        StateManager.currentState = savedState;
        accumulatedTime = 0L;
        progressBase = 1000;
    }

    /**
     * Runs one frame of the transition. finished is set once progress passes 2000.
     */
    public static void update() {
        if (finished) return;

        long now = System.currentTimeMillis();
        int dt = (int) (now - lastFrameTime);
        // The step is capped at 40 ms, and a zero step also counts as 40, so a long pause can't
        // jump through the transition.
        if (dt > 40 || dt == 0) dt = 40;

        accumulatedTime += dt;
        // progress counts thousandths of one half: with halfDuration 250, an accumulated 125 ms
        // gives 500.
        int progress = (int) (progressBase + 1000L * accumulatedTime / halfDuration);

        // progressBase is still 0 only before the midpoint, so the target is requested once;
        // progress is clamped to 1000 for this frame.
        if (progressBase == 0 && progress > 1000) {
            progressBase = 1000;
            progress = 1000;
            StateManager.setState(targetState, targetParam);
        }

        if (progress > 2000) {
            finished = true;
        } else {
            int amplitude = progress;
            if (progress > 1000) amplitude = 2000 - progress;
            // Each bar is amplitude*298/2000 pixels tall, so at progress 1000 the two bars are 149
            // each and cover the 298-pixel height.
            int barHeight = amplitude * 298 / 2000;

            // The colour is saved and restored so drawing after this call keeps it, and the clip
            // is reset to the full 240x298 area first.
            int savedColor = Screen.getColor();
            Screen.setColor(0);
            Screen.setClip(0, 0, 240, 298);
            Screen.fillRect(0, 0, 240, barHeight + 1);
            Screen.fillRect(0, 298 - barHeight, 240, barHeight + 1);
            Screen.setColor(savedColor);
        }

        // lastFrameTime is updated last, so the next call measures from this frame.
        lastFrameTime = now;
    }
}
