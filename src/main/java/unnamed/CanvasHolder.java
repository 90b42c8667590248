/*
 * On construction, stores the given screen as PackFile's canvas and starts unpaused.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class CanvasHolder {
	public boolean paused;

	public CanvasHolder(GameScreen screen) {
		this.paused = false;
		PackFile.canvas = (Canvas) (Object) screen;
	}
}
