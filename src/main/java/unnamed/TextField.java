package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * Text input: the label above a framed line of text. FIRE opens a native TextBox; OK stores the
 * text, notifies the form and returns to it, Back returns without a change.
 */
public class TextField extends WrappedText implements CommandListener {
    /**
     * This one command is shared by every field. commandAction tells fields apart by the editor
     * each one opened.
     */
    private static final Command backCommand = new Command("Назад", Command.BACK, 1);
    private final int maxSize;
    private final int constraints;
    private Displayable editor;

    /**
     * @param constraints javax.microedition.lcdui.TextField constraints (0 ANY, 2 NUMERIC)
     */
    public TextField(String label, String text, int maxSize, int constraints, Theme style) {
        super(label, text, 3, style);
        this.maxSize = maxSize;
        this.constraints = constraints;
    }

    /**
     * The frame spans the whole line and is one text line high when empty, with 2 px padding.
     */
    protected void layout(int firstLineWidth, int lineWidth) {
        // The text gets 4 px less width, so the 2 px padding on each side stays inside the frame.
        super.layout(firstLineWidth - 4, lineWidth - 4);
        // Empty text still gets one line. For example, a 15 px line gives a frame 15 + 4 = 19 px
        // high.
        contentHeight = Math.max(contentHeight, getLineHeight()) + 4;
        contentWidth = lineWidth;
    }

    public void paint(int x, int y, int leftEdge, int rightEdge, Graphics g) {
        g.setColor(textColor);
        // The width is clipped to the right edge, so the right side shows even when space runs
        // short. The -1 is needed because drawRect covers width + 1 pixels.
        g.drawRect(x, y, Math.min(contentWidth, rightEdge - x) - 1, contentHeight - 1);
        super.paint(x + 2, y + 2, leftEdge + 2, rightEdge - 2, g);
    }

    protected boolean handlePress(int keyCode, int gameAction) {
        Screen screen = getScreen();
        // Without a screen there is nothing to return to after editing, so the key goes to the
        // base handling.
        if ((screen == null) || !screen.isSelectKey(keyCode, gameAction)) {
            return super.handlePress(keyCode, gameAction);
        }
        edit(createEditor());
        return true;
    }

    /**
     * @return the native editor holding the value: a TextBox
     */
    Displayable createEditor() {
        // TextBox rejects initial text longer than its capacity, so the text is cut to maxSize.
        // maxSize must be positive, because TextBox refuses zero.
        String value = (text == null) ? "" : text;
        if (value.length() > maxSize) {
            value = value.substring(0, maxSize);
        }
        try {
            return new TextBox(label, value, maxSize, constraints);
        } catch (IllegalArgumentException e) {
            // the text does not fit the constraints: start empty
            return new TextBox(label, "", maxSize, constraints);
        }
    }

    /**
     * Shows the native editor with OK and Back; this field handles its commands.
     */
    private void edit(Displayable box) {
        editor = box;
        box.addCommand(Commands.okCommand);
        box.addCommand(backCommand);
        box.setCommandListener(this);
        AppController.show(AppController.display, box);
    }

    /**
     * Takes the value of the editor on OK.
     * @return whether there was a value to take
     */
    boolean store(Displayable box) {
        setText(((TextBox) box).getString());
        return true;
    }

    public void commandAction(Command c, Displayable d) {
        // Commands from any other displayable, and any third command, are ignored, so they never
        // touch the text.
        if ((d != editor) || ((c != Commands.okCommand) && (c != backCommand))) {
            return;
        }
        // This is cleared before storing, so a second OK on the same box does nothing.
        editor = null;
        try {
            if ((c == Commands.okCommand) && store(d)) {
                notifyChanged();
            }
        } finally {
            // The form is shown again even when storing or notifying throws.
            AppController.show(AppController.display, getScreen());
        }
    }
}
