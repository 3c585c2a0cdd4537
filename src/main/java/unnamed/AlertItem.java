package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Content of a TimedAlert: the optional image above the wrapped note text.
 */
public class AlertItem extends WrappedText {
    private final Image image;

    public AlertItem(String note, Image image, Theme style) {
        super(null, note, style);
        this.image = image;
    }

    protected void layout(int firstLineWidth, int lineWidth) {
        if (image == null) {
            super.layout(firstLineWidth, lineWidth);
            return;
        }
        // The text starts on the line below the image, so every line gets the full width.
        super.layout(lineWidth, lineWidth);
        // Without text the height is the image alone, with no gap; with text the image and one
        // spacing gap are added above the text.
        if (text == null) {
            contentHeight = image.getHeight();
        } else {
            contentHeight += image.getHeight() + spacing;
        }
        contentWidth = Math.max(contentWidth, image.getWidth());
    }

    public void paint(int x, int y, int leftEdge, int rightEdge, Graphics g) {
        if (image != null) {
            if (rightAligned) {
                g.drawImage(image, rightEdge, y, Graphics.TOP | Graphics.RIGHT);
            } else if (centered) {
                // Centred between the edges, not on x.
                g.drawImage(image, leftEdge + (rightEdge - leftEdge) / 2, y, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
            y += image.getHeight() + spacing;
            // Text below the image starts at the left edge, as a full line.
            x = leftEdge;
        }
        super.paint(x, y, leftEdge, rightEdge, g);
    }
}
