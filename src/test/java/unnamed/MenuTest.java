/*
 * Tests the main menu. Menu items open screens for the current book, or warn when the book lacks
 * the accounts they need. Switching books retitles the screens, disconnecting removes books down
 * to none, and a restart brings back the books and the saved screen. Books are made current with
 * Phone.useBook, so the last call in each test decides the current book.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu, choosing and disconnecting books, and the restart. */
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void menuItemsOpenTheirScreensOrWarn() throws Exception {
        Phone.useBook("111", "abc");
        Phone.menu("обмен валюты");
        assertEquals("обмен валюты для 111", Phone.await(ExchangeScreen.class).getTitle());
        Phone.menu("банкомат");
        assertEquals("банкомат для 111", Phone.await(CashOperationScreen.class).getTitle());

        Phone.useBook("333", "ghi");
        Phone.menu("банкомат");
        Phone.closeAlert("В тетради нет банковского или наличного счета.");
        Phone.menu("обмен валюты");
        Phone.closeAlert("В тетради нет наличного счета.");
        MainMenu menu = Phone.await(MainMenu.class);
        assertEquals("333", ((WrappedText) Phone.item(menu, "текущая тетрадь:")).getText());
    }

    @Test
    public void choosingAnotherBookSwitchesTheScreensToIt() throws Exception {
        Phone.useBook("222", "def");
        Phone.useBook("111", "abc");
        Phone.menu("выбрать терадь");
        GbChooseScreen choose = Phone.await(GbChooseScreen.class);
        ChoiceGroup list = (ChoiceGroup) choose.getItem(0);
        assertEquals("111", list.getString(list.getSelectedIndex()));
        // Focus is set on the event thread, where the UI runs. Each pass moves down and fires
        // until 222 is selected, and the bound on the item count makes the test fail instead of
        // looping forever.
        Phone.onEventThread(() -> choose.focus(list));
        for (int i = 0; !"222".equals(list.getString(list.getSelectedIndex())); i++) {
            assertTrue("222 is listed", i < list.items.size());
            Phone.key(Canvas.DOWN);
            Phone.key(Canvas.FIRE);
        }
        Phone.soft("Выбрать");
        assertEquals("операция для 222", Phone.await(OperationScreen.class).getTitle());
        assertEquals("222", Phone.book().getId());
        Phone.menu("обмен валюты");
        assertEquals("обмен валюты для 222", Phone.await(ExchangeScreen.class).getTitle());
    }

    @Test
    public void disconnectingRemovesTheBookUntilNoneIsLeft() throws Exception {
        Phone.useBook("222", "def");
        Phone.useBook("111", "abc");
        while (Context.getInstance().getBookNames().length > 1) {
            String gone = Phone.book().getId();
            Phone.menu("отключить тетрадь");
            MainMenu menu = Phone.await(MainMenu.class);
            Phone.waitUntil("another book is current", () -> !gone.equals(Phone.book().getId()));
            assertEquals(Phone.book().getId(), ((WrappedText) Phone.item(menu, "текущая тетрадь:")).getText());
        }
        RecordStore books = RecordStore.openRecordStore("gb.books", false);
        assertEquals(1, books.getNumRecords());
        books.closeRecordStore();
        assertFalse(hasItem(Phone.await(MainMenu.class), "выбрать терадь"));

        Phone.menu("отключить тетрадь");
        Phone.await(AddAccountScreen.class);
        assertEquals(0, Context.getInstance().getBookNames().length);
        assertTrue(Phone.hasSoftKey("выход"));
        assertFalse(Phone.hasSoftKey("Меню"));
    }

    @Test
    public void restartRestoresTheBooksAndTheLastScreen() throws Exception {
        Phone.useBook("222", "def");
        Phone.useBook("111", "abc");
        Phone.restart();
        assertEquals("операция для 111", Phone.await(OperationScreen.class).getTitle());
        assertTrue(java.util.Arrays.asList(Context.getInstance().getBookNames()).containsAll(java.util.Arrays.asList("111", "222")));

        Phone.menu("избранное");
        Phone.await(BookmarksForm.class);
        Phone.restart();
        assertEquals("111", ((WrappedText) Phone.item(Phone.await(MainMenu.class), "текущая тетрадь:")).getText());
    }

    /**
     * Only WrappedText items are compared, so items of other types are skipped.
     */
    private static boolean hasItem(ItemForm form, String text) {
        for (int i = 0; i < form.size(); i++) {
            if (form.getItem(i) instanceof WrappedText && text.equals(((WrappedText) form.getItem(i)).getText())) {
                return true;
            }
        }
        return false;
    }
}
