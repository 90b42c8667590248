/*
 * Holds global counts of hits, misses, kills, deaths and coins as static fields.
 */
package unnamed;

public final class PlayerIndex {
	public static int hits;
	public static int misses;
	public static int kills;
	public static int deaths;
	public static int coins;
}
