package unnamed;

/**
 * Basic screen layout and drawing
 */
public class ScreenBase {
    
    // the ScreenBuffer the abstract screen renders to, always sized as the canvas
    private ScreenBuffer buffer = new ScreenBuffer(176, 206);
    // default screen margins in pixels
    private static final byte DEFAULT_PADDING = 6;
    // default screen element spacing
    private static final byte DEFAULT_SPACING = 8;

    /**
     * The requested size is ignored; the buffer has the canvas size.
     */
    public ScreenBase(int width, int height) {
    }

    /**
     * simple text rendreling
     */
    public final void drawText(String text) {
        buffer.drawText(text);
    }

    public final void flush() {
        buffer.flush();
    }

    public final boolean hasChanges() {
        return buffer.hasChanges();
    }

    public final void draw(GraphicsWrapper g) {
        buffer.draw(g);
    }

    public final void setItems(Object[] items) {
        buffer.setItems(items);
    }

    public final byte readByte(int i) {
        return (buffer.readByte(i));
    }
    
    public final void writeBytes(byte[] data) {
        buffer.writeBytes(data);
    }
    
    public final boolean isReady() {
        return buffer.isReady();
    }
    
}
