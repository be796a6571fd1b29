package com.tordarix.guanggai.ui.activity;

/**
 * One row of address_dict (id, code, name, parentId).
 */
public class AddressModel {
    public long id;
    public String code;
    public String name;
    public String parentId;

    public AddressModel(long id, String code, String name, String parentId) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.parentId = parentId;
    }
}
