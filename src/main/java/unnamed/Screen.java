package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A Canvas that shows its title and its items in a column. UP and DOWN move the focus between the
 * items that can take it (flags != 0) and scroll the column; the focused item gets the keys first,
 * and its commands are shown as soft keys beside the screen's own commands.
 */
public abstract class Screen extends Canvas {
    private static final int TITLE_COLOR = 0x1F3F7F;
    private static final int TITLE_TEXT_COLOR = 0xFFFFFF;
    private static final int MARGIN = 2;
    private static final int GAP = 2;

    protected ListenerList items = new ListenerList();
    protected Theme theme;
    /** When the screen was last shown, in ms. */
    public long activatedAt;

    private CommandListener listener;
    private ChangeListener changeListener;
    private Container focused;
    private int focusedIndex = -1;
    private int scrollY;
    /** Commands added by the application (addCommand). */
    private final Vector ownCommands = new Vector();
    /** Commands added for the focused item. */
    private final Vector itemCommands = new Vector();

    public Screen(String title, Theme theme, boolean withItems) {
        this.theme = theme;
        setTitle(title);
        // The Canvas listener is set on super because setCommandListener below only stores the
        // listener; every soft key passes through handleCommand.
        super.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                handleCommand(c);
            }
        });
    }

    public void setStyle(Theme theme) {
        this.theme = theme;
        repaint();
    }

    /**
     * Sets the listener of the screen's own commands. Item commands go to the items.
     */
    public void setCommandListener(CommandListener l) {
        listener = l;
    }

    public void setChangeListener(ChangeListener l) {
        changeListener = l;
    }

    public void addCommand(Command c) {
        // A command is recorded once, however often it is added.
        if (!ownCommands.contains(c)) {
            ownCommands.addElement(c);
        }
        super.addCommand(c);
    }

    public void removeCommand(Command c) {
        ownCommands.removeElement(c);
        // A command also shown for the focused item stays on the Canvas until syncCommands drops
        // it.
        if (!itemCommands.contains(c)) {
            super.removeCommand(c);
        }
    }

    public boolean isSelectKey(int keyCode, int gameAction) {
        // Only the FIRE game action counts as the select key.
        return gameAction == FIRE;
    }

    /**
     * A soft-key command: to the focused item if it owns the command, otherwise to the listener.
     */
    public void handleCommand(Command c) {
        Container f = focused;
        // items.contains drops a focused item that is no longer on this screen.
        if ((f != null) && items.contains(f) && f.ownsCommand(c)) {
            f.handleCommand(c);
            // The item's command may change its commands or its look, hence the resync and
            // repaint.
            syncCommands();
            repaint();
        } else if (listener != null) {
            listener.commandAction(c, this);
        }
    }

    void notifyChanged(Container item) {
        ChangeListener l = changeListener;
        if (l != null) {
            l.onItemChanged(item);
        }
    }

    /**
     * Gives the focus to the item, or to the item holding it, and scrolls it into view.
     */
    public void focus(Container item) {
        Container top = item;
        // The climb stops after 64 levels even if owners form a loop; each Popup on the way
        // focuses the row below it.
        for (int depth = 0; (depth < 64) && (top.owner instanceof Container); depth++) {
            Container parent = (Container) top.owner;
            if (parent instanceof Popup) {
                int i = ((Popup) parent).items.indexOf(top);
                if (i >= 0) {
                    ((Popup) parent).setFocusedIndex(i);
                }
            }
            top = parent;
        }
        int index = items.indexOf(top);
        // An item that does not lead up to this screen is ignored.
        if (index < 0) {
            return;
        }
        Column col = layoutItems();
        // keepInner is true when the climb already set the inner focus, so setFocus does not move
        // it to the first or last row.
        setFocus(top, index, 0, top != item);
        scrollToFocus(col);
        repaint();
    }

    /**
     * A tick: the background may change. Items register with TickThread themselves.
     */
    public void update(long time, BoundsTracker bt) {
        if ((theme != null) && (theme.background != null)) {
            theme.background.paintIfVisible(this, null, time, bt);
        }
    }

    public void setDirtyRegion(int x, int y, int w, int h) {
        repaint(x, y, w, h);
    }

    // ---- Canvas callbacks ----

    public void keyPressed(int keyCode) {
        handleKeyEvent(keyCode);
    }

    public void keyRepeated(int keyCode) {
        handleKeyEvent(keyCode);
    }

    protected void showNotify() {
        activatedAt = System.currentTimeMillis();
        AppController.currentScreen = this;
        // Layout and checkFocus run first so the focus lands on an item that can take it, whose
        // commands syncCommands then shows.
        Column col = layoutItems();
        for (int i = 0; i < col.items.length; i++) {
            ((Container) col.items[i]).onActivate();
        }
        checkFocus(col);
        syncCommands();
    }

    protected void hideNotify() {
        Object[] a = items.toArray();
        for (int i = 0; i < a.length; i++) {
            ((Container) a[i]).onDeactivate();
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        if ((theme != null) && (theme.background != null)) {
            theme.background.paint(0, 0, w, h, g);
        } else {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, w, h);
        }
        int titleHeight = titleHeight();
        Column col = layoutItems();
        checkFocus(col);
        scrollToFocus(col);
        int scroll = scrollY;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // Rows are clipped below the title so scrolled rows stay off the title bar; the old clip
        // is restored afterwards.
        g.clipRect(0, titleHeight, w, h - titleHeight);
        for (int i = 0; i < col.items.length; i++) {
            Container c = (Container) col.items[i];
            int top = titleHeight + col.tops[i] - scroll;
            // Rows fully out of view are not painted but still get their position, so x and y stay
            // current.
            if ((top + c.height < titleHeight) || (top > h)) {
                c.x = MARGIN;
                c.y = top;
                continue;
            }
            c.paintAt(MARGIN, top, MARGIN, w - MARGIN, g);
        }
        int view = h - titleHeight;
        if ((col.height > view) && (view > 0)) {
            // scroll bar at the right edge
            int barHeight = Math.max(4, view * view / col.height);
            int barTop = titleHeight + (view - barHeight) * scroll / (col.height - view);
            g.setColor(0x808080);
            g.fillRect(w - 2, barTop, 2, barHeight);
        }
        g.setClip(cx, cy, cw, ch);
        // the title last: rows that set their own clip may have drawn under it
        paintTitle(g, w);
    }

    // ---- internals ----

    /** The items as laid out, with their tops in the column and the column height. */
    private static final class Column {
        final Object[] items;
        final int[] tops;
        final int height;

        Column(Object[] items, int[] tops, int height) {
            this.items = items;
            this.tops = tops;
            this.height = height;
        }

        int indexOf(Object o) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] == o) {
                    return i;
                }
            }
            return -1;
        }
    }

    private int titleHeight() {
        // The title bar is the bold font height plus 2 px, and 0 without a title.
        return (getTitle() == null) ? 0 : titleFont().getHeight() + 2;
    }

    private Font titleFont() {
        return Container.boldFont(theme);
    }

    private void paintTitle(Graphics g, int w) {
        String title = getTitle();
        if (title != null) {
            g.setColor(TITLE_COLOR);
            g.fillRect(0, 0, w, titleHeight());
            g.setColor(TITLE_TEXT_COLOR);
            g.setFont(titleFont());
            g.drawString(title, w / 2, 1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private int viewHeight() {
        // At least 1, so the view stays positive on a screen no taller than its title.
        return Math.max(1, getHeight() - titleHeight());
    }

    /**
     * Measures every item and places it in the column. The screen owns its items.
     */
    private Column layoutItems() {
        Object[] a = items.toArray();
        int w = getWidth() - 2 * MARGIN;
        int[] t = new int[a.length];
        int top = 0;
        for (int i = 0; i < a.length; i++) {
            Container c = (Container) a[i];
            // Ownership is set again on every layout pass.
            c.owner = this;
            c.measure(w, w);
            t[i] = top;
            // GAP follows each item and is taken off the last: heights 20 and 30 give tops 0 and
            // 22 and a column of 50; no items give 0.
            top += c.height + GAP;
        }
        return new Column(a, t, Math.max(0, top - GAP));
    }

    /**
     * Keeps the focus on an item of the screen. When the focused item is gone, the item now at its
     * place, or the nearest one above, gets it.
     */
    private void checkFocus(Column col) {
        Container f = focused;
        if (f != null) {
            int i = col.indexOf(f);
            // A focused item that is still present and focusable keeps the focus; only its index
            // is refreshed, since items may have moved.
            if ((i >= 0) && (f.flags != 0)) {
                focusedIndex = i;
                return;
            }
        }
        Object[] a = col.items;
        // The old index is clamped to the list; -1 or an empty list start at 0.
        int start = Math.max(0, Math.min(focusedIndex, a.length - 1));
        int found = -1;
        // Search downward from the old place first, then upward.
        for (int i = start; (i < a.length) && (found < 0); i++) {
            if (((Container) a[i]).flags != 0) {
                found = i;
            }
        }
        for (int i = start - 1; (i >= 0) && (found < 0); i--) {
            if (((Container) a[i]).flags != 0) {
                found = i;
            }
        }
        if (found >= 0) {
            setFocus((Container) a[found], found, 0, false);
        } else if (f != null) {
            // With no focusable item the focus is dropped, and only if something held it.
            setFocus(null, -1, 0, false);
        }
    }

    /**
     * Moves the focus: the old item loses it, the new one gets it and shows its commands.
     * @param direction 1 from above, -1 from below, 0 otherwise
     * @param keepInner the inner focus of a Popup is already set
     */
    private void setFocus(Container item, int index, int direction, boolean keepInner) {
        Container old = focused;
        // The old item and the focused row inside it are deactivated; refocusing the same item
        // keeps its state.
        if ((old != null) && (old != item)) {
            old.active = false;
            if ((old instanceof Popup) && (((Popup) old).focusedItem != null)) {
                ((Popup) old).focusedItem.active = false;
            }
        }
        focused = item;
        focusedIndex = index;
        if (item != null) {
            item.ensureStyle();
            // An item already active and focused is not entered again, which would move its inner
            // focus to the first or last row.
            boolean had = item.active && (old == item);
            item.active = true;
            if (!keepInner && !had) {
                item.focusEntered(direction);
            } else if ((item instanceof Popup) && (((Popup) item).focusedItem != null)) {
                ((Popup) item).focusedItem.active = true;
            }
        }
        syncCommands();
    }

    /**
     * Shows the commands of the focused item as soft keys, beside the screen's own.
     */
    private void syncCommands() {
        Vector wanted = new Vector();
        Container f = focused;
        if ((f != null) && items.contains(f)) {
            f.collectCommands(wanted);
        }
        synchronized (itemCommands) {
            // Walking backwards keeps removeElementAt from skipping entries; commands the
            // application added stay on the Canvas.
            for (int i = itemCommands.size() - 1; i >= 0; i--) {
                Command c = (Command) itemCommands.elementAt(i);
                if (!wanted.contains(c)) {
                    itemCommands.removeElementAt(i);
                    if (!ownCommands.contains(c)) {
                        super.removeCommand(c);
                    }
                }
            }
            for (int i = 0; i < wanted.size(); i++) {
                Command c = (Command) wanted.elementAt(i);
                if (!itemCommands.contains(c)) {
                    itemCommands.addElement(c);
                    super.addCommand(c);
                }
            }
        }
    }

    void itemCommandsChanged(Container item) {
        Container f = focused;
        // Walks up from the item through its owners and resyncs only if it is the focused item or
        // lies inside it.
        for (Object o = item; (f != null) && (o instanceof Container); o = ((Container) o).owner) {
            if (o == f) {
                syncCommands();
                return;
            }
        }
    }

    private void scrollToFocus(Column col) {
        Container f = focused;
        int i = (f == null) ? -1 : col.indexOf(f);
        if (i >= 0) {
            int[] r = f.focusRange();
            int top = col.tops[i] + r[0];
            int bottom = col.tops[i] + r[1];
            int view = viewHeight();
            // Bottom is fitted first, then top, so the top wins when the range is taller than the
            // view: view 100, range 50..250 gives 150, then 50.
            if (bottom - scrollY > view) {
                scrollY = bottom - view;
            }
            if (top < scrollY) {
                scrollY = top;
            }
        }
        // Clamped even with no focus, as the column may have shrunk.
        clampScroll(col);
    }

    private void clampScroll(Column col) {
        // The largest scroll is column height minus view, 0 when everything fits.
        int max = Math.max(0, col.height - viewHeight());
        if (scrollY > max) {
            scrollY = max;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
    }

    private void handleKeyEvent(int keyCode) {
        int ga = 0;
        // getGameAction throws for an invalid key code; ga then stays 0 and the key still goes to
        // the focused item.
        try {
            ga = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        // Layout and focus are refreshed first so the key reaches a current, focusable item.
        Column col = layoutItems();
        checkFocus(col);
        Container f = focused;
        if ((f != null) && f.handleKey(keyCode, ga)) {
            syncCommands();
            // Scroll only if the item kept the focus, after a new layout, since the key may have
            // changed sizes.
            if (focused == f) {
                scrollToFocus(layoutItems());
            }
            repaint();
        } else if ((ga == UP) || (ga == DOWN)) {
            moveFocus(col, (ga == DOWN) ? 1 : -1);
            repaint();
        }
    }

    /**
     * Focuses the next item that can take the focus if one scroll step (a third of the view) brings
     * it into view; otherwise scrolls by one step, so that long text between items can be read.
     */
    private void moveFocus(Column col, int step) {
        Object[] a = col.items;
        int view = viewHeight();
        int from = (focused == null) ? -1 : col.indexOf(focused);
        // With no focus, moving up starts past the end so the search begins at the last item.
        if ((from < 0) && (step < 0)) {
            from = a.length;
        }
        int next = -1;
        for (int i = from + step; (i >= 0) && (i < a.length); i += step) {
            if (((Container) a[i]).flags != 0) {
                next = i;
                break;
            }
        }
        // One step is a third of the view, at least a font line: view 240 gives 80; view 30 with a
        // 16 px font gives 16.
        int scrollStep = Math.max(Font.getDefaultFont().getHeight(), view / 3);
        // more is true while content remains beyond the view in the direction of the step.
        boolean more = (step > 0) ? (col.height > scrollY + view) : (scrollY > 0);
        // the next item is taken if one scroll step brings it into view
        boolean near = (next >= 0)
                && ((step > 0) ? (col.tops[next] < scrollY + view + scrollStep)
                        : (col.tops[next] + ((Container) a[next]).height > scrollY - scrollStep));
        // The focus moves when the next item is near or nothing is left to scroll; otherwise the
        // view scrolls one step and the focus stays.
        if ((next >= 0) && (near || !more)) {
            setFocus((Container) a[next], next, step, false);
            scrollToFocus(col);
        } else if (more) {
            // The clamp keeps the last step from scrolling past the end.
            scrollY += step * scrollStep;
            clampScroll(col);
        }
    }
}
