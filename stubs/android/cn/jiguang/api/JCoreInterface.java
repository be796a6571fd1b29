// Stand-in for the JCore SDK (cn.jiguang.sdk:jcore, Jiguang repo only): its page statistics hooks.
// The stand-in reports to no statistics server; the hooks only log.
package cn.jiguang.api;

import android.content.Context;
import android.util.Log;

public class JCoreInterface {
    public static void onResume(Context context) {
        Log.v("JCore", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.v("JCore", "onPause " + context.getClass().getSimpleName());
    }
}
