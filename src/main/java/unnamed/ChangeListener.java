package unnamed;

/**
 * Receives the changes the user makes to an item of a form.
 */
public interface ChangeListener {
    /**
     * Gets the changed item itself; an item not held by a Screen never reaches a listener.
     */
    void onItemChanged(Container item);
}
