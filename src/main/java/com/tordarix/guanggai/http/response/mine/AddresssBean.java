/*
 * Holds one delivery address from the address list response: contact name, phone, province, city,
 * area and street detail.
 */
package com.tordarix.guanggai.http.response.mine;

/**
 * One address of address/getAddressByuser; isDefault is 1 for the default address.
 */
public class AddresssBean {
    private String addressId;
    private String name;
    private String tel;
    private String province;
    private String city;
    private String area;
    private String address;
    /**
     * An int flag rather than a boolean, so any value other than 1 means not the default.
     */
    private int isDefault;

    public String getAddressId() {
        return addressId;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
