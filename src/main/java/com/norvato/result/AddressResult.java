/*
 * The address-list reply: the common Err and Msg from BaseResult plus the "Items" array read into
 * AddressInfo objects, with the list left null when Items is absent.
 */
package com.norvato.result;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norvato.model.AddressInfo;

import java.util.List;

public class AddressResult extends BaseResult {

    /**
     * 收货地址列表
     */
    @JsonProperty("Items")
    private List<AddressInfo> addressInfoList;

    public List<AddressInfo> getAddressInfoList() {
        return addressInfoList;
    }

    public void setAddressInfoList(List<AddressInfo> addressInfoList) {
        this.addressInfoList = addressInfoList;
    }
}
