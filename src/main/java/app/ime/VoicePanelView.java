/*
 * A frame layout that swaps the content after the first child of its voice panel bar according to
 * a mode, and reports every touch event it receives as handled. showMode records the mode in a
 * static field, removes all children after the first, then adds one panel: mode 0 adds an emoji
 * board hosted in a new frame, mode 1 adds a KeyboardPanelView whose view id is kept on the
 * service, and mode 2 adds a static message. Any other mode leaves the bar with only its first
 * child.
 */
package app.ime;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import emojiview.EmojiViewBoard;

public final class VoicePanelView extends FrameLayout{
    public static int currentMode;

    public final void showMode(int mode) {
        CangjieInputService service = AppGlobals.getService();
        Context context = getContext();
        currentMode = mode;
        LinearLayout voicePanelBar = findViewById(2131296481);
        int viewCount = voicePanelBar.getChildCount();
        // The first child is kept, so repeated calls replace the panel instead of stacking panels.
        if (viewCount > 1) {
            voicePanelBar.removeViews(1, viewCount - 1);
        }
        if (currentMode == 0) {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, 1, 1.0f));
            voicePanelBar.addView(frameLayout);
            EmojiViewBoard emojiViewBoard = new SpeechResultHandler(context);
            // The board gets a weak link to a new layout, built with its own context and placed
            // inside the frame, before init runs against the input view's root.
            Context boardContext = (Context) emojiViewBoard.contextRef.get();
            LinearLayout linearLayout = new LinearLayout(boardContext);
            emojiViewBoard.layoutRef = new WeakReference<>(linearLayout);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            frameLayout.addView(linearLayout);
            emojiViewBoard.init(service.inputViewLayout.getRootView());
            emojiViewBoard.interceptTouches = true;
        }
        if (currentMode == 1) {
            KeyboardPanelView keyboardPanelView = new KeyboardPanelView(context);
            // The id is generated once and reused, so every KeyboardPanelView built later carries
            // the same id.
            if (service.smartBarIndex == 0) {
                service.smartBarIndex = View.generateViewId();
            }
            keyboardPanelView.setLayoutParams(new LinearLayout.LayoutParams(-1, 1, 1.0f));
            voicePanelBar.addView(keyboardPanelView);
            keyboardPanelView.setId(service.smartBarIndex);
            keyboardPanelView.refreshPreview();
        }
        if (currentMode == 2) {
            TextView textView = new TextView(context);
            textView.setText("Voice Recognition Not Available");
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(24.0f);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setGravity(17);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
            layoutParams.gravity = 17;
            textView.setLayoutParams(layoutParams);
            textView.setShadowLayer(8.0f, 2.0f, 2.0f, Color.BLACK);
            textView.setPadding(20, 20, 20, 20);
            voicePanelBar.addView(textView);
        }
    }

    public VoicePanelView(Context context) {
        super(context);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }

}
