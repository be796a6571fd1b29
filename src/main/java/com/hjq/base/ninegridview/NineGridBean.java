/*
 * Immutable holder for one picture. The grid loads the thumbnail URL when it is not null, falls
 * back to the origin URL, and passes the bean back in its callbacks.
 */
package com.hjq.base.ninegridview;

/**
 * 九宫格的一格：原图地址、缩略图地址和附带的数据
 */
public class NineGridBean {

    private final String originUrl;
    private final String thumbUrl;
    private final Object t;

    public NineGridBean(String originUrl, String thumbUrl, Object t) {
        this.originUrl = originUrl;
        this.thumbUrl = thumbUrl;
        this.t = t;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public Object getT() {
        return t;
    }
}
