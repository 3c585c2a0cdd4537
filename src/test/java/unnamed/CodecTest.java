/*
 * Builds a small MenuSource by hand, serializes it and appends one balance record in the layout
 * the decoder expects. It then encrypts the bytes with a password, decrypts them and checks the
 * menu model and balance built from the result. It also checks Codec.md5 against a known hex
 * digest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

/** The book's layout: what the server encrypts, the client decrypts back. */
public class CodecTest {
    @Test
    public void bookDecryptsBackToItsMenuAndBalances() throws Exception {
        Vector expenses = new Vector();
        expenses.addElement(new NodeInfo(100, 0, "Еда", new Vector()));
        Vector priors = new Vector();
        priors.addElement(new ItemRef(1, "RUB"));
        priors.addElement(new ItemRef(2, "USD"));
        Vector details = new Vector();
        details.addElement(new RawItem(new ItemRef(12, "Кошелек"), 2, "Кошелек: в копилку", new ItemRef(1, "RUB"),
                new ItemRef(14, "Копилка"), priors, new Vector()));
        Vector items = new Vector();
        items.addElement(new RawItem(new ItemRef(12, "Кошелек"), 2, "Кошелек", new ItemRef(1, "RUB"), null, priors, details));
        MenuSource menu = new MenuSource(new NodeInfo(1, 3, "Расходы", expenses), new NodeInfo(2, 2, "Доходы", new Vector()),
                new NodeInfo(3, 0, "", new Vector()), items);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Serializer.write(menu, out);
        // After the menu comes the balance list: a count of 1, then one record made of account id,
        // label, float amount and currency name.
        out.writeInt(1);
        out.writeInt(12);
        out.writeUTF("Кошелек");
        out.writeFloat(2000f);
        out.writeUTF("RUB");
        byte[] plain = bytes.toByteArray();
        byte[] sealed = Codec.crypt(plain, "пароль");
        // ISO-8859-1 maps each byte to exactly one char, so this is a byte search: the first 8
        // plain bytes must not appear anywhere in the encrypted output.
        assertFalse(new String(sealed, "ISO-8859-1").contains(new String(plain, "ISO-8859-1").substring(0, 8)));

        Object[] book = Codec.decrypt(sealed, "пароль");
        MenuModel model = new MenuModel((MenuSource) book[0]);
        assertEquals("Еда", ((NodeInfo) model.getExpenseTree().getNodeInfo().getChildren().elementAt(0)).getLabel());
        // Two cashes come from one item with one detail, both for Кошелек. Index 1 is the detail,
        // the only one carrying alias 14.
        assertEquals(2, model.getCashes().length);
        assertEquals(14, model.getCashes()[1].getRaw().getAlias().getId());
        // A cash's keys come from its priors, so index 1 is the second prior, USD.
        assertEquals("USD", model.getCashes()[0].getKeys()[1].getLabel());
        DataRecord balance = (DataRecord) ((Vector) book[1]).elementAt(0);
        assertEquals("Кошелек", balance.getLabel());
        assertEquals(2000f, balance.getWeight(), 0f);
        // The digest is compared as lowercase hex, 32 characters for 16 bytes.
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", Codec.md5("secret"));
    }
}
