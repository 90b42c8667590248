/*
 * Connects a canvas to the global game state. The constructor puts the canvas in a static field
 * and shares it with GameState. render runs first: it tracks orientation and publishes the surface
 * to GameCore.currentSurface. tick does nothing until that surface exists; its first real call
 * runs GameState.begin, and later calls run GameState.update. Switching to landscape pauses the
 * game, and while in landscape render paints a full-canvas fill and a sprite over the frame.
 */
package unnamed;

public final class GameImpl {
    /**
     * Static, so the static methods such as setSoftKey use the canvas from the most recently
     * constructed instance.
     */
    private static GameCanvas canvas;
    private boolean firstFrameDone = false;
    private static boolean landscape = false;

    public GameImpl(GameCanvas parent) {
        canvas = parent;
        GameState.canvas = canvas;
    }

    public final void tick() {
        // Before the first render call the surface is still null, so early ticks do no work.
        if (GameCore.currentSurface == null) {
            return;
        }
        // In landscape each tick sleeps 30 ms and then skips work for any state of 4 or more
        // except 11; for example state 5 returns here, while states 3 and 11 go on.
        if (landscape) {
            try {
                Thread.sleep(30L);
            } catch (Exception e) {
            }
            if (GameState.state >= 4 && GameState.state != 11) {
                return;
            }
        }
        // The flag is set before begin runs, so begin is not retried if it throws; the error is
        // only logged and printed.
        if (!this.firstFrameDone) {
            this.firstFrameDone = true;
            try {
                GameState.begin();
            } catch (Exception ex) {
                GameCore.log(ex.getMessage());
                ex.printStackTrace();
            }
        } else {
            GameState.update();
        }
    }

    public final void render(Surface target) {
        // Orientation is rechecked only on a change, e.g. a 640 by 360 canvas seen while in
        // portrait switches to landscape.
        if (!landscape && canvas.getWidth() >= canvas.getHeight()) {
            updateOrientation(canvas.getWidth(), canvas.getHeight());
        }
        if (landscape && canvas.getWidth() < canvas.getHeight()) {
            updateOrientation(canvas.getWidth(), canvas.getHeight());
        }
        target.clipRect(-4, -4, 2, 2);
        // The cursor is reset to -1 only when the target surface changes.
        if (GameCore.currentSurface != target) {
            GameCore.currentSurface = target;
            GameCore.setCursor(-1);
        }
        if (landscape) {
            target.setColor(15654860);
            target.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            target.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            GameState.drawSprite(124, 140, 360, GameState.getFrame(1), 0);
        }
    }

    public static void pauseGame() {
        GameCore.log("GameImpl.pause()");
        GameCore.pauseCount = 0;
        GameCore.paused = true;
        TouchManager.reset();
        TouchManager.release();
        GameCore.suspend();
    }

    public static void resumeGame() {
        GameCore.log("GameImpl.resume()");
    }

    public static void exitGame() {
        GameCore.log("GameImpl.exiting()");
    }

    public static void setSoftKey(int key) {
        // The test is strict here, so a square canvas keeps its key, although updateOrientation
        // treats a square canvas as landscape; a 640 by 360 canvas sends -99.
        if (canvas.getWidth() > canvas.getHeight()) {
            key = -99;
        }
        GameCore.setSoftKey(key);
    }

    public static void handleCommand(int cmd) {
        GameCore.handleCommand(cmd);
    }

    public final void updateOrientation(int newWidth, int newHeight) {
        // Width equal to height counts as landscape, so a square canvas also pauses the game.
        if (newWidth >= newHeight) {
            landscape = true;
            pauseGame();
            TouchManager.reset();
        } else {
            landscape = false;
        }
    }

    public static void onPointerPressed(int x, int y) {
        GameCore.onPointerPressed(x, y);
    }

    public static void onPointerReleased(int x, int y) {
        GameCore.onPointerReleased(x, y);
    }

    public static void onPointerDragged(int x, int y) {
        GameCore.onPointerDragged(x, y);
    }
}
