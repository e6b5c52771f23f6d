/*
 * Grid layout manager that passes context and span count straight to GridLayoutManager.
 */
package com.welnoto.swipe.base;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class WrapGridLayoutManager extends GridLayoutManager {
    public WrapGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
