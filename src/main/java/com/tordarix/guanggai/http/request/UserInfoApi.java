/*
 * Request description for user/info, with no parameters of its own.
 */
package com.tordarix.guanggai.http.request;

import com.hjq.http.config.IRequestApi;

public class UserInfoApi implements IRequestApi {
    @Override
    public String getApi() {
        return "user/info";
    }
}
