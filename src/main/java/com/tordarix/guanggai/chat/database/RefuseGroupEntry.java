/*
 * Keeps refused join entries in one static, process-wide list under the class lock, looked up by
 * owner instance plus username and appKey.
 */
package com.tordarix.guanggai.chat.database;

import java.util.ArrayList;
import java.util.List;

/**
 * A user whose request to join a group was refused; kept for the app's lifetime.
 */
public class RefuseGroupEntry {

    private static final List<RefuseGroupEntry> ALL = new ArrayList<>();

    public UserEntry user;
    public String username;
    public String displayName;
    public String groupId;
    public String appKey;
    public String avatar;

    public RefuseGroupEntry(UserEntry user, String username, String displayName, String groupId,
                            String appKey, String avatar) {
        this.user = user;
        this.username = username;
        this.displayName = displayName;
        this.groupId = groupId;
        this.appKey = appKey;
        this.avatar = avatar;
    }

    /**
     * groupId is not part of the match, so the first entry for that user wins across all groups.
     */
    public static synchronized RefuseGroupEntry getEntry(UserEntry user, String username, String appKey) {
        for (RefuseGroupEntry entry : ALL) {
            if (entry.user == user && Entries.same(entry.username, username) && Entries.same(entry.appKey, appKey)) {
                return entry;
            }
        }
        return null;
    }

    public void save() {
        synchronized (RefuseGroupEntry.class) {
            // Stored once per instance; delete removes that instance and does nothing if it was
            // never saved.
            if (!ALL.contains(this)) {
                ALL.add(this);
            }
        }
    }

    public void delete() {
        synchronized (RefuseGroupEntry.class) {
            ALL.remove(this);
        }
    }
}
