/*
 * Splits one packed candidate item into the text of its first candidate and a label, the first
 * entry of the sources list or null without a list.
 */
package app.keyboard.task;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class PendingCandidate {

    /**
     * Formats a count with at least two digits, so 7 becomes "07".
     */
    public static final DecimalFormat countFormat = new DecimalFormat("00");

    public String text;
    public String label;

    public final void parseItem(final StringBuffer item, final ArrayList sources) {
        if (item == null) {
            text = null;
            label = null;
            return;
        }
        final int length = item.length();
        if (length <= 0) {
            text = null;
            label = null;
            return;
        }

        // A leading one- or two-digit number gives the length of the text that follows it
        int digits = 0;
        // Two leading digits need at least three characters and one digit at least two, so
        // "03abcde" gives text "abc", "2ab!" gives "ab", and a lone "5" or "x" is its own
        // one-character text.
        if (length > 1 && Character.isDigit(item.charAt(0))) {
            if (length > 2 && Character.isDigit(item.charAt(1))) {
                digits = 6;
            } else {
                digits = 2;
            }
        }
        if (digits == 6) {
            final int n = Integer.parseInt(item.substring(0, 2));
            text = item.substring(2, n + 2);
        } else if (digits == 2) {
            final int n = Integer.parseInt(item.substring(0, 1));
            text = item.substring(1, n + 1);
        } else {
            text = item.substring(0, 1);
        }

        label = sources != null ? (String) sources.get(0) : null;
    }
}
