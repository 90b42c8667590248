package unnamed;

public final class GameState {

	public boolean loaded = false;

    public GameState(GameCanvas canvas)
    {
        // Constructing a GameState hands the canvas to GameLogic.
        GameLogic.canvas = canvas;
    }
}
