/*
 * Picks a keyboard mode for an editor from its input type variation, the requested mode and the
 * previous mode, then applies it through the owning service. Only the last path, which derives the
 * mode from the variation and the Chinese state, also refreshes candidates.
 */
package app.ime;

import android.util.Log;
import android.view.inputmethod.EditorInfo;

public final class KeyboardSetupTask implements Runnable {
    public final CangjieInputService owner;
    public final EditorInfo editorInfo;
    public final int requestedMode;
    public final int previousMode;

    public KeyboardSetupTask(CangjieInputService owner, EditorInfo editorInfo, int requestedMode, int previousMode) {
        this.owner = owner;
        this.editorInfo = editorInfo;
        this.requestedMode = requestedMode;
        this.previousMode = previousMode;
    }

    @Override
    public final void run() {
        // 4080 is 0xFF0, so only the variation bits of the input type remain, for example 64.
        int inputType = editorInfo.inputType & 4080;
        // Variation 64 uses modes 8 and 9, and every other variation uses 2 and 3; requests 3 and
        // 1 switch to these unless that mode is already active.
        int primaryMode = inputType == 64 ? 8 : 2;
        int secondaryMode = inputType == 64 ? 9 : 3;
        int requested = requestedMode;
        int previous = previousMode;
        CangjieInputService service = owner;
        if (requested == 3 && previous != primaryMode) {
            Log.i("setKeyboard", "setKeyboard Line3312");
            service.setKeyboardMode(primaryMode);
        } else if (requested == 1 && previous != secondaryMode) {
            Log.i("setKeyboard", "setKeyboard Line3315");
            service.setKeyboardMode(secondaryMode);
        } else {
            // Coming from any other mode, the secondary mode is used, or the primary one when
            // touchFeedback is false.
            if (previous != primaryMode && previous != secondaryMode) {
                if (!service.settings.touchFeedback) {
                    secondaryMode = primaryMode;
                }
                Log.i("setKeyboard", "setKeyboard Line3340");
                service.setKeyboardMode(secondaryMode);
                return;
            }
            boolean chinese = !service.isComposingBypassed() && service.chineseEnabled;
            // Variation 16 gives 14 or 6, 32 gives 12 or 5, 64 gives 13 or 7, and any other value
            // gives 10 or 1; the first of each pair applies when Chinese is on.
            int mode = inputType != 16 ? inputType != 32 ? inputType != 64 ? chinese ? 10 : 1 : chinese ? 13 : 7 : chinese ? 12 : 5 : chinese ? 14 : 6;
            Log.i("setKeyboard", "setKeyboard Line3334");
            service.setKeyboardMode(mode);
            service.refreshCandidates();
        }
    }
}
