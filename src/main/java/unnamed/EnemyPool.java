/*
 * Keeps a pool of enemies as parallel static arrays indexed by slot, where slot i always drives
 * physics body i + 5. spawnWave reads a wave from PackFile and rebuilds every array.
 * updateEntities then runs once per tick: it walks enemies along waypoint routes or toward body 0,
 * advances attack phases and spawns projectiles. renderEntities queues their sprites and counts
 * dying enemies down to corpses. applyDamage, flagDamaged, updateAggro and resetShot take a body
 * id and map it to a slot with indexOf. loadSprites must have filled the sprite tables before
 * renderEntities reads them.
 */
package unnamed;

public final class EnemyPool {
	/**
	 * Enemy kind read from the wave data. Kinds 0, 1 and 2 select different step speeds, attack
	 * patterns, projectile ids and sprite tables, and kind 0 spawns with 700 health instead of
	 * 1000.
	 */
	private static short entityType[];
	/**
	 * Read per enemy from the wave data. It is queued only when above zero, masked with 127, and
	 * -1 means none.
	 */
	private static short fireSlot[]; // script slot queued when the enemy starts attacking
	/**
	 * Set to -1 once it has been queued, or by resetShot. While it is above zero, marker sprite
	 * 931 is drawn over the corpse.
	 */
	private static short lockSlot[]; // script slot queued when the player reaches the fallen enemy
	/**
	 * Damage dealt by projectiles 100, 101 and 102: [0][0] plus a random amount below [0][1].
	 * Projectiles reads only row 0.
	 */
	public static short projectile100Damage[][] = new short[][] { { 0x3c, 0xa0, 0xa0, 1 }, { 0x3c, 0xa0, 1 }, { 0x3c, 1 }, };
	public static short projectile101Damage[][] = new short[][] { { 9, 19, 19, 1 }, { 9, 19, 1 }, { 9, 1 }, };
	public static short projectile102Damage[][] = new short[][] { { 0xc, 0xd4, 0xd4, 2 }, { 0xc, 0xd4, 2 }, { 0xc, 2 }, };

	private static short entityLevel[];

	/**
	 * Route that setAnimState last selected for the slot: 0 walk, 1 turn, 2 attack.
	 */
	private static byte animSet[];
	/**
	 * Sprite id tables indexed [direction][frame], filled by loadSprites. The walk tables hold
	 * eight walk frames per direction.
	 */
	private static int kind1WalkSprites[][];
	private static int kind0WalkSprites[][];
	private static int kind2WalkSprites[][];
	/**
	 * Attack frames for kind 1, six per direction, read through sequenceA.
	 */
	private static int kind1AttackSprites[][];
	/**
	 * Attack frames for kind 2, eleven per direction, read through sequenceB or sequenceC.
	 */
	private static int kind2AttackSprites[][];
	/**
	 * Attack frames for kind 0, read through sequenceD.
	 */
	private static int kind0AttackSprites[][];
	private static int kind1DyingSprites[][];
	private static int kind0DyingSprites[][];
	private static int kind2DyingSprites[][];
	/**
	 * One sprite per direction, drawn for a live enemy while Combat.stealth is set and the enemy
	 * is not in state 6.
	 */
	private static int stealthSpriteIds[];
	/**
	 * Per-direction position deltas for directions 0..7, used when following a route with no
	 * target. Direction 0 moves +180 x and -180 y, and axis directions move 252.
	 */
	private static int stepX[] = { 180, 0, -252, -252, -180, 0, 252, 252 };
	private static int stepY[] = { -180, -252, -252, 0, 180, 252, 252, 0 };
	/**
	 * Deltas for chasing in state 6. Kind 0 adds half again, so direction 6 gives 462 + 231 = 693.
	 */
	private static int stepXMedium[] = { 330, 0, -462, -462, -330, 0, 462, 462 };
	private static int stepYMedium[] = { -330, -462, -462, 0, 330, 462, 462, 0 };
	/**
	 * Deltas used while hasTarget is set.
	 */
	private static int stepXFast[] = { 380, 0, -532, -532, -380, 0, 532, 532 };
	private static int stepYFast[] = { -380, -532, -532, 0, 380, 532, 532, 0 };
	/**
	 * Turns a walk-cycle counter into one of eight frames, two counter values per frame. For
	 * example, counter 9 gives frame 4.
	 */
	private static int frameIndexMap[] = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7 };
	/**
	 * Walk-cycle counter per slot. It steps when the body crosses a coarse position boundary,
	 * wraps within [0, Combat.aimFrames.length), and picks the walk frame through frameIndexMap as
	 * well as the aim drawing.
	 */
	private static int walkCycle[];
	private static boolean isMoving[];
	/**
	 * Frame orders for attack animations, indexing the attack tables. sequenceC starts mid-way
	 * at 3 and ends at 0, and sequenceD plays 0..5 and back.
	 */
	private static int sequenceA[] = { 0, 1, 2, 3, 4, 5 };
	private static int sequenceB[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
	private static int sequenceC[] = { 3, 4, 5, 6, 7, 3, 2, 1, 0 };
	private static int sequenceD[] = { 0, 1, 2, 3, 4, 5, 4, 3, 2, 1, 0 };
	/**
	 * Positions within sequenceA, B, C and D for kind 1, kind 2 melee, kind 2 ranged and kind 0.
	 * The first steps of each act as a wind-up before a projectile is released.
	 */
	private static int phaseCounterA[];
	private static int phaseCounterB[];
	private static int phaseCounterC[];
	private static int phaseCounterD[];
	/**
	 * Set when an attack has been triggered. It stays set until the kind's phase counter reaches
	 * its release step, and then the projectiles spawn.
	 */
	private static boolean spawnPending[];
	/**
	 * Kind 0 is playing the tail of sequenceD after releasing its swing projectiles.
	 */
	private static boolean swinging[];
	/**
	 * Kind 2 after firing projectile 7: it stops moving and plays sequenceB to its end.
	 */
	private static boolean enraged[];
	private static boolean damaged[];
	/**
	 * Kind 2 after firing its three 102 projectiles: it plays sequenceC to its end.
	 */
	private static boolean charging[];
	/**
	 * Counts down each chase tick. While it is above zero, a kind 2 enemy skips choosing a new
	 * chase direction. It is set to 24 when the enraged sequence ends.
	 */
	private static short cooldown[];
	/**
	 * For kind 2, set when body 0 is within the sum of both radii on both axes, and cleared by the
	 * other two distance bands.
	 */
	private static boolean rangedMode[];
	/**
	 * Facing points away from body 0, and in state 6 the walk cycle runs backwards.
	 */
	private static boolean retreating[];
	/**
	 * Body id of each slot, always slot + 5.
	 */
	public static short entityIds[];
	/**
	 * Direction 0..7 used to pick sprites, and used for route steps toward the current waypoint.
	 */
	private static short targetDirection[];
	/**
	 * Ticks since the direction to the waypoint was last recomputed.
	 */
	private static short directionTimer[];
	/**
	 * directionTimer++ >= 20 passes at the value 20, so the direction is recomputed every 21st tick.
	 */
	private static int directionInterval = 20;
	/**
	 * Direction used for chase steps in state 6. It is re-chosen whenever attackTimer runs out.
	 */
	private static short facing[];
	/**
	 * Counts down each chase tick. The check is made before the decrement, so a value of 10 first
	 * re-chooses on the 12th tick (10..0 fail, -1 passes).
	 */
	private static short attackTimer[];
	/**
	 * Step of the dying animation, raised once per tick in state -1 and used as the index into
	 * deathFrames.
	 */
	private static int dyingStep[];
	/**
	 * Maps dying steps 0..5 to the four dying frames, holding frames 0 and 2 for two steps each.
	 */
	private static int deathFrames[] = { 0, 0, 1, 2, 2, 3 };
	private static boolean dying[];
	/**
	 * Render calls left after the dying animation before the slot becomes a corpse (-2).
	 */
	private static byte deathTimer[];
	/**
	 * Behaviour state per slot. -2 is a corpse, -1 is dying, 3 loops the route, 4 ping-pongs it, 5
	 * plays it once and then becomes 1, and 6 is alerted and chasing. States 0 and 2 skip the
	 * think step.
	 */
	public static short entityState[];
	/**
	 * State saved when entering 6, restored when body 0 is lost. -1 means nothing is saved.
	 */
	private static short previousState[];
	private static short health[];
	/**
	 * Displayed health. updateEntities eases it toward health with MovementHelper.stepToward, and
	 * renderEntities passes it only while the two differ.
	 */
	private static short maxHealth[];
	/**
	 * Counts updateEntities calls since the last spawnWave.
	 */
	private static int tickCount;
	/**
	 * Route row each slot follows. Entries are body ids whose positions serve as waypoints and
	 * whose radius sets the dwell time. -1 in slot 0 of the row means no route.
	 */
	private static int activeRoutes[][];
	/**
	 * Routes read by spawnWave through InputState.readOffsets, defaulting to four -1 entries when
	 * absent.
	 */
	private static int walkRoutes[][];
	private static int turnRoutes[][];
	private static int attackRoutes[][];
	/**
	 * Route mode for each route, copied into entityState by setAnimState. Value 1 is read as 4,
	 * and a route of one waypoint is forced to 5.
	 */
	private static byte walkAnimIndex[];
	private static byte turnAnimIndex[];
	private static byte attackAnimIndex[];
	/**
	 * Position in the active route. waypointStep is +1 or -1 and is only used by the ping-pong mode
	 * 4.
	 */
	private static int waypointIndex[];
	private static short waypointStep[];
	/**
	 * Set by updateAggro. The slot then heads for body 0 with the fast steps until an alert clears
	 * it.
	 */
	private static boolean hasTarget[];
	/**
	 * Ticks spent at the current waypoint, compared with the waypoint body's radius.
	 */
	private static short moveTimer[];
	/**
	 * Think-cadence counters. They start at PseudoRandom.nextByte() % 50 so slots spread their
	 * think ticks. stateTimer2 drives only kind 2 melee.
	 */
	private static int stateTimer[];
	private static int stateTimer2[];
	/**
	 * Alerted flag. It shows the marker above the enemy and runs aggroTimer.
	 */
	private static boolean aggressive[];
	/**
	 * Set once aggroTimer passes aggroLimit. It stops the counting and hides the marker until body
	 * 0 is lost.
	 */
	private static boolean fleeing[];
	private static int aggroTimer[];
	/**
	 * Blinks the alert marker by toggling every fourth aggroTimer tick.
	 */
	private static boolean hitFlash[];
	/**
	 * First body id owned by the pool. indexOf subtracts it.
	 */
	private static int idOffset;

	/**
	 * Reads a wave from PackFile, which must be positioned at its count byte, and returns that
	 * count. The count argument is not read. Per enemy, the bytes are: three for
	 * PhysicsBodies.spawn, then fireSlot, lockSlot, direction, kind, level, and three route modes.
	 * Each nonzero mode is followed by a route read through InputState.readOffsets. Java evaluates
	 * arguments left to right, so the spawn bytes are consumed in argument order.
	 */
	public static int spawnWave(int count, int levelIndex) {
		int wave = PackFile.readUnsignedByte();
		tickCount = 0;
		isMoving = new boolean[wave];
		entityType = new short[wave];
		entityLevel = new short[wave];
		fireSlot = new short[wave];
		lockSlot = new short[wave];
		animSet = new byte[wave];
		damaged = new boolean[wave];
		entityIds = new short[wave];
		targetDirection = new short[wave];
		facing = new short[wave];
		directionTimer = new short[wave];
		attackTimer = new short[wave];
		walkCycle = new int[wave];
		phaseCounterA = new int[wave];
		phaseCounterB = new int[wave];
		phaseCounterC = new int[wave];
		phaseCounterD = new int[wave];
		spawnPending = new boolean[wave];
		swinging = new boolean[wave];
		enraged = new boolean[wave];
		charging = new boolean[wave];
		cooldown = new short[wave];
		rangedMode = new boolean[wave];
		retreating = new boolean[wave];
		dyingStep = new int[wave];
		dying = new boolean[wave];
		deathTimer = new byte[wave];
		entityState = new short[wave];
		previousState = new short[wave];
		health = new short[wave];
		maxHealth = new short[wave];
		waypointIndex = new int[wave];
		waypointStep = new short[wave];
		moveTimer = new short[wave];
		turnRoutes = new int[wave][4];
		walkRoutes = new int[wave][4];
		walkAnimIndex = new byte[wave];
		turnAnimIndex = new byte[wave];
		attackAnimIndex = new byte[wave];
		attackRoutes = new int[wave][4];
		activeRoutes = new int[wave][];
		stateTimer = new int[wave];
		stateTimer2 = new int[wave];
		aggressive = new boolean[wave];
		aggroTimer = new int[wave];
		fleeing = new boolean[wave];
		hitFlash = new boolean[wave];
		hasTarget = new boolean[wave];
		// Default health. The record loop below replaces it per kind.
		for (int slot = 0; slot < health.length; slot++) {
			health[slot] = 1000;
			maxHealth[slot] = 1000;
		}
		// The first pass resets every slot before any record is read. Slot i maps to body i + 5,
		// matching idOffset and indexOf.
		for (int slot = 0; slot < wave; slot++) {
			int entityId = slot + 5;
			PhysicsBodies.posZ[entityId] = 0;
			PhysicsBodies.prevZ[entityId] = PhysicsBodies.posZ[entityId];
			entityIds[slot] = (short) entityId;
			isMoving[slot] = false;
			entityState[slot] = (short) 1;
			previousState[slot] = (short) -1;
			waypointIndex[slot] = 0;
			moveTimer[slot] = (short) 0;
			// stateTimer2 starts equal to stateTimer, so both cadences begin aligned.
			stateTimer[slot] = PseudoRandom.nextByte() % 50;
			stateTimer2[slot] = stateTimer[slot];
			directionTimer[slot] = 0;
			aggressive[slot] = false;
			fleeing[slot] = false;
			aggroTimer[slot] = 0;
			// Starts visible, so a fresh alert shows its marker at once.
			hitFlash[slot] = true;
			dying[slot] = false;
			deathTimer[slot] = (byte) 48;
			// Random initial chase direction 0..7, used until attackTimer first runs out.
			int direction = PseudoRandom.nextByte() % 8;
			facing[slot] = (short) direction;
			attackTimer[slot] = (short) 10;
			entityType[slot] = (short) 0;
			entityLevel[slot] = (short) 0;
			lockSlot[slot] = (short) -1;
			fireSlot[slot] = (short) -1;
			animSet[slot] = (byte) 0;
			hasTarget[slot] = false;
			phaseCounterA[slot] = 0;
			phaseCounterB[slot] = 0;
			phaseCounterC[slot] = 0;
			phaseCounterD[slot] = 0;
			spawnPending[slot] = false;
			swinging[slot] = false;
			enraged[slot] = false;
			cooldown[slot] = (short) 0;
			retreating[slot] = false;
			damaged[slot] = false;
			// Placeholder rows of -1. Updates treat activeRoutes[slot][0] == -1 as no route.
			for (int k = 0; k < 4; k++) {
				walkRoutes[slot][k] = -1;
				turnRoutes[slot][k] = -1;
				attackRoutes[slot][k] = -1;
			}
			activeRoutes[slot] = walkRoutes[slot];
		}
		// Set only here, after the reset pass. The indexOf call in the record loop below depends
		// on it.
		idOffset = 5;
		for (int spawnIndex = 0; spawnIndex < wave; spawnIndex++) {
			PhysicsBodies.spawn(spawnIndex + 5, PackFile.readUnsignedByte(), PackFile.readUnsignedByte(), 0, 24576, 25, 1051,PackFile.readUnsignedByte(), true);
			fireSlot[spawnIndex] = (short) PackFile.readUnsignedByte();
			lockSlot[spawnIndex] = (short) PackFile.readUnsignedByte();
			targetDirection[spawnIndex] = (short) PackFile.readUnsignedByte();
			entityType[spawnIndex] = (short) PackFile.readUnsignedByte();
			// Kind 0 gets 700 health. Every other kind gets 1000.
			if (entityType[spawnIndex] == 0) {
				health[spawnIndex] = 700;
				maxHealth[spawnIndex] = 700;
			} else {
				health[spawnIndex] = 1000;
				maxHealth[spawnIndex] = 1000;
			}
			entityLevel[spawnIndex] = (short) PackFile.readUnsignedByte();
			walkAnimIndex[spawnIndex] = (byte) PackFile.readUnsignedByte();
			// Mode 1 is stored as the ping-pong mode 4.
			if (walkAnimIndex[spawnIndex] == 1) {
				walkAnimIndex[spawnIndex] = (4);
			}
			int[] walkRoute = null;
			// A route follows in the stream only when the mode byte is nonzero, so the read order
			// depends on these checks.
			if (walkAnimIndex[spawnIndex] != 0) {
				walkRoute = InputState.readOffsets(levelIndex);
			}
			int walkFrameCount = walkRoute != null ? walkRoute.length : 0;
			turnAnimIndex[spawnIndex] = (byte) PackFile.readUnsignedByte();
			if (turnAnimIndex[spawnIndex] == 1) {
				turnAnimIndex[spawnIndex] = (4);
			}
			int[] turnRoute = null;
			if (turnAnimIndex[spawnIndex] != 0) {
				turnRoute = InputState.readOffsets(levelIndex);
			}
			int turnFrameCount = turnRoute != null ? turnRoute.length : 0;
			attackAnimIndex[spawnIndex] = (byte) PackFile.readUnsignedByte();
			if (attackAnimIndex[spawnIndex] == 1) {
				attackAnimIndex[spawnIndex] = (4);
			}
			int[] attackRoute = null;
			if (attackAnimIndex[spawnIndex] != 0) {
				attackRoute = InputState.readOffsets(levelIndex);
			}
			int attackFrameCount = attackRoute != null ? attackRoute.length : 0;
			// A one-waypoint route is forced to mode 5. waypointIndex goes 0 to 1, equals the length,
			// and the slot settles into state 1.
			if (walkFrameCount == 1 && walkAnimIndex[spawnIndex] != 5) {
				walkAnimIndex[spawnIndex] = (5);
			}
			if (turnFrameCount == 1 && turnAnimIndex[spawnIndex] != 5) {
				turnAnimIndex[spawnIndex] = (5);
			}
			if (attackFrameCount == 1 && attackAnimIndex[spawnIndex] != 5) {
				attackAnimIndex[spawnIndex] = (5);
			}
			// Placeholder rows are replaced only when a route was read, so an absent route keeps
			// its -1 row.
			if (walkRoute != null) {
				walkRoutes[spawnIndex] = walkRoute;
			}
			if (turnRoute != null) {
				turnRoutes[spawnIndex] = turnRoute;
			}
			if (attackRoute != null) {
				attackRoutes[spawnIndex] = attackRoute;
			}
			waypointStep[spawnIndex] = 1;
			// Selects the walk route and sets the state to the walk mode.
			setAnimState(spawnIndex, 0);
			int slot = 0;
			// indexOf maps body spawnIndex + 5 back to spawnIndex, so the state is again set to
			// the walk mode byte.
			if ((slot = indexOf(spawnIndex + 5)) >= 0) {
				entityState[slot] = walkAnimIndex[spawnIndex];
			}
		}
		return wave;
	}

	/**
	 * Points the slot at route 0 (walk), 1 (turn) or 2 (attack), rewinds to its first waypoint
	 * moving forward, and copies that route's mode into the state. Other values only record
	 * animSet and rewind. The parameter shadows the field, which is why the field is written as
	 * EnemyPool.entityState.
	 */
	public static void setAnimState(int entityIndex, int entityState) {
		animSet[entityIndex] = (byte) entityState;
		waypointIndex[entityIndex] = 0;
		waypointStep[entityIndex] = 1;
		if (entityState == 0) {
			activeRoutes[entityIndex] = walkRoutes[entityIndex];
			EnemyPool.entityState[entityIndex] = walkAnimIndex[entityIndex];
		}
		if (entityState == 1) {
			activeRoutes[entityIndex] = turnRoutes[entityIndex];
			EnemyPool.entityState[entityIndex] = turnAnimIndex[entityIndex];
		}
		if (entityState == 2) {
			activeRoutes[entityIndex] = attackRoutes[entityIndex];
			EnemyPool.entityState[entityIndex] = attackAnimIndex[entityIndex];
		}
	}

	/**
	 * Clears the corpse's one-shot script, which also hides its marker. The body id must belong to
	 * the pool: indexOf returns -1 otherwise, and indexing with -1 throws.
	 */
	public static void resetShot(int bodyId) {
		int slot = indexOf(bodyId);
		lockSlot[slot] = -1;
	}

	/**
	 * Gives a live enemy a target so it moves toward body 0 with the fast steps. Dying (-1) and
	 * corpse (-2) slots always end up without one.
	 */
	public static void updateAggro(int bodyId) {
		int slot = indexOf(bodyId);
		if (entityState[slot] == -2) {
			hasTarget[slot] = false;
			return;
		}
		if (entityState[slot] == -1) {
			hasTarget[slot] = false;
			return;
		}
		hasTarget[slot] = true;
	}

	/**
	 * Switches the alert marker from sprite 929 to 930. Dying and corpse slots ignore it, and the
	 * flag clears when fleeing starts.
	 */
	public static void flagDamaged(int bodyId) {
		int slot = indexOf(bodyId);
		if (entityState[slot] == -2) {
			return;
		}
		if (entityState[slot] == -1) {
			return;
		}
		damaged[slot] = true;
	}

	/**
	 * One tick for every slot whose body is alive. Corpses may fire lockSlot, dying slots advance
	 * their animation, and the rest ease displayed health, move and, outside states 0 and 2, think
	 * on a per-kind cadence. Thinking covers alerts, losing body 0, attack phases and projectile
	 * spawns. isLocked gates all movement and attack phases.
	 */
	public static void updateEntities(boolean isLocked) {
		// Cleared each tick and set again only while some enemy in state 6 moves toward body 0
		// with Combat.state not -1.
		Combat.reloading = false;
		for (int idx = 0; idx < entityIds.length; idx++) {
			if (PhysicsBodies.alive[entityIds[idx]]) {
				if (entityState[idx] == -2) {
					if (lockSlot[idx] > 0) {
						int body = entityIds[idx];
						// Body 0 must be inside a box reaching twice the corpse's radius on each
						// side. A radius of r gives a square 4r wide.
						if (PhysicsBodies.posX[body] - (PhysicsBodies.radius[body] << 1) < PhysicsBodies.posX[0]
								&& PhysicsBodies.posX[body] + (PhysicsBodies.radius[body] << 1) > PhysicsBodies.posX[0]
								&& PhysicsBodies.posY[body] - (PhysicsBodies.radius[body] << 1) < PhysicsBodies.posY[0]
								&& PhysicsBodies.posY[body] + (PhysicsBodies.radius[body] << 1) > PhysicsBodies.posY[0]) {
							// readyPending is set while body 0 overlaps and CombatHandler.ready is false.
							// Only queuing the script clears it.
							Delay.readyPending = true;
							if (CombatHandler.ready) {
								Combat.addEffect(IsoMath.projectX(PhysicsBodies.posX[body], PhysicsBodies.posY[body]) - Camera.screenX,
										IsoMath.projectY(PhysicsBodies.posX[body], PhysicsBodies.posY[body], PhysicsBodies.posZ[body] - PhysicsBodies.radius[body])
												- Camera.screenY);
								// lockSlot is reset right after queuing, so each corpse fires its
								// script once. The ready flag is consumed as well.
								ScriptRunner.queueScriptSlot(lockSlot[idx] & 127);
								lockSlot[idx] = (short) -1;
								CombatHandler.ready = false;
								Delay.readyPending = false;
							}
						}
					}
				} else if (PhysicsBodies.active[entityIds[idx]]) {
					// The dying step rises once per tick. On reaching deathFrames.length (6), the
					// body is deactivated, the step is held at 5 for the last frame, and the
					// corpse countdown in renderEntities begins.
					if (entityState[idx] == -1) {
						dyingStep[idx]++;
						if (dyingStep[idx] >= deathFrames.length) {
							PhysicsBodies.active[entityIds[idx]] = false;
							dyingStep[idx] = deathFrames.length - 1;
							dying[idx] = true;
							deathTimer[idx] = 48;
							Delay.trigger(entityIds[idx], 2);
						}
					} else {
						if (!fleeing[idx] && aggressive[idx]) {
							// The check is made before the increment, so the values 0..99 blink
							// the marker and the 101st tick starts fleeing.
							if (aggroTimer[idx]++ >= aggroLimit) {
								fleeing[idx] = true;
								aggressive[idx] = false;
								aggroTimer[idx] = 0;
								hitFlash[idx] = false;
								damaged[idx] = false;
							} else if (aggroTimer[idx] % 4 == 0) {
								hitFlash[idx] = !hitFlash[idx];
							}
						}
						if (maxHealth[idx] != health[idx]) {
							maxHealth[idx] = MovementHelper.stepToward(maxHealth[idx], health[idx]);
						}
						// Movement needs isLocked and either a route mode 3..6 or a target.
						if ((entityState[idx] == 3 || entityState[idx] == 4 || entityState[idx] == 5 || entityState[idx] == 6 || hasTarget[idx])
								&& isLocked) {
							int current = idx;
							// State 6, hasTarget and a slot with no route head for body 0, which is
							// waypoint 0. Other states need a real route.
							if (entityState[current] == 6 || activeRoutes[current][0] != -1 || hasTarget[current]) {
								int body = entityIds[current];
								int waypoint = 0;
								if (entityState[current] == 6 && Combat.state != -1) {
									waypoint = 0;
									Combat.reloading = true;
								} else if (hasTarget[current] || activeRoutes[current][0] == -1) {
									waypoint = 0;
								} else {
									waypoint = activeRoutes[current][waypointIndex[current]];
								}
								int cellRange = 65535;
								// arrived when both share a cell column or row and are less than a cell apart
								if ((PhysicsBodies.posX[body] & ~0x7fff) == (PhysicsBodies.posX[waypoint] & ~0x7fff)
										&& Math.abs((PhysicsBodies.posY[body] & ~0x7fff) - (PhysicsBodies.posY[waypoint] & ~0x7fff)) < cellRange
										|| (PhysicsBodies.posY[body] & ~0x7fff) == (PhysicsBodies.posY[waypoint] & ~0x7fff)
												&& Math.abs((PhysicsBodies.posX[body] & ~0x7fff) - (PhysicsBodies.posX[waypoint] & ~0x7fff)) < cellRange) {
									// The check is made before the increment, so a waypoint of
									// radius r holds the enemy for r + 1 ticks before the route
									// advances. States 6 and 1 match no case and just wait.
									if (moveTimer[current]++ == PhysicsBodies.radius[waypoint]) {
										moveTimer[current] = 0;
										switch (entityState[current]) {
										// Mode 3 loops. With three waypoints: 0, 1, 2, 0.
										case 3:
											waypointIndex[current]++;
											if (waypointIndex[current] == activeRoutes[current].length) {
												waypointIndex[current] = 0;
											}
											break;
										// Mode 4 reverses at either end. With three waypoints: 0,
										// 1, 2, 1, 0, 1.
										case 4:
											if (waypointIndex[current] == activeRoutes[current].length - 1) {
												waypointStep[current] = -1;
											} else if (waypointIndex[current] == 0) {
												waypointStep[current] = 1;
											}
											waypointIndex[current] += waypointStep[current];
											break;
										// Mode 5 plays once, then stays on the last waypoint in
										// state 1.
										case 5:
											waypointIndex[current]++;
											if (waypointIndex[current] == activeRoutes[current].length) {
												entityState[current] = 1;
												waypointIndex[current] = activeRoutes[current].length - 1;
											}
											break;
										}
									}
								} else {
									int dx = 0;
									int dy = 0;
									// Chasing. A new direction is chosen only when attackTimer
									// runs out, and each tick moves one step along facing.
									if (entityState[current] == 6 && isLocked) {
										cooldown[current]--;
										if (attackTimer[current]-- < 0) {
											int dirToPlayer = MovementHelper.directionOf(PhysicsBodies.posX[body], PhysicsBodies.posY[body], PhysicsBodies.posX[0], PhysicsBodies.posY[0],
													1);
											targetDirection[current] = (short) dirToPlayer;
											// Kind 2 picks by distance band. + binds before <<, so
											// the outer bound is 4 × (r0 + rb). With a sum of 50,
											// gaps in (50, 200] on both axes face body 0 directly,
											// gaps within 50 switch to ranged mode, and anything
											// else faces body 0 give or take one direction.
											if (entityType[current] == 2 && !enraged[current] && !charging[current]
													&& !(cooldown[current] > 0)) {
												int distX = Math.abs(PhysicsBodies.posX[body] - PhysicsBodies.posX[0]);
												int distY = Math.abs(PhysicsBodies.posY[body] - PhysicsBodies.posY[0]);
												if (distX <= PhysicsBodies.radius[0] + PhysicsBodies.radius[body] << 2
														&& distX > PhysicsBodies.radius[0] + PhysicsBodies.radius[body]
														&& distY <= PhysicsBodies.radius[0] + PhysicsBodies.radius[body] << 2
														&& distY > PhysicsBodies.radius[0] + PhysicsBodies.radius[body]) {
													retreating[current] = false;
													rangedMode[current] = false;
													attackTimer[current] = (short) (PseudoRandom.nextByte() % 72 + 24);
													facing[current] = (short) dirToPlayer;
													targetDirection[current] = facing[current];
													if (targetDirection[current] > 7) {
														targetDirection[current] -= 7;
													}
													if (targetDirection[current] < 0) {
														targetDirection[current] += 7;
													}
												} else if (distX <= PhysicsBodies.radius[0] + PhysicsBodies.radius[body]
														&& distY <= PhysicsBodies.radius[0] + PhysicsBodies.radius[body]) {
													retreating[current] = false;
													rangedMode[current] = true;
													attackTimer[current] = (short) (PseudoRandom.nextByte() % 24 + 8);
													facing[current] = (short) dirToPlayer;
												} else {
													retreating[current] = false;
													attackTimer[current] = (short) (PseudoRandom.nextByte() % 24 + 8);
													rangedMode[current] = false;
													facing[current] = (short) (dirToPlayer + PseudoRandom.nextByte() % 3 - 1);
												}
											}
											// Kind 0 backs away when closer than half body 0's
											// radius plus its own on both axes, and otherwise
											// heads straight in.
											if (entityType[current] == 0) {
												if (Math.abs(PhysicsBodies.posX[body] - PhysicsBodies.posX[0]) <= (PhysicsBodies.radius[0] >> 1)
														+ PhysicsBodies.radius[body]
														&& Math.abs(PhysicsBodies.posY[body] - PhysicsBodies.posY[0]) <= (PhysicsBodies.radius[0] >> 1)
																+ PhysicsBodies.radius[body]) {
													retreating[current] = true;
													facing[current] = (short) (dirToPlayer + 4);
													attackTimer[current] = (short) (PseudoRandom.nextByte() % 24 + 8);
												} else {
													retreating[current] = false;
													attackTimer[current] = (short) (PseudoRandom.nextByte() % 24 + 8);
													facing[current] = (short) dirToPlayer;
												}
											}
											// Kind 1 backs away within three times the summed
											// radii and holds that retreat for 24..95 ticks.
											// Farther out it approaches with jitter of one
											// direction.
											if (entityType[current] == 1) {
												if (Math.abs(PhysicsBodies.posX[body] - PhysicsBodies.posX[0]) <= (PhysicsBodies.radius[0] + PhysicsBodies.radius[body]) * 3
														&& Math.abs(PhysicsBodies.posY[body] - PhysicsBodies.posY[0]) <= (PhysicsBodies.radius[0]
																+ PhysicsBodies.radius[body]) * 3) {
													retreating[current] = true;
													facing[current] = (short) (dirToPlayer + 4);
													attackTimer[current] = (short) (PseudoRandom.nextByte() % 72 + 24);
												} else {
													retreating[current] = false;
													attackTimer[current] = (short) (PseudoRandom.nextByte() % 24 + 8);
													facing[current] = (short) (dirToPlayer + PseudoRandom.nextByte() % 3 - 1);
												}
											}
											if (facing[current] > 7) {
												facing[current] -= 8;
											}
											if (facing[current] < 0) {
												facing[current] += 8;
											}
										}
										// Step size: a target uses the fast table. Kind 0 uses 1.5
										// times the medium table, and an enraged kind 2 stands
										// still.
										if (hasTarget[current]) {
											dx = stepXFast[facing[current]];
											dy = stepYFast[facing[current]];
										} else if (entityType[current] == 0) {
											dx = stepXMedium[facing[current]] + (stepXMedium[facing[current]] >> 1);
											dy = stepYMedium[facing[current]] + (stepYMedium[facing[current]] >> 1);
										} else if (entityType[current] == 2) {
											if (!enraged[current]) {
												dx = stepXMedium[facing[current]];
												dy = stepYMedium[facing[current]];
											} else {
												dx = 0;
												dy = 0;
											}
										} else {
											dx = stepXMedium[facing[current]];
											dy = stepYMedium[facing[current]];
										}
									} else {
										// Outside state 6, the direction to the waypoint is
										// refreshed every 21st tick. Between refreshes the enemy
										// keeps its last direction.
										if (directionTimer[current]++ >= directionInterval) {
											directionTimer[current] = 0;
											targetDirection[current] = (short) MovementHelper.directionOf(PhysicsBodies.posX[body], PhysicsBodies.posY[body],
													PhysicsBodies.posX[waypoint], PhysicsBodies.posY[waypoint], 1);
										}
										// Route steps are applied only while
										// PhysicsBodies.blocking is set for the body. Otherwise dx
										// and dy stay 0.
										if (PhysicsBodies.blocking[body]) {
											if (hasTarget[current]) {
												dx = stepXFast[targetDirection[current]];
												dy = stepYFast[targetDirection[current]];
												if (entityState[current] == 6) {
													dx = stepXMedium[targetDirection[current]];
													dy = stepYMedium[targetDirection[current]];
												}
											} else {
												dx = stepX[targetDirection[current]];
												dy = stepY[targetDirection[current]];
											}
										}
									}
									PhysicsBodies.posX[body] += dx;
									PhysicsBodies.posY[body] += dy;
									// The walk cycle steps only when the move crosses a boundary
									// of mask 16773120 (bits 12..23) compared with prevX/prevY.
									// Finer moves leave the frame unchanged.
									if ((PhysicsBodies.prevX[body] & 16773120) != (PhysicsBodies.posX[body] & 16773120)
											|| (PhysicsBodies.prevY[body] & 16773120) != (PhysicsBodies.posY[body] & 16773120)) {
										// Retreating in state 6 runs the cycle backwards, with a
										// spark at the start and the middle of the cycle. For
										// example, a length of 16 gives sparks at 0 and 8.
										if (retreating[current] && entityState[current] == 6) {
											if ((PhysicsBodies.prevX[body] & 16776960) == (PhysicsBodies.posX[body] & 16776960)
													&& (PhysicsBodies.prevY[body] & 16776960) == (PhysicsBodies.posY[body] & 16776960)) {
												if (Input.frameCount % 2 == 0) {
													walkCycle[current]--;
												}
											} else {
												walkCycle[current]--;
											}
											int halfCycle = Combat.aimFrames.length >> 1;
											if (walkCycle[current] == 0 || walkCycle[current] == halfCycle) {
												Combat.addSpark(IsoMath.projectX(PhysicsBodies.posX[body], PhysicsBodies.posY[body]),
														IsoMath.projectY(PhysicsBodies.posX[body], PhysicsBodies.posY[body], PhysicsBodies.posZ[body]));
											}
										} else if ((PhysicsBodies.prevX[body] & 16776960) == (PhysicsBodies.posX[body] & 16776960)
												&& (PhysicsBodies.prevY[body] & 16776960) == (PhysicsBodies.posY[body] & 16776960)) {
											if (Input.frameCount % 2 == 0) {
												walkCycle[current]++;
											}
										} else {
											walkCycle[current]++;
										}
										// Wraps the counter both ways, so it stays within [0,
										// Combat.aimFrames.length).
										if (walkCycle[current] < 0) {
											walkCycle[current] = Combat.aimFrames.length - 1;
										}
										if (walkCycle[current] >= Combat.aimFrames.length) {
											walkCycle[current] = 0;
										}
									}
								}
							}
						}
						// Only a state-1 enemy without a target is drawn with the guard graphic.
						// All others draw the aim graphic.
						if (entityState[idx] != 1 || (hasTarget[idx])) {
							isMoving[idx] = false;
						} else {
							isMoving[idx] = true;
						}
						// Thinking runs for states 1, 3, 4, 5 and 6. Kind 1 thinks every 5th tick,
						// kind 0 every 2nd, kind 2 melee every 3rd tick of stateTimer2, and kind 2
						// ranged every 2nd.
						if (entityState[idx] != 2 && entityState[idx] != 0) {
							boolean think = false;
							stateTimer[idx]++;
							stateTimer2[idx]++;
							if (entityType[idx] == 1 && stateTimer[idx] % 5 == 0) {
								think = true;
							}
							if (entityType[idx] == 0 && stateTimer[idx] % 2 == 0) {
								think = true;
							}
							if (entityType[idx] == 2 && !rangedMode[idx]
									&& stateTimer2[idx] % 3 == 0) {
								think = true;
							}
							if (entityType[idx] == 2 && rangedMode[idx] && stateTimer[idx]
									% 2 == 0) {
								think = true;
							}
							if (think) {
								int body = entityIds[idx];
								int dirToPlayer = MovementHelper.directionOf(PhysicsBodies.posX[body], PhysicsBodies.posY[body], PhysicsBodies.posX[0],
										PhysicsBodies.posY[0], 1);
								// Signed turn from targetDirection to body 0, wrapped into -4..4.
								// From 1 toward 7 the raw 6 becomes -2.
								int turn = dirToPlayer - targetDirection[idx];
								if (turn > 4) {
									turn -= 8;
								}
								if (turn < -4) {
									turn += 8;
								}
								// sightRange is the base range times 1.75 (base + base/2 +
								// base/4). A looked-up threshold of 0 gives 233472 + 116736 +
								// 58368 = 408576.
								int sightRange = engageRange;
								int distX = Math.abs(PhysicsBodies.posX[body] - PhysicsBodies.posX[0]);
								int distY = Math.abs(PhysicsBodies.posY[body] - PhysicsBodies.posY[0]);
								sightRange -= ScriptRunner.upgradeCosts[ScriptRunner.persistentCounters[9]];
								int baseRange = sightRange;
								sightRange += sightRange >> 1;
								sightRange += baseRange >> 2;
								// Facing body 0 exactly, the enemy alerts within sightRange, or
								// within the unreduced engageRange under stealth. It does nothing
								// while Combat.state is 3. enterAttack also ends stealth.
								if (Math.abs(turn) == 0) {
									if (Combat.state == 3) {
										;
									} else if (Combat.stealth) {
										if (distX < engageRange && distY < engageRange) {
											enterAttack(idx);
										}
									} else if (distX < sightRange && distY < sightRange) {
										enterAttack(idx);
									}
								}
								// Facing elsewhere, the enemy notices body 0 within baseRange, or
								// baseRange / 5 under stealth. Unlike enterAttack, this path
								// leaves Combat.stealth set.
								if (Math.abs(turn) >= 1) {
									if (Combat.state == 3) {
										;
									} else {
										boolean spotted = false;
										if (Combat.stealth) {
											if (distX < baseRange / 5 && distY < baseRange / 5) {
												spotted = true;
											}
										} else if (distX < baseRange && distY < baseRange) {
											spotted = true;
										}
										if (spotted) {
											if (entityState[idx] != 6) {
												previousState[idx] = entityState[idx];
											}
											entityState[idx] = 6;
											aggressive[idx] = true;
											hasTarget[idx] = false;
											if (fireSlot[idx] > 0) {
												ScriptRunner.queueScriptSlot(fireSlot[idx] & 127);
											}
										}
									}
								}
								// An alerted enemy loses body 0 beyond 393216 on either axis, and
								// others beyond engageRange. The state is restored only if one was
								// saved.
								boolean lost = false;
								if (entityState[idx] == 6) {
									if (distX > 393216 || distY > 393216) {
										lost = true;
									}
								} else if (distX > engageRange || distY > engageRange) {
									lost = true;
								}
								if (lost && previousState[idx] != -1) {
									entityState[idx] = previousState[idx];
									previousState[idx] = (short) -1;
									fleeing[idx] = false;
									aggressive[idx] = false;
									aggroTimer[idx] = 0;
									hitFlash[idx] = true;
								}
								// Attack phases advance once per think tick while chasing and
								// locked.
								if (entityState[idx] == 6 && isLocked) {
									if (entityType[idx] == 1) {
										if (phaseCounterA[idx] < sequenceA.length - 1) {
											phaseCounterA[idx]++;
										}
									}
									// Kind 2 melee winds up to step 5. Once enraged, it plays
									// steps 6..10, then rewinds, sets a 24-tick cooldown and turns
									// away from body 0.
									if (entityType[idx] == 2 && !rangedMode[idx]) {
										if (phaseCounterB[idx] < 5) {
											phaseCounterB[idx]++;
										} else if (enraged[idx]) {
											if (phaseCounterB[idx] < sequenceB.length - 1) {
												phaseCounterB[idx]++;
												if (phaseCounterB[idx] >= sequenceB.length - 1) {
													enraged[idx] = false;
													charging[idx] = false;
													phaseCounterB[idx] = 0;
													cooldown[idx] = 24;
													facing[idx] = (short) (dirToPlayer - 4);
													targetDirection[idx] = (short) (dirToPlayer - 4);
													if (targetDirection[idx] > 7) {
														targetDirection[idx] -= 8;
													}
													if (targetDirection[idx] < 0) {
														targetDirection[idx] += 8;
													}
													if (facing[idx] > 7) {
														facing[idx] -= 8;
													}
													if (facing[idx] < 0) {
														facing[idx] += 8;
													}
												}
											}
										}
									} else if (entityType[idx] == 2 && rangedMode[idx]) {
										// Kind 2 ranged winds up to step 3, then plays sequenceC
										// to its end while charging.
										if (phaseCounterC[idx] < 3) {
											phaseCounterC[idx]++;
										} else if (charging[idx]) {
											if (phaseCounterC[idx] < sequenceC.length - 1) {
												phaseCounterC[idx]++;
												if (phaseCounterC[idx] >= sequenceC.length - 1) {
													enraged[idx] = false;
													charging[idx] = false;
													phaseCounterC[idx] = 0;
												}
											}
										}
									} else if (entityType[idx] == 0) {
										// Kind 0 winds up to step 1, then plays sequenceD while
										// swinging. Pinning stateTimer at 1 keeps the %20 trigger
										// below from firing mid-swing.
										if (phaseCounterD[idx] < 1) {
											phaseCounterD[idx]++;
										} else if (swinging[idx]) {
											if (phaseCounterD[idx] < sequenceD.length - 1) {
												phaseCounterD[idx]++;
												stateTimer[idx] = 1;
												if (phaseCounterD[idx] >= sequenceD.length - 1) {
													swinging[idx] = false;
													phaseCounterD[idx] = 0;
												}
											}
										}
									}
									// When Combat.state is -1, the saved state comes back but
									// previousState is kept, so a later alert does not overwrite
									// it.
									if (Combat.state == -1 && previousState[idx] != -1) {
										entityState[idx] = previousState[idx];
									} else if (Combat.state != 3) {
										// Attack triggers. Each one resets the cadence counters to
										// 1 and rewinds the wind-ups. Kind 1 triggers every 50th
										// tick, and only when at least 49152 away on both axes.
										if (entityType[idx] == 1 && stateTimer[idx] % 50 == 0) {
											int minRange = 49152;
											if (distX >= minRange && distY >= minRange) {
												spawnPending[idx] = true;
												stateTimer[idx] = 1;
												stateTimer2[idx] = 1;
												phaseCounterA[idx] = 0;
												phaseCounterB[idx] = 0;
											}
										} else if (entityType[idx] == 2 && rangedMode[idx] && stateTimer[idx]
												% 48 == 0) {
											if (!charging[idx]) {
												spawnPending[idx] = true;
												stateTimer[idx] = 1;
												stateTimer2[idx] = 1;
												phaseCounterA[idx] = 0;
												phaseCounterB[idx] = 0;
												phaseCounterC[idx] = 0;
											}
										} else if (entityType[idx] == 2 && !rangedMode[idx]
												&& stateTimer2[idx] % 87 == 0) {
											if (!enraged[idx]) {
												if (targetDirection[idx] != facing[idx]) {
													targetDirection[idx] = facing[idx];
												}
												spawnPending[idx] = true;
												stateTimer[idx] = 1;
												stateTimer2[idx] = 1;
												phaseCounterA[idx] = 0;
												phaseCounterB[idx] = 0;
												phaseCounterC[idx] = 0;
											}
										} else if (entityType[idx] == 0 && stateTimer[idx] % 20 == 0
												&& !swinging[idx]
												&& Math.abs(PhysicsBodies.posX[body] - PhysicsBodies.posX[0]) <= (PhysicsBodies.radius[0] << 1)
														+ PhysicsBodies.radius[body]
												&& Math.abs(PhysicsBodies.posY[body] - PhysicsBodies.posY[0]) <= (PhysicsBodies.radius[0] << 1)
														+ PhysicsBodies.radius[body]) {
											spawnPending[idx] = true;
											stateTimer[idx] = 1;
											stateTimer2[idx] = 1;
											phaseCounterA[idx] = 0;
											phaseCounterB[idx] = 0;
										}
										// Kind 1 releases projectile 100 once phaseCounterA climbs
										// back to 4, four think ticks after the trigger. Both ends
										// are raised by 90000 on z.
										if (spawnPending[idx] && entityType[idx] == 1) {
											if (phaseCounterA[idx] >= 4) {
												spawnPending[idx] = false;
												Effects.playArrowSound();
												Projectiles.spawn(100, body, PhysicsBodies.posX[body],
														PhysicsBodies.posY[body],
														PhysicsBodies.posZ[body] + 90000, PhysicsBodies.posX[0],
														PhysicsBodies.posY[0], PhysicsBodies.posZ[0] + 90000);
											}
										} else if (spawnPending[idx] && entityType[idx] == 2) {
											// Kind 2 ranged releases three 102 projectiles, aimed
											// at body 0 and 32768 to either side on x, then plays
											// its charging sequence.
											if (rangedMode[idx]) {
												if (phaseCounterC[idx] >= 3) {
													spawnPending[idx] = false;
													charging[idx] = true;
													enraged[idx] = false;
													Projectiles.spawn(102, body, PhysicsBodies.posX[body],
															PhysicsBodies.posY[body],
															PhysicsBodies.posZ[body] + 90000, PhysicsBodies.posX[0],
															PhysicsBodies.posY[0], PhysicsBodies.posZ[0] + 90000);
													Projectiles.spawn(102, body, PhysicsBodies.posX[body],
															PhysicsBodies.posY[body],
															PhysicsBodies.posZ[body] + 90000, PhysicsBodies.posX[0] - 32768,
															PhysicsBodies.posY[0], PhysicsBodies.posZ[0] + 90000);
													Projectiles.spawn(102, body, PhysicsBodies.posX[body],
															PhysicsBodies.posY[body],
															PhysicsBodies.posZ[body] + 90000, PhysicsBodies.posX[0] + 32768,
															PhysicsBodies.posY[0], PhysicsBodies.posZ[0] + 90000);
												}
											} else if (phaseCounterB[idx] >= 5) {
												spawnPending[idx] = false;
												charging[idx] = false;
												enraged[idx] = true;
												Projectiles.spawn(7, body, PhysicsBodies.posX[body], PhysicsBodies.posY[body],
														PhysicsBodies.posZ[body] + 90000, PhysicsBodies.posX[0],
														PhysicsBodies.posY[0], PhysicsBodies.posZ[0] + 90000);
											}
										} else if (spawnPending[idx] && entityType[idx] == 0) {
											if (phaseCounterD[idx] >= 1) {
												spawnPending[idx] = false;
												swinging[idx] = true;
												Effects.playSwordSound();
												Projectiles.spawn(101, body, PhysicsBodies.posX[body],
														PhysicsBodies.posY[body],
														PhysicsBodies.posZ[body] + 90000, PhysicsBodies.posX[0],
														PhysicsBodies.posY[0], PhysicsBodies.posZ[0] + 90000);
												Projectiles.spawn(101, body, PhysicsBodies.posX[body],
														PhysicsBodies.posY[body],
														PhysicsBodies.posZ[body] + 90000, PhysicsBodies.posX[0] - 32768,
														PhysicsBodies.posY[0], PhysicsBodies.posZ[0] + 90000);
												Projectiles.spawn(101, body, PhysicsBodies.posX[body],
														PhysicsBodies.posY[body],
														PhysicsBodies.posZ[body] + 90000, PhysicsBodies.posX[0] + 32768,
														PhysicsBodies.posY[0], PhysicsBodies.posZ[0] + 90000);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		tickCount++;
	}

	/**
	 * Alerts the slot. The previous state is saved only when not already in state 6, so repeat
	 * calls keep the original. Stealth and any target are cleared, and fireSlot is queued when
	 * set.
	 */
	public static void enterAttack(int idx) {
		if (entityState[idx] != 6) {
			previousState[idx] = entityState[idx];
		}
		entityState[idx] = 6;
		aggressive[idx] = true;
		Combat.stealth = false;
		hasTarget[idx] = false;
		if (fireSlot[idx] > 0) {
			ScriptRunner.queueScriptSlot(fireSlot[idx] & 127);
		}
	}

	/**
	 * Queues the drawing of every alive enemy at its projected screen position, with depth posX +
	 * posY. It also counts down dying enemies once per call, so the change to a corpse depends on
	 * how often this runs.
	 */
	public static void renderEntities() {
		int sprite = 0;
		for (int idx = 0; idx < entityIds.length; idx++) {
			int body = entityIds[idx];
			if (PhysicsBodies.alive[body]) {
				int sx = IsoMath.projectX(PhysicsBodies.posX[body], PhysicsBodies.posY[body]) - Camera.screenX;
				int sy = IsoMath.projectY(PhysicsBodies.posX[body], PhysicsBodies.posY[body],
						PhysicsBodies.posZ[body] - PhysicsBodies.radius[body]) - Camera.screenY;
				// Sprite 5 is drawn at ground level (z 0) under active, living enemies.
				if (PhysicsBodies.active[body] && entityState[idx] != -1 && entityState[idx] != -2) {
					HudSprites.drawClipped(5, IsoMath.projectX(PhysicsBodies.posX[body], PhysicsBodies.posY[body]) - Camera.screenX,
							IsoMath.projectY(PhysicsBodies.posX[body], PhysicsBodies.posY[body], 0) - Camera.screenY);
				}
				if (entityState[idx] == -2) {
					if (lockSlot[idx] > 0) {
						SpriteCache.drawSprite(931, sx, sy);
					}
				}
				if (dying[idx]) {
					deathTimer[idx]--;
					if (deathTimer[idx] <= 0) {
						entityState[idx] = (short) -2;
						dying[idx] = false;
						// The slot becomes a corpse and skips drawing for this call.
						continue;
					}
				}
				if (entityState[idx] != -2) {
					if (entityState[idx] == -1) {
						boolean isVisibleFrame = true;
						// After the last dying frame, only one render call in three draws the
						// sprite, which makes it blink.
						if (deathTimer[idx] > 0 && dyingStep[idx] >= deathFrames.length - 1 && Input.frameCount % 3 != 0) {
							isVisibleFrame = false;
						}
						if (isVisibleFrame) {
							if (entityType[idx] == 0) {
								Projectiles2.enqueue(kind0DyingSprites[targetDirection[idx]][deathFrames[dyingStep[idx]]], sx, sy,
										PhysicsBodies.posX[body] + PhysicsBodies.posY[body], 0, 2);
							} else if (entityType[idx] == 2) {
								Projectiles2.enqueue(kind2DyingSprites[targetDirection[idx]][deathFrames[dyingStep[idx]]], sx, sy,
										PhysicsBodies.posX[body] + PhysicsBodies.posY[body], 0, 2);
							} else {
								Projectiles2.enqueue(kind1DyingSprites[targetDirection[idx]][deathFrames[dyingStep[idx]]], sx, sy,
										PhysicsBodies.posX[body] + PhysicsBodies.posY[body], 0, 2);
							}
						}
					} else if (PhysicsBodies.active[body]) {
						if (Combat.stealth && entityState[idx] != 6) {
							SpriteCache.drawSprite(stealthSpriteIds[targetDirection[idx]], sx, sy);
						}
						// Attack sequences win in state 6. Otherwise the walk frame comes from
						// frameIndexMap[walkCycle]. A kind 2 in state 6 that is neither
						// enraged-melee nor calm-ranged falls through to its walk frames.
						if (entityType[idx] == 1 && entityState[idx] == 6) {
							sprite = kind1AttackSprites[targetDirection[idx]][sequenceA[phaseCounterA[idx]]];
						} else if (entityType[idx] == 0 && entityState[idx] == 6) {
							sprite = kind0AttackSprites[targetDirection[idx]][sequenceD[phaseCounterD[idx]]];
						} else if (entityType[idx] == 2 && enraged[idx] && !rangedMode[idx]
								&& entityState[idx] == 6) {
							sprite = kind2AttackSprites[targetDirection[idx]][sequenceB[phaseCounterB[idx]]];
						} else if (entityType[idx] == 2 && !enraged[idx] && rangedMode[idx]
								&& entityState[idx] == 6) {
							sprite = kind2AttackSprites[targetDirection[idx]][sequenceC[phaseCounterC[idx]]];
						} else if (entityType[idx] == 0) {
							sprite = kind0WalkSprites[targetDirection[idx]][frameIndexMap[walkCycle[idx]]];
						} else if (entityType[idx] == 1) {
							sprite = kind1WalkSprites[targetDirection[idx]][frameIndexMap[walkCycle[idx]]];
						} else if (entityType[idx] == 2) {
							sprite = kind2WalkSprites[targetDirection[idx]][frameIndexMap[walkCycle[idx]]];
						}
						// The alert marker is drawn 45 pixels above the enemy.
						if (aggressive[idx] && hitFlash[idx]) {
							if (damaged[idx]) {
								Projectiles2.enqueue(930, sx, sy - 45, -1, 0, -1);
							} else {
								Projectiles2.enqueue(929, sx, sy - 45, -1, 0, -1);
							}
						}
						if (isMoving[idx]) {
							Combat.drawGuard(sx, sy, targetDirection[idx], PhysicsBodies.posX[body] + PhysicsBodies.posY[body]);
						} else {
							Combat.drawAim(sx, sy, targetDirection[idx], walkCycle[idx],
									PhysicsBodies.posX[body] + PhysicsBodies.posY[body]);
						}
						// The displayed health is passed only while it is still easing toward
						// health. Otherwise 0 is passed.
						if (health[idx] == maxHealth[idx]) {
							Projectiles2.enqueue(sprite, sx, sy, PhysicsBodies.posX[body] + PhysicsBodies.posY[body] + 1, 0, 2);
						} else {
							Projectiles2.enqueue(sprite, sx, sy, PhysicsBodies.posX[body] + PhysicsBodies.posY[body] + 1, maxHealth[idx], 2);
						}
						// Lock-on ring for the locked target, with radii in 16.16. A ratio of 0.5
						// gives 64 - 4 - 12 = 48, drawn at 42 pixels. The ring blinks red once
						// the charge reaches full and is green below it.
						if (Combat.charge > 0 && body == SlotTargeting.lockedTarget && SlotTargeting.selectedSlot != 4) {
							int ratio = FixedMath.divFixed(Combat.charge << 16, Projectiles.fullCharge[0] << 16);
							int radius = 4194304 - 262144 - FixedMath.mulFixed(ratio, 1572864);
							if (Combat.charge >= Projectiles.fullCharge[0]) {
								Screen.setColorRgb(255, 0, 0);
								if (Input.blinkState) {
									Screen.drawCircle(sx, sy - SpriteCache.height[sprite] + 4, (radius >> 16) - 6);
								}
							} else {
								Screen.setColorRgb(0, 255, 0);
								Screen.drawCircle(sx, sy - SpriteCache.height[sprite] + 4, (radius >> 16) - 6);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the slot hit, or -1 for bodies outside the pool. Damage is scaled by level:
	 * levelIndex / 3 capped at 2 gives ×3 for levels 0..2, ×2 for 3..5 and ×1 from 6. For example,
	 * 100 at level 4 removes 200. Any hit alerts the enemy.
	 */
	public static int applyDamage(int bodyId, int amount, int kind) {
		int slot = indexOf(bodyId);
		if (slot < 0) {
			return -1;
		}
		if (kind == 7) {
			// Hits of kind 7 also lift the body by 36864 on z.
			PhysicsBodies.posZ[bodyId] += 36864;
		}
		int multiplier = 3 - Math.min(InputState.levelIndex / 3, 2);
		health[slot] = (short) (health[slot] - amount * multiplier);
		if (entityState[slot] != 6) {
			previousState[slot] = entityState[slot];
			entityState[slot] = 6;
			aggressive[slot] = true;
		}
		// At zero or below, the enemy starts dying, health is clamped to 0, flag bits 0x402 are
		// cleared and lock-on is dropped. Only a surviving hit ends stealth.
		if (health[slot] <= 0) {
			Effects.triggerBodyImpact();
			entityState[slot] = (short) -1;
			health[slot] = (short) 0;
			PhysicsBodies.flags[bodyId] &= ~0x402;
			if (Combat.lockOn) {
				Combat.lockOn = false;
			}
		} else {
			Effects.triggerHitFeedback();
			Combat.stealth = false;
		}
		return slot;
	}

	/**
	 * Retains the marker sprites and builds each id table only while it is null, so repeat calls
	 * keep the existing tables. The ids are contiguous blocks: for example, kind1WalkSprites[2][3]
	 * = 553 + 16 + 3 = 572 and kind2AttackSprites[1][0] = 841 + 11 = 852. The walk tables of kinds
	 * 1, 0 and 2 cover 553..744, the attack tables of kinds 1 and 0 745..840, that of kind 2
	 * 841..928, and the dying tables 932..1027.
	 */
	public static void loadSprites() {
		SpriteCache.retain(929);
		SpriteCache.retain(930);
		SpriteCache.retainRange(931, 1);
		if (kind1WalkSprites == null) {
			kind1WalkSprites = new int[8][8];
			for (int dir = 0; dir < 8; dir++) {
				for (int frame = 0; frame < 8; frame++) {
					kind1WalkSprites[dir][frame] = 553 + (dir << 3) + frame;
					SpriteCache.retain(kind1WalkSprites[dir][frame]);
				}
			}
		}
		if (kind0WalkSprites == null) {
			kind0WalkSprites = new int[8][8];
			for (int dir = 0; dir < 8; dir++) {
				for (int frame = 0; frame < 8; frame++) {
					kind0WalkSprites[dir][frame] = 617 + (dir << 3) + frame;
					SpriteCache.retain(kind0WalkSprites[dir][frame]);
				}
			}
		}
		if (kind2WalkSprites == null) {
			kind2WalkSprites = new int[8][8];
			for (int dir = 0; dir < 8; dir++) {
				for (int frame = 0; frame < 8; frame++) {
					kind2WalkSprites[dir][frame] = 681 + (dir << 3) + frame;
					SpriteCache.retain(kind2WalkSprites[dir][frame]);
				}
			}
		}
		if (kind1AttackSprites == null) {
			kind1AttackSprites = new int[8][6];
			for (int dir = 0; dir < 8; dir++) {
				for (int frame = 0; frame < 6; frame++) {
					kind1AttackSprites[dir][frame] = 745 + dir * 6 + frame;
					SpriteCache.retain(kind1AttackSprites[dir][frame]);
				}
			}
		}
		if (kind2AttackSprites == null) {
			kind2AttackSprites = new int[8][11];
			for (int dir = 0; dir < 8; dir++) {
				for (int frame = 0; frame < 11; frame++) {
					kind2AttackSprites[dir][frame] = 841 + dir * 11 + frame;
					SpriteCache.retain(kind2AttackSprites[dir][frame]);
				}
			}
		}
		if (kind0AttackSprites == null) {
			kind0AttackSprites = new int[8][6];
			for (int dir = 0; dir < 8; dir++) {
				for (int frame = 0; frame < 6; frame++) {
					kind0AttackSprites[dir][frame] = 793 + dir * 6 + frame;
					SpriteCache.retain(kind0AttackSprites[dir][frame]);
				}
			}
		}
		if (kind1DyingSprites == null) {
			kind1DyingSprites = new int[8][4];
			for (int dir = 0; dir < 8; dir++) {
				for (int frame = 0; frame < 4; frame++) {
					kind1DyingSprites[dir][frame] = 932 + (dir << 2) + frame;
					SpriteCache.retain(kind1DyingSprites[dir][frame]);
				}
			}
		}
		if (kind0DyingSprites == null) {
			kind0DyingSprites = new int[8][4];
			for (int dir = 0; dir < 8; dir++) {
				for (int frame = 0; frame < 4; frame++) {
					kind0DyingSprites[dir][frame] = 964 + (dir << 2) + frame;
					SpriteCache.retain(kind0DyingSprites[dir][frame]);
				}
			}
		}
		if (kind2DyingSprites == null) {
			kind2DyingSprites = new int[8][4];
			for (int dir = 0; dir < 8; dir++) {
				for (int frame = 0; frame < 4; frame++) {
					kind2DyingSprites[dir][frame] = 996 + (dir << 2) + frame;
					SpriteCache.retain(kind2DyingSprites[dir][frame]);
				}
			}
		}
		if (stealthSpriteIds == null) {
			stealthSpriteIds = new int[8];
			for (int dir = 0; dir < 8; dir++) {
				stealthSpriteIds[dir] = dir + 545;
				SpriteCache.retain(stealthSpriteIds[dir]);
			}
		}
	}

	/**
	 * Releases the sprite id blocks and nulls the tables, so the next loadSprites rebuilds them
	 * and retains them again.
	 */
	public static void unloadSprites() {
		SpriteCache.releaseRange(553, 378);
		SpriteCache.releaseRange(932, 96);
		SpriteCache.release(931);
		kind0AttackSprites = kind2AttackSprites = kind1AttackSprites = kind2DyingSprites = kind0DyingSprites = kind1DyingSprites = kind2WalkSprites = kind0WalkSprites = kind1WalkSprites = null;
	}

	/**
	 * Base detection distance per axis. Outside state 6 it is also the distance beyond which body
	 * 0 is lost.
	 */
	private static int engageRange = 233472;
	/**
	 * Ticks an alert lasts before the enemy starts fleeing.
	 */
	private static int aggroLimit = 100;

	// Maps a physics body id to its slot in this pool, or -1 if it is not an enemy.
	public static int indexOf(int bodyId) {
		int result = 0;
		// Valid ids run from 5 to 5 + wave - 1. With a wave of 3, bodies 5..7 map to slots 0..2
		// and body 8 gives -1. Needs spawnWave to have allocated entityIds.
		if (bodyId >= idOffset && bodyId < idOffset + entityIds.length) {
			result = bodyId - idOffset;
		} else {
			result = -1;
		}
		return result;
	}
}
