/*
 * SQLite table and column names for the address dictionary. address_dict has id, code, name and
 * parentId. The province, city, county, street and village tables are named here only, and the
 * county table name is upper case.
 */
package com.tordarix.guanggai.ui.activity.selectaddress.db;

public class TableField {
    /**公共字段*/
    public static final String FIELD_ID = "id";

    /**地址字典列表*/
    public static final String TABLE_ADDRESS_DICT = "address_dict";
    public static final String ADDRESS_DICT_FIELD_ID = "id";
    public static final String ADDRESS_DICT_FIELD_CODE = "code";
    public static final String ADDRESS_DICT_FIELD_NAME = "name";
    public static final String ADDRESS_DICT_FIELD_PARENTID = "parentId";

    /**省份字典列表*/
    public static final String TABLE_PROVINCE_DICT = "province_dict";

    /**城市字典列表*/
    public static final String TABLE_CITY_DICT = "city_dict";

    /**区／县级字典表*/
    public static final String TABLE_COUNTY_DICT = "COUNTY_DICT";
    /**街道字典列表*/
    public static final String TABLE_STREET_DICT = "street_dict";
    /**村级字典列表*/
    public static final String TABLE_VILLAGE_DICT = "village_dict";


}
