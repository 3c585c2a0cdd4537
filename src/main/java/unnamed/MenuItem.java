package unnamed;

/**
 * One row of the account tree: an account row, or a detail row that holds its parent's key.
 */
public class MenuItem {
    private final RawItem raw;
    private final ItemKey ref;
    private final ItemKey[] keys;
    private final String name;

    /**
     * @param raw the row as sent.
     * @param ref the account key (the parent's for a detail row).
     * @param keys the account's currencies.
     * @param name null for an account row, " " for a detail row; its length is the tree level.
     */
    public MenuItem(RawItem raw, ItemKey ref, ItemKey[] keys, String name) {
        this.raw = raw;
        this.ref = ref;
        this.keys = keys;
        // Null is stored as an empty name, so an account row is at level 0 and a detail row " " at
        // level 1.
        this.name = name != null ? name : "";
    }

    public RawItem getRaw() {
        return raw;
    }

    public ItemKey getRef() {
        return ref;
    }

    public ItemKey[] getKeys() {
        return keys;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the position of the currency id in getKeys(), or -1.
     */
    public int indexOfKey(int id) {
        // Linear search; if ids repeat, the first match wins.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public boolean containsKey(int id) {
        return indexOfKey(id) > -1;
    }

    /**
     * Shows the title as sent, so wherever a row is turned into text it reads as its raw title.
     */
    public String toString() {
        return raw.getTitle();
    }
}
