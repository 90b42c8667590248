/*
 * Gives screens a fixed facade over a Screen: each public method forwards to a ScreenAdapter, and
 * the adapter routes Screen's render, event and show callbacks back here, where subclasses
 * override onShow.
 */
package unnamed;

public class BaseScreen {
	
	/**
	 * The size comes from this initializer, 240 by 320, whatever the constructor is given; setSize
	 * changes it later.
	 */
	private Screen screen = new ScreenAdapter(this, 240, 320);

    private static final byte SPACING_X = 6;
    private static final byte SPACING_Y = 8;

    public final void setTitle(String s)
    {
    	this.screen.setTitle(s);
    }
    public final void update()
    {
    	this.screen.update();
    }
    public final boolean isFinished()
    {
    	return this.screen.isFinished();
    }
    public final void paint(Painter graphics)
    {
    	this.screen.paint(graphics);
    }
    public final void setItems(Object items[])
    {
    	this.screen.setItems(items);
    }
    public final byte getByte(int i)
    {
        return this.screen.getByte(i);
    }
    public final void loadData(byte data[])
    {
    	this.screen.loadData(data);
    }
    public final boolean isReady() {
    	return screen.isReady();
    }

    protected final void renderScreen(Painter g2)
    {
    	this.screen.dispatchRender(g2);
    }
    /**
     * Empty hook run when the screen is shown; MainScreen overrides it.
     */
    protected void onShow() {}
    protected final void onEventStart(Event event)
    {
    	this.screen.dispatchEventStart(event);
    }
    protected final void onEventEnd(Event event)
    {
    	this.screen.dispatchEventEnd(event);
    }
    protected static void log(String s){
    	Platform.log(s);
    }

    public BaseScreen(int width, int height) {}
    
    public final void setSize(final int width, final int height) {
    	screen.setSize(width, height);
    }
}
