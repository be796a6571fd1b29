/*
 * Request for "orders/updateOrder" that pairs an order id with a status string. The setters return
 * this, and no status values are defined or checked here.
 */
package com.tordarix.guanggai.http.request.mine;

import com.hjq.http.config.IRequestApi;

public class UpdateOrderApi implements IRequestApi {
    String ordersId;
    String status;

    public UpdateOrderApi setOrdersId(String ordersId) {
        this.ordersId = ordersId;
        return this;
    }

    public UpdateOrderApi setStatus(String status) {
        this.status = status;
        return this;
    }

    @Override
    public String getApi() {
        return "orders/updateOrder";
    }
}
