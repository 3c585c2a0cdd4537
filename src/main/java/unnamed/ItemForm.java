package unnamed;

/**
 * Форма со списком дочерних элементов.
 */
public class ItemForm extends Screen {

  public ItemForm(String title) {
    this(title, null, null); 
  }
  
  public ItemForm(String title, Theme theme) {
    this(title, null, theme);
  }

  /**
   * Создает форму с заданными дочерними элементами.
   * @param title заголовок
   * @param items дочерние элементы
   * @param theme стиль
   */
  public ItemForm(String title, Container[] items, Theme theme) {
    super(title, theme, true);
    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        Container item = items[i];
        this.items.add(item);
      }
    }
  }

  /**
   * Добавление произвольного дочернего элемента в контейнер.
   * @param item дочерний элемент
   */
  public int add(Container item) {
    return add(item, null);
  }

  /**
   * Добавление дочернего элемента в контейнер c определением 
   * отдельного стиля.
   * @param item дочерний элемент
   * @param theme стиль дочернего элемента
   * @return номер дочернего элемента
   */
  public int add(Container item, Theme theme) {
    // The owner is set before adding so the child can reach this form; insert does not set it and
    // does not repaint.
    item.owner = this;
    items.add(item);
    if (theme != null) {
      item.setStyle(theme);
    }
    if (isShown()) {
      repaint();
    }
    // The returned index holds only if nothing is inserted before this item later.
    return items.size() - 1;
  }

  /**
   * Добавляет текстовую строку заданным стилем.
   * @param note текст
   * @param theme стиль текста
   * @return индекс в списке
   */
  public int addTextItem(String note, Theme theme) {
    return add(new WrappedText(null, note, theme), null);
  }

  /**
   * Вставляет элемент.
   * @param index позиция вставки
   * @param item вставляемый элемент
   */
  public void insert(int index, Container item) {
    // An index equal to the size appends, so insert can also add at the end.
    if (index == items.size()) {
      items.add(item);
    } else {
      items.insert(index, item);
    }
  }
  
  /**
   * Удаляет дочерний элемент по индексу.
   * @param index порядковый номер дочернего элемента
   */
  public void removeAt(int index) {
    items.removeAt(index);
    if (isShown()) {
      repaint();
    }
  }

  /**
   * Удаляет все элементы списка.
   */
  public void clear() {
    items.clear();
    if (isShown()) {
      repaint();
    }
  }
  
  /**
   * Возвращает дочерний элемент.
   * НЕ БЛОКИРУЕТСЯ. 
   * @param index порядковый номер дочернего элемента
   * @return дочерний элемент
   */
  public Container getItem(int index) {
    return items.get(index); 
  }

  /**
   * Возвращает количество дочерних элементов.
   * НЕ БЛОКИРУЕТСЯ. 
   * @return количество дочерних элементов.
   */
  public int size() {
    return items.size();
  }
  
  /**
   * Возвращает тип экрана.
   * НЕ БЛОКИРУЕТСЯ.
   */
  protected String getKind() {
    return "form";
  }

}
