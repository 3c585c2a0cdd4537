package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start with no saved book: the add-book form comes first. */
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void startShowsTheAddBookForm() throws Exception {
        AddAccountScreen form = Phone.await(AddAccountScreen.class);
        assertEquals("добавление тетради", form.getTitle());
        assertTrue(Phone.item(form, "id тетради:") instanceof TextField);
        assertTrue(Phone.item(form, "пароль:") instanceof TextField);
        assertTrue(Phone.hasSoftKey("Добавить"));
        assertTrue(Phone.hasSoftKey("выход"));
        assertFalse("no book yet, so no way back to the menu", Phone.hasSoftKey("Меню"));

        // The arrow keys move the focus from the id field to the password field, where FIRE
        // opens the editor for typing.
        form.focus(Phone.item(form, "id тетради:"));
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        Phone.await(javax.microedition.lcdui.TextBox.class).setString("abc");
        ((TextField) Phone.item(form, "пароль:")).commandAction(Commands.okCommand, Phone.current());
        Phone.waitUntil("back on the form", () -> Phone.showing(form));
        assertEquals("abc", ((TextField) Phone.item(form, "пароль:")).getText());
    }
}
