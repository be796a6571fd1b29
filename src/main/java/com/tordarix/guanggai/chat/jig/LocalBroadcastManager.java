/*
 * Wraps androidx's LocalBroadcastManager in a lazily created, process-wide instance that ignores
 * null receivers.
 */
package com.tordarix.guanggai.chat.jig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * In-process broadcasts of the push demo (custom messages); kept by androidx's LocalBroadcastManager.
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager sInstance;

    /**
     * Fully qualified because this class has the same simple name.
     */
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager mManager;

    private LocalBroadcastManager(Context context) {
        mManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so the static instance does not hold the first
            // caller's activity; later calls reuse this instance whatever context they pass.
            sInstance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // A null receiver is ignored rather than passed on to androidx.
        if (receiver != null) {
            mManager.registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            mManager.unregisterReceiver(receiver);
        }
    }
}
