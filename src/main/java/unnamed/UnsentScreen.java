/*
 * Lists the current book's unsent operations as check items and acts on the checked ones.
 * selectedCount follows the checks, and updateCommands uses it to decide which of delete, send and
 * edit are offered. Deleting and editing change the book's unsent list and then publish
 * "unsent.changed", which onNotify answers by rebuilding the form through loadUnsent. Sending
 * posts the checked operations, encoded with the book password, and keeps them in
 * sendingOperations. When onResponse gets a 200, those entries are moved into history and removed
 * from the unsent list.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class UnsentScreen extends ItemForm implements Params, CommandListener, Observer, ChangeListener {
    
    private Hashtable screens;
    private Display display;
    public Command menuCommand;
    public Command selectAllCommand;
    public Command deselectCommand;
    public Command deleteCommand;
    public Command editCommand;
    public Command sendCommand;
    private TimedAlert sentAlert;
    private TimedAlert noSelectionAlert;
    private TimedAlert errorAlert;
    private TimedAlert noBalanceAlert;
    /**
     * Entries sent in the pending request, kept until the response so that only they are moved to
     * history.
     */
    private final Vector sendingOperations = new Vector();
    /**
     * Number of checked items; reset by loadUnsent and select/deselect, and adjusted per toggle in
     * onItemChanged.
     */
    private int selectedCount;
    
    public UnsentScreen(Hashtable screens, Display display){
        super("отложенные", AppController.FORM_STYLE);
        this.screens = screens;
        this.display = display;
        menuCommand = new Command("Меню", Command.BACK, 1);
        this.addCommand(menuCommand);
        selectAllCommand = new Command("Выделить все", Command.SCREEN, 2);        
        this.addCommand(selectAllCommand);
        deselectCommand = new Command("Снять выделение", Command.SCREEN, 3);
        this.addCommand(deselectCommand);
        deleteCommand = new Command("Удалить", Command.SCREEN, 4);
        this.addCommand(deleteCommand);
        editCommand = new Command("Редактировать", Command.SCREEN, 5);
        this.addCommand(editCommand);
        sendCommand = new Command("Отправить", Command.SCREEN, 1);
        this.addCommand(sendCommand);
        this.setCommandListener(this);
        // All four alerts stay until dismissed and send their default command back here, which
        // returns to this form.
        sentAlert = new TimedAlert("Информация", 
                "Данные успешно отправлены.", 
                null, 
                AlertType.INFO, 
                AppController.INFO_STYLE);
        sentAlert.setCommandListener(this);
        sentAlert.setTimeout(Alert.FOREVER);
        noSelectionAlert = new TimedAlert("Информация", 
                "Операции не выбраны.", 
                null, 
                AlertType.INFO, 
                AppController.INFO_STYLE);
        noSelectionAlert.setCommandListener(this);
        noSelectionAlert.setTimeout(Alert.FOREVER);
        noBalanceAlert = new TimedAlert("Информация", 
                "Для работы с сервисом необходимо поплнить баланс.", 
                null, 
                AlertType.INFO, 
                AppController.INFO_STYLE);
        noBalanceAlert.setCommandListener(this);
        noBalanceAlert.setTimeout(Alert.FOREVER);
        errorAlert = new TimedAlert("Ошибка", 
                "При работе с сервером произошда ошибка. Попробуйте позже.", 
                null, 
                AlertType.ERROR, 
                AppController.ERROR_STYLE);
        errorAlert.setCommandListener(this);
        errorAlert.setTimeout(Alert.FOREVER);
    }
    
    public void commandAction(Command command, Displayable displayable){
        if(this == displayable && menuCommand == command){
            AppController.show(display, (Displayable) screens.get("navigator"));
        }else if(this == displayable && (selectAllCommand == command || deselectCommand == command)){
            CheckItem item;
            int size = this.size();        
            // Select-all counts every check item, while deselect leaves the count at 0.
            selectedCount = 0;
            for(int index = 0; index < size; index++){
                if(this.getItem(index) instanceof CheckItem){
                    item = (CheckItem)this.getItem(index);
                    if(command == selectAllCommand){
                        item.setChecked(true);
                        selectedCount += 1;
                    }else{
                        item.setChecked(false);
                    }
                }
            }
            updateCommands();
        }else if(this == displayable && deleteCommand == command){
            int size = this.size();
            CheckItem checkItem;
            BookmarkList unsent = Context.getInstance().getCurrentBook().getUnsent();
            // Each checked entry is removed by its tag, and the rows are rebuilt later by the
            // "unsent.changed" notification.
            for(int index = size - 1; index > -1; index--){
                if(this.getItem(index) instanceof CheckItem){
                    checkItem = (CheckItem)this.getItem(index);
                    if(checkItem.isChecked()){
                        unsent.removeElement(checkItem.getTag());
                    }
                }
            }
            Context.getInstance().save();
            Context.getInstance().notifyObservers("unsent.changed");
        } else if(this == displayable && editCommand == command){
            int size = this.size();
            CheckItem checkItem;
            BookmarkList unsent = Context.getInstance().getCurrentBook().getUnsent();
            // The first checked row from the bottom is taken and the loop stops there; edit is
            // offered only when exactly one row is checked. The entry leaves the unsent list and
            // its contents are copied into the book's current operation.
            for(int index = size - 1; index > -1; index--){
                if(this.getItem(index) instanceof CheckItem){
                    checkItem = (CheckItem)this.getItem(index);
                    if(checkItem.isChecked()){
                        unsent.removeElement(checkItem.getTag());
                        Context.getInstance().getCurrentBook().getOperation().copyFrom((EntryModel)checkItem.getTag());
                        break;
                    }
                }
            }
            Context.getInstance().save();
            // Operation observers are notified before the operation screen is shown, and the
            // unsent list is rebuilt afterwards.
            Context.getInstance().notifyObservers("operation.changed");
            AppController.show(display, (ItemForm) screens.get("operation"));
            Context.getInstance().notifyObservers("unsent.changed");
        }else if(this == displayable && sendCommand == command){
            String gbId;
            String password; 
            int size = this.size();
            CheckItem item;
            Vector operations = new Vector();
            // Checked entries are collected in list order, with their data going to the request
            // and the entries kept for the response.
            sendingOperations.removeAllElements();
            for(int i = 0; i < size; i++){
                if(this.getItem(i) instanceof CheckItem){
                    item = (CheckItem)this.getItem(i);
                    if(item.isChecked()){
                        sendingOperations.addElement(item.getTag());
                        operations.addElement(((EntryModel)item.getTag()).getData());
                    }
                }
            }
            gbId = Context.getInstance().getCurrentBook().getId();
            password = Context.getInstance().getCurrentBook().getPassword();
            // With nothing checked, no request is sent.
            if(!operations.isEmpty()){
                try {
                    String data = 
                            Codec.buildQuery(new String[][]{
                                {"id_gb",
                                gbId},
                                {"pass_md5",
                                Codec.md5(password)},
                                {"operations",
                                OperationEncoder.encode(operations, password)}
                            });
                    // The result arrives in onResponse. An IOException while encoding shows the
                    // error alert instead.
                    HttpLoader.getInstance().send(this, "http://203.0.113.10:8080/mobile2/operationsaver", data, null, null);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    AppController.show(display, errorAlert);
                }                
            }else{
                AppController.show(display, noSelectionAlert);
            }
        }else if(command == TimedAlert.defaultCommand &&
                (displayable == sentAlert || 
                 displayable == noBalanceAlert || 
                 displayable == errorAlert || 
                 displayable == noSelectionAlert)){
            AppController.show(display, this);
        }
    }

    public void onNotify(Object eventData) {
    // Only string events are handled, and only while a book is current.
    if(eventData instanceof String && Context.getInstance().getCurrentBook() != null){
            String event = eventData.toString();
            if(event.equals("set.current.gb") ||
                    event.equals("unsent.changed") ||
                    event.equals("application.start")){
                // Select-all and deselect are removed here and added back by loadUnsent only if
                // there is at least one entry.
                clear();
                this.removeCommand(selectAllCommand);
                this.removeCommand(deselectCommand);
                if(Context.getInstance().getCurrentBook() != null){
                    loadUnsent();
                }
            }
        }         
    }
    
    /**
     * Builds one unchecked CheckItem per unsent entry. Each item is tagged with its entry so that
     * commands map rows back to entries, and each reports toggles to onItemChanged. Because every
     * item starts unchecked, the count restarts at 0.
     */
    private void loadUnsent(){
        CheckItem item;
        EntryModel operation;
        BookmarkList unsent = Context.getInstance().getCurrentBook().getUnsent();   
        MenuModel menuModel = Context.getInstance().getCurrentBook().getMenuModel();
        selectedCount = 0;
        for(int index = 0; index < unsent.size(); index++){
            operation = (EntryModel)unsent.elementAt(index);
            // Account, category and currency names are resolved through the book's menu model.
            item = new CheckItem(false, 0, 0, operation.getData().getTime(), 
                    operation.getAmount(), 
                    operation.getAccountName(menuModel), 
                    operation.getCategoryName(menuModel), 
                    operation.getCurrencyName(menuModel));                
            item.setTag(operation);
            item.setListener(this);
            this.add(item);
        }
        if(unsent.size() > 0){
            this.addCommand(selectAllCommand);
            this.addCommand(deselectCommand);
        }
        updateCommands();
    }

    public void onResponse(Request request) {
        int responseCode;
        synchronized (request) {
            responseCode = request.getResponseCode();
        }
        // Each sent entry is added to history with the argument 10 and removed from the unsent
        // list. The changes are then saved and announced.
        if(responseCode == 200){
            EntryModel operation;
            for(int i = 0; i < sendingOperations.size(); i++){
                operation = (EntryModel)sendingOperations.elementAt(i);
                Context.getInstance().getCurrentBook().getHistory().add(operation, 10);
                Context.getInstance().getCurrentBook().getUnsent().removeElement(operation);
            }
            sendingOperations.removeAllElements();
            Context.getInstance().save();
            Context.getInstance().notifyObservers("history.changed");
            Context.getInstance().notifyObservers("unsent.changed");
            AppController.show(display, sentAlert);
        }else if(responseCode == 402){
            AppController.show(display, noBalanceAlert);
        }else{
            AppController.show(display, errorAlert);
        }
    }

    /**
     * All three commands are removed first so each is added at most once. One or more checks offer
     * delete and send, and exactly one also offers edit. For example, two checks give delete and
     * send but no edit.
     */
    private void updateCommands() {
        this.removeCommand(editCommand);
        this.removeCommand(sendCommand);
        this.removeCommand(deleteCommand);
        if(selectedCount > 0) {
            this.addCommand(deleteCommand);
            this.addCommand(sendCommand);
        }
        if(selectedCount == 1) {
            this.addCommand(editCommand);
        }

    }

    /**
     * Each toggle moves the count by one, so the count stays correct only if every callback
     * reports a real change of state.
     */
    public void onItemChanged(Container source) {
        if(source instanceof CheckItem) {
            CheckItem item = (CheckItem) source;
            if(item.isChecked()) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            updateCommands();
        }
    }
}
