/*
 * Draws a bar whose fill and color follow a value from 0 to 1000. The bar's vertical offset and
 * random jitter depend on which distance band the value falls in, and each kind has its own band
 * limits. Two small helpers sit alongside: an easing step toward a target and an eight-way
 * direction classifier. update looks up the band in the three limit tables and hands the final
 * position and size to drawBar.
 */
package unnamed;

public final class MovementHelper {
	private static int[] nearLimits;
	private static int[] mediumLimits;
	private static int[] farLimits;
	private static int[] offsetNear;
	private static int[] offsetMid;
	private static int[] offsetFar;
	private static int blinkCounter;

	/**
	 * A distance at or past the kind's far limit leaves jitter and offset at 0. A limit of -1
	 * never matches a non-negative distance. For kind 0 the bar also grows while Combat.damageFlag
	 * is set: for 20 calls the offset gains (20 - blinkCounter) / 7, which is 2 at first and 0
	 * near the end, and then the flag is cleared.
	 */
	public static void update(int x, int y, int distance, int kind) {
		if (kind == -1) {
			return;
		}
		int jitter = 0;
		int offset = 0;
		if (distance < nearLimits[kind]) {
			jitter = PseudoRandom.nextByte() % 7 - 3;
			offset = offsetNear[kind];
		} else if (distance < mediumLimits[kind]) {
			jitter = PseudoRandom.nextByte() % 5 - 2;
			offset = offsetMid[kind];
		} else if (distance < farLimits[kind]) {
			jitter = PseudoRandom.nextByte() % 3 - 1;
			offset = offsetFar[kind];
		}
		if (kind == 0) {
			if (Combat.damageFlag) {
				if (blinkCounter < 20) {
					offset += (20 - blinkCounter) / 7;
					blinkCounter++;
				} else {
					blinkCounter = 0;
					Combat.damageFlag = false;
				}
			}
			drawBar(distance, x, y + 1 + jitter - offset, 20 + (offset << 2), 3 + (offset << 1));
			return;
		}
		if (kind == 2) {
			drawBar(distance, x, y + 1 - offset, 20 + (offset << 1), 3 + (offset << 1));
			return;
		}
		if (kind == 1 || kind == 3) {
			drawBar(distance, x, y + 1 + jitter - offset, 20 + (offset << 1), 3 + (offset << 1));
		}
	}

	private static void drawBar(int value, int centerX, int y, int width, int height) {
		// The fill width and the green share both scale with value out of 1000. At 500 the fill is
		// half the width and the color is red 128, green 127. A black rectangle one pixel larger
		// on each side is drawn first as the border.
		int intensity = value * 255 / 1000;
		int fillWidth = width * value / 1000;
		int left = centerX - width / 2;
		Screen.setColor(0);
		Screen.fillRect(left - 1, y - 1, width + 2, height + 2);
		Screen.setColorRgb(255 - intensity, intensity, 0);
		Screen.fillRect(left, y, fillWidth, height);
	}

	/**
	 * Each call moves a tenth of the remaining gap. Once the gap is under 10 the integer step is
	 * 0, so the target is returned directly. Example: 0 toward 25 gives 2, and 0 toward 5 jumps
	 * straight to 5.
	 */
	public static short stepToward(short current, short target) {
		if (current == target) {
			return current;
		}
		int step;
		if ((step = (target - current) / 10) != 0) {
			return (short) (current + step);
		}
		return target;
	}

	/**
	 * Sorts the vector into eight sectors. Each quadrant gives its diagonal code unless one axis
	 * is more than 1.5 times the other. The final decrement shifts every code down by one, and 0
	 * wraps to 7. Example: dx 10, dy -2 gives 0, which becomes 7. A zero vector matches no branch
	 * and also returns 7.
	 */
	public static int directionOf(int x0, int y0, int x1, int y1, int unused) {
		int dx = x1 - x0;
		int dy = y1 - y0;
		int absDx = Math.abs(x1 - x0);
		int absDy = Math.abs(y1 - y0);
		int dir = 0;
		if (dx >= 0 && dy < 0) {
			dir = 1;
			if (absDx > absDy * 3 / 2) {
				dir = 0;
			}
			if (absDy > absDx * 3 / 2) {
				dir = 2;
			}
		}
		if (dx <= 0 && dy < 0) {
			dir = 3;
			if (absDx > absDy * 3 / 2) {
				dir = 4;
			}
			if (absDy > absDx * 3 / 2) {
				dir = 2;
			}
		}
		if (dx <= 0 && dy > 0) {
			dir = 5;
			if (absDx > absDy * 3 / 2) {
				dir = 4;
			}
			if (absDy > absDx * 3 / 2) {
				dir = 6;
			}
		}
		if (dx >= 0 && dy > 0) {
			dir = 7;
			if (absDx > absDy * 3 / 2) {
				dir = 0;
			}
			if (absDy > absDx * 3 / 2) {
				dir = 6;
			}
		}
		if (--dir == -1) {
			dir = 7;
		}
		return dir;
	}

	static {
		MovementHelper.blinkCounter = 0;
		// These tables are indexed by kind, and -1 switches a band off. So kind 1 uses only the
		// far band, and kind 2 has no far band.
		MovementHelper.nearLimits = new int[] { 125, -1, 250, 250 };
		MovementHelper.mediumLimits = new int[] { 250, -1, 500, 500 };
		MovementHelper.farLimits = new int[] { 500, 500, -1, 750 };
		MovementHelper.offsetNear = new int[] { 2, 0, 2, 0 };
		MovementHelper.offsetMid = new int[] { 1, 0, 1, 0 };
		MovementHelper.offsetFar = new int[] { 0, 0, 0, 0 };
	}
}
