/*
 * Moves press state between the keys of a keyboard view, but only while its generation still
 * matches the token. Bit 1 of flags takes the key at index out of pendingReleaseKeys and announces
 * its exit to accessibility. Bit 2 marks the key at secondIndex as held, adds it to
 * pendingReleaseKeys and queues a popup for it on the shared executor. With both bits the release
 * runs before the hold, so flags 3, index 4 and secondIndex 7 release key 4 and hold key 7.
 */
package R;

import app.ime.AppGlobals;
import app.ime.CandidateDrawable;
import app.ime.PopupRunnable;

import android.view.accessibility.AccessibilityEvent;

import java.util.HashSet;

public final class KeyStateTask implements Runnable {

    public final BaseKeyboardView keyboardView;
    public final int token;
    public final int flags;
    public final Key[] keyArray;
    public final int index;
    public final int secondIndex;

    public KeyStateTask(BaseKeyboardView keyboardView, int token, int flags, Key[] keyArray, int index, int secondIndex) {
        this.keyboardView = keyboardView;
        this.token = token;
        this.flags = flags;
        this.keyArray = keyArray;
        this.index = index;
        this.secondIndex = secondIndex;
    }

    @Override
    public final void run() {
        BaseKeyboardView baseKeyboardView = keyboardView;
        int generation = baseKeyboardView.generation.get();
        if (token != generation)
            return;

        CandidateDrawable candidateDrawable;
        int flags = this.flags;
        HashSet pendingReleaseKeys = baseKeyboardView.pendingReleaseKeys;
        Key[] keyArray = this.keyArray;
        int secondIndex = this.secondIndex;
        boolean hasPress = (flags & 1) == 1;
        if (hasPress) {
            int idx = index;
            Key press = keyArray[idx];
            pendingReleaseKeys.remove(press);
            // setPressed gets true only when secondIndex is -1, that is, when no other key takes
            // over the press.
            boolean pressed = secondIndex == -1;
            press.setPressed(pressed);
            baseKeyboardView.scheduleKeyPress(idx);
            int[]  codes = press.codes;
            int code = codes[0];

            // Announcements are skipped without error where the method announceKey relies on is
            // missing at runtime.
            try {
                baseKeyboardView.announceKey(
                    AccessibilityEvent.TYPE_VIEW_HOVER_EXIT,
                    code
                );

                baseKeyboardView.announceKey(
                    AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED,
                    code
                );
            } catch (NoSuchMethodError ignored) { }
        }

        // Needs secondIndex to be a valid index into keyArray, and that key must be a
        // CandidateDrawable or the cast throws.
        if ((flags & 2) == 2) {
            int idx = secondIndex;
            Key hold = keyArray[idx];
            pendingReleaseKeys.add(hold);
            candidateDrawable = (CandidateDrawable)hold;
            candidateDrawable.pressedFlag.set(true);
            candidateDrawable.pressedFlag.set(true);
            AppGlobals.getExecutor().execute(new PopupRunnable(1, candidateDrawable));
            
            baseKeyboardView.scheduleKeyPress(idx);
            int[] codes = hold.codes;
            int code = codes[0];

            try {
                baseKeyboardView.announceKey(
                    AccessibilityEvent.TYPE_VIEW_HOVER_ENTER,
                    code
                );
                baseKeyboardView.announceKey(
                    AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED,
                    code
                );
            } catch (NoSuchMethodError ignored) { }
        }
    }

}
