/*
 * Follows a camera across the world, redraws an isometric map through a pool of cached 89x119 tile
 * buffers, and draws a bobbing target marker, HUD icons, timed pop-up messages and particle
 * launches. All state is static and shared. Camera code sets offsetX and offsetY, and every
 * drawing method subtracts them from projected positions. drawTiles creates the tile cache arrays
 * on its first call, so drawObjectsInArea must not run before it, and initParticles must run
 * before spawnParticle. Messages are added with queueMessage, then updateMessages and drawMessage
 * are called each frame.
 */
package unnamed;

public final class GameLogic {

    /**
     * For each of the 20 tile buffers, the map-space x of the 89x119 cell it currently holds.
     */
    private static int[] frameIndices;
    /**
     * Map-space y of each buffer's cell.
     */
    private static int[] frames;
    /**
     * The cycleIndex at which each buffer was last blitted; the smallest value marks the least
     * recently used buffer.
     */
    private static int[] hitCounts;
    /**
     * Counts drawTiles calls and is stamped into hitCounts.
     */
    private static int cycleIndex;

    /**
     * Camera screen offset in x, written only by updateCamera.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Camera world x, projected with worldY and worldZ by updateCamera.
     */
    public static int worldX = 2031616;
    public static int worldY = 2031616;
    /**
     * Camera world z, used only in the y projection.
     */
    private static int worldZ = 524288;

    /**
     * Frames of camera shake left; each updateCamera call uses one.
     */
    public static int activeCount = 0;
    /**
     * Tick counter that drives the target marker's frame and bob.
     */
    private static int activeCount2;
    public static Sprite cameraSprite;
    public static Sprite cachedImage;
    /**
     * Inner height of the message box, computed for the head message in restartActor.
     */
    private static int cursorX;
    /**
     * Up to four queued messages; slot 0 is the one shown, and the rest wait in order with no
     * gaps.
     */
    private static Sprite[] actorPool = new Sprite[4];
    /**
     * Milliseconds the head message has been shown.
     */
    private static int cursorY;
    private static long lastTick;
    /**
     * Sprite ids drawn in order by drawHud; when Screen.layoutMode is 1, the -1 entry ends the
     * list.
     */
    private static int[] hudIds = new int[]{15, 16, 17, 18, 19, 20, 21, 22, 23, -1, 24};
    private static int timeLimit = 1000;
    /**
     * Particle x per slot; the particle arrays are parallel and indexed by one of 25 slots.
     */
    private static int[] animSteps;
    private static int[] animOffsets;
    /**
     * Particle z per slot; spawnParticle treats a slot with z at or below zero as free.
     */
    private static int[] animDelays;
    /**
     * Particle x velocity per slot.
     */
    private static int[] animFrames;
    private static int[] particleVelY;
    private static int[] particleVelZ;
    private static int[] palette;
    private static int[] cachedFrames;
    private static int[] ages;
    /**
     * Target value stored at spawn, chosen from the style object's flags.
     */
    private static int[] cachedOffsets;
    public static int markerTarget;
    public static boolean paused;
    private static short[] ammo;
    private static short[][] frameOffsets;
    private static short[] cellFlags;
    private static int[][] spellSizes;
    private static int[][] layoutTable;
    private static int[][] layoutFlags;
    private static int[][] fxNumbers;
    private static int[] dirXWide;
    public static int[] posX;
    public static int[] posY;
    public static int[] posZ;
    /**
     * Previous x per object; stepCamera leads the camera by 20 times the gap between posX and this.
     */
    public static int[] prevX;
    public static int[] prevY;
    /**
     * Per-object bit flags; bit 16 is tested when spawning particles.
     */
    public static int[] flags;
    /**
     * Sprite slot for each map cell index returned by Screen.cellIndexAt.
     */
    public static int[] charCodes;

    /**
     * Covers the 240x320 view with 89x119 tiles, each backed by one of 20 buffers. A tile already
     * cached is only blitted; otherwise the least recently used buffer is redrawn from the map
     * first.
     */
    public static void drawTiles() {
        // Lazily set up 20 cached 89x119 tile buffers in slots 1556..1575
        if (hitCounts == null) {
            cycleIndex = 0;
            hitCounts = new int[20];
            frameIndices = new int[20];
            frames = new int[20];

            for (int slot = 0; slot < 20; slot++) {
                Screen.prepareSlots();
                Screen.slotWidths[slot + 1556] = 89;
                Screen.slotHeights[slot + 1556] = 119;
                Screen.registerSlot(slot + 1556);
                // Parks each new buffer far off screen, so it matches no nearby cell and fails the
                // visibility test below.
                frames[slot] = -131072000;
            }
        }

        // Default grid origin is half a tile (44, 59) up-left of the view, used when no cached
        // buffer is visible.
        int startX = -44 + offsetX;
        int startY = -59 + offsetY;
        int index = 0;

        // Align the tile grid to an already cached buffer that is visible
        while (index < frameIndices.length) {
            int cellX = frameIndices[index];
            int cellY = frames[index];
            if (cellX - offsetX < 240 && cellY - offsetY < 320 && cellX - offsetX + 89 >= 0 && cellY - offsetY + 119 >= 0) {
                startX = cellX;

                // Steps back by whole tiles until the row is at or above the view top, keeping new
                // tiles on the cached grid; e.g. cellY 300 and offsetY 100 give 181, then 62.
                for (startY = cellY; startY > offsetY; startY -= 119) {
                }

                while (startX > offsetX) {
                    startX -= 89;
                }
                break;
            }

            index++;
        }

        for (int rowY = startY; rowY < 320 + offsetY; rowY += 119) {
            for (int colX = startX; colX < 240 + offsetX; colX += 89) {
                Screen.clearArea(0, 0, 240, 320);
                // Starts above any stamp so the first buffer is taken; a cell match sets -1, which
                // the next test reads as "already cached".
                int bestHits = 999999;
                int slot = -1;

                // Reuse a buffer already holding this cell, else take the least recently used one
                for (int s = 0; s < frameIndices.length; s++) {
                    if (hitCounts[s] < bestHits) {
                        bestHits = hitCounts[s];
                        slot = s;
                    }

                    if (frameIndices[s] == colX && frames[s] == rowY) {
                        slot = s;
                        bestHits = -1;
                        break;
                    }
                }

                // Only a buffer that did not already hold this cell is redrawn.
                if (bestHits >= 0) {
                    int cellRow = rowY;
                    int cellCol = colX;
                    int cellSlot = slot;
                    Screen.setTargetSlot(slot + 1556);
                    Screen.slotW = Screen.getSlotWidth(cellSlot + 1556);
                    Screen.slotH = Screen.getSlotHeight(cellSlot + 1556);
                    Screen.setRgb(31, 31, 31);
                    Screen.drawBox(0, 0, 89, 119);
                    int refRow = cellRow;
                    int refCol = cellCol;
                    int refX = refRow;
                    int refY = refCol;
                    // Convert the screen position into isometric map coordinates
                    int tileX = (refCol * 4472 - refX * -8944) / 255600 - 1;
                    int refX2 = refRow;
                    int refY2 = refCol;
                    int mapY;
                    int mapYAlt = mapY = (refY2 * -4472 + refX2 * 8944) / 255600;
                    int mapXCopy = tileX;
                    // diff is the tile's x offset from the cell's left edge (28 per x-y step) and
                    // depth its y offset (14 per x+y step); the nudges below bring depth near
                    // 0..14 and diff near -54..0.
                    int diff = tileX * 28 - mapYAlt * 28 - refY2 - 28;
                    int depth;
                    if ((depth = mapXCopy * 14 + mapYAlt * 14 - refRow + 28) > 14) {
                        mapY--;
                        --tileX;
                        diff = tileX * 28 - mapY * 28 - refCol - 28;
                        depth = tileX * 14 + mapY * 14 - refRow + 28;
                    }

                    if (depth < 0) {
                        mapY++;
                        diff = tileX * 28 - mapY * 28 - refCol - 28;
                        depth = tileX * 14 + mapY * 14 - refRow + 28;
                    }

                    if (diff > 0) {
                        --tileX;
                        mapY++;
                        diff = tileX * 28 - mapY * 28 - refCol - 28;
                        depth = tileX * 14 + mapY * 14 - refRow + 28;
                    }

                    if (diff < -54) {
                        tileX++;
                        mapY--;
                        diff = tileX * 28 - mapY * 28 - refCol - 28;
                        depth = tileX * 14 + mapY * 14 - refRow + 28;
                    }

                    // Rows zigzag: tileX++ shifts a row 28 right, mapY++ shifts it 28 left, and
                    // toggle picks which comes first from where the first tile sits.
                    int toggle = 1;
                    if (diff > -28) {
                        toggle = 0;
                    }

                    int done = 0;
                    int anyVisible = 0;

                    // Runs past the buffer bottom while rows still draw, since tall sprites can
                    // rise into the cell. Once depth passes refRow + 519, anyVisible is forced on
                    // so the walk ends even over empty map.
                    while (done == 0 || depth < 119) {
                        if (depth > refRow + 119 + 400) {
                            anyVisible = 1;
                        }

                        done = anyVisible;
                        int tx = tileX;
                        int ty = mapY;
                        int sx = tx * 28 - ty * 28 - refCol - 28;

                        // Walks one row to the right, stepping tx up and ty down and sx by 54.
                        while (sx < 89) {
                            int cellIdx;
                            if ((cellIdx = Screen.cellIndexAt(tx, ty)) >= 0) {
                                int frameIdx;
                                int spriteH = Screen.getSlotHeight(frameIdx = charCodes[cellIdx]);
                                // The sprite's bottom sits at depth, raised 14 pixels per unit of
                                // Screen.getCellOffset.
                                int sy = depth - spriteH - 14 * Screen.getCellOffset(tx, ty);
                                if (anyVisible == 0 && sy > 0) {
                                    anyVisible = 1;
                                }

                                if (sx < 89 && sy >= -spriteH && sy < 119 && sx >= -54) {
                                    int frameW = Screen.getFrameWidth(frameIdx);
                                    int frameH = Screen.getFrameHeight(frameIdx);
                                    int cellType;
                                    // Type 1 aligns the right edge to sx + 54, type 2 the bottom
                                    // to sy + 28, and type 3 both; other types draw nothing but
                                    // still keep the walk going.
                                    switch (cellType = Screen.getCellType(tx, ty)) {
                                        case 0:
                                            Screen.drawGlyph(charCodes[cellIdx], sx, sy, Screen.cellImages[cellType], Screen.cellSizes[cellType], 255);
                                            break;
                                        case 1:
                                            Screen.drawGlyph(charCodes[cellIdx], sx + 54 - frameW, sy, Screen.cellImages[cellType], Screen.cellSizes[cellType], 255);
                                            break;
                                        case 2:
                                            Screen.drawGlyph(charCodes[cellIdx], sx, sy + 28 - frameH, Screen.cellImages[cellType], Screen.cellSizes[cellType], 255);
                                            break;
                                        case 3:
                                            Screen.drawGlyph(charCodes[cellIdx], sx + 54 - frameW, sy + 28 - frameH, Screen.cellImages[cellType], Screen.cellSizes[cellType], 255);
                                    }

                                    done = 0;
                                }
                            }

                            sx += 54;
                            tx++;
                            ty--;
                        }

                        depth += 14;
                        if (toggle != 0) {
                            tileX++;
                        } else {
                            mapY++;
                        }

                        toggle = toggle == 0 ? 1 : 0;
                    }

                    Screen.setClipArea(refCol, refRow, refCol + 89, refRow + 119);
                    Screen.drawCellFrame(refCol, refRow, 89, 119);
                    // Records the cell so later calls blit this buffer instead of redrawing it.
                    frameIndices[cellSlot] = cellCol;
                    frames[cellSlot] = cellRow;
                    Screen.setTargetSlot(-1);
                }

                // Clears down to 14 pixels below the dialog, capped at 320; e.g. a dialogHeight of
                // 310 clears to 320.
                if (Screen.dialogHeight < 320) {
                    int dialogH;
                    if ((dialogH = Screen.dialogHeight + 14) > 320) {
                        dialogH = 320;
                    }

                    Screen.clearArea(0, 0, 240, dialogH);
                }

                Screen.drawSpriteAt(slot + 1556, frameIndices[slot] - offsetX, frames[slot] - offsetY);
                // Gives the buffer the newest stamp, so later tiles in this pass evict other
                // buffers first.
                hitCounts[slot] = cycleIndex;
            }
        }

        ++cycleIndex;
    }

    /**
     * Stamps a sprite slot into every cached buffer whose cell overlaps the slot-sized rectangle
     * at (areaX, areaY), converting to buffer-local coordinates. Cached tiles then show it without
     * a redraw. Needs the arrays from drawTiles.
     */
    private static void drawObjectsInArea(int slot, int areaX, int areaY) {
        int slotW = Screen.getSlotWidth(slot);
        int slotH = Screen.getSlotHeight(slot);

        for (int i = 0; i < frameIndices.length; i++) {
            int objX = frameIndices[i];
            int objY = frames[i];
            if (objX < areaX + slotW && objX + 89 > areaX && objY < areaY + slotH && objY + 119 > areaY) {
                Screen.setTargetSlot(i + 1556);
                Screen.drawSpriteAt(slot, areaX - objX, areaY - objY);
            }
        }

        Screen.setTargetSlot(-1);
    }

    public static void updateCamera() {
        // Subtracting 120 and 160, half the view size, centers the camera point.
        int targetX = projectX(worldX, worldY) - 120;
        int targetY = projectY(worldX, worldY, worldZ) - 160;
        if (activeCount > 0) {
            // For a non-negative nextRandom, each shake offset lies in -5..4.
            targetX += Screen.nextRandom() % 10 - 5;
            targetY += Screen.nextRandom() % 10 - 5;
            --activeCount;
        }

        offsetX = targetX;
        offsetY = targetY;
    }

    public static void setCameraFrame(int frame) {
        worldX = posX[frame];
        worldY = posY[frame];
        worldZ = posZ[frame];
        updateCamera();
    }

    private static void addShake(int amount) {
        activeCount += amount;
    }

    /**
     * Moves the camera an eighth of the way to a point 20 times (posX - prevX) ahead of the
     * object, clamped to ±40000 per axis. For example, posX 1000, prevX 900 and worldX 0
     * give a target of 3000 and a dx of 375. Returns true once every step is below 500 for object
     * 0 or below 5000 for others.
     */
    public static boolean stepCamera(int frame) {
        int targetZ = posZ[frame];
        int dx = (posX[frame] + 20 * (posX[frame] - prevX[frame]) - worldX) / 8;
        int dy = (posY[frame] + 20 * (posY[frame] - prevY[frame]) - worldY) / 8;
        int dz = (targetZ - worldZ) / 8;
        if (dx > 40000) {
            dx = 40000;
        }

        if (dx < -40000) {
            dx = -40000;
        }

        if (dy > 40000) {
            dy = 40000;
        }

        if (dy < -40000) {
            dy = -40000;
        }

        if (dz > 40000) {
            dz = 40000;
        }

        if (dz < -40000) {
            dz = -40000;
        }

        worldX += dx;
        worldY += dy;
        worldZ += dz;
        updateCamera();
        return frame == 0 && Math.abs(dx) < 500 && Math.abs(dy) < 500 && Math.abs(dz) < 500 || frame != 0 && Math.abs(dx) < 5000 && Math.abs(dy) < 5000 && Math.abs(dz) < 5000;
    }

    /**
     * Like stepCamera, but aims at a percentage blend of object 0 and frameB and moves a quarter
     * of the gap. For example, weights 70 and 30 with x values 1000 and 2000 blend to 1300.
     * Returns true only when integer division makes all three steps zero, i.e. each remaining gap
     * is within ±3.
     */
    public static boolean blendCamera(int unused, int frameB, int weightA, int weightB) {
        int dx = ((posX[0] * weightA + posX[frameB] * weightB) / 100 + 20 * ((posX[0] * weightA + posX[frameB] * weightB) / 100 - (prevX[0] * weightA + prevX[frameB] * weightB) / 100) - worldX) / 4;
        int dy = ((posY[0] * weightA + posY[frameB] * weightB) / 100 + 20 * ((posY[0] * weightA + posY[frameB] * weightB) / 100 - (prevY[0] * weightA + prevY[frameB] * weightB) / 100) - worldY) / 4;
        int dz = ((posZ[0] * weightA + posZ[frameB] * weightB) / 100 - worldZ) / 4;
        if (dx > 40000) {
            dx = 40000;
        }

        if (dx < -40000) {
            dx = -40000;
        }

        if (dy > 40000) {
            dy = 40000;
        }

        if (dy < -40000) {
            dy = -40000;
        }

        if (dz > 40000) {
            dz = 40000;
        }

        if (dz < -40000) {
            dz = -40000;
        }

        worldX += dx;
        worldY += dy;
        worldZ += dz;
        updateCamera();
        return dx == 0 && dy == 0 && dz == 0;
    }

    public static void showLoading() {
        Screen.showSprite(1487, 4);
    }

    public static void hideLoading() {
        Screen.hideSprite(1487, 4);
    }

    public static void drawTargetMarker() {
        if (markerTarget > 0) {
            ++activeCount2;
            // Cycles sprites 1487..1490, changing every 4 calls; a counter of 9 gives 1487 + 2.
            int spriteId = 1487 + (activeCount2 >> 2) % 4;
            int sx = projectX(posX[markerTarget], posY[markerTarget]) - offsetX;
            int sy0 = projectY(posX[markerTarget], posY[markerTarget], posZ[markerTarget]) - offsetY;
            // Lifts the marker 30 pixels plus Screen.sinScaled of a phase that grows 8 per call
            // and wraps at 180.
            int sy = sy0 - (30 + Screen.sinScaled((activeCount2 << 3) % 180, 20));
            // Skips drawing when the sprite lies wholly outside the view.
            if (sx <= 240 && sx >= -Screen.getSlotWidth(spriteId) && sy <= 320 && sy >= -Screen.getSlotHeight(spriteId)) {
                Screen.drawSpriteAt(spriteId, sx, sy);
            }
        }
    }

    public static void clearDialog() {
        cachedImage = null;
        Screen.resetSoftKeys();
    }

    public static void openDialog() {
        cachedImage = Assets.loadSprite(47, (Sprite) null);
    }

    /**
     * Numbers ids row-major from start and registers each; 2 rows, 3 columns and start 10 give
     * [[10,11,12],[13,14,15]].
     */
    public static int[][] createGrid(int rows, int cols, int start) {
        int[][] grid = new int[rows][cols];

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                grid[r][c] = start + cols * r + c;
                Screen.registerSlot(start + cols * r + c);
            }
        }

        return grid;
    }

    public static int[] createRange(int count, int start) {
        int[] range = new int[count];

        for (int i = 0; i < count; i++) {
            range[i] = start + i;
            Screen.registerSlot(start + i);
        }

        return range;
    }

    public static void updateMessages() {
        if (actorPool[0] != null) {
            long now = System.currentTimeMillis();
            // Counts at most 100 ms and never a negative span per call, so a stall or a clock
            // going back cannot skip or rewind a message.
            cursorY += (int) Math.max(0L, Math.min(100L, now - lastTick));
            lastTick = now;
            // After 3.5 s the current message is dropped and the queue moves up
            if (cursorY > 3500) {
                for (int i = 1; i < actorPool.length; i++) {
                    actorPool[i - 1] = actorPool[i];
                }

                actorPool[actorPool.length - 1] = null;
                // Restarts the timer for the new head; with an empty queue this does nothing.
                restartActor();
            }
        }
    }

    /**
     * Resets the timer and sets the box height to Assets.getScale times the first value of the row
     * loaded for width 176, plus 16.
     */
    private static void restartActor() {
        if (actorPool[0] != null) {
            cursorY = 0;
            lastTick = System.currentTimeMillis();
            Sprite first = actorPool[0];

            selectFrame(0);
            short[] row = Assets.loadPixelRow(first, null, 176, (short) 124);
            selectFrame(0);
            cursorX = Assets.getScale() * row[0] + 16;
        }
    }

    /**
     * Timeline per message: 0-500 ms slides up, 500-2500 ms holds, 2500-3000 ms slides down, and
     * 3000-3500 ms shows nothing before updateMessages drops it.
     */
    public static void drawMessage() {
        if (actorPool[0] != null) {
            // Slide in, hold, then slide out
            if (cursorY < 500) {
                // At 250 ms the sine phase is 45 of 90, so the box is partly risen.
                drawMessageBox(320 - Screen.sinScaled(90 * cursorY / 500, cursorX + 32), actorPool[0]);
            } else if (cursorY < 2500) {
                drawMessageBox(320 - cursorX - 32, actorPool[0]);
            } else if (cursorY < 3000) {
                drawMessageBox(320 - Screen.sinScaled(90 - 90 * (cursorY - 2500) / 500, cursorX + 32), actorPool[0]);
            }

        }
    }

    /**
     * The outer box frames the inner 192-wide box by 3 pixels, and the text is inset 8 pixels to a
     * width of 176.
     */
    private static void drawMessageBox(int y, Sprite message) {
        Screen.setColor(8284747);
        Screen.drawBox(21, y - 3, 198, cursorX + 6);
        Screen.setColor(13615005);
        Screen.drawBox(24, y, 192, cursorX);
        drawTextCentered(32, y + 8, 176, message, 0);
    }

    public static void clearMessages() {
        for (int i = 0; i < actorPool.length; i++) {
            actorPool[i] = null;
        }

    }

    /**
     * Fills the first empty slot; a message arriving when all four are full is dropped. Only a
     * message landing in slot 0 starts the timer.
     */
    public static void queueMessage(int text, int style) {
        for (int i = 0; i < actorPool.length; i++) {
            if (actorPool[i] == null) {
                actorPool[i] = createStyledText(text, style);
                if (i == 0) {
                    restartActor();
                }

                return;
            }
        }

    }

    public static void drawPart(int part) {
        Screen.drawPartFrames(part, effectFrames[part]);
    }

    public static void drawHud() {
        int index = 0;

        for (int i = 0; i < hudIds.length; i++) {
            if (Screen.layoutMode == 1 && hudIds[i] == -1) {
                return;
            }

            // Each hudTable entry spans 7 ints; fields 1-4 are in 1/65536 of screen size, so the
            // sprite goes at the entry's center. For example, a left of 16384 and width of 32768
            // give (16384 + 16384) * 240 >> 16 = 120.
            Screen.drawSpriteAt(hudIds[i], (Screen.hudTable[index + 1] + (Screen.hudTable[index + 3] >> 1)) * 240 >> 16, (Screen.hudTable[index + 2] + (Screen.hudTable[index + 4] >> 1)) * 320 >> 16);
            index += 7;
        }

    }

    public static void initParticles() {
        animSteps = new int[25];
        animOffsets = new int[25];
        animDelays = new int[25];
        animFrames = new int[25];
        particleVelY = new int[25];
        particleVelZ = new int[25];
        ages = new int[25];
        palette = new int[25];
        cachedFrames = new int[25];
        cachedOffsets = new int[25];
    }

    /**
     * Kinds 7, 8 and 9 go to spawnEffect; every other kind takes the first free slot, or is
     * dropped when none is free. If Screen.vectorLength returns 5000 for a gap of (3000, 4000, 0),
     * the x velocity is 35 * 600 = 21000.
     */
    public static void spawnParticle(int kind, int style, int x, int y, int z, int tx, int ty, int tz) {
        if (kind == 7) {
            int length = Screen.vectorLength(tx - x, ty - y, tz - z, 200000);
            int vx = 35 * (1000 * (tx - x) / length);
            int vy = 35 * (1000 * (ty - y) / length);
            int vz = 35 * (1000 * (tz - z) / length);
            // Kinds 7 and 9 lob: a fifth of the horizontal speed, with vertical speed raised by a
            // third of the length.
            spawnEffect(x, y, z, vx / 5, vy / 5, vz + length / 3, 40, 2, style == 0);
        } else if (kind == 9) {
            int length = Screen.vectorLength(tx - x, ty - y, tz - z, 200000);
            int vx = 35 * (1000 * (tx - x) / length);
            int vy = 35 * (1000 * (ty - y) / length);
            int vz = 35 * (1000 * (tz - z) / length);
            spawnEffect(x, y, z, vx / 5, vy / 5, vz + length / 3, 40, 1, style == 0);
        } else if (kind == 8) {
            int length = Screen.vectorLength(tx - x, ty - y, tz - z, 200000);
            spawnEffect(x, y, z, 17 * (1000 * (tx - x) / length), 17 * (1000 * (ty - y) / length), 17 * (1000 * (tz - z) / length), 999, 4, style == 0);
        } else {
            for (int slot = 0; slot < animSteps.length; slot++) {
                if (animDelays[slot] <= 0) {
                    ages[slot] = 0;
                    animSteps[slot] = x;
                    animOffsets[slot] = y;
                    animDelays[slot] = z;
                    int length = Screen.vectorLength(tx - x, ty - y, tz - z, 200000);
                    animFrames[slot] = 35 * (1000 * (tx - x) / length);
                    particleVelY[slot] = 35 * (1000 * (ty - y) / length);
                    particleVelZ[slot] = 35 * (1000 * (tz - z) / length);
                    // Kinds 0-2 get vertical speed timeLimit * 10 unless Screen.selectedSlot is
                    // set and that object has flag bit 16.
                    if (kind == 0 || kind == 1 || kind == 2) {
                        if (Screen.selectedSlot == -1) {
                            particleVelZ[slot] = timeLimit * 10;
                        } else if ((flags[Screen.selectedSlot] & 16) == 0) {
                            particleVelZ[slot] = timeLimit * 10;
                        }
                    }

                    palette[slot] = kind;
                    cachedFrames[slot] = style;
                    // Here style indexes flags. Bit 16 stores a trace along the horizontal
                    // direction; otherwise Screen.cachedTarget is stored when offscreen, else
                    // Screen.defaultTarget.
                    if ((flags[style] & 16) > 0) {
                        cachedOffsets[slot] = Screen.traceDistance(animSteps[slot], animOffsets[slot], animSteps[slot] + animFrames[slot], animOffsets[slot] + particleVelY[slot], 1);
                        return;
                    }

                    if (Screen.offscreen) {
                        cachedOffsets[slot] = Screen.cachedTarget;
                        return;
                    }

                    cachedOffsets[slot] = Screen.defaultTarget;
                    return;
                }
            }

        }
    }
}
