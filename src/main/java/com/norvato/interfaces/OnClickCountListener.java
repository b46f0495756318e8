package com.norvato.interfaces;

import com.norvato.model.ShopCartInfo;

import java.util.List;

public interface OnClickCountListener {

    /**
     * Passes the whole cart list rather than one item, plus the sum of every row's count.
     */
    void onClickCount(List<ShopCartInfo> shopCartInfoList, int totalCount);
}
