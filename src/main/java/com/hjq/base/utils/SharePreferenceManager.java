/*
 * Every accessor reads or writes the SharedPreferences stored by init, and every write goes
 * through apply.
 */
package com.hjq.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The IM side's cached values (new-friend count, user name, password, avatar), in their own preferences file.
 */
public final class SharePreferenceManager {

    private static final String KEY_NEW_FRIEND_NUM = "newFriendNum";
    private static final String KEY_USER_NAME = "cachedUsername";
    private static final String KEY_PSW = "cachedPsw";
    private static final String KEY_AVATAR_PATH = "cachedAvatarPath";

    private static SharedPreferences sp;

    private SharePreferenceManager() {}

    /**
     * Must run before any other method: until then sp is null and each accessor throws
     * NullPointerException. Calling it again with another name moves all later reads and writes to
     * that file.
     */
    public static void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static int getCachedNewFriendNum() {
        // A missing count reads as 0.
        return sp.getInt(KEY_NEW_FRIEND_NUM, 0);
    }

    public static void setCachedNewFriendNum(int num) {
        sp.edit().putInt(KEY_NEW_FRIEND_NUM, num).apply();
    }

    public static void setCachedUsername(String userName) {
        sp.edit().putString(KEY_USER_NAME, userName).apply();
    }

    public static void setCachedPsw(String psw) {
        sp.edit().putString(KEY_PSW, psw).apply();
    }

    public static void setCachedAvatarPath(String path) {
        sp.edit().putString(KEY_AVATAR_PATH, path).apply();
    }
}
