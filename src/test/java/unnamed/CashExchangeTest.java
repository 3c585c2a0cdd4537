/*
 * Tests the cash machine and currency exchange screens for book 111. Each send must add two
 * entries to the history and two accepted operations on the server, and postponing the same filled
 * form must add two unsent entries. The counts are taken just before each action, so the
 * assertions hold whatever earlier tests left behind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The cash machine and the currency exchange: each posts two entries. */
public class CashExchangeTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.useBook("111", "abc");
        Phone.server.markPaid("111");
    }

    @Test
    public void cashMachineSendsTheCardExpenseAndTheCashIncome() throws Exception {
        Phone.menu("банкомат");
        CashOperationScreen cash = Phone.await(CashOperationScreen.class);
        Phone.pick(cash.cardAccountField, "Карта");
        Phone.pick(cash.cashAccountField, "Доллары");
        // The currency field follows the chosen cash account without any input, so the test polls
        // instead of reading it at once.
        Phone.waitUntil("the currency follows the cash account", () -> "USD".equals(cash.currencyField.getText()));
        Phone.type(cash, "сумма:", "100");
        // Counts are taken just before sending, so the assertions check the difference and not
        // absolute totals.
        int history = Phone.book().getHistory().size();
        int accepted = Phone.server.acceptedCount("111");
        Phone.soft("Отправить");
        Phone.closeAlert("Данные успешно отправлены.");
        assertEquals(accepted + 2, Phone.server.acceptedCount("111"));
        assertEquals(history + 2, Phone.book().getHistory().size());
        // The history is read by position: index 0 is the income into the cash account and index 1
        // is the expense from the card. If the order entries are added in changes, these indexes
        // must change with it.
        Effect income = entry(Phone.book().getHistory(), 0);
        Effect expense = entry(Phone.book().getHistory(), 1);
        // The type and account ids follow the picks above. 13 is the Доллары account here and in
        // the exchange test, where 12 is Кошелек.
        assertEquals(3, expense.getType());
        assertEquals(10, expense.getAccountId());
        assertEquals(2, income.getType());
        assertEquals(13, income.getAccountId());
        assertEquals(2, expense.getCurrencyId());
        assertEquals(100f, income.getAmount(), 0f);

        // The form still holds its values after sending, so postponing it at once gives a second
        // pair of entries, this time in the unsent list.
        int unsent = Phone.book().getUnsent().size();
        Phone.soft("Отложить");
        Phone.closeAlert("Данные отложены.");
        assertEquals(unsent + 2, Phone.book().getUnsent().size());
    }

    @Test
    public void exchangeSendsTheGivenAndTheReceivedCash() throws Exception {
        Phone.menu("обмен валюты");
        ExchangeScreen exchange = Phone.await(ExchangeScreen.class);
        Phone.pick(exchange.givenCash, "Кошелек");
        Phone.pick(exchange.receivedCash, "Доллары");
        Phone.type(exchange, "сдаваемая сумма:", "900");
        Phone.type(exchange, "полученная сумма:", "10");
        assertEquals("RUB", exchange.givenCurrency.getText());
        assertEquals("USD", exchange.receivedCurrency.getText());
        int history = Phone.book().getHistory().size();
        Phone.soft("Отправить");
        Phone.closeAlert("Данные успешно отправлены.");
        assertEquals(history + 2, Phone.book().getHistory().size());
        Effect received = entry(Phone.book().getHistory(), 0);
        Effect given = entry(Phone.book().getHistory(), 1);
        assertEquals(12, given.getAccountId());
        assertEquals(900f, given.getAmount(), 0f);
        assertEquals(3, given.getType());
        assertEquals(13, received.getAccountId());
        assertEquals(10f, received.getAmount(), 0f);
        assertEquals(2, received.getType());

        int unsent = Phone.book().getUnsent().size();
        Phone.soft("Отложить");
        Phone.closeAlert("Данные отложены.");
        assertEquals(unsent + 2, Phone.book().getUnsent().size());
    }

    /**
     * History elements are EntryModel, and getData gives the Effect whose fields the tests check.
     */
    private static Effect entry(BookmarkList list, int index) {
        return ((EntryModel) list.elementAt(index)).getData();
    }
}
