/*
 * Shows a multi-line message in a band centred at y 149. setMessage splits the text into lines and
 * measures each in font 1. drawMessage, called each frame, opens the band and slides the lines
 * into place as scrollOffset falls by 2 from 150 to 90.
 */
package unnamed;

public final class MessageBox {
   public static TaggedString currentText = null;
   public static TaggedString[] lines;
   public static int[] lineWidths;
   private static int scrollOffset = 0;

   public static void setMessage(TaggedString message) {
      if ((currentText = message) == null) {
         lines = null;
      } else {
         int[] indices = new int[10];
         // indices holds the separator positions with -1 in front, so line k runs from indices[k]
         // + 1 up to the next separator; text with one '|' gives two lines.
         indices[0] = -1;
         int count = 1;

         int sz;
         for(sz = 0; sz < message.getLength(); ++sz) {
            if (message.charAt(sz) == '\n' || message.charAt(sz) == '|') {
               indices[count++] = sz;
            }
         }

         lines = new TaggedString[count];

         for(sz = 0; sz < count; ++sz) {
            if (sz == count - 1) {
               lines[sz] = TextRenderer.textFrom(message, indices[sz] + 1);
            } else {
               lines[sz] = TextRenderer.subText(message, indices[sz] + 1, indices[sz + 1]);
            }
         }

         lineWidths = new int[lines.length];

         for(sz = 0; sz < lines.length; ++sz) {
            lineWidths[sz] = TextRenderer.measureText(lines[sz], 1);
         }

         scrollOffset = 150;
      }
   }

   public static void drawMessage() {
      if (lines != null) {
         // The sine argument grows by 2.7 per 1 of scrollOffset drop and is capped at 90 from
         // scrollOffset 116 down; the band's half-height is scaled from lines.length * 14.
         int h = TrigTables.scaleBySin(Math.min(90, -((scrollOffset - 150) * 27) / 10), lines.length * 14);
         Screen.setColor(13615005);
         Screen.fillRect(0, 149 - h, 240, h << 1);
         int c = 1;
         int y = 149 - lines.length * 12;

         for(int i = 0; i < lines.length; ++i) {
            // Each line is centred and then shifted by scaleByCos of scrollOffset over a range of
            // 240 whose sign alternates per line, so neighbouring lines come in from opposite
            // sides.
            TextRenderer.drawText((240 - lineWidths[i] >> 1) + TrigTables.scaleByCos(scrollOffset, c * 240), y, lines[i], 1);
            c = -c;
            y += 24;
         }

         if (scrollOffset > 90) {
            scrollOffset -= 2;
         }
      }
   }
}
