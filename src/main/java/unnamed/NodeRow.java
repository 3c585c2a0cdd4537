package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One row of a tree picker list: the node's label indented by level, a right (collapsed) or down
 * (expanded) triangle unless the node is a leaf, and a dot at the right when the node is selected.
 * FIRE chooses the node, RIGHT expands it and LEFT collapses it. The row is its own NodeEvent.
 */
public class NodeRow extends Control implements NodeEvent {
    final OptionNode node;
    private final NodeExpandListener listener;
    private final int rowWidth;
    private final int rowHeight;

    public NodeRow(OptionNode node, NodeExpandListener l, int rowWidth, int rowHeight) {
        // A row has no label; the node's text is drawn by paintRow.
        super(null, AppController.NODE_STYLE);
        this.node = node;
        this.listener = l;
        this.rowWidth = rowWidth;
        this.rowHeight = rowHeight;
    }

    public OptionNode getNode() {
        return node;
    }

    protected int getRowHeight(int width) {
        return rowHeight;
    }

    protected int getRowWidth(int width) {
        return rowWidth;
    }

    /**
     * Each level indents by half a row height; the triangle takes one row-height square before the
     * label, and the selection dot one square at the right end.
     */
    protected void paintRow(Graphics g, int width, int height) {
        // With height 16 at level 2: indent 16 and q 4. The collapsed triangle points right, with
        // vertices (20,4), (20,12) and (28,8). The expanded one points down.
        int indent = node.getLevel() * (height / 2);
        int q = height / 4;
        if (!node.isLeaf()) {
            if (node.isExpanded()) {
                g.fillTriangle(indent + q, q, indent + height - q, q, indent + height / 2, height - q);
            } else {
                g.fillTriangle(indent + q, q, indent + q, height - q, indent + height - q, height / 2);
            }
        }
        // The text starts one pixel past the triangle square even for leaves, so labels line up at
        // each level.
        int textX = indent + height + 1;
        int sxClip = g.getClipX();
        int syClip = g.getClipY();
        int swClip = g.getClipWidth();
        int shClip = g.getClipHeight();
        // Keeps the text off the dot square. Clamping at 0 makes a deeply indented row draw no
        // text instead of passing a negative width.
        g.clipRect(textX, 0, Math.max(width - height - textX, 0), height);
        // Replaces the theme font set by Control.paint.
        g.setFont(Font.getDefaultFont());
        g.drawString(String.valueOf(node), textX, 0, Graphics.TOP | Graphics.LEFT);
        // The clip is restored so the dot at the right is not cut off.
        g.setClip(sxClip, syClip, swClip, shClip);
        if (node.isSelected()) {
            // The dot's diameter is height - 2q, for example 8 for height 16.
            g.fillArc(width - height + q, q, height - 2 * q, height - 2 * q, 0, 360);
        }
    }

    protected boolean handleKey(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE) {
            listener.setCurrent(node);
            return true;
        }
        // RIGHT on a leaf or an expanded node, and LEFT on a collapsed one, fall through to
        // super.handleKey.
        if ((gameAction == Canvas.RIGHT) && !node.isLeaf() && !node.isExpanded()) {
            // The flag is set before the listener runs so that it sees the new state.
            node.setExpanded(true);
            listener.expandItem(this);
            refresh();
            return true;
        }
        if ((gameAction == Canvas.LEFT) && node.isExpanded()) {
            node.setExpanded(false);
            listener.collapseItem(this);
            refresh();
            return true;
        }
        return super.handleKey(keyCode, gameAction);
    }
}
