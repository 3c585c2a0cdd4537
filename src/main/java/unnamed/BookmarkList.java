package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A list of EntryModels: the unsent operations, the favourites or the history.
 */
public class BookmarkList extends Vector implements Persistable {

    /**
     * Inserts the entry first (newest first) and drops the entries beyond max.
     */
    public void add(Object entry, int max) {
        insertElementAt(entry, 0);
        // A max of 0 or less leaves the list empty, the new entry included.
        while (size() > max) {
            removeElementAt(size() - 1);
        }
    }

    /**
     * Replaces the contents: int n, then n EntryModels.
     */
    public void readFields(DataInputStream in) throws IOException {
        // Cleared first, so reading replaces the list instead of appending.
        removeAllElements();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            // Elements always come back as EntryModel; writeFields casts each one, so only
            // EntryModels may be added.
            EntryModel entry = new EntryModel();
            entry.readFields(in);
            addElement(entry);
        }
    }

    public void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(size());
        for (int i = 0; i < size(); i++) {
            ((EntryModel) elementAt(i)).writeFields(out);
        }
    }
}
