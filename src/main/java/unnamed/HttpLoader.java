package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Класс отправки HTTP-запросов на заданный адрес.
 * Этот класс работает в одном экземпляре и получает все запросы.
 * Запросы отсылаются методом {@link #send}, результат передается 
 * получателю, заданному в параметрах запроса. 
 */
public class HttpLoader implements Runnable, CommandListener {
  
  /**
   * Синглтон.
   */
  private static final HttpLoader instance = new HttpLoader();
  
  /**
   * Запрос на загрузку, совмещающий в себе объект для заполнения 
   * параметрами запроса и объект, содержащий результат.
   */
  private final Request request = new Request();
  
  /**
   * Поток запущен.
   */
  private Boolean started = new Boolean(false);
  
  /**
   * Остановлено выполнение.
   */
  private boolean stopped = false;

  /**
   * Запрос передан потоку и еще не взят им.
   */
  private boolean pending = false;

  /**
   * Сообщение об ожидании.
   */
  private final TimedAlert waitAlert;
  
  /**
   * Индикатор прогресса. 
   */
  private final Gauge gauge;
  
  /**
   * Отображение.
   */
  private Display display;
  
  /**
   * Соединение.
   */
  private HttpConnection connection;

  /**
   * Поток для отсылаемых данных.
   */
  private OutputStream output;

  /**
   * Входящий поток.
   */
  private InputStream input;  

  /**
   * Обработка запроса завершена.
   */
  private boolean finished = false;
  
  /**
   * Отменено пользователем.
   */
  private boolean aborted = false;
  
  /**
   * Команда отмены исполнения.
   */
  private final Command cancelCommand = new Command("Отменить", Command.EXIT, 1); 
      
  /**
   * Конструктор инициализирует загрузчик и экран ожидания.
   */
  private HttpLoader() {

    // Сообщаем пользователю, что работа идет.
    waitAlert = new TimedAlert(
        "Сетевое соединение",
        "Соединяюсь с сервером. Подождите.",
        null,
        AlertType.INFO,
        AppController.INFO_STYLE
    );
    // With no timeout the wait screen stays until the request ends.
    waitAlert.setTimeout(Alert.FOREVER);
    // Removing the default command and adding cancel leaves a single command, cancel.
    waitAlert.removeCommand(TimedAlert.defaultCommand);  
    waitAlert.addCommand(cancelCommand);
    gauge = new Gauge(null, false, 100, 0);
    waitAlert.setGauge(gauge);
    // The loader handles commands itself, so cancel closes the connection instead of returning to
    // the previous screen.
    waitAlert.setCommandListener(this);    
    
  }
  
  /**
   * @return единственный экземпляр загрузчика
   */
  public static HttpLoader getInstance() {
    return instance;
  }
  
  /**
   * Обрабатывает команду отмены: закрывает соединение.
   * @param command команда
   * @param displayable экран
   */
  public void commandAction(Command command, Displayable displayable) {
    if (displayable != waitAlert) {
      return;
    }
    // finished stops a cancel from acting after the request has already completed.
    if (command == cancelCommand && !finished) {
      finished = true;
      aborted = true;
//      Закрываем соединение.
      if (input != null) {
        try {
          // The streams are closed from the UI thread so that a blocked read or write in run fails
          // and the loop exits.
          input.close();
        } catch (IOException e) {
        }
      }
      if (output != null) {
        try {
          output.close();
        } catch (IOException e) {
        }
      }
      if (connection != null) {
        try {
          connection.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * Цикл обработки запросов.
   */
  public void run() {
    // Код блокируется, пока не получит запрос.
    while (!stopped) {
      synchronized(request) {
        try {
          // The thread waits here holding the request monitor, so send blocks until the request in
          // progress has finished. A request sent before the thread got here is taken at once.
          if (!pending) {
            request.wait();
          }
        } catch (InterruptedException e) {
          // The host interrupts the MIDlet's threads once it has ended; the old request is not
          // sent again.
          break;
        }
        // stop sets the flag and wakes the thread; the loop exits without sending anything.
        if (stopped) {
          break;
        }
        pending = false;
        finished = false;
        int step = 0;
        try {
          gauge.setValue(step += 10);
          connection = (HttpConnection) Connector.open(
              target(request.getUrl()), 
              Connector.READ_WRITE, 
              true
            );
          connection.setRequestMethod("POST");
          connection.setRequestProperty(
              "User-Agent",
              "Mozilla/4.0"
            );
          connection.setRequestProperty(
              "Content-Type", 
              "application/x-www-form-urlencoded"
            );
          String[] header;
          for (; (header = request.nextRequestHeader()) != null; ) {
            connection.setRequestProperty(header[0], header[1]);
          }
          // The length is the count of the bytes sent below.
          connection.setRequestProperty(
              "Content-Length", 
              Integer.toString(
                  request.getBody().getBytes().length
                )
            );
//          Отсылаем данные.
          output = connection.openOutputStream();
          output.write(request.getBody().getBytes());
          output.close();
          // Cleared so that the finally block and cancel do not close it twice.
          output = null;
          gauge.setValue(step += 10);
          // Принимаем код ответа
          int code = connection.getResponseCode();
          gauge.setValue(step += 10);
          request.setResponseCode(code);
//          Если ответ удачный.
          if (code == HttpConnection.HTTP_OK) { 
            // Принимаем значения заявленных заголовков.
            String name;
            // Only the header names asked for in send are stored.
            for(; (name = request.nextResponseHeader()) != null; )  {
              request.storeHeader(name, connection.getHeaderField(name));
            }
            gauge.setValue(step += 10);
            input = connection.openInputStream();
            // Принимаем длину ответа.
            // -1: the length is not known (a chunked answer), and the body is read to its end.
            int length = (int)connection.getLength(); 
            if (length != 0) {
              int result = 0;
              int len = 0;
              ByteArrayOutputStream received = new ByteArrayOutputStream();
              // The buffer is at most 1 KB and never larger than the response.
              byte[] buffer = new byte[length > 0 ? Math.min(length, 1024) : 1024];
              // Example: length 600 gives segment 100, one gauge step per 100 bytes.
              int segment = length / 6;
              int base = step;
              while (
                    len != length && 
                    result != -1  &&
                    !aborted
                ) {
                result = input.read(
                    buffer, 
                    0, 
                    length > 0 ? Math.min(buffer.length, length - len) : buffer.length
                  ); 
                if (result == -1) {
                  break;
                }
                received.write(buffer, 0, result);
                len += result;
//          Для визуализации генерируем шаги.
                if (
                      len <= segment &&
                      step == base
                    ) {
                  // Each branch adds at most one step per read, and the step check stops a band
                  // from being counted twice; a large read can skip bands.
                  gauge.setValue(step += 10);
                } else if (
                      segment < len &&
                      len <= segment * 2 &&
                      step == base + 10
                    ) {
                  gauge.setValue(step += 10); 
                } else if (
                      segment * 2 < len &&
                      len <= segment * 3 &&
                      step == base + 20
                    ) {
                  gauge.setValue(step += 10);  
                } else if (
                      segment * 3 < len && 
                      len <= segment * 4 &&
                      step == base + 30
                    ) {
                  gauge.setValue(step += 10);  
                } else if (
                      segment * 4 < len && 
                      len <= segment * 5 &&
                      step == base + 40
                    ) {
                  gauge.setValue(step += 10);  
                } else if (
                      segment * 5 < len &&
                      len <= segment * 6 &&
                      step == base + 50
                    ) {
                  gauge.setValue(step += 10);  
                }
              }
//              Сохраняем массив полученных данных.
              request.setResponseData(received.toByteArray());
              // After the body is read, the gauge jumps to 80 whatever steps came before.
              gauge.setValue(80);
            }
          } 
        } catch (Exception e) {
          // No answer came whole: code 0, so the receiver shows its server error.
          request.setResponseCode(0);
        } finally {
          if (input != null) {
            try {
              input.close();
            } catch (IOException e) {
            }
            input = null;
          }
          if (output != null) {
            try {
              output.close();
            } catch (IOException e) {
            }
            output = null;
          }
          if (connection != null) {
            try {
              connection.close();
            } catch (IOException e) {
            }
            connection = null;
          }
        }
        // Set even after an error, so a late cancel does nothing; an error without a cancel is
        // delivered with code 0.
        finished = true;
//         Если запрос был отменен пользователем.
        if (aborted) {
          deliverError();
        } else {
          deliverResult();
        }
      }
    }
  }
  
  /**
   * Передача объекта-получателю результата.
   */
  private void deliverResult() {
    request.getCallback().onResponse(request);
  }
  
  /**
   * Передача объекта-получателю результата ошибки.
   */
  private void deliverError() {
    // Response code -1 tells the receiver the request was cancelled.
    request.setResponseCode(-1);
    request.getCallback().onResponse(request);
  }
  
  /**
   * Сборка и отсыл пакета.
   */
  public void send(
      Params listener, 
      String url, 
      String body, 
      String[][] headers,
      String[] responseHeaders
    ) {
    // This blocks while run holds the monitor, meaning while a request is in progress.
    synchronized (request) {
      aborted = false;
      connection = null;
      input = null;
      output = null;
      finished = false;
      gauge.setValue(0);
      // Инициализируем построитель запроса.
      request.reset();
      request.setUrl(url);
      request.setCallback(listener);
      request.setBody(body);
      if (headers != null) {
        for (int i = 0; i < headers.length; i++) {
          request.addRequestHeader(
              headers[i][0], 
              headers[i][1]
            );
        }
      }
      if (responseHeaders != null) {
        for (int i = 0; i < responseHeaders.length; i++) {
          request.addResponseHeader(responseHeaders[i]);
        }
      }
      // display is null until start runs, so start must come first.
      AppController.show(display, waitAlert);
      // Сообщаем потоку, что все готово.
      pending = true;
      request.notify();
    }
  }

  /**
   * Завершение работы.
   */
  public void stop() {
    synchronized (request) {
      stopped = true;
      // A new Boolean object replaces the one start locks on.
      started = new Boolean(false);
      request.notify();
    }
  }
  
  /**
   * Запуск потока. 
   * Если поток уже запущен - ничего не происходит.
   */
  public void start(Display display) {
    this.display = display;
    synchronized (started) {
      // The check runs inside the lock so two calls cannot start two threads.
      if (!started) {
        started = new Boolean(true);
//        Запускаем поток.
        new Thread(this).start();
      }
    }
  }
  
  /**
   * Адрес сервера можно задать свойством de.server, например http://127.0.0.1:18080.
   * @return адрес запроса, направленный на этот сервер, или исходный адрес
   */
  private static String target(String url) {
    String server = System.getProperty("de.server");
    return server == null ? url : server + url.substring(url.indexOf('/', 7));
  }
}
