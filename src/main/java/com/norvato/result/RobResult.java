/*
 * Response wrapper built on BaseResult for one listing response. It carries the server clock
 * string, a banner list, notice entries and the main item list. Notice and Items both deserialize
 * to RobTravel.
 */
package com.norvato.result;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norvato.model.Banner;
import com.norvato.model.RobTravel;

import java.util.List;

public class RobResult extends BaseResult {

    @JsonProperty("ServerTime")
    private String serverTime;
    @JsonProperty("Banner")
    private List<Banner> banners;
    /**
     * Notice entries use the same RobTravel type as Items, so each one also has its own timer slot
     * and view_type. Each list stays null when its key is absent.
     */
    @JsonProperty("Notice")
    private List<RobTravel> notices;

    @JsonProperty("Items")
    private List<RobTravel> robTravels;

    public List<RobTravel> getRobTravels() {
        return robTravels;
    }

    public void setRobTravels(List<RobTravel> robTravels) {
        this.robTravels = robTravels;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public List<RobTravel> getNotices() {
        return notices;
    }

    public void setNotices(List<RobTravel> notices) {
        this.notices = notices;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }
}
