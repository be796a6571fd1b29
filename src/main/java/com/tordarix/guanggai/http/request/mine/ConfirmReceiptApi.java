/*
 * Request for "orders/confirmReceipt" carrying one order id, set through a chainable setter before
 * the call is sent.
 */
package com.tordarix.guanggai.http.request.mine;

import com.hjq.http.config.IRequestApi;

public class ConfirmReceiptApi implements IRequestApi {
    String ordersId;

    public ConfirmReceiptApi setOrdersId(String ordersId) {
        this.ordersId = ordersId;
        return this;
    }

    @Override
    public String getApi() {
        return "orders/confirmReceipt";
    }
}
