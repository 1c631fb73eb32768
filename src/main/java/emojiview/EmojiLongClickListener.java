/*
 * Long-click handler that asks its EmojiView to show its popup and consumes the event by returning
 * true.
 */
package emojiview;

import android.view.View;

public final class EmojiLongClickListener implements View.OnLongClickListener {
    public final EmojiView view;

    public EmojiLongClickListener(EmojiView view) {
        this.view = view;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.view.showPopup();
        return true;
    }
}
