/*
 * Request description for the code/get endpoint, sending the phone number given to the chainable
 * setPhone.
 */
package com.tordarix.guanggai.http.request;

import com.hjq.http.config.IRequestApi;

public class GetCodeApi implements IRequestApi {
    @Override
    public String getApi() {
        return "code/get";
    }

    public String phone;

    public GetCodeApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }
}
