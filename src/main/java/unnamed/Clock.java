package unnamed;

/**
 * Global tick counter shared by other systems.
 */
public final class Clock {
    /**
     * Nothing in this class advances it; other code reads and writes it directly.
     */
    public static int ticks;
}
