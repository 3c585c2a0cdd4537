package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** "выход" ends the MIDlet, and nothing more reaches the server after it. */
public class ExitTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void exitSendsNothingMore() throws Exception {
        Phone.useBook("111", "abc");
        OperationScreen op = Phone.await(OperationScreen.class);
        Phone.type(op, "сумма:", "50");
        Phone.server.markPaid("111");
        Phone.soft("Отправить");
        Phone.closeAlert("Данные успешно отправлены.");
        // Exactly one accepted operation is the baseline for the final check.
        assertEquals(1, Phone.server.acceptedCount("111"));

        Phone.menu("выход");
        // First the MIDlet must end, and then no thread may still be inside HttpLoader.run.
        Phone.waitUntil("the MIDlet has ended", () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof ru.pribero.mobile.midlets.DEMidlet));
        // "выход" stops the loader: no thread is left that could send the last request again.
        Phone.waitUntil("the loader has ended", () -> Thread.getAllStackTraces().values().stream().noneMatch(frames ->
                java.util.Arrays.stream(frames).anyMatch(f -> f.getClassName().equals(HttpLoader.class.getName()) && f.getMethodName().equals("run"))));
        // The pause gives any leftover send time to reach the server before the count is checked
        // again.
        Thread.sleep(1000);
        assertEquals("the operation is not sent again", 1, Phone.server.acceptedCount("111"));
    }
}
