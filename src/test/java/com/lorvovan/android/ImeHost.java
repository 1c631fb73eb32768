package com.lorvovan.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.lorvovan.android.latinBaseKeyboard.CandidateRowState$CandidateRowView;
import com.lorvovan.android.softKeyboard.MixedChineseKeyboard;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReferenceArray;

import R.Key;
import app.converter.ConverterSlots;
import app.ime.AppGlobals;
import app.dict.PhraseDictionary;

/**
 * Does the system's part for the keyboard service under Robolectric: an EditText in a plain host
 * activity, the service created, bound and started on it, its window shown, and keys pressed by
 * touching the keyboard view.
 */
public final class ImeHost {
    public final EditText field;
    public final EditorInfo info = new EditorInfo();
    public final MixedChineseKeyboard ime;
    public final View inputView;

    public ImeHost(int inputType) throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity host = controller.get();
        field = new EditText(host);
        field.setInputType(inputType);
        host.setContentView(field);
        field.requestFocus();
        controller.windowFocusChanged(true);
        info.inputType = inputType;
        InputConnection connection = field.onCreateInputConnection(info);

        // A device with no hardware keyboard reports it as hidden.
        Resources resources = host.getApplication().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        ime = Robolectric.buildService(MixedChineseKeyboard.class).create().get();
        InputMethod method = ime.onCreateInputMethodInterface();
        method.bindInput(new InputBinding(connection, null, Process.myUid(), Process.myPid()));
        method.startInput(connection, info);
        inputView = ime.onCreateInputView();
        ime.setInputView(inputView);
        ime.onStartInputView(info, false);
        waitForDictionaries();
        // The system gives the keyboard's window its token and shows it; the window holds the input view.
        Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(ime.getWindow(), new Binder());
        ime.showWindow(true);
        quiet();
    }

    /** Touches the keyboard view in the middle of the key with this code. */
    public void press(int code) {
        touch(code, 60, 0);
    }

    /** Holds the key with this code down for a second, as a long press. */
    public void longPress(int code) {
        touch(code, 1000, 0);
    }

    /** Touches the key with this code and slides left off it, 20 to 95 px about 20 ms apart, before lifting. */
    public void swipeLeft(int code) {
        touch(code, 0, 95);
    }

    void touch(int code, long holdMillis, int slideLeft) {
        View view = ime.keyboardView;
        for (Object o : ime.keyboardView.keyboard.keys) {
            Key key = (Key) o;
            if (key.codes[0] == code) {
                float x = key.x + key.width / 2f + view.getPaddingLeft();
                float y = key.y + key.height / 2f + view.getPaddingTop();
                long down = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                settle(holdMillis);
                for (int dx = 20; dx <= slideLeft; dx += 25) {
                    settle(20);
                    view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - dx, y, 0));
                }
                view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - slideLeft, y, 0));
                quiet();
                return;
            }
        }
        throw new IllegalArgumentException("no key with code " + code + " on the keyboard shown");
    }

    /** Touches a view in its top left corner for as long as a finger's tap takes. */
    public static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle(60);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        settle(60);
    }

    /** Presses each key in turn; a space presses the space bar (-104 on the Chinese keyboards). */
    public void type(String keys) {
        for (char c : keys.toCharArray()) {
            press(c == ' ' && has(-104) ? -104 : c);
        }
    }

    public boolean has(int code) {
        for (Object o : ime.keyboardView.keyboard.keys) {
            if (((Key) o).codes[0] == code) {
                return true;
            }
        }
        return false;
    }

    /** Touches the candidate row along its length until a touch lands on this word, and lifts there. */
    public void tapCandidate(String word) {
        touchCandidate(word, -1);
    }

    /** Touches this word in the candidate row, slides along the row to liftX (unless it is -1) and lifts there. */
    public void touchCandidate(String word, float liftX) {
        CandidateRowState$CandidateRowView row = ime.candidateRow;
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        float y = row.getHeight() / 2f;
        for (int x = 1; x < row.getWidth(); x += 4) {
            long down = SystemClock.uptimeMillis();
            row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            row.draw(new Canvas(bitmap));
            if (word.equals(row.pressedWord)) {
                if (liftX != -1) {
                    row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, liftX, y, 0));
                    row.draw(new Canvas(bitmap));
                }
                row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, liftX != -1 ? liftX : x, y, 0));
                quiet();
                return;
            }
            row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_CANCEL, -1, -1, 0));
        }
        throw new IllegalArgumentException("no candidate " + word + " in " + candidates());
    }

    /** The candidates shown, split out of the candidate row's packed text. */
    public String candidates() {
        CharSequence packed = ime.candidateRow.candidateText;
        if (packed == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < packed.length()) {
            int length = 1;
            char c = packed.charAt(i);
            if (c >= '0' && c <= '9' && i + 1 < packed.length()) {
                length = c - '0';
                i++;
                char d = packed.charAt(i);
                if (d >= '0' && d <= '9') {
                    length = length * 10 + d - '0';
                    i++;
                }
            }
            int end = Math.min(i + length, packed.length());
            out.append(out.length() > 0 ? " " : "").append(packed, i, end);
            i = end;
        }
        return out.toString();
    }

    /** Runs the main looper until it and the service's workers have been idle for three rounds. */
    public void quiet() {
        int calm = 0;
        for (int i = 0; i < 500 && calm < 3; i++) {
            AppGlobals.awaitExecutor(ime.keyExecutor);
            AppGlobals.awaitExecutor(ime.workerExecutor);
            settle(20);
            boolean idle = ime.taskPool.getActiveCount() == 0 && ime.taskPool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            calm = idle ? calm + 1 : 0;
        }
    }

    /** Lets the worker threads and the main looper run for about this many milliseconds. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    void waitForDictionaries() {
        ConverterSlots slots = ime.converterSlots;
        // The English word set for spelling correction is built once the English pages are in.
        for (int i = 0; i < 1500 && !(loaded(slots.primary) && loaded(slots.dictionary) && loaded(slots.secondary)
                && ime.pendingRequest.get() != null); i++) {
            settle(20);
        }
    }

    static boolean loaded(Object dictionary) {
        if (dictionary == null) {
            return false;
        }
        AtomicReferenceArray pages = ((PhraseDictionary) dictionary).loadedPages;
        for (int i = 0; i < pages.length(); i++) {
            if (pages.get(i) == null) {
                return false;
            }
        }
        return true;
    }
}
