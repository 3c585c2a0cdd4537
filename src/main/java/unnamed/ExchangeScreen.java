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
		super("exchange", AppController.screenStyle);
		this.screens = screens;
		this.display = display;

		dateField = new DateField("дата:", 1, AppController.exchangeItemStyle);
		append(dateField);
		givenCash = new OperationTreeScreen("сдаваемый нал:", display);
		append(givenCash);
		givenAmount = new TextField("сдаваемая сумма:", "", 10, 2, AppController.exchangeItemStyle);
		append(givenAmount);
		givenCurrency = new WrappedText("сдаваемая валюта:", "", AppController.exchangeItemStyle);
		append(givenCurrency);
		receivedCash = new OperationTreeScreen("полученный нал:", display);
		append(receivedCash);
		receivedAmount = new TextField("полученная сумма:", "", 10, 2, AppController.exchangeItemStyle);
		append(receivedAmount);
		receivedCurrency = new WrappedText("полученная валюта:", "", AppController.exchangeItemStyle);
		append(receivedCurrency);
		commentField = new TextField("коментарии:", "", 50, 0, AppController.exchangeItemStyle);
		append(commentField);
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

		successAlert = new TimedAlert("Информация", "Данные успешно отправлены.", null, AlertType.INFO, AppController.infoStyle);
		successAlert.setCommandListener(this);
		successAlert.setTimeout(Alert.FOREVER);
		
		postponedAlert = new TimedAlert("Информация", "Данные отложены.", null, AlertType.INFO, AppController.infoStyle);
		postponedAlert.setCommandListener(this);
		postponedAlert.setTimeout(Alert.FOREVER);

		balanceAlert = new TimedAlert("Информация", "Для работы с сервисом необходимо пополнить баланс.", null, AlertType.INFO, AppController.infoStyle);
		balanceAlert.setCommandListener(this);
		balanceAlert.setTimeout(Alert.FOREVER);
		
		errorAlert = new TimedAlert("Ошибка", "При работе с сервером произошда ошибка. Попробуйте позже.", null, AlertType.ERROR, AppController.errorStyle);
		errorAlert.setCommandListener(this);
		errorAlert.setTimeout(Alert.FOREVER);
	}

	public void commandAction(Command command, Displayable displayable) {
		if((this == displayable) && (this.sendCommand == command) && (Context.current().getAccount() != null)) {
			String id = Context.current().getAccount().getId();
			String pass = Context.current().getAccount().getPassword();
			Vector items = new Vector();
			items.addElement(Context.current().getAccount().getRules().getGivenItem());
			items.addElement(Context.current().getAccount().getRules().getReceivedItem());
			try {
				String body = Md5Util.encodeParams(new String[][] { { "id_gb", id }, { "pass_md5", Md5Util.md5(pass) }, { "operations", OperationSigner.sign(items, pass) } });
				HttpLoader.getInstance().send(this, "http://203.0.113.10:8080/mobile2/operationsaver", body, (String[][]) null, null);
			} catch(IOException e) {
				e.printStackTrace();
			}
		} else if(command == TimedAlert.defaultCommand && (displayable == successAlert || displayable == balanceAlert || displayable == errorAlert || displayable == postponedAlert)) {
			AppController.show(display, this);
		} else if((this == displayable) && (menuCommand == command)) {
			AppController.show(display, (ItemForm) screens.get("navigator"));
		} else if((this == displayable) && (postponeCommand == command)) {
			Context.current().getAccount().unsent().addElement(Context.current().getAccount().getRules().getGivenRecord());
			Context.current().getAccount().unsent().addElement(Context.current().getAccount().getRules().getReceivedRecord());
			Context.current().save();
			Context.current().publish("unsent.changed");
			AppController.show(display, postponedAlert);
		} else if((this == displayable) && (currentDateCommand == command)) {
			ExchangeRules rules = Context.current().getAccount().getRules();
			if(rules.applyDate(new Date())) {
				dateField.setDate(new Date(rules.getGivenItem().getTime()));
				Context.current().save();
			}
		}
	}

	public void handleEvent(Object o) {
		if((o instanceof String) && (((String) o).equals("set.current.gb") || ((String) o).equals("application.start"))) {
			if(Context.current().getAccount() != null && Context.current().getAccount().getRules().isLoaded()) {
				ExchangeRules rules = Context.current().getAccount().getRules();
				if(Context.current().getAccount() != null) {
					setTitle("обмен валюты для " + Context.current().getAccount().getId());
				} else {
					setTitle("");
				}
				rules.fillFields(
					Context.current().getAccount().getMenu(), 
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

	public void onItemChanged(Item item) {
		if(Context.current().getAccount() != null && Context.current().getAccount().getRules().isLoaded()) {
			ExchangeRules rules = Context.current().getAccount().getRules();
			MenuModel menuModel = Context.current().getAccount().getMenu();
			if(item == givenCash) {
				if(rules.applyGiven(menuModel, givenCash.getSelected().getCode(), this.givenCurrency)) {
					Context.current().save();
				}
			} else if(item == receivedCash) {
				if(rules.applyReceived(menuModel, receivedCash.getSelected().getCode(), this.receivedCurrency)) {
					Context.current().save();
				}
			} else if(item == givenAmount) {
				if(givenAmount.getText().trim().length() > 0 && rules.applyGivenAmount(Float.parseFloat(givenAmount.getText()))) {
					Context.current().save();
				}
			} else if(item == receivedAmount) {
				if(receivedAmount.getText().trim().length() > 0 && rules.applyReceivedAmount(Float.parseFloat(receivedAmount.getText()))) {
					Context.current().save();
				}
			} else if(item == dateField) {
				if(rules.applyDate(dateField.getDate())) {
					Context.current().save();
				}
			} else if(item == commentField) {
				if(rules.applyComment(commentField.getText())) {
					Context.current().save();
				}
			}
		}
	}

	public void onResponse(Request request) {
		int code;
		synchronized(request) {
			code = request.getCode();
		}
		switch(code) {
			case 200: {
				Context.current().getAccount().getHistory().add(Context.current().getAccount().getRules().getGivenRecord(), 10);
				Context.current().getAccount().getHistory().add(Context.current().getAccount().getRules().getReceivedRecord(), 10);
				Context.current().save();
				Context.current().publish("history.changed");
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
