package unnamed;

/**
 * Запись справочника.
 */
public class DataRecord {
  /**
   * Индекс.
   */
  private int index;
  
  /**
   * Название.
   */
  private String label;
  
  /**
   * Описание.
   */
  private String description;
  
  /**
   * Вес.
   */
  private float weight;

  /**
   * Создает пустую запись.
   */
  public DataRecord() {
  }
  
  /**
   * Возвращает индекс.
   * @return индекс
   */
  public int getIndex() {
    // Plain data holder; every field starts at its Java default (0, null or 0.0) until its setter
    // is called.
    return index;
  }
  
  /**
   * Задает индекс.
   */
  public void setIndex(int index) {
    this.index = index;
  }
  
  /**
   * Возвращает название. 
   * @return название
   */
  public String getLabel() {
    return label;
  }
  
  /**
   * Задает название.
   */
  public void setLabel(String label) {
    this.label = label;
  }
  
  /**
   * Возвращает описание. 
   * @return описание 
   */
  public String getDescription() {
    return description;
  }
  
  /**
   * Задает описание.
   */
  public void setDescription(String description) {
    this.description = description;
  }
  
  /**
   * Возвращает вес.
   * @return вес
   */
  public float getWeight() {
    return weight;
  }
  
  /**
   * Задает вес.
   */
  public void setWeight(float weight) {
    this.weight = weight;
  }
}
