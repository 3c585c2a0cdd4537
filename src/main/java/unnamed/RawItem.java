package unnamed;

import java.util.Vector;

/**
 * One account row as the server sends it.
 */
public class RawItem {
    private final ItemRef ref;
    private final int group;
    private final String title;
    private final ItemRef subGroup;
    private final ItemRef alias;
    private final Vector priors;
    private final Vector details;

    /**
     * @param ref the account id and name.
     * @param group 1 bank/card, 2 cash, other neither.
     * @param title the shown title.
     * @param subGroup the account's own currency.
     * @param alias the account actually posted to, or null.
     * @param priors the selectable currencies (ItemRef).
     * @param details the detail rows (RawItem).
     */
    public RawItem(ItemRef ref, int group, String title, ItemRef subGroup, ItemRef alias, Vector priors, Vector details) {
        this.ref = ref;
        this.group = group;
        this.title = title;
        this.subGroup = subGroup;
        this.alias = alias;
        // Null lists become empty ones, so getPriors and getDetails never return null.
        this.priors = priors != null ? priors : new Vector();
        this.details = details != null ? details : new Vector();
    }

    public ItemRef getRef() {
        return ref;
    }

    public int getGroup() {
        return group;
    }

    public String getTitle() {
        return title;
    }

    public ItemRef getSubGroup() {
        return subGroup;
    }

    /**
     * @return the alias, or null when there is none.
     */
    public ItemRef getAlias() {
        return alias;
    }

    public Vector getPriors() {
        return priors;
    }

    public Vector getDetails() {
        return details;
    }
}
