/*
 * Extends a Cangjie input-method service with dictionary loading, preference-driven settings and a
 * single reusable on-screen keyboard. onCreate reads a memory threshold and calls onKeyboardReset,
 * which queues one of two dictionary resource sets on the shared taskPool; onCreate then queues a
 * second, phrase resource set. initializeViews copies many preference values into the shared
 * KeyboardSettings object, picks twelve theme resource ids from the theme preference and hands
 * them to setThemeColors, then refreshes the candidate block and the navigation bar colour.
 * makeKeyboardForMode builds a ThemedKeyboard from the layout preference and orientation the first
 * time it is called, caches it in keyboardView2, and resets shift and labels on every call.
 */
package com.lorvovan.android.softKeyboard;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.Window;

import app.ime.AppGlobals;
import app.ime.CangjieInputService;
import app.ime.InputTask;
import app.ime.KeyboardCaches;
import app.ime.KeyboardSettings;
import app.ime.StringResources;
import app.ime.ThemedKeyboard;
import app.init.DictInitTask;

import com.lorvovan.android.latinBaseKeyboard.CandidateBlockState$CandidateBlockView;

import theme.CandidateEntry;
import util.StringUtils;

/**
 * Concrete service; fields such as settings, preferences, resources, taskPool and candidateBlock
 * are inherited from CangjieInputService, and this class fills them and reacts to them.
 */
public class MixedChineseKeyboard extends CangjieInputService {
    /**
     * This is null until the first makeKeyboardForMode call, then it holds the keyboard reused
     * until the service resets it.
     */
    public ThemedKeyboard keyboardView2;
    public static final int NO_MODE = 0;

    @Override
    public final void onKeyboardReset() {
        // Chooses between two dictionary resource sets and queues them for loading. Both arrays
        // hold 53 ids in the same arrangement, so DictInitTask gets the same number of resources
        // whichever branch runs.
        int[] dictResIds;
        // Pick the dictionary resource set, then load it on the worker pool
        if (maxMemoryMb >= minMemoryForDictionary && largeDictionaryEnabled) {
            dictResIds = new int[]{2131623999, 2131624001, 2131624003,
                    2131624005, 2131624007, 2131624009, 2131624011,
                    2131624013, 2131624015, 2131624017, 2131624019,
                    2131624021, 2131624023, 2131624025,
                    2131624027, 2131624029, 2131624031,
                    2131624033, 2131624035, 2131624037,
                    2131624039, 2131624041, 2131624043,
                    2131624045, 2131624047, 2131624049,
                    2131624000, 2131624002, 2131624004,
                    2131624006, 2131624008, 2131624010,
                    2131624012, 2131624014, 2131624016,
                    2131624018, 2131624020, 2131624022,
                    2131624024, 2131624026, 2131624028,
                    2131624030, 2131624032, 2131624034,
                    2131624036, 2131624038, 2131624040,
                    2131624042, 2131624044, 2131624046,
                    2131624048, 2131624050, 2131623998};
        } else {
            dictResIds = new int[]{2131623946, 2131623948,
                    2131623950, 2131623952, 2131623954,
                    2131623956, 2131623958, 2131623960,
                    2131623962, 2131623964, 2131623966,
                    2131623968, 2131623970, 2131623972,
                    2131623974, 2131623976, 2131623978,
                    2131623980, 2131623982, 2131623984,
                    2131623986, 2131623988, 2131623990,
                    2131623992, 2131623994, 2131623996,
                    2131623947, 2131623949, 2131623951,
                    2131623953, 2131623955, 2131623957,
                    2131623959, 2131623961, 2131623963,
                    2131623965, 2131623967, 2131623969,
                    2131623971, 2131623973, 2131623975,
                    2131623977, 2131623979, 2131623981,
                    2131623983, 2131623985, 2131623987,
                    2131623989, 2131623991, 2131623993,
                    2131623995, 2131623997, 2131623945};
        }
        // The task is only handed to taskPool, and this method returns without waiting for the
        // dictionary to load. The trailing 1 differs from the 0 that onCreate passes for its
        // phrase resources.
        this.taskPool.execute(new DictInitTask(this, dictResIds, 1));
    }

    @Override
    public final void initializeViews() {
        // Reads a preference keyed by a resource string, with a boolean resource as the default.
        // Most of the reads below follow this pattern.
        this.chineseEnabled = this.preferences.getBoolean(this.resources.getString(2131689852), this.resources.getBoolean(2131034122));
        Log.i("updatePrefForInputView", "updatePrefForInputView");
        StringUtils.resetCounter(activityCounter);
        this.composingSnapshot = this.preferences.getString(this.resources.getString(2131689846), this.resources.getString(2131689585));
        this.previousComposing = this.preferences.getString(this.resources.getString(2131689847), this.resources.getString(2131689586));
        // The InputTask is submitted before the settings below are reloaded, and nothing here
        // waits for it.
        this.taskPool.submit(new InputTask(this, 0));
        // Holds the three labels that the stored keyboard-order value is matched against to give
        // layoutMode.
        String[] orderLabels = new String[3];
        KeyboardSettings keyboardSettings = this.settings;
        Resources resources = keyboardSettings.resources;
        String latinKeyboardKey = resources.getString(2131689873);
        // tabletLayout is true whenever the stored value differs from labelDefault, ignoring case,
        // so only an exact case-insensitive match turns it off.
        keyboardSettings.tabletLayout = !keyboardSettings.strings.labelDefault.equalsIgnoreCase(keyboardSettings.prefs.getString(latinKeyboardKey, resources.getString(2131689593)));
        keyboardSettings.hapticsOn = keyboardSettings.prefs.getBoolean(resources.getString(2131689863), false);
        keyboardSettings.soundEnabled = keyboardSettings.prefs.getBoolean(resources.getString(2131689775), true);
        // Only the first character of the stored string is kept. The value must not be empty,
        // because charAt(0) throws StringIndexOutOfBoundsException on an empty string.
        keyboardSettings.scriptMode = keyboardSettings.prefs.getString(resources.getString(2131689788), resources.getString(2131689564)).charAt(0);
        keyboardSettings.strictMatch = keyboardSettings.prefs.getBoolean(resources.getString(2131689792), resources.getBoolean(2131034119));
        keyboardSettings.hideCandidatesWithoutInputType = keyboardSettings.prefs.getBoolean(resources.getString(2131689865), false);
        keyboardSettings.keepCandidateBarVisible = keyboardSettings.prefs.getBoolean(resources.getString(2131689854), true);
        keyboardSettings.autoSpaceEnabled = keyboardSettings.prefs.getBoolean(resources.getString(2131689869), false);
        keyboardSettings.swipeEnabled = keyboardSettings.prefs.getBoolean(resources.getString(2131689794), false);
        keyboardSettings.extended = keyboardSettings.prefs.getBoolean(resources.getString(2131689778), true);
        keyboardSettings.relatedPhrasesShown = keyboardSettings.prefs.getBoolean(resources.getString(2131689813), true);
        keyboardSettings.cangjieEnabled = keyboardSettings.prefs.getBoolean(resources.getString(2131689851), true);
        keyboardSettings.autoHideCandidateBlock = keyboardSettings.prefs.getBoolean(resources.getString(2131689851), true);
        keyboardSettings.hapticEnabled = keyboardSettings.prefs.getBoolean(resources.getString(2131689850), true);
        // This list preference is stored as a string and parsed here, so a non-numeric stored
        // value makes Integer.parseInt throw NumberFormatException.
        keyboardSettings.maxCandidateCount = Integer.parseInt(keyboardSettings.prefs.getString(resources.getString(2131689818), resources.getString(2131689570)));
        keyboardSettings.fullWidthPunctuation = keyboardSettings.prefs.getBoolean(resources.getString(2131689857), false);
        keyboardSettings.autoSpaceAfterPunct = keyboardSettings.prefs.getBoolean(resources.getString(2131689855), true);
        keyboardSettings.language = keyboardSettings.prefs.getString(resources.getString(2131689780), resources.getString(2131689552));
        keyboardSettings.pageKeyMode = keyboardSettings.prefs.getString(resources.getString(2131689823), resources.getString(2131689572));
        keyboardSettings.fuzzyMatch = keyboardSettings.prefs.getBoolean(resources.getString(2131689816), true);
        keyboardSettings.nextWordPredictionEnabled = keyboardSettings.prefs.getBoolean(resources.getString(2131689858), true);
        // Parsed the same way as maxCandidateCount, with the same failure on a non-numeric string.
        keyboardSettings.fontSizeIndex = Integer.parseInt(keyboardSettings.prefs.getString(resources.getString(2131689819), resources.getString(2131689571)));
        keyboardSettings.autoSpaceAfterLetter = keyboardSettings.prefs.getBoolean(resources.getString(2131689859), true);
        // Unlike its neighbours, the default here comes from strings.hasSeparator rather than from
        // a resource value.
        keyboardSettings.chineseMode = keyboardSettings.prefs.getBoolean(resources.getString(2131689797), keyboardSettings.strings.hasSeparator);
        keyboardSettings.suggestionsOn = keyboardSettings.prefs.getBoolean(resources.getString(2131689848), true);
        keyboardSettings.relatedPhrasesEnabled = keyboardSettings.prefs.getBoolean(resources.getString(2131689849), true);
        String keyboardOrderValue = keyboardSettings.prefs.getString(resources.getString(2131689867), resources.getString(2131689589));
        StringResources stringResources = keyboardSettings.strings;
        orderLabels[0] = stringResources.labelTwenty;
        orderLabels[1] = stringResources.labelTwentyOne;
        orderLabels[2] = stringResources.labelTwentyTwo;
        // layoutMode becomes the position of the stored value within orderLabels, so it is 0, 1 or
        // 2 for a listed label. The result for an unlisted value is whatever StringUtils.indexOf
        // returns.
        keyboardSettings.layoutMode = StringUtils.indexOf(keyboardOrderValue, orderLabels);
        keyboardSettings.layoutPref = keyboardSettings.prefs.getString(resources.getString(2131689864), resources.getString(2131689587));
        keyboardSettings.selectKeyMode = keyboardSettings.prefs.getString(resources.getString(2131689790), resources.getString(2131689565));
        keyboardSettings.showDividers = keyboardSettings.prefs.getBoolean(resources.getString(2131689862), true);
        String labelOrderValue = keyboardSettings.prefs.getString(resources.getString(2131689782), resources.getString(2131689556));
        // Same lookup as layoutMode, against three resource strings, giving the position 0 to 2 of
        // a matching value.
        keyboardSettings.hardKeyShortcutIndex = StringUtils.indexOf(labelOrderValue, new String[]{
                resources.getString(2131689522),
                resources.getString(2131689523),
                resources.getString(2131689524)
        });
        keyboardSettings.privateMode = keyboardSettings.prefs.getBoolean(resources.getString(2131689789), false);
        keyboardSettings.hapticOnKey = keyboardSettings.prefs.getBoolean(resources.getString(2131689773), true);
        keyboardSettings.nextWordPredictionShown = keyboardSettings.prefs.getBoolean(resources.getString(2131689812), true);
        keyboardSettings.autoShiftFirst = keyboardSettings.prefs.getBoolean(resources.getString(2131689811), false);
        keyboardSettings.sortBySelect = keyboardSettings.prefs.getBoolean(resources.getString(2131689822), true);
        keyboardSettings.navBarTheme = keyboardSettings.prefs.getString(resources.getString(2131689779), resources.getString(2131689551));
        keyboardSettings.vibrate = keyboardSettings.prefs.getBoolean(resources.getString(2131689820), true);
        // Copies autoShiftFirst into a static field, so every instance sees the value from the
        // most recent reload. This must come after autoShiftFirst is read above.
        CangjieInputService.multilineCheckEnabled = this.settings.autoShiftFirst;
        StringUtils.resetCounter(activityCounter);
        boolean hapticOnKey = this.settings.hapticOnKey;
        // pendingText and pagingType receive the same stored string. pendingText may be replaced
        // just below, while pagingType keeps the stored value for the test.
        String pagingType = this.pendingText = this.preferences.getString(this.resources.getString(2131689824), this.resources.getString(2131689573));
        // When hapticOnKey is off and the stored paging type equals one specific resource label,
        // the value falls back to the default used above. With hapticOnKey on, the stored value is
        // kept as is.
        if (!hapticOnKey && pagingType.equalsIgnoreCase(this.resources.getString(2131689725))) {
            this.pendingText = this.resources.getString(2131689573);
        }
        // The index follows the array order sixteen, nineteen, seventeen, eighteen, so
        // labelNineteen maps to 1 and labelSeventeen to 2.
        this.inputTypeFlags = StringUtils.indexOf(this.pendingText, new String[]{CangjieInputService.keyboardLayouts.labelSixteen, CangjieInputService.keyboardLayouts.labelNineteen, CangjieInputService.keyboardLayouts.labelSeventeen, CangjieInputService.keyboardLayouts.labelEighteen});
        Log.i("mPagingButtonTypeIdx", "" + this.inputTypeFlags);
        // The stored theme name decides which palette of resource ids the chain below assigns.
        String themeValue = this.preferences.getString(this.resources.getString(2131689784), this.resources.getString(2131689560));
        // Snapshot of chineseMode, used by the landscape tests that choose the background in three
        // of the theme branches.
        boolean chineseMode = this.settings.chineseMode;
        Configuration resourceConfiguration = getResourceConfiguration();
        int backgroundColor;
        int keyBackground;
        int keyTextColor;
        int hintTextColor;
        int accentColor;
        int functionKeyBackground;
        int pressedKeyBackground;
        int functionKeyTextColor;
        int candidateBackgroundColor;
        int candidateTextColor;
        int candidateHighlightColor;
        int previewBackgroundColor;
        // Checks themeValue case-insensitively against six theme names, and the first match wins.
        // Branches come in pairs that share key and candidate resources: each second branch of a
        // pair returns the first branch's background when its landscape test passes, and its own
        // background otherwise.
        if (this.resources.getString(2131689529).equalsIgnoreCase(themeValue)) {
            backgroundColor = 2131099700;
            keyBackground = 2131231154;
            keyTextColor = 2131099715;
            hintTextColor = 2131099719;
            accentColor = 2131099713;
            functionKeyBackground = 2131231128;
            pressedKeyBackground = 2131231131;
            functionKeyTextColor = 2131099710;
            candidateBackgroundColor = 2131099706;
            candidateTextColor = 2131099801;
            candidateHighlightColor = 2131099802;
            previewBackgroundColor = 2131099706;
        } else if (this.resources.getString(2131689530).equalsIgnoreCase(themeValue)) {
            // The test passes only in landscape when hardKeyboardHidden is anything but NO (so YES
            // or UNDEFINED) and chineseMode is set. In that case the background matches the
            // previous branch; in portrait it uses its own.
            backgroundColor = (resourceConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE && resourceConfiguration.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO && chineseMode) ? 2131099700 : 2131099701;
            keyBackground = 2131231154;
            keyTextColor = 2131099715;
            hintTextColor = 2131099719;
            accentColor = 2131099713;
            functionKeyBackground = 2131231128;
            pressedKeyBackground = 2131231131;
            functionKeyTextColor = 2131099710;
            candidateBackgroundColor = 2131099706;
            candidateTextColor = 2131099801;
            candidateHighlightColor = 2131099802;
            previewBackgroundColor = 2131099706;
        } else if (this.resources.getString(2131689527).equalsIgnoreCase(themeValue)) {
            backgroundColor = 2131099698;
            keyBackground = 2131231154;
            keyTextColor = 2131099715;
            hintTextColor = 2131099719;
            accentColor = 2131099713;
            functionKeyBackground = 2131231128;
            pressedKeyBackground = 2131231131;
            functionKeyTextColor = 2131099710;
            candidateBackgroundColor = 2131099706;
            candidateTextColor = 2131099801;
            candidateHighlightColor = 2131099802;
            previewBackgroundColor = 2131099706;
        } else if (this.resources.getString(2131689528).equalsIgnoreCase(themeValue)) {
            backgroundColor = (resourceConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE && resourceConfiguration.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO && chineseMode) ? 2131099698 : 2131099699;
            keyBackground = 2131231154;
            keyTextColor = 2131099715;
            hintTextColor = 2131099719;
            accentColor = 2131099713;
            functionKeyBackground = 2131231128;
            pressedKeyBackground = 2131231131;
            functionKeyTextColor = 2131099710;
            candidateBackgroundColor = 2131099706;
            candidateTextColor = 2131099801;
            candidateHighlightColor = 2131099802;
            previewBackgroundColor = 2131099706;
        } else if (this.resources.getString(2131689531).equalsIgnoreCase(themeValue)) {
            backgroundColor = 2131099702;
            keyBackground = 2131231155;
            keyTextColor = 2131099716;
            hintTextColor = 2131099720;
            accentColor = 2131099712;
            functionKeyBackground = 2131231128;
            pressedKeyBackground = 2131231131;
            functionKeyTextColor = 2131099711;
            candidateBackgroundColor = 2131099707;
            candidateTextColor = 2131099803;
            candidateHighlightColor = 2131099804;
            previewBackgroundColor = 2131099707;
        } else if (this.resources.getString(2131689532).equalsIgnoreCase(themeValue)) {
            // This branch also differs from its partner in several key text, function-key and
            // candidate resources, not only in the background.
            backgroundColor = (resourceConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE && resourceConfiguration.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO && chineseMode) ? 2131099702 : 2131099703;
            keyBackground = 2131231155;
            keyTextColor = 2131099717;
            hintTextColor = 2131099721;
            accentColor = 2131099712;
            functionKeyBackground = 2131231130;
            pressedKeyBackground = 2131231133;
            functionKeyTextColor = 2131099711;
            candidateBackgroundColor = 2131099708;
            candidateTextColor = 2131099803;
            candidateHighlightColor = 2131099804;
            previewBackgroundColor = 2131099708;
        } else {
            // Every unmatched theme name ends up here, including unknown or stale values. One
            // further name selects the first background, and any other value gets the second.
            backgroundColor = this.resources.getString(2131689534).equalsIgnoreCase(themeValue) ? 2131099704 : 2131099697;
            keyBackground = 2131231155;
            keyTextColor = 2131099714;
            hintTextColor = 2131099718;
            accentColor = 2131099712;
            functionKeyBackground = 2131231130;
            pressedKeyBackground = 2131231133;
            functionKeyTextColor = 2131099709;
            candidateBackgroundColor = 2131099705;
            candidateTextColor = 2131099803;
            candidateHighlightColor = 2131099804;
            previewBackgroundColor = 2131099705;
        }
        // Every branch assigns all twelve locals, which Java's definite-assignment rule requires
        // before this call. The argument order must match setThemeColors' parameter order, because
        // all twelve arguments are ints and a swap would still compile.
        setThemeColors(backgroundColor, keyBackground, keyTextColor, hintTextColor, accentColor, functionKeyBackground, pressedKeyBackground, functionKeyTextColor, candidateBackgroundColor, candidateTextColor, candidateHighlightColor, previewBackgroundColor);
        // Reloads the same settings object and its resources for the second batch of preference
        // reads.
        keyboardSettings = this.settings;
        resources = keyboardSettings.resources;
        keyboardSettings.learnWords = keyboardSettings.prefs.getBoolean(resources.getString(2131689860), true);
        keyboardSettings.hardwareKeyboard = keyboardSettings.prefs.getBoolean(resources.getString(2131689821), true);
        String firstOverride = keyboardSettings.prefs.getString(resources.getString(2131689826), null);
        // Indices 1 to 9 are filled first with a null default, and index 0 last. dictOverrides
        // must have at least ten slots, or these writes throw ArrayIndexOutOfBoundsException.
        String[] overrides = keyboardSettings.dictOverrides;
        overrides[1] = firstOverride;
        overrides[2] = keyboardSettings.prefs.getString(resources.getString(2131689827), null);
        overrides[3] = keyboardSettings.prefs.getString(resources.getString(2131689828), null);
        overrides[4] = keyboardSettings.prefs.getString(resources.getString(2131689829), null);
        overrides[5] = keyboardSettings.prefs.getString(resources.getString(2131689830), null);
        overrides[6] = keyboardSettings.prefs.getString(resources.getString(2131689831), null);
        overrides[7] = keyboardSettings.prefs.getString(resources.getString(2131689832), null);
        overrides[8] = keyboardSettings.prefs.getString(resources.getString(2131689833), null);
        overrides[9] = keyboardSettings.prefs.getString(resources.getString(2131689834), null);
        // Slot 0's default is two resource strings and AppGlobals.versionName joined by single
        // spaces, for example "A B 1.0" for strings A, B and version 1.0.
        overrides[0] = keyboardSettings.prefs.getString(resources.getString(2131689825), resources.getString(2131689615) + " " + resources.getString(2131690066) + " " + AppGlobals.versionName);
        String firstDefault = keyboardSettings.prefs.getString(resources.getString(2131689836), resources.getString(2131689575));
        // Fills digitMappings in the same 1-to-9-then-0 order as dictOverrides, but every slot has
        // a resource default, so none becomes null unless the stored value is null. The array
        // needs at least ten entries.
        String[] defaults = keyboardSettings.digitMappings;
        defaults[1] = firstDefault;
        defaults[2] = keyboardSettings.prefs.getString(resources.getString(2131689837), resources.getString(2131689576));
        defaults[3] = keyboardSettings.prefs.getString(resources.getString(2131689838), resources.getString(2131689577));
        defaults[4] = keyboardSettings.prefs.getString(resources.getString(2131689839), resources.getString(2131689578));
        defaults[5] = keyboardSettings.prefs.getString(resources.getString(2131689840), resources.getString(2131689579));
        defaults[6] = keyboardSettings.prefs.getString(resources.getString(2131689841), resources.getString(2131689580));
        defaults[7] = keyboardSettings.prefs.getString(resources.getString(2131689842), resources.getString(2131689581));
        defaults[8] = keyboardSettings.prefs.getString(resources.getString(2131689843), resources.getString(2131689582));
        defaults[9] = keyboardSettings.prefs.getString(resources.getString(2131689844), resources.getString(2131689583));
        defaults[0] = keyboardSettings.prefs.getString(resources.getString(2131689835), resources.getString(2131689574));
        keyboardSettings.layoutName = keyboardSettings.prefs.getString(resources.getString(2131689814), resources.getString(2131689569));
        // These two keys and the one at autoCorrectOn are literal strings rather than resource
        // lookups. Both modes default to "N".
        keyboardSettings.spacingMode = keyboardSettings.prefs.getString("englishAutoCompletionModeA", "N");
        keyboardSettings.capitalizationMode = keyboardSettings.prefs.getString("englishAutoCorrectionModeA", "N");
        keyboardSettings.autoCapitalize = keyboardSettings.prefs.getBoolean(resources.getString(2131689868), resources.getBoolean(2131034125));
        keyboardSettings.autoCorrectOn = keyboardSettings.prefs.getBoolean("englishAutoCompletionWithHistoryCandidate", true);
        String candidateLanguage = keyboardSettings.prefs.getString(resources.getString(2131689781), resources.getString(2131689553));
        StringResources settingStrings = keyboardSettings.strings;
        // The two flags have opposite senses: toggled is true when the candidate-language value
        // differs from labelAction, while altTheme is true when its value equals labelAction.
        keyboardSettings.toggled = !candidateLanguage.equalsIgnoreCase(settingStrings.labelAction);
        keyboardSettings.altTheme = keyboardSettings.prefs.getString(resources.getString(2131689845), resources.getString(2131689584)).equalsIgnoreCase(settingStrings.labelAction);
        keyboardSettings.fullMode = keyboardSettings.prefs.getBoolean(resources.getString(2131689853), resources.getBoolean(2131034123));
        keyboardSettings.touchFeedback = keyboardSettings.prefs.getBoolean(resources.getString(2131689776), resources.getBoolean(2131034117));
        keyboardSettings.directMode = keyboardSettings.prefs.getBoolean(resources.getString(2131689777), resources.getBoolean(2131034118));
        // The null check lets this run before learnedCorrections exists. When it does exist, stale
        // corrections are dropped on every settings reload.
        if (this.learnedCorrections != null) {
            this.learnedCorrections.clear();
        }
        // Read from a boolean resource rather than a preference, so it changes only with the
        // resource configuration.
        keyboardVisible = this.resources.getBoolean(2131034128);
        StringUtils.resetCounter(activityCounter);
        // candidateBlock is null until the candidate view exists, so the refresh is skipped on
        // early calls.
        CandidateBlockState$CandidateBlockView candidateBlock = this.candidateBlock;
        if (candidateBlock != null) {
            candidateBlock.updateVisibility();
            // updateToggleVisibility runs only when the bit with value 4 is clear. For example,
            // stateFlags 6 gives 6 & 4 = 4 and the call is skipped, while 3 gives 0 and it runs.
            if ((this.candidateBlock.stateFlags & 4) == 0) {
                this.candidateBlock.updateToggleVisibility();
            }
        }
        // Only the exact lowercase values "black" and "white" change the navigation bar; any other
        // value leaves its colour unchanged.
        String navBarTheme = this.settings.navBarTheme;
        if ("black".equals(navBarTheme)) {
            // The inner getWindow() gives the Window whose navigation bar is coloured. When it is
            // null, the method simply ends, which is also where it ends otherwise.
            Window window = getWindow().getWindow();
            if (window == null) {
                return;
            } else {
                // -16777216 is the ARGB int 0xFF000000, opaque black.
                window.setNavigationBarColor(-16777216);
            }
        } else if ("white".equals(navBarTheme)) {
            Window window = getWindow().getWindow();
            if (window == null) {
                return;
            } else {
                // -1 is the ARGB int 0xFFFFFFFF, opaque white.
                window.setNavigationBarColor(-1);
            }
        }
    }

    /**
     * mode and keyboardResId reach the ThemedKeyboard constructor only on the first build. Later
     * calls ignore both and return the cached instance, so a different mode or resource has no
     * effect until keyboardView2 is cleared.
     */
    @Override
    public final ThemedKeyboard makeKeyboardForMode(int mode, int keyboardResId) {
        // The keyboard is built once and reused afterwards
        if (keyboardView2 == null) {
            String layoutName = this.settings.layoutName;
            Configuration configuration = this.currentConfiguration;
            int resId;
            boolean shiftEnabled = false;
            // The layout-name table is used unless all four hold: landscape orientation, a
            // non-null currentConfiguration, hardKeyboardHidden equal to YES, and the
            // hardwareKeyboard setting on. Orientation comes from the resource configuration,
            // while the keyboard state comes from currentConfiguration.
            if (getResourceConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ||
                    configuration == null ||
                    configuration.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES ||
                    !this.settings.hardwareKeyboard) {

                // Names are compared case-insensitively in this fixed order, and the first match
                // wins. Eight of the names (I, J, B, C, M, F, N, G) also turn shiftEnabled on. An
                // unmatched name gets the final resource with shift off.
                if (CangjieInputService.keyboardLayouts.layoutI.equalsIgnoreCase(layoutName)) {
                    resId = 2131886103;
                    shiftEnabled = true;
                } else if (CangjieInputService.keyboardLayouts.layoutJ.equalsIgnoreCase(layoutName)) {
                    resId = 2131886119;
                    shiftEnabled = true;
                } else if (CangjieInputService.keyboardLayouts.layoutK.equalsIgnoreCase(layoutName)) {
                    resId = 2131886081;
                } else if (CangjieInputService.keyboardLayouts.layoutA.equalsIgnoreCase(layoutName)) {
                    resId = 2131886099;
                } else if (CangjieInputService.keyboardLayouts.layoutB.equalsIgnoreCase(layoutName)) {
                    resId = 2131886105;
                    shiftEnabled = true;
                } else if (CangjieInputService.keyboardLayouts.layoutC.equalsIgnoreCase(layoutName)) {
                    resId = 2131886121;
                    shiftEnabled = true;
                } else if (CangjieInputService.keyboardLayouts.layoutL.equalsIgnoreCase(layoutName)) {
                    resId = 2131886098;
                } else if (CangjieInputService.keyboardLayouts.layoutE.equalsIgnoreCase(layoutName)) {
                    resId = 2131886100;
                } else if (CangjieInputService.keyboardLayouts.layoutM.equalsIgnoreCase(layoutName)) {
                    resId = 2131886104;
                    shiftEnabled = true;
                } else if (CangjieInputService.keyboardLayouts.layoutF.equalsIgnoreCase(layoutName)) {
                    resId = 2131886106;
                    shiftEnabled = true;
                } else if (CangjieInputService.keyboardLayouts.layoutN.equalsIgnoreCase(layoutName)) {
                    resId = 2131886120;
                    shiftEnabled = true;
                } else if (CangjieInputService.keyboardLayouts.layoutG.equalsIgnoreCase(layoutName)) {
                    resId = 2131886122;
                    shiftEnabled = true;
                } else if (CangjieInputService.keyboardLayouts.layoutD.equalsIgnoreCase(layoutName)) {
                    resId = 2131886083;
                } else if (CangjieInputService.keyboardLayouts.layoutO.equalsIgnoreCase(layoutName)) {
                    resId = 2131886082;
                } else if (CangjieInputService.keyboardLayouts.layoutH.equalsIgnoreCase(layoutName)) {
                    resId = 2131886084;
                } else {
                    resId = 2131886097;
                }
            } else {

                String[] candidateKeys = new String[8];
                StringResources layouts = CangjieInputService.keyboardLayouts;
                candidateKeys[0] = layouts.layoutA;
                String passwordLayoutName = layouts.layoutG;
                String phoneSymLayoutName = layouts.layoutH;
                candidateKeys[1] = layouts.layoutB;
                candidateKeys[2] = layouts.layoutC;
                candidateKeys[3] = layouts.layoutD;
                candidateKeys[4] = layouts.layoutE;
                candidateKeys[5] = layouts.layoutF;
                candidateKeys[6] = passwordLayoutName;
                candidateKeys[7] = phoneSymLayoutName;
                if (StringUtils.equalsAnyIgnoreCase(layoutName, candidateKeys)) {
                    resId = 2131886099;
                } else {
                    resId = 2131886097;
                }
            }
            // build() runs before the keyboard is stored, so keyboardView2 never holds an unbuilt
            // keyboard.
            ThemedKeyboard keyboard = new ThemedKeyboard(this, resId, keyboardResId, mode, shiftEnabled);
            keyboard.build();
            keyboardView2 = keyboard;
        }
        // Runs on every call, including cached ones, so each request gets an unshifted keyboard
        // with labels applied again.
        keyboardView2.setShiftActive(false);
        applyKeyboardLabels(keyboardView2);
        return keyboardView2;
    }

    @Override
    public final void onCreate() {
        // The superclass setup runs first; resources and taskPool are used right after it.
        super.onCreate();
        // The threshold must be assigned before onKeyboardReset, whose dictionary choice compares
        // maxMemoryMb against it.
        minMemoryForDictionary = resources.getInteger(2131361800);
        onKeyboardReset();
        // Ten phrase resources are loaded with flag 0. Both DictInitTasks go to the same taskPool,
        // and nothing here sets the order in which they finish.
        int[] phraseResIds = new int[]{2131624051, 2131624052, 2131624053,
                2131624054, 2131624055, 2131624056, 2131624057,
                2131624058, 2131624059, 2131624060};
        this.taskPool.execute(new DictInitTask(this, phraseResIds, 0));
        maxCorrectionLength = 5;
        // Replaces a static shared cache each time the service is created, so the most recently
        // created instance's CandidateEntry is the one stored there.
        KeyboardCaches.keyboardDataSource = new CandidateEntry(8);
    }
}
