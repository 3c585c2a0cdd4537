package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Receives the commands of an item: the soft-key commands of the focused item and the command
 * fired by its select key.
 */
public interface RowListener {
    /**
     * c is the fired command; item is the item it came from.
     */
    void handleSelect(Command c, Container item);
}
