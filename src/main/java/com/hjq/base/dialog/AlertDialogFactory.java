/*
 * Builds AlertDialogs themed with lib_pub_dialog_style from a stored Context: one loading dialog
 * and four confirm dialogs. The confirm dialogs differ only in whether the content is plain or
 * spannable and whether title and button colors are set. Each method creates the dialog and shows
 * it only when the context is an Activity that is not finishing. It then sets the content view and
 * fills in the views. Both buttons dismiss the dialog before calling their optional listener,
 * which receives the dialog and the clicked view.
 */
package com.hjq.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.hjq.base.R;

public class AlertDialogFactory {
	/**
	 * The base for every dialog's ContextThemeWrapper; its Activity check decides whether a dialog
	 * is shown immediately.
	 */
	public Context context;

	/**
	 * Static shorthand for the constructor; each call returns a new factory.
	 */
	public static AlertDialogFactory createFactory(Context context) {
		return new AlertDialogFactory(context);
	}

	public AlertDialogFactory(Context context) {
		this.context = context;
	}

	/**
	 * Loading dialog that keeps the tips text defined in the layout.
	 */
	public AlertDialog getLoadingDialog() {
		return getLoadingDialog(null);
	}

	/**
	 * Returns the dialog whether or not it was shown; a null msg leaves the layout's tips text
	 * unchanged.
	 */
	public AlertDialog getLoadingDialog(String msg) {
		AlertDialog loadingDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.lib_pub_dialog_style)).create();
		// An Application context or a finishing Activity skips show, so the dialog comes back
		// unshown.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			loadingDialog.show();
		}
		// Set after show because AlertDialog installs its own layout when it is first shown, which
		// would replace an earlier content view.
		loadingDialog.setContentView(R.layout.lib_pub_dialog_loading);
		TextView tips = loadingDialog.findViewById(R.id.tv_tips);
		if (msg != null) {
			tips.setText(msg);
		}
		return loadingDialog;
	}

	/**
	 * Button callback that receives the already dismissed dialog and the clicked button view.
	 */
	public interface OnClickListener {
		void onClick(AlertDialog dialog, View view);
	}

	/**
	 * Hides the title, content and cancel button when their text is null or empty, and an empty
	 * okText falls back to the label "确定". For example, a null cancelText hides both the cancel
	 * button and the line_bottom divider, leaving a single OK button.
	 */
	public AlertDialog getAlertDialog(String title, String content, String okText, String cancelText, OnClickListener btnOkListener, OnClickListener btnCancelListener) {
		final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.lib_pub_dialog_style)).create();
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog.show();
		}
		dialog.setContentView(R.layout.lib_pub_dialog);
		// Touching outside the dialog does not cancel it, so it closes only through a button, or
		// the back key unless the caller disables that.
		dialog.setCanceledOnTouchOutside(false);
		TextView tvTitle = dialog.findViewById(R.id.tv_title);
		// Visibility and text both rely on TextUtils.isEmpty, so null and "" behave the same.
		tvTitle.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
		tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
		TextView tvContent = dialog.findViewById(R.id.tv_content);
		tvContent.setVisibility(!TextUtils.isEmpty(content) ? View.VISIBLE : View.GONE);
		tvContent.setText(TextUtils.isEmpty(content) ? "" : content);
		TextView btnOk = dialog.findViewById(R.id.btn_ok);
		btnOk.setText(TextUtils.isEmpty(okText) ? "确定" : okText);
		TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
		btnCancel.setText(!TextUtils.isEmpty(cancelText) ? cancelText : "");
		btnCancel.setVisibility(!TextUtils.isEmpty(cancelText) ? View.VISIBLE : View.GONE);
		// The divider between the buttons follows the cancel button's visibility.
		dialog.findViewById(R.id.line_bottom).setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, so the listener always runs on a dialog that is already
				// dismissed.
				dialog.dismiss();
				// Listeners are optional; with a null listener the click only dismisses.
				if (btnOkListener != null) {
					btnOkListener.onClick(dialog, v);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (btnCancelListener != null) {
					btnCancelListener.onClick(dialog, v);
				}
			}
		});

		// Already showing if the context was a live Activity; otherwise the caller decides.
		return dialog;
	}

	/**
	 * content改为富文本
	 */
	public AlertDialog getAlertDialogSpan(String title, SpannableString contentSpan, String okText, String cancelText, AlertDialogFactory.OnClickListener btnOkListener, AlertDialogFactory.OnClickListener btnCancelListener) {
		// Same flow as getAlertDialog, but the content is a SpannableString, so its styling spans
		// reach the content view.
		final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.lib_pub_dialog_style)).create();
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog.show();
		}
		dialog.setContentView(R.layout.lib_pub_dialog);
		dialog.setCanceledOnTouchOutside(false);
		TextView tvTitle = dialog.findViewById(R.id.tv_title);
		tvTitle.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
		tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
		TextView tvContent = dialog.findViewById(R.id.tv_content);
		// TextUtils.isEmpty takes the span as a CharSequence, so a span with no characters hides
		// the content view.
		tvContent.setVisibility(!TextUtils.isEmpty(contentSpan) ? View.VISIBLE : View.GONE);
		tvContent.setText(TextUtils.isEmpty(contentSpan) ? "" : contentSpan);
		TextView btnOk = dialog.findViewById(R.id.btn_ok);
		btnOk.setText(TextUtils.isEmpty(okText) ? "确定" : okText);
		TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
		btnCancel.setText(!TextUtils.isEmpty(cancelText) ? cancelText : "");
		btnCancel.setVisibility(!TextUtils.isEmpty(cancelText) ? View.VISIBLE : View.GONE);
		dialog.findViewById(R.id.line_bottom).setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (btnOkListener != null) {
					btnOkListener.onClick(dialog, v);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (btnCancelListener != null) {
					btnCancelListener.onClick(dialog, v);
				}
			}
		});

		return dialog;
	}

	/**
	 * Same as getAlertDialog plus title, OK and cancel colors, which are applied as color ints
	 * rather than resource ids (for example, 0xFFFF0000 gives red).
	 */
	public AlertDialog getAlertDialogCustom(String title, int titleColor, String content, String okText, int okColor, String cancelText, int cancelColor, OnClickListener btnOkListener, OnClickListener btnCancelListener) {
		final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.lib_pub_dialog_style)).create();
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog.show();
		}
		dialog.setContentView(R.layout.lib_pub_dialog);
		dialog.setCanceledOnTouchOutside(false);
		TextView tvTitle = dialog.findViewById(R.id.tv_title);
		tvTitle.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
		tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
		// Applied even when the title is hidden.
		tvTitle.setTextColor(titleColor);
		TextView tvContent = dialog.findViewById(R.id.tv_content);
		tvContent.setVisibility(!TextUtils.isEmpty(content) ? View.VISIBLE : View.GONE);
		tvContent.setText(TextUtils.isEmpty(content) ? "" : content);
		TextView btnOk = dialog.findViewById(R.id.btn_ok);
		btnOk.setText(TextUtils.isEmpty(okText) ? "确定" : okText);
		btnOk.setTextColor(okColor);
		TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
		btnCancel.setText(!TextUtils.isEmpty(cancelText) ? cancelText : "");
		btnCancel.setVisibility(!TextUtils.isEmpty(cancelText) ? View.VISIBLE : View.GONE);
		// The color is set regardless of the cancel button's visibility.
		btnCancel.setTextColor(cancelColor);
		dialog.findViewById(R.id.line_bottom).setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (btnOkListener != null) {
					btnOkListener.onClick(dialog, v);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (btnCancelListener != null) {
					btnCancelListener.onClick(dialog, v);
				}
			}
		});

		return dialog;
	}

	/**
	 * Combines the spannable content of getAlertDialogSpan with the three colors of
	 * getAlertDialogCustom, using the same show, layout and dismiss order.
	 */
	public AlertDialog getAlertDialogCustomSpan(String title, int titleColor, SpannableString contentSpan, String okText, int okColor, String cancelText, int cancelColor, AlertDialogFactory.OnClickListener btnOkListener, AlertDialogFactory.OnClickListener btnCancelListener) {
		final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.lib_pub_dialog_style)).create();
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog.show();
		}
		dialog.setContentView(R.layout.lib_pub_dialog);
		dialog.setCanceledOnTouchOutside(false);
		TextView tvTitle = dialog.findViewById(R.id.tv_title);
		tvTitle.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
		tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
		tvTitle.setTextColor(titleColor);
		TextView tvContent = dialog.findViewById(R.id.tv_content);
		tvContent.setVisibility(!TextUtils.isEmpty(contentSpan) ? View.VISIBLE : View.GONE);
		// An empty span becomes "", so the text view holds no leftover spans.
		tvContent.setText(TextUtils.isEmpty(contentSpan) ? "" : contentSpan);
		TextView btnOk = dialog.findViewById(R.id.btn_ok);
		btnOk.setText(TextUtils.isEmpty(okText) ? "确定" : okText);
		btnOk.setTextColor(okColor);
		TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
		btnCancel.setText(!TextUtils.isEmpty(cancelText) ? cancelText : "");
		btnCancel.setVisibility(!TextUtils.isEmpty(cancelText) ? View.VISIBLE : View.GONE);
		btnCancel.setTextColor(cancelColor);
		dialog.findViewById(R.id.line_bottom).setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (btnOkListener != null) {
					btnOkListener.onClick(dialog, v);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As in every other button handler, dismiss runs before the optional cancel
				// listener.
				dialog.dismiss();
				if (btnCancelListener != null) {
					btnCancelListener.onClick(dialog, v);
				}
			}
		});

		return dialog;
	}
}
