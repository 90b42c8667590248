/*
 * Wraps one ScreenBuffer, built in the constructor, and forwards every public call to it with the
 * same arguments and result, so text, message, array and byte writes, flushing, readiness checks
 * and offsets all go through that single buffer.
 */
package unnamed;

public class DrawBuffer {
   private static final byte gridCellWidth = 6;
   private static final byte gridCellHeight = 8;
   /**
    * Assigned once in the constructor and never replaced afterwards.
    */
   private ScreenBuffer buffer;

   public DrawBuffer(int width, int height) {
      this.buffer = new ScreenBuffer(240, 298);
   }

   public final void writeText(String text) {
      this.buffer.writeText(text);
   }

   public final void flush() {
      this.buffer.flush();
   }

   public final boolean hasPending() {
      return this.buffer.hasPending();
   }

   public final void writeMessage(Painter message) {
      this.buffer.writeMessage(message);
   }

   public final void writeArray(Object[] items) {
      this.buffer.writeArray(items);
   }

   public final byte readByte(int index) {
      return this.buffer.readByte(index);
   }

   public final void writeBytes(byte[] data) {
      this.buffer.writeBytes(data);
   }

   public final boolean isReady() {
      return this.buffer.isReady();
   }

   public final void setOffset(int x, int y) {
      this.buffer.setOffset(x, y);
   }
}
