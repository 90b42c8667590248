package unnamed;

/**
 * The state the scene (state 7) returns to when it ends. Entry records it only while it is -1,
 * which exit puts back.
 */
public final class ScoreCounter {
   public static int returnState;
}
