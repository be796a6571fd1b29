/*
 * Request for "delivery_task/getDeliveryTaskId" carrying one id string, assigned through a setter
 * that returns this.
 */
package com.tordarix.guanggai.http.request.task;

import com.hjq.http.config.IRequestApi;

public class GetDeliveryTaskIdApi implements IRequestApi {
    String id;

    public GetDeliveryTaskIdApi setId(String id) {
        this.id = id;
        return this;
    }

    @Override
    public String getApi() {
        return "delivery_task/getDeliveryTaskId";
    }
}
