/*
 * A form for a currency-exchange operation on the current book: date, given cash, amount and
 * currency, received cash, amount and currency, and a comment. Each field edit reaches
 * onItemChanged, which passes the value to the book's ExchangeRules and saves the Context when a
 * rule reports a change. Send encodes the given and received records with the book's password and
 * posts them, and a 200 reply adds both to history. Postpone queues both records in the unsent
 * list instead. onNotify refills the fields from the rules when the current book changes or the
 * application starts.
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

public class ExchangeScreen extends ItemForm implements Params, CommandListener, Observer, ChangeListener {

	/**
	 * Named screens shared across the application; only "navigator" is used here.
	 */
	private Hashtable screens;
	private Display display;
	public TextField givenAmount;
	public TextField receivedAmount;
	public OperationTreeScreen givenCash;
	public WrappedText givenCurrency;
	public OperationTreeScreen receivedCash;
	public WrappedText receivedCurrency;
	public DateField dateField;
	public TextField commentField;
	public Command sendCommand;
	public Command postponeCommand;
	public Command menuCommand;
	public Command currentDateCommand;
	private TimedAlert successAlert;
	private TimedAlert postponedAlert;
	private TimedAlert errorAlert;
	private TimedAlert balanceAlert;

	public ExchangeScreen(Hashtable screens, Display display) {
		super("exchange", AppController.FORM_STYLE);
		this.screens = screens;
		this.display = display;

		dateField = new DateField("дата:", 1, AppController.ITEM_STYLE);
		add(dateField);
		givenCash = new OperationTreeScreen("сдаваемый нал:", display);
		add(givenCash);
		givenAmount = new TextField("сдаваемая сумма:", "", 10, 2, AppController.ITEM_STYLE);
		add(givenAmount);
		givenCurrency = new WrappedText("сдаваемая валюта:", "", AppController.ITEM_STYLE);
		add(givenCurrency);
		receivedCash = new OperationTreeScreen("полученный нал:", display);
		add(receivedCash);
		receivedAmount = new TextField("полученная сумма:", "", 10, 2, AppController.ITEM_STYLE);
		add(receivedAmount);
		receivedCurrency = new WrappedText("полученная валюта:", "", AppController.ITEM_STYLE);
		add(receivedCurrency);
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

		// Every alert waits for dismissal and reports back to commandAction, which returns to this
		// form.
		successAlert = new TimedAlert("Информация", "Данные успешно отправлены.", null, AlertType.INFO, AppController.INFO_STYLE);
		successAlert.setCommandListener(this);
		successAlert.setTimeout(Alert.FOREVER);
		
		postponedAlert = new TimedAlert("Информация", "Данные отложены.", null, AlertType.INFO, AppController.INFO_STYLE);
		postponedAlert.setCommandListener(this);
		postponedAlert.setTimeout(Alert.FOREVER);

		balanceAlert = new TimedAlert("Информация", "Для работы с сервисом необходимо пополнить баланс.", null, AlertType.INFO, AppController.INFO_STYLE);
		balanceAlert.setCommandListener(this);
		balanceAlert.setTimeout(Alert.FOREVER);
		
		errorAlert = new TimedAlert("Ошибка", "При работе с сервером произошда ошибка. Попробуйте позже.", null, AlertType.ERROR, AppController.ERROR_STYLE);
		errorAlert.setCommandListener(this);
		errorAlert.setTimeout(Alert.FOREVER);
	}

	public void commandAction(Command command, Displayable displayable) {
		// Sending needs a current book; without one the command does nothing.
		if((this == displayable) && (this.sendCommand == command) && (Context.getInstance().getCurrentBook() != null)) {
			String id = Context.getInstance().getCurrentBook().getId();
			String pass = Context.getInstance().getCurrentBook().getPassword();
			Vector items = new Vector();
			// The body carries what getData returns for each record, given first and then
			// received.
			items.addElement(Context.getInstance().getCurrentBook().getRules().getGivenRecord().getData());
			items.addElement(Context.getInstance().getCurrentBook().getRules().getReceivedRecord().getData());
			try {
				// If encoding throws IOException, the error alert is shown and nothing is sent.
				String body = Codec.buildQuery(new String[][] { { "id_gb", id }, { "pass_md5", Codec.md5(pass) }, { "operations", OperationEncoder.encode(items, pass) } });
				HttpLoader.getInstance().send(this, "http://203.0.113.10:8080/mobile2/operationsaver", body, null, null);
			} catch(IOException e) {
				e.printStackTrace();
				AppController.show(display, errorAlert);
			}
		} else if(command == TimedAlert.defaultCommand && (displayable == successAlert || displayable == balanceAlert || displayable == errorAlert || displayable == postponedAlert)) {
			AppController.show(display, this);
		} else if((this == displayable) && (menuCommand == command)) {
			// The menu needs no book and just shows the navigator.
			AppController.show(display, (ItemForm) screens.get("navigator"));
		} else if((this == displayable) && (postponeCommand == command) && (Context.getInstance().getCurrentBook() != null)) {
			// Both records go onto the book's unsent list, the Context is saved, and then
			// observers are told "unsent.changed" before the alert appears.
			Context.getInstance().getCurrentBook().getUnsent().addElement(Context.getInstance().getCurrentBook().getRules().getGivenRecord());
			Context.getInstance().getCurrentBook().getUnsent().addElement(Context.getInstance().getCurrentBook().getRules().getReceivedRecord());
			Context.getInstance().save();
			Context.getInstance().notifyObservers("unsent.changed");
			AppController.show(display, postponedAlert);
		} else if((this == displayable) && (currentDateCommand == command) && (Context.getInstance().getCurrentBook() != null)) {
			ExchangeRules rules = Context.getInstance().getCurrentBook().getRules();
			// The field is updated only when the rules accept the date, and it shows the time
			// stored in the given record rather than the Date passed in.
			if(rules.applyDate(new Date())) {
				dateField.setDate(new Date(rules.getGivenRecord().getData().getTime()));
				Context.getInstance().save();
			}
		}
	}

	public void onNotify(Object o) {
		// Only string events are handled, and only for a book whose rules are active. The title
		// carries the book id.
		if((o instanceof String) && (((String) o).equals("set.current.gb") || ((String) o).equals("application.start"))) {
			if(Context.getInstance().getCurrentBook() != null && Context.getInstance().getCurrentBook().getRules().isActive()) {
				ExchangeRules rules = Context.getInstance().getCurrentBook().getRules();
				if(Context.getInstance().getCurrentBook() != null) {
					setTitle("обмен валюты для " + Context.getInstance().getCurrentBook().getId());
				} else {
					setTitle("");
				}
				rules.fillFields(
					Context.getInstance().getCurrentBook().getMenuModel(), 
					givenCash, 
					receivedCash, 
					givenAmount, 
					receivedAmount, 
					receivedCurrency, 
					givenCurrency, 
					commentField, 
					dateField
				);
			}
		}
	}

	/**
	 * Called for edits in any field, because the form is its own change listener. Each branch
	 * saves only when its apply method returns true.
	 */
	public void onItemChanged(Container item) {
		if(Context.getInstance().getCurrentBook() != null && Context.getInstance().getCurrentBook().getRules().isActive()) {
			ExchangeRules rules = Context.getInstance().getCurrentBook().getRules();
			MenuModel menuModel = Context.getInstance().getCurrentBook().getMenuModel();
			if(item == givenCash) {
				// The rules receive the node info of the selected cash entry and update the
				// matching currency text.
				if(rules.applyGiven(menuModel, givenCash.getSelected().getNodeInfo(), this.givenCurrency)) {
					Context.getInstance().save();
				}
			} else if(item == receivedCash) {
				if(rules.applyReceived(menuModel, receivedCash.getSelected().getNodeInfo(), this.receivedCurrency)) {
					Context.getInstance().save();
				}
			} else if(item == givenAmount) {
				try {
					// Blank text is skipped. For example, "12.5" is applied as 12.5f, while "-" is
					// caught below.
					if(givenAmount.getText().trim().length() > 0 && rules.applyGivenAmount(Float.parseFloat(givenAmount.getText()))) {
						Context.getInstance().save();
					}
				} catch(NumberFormatException e) {
					// not a number yet, such as a lone minus: the amount stays as it was
				}
			} else if(item == receivedAmount) {
				try {
					if(receivedAmount.getText().trim().length() > 0 && rules.applyReceivedAmount(Float.parseFloat(receivedAmount.getText()))) {
						Context.getInstance().save();
					}
				} catch(NumberFormatException e) {
					// not a number yet, such as a lone minus: the amount stays as it was
				}
			} else if(item == dateField) {
				// A rejected date leaves the stored state and the Context unchanged.
				if(rules.applyDate(dateField.getDate())) {
					Context.getInstance().save();
				}
			} else if(item == commentField) {
				if(rules.applyComment(commentField.getText())) {
					Context.getInstance().save();
				}
			}
		}
	}

	/**
	 * Reads the code under the request's lock. A 200 adds both records to history with a limit
	 * argument of 10, saves and notifies "history.changed". A 402 shows the balance alert, and
	 * anything else shows the error alert.
	 */
	public void onResponse(Request request) {
		int code;
		synchronized(request) {
			code = request.getResponseCode();
		}
		switch(code) {
			case 200: {
				Context.getInstance().getCurrentBook().getHistory().add(Context.getInstance().getCurrentBook().getRules().getGivenRecord(), 10);
				Context.getInstance().getCurrentBook().getHistory().add(Context.getInstance().getCurrentBook().getRules().getReceivedRecord(), 10);
				Context.getInstance().save();
				Context.getInstance().notifyObservers("history.changed");
				AppController.show(display, successAlert);
				break;
			}
			case 402:
				AppController.show(display, balanceAlert);
				break;
			default:
				AppController.show(display, errorAlert);
				break;
		}
	}

}
