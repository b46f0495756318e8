/*
 * Response wrapper built on BaseResult. Its Items array is bound by Jackson into a list of
 * SharedInfo, and the list stays null if the key is missing.
 */
package com.norvato.result;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norvato.model.SharedInfo;

import java.util.List;

public class SharedResult extends BaseResult {

    @JsonProperty("Items")
    private List<SharedInfo> sharedInfos;

    public List<SharedInfo> getSharedInfos() {
        return sharedInfos;
    }

    public void setSharedInfos(List<SharedInfo> sharedInfos) {
        this.sharedInfos = sharedInfos;
    }
}
