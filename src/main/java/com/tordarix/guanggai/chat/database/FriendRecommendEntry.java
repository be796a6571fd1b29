/*
 * Keeps friend request entries in one static, process-wide list guarded by the class lock, found
 * either by owner, username and appKey or by uid. FriendRecommendAdapter changes an entry's state
 * in place and saves it, so every later lookup sees the new state. The owner must be the same
 * UserEntry instance as the one passed to the lookup, because matching uses ==.
 */
package com.tordarix.guanggai.chat.database;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend request to or from the signed-in user and its state (FriendInvitation); kept for the
 * app's lifetime.
 */
public class FriendRecommendEntry {

    private static final List<FriendRecommendEntry> ALL = new ArrayList<>();

    public long uid;
    public String username;
    public String noteName;
    public String nickName;
    public String appKey;
    public String avatar;
    public String displayName;
    public String reason;
    /**
     * One of FriendInvitation's values; rows compare against it to choose between buttons and a
     * label.
     */
    public String state;
    public UserEntry user;
    public int btnState;
    /** The requester's user id on the app server ("" when only the IM knows the request). */
    public String serverUserId;

    public FriendRecommendEntry(long uid, String username, String noteName, String nickName, String appKey,
                                String avatar, String displayName, String reason, String state, UserEntry user,
                                int btnState, String serverUserId) {
        this.uid = uid;
        this.username = username;
        this.noteName = noteName;
        this.nickName = nickName;
        this.appKey = appKey;
        this.avatar = avatar;
        this.displayName = displayName;
        this.reason = reason;
        this.state = state;
        this.user = user;
        this.btnState = btnState;
        this.serverUserId = serverUserId;
    }

    public static synchronized FriendRecommendEntry getEntry(UserEntry user, String username, String appKey) {
        for (FriendRecommendEntry entry : ALL) {
            if (entry.user == user && Entries.same(entry.username, username) && Entries.same(entry.appKey, appKey)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns the first entry with that uid, whatever its owner, or null.
     */
    public static synchronized FriendRecommendEntry getEntry(long uid) {
        for (FriendRecommendEntry entry : ALL) {
            if (entry.uid == uid) {
                return entry;
            }
        }
        return null;
    }

    public void save() {
        synchronized (FriendRecommendEntry.class) {
            // Saving an instance that is already stored changes nothing.
            if (!ALL.contains(this)) {
                ALL.add(this);
            }
        }
    }
}
