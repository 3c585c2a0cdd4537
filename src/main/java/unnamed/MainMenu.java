/*
 * Builds the application's main form: a label with the current book's id and a column of
 * selectable rows. handleSelect routes each row to a named screen from the shared screens table,
 * or to a warning alert. Most rows first check that a current book exists and that the relevant
 * part of it is active, then record the screen name in Context before showing it. onNotify reacts
 * to Context event strings by refreshing the label and adding or removing the choose, disconnect
 * and update rows. The update row sends a request through HttpLoader, whose result is handled in
 * onResponse, and commandAction returns from the alerts to this form.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MainMenu extends ItemForm implements Params, RowListener, CommandListener, Observer {

    /**
     * Created in onNotify only when more than one book name exists; null until then.
     */
    private WrappedText chooseBookItem = null;

    private WrappedText operationsItem;
    private WrappedText banknotesItem;
    private WrappedText exchangeItem;
    private WrappedText unsentItem;
    private WrappedText favoritesItem;
    private WrappedText historyItem;
    private WrappedText balanceItem;
    private WrappedText connectItem;
    /**
     * Created by onNotify when a current book exists and removed when there is none. After removal
     * the old reference stays, but indexOf no longer finds it, so the next notification that needs
     * the row builds a fresh one.
     */
    private WrappedText disconnectItem = null;
    private WrappedText updateItem = null;
    /**
     * Label row whose text onNotify replaces with the current book id, or with an empty string
     * when there is no book.
     */
    private WrappedText currentBookItem;

    private WrappedText exitItem;

    /**
     * Every alert stays up until dismissed (timeout FOREVER) and reports its command to this
     * form's commandAction.
     */
    private TimedAlert infoAlert, bankWarningAlert;
    private TimedAlert cashWarningAlert;
    private TimedAlert noBookAlert;
    private TimedAlert errorAlert;

    /**
     * Screens by name, shared with the rest of the application. handleSelect casts each looked-up
     * value to Displayable, or to BalancesScreen for "balances", so every name it uses is expected
     * to map to such an object.
     */
    private final Hashtable screens;
    private final Display display;

    final MIDlet midlet;

    /**
     * Fields are set before initComponents builds the rows. The book-dependent rows are not added
     * here but by onNotify.
     */
    public MainMenu(String title, final Hashtable screens, final Display display, MIDlet midlet) {
        super(title, AppController.FORM_STYLE);
        this.screens = screens;
        this.display = display;
        this.midlet = midlet;
        initComponents();
    }

    /**
     * Adds the label and the fixed rows in display order. Each row gets its own OK command and
     * reports its selection to handleSelect through the row listener.
     */
    public void initComponents() {
        currentBookItem = new WrappedText("текущая тетрадь:", "258444", 0, AppController.LABEL_STYLE);
        add(currentBookItem);

        connectItem = new WrappedText(null, "подключить терадь", 2, AppController.ITEM_STYLE);
        connectItem.addCommand(new Command("OK", Command.OK, 1));
        connectItem.setRowListener(this);
        add(connectItem);

        operationsItem = new WrappedText(null, "ввод операции", 2, AppController.ITEM_STYLE);
        operationsItem.addCommand(new Command("OK", Command.OK, 1));
        operationsItem.setRowListener(this);
        add(operationsItem);

        banknotesItem = new WrappedText(null, "банкомат", 2, AppController.ITEM_STYLE);
        banknotesItem.addCommand(new Command("OK", Command.OK, 1));
        banknotesItem.setRowListener(this);
        add(banknotesItem);

        exchangeItem = new WrappedText(null, "обмен валюты", 2, AppController.ITEM_STYLE);
        exchangeItem.addCommand(new Command("OK", Command.OK, 1));
        exchangeItem.setRowListener(this);
        add(exchangeItem);

        unsentItem = new WrappedText(null, "отложенные", 2, AppController.ITEM_STYLE);
        unsentItem.addCommand(new Command("OK", Command.OK, 1));
        unsentItem.setRowListener(this);
        add(unsentItem);

        favoritesItem = new WrappedText(null, "избранное", 2, AppController.ITEM_STYLE);
        favoritesItem.addCommand(new Command("OK", Command.OK, 1));
        favoritesItem.setRowListener(this);
        add(favoritesItem);

        historyItem = new WrappedText(null, "история", 2, AppController.ITEM_STYLE);
        historyItem.addCommand(new Command("OK", Command.OK, 1));
        historyItem.setRowListener(this);
        add(historyItem);

        balanceItem = new WrappedText(null, "баланс", 2, AppController.ITEM_STYLE);
        balanceItem.addCommand(new Command("OK", Command.OK, 1));
        balanceItem.setRowListener(this);
        add(balanceItem);

        exitItem = new WrappedText(null, "выход", 2, AppController.ITEM_STYLE);
        exitItem.addCommand(new Command("OK", Command.OK, 1));
        exitItem.setRowListener(this);
        add(exitItem);

        infoAlert = new TimedAlert("Информация", "Тетрадь успешно загружена.", null, AlertType.INFO, AppController.INFO_STYLE);
        infoAlert.setCommandListener(this);
        infoAlert.setTimeout(Alert.FOREVER);

        bankWarningAlert = new TimedAlert("Предупреждение", "В тетради нет банковского или наличного счета.", null, AlertType.INFO, AppController.WARNING_STYLE);
        bankWarningAlert.setCommandListener(this);
        bankWarningAlert.setTimeout(Alert.FOREVER);

        cashWarningAlert = new TimedAlert("Предупреждение", "В тетради нет наличного счета.", null, AlertType.INFO, AppController.WARNING_STYLE);
        cashWarningAlert.setCommandListener(this);
        cashWarningAlert.setTimeout(Alert.FOREVER);

        noBookAlert = new TimedAlert("Предупреждение", "В системе нет рабочей теради.", null, AlertType.INFO, AppController.WARNING_STYLE);
        noBookAlert.setCommandListener(this);
        noBookAlert.setTimeout(Alert.FOREVER);

        errorAlert = new TimedAlert("Ошибка", "При работе с сервером произошда ошибка. Попробуйте позже.", null, AlertType.ERROR, AppController.ERROR_STYLE);
        errorAlert.setCommandListener(this);
        errorAlert.setTimeout(Alert.FOREVER);
    }

    /**
     * Dispatches by comparing item with each stored row in turn, and the first match wins. Each
     * book check tests getCurrentBook() for null before calling its accessors, so the && order
     * prevents a null dereference. A StorageException from setCurrentScreen is swallowed, and the
     * screen is still shown.
     */
    public void handleSelect(Command cmd, Container item) {
        if (item.equals(chooseBookItem)) {
            AppController.show(display, (Displayable) screens.get("gbchoose"));
        } else if (item.equals(connectItem)) {
            AppController.show(display, (Displayable) screens.get("gbadd"));
        } else if (item.equals(operationsItem)) {
            // The operation, balance, unsent, favourites and history rows all require the book's
            // main operation record to be active, and show noBookAlert otherwise. The banknote row
            // instead checks the cash operation and falls back to bankWarningAlert. The exchange
            // row checks the rules and falls back to cashWarningAlert.
            if (Context.getInstance().getCurrentBook() != null && Context.getInstance().getCurrentBook().getOperation().isActive()) {
                try {
                    Context.getInstance().setCurrentScreen("operation");
                } catch (StorageException ex) {
                }
                AppController.show(display, (Displayable) screens.get("operation"));
            } else {
                AppController.show(display, noBookAlert);
            }
        } else if (item.equals(balanceItem)) {
            // Balance neither records a current screen nor shows one here; it only asks the
            // BalancesScreen to load.
            if (Context.getInstance().getCurrentBook() != null && Context.getInstance().getCurrentBook().getOperation().isActive()) {
                ((BalancesScreen) screens.get("balances")).loadBalances();
            } else {
                AppController.show(display, noBookAlert);
            }
        } else if (item.equals(banknotesItem)) {
            if (Context.getInstance().getCurrentBook() != null && Context.getInstance().getCurrentBook().getCashOperation().isActive()) {
                try {
                    Context.getInstance().setCurrentScreen("cashMashine");
                } catch (StorageException ex) {
                }
                AppController.show(display, (Displayable) screens.get("cashMashine"));
            } else {
                AppController.show(display, bankWarningAlert);
            }
        } else if (item.equals(exchangeItem)) {
            if (Context.getInstance().getCurrentBook() != null && Context.getInstance().getCurrentBook().getRules().isActive()) {
                try {
                    Context.getInstance().setCurrentScreen("exchange");
                } catch (StorageException ex) {
                }
                AppController.show(display, (Displayable) screens.get("exchange"));
            } else {
                AppController.show(display, cashWarningAlert);
            }
        } else if (item.equals(unsentItem)) {
            if (Context.getInstance().getCurrentBook() != null && Context.getInstance().getCurrentBook().getOperation().isActive()) {
                try {
                    Context.getInstance().setCurrentScreen("unsent");
                } catch (StorageException ex) {
                }
                AppController.show(display, (Displayable) screens.get("unsent"));
            } else {
                AppController.show(display, noBookAlert);
            }
        } else if (item.equals(favoritesItem)) {
            if (Context.getInstance().getCurrentBook() != null && Context.getInstance().getCurrentBook().getOperation().isActive()) {
                try {
                    Context.getInstance().setCurrentScreen("favorits");
                } catch (StorageException ex) {
                }
                AppController.show(display, (Displayable) screens.get("favorits"));
            } else {
                AppController.show(display, noBookAlert);
            }
        } else if (item.equals(historyItem)) {
            if (Context.getInstance().getCurrentBook() != null && Context.getInstance().getCurrentBook().getOperation().isActive()) {
                try {
                    Context.getInstance().setCurrentScreen("history");
                } catch (StorageException ex) {
                }
                AppController.show(display, (Displayable) screens.get("history"));
            } else {
                AppController.show(display, noBookAlert);
            }
        } else if (item.equals(disconnectItem)) {
            // Disconnects the current book, then broadcasts "set.current.gb" so observers refresh.
            // If no book names remain, it records and shows the add-book screen. If disconnect
            // throws, both the broadcast and the redirect are skipped.
            if (Context.getInstance().getCurrentBook() != null) {
                try {
                    Context.getInstance().disconnect(Context.getInstance().getCurrentBook());
                    Context.getInstance().notifyObservers("set.current.gb");
                    if (Context.getInstance().getBookNames().length == 0) {
                        try {
                            Context.getInstance().setCurrentScreen("gbadd");
                        } catch (StorageException ex) {
                        }
                        AppController.show(display, (Displayable) screens.get("gbadd"));
                    }
                } catch (StorageException ex) {
                }
            } else {
                AppController.show(display, noBookAlert);
            }
        } else if (item.equals(updateItem)) {
            if (Context.getInstance().getCurrentBook() != null) {
                String id = Context.getInstance().getCurrentBook().getId();
                String password = Context.getInstance().getCurrentBook().getPassword();
                // The query carries the trimmed book id and the password passed through Codec.md5.
                // The last_update request header is always sent as 0, and last_update is also the
                // one response header asked for.
                String query = Codec.buildQuery(new String[][]{
                            {"id_gb", id.trim()},
                            {"pass_md5", Codec.md5(password)},});
                String[][] headers = new String[][]{
                    {"last_update", Long.toString(0L)},};
                String[] responseHeaders = new String[]{"last_update"};
                // This form is passed to the loader as the first argument; onResponse below is
                // where the resulting Request is handled.
                HttpLoader.getInstance().send(this, "http://203.0.113.10:8080/mobile2/gbgetter", query, headers, responseHeaders);
            } else {
                AppController.show(display, noBookAlert);
            }
        } else if (item.equals(exitItem)) {
            // Stops the loader, then tells the platform the MIDlet is done; notifyDestroyed does
            // not make the platform call destroyApp.
            HttpLoader.getInstance().stop();
            midlet.notifyDestroyed();
        }
    }

    /**
     * data must be a String or the cast fails, and only the events "gb.removed", "set.current.gb"
     * and "application.start" do anything. Each book-dependent row is reconciled the same way:
     * find it with indexOf, add a fresh row if it is absent but needed, and remove it if it is
     * present but not needed. Example: with two books and a current one, all three rows end up
     * present. After a disconnect leaves a single current book, the choose row is removed while
     * the disconnect and update rows stay.
     */
    public void onNotify(Object data) {
        String type = (String) data;
        if (type.equals("gb.removed") || type.equals("set.current.gb") || type.equals("application.start")) {
            if (Context.getInstance().getCurrentBook() != null) {
                currentBookItem.setText(Context.getInstance().getCurrentBook().getId());
            } else {
                currentBookItem.setText("");
            }
            int bookIndex = -1;
            if (chooseBookItem != null) {
                bookIndex = indexOf(chooseBookItem);
            }
            // The choose row is needed only when more than one book name exists.
            if (Context.getInstance().getBookNames().length > 1) {
                if (bookIndex == -1) {
                    chooseBookItem = new WrappedText(null, "выбрать терадь", 2, AppController.ITEM_STYLE);
                    chooseBookItem.addCommand(new Command("OK", Command.OK, 1));
                    chooseBookItem.setRowListener(this);
                    add(chooseBookItem);
                }
            } else {
                if (bookIndex > -1) {
                    removeAt(bookIndex);
                }
            }
            int disconnectIndex = -1;
            if (disconnectItem != null) {
                disconnectIndex = indexOf(disconnectItem);
            }
            // The disconnect and update rows both depend only on whether a current book is set.
            if (Context.getInstance().getCurrentBook() != null) {
                if (disconnectIndex == -1) {
                    disconnectItem = new WrappedText(null, "отключить тетрадь", 2, AppController.ITEM_STYLE);
                    disconnectItem.addCommand(new Command("OK", Command.OK, 1));
                    disconnectItem.setRowListener(this);
                    add(disconnectItem);
                }
            } else {
                if (disconnectIndex > -1) {
                    removeAt(disconnectIndex);
                }
            }
            int updateIndex = -1;
            if (updateItem != null) {
                updateIndex = indexOf(updateItem);
            }
            if (Context.getInstance().getCurrentBook() != null) {
                if (updateIndex == -1) {
                    updateItem = new WrappedText(null, "обновить тетрадь", 2, AppController.ITEM_STYLE);
                    updateItem.addCommand(new Command("OK", Command.OK, 1));
                    updateItem.setRowListener(this);
                    add(updateItem);
                }
            } else {
                if (updateIndex > -1) {
                    removeAt(updateIndex);
                }
            }
        }
    }

    /**
     * Linear scan of the form's items using equals. Returns the first matching position, or -1
     * when the row was removed or never added.
     */
    private int indexOf(WrappedText button) {
        int result = -1;
        for (int i = 0; i < size(); i++) {
            if (getItem(i).equals(button)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Hands the update reply to AddAccountScreen.processResponse, passing this form, the operation
     * screen, the error alert twice, and the current book's password and id. It dereferences the
     * current book, so one must still be set when the reply arrives.
     */
    public void onResponse(Request goBack) {
        AddAccountScreen.processResponse(goBack, display, this, (Displayable) screens.get("operation"), this, errorAlert, errorAlert, Context.getInstance().getCurrentBook().getPassword(), Context.getInstance().getCurrentBook().getId());
    }

    /**
     * Dismissing the error alert or any warning alert records "navigator" as the current screen
     * and returns to this form. Dismissing infoAlert does nothing here, and other commands are
     * ignored.
     */
    public void commandAction(Command cmd, Displayable displayable) {
        if (cmd == TimedAlert.defaultCommand && (displayable == errorAlert || displayable == noBookAlert || displayable == bankWarningAlert || displayable == cashWarningAlert)) {
            try {
                Context.getInstance().setCurrentScreen("navigator");
            } catch (StorageException ex) {
            }
            AppController.show(display, this);
        } else if (cmd == TimedAlert.defaultCommand && displayable == infoAlert) {
        }
    }
}
