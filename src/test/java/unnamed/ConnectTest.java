/*
 * Tests the add-book form: a successful connection, the field and password alerts, a failed or
 * silent server, and an answer of unknown length. The server address comes from the de.server
 * system property. Tests that change it restore it in finally, so later tests reach the usual
 * server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import javax.microedition.rms.RecordStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** Connecting a book from the add-book form. */
public class ConnectTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * A good connection makes 111 the first book name, switches the saved current screen to
     * "operation" and stores exactly one record in gb.books.
     */
    @Test
    public void rightIdAndPasswordConnectTheBook() throws Exception {
        Phone.connect("111", "abc");
        assertEquals("111", Context.getInstance().getBookNames()[0]);
        assertEquals("operation", Context.getInstance().getCurrentScreen());
        RecordStore books = RecordStore.openRecordStore("gb.books", false);
        assertEquals(1, books.getNumRecords());
        books.closeRecordStore();
    }

    /**
     * The second attempt ("2" and "def") brings the same alert as empty fields, so values that
     * short count as not filled in. A wrong password brings its own alert, and the form stays on
     * screen after all three attempts.
     */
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
        // Port 0 lets the system pick a free port. The socket accepts connections but never reads
        // or answers, which keeps the request open.
        try (ServerSocket silent = new ServerSocket(0)) {
            // nothing listens here any more: the connection fails
            System.setProperty("de.server", "http://127.0.0.1:1");
            Phone.soft("Добавить");
            Phone.closeAlert("При работе с сервером произошда ошибка. Попробуйте позже.");
            Phone.waitUntil("back on the form", () -> Phone.showing(form));

            // a server that takes the request and never answers: the wait alert stays until cancelled
            System.setProperty("de.server", "http://127.0.0.1:" + silent.getLocalPort());
            Phone.soft("Добавить");
            // Accepting the connection keeps the request pending while the alert is checked. The
            // socket closes when the block ends, after Cancel.
            try (Socket request = silent.accept()) {
                Phone.waitUntil("the wait alert", () -> "Соединяюсь с сервером. Подождите.".equals(Phone.alertText()));
                // The wait alert shows a Gauge as its second item, under the text.
                assertTrue(((TimedAlert) Phone.current()).items.get(1) instanceof Gauge);
                Phone.soft("Отменить");
                Phone.waitUntil("back on the form", () -> Phone.showing(form));
            }
        } finally {
            System.setProperty("de.server", server);
        }
    }

    @Test
    public void anAnswerOfUnknownLengthIsReadToItsEnd() throws Exception {
        String server = System.getProperty("de.server");
        // passes the stand-in's answers on chunked, with no Content-Length
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Forwards each request to the usual server and copies the last_update header both ways.
        // The body is read whole before it is passed back.
        chunked.createContext("/", exchange -> {
            HttpURLConnection c = (HttpURLConnection) new URL(server + exchange.getRequestURI()).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("last_update", exchange.getRequestHeaders().getFirst("last_update"));
            c.getOutputStream().write(exchange.getRequestBody().readAllBytes());
            byte[] body = c.getInputStream().readAllBytes();
            exchange.getResponseHeaders().set("last_update", c.getHeaderField("last_update"));
            // With HttpServer a response length of 0 means chunked transfer, and close ends the
            // chunked body.
            exchange.sendResponseHeaders(c.getResponseCode(), 0);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        chunked.start();
        try {
            System.setProperty("de.server", "http://127.0.0.1:" + chunked.getAddress().getPort());
            Phone.connect("111", "abc");
        } finally {
            System.setProperty("de.server", server);
            chunked.stop(0);
        }
    }

    /**
     * Reuses the form when it is already showing, so the menu is opened only when needed.
     */
    private static AddAccountScreen openForm() throws Exception {
        if (!(Phone.current() instanceof AddAccountScreen)) {
            Phone.menu("подключить терадь");
        }
        return Phone.await(AddAccountScreen.class);
    }
}
