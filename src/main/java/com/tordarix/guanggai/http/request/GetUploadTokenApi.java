/*
 * Request description for util/getUploadToken; setKey fills the key field and returns the same
 * instance for chaining.
 */
package com.tordarix.guanggai.http.request;

import com.hjq.http.config.IRequestApi;

public class GetUploadTokenApi implements IRequestApi {
    @Override
    public String getApi() {
        return "util/getUploadToken";
    }

    String key;

    public GetUploadTokenApi setKey(String key) {
        this.key = key;
        return this;
    }
}
