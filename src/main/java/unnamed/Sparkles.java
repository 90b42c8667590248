/*
 * Draws ten falling streaks, each a short line advanced one step along a straight path per call.
 * When a streak's phase reaches 10 it is re-seeded from one random byte, which sets its colour,
 * start point, end x and seed % 10 + 5 steps. The line is then drawn from the current phase
 * position to one step ahead.
 */
package unnamed;

public final class Sparkles {
	private static int[] stepX = new int[10];
	private static int[] stepY = new int[10];
	private static int[] phase = new int[10];
	private static int[][] palette = new int[][]{ new int[]{7371683, 7771044, 5863070, 0, 0, 0, 0}, new int[]{7381155, 9552841, 8830930, 0, 0, 0, 0}, new int[]{13422227, 11852246, 10731208, 0, 0, 0, 0} };
	private static int[] color = new int[10];
	private static int[] baseX = new int[10];
	private static int[] baseY = new int[10];

	/**
	 * Sets every phase to 10 so the next updateSparkles() call respawns all ten streaks.
	 */
	public static void resetPhases() {
		for (int i = 0; i < 10; ++i) {
			phase[i] = 10;
		}
	}

	public static void updateSparkles() {
		for (int i = 0; i < 10; ++i) {
			++phase[i];
			if (phase[i] >= 10) {
				int seed = PseudoRandom.nextByte();
				phase[i] = seed % 2;
				// Music.tileBase must stay below 3 for this table.
				color[i] = palette[Music.tileBase][seed % palette.length];
				int offset = 0;
				baseX[i] = (360 * seed) / 255 - 60;
				baseY[i] = (-seed) % 20;
				int targetX = (240 * seed) / 255;
				int steps = seed % 10 + 5;
				stepX[i] = (targetX - baseX[i]) / steps;
				// The path ends seed % 99 px short of y 298.
				stepY[i] = (298 - baseY[i] - seed % 99) / steps;
			}

			int x = baseX[i] + phase[i] * stepX[i];
			int y = baseY[i] + phase[i] * stepY[i];
			Screen.setColor(color[i]);
			Screen.drawLine(x, y, x + stepX[i], y + stepY[i]);
		}

	}
}
