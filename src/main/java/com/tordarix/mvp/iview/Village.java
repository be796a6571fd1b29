package com.tordarix.mvp.iview;

/**
 * 村: the last level of the region picker; code is the regionId the server stores.
 */
public class Village {
    public int id;
    public String code;
    public String name;
}
