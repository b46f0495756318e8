/*
 * One share post as Jackson reads it: the poster (id, uid, nickname, head image), the product
 * period it belongs to (pid, period number, title), the text, the time and a list of image
 * addresses. Every value except the image list is a string. The class has getters only, and
 * unknown keys are ignored.
 */
package com.norvato.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 晒单信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SharedInfo {

    /**
     * 晒单用户id
     */
    @JsonProperty("Id")
    private String id;
    /**
     * 晒单用户uid
     */
    @JsonProperty("Uid")
    private String uid;
    /**
     * 晒单用户昵称
     */
    @JsonProperty("Nickname")
    private String nickname;
    /**
     * 晒单用户头像
     */
    @JsonProperty("HeadUrl")
    private String headUrl;
    /**
     * 商品id(期)
     */
    @JsonProperty("Pid")
    private String pid;
    /**
     * 商品期号
     */
    @JsonProperty("Periods")
    private String periods;
    /**
     * 商品标题
     */
    @JsonProperty("Title")
    private String title;
    /**
     * 晒单内容
     */
    @JsonProperty("Description")
    private String description;
    /**
     * 晒单时间
     */
    @JsonProperty("Created")
    private String created;
    /**
     * 晒单图片地址
     */
    @JsonProperty("PicList")
    private List<String> picList;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getPid() {
        return pid;
    }

    /**
     * The period number is text that is separate from pid, which identifies the period itself.
     */
    public String getPeriods() {
        return periods;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreated() {
        return created;
    }

    /**
     * This list is read from a JSON array under "PicList" and stays null when that key is absent,
     * so callers should check before iterating.
     */
    public List<String> getPicList() {
        return picList;
    }
}
