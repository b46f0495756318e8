/*
 * Response wrapper built on BaseResult. Its Items array becomes a list of ShopCartInfo, the same
 * element type that OnClickCountListener receives with a summed count.
 */
package com.norvato.result;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norvato.model.ShopCartInfo;

import java.util.List;

public class ShopCartResult extends BaseResult{

    @JsonProperty("Items")
    private List<ShopCartInfo> shopCartInfoList;

    public List<ShopCartInfo> getShopCartInfoList() {
        return shopCartInfoList;
    }

    public void setShopCartInfoList(List<ShopCartInfo> shopCartInfoList) {
        this.shopCartInfoList = shopCartInfoList;
    }
}
