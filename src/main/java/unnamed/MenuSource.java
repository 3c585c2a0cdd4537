package unnamed;

import java.util.Vector;

/**
 * The book's menu as downloaded: three category roots and the account rows.
 */
public class MenuSource {
    private final NodeInfo rootA;
    private final NodeInfo rootB;
    private final NodeInfo rootC;
    private final Vector rawItems;

    /**
     * @param a the expense root.
     * @param b the income root.
     * @param c the third root.
     * @param rawItems the account rows (RawItem).
     */
    public MenuSource(NodeInfo a, NodeInfo b, NodeInfo c, Vector rawItems) {
        this.rootA = a;
        this.rootB = b;
        this.rootC = c;
        // Null becomes an empty Vector, so getRawItems never returns null. The roots are kept as
        // given, null included.
        this.rawItems = rawItems != null ? rawItems : new Vector();
    }

    public NodeInfo getRootA() {
        return rootA;
    }

    public NodeInfo getRootB() {
        return rootB;
    }

    public NodeInfo getRootC() {
        return rootC;
    }

    /**
     * The live Vector, so changes made through it reach this source.
     */
    public Vector getRawItems() {
        return rawItems;
    }
}
