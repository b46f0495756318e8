/*
 * A home-page advert filled only by Jackson deserialisation, since it has getters and no setters;
 * any key it does not map is ignored.
 */
package com.norvato.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 首页广告
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner {

    /**
     * 标题
     */
    @JsonProperty("Title")
    private String title;
    /**
     * 图片地址
     */
    @JsonProperty("PicUrl")
    private String picUrl;
    /**
     * "1"商品(Value为pid) "2"分类(Value为cid) 其他为网页(Value为url)
     */
    @JsonProperty("Type")
    private String type;
    /**
     * pid、cid或url
     */
    @JsonProperty("Value")
    private String value;
    /**
     * "true"弹窗广告
     */
    @JsonProperty("IsPopup")
    private String isPopup;

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getType() {
        return type;
    }

    /**
     * Read this value together with getType. For example, type "2" with value "15" means category
     * 15, and a type other than "1" or "2" means the value is opened as a web address.
     */
    public String getValue() {
        return value;
    }

    public String getIsPopup() {
        return isPopup;
    }
}
