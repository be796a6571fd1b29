/*
 * Keeps friend entries in one static, process-wide list guarded by the FriendEntry class lock,
 * which both the static synchronized lookups and the synchronized blocks in save and delete take.
 * An entry can only be found after save. Lookups match the owner by instance, so entries must hold
 * the UserEntry that JGApplication.getUserEntry returns.
 */
package com.tordarix.guanggai.chat.database;

import java.util.ArrayList;
import java.util.List;

/**
 * An IM friend of the signed-in user (the contact list); kept for the app's lifetime.
 */
public class FriendEntry {

    private static final List<FriendEntry> ALL = new ArrayList<>();

    public long uid;
    public String username;
    public String noteName;
    public String nickName;
    public String appKey;
    public String avatar;
    public String displayName;
    public String letter;
    public UserEntry user;

    public FriendEntry(long uid, String username, String noteName, String nickName, String appKey,
                       String avatar, String displayName, String letter, UserEntry user) {
        this.uid = uid;
        this.username = username;
        this.noteName = noteName;
        this.nickName = nickName;
        this.appKey = appKey;
        this.avatar = avatar;
        this.displayName = displayName;
        this.letter = letter;
        this.user = user;
    }

    public static synchronized FriendEntry getFriend(UserEntry user, String username, String appKey) {
        for (FriendEntry entry : ALL) {
            // username and appKey are compared null-safely, and the first match wins.
            if (entry.user == user && Entries.same(entry.username, username) && Entries.same(entry.appKey, appKey)) {
                return entry;
            }
        }
        return null;
    }

    public static synchronized List<FriendEntry> getFriends(UserEntry user) {
        // A new list on each call, so callers can sort or change it without touching the store.
        List<FriendEntry> list = new ArrayList<>();
        for (FriendEntry entry : ALL) {
            if (entry.user == user) {
                list.add(entry);
            }
        }
        return list;
    }

    public void save() {
        synchronized (FriendEntry.class) {
            // An identity check, so saving twice keeps one copy.
            if (!ALL.contains(this)) {
                ALL.add(this);
            }
        }
    }

    public void delete() {
        synchronized (FriendEntry.class) {
            ALL.remove(this);
        }
    }
}
