/*
 * A column container that holds child items, keeps one of them as the inner focus, and passes
 * activation, ticks, painting, keys and commands on to them. Adding, inserting or clearing items
 * marks the layout stale and may focus the first item again. setFocusedIndex is where the
 * children's active flags are switched as the focus moves. layout sizes the column that paint then
 * draws at the scroll offsets, and focusRange gives the focused row so the holding Screen can
 * scroll to it. UP and DOWN return false at either end, so the Screen moves its own focus on.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * An item holding a column of items (the elements of a ChoiceGroup, or the rows of a submenu). UP
 * and DOWN move the focus inside it and leave it at its edges.
 */
public class Popup extends Container {
    protected ListenerList items = new ListenerList();
    protected int focusedIndex;
    protected Container focusedItem;
    /**
     * needsLayout is set by every change to the items and cleared only by layout.
     */
    protected boolean pendingUpdate, tracksSelection, needsLayout;
    protected int pendingIndex;
    protected Object pendingOwner;
    /** Position relative to the item that opened it (SubMenuItem). */
    int offsetX, offsetY;
    private int maxHeight;
    private int scrollX, scrollY;
    private final boolean focusFirst;

    public Popup(String label, boolean focusFirst, Theme style, int focusedIndex) {
        super(label, 0, 3, style);
        this.focusFirst = focusFirst;
        this.focusedIndex = focusedIndex;
    }

    protected void addItem(Container item) {
        item.owner = this;
        items.add(item);
        itemsChanged();
    }

    public void insert(int index, Container item) {
        item.owner = this;
        if (index >= items.size()) {
            items.add(item);
        } else {
            items.insert(index, item);
            // Shifting the index keeps the same item focused: with focus at 2, inserting at 1
            // moves the focus to 3.
            if ((focusedIndex >= index) && (focusedItem != null)) {
                focusedIndex++;
            }
        }
        itemsChanged();
    }

    protected void clearItems() {
        items.clear();
        focusedIndex = -1;
        focusedItem = null;
        itemsChanged();
    }

    public Container getItem(int index) {
        return items.get(index);
    }

    /**
     * Remembers an item whose selection changed while the popup tracks the selection.
     */
    protected void updateItem(int index, Container item, int mode) {
        pendingIndex = index;
        pendingUpdate = true;
    }

    private void itemsChanged() {
        needsLayout = true;
        // a focused popup that was refilled focuses its first element again
        if ((focusedItem == null) && (focusFirst || active) && (items.size() > 0)) {
            setFocusedIndex(0);
        }
        commandsChanged();
    }

    /**
     * Moves the inner focus.
     */
    protected void setFocusedIndex(int index) {
        // The old item is only deactivated while this popup still owns it; an item moved to
        // another owner keeps its flag.
        if ((focusedItem != null) && (focusedItem.owner == this)) {
            focusedItem.active = false;
        }
        // Any index outside the list, including -1, clears the inner focus.
        if ((index < 0) || (index >= items.size())) {
            focusedIndex = -1;
            focusedItem = null;
        } else {
            focusedIndex = index;
            focusedItem = items.get(index);
            // The item is active only if the popup itself is active.
            focusedItem.active = active;
        }
        commandsChanged();
    }

    public int getLastIndex() {
        return items.size() - 1;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    /**
     * Back to the state before the first show: nothing focused inside, no scrolling.
     */
    public void reset() {
        // With focusFirst the first element is focused again; otherwise nothing is focused until a
        // key or focusEntered sets it.
        setFocusedIndex(focusFirst ? 0 : -1);
        scrollX = 0;
        scrollY = 0;
    }

    protected void hideSubMenu() {
        Object[] a = items.toArray();
        for (int i = 0; i < a.length; i++) {
            ((Container) a[i]).hideSubMenu();
        }
    }

    protected void onActivate() {
        super.onActivate();
        Object[] a = items.toArray();
        for (int i = 0; i < a.length; i++) {
            ((Container) a[i]).onActivate();
        }
    }

    protected void onDeactivate() {
        super.onDeactivate();
        Object[] a = items.toArray();
        for (int i = 0; i < a.length; i++) {
            ((Container) a[i]).onDeactivate();
        }
    }

    public void update(long time, BoundsTracker bt) {
        super.update(time, bt);
        Object[] a = items.toArray();
        for (int i = 0; i < a.length; i++) {
            ((Container) a[i]).update(time, bt);
        }
    }

    protected void layout(int firstLineWidth, int lineWidth) {
        Object[] a = items.toArray();
        int w = 0;
        int h = 0;
        for (int i = 0; i < a.length; i++) {
            Container c = (Container) a[i];
            // The owner is set again on each layout, so items added some other way are still
            // linked to this popup.
            c.owner = this;
            w = Math.max(w, c.measure(lineWidth, lineWidth));
            h += c.height;
        }
        needsLayout = false;
        contentWidth = w;
        // The height is capped only when maxHeight is positive: three rows of 20 with maxHeight 50
        // give 50, and with maxHeight 0 they give 60.
        contentHeight = ((maxHeight > 0) && (h > maxHeight)) ? maxHeight : h;
    }

    public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        Object[] a = items.toArray();
        int top = y - scrollY;
        for (int i = 0; i < a.length; i++) {
            Container c = (Container) a[i];
            // The active flags are set again at paint time, so only the focused row is drawn as
            // active.
            c.active = active && (c == focusedItem);
            c.paintAt(leftBorder - scrollX, top, leftBorder, rightBorder, g);
            top += c.height;
        }
    }

    protected boolean handleKey(int keyCode, int gameAction) {
        if ((gameAction == Canvas.UP) || (gameAction == Canvas.DOWN)) {
            int step = (gameAction == Canvas.DOWN) ? 1 : -1;
            int n = items.size();
            // With nothing focused the search starts just outside the list: -1 for DOWN, or n for
            // UP, so that UP with 3 items tries index 2 first.
            int i = (focusedItem == null) ? ((step > 0) ? -1 : n) : focusedIndex;
            for (i += step; (i >= 0) && (i < n); i += step) {
                // Items whose flags are 0 cannot take the focus and are skipped.
                if (items.get(i).flags != 0) {
                    setFocusedIndex(i);
                    return true;
                }
            }
            // Returning false at an edge lets the Screen move its focus to the next or previous
            // item.
            return false;
        }
        return super.handleKey(keyCode, gameAction);
    }

    boolean highlightsRow() {
        // The row itself is highlighted only when there are no elements to focus inside it.
        return items.size() == 0;
    }

    int[] focusRange() {
        if (focusedItem == null) {
            return super.focusRange();
        }
        // Row positions are counted below the label and shifted by the scroll, so the Screen
        // scrolls to the focused row and not to the whole popup.
        int top = getLabelHeight() - scrollY;
        Object[] a = items.toArray();
        for (int i = 0; i < a.length; i++) {
            Container c = (Container) a[i];
            if (c == focusedItem) {
                return new int[] { top, top + c.height };
            }
            top += c.height;
        }
        return super.focusRange();
    }

    void focusEntered(int direction) {
        int n = items.size();
        if (n == 0) {
            return;
        }
        // Entering from above focuses the first element and entering from below focuses the last.
        // Direction 0 keeps the current inner focus, or takes the first element if there is none.
        if (direction > 0) {
            setFocusedIndex(0);
        } else if (direction < 0) {
            setFocusedIndex(n - 1);
        } else if (focusedItem == null) {
            setFocusedIndex(0);
        } else {
            focusedItem.active = true;
        }
    }

    boolean ownsCommand(Command c) {
        // The focused element's commands count as the popup's own, so the Screen sends them here
        // and shows them as soft keys.
        return super.ownsCommand(c) || ((focusedItem != null) && focusedItem.ownsCommand(c));
    }

    void collectCommands(Vector into) {
        super.collectCommands(into);
        if (focusedItem != null) {
            focusedItem.collectCommands(into);
        }
    }
}
