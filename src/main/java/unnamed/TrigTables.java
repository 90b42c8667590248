/*
 * Gives fixed-point trigonometry from a cosine table read through PackFile. Products are shifted
 * right by 10, so entries are scaled by 1024. initTables must run before the other methods, and it
 * derives sinTable from cosTable.
 */
package unnamed;

public final class TrigTables {

    public static short[] cosTable;
    public static short[] sinTable;

    /**
     * angle must already lie in 0..359, because, unlike scaleBySin and scaleByCos, it is not
     * wrapped. Angle 0 returns x exactly, with no rounding from the shift.
     */
    public static int rotateX(int x, int y, int angle) {
        if (angle == 0) {
            return x;
        } else {
            return (x * cosTable[angle] - y * sinTable[angle]) >> 10;
        }
    }

    public static int rotateY(int x, int y, int angle) {
        if (angle == 0) {
            return y;
        } else {
            return (x * sinTable[angle] + y * cosTable[angle]) >> 10;
        }
    }

    /**
     * The loops wrap degrees into 0..359, so -30 becomes 330 and 725 becomes 5.
     */
    public static int scaleBySin(int degrees, int value) {
        for (; degrees < 0; degrees += 360) {
        }
        for (; degrees >= 360; degrees -= 360) {
        }
        return (sinTable[degrees] * value) >> 10;
    }

    public static int scaleByCos(int degrees, int value) {
        for (; degrees < 0; degrees += 360) {
        }
        for (; degrees >= 360; degrees -= 360) {
        }
        return (cosTable[degrees] * value) >> 10;
    }

    public static void initTables() {
        if (cosTable == null) {
            // Each table is built only once, and later calls keep the existing arrays.
            cosTable = PackFile.readShortArray((short) 32664);
        }
        if (sinTable == null) {
            // Each entry is cosTable shifted by 270, so sinTable[d] = cosTable[(d + 270) % 360].
            // cosTable must have at least 360 entries.
            sinTable = new short[360];
            for (int i = 90; --i >= 0;) {
                sinTable[i] = cosTable[i + 270];
            }
            for (int j = 270; --j >= 0;) {
                sinTable[j + 90] = cosTable[j];
            }
        }
    }
}
