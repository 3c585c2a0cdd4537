/*
 * Lists the book names from Context in a single-choice group and preselects the current book.
 * onNotify rebuilds the list on "gb.removed", "set.current.gb" and "application.start". Choosing a
 * different book stores it as current, broadcasts "set.current.gb" and moves to the operation
 * screen. The menu command returns to the navigator.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class GbChooseScreen extends ItemForm implements CommandListener, Observer {

    private Hashtable screens;
    private Display display;
    private Command selectCommand;
    private Command menuCommand;
    private ChoiceGroup gbList;

    public GbChooseScreen(Hashtable screens, Display display) {
        super("выбор теради", AppController.FORM_STYLE);
        this.screens = screens;
        this.display = display;

        gbList = new ChoiceGroup("выбирите тетрадь:", 1, AppController.CHOICE_STYLE);
        add(gbList);

        selectCommand = new Command("Выбрать", Command.ITEM, 1);
        addCommand(selectCommand);

        menuCommand = new Command("Меню", Command.BACK, 2);
        addCommand(menuCommand);

        this.setCommandListener(this);
    }

    public void onNotify(Object o) {
        String message = (String) o;
        // The cast assumes every notification is a String; any other object throws
        // ClassCastException.
        if (message.equals("gb.removed") || message.equals("set.current.gb") || message.equals("application.start")) {

            gbList.clear();

            if (Context.getInstance().getCurrentBook() != null) {
                String[] gbs = Context.getInstance().getBookNames();
                for (int i = 0; i < gbs.length; i++) {
                    gbList.insert(i, gbs[i], null, AppController.ROW_STYLE);
                    // Book names are compared with the current book's id, so the list entries
                    // double as ids.
                    if (Context.getInstance().getCurrentBook().getId().equals(gbs[i])) {
                        gbList.setSelectedIndex(i, true);
                    }
                }
            }

        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == menuCommand && displayable == this) {
            try {
                Context.getInstance().setCurrentScreen("navigator");
            } catch (StorageException ex) {
            }
            AppController.show(display, (Displayable) screens.get("navigator"));
        } else if (command == selectCommand && displayable == this) {
            // Nothing happens if no name is selected or the selected book is already current.
            if (gbList.getString(gbList.getSelectedIndex()) == null) {
                return;
            }
            if (Context.getInstance().getCurrentBook().getId().equals(gbList.getString(gbList.getSelectedIndex()))) {
                return;
            }
            try {
                // If setCurrentBook throws StorageException, the notify and the screen change are
                // both skipped and the user stays here.
                Context.getInstance().setCurrentBook(gbList.getString(gbList.getSelectedIndex()));
                Context.getInstance().notifyObservers("set.current.gb");
                try {
                    Context.getInstance().setCurrentScreen("operation");
                } catch (StorageException ex) {
                }
                AppController.show(display, (Displayable) screens.get("operation"));
            } catch (StorageException ex) {
            }
        }
    }
}
