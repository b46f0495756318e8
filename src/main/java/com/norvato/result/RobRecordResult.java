/*
 * Response wrapper built on BaseResult. Its Items key holds an array that Jackson turns into a
 * list of RobInfo, each with its nested TradeInfo.
 */
package com.norvato.result;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norvato.model.RobInfo;

import java.util.List;

public class RobRecordResult extends BaseResult {


    @JsonProperty("Items")
    private List<RobInfo> robInfoList;

    public List<RobInfo> getRobInfoList() {
        return robInfoList;
    }

    public void setRobInfoList(List<RobInfo> robInfoList) {
        this.robInfoList = robInfoList;
    }
}
