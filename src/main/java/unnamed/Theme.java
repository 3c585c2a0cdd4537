package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The look of a screen or an item: font, text colour and background.
 */
public class Theme {
    /**
     * The fields are public and set directly. The constructor leaves width, height and flags at 0.
     */
    public Font font;
    public int textColor;
    /** Painted behind the item or screen; null paints nothing. */
    public Background background;
    /** Box size and visibility flags read by Widget.loadBounds. */
    public int width, height, flags;

    public Theme(Font font, int textColor, Background background) {
        this.font = font;
        this.textColor = textColor;
        this.background = background;
    }

    public int getTextColor() {
        return textColor;
    }
}
