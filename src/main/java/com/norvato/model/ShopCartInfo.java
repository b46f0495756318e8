/*
 * One cart line: the record id, the product period pid, the number of buys as text, and the
 * period's details read from the "Travel" key into a RobInfo. It is Serializable so a whole line
 * can be passed along.
 */
package com.norvato.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 购物车中的一条记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopCartInfo implements Serializable {

    /**
     * 购物车记录id
     */
    @JsonProperty("Id")
    private String id;
    /**
     * 商品id(期)
     */
    @JsonProperty("Pid")
    private String pid;
    /**
     * 购买人次
     */
    @JsonProperty("Total")
    private String total;
    /**
     * 该期商品信息
     */
    @JsonProperty("Travel")
    private RobInfo robInfo;

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getTotal() {
        return total;
    }

    /**
     * The only setter, which lets the buy count change locally, for example to "3".
     */
    public void setTotal(String total) {
        this.total = total;
    }

    public RobInfo getRobInfo() {
        return robInfo;
    }
}
