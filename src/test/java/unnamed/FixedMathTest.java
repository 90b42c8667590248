/*
 * Checks FixedMath's fixed-point helpers, with 0x10000 as 1.0, on exact cases.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedMathTest {

    @Test
    public void fixedPointRules() {
        // 1.5 times 2.0 is 3.0.
        assertEquals(0x30000, FixedMath.mulFixed(0x18000, 0x20000));
        assertEquals(0x8000, FixedMath.divFixed(0x10000, 0x20000));
        // Dividing by zero yields Integer.MAX_VALUE, not an exception.
        assertEquals(Integer.MAX_VALUE, FixedMath.divFixed(5, 0));
        assertEquals(0x20000, FixedMath.isqrt(0x40000));
        // With a zero guess, sides 3 and 4 give exactly 5.0.
        assertEquals(0x50000, FixedMath.hypot2D(0x30000, 0x40000, 0));
        // Newton's steps from a rough guess of 4.0 reach 5.0.
        assertEquals(0x50000, FixedMath.hypot2D(0x30000, 0x40000, 0x40000), 1);
    }
}
