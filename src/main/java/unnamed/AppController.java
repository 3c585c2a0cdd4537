package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Holds the display, the MIDlet, the shown screen and the styles of every screen and item.
 */
public class AppController {
    public static Display display;
    public static MIDlet midlet;
    /** The Screen shown last; TickThread updates it. */
    public static Screen currentScreen;

    /** Screens: forms and lists. */
    public static final Theme FORM_STYLE = plain(0xFFFFFF);
    /** Alert screens. */
    public static final Theme INFO_STYLE = plain(0xFFFFFF);
    public static final Theme WARNING_STYLE = plain(0xFFFFFF);
    public static final Theme ERROR_STYLE = plain(0xFFFFFF);
    /** Form fields and menu buttons. */
    public static final Theme ITEM_STYLE = plain(0xFFFFFF);
    /** Elements of a choice group. */
    public static final Theme ROW_STYLE = plain(0xFFFFFF);
    /** Captions. */
    public static final Theme LABEL_STYLE = plain(0xFFFFFF);
    /** Plain text, and items without a style of their own. */
    public static final Theme TEXT_STYLE = plain(0xFFFFFF);
    /** Choice groups. */
    public static final Theme CHOICE_STYLE = plain(0xFFFFFF);
    /** Record rows (unsent, favourites, history). */
    public static final Theme CHECK_STYLE = plain(0xFFFFFF);
    /** Tree pickers and tree rows. */
    public static final Theme NODE_STYLE = plain(0xFFFFFF);

    static {
        // Starts TickThread once, when the class is first loaded.
        new TickThread().start();
    }

    public static void show(Display d, Displayable s) {
        // A null Display falls back to the stored one, which must be set first.
        if (d == null) {
            d = display;
        }
        d.setCurrent(s);
    }

    private static Theme plain(int background) {
        // Text is black; the background colour gets a full top byte, e.g. 0xFFFFFF becomes
        // 0xFFFFFFFF.
        return new Theme(Font.getDefaultFont(), 0x000000, new ColorFill(0xFF000000 | background));
    }
}
