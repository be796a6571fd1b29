/*
 * Base for app activities: onCreate runs initLayout (content view plus ButterKnife binding), then
 * initView, then initData, so views are bound before subclasses touch them. It also reads extras
 * from the launching Intent, registers itself as click listener for given views, and posts delayed
 * work on a main-thread Handler that onDestroy empties. Activities can be launched with a per-call
 * callback, stored under a random request code and looked up again in onActivityResult.
 */
package com.hjq.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Random;

import butterknife.ButterKnife;

/**
 * Activity 基类：布局、ButterKnife、带回调的 startActivityForResult、Intent 参数读取和点击注册。
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** Activity 回调集合，键为请求码 */
    private SparseArray<OnActivityCallback> mActivityCallbacks;

    /**
     * Bound to the main looper; onDestroy removes all its pending posts so delayed runnables do
     * not run after the activity is gone.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must come first: initView and initData rely on views bound here.
        initLayout();
        initView();
        initData();
    }

    /**
     * 设置布局并绑定 ButterKnife，子类可在此之后做布局相关的初始化
     */
    protected void initLayout() {
        setContentView(getLayoutId());
        ButterKnife.bind(this);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    public Activity getActivity() {
        return this;
    }

    /**
     * 读取 Intent 中的字符串参数，没有时返回 null
     */
    public String getString(String name) {
        Bundle bundle = getIntent().getExtras();
        // Null covers both no extras at all and a missing key.
        return bundle == null ? null : bundle.getString(name);
    }

    public ArrayList<String> getStringArrayList(String name) {
        Bundle bundle = getIntent().getExtras();
        return bundle == null ? null : bundle.getStringArrayList(name);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(r, delayMillis);
    }

    /**
     * 给这些 id 的 View 注册 this 为点击监听，找不到的 id 跳过
     */
    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * 给这些 View 注册 this 为点击监听，null 跳过
     */
    public void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * 启动 Activity，结果交给 callback
     */
    public void startActivityForResult(Intent intent, OnActivityCallback callback) {
        // Created lazily, so activities that never use callbacks allocate nothing.
        if (mActivityCallbacks == null) {
            mActivityCallbacks = new SparseArray<>(1);
        }
        // 请求码只能用低 16 位
        int requestCode = new Random().nextInt((int) Math.pow(2, 16));
        // The code comes from nextInt(65536), so it lies in 0..65535; the callback is stored
        // before launching so onActivityResult can find it.
        mActivityCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        OnActivityCallback callback;
        // Only codes registered here are consumed; the entry is removed before the call so each
        // callback runs once, and any other code goes on to super.
        if (mActivityCallbacks != null && (callback = mActivityCallbacks.get(requestCode)) != null) {
            mActivityCallbacks.remove(requestCode);
            callback.onActivityResult(resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public interface OnActivityCallback {

        /**
         * 结果回调
         *
         * @param resultCode 结果码
         * @param data       数据
         */
        void onActivityResult(int resultCode, @Nullable Intent data);
    }
}
