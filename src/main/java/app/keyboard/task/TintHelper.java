/*
 * Holds six fields typed as Serializable whose contents depend on the constructor kind: either
 * fixed int arrays or empty StringBuffers. The static contains searches an int array. The text
 * methods cast the fields to StringBuffer, so they need an instance built with a kind other than
 * 1; on a kind 1 instance the cast throws ClassCastException.
 */
package app.keyboard.task;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.Locale;

public final class TintHelper {

    public final Serializable textBuffer;
    public final Serializable primaryIds;
    public final Serializable secondaryIds;
    public final Serializable spaceIds;
    public final Serializable alternateText;
    public final Serializable accentIds;

    /**
     * Kind 1 fills the id arrays, which nothing reads now. Any other kind creates six empty
     * StringBuffers for the text methods.
     */
    public TintHelper(int kind) {
        switch (kind) {
            default:
                textBuffer = new StringBuffer();
                primaryIds = new StringBuffer();
                secondaryIds = new StringBuffer();
                spaceIds = new StringBuffer();
                alternateText = new StringBuffer();
                accentIds = new StringBuffer();
                break;
            case 1:
                textBuffer = new int[]{
                        2131230809,
                        2131230807,
                        2131230726,
                };
                primaryIds = new int[]{
                        2131230750,
                        2131230791,
                        2131230757,
                        2131230752,
                        2131230753,
                        2131230756,
                        2131230755,
                };
                secondaryIds = new int[]{
                        2131230806,
                        2131230808,
                        2131230743,
                        2131230799,
                        2131230800,
                        2131230802,
                        2131230804,
                        2131230801,
                        2131230803,
                        2131230805,
                };
                spaceIds = new int[]{
                        2131230781,
                        2131230741,
                        2131230780,
                };
                alternateText = new int[]{
                        2131230797,
                        2131230810,
                };
                accentIds = new int[]{
                        2131230729,
                        2131230735,
                        2131230730,
                        2131230736,
                };
                break;
        }
    }

    /**
     * Scans the array in order and returns true at the first match. An empty array gives false,
     * and a null array throws NullPointerException from the loop.
     */
    public static boolean contains(int[] ids, int targetId) {
        for (int id : ids) {
            if (id == targetId) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return ((StringBuffer) textBuffer).length() == 0;
    }

    /**
     * Writes into alternateText, while isEmpty, getTrimmedText and getCasedText read only
     * textBuffer.
     */
    public void appendText(CharSequence text) {
        ((StringBuffer) alternateText).append(text);
    }

    /**
     * Keeps at most the first 99 chars and trims after the cut, so the result can be shorter than
     * 99. For example, a 150-char buffer yields chars 0 to 98 with leading and trailing blanks
     * removed. A buffer of exactly 99 chars takes the second branch and copies all of it.
     */
    public String getTrimmedText() {
        StringBuffer buffer = (StringBuffer) textBuffer;
        int length = buffer.length();
        if (length > 99) {
            length = 99;
        }

        StringBuilder output = new StringBuilder(length + 16);
        if (length < 99) {
            output.append(buffer);
        } else {
            output.append(buffer, 0, length);
        }
        return output.toString().trim();
    }

    public String getCasedText(int caseType) {
        String text = ((StringBuffer) textBuffer).toString();
        // Case mapping uses Locale.US so the result does not change with the device language. A
        // caseType of 1 lowers the text, 2 raises it, and any other value returns it unchanged.
        switch (caseType) {
            default:
                return text;
            case 1:
                return text.toLowerCase(Locale.US);
            case 2:
                return text.toUpperCase(Locale.US);
        }
    }

}
