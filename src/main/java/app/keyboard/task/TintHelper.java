package app.keyboard.task;

import java.io.Serializable;
import java.util.Locale;

/**
 * The composing text and the StringBuffers the candidate text is built in. Every method casts
 * the fields to StringBuffer.
 */
public final class TintHelper {

    public final StringBuffer textBuffer;
    public final StringBuffer primaryIds;
    public final StringBuffer secondaryIds;
    public final StringBuffer spaceIds;
    public final StringBuffer alternateText;
    public final StringBuffer accentIds;

    /**
     * Every kind creates six empty StringBuffers for the text methods.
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
        }
    }

    public boolean isEmpty() {
        return ((StringBuffer) textBuffer).length() == 0;
    }

    /**
     * Text goes into alternateText. isEmpty, getTrimmedText and getCasedText read only textBuffer,
     * so none of them see it.
     */
    public void appendText(CharSequence text) {
        ((StringBuffer) alternateText).append(text);
    }

    /**
     * Cuts the text to at most 99 characters before trimming, so leading spaces count toward the
     * limit. For example, 150 characters become the first 99, then trimmed.
     */
    public String getTrimmedText() {
        StringBuffer buffer = (StringBuffer) textBuffer;
        int length = buffer.length();
        if (length > 99) {
            length = 99;
        }

        StringBuilder output = new StringBuilder(length + 16);
        // Below 99 characters the whole buffer is copied. At 99 or more, only the first 99 are
        // copied.
        if (length < 99) {
            output.append(buffer);
        } else {
            output.append(buffer, 0, length);
        }
        return output.toString().trim();
    }

    /**
     * caseType 1 lowercases and 2 uppercases. Any other value returns the text unchanged.
     * Locale.US keeps the mapping the same on every device locale.
     */
    public String getCasedText(int caseType) {
        String text = ((StringBuffer) textBuffer).toString();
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
