/*
 * Runs a soft keyboard as an Android InputMethodService. Soft-key codes arrive in onKeyInput and
 * hardware keys in onKeyDown, and both funnel into handleCharacter, which either grows Latin
 * composing text in composingBuffer or commits straight to the editor. Candidate lookups,
 * predictions and commits are handed to background tasks, and their results come back through
 * showCandidates and commitCandidate. Lifecycle callbacks keep shared state in step: imeState bits
 * decide inputActive, onUpdateSelection mirrors the cursor and composing range, and the static
 * compositionGuard brackets multi-step edits. The expected order is onCreate, onCreateInputView,
 * onStartInput, onStartInputView, then key events, then onFinishInput, with a subclass supplying
 * views, reset handling and extra keyboards.
 */
package app.ime;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.display.DisplayManager;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InlineSuggestionsRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.buffer.CandidateBuffers;
import app.candidate.BoundedMap;
import app.composing.ComposingBuffers;
import app.converter.ConverterSlots;
import app.dict.PhraseDictionary;
import app.keyboard.dispatch.DeferredActionRunnable;
import app.keyboard.task.CallbackFutureTask;
import app.keyboard.task.TintHelper;
import app.keyboard.task.PendingCandidate;
import app.keyboard.task.TaskRunnable;
import app.task.KeyboardTask;
import R.BaseKeyboardView;
import R.Key;
import R.PointerState;
import R.VelocityTracker;
import R.WindowDecorCompat;
import util.StringUtils;
import app.window.WindowCompatHelper;

import com.lorvovan.android.baseKeyboard.InputViewFrameLayout;
import com.lorvovan.android.latinBaseKeyboard.CandidateBlockState$CandidateBlockView;
import com.lorvovan.android.latinBaseKeyboard.CandidateRowState$CandidateRowView;
import com.lorvovan.android.latinBaseKeyboard.CustomCenteredView;
import com.lorvovan.android.softKeyboard.MixedChineseKeyboard;
import com.lorvovan.android.softKeyboard.cangjieKeyboard.CangjieKeyboardView;

import picker.CandidateAdapter;
import picker.CandidateItem;

import service.ImeServiceWrapper;

import theme.DrawableWrapper;

import java.lang.ref.WeakReference;
import java.nio.CharBuffer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CangjieInputService extends InputMethodService implements ActionListener {
    /**
     * Keys are text sequences that the soft delete key removes as one unit. The flags-3 delete
     * path in onKeyInput tests tails of the text before the cursor against them, shortest first.
     * The map is built with 240 and, being static, is shared by every instance.
     */
    public static final BoundedMap deletableSequences = new BoundedMap(240);
    /**
     * Never null: SuggestionTask checks it before it edits deletableSequences.
     */
    public static final Object wordLock = new Object();
    /**
     * Shared batching guard for editor changes. Callers read batching first and only call begin()
     * and end() when it was false, so nested helpers such as commitPendingWord inside
     * commitAndSend do not start a second batch. onStartInput stores a weak reference to the
     * current connection in connectionRef, and onFinishInput clears it.
     */
    public static final BatchEditTracker compositionGuard;
    /**
     * Upper bound on how many characters before the cursor the sequence-delete path reads. With
     * the initial 0 that path is skipped entirely.
     */
    public static int maxPrefixLength;
    /**
     * Built from resources once in onCreate and then shared. Its strings name keyboard layouts and
     * key-mode settings, and code compares them with preference values ignoring case.
     */
    public static StringResources keyboardLayouts;
    /**
     * Gate for isMultilineField. While it is false that method returns false, so multi-line fields
     * get no special candidate handling.
     */
    public static boolean multilineCheckEnabled;
    /**
     * Length limit for learned words in saveWord; -1 turns the check off.
     */
    public static final int maxLearnLength;
    public static final int fixedCandidateCount;
    /**
     * Lets a long press of Enter (flags 4) in a multi-line text field call commitAndSend(true).
     */
    public static final boolean multilineEnterEnabled;
    /**
     * Enables the -121 key code, which gives haptic feedback and calls commitAndSend(true).
     */
    public static final boolean enterLongPressCommit;
    /**
     * Counter bumped by lifecycle callbacks and by every candidate or prediction request. This
     * class only ever increments it.
     */
    public static final AtomicInteger activityCounter;
    /**
     * candidateFlags, candidateIndex and candidateOffset keep the arguments of the last
     * showCandidates call.
     */
    public int candidateFlags;
    public Configuration currentConfiguration;
    public EditorInfo editorInfo;
    public boolean largeDictionaryEnabled;
    public int minMemoryForDictionary;
    public CandidateRowState$CandidateRowView candidateRow;
    public CangjieKeyboardView keyboardView;
    public int maxCorrectionLength;
    public String localeName;
    public String composingSnapshot;
    public SharedPreferences preferences;
    public String pendingText;
    public String previousComposing;
    public long maxMemoryMb;
    public Resources resources;
    public ThemedKeyboard currentKeyboard;
    public ThemedKeyboard phoneKeyboard;
    public ThemedKeyboard qwertyKeyboard;
    public ThemedKeyboard symbolsKeyboard;
    public ThemedKeyboard symbolShiftKeyboard;
    public InputConnection inputConnection;
    /**
     * 0 when no automatic space is pending. appendToComposing sets 2 after adding a space behind
     * punctuation. removeAutoSpace deletes that space and resets the state to 0. The space key
     * also resets it to 0, and swallows itself when the composing word already ends with that
     * space.
     */
    public int autoSpaceState;
    /**
     * When set and shift is not active, handleHardwareKey still reads letters with the shift meta
     * state and then consumes shift.
     */
    public boolean altPending;
    /**
     * Learned-word store, created on the first onStartInputView. Its lastPruneTime is reset to the
     * current time there and then incremented by each saveWord as an ordering stamp. onDestroy
     * closes its database and drops the reference.
     */
    public CandidateHistoryStore dictionaryDb;
    /**
     * Created on the first key sound. connectionRef holds the AudioManager, and batching holds
     * whether the ringer mode was not normal at that moment. The ringer mode is sampled only once.
     */
    public BatchEditTracker ringerState;
    public Vibrator vibrator;
    /**
     * Input method picker built on first use by showInputMethodPicker and then reused.
     * requestHideSelf dismisses it, and soft-key input is ignored while it is showing.
     */
    public AlertDialog pickerDialog;
    public CandidateBlockState$CandidateBlockView candidateBlock;
    public InputViewFrameLayout inputViewLayout;
    public boolean pendingRestart;
    public boolean keyboardVisible;
    public int inputMode;
    public int inputTypeFlags;
    /**
     * Candidate data last shown. applyLearnedCorrection reads its primary word list and its
     * secondary end offsets.
     */
    public CandidateBuffers candidateIndex;
    public int candidateOffset;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ReentrantLock inputLock = new ReentrantLock();
    public final ScheduledExecutorService scheduler;
    public WeakReference selfReference;
    /**
     * Nothing is submitted to ioExecutor in this class. getTextBeforeCursor, onCreate and other
     * steps call AppGlobals.awaitExecutor on it before and after their own work.
     */
    public final ExecutorService ioExecutor;
    public final ExecutorService workerExecutor;
    public KeyboardSettings settings;
    public final CandidateBuffers wordBuffer;
    public final ExtractedTextRequest extractRequest;
    public final CandidateBuffers suggestionBuffer;
    /**
     * Holds the typed Latin text in textBuffer, which every composing path appends to or
     * truncates. buildCandidates clears and refills its alternateText.
     */
    public final TintHelper composingBuffer;
    public final CandidateBuffers sentenceBuffer;
    /**
     * Candidate assembly buffers. scratch takes a dictionary result, candidates collects the
     * combined list, dictionaryResults the stored words, and entries the per-code lengths.
     * updateSuggestions and loadDictionaryCandidates append to them.
     */
    public final ComposingBuffers candidateState;
    /**
     * Default candidate. text is what the -104 key, space and the centre key commit, with label
     * passed as its code. showCandidates clears text when there is nothing to show.
     */
    public final PendingCandidate pendingCandidate;
    public final ProximityCorrector proximityCorrector;
    public boolean refreshing;
    /**
     * Bit 1 marks the window as shown by this class. onWindowShown sets it and returns early while
     * it is set, hideWindowState clears it, and onWindowHidden only cleans up when it is set.
     */
    public int visibleComponent;
    /**
     * -1 until input starts. onStartInput sets 0 when the editor opens with a non-empty selection
     * and 1 for a plain caret. Arrow keys and the composing-deletion check in onUpdateSelection
     * depend on mode 1.
     */
    public int selectionMode;
    /**
     * Character code appended to the text before the cursor when looking up deletable sequences; 0
     * adds nothing.
     */
    public int pendingSuffix;
    /**
     * cursorStart, cursorEnd, composingStart and composingEnd mirror the editor's selection and
     * composing span, set by onStartInput and onUpdateSelection; -1 means unknown.
     */
    public int cursorStart;
    public int cursorEnd;
    public int composingStart;
    public int composingEnd;
    /**
     * Lifecycle bits combined by updateImeState: 1 bound, 2 input started, 4 input view started, 8
     * window shown. Only the full set 15 switches inputActive on.
     */
    public int imeState;
    public final ConverterSlots converterSlots;
    public boolean chineseEnabled;
    public String correctedWord;
    public String themeKey;
    /**
     * Reset to -1 on every start. onUpdateSelection only rewrites it while it is 0.
     */
    public int selectionUpdateState;
    public DisplayMetrics displayMetrics;
    /**
     * keyHistory[1] is the last handled key code and keyHistory[0] the one before. Both start at
     * 0, which lastKeyWasCharacter treats as no character.
     */
    public final int[] keyHistory;
    public final MetaKeyState modifierState;
    public String composingWord;
    /**
     * Translucent background (alpha 80 of 255) that buildComposingSpan gives the predicted tail of
     * a composing word.
     */
    public final int highlightColor;
    /**
     * True while onKeyDown handles a hardware key. While it is set, handleCharacter keeps
     * composing when a letter follows a non-letter.
     */
    public boolean keyHandling;
    public boolean alternateKeyUsed;
    public final ExecutorService keyExecutor;
    public String themeName;
    /**
     * -1 means no automatic commit is pending. handleCharacter, appendToComposing and
     * sendDownUpKeyEvents reset it.
     */
    public int autoCommitState;
    public boolean candidatesShown;
    /**
     * Last visibility asked of shouldShowCandidates: 1 shown, 0 hidden, -1 never asked.
     * onStartInput replays it for multi-line fields whose selection mode changed.
     */
    public int candidatesRequested;
    public boolean configurationChanged;
    public long windowShownTime;
    public int editorFlags;
    public boolean chineseDisabled;
    /**
     * Copy of the candidate text currently given to the candidate row; showCandidates empties it
     * every time it runs.
     */
    public final StringBuffer candidateBuffer;
    /**
     * While false, showCandidates applies learned corrections to each new candidate list.
     */
    public boolean candidateCompleted;
    /**
     * Enter action type last applied to key labels. onStartInputView relabels only when the
     * editor's type differs.
     */
    public int enterActionType;
    /**
     * Set after any soft key except shift (-1) and -103.
     */
    public boolean shiftedCharFlag;
    public boolean candidatesHidden;
    /**
     * smartBarShown, smartBarViewId and smartBarIndex track the quick panel overlay. The id is
     * generated once and reused, so refreshSmartBar and removeSmartBar can find the panel again.
     */
    public boolean smartBarShown;
    public int smartBarViewId;
    public int smartBarIndex;
    public long lastKeyTime;
    public final AtomicReference pendingRequest;
    public final AtomicInteger pendingCount;
    /**
     * Time of the last accepted configuration or repeated show request. onShowInputRequested
     * compares it against a 1200 ms window.
     */
    public long lastShowRequestTime;
    public final AtomicInteger configCounter;
    /**
     * The host app's target SDK, read in onCreate. updateEditorInfo passes it to
     * EditorInfo.makeCompatible when it is positive.
     */
    public int targetSdkVersion;
    /**
     * Key preview popup. applyLightTheme and applyDarkTheme replace it with a new non-touchable
     * PopupWindow.
     */
    public PopupWindow popupWindow;
    /**
     * Theme for each flag value from getThemeFlags, filled once in onCreateInputView. applyTheme
     * falls back to defaultTheme for any other value, such as the default 8.
     */
    public final HashMap themes;
    public KeyboardTheme defaultTheme;
    /**
     * True only from the point where updateImeState sees all four lifecycle bits with a valid
     * connection until the window-shown bit is dropped. Most key paths do nothing while it is
     * false.
     */
    public boolean inputActive;
    /**
     * Copies invalidStartInput when input becomes active and is cleared when the input view
     * finishes. onShowInputRequested treats it as a pending restart.
     */
    public boolean inputViewStarted;
    /**
     * onShowInputRequested copies showRequestCount into lastShowRequestId and compares the two to
     * spot a request with no new start in between.
     */
    public int showRequestCount;
    public int lastShowRequestId;
    /**
     * Cached result of isInputConnectionValid. It is recomputed where it is false, and forced
     * false when input finishes or the window hides.
     */
    public boolean connectionValid;
    /**
     * Set by updateComposingDisabled when the editor exposes neither extracted text nor cursor
     * updates. Typing then commits characters directly.
     */
    public boolean composingDisabled;
    /**
     * Set when onStartInputView gets an EditorInfo with no input type, action or options; cleared
     * when the input view finishes.
     */
    public boolean invalidStartInput;
    /**
     * windowHiddenPending asks showWindow to hide instead of show. windowShowing blocks re-entry
     * into showWindow, and windowHiding is true during hideWindow.
     */
    public boolean windowHiddenPending;
    public boolean windowShowing;
    public boolean windowHiding;
    /**
     * Mode of the keyboard last set by setKeyboardMode. The initial -99 matches no mode, so the
     * first onStartInputView always builds a keyboard.
     */
    public int currentKeyboardMode;
    /**
     * Four fixed threads with an unbounded queue. It runs label loading, startup work and the
     * candidate dispatcher.
     */
    public final ThreadPoolExecutor taskPool;
    /**
     * Dispatcher over taskPool that receives the CandidateRequest objects from
     * requestCandidateUpdate and requestPredictions.
     */
    public final CandidateBuffers candidateExecutor;
    /**
     * Map from lower-cased typed text to a learned replacement, read by applyLearnedCorrection.
     * onStartInput and onFinishInput empty it, so corrections last one input session.
     */
    public final BoundedMap learnedCorrections;

    static {
        BatchEditTracker tracker = new BatchEditTracker();
        tracker.connectionRef = null;
        tracker.batching = false;
        // The guard starts outside a batch and without a connection.
        compositionGuard = tracker;
        maxPrefixLength = 0;
        keyboardLayouts = null;
        multilineCheckEnabled = false;
        maxLearnLength = -1;
        fixedCandidateCount = 2;
        multilineEnterEnabled = true;
        enterLongPressCommit = true;
        // Key code tables that are built but not kept
        HashMap<Integer, Integer> keyCodeMap = new HashMap<>();
        HashMap<Integer, Integer> letterMap = new HashMap<>();
        keyCodeMap.put(7, 0);
        keyCodeMap.put(8, 1);
        keyCodeMap.put(9, 2);
        keyCodeMap.put(10, 3);
        keyCodeMap.put(11, 4);
        keyCodeMap.put(12, 5);
        keyCodeMap.put(13, 6);
        keyCodeMap.put(14, 7);
        keyCodeMap.put(15, 8);
        keyCodeMap.put(16, 9);
        keyCodeMap.put(29, 21);
        keyCodeMap.put(32, 23);
        keyCodeMap.put(33, 13);
        keyCodeMap.put(34, 24);
        keyCodeMap.put(35, 25);
        keyCodeMap.put(36, 26);
        keyCodeMap.put(37, 18);
        keyCodeMap.put(38, 27);
        keyCodeMap.put(39, 28);
        keyCodeMap.put(40, 29);
        keyCodeMap.put(43, 19);
        keyCodeMap.put(44, 20);
        keyCodeMap.put(45, 11);
        keyCodeMap.put(46, 14);
        keyCodeMap.put(47, 22);
        keyCodeMap.put(48, 15);
        keyCodeMap.put(49, 17);
        keyCodeMap.put(51, 12);
        keyCodeMap.put(53, 16);
        letterMap.put(29, 11);
        letterMap.put(30, 24);
        letterMap.put(31, 22);
        letterMap.put(32, 13);
        letterMap.put(33, 3);
        letterMap.put(34, 14);
        letterMap.put(35, 15);
        letterMap.put(36, 16);
        letterMap.put(37, 8);
        letterMap.put(38, 17);
        letterMap.put(39, 18);
        letterMap.put(40, 19);
        letterMap.put(41, 26);
        letterMap.put(42, 25);
        letterMap.put(43, 9);
        letterMap.put(44, 0);
        letterMap.put(45, 1);
        letterMap.put(46, 4);
        letterMap.put(47, 12);
        letterMap.put(48, 5);
        letterMap.put(49, 7);
        letterMap.put(50, 23);
        letterMap.put(51, 2);
        letterMap.put(52, 21);
        letterMap.put(53, 6);
        letterMap.put(54, 20);
        activityCounter = new AtomicInteger(0);
    }

    /**
     * Creates the executors and buffers that the callbacks rely on. The framework constructs the
     * service before onCreate, and nothing here touches resources or preferences.
     */
    public CangjieInputService() {
        Runtime.getRuntime().availableProcessors();
        // scheduler, ioExecutor, workerExecutor and keyExecutor each run on a single thread, so
        // work given to one of them runs in submission order. onDestroy shuts all of them down.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        selfReference = null;
        ioExecutor = Executors.newSingleThreadExecutor();
        workerExecutor = Executors.newSingleThreadExecutor();
        settings = null;
        wordBuffer = new CandidateBuffers(6);
        extractRequest = new ExtractedTextRequest();
        suggestionBuffer = new CandidateBuffers(6);
        composingBuffer = new TintHelper(0);
        sentenceBuffer = new CandidateBuffers(6);
        candidateState = new ComposingBuffers(2);
        PendingCandidate pending = new PendingCandidate();
        pending.text = null;
        pending.label = null;
        pendingCandidate = pending;
        proximityCorrector = new ProximityCorrector();
        refreshing = false;
        visibleComponent = 0;
        selectionMode = -1;
        pendingSuffix = 0;
        cursorStart = -1;
        cursorEnd = -1;
        composingStart = -1;
        composingEnd = -1;
        imeState = 0;
        ConverterSlots slots = new ConverterSlots(1);
        slots.primary = null;
        slots.dictionary = null;
        slots.secondary = null;
        converterSlots = slots;
        chineseEnabled = false;
        correctedWord = null;
        themeKey = "";
        selectionUpdateState = -1;
        displayMetrics = null;
        keyHistory = new int[]{0, 0};
        modifierState = new MetaKeyState(this);
        composingWord = null;
        highlightColor = Color.argb(80, 34, 212, 188);
        keyHandling = false;
        alternateKeyUsed = false;
        keyExecutor = Executors.newSingleThreadExecutor();
        themeName = "";
        autoCommitState = -1;
        candidatesShown = false;
        candidatesRequested = -1;
        configurationChanged = false;
        windowShownTime = 0L;
        editorFlags = 0;
        chineseDisabled = false;
        candidateBuffer = new StringBuffer();
        candidateCompleted = false;
        enterActionType = 0;
        shiftedCharFlag = false;
        candidatesHidden = true;
        smartBarShown = false;
        smartBarViewId = 0;
        smartBarIndex = 0;
        lastKeyTime = 0L;
        pendingRequest = new AtomicReference<>(null);
        pendingCount = new AtomicInteger(0);
        lastShowRequestTime = 0L;
        configCounter = new AtomicInteger(0);
        targetSdkVersion = 0;
        popupWindow = null;
        themes = new HashMap<>();
        defaultTheme = null;
        inputActive = false;
        inputViewStarted = false;
        showRequestCount = 0;
        lastShowRequestId = 0;
        connectionValid = false;
        composingDisabled = false;
        invalidStartInput = false;
        windowHiddenPending = false;
        windowShowing = false;
        windowHiding = false;
        new AtomicInteger(0);
        currentKeyboardMode = -99;
        // Core and maximum size are both 4 with zero keep-alive. The pool never grows beyond four
        // threads, and extra tasks wait in the queue.
        taskPool = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.SECONDS, new LinkedTransferQueue());
        candidateExecutor = new CandidateBuffers(taskPool, new ImeServiceWrapper(this));
        learnedCorrections = new BoundedMap(256);
    }

    /**
     * Selects the light palette. It applies the Latin key resources, takes the popup fill and
     * stroke colours from resources, rebuilds the preview popup and sets popupMode to 9, adding
     * 512 when Chinese input is enabled. applyDarkTheme differs only in those resources, in
     * useCompact and in its base mode of 10.
     */
    public static void applyLightTheme(CangjieInputService service, LayoutInflater inflater) {
        service.setLatinTheme();
        CandidateDrawable.useCompact = false;
        PopupPositionState.textSize = 18;
        PopupPositionState.fillColor = DrawableWrapper.resolveDrawable(service.getResources(), 2131099903);
        PopupPositionState.strokeColor = DrawableWrapper.resolveDrawable(service.getResources(), 2131099906);
        service.popupWindow = createPopupWindow(service, service.createPopupContent(inflater));
        CandidateDrawable.isAdjusted = false;
        PopupPositionState.popupMode = (service.chineseEnabled ? 512 : 0) | 9;
    }

    /**
     * Refreshes the quick panel's current page when the panel exists. An id of 0 means the panel
     * was never created. Any failure while looking up or casting the page is swallowed, and then
     * nothing is refreshed.
     */
    public static void refreshSmartBar(CangjieInputService service) {
        View layout = service.inputViewLayout;
        if (layout != null) {
            int id = service.smartBarViewId;
            KeyboardPanelView page = null;
            View panel;
            if (id != 0) {
                panel = layout.findViewById(id);
            } else {
                panel = null;
            }
            if (panel != null) {
                try {
                    page = (KeyboardPanelView) ((VoicePanelView) panel).findViewById(service.smartBarIndex);
                } catch (Throwable ignored) {}
                if (page != null) {
                    page.refreshPreview();
                }
            }
        }
    }

    public static void applyDarkTheme(CangjieInputService service, LayoutInflater inflater) {
        service.setDarkTheme();
        CandidateDrawable.useCompact = true;
        PopupPositionState.textSize = 18;
        PopupPositionState.fillColor = DrawableWrapper.resolveDrawable(service.getResources(), 2131099904);
        PopupPositionState.strokeColor = DrawableWrapper.resolveDrawable(service.getResources(), 2131099907);
        service.popupWindow = createPopupWindow(service, service.createPopupContent(inflater));
        CandidateDrawable.isAdjusted = false;
        PopupPositionState.popupMode = (service.chineseEnabled ? 512 : 0) | 0xa;
    }

    /**
     * Shows a custom picker of the enabled input methods. The dialog is built only once and cached
     * in pickerDialog; later calls just clear the row's touch state, give feedback and show it
     * again. Nothing happens until either the keyboard view or the candidate row exists.
     */
    public static void showInputMethodPicker(CangjieInputService service) {
        if (service.keyboardView != null || service.candidateRow != null) {
            CandidateRowState$CandidateRowView row = service.candidateRow;
            if (row != null) {
                row.pendingTouchHighlight = true;
                row.pressedWord = null;
            }
            if (service.pickerDialog == null) {
                Context appContext = service.getApplicationContext();
                InputMethodManager manager = (InputMethodManager) appContext.getSystemService("input_method");
                ApplicationInfo appInfo = appContext.getApplicationInfo();
                LayoutInflater inflater = LayoutInflater.from(appContext);
                PackageManager packageManager = appContext.getPackageManager();
                ArrayAdapter adapter = new CandidateAdapter(appContext);
                List<InputMethodInfo> methods = manager.getEnabledInputMethodList();
                HashMap appLabels = new HashMap<>();
                // Labels load in parallel on taskPool, one task per method plus one for this app.
                // invokeAll blocks the calling thread until all of them finish, and an interrupt
                // is rethrown as a RuntimeException.
                ArrayList tasks = new ArrayList<>(methods.size() + 1);
                for (InputMethodInfo method : methods) {
                    tasks.add(Executors.callable(new LabelLoadTask(method, packageManager, appLabels)));
                }
                tasks.add(Executors.callable(new LabelLoadTask(appLabels, appInfo, packageManager, 1)));
                ThreadPoolExecutor pool = service.taskPool;
                try {
                    pool.invokeAll(tasks);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // Sorting uses the labels just loaded, so it must come after invokeAll.
                Collections.sort(methods, new InputMethodComparator(service, appLabels));
                // Find the entry describing this input method itself
                Iterator<InputMethodInfo> iterator = methods.iterator();
                InputMethodInfo own;
                while (true) {
                    if (!iterator.hasNext()) {
                        own = null;
                        break;
                    }
                    own = iterator.next();
                    // A candidate must share this app's label and package, then match the many
                    // ApplicationInfo fields below before the SDK-gated checks. If none passes,
                    // own stays null and no item is highlighted.
                    if (!Objects.equals(appLabels.get(appInfo), appLabels.get(own))
                            || !appInfo.packageName.equals(own.getPackageName())) {
                        continue;
                    }
                    ApplicationInfo ownInfo = own.getServiceInfo().applicationInfo;
                    if (ownInfo.uid != appInfo.uid
                            || !ownInfo.sourceDir.equals(appInfo.sourceDir)
                            || !ownInfo.publicSourceDir.equals(appInfo.publicSourceDir)
                            || ownInfo.theme != appInfo.theme
                            || ownInfo.uiOptions != appInfo.uiOptions
                            || !ownInfo.processName.equals(appInfo.processName)
                            || !ownInfo.nativeLibraryDir.equals(appInfo.nativeLibraryDir)
                            || ownInfo.largestWidthLimitDp != appInfo.largestWidthLimitDp
                            || ownInfo.enabled != appInfo.enabled
                            || !ownInfo.taskAffinity.equals(appInfo.taskAffinity)
                            || !ownInfo.dataDir.equals(appInfo.dataDir)
                            || ownInfo.compatibleWidthLimitDp != appInfo.compatibleWidthLimitDp) {
                        continue;
                    }
                    int sdk = Build.VERSION.SDK_INT;
                    // Below API 24 the match is accepted at once. Otherwise minSdkVersion and
                    // deviceProtectedDataDir must match, plus category from API 26,
                    // appComponentFactory from API 28 and the compile SDK fields from API 31. Each
                    // field is checked only on versions that have it.
                    if (sdk < 24 || ownInfo.minSdkVersion == appInfo.minSdkVersion
                            && ownInfo.deviceProtectedDataDir.equals(appInfo.deviceProtectedDataDir)
                            && (sdk < 26 || ownInfo.category == appInfo.category && (sdk < 28
                            || ownInfo.appComponentFactory.equals(appInfo.appComponentFactory) && (sdk < 31
                            || ownInfo.compileSdkVersionCodename.equals(appInfo.compileSdkVersionCodename)
                            && ownInfo.compileSdkVersion == appInfo.compileSdkVersion)))) {
                        break;
                    }
                }
                // The adapter keeps the sorted order, and the identity test marks only the matched
                // entry.
                for (InputMethodInfo method : methods) {
                    CandidateItem item = new CandidateItem(appContext, manager, method, packageManager, pool);
                    item.highlighted = method == own;
                    adapter.add(item);
                }
                // The labels were only needed for sorting and matching, so the map is emptied once
                // the items exist.
                appLabels.clear();
                View content = inflater.inflate(2131492922, null);
                ListView listView = (ListView) content.findViewById(2131296400);
                listView.setScrollBarStyle(33554432);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new ItemClickHandler(0, service));
                content.findViewById(2131296378).setOnClickListener(new ToolbarActionListener(0));
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext, 2131755250);
                builder.setView(content);
                builder.setCancelable(true);
                builder.setIcon(2131230812);
                builder.setTitle(service.resources.getString(2131689661));
                (service.pickerDialog = builder.create()).requestWindowFeature(1);
                service.pickerDialog.setCanceledOnTouchOutside(true);
                Window window = service.pickerDialog.getWindow();
                // The dialog is attached to the input view's window token when the view exists.
                // Type 1003 is TYPE_APPLICATION_ATTACHED_DIALOG, and the attributes are applied
                // only when a token was found.
                if (window != null) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    View layout = service.inputViewLayout;
                    if (layout != null) {
                        attributes.token = layout.getWindowToken();
                    }
                    attributes.type = 1003;
                    if (attributes.token != null) {
                        window.setAttributes(attributes);
                    }
                    // Adds the standard WindowManager flags FLAG_ALT_FOCUSABLE_IM (0x20000),
                    // FLAG_NOT_TOUCH_MODAL (0x20) and FLAG_WATCH_OUTSIDE_TOUCH (0x40000).
                    window.addFlags(131072);
                    window.addFlags(32);
                    window.addFlags(262144);
                }
                service.pickerDialog.setOnDismissListener(new DismissListener(0, service));
                service.pickerDialog.setOnShowListener(new VisibilityShowListener(service));
            }
            service.settings.performHapticKey(service.candidateBlock);
            service.pickerDialog.show();
            AppGlobals.scheduleDelayedTask();
        }
    }

    /**
     * Ranks an input method by its id prefix. Ids starting with the platform's "com.android."
     * score 1000, the second prefix scores 100, and all others score 1. Only a leading match
     * counts: an id that merely contains a prefix scores 1. The service argument is not read.
     */
    public static int getImePriority(CangjieInputService service, InputMethodInfo info) {
        return info.getId().indexOf("com.android.") == 0 ? 1000 : info.getId().indexOf("com.google.") == 0 ? 100 : 1;
    }

    /**
     * The popup has no background and takes no touch events, so touches go through to the keyboard
     * below it.
     */
    public static PopupWindow createPopupWindow(Context context, View contentView) {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setTouchable(false);
        return popupWindow;
    }

    /**
     * Classifies ASCII punctuation for automatic spacing in appendToComposing: 1 for ! ) ? ] } ;,
     * 2 for the comma, 3 for . and :, and 0 for everything else, including full-width forms. Type
     * 1 always gets a trailing space. Type 2 gets one after a lower-case letter or a space-trigger
     * character. Type 3 gets one under the stricter check there.
     */
    public static int getPunctuationType(int code) {
        if (code != 33 && code != 41) {
            if (code != 44) {
                if (code != 46) {
                    if (code == 63 || code == 93 || code == 125) {
                        return 1;
                    }
                    if (code != 58) {
                        if (code != 59) {
                            return 0;
                        }
                        return 1;
                    }
                }
                return 3;
            }
            return 2;
        }
        return 1;
    }

    /**
     * Maps a theme name to flag bits by comparing it, ignoring case, with twelve resource strings
     * in order. The first match wins, and an unknown name gives 8. onCreateInputView reads bits 1
     * or 2 as the dark palette, 4 or 8 as the light one and 16 as a third, and the value also keys
     * the themes map.
     */
    public final int getThemeFlags(String name) {
        if (name.equalsIgnoreCase(resources.getString(2131690045))) {
            return 1;
        }
        if (name.equalsIgnoreCase(resources.getString(2131690048))) {
            return 4;
        }
        if (name.equalsIgnoreCase(resources.getString(2131690051))) {
            return 16;
        }
        if (name.equalsIgnoreCase(resources.getString(2131690039))) {
            return 2;
        }
        if (name.equalsIgnoreCase(resources.getString(2131690043))) {
            return 40;
        }
        if (name.equalsIgnoreCase(resources.getString(2131690046))) {
            return 33;
        }
        if (name.equalsIgnoreCase(resources.getString(2131690049))) {
            return 36;
        }
        if (name.equalsIgnoreCase(resources.getString(2131690040))) {
            return 34;
        }
        if (name.equalsIgnoreCase(resources.getString(2131690044))) {
            return 104;
        }
        if (name.equalsIgnoreCase(resources.getString(2131690047))) {
            return 97;
        }
        if (name.equalsIgnoreCase(resources.getString(2131690050))) {
            return 100;
        }
        if (name.equalsIgnoreCase(resources.getString(2131690041))) {
            return 98;
        }
        return 8;
    }

    /**
     * Gives key-press feedback. Below API 31 it vibrates for 35 ms through a Vibrator that is
     * fetched once and cached, ignoring lookup failures; from API 31 it asks the view for haptic
     * feedback instead. Sound plays at full volume only when the ringer mode was normal when
     * ringerState was first built.
     */
    public final void performKeyFeedback(View view) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 31) {
            if (settings.hapticEnabled) {
                Vibrator current = this.vibrator;
                try {
                    Vibrator defaultVibrator;
                    if (current == null && sdk >= 31) {
                        defaultVibrator = ((VibratorManager) super.getSystemService("vibrator_manager"))
                                .getDefaultVibrator();
                        this.vibrator = defaultVibrator;
                    } else if (current == null) {
                        defaultVibrator = (Vibrator) getBaseContext().getSystemService("vibrator");
                        this.vibrator = defaultVibrator;
                    }
                } catch (Throwable ignored) {}
                Vibrator v = this.vibrator;
                if (v != null) {
                    v.vibrate(35L);
                }
            }
        } else if (settings.hapticEnabled) {
            view.performHapticFeedback(3);
        }
        if (settings.soundEnabled) {
            if (this.ringerState == null) {
                BatchEditTracker state = new BatchEditTracker();
                AudioManager audio = (AudioManager) getSystemService("audio");
                state.connectionRef = audio;
                state.batching = audio.getRingerMode() != 2;
                this.ringerState = state;
            }
            BatchEditTracker state = this.ringerState;
            if (!state.batching) {
                ((AudioManager) state.connectionRef).playSoundEffect(5, 1.0F);
            }
        }
    }

    /**
     * Prefers the predicted completion in composingWord when it is non-empty; otherwise returns
     * the typed text with case applied from composingBuffer.
     */
    public final String getComposingText() {
        String word = this.composingWord;
        if (word != null && !word.isEmpty()) {
            return this.composingWord;
        }
        return composingBuffer.getCasedText(0);
    }

    /**
     * Stores a word under its lower-cased code. The prepared insert runs first. When it is
     * missing, throws or returns a row id of 0 or less, the prepared update refreshes the existing
     * row instead. Both steps stamp the row with lastPruneTime after incrementing it, tag it "E"
     * when StringUtils judges it English and "C" otherwise, and swallow errors. With checkLength,
     * words longer than maxLearnLength that StringUtils marks unlearnable are skipped.
     */
    public final void saveWord(String word, String code, boolean checkLength) {
        if (word != null && !word.isEmpty()) {
            if (checkLength) {
                int limit = CangjieInputService.maxLearnLength;
                if (limit > -1 && word.length() > limit && StringUtils.isUnlearnable(word)) {
                    return;
                }
            }
            boolean english = StringUtils.isEnglish(word);
            CandidateHistoryStore dictionary = this.dictionaryDb;
            SQLiteStatement insert = dictionary.insertCandidateStatement;
            String chinese = "C";
            long rowId;
            if (insert != null) {
                String key = code.toLowerCase(Locale.US);
                try {
                    insert.bindString(1, key);
                    insert.bindString(2, word);
                    insert.bindLong(3, dictionary.lastPruneTime += 1L);
                    insert.bindString(4, english ? "E" : "C");
                    rowId = insert.executeInsert();
                } catch (Throwable e) {
                    rowId = -1L;
                }
            } else {
                rowId = -1L;
            }
            if (rowId <= 0L) {
                SQLiteStatement update = dictionary.updateCandidateStatement;
                if (update != null) {
                    try {
                        update.bindLong(1, dictionary.lastPruneTime += 1L);
                        update.bindString(2, english ? "E" : chinese);
                        update.bindString(3, word);
                        update.bindString(4, code.toLowerCase(Locale.US));
                        update.execute();
                    } catch (Throwable ignored) {}
                }
            }
        }
    }

    /**
     * Returns the code point just before the cursor, or -1 when nothing can be read. Two chars are
     * fetched so that a surrogate pair resolves to one code point, which is then the last element
     * of the converted array.
     */
    public final int getLastCodePoint() {
        CharSequence before = getTextBeforeCursor(2);
        if (before == null) {
            return -1;
        }
        if (before.length() == 0) {
            return -1;
        }
        if (before.length() == 1) {
            return before.charAt(0);
        }
        int[] codePoints = StringUtils.toCodePoints(before);
        return codePoints[codePoints.length - 1];
    }

    /**
     * Queues a type-1 CandidateRequest on the shared executor for candidateExecutor.
     * refreshComposing becomes fetchAll and selectionMoved becomes fromUndo.
     */
    public final void requestCandidateUpdate(boolean refreshComposing, boolean selectionMoved) {
        CandidateRequest request = new CandidateRequest();
        request.type = 1;
        request.fetchAll = refreshComposing;
        request.fromUndo = selectionMoved;
        StringUtils.increment(activityCounter);
        CandidateBuffers dispatcher = this.candidateExecutor;
        TaskRunnable task = new TaskRunnable(dispatcher, request, 0);
        AppGlobals.getExecutor().execute(task);
    }

    /**
     * Finishes the composing text. It first learns the word when mode is 2, or when mode is 1 and
     * the last key was a character. With automatic spacing, a Latin word typed right after a CJK
     * character is split off with a space. For "中文" followed by composing "abc", finishing leaves
     * "中文abc"; the empty commit moves the cursor three back; committing " " with position 4
     * inserts the space and leaves the cursor after "abc".
     */
    public final void commitPendingWord(int mode) {
        if (composingBuffer.isEmpty()) {
            return;
        }
        if (mode == 1 ? lastKeyWasCharacter() : mode == 2) {
            scheduleLearning();
        }
        InputConnection connection = inputConnection;
        if (connection == null) {
            return;
        }
        boolean active = inputActive;
        String word = null;
        boolean moveSpace = false;
        int length;
        if (active && settings.autoSpaceEnabled) {
            word = getComposingText();
            length = word.length();
            if (length > 0) {
                CharSequence before = null;
                if (StringUtils.isLatinLetter(word.charAt(0))) {
                    before = getTextBeforeCursor(length + 1);
                }
                // Only a collapsed caret with a known composing span qualifies. The text checks
                // after finishComposing confirm that the word really sits at the cursor before
                // anything is moved.
                if (before != null && before.length() > 0 && StringUtils.isCjk(before.charAt(0))
                        && cursorStart == cursorEnd && composingEnd >= composingStart) {
                    moveSpace = true;
                }
            }
        } else {
            length = 0;
        }
        if (moveSpace) {
            BatchEditTracker guard = CangjieInputService.compositionGuard;
            boolean batching = guard.batching;
            if (!batching) {
                guard.begin();
            }
            finishComposing();
            CharSequence committed = getTextBeforeCursor(length);
            if (committed != null && ("" + committed).equals(word)) {
                connection.commitText("", -length);
                CharSequence after = getTextAfterCursor(length);
                if (after != null && ("" + after).equals(word)) {
                    connection.commitText(" ", length + 1);
                }
            }
            if (!batching) {
                guard.end();
            }
        } else {
            finishComposing();
        }
    }

    /**
     * Marks composing as unusable only when all of these hold: the caret is collapsed on a valid
     * connection, the editor returns no extracted text, and it refuses cursor updates.
     * isComposingBypassed then reports true.
     */
    public final void updateComposingDisabled() {
        int start = this.cursorStart;
        int end = cursorEnd;
        boolean disabled = false;
        if (start == end && connectionValid) {
            InputConnection currentInputConnection = getCurrentInputConnection();
            if ((currentInputConnection != null ? currentInputConnection.getExtractedText(new ExtractedTextRequest(), 0)
                    : null) == null) {
                InputConnection connection = inputConnection;
                if (connection != null && !connection.requestCursorUpdates(0)) {
                    disabled = true;
                }
            }
        }
        composingDisabled = disabled;
        Log.i("composingDisabled", "" + composingDisabled);
        Log.i("setKeyboard", "setKeyboard - No Chinese | " + chineseDisabled + " | " + composingDisabled);
    }

    /**
     * Adds one character to the composing text and redraws it. Password-like editors (bit 8 of
     * editorFlags, set by updateEditorInfo) get the character committed directly. After a CJK or
     * full-width character, ASCII punctuation is converted: "!" 33 becomes 33 + 65248 = 65281, "."
     * becomes U+3002, and "[" and "]" become the corner brackets U+300C and U+300D.
     */
    public final void appendToComposing(int code) {
        if (!inputActive) {
            return;
        }
        InputConnection connection = inputConnection;
        if (editorInfo != null && connection != null) {
            if ((editorFlags & 8) == 8) {
                String s = String.valueOf((char) code);
                InputConnection current = inputConnection;
                if (current != null) {
                    current.commitText(s, 1);
                }
                return;
            }
            int previous = getLastCodePoint();
            // After CJK text, punctuation is replaced by its full-width form
            if (settings.fullWidthPunctuation && previous > -1 && (StringUtils.isCjkCodePoint(previous)
                    || previous >= 65072 && previous <= 65509 || previous >= 12289 && previous <= 13198)) {
                if (code != 33 && code != 44) {
                    if (code == 46) {
                        code = 12290;
                    } else if (code != 63) {
                        if (code == 91) {
                            code = 12300;
                        } else if (code == 93) {
                            code = 12301;
                        } else if (code == 58 || code == 59) {
                            code += 65248;
                        }
                    } else {
                        code += 65248;
                    }
                } else {
                    code += 65248;
                }
            }
            char c = (char) code;
            TintHelper composing = this.composingBuffer;
            ((StringBuffer) composing.textBuffer).append(c);
            StringBuffer text = (StringBuffer) composing.textBuffer;
            // An automatic space after punctuation needs a known previous character, an editor
            // without bit 4 in editorFlags, and the setting turned on. The punctuation type comes
            // from the possibly converted code, so full-width forms never trigger a space.
            if (previous > -1 && (editorFlags & 4) == 0 && settings.autoSpaceAfterPunct) {
                int type = getPunctuationType(code);
                if (type != 1) {
                    if (type != 2) {
                        if (type == 3) {
                            CharSequence before = getTextBeforeCursor(2);
                            // Type 3 (period or colon) adds a space only when at least two
                            // characters precede the cursor, the first of them is not a space, the
                            // previous character is a lower-case letter and the word is not a URL
                            // or e-mail. A space-trigger previous character also suffices on its
                            // own.
                            if (before != null && before.length() >= 2 && before.charAt(0) != ' '
                                    && Character.isLetter(previous) && Character.isLowerCase(previous)
                                    && !isInUrlOrEmail() || StringUtils.isSpaceTrigger(previous)) {
                                text.append(' ');
                                autoSpaceState = 2;
                            }
                        }
                    } else if (Character.isLetter(previous) && Character.isLowerCase(previous)
                            || StringUtils.isSpaceTrigger(previous)) {
                        text.append(' ');
                        autoSpaceState = 2;
                    }
                } else {
                    text.append(' ');
                    autoSpaceState = 2;
                }
            }
            autoCommitState = -1;
            // When composing is bypassed, the raw text is shown without styling and no candidates
            // are requested. Otherwise, if the stored completion still extends the typed text, it
            // is shown with the typed part underlined and the rest highlighted; for example, typed
            // "he" with completion "hello". If it no longer extends the text, the completion is
            // dropped.
            if (isComposingBypassed()) {
                connection.setComposingText(text, 1);
                composingWord = null;
            } else {
                int length = text.length();
                String completion;
                if (matchesComposingWord("" + text) && (completion = matchCase(composingWord)) != null
                        && completion.length() > length) {
                    connection.setComposingText(buildComposingSpan(completion, length), 1);
                } else {
                    setComposingText("" + text);
                    composingWord = null;
                }
                requestCandidateUpdate(false, false);
            }
            // A pending automatic space also triggers refreshCandidates.
            if (autoSpaceState != 0) {
                refreshCandidates();
            }
        }
    }

    /**
     * Shows or hides the window's decor view only when its visibility actually changes. The
     * framework then re-evaluates input-view and fullscreen state, if the input view exists.
     */
    public final void setWindowVisibility(int visibility) {
        Dialog window = getWindow();
        View view = null;
        if (window != null) {
            Window dialogWindow = window.getWindow();
            if (dialogWindow != null) {
                View decorView = dialogWindow.getDecorView();
                if (decorView != null) {
                    view = decorView;
                }
            }
        }
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            if (inputViewLayout != null) {
                updateInputViewShown();
                updateFullscreenMode();
            }
        }
    }

    /**
     * Finishes any composing text first so it stays in the editor. It then hides the candidate
     * bar, closes the keyboard view and asks the framework to hide.
     */
    public final void hideKeyboard() {
        if (!composingBuffer.isEmpty()) {
            finishComposing();
        }
        setCandidatesVisible(false);
        BaseKeyboardView view = keyboardView;
        if (view != null) {
            view.closeKeyboard();
        }
        requestHideSelf(0);
    }

    /**
     * Records the editor and derives editorFlags from its input type, applying the host's target
     * SDK first when known and ignoring failures. For example, TYPE_CLASS_TEXT with password
     * variation 0x80 gives 15, which sets bit 1 and disables Chinese input. An e-mail variation
     * (0x20) gives 6. Number, phone and date classes give 2 and also disable Chinese input. A null
     * editor is ignored.
     */
    public final void updateEditorInfo(EditorInfo info) {
        if (info == null) {
            return;
        }
        editorInfo = info;
        int targetSdk = targetSdkVersion;
        if (targetSdk > 0) {
            try {
                info.makeCompatible(targetSdk);
            } catch (Throwable ignored) {}
        }
        int inputType = info.inputType;
        int inputClass = inputType & 0xf;
        int flags;
        if (inputClass == 1) {
            int variation = inputType & 0xff0;
            if (variation == 16 || variation == 32) {
                flags = 6;
            } else if (variation == 128) {
                flags = 15;
            } else if (variation == 144) {
                flags = 3;
            } else if (variation == 208) {
                flags = 6;
            } else if (variation == 224) {
                flags = 15;
            } else {
                flags = 0;
            }
        } else if (inputClass == 2) {
            if ((inputType & 0xff0) == 16) {
                flags = 15;
            } else {
                flags = 2;
            }
        } else if (inputClass == 3 || inputClass == 4) {
            flags = 2;
        } else {
            flags = 0;
        }
        editorFlags = flags;
        int typeClass = inputType & 0xf;
        chineseDisabled = typeClass == 2 || typeClass == 3 || typeClass == 4 || (flags & 1) == 1;
        Log.i("setKeyboard", "setKeyboard - No Chinese | " + chineseDisabled + " | " + composingDisabled);
    }

    /**
     * Routes one character from the soft or hardware keyboard. Letters and digits extend the
     * composing text. Punctuation commits the pending word and is then composed or committed.
     * Number, phone and date editors get the key committed directly. When composing is disabled,
     * any composing text is re-committed one character at a time and the key follows.
     */
    public final void handleCharacter(int code) {
        if (!inputActive) {
            return;
        }
        InputConnection connection = inputConnection;
        EditorInfo info = editorInfo;
        if (info != null && connection != null) {
            boolean disabled = composingDisabled;
            if (!disabled) {
                int commitState = this.autoCommitState;
                // A pending automatic commit is dropped once the editor reports a composing span,
                // or once the cursor is at or past the span's end.
                if (commitState > -1) {
                    int start = this.cursorStart;
                    int compStart = composingStart;
                    int compEnd = composingEnd;
                    if (commitState >= 0 && (compStart > -1 && compEnd > -1 || start >= compEnd)) {
                        this.autoCommitState = -1;
                    }
                }
            }
            BatchEditTracker guard = CangjieInputService.compositionGuard;
            TintHelper composing = this.composingBuffer;
            int index = 0;
            if (disabled) {
                // The composing text takes the typed case when it is the stored completion. It is
                // then cleared from the buffer and committed character by character inside a
                // batch, so the editor ends up with plain text.
                if (!composing.isEmpty() && !composing.isEmpty() && inputConnection != null) {
                    String word = getComposingText();
                    if (word.equals(composingWord)) {
                        word = matchCase(word);
                    }
                    int length = word.length();
                    resetComposing();
                    boolean batching = guard.batching;
                    if (!batching) {
                        guard.begin();
                    }
                    inputConnection.commitText("", 0);
                    for (; index < length; index++) {
                        inputConnection.commitText("" + word.charAt(index), 1);
                    }
                    if (!batching) {
                        guard.end();
                    }
                }
                commitKeyCode(code);
                return;
            }
            int inputClass = info.inputType & 0xf;
            if (inputClass != 2 && inputClass != 3 && inputClass != 4) {
                boolean batching = guard.batching;
                if (!batching) {
                    guard.begin();
                }
                int length = ((StringBuffer) composing.textBuffer).length();
                // For a key that is neither a letter nor a digit, the composing word is read
                // before commitPendingWord finishes it. This lets the space branch still see
                // whether the word ended with the automatic space.
                if (!StringUtils.isLatinLetter(code) && !Character.isDigit(code)) {
                    String word = getComposingText();
                    hideSuggestionBar();
                    commitPendingWord(1);
                    // Tab and ) , . ? ] } remove a pending automatic space and join the composing
                    // text. The ideographic space U+3000 and the space key are committed instead;
                    // the space key is swallowed when the automatic space is already there.
                    if (code != 9 && code != 41 && code != 44 && code != 46 && code != 63 && code != 93 && code != 125) {
                        if (code == 12288) {
                            removeAutoSpace();
                            if (length > 0) {
                                clearComposing(false);
                            }
                            String s = String.valueOf((char) code);
                            InputConnection current = inputConnection;
                            if (current != null) {
                                current.commitText(s, 1);
                            }
                        } else if (code == 32) {
                            if (autoSpaceState != 0 && word.endsWith(" ")) {
                                autoSpaceState = 0;
                                if (length > 0) {
                                    clearComposing(false);
                                }
                            } else {
                                autoSpaceState = 0;
                                if (length > 0) {
                                    clearComposing(false);
                                }
                                commitKeyCode(code);
                            }
                        } else {
                            // ! : ; also drop the automatic space first. Other symbols are
                            // appended after it.
                            if (code == 33 || code == 58 || code == 59) {
                                removeAutoSpace();
                            }
                            appendToComposing(code);
                        }
                    } else {
                        removeAutoSpace();
                        appendToComposing(code);
                    }
                } else if (length > 0) {
                    StringBuffer text = (StringBuffer) composing.textBuffer;
                    // A short composition starting with u or U takes any character
                    boolean unicodeInput = false;
                    if (length < 7) {
                        int firstLength = text.length();
                        if ((firstLength > 0 ? text.charAt(0) : '\0') == 'u') {
                            unicodeInput = true;
                        } else {
                            int secondLength = text.length();
                            if ((secondLength > 0 ? (int) text.charAt(0) : index) == 85) {
                                unicodeInput = true;
                            }
                        }
                    }
                    if (unicodeInput) {
                        appendToComposing(code);
                    } else {
                        // Outside that case, a change from letter to digit learns and finishes the
                        // word so the digit starts fresh. A letter after a digit or symbol
                        // finishes the word unless a hardware key is being handled. Digit after
                        // digit and letter after letter just append. Example: composing "abc"
                        // followed by "1" commits "abc" and starts "1".
                        int last = text.codePointAt(length - 1);
                        if (!Character.isDigit(last) || !Character.isDigit(code)) {
                            if (!Character.isDigit(last) && Character.isDigit(code)) {
                                scheduleLearning();
                                hideSuggestionBar();
                                finishComposing();
                            } else if (!StringUtils.isLatinLetter(last)) {
                                hideSuggestionBar();
                                if (!keyHandling) {
                                    finishComposing();
                                }
                            }
                        }
                        appendToComposing(code);
                    }
                } else {
                    appendToComposing(code);
                }
                if (!batching) {
                    guard.end();
                }
                return;
            }
            commitKeyCode(code);
        }
    }

    /**
     * Queues InputTask mode 3 on the shared executor; none of the work happens inside this call.
     */
    public final void refreshCandidates() {
        InputTask task = new InputTask(this, 3);
        AppGlobals.getExecutor().execute(task);
    }

    /**
     * Maps a horizontal arrow to the candidate row when the row is shown. The page setting decides
     * whether arrows page the row without shift (labelCompact) or only with shift
     * (horizontalPageShiftKey); the select setting does the same for moving the selection. Shift
     * means the soft keyboard's shift when the hardware keyboard is hidden (hardKeyboardHidden 2),
     * and modifier slot 0 otherwise. Returns false when nothing moved, so the caller can send the
     * arrow to the editor.
     */
    public final boolean handleHorizontalNavigation(boolean left) {
        if (!inputActive) {
            return false;
        }
        String pageMode = settings.pageKeyMode;
        String selectMode = settings.selectKeyMode;
        CandidateRowState$CandidateRowView row = candidateRow;
        boolean plainPage = keyboardLayouts.labelCompact.equalsIgnoreCase(pageMode);
        MetaKeyState modifiers = this.modifierState;
        if (plainPage) {
            if (row != null && row.isShown() && (getResourceConfiguration().hardKeyboardHidden == 2 ? !isShifted() : !modifiers.isActive(0))) {
                return row.movePage(left);
            }
        } else if (keyboardLayouts.horizontalPageShiftKey.equalsIgnoreCase(pageMode) && row != null && row.isShown()
                && (getResourceConfiguration().hardKeyboardHidden == 2 ? isShifted() : modifiers.isActive(0))) {
            return row.movePage(left);
        }
        if (keyboardLayouts.labelHeader.equalsIgnoreCase(selectMode)) {
            if (row != null && row.isShown() && !(getResourceConfiguration().hardKeyboardHidden == 2 ? isShifted() : modifiers.isActive(0))) {
                return row.moveSelection(left);
            }
        } else if (keyboardLayouts.labelStatus.equalsIgnoreCase(selectMode) && row != null && row.isShown()
                && (getResourceConfiguration().hardKeyboardHidden == 2 ? isShifted() : modifiers.isActive(0))) {
            return row.moveSelection(left);
        }
        return false;
    }

    /**
     * Rewrites the first candidate with a learned correction for the typed text. The first segment
     * of the candidate text and the first word must both change but keep their length, so the end
     * offsets in index.secondary stay valid, and the whole word must become the correction.
     * Example: typed "Teh" with learned "the" gives the cased forms "Teh" and "The", so a first
     * word "Teh" becomes "The". Returns true only when it rewrote something.
     */
    public final boolean applyLearnedCorrection(StringBuffer buffer) {
        if (buffer != null && buffer.length() != 0) {
            CandidateBuffers index = this.candidateIndex;
            if (index == null) {
                return false;
            }
            TintHelper composing = this.composingBuffer;
            if (composing.isEmpty()) {
                return false;
            }
            String typed = ((StringBuffer) composing.textBuffer).toString();
            if (typed.isEmpty()) {
                return false;
            }
            String key = typed.toLowerCase(Locale.US);
            String correction = (String) learnedCorrections.get(key);
            // The correction must be non-empty and at most 39 characters. The first segment must
            // be longer than the correction and lie fully inside buffer.
            if (correction != null && !correction.isEmpty() && correction.length() <= 39) {
                int firstEnd = (Integer) ((ArrayList) index.secondary).get(0);
                if (firstEnd > correction.length() && buffer.length() >= firstEnd) {
                    String typedCased = matchCase(typed);
                    String correctionCased = matchCase(correction);
                    String first = buffer.substring(0, firstEnd);
                    String replaced = first.replace(typedCased, correctionCased);
                    ArrayList words = (ArrayList) index.primary;
                    String firstWord = (String) words.get(0);
                    String replacedWord = firstWord.replace(typedCased, correctionCased);
                    if (replaced.length() == first.length() && !replaced.equals(first)
                            && firstWord.length() == replacedWord.length() && !replacedWord.equals(firstWord)
                            && replaced.endsWith(correctionCased) && replacedWord.equals(correctionCased)) {
                        buffer.replace(0, firstEnd, replaced);
                        words.set(0, replacedWord);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Queues DeferredUpdateRunnable with the key index and long-press flag; ignored while input is
     * inactive.
     */
    public final void sendKeyChar(int index, boolean longPress) {
        if (!inputActive) {
            return;
        }
        AppGlobals.getExecutor().execute(new DeferredUpdateRunnable(this, longPress, index));
    }

    /**
     * Applies the theme found for the name's flags, or defaultTheme, to the keyboard view's
     * background, key background and key text colour, then runs the theme's applier. The key
     * preview background is built afterwards from the PopupPositionState colours, so it reflects
     * whatever the applier set. It is a rounded rectangle with a 12 px corner radius and a 6 px
     * stroke.
     */
    public final void applyTheme(String themeName, LayoutInflater inflater) {
        this.themeName = themeName;
        themeKey = settings.themeSignature();
        KeyboardTheme theme = (KeyboardTheme) themes.get(getThemeFlags(themeName));
        if (theme == null) {
            theme = defaultTheme;
        }
        keyboardView.setBackground(resources.getDrawable(theme.start, null));
        keyboardView.setKeyBackground(resources.getDrawable(theme.end, null));
        keyboardView.setKeyTextColor(resources.getColor(theme.flags, null));
        theme.info.inflate(inflater);
        CangjieKeyboardView view = keyboardView;
        int fillColor = PopupPositionState.fillColor;
        int strokeColor = PopupPositionState.strokeColor;
        char[] glyphs = CandidateDrawable.glyphs;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(12.0F);
        drawable.setColor(fillColor);
        drawable.setStroke(6, strokeColor);
        view.keyPreviewBackground = drawable;
    }

    /**
     * Handles a shift press. On letter layouts, a locked shift (lockState 2) is released; an
     * active shift goes through keyboard.setShifted(true) and forces a full key redraw; otherwise
     * shift turns on. Symbol layouts swap between their plain and shifted pages (2 and 3, 8 and
     * 9). Other modes ignore shift.
     */
    public final void handleShift() {
        if (!inputActive) {
            return;
        }
        BaseKeyboardView view = keyboardView;
        ThemedKeyboard keyboard = currentKeyboard;
        if (view != null && keyboard != null) {
            switch (keyboard.mode) {
                case 1:
                case 5:
                case 6:
                case 7:
                case 10:
                case 12:
                case 13:
                case 14:
                    {
                        int shiftState = keyboard.lockState;
                        AtomicBoolean locked = view.needsInvalidate2;
                        if (shiftState == 2) {
                            view.setShifted(false);
                        } else if (keyboard.isShiftActive()) {
                            keyboard.setShifted(true);
                            locked.set(true);
                        } else {
                            view.setShifted(true);
                        }
                        if (!locked.get()) {
                            break;
                        }
                        view.invalidateAllKeys("ShiftLocked");
                        break;
                    }
                case 2:
                    {
                        Log.i("setKeyboard", "setKeyboard Line1621");
                        setKeyboardMode(3);
                        return;
                    }
                case 3:
                    {
                        Log.i("setKeyboard", "setKeyboard Line1625");
                        setKeyboardMode(2);
                        return;
                    }
                case 8:
                    {
                        Log.i("setKeyboard", "setKeyboard Line1633");
                        setKeyboardMode(9);
                        return;
                    }
                case 9:
                    {
                        Log.i("setKeyboard", "setKeyboard Line1637");
                        setKeyboardMode(8);
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Vertical counterpart of handleHorizontalNavigation. It uses the labelShort and labelLong
     * page settings and the labelInfo and labelDetail select settings; false means the arrow was
     * not consumed.
     */
    public final boolean handleVerticalNavigation(boolean down) {
        if (!inputActive) {
            return false;
        }
        String pageMode = settings.pageKeyMode;
        String selectMode = settings.selectKeyMode;
        CandidateRowState$CandidateRowView row = candidateRow;
        boolean plainPage = keyboardLayouts.labelShort.equalsIgnoreCase(pageMode);
        MetaKeyState modifiers = this.modifierState;
        if (plainPage) {
            if (row != null && row.isShown() && (getResourceConfiguration().hardKeyboardHidden == 2 ? !isShifted() : !modifiers.isActive(0))) {
                return row.movePage(down);
            }
        } else if (keyboardLayouts.labelLong.equalsIgnoreCase(pageMode) && row != null && row.isShown()
                && (getResourceConfiguration().hardKeyboardHidden == 2 ? isShifted() : modifiers.isActive(0))) {
            return row.movePage(down);
        }
        if (keyboardLayouts.labelInfo.equalsIgnoreCase(selectMode)) {
            if (row != null && row.isShown() && !(getResourceConfiguration().hardKeyboardHidden == 2 ? isShifted() : modifiers.isActive(0))) {
                return row.moveSelection(down);
            }
        } else if (keyboardLayouts.labelDetail.equalsIgnoreCase(selectMode) && row != null && row.isShown()
                && (getResourceConfiguration().hardKeyboardHidden == 2 ? isShifted() : modifiers.isActive(0))) {
            return row.moveSelection(down);
        }
        return false;
    }

    /**
     * Reads text after the cursor, waiting on ioExecutor before and after the editor call. For
     * editors with bit 1 in editorFlags, the text is replaced by the same number of '*'
     * characters, so callers can still test lengths but not contents. Returns null without a
     * connection or when the editor returns null.
     */
    public final CharSequence getTextAfterCursor(int length) {
        InputConnection connection = inputConnection;
        if (connection == null) {
            return null;
        }
        ExecutorService executor = ioExecutor;
        AppGlobals.awaitExecutor(executor);
        CharSequence textAfterCursor = connection.getTextAfterCursor(length, 0);
        AppGlobals.awaitExecutor(executor);
        if (textAfterCursor == null) {
            return null;
        }
        int flags = this.editorFlags;
        int step = 1;
        // Password fields only expose masked text
        if ((flags & 1) == 1) {
            int count = textAfterCursor.length();
            if (count > 0) {
                char[] masked = new char[count];
                if (count > 0) {
                    masked[0] = '*';
                }
                // Fills the mask by doubling the copied run. For 5 characters the copies write 1,
                // then 2, then 1 more, giving "*****" in three steps.
                for (; step < count; step += step) {
                    int copy = count - step;
                    if (copy >= step) {
                        copy = step;
                    }
                    System.arraycopy(masked, 0, masked, step, copy);
                }
                textAfterCursor = CharBuffer.wrap(masked, 0, count);
            }
        }
        return textAfterCursor;
    }

    /**
     * Same as getTextAfterCursor, but for the text before the cursor, with the same waits on
     * ioExecutor and the same masking. Most cursor-context checks in this class go through it.
     */
    public final CharSequence getTextBeforeCursor(int length) {
        InputConnection connection = inputConnection;
        if (connection == null) {
            return null;
        }
        ExecutorService executor = ioExecutor;
        AppGlobals.awaitExecutor(executor);
        CharSequence textBeforeCursor = connection.getTextBeforeCursor(length, 0);
        AppGlobals.awaitExecutor(executor);
        if (textBeforeCursor == null) {
            return null;
        }
        int flags = this.editorFlags;
        int step = 1;
        // Password fields only expose masked text
        if ((flags & 1) == 1) {
            int count = textBeforeCursor.length();
            if (count > 0) {
                char[] masked = new char[count];
                if (count > 0) {
                    masked[0] = '*';
                }
                for (; step < count; step += step) {
                    int copy = count - step;
                    if (copy >= step) {
                        copy = step;
                    }
                    System.arraycopy(masked, 0, masked, step, copy);
                }
                textBeforeCursor = CharBuffer.wrap(masked, 0, count);
            }
        }
        return textBeforeCursor;
    }

    /**
     * Shows text as composing with the whole span underlined and no highlighted tail.
     */
    public final void setComposingText(String text) {
        InputConnection connection = inputConnection;
        if (connection == null) {
            return;
        }
        connection.setComposingText(buildComposingSpan(text, text.length()), 1);
    }

    /**
     * Stores new lifecycle bits and switches inputActive. Losing bit 8 while active hides the
     * window and deactivates input. Becoming active needs all of bits 1, 2, 4 and 8, a previous
     * state short of 15, and a valid connection; for example, bound, started and view started,
     * then onWindowShown adds 8 to reach 15. If the probe fails, the new state is not stored at
     * all.
     */
    public final void updateImeState(int state) {
        boolean active = inputActive;
        if (active && (state & 8) != 8) {
            inputActive = false;
            imeState = state;
            Log.i("imeStateChange A", "" + state);
            setWindowVisibility(8);
            inputViewStarted = false;
        } else if (!active && (state & 0xf) == 15 && (imeState & 0xf) != 15) {
            if (isInputConnectionValid()) {
                inputActive = true;
                imeState = state;
                Log.i("imeStateChange B", "" + state);
                setWindowVisibility(0);
                inputViewStarted = invalidStartInput;
                lastShowRequestId = showRequestCount;
            }
        } else {
            Log.i("imeStateChange N", "" + state);
            imeState = state;
        }
    }

    /**
     * True only when the check is enabled, nothing is being composed, and the editor is a text
     * class with a multi-line flag (mask 0x60000).
     */
    public final boolean isMultilineField() {
        if (multilineCheckEnabled && composingBuffer.isEmpty()) {
            EditorInfo info = editorInfo;
            if (info != null) {
                int inputType = info.inputType;
                if ((inputType & 0xf) == 1 && (inputType & 0x60000) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isComposingBypassed() {
        return chineseDisabled || composingDisabled;
    }

    /**
     * True when the stored completion is strictly longer than text and starts with it, ignoring
     * case. "Hel" matches "hello"; an empty text or a word of equal length does not.
     */
    public final boolean matchesComposingWord(String text) {
        String word = this.composingWord;
        if (word != null && word.length() > text.length() && !text.isEmpty()) {
            String current = this.composingWord;
            Locale locale = Locale.US;
            if (current.toLowerCase(locale).startsWith(text.toLowerCase(locale))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether the word before the cursor looks like a URL or e-mail. It scans back from
     * the character before the selection start to the nearest tab, newline, space or CJK sentence
     * punctuation, then checks the token for ".", "@", "www" or "http". With "see www" the token
     * is "www", so the result is true. At position 0 nothing is scanned and the result is false.
     */
    public final boolean isInUrlOrEmail() {
        InputConnection connection = inputConnection;
        boolean result = false;
        if (connection == null) {
            return false;
        }
        ExtractedText extractedText = connection.getExtractedText(extractRequest, 0);
        CharSequence text;
        if (extractedText != null) {
            text = extractedText.text;
        } else {
            text = null;
        }
        if (text == null) {
            return false;
        }
        int selectionStart = extractedText.selectionStart;
        int length = text.length();
        int end = selectionStart - 1;
        if (end >= length) {
            end = length - 1;
        }
        int boundary = -1;
        for (int index = end; index >= 0; index--) {
            switch (text.charAt(index)) {
                case '\t':
                case '\n':
                case ' ':
                case '\u3002':
                case '\uff01':
                case '\uff0c':
                case '\uff1a':
                case '\uff1b':
                case '\uff1f':
                    boundary = index;
                    index = -1;
                    break;
                default:
                    break;
            }
        }
        if (boundary < end) {
            String word = text.subSequence(boundary + 1, end + 1).toString().toLowerCase(Locale.US);
            if (word.contains(".") || word.contains("@") || word.contains("www") || word.contains("http")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Long-press shift. On letter layouts that are not already locked, it sets shift on both the
     * view and the keyboard and redraws every key. On symbol layouts, or when already locked, it
     * falls back to a normal shift press.
     */
    public final void lockShift() {
        ThemedKeyboard keyboard = currentKeyboard;
        BaseKeyboardView view = keyboardView;
        if (keyboard != null && view != null) {
            int mode = keyboard.mode;
            AtomicBoolean locked = view.needsInvalidate2;
            if (mode != 2 && mode != 3 && mode != 8 && mode != 9 && keyboard.lockState != 2) {
                Log.i("QQ", "002");
                view.setShifted(true);
                keyboard.setShifted(true);
                locked.set(true);
            } else {
                Log.i("QQ", "001");
                handleShift();
            }
            if (locked.get()) {
                view.invalidateAllKeys("layoutShiftLock");
            }
        }
    }

    /**
     * Marks the window as not shown by this class. It bumps the counter, drops the cached
     * connection validity, clears bit 1 of visibleComponent, hides the decor view and resets
     * selectionMode. With refresh, the framework re-evaluates layout when the input view exists.
     */
    public final void hideWindowState(boolean refresh) {
        StringUtils.increment(activityCounter);
        connectionValid = false;
        visibleComponent &= ~1;
        setWindowVisibility(8);
        selectionMode = -1;
        if (refresh && inputViewLayout != null) {
            updateInputViewShown();
            updateFullscreenMode();
        }
    }

    /**
     * Entry point for soft-key codes from the keyboard view. It does nothing while input is
     * inactive, without an editor, view or connection, while the picker dialog is showing, or
     * before the connection is confirmed valid. Otherwise all handling runs inside one
     * compositionGuard batch, begun unconditionally and ended on every path below. Negative codes
     * are commands; the rest are characters, whose long-press forms may be swapped for other
     * characters.
     */
    public final void onKeyInput(int primaryCode, int flags, int[] keyCodes) {
        AppGlobals.awaitExecutor(ioExecutor);
        EditorInfo info = editorInfo;
        CangjieKeyboardView view = keyboardView;
        Dialog dialog = this.pickerDialog;
        CandidateBlockState$CandidateBlockView block = this.candidateBlock;
        Log.i("primaryCode", primaryCode + "^" + flags);
        if (inputActive && info != null) {
            if (view == null) {
                return;
            }
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            Log.i("KEY", "" + primaryCode);
            if (!connectionValid) {
                return;
            }
            InputConnection connection = inputConnection;
            if (connection == null) {
                return;
            }
            int mode = currentKeyboard.mode;
            BatchEditTracker guard = CangjieInputService.compositionGuard;
            guard.begin();
            int[] history = this.keyHistory;
            TintHelper composing = this.composingBuffer;
            int arrowKey = 0;
            if (primaryCode == -121) {
                Log.i("KK", "KEYCODE_ENTER_LONGPRESS");
                if (enterLongPressCommit) {
                    settings.performHapticKey(block);
                    commitAndSend(true);
                }
            } else if (primaryCode == -5) {
                // A plain delete (flags 0) is queued on keyExecutor so it stays in order with
                // other key work. Flags 3 clears the composing text if there is any. Failing that,
                // it deletes everything before the cursor in a masked field, or else removes the
                // shortest known deletable sequence that ends at the cursor.
                if (flags == 0) {
                    InputTask task = new InputTask(this, 2);
                    KeyboardTask runnable = new KeyboardTask(8, task);
                    keyExecutor.execute(runnable);
                } else if (flags == 3) {
                    if (!composing.isEmpty()) {
                        settings.performHapticTick(block);
                        InputConnection current = inputConnection;
                        if (current != null) {
                            current.commitText("", 0);
                        }
                        resetComposing();
                        requestCandidateUpdate(false, false);
                    } else if ((editorFlags & 1) == 1) {
                        settings.performHapticTick(block);
                        connection.setSelection(0, this.cursorStart);
                        connection.commitText("", 0);
                    } else {
                        int start = this.cursorStart;
                        if (start == cursorEnd && start > -1) {
                            int maxLength = CangjieInputService.maxPrefixLength;
                            if (maxLength > 0) {
                                // At most maxPrefixLength characters are read, fewer near the
                                // start of the text. Example: with "ab:-)" before the cursor and
                                // ":-)" in the map, the tails ")" and "-)" miss and ":-)" hits.
                                // The three characters before the cursor are then selected and
                                // replaced with nothing.
                                CharSequence before = getTextBeforeCursor(maxLength >= start ? start : maxLength);
                                if (before != null && before.length() != 0) {
                                    int suffix = this.pendingSuffix;
                                    String text = new StringBuilder().append((Object) before)
                                            .append(suffix > 0 ? String.valueOf((char) suffix) : "").toString();
                                    int size;
                                    if (suffix > 0) {
                                        size = 2;
                                    } else {
                                        size = 1;
                                    }
                                    int length = text.length();
                                    // Delete the shortest known sequence ending at the cursor
                                    for (; size <= length; size++) {
                                        String tail = text.substring(length - size, length);
                                        if (deletableSequences.containsKey(tail)) {
                                            // A pending suffix is part of every tested tail, which
                                            // is why sizes start at 2. It is not in the editor,
                                            // though, so one character fewer is deleted.
                                            int count = size - (suffix > 0 ? 1 : 0);
                                            settings.performHapticTick(block);
                                            connection.setSelection(start - count, start);
                                            connection.commitText("", 0);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (primaryCode == 10) {
                boolean multiline;
                // Only a long press in a text field with a multi-line flag asks commitAndSend for
                // the editor action; any other Enter is handled as plain Enter.
                if (flags == 4 && multilineEnterEnabled) {
                    int inputType = info.inputType;
                    multiline = (inputType & 0xf) == 1 && (inputType & 0x60000) > 0;
                } else {
                    multiline = false;
                }
                commitAndSend(multiline);
            } else if (primaryCode == -3) {
                // A long press adds the quick panel over the input view, replacing any panel
                // already open. Its id is generated once and reused so it can be found later. A
                // short press learns the composing word and hides the keyboard.
                if (flags == 4) {
                    ViewGroup layout = this.inputViewLayout;
                    if (layout != null) {
                        if (smartBarShown) {
                            removeSmartBar();
                        }
                        VoicePanelView panel = new VoicePanelView(this);
                        AppGlobals.getService();
                        LayoutInflater.from(this).inflate(2131492919, panel, true);
                        Button first = (Button) panel.findViewById(2131296470);
                        Button second = (Button) panel.findViewById(2131296471);
                        Button third = (Button) panel.findViewById(2131296472);
                        Button fourth = (Button) panel.findViewById(2131296473);
                        second.setShadowLayer(2.0F, 2.0F, 2.0F, -16777216);
                        third.setShadowLayer(2.0F, 2.0F, 2.0F, -16777216);
                        fourth.setShadowLayer(2.0F, 2.0F, 2.0F, -16777216);
                        first.setShadowLayer(2.0F, 2.0F, 2.0F, -16777216);
                        first.setOnClickListener(new QuickPanelClickListener(panel, 0));
                        second.setOnClickListener(new QuickPanelClickListener(panel, 1));
                        third.setOnClickListener(new QuickPanelClickListener(panel, 2));
                        fourth.setOnClickListener(new QuickPanelClickListener(panel, 3));
                        panel.showMode(VoicePanelView.currentMode);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                        params.gravity = 17;
                        layout.addView(panel, params);
                        smartBarShown = true;
                        if (smartBarViewId == 0) {
                            smartBarViewId = View.generateViewId();
                        }
                        panel.setId(smartBarViewId);
                    }
                } else {
                    if (!composing.isEmpty()) {
                        scheduleLearning();
                    }
                    hideKeyboard();
                }
            } else if (primaryCode == -2) {
                ThemedKeyboard keyboard = currentKeyboard;
                if (keyboard != null) {
                    EditorInfo current = editorInfo;
                    if (current != null) {
                        int keyboardMode = keyboard.mode;
                        // Keyboard switching runs on the shared executor, with the editor and the
                        // current mode captured now.
                        AppGlobals.getExecutor().execute(new KeyboardSetupTask(this, current, flags, keyboardMode));
                    }
                }
            } else if (primaryCode == -1) {
                if (flags == 0) {
                    handleShift();
                } else if (flags == 4) {
                    settings.performHapticTick(block);
                    lockShift();
                }
            } else if (primaryCode != -999) {
                switch (primaryCode) {
                    case -109:
                        {
                            if (!inputActive) {
                                break;
                            }
                            InputConnection current = inputConnection;
                            if (current == null) {
                                break;
                            }
                            if (!composing.isEmpty()) {
                                finishComposing();
                            }
                            CharSequence before = getTextBeforeCursor(100);
                            if (before != null) {
                                String text = before.toString();
                                int lastSpace = text.lastIndexOf(32);
                                // Deletes back to the last space within 100 characters, always at
                                // least one character. For "hello world" the space is at index 5,
                                // so 11 - 5 - 1 = 5 characters go. With no space, lastIndexOf
                                // gives -1 and the whole text that was read is deleted.
                                current.deleteSurroundingText(Math.max(text.length() - lastSpace - 1, 1), 0);
                            }
                            requestCandidateUpdate(false, false);
                            break;
                        }
                    case -108:
                    case -107:
                        // Arrow commands learn and hide suggestions only when the cursor is at a
                        // word end. The key event itself is sent further down.
                        if (isAtWordEnd()) {
                            hideSuggestionBar();
                            if (!composing.isEmpty() && lastKeyWasCharacter()) {
                                scheduleLearning();
                            }
                        }
                        // -108 maps to KEYCODE_DPAD_DOWN (20) and -107 to KEYCODE_DPAD_UP (19).
                        if (primaryCode == -108) {
                            arrowKey = 20;
                            break;
                        }
                        arrowKey = 19;
                        break;
                    case -106:
                    case -105:
                        if (isAtWordEnd()) {
                            hideSuggestionBar();
                            if (!composing.isEmpty() && lastKeyWasCharacter()) {
                                scheduleLearning();
                            }
                        }
                        // -106 maps to KEYCODE_DPAD_RIGHT (22) and -105 to KEYCODE_DPAD_LEFT (21).
                        arrowKey = primaryCode == -106 ? 22 : 21;
                        break;
                    case -104:
                        {
                            // Commits the pending candidate; with none, the key acts as a space.
                            PendingCandidate pending = this.pendingCandidate;
                            String word = pending.text;
                            if (word == null) {
                                hideSuggestionBar();
                                handleCharacter(32);
                                break;
                            }
                            commitCandidate(word, pending.label, -1);
                            break;
                        }
                    case -103:
                        settings.performHapticKey(block);
                        lockShift();
                        break;
                    case -102:
                        {
                            hideSuggestionBar();
                            if (!composing.isEmpty()) {
                                scheduleLearning();
                                finishComposing();
                            }
                            // Text shortcuts finish the current word, then compose the fixed text,
                            // so it is shown and looked up like typed input.
                            StringBuffer text = (StringBuffer) composing.textBuffer;
                            text.append(":-)");
                            setComposingText("" + text);
                            requestCandidateUpdate(false, false);
                            break;
                        }
                    case -101:
                        {
                            hideSuggestionBar();
                            if (!composing.isEmpty()) {
                                finishComposing();
                            }
                            StringBuffer text = (StringBuffer) composing.textBuffer;
                            text.append(".com");
                            setComposingText("" + text);
                            requestCandidateUpdate(false, false);
                            break;
                        }
                    case -100:
                        showCustomInputMethodPicker();
                        break;
                    default:
                        {
                            boolean handled = false;
                            // Positive flags mark special presses. With flags 4, space becomes the
                            // ideographic space U+3000, "." becomes U+3002, "," becomes 44 +
                            // 65248, and digits and letters shift by 65248 to full-width forms
                            // ("a" 97 becomes 65345). "/" always becomes "\", and full-width "。"
                            // and "，" and "\" map back. Editors with bit 2 in editorFlags keep
                            // half-width space, period, comma, digits and letters. With flags 2,
                            // the view may remap a digit from digitMappings.
                            if (flags > 0) {
                                boolean halfWidthOnly = (editorFlags & 2) == 2;
                                if (primaryCode == 32 && flags == 4 && !halfWidthOnly) {
                                    primaryCode = 12288;
                                } else if (primaryCode != 46 && primaryCode != 44 && primaryCode != 47
                                        || flags != 4) {
                                    if ((primaryCode == 12290 || primaryCode == 65292 || primaryCode == 92)
                                            && flags == 4) {
                                        settings.performHapticTick(block);
                                        if (primaryCode == 12290) {
                                            primaryCode = 46;
                                        } else if (primaryCode == 65292) {
                                            primaryCode -= 65248;
                                        } else if (primaryCode == 92) {
                                            primaryCode = 47;
                                        }
                                    } else if (primaryCode >= 48 && primaryCode <= 57 && flags == 4) {
                                        if (!halfWidthOnly) {
                                            settings.performHapticTick(block);
                                            primaryCode += 65248;
                                        }
                                    } else if (primaryCode >= 65 && primaryCode <= 90 && flags == 4) {
                                        if (!halfWidthOnly) {
                                            settings.performHapticTick(block);
                                            primaryCode += 65248;
                                        }
                                    } else if (primaryCode < 97 || primaryCode > 122 || flags != 4) {
                                        if (primaryCode >= 48 && primaryCode <= 57 && flags == 2
                                                && view.handleDigitLongPress(primaryCode, settings.digitMappings)) {
                                            settings.performHapticTick(block);
                                            handled = true;
                                        }
                                    } else if (!halfWidthOnly) {
                                        settings.performHapticTick(block);
                                        primaryCode += 65248;
                                    }
                                } else if (primaryCode == 46 && !halfWidthOnly) {
                                    settings.performHapticTick(block);
                                    primaryCode = 12290;
                                } else if (primaryCode != 44 || halfWidthOnly) {
                                    if (primaryCode == 47) {
                                        settings.performHapticTick(block);
                                        primaryCode = 92;
                                    }
                                } else {
                                    settings.performHapticTick(block);
                                    primaryCode += 65248;
                                }
                            }
                            // When the key's second code was chosen, it takes the case of the
                            // previous key.
                            if (keyCodes != null && primaryCode == keyCodes[1]) {
                                alternateKeyUsed = true;
                                if (Character.isUpperCase(history[1])) {
                                    primaryCode = Character.toUpperCase(primaryCode);
                                }
                            }
                            if (!handled) {
                                if (isShifted()) {
                                    primaryCode = Character.toUpperCase(primaryCode);
                                }
                                // With flags 2 a letter's case is inverted after shift is applied,
                                // so "a" pressed under shift stays "a".
                                if (primaryCode >= 65 && primaryCode <= 90 && flags == 2) {
                                    settings.performHapticTick(block);
                                    primaryCode = Character.toLowerCase(primaryCode);
                                } else if (primaryCode >= 97 && primaryCode <= 122 && flags == 2) {
                                    settings.performHapticTick(block);
                                    primaryCode = Character.toUpperCase(primaryCode);
                                }
                                handleCharacter(primaryCode);
                                // Releases a one-shot shift and applies auto-caps for the text now
                                // before the cursor; a caps lock stays.
                                refreshCandidates();
                            }
                            history[0] = history[1];
                            history[1] = primaryCode;
                            break;
                        }
                }
            }
            // Left and up are sent only when a character precedes the cursor, and right and down
            // only when one follows, unless selectionMode is not 1. The key history records the
            // arrow command, and predictions are refreshed once the batch ends.
            if (arrowKey > 0) {
                if (arrowKey != 21 && arrowKey != 19) {
                    if (arrowKey == 22 || arrowKey == 20) {
                        CharSequence after = getTextAfterCursor(1);
                        if (after != null && after.length() == 1 || selectionMode != 1) {
                            sendDownUpKeyEvents(arrowKey);
                        }
                    } else {
                        sendDownUpKeyEvents(arrowKey);
                    }
                } else {
                    CharSequence before = getTextBeforeCursor(1);
                    if (before != null && before.length() == 1 || selectionMode != 1) {
                        sendDownUpKeyEvents(arrowKey);
                    }
                }
                history[0] = history[1];
                history[1] = primaryCode;
                guard.end();
                updatePredictions();
            } else {
                guard.end();
            }
            if (primaryCode != -1 && primaryCode != -103) {
                shiftedCharFlag = true;
            }
        }
    }

    /**
     * Key-down feedback for the soft keyboard; skipped while input is inactive or the picker is
     * showing.
     */
    public final void onPress() {
        AppGlobals.awaitExecutor(ioExecutor);
        if (!inputActive) {
            return;
        }
        Dialog dialog = this.pickerDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        performKeyFeedback(keyboardView);
    }

    /**
     * Extra haptic feedback for a long press on API 31 and later, when haptics are enabled.
     */
    public final void hapticOnShift(boolean longPress) {
        if (longPress) {
            View block = this.candidateBlock;
            if (Build.VERSION.SDK_INT >= 31 && block != null && settings.hapticEnabled) {
                block.performHapticFeedback(7);
            }
        }
    }

    /**
     * Turns a drag on the space key into cursor movement. A gesture starts once the pointer is
     * more than 24 steps from its anchor (one step is 6 dp in pixels), moving upward faster than 6
     * steps, with a known selection. The selection start then becomes the anchor. Each later call
     * rounds dx / step half away from zero: with a step of 6, a 15 px drag moves 3 positions and
     * -15 px moves -3. Returns true while the gesture owns the pointer.
     */
    public final boolean onSpaceSwipe(PointerState pointer, VelocityTracker velocity, Key key) {
        int[] codes = key.codes;
        int target = 0;
        if (codes[0] != 32) {
            return false;
        }
        InputConnection connection = inputConnection;
        float dx = pointer.currentX - pointer.anchorX;
        float dy = pointer.currentY - pointer.anchorY;
        float distance = (float) Math.sqrt(dy * dy + dx * dx);
        float step = BaseKeyboardView.displayDensity * 6.0F;
        if (pointer.gestureMode == 0) {
            if (!(distance > 24.0F * step)) {
                return false;
            }
            int end = cursorEnd;
            if (end <= -1) {
                return false;
            }
            int start = this.cursorStart;
            if (start <= -1 || end < start || !(velocity.velocityY < -6.0F * step)) {
                return false;
            }
            pointer.gestureMode = 1;
            pointer.anchorPosition = start;
            settings.performHapticTick(candidateBlock);
        }
        int gestureMode = pointer.gestureMode;
        int offset;
        if (gestureMode == 1) {
            float steps = dx / step;
            if (steps >= 0.0F) {
                offset = (int) (steps + 0.5);
            } else {
                offset = -(int) (-steps + 0.5);
            }
        } else {
            offset = -999;
        }
        // Work happens only when the offset changed. Composing is finished and cleared so the move
        // does not drag it along. A negative position leaves the target at 0, and a forward move
        // is clamped to the text length, which is probed once per gesture and stored as -1 when
        // nothing was read. The move runs on keyExecutor only when the cursor is not already at
        // the target.
        if (gestureMode == 1 && connection != null && offset > -999) {
            if (offset != pointer.lastOffset) {
                pointer.gestureTag = 6322;
                pointer.lastOffset = offset;
                if (!this.composingBuffer.isEmpty()) {
                    finishComposing();
                    clearComposing(false);
                    refreshCandidates();
                }
                int anchor = pointer.anchorPosition;
                int position = offset + anchor;
                if (position >= 0) {
                    if (position > anchor) {
                        int textLength = pointer.textLength;
                        if (textLength == 0) {
                            CharSequence before = getTextBeforeCursor(this.cursorStart + 99);
                            CharSequence after = getTextAfterCursor(position + 99);
                            if ((pointer.textLength = (before != null ? before.length() : 0)
                                    + (after != null ? after.length() : 0)) == 0) {
                                pointer.textLength = -1;
                            }
                            textLength = pointer.textLength;
                        }
                        if (textLength >= 0) {
                            target = textLength;
                        }
                        if (position <= target) {
                            target = position;
                        }
                    } else {
                        target = position;
                    }
                }
                if (cursorEnd != target || this.cursorStart != target) {
                    R.InputTask task = new R.InputTask(this, connection, target, 1);
                    keyExecutor.execute(task);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Makes view the service's candidate row.
     */
    public final void setActiveCandidateView(CandidateRowState$CandidateRowView view) {
        candidateRow = view;
    }

    /**
     * A long press on the -3 key opens the quick panel, as an upward swipe on it does.
     */
    public final void onModeKeyLongPress() {
        onKeyInput(-3, 4, null);
    }

    /**
     * Queues SuggestionTask to commit the chosen word with its code and index. Callers pass -1
     * where no row position applies.
     */
    public final void commitCandidate(String word, String code, int index) {
        String codeCopy = code == null ? null : code.substring(0);
        AppGlobals.getExecutor().execute(new SuggestionTask(this, word, codeCopy, index));
    }

    /**
     * Stores the light palette's text colour, key icon and key background resources in shared
     * statics, where createPopupContent and refreshKeyColors read them later.
     */
    public final void setLatinTheme() {
        PopupPositionState.textColorRes = 2131099682;
        StringUtils.keyIconRes = 2131231116;
        StringUtils.keyBackgroundRes = 2131231125;
        resources.getDrawable(2131231130, null);
        resources.getDrawable(2131231133, null);
    }

    /**
     * Dark counterpart of setLatinTheme, with the same statics set to dark resources.
     */
    public final void setDarkTheme() {
        PopupPositionState.textColorRes = 2131099683;
        StringUtils.keyIconRes = 2131231118;
        StringUtils.keyBackgroundRes = 2131231127;
        resources.getDrawable(2131231128, null);
        resources.getDrawable(2131231131, null);
    }

    /**
     * Rebuilds the suggestion list for word. composingBuffer's alternate text gets a count and the
     * word, and suggestionBuffer gets the word with size length + 2. A spelling correction from
     * StringUtils is added only when all of these hold: the word is typed rather than from the
     * dictionary, Chinese input and the setting are on, the call is forced or not refreshing, and
     * the length is within maxCorrectionLength. The correction counts only if it differs ignoring
     * case. When empty is set or flag bit 8 is set, only a zero count and an empty entry of size 2
     * are written.
     */
    public final void buildCandidates(String word, int length, int flags, boolean fromDictionary, boolean forceCorrection, boolean empty) {
        TintHelper composing = this.composingBuffer;
        ((StringBuffer) composing.alternateText).setLength(0);
        CandidateBuffers buffer = this.suggestionBuffer;
        buffer.clear();
        NumberFormat format = PendingCandidate.countFormat;
        if (!empty && (flags & 8) == 0) {
            composing.appendText(format.format(length));
            composing.appendText(word);
            buffer.add(word, length + 2);
            if (!fromDictionary && chineseEnabled && settings.vibrate && (forceCorrection || !this.refreshing)
                    && length <= maxCorrectionLength) {
                StringBuilder builder = StringUtils.suggestCorrection(word.toLowerCase(Locale.US), false);
                if (builder != null && !(correctedWord = builder.toString()).equalsIgnoreCase(word)) {
                    // A one-character correction is written without its count and sized 1; longer
                    // ones get the count and 2 extra.
                    int size = builder.length();
                    if (size > 1) {
                        composing.appendText(format.format(size));
                        size += 2;
                    }
                    buffer.add(correctedWord, size);
                    composing.appendText(builder);
                }
            }
            return;
        }
        composing.appendText(format.format(0L));
        buffer.add("", 2);
    }

    /**
     * Copies the palette values into StringUtils statics, resolving the background and text colour
     * resources first; refreshKeyColors and onCreateInputView read them.
     */
    public final void setThemeColors(int bgColorRes, int iconRes, int normalColor, int pressedColor, int accentColor,
            int selectedColor, int dividerColor, int hintColor, int secondaryColor, int borderColorRes, int textColorRes,
            int shadowColorRes) {
        StringUtils.bgColor = DrawableWrapper.resolveDrawable(resources, bgColorRes);
        StringUtils.iconRes = iconRes;
        StringUtils.normalColor = normalColor;
        StringUtils.pressedColor = pressedColor;
        StringUtils.accentColor = accentColor;
        StringUtils.highlightDrawableRes = selectedColor;
        StringUtils.hintColor = hintColor;
        StringUtils.secondaryColor = secondaryColor;
        DrawableWrapper.resolveDrawable(resources, borderColorRes);
        StringUtils.textColor = DrawableWrapper.resolveDrawable(resources, textColorRes);
        DrawableWrapper.resolveDrawable(resources, shadowColorRes);
    }

    /**
     * Deletes the automatic space when one is pending, clearing the state first so this runs only
     * once. It reads the composing length plus 1 characters before the cursor and deletes one
     * character only when the first of them is a space.
     */
    public final void removeAutoSpace() {
        if (autoSpaceState != 0) {
            autoSpaceState = 0;
            InputConnection connection = inputConnection;
            if (connection == null) {
                return;
            }
            CharSequence before = getTextBeforeCursor(getComposingText().length() + 1);
            if (before != null && before.length() != 0 && before.charAt(0) == ' ') {
                connection.deleteSurroundingText(1, 0);
            }
        }
    }

    /**
     * Copies the typed text's case onto word position by position. A typed A-Z character
     * upper-cases the matching letter, and anything else lower-cases it. The untyped tail is
     * upper-cased under caps lock and kept as it is otherwise. Typed "HeL" with "hello" gives
     * "HeLlo", or "HeLLO" under caps lock. An empty buffer returns word unchanged, and null stays
     * null.
     */
    public final String matchCase(String word) {
        if (word == null) {
            return null;
        }
        StringBuffer text = (StringBuffer) composingBuffer.textBuffer;
        int length = text.length();
        if (length == 0) {
            return word;
        }
        int wordLength = word.length();
        StringBuilder builder = new StringBuilder(wordLength);
        if (length >= wordLength) {
            length = wordLength;
        }
        for (int i = 0; i < length; i++) {
            char typed = text.charAt(i);
            char ch = word.charAt(i);
            builder.append(typed >= 'A' && typed <= 'Z' ? Character.toUpperCase(ch)
                    : Character.toLowerCase(ch));
        }
        int built = builder.length();
        if (built < wordLength) {
            String rest = word.substring(built);
            builder.append(currentKeyboard.lockState == 2 ? rest.toUpperCase(Locale.US) : rest);
        }
        return builder.toString();
    }

    /**
     * Reads metrics from a context bound to display 0, the default display, and publishes the
     * width, height and density through AppGlobals.
     */
    public final void updateDisplayMetrics() {
        Context baseContext = getBaseContext();
        DisplayMetrics metrics = baseContext.createDisplayContext(((DisplayManager) baseContext.getSystemService("display"))
                .getDisplay(0)).getResources().getDisplayMetrics();
        displayMetrics = metrics;
        AppGlobals.screenWidth = metrics.widthPixels;
        AppGlobals.screenHeight = metrics.heightPixels;
        AppGlobals.density = metrics.density;
    }

    @Override
    public final Object getSystemService(String name) {
        return super.getSystemService(name);
    }

    @Override
    public final Resources.Theme getTheme() {
        return super.getTheme();
    }

    /**
     * False only for 0 and the four arrow command codes, so command keys such as delete still
     * count as a character here.
     */
    public final boolean lastKeyWasCharacter() {
        int last = keyHistory[1];
        return last != 0 && last != -105 && last != -106 && last != -107 && last != -108;
    }

    /**
     * Acts only with the auto-hide setting on: it clears the refreshing flag and lets the
     * candidate block redraw its icons.
     */
    public final void hideSuggestionBar() {
        if (settings.autoHideCandidateBlock) {
            refreshing = false;
            CandidateBlockState$CandidateBlockView block = this.candidateBlock;
            if (block != null) {
                block.refreshIcons();
            }
        }
    }

    /**
     * windowHiding is set for the duration of the hide. The counter and the connection cache are
     * reset before the framework hides the window, and the decor view is hidden afterwards.
     */
    @Override
    public final void hideWindow() {
        windowHiding = true;
        StringUtils.log("IMS", "hideWindow");
        StringUtils.increment(activityCounter);
        connectionValid = false;
        super.hideWindow();
        setWindowVisibility(8);
        windowHiding = false;
    }

    /**
     * Empties the composing buffer. Unless forced, a collapsed or unknown selection only requests
     * fresh candidates. A real selection, or force, schedules the commit task instead.
     */
    public final void clearComposing(boolean force) {
        StringUtils.increment(activityCounter);
        resetComposing();
        if (!force) {
            int end = cursorEnd;
            int start = this.cursorStart;
            if (end <= start || start < 0) {
                requestCandidateUpdate(false, false);
                return;
            }
        }
        scheduleCommit();
    }

    /**
     * Sends digits as key events, where code - 41 maps "0" (48) to KEYCODE_0 (7). Enter goes
     * through commitAndSend(false). Anything else is committed as a single char.
     */
    public final void commitKeyCode(int code) {
        InputConnection connection = inputConnection;
        EditorInfo info = editorInfo;
        if (connection != null && info != null) {
            if (code >= 48 && code <= 57) {
                sendDownUpKeyEvents(code - 41);
            } else if (code == 10) {
                Log.i("sendKey", "ENTER??");
                commitAndSend(false);
            } else {
                connection.commitText(String.valueOf((char) code), 1);
            }
        }
    }

    public final void resetComposing() {
        StringBuffer text = (StringBuffer) composingBuffer.textBuffer;
        if (text.length() > 0) {
            text.setLength(0);
        }
        composingWord = null;
    }

    /**
     * Uses the framework's current connection, not the cached one.
     */
    public final void sendKeyEventToApp(KeyEvent event) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection == null) {
            return;
        }
        currentInputConnection.sendKeyEvent(event);
    }

    public final void removeSmartBar() {
        InputViewFrameLayout layout = this.inputViewLayout;
        if (layout != null) {
            int id = smartBarViewId;
            View view;
            if (id != 0) {
                view = layout.findViewById(id);
            } else {
                view = null;
            }
            if (view != null) {
                layout.removeView(view);
                smartBarShown = false;
            }
        }
    }

    /**
     * Shows the candidate block as shouldShowCandidates decides. A request to show also bumps the
     * counter, and nothing changes before the block exists.
     */
    public final void setCandidatesVisible(boolean visible) {
        if (visible) {
            StringUtils.increment(activityCounter);
        }
        boolean show = shouldShowCandidates(visible);
        View block = this.candidateBlock;
        if (block == null) {
            return;
        }
        block.setVisibility(show ? 0 : 8);
        candidatesShown = show;
    }

    /**
     * Commits text after resetting composing. Multi-line text is sent line by line inside one
     * batch, skipping empty pieces, so the '\n' separators are not sent. With adjustCursor, if the
     * trimmed text sits right before the cursor, the cursor steps back one: committing "()" leaves
     * it between the brackets.
     */
    public final void commitText(String text, boolean adjustCursor) {
        InputConnection connection = inputConnection;
        if (connection == null) {
            return;
        }
        resetComposing();
        String[] lines = text.split("\n");
        BatchEditTracker guard = CangjieInputService.compositionGuard;
        boolean batching = guard.batching;
        if (!batching) {
            guard.begin();
        }
        if (lines.length > 1) {
            for (int i = 0; i < lines.length; i++) {
                if (!lines[i].isEmpty()) {
                    connection.commitText(lines[i], 1);
                }
            }
        } else {
            connection.commitText(text, 1);
        }
        if (adjustCursor) {
            String trimmed = text.trim();
            CharSequence before = getTextBeforeCursor(trimmed.length());
            if (before != null && trimmed.equals(before.toString())) {
                connection.commitText("", -1);
            }
        }
        if (!batching) {
            guard.end();
        }
    }

    /**
     * Tells the editor to keep the composing text as normal text, then empties the buffer. Without
     * a connection, the buffer is left as it is.
     */
    public final void finishComposing() {
        InputConnection connection = inputConnection;
        if (connection != null) {
            connection.finishComposingText();
            resetComposing();
        }
    }

    /**
     * Sets the keyboard's pendingKey for the editor's enter action type. Types 2, 4, 5 and 6 get a
     * text label, while 3 and every other type get an icon pair; popup characters and hint are
     * cleared in all cases. Icon bounds are set to the icon's intrinsic size. The type is stored
     * for the change check in onStartInputView.
     */
    public final void applyKeyboardLabels(ThemedKeyboard keyboard) {
        int type = StringUtils.getEnterActionType(editorInfo);
        Resources res = resources;
        Key key = keyboard.keyDrawables.pendingKey;
        if (key != null) {
            key.popupCharacters = null;
            key.hintLabel = null;
            switch (type) {
                case 2:
                    key.icon = null;
                    key.previewIcon = null;
                    key.label = res.getText(2131689660);
                    break;
                case 3:
                    key.icon = res.getDrawable(2131231194, null);
                    key.previewIcon = res.getDrawable(2131231199, null);
                    key.label = null;
                    break;
                case 4:
                    key.icon = null;
                    key.previewIcon = null;
                    key.label = res.getText(2131689664);
                    break;
                case 5:
                    key.icon = null;
                    key.previewIcon = null;
                    key.label = res.getText(2131689662);
                    break;
                case 6:
                    key.icon = null;
                    key.previewIcon = null;
                    key.label = res.getText(2131689659);
                    break;
                default:
                    key.icon = res.getDrawable(2131231193, null);
                    key.previewIcon = res.getDrawable(2131231198, null);
                    key.label = null;
                    break;
            }
            Drawable icon = key.icon;
            if (icon != null) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
        }
        enterActionType = type;
    }

    /**
     * Inflates the preview layout, colours its centred text from the current palette, sizes that
     * text in sp (unit 2) and resets the shared text bounds.
     */
    public final View createPopupContent(LayoutInflater inflater) {
        View view = inflater.inflate(2131492924, null);
        TextView text = (CustomCenteredView) view.findViewById(2131296522);
        text.setTextColor(DrawableWrapper.resolveDrawable(resources, PopupPositionState.textColorRes));
        text.setTextSize(2, PopupPositionState.textSize);
        PopupPositionState.textBounds.setEmpty();
        return view;
    }

    /**
     * Switches the keyboard view to the layout for mode, first dismissing any preview and clearing
     * the drawable cache. Modes 1, 5, 6 and 7 share one cached letter keyboard; 2 and 8 share the
     * symbols keyboard; 3 and 9 share the shifted symbols keyboard; 4 uses a cached phone
     * keyboard. Modes 12, 14 and all others come from the subclass. Tablet layouts choose a
     * different row resource.
     */
    public final void setKeyboardMode(int mode) {
        BaseKeyboardView view = keyboardView;
        if (view != null) {
            view.dismissPreview();
        }
        KeyboardCaches.drawableSetCache.clear();
        Log.i("IMS", "setKeyboard - " + mode);
        ThemedKeyboard keyboard;
        if (mode == 12) {
            keyboard = makeKeyboardForMode(mode, settings.tabletLayout ? 2131296545 : 2131296544);
        } else if (mode == 14) {
            keyboard = makeKeyboardForMode(mode, settings.tabletLayout ? 2131296551 : 2131296550);
        } else {
            switch (mode) {
                case 1:
                case 7:
                    keyboard = makeQwertyKeyboard(mode, settings.tabletLayout ? 2131296547 : 2131296546);
                    break;
                case 2:
                    keyboard = makeSymbolsKeyboard(mode, 2131296546);
                    break;
                case 3:
                    keyboard = makeSymbolShiftedKeyboard(mode, 2131296546);
                    break;
                case 4:
                    if (phoneKeyboard == null) {
                        String layoutName = settings.layoutName;
                        StringResources layouts = CangjieInputService.keyboardLayouts;
                        String[] names = {layouts.layoutL, layouts.layoutE, layouts.layoutM, layouts.layoutF,
                                layouts.layoutN, layouts.layoutG, layouts.layoutO, layouts.layoutH};
                        int xmlId = StringUtils.equalsAnyIgnoreCase(layoutName, names) ? 2131886136 : 2131886135;
                        ThemedKeyboard phone = new ThemedKeyboard(this, xmlId, 0);
                        phone.keyDrawables = null;
                        phone.loadIcons(this, 2131296546, mode, false);
                        applyKeyboardLabels(phone);
                        phoneKeyboard = phone;
                    }
                    keyboard = phoneKeyboard;
                    break;
                case 5:
                    keyboard = makeQwertyKeyboard(mode, settings.tabletLayout ? 2131296545 : 2131296544);
                    break;
                case 6:
                    keyboard = makeQwertyKeyboard(mode, settings.tabletLayout ? 2131296551 : 2131296550);
                    break;
                case 8:
                    keyboard = makeSymbolsKeyboard(mode, 2131296548);
                    break;
                case 9:
                    keyboard = makeSymbolShiftedKeyboard(mode, 2131296548);
                    break;
                default:
                    keyboard = makeKeyboardForMode(mode, settings.tabletLayout ? 2131296547 : 2131296546);
                    break;
            }
        }
        if (view != null) {
            view.setKeyboard(keyboard);
        }
        currentKeyboard = keyboard;
        this.currentKeyboardMode = mode;
    }

    /**
     * Builds the letter keyboard once and caches it until the cache is cleared. Later calls ignore
     * mode and rowId. The layout resource follows settings.layoutName, with a reduced choice in
     * landscape when the hardware keyboard is hidden and the hardware setting is on. Every call
     * resets its shift, so callers always get it unshifted.
     */
    public final ThemedKeyboard makeQwertyKeyboard(int mode, int rowId) {
        if (qwertyKeyboard == null) {
            Log.i("Qi", "makeQWERTYKeyboard");
            String layoutName = settings.layoutName;
            int orientation = getResourceConfiguration().orientation;
            StringResources layouts = CangjieInputService.keyboardLayouts;
            int xmlId;
            boolean table;
            if (orientation != 2 || getResourceConfiguration().hardKeyboardHidden != 2 || !settings.hardwareKeyboard) {
                if (layouts.layoutI.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886107;
                    table = true;
                } else if (layouts.layoutJ.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886123;
                    table = true;
                } else if (layouts.layoutK.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886085;
                    table = false;
                } else if (layouts.layoutA.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886139;
                    table = false;
                } else if (layouts.layoutB.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886109;
                    table = true;
                } else if (layouts.layoutC.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886125;
                    table = true;
                } else if (layouts.layoutL.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886138;
                    table = false;
                } else if (layouts.layoutE.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886140;
                    table = false;
                } else if (layouts.layoutM.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886108;
                    table = true;
                } else if (layouts.layoutN.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886124;
                    table = true;
                } else if (layouts.layoutF.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886110;
                    table = true;
                } else if (!layouts.layoutG.equalsIgnoreCase(layoutName)) {
                    xmlId = layouts.layoutD.equalsIgnoreCase(layoutName) ? 2131886087
                            : layouts.layoutO.equalsIgnoreCase(layoutName) ? 2131886086
                            : layouts.layoutH.equalsIgnoreCase(layoutName) ? 2131886088 : 2131886137;
                    table = false;
                } else {
                    xmlId = 2131886126;
                    table = true;
                }
            } else {
                String[] names = {layouts.layoutA, layouts.layoutB, layouts.layoutC, layouts.layoutD,
                        layouts.layoutE, layouts.layoutF, layouts.layoutG, layouts.layoutH};
                xmlId = StringUtils.equalsAnyIgnoreCase(layoutName, names) ? 2131886139 : 2131886137;
                table = false;
            }
            ThemedKeyboard keyboard = new ThemedKeyboard(this, xmlId, rowId, mode, table);
            keyboard.build();
            applyKeyboardLabels(keyboard);
            qwertyKeyboard = keyboard;
        }
        qwertyKeyboard.setShiftActive(false);
        return qwertyKeyboard;
    }

    @Override
    public final void onAppPrivateCommand(String action, Bundle data) {
        StringUtils.log("IMS", "onAppPrivateCommand - " + action);
        super.onAppPrivateCommand(action, data);
    }

    /**
     * Sets bit 1 (bound) before the framework handles the binding.
     */
    @Override
    public final void onBindInput() {
        updateImeState(imeState | 1);
        StringUtils.log("IMS", "onBindInput");
        super.onBindInput();
    }

    /**
     * On a configuration change it finishes composing when possible, drops every cached keyboard
     * through the subclass fields, and clears AppGlobals.isReady so the views are set up again.
     * After the framework's own handling, it rebuilds the previous mode unless a keyboard of that
     * mode already exists again. The cast requires this service to be a MixedChineseKeyboard.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        StringUtils.log("IMS", "onConfigurationChanged");
        StringUtils.increment(configCounter);
        boolean active = inputActive;
        if (!composingBuffer.isEmpty() && active && connectionValid && inputConnection != null) {
            finishComposing();
        }
        boolean reload = active && currentKeyboard != null;
        AppGlobals.isReady = false;
        int mode;
        if (reload) {
            mode = currentKeyboard.mode;
            MixedChineseKeyboard keyboard = (MixedChineseKeyboard) this;
            keyboard.keyboardView2 = null;
            keyboard.symbolShiftKeyboard = null;
            keyboard.symbolsKeyboard = null;
            keyboard.qwertyKeyboard = null;
            keyboard.phoneKeyboard = null;
            currentKeyboard = null;
        } else {
            mode = -1;
        }
        currentConfiguration = configuration;
        super.onConfigurationChanged(configuration);
        configurationChanged = true;
        if (mode >= 0) {
            ThemedKeyboard keyboard = currentKeyboard;
            if (keyboard != null && keyboard.mode == mode) {
                return;
            }
        }
        if (mode >= 0) {
            Log.i("setKeyboard", "setKeyboard Line1900");
            setKeyboardMode(mode);
        }
    }

    /**
     * Once the connection is valid or input is active, the window gets FLAG_HARDWARE_ACCELERATED
     * (0x1000000) and a high translation Z before the framework configures it.
     */
    @Override
    public final void onConfigureWindow(Window window, boolean isFullscreen, boolean isCandidatesOnly) {
        StringUtils.log("IMS", "onConfigureWindow");
        if (!connectionValid) {
            connectionValid = isInputConnectionValid();
        }
        if (connectionValid || inputActive) {
            window.addFlags(16777216);
            window.getDecorView().setTranslationZ(500.0F);
        }
        super.onConfigureWindow(window, isFullscreen, isCandidatesOnly);
    }

    /**
     * Startup. It records the host's target SDK, publishes this service through AppGlobals, then
     * blocks on a taskPool task given the Application. preferences must be set by the time that
     * task returns, because settings and the large-dictionary flag read it right after. Layout
     * strings and settings are created only if they are still null, resource loading continues in
     * the background, and waits on ioExecutor bracket the whole sequence.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            targetSdkVersion = getApplicationContext().getApplicationInfo().targetSdkVersion;
        } catch (Throwable ignored) {}
        Log.i("IME", "targetSdkVersion = " + targetSdkVersion);
        mainHandler.post(new ThreadPriorityTask(0));
        ExecutorService executor = ioExecutor;
        AppGlobals.awaitExecutor(executor);
        StringUtils.log("IMS", "onCreate");
        AtomicInteger counter = CangjieInputService.activityCounter;
        StringUtils.increment(counter);
        AppGlobals.serviceRef = new WeakReference<>(this);
        AppGlobals.loadAppInfo(this);
        maxMemoryMb = Runtime.getRuntime().maxMemory() / 1024L / 1024L;
        Application application = getApplication();
        ThreadPoolExecutor pool = this.taskPool;
        Future<?> future = pool.submit(new TaskRunnable(this, application, 1));
        try {
            // Startup waits here for the task. A failure or an interrupt aborts creation with a
            // RuntimeException.
            future.get();
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        Resources res = getResources();
        resources = res;
        StringUtils.increment(counter);
        if (keyboardLayouts == null) {
            keyboardLayouts = new StringResources(res);
        }
        if (settings == null) {
            settings = new KeyboardSettings(preferences, keyboardLayouts);
        }
        StringUtils.increment(counter);
        int[] rawIds = {2131623936, 2131623937, 2131623938, 2131623939, 2131623940, 2131623941, 2131623942, 2131623943,
                2131623944};
        pool.execute(new LabelLoadTask(this, res, rawIds, 2));
        StringUtils.accentColor = 2131099712;
        CandidateRowState$CandidateRowView.setHardKeyShortCut(0);
        largeDictionaryEnabled = preferences.getBoolean(resources.getString(2131689793), resources.getBoolean(2131034120));
        StringUtils.increment(counter);
        AppGlobals.awaitExecutor(executor);
    }

    /**
     * No separate candidates view is created, because candidates live inside the input view.
     */
    @Override
    public final View onCreateCandidatesView() {
        StringUtils.log("IMS", "onCreateCandidatesView");
        return null;
    }

    @Override
    public final InlineSuggestionsRequest onCreateInlineSuggestionsRequest(Bundle uiExtras) {
        StringUtils.log("IMS", "onCreateInlineSuggestionsRequest");
        return super.onCreateInlineSuggestionsRequest(uiExtras);
    }

    /**
     * Builds the input view on the first call and reuses it afterwards, detaching it from any
     * previous parent first, since a view can have only one parent. The first build picks the
     * palette from the theme flags, loads shared strings, colours and row heights into statics,
     * and inflates the frame holding the keyboard view and candidate block. Every call refreshes
     * colours, fills the themes map if it is empty, and applies the saved theme.
     */
    @Override
    public final View onCreateInputView() {
        ExecutorService executor = ioExecutor;
        AppGlobals.awaitExecutor(executor);
        StringUtils.log("IMS", "onCreateInputView");
        Dialog window = getWindow();
        if (window != null) {
            Window dialogWindow = window.getWindow();
            if (dialogWindow != null) {
                // Adds hardware acceleration and FLAG_NOT_FOCUSABLE (8) to the input window.
                dialogWindow.addFlags(16777216);
                dialogWindow.addFlags(8);
            }
        }
        updateDisplayMetrics();
        String theme = preferences.getString(resources.getString(2131689866), resources.getString(2131689588));
        themeName = theme;
        LayoutInflater layoutInflater = getLayoutInflater();
        KeyboardCaches.drawableSetCache.clear();
        if (Build.VERSION.SDK_INT >= 30) {
            Window dialogWindow = getWindow().getWindow();
            if (dialogWindow != null) {
                WindowDecorCompat.enableDecorFitsSystemWindows(dialogWindow);
                WindowCompatHelper.applyNavigationColors(dialogWindow);
            }
        }
        // isReady is set before initializeViews, so onStartInputView does not run it a second
        // time.
        AppGlobals.isReady = true;
        initializeViews();
        View layout = this.inputViewLayout;
        CandidateBlockState$CandidateBlockView block;
        if (layout != null) {
            ViewParent parent = layout.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(layout);
            }
            block = this.candidateBlock;
        } else {
            this.candidateBlock = null;
            candidateRow = null;
            int flags = getThemeFlags(theme);
            if ((flags & 1) == 1 || (flags & 2) == 2) {
                setDarkTheme();
            } else if ((flags & 4) == 4 || (flags & 8) == 8) {
                setLatinTheme();
            } else if ((flags & 0x10) == 16) {
                PopupPositionState.textColorRes = 2131099683;
                StringUtils.keyIconRes = 2131231117;
                StringUtils.keyBackgroundRes = 2131231126;
                resources.getDrawable(2131231128, null);
                resources.getDrawable(2131231131, null);
            }
            Resources res = getResources();
            StringUtils.labelOn = res.getString(2131689536);
            StringUtils.labelOff = res.getString(2131689537);
            res.getString(2131689612);
            res.getString(2131690025);
            res.getString(2131689681);
            res.getString(2131689682);
            StringUtils.normalTextColor = res.getColor(StringUtils.normalColor, null);
            StringUtils.altTextColor = res.getColor(StringUtils.pressedColor, null);
            StringUtils.accentFill = DrawableWrapper.resolveDrawable(res, StringUtils.accentColor);
            StringUtils.shadowColor = res.getColor(StringUtils.secondaryColor, null);
            StringUtils.dividerColor = res.getColor(StringUtils.hintColor, null);
            DrawableWrapper.resolveDrawable(res, PopupPositionState.textColorRes);
            StringUtils.largeTextRowHeight = res.getDimensionPixelSize(2131165270);
            StringUtils.defaultRowHeight = res.getDimensionPixelSize(2131165272);
            StringUtils.tallRowHeight = res.getDimensionPixelSize(2131165271);
            StringUtils.expandLabel = res.getString(2131689515);
            StringUtils.collapseLabel = res.getString(2131689514);
            StringUtils.tallRowOption = res.getString(2131689505);
            StringUtils.largeTextOption = res.getString(2131689504);
            InputViewFrameLayout frame = (InputViewFrameLayout) layoutInflater.inflate(2131492959, null);
            this.inputViewLayout = frame;
            (keyboardView = (CangjieKeyboardView) frame.findViewById(2131296523)).setOnKeyboardActionListener(this);
            block = (CandidateBlockState$CandidateBlockView) frame.findViewById(2131296383);
        }
        if (block != null) {
            this.candidateBlock = block;
            candidateRow = block.candidateRow;
        }
        refreshKeyColors();
        HashMap map = themes;
        if (map.isEmpty()) {
            map.put(1, new KeyboardTheme(2131231136, 2131230830, 2131099816, new ThemeApplier(this, 1)));
            map.put(4, new KeyboardTheme(2131231137, 2131230847, 2131099817, new ThemeApplier(this, 0)));
            map.put(16, new KeyboardTheme(2131231135, 2131230860, 2131099818, new ThemeApplier(this, 2)));
            map.put(2, new KeyboardTheme(2131231136, 2131230821, 2131099816, new ThemeApplier(this, 1)));
            map.put(40, new KeyboardTheme(2131231134, 2131230828, 2131099815, new ThemeApplier(this, 0)));
            map.put(33, new KeyboardTheme(2131231136, 2131230833, 2131099816, new ThemeApplier(this, 1)));
            map.put(36, new KeyboardTheme(2131231137, 2131230849, 2131099817, new ThemeApplier(this, 0)));
            map.put(34, new KeyboardTheme(2131231136, 2131230822, 2131099816, new ThemeApplier(this, 1)));
            map.put(104, new KeyboardTheme(2131231134, 2131230829, 2131099815, new ThemeApplier(this, 0)));
            map.put(97, new KeyboardTheme(2131231136, 2131230834, 2131099816, new ThemeApplier(this, 1)));
            map.put(100, new KeyboardTheme(2131231137, 2131230850, 2131099817, new ThemeApplier(this, 0)));
            map.put(98, new KeyboardTheme(2131231136, 2131230823, 2131099816, new ThemeApplier(this, 1)));
            defaultTheme = new KeyboardTheme(2131231134, 2131230827, 2131099815, new ThemeApplier(this, 0));
        }
        applyTheme(theme, layoutInflater);
        AppGlobals.awaitExecutor(executor);
        return this.inputViewLayout;
    }

    @Override
    public final void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        StringUtils.log("IMS", "onCurrentInputMethodSubtypeChanged | " + subtype);
        super.onCurrentInputMethodSubtypeChanged(subtype);
    }

    /**
     * Closes the learned-word database, ignoring errors, and forgets the converter slots before
     * the framework tears the service down.
     */
    @Override
    public final void onDestroy() {
        StringUtils.log("IMS", "onDestroy");
        StringUtils.increment(activityCounter);
        CandidateHistoryStore dictionary = this.dictionaryDb;
        if (dictionary != null) {
            this.dictionaryDb = null;
            SQLiteClosable database = dictionary.db;
            if (database != null) {
                try {
                    database.close();
                } catch (Throwable ignored) {}
            }
        }
        ConverterSlots slots = converterSlots;
        slots.primary = null;
        slots.dictionary = null;
        slots.secondary = null;
        super.onDestroy();
        // The service's own threads end with it, after the views have left the window. Queued work
        // still runs first.
        scheduler.shutdown();
        ioExecutor.shutdown();
        workerExecutor.shutdown();
        keyExecutor.shutdown();
        taskPool.shutdown();
    }

    @Override
    public final void onDisplayCompletions(CompletionInfo[] completions) {
        StringUtils.log("IMS", "onDisplayCompletions");
        super.onDisplayCompletions(completions);
    }

    /**
     * Fullscreen only in landscape, and even then not when the editor sets IME_FLAG_NO_FULLSCREEN
     * (0x2000000); a missing editor counts as not opting out. Portrait is never fullscreen.
     */
    @Override
    public final boolean onEvaluateFullscreenMode() {
        StringUtils.log("IMS", "onEvaluateFullscreenMode");
        boolean noFullscreen;
        if (getResourceConfiguration().orientation == 2) {
            EditorInfo currentInputEditorInfo = getCurrentInputEditorInfo();
            if (currentInputEditorInfo == null || (currentInputEditorInfo.imeOptions & 0x2000000) == 0) {
                noFullscreen = false;
            } else {
                noFullscreen = true;
            }
        } else {
            noFullscreen = true;
        }
        boolean fullscreen = !noFullscreen;
        char[] glyphs = CandidateDrawable.glyphs;
        return fullscreen;
    }

    /**
     * The input view is always requested, even with a hardware keyboard attached.
     */
    @Override
    public final boolean onEvaluateInputViewShown() {
        StringUtils.log("IMS", "onEvaluateInputViewShown");
        return true;
    }

    @Override
    public final void onFinishCandidatesView(boolean finishingInput) {
        StringUtils.log("IMS", "onFinishCandidatesView");
    }

    /**
     * Ends an input session. If the framework's connection is the one held and it is valid, the
     * automatic space is removed and composing is finished inside a batch bound to that
     * connection, before the framework call. If anything throws, the framework call is retried
     * after the batch ends. Otherwise the framework call runs with errors ignored. Afterwards all
     * session state is dropped, and an open quick panel is handled on the shared executor.
     */
    @Override
    public final void onFinishInput() {
        BaseKeyboardView view = keyboardView;
        if (view != null) {
            view.dismissPreview();
        }
        updateImeState(imeState & ~2);
        StringUtils.log("IMS", "onFinishInput");
        AtomicInteger counter = CangjieInputService.activityCounter;
        StringUtils.increment(counter);
        InputConnection currentInputConnection = getCurrentInputConnection();
        BatchEditTracker guard = CangjieInputService.compositionGuard;
        if (currentInputConnection != null && currentInputConnection == inputConnection && connectionValid) {
            guard.connectionRef = new WeakReference<>(currentInputConnection);
            guard.begin();
            boolean failed = false;
            try {
                removeAutoSpace();
                if (!composingBuffer.isEmpty()) {
                    finishComposing();
                }
                super.onFinishInput();
            } catch (Throwable e) {
                failed = true;
            }
            guard.end();
            if (failed) {
                try {
                    super.onFinishInput();
                } catch (Throwable ignored) {}
            }
        } else {
            try {
                super.onFinishInput();
            } catch (Throwable ignored) {}
        }
        resetComposing();
        this.learnedCorrections.clear();
        inputConnection = null;
        guard.connectionRef = null;
        connectionValid = false;
        Log.i("isInputConnectionValid", "Changed to false [1916]");
        StringUtils.increment(counter);
        if (smartBarShown) {
            AppGlobals.getExecutor().execute(new ServiceTask(this, 4));
        }
    }

    /**
     * Clears bit 4 and the restart markers before the framework finishes the view.
     */
    @Override
    public final void onFinishInputView(boolean finishingInput) {
        BaseKeyboardView view = keyboardView;
        if (view != null) {
            view.dismissPreview();
        }
        updateImeState(imeState & ~4);
        invalidStartInput = false;
        inputViewStarted = false;
        StringUtils.log("IMS", "onFinishInputView");
        StringUtils.increment(activityCounter);
        super.onFinishInputView(finishingInput);
    }

    /**
     * Handles hardware keys while input is active and a connection exists, inside one batch with
     * keyHandling set. handled starts as true, so the keys below consume the event unless they
     * clear it. Enter, Alt and Shift return false so the editor also sees them.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("onKeyDown", " IMS ~");
        InputConnection connection = inputConnection;
        EditorInfo info = editorInfo;
        CangjieKeyboardView view = keyboardView;
        CandidateRowState$CandidateRowView row = candidateRow;
        boolean handled = false;
        if (!inputActive) {
            return false;
        }
        if (connection != null) {
            BatchEditTracker guard = CangjieInputService.compositionGuard;
            guard.begin();
            handled = true;
            keyHandling = true;
            event.getRepeatCount();
            if (info == null) {
                handled = super.onKeyDown(keyCode, event);
            } else {
                int inputClass = info.inputType & 0xf;
                TintHelper composing = this.composingBuffer;
                MetaKeyState modifiers = this.modifierState;
                PendingCandidate pending = this.pendingCandidate;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (view == null) {
                            handled = super.onKeyDown(keyCode, event);
                        } else if (inputActive && view.isShown()) {
                            if (!composing.isEmpty()) {
                                scheduleLearning();
                            }
                            hideKeyboard();
                        } else if (view.keyboardPopup.isShowing()) {
                            view.dismissPreview();
                        } else if (!super.onKeyDown(keyCode, event)) {
                            handled = false;
                        }
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        handled = modifiers.isActive(1);
                        if (handled) {
                            modifiers.consume(1);
                            showCustomInputMethodPicker();
                        }
                        break;
                    case KeyEvent.KEYCODE_SPACE:
                        {
                            hideSuggestionBar();
                            if (!composing.isEmpty()) {
                                scheduleLearning();
                            }
                            // 1: pending candidate, 3: selected row candidate, 8: release shift afterwards
                            int action;
                            if (row != null && row.selectedIndex >= 0 && row.pressedWord != null) {
                                action = 3;
                            } else if (pending.text != null) {
                                action = 1;
                            } else {
                                action = 0;
                            }
                            // Which shift state commits depends on the layout preference. With
                            // labelNote, space commits only without shift, and bit 8 then consumes
                            // modifier slot 0; with any other preference, it commits only while
                            // shift is active. With nothing to commit, an editor with an input
                            // class gets the space as a hardware character.
                            if (action > 0) {
                                boolean shifted = modifiers.isActive(0);
                                if (keyboardLayouts.labelNote.equalsIgnoreCase(settings.layoutPref) == shifted) {
                                    action = 0;
                                } else if (!shifted) {
                                    action |= 8;
                                }
                            }
                            if (action <= 0) {
                                if (inputClass != 0) {
                                    handleHardwareKey(event);
                                }
                                break;
                            }
                            if ((action & 3) == 3) {
                                commitCandidate(row.pressedWord, row.selectedWord, -1);
                            } else if ((action & 1) == 1) {
                                commitCandidate(pending.text, pending.label, -1);
                            }
                            if ((action & 8) == 8) {
                                modifiers.consume(0);
                            }
                            break;
                        }
                    case KeyEvent.KEYCODE_SYM:
                        break;
                    // Enter learns the word and schedules the commit, then returns false so the
                    // Enter event still reaches the editor.
                    case KeyEvent.KEYCODE_ENTER:
                        hideSuggestionBar();
                        if (!composing.isEmpty()) {
                            scheduleLearning();
                        }
                        scheduleCommit();
                        handled = false;
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        {
                            // While composing, delete goes through the soft delete path (-5, flags
                            // 0); otherwise the framework handles it.
                            boolean composingActive = !composing.isEmpty();
                            if (composingActive) {
                                onKeyInput(-5, 0, null);
                            }
                            if (!composingActive && !super.onKeyDown(keyCode, event)) {
                                handled = false;
                            }
                            break;
                        }
                    case KeyEvent.KEYCODE_DPAD_UP:
                        handled = handleVerticalNavigation(false);
                        if (!handled && isAtWordEnd()) {
                            hideSuggestionBar();
                            if (!composing.isEmpty()) {
                                scheduleLearning();
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        handled = handleVerticalNavigation(true);
                        if (!handled && isAtWordEnd()) {
                            hideSuggestionBar();
                            if (!composing.isEmpty()) {
                                scheduleLearning();
                            }
                        }
                        break;
                    // When the candidate row does not take left, it is sent as a key event here,
                    // and handled stays true.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        boolean moved = handleHorizontalNavigation(true);
                        if (!moved && isAtWordEnd()) {
                            hideSuggestionBar();
                            if (!composing.isEmpty()) {
                                scheduleLearning();
                            }
                        }
                        if (!moved) {
                            sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!handleHorizontalNavigation(false)) {
                            if (isAtWordEnd()) {
                                hideSuggestionBar();
                                if (!composing.isEmpty()) {
                                    scheduleLearning();
                                }
                            }
                            sendDownUpKeyEvents(22);
                        }
                        break;
                    // The centre key commits the row's pressed word, or else the pending
                    // candidate; in the shift-paging mode it also consumes shift. With neither, it
                    // returns false.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        {
                            View rowView = candidateRow;
                            if (rowView == null) {
                                handled = false;
                            } else if (inputActive && rowView.isShown()) {
                                CandidateRowState$CandidateRowView current = candidateRow;
                                CangjieInputService service = AppGlobals.getService();
                                String word = current.pressedWord;
                                if (word != null) {
                                    current.touchTarget = null;
                                    service.commitCandidate(word, current.selectedWord, current.selectedStart);
                                    current.pressedWord = null;
                                    if (CangjieInputService.keyboardLayouts.horizontalPageShiftKey.equalsIgnoreCase(settings.pageKeyMode)) {
                                        modifiers.consume(0);
                                    }
                                } else {
                                    String pendingWord = pending.text;
                                    if (pendingWord != null) {
                                        commitCandidate(pendingWord, pending.label, -1);
                                    } else {
                                        handled = false;
                                    }
                                }
                            } else {
                                handled = super.onKeyDown(keyCode, event);
                            }
                            break;
                        }
                    // Alt and Shift only arm the modifier state for the next character, then
                    // return false.
                    case KeyEvent.KEYCODE_ALT_LEFT:
                    case KeyEvent.KEYCODE_ALT_RIGHT:
                        if (inputClass != 0) {
                            modifiers.activate(1);
                        }
                        handled = false;
                        break;
                    case KeyEvent.KEYCODE_SHIFT_LEFT:
                    case KeyEvent.KEYCODE_SHIFT_RIGHT:
                        if (inputClass != 0) {
                            modifiers.activate(0);
                        }
                        handled = false;
                        break;
                    default:
                        if (inputClass != 0) {
                            handled = handleHardwareKey(event);
                        } else {
                            handled = super.onKeyDown(keyCode, event);
                        }
                        break;
                }
            }
            keyHandling = false;
            guard.end();
        }
        return handled;
    }

    /**
     * Key-up events are never consumed.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public final void onLowMemory() {
        StringUtils.log("IMS", "onLowMemory");
        super.onLowMemory();
    }

    /**
     * Decides whether a show request goes ahead. A request with nothing new, arriving while the
     * view is already shown and visible, is refused unless it is explicit (flags 1), in the full
     * lifecycle state, and within 1200 ms of the last recorded show; that case counts as repeated.
     * Beyond that, the request fails without a connection, when it is implicit in fullscreen, when
     * it is implicit with a hardware keyboard present, or in state 7 with an invalid start. On
     * success, configuration or repeated requests record the time.
     */
    @Override
    public final boolean onShowInputRequested(int flags, boolean configChange) {
        Log.i("IMS", "onShowInputRequested00 | flags=" + flags + ", configChange=" + configChange);
        int previousId = lastShowRequestId;
        int currentId = lastShowRequestId = showRequestCount;
        boolean started = inputViewStarted;
        boolean result = true;
        boolean repeated;
        if (!started && previousId == currentId && !configChange && isInputViewShown() && inputActive) {
            Dialog window = getWindow();
            View view = null;
            if (window != null) {
                Window dialogWindow = window.getWindow();
                if (dialogWindow != null) {
                    View decorView = dialogWindow.getDecorView();
                    if (decorView != null) {
                        view = decorView;
                    }
                }
            }
            if (view != null && view.getVisibility() == 0) {
                if (flags != 1 || configChange || invalidStartInput || inputViewStarted || (imeState & 0xf) != 15
                        || lastShowRequestTime + 1200L <= System.currentTimeMillis()) {
                    Log.i("IMS", "onShowInputRequested02 | Pass | imeState = " + imeState + " | " + invalidStartInput + " " + inputViewStarted);
                    StringUtils.log("IMS", "showSoftInput | Pass onShowInputRequested");
                    return false;
                }
                repeated = true;
            } else {
                repeated = false;
            }
        } else {
            repeated = false;
        }
        int failure;
        if (getCurrentInputConnection() == null) {
            failure = 1;
        } else {
            onEvaluateInputViewShown();
            if ((flags & 1) == 0 && !configChange && isFullscreenMode()) {
                failure = 4;
            } else if ((flags & 1) == 0 && getResourceConfiguration().keyboard != 1) {
                failure = 8;
            } else if ((imeState & 7) == 7 && invalidStartInput && !configChange) {
                Log.i("onShowInputRequested", "moji issue - " + flags + ", " + configChange);
                failure = 16;
            } else {
                failure = 0;
            }
        }
        Log.i("IMS", "onShowInputRequested03 | FC = " + failure + " imeState = " + imeState + " | " + lastShowRequestId + " " + showRequestCount + " " + inputViewStarted);
        if (failure != 0) {
            result = false;
        }
        if (result && (configChange || repeated)) {
            lastShowRequestTime = System.currentTimeMillis();
        }
        return result;
    }

    @Override
    public final void onStartCandidatesView(EditorInfo info, boolean restarting) {
        StringUtils.log("IMS", "onStartCandidatesView");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        StringUtils.log("IMS", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Begins an input session. It clears per-session state and the subclass's cached keyboards,
     * records the editor flags, and stops there if the connection probe fails. Otherwise it stores
     * the initial selection (mode 0 for a real selection, 1 for a caret) and replays the last
     * candidate visibility for multi-line fields whose mode changed. It then captures the
     * connection both directly and weakly in compositionGuard before checking whether composing
     * works.
     */
    @Override
    public final void onStartInput(EditorInfo info, boolean restarting) {
        selectionUpdateState = -1;
        learnedCorrections.clear();
        updateImeState(imeState | 2);
        StringUtils.log("IMS", "onStartInput");
        if (!connectionValid) {
            connectionValid = isInputConnectionValid();
        }
        Log.i("isInputConnectionValid",
                new StringBuilder("Changed to ").append(connectionValid ? "true" : "false").append(" [2999]").toString());
        autoSpaceState = 0;
        MixedChineseKeyboard keyboard = (MixedChineseKeyboard) this;
        WeakReference reference = null;
        keyboard.keyboardView2 = null;
        keyboard.symbolShiftKeyboard = null;
        keyboard.symbolsKeyboard = null;
        keyboard.qwertyKeyboard = null;
        keyboard.phoneKeyboard = null;
        updateEditorInfo(info);
        boolean valid = connectionValid;
        BatchEditTracker guard = CangjieInputService.compositionGuard;
        if (!valid) {
            resetComposing();
            inputConnection = null;
            guard.connectionRef = null;
            return;
        }
        int previousState = selectionMode;
        int initialSelStart = info.initialSelStart;
        int initialSelEnd;
        int state;
        if (initialSelStart >= 0 && (initialSelEnd = info.initialSelEnd) >= 0 && initialSelEnd != initialSelStart) {
            state = 0;
        } else {
            state = 1;
        }
        selectionMode = state;
        cursorStart = initialSelStart;
        cursorEnd = info.initialSelEnd;
        composingStart = -1;
        composingEnd = -1;
        if (previousState != state && isMultilineField()) {
            int requested = this.candidatesRequested;
            if (requested > -1) {
                setCandidatesVisible(requested == 1);
            }
        }
        resetComposing();
        InputConnection currentInputConnection = getCurrentInputConnection();
        inputConnection = currentInputConnection;
        if (currentInputConnection != null) {
            reference = new WeakReference<>(currentInputConnection);
        }
        guard.connectionRef = reference;
        updateComposingDisabled();
        if (smartBarShown) {
            AppGlobals.getExecutor().execute(new ServiceTask(this, 0));
        }
    }

    /**
     * Prepares the keyboard for a starting input view. An EditorInfo with no input type, action or
     * options (and, from API 25, no MIME types) sets invalidStartInput and stops. Otherwise it
     * runs initializeViews if needed, resets the keyboard when the large-dictionary preference
     * changed, opens the learned-word store, clears meta-key state under its lock, and reapplies a
     * changed theme. It then reuses the current keyboard or builds one for the editor's mode, and
     * updates candidates and predictions.
     */
    @Override
    public final void onStartInputView(EditorInfo info, boolean restarting) {
        selectionUpdateState = -1;
        updateImeState(imeState | 4);
        boolean active = inputActive;
        boolean recreate = !active;
        StringUtils.log("IMS", "onStartInputView");
        boolean valid = connectionValid;
        boolean reload = true;
        if (!valid) {
            connectionValid = isInputConnectionValid();
            Log.i("isInputConnectionValid",
                    new StringBuilder("Changed to ").append(connectionValid ? "true" : "false").append(" [3359]").toString());
            recreate = true;
        }
        if (inputViewLayout == null && !active) {
            setWindowVisibility(8);
        }
        StringUtils.increment(activityCounter);
        boolean initialized = AppGlobals.isReady;
        if (info != editorInfo && info != null) {
            updateEditorInfo(info);
            updateComposingDisabled();
        }
        EditorInfo current = editorInfo;
        if (!active && inputViewLayout != null) {
            updateInputViewShown();
            updateFullscreenMode();
        }
        Configuration configuration = getResourceConfiguration();
        Log.i("onStartInputView", "onStartInputView | " + restarting + "; H = " + currentConfiguration.hardKeyboardHidden);
        boolean showCandidates = false;
        boolean invalid;
        if (info == null || (Build.VERSION.SDK_INT >= 25
                ? info.inputType == 0 && info.actionId == 0 && info.contentMimeTypes == null && info.imeOptions == 0
                : info.inputType == 0 && info.actionId == 0 && info.imeOptions == 0)) {
            invalid = true;
        } else {
            invalid = false;
        }
        StringUtils.log("IMS", "checkInvalidStartInput = " + invalid);
        if (invalid) {
            invalidStartInput = true;
            return;
        }
        if (!initialized) {
            AppGlobals.isReady = true;
            initializeViews();
        }
        if (maxMemoryMb >= minMemoryForDictionary) {
            boolean previous = largeDictionaryEnabled;
            if ((largeDictionaryEnabled = preferences.getBoolean(resources.getString(2131689793), resources.getBoolean(2131034120))) != previous) {
                onKeyboardReset();
                recreate = true;
            }
        }
        resetComposing();
        this.refreshing = false;
        // The hard-key shortcut index comes from settings only while a hardware keyboard is
        // exposed (hardKeyboardHidden 1); otherwise index 0 is used.
        CandidateRowState$CandidateRowView.setHardKeyShortCut((new int[]{0, 1, 2})[configuration.hardKeyboardHidden
                == 1 ? settings.hardKeyShortcutIndex : 0]);
        if (this.dictionaryDb == null) {
            this.dictionaryDb = new CandidateHistoryStore(this);
            recreate = true;
        }
        CandidateHistoryStore dictionary = this.dictionaryDb;
        // lastPruneTime starts from the current time here, and saveWord increments it for each
        // stored word.
        dictionary.lastPruneTime = System.currentTimeMillis();
        MetaKeyState modifiers = this.modifierState;
        SimpleLock metaLock = modifiers.lock;
        metaLock.lock();
        try {
            InputConnection currentInputConnection = modifiers.service.getCurrentInputConnection();
            if (currentInputConnection != null) {
                currentInputConnection.clearMetaKeyStates(247);
            }
            AtomicIntegerArray states = modifiers.states;
            states.set(0, 0);
            states.set(1, 0);
        } finally {
            metaLock.unlock();
        }
        if (!initialized) {
            refreshKeyColors();
            String theme = preferences.getString(resources.getString(2131689866), resources.getString(2131689588));
            String signature = settings.themeSignature();
            if ((!Objects.equals(theme, themeName) || !signature.equals(themeKey)) && keyboardView != null) {
                applyTheme(theme, getLayoutInflater());
            }
        } else {
            // When views were already initialised, the keyboard is rebuilt only if a step above
            // required it. After a fresh initialisation it is always rebuilt.
            reload = recreate;
        }
        if (info != null && info == current) {
            int mode = getKeyboardModeForEditor(info);
            boolean keepVisible = settings.keepCandidateBarVisible;
            // Number, phone and date keyboards (mode 4) never keep the candidate bar visible
            // because of the setting.
            if (mode != 4) {
                showCandidates = keepVisible;
            }
            ThemedKeyboard keyboard = currentKeyboard;
            if (!reload && mode == currentKeyboardMode && keyboard != null) {
                if (StringUtils.getEnterActionType(info) != enterActionType) {
                    applyKeyboardLabels(keyboard);
                }
                BaseKeyboardView view = keyboardView;
                if (view != null) {
                    view.setKeyboard(keyboard);
                }
            } else {
                Log.i("setKeyboard", "setKeyboard Line4734");
                setKeyboardMode(mode);
            }
            boolean visible = shouldShowCandidates(showCandidates);
            if (reload || visible != candidatesShown) {
                setCandidatesVisible(visible);
            }
            refreshCandidates();
            updatePredictions();
        }
    }

    /**
     * Only logs the trim level as a tag and a severity, for example level 20 as ReleaseMem_UI with
     * severity 0; nothing is released here.
     */
    @Override
    public final void onTrimMemory(int level) {
        StringUtils.log("IMS", "onTrimMemory");
        String tag;
        int severity;
        switch (level) {
            case 5:
                tag = "ReleaseMem_Any";
                severity = 3;
                break;
            case 10:
                tag = "ReleaseMem_Any";
                severity = 2;
                break;
            case 15:
                tag = "ReleaseMem_Any";
                severity = 1;
                break;
            case 20:
                tag = "ReleaseMem_UI";
                severity = 0;
                break;
            case 40:
                tag = "ReleaseMem_Max";
                severity = 3;
                break;
            case 60:
                tag = "ReleaseMem_Max";
                severity = 2;
                break;
            case 80:
                tag = "ReleaseMem_Max";
                severity = 1;
                break;
            default:
                tag = "ReleaseMem_NCD";
                severity = 0;
                break;
        }
        StringUtils.log(tag, "" + severity);
        super.onTrimMemory(level);
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        StringUtils.log("IMS", "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Clears bit 1 and marks the views for set-up again on the next onStartInputView.
     */
    @Override
    public final void onUnbindInput() {
        updateImeState(imeState & ~1);
        AppGlobals.isReady = false;
        StringUtils.log("IMS", "onUnbindInput");
    }

    @Override
    public final void onUpdateCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) {
        StringUtils.log("IMS", "onUpdateCursorAnchorInfo");
        super.onUpdateCursorAnchorInfo(cursorAnchorInfo);
    }

    /**
     * Keeps composingBuffer in step when the editor removes part of the composing text. This
     * applies with a caret, a non-empty buffer whose length differs from the reported span, and
     * both selection ends moving back. Example: "hello" composed at 10-15, with the span now 10-13
     * and the caret at 13, gives removed 2 and remaining 3. If the text before the cursor ends
     * with "hel", the buffer is trimmed; otherwise composing is dropped.
     */
    @Override
    public final void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        InputConnection connection = inputConnection;
        TintHelper composing = this.composingBuffer;
        int length = ((StringBuffer) composing.textBuffer).length();
        if (length > 0 && length != candidatesEnd - candidatesStart && selectionMode == 1
                && oldSelStart > newSelStart && oldSelEnd > newSelEnd && connection != null) {
            int removed;
            if (candidatesStart <= 0 && candidatesEnd <= 0 && composingEnd > composingStart && composingStart >= 0) {
                removed = composingEnd - composingStart;
            } else if (candidatesStart == composingStart && candidatesEnd < composingEnd) {
                removed = composingEnd - candidatesEnd;
            } else {
                removed = -1;
            }
            int remaining = length - removed;
            if (removed > 0 && oldSelStart - removed == newSelStart && oldSelEnd - removed == newSelEnd && remaining >= 0) {
                if (remaining == 0) {
                    resetComposing();
                    requestCandidateUpdate(false, true);
                } else {
                    CharSequence textBeforeCursor = connection.getTextBeforeCursor(length, 0);
                    if (!(textBeforeCursor == null ? "" : "" + textBeforeCursor).endsWith(composing.getCasedText(0).substring(0, remaining))) {
                        resetComposing();
                        connection.commitText("", 0);
                        clearComposing(true);
                    } else {
                        ((StringBuffer) composing.textBuffer).delete(remaining, length);
                        requestCandidateUpdate(false, true);
                    }
                }
            } else {
                resetComposing();
                connection.commitText("", 0);
                clearComposing(true);
            }
        }
        // With state 0, a collapsed caret moving left with no composing span sets -1, and anything
        // else sets 2.
        if (selectionUpdateState == 0) {
            selectionUpdateState = oldSelStart == oldSelEnd && newSelStart == newSelEnd && candidatesEnd == candidatesStart
                    && newSelStart < oldSelStart ? -1 : 2;
        }
        // The new positions are stored before the asynchronous update task and any quick panel
        // refresh are queued.
        this.cursorStart = newSelStart;
        cursorEnd = newSelEnd;
        composingStart = candidatesStart;
        composingEnd = candidatesEnd;
        InputUpdateTask task = new InputUpdateTask(this, connection, oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
        AppGlobals.getExecutor().execute(task);
        if (smartBarShown) {
            AppGlobals.getExecutor().execute(new ServiceTask(this, 0));
        }
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
    }

    /**
     * Clears bit 8, which deactivates input. The rest of the cleanup runs only if this class had
     * marked the window as shown.
     */
    @Override
    public final void onWindowHidden() {
        updateImeState(imeState & ~8);
        StringUtils.log("IMS", "onWindowHidden");
        if ((visibleComponent & 1) == 0) {
            return;
        }
        hideWindowState(false);
        AppGlobals.getExecutor().execute(new ServiceTask(this, 3));
    }

    /**
     * Sets bit 8, which may activate input. If there is no input view and input is inactive, it
     * asks showWindow to hide instead. Otherwise the first show sets bit 1, shows the decor view
     * and stamps the time, then queues two follow-up tasks. After a configuration change on API 30
     * and later, it also posts a focus task one millisecond later.
     */
    @Override
    public final void onWindowShown() {
        updateImeState(imeState | 8);
        StringUtils.log("IMS", "onWindowShown");
        if (inputViewLayout == null && !inputActive) {
            windowHiddenPending = true;
        }
        if (windowHiddenPending) {
            return;
        }
        int visible = this.visibleComponent;
        if ((visible & 1) == 1) {
            return;
        }
        this.visibleComponent = visible | 1;
        StringUtils.log("visibleComponent", "Changed to " + this.visibleComponent + " [6112]");
        setWindowVisibility(0);
        Log.i("visibleComponent", this.visibleComponent + " ~");
        Log.i("onWindowShown", "onWindowShown");
        long shownTime = windowShownTime = System.currentTimeMillis();
        if (configurationChanged) {
            Window window = getWindow().getWindow();
            if (Build.VERSION.SDK_INT >= 30 && window != null) {
                mainHandler.postDelayed(new WindowFocusTask(this, shownTime), 1L);
            }
        }
        AppGlobals.getExecutor().execute(new ServiceTask(this, 2));
        AppGlobals.getExecutor().execute(new ServiceTask(this, 3));
    }

    /**
     * Reports the current keyboard's shift state; false before any keyboard exists.
     */
    public final boolean isShifted() {
        ThemedKeyboard keyboard = currentKeyboard;
        if (keyboard == null) {
            return false;
        }
        return keyboard.isShiftActive();
    }

    /**
     * Queues InputTask mode 1 on the shared executor, with waits on ioExecutor before and after.
     */
    public final void scheduleCommit() {
        ExecutorService executor = ioExecutor;
        AppGlobals.awaitExecutor(executor);
        InputTask task = new InputTask(this, 1);
        AppGlobals.getExecutor().execute(task);
        AppGlobals.awaitExecutor(executor);
    }

    /**
     * True when nothing, or a non-letter, follows the cursor. False without a connection or when
     * the editor returns null.
     */
    public final boolean isAtWordEnd() {
        InputConnection connection = inputConnection;
        if (connection == null) {
            return false;
        }
        CharSequence after = getTextAfterCursor(1);
        if (after == null) {
            return false;
        }
        return after.length() == 0 || !Character.isLetter(after.charAt(0));
    }

    /**
     * Queues a CandidateDisplayTask with the given list, with waits on ioExecutor before and
     * after.
     */
    public final void postCandidates(StringBuffer buffer, CandidateBuffers index, int offset, int flags) {
        ExecutorService executor = ioExecutor;
        AppGlobals.awaitExecutor(executor);
        CandidateDisplayTask task = new CandidateDisplayTask(this, buffer, index, offset, flags);
        AppGlobals.getExecutor().execute(task);
        AppGlobals.awaitExecutor(executor);
    }

    /**
     * Handles Enter. Inside a batch, the pending word is learned and finished and the automatic
     * space removed; composing is cleared after the batch. The editor action type then picks a
     * code: types 2 to 7 give 1 when no action was requested. Otherwise the code is 3, unless bit
     * 0x20000 of the type is set, in which case it stays 2. The result is queued on keyExecutor.
     */
    public final void commitAndSend(boolean actionRequested) {
        if (editorInfo != null && inputConnection != null) {
            hideSuggestionBar();
            BatchEditTracker guard = CangjieInputService.compositionGuard;
            boolean batching = guard.batching;
            if (!batching) {
                guard.begin();
            }
            int action = 2;
            commitPendingWord(2);
            removeAutoSpace();
            if (!batching) {
                guard.end();
            }
            clearComposing(false);
            int type = enterActionType;
            switch (type) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    if (!actionRequested) {
                        action = 1;
                        break;
                    }
                    // fall through
                default:
                    if ((type & 0x20000) != 131072) {
                        action = 3;
                    }
                    break;
            }
            DeferredActionRunnable task = new DeferredActionRunnable(action, 2, this);
            KeyboardTask runnable = new KeyboardTask(8, task);
            keyExecutor.execute(runnable);
        }
    }

    /**
     * Displays a new candidate list. It records the list, applies a learned correction unless the
     * list is marked completed, and treats the list as empty when composing is bypassed. A
     * non-empty list shows the bar if needed and goes to the row together with the pending
     * candidate. An empty one clears the row and the pending text, and hides the bar unless the
     * keep-visible setting is on. candidatesHidden ends up true when nothing reached the row.
     */
    public final void showCandidates(StringBuffer buffer, CandidateBuffers index, int offset, int flags) {
        StringBuffer shownBuffer = this.candidateBuffer;
        boolean hidden = false;
        shownBuffer.setLength(0);
        this.candidateIndex = index;
        this.candidateOffset = offset;
        candidateFlags = flags;
        if (!candidateCompleted) {
            applyLearnedCorrection(buffer);
        }
        if (buffer != null && index != null) {
            ArrayList words = (ArrayList) index.primary;
            if (words != null) {
                words.size();
            }
        }
        CandidateRowState$CandidateRowView row = candidateRow;
        if (row != null) {
            row.expanded = false;
        }
        StringBuffer visible;
        if (isComposingBypassed()) {
            visible = null;
        } else {
            visible = buffer;
        }
        PendingCandidate pending = this.pendingCandidate;
        if (visible != null && visible.length() > 0) {
            if (!candidatesShown) {
                setCandidatesVisible(true);
            }
            if (candidateRow != null) {
                shownBuffer.setLength(0);
                shownBuffer.ensureCapacity(visible.length());
                shownBuffer.append(visible);
                candidateRow.setSuggestions(visible, index, offset, flags, pending.text);
            } else {
                hidden = true;
            }
        } else {
            CandidateRowState$CandidateRowView current = candidateRow;
            if (current != null) {
                current.pendingTouchHighlight = true;
                current.pressedWord = null;
                shownBuffer.setLength(0);
                candidateRow.setSuggestions(null, null, 0, 0, null);
                pending.text = null;
            }
            if (!settings.keepCandidateBarVisible && candidatesShown) {
                setCandidatesVisible(false);
            }
            hidden = true;
        }
        candidatesHidden = hidden;
    }

    /**
     * The picker dialog is dismissed first, with errors ignored, so it does not stay open after
     * the keyboard hides.
     */
    @Override
    public final void requestHideSelf(int flags) {
        StringUtils.log("IMS", "requestHideSelf - " + flags);
        try {
            Dialog dialog = this.pickerDialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable ignored) {}
        super.requestHideSelf(flags);
    }

    /**
     * Looks up dictionary suggestions for code, simplified unless scriptMode is 'T', with a limit
     * of 600. A non-empty result is appended to the candidate list, which gets the prefix "00" if
     * it was empty. The entry length includes that prefix: a 10-character result on an empty list
     * is recorded as 12.
     */
    public final void updateSuggestions(String code) {
        boolean traditional = settings.scriptMode == 'T';
        StringBuilder builder = ((PhraseDictionary) converterSlots.dictionary).suggest(code, !traditional,
                settings.strictMatch, false, false, false, 600);
        ComposingBuffers state = this.candidateState;
        StringBuffer scratch = (StringBuffer) state.scratch;
        scratch.setLength(0);
        scratch.ensureCapacity(builder.length());
        scratch.append(builder);
        int length = ((StringBuffer) state.scratch).length();
        if (length > 0) {
            StringBuffer candidates = (StringBuffer) state.candidates;
            if (candidates.length() == 0) {
                candidates.append("00");
                length += 2;
            }
            candidates.append((StringBuffer) state.scratch);
            ((CandidateBuffers) state.entries).add(code, length);
        }
    }

    /**
     * Symbols keyboard, built once and cached like makeQwertyKeyboard. Unlike that keyboard, it is
     * set unshifted only when it is built.
     */
    public final ThemedKeyboard makeSymbolsKeyboard(int mode, int rowId) {
        if (symbolsKeyboard == null) {
            String layoutName = settings.layoutName;
            int orientation = getResourceConfiguration().orientation;
            StringResources layouts = CangjieInputService.keyboardLayouts;
            int xmlId;
            boolean table;
            if (orientation != 2 || getResourceConfiguration().hardKeyboardHidden != 2 || !settings.hardwareKeyboard) {
                if (layouts.layoutI.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886111;
                    table = true;
                } else if (layouts.layoutJ.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886127;
                    table = true;
                } else if (layouts.layoutK.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886089;
                    table = false;
                } else if (layouts.layoutA.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886151;
                    table = false;
                } else if (layouts.layoutB.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886115;
                    table = true;
                } else if (layouts.layoutC.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886131;
                    table = true;
                } else if (layouts.layoutL.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886149;
                    table = false;
                } else if (layouts.layoutE.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886152;
                    table = false;
                } else if (layouts.layoutM.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886113;
                    table = true;
                } else if (layouts.layoutF.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886116;
                    table = true;
                } else if (layouts.layoutN.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886129;
                    table = true;
                } else if (!layouts.layoutG.equalsIgnoreCase(layoutName)) {
                    xmlId = layouts.layoutD.equalsIgnoreCase(layoutName) ? 2131886093
                            : layouts.layoutO.equalsIgnoreCase(layoutName) ? 2131886091
                            : layouts.layoutH.equalsIgnoreCase(layoutName) ? 2131886094 : 2131886147;
                    table = false;
                } else {
                    xmlId = 2131886132;
                    table = true;
                }
            } else {
                String[] names = {layouts.layoutA, layouts.layoutB, layouts.layoutC, layouts.layoutD,
                        layouts.layoutE, layouts.layoutF, layouts.layoutG, layouts.layoutH};
                xmlId = StringUtils.equalsAnyIgnoreCase(layoutName, names) ? 2131886151 : 2131886147;
                table = false;
            }
            ThemedKeyboard keyboard = new ThemedKeyboard(this, xmlId, rowId, mode, table);
            keyboard.build();
            keyboard.setShifted(false);
            applyKeyboardLabels(keyboard);
            symbolsKeyboard = keyboard;
        }
        return symbolsKeyboard;
    }

    /**
     * Codes below 32, which include digits and arrows, cancel a pending automatic commit before
     * the key is sent.
     */
    @Override
    public final void sendDownUpKeyEvents(int keyEventCode) {
        StringUtils.log("IMS", "sendDownUpKeyEvents");
        if (keyEventCode < 32) {
            autoCommitState = -1;
        }
        super.sendDownUpKeyEvents(keyEventCode);
    }

    /**
     * Candidate view calls are only logged, so the framework's candidates area stays unused.
     */
    @Override
    public final void setCandidatesView(View view) {
        StringUtils.log("IMS", "setCandidatesView");
    }

    @Override
    public final void setCandidatesViewShown(boolean shown) {
        StringUtils.log("IMS", "setCandidatesViewShown");
    }

    @Override
    public final void setInputView(View view) {
        StringUtils.log("IMS", "setInputView | " + view);
        super.setInputView(view);
    }

    /**
     * Theme requests made through this method are ignored.
     */
    @Override
    public final void setTheme(int resid) {}

    /**
     * A zero icon id hides the status icon instead of showing it.
     */
    @Override
    public final void showStatusIcon(int iconResId) {
        StringUtils.log("IMS", "showStatusIcon");
        if (iconResId != 0) {
            super.showStatusIcon(iconResId);
        } else {
            hideStatusIcon();
        }
    }

    /**
     * Shows the window only when the framework has a valid, started connection together with a
     * binding and an editor. Otherwise it marks the state hidden, and also hides the window if it
     * is currently shown (bit 8). Re-entry during the framework's show returns at once, and a hide
     * requested during that show is carried out afterwards.
     */
    @Override
    public final void showWindow(boolean showInput) {
        if (windowShowing) {
            return;
        }
        StringUtils.log("IMS", "showWindow Pre - " + showInput);
        if (!connectionValid) {
            connectionValid = isInputConnectionValid();
        }
        windowHiddenPending = false;
        if (!connectionValid || getCurrentInputConnection() == null || getCurrentInputBinding() == null
                || getCurrentInputEditorInfo() == null || !getCurrentInputStarted()) {
            windowHiddenPending = true;
        }
        boolean pending = windowHiddenPending;
        if (pending && (imeState & 8) == 8) {
            windowHiddenPending = false;
            hideWindowState(true);
            hideWindow();
        } else if (pending) {
            hideWindowState(true);
        } else {
            windowShowing = true;
            StringUtils.log("IMS", "showWindow Main - " + showInput);
            super.showWindow(showInput);
            windowShowing = false;
            if (windowHiddenPending) {
                windowHiddenPending = false;
                hideWindow();
            }
        }
        StringUtils.log("IMS", "showWindow Post - " + showInput);
    }

    /**
     * Shifted symbols keyboard, cached after the first build. Unmatched layout names keep the
     * default resource and the non-table layout, and the keyboard is set shifted when built.
     */
    public final ThemedKeyboard makeSymbolShiftedKeyboard(int mode, int rowId) {
        ThemedKeyboard keyboard = symbolShiftKeyboard;
        if (keyboard == null) {
            Log.i("Qi", "makeSymbolShiftedKeyboard");
            String layoutName = settings.layoutName;
            int orientation = getResourceConfiguration().orientation;
            StringResources layouts = CangjieInputService.keyboardLayouts;
            int xmlId = 2131886148;
            boolean table = false;
            if (orientation != 2 || getResourceConfiguration().hardKeyboardHidden != 2 || !settings.hardwareKeyboard) {
                if (layouts.layoutI.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886112;
                    table = true;
                } else if (layouts.layoutJ.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886128;
                    table = true;
                } else if (layouts.layoutK.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886090;
                } else if (layouts.layoutA.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886154;
                } else if (layouts.layoutB.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886118;
                    table = true;
                } else if (layouts.layoutC.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886134;
                    table = true;
                } else if (layouts.layoutL.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886150;
                } else if (layouts.layoutE.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886153;
                } else if (layouts.layoutM.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886114;
                    table = true;
                } else if (layouts.layoutF.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886117;
                    table = true;
                } else if (layouts.layoutN.equalsIgnoreCase(layoutName)) {
                    xmlId = 2131886130;
                    table = true;
                } else if (!layouts.layoutG.equalsIgnoreCase(layoutName)) {
                    if (layouts.layoutD.equalsIgnoreCase(layoutName)) {
                        xmlId = 2131886096;
                    } else if (layouts.layoutO.equalsIgnoreCase(layoutName)) {
                        xmlId = 2131886092;
                    } else if (layouts.layoutH.equalsIgnoreCase(layoutName)) {
                        xmlId = 2131886095;
                    }
                } else {
                    xmlId = 2131886133;
                    table = true;
                }
            } else {
                String[] names = {layouts.layoutA, layouts.layoutB, layouts.layoutC, layouts.layoutD,
                        layouts.layoutE, layouts.layoutF, layouts.layoutG, layouts.layoutH};
                if (StringUtils.equalsAnyIgnoreCase(layoutName, names)) {
                    xmlId = 2131886154;
                }
            }
            keyboard = new ThemedKeyboard(this, xmlId, rowId, mode, table);
            keyboard.build();
            keyboard.setShifted(true);
            applyKeyboardLabels(keyboard);
            symbolShiftKeyboard = keyboard;
        }
        return keyboard;
    }

    /**
     * Returns the cached configuration, loading it from resources on first use;
     * onConfigurationChanged replaces it.
     */
    public final Configuration getResourceConfiguration() {
        Configuration configuration = currentConfiguration;
        if (configuration == null) {
            configuration = resources.getConfiguration();
            currentConfiguration = configuration;
        }
        return configuration;
    }

    /**
     * Reapplies the shared palette to the candidate block's arrows, toggles and groups, and
     * refreshes the derived text colours. It then reloads the row's preferences and lays out the
     * keyboard again. The candidate block, row and keyboard view must already exist, because all
     * three are used without null checks.
     */
    public final void refreshKeyColors() {
        int index = 0;
        CandidateRowState$CandidateRowView row = candidateRow;
        CandidateBlockState$CandidateBlockView block = this.candidateBlock;
        View keyboard = keyboardView;
        block.updateVisibility();
        block.updateToggleVisibility();
        block.setBackgroundColor(StringUtils.bgColor);
        ImageView[] icons = {block.leftUpAltArrow, block.leftDownAltArrow, block.rightUpAltArrow, block.rightDownAltArrow, block.leftToggleIcon, block.rightToggleIcon};
        for (int i = 0; i < 6; i++) {
            icons[i].setImageResource(StringUtils.iconRes);
        }
        Button[] buttons = {block.leftToggleButton, block.rightToggleButton};
        for (int i = 0; i < 2; i++) {
            buttons[i].setTextColor(StringUtils.textColor);
        }
        block.refreshIcons();
        View[] panels = {block.leftUpGroup, block.leftDownGroup, block.rightUpGroup, block.rightDownGroup, block.leftToggleButton, block.rightToggleButton};
        for (; index < 6; index++) {
            panels[index].setBackgroundResource(StringUtils.keyBackgroundRes);
        }
        Resources res = resources;
        StringUtils.normalTextColor = res.getColor(StringUtils.normalColor, null);
        StringUtils.altTextColor = res.getColor(StringUtils.pressedColor, null);
        StringUtils.accentFill = DrawableWrapper.resolveDrawable(res, StringUtils.accentColor);
        row.loadPreferences(resources);
        row.requestLayout();
        row.postInvalidate();
        keyboard.requestLayout();
    }

    /**
     * Probes the current connection with a private command. Only a true result counts; a missing
     * connection or an exception gives false.
     */
    public final boolean isInputConnectionValid() {
        InputConnection currentInputConnection = getCurrentInputConnection();
        boolean valid = false;
        if (currentInputConnection != null) {
            try {
                if (currentInputConnection.performPrivateCommand("com.lorvovan.android.softKeyboard.CHECK_IC_VALIDITY_0382",
                        null)) {
                    valid = true;
                }
            } catch (Throwable ignored) {}
        }
        return valid;
    }

    /**
     * Records the request, then allows showing only when there is a candidate block and a
     * connection. It refuses editors with no input type when the hide setting is on, and refuses
     * while a selection is active in a multi-line field.
     */
    public final boolean shouldShowCandidates(boolean show) {
        this.candidatesRequested = show ? 1 : 0;
        if (candidateBlock == null) {
            return false;
        }
        if (show) {
            InputConnection connection = inputConnection;
            EditorInfo info = editorInfo;
            if (connection == null || settings.hideCandidatesWithoutInputType && info != null && (info.inputType & 0xffffff) == 0
                    || selectionMode == 0 && isMultilineField()) {
                show = false;
            }
        }
        return show;
    }

    /**
     * Chooses the keyboard mode: 4 for number, phone and date editors. For text editors it gives
     * 12 (Chinese) or 5 for e-mail and web e-mail, 14 or 6 for URIs, 13 or 7 for short messages,
     * and 10 or 1 for everything else. Chinese applies only when it is enabled and composing is
     * not bypassed.
     */
    public final int getKeyboardModeForEditor(EditorInfo info) {
        int variation = info.inputType & 0xff0;
        boolean chinese = chineseEnabled;
        if (isComposingBypassed()) {
            chinese = false;
        }
        int inputClass = info.inputType & 0xf;
        int mode = 4;
        if (inputClass != 2 && inputClass != 3 && inputClass != 4) {
            mode = 12;
            if (variation != 32) {
                if (variation == 16) {
                    return chinese ? 14 : 6;
                }
                if (variation == 64) {
                    return chinese ? 13 : 7;
                }
                if (variation == 128) {
                    if (!chinese) {
                        return 1;
                    }
                    return 10;
                }
                if (variation != 208) {
                    if (!chinese) {
                        return 1;
                    }
                    return 10;
                }
                if (chinese) {
                    return mode;
                }
            } else if (chinese) {
                return mode;
            }
            mode = 5;
        }
        return mode;
    }

    /**
     * Loads the picker data on the shared executor through a CallbackFutureTask.
     */
    public final void showCustomInputMethodPicker() {
        StringUtils.log("IMS", "showCustomInputMethodPicker");
        CandidateRowState$CandidateRowView row = candidateRow;
        CallbackFutureTask task = new CallbackFutureTask(this, new AppInfoLoader(this, row, 0), 1);
        AppGlobals.getExecutor().execute(task);
    }

    /**
     * Appends learned words related to code to the candidate buffers and returns the new candidate
     * length. Without all, it fetches one row more than maxCandidateCount to detect overflow: with
     * a maximum of 5, six rows give five words plus "+" and a footer entry. Each word gets a
     * length count unless it is a single character after the first row. At most 4370 rows are
     * read, and on any error the buffers are emptied.
     */
    public final int loadDictionaryCandidates(String code, boolean all) {
        int maxCount = settings.maxCandidateCount;
        String limit;
        if (all) {
            limit = "40";
        } else {
            limit = String.valueOf(maxCount + 1);
        }
        CandidateHistoryStore dictionary = this.dictionaryDb;
        Cursor cursor;
        if (code != null && limit != null && dictionary != null) {
            boolean lookupMode = settings.sortBySelect;
            cursor = CandidateHistoryStore.queryRelatedWords(dictionary.db, code, limit, lookupMode);
        } else {
            cursor = null;
        }
        ComposingBuffers state = this.candidateState;
        if (cursor != null) {
            StringBuilder builder = new StringBuilder();
            int found = 0;
            try {
                cursor.moveToFirst();
                int remaining = 4370;
                int count = 0;
                while (!cursor.isAfterLast()) {
                    int next = remaining - 1;
                    if (remaining < 1) {
                        Log.i("waa", "9");
                        break;
                    }
                    String string = cursor.getString(0);
                    if (string != null) {
                        int length = string.length();
                        if (cursor.isFirst() || length != 1) {
                            builder.append(PendingCandidate.countFormat.format(length));
                        }
                        builder.append(string);
                        count++;
                    }
                    if (!all && count >= maxCount) {
                        break;
                    }
                    cursor.moveToNext();
                    remaining = next;
                }
                found = count;
            } catch (Throwable e) {
                ((StringBuffer) state.candidates).setLength(0);
                ((StringBuffer) state.dictionaryResults).setLength(0);
                ((StringBuffer) state.scratch).setLength(0);
            } finally {
                cursor.close();
            }
            if (found > 0) {
                ((StringBuffer) state.dictionaryResults).append(builder);
                StringBuffer candidates = ((StringBuffer) state.candidates).append(builder);
                ((CandidateBuffers) state.entries).add(code, builder.length());
                if (!all && cursor.getCount() > maxCount) {
                    candidates.append("+");
                    ((CandidateBuffers) state.entries).add(CangjieInputService.keyboardLayouts.labelFooter, 1);
                }
            }
        }
        return ((StringBuffer) state.candidates).length();
    }

    /**
     * Finishes composing, then requests predictions for next words and related phrases, each only
     * when the settings have it both enabled and shown.
     */
    public final void updatePredictions() {
        if (inputConnection == null) {
            return;
        }
        StringUtils.increment(activityCounter);
        if (!composingBuffer.isEmpty()) {
            finishComposing();
        }
        requestPredictions(settings.nextWordPredictionEnabled && settings.nextWordPredictionShown,
                settings.relatedPhrasesEnabled && settings.relatedPhrasesShown, false);
    }

    /**
     * Queues a type-2 CandidateRequest for the dispatcher.
     */
    public final void requestPredictions(boolean predictNext, boolean predictRelated, boolean forceUpdate) {
        CandidateRequest request = new CandidateRequest();
        request.type = 2;
        request.predictNext = predictNext;
        request.predictRelated = predictRelated;
        request.forceUpdate = forceUpdate;
        StringUtils.increment(activityCounter);
        CandidateBuffers dispatcher = this.candidateExecutor;
        TaskRunnable task = new TaskRunnable(dispatcher, request, 0);
        AppGlobals.getExecutor().execute(task);
    }

    public final void scheduleLearning() {
        // Runs at once: the callers finish or reset the composing text right after this call.
        new ServiceTask(this, 5).run();
    }

    /**
     * Flags 289 are SPAN_EXCLUSIVE_EXCLUSIVE (33) plus SPAN_COMPOSING (256), so the editor treats
     * the spans as part of the composing text. For "hello" with three typed characters, 0-5 is
     * underlined and 3-5 is highlighted.
     */
    public final SpannableStringBuilder buildComposingSpan(String text, int typedLength) {
        int length = text.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (length > 0) {
            builder.setSpan(new UnderlineSpan(), 0, length, 289);
            // The predicted tail beyond the typed part is highlighted
            if (typedLength < length) {
                builder.setSpan(new BackgroundColorSpan(highlightColor), typedLength, length, 289);
            }
        }
        return builder;
    }

    /**
     * Turns a hardware key into text. Alt selects the alt character; shift, or the altPending
     * rule, selects the shifted one; the modifier used is then consumed. In text editors, letters
     * and digits are composed, or committed with a refresh when masked. Other characters finish
     * composing first if active; space, newline and tab are then committed and the rest composed,
     * with a refresh. Example: "," while composing gives 8 | 2 | 16 = 26. Returns false without a
     * character or a connection.
     */
    public final boolean handleHardwareKey(KeyEvent event) {
        int unicodeChar = event.getUnicodeChar();
        int action = 0;
        if (unicodeChar != 0 && inputConnection != null) {
            MetaKeyState modifiers = this.modifierState;
            if (modifiers.isActive(1)) {
                unicodeChar = event.getUnicodeChar(2);
                modifiers.consume(1);
            } else if (!modifiers.isActive(0)) {
                if (altPending) {
                    if (StringUtils.isLatinLetter(unicodeChar)) {
                        unicodeChar = event.getUnicodeChar(1);
                    }
                    modifiers.consume(0);
                }
            } else {
                unicodeChar = event.getUnicodeChar(1);
                modifiers.consume(0);
            }
            // Bits: 1 commit directly, 2 compose, 8 finish composing first, 16 refresh candidates
            int inputClass = editorInfo.inputType & 0xf;
            int flags;
            if (inputClass != 2 && inputClass != 3 && inputClass != 4) {
                boolean masked = (editorFlags & 1) == 1;
                if (StringUtils.isLatinLetter(unicodeChar) || Character.isDigit(unicodeChar)) {
                    if (masked) {
                        flags = 17;
                    } else {
                        flags = 2;
                    }
                } else if (!masked) {
                    if (!composingBuffer.isEmpty()) {
                        action = 8;
                    }
                    flags = (unicodeChar != 32 && unicodeChar != 10 && unicodeChar != 9 ? action | 2 : action | 1) | 0x10;
                } else {
                    flags = 1;
                }
            } else {
                flags = 1;
            }
            if ((flags & 8) == 8) {
                finishComposing();
            }
            if ((flags & 1) == 1) {
                commitKeyCode(unicodeChar);
            } else if ((flags & 2) == 2) {
                handleCharacter(unicodeChar);
            }
            if ((flags & 0x10) == 16) {
                refreshCandidates();
            }
            return true;
        }
        return false;
    }

    /**
     * Called by onStartInputView when the large-dictionary preference has changed.
     */
    public abstract void onKeyboardReset();

    /**
     * Called while AppGlobals.isReady is false, from onCreateInputView and onStartInputView.
     */
    public abstract void initializeViews();

    /**
     * Supplies keyboards for the modes setKeyboardMode does not build itself, such as 10, 12, 13
     * and 14.
     */
    public abstract ThemedKeyboard makeKeyboardForMode(int mode, int rowId);
}
