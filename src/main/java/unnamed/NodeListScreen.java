/*
 * A one-row control that shows the selected OptionNode beside a right-pointing arrow; selecting it
 * opens a separate ItemForm that lists the tree as NodeRows. handleSelect fills that form from the
 * root, opening the current node's ancestors and already-expanded nodes, then remembers the
 * previous screen and shows the form. expandItem and collapseItem then insert or remove child rows
 * in place when NodeRows report events. setCurrent records the choice, returns to the remembered
 * screen, and notifies that screen if it is a ChangeListener and the choice changed. root, current
 * and returnScreen are the shared state, and returnScreen is set only while the form is open.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class NodeListScreen extends Control implements NodeExpandListener, RowListener, CommandListener {
	private OptionNode root;
	private final Display display;
	private OptionNode current;
	// cached values
	private int listWidth;
	private int itemHeight;
	/**
	 * The arrow area is a square whose side is the default font height; updateWidth also uses this
	 * as the row height.
	 */
	private int arrowWidth = Font.getDefaultFont().getHeight();
	private int fullWidth;
	private ItemForm list;
	private Displayable returnScreen;
	private final Command selectCommand = new Command("Выбрать", Command.OK, 1);
	private final Command backCommand = new Command("Назад", Command.BACK, 1);
	
	public NodeListScreen(String heading, Display display, OptionNode root){
		super(heading, AppController.NODE_STYLE);		
		this.root = root;
		this.list = new ItemForm(heading, AppController.FORM_STYLE); 
		this.list.addCommand(backCommand);
		this.list.setCommandListener(this);
		this.display = display;
		// The form width is captured once here and caps listWidth afterwards.
		this.fullWidth = this.list.getWidth();
		setMainCommand(selectCommand);
		setRowListener(this);
		if (root != null){
			current = root.getSelected();
			updateWidth();
		}
	}
	
	/**
	 * Width is the text width plus 1 plus the arrow, capped at fullWidth, then raised to the label
	 * width if that is wider. With fullWidth 176 and arrow 16: text 100 gives 117, text 170 gives
	 * 176, and a 130-wide label gives 130.
	 */
	private void updateWidth(){
		if (current != null){
			String caption = current.toString();
			int width = Font.getDefaultFont().stringWidth(caption);
			if (width + 1 + arrowWidth > fullWidth){
				listWidth = fullWidth;
			} else {
				listWidth = width + 1 + arrowWidth;
			}
			if ((getLabel() != null) && (Font.getDefaultFont().stringWidth(getLabel()) > listWidth))
				listWidth = Font.getDefaultFont().stringWidth(getLabel());
		}
		itemHeight = arrowWidth;
	}
	
	protected int getRowHeight(int rowWidth){
		return itemHeight;
	}

	protected int getRowWidth(int rowWidth){
		return listWidth;
	}
	
	/**
	 * The text is clipped to the row width minus the arrow, and the saved clip is restored before
	 * the triangle is drawn. The triangle fills the rightmost square inset by a quarter: rowWidth
	 * 100 and rowHeight 16 give (88,4), (88,12), (96,8).
	 */
	protected void paintRow(Graphics g, int rowWidth, int rowHeight){
		int textWidth = rowWidth - arrowWidth;
		int sxClip = g.getClipX();
		int syClip = g.getClipY();
		int swClip = g.getClipWidth();
		int shClip = g.getClipHeight();		
		g.setClip(0, 0, textWidth, rowHeight);
		g.drawString(String.valueOf(current), 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(sxClip, syClip, swClip, shClip);
		g.fillTriangle(rowWidth - rowHeight + (rowHeight / 4), rowHeight / 4, rowWidth - rowHeight + (rowHeight / 4), rowHeight - (rowHeight / 4), rowWidth - (rowHeight / 4), rowHeight / 2);
	}
	
	public void handleSelect(Command c, Container parent) {
		if ((c == selectCommand) && (parent == this)){
			// The form is rebuilt from scratch each time, so earlier expand and collapse changes
			// show only through the nodes' expanded flags.
			list.clear();
			Vector all = new Vector();
			collectNodes(root, all);
			NodeRow currentRow = null;
			for (int i = 0; i < all.size(); i++){
				NodeRow tr = new NodeRow(((OptionNode)all.elementAt(i)), this, list.getWidth(), arrowWidth);				
				list.add(tr);			
				if (((OptionNode)all.elementAt(i)).isSelected())
					currentRow = tr;
			}
			// The screen shown now is remembered before switching, so Back and setCurrent can
			// return to it.
			returnScreen = display.getCurrent();
			AppController.show(this.display, list);
			final NodeRow crow = currentRow;
			if (crow != null){
				// Focusing is posted through callSerially so it runs after the display switch has
				// been processed.
				display.callSerially(new Runnable(){
					public void run(){						
						crow.focus();
					}
				});
			}
		}
	}
	
	/**
	 * Visits nodes in pre-order. A node's children are listed when it is an ancestor of current or
	 * is already expanded, and a node with listed, non-empty children is then marked expanded.
	 */
	private void collectNodes(OptionNode root, Vector all){
		all.addElement(root);
		if ((root.isAncestorOf(current)) || (root.isExpanded())){			
			Vector children = root.getChildren();
			if (children != null){
				for (int i = 0; i < children.size(); i++){
					collectNodes(((OptionNode)children.elementAt(i)), all);
				}
				if (children.size() > 0)
					root.setExpanded(true);
			}
		}
	}
	
	/**
	 * Finds the row equal to the event. If it is the last row its children are appended; otherwise
	 * they are inserted one after another after it, keeping their order. For example, a row at
	 * index 3 with two children puts them at 4 and 5. Only direct children are added.
	 */
	public void expandItem(NodeEvent tr){
		int index = -1;
		boolean inserted = false;
		for (int i = 0; i < list.size(); i++){
			if ((list.getItem(i) instanceof NodeRow)
					&& ((NodeRow)list.getItem(i)).equals(tr)){
				index = i;
				inserted = (index == list.size() - 1);
				break;
			}
		}
		if (index > -1){
			for (int j = 0; j < tr.getNode().getChildren().size(); j++){
				OptionNode node = (OptionNode)tr.getNode().getChildren().elementAt(j);
				if (inserted){
					list.add(new NodeRow(node, this, list.getWidth(), arrowWidth));
				} else {
					index++;
					list.insert(index, new NodeRow(node, this, list.getWidth(), arrowWidth));						
				}
			}
		}
	}

	public void collapseItem(NodeEvent nodeRow){
		// Scans backwards so removeAt does not shift rows not yet visited; every descendant at any
		// depth is removed and marked collapsed, while the node's own row stays.
		for (int r = list.size()-1; r > -1; r--){
			if (list.getItem(r) instanceof NodeRow){
				NodeRow tr = ((NodeRow)list.getItem(r));
				if (tr.node.isDescendantOf(nodeRow.getNode())){
					tr.node.setExpanded(false);
					list.removeAt(r);
				}
			}
		}
	}
		
	public OptionNode getCurrent() {
		return current;
	}

	/**
	 * All selection under root is cleared before the new node is marked, so only one node stays
	 * selected. returnScreen is cleared at the end, so only a chooser opened from handleSelect
	 * causes the switch back and the notification.
	 */
	public void setCurrent(OptionNode current) {
		OptionNode old = this.current;
		root.clearSelection();
		this.current = current;
		this.current.setSelected(true);
		updateWidth();
		refresh();
		if (returnScreen != null){
			AppController.show(this.display, returnScreen);
			this.display.callSerially(new Runnable(){
				public void run(){
					NodeListScreen.this.focus();
				}
			});
		}
		// notify return screen list
		if (!old.equals(this.current)
				&& (returnScreen instanceof ChangeListener)){
			final ChangeListener listener = (ChangeListener)returnScreen;			
			// The listener is held in a final local because returnScreen is set to null below, and
			// the callback is posted so it runs after the switch back.
			this.display.callSerially(new Runnable(){
				public void run(){
					listener.onItemChanged(NodeListScreen.this);
				}
			});
		}
		returnScreen = null;
	}

	/**
	 * The new root supplies the current node; returnScreen is not touched.
	 */
	public void setRoot(OptionNode root) {
		this.root = root;
		current = root.getSelected();
		updateWidth();
		refresh();
	}

	public void commandAction(Command c, Displayable d) {
		// Back acts only while the form opened by handleSelect is showing; it returns without
		// changing the selection.
		if ((c == backCommand) && (d == list) && (returnScreen != null)){
			AppController.show(this.display, returnScreen);
			this.display.callSerially(new Runnable(){
				public void run(){
					NodeListScreen.this.focus();
				}
			});
		}
	}
	
}
