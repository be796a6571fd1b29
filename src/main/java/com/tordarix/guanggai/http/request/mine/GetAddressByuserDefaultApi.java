/*
 * Parameterless request whose only content is the "address/getAddressByuserDefault" path.
 */
package com.tordarix.guanggai.http.request.mine;

import com.hjq.http.config.IRequestApi;

public class GetAddressByuserDefaultApi implements IRequestApi {
    @Override
    public String getApi() {
        return "address/getAddressByuserDefault";
    }
}
