/*
 * Request description for friendship/friendList carrying a tel value set through the chainable
 * setTel.
 */
package com.tordarix.guanggai.http.request.friend;

import com.hjq.http.config.IRequestApi;

public class FriendListApi implements IRequestApi {
    @Override
    public String getApi() {
        return "friendship/friendList";
    }

    String tel;
    public FriendListApi setTel(String tel) {
        this.tel = tel;
        return this;
    }
}
