/*
 * A form row that draws a text string wrapped over several lines. layout splits the text with
 * TextWrapper into stored lines and measures their total height and their widest line. paint draws
 * those stored lines one step apart, aligned left, right or centered. setText and setTextWithStyle
 * change the text and call refresh.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WrappedText extends Container {

    protected String text;
    protected String[] lines;
    protected int textColor;
    protected Font font;

    public WrappedText(String header, String text, Theme style) {
        this(header, text, 0, style);
    }

    public WrappedText(String header, String text, int nature, Theme style) {
        super(header, 0, nature, style);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        setTextWithStyle(text, null);
    }

    /**
     * A null style keeps the current one. A null text clears the stored lines at once, and paint's
     * null check on text keeps it from drawing.
     */
    public void setTextWithStyle(String text, Theme style) {
        if (style != null) {
            setStyle(style);
        }
        this.text = text;
        if (text == null) {
            lines = null;
        }
        refresh();
    }

    /**
     * Resolves lazily to the theme's font, or else the platform default, and caches the result in
     * the field after the first call.
     */
    public Font getFont() {
        if (font == null) {
            if (theme != null) {
                font = theme.font;
            }
            if (font == null) {
                font = Font.getDefaultFont();
            }
        }
        return font;
    }

    /**
     * Only the first line starts at x; every later line starts at leftEdge. Each line is drawn one
     * line height plus spacing below the one before.
     */
    public void paint(int x, int y, int leftEdge, int rightEdge, Graphics g) {
        if (text != null) {
            g.setFont(font);
            g.setColor(textColor);
            int step = getLineHeight() + spacing;
            int halfPoint = 0;
            if (centered) {
                halfPoint = leftEdge + (rightEdge - leftEdge) / 2;
            }
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                int alignment = Graphics.TOP | Graphics.LEFT;
                int draw_x = x;
                if (rightAligned) {
                    draw_x = rightEdge;
                    alignment = Graphics.TOP | Graphics.RIGHT;
                } else if (centered) {
                    draw_x = halfPoint;
                    alignment = Graphics.TOP | Graphics.HCENTER;
                }
                g.drawString(line, draw_x, y, alignment);
                x = leftEdge;
                y += step;
            }
        }
    }

    public int stringWidth(String s) {
        return getFont().stringWidth(s);
    }

    public int getLineHeight() {
        return getFont().getHeight();
    }

    /**
     * Example: three wrapped lines with a line height of 14 and spacing of 2 give contentHeight
     * 3*16-2 = 46, because spacing sits only between lines.
     */
    protected void layout(int firstLineWidth, int lineWidth) {
        if (text != null) {
            if (font == null) {
                font = Font.getDefaultFont();
            }
        }
        if (text == null) {
            contentHeight = 0;
            contentWidth = 0;
            lines = null;
            return;
        }
        String[] lines = TextWrapper.wrap(text, font, firstLineWidth, lineWidth);
        int lineHeight = getLineHeight();
        contentHeight = lines.length * (lineHeight + spacing) - spacing;
        int longest = 0;
        for (int i = 0; i < lines.length; i++) {
            int strWidth = stringWidth(lines[i]);
            if (strWidth > longest) {
                longest = strWidth;
            }
        }
        contentWidth = longest;
        this.lines = lines;
    }

    /**
     * Takes the text colour and font from the style; a null theme font is replaced by the default
     * later, in getFont or layout.
     */
    public void setStyle(Theme style) {
        super.setStyle(style);
        textColor = style.getTextColor();
        font = style.font;
    }

    /**
     * flags 2 maps to "button", flags 1 to "a", and any other value to "p".
     */
    protected String getHtmlTag() {
        if (flags == 2) {
            return "button";
        } else if (flags == 1) {
            return "a";
        }
        return "p";
    }
}
