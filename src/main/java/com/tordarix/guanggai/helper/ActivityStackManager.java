package com.tordarix.guanggai.helper;

/**
 * The app's access to the activity stack kept by {@link com.hjq.base.ActivityStackManager}.
 */
public final class ActivityStackManager {

    private ActivityStackManager() {
    }

    public static com.hjq.base.ActivityStackManager getInstance() {
        return com.hjq.base.ActivityStackManager.getInstance();
    }
}
