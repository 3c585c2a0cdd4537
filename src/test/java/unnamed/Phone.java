package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.app.Headless;

import ru.pribero.mobile.midlets.DEMidlet;
import stubs.StandInServer;

/**
 * Test helper: starts the MIDlet in MicroEmulator (headless, in this JVM) against the server
 * stand-in, and drives it as a user does, with keys and soft keys.
 */
final class Phone {
    /**
     * Null until start; it also tells start that everything already runs.
     */
    static StandInServer server;

    private Phone() {
    }

    /** Starts the stand-in and the MIDlet once per JVM (surefire forks a JVM per test class). */
    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = new StandInServer(0, Path.of("stubs/books.txt"));
        System.setProperty("de.server", "http://127.0.0.1:" + server.port());
        // With the system class loader the MIDlet uses the classes this test loads; otherwise the
        // AppController and Context read here would be other copies.
        Thread emulator = new Thread(() -> Headless.main(
                new String[] {"--appclassloader", "system", "ru.pribero.mobile.midlets.DEMidlet"}));
        // A daemon thread lets the JVM exit when the tests end.
        emulator.setDaemon(true);
        emulator.start();
        waitUntil("the MIDlet shows a screen", () -> AppController.display != null && current() != null);
    }

    /**
     * Starts the MIDlet again as after a restart of the phone: a new MIDlet and a new Context,
     * which reads the record stores that the first run wrote.
     */
    static void restart() throws Exception {
        // Clears the Context singleton, so the next getInstance builds a new one from the record
        // stores.
        Field instance = Context.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clears the old screen, so waiting for a screen cannot match one from the first run.
        AppController.display.setCurrent(null);
        DEMidlet midlet = new DEMidlet();
        // startApp is protected, so it is called through reflection.
        Method startApp = DEMidlet.class.getDeclaredMethod("startApp");
        startApp.setAccessible(true);
        startApp.invoke(midlet);
    }

    static Displayable current() {
        return AppController.display.getCurrent();
    }

    /** The screen is current and shown: for our screens, their showNotify has run. */
    static boolean showing(Displayable d) {
        return current() == d && d.isShown() && (!(d instanceof Screen) || AppController.currentScreen == d);
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // 200 tries of 50 ms give about 10 seconds; a timeout names the shown screen and any alert
        // text.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        Displayable d = AppController.display == null ? null : current();
        fail("timed out waiting until " + what + "; shown: " + (d == null ? null : d.getTitle()
                + (d instanceof TimedAlert ? " (" + alertText() + ")" : "")));
    }

    /** Waits until a screen of this type is shown, and returns it. */
    static <T> T await(Class<T> type) throws InterruptedException {
        waitUntil(type.getSimpleName() + " is shown", () -> type.isInstance(current()) && showing(current()));
        return type.cast(current());
    }

    /** Waits for an alert, checks its text and closes it with its OK soft key. */
    static void closeAlert(String text) throws Exception {
        waitUntil("an alert says " + text, () -> text.equals(alertText()) && showing(current()));
        Displayable alert = current();
        soft("OK");
        // Waits for the next screen, so the following step does not act on the closing alert.
        waitUntil("the alert is closed", () -> current() != alert && showing(current()));
    }

    static String alertText() {
        Displayable d = current();
        // The alert's text is its first item.
        return d instanceof TimedAlert ? ((WrappedText) ((TimedAlert) d).items.get(0)).getText() : null;
    }

    /**
     * Runs a user's action on the emulator's event thread, after what the MIDlet queued there
     * with callSerially, as a phone delivers a key press. What the MIDlet throws there fails the test.
     */
    static void onEventThread(Runnable action) throws InterruptedException {
        // The latch lets the test wait for the action, and the array carries its exception out of
        // the lambda; thrown on the event thread, it would otherwise be lost.
        CountDownLatch done = new CountDownLatch(1);
        RuntimeException[] thrown = new RuntimeException[1];
        AppController.display.callSerially(() -> {
            try {
                action.run();
            } catch (RuntimeException e) {
                thrown[0] = e;
            } finally {
                done.countDown();
            }
        });
        assertTrue("the event thread ran the action", done.await(10, TimeUnit.SECONDS));
        if (thrown[0] != null) {
            throw new AssertionError("the MIDlet threw on a user's action", thrown[0]);
        }
    }

    /** Presses the key of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
    static void key(int gameAction) throws InterruptedException {
        Screen s = (Screen) current();
        // The screen maps the game action to its own key code, as a real key press arrives.
        onEventThread(() -> s.keyPressed(s.getKeyCode(gameAction)));
    }

    /** Moves the focus to an item and presses FIRE on it. */
    static void select(Container item) throws InterruptedException {
        Screen s = (Screen) current();
        onEventThread(() -> s.focus(item));
        // Focus and FIRE run as two events, as two user actions do.
        key(Canvas.FIRE);
    }

    /** The soft keys now shown on the current screen. */
    @SuppressWarnings("unchecked")
    static Vector<Command> softKeys() throws Exception {
        // Reads Screen's private fields: the screen's own commands, then those of the focused
        // item.
        Vector<Command> all = new Vector<>();
        for (String name : new String[] {"ownCommands", "itemCommands"}) {
            Field f = Screen.class.getDeclaredField(name);
            f.setAccessible(true);
            all.addAll((Vector<Command>) f.get(current()));
        }
        return all;
    }

    static boolean hasSoftKey(String label) throws Exception {
        for (Command c : softKeys()) {
            if (c.getLabel().equals(label)) {
                return true;
            }
        }
        return false;
    }

    /** Presses the soft key with this label on the current screen. */
    static void soft(String label) throws Exception {
        for (Command c : softKeys()) {
            if (c.getLabel().equals(label)) {
                Screen s = (Screen) current();
                onEventThread(() -> s.handleCommand(c));
                return;
            }
        }
        fail("no soft key " + label + " on " + current().getTitle());
    }

    /** The item of a form with this label, or (for buttons) this text. */
    static Container item(ItemForm form, String labelOrText) {
        for (int i = 0; i < form.size(); i++) {
            Container c = form.getItem(i);
            if (labelOrText.equals(c.getLabel())
                    || (c instanceof WrappedText && labelOrText.equals(((WrappedText) c).getText()))) {
                return c;
            }
        }
        fail("no item " + labelOrText + " on " + form.getTitle());
        // fail always throws; the return is only there because the language requires one.
        return null;
    }

    /** Opens the field's native editor with FIRE, types the text and confirms with OK. */
    static void type(ItemForm form, String label, String text) throws Exception {
        TextField field = (TextField) item(form, label);
        select(field);
        TextBox box = await(TextBox.class);
        box.setString(text);
        // OK goes to the field's handler, which takes the typed text back to the form.
        onEventThread(() -> field.commandAction(Commands.okCommand, box));
        waitUntil("back on " + form.getTitle(), () -> showing(form));
    }

    /** Opens a tree picker, then focuses the row of this node and presses FIRE on it. */
    static void pick(Container picker, String node) throws Exception {
        Displayable form = current();
        select(picker);
        waitUntil("the picker list is shown", () -> current() != form && showing(current()));
        focusRow(node);
        key(Canvas.FIRE);
        waitUntil("back on " + form.getTitle(), () -> showing(form));
    }

    /** Focuses the row of a node in the shown picker list. */
    static void focusRow(String node) throws InterruptedException {
        ItemForm list = (ItemForm) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getItem(i) instanceof NodeRow && node.equals(((NodeRow) list.getItem(i)).getNode().toString())) {
                Container row = list.getItem(i);
                onEventThread(() -> list.focus(row));
                return;
            }
        }
        fail("no row " + node + " in the list");
    }

    /** Focuses the element of a choice group with this text and presses FIRE on it. */
    static void choose(ChoiceGroup group, String text) throws Exception {
        for (int i = 0; i < group.items.size(); i++) {
            if (group.getString(i).equals(text)) {
                Container element = group.getItem(i);
                // Focus goes through the group's screen, where FIRE is then pressed.
                onEventThread(() -> group.getScreen().focus(element));
                key(Canvas.FIRE);
                return;
            }
        }
        fail("no element " + text);
    }

    /** Chooses a main-menu item, as FIRE on it does; from another screen its "Меню" leads there. */
    static void menu(String text) throws Exception {
        if (!(current() instanceof MainMenu)) {
            // Every other screen leads to the main menu through this soft key.
            soft("Меню");
        }
        MainMenu menu = await(MainMenu.class);
        select(item(menu, text));
    }

    /** The operation form, opened from the menu unless it is shown. */
    static OperationScreen operation() throws Exception {
        if (!(current() instanceof OperationScreen)) {
            menu("ввод операции");
        }
        return await(OperationScreen.class);
    }

    /** Connects the book unless it is connected, and makes it current. */
    static void useBook(String id, String password) throws Exception {
        Context context = Context.getInstance();
        if (java.util.Arrays.asList(context.getBookNames()).contains(id)) {
            if (!id.equals(context.getCurrentBook().getId())) {
                menu("выбрать терадь");
                GbChooseScreen choose = await(GbChooseScreen.class);
                ChoiceGroup list = (ChoiceGroup) choose.getItem(0);
                for (int i = 0; i < list.items.size(); i++) {
                    if (list.getString(i).equals(id)) {
                        // Selects directly instead of by keys; MenuTest covers choosing by keys.
                        list.setSelectedIndex(i, true);
                    }
                }
                soft("Выбрать");
                await(OperationScreen.class);
            }
        } else {
            connect(id, password);
        }
    }

    /** Connects a book through the add-book form, from the form or the main menu. */
    static OperationScreen connect(String id, String password) throws Exception {
        if (!(current() instanceof AddAccountScreen)) {
            // The add-book form comes first when no book is connected; otherwise it is opened from
            // the menu.
            menu("подключить терадь");
        }
        AddAccountScreen form = await(AddAccountScreen.class);
        type(form, "id тетради:", id);
        type(form, "пароль:", password);
        soft("Добавить");
        OperationScreen op = await(OperationScreen.class);
        // The current book may change after the form is shown, so poll for it.
        waitUntil("book " + id + " is current", () -> id.equals(Context.getInstance().getCurrentBook().getId()));
        assertEquals("операция для " + id, op.getTitle());
        return op;
    }

    /** The current book. */
    static Account book() {
        Account book = Context.getInstance().getCurrentBook();
        // Fails the test when no book is current.
        assertNotNull(book);
        return book;
    }
}
