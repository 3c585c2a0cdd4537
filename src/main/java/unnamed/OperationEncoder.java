package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Кодирует операции для отправки на сервер (поле operations запроса operationsaver).
 */
public class OperationEncoder {

    /**
     * Кодирует операции: int n, затем n блоков {int len; byte[len]}, где блок - запись
     * {@link EffectIO} операции, зашифрованная RC4 паролем; все вместе в строчном hex.
     * @param operations операции ({@link Effect})
     * @param password пароль тетради
     * @return шестнадцатеричная строка
     * @throws IOException ошибка записи
     */
    public static String encode(Vector operations, String password) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count goes first so a reader knows how many length-prefixed blocks follow; an empty
        // vector encodes as the four-byte count 0 alone.
        out.writeInt(operations.size());
        for (int i = 0; i < operations.size(); i++) {
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            EffectIO.write((Effect) operations.elementAt(i), new DataOutputStream(record));
            // Each record is encrypted on its own, so the length written next is that of the
            // encrypted block.
            byte[] block = Codec.crypt(record.toByteArray(), password);
            out.writeInt(block.length);
            out.write(block);
        }
        out.flush();
        return Codec.toHex(bytes.toByteArray());
    }
}
