package unnamed;

/**
 * Tree picker side of a NodeRow: inserts or removes the rows below an expanded or collapsed node,
 * and takes the chosen node.
 */
public interface NodeExpandListener {
    /**
     * Called after the node is marked expanded. The row refreshes once this returns.
     */
    void expandItem(NodeEvent e);

    void collapseItem(NodeEvent e);

    /**
     * Called on FIRE whatever the node's state.
     */
    void setCurrent(OptionNode node);
}
