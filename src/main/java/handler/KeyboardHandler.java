/*
 * Handles key repeat and long press for one BaseKeyboardView on the given looper. Message 3 fires
 * the key at repeatKey and posts itself again, so repeating goes on until repeatKey becomes -1;
 * message 4 hands the view to handleLongPress.
 */
package handler;

import R.BaseKeyboardView;
import R.Key;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Message 3 repeats the held key every key-repeat delay; message 4 is the long press.
 */
public final class KeyboardHandler extends Handler {

    public final BaseKeyboardView view;

    public KeyboardHandler(BaseKeyboardView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 3: {
                int index = view.repeatKey;
                // Index -1 means no key is held; returning without posting another message ends
                // the repeat chain.
                if (index != -1) {
                    Key key = view.keys[index];
                    view.triggerKey(index, key.x, key.y, SystemClock.uptimeMillis(), 0);
                    view.hapticPending = true;
                    sendMessageDelayed(obtainMessage(3), BaseKeyboardView.keyRepeatDelay);
                }
                break;
            }
            case 4:
                BaseKeyboardView.handleLongPress(view);
                break;
            default:
                break;
        }
    }
}
