/*
 * Shows a paged text screen with up and down arrows. start or selectLevel lays the first page out
 * into the off-screen sprite 1579, and each layout records where the next page begins in
 * pageOffsets, so paging back reuses stored offsets. Once GameLoop.finished is set, update handles
 * paging and the confirm soft key; it then renders the cached page and ticks the frame timer. stop
 * releases the sprites and clears the text.
 */
package unnamed;

public final class LevelMenu {
   private static TaggedString headerText;
   private static TaggedString bodyText;
   private static int[] pageOffsets;
   private static int pageIndex;
   private static int frameCounter;
   private static int pageSprite = -1;
   private static int labelY;
   private static int hintY;
   private static boolean showingInfo;
   public static boolean active;
   public static int[] levelIds = new int[]{386, 387, 388, 389, 390, 391, 392, 393, 394, 395, 396, 397, 398, 399, 400};

   /**
    * Searches only the first 14 entries of LevelState.menuOrder and returns -1 when the level is
    * not among them.
    */
   public static int findSlotIndex(int level) {
      for(int i = 0; i < 14; ++i) {
         if (LevelState.menuOrder[i] == level) {
            return i;
         }
      }

      return -1;
   }

   public static void update() {
      if (GameLoop.finished) {
         // Soft key 1 leaves this screen by starting game state 9.
         if (1 == SoftKeys.selectSoftKey(1, -1)) {
            GameLoop.start(9, 0);
         }

         handlePaging();
      }

      render();
      FrameTimer.tickFrame();
   }

   public static void handlePaging() {
      // Keys 32 and 64 page back and forward; forward is allowed only while the stored start of
      // the next page is short of the body length, that is, while text remains.
      if (KeyState.isReleased(32) && pageIndex > 0) {
         --pageIndex;
         layoutPage();
      }

      if (KeyState.isReleased(64) && pageOffsets[pageIndex + 1] < bodyText.getLength()) {
         ++pageIndex;
         layoutPage();
      }

   }

   public static void render() {
      // Moves the arrows by 0 to 3 pixels over a 16-frame cycle, the up arrow downward and the
      // down arrow upward; for example, frame 13 gives 13 >> 2 = 3.
      int bobble = ++frameCounter % 16 >> 2;
      if (pageSprite != -1) {
         SpriteCache.drawSprite(pageSprite, 0, 0);
      }

      Hud.drawFrame();
      if (pageIndex > 0) {
         SpriteCache.drawSprite(27, 120, labelY + bobble);
      }

      if (pageOffsets[pageIndex + 1] < bodyText.getLength()) {
         SpriteCache.drawSprite(28, 120, hintY - bobble);
      }

      if (showingInfo) {
         Snowfall.update();
      }

   }

   private static void layoutPage() {
      if (pageSprite == -1) {
         pageSprite = 1579;
         SpriteCache.retain(1579);
      }

      // Drawing goes into the page sprite until setTarget(-1) restores the screen, so render only
      // blits the finished page.
      Screen.setTarget(pageSprite);
      Hud.drawPanel(0);
      int y = 17;
      if (headerText != null && headerText.getLength() > 0) {
         TextRenderer.drawTextCentered(24, 17, 192, headerText, 1);
         y = y + 2 * TextRenderer.selectFontHeight(1);
      }

      // Without a header, labelY is 26 and the body starts at y 44, leaving 298 - 44 - 36 = 218
      // pixels for text.
      labelY = y + 9;
      y += 27;
      // drawTextWrapped returns the text offset after the last line that fit, which becomes the
      // start of the next page; the 50-entry array limits how many page starts can be recorded.
      pageOffsets[pageIndex + 1] = TextRenderer.drawTextWrapped(24, y, 192, 298 - y - 36, bodyText, 0, pageOffsets[pageIndex], 9999, true);
      hintY = 280;
      Screen.setTarget(-1);
   }

   public static void selectLevel(int index) {
      TaggedString body = TextRenderer.loadTextById(index);
      TaggedString heading = TextRenderer.loadTextById(46);
      start(heading, body);
      showingInfo = false;
      // Text id 400 also runs the snowfall effect; showingInfo is set here, after start, because
      // start clears it.
      if (index == 400) {
         showingInfo = true;
         Snowfall.allocate();
      }

      SpriteCache.retain(27);
      SpriteCache.retain(28);
   }

   /**
    * Must run before update or render, which read pageOffsets and bodyText.
    */
   public static void start(TaggedString header, TaggedString body) {
      FrameTable.playFrame(9);
      pageOffsets = new int[50];
      pageIndex = 0;
      pageOffsets[0] = 0;
      bodyText = body;
      headerText = header;
      layoutPage();
      showingInfo = false;
      active = true;
   }

   /**
    * Releases the arrow sprites 27 and 28 retained by selectLevel and the page sprite 1579.
    */
   public static void stop() {
      active = false;
      showingInfo = false;
      pageSprite = -1;
      bodyText = null;
      headerText = null;
      pageOffsets = null;
      SpriteCache.release(27);
      SpriteCache.release(28);
      SpriteCache.release(1579);
      FrameTimer.collectGarbage();
   }
}
