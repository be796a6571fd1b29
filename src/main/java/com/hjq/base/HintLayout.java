/*
 * Overlay that, on the first show(), builds a white full-size vertical panel holding a Lottie
 * animation, an icon and a hint text above its other children. The icon, animation and hint
 * setters do nothing until show() has built the panel, so callers must show first. hide() stops
 * the animation and makes the panel invisible but keeps it for reuse, and click listeners go to
 * the panel once it exists.
 */
package com.hjq.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RawRes;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

/**
 * 状态布局：盖在内容上方，显示加载动画或图标加提示文字
 */
public final class HintLayout extends FrameLayout {

    private LinearLayout mMainLayout;
    private LottieAnimationView mAnimView;
    private ImageView mIconView;
    private TextView mHintView;

    public HintLayout(Context context) {
        this(context, null);
    }

    public HintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        if (mMainLayout == null) {
            initLayout();
        }
        mMainLayout.setVisibility(VISIBLE);
    }

    public void hide() {
        // Before the first show there is no panel, so there is nothing to hide.
        if (mMainLayout != null) {
            mAnimView.cancelAnimation();
            mMainLayout.setVisibility(INVISIBLE);
        }
    }

    public void setIcon(Drawable drawable) {
        if (mMainLayout == null) {
            return;
        }
        // Icon and animation are exclusive: an icon replaces the animation, and a null drawable
        // hides the icon as well.
        mAnimView.cancelAnimation();
        mAnimView.setVisibility(GONE);
        mIconView.setImageDrawable(drawable);
        mIconView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setAnim(@RawRes int id) {
        if (mMainLayout == null) {
            return;
        }
        mIconView.setVisibility(GONE);
        mAnimView.setVisibility(VISIBLE);
        mAnimView.setAnimation(id);
        // Loops without end until hide or setIcon cancels it.
        mAnimView.setRepeatCount(LottieDrawable.INFINITE);
        mAnimView.playAnimation();
    }

    public void setHint(CharSequence text) {
        if (mMainLayout == null) {
            return;
        }
        mHintView.setText(text);
        // Null or empty text hides the view so it takes no space.
        mHintView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    private void initLayout() {
        Context context = getContext();
        // Converts 120dp to pixels; density 3 gives 360.
        int size = (int) (120 * getResources().getDisplayMetrics().density);

        mMainLayout = new LinearLayout(context);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        mMainLayout.setGravity(Gravity.CENTER);
        // 盖住下面的内容，并拦截点击
        mMainLayout.setBackgroundColor(0xFFFFFFFF);
        // Clickable so touches stop at the panel and do not reach the content below.
        mMainLayout.setClickable(true);

        mAnimView = new LottieAnimationView(context);
        mIconView = new ImageView(context);
        mHintView = new TextView(context);
        mHintView.setGravity(Gravity.CENTER);
        mMainLayout.addView(mAnimView, new LinearLayout.LayoutParams(size, size));
        mMainLayout.addView(mIconView, new LinearLayout.LayoutParams(size, size));
        mMainLayout.addView(mHintView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // At first only the animation view is visible.
        mIconView.setVisibility(GONE);
        mHintView.setVisibility(GONE);

        // Added last, so it draws above the children inflated from XML.
        addView(mMainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 点击事件交给盖在上面的状态布局，方便“点击重试”
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Before the panel exists the listener goes on this layout and is not moved to the panel
        // when it is built later.
        if (mMainLayout == null) {
            super.setOnClickListener(listener);
            return;
        }
        mMainLayout.setOnClickListener(listener);
        // setOnClickListener(null) 不会清掉 clickable，这里保持拦截
        mMainLayout.setClickable(true);
    }
}
