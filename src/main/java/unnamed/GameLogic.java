/*
 * Holds the game's shared state as static fields: the view position and bounds, sprite references,
 * per-entity arrays, level, wave, menu, sound and input state, and fixed lookup tables. The JVM
 * runs the field initializers and then the static block once, in source order, the first time the
 * class is used. After that, every table assigned here has its values before any method runs.
 * load enters the loading state and tick runs the current state each frame. freeFrameData hands
 * two constants to SpriteCache.releaseRange and then sets three frame arrays to null.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

/**
 * Every member is static, so all callers share one copy of each field, and a change made anywhere
 * is seen everywhere.
 */
public final class GameLogic {
    /**
     * frameIndices, hitCounts and frameOffsets are set to null by freeFrameData, so code that runs
     * after that call must not read them until they are assigned again.
     */
    private static int[] frameIndices;
    private static int[] hitCounts;
    private static int[] frameOffsets;
    private static int frameCounter;
    public static int viewX;
    public static int viewY;
    /**
     * boundRight and boundBottom start at the same value and are public and not final, so other
     * classes may change either one on its own.
     */
    public static int boundRight = 2031616;
    public static int boundBottom = 2031616;
    private static int stepSize = 524288;
    public static int gameState = 0;
    private static int stateTimer;
    private static int[][] spawnTable;
    /**
     * widthUnits and frameMap each have nine entries, so one index can be used in both; frameMap
     * sends several indices to the same value, for example indices 2 and 6 both give 2, and
     * indices 3, 7 and 8 all give 3.
     */
    private static int[] widthUnits = {1, 2, 2, 2, 2, 2, 1, 2, 2};
    /**
     * Only the first of the six entries starts at 1.
     */
    private static int[] enabledFlags = {1, 0, 0, 0, 0, 0};
    private static int[] frameMap = {0, 1, 2, 3, 4, 0, 2, 3, 3};
    /**
     * panelOffsets and panelShifts each have three entries and pair up by index; the first shift
     * is -4, so a shift can move left as well as right.
     */
    private static int[] panelOffsets = {18, 40, 0};
    private static int[] panelShifts = {-4, 10, 17};
    public static ImageHolder mainSprite;
    public static ImageHolder hudSprite;
    private static int spriteIndex;
    /**
     * The four slots hold null, the Java default, until something assigns a sprite to them.
     */
    private static ImageHolder[] extraSprites = new ImageHolder[4];
    private static int loadStep;
    private static long lastTickTime;
    /**
     * Eleven rows of ints, each row's length a multiple of seven: row 2 has exactly 7 values, row
     * 0 has 84 and row 10 has 49.
     */
    private static int[][] shapeData = {{0, 0, 0, 21845, 18544, 128, 0, 0, 21845, 0, 21845, 18544, 32, 0, 0, 43690, 0, 21845,
            18544, 256, 0, 0, 0, 18544, 21845, 18544, 8, 0, 0, 21845, 18544, 21845, 18544, 1, 0, 0, 43690, 18544, 21845,
            18544, 16, 0, 0, 0, 37088, 21845, 18544, 512, 0, 0, 21845, 37088, 21845, 18544, 64, 0, 0, 43690, 37088,
            21845, 18544, 1024, 0, 0, 0, 57343, 8192, 8192, 2048, 0, 0, 21845, 57343, 21845, 8192, 2, 0, 0, 57343,
            57343, 8192, 8192, 4096, 0},
            {0, 0, 56063, 13107, 9472, 2048, 0, 1, 0, 0, 65535, 65535, 120, 0, 0, 52428, 56063, 13107, 9472, 4096, 0},
            {0, 0, 0, 65535, 65535, 2048, 0},
            {0, 0, 56063, 13107, 9472, 2048, 0, 1, 0, 0, 65535, 65535, 32888, 0, 0, 52428, 56063, 13107, 9472, 4096, 0},
            {0, 0, 56063, 13107, 9472, 2048, 0, 2, 0, 0, 65535, 43690, 0, 0, 2, 0, 43690, 65535, 21845, 1, 0, 0, 52428,
            56063, 13107, 9472, 4096, 0},
            {0, 9011, 0, 46967, 32767, 32, 0, 0, 8465, 32768, 48605, 32767, 64, 0, 0, 51551, 54562, 13162, 10668, 4096,
            0},
            {0, 11059, 0, 45431, 32255, 32, 0, 0, 10513, 32768, 47069, 32255, 64, 0, 0, 0, 55371, 11305, 9709, 2048, 0,
            0, 51217, 55196, 13768, 10035, 4096, 0},
            {0, 11059, 0, 45431, 32255, 32, 0, 0, 10513, 32768, 47069, 32255, 64, 0, 0, 0, 55500, 11305, 10035, 2048, 0,
            0, 51217, 55196, 13768, 10035, 4096, 0},
            {0, 19550, 36797, 26434, 15508, 32, 0, 0, 20376, 55044, 25333, 10491, 64, 0, 0, 0, 55500, 11565, 10035,
            2048, 0, 0, 51217, 55196, 13768, 10035, 4096, 0},
            {0, 9011, 0, 46967, 32767, 32, 0, 0, 8465, 32768, 48605, 32767, 64, 0, 0, 546, 56282, 12014, 8798, 2048, 0,
            0, 52155, 56130, 12561, 9102, 4096, 0},
            {0, 0, 56848, 15485, 8230, 2048, 0, 0, 49774, 56086, 14932, 9144, 4096, 0, 0, 2765, 11278, 12720, 13716, 8,
            0, 0, 50603, 11735, 13826, 12802, 16, 0, 0, 2228, 32365, 60835, 5486, 65536, 0, 0, 1675, 38461, 61388, 5486,
            131072, 0, 0, 2212, 44558, 61388, 5486, 262144, 0}};
    /**
     * Eleven ids; index 9 holds -1, the only negative entry, so code that indexes by position must
     * handle that slot differently from the rest.
     */
    private static int[] soundIds = {15, 16, 17, 18, 19, 20, 21, 22, 23, -1, 24};
    private static int tickDelay = 1000;
    /**
     * slotValues and slotLimits are static final with no initializer, so Java requires the static
     * block to assign each of them exactly once; only the array references are final, and the
     * elements stay writable.
     */
    public static final int[][] slotValues;
    public static final int[] slotLimits;
    private static int[][] palettes;
    private static int[] posX;
    private static int[] posY;
    private static int[] velX;
    private static int[] velY;
    private static int[] accelX;
    private static int[] accelY;
    private static int[] targetX;
    private static int[] targetY;
    private static int[] halfWidth;
    private static int[] halfHeight;
    private static int areaLeft;
    private static int areaTop;
    private static int areaRight;
    private static int areaBottom;
    public static int score;
    private static int[] minSpeeds;
    private static int[] baseSpeeds;
    private static int[] maxSpeeds;
    private static short[] typeIds;
    public static short[] entityTypes;
    public static short[] entityStates;
    public static boolean[] activeFlags;
    private static int activeCount;
    private static int selectedIndex;
    public static boolean paused;
    public static boolean gameOver;
    private static short[] stateTimers;
    private static short[] animFrames;
    private static short[] animTimers;
    private static short[][] frameDurations;
    private static short[][] stageOffsets;
    private static short[][] stageCells;
    private static short[] cellIndices;
    private static byte[] directions;
    private static int[][] hitboxes;
    private static int[][] hurtboxes;
    private static int[][] anchorPoints;
    private static int[][] frameBounds;
    private static int[][] pathPoints;
    private static int[][] pathTimes;
    private static int[][] waypointsX;
    private static int[][] waypointsY;
    private static int[][] attachments;
    private static int[] orientation;
    private static int[] offsetX8;
    private static int[] offsetY8;
    private static int[] farOffsetX8;
    private static int[] farOffsetY8;
    private static int[] maxOffsetX8;
    private static int[] maxOffsetY8;
    private static int[] halfSteps;
    private static int[] sectorIndex;
    private static boolean[] facingLeft;
    private static int[] sequence6;
    private static int[] sequence11;
    private static int[] swingSequence;
    private static int[] pulseSequence;
    private static int[] hitPoints;
    private static int[] maxHitPoints;
    private static int[] damageValues;
    private static int[] cooldowns;
    private static boolean[] onGround;
    private static boolean[] collided;
    private static boolean[] invulnerable;
    private static boolean[] removed;
    private static short[] ownerIds;
    private static boolean[] visibleFlags;
    private static boolean[] solidFlags;
    private static boolean[] blinkFlags;
    public static short[] groupIds;
    private static short[] linkNext;
    private static short[] linkPrev;
    private static int groupLimit;
    private static short[] queueItems;
    private static short[] queueTypes;
    private static int[] queueTimes;
    private static int[] levelTiers;
    private static boolean[] queueFlags;
    private static byte[] tileFlags;
    public static short[] tileIds;
    private static short[] backTiles;
    private static short[] frontTiles;
    private static short[] tileAttributes;
    private static int tileCount;
    private static int[][] mapLayers;
    private static int[][] mapObjects;
    private static int[][] mapTriggers;
    private static int[][] mapLinks;
    private static byte[] rowData;
    private static byte[] columnData;
    private static byte[] cellData;
    private static int[] cellOffsets;
    private static short[] bonusIds;
    private static boolean[] bonusTaken;
    private static short[] bonusTypes;
    private static int[] bonusX;
    private static int[] bonusY;
    private static int gravity;
    private static boolean[] triggerArmed;
    private static boolean[] triggerFired;
    private static int[] triggerTimers;
    private static int triggerDelay;
    private static boolean[] doorOpen;
    private static int doorCount;
    public static int lives;
    private static int livesTimer;
    public static int[] statValues;
    public static int[] statMaxima;
    public static int[] upgradeLevels;
    public static int[] upgradeCosts;
    public static int[] itemCounts;
    public static int[] itemLimits;
    public static int[] itemPrices;
    public static int[] itemSlots;
    private static int[] slotOrder;
    public static boolean[] unlockedItems;
    public static boolean[] ownedItems;
    public static int[] levelScores;
    public static boolean[] levelCompleted;
    private static int[] bossLevels;
    private static int[] bossTypes;
    private static int[] bossStages;
    private static int[] rewardAmounts;
    private static int[] rewardIcons;
    private static ImageHolder backgroundSprite;
    private static ImageHolder overlaySprite;
    private static int backgroundOffset;
    private static int scrollOffset;
    private static int scrollTarget;
    private static boolean scrolling;
    public static int level;
    private static int levelTimer;
    private static int levelRows;
    private static int levelColumns;
    private static int levelTiles;
    public static boolean levelLoaded;
    private static boolean levelStarted;
    private static int spawnTimer;
    private static int spawnIndex;
    public static int[] levelOrder;
    private static int orderIndex;
    public static int rankFirst;
    public static int rankSecond;
    public static int rankThird;
    public static int rankFourth;
    public static int rankFifth;
    private static int comboCount;
    private static int comboTimer;
    private static int comboBest;
    private static boolean comboActive;
    private static int bonusTimer;
    private static int bonusLimit;
    private static int bonusIndex;
    private static int[] spawnChances;
    private static int waveIndex;
    private static int waveTimer;
    private static int waveSize;
    private static int waveCount;
    private static int waveDelay;
    private static int[] spawnDelays;
    private static int[] enemyHealth;
    private static int[] dropChances;
    private static int[] dropCounts;
    private static int dropTimer;
    private static int dropIndex;
    private static int dropLimit;
    private static int[][] iconPositions;
    private static int[] iconRows;
    private static int[] iconColumns;
    private static boolean[] iconVisible;
    private static int[][] gridValues;
    private static int[][] gridTargets;
    private static int[] thresholds;
    private static int[][][] cellPositions;
    private static int[][] cellStates;
    private static int[][] cellTimers;
    private static int[] pairIndices;
    private static int[] rankIndices;
    private static int[][] boardValues;
    private static int[][] boardTargets;
    private static boolean[][] boardMarked;
    private static int[][] boardX;
    private static int[][] boardY;
    private static int[][] boardColors;
    private static int[][][] boardLayouts;
    private static int cursorX;
    private static int cursorY;
    private static int cursorRow;
    private static int cursorColumn;
    private static boolean cursorMoved;
    private static boolean cursorLocked;
    private static boolean selectionMade;
    private static int[] bonusPoints;
    private static int matchCount;
    private static int matchTimer;
    private static int matchScore;
    private static int matchBest;
    private static boolean[][] matchedCells;
    private static boolean matchFound;
    private static int[] matchPattern;
    private static boolean menuOpen;
    private static boolean menuChanged;
    private static boolean confirmOpen;
    private static boolean hintsEnabled;
    private static int menuIndex;
    private static int[] menuItems;
    private static int menuTimer;
    private static int[] requiredValues;
    private static int requirementIndex;
    private static boolean requirementMet;
    private static byte[] itemKinds;
    private static boolean tutorialShown;
    private static int tutorialStep;
    private static boolean firstRun;
    private static int frameTime;
    private static int frameDelta;
    private static long startTime;
    private static long elapsedTime;
    private static int pauseTimer;
    public static int frameRate;
    public static boolean soundOn;
    private static int soundIndex;
    private static short[] soundQueue;
    private static short[] soundPriorities;
    private static int soundCount;
    private static int soundTimer;
    private static int currentSound;
    private static int currentMusic;
    private static boolean soundPlaying;
    private static boolean musicOn;
    private static int volume;
    public static int[] highScores;
    public static int highScoreIndex;
    private static int lastSound;
    public static int[] itemModes;
    private static int[][] animationTable;
    private static int[] animationIds;
    private static int animationCount;
    private static int[] effectX;
    private static int[] effectY;
    private static int[] fadeSteps;
    private static int fadeLength;
    private static int fadeDuration;
    private static boolean[] effectActive;
    private static int[][][] particleFrames;
    private static int[][][] particleOffsets;
    private static int[][][] particleColors;
    private static int[][] particleX;
    private static int[][] particleY;
    private static int[][] particleVelX;
    private static int[][] particleVelY;
    private static int[][] particleLife;
    private static int[][] particleSize;
    private static int[][] particleType;
    private static int[] particleLimits;
    private static byte[] particleKinds;
    private static int[] textX;
    private static int[] textY;
    private static int[] textTimers;
    private static int[] textColors;
    private static int[] textIds;
    private static int[] textValues;
    private static int[] digitWidths;
    private static int[] digitCodes;
    public static int textCount;
    private static int textIndex;
    private static int textTimer;
    private static int textLimit;
    private static int[][][] glyphRects;
    private static int[][][] glyphOffsets;
    private static int[][] glyphWidths;
    private static boolean[][] glyphLoaded;
    private static byte[][] glyphData;
    private static byte[][] glyphMasks;
    private static int[] lineStarts;
    private static int[] lineWidths;
    private static boolean[] lineWrapped;
    private static boolean wrapEnabled;
    public static int keyCode;
    public static int lastKey;
    public static int keyState;
    private static int keyRepeat;
    public static Canvas canvas;
    private static DataInputStream input;
    private static int inputPosition;
    public static boolean loading;
    private static int loadedResource;
    private static int loadedImage;
    private static int loadedSound;
    private static boolean resourcesLoaded;
    private static byte[][] resourceData;
    private static int resourceCount;
    private static short[] resourceIds;
    private static byte[] packedData;
    private static int[] packedOffsets;
    private static byte[] unpackBuffer;
    private static int[] unpackTable;
    /**
     * crcValue, the polynomial and the 256-entry table are kept side by side so that a
     * table-driven CRC can use all three.
     */
    private static int crcValue;
    // 4129 is 0x1021, the CRC-CCITT polynomial
    private static int crcPolynomial;
    private static int[] crcTable;
    private static int bitBuffer;
    private static int bitCount;
    private static int[] codeLengths;
    private static int[] codeValues;
    private static int[] codeLimits;
    private static byte[] outputBuffer;
    private static int outputPosition;
    private static int outputLength;
    private static int outputLimit;
    private static byte[] inputBuffer;
    private static int[] channelPositions;
    private static int[] channelLengths;
    private static byte[][] channelData;
    private static byte[] channelStates;
    private static int[] channelVolumes;
    private static int[] channelLoops;
    private static int channelIndex;
    public static int channelCount;
    public static Object[] sounds;
    private static TaggedString[] textResources;
    private static String[] resourceNames;
    private static short[] tempValues;

    static {
        byte[] stepX = {0, -1, -1, -1, 0, -1, -1, -1};
        byte[] stepY = {-1, -1, 0, 1, -1, -1, 0, 1};
        // Three rows of zeros with 22, 15 and 8 entries; slotLimits has one value per row.
        slotValues = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}};
        // Each row gets a limit of 400, so the index into slotLimits matches the row index into
        // slotValues.
        slotLimits = new int[]{400, 400, 400};
        palettes = new int[][]{{10985535, 10985535, 16777215}, {8947848, 4473924, 0}, {8947848, 4473924, 0}, {0, 0, 0}};
        // minSpeeds, baseSpeeds and maxSpeeds each have five entries, so the same index selects a
        // value from each of the three tables.
        minSpeeds = new int[]{4096, 2048, 32768, 32768, 32768};
        baseSpeeds = new int[]{4096, 2048, 16384, 40960, 40960};
        maxSpeeds = new int[]{40960, 40960, 163840, 655360, 655360};
        // These assignments set the same values Java would give by default; they make the starting
        // state plain at this point.
        activeCount = 0;
        selectedIndex = -1;
        paused = false;
        gameOver = false;
        // frameDurations, stageOffsets and stageCells have rows of 4, 3 and 2 entries with
        // matching row lengths. The middle value repeats in the longer rows, and every row ends in
        // 1, 1 or 2.
        frameDurations = new short[][]{{60, 160, 160, 1}, {60, 160, 1}, {60, 1}};
        stageOffsets = new short[][]{{9, 19, 19, 1}, {9, 19, 1}, {9, 1}};
        stageCells = new short[][]{{12, 212, 212, 2}, {12, 212, 2}, {12, 2}};
        // Each of these eight-entry tables keeps one rule: entry i+4 is entry i with the sign
        // flipped. For example, offsetX8[0] is 180 and offsetX8[4] is -180, while offsetY8[1] is
        // -252 and offsetY8[5] is 252. The far and max tables have the same pattern of zeros and
        // signs, with larger magnitudes.
        offsetX8 = new int[]{180, 0, -252, -252, -180, 0, 252, 252};
        offsetY8 = new int[]{-180, -252, -252, 0, 180, 252, 252, 0};
        farOffsetX8 = new int[]{330, 0, -462, -462, -330, 0, 462, 462};
        farOffsetY8 = new int[]{-330, -462, -462, 0, 330, 462, 462, 0};
        maxOffsetX8 = new int[]{380, 0, -532, -532, -380, 0, 532, 532};
        maxOffsetY8 = new int[]{-380, -532, -532, 0, 380, 532, 532, 0};
        // Sixteen entries where each value is its index divided by two, rounded down; index 9
        // gives 4 and index 15 gives 7, so any index from 0 to 15 maps into 0 to 7.
        halfSteps = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7};
        // sequence6 and sequence11 return their own index, 0 to 5 and 0 to 10.
        sequence6 = new int[]{0, 1, 2, 3, 4, 5};
        sequence11 = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        // Rises from 3 to 7, then falls back through 3 down to 0, nine steps in total.
        swingSequence = new int[]{3, 4, 5, 6, 7, 3, 2, 1, 0};
        // Eleven steps that are symmetric about the middle: the values climb from 0 to 5 and back
        // to 0, so stepping through them forward or backward gives the same values.
        pulseSequence = new int[]{0, 1, 2, 3, 4, 5, 4, 3, 2, 1, 0};
        groupLimit = 20;
        levelTiers = new int[]{0, 0, 1, 2, 2, 3};
        gravity = 233472;
        triggerDelay = 100;
        // bossLevels, bossTypes and bossStages each have ten entries and line up by index; the
        // level values rise strictly, so a level appears at most once.
        bossLevels = new int[]{1, 2, 3, 5, 6, 7, 8, 10, 11, 13};
        bossTypes = new int[]{1, 1, 2, 1, 2, 1, 1, 3, 1, 3};
        bossStages = new int[]{0, 1, 2, 4, 5, 7, 8, 9, 12, 13};
        rewardAmounts = new int[]{80, 120, 160};
        rewardIcons = new int[]{84, 85, 86};
        scrollOffset = 0;
        levelRows = 8;
        levelStarted = false;
        // Holds the values 1 to 14 in order; the trailing -1 is the only negative entry.
        levelOrder = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, -1};
        // The five rank values go down in steps of 10, from 50 to 10.
        rankFirst = 50;
        rankSecond = 40;
        rankThird = 30;
        rankFourth = 20;
        rankFifth = 10;
        bonusLimit = 8;
        // spawnChances, spawnDelays, enemyHealth and dropChances have ten entries each. Each table
        // never rises as its index grows. For example, spawnDelays goes 200, 175, 150, 100, 75,
        // and dropChances ends at 0.
        spawnChances = new int[]{50, 50, 45, 40, 35, 35, 25, 25, 20, 20};
        spawnDelays = new int[]{200, 200, 200, 175, 150, 150, 100, 100, 100, 75};
        enemyHealth = new int[]{100, 100, 100, 75, 75, 50, 50, 50, 30, 30};
        dropChances = new int[]{20, 20, 15, 15, 15, 10, 10, 5, 5, 0};
        dropLimit = 20;
        // Three points that share y = 58, with x rising by 12 each step: 16, 28, 40.
        iconPositions = new int[][]{{16, 58}, {28, 58}, {40, 58}};
        // Like halfSteps, iconRows and iconColumns give their index divided by two over six
        // entries, so entries 4 and 5 both give 2.
        iconRows = new int[]{0, 0, 1, 1, 2, 2};
        iconColumns = new int[]{0, 0, 1, 1, 2, 2};
        // Ten thresholds. Indices 3, 6 and 9 hold 9001, and those are the same indices where
        // bonusPoints holds its only non-zero values: 5, 7 and 10.
        thresholds = new int[]{7, 10, 15, 9001, 17, 20, 9001, 25, 30, 9001};
        // A 3 by 3 grid of positions. Within a row, x steps by 19 (13, 32, 51); from row to row, y
        // steps by 13 (14, 27, 40). cellStates has the same 3 by 3 shape and starts at all zeros.
        cellPositions = new int[][][]{{{13, 14}, {32, 14}, {51, 14}}, {{13, 27}, {32, 27}, {51, 27}},
                {{13, 40}, {32, 40}, {51, 40}}};
        cellStates = new int[][]{{0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
        // Twelve entries, each equal to its index divided by two, so indices come in pairs from 0
        // to 5.
        pairIndices = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
        // Fourteen entries that never fall: two 0s, two 1s, three 2s and seven 3s.
        rankIndices = new int[]{0, 0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3};
        bonusPoints = new int[]{0, 0, 0, 5, 0, 0, 7, 0, 0, 10};
        matchFound = false;
        // Thirteen entries in which only indices 3 to 8 hold 1.
        matchPattern = new int[]{0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0};
        hintsEnabled = true;
        menuItems = new int[]{1, 4, 8, 9};
        // The first six entries hold 9001 and the last four hold 7, 7, 9 and 10; itemKinds also
        // has ten entries and lines up by index.
        requiredValues = new int[]{9001, 9001, 9001, 9001, 9001, 9001, 7, 7, 9, 10};
        itemKinds = new byte[]{0, 0, 1, 0, 1, 0, 0, 1, 0, 1};
        tutorialShown = false;
        firstRun = true;
        soundOn = true;
        musicOn = true;
        lastSound = -1;
        itemModes = new int[]{0, 0, 0, 0, 0, 2, 1, 0, 0, 0, 1, 0, 0, 2, 0};
        // The assignment inside the parentheses stores the eight-entry array in fadeSteps first,
        // so fadeLength gets 8.
        fadeLength = (fadeSteps = new int[]{3, 3, 2, 2, 1, 1, 0, 0}).length;
        // The duration is the step count plus 30, which makes 38 with the eight steps above.
        fadeDuration = fadeSteps.length + 30;
        int[] tierMap = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2};
        // A single limit of 12, so only index 0 is valid.
        particleLimits = new int[]{12};
        // digitWidths and digitCodes each have seven entries; the first six share a width of 5 and
        // a code of 249, and only the last differs, with 6 and 250.
        digitWidths = new int[]{5, 5, 5, 5, 5, 5, 6};
        digitCodes = new int[]{249, 249, 249, 249, 249, 249, 250};
        textCount = 0;
        wrapEnabled = true;
        // lastKey starts at -2, which differs from -1 and from every value a field here starts
        // with.
        lastKey = -2;
        input = null;
        loading = false;
        // The loaded ids start at -1, a value no array index can take, so the first real id never
        // matches the starting value.
        loadedResource = -1;
        loadedImage = -1;
        loadedSound = -1;
        resourceCount = 0;
        // crcPolynomial is declared without an initializer, so it holds 0 until this line runs in
        // the static block.
        crcPolynomial = 4129;
        // 256 entries, one for each possible byte value.
        crcTable = new int[256];
        // The six channel arrays all have four entries, so a channel number from 0 to 3 indexes
        // each of them. channelData starts with four null slots.
        channelPositions = new int[4];
        channelLengths = new int[4];
        channelData = new byte[4][];
        channelStates = new byte[4];
        channelVolumes = new int[4];
        channelLoops = new int[4];
        channelCount = 0;
        // Three resource names, fixed in this order.
        resourceNames = new String[]{"text", "RH", "MG"};
        // A shared buffer of 300 shorts; because it is static, any code that uses it shares the
        // same contents.
        tempValues = new short[300];
    }

    /**
     * Runs once, on the first frame that has a painter. The loading state 11 comes first, because
     * the other states need the tables it reads.
     */
    public static void load() {
        StateManager.finishExternal();
    }

    /**
     * Runs every later frame.
     */
    public static void tick() {
        StateManager.update();
    }

    /**
     * The order of steps is fixed: SpriteCache.releaseRange is called with 1556 and 20 first, and the
     * three frame arrays are set to null after it. If release throws, the arrays are left as they
     * were. Once the method returns, the fields are null until something assigns them again.
     */
    public static void freeFrameData() {
        SpriteCache.releaseRange(1556, 20);
        // Setting these to null only drops this class's references; if nothing else refers to the
        // arrays, the garbage collector can then reclaim them.
        frameOffsets = null;
        frameIndices = null;
        hitCounts = null;
    }
}
