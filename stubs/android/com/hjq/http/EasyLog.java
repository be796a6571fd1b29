// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only): its logger.
package com.hjq.http;

import android.util.Log;

/**
 * Always logs; EasyHttp logs only when logging is enabled.
 */
public final class EasyLog {
    private static final String TAG = "EasyHttp";

    public static void print(String log) {
        Log.d(TAG, String.valueOf(log));
    }

    public static void print(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void json(String json) {
        Log.d(TAG, String.valueOf(json));
    }
}
