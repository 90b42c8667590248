/*
 * Runs the player's aiming and firing. It picks a target body, eases a reticle point towards it or
 * towards a spot in front of the player, and locks on when the reticle gets close. It then spawns
 * projectiles from body 0 for the selected weapon slot. reset must run first; update then runs
 * each frame and supplies the target position that fire and drawReticle read. Slot 4 differs in
 * sound, reload table and spread, and draws no reticle.
 */
package unnamed;

public final class SlotTargeting {
   /**
    * Offsets from the player to the aim point for each of the eight facings, in the same
    * fixed-point units as positions.
    */
   private static int[] orbitX = new int[]{142600, 0, -287500, -254150, -142600, 0, 287500, 254150};
   private static int[] orbitY = new int[]{-142600, -254150, -287500, 0, 142600, 254150, 287500, 0};
   private static boolean[] slotAvailable;
   /**
    * Amount each slot's reload timer drops per update: slots 3, 5, 6 and 7 recover 40 times faster
    * than the others.
    */
   private static int[] cooldownStep = new int[]{1, 1, 1, 40, 1, 40, 40, 40};
   private static int cruiseHeight = 90000;
   private static int targetX;
   private static int targetY;
   private static int targetZ;
   private static int[] reloadTimers;
   public static int selectedSlot;
   public static boolean locked;
   private static int lockRange = 120000;
   public static int lockedTarget = -1;
   private static int maxSpeed = 2800;
   /**
    * Per-slot sizes of the two search boxes in findTarget; slot 4 has a smaller forward box, and
    * the -1 entries of slot 7 make both boxes empty.
    */
   private static int[] rangeNear = new int[]{200000, 200000, 200000, 200000, 50000, 200000, 200000, -1};
   private static int[] rangeMid = new int[]{130000, 130000, 130000, 130000, 130000, 130000, 130000, -1};
   private static int[] rangeFar = new int[]{400000, 400000, 400000, 400000, 75000, 400000, 400000, -1};
   private static int[] rangeWide = new int[]{260000, 260000, 260000, 260000, 195000, 260000, 260000, -1};

   public static void reset() {
      // reset must run before update, isReloading or fire, which all index these arrays.
      reloadTimers = new int[8];
      // Only slots 0 and 4 start available.
      slotAvailable = new boolean[8];
      slotAvailable[0] = true;
      selectedSlot = 0;
      locked = false;
      lockedTarget = -1;
      maxSpeed = 1500;
      slotAvailable[0] = true;
      slotAvailable[1] = false;
      slotAvailable[2] = false;
      slotAvailable[4] = true;
   }

   public static void showHints() {
      // Retains the sprite range starting at 1481 that the reticle markers use; hideHints releases
      // the same range.
      SpriteCache.retainRange(1481, 8);
   }

   public static void hideHints() {
      SpriteCache.releaseRange(1481, 8);
   }

   public static void update() {
      // Each timer falls by its slot's step and stops at zero; isReloading and fire read it.
      for(int i = 0; i < reloadTimers.length; ++i) {
         reloadTimers[i] -= cooldownStep[i];
         if (reloadTimers[i] < 0) {
            reloadTimers[i] = 0;
         }
      }

      lockedTarget = findTarget();
      // While locked, the reticle snaps to the target raised by cruiseHeight, and maxSpeed decays
      // by 20 per frame while above 2800.
      if (locked && lockedTarget != -1) {
         targetX = PhysicsBodies.posX[lockedTarget];
         targetY = PhysicsBodies.posY[lockedTarget];
         targetZ = PhysicsBodies.posZ[lockedTarget] + cruiseHeight;
         if (maxSpeed > 2800) {
            maxSpeed -= 20;
         }
      } else {
         maxSpeed = 2800;
         // ease the reticle towards the target, or in front of the player when there is none
         if (lockedTarget < 0) {
            // Each frame closes a third of the remaining gap, truncated towards zero: a gap of
            // 30000 becomes 20000.
            targetX += (PhysicsBodies.posX[0] + orbitX[Combat.facing] - targetX) / 3;
            targetY += (PhysicsBodies.posY[0] + orbitY[Combat.facing] - targetY) / 3;
            targetZ += (90000 - targetZ) / 3;
         } else {
            targetX += (PhysicsBodies.posX[lockedTarget] - targetX) / 3;
            targetY += (PhysicsBodies.posY[lockedTarget] - targetY) / 3;
            targetZ += (PhysicsBodies.posZ[lockedTarget] - targetZ + cruiseHeight) / 3;
         }

         if (lockedTarget >= 0) {
            // Squares are taken in long because a component of 287500 squares to about 8.3e10,
            // beyond the int range; the shift brings each square back to 16.16 before the square
            // root.
            long dx = PhysicsBodies.posX[lockedTarget] - targetX;
            long dy = PhysicsBodies.posY[lockedTarget] - targetY;
            long dz = PhysicsBodies.posZ[lockedTarget] - targetZ;
            // distance from the squared 16.16 fixed-point components
            int d = (int) FixedMath.sqrtNewton((dx * dx >> 16) + (dy * dy >> 16) + (dz * dz >> 16), lockRange, 1);
            // Locks once the eased reticle is within lockRange of the target, and raises maxSpeed
            // to 3500.
            if (lockRange > d) {
               locked = true;
               maxSpeed = 3500;
            }
         }
      }

   }

   public static int findTarget() {
      // An existing lock is kept while its body has flag 16 and either bit of 1026.
      if (locked && lockedTarget != -1 && (PhysicsBodies.flags[lockedTarget] & 16) > 0 && (PhysicsBodies.flags[lockedTarget] & 1026) > 0) {
         return lockedTarget;
      } else {
         // The forward box starts three fifths of the facing offset ahead, minus rangeNear, and
         // spans rangeFar; for slot 0 facing 0 that is x from -114440 to +285560 relative to the
         // player. The second box starts rangeMid behind the player and spans rangeWide, centred
         // on the player for slots other than 4 and 7.
         int nearMinX = PhysicsBodies.posX[0] + orbitX[Combat.facing] * 3 / 5 - rangeNear[selectedSlot];
         int nearMinY = PhysicsBodies.posY[0] + orbitY[Combat.facing] * 3 / 5 - rangeNear[selectedSlot];
         int nearMaxX = nearMinX + rangeFar[selectedSlot];
         int nearMaxY = nearMinY + rangeFar[selectedSlot];
         int farMinX = PhysicsBodies.posX[0] - rangeMid[selectedSlot];
         int farMinY = PhysicsBodies.posY[0] - rangeMid[selectedSlot];
         int farMaxX = farMinX + rangeWide[selectedSlot];
         int farMaxY = farMinY + rangeWide[selectedSlot];
         // A new search runs only when there is no target or the current one has lost flag 16;
         // otherwise the keep-or-drop test below decides.
         if (lockedTarget == -1 || lockedTarget >= 0 && (PhysicsBodies.flags[lockedTarget] & 16) == 0) {
            // A current target with flag 16384 is kept while hypot2D puts it within 458752 of the
            // player, which is 7.0 in 16.16 units.
            if (lockedTarget >= 0 && (PhysicsBodies.flags[lockedTarget] & 16384) > 0 && FixedMath.hypot2D(PhysicsBodies.posX[0] - PhysicsBodies.posX[lockedTarget], PhysicsBodies.posY[0] - PhysicsBodies.posY[lockedTarget], (PhysicsBodies.radius[0] + PhysicsBodies.radius[lockedTarget]) * 5) <= 458752) {
               cruiseHeight = 90000;
               return lockedTarget;
            }

            // Returns the first body in index order that qualifies, not the nearest. It qualifies
            // as an active body with flags 1024 and 16 inside either box, or as a body with flag
            // 16384 close enough to the player.
            for(int i = 0; i < PhysicsBodies.objectCount; ++i) {
               if (i != 0 && PhysicsBodies.active[i] && (PhysicsBodies.flags[i] & 1024) > 0 && (PhysicsBodies.flags[i] & 16) > 0 && (PhysicsBodies.posX[i] > nearMinX && PhysicsBodies.posX[i] < nearMaxX && PhysicsBodies.posY[i] > nearMinY && PhysicsBodies.posY[i] < nearMaxY || PhysicsBodies.posX[i] > farMinX && PhysicsBodies.posX[i] < farMaxX && PhysicsBodies.posY[i] > farMinY && PhysicsBodies.posY[i] < farMaxY)) {
                  cruiseHeight = 90000;
                  return i;
               }

               if ((PhysicsBodies.flags[i] & 16384) > 0 && FixedMath.hypot2D(PhysicsBodies.posX[0] - PhysicsBodies.posX[i], PhysicsBodies.posY[0] - PhysicsBodies.posY[i], (PhysicsBodies.radius[0] + PhysicsBodies.radius[i]) * 5) <= 458752) {
                  cruiseHeight = 90000;
                  return i;
               }
            }
         }

         // If nothing new is found, the current target is kept while it is still active and inside
         // a box; otherwise the lock is dropped and -1 returned.
         if (lockedTarget >= 0 && PhysicsBodies.active[lockedTarget] && (PhysicsBodies.posX[lockedTarget] > nearMinX && PhysicsBodies.posX[lockedTarget] < nearMaxX && PhysicsBodies.posY[lockedTarget] > nearMinY && PhysicsBodies.posY[lockedTarget] < nearMaxY || PhysicsBodies.posX[lockedTarget] > farMinX && PhysicsBodies.posX[lockedTarget] < farMaxX && PhysicsBodies.posY[lockedTarget] > farMinY && PhysicsBodies.posY[lockedTarget] < farMaxY)) {
            return lockedTarget;
         } else {
            locked = false;
            cruiseHeight = 90000;
            return -1;
         }
      }
   }

   public static void resetTarget() {
      // Puts the reticle back on the player at the default height without clearing locked.
      targetX = PhysicsBodies.posX[0];
      targetY = PhysicsBodies.posY[0];
      targetZ = 90000;
      lockedTarget = -1;
   }

   public static boolean isReloading() {
      return reloadTimers[selectedSlot] > 0;
   }

   public static void fire() {
      // Fires only when the selected slot's timer is at zero; slots 0 to 2 play the arrow sound,
      // slot 4 the sword sound and the others none.
      if (reloadTimers[selectedSlot] <= 0) {
         switch(selectedSlot) {
         case 0:
         case 1:
         case 2:
            Effects.playArrowSound();
            break;
         default:
            break;
         case 4:
            Effects.playSwordSound();
         }

         // The reload time comes from an upgrade table indexed by persistent counter 6 for slot 4
         // and by counter 3 for the other slots.
         if (selectedSlot == 4) {
            reloadTimers[selectedSlot] = ScriptRunner.upgradeCooldowns[ScriptRunner.persistentCounters[6]];
         } else {
            reloadTimers[selectedSlot] = ScriptRunner.upgradeDelays[ScriptRunner.persistentCounters[3]];
         }

         maxSpeed += 500;
         if (maxSpeed > 3500) {
            maxSpeed = 3500;
         }

         // Unlocked shots aim at the full facing offset in front of the player; the height always
         // comes from the reticle.
         int destX = locked ? targetX : PhysicsBodies.posX[0] + orbitX[Combat.facing];
         int destY = locked ? targetY : PhysicsBodies.posY[0] + orbitY[Combat.facing];
         int destZ = targetZ;
         int cruiseH = 90000;
         // The main shot starts 18400 above the cruise height; the slot 4 side shots start at the
         // cruise height and aim 32768, half a unit, to either side of the destination.
         Projectiles.spawn(selectedSlot, 0, PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] + cruiseH + 18400, destX, destY, destZ);
         if (selectedSlot == 4) {
            // slot 4 fires a spread of three
            Projectiles.spawn(selectedSlot, 0, PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] + cruiseH, destX - 32768, destY, destZ);
            Projectiles.spawn(selectedSlot, 0, PhysicsBodies.posX[0], PhysicsBodies.posY[0], PhysicsBodies.posZ[0] + cruiseH, destX + 32768, destY, destZ);
         }

      }
   }

   public static void drawReticle() {
      if (Combat.state == 0) {
         // The reticle is projected to the screen, made relative to the camera and clamped to the
         // 240-by-298 view.
         int rSx = Math.max(0, Math.min(IsoMath.projectX(targetX, targetY) - Camera.screenX, 240));
         int rSy = Math.max(0, Math.min(IsoMath.projectY(targetX, targetY, targetZ) - Camera.screenY, 298));
         int offset = 28;
         int aR = rSx;
         if (selectedSlot != 4) {
            boolean armed = Combat.lockOn;
            // Four markers are queued 28 pixels around the reticle only while locked: sprites 1481
            // to 1484 normally, and 1485 to 1488 when Combat.lockOn is set.
            if (locked) {
               if (!armed) {
                  Projectiles2.enqueue(1481, aR + offset, rSy, -1, 0, -1);
                  Projectiles2.enqueue(1483, aR, rSy - offset, -1, 0, -1);
                  Projectiles2.enqueue(1484, aR - offset, rSy, -1, 0, -1);
                  Projectiles2.enqueue(1482, aR, rSy + offset, -1, 0, -1);
               } else {
                  Projectiles2.enqueue(1485, aR + offset, rSy, -1, 0, -1);
                  Projectiles2.enqueue(1487, aR, rSy - offset, -1, 0, -1);
                  Projectiles2.enqueue(1488, aR - offset, rSy, -1, 0, -1);
                  Projectiles2.enqueue(1486, aR, rSy + offset, -1, 0, -1);
               }

            }
         }
      }
   }

   public static void selectPrevSlot() {
      // Later checks override earlier ones, so this picks the highest available of slots 0 to 2
      // and leaves the slot unchanged if none is available.
      if (slotAvailable[0]) {
         selectedSlot = 0;
      }

      if (slotAvailable[1]) {
         selectedSlot = 1;
      }

      if (slotAvailable[2]) {
         selectedSlot = 2;
      }

   }

   public static void selectLastSlot() {
      // Scanning downwards and overwriting leaves selectedSlot on the lowest available slot, or
      // unchanged if none is available.
      for(int i = slotAvailable.length - 1; i >= 0; --i) {
         if (slotAvailable[i]) {
            selectedSlot = i;
         }
      }

   }
}
