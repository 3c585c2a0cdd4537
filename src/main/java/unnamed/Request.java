package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * HTTP-запрос: параметры для отправки и полученный результат.
 * Один экземпляр принадлежит {@link HttpLoader} и служит ему монитором.
 */
public class Request {

    /**
     * Адрес.
     */
    private String url;

    /**
     * Тело запроса.
     */
    private String body;

    /**
     * Получатель результата.
     */
    private Params callback;

    /**
     * Заголовки запроса, пары {имя, значение}.
     */
    private final Vector requestHeaders = new Vector();

    /**
     * Позиция чтения заголовков запроса.
     */
    private int requestCursor;

    /**
     * Имена заголовков ответа, которые надо сохранить.
     */
    private final Vector responseHeaders = new Vector();

    /**
     * Позиция чтения имен заголовков ответа.
     */
    private int responseCursor;

    /**
     * Сохраненные заголовки ответа.
     */
    private final Hashtable headers = new Hashtable();

    /**
     * Код ответа.
     */
    private int responseCode;

    /**
     * Данные ответа.
     */
    private byte[] responseData = new byte[0];

    /**
     * Очищает параметры и результат перед новым запросом.
     */
    public void reset() {
        // The same instance serves each request in turn, so every parameter and result is cleared.
        url = null;
        body = null;
        callback = null;
        requestHeaders.removeAllElements();
        // Cursors go back to 0 so the next request's headers are read from the start.
        requestCursor = 0;
        responseHeaders.removeAllElements();
        responseCursor = 0;
        // Cleared so headers of the previous response do not show up in this one.
        headers.clear();
        responseCode = 0;
        // Never null, so a 200 without a body fails as an IOException on reading, not as an NPE.
        responseData = new byte[0];
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Params getCallback() {
        return callback;
    }

    public void setCallback(Params callback) {
        this.callback = callback;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Добавляет заголовок запроса.
     */
    public void addRequestHeader(String name, String value) {
        // Pairs are kept in insertion order; the same name may be added more than once and each
        // pair is returned.
        requestHeaders.addElement(new String[] { name, value });
    }

    /**
     * @return следующий заголовок запроса {имя, значение} или null в конце
     */
    public String[] nextRequestHeader() {
        if (requestCursor < requestHeaders.size()) {
            // Each call advances the cursor, so the list is read once until reset.
            return (String[]) requestHeaders.elementAt(requestCursor++);
        }
        return null;
    }

    /**
     * Добавляет имя заголовка ответа, который надо сохранить.
     */
    public void addResponseHeader(String name) {
        responseHeaders.addElement(name);
    }

    /**
     * @return следующее имя заголовка ответа или null в конце
     */
    public String nextResponseHeader() {
        if (responseCursor < responseHeaders.size()) {
            return (String) responseHeaders.elementAt(responseCursor++);
        }
        return null;
    }

    /**
     * Сохраняет заголовок ответа; отсутствующий (null) пропускается.
     */
    public void storeHeader(String name, String value) {
        if (name != null && value != null) {
            // Hashtable rejects null keys and values, hence the check; a repeated name overwrites
            // the earlier value.
            headers.put(name, value);
        }
    }

    /**
     * @return сохраненные заголовки ответа, никогда не null
     */
    public Hashtable getHeaders() {
        return headers;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }
}
