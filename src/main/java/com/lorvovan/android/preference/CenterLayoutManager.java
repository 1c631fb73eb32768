/*
 * A LinearLayoutManager whose smooth scrolling goes through CenterSmoothScroller instead of the
 * default scroller. Its constructors take orientation either from XML attributes or from code,
 * where reverseLayout is false.
 */
package com.lorvovan.android.preference;

import app.settings.ui.CenterSmoothScroller;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(recyclerView.getContext(), 0);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    public CenterLayoutManager(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }

    public CenterLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }
}
