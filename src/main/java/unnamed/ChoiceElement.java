package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One element of a ChoiceGroup: a radio mark (a check box for MULTIPLE, no mark for IMPLICIT), the
 * optional image and the wrapped text. The mark is filled while the element is selected.
 */
public class ChoiceElement extends WrappedText {
    boolean selected;
    private final Image image;
    private final int choiceType;
    // width taken before the text: mark square and image, each followed by a 2 px gap
    private int indent;

    public ChoiceElement(String text, Image image, int choiceType, Theme style) {
        super(null, text, 3, style);
        this.image = image;
        this.choiceType = choiceType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Sets the group that holds this element.
     */
    public void setOwner(Container group) {
        owner = group;
    }

    protected void layout(int firstLineWidth, int lineWidth) {
        int side = getLineHeight();
        // The mark is a square one line high plus a 2 px gap; with line height 16 and a 10 px
        // image, indent is 18 + 12 = 30.
        indent = (choiceType == Choice.IMPLICIT) ? 0 : side + 2;
        if (image != null) {
            indent += image.getWidth() + 2;
        }
        // The text gets what is left after the indent, which is added back to the width.
        super.layout(firstLineWidth - indent, lineWidth - indent);
        contentWidth += indent;
        // At least one mark-tall row, even when the text is empty.
        contentHeight = Math.max(contentHeight, side);
        if (image != null) {
            contentHeight = Math.max(contentHeight, image.getHeight());
        }
    }

    public void paint(int x, int y, int leftEdge, int rightEdge, Graphics g) {
        int side = getLineHeight();
        int tx = x;
        g.setColor(textColor);
        if (choiceType == Choice.MULTIPLE) {
            // Box inset 1 px; the fill is inset 4 px: for side 16, a 13 px box with an 8 px fill.
            g.drawRect(x + 1, y + 1, side - 3, side - 3);
            if (selected) {
                g.fillRect(x + 4, y + 4, side - 8, side - 8);
            }
            tx += side + 2;
        } else if (choiceType != Choice.IMPLICIT) {
            g.drawArc(x + 1, y + 1, side - 3, side - 3, 0, 360);
            if (selected) {
                g.fillArc(x + 4, y + 4, side - 8, side - 8, 0, 360);
            }
            tx += side + 2;
        }
        if (image != null) {
            g.drawImage(image, tx, y, Graphics.TOP | Graphics.LEFT);
            tx += image.getWidth() + 2;
        }
        // Wrapped lines start after the mark and image, aligned under the first line instead of at
        // the left edge.
        super.paint(tx, y, leftEdge + (tx - x), rightEdge, g);
    }
}
