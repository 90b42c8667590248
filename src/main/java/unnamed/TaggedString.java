/*
 * Holds text as a byte array in either two bytes per char, big-endian, or one byte per char, plus
 * a start offset and a char count, so slices can share storage. copyChars is the one routine that
 * moves chars between encodings, widening one-byte values above 127 through Font.widen. concat and
 * expandTags choose the result's encoding first, size a buffer from it, and then copy each piece
 * through copyChars. expandTags treats the string as a template: ofInt and ofString pass one
 * argument that replaces each backslash-0 escape.
 */
package unnamed;

/**
 * Tagged-string system with inline macro expansion.
 * The encoding is the low 7 bits of the flags byte: 0 = two bytes per char,
 * otherwise one byte per char.
 * Macros: \0..\Z = insert argument #0..#42, \\ = literal backslash.
 */
public final class TaggedString {

    /**
     * offset is a byte index into chars where this string starts, while length counts chars, so a
     * two-byte string spans length * 2 bytes from offset.
     */
    byte[] chars;
    int offset;
    short length;
    byte flags;

    private static int copyChars(byte[] src, int srcOff, byte[] dst, int dstOff, short length, int srcEnc, int dstEnc) {
        // The return is the byte count written, taken from the destination encoding. Example: 3
        // chars into a two-byte destination gives 6, into a one-byte destination 3.
        int bytesProcessed = dstEnc == 0 ? length << 1 : (int) length;
        // Raw bytes can be copied when both sides share an encoding, or when a one-byte source of
        // encoding 1 goes into any one-byte destination.
        if (srcEnc == dstEnc || srcEnc == 1 && dstEnc != 0) {
            System.arraycopy(src, srcOff, dst, dstOff, bytesProcessed);
        } else {
            // Otherwise each source byte is read as one char, widened if above 127, and written
            // high byte first as two bytes.
            for (int j = srcOff; j < srcOff + length; j++) {
                short c;
                if ((c = (short) (src[j] & 255)) > 127) {
                    c = Font.widen(c);
                }
                dst[dstOff++] = (byte) (c >> 8);
                dst[dstOff++] = (byte) c;
            }
        }
        return bytesProcessed;
    }

    /**
     * Leaves chars null; the builders below fill every field before the result is returned.
     */
    public TaggedString() {
    }

    public TaggedString(String text) {
        // Encoding 1, one byte per char, so the cast keeps only the low 8 bits of each char.
        this.flags = 1;
        this.offset = 0;
        this.length = (short) text.length();
        this.chars = new byte[this.length];
        for (int i = 0; i < this.length; i++) {
            this.chars[i] = (byte) text.charAt(i);
            text.charAt(i);
        }
    }

    public final char charAt(int index) {
        short raw;
        // Only one-byte strings are widened; two-byte values are returned as stored.
        if ((raw = rawCharAt(index)) > 127 && (this.flags & 127) != 0) {
            raw = Font.widen(raw);
        }
        return (char) raw;
    }

    final short rawCharAt(int index) {
        if ((this.flags & 127) == 0) {
            // Example: offset 4 and index 3 read bytes 10 and 11, high byte first.
            index = this.offset + (index << 1);
            return (short) ((this.chars[index] & 255) << 8 | this.chars[index + 1] & 255);
        } else {
            return (short) (this.chars[this.offset + index] & 255);
        }
    }

    private TaggedString expandTags(TaggedString[] args) {
        byte srcEnc = (byte) (this.flags & 127);
        TaggedString result;
        (result = new TaggedString()).flags = srcEnc;
        result.offset = 0;
        int extra = 0;
        for (int n = 0; n < args.length; n++) {
            if (args[n] != null) {
                // Each argument replaces a two-char escape, so the estimate adds its length minus
                // 2 once per argument; a template using one argument twice, or none, is handled by
                // the growing and trimming below.
                extra = extra + args[n].length - 2;
                byte argEnc = (byte) (args[n].flags & 127);
                // Any argument whose encoding differs from the template and is not 1 forces the
                // whole result to two bytes per char.
                if (argEnc != result.flags && argEnc != 1) {
                    result.flags = 0;
                }
            }
        }
        int dstShift = result.flags == 0 ? 1 : 0;
        if (extra < 0) {
            extra = 0;
        }
        result.chars = new byte[(extra + this.length) << dstShift];
        int outPos = 0;
        int segStart = 0;
        int srcShift = srcEnc == 0 ? 1 : 0;

        for (int pos = 0; pos < this.length; pos++) {
            int at = this.offset + (pos << srcShift);
            short ch;
            if (srcEnc == 0) {
                ch = (short) ((this.chars[at] & 255) << 8 | this.chars[at + 1] & 255);
            } else {
                ch = (short) (this.chars[at] & 255);
            }

            if (ch == 92) {
                // Copies the text since the previous escape before handling this backslash.
                short segLength = (short) (pos - segStart);
                if (outPos + (segLength << dstShift) > result.chars.length) {
                    byte[] grown = new byte[outPos + (segLength << dstShift)];
                    System.arraycopy(result.chars, 0, grown, 0, outPos);
                    result.chars = grown;
                }
                outPos += copyChars(this.chars, this.offset + (segStart << srcShift), result.chars, outPos,
                        segLength, srcEnc, result.flags);
                // An unknown escape keeps the backslash in the next segment
                segStart = pos++;

                // A backslash as the last char is not expanded; segStart already points at it, so
                // the tail copy keeps it.
                if (pos < this.length) {
                    int nextAt = at + (1 << srcShift);
                    short next;
                    if (srcEnc == 0) {
                        next = (short) ((this.chars[nextAt] & 255) << 8 | this.chars[nextAt + 1] & 255);
                    } else {
                        next = (short) (this.chars[nextAt] & 255);
                    }

                    // For a doubled backslash the first is dropped and the second starts the next
                    // segment; the loop's own increment then steps past it so it cannot begin a
                    // new escape. Example: a, two backslashes, b gives a, one backslash, b.
                    if (next == 92) {
                        segStart = pos;
                    } else if (next >= 48 && next <= 90) {
                        // Codes 48 to 90 map to argument indices 0 to 42, e.g. the char 0 gives 0
                        // and A (65) gives 17; the matching args entry must exist and be non-null.
                        int argIndex = next - 48;

                        if (outPos + (args[argIndex].length << dstShift) > result.chars.length) {
                            byte[] grown = new byte[outPos + (args[argIndex].length << dstShift)];
                            System.arraycopy(result.chars, 0, grown, 0, outPos);
                            result.chars = grown;
                        }

                        outPos += copyChars(args[argIndex].chars, args[argIndex].offset,
                                result.chars, outPos, args[argIndex].length,
                                (byte) (args[argIndex].flags & 127), result.flags);
                        // Resumes copying after the escape char, which the loop increment then
                        // skips.
                        segStart = pos + 1;
                    }
                }
            }
        }

        short tailLength = (short) (this.length - segStart);
        if (outPos + (tailLength << dstShift) > result.chars.length) {
            byte[] grown = new byte[outPos + (tailLength << dstShift)];
            System.arraycopy(result.chars, 0, grown, 0, outPos);
            result.chars = grown;
        }

        int total = outPos + copyChars(this.chars, this.offset + (segStart << srcShift), result.chars, outPos,
                tailLength, srcEnc, result.flags);
        // Trims the buffer to exactly the bytes written, so chars.length equals the string's byte
        // size.
        if (total < result.chars.length) {
            byte[] trimmed = new byte[total];
            System.arraycopy(result.chars, 0, trimmed, 0, total);
            result.chars = trimmed;
        }

        result.length = (short) (total >> dstShift);
        return result;
    }

    public final TaggedString concat(TaggedString other) {
        byte enc = (byte) (this.flags & 127);
        byte otherEnc = (byte) (other.flags & 127);
        TaggedString result;
        (result = new TaggedString()).length = (short) (this.length + other.length);
        result.offset = 0;
        // Example: encoding 1 plus encoding 0 gives 0; encoding 0 plus encoding 1 keeps 0; two
        // equal encodings keep it.
        if (enc != otherEnc && otherEnc != 1) {
            result.flags = 0;
        } else {
            result.flags = enc;
        }
        result.chars = new byte[result.flags == 0 ? result.length << 1 : (int) result.length];
        int written = copyChars(this.chars, this.offset, result.chars, 0, this.length, enc, result.flags);
        copyChars(other.chars, other.offset, result.chars, written, other.length, otherEnc, result.flags);
        return result;
    }

    public final String toString() {
        // Goes through charAt, so one-byte values above 127 come out widened.
        StringBuffer buffer = new StringBuffer(this.length);
        for (int i = 0; i < this.length; i++) {
            buffer.append(this.charAt(i));
        }
        return buffer.toString();
    }

    public final int getLength() {
        return this.length;
    }

    public final int getEncoding() {
        return this.flags & 127;
    }

    public final TaggedString slice(int start, int end) {
        TaggedString result;
        (result = new TaggedString()).flags = (byte) (this.flags & 127);
        int step = result.flags == 0 ? 2 : 1;
        result.length = (short) (end - start);
        result.offset = this.offset + start * step;
        // Shares the same array, so changes to either string's bytes show in both; start and end
        // are char indices within 0..length with start not after end.
        result.chars = this.chars;
        return result;
    }

    public final TaggedString ofInt(int value) {
        // Example: a template reading Score then a backslash-0 escape, given 42, yields Score 42.
        return expandTags(new TaggedString[]{new TaggedString(value + "")});
    }

    public final TaggedString ofString(String text) {
        return expandTags(new TaggedString[]{new TaggedString(text)});
    }

    public final int compareTo(TaggedString other) {
        for (int i = 0; i < (this.length < other.length ? this.length : other.length); i++) {
            // Compares stored codes without widening, so one-byte and two-byte strings holding the
            // same text can differ.
            if (this.rawCharAt(i) != other.rawCharAt(i)) {
                return this.rawCharAt(i) - other.rawCharAt(i);
            }
        }

        // With an equal common prefix the shorter string sorts first. Example: ab against abc
        // returns -1.
        if (this.length != other.length) {
            return this.length - other.length;
        } else {
            return 0;
        }
    }
}
