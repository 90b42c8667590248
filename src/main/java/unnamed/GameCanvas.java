/*
 * Collects key and pointer input from the LCDUI callbacks and hands it to the game once per frame.
 * The callbacks, on the system's thread, push events into a 512-slot ring and set bits in the
 * static held, released and repeated masks. update(), called by the game loop, folds those masks
 * into pressedKeys and drains the ring into KeyState and TouchInput. paint only publishes the
 * Painter to Screen.defaultPainter, and hideNotify and showNotify pass through to the MIDlet's
 * pause and resume.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    private Painter screen;
    public GameState gameState;
    /**
     * Parallel arrays forming a ring: queueHead is the next slot to write, queueTail the next to
     * read, and the two are equal when it is empty.
     */
    private int[] eventTypes = new int[512];
    private int[] eventData = new int[512];
    private long[] eventTimes = new long[512];
    private int queueHead = 0;
    private int queueTail = 0;
    private static int pressedKeys = 0;
    private static int heldKeys = 0;
    private static int repeatedKeys = 0;
    private static int releasedKeys = 0;
    /**
     * While above zero, input callbacks drop their events; update lowers it by one each frame.
     */
    private static int inputLockCount = 0;
    private boolean initialized = false;
    
    static {
        int[] buttonAliases = new int[] { -6, -1, -7, -3, -5, -4, 42, -2, 35 };
    }

    private static GameCanvas instance = null;

    public static GameCanvas getInstance()
    {
        return instance;
    }

    public GameCanvas()
    {
    	instance = this;
    }

    public final void update()
    {
        if(inputLockCount > 0)
        {
            inputLockCount--;
        }
        // A tap within one frame survives exactly one frame: press and release of bit b give held
        // = b and released = b, so pressed loses b then regains it, released keeps b, and the next
        // update clears b from both.
        pressedKeys &= ~releasedKeys;
        pressedKeys |= heldKeys;
        releasedKeys &= heldKeys;
        heldKeys = 0;
        repeatedKeys = 0;

        while(queueHead != queueTail)
        {
            int i = eventTypes[queueTail];
            boolean flag;
            // Types 3 and 4 carry a ready mask; other types carry a key code that is mapped here.
            if(eventTypes[queueTail] == 3 || eventTypes[queueTail] == 4) {
            	flag = true;
            }
            else
            {
                flag = false;
            }

            int key;
            if(flag) {
            	key = eventData[queueTail];
            }
            else
            {
                key = keyToMask(eventData[queueTail]);
            }
            int l = eventData[queueTail];
            queueTail++;
            if(queueTail == 512) {
                queueTail = 0;
            }
            
            if(i == 1)
            {
                KeyState.press(key);
            }
            if(i == 2)
            {
                KeyState.release(key);
            }
            if(i == 5)
            {
                // Unpacks x from the high 16 bits and y from the low 16, as packed by the pointer
                // callbacks.
                int i1 = l >> 16;
                int j1 = l & 0xffff;
                TouchInput.press(i1, j1);
            }
            if(i == 6)
            {
                int k1 = l >> 16;
                int l1 = l & 0xffff;
                TouchInput.release(k1, l1);
            }
            if(i == 7)
            {
                int i2 = l >> 16;
                int j2 = l & 0xffff;
                TouchInput.drag(i2, j2);
            }
        }
    }

    // Maps a key code to its bit in the key masks.
    private static int keyToMask(int i)
    {
    	if(i == -1024) {
    		return 0x4000000;
    	}
    	else if(i == -1024) {
    		return 0x8000000;
    	}
    	else if(i == -1024) {
    		return 0x10000000;
    	}
    	else if(i == -1024) {
    		return 0x20000000;
    	}
    	else if(i == -1024) {
    		return 0x40000000;
    	}
    	else if(i == -1024) {
    		return 0x80000000;
    	}
        else if(i == -1)
        {
            return 1;
        }
        if(i == -2)
        {
            return 2;
        }
        if(i == -3)
        {
            return 4;
        }
        if(i == -4)
        {
            return 8;
        }
        if(i == -5)
        {
            return 16;
        }
        if(i == -6)
        {
            return 32;
        }
        if(i == -11)
        {
            return 0x800000;
        }
        if(i == -7)
        {
            return 64;
        }
        if(i == -13)
        {
            return 0x200000;
        }
        if(i == -14)
        {
            return 0x400000;
        }
        if(i == 4098)
        {
            return 0x100000;
        }
        if(i == -8)
        {
            return 0x80000;
        }
        // Digits take consecutive bits: '0' (48) gives 128 and '9' (57) gives 128 << 9 = 0x10000,
        // just below '*' at 0x20000 and '#' at 0x40000.
        if(i >= 48 && i <= 57)
        {
            return 128 << i - 48;
        }
        if(i == 42)
        {
            return 0x20000;
        }
        // Any other code maps to 0, so it sets no bit.
        return i != KEY_POUND ? 0 : 0x40000;
    }

    /**
     * Called on resume: clears every mask and the lock, and moves head to tail, which discards
     * queued events.
     */
    public static void reset()
    {
        inputLockCount = 0;
        pressedKeys = 0;
        heldKeys = 0;
        repeatedKeys = 0;
        releasedKeys = 0;
        instance.queueHead = instance.queueTail;
    }

    protected final void keyPressed(int i)
    {
        if(inputLockCount > 0)
        {
            return;
        } else
        {
            // Timestamps subtract total paused time, so time spent paused does not count.
            enqueueEvent(1, i, System.currentTimeMillis() - SDKMIDlet.instance.totalPausedMillis);
            heldKeys |= keyToMask(i);
            return;
        }
    }

    protected final void keyReleased(int i)
    {
        if(inputLockCount > 0)
        {
            return;
        } else
        {
            releasedKeys |= keyToMask(i);
            enqueueEvent(2, i, System.currentTimeMillis() - SDKMIDlet.instance.totalPausedMillis);
            return;
        }
    }

    protected final void keyRepeated(int i)
    {
        if(inputLockCount > 0)
        {
            return;
        } else
        {
            repeatedKeys |= keyToMask(i);
            return;
        }
    }

    /**
     * When the write index catches up with the read index the ring is full, so the oldest event is
     * dropped by advancing the tail; at most 511 events wait at once.
     */
    private void enqueueEvent(int i, int j, long l)
    {
        eventTypes[queueHead] = i;
        eventData[queueHead] = j;
        eventTimes[queueHead] = l;
        queueHead++;
        if(queueHead == 512)
        {
            queueHead = 0;
        }
        if(queueHead == queueTail)
        {
            queueTail++;
            if(queueTail == 512)
            {
                queueTail = 0;
            }
        }
    }

    protected final void pointerReleased(int i, int j)
    {
        if(inputLockCount > 0)
        {
            return;
        } else
        {
            // Packs x into the high 16 bits and y into the low 16: x = 100, y = 200 gives 100 <<
            // 16 | 200 = 6553800.
            enqueueEvent(6, i << 16 | 0xffff & j, System.currentTimeMillis() - SDKMIDlet.instance.totalPausedMillis);
            return;
        }
    }

    protected final void pointerPressed(int i, int j)
    {
        if(inputLockCount > 0)
        {
            return;
        } else
        {
            enqueueEvent(5, i << 16 | 0xffff & j, System.currentTimeMillis() - SDKMIDlet.instance.totalPausedMillis);
            return;
        }
    }

    protected final void pointerDragged(int i, int j)
    {
        if(inputLockCount > 0)
        {
            return;
        } else
        {
            enqueueEvent(7, i << 16 | 0xffff & j, System.currentTimeMillis() - SDKMIDlet.instance.totalPausedMillis);
            return;
        }
    }

    protected final void paint(Graphics g){
    	Painter canvas;
        // Draws nothing before init or while paused.
        if(gameState == null || screen == null) {
        	return;
        }
        if(SDKMIDlet.instance.paused) {
        	return;
        }
        Painter painter = canvas = screen;
        painter.setGraphics(g);
        try
        {
            Font.setPainter(canvas);
            canvas.fillRect(-4, -4, 2, 2);
            // The first paint publishes the painter; the game loop waits for Screen.defaultPainter
            // before loading.
            if(Screen.defaultPainter != canvas)
            {
                Screen.defaultPainter = canvas;
                Screen.setTarget(-1);
            }
            return;
        }
        catch(Exception exception) { }
    }

    /**
     * Runs once; later calls return. Creating the GameState also hands this canvas to PackFile.
     */
    public final void init()
    {
        if(initialized) {
        	return;
        }
        gameState = new GameState(this);
        setFullScreenMode(true);
        screen = new Painter();
        initialized = true;
    }

    /**
     * Also called by PauseWatchdog to force a pause cycle.
     */
    protected final void hideNotify()
    {
    	SDKMIDlet.instance.pause();
    }

    protected final void showNotify()
    {
        SDKMIDlet.instance.resume();
    }

    public final int getHeight()
    {
        return super.getHeight();
    }
}
