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
        Container id = Phone.item(form, "id тетради:");
        Phone.onEventThread(() -> form.focus(id));
        // DOWN moves the focus from the id field to the password field, where FIRE opens the
        // editor.
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        javax.microedition.lcdui.TextBox box = Phone.await(javax.microedition.lcdui.TextBox.class);
        box.setString("abc");
        TextField password = (TextField) Phone.item(form, "пароль:");
        // OK is delivered to the field itself, as its editor's soft key would.
        Phone.onEventThread(() -> password.commandAction(Commands.okCommand, box));
        Phone.waitUntil("back on the form", () -> Phone.showing(form));
        // Looks the field up again, so the form's own item is what is checked.
        assertEquals("abc", ((TextField) Phone.item(form, "пароль:")).getText());
    }
}
