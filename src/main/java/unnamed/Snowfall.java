/*
 * Animates 40 falling flakes, each with its own colour, blink frame, sway angle, position and
 * width, updating and drawing them in one pass. update allocates the arrays on first use. A flake
 * with colour 0 or below y 298 is respawned at random. Each frame it falls 240*(1 + nextByte %
 * 5)/176 px and sways by a cosine of its angle.
 */
package unnamed;

public final class Snowfall {
	private static int[] colors;
	private static int[] frames;
	private static int[] angles;
	private static int[] xs;
	private static int[] ys;
	private static int[] sizes;
	private static int[] palette = new int[]{4931375, 15845676, 8085056, 4931375, 11734026, 12199969, 247259};

	public static void allocate() {
		colors = new int[40];
		frames = new int[40];
		angles = new int[40];
		xs = new int[40];
		ys = new int[40];
		sizes = new int[40];
	}

	public static void update() {
		if (colors == null) {
			allocate();
		}

		for (int i = 0; i < 40; ++i) {
			if (colors[i] == 0 || ys[i] > 298) {
				colors[i] = palette[PseudoRandom.nextByte() % palette.length];
				frames[i] = PseudoRandom.nextByte() % 40;
				xs[i] = PseudoRandom.nextShort() % 240;
				ys[i] = (-PseudoRandom.nextShort()) % 298;
				sizes[i] = 8 + PseudoRandom.nextByte() % 7;
				angles[i] = PseudoRandom.nextByte();
			}

			ys[i] +=  ((240 * (1 + PseudoRandom.nextByte() % 5)) / 176);
			xs[i] += TrigTables.scaleByCos(angles[i], 3);
			frames[i] += 4 + PseudoRandom.nextByte() % 5;
			if (frames[i] >= 40) {
				frames[i] = 0;
				colors[i] = palette[PseudoRandom.nextByte() % palette.length];
			}

			angles[i] += 3 + i % 2;
			if (angles[i] >= 360) {
				angles[i] -= 360;
			}

			// Height climbs from 0 to 5 at frame 20, then falls back before the frame wraps at 40.
			int height = frames[i] / 4;
			if (frames[i] >= 20) {
				height = (40 - frames[i]) / 4;
			}

			Screen.setColor(colors[i]);
			Screen.fillRect(xs[i], ys[i], (240 * sizes[i]) / 176, (height * 240) / 176);
		}

	}
}
