package com.tordarix.guanggai.chat.entity;

/**
 * State of a group join request entry.
 */
public enum GroupApplyInvitation {
    INVITED("invited");

    private final String value;

    GroupApplyInvitation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
