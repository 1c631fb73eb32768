/*
 * A collapsible preference group: children added from XML start hidden, and clicking the header
 * shows or hides every child. onBindViewHolder keeps weak references to the latest holder and
 * title view and registers the click listener on the first bind only. After each bind, it posts a
 * KeyboardTask built with this group to the item view.
 */
package com.lorvovan.android.preference;

import support.ImeServiceWrapper;

import app.task.KeyboardTask;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;

import java.lang.ref.WeakReference;

/**
 * hideChildren is true in every constructor, so each added child gets setVisible(false).
 * A click on the header shows or hides the children; pendingUpdate tells whether they are shown.
 */
public class PreferenceCategoryX extends PreferenceGroup
        implements Preference.OnPreferenceClickListener {
    public final boolean hideChildren;
    public boolean pendingUpdate = true;
    /**
     * Weak references, so the group does not keep a recycled holder or its title view alive.
     */
    public WeakReference bindingRef = null;
    public WeakReference titleRef = null;

    public PreferenceCategoryX(Context context, AttributeSet a) {
        super(context, a);
        this.hideChildren = true;
    }

    @Override
    public final void addItemFromInflater(Preference preference) {
        preference.setVisible(!this.hideChildren);
        super.addItemFromInflater(preference);
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Flips the shown state and applies it to every current child. Returning true marks the
        // click as handled.
        this.pendingUpdate = !this.pendingUpdate;
        for (int i = 0; i < getPreferenceCount(); i++) {
            getPreference(i).setVisible(this.pendingUpdate);
        }
        return true;
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        WeakReference titleBinding = bindingRef;
        PreferenceViewHolder previousHolder = titleBinding != null ? (PreferenceViewHolder)titleBinding.get() : null;
        WeakReference titleView = titleRef;
        TextView title;
        if (titleView != null) {
            title = (TextView)titleView.get();
        } else {
            title = null;
        }

        // The title reference is refreshed only when none is held or its TextView has been
        // collected.
        if (title == null) {
            this.titleRef = new WeakReference((TextView) holder.findViewById(android.R.id.title));
        }

        // The first bind sets pendingUpdate to !hideChildren, which is false, and installs the
        // header click once. Later binds only replace the holder.
        if (this.bindingRef == null) {
            this.bindingRef = new WeakReference(holder);
            this.pendingUpdate = this.hideChildren ^ true;
            this.setOnPreferenceClickListener(this);
        } else {
            this.bindingRef = new WeakReference(holder);
        }

        // View.post queues the task to run on the UI thread after this bind returns.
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
