/*
 * Response wrapper built on BaseResult. Jackson binds its Items key to a single CartPayInfo
 * object, and the field stays null if Items is absent.
 */
package com.norvato.result;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norvato.model.CartPayInfo;

/**
 * 支付成功返回数据
 */

public class CartPayResult extends BaseResult {

    @JsonProperty("Items")
    private CartPayInfo cartPayInfo;

    public CartPayInfo getCartPayInfo() {
        return cartPayInfo;
    }

    public void setCartPayInfo(CartPayInfo cartPayInfo) {
        this.cartPayInfo = cartPayInfo;
    }
}
