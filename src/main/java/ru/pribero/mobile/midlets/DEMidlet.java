/*
 * Creates every screen once and stores it by name in one Hashtable that each screen also receives,
 * so screens reach each other by key. startApp hands the display and the midlet to AppController.
 * It then registers nine of the screens as observers of the Context singleton and broadcasts
 * "application.start" so each one fills itself. After that it starts the HTTP loader and shows the
 * first screen, and destroyApp stops the loader.
 */
package ru.pribero.mobile.midlets;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AddAccountScreen;
import unnamed.AppController;
import unnamed.BalancesScreen;
import unnamed.BookmarksForm;
import unnamed.CashOperationScreen;
import unnamed.Context;
import unnamed.ExchangeScreen;
import unnamed.GbChooseScreen;
import unnamed.HistoryScreen;
import unnamed.HttpLoader;
import unnamed.ItemForm;
import unnamed.MainMenu;
import unnamed.OperationScreen;
import unnamed.Observer;
import unnamed.StorageException;
import unnamed.UnsentScreen;

public class DEMidlet extends MIDlet {

    /**
     * Key to screen instance; keys used elsewhere include "navigator", "operation" and "gbadd", so
     * renaming a key breaks the lookups in the screens.
     */
    private final Hashtable screens = new Hashtable();
    private final Display display;

    public DEMidlet() {
        super();
        this.display = Display.getDisplay(this);

        // Each screen gets the same table while it is still being filled, so a screen may only
        // look others up after the constructor has finished.
        screens.put("navigator", new MainMenu("основное меню",screens,display,this));
        
        screens.put("gbchoose", new GbChooseScreen(screens, display));
        screens.put("gbadd", new AddAccountScreen(screens, display));
        screens.put("operation", new OperationScreen(screens, display));
        screens.put("balances", new BalancesScreen(screens, display));

        screens.put("cashMashine", new CashOperationScreen(screens, display));
        screens.put("exchange", new ExchangeScreen(screens, display));
        screens.put("unsent", new UnsentScreen(screens, display));
        screens.put("favorits", new BookmarksForm(screens, display));
        screens.put("history", new HistoryScreen(screens, display));
    }

    protected void startApp() {
        // Set before any AppController.show call below, which runs in this method.
        AppController.display = Display.getDisplay(this);
        AppController.midlet = this;

        Context c = Context.getInstance();
        c.addObserver((Observer) screens.get("navigator"));
        c.addObserver((Observer) screens.get("gbchoose"));
        c.addObserver((Observer) screens.get("gbadd"));
        c.addObserver((Observer) screens.get("operation"));
        c.addObserver((Observer) screens.get("cashMashine"));
        c.addObserver((Observer) screens.get("exchange"));
        c.addObserver((Observer) screens.get("unsent"));
        c.addObserver((Observer) screens.get("favorits"));
        c.addObserver((Observer) screens.get("history"));

        // Sent only after all observers are added, so every registered screen rebuilds its content
        // from the stored state.
        c.notifyObservers("application.start");

        HttpLoader.getInstance().start(display);

        // With no current book the user must add an account first; otherwise the last saved screen
        // decides: "operation" is resumed, anything else falls back to the main menu.
        if (Context.getInstance().getCurrentBook() == null) {
            AppController.show(this.display, (ItemForm) screens.get("gbadd"));
        } else {
            if (Context.getInstance().getCurrentScreen() != null && Context.getInstance().getCurrentScreen().equals("operation")) {
                try {
                    // A StorageException only means the screen name was not stored; the screen is
                    // still shown.
                    Context.getInstance().setCurrentScreen("operation");
                } catch (StorageException ex) {
                }
                AppController.show(display, ((ItemForm) screens.get("operation")));
            } else {
                try {
                    Context.getInstance().setCurrentScreen("navigator");
                } catch (StorageException ex) {
                }
                AppController.show(display, ((ItemForm) screens.get("navigator")));
            }
        }

    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Stops the loader started in startApp.
        HttpLoader.getInstance().stop();
    }

}
