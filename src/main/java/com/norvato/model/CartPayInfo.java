/*
 * A cart checkout summary filled by Jackson: the cart records being paid for, the account balance
 * and the goods total, with both amounts kept as text. A missing "List" key leaves the list null.
 */
package com.norvato.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车结算信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CartPayInfo implements Serializable {

    /**
     * 结算的购物车记录
     */
    @JsonProperty("List")
    private List<ShopCartInfo> list;
    /**
     * 账户余额
     */
    @JsonProperty("Money")
    private String money;
    /**
     * 商品总价
     */
    @JsonProperty("Total")
    private String total;

    public List<ShopCartInfo> getList() {
        return list;
    }

    public String getMoney() {
        return money;
    }

    public String getTotal() {
        return total;
    }
}
