package com.tordarix.guanggai.ui.activity.selectaddress.bean;

/**
 * 区／县: one row of address.db; parentId is the id of the level above.
 */
public class County {
    public long id;
    public String code;
    public String name;
    public String parentId;
}
