/*
 * Adds one TextView that fills the bar, with its text aligned to the end and centred vertically,
 * and exposes it through getRightText and setRightText.
 */
package com.hjq.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 设置条：名称写在布局里条的左边，这里靠右显示当前值（如已绑定的昵称），整条可点击
 */
public final class SettingBar extends FrameLayout {

    private final TextView mRightView;

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16dp of horizontal padding in pixels, for example 48 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        mRightView = new TextView(context);
        mRightView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mRightView.setPadding(padding, 0, padding, 0);
        // Added in the constructor, so children declared inside the bar in XML are added later and
        // draw above it.
        addView(mRightView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
    }

    public CharSequence getRightText() {
        return mRightView.getText();
    }

    /**
     * Returns this so calls can be chained.
     */
    public SettingBar setRightText(CharSequence text) {
        mRightView.setText(text);
        return this;
    }
}
