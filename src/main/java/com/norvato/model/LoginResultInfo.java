/*
 * The user profile returned by a successful login, read by Jackson from capitalised keys with
 * unknown keys skipped. All twelve values are strings, status and gender included, and the class
 * has getters and no setters.
 */
package com.norvato.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 登录成功返回的用户信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResultInfo {

    /**
     * 登录凭证
     */
    @JsonProperty("Token")
    private String token;
    /**
     * 用户id
     */
    @JsonProperty("Id")
    private String id;
    /**
     * 用户uid
     */
    @JsonProperty("Uid")
    private String uid;
    /**
     * 手机号
     */
    @JsonProperty("Phone")
    private String phone;
    /**
     * 昵称
     */
    @JsonProperty("Nickname")
    private String nickname;
    /**
     * 省份
     */
    @JsonProperty("Province")
    private String province;
    /**
     * 城市
     */
    @JsonProperty("City")
    private String city;
    /**
     * 账户状态
     */
    @JsonProperty("Status")
    private String status;
    /**
     * 头像地址
     */
    @JsonProperty("HeadUrl")
    private String headUrl;
    /**
     * 邮箱
     */
    @JsonProperty("Email")
    private String email;
    /**
     * 性别
     */
    @JsonProperty("Gender")
    private String gender;
    /**
     * 默认收货地址
     */
    @JsonProperty("Address")
    private String address;

    /**
     * The login credential; BaseResult describes error code 101 as this token no longer being
     * valid.
     */
    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    /**
     * Uid comes from its own "Uid" key and is a separate value from the Id above.
     */
    public String getUid() {
        return uid;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    /**
     * The account status is returned as raw text; this class gives no meaning to any of its
     * values.
     */
    public String getStatus() {
        return status;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    /**
     * The default address comes back as a single string, not as an AddressInfo.
     */
    public String getAddress() {
        return address;
    }
}
