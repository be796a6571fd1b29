/*
 * Describes one request to the "address/addAddress" endpoint. Callers chain the setters, each of
 * which stores a string and returns the same object, and the HTTP library then reads the fields as
 * request parameters and getApi for the path. Every value is a string, including the default flag,
 * so any format is left to the caller and the server.
 */
package com.tordarix.guanggai.http.request.mine;

import com.hjq.http.config.IRequestApi;

public class AddAddressApi implements IRequestApi {
    String address;

    public AddAddressApi setAddress(String address) {
        this.address = address;
        return this;
    }

    public AddAddressApi setArea(String area) {
        this.area = area;
        return this;
    }

    public AddAddressApi setCity(String city) {
        this.city = city;
        return this;
    }

    public AddAddressApi setIsDefault(String isDefault) {
        this.isDefault = isDefault;
        return this;
    }

    public AddAddressApi setName(String name) {
        this.name = name;
        return this;
    }

    public AddAddressApi setProvince(String province) {
        this.province = province;
        return this;
    }

    public AddAddressApi setTel(String tel) {
        this.tel = tel;
        return this;
    }

    String area;
    String city;
    String isDefault;
    String name;
    String province;
    String tel;
    @Override
    public String getApi() {
        return "address/addAddress";
    }
}
