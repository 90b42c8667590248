package unnamed;

/**
 * A single shared kill count.
 */
public final class ScoreCounter {
   public static int kills;
}
