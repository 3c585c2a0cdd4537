/*
 * Converts a MenuSource to and from a binary stream with DataInputStream and DataOutputStream, in
 * the layout given in the class comment. read and write mirror each other field for field, so any
 * change to one must be made to the other in the same order, or every later field is read from the
 * wrong bytes. Node trees and item trees are recursive: a count comes first, then that many
 * complete children, each with its own subtree. Each method is static and works only on the stream
 * and the object passed in.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Binary form of a MenuSource: NodeInfo rootA, rootB, rootC, int n, n RawItems.
 * NodeInfo: int id, int code, UTF label, int k, k NodeInfos. RawItem: ItemRef ref, int group,
 * UTF title, ItemRef subGroup, boolean hasAlias, [ItemRef alias], int p, p ItemRefs, int d,
 * d RawItems. ItemRef: int id, UTF name.
 */
public class Serializer {

    /**
     * The three roots are read in a fixed order, then the item count. A count of zero gives an
     * empty Vector, and a negative count does the same because the loop never runs.
     */
    public static MenuSource read(DataInputStream in) throws IOException {
        NodeInfo a = readNode(in);
        NodeInfo b = readNode(in);
        NodeInfo c = readNode(in);
        Vector items = new Vector();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            items.addElement(readItem(in));
        }
        return new MenuSource(a, b, c, items);
    }

    /**
     * Items are cast to RawItem, so any other element type in getRawItems throws
     * ClassCastException partway through the output.
     */
    public static void write(MenuSource source, DataOutputStream out) throws IOException {
        writeNode(source.getRootA(), out);
        writeNode(source.getRootB(), out);
        writeNode(source.getRootC(), out);
        Vector items = source.getRawItems();
        // The size goes before the items so that read knows how many RawItems follow.
        out.writeInt(items.size());
        for (int i = 0; i < items.size(); i++) {
            writeItem((RawItem) items.elementAt(i), out);
        }
    }

    /**
     * Depth first: each child is read together with its whole subtree before its next sibling is
     * read, so nesting depth is limited only by the call stack.
     */
    private static NodeInfo readNode(DataInputStream in) throws IOException {
        int id = in.readInt();
        int code = in.readInt();
        String label = in.readUTF();
        Vector children = new Vector();
        int k = in.readInt();
        for (int i = 0; i < k; i++) {
            children.addElement(readNode(in));
        }
        return new NodeInfo(id, code, label, children);
    }

    /**
     * writeUTF throws NullPointerException on a null label and UTFDataFormatException when the
     * encoded label is longer than 65535 bytes.
     */
    private static void writeNode(NodeInfo node, DataOutputStream out) throws IOException {
        out.writeInt(node.getId());
        out.writeInt(node.getCode());
        out.writeUTF(node.getLabel());
        Vector children = node.getChildren();
        out.writeInt(children.size());
        for (int i = 0; i < children.size(); i++) {
            writeNode((NodeInfo) children.elementAt(i), out);
        }
    }

    /**
     * The fields are read in the same order that writeItem writes them. The details are whole
     * RawItems, read recursively.
     */
    private static RawItem readItem(DataInputStream in) throws IOException {
        ItemRef ref = readRef(in);
        int group = in.readInt();
        String title = in.readUTF();
        ItemRef subGroup = readRef(in);
        // A boolean flag comes before the optional alias: true means one ItemRef follows, and
        // false means nothing follows, giving a null alias.
        ItemRef alias = in.readBoolean() ? readRef(in) : null;
        Vector priors = new Vector();
        int p = in.readInt();
        for (int i = 0; i < p; i++) {
            priors.addElement(readRef(in));
        }
        Vector details = new Vector();
        int d = in.readInt();
        for (int i = 0; i < d; i++) {
            details.addElement(readItem(in));
        }
        return new RawItem(ref, group, title, subGroup, alias, priors, details);
    }

    private static void writeItem(RawItem item, DataOutputStream out) throws IOException {
        writeRef(item.getRef(), out);
        out.writeInt(item.getGroup());
        out.writeUTF(item.getTitle());
        // subGroup is written with no presence flag, so it must not be null: writeRef calls getId
        // on it.
        writeRef(item.getSubGroup(), out);
        // For an item with no alias this writes false and nothing more, and readItem turns that
        // back into null.
        out.writeBoolean(item.getAlias() != null);
        if (item.getAlias() != null) {
            writeRef(item.getAlias(), out);
        }
        Vector priors = item.getPriors();
        out.writeInt(priors.size());
        for (int i = 0; i < priors.size(); i++) {
            writeRef((ItemRef) priors.elementAt(i), out);
        }
        Vector details = item.getDetails();
        out.writeInt(details.size());
        for (int i = 0; i < details.size(); i++) {
            writeItem((RawItem) details.elementAt(i), out);
        }
    }

    /**
     * The id comes before the name, matching writeRef.
     */
    private static ItemRef readRef(DataInputStream in) throws IOException {
        int id = in.readInt();
        return new ItemRef(id, in.readUTF());
    }

    private static void writeRef(ItemRef ref, DataOutputStream out) throws IOException {
        out.writeInt(ref.getId());
        out.writeUTF(ref.getName());
    }
}
