/*
 * Renders and caches the isometric ground tiles. loadTiles retains one sprite per tile index from
 * a level-dependent base; drawTiles maps a block's origin to tile coordinates and draws every tile
 * sprite overlapping the 89x74 block, rows 14 pixels apart and tiles 54 pixels apart, raised 14
 * pixels per height unit, then decor and overlay for that area.
 */
package unnamed;

public final class Music {

    public static int[] tileIndices;
    public static int tileBase;
    private static int lastBase = -1;

    /**
     * Indexed by level number in loadLevel to choose tileBase.
     */
    public static int[] tileOffsets = { 0, 0, 0, 0, 0, 2, 1, 0, 0, 0, 1, 0, 0, 2, 0};

    /**
     * Draws into the current target with the block's top-left at startX, startY, so positions
     * below are relative to the block. width and height are not read; the 89x74 size is fixed in
     * the code.
     */
    public static void drawTiles(int startX, int startY, int width, int height) {

        // Convert the block's screen origin to isometric tile coordinates
        int q = (startX * 4472 - startY * -8944) / 255600 - 1;
        int d = (startX * -4472 + startY * 8944) / 255600;

        // Pixel x of tile (q, d) relative to the block's left edge.
        int firstX = q * 28 - d * 28 - startX - 28;

        // Pixel y of tile (q, d)'s baseline relative to the block's top edge.
        int rowY = q * 14 + d * 14 - startY + 28;

        // These nudges move the start tile until its baseline lies from 0 to 14 and its x from -54
        // to 0, so the first row begins just at the block's top-left.
        if (rowY > 14) {
            d--;
            q--;

            firstX = q * 28 - d * 28 - startX - 28;

            rowY = q * 14 + d * 14 - startY + 28;
        }

        if (rowY < 0) {
            d++;

            firstX = q * 28 - d * 28 - startX - 28;

            rowY = q * 14 + d * 14 - startY + 28;
        }

        if (firstX > 0) {
            q--;
            d++;

            firstX = q * 28 - d * 28 - startX - 28;

            rowY = q * 14 + d * 14 - startY + 28;
        }

        if (firstX < -54) {
            q++;
            d--;

            firstX = q * 28 - d * 28 - startX - 28;

            rowY = q * 14 + d * 14 - startY + 28;
        }

        // Rows alternate between advancing q and d, shifting each row by half a tile; the start is
        // chosen by which half of the tile the first x falls in.
        boolean switchPattern = true;

        if (firstX > -28) switchPattern = false;

        boolean stop = false;
        boolean mayStop = false;
        // Continues below the block while tiles still draw, because tiles raised by height can
        // reach into the block from lower rows; it stops once a row past y = 74 draws nothing.
        while (!stop || rowY < 74) {
            if (rowY > startY + 74 + 400) mayStop = true;

            stop = mayStop;

            int pq = q;
            int pd = d;

            int x = pq * 28 - pd * 28 - startX - 28;
            // Moving q up and d down steps one tile 54 pixels to the right.
            while (x < 89) {
                int indx;
                if ((indx = TerrainMap.getSpriteId(pq, pd)) >= 0) {
                    int sprite = tileIndices[indx];
                    int h = SpriteCache.height[sprite];
                    // Sprite top: baseline minus sprite height minus 14 pixels for each height
                    // unit of the tile.
                    int cy = rowY - h - 14 * TerrainMap.getTileHeight(pq, pd);

                    if ((!mayStop) && (cy > 0)) mayStop = true;

                    // Only sprites overlapping the block vertically and horizontally are drawn;
                    // each drawn tile keeps the row loop going.
                    if ((x < 89) && (cy >= -h) && (cy < 74) && (x >= -54)) {
                        int ox = SpriteCache.getOriginX(sprite);
                        int oy = SpriteCache.getOriginY(sprite);

                        int type;
                        // The tile type picks the mirroring and rotation from TerrainMap and whether
                        // the sprite is placed right-aligned by 54 minus its origin, down by 28
                        // minus its origin, both or neither; other types draw nothing.
                        switch (type = TerrainMap.getTileType(pq, pd)) {
                            case 0:
                                SpriteCache.drawSpriteEx(tileIndices[indx], x, cy, TerrainMap.mirrored[type], TerrainMap.rotations[type], 255);
                                break;
                            case 1:
                                SpriteCache.drawSpriteEx(tileIndices[indx], x + 54 - ox, cy, TerrainMap.mirrored[type], TerrainMap.rotations[type], 255);
                                break;
                            case 2:
                                SpriteCache.drawSpriteEx(tileIndices[indx], x, cy + 28 - oy, TerrainMap.mirrored[type], TerrainMap.rotations[type], 255);
                                break;
                            case 3:
                                SpriteCache.drawSpriteEx(tileIndices[indx], x + 54 - ox, cy + 28 - oy, TerrainMap.mirrored[type], TerrainMap.rotations[type], 255);
                                break;
                            default:
                                break;
                        }

                        stop = false;
                    }
                }
                x += 54;
                pq++;
                pd--;
            }
            rowY += 14;
            if (switchPattern) {
                q++;
                switchPattern = false;
            } else {
                d++;
                switchPattern = true;
            }
        }
        DecorLayer.drawDecor(startX, startY, startX + 89, startY + 74);

        NpcController.drawRegion(startX, startY, 89, 74);

    }

    /**
     * Returns early when tiles are already loaded for the same base. Tile s uses sprite 44 +
     * tileBase + 3s; with tileBase 2 that is 46, 49 and so on to 250.
     */
    public static void loadTiles() {
        if ((tileIndices != null) && (tileBase == lastBase)) return;
        if (tileIndices != null) {
            SpriteCache.releaseRange(44, 207);
            tileIndices = null;
        }
        FrameTimer.collectGarbage();
        tileIndices = new int[69];
        int c = tileBase;
        for (int s = 0; s < 69; s++) {
            tileIndices[s] = (c + 44);
            SpriteCache.retain(tileIndices[s]);
            c += 3;
        }
        lastBase = tileBase;
    }

    /**
     * Leaves lastBase set, but the null array makes the next loadTiles rebuild.
     */
    public static void unloadTiles() {
        SpriteCache.releaseRange(44, 207);
        tileIndices = null;
    }
}
