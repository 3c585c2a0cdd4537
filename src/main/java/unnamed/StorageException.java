package unnamed;

/**
 * A record store could not be read or written.
 */
public class StorageException extends Exception {

    /**
     * The message is the only detail kept; no cause is attached.
     */
    public StorageException(String message) {
        super(message);
    }
}
