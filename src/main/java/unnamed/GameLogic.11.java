/*
 * Finds resource files by a 16-bit hash of their name in tables describing bundled bank files,
 * reads them from a forward-only stream or an in-memory copy, and builds images, soft-key labels
 * and text drawing on top of that reader. Every read starts with seekToFile, which picks the table
 * entry, then serves it from memory, skips forward in the open bank stream, or reopens the bank.
 * It leaves currentFileIndex, fileLength, inMemory and memoryPos set for the typed readers that
 * follow. streamPos must equal the stream's byte offset, so every stream read and skip adds to it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

public final class GameLogic {

    // --- fields ---

    private static int[] frames;
    public static int frameCount;
    public static int activeCount = 0;
    private static long lastSpawnTime;
    private static int[][] paletteTable;
    public static int currentFrame;
    private static short[] ammo;
    private static int[][] keyMap;
    private static int[][] animationTable;
    private static int[][] animTable2;
    private static int[] dirYWide;
    private static int[] dirXWideAlt;
    private static int[] altIndex;
    private static byte[] animTimers;
    public static short[] entityType;
    private static byte[] byteBuffer;
    public static int[] posX;
    public static int[] posY;
    public static boolean[] dirtyFlags;
    private static int[][][] cellVariants;
    private static boolean[][] cellFlipped;
    private static int currentLane;
    private static int[][] commandTable;
    private static byte[][] cachedFiles;

    public static Canvas canvas;

    /**
     * Stream of the open bank file, or of a jar resource after openFile's fallback; it is closed
     * and replaced when a seek needs another bank or a backward move.
     */
    private static DataInputStream dataStream;
    /**
     * Byte length of the entry chosen by the last successful seekToFile; readers size their arrays
     * from it.
     */
    private static int fileLength;

    public static boolean debugLogging;
    /**
     * Byte offset of dataStream within its bank file; seekToFile compares it with table offsets to
     * decide whether a forward skip is enough.
     */
    private static int streamPos;
    /**
     * Bank number of the open stream, or -1 when none is open or the stream is a plain jar
     * resource, which forces the next table seek to reopen a bank.
     */
    private static int openBank;
    private static int currentFileIndex;
    /**
     * When true, the typed readers take bytes from fileCache[currentFileIndex] at memoryPos
     * instead of from the stream.
     */
    private static boolean inMemory;
    /**
     * Whole-file copies by table index; entries sharing bank and offset share one array.
     */
    private static byte[][] fileCache;
    private static int memoryPos;

    /**
     * Parallel per-entry tables indexed alike: name hash, cacheable flag (a value of zero or more
     * means the entry is read fully into memory on first seek), offset in the bank, bank number
     * and size.
     */
    private static short[] fileIdTable;
    private static byte[] fileCacheable;
    private static int[] fileOffsets;
    private static byte[] fileBanks;
    private static int[] fileSizeTable;
    /**
     * Number of valid entries in the parallel file tables; lookups stop here.
     */
    private static int fileCount;

    // CRC Lookup Table
    private static int[] crcTable;

    /**
     * Label indexes recorded by the last soft-key pick, drawn and reset to -1 by drawSoftKeys; -1
     * means nothing to draw.
     */
    private static int valueA;
    private static int valueB;
    private static int[] softKeyWidths;
    private static int[] softKeyHeights;
    private static int[] softKeyImages;

    /**
     * Template bytes loaded once from file ID -8473; loadImage copies header, chunk-type and
     * trailer bytes from fixed offsets in it.
     */
    private static byte[] pngTemplate;
    /**
     * Palette in use for the image being rebuilt: flag byte, colour count, a 4-byte value and the
     * RGB bytes.
     */
    private static int codeLength;
    private static int codeCount;
    private static int codeMax;
    private static byte[] codeBytes;
    /**
     * Four-slot palette cache keyed by bank offset and bank number; chunkCount is the next slot to
     * overwrite, cycling 0 to 3.
     */
    private static int[] cachedOffsets2;
    private static int[] cachedBanks;
    private static byte[][] cachedPalettes;
    private static byte[] cachedFlags2;
    private static int[] cachedCounts;
    private static int[] cachedDelays;
    private static int chunkCount;

    public static int textHeader;
    public static Object[] chunkObjects;
    private static GameImage[] chunkHandlers;
    private static String[] labelNames;

    /**
     * Line layout buffer filled by Platform.breakLines; element 0 holds the line count and the
     * entries from index 1 go to drawLines.
     */
    private static short[] lineBreaks;

    // --- methods ---

    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    // --- PMFile ---

    private static int findFileIndex(short fileId) {
        // Linear scan over the first fileCount entries; the first match wins, so duplicate hashes
        // resolve to the lower index.
        for (int i = 0; i < fileCount; i++) {
            if (fileIdTable[i] == fileId) return i;
        }
        Game.log("Backbuffer.PMFile_fileNumber(): WARNING! Unable to find file in the bfc. Check /res/bfc.log to make sure the file is in the build.");
        return -1;
    }

    /**
     * Reads the whole current entry (stream already at its first byte) into fileCache and switches
     * the readers to memory at position 0, so the reads after this seek come from the copy.
     */
    private static void cacheFile(int index) {
        try {
            currentFileIndex = index;
            inMemory = true;
            memoryPos = 0;
            fileCache[index] = new byte[fileLength];
            int totalRead = 0;
            int bytesRead = 0;
            int remaining = fileLength;
            // read may deliver fewer bytes than asked, so the loop runs until the whole entry has
            // arrived.
            while (remaining > 0) {
                int count = dataStream.read(fileCache[index], bytesRead, remaining);
                remaining -= count;
                bytesRead += count;
            }
            // Share cache entry for duplicate offsets
            for (int i = 0; i < fileCount; i++) {
                // Later seeks to any alias then hit the cache branch without touching the stream.
                if (i != index && fileOffsets[i] == fileOffsets[index] && fileBanks[i] == fileBanks[index]) {
                    fileCache[i] = fileCache[index];
                }
            }
            // Keeps streamPos equal to the stream offset, which now sits just past the entry's end.
            streamPos += fileLength;
        } catch (Exception e) {
            Game.log("Backbuffer.PMFile_cacheFile(): Exception!");
        }
    }

    private static short computeNameHash(String filename) {
        // Table-driven 16-bit CRC started at 65535; each char is fed as its high byte then its low
        // byte, masked back to 16 bits after each step, and the cast to short makes hashes above
        // 32767 negative.
        int crc = 65535;
        for (int i = 0; i < filename.length(); i++) {
            char c;
            byte t1 = (byte)((c = filename.charAt(i)) >> 8);
            crc = crcTable[(t1 ^ crc >> 8) & 255] ^ crc << 8;
            crc &= 65535;
            crc = crcTable[((byte)c ^ crc >> 8) & 255] ^ crc << 8;
            crc &= 65535;
        }
        return (short)crc;
    }

    /**
     * Reads at most 2048 bytes; a shorter file ends the loop with an exception and the bytes read
     * so far are copied into an array of exactly that length. Example: a 700-byte file yields 700
     * bytes, a larger one is cut at 2048.
     */
    private static byte[] readFirstBlock(String filename) {
        if (!openFile(filename)) return null;
        byte[] buffer = new byte[2048];
        int i = 0;
        byte[] result;
        try {
            for (i = 0; i < buffer.length; i++) {
                buffer[i] = dataStream.readByte();
            }
            result = buffer;
        } catch (Exception e) {
            result = new byte[i];
            for (int j = 0; j < result.length; j++) result[j] = buffer[j];
        }
        return result;
    }

    public static byte[] loadFileBytes(String filename) {
        byte[] data;
        // Tries the bank table first; only when the hash is not found does it fall back to a jar
        // resource, limited to its first 2048 bytes.
        if ((data = readFileBytes(computeNameHash(filename))) == null) {
            return readFirstBlock(filename);
        }
        return data;
    }

    public static byte[] readFileBytes(short fileId) {
        byte[] data;
        if (!seekToFile(fileId)) {
            Game.log("Backbuffer.PMFile_fileToByteArray(): WARNING! Unable to find file in the bfc. Check /res/bfc.log to make sure the file is in the build.");
            return null;
        }
        // Relies on seekToFile having set fileLength and placed the reader at the entry's first
        // byte.
        data = new byte[fileLength];
        readBytes(data, 0, fileLength);
        return data;
    }

    public static byte[] getCachedFileBytes(short fileId) {
        int idx;
        // Returns the cached array itself when present, so changes by the caller alter the cache;
        // otherwise reads a fresh copy.
        if ((idx = findFileIndex(fileId)) < 0) return null;
        if (fileCache[idx] != null) return fileCache[idx];
        return readFileBytes(fileId);
    }

    public static short[] readShortArray(short fileId) {
        if (!seekToFile(fileId)) {
            Game.log("Backbuffer.PMFile_fileToShortArray(): WARNING! Unable to find file in the bfc. Check /res/bfc.log to make sure the file is in the build.");
            return null;
        }
        // fileLength / 2 big-endian shorts; an odd trailing byte is not read.
        short[] arr = new short[fileLength / 2];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = readShort();
        }
        return arr;
    }

    public static int[] readIntArray(String filename) {
        int[] arr;
        short id = computeNameHash(filename);
        int i = 0;
        if (!seekToFile(id)) {
            Game.log("Backbuffer.PMFile_fileToShortArray(): WARNING! Unable to find file in the bfc. Check /res/bfc.log to make sure the file is in the build.");
            return null;
        }
        // Big-endian ints; a length of 10 gives 2 ints and the last 2 bytes stay unread.
        arr = new int[fileLength / 4];
        while (i < arr.length) {
            arr[i] = readInt();
            i++;
        }
        return arr;
    }

    public static boolean openFile(String filename) {
        short id = computeNameHash(filename);
        int i = 0;
        // A bank hit needs nothing more; otherwise the name is looked up as a jar resource from
        // the root.
        if (seekToFile(id)) return true;
        try {
            Game.log("Backbuffer.PMFile_openFile(): WARNING! Failed to open file from the bfc. Trying to open it in the jar file.");
            Object stream = null;
            InputStream is;
            if ((is = filename.getClass().getResourceAsStream("/" + filename)) == null) {
                return false;
            }
            dataStream = new DataInputStream(is);
            // Marks the stream as belonging to no bank, so the next seekToFile reopens a bank
            // instead of skipping in this stream.
            openBank = -1;
            Game.log("Backbuffer.PMFile_openFile(): Found file outside jar " + filename);
            return true;
        } catch (Exception e) {
            Game.log("Backbuffer.PMFile_openFile(): ERROR! File not found in jar.");
            return false;
        }
    }

    public static boolean seekToFile(short fileId) {
        if (debugLogging) {
            Game.dumpDebug();
        }
        int index;
        // Index and memory position are reset before any branch, so readers never continue in a
        // previous entry's data.
        currentFileIndex = index = findFileIndex(fileId);
        memoryPos = 0;
        inMemory = false;
        // Cached entries are served from memory without touching the stream or streamPos.
        if (index >= 0 && fileCache[index] != null) {
            fileLength = fileSizeTable[index];
            inMemory = true;
            return true;
        }
        if (index == -1) return false;
        fileLength = fileSizeTable[index];
        // Same bank and target not behind the current offset: skip forward instead of reopening.
        // Example: streamPos 1000 and entry offset 1800 skip 800 bytes, leaving streamPos at 1800.
        if (openBank == fileBanks[index] && streamPos <= fileOffsets[index]) {
            int diff = fileOffsets[index] - streamPos;
            if (!inMemory) {
                streamPos += diff;
                try {
                    while (diff > 0) {
                        // skip may skip fewer bytes than asked, so it repeats until the gap is
                        // closed.
                        diff = (int)(diff - dataStream.skip(diff));
                    }
                } catch (Exception ignored) {}
            } else {
                memoryPos += diff;
            }
            // Caching right after positioning makes the copy start at the entry's first byte.
            if (fileCacheable[index] >= 0 && fileCache[index] == null) {
                cacheFile(index);
            }
            return true;
        }
        try {
            // The stream only moves forward, so backward seeks and other banks need a fresh
            // stream; the old one is closed first.
            if (dataStream != null) {
                try {
                    dataStream.close();
                    currentFileIndex = -1;
                    openBank = -1;
                } catch (Exception ignored) {}
                dataStream = null;
            }
            // Bank files are named by the unsigned bank number, so bank byte -1 opens /255.bfc.
            String path = "/" + (fileBanks[index] & 255) + ".bfc";
            dataStream = new DataInputStream(canvas.getClass().getResourceAsStream(path));
            for (int left = fileOffsets[index]; left > 0; left -= (int)dataStream.skip(left));
            openBank = fileBanks[index];
            streamPos = fileOffsets[index];
            if (fileCacheable[index] >= 0 && fileCache[index] == null) {
                cacheFile(index);
            }
            return true;
        } catch (Exception e) {
            Game.log("Backbuffer.PMFile_openFile(): ERROR! Exception caught.");
            return false;
        }
    }

    private static byte[] readBytes(byte[] buffer, int offset, int length) {
        // Memory path copies from memoryPos into the start of buffer; stream path fills buffer
        // from offset.
        if (inMemory) {
            System.arraycopy(fileCache[currentFileIndex], memoryPos, buffer, 0, length);
            memoryPos += length;
            return buffer;
        }
        // streamPos is advanced by the requested length up front so it matches the stream offset
        // after a complete read.
        streamPos += length;
        int pos = 0;
        try {
            while (length > 0) {
                int count = dataStream.read(buffer, offset, length);
                length -= count;
                offset += count;
            }
            return buffer;
        } catch (Exception e) {
            return null;
        }
    }

    public static int readUnsignedShort2() {
        int value;
        if (inMemory) {
            // Big-endian with both bytes masked, so 0xFF 0xFE gives 65534; the stream path returns
            // -1 on an error.
            value = (fileCache[currentFileIndex][memoryPos] & 255) << 8
                    | (fileCache[currentFileIndex][memoryPos + 1] & 255);
            memoryPos += 2;
            return value;
        }
        streamPos += 2;
        try {
            value = dataStream.readUnsignedShort();
        } catch (Exception e) {
            return -1;
        }
        return value;
    }

    public static short readShort() {
        short value;
        if (inMemory) {
            // The high byte stays signed so the result sign-extends: 0xFF 0xFE gives -2.
            value = (short)(fileCache[currentFileIndex][memoryPos] << 8
                    | fileCache[currentFileIndex][memoryPos + 1] & 255);
            memoryPos += 2;
            return value;
        }
        streamPos += 2;
        try {
            value = dataStream.readShort();
        } catch (Exception e) {
            return -1;
        }
        return value;
    }

    public static int readUnsignedByte() {
        int value;
        if (inMemory) {
            // Masked to 0..255; -1 is returned only on a stream error.
            value = fileCache[currentFileIndex][memoryPos] & 255;
            memoryPos++;
            return value;
        }
        streamPos++;
        try {
            value = dataStream.readUnsignedByte();
        } catch (Exception e) {
            return -1;
        }
        return value;
    }

    public static byte readByte() {
        byte value;
        if (inMemory) {
            value = fileCache[currentFileIndex][memoryPos];
            memoryPos++;
            return value;
        }
        streamPos++;
        try {
            value = dataStream.readByte();
        } catch (Exception e) {
            return -1;
        }
        return value;
    }

    private static int readInt() {
        int value;
        if (inMemory) {
            // Big-endian, most significant byte first.
            value = (fileCache[currentFileIndex][memoryPos] & 255) << 24
                    | (fileCache[currentFileIndex][memoryPos + 1] & 255) << 16
                    | (fileCache[currentFileIndex][memoryPos + 2] & 255) << 8
                    | fileCache[currentFileIndex][memoryPos + 3] & 255;
            memoryPos += 4;
            return value;
        }
        streamPos += 4;
        try {
            value = dataStream.readInt();
        } catch (Exception e) {
            return -1;
        }
        return value;
    }

    // --- Misc ---

    public static void loadData(byte[] data) {
        // Stores data in Platform slot 0, the slot getData reads back.
        Platform.setData(0, data);
    }

    public static byte[] getData() {
        return Platform.getData(0);
    }

    // --- Soft Keys ---

    public static int pickSoftKey(int leftSoftKey, int rightSoftKey) {
        // Records both labels so drawSoftKeys shows them; a key counts as pressed when its bit
        // (0x800 left, 0x1000 right) is set in keysDown and clear in keysUp, and left wins when
        // both are.
        valueA = leftSoftKey;
        valueB = rightSoftKey;
        if ((Game.keysDown & 0x800) > 0 && (Game.keysUp & 0x800) == 0) {
            return leftSoftKey;
        }
        if ((Game.keysDown & 0x1000) > 0 && (Game.keysUp & 0x1000) == 0) {
            return rightSoftKey;
        }
        return -1;
    }

    public static int pickSoftKeyAt(int key1, int key2, boolean centerKey) {
        valueA = key1;
        valueB = key2;
        if ((Game.keysDown & 0x800) > 0 && (Game.keysUp & 0x800) == 0) {
            return key1;
        }
        if ((Game.keysDown & 0x1000) > 0 && (Game.keysUp & 0x1000) == 0) {
            return key2;
        }
        // The 0x1 key also selects key1 when centerKey is true and key1 is a real label (zero or
        // more).
        if (centerKey && key1 >= 0 && (Game.keysDown & 0x1) > 0 && (Game.keysUp & 0x1) == 0) {
            return key1;
        }
        return -1;
    }

    public static void drawSoftKeys() {
        // Labels appear only in frames where a pick ran, since each is reset after drawing; the
        // left one sits at x 3, the right one is right-aligned to x 237, both bottom-aligned to y
        // 317.
        if (softKeyImages == null) return;
        if (valueA > -1) {
            Game.drawImage(softKeyImages[valueA], 3, 317 - softKeyHeights[valueA]);
            valueA = -1;
        }
        if (valueB > -1) {
            Game.drawImage(softKeyImages[valueB], 237 - softKeyWidths[valueB], 317 - softKeyHeights[valueB]);
            valueB = -1;
        }
    }

    public static void initSoftKeys() {
        softKeyImages = null;
        softKeyWidths = null;
        softKeyHeights = null;
        // Seven slots; setSoftKeyImage rejects label indexes outside 0..6.
        softKeyImages = new int[7];
        softKeyWidths = new int[7];
        softKeyHeights = new int[7];
        valueA = -1;
        valueB = -1;
    }

    public static void setSoftKeyImage(int softKey, int image) {
        if (softKeyImages == null) {
            Game.log("Backbuffer.PMSoftKey_set(): WARNING! You must use .init() before you can use .set()!");
            return;
        }
        // Stores the image size so drawSoftKeys can align labels without querying every frame.
        if (softKey >= 0 && softKey < softKeyImages.length) {
            softKeyImages[softKey] = image;
            softKeyWidths[softKey] = Game.getImageWidth(image);
            softKeyHeights[softKey] = Game.getImageHeight(image);
            return;
        }
        Game.log("Backbuffer.PMSoftKey_set(): WARNING! Image not set. Check in resource.xml that the feature SoftKey has KeyCount defined.");
    }

    private static byte[] intToBytes(int value) {
        byte[] buf;
        (buf = new byte[4])[0] = (byte)(value >> 24);
        buf[1] = (byte)(value >> 16);
        buf[2] = (byte)(value >> 8);
        buf[3] = (byte)value;
        return buf;
    }

    public static GameImage loadImage(short fileId, short paletteId) {
        short id = fileId;
        Object fileData = null;
        byte[] data;
        if ((data = getCachedFileBytes(id)) == null) {
            return null;
        }
        // Not a PNG file: rebuild a PNG stream from the stripped data and the template file
        if (data[0] != -119 && data[1] != 80) {
            // Data without the PNG signature (0x89, 'P') is a stripped image: an 18-byte header
            // followed by last payload bytes.
            int last = data.length - 18;
            short chunkId = paletteId;
            byte[] fileBuf = data;
            if (pngTemplate == null) {
                // The template is read once and kept for every later image.
                pngTemplate = readFileBytes((short) -8473);
            }
            // Base size: 33 header bytes, a chunk of last + 4 data bytes plus 12 bytes of length,
            // type and CRC, and a 12-byte trailer. Example: 118 input bytes give last 100 and 33 +
            // 116 + 12 = 161.
            int fileSize = 33 + (last + 12 + 4) + 12;
            // Header byte 0 becomes the PNG colour type; value 3 (indexed colour) needs a palette
            // chunk built from the paletteId entry.
            int reHashed = fileBuf[0] == 3 ? 1 : 0;
            if (reHashed != 0) {
                short fileId2 = chunkId;
                int index = findFileIndex(chunkId);
                int fileOffset = fileOffsets[index];
                byte bitMaskIdx = fileBanks[index];
                boolean entryFound = false;
                // Reuses a cached palette whose bank and offset match, so aliases of one palette
                // file share a slot.
                for (int i = 0; i < 4; i++) {
                    if (cachedOffsets2[i] != fileOffset || cachedBanks[i] != bitMaskIdx) continue;
                    entryFound = true;
                    codeLength = cachedFlags2[i];
                    codeCount = cachedCounts[i];
                    codeMax = cachedDelays[i];
                    codeBytes = cachedPalettes[i];
                    break;
                }
                if (!entryFound) {
                    // Palette file layout: flag byte, colour count minus one, a 4-byte value
                    // written after the colours, then count * 3 RGB bytes.
                    int crc32SeedValue = chunkCount;
                    seekToFile(fileId2);
                    cachedFlags2[crc32SeedValue] = readByte();
                    cachedCounts[crc32SeedValue] = 1 + readUnsignedByte();
                    cachedDelays[crc32SeedValue] = readInt();
                    cachedPalettes[crc32SeedValue] = new byte[cachedCounts[crc32SeedValue] * 3];
                    readBytes(cachedPalettes[crc32SeedValue], 0, cachedPalettes[crc32SeedValue].length);
                    cachedOffsets2[crc32SeedValue] = fileOffset;
                    cachedBanks[crc32SeedValue] = bitMaskIdx;
                    codeLength = cachedFlags2[crc32SeedValue];
                    codeCount = cachedCounts[crc32SeedValue];
                    codeMax = cachedDelays[crc32SeedValue];
                    codeBytes = cachedPalettes[crc32SeedValue];
                    // Slots are overwritten round-robin, so at most four palettes stay cached.
                    if (++chunkCount >= 4) {
                        chunkCount = 0;
                    }
                }
                // Adds the palette chunk: 12 framing bytes plus count * 3 colours, plus 13
                // template bytes when flag bit 0 is set. Example: 16 colours, flag clear, add 60,
                // giving 221 for the earlier example.
                fileSize += 12 + codeCount * 3 + 13 * (codeLength & 1);
            }
            byte[] newData = new byte[fileSize];
            // The first 29 template bytes supply signature and header chunk; input bytes 2..3 and
            // 4..5 then patch the low halves of width and height, 6..9 the header CRC, and byte 0
            // the colour type.
            System.arraycopy(pngTemplate, 0, newData, 0, 29);
            newData[18] = fileBuf[2];
            newData[19] = fileBuf[3];
            newData[22] = fileBuf[4];
            newData[23] = fileBuf[5];
            newData[29] = fileBuf[6];
            newData[30] = fileBuf[7];
            newData[31] = fileBuf[8];
            newData[32] = fileBuf[9];
            newData[25] = fileBuf[0];
            int writeOffset = 33;
            if (reHashed != 0) {
                // Palette chunk: length count * 3, type bytes from template offsets 42..45, the
                // colours, then the stored 4-byte value in the CRC position.
                System.arraycopy(intToBytes(codeCount * 3), 0, newData, 33, 4);
                newData[37] = pngTemplate[42];
                newData[38] = pngTemplate[43];
                newData[39] = pngTemplate[44];
                newData[40] = pngTemplate[45];
                System.arraycopy(codeBytes, 0, newData, 41, codeBytes.length);
                writeOffset = 41 + codeBytes.length;
                System.arraycopy(intToBytes(codeMax), 0, newData, writeOffset, 4);
                writeOffset += 4;
                if ((codeLength & 1) == 1) {
                    System.arraycopy(pngTemplate, 29, newData, writeOffset, 13);
                    writeOffset += 13;
                }
            }
            // Payload chunk: length last + 4, four template bytes from offset 46, the payload from
            // input offset 18, input bytes 14..17 as the last four data bytes, input bytes 10..13
            // as CRC, then 12 trailer bytes from template offset 52.
            System.arraycopy(intToBytes(last + 4), 0, newData, writeOffset, 4);
            System.arraycopy(pngTemplate, 46, newData, writeOffset + 4, 4);
            System.arraycopy(fileBuf, 18, newData, writeOffset + 8, last);
            writeOffset += last + 8;
            System.arraycopy(fileBuf, 14, newData, writeOffset, 4);
            System.arraycopy(fileBuf, 10, newData, writeOffset + 4, 4);
            System.arraycopy(pngTemplate, 52, newData, writeOffset + 8, 12);
            // Drops this reference to the palette bytes; the cache slot still holds them.
            codeBytes = null;
            data = newData;
        }
        GameImage image;
        image = Platform.decodeImage(data, 0, data.length);
        // Collects the temporary arrays and pauses 10 ms after every decode.
        System.gc();
        Game.sleep(10L);
        return image;
    }

    public static int[] loadImagePixels(short fileId, short paletteId, int alpha) {
        GameImage img;
        if ((img = loadImage(fileId, paletteId)) == null) return null;
        Object temp = null;
        int[] data;
        int rowPixels;
        // Result layout: index 0 width, 1 height, then width * height ARGB pixels row by row, so a
        // 4 x 3 image gives 14 ints.
        int count = (rowPixels = img.image.getWidth()) * (img.image.getHeight());
        (data = new int[count += 2])[0] = rowPixels;
        data[1] = img.image.getHeight();
        int height = img.image.getHeight();
        int width = rowPixels;
        int xStart = 0;
        int scanlinestride = rowPixels;
        int[] rgbData = data;
        Object jimg = null;
        // getRGB writes from index 2 with a stride of one row.
        img.image.getRGB(rgbData, 2, scanlinestride, 0, 0, width, height);
        // Pixels exactly 0xFFFF00FF (-65281) become 0x00FF00FF, whose zero alpha leaves them
        // untouched by the next test; every other pixel with non-zero alpha gets its alpha byte
        // replaced. Example: alpha 128 turns 0xFF112233 into 0x80112233.
        int alphaMask = (alpha & 255) << 24;
        for (int i = 2; i < data.length; i++) {
            if (data[i] == -65281) data[i] = 16711935;
            if ((data[i] & 0xFF000000) != 0) {
                data[i] = data[i] & 16777215 | alphaMask;
            }
        }
        return data;
    }

    // --- TextBlock ---

    public static void loadAllImages() {
        // Loads the text table and parses the header from the hdr file (0 is reported as failure),
        // then for each label builds an image from label_img.png and a chunk from label.rff,
        // releasing the chunk and clearing the platform cache before the next label.
        Platform.loadTable(Game.textBlocks);
        textHeader = Platform.parseHeader(loadFileBytes("hdr"));
        if (textHeader == 0) {
            Game.error("Failed to loadTextHeader!");
        }
        int n = labelNames.length;
        chunkObjects = new Object[n];
        chunkHandlers = new GameImage[n];
        for (int i = 0; i < n; i++) {
            chunkHandlers[i] = loadImage(computeNameHash(labelNames[i] + "_img.png"),
                    computeNameHash(""));
            chunkObjects[i] = Platform.createChunk(chunkHandlers[i], loadFileBytes(labelNames[i] + ".rff"));
            selectFrame(i);
            Platform.clearCache();
        }
        int idx;
        // A negative lookup result is mapped to -1 - idx, so -3 selects 2; a non-negative result
        // is used as is.
        if ((idx = Platform.findIndex(-1)) < 0) {
            Platform.setIndex(-1 - idx);
        } else {
            Platform.setIndex(idx);
        }
        Game.resetLoader();
    }

    public static int lookupFrame(int index) {
        return Platform.findIndex(index);
    }

    public static void setFrame(int frameIndex) {
        Platform.setIndex(frameIndex);
    }

    public static void selectFrame(int index) {
        // Does nothing until loadAllImages has built the chunk list.
        if (chunkObjects != null) {
            Platform.releaseChunk(chunkObjects[index]);
        }
    }

    public static Event createText(int index) {
        Event event = Platform.getText(index, null);
        return event;
    }

    public static Event createStyledText(int index, int style) {
        Event evt = null;
        evt = Platform.getText(index, evt);
        // Keeps the event returned by setPalette, which may be a different object.
        evt = evt.setPalette(style);
        return evt;
    }

    public static Event concat(Event text1, Event text2) {
        return text1.concat(text2);
    }

    public static Event concat3(Event text1, Event text2, Event text3) {
        return text1.concat(text2).concat(text3);
    }

    public static Event intToText(int value) {
        Event event = new Event(value + "");
        return event;
    }

    public static short[] layoutText(Event text, int maxWidth) {
        return Platform.breakLines(text, null, maxWidth, (short) 124);
    }

    public static Event substringRange(Event text, int start, int end) {
        // Clamps end to the text length, so a range past the end returns the rest of the text.
        int len = text.length();
        return text.substring(start, Math.min(end, len));
    }

    public static Event substringFrom(Event text, int start) {
        Event result;
        result = text.substring(start, text.length());
        return result;
    }

    public static int getTextWidth(Event text, int frameIndex) {
        // Measures with the chunk selected here, so frameIndex must match the one used for
        // drawing.
        selectFrame(frameIndex);
        int width = Platform.measureText(text);
        return width;
    }

    public static int drawTextCentered(int x, int y, int width, Event text, int frameIndex) {
        selectFrame(frameIndex);
        // Lays the text out in lineBreaks and draws every line with anchor 1 around x + width / 2;
        // returns the line count.
        Platform.breakLines(text, lineBreaks, width, (short) 124);
        Platform.drawLines(text, lineBreaks, 1, lineBreaks[0], x + width / 2, y, 1);
        return lineBreaks[0];
    }

    public static void drawText(int x, int y, Event text, int frameIndex) {
        selectFrame(frameIndex);
        Platform.drawText(text, x, y, 0);
    }

    public static int drawTextLeftAligned(int x, int y, int width, Event text, int index) {
        // Cuts the text at character index first, then lays it out and draws with chunk 0 and
        // anchor 4 at x; returns the line count.
        Event part = substringRange(text, 0, index);
        selectFrame(0);
        Platform.breakLines(part, lineBreaks, width, (short) 124);
        Platform.drawLines(part, lineBreaks, 1, lineBreaks[0], x, y, 4);
        return lineBreaks[0];
    }

    public static int drawWrappedText(int x, int y, int width, int maxHeight, Event text, int start, int startLine,
            int maxLines, boolean centered) {
        // Takes characters from startLine up to startLine + maxLines, clamped to the text length.
        Event part = substringRange(text, startLine, startLine + maxLines);
        selectFrame(0);
        Platform.breakLines(part, lineBreaks, width, (short) 124);
        int lineHeight = Platform.getLineSpacing();
        int lineCount = lineBreaks[0];
        // Drop lines until the text fits into maxHeight
        for (int totalHeight = lineCount * lineHeight; totalHeight > maxHeight; totalHeight -= lineHeight) {
            lineCount--;
        }
        if (centered) {
            Platform.drawLines(part, lineBreaks, 1, lineCount, x + width / 2, y, 1);
        } else {
            Platform.drawLines(part, lineBreaks, 1, lineCount, x, y, 4);
        }
        // Returns the layout entry just after the last drawn line, shifted by startLine into
        // offsets of the full text.
        return lineBreaks[lineCount + 1] + startLine;
    }

    private static Event getIndexedText(int index) {
        Event evt;
        int idx;
        evt = null;
        // Maps index through the current lane's command table when findActiveSlot returns an
        // in-range slot; otherwise requests text -1.
        if ((idx = findActiveSlot(index)) >= 0 && idx < commandTable[currentLane].length) {
            index = commandTable[currentLane][idx];
        } else {
            index = -1;
        }
        evt = Platform.getText(index, evt);
        return evt;
    }

    public static int getLineHeight(int frameIndex) {
        selectFrame(frameIndex);
        int lineHeight = Platform.getLineSpacing();
        return lineHeight;
    }

    public static boolean textEquals(Event text1, Event text2) {
        // Two nulls are equal and one null is not; otherwise equality means compareTo returns 0.
        if (text1 == null && text2 == null) {
            return true;
        }
        if (text1 == null || text2 == null) {
            return false;
        }
        if (text1.compareTo(text2) == 0) {
            return true;
        }
        return false;
    }

    public static String textToString(Event text) {
        return text.toString();
    }
}
