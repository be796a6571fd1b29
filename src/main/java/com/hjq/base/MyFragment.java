/*
 * Fragment base: onCreateView inflates the subclass layout, then onViewCreated binds ButterKnife,
 * optionally hands the title bar to ImmersionBar, and runs initView then initData once the view
 * exists. It keeps the host activity between attach and detach, finds its TitleBar with the
 * activity's tree search, and passes result-callback launches to the host BaseActivity. Rx
 * subscriptions are cleared in onDestroy.
 */
package com.hjq.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;
import com.hjq.base.action.ToastAction;

import butterknife.ButterKnife;
import io.reactivex.disposables.CompositeDisposable;

/**
 * 项目中 Fragment 的基类：布局、ButterKnife、标题栏、沉浸式状态栏、订阅管理。
 * 钩子在 onViewCreated 中执行，此时 getView() 已可用。
 */
public abstract class MyFragment<A extends MyActivity> extends Fragment
        implements ToastAction, View.OnClickListener {

    protected Context _mContext;

    /** 宿主 Activity（不一定是 A 的实例，所以用 Activity 类型） */
    protected Activity mActivity;

    /** Fragment 销毁时清空的订阅 */
    protected CompositeDisposable mDisposable = new CompositeDisposable();

    private TitleBar mTitleBar;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        _mContext = context;
        // Set on attach and cleared on detach, so it is null while detached.
        mActivity = requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Each new view gets a fresh search; a cached bar would belong to the discarded view.
        mTitleBar = null;
        // Attach false: the container adds the view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Runs only when the fragment opts in and its layout holds a TitleBar.
        if (isStatusBarEnabled() && getTitleBar() != null) {
            ImmersionBar.setTitleBar(this, getTitleBar());
        }
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that opts in reapplies the dark status-bar font on every resume.
        if (isStatusBarEnabled()) {
            ImmersionBar.with(this).statusBarDarkFont(true).init();
        }
    }

    @Override
    public void onDestroy() {
        mDisposable.clear();
        super.onDestroy();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * 是否由这个 Fragment 设置沉浸式状态栏
     */
    public boolean isStatusBarEnabled() {
        return false;
    }

    /**
     * 宿主 Activity，不是 MyActivity 时返回 null
     */
    @SuppressWarnings("unchecked")
    public A getAttachActivity() {
        Activity activity = getActivity();
        // Casts to A unchecked, so a MyActivity of a different subclass passes here and fails only
        // where used as A.
        return activity instanceof MyActivity ? (A) activity : null;
    }

    public <V extends View> V findViewById(@IdRes int id) {
        // requireView throws when no view exists, before onCreateView or after it is destroyed.
        return requireView().findViewById(id);
    }

    /**
     * 布局中的第一个 TitleBar，没有时返回 null
     */
    public TitleBar getTitleBar() {
        // Not cached while there is no view, and a null result is retried on the next call.
        if (mTitleBar == null && getView() != null) {
            mTitleBar = MyActivity.findTitleBar(getView());
        }
        return mTitleBar;
    }

    public void setTitle(CharSequence title) {
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            // Ids not found in the view are skipped.
            View view = requireView().findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 关闭宿主 Activity
     */
    public void finish() {
        Activity activity = getActivity();
        // Does nothing when detached.
        if (activity != null) {
            activity.finish();
        }
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(requireContext(), clazz));
    }

    /**
     * 通过宿主 BaseActivity 启动，结果交给 callback
     */
    public void startActivityForResult(Intent intent, BaseActivity.OnActivityCallback callback) {
        ((BaseActivity) requireActivity()).startActivityForResult(intent, callback);
    }
}
