/*
 * Wraps a font library for the rest of the game. loadAssets loads the text header and four fonts
 * and picks the language; the other methods load strings by id and measure, wrap and draw them.
 * The selected font is shared state inside Font, so most methods select one before working and
 * leave it selected. Wrap results go into the single glyphWidths buffer, and each call overwrites
 * the last.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

public final class TextRenderer {
   /**
    * Number of languages reported by the text header; stays 0 when the header fails to load.
    */
   public static int languageCount = 0;
   public static Object[] images;
   private static ImageHolder[] imageResources;
   private static String[] imageNames = new String[]{"text", "RH", "MG", "text_small"};
   private static short[] glyphWidths = new short[300];

   public static void loadAssets() {
      Font.setPainter(Screen.painter);
      // Logs the failure but carries on loading the fonts.
      if ((languageCount = Font.loadHeader(PackFile.readFileBytes("hdr"))) == 0) {
         Log.info("Failed to loadTextHeader!");
      }

      images = new Object[imageNames.length];
      imageResources = new ImageHolder[imageNames.length];

      // Each font is built from its image and its matching .rff data, then selected before the
      // next one loads.
      for(int i = 0; i < images.length; ++i) {
         imageResources[i] = ImageDecoder.loadImage(imageNames[i] + "_img.png", "");
         images[i] = Font.createFont(imageResources[i], PackFile.readFileBytes(imageNames[i] + ".rff"));
         selectImage(i);
      }

      // A negative value encodes a language as -1 - acc, so -3 selects language 2.
      int acc = Font.checkLanguage(-1);
      if (acc < 0) {
         Font.setCurrent(-1 - acc);
      } else {
         Font.setCurrent(acc);
      }

      FrameTimer.collectGarbage();
   }

   public static int checkLanguage(int lang) {
      return Font.checkLanguage(lang);
   }

   public static void setLanguage(int lang) {
      Font.setCurrent(lang);
   }

   public static void selectImage(int fontId) {
      // Does nothing until loadAssets has built the fonts.
      if (images != null) {
         Font.useFont(images[fontId]);
      }

   }

   public static TaggedString loadTextById(int stringId) {
      return Font.loadText(stringId, null);
   }

   public static TaggedString loadTextAt(int stringId, int offset) {
      return Font.loadText(stringId, null).ofInt(offset);
   }

   public static TaggedString intToText(int number) {
      return new TaggedString("" + number);
   }

   public static short[] loadGlyphs(TaggedString text, int maxWidth) {
      // 124 is the '|' character, the same line separator that MessageBox splits on.
      return Font.wrap(text, null, maxWidth, (short)124);
   }

   public static short[] loadGlyphsDefault(TaggedString text) {
      selectImage(0);
      return Font.wrap(text, null, 178, (short)124);
   }

   public static TaggedString subText(TaggedString text, int start, int end) {
      // Clamps only the end to the text length; start is passed through unchanged.
      return text.slice(start, Math.min(end, text.getLength()));
   }

   public static TaggedString textFrom(TaggedString text, int start) {
      return text.slice(start, text.getLength());
   }

   public static int measureText(TaggedString text, int fontId) {
      selectImage(fontId);
      return Font.measure(text);
   }

   public static int drawTextCentered(int x, int y, int maxWidth, TaggedString text, int fontId) {
      selectImage(fontId);
      // After wrapping, glyphWidths[0] holds the line count and the following entries hold the
      // wrap positions that drawWrapped reads.
      Font.wrap(text, glyphWidths, maxWidth, (short)124);
      // Draws every line around the horizontal middle of the box and returns the line count.
      Font.drawWrapped(text, glyphWidths, 1, glyphWidths[0], x + maxWidth / 2, y, 1);
      return glyphWidths[0];
   }

   public static void drawText(int x, int y, TaggedString text, int fontId) {
      selectImage(fontId);
      Font.drawText(text, x, y, 0);
   }

   public static int drawTextLeft(int x, int y, int maxWidth, TaggedString text, int createWho) {
      // createWho caps the number of characters drawn; this always uses font 0.
      TaggedString t = subText(text, 0, createWho);
      selectImage(0);
      Font.wrap(t, glyphWidths, maxWidth, (short)124);
      Font.drawWrapped(t, glyphWidths, 1, glyphWidths[0], x, y, 4);
      return glyphWidths[0];
   }

   public static int drawTextWrapped(int x, int y, int maxWidth, int maxHeight, TaggedString text, int fontId, int start, int createWho, boolean centered) {
      TaggedString t = subText(text, start, start + createWho);
      selectImage(fontId);
      Font.wrap(t, glyphWidths, maxWidth, (short)124);
      int lineH = Font.getLineHeight();
      int k = glyphWidths[0];

      // drop lines until the text fits into maxHeight
      for(int h = k * lineH; h > maxHeight; h -= lineH) {
         --k;
      }

      if (centered) {
         Font.drawWrapped(t, glyphWidths, 1, k, x + maxWidth / 2, y, 1);
      } else {
         Font.drawWrapped(t, glyphWidths, 1, k, x, y, 4);
      }

      // Returns the wrap entry after the last drawn line plus start, a position in the full text;
      // LevelMenu stores it as the next page's offset.
      return glyphWidths[k + 1] + start;
   }

   public static TaggedString loadCurrentText() {
      // An id of -1 in FlagTable.textIds yields null.
      int stringId = FlagTable.textIds[FlagTable.current];
      return stringId == -1 ? null : Font.loadText(stringId, null);
   }

   public static int selectFontHeight(int fontId) {
      selectImage(fontId);
      return Font.getLineHeight();
   }

   public static TaggedString loadLocalizedText(int index) {
      int k;
      // index counts the enabled entries of the current screen; when no such entry exists, or it
      // lies past the label table, -1 is passed to loadText.
      boolean found = (k = FlagTable.indexOfEnabled(index)) >= 0 && k < FlagTable.labelIds[FlagTable.current].length;
      return Font.loadText(found ? FlagTable.labelIds[FlagTable.current][k] : -1, null);
   }

   public static TaggedString loadTextRaw(int stringId) {
      return Font.loadText(stringId, null);
   }

   public static boolean textsEqual(TaggedString a, TaggedString b) {
      // Two nulls compare equal and a single null is unequal; otherwise compareTo decides.
      if (a == null && b == null) {
         return true;
      } else {
         return a != null && b != null ? a.compareTo(b) == 0 : false;
      }
   }

   public static String textToString(TaggedString text) {
      return text.toString();
   }

   public static String decodeString(String data) {
      // Reads the application property whose name is data.
      return SDKMIDlet.readAppProperty(data);
   }

   public static TaggedString appendString(TaggedString base, String suffix) {
      return base.ofString(suffix);
   }

   public static TaggedString concatText(TaggedString a, TaggedString b) {
      return a.concat(b);
   }

   public static TaggedString concatText3(TaggedString a, TaggedString b, TaggedString c) {
      return a.concat(b).concat(c);
   }
}
