/*
 * Gives a list backed by a BaseQuickAdapter a centered text hint as its empty view, shown in place
 * of rows when the adapter has none.
 */
package com.hjq.base;

import android.view.Gravity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Shows a hint in place of a list that has no rows.
 */
public final class EmptyViewHelper {

    private EmptyViewHelper() {}

    public static void setErrEmpty(RecyclerView recyclerView, String hint) {
        // With no adapter, or any other adapter type, nothing happens.
        if (!(recyclerView.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        TextView view = new TextView(recyclerView.getContext());
        view.setText(hint);
        view.setGravity(Gravity.CENTER);
        // Padding is 120 raw pixels top and bottom, not scaled by density.
        view.setPadding(0, 120, 0, 120);
        ((BaseQuickAdapter<?, ?>) recyclerView.getAdapter()).setEmptyView(view);
    }
}
