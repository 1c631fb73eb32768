/*
 * Restricts what can be typed into a text field. Mode 0 accepts letters, digits and CJK unified
 * ideographs, and any other mode accepts only the ideographs.
 */
package app.keyboard.task;

import android.text.InputFilter;
import android.text.Spanned;

public final class CjkInputFilter implements InputFilter {

    public final int mode;

    public CjkInputFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final CharSequence filter(
            final CharSequence sourceText,
            final int start,
            final int end,
            final Spanned dest,
            final int dstart,
            final int dend) {
        // Under the InputFilter contract, returning null keeps the inserted text and returning an
        // empty string drops it, so one bad char rejects the whole insertion. Chars are checked
        // one at a time, so surrogate halves fail both tests.
        switch (mode) {
            default:
                for (int i = start; i < end; i++) {
                    if (Character.UnicodeBlock.of(sourceText.charAt(i))
                            .equals(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)) continue;
                    return "";
                }
                return null;
            case 0:
                for (int i = start; i < end; i++) {
                    final char c = sourceText.charAt(i);
                    if (!Character.isLetterOrDigit(c)
                        && !Character.UnicodeBlock.of(c)
                                    .equals(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                    ) return "";
                }
                return null;
        }
    }
}
