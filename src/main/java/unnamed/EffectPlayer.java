/*
 * Plays short sprite animations from a fixed pool of 25 slots. loadFrames builds four frame sets
 * and must run before spawnAt, which reads the first frame's size to center the effect. tick moves
 * each active slot forward one frame every two calls and frees it past the end of its set. drawAll
 * draws the active slots relative to the camera.
 */
package unnamed;

public final class EffectPlayer {
	private static int[][] frames;
	private static int[] frameCounts;
	private static int[] slotSet;
	private static int[] slotFrameIndex;
	private static int[] slotTicks;
	private static int[] slotX;
	private static int[] slotY;

	/**
	 * A slot is free while its slotSet is -1.
	 */
	public static void init(final int unused) {
		EffectPlayer.slotSet = new int[25];
		EffectPlayer.slotFrameIndex = new int[25];
		EffectPlayer.slotTicks = new int[25];
		EffectPlayer.slotX = new int[25];
		EffectPlayer.slotY = new int[25];
		for (int i = 0; i < 25; ++i) {
			EffectPlayer.slotSet[i] = -1;
		}
	}

	public static void spawn(final int kind, final int x, final int y) {
		spawnAt(kind, x, y, 0);
	}

	/**
	 * Takes the first free slot; when all 25 are busy the effect is dropped. Kinds 4 and above
	 * wrap modulo 4, so kind 6 uses set 2. A negative frame index delays display: delay 3 keeps
	 * the effect hidden for three frame steps before frame 0.
	 */
	public static void spawnAt(final int kind, final int x, final int y, final int delay) {
		for (int slot = 0; slot < EffectPlayer.slotSet.length; ++slot) {
			if (EffectPlayer.slotSet[slot] < 0) {
				int set;
				if (kind >= 4) {
					set = kind % 4;
				} else {
					set = kind;
				}
				EffectPlayer.slotSet[slot] = set;
				EffectPlayer.slotFrameIndex[slot] = -delay;
				// The effect is centered on x, y using half of the first frame's clip size.
				EffectPlayer.slotX[slot] = x - (SpriteCache.width[EffectPlayer.frames[EffectPlayer.slotSet[slot]][0]] >> 1);
				EffectPlayer.slotY[slot] = y - (SpriteCache.height[EffectPlayer.frames[EffectPlayer.slotSet[slot]][0]] >> 1);
				return;
			}
		}
	}

	public static void tick() {
		for (int i = 0; i < EffectPlayer.slotSet.length; ++i) {
			if (EffectPlayer.slotSet[i] >= 0) {
				if (EffectPlayer.slotTicks[i]++ % 2 == 0) {
					++EffectPlayer.slotFrameIndex[i];
				}
				if (EffectPlayer.slotFrameIndex[i] >= EffectPlayer.frameCounts[EffectPlayer.slotSet[i]]) {
					EffectPlayer.slotSet[i] = -1;
				}
			}
		}
	}

	public static void drawAll() {
		for (int i = 0; i < EffectPlayer.slotSet.length; ++i) {
			if (EffectPlayer.slotSet[i] >= 0 && EffectPlayer.slotFrameIndex[i] >= 0) {
				SpriteCache.drawSprite(EffectPlayer.frames[EffectPlayer.slotSet[i]][EffectPlayer.slotFrameIndex[i]], EffectPlayer.slotX[i] - Camera.screenX, EffectPlayer.slotY[i] - Camera.screenY);
			}
		}
	}

	/**
	 * Built only once. Set s holds frameCounts[s] consecutive sprite ids from its base, unused
	 * entries are -1, and every used id is retained. Set 3 runs from 1447 to 1454, which is the
	 * last id in the 23-id range release frees from 1432.
	 */
	public static void loadFrames() {
		if (EffectPlayer.frames == null) {
			EffectPlayer.frames = new int[4][8];
			for (int set = 0; set < 4; ++set) {
				for (int frame = 0; frame < 8; ++frame) {
					if (frame > EffectPlayer.frameCounts[set] - 1) {
						EffectPlayer.frames[set][frame] = -1;
					} else {
						if (set == 0) {
							EffectPlayer.frames[set][frame] = frame + 1432;
						} else if (set == 1) {
							EffectPlayer.frames[set][frame] = frame + 1436;
						} else if (set == 2) {
							EffectPlayer.frames[set][frame] = frame + 1440;
						} else if (set == 3) {
							EffectPlayer.frames[set][frame] = frame + 1447;
						}
						SpriteCache.retain(EffectPlayer.frames[set][frame]);
					}
				}
			}
		}
	}

	public static void release() {
		SpriteCache.releaseRange(1432, 23);
		// Clearing frames lets the next loadFrames rebuild the sets and retain them again.
		EffectPlayer.frames = null;
	}

	static {
		EffectPlayer.frameCounts = new int[] { 4, 4, 7, 8 };
	}
}
