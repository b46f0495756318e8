/*
 * A goods category with id and title, read by Jackson from "Cid" and "Title", with other keys
 * ignored and getters only.
 */
package com.norvato.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 商品分类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClassifyInfo {

    /**
     * 分类id
     */
    @JsonProperty("Cid")
    private String cid;
    /**
     * 分类名称
     */
    @JsonProperty("Title")
    private String title;

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }
}
