package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

/**
 * Reads assets from packed .bfc bundles. The index in /head.bfc maps the
 * CRC-16 of each file name to its bundle and position.
 */
public final class PackFile {

    // ── Public reference ──────────────────────────────────────────────────────

    /** Canvas whose class is used to load bundle resources. */
    public static Canvas canvas;

    // ── Private state ─────────────────────────────────────────────────────────

    /** Stream of the currently open bundle or file. */
    private static DataInputStream stream     = null;

    private static int  currentFileSize;
    public static boolean showLoadingBar = false;

        private static int  readPosition     = -1;

    /** ID of the open chunk file; -1 = none. */
    private static int  openFileId = -1;

    private static short[] fileIds;
    private static byte[]  fileTypes;

    /** Byte offset within its chunk where each file's content starts. */
    public static int[] fileStarts;

    /** Chunk file ID for each entry. */
    public static byte[] fileBanks;

    /** Byte size of each file's content. */
    private static int[] fileSizes;

    private static int fileCount;
    private static int CRC_POLY = 4129;
    private static int[] crcTable        = new int[256];

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Returns the index of the entry whose crc matches, or -1.
     */
    public static int indexOfFile(short crc) {
        // A linear scan, so with duplicate ids the first entry wins.
        for (int i = 0; i < fileCount; i++) {
            if (fileIds[i] == crc) {
                return i;
            }
        }

        // Callers receive -1 and must check for it before indexing the arrays.
        Log.info("PMFile.fileNumber(): WARNING! Unable to find file in the bfc. Check /res/bfc.log to make sure the file is in the build.");
        return -1;
    }

    /**
     * Builds the crc table, then opens the bundle index and loads the header
     * into the in-memory arrays.
     */
    public static void loadIndex() {
        openFileId = -1;
        readPosition = 0;

        // build a crc lookup table
        for (int i = 0; i < 256; i++) {
            int crc = 0;

            // compute the remainder of the crc16 for each byte
            int crcByte = i << 8;

            for (int bit = 0; bit < 8; bit++) {
                // 32768 tests bit 15, and the mask below keeps the value to 16 bits.
                if (((crcByte ^ crc) & 32768) != 0) {
                    crc = crc << 1 ^ CRC_POLY;
                } else {
                    crc <<= 1;
                }

                crcByte <<= 1;
                crc &= 65535;
            }

            crcTable[i] = crc;
        }

        try {
            String path = "/head.bfc";
            // The absolute path is resolved through String's class loader.
            stream = new DataInputStream(path.getClass().getResourceAsStream(path));
            // Header: an unsigned 16-bit count, then 10 bytes per entry (16-bit id, type byte,
            // 24-bit start, bank byte, 24-bit size), all big-endian.
            fileCount = stream.readUnsignedShort();
            fileIds = new short[fileCount];
            fileTypes = new byte[fileCount];
            fileStarts = new int[fileCount];
            fileBanks = new byte[fileCount];
            fileSizes = new int[fileCount];

            for (int i = 0; i < fileCount; i++) {
                fileIds[i] = (short) stream.readUnsignedShort();
                fileTypes[i] = stream.readByte();
                // A 24-bit start offset caps positions within a bank just under 16 MB.
                fileStarts[i] = stream.readUnsignedByte() << 16 | stream.readUnsignedByte() << 8 | stream.readUnsignedByte();
                fileBanks[i] = (byte)stream.readUnsignedByte();
                currentFileSize = fileSizes[i] = stream.readUnsignedByte() << 16 | stream.readUnsignedByte() << 8 | stream.readUnsignedByte();
            }

        } catch (Exception e) {
            // The head stream stays open with openFileId -1, so the next seekToFile always takes
            // the reopen path and closes it.
            Log.info("PMFile.cacheFile(): Exception!");
        }
    }

    /**
     * Computes a CRC-16 over both bytes of each character of {@code text}.
     * Used to derive the short key stored in every {@link #fileIds} slot.
     */
    public static short crc16(String text) {
        // Starts at 0xFFFF and feeds each char high byte then low byte. It is truncated to short
        // to match ids read as unsigned shorts and then cast.
        int crc = '\uffff';

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            byte hi = (byte)(ch >> 8);
            int tap = ((crc << 8) ^ crcTable[((crc >> 8) ^ hi) & 255]) & '\uffff';
            crc = ((tap << 8) ^ crcTable[((tap >> 8) ^ (byte)ch) & 255]) & '\uffff';
        }

        return (short)crc;
    }

    /**
     * Fallback: opens {@code name} (bundle first, then loose jar file) and
     * reads up to 2048 bytes. Returns null if it cannot be opened.
     */
    private static byte[] readFallback(String name) {
        if (!openFile(name)) {
            return null;
        }

        byte[] buf = new byte[2048];
        int numRead = 0;

        try {
            // Stops at 2048 bytes or at the end-of-stream exception, and returns only the bytes
            // read; longer files are cut at 2048.
            while (numRead < 2048) {
                buf[numRead] = stream.readByte();
                numRead++;
            }
        } catch (Exception e) {
            byte[] result = new byte[numRead];
            for (int i = 0; i < numRead; i++) {
                result[i] = buf[i];
            }
            return result;
        }

        return buf;
    }

    public static byte[] readFileBytes(String name) {
        byte[] data;
        // Looks in the bundle index by name hash first, then falls back to an open by name.
        if ((data = readBytes(crc16(name))) == null) {
            data = readFallback(name);
        }
        return data;
    }

    public static byte[] readBytes(short crc) {
        if (!seekToFile(crc)) {
            Log.info("PMFile.fileToByteArray(): WARNING! Unable to find file in the bfc. Check /res/bfc.log to make sure the file is in the build.");
            return null;
        }

        // The size comes from the index, and readFully advances readPosition by it.
        byte[] data = new byte[currentFileSize];

        return readFully(data, 0, currentFileSize);
    }

    public static byte[] readFile(short id) {
        return readBytes(id);
    }

    public static short[] readShortArray(short id) {
        if (!seekToFile(id)) {
            Log.info("PMFile.fileToShortArray(): WARNING! Unable to find file in the bfc. Check /res/bfc.log to make sure the file is in the build.");
            return null;
        } else {
            short[] values = new short[currentFileSize / 2];

            for (int i = 0; i < values.length; i++) {
                values[i] = readShort();
            }

            return values;
        }

    }

    public static int[] readIntArray(String name) {
        short crc = crc16(name);
        int i = 0;
        if (!seekToFile(crc)) {
            Log.info("PMFile.fileToShortArray(): WARNING! Unable to find file in the bfc. Check /res/bfc.log to make sure the file is in the build.");
            return null;
        } else {
            // Trailing bytes that do not fill a whole int are ignored.
            int[] register = new int[currentFileSize / 4];
            for (i = 0; i < register.length; ++i) {
                register[i] = readInt();
            }
            return register;
        }

    }

    /**
     * Opens {@code name} from the bundle or, failing that, as a loose jar file.
     * Used as a fallback by {@link #readFileBytes} when no bundle entry exists.
     */
        public static boolean openFile(String name) {
        if (!seekToFile(crc16(name))) {
            try {
                Log.info("PMFile.openFile(): WARNING! Failed to open file from the bfc. Trying to open it in the jar file.");
                String path = "/" + name;
                InputStream input;

                // Clearing openFileId forces the next seek to reopen a bank instead of skipping on
                // this stream.
                if ((input = path.getClass().getResourceAsStream(path)) == null) {
                    return false;
                } else {
                    stream = new DataInputStream(input);
                    openFileId = -1;
                    Log.info("PMFile.openFile(): Found file outside jar " + name);
                    return true;
                }
            } catch (Exception e) {
                Log.info("PMFile.openFile(): ERROR! File not found in jar.");
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Positions the stream at the start of file {@code id} inside its chunk.
     * Returns false if crc is unknown or the chunk cannot be opened.
     */
    public static boolean seekToFile(short crc) {
        if (showLoadingBar) {
            GameLoop2.updateFrame();
        }

        int idx;

        if ((idx = indexOfFile(crc)) == -1) {
            return false;
        }

        currentFileSize = fileSizes[idx];

        // fast path -- same bank still open and we're not rewinding.
        if (openFileId == fileBanks[idx] && readPosition <= fileStarts[idx]) {
            int skip = fileStarts[idx] - readPosition;
            readPosition += skip;
            try {
                // skip may move fewer bytes than asked, so it loops until the remainder is zero.
                for (; skip > 0; skip -= (int) stream.skip(skip));
            } catch (Exception ignored) {}
            return true;
        }

        // slow path -- need to close old bank and open the right one.
        try {
            if (stream != null) {
                try {
                    stream.close();
                    openFileId = -1;
                } catch (Exception ignored) {}
                stream = null;
            }

            // Masking the bank byte makes bank 200 open "/200.bfc" instead of a negative name.
            String bankPath = "/" + String.valueOf(fileBanks[idx] & 255) + ".bfc";

        stream = new DataInputStream(canvas.getClass().getResourceAsStream(bankPath));  
        for (int skip = fileStarts[idx]; skip > 0; skip -= (int) stream.skip(skip));
            openFileId = fileBanks[idx];
            readPosition = fileStarts[idx];
            return true;
        } catch (Exception e) {
            Log.info("PMFile.openFile(): ERROR! Exception caught.");
            return false;
        }
    }

        public static byte[] readFully(byte[] buffer, int offset, int length) {
        // readPosition advances by the full requested length, even if the read fails.
        readPosition += length;
        return readFullyInternal(buffer, offset, length);
    }

        private static byte[] readFullyInternal(byte[] buffer, int offset, int length) {
        try {
            int n;

            while (length > 0) {
                n = stream.read(buffer, offset, length);
                length -= n;
                offset += n;
            }
        } catch (Exception e) {
            // A failed read returns null instead of the buffer.
            buffer = null;
        }
        return buffer;
    }

    public static int readUnsignedShort2() {
        readPosition += 2;
        return readUnsignedShortInternal();
    }

        private static int readUnsignedShortInternal() {
        try {
            return stream.readUnsignedShort();
        } catch (Exception e) {
            // Valid values are 0..65535, so -1 marks failure.
            return -1;
        }
    }

    public static short readShort() {
        readPosition += 2;
        return readShortInternal();
    }

   private static short readShortInternal() {
        try {
            return stream.readShort();
        } catch (Exception e) {
            return -1;
        }
    }

    public static int readUnsignedByte() {
        readPosition++;
        return readUnsignedByteInternal();
    }

    private static int readUnsignedByteInternal() {
        try {
            return stream.readUnsignedByte();
        } catch (Exception e) {
            return -1;
        }
    }

    public static byte readByte() {
        readPosition++;
        return readByteInternal();
    }

    private static byte readByteInternal() {
        try {
            return stream.readByte();
        } catch (Exception e) {
            return -1;
        }
    }

    public static int readInt() {
        readPosition += 4;
        return readIntInternal();
    }

    /**
     * Reads 4 bytes as a 32-bit integer (big-endian).
     */
     private static int readIntInternal() {
        try {
            return stream.readInt();
        } catch (Exception e) {
            return -1;
        }
    }
}
