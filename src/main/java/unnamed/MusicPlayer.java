/*
 * Keeps twenty 89 by 74 render targets at sprite ids 1558 to 1577, each with its own position.
 * draw paints a sprite into every target it overlaps. init must run before draw, and release drops
 * the arrays and the retained targets.
 */
package unnamed;

public final class MusicPlayer {
	public static int count;
	public static int[] spriteIds;
	public static int[] xPositions;
	public static int[] yPositions;

	public static void init() {
		MusicPlayer.count = 0;
		MusicPlayer.spriteIds = new int[20];
		MusicPlayer.xPositions = new int[20];
		MusicPlayer.yPositions = new int[20];
		for (int i = 0; i < 20; ++i) {
			GameLoop2.updateFrame();
			SpriteCache.width[i + 1558] = 89;
			SpriteCache.height[i + 1558] = 74;
			SpriteCache.retain(i + 1558);
			// Every y starts at a large negative value, so no target overlaps a normal draw until
			// a position is assigned.
			MusicPlayer.yPositions[i] = -131072000;
		}
	}

	public static void release() {
		SpriteCache.releaseRange(1558, 20);
		MusicPlayer.spriteIds = null;
		MusicPlayer.xPositions = null;
		MusicPlayer.yPositions = null;
	}

	public static void draw(final int spriteIndex, final int x, final int y) {
		final int width = SpriteCache.width[spriteIndex];
		final int height = SpriteCache.height[spriteIndex];
		for (int k = 0; k < MusicPlayer.xPositions.length; ++k) {
			final int px = MusicPlayer.xPositions[k];
			final int py = MusicPlayer.yPositions[k];
			// This is a rectangle overlap test against the 89 by 74 target. The sprite is drawn at
			// its offset from the target's corner. The target is reset to -1 after the loop.
			if (px < x + width && px + 89 > x && py < y + height && py + 74 > y) {
				Screen.setTarget(k + 1558);
				SpriteCache.drawSprite(spriteIndex, x - px, y - py);
			}
		}
		Screen.setTarget(-1);
	}
}
