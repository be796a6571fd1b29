/*
 * Request description for friendship/delFriend with a single field, friendUserId, which the
 * chainable setFriendTel fills.
 */
package com.tordarix.guanggai.http.request.friend;

import com.hjq.http.config.IRequestApi;

public class DelFriendApi implements IRequestApi {
    @Override
    public String getApi() {
        return "friendship/delFriend";
    }

    String friendUserId;

    public DelFriendApi setFriendTel(String friendUserId) {
        this.friendUserId = friendUserId;
        return this;
    }

}
