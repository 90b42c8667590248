/*
 * Maps seven HUD slots to sprites through two tables: slots 0 to 5 go to sprite 251 and slot 6 to
 * sprite 252. A slot's sprite is drawn only when it may show on the 240-by-298 screen. showAll and
 * hideAll retain and release the sprites at spriteIds entries 0 to 6.
 */
package unnamed;

public final class HudSprites {
   private static int[] slotTypes = new int[]{5, 5, 5, 5, 5, 5, 6};
   private static int[] spriteIds = new int[]{251, 251, 251, 251, 251, 251, 252};

   public static void drawClipped(int slot, int cx, int cy) {
      int w = SpriteCache.width[spriteIds[slotTypes[slot]]] >> 1;
      int h = SpriteCache.height[spriteIds[slotTypes[slot]]] >> 1;
      // Skips the draw once cx lies half a sprite width or more beyond either horizontal screen
      // edge, and likewise for cy against the 298-pixel height.
      if (cx > -w && cx < w + 240 && cy > -h && cy < h + 298) {
         SpriteCache.drawSprite(spriteIds[slotTypes[slot]], cx, cy);
      }

   }

   public static void showAll() {
      for(int i = 0; i < 7; ++i) {
         SpriteCache.retain(spriteIds[i]);
      }

   }

   public static void hideAll() {
      for(int i = 0; i < 7; ++i) {
         SpriteCache.release(spriteIds[i]);
      }

   }
}
