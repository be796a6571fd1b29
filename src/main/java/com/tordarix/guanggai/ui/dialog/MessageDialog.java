/*
 * Wraps com.hjq.base.MessageDialog.Builder. Each setter passes its text or listener on and returns
 * this for chaining, and show returns whatever the wrapped builder shows.
 */
package com.tordarix.guanggai.ui.dialog;

import android.content.Context;

import com.hjq.base.BaseDialog;

/**
 * The app's message dialog, shown through {@link com.hjq.base.MessageDialog}.
 */
public final class MessageDialog {

    public static final class Builder {

        private final com.hjq.base.MessageDialog.Builder mBuilder;

        public Builder(Context context) {
            mBuilder = new com.hjq.base.MessageDialog.Builder(context);
        }

        public Builder setMessage(CharSequence text) {
            mBuilder.setMessage(text);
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

        public Builder setListener(OnListener listener) {
            mBuilder.setListener(listener);
            return this;
        }

        public BaseDialog show() {
            return mBuilder.show();
        }
    }

    /**
     * As a subtype of the base listener, this is accepted as it is by mBuilder.setListener, so
     * callers need only this package's type.
     */
    public interface OnListener extends com.hjq.base.MessageDialog.OnListener {
    }
}
