/*
 * Sets up a level from its packed map file and keeps shared static state for it: bounds, level
 * index, highest level and damping. loadLevel reads the file strictly in stored order, because
 * every read moves the file cursor. It sizes all PhysicsBodies arrays from the stored counts, then
 * spawns bodies in a fixed id order: body 0 from the file, four reserved bodies, the enemy and
 * item groups, static bodies, and finally trigger bodies. The first trigger id is recorded in
 * ScriptRunner.firstTriggerId.
 */
package unnamed;

public final class InputState {
	public static int boundLeft;
	public static int boundTop;
	public static int boundRight;
	public static int levelIndex;
	public static int highestLevel;
	/** The kind of level entered last: 1 for an action level, 2 for the mini-game. */
	public static int levelKind;
	public static int groundDamping;

	/**
	 * Reads a one-byte count, then that many bytes, and adds base to each byte. A count of zero
	 * returns null, not an empty array. Example: base 10 with bytes 2, 3, 7 returns {13, 17}.
	 */
	public static int[] readOffsets(int base) {
		int count;
		if ((count = PackFile.readUnsignedByte()) == 0) {
			return null;
		}
		int[] offsets = new int[count];
		for (int i = 0; i < count; i++) {
			offsets[i] = base + PackFile.readUnsignedByte();
		}
		return offsets;
	}

	public static void completeLevel(int level) {
		// Stores the larger of the new level and the stored one. It saves on every call, even when
		// the level did not rise.
		highestLevel = Math.max(level, highestLevel);
		SaveGame.save();
	}

	public static void loadLevel(int index) {
		// The three bounds are reset before the file is read, so values from an earlier level do
		// not carry over.
		boundLeft = 65536000;
		boundTop = 65536000;
		boundRight = 65536000;
		levelIndex = index;
		String mapName = new StringBuffer().append("map").append(index).toString();
		PackFile.openFile(new StringBuffer().append(mapName).append(".bin").toString());
		// The first header byte is skipped and the second selects the mode. The eight bytes after
		// that are skipped too, to keep the cursor aligned.
		PackFile.readUnsignedByte();
		ModeSwitch.setMode(PackFile.readUnsignedByte());
		for (int k = 0; k < 8; k++) {
			PackFile.readUnsignedByte();
		}
		// Four extra slots are added to each stored count. Every per-body array is sized from
		// objectCount, not activeCount.
		int objectCount = PackFile.readUnsignedShort2() + 4;
		int activeCount = PackFile.readUnsignedShort2() + 4;
		int arraySize = objectCount;
		PhysicsBodies.objectCount = objectCount;
		PhysicsBodies.activeCount = activeCount;
		PhysicsBodies.posX = new int[arraySize];
		PhysicsBodies.posY = new int[arraySize];
		PhysicsBodies.posZ = new int[arraySize];
		PhysicsBodies.radius = new int[arraySize];
		PhysicsBodies.prevX = new int[arraySize];
		PhysicsBodies.prevY = new int[arraySize];
		PhysicsBodies.prevZ = new int[arraySize];
		PhysicsBodies.flags = new int[arraySize];
		PhysicsBodies.invMass = new int[arraySize];
		PhysicsBodies.active = new boolean[arraySize];
		PhysicsBodies.blocking = new boolean[arraySize];
		PhysicsBodies.alive = new boolean[arraySize];
		PhysicsBodies.ownerIds = new int[arraySize];
		int bodyId = 0;
		int posX = PackFile.readUnsignedByte();
		int posY = PackFile.readUnsignedByte();
		int posZ = PackFile.readUnsignedByte();
		// bodyId is advanced before body 0 is spawned, so the four reserved bodies take ids 1 to
		// 4.
		bodyId++;
		PhysicsBodies.spawn(0, posX, posY, posZ, 24576, 25, 1283, 0, true);
		for (int k = 0; k < 4; k++) {
			PhysicsBodies.spawn(bodyId++, 0, 0, 0, 0, 1, 67, 0, false);
		}
		PackFile.readUnsignedByte();
		// Each group spawner returns how many ids it used, so the groups sit next to each other.
		// Enemies start at id 5, then the Combat2 group, then the objects. triggerId ends at the
		// first free id.
		int enemyStart = 5 + EnemyPool.spawnWave(5, activeCount);
		int afterEnemies = enemyStart + Combat2.spawn(enemyStart);
		int triggerId = afterEnemies + NpcController.spawn(afterEnemies);
		int staticCount = PackFile.readUnsignedByte();
		for (int n = 0; n < staticCount; n++) {
			int sx = PackFile.readUnsignedByte();
			int sy = PackFile.readUnsignedByte();
			int sz = PackFile.readUnsignedByte();
			PhysicsBodies.spawn(triggerId++, sx, sy, 0, sz, 1, 256, 0, true);
		}
		int triggerCount = PackFile.readUnsignedByte();
		ScriptRunner.firstTriggerId = triggerId;
		for (int n = 0; n < triggerCount; n++) {
			int tx = PackFile.readUnsignedByte();
			int ty = PackFile.readUnsignedByte();
			int tz = PackFile.readUnsignedByte();
			int angleBase = PackFile.readUnsignedByte();
			// The angle is a little-endian 16-bit value: bytes 0x34 then 0x12 give 0x1234. The
			// third byte, tz, is passed shifted left by 13.
			int angle = angleBase + (PackFile.readUnsignedByte() << 8);
			PhysicsBodies.spawn(triggerId++, tx, ty, 0, tz << 13, 1, 2048, angle, true);
		}
		// Once all bodies exist, the camera follows body 0 and the combat values, target and
		// ground damping are reset for the new level.
		Camera.followEntity(0);
		Combat.facing = 6;
		Combat.health = 1000;
		Combat.displayHealth = 1000;
		SlotTargeting.resetTarget();
		groundDamping = 60000;
		Music.tileBase = Music.tileOffsets[levelIndex];
		FontRegistry.objective = null;
	}
}
