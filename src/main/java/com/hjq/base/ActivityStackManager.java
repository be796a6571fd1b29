/*
 * Keeps one shared record of live activities, which the application feeds by registering the
 * single instance as its lifecycle callback. Created and resumed activities are moved to the end
 * of one list, and destroyed ones are removed, so the last element is the activity most recently
 * created or brought back to the foreground. Other code reads that element as the top activity, or
 * finishes every tracked activity except chosen classes.
 */
package com.hjq.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的 Activity。由 Application 通过 {@link #init(Application)} 注册生命周期回调。
 */
public final class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    /** 按创建顺序排列，最后一个在栈顶 */
    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // Unregistering first means a second init call still leaves only one registration, so no
        // lifecycle event is recorded twice.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * 最近一次创建或回到前台的 Activity，没有时为 null
     */
    public Activity getTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /**
     * 结束所有 Activity，keep 中的类除外
     */
    @SafeVarargs
    public final void finishAllActivities(Class<? extends Activity>... keep) {
        // Loops over a copy so the list can change while finishing without breaking the iteration.
        for (Activity activity : new ArrayList<>(mActivities)) {
            boolean kept = false;
            for (Class<? extends Activity> clazz : keep) {
                // Matches the exact class only, so a subclass of a kept class is still finished.
                kept |= clazz == activity.getClass();
            }
            if (!kept && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Remove-then-add moves an existing entry to the end and appends a new one, so no activity
        // appears twice.
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivities.remove(activity);
        mActivities.add(activity);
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

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }
}
