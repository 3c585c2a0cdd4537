/*
 * A form for a paired cash operation on the current book, made of a card entry and a cash entry.
 * Field edits are written into the book's CashEntryModel and saved through Context. Send encodes
 * both entries into one request, and onResponse then adds them to history or shows the balance or
 * error alert. Postpone queues both entries in the book's unsent list. onNotify refills the fields
 * from the model when the current book changes or the application starts, and dismissing any alert
 * returns to this form.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class CashOperationScreen extends ItemForm implements Params, CommandListener, Observer, ChangeListener {
	/**
	 * Screens looked up by key; the menu command shows the one stored under "navigator".
	 */
	private Hashtable screens;
	private Display display;
	public TextField sumField;
	public OperationTreeScreen cardAccountField;
	public OperationTreeScreen cashAccountField;
	public WrappedText currencyField;
	public DateField dateField;
	public Command sendCommand;
	public TextField commentField;
	public Command postponeCommand;
	public Command menuCommand;
	public Command currentDateCommand;
	
	private TimedAlert sentAlert;
	private TimedAlert postponedAlert;
	private TimedAlert errorAlert;
	private TimedAlert balanceAlert;

	public CashOperationScreen(Hashtable screens, Display display) {
		super("cashMashine", AppController.FORM_STYLE);
		this.screens = screens;
		this.display = display;

		dateField = new DateField("дата:", 1, AppController.ITEM_STYLE);
		add(dateField);

		cardAccountField = new OperationTreeScreen("счет карта:", display);
		add(cardAccountField);

		cashAccountField = new OperationTreeScreen("счет наличные:", display);
		add(cashAccountField);

		sumField = new TextField("сумма:", "",  10, 2, AppController.ITEM_STYLE);
		add(sumField);

		currencyField = new WrappedText("валюта:", "",  AppController.ITEM_STYLE);
		add(currencyField);
		
		commentField = new TextField("коментарии:", "", 50, 0, AppController.ITEM_STYLE);
		add(commentField);
		
		setChangeListener(this);

		sendCommand = new Command("Отправить", Command.SCREEN, 1);
		addCommand(sendCommand);

		postponeCommand = new Command("Отложить", Command.SCREEN, 2);
		addCommand(postponeCommand);

		currentDateCommand = new Command("Текущая дата", Command.SCREEN, 3);
		addCommand(currentDateCommand);

		menuCommand = new Command("Меню", Command.BACK, 2);
		addCommand(menuCommand);
		
		setCommandListener(this);

		// Each alert stays up until dismissed and reports to this form, so its default command
		// leads back here.
		sentAlert = new TimedAlert(
		        "Информация",
		        "Данные успешно отправлены.",
				null,
		        AlertType.INFO,
		        AppController.INFO_STYLE);
		sentAlert.setCommandListener(this);
		sentAlert.setTimeout(Alert.FOREVER);
		
		postponedAlert = new TimedAlert(
		        "Информация",
		        "Данные отложены.",
				null,
		        AlertType.INFO,
		        AppController.INFO_STYLE);
		postponedAlert.setCommandListener(this);
		postponedAlert.setTimeout(Alert.FOREVER);
		
		balanceAlert = new TimedAlert(
		        "Информация",
		        "Для работы с сервисом необходимо пополнить баланс.",
				null,
		        AlertType.INFO,
		        AppController.INFO_STYLE);
		balanceAlert.setCommandListener(this);
		balanceAlert.setTimeout(Alert.FOREVER);

		errorAlert = new TimedAlert(
		        "Ошибка",
		        "При работе с сервером произошда ошибка. Попробуйте позже.",
				null,
		        AlertType.ERROR,
		        AppController.ERROR_STYLE);
		errorAlert.setCommandListener(this);
		errorAlert.setTimeout(Alert.FOREVER);
	}

	public void commandAction(Command command, Displayable displayable) {
		// Send, postpone and current date need a current book; with none set, these commands do
		// nothing.
		if(this == displayable && sendCommand == command &&
				Context.getInstance().getCurrentBook() != null) {
			String userId = Context.getInstance().getCurrentBook().getId();
			String password = Context.getInstance().getCurrentBook().getPassword();

			// Both entries go out in one list, card entry first, and the list is encoded with the
			// book password. The password itself travels only as its MD5 hash, under pass_md5.
			Vector operations = new Vector();
			operations.addElement(
				Context.getInstance().getCurrentBook().getCashOperation().getCardEntry().getData());
			operations.addElement(
					Context.getInstance().getCurrentBook().getCashOperation().getCashEntry().getData());

			try {
				String content = Codec.buildQuery(new String[][] {
					{ "id_gb", userId },
					{ "pass_md5", Codec.md5(password)},
					{ "operations",	OperationEncoder.encode(operations,	password) }
				});
				// The result arrives later through onResponse. Here only an IOException while
				// building or sending the request shows the error alert.
				HttpLoader.getInstance().send(this,
						"http://203.0.113.10:8080/mobile2/operationsaver",
							content, null, null);
			} catch (IOException e) {
				e.printStackTrace();
				AppController.show(display, errorAlert);
			}
		} else if (command == TimedAlert.defaultCommand &&
				(displayable == sentAlert || displayable == balanceAlert ||
						displayable == errorAlert || displayable == postponedAlert)) {
			AppController.show(display, this);
		} else if (this == displayable && menuCommand == command) {
			AppController.show(display,
				(ItemForm)screens.get("navigator"));
		} else if (this == displayable && postponeCommand == command &&
				Context.getInstance().getCurrentBook() != null) {
			// The entries are queued in the same card-then-cash order, then saved and announced
			// with "unsent.changed" before the postponed alert appears.
			Context.getInstance().getCurrentBook().getUnsent().addElement(
				Context.getInstance().getCurrentBook().getCashOperation().getCardEntry());
			Context.getInstance().getCurrentBook().getUnsent().addElement(
					Context.getInstance().getCurrentBook().getCashOperation().getCashEntry());
			Context.getInstance().save();
			Context.getInstance().notifyObservers("unsent.changed");
			AppController.show(display, postponedAlert);
		} else if (this == displayable && currentDateCommand == command &&
				Context.getInstance().getCurrentBook() != null) {
			CashEntryModel operation = 
				Context.getInstance().getCurrentBook().getCashOperation();
			// setDateValue reports whether the model took the date. Only then is the field reset,
			// from the card entry's time, and the book saved.
			if(operation.setDateValue(new Date())) {
				dateField.setDate(new Date(operation.getCardEntry().getData().getTime()));
				Context.getInstance().save();
			}
		}
	}

	public void onNotify(Object message) {
		// Only "set.current.gb" and "application.start" refresh the form, and only when a book
		// exists and its cash operation is active.
		if(message instanceof String && 
				(((String)message).equals("set.current.gb") ||
					((String)message).equals("application.start")) &&
						Context.getInstance().getCurrentBook() != null) {
			CashEntryModel operation = 
				Context.getInstance().getCurrentBook().getCashOperation();
			if(operation.isActive() == false) {
				return;
			}
			if(Context.getInstance().getCurrentBook() != null) {
				setTitle("банкомат для " +
					Context.getInstance().getCurrentBook().getId() );
			} else {
				setTitle("");
			}
			// fillView gets the book's menu model together with all six fields and writes the
			// stored operation into them.
			operation.fillView(
				Context.getInstance().getCurrentBook().getMenuModel(),
					cardAccountField, cashAccountField,
						sumField, currencyField, commentField, dateField);
		}
	}

	/**
	 * Called for each edited field, which is matched by identity. Each setter returns whether it
	 * took the value, so the book is saved only on an accepted change. Nothing is written while
	 * the cash operation is inactive.
	 */
	public void onItemChanged(Container entryField) {
		if(Context.getInstance().getCurrentBook() != null) {
			CashEntryModel operation = 
				Context.getInstance().getCurrentBook().getCashOperation();
			if(operation.isActive() == false) {
				return;
			}
			MenuModel menuModel = 
				Context.getInstance().getCurrentBook().getMenuModel();
			if (entryField == cardAccountField) {
				if(operation.setAccount(menuModel,
					cardAccountField.getSelected().getNodeInfo())) {
					Context.getInstance().save();
				}				
			} else if (entryField == cashAccountField) {
				// The cash account change also hands currencyField to setCurrency, along with the
				// selected node's info.
				if(operation.setCurrency(menuModel,
					cashAccountField.getSelected().getNodeInfo(),
						currencyField)) {
					Context.getInstance().save();
				}
			} else if (entryField == sumField) {
				try {
					// Blank text is skipped; otherwise, for example, "150.5" becomes
					// setAmount(150.5f). Text that does not parse yet is left alone.
					if(sumField.getText().trim().length() > 0 && 
						operation.setAmount(Float.parseFloat(
							sumField.getText()))) {
						Context.getInstance().save();
					}
				} catch (NumberFormatException e) {
					// not a number yet, such as a lone minus: the amount stays as it was
				}
			} else if (entryField == dateField) {
				if(operation.setDateValue(dateField.getDate())) {
					Context.getInstance().save();
				}
			} else if(entryField == commentField) {
				if(operation.setComment(commentField.getText())) {
					Context.getInstance().save();
				}
			}
		}
	}

	public void onResponse(Request request) {
		// The status code is read under the request's monitor, so it is read consistently with any
		// code that locks the same request.
		int status = 0;
		synchronized (request) {
			status = request.getResponseCode();
		}
		// On 200, both entries go into history with 10 passed for each, then the book is saved and
		// "history.changed" is announced. A 402 shows the balance alert, and any other code,
		// including 0, shows the error alert.
		if (status == 200) {
			Context.getInstance().getCurrentBook().getHistory().add(
					Context.getInstance().getCurrentBook().getCashOperation().getCardEntry(), 10);
			Context.getInstance().getCurrentBook().getHistory().add(
					Context.getInstance().getCurrentBook().getCashOperation().getCashEntry(), 10);
			Context.getInstance().save();
			Context.getInstance().notifyObservers("history.changed");
			AppController.show(display, sentAlert);
		} else if (status == 402) {
			AppController.show(display, balanceAlert);
		} else {
			AppController.show(display, errorAlert);
		}
	}
}
