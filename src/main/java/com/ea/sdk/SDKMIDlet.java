/*
 * Runs the game as a MIDlet: startApp builds the full-screen GameCanvas and starts one thread that
 * drives a fixed-rate loop of input, logic and repaint. The system's lifecycle calls and the
 * canvas's hide and show notices feed pause() and resume(), which stop sound, clear input and add
 * the paused time to totalPausedMillis. The loop waits for the first paint to publish
 * Screen.defaultPainter, loads the game once, then ticks each frame. Shutdown goes through the
 * static running flag, and exited and destroyRequested let destroyApp and the loop thread finish
 * in step.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Font;
import unnamed.FrameTimer;
import unnamed.GameCanvas;
import unnamed.GameLogic;
import unnamed.GameLoop2;
import unnamed.GameState;
import unnamed.Log;
import unnamed.PauseWatchdog;
import unnamed.Screen;
import unnamed.SoundManager;
import unnamed.SoundPlayer;

public class SDKMIDlet extends MIDlet implements Runnable {
	
    /**
     * Set by the loop thread as its last act so destroyApp can stop waiting; volatile because the
     * two run on different threads.
     */
    private volatile boolean exited = false;
    private volatile boolean destroyRequested = false;
    private GameCanvas canvas = null;
    private int canvasWidth;
    private int canvasHeight;
    public boolean paused;
    private long pauseStartMillis;
    public long totalPausedMillis;
    private boolean started;
    /**
     * 50 * 25 = 1250 ms, the gap between watchdog wake-ups above which PauseWatchdog treats the
     * app as stalled.
     */
    public static final long PAUSE_THRESHOLD_MS = 50L * 25;
	public static SDKMIDlet instance;
	private static volatile boolean running = false;

    public static String readAppProperty(String name){
    	return instance.getAppProperty(name);
    }

    public SDKMIDlet()
    {
        System.currentTimeMillis();
        paused = false;
        pauseStartMillis = 0L;
        totalPausedMillis = 0L;
        started = false;
        instance = this;
    }

    /**
     * When the loop is live, clears running and spins until the loop thread sets exited, so the
     * last frame finishes before notifyDestroyed; otherwise, as when the loop itself calls this
     * after leaving, it notifies at once.
     */
    protected void destroyApp(boolean arg0)
    {
    	if (canvas != null && running) {
    		running = false;
    		destroyRequested = true;
        	while (!exited) {
        		Thread.yield();
        	}
    	}
        notifyDestroyed();
    }

    protected void pauseApp()
    {
    	if(canvas != null)
        {
    		pause();
        }
    }

    /**
     * The first call sets up the canvas and starts the loop thread, which calls canvas.init; later
     * calls, after a pause, only resume.
     */
    protected void startApp()
    {
        if(canvas == null)
        {
            Font.midlet = this;
            canvas = new GameCanvas();
            canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(canvas);
            canvasWidth = canvas.getWidth();
            canvasHeight = canvas.getHeight();
            (new Thread(this)).start();
        } else
        {
        	resume();
        }
    }

    public final void resume()
    {
        if(paused)
        {
            // Example: paused at 10000 ms and resumed at 13000 ms adds 3000 to totalPausedMillis,
            // which the input timestamps subtract.
            totalPausedMillis += System.currentTimeMillis() - pauseStartMillis;
            // Drops queued and pending input so keys held across the pause do not carry over.
            GameCanvas.reset();
            Log.info("GameImpl.resume()");
            paused = false;
        }
    }

    /**
     * Synchronized on this, as is the tick block in run, so a pause never lands in the middle of a
     * tick.
     */
    public final synchronized void pause()
    {
        if(!paused)
        {
            pauseStartMillis = System.currentTimeMillis();
            if(canvas.gameState != null)
            {
                Log.info("GameImpl.pause()");
                FrameTimer.frameBusy = true;
                SoundManager.stopAll();
                SoundManager.applySoundSetting();
                GameLoop2.startGame();
            }
            paused = true;
            SoundPlayer.getInstance().stop();
        }
    }

    public void run()
    {
        long start = 0;
        for(SDKMIDlet sdkmidlet = this; !started;)
        {
            sdkmidlet.started = true;
            sdkmidlet.canvas.init();
            // running must be true before the watchdog starts, or its loop on isRunning would end
            // at once.
            running = true;
            (new Thread(new PauseWatchdog())).start();
            sdkmidlet.exited = false;
            sdkmidlet.destroyRequested = false;
        }

        while (running)
        {
            if(paused)
            {
                try
                {
                    Thread.sleep(500L);
                }
                catch(Exception exception2) { }
                continue;
            }
            // Each frame targets 25 ms.
            long l = System.currentTimeMillis();
            start = l + 25L;
            if(canvas.getWidth() != canvasWidth || canvas.getHeight() != canvasHeight)
            {
                canvasWidth = canvas.getWidth();
                canvasHeight = canvas.getHeight();
            }
            canvas.update();
            GameState localGameState;
            try {
                localGameState = canvas.gameState;
                if(Screen.defaultPainter != null) {
                    // loaded is set before loading, so a load that throws is logged and not
                    // retried; ticks follow from the next frame.
                    if(!localGameState.loaded) {
                    	localGameState.loaded = true;
                    	try {
                            GameLogic.load();
                        }
                        catch(Exception exception) {
                            Log.info(exception.getMessage());
                            exception.printStackTrace();
                        }
                    } else {
                        // pause() runs on the system's thread and releases what a frame draws,
                        // so the two take turns.
                        synchronized (this) {
                            GameLogic.tick();
                        }
                    }
                }
            }
            catch(Exception exception1) {
                Log.info(exception1.getMessage());
                exception1.printStackTrace();
            }
            // serviceRepaints waits for paint to run, so drawing counts toward the frame's 25 ms.
            canvas.repaint();
            canvas.serviceRepaints();
            start -= System.currentTimeMillis();
            // Example: a frame that took 10 ms sleeps 15 ms; one that took 40 ms leaves -15, which
            // is raised to 1 ms so the loop still sleeps each frame.
            if(start < 1L) {
            	start = 1L;
            }
            try
            {
                Thread.sleep(start);
            }
            catch(InterruptedException interruptedexception) { }
        }
        Log.info("GameImpl.exiting()");
        exited = true;
        // When the loop ended through stopRunning rather than destroyApp, it destroys the app
        // itself; running is already false there, so destroyApp skips its wait.
        if(!destroyRequested) {
        	destroyApp(false);
        }
    }
    
    public static void stopRunning() {
    	running = false;
    }
    
    public static boolean isRunning() {
    	return running;
    }
}
