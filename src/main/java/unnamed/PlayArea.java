/*
 * A DrawBuffer fixed at 240 by 298, the size Hud frames.
 */
package unnamed;

final class PlayArea extends DrawBuffer {

    PlayArea() {
        super(240, 298);
    }
}
