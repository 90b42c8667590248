/*
 * Paces the main loop: tickFrame runs the per-frame sound, soft-key and key-state steps, then
 * sleeps so that frames start at least 44 ms apart. The other two helpers wrap a sleep and a
 * garbage-collection pass. tickFrame sets inLoop and logs a warning when it is already set on
 * entry.
 */
package unnamed;

public final class FrameTimer {
   public static boolean frameBusy;
   public static boolean inLoop = false;
   private static long lastFrameTime;
   private static long currentTime;

   public static void tickFrame() {
      if (inLoop) {
         Log.info("Warning: internal loop detected!");
      }

      inLoop = true;
      SoundManager.applySoundSetting();
      SoftKeys.draw();
      KeyState.advanceKeys();
      GameLoop2.initTiming();
      currentTime = System.currentTimeMillis();
      // cap the frame rate at one frame per 44 ms
      if (currentTime - lastFrameTime < 44L) {
         // If 30 ms have passed since the last frame, this sleeps for the remaining 14 ms.
         long sleepTime = 44L - (currentTime - lastFrameTime);

         try {
            Thread.sleep(sleepTime);
         } catch (Exception e) {
         }
      }

      // Read after the sleep, so the next frame is measured from when this one was released rather
      // than from before the pause.
      lastFrameTime = System.currentTimeMillis();
   }

   public static void sleepMillis(long ms) {
      try {
         Thread.sleep(ms);
      } catch (Exception e) {
      }

   }

   public static void collectGarbage() {
      long memory = Runtime.getRuntime().freeMemory();
      System.gc();

      // After the collection request, yields up to ten times, stopping early once free memory
      // reads lower than the figure taken before System.gc.
      for(int tries = 0; tries < 10; ++tries) {
         Thread.yield();
         if (Runtime.getRuntime().freeMemory() < memory) {
            return;
         }
      }

   }
}
