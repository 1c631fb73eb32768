package com.lorvovan.android.preference;

import support.PositionScroller;

import app.settings.ui.CenterSmoothScroller;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    @Override
    public final void x0(int i, RecyclerView recyclerView) {
        PositionScroller scroller = new CenterSmoothScroller(recyclerView.getContext(), 0);
        scroller.targetPosition = i;
        y0(scroller);
    }

    public CenterLayoutManager(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }

    public CenterLayoutManager(int i) {
        super(i);
    }
}
