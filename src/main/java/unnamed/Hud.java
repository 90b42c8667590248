/*
 * Draws the HUD around a 240 by 298 area, with side bars, a column of sprite 14 and a top and
 * bottom frame, plus paired retain and release of its sprites.
 */
package unnamed;

public final class Hud {
    private static int panelX = 120;

    public static void drawPanel(int count) {
        Screen.setColor(0);
        Screen.fillRect(0, 0, 15, 298);
        Screen.fillRect(225, 0, 15, 298);
        int i = 0;
        // Five copies sit 73 pixels apart, from y 0 to 292; the last also gets an 8-high bar from
        // panelX to x 240 at y 290.
        while (i < 5) {
            if (i == 4) {
                SpriteCache.drawSprite(14, panelX, i * 73);
                Screen.fillRect(panelX, 290, 240 - panelX, 8);
            } else {
                SpriteCache.drawSprite(14, panelX, i * 73);
            }
            ++i;
        }
    }

    public static void drawFrame() {
        SpriteCache.drawSprite(13, 120, 0);
        SpriteCache.drawSprite(12, 120, 298);
    }

    public static void enableInput() {
        SpriteCache.retainRange(27, 4);
        SpriteCache.retainRange(12, 3);
    }

    public static void disableInput() {
        SpriteCache.releaseRange(27, 4);
        SpriteCache.releaseRange(12, 3);
    }
}
