package unnamed;

public final class GameState {

	public boolean loaded = false;

    public GameState(GameCanvas canvas)
    {
        // Constructing a GameState hands the canvas to PackFile, which opens the banks through it.
        PackFile.canvas = canvas;
    }
}
