package unnamed;

import java.util.Vector;

/**
 * One category node: id, code (0 ordinary, 1 transfer), label and child NodeInfos.
 */
public class NodeInfo {
    private final int id;
    private final int code;
    private final String label;
    private final Vector children;

    public NodeInfo(int id, int code, String label, Vector children) {
        this.id = id;
        this.code = code;
        this.label = label;
        // Null becomes an empty Vector. code is 0 for ordinary and 1 for transfer.
        this.children = children != null ? children : new Vector();
    }

    public int getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /**
     * @return the child NodeInfos, never null.
     */
    public Vector getChildren() {
        // The live Vector, so changes are seen by every holder of this node.
        return children;
    }
}
