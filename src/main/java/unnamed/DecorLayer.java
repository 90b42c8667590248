/*
 * Holds the decoration sprites for one theme and draws those in view. loadDecor fills three
 * parallel arrays of type, x and y from a packed file. drawDecor culls each entry against the
 * camera rectangle and draws it relative to the top-left corner. unloadDecor clears the arrays, so
 * nothing is drawn until the next load.
 */
package unnamed;

public final class DecorLayer {
   private static short[] decorTypes;
   private static short[] decorX;
   private static short[] decorY;
   private static byte[] decorFileIds = new byte[]{0, 2, 2, 3, -1, 5, 4, 2, 3, -1, 4, 3, -1, 5, -1};

   public static void drawDecor(int camLeft, int camTop, int camRight, int camBottom) {
      if (decorTypes != null) {
         for(int i = 0; i < decorTypes.length; ++i) {
            // Keeps a decoration only when its sprite box overlaps the camera rectangle on both
            // axes; the box is sized by the sprite that Music.tileIndices maps its type to.
            if (decorX[i] <= camRight && decorY[i] <= camBottom && decorX[i] + SpriteCache.width[Music.tileIndices[decorTypes[i]]] >= camLeft && decorY[i] + SpriteCache.height[Music.tileIndices[decorTypes[i]]] >= camTop) {
               SpriteCache.drawSprite(Music.tileIndices[decorTypes[i]], decorX[i] - camLeft, decorY[i] - camTop);
            }
         }

      }
   }

   public static void loadDecor(int theme) {
      // The name is "decor" followed by this theme's entry in decorFileIds; if the file does not
      // open, the arrays from the previous load stay in place.
      String fn = "decor" + decorFileIds[theme];
      if (PackFile.openFile(fn + ".bin")) {
         // The file holds a short count followed by that many type, x, y short triples.
         short n = PackFile.readShort();
         decorTypes = new short[n];
         decorX = new short[n];
         decorY = new short[n];

         for(int i = 0; i < n; ++i) {
            decorTypes[i] = PackFile.readShort();
            decorX[i] = PackFile.readShort();
            decorY[i] = PackFile.readShort();
         }

      }
   }

   public static void unloadDecor() {
      decorTypes = null;
      decorX = null;
      decorY = null;
   }
}
