/*
 * Keeps the player body, slot 0 of PhysicsBodies, in step with input, health, target lock and
 * animation through shared static fields. reset must run first, since it allocates the direction
 * tables and effect pools, and loadSprites must run before render, which indexes the sprite grids
 * it builds. Each tick, update reads keys through readInput, manages locking and firing with
 * SlotTargeting using distance thresholds, and drives the state machine held in state. render then
 * projects the body to screen and enqueues the sprites for the current state into Projectiles2.
 */
package unnamed;

public final class Combat {
	/**
	 * health starts at 2500 and is lowered here only by applyDamage, which clamps it at 0.
	 * displayHealth eases toward it once per update via MovementHelper.stepToward. Both are cast
	 * to short there, which holds for values up to 32767.
	 */
	public static int health = 2500;
	public static int displayHealth = 2500;
	/**
	 * Set by applyDamage on every accepted hit, even one fully absorbed; nothing in this class
	 * clears it.
	 */
	public static boolean damageFlag = false;
	public static boolean reloading = false;
	/**
	 * posZ recorded by readInput when a fall starts; on landing, the drop spawnY minus posZ picks
	 * the fall damage.
	 */
	private static int spawnY;
	public static boolean lockOn = false;
	/**
	 * Shared by both distance checks in update. Since it is post-incremented and compared with >
	 * 4, a check runs when it was 5, so once every sixth increment, and then it goes back to 0.
	 */
	private static int lockTimer = 0;
	/**
	 * Frame tables map an animation step to a column of a sprite grid. A value repeated twice
	 * holds that column for two steps, so walkFrames shows 8 columns over 16 steps.
	 */
	private static int[] idleFrames = {0,1,1,2,1,1};
	private static int[] zeroFrames = {0,0,0,0,0,0};
	private static int[] walkFrames = {0,0,1,1,2,2,3,3,4,4,5,5,6,6,7,7};
	private static int[] attackFrames = {0,1,2,3,3,3,4,5,5};
	private static int[] reloadFrames = {1,1,0,0,1,2,3,4,5,5,2,1};
	/**
	 * Same length as walkFrames, so update advances one aimIndex for both and render reads
	 * walkFrames and aimFrames with it.
	 */
	public static final int[] aimFrames = {0,0,1,1,2,2,3,3,4,4,5,5,6,6,7,7};
	/**
	 * Read with hitIndex when drawing deathSprites after the state 3 frames have finished.
	 */
	private static int[] dashFrames = {0,0,1,1,2,2,3,3,4,4,5,5,6,6,7,7};

	/**
	 * Counts ticks spent without moving or without a direction key; render treats 8 or more as
	 * standing. reset sets it to 7, so if the body does not move, the first tick reaches 8 and, in
	 * state 0, shows the hit effect once.
	 */
	public static int idleTicks = 0;
	/**
	 * Grows only while idle in state 0 without a lock, and wraps at idleFrames.length * 24 = 144.
	 */
	private static int idleCounter = 0;

	/**
	 * Sprite id grids from TileIds.createGrid, indexed [direction 0..7][frame column]. They are
	 * null until loadSprites runs and again after unloadSprites.
	 */
	private static int[][] idleSprites;
	private static int[][] guardSprites;

	/**
	 * -1 after health reaches 0, 0 for normal control, 1 after a fall starts, 2 during recoil, and
	 * 3 while isBlocked holds at the body's position. update has no case for 2, so render alone
	 * advances recoil.
	 */
	public static int state;
	/**
	 * Set when state 3 is entered, so render restarts the deathFrames sequence at 0.
	 */
	private static boolean restartPending;
	private static int[][] walkSprites;
	private static int[][] shootSprites;
	private static int[][] attackSprites;
	private static int[][] reloadSprites;
	private static int[][] deathSprites;
	/**
	 * Four consecutive ids from 1418. The hit effect uses them for two render calls per id, and
	 * the spark pool uses them as its frames.
	 */
	private static int[] hitEffectIds;
	private static int hitEffectStep;
	private static boolean showHitEffect = false;
	private static int[] muzzleIds;
	private static int[] chargeIds;
	/**
	 * Makes the mission_failed.bms script load only once per reset.
	 */
	private static boolean missionFailed;
	private static int[] failFrames = {0,0,1,1,2,2,3,3,4,4,5,5,6,6};
	/**
	 * 22 steps; state 2 returns to 0 after the last one is drawn.
	 */
	private static int[] recoilFrames = {0,1,2,2,3,3,4,4,5,5,5,5,5,5,4,4,3,3,2,2,1,0};
	private static int[] deathFrames = {0,1,2,3,4,5};
	private static int deathFrame = 0;
	/**
	 * Played after leaving state 3. A cycleStep equal to its length means no turn is running,
	 * which is why reset sets it that way.
	 */
	private static int[] turnFrames = {5,4,3,3,3,3,2,1,0};
	public static final int[] hitFrames = {0,0,1,1,2,2,3,3,4,4,5,5,6,6};
	/**
	 * Four-slot pools where a timer of -1 marks a free slot. reset allocates them, so addEffect
	 * and addSpark need reset to have run first.
	 */
	private static int[] effectTimers;
	private static int[] effectX;
	private static int[] effectY;
	private static int[] sparkTimers;
	private static int[] sparkX;
	private static int[] sparkY;
	/**
	 * Per-facing step vectors that readInput writes into prevX/prevY. Each aimDx/aimDy entry is
	 * about 0.646 of the matching dirDx/dirDy entry (4430/6860, 6202/9604), and the aim set is
	 * used in stealth and in state 3.
	 */
	private static int[] dirDx;
	private static int[] dirDy;
	private static int[] aimDx;
	private static int[] aimDy;

	/**
	 * attackIndex plays the animation for slots other than 4, and reloadIndex plays it for slot 4.
	 * render reads them as step indices into attackFrames and reloadFrames.
	 */
	private static int recoilIndex;
	private static int failIndex;
	private static int chargeIndex;
	private static int aimIndex;
	private static int attackIndex;
	private static int reloadIndex;
	/**
	 * Index 0..7 into the direction tables and sprite grid rows. renderFacing is what render last
	 * drew, either the facing or the direction to the locked target, and update copies it back
	 * into facing when an attack ends.
	 */
	public static int facing;
	public static int renderFacing;

	/**
	 * Set when key 1 is released with no target; update fires once at the wind-up threshold and
	 * then clears it.
	 */
	private static boolean stopPending;
	public static boolean stealth;
	public static boolean paused;
	// -1 normally, 1 when a prompt is pending; 1 or 5 shows the prompt icon above the player
	private static int promptState;
	/**
	 * hitIndex steps through dashFrames while the body moves.
	 */
	private static int hitIndex;

	/**
	 * waitingReset is set on leaving state 3 and makes render restart the turnFrames sequence at
	 * cycleStep 0.
	 */
	private static boolean waitingReset;
	private static int cycleStep;

	/**
	 * Recomputed at the top of every render: screenX and screenY at ground level, and screenBodyY
	 * at height posZ - radius.
	 */
	private static int screenX;
	private static int screenY;
	private static int screenBodyY;

	/**
	 * -1 when key 1 is not held, 0 on press, then it grows each held tick. lastCharge follows it
	 * while held and keeps the value reached at a release with a locked target.
	 */
	public static int charge = -1;
	public static int lastCharge = 0;
	/**
	 * Counts down once per readInput; a release with no target only sets stopPending after it has
	 * reached 0.
	 */
	private static int targetCooldown = 12;

	/**
	 * Restores combat state for a new run without touching health or the sprite grids. The four
	 * direction tables are allocated once and refilled on each call, while the effect and spark
	 * pools are reallocated with every slot free. Facing starts at 0, or at 2 when the body's posZ
	 * exceeds its radius plus 65536. Last, it resets SlotTargeting.
	 */
	public static void reset() {
		if (dirDx == null){
			dirDx = new int[8];
		}
		dirDx[0]=6860;
		dirDx[1]=0;
		dirDx[2]=-9604;
		dirDx[3]=-9604;
		dirDx[4]=-6860;
		dirDx[5]=0;
		dirDx[6]=9604;
		dirDx[7]=9604;
		if (dirDy == null){
			dirDy = new int[8];
		}
		dirDy[0]=-6860;
		dirDy[1]=-9604;
		dirDy[2]=-9604;
		dirDy[3]=0;
		dirDy[4]=6860;
		dirDy[5]=9604;
		dirDy[6]=9604;
		dirDy[7]=0;
		if (aimDx == null){
			aimDx = new int[8];
		}
		aimDx[0]=4430;
		aimDx[1]=0;
		aimDx[2]=-6202;
		aimDx[3]=-6202;
		aimDx[4]=-4430;
		aimDx[5]=0;
		aimDx[6]=6202;
		aimDx[7]=6202;
		if (aimDy == null){
			aimDy = new int[8];
		}
		aimDy[0]=-4430;
		aimDy[1]=-6202;
		aimDy[2]=-6202;
		aimDy[3]=0;
		aimDy[4]=4430;
		aimDy[5]=6202;
		aimDy[6]=6202;
		aimDy[7]=0;
		missionFailed = false;
		lockOn = false;
		lockTimer = 0;
		state = 0;
		failIndex = 0;
		chargeIndex = 0;
		aimIndex = 0;
		attackIndex = 0;
		reloadIndex = 0;
		stopPending = false;

		facing = 0;
		idleTicks = 7;
		paused = false;
		showHitEffect = false;
		hitEffectStep = 0;
		stealth = false;
		restartPending = false;
		deathFrame = 0;
		hitIndex = 0;
		effectTimers = new int[4];
		effectX = new int[4];
		effectY = new int[4];
		for (int i = 0; i < 4; i++) {
			effectTimers[i] = -1;
			effectX[i] = -1;
			effectY[i] = -1;
		}
		sparkTimers = new int[4];
		sparkX = new int[4];
		sparkY = new int[4];
		for (int i = 0; i < 4; i++) {
			sparkTimers[i] = -1;
			sparkX[i] = -1;
			sparkY[i] = -1;
		}
		waitingReset = false;
		// Marks the turn animation as finished, so render does not play it right after reset.
		cycleStep = turnFrames.length;

		if (PhysicsBodies.posZ[0] > PhysicsBodies.radius[0] + 65536) {
			facing = 2;
		}

		SlotTargeting.reset();
	}

	/**
	 * Ignored when body 0 is inactive or in state 3. Health drops only when
	 * StateManager.currentState is 2, by damage minus the upgrade bonus for persistentCounters[7],
	 * floored at 0: damage 300 with bonus 100 removes 200. damageFlag and stealth change
	 * regardless. If health is then 0 or below, it triggers the impact effect and a 170 vibration,
	 * sets state -1, and skips triggerHitFeedback.
	 */
	public static void applyDamage(int damage) {
		if (!PhysicsBodies.active[0]) {
			return;
		}
		if (state == 3) {
			return;
		}
		if (StateManager.currentState == 2) {
			int reduction = damage - ScriptRunner.upgradeBonuses[ScriptRunner.persistentCounters[7]];
			if (reduction <= 0) {
				reduction = 0;
			}
			health -= reduction;
		}

		damageFlag = true;
		stealth = false;

		if (health <= 0) {
			health = 0;
			Effects.triggerBodyImpact();
			SoundPlayer.vibrate(170);
			state = -1;
			return;
		}
		Effects.triggerHitFeedback();
	}

	/**
	 * The ranges at the top are retained on every call. The muzzle and charge ids are retained
	 * only when their arrays are created, and each grid is built only when it is null, so repeat
	 * calls keep the existing arrays.
	 */
	public static void loadSprites() {
		if (hitEffectIds == null) {
			hitEffectIds = new int[4];
			for (int i = 0; i < 4; i++) {
				hitEffectIds[i] = 1418 + i;
			}
		}
		SpriteCache.retainRange(1418, 4);
		SpriteCache.retainRange(1029, 7);
		SpriteCache.retain(1028);

		SpriteCache.retainRange(1358, 60);
		SpriteCache.retainRange(1457, 3);
		if (muzzleIds == null) {
			muzzleIds = new int[2];
			for (int i = 0; i < 1; i++) {
				muzzleIds[i] = 1324;
			}
			SpriteCache.retainRange(1324, 1);
		}
		if (chargeIds == null) {
			chargeIds = new int[2];
			for (int i = 0; i < 1; i++) {
				chargeIds[i] = 1325;
			}
			SpriteCache.retainRange(1325, 1);
		}
		if (idleSprites == null) {
			idleSprites = TileIds.createGrid(8, 3, 1326);
		}
		if (guardSprites == null) {
			guardSprites = TileIds.createGrid(8, 1, 1350);
		}
		if (shootSprites == null) {
			shootSprites = TileIds.createGrid(8, 8, 1036);
		}
		if (walkSprites == null) {
			walkSprites = TileIds.createGrid(8, 8, 1100);
		}
		if (attackSprites == null) {
			attackSprites = TileIds.createGrid(8, 6, 1212);
		}
		if (reloadSprites == null) {
			reloadSprites = TileIds.createGrid(8, 6, 1164);
		}
		if (deathSprites == null) {
			deathSprites = TileIds.createGrid(8, 8, 1260);
		}
	}

	/**
	 * Releases the retained ranges and nulls every array loadSprites fills, so the next
	 * loadSprites rebuilds them; render must not run between the two.
	 */
	public static void unloadSprites() {
		SpriteCache.releaseRange(1028, 1);
		SpriteCache.releaseRange(1036, 224);
		SpriteCache.releaseRange(1418, 4);
		SpriteCache.releaseRange(1358, 60);
		SpriteCache.releaseRange(1324, 2);
		SpriteCache.releaseRange(1326, 32);
		SpriteCache.releaseRange(1260, 64);
		SpriteCache.releaseRange(1029, 7);
		SpriteCache.releaseRange(1457, 3);
		walkSprites = null;
		shootSprites = null;
		attackSprites = null;
		reloadSprites = null;
		muzzleIds = null;
		chargeIds = null;
		hitEffectIds = null;
		deathSprites = null;
		idleSprites = null;
		guardSprites = null;
	}

	/**
	 * Runs only while body 0 is active. The steps run in this order: one-shot flags from Delay are
	 * consumed first, then slot and lock upkeep, the state switch, soft keys and animation index
	 * advances, and finally the stealth toggle, which returns early and skips the idle counter
	 * step.
	 */
	public static void update() {
		if (!PhysicsBodies.active[0]) {
			return;
		}
		// The prompt flag is cleared here every tick, so the icon shows only on ticks where
		// Delay.showPrompt was set.
		promptState = -1;

		if (Delay.showPrompt) {
			promptState = 1;
		}
		Delay.showPrompt = false;
		if (Delay.readyPending) {
			CombatHandler.ready = true;
		}
		Delay.readyPending = false;
		if (displayHealth != health) {
			displayHealth = MovementHelper.stepToward((short)displayHealth, (short)health);
		}
		// With no target and no reload, slot 4 gives way to the previous slot unless paused or
		// stealthed. In stealth, slots 0 to 2 are swapped for slot 4 instead.
		if (!SlotTargeting.isReloading() && SlotTargeting.lockedTarget == -1
			&& SlotTargeting.selectedSlot == 4 && !paused && !stealth) {
			lockOn = false;
			SlotTargeting.selectPrevSlot();
		}
		if (!SlotTargeting.isReloading() && SlotTargeting.lockedTarget == -1 && stealth && (SlotTargeting.selectedSlot == 0 || SlotTargeting.selectedSlot == 1 || SlotTargeting.selectedSlot == 2)) {
			SlotTargeting.selectedSlot = 4;
		}

		// Distance and facing check on a locked target, run every sixth tick through lockTimer.
		if (SlotTargeting.locked && SlotTargeting.lockedTarget != -1 && lockTimer++ > 4) {
			lockTimer = 0;
			int dx = PhysicsBodies.posX[0] - PhysicsBodies.posX[SlotTargeting.lockedTarget];
			int dy = PhysicsBodies.posY[0] - PhysicsBodies.posY[SlotTargeting.lockedTarget];
			int dist = FixedMath.hypot2D(dx, dy, (PhysicsBodies.radius[0] + PhysicsBodies.radius[SlotTargeting.lockedTarget]) * 5);
			// flip is set when the facing points the other way from the target. With dx and dy
			// taken as player minus target, that is facing 4 with dx > 0, facing 0 with dx < 0,
			// facing 2 with dy < 0, or facing 6 with dy > 0.
			int flip = 0;
			if(facing == 4 && dx > 0){
				flip = 1;
			}else if(facing == 0 && dx < 0){
				flip = 1;
			}
			if(facing == 2 && dy < 0){
				flip = 1;
			}
			else if(facing == 6 && dy > 0){
				flip = 1;
			}
			// Beyond 262144, or on a flip, the lock is dropped and the slot goes back to the
			// previous one, or to 4 when paused or stealthed.
			if(((dist > 262144) && (lockOn ||SlotTargeting.locked)) || flip != 0){
				lockOn = false;
				SlotTargeting.locked = false;
				SlotTargeting.lockedTarget = -1;
				trySwitchFacing();
				if(!paused && !stealth){
					SlotTargeting.selectPrevSlot();
				}else{
					SlotTargeting.selectedSlot = 4;
				}
			}
			// Within 149504 the close slot 4 is forced. reloadIndex then starts at
			// Input.frameCount % 4 instead of at 0.
			if(dist <= 149504 && SlotTargeting.selectedSlot != 4 && charge < 0){
				SlotTargeting.selectedSlot = 4;
				reloadIndex = Input.frameCount % 4;
			}else if(dist > 149504 && dist < 262144 && SlotTargeting.selectedSlot == 4 && charge < 0 && !SlotTargeting.isReloading() && !paused && !stealth){
				SlotTargeting.selectPrevSlot();
				attackIndex = 0;
			}
		}
		// Precedence: this reads as (charge == -1 && !lockOn) || lockedTarget == -1.
		if (charge == -1 && !lockOn || SlotTargeting.lockedTarget == -1) {
			// In this branch only a stale lockOn is cleared.
			if (lockOn && SlotTargeting.lockedTarget == -1) {
				lockOn = false;
			}
		} else {
			// Once the animation reaches its last step and no reload runs, it restarts and facing
			// falls back to renderFacing. From step 4 for an attack, or step 1 for slot 4, fire is
			// called on each tick while lockOn holds.
			if (SlotTargeting.selectedSlot != 4) {
				if (attackIndex >= attackFrames.length - 1 && !SlotTargeting.isReloading()) {
					attackIndex = 0;
					lockOn = false;
					facing = renderFacing;
					trySwitchFacing();
				} else if (attackIndex >= 4) {
					if (lockOn) {
						SlotTargeting.fire();
					}
				}
			} else {
				if (reloadIndex >= reloadFrames.length - 1 && !SlotTargeting.isReloading()) {
					reloadIndex = Input.frameCount % 4;
					lockOn = false;
					facing = renderFacing;
					trySwitchFacing();
				} else if (reloadIndex >= 1) {
					if(lockOn){
						SlotTargeting.fire();
					}
				}
			}
			// A second check with a wider release distance of 524288. It shares lockTimer with the
			// check above, so on ticks where both run, the counter advances twice.
			if (lockTimer++ > 4) {
				lockTimer = 0;
				int dist;
				if ((dist = FixedMath.hypot2D(PhysicsBodies.posX[0] - PhysicsBodies.posX[SlotTargeting.lockedTarget], PhysicsBodies.posY[0] - PhysicsBodies.posY[SlotTargeting.lockedTarget], (PhysicsBodies.radius[0] + PhysicsBodies.radius[SlotTargeting.lockedTarget]) * 5)) > 524288 && (lockOn || SlotTargeting.locked) ) {
					lockOn = false;
					SlotTargeting.locked = false;
					trySwitchFacing();
					if(!paused && !stealth){
						SlotTargeting.selectPrevSlot();
					}else{
						SlotTargeting.selectedSlot = 4;
					}
				}else if(dist > 149504 && SlotTargeting.selectedSlot == 4 && (lockOn ||SlotTargeting.locked)){
					lockOn = false;
					SlotTargeting.locked = false;
					if(!paused && !stealth){
						SlotTargeting.selectPrevSlot();
					}else{
						SlotTargeting.selectedSlot = 4;
					}
				}
				if(dist <= 149504 && SlotTargeting.selectedSlot != 4 && charge < 0){
					SlotTargeting.selectedSlot = 4;
					reloadIndex = Input.frameCount % 4;
					lockOn = false;
				}else if(dist > 149504 && dist < 524288 && SlotTargeting.selectedSlot == 4 && charge < 0 && !SlotTargeting.isReloading()){
					if(!paused && !stealth){
						SlotTargeting.selectPrevSlot();
						attackIndex = 0;
					}else{
						SlotTargeting.selectedSlot = 4;
					}
				}
			}
			// The target counts as gone when lockOn has none or its body is inactive. findTarget
			// then picks another, which is adopted only if its flags have bit 0x10; with none
			// found, the lock ends and facing returns to renderFacing.
			if (lockOn && SlotTargeting.lockedTarget == -1 || SlotTargeting.lockedTarget != -1 && !PhysicsBodies.active[SlotTargeting.lockedTarget]) {
				lockOn = false;
				int slot;
				if ((slot = SlotTargeting.findTarget()) == -1) {
					lockOn = false;
					SlotTargeting.locked = false;
					facing = renderFacing;
					trySwitchFacing();
				} else if ((PhysicsBodies.flags[slot] & 0x10) > 0) {
					SlotTargeting.lockedTarget = slot;
				}
			}
		}
		// A press released without a target fires once. The index restarts if its animation had
		// finished, fire is called only if the wind-up threshold is already reached, and the flag
		// is cleared either way.
		if (stopPending && SlotTargeting.lockedTarget == -1) {
			if (SlotTargeting.selectedSlot != 4) {
				if (attackIndex >= attackFrames.length - 1 && !SlotTargeting.isReloading()) {
					attackIndex = 0;
				}
				if (attackIndex >= 4) {
					SlotTargeting.fire();
				}
			} else {
				if (reloadIndex >= reloadFrames.length - 1 && !SlotTargeting.isReloading()) {
					reloadIndex = Input.frameCount % 4;
				}
				if (reloadIndex >= 1) {
					SlotTargeting.fire();
				}
			}
			stopPending = false;
		}

		switch (state) {
			case -1:
				// failIndex++ compares before incrementing, so with 14 failFrames the script loads
				// when it was 13, on the 14th tick. Clamping back to 13 keeps render's
				// failFrames[failIndex] in range.
				if (!missionFailed && failIndex++ >= failFrames.length - 1) {
					failIndex = failFrames.length - 1;
					ScriptRunner.loadScript(new TaggedString("mission_failed.bms"));
					missionFailed = true;
				}
				break;
			case 0:
				readInput();
				SlotTargeting.update();
				// radius * 3 >> 1 parses as (radius * 3) >> 1, so the body must be below 1.5
				// radii: with radius 20000, posZ must be under 30000.
				if (PhysicsBodies.isBlocked(PhysicsBodies.posX[0], PhysicsBodies.posY[0], 4)
					&& PhysicsBodies.posZ[0] < PhysicsBodies.radius[0] * 3 >> 1) {
					restartPending = true;
					stealth = false;
					state = 3;
				}
				break;
			case 1:
				// chargeIndex stops at 1, so render's chargeIndex / 2 stays 0.
				if (chargeIndex < 1) {
					chargeIndex++;
				}
				// On landing, facing is set to 5 and then overridden by any held key that
				// trySwitchFacing checks.
				if (PhysicsBodies.blocking[0]) {
					facing = 5;
					trySwitchFacing();
					state = 0;
					// fall damage grows with the height dropped since the fall started
					for (int i = 5; i >= 1; i--) {
						// Checks from the largest band down and applies only the first match. With
						// radius 10000, a drop of 160000 fails the 250000 and 200000 bands, passes
						// 150000, and deals 300.
						if (spawnY - PhysicsBodies.posZ[0] > i * 5 * PhysicsBodies.radius[0]) {
							applyDamage(i * 100);
							break;
						}
					}
				}
				// The lock is cleared on every falling tick.
				SlotTargeting.locked = false;
				break;
			case 3:
				readInput();
				// Moving off the blocked position sets waitingReset, so render plays the turn
				// sequence.
				if (!PhysicsBodies.isBlocked(PhysicsBodies.posX[0], PhysicsBodies.posY[0], 4)) {
					waitingReset = true;
					state = 0;
				}
				break;
		}
		// Soft keys are read only while health is positive, and both actions are ignored in state
		// -1.
		int btn = -1;
		if (health > 0) {
			btn = SoftKeys.selectSoftKeyOrPress(promptState, 0, false);
		}
		switch (btn) {
			case 0:
				if (state != -1) {
					Input.levelEnding = true;
				}
				break;
			case 1:
				if (state != -1) {
					CombatHandler.awaitingTarget = true;
				}
				break;
		}
		// Advances the wind-up only as far as the fire thresholds used above: attackIndex to 4 and
		// reloadIndex to 1.
		if (charge != -1 || lockOn || stopPending) {
			if (SlotTargeting.selectedSlot != 4) {
				if (attackIndex < 4) {
					attackIndex++;
				}
			} else {
				if (reloadIndex < 1) {
					reloadIndex++;
				}
			}
		}
		// While reloading, the animation plays on past the wind-up and holds on its last step.
		if (SlotTargeting.isReloading()) {
			if (SlotTargeting.selectedSlot != 4) {
				if (++attackIndex >= attackFrames.length) {
					attackIndex = attackFrames.length - 1;
				}
			} else {
				if (++reloadIndex >= reloadFrames.length) {
					reloadIndex = reloadFrames.length - 1;
				}
			}
		}
		// Masking with 0xFFF000 drops the low 12 bits, so moves inside one 4096 block count as
		// standing still: prevX 0x12345 and posX 0x12FFF both give 0x12000.
		if ((PhysicsBodies.prevX[0] & 0xFFF000) == (PhysicsBodies.posX[0] & 0xFFF000) && (PhysicsBodies.prevY[0] & 0xFFF000) == (PhysicsBodies.posY[0] & 0xFFF000)) {
			idleTicks++;
		} else {
			// 2040 is the sum of the eight direction bits, 8 through 1024, that readInput tests.
			// Moving without one held still counts as idle.
			if (!KeyState.isHeld(2040)) {
				idleTicks++;
			} else {
				idleTicks = 0;
			}
			if (stealth) {
				// While stealthed, the walk and dash frames advance only on ticks where
				// Input.frameCount is even, so half as often.
				if (Input.frameCount % 2 == 0 && ++aimIndex >= aimFrames.length) {
					aimIndex = 0;
				}
				if (Input.frameCount % 2 == 0
					&& ++hitIndex >= dashFrames.length) {
					hitIndex = 0;
				}
			} else {
				if (++aimIndex >= aimFrames.length) {
					aimIndex = 0;
				}
				if (++hitIndex >= dashFrames.length) {
					hitIndex = 0;
				}
			}
		}
		if (state != 3) {
			// Key 2 toggles stealth unless ModeSwitch.mode is 1. Returning here skips the idle
			// counter for this tick.
			if (KeyState.isPressed(2) && ModeSwitch.mode != 1) {
				stealth = !stealth;
				return;
			}
		}
		// The idle counter runs only after 8 idle ticks, and 6 idleFrames times 24 wraps it at
		// 144.
		if (!SlotTargeting.locked && state == 0
			&& idleTicks > 8 && ++idleCounter >= idleFrames.length * 24) {
			idleCounter = 0;
		}
	}

	/**
	 * Takes the first free slot of the four; when all four are busy, the effect is dropped. Its
	 * coordinates go to Projectiles2 unchanged, while addSpark's have the camera offset subtracted
	 * at render.
	 */
	public static void addEffect(int x, int y) {
		for (int i = 0; i < effectTimers.length; i++) {
			if (effectTimers[i] == -1) {
				effectTimers[i] = 0;
				effectX[i] = x;
				effectY[i] = y;
				return;
			}
		}
	}

	/**
	 * Uses the same first-free-slot rule as addEffect. Sparks then advance one frame per two
	 * renders.
	 */
	public static void addSpark(int x, int y) {
		for (int i = 0; i < sparkTimers.length; i++) {
			if (sparkTimers[i] == -1) {
				sparkTimers[i] = 0;
				sparkX[i] = x;
				sparkY[i] = y;
				return;
			}
		}
	}

	/**
	 * Draws body 0 for the current state and advances the timers that render drives: hit effect,
	 * effect and spark pools, turn, recoil and the state 3 frames. It reads the sprite grids from
	 * loadSprites and the pools from reset, so both must have run.
	 */
	public static void render() {
		int flags = 0;
		screenX = IsoMath.projectX(PhysicsBodies.posX[0], PhysicsBodies.posY[0]) - Camera.screenX;
		screenY = IsoMath.projectY(PhysicsBodies.posX[0], PhysicsBodies.posY[0], 0) - Camera.screenY;
		screenBodyY = IsoMath.projectY(PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] - PhysicsBodies.radius[0])
			- Camera.screenY;

		// flags goes to the body sprite. It is displayHealth while health is changing, below 200,
		// or when the body idles past 8 ticks, and 0 otherwise.
		if (displayHealth != health || health < 200) {
			flags = displayHealth;
		}

		if (idleTicks > 8) {
			flags = displayHealth;
		}

		if (state != -1 && state != 3) {
			HudSprites.drawClipped(5, screenX, screenY);
		}
		// Each of the four hit effect ids shows for two calls through hitEffectStep >> 1, so the
		// effect lasts 8 renders.
		if (showHitEffect) {
			if (hitEffectStep >= hitEffectIds.length << 1) {
				showHitEffect = false;
				hitEffectStep = 0;
			} else {
				SpriteCache.drawSprite(hitEffectIds[hitEffectStep >> 1], IsoMath.projectX(PhysicsBodies.posX[0], PhysicsBodies.posY[0]) - Camera.screenX - 4, IsoMath.projectY(PhysicsBodies.posX[0], PhysicsBodies.posY[0], 0) - Camera.screenY - 3);
				hitEffectStep++;
			}
		}
		// Effect timers step every render and free their slot once they reach hitFrames.length,
		// which is 14.
		for (int i = 0; i < effectTimers.length; i++) {
			if (effectTimers[i] >= 0) {
				effectTimers[i]++;
			}
			if (effectTimers[i] >= hitFrames.length) {
				effectTimers[i] = -1;
			}
		}
		for (int i = 0; i < effectTimers.length; i++) {
			if (effectTimers[i] != -1 && effectTimers[i] <= hitFrames.length) {
				Projectiles2.enqueue(1029 + hitFrames[effectTimers[i]], effectX[i], effectY[i], -1, 0, -1);
			}
		}
		// Sparks advance only on even Input.frameCount and free their slot at 4.
		for (int i = 0; i < sparkTimers.length; i++) {
			if (sparkTimers[i] >= 0 && Input.frameCount % 2 == 0) {
				sparkTimers[i]++;
			}
			if (sparkTimers[i] >= hitEffectIds.length) {
				sparkTimers[i] = -1;
			}
		}
		for (int i = 0; i < sparkTimers.length; i++) {
			if (sparkTimers[i] != -1 && sparkTimers[i] <= hitEffectIds.length) {
				Projectiles2.enqueue(hitEffectIds[sparkTimers[i]], sparkX[i] - Camera.screenX, sparkY[i] - Camera.screenY, -1, 0, -1);
			}
		}

		// State 0 has three cases: idle for 8 ticks or more draws the standing pose, otherwise a
		// pending or running turn sequence plays, and otherwise the walk pose is drawn.
		if (state == 0) {
			if (idleTicks >= 8) {
				if (idleTicks == 8) {
					showHitEffect = true;
				}
				int actionIndex;
				int directionIndex;
				int depth;
				renderFacing = facing;
				// When locked or charging with a target, the body turns toward it through
				// directionOf rather than using facing.
				if (lockOn || charge != -1) {
					if (SlotTargeting.lockedTarget != -1) {
						renderFacing = MovementHelper.directionOf(PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posX[SlotTargeting.lockedTarget], PhysicsBodies.posY[SlotTargeting.lockedTarget], 1);
					}
				}
				if (lockOn || charge != -1 || SlotTargeting.isReloading()) {
					if (SlotTargeting.selectedSlot != 4) {
						actionIndex = attackIndex;
					} else {
						actionIndex = reloadIndex;
					}
				} else {
					actionIndex = idleCounter / 24;
				}
				// depth is posX + posY, and the guard layer is enqueued one below the body.
				depth = PhysicsBodies.posX[0] + PhysicsBodies.posY[0] + 1;
				directionIndex = renderFacing;
				int spriteId;
				// Prompt icon 929 takes priority over stealth icon 1028; both are drawn 48 pixels
				// above the body.
				if (promptState == 5 || promptState == 1) {
					Projectiles2.enqueue(929, IsoMath.projectX(PhysicsBodies.posX[0], PhysicsBodies.posY[0]) - Camera.screenX, IsoMath.projectY(PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] - PhysicsBodies.radius[0]) - 48 - Camera.screenY, -1, 0, -1);
				} else if (stealth) {
					Projectiles2.enqueue(1028, IsoMath.projectX(PhysicsBodies.posX[0], PhysicsBodies.posY[0]) - Camera.screenX, IsoMath.projectY(PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] - PhysicsBodies.radius[0]) - 48 - Camera.screenY, -1, 0, -1);
				}
				Projectiles2.enqueue(guardSprites[directionIndex][zeroFrames[0]], IsoMath.projectX(PhysicsBodies.posX[0], PhysicsBodies.posY[0]) - Camera.screenX, IsoMath.projectY(PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] - PhysicsBodies.radius[0]) - Camera.screenY, depth - 1, 0, -1);
				if (lockOn || stopPending || charge != -1 || SlotTargeting.isReloading()) {
					if (SlotTargeting.selectedSlot != 4) {
						spriteId = attackSprites[directionIndex][attackFrames[actionIndex]];
					} else {
						spriteId = reloadSprites[directionIndex][reloadFrames[actionIndex]];
					}
				} else {
					spriteId = idleSprites[directionIndex][idleFrames[0]];
				}

				Projectiles2.enqueue(spriteId, IsoMath.projectX(PhysicsBodies.posX[0], PhysicsBodies.posY[0]) - Camera.screenX, IsoMath.projectY(PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] - PhysicsBodies.radius[0]) - Camera.screenY, depth, flags, 0);
			} else if (waitingReset || cycleStep < turnFrames.length) {
				int k, l;
				if (waitingReset) {
					cycleStep = 0;
				}
				waitingReset = false;
				// The turn sprites use one of four id bases chosen by facing pair, and l and k are
				// drawn at the same spot and depth.
				if (facing == 6 || facing == 7) {
					l = 1383 + turnFrames[cycleStep];
					k = 1376 + turnFrames[cycleStep];
				} else if (facing == 4 || facing == 5) {
					l = 1369 + turnFrames[cycleStep];
					k = 1362 + turnFrames[cycleStep];
				} else if (facing == 3 || facing == 2) {
					l = 1397 + turnFrames[cycleStep];
					k = 1390 + turnFrames[cycleStep];
				} else {
					l = 1411 + turnFrames[cycleStep];
					k = 1404 + turnFrames[cycleStep];
				}
				Projectiles2.enqueue(l, IsoMath.projectX(PhysicsBodies.posX[0], PhysicsBodies.posY[0]) - Camera.screenX, IsoMath.projectY(PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] - PhysicsBodies.radius[0]) - Camera.screenY, PhysicsBodies.posX[0] + PhysicsBodies.posY[0], -1, -1);

				Projectiles2.enqueue(k, screenX, screenBodyY, PhysicsBodies.posX[0] + PhysicsBodies.posY[0], -1, -1);
				// cycleStep runs up to turnFrames.length, giving 9 draws, after which this branch
				// stops.
				cycleStep++;
			} else {
				int actionIndex;
				int spriteId;
				int depth;
				renderFacing = facing;
				if (lockOn || charge != -1) {
					if (SlotTargeting.lockedTarget != -1) {
						renderFacing = MovementHelper.directionOf(PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posX[SlotTargeting.lockedTarget], PhysicsBodies.posY[SlotTargeting.lockedTarget], 1);
					}
				}
				if (lockOn || charge != -1 || SlotTargeting.isReloading()) {
					if (SlotTargeting.selectedSlot != 4) {
						actionIndex = attackIndex;
					} else {
						actionIndex = reloadIndex;
					}
				} else {
					actionIndex = 0;
				}
				depth = PhysicsBodies.posX[0] + PhysicsBodies.posY[0] + 1;

				if (lockOn || stopPending || charge != -1 || SlotTargeting.isReloading()) {
					if (SlotTargeting.selectedSlot != 4) {
						spriteId = attackSprites[renderFacing][attackFrames[actionIndex]];
					} else {
						spriteId = reloadSprites[renderFacing][reloadFrames[actionIndex]];
					}
				} else {
					// The walk frame comes from aimIndex; in stealth, a fixed id per facing
					// replaces it.
					spriteId = walkSprites[renderFacing][walkFrames[aimIndex]];
					if (stealth) {
						if (facing == 7) {
							spriteId = 1376;
						} else if (facing == 6) {
							spriteId = 1359;
						} else if (facing == 5) {
							spriteId = 1362;
						} else if (facing == 4) {
							spriteId = 1360;
						} else if (facing == 3) {
							spriteId = 1390;
						} else if (facing == 2) {
							spriteId = 1358;
						} else if (facing == 1) {
							spriteId = 1404;
						} else if (facing == 0) {
							spriteId = 1361;
						}
					}
				}

				// The aim layer is drawn on every walk frame, under the body at depth - 1.
				Projectiles2.enqueue(shootSprites[renderFacing][aimFrames[aimIndex]], screenX, screenBodyY, depth - 1, 0, -1);
				if (promptState == 5 || promptState == 1) {
					Projectiles2.enqueue(929, screenX, screenBodyY - 48, -1, 0, -1);
				} else if (stealth) {
					Projectiles2.enqueue(1028, screenX, screenBodyY - 48, -1, 0, -1);
				}

				Projectiles2.enqueue(spriteId, screenX, screenBodyY, depth, flags, 0);

			}
		} else if (state == 1) {
			// chargeIndex is 0 or 1, so both chargeIndex / 2 and chargeIndex >> 1 pick index 0.
			Projectiles2.enqueue(muzzleIds[chargeIndex / 2], screenX, screenBodyY, PhysicsBodies.posX[0] + PhysicsBodies.posY[0], flags, 0);
			Projectiles2.enqueue(chargeIds[chargeIndex >> 1], IsoMath.projectX(PhysicsBodies.posX[0], PhysicsBodies.posY[0]) - Camera.screenX, IsoMath.projectY(PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] - PhysicsBodies.radius[0]) - Camera.screenY, PhysicsBodies.posX[0] + PhysicsBodies.posY[0], flags, 0);
		} else if (state == -1) {
			// The fail pose uses failFrames[failIndex], which update advances and clamps.
			int k, l;
			if (facing == 6 || facing == 7) {
				l = 1383 + failFrames[failIndex];
				k = 1376 + failFrames[failIndex];
			} else if (facing == 4 || facing == 5) {
				l = 1369 + failFrames[failIndex];
				k = 1362 + failFrames[failIndex];
			} else if (facing == 3 || facing == 2) {
				l = 1397 + failFrames[failIndex];
				k = 1390 + failFrames[failIndex];
			} else {
				l = 1411 + failFrames[failIndex];
				k = 1404 + failFrames[failIndex];
			}
			Projectiles2.enqueue(l, IsoMath.projectX(PhysicsBodies.posX[0], PhysicsBodies.posY[0]) - Camera.screenX, IsoMath.projectY(PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] - PhysicsBodies.radius[0]) - Camera.screenY, PhysicsBodies.posX[0] + PhysicsBodies.posY[0], -1, -1);
			Projectiles2.enqueue(k, screenX, screenBodyY, PhysicsBodies.posX[0] + PhysicsBodies.posY[0], -1, -1);
		} else if (state == 2) {
			int k, l;
			if (facing == 6 || facing == 7) {
				l = 1383 + recoilFrames[recoilIndex];
				k = 1376 + recoilFrames[recoilIndex];
			} else if (facing == 4 || facing == 5) {
				l = 1369 + recoilFrames[recoilIndex];
				k = 1362 + recoilFrames[recoilIndex];
			} else if (facing == 3 || facing == 2) {
				l = 1397 + recoilFrames[recoilIndex];
				k = 1390 + recoilFrames[recoilIndex];
			} else {
				l = 1411 + recoilFrames[recoilIndex];
				k = 1404 + recoilFrames[recoilIndex];
			}
			Projectiles2.enqueue(l, IsoMath.projectX(PhysicsBodies.posX[0], PhysicsBodies.posY[0]) - Camera.screenX, IsoMath.projectY(PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] - PhysicsBodies.radius[0]) - Camera.screenY, PhysicsBodies.posX[0] + PhysicsBodies.posY[0], -1, -1);
			Projectiles2.enqueue(k, screenX, screenBodyY, PhysicsBodies.posX[0] + PhysicsBodies.posY[0], -1, -1);
			// Because of the post-increment compare, the 22 recoil frames draw at indices 0 to 21,
			// and then state returns to 0.
			if (recoilIndex++ >= recoilFrames.length - 1) {
				recoilIndex = 0;
				state = 0;
			}
		} else if (state == 3) {
			// restartPending from update restarts the 6 death frames, which draw at a depth one
			// below posX + posY.
			if (restartPending || deathFrame < deathFrames.length) {
				int k, l;
				if (restartPending) {
					deathFrame = 0;
				}
				restartPending = false;
				if (facing == 6 || facing == 7) {
					l = 1383 + deathFrames[deathFrame];
					k = 1376 + deathFrames[deathFrame];
				} else if (facing == 4 || facing == 5) {
					l = 1369 + deathFrames[deathFrame];
					k = 1362 + deathFrames[deathFrame];
				} else if (facing == 3 || facing == 2) {
					l = 1397 + deathFrames[deathFrame];
					k = 1390 + deathFrames[deathFrame];
				} else {
					l = 1411 + deathFrames[deathFrame];
					k = 1404 + deathFrames[deathFrame];
				}
				Projectiles2.enqueue(k, screenX, screenBodyY, PhysicsBodies.posX[0] + PhysicsBodies.posY[0] - 1, -1, -1);
				Projectiles2.enqueue(l, IsoMath.projectX(PhysicsBodies.posX[0], PhysicsBodies.posY[0]) - Camera.screenX, IsoMath.projectY(PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] - PhysicsBodies.radius[0]) - Camera.screenY, PhysicsBodies.posX[0] + PhysicsBodies.posY[0] - 1, -1, -1);
				deathFrame++;
			} else if (deathFrame >= deathFrames.length) {
				int directionIndex;
				int depth;
				int screenYBody;
				depth = PhysicsBodies.posX[0] + PhysicsBodies.posY[0] - 20000;
				directionIndex = facing;
				screenYBody = IsoMath.projectY(PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] - PhysicsBodies.radius[0]) - Camera.screenY;
				Projectiles2.enqueue(deathSprites[directionIndex][dashFrames[hitIndex]], screenX, screenYBody, depth, flags, 0);
			}
		}
	}

	/**
	 * Starts the recoil sequence from its first frame; render, not update, advances it.
	 */
	public static void startRecoil() {
		state = 2;
		recoilIndex = 0;
	}

	/**
	 * Clamps frame to the last aimFrames step, 15, before the lookup. dir must be 0..7, and
	 * loadSprites must have run.
	 */
	public static void drawAim(int x, int y, int dir, int frame, int z) {
		if (frame > aimFrames.length - 1) {
			frame = aimFrames.length - 1;
		}
		Projectiles2.enqueue(shootSprites[dir][aimFrames[frame]], x, y, z, 0, -1);
	}

	/**
	 * Always draws the guard column zeroFrames[0] for direction dir.
	 */
	public static void drawGuard(int x, int y, int dir, int z) {
		Projectiles2.enqueue(guardSprites[dir][zeroFrames[0]], x, y, z, 0, -1);
	}

	/**
	 * Sets facing, detects falls, drives movement and handles the charge key. Later checks
	 * override earlier ones, so holding keys 32 and 8 sets facing to 4, then 2, then 3.
	 */
	private static void readInput() {
		if (KeyState.isHeld(16)) {
			facing = 0;
		}
		if (KeyState.isHeld(8)) {
			facing = 4;
		}
		if (KeyState.isHeld(32)) {
			facing = 2;
		}
		if (KeyState.isHeld(64)) {
			facing = 6;
		}
		if (KeyState.isHeld(128) || KeyState.isHeld(32) && KeyState.isHeld(8)) {
			facing = 3;
		}
		if (KeyState.isHeld(256) || KeyState.isHeld(32) && KeyState.isHeld(16)) {
			facing = 1;
		}
		if (KeyState.isHeld(512) || KeyState.isHeld(64) && KeyState.isHeld(8)) {
			facing = 5;
		}
		if (KeyState.isHeld(1024) || KeyState.isHeld(64) && KeyState.isHeld(16)) {
			facing = 7;
		}
		// A posZ drop of 17000 or more since the last tick starts a fall and records the height
		// used for fall damage.
		if (state != 1 && PhysicsBodies.prevZ[0] - PhysicsBodies.posZ[0] >= 17000) {
			spawnY = PhysicsBodies.posZ[0];
			chargeIndex = 0;
			state = 1;
		}
		// When blocking and a direction is held, prevX/prevY are rewritten so that pos minus prev
		// equals the table vector for facing.
		if (PhysicsBodies.blocking[0] && KeyState.isHeld(2040)) {

			if (stealth) {
				PhysicsBodies.prevX[0] = PhysicsBodies.posX[0] - aimDx[facing];
				PhysicsBodies.prevY[0] = PhysicsBodies.posY[0] - aimDy[facing];
			} else if (state == 3) {
				PhysicsBodies.prevX[0] = PhysicsBodies.posX[0] - aimDx[facing];
				PhysicsBodies.prevY[0] = PhysicsBodies.posY[0] - aimDy[facing];
			} else {
				PhysicsBodies.prevX[0] = PhysicsBodies.posX[0] - dirDx[facing];
				PhysicsBodies.prevY[0] = PhysicsBodies.posY[0] - dirDy[facing];
			}
		}
		// In state 3 the body only steers, and the charge key is ignored.
		if (state == 3) {
			return;
		}
		// Key 1 is ignored while 2048 comes with it. The cooldown restarts only when a target is
		// already locked.
		if (KeyState.isPressed(1) && !KeyState.isPressed(2048)) {
			charge = 0;
			lastCharge = 0;
			if (SlotTargeting.lockedTarget > 0) {
				targetCooldown = 12;
			}
		}
		if (targetCooldown > 0) {
			targetCooldown--;
		}
		// On release, a locked target turns the charge into lockOn. Without one, stopPending is
		// set once the cooldown allows. Either way, charge then returns to -1.
		if (KeyState.isReleased(1) && !KeyState.isReleased(2048)) {
			if (charge != -1) {
				if (SlotTargeting.lockedTarget > 0) {
					lockOn = true;
					lastCharge = charge;
				} else if (!stopPending && !lockOn && SlotTargeting.lockedTarget == -1 && targetCooldown <= 0) {
					stopPending = true;
				}
			}
			charge = -1;
		}
		if (KeyState.isHeld(1) && !KeyState.isHeld(2048)) {
			if (charge >= 0 && charge < Projectiles.fullCharge[0]) {
				// Each held tick adds 17 times the distance entry: d plus d << 4. For example, d =
				// 2 adds 34. This continues while charge is below Projectiles.fullCharge[0].
				charge += ScriptRunner.upgradeSteps[ScriptRunner.persistentCounters[1]];
				charge += ScriptRunner.upgradeSteps[ScriptRunner.persistentCounters[1]] << 4;
				lastCharge = charge;
			}
		} else {
			// Releasing key 1, or holding 2048 with it, resets charge.
			charge = -1;
		}
	}

	/**
	 * Picks facing from keys 16, 32, 8 and 64, checked in that order. With none held, facing is
	 * kept, so a diagonal facing can stay.
	 */
	private static void trySwitchFacing() {
		if (KeyState.isHeld(16)) {
			facing = 0;
		} else if (KeyState.isHeld(32)) {
			facing = 2;
		} else if (KeyState.isHeld(8)) {
			facing = 4;
		} else if (KeyState.isHeld(64)) {
			facing = 6;
		}
	}
}
