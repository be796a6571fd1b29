/*
 * Request for "address/getAddressId" that sends a single id string, set by a setter returning the
 * same object.
 */
package com.tordarix.guanggai.http.request.mine;

import com.hjq.http.config.IRequestApi;

public class GetAddressIdApi implements IRequestApi {
    String id;

    public GetAddressIdApi setId(String id) {
        this.id = id;
        return this;
    }

    @Override
    public String getApi() {
        return "address/getAddressId";
    }
}
