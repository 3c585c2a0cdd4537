package unnamed;

import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Экранная форма для работы с закладками.
 * На этом экране выводятся все ранее добавленные в хранилище 
 * закладки.
 */
public class BookmarksForm extends ItemForm 
    implements CommandListener, Observer, ChangeListener {
  
  /**
   * Экраны приложения: ключи - наименования экранов,  
   * содержимое - ссылки на них.
   */
  private Hashtable screens;

  /**
   * Отображение.
   */
  private Display display;

  /**
   * Команда перехода в меню.
   */
  public Command menuCommand;

  /**
   * Команда удаления записи.
   */
  public Command deleteCommand;

  /**
   * Команда редактирования записи.
   */
  public Command editCommand;


  /**
   * Конструктор формы для закладок.
   * Создает заголовок и оформление, добавляет команды. 
   * @param screens хэш-массив экранов
   * @param display ссылка на отображение
   */
  public BookmarksForm(Hashtable screens, Display display) {
    // The screen key "navigator" and the key "operation" used below must exist in the screens
    // table, or null is shown.
    super("избранное", AppController.FORM_STYLE);

//    Получение ссылок на экраны и отображение.
    this.screens = screens;
    this.display = display;

//    Команда перехода в меню.
    menuCommand = new Command("Меню", Command.BACK, 1);
    addCommand(menuCommand);

//    Удаление закладки.
    deleteCommand = new Command("Удалить", Command.SCREEN, 3);
    addCommand(deleteCommand);

//    Редактирование и дублирование.
    editCommand = new Command("Редактировать", Command.SCREEN, 4);
    addCommand(editCommand);

//    Обработчик событий.
    setCommandListener(this);
  }

  /**
   * Обработчик команд.
   * @param c событие.
   * @param d экран, на котором произошло событие.
   */
  public void commandAction(Command c, Displayable d) {

//    Если нажата команда "Меню".
    if (this == d && menuCommand == c) {
//    Показываем экран навигации.
      AppController.show(display, (Displayable)screens.get("navigator"));
//    Если нажата команда "Удалить".
    } else if (this == d && deleteCommand == c) {
//    Для всех элементов формы (пунктов списка).
      int total = size();
      // Only the first checked item is deleted; onItemChanged keeps at most one checked anyway.
      for (int i = 0; i < total; i++) {
        if (getItem(i) instanceof CheckItem) {
//    Забираем элемент формы.
          CheckItem item = (CheckItem)getItem(i);
//    Если он отмечен.
          if (item.isChecked()) {
//    Удаляем запись.
            Context.getInstance().getCurrentBook().getBookmarks().removeElement(item.getTag());
//    Выходим из цикла, так как найден отмеченный пункт.
            break;
          }
        }
      }
//    Сохраняем хранилище.
      Context.getInstance().save();
//    Рассылаем сообщение об изменении закладок.
      Context.getInstance().notifyObservers("bookmarks.changed");
//    Если нажата команда "Редактировать".
    } else if (this == d && editCommand == c) {
//    Выбранная запись.
      EntryModel entry = null;
//    Для всех элементов формы (пунктов списка).
      int total = size() - 1;
      // The loop runs backwards, so if several items are checked the last one is copied.
      for (int i = total; i > -1; i--) {
        if (getItem(i) instanceof CheckItem) {
//    Забираем элемент формы.
          CheckItem item = (CheckItem)getItem(i);
//    Если он отмечен.
          if (item.isChecked()) {
//    Дублируем выбранную запись.
            entry = (EntryModel)((EntryModel)item.getTag()).copy();
//    Сбрасываем дату на текущую.
            entry.setDate(new Date());
//    Добавляем запись в репозиторий.
            Context.getInstance().getCurrentBook().getOperation().copyFrom(entry);
//    Снимаем отметку.
            item.setChecked(false);
//    Запись добавлена, выходим из цикла.
          	break;
          }
        }
      }
//    Сохраняем хранилище.
      Context.getInstance().save();
//    Рассылаем сообщение об изменении хранилища.
      Context.getInstance().notifyObservers("operation.changed");
//    Показываем форму операций.
      AppController.show(display, (ItemForm)screens.get("operation"));
//    Рассылаем сообщение об изменении списка закладок.
      Context.getInstance().notifyObservers("bookmarks.changed");
    }
  }

  /**
   * Обработчик сообщений.
   * @param message пришедшее сообщение.
   */
  public void onNotify(Object message) {
//    Если пришла строка и есть хранилище.
    if (message instanceof String &&
        Context.getInstance().getCurrentBook() != null) {
      String tag = message.toString();
      // Every matching message rebuilds the list from scratch, so a rebuild drops any check marks.
      if (tag.equals("set.current.gb") ||
//    Изменён список закладок.
          tag.equals("bookmarks.changed") ||
//    Обновляем при старте программы.
          tag.equals("application.start")) {
//    Очищаем весь список.
        clear();
//    Удаляем команды.
        removeCommand(deleteCommand);
        // The commands are removed before the rebuild and added back only if bookmarks exist, so
        // an empty list shows no delete or edit.
        removeCommand(editCommand);
//    Если хранилище загружено.
        if (Context.getInstance().getCurrentBook() != null) {
//    Заполняем список заново.
          loadBookmarks();
        }
      }
    }
  }

  /**
   * Заполняет список закладками.
   */
  private void loadBookmarks() {
//  Получаем ссылку на закладки.
    BookmarkList bookmarks =
      Context.getInstance().getCurrentBook().getBookmarks();
//  Получаем ссылку на структуру меню.
    MenuModel menuModel =
      Context.getInstance().getCurrentBook().getMenuModel();

//  Цикл по количеству закладок.
    for (int i = 0; i < bookmarks.size(); i++) {
//    Получаем запись.
      EntryModel entry = (EntryModel)bookmarks.elementAt(i);
//    Создаем пункт списка.
      CheckItem checkItem = new CheckItem(
          true,
          0,
          1,
          entry.getData().getTime(),
          entry.getAmount(),
          entry.getAccountName(menuModel),
          entry.getCategoryName(menuModel),
          entry.getCurrencyName(menuModel)
      );
//    Сохраняем запись как тег.
      checkItem.setTag(entry);
//    Добавляем слушателя событий.
      checkItem.setListener(this);
//    Добавляем пункт в список.
      add(checkItem);
    }

//  Если хоть одна запись сохранена.
    if (bookmarks.size() > 0) {
//    То показываем команды удаления и редактирования.
      addCommand(deleteCommand);
      // Adding them again goes through the removal just done in onNotify, so they never appear
      // twice.
      addCommand(editCommand);
    }
  }

  /**
   * Снимает отметку со всех пунктов списка, кроме активного.
   * @param item дочерний элемент, вызвавший событие.
   */
  public void onItemChanged(Container item) {
//  Активный элемент списка.
    CheckItem activeItem = (CheckItem)item;
//  Всего пунктов списка.
    int total = size();
    for (int i = 0; i < total; i++) {
      if (getItem(i) instanceof CheckItem) {
//    Преобразуем его в пункт списка.
        CheckItem otherItem = (CheckItem)getItem(i);
        // The active item stays as it is; all others are cleared, which gives a single choice.
        if (!otherItem.equals(activeItem)) {
//    Снимаем отметку.
          otherItem.setChecked(false);
        }
      }
    }
  }

}
