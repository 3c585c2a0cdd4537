/*
 * A form for a single operation on the current book's EntryModel. onItemChanged pushes each edited
 * field into the model and saves through Context. onNotify writes the model back into the fields
 * when the book changes, the operation changes or the application starts. Send posts the encoded
 * operation, and onResponse stores a copy in history on success. Postpone and bookmark store
 * copies in the unsent and bookmarks lists. Dismissing any alert returns to this form, and the
 * menu command records and shows the navigator screen.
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

public class OperationScreen extends ItemForm implements Params, CommandListener, Observer, ChangeListener {
	private Hashtable screens;
	private Display display;
	public ChoiceGroup typeChoice;
	public TextField sumField;
	public OperationTreeScreen accountField;
	public ChoiceGroup currencyChoice;
	public NodeListScreen categoryField;
	public DateField dateField;
	public TextField commentField;
	public Command sendCommand;
	public Command postponeCommand;
	public Command menuCommand;
	public Command bookmarkCommand;
	public Command currentDateCommand;
	
	private TimedAlert sentAlert;
	private TimedAlert postponedAlert;
	private TimedAlert bookmarkedAlert;
	private TimedAlert errorAlert;
	private TimedAlert balanceAlert;

	public OperationScreen(Hashtable screens, Display display) {
		super("operation", AppController.FORM_STYLE);
		this.screens = screens;
		this.display = display;

		// The two options get indexes 0 and 1 in the order appended; onItemChanged passes the
		// selected index to setType.
		typeChoice = new ChoiceGroup("тип:", 1, AppController.CHOICE_STYLE);
		add(typeChoice);
		typeChoice.append("расход", null, AppController.ROW_STYLE);
		typeChoice.append("доход", null, AppController.ROW_STYLE);

		sumField = new TextField("сумма:", "",  10, 2, AppController.ITEM_STYLE);
		add(sumField);
		
		accountField = new OperationTreeScreen("счет:", display);
		add(accountField);

		// Starts empty; fillView and setAccount receive this choice group.
		currencyChoice = new ChoiceGroup("валюта:", 1, AppController.CHOICE_STYLE);
		add(currencyChoice);

		categoryField = new NodeListScreen("категория:", this.display, null);
		add(categoryField);

		dateField = new DateField("дата:", 1, AppController.ITEM_STYLE);
		add(dateField);

		commentField = new TextField("коментарии:", "", 50, 0, AppController.ITEM_STYLE);
		add(commentField);
		
		setChangeListener(this);

		sendCommand = new Command("Отправить", Command.SCREEN, 1);
		addCommand(sendCommand);

		postponeCommand = new Command("Отложить", Command.SCREEN, 2);
		addCommand(postponeCommand);

		bookmarkCommand = new Command("В избранное", Command.SCREEN, 3);
		addCommand(bookmarkCommand);
		
		menuCommand = new Command("Меню", Command.BACK, 2);
		addCommand(menuCommand);

		currentDateCommand = new Command("Текущая дата", Command.SCREEN, 4);
		addCommand(currentDateCommand);
		
		setCommandListener(this);

		// All five alerts wait for dismissal and send their default command back to this form.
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
		
		bookmarkedAlert = new TimedAlert(
		        "Информация",
		        "Сохранено в избранное.",
				null,
		        AlertType.INFO,
		        AppController.INFO_STYLE);
		bookmarkedAlert.setCommandListener(this);
		bookmarkedAlert.setTimeout(Alert.FOREVER);
		
		balanceAlert = new TimedAlert(
		        "Информация",
		        "Для работы с сервисом необходимо пополнить баланс.",
				null,
		        AlertType.ERROR,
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
		if(this == displayable && sendCommand == command &&
				Context.getInstance().getCurrentBook() != null) {

			String userId = Context.getInstance().getCurrentBook().getId();
			String password = Context.getInstance().getCurrentBook().getPassword();

			// The request carries a one-element list holding the current operation's data, encoded
			// with the book password, with the password's MD5 hash under pass_md5.
			Vector operations = new Vector();
			operations.addElement(
				Context.getInstance().getCurrentBook().getOperation().getData());

			try {
				String content = Codec.buildQuery(new String[][] {
					{ "id_gb", userId },
					{ "pass_md5", Codec.md5(password)},
					{ "operations",	OperationEncoder.encode(operations, password) }
				});
				HttpLoader.getInstance().send(this,
						"http://203.0.113.10:8080/mobile2/operationsaver",
							content, null, null);
			} catch (IOException e) {
				e.printStackTrace();
				AppController.show(display, errorAlert);
			}
		} else if (this == displayable && postponeCommand == command &&
				Context.getInstance().getCurrentBook() != null) {
			// A copy() of the operation is queued, the book is saved, and "unsent.changed" is
			// announced before the postponed alert appears.
			Context.getInstance().getCurrentBook().getUnsent().addElement(
				Context.getInstance().getCurrentBook().getOperation().copy());
			Context.getInstance().save();
			Context.getInstance().notifyObservers("unsent.changed");
			AppController.show(display, postponedAlert);
		} else if (this == displayable && bookmarkCommand == command &&
				Context.getInstance().getCurrentBook() != null) {
			// Bookmarks follow the same pattern as postpone, announced with "bookmarks.changed".
			Context.getInstance().getCurrentBook().getBookmarks().addElement(
				Context.getInstance().getCurrentBook().getOperation().copy());
			Context.getInstance().save();
			Context.getInstance().notifyObservers("bookmarks.changed");
			AppController.show(display, bookmarkedAlert);
		} else if (command == TimedAlert.defaultCommand &&
				(displayable == sentAlert || displayable == balanceAlert ||
						displayable == errorAlert || 
							displayable == postponedAlert || 
								displayable == bookmarkedAlert)) {
			AppController.show(display, this);
		} else if (this == displayable && menuCommand == command) {
			// Recording "navigator" as the current screen can throw StorageException. That is
			// ignored, and the navigator is shown anyway.
			try {
				Context.getInstance().setCurrentScreen("navigator");
			} catch(StorageException e) { }
			AppController.show(display,
				(ItemForm)screens.get("navigator"));
		} else if (this == displayable && currentDateCommand == command &&
				Context.getInstance().getCurrentBook() != null) {
			EntryModel operation = 
				Context.getInstance().getCurrentBook().getOperation();
			// A single Date instance feeds both the model and the field, so they hold the same
			// instant. The field changes only after the model accepts the date and the book is
			// saved.
			Date now = new Date();
			if(operation.setDateValue(now)) {
				Context.getInstance().save();
				dateField.setDate(now);
			}
		}
	}
	
	public void onNotify(Object message) {
		if(message instanceof String && 
				(((String)message).equals("set.current.gb") ||
					((String)message).equals("operation.changed") || 
						((String)message).equals("application.start")) &&
									Context.getInstance().getCurrentBook() != null)   {
			EntryModel operation = 
				Context.getInstance().getCurrentBook().getOperation();
			if(operation.isActive() == false) {
				return;
			}
			// "operation.changed" only refreshes the field values; the title is set for the other
			// two messages.
			if(!((String)message).equals("operation.changed")) {
				if(Context.getInstance().getCurrentBook() != null) {
					setTitle("операция для " +
						Context.getInstance().getCurrentBook().getId());
				} else {
					setTitle("");
				}
			}
			// fillView gets the menu model and all seven fields, and writes the stored operation
			// into them.
			operation.fillView(
				Context.getInstance().getCurrentBook().getMenuModel(),
				typeChoice, accountField,
				currencyChoice, categoryField,
				sumField, dateField, commentField);
		}
		
	}

	/**
	 * The changed field is matched by identity. Most setters return whether they took the value,
	 * and the book is saved only then. Nothing changes while the operation is inactive.
	 */
	public void onItemChanged(Container entryField) {
		if(Context.getInstance().getCurrentBook() != null) {
			EntryModel operation = 
				Context.getInstance().getCurrentBook().getOperation();
			if(operation.isActive() == false) {
				return;
			}
			MenuModel menuModel = 
				Context.getInstance().getCurrentBook().getMenuModel();
			if (entryField == typeChoice) {
				// The type change also hands categoryField to setType, along with the selected
				// index.
				if(operation.setType(menuModel, 
					typeChoice.getSelectedIndex(),
						categoryField)) {
					Context.getInstance().save();
				}
			} else if (entryField == accountField) {
				if(operation.setAccount(menuModel,
						accountField.getSelected().getNodeInfo(),
							currencyChoice)) {
					Context.getInstance().save();
				}
			} else if(entryField == categoryField) {
				// setCategory's result is not checked, so a category pick always saves the book.
				operation.setCategory((TreeNode)categoryField.getCurrent());
				Context.getInstance().save();
			} else if (entryField == currencyChoice) {
				// The currency is set from both the selected index and the account currently
				// selected in accountField.
				if(operation.setCurrency(currencyChoice.getSelectedIndex(), 
					accountField.getSelected().getNodeInfo())) {
					Context.getInstance().save();
				}
			} else if (entryField == sumField) {
				try {
					// Blank text is skipped; otherwise, for example, "42" becomes setAmount(42f).
					// Text that does not parse yet is ignored.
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
		int status = 0;
		synchronized (request) {
			status = request.getResponseCode();
		}
		// On 200, a copy of the operation goes into history with 10, then the book is saved and
		// "history.changed" is announced. A 402 shows the balance alert, and any other code shows
		// the error alert.
		if (status == 200) {
			Context.getInstance().getCurrentBook().getHistory().add(
				Context.getInstance().getCurrentBook().getOperation().copy(), 10);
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
