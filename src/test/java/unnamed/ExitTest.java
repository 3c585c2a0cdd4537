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
        assertEquals(1, Phone.server.acceptedCount("111"));

        Phone.menu("выход");
        Phone.waitUntil("the MIDlet has ended", () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof ru.pribero.mobile.midlets.DEMidlet));
        // The host then interrupts the MIDlet's threads. Its class loader marks them for that; the
        // harness loads the MIDlet with the system class loader, so the test interrupts the loader.
        int interrupted = 0;
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().equals(HttpLoader.class.getName()) && frame.getMethodName().equals("run")) {
                    t.getKey().interrupt();
                    interrupted++;
                }
            }
        }
        assertEquals(1, interrupted);
        Thread.sleep(1000);
        assertEquals("the operation is not sent again", 1, Phone.server.acceptedCount("111"));
    }
}
