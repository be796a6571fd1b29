/*
 * Builds the upgrade prompt on a BaseDialog. The constructor inflates the layout and routes both
 * buttons to onClick. The setters fill the views and record the download address and whether the
 * update is forced. onClick either dismisses, or hands the address to whatever activity handles
 * ACTION_VIEW. A forced update hides the close button, turns off cancelling, and keeps the dialog
 * up after the download is opened.
 */
package com.tordarix.guanggai.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.base.BaseDialog;
import com.tordarix.guanggai.R;

/**
 * 升级对话框：新版本号、更新说明；"立即更新"交给系统下载安装包，强制更新时不能关闭
 */
public final class UpdateDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> implements View.OnClickListener {

        private final TextView mNameView;
        private final TextView mContentView;
        private final TextView mUpdateView;
        private final TextView mCloseView;

        private String mDownloadUrl;
        private boolean mForceUpdate;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_update);
            mNameView = findViewById(R.id.tv_update_name);
            mContentView = findViewById(R.id.tv_update_content);
            mUpdateView = findViewById(R.id.tv_update_update);
            mCloseView = findViewById(R.id.tv_update_close);
            mUpdateView.setOnClickListener(this);
            mCloseView.setOnClickListener(this);
        }

        public Builder setVersionName(CharSequence name) {
            mNameView.setText("发现新版本：" + name);
            return this;
        }

        public Builder setUpdateLog(CharSequence text) {
            mContentView.setText(text);
            // A null log hides the text view so the layout keeps no empty block; an empty string
            // still leaves it visible.
            mContentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setForceUpdate(boolean force) {
            mForceUpdate = force;
            mCloseView.setVisibility(force ? View.GONE : View.VISIBLE);
            // Also turns off back-press and outside-tap dismissal, so with the close button gone
            // the dialog offers no way to dismiss it.
            setCancelable(!force);
            return this;
        }

        public Builder setDownloadUrl(String url) {
            mDownloadUrl = url;
            return this;
        }

        @Override
        public void onClick(View v) {
            if (v == mCloseView) {
                dismiss();
            } else if (v == mUpdateView) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context. When
                    // no installed app handles the address, the exception below is thrown.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mDownloadUrl))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "无法打开下载地址", Toast.LENGTH_SHORT).show();
                    // Returns without dismissing, so the user can tap again or close the dialog.
                    return;
                }
                // A forced update keeps the dialog showing after the download opens, so coming
                // back to the app still shows it.
                if (!mForceUpdate) {
                    dismiss();
                }
            }
        }
    }
}
