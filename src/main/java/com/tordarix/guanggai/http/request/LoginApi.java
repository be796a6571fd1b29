/*
 * Request description for user/login carrying tel and password; setPhone writes the tel field, and
 * both setters return this so calls can be chained.
 */
package com.tordarix.guanggai.http.request;

import com.hjq.http.config.IRequestApi;

public class LoginApi implements IRequestApi {
    @Override
    public String getApi() {
        return "user/login";
    }

    public String tel;

    public LoginApi setPhone(String tel) {
        this.tel = tel;
        return this;
    }

    public String password;

    public LoginApi setPassword(String password) {
        this.password = password;
        return this;
    }
}
