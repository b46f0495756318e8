/*
 * One message as read by Jackson, with id, title, content, send time, read status and type all
 * kept as strings. It is Serializable, and only the status can be changed after it is read.
 */
package com.norvato.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 消息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MsgInfo implements Serializable {

    /**
     * 消息id
     */
    @JsonProperty("Nid")
    private String nid;
    /**
     * 标题
     */
    @JsonProperty("Title")
    private String title;
    /**
     * 消息内容
     */
    @JsonProperty("Content")
    private String content;
    /**
     * 发送时间
     */
    @JsonProperty("Created")
    private String created;
    /**
     * "0"未读 "1"已读
     */
    @JsonProperty("Status")
    private String status;
    /**
     * "1"中奖消息，其他为普通消息
     */
    @JsonProperty("Type")
    private String type;

    public String getNid() {
        return nid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreated() {
        return created;
    }

    public String getStatus() {
        return status;
    }

    /**
     * This is the only setter, so a message's read state can be changed locally; for example,
     * setting "1" marks it read.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }
}
