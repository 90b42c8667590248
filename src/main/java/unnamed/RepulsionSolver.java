/*
 * Resolves overlap between two physics bodies by moving each apart along the line between them, in
 * shares set by their inverse masses, after CombatHandler.processTurn has handled the contact.
 */
package unnamed;

public final class RepulsionSolver {
   /**
    * Pushes bodies a and b apart when they are within contactDistance of each other. An index of -1
    * makes the call a no-op.
    */
   public static void applyRepulsion(int a, int b, int contactDistance, int strength, int unused) {
      int yDiff;
      int xDiff;
      int zDiff;
      if (a != -1 && b != -1) {
         xDiff = PhysicsBodies.posX[b] - PhysicsBodies.posX[a];
         yDiff = PhysicsBodies.posY[b] - PhysicsBodies.posY[a];
         zDiff = PhysicsBodies.posZ[b] - PhysicsBodies.posZ[a];
         int combined;
         if ((combined = FixedMath.hypot3D(xDiff, yDiff, zDiff, contactDistance)) > contactDistance) {
            return;
         }

         int am = PhysicsBodies.invMass[a];
         int bm = PhysicsBodies.invMass[b];
         // A strength of fixed-point one moves a by overlap * am / (am + bm) and b by the rest;
         // with equal inverse masses and an overlap of 10, each body moves 5. A zero denominator
         // becomes 1 so the division below cannot divide by zero.
         int deno = FixedMath.mulFixed(combined, am + bm);
         if (deno == 0) {
            deno = 1;
         }

         // num is zero or negative here, since combined does not exceed contactDistance, so push
         // is negative and the signs below move the bodies apart.
         int num = combined - contactDistance;
         int push = FixedMath.divFixed(num, deno);
         int ax = FixedMath.mulFixed(strength, FixedMath.mulFixed(xDiff, push));
         int ay = FixedMath.mulFixed(strength, FixedMath.mulFixed(yDiff, push));
         int az = FixedMath.mulFixed(strength, FixedMath.mulFixed(zDiff, push));
         // Runs for each contact, before any position changes.
         CombatHandler.processTurn(a, b);
         // Inactive bodies and bodies with flag 512 keep their position, so the other body moves
         // by its own share only.
         if (PhysicsBodies.active[a] && (PhysicsBodies.flags[a] & 512) == 0) {
            PhysicsBodies.posX[a] += FixedMath.mulFixed(ax, am);
            PhysicsBodies.posY[a] += FixedMath.mulFixed(ay, am);
            PhysicsBodies.posZ[a] += FixedMath.mulFixed(az, am);
         }

         if (PhysicsBodies.active[b] && (PhysicsBodies.flags[b] & 512) == 0) {
            PhysicsBodies.posX[b] -= FixedMath.mulFixed(ax, bm);
            PhysicsBodies.posY[b] -= FixedMath.mulFixed(ay, bm);
            PhysicsBodies.posZ[b] -= FixedMath.mulFixed(az, bm);
         }

      }
   }
}
