/*
 * Request description for user/getUserByNickName, carrying the nickName passed to the chainable
 * setNickName.
 */
package com.tordarix.guanggai.http.request.friend;

import com.hjq.http.config.IRequestApi;

public class GetUserByNickNameApi implements IRequestApi {
    @Override
    public String getApi() {
        return "user/getUserByNickName";
    }

    String nickName;
    public GetUserByNickNameApi setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }
}
