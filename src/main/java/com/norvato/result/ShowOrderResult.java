/*
 * Response wrapper built on BaseResult. Its Items key is a single object bound into ShowOrderInfo
 * rather than a list.
 */
package com.norvato.result;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norvato.model.ShowOrderInfo;

public class ShowOrderResult extends BaseResult {

    @JsonProperty("Items")
    private ShowOrderInfo info;

    public ShowOrderInfo getInfo() {
        return info;
    }

    public void setInfo(ShowOrderInfo info) {
        this.info = info;
    }
}
