/*
 * Loads a level's terrain and answers per-cell queries. The map is a grid of 3 by 3 blocks, and
 * tileIds picks each block's entry. The cell's place within its block picks one of that entry's
 * nine sprite ids, types and heights, and tileOffsets adds a height for the whole block. load must
 * run before the getters, which read the arrays it fills.
 */
package unnamed;

public final class TerrainMap {
    private static int widthTiles;
    private static int heightTiles;
    private static byte[][] tileIds;
    private static byte[][] tileOffsets;
    private static byte[][] tileTypes;
    private static short[][] spriteIds;
    private static byte[][] tileHeights;
    public static byte[] mapData;
    /**
     * Maps a level number to a terrain file number; load opens terrain plus this value plus .bin,
     * so only levels 0 to 14 are valid.
     */
    public static byte[] terrainIds = new byte[]{0, 2, 2, 3, 0, 5, 4, 2, 3, 1, 4,
            3, 2, 5, 3};
    public static final boolean[] mirrored = new boolean[]{false, true, true,
            false};
    public static final int[] rotations = new int[]{0, 0, 180, 180};

    /**
     * Out-of-range cells give -1 here and in getSpriteId, but 0 in getTileHeight.
     */
    public static int getTileType(int x, int y) {
        if (x < 0 || y < 0 || x >= widthTiles || y >= heightTiles) return -1;
        return tileTypes[tileIndex(x, y)][subIndex(x, y)];
    }

    public static int getSpriteId(int x, int y) {
        if (x < 0 || y < 0 || x >= widthTiles || y >= heightTiles) return -1;
        return spriteIds[tileIndex(x, y)][subIndex(x, y)];
    }

    public static int getTileHeight(int x, int y) {
        if (x < 0 || y < 0 || x >= widthTiles || y >= heightTiles) return 0;
        // The block offset is read unsigned and the cell height signed, so a cell can sit below
        // its block's base.
        return (tileOffsets[y / 3][x / 3] & 255) +
                tileHeights[tileIndex(x, y)][subIndex(x, y)];
    }

    /**
     * For example, cell (7, 4) is in block row 1, column 2, and is entry 1 * 3 + 1 = 4 of that
     * block.
     */
    private static int subIndex(int x, int y) {
        return y % 3 * 3 + x % 3;
    }

    private static int tileIndex(int x, int y) {
        return tileIds[y / 3][x / 3] & 255;
    }

    public static void load(int level) {
        String name = "terrain" + terrainIds[level];
        PackFile.openFile(name + ".bin");
        // The header gives width and height in blocks, and both grids are then read row by row,
        // ids first and offsets second.
        int width = PackFile.readUnsignedByte();
        int height = PackFile.readUnsignedByte();
        widthTiles = width * 3;
        heightTiles = height * 3;
        tileIds = new byte[height][width];
        int i = 0;
        while (i < tileIds.length) {
            int j = 0;
            while (j < tileIds[i].length) {
                tileIds[i][j] = PackFile.readByte();
                ++j;
            }
            ++i;
        }
        tileOffsets = new byte[height][width];
        i = 0;
        while (i < tileOffsets.length) {
            int j = 0;
            while (j < tileOffsets[i].length) {
                tileOffsets[i][j] = PackFile.readByte();
                ++j;
            }
            ++i;
        }
        PackFile.seekToFile((short) -25129);
        int count;
        // Each block entry is 9 shorts of sprite ids, then 9 interleaved type and height bytes.
        spriteIds = new short[count = PackFile.readShort()][9];
        tileHeights = new byte[count][9];
        tileTypes = new byte[count][9];
        int i1 = 0;
        while (i1 < count) {
            int j1 = 0;
            while (j1 < 9) {
                spriteIds[i1][j1] = PackFile.readShort();
                ++j1;
            }
            j1 = 0;
            while (j1 < 9) {
                tileTypes[i1][j1] = PackFile.readByte();
                tileHeights[i1][j1] = PackFile.readByte();
                ++j1;
            }
            ++i1;
        }
        mapData = PackFile.readBytes((short) -2196);
    }

    public static void unload() {
        tileIds = null;
        tileOffsets = null;
        spriteIds = null;
        tileHeights = null;
        mapData = null;
    }
}
