package com.lorvovan.android.preference;

import prefs.PopupHolder;
import prefs.InputController;

import support.ImeServiceWrapper;

import app.task.KeyboardTask;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import java.lang.ref.WeakReference;

/**
 * hideChildren is true in every constructor, so each added child gets v set to false.
 */
public class PreferenceCategoryX extends PreferenceGroup {
    public final boolean hideChildren;
    public boolean pendingUpdate = true;
    public WeakReference bindingRef = null;
    public WeakReference titleRef = null;

    public PreferenceCategoryX(Context context, AttributeSet a) {
        super(context, a);
        this.hideChildren = true;
    }

    @Override
    public final void B(Preference preference) {
        boolean hidden = this.hideChildren;
        if (preference.v != (!hidden)) {
            preference.v = !hidden;
            InputController controller = preference.F;
            if (controller != null) {
                Handler handler = controller.handler;
                KeyboardTask syncTask = controller.syncTask;
                // Removing before posting keeps at most one syncTask pending, however many
                // children are added in a row.
                handler.removeCallbacks(syncTask);
                handler.post(syncTask);
            }
        }
        super.B(preference);
    }

    @Override
    public final void l(PopupHolder holder) {
        super.l(holder);
        WeakReference titleBinding = bindingRef;
        PopupHolder previousHolder = titleBinding != null ? (PopupHolder)titleBinding.get() : null;
        WeakReference titleView = titleRef;
        TextView title;
        if (titleView != null) {
            title = (TextView)titleView.get();
        } else {
            title = null;
        }

        // The title view is looked up again only once the previous one has been collected.
        if (title == null) {
            this.titleRef = new WeakReference((TextView) holder.findView(16908310));
        }

        // The first bind sets pendingUpdate to !hideChildren, which is false, and installs the
        // wrapper once. Later binds only replace the holder.
        if (this.bindingRef == null) {
            this.bindingRef = new WeakReference(holder);
            this.pendingUpdate = this.hideChildren ^ true;
            this.e = new ImeServiceWrapper(this);
        } else {
            this.bindingRef = new WeakReference(holder);
        }

        // Posted on every bind, so the task runs after the current layout work on the bound item
        // view.
        KeyboardTask task = new KeyboardTask(10, this);
        holder.itemView.post(task);
    }

    public PreferenceCategoryX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        this.hideChildren = true;
    }

    public PreferenceCategoryX(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.hideChildren = true;
    }
}
