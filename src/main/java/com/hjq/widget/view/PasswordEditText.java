/*
 * Forces password input on top of whatever type the layout set, and shows an end icon only while
 * the field is focused and has text. The view listens to its own focus, text and touch events.
 * Focus and text changes decide whether the icon shows, and a release over the icon swaps the icon
 * and the password variation together. mCurrentDrawable always points at one of the two fixed
 * icons, and refreshDrawableStatus reads its visible flag to fill the end slot.
 */
package com.hjq.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.hjq.base.R;

/**
 * 密码输入框：有焦点且有内容时右侧显示图标，点图标切换密码明文/密文
 */
public final class PasswordEditText extends AppCompatEditText
        implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    /** 当前显示的图标 */
    public Drawable mCurrentDrawable;
    /** 密码不可见时显示的图标（点击后变为可见） */
    public final Drawable mVisibleDrawable;
    /** 密码可见时显示的图标（点击后变为不可见） */
    public final Drawable mInvisibleDrawable;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The text starts hidden, so the first icon is mVisibleDrawable.
        mVisibleDrawable = icon(R.drawable.password_off_ic);
        mInvisibleDrawable = icon(R.drawable.password_on_ic);
        mCurrentDrawable = mVisibleDrawable;

        addInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setDrawableVisible(false);
        // Registered through super. Calling setOnTouchListener or setOnFocusChangeListener on this
        // view later would replace these and turn off the toggle or the focus rule.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private Drawable icon(int id) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), id);
        // Bounds must be set because setCompoundDrawablesRelative, unlike its WithIntrinsicBounds
        // variant, draws with the bounds it is given.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    public void addInputType(int type) {
        // OR-ing keeps the class and any flags already set, such as the text class from the
        // layout.
        setInputType(getInputType() | type);
    }

    public void removeInputType(int type) {
        // Clears only the given bits and keeps the rest.
        setInputType(getInputType() & ~type);
    }

    public void setDrawableVisible(boolean visible) {
        // Skips the redraw when the flag already matches.
        if (mCurrentDrawable.isVisible() == visible) {
            return;
        }
        mCurrentDrawable.setVisible(visible, false);
        refreshDrawableStatus();
    }

    public void refreshDrawableStatus() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Keeps the start, top and bottom drawables and replaces only the end slot.
        setCompoundDrawablesRelative(drawables[0], drawables[1],
                mCurrentDrawable.isVisible() ? mCurrentDrawable : null, drawables[3]);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus hides the icon; gaining focus shows it only when there is text.
        setDrawableVisible(hasFocus && getText() != null && getText().length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only a focused field updates the icon, so text set from code on an unfocused field
        // leaves the icon hidden.
        if (isFocused()) {
            setDrawableVisible(s.length() > 0);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        // The touch zone is the icon's width inside the right padding: width 600, padding 20 and a
        // 48 px icon give x from 532 up. Outside it, or while the icon is hidden, the event goes
        // on to normal editing.
        if (!mCurrentDrawable.isVisible() || x < getWidth() - getPaddingRight() - mCurrentDrawable.getIntrinsicWidth()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The current icon shows the current state: mVisibleDrawable means the text is hidden,
            // so this tap reveals it.
            boolean toVisible = mCurrentDrawable == mVisibleDrawable;
            mCurrentDrawable = toVisible ? mInvisibleDrawable : mVisibleDrawable;
            // The new icon must be marked visible, because the field is focused and already
            // showing an icon.
            mCurrentDrawable.setVisible(true, false);
            // Clearing the old variation before adding the new one keeps the two variations from
            // being combined.
            removeInputType(toVisible ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            addInputType(toVisible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
            refreshDrawableStatus();
            if (getText() != null) {
                // Puts the cursor back at the end of the text after the type change.
                setSelection(getText().length());
            }
        }
        // Every event in the icon zone is consumed, so the field's own touch handling never sees
        // it.
        return true;
    }
}
