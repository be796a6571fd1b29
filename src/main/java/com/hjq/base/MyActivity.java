/*
 * Activity base on top of BaseActivity: once the layout is bound it applies the immersive status
 * bar and finds the first TitleBar in the view tree, routing its clicks here. One reusable wait
 * dialog stays up while a counter of pending shows is above zero; the HTTP listener callbacks
 * drive it, onStart showing and onEnd hiding. onDestroy resets the counter, closes the dialog and
 * clears Rx subscriptions before the base teardown.
 */
package com.hjq.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.base.action.SwipeAction;
import com.hjq.base.action.ToastAction;
import com.hjq.http.listener.OnHttpListener;

import io.reactivex.disposables.CompositeDisposable;
import okhttp3.Call;

/**
 * 项目中 Activity 的基类：标题栏、沉浸式状态栏、加载对话框、订阅管理
 */
public abstract class MyActivity extends BaseActivity
        implements ToastAction, SwipeAction, OnTitleBarListener, OnHttpListener<Object> {

    protected Context _mContext = this;

    /** 页面销毁时清空的订阅 */
    protected CompositeDisposable mDisposable = new CompositeDisposable();

    /**
     * Cached after the first successful search.
     */
    private TitleBar mTitleBar;

    private WaitDialog.Builder mDialog;
    /** showDialog 的次数，hideDialog 减到 0 时关闭 */
    private int mDialogTotal;

    @Override
    protected void initLayout() {
        // Super sets the content view, which the title-bar search and status-bar setup need.
        super.initLayout();
        TitleBar titleBar = getTitleBar();
        if (isStatusBarEnabled()) {
            createStatusBarConfig().init();
            if (titleBar != null) {
                // Hands the title bar to ImmersionBar so it is adjusted for the immersive status
                // bar.
                ImmersionBar.setTitleBar(this, titleBar);
            }
        }
    }

    /**
     * 是否使用沉浸式状态栏
     */
    public boolean isStatusBarEnabled() {
        return true;
    }

    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(true);
    }

    /**
     * 布局中的第一个 TitleBar，监听为当前 Activity；没有时返回 null
     */
    public TitleBar getTitleBar() {
        if (mTitleBar == null) {
            // Searches from the content root; a null result is not cached, so later calls search
            // again.
            mTitleBar = findTitleBar(findViewById(android.R.id.content));
            if (mTitleBar != null) {
                mTitleBar.setOnTitleBarListener(this);
            }
        }
        return mTitleBar;
    }

    /**
     * Depth-first, in child order; the first TitleBar found wins. Package-private so MyFragment
     * can reuse it.
     */
    static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar titleBar = findTitleBar(group.getChildAt(i));
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }

    @Override
    public void setTitle(@StringRes int id) {
        // Resolves the string and goes through the CharSequence overload, which updates both the
        // window title and the bar.
        setTitle(getString(id));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public void setLeftIcon(@DrawableRes int id) {
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setLeftIcon(id);
        }
    }

    public void setRightTitle(CharSequence text) {
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setRightTitle(text);
        }
    }

    /**
     * 标题栏设置（沿用 JChat 的参数）
     *
     * @param returnBtn     是否显示返回按钮
     * @param titleLeftDesc 是否显示左侧文字
     * @param titleLeft     左侧文字
     * @param title         标题
     * @param save          是否显示右侧按钮
     * @param desc          右侧按钮文字
     */
    public void initTitle(boolean returnBtn, boolean titleLeftDesc, String titleLeft, String title,
                          boolean save, String desc) {
        setTitle(title);
        TitleBar titleBar = getTitleBar();
        if (titleBar == null) {
            return;
        }
        // INVISIBLE keeps the left slot's space when neither a back button nor left text is
        // wanted.
        titleBar.getLeftView().setVisibility(returnBtn || titleLeftDesc ? View.VISIBLE : View.INVISIBLE);
        if (titleLeftDesc && !TextUtils.isEmpty(titleLeft)) {
            titleBar.getLeftView().setText(titleLeft);
        }
        // An empty string clears the right text when no right button is wanted.
        titleBar.setRightTitle(save ? desc : "");
    }

    @Override
    public void onLeftClick(View v) {
        // The left title-bar button acts as back.
        onBackPressed();
    }

    @Override
    public void onTitleClick(View v) {
    }

    @Override
    public void onRightClick(View v) {
    }

    /**
     * 显示加载对话框，可多次调用，与 hideDialog 成对
     */
    public void showDialog() {
        showWaitDialog("加载中...");
    }

    /**
     * 提交数据时的加载对话框，同样由 hideDialog 关闭
     */
    public void showSubmitDialog() {
        showWaitDialog("正在提交...");
    }

    private void showWaitDialog(CharSequence message) {
        // Nothing is shown on a finishing or destroyed activity, and the counter is not raised
        // either.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Two overlapping requests give 2; the first hideDialog leaves 1 and the dialog open, the
        // second reaches 0 and closes it.
        mDialogTotal++;
        if (mDialog == null) {
            mDialog = new WaitDialog.Builder(this);
        }
        mDialog.setMessage(message);
        // The message is updated even when the dialog is already showing.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void hideDialog() {
        // Floored at zero, so extra hideDialog calls are harmless.
        if (mDialogTotal > 0) {
            mDialogTotal--;
        }
        if (mDialogTotal == 0 && mDialog != null && mDialog.isShowing() && !isFinishing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onStart(Call call) {
        showDialog();
    }

    @Override
    public void onSucceed(Object result) {
        if (result instanceof HttpData) {
            // Toasts the envelope's message; other result types show nothing.
            toast(((HttpData<?>) result).getMessage());
        }
    }

    @Override
    public void onFail(Exception e) {
        // Falls back to toString when the exception has no message.
        toast(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    @Override
    public void onEnd(Call call) {
        hideDialog();
    }

    @Override
    protected void onDestroy() {
        // Reset so no pending count outlives the page; the builder is dropped so nothing holds the
        // dialog afterwards.
        mDialogTotal = 0;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        mDisposable.clear();
        super.onDestroy();
    }
}
