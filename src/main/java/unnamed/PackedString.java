package unnamed;

/** Immutable String implementation
 * Encoding 0 stores two bytes per character, any other encoding one byte per character.
 */
public final class PackedString {

    /** Storage */
    byte data[];
    /** Offset in data */
    int offset;
    /** Count of character */
    short count;
    /** Encoding flags */
    byte flags;

    /**
	 * Transfer method
	 * @param srcData Source data buffer
	 * @param srcOffset Source data offset (in units)
	 * @param dstData Destination data buffer
	 * @param dstOffset Destination data offset (in units)
	 * @param n Count of units to transfer
	 * @param srcCoding Source character coding
	 * @param dstCoding Destination character coding
	 * @return Count of bytes written
	 */
    private static int copyChars(byte srcData[],
            int srcOffset,
            byte dstData[],
            int dstOffset,
            short n,
            int srcCoding,
            int dstCoding) {
        // Returns bytes, not characters: with two-byte target encoding, 5 characters give 10
        // bytes.
        int byteCount = (dstCoding == 0) ? (n << 1) : n;

        // Straight copy when encodings match, or from encoding 1 to any one-byte encoding;
        // otherwise each byte is widened to two bytes.
        if (srcCoding == dstCoding ||
                (srcCoding == 1 && dstCoding != 0)) {
            System.arraycopy(srcData, srcOffset, dstData, dstOffset, byteCount);
        } else {
            // widen single byte characters to two bytes
            for (int i = srcOffset; i < srcOffset + n; i++) {
                // Bytes above 127 go through the platform table; 0 to 127 are copied unchanged.
                short hChar = (short) (srcData[i] & 0xFF);
                if (hChar > 127) {
                    hChar = Font.widen(hChar);
                }
                dstData[dstOffset++] = (byte) (hChar >> 8);
                dstData[dstOffset++] = (byte) hChar;
            }
        }

        return byteCount;
    }

    /** Empty constructor */
    public PackedString() {
    }

    /** Constructor from ASCII string
     * @param s Input string
     */
    public PackedString(String s) {
        // Each char is cut to its low byte, so the input needs to be ASCII for the text to stay
        // the same.
        data = new byte[(count = ((short) s.length()))];
        flags = 1;
        offset = 0;
        for (int i = 0; i < count; i++) {
            data[i] = (byte) ((short) s.charAt(i));
        }
    }

    /** Get a character (0 <= x < length)
     * @param x Index of the character to fetch
     * @return Character
     */
    public final char charAt(int x) {
        short c = unitAt(x);
        // Bit 7 of flags is masked off wherever the encoding is read.
        if (c > 127 && ((flags & 0x7F) != 0)) {
            return (char) Font.widen(c);
        }
        return (char) c;
    }

    /** Get a character code
     * @param x character position
     * @return character code
     */
    final short unitAt(int x) {
        if ((flags & 0x7F) == 0) {
            // For two-byte strings offset counts bytes: the character at x is at offset + 2x,
            // stored big-endian.
            x = offset + (x << 1);
            return (short) (((data[x] & 0xFF) << 8) | (data[x + 1] & 0xFF));
        } else {
            return (short) (data[offset + x] & 0xFF);
        }
    }

    /** Replaces the \N placeholders ('0' <= N <= 'Z') with the given strings;
     * a double backslash stands for a single one.
     */
    private PackedString format(PackedString l[]) {
        PackedString r = new PackedString();
        r.flags = (byte) (flags & 0x7F);
        r.offset = 0;

        int len = 0;
        for (int i = 0; i < l.length; i++) {
            if (l[i] == null) {
                continue;
            }

            // -2 for the two placeholder characters that get replaced
            len += (l[i].count - 2);
            byte enc;
            if (((enc = (byte) (l[i].flags & 0x7F)) != r.flags)
                    && enc != 1) {
                // A two-byte argument, or any encoding other than 1 that differs from this string,
                // makes the whole result two-byte.
                r.flags = 0;
            }
        }

        int multiplier = ((r.flags == 0) ? 1 : 0);

        if (len < 0) {
            len = 0;
        }
        // The shift doubles the buffer size when the result is two-byte.
        r.data = new byte[(count + len) << multiplier];

        int n = 0;  // counter for bytes
        int v = 0;  // current source character

        int I = 0;
        int J = 0;
        final int multiplier2 = ((flags & 0x7F) == 0) ? 1 : 0;

        // starting processing of source string
        for (int i = 0; i < count; i++) {
            J = offset + (i << multiplier2);
            // copy from the source to destination stream until '\' is found
            if (((flags & 0x7F) == 0)) {
                v = (short) (((data[J] & 0xFF) << 8) | (data[J + 1] & 0xFF));
            } else {
                v = (short) (data[J] & 0xFF);
            }

            // Copies the literal text since the last marker before handling the escape.
            if (v == '\\') {
                int cpyLen = i - I;
                if (n + (cpyLen << multiplier) > r.data.length) {
                    byte tmp[] = new byte[n + (cpyLen << multiplier)];
                    System.arraycopy(r.data, 0, tmp, 0, n);
                    r.data = tmp;
                }
                n += copyChars(data, offset + (I << multiplier2),
                        r.data, n, (short) cpyLen,
                        (byte) (flags & 0x7F),
                        (byte) (r.flags));

                I = i;
                i = i + 1;

                if (i < count) {
                    J = offset + (I << multiplier2);

                    if (((flags & 0x7F) == 0)) {
                        v = (short) (
                                ((data[J + (1 << multiplier2)] & 0xFF) << 8) |
                                (data[J + (1 << multiplier2) + 1] & 0xFF));
                    } else {
                        v = (short) (data[J + (1 << multiplier2)] & 0xFF);
                    }

                    // A double backslash moves the copy start to the second one, so it comes out
                    // as one character.
                    if (v == '\\') {
                        I = i;
                    } else if (v >= '0' && v <= 'Z') {
                        // The placeholder becomes an index: '0' is 0 and 'Z' is 42; it must be
                        // less than l.length and l[v] must not be null.
                        v = v - '0';

                        if (n + ((l[v].count) << multiplier) >
                                r.data.length) {
                            byte tmp[] = new byte[n + ((l[v].count) << multiplier)];
                            System.arraycopy(r.data, 0, tmp, 0, n);
                            r.data = tmp;
                        }
                        n += copyChars(l[v].data, l[v].offset,
                                r.data, n,
                                (short) (l[v].count),
                                (byte) (l[v].flags & 0x7F),
                                (byte) (r.flags));

                        // The copy restarts after the placeholder, so both characters are left
                        // out.
                        I = i + 1;
                    }
                }
            }
        }

        // Copies whatever follows the last escape.
        int cpyLen = count - I;
        if (n + (cpyLen << multiplier) > r.data.length) {
            byte tmp[] = new byte[n + (cpyLen << multiplier)];
            System.arraycopy(r.data, 0, tmp, 0, n);
            r.data = tmp;
        }

        n += copyChars(data, offset + (I << multiplier2),
                r.data, n, (short) cpyLen,
                (byte) (flags & 0x7F),
                (byte) (r.flags));

        // resize array to fit exactly the formatted string
        int dataLength = r.data.length;

        // The buffer is trimmed to n bytes, so data.length matches the byte count.
        if (n < dataLength) {
            byte tmp[] = new byte[n];

            System.arraycopy(r.data, 0, tmp, 0, n);
            r.data = tmp;
        }

        // Bytes back to characters: 10 bytes in two-byte encoding give 5.
        r.count = (short) (n >> multiplier);

        return r;
    }

    public final String toString() {
        StringBuffer result = new StringBuffer(count);
        for (int i = 0; i < count; i++) {
            result.append(charAt(i));
        }
        return result.toString();
    }

    /** Return the length of the string
     * @return Length
     */
    public final int length() {
        return count;
    }

    /** Returns the character encoding of the string
     * @return Character encoding
    */
    public final int getEncoding() {
        return (int) (flags & 0x7F);
    }

    /** Substring
     * @param begin Position of the first character
     * @param end Position after the last character
     * @return PackedString substring object
     */
    public final PackedString substring(int begin, int end) {
        PackedString r = new PackedString();

        r.flags = (byte) (flags & 0x7F);

        // compute the size of the requested substring
        final int multiplier = ((r.flags == 0) ? 1 : 0);
        r.count = (short) (end - begin);
        r.offset = offset + (begin << multiplier);
        // The new string shares the backing array; this is safe only because the strings are never
        // changed.
        r.data = data;

        return r;
    }

    /** Convert an int value into a decorated PackedString
     * @param p Integer
     * @return decorated PackedString
     */
    public final PackedString fromInt(int p) {
        PackedString values[] = new PackedString[1];
        values[0] = new PackedString(p + "");

        // The number goes in as argument \0 of this string as a template.
        return format(values);
    }

    /** Convert an string value into a decorated PackedString
     * @param d String
     * @return decorated PackedString
     */
    public final PackedString fromString(String d) {
        PackedString values[] = new PackedString[1];
        values[0] = new PackedString(d);

        return format(values);
    }
}
