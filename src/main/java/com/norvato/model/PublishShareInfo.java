/*
 * A share-post request with a token, the pid of the won period, the text and the image addresses
 * joined by commas, for example "a.jpg,b.jpg". The class has setters only, each field going under
 * its form key.
 */
package com.norvato.model;

import com.norvato.annotation.FormProperty;

/**
 * 晒单请求
 */
public class PublishShareInfo {

    /**
     * 登录凭证
     */
    @FormProperty("token")
    private String token;
    /**
     * 中奖的商品id(期)
     */
    @FormProperty("pid")
    private String pid;
    /**
     * 晒单内容
     */
    @FormProperty("description")
    private String description;
    /**
     * 图片地址，逗号分隔
     */
    @FormProperty("pics")
    private String pics;

    public void setToken(String token) {
        this.token = token;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }
}
