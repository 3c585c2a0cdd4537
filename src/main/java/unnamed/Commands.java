package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Commands shared by several screens and items.
 */
public class Commands {
    /** "OK": the default command of alerts, choice groups and the native editors. */
    public static final Command okCommand = new Command("OK", Command.OK, 1);
}
