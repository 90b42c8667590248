/*
 * Builds arrays of consecutive sprite ids and retains each one; grids are filled row by row. With
 * base 100 and 3 columns, row 1 column 2 is 105.
 */
package unnamed;

public final class TileIds {
	public static int[][] createGrid(final int rows, final int cols, final int base) {
		final int[][] ids = new int[rows][cols];
		for (int row = 0; row < rows; ++row) {
			for (int col = 0; col < cols; ++col) {
				ids[row][col] = base + cols * row + col;
				SpriteCache.retain(base + cols * row + col);
			}
		}
		return ids;
	}

	public static int[] createRange(final int count, final int first) {
		final int[] ids = new int[count];
		for (int i = 0; i < count; ++i) {
			ids[i] = first + i;
			SpriteCache.retain(first + i);
		}
		return ids;
	}
}
