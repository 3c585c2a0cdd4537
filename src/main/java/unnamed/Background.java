/*
 * Base for painted backgrounds: paint must be supplied, the show/hide/dispose hooks do nothing by
 * default, and placeIn reports the covered area to a BoundsTracker.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Painted behind a screen or an item (Theme.background). paintIfVisible does nothing unless a
 * subclass makes isVisible return true.
 */
public abstract class Background {

    public int flags = 0;

    public void paintIfVisible(Screen s, Container parent, long time, BoundsTracker bt) {
        if (isVisible()) {
            placeIn(bt, s, parent, 0, 0, 0, 0);
        }
    }

    /**
     * With a parent, x and y shift from the parent's origin and width/height extend what is left
     * of it; for example, a parent 100 wide with x=10 and width=0 gives 90. Without a parent the
     * whole screen is included.
     */
    protected void placeIn(BoundsTracker bt, Screen s, Container parent, int x, int width, int y, int height) {
        if (parent != null) {
            bt.include(parent.getX() + x, parent.getY() + y, (parent.width - x) + width, (parent.height - y) + height);
        } else {
            bt.include(0, 0, s.getWidth(), s.getHeight());
        }
    }

    public boolean isVisible() {
        return false;
    }

    public void onDispose() {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    public abstract void paint(int x, int y, int width, int height, Graphics g);
}
