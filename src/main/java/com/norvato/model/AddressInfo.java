/*
 * A shipping address that Jackson reads from capitalised JSON keys such as "Id" and "IsDefault",
 * skipping any key it does not know, while the FormProperty names carry the lower-case keys for
 * the update request. All seven values are plain strings, the default and delete flags included.
 * The class is Serializable, so a whole address can be stored or passed on as one object.
 */
package com.norvato.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norvato.annotation.FormProperty;
import com.norvato.annotation.Ignore;

import java.io.Serializable;

/**
 * 收货地址，既是getAddressInfo的返回项，也是updateAddressInfo的请求
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressInfo implements Serializable {

    /**
     * 地址id，新增时为空(空串不发送)
     */
    @JsonProperty("Id")
    @FormProperty("id")
    @Ignore(byValue = true, stringValue = "")
    private String id;
    /**
     * 收货人
     */
    @JsonProperty("Name")
    @FormProperty("name")
    private String name;
    /**
     * 收货人手机号
     */
    @JsonProperty("Phone")
    @FormProperty("phone")
    private String phone;
    /**
     * 省市区
     */
    @JsonProperty("City")
    @FormProperty("city")
    private String city;
    /**
     * 详细地址
     */
    @JsonProperty("Address")
    @FormProperty("address")
    private String address;
    /**
     * "true"默认地址，"false"非默认
     */
    @JsonProperty("IsDefault")
    @FormProperty("isDefault")
    private String isDefault;
    /**
     * "1"删除该地址
     */
    @JsonProperty("Delete")
    @FormProperty("delete")
    private String delete;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The default flag is text, "true" or "false", so callers compare strings rather than read a
     * boolean.
     */
    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * The delete flag can be set but has no getter.
     */
    public void setDelete(String delete) {
        this.delete = delete;
    }
}
