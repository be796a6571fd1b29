/*
 * Request for "user/updatePassword" carrying the old password, the new one and its repeat as plain
 * strings. The two new values are not compared here; each setter only stores its string and
 * returns this.
 */
package com.tordarix.guanggai.http.request.mine;

import com.hjq.http.config.IRequestApi;

public class UpdatePasswordyApi implements IRequestApi {
    String againNewPassword;

    public UpdatePasswordyApi setAgainNewPassword(String againNewPassword) {
        this.againNewPassword = againNewPassword;
        return this;
    }

    public UpdatePasswordyApi setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public UpdatePasswordyApi setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
        return this;
    }

    String newPassword;
    String oldPassword;
    @Override
    public String getApi() {
        return "user/updatePassword";
    }
}
