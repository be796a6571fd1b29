/*
 * Request description for friendship/applyFriend: setFriendTel fills friendUserId, setType fills
 * type, and each setter returns this so the calls can be chained.
 */
package com.tordarix.guanggai.http.request.friend;

import com.hjq.http.config.IRequestApi;

public class ApplyFriendApi implements IRequestApi {
    @Override
    public String getApi() {
        return "friendship/applyFriend";
    }

    String friendUserId;

    public ApplyFriendApi setFriendTel(String friendUserId) {
        this.friendUserId = friendUserId;
        return this;
    }

    String type;

    public ApplyFriendApi setType(String type) {
        this.type = type;
        return this;
    }
}
