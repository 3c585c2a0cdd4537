/*
 * Rebuilds its list of check items from the current book's history on "set.current.gb",
 * "history.changed" and "application.start". onItemChanged keeps the selection single. The edit
 * command writes the chosen entry into the book's operation and then switches to the operation
 * screen.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Shows the current book's history as check items, with at most one checked. "Редактировать" copies
 * the checked entry, dated today, into the current book's operation.
 */
public class HistoryScreen extends ItemForm implements CommandListener, Observer,
        ChangeListener {

    private Hashtable screens;
    private Display display;
    public Command menuCommand;
    public Command editCommand;

    public HistoryScreen(Hashtable screens, Display display) {

        super("история операций", AppController.FORM_STYLE);
        this.screens = screens;
        this.display = display;
        menuCommand = new Command("Меню", Command.BACK, 2);
        this.addCommand(menuCommand);
        // added only once the history has entries
        editCommand = new Command("Редактировать", Command.SCREEN, 4);
        this.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (this == displayable && menuCommand == command) {
            AppController.show(this.display, (Displayable) screens.get("navigator"));
        } else if (this == displayable && editCommand == command) {
            // Scans from the last item and stops at the first checked one. The tagged entry is
            // copied before the date is changed, so the stored history entry keeps its own date.
            for (int i = this.size() - 1; i > -1; i--) {
                if (this.getItem(i) instanceof CheckItem) {
                    CheckItem item = (CheckItem) this.getItem(i);
                    if (item.isChecked()) {
                        EntryModel entry = (EntryModel) ((EntryModel) item.getTag()).copy();
                        entry.setDate(new Date());
                        Context.getInstance().getCurrentBook().getOperation().copyFrom(
                                entry);

                        item.setChecked(false);
                        break;
                    }
                }
            }
            // Saving and both notifications run even when no item was checked, so the operation
            // screen is shown in any case.
            Context.getInstance().save();
            Context.getInstance().notifyObservers("operation.changed");
            AppController.show(this.display, ((ItemForm) screens.get("operation")));
            Context.getInstance().notifyObservers("bookmarks.changed");
            return;
        }

    }

    public void onNotify(Object o) {
        // Notifications arriving while no book is current leave the list as it is.
        if (o instanceof String && Context.getInstance().getCurrentBook() != null) {

            String s = o.toString();
            if (s.equals("set.current.gb")
                    || s.equals("history.changed")
                    || s.equals("application.start")) {
                clear();
                // Removed on every rebuild and added back by addHistoryItems only when entries
                // exist, so an empty history offers no edit command.
                this.removeCommand(editCommand);
                if (Context.getInstance().getCurrentBook() != null) {
                    addHistoryItems();
                }
            }
        }
    }

    private void addHistoryItems() {
        BookmarkList bookmarkList = Context.getInstance().getCurrentBook().getHistory();
        MenuModel menu = Context.getInstance().getCurrentBook().getMenuModel();
        CheckItem checkItem;
        EntryModel item;
        for (int i = 0; i < bookmarkList.size(); i++) {
            item = (EntryModel) bookmarkList.elementAt(i);
            checkItem = new CheckItem(false, 0, 1, item.getData().getTime(), item.getAmount(),
                    item.getAccountName(menu),
                    item.getCategoryName(menu),
                    item.getCurrencyName(menu));
            // The tag keeps the history entry that the edit command later copies.
            checkItem.setTag(item);
            checkItem.setListener(this);
            this.add(checkItem);
        }
        if (bookmarkList.size() > 0) {
            this.addCommand(editCommand);
        }
    }

    /**
     * Unchecks every other CheckItem on the form, so at most one stays checked; the changed item
     * itself keeps its new state.
     */
    public void onItemChanged(Container item) {
        CheckItem ci = (CheckItem) item;
        int size = this.size();
        CheckItem other;
        for (int i = 0; i < size; i++) {
            if (this.getItem(i) instanceof CheckItem) {
                other = (CheckItem) this.getItem(i);
                if (!other.equals(ci)) {
                    other.setChecked(false);
                }
            }
        }
    }
}
