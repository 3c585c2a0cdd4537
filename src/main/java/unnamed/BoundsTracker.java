package unnamed;

/**
 * Объект задает габариты прямоугольника.
 */
public class BoundsTracker {
  
  /**
   * Координаты левого и верхнего краев.
   */
  private int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
  
  /**
   * Координаты правого и нижнего краев.
   */
  private int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
  
  /**
   * Признак того, что область была расширена.
   */
  private boolean dirty;
  
  /**
   * Сбрасывает все габариты до начальных значений.
   */
  public void reset() { 
    // The extreme starting values let the first include set all four edges.
    minX = Integer.MAX_VALUE;  
    minY = Integer.MAX_VALUE;  
    maxX = Integer.MIN_VALUE;  
    maxY = Integer.MIN_VALUE;  
    dirty = false;  
  }
  
  /**
   * Расширяет текущие габариты до заданного прямоугольника.
   * @param x координата-X левого верхнего угла
   * @param y координата-Y левого верхнего угла
   * @param width ширина прямоугольника.
   * @param height высота прямоугольника.
   */
  public void include(int x, int y, int width, int height) {
    if (x < minX) {
      minX = x;
    }
    if (y < minY) {
      minY = y;
    }
    // The right and bottom edges are exclusive. Example: x 10 with width 5 gives maxX 15.
    if (x + width > maxX) {
      maxX = x + width;
    }
    if (y + height > maxY) {
      maxY = y + height;
    }
    dirty = true;
  }
  
  /**
   * Возвращает признак расширения области.
   * @return флаг
   */
  public boolean isDirty() {
    return dirty;
  }
  
  /**
   * Возвращает координату-X левого верхнего угла или
   * - при отсутствии перерисовки - <code>0</code>.
   * @return координата-X левого верхнего угла.
   */
  public int getX() {
    // Before any include the coordinates and sizes are 0, not the extreme starting values.
    if (minX == Integer.MAX_VALUE) {
      return 0;
    }
    return minX;
  }
  
  /**
   * Возвращает координату-Y левого верхнего угла или
   * - при отсутствии перерисовки - <code>0</code>.
   * @return координата-Y левого верхнего угла.
   */
  public int getY() {
    if (minY == Integer.MAX_VALUE) {
      return 0;
    }
    return minY;
  }
  
  /**
   * Возвращает ширину.
   * @return ширина
   */
  public int getWidth() {
    if (maxX == Integer.MIN_VALUE) {
      return 0;
    }
    // Example: including (10,0,5,5) and (2,0,3,5) gives minX 2, maxX 15 and width 13.
    return maxX - minX;
  }
  
  /**
   * Возвращает высоту.
   * @return высота
   */
  public int getHeight() {
    if (maxY == Integer.MIN_VALUE) {
      return 0;
    }
    return maxY - minY;
  }
}
