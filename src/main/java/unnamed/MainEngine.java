/*
 * Engine whose init hook marks GameCore initialized, sets the game state to -1, then waits 500 ms.
 */
package unnamed;

final class MainEngine extends Engine {
    MainEngine() {
        super(360, 640);
    }

    @Override // unnamed.Engine
    protected final void onInit() {
        GameCore.initDone = true;
        GameState.state = -1;
        GameCore.waitMillis(500L);
    }
}
