/*
 * Runs a fixed pool of 25 projectiles held in parallel arrays indexed by slot; a slot is in flight
 * only while its height posZ is positive, and setting posZ to 0 frees it. allocate must run before
 * spawn, update or draw. spawn fills the first free slot, or hands kinds 7, 8 and 9 to BuffTimers
 * instead. update then applies gravity, expiry, terrain blocking and movement each frame, tests
 * hits against PhysicsBodies and routes damage through attack. draw renders motion trails
 * projected with IsoMath relative to the Camera.
 */
package unnamed;

public final class Projectiles {
	/**
	 * Kinds 0 to 2 launch upward at gravity*10 and lose gravity*2 per frame, so with 1000 they
	 * climb on the first four frames and level off on the fifth.
	 */
	private static int gravity = 1000;
	/**
	 * update reads row 0, indexed by projectile kind.
	 */
	public static final int[][] baseDamage = new int[][]{ new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0} };
	/**
	 * A charge at or above fullCharge[0] doubles the charge bonus; only index 0 is read here.
	 */
	public static final int[] fullCharge = new int[]{400, 400, 400};
	/**
	 * One row per Music.tileBase: colours of the full trail, the short trail and the head pixel.
	 */
	private static int[][] trailColors = new int[][]{ new int[]{10985535, 10985535, 16777215}, new int[]{8947848, 4473924, 0}, new int[]{8947848, 4473924, 0}, new int[]{0, 0, 0} };
	/**
	 * Positions are fixed point; shifting right by 16 gives the terrain cell used for blocking.
	 */
	private static int[] posX;
	private static int[] posY;
	private static int[] posZ;
	private static int[] velX;
	private static int[] velY;
	private static int[] velZ;
	private static int[] kind;
	/**
	 * PhysicsBodies index of the shooter.
	 */
	private static int[] sourceBody;
	/**
	 * Frames since spawn; above 150 any shot expires.
	 */
	private static int[] age;
	private static int[] facing;

	public static void allocate() {
		posX = new int[25];
		posY = new int[25];
		posZ = new int[25];
		velX = new int[25];
		velY = new int[25];
		velZ = new int[25];
		age = new int[25];
		kind = new int[25];
		sourceBody = new int[25];
		facing = new int[25];
	}

	/**
	 * Kinds 7 and 9 become BuffTimers entries with a fifth of the horizontal speed and an upward
	 * push of distance/3, differing only in the type argument 2 or 1; kind 8 uses 17 instead of 35
	 * and full speed. The last argument tells BuffTimers whether body 0 fired. Other kinds take
	 * the first slot with posZ <= 0; when all 25 are busy the shot is dropped.
	 */
	public static void spawn(int projectileKind, int srcObjIndex, int srcX, int srcY, int srcZ, int targetX, int targetY, int targetZ) {
		int distance = 0;
		if (projectileKind == 7) {
			distance = FixedMath.hypot3D(targetX - srcX, targetY - srcY, targetZ - srcZ, 200000);
			// Each axis gets 35 times its thousandths of the distance: dx 50000 over distance
			// 100000 gives 35*500 = 17500.
			int dirX = 35 * (1000 * (targetX - srcX) / distance);
			int dirY = 35 * (1000 * (targetY - srcY) / distance);
			int dirZ = 35 * (1000 * (targetZ - srcZ) / distance);
			BuffTimers.activate(srcX, srcY, srcZ, dirX / 5, dirY / 5, dirZ + distance / 3, 40, 2, srcObjIndex == 0);
		} else if (projectileKind == 9) {
			distance = FixedMath.hypot3D(targetX - srcX, targetY - srcY, targetZ - srcZ, 200000);
			int dirX = 35 * (1000 * (targetX - srcX) / distance);
			int dirY = 35 * (1000 * (targetY - srcY) / distance);
			int dirZ = 35 * (1000 * (targetZ - srcZ) / distance);
			BuffTimers.activate(srcX, srcY, srcZ, dirX / 5, dirY / 5, dirZ + distance / 3, 40, 1, srcObjIndex == 0);
		} else if (projectileKind == 8) {
			distance = FixedMath.hypot3D(targetX - srcX, targetY - srcY, targetZ - srcZ, 200000);
			int dirX = 17 * (1000 * (targetX - srcX) / distance);
			int dirY = 17 * (1000 * (targetY - srcY) / distance);
			int dirZ = 17 * (1000 * (targetZ - srcZ) / distance);
			BuffTimers.activate(srcX, srcY, srcZ, dirX, dirY, dirZ, 999, 4, srcObjIndex == 0);
		} else {
			for (int slot = 0; slot < posX.length; ++slot) {
				// srcZ must be positive, or the slot stays free and the shot never moves.
				if (posZ[slot] <= 0) {
					age[slot] = 0;
					posX[slot] = srcX;
					posY[slot] = srcY;
					posZ[slot] = srcZ;
					distance = FixedMath.hypot3D(targetX - srcX, targetY - srcY, targetZ - srcZ, 200000);
					velX[slot] = 35 * (1000 * (targetX - srcX) / distance);
					velY[slot] = 35 * (1000 * (targetY - srcY) / distance);
					velZ[slot] = 35 * (1000 * (targetZ - srcZ) / distance);
					// Lobbed arc unless the locked target has flag 16, in which case the aimed
					// vertical speed is kept.
					if (projectileKind == 0 || projectileKind == 1 || projectileKind == 2) {
						if (SlotTargeting.lockedTarget == -1) {
							velZ[slot] = gravity * 10;
						} else if ((PhysicsBodies.flags[SlotTargeting.lockedTarget] & 16) == 0) {
							velZ[slot] = gravity * 10;
						}
					}

					kind[slot] = projectileKind;
					sourceBody[slot] = srcObjIndex;
					if ((PhysicsBodies.flags[srcObjIndex] & 0x10) > 0) {
						// Shooters with flag 0x10 face along their velocity; others take the
						// Combat facing.
						facing[slot] = MovementHelper.directionOf(posX[slot], posY[slot], posX[slot] + velX[slot], posY[slot] + velY[slot], 1);
					} else if (Combat.lockOn) {
						facing[slot] = Combat.renderFacing;
					} else {
						facing[slot] = Combat.facing;
					}
					return;
				}
			}

		}
	}

	/**
	 * Per-frame step for each live slot, in this order: gravity, timed expiry, terrain check,
	 * movement, then landing or hit test. Each expiry sets posZ to 0 so later steps in the same
	 * frame skip the slot.
	 */
	public static void update() {
		for (int i = 0; i < posX.length; ++i) {
			if (posZ[i] > 0) {
				if (kind[i] == 0 || kind[i] == 1 || kind[i] == 2) {
					if (SlotTargeting.lockedTarget == -1) {
						// Matches spawn: 2000 per frame for lobbed shots, a lighter 1200 when the
						// locked target has flag 16.
						velZ[i] -= gravity << 1;
					} else if ((PhysicsBodies.flags[SlotTargeting.lockedTarget] & 16) == 0) {
						velZ[i] -= gravity << 1;
					} else {
						velZ[i] -= 1200;
					}
				}

				// age is checked before it is incremented, so these short-lived kinds move and
				// test hits on two updates.
				if (kind[i] == 4 && age[i] > 1) {
					posZ[i] = 0;
					kind[i] = -1;
				} else if (kind[i] == 101 && age[i] > 1) {
					posZ[i] = 0;
					kind[i] = -1;
				} else if (kind[i] == 102 && age[i] > 1) {
					posZ[i] = 0;
					kind[i] = -1;
				}

				if (++age[i] > 150) {
					posZ[i] = 0;
					kind[i] = -1;
				}

				int tile;
				// Only non-negative sprite ids are checked; cells whose map data has bit 1 set
				// stop the shot.
				if ((tile = TerrainMap.getSpriteId(posX[i] >> 16, posY[i] >> 16)) >= 0 && (TerrainMap.mapData[tile] & 1) > 0) {
					posZ[i] = 0;
					kind[i] = -1;
				}

				if (posZ[i] > 0) {
					posX[i] += velX[i];
					posY[i] += velY[i];
					posZ[i] += velZ[i];
					// Landing shots of kinds 0 to 2 and 100 draw id 1457 plus nextByte % 3 at the
					// landing point, shifted 10 left and 3 up.
					if (posZ[i] <= 0) {
						if (kind[i] == 0 || kind[i] == 1 || kind[i] == 2 || kind[i] == 100) {
							MusicPlayer.draw(1457 + PseudoRandom.nextByte() % 3, IsoMath.projectX(posX[i], posY[i]) - 10, IsoMath.projectY(posX[i], posY[i], posZ[i]) - 3);
						}

						posZ[i] = 0;
						kind[i] = -1;
					} else {
						int px = posX[i];
						int py = posY[i];
						int pz = posZ[i];
						int testY = py;
						int testX = px;

						// first active hittable body whose box contains the projectile
						int hit = -1;
						// Bodies need flag 1024; the box spans radius each way, with its top
						// raised by a further 80000.
						for (int obj = 0; obj < PhysicsBodies.objectCount; ++obj) {
							if (PhysicsBodies.active[obj] && (PhysicsBodies.flags[obj] & 1024) > 0 && PhysicsBodies.posX[obj] - PhysicsBodies.radius[obj] < testX && PhysicsBodies.posX[obj] + PhysicsBodies.radius[obj] > testX && PhysicsBodies.posY[obj] - PhysicsBodies.radius[obj] < testY && PhysicsBodies.posY[obj] + PhysicsBodies.radius[obj] > testY && PhysicsBodies.posZ[obj] - PhysicsBodies.radius[obj] < pz && PhysicsBodies.posZ[obj] + PhysicsBodies.radius[obj] + 80000 > pz) {
								hit = obj;
								break;
							}
						}

						// When the first matching body is the shooter itself, nothing happens this
						// frame.
						if (hit != sourceBody[i]) {
							// Kind 100 damages NPCs and body 0, kinds 101 and 102 only body 0;
							// damage is column 0 plus nextByte modulo column 1 of the kind's
							// EnemyPool table.
							if (kind[i] == 100 && NpcController.indexOf(hit) != -1) {
								EffectPlayer.spawn(0, IsoMath.projectX(posX[i], posY[i]), IsoMath.projectY(posX[i], posY[i], posZ[i]));
								posZ[i] = 0;
								NpcController.applyDamage(hit, EnemyPool.projectile100Damage[0][0] + PseudoRandom.nextByte() % EnemyPool.projectile100Damage[0][1]);
							}

							if (kind[i] == 100 && hit == 0) {
								EffectPlayer.spawn(1, IsoMath.projectX(posX[i], posY[i]), IsoMath.projectY(posX[i], posY[i], posZ[i]));
								posZ[i] = 0;
								Combat.applyDamage(EnemyPool.projectile100Damage[0][0] + PseudoRandom.nextByte() % EnemyPool.projectile100Damage[0][1]);
							}

							if (kind[i] == 101 && hit == 0) {
								EffectPlayer.spawn(1, IsoMath.projectX(posX[i], posY[i]), IsoMath.projectY(posX[i], posY[i], posZ[i]));
								posZ[i] = 0;
								Combat.applyDamage(EnemyPool.projectile101Damage[0][0] + PseudoRandom.nextByte() % EnemyPool.projectile101Damage[0][1]);
							} else if (kind[i] == 102 && hit == 0) {
								EffectPlayer.spawn(1, IsoMath.projectX(posX[i], posY[i]), IsoMath.projectY(posX[i], posY[i], posZ[i]));
								posZ[i] = 0;
								Combat.applyDamage(EnemyPool.projectile102Damage[0][0] + PseudoRandom.nextByte() % EnemyPool.projectile102Damage[0][1]);
							}

							// Kinds other than 100 to 102 skip body 0 here; effect 1 is used when
							// the target has flag 0x10.
							if (hit != -1 && kind[i] != 100 && kind[i] != 101 && kind[i] != 102 && hit != 0) {
								int effect;
								int bonus;
								switch(kind[i]) {
								case 0:
									effect = 0;
									if ((PhysicsBodies.flags[hit] & 0x10) > 0) {
										effect = 1;
									}

									EffectPlayer.spawn(effect, IsoMath.projectX(posX[i], posY[i]), IsoMath.projectY(posX[i], posY[i], posZ[i]));
									bonus = Combat.lastCharge;
									// The bonus equals Combat.lastCharge, doubled from 400 upward.
									if (Combat.lastCharge >= fullCharge[0]) {
										bonus = Combat.lastCharge << 1;
									}

									// Example: lastCharge 300 adds 300 and 500 adds 1000, on top
									// of the base and the upgrade picked by persistentCounters[2].
									attack(hit, baseDamage[0][kind[i]] + ScriptRunner.upgradeRanges[ScriptRunner.persistentCounters[2]] + bonus, kind[i], i);
									break;
								case 1:
									effect = 0;
									if ((PhysicsBodies.flags[hit] & 0x10) > 0) {
										effect = 1;
									}

									EffectPlayer.spawn(effect, IsoMath.projectX(posX[i], posY[i]), IsoMath.projectY(posX[i], posY[i], posZ[i]));
									EffectPlayer.spawnAt(effect, IsoMath.projectX(posX[i], posY[i]) - 1, IsoMath.projectY(posX[i], posY[i], posZ[i]) + 1, 1);
									bonus = Combat.lastCharge;
									if (Combat.lastCharge >= fullCharge[0]) {
										bonus = Combat.lastCharge << 1;
									}

									attack(hit, baseDamage[0][kind[i]] + ScriptRunner.upgradeRanges[ScriptRunner.persistentCounters[2]] + bonus, kind[i], i);
									break;
								case 2:
									effect = 0;
									if ((PhysicsBodies.flags[hit] & 0x10) > 0) {
										effect = 1;
									}

									EffectPlayer.spawn(effect, IsoMath.projectX(posX[i], posY[i]), IsoMath.projectY(posX[i], posY[i], posZ[i]));
									EffectPlayer.spawnAt(effect, IsoMath.projectX(posX[i], posY[i]) - 3, IsoMath.projectY(posX[i], posY[i], posZ[i]) + 3, 3);
									EffectPlayer.spawnAt(effect, IsoMath.projectX(posX[i], posY[i]) + 3, IsoMath.projectY(posX[i], posY[i], posZ[i]) + 6, 6);
									bonus = Combat.lastCharge;
									if (Combat.lastCharge >= fullCharge[0]) {
										bonus = Combat.lastCharge << 1;
									}

									attack(hit, baseDamage[0][kind[i]] + ScriptRunner.upgradeRanges[ScriptRunner.persistentCounters[2]] + bonus, kind[i], i);
									break;
								case 4:
									effect = 0;
									if ((PhysicsBodies.flags[hit] & 0x10) > 0) {
										effect = 1;
									}

									EffectPlayer.spawn(effect, IsoMath.projectX(posX[i], posY[i]), IsoMath.projectY(posX[i], posY[i], posZ[i]));
									EffectPlayer.spawnAt(effect, IsoMath.projectX(posX[i], posY[i]) - 3, IsoMath.projectY(posX[i], posY[i], posZ[i]) + 3, 3);
									EffectPlayer.spawnAt(effect, IsoMath.projectX(posX[i], posY[i]) + 3, IsoMath.projectY(posX[i], posY[i], posZ[i]) + 6, 6);
									// Kind 4 takes the upgradePower entry instead of a charge
									// bonus; stealth replaces the total with 9999.
									int damage = baseDamage[0][kind[i]] + ScriptRunner.upgradePower[ScriptRunner.persistentCounters[5]];
									if (Combat.stealth) {
										damage = 9999;
									}

									attack(hit, damage, kind[i], i);
									break;
								default:
									EffectPlayer.spawn(0, IsoMath.projectX(posX[i], posY[i]), IsoMath.projectY(posX[i], posY[i], posZ[i]));
									attack(hit, baseDamage[0][kind[i]], kind[i], i);
								}

								// Any hit on another body ends the shot.
								posZ[i] = 0;
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Damage is routed by target flags: flag 16 goes to EnemyPool, 16384 to Combat2, anything else
	 * to NpcController. A hit on body 0 from a flag-16 source goes straight to Combat.applyDamage.
	 */
	private static void attack(int target, int damage, int projectileKind, int slot) {
		if (target == 0 && (PhysicsBodies.flags[sourceBody[slot]] & 16) > 0) {
			Combat.applyDamage(damage);
			return;
		}

		// Flag 16 is tested before 16384, so a body with both goes to EnemyPool.
		if ((PhysicsBodies.flags[target] & 16) > 0) {
			if (sourceBody[slot] == 0) {
				EnemyPool.applyDamage(target, damage, projectileKind);
			} else {
				EnemyPool.applyDamage(target, damage, projectileKind);
			}
		} else if ((PhysicsBodies.flags[target] & 16384) > 0) {
			Combat2.damage(target, damage);
		} else {
			NpcController.applyDamage(target, damage);
		}

	}

	/**
	 * Kinds 4, 101 and 102 are not drawn. Others get a trail from the current point back one
	 * velocity step, drawn at three diagonal offsets for a three-pixel-wide streak.
	 */
	public static void draw() {
		for (int i = 0; i < posX.length; ++i) {
			if (posZ[i] > 0) {
				int headX = IsoMath.projectX(posX[i], posY[i]) - Camera.screenX;
				int headY = IsoMath.projectY(posX[i], posY[i], posZ[i]) - Camera.screenY;
				if (kind[i] != 4 && kind[i] != 101 && kind[i] != 102) {
					int tailX = IsoMath.projectX(posX[i] - velX[i], posY[i] - velY[i]) - Camera.screenX;
					int tailY = IsoMath.projectY(posX[i] - velX[i], posY[i] - velY[i], posZ[i] - velZ[i]) - Camera.screenY;
					// A third of a step back, for the second colour's shorter segment.
					int midX = IsoMath.projectX(posX[i] - velX[i] / 3, posY[i] - velY[i] / 3) - Camera.screenX;
					int midY = IsoMath.projectY(posX[i] - velX[i] / 3, posY[i] - velY[i] / 3, posZ[i] - velZ[i] / 3) - Camera.screenY;
					drawTrail(headX, headY, tailX, tailY, midX, midY);
					drawTrail(headX + 1, headY + 1, tailX, tailY, midX, midY);
					drawTrail(headX - 1, headY - 1, tailX, tailY, midX, midY);
				}
			}
		}

	}

	/**
	 * Colours come from the trailColors row for Music.tileBase, so tileBase must stay below 4.
	 */
	private static void drawTrail(int headX, int headY, int tailX, int tailY, int midX, int midY) {
		Screen.setColor(trailColors[Music.tileBase][0]);
		Screen.drawLine(headX, headY, tailX, tailY);
		Screen.setColor(trailColors[Music.tileBase][1]);
		Screen.drawLine(headX, headY, midX, midY);
		Screen.setColor(trailColors[Music.tileBase][2]);
		// A zero-length line plots the head pixel.
		Screen.drawLine(headX, headY, headX, headY);
	}
}
