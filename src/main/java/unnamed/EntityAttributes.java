/*
 * Holds the per-entity drawing attributes in parallel static arrays indexed by entity, plus
 * drawOrder, which lists entity indices in order. setAttribute writes one attribute picked by a
 * numeric code, wrapping angles into range and moving entries within drawOrder, and resetAll
 * restores the defaults. The arrays start out null, so they must be assigned before either method
 * runs.
 */
package unnamed;

public final class EntityAttributes {

    public static byte[][] frameData;
    public static short[] types;
    public static short[] shapeIndices;
    public static short[] offsetX;
    public static short[] offsetY;
    public static short[] scales;
    public static short[] angles;

    public static boolean[] flipped;
    public static boolean[] visible;

    /**
     * A permutation of entity indices; code 7 reorders it and resetAll sets it back to 0, 1, 2 and
     * so on.
     */
    public static short[] drawOrder;

    /**
     * Codes 0 to 6 each write one array, and 5 and 6 count only 1 as true. Any other code changes
     * nothing.
     */
    public static void setAttribute(int index, int attr, short value) {
        switch (attr) {
        case 0:
            shapeIndices[index] = value;
            break;

        case 1:
            offsetX[index] = value;
            break;

        case 2:
            offsetY[index] = value;
            break;

        case 3:
            scales[index] = value;
            break;

        case 4:
            // Wraps the angle into 0..359. For -90, Java's % leaves -90 and adding 360 gives 270,
            // and 725 becomes 5.
            if (value >= 360 || value < 0) {
                value %= 360;
            }
            if (value < 0) {
                value += 360;
            }
            angles[index] = value;
            break;

        case 5:
            flipped[index] = value == 1;
            break;

        case 6:
            visible[index] = value == 1;
            break;

        case 7:
            // Code 7 moves the entity value places through drawOrder and shifts the entries in
            // between to close the gap. With drawOrder {0,1,2,3}, index 1 and value 2: zOrder is
            // 1, dest is 3, and the result is {0,2,3,1}. If index is not found, zOrder stays 0,
            // and dest must land inside the array.
            int zOrder = 0;
            for (int j = 0; j < drawOrder.length; j++) {
                if (drawOrder[j] == index) {
                    zOrder = j;
                    break;
                }
            }

            int dest = zOrder + value;
            if (value < 0) {
                for (int k = zOrder; k > dest; k--) {
                    drawOrder[k] = drawOrder[k - 1];
                }
            }
            if (value > 0) {
                for (int k = zOrder; k < dest; k++) {
                    drawOrder[k] = drawOrder[k + 1];
                }
            }
            drawOrder[dest] = (short) index;
            break;
        }
    }

    /**
     * Assumes every array is at least as long as shapeIndices. drawOrder goes back to identity
     * order, and entities become unflipped and visible.
     */
    public static void resetAll() {
        for (int i = 0; i < shapeIndices.length; i++) {
            shapeIndices[i] = 0;
            offsetX[i] = 0;
            offsetY[i] = 0;
            scales[i] = 0;
            angles[i] = 0;
            drawOrder[i] = (short) i;
            flipped[i] = false;
            visible[i] = true;
        }
    }

}
