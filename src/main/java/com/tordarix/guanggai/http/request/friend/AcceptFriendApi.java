/*
 * Request description for friendship/acceptFriend holding friendUserId and type; setFriendTel
 * stores its argument in friendUserId, and both setters return this.
 */
package com.tordarix.guanggai.http.request.friend;

import com.hjq.http.config.IRequestApi;

public class AcceptFriendApi implements IRequestApi {
    @Override
    public String getApi() {
        return "friendship/acceptFriend";
    }

    String friendUserId;

    public AcceptFriendApi setFriendTel(String friendUserId) {
        this.friendUserId = friendUserId;
        return this;
    }

    String type;

    public AcceptFriendApi setType(String type) {
        this.type = type;
        return this;
    }
}
