package unnamed;

/**
 * Background tile layer renderer.
 * Draws one of three tiled background layers, each with its own tile
 * pattern, alternate tiles for rows after the first, and start offsets.
 *
 * <p>Call {@link #initPatterns()} before drawing.
 */
public final class TileRenderer {

    /** First sprite code of the background tiles. */
    private static final int FIRST_TILE_SPRITE = 1514;

    /** Per-layer pattern tables, filled by {@link #initPatterns()}. */
    private static int[][] patternTable;

    /** Distance left of the screen edge at which each layer's rows start. */
    private static int[] rowLimit = { 18, 40, 0 };

    /**
     * Offset patterns that determine which tile codes cycle per layer.
     * The pattern array is walked index 0..len-1, then repeats; each row starts at index 0.
     * Sprite index = rowStart + 1514 + pattern[patternIdx] (plus the row interval after the first row).
     */
    private static final int[] OFFSET_A = { 1, 2, 2, 2, 2, 2, 1, 2, 2 };
    private static final int[] OFFSET_B = { 1, 0, 0, 0, 0, 0 };
    private static final int[] OFFSET_C = { 0, 1, 2, 3, 4, 0, 2, 3, 3 };

    /** Vertical start offset of each layer. */
    private static final int[] SCROLL_OFFSET = { -4, 10, 17 };

    /**
     * Builds the per-layer pattern tables. Call once before drawing.
     */
    public static void initPatterns() {
        patternTable = new int[3][];
        // The tables share the constant arrays rather than copying them.
        patternTable[0] = OFFSET_A;
        patternTable[1] = OFFSET_B;
        patternTable[2] = OFFSET_C;
    }

    /**
     * Draws a background layer as rows of pattern-based tiles.
     *
     * <p>Algorithm:
     * <ul>
     *   <li>Y: from <code>top + scrollOffset</code> down to 298, advancing by the tile height</li>
     *   <li>X: from <code>-rowLimit</code> to 240, advancing by the tile width</li>
     *   <li>Tile code: <code>rowStart + pattern[patternIndex] + (later row ? interval : 0)</code></li>
     * </ul>
     *
     * @param layer    layer index (0, 1, or 2)
     * @param top      vertical position of the layer
     */
    public static void drawRows(int layer, int top) {
        int rowIntervalIdx = 0;
        int rowStart = 0;
        int scrollOffset = 0;
        switch (layer) {
            case 0:
                // This value is added to the tile code on every row after the first. Layer 0 uses
                // codes 1514..1516, then 1517..1519 on later rows.
                rowIntervalIdx = 3;
                break;
            case 1:
                rowStart = 6;
                rowIntervalIdx = 2;
                break;
            case 2:
                rowStart = 10;
                // Only 0..2 are valid; any other layer is out of bounds for SCROLL_OFFSET.
                rowIntervalIdx = 5;
        }

        int layerSprite = rowStart + FIRST_TILE_SPRITE;
        int tileIndex = 0;
        // Y position of the current row
        scrollOffset = top + SCROLL_OFFSET[layer];
        int patternIdx = 0;
        boolean laterRow = false;
        // Rows are drawn while their top edge is above 298.
        while (scrollOffset < 298) {
            // Reset X to the row's left origin
            int x = -rowLimit[layer];

            while (x < 240) {
                tileIndex = layerSprite + patternTable[layer][patternIdx];
                if (laterRow) {
                    // Rows after the first use the alternate tile indices
                    tileIndex += rowIntervalIdx;
                }

                SpriteCache.drawSprite(tileIndex, x, scrollOffset);
                // X advances by the width of the tile just drawn, so tiles of different widths
                // stay edge to edge. Each width must be positive or the row never ends.
                x += SpriteCache.width[tileIndex];
                patternIdx++;
                if (patternIdx == patternTable[layer].length) {
                    // Wrap back to start of pattern
                    patternIdx = 0;
                }
            }

            // Advance one tile row downward
            scrollOffset += SpriteCache.height[tileIndex];
            laterRow = true;
            // The pattern restarts on every row so the columns line up.
            patternIdx = 0;
        }
    }

    /**
     * Draws the single sprite <code>1534 + layer</code> at the layer's vertical offset.
     */
    public static void drawSprite(int layer, int top) {
        // For example, layer 2 draws sprite 1536 at top + 17.
        GameBoard.drawSprite(layer + 1534, 0, top + SCROLL_OFFSET[layer]);
    }
}
