/*
 * Writes game progress into one little-endian byte array handed to SaveStorage, and load reads it
 * back in the same order into the same static fields. The layout is seven 4-byte ints at offsets 0
 * to 27, vibration and intro flags at 28 and 29, a 2-byte bool count at 30, the bool bytes from
 * 32, a 2-byte counter count, then four bytes per counter. Both methods must change together,
 * since load relies on fixed offsets as well as the running position.
 */
package unnamed;

public final class SaveGame {
   public static void save() {
      // Starts at 34 and adds the bool bytes plus 2 and the counter bytes plus 2, so 3 bools and 2
      // counters give 34 + 5 + 10 = 49 bytes; only 45 are written and the last four stay zero,
      // which load never reads.
      int size = 34;
      if(ScriptRunner.persistentBools == null) {
         size += 2;
      } else {
         size += ScriptRunner.persistentBools.length + 2;
      }

      if(ScriptRunner.persistentCounters == null) {
         size += 2;
      } else {
         size += ScriptRunner.persistentCounters.length << 2;
         size += 2;
      }

      byte[] data = new byte[size];
      int pos = 0;
      // pos advances beside the fixed-index writes so it is 32 when the variable-length sections
      // start.
      ++pos;
      // Each int is stored low byte first; 300 becomes 44, 1, 0, 0.
      data[0] = (byte)InputState.highestLevel;
      ++pos;
      data[1] = (byte)(InputState.highestLevel >> 8);
      ++pos;
      data[2] = (byte)(InputState.highestLevel >> 16);
      ++pos;
      data[3] = (byte)(InputState.highestLevel >> 24);
      ++pos;
      data[4] = (byte)GameLoop2.language;
      ++pos;
      data[5] = (byte)(GameLoop2.language >> 8);
      ++pos;
      data[6] = (byte)(GameLoop2.language >> 16);
      ++pos;
      data[7] = (byte)(GameLoop2.language >> 24);
      ++pos;
      data[8] = (byte)GameBoard.pointsA;
      ++pos;
      data[9] = (byte)(GameBoard.pointsA >> 8);
      ++pos;
      data[10] = (byte)(GameBoard.pointsA >> 16);
      ++pos;
      data[11] = (byte)(GameBoard.pointsA >> 24);
      ++pos;
      data[12] = (byte)GameBoard.pointsB;
      ++pos;
      data[13] = (byte)(GameBoard.pointsB >> 8);
      ++pos;
      data[14] = (byte)(GameBoard.pointsB >> 16);
      ++pos;
      data[15] = (byte)(GameBoard.pointsB >> 24);
      ++pos;
      data[16] = (byte)GameBoard.pointsC;
      ++pos;
      data[17] = (byte)(GameBoard.pointsC >> 8);
      ++pos;
      data[18] = (byte)(GameBoard.pointsC >> 16);
      ++pos;
      data[19] = (byte)(GameBoard.pointsC >> 24);
      ++pos;
      data[20] = (byte)GameBoard.pointsD;
      ++pos;
      data[21] = (byte)(GameBoard.pointsD >> 8);
      ++pos;
      data[22] = (byte)(GameBoard.pointsD >> 16);
      ++pos;
      data[23] = (byte)(GameBoard.pointsD >> 24);
      ++pos;
      data[24] = (byte)GameBoard.pointsE;
      ++pos;
      data[25] = (byte)(GameBoard.pointsE >> 8);
      ++pos;
      data[26] = (byte)(GameBoard.pointsE >> 16);
      ++pos;
      data[27] = (byte)(GameBoard.pointsE >> 24);
      ++pos;
      data[28] = (byte)(SoundPlayer.vibrationEnabled?1:0);
      ++pos;
      data[29] = (byte)(IntroScreen.finished?1:0);
      int boolCount;
      if(ScriptRunner.persistentBools == null) {
         boolCount = 0;
      } else {
         boolCount = ScriptRunner.persistentBools.length;
      }

      ++pos;
      // Only the low 16 bits of each count are stored.
      data[30] = (byte)boolCount;
      ++pos;
      data[31] = (byte)(boolCount >> 8);

      int i;
      for(i = 0; i < boolCount; ++i) {
         data[pos++] = ScriptRunner.persistentBools[i];
      }

      int counterCount;
      if(ScriptRunner.persistentCounters == null) {
         counterCount = 0;
      } else {
         counterCount = ScriptRunner.persistentCounters.length;
      }

      data[pos++] = (byte)counterCount;
      data[pos++] = (byte)(counterCount >> 8);

      for(i = 0; i < counterCount; ++i) {
         data[pos++] = (byte)ScriptRunner.persistentCounters[i];
         data[pos++] = (byte)(ScriptRunner.persistentCounters[i] >> 8);
         data[pos++] = (byte)(ScriptRunner.persistentCounters[i] >> 16);
         data[pos++] = (byte)(ScriptRunner.persistentCounters[i] >> 24);
      }

      SaveStorage.writeSave(data);
   }

   public static boolean load() {
      byte[] data;
      if((data = SaveStorage.readSave()) == null) {
         return false;
      } else {
         int pos = 0;

         try {
            // Masking each shifted byte drops the sign extension of Java's signed bytes, so 44, 1,
            // 0, 0 decode back to 300. Any read past the end throws, and load returns false at the
            // catch, but fields already assigned keep their new values.
            InputState.highestLevel = (data[pos] & 255) + (data[pos + 1] << 8 & '\uff00') + (data[pos + 2] << 16 & 16711680) + (data[pos + 3] << 24 & -16777216);
            pos += 4;
            GameLoop2.language = (data[pos] & 255) + (data[pos + 1] << 8 & '\uff00') + (data[pos + 2] << 16 & 16711680) + (data[pos + 3] << 24 & -16777216);
            pos += 4;
            GameBoard.pointsA = (data[pos] & 255) + (data[pos + 1] << 8 & '\uff00') + (data[pos + 2] << 16 & 16711680) + (data[pos + 3] << 24 & -16777216);
            pos += 4;
            GameBoard.pointsB = (data[pos] & 255) + (data[pos + 1] << 8 & '\uff00') + (data[pos + 2] << 16 & 16711680) + (data[pos + 3] << 24 & -16777216);
            pos += 4;
            GameBoard.pointsC = (data[pos] & 255) + (data[pos + 1] << 8 & '\uff00') + (data[pos + 2] << 16 & 16711680) + (data[pos + 3] << 24 & -16777216);
            pos += 4;
            GameBoard.pointsD = (data[pos] & 255) + (data[pos + 1] << 8 & '\uff00') + (data[pos + 2] << 16 & 16711680) + (data[pos + 3] << 24 & -16777216);
            pos += 4;
            GameBoard.pointsE = (data[pos] & 255) + (data[pos + 1] << 8 & '\uff00') + (data[pos + 2] << 16 & 16711680) + (data[pos + 3] << 24 & -16777216);
            pos += 4;
            // Flags are saved as 1 or 0, and only a byte exactly equal to 1 reads as true.
            SoundPlayer.vibrationEnabled = data[pos] == 1;
            ++pos;
            IntroScreen.finished = data[pos] == 1;
            ++pos;
            // Read as a short, so counts above 32767 come back negative.
            short count = (short)((data[pos] & 255) + (data[pos + 1] << 8 & '\uff00'));
            pos += 2;
            ScriptRunner.persistentBools = null;
            if(count > 0) {
               ScriptRunner.persistentBools = new byte[count];

               for(int i = 0; i < count; ++i) {
                  // Reads from fixed offset 32 rather than pos; the two agree because the header
                  // is always 32 bytes.
                  ScriptRunner.persistentBools[i] = data[i + 32];
               }

               // When count is 0 this is skipped and pos stays at 32.
               pos = count + 32;
            }

            count = (short)((data[pos] & 255) + (data[pos + 1] << 8 & '\uff00'));
            pos += 2;
            // Unlike the bools, which stay null on a zero count, the counters always get an array,
            // empty when count is 0; save accepts either.
            ScriptRunner.persistentCounters = new int[count];
            if(count > 0) {
               for(int i = 0; i < count; ++i) {
                  // Counter i starts at pos + 4i, so with pos 37, counter 1 reads bytes 41 to 44.
                  ScriptRunner.persistentCounters[i] = (data[pos + (i << 2)] & 255) + (data[pos + (i << 2) + 1] << 8 & '\uff00') + (data[pos + (i << 2) + 2] << 16 & 16711680) + (data[pos + (i << 2) + 3] << 24 & -16777216);
               }
            }

            return true;
         } catch (Exception e) {
            return false;
         }
      }
   }
}
