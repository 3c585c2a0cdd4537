package unnamed;

import java.util.Hashtable;

/**
 * Таблица значений по целочисленным ключам для расчета соотношений.
 */
public class RatioTable {
  /**
   * Значения по ключам.
   */
  private final Hashtable values;
  /**
   * Наибольший добавленный ключ.
   */
  private int maxKey;
  /**
   * Соотношение при нулевом знаменателе.
   */
  private static final float DUMMY = 1.0F;

  /**
   * Создает пустую таблицу.
   */
  public RatioTable() {
    values = new Hashtable();
    maxKey = 0;
  }

  /**
   * Добавляет в таблицу значение.
   * @param key ключ.
   * @param value значение.
   */
  public void putValue(int key, float value) {
//  Добавляем запись в коллекцию.
    values.put(new Integer(key), new Float(value));
    // maxKey starts at 0, so it stays 0 if all keys are negative.
    if (key > maxKey) {
//    Фиксируем новый наибольший ключ.
      maxKey = key;
    }
  }

  /**
   * Возвращает соотношение двух значений.
   * @param key ключ числителя.
   * @param divisorKey ключ знаменателя.
   * @return соотношение или 1 при нулевом знаменателе.
   */
  public float ratio(int key, int divisorKey) {
//  Получаем числитель и знаменатель.
    float numerator = (Float)values.get(new Integer(key));
    float denominator = (Float)values.get(new Integer(divisorKey));
    // Example: values 6 and 3 give 2.0, while a zero denominator gives 1.0 instead of infinity or
    // NaN.
    float k = DUMMY;
//  При ненулевом знаменателе расчитываем соотношение.
    if (denominator != 0.0F) {
      k = numerator / denominator;
    }
    return k;
  }
  
}
