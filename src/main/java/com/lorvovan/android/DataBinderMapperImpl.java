package com.lorvovan.android;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers no layouts, and collectDependencies always returns a new empty list.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public final List collectDependencies() {
        return new ArrayList(0);
    }

    static {
        new SparseIntArray(0);
    }
}
