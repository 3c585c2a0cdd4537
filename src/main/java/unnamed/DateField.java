package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Date input: the label above a framed date shown as D/M/YYYY. FIRE opens a native Form with an
 * lcdui DateField; OK stores the date, notifies the form and returns to it, Back returns without a
 * change.
 */
public class DateField extends TextField {
    private final int mode;
    private Date date;
    private javax.microedition.lcdui.DateField picker;

    /**
     * @param mode javax.microedition.lcdui.DateField input mode (1 DATE)
     */
    public DateField(String label, int mode, Theme style) {
        super(label, "", 10, 0, style);
        this.mode = mode;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
        if (date == null) {
            setText("");
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Calendar months are 0-based, hence the +1. There is no zero padding, so day 5 of
            // month 3 shows as 5/3/ followed by the year. The default time zone is used.
            setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        }
    }

    /**
     * @return a Form holding an lcdui DateField set to the date, or today
     */
    Displayable createEditor() {
        picker = new javax.microedition.lcdui.DateField(null, mode);
        // The editor opens on today when no date is set, but nothing is stored until store is
        // called.
        picker.setDate((date == null) ? new Date() : date);
        Form editor = new Form(label);
        editor.append(picker);
        return editor;
    }

    /**
     * Precondition: createEditor has run, so picker is set. A null choice returns false and leaves
     * the date unchanged.
     */
    boolean store(Displayable box) {
        Date chosen = picker.getDate();
        if (chosen != null) {
            setDate(chosen);
        }
        return chosen != null;
    }
}
