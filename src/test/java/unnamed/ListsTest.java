/*
 * Tests the unsent, favourites and history lists for book 111. Entries are made on the operation
 * form and then sent, deleted or taken back to the form through each list's soft keys. Assertions
 * compare counts taken just before each action, because the lists keep entries left by earlier
 * tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/** The unsent, favourites and history lists. */
public class ListsTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.useBook("111", "abc");
        Phone.server.markPaid("111");
    }

    @Test
    public void unsentSendsTheCheckedEntries() throws Exception {
        postpone("10");
        postpone("20");
        Phone.menu("отложенные");
        UnsentScreen unsent = Phone.await(UnsentScreen.class);
        assertEquals(Phone.book().getUnsent().size(), unsent.size());
        assertFalse(Phone.hasSoftKey("Отправить"));
        Phone.soft("Выделить все");
        assertTrue(Phone.hasSoftKey("Удалить"));
        assertFalse("edit takes one entry only", Phone.hasSoftKey("Редактировать"));
        int history = Phone.book().getHistory().size();
        int accepted = Phone.server.acceptedCount("111");
        Phone.soft("Отправить");
        Phone.closeAlert("Данные успешно отправлены.");
        assertEquals(0, Phone.book().getUnsent().size());
        assertEquals(0, unsent.size());
        assertEquals(history + 2, Phone.book().getHistory().size());
        assertEquals(accepted + 2, Phone.server.acceptedCount("111"));
    }

    @Test
    public void unsentEditTakesTheEntryBackIntoTheForm() throws Exception {
        // The form is changed to 44 after postponing 33. Editing the last unsent entry must bring
        // back 33 on the form and in the operation, and take that entry off the unsent list.
        postpone("33");
        OperationScreen op = Phone.await(OperationScreen.class);
        Phone.type(op, "сумма:", "44");
        Phone.menu("отложенные");
        UnsentScreen unsent = Phone.await(UnsentScreen.class);
        // One fewer than now, because editing removes the entry it opens.
        int left = Phone.book().getUnsent().size() - 1;
        Phone.select(unsent.getItem(unsent.size() - 1));
        Phone.soft("Редактировать");
        Phone.await(OperationScreen.class);
        assertEquals("33", op.sumField.getText());
        assertEquals(33f, Phone.book().getOperation().getAmount(), 0f);
        assertEquals(left, Phone.book().getUnsent().size());
    }

    @Test
    public void favouritesDeleteTheCheckedEntry() throws Exception {
        OperationScreen op = Phone.operation();
        int before = Phone.book().getBookmarks().size();
        for (String sum : new String[] {"1", "2"}) {
            Phone.type(op, "сумма:", sum);
            Phone.soft("В избранное");
            Phone.closeAlert("Сохранено в избранное.");
        }
        Phone.menu("избранное");
        BookmarksForm favourites = Phone.await(BookmarksForm.class);
        CheckItem first = (CheckItem) favourites.getItem(before);
        CheckItem second = (CheckItem) favourites.getItem(before + 1);
        Phone.select(first);
        Phone.select(second);
        assertFalse("one entry is checked at a time", first.isChecked());
        Phone.soft("Удалить");
        assertEquals(before + 1, Phone.book().getBookmarks().size());
        assertEquals(1f, ((EntryModel) Phone.book().getBookmarks().lastElement()).getAmount(), 0f);
    }

    @Test
    public void historyEditCopiesTheEntryDatedToday() throws Exception {
        OperationScreen op = Phone.operation();
        Phone.type(op, "сумма:", "55");
        Phone.soft("Отправить");
        Phone.closeAlert("Данные успешно отправлены.");
        Phone.type(op, "сумма:", "56");
        Phone.menu("история");
        HistoryScreen history = Phone.await(HistoryScreen.class);
        Phone.select(history.getItem(0));
        Phone.soft("Редактировать");
        Phone.await(OperationScreen.class);
        assertEquals("55", op.sumField.getText());
        Calendar today = Calendar.getInstance();
        // Expected date has no zero padding, and the month gets one added because Calendar.MONTH
        // counts from 0: day 5 of month 2 gives "5/3/" followed by the year.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR),
                op.dateField.getText());
    }

    /**
     * Fills only the sum on the operation form and postpones it, leaving the other fields as they
     * are.
     */
    private static void postpone(String sum) throws Exception {
        Phone.type(Phone.operation(), "сумма:", sum);
        Phone.soft("Отложить");
        Phone.closeAlert("Данные отложены.");
    }
}
