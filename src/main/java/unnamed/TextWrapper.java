package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks text into lines that fit a width: first at line feeds, then between words, and inside a
 * word only when the word alone is wider than the line.
 */
public class TextWrapper {

    /**
     * Null gives no lines and "" gives one empty line. "a\n" gives just "a", and "a\n\nb" gives
     * "a", "", "b".
     */
    public static String[] wrap(String text, Font f, int firstLineWidth, int lineWidth) {
        Vector lines = new Vector();
        if (text == null) {
            return new String[0];
        }
        int start = 0;
        while (true) {
            int nl = text.indexOf('\n', start);
            String para = (nl < 0) ? text.substring(start) : text.substring(start, nl);
            // a trailing line feed does not make an empty last line
            if ((nl >= 0) || (para.length() > 0) || (lines.size() == 0)) {
                wrapParagraph(para, f, firstLineWidth, lineWidth, lines);
            }
            if (nl < 0) {
                break;
            }
            start = nl + 1;
            if (start >= text.length()) {
                break;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void wrapParagraph(String para, Font f, int firstLineWidth, int lineWidth, Vector lines) {
        int pos = 0;
        int len = para.length();
        if (len == 0) {
            lines.addElement("");
            return;
        }
        while (pos < len) {
            // Only the first line of the whole text uses firstLineWidth. Math.max turns a zero or
            // negative width into 1.
            int width = Math.max(1, lines.size() == 0 ? firstLineWidth : lineWidth);
            // the longest prefix of whole words that fits
            int end = pos;
            int lastBreak = -1;
            while (end < len) {
                char c = para.charAt(end);
                if (c == ' ') {
                    // The space is recorded before the width check, so a space that itself
                    // overflows can still be the break.
                    lastBreak = end;
                }
                if (f.substringWidth(para, pos, end + 1 - pos) > width) {
                    break;
                }
                end++;
            }
            if (end >= len) {
                lines.addElement(para.substring(pos));
                return;
            }
            int cut;
            // A space at pos itself does not count, so cut always moves past pos.
            if (lastBreak > pos) {
                cut = lastBreak;
            } else if (end > pos) {
                cut = end; // one word wider than the line: break inside it
            } else {
                // Taking one character anyway means every pass makes progress, so the loop ends.
                cut = pos + 1; // not even one character fits
            }
            lines.addElement(para.substring(pos, cut));
            pos = cut;
            // The spaces at a break are dropped, not carried to the start of the next line.
            while ((pos < len) && (para.charAt(pos) == ' ')) {
                pos++;
            }
        }
    }
}
