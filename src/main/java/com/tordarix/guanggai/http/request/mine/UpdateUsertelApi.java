/*
 * Request for "user/updateUsertel" holding the old and new phone numbers, each with its own code
 * string. Each setter stores one value and returns this. The class does not require any of the
 * four values to be set before the call.
 */
package com.tordarix.guanggai.http.request.mine;

import com.hjq.http.config.IRequestApi;

public class UpdateUsertelApi implements IRequestApi {
    String newCode;
    String newTel;

    public UpdateUsertelApi setOldTel(String oldTel) {
        this.oldTel = oldTel;
        return this;
    }

    public UpdateUsertelApi setOldCode(String oldCode) {
        this.oldCode = oldCode;
        return this;
    }

    public UpdateUsertelApi setNewTel(String newTel) {
        this.newTel = newTel;
        return this;
    }

    public UpdateUsertelApi setNewCode(String newCode) {
        this.newCode = newCode;
        return this;
    }

    String oldTel;
    String oldCode;
    @Override
    public String getApi() {
        return "user/updateUsertel";
    }
}
