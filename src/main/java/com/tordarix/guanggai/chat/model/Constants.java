package com.tordarix.guanggai.chat.model;

import com.tordarix.guanggai.chat.entity.FriendInvitation;

public class Constants {

    /** A received request that waits for this user to accept or refuse it. */
    public static final String ACCECPTFRIEND = FriendInvitation.INVITED.getValue();
}
