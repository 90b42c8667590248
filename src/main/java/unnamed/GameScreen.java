package unnamed;

// the game screen
final class GameScreen extends ScreenBase {
    GameScreen() {
        // The size is passed for form only; ScreenBase ignores it.
        super(176, 206);
    }
}
