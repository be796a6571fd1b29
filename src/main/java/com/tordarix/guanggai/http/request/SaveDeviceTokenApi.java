/*
 * Request description for user/saveDeviceToken holding the tokens and type strings, each filled by
 * a setter that returns this.
 */
package com.tordarix.guanggai.http.request;

import com.hjq.http.config.IRequestApi;

public class SaveDeviceTokenApi implements IRequestApi {
    @Override
    public String getApi() {
        return "user/saveDeviceToken";
    }

    String tokens;
    String type;

    public SaveDeviceTokenApi setTokens(String tokens) {
        this.tokens = tokens;
        return this;
    }

    public SaveDeviceTokenApi setType(String type) {
        this.type = type;
        return this;
    }
}
