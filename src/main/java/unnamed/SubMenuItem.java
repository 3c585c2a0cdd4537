/*
 * A popup menu entry that shows a command's label as wrapped text. When hasSubMenu is set it
 * reserves room for a right-pointing arrow and can open a nested Popup drawn beside it. layout
 * widens the content for the arrow, and paint draws the arrow and, while open, places and paints
 * the submenu inside the clip. The key and press handlers send input to the open submenu, or else
 * open it or fire backCommand through the screen. setOpen resets the popup on opening and hides
 * its nested menus and scroll on closing, and setStyle ties the padding and arrow size to the font
 * height.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SubMenuItem extends WrappedText {
	protected final Command backCommand;
	private Popup subMenu;	
	protected boolean hasSubMenu;
	private int padding = 5;
	private int arrowY;
	private int arrowSize = 5;
	private boolean subMenuOpen;

	public SubMenuItem(Command command, Container popup, Theme theme) {
		super(null, command.getLabel(), theme);
		// flags is set non-zero, which the key and press handlers require before they act.
		flags = 3;
		backCommand = command;
		owner = popup;
	}

	/**
	 * The text is laid out in a width reduced by padding plus spacing, and contentWidth is then
	 * widened back for the arrow. The arrow is centred vertically: contentHeight 20 and arrowSize
	 * 12 give arrowY 4. A taller arrow raises contentHeight instead.
	 */
	protected void layout(int width, int height) {	
		if (hasSubMenu){
			width -= padding + spacing;
			height -= padding + spacing;
		}
		super.layout(width, height);		
		if (hasSubMenu){
			contentWidth += padding + spacing;
			if (arrowSize > contentHeight){
				contentHeight = arrowSize;
			} else {
				arrowY = (contentHeight - arrowSize) / 2;
			}
		}
	}

	public void paint(int xOffset, int yOffset, int leftBound, int rightBound, Graphics g) {
		super.paint(xOffset, yOffset, leftBound, rightBound, g);
		if (hasSubMenu){
			// The arrow fills the last padding pixels before rightBound, with its tip at
			// rightBound, halfway down.
			int xPosition = (rightBound - padding);
			int yPosition = yOffset + arrowY; 		
			g.fillTriangle(xPosition, yPosition,
					rightBound, yPosition + (arrowSize / 2),
					xPosition, yPosition + arrowSize);
			if (subMenuOpen){
				int ytop = yOffset;
				int sxClip = g.getClipX();
				int swClip = g.getClipWidth();
				// yPosition is reused here as one pixel above the clip top, the highest the popup
				// may go.
				yPosition =  g.getClipY() - 1;
				int shClip = g.getClipHeight();
				// The popup is measured at two thirds of the clip width, and measure returns the
				// width it actually uses.
				int menuWidth = (2 * swClip) / 3;
				menuWidth = subMenu.measure(menuWidth, menuWidth);
				int menuHeight = subMenu.height;
				int menuX = rightBound + spacing;
				// place the popup right of the item, else flush with the clip's right edge, else left of the item
				if ((menuX + menuWidth ) < (sxClip + swClip)) {
					xPosition = menuX;
				} else if ((sxClip + swClip) - menuWidth > (leftBound + 10)) {			
					xPosition = (sxClip + swClip) - (menuWidth + 1);
				} else {
					xPosition = Math.max(leftBound - menuWidth, sxClip);
				}
				// A popup that would pass the clip bottom is moved up by the overflow, but not
				// above yPosition. For example, ytop 200, height 100, clip y 0 and height 260 give
				// 300 > 259, so ytop becomes 159.
				if ((ytop + menuHeight) > (yPosition + shClip)) {
					ytop -= (ytop + menuHeight) - (yPosition + shClip);
					if (ytop < yPosition) {
						ytop = yPosition;
					}
				}
				// The offsets are stored relative to this item's own position.
				subMenu.offsetX = xPosition - leftBound;
				subMenu.offsetY = ytop - yOffset;
				subMenu.setMaxHeight(shClip);
				subMenu.paintAt(xPosition, ytop, xPosition, xPosition + menuWidth, g);
			}
		}
	}
	
	/**
	 * While the submenu is open every key is consumed. A left phase (except key 4) calls activate;
	 * other keys go to the popup first, then a digit from 1 to 9 activates that entry (for example
	 * '3' is index 2) and anything else calls activate.
	 */
	protected boolean handleKey(int keyCode, int keyPhase){
		boolean keyEaten = getScreen().isSelectKey(keyCode, keyPhase);
		if (subMenuOpen){
			if ((keyPhase == Canvas.LEFT) && (keyCode != Canvas.KEY_NUM4)){
				activate();
			} else {
				if (subMenu.handleKey(keyCode, keyPhase))
					return true;
				if ((keyCode >= '1') && (keyCode <= '9')){
					int index = keyCode - '1';
					if (index <= subMenu.getLastIndex())
						return ((SubMenuItem)subMenu.getItem(index)).activate();
				}
				activate();
			}
			return true;
		} else if ((hasSubMenu) && (flags != 0)) {
				if (keyEaten || ((keyPhase == Canvas.RIGHT) && (keyCode != Canvas.KEY_NUM6)))
					return activate();
		} else if (keyEaten && (flags != 0))
			return activate();
		return super.handleKey(keyCode, keyPhase);
	}
	
	/**
	 * While open: a LEFT value that is not key 4 closes the submenu and refocuses; other input
	 * goes to the popup first. A digit focuses and presses the matching entry when its flags are
	 * non-zero, values 1 and 6 return false without closing, and the rest close it. While closed
	 * and active, select or right opens a submenu, and on a plain entry select sends backCommand
	 * to the screen.
	 */
	protected boolean handlePress(int xPress, int yPress){
		if (active || subMenuOpen){
			if (subMenuOpen){		
				if ((yPress == Canvas.LEFT) && (xPress != Canvas.KEY_NUM4)){
					setOpen(false);
					focus();
				} else {
					if (subMenu.handlePress(xPress, yPress)){
						return true;
					}
					if ((xPress >= '1') && (xPress <= '9')){
						int index = xPress - '1';
						if (index <= subMenu.getLastIndex()){
							SubMenuItem item = ((SubMenuItem)subMenu.getItem(index));
							if (item.flags != 0) {
								item.focus();
								item.handlePress(0, 8);
								return true;
							}
						}
						return false;
					} else {
						if ((yPress == 1) || (yPress == 6))
							return false;
						setOpen(false);
						focus();
					}
				}
				return true;
			}
			boolean keyEaten = getScreen().isSelectKey(xPress, yPress);
			if ((hasSubMenu) && (flags != 0)) {				
				if (keyEaten || ((yPress == Canvas.RIGHT) && (xPress != Canvas.KEY_NUM6))){
					focus();
					setOpen(true);
					return true;
				}
				} else if (keyEaten && (flags != 0)) {
				focus();
				getScreen().handleCommand(backCommand);
				return true;
			}
		}
		return super.handlePress(xPress, yPress);
	}

	protected void setOpen(boolean open){
		subMenuOpen = open;
		if (subMenuOpen){
			// Each opening resets the popup and calls its onActivate again.
			subMenu.reset();
			subMenu.onActivate();			
		} else {
			if (subMenu != null){
				// Closing also hides the popup's own open submenus and scrolls it back to the
				// origin, so it reopens at the top.
				subMenu.hideSubMenu();
				subMenu.setScrollX(0);
				subMenu.setScrollY(0);
			}
		}
	}

	public void setStyle(Theme theme){
		super.setStyle(theme);
		// The default font is the fallback, and padding and arrowSize both become the font height,
		// replacing their initial value of 5.
		if (font == null)
			font = Font.getDefaultFont();
		padding = font.getHeight();
		arrowSize = padding;
	}
	
	public void update(long time, BoundsTracker dirty) {
		super.update(time, dirty);
		// The open popup is animated only while this entry is itself shown.
		if (subMenuOpen && shown){
			subMenu.update(time, dirty);
		}
	}
	
	/**
	 * Nested menus are hidden before this one closes, and then the superclass hides its own.
	 */
	protected void hideSubMenu(){
		if (hasSubMenu){
			subMenu.hideSubMenu();
			if (subMenuOpen)
				setOpen(false); 
		}
		super.hideSubMenu();
	}
}
