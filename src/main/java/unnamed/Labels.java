package unnamed;

/**
 * Caption prefixes of the lines of a record row (see HeaderLayout).
 */
public class Labels {
    /**
     * Each prefix ends with a space so the value can follow directly.
     */
    public static String dateLabel() {
        return "дата: ";
    }

    public static String titleLabel() {
        return "счет: ";
    }

    public static String valueLabel() {
        return "сумма: ";
    }

    public static String noteLabel() {
        return "категория: ";
    }
}
