package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Root of the item hierarchy: one element of a Screen or a Popup. An item is measured, then painted
 * as an optional label row above its content. An item with flags != 0 can take the focus; the
 * focused item gets the keys first and shows its commands as soft keys.
 */
public abstract class Container {
    /** Background of the focused item. */
    static final int FOCUS_COLOR = 0xC8DCFF;
    /** Frame of the focused item. */
    static final int FOCUS_FRAME_COLOR = 0x2050B0;

    protected String label;
    protected Theme theme;
    /** The Screen or the Container (Popup) holding this item. */
    protected Object owner;
    /** 0 plain, 1 link, 2 button, 3 interactive; focusable when not 0. */
    protected int flags;
    /** MIDP Item.LAYOUT_* bits. */
    protected int layoutFlags;
    /** Derived from layoutFlags by measure. */
    protected boolean centered, rightAligned, expand;
    /** 0 means none. */
    protected int preferredWidth, preferredHeight;
    /** Gap between lines, or between a label and a value. */
    protected int spacing = 2;
    /** Size of the content, set by layout. */
    protected int contentWidth, contentHeight;
    /** Size of the whole item (label row and content), set by measure. */
    protected int width, height;
    /** Position on the screen, set when painted. */
    protected int x, y;
    /** The screen holding the item is shown. */
    protected boolean shown;
    /** The item has the focus. */
    protected boolean active;
    protected Widget customView;
    /** Receives the item's commands. */
    protected RowListener defaultListener;
    /** The command fired by the select key. */
    protected Command currentCommand;
    /** Every command of the item, currentCommand included. */
    protected Vector commands = new Vector();

    private boolean styled;
    private boolean inCommand;

    public Container(String label, int layoutFlags, int flags, Theme theme) {
        this.label = label;
        this.layoutFlags = layoutFlags;
        this.flags = flags;
        this.theme = theme;
    }

    /**
     * Sets contentWidth and contentHeight.
     * @param firstLineWidth room left on the first line
     * @param lineWidth room on the next lines
     */
    protected abstract void layout(int firstLineWidth, int lineWidth);

    /**
     * Paints the content.
     * @param x left of the first line
     * @param y top of the content
     * @param leftBorder left edge of the next lines
     * @param rightBorder right edge of the lines
     */
    public abstract void paint(int x, int y, int leftBorder, int rightBorder, Graphics g);

    /**
     * Applies the style (the first time), lays the item out and returns its width.
     */
    public int measure(int firstLineWidth, int lineWidth) {
        ensureStyle();
        // Low two bits: 3 centre, 2 right, anything else left; 0x800 is Item.LAYOUT_EXPAND.
        int align = layoutFlags & 3;
        centered = align == 3;
        rightAligned = align == 2;
        expand = (layoutFlags & 0x800) != 0;
        int labelHeight = getLabelHeight();
        // A label takes its own row, so the content starts on a fresh line with the full width.
        if (labelHeight > 0) {
            firstLineWidth = lineWidth;
        }
        layout(firstLineWidth, lineWidth);
        int labelWidth = (label == null) ? 0 : getLabelFont().stringWidth(label);
        // Label 40 px, content 60 px wide gives width 60; a 14 px label over 30 px of content
        // gives height 44.
        width = Math.max(labelWidth, contentWidth);
        height = labelHeight + contentHeight;
        return width;
    }

    /**
     * Paints the background (or the focus highlight), the label and the content, and remembers the
     * position.
     */
    public void paintAt(int x, int y, int left, int right, Graphics g) {
        // Stored here; update and Background use x and y, which stay 0 until the first paint.
        this.x = x;
        this.y = y;
        // Only focusable items are highlighted; when highlightsRow is false the item keeps its
        // background but still gets the frame.
        boolean highlight = active && (flags != 0);
        if (highlight && highlightsRow()) {
            g.setColor(FOCUS_COLOR);
            g.fillRect(left, y, right - left, height);
        } else if ((theme != null) && (theme.background != null)) {
            theme.background.paint(left, y, right - left, height, g);
        }
        int top = y;
        if (label != null) {
            g.setFont(getLabelFont());
            g.setColor(textColor());
            g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
            top += getLabelHeight();
        }
        // Colour and font are set again because the label was drawn in bold.
        g.setColor(textColor());
        if (theme != null && theme.font != null) {
            g.setFont(theme.font);
        }
        if (customView != null) {
            // A custom view replaces paint completely.
            customView.paintItem(this, x, top, contentWidth, contentHeight, g);
        } else {
            paint(x, top, left, right, g);
        }
        if (highlight) {
            g.setColor(FOCUS_FRAME_COLOR);
            // One less than the size, so the frame stays inside the item's box.
            g.drawRect(left, y, right - left - 1, height - 1);
        }
    }

    public String getLabel() {
        return label;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setStyle(Theme t) {
        theme = t;
        styled = true;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void addCommand(Command c) {
        // A duplicate is ignored, but the screen is still told.
        if (!commands.contains(c)) {
            commands.addElement(c);
        }
        commandsChanged();
    }

    public void dropCommand(Command c) {
        commands.removeElement(c);
        // Clears the main command too, so the select key cannot fire a removed command.
        if (currentCommand == c) {
            currentCommand = null;
        }
        commandsChanged();
    }

    /**
     * Makes c the command of the select key; null clears it. A previous one stays in the list.
     */
    public void setMainCommand(Command c) {
        currentCommand = c;
        if ((c != null) && !commands.contains(c)) {
            commands.addElement(c);
        }
        commandsChanged();
    }

    /**
     * Lets the screen show the new commands if this item has the focus.
     */
    protected void commandsChanged() {
        Screen s = getScreen();
        if (s != null) {
            s.itemCommandsChanged(this);
        }
    }

    public void setRowListener(RowListener l) {
        defaultListener = l;
    }

    /**
     * Passes the command to the row listener. A listener that hands the command back to this
     * method (as ChoiceGroup does) ends the call.
     * @return true when a listener took it
     */
    protected boolean handleCommand(Command c) {
        // inCommand stops a listener that calls back here from looping; finally resets it even
        // when the listener throws.
        if (inCommand || (defaultListener == null)) {
            return false;
        }
        inCommand = true;
        try {
            defaultListener.handleSelect(c, this);
        } finally {
            inCommand = false;
        }
        // True whenever a listener is set, whatever the listener did with the command.
        return true;
    }

    /**
     * @return true when the key was used
     */
    protected boolean handleKey(int keyCode, int gameAction) {
        Screen s = getScreen();
        // Without a screen only FIRE counts as select.
        boolean select = (s != null) ? s.isSelectKey(keyCode, gameAction) : gameAction == Canvas.FIRE;
        if (select) {
            return handlePress(keyCode, gameAction);
        }
        return false;
    }

    /**
     * The select key: fires the main command, or the only command.
     */
    protected boolean handlePress(int keyCode, int gameAction) {
        return activate();
    }

    /**
     * Fires the main command, or the only command when there is no main command.
     */
    public boolean activate() {
        Command c = currentCommand;
        // With two or more commands and no main one, nothing fires.
        if ((c == null) && (commands.size() == 1)) {
            c = (Command) commands.elementAt(0);
        }
        if (c == null) {
            return false;
        }
        // True once a command is found, even when handleCommand declines a re-entrant call.
        handleCommand(c);
        return true;
    }

    /**
     * Tells the screen's ChangeListener that the user changed this item.
     */
    public void notifyChanged() {
        Screen s = getScreen();
        if (s != null) {
            s.notifyChanged(this);
        }
    }

    public Screen getScreen() {
        Object o = owner;
        // Capped at 64 steps so a cycle of owners cannot loop forever; a chain deeper than that
        // gives null.
        for (int depth = 0; (o instanceof Container) && (depth < 64); depth++) {
            o = ((Container) o).owner;
        }
        return (o instanceof Screen) ? (Screen) o : null;
    }

    public void focus() {
        Screen s = getScreen();
        if (s != null) {
            s.focus(this);
        }
    }

    /**
     * Lays the screen out again and repaints it.
     */
    public void refresh() {
        Screen s = getScreen();
        if (s != null) {
            s.repaint();
        }
    }

    /**
     * A tick: adds the item's box to bt when it changed.
     */
    public void update(long time, BoundsTracker bt) {
        if (customView != null) {
            customView.tick(time, bt);
        }
        if (animate()) {
            // The whole item box is repainted, label row included.
            bt.include(x, y, width, height);
        }
    }

    /**
     * @return true when the item changed and must be painted again
     */
    public boolean animate() {
        return false;
    }

    protected void onActivate() {
        shown = true;
    }

    protected void onDeactivate() {
        shown = false;
    }

    protected void hideSubMenu() {
    }

    // ---- package helpers for Screen and Popup ----

    /**
     * Applies the item's theme once, or the holder's when the item has none. Deferred until the item
     * is measured or focused, because subclasses read their own fields in setStyle.
     */
    void ensureStyle() {
        if (styled) {
            return;
        }
        Theme t = theme;
        // Order: own theme, then a Container owner's, then a Screen owner's, then TEXT_STYLE.
        if ((t == null) && (owner instanceof Container)) {
            t = ((Container) owner).theme;
        }
        if ((t == null) && (owner instanceof Screen)) {
            t = ((Screen) owner).theme;
        }
        if (t == null) {
            t = AppController.TEXT_STYLE;
        }
        setStyle(t);
        styled = true;
    }

    /**
     * @return true when the focus highlight fills the whole item
     */
    boolean highlightsRow() {
        return true;
    }

    /**
     * The focused part, relative to the item's top: {top, bottom}.
     */
    int[] focusRange() {
        return new int[] { 0, height };
    }

    /**
     * The focus arrives from the item above (1), below (-1), or elsewhere (0).
     */
    void focusEntered(int direction) {
    }

    /**
     * @return true when c is one of the item's commands or of its focused part
     */
    boolean ownsCommand(Command c) {
        // null is never owned.
        return (c != null) && ((c == currentCommand) || commands.contains(c));
    }

    /**
     * Adds the commands to show while the item has the focus.
     */
    void collectCommands(Vector into) {
        for (int i = 0; i < commands.size(); i++) {
            Object c = commands.elementAt(i);
            // Skips commands already collected, so each shows only once.
            if (!into.contains(c)) {
                into.addElement(c);
            }
        }
    }

    int getLabelHeight() {
        return (label == null) ? 0 : getLabelFont().getHeight();
    }

    Font getLabelFont() {
        return boldFont(theme);
    }

    /**
     * @return the theme's font, or the default font, in bold
     */
    static Font boldFont(Theme theme) {
        Font f = ((theme != null) && (theme.font != null)) ? theme.font : Font.getDefaultFont();
        // Keeps the face and size; only the style becomes bold.
        return Font.getFont(f.getFace(), Font.STYLE_BOLD, f.getSize());
    }

    private int textColor() {
        // Black when there is no theme.
        return (theme != null) ? theme.getTextColor() : 0;
    }
}
