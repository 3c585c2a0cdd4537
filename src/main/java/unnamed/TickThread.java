package unnamed;

/**
 * Управляет временем.
 * Текущий экран и подписанные элементы периодически получают 
 * вызов обновления. 
 */
public class TickThread extends Thread {
  
  /**
   * Признак того, что текущий экран нужно сбросить, когда он 
   * перестанет отображаться.
   */
  protected static boolean reloadPending = false;
  
  /**
   * Шаг по умолчанию в мс, на который обновляется состояние. 
   */
  private static final long DEFAULT_TICK_MS = 100L;
  
  /**
   * Время в мс после активации экрана, в течение которого он 
   * обновляется.
   */
  private static final long ACTIVE_MS = 3 * 60 * 1000L;
  
  /**
   * Шаг в мс, если экран не отображается. 
   */
  private static final long IDLE_TICK_MS = 300L;
  
  /**
   * Список слушателей.
   */
  private static ListenerList listeners;
  
  
  /**
   * Фоновая работа.
   * Бесконечный цикл, вызывающий 
   * {@link Screen#update метод обновления} текущего экрана 
   * и подписанных элементов с паузой между вызовами.
   */
  public void run() {
    // The first sleep uses the short step, and the loop returns to it whenever there was something
    // to redraw.
    long time = DEFAULT_TICK_MS;
    BoundsTracker bounds = new BoundsTracker();
    Object[] listenerList;
    while(true) {
      try {
        Thread.sleep(time);
        Screen screen;
        // The field is read once into a local variable so that it cannot change between the null
        // check and later use.
        if ((screen = AppController.currentScreen) != null && screen.isShown()) {
          long c = System.currentTimeMillis();
          // A screen is updated only for three minutes after it is activated; after that the
          // thread stays at its current step.
          if (c - screen.activatedAt < ACTIVE_MS) {
            screen.update(c, bounds);
//            Вызываем обновление всех подписанных на таймер элементов.
            if (listeners != null) {
              // A snapshot array is used so listeners can subscribe or unsubscribe during the
              // loop.
              listenerList = listeners.toArray();
              for (int i = 0; i < listenerList.length; i++) {
                Container listener = 
                  (Container)listenerList[i]; 
                // The first null entry ends the pass, so any entries after it are not updated.
                if (listener == null) {
                  break;
                }
                listener.update(c, bounds);  
              }
            }
            // The redraw area is passed on only when an update widened it, then reset for the next
            // tick.
            if (bounds.isDirty()) {
              screen.setDirtyRegion(
                  bounds.getX(), 
                  bounds.getY(), 
                  bounds.getWidth(),
                  bounds.getHeight()
                );
              bounds.reset();
              time = DEFAULT_TICK_MS;
            }
          }
          // While a reload is pending, the current screen is released once it is no longer on the
          // display, and is then cleared in the idle branch.
          if (reloadPending && AppController.display.getCurrent() != screen) {
            AppController.currentScreen = null;
          }
        } else { 
          if (reloadPending) {
            AppController.currentScreen = null;  
            reloadPending = false;  
          }
          // With nothing shown, the thread polls at the slower step.
          time = IDLE_TICK_MS;
        }
      } catch (InterruptedException e) {
      } catch (Throwable t) {
      }
    }
  }
  
  /**
   * Добавляет слушателя таймера.
   * @param listener слушатель таймера.
   */
  public static void addListener(Container listener) {
    if (listeners == null) {
      listeners = new ListenerList();
    }
    // Duplicates are ignored, so each listener gets one update per tick.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }
  
  /**
   * Удаляет слушателя таймера.
   * @param listener слушатель таймера.
   */
  public static void removeListener(Container listener) {
    if (listeners != null) {
      listeners.remove(listener);
    }
  }
  
}
