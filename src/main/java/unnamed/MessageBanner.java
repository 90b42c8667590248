/*
 * Shows queued text banners one at a time, with banners[0] as the one on screen. enqueue fills the
 * first empty of four slots and starts timing when it lands in slot 0; tick adds elapsed
 * milliseconds and, past 3500, shifts the queue forward and measures the next banner. draw slides
 * it in over 500 ms, holds until 2500, slides out by 3000 and shows nothing for the last 500.
 */
package unnamed;

public final class MessageBanner {
   private static int bannerHeight;
   private static TaggedString[] banners = new TaggedString[4];
   private static int elapsed;
   private static long lastTickTime;

   public static void tick() {
      if(banners[0] != null) {
         long now = System.currentTimeMillis();
         // Each call adds between 0 and 100 ms, so a long pause or a clock step backwards cannot
         // skip the display.
         elapsed = (int)((long)elapsed + Math.max(0L, Math.min(100L, now - lastTickTime)));
         lastTickTime = now;
         if(elapsed > 3500) {
            for(int i = 1; i < banners.length; ++i) {
               banners[i - 1] = banners[i];
            }

            banners[banners.length - 1] = null;
            measureBanner();
         }

      }
   }

   private static void measureBanner() {
      if(banners[0] != null) {
         elapsed = 0;
         lastTickTime = System.currentTimeMillis();
         short[] glyphs = TextRenderer.loadGlyphsDefault(banners[0]);
         bannerHeight = TextRenderer.selectFontHeight(0) * glyphs[0] + 14;
      }
   }

   public static void draw() {
      if(banners[0] != null) {
         if(elapsed < 500) {
            // The angle rises from 0 to 90 by integer division; at elapsed 250 it is 45.
            drawBanner(298 - TrigTables.scaleBySin(90 * elapsed / 500, bannerHeight + 29), banners[0]);
         } else if(elapsed < 2500) {
            drawBanner(298 - bannerHeight - 29, banners[0]);
         } else if(elapsed < 3000) {
            drawBanner(298 - TrigTables.scaleBySin(90 - 90 * (elapsed - 2500) / 500, bannerHeight + 29), banners[0]);
         }

      }
   }

   private static void drawBanner(int y, TaggedString text) {
      Screen.setColor(8284747);
      Screen.fillRect(21, y - 3, 198, bannerHeight + 6);
      Screen.setColor(13615005);
      Screen.fillRect(24, y, 192, bannerHeight);
      TextRenderer.drawTextCentered(31, y + 7, 178, text, 0);
   }

   public static void clearAll() {
      for(int i = 0; i < banners.length; ++i) {
         banners[i] = null;
      }

   }

   public static void enqueue(int group, int index) {
      for(int i = 0; i < banners.length; ++i) {
         // With all four slots taken, the new banner is dropped.
         if(banners[i] == null) {
            banners[i] = TextRenderer.loadTextAt(group, index);
            if(i == 0) {
               measureBanner();
            }
            break;
         }
      }

   }
}
