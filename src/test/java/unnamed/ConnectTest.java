package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Connecting a book from the add-book form. */
public class ConnectTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void rightIdAndPasswordConnectTheBook() throws Exception {
        Phone.connect("111", "abc");
        assertEquals("111", Context.getInstance().getBookNames()[0]);
        assertEquals("operation", Context.getInstance().getCurrentScreen());
        RecordStore books = RecordStore.openRecordStore("gb.books", false);
        assertEquals(1, books.getNumRecords());
        books.closeRecordStore();
    }

    @Test
    public void emptyOrShortFieldsAndWrongPasswordShowTheirAlerts() throws Exception {
        AddAccountScreen form = openForm();
        Phone.type(form, "id тетради:", "");
        Phone.type(form, "пароль:", "");
        Phone.soft("Добавить");
        Phone.closeAlert("Надо заполнить все поля.");
        Phone.type(form, "id тетради:", "2");
        Phone.type(form, "пароль:", "def");
        Phone.soft("Добавить");
        Phone.closeAlert("Надо заполнить все поля.");
        Phone.type(form, "id тетради:", "222");
        Phone.type(form, "пароль:", "wrong");
        Phone.soft("Добавить");
        Phone.closeAlert("Проверьте логин и пароли и попробуйте еще раз.");
        assertTrue(Phone.showing(form));
    }

    @Test
    public void failedConnectionShowsTheServerErrorAndCancelReturnsToTheForm() throws Exception {
        AddAccountScreen form = openForm();
        Phone.type(form, "id тетради:", "222");
        Phone.type(form, "пароль:", "def");
        String server = System.getProperty("de.server");
        try (ServerSocket silent = new ServerSocket(0)) {
            // nothing listens here any more: the connection fails
            System.setProperty("de.server", "http://127.0.0.1:1");
            Phone.soft("Добавить");
            Phone.closeAlert("При работе с сервером произошда ошибка. Попробуйте позже.");
            Phone.waitUntil("back on the form", () -> Phone.showing(form));

            // a server that takes the request and never answers: the wait alert stays until cancelled
            System.setProperty("de.server", "http://127.0.0.1:" + silent.getLocalPort());
            Phone.soft("Добавить");
            try (Socket request = silent.accept()) {
                Phone.waitUntil("the wait alert", () -> "Соединяюсь с сервером. Подождите.".equals(Phone.alertText()));
                assertTrue(((TimedAlert) Phone.current()).items.get(1) instanceof Gauge);
                Phone.soft("Отменить");
                Phone.waitUntil("back on the form", () -> Phone.showing(form));
            }
        } finally {
            System.setProperty("de.server", server);
        }
    }

    private static AddAccountScreen openForm() throws Exception {
        if (Phone.current() instanceof OperationScreen) {
            Phone.soft("Меню");
        }
        if (Phone.current() instanceof MainMenu) {
            Phone.menu("подключить терадь");
        }
        return Phone.await(AddAccountScreen.class);
    }
}
