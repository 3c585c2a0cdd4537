package unnamed;

/**
 * A deduplicated key shared by every MenuItem that refers to the same id.
 */
public class ItemKey {
    private final String label;
    private final int id;

    /**
     * equals and hashCode are not overridden, so keys match only as the same instance.
     */
    public ItemKey(String label, int id) {
        this.label = label;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
