package unnamed;

/**
 * More-games menu state.
 */
public final class Session {

    // ── State ─────────────────────────────────────────────────────────────────

    /** Active more-games component; created by {@link #ensureLoaded()}. */
    private static DrawBuffer engine       = null;

    /** Array reused as the image argument for {@link DrawBuffer#writeArray}. */
    private static Object[] menuImages = new Object[5];

    /** True for only the first {@link #ensureLoaded()} call. */
    private static boolean firstRun      = true;

    /** Last result of {@link DrawBuffer#isReady()}. */
    private static boolean loaded       = false;
    private static boolean active       = false;

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    /**
     * Per-frame update: advances and draws the component, and leaves this
     * state once it has nothing pending.
     */
    public static void update() {
        // update and handleKey use engine without a null check, so ensureLoaded must have run
        // first.
        engine.flush();
        if (engine.hasPending()) {
            engine.writeMessage(Screen.painter);
        }
        // Checked again after writing; once nothing is pending, the menu returns to state (1, 3).
        if (!engine.hasPending()) {
            StateManager.setState(1, 3);
        }
        FrameTimer.tickFrame();
    }

    /**
     * Routes key events into the component while state 6 is active.
     */
    public static void handleKey(int event) {
        // Keys are ignored while a frame is in progress, and readiness is refreshed only when
        // readByte reports 1.
        if (StateManager.currentState == 6 && !FrameTimer.frameBusy) {
            if (engine.readByte(event) == 1) {
                loaded = engine.isReady();
            }
        }
    }

    /**
     * Forwards pointer events to the component.
     * No-op when the component has not been created yet.
     */
    public static void handlePointer(int x, int y, int pointer) {
        // Only pointer event 0 moves the offset; the others are dropped.
        if (engine != null) {
            switch (pointer) {
                case 0:
                    engine.setOffset(x, y);
                    break;
                default:
                    break;
            }
        }
    }

    // ── Internal ──────────────────────────────────────────────────────────────

    /**
     * Lazily constructs the component and feeds it the "moregames" data.
     * Called once on the first call. Returns whether the component reported
     * itself ready.
     */
 public static boolean ensureLoaded() {
        // Later calls skip construction and return the cached readiness.
        if (firstRun) {
            firstRun = false;
            engine = new PlayArea();

            // Every image slot gets images[0] except slot 2, which gets images[2].
            for (int i = 0; i < 5; i++) {
                menuImages[i] = TextRenderer.images[0];
            }
            menuImages[2] = TextRenderer.images[2];

            engine.writeArray(menuImages);
            engine.writeBytes(PackFile.readFileBytes("moregames"));
            loaded = engine.isReady();
        }
        return loaded;
    }

    /**
     * Enters this menu, falling back to state (1, 3) when the component
     * is not ready.
     */
    public static void showMainMenu() {

        Effects.playMusic(Effects.MUSIC_NONE);
        Font.select(17);
        ensureLoaded();

        // Readiness is checked on the component itself rather than through the cached flag.
        if (!engine.isReady()) {
            StateManager.setState(1, 3);
        } else {
            engine.writeText("MAIN_MENU");
        }
    }

    /** Restores the font and frees memory. */
    public static void release() {
        Font.restore();
        FrameTimer.collectGarbage();
    }
}
