/*
 * Full-screen MIDP canvas that gathers key input and hands frames to GameController. Key callbacks
 * set bitmasks and push events into a 16-slot ring buffer, and processInput() folds those masks
 * and drains the buffer into GameController, once per frame. render() draws only after create()
 * has built the controller and renderer, and show and hide notifications resume or pause the
 * MIDlet.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas 
{
	
	private static final int MAX_EVENTS = 16;

	private int[] eventTypes = new int[MAX_EVENTS];

	private int[] eventCodes = new int[MAX_EVENTS];

	private long[] eventTimes = new long[MAX_EVENTS];

	private int queueTail, queueHead;

	private static int pressedKeys;

	private static int pressedKeysFrame;

	private static int repeatedKeys;

	private static int releasedKeys;
	
	public GameController gameController;

	private boolean created = false;

	private static int inputLockCounter;

	public GameView()
	{
		// Passing false keeps key events reaching keyPressed and the other callbacks.
		super(false);
		queueTail = queueHead = 0;
		setFullScreenMode(true);
		graphics = getGraphics();
		instance = this;
	}

	public final void processInput() 
	{		
		if (inputLockCounter > 0)
		{
			--inputLockCounter;
		}
		// Released bits are cleared before this frame's presses are added, so a key pressed and
		// released within one frame still reads as pressed for that frame; releasedKeys keeps only
		// such bits, and the next call clears them.
		pressedKeys &= ~releasedKeys;
		pressedKeys |= pressedKeysFrame;
		releasedKeys &= pressedKeysFrame;
		pressedKeysFrame = 0;
		repeatedKeys = 0;
		// Drain the ring buffer of queued key events
		while (queueTail != queueHead)
		{
			int eventType = eventTypes[queueHead];
			int eventCode;
			if ((eventTypes[queueHead] != 3)
					&& (eventTypes[queueHead] != 4))
			{
				eventCode = mapKeyCode(eventCodes[queueHead]);
			} else
			{
				eventCode = eventCodes[queueHead];
			}
			queueHead++;
			if (queueHead == MAX_EVENTS)
			{
				queueHead = 0;
			}
			if (eventType == 1)
			{
				GameController.onKeyPressed(eventCode);
			}
			if (eventType == 2)
			{
				GameController.onKeyReleased(eventCode);
			}
		}
	}

	private static int mapKeyCode(int keyCode)
	{
		switch (keyCode)
		{
			case -1 :
				return 1;
			case -2 :
				return 2;
			case -3 :
				return 4;
			case -4 :
				return 8;
			case -5 :
				return 0x10;
			case -6 :
				return 0x20;
			case -8 :
				return 0x80000;
			case -11 :
				return 0x800000;
			case -7 :
				return 0x40;
			case Canvas.KEY_NUM0 :
			case Canvas.KEY_NUM1 :
			case Canvas.KEY_NUM2 :
			case Canvas.KEY_NUM3 :
			case Canvas.KEY_NUM4 :
			case Canvas.KEY_NUM5 :
			case Canvas.KEY_NUM6 :
			case Canvas.KEY_NUM7 :
			case Canvas.KEY_NUM8 :
			case Canvas.KEY_NUM9 :
				// Digits take consecutive bits starting at 0x80: KEY_NUM0 gives 0x80, and KEY_NUM9
				// gives 128 << 9 = 0x10000.
				return 128 << (keyCode - Canvas.KEY_NUM0);
			case Canvas.KEY_STAR :
				return 0x20000;
			case Canvas.KEY_POUND :
				return 0x40000;
		}
		// Unmapped codes give 0, which adds no bit to any mask.
		return 0;
	}

	public static void resetInput()
	{
		pressedKeys = pressedKeysFrame = repeatedKeys = releasedKeys = inputLockCounter = 0;
		// Setting tail equal to head empties the queue; this relies on instance, which the
		// constructor sets.
		instance.queueTail = instance.queueHead;
	}

	protected final void keyPressed(int keyCode)
	{
		if (inputLockCounter > 0)
		    return;
		// Timestamps leave out the time the MIDlet spent paused.
		queueEvent(1, keyCode, System.currentTimeMillis() - SDKMIDlet.instance.pausedDuration);
		pressedKeysFrame |= mapKeyCode(keyCode);
	}

	protected final void keyReleased(int keyCode)
	{
		if (inputLockCounter > 0)
		    return;
		releasedKeys |= mapKeyCode(keyCode);
		queueEvent(2, keyCode, System.currentTimeMillis() - SDKMIDlet.instance.pausedDuration);
	}

	protected final void keyRepeated(int keyCode)
	{
		if (inputLockCounter > 0)
		    return;
		repeatedKeys |= mapKeyCode(keyCode);
	}

	private void queueEvent(int eventType, int code, long time)
	{
		eventTypes[queueTail] = eventType;
		eventCodes[queueTail] = code;
		eventTimes[queueTail] = time;
		queueTail++;
		if (queueTail == MAX_EVENTS)
		{
			queueTail = 0;
		}
		// When the buffer is full, the oldest event is dropped by advancing the head, so at most
		// 15 events are held.
		if (queueTail == queueHead)
		{
			queueHead++;
			if (queueHead == MAX_EVENTS)
			{
				queueHead = 0;
			}
		}
	}

	private Renderer gameLayer;

	private Graphics graphics;

	private static GameView instance = null;

	public final void render()
	{
		if (gameController != null && gameLayer != null)
		{
			// A canvas that is not shown makes the MIDlet pause and then resume before the paused
			// check.
			if (!isShown())
			{
				SDKMIDlet.instance.pause();
				SDKMIDlet.instance.resume();
			}
			if (SDKMIDlet.instance.paused)
			    return;

			gameLayer.setGraphics(graphics);
			gameLayer.setClip(0, 0, getWidth(), getHeight());
			try
			{ 
			    // Exceptions from drawing are discarded, and the frame is skipped.
			    gameController.draw(gameLayer);
			} catch (Exception e) {}
		}
	}

	public final void create()
	{
		// Repeated calls are ignored, so only one controller and one renderer are made.
		if (created) return;
		gameController = new GameController(this);
		gameLayer = Platform.getRenderer();
		created = true;
	}

	protected final void hideNotify()
	{
		SoundPlayer.getInstance().stop();
		SDKMIDlet.instance.pause();
	}

	protected final void showNotify()
	{
	    SDKMIDlet.instance.resume();
	}
	
}
