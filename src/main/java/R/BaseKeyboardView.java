/*
 * Renders a soft keyboard into an offscreen bitmap and turns raw touch streams into key presses,
 * repeats, long presses and directional swipes. onTouchEvent keeps a PointerState for each pointer
 * id and expires older fingers when a new one lands. It replays each pointer as a synthetic
 * single-pointer event through processPointer, which hit-tests with findNearestKey and reports
 * keys through triggerKey, updateCurrentKey and scheduleKeyPress as tasks on shared executors.
 * Timed behaviour runs as messages 1, 3 and 4 on activeHandler. Drawing state is guarded by
 * drawLock and touch state by the service's inputLock; setKeyboard must run before touches, since
 * hit-testing reads keys and keyboard directly.
 */
package R;

import handler.KeyboardHandler;

import support.PointerComparator;

import app.keyboard.dispatch.DeferredActionRunnable;

import app.ime.CangjieInputService;
import app.ime.CandidateDrawable;
import app.ime.AppGlobals;
import app.ime.KeyboardSettings;
import app.ime.ThemedKeyboard;
import app.ime.KeyboardCaches;
import app.ime.ActionListener;
import app.ime.KeyLetters;

import app.keyboard.task.AttrIds;

import util.StringUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.PopupWindow;

import com.lorvovan.android.softKeyboard.cangjieKeyboard.CangjieKeyboardView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseKeyboardView extends View implements View.OnClickListener {
    /**
     * Scaled system touch slop in pixels; processPointer compares squared movement against its
     * square, so a finger must travel farther than this before a move restarts the repeat or
     * long-press timers.
     */
    public final int touchSlop;
    /**
     * Set in the constructor to 500 times the density, e.g. 1375 at a density of 2.75.
     */
    public final int holdThreshold;
    public int shadowColor;
    public int labelTextSize;
    public int largeLabelTextSize;
    public float shadowRadius;
    /**
     * Distance slots kept parallel to the nearbyKeyCodes array passed to findNearestKey: 0 marks a
     * code written for a key that contains the touch, Integer.MAX_VALUE an empty slot. Its length
     * of 12 matches the code array that triggerKey allocates.
     */
    public final int[] keyDistanceBuffer;
    public final boolean useWideKeys;
    public final AccessibilityManager accessibilityManager;
    /**
     * Counts how often scheduleKeyPress has queued a delayed release for each key index, including
     * -1 and noKeyIndex when those are passed.
     */
    public final HashMap<Integer, Integer> keyPressCounts;

    public KeyboardLayout keyboard;
    public InputTarget actionListener;

    public static final int[] repeatKeyCodes = {-5};
    public final Paint paint;
    public final Rect keyPadding;
    public final PopupWindow previewPopup;
    public final PopupWindow keyboardPopup;
    public final Typeface boldTypeface;
    public final Typeface normalTypeface;
    public KeyboardHandler activeHandler;
    public final Rect dirtyRect;

    /**
     * Key that invalidateKey asked drawKeys to repaint; drawKeys uses it to narrow a clipped pass
     * to that one key and clears it afterwards.
     */
    public Key activeKey;

    public Bitmap drawBuffer;
    public Canvas bufferCanvas;
    public final Rect tempClipRect;

    // Touch tracking state
    public final FloatPoint lastTouchPoint;
    /**
     * On an up that lands on a different key, holds the time spent on the key first pressed; it is
     * compared with accumulatedHoldTime to decide whether the release snaps back.
     */
    public long repeatStartTime;
    /**
     * Squared proximity radius computed by setKeyboard from the average key size; findNearestKey
     * seeds its closest distance one above it.
     */
    public int keyProximityLimit;

    /**
     * Set when the buffer must be repainted; onDraw redraws the keys while it is set, and drawKeys
     * clears it.
     */
    public boolean needsRedraw;
    /**
     * Gathers the screen area of keys repainted by invalidateKey; onDraw empties it each frame.
     */
    public final Rect invalidRect;

    public Drawable keyBackground;

    /**
     * Added to the touch y whenever y is at least -verticalCorrection, shifting touches by a
     * themed offset before hit-testing.
     */
    public int verticalCorrection;

    /**
     * Array snapshot of the layout's keys taken in setKeyboard; every key index used by the touch
     * paths points into it.
     */
    public Key[] keys;

    public static final int keyRepeatDelay = ViewConfiguration.getKeyRepeatDelay();
    public static final int keyRepeatTimeout = ViewConfiguration.getKeyRepeatTimeout();
    public static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    /**
     * Supplies the speeds used for swipe votes; it is reset on each fresh, unforced down.
     */
    public final VelocityTracker velocityTracker;
    /**
     * Minimum travel in pixels for a swipe, 28 per unit of density, e.g. 77 at 2.75. It is static,
     * so the most recently constructed view sets it for all instances.
     */
    public static int swipeMinDistance;
    /**
     * Minimum speed for a swipe vote, 70 per unit of density, e.g. 192 at 2.75; twice this value
     * counts as a fast swipe.
     */
    public static int swipeMinVelocity;
    /**
     * Key currently shown as highlighted, or -1; updateCurrentKey swaps it and queues a
     * KeyStateTask for the old and new keys.
     */
    public int currentKey = -1;

    /**
     * Key whose codes are being cycled by quick repeated taps, or -1; triggerKey sets it together
     * with lastPressTime.
     */
    public int repeatCandidate;
    /**
     * Position in the cycling key's codes; -1 means the 800 ms window has passed, and triggerKey
     * then restarts from 0 as a fresh press.
     */
    public int repeatCycleIndex;
    public long lastPressTime;
    public boolean repeatCycling;

    /**
     * Set after a long press is handled, on a cancel, or when a layout is installed. While it is
     * set, moves and ups are ignored until the next down or cancel, so the finger's release does
     * not also type the key.
     */
    public boolean actionCompleted;

    /**
     * Position of the last down, reused as the release point when an up snaps back to the
     * previously pressed key.
     */
    public int lastX;
    public int lastY;
    /**
     * Key the current finger went down on; moves never change it, but an up may.
     */
    public int pressedKey = -1;

    public int downX;
    public int downY;
    /**
     * Key pressed before an up moved to another key, or -1; the snap-back rule may return the
     * release to it.
     */
    public int previousKey;
    /**
     * Key under the finger at the last down.
     */
    public int initialKey = -1;
    /**
     * Modifier key whose press fired on down and scheduled auto-repeat message 3; -1 when there is
     * none.
     */
    public int repeatKey = -1;

    /**
     * Time of the previous event for this finger, used to add up how long the finger rested on
     * pressedKey.
     */
    public long lastEventTime;
    public long accumulatedHoldTime;
    /**
     * Passed to hapticOnShift when a repeating key is released or cancelled, and cleared whenever
     * the key timers are cancelled.
     */
    public boolean hapticPending = false;
    /**
     * True while processPointer replays the synthetic up of an expired pointer.
     */
    public boolean fromSecondaryPointer;
    /**
     * Out-value between onTouchEvent and processPointer: it is reset to noKeyIndex before each
     * replay and set by a down that hits a key, so the caller learns which key the new pointer
     * pressed.
     */
    public int pendingKey;
    /**
     * Key held by the most recent pointer down; only the continuing pointer whose keyIndex matches
     * it receives the real move events.
     */
    public int previousPointerKey;
    /**
     * Orders the expired pointers before their synthetic ups are replayed.
     */
    public static final PointerComparator pointerComparator = new PointerComparator(2);

    public int keyTextColor;
    /**
     * Sentinel for "no key chosen yet", kept distinct from -1, which findNearestKey returns for a
     * touch that hits no key.
     */
    public static final int noKeyIndex = -752;
    /**
     * Guards the draw buffer, the dirty rectangles and layout scaling. It is reentrant, so onDraw
     * can call createDrawBuffer and drawKeys, which lock it again.
     */
    public final ReentrantLock drawLock;

    public GestureDetector gestureDetector;

    /**
     * Read at the start of triggerKey and updateCurrentKey and handed to the tasks they queue;
     * StringUtils.invalidateGeneration is applied to it on layout and visibility changes.
     */
    public final AtomicInteger generation;
    /**
     * Set by setShifted when the shift state actually changes, and cleared at the start of onDraw.
     */
    public final AtomicBoolean needsInvalidate2;
    /**
     * Keys waiting to be unpressed, released and announced by releasePendingKeys.
     */
    public final HashSet<Key> pendingReleaseKeys;
    /**
     * Single-thread scheduler for the 8 ms delayed releases; it is shut down on detach and
     * replaced on the next attach.
     */
    public ScheduledExecutorService repeatScheduler;
    /**
     * Tracking state for each pointer id, used by onTouchEvent. Entries move from state 1 (active)
     * to state 2 (expired) and are removed when their pointer lifts.
     */
    public final HashMap<Integer, PointerState> activePointers;
    /**
     * onTouchEvent waits on this executor before it handles each event.
     */
    public final ExecutorService touchExecutor;

    /**
     * Starting density, overwritten with AppGlobals.density by each constructor.
     */
    public static float displayDensity = 2.75F;

    /**
     * Builds the view while holding drawLock: it reads the style attributes, prepares paints,
     * typefaces and popups, and derives density-based swipe thresholds.
     */
    public BaseKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs, com.lorvovan.android.R.attr.keyboardViewStyle, 2131755239);
        drawLock = new ReentrantLock();
        lastTouchPoint = new FloatPoint();
        tempClipRect = new Rect(0, 0, 0, 0);
        velocityTracker = new VelocityTracker();
        keyDistanceBuffer = new int[12];
        dirtyRect = new Rect();
        keyPressCounts = new HashMap<>();
        previousPointerKey = pendingKey = noKeyIndex;
        generation = new AtomicInteger(0);
        needsInvalidate2 = new AtomicBoolean(false);
        invalidRect = new Rect();
        pendingReleaseKeys = new HashSet<>();
        repeatScheduler = Executors.newSingleThreadScheduledExecutor();
        activePointers = new HashMap<>();
        touchExecutor = AppGlobals.getService().ioExecutor;
        drawLock.lock();
        try {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            drawBuffer = null;
            bufferCanvas = null;
            KeyboardCaches.drawableSetCache.clear();
            ViewConfiguration vc = ViewConfiguration.get(context);
            touchSlop = vc.getScaledTouchSlop();
            TypedArray a = null;
            Drawable keyBg = null;
            try {
                // Only attributes the style actually defines are visited, and the index decides
                // which field each one fills; an attribute that is absent leaves its field at
                // zero.
                a = context.obtainStyledAttributes(attrs, AttrIds.keyboardViewAttrs, com.lorvovan.android.R.attr.keyboardViewStyle, 2131755239);
                int count = a.getIndexCount();
                for (int i = 0; i < count; i++) {
                    int idx = a.getIndex(i);
                    switch (idx) {
                        case 0:
                            keyBg = a.getDrawable(idx);
                            break;
                        case 4:
                            keyTextColor = a.getColor(idx, 0xFF000000);
                            break;
                        case 5:
                            labelTextSize = a.getDimensionPixelSize(idx, 18);
                            break;
                        case 7:
                            largeLabelTextSize = a.getDimensionPixelSize(idx, 14);
                            break;
                        case 8:
                            a.getResourceId(idx, 0);
                            break;
                        case 9:
                            shadowColor = a.getColor(idx, 0);
                            break;
                        case 10:
                            shadowRadius = a.getFloat(idx, 0.0f);
                            break;
                        case 11:
                            verticalCorrection = a.getDimensionPixelOffset(idx, 0);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Throwable t) {
                // attributes that could not be read keep their defaults
            }
            // The array is recycled after the loop, even when reading stopped on an exception.
            if (a != null) {
                a.recycle();
            }
            previewPopup = new PopupWindow(context);
            keyboardPopup = new PopupWindow(context);
            keyboardPopup.setBackgroundDrawable(null);
            boldTypeface = Typeface.create("sans-serif", Typeface.BOLD);
            normalTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(false);
            paint.setTextSize((float) labelTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAlpha(255);
            keyPadding = new Rect(0, 0, 0, 0);
            // setKeyBackground also copies the drawable's padding into keyPadding, which centres
            // labels and icons.
            if (keyBg != null) {
                setKeyBackground(keyBg);
            }
            float density = AppGlobals.density;
            Log.i("DensityValue", density + "");
            // Every instance writes the static density and swipe thresholds; for example, a
            // density of 2.75 gives a 77 px minimum swipe distance and a minimum swipe velocity of
            // 192.
            displayDensity = density;
            holdThreshold = (int) (500.0f * density);
            swipeMinDistance = (int) (density * 28.0f);
            swipeMinVelocity = (int) (70.0f * density);
            useWideKeys = getResources().getBoolean(2131034116);
            // If the lookup fails, accessibilityManager stays null, which announceKey and
            // onHoverEvent treat as accessibility being off.
            AccessibilityManager am = null;
            try {
                am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            } catch (Throwable t) {
                am = null;
            }
            accessibilityManager = am;
            // Starts with no tap-cycling key and no previous press time.
            repeatCandidate = -1;
            repeatCycleIndex = 0;
            lastPressTime = -1L;
            repeatCycling = false;
            setLayerType(LAYER_TYPE_HARDWARE, null);
        } finally {
            drawLock.unlock();
        }
    }

    // Sends the long-press alternate of the pressed key, depending on the active layout.
    public static void handleLongPress(BaseKeyboardView keyboardView) {
        // Returns without marking the action done when there are no keys or the index is out of
        // range, so the release still types normally.
        Key[] allKeys = keyboardView.keys;
        if (allKeys == null) {
            return;
        }
        int index = keyboardView.pressedKey;
        if (index < 0 || index >= allKeys.length) {
            return;
        }
        Key key = allKeys[index];
        // Casts to CangjieKeyboardView and ThemedKeyboard, so this works only for those
        // subclasses.
        CangjieKeyboardView view = (CangjieKeyboardView) keyboardView;
        CangjieInputService service = AppGlobals.getService();
        KeyboardSettings settings = service.settings;
        ThemedKeyboard keyboard = (ThemedKeyboard) view.getKeyboard();
        int layoutId = keyboard.layoutId;
        // The listener is looked up once and cached on the view.
        if (view.inputListener == null) {
            view.inputListener = (ActionListener) view.getOnKeyboardActionListener();
        }
        int code = key.codes[0];
        Log.i("KK", "" + code);
        // Enter, -2 and -1 hand their long press to a deferred action. -3 opens the quick panel, as
        // an upward swipe on it does.
        if (code == 10 && CangjieInputService.enterLongPressCommit) {
            AppGlobals.getExecutor().execute(new DeferredActionRunnable(-121, 4, view));
        } else {
            // Code 32 returns before actionCompleted is set, so its release is still delivered.
            if (code == 32) {
                return;
            }
            // Starts at -2, so a table case that leaves it unchanged still fails the altCode < 0
            // check below.
            int altCode = -2;
            if (code == -2) {
                AppGlobals.getExecutor().execute(new DeferredActionRunnable(-100, 4, view));
            } else if (code == -3) {
                settings.performHapticTick(service.candidateBlock);
                ((CangjieInputService) view.inputListener).onModeKeyLongPress();
            } else if (code != -1) {
                // Layouts in this first set map the key through the fixed table in the else
                // branch. The second set handles letters and digits, and every other layout offers
                // only digit alternates.
                if (layoutId != 2131886123 && layoutId != 2131886127 && layoutId != 2131886128 && layoutId != 2131886119
                        && layoutId != 2131886125 && layoutId != 2131886131 && layoutId != 2131886134 && layoutId != 2131886121
                        && layoutId != 2131886124 && layoutId != 2131886126 && layoutId != 2131886129 && layoutId != 2131886130
                        && layoutId != 2131886132 && layoutId != 2131886133 && layoutId != 2131886120 && layoutId != 2131886122) {
                    if (layoutId != 2131886137 && layoutId != 2131886097 && layoutId != 2131886081 && layoutId != 2131886085
                            && layoutId != 2131886139 && layoutId != 2131886099 && layoutId != 2131886138 && layoutId != 2131886140
                            && layoutId != 2131886087 && layoutId != 2131886086 && layoutId != 2131886088 && layoutId != 2131886098
                            && layoutId != 2131886100 && layoutId != 2131886083 && layoutId != 2131886082 && layoutId != 2131886084) {
                        // On the remaining layouts, two further ids and any non-digit code give no
                        // alternate. A digit goes to handleDigitLongPress, and a false result also
                        // returns early, leaving the release to type the key.
                        String[] digitMappings = settings.digitMappings;
                        if (layoutId == 2131886135 || layoutId == 2131886136 || code < 48 || code > 57
                                || !view.handleDigitLongPress(code, digitMappings)) {
                            return;
                        }
                    } else if (code <= 122 && code >= 97) {
                        settings.performHapticTick(service.candidateBlock);
                        boolean shifted = ((CangjieInputService) view.inputListener).isShifted();
                        ActionListener listener = view.inputListener;
                        if (shifted) {
                            ((CangjieInputService) listener).sendKeyChar(code, true);
                        } else {
                            int upperCase = Character.toUpperCase(code);
                            ((CangjieInputService) listener).sendKeyChar(upperCase, false);
                        }
                    } else {
                        // Non-letters on these layouts follow the digit rule used elsewhere, but
                        // also tick haptics after a digit alternate succeeds.
                        String[] digitMappings = settings.digitMappings;
                        if (code < 48 || code > 57 || !view.handleDigitLongPress(code, digitMappings)) {
                            return;
                        }
                        settings.performHapticTick(service.candidateBlock);
                    }
                } else {
                    // Table keyed by the first code; some entries depend on modeId or layoutId.
                    // For example, 46 gives 47 in two modes, 95 in two others and 44 otherwise.
                    int modeId = keyboard.modeId;
                    switch (code) {
                        case -104:
                            altCode = -104;
                            break;
                        case -101:
                            altCode = 95;
                            break;
                        case 9:
                            altCode = 9;
                            break;
                        case 32:
                            altCode = 32;
                            break;
                        case 33:
                            altCode = 34;
                            break;
                        case 36:
                            altCode = 37;
                            break;
                        case 38:
                            altCode = 42;
                            break;
                        case 39:
                            altCode = 58;
                            break;
                        case 40:
                            altCode = 41;
                            break;
                        case 44:
                            altCode = 63;
                            break;
                        case 45:
                            altCode = 43;
                            break;
                        case 46:
                            if (2131296550 != modeId && 2131296551 != modeId) {
                                if (2131296544 != modeId && 2131296545 != modeId) {
                                    altCode = 44;
                                    break;
                                }
                                altCode = 95;
                                break;
                            }
                            // falls through
                        case 59:
                            altCode = 47;
                            break;
                        case 49:
                            altCode = 50;
                            break;
                        case 51:
                            altCode = 52;
                            break;
                        case 53:
                            altCode = 54;
                            break;
                        case 55:
                            altCode = 56;
                            break;
                        case 57:
                            altCode = 48;
                            break;
                        case 60:
                            altCode = 62;
                            break;
                        case 64:
                            // 64 keeps 64 in two modes and becomes 35 in all others.
                            altCode = 2131296544 != modeId && 2131296545 != modeId ? 35 : 64;
                            break;
                        case 91:
                            altCode = 93;
                            break;
                        case 95:
                            // In the four listed modes altCode stays at -2, so the check below
                            // returns without sending anything.
                            if (2131296544 != modeId && 2131296545 != modeId && 2131296550 != modeId && 2131296551 != modeId) {
                                altCode = 61;
                            }
                            break;
                        case 97:
                        case 100:
                        case 101:
                        case 103:
                        case 106:
                        case 108:
                        case 110:
                        case 111:
                        case 113:
                        case 116:
                        case 117:
                        case 118:
                        case 120:
                            // These letters take their alternate from KeyLetters.pairedLetters,
                            // indexed from 97; for example, 100 reads slot 3.
                            altCode = KeyLetters.pairedLetters[code - 97];
                            break;
                        case 123:
                            altCode = 125;
                            break;
                        case 124:
                            altCode = 8226;
                            break;
                        case 126:
                            // Two layouts fall through to 92; all others get 96.
                            if (layoutId != 2131886131 && layoutId != 2131886132) {
                                altCode = 96;
                                break;
                            }
                            // falls through
                        case 169:
                        case 182:
                            altCode = 92;
                            break;
                        case 162:
                            altCode = 8364;
                            break;
                        case 174:
                            altCode = 169;
                            break;
                        case 176:
                            altCode = 94;
                            break;
                        case 247:
                            altCode = 215;
                            break;
                        case 8482:
                        case 12353:
                            altCode = 12549;
                            break;
                        case 8730:
                            altCode = 928;
                            break;
                        case 28207:
                            altCode = 165;
                            break;
                        case 28526:
                            altCode = 28779;
                            break;
                        default:
                            // Any code not listed gets -1 and therefore no alternate.
                            altCode = -1;
                            break;
                    }
                    if (altCode < 0) {
                        return;
                    }
                    ((CangjieInputService) view.inputListener).sendKeyChar(altCode, false);
                }
            } else {
                // Code -1 hands its long press to a deferred action with -103.
                AppGlobals.getExecutor().execute(new DeferredActionRunnable(-103, 4, view));
            }
        }
        // Marks the gesture as done so the later up does not also type the key, and removes the
        // highlight.
        keyboardView.actionCompleted = true;
        keyboardView.updateCurrentKey(-1);
    }

    /**
     * Called on each down to decide whether a tap continues cycling through a multi-code key. For
     * example, a key with three codes last tapped 500 ms ago at position 1 moves to 2, and the
     * next quick tap wraps to 0. A tap after more than 800 ms, or on another key, sets -1, which
     * triggerKey reads as a fresh press. For single-code keys, a late tap or a different key
     * clears all cycle state.
     */
    public final void updateRepeatCycle(int keyIndex, long time) {
        if (keyIndex == -1) return;
        Key key = keys[keyIndex];
        int codeCount = key.codes.length;
        if (codeCount > 1) {
            repeatCycling = true;
            if (time < lastPressTime + 800L && keyIndex == repeatCandidate) {
                repeatCycleIndex = (repeatCycleIndex + 1) % codeCount;
            } else {
                repeatCycleIndex = -1;
            }
        } else {
            if (time > lastPressTime + 800L || keyIndex != repeatCandidate) {
                repeatCandidate = -1;
                repeatCycleIndex = 0;
                lastPressTime = -1L;
                repeatCycling = false;
            }
        }
    }

    /**
     * Drops the offscreen buffer so the next onDraw rebuilds it, then hides both popups and
     * cancels the pending key timers; it does nothing when no buffer exists.
     */
    public final void closeKeyboard() {
        drawLock.lock();
        try {
            if (drawBuffer != null) {
                drawBuffer = null;
                bufferCanvas = null;
                if (previewPopup.isShowing()) {
                    previewPopup.dismiss();
                }
                hapticPending = false;
                cancelKeyMessages();
                dismissPreview();
            }
        } finally {
            drawLock.unlock();
        }
    }

    /**
     * Sizes the bitmap to at least 1x1, because Bitmap.createBitmap rejects zero dimensions, then
     * marks the whole view dirty so drawKeys repaints every key.
     */
    public final void createDrawBuffer() {
        Rect damage = dirtyRect;
        drawLock.lock();
        try {
            drawBuffer = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(drawBuffer);
            damage.setEmpty();
            invalidRect.setEmpty();
            // Clearing activeKey forces a full pass instead of a single-key repaint.
            activeKey = null;
            damage.union(0, 0, getWidth(), getHeight());
            needsRedraw = true;
        } finally {
            drawLock.unlock();
        }
    }

    @Override
    public final void dispatchVisibilityChanged(View view, int visibility) {
        Log.i("dispatchVisChanged", "KeyboardView");
        super.dispatchVisibilityChanged(view, visibility);
        closeKeyboard();
    }

    @Override
    public final void dispatchWindowVisibilityChanged(int visibility) {
        super.dispatchWindowVisibilityChanged(visibility);
        StringUtils.invalidateGeneration(generation);
    }

    /**
     * Reports a press of keys[keyIndex]. A key with a hintLabel sends that text through InputTask
     * and returns false; any other key sends one code through KeyEventTask and returns true. While
     * cycling, the code comes from repeatCycleIndex, and repeatFlag is true only when a cycle
     * continues; -1 restarts at 0 with repeatFlag false. An index of -1 or beyond keys does
     * nothing.
     */
    public final boolean triggerKey(int keyIndex, int x, int y, long time, int eventType) {
        int gen = generation.get();
        boolean handled = false;
        if (keyIndex != -1 && keyIndex < keys.length) {
            Key key = keys[keyIndex];
            CharSequence textOutput = key.hintLabel;
            int[] codes;
            boolean repeatFlag;
            int code;
            int action;
            if (textOutput != null) {
                codes = null;
                repeatFlag = false;
                code = 0;
                action = 1;
            } else {
                codes = new int[12];
                Arrays.fill(codes, -1);
                // The 12 slots start at -1, and findNearestKey writes the codes of the key under
                // (x, y) at the front.
                findNearestKey(x, y, codes);
                if (repeatCycling) {
                    if (repeatCycleIndex != -1) {
                        handled = true;
                    } else {
                        repeatCycleIndex = 0;
                    }
                    code = key.codes[repeatCycleIndex];
                } else {
                    code = key.codes[0];
                }
                Log.i("onKey.code", code + "");
                repeatFlag = handled;
                handled = true;
                action = 2;
            }
            // Recorded for text keys and code keys alike, so the next 800 ms cycle window starts
            // from this trigger.
            repeatCandidate = keyIndex;
            lastPressTime = time;
            if (action == 1) {
                AppGlobals.getExecutor().execute(new InputTask(this, gen, textOutput, eventType));
            } else if (action == 2) {
                AppGlobals.getExecutor().execute(new KeyEventTask(this, gen, repeatFlag, eventType, code, codes));
            }
        }
        return handled;
    }

    public final void dismissPreview() {
        // Hides the popup keyboard only if it is showing, then requests a full repaint of the
        // keys.
        PopupWindow popup = keyboardPopup;
        if (popup.isShowing()) {
            popup.dismiss();
            invalidateAllKeys("dismissPopupKeyboard");
        }
    }

    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    public InputTarget getOnKeyboardActionListener() {
        return actionListener;
    }

    @Override
    public int getSuggestedMinimumHeight() {
        // The minimum is the padding plus the layout's total height, or the padding alone before a
        // layout is set.
        int padding = getPaddingTop() + getPaddingBottom();
        if (keyboard == null) {
            return padding;
        }
        return padding + keyboard.totalHeight;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        int padding = getPaddingLeft() + getPaddingRight();
        if (keyboard == null) {
            return padding;
        }
        return padding + keyboard.maxRowWidth;
    }

    /**
     * Hit-tests (x, y), in layout coordinates, against the keys listed for its grid cell, and
     * returns the last listed key that contains the point, or -1. When nearbyKeyCodes is given,
     * the codes of each containing key whose first code is above 32 are inserted at the front with
     * distance 0. The grid is built on first use and rebuilt after scaleKeysToSize clears it.
     */
    public final int findNearestKey(int x, int y, int[] nearbyKeyCodes) {
        Key[] keys = this.keys;
        int closestDistance = keyProximityLimit + 1;
        int[] distances = keyDistanceBuffer;
        Arrays.fill(distances, Integer.MAX_VALUE);
        KeyboardLayout kb = keyboard;
        if (kb.keyCodeGrid == null) {
            // build a 10x5 grid of the keys near each cell
            kb.pageIndex = (kb.maxRowWidth + 9) / 10;
            kb.lastKeyIndex = (kb.totalHeight + 4) / 5;
            kb.keyCodeGrid = new int[50][];
            ArrayList allKeys = kb.keys;
            int[] indexBuffer = new int[allKeys.size()];
            int maxX = 10 * kb.pageIndex;
            int maxY = 5 * kb.lastKeyIndex;
            for (int x_step = 0; x_step < maxX; x_step += kb.pageIndex) {
                for (int y_step = 0; y_step < maxY; y_step += kb.lastKeyIndex) {
                    int n = 0;
                    for (int idx = 0; idx < allKeys.size(); idx++) {
                        Key key = (Key) allKeys.get(idx);
                        // A key is listed in a cell when any of the cell's four corners lies
                        // within touchSlopSquare of it, as measured by Key.squaredDistanceTo.
                        if (key.squaredDistanceTo(x_step, y_step) < kb.touchSlopSquare || key.squaredDistanceTo(x_step + kb.pageIndex - 1, y_step) < kb.touchSlopSquare || key.squaredDistanceTo(x_step + kb.pageIndex - 1, y_step + kb.lastKeyIndex - 1) < kb.touchSlopSquare || key.squaredDistanceTo(x_step, y_step + kb.lastKeyIndex - 1) < kb.touchSlopSquare) {
                            indexBuffer[n] = idx;
                            n++;
                        }
                    }
                    int[] slice = new int[n];
                    System.arraycopy(indexBuffer, 0, slice, 0, n);
                    kb.keyCodeGrid[(y_step / kb.lastKeyIndex) * 10 + (x_step / kb.pageIndex)] = slice;
                }
            }
        }
        int[] cellKeys;
        // Points outside the layout, or in a cell numbered 50 or higher, see no keys and give -1.
        // For example, (500, 250) with 108 x 120 cells lands in cell (250/120)*10 + 500/108 = 24.
        if (x < 0 || x >= kb.maxRowWidth || y < 0 || y >= kb.totalHeight) {
            cellKeys = new int[0];
        } else {
            int cellIndex = (y / kb.lastKeyIndex) * 10 + (x / kb.pageIndex);
            if (cellIndex < 50) {
                cellKeys = kb.keyCodeGrid[cellIndex];
            } else {
                cellKeys = new int[0];
            }
        }
        int nearestKeyIndex = -1;
        int emptyKeyIndex = -1;
        for (int idx = 0; idx < cellKeys.length; idx++) {
            int result = cellKeys[idx];
            Key key2 = keys[result];
            int edgeFlags = key2.edgeFlags;
            // Edge flags widen the test. Bit 1 lets a left-edge key accept an x left of it, and
            // bits 2, 4 and 8 do the same for the right, top and bottom edges, so edge keys catch
            // touches in the margin.
            boolean leftEdge = (edgeFlags & 1) > 0;
            boolean rightEdge = (edgeFlags & 2) > 0;
            boolean topEdge = (edgeFlags & 4) > 0;
            boolean bottomEdge = (edgeFlags & 8) > 0;
            boolean inside = (x >= key2.x || (leftEdge && x <= key2.x + key2.width)) && (x < key2.x + key2.width || (rightEdge && x >= key2.x)) && (y >= key2.y || (topEdge && y <= key2.y + key2.height)) && (y < key2.y + key2.height || (bottomEdge && y >= key2.y));
            if (inside) {
                nearestKeyIndex = result;
                int[] keyCodes = key2.codes;
                // Keys whose first code is 32 or below are never added to the nearby codes.
                if (keyCodes[0] > 32) {
                    int codeCount = keyCodes.length;
                    if (closestDistance > 0) {
                        emptyKeyIndex = result;
                        closestDistance = 0;
                    }
                    if (nearbyKeyCodes != null) {
                        // Codes go into the first slot whose distance is above 0, and both arrays
                        // shift right by codeCount, dropping whatever falls off the end. For
                        // example, a two-code key written when slots 0 to 2 hold zero distances
                        // lands in slots 3 and 4.
                        for (int i2 = 0; i2 < distances.length; i2++) {
                            if (distances[i2] > 0) {
                                System.arraycopy(distances, i2, distances, i2 + codeCount, distances.length - i2 - codeCount);
                                System.arraycopy(nearbyKeyCodes, i2, nearbyKeyCodes, i2 + codeCount, nearbyKeyCodes.length - i2 - codeCount);
                                for (int i3 = 0; i3 < codeCount; i3++) {
                                    nearbyKeyCodes[i2 + i3] = keyCodes[i3];
                                    distances[i2 + i3] = 0;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (nearestKeyIndex == -1) {
            return emptyKeyIndex;
        }
        return nearestKeyIndex;
    }

    public final void invalidateAllKeys(String reason) {
        // Logs each full invalidation and its reason only in debuggable builds.
        if (AppGlobals.isDebuggable) {
            long now = System.currentTimeMillis();
            Log.i("invalidateAllKeys", now + " | " + reason);
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before layout the size is 0, and nothing is rescaled or invalidated. Otherwise
        // postInvalidate asks for the redraw, which works from any thread.
        if (viewWidth != 0 && viewHeight != 0) {
            drawLock.lock();
            try {
                scaleKeysToSize(viewWidth, viewHeight);
                dirtyRect.union(0, 0, viewWidth, viewHeight);
                needsRedraw = true;
            } finally {
                drawLock.unlock();
            }
            postInvalidate();
        }
    }

    /**
     * Repaints one key into the existing buffer at once. Its padded bounds join dirtyRect and
     * invalidRect, and activeKey lets drawKeys restrict the pass to that key. Returns false
     * without drawing when there is no buffer yet or the index is out of range; it does not call
     * any View invalidate method itself.
     */
    public final boolean invalidateKey(int keyIndex) {
        if (drawBuffer == null || bufferCanvas == null) {
            return false;
        }
        Key[] keys = this.keys;
        if (keys == null || keyIndex < 0 || keyIndex >= keys.length) {
            return false;
        }
        Key key = keys[keyIndex];
        activeKey = key;
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingLeft3 = key.x + paddingLeft;
        int paddingTop2 = key.y + paddingTop;
        int leftPlusWidth = key.x + key.width + paddingLeft;
        int topPlusHeight = key.y + key.height + paddingTop;
        Rect dirty = dirtyRect;
        dirty.union(paddingLeft3, paddingTop2, leftPlusWidth, topPlusHeight);
        invalidRect.union(dirty.left, dirty.top, dirty.right, dirty.bottom);
        drawKeys();
        return true;
    }

    /**
     * Counts the release and runs a deferred action of type 1 for keyIndex 8 ms later on
     * repeatScheduler. The view must be attached: a shut-down executor rejects new schedules.
     */
    public final void scheduleKeyPress(int keyIndex) {
        int count = keyPressCounts.getOrDefault(keyIndex, 0);
        keyPressCounts.put(keyIndex, count + 1);
        DeferredActionRunnable action = new DeferredActionRunnable(keyIndex, 1, this);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        repeatScheduler.schedule(action, 8, unit);
    }

    /**
     * Repaints keys into bufferCanvas clipped to dirtyRect. Each key's background gets its
     * drawable state and size, then a label, triangle or icon is centred inside keyPadding. When a
     * layout is set, bufferCanvas must exist; onDraw and invalidateKey ensure this first. At the
     * end activeKey, needsRedraw and dirtyRect are cleared, so the next pass starts empty.
     */
    public final void drawKeys() {
        Rect damage = dirtyRect;
        drawLock.lock();
        try {
            if (keyboard != null) {
                bufferCanvas.save();
                Canvas clipped = bufferCanvas;
                clipped.clipRect(damage);
                Paint paint = this.paint;
                Drawable bg = keyBackground;
                Rect clip = tempClipRect;
                Rect padding = keyPadding;
                int left = getPaddingLeft();
                int top = getPaddingTop();
                Key[] allKeys = keys;
                Key current = activeKey;
                paint.setColor(keyTextColor);
                // when the clip lies within the invalidated key, only that key is redrawn
                boolean singleKey = current != null && clipped.getClipBounds(clip) && current.x + left - 1 <= clip.left && current.y + top - 1 <= clip.top && current.x + current.width + left + 1 >= clip.right && current.y + current.height + top + 1 >= clip.bottom;
                // Only the clipped area is cleared to transparent, so keys outside it keep their
                // earlier pixels.
                clipped.drawColor(0, PorterDuff.Mode.CLEAR);
                for (Key key : allKeys) {
                    if (singleKey && current != key) {
                        continue;
                    }
                    int[] drawableState = key.getCurrentDrawableState();
                    int keyTop = key.y;
                    bg.setState(drawableState);
                    CharSequence label = key.label;
                    String text;
                    if (label == null) {
                        text = null;
                    } else {
                        // With shift active, labels of one or two characters that start in
                        // lowercase are drawn in uppercase.
                        if (keyboard.isShiftActive() && label.length() < 3 && Character.isLowerCase(label.charAt(0))) {
                            label = label.toString().toUpperCase();
                        }
                        text = label.toString();
                    }
                    Rect bounds = bg.getBounds();
                    // The shared background drawable is resized only when the key's size differs
                    // from its last bounds.
                    if (key.width != bounds.right || key.height != bounds.bottom) {
                        bg.setBounds(0, 0, key.width, key.height);
                    }
                    // The canvas moves to the key's top-left so the background and label draw in
                    // key-local coordinates; the end of the loop moves it back.
                    clipped.translate(key.x + left, keyTop + top);
                    bg.draw(clipped);
                    if (text != null) {
                        int[] codes = key.codes;
                        boolean use2x = false;
                        // Large bold text applies only to labels longer than one character on keys
                        // with fewer than two codes, and a single code from 33 to 65535 turns it
                        // off again. For example, a three-letter label on a key whose one code is
                        // -1 draws large and bold.
                        if (text.length() > 1) {
                            use2x = (codes.length < 2);
                        }
                        if (codes.length == 1) {
                            int code = codes[0];
                            if (code >= 33 && code <= 64 || code >= 60 && code <= 65535) {
                                use2x = false;
                            }
                        }
                        if (use2x) {
                            paint.setTextSize((float) this.largeLabelTextSize);
                            paint.setTypeface(boldTypeface);
                        } else {
                            paint.setTextSize((float) this.labelTextSize);
                            paint.setTypeface(normalTypeface);
                        }
                        float shadow = shadowRadius;
                        // The shadow is set only around the label and removed afterwards, because
                        // the same Paint draws every key.
                        if (shadow > 0.0f) {
                            paint.setShadowLayer(shadow, 0.0f, 0.0f, shadowColor);
                        }
                        float centerX = (key.width - padding.left - padding.right) * 0.5f + padding.left;
                        int keyHeight = key.height;
                        float centerY = (keyHeight - padding.top - padding.bottom) * 0.5f + padding.top;
                        // Single codes from -105 to -108 draw triangle type 0 to 3 instead of
                        // text; for example, -107 gives type 2. Keys under 100 px tall use scale
                        // 22.2, taller keys 28.
                        if (codes.length == 1 && codes[0] <= -105 && codes[0] >= -108) {
                            drawTriangle(clipped, -codes[0] - 105, centerX, centerY, keyHeight < 100 ? 22.2f : 28.0f);
                        } else {
                            // The baseline sits at centerY plus half of (text size minus descent),
                            // which centres the glyphs vertically.
                            clipped.drawText(text, centerX, (paint.getTextSize() - paint.descent()) * 0.5f + centerY, paint);
                        }
                        if (shadow > 0.0f) {
                            paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                        }
                    } else if (key.previewIcon != null) {
                        Drawable icon = key.previewIcon;
                        // The icon is centred by its intrinsic size within the padded area, and
                        // its own translation is undone before the key's.
                        int iconLeft = (key.width - padding.left - padding.right - icon.getIntrinsicWidth()) / 2 + padding.left;
                        int iconTop = (key.height - padding.top - padding.bottom - icon.getIntrinsicHeight()) / 2 + padding.top;
                        clipped.translate(iconLeft, iconTop);
                        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                        icon.draw(clipped);
                        clipped.translate(-iconLeft, -iconTop);
                    }
                    clipped.translate(-key.x - left, -keyTop - top);
                }
                activeKey = null;
                bufferCanvas.restore();
                needsRedraw = false;
                damage.setEmpty();
            }
        } finally {
            drawLock.unlock();
        }
    }

    /**
     * Handles one single-pointer event for one tracked finger while holding the service's
     * inputLock. It converts to layout coordinates, picks the key (forcedKeyIndex unless that is
     * noKeyIndex), feeds the velocity tracker and the swipe votes in pointerState, and lets the
     * gesture detector claim the event. It then runs the down, up, move or cancel logic, with
     * message 3 for key repeat and message 4 for long press on activeHandler.
     */
    public final void processPointer(MotionEvent event, boolean fromSecondary, int forcedKeyIndex, PointerState pointerState) {
        ReentrantLock inputLock = AppGlobals.getService().inputLock;
        inputLock.lock();
        try {
            int x = (int) event.getX() - getPaddingLeft();
            int y = (int) event.getY() - getPaddingTop();
            if (y >= -verticalCorrection) {
                y += verticalCorrection;
            }
            int action = event.getAction();
            long eventTime = event.getEventTime();
            int keyIndex = (forcedKeyIndex != noKeyIndex) ? forcedKeyIndex : findNearestKey(x, y, null);
            fromSecondaryPointer = fromSecondary;
            VelocityTracker tracker = velocityTracker;
            // Clearing the first sample time on a fresh, unforced down makes the velocity start
            // from this event alone.
            if (action == 0 && forcedKeyIndex == noKeyIndex) {
                tracker.times[0] = 0L;
            }
            tracker.addMovements(event);
            tracker.computeVelocity();
            float vy = Math.abs(tracker.velocityY);
            float vx = Math.abs(tracker.velocityX);
            int[] swipeCounters = pointerState.directionCounts;
            // A vertical vote needs vertical speed to dominate and the finger to be farther from
            // the anchor vertically than horizontally. It also needs either over 2 x
            // swipeMinVelocity with 0.4 x swipeMinDistance of travel, or over swipeMinVelocity
            // with the full distance. At a density of 2.75, speed 400 needs 30.8 px and adds 2
            // votes, while speed 200 needs 77 px and adds 1. A vote clears the opposite
            // direction's count.
            if (vy > vx
                    && ((Math.abs(tracker.velocityY) > swipeMinVelocity * 2 && Math.abs(pointerState.currentY - pointerState.anchorY) > swipeMinDistance * 0.4)
                        || (Math.abs(tracker.velocityY) > swipeMinVelocity && Math.abs(pointerState.currentY - pointerState.anchorY) > swipeMinDistance))
                    && Math.abs(pointerState.currentY - pointerState.anchorY) > Math.abs(pointerState.currentX - pointerState.anchorX)) {
                boolean downSwipe = pointerState.currentY - pointerState.anchorY > 0.0f;
                int weight = Math.abs(tracker.velocityY) > swipeMinVelocity * 2 ? 2 : 1;
                if (downSwipe) {
                    swipeCounters[1] += weight;  // [1] = down directional votes
                    swipeCounters[3] = 0;        // [3] = up directional votes
                } else {
                    swipeCounters[3] += weight;
                    swipeCounters[1] = 0;
                }
            }
            // Horizontal votes follow the same rule, in slots 0 and 2.
            if (vx > vy
                    && ((Math.abs(tracker.velocityX) > swipeMinVelocity * 2 && Math.abs(pointerState.currentX - pointerState.anchorX) > swipeMinDistance * 0.4)
                        || (Math.abs(tracker.velocityX) > swipeMinVelocity && Math.abs(pointerState.currentX - pointerState.anchorX) > swipeMinDistance))
                    && Math.abs(pointerState.currentX - pointerState.anchorX) > Math.abs(pointerState.currentY - pointerState.anchorY)) {
                boolean rightSwipe = pointerState.currentX - pointerState.anchorX > 0.0f;
                int weight = Math.abs(tracker.velocityX) > swipeMinVelocity * 2 ? 2 : 1;
                if (rightSwipe) {
                    swipeCounters[0] += weight;  // [0] = right directional votes
                    swipeCounters[2] = 0;        // [2] = left directional votes
                } else {
                    swipeCounters[2] += weight;
                    swipeCounters[0] = 0;
                }
            }
            if (actionCompleted && action != 0 && action != 3) {
                return;
            }
            // An event claimed by the swipe gesture listener removes the highlight, cancels the
            // repeat and long-press timers and resets the long-press reference point, so no key is
            // typed for it.
            if (gestureDetector.onTouchEvent(event)) {
                updateCurrentKey(-1);
                hapticPending = false;
                activeHandler.removeMessages(3);
                activeHandler.removeMessages(4);
                FloatPoint touchPoint = lastTouchPoint;
                touchPoint.pointX = 0.0f;
                touchPoint.pointY = 0.0f;
                return;
            }
            int delay = longPressTimeout;
            int timeout = keyRepeatTimeout;
            switch (action) {
                case 0:
                    // A down resets the hold-time and snap-back bookkeeping and updates the
                    // tap-cycle state before any key is reported.
                    actionCompleted = false;
                    downX = x;
                    downY = y;
                    lastX = x;
                    lastY = y;
                    repeatStartTime = 0L;
                    accumulatedHoldTime = 0L;
                    previousKey = -1;
                    pressedKey = keyIndex;
                    initialKey = keyIndex;
                    lastEventTime = event.getEventTime();
                    updateRepeatCycle(keyIndex, eventTime);
                    InputTarget listener = actionListener;
                    if (keyIndex != -1) {
                        int keyCode = keys[keyIndex].codes[0];
                    }
                    ((CangjieInputService) listener).onPress();
                    if (keyIndex != -1) {
                        pendingKey = keyIndex;
                    }
                    // Modifier-flagged keys trigger at once on down, at their own origin. When
                    // triggerKey reports the press as handled, the key becomes repeatKey and
                    // message 3 fires after keyRepeatTimeout to start repeating.
                    if (pressedKey >= 0) {
                        Key[] allKeys = keys;
                        Key pressed = allKeys[pressedKey];
                        if (pressed.modifier) {
                            if (allKeys != null && triggerKey(pressedKey, pressed.x, pressed.y, lastPressTime, 0)) {
                                repeatKey = pressedKey;
                                hapticPending = false;
                                Message msg1 = activeHandler.obtainMessage(3);
                                activeHandler.sendMessageDelayed(msg1, timeout);
                            } else {
                                repeatKey = -1;
                                hapticPending = false;
                            }
                        }
                    }
                    // Message 4 carries the event and fires after longPressTimeout. lastTouchPoint
                    // records where the wait began so later moves can tell whether the finger
                    // stayed put.
                    if (pressedKey != -1) {
                        lastTouchPoint.pointX = x;
                        lastTouchPoint.pointY = y;
                        Message msg2 = activeHandler.obtainMessage(4, event);
                        activeHandler.sendMessageDelayed(msg2, delay);
                    }
                    updateCurrentKey(keyIndex);
                    break;
                case 1:
                    // Releasing a repeating key reports hapticPending through hapticOnShift before
                    // the timers are cancelled.
                    if (pressedKey == repeatKey && repeatKey != -1) {
                        ((CangjieInputService) actionListener).hapticOnShift(hapticPending);
                    }
                    hapticPending = false;
                    cancelKeyMessages();
                    // Time on the same key keeps adding up. Lifting on another key resets the tap
                    // cycle, keeps the first key as previousKey and stores its hold time in
                    // repeatStartTime.
                    if (keyIndex == pressedKey) {
                        accumulatedHoldTime = eventTime - lastEventTime + accumulatedHoldTime;
                    } else {
                        repeatCandidate = -1;
                        repeatCycleIndex = 0;
                        lastPressTime = -1L;
                        repeatCycling = false;
                        previousKey = pressedKey;
                        repeatStartTime = accumulatedHoldTime + eventTime - lastEventTime;
                        pressedKey = keyIndex;
                        accumulatedHoldTime = 0L;
                    }
                    // Snap-back: an up on a new key, with less time there than on the old key and
                    // under 70 ms, types the old key at the down position. For example, after 150
                    // ms on key 4 and a lift over key 5, repeatStartTime is 150 and
                    // accumulatedHoldTime is 0, so key 4 is typed at downX, downY.
                    if (accumulatedHoldTime < repeatStartTime && accumulatedHoldTime < 70L && previousKey != -1) {
                        pressedKey = previousKey;
                        x = lastX;
                        y = lastY;
                    }
                    updateCurrentKey(-1);
                    boolean wasRepeat = false;
                    // A repeating key already fired on down, so its release triggers nothing
                    // unless it ends in a swipe.
                    if (repeatKey != -1 && repeatKey == pressedKey) {
                        wasRepeat = true;
                    }
                    // A gestureTag of 6322 skips both the key report and the delayed release for
                    // this pointer.
                    if (pointerState.gestureTag != 6322) {
                        int gesture = 0;
                        if (!actionCompleted && pressedKey != -1) {
                            Key targetKey = keys[pressedKey];
                            float dx = pointerState.currentX - pointerState.anchorX;
                            float dy = pointerState.currentY - pointerState.anchorY;
                            // A horizontal swipe needs |dx| above 1.8 x |dy| and above
                            // swipeMinDistance, more horizontal than vertical votes, and at least
                            // two horizontal votes; the vertical test mirrors it.
                            boolean horizontalDominant = Math.abs(dx) > Math.abs(dy) * 1.8f && Math.abs(dx) > (float) swipeMinDistance && swipeCounters[0] + swipeCounters[2] > swipeCounters[1] + swipeCounters[3] && swipeCounters[0] + swipeCounters[2] > 1 && Math.abs(dx) > (float) swipeMinDistance;
                            boolean verticalDominant = Math.abs(dy) > Math.abs(dx) * 1.8f && Math.abs(dy) > (float) swipeMinDistance && swipeCounters[1] + swipeCounters[3] > swipeCounters[0] + swipeCounters[2] && swipeCounters[1] + swipeCounters[3] > 1 && Math.abs(dy) > (float) swipeMinDistance;
                            // The release must also lie beyond the key's edge in that direction:
                            // gesture 1 is right, 2 below, 3 left and 4 above, checked in that
                            // order.
                            if (x > targetKey.x + targetKey.width && horizontalDominant) {
                                gesture = 1;
                            } else if (y > targetKey.y + targetKey.height && verticalDominant) {
                                gesture = 2;
                            } else if (x < targetKey.x && horizontalDominant) {
                                gesture = 3;
                            } else if (y < targetKey.y && verticalDominant) {
                                gesture = 4;
                            }
                        }
                        if (wasRepeat && gesture > 0) {
                            wasRepeat = false;
                        }
                        if (!wasRepeat && !actionCompleted) {
                            triggerKey(pressedKey, x, y, eventTime, gesture);
                        }
                        // The delayed release goes to keyIndex, the key under the finger, which
                        // can differ from the key typed after a snap-back.
                        scheduleKeyPress(keyIndex);
                    }
                    repeatKey = -1;
                    hapticPending = false;
                    break;
                case 2:
                    // While a repeating key is held, moving more than touchSlop from lastAnchor
                    // shifts the anchor halfway to the finger. Message 3 is then rescheduled, but
                    // only while the finger is still on that key.
                    if (repeatKey == currentKey && pressedKey != -1) {
                        float moveX = x;
                        float movement = moveX - pointerState.lastAnchorX;
                        float moveY = y;
                        float totalDisplacement = moveY - pointerState.lastAnchorY;
                        if (totalDisplacement * totalDisplacement + movement * movement > touchSlop * touchSlop) {
                            pointerState.lastAnchorX = (pointerState.lastAnchorX + moveX) * 0.5f;
                            pointerState.lastAnchorY = (pointerState.lastAnchorY + moveY) * 0.5f;
                            hapticPending = false;
                            activeHandler.removeMessages(3);
                            int updatedKey = findNearestKey(x, y, null);
                            if (keyIndex != -1 && updatedKey == keyIndex) {
                                Message msg3 = activeHandler.obtainMessage(3);
                                float diffX = moveX - pointerState.anchorX;
                                float diffY = moveY - pointerState.anchorY;
                                // The distance is measured in whole touch-slop units. The delay is
                                // distance x keyRepeatDelay, kept at keyRepeatDelay when smaller
                                // and capped at keyRepeatTimeout. With a delay of 50 and a timeout
                                // of 500, 0 slops gives 50, 3 gives 150 and 20 gives 500.
                                int distance = truncateToInt((float) Math.sqrt(diffY * diffY + diffX * diffX) / touchSlop);
                                long delayed = keyRepeatDelay;
                                long scaled = distance * delayed;
                                if (scaled >= delayed) {
                                    delayed = keyRepeatTimeout;
                                    if (scaled <= delayed) {
                                        delayed = scaled;
                                    }
                                }
                                activeHandler.sendMessageDelayed(msg3, delayed);
                            }
                        }
                    }
                    if (pressedKey != -1) {
                        // When onSpaceSwipe consumes the move, the long-press timer is left as it
                        // is.
                        if (!((CangjieInputService) actionListener).onSpaceSwipe(pointerState, velocityTracker, keys[pressedKey])) {
                            int nearest = findNearestKey(x, y, null);
                            float touchX = x;
                            float movementX = touchX - lastTouchPoint.pointX;
                            float touchY = y;
                            float movementY = touchY - lastTouchPoint.pointY;
                            // A move counts as movement beyond touchSlop from lastTouchPoint, or
                            // speed above swipeMinVelocity.
                            boolean moved = movementY * movementY + movementX * movementX > touchSlop * touchSlop || velocityTracker.getSpeed() > swipeMinVelocity;
                            // Resting on the pressed key adds to its hold time. Otherwise the
                            // long-press timer is cancelled and, if the finger is over keyIndex,
                            // restarted from here with 72.5% of longPressTimeout, e.g. 290 ms for
                            // 400.
                            if (!moved && nearest != -1 && nearest == pressedKey) {
                                accumulatedHoldTime = eventTime - lastEventTime + accumulatedHoldTime;
                            } else {
                                lastTouchPoint.pointX = 0.0f;
                                lastTouchPoint.pointY = 0.0f;
                                hapticPending = false;
                                activeHandler.removeMessages(4);
                                if (keyIndex != -1 && nearest == keyIndex) {
                                    lastTouchPoint.pointX = touchX;
                                    lastTouchPoint.pointY = touchY;
                                    Message msg2 = activeHandler.obtainMessage(4, event);
                                    activeHandler.sendMessageDelayed(msg2, (long) (delay * 0.725f));
                                }
                            }
                        }
                    }
                    lastEventTime = eventTime;
                    break;
                case 3:
                    // A cancel ends the gesture: timers and the popup go, actionCompleted blocks
                    // further moves and ups, and the pressed key still gets its delayed release.
                    if (pressedKey == repeatKey && repeatKey != -1) {
                        ((CangjieInputService) actionListener).hapticOnShift(hapticPending);
                    }
                    hapticPending = false;
                    cancelKeyMessages();
                    dismissPreview();
                    actionCompleted = true;
                    updateCurrentKey(-1);
                    scheduleKeyPress(pressedKey);
                    break;
            }
        } finally {
            inputLock.unlock();
        }
    }

    /**
     * Empties pendingReleaseKeys. Each key is unpressed and looked up in keys with Arrays.asList
     * indexOf; if found, it gets a delayed release and two accessibility announcements. Keys
     * missing from the current array are only unpressed. At the end every tracked pointer is
     * forgotten.
     */
    public final void releasePendingKeys() {
        HashSet<Key> pending = pendingReleaseKeys;
        if (!pending.isEmpty()) {
            Key[] keys = this.keys;
            Iterator<Key> iterator = pending.iterator();
            while (iterator.hasNext()) {
                Key k = iterator.next();
                iterator.remove();
                k.setPressed(false);
                int position = keys == null ? -1 : Arrays.asList(keys).indexOf(k);
                if (position < 0) continue;
                scheduleKeyPress(position);
                int code = k.codes[0];
                // announceKey rethrows NoSuchMethodError, and it is swallowed here so the loop
                // goes on to the next key.
                try {
                    announceKey(256, code);
                    announceKey(65536, code);
                } catch (NoSuchMethodError ignored) {
                }
            }
        }
        HashMap<Integer, PointerState> pointers = activePointers;
        if (!pointers.isEmpty()) {
            pointers.clear();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener(this, 0));
            gestureDetector.setIsLongpressEnabled(false);
        }
        if (activeHandler == null) {
            activeHandler = new KeyboardHandler(this, Looper.getMainLooper());
        }
        if (repeatScheduler.isShutdown()) {
            repeatScheduler = Executors.newSingleThreadScheduledExecutor();
        }
    }

    @Override
    public final void onClick(View v) {
        dismissPreview();
    }

    @Override
    public final void onDetachedFromWindow() {
        Log.i("onDetachedFromWindow", "onDetachedFromWindow");
        if (activeHandler != null) {
            activeHandler.removeCallbacksAndMessages(null);
            activeHandler = null;
        }
        if (gestureDetector != null) {
            gestureDetector = null;
        }
        // The scheduler's thread ends with the view; onAttachedToWindow starts a new one.
        repeatScheduler.shutdown();
        super.onDetachedFromWindow();
        AppGlobals.scheduleDelayedTask();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        CangjieInputService isrv = AppGlobals.getService();
        if (isrv != null) {
            super.onDraw(canvas);
            drawLock.lock();
            try {
                invalidRect.setEmpty();
                needsInvalidate2.set(false);
                int mode = (needsRedraw ? 1 : 0) + (drawBuffer != null ? 0 : 2);
                if ((mode & 2) != 0) {
                    createDrawBuffer();
                }
                Bitmap bitmap = drawBuffer;
                if (mode > 0) {
                    drawKeys();
                }
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            } finally {
                drawLock.unlock();
            }
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        StringUtils.logDebug("KeyboardView", "onHoverEvent " + event.getX(0));
        if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled() && event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    event.setAction(MotionEvent.ACTION_DOWN);
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    event.setAction(MotionEvent.ACTION_MOVE);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    event.setAction(MotionEvent.ACTION_UP);
                    break;
            }
            return onTouchEvent(event);
        }
        return true;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int finalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        KeyboardLayout kb = keyboard;
        setMeasuredDimension(finalWidth,
                View.resolveSize(kb == null ? verticalPadding : kb.totalHeight + verticalPadding, heightMeasureSpec));
    }

    @Override
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        CangjieInputService inputService = AppGlobals.getService();
        if (inputService == null) {
            return;
        }
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        if (newWidth <= 0 || newHeight <= 0) {
            newWidth = Math.max(1, newWidth);
            newHeight = Math.max(1, newHeight);
        }
        KeyboardCaches.drawableSetCache.clear();
        inputService.updateDisplayMetrics();
        drawLock.lock();
        try {
            drawBuffer = null;
            bufferCanvas = null;
            if (keyboard != null) {
                scaleKeysToSize(newWidth, newHeight);
            }
        } finally {
            drawLock.unlock();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppGlobals.awaitExecutor(touchExecutor);
        ReentrantLock inputLock = AppGlobals.getService().inputLock;
        inputLock.lock();
        try {
            StringUtils.logDebug("KeyboardView", "onTouchEvent " + event.getX(0) + ", " + event.getY(0));
            int pointerCount = event.getPointerCount();
            boolean[] handled = {false};
            long eventTime = event.getEventTime();
            int actionMasked = event.getActionMasked();
            // Despite its name, this holds the pointer id of the acting pointer, which is compared
            // with ids below.
            int actionIndex = event.getPointerId(event.getActionIndex());
            // One wall-clock checkpoint per event. New states get it as downTime, which is how the
            // down loop finds them, and states refreshed by this event get it as lastTime.
            long checkpointTime = System.currentTimeMillis();
            ArrayList<PointerState> expiredPointers = new ArrayList<>();
            boolean isActionDown = actionMasked == 0 || actionMasked == 5;
            boolean isActionUp = actionMasked == 3 || actionMasked == 1 || actionMasked == 6;
            // When the last pointer lifts, the map is cleared in one step instead of removing ids
            // one by one.
            boolean clearAll = pointerCount == 0 || (pointerCount == 1 && isActionUp);
            ArrayList<Integer> pointerIdsToRemove = clearAll ? null : new ArrayList<>();
            for (int idx = 0; idx < pointerCount; idx++) {
                int pointerId = event.getPointerId(idx);
                PointerState info = activePointers.get(pointerId);
                if (info == null) {
                    info = new PointerState();
                    info.currentX = event.getX(idx);
                    info.currentY = event.getY(idx);
                    info.anchorX = info.currentX;
                    info.anchorY = info.currentY;
                    info.lastAnchorX = info.anchorX;
                    info.lastAnchorY = info.anchorY;
                    info.gestureMode = info.anchorPosition = info.lastOffset = info.textLength = 0;
                    for (int i = 0; i < 4; i++) info.directionCounts[i] = 0;
                    info.downTime = checkpointTime;
                    info.lastTime = checkpointTime;
                    info.state = 1;
                    info.keyIndex = noKeyIndex;
                    activePointers.put(pointerId, info);
                } else if (info.state == 1) {
                    info.currentX = event.getX(idx);
                    info.currentY = event.getY(idx);
                    info.lastTime = checkpointTime;
                    // A new finger landing expires every other active pointer, so only the newest
                    // finger keeps a key.
                    if (actionIndex != pointerId) {
                        if (isActionDown) {
                            info.lastTime = checkpointTime - 1L;
                            info.state = 2;
                            expiredPointers.add(info);
                        }
                    } else if (isActionDown) {
                        info.lastTime = checkpointTime - 1L;
                        info.state = 2;
                        expiredPointers.add(info);
                        info = new PointerState();
                        info.currentX = event.getX(idx);
                        info.currentY = event.getY(idx);
                        info.anchorX = info.currentX;
                        info.anchorY = info.currentY;
                        info.lastAnchorX = info.anchorX;
                        info.lastAnchorY = info.anchorY;
                        info.gestureMode = info.anchorPosition = info.lastOffset = info.textLength = 0;
                        for (int i = 0; i < 4; i++) info.directionCounts[i] = 0;
                        info.downTime = checkpointTime;
                        info.lastTime = checkpointTime;
                        info.state = 1;
                        info.keyIndex = noKeyIndex;
                        activePointers.put(pointerId, info);
                    } else if (actionMasked != 2) {
                        info.lastTime = checkpointTime - 1L;
                        info.state = 2;
                        expiredPointers.add(info);
                        if (pointerIdsToRemove != null) {
                            pointerIdsToRemove.add(pointerId);
                        }
                    }
                } else if (info.state == 2) {
                    // A pointer that has already expired is removed when it lifts.
                    if (actionIndex == pointerId && isActionUp && pointerIdsToRemove != null) {
                        pointerIdsToRemove.add(pointerId);
                    }
                }
            }
            // When the map holds more states than the event has pointers, active states not
            // refreshed by this event vanished without an up and are expired. Just-expired states
            // carry checkpoint - 1, so they are not counted twice.
            if (activePointers.size() > pointerCount) {
                for (Map.Entry<Integer, PointerState> entry : activePointers.entrySet()) {
                    int pid = entry.getKey();
                    PointerState st = entry.getValue();
                    if (st.state == 1 && st.lastTime < checkpointTime - 1L) {
                        st.state = 2;
                        expiredPointers.add(st);
                        if (pointerIdsToRemove != null) {
                            pointerIdsToRemove.add(pid);
                        }
                    }
                }
            }
            if (clearAll) {
                activePointers.clear();
            } else {
                for (int rid : pointerIdsToRemove) {
                    activePointers.remove(rid);
                }
            }
            if (expiredPointers.size() > 1) {
                Collections.sort(expiredPointers, pointerComparator);
            }
            for (PointerState expiredTarget : expiredPointers) {
                Log.i("action", "up (" + expiredTarget.currentX + ", " + expiredTarget.currentY + ")");
                // Each expired pointer gets a synthetic up at its last position, replayed with its
                // own key forced, so the release reaches the key it pressed.
                MotionEvent expiredEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_UP, expiredTarget.currentX, expiredTarget.currentY, 0);
                pendingKey = noKeyIndex;
                boolean expiredHandled = handled[0];
                processPointer(expiredEvent, true, expiredTarget.keyIndex, expiredTarget);
                handled[0] = expiredHandled | true;
                if (pendingKey != noKeyIndex) {
                    previousPointerKey = noKeyIndex;
                }
                expiredEvent.recycle();
            }
            for (Map.Entry<Integer, PointerState> activeEntry : activePointers.entrySet()) {
                PointerState activeTarget = activeEntry.getValue();
                // New pointers replay a synthetic down. pendingKey then tells which key they hit,
                // and that key is stored on the state and in previousPointerKey.
                if (activeTarget.downTime == checkpointTime) {
                    Log.i("action", "down (" + activeTarget.currentX + ", " + activeTarget.currentY + ")");
                    MotionEvent downEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, activeTarget.currentX, activeTarget.currentY, 0);
                    pendingKey = noKeyIndex;
                    boolean downHandled = handled[0];
                    processPointer(downEvent, false, noKeyIndex, activeTarget);
                    handled[0] = (downHandled | true);
                    if (pendingKey != noKeyIndex) {
                        previousPointerKey = pendingKey;
                        activeTarget.keyIndex = pendingKey;
                    } else {
                        previousPointerKey = noKeyIndex;
                        activeTarget.keyIndex = noKeyIndex;
                    }
                    downEvent.recycle();
                } else if (activeTarget.downTime < checkpointTime && previousPointerKey != noKeyIndex) {
                    int kx = activeTarget.keyIndex;
                    if (kx == previousPointerKey) {
                        boolean existingHandled = handled[0];
                        processPointer(event, false, kx, activeTarget);
                        handled[0] = (existingHandled | true);
                    }
                }
            }
            return handled[0];
        } finally {
            inputLock.unlock();
        }
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        // A visibility change of this view moves the generation on.
        super.onVisibilityChanged(changedView, visibility);
        StringUtils.invalidateGeneration(generation);
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        StringUtils.invalidateGeneration(generation);
    }

    /**
     * Removes the repeat (3), long-press (4) and type-1 messages; it does nothing when there is no
     * handler.
     */
    public final void cancelKeyMessages() {
        if (activeHandler != null) {
            hapticPending = false;
            activeHandler.removeMessages(3);
            activeHandler.removeMessages(4);
            activeHandler.removeMessages(1);
        }
    }

    /**
     * Stretches the layout horizontally to the view width, leaving y and heights untouched. For
     * example, going from 720 to 1080 gives ratio 1.5, so a key at x 72 with width 64 becomes x
     * 108 and width 96. The recorded displayWidth and displayHeight make repeated calls at the
     * same size do nothing, and keys of width 0 are left alone.
     */
    public final void scaleKeysToSize(int targetWidth, int targetHeight) {
        if (targetWidth == 0 || targetHeight == 0) return;
        KeyboardLayout kb = keyboard;
        if (kb != null && (kb.displayWidth != targetWidth || kb.displayHeight != targetHeight)) {
            if (targetWidth == 0 || targetHeight == 0) return;
            kb.displayWidth = targetWidth;
            kb.displayHeight = targetHeight;
            ArrayList rows = kb.rows;
            int rowCount = rows.size();
            int layoutW = kb.maxRowWidth;
            if (layoutW != 0 && rowCount != 0 && layoutW != targetWidth) {
                for (int ri = 0; ri < rowCount; ri++) {
                    KeyRow row = (KeyRow) rows.get(ri);
                    int keyCount = row.keys.size();
                    if (keyCount == 0) continue;
                    float ratio = (float) targetWidth / layoutW;
                    for (int ki = 0; ki < keyCount; ki++) {
                        Key k = (Key) row.keys.get(ki);
                        if (k.width > 0) {
                            int sw = Math.round(k.width * ratio);
                            int sx = Math.round(k.x * ratio);
                            k.width = sw;
                            k.x = sx;
                        }
                    }
                }
                // After scaling, maxRowWidth equals the target, so the next call at this width
                // computes no ratio.
                kb.maxRowWidth = targetWidth;
                // The hit-test grid is rebuilt from the moved keys on the next touch.
                kb.keyCodeGrid = null;
            }
        }
    }

    /**
     * Sends an accessibility event of eventType that names the key: codes -6 to -1 and newline use
     * string resources, and any other code is spoken as its single char. On API 30 and later the
     * event comes from WindowDecorCompat. Returns quietly when accessibility is off or the event
     * cannot be built, but NoSuchMethodError reaches the caller.
     */
    public final void announceKey(int eventType, int code) {
        if (accessibilityManager == null || !accessibilityManager.isEnabled()) {
            return;
        }
        AccessibilityEvent event;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                event = WindowDecorCompat.createAccessibilityEvent(eventType);
                onInitializeAccessibilityEvent(event);
            } else {
                event = AccessibilityEvent.obtain(eventType);
                onInitializeAccessibilityEvent(event);
            }
        } catch (NoSuchMethodError e) {
            throw e;
        } catch (Throwable e) {
            return;
        }
        Context ctx = getContext();
        String announcement;
        switch (code) {
            case -6:
                announcement = ctx.getString(2131689649);
                break;
            case -5:
                announcement = ctx.getString(2131689651);
                break;
            case -4:
                announcement = ctx.getString(2131689652);
                break;
            case -3:
                announcement = ctx.getString(2131689650);
                break;
            case -2:
                announcement = ctx.getString(2131689654);
                break;
            case -1:
                announcement = ctx.getString(2131689655);
                break;
            case '\n':
                announcement = ctx.getString(2131689653);
                break;
            default:
                announcement = String.valueOf((char) code);
                break;
        }
        event.getText().add(announcement);
        try {
            accessibilityManager.sendAccessibilityEvent(event);
        } catch (NoSuchMethodError e) {
            throw e;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Strokes a white equilateral triangle of radius scale around the centre; its corners are
     * every fourth of twelve points spaced 30 degrees apart. Type 0 has a corner at the left and
     * shifts a quarter of scale to the right, and type 1 points right and shifts left. Type 2 has
     * its corner at the top in screen coordinates and shifts down, and type 3 points down and
     * shifts up.
     */
    public static void drawTriangle(Canvas canvas, int type, float centerX, float centerY, float scale) {
        Paint strokePaint = new Paint();
        strokePaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4.0f);
        Path trianglePath = new Path();
        float halfSqrt3 = (float) Math.sqrt(3.0) / 2.0f;
        // unit hexagon corners, 30 degrees apart
        float[] xs = {1.0f, halfSqrt3, 0.5f, 0.0f, -0.5f, -halfSqrt3, -1.0f, -halfSqrt3, -0.5f, 0.0f, 0.5f, halfSqrt3};
        float[] ys = {0.0f, 0.5f, halfSqrt3, 1.0f, halfSqrt3, 0.5f, 0.0f, -0.5f, -halfSqrt3, -1.0f, -halfSqrt3, -0.5f};
        float dx = 0.0f;
        float dy = -0.0f;
        int i1 = 0, i2 = 4, i3 = 8;
        switch (type) {
            case 0: dx = -0.25f; i1 = 2; i2 = 6; i3 = 10; break;
            case 1: dx = 0.25f; break;
            case 2: dy = -0.25f; i1 = 1; i2 = 5; i3 = 9; break;
            case 3: dy = 0.25f; i1 = 3; i2 = 7; i3 = 11; break;
            default: dy = 0.0f; i2 = 0; i3 = 0; break;
        }
        trianglePath.moveTo((xs[i1] - dx) * scale + centerX, scale * (ys[i1] - dy) + centerY);
        trianglePath.lineTo(scale * (xs[i2] - dx) + centerX, scale * (ys[i2] - dy) + centerY);
        trianglePath.lineTo(scale * (xs[i3] - dx) + centerX, scale * (ys[i3] - dy) + centerY);
        trianglePath.close();
        canvas.drawPath(trianglePath, strokePaint);
    }

    /**
     * Drops the fraction toward zero for both signs, e.g. 2.7 gives 2 and -2.7 gives -2.
     */
    public static int truncateToInt(float value) {
        return value >= 0.0f ? (int) value : -((int) -value);
    }

    public void setKeyTextColor(int color) {
        keyTextColor = color;
    }

    /**
     * Only records that the shift change needs a repaint; it neither redraws nor invalidates.
     */
    public final void setShifted(boolean shifted) {
        KeyboardLayout kb = keyboard;
        if (kb != null && kb.setShiftActive(shifted)) {
            needsInvalidate2.set(true);
        }
    }

    public void setKeyBackground(Drawable keyBackgroundDrawable) {
        // A null drawable keeps the earlier padding in keyPadding.
        keyBackground = keyBackgroundDrawable;
        if (keyBackground != null) {
            keyBackground.getPadding(keyPadding);
        }
    }

    /**
     * Installs a layout. It moves the generation on and clears the old highlight; then, under
     * drawLock, it cancels timers, scales to the current size, takes a snapshot of keys, and
     * requests layout and a full repaint. A null layout only does the first two steps.
     */
    public void setKeyboard(KeyboardLayout kb) {
        Key[] tmp;
        StringUtils.invalidateGeneration(generation);
        if (keyboard != null) {
            updateCurrentKey(-1);
        }
        if (kb == null) {
            return;
        }
        drawLock.lock();
        try {
            cancelKeyMessages();
            keyboard = kb;
            scaleKeysToSize(getWidth(), getHeight());
            tmp = (Key[]) keyboard.keys.toArray(new Key[0]);
            keys = tmp;
            requestLayout();
            invalidateAllKeys("setKeyboard " + kb.layoutId);
            tmp = keys;
            if (tmp != null) {
                // The proximity limit is 1.4 x the average of each key's smaller side plus its
                // gap, squared. For example, 10 keys with a smaller side of 100 and a gap of 10
                // give a total of 1100, an average of 154 and a limit of 23716.
                int totalSpan = 0;
                for (Key k : tmp) {
                    totalSpan += Math.min(k.width, k.height) + k.horizontalGap;
                }
                if (totalSpan >= 0 && tmp.length != 0) {
                    int avgSpan = (int) (totalSpan * 1.4f / tmp.length);
                    keyProximityLimit = avgSpan * avgSpan;
                }
            }
            // Blocks stray moves and ups from a gesture begun on the old layout until the next
            // down.
            actionCompleted = true;
        } finally {
            drawLock.unlock();
        }
    }

    public void setOnKeyboardActionListener(InputTarget instance) {
        actionListener = instance;
    }

    /**
     * Moves the highlight and queues a KeyStateTask with the generation, the keys snapshot and
     * flags: bit 1 for a valid previous key, bit 2 for a valid new key. For example, 3 to -1 gives
     * 1, -1 to 5 gives 2 and 3 to 5 gives 3; an unchanged index queues nothing.
     */
    public final void updateCurrentKey(int newKeyIndex) {
        int gen = generation.get();
        int prevKey = currentKey;
        currentKey = newKeyIndex;
        Key[] allKeys = keys;
        if (prevKey != newKeyIndex) {
            // bit 1: previous key changed, bit 2: new key changed
            int flags = prevKey != -1 && allKeys.length > prevKey ? 1 : 0;
            if (newKeyIndex != -1 && allKeys.length > newKeyIndex) {
                flags |= 2;
            }
            if (flags > 0) {
                AppGlobals.getExecutor().execute(new KeyStateTask(this, gen, flags, allKeys, prevKey, newKeyIndex));
            }
        }
    }

}
