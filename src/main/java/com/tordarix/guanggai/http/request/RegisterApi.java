/*
 * Request description for user/register with seven string fields: tel, code and password, plus
 * name, surname, type and nickName. Each setter assigns one field and returns this, so a request
 * is built by chaining; setPhone is the setter that fills tel. Fields that are never set stay
 * null.
 */
package com.tordarix.guanggai.http.request;

import com.hjq.http.config.IRequestApi;

public class RegisterApi implements IRequestApi {
    @Override
    public String getApi() {
        return "user/register";
    }

    public String tel;
    public String code;
    public String password;

    public String name;
    public String surname;
    public String type;
    public String nickName;

    public RegisterApi setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public RegisterApi setType(String type) {
        this.type = type;
        return this;
    }

    public RegisterApi setSurname(String surname) {
        this.surname = surname;
        return this;
    }

    public RegisterApi setName(String name) {
        this.name = name;
        return this;
    }

    public RegisterApi setPhone(String tel) {
        this.tel = tel;
        return this;
    }

    public RegisterApi setCode(String code) {
        this.code = code;
        return this;
    }

    public RegisterApi setPassword(String password) {
        this.password = password;
        return this;
    }
}
