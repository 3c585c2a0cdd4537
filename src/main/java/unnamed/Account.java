/*
 * Holds one book's login, menu, three entry forms and three record lists, and stores them as one
 * binary record. The constructor sets up the forms from the menu it is given. readFields and
 * writeFields walk every field in the same fixed order, each part reading or writing its own
 * section. Data written by writeFields can be read back only by readFields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A connected book: its credentials, menu, the three entry forms and the three entry lists.
 */
public class Account implements Persistable {
    private String id = "";
    private String password = "";
    /**
     * Has no getter here; it is kept so that it is saved and restored with the rest of the record.
     */
    private long lastUpdate;
    /**
     * Final: readFields loads into this same instance rather than replacing it.
     */
    private final MenuModel menuModel;
    private final EntryModel operation = new EntryModel();
    private final CashEntryModel cashOperation = new CashEntryModel();
    private final ExchangeRules rules = new ExchangeRules();
    private final BookmarkList unsent = new BookmarkList();
    private final BookmarkList bookmarks = new BookmarkList();
    private final BookmarkList history = new BookmarkList();

    /**
     * Starts the three forms from the menu; an empty MenuModel leaves them inactive.
     */
    public Account(MenuModel menuModel) {
        this.menuModel = menuModel;
        // The menu is set before the forms start, since each form reads its first rows from it.
        operation.initFrom(menuModel);
        cashOperation.initFrom(menuModel);
        rules.initFrom(menuModel);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public MenuModel getMenuModel() {
        return menuModel;
    }

    public EntryModel getOperation() {
        return operation;
    }

    public CashEntryModel getCashOperation() {
        return cashOperation;
    }

    public ExchangeRules getRules() {
        return rules;
    }

    public BookmarkList getUnsent() {
        return unsent;
    }

    public BookmarkList getBookmarks() {
        return bookmarks;
    }

    public BookmarkList getHistory() {
        return history;
    }

    /**
     * Reads UTF id, UTF password, long lastUpdate, the menu, the operation, the cash operation,
     * the exchange, then the unsent, favourites and history lists.
     */
    public void readFields(DataInputStream in) throws IOException {
        id = in.readUTF();
        password = in.readUTF();
        lastUpdate = in.readLong();
        // This order must match writeFields step for step; reordering or adding a field makes
        // older stored data read into the wrong fields.
        menuModel.readFields(in);
        operation.readFields(in);
        cashOperation.readFields(in);
        rules.readFields(in);
        unsent.readFields(in);
        bookmarks.readFields(in);
        history.readFields(in);
    }

    public void writeFields(DataOutputStream out) throws IOException {
        // writeUTF throws UTFDataFormatException if the encoded id or password exceeds 65535
        // bytes.
        out.writeUTF(id);
        out.writeUTF(password);
        out.writeLong(lastUpdate);
        menuModel.writeFields(out);
        operation.writeFields(out);
        cashOperation.writeFields(out);
        rules.writeFields(out);
        unsent.writeFields(out);
        bookmarks.writeFields(out);
        history.writeFields(out);
    }
}
