package unnamed;

/**
 * Event passed to a NodeExpandListener: the row whose node is expanded or collapsed.
 */
public interface NodeEvent {
    /**
     * The row's node, whose expanded flag is already updated when the event is delivered.
     */
    OptionNode getNode();
}
