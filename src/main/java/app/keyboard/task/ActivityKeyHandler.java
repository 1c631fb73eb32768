/*
 * Connects an emoji board to whichever EditText in the held activity has focus: insertEmoji writes
 * an emoji's text at the cursor, and getCount sends a delete key to that field. Both methods look
 * up the focused view on every call, so they follow focus changes. Each returns 0 when it acted
 * and -1 when no EditText has focus.
 */
package app.keyboard.task;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lorvovan.android.TrialActivity;

import com.vanniktech.emoji.emoji.Emoji;

import emojiview.EmojiViewBoard;

public final class ActivityKeyHandler extends EmojiViewBoard {

    public final TrialActivity activity;

    public ActivityKeyHandler(TrialActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final int insertEmoji(final Emoji emoji) {
        View focused = activity.getCurrentFocus();
        EditText editText = focused != null && focused instanceof EditText
                            ? (EditText) focused
                            : null;
        if (editText != null) {
            Editable text = editText.getText();
            if (text != null) {
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                String insertedText = emoji.getUnicode();
                // Start and end are ordered with min and max because a selection dragged backwards
                // has its start after its end. A negative start means there is no cursor, so the
                // emoji is appended at the end of the text.
                if (selectionStart >= 0) {
                    text.replace(Math.min(selectionStart, selectionEnd),
                            Math.max(selectionStart, selectionEnd),
                            insertedText, 0, insertedText.length());
                } else {
                    text.append(insertedText);
                }
                return 0;
            }
        }
        return -1;
    }

    @Override
    public final int getCount() {
        View focused = activity.getCurrentFocus();
        EditText editText = focused != null && focused instanceof EditText
                ? (EditText) focused
                : null;
        if (editText != null) {
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            return 0;
        }

        return -1;
    }
}
