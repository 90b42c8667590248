/*
 * Forwards drawing calls to the LCDUI Graphics stored by setGraphics, which GameCanvas.paint calls
 * before drawing; the calls work only once a Graphics is set.
 */
package unnamed;

public final class Painter {

	public javax.microedition.lcdui.Graphics graphics;
	
    /**
     * Casts, so anything but a Graphics throws ClassCastException.
     */
    public final void setGraphics(Object o)
    {
    	this.graphics = (javax.microedition.lcdui.Graphics) o;
    }

    public final void drawLine(int i, int j, int k, int l)
    {
    	this.graphics.drawLine(i, j, k, l);
    }

    /**
     * MIDP treats anchor 0 as top-left.
     */
    public final void drawRegion(ImageHolder image, int srcX, int srcY, int width, int height, int transform, int x, int y)
    {
    	this.graphics.drawRegion(image.image, srcX, srcY, width, height, transform, x, y, 0);
    }

    public final void fillRect(int i, int j, int k, int l)
    {
    	this.graphics.fillRect(i, j, k, l);
    }

    public final void fillTriangle(int i, int j, int k, int l, int i1, int j1)
    {
    	this.graphics.fillTriangle(i, j, k, l, i1, j1);
    }

    public final void setClip(int i, int j, int k, int l)
    {
    	this.graphics.setClip(i, j, k, l);
    }

    public final void setColor(int i)
    {
    	this.graphics.setColor(i);
    }

    public final void drawImage(ImageHolder image, int i, int j, int k)
    {
    	this.graphics.drawImage(image.image, i, j, k);
    }
}
