/*
 * Request for "user/updateUser" whose only parameter is the head image string, set through a
 * chainable setter.
 */
package com.tordarix.guanggai.http.request.mine;

import com.hjq.http.config.IRequestApi;

public class UpdateUserApi implements IRequestApi {
    String headImg;

    public UpdateUserApi setHeadImg(String headImg) {
        this.headImg = headImg;
        return this;
    }

    @Override
    public String getApi() {
        return "user/updateUser";
    }
}
