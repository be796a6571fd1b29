/*
 * Wraps com.hjq.base.dialog.DateDialog.Builder so callers can use this package's types. Each
 * setter forwards to the wrapped builder and returns this for chaining, and show returns the
 * BaseDialog that the wrapped builder shows.
 */
package com.tordarix.guanggai.ui.dialog;

import android.content.Context;

import com.hjq.base.BaseDialog;

/**
 * The app's date dialog, shown through {@link com.hjq.base.dialog.DateDialog}; months start at 1.
 */
public final class DateDialog {

    public static final class Builder {

        /**
         * All state lives in the wrapped builder; this class keeps none of its own.
         */
        private final com.hjq.base.dialog.DateDialog.Builder mBuilder;

        public Builder(Context context) {
            mBuilder = new com.hjq.base.dialog.DateDialog.Builder(context);
        }

        public Builder setTitle(CharSequence text) {
            mBuilder.setTitle(text);
            return this;
        }

        public Builder setConfirm(CharSequence text) {
            mBuilder.setConfirm(text);
            return this;
        }

        public Builder setCancel(CharSequence text) {
            mBuilder.setCancel(text);
            return this;
        }

        /** 只选年月，回调的日为 1 */
        public Builder setIgnoreDay() {
            mBuilder.setIgnoreDay();
            return this;
        }

        public Builder setListener(OnListener listener) {
            mBuilder.setListener(listener);
            return this;
        }

        public BaseDialog show() {
            return mBuilder.show();
        }
    }

    /**
     * Extends the base listener, so any OnListener passed to setListener goes straight to the
     * wrapped builder.
     */
    public interface OnListener extends com.hjq.base.dialog.DateDialog.OnListener {
    }
}
