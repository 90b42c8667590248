/*
 * Runs short timed visual and feedback sequences for game events, held in a fixed pool of slots
 * stored as parallel static arrays indexed by slot number. spawn claims the first free slot,
 * copies an entity's world position from PhysicsBodies, projects it to screen coordinates with
 * IsoMath and calls Delay.trigger. tick, run once per update, advances every active slot's frame
 * counter and, depending on the slot's type, fires effects, particles, buff timers, camera shake
 * and vibration at fixed frames, then frees the slot at that type's last frame. None of the arrays
 * is allocated here; all must exist with at least the length of state before spawn or tick runs,
 * because state.length bounds every loop.
 */
package unnamed;

public final class Events {
   /**
    * Screen anchor computed once at spawn; every effect and particle position in tick is an offset
    * from it.
    */
   public static int[] screenX;
   public static int[] screenY;
   /**
    * Ticks since spawn: reset to 0 there and raised by one after each tick, so frame 1 actions run
    * on the second tick after spawn.
    */
   public static int[] frame;
   /**
    * Event type per slot, or a negative value for a free slot; spawn writes the type and each
    * sequence writes -1 at its last frame.
    */
   public static byte[] state;
   /**
    * World position copied from the entity at spawn, used for ParticleSystem, BuffTimers and the
    * ParticlePool value tileX + tileY + 50.
    */
   public static int[] tileX;
   public static int[] tileY;
   public static int[] tileZ;

   /**
    * Takes the first slot whose state is negative; when none is free nothing is written and
    * Delay.trigger is not called. Only types 1 to 8 have a frame at which tick frees the slot, and
    * a negative type leaves the slot looking free.
    */
   public static void spawn(byte type, int entity) {
      for(int slot = 0; slot < state.length; ++slot) {
         if(state[slot] < 0) {
            state[slot] = type;
            frame[slot] = 0;
            tileX[slot] = PhysicsBodies.posX[entity];
            tileY[slot] = PhysicsBodies.posY[entity];
            tileZ[slot] = PhysicsBodies.posZ[entity];
            // Projection happens only here, so later ticks keep drawing at the spawn point even if
            // the entity's PhysicsBodies position changes.
            screenX[slot] = IsoMath.projectX(tileX[slot], tileY[slot]);
            screenY[slot] = IsoMath.projectY(tileX[slot], tileY[slot], 0);
            Delay.trigger(entity, 30);
            // Returning stops the scan, so one call claims at most one slot.
            return;
         }
      }

   }

   /**
    * No case acts at frame 0, so each event stays silent on its first tick. Type 1 traced: tick 1
    * sees frame 0 and sets it to 1, tick 2 fires the burst at frame 1, tick 3 sees frame 2 and
    * frees the slot.
    */
   public static void tick() {
      for(int slot = 0; slot < state.length; ++slot) {
         if(state[slot] >= 0) {
            switch(state[slot]) {
            case 1:
               if(frame[slot] == 1) {
                  EffectPlayer.spawn(3, screenX[slot], screenY[slot]);
                  ParticleSystem.spawn(tileX[slot], tileY[slot], tileZ[slot], 0);
                  // Type 1 passes 2 here, where types 2 to 6 pass 3 and type 8 passes 1.
                  BuffTimers.activate(tileX[slot], tileY[slot], tileZ[slot], 0, 0, 0, 0, 2, false);
                  Camera.addShake(5);
               }

               if(frame[slot] == 2) {
                  state[slot] = -1;
               }
               break;
            case 2:
               if(frame[slot] == 1) {
                  BuffTimers.activate(tileX[slot], tileY[slot], tileZ[slot], 0, 0, 0, 0, 3, false);
                  // The last argument is the same for every ParticlePool call of a slot; tile (3,
                  // 4) gives 3 + 4 + 50 = 57.
                  ParticlePool.spawn(screenX[slot], screenY[slot] + 7, 20, 3, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] - 13, screenY[slot] - 32, 35, 4, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] + 6, screenY[slot] - 42, 40, 5, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] + 21, screenY[slot] - 27, 30, 6, tileX[slot] + tileY[slot] + 50);
                  Camera.addShake(7);
               }

               if(frame[slot] == 2) {
                  EffectPlayer.spawn(2, screenX[slot] + 3, screenY[slot] - 24);
                  SoundPlayer.vibrate(90);
               }

               if(frame[slot] == 4) {
                  SoundPlayer.vibrate(90);
                  EffectPlayer.spawn(3, screenX[slot] - 14, screenY[slot] - 24);
                  EffectPlayer.spawn(3, screenX[slot] + 17, screenY[slot] - 44);
                  ParticleSystem.spawn(tileX[slot], tileY[slot], tileZ[slot], 0);
               }

               if(frame[slot] == 5) {
                  state[slot] = -1;
               }
               break;
            case 3:
               if(frame[slot] == 1) {
                  BuffTimers.activate(tileX[slot], tileY[slot], tileZ[slot], 0, 0, 0, 0, 3, false);
                  ParticlePool.spawn(screenX[slot] - 19, screenY[slot] + 1, 35, 4, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] - 8, screenY[slot] - 18, 40, 8, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] - 14, screenY[slot] - 38, 45, 12, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] + 16, screenY[slot] - 4, 40, 6, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] + 7, screenY[slot] - 13, 45, 10, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] + 3, screenY[slot] - 39, 50, 15, tileX[slot] + tileY[slot] + 50);
                  Camera.addShake(12);
               }

               if(frame[slot] == 2) {
                  EffectPlayer.spawn(3, screenX[slot] + 2, screenY[slot] - 24);
                  SoundPlayer.vibrate(130);
               }

               if(frame[slot] == 3) {
                  EffectPlayer.spawn(2, screenX[slot] - 14, screenY[slot] - 47);
                  EffectPlayer.spawn(2, screenX[slot] + 3, screenY[slot] - 53);
                  ParticleSystem.spawn(tileX[slot], tileY[slot], tileZ[slot], 0);
               }

               // Frames between the checked ones, such as 4 to 6 here, are ticks where type 3 does
               // nothing but keeps counting.
               if(frame[slot] == 7) {
                  EffectPlayer.spawn(3, screenX[slot] + 17, screenY[slot] - 35);
                  EffectPlayer.spawn(3, screenX[slot] - 17, screenY[slot] - 19);
                  ParticleSystem.spawn(tileX[slot], tileY[slot], tileZ[slot], 0);
                  SoundPlayer.vibrate(130);
               }

               if(frame[slot] == 8) {
                  EffectPlayer.spawn(2, screenX[slot] - 6, screenY[slot] - 66);
               }

               if(frame[slot] == 9) {
                  state[slot] = -1;
               }
               break;
            case 4:
               if(frame[slot] == 1) {
                  BuffTimers.activate(tileX[slot], tileY[slot], tileZ[slot], 0, 0, 0, 0, 3, false);
                  ParticlePool.spawn(screenX[slot] - 8, screenY[slot] + 5, 20, 3, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] + 3, screenY[slot] - 31, 35, 4, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] - 8, screenY[slot] - 45, 40, 5, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] + 11, screenY[slot] - 47, 30, 6, tileX[slot] + tileY[slot] + 50);
                  Camera.addShake(9);
               }

               if(frame[slot] == 2) {
                  EffectPlayer.spawn(2, screenX[slot] - 5, screenY[slot] - 15);
                  SoundPlayer.vibrate(170);
               }

               if(frame[slot] == 4) {
                  EffectPlayer.spawn(3, screenX[slot] + 8, screenY[slot] - 39);
                  ParticleSystem.spawn(tileX[slot], tileY[slot], tileZ[slot], 0);
               }

               if(frame[slot] == 6) {
                  EffectPlayer.spawn(3, screenX[slot] - 10, screenY[slot] - 55);
               }

               if(frame[slot] == 7) {
                  state[slot] = -1;
               }
               break;
            case 5:
               if(frame[slot] == 1) {
                  BuffTimers.activate(tileX[slot], tileY[slot], tileZ[slot], 0, 0, 0, 0, 3, false);
                  ParticlePool.spawn(screenX[slot] - 2, screenY[slot] - 5, 20, 6, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] - 24, screenY[slot] - 75, 25, 4, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] - 8, screenY[slot] - 95, 30, 5, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] + 18, screenY[slot] - 130, 35, 8, tileX[slot] + tileY[slot] + 50);
                  ParticlePool.spawn(screenX[slot] + 18, screenY[slot] - 60, 40, 6, tileX[slot] + tileY[slot] + 50);
                  Camera.addShake(9);
               }

               if(frame[slot] == 2) {
                  EffectPlayer.spawn(3, screenX[slot] - 1, screenY[slot] - 27);
                  SoundPlayer.vibrate(170);
               }

               if(frame[slot] == 4) {
                  ParticleSystem.spawn(tileX[slot], tileY[slot], tileZ[slot], 0);
                  EffectPlayer.spawn(2, screenX[slot] - 16, screenY[slot] - 85);
                  EffectPlayer.spawn(2, screenX[slot] - 21, screenY[slot] - 143);
               }

               if(frame[slot] == 8) {
                  SoundPlayer.vibrate(170);
                  ParticleSystem.spawn(tileX[slot], tileY[slot], tileZ[slot], 0);
                  EffectPlayer.spawn(2, screenX[slot] + 31, screenY[slot] - 98);
                  EffectPlayer.spawn(2, screenX[slot] + 20, screenY[slot] - 145);
               }

               if(frame[slot] == 9) {
                  state[slot] = -1;
               }
               break;
            case 6:
               // Types 6 and 8 share one sequence that ends at frame 13. They differ only in the
               // BuffTimers.activate argument.
               runSharedSequence(frame[slot], slot, false);
               break;
            case 7:
               // Type 7 alone never calls BuffTimers or ParticlePool; it shakes the camera on
               // frame 1 and hits on frame 2, then idles until frame 7.
               if(frame[slot] == 1) {
                  Camera.addShake(8);
               }

               if(frame[slot] == 2) {
                  EffectPlayer.spawn(3, screenX[slot], screenY[slot]);
                  SoundPlayer.vibrate(130);
                  ParticleSystem.spawn(tileX[slot], tileY[slot], tileZ[slot], 0);
               }

               if(frame[slot] == 7) {
                  state[slot] = -1;
               }
               break;
            case 8:
               // Last case, so leaving the switch needs no break.
               runSharedSequence(frame[slot], slot, true);
            }

            // Runs even on the tick that wrote -1, which is harmless because spawn resets frame to
            // 0 when it reuses the slot.
            frame[slot]++;
         }
      }

   }

   /**
    * currentFrame is frame[slot] as tick read it before its increment; altMode is true only for
    * type 8. After the opening burst, the even frames 2 to 12 act, so this sequence fires about
    * every second tick.
    */
   private static void runSharedSequence(int currentFrame, int slot, boolean altMode) {
      if(currentFrame == 1) {
         if(altMode) {
            BuffTimers.activate(tileX[slot], tileY[slot], tileZ[slot], 0, 0, 0, 0, 1, false);
         } else {
            BuffTimers.activate(tileX[slot], tileY[slot], tileZ[slot], 0, 0, 0, 0, 3, false);
         }

         // Six ParticlePool calls with rising third and fourth arguments, all anchored within two
         // pixels of the screen point.
         ParticlePool.spawn(screenX[slot], screenY[slot], 20, 3, tileX[slot] + tileY[slot] + 50);
         ParticlePool.spawn(screenX[slot] - 1, screenY[slot], 25, 6, tileX[slot] + tileY[slot] + 50);
         ParticlePool.spawn(screenX[slot] - 1, screenY[slot] - 1, 30, 9, tileX[slot] + tileY[slot] + 50);
         ParticlePool.spawn(screenX[slot], screenY[slot], 35, 12, tileX[slot] + tileY[slot] + 50);
         ParticlePool.spawn(screenX[slot], screenY[slot] - 2, 40, 15, tileX[slot] + tileY[slot] + 50);
         ParticlePool.spawn(screenX[slot], screenY[slot] - 2, 40, 15, tileX[slot] + tileY[slot] + 50);
         Camera.addShake(11);
      }

      if(currentFrame == 2) {
         EffectPlayer.spawn(3, screenX[slot], screenY[slot]);
         SoundPlayer.vibrate(130);
         ParticleSystem.spawn(tileX[slot], tileY[slot], tileZ[slot], 0);
      }

      if(currentFrame == 4) {
         EffectPlayer.spawn(3, screenX[slot] + 1, screenY[slot]);
      }

      if(currentFrame == 6) {
         SoundPlayer.vibrate(170);
         EffectPlayer.spawn(3, screenX[slot], screenY[slot] - 2);
      }

      if(currentFrame == 8) {
         ParticleSystem.spawn(tileX[slot], tileY[slot], tileZ[slot], 0);
         EffectPlayer.spawn(1, screenX[slot], screenY[slot] - 6);
      }

      if(currentFrame == 10) {
         EffectPlayer.spawn(3, screenX[slot], screenY[slot] - 3);
      }

      if(currentFrame == 12) {
         EffectPlayer.spawn(3, screenX[slot] + 1, screenY[slot] - 3);
      }

      if(currentFrame == 13) {
         state[slot] = -1;
      }

   }
}
