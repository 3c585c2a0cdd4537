/*
 * Draws a progress bar, either definite (value clamped to 0..maxValue, drawn as a proportional
 * bar) or indefinite (value is a mode 0..3 that drives a stripe animation). layout fixes
 * contentWidth, contentHeight and the label width, and builds an off-screen buffer. setValue later
 * redraws that buffer while the gauge is shown, and paint blits it or draws a plain rectangle or a
 * clipped image. In mode 2 the gauge registers with TickThread while active, and each animate call
 * shifts animOffset and redraws the stripes. Interactive gauges change their value with the LEFT
 * and RIGHT keys and then call notifyChanged.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Gauge extends Container {

    private static int instanceCount = 1;

    /** Value of the gauge; in indefinite mode the current animation mode. */
    private int value;

    /** The text used to display the value. */
    private String valueText;

    /** The maximum value. */
    private int maxValue;

    /** True if the user adjusts this. */
    private boolean interactive;

    /** Bar draw color. */
    private int fillColor = 0xff;

    /** Style to draw the gauge in. */
    private int fillStyle = 1;

    /** Segment length in the segmented gauge. */
    private int padding = 6;

    /** Gap width between segments. */
    private int gapWidth = 3;

    /** Background and gap color. */
    private int backColor = 0xffffff;

    /** Image to use in the item. */
    private Image fillImage;

    /** Vertical offset of the fill image. */
    private int imageY;

    /** Gauge's buffer (if any). */
    private Image buffer;

    /**
     * True if the gauge has no definite range (maximum value -1).
     * The value is then one of the modes 0..3.
     */
    private boolean indefinite;

    /** Offset of the animation for some modes. */
    private int animOffset;
    
    /**
     * Controls drawing of the value text; layout turns it off for indefinite gauges.
     */
    private boolean showLabel = true;

    /** Text color for the label. */
    private int labelColor;

    /** Text font for the label. */
    private Font labelFont;

    /** Computed label width. */
    private int labelWidth;

    /** Align of the label. */
    private int labelAlign = 0;

    public Gauge(String label, boolean interactive, int maxValue, int initialValue) {
        this(label, interactive, maxValue, initialValue, null);
    }

    public Gauge(String label, boolean interactive,
            int maxValue, int initialValue,
            Theme theme) {
        // Argument checks: interactive and definite gauges need 0 <= initialValue <= maxValue, and
        // a non-interactive gauge with maxValue -1 accepts only modes 0..3.
        super(label, 0, 0, theme);

        //validate parameters
        if (interactive) {
            if (maxValue < 0) {
                throw new IllegalArgumentException();
            }

            if ((initialValue < 0) || (initialValue > maxValue)) {
                throw new IllegalArgumentException();
            }
        } else if (maxValue == -1) {
            indefinite = true;
            this.maxValue = 20;
            if ((initialValue != 0)
                    && (initialValue != 1)
                    && (initialValue != 2)
                    && (initialValue != 3)) {
                throw new IllegalArgumentException();
            }
        } else {
            if (maxValue < 0) {
                throw new IllegalArgumentException();
            }

            if ((initialValue < 0) || (initialValue > maxValue)) {
                throw new IllegalArgumentException();
            }
        }

        this.interactive = interactive;
        if (interactive) {
            flags = 3;
        }
        this.maxValue = maxValue;
        // Recomputed here because the interactive branch above does not set it.
        indefinite = (maxValue == -1);

        setValue(initialValue);
    }

    /**
     * For a definite gauge out-of-range values are clamped: with maxValue 10, 15 becomes 10 and -2
     * becomes 0. For an indefinite gauge any value outside 0..3 throws IllegalArgumentException.
     */
    public void setValue(int newValue) {

        if (indefinite) {
            // modes: 0 and 1 idle, 2 running (animated by TickThread), 3 one incremental step
            if (value == 2 && newValue != 2) {
                TickThread.removeListener(this);
            }
            if (newValue == 0) {
                animOffset = 0;
            } else if (newValue == 2) {
                // Only an active gauge registers; an inactive one is registered later by
                // onActivate while it is still in mode 2.
                if (active) {
                    if (value != 2) {
                        TickThread.addListener(this);
                    }
                }
            } else if (newValue == 1) {
                animOffset = 0;
            } else if (newValue == 3) {
                // Mode 3 advances one step per call and wraps: with maxValue 20, a step to 21
                // resets to 0.
                animOffset++;

                if (animOffset > maxValue) {
                    animOffset = 0;
                }
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            if (newValue < 0) {
                newValue = 0;
            } else if (newValue > maxValue) {
                newValue = maxValue;
            }
        }

        this.value = newValue;
        this.valueText = Integer.toString(newValue);

        // Buffers are touched only when shown, because they are first created by layout.
        if (customView == null && shown) {
            if (indefinite) {
                drawBuffer();
            } else if (fillImage == null && fillStyle != 0) {
                buildBuffer();
            }
        }

        if (shown) {
            refresh();
        }
    }

    /**
     * Bar width is value as a whole percent of maxValue applied to the width left after the label:
     * value 5, maxValue 10, contentWidth 110, labelWidth 10 gives 50 * 100 / 100 = 50. The percent
     * is truncated first, so value 1 of 3 gives 33% and not 33.3%.
     */
    private void buildBuffer() {
        int w = maxValue == 0 ? 0 : (value * 100 / maxValue) * (this.contentWidth - labelWidth) / 100;
        if (w == 0) {
            // Image.createImage rejects a zero width, so an empty bar still gets a 1-pixel image.
            w = 1;
        }

        buffer = Image.createImage(w, this.contentHeight);
        Graphics g = buffer.getGraphics();

        if (fillImage != null) {
            int stride = fillImage.getWidth();

            for (int x = 0; x < w; x += stride) {
                g.drawImage(fillImage, x, 0, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            if (fillStyle == 1) {
                g.setColor(fillColor);
                g.fillRect(0, 0, w, this.contentHeight);

                g.setColor(backColor);

                // Gaps in backColor are cut every padding + gapWidth pixels starting at padding:
                // with 6 and 3 the gaps start at x = 6, 15, 24, and so on.
                for (int x = padding; x < w; x += gapWidth + padding) {
                    g.fillRect(x, 0, gapWidth, this.contentHeight);
                }
            } else {
                g.setColor(fillColor);
                g.fillRect(0, 0, w, this.contentHeight);
            }
        }
    }

    /**
     * Redraws the indefinite buffer for the current mode; the buffer must already exist, which
     * layout ensures before any shown-state redraw.
     */
    private void drawBuffer() {
        final Graphics g = buffer.getGraphics();

        switch (value) {
            case 0:
            case 1: {
                //empty
                g.setColor(backColor);
                g.fillRect(0, 0, this.contentWidth, this.contentHeight);

                break;
            }

            case 2: {
                //full
                g.setColor(fillColor);
                g.fillRect(0, 0, this.contentWidth, this.contentHeight);

                g.setColor(backColor);

                final int s = padding + gapWidth;

                // Starting one period left of animOffset lets a stripe slide in from the left edge
                // as the offset grows from 0 to padding + gapWidth.
                for (int x = animOffset - s; x < this.contentWidth; x += s) {
                    g.fillRect(x, 0, gapWidth, this.contentHeight);
                }

                break;
            }

            case 3: {
                // Filled width grows with the step count: animOffset 5, maxValue 20, contentWidth
                // 100 gives 25 * 100 / 100 = 25 pixels of segments.
                final int w = ((animOffset * 100) / maxValue * this.contentWidth) / 100;

                g.setColor(backColor);
                g.fillRect(0, 0, this.contentWidth, this.contentHeight);
                g.setColor(fillColor);

                final int s = padding + gapWidth;

                for (int x = 0; x < w; x += s) {
                    g.fillRect(x, 0, padding, this.contentHeight);
                }

                break;
            }
        }
    }

    /**
     * labelAlign 0 draws the value text first and shifts the bar right by labelWidth, 1
     * right-aligns it at rightBorder after the bar, and 2 centers it between the borders.
     */
    public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        if (showLabel && labelAlign == 0) {
            g.setFont(labelFont);
            g.setColor(labelColor);
            g.drawString(valueText, x, y, Graphics.TOP | Graphics.LEFT);

            x += labelWidth;
        }

        if (indefinite) {
            if (fillImage != null) {
                g.drawImage(fillImage, x + animOffset, y + imageY, Graphics.TOP | Graphics.LEFT);
            } else if (buffer != null) {
                g.drawImage(buffer, x,
                        y + imageY,
                        Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (fillImage != null) {
                if (value == 0) {
                    //draw nothing
                } else {
                    // Only the leading part of the image is shown: an 80-pixel image at value 5 of
                    // 10 shows 40 pixels. clipRect intersects with the caller's clip, and the
                    // saved clip is restored right after.
                    final int iw = (fillImage.getWidth() * value) / maxValue;
                    final int cx = g.getClipX();
                    final int cy = g.getClipY();
                    final int cw = g.getClipWidth();
                    final int ch = g.getClipHeight();

                    g.clipRect(x, cy, iw, ch);
                    g.drawImage(fillImage, x, y + imageY,
                            Graphics.TOP | Graphics.LEFT);
                    g.setClip(cx, cy, cw, ch);
                }
            } else {
                if (fillStyle == 0) {
                    g.setColor(fillColor);

                    int lw = this.contentWidth;

                    if (showLabel && labelAlign != 2) {
                        lw -= labelWidth;
                    }

                    // The +1 keeps a 1-pixel bar visible at value 0; a centered label (align 2)
                    // overlays the bar, so its width is not subtracted.
                    g.fillRect(x, y, 1 + (maxValue == 0 ? 0 : (lw * value) / maxValue), 1 + this.contentHeight);
                } else {
                    g.drawImage(buffer, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        if (showLabel) {
            if (labelAlign == 1) {
                g.setFont(labelFont);
                g.setColor(labelColor);
                g.drawString(valueText, rightBorder, y, Graphics.TOP | Graphics.RIGHT);
            } else if (labelAlign == 2) {
                g.setFont(labelFont);
                g.setColor(labelColor);
                g.drawString(valueText, leftBorder + ((rightBorder - leftBorder) >> 1), y,
                        Graphics.TOP | Graphics.HCENTER);
            }
        }

    }


    /**
     * Label width is measured on the maxValue text plus spacing, since that is the widest value;
     * for maxValue 100 it is the width of "100".
     */
    protected void layout(int firstLineWidth, int lineWidth) {
        labelWidth = 0;

        int fh = 0;

        if (indefinite) {
            showLabel = false;
        }

        if (showLabel) {
            if (labelFont == null) {
                labelFont = Font.getDefaultFont();
            }

            fh = labelFont.getHeight();

            String s = "" + maxValue;
            labelWidth = labelFont.stringWidth(s) + spacing;
        }

        // Height priority is the preferred height, then the image height, then 10 pixels. The
        // result is raised to the label font height if smaller.
        if (this.preferredHeight > 0) {
            this.contentHeight = this.preferredHeight;

            if (fillImage != null) {
                int ih = fillImage.getHeight();

                // The 0x20 combination puts the image at the bottom of the preferred height and
                // 0x30 centers it; any other bits leave imageY unchanged.
                if ((layoutFlags & 0x30) == 0x20) {
                    imageY = this.preferredHeight - ih;
                } else if ((layoutFlags & 0x30) == 0x30) {
                    imageY = (this.preferredHeight - ih) / 2;
                }
            }
        } else if (fillImage != null) {
            this.contentHeight = fillImage.getHeight();
        } else {
            this.contentHeight = 10;
        }

        if (this.contentHeight < fh) {
            this.contentHeight = fh;
        }

        // Width priority: image width for a definite gauge without a preferred width, then
        // preferred width, then the expand or flag rules, then firstLineWidth.
        if (fillImage != null && !indefinite && preferredWidth == 0) {
            this.contentWidth = fillImage.getWidth() + labelWidth;
        } else if (preferredWidth > 0) {
            this.contentWidth = preferredWidth + labelWidth;
        } else if (expand) {
            this.contentWidth = lineWidth;
        } else if ((layoutFlags & 0x400) == 0x400) {
            this.contentWidth = Math.max(lineWidth / 3, 10);
        } else {
            this.contentWidth = firstLineWidth;
        }

        // maxValue is reused as the animation range: with an image, modes 0 and 2 slide across the
        // full width, and the other modes count whole image widths; without an image it is 20
        // steps.
        if (indefinite) {
            if (fillImage != null) {
                if (value == 0 || value == 2) {
                    maxValue = this.contentWidth;
                } else {
                    maxValue = this.contentWidth / fillImage.getWidth();
                }
            } else {
                maxValue = 20;
            }
            int iw = this.contentWidth - labelWidth;
            int ih = this.contentHeight;

            // Throws when the label leaves no room for the bar, since the buffer cannot have a
            // non-positive size.
            if ((iw <= 0) || (ih <= 0)) {
                throw new IllegalArgumentException();
            }

            buffer = Image.createImage(iw, ih);
            drawBuffer();
        } else if (fillImage == null && fillStyle != 0) {
            buildBuffer();
        }
    }

    protected String getType() {
        return "gauge";
    }

    public void setStyle(Theme theme) {
        super.setStyle(theme);

        // Skipped while maxValue is -1, which is the stored value for an indefinite gauge until
        // layout replaces it.
        if (maxValue != -1) {
            if (theme.font != null) {
                labelFont = theme.font;
            }

            labelColor = theme.getTextColor();
        }

    }

    /**
     * Non-interactive gauges ignore keys. LEFT and RIGHT return true even at the limits, so those
     * keys are consumed without a change notification.
     */
    protected boolean handleKey(int keyCode, int action) {
        if (!interactive) {
            return false;
        }

        if (action == Canvas.RIGHT) {
            if (value < maxValue) {
                setValue(++value);
                notifyChanged();
                return true;
            }

            return true;
        } else if (action == Canvas.LEFT) {
            if (value > 0) {
                setValue(--value);
                notifyChanged();
                return true;
            }

            return true;
        }

        return false;
    }

    /**
     * In mode 2, each call while shown moves the animation one pixel and returns true. Without an
     * image the offset wraps after one stripe period and the buffer is redrawn. With an image the
     * offset resets to minus the image width once past maxValue, so the image re-enters from the
     * left.
     */
    public boolean animate() {
        boolean r = super.animate();

        if (customView != null) {
            return r;
        }

        if (indefinite && (value == 2) && shown) {
            animOffset++;

            if (fillImage == null) {
                if (animOffset > padding + gapWidth) {
                    animOffset = 0;
                }
                drawBuffer();
            } else {
                if (animOffset > maxValue) {
                    animOffset = -fillImage.getWidth();
                }
            }

            return true;
        }

        return r;
    }

    /**
     * Stops TickThread animation while inactive; onActivate registers it again if still in mode 2.
     */
    protected void onDeactivate() {
        super.onDeactivate();

        if (indefinite && (value == 2)) {
            TickThread.removeListener(this);
        }
        active = false;
    }

    protected void onActivate() {
        super.onActivate();

        if (indefinite && (value == 2)) {
            TickThread.addListener(this);
        }

        active = true;
    }
}
