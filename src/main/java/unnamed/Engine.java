/*
 * Runs a game scene behind a fixed facade: the scene is built as a 360 by 640 GameScene when the
 * engine is created, and each final method hands its call straight to it. The engine holds no
 * state of its own besides that scene reference, and logMessage is the one call routed elsewhere,
 * to AppBootstrap.log. onInit is an empty hook for subclasses.
 */
package unnamed;

/**
 * Base engine class that hosts a {@link Scene} and forwards calls to it.
 * Subclasses override {@link #onInit()}.
 */
public class Engine {
    private static final byte bitShiftA;
    private static final byte bitShiftB;
    /**
     * This initializer runs before any constructor body, so the scene gets a reference to an
     * engine whose subclass constructor has not yet run.
     */
    private Scene screen = new GameScene(this, 360, 640);

    /**
     * width and height are not stored; the scene size is fixed at 360 by 640.
     */
    public Engine(int width, int height) {
    }

    public final void showMessage(String text) {
        this.screen.showMessage(text);
    }

    public final void update() {
        this.screen.update();
    }

    /**
     * Active and finished are separate queries on the scene; this one does not report completion.
     */
    public final boolean isActive() {
        return this.screen.isActive();
    }

    public final void drawFrame(Surface target) {
        this.screen.drawFrame(target);
    }

    public final void setItems(Object[] data) {
        this.screen.setItems(data);
    }

    public final byte readByte(int offset) {
        return this.screen.readByte(offset);
    }

    public final void writeBytes(byte[] buffer) {
        this.screen.writeBytes(buffer);
    }

    public final boolean isFinished() {
        return this.screen.isFinished();
    }

    protected final void drawOverlay(Surface target) {
        this.screen.drawOverlay(target);
    }

    protected void onInit() {
    }

    protected final void registerHandler(EventListener handler) {
        this.screen.registerHandler(handler);
    }

    protected final void unregisterHandler(EventListener handler) {
        this.screen.unregisterHandler(handler);
    }

    /**
     * Static, so it works without an engine instance, and it does not go through the scene.
     */
    protected static void logMessage(String msg) {
        AppBootstrap.log(msg);
    }

    public final void resize(int newWidth, int newHeight) {
        this.screen.resize(newWidth, newHeight);
    }

    static {
        bitShiftA = 6;
        bitShiftB = 8;
    }
}
