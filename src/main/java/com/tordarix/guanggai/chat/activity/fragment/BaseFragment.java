package com.tordarix.guanggai.chat.activity.fragment;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.hjq.base.MyActivity;
import com.hjq.base.MyFragment;

/**
 * Base of the chat pages: the app's fragment base plus the screen metrics the chat views scale by.
 */
public abstract class BaseFragment extends MyFragment<MyActivity> {

    protected float mDensity;
    protected int mWidth;
    /** Screen size relative to the 720x1280 design. */
    protected float mRatio;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mDensity = dm.density;
        mWidth = dm.widthPixels;
        mRatio = Math.min(dm.widthPixels / 720f, dm.heightPixels / 1280f);
    }
}
