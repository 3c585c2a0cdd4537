package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;

/**
 * Works out the header box size from the default font and the four text lines; the setters must be
 * called before measure.
 */
class HeaderLayout {
  /**
   * Строка даты в формате "Д/М/ГГГГ".
   */
  private String dateLine;
  /**
   * Заголовок зоны данных.
   */
  private String titleLine;
  /**
   * Заголовок зоны значения.
   */
  private String valueLine;
  /**
   * Заметки.
   */
  private String noteLine;
  /**
   * Граница зоны.
   */
  private final int margin;
  /**
   * Флаг уплотненной настройки.
   */
  private final boolean compact;
  /**
   * Высота строки шрифта по умолчанию.
   */
  private final int lineHeight;
  /**
   * Высота прямоугольника заголовка.
   */
  private int boxHeight;
  /**
   * Ширина прямоугольника заголовка.
   */
  private int boxWidth;
  /**
   * Расстояние до зоны значений.
   */
  private int gap;

  /**
   * Создает класс для расчета размеров заголовка.
   * @param margin толщина рамок.
   * @param compact уплотненная настройка
   */
  public HeaderLayout(int margin, boolean compact) {
    this.margin = margin;
    this.compact = compact;
//  Выбираем шрифт.
    lineHeight = Font.getDefaultFont().getHeight();
  }
  
  /**
   * Расчитывает размеры заголовка.
   */
  public void measure() {
//  Выбираем шрифт.
    Font font = Font.getDefaultFont();
//  Расчитываем высоту и ширину заголовка.
    int n = compact ? 3 : 4;
    // The box holds n lines, a 1-pixel separator and one extra line. Example: lineHeight 12 and
    // compact false give 4*12+1+12 = 61.
    boxHeight = n * lineHeight + 1 + lineHeight;
    // The gap is the box height without the last line. Example: lineHeight 12 and compact false
    // give 49.
    gap = n * lineHeight + 1;
    // The box starts out square and only grows wider when a line of text does not fit.
    boxWidth = boxHeight;
    // In compact mode the date line is not measured, so a long date does not widen the box.
    if (!compact && font.stringWidth(dateLine) > boxWidth) {
      boxWidth = font.stringWidth(dateLine); 
    }
    // stringWidth needs a non-null string, and these lines are null until their setters run, so
    // call setValue, setTitle and setNote before measure.
    if (font.stringWidth(valueLine) > boxWidth) {
      boxWidth = font.stringWidth(valueLine); 
    }
    if (font.stringWidth(titleLine) > boxWidth) {
      boxWidth = font.stringWidth(titleLine); 
    }
    if (font.stringWidth(noteLine) > boxWidth) {
      boxWidth = font.stringWidth(noteLine); 
    }
  }

  /**
   * Возвращает дату ввода данных. 
   * @return строка даты в формате "Д/М/ГГГГ".
   */
  public String getDateLine() { 
   return dateLine; 
  }
  
  /**
   * Задает дату ввода данных.
   * @param date дата в формате UNIX-времени (мс с 00:00 1 янв 1970)
   */
  public void setDate(long date) {
//    Преобразовываем дату в формат Д/М/ГГГГ.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(date));
    // Day and month are not zero-padded. Example: 5 March 2021 gives "5/3/2021".
    String day = calendar.get(Calendar.DAY_OF_MONTH) + "/";
    // Calendar.MONTH starts at zero, so 1 is added. Example: January gives "1/".
    String month = (calendar.get(Calendar.MONTH) + 1) + "/";
    String year = calendar.get(Calendar.YEAR) + "";
    String selectedDate = day + month + year;
    dateLine = Labels.dateLabel() + selectedDate;
  }
  
  /**
   * Возвращает заголовок зоны ввода данных.
   * @return заголовок зоны ввода данных.
   */
  public String getTitleLine() { 
    return titleLine; 
  }
 
  /**
   * Задает заголовок зоны данных.
   * @param title заголовок зоны данных
   */
  public void setTitle(String title) {
    titleLine = Labels.titleLabel() + title;
  }
    
  /**
   * Возвращает заголовок зоны значений.
   * @return заголовок зоны значений.
   */
  public String getValueLine() {
    return valueLine;
  }
  
  /**
   * Задает значение с единицами измерения.
   * @param value значение
   * @param units единицы измерения
   */
  public void setValue(float value, String units) {
    // Float.toString may give forms like "1.0E10" for large values.
    valueLine = Labels.valueLabel() + Float.toString(value) + " " + units;
  }
  
  /**
   * Возвращает сноску, содержащую примечание к значению.
   * @return строка-сноска
   */
  public String getNoteLine() {
    return noteLine;
  }
  
  /**
   * Задает сноску, содержащую примечание к значению.
   * @param note примечание к значению.
   */
  public void setNote(String note) {
//   Обновляем строку с примечанием к значению.
    noteLine = Labels.noteLabel() + note;
  }

  /**
   * Возвращает высоту зоны заголовка.
   * @return высота зоны заголовка.
   */
  public int getBoxHeight() {
    return boxHeight;
  }

  /**
   * Возвращает ширину зоны заголовка.
   * @return ширина зоны заголовка.
   */
  public int getBoxWidth() {
    return boxWidth; 
  }

  /**
   * Возвращает высоту строки.
   * @return высота строки.
   */
  public int getLineHeight() {
    return lineHeight;
  }
}
