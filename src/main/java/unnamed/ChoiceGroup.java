/*
 * A choice list built on Popup whose rows are ChoiceElement objects, in exclusive, multiple or
 * implicit mode. Exclusive mode keeps one selectedIndex. Multiple mode keeps a selected flag per
 * element and swaps each row's select and unselect commands. Implicit mode with the fit policy
 * treats the focused row as the selection and fires the default command when a row is chosen.
 * Select presses, number keys and commands all go through setSelectedIndex or setItemSelected,
 * then refresh and notifyChanged. setMainCommand makes the group its own listener and keeps any
 * earlier listener as choiceListener for other commands.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class ChoiceGroup extends Popup implements RowListener {

    /**
     * Shared by every instance and added to rows only in multiple mode, where they become each
     * row's toggle.
     */
    public static final Command selectCommand = new Command("Выделить", Command.ITEM, 9);
    public static final Command unselectCommand = new Command("Снять выделение", Command.ITEM, 10);

	/**
	 * Holds -1 when nothing is selected, and is used only in single-selection modes.
	 */
	private int selectedIndex = -1;

	private boolean multiSelect;

	protected int choiceType;

	/**
	 * Set only for IMPLICIT groups built with tryFitPolicy.
	 */
	private boolean fitPolicy;

	private Command defaultCommand;

	private RowListener choiceListener;

	public ChoiceGroup(String label, int choiceType, Theme style) {
		this(label, choiceType, new String[0], null, style, false);
	}

	public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements, Theme style, boolean tryFitPolicy) {
		this(label, choiceType, ChoiceGroup.createItems(stringElements, imageElements, choiceType, style), style, tryFitPolicy);
	}

	/**
	 * IMPLICIT without tryFitPolicy falls through to default and throws, as does any type other
	 * than EXCLUSIVE, MULTIPLE or IMPLICIT.
	 */
	public ChoiceGroup(String label, int choiceType, ChoiceElement[] labels, Theme style, boolean tryFitPolicy) {
		super(label, false, style, -1);
		switch(choiceType) {
			case Choice.EXCLUSIVE: {
				break;
			}
			case Choice.MULTIPLE: {
				this.multiSelect = true;
				break;
			}
			case Choice.IMPLICIT: {
				if(tryFitPolicy) {
					this.fitPolicy = true;
					this.pendingUpdate = true;
					break;
				}
			}
			default: {
				throw new IllegalArgumentException();
			}
		}
		this.choiceType = choiceType;
		if(labels != null) {
			for(int i = 0; i < labels.length; i++) {
				append(labels[i]);
			}
		}
	}

	/**
	 * imageElements may be null or must match stringElements in length. For example, 3 strings
	 * with 2 images throw IllegalArgumentException.
	 */
	protected static ChoiceElement[] createItems(String[] stringElements, Image[] imageElements, int choiceType, Theme style) {
		if(imageElements != null && imageElements.length != stringElements.length) {
			throw new IllegalArgumentException();
		}
		ChoiceElement[] coreItems = new ChoiceElement[stringElements.length];
		for(int i = 0; i < stringElements.length; i++) {
			Image imageElement = null;
			if(imageElements != null) {
				imageElement = imageElements[i];
			}
			coreItems[i] = new ChoiceElement(stringElements[i], imageElement, choiceType, style);
		}
		return coreItems;
	}

	public String getString(int index) {
		return ((ChoiceElement) items.get(index)).getText();
	}

	public ChoiceElement getItem(int index) {
		return (ChoiceElement) items.get(index);
	}

	public int append(String text, Image image, Theme style) {
		return append(new ChoiceElement(text, image, choiceType, style), style);
	}

	public int append(ChoiceElement item) {
		return append(item, null);
	}

	/**
	 * In exclusive mode, a row appended already selected takes over the selection and deselects
	 * the previous one, so the last selected row appended wins. In multiple mode the row's
	 * commands are synced with its flag and the group becomes its owner.
	 */
	public int append(ChoiceElement coreItem, Theme style) {
		addItem(coreItem);
		if(style != null) {
			coreItem.setStyle(style);
		}
		int lastIndex = items.size() - 1;
		if(this.choiceType == Choice.EXCLUSIVE && coreItem.selected) {
			if(selectedIndex != -1) {
				((ChoiceElement) getItem(selectedIndex)).setSelected(false);
			}
			selectedIndex = lastIndex;
		}
		if(multiSelect) {
			setItemSelected(coreItem, coreItem.selected);
			coreItem.setOwner(this);
		}
		return lastIndex;
	}

	public void insert(int elementNum, String text, Image image, Theme style) {
		insert(elementNum, new ChoiceElement(text, image, choiceType, style));
	}

	public void clear() {
		clearItems();
		this.selectedIndex = -1;
	}

	/**
	 * Returns -1 for multiple mode or an empty list. With the fit policy it returns the focused
	 * row if one exists; otherwise it returns selectedIndex, which may itself be -1.
	 */
	public int getSelectedIndex() {
		int result = 0;
		if(!multiSelect && items.size() != 0) {
			if(fitPolicy && focusedIndex != -1) {
				result = focusedIndex;
			} else {
				result = selectedIndex;
			}
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * In multiple mode this only sets that element's flag. In single mode a false request is
	 * ignored, so a selection cannot be cleared this way, while an elementNum of -1 clears it.
	 * With tracksSelection, the row is updated at once when layout is needed and otherwise
	 * recorded as pending.
	 */
	public void setSelectedIndex(int elementNum, boolean selectStatus) {
		if(multiSelect) {
			setItemSelected((ChoiceElement) items.get(elementNum), selectStatus);
		} else {
			if(!selectStatus) {
				return;
			}
			if(selectedIndex != -1) {
				((ChoiceElement) items.get(selectedIndex)).setSelected(false);
			}
			if(elementNum != -1) {
				ChoiceElement coreItem = (ChoiceElement) items.get(elementNum);
				coreItem.setSelected(true);
				if(tracksSelection) {
					if(needsLayout) {
						updateItem(elementNum, coreItem, 0);
					} else {
						pendingUpdate = true;
						pendingIndex = elementNum;
					}
				}
			}
			selectedIndex = elementNum;
		}
		// A layout request is consumed here, so refresh runs once per pending layout.
		if(needsLayout) {
			needsLayout = false;
			refresh();
		}
	}

	protected String getTypeName() {
		return "choicegroup";
	}

	/**
	 * The superclass sees the key first. An unhandled select key notifies the focused row. Keys 1
	 * to 9 pick rows 0 to 8 (KEY_NUM3 picks index 2), but only when that row exists and its flags
	 * are non-zero.
	 */
	protected boolean handleKey(int keyCode, int gameAction) {
		if(items.size() == 0) {
			return super.handleKey(keyCode, gameAction);
		}
		boolean keySelect = getScreen().isSelectKey(keyCode, gameAction); 
		int keyNum = 0;
		boolean handled = super.handleKey(keyCode, gameAction);
		if(!handled) {
			ChoiceElement focused = (ChoiceElement) focusedItem;
			if(keySelect && focused != null) {
				focused.notifyChanged();
				return true;
			} else if(keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
				keyNum = keyCode - Canvas.KEY_NUM1; 
				if(keyNum < items.size() && getItem(keyNum).flags != 0) {
					setSelectedIndex(keyNum, true);
					// Under the fit policy a number-key choice acts like confirming: it sends the
					// default command, or okCommand, to the screen.
					if(fitPolicy) {
						Screen screen = getScreen();
						if(screen != null) {
							Command command = defaultCommand != null ? defaultCommand : Commands.okCommand;
							screen.handleCommand(command);
						}
					} else {
						refresh();
					}
					notifyChanged();
					return true;
				}
			}
		}
		return handled;
	}

	/**
	 * Select item control method
	 * 
	 * @param coreItem
	 * @param selected
	 */
	protected void setItemSelected(ChoiceElement coreItem, boolean selected) {
		// In multiple mode the row's main command becomes the opposite action, so a selected row
		// offers unselect as its main command and an unselected row offers select.
		coreItem.setSelected(selected);
		if(multiSelect) {
			if(selected) {
				coreItem.addCommand(selectCommand);
				coreItem.setMainCommand(unselectCommand);
			} else {
				coreItem.addCommand(unselectCommand);
				coreItem.setMainCommand(selectCommand);
			}
		}
	}

	/**
	 * Non-select keys go to the superclass. The select key toggles the focused row in multiple
	 * mode and selects it otherwise. This method returns true for every select key, even when no
	 * row is focused.
	 */
	protected boolean handlePress(int keyCode, int gameAction) {
        if(!getScreen().isSelectKey(keyCode, gameAction)) {
        	return super.handlePress(keyCode, gameAction);
        }
        ChoiceElement coreItem = (ChoiceElement) focusedItem;
        if(coreItem != null) {
        	if(multiSelect) {
        		setItemSelected(coreItem, !coreItem.selected);
        	} else {
        		setSelectedIndex(focusedIndex, true);
        	}
        	if(this.choiceType != Choice.IMPLICIT) {
        		refresh();
        	} 
        	{
        		// This block always runs after a selection, notifying listeners and, under the fit
        		// policy, confirming through the screen.
        		notifyChanged();
        		if(fitPolicy) {
            		Screen screen = getScreen();
            		if(screen != null) {
            			Command command = defaultCommand != null ? defaultCommand : Commands.okCommand;
            			screen.handleCommand(command);
            		}
        		}
        	}
        }
        return true;
	}

	public void setMainCommand(Command command) {
		if(choiceType == Choice.MULTIPLE) {
			addCommand(selectCommand);
		} else {
			addCommand(Commands.okCommand);
			if(defaultCommand != null) {
				addCommand(defaultCommand);
			}
		}
		// The group's own listener is kept, not itself: it hands commands back here.
		if(choiceListener == null && defaultListener != this) {
			choiceListener = defaultListener;
		}
		super.setMainCommand(command);
		defaultCommand = command;
		currentCommand = command;
		defaultListener = this;
	}

	public void setStyle(Theme style) {
		super.setStyle(style);
		// This amounts to EXCLUSIVE with no pendingOwner, which gets okCommand as its main
		// command.
		if(choiceType != Choice.MULTIPLE && choiceType == Choice.EXCLUSIVE && pendingOwner == null) {
			super.setMainCommand(Commands.okCommand);
		}
		defaultListener = this;
	}

	public void handleSelect(Command command, Container item) {
		if(item == this) {
			handleCommand(command);
		}
	}
	
	/**
	 * OK, select and the default command select the focused row. The result is false under the fit
	 * policy, so the command is reported as unhandled. Unselect changes state only in multiple
	 * mode, because single mode ignores false. With no focused row the command falls through to
	 * the superclass.
	 */
	protected boolean handleCommand(Command command) {
		if(command == Commands.okCommand || command == selectCommand || command == defaultCommand) {
			if(focusedIndex != -1) {
				setSelectedIndex(focusedIndex, true);
				if(choiceType != Choice.IMPLICIT) {
					refresh(); notifyChanged();
				}
				return !fitPolicy;
			} 
		} else if(command == unselectCommand) {
			if(focusedIndex != -1) {
				setSelectedIndex(focusedIndex, false);
				if(choiceType != Choice.IMPLICIT) {
					refresh();
				}
				return true;
			}
		} else if(choiceListener != null) {
			choiceListener.handleSelect(command, this);
			return true;
		}
		return super.handleCommand(command);
	}

	public void setChoiceListener(RowListener listener) {
		this.choiceListener = listener;
	}

}
