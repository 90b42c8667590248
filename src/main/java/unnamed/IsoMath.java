/*
 * Isometric projection: 65536 along x moves 28 right and 14 down.
 */
package unnamed;

public final class IsoMath {

    public static int projectX(int i, int j) {
        return (i - j) * 28 >> 16;
    }

    public static int projectY(int i, int j, int k) {
        return (i + j - k) * 14 >> 16;
    }
}
