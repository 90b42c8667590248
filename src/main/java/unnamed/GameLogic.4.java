package unnamed;

public final class GameLogic {

   public static int flagMask = 2031616;
   public static int activeCount = 0;
   private static int[][] animationTable;
   public static final int[] bonusTable;
   public static int counter;
   private static short[] damage;
   private static short[] ammo;
   private static short[] fireEffectId;
   private static short[] cellFlags;
   private static byte[] modes;
   private static int[][] routeTable;
   private static int[] animPos;
   private static boolean[] alive;
   private static int[] stepIndexW;
   private static int[] chargeCountA;
   private static int[] chargeCountB;
   private static int[] chargeCountC;
   private static boolean[] activeFlags2;
   private static boolean[] hitFlags;
   private static boolean[] attacking;
   private static boolean[] isShielded;
   private static short[] colorTable;
   private static boolean[] flagJ;
   private static boolean[] dead;
   private static boolean[] climbFlags;
   public static short[] activeIds;
   private static short[] heading;
   private static short[] angleOffset;
   private static short[] itemIndexes;
   private static short[] itemRows;
   private static int[] shadowCounts;
   private static boolean[] bonusFlags;
   private static byte[] animTimers;
   public static short[] entityType;
   private static short[] stage;
   private static short[] desiredAngle;
   private static short[] attackDelay;
   private static int unitCursor;
   private static int[][] activeRoute;
   private static int[][] paletteCols;
   private static int[][] paletteFrames;
   private static int[][] paletteIndexes;
   private static byte[] baseBytes;
   private static byte[] loadBytes;
   private static byte[] recordBytes;
   private static int[] recordSlots;
   private static short[] patrolDirection;
   private static boolean[] active2;
   private static short[] fireCooldown;
   private static int[] phaseTimer;
   private static int[] delayTarget;
   private static boolean[] dirty;
   private static boolean[] isExpired;
   private static int[] counterX;
   private static boolean[] blinkOn;
   private static int baseSlot;
   public static int[] posZ;
   public static int[] prevZ;

   /**
    * Reads the unit count and then one record per unit from readUnsignedByte(), so the byte order
    * below is the data format. Every per-unit array is reallocated at that count, which discards
    * all earlier unit state. Routes come from Screen.readRoute(source), and the count is returned.
    */
   public static int initUnits(int levelId, int source) {
      int count = readUnsignedByte();
      GameLogic.unitCursor = 0;
      GameLogic.activeIds = new short[count];
      GameLogic.alive = new boolean[count];
      GameLogic.heading = new short[count];
      GameLogic.itemIndexes = new short[count];
      GameLogic.angleOffset = new short[count];
      GameLogic.itemRows = new short[count];
      GameLogic.animPos = new int[count];
      GameLogic.stepIndexW = new int[count];
      GameLogic.chargeCountA = new int[count];
      GameLogic.chargeCountB = new int[count];
      GameLogic.chargeCountC = new int[count];
      GameLogic.activeFlags2 = new boolean[count];
      GameLogic.hitFlags = new boolean[count];
      GameLogic.attacking = new boolean[count];
      GameLogic.isShielded = new boolean[count];
      GameLogic.colorTable = new short[count];
      GameLogic.flagJ = new boolean[count];
      GameLogic.dead = new boolean[count];
      GameLogic.shadowCounts = new int[count];
      GameLogic.bonusFlags = new boolean[count];
      GameLogic.animTimers = new byte[count];
      GameLogic.entityType = new short[count];
      GameLogic.stage = new short[count];
      GameLogic.desiredAngle = new short[count];
      GameLogic.attackDelay = new short[count];
      GameLogic.recordSlots = new int[count];
      GameLogic.patrolDirection = new short[count];
      GameLogic.fireCooldown = new short[count];
      GameLogic.paletteCols = new int[count][4];
      GameLogic.paletteFrames = new int[count][4];
      GameLogic.paletteIndexes = new int[count][4];
      GameLogic.activeRoute = new int[count][];
      GameLogic.baseBytes = new byte[count];
      GameLogic.loadBytes = new byte[count];
      GameLogic.recordBytes = new byte[count];
      GameLogic.phaseTimer = new int[count];
      GameLogic.delayTarget = new int[count];
      GameLogic.dirty = new boolean[count];
      GameLogic.counterX = new int[count];
      GameLogic.isExpired = new boolean[count];
      GameLogic.blinkOn = new boolean[count];
      GameLogic.damage = new short[count];
      GameLogic.cellFlags = new short[count];
      GameLogic.active2 = new boolean[count];
      GameLogic.fireEffectId = new short[count];
      GameLogic.ammo = new short[count];
      GameLogic.modes = new byte[count];
      GameLogic.climbFlags = new boolean[count];

      // Every unit gets 1000 here, and the record loop below sets both values again to 700 or 1000
      // from the unit's damage byte.
      for (int unit = 0; unit < GameLogic.desiredAngle.length; ++unit) {
         GameLogic.desiredAngle[unit] = 1000;
         GameLogic.attackDelay[unit] = 1000;
      }

      // Unit slot u belongs to object id u + 5, so posZ and prevZ must already hold at
      // least count + 5 entries; this method does not allocate them.
      for (short unit = 0; unit < count; ++unit) {
         // object ids of units start at 5
         short objectId = (short)(unit + 5);
         GameLogic.posZ[objectId] = 0;
         GameLogic.prevZ[objectId] = GameLogic.posZ[objectId];
         GameLogic.activeIds[unit] = objectId;
         GameLogic.alive[unit] = false;
         GameLogic.entityType[unit] = 1;
         GameLogic.stage[unit] = -1;
         GameLogic.recordSlots[unit] = 0;
         GameLogic.fireCooldown[unit] = 0;
         // delayTarget starts equal to phaseTimer, so each unit begins with its own random value
         // of Screen.nextRandom() % 50.
         GameLogic.phaseTimer[unit] = Screen.nextRandom() % 50;
         GameLogic.delayTarget[unit] = GameLogic.phaseTimer[unit];
         GameLogic.angleOffset[unit] = 0;
         GameLogic.dirty[unit] = false;
         GameLogic.isExpired[unit] = false;
         GameLogic.counterX[unit] = 0;
         GameLogic.blinkOn[unit] = true;
         GameLogic.bonusFlags[unit] = false;
         GameLogic.animTimers[unit] = 14;
         GameLogic.itemIndexes[unit] = (short)(Screen.nextRandom() % 8);
         GameLogic.itemRows[unit] = 10;
         GameLogic.damage[unit] = 0;
         GameLogic.cellFlags[unit] = 0;
         // -1 is the starting value for fireEffectId and ammo before the record loop reads real
         // bytes into them.
         GameLogic.fireEffectId[unit] = -1;
         GameLogic.ammo[unit] = -1;
         GameLogic.modes[unit] = 0;
         GameLogic.active2[unit] = false;
         GameLogic.stepIndexW[unit] = 0;
         GameLogic.chargeCountA[unit] = 0;
         GameLogic.chargeCountB[unit] = 0;
         GameLogic.chargeCountC[unit] = 0;
         GameLogic.activeFlags2[unit] = false;
         GameLogic.hitFlags[unit] = false;
         GameLogic.attacking[unit] = false;
         GameLogic.colorTable[unit] = 0;
         GameLogic.dead[unit] = false;
         GameLogic.climbFlags[unit] = false;

         // All three route rows start as four entries of -1, and they stay that way for any route
         // that the unit's record does not supply.
         for (int point = 0; point < 4; ++point) {
            GameLogic.paletteCols[unit][point] = -1;
            GameLogic.paletteFrames[unit][point] = -1;
            GameLogic.paletteIndexes[unit][point] = -1;
         }

         // activeRoute starts on the unit's base row until setMode picks a route.
         GameLogic.activeRoute[unit] = GameLogic.paletteCols[unit];
      }

      GameLogic.baseSlot = 5;

      for (int unit = 0; unit < count; ++unit) {
         // Java evaluates arguments left to right, so the first three bytes of a record are the
         // second, third and eighth arguments of setObject, in that order.
         GameLogic.setObject(unit + 5, readUnsignedByte(), readUnsignedByte(), 0, 24576, 25, 1051, readUnsignedByte(), true);
         GameLogic.ammo[unit] = (short)readUnsignedByte();
         GameLogic.fireEffectId[unit] = (short)readUnsignedByte();
         GameLogic.heading[unit] = (short)readUnsignedByte();
         GameLogic.damage[unit] = (short)readUnsignedByte();
         // A damage byte of 0 gives both desiredAngle and attackDelay 700; any other value gives
         // 1000.
         if (GameLogic.damage[unit] == 0) {
            GameLogic.desiredAngle[unit] = 700;
            GameLogic.attackDelay[unit] = 700;
         } else {
            GameLogic.desiredAngle[unit] = 1000;
            GameLogic.attackDelay[unit] = 1000;
         }

         GameLogic.cellFlags[unit] = (short)readUnsignedByte();

         // a stored type of 1 is used as type 4
         GameLogic.baseBytes[unit] = (byte)readUnsignedByte();
         if (GameLogic.baseBytes[unit] == 1) {
            GameLogic.baseBytes[unit] = 4;
         }

         int[] baseRoute = null;
         // A route follows in the stream only when its type byte is non-zero, so a type of 0 means
         // the next byte is the next type byte, not route data.
         if (GameLogic.baseBytes[unit] != 0) {
            baseRoute = Screen.readRoute(source);
         }

         GameLogic.loadBytes[unit] = (byte)readUnsignedByte();
         if (GameLogic.loadBytes[unit] == 1) {
            GameLogic.loadBytes[unit] = 4;
         }

         // Lengths are taken as each route arrives; a missing route counts as length 0, so it can
         // never trigger the single-point rule.
         int baseLength = baseRoute != null ? baseRoute.length : 0;
         int[] loadRoute = null;
         if (GameLogic.loadBytes[unit] != 0) {
            loadRoute = Screen.readRoute(source);
         }

         GameLogic.recordBytes[unit] = (byte)readUnsignedByte();
         if (GameLogic.recordBytes[unit] == 1) {
            GameLogic.recordBytes[unit] = 4;
         }

         int loadLength = loadRoute != null ? loadRoute.length : 0;
         int[] recordRoute = null;
         if (GameLogic.recordBytes[unit] != 0) {
            recordRoute = Screen.readRoute(source);
         }

         int recordLength = recordRoute != null ? recordRoute.length : 0;

         // a route of a single point forces type 5
         if (baseLength == 1 && GameLogic.baseBytes[unit] != 5) {
            GameLogic.baseBytes[unit] = 5;
         }

         if (loadLength == 1 && GameLogic.loadBytes[unit] != 5) {
            GameLogic.loadBytes[unit] = 5;
         }

         if (recordLength == 1 && GameLogic.recordBytes[unit] != 5) {
            GameLogic.recordBytes[unit] = 5;
         }

         // A route replaces the default row of -1 values only when one was read.
         if (baseRoute != null) {
            GameLogic.paletteCols[unit] = baseRoute;
         }

         if (loadRoute != null) {
            GameLogic.paletteFrames[unit] = loadRoute;
         }

         if (recordRoute != null) {
            GameLogic.paletteIndexes[unit] = recordRoute;
         }

         GameLogic.patrolDirection[unit] = 1;
         // setMode(unit, 0) makes the base route active, sets entityType from baseBytes and resets
         // the route position and direction.
         setMode(unit, 0);
         short type = (short)GameLogic.baseBytes[unit];
         int slot;
         // entityType is written again here through the slot that toSlot returns for the unit's
         // object id, and only when that slot is not negative.
         if ((slot = GameLogic.toSlot(unit + 5)) >= 0) {
            GameLogic.entityType[slot] = type;
         }
      }

      // The return value is the count read at the start, which is also the length of every
      // per-unit array.
      return count;
   }

   /**
    * Always resets recordSlots to 0 and patrolDirection to 1. Modes 0, 1 and 2 pick the base, load
    * or record route along with its matching type byte. Any other mode value is stored without
    * changing the route or the type.
    */
   public static void setMode(int unit, int mode) {
      GameLogic.modes[unit] = (byte)mode;
      GameLogic.recordSlots[unit] = 0;
      GameLogic.patrolDirection[unit] = 1;
      if (mode == 0) {
         GameLogic.activeRoute[unit] = GameLogic.paletteCols[unit];
         GameLogic.entityType[unit] = (short)GameLogic.baseBytes[unit];
      }

      if (mode == 1) {
         GameLogic.activeRoute[unit] = GameLogic.paletteFrames[unit];
         GameLogic.entityType[unit] = (short)GameLogic.loadBytes[unit];
      }

      if (mode == 2) {
         GameLogic.activeRoute[unit] = GameLogic.paletteIndexes[unit];
         GameLogic.entityType[unit] = (short)GameLogic.recordBytes[unit];
      }

   }

   /**
    * Turns the object id into a unit slot and sets fireEffectId back to -1, the same value
    * initUnits gives it before reading the record.
    */
   public static void clearTarget(int objectId) {
      int slot = GameLogic.toSlot(objectId);
      GameLogic.fireEffectId[slot] = -1;
   }

   /**
    * A type of -2 or -1 clears active2; every other type value, including 0, sets it. The flag is
    * worked out again on each call, so it follows later changes to entityType.
    */
   public static void updateActive(int objectId) {
      int slot = GameLogic.toSlot(objectId);
      if (GameLogic.entityType[slot] == -2) {
         GameLogic.active2[slot] = false;
      } else if (GameLogic.entityType[slot] == -1) {
         GameLogic.active2[slot] = false;
      } else {
         GameLogic.active2[slot] = true;
      }

   }

   /**
    * Units whose type is -2 or -1 are left unchanged. Any other unit gets climbFlags set, and in
    * the code shown only initUnits clears it again.
    */
   public static void markFinished(int objectId) {
      int slot = GameLogic.toSlot(objectId);
      if (GameLogic.entityType[slot] == -2) {
         return;
      }

      if (GameLogic.entityType[slot] == -1) {
         return;
      }

      // Calling this again on the same unit has no further effect, because the flag is only ever
      // set to true.
      GameLogic.climbFlags[slot] = true;
   }
}
