package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Кодирование для обмена с сервером: тело формы, md5 пароля, шифрование RC4.
 */
public class Codec {

    /**
     * Шестнадцатеричные цифры.
     */
    private static final String HEX = "0123456789abcdef";

    /**
     * Собирает тело формы k=v&k=v. Имена и значения берутся в UTF-8 и кодируются %XX,
     * кроме A-Z a-z 0-9 - _ . ~, так что тело всегда состоит из ASCII.
     * @param pairs пары {имя, значение}
     * @return тело запроса
     */
    public static String buildQuery(String[][] pairs) {
        StringBuffer query = new StringBuffer();
        for (int i = 0; i < pairs.length; i++) {
            // The separator goes only between pairs; an empty array gives "".
            if (i > 0) {
                query.append('&');
            }
            escape(pairs[i][0], query);
            query.append('=');
            escape(pairs[i][1], query);
        }
        return query.toString();
    }

    /**
     * @param s строка
     * @return md5 байтов UTF-8 строки, 32 строчные шестнадцатеричные цифры
     */
    public static String md5(String s) {
        MD5Digest digest = new MD5Digest();
        byte[] data = utf8(s);
        digest.update(data, 0, data.length);
        // 16 bytes for MD5, so 32 hex digits.
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return toHex(hash);
    }

    /**
     * Расшифровывает ответ gbgetter.
     * @param data зашифрованные данные
     * @param password пароль тетради
     * @return {MenuSource, Vector из DataRecord}
     * @throws IOException данные не соответствуют формату
     */
    public static Object[] decrypt(byte[] data, String password) throws IOException {
        // The menu comes first and the records follow in the same stream; the order is fixed.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(crypt(data, password)));
        MenuSource menu = Serializer.read(in);
        return new Object[] { menu, RecordReader.readRecords(in) };
    }

    /**
     * Шифрует или расшифровывает данные RC4 с ключом из байтов UTF-8 пароля.
     * Каждый вызов начинает новый ключевой поток.
     * @param data данные
     * @param password пароль
     * @return результат той же длины
     */
    public static byte[] crypt(byte[] data, String password) {
        RC4Engine engine = new RC4Engine();
        // A new engine per call restarts the key stream, so calling crypt twice with the same
        // password gives the data back.
        engine.init(true, new KeyParameter(utf8(password)));
        byte[] result = new byte[data.length];
        engine.processBytes(data, 0, data.length, result, 0);
        return result;
    }

    /**
     * @param data байты
     * @return строчные шестнадцатеричные цифры, по две на байт
     */
    public static String toHex(byte[] data) {
        StringBuffer hex = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // >> keeps the byte's sign, and & 0x0f keeps only the high four bits: the byte -1
            // (0xFF) gives "ff".
            hex.append(HEX.charAt((data[i] >> 4) & 0x0f));
            hex.append(HEX.charAt(data[i] & 0x0f));
        }
        return hex.toString();
    }

    /**
     * Дописывает строку в кодировке %XX.
     */
    private static void escape(String s, StringBuffer out) {
        byte[] data = utf8(s);
        for (int i = 0; i < data.length; i++) {
            // & 0xff makes the byte 0..255, so b >> 4 indexes 0..15.
            int b = data[i] & 0xff;
            if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '~') {
                out.append((char) b);
            } else {
                out.append('%');
                // Escapes use upper-case hex, unlike toHex: a space gives %20, "é" gives %C3%A9.
                out.append(Character.toUpperCase(HEX.charAt(b >> 4)));
                out.append(Character.toUpperCase(HEX.charAt(b & 0x0f)));
            }
        }
    }

    /**
     * @return байты строки в UTF-8
     */
    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every host this MIDlet runs on has UTF-8; the platform default is a last resort.
            return s.getBytes();
        }
    }
}
