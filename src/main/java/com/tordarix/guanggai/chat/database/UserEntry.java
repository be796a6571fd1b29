package com.tordarix.guanggai.chat.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in IM user that the local friend and request entries belong to; kept for the app's lifetime.
 */
public class UserEntry {

    private static final List<UserEntry> ALL = new ArrayList<>();

    public String username;
    public String appKey;

    public UserEntry(String username, String appKey) {
        this.username = username;
        this.appKey = appKey;
    }

    public static synchronized UserEntry getUser(String username, String appKey) {
        for (UserEntry entry : ALL) {
            if (entry.username.equals(username) && (entry.appKey == null ? appKey == null : entry.appKey.equals(appKey))) {
                return entry;
            }
        }
        return null;
    }

    public synchronized void save() {
        if (!ALL.contains(this)) {
            ALL.add(this);
        }
    }
}
