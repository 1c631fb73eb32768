/*
 * Holds the keyboard's user settings as public fields that other code fills and reads, along with
 * the preferences and string resources it was built from. themeSignature joins two fields into one
 * comparable string. getSizeName turns a stored preference into a size code through a second,
 * dependent preference. The two haptic methods fire feedback on a candidate view only when the
 * platform level, the view and the hapticsOn flag all allow it.
 */
package app.ime;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import com.lorvovan.android.latinBaseKeyboard.CandidateBlockState$CandidateBlockView;

public final class KeyboardSettings {
    public int fontSize;
    public int fontSizeIndex;
    public boolean alwaysShow;
    public boolean autoCommit;
    public boolean strictMatch;
    public boolean fuzzyMatch;
    public String layoutName;
    public String themeName;
    public String layoutPref;
    public boolean compactMode;
    public boolean keepCandidateBarVisible;
    public boolean debugMode;
    public boolean autoSpaceEnabled;
    public int hapticIntensity;
    public boolean fullscreen;
    public int maxCandidateCount;
    public boolean tabletLayout;
    public boolean hideCandidates;
    public boolean hideCandidatesWithoutInputType;
    public boolean legacy;
    public boolean autoSpaceAfterLetter;
    public boolean longPressEnabled;
    public boolean autoSpaceAfterPunct;
    public String fontName;
    public String language;
    public String iconName;
    public String navBarTheme;
    public boolean swipeEnabled;
    public boolean mirror;
    public int maxCandidates;
    public boolean extended;
    public int layoutMode;
    public int popupDelay;
    public int hardKeyShortcutIndex;
    public boolean predictive;
    public boolean preview;
    public boolean cangjieEnabled;
    public boolean autoHideCandidateBlock;
    public boolean splitMode;
    public boolean fullWidthPunctuation;
    public boolean nextWordPredictionEnabled;
    public boolean nextWordPredictionShown;
    public boolean privateMode;
    public String shiftName;
    public String pageKeyMode;
    public String capsName;
    public String selectKeyMode;
    public boolean splitKeyboard;
    public boolean relatedPhrasesEnabled;
    public boolean floating;
    public boolean relatedPhrasesShown;
    public boolean chineseMode;
    public String subtypeName;
    public String spacingMode;
    public boolean spaceBar;
    public boolean smartBar;
    public boolean suggestionsOn;
    public boolean vibrate;
    public boolean landscape;
    public boolean showDividers;
    public boolean hapticOnKey;
    public boolean numberRow;
    public boolean autoShiftFirst;
    public boolean darkTheme;
    public boolean hardwareKeyboard;
    public boolean tablet;
    public boolean sortBySelect;
    public boolean altTheme;
    public boolean soundEnabled;
    public char separator;
    public char scriptMode;
    public boolean commaKey;
    public boolean fullMode;
    public boolean touchFeedback;
    public boolean showHints;
    public boolean directMode;
    public boolean wordWrap;
    public boolean prefixSearch;
    public boolean blockUnknown;
    public boolean learnWords;
    public boolean sticky;
    public boolean showSuggestions;
    public boolean toggled;
    public boolean hapticEnabled;
    public boolean autoCapitalize;
    public boolean autoSpace;
    public boolean autoCorrectOn;
    /**
     * Each of these three arrays has ten slots that start null; only the array references are
     * final.
     */
    public final String[] digitMappings = new String[10];
    public final String[] labelsAlt = new String[10];
    public final String[] dictOverrides = new String[10];
    public String emptyText = "";
    public String capitalizationMode;
    /**
     * Starts false, so both haptic methods do nothing until other code sets it.
     */
    public boolean hapticsOn = false;
    public final SharedPreferences prefs;
    public final StringResources strings;
    public final Resources resources;

    /**
     * resources is taken from strings, so this class and StringResources read from the same
     * Resources object.
     */
    public KeyboardSettings(SharedPreferences preferences, StringResources strings) {
        this.prefs = preferences;
        this.strings = strings;
        this.resources = strings.resources;
    }

    /**
     * Changes whenever a setting that the keyboard's look depends on changes.
     */
    public final String themeSignature() {
        // Example: layoutName "qwerty" with chineseMode true gives "qwerty,true"; a null
        // layoutName appears as "null".
        return layoutName + "," + chineseMode;
    }

    /**
     * Performs two preference reads. The first gives a raw value that selects the key for the
     * second, and the second value is mapped to a size code from XL down to XS, with M as the
     * fallback.
     */
    public final String getSizeName() {
        Resources res = resources;
        String prefKey = res.getString(2131689814);
        String defaultSize = res.getString(2131689569);
        // Read under a key taken from a resource string, defaulting to another resource string
        // when unset.
        String raw = prefs.getString(prefKey, defaultSize);
        // The raw value is compared case-insensitively against resource strings in a fixed order,
        // and the first match chooses the second preference key. Some pairs of strings share one
        // key, and a value matching none of them uses the last key. The second read defaults to a
        // resource string when that key is unset.
        String resolved = prefs.getString(
                res.getString(
                        res.getString(2131689641).equalsIgnoreCase(raw) || res.getString(2131689645).equalsIgnoreCase(raw)
                                ? 2131689807
                                : res.getString(2131689642).equalsIgnoreCase(raw) || res.getString(2131689646).equalsIgnoreCase(raw)
                                ? 2131689808
                                : res.getString(2131689633).equalsIgnoreCase(raw)
                                ? 2131689799
                                : res.getString(2131689634).equalsIgnoreCase(raw)
                                ? 2131689800
                                : res.getString(2131689635).equalsIgnoreCase(raw)
                                ? 2131689801
                                : res.getString(2131689636).equalsIgnoreCase(raw)
                                ? 2131689802
                                : res.getString(2131689639).equalsIgnoreCase(raw)
                                ? 2131689805
                                : res.getString(2131689640).equalsIgnoreCase(raw)
                                ? 2131689806
                                : res.getString(2131689643).equalsIgnoreCase(raw) || res.getString(2131689647).equalsIgnoreCase(raw)
                                ? 2131689809
                                : res.getString(2131689644).equalsIgnoreCase(raw) || res.getString(2131689648).equalsIgnoreCase(raw)
                                ? 2131689810
                                : 2131689803
                ),
                res.getString(2131689568)
        );
        // The resolved value is checked case-insensitively against four resource strings in turn;
        // any other value gives "M".
        if (res.getString(2131689627).equalsIgnoreCase(resolved)) {
            return "XL";
        }
        if (res.getString(2131689624).equalsIgnoreCase(resolved)) {
            return "L";
        }
        if (res.getString(2131689628).equalsIgnoreCase(resolved)) {
            return "XS";
        }
        if (res.getString(2131689626).equalsIgnoreCase(resolved)) {
            return "S";
        }
        return "M";
    }

    public final void performHapticTick(CandidateBlockState$CandidateBlockView view) {
        // Feedback is attempted only on API level 31 and above, with a non-null view and hapticsOn
        // set; otherwise the call returns quietly.
        if (Build.VERSION.SDK_INT < 31) {
            return;
        }
        if (view == null) {
            return;
        }
        if (!hapticsOn) {
            return;
        }
        // The two haptic methods differ only in the feedback constant passed here.
        view.performHapticFeedback(13);
    }

    public final void performHapticKey(CandidateBlockState$CandidateBlockView view) {
        if (Build.VERSION.SDK_INT < 31) {
            return;
        }
        if (view == null) {
            return;
        }
        if (!hapticsOn) {
            return;
        }
        view.performHapticFeedback(0);
    }
}
