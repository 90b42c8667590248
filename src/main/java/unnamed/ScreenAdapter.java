/*
 * Bridges Screen to BaseScreen: it is built with its owning BaseScreen and forwards Screen's
 * render, event, show and log hooks to it, which lets BaseScreen reach those protected hooks.
 */
package unnamed;

final class ScreenAdapter extends Screen{
    
	private final BaseScreen screen;

    public ScreenAdapter(BaseScreen base, final int width, final int height)
    {
    	super(width, height);
    	this.screen = base;
    }

	protected final void renderScreen(Painter g2) {
		this.screen.renderScreen(g2);
	}

	protected final void onEventStart(Event event) {
		this.screen.onEventStart(event);
	}

	protected final void onEventEnd(Event event) {
		this.screen.onEventEnd(event);
	}

	protected final void onShow() {
		this.screen.onShow();
	}

	protected final void log(String s) {
		BaseScreen.log(s);
	}
}
