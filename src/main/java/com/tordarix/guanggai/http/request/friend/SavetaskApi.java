/*
 * Request description for tasks/savetask with five string fields: addressId, describes, price,
 * title and userId. Each setter assigns one field and returns this, so the whole request can be
 * built in one chain. The price is held as a string, not as a number.
 */
package com.tordarix.guanggai.http.request.friend;

import com.hjq.http.config.IRequestApi;

public class SavetaskApi implements IRequestApi {
    @Override
    public String getApi() {
        return "tasks/savetask";
    }

    String addressId;
    String describes;
    String price;
    String title;
    String userId;

    public SavetaskApi setAddressId(String addressId) {
        this.addressId = addressId;
        return this;
    }

    public SavetaskApi setDescribes(String describes) {
        this.describes = describes;
        return this;
    }

    public SavetaskApi setPrice(String price) {
        this.price = price;
        return this;
    }

    public SavetaskApi setTitle(String title) {
        this.title = title;
        return this;
    }

    public SavetaskApi setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
