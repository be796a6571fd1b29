/*
 * Concrete date-time picker whose builder enables the hour and minute columns and forwards confirm
 * or cancel to an optional listener, with months reported as 1..12.
 */
package com.hjq.base;

import android.content.Context;

/**
 * 日期时间选择对话框，月份从 1 开始
 */
public final class DateTimeDialog {

    public static final class Builder extends DatePickerBuilder<Builder> {

        private OnListener mListener;

        public Builder(Context context) {
            super(context, true);
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        protected void onConfirm(BaseDialog dialog, int year, int month, int day, int hour, int minute) {
            // Without a listener, confirm just closes the dialog.
            if (mListener != null) {
                mListener.onSelected(dialog, year, month, day, hour, minute);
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

        void onSelected(BaseDialog dialog, int year, int month, int day, int hour, int minute);

        /**
         * Default no-op, so callers can implement only onSelected.
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}
