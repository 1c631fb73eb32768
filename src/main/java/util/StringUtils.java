package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import androidx.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicInteger;

import app.ime.AppGlobals;

/**
 * Static text helpers, request-generation counters and the candidate-bar theme values that the
 * service writes and the candidate views read.
 */
public final class StringUtils {
    /** Cangjie radicals of the keys a to z. */
    private static final String RADICALS = "日月金木水火土竹戈十大中一弓人心手口尸廿山女田難卜重";

    // Theme resource ids (set by the service's theme code)
    public static int keyIconRes;
    public static int keyBackgroundRes;
    public static int iconRes;
    public static int highlightDrawableRes;
    public static int normalColor;
    public static int pressedColor;
    public static int accentColor;
    public static int hintColor;
    public static int secondaryColor;

    // Resolved colours
    public static int bgColor;
    public static int textColor;
    public static int normalTextColor;
    public static int altTextColor;
    public static int accentFill;
    public static int shadowColor;
    public static int dividerColor;

    // Candidate row sizes (px) and the candidate-size option values
    public static int tallRowHeight;
    public static int largeTextRowHeight;
    public static int defaultRowHeight;
    public static int textBaselineOffset;
    public static String tallRowOption;
    public static String largeTextOption;

    // Hardware-key shortcut labels of the candidate row
    public static String hardKeyString;
    public static int hardKeyMaxCount;

    // Candidate-bar labels
    public static String labelOn;
    public static String labelOff;
    public static String expandLabel;
    public static String collapseLabel;

    public static void log(String tag, String message) {
        if (AppGlobals.isDebuggable) {
            Log.i(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        log(tag, message);
    }

    public static void traceInputService(String tag, String message) {
        log(tag, message);
    }

    /** Bumps a request generation; work tagged with an older value is stale. */
    public static int increment(AtomicInteger counter) {
        return counter.incrementAndGet();
    }

    public static int resetCounter(AtomicInteger counter) {
        return counter.incrementAndGet();
    }

    public static int invalidateGeneration(AtomicInteger counter) {
        return counter.incrementAndGet();
    }

    public static int currentGeneration(AtomicInteger counter) {
        return counter.get();
    }

    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static int[] toCodePoints(CharSequence text) {
        String s = text.toString();
        int[] result = new int[s.codePointCount(0, s.length())];
        int index = 0;
        for (int i = 0; i < s.length(); ) {
            int code = s.codePointAt(i);
            result[index++] = code;
            i += Character.charCount(code);
        }
        return result;
    }

    public static boolean isLatinLetter(int code) {
        return (code >= 'a' && code <= 'z') || (code >= 'A' && code <= 'Z');
    }

    /** A CJK ideograph (unified, extension A, compatibility, and the supplementary planes). */
    public static boolean isCjkCodePoint(int code) {
        return (code >= 0x4e00 && code <= 0x9fff) || (code >= 0x3400 && code <= 0x4dbf)
                || (code >= 0xf900 && code <= 0xfaff) || (code >= 0x20000 && code <= 0x3134f);
    }

    public static boolean isChineseCodePoint(int code) {
        return isCjkCodePoint(code);
    }

    public static boolean isCjk(char c) {
        return isCjkCodePoint(c);
    }

    /** True when the text is not empty and every code point is a CJK ideograph. */
    public static boolean isCjk(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int code : toCodePoints(text)) {
            if (!isCjkCodePoint(code)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isChineseText(String text) {
        return isCjk(text);
    }

    public static boolean isUnlearnable(String word) {
        return isCjk(word);
    }

    /** True when the word is not empty and made of Latin letters (an apostrophe may join them). */
    public static boolean isEnglish(String word) {
        if (word == null || word.isEmpty() || !isLatinLetter(word.charAt(0))) {
            return false;
        }
        for (int i = 1; i < word.length(); i++) {
            char c = word.charAt(i);
            if (!isLatinLetter(c) && c != '\'') {
                return false;
            }
        }
        return true;
    }

    public static boolean isLatinWord(String word) {
        return isEnglish(word);
    }

    public static boolean isWordChar(int code) {
        return Character.isLetter(code);
    }

    /** True when the text is not empty and holds no letter, digit or white space. */
    public static boolean isSymbolic(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int code : toCodePoints(text)) {
            if (Character.isLetterOrDigit(code) || Character.isWhitespace(code)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPunctuation(char c) {
        return ".,!?;:)]}".indexOf(c) >= 0;
    }

    /** A closing bracket or quote, after which typed punctuation still gets an automatic space. */
    public static boolean isSpaceTrigger(int code) {
        return code == ')' || code == ']' || code == '}' || code == '"' || code == '\'';
    }

    /**
     * Replaces each letter a to z by its Cangjie radical. Other characters are kept, unless
     * strict is set, in which case they give null. Null also when nothing was replaced.
     */
    public static StringBuilder transliterate(String text, boolean strict) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean mapped = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 'a' && c <= 'z') {
                builder.append(RADICALS.charAt(c - 'a'));
                mapped = true;
            } else if (strict) {
                return null;
            } else {
                builder.append(c);
            }
        }
        return mapped ? builder : null;
    }

    public static StringBuilder suggestCorrection(String text, boolean strict) {
        return transliterate(text, strict);
    }

    /**
     * The Enter action of the editor: its IME action (1 when it asks for none), with the
     * multi-line input-type bit 0x20000 kept.
     */
    public static int getEnterActionType(EditorInfo info) {
        if (info == null) {
            return 0;
        }
        int options = info.imeOptions;
        int action = (options & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 ? EditorInfo.IME_ACTION_NONE : options & EditorInfo.IME_MASK_ACTION;
        return action | (info.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public static boolean equalsAnyIgnoreCase(String value, String[] options) {
        return indexOf(value, options) >= 0;
    }

    /** Index of the first option equal to value ignoring case, or -1. */
    /**
     * Throws NullPointerException for null, as a null check of the caller's argument.
     */
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static int indexOf(String value, String... options) {
        if (value != null && options != null) {
            for (int i = 0; i < options.length; i++) {
                if (value.equalsIgnoreCase(options[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int optionIndex(String value, String... options) {
        return indexOf(value, options);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
