/*
 * Each constant's value is the string stored in FriendRecommendEntry.state and compared with
 * equals; for example, ACCEPTED is "accepted".
 */
package com.tordarix.guanggai.chat.entity;

/**
 * State of a friend request entry.
 */
public enum FriendInvitation {
    INVITED("invited"),
    ACCEPTED("accepted"),
    REFUSED("refused"),
    BE_REFUSED("be_refused");

    private final String value;

    FriendInvitation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
