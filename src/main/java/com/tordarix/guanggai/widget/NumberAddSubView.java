/*
 * Builds its three cells in code rather than from a layout: a minus cell, a wider value cell and a
 * plus cell. onClick steps mValue within the bounds and then tells the listener. The bound setters
 * pull the current value back into range. updateValue is the single place that copies the value
 * into its cell, so every change to mValue goes through it.
 */
package com.tordarix.guanggai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A count stepper: "-", the value, "+", kept between minValue and maxValue.
 */
public class NumberAddSubView extends LinearLayout implements View.OnClickListener {

    /**
     * Each callback gets the clicked cell and the value after the step. It also fires when the
     * value was already at its bound and did not change.
     */
    public interface OnButtonClickListenters {
        void onButtonAddClick(View view, int value);

        void onButtonSubClick(View view, int value);
    }

    private final TextView mSubView;
    private final TextView mValueView;
    private final TextView mAddView;
    /**
     * Starts at 1, equal to the default minimum.
     */
    private int mValue = 1;
    private int mMinValue = 1;
    private int mMaxValue = Integer.MAX_VALUE;
    private OnButtonClickListenters mListener;

    public NumberAddSubView(Context context) {
        this(context, null);
    }

    public NumberAddSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A 32dp cell width converted to pixels by truncation. The value cell is 1.5 times that:
        // 96px and 144px at density 3.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        mSubView = newCell("-", size);
        mValueView = newCell("", size * 3 / 2);
        mAddView = newCell("+", size);
        mSubView.setOnClickListener(this);
        mAddView.setOnClickListener(this);
        // Shows the starting 1 before any setter runs.
        updateValue();
    }

    private TextView newCell(String text, int width) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == mAddView) {
            // At the maximum the click changes nothing, but the listener below still gets the
            // unchanged value.
            if (mValue < mMaxValue) {
                mValue++;
                updateValue();
            }
            if (mListener != null) {
                mListener.onButtonAddClick(v, mValue);
            }
        } else if (v == mSubView) {
            if (mValue > mMinValue) {
                mValue--;
                updateValue();
            }
            if (mListener != null) {
                mListener.onButtonSubClick(v, mValue);
            }
        }
    }

    private void updateValue() {
        mValueView.setText(String.valueOf(mValue));
    }

    public int getValue() {
        return mValue;
    }

    public int getMinValue() {
        return mMinValue;
    }

    /**
     * Raising the minimum above the current value moves the value up to it: value 1 with
     * setMinValue(3) shows 3. Lowering the minimum leaves the value alone.
     */
    public void setMinValue(int minValue) {
        mMinValue = minValue;
        if (mValue < minValue) {
            mValue = minValue;
            updateValue();
        }
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    /**
     * Mirror of setMinValue: value 10 with setMaxValue(5) becomes 5, and raising the maximum
     * changes nothing.
     */
    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        if (mValue > maxValue) {
            mValue = maxValue;
            updateValue();
        }
    }

    public void setOnButtonClickListenter(OnButtonClickListenters listener) {
        mListener = listener;
    }
}
