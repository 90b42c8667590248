/*
 * Runs beside the game loop at top priority and wakes every 500 ms; a wake-up that comes late
 * shows the app was held up, and it then puts the game through a pause and resume.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

// Detects stalls longer than PAUSE_THRESHOLD_MS and cycles pause/resume on the canvas.
public final class PauseWatchdog extends Thread
{

    public PauseWatchdog()
    {
        lastTickMillis = System.currentTimeMillis();
    }

    public final void run()
    {
        Thread.currentThread().setPriority(10);
        while(SDKMIDlet.isRunning())
        {
            // Normal gaps are about 500 ms; past 1250 ms it calls hideNotify, sleeps 200 ms, then
            // showNotify, so sound is stopped, input is cleared and the 200 ms counts as paused
            // time.
            if(System.currentTimeMillis() - lastTickMillis > SDKMIDlet.PAUSE_THRESHOLD_MS)
            {
                totalStalledMillis += System.currentTimeMillis() - lastTickMillis;
                GameCanvas.getInstance().hideNotify();
                try
                {
                    Thread.sleep(200L);
                }
                catch(Exception exception1) { }
                GameCanvas.getInstance().showNotify();
            }
            lastTickMillis = System.currentTimeMillis();
            try
            {
                Thread.sleep(500L);
            }
            catch(Exception exception) { }
        }
    }

    private long lastTickMillis;
    private static long totalStalledMillis = 0L;

}
