/*
 * Hosts a test screen with two text fields, each limited by its own CjkInputFilter, plus an
 * in-activity key handler. onCreate appends a frame below the existing views and places an empty
 * LinearLayout in it as the handler's layout. It then initialises the handler against the root
 * view. A static weak reference tracks the attached instance.
 */
package com.lorvovan.android;

import app.keyboard.task.CjkInputFilter;
import app.keyboard.task.ActivityKeyHandler;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import emojiview.EmojiViewBoard;

public class TrialActivity extends FragmentActivity {
    /**
     * Weak, so the static field does not keep a finished activity alive. It is set on attach and
     * cleared on both detach and destroy.
     */
    public static WeakReference activeInstance;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.trial_activity);
        TextView textView = (EditText) findViewById(R.id.cangjie_input);
        TextView textView2 = (EditText) findViewById(R.id.full_chars_input);
        CjkInputFilter cjkInputFilter = new CjkInputFilter(0);
        CjkInputFilter cjkInputFilter2 = new CjkInputFilter(1);
        textView.setFilters(new InputFilter[]{cjkInputFilter});
        textView2.setFilters(new InputFilter[]{cjkInputFilter2});
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_root);
        FrameLayout frameLayout = new FrameLayout(this);
        // Width matches the parent, height is 1 and weight is 1.0, so the frame's share of the
        // linear layout comes from its weight rather than its own size.
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, 1, 1.0f));
        linearLayout.addView(frameLayout);
        EmojiViewBoard keyHandler = new ActivityKeyHandler(this, this);
        // The content view is built from the handler's own context reference and stored as its
        // layoutRef before init runs.
        Context context = (Context) keyHandler.contextRef.get();
        View contentView = new LinearLayout(context);
        keyHandler.layoutRef = new WeakReference<>(contentView);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        frameLayout.addView(contentView);
        keyHandler.init(linearLayout.getRootView());
        keyHandler.initialized = true;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        activeInstance = new WeakReference(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        activeInstance = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDestroy() {
        activeInstance = null;
        super.onDestroy();
    }
}
