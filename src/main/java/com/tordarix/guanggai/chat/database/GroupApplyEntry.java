package com.tordarix.guanggai.chat.database;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to join a group, or an invitation into one, waiting for the signed-in user (a group
 * owner); kept for the app's lifetime.
 */
public class GroupApplyEntry {

    private static final List<GroupApplyEntry> ALL = new ArrayList<>();

    public String fromUsername;
    public String toUsername;
    public String appKey;
    public String toAvatar;
    public String fromDisplayName;
    public String toDisplayName;
    public String reason;
    public String state;
    public String eventJson;
    public String groupId;
    public UserEntry user;
    public int btnState;
    /** 0 invited by a member, 1 applied by the user */
    public int groupType;

    public GroupApplyEntry(String fromUsername, String toUsername, String appKey, String toAvatar,
                           String fromDisplayName, String toDisplayName, String reason, String state,
                           String eventJson, String groupId, UserEntry user, int btnState, int groupType) {
        this.fromUsername = fromUsername;
        this.toUsername = toUsername;
        this.appKey = appKey;
        this.toAvatar = toAvatar;
        this.fromDisplayName = fromDisplayName;
        this.toDisplayName = toDisplayName;
        this.reason = reason;
        this.state = state;
        this.eventJson = eventJson;
        this.groupId = groupId;
        this.user = user;
        this.btnState = btnState;
        this.groupType = groupType;
    }

    /** The entry about the user who would join (toUsername). */
    public static synchronized GroupApplyEntry getEntry(UserEntry user, String toUsername, String appKey) {
        for (GroupApplyEntry entry : ALL) {
            if (entry.user == user && Entries.same(entry.toUsername, toUsername) && Entries.same(entry.appKey, appKey)) {
                return entry;
            }
        }
        return null;
    }

    public void save() {
        synchronized (GroupApplyEntry.class) {
            if (!ALL.contains(this)) {
                ALL.add(this);
            }
        }
    }

    public void delete() {
        synchronized (GroupApplyEntry.class) {
            ALL.remove(this);
        }
    }
}
