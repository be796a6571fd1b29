package com.tordarix.guanggai.ui.activity.selectaddress.bean;

/**
 * 街道／乡镇: one row of address.db; parentId is the id of the level above.
 */
public class Street {
    public long id;
    public String code;
    public String name;
    public String parentId;
}
