/*
 * Response wrapper built on BaseResult that pairs a list of RobTravel items with the server's
 * clock string.
 */
package com.norvato.result;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norvato.model.RobTravel;

import java.util.List;

public class LatestShowResult extends BaseResult {

    /**
     * This value sits on the wrapper, not on each RobTravel. Items only get a serverTime if code
     * copies it there with setServerTime.
     */
    @JsonProperty("ServerTime")
    private String serverTime;
    @JsonProperty("Items")
    private List<RobTravel> latestlist;

    public List<RobTravel> getLatestlist() {
        return latestlist;
    }

    public void setLatestlist(List<RobTravel> latestlist) {
        this.latestlist = latestlist;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }
}
