/*
 * Tells a listener when the soft keyboard opens or closes. It compares the window's visible frame
 * with the height of the root view on every global layout. Creating the watcher registers it on
 * the content view and on the application's activity callbacks, and both are removed when that
 * activity is destroyed. Only changes of state are reported, starting from closed.
 */
package com.tordarix.guanggai.other;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard opening and closing, until the activity is destroyed.
 */
public final class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener,
        Application.ActivityLifecycleCallbacks {

    private final Activity mActivity;
    private final View mContentView;
    private SoftKeyboardStateListener mListener;
    private boolean mSoftKeyboardOpened;

    private KeyboardWatcher(Activity activity) {
        mActivity = activity;
        // android.R.id.content is the activity's content frame. Its view tree reports every layout
        // pass.
        mContentView = activity.findViewById(android.R.id.content);
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Registered so that onActivityDestroyed can remove the layout listener without the caller
        // doing it.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * Each call builds a new watcher with its own registrations.
     */
    public static KeyboardWatcher with(Activity activity) {
        return new KeyboardWatcher(activity);
    }

    public void setListener(SoftKeyboardStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = mContentView.getRootView().getHeight();
        // hidden is the screen height below the visible frame. On a 2000 px screen with the
        // visible frame ending at 1200, hidden is 800, which is more than 500, so the keyboard
        // counts as open and 800 is passed on.
        int hidden = screenHeight - visible.bottom;
        // more than a quarter of the screen covered: the keyboard is up
        boolean opened = screenHeight > 0 && hidden > screenHeight / 4;
        // Only changes are reported. Layout passes that leave the state unchanged, and the first
        // pass with the keyboard closed, are ignored.
        if (opened == mSoftKeyboardOpened) {
            return;
        }
        mSoftKeyboardOpened = opened;
        // The state is still tracked without a listener. A change that happens before setListener
        // is recorded but never reported.
        if (mListener != null) {
            if (opened) {
                mListener.onSoftKeyboardOpened(hidden);
            } else {
                mListener.onSoftKeyboardClosed();
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Each destroyed activity in the app arrives here. Only the watched activity ends the
        // watching.
        if (activity == mActivity) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            mListener = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public interface SoftKeyboardStateListener {

        void onSoftKeyboardOpened(int keyboardHeight);

        void onSoftKeyboardClosed();
    }
}
