package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something drawn into a box, such as a picture.
 */
public interface Sprite {
    /**
     * Draws into the w by h box at x, y using g.
     */
    void render(int x, int y, int w, int h, Graphics g);
}
