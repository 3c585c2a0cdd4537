/*
 * A form for adding a book by id and password. On the add command it checks both fields and sends
 * the id and an MD5 of the password through the shared HttpLoader, passing this screen along. The
 * static processResponse then turns the reply into an Account, stores it in the shared Context and
 * shows the next screen. The form also reacts to Context events by swapping its exit and menu
 * commands depending on whether a current book exists. Each alert is routed back to commandAction,
 * and the warning and error alerts return to this form when dismissed.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class AddAccountScreen extends ItemForm implements Params, CommandListener, Observer {

	/**
	 * Named screens shared across the application; this form looks up "navigator" and "operation".
	 */
	private Hashtable screens;
	private Display display;
	private Command addCommand;
	private Command menuCommand;
	private Command exitCommand;
	private TextField idField;
	private TextField passwordField;
	private TimedAlert warningAlert;
	private TimedAlert successAlert;
	private TimedAlert errorAlert;
	private TimedAlert serverErrorAlert;

	public AddAccountScreen(Hashtable screens, Display display) {
		super("добавление тетради", AppController.FORM_STYLE);
		this.screens = screens;
		this.display = display;

		idField = new TextField("id тетради:", "", 10, 2, AppController.ITEM_STYLE);
		this.add(idField);
		passwordField = new TextField("пароль:", "", 20, 0, AppController.ITEM_STYLE);
		this.add(passwordField);
		
		addCommand = new Command("Добавить", Command.SCREEN, 2);
		addCommand(addCommand);
		exitCommand = new Command("выход", Command.EXIT, 2);
		addCommand(exitCommand);
		menuCommand = new Command("Меню", Command.BACK, 1);
		addCommand(menuCommand);
		setCommandListener(this);

		// Each alert waits for the user (Alert.FOREVER) and reports its dismissal to this screen,
		// so commandAction decides where to go next.
		warningAlert = new TimedAlert("Предупреждение", "Надо заполнить все поля.", null, AlertType.WARNING, AppController.WARNING_STYLE);
		warningAlert.setCommandListener(this);
		warningAlert.setTimeout(Alert.FOREVER);

		successAlert = new TimedAlert("Информация", "Тетрадь успешно загружена.", null, AlertType.INFO, AppController.INFO_STYLE);
		successAlert.setCommandListener(this);
		successAlert.setTimeout(Alert.FOREVER);
		
		errorAlert = new TimedAlert("Ошибка", "Проверьте логин и пароли и попробуйте еще раз.", null, AlertType.ERROR, AppController.ERROR_STYLE);
		errorAlert.setCommandListener(this);
		errorAlert.setTimeout(Alert.FOREVER);

		serverErrorAlert = new TimedAlert("Ошибка", "При работе с сервером произошда ошибка. Попробуйте позже.", null, AlertType.ERROR, AppController.ERROR_STYLE);
		serverErrorAlert.setCommandListener(this);
		serverErrorAlert.setTimeout(Alert.FOREVER);
	}

	/**
	 * Dispatches on the pair of command and source displayable, because the same listener serves
	 * this form and its four alerts.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if((this == displayable) && (this.addCommand == command)) {
			String id = idField.getText();
			String password = passwordField.getText();
			// Both fields need at least two non-blank characters, so an id of "7" or a password of
			// "a" brings up the warning. The id is trimmed before sending, but the password is
			// hashed exactly as typed.
			if(id.trim().length() > 1 && password.trim().length() > 1) {
				String body = Codec.buildQuery(new String[][] { { "id_gb", id.trim() }, { "pass_md5", Codec.md5(password) } });
				// Sends a last_update of 0 and asks the loader to capture the reply's last_update
				// header, which processResponse reads back.
				String[][] headers = new String[][] { { "last_update", Long.toString(0) } };
				String[] responseHeaders = new String[] { "last_update" };
				HttpLoader.getInstance().send(this, "http://203.0.113.10:8080/mobile2/gbgetter", body, headers, responseHeaders);
			} else {
				AppController.show(display, warningAlert);
			}
		} else if(command == TimedAlert.defaultCommand && (displayable == warningAlert || displayable == errorAlert || displayable == serverErrorAlert)) {
			AppController.show(display, this);
		} else if(command == TimedAlert.defaultCommand && (displayable == successAlert)) {
			// the success alert needs no handling here
		} else if(command == menuCommand && displayable == this) {
			// A failure to persist the current screen name is ignored, and the navigator is shown
			// anyway.
			try {
				Context.getInstance().setCurrentScreen("navigator");
			} catch(StorageException e) {
			}
			AppController.show(display, (Displayable) screens.get("navigator"));
		} else if(command == exitCommand && displayable == this) {
			// Stops the loader before ending the MIDlet, which is reached through the navigator
			// screen cast to MainMenu.
			HttpLoader.getInstance().stop();
			((MainMenu) screens.get("navigator")).midlet.notifyDestroyed();
		}
	}

	public void onNotify(Object o) {
		String eventId = (String) o;
		// These events can change whether a current book exists. Both commands are removed first
		// so neither is added twice, then menu is kept when a book exists and exit when none does.
		if(eventId.equals("gb.removed") || eventId.equals("set.current.gb") || eventId.equals("application.start")) {
			removeCommand(exitCommand);
			removeCommand(menuCommand);
			if(Context.getInstance().getCurrentBook() != null) {
				addCommand(menuCommand);
			} else {
				addCommand(exitCommand);
			}
		} else if(eventId.equals("gb.add.select")) {
			idField.setText("");
			passwordField.setText("");
		}
	}

	/**
	 * Static, and given every target screen as a parameter, so it depends on no instance state. It
	 * shows the screen for the response code: -1 shows showOnCancel, 403 showOnError, 200 decodes
	 * the data, and anything else showOnServerError. It returns true only when the account was
	 * stored.
	 */
	public static boolean processResponse(
		Request request, 
		Display display, 
		Displayable showOnCancel, 
		Displayable showOnSuccess, 
		Displayable showOnIncomplete, 
		TimedAlert showOnError, 
		TimedAlert showOnServerError,
		String password,
		String id
		) 
	{
		int code;
		byte[] data;
		long lastUpdate;
		boolean success = false;

		// Reads the code, the data and the header under the request's lock, so all three come from
		// one consistent state of the request.
		synchronized(request) {
			code = request.getResponseCode();
			data = request.getResponseData();
			// A missing last_update header is taken as 0.
			lastUpdate = request.getHeaders().get("last_update") != null ? Long.parseLong((String) request.getHeaders().get("last_update")) : 0;
		}

		switch(code) {
			case -1:
				AppController.show(display, showOnCancel);
				break;
			case 403:
				AppController.show(display, showOnError);
				break;
			case 200:
				try {
					// The first element of the decrypted array is the menu source, and it is
					// decrypted with the plain password.
					MenuSource menuSource = (MenuSource) Codec.decrypt(data, password)[0];
					MenuModel menu = new MenuModel(menuSource);
					Account account = new Account(menu);
					account.setId(id);
					account.setLastUpdate(lastUpdate);
					account.setPassword(password);
					// The order matters: the account is stored and made current before observers
					// are told "set.current.gb", so their handlers see the new book.
					Context.getInstance().setAccount(account);
					Context.getInstance().setCurrentBook(account.getId());
					Context.getInstance().notifyObservers("set.current.gb");
					// A book with an active operation goes to showOnSuccess; otherwise it goes to
					// showOnIncomplete.
					if(Context.getInstance().getCurrentBook().getOperation().isActive()) {
						AppController.show(display, showOnSuccess);
					} else {
						AppController.show(display, showOnIncomplete);
					}
					success = true;
				} catch (IOException e) {
					AppController.show(display, showOnServerError);
				} catch (StorageException e) {
					AppController.show(display, showOnServerError);
				}
				break;
			default:
				AppController.show(display, showOnServerError);
				break;
		}
		return success;
	}

	/**
	 * The targets are this form on cancel, "operation" on success and "navigator" when incomplete.
	 * After a success the fields are cleared and the current screen name is recorded to match the
	 * screen that processResponse showed.
	 */
	public void onResponse(Request request) {
		if(AddAccountScreen.processResponse(request, display, this, (Displayable) screens.get("operation"), (Displayable) screens.get("navigator"), errorAlert, serverErrorAlert, passwordField.getText(), idField.getText())) {
			idField.setText("");
			passwordField.setText("");
			try {
				Context.getInstance().setCurrentScreen(Context.getInstance().getCurrentBook().getOperation().isActive() ? "operation" : "navigator");
			} catch(StorageException e) {
			}
		}
	}

}
