package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** The operation form: every field, send, postpone and bookmark. */
public class OperationTest {
    /**
     * Phone.start returns at once if the server already exists, so the emulator starts only once
     * per JVM.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void everyFieldReachesTheOperationAndSurvivesARestart() throws Exception {
        Phone.useBook("111", "abc");
        OperationScreen op = Phone.await(OperationScreen.class);
        Phone.choose(op.typeChoice, "доход");
        // Choosing on the event thread updates the model later, so this polls until the type
        // changes before the category label is checked.
        Phone.waitUntil("an income", () -> data().getType() == 2);
        assertEquals("Доходы", op.categoryField.getCurrent().toString());

        Phone.type(op, "сумма:", "250");
        Phone.pick(op.accountField, "Карта USD");
        Phone.waitUntil("the account is taken", () -> data().getAccountId() == 11);
        // After an account is picked, element 0 of the currency choice is that account's currency,
        // but the selection stays RUB until the user chooses another.
        assertEquals("USD", op.currencyChoice.getString(0));
        assertEquals("RUB", op.currencyChoice.getString(op.currencyChoice.getSelectedIndex()));
        Phone.choose(op.currencyChoice, "USD");
        Phone.waitUntil("the currency is taken", () -> data().getCurrencyId() == 2);

        // the category tree: RIGHT opens a branch, FIRE takes a node
        Phone.select(op.categoryField);
        // The category tree opens as a separate screen, so this waits until a screen other than
        // the form is current and shown.
        Phone.waitUntil("the category list", () -> Phone.current() != op && Phone.showing(Phone.current()));
        Phone.focusRow("Зарплата");
        Phone.key(Canvas.RIGHT);
        Phone.focusRow("Премия");
        Phone.key(Canvas.FIRE);
        Phone.waitUntil("the category is taken", () -> data().getNodeId() == 202);

        Phone.select(op.dateField);
        Form editor = Phone.await(Form.class);
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 5);
        ((javax.microedition.lcdui.DateField) editor.get(0)).setDate(day.getTime());
        // OK is sent on the event thread, as the soft key would be; the wait also requires the
        // form to be shown again.
        Phone.onEventThread(() -> op.dateField.commandAction(Commands.okCommand, editor));
        // The time is compared in milliseconds to day's time, which includes the current time of
        // day kept from Calendar.getInstance.
        Phone.waitUntil("the date is taken", () -> data().getTime() == day.getTime().getTime() && Phone.showing(op));

        Phone.type(op, "коментарии:", "премия за март");
        assertEquals("премия за март", data().getComment());

        // restart clears the Context singleton, so every value below is read back from the record
        // stores.
        Phone.restart();
        OperationScreen again = Phone.await(OperationScreen.class);
        Effect e = data();
        assertEquals(250f, e.getAmount(), 0f);
        assertEquals(11, e.getAccountId());
        assertEquals(2, e.getCurrencyId());
        assertEquals(202, e.getNodeId());
        assertEquals("премия за март", e.getComment());
        assertEquals("250", again.sumField.getText());
        // Day/month/year with no padding: 5 March 2026 gives "5/3/2026".
        assertEquals("5/3/2026", again.dateField.getText());
        assertEquals("Премия", again.categoryField.getCurrent().toString());
    }

    @Test
    public void sendIsRefusedUntilPaidThenGoesToTheHistory() throws Exception {
        Phone.useBook("222", "def");
        OperationScreen op = Phone.await(OperationScreen.class);
        Phone.type(op, "сумма:", "40");
        Phone.soft("Отправить");
        Phone.closeAlert("Для работы с сервисом необходимо пополнить баланс.");
        // Until markPaid runs, operationsaver answers 402, so nothing is accepted and the history
        // stays empty.
        assertEquals(0, Phone.server.acceptedCount("222"));
        assertEquals(0, Phone.book().getHistory().size());

        Phone.server.markPaid("222");
        Phone.soft("Отправить");
        Phone.closeAlert("Данные успешно отправлены.");
        assertEquals(1, Phone.server.acceptedCount("222"));
        assertEquals(1, Phone.book().getHistory().size());
        assertEquals(40f, ((EntryModel) Phone.book().getHistory().elementAt(0)).getAmount(), 0f);
    }

    @Test
    public void postponeAndBookmarkEachKeepACopy() throws Exception {
        Phone.useBook("111", "abc");
        OperationScreen op = Phone.await(OperationScreen.class);
        Phone.type(op, "сумма:", "70");
        // The counts are taken first because book 111 may already hold entries from another test.
        int unsent = Phone.book().getUnsent().size();
        int bookmarks = Phone.book().getBookmarks().size();
        Phone.soft("Отложить");
        Phone.closeAlert("Данные отложены.");
        Phone.soft("В избранное");
        Phone.closeAlert("Сохранено в избранное.");
        assertEquals(unsent + 1, Phone.book().getUnsent().size());
        assertEquals(bookmarks + 1, Phone.book().getBookmarks().size());

        Phone.type(op, "сумма:", "71");
        // a lone minus is no number yet: the amount stays
        Phone.type(op, "сумма:", "-");
        assertEquals(71f, data().getAmount(), 0f);
        // The postponed and bookmarked copies keep 70 after the form has moved on to 71.
        assertEquals(70f, ((EntryModel) Phone.book().getUnsent().lastElement()).getAmount(), 0f);
        assertEquals(70f, ((EntryModel) Phone.book().getBookmarks().lastElement()).getAmount(), 0f);

        Phone.soft("Текущая дата");
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR),
                op.dateField.getText());
    }

    /**
     * Reads the current book's operation model, not the form, so the assertions check what was
     * stored.
     */
    private static Effect data() {
        return Phone.book().getOperation().getData();
    }
}
