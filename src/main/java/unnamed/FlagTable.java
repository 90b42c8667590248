package unnamed;

/**
 * The menu screens read at load: per screen whether it is paged, the screen the back key opens,
 * its text id and the codes run on entering and on reloading it; per entry its label text id, the
 * left and right soft keys, its action codes and whether it is enabled.
 */
public final class FlagTable {
   private static int lastIndex;
   public static int current;
   public static int firstEnabled;
   public static int[][][] actionCodes;
   public static int[][][] screenCodes;
   public static int[][] labelIds;
   public static boolean[][] enabledFlags;
   public static byte[][] leftSoftKeys;
   public static byte[][] rightSoftKeys;
   public static int[] backScreens;
   public static int[] textIds;
   public static boolean[] paged;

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
   public static void setCurrentIndex(int index) {
      current = index;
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
