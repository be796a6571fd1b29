/*
 * Request for "activity/saveActivity" with twelve string fields describing an activity: title,
 * content, pictures, start and end times, four prices, a stay flag and two number fields. Each
 * setter stores its value and returns this, so the request is built as one chain. Numbers, times
 * and the flag all travel as strings with no parsing or range checks here, which leaves their
 * formats to the caller and the server.
 */
package com.tordarix.guanggai.http.request.task.activity;

import com.hjq.http.config.IRequestApi;

public class SaveActivityApi implements IRequestApi {
    String allPrice;

    public SaveActivityApi setAllPrice(String allPrice) {
        this.allPrice = allPrice;
        return this;
    }

    public SaveActivityApi setBottomNum(String bottomNum) {
        this.bottomNum = bottomNum;
        return this;
    }

    public SaveActivityApi setContent(String content) {
        this.content = content;
        return this;
    }

    public SaveActivityApi setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public SaveActivityApi setFoodPrice(String foodPrice) {
        this.foodPrice = foodPrice;
        return this;
    }

    public SaveActivityApi setIsStay(String isStay) {
        this.isStay = isStay;
        return this;
    }

    public SaveActivityApi setOneOfPrice(String oneOfPrice) {
        this.oneOfPrice = oneOfPrice;
        return this;
    }

    public SaveActivityApi setPics(String pics) {
        this.pics = pics;
        return this;
    }

    public SaveActivityApi setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public SaveActivityApi setStayPrice(String stayPrice) {
        this.stayPrice = stayPrice;
        return this;
    }

    public SaveActivityApi setTitle(String title) {
        this.title = title;
        return this;
    }

    public SaveActivityApi setTopNum(String topNum) {
        this.topNum = topNum;
        return this;
    }

    /**
     * These fields sit below the setters but are read as parameters just like allPrice. Their
     * order in the source does not change which values are sent.
     */
    String bottomNum;
    String content;
    String endTime;
    String foodPrice;
    String isStay;
    String oneOfPrice;
    String pics;
    String startTime;
    String stayPrice;
    String title;
    String topNum;
    @Override
    public String getApi() {
        return "activity/saveActivity";
    }
}
