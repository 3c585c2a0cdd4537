package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A base for items hosted in a Container. show and hide set the shown flag and reload size and
 * visibility flags from a Theme when one is given. tick reports the host's area to a BoundsTracker
 * when isVisible is true, which the base version never is. The renderOn methods pass drawing to
 * the given Sprite or Tile.
 */
public abstract class Widget {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected int flags;
    protected boolean fullyVisible;
    protected boolean partiallyVisible;
    protected transient Container host;
    protected boolean shown;

    protected abstract void applyPosition(Container host, int x, int y);

    protected abstract void paintItem(Container host, int x, int y, int width, int height, Graphics g);

    public void show(Theme theme, int flags) {
        shown = true;
        if(theme != null) {
        	loadBounds(theme);
        }
    }

    protected void hide(Theme theme) {
        shown = false;
        if(theme != null) {
        	loadBounds(theme);
        }
    }

    protected void loadBounds(Theme theme) {
        height = theme.height;
        width = theme.width;
        flags = theme.flags;
        // Bits 0 and 1 both set mean fully visible, and bit 1 alone means partially visible. For
        // example, flags 3 is full, 2 is partial, and 1 or 0 is neither.
        if((flags & 3) == 3) {
            fullyVisible = true;
            partiallyVisible = false;
        } else {
            fullyVisible = false;
            if((flags & 2) == 2)
                partiallyVisible = true;
            else
                partiallyVisible = false;
        }
    }

    public void tick(long tick, BoundsTracker t) {
        if(isVisible()) {
            drawTo(host, t);
        }
    }

    protected void drawTo(Container parent, BoundsTracker t) {
        // Marks the parent's whole rectangle in the tracker, not this widget's own bounds.
        t.include(parent.getX(), parent.getY(), parent.width, parent.height);
    }

    public boolean isVisible() {
        return false;
    }

    public void onShow() {}

    public void onHide() {}

    protected boolean canAccept(Container parent, Theme theme) {
        return true;
    }

    public void renderOn(Sprite sprite, int x, int y, int width,	int height, Graphics g) {
		sprite.render(x, y, width, height, g);
	}

	public void renderOn(Tile tile, int x, int y, int width, int height, Graphics g) {
		tile.render(x, y, width, height, g);
	}
}
