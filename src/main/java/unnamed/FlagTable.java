package unnamed;

public final class FlagTable {
   private static int lastIndex;
   public static int current;
   public static int firstEnabled;
   public static int[][][] spriteRects;
   public static int[][][] spriteOffsets;
   public static int[][] animIndex;
   public static boolean[][] enabledFlags;
   public static byte[][] tileData;
   public static byte[][] tileMeta;
   public static int[] widths;
   public static int[] heights;
   public static boolean[] visible;

   /**
    * Returns the position of the skip-th enabled entry (counting from 0) in the current set, or -1
    * if there are fewer.
    */
   public static int indexOfEnabled(int skip) {
      int len = enabledFlags[current].length;
      int i = 0;

      for(int j = 0; j < len; ++j) {
         if (enabledFlags[current][j]) {
            if (i >= skip) {
               return j;
            }

            ++i;
         }
      }

      return -1;
   }

   /**
    * limit must not exceed the length of the current row.
    */
   public static int countEnabled(int limit) {
      int n = 0;

      for(int i = 0; i < limit; ++i) {
         if (enabledFlags[current][i]) {
            ++n;
         }
      }

      return n;
   }

   public static void setEnabled(int flagSet, int index, boolean on) {
      enabledFlags[flagSet][index] = on;
   }

   /**
    * firstEnabled is recomputed only when current actually changes.
    */
   public static void setCurrentIndex(int anim) {
      current = anim;
      if (lastIndex != current) {
         firstEnabled = indexOfEnabled(0);
      }

      lastIndex = current;
   }

   /**
    * The count is one unsigned byte, so 0..255 ints follow.
    */
   public static int[] readIntArray() {
      int n = PackFile.readUnsignedByte();
      int[] a = new int[n];

      for(int i = 0; i < n; ++i) {
         a[i] = PackFile.readInt();
      }

      return a;
   }
}
