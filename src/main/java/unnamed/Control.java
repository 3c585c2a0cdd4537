package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An interactive item that draws itself as one row (record rows, tree pickers, tree rows).
 */
public abstract class Control extends Container {

    public Control(String label, Theme theme) {
        super(label, 0, 3, theme);
    }

    protected abstract int getRowHeight(int width);

    protected abstract int getRowWidth(int width);

    /**
     * Draws the row with the origin at its top left corner.
     */
    protected abstract void paintRow(Graphics g, int width, int height);

    protected void layout(int firstLineWidth, int lineWidth) {
        // The row is never wider than the line, and its height is asked for the width actually
        // granted.
        contentWidth = Math.min(getRowWidth(lineWidth), lineWidth);
        contentHeight = getRowHeight(contentWidth);
    }

    public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.translate(x, y);
        try {
            // clipRect intersects with the caller's clip, so paintRow cannot draw outside the row.
            g.clipRect(0, 0, contentWidth, contentHeight);
            // Without a theme the text colour is 0, which is black.
            g.setColor((theme != null) ? theme.getTextColor() : 0);
            if ((theme != null) && (theme.font != null)) {
                g.setFont(theme.font);
            }
            paintRow(g, contentWidth, contentHeight);
        } finally {
            // Restored in finally, so a failing paintRow leaves the caller's translation and clip
            // unchanged.
            g.translate(-x, -y);
            g.setClip(cx, cy, cw, ch);
        }
    }
}
