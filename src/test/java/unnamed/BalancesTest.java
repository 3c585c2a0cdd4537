/*
 * Tests the balances screen for book 111 after operations are sent, and the update prompt and
 * error path that the balance request can lead to. The UI is driven through the Phone helpers by
 * the labels shown on screen.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The balances: the base balances with the sent operations applied. */
public class BalancesTest {
    /**
     * Runs once for both tests, so they share the book and whatever operations and server state
     * each one leaves behind.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.useBook("111", "abc");
        Phone.server.markPaid("111");
    }

    @Test
    public void sentExpenseAndForeignIncomeChangeTheBalance() throws Exception {
        OperationScreen op = Phone.operation();
        Phone.pick(op.accountField, "Кошелек");
        Phone.type(op, "сумма:", "50");
        Phone.soft("Отправить");
        Phone.closeAlert("Данные успешно отправлены.");
        Phone.choose(op.typeChoice, "доход");
        Phone.choose(op.currencyChoice, "USD");
        Phone.type(op, "сумма:", "10");
        Phone.soft("Отправить");
        Phone.closeAlert("Данные успешно отправлены.");

        Phone.menu("баланс");
        BalancesScreen balances = Phone.await(BalancesScreen.class);
        assertTrue(balances.getTitle().equals("балансы для 111"));
        // 2000 RUB - 50 RUB + 10 USD at 90 RUB each (stubs/books.txt)
        assertTrue(lines(balances).contains("Кошелек = 2850.0 RUB"));
        // Карта and Доллары keep their base balances, so the two sent operations changed only
        // Кошелек.
        assertTrue(lines(balances).contains("Карта = 15000.0 RUB"));
        assertTrue(lines(balances).contains("Доллары = 100.0 USD"));
    }

    @Test
    public void changedBookAsksForAnUpdateAndWrongPasswordFails() throws Exception {
        // Makes the book on the server newer than the copy on the phone, so asking for balances
        // first brings the update alert. After "обновить тетрадь" the same menu item opens the
        // balances.
        Phone.server.touch("111");
        Phone.menu("баланс");
        Phone.closeAlert("Необходимо обновит мета данные тетради.");
        Phone.menu("обновить тетрадь");
        Phone.await(OperationScreen.class);
        Phone.menu("баланс");
        Phone.await(BalancesScreen.class);

        // The real password is restored in finally, so a failed assertion does not leave the book
        // unable to reach the server for later tests.
        String password = Phone.book().getPassword();
        Phone.book().setPassword("wrong");
        try {
            Phone.menu("баланс");
            Phone.closeAlert("При работе с сервером произошда ошибка. Попробуйте позже.");
            Phone.await(MainMenu.class);
        } finally {
            Phone.book().setPassword(password);
        }
    }

    /**
     * Joins the item texts with no separator, so contains checks for a substring of the joined
     * text. Every item must be a WrappedText, or the cast throws.
     */
    private static String lines(ItemForm form) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            all.append(((WrappedText) form.getItem(i)).getText());
        }
        return all.toString();
    }
}
