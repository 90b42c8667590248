/*
 * Shared cosine and sine tables as int arrays, null until assigned.
 */
package unnamed;

public final class ScreenTables {
    public static int[] cosTable;
    public static int[] sinTable;
}
