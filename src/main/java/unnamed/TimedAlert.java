package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Экран уведомления с командой по умолчанию.
 * При вызове {@link #addCommand addCommand} команда по умолчанию 
 * заменяется новой командой. При удалении последней команды снова 
 * добавляется команда по умолчанию. 
 * По умолчанию обработчиком команд является сам экран: при 
 * выполнении команды он возвращает предыдущий экран. 
 * Внешний обработчик назначается вызовом 
 * {@link #setCommandListener setCommandListener()}.
 * Если задан таймаут, по его истечении экран закрывается сам.
 * @see TickThread
 */
public class TimedAlert extends Screen implements CommandListener {
  
  /**
   * Команда по умолчанию, закрывающая экран.
   */
  public static final Command defaultCommand = Commands.okCommand; 
  
  /**
   * Длительность показа в мс до автоматического закрытия.
   * Значение Alert.FOREVER отключает таймаут (по умолчанию).
   */
  private int timeoutMs = Alert.FOREVER; 
  
  /**
   * Время показа экрана в мс.
   */
  private long shownAt;

  /**
   * Надпись.
   */
  private AlertItem contentItem;
  
  /**
   * Индикатор прогресса.
   */
  private Gauge gauge;
  
  /**
   * Предыдущий экран.
   */
  protected Displayable previous;  
  
  /**
   * Количество команд экрана.
   */
  private int commandCount;

  /**
   * Конструктор нового уведомления.
   * Если надпись и пиктограмма обе равны <code>null</code>, 
   * содержимое не создается.
   * @param title заголовок
   * @param note надпись
   * @param image пиктограмма
   * @param alertType тип (не используется)
   * @param theme стиль
   */
  public TimedAlert(
      String title, 
      String note, 
      Image image, 
      AlertType alertType,
      Theme theme
    ) {
    // Content is created only when a note or an image is given, so an alert with neither has an
    // empty item list and contentItem stays null.
    super(title, theme, true);
    if (note != null || image != null) {
      setContent(note, image, null); 
    }
//    Подключаем команду по умолчанию и обработчик команд.
    // The superclass adds it, so the default command is not counted as an own command.
    super.addCommand(defaultCommand);
    // Calls the superclass directly so the screen itself becomes the default handler; the override
    // treats null the same way.
    super.setCommandListener(this);
  }
  
  /**
   * Добавление команды.
   * Команда по умолчанию удаляется.
   * @param command команда
   */
  public void addCommand(Command command) {
    // Removing the default command first means the first added command replaces it instead of
    // sitting beside it.
    super.removeCommand(defaultCommand);
    super.addCommand(command);
    // commandCount counts only commands added through this method, so the default command is never
    // counted.
    commandCount++;
//    Если команд больше одной, автоматическое закрытие отключается.
    if (commandCount > 1) {
      // With two or more commands the user must choose one, so auto-close is turned off; a later
      // setTimeout call can turn it back on.
      timeoutMs = Alert.FOREVER;  
    }
  }
  
  /**
   * Удаление команды.
   * Если команд не осталось, возвращается команда по умолчанию.
   * @param command команда
   */
  public void removeCommand(Command command) {
    // The counter is decremented even if the command was never added, so a stray removal can make
    // it negative and the default command is then not restored.
    super.removeCommand(command);
    commandCount--;
    if (commandCount == 0) {
      // When the count reaches exactly zero the default command is restored, so the alert always
      // keeps a way to close it.
      super.addCommand(defaultCommand);   
    }
  }

  /**
   * Установка внешнего обработчика событий экрана.
   * При <code>null</code> обработчиком становится сам экран.
   * @param listener внешний обработчик событий экрана
   */
  public void setCommandListener(CommandListener listener) {
    // Passing null restores self-handling, which returns to the previous screen.
    if (listener == null) {
      super.setCommandListener(this);
    } else {
      super.setCommandListener(listener);
    }
  }
  
  /**
   * Устанавливает содержимое. 
   * @param note текст, отображаемый на экране
   * @param image изображение
   * @param theme стиль
   */
  private void setContent(String note, Image image, Theme theme) {
    if (theme == null) {
      // With no theme the default theme is used; the constructor always passes null here.
      contentItem = new AlertItem(note, image, AppController.TEXT_STYLE); 
    } else {
      contentItem = new AlertItem(note, image, theme);  
    }
    contentItem.layoutFlags = 0;
    // The content item goes into the item list before any gauge, so it is drawn above the gauge.
    items.add(contentItem);
  }

  /**
   * Устанавливает таймаут для автоматического закрытия.
   * НЕ БЛОКИРУЕТСЯ.
   * Значение Alert.FOREVER снимает таймаут. 
   * @param timeoutMs таймаут в мс
   */
  public void setTimeout(int timeoutMs) {
    this.timeoutMs = timeoutMs;
  }
  
  /**
   * Устанавливает {@link #gauge индикатор прогресса}.
   * НЕ БЛОКИРУЕТСЯ.
   * @param gauge индикатор прогресса
   */
  public void setGauge(Gauge gauge) {
    setGauge(gauge, null);
  }

  /**
   * Устанавливает {@link #gauge индикатор прогресса} c определением 
   * отдельного стиля.
   * НЕ БЛОКИРУЕТСЯ.
   * @param gauge индикатор прогресса
   * @param theme стиль индикатора
   */
  public void setGauge(Gauge gauge, Theme theme) {
    if (this.gauge != null) {
      // The old gauge is removed first so that repeated calls never leave two gauges in the list.
      items.remove(this.gauge); 
    }
    this.gauge = gauge;
    if (this.gauge != null) {
      if (theme != null) {
        // The theme is applied only when one is given; otherwise the gauge keeps its own style.
        gauge.setStyle(theme); 
      }
      items.add(this.gauge);    
    }
  }

  /**
   * Возвращает тип экрана.
   * НЕ БЛОКИРУЕТСЯ.
   */
  protected String getKind() {
    return "alert";
  }
  
  /**
   * Обновляет элементы экрана и закрывает его по истечении таймаута.
   * НЕ БЛОКИРУЕТСЯ.
   * @param time текущее время в мс
   * @param bounds границы перерисовки экрана
   */
  public void update(long time, BoundsTracker bounds) {
    super.update(time, bounds);
    if (contentItem != null) {
      contentItem.update(time, bounds);
    }
    if (gauge != null) {
      gauge.update(time, bounds);
    }
    // shownAt is set in showNotify, so the timeout counts from the latest showing. Example:
    // timeoutMs 3000 and shownAt 10000 close the alert on the first tick after 13000.
    if (timeoutMs != Alert.FOREVER && time - shownAt > timeoutMs) {
//    Автоматическое закрытие экрана вызовом обработчика команды.
      commandAction(defaultCommand, this); 
    }
  }

  /**
   * Выполняет команду: возвращает предыдущий экран.
   * НЕ БЛОКИРУЕТСЯ.
   * @param command команда
   * @param displayable экран
   */
  public void commandAction(Command command, Displayable displayable) {
    // previous is cleared before the switch, so repeated timeout ticks or a second command do
    // nothing.
    if (previous == null) { 
      return;
    }
    Displayable target = previous; 
    previous = null;
    AppController.show(AppController.display, target);
  }
  
  /**
   * Запоминает время показа и предыдущий экран.
   */
  @Override
  public void showNotify() {
    shownAt = System.currentTimeMillis();
    // An already stored previous screen is kept, so showing the alert again never records the
    // alert itself or a later screen.
    if (previous == null)  {
      Displayable current = AppController.display.getCurrent();
      // null is skipped so that closing does not switch to a missing screen.
      if (current != this && current != null) {
        previous = current; 
      }
    }
    super.showNotify();
  }

  /**
   * Замена стиля экрана.
   * @param theme новый стиль
   */
  public void setStyle(Theme theme) {
    super.setStyle(theme);
  }
  
}
