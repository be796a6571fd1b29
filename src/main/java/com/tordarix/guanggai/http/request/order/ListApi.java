/*
 * Parameterless request whose whole content is the "orders/list" path.
 */
package com.tordarix.guanggai.http.request.order;

import com.hjq.http.config.IRequestApi;

public class ListApi implements IRequestApi {
    @Override
    public String getApi() {
        return "orders/list";
    }
}
