/*
 * Default methods that drive a HintLayout supplied by the implementer: each call shows the layout,
 * then sets its animation or icon, hint text and click listener. The loading variants pass an
 * empty hint and a null listener. The resource variant of showLayout resolves its icon and string
 * against the top activity, then delegates to the Drawable variant.
 */
package com.hjq.base.action;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hjq.base.ActivityStackManager;
import com.hjq.base.HintLayout;
import com.hjq.base.R;

/**
 * 包裹状态页切换的控制（显示加载中、加载完成、加载失败等等）
 */
public interface StatusAction {

    /**
     * 获取 HintLayout
     */
    HintLayout getHintLayout();

    /**
     * 显示加载中
     */
    default void showLoading() {
        showLoading(R.raw.loading);
    }

    /**
     * 显示加载中
     */
    default void showLoading(int id) {
        HintLayout layout = getHintLayout();
        layout.show();
        layout.setAnim(id);
        // Overwrites any hint and listener left by an earlier showLayout call.
        layout.setHint("");
        layout.setOnClickListener(null);
    }

    /**
     * 显示空view，自定义icon和hint
     */
    default void showLayout(int iconRes, int hint, View.OnClickListener listener){
        // Needs ActivityStackManager to have a top activity, because it resolves both the drawable
        // and the string.
        showLayout(ContextCompat.getDrawable(ActivityStackManager.getInstance().getTopActivity(), iconRes),
                ActivityStackManager.getInstance().getTopActivity().getString(hint), listener);
    }

    /**
     * 显示空view，自定义icon和hint
     */
    default void showLayout(Drawable iconDrawable, CharSequence hint, View.OnClickListener listener) {
        HintLayout layout = getHintLayout();
        layout.show();
        layout.setIcon(iconDrawable);
        layout.setHint(hint);
        layout.setOnClickListener(listener);
    }
}
