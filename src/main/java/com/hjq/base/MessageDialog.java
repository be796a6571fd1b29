/*
 * Two-button message dialog built on BaseDialog.Builder: the constructor inflates the layout and
 * registers itself as click listener for both buttons, and the setters fill in texts and the
 * listener. A click always dismisses first, then calls onConfirm or onCancel on the listener when
 * one is set.
 */
package com.hjq.base;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 消息对话框：一段消息，取消和确定两个按钮，点击后先关闭再回调
 */
public final class MessageDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> implements View.OnClickListener {

        private final TextView mMessageView;
        private final TextView mCancelView;
        private final TextView mConfirmView;

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            // Must precede the lookups, since findViewById returns null without a content view.
            setContentView(R.layout.dialog_message);
            mMessageView = findViewById(R.id.tv_dialog_message);
            mCancelView = findViewById(R.id.tv_dialog_cancel);
            mConfirmView = findViewById(R.id.tv_dialog_confirm);
            mCancelView.setOnClickListener(this);
            mConfirmView.setOnClickListener(this);
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        public Builder setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return this;
        }

        /**
         * 文本为空时隐藏取消按钮
         */
        public Builder setCancel(CharSequence text) {
            mCancelView.setText(text);
            mCancelView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            dismiss();
            // Without a listener a click only closes the dialog.
            if (mListener == null) {
                return;
            }
            if (v == mConfirmView) {
                mListener.onConfirm(getDialog());
            } else if (v == mCancelView) {
                mListener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener {

        void onConfirm(BaseDialog dialog);

        /**
         * Default no-op, so callers can implement only onConfirm.
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}
