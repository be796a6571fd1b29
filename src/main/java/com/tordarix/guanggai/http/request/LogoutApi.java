/*
 * Request description for user/logout, with no parameters of its own.
 */
package com.tordarix.guanggai.http.request;

import com.hjq.http.config.IRequestApi;

public class LogoutApi implements IRequestApi {
    @Override
    public String getApi() {
        return "user/logout";
    }
}
