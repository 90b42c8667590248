/*
 * A plain stand-in for the maker's more-games catalogue service, which the game cannot ship. It
 * takes the "moregames" data (ISO-8859-1 text, lines split by '\n', the first line the page
 * title), draws it as one plain page with the device font, scrolls it with up and down, and ends
 * its session on the back key (right soft key or clear).
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class ScreenBuffer {
   private final int width;
   private final int height;
   private String[] lines;
   private boolean open;
   private int firstLine;

   ScreenBuffer(int width, int height) {
      this.width = width;
      this.height = height;
   }

   /** The catalogue's images; the plain page draws none. */
   final void writeArray(Object[] images) {
   }

   final void writeBytes(byte[] data) {
      if (data == null) {
         return;
      }
      int count = 1;
      for (int i = 0; i < data.length; i++) {
         if (data[i] == '\n') {
            count++;
         }
      }
      this.lines = new String[count];
      int start = 0;
      int n = 0;
      for (int i = 0; i <= data.length; i++) {
         if (i == data.length || data[i] == '\n') {
            char[] chars = new char[i - start];
            for (int j = 0; j < chars.length; j++) {
               chars[j] = (char) (data[start + j] & 0xFF);
            }
            this.lines[n++] = new String(chars);
            start = i + 1;
         }
      }
   }

   final boolean isReady() {
      return this.lines != null && this.lines.length > 0;
   }

   /** Opens a session on the named page; the plain catalogue has one page. */
   final void writeText(String page) {
      this.open = true;
      this.firstLine = 0;
   }

   /** Advances the session; the plain page has nothing to advance. */
   final void flush() {
   }

   /** True while the session is open. */
   final boolean hasPending() {
      return this.open;
   }

   final void writeMessage(Painter painter) {
      Graphics g = painter.graphics;
      Font font = Font.getDefaultFont();
      int lineHeight = font.getHeight() + 2;
      g.setClip(0, 0, this.width, this.height);
      g.setFont(font);
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, this.width, this.height);
      g.setColor(0x000000);
      g.drawString(this.lines[0], this.width >> 1, 4, Graphics.TOP | Graphics.HCENTER);
      g.drawLine(4, lineHeight + 6, this.width - 4, lineHeight + 6);
      int y = lineHeight + 10;
      for (int i = 1 + this.firstLine; i < this.lines.length && y + lineHeight < this.height - lineHeight; i++) {
         g.drawString(this.lines[i], 6, y, Graphics.TOP | Graphics.LEFT);
         y += lineHeight;
      }
      g.drawString("Back", this.width - 4, this.height - 2, Graphics.BOTTOM | Graphics.RIGHT);
   }

   /**
    * Takes a key mask as the canvas reports it: 1 up, 2 down, 64 the right soft key, 0x80000
    * clear. Returns 1 when the session changed.
    */
   final byte readByte(int key) {
      if (!this.open) {
         return 0;
      }
      if (key == 64 || key == 0x80000) {
         this.open = false;
         return 1;
      }
      if (key == 1 && this.firstLine > 0) {
         this.firstLine--;
      } else if (key == 2 && this.firstLine < this.lines.length - 2) {
         this.firstLine++;
      }
      return 0;
   }

   /** Pointer position; the plain page takes no pointer input. */
   final void setOffset(int x, int y) {
   }
}
