/*
 * Runs a 3-by-3 shooting mini-game in which targets in the grid throw arcs at the player's lane
 * while the player slides between three lanes and fires projectiles at the cursor cell. startLevel
 * picks a level slot, loads that slot's settings and builds the per-cell arrays. tick then reads
 * and changes the same arrays once per frame: it handles input, spawns targets, resolves hits and
 * misses and draws everything. All state lives in static fields, so there is a single board.
 * Positions are 16.16 fixed point in pixels, scaled once from a 64-unit design grid. stopGame
 * releases the sprite ranges startLevel retained.
 */
package unnamed;

public final class GameBoard {

     public static int pointsA = 50;

     public static int pointsB = 40;

     public static int pointsC = 30;

     public static int pointsD = 20;

     public static int pointsE = 10;

     private static int hitWindow;

     /**
      * Vertical design-to-pixel factor in 16.16, 298 / 64 = 4.65625, set on every fresh start.
      */
     private static int scaleY;

     /**
      * Horizontal factor in 16.16, 240 / 64 = 3.75.
      */
     private static int scaleX;

     /**
      * Background overlay x positions in 16.16 pixels, moved and wrapped by tick; startLevel does
      * not reset them.
      */
     private static int scrollX = 0;

     private static int scrollY = 0;

     /**
      * Set when the player slides into the lane holding the bonus marker; while it is set, tick
      * offers soft key 6, which restores lives and clears it.
      */
     private static boolean healOffered;

     /**
      * Kill goal of the level from levelLength; on normal levels it also caps how many ordinary
      * targets spawn.
      */
     private static int expectedCount;

     /**
      * Spawning stops once this many cells are occupied; staying below the 9 cells lets the random
      * empty-cell search in tick finish.
      */
     private static int spawnLimit = 8;

     private static int startDelay;

     /**
      * Per level slot: ticks an idle target waits before each wind-up, copied into cellDelay.
      */
     private static int[] delayTable = { 50, 50, 45, 40, 35, 35, 25, 25, 20, 20 };

     /**
      * Ticks a newly filled cell waits before its first throw, from reloadTable.
      */
     private static int reloadDelay;

     private static int spawnedCount;

     /**
      * Counts ticks since the last spawn and is reset on each spawn; the spawn test needs it above
      * spawnThreshold and passes more easily as it grows.
      */
     private static int ticksSinceSpawn;

     private static int spawnChance;

     private static int spawnThreshold;

     /**
      * Indexed by level slot like the other ten-entry tables; a smaller spawnChance lets the
      * random spawn test pass sooner.
      */
     private static int[] spawnChanceTable = { 200, 200, 200, 175, 150, 150, 100, 100, 100, 75 };

     private static int[] spawnThresholdTable = { 100, 100, 100, 75, 75, 50, 50, 50, 30, 30 };

     private static int[] reloadTable = { 20, 20, 15, 15, 15, 10, 10, 5, 5, 0 };

     /**
      * Cursor cell as {row, column}; the column also selects the player's lane and is copied into
      * currentRow.
      */
     private static int[] cursorCell;

     /**
      * Starts at 5 and is capped at 5 by the heal; the health gauge shows 20 percent per life.
      */
     private static int lives;

     private static int killedCount;

     /**
      * Ticks before the fire key works again; set to 20 on each launch and counted down once per
      * playing tick.
      */
     private static int cooldown = 20;

     /**
      * Lane anchors in design units until startLevel scales them in place to 16.16 pixels; the y
      * value is the line that enemy throws must reach.
      */
     private static int[][] lanePositions = new int[][] { { 16, 58 }, { 28, 58 }, { 40, 58 } };

     private static int[] rowSeq = new int[] { 0, 0, 1, 1, 2, 2 };

     private static int[] columnSeq = new int[] { 0, 0, 1, 1, 2, 2 };

     /**
      * Ten player projectile slots; a launch takes the first free slot and does not happen when
      * all ten are busy.
      */
     private static boolean[] flyingFlags;

     /**
      * Target cell {row, column} of each projectile, captured at launch so later cursor moves do
      * not redirect it.
      */
     private static int[][] sourceCells;

     /**
      * Projectile positions in 16.16 pixels; a projectile starts as the lane anchor array and gets
      * a new array on each step, so the anchor itself is never written.
      */
     private static int[][] currentPos;

     /**
      * Kill goal and ordinary-spawn cap per level slot.
      */
     private static int[] levelLength = { 7, 10, 15, 9001, 17, 20, 9001, 25, 30, 9001 };

     /**
      * Cell centres in design units, scaled in place once by startLevel; they are used for aiming,
      * touch picking and the cursor, while cells are drawn on the row baselines computed in tick.
      */
     private static int[][][] cellPositions = new int[][][] {
          { new int[] { 13, 15 }, new int[] { 32, 15 }, new int[] { 51, 15 } },
          { new int[] { 13, 28 }, new int[] { 32, 28 }, new int[] { 51, 28 } },
          { new int[] { 13, 41 }, new int[] { 32, 41 }, new int[] { 51, 41 } } };

     /**
      * Per-cell vertical shift in design units, multiplied by scaleY when drawn; only the right
      * cell of the middle row is shifted.
      */
     private static int[][] offsetTable = new int[][] { { 0, 0, 0 }, { 0, 0, -1 }, { 0, 0, 0 } };

     /**
      * Ticks left before an idle target starts its wind-up; reloaded by placeCell, and it keeps
      * falling below zero during the wind-up.
      */
     private static int[][] cellDelay;

     /**
      * Wind-up frame offsets; a target throws when its frameIndex reaches the last index, 11.
      */
     private static int[] hitFrames = new int[] { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };

     /**
      * Fall frame offsets for a hit target; the cell is cleared once frameIndex reaches 13, the
      * last index.
      */
     private static int[] deadFrames = new int[] { 0, 0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3 };

     /**
      * Hits left per cell, where 0 means empty; an ordinary target has 1 and a special cell has
      * the remaining bonus charges.
      */
     private static int[][] cellHealth;

     /**
      * Animation step of a cell, used both for the wind-up and for the fall after a hit.
      */
     private static int[][] frameIndex;

     /**
      * Marks a target that was hit and is playing its fall; its health stays nonzero until
      * clearCell, so spawning skips that cell.
      */
     private static boolean[][] hitFlags;

     /**
      * Countdown before a new target's first throw; set to reloadDelay when the cell is cleared
      * and counted down only while the cell is occupied.
      */
     private static int[][] stillTicks;

     /**
      * 0 when the cell has no throw in flight; otherwise the number of ticks the throw has flown,
      * starting at 1.
      */
     private static int[][] flyingTicks;

     /**
      * Lane each throw aims at, fixed at the moment it is thrown.
      */
     private static int[][] targetLane;

     /**
      * Previous point of each throw in 16.16 pixels, used for the trail line and the arrow angle.
      */
     private static int[][][] flyPos;

     /**
      * Holds the player's lane index, which is the cursor column, not a row.
      */
     private static int currentRow;

     /**
      * Player sprite id: base 1537, or 1540 when the cursor is on the bottom row, counted up while
      * a throw animates.
      */
     private static int animState;

     /**
      * Lane x where the current slide began; laneX minus this value is the distance slid so far.
      */
     private static int prevLaneX;

     /**
      * Player x in 16.16 pixels, slid toward lanePositions[currentRow] while isAligned is false.
      */
     private static int laneX;

     private static boolean isAligned;

     /**
      * False while a throw animation runs; it becomes true again only when the animation ends with
      * the player aligned.
      */
     private static boolean canMove;

     private static boolean isSpecialLevel;

     /**
      * Hits a special cell needs, per level slot; 0 on non-special slots.
      */
     private static int[] bonusTable = new int[] { 0, 0, 0, 5, 0, 0, 7, 0, 0, 10 };

     /**
      * Special-cell hits left this level; each hit on a special cell spends one, and no special
      * cell is placed once it reaches 0.
      */
     private static int bonusCharges;

     /**
      * Ticks left in the pulse after a special cell is hit; it indexes pulseFrames from the end.
      */
     private static int hitCounter;

     /**
      * Spawns to wait before the next special cell; reset to 5 when one is placed.
      */
     private static int countdown;

     /**
      * Ticks an unhit special cell stays on the board; set to 100 on placement.
      */
     private static int shieldTimer;

     private static boolean[][] specialFlags;

     /**
      * Set when a special cell survives a hit; it pauses shieldTimer and lets hitCounter clear the
      * cell after the pulse.
      */
     private static boolean roundReset = false;

     private static int[] pulseFrames = new int[] { 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0 };

     /**
      * Set when the player pauses out of the round; startLevel then resumes without rebuilding the
      * board.
      */
     public static boolean gameOver;

     private static boolean isWon;

     private static boolean isLost;

     private static boolean showArrows = true;

     private static int levelIndex;

     /**
      * Maps the gameMode argument of startLevel (0 to 3) to a slot in the ten-entry tables.
      */
     private static int[] levelIndexTable = new int[] { 1, 4, 8, 9 };

     /**
      * 0 or 1 from flagTable; it chooses the background sprites, the scroll direction, the row
      * renderer and which sprite range is retained and released.
      */
     private static int modeType;

     /**
      * Spawn count whose multiples bring out the bonus marker, per level slot.
      */
     private static int[] spawnModulo = new int[] { 9001, 9001, 9001, 9001, 9001, 9001, 7, 7, 9, 10 };

     private static int targetColumn;

     private static boolean bonusActive;

     /**
      * modeType per level slot.
      */
     private static byte[] flagTable = new byte[] { 0, 0, 1, 0, 1, 0, 0, 1, 0, 1 };

     /**
      * Guards the in-place scaling of cellPositions and lanePositions so that a later start does
      * not scale them a second time.
      */
     private static boolean initialized = false;

     /**
      * Ticks the win or loss message stays before leaving the round; starts at 72.
      */
     private static int timer;

      /**
       * Prepares the level for gameMode, either by resuming a paused round or by building a fresh
       * one. A fresh start resets scoring and bonus state, loads the slot settings, allocates the
       * per-cell arrays and retains the sprites tick draws. The resume path retains nothing and
       * keeps every array, so it depends on resetIfNeeded having left the sprites retained.
       */
      public static void startLevel(int gameMode) {
        PackFile.showLoadingBar = true;
        // Only gameMode 0 to 3 index levelIndexTable.
        int _slot = levelIndexTable[gameMode];
        InputState.levelKind = 2;
        FontRegistry.objective = null;
        TileRenderer.initPatterns();
        // With previousState 1 the inner test reduces to gameOver, so a round resumes only after
        // tick paused it; that pause sets gameOver and fromMiniGame together.
        if (LevelState.fromMiniGame && StateManager.previousState == 1 && (gameOver || StateManager.previousState != 1)) {
         gameOver = false;
        } else {
         gameOver = false;
         isWon = false;
         isLost = false;
         levelIndex = 0;
         modeType = 0;
         killedCount = 0;
         healOffered = false;
         bonusActive = false;
         isSpecialLevel = false;
         hitCounter = 0;
         shieldTimer = 0;
         roundReset = false;
         bonusCharges = 0;
         countdown = 0;
         timer = 0;
         levelIndex = _slot;
         bonusCharges = bonusTable[_slot];
         countdown = 5;
         timer = 72;
         // Together the two factors map the 64-unit design grid onto 240 by 298 pixels.
         scaleY = FixedMath.divFixed(298 << 16, 64 << 16);
         scaleX = FixedMath.divFixed(240 << 16, 64 << 16);
         // Scaling rewrites the static arrays in place, so without this guard every fresh start
         // would multiply the positions again.
         if (!initialized) {
            int _row;
            int _col;
            for (_row = 0; _row < cellPositions.length; ++_row) {
               for (_col = 0; _col < cellPositions[_row].length; ++_col) {
                  cellPositions[_row][_col][0] = scaleXValue(cellPositions[_row][_col][0]);
                  cellPositions[_row][_col][1] = scaleYValue(cellPositions[_row][_col][1]);
               }
            }
            for (_row = 0; _row < lanePositions.length; ++_row) {
               lanePositions[_row][0] = scaleXValue(lanePositions[_row][0]);
               lanePositions[_row][1] = scaleYValue(lanePositions[_row][1]);
            }
            initialized = true;
         }
         int[] _tmpInt;

         // Converts a 0/1 table to booleans; slots 3, 6 and 9 are special levels, where multi-hit
         // special cells decide the win.
         boolean[] _tmpBool = new boolean[(_tmpInt = new int[] { 0, 0, 0, 1, 0, 0, 1, 0, 0, 1 }).length];

         for (int _i = 0; _i < _tmpInt.length; ++_i) {
            _tmpBool[_i] = _tmpInt[_i] != 0;
         }
          isSpecialLevel = _tmpBool[_slot];
          modeType = flagTable[_slot];
          expectedCount = levelLength[_slot];
          spawnChance = spawnChanceTable[_slot];
          spawnThreshold = spawnThresholdTable[_slot];
          reloadDelay = reloadTable[_slot];
          spawnedCount = 0;
          lives = 5;
          flyingFlags = new boolean[10];
          sourceCells = new int[10][2];
          currentPos = new int[10][2];
          // The cursor starts in the centre cell, which puts the player in the middle lane.
          currentRow = (cursorCell = new int[] { 1, 1 })[1];
          isAligned = true;
          canMove = true;
          // laneX starts exactly on its lane with isAligned true, so no slide runs at first.
          laneX = lanePositions[currentRow][0];
          ticksSinceSpawn = 0;
          startDelay = delayTable[_slot];
         int _rows = cellPositions.length;
                 flyingTicks = new int[_rows][];

                 cellHealth = new int[_rows][];

                 targetLane = new int[_rows][];

                 flyPos = new int[_rows][][];

                 frameIndex = new int[_rows][];

                 stillTicks = new int[_rows][];

                 specialFlags = new boolean[_rows][];

                 hitFlags = new boolean[_rows][];

                 cellDelay = new int[_rows][];

                 // hitWindow is how far below the lane line a thrown object still hits, about 4.66
                 // pixels.
                 hitWindow = scaleY;
         // Each cell starts empty with a full cellDelay and stillTicks, and flyPos gets its own
         // two-int arrays.
         for (int _h = 0; _h < cellPositions.length; ++_h) {
            int _cols = cellPositions[_h].length;
                         flyingTicks[_h] = new int[_cols];
                         cellHealth[_h] = new int[_cols];
                         targetLane[_h] = new int[_cols];
                         frameIndex[_h] = new int[_cols];

                         hitFlags[_h] = new boolean[_cols];

                         stillTicks[_h] = new int[_cols];

                         specialFlags[_h] = new boolean[_cols];

                         cellDelay[_h] = new int[_cols];
            for (int _i = 0; _i < cellDelay[_h].length; ++_i) {
                          cellDelay[_h][_i] = startDelay;
                          stillTicks[_h][_i] = reloadDelay;
            }
                      flyPos[_h] = new int[_cols][];
            for (int _i = 0; _i < flyPos[_h].length; ++_i) {
                          flyPos[_h][_i] = new int[2];
            }
         }
        PackFile.showLoadingBar = true;
        TrigTables.initTables();
        // These ranges must match the ones stopGame releases, including the range that depends on
        // modeType.
        SpriteCache.retainRange(1505, 9);
        switch(modeType) {
            case 0:
               SpriteCache.retainRange(1514, 20);
               break;
            case 1:
               SpriteCache.retainRange(1534, 3);
               break;
            default:
               break;
        }
        SpriteCache.retainRange(1537, 6);
        SpriteCache.retainRange(1543, 6);
         SpriteCache.retainRange(1550, 4);
        animState = 1537;
        Effects.playMusic(Effects.MUSIC_NONE);
         }
         // Runs on both the resume path and the fresh-start path.
         FrameTable.playFrame(4);
      }

      /**
       * Runs one frame in this order: it ends the round after the result timer, draws the
       * scrolling background, handles input while playing, spawns targets, then updates and draws
       * the cells row by row. After that it moves both kinds of throws, slides the player and
       * draws the player and the remaining-kills panel. The drawing order sets the layering: hit
       * cells are drawn after their row's tiles, and the player is drawn after every row.
       */
      public static void tick() {
         PackFile.showLoadingBar = false;
         int _key;
         if (!GameLoop.finished) {
            KeyState.clearKeys();
         }

         // After a win or loss the timer counts down the 72 ticks the message stays; the soft key
         // in the else branch further down can set it to zero at once.
         if (isWon || isLost) {
             --timer;
         }
         if (timer <= 0) {
            // A win marks the level done and starts the level that follows it in
            // LevelMenu.levelIds.
            if (isWon) {
               InputState.completeLevel(InputState.levelIndex);
               GameLoop.start(5, LevelMenu.levelIds[LevelMenu.findSlotIndex(InputState.levelIndex) + 1]);
            }
            if (isLost) {
                LevelState.fromMiniGame = true;
                FontRegistry.loadPauseTitle();
                FontRegistry.menuTitle = TextRenderer.loadTextById(51);
               GameLoop.start(1, 17);
            }
         }
         int _test;
         if (modeType == 0) {
            // Eleven tiles 25 pixels apart, at x = 0 to 250, cover the 240-pixel width.
            for (_test = 0; _test <= 10; ++_test) {
               _key = 0;
               SpriteCache.drawSprite(1507, FixedMath.mulFixed(_test << 16, 25 << 16) >> 16, 0);
            }
            // The overlays drift right by 21100 / 65536 (about 0.32) and 10300 / 65536 (about
            // 0.16) pixels per tick and wrap to -211 and -103 pixels after passing x = 240.
            if (scrollX >> 16 > 240) {
                scrollX = -(211 << 16);
            }
             scrollX += 21100;
            if (scrollY >> 16 > 240) {
                scrollY = -(103 << 16);
            }
             scrollY += 10300;
            SpriteCache.drawSprite(1506, 180, 33);
            SpriteCache.drawSprite(1509, scrollX >> 16, 20);
            SpriteCache.drawSprite(1510, scrollY >> 16, 0);
         } else {
            for (_test = 0; _test <= 10; ++_test) {
               SpriteCache.drawSprite(1508, FixedMath.mulFixed(_test << 16, 25 << 16) >> 16, 0);
            }
            // Mode 1 drifts both overlays left by about 0.32 pixels per tick and wraps them from
            // below -210 back to 240 pixels.
            if (scrollX >> 16 < -210) {
               scrollX = 240 << 16;
            }
            scrollX -= 21000;
            if (scrollY >> 16 < -210) {
               scrollY = 240 << 16;
            }
            scrollY -= 21000;
            SpriteCache.drawSprite(1512, scrollX >> 16, 20);
            SpriteCache.drawSprite(1513, scrollY >> 16, 0);
         }
         if (!isWon && !isLost) {
            // Running out of lives sets isLost; that path shows text 98 and, after the timer,
            // leaves through GameLoop.start(1, 17).
            if (lives <= 0 && !isWon && !isLost) {
               isLost = true;
               MessageBox.setMessage(TextRenderer.loadTextById(98));
               Effects.playMissionFailed();
            }
            // goalReached is true once the level's goal is met; triggerWin then ends the round.
            if (goalReached()) {
               triggerWin();
            }
            if (cooldown > 0) {
               --cooldown;
            }
                int result;
            // Soft key 6 is offered only while the heal is available.
            if (healOffered) {
               result = SoftKeys.selectSoftKeyOrPress(6, 0, false);
            } else {
               result = SoftKeys.selectSoftKeyOrPress(-1, 0, false);
            }
            // Result 0 or zone 4096 pauses to state 1, screen 12; gameOver and fromMiniGame let
            // startLevel resume this round, and inGameplay keeps the sprites retained.
            if (result == 0 || GameLoop2.zoneValue == 4096) {
                PackFile.showLoadingBar = true;
                FontRegistry.loadPauseTitle();
               FontRegistry.objective = null;
                LevelState.inGameplay = true;
                GameLoop.start(1, 12);
                gameOver = true;
                LevelState.fromMiniGame = true;
            }
            // Offered only while healOffered is set; restores two lives, capped at five, and uses
            // up the bonus.
            if (result == 6 || GameLoop2.zoneValue == 2048) {
               if ((lives += 2) > 5) {
                  lives = 5;
               }
               healOffered = false;
               Effects.playHealth();
            }
             int moved = 0;
            if (GameLoop2.zoneReleased) {
                GameLoop2.zoneReleased = false;
               if (GameLoop2.zoneValue == 0) {
                  // pointer press: pick the nearest row, then the nearest cell in it
                  int _curRow = 0;
                  int _curCol = 0;
                  int _rowDist = Integer.MAX_VALUE;
                  // 43690 / 65536 is about 2/3, so _laneSpace is about 198.7 pixels; zoneY is
                  // scaled by it before being compared with the row y values.
                  int _laneSpace = FixedMath.mulFixed(298 << 16, 43690);
                  int _touchY = FixedMath.mulFixed(GameLoop2.zoneY, _laneSpace);
                  int _d;
                  for (int _c = 0; _c < cellPositions.length; ++_c) {
                     if ((_d = Math.abs(_touchY - cellPositions[_c][0][1])) < _rowDist) {
                        _curRow = _c;
                        _rowDist = _d;
                     }
                  }
                  int _colDist = Integer.MAX_VALUE;

                  for (int _c2 = 0; _c2 < cellPositions[_curRow].length; ++_c2) {
                     // zoneX is scaled by 240 into 16.16 pixels, so a zoneX of 32768 (0.5) lands
                     // at 120 pixels, the middle column (32 times 3.75).
                     if ((_d = Math.abs(FixedMath.mulFixed(GameLoop2.zoneX, 240 << 16) - cellPositions[_curRow][_c2][0])) < _colDist) {
                        _curCol = _c2;
                        _colDist = _d;
                     }
                  }
                  if (cursorCell[0] != _curRow || cursorCell[1] != _curCol) {
                     cursorCell[0] = _curRow;
                     cursorCell[1] = _curCol;
                     moved = 1;
                  }

                  // A tap also fires, even when the cell is unchanged, and it does not check
                  // canMove or cooldown as the fire key does.
                  ++animState;
                  canMove = false;
               } else {
                  // pointer drag: pick the nearest lane
                  int _bestLane = 0;
                  int _bestDist = Integer.MAX_VALUE;
                  int _d;

                  // Only the column changes, and moved is set even when the lane stays the same,
                  // which restarts the slide and resets the animation base.
                  for (int i = 0; i < lanePositions.length; ++i) {
                     if ((_d = Math.abs(FixedMath.mulFixed(GameLoop2.zoneX, 240 << 16) - lanePositions[i][0])) < _bestDist) {
                        _bestLane = i;
                        _bestDist = _d;
                     }
                  }
                  cursorCell[1] = _bestLane;
                  moved = 1;
               }
            }

            // Bits 512 and 1024 also move down and 128 and 256 move up, so together with the
            // column checks below they act as diagonals; rows stay within 0 to 2.
            if (KeyState.isReleased(64) || KeyState.isReleased(512) || KeyState.isReleased(1024)) {
               if (cursorCell[0] < cellPositions.length - 1) {
                  ++cursorCell[0];
                  moved = 1;
               }
            }
             if ((KeyState.isReleased(32) || KeyState.isReleased(128) || KeyState.isReleased(256)) && cursorCell[0] > 0) {
               --cursorCell[0];
                moved = 1;
             }

             if ((KeyState.isReleased(8) || KeyState.isReleased(512) || KeyState.isReleased(128)) && cursorCell[1] > 0) {
               --cursorCell[1];
                moved = 1;
             }

             // The bound reads the row just updated, and every row has three cells.
             if ((KeyState.isReleased(16) || KeyState.isReleased(256) || KeyState.isReleased(1024)) && cursorCell[1] < cellPositions[cursorCell[0]].length - 1) {
               ++cursorCell[1];
                moved = 1;
             }

            // Firing needs the previous throw animation to have finished (canMove) and the
            // cooldown to have expired.
            if (KeyState.isReleased(1) && canMove && cooldown <= 0) {
                ++animState;
               canMove = false;
            }
            // A move restarts the slide from the current laneX and picks the animation base by
            // whether the cursor is on the bottom row.
            if (moved != 0) {
                prevLaneX = laneX;
               currentRow = cursorCell[1];
                if (cursorCell[0] == cellPositions.length - 1) {
                  animState = 1540;
               } else {
                  animState = 1537;
               }

                isAligned = false;
            }
         } else if (2 == SoftKeys.selectSoftKeyOrPress(-1, 2, false)) {
            timer = 0;
         }
         // Special levels stop spawning once the bonus charges are spent; normal levels stop after
         // expectedCount ordinary spawns, and both stop at spawnLimit occupied cells.
         if (!isSpecialLevel || bonusCharges != 0) {
                   int canSpawn = 1;
            if (!isSpecialLevel && expectedCount <= spawnedCount) {
                canSpawn = 0;
            } else if (countActive() >= spawnLimit) {
                 canSpawn = 0;
            }

            if (canSpawn != 0 && ticksSinceSpawn > spawnThreshold) {
               // The test passes more easily the longer no target has spawned: with spawnChance
               // 200 and ticksSinceSpawn 150 it needs nextByte() times 200 below 38400, that is
               // nextByte() below 192.
               if (PseudoRandom.nextByte() * spawnChance < ticksSinceSpawn << 8) {
                  int _curRow = PseudoRandom.nextByte() % cellPositions.length;
                  int _c = PseudoRandom.nextByte() % cellPositions[0].length;

                  // Retries until it draws an empty cell; while spawning is allowed, spawnLimit
                  // keeps at least one of the nine cells empty.
                  while (cellHealth[_curRow][_c] != 0) {
                      _curRow = PseudoRandom.nextByte() % cellPositions.length;
                      _c = PseudoRandom.nextByte() % cellPositions[0].length;
                  }

                  placed: {
                     // countdown drops only while charges remain and keeps dropping while a
                     // special cell is on the board, so the first spawn after that cell clears can
                     // place a new one at once.
                     if (isSpecialLevel && bonusCharges > 0 && --countdown <= 0) {
                        boolean _found = false;

                        int _test2;
                     search:
                        for (_test = 0; _test < cellPositions.length; ++_test) {
                           for (_test2 = 0; _test2 < cellPositions[_test].length; ++_test2) {
                              if (specialFlags[_test][_test2]) {
                                 _found = true;
                                 break search;
                              }
                           }
                        }

                        // only one special cell on the board at a time
                        if (!_found) {
                           cellHealth[_curRow][_c] = bonusCharges;
                           countdown = 5;
                           specialFlags[_curRow][_c] = true;
                           shieldTimer = 100;
                           break placed;
                        }
                     }

                     // Ordinary targets take one hit and count toward spawnedCount; special cells
                     // do not count.
                     cellHealth[_curRow][_c] = 1;
                     ++spawnedCount;
                  }
                  // The bonus marker goes to lane 0 when the player is in lane 2, otherwise to
                  // lane 2; reaching it sets healOffered.
                  if (spawnedCount % spawnModulo[levelIndex] == 0 && !bonusActive) {
                     if (currentRow > lanePositions.length / 2) {
                        targetColumn = 0;
                     } else {
                        targetColumn = lanePositions.length - 1;
                     }

                     bonusActive = true;
                  }

                 ticksSinceSpawn = 0;
               }
            }
         }
         // Row baselines: 298 / 5 = 59.6 pixels, so rows 0 to 2 are drawn at 59.6, 119.2 and 178.8
         // pixels.
         int _calc = FixedMath.divFixed(298 << 16, 5 << 16);
         for (_test = 0; _test < cellPositions.length; ++_test) {
            _key = _calc + FixedMath.mulFixed(_test << 16, _calc);
            for (int _c = 0; _c < cellPositions[_test].length; ++_c) {
               if (specialFlags[_test][_c]) {
                  // shieldTimer does not drop while roundReset is set. An unhit special cell
                  // clears when shieldTimer reaches 0, since hitCounter is then at most 0; a hit
                  // one clears when hitCounter runs out, 13 ticks after the hit.
                  if (roundReset || --shieldTimer <= 0) {
                     if (--hitCounter <= 0 || shieldTimer <= 0) {
                        clearCell(_test, _c);
                        specialFlags[_test][_c] = false;
                        roundReset = false;
                     }
                  }
               }
               // A falling target is cleared on the tick after its last fall frame was drawn, so
               // all of deadFrames 0 to 13 are shown.
               if (hitFlags[_test][_c] && frameIndex[_test][_c] == deadFrames.length - 1) {
                  clearCell(_test, _c);
               }

               if (hitFlags[_test][_c]) {
                  ++frameIndex[_test][_c];
               } else if (cellHealth[_test][_c] != 0 && flyingTicks[_test][_c] == 0 && !isLost && !isWon && !specialFlags[_test][_c]) {
                  if (stillTicks[_test][_c] > 0) {
                     --stillTicks[_test][_c];
                     if (stillTicks[_test][_c] == 0) {
                        placeCell(_test, _c);
                     }
                  } else if (cellDelay[_test][_c]-- <= 0) {
                     if (++frameIndex[_test][_c] == hitFrames.length - 1) {
                        placeCell(_test, _c);
                     }

                     if (frameIndex[_test][_c] == hitFrames.length - 1) {
                        frameIndex[_test][_c] = 0;
                     }
                  }
               }

               // Hit cells are skipped here and drawn after the row tiles below, so falling
               // targets appear in front of the tiles.
               if (!hitFlags[_test][_c] || specialFlags[_test][_c] && cellHealth[_test][_c] <= 0) {
                  drawCell(_test, _c, _key);
               }

               if (specialFlags[_test][_c] && bonusCharges > 0 && !hitFlags[_test][_c]) {
                  // Percent is 100 / bonusTable[levelIndex] times health in integer arithmetic:
                  // with 10 charges and 7 left, 10 times 7 gives 70 percent.
                  drawGauge(cellPositions[_test][_c][0] >> 16, (_key + FixedMath.mulFixed(offsetTable[_test][_c] << 16, scaleY) >> 16) - 17, 4, 100 / bonusTable[levelIndex] * cellHealth[_test][_c]);
               }
            }

            if (modeType == 0) {
               TileRenderer.drawRows(_test, _key >> 16);
            } else {
               TileRenderer.drawSprite(_test, _key);
            }
            for (int _c = 0; _c < cellPositions[_test].length; ++_c) {
               if (hitFlags[_test][_c]) {
                  drawCell(_test, _c, _key);
               }
            }
         }
         if (!isWon && !isLost) {
            // The cursor is drawn at the cell centre, whereas the cells themselves are drawn on
            // the row baselines.
            drawSprite(1505, cellPositions[cursorCell[0]][cursorCell[1]][0], cellPositions[cursorCell[0]][cursorCell[1]][1]);
            for (int _ms = 0; _ms < flyingFlags.length; ++_ms) {
               if (flyingFlags[_ms]) {
                   // Each projectile moves a quarter of its remaining distance per tick and lands
                   // once both steps are under 4 pixels, which means less than 16 pixels remain on
                   // each axis.
                   _calc = cellPositions[sourceCells[_ms][0]][sourceCells[_ms][1]][0] - currentPos[_ms][0];
                   int _move = cellPositions[sourceCells[_ms][0]][sourceCells[_ms][1]][1] - currentPos[_ms][1];
                   int _stepX = FixedMath.divFixed(_calc, 4 << 16);
                   int _stepY = FixedMath.divFixed(_move, 4 << 16);
                  if (Math.abs(_stepX) < 4 << 16 && Math.abs(_stepY) < 4 << 16) {
                     // Only a live target that is not yet falling takes damage; a landing on an
                     // empty or falling cell just ends the projectile.
                     if (cellHealth[sourceCells[_ms][0]][sourceCells[_ms][1]] > 0 && !hitFlags[sourceCells[_ms][0]][sourceCells[_ms][1]]) {
                        _test = sourceCells[_ms][0];
                        int _test3 = sourceCells[_ms][1];
                        // A hit on a special cell spends one bonus charge. Its health equals the
                        // remaining charges after each surviving hit, so it falls on the hit that
                        // spends the last charge, while an ordinary target falls on its first hit.
                        // Every fall adds to killedCount.
                        if ((!specialFlags[_test][_test3] || --bonusCharges != 0 || levelIndex != 13) && --cellHealth[_test][_test3] != 0) {
                           if (specialFlags[_test][_test3]) {
                              roundReset = true;
                              hitCounter = pulseFrames.length;
                              cellHealth[_test][_test3] = bonusCharges;
                              Effects.triggerHitFeedback();
                           }
                        } else {
                           frameIndex[_test][_test3] = 0;
                           hitFlags[_test][_test3] = true;
                           cellHealth[_test][_test3] = 1;
                           ++killedCount;
                           if (specialFlags[_test][_test3]) {
                              Effects.triggerBodyImpact();
                           } else {
                              Effects.triggerHitFeedback();
                           }
                        }
                     }

                     flyingFlags[_ms] = false;
                     // At most one projectile lands per tick: this break leaves the projectile
                     // loop, so later slots are neither moved nor drawn this tick.
                     break;
                  }

                  int _x = currentPos[_ms][0] + _stepX >> 16;
                  int _y = currentPos[_ms][1] + _stepY >> 16;
                  if (showArrows) {
                     int _angle = computeAngle(-_stepX, _stepY, 1);
                     int _size = FixedMath.mulFixed(140, Math.abs(_stepY));
                     ShapeRenderer.renderCommands(GameLoop2.shapeCommands, _x, _y, _size, _angle, false);
                  }

                  Screen.setColorRgb(255, 255, 255);
                  Screen.drawLine(currentPos[_ms][0] >> 16, currentPos[_ms][1] >> 16, _x, _y);
                  currentPos[_ms] = new int[] { currentPos[_ms][0] + _stepX, currentPos[_ms][1] + _stepY };
               }
            }
            for (int _curRow = 0; _curRow < cellPositions.length; ++_curRow) {
               for (int _curCol = 0; _curCol < cellPositions[_curRow].length; ++_curCol) {
                      int _c = _curCol;
                      _test = _curRow;
                  if (flyingTicks[_test][_c] != 0) {
                      // A throw reaches the lane line in 30, 25 or 20 ticks for rows 0, 1 and 2. x
                      // moves linearly, and y moves by (2t / T) squared times dy / 4 with dy
                      // negative, so y reaches the lane exactly at t = T. Example: row 0 at t = 15
                      // gives u = 0.5, tpos = 1, and y a quarter of the way down.
                      int _i = 30 - _test * 5;
                     ++flyingTicks[_test][_c];
                     int _gt = flyingTicks[_test][_c];
                     int _dx = (cellPositions[_test][_c][0] - lanePositions[targetLane[_test][_c]][0]) / _i * _gt;
                     int _dy = cellPositions[_test][_c][1] - lanePositions[targetLane[_test][_c]][1];
                     int _u = FixedMath.divFixed(_gt << 16, _i << 16);
                     int _tpos = FixedMath.mulFixed(_u, 2 << 16);
                     int _x = cellPositions[_test][_c][0] - _dx;
                     int _y = cellPositions[_test][_c][1] - FixedMath.mulFixed(FixedMath.mulFixed(_tpos, _tpos), _dy / 4);
                     if (showArrows) {
                        int _ang = computeAngle(flyPos[_test][_c][0] - _x, _y - flyPos[_test][_c][1], 1);
                        int _size = _gt * 140 + 2000;
                        ShapeRenderer.renderCommands(GameLoop2.shapeCommands, _x >> 16, _y >> 16, _size, _ang, false);
                     }

                     Screen.setColorRgb(255, 255, 255);
                     Screen.drawLine(_x >> 16, _y >> 16, flyPos[_test][_c][0] >> 16, flyPos[_test][_c][1] >> 16);
                     // A throw that reaches the lane line costs a life only if the player is still
                     // in the lane it aimed at and it is within hitWindow below the line. Otherwise
                     // it flies on until y passes 298 pixels.
                     if (_y >= lanePositions[currentRow][1]) {
                        if (_y >> 16 > 298) {
                            flyingTicks[_test][_c] = 0;
                        } else if (targetLane[_test][_c] == currentRow && _y <= lanePositions[currentRow][1] + hitWindow) {
                            flyingTicks[_test][_c] = 0;
                           --lives;
                           Effects.vibrateShort();
                        }
                     }

                     // flyPos is replaced rather than written, so its first value, the cell's own
                     // position array set by placeCell, stays intact.
                     flyPos[_test][_c] = new int[] { _x, _y };
                  }
               }
            }
         }
         if (bonusActive) drawSprite(1511, lanePositions[targetColumn][0], 274 << 16);

         // prevLaneX stays fixed for the whole slide, so _diff is the distance covered so far;
         // adding it doubles that distance each tick, starting from 1 pixel. Once the covered
         // distance is at least the remaining one, the player moves half of the rest per tick and
         // snaps to the lane within 1 pixel. Lane 0 to lane 1, 60 to 105 pixels: 61, 62, 64, 68,
         // 76, 92, 98.5, 101.75 and so on.
         if (!isAligned) {
             int _diff = laneX - prevLaneX;
             int _ms = lanePositions[currentRow][0] - laneX;

            if (Math.abs(_ms) < 65536) {
               laneX = lanePositions[currentRow][0];
                isAligned = true;
               // Arriving in the marker's lane grants the heal.
               if (bonusActive && targetColumn == currentRow) {
                healOffered = true;
                  bonusActive = false;
               }
            } else if (Math.abs(_diff) < Math.abs(_ms)) {
               if (_diff == 0) {
                  if (_ms > 0) {
                    laneX += 65536;
                  } else {
                    laneX -= 65536;
                  }
               } else {
                 laneX += _diff;
               }
            } else {
              laneX += _ms >> 1;
            }
         }
         if (!canMove) {
            // The throw animation ends at base + 5, that is 1542 or 1545. It then restarts from
            // the base and loops until the slide is over; only an aligned player launches, and
            // canMove returns even when no slot was free.
            if (animState == 1537 + rowSeq.length - 1 || animState == 1540 + columnSeq.length - 1) {
               if (cursorCell[0] == cellPositions.length - 1) {
                  animState = 1540;
               } else {
                  animState = 1537;
               }

               if (isAligned) {
                  for (int _ms = 0; _ms < flyingFlags.length; ++_ms) {
                     if (!flyingFlags[_ms]) {
                        flyingFlags[_ms] = true;
                        // The projectile starts at the current lane anchor and aims at the cursor
                        // cell as it is at this moment.
                        currentPos[_ms] = lanePositions[currentRow];
                        sourceCells[_ms][0] = cursorCell[0];
                        sourceCells[_ms][1] = cursorCell[1];
                        Effects.playArrowSound();
                        cooldown = 20;
                        break;
                     }
                  }
                  canMove = true;
               }
            } else {
               ++animState;
            }
         }
         if (!isLost) {
            drawSprite(animState, laneX, lanePositions[currentRow][1]);
            if (!isWon) {
               // Five lives fill the gauge at 20 percent each.
               drawGauge(laneX >> 16, (lanePositions[currentRow][1] >> 16) - 19, 6, 20 * lives);
            }
         }
         int _fontAscent = TextRenderer.selectFontHeight(1);
         if (!isSpecialLevel && !isWon && !isLost) {
            // Panel for remaining kills at x 209 to 237 with its bottom edge at 274 pixels, sized
            // from the font height.
            int _panelHeight = _fontAscent + 4;
            int _panelY = 274 - _panelHeight;
            Screen.setColorRgb(205, 190, 154);
            Screen.fillRect(209, _panelY, 28, _panelHeight);
            Screen.setColorRgb(148, 117, 73);
            Screen.drawRect(209, _panelY, 28, _panelHeight);
            TextRenderer.drawTextCentered(209, _panelY + 2, 28, TextRenderer.intToText(expectedCount - killedCount), 1);
         }
         if (isLost || isWon) {
            MessageBox.drawMessage();
         }
         ++ticksSinceSpawn;
         FrameTimer.tickFrame();
      }

      /**
       * Starts a throw from this cell. flyingTicks = 1 makes tick move it, the target lane is
       * fixed now so a later slide can dodge the throw, and cellDelay is reloaded for the next
       * wait.
       */
      private static void placeCell(int row, int col) {
         flyingTicks[row][col] = 1;
         targetLane[row][col] = currentRow;
         flyPos[row][col] = cellPositions[row][col];
         cellDelay[row][col] = startDelay;
      }

      /**
       * Empties a cell after a fall or when a special cell expires, rearms stillTicks for the next
       * target there, and checks the goal, because emptying the last cell can finish a special
       * level.
       */
      private static void clearCell(int row, int col) {
        frameIndex[row][col] = 0;
        cellHealth[row][col] = 0;
          hitFlags[row][col] = false;
        stillTicks[row][col] = reloadDelay;
         if (goalReached()) {
            triggerWin();
         }
      }

      /**
       * Draws only occupied cells, on the row baseline plus offsetTable. Special cells use base
       * 1549, or pulse frames from 1554 while roundReset is set. During the first countdown the
       * wind-up frame follows stillTicks: stillTicks 3 gives hitFrames[8] = 4. A falling cell
       * drops frameIndex squared / 2 pixels, so 18 pixels at frame 6.
       */
      private static void drawCell(int row, int col, int baseY) {
         if (cellHealth[row][col] > 0) {
            int _baseFrame = 1543;
            int _dt;
            if (specialFlags[row][col]) {
               if (roundReset) {
                  _baseFrame = 1554 + pulseFrames[pulseFrames.length - hitCounter];
               } else {
                  _baseFrame = 1549;
               }
            }

            _dt = 0;
            int _frame;
            if (stillTicks[row][col] > 0 && stillTicks[row][col] < hitFrames.length && !hitFlags[row][col]) {
               _frame = _baseFrame + hitFrames[hitFrames.length - 1 - stillTicks[row][col]];
            } else if (hitFlags[row][col]) {
               if (specialFlags[row][col]) {
                  _frame = 1554 + deadFrames[frameIndex[row][col]];
               } else {
                   _frame = 1550 + deadFrames[frameIndex[row][col]];
               }
                int _tmp = frameIndex[row][col] * frameIndex[row][col];
                int _t = 0;
                // a hit cell falls further each frame
                _dt = (_tmp << 16) / 2;
            } else {
               _frame = _baseFrame + hitFrames[frameIndex[row][col]];
            }

            int _py = baseY + FixedMath.mulFixed(offsetTable[row][col] << 16, scaleY) + _dt;
            drawSprite(_frame, cellPositions[row][col][0], _py);
         }
      }

      /**
       * Draws a bar centred on (centerX, centerY) in pixels, size times 3.75 wide and a fifth as
       * high, with percent clamped to 0 to 100 and the colour shading from red to green. Example:
       * size 6 gives a 22 by 4 pixel bar; 60 percent fills 13 pixels with red 102 and green 153.
       */
      private static void drawGauge(int centerX, int centerY, int size, int percent) {
         int _x;
         int _y;
         int _width;
         int _height;
         if (percent < 0) {
            percent = 0;
         }

         if (percent > 100) {
            percent = 100;
         }

         // From here size holds the bar height and, further down, centerY holds the red level.
         _width = size * scaleX >> 16;
         size = _width / 5;
         _x = centerX - _width / 2;
         _y = centerY - size / 2;
         _height = percent * 255 / 100;
         centerY = 255 - _height;
         Screen.setColorRgb(0, 0, 0);
         Screen.fillRect(_x - 1, _y - 1, _width + 2, size + 2);
         Screen.setColorRgb(centerY, _height, 0);
         Screen.fillRect(_x, _y, _width * percent / 100, size);
      }

      /**
       * While special charges remain, the round cannot be won. Otherwise it is won when kills
       * equal expectedCount, or on a special level once no cell is occupied.
       */
      private static boolean goalReached() {
         if (isSpecialLevel && bonusCharges > 0) {
            return false;
         } else if (killedCount == expectedCount || isSpecialLevel && countActive() == 0 && bonusCharges <= 0) {
            return true;
         } else {
            return false;
         }
      }

      /**
       * Counts occupied cells, including falling targets and a special cell, because only
       * cellHealth is tested.
       */
      private static int countActive() {
         int _count = 0;
         for (int _h = 0; _h < cellPositions.length; ++_h) {
            for (int _i = 0; _i < cellPositions[_h].length; ++_i) {
               if (cellHealth[_h][_i] != 0) {
                  ++_count;
               }
            }
         }

         return _count;
      }

      /**
       * The first of win or loss decides the round; later calls do nothing.
       */
      private static void triggerWin() {
         if (!isWon && !isLost) {
            isWon = true;
            MessageBox.setMessage(TextRenderer.loadTextById(46));
            Effects.playMissionCompleted();
         }
      }

      /**
       * Sprites stay retained while LevelState.inGameplay is set, so a resumed startLevel, which
       * retains nothing, can still draw them.
       */
      public static void resetIfNeeded() {
         if (!LevelState.inGameplay) {
            stopGame();
         }
      }

      /**
       * Releases the ranges startLevel retained; it reads modeType, so it must run before another
       * fresh startLevel changes that value.
       */
      public static void stopGame() {
        gameOver = false;
         SpriteCache.releaseRange(1505, 9);
         SpriteCache.releaseRange(1537, 6);
        SpriteCache.releaseRange(1543, 6);
        SpriteCache.releaseRange(1550, 4);
        switch(modeType) {
            case 0:
               SpriteCache.releaseRange(1514, 20);
               break;
            case 1:
               SpriteCache.releaseRange(1534, 3);
               break;
            default:
               break;
        }
        FrameTimer.collectGarbage();
      }

      /**
       * Takes 16.16 coordinates and draws at whole pixels, dropping the fraction.
       */
      public static void drawSprite(int spriteId, int x, int y) {
       SpriteCache.drawSprite(spriteId, x >> 16, y >> 16);
      }

      // Returns the direction of (dx, dy) in degrees, looked up in the trigonometry table.
      private static int computeAngle(int dx, int dy, int flag) {
         int _angle = 0;
         int _done = 0;
         int _dy = dy;
         int _dx = dx;
         // dy / length in 16.16, multiplied by 1024 before comparing with TrigTables.cosTable.
         int _ratio = FixedMath.mulFixed(FixedMath.divFixed(dy, (int) FixedMath.isqrt(FixedMath.mulFixed(dx, dx) + FixedMath.mulFixed(_dy, _dy))), 1024);
         // Picks a 45-degree starting window from the signs of dx and dy and from which of the two
         // is larger, then scans at most 44 degrees.
         int _quadrant = 1;
         int _start = 0;
         if (dy <= 0) {
            if (dx > 0) {
               if (dx > -dy) {
                  _start = 90;
               } else {
                  _start = 135;
               }
               _quadrant = 2;
            } else {
               if (dx > dy) {
                  _start = 180;
               } else {
                  _start = 225;
               }
               _quadrant = 3;
            }
         } else if (dx < 0) {
            if (-dx > dy) {
               _start = 270;
            } else {
               _start = 315;
            }
            _quadrant = 4;
         } else if (dx > dy) {
            _start = 45;
         }
         // The break inside the switch leaves only the switch, so the loop keeps updating _angle
         // and stops at the first degree that fails; the result is the last degree that passes, or
         // 0 if the first one fails.
         for (int _deg = _start; _deg < _start + 44; _deg++) {
            switch (_quadrant) {
               case 1:
               case 2:
                  if (TrigTables.cosTable[_deg] >= _ratio) {
                     _angle = _deg;
                     break;
                  }
                  _done = 1;
                  break;
               case 3:
               case 4:
                  if (TrigTables.cosTable[_deg] <= _ratio) {
                     _angle = _deg;
                     break;
                  }
                  _done = 1;
                  break;
               default:
                  break;
            }
            if (_done != 0) {
               break;
            }
         }
         return _angle;
      }

      /**
       * Multiplies by scaleX (3.75), so x = 32 becomes 120 pixels; scaleYValue multiplies by
       * scaleY (4.65625), so y = 15 becomes about 69.8 pixels.
       */
      private static int scaleXValue(int value) {
         return FixedMath.mulFixed(value << 16, scaleX);
      }

      /**
       * Like scaleXValue, this needs scaleY set first; startLevel sets both factors before any
       * scaling.
       */
      private static int scaleYValue(int value) {
         return FixedMath.mulFixed(value << 16, scaleY);
      }
}
