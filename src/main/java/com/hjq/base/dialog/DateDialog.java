/*
 * Turns the shared date picker builder into a date-only dialog. The base class calls onConfirm or
 * onCancel, and this builder forwards each to an optional listener.
 */
package com.hjq.base.dialog;

import android.content.Context;

import com.hjq.base.BaseDialog;
import com.hjq.base.DatePickerBuilder;

/**
 * 日期选择对话框，月份从 1 开始
 */
public final class DateDialog {

    public static final class Builder extends DatePickerBuilder<Builder> {

        private OnListener mListener;

        public Builder(Context context) {
            super(context, false);
        }

        /**
         * 不选日，回调的日为 1
         */
        public Builder setIgnoreDay() {
            // Delegates to the base builder, which then leaves the day out of the picker.
            ignoreDay();
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        protected void onConfirm(BaseDialog dialog, int year, int month, int day, int hour, int minute) {
            if (mListener != null) {
                mListener.onSelected(dialog, year, month, day);
            }
        }

        @Override
        protected void onCancel(BaseDialog dialog) {
            if (mListener != null) {
                mListener.onCancel(dialog);
            }
        }
    }

    public interface OnListener {

        void onSelected(BaseDialog dialog, int year, int month, int day);

        default void onCancel(BaseDialog dialog) {
        }
    }
}
