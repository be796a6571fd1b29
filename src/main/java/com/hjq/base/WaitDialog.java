/*
 * Builds a non-cancelable, undimmed wait dialog from the dialog_wait layout with a toast-style
 * animation. The message view is looked up once, after the content view is set, and both
 * setMessage overloads update it.
 */
package com.hjq.base;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

public class WaitDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        public final TextView mMessageView;

        public Builder(Context context) {
            super(context);

            setContentView(R.layout.dialog_wait);
            setAnimStyle(android.R.style.Animation_Toast);
            setBackgroundDimEnabled(false);
            setCancelable(false);

            mMessageView = findViewById(R.id.tv_wait_message);
        }

        public Builder setMessage(@StringRes int id) {
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            // A null text hides the message view, while any non-null text shows it, even an empty
            // one.
            mMessageView.setVisibility(text == null ? View.GONE : View.VISIBLE);
            return this;
        }
    }
}
