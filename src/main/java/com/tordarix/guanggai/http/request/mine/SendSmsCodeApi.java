/*
 * Request for "user/sendSmsCode" with two strings, a type and a phone number. Both setters return
 * this, so they can be chained in either order.
 */
package com.tordarix.guanggai.http.request.mine;

import com.hjq.http.config.IRequestApi;

public class SendSmsCodeApi  implements IRequestApi {
    String type;
    String tel;

    public SendSmsCodeApi setType(String type) {
        this.type = type;
        return this;
    }

    public SendSmsCodeApi setTel(String tel) {
        this.tel = tel;
        return this;
    }

    @Override
    public String getApi() {
        return "user/sendSmsCode";
    }
}
