/*
 * Holds a MIDP Image, cast from an object, for GraphicsWrapper.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder {
    public Image image;

    public final void setImage(Object img) {
        this.image = (Image) img;
    }
}
