/*
 * Forwards each drawing call to a MIDP Graphics object, drawing images from ImageHolder.
 * setGraphics must run before any other method, since each dereferences the stored graphics field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsWrapper {
    public Graphics graphics;

    /**
     * The cast throws ClassCastException if g is not a Graphics.
     */
    public final void setGraphics(Object g) {
        this.graphics = (Graphics)g;
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawRegion(ImageHolder img, int x1, int y1, int w, int h, int flip, int x2, int y2) {
        // Anchor 0 is treated by MIDP as top-left.
        graphics.drawRegion(img.image, x1, y1, w, h, flip, x2, y2, 0);
    }

    public final void fillRect(int x1, int y1, int w, int h) {
        graphics.fillRect(x1, y1, w, h);
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public final void setClip(int x1, int y1, int w, int h) {
        graphics.setClip(x1, y1, w, h);
    }

    public final void setColor(int rgb) {
        graphics.setColor(rgb);
    }

    public final void drawImage(ImageHolder img, int x1, int y1, int flag) {
        graphics.drawImage(img.image, x1, y1, flag);
    }
}
