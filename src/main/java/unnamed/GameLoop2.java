package unnamed;

/**
 * Game loop helpers: stage advancing, level data loading, state reset and the
 * rendering of the title and loading screens.
 */
public final class GameLoop2 {

    static {
        Math.min(240, 298);
        Math.min(240, 298);
    }

    // =====================================================================
    // Language handling
    // =====================================================================

    /** Current language; -1 when none has been set. */
    public static int language = -1;

    /**
     * Checks the saved {@link #language} and applies it.
     * A negative value is decoded back into the default language and marks the language
     * as not chosen.
     *
     * @return true if the language was not chosen while languageCount is above 1
     */
    public static boolean applyLanguage() {
        // The value is either the saved language or, when negative, the encoded default
        // language, which also marks the language as not chosen.
        int lang = TextRenderer.checkLanguage(language);

        boolean defaulted = false;
        if (lang < 0) {
            // Decodes a negative value into a language, for example -3 gives 2 and -1 gives 0.
            // The byte cast keeps only the low 8 bits.
            lang = (byte) (-1 - lang);
            defaulted = true;
        }

        TextRenderer.setLanguage(lang);
        language = lang;

        // True is returned only when the value was negative and languageCount is 2 or more.
        // Otherwise the language is still stored, but the result is false.
        if (TextRenderer.languageCount <= 1) {
            // do nothing
        } else {
            if (defaulted) {
                return true;
            }
        }

        return false;
    }

    /** Shape command data drawn by {@link #updateFrame()}. */
    public static byte[] shapeCommands = new byte[]
            {91, 0, -52, -52, -52, 2, 2, 39, 4, 42, 4,
             58, 2, 2, 39, -3, 39, 4, 58, 2, -3, 39, -5,
             43, 4, 58, 2, -5, 43, 4, 58, -5, 57, 2, -5,
             57, -22, 63, 4, 58, 2, -22, 63, 4, 58, 22, 63,
             0, 102, 102, 102, 2, -22, 63, 0, 60, 0, 93, 2,
             -5, 44, -5, 57, -4, 58, 2, -5, 44, -4, 45, -4,
             58, 2, -4, 45, -4, 58, -2, 59, 2, -4, 45, -2,
             47, -2, 59, 0, -103, -103, -103, 2, 2, 47, 3, 58,
             2, 59, 2, 2, 47, 3, 58, 3, 46, 2, 3, 46, 4,
             57, 3, 58, 2, 3, 46, 4, 57, 4, 44, 2, 0,
             60, 22, 63, 0, 93, 0, -74, -115, 48, 2, -3, -84,
             2, 44, -3, 44, 2, -3, -84, 2, 44, 2, -84, 2,
             -3, 44, 2, 44, -2, 46, 2, 2, 44, 1, 46, -2,
             46, 0, -48, -86, 72, 2, -1, -82, 1, 46, -1, 46,
             2, -1, -82, 1, 46, 1, -82, 1, 0, -84, 3, 0,
             102, 102, 102, 2, -19, -92, -15, -92, -3, -79, 2, -19,
             -92, -17, -88, -3, -79, 2, -3, -79, -3, -82, -15, -92,
             2, -19, -86, -15, -85, -17, -81, 2, -17, -81, -3, -76,
             -15, -85, 2, -3, -76, -15, -85, -3, -78, 2, -19, -79,
             -16, -80, -17, -75, 2, -17, -75, -3, -72, -16, -80, 2,
             -3, -72, -16, -80, -3, -75, 2, -17, -73, -14, -74, -16,
             -71, 2, -16, -71, -3, -69, -14, -74, 2, -3, -69, -14,
             -74, -3, -71, 2, -12, -70, -3, -68, -13, -67, 2, -12,
             -70, -15, -69, -13, -67, 2, -13, -67, -3, -65, -3, -68, 2,
             -13, -65, -11, -66, -11, -63, 2, -11, -63, -3, -62, -11,
             -66, 2, -3, -62, -11, -66, -3, -64, 2, 2, -82, 14,
             -92, 17, -88, 2, 2, -82, 2, -79, 17, -88, 2, 17,
             -88, 18, -92, 14, -92, 2, 2, -78, 16, -81, 2, -75,
             2, 2, -78, 16, -81, 15, -86, 2, 15, -86, 18, -86,
             16, -81, 2, 2, -75, 15, -80, 17, -75, 2, 2, -75,
             2, -72, 17, -75, 2, 17, -75, 15, -80, 18, -80, 2,
             2, -72, 15, -71, 2, -69, 2, 2, -72, 15, -71, 14,
             -74, 2, 14, -74, 16, -73, 15, -71, 2, 2, -68, 13,
             -67, 2, -65, 2, 2, -68, 13, -67, 12, -70, 2, 12,
             -70, 14, -69, 13, -67, 2, 2, -65, 11, -63, 2, -62,
             2, 2, -65, 11, -63, 10, -66, 2, 10, -66, 12, -65,
             11, -63, 0, -52, -52, -52, 2, -19, -92, -15, -89, -18,
             -89, 2, -19, -92, -15, -89, -16, -92, 2, -16, -80, -16,
             -77, -18, -77, 2, -16, -80, -19, -79, -18, -77, 2, -17,
             -86, -18, -83, -19, -86, 2, -17, -86, -18, -83, -15, -83,
             2, 16, -86, 17, -83, 15, -83, 2, 16, -86, 17, -83,
             18, -86, 2, 16, -80, 17, -77, 15, -77, 2, 16, -80,
             17, -77, 18, -80, 2, 16, -92, 17, -89, 15, -89, 2,
             16, -92, 17, -89, 18, -92, 0, 51, 51, 51, 2, -15,
             -89, -3, -82, -3, -79, 2, -15, -83, -3, -78, -3, -76,
             2, -16, -77, -3, -75, -3, -72, 2, -17, -73, -3, -71,
             -3, -69, 2, -15, -69, -3, -68, -3, -65, 2, -3, -64,
             -3, -62, -13, -65, 2, 2, -78, 15, -83, 2, -75, 2,
             2, -82, 15, -89, 2, -79, 2, 2, -75, 2, -72, 15,
             -77, 2, 2, -72, 16, -73, 2, -69, 2, 2, -68, 14,
             -69, 2, -65, 2, 2, -65, 12, -65, 2, -62};
    /** Timestamp (ms) of the last rendered frame, used for animation timing. */
    private static long lastFrameTime = 0;

    /**
     * Switches to state 11.
     */
    public static void enterLoading() {
        StateManager.setState(11, 0);
    }

    /**
     * Runs the effects and game loop initialization and records the current
     * time as the last frame time.
     */
    public static void initTiming() {
        Effects.resumeMusic();
        GameLoop.update();
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Plays frame 2, resets the random seed and loads the sprite cache, fonts,
     * lookup tables, soft key images and flag tables from the pack file.
     */
    public static void loadLevelData() {
        int nb = 0;
        FrameTable.playFrame(2);
        // nb is always 0 here, so the seed is reset to 0 on every load.
        PseudoRandom.seed = (long) nb;
        // The two counts are read first because every sprite and entry array below is sized from
        // them before any record is read.
        PackFile.seekToFile((short) 4278);
        SpriteCache.spriteCount = PackFile.readShort();
        SpriteCache.collectionCount = PackFile.readShort();
        SpriteCache.spriteIndex = new short[SpriteCache.spriteCount];
        SpriteCache.width = new short[SpriteCache.spriteCount];
        SpriteCache.height = new short[SpriteCache.spriteCount];
        SpriteCache.spriteFlags = new short[SpriteCache.spriteCount];
        SpriteCache.srcX = new short[SpriteCache.spriteCount];
        SpriteCache.srcY = new short[SpriteCache.spriteCount];
        SpriteCache.originX = new short[SpriteCache.spriteCount];
        SpriteCache.originY = new short[SpriteCache.spriteCount];
        SpriteCache.queued = new boolean[SpriteCache.spriteCount];
        SpriteCache.entries =  new Object[SpriteCache.collectionCount];
        SpriteCache.entryTypes = new byte[SpriteCache.collectionCount];
        SpriteCache.collectionIds = new short[SpriteCache.collectionCount];
        SpriteCache.collectionExtras = new short[SpriteCache.collectionCount];
        SpriteCache.refCounts = new int[SpriteCache.collectionCount];

        // Each sprite record is eight shorts, read in exactly this field order.
        for (int i = 0; i < SpriteCache.spriteCount; ++i) {

            SpriteCache.spriteIndex[i] = PackFile.readShort();
            SpriteCache.width[i] = PackFile.readShort();
            SpriteCache.height[i] = PackFile.readShort();
            SpriteCache.spriteFlags[i] = PackFile.readShort();
            SpriteCache.srcX[i] = PackFile.readShort();
            SpriteCache.srcY[i] = PackFile.readShort();
            SpriteCache.originX[i] = PackFile.readShort();
            SpriteCache.originY[i] = PackFile.readShort();
        }

        int j;
        // Each entry record is one byte followed by two shorts. Reference counts start at zero for
        // every entry.
        for (j = 0; j < SpriteCache.collectionCount; ++j) {
            SpriteCache.entryTypes[j] = PackFile.readByte();
            SpriteCache.collectionIds[j] = PackFile.readShort();
            SpriteCache.collectionExtras[j] = PackFile.readShort();
            SpriteCache.refCounts[j] = 0;
        }

        TextRenderer.loadAssets();
        Font.load(1);
        Font.load(2);
        Font.load(3);
        Font.load(4);
        Font.load(5);
        Font.load(16);
        // Both tables are built only on the first load. They are allocated together, so checking
        // cosTable also covers sinTable.
        if (ScreenTables.cosTable == null) {
            ScreenTables.sinTable = new int[360];
            ScreenTables.cosTable = new int[360];
            PackFile.seekToFile((short) 31687);

            for (j = 0; j < 360; ++j) {

                // Each stored short is multiplied by 4. sinTable holds the same values shifted 90
                // slots, so cosTable[0] is copied to sinTable[90] and cosTable[300] to sinTable[30].
                ScreenTables.cosTable[j] = (PackFile.readShort() << 2);
                ScreenTables.sinTable[(j + 90) % 360] = ScreenTables.cosTable[j];
            }
        }

        // 37 and 7 match the first image id and the count of the seven soft key images set below.
        SpriteCache.retainRange(37, 7);
        SoftKeys.keyImages = null;
        SoftKeys.keyXs = null;
        SoftKeys.keyYs = null;
        // One slot for each soft key index 0 to 6 set below.
        SoftKeys.keyImages = new int[7];
        SoftKeys.keyXs = new int[7];
        SoftKeys.keyYs = new int[7];
        // -1 means no soft key is pending on either side.
        SoftKeys.pendingLeft = -1;
        SoftKeys.pendingRight = -1;

        SoftKeys.setSoftKeyImage(1, 38);
        SoftKeys.setSoftKeyImage(0, 37);
        SoftKeys.setSoftKeyImage(2, 39);
        SoftKeys.setSoftKeyImage(3, 40);
        SoftKeys.setSoftKeyImage(4, 41);
        SoftKeys.setSoftKeyImage(5, 42);
        SoftKeys.setSoftKeyImage(6, 43);

        // -1 means no table is current yet.
        FlagTable.current = -1;
        PackFile.seekToFile((short) 4123);

        // The table count is one unsigned byte, so at most 255 tables. Each table's entry count is
        // also one unsigned byte.
        int tableCount = PackFile.readUnsignedByte();

        FlagTable.actionCodes = new int[tableCount][][];
	    FlagTable.screenCodes = new int[tableCount][][];
	    FlagTable.labelIds = new int[tableCount][];
        FlagTable.leftSoftKeys = new byte[tableCount][];
        FlagTable.rightSoftKeys = new byte[tableCount][];
        FlagTable.backScreens = new int[tableCount];
        FlagTable.textIds = new int[tableCount];
        FlagTable.paged = new boolean[tableCount];
        FlagTable.enabledFlags = new boolean[tableCount][];

        for (int table = 0; table < tableCount; ++table) {
            int entryCount = PackFile.readUnsignedByte();
            FlagTable.actionCodes[table] = new int[entryCount][];
            FlagTable.labelIds[table] = new int[entryCount];
            FlagTable.leftSoftKeys[table] = new byte[entryCount];
            FlagTable.rightSoftKeys[table] = new byte[entryCount];
            FlagTable.enabledFlags[table] = new boolean[entryCount];
            // Only a byte value of exactly 1 makes the table paged.
            FlagTable.paged[table] = PackFile.readUnsignedByte() == 1;
            FlagTable.backScreens[table] = PackFile.readUnsignedByte();

            FlagTable.textIds[table] = PackFile.readInt();
            // This byte is read and discarded so that the following reads stay aligned with the
            // record layout.
            PackFile.readUnsignedByte();

            FlagTable.screenCodes[table] = new int[2][];
            FlagTable.screenCodes[table][0] = FlagTable.readIntArray();
            FlagTable.screenCodes[table][1] = FlagTable.readIntArray();

            // Each entry is an int, two bytes and an int array, in this order. Every entry starts
            // enabled.
            for (int i = 0; i < entryCount; ++i) {
                FlagTable.labelIds[table][i] = PackFile.readInt();
                FlagTable.leftSoftKeys[table][i] = PackFile.readByte();
                FlagTable.rightSoftKeys[table][i] = PackFile.readByte();
                FlagTable.actionCodes[table][i] = FlagTable.readIntArray();
                FlagTable.enabledFlags[table][i] = true;
            }
        }

        // setEnabled is called with 0 and 34 for each index from languageCount up to 4. Nothing is
        // disabled when languageCount is 5 or more.
        for (int i = TextRenderer.languageCount; i < 5; ++i) {
            FlagTable.setEnabled(0, i, false);
            FlagTable.setEnabled(34, i, false);
        }
    }

    /**
     * Resets all persistent game counters and flags to their default values
     * and saves the game.
     */
    public static void resetState() {
        ScriptRunner.persistentCounters = new int[10];

        for (int COUNT = 0; COUNT < ScriptRunner.persistentCounters.length; ++COUNT) ScriptRunner.persistentCounters[COUNT] = 0;

        ScriptRunner.persistentBools = new byte[55];

        for (int COUNT = 0; COUNT < ScriptRunner.persistentBools.length; ++COUNT) ScriptRunner.persistentBools[COUNT] = 0;

        InputState.highestLevel = 0;
        IntroScreen.finished = false;
        // -1 is the "no language" value, so the next applyLanguage takes the default language.
        language = -1;
        // Saving comes last so that the saved data holds the reset values.
        SaveGame.save();
    }

    private static boolean gameStarted = false;

    /**
     * Marks the game as started and clears the keys. In state 2 the level's
     * tiles and render targets are released so that {@link #drawFrame()} can
     * reload them.
     */
    public static void startGame() {
        gameStarted = true;
        KeyState.clearKeys();
        // Setting introDone makes this release run only once. Clearing introShown lets drawFrame
        // reload the tiles on its next call.
        if (StateManager.currentState == 2 && !introDone) {
            Music.unloadTiles();
            MusicPlayer.release();
            introDone = true;
            introShown = false;
        }
        FrameTimer.collectGarbage();
    }

    /**
     * Draws the title background once the game has started, reloading the
     * level's tiles the first time it is shown in state 2.
     */
    public static void drawFrame() {

        if (!gameStarted) return;


        // Runs once after startGame has released the tiles. The 3 s sleep blocks the caller before
        // the tiles are reloaded.
        if (StateManager.currentState == 2 && introDone && !introShown) {
            FrameTimer.sleepMillis(3000L);
            FrameTimer.collectGarbage();
            Music.loadTiles();
            MusicPlayer.init();
            Screen.setColor(0x000000);
            Screen.fillRect(0, 0, 240, 298);
            introShown = true;
        }


        Screen.setColor(0xcfbf9d);

        Screen.fillRect(0, 0, 240, 298);

        Screen.setColor(0x7e6a4b);

        // Draws a line on every second row over the light fill.
        for (int i = 0; i < 298; i += 2) {
            Screen.drawLine(0, i, 240, i);
        }

        // The band from row 252 is drawn to the bottom. The band at rows 114 to 184 is drawn the
        // same way.
        Screen.fillRect(0, 252, 240, 298);
        Screen.fillRect(0, 114, 240, 71);
        Screen.setColor(0xa59375);

        // Three lines 2 px apart per band: rows 119, 117 and 115; rows 179, 181 and 183; rows 252,
        // 254 and 256.
        for (int i = 0; i < 3; i++) {
            Screen.drawLine(0, 119 - (i << 1), 240, 119 - (i << 1));
            Screen.drawLine(0, 179 + (i << 1), 240, 179 + (i << 1));
            Screen.drawLine(0, 252 + (i << 1), 240, 252 + (i << 1));
        }

        Screen.drawRect(97, 126, 46, 46);
        Screen.drawRect(96, 125, 48, 48);
        // Two 7x30 bars at x 106 and 128, inside the squares framed above.
        Screen.fillRect(106, 134, 7, 30);
        Screen.fillRect(128, 134, 7, 30);


        SoftKeys.selectSoftKey(1, -1);
    }

    public static boolean introDone = false;
    private static boolean introShown = false;

    /**
     * Applies the sound settings once, then at most every 100 ms redraws the
     * rotating shape on a black screen.
     */
    public static void updateFrame() {
        if (Effects.soundApplied == false) {
            SoundManager.stopAll();
            SoundManager.applySoundSetting();

            // In state 4 the flag stays false, so the sounds are stopped and the setting is
            // re-applied on every call.
            if (StateManager.currentState != 4) { Effects.soundApplied = true; }
        }

        long currentTime = System.currentTimeMillis();

        // Frames are drawn at most once per 100 ms. The first call after initTiming waits the full
        // interval.
        if (currentTime - lastFrameTime < 100) {
            return;
        }

        lastFrameTime = currentTime;

        Screen.setColor(0x000000);
        Screen.fillRect(0, 0, 240, 298);

        // The shape is centred at 120,149 on the 240x298 screen. The mask keeps the time
        // non-negative. The angle advances 1 every 10 ms and wraps every 3600 ms, for example a
        // time of 123456 gives 12345 % 360 = 105.
        ShapeRenderer.renderCommands(shapeCommands, 120, 149, 48000, (int) ((currentTime & 0x7fffffffL) / 10) % 360,false);

        // Keys are cleared on every drawn frame, so no input collected during this screen carries
        // over.
        KeyState.clearKeys();
    }

    // =====================================================================
    // Values reported by type-2 touch zones
    // =====================================================================

    /** Zone value and the two scaled coordinates of the last type-2 touch. */
    public static int zoneValue = 0, zoneX = 0, zoneY = 0;

    /** True once a release has been reported through reportRelease. */
    public static boolean zoneReleased = false;

    /**
     * Stores the values reported on a press.
     *
     * @param value zone value
     * @param x scaled x position within the zone
     * @param y scaled y position within the zone
     */
    public static void reportPress(int value, int x, int y) {
        zoneValue = value;
        zoneX = x;
        zoneY = y;
    }

    /**
     * Stores the values reported on a drag.
     *
     * @param value zone value
     * @param x scaled x position within the zone
     * @param y scaled y position within the zone
     */
    public static void reportDrag(int value, int x, int y) {
        zoneValue = value;
        zoneX = x;
        zoneY = y;
    }

    /**
     * Stores the values reported on a release and sets {@link #zoneReleased}.
     *
     * @param value zone value
     * @param x scaled x position within the zone
     * @param y scaled y position within the zone
     */
    public static void reportRelease(int value, int x, int y) {
        zoneValue = value;
        zoneX = x;
        zoneY = y;
        // Only a release sets this flag. Press and drag leave it unchanged.
        zoneReleased = true;
    }
}
