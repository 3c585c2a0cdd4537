package unnamed;

import java.util.Vector;

/**
 * Generic tree node of the pickers: a label at a level, a parent, children and the leaf, expanded
 * and selected flags. The constructor does not add the node to its parent.
 */
public class OptionNode {
    private final OptionNode parent;
    /**
     * The same Vector is handed out by getChildren, so callers can change it; addChild never
     * touches the leaf flag.
     */
    private final Vector children = new Vector();
    private final String label;
    private final int level;
    private boolean leaf;
    private boolean expanded;
    private boolean selected;

    public OptionNode(OptionNode parent, boolean leaf, boolean selected, String label, int level) {
        this.parent = parent;
        this.leaf = leaf;
        this.selected = selected;
        this.label = label;
        this.level = level;
    }

    public OptionNode getParent() {
        return parent;
    }

    /**
     * The live child list, never null.
     */
    public Vector getChildren() {
        return children;
    }

    public void addChild(OptionNode child) {
        children.addElement(child);
    }

    public int getLevel() {
        return level;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Deselects this node and its whole subtree.
     */
    public void clearSelection() {
        selected = false;
        // Recursion depth equals the depth of the subtree.
        for (int i = 0; i < children.size(); i++) {
            ((OptionNode) children.elementAt(i)).clearSelection();
        }
    }

    /**
     * Deselects and collapses this node and its whole subtree.
     */
    public void reset() {
        selected = false;
        expanded = false;
        for (int i = 0; i < children.size(); i++) {
            ((OptionNode) children.elementAt(i)).reset();
        }
    }

    /**
     * Returns the first selected node of the subtree in depth-first order, or null.
     */
    public OptionNode getSelected() {
        if (selected) {
            return this;
        }
        // Pre-order: this node, then each child's subtree in insertion order, so an earlier
        // sibling wins over a later one.
        for (int i = 0; i < children.size(); i++) {
            OptionNode found = ((OptionNode) children.elementAt(i)).getSelected();
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Strict: a node is not its own ancestor; false for null.
     */
    public boolean isAncestorOf(OptionNode node) {
        // The ancestor test is the descendant test turned round, so it is strict in the same way.
        return (node != null) && node.isDescendantOf(this);
    }

    /**
     * Strict: a node is not its own descendant; false for null.
     */
    public boolean isDescendantOf(OptionNode node) {
        // Starting at the parent rather than this node is what makes the test strict; nodes are
        // compared by identity, not equals.
        for (OptionNode p = parent; p != null; p = p.parent) {
            if (p == node) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return label;
    }
}
