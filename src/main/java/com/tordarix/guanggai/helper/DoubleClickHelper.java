package com.tordarix.guanggai.helper;

import android.os.SystemClock;

/**
 * Tells a second call within a short window (e.g. "press back again to exit") from a first one.
 */
public final class DoubleClickHelper {

    private static final long WINDOW = 1500;

    private static long sLastTime;

    private DoubleClickHelper() {
    }

    public static boolean isOnDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean twice = sLastTime != 0 && now - sLastTime < WINDOW;
        sLastTime = twice ? 0 : now;
        return twice;
    }
}
