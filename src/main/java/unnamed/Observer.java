package unnamed;

/**
 * Receives the messages that Context sends, such as "set.current.gb".
 */
public interface Observer {

    /**
     * Called on the sender's thread, in registration order.
     * @param message the message, usually a String.
     */
    void onNotify(Object message);
}
