/*
 * Request for "user/getUserId" carrying one id string, assigned through a chainable setter before
 * sending.
 */
package com.tordarix.guanggai.http.request.mine;

import com.hjq.http.config.IRequestApi;

public class GetUserIdApi implements IRequestApi {
    String id;

    public GetUserIdApi setId(String id) {
        this.id = id;
        return this;
    }

    @Override
    public String getApi() {
        return "user/getUserId";
    }
}
