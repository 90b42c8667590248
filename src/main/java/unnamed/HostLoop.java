package unnamed;

/** Drives the game host once per frame */
public final class HostLoop {
    private static long lastTickTime = System.currentTimeMillis();

    private boolean initialized = false;

    public HostLoop(GameCanvas cvs) {
        // Stored in a static, so the most recently created loop decides the host canvas.
        GameHost.canvas = cvs;
    }

    /**
     * Calls one step in the machines flow
     */
    public final void tick() {
        // safety checks
        if ((Log.currentScreen == null)) {
            return;
        }

       if (!initialized) {
            initialized = true;
         
            try {
                 GameHost.onStart();
            } catch (Exception e) {
                Log.print(e.getMessage());
                e.printStackTrace();
            }
        } else {
            // advance the game
          GameHost.onResume();
        }

        long curTime = System.currentTimeMillis();
        // a long gap between two ticks pauses the game
        if ((int) (curTime - lastTickTime) > 4500) {
            pauseGame();
            Log.print("GameImpl.resume()");
        }

        lastTickTime = curTime;
    }

    /** Binds a screen as the current drawable area
     * @param screen the screen to be bound
     */
    public static void bindScreen(GraphicsWrapper screen) {
        // draw a tiny rectangle outside the screen before any other drawing
        screen.fillRect(-4, -4, 2, 2);
        // The screen-change notice fires only when the wrapper itself changes.
        if (screen != Log.currentScreen) {
            Log.currentScreen = screen;
            Log.onScreenChanged(-1);
        }
    }

    /** Pauses the game */
    public static void pauseGame() {
        Log.print("GameImpl.pause()");
        Log.pauseCount = 0;
        Log.paused = true;
        // Sound is stopped before settings are applied, so turning sound off finds nothing
        // playing.
        SoundLoader.stopAll();

        SoundLoader.applySoundSetting();

        Log.flush();
    }

    /** Resumes the game */
    public static void resumeGame() {
        Log.print("GameImpl.resume()");
    }

    /** Exit the game */
    public static void exitGame() {
        // called when the main loop thread ends
        Log.print("GameImpl.exiting()");
    }

    /**  Notification of a key-pressed event	   
     * @param keyID key ID
    */
    public static void onKeyPressed(int keyID) {
        Log.keyPressed(keyID);
    }
    /**   Notification of a key-released event. 
  @param keyID key ID
     */
    public static void onKeyReleased(int keyID) {
        Log.keyReleased(keyID);
    }
}
