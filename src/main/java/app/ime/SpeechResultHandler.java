/*
 * An EmojiViewBoard variant that commits a chosen emoji's text directly to the service's input
 * connection. When asked for a count, it instead queues a KeyboardTask wrapping an InputTask on
 * the service's key executor. Both methods always return 0.
 */
package app.ime;

import android.content.Context;
import android.view.inputmethod.InputConnection;

import com.vanniktech.emoji.emoji.Emoji;

import app.task.KeyboardTask;
import emojiview.EmojiViewBoard;

public final class SpeechResultHandler extends EmojiViewBoard {
    @Override
    public final int insertEmoji(Emoji emoji) {
        InputConnection inputConnection = AppGlobals.getService().inputConnection;
        if (inputConnection == null) {
            return 0;
        }
        inputConnection.commitText(emoji.getUnicode(), 1);
        return 0;
    }

    @Override
    public final int getCount() {
        CangjieInputService service = AppGlobals.getService();
        service.getClass();
        service.keyExecutor.execute(new KeyboardTask(8, new InputTask(service, 2)));
        return 0;
    }

    public SpeechResultHandler(Context context) {
        super(context);
    }
}
