package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The application state: the connected books, the current book and screen, and the observers.
 * "gb.books" holds one record per book, "gb.state" record 1 the current book id and screen.
 */
public class Context {
    private static final String BOOKS = "gb.books";
    private static final String STATE = "gb.state";
    private static Context instance;

    private final Vector observers = new Vector();
    /** The books (Account) in record order. */
    private final Vector books = new Vector();
    /** Book id to Integer record id in "gb.books". */
    private final Hashtable recordIds = new Hashtable();
    private Account currentBook;
    private String currentScreen;
    /** The id of the state record, 0 while none is stored. */
    private int stateRecord;

    /**
     * Loads the books and then the state; a book record that cannot be read is skipped.
     */
    private Context() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(BOOKS, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                int recordId = records.nextRecordId();
                try {
                    // A record that fails to parse is skipped and gets no recordIds entry, so it
                    // stays in the store untouched and is never rewritten or deleted.
                    Account book = new Account(new MenuModel());
                    book.readFields(new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId))));
                    int at = books.size();
                    // Enumeration order is not guaranteed, so each book is inserted so that books
                    // stays sorted by ascending record id. recordIdOf cannot fail here because
                    // every book already in the vector has an entry in recordIds.
                    while (at > 0 && recordIdOf((Account) books.elementAt(at - 1)) > recordId) {
                        at--;
                    }
                    books.insertElementAt(book, at);
                    recordIds.put(book.getId(), new Integer(recordId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            records.destroy();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
        String bookId = "";
        store = null;
        try {
            store = RecordStore.openRecordStore(STATE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // Set before the strings are read, so a record with bad contents is later
                // overwritten by writeState instead of a second record being added.
                stateRecord = 1;
                bookId = in.readUTF();
                currentScreen = in.readUTF();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
        // writeState stores a missing screen as an empty string; this turns it back into null.
        if (currentScreen != null && currentScreen.length() == 0) {
            currentScreen = null;
        }
        currentBook = find(bookId);
        // An unknown or unreadable book id falls back to the first book in record order, or null
        // when there are no books.
        if (currentBook == null && books.size() > 0) {
            currentBook = (Account) books.elementAt(0);
        }
    }

    /**
     * Synchronized so that concurrent first calls run the loading constructor only once.
     */
    public static synchronized Context getInstance() {
        if (instance == null) {
            instance = new Context();
        }
        return instance;
    }

    /**
     * Registers an observer; one already registered is ignored.
     */
    public void addObserver(Observer o) {
        if (!observers.contains(o)) {
            observers.addElement(o);
        }
    }

    /**
     * Calls onNotify on every observer, in registration order, on the caller's thread.
     */
    public void notifyObservers(Object message) {
        // The size is re-read on every pass, so an observer added during a notification on the
        // same thread is also called.
        for (int i = 0; i < observers.size(); i++) {
            ((Observer) observers.elementAt(i)).onNotify(message);
        }
    }

    /**
     * @return the current book, or null.
     */
    public Account getCurrentBook() {
        return currentBook;
    }

    /**
     * @return the ids of the connected books.
     */
    public String[] getBookNames() {
        String[] names = new String[books.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Account) books.elementAt(i)).getId();
        }
        return names;
    }

    /**
     * Adds the book, or replaces the one with the same id (also as the current book), and
     * stores it.
     */
    public synchronized void setAccount(Account book) throws StorageException {
        // The record is written before the vector changes, so a StorageException leaves the list
        // as it was. A replacement keeps the old book's position.
        Account old = find(book.getId());
        writeBook(book);
        if (old == null) {
            books.addElement(book);
        } else {
            books.setElementAt(book, books.indexOf(old));
            if (old == currentBook) {
                currentBook = book;
            }
        }
    }

    public synchronized void setCurrentBook(String id) throws StorageException {
        Account book = find(id);
        if (book == null) {
            throw new StorageException("no book " + id);
        }
        // The current book changes in memory even if writeState then throws.
        currentBook = book;
        writeState();
    }

    /**
     * Deletes the book; if it was current, the first remaining book (or none) becomes current.
     */
    public synchronized void disconnect(Account book) throws StorageException {
        // The lookup is by id, so another instance with the same id also disconnects the stored
        // book.
        Account known = find(book.getId());
        if (known == null) {
            return;
        }
        Integer recordId = (Integer) recordIds.get(known.getId());
        if (recordId != null) {
            // If the delete throws, nothing in memory has changed yet.
            write(BOOKS, recordId.intValue(), null);
            recordIds.remove(known.getId());
        }
        books.removeElement(known);
        if (known == currentBook) {
            currentBook = books.size() > 0 ? (Account) books.elementAt(0) : null;
        }
        // The state is rewritten even when the disconnected book was not current.
        writeState();
    }

    /**
     * @return the saved screen name, or null.
     */
    public String getCurrentScreen() {
        return currentScreen;
    }

    public synchronized void setCurrentScreen(String name) throws StorageException {
        currentScreen = name;
        writeState();
    }

    /**
     * Rewrites the current book's record; a failure is only printed.
     */
    public synchronized void save() {
        if (currentBook != null) {
            try {
                writeBook(currentBook);
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    private Account find(String id) {
        for (int i = 0; i < books.size(); i++) {
            Account book = (Account) books.elementAt(i);
            if (book.getId().equals(id)) {
                return book;
            }
        }
        return null;
    }

    /**
     * Precondition: the book has a record id. Otherwise unboxing the missing Integer throws
     * NullPointerException.
     */
    private int recordIdOf(Account book) {
        return ((Integer) recordIds.get(book.getId())).intValue();
    }

    private void writeBook(Account book) throws StorageException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            book.writeFields(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new StorageException(e.toString());
        }
        // The first write adds a record (0 means none yet) and remembers its id. Later writes
        // replace that record.
        Integer recordId = (Integer) recordIds.get(book.getId());
        int id = write(BOOKS, recordId != null ? recordId.intValue() : 0, bytes.toByteArray());
        recordIds.put(book.getId(), new Integer(id));
    }

    private void writeState() throws StorageException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(currentBook != null ? currentBook.getId() : "");
            out.writeUTF(currentScreen != null ? currentScreen : "");
        } catch (IOException e) {
            throw new StorageException(e.toString());
        }
        // In a new store the first added record gets id 1, which is the only id the constructor
        // reads.
        stateRecord = write(STATE, stateRecord, bytes.toByteArray());
    }

    /**
     * Adds (recordId 0), replaces or, when data is null, deletes one record.
     * @return the record's id.
     */
    private static int write(String name, int recordId, byte[] data) throws StorageException {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (data == null) {
                // An unknown id throws InvalidRecordIDException, which is a RecordStoreException
                // and surfaces as StorageException.
                store.deleteRecord(recordId);
            } else if (recordId == 0) {
                recordId = store.addRecord(data, 0, data.length);
            } else {
                try {
                    store.setRecord(recordId, data, 0, data.length);
                } catch (InvalidRecordIDException e) {
                    // The record is gone, so the data is added under a new id. Callers must keep
                    // the returned id.
                    recordId = store.addRecord(data, 0, data.length);
                }
            }
            return recordId;
        } catch (RecordStoreException e) {
            throw new StorageException(name + ": " + e.toString());
        } finally {
            close(store);
        }
    }

    /**
     * Close failures are only printed, so they do not hide the result or the exception already
     * being thrown.
     */
    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }
}
