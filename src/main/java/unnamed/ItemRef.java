package unnamed;

/**
 * The wire form of an id and a name (an account or a currency).
 */
public class ItemRef {
    private final int id;
    private final String name;

    /**
     * Immutable; the name is kept as given, null included.
     */
    public ItemRef(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
