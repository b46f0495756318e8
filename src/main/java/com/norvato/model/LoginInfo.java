/*
 * One request object serves plain login, registration and third-party login; the caller sets only
 * the fields its flow needs and leaves the rest null. That means phone and password, plus code for
 * registration, or one of openid, usid or unionid with the profile fields for a third-party
 * account. Each field carries the form key it travels under, and the class has setters only, so
 * nothing in it reads the values back.
 */
package com.norvato.model;

import com.norvato.annotation.FormProperty;

/**
 * 登录请求：手机号+密码登录，手机号+验证码+密码注册，openid/usid/unionid第三方登录
 */
public class LoginInfo {

    /**
     * 手机号
     */
    @FormProperty("phone")
    private String phone;
    /**
     * 密码
     */
    @FormProperty("password")
    private String password;
    /**
     * 注册验证码
     */
    @FormProperty("code")
    private String code;
    /**
     * QQ用户id
     */
    @FormProperty("openid")
    private String openid;
    /**
     * 微博用户id
     */
    @FormProperty("usid")
    private String usid;
    /**
     * 微信unionid
     */
    @FormProperty("unionid")
    private String unionid;
    /**
     * 第三方昵称
     */
    @FormProperty("nickname")
    private String nickname;
    /**
     * 第三方头像地址
     */
    @FormProperty("headUrl")
    private String headUrl;
    /**
     * 性别
     */
    @FormProperty("gender")
    private String gender;
    /**
     * 省份
     */
    @FormProperty("province")
    private String province;
    /**
     * 城市
     */
    @FormProperty("city")
    private String city;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setUsid(String usid) {
        this.usid = usid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * This setter is spelled setHeadurl with a lower-case u, while the field and its form key are
     * headUrl, so callers must use this exact name.
     */
    public void setHeadurl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
