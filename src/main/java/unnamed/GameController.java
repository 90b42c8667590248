/*
 * Drives the game from the view: update() runs a one-time Scene.init() and then Scene.update() on
 * each later tick, while draw() tracks orientation and hands the current renderer to Game. A
 * canvas at least as wide as tall sets the static landscape flag, which pauses the game, stops
 * sound, throttles update() with a 30 ms sleep and makes draw() paint a plain background with a
 * message. The constructor shares one static canvas with Scene.
 */
package unnamed;

public final class GameController
{

    private static GameView canvas;

    private boolean initialized = false;

    private static boolean landscape = false;
	
	public GameController(GameView canvas)
	{
		GameController.canvas = canvas;
		Scene.canvas = canvas;
	}

	public final void update()
    {
		// Nothing runs until draw() has stored a renderer in Game.renderer.
		if (Game.renderer == null) return;
		
		if (landscape)
		{
			try { Thread.sleep(30); }
			catch (Exception e) {}
			if ((Scene.state >= 4)
					&& (Scene.state != 11))
			    return;
		}

        if (!this.initialized)
        {
            this.initialized = true;
            // The first tick only initializes the scene, and Scene.update() starts on the next
            // tick; an init failure is logged and not retried.
            try
            {
                Scene.init();
            }
            catch (Exception e)
            {
                Game.log(e.getMessage());
                e.printStackTrace();
            }
            return;
        }
        Scene.update();
    }

	public final void draw(Renderer renderer)
	{
		// Are we landscape?
		if ((!landscape) && (canvas.getWidth() >= canvas.getHeight()))
		    checkOrientation(canvas.getWidth(), canvas.getHeight());
		// Or are we not?
		if (landscape && (canvas.getWidth() < canvas.getHeight()))
		    checkOrientation(canvas.getWidth(), canvas.getHeight());
		
		renderer.fillRect(-4, -4, 2, 2);
		// Game.refresh(-1) is requested only when a different renderer object arrives.
		if (Game.renderer != renderer)
		{
		    Game.renderer = renderer;
		    Game.refresh(-1);
		}
		
		if (landscape)
		{
			renderer.setColor(0xeedfcc);
			renderer.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
			renderer.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			Scene.drawText(32, 80, 240, Scene.getString(1), 0);
		}
	}

	public static void onPause()
    {
        Game.log("GameImpl.pause()");
        Game.pauseTimer = 0;
		Game.paused = true;
		SoundManager.stopAll();
        SoundManager.updateEnabled();
        Game.onPause();
    }

    public static void onResume() 
    {
        Game.log("GameImpl.resume()");
    }

    public static void onExit()
    {
        Game.log("GameImpl.exiting()");
    }

    public static void onKeyPressed(int keyCode)
    {
        Game.keyPressed(keyCode);
    }

    public static void onKeyReleased(int keyCode)
    {
        Game.keyReleased(keyCode);
    }
	
	public final void checkOrientation(int width, int height)
	{
		if (width >= height)
		{
			landscape = true;
			onPause();
			SoundManager.stopAll();
		} else
		    landscape = false;
	}
}
