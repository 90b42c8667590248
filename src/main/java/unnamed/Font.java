package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The phone layer under the game: the MIDlet, the painter text is drawn on, images, the record
 * store, and the texts of the current language with the fonts that draw them.
 *
 * Texts come from "hdr" and "lang<l>_<c>": hdr holds the language count, the default language,
 * the chunk count and the first text id of each chunk (plus one past the last); each lang file
 * holds the texts of one chunk in one language, a u16 byte count before each, one byte per
 * character. A font is the device font picked by the two bytes of its .rff (size, style).
 */
public final class Font {
    public static MIDlet midlet;

    private static Painter painter;
    private static javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getDefaultFont();

    private static int languages;
    private static int defaultLanguage;
    private static int language = -1;
    /**
     * Chunk c holds the ids chunkFirst[c] to chunkFirst[c + 1] - 1. No header means no chunks.
     */
    private static int[] chunkFirst = new int[1];
    private static byte[][] chunkData;
    /**
     * Where each text's bytes start in chunkData, one entry per id of the chunk.
     */
    private static int[][] chunkStarts;
    private static boolean[] resident;
    private static int selected = -1;
    private static int previous = -1;

    public static void setPainter(Painter p) {
        painter = p;
    }

    public static ImageHolder create(byte[] data, int offset, int length) {
        ImageHolder holder = new ImageHolder();
        holder.image = Image.createImage(data, offset, length);
        return holder;
    }

    /**
     * A blank image the game can draw into.
     */
    public static ImageHolder createSized(int width, int height) {
        ImageHolder holder = new ImageHolder();
        holder.image = Image.createImage(width, height);
        return holder;
    }

    /**
     * Each slot is its own record store holding one record; a slot never written reads as null.
     */
    public static byte[] readRecord(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("slot" + slot, false);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeRecord(int slot, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("slot" + slot, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            Log.info("Failed to write record " + slot);
        }
    }

    /**
     * Returns the language count; 0 when the header is missing.
     */
    public static int loadHeader(byte[] header) {
        if (header == null) {
            return 0;
        }
        languages = header[0] & 255;
        defaultLanguage = header[1] & 255;
        int chunks = header[2] & 255;
        chunkFirst = new int[chunks + 1];
        for (int c = 0; c <= chunks; c++) {
            chunkFirst[c] = (header[3 + 2 * c] & 255) << 8 | header[4 + 2 * c] & 255;
        }
        chunkData = new byte[chunks][];
        chunkStarts = new int[chunks][];
        resident = new boolean[chunks];
        return languages;
    }

    /**
     * The font image is not needed: the device font draws the text.
     */
    public static Object createFont(ImageHolder image, byte[] data) {
        if (data == null) {
            return javax.microedition.lcdui.Font.getDefaultFont();
        }
        return javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, data[1], data[0]);
    }

    public static void useFont(Object f) {
        font = (javax.microedition.lcdui.Font) f;
    }

    /**
     * Returns lang when it is a language of the header, else -1 - the default language.
     */
    public static int checkLanguage(int lang) {
        return lang >= 0 && lang < languages ? lang : -1 - defaultLanguage;
    }

    /**
     * Switching language reloads every chunk that is loaded.
     */
    public static void setCurrent(int lang) {
        if (lang == language) {
            return;
        }
        language = lang;
        for (int c = 0; c < chunkFirst.length - 1; c++) {
            if (chunkData[c] != null) {
                readChunk(c);
            }
        }
    }

    /**
     * Loads a chunk that stays for the whole game.
     */
    public static void load(int chunk) {
        resident[chunk] = true;
        readChunk(chunk);
    }

    /**
     * Loads the chunk of a level or menu in place of the one selected before.
     */
    public static void select(int chunk) {
        previous = selected;
        drop(selected);
        selected = chunk;
        readChunk(chunk);
    }

    /**
     * Puts back the chunk that was selected before the last select.
     */
    public static void restore() {
        drop(selected);
        selected = previous;
        previous = -1;
        if (selected >= 0) {
            readChunk(selected);
        }
    }

    private static void drop(int chunk) {
        if (chunk >= 0 && !resident[chunk]) {
            chunkData[chunk] = null;
            chunkStarts[chunk] = null;
        }
    }

    private static void readChunk(int chunk) {
        byte[] data = PackFile.readFileBytes("lang" + language + "_" + chunk);
        if (data == null) {
            return;
        }
        int[] starts = new int[chunkFirst[chunk + 1] - chunkFirst[chunk]];
        int at = 0;
        for (int i = 0; i < starts.length; i++) {
            starts[i] = at + 2;
            at += 2 + ((data[at] & 255) << 8 | data[at + 1] & 255);
        }
        chunkData[chunk] = data;
        chunkStarts[chunk] = starts;
    }

    /**
     * Hands out the text as a slice of the loaded chunk, in reuse when given. An id of no chunk,
     * -1 among them, gives an empty text.
     */
    public static TaggedString loadText(int id, TaggedString reuse) {
        TaggedString text = reuse != null ? reuse : new TaggedString();
        text.flags = 1;
        text.chars = new byte[0];
        text.offset = 0;
        text.length = 0;
        for (int c = 0; c < chunkFirst.length - 1; c++) {
            if (id >= chunkFirst[c] && id < chunkFirst[c + 1]) {
                if (chunkData[c] == null) {
                    readChunk(c);
                }
                if (chunkData[c] != null) {
                    int at = chunkStarts[c][id - chunkFirst[c]];
                    text.chars = chunkData[c];
                    text.offset = at;
                    text.length = (short) ((text.chars[at - 2] & 255) << 8 | text.chars[at - 1] & 255);
                }
                break;
            }
        }
        return text;
    }

    /**
     * Breaks text into lines no wider than maxWidth, at spaces, or anywhere in a word longer than
     * a line; breakChar always ends a line. lines[0] = line count n, lines[1..n] = the start of
     * each line, lines[n + 1] = the end of the text. A null lines gets a new array.
     */
    public static short[] wrap(TaggedString text, short[] lines, int maxWidth, short breakChar) {
        int length = text.getLength();
        if (lines == null) {
            lines = new short[length + 2];
        }
        int n = 0;
        int start = 0;
        while (start < length) {
            lines[++n] = (short) start;
            int width = 0;
            int space = -1;
            int i = start;
            while (i < length) {
                char c = text.charAt(i);
                if (c == breakChar) {
                    i++;
                    break;
                }
                width += font.charWidth(c);
                if (c == ' ') {
                    space = i;
                }
                if (width > maxWidth && i > start) {
                    // Breaks after the last space, or before this character when the line has none.
                    if (space >= 0) {
                        i = space + 1;
                    }
                    break;
                }
                i++;
            }
            start = i;
        }
        lines[0] = (short) n;
        lines[n + 1] = (short) length;
        return lines;
    }

    /**
     * Draws count lines of a wrap from lines[first], one line height apart. anchor is the
     * horizontal Graphics anchor (HCENTER or LEFT); y is the top of the first line.
     */
    public static void drawWrapped(TaggedString text, short[] lines, int first, int count, int x, int y, int anchor) {
        for (int i = first; i < first + count; i++) {
            int end = lines[i + 1];
            // The break character and spaces ending a line are not drawn.
            while (end > lines[i] && (text.charAt(end - 1) == '|' || text.charAt(end - 1) == ' ')) {
                end--;
            }
            drawString(text.slice(lines[i], end).toString(), x, y + (i - first) * font.getHeight(), anchor | Graphics.TOP);
        }
    }

    /**
     * anchor is a Graphics anchor; 0 is top left.
     */
    public static void drawText(TaggedString text, int x, int y, int anchor) {
        drawString(text.toString(), x, y, anchor);
    }

    /**
     * Text is drawn in black and leaves the painter's colour as it was, as font images would.
     */
    private static void drawString(String s, int x, int y, int anchor) {
        Graphics g = painter.graphics;
        int color = g.getColor();
        g.setFont(font);
        g.setColor(0);
        g.drawString(s, x, y, anchor);
        g.setColor(color);
    }

    public static int measure(TaggedString text) {
        return font.stringWidth(text.toString());
    }

    public static int getLineHeight() {
        return font.getHeight();
    }

    /**
     * Texts are ISO-8859-1, whose bytes are their own character codes.
     */
    public static short widen(short c) {
        return c;
    }
}
