/*
 * Flashes an overlay while blinkTimer is positive: when blinkOn and alwaysOn are both false,
 * sprite 253 is stamped into a 4-by-4 grid of 160-by-90 clip cells, and blinkOn flips each time
 * the timer is a multiple of 4, so each phase lasts four calls.
 */
package unnamed;

public final class BlinkEffect {
   public static boolean blinkOn;
   public static int blinkTimer;
   public static int blinkStep;

   public static void drawBlink(boolean alwaysOn) {
      if (blinkTimer > 0) {
         int quarterCamW = 160;
         int quarterCamH = 90;
         if (!blinkOn && !alwaysOn) {
            for(int i = 0; i < 4; ++i) {
               for(int j = 0; j < 4; ++j) {
                  Screen.setClip(i * quarterCamW, j * quarterCamH, quarterCamW, quarterCamH);
                  SpriteCache.drawSprite(253, i * quarterCamW, j * quarterCamH);
               }
            }
         }

         if (blinkTimer % 4 == 0) {
            blinkOn = !blinkOn;
         }
      }

      // Decrements on every call, so the timer runs below zero once the effect ends.
      --blinkTimer;
   }
}
