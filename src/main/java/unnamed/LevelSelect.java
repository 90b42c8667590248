package unnamed;

/**
 * Scrollable level-select screen. Shows stars earned and challenge progress,
 * and scrolls one level at a time.
 */
public final class LevelSelect {

    // ── Level definitions ─────────────────────────────────────────────────────

    private static int[] levelNumbers = {1, 2, 3, 5, 6, 7, 8, 10, 11, 13};

    /** Number of challenge entries stored in the flag table for each level. */
    private static int[] challengeCounts = {1, 1, 2, 1, 2, 1, 1, 3, 1, 3};

    /** Offsets into the persistent-bool flag array for each level's challenges. */
    private static int[] levelOffsets = {0, 1, 2, 4, 5, 7, 8, 9, 12, 13};

    /** Horizontal star positions on screen (x-coordinates for 3 stars). */
    private static int[] xPositions = {80, 120, 160};

    /** String IDs keyed by challengeCounts value for the challenge summary text. */
    private static int[] challengeTextIds = {84, 85, 86};

    // ── Cached text images ────────────────────────────────────────────────────

    private static TaggedString headerImage;
    private static TaggedString footerImage;

    private static int levelCount;
    private static int selectedIndex = 0;

    // ── Public API ────────────────────────────────────────────────────────────

    public static void drawMenu() {
        // Changing the selection clears the footer so the next frame loads text for the new level.
        if (selectedIndex > 0 && KeyState.isPressed(32)) {
            selectedIndex--;
            footerImage = null;
        }

        if (selectedIndex < levelCount - 1 && KeyState.isPressed(64)) {
            selectedIndex++;
            footerImage = null;
        }

        // Starting uses LevelState.currentScreen, not the selected index.
        if (SoftKeys.selectSoftKey(-1, 4) == 4) {
            if (LevelState.currentScreen == 11) {
                FontRegistry.loadPauseTitle();
            }
            GameLoop.start(1, LevelState.currentScreen);
        }

        // Level numbers are not contiguous, so the file number comes from the table.
        int fileNumber = levelNumbers[selectedIndex];

        // Post-increment cycles the counter through 0..17, so the >>2 arrow bob below ranges over
        // 0..4 px.
        if (LevelState.animationTick++ > 16) {
            LevelState.animationTick = 0;
        }

        if (footerImage == null) {
            // The footer text id is the level number plus 419; level 5 uses 424.
            footerImage = TextRenderer.loadTextById(fileNumber + 419);
        }

        Hud.drawPanel(0);

        int y = 0;
        TextRenderer.drawTextCentered(
            0, y += 19,
            240, headerImage, 1);

        y += TextRenderer.selectFontHeight(1) + 1;

        if (selectedIndex > 0) {
            int yOffset = LevelState.animationTick >> 2;
            SpriteCache.drawSprite(27, 120, y - yOffset + 4 + 9);
        }

        y += 19;
        TextRenderer.drawTextCentered(0, y, 240, footerImage, 0);

        y += 2 * TextRenderer.selectFontHeight(0) + 1;

        byte starCount   = 0;
        byte challengesDone = 0;

        for (int i = 0; i < 3; i++) {
            // Three star flags per level start at flag 16, so level 1 uses 16..18 and level 13
            // uses 52..54.
            if (ScriptRunner.persistentBools[16 + (fileNumber - 1) * 3 + i] == 1) {
                starCount++;
            }
        }

        // Earned stars use sprite 2 and unearned stars use sprite 3.
        for (int i = 0; i < starCount; i++) {
            SpriteCache.drawSprite(2, xPositions[i], y);
        }

        for (int i = starCount; i < 3; i++) {
            SpriteCache.drawSprite(3, xPositions[i], y);
        }

        y += 33;

        TextRenderer.drawTextCentered(
            0, y,
            240, TextRenderer.loadTextAt(45, starCount), 0);

        y += TextRenderer.selectFontHeight(0) + 1;

        // challengeCounts runs 1..3 and picks challengeTextIds[count-1]. Each levelOffsets entry
        // equals the previous one plus the previous count, so challenge flags fill 0..15 just
        // below the star flags.
        if (challengeCounts[selectedIndex] > 0) {
            for (int i = 0; i < challengeCounts[selectedIndex]; i++) {
                if (ScriptRunner.persistentBools[levelOffsets[selectedIndex] + i] == 1) {
                    challengesDone++;
                }
            }

            TextRenderer.drawTextCentered(
                10, y,
                220,
                TextRenderer.loadTextAt(challengeTextIds[challengeCounts[selectedIndex] - 1], challengesDone),
                0);
        }

        TextRenderer.selectFontHeight(0);

        if (selectedIndex < levelCount - 1) {
            int yOffset = LevelState.animationTick >> 2;
            SpriteCache.drawSprite(28, 120, 281 + yOffset - 4 - 9);
        }

        Hud.drawFrame();
        FrameTimer.tickFrame();
    }

    /**
     * Every retain here must match a release in exit().
     */
    public static void enter() {
        FrameTable.playFrame(5);
        SpriteCache.retainRange(2, 3);
        SpriteCache.retainRange(15, 2);
        SpriteCache.retain(27);
        SpriteCache.retain(28);
        headerImage = TextRenderer.loadTextById(2);
        selectedIndex = 0;

        int i = 0;

        // levelNumbers is ascending, so counting stops at the first level beyond highestLevel+1;
        // with highestLevel 0, only level 1 is listed.
        while (i < levelNumbers.length && InputState.highestLevel + 1 >= levelNumbers[i]) {
            i++;
        }

        levelCount = i;
    }

    public static void exit() {
        SpriteCache.releaseRange(2, 3);
        SpriteCache.releaseRange(15, 2);
        SpriteCache.release(27);
        SpriteCache.release(28);
        headerImage = null;
        footerImage = null;
    }
}
