package unnamed;

/**
 * Node of the account tree in OperationTreeScreen; its payload (tag) is the MenuItem of the row.
 * A new node is a leaf until a child is inserted under it.
 */
public class OperationNode extends OptionNode {
    private final Object tag;

    /**
     * @param screen the tree the node belongs to (unused)
     */
    public OperationNode(OperationTreeScreen screen, OperationNode parent, Object tag, String title, int level) {
        // Every node starts as an unselected leaf; adding a child does not clear the leaf flag, so
        // whoever inserts under it must.
        super(parent, true, false, title, level);
        this.tag = tag;
    }

    /**
     * Returns the node's payload.
     */
    public Object getNodeInfo() {
        return tag;
    }

    /**
     * Walks up the parents to the node at the given level; null if there is none.
     */
    public OperationNode getAncestor(int level) {
        OptionNode node = this;
        while ((node != null) && (node.getLevel() > level)) {
            node = node.getParent();
        }
        // The cast holds only while every ancestor is an OperationNode; walking past the root
        // yields null.
        return (OperationNode) node;
    }

    /**
     * Depth-first search of the subtree, this node first, for a payload equal to the given one.
     */
    public OperationNode findByTag(Object tag) {
        // The identity test comes first so that a null tag matches a null payload without calling
        // equals.
        if ((this.tag == tag) || ((this.tag != null) && this.tag.equals(tag))) {
            return this;
        }
        for (int i = 0; i < getChildren().size(); i++) {
            // Children are searched in insertion order, so the first match in pre-order wins when
            // payloads repeat.
            OperationNode found = ((OperationNode) getChildren().elementAt(i)).findByTag(tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
