/*
 * Request for "address/editAddress" with the same seven address fields as the add request, plus an
 * address id and a status. Each setter stores one string and returns this, so a caller can build
 * the whole request in one chain. Nothing is checked or converted here.
 */
package com.tordarix.guanggai.http.request.mine;

import com.hjq.http.config.IRequestApi;

public class EditAddressApi implements IRequestApi {
    String address;

    public EditAddressApi setAddress(String address) {
        this.address = address;
        return this;
    }

    public EditAddressApi setArea(String area) {
        this.area = area;
        return this;
    }

    public EditAddressApi setCity(String city) {
        this.city = city;
        return this;
    }

    public EditAddressApi setIsDefault(String isDefault) {
        this.isDefault = isDefault;
        return this;
    }

    public EditAddressApi setName(String name) {
        this.name = name;
        return this;
    }

    public EditAddressApi setProvince(String province) {
        this.province = province;
        return this;
    }

    public EditAddressApi setTel(String tel) {
        this.tel = tel;
        return this;
    }

    String area;
    String city;
    String isDefault;
    String name;
    String province;
    String tel;
    /**
     * The library takes the field name, spelled all lower case, as the parameter name, so renaming
     * the field changes what the server receives.
     */
    String addressid;

    public EditAddressApi setAddressid(String addressid) {
        this.addressid = addressid;
        return this;
    }

    public EditAddressApi setStatus(String status) {
        this.status = status;
        return this;
    }

    /**
     * Declared after the setters like the address fields above. Its position in the class does not
     * change what is sent.
     */
    String status;
    @Override
    public String getApi() {
        return "address/editAddress";
    }
}
