package unnamed;

/**
 * Linear congruential pseudo-random generator with a 48-bit state and a
 * fixed LCG advance constant.
 */
public final class PseudoRandom {

    /** Current 48-bit internal state. Seed before calling {@link #nextByte}. */
    public static long seed;

    /**
     * Advances {@link #seed} using {@code seed = seed * 25214903917 + 11}
     * and returns bits 40..47 as an unsigned byte.
     */
    public static final int nextByte() {
        // Uses the java.util.Random multiplier and increment. Long overflow is harmless because
        // only the low 48 bits are kept.
        long next = seed * 25214903917L + 11;
        seed = next & ((1L << 48) - 1);   // keep only low 48 bits
        // The top 8 bits of the state, 0..255.
        return (int)(seed >>> 40);         // extract bits 40-47
    }

    /**
     * Advances {@link #seed} using the same algorithm and returns bits
     * 32..47 as an unsigned 16-bit value in an int.
     */
    public static final int nextShort() {
        long next = seed * 25214903917L + 11;
        seed = next & ((1L << 48) - 1);
        // The top 16 bits of the state, 0..65535.
        return (int)(seed >>> 32);         // extract bits 32-47
    }
}
