/*
 * A selectable row that shows a date line, a value line, a title line and a note line from a
 * HeaderLayout, with a check box or radio bullet drawn beneath them. The constructor fills and
 * measures the layout once, and the row-size methods only report its box size afterwards. The
 * checked flag and the main command change together: handleSelect (from the user's command) and
 * setChecked (from code) swap selectCommand and deselectCommand. Only style 0 gets deselectCommand
 * back, so a checked style-1 item offers no main command. Only handleSelect calls notifyChanged
 * and the listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CheckItem extends Control implements RowListener {
	private final int index;
	private final int style;
	private boolean checked = false;
	private boolean multiSelect;
	private final HeaderLayout content;
	/**
	 * Both commands are static, so every CheckItem shares them, and handleSelect tells them apart
	 * by reference.
	 */
	private static final Command selectCommand = new Command("Выбрать", Command.ITEM, 1);
	private static final Command deselectCommand = new Command("Не выбрать", Command.ITEM, 1);
	private Object tag;
	private ChangeListener listener = null;
	
	public CheckItem(boolean multiSelect,
				int index, int style,
				long checkDate, float value, 
				String title, String note,
				String unit){

		super(null, AppController.CHECK_STYLE);
		this.multiSelect = multiSelect;
		this.style = style;
		this.index = index;

		this.content = new HeaderLayout(this.style, this.multiSelect);
		// In multi-select mode the date is never set, and paintRow skips the date line so the
		// other lines move up by one line.
		if (!this.multiSelect)
			this.content.setDate(checkDate);
		this.content.setValue(value, unit);
		this.content.setTitle(title);
		this.content.setNote(note);
		this.content.measure();		
		
		// checked is still false here, so a new item always starts with selectCommand as its main
		// command.
		if (!checked){
			setMainCommand(selectCommand);
		} else if (this.style == 0) {
			setMainCommand(deselectCommand);
		}		

		// The item is its own row listener, so its getRowHeight, getRowWidth and paintRow give the
		// row's size and drawing.
		setRowListener(this);
	}
	
	protected int getRowHeight(int rowWidth){
		return this.content.getBoxHeight();
	}

	protected int getRowWidth(int rowWidth){
		return this.content.getBoxWidth();
	}
	
	/**
	 * Lines are stacked one line height apart from y = 0. For example, with a line height of 12 in
	 * single-select mode: date at 0, value 12, title 24, note 36, and the mark at 36 + 12 + 1 = 49
	 * with size 10.
	 */
	protected void paintRow(Graphics g, int rowWidth, int rowHeight){
		int offset = 0;
		// The colour and font are saved here and restored before returning, so the caller's
		// Graphics state is unchanged.
		int prevColor = g.getColor();
		
		g.setColor(this.getTheme().getTextColor());
		Font prevFont = g.getFont();
		g.setFont(this.getTheme().font);	
		
		if (!this.multiSelect) {
			g.drawString(this.content.getDateLine(), 0, offset, Graphics.TOP | Graphics.LEFT);
			offset += this.content.getLineHeight();
		}
		g.drawString(this.content.getValueLine(), 0, offset, Graphics.TOP | Graphics.LEFT);
		offset += this.content.getLineHeight();
		g.drawString(this.content.getTitleLine(), 0, offset, Graphics.TOP | Graphics.LEFT);
		offset += this.content.getLineHeight();
		g.drawString(this.content.getNoteLine(), 0, offset, Graphics.TOP | Graphics.LEFT);
		
		g.setFont(prevFont);
		
		offset += this.content.getLineHeight() + 1;
		// The fill is inset by 2 pixels on each side, so its size is markSize - 4.
		int markSize = this.content.getLineHeight() - 2;
		// style 0 is a check box, style 1 a radio bullet
		switch(this.style){
			case 1:{
				g.drawArc(0, offset, markSize, markSize, 0, 360);
				if (this.checked)
					g.fillArc(2, offset + 2, markSize - 4, markSize - 4, 0, 360);
				break;
			}
			case 0:{
				g.drawRect(0, offset, markSize, markSize);
				if (this.checked)
					g.fillRect(2, offset + 2, markSize - 4, markSize - 4);
				break;
			}
		}
		g.setColor(prevColor);
	}

	public void handleSelect(Command c, Container parent) {
		// Commands whose parent is another container are ignored completely.
		if (parent == this){
			if ((!checked) && (c == selectCommand)){
				checked = true;
				dropCommand(selectCommand);
				// The main command is cleared before it is reassigned; a style-1 item gets no new
				// main command, so the user cannot uncheck a radio item.
				setMainCommand(null);
				if (this.style == 0)
					setMainCommand(deselectCommand);				
				commandsChanged();
			} else if ((checked) && (c == deselectCommand)){
				checked = false;
				dropCommand(deselectCommand);
				setMainCommand(null);
				setMainCommand(selectCommand);				
				commandsChanged();
			}
			// This runs whenever the parent is this item, even when the command matched neither
			// branch and nothing changed.
			notifyChanged();
			if (this.listener != null){
				this.listener.onItemChanged(this);
			}
		}
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Passing the current value does nothing; unlike handleSelect, neither notifyChanged nor the
	 * listener is called.
	 */
	public void setChecked(boolean checked) {
		if ((!this.checked) && (checked)) {
			this.checked = true;
			dropCommand(selectCommand);
			setMainCommand(null);
			if (this.style == 0)
				setMainCommand(deselectCommand);				
			commandsChanged();
		} else if ((this.checked) && (!checked)) {
			this.checked = false;
			dropCommand(deselectCommand);
			setMainCommand(null);
			setMainCommand(selectCommand);				
			commandsChanged();
		}
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}
}
