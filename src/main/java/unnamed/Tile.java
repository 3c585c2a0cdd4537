package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something drawn repeatedly to fill a box, such as a pattern.
 */
public interface Tile {
    /**
     * Fills the whole w by h box at x, y using g.
     */
    void render(int x, int y, int w, int h, Graphics g);
}
