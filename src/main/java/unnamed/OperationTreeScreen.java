/*
 * Draws a one-line picker that shows the selected operation's text and a right-pointing arrow, and
 * opens a list of the operation tree when activated. The tree is built with insertNode from nodes
 * given in depth-first order with their levels. Root nodes are kept in roots, and cursor tracks
 * the last inserted node. handleSelect fills the shared ItemForm with the roots and the children
 * of expanded roots. expandItem and collapseItem then insert or remove rows as nodes are toggled.
 * setCurrent records the chosen node, tells the screen that opened the list if the choice changed,
 * and returns to that screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class OperationTreeScreen extends Control
        implements NodeExpandListener, RowListener, CommandListener {
    /**
     * Level-0 nodes in insertion order; every search and list rebuild starts from here.
     */
    private final Vector roots = new Vector();
    /**
     * Last node inserted; insertNode places the next node relative to it.
     */
    private OperationNode cursor = null;
    /**
     * The node shown in the collapsed row; set only by selectNode.
     */
    private OperationNode selected = null;
    private final Command selectCommand =
            new Command("Выбрать", Command.OK, 1);
    private final Command backCommand =
            new Command("Назад", Command.BACK, 1);
    /**
     * The popup list, reused on every opening and cleared before refilling.
     */
    private ItemForm list;
    /**
     * The screen that was current when the list opened; back and setCurrent return to it.
     */
    private Displayable returnScreen;
    private final Display display;
    /**
     * Default font height, used as the row height and as the width kept for the arrow.
     */
    private int fontHeight = Font.getDefaultFont().getHeight();
    private int maxWidth;
    private int popupWidth;
    private int rowHeight;

    public OperationTreeScreen(final String title, final Display display) {
        super(title, AppController.ITEM_STYLE);
        this.display = display;
        list = new ItemForm(title);
        list.addCommand(backCommand);
        list.setCommandListener(this);
        maxWidth = list.getWidth();
        setMainCommand(selectCommand);
        setRowListener(this);
    }

    /**
     * Call before rebuilding the tree, since insertNode attaches new nodes relative to cursor.
     */
    public void reset() {
        roots.removeAllElements();
        cursor = null;
        selected = null;
        list.clear();
    }

    public void onShow() {
        recomputeSize();
    }

    /**
     * Width is the selected text's width plus 1 plus fontHeight for the arrow, capped at maxWidth,
     * then widened to the label's width if that is larger. For example, with text 80, font height
     * 14 and maxWidth 90, 95 is capped to 90, and a 100-pixel label raises it to 100.
     */
    private void recomputeSize(){
        String selectedStr = "";
        if(selected != null)
            selectedStr = selected.toString();

        int selectedWidth = Font.getDefaultFont().stringWidth(selectedStr);
        selectedWidth = selectedWidth + 1 + fontHeight;
        if(selectedWidth > maxWidth) {
            selectedWidth = maxWidth;
        }
        popupWidth = selectedWidth;

        String labelStr = getLabel();
        if(labelStr != null) {
            int labelWidth = Font.getDefaultFont().stringWidth(labelStr);
            if(labelWidth > popupWidth) {
                popupWidth = labelWidth;
            }
        }

        rowHeight = fontHeight;
    }

    /**
     * The first root whose subtree holds the tag wins. If there are roots but none matches,
     * selected ends up null. Only the direct parent is expanded, which is enough for the two-level
     * list that handleSelect builds.
     */
    public void selectNode(final Object tag) {
        for (int i = 0; i < roots.size(); i++) {
            selected = ((OperationNode) roots.elementAt(i)).findByTag(tag);
            if (selected != null) {
                selected.setSelected(true);
                if (selected.getLevel() > 0) {
                    selected.getParent().setExpanded(true);
                }
                break;
            }
        }
    }

    /**
     * Nodes must arrive in depth-first order. One level deeper than cursor makes a child, the same
     * level makes a sibling, and a shallower level attaches to cursor's ancestor at level-1; level
     * 0 always starts a new root. For example, levels 0,1,1,0,1 give root A with two children and
     * root B with one child.
     */
    public void insertNode(int level, Object tag, String title) {
        if (cursor != null) {
            if (cursor.getLevel() == level - 1) {
                OperationNode item = new OperationNode(this, cursor, tag, title, level);
                cursor.addChild(item);
                cursor.setLeaf(false);
                this.cursor = item;
            } else {
                if (cursor.getLevel() == level && level > 0) {
                    OperationNode item = new OperationNode(this, (OperationNode) cursor.getParent(), tag, title, level);
                    cursor.getParent().getChildren().addElement(item);
                    ((OptionNode) cursor.getParent()).setLeaf(false);
                    cursor = item;
                } else {
                    if (cursor.getLevel() == level && level == 0) {
                        cursor = new OperationNode(this, null, tag, title, 0);
                    } else {
                        if (cursor.getLevel() > level && level > 0) {
                            OperationNode itemL = new OperationNode(this, cursor.getAncestor(level - 1), tag, title, level);
                            cursor.getAncestor(level - 1).addChild(itemL);
                            cursor.getAncestor(level - 1).setLeaf(false);
                            cursor = itemL;
                        } else {
                            if (cursor.getLevel() > level && level == 0) {
                                cursor = new OperationNode(this, null, tag, title, 0);
                            }
                        }
                    }
                }
            }
        } else {
            cursor = new OperationNode(this, null, tag, title, 0);
        }
        // New level-0 nodes are recorded as roots here, after the branch that created them.
        if ((cursor != null) && (cursor.getLevel() == 0)) {
            roots.addElement(cursor);
        }
    }

    protected int getRowHeight(int width) {
        return rowHeight;
    }

    protected int getRowWidth(int width) {
        return popupWidth;
    }

    /**
     * Отображение в свернутом состоянии выбранной операции.
     * Отображаемый текст может быть не полным.
     */
    protected void paintRow(final Graphics g,
                             final int width,
                             final int height) {
        // The text is clipped fontHeight short of the right edge so that long titles do not
        // overdraw the arrow, which occupies the last height pixels; height equals fontHeight
        // here.
        final int clipWidth = width - fontHeight;

        // The caller's clip is saved and restored so the arrow and later painting are not clipped
        // to the text area.
        final int oldX = g.getClipX();
        final int oldY = g.getClipY();
        final int oldW = g.getClipWidth();
        final int oldH = g.getClipHeight();
        g.setClip(0, 0, clipWidth, height);
        g.drawString(String.valueOf(selected), 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(oldX, oldY, oldW, oldH);

        // For height 16 and width 100, the vertices are (88,4), (88,12) and (96,8).
        g.fillTriangle(width - height + height / 4, height / 4,
                width - height + height / 4, height - height / 4,
                width - height / 4, height / 2);
    }

    /**
     * Отображение развернутого дерева операций.
     */
    public void handleSelect(final Command command, final Container source) {
        // Only roots and the children of expanded roots are listed; deeper rows appear later
        // through expandItem. If several rows are selected, the last one found gets focus.
        if (command == selectCommand && source == this) {
            list.clear();
            NodeRow selectedRow = null;
            for (int i = 0; i < roots.size(); i++) {
                NodeRow nodeR = new NodeRow((OptionNode) roots.elementAt(i),
                        this, list.getWidth(), fontHeight);
                list.add(nodeR);
                if (nodeR.getNode().isSelected()) {
                    selectedRow = nodeR;
                }
                if (nodeR.getNode().isExpanded()) {
                    for (int j = 0; j < nodeR.getNode().getChildren().size(); j++) {
                        NodeRow nodeRChild =
                                new NodeRow((OptionNode) nodeR.getNode().getChildren().elementAt(j),
                                        this, list.getWidth(), fontHeight);
                        list.add(nodeRChild);
                        if (nodeRChild.getNode().isSelected()) {
                            selectedRow = nodeRChild;
                        }
                    }
                }
            }
            // Recorded before the list replaces it, so back and setCurrent know where to return.
            returnScreen = display.getCurrent();
            AppController.show(display, list);
            final NodeRow toSelect = selectedRow;
            if (toSelect != null) {
                // Focus is queued with callSerially so it runs after the list has become current.
                display.callSerially(new Runnable() {
                    public void run() {
                        toSelect.focus();
                    }
                });
            }
        }
    }

    /**
     * Finds the row for the event's node, then inserts its children right after it in order.
     * Example: a row at index 2 with children c1 and c2 puts them at 3 and 4. If the row is last,
     * they are appended, and if no row matches, nothing changes.
     */
    public void expandItem(NodeEvent evt) {
        int index = -1;
        boolean isLastItem = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.getItem(i) instanceof NodeRow && ((NodeRow) list.getItem(i)).equals(evt)) {
                index = i;
                if (index == list.size() - 1) {
                    isLastItem = true;
                }
                break;
            }
        }
        if (index > -1) {
            for (int i = 0; i < evt.getNode().getChildren().size(); i++) {
                OptionNode node = (OptionNode) evt.getNode().getChildren().elementAt(i);
                NodeRow nodeRow;
                if (isLastItem) {
                    nodeRow = new NodeRow(node, this, list.getWidth(), fontHeight);
                    list.add(nodeRow);
                } else {
                    index++;
                    nodeRow = new NodeRow(node, this, list.getWidth(), fontHeight);
                    list.insert(index, nodeRow);
                }
            }
        }
    }

    /**
     * Scans backwards so each removal shifts only rows already visited. Each removed descendant is
     * also marked collapsed, so a later expansion shows it closed.
     */
    public void collapseItem(NodeEvent evt) {
        // remove from the end
        for (int i = list.size() - 1; i > -1; i--) {
            if (list.getItem(i) instanceof NodeRow) {
                NodeRow nodeRow = (NodeRow) list.getItem(i);
                if (nodeRow.getNode().isDescendantOf(evt.getNode())) {
                    nodeRow.getNode().setExpanded(false);
                    list.removeAt(i);
                }
            }
        }
    }

    public OperationNode getSelected() {
        return selected;
    }

    /**
     * Clears selection and expansion on every root, then reselects by the chosen node's info,
     * which must match the tag that selectNode searches for. Afterwards the size is recomputed and
     * the row repainted.
     */
    public void setCurrent(OptionNode node) {
        final OperationNode prevSelected = selected;
        OptionNode current;
        for (int i = 0; i < roots.size(); i++) {
            current = (OptionNode) roots.elementAt(i);
            current.clearSelection();
            current.setExpanded(false);
        }
        selectNode(((OperationNode) node).getNodeInfo());
        recomputeSize();
        refresh();
        // The opening screen is notified, later on the event thread, only when the selection
        // actually changed and that screen is a ChangeListener.
        if ((prevSelected == null || !prevSelected.equals(selected)) &&
                returnScreen instanceof ChangeListener) {
            final ChangeListener returnListener =
                    (ChangeListener) returnScreen;
            display.callSerially(new Runnable() {
                public void run() {
                    returnListener.onItemChanged(OperationTreeScreen.this);
                }
            });
        }
        if (returnScreen != null) {
            AppController.show(display, returnScreen);
            display.callSerially(new Runnable() {
                public void run() {
                    OperationTreeScreen.this.focus();
                }
            });
        }
        // Cleared so a stale screen is not reused; handleSelect sets it again on the next opening.
        returnScreen = null;
    }

    /**
     * Back from the list returns without touching the selection.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand && displayable == list) {
            if (returnScreen != null) {
                AppController.show(display, returnScreen);
                display.callSerially(new Runnable() {
                    public void run() {
                        OperationTreeScreen.this.focus();
                    }
                });
            }
        }
    }
}
