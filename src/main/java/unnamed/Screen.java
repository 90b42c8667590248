package unnamed;

/**
 * Low-level drawing wrapper around {@link Painter}. Provides clipping helpers,
 * affine blitting, polygon filling, and spritesheet render-target management.
 */
public final class Screen {

    // ── State ────────────────────────────────────────────────────────────────

    public static Painter defaultPainter;   // screen backbuffer
    public static Painter painter;          // active painter (may be a sprite)

    public static int screenWidth;
    public static int screenHeight;

    // ── Private ──────────────────────────────────────────────────────────────

    /** Rotation/flip index → drawRegion transform constant for {@link #drawTransformedRegion}. */
    private static final int[] TRANSFORM_MAP = {0, 2, 5, 7, 3, 1, 6, 4};

    /** Scratch buffer reused by {@link #fillTriangle} for scan-line edge tables. */
    private static int[][] edgeBuffer;

    /** Y-offset where the current triangle's valid scan-line range begins. */
    private static int spanStart;
    /** Y-offset where the current triangle's valid scan-line range ends. */
    private static int spanEnd;

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Redirects drawing to the screen buffer (id=-1) or to a spritesheet slot.
     * Pass -1 to restore the default screen painter.
     *
     * @param target sprite-table index, or -1 for the screen buffer
     */
    public static void setTarget(int target) {
        if (target == -1) {
            painter      = defaultPainter;
            // These fixed screen dimensions must stay in step with the 298-row edge tables in
            // fillTriangle and buildEdge.
            screenWidth  = 240;
            screenHeight = 298;
            Font.setPainter(defaultPainter);
            return;
        }

        int id = target;
        // target is a sprite id. spriteIndex maps it to a cache slot, while width/height below are
        // indexed by the id itself.
        int slot = SpriteCache.spriteIndex[id];

        // Ensure the spritesheet slot is populated before drawing into it.
        if (SpriteCache.entries[slot] == null) {
            // The slot must be filled before the cast below, because the sheet image is read from
            // it.
            SpriteCache.retain(id);
        }

        ImageHolder sheet = (ImageHolder) SpriteCache.entries[slot];

        // Each call builds a new Painter on the sheet's graphics, so defaultPainter stays
        // untouched and -1 can restore it.
        Painter p = new Painter();
        p.setGraphics(sheet.image.getGraphics());
        painter = p;

        screenWidth  = SpriteCache.width[target];
        screenHeight = SpriteCache.height[target];

        Font.setPainter(painter);
    }

    public static void setColor(int color) {
        painter.setColor(color);
    }

    public static void setColorRgb(int red, int green, int blue) {
        // Masking each channel to 0..255 keeps an out-of-range value from spilling into its
        // neighbour; (255, 128, 0) gives 0xFF8000.
        painter.setColor(
            ((red   & 255) << 16) |
            ((green & 255) <<  8) |
            ((blue  & 255)      )
        );
    }

    public static int getColor() {
        return painter.graphics.getColor();
    }

    public static void fillRect(int x, int y, int width, int height) {
        painter.fillRect(x, y, width, height);
    }

    public static void drawRect(int x, int y, int width, int height) {
        painter.graphics.drawRect(x, y, width, height);
    }

    /**
     * Draws a region of {@code image} under an affine transform encoded as
     * {@code rotationDegrees + flipMask}. {@code anchorX/anchorY} declares
     * which point of the source region maps to {@code x, y} on screen.
     *
     * @param image         source atlas
     * @param x             destination anchor x
     * @param y             destination anchor y
     * @param width         source-region width
     * @param height        source-region height
     * @param srcX          source-region left
     * @param srcY          source-region top
     * @param anchorX       anchor within source (flip-adjusted on entry)
     * @param anchorY       anchor within source (flip-adjusted on entry)
     * @param flipHorizontal mirror on X before rotating
     * @param rotationDegrees one of 0 / 90 / 180 / 270 (snapped to nearest)
     */
    public static void drawTransformedRegion(
            ImageHolder image,
            int x, int y,
            int width, int height,
            int srcX, int srcY,
            int anchorX, int anchorY,
            boolean flipHorizontal,
            int rotationDegrees) {

        // Adding 45 before dividing snaps to the nearest quarter turn, &3 wraps 360 to 0, and the
        // shift leaves bit 0 for the flip; 100 degrees gives 145/90 = 1, so 2, or 3 when flipped.
        int transform = (((rotationDegrees + 45) / 90) & 3) << 1;
        if (flipHorizontal) {
            transform |= 1;
        }

        // Remaps the anchor into the rotated or flipped region's own frame, so (x, y) stays pinned
        // to the same source point after the transform.
        switch (transform) {
            case 1:
                anchorX = width - anchorX;
                break;
            case 2:
                int tmp = anchorX;
                anchorX = height - anchorY;
                anchorY = tmp;
                break;
            case 3:
                tmp = anchorX;
                anchorX = height - anchorY;
                anchorY = width - tmp;
                break;
            case 4:
                anchorX = width  - anchorX;
                anchorY = height - anchorY;
                break;
            case 5:
                anchorY = height - anchorY;
                break;
            case 6:
                tmp = anchorX;
                anchorX = anchorY;
                anchorY = width - tmp;
                break;
            case 7:
                tmp = anchorX;
                anchorX = anchorY;
                anchorY = tmp;
                break;
        }

        // Painter.drawRegion passes anchor 0 (top-left), so subtracting the remapped anchor yields
        // the region's top-left corner.
        painter.drawRegion(image, srcX, srcY, width, height,
            TRANSFORM_MAP[transform],
            x - anchorX,
            y - anchorY);
    }

    /**
     * Draws an RGB payload. {@code rgbData[0]} is the width; [1] is height;
     * [2..] are packed samples. Drawn with alpha processing.
     */
    public static void drawRgbArray(int[] rgbData, int x, int y) {
        // Offset 2 skips the width and height header words, and the scan length equals the width,
        // so rows are packed with no padding.
        painter.graphics.drawRGB(rgbData, 2,
            rgbData[0], x, y, rgbData[0], rgbData[1], true);
    }

    public static void drawLine(int x0, int y0, int x1, int y1) {
        painter.drawLine(x0, y0, x1, y1);
    }

    /** Fills the axis-aligned ellipse inscribed in (x, y, w, h). */
    public static void fillArc(int x, int y, int w, int h,
                               int startAngle, int arcAngle) {
        painter.graphics.fillArc(x, y, w, h, 0, 360);
    }

    public static void drawCircle(int cx, int cy, int radius) {
        // The box is radius wide and is offset by radius/2, so the circle's diameter is the radius
        // argument; radius 20 draws from cx-10 to cx+10.
        int halfRadius = radius >> 1;
        painter.graphics.drawArc(
            cx - halfRadius, cy - halfRadius,
            radius, radius, 0, 360);
    }

    /**
     * Scan-line fills an arbitrary triangle via edge interpolation.
     * Uses {@link #edgeBuffer} as per-row left/right bounds buffers.
     */
    public static void fillTriangle(int x0, int y0, int x1, int y1,
                                    int x2, int y2) {

        // Rejects the triangle early when all three vertices lie beyond the same screen edge.
        if (x0 < 0 && x1 < 0 && x2 < 0) return;
        if (y0 < 0 && y1 < 0 && y2 < 0) return;
        if (x0 > screenWidth  && x1 > screenWidth  && x2 > screenWidth)  return;
        if (y0 > screenHeight && y1 > screenHeight && y2 > screenHeight) return;

        int ax = x0; int ay = y0;
        int bx = x1; int by = y1;
        int cx = x2; int cy = y2;

        // The tables are allocated once and reused by every later triangle.
        if (edgeBuffer == null) {
            // [0] = left-bound table, [1] = right-bound table,
            // both sized to the maximum screen height.
            edgeBuffer = new int[2][298];
        }

        int dyA = Math.abs(by - ay);
        int dyB = Math.abs(cy - by);
        int dyC = Math.abs(ay - cy);

        int edgeA, edgeB, edgeC;

        // The edge with the greatest vertical extent goes alone into table 0, and the other two
        // share table 1. Exactly one edge ever gets 0, including on ties.
        if (dyA > dyB && dyA > dyC) {
            edgeA = 0;
            edgeB = 1;
            edgeC = 1;
        } else {
            edgeA = 1;
            edgeB = (dyB > dyC) ? 0 : 1;
            edgeC = (edgeB == 0) ? 1 : 0;
        }

        // Each edge is passed top to bottom so buildEdge can step y upward. A triangle on one row
        // sets no span, so the span is cleared first.
        spanStart = spanEnd = 0;
        if (ay < by) buildEdge(ax, ay, bx, by, edgeA);
        else         buildEdge(bx, by, ax, ay, edgeA);

        if (by < cy) buildEdge(bx, by, cx, cy, edgeB);
        else         buildEdge(cx, cy, bx, by, edgeB);

        if (cy < ay) buildEdge(cx, cy, ax, ay, edgeC);
        else         buildEdge(ax, ay, cx, cy, edgeC);

        // Only the rows covered by the table-0 edge are filled. drawLine is order-independent, so
        // it does not matter which table holds the left side.
        for (int y = spanStart; y < spanEnd; y++) {
            painter.drawLine(edgeBuffer[0][y], y,
                             edgeBuffer[1][y], y);
        }
    }

    public static void setClip(int x, int y, int width, int height) {
        painter.setClip(x, y, width, height);
    }

    // ── Polygon scan-line builder ─────────────────────────────────────────────

    /**
     * Steps a 16.16 fixed-point x along the edge from (x1,y1) to (x2,y2) and
     * writes one x per scan-line into {@code edgeBuffer[edge][y]}. Clamps
     * to the visible Y range.
     */
    private static void buildEdge(int x1, int y1, int x2, int y2, int edge) {
        // A horizontal edge covers no scan-lines and would otherwise divide by zero.
        if (y2 == y1) return;

        // Fixed-point slope in 16.16. For x going from 10 to 20 over 4 rows this is (10<<16)/4 =
        // 163840, which is 2.5 px per row.
        int slope      = ((x2 - x1) << 16) / (y2 - y1);
        int xAccumulator = x1 << 16;

        // Clips above the screen by advancing x over the rows that were skipped.
        if (y1 < 0)   { xAccumulator += -y1 * slope; y1 = 0;   }
        // Caps the edge at the table height; rows are written only for y < 298.
        if (y2 > 298) { y2 = 298; }

        // Only the long edge sets the span, because it covers every row the triangle touches.
        if (edge == 0) {
            spanStart = y1;
            spanEnd   = y2;
        }

        for (int y = y1; y < y2; y++) {
            edgeBuffer[edge][y] = xAccumulator >> 16;
            xAccumulator += slope;
        }
    }
}
