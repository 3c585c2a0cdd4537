package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Content drawn and driven by a BaseCanvas.
 */
public interface Scene {
    /**
     * The callbacks pass only the key code; any game action must be derived from it.
     */
    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void keyRepeated(int keyCode);

    void paint(Graphics g);
}
