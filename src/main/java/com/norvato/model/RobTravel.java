/*
 * Per-item record for product lists. Jackson binds the capitalised JSON keys to its String fields,
 * while view_type, timer and serverTime have no annotated key and are normally set on the item in
 * code. The timer slot lets each item hold one MyCountDownTimer: setTimer stores it, and
 * removeTimer is the shown path that cancels and clears it. Unlike RobInfo, this class does not
 * implement Serializable and has no nested Trade object, but it adds Created and Updated.
 */
package com.norvato.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norvato.util.MyCountDownTimer;

/**
 * Instances come from the implicit no-argument constructor, which Jackson needs. view_type starts
 * at 0, and timer and serverTime start at null until set.
 */
public class RobTravel {

    /**
     * 商品id
     */
    @JsonProperty("Pid")
    private String pid;
    /**
     * 商品期号
     */
    @JsonProperty("Periods")
    private String periods;
    /**
     * 分类id
     */
    @JsonProperty("Cid")
    private String cid;
    /**
     * 交易ID
     */
    @JsonProperty("Tid")
    private String tid;
    /**
     * 总需人次
     */
    @JsonProperty("Total")
    private String total;
    /**
     * 标题
     */
    @JsonProperty("Name")
    private String name;
    /**
     * 图片地址
     */
    @JsonProperty("PicUrl")
    private String picUrl;
    /**
     * 每次份数
     */
    @JsonProperty("MinQuotient")
    private String minQuotient;
    /**
     * 商品创建时间
     */
    @JsonProperty("Created")
    private String created;
    /**
     * 商品修改时间
     */
    @JsonProperty("Updated")
    private String updated;
    /**
     * 预计揭晓日期
     */
    @JsonProperty("PredictOpened")
    private String predictOpened;
    /**
     * 已参与人次
     */
    @JsonProperty("PaidTotal")
    private String paidTotal;
    /**
     * 0未揭晓，1已揭晓
     */
    @JsonProperty("Status")
    private String status;
    /**
     * 幸运号码
     */
    @JsonProperty("LuckyNo")
    private String luckyNo;
    /**
     * 中奖用户uid
     */
    @JsonProperty("LuckyUid")
    private String luckyUid;
    /**
     * 中奖用户昵称
     */
    @JsonProperty("LuckyNickname")
    private String luckyNickname;
    /**
     * 中奖用户总共参与人次
     */
    @JsonProperty("LuckyTotal")
    private String luckyTotal;
    /**
     * 揭晓时间
     */
    @JsonProperty("Opened")
    private String opened;
    /**
     * 时时彩号码
     */
    @JsonProperty("LotteryNo")
    private String lotteryNo;
    /**
     * 时时彩期号
     */
    @JsonProperty("LotteryExpect")
    private String lotteryExpect;
    /**
     * 时时彩开奖结果时间
     */
    @JsonProperty("LotteryOpened")
    private String lotteryOpened;
    /**
     * 计算结果参与人次
     */
    @JsonProperty("LastSum")
    private String lastSum;
    /**
     * This is a public field that is also exposed through getView_type and setView_type, so
     * Jackson sees one property named view_type. It stays 0 unless a caller or a view_type JSON
     * key sets it.
     */
    public int view_type;
    /**
     * Countdown attached to this item. Nothing in this class starts it, and getTimer returns null
     * before setTimer is called and after removeTimer.
     */
    private MyCountDownTimer timer;
    /**
     * With no annotation, Jackson binds this only from a lowercase serverTime key. The capitalised
     * ServerTime values in LatestShowResult and RobResult are separate fields on those wrappers,
     * so copying one onto each item is left to the caller.
     */
    private String serverTime;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPeriods() {
        return periods;
    }

    public void setPeriods(String periods) {
        this.periods = periods;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getMinQuotient() {
        return minQuotient;
    }

    public void setMinQuotient(String minQuotient) {
        this.minQuotient = minQuotient;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getPredictOpened() {
        return predictOpened;
    }

    public void setPredictOpened(String predictOpened) {
        this.predictOpened = predictOpened;
    }

    public String getPaidTotal() {
        return paidTotal;
    }

    public void setPaidTotal(String paidTotal) {
        this.paidTotal = paidTotal;
    }

    /**
     * The status is text, so compare it with equals("1"). A null means the Status key was absent.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLuckyNo() {
        return luckyNo;
    }

    public void setLuckyNo(String luckyNo) {
        this.luckyNo = luckyNo;
    }

    public String getLuckyUid() {
        return luckyUid;
    }

    public void setLuckyUid(String luckyUid) {
        this.luckyUid = luckyUid;
    }

    public String getLuckyNickname() {
        return luckyNickname;
    }

    public void setLuckyNickname(String luckyNickname) {
        this.luckyNickname = luckyNickname;
    }

    public String getLuckyTotal() {
        return luckyTotal;
    }

    public void setLuckyTotal(String luckyTotal) {
        this.luckyTotal = luckyTotal;
    }

    public String getOpened() {
        return opened;
    }

    public void setOpened(String opened) {
        this.opened = opened;
    }

    public String getLotteryNo() {
        return lotteryNo;
    }

    public void setLotteryNo(String lotteryNo) {
        this.lotteryNo = lotteryNo;
    }

    public String getLotteryExpect() {
        return lotteryExpect;
    }

    public void setLotteryExpect(String lotteryExpect) {
        this.lotteryExpect = lotteryExpect;
    }

    public String getLotteryOpened() {
        return lotteryOpened;
    }

    public void setLotteryOpened(String lotteryOpened) {
        this.lotteryOpened = lotteryOpened;
    }

    public String getLastSum() {
        return lastSum;
    }

    public void setLastSum(String lastSum) {
        this.lastSum = lastSum;
    }

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }

    public MyCountDownTimer getTimer() {
        return timer;
    }

    public void setTimer(MyCountDownTimer timer) {
        this.timer = timer;
    }

    /**
     * The annotation only silences an IDE inspection and has no effect at run time.
     */
    @SuppressWarnings({"ConstantConditions"})
    public void removeTimer() {
        // The null check makes repeated calls harmless. The first call cancels the timer and
        // clears the field, and later calls go straight to setTimer(null).
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setTimer(null);
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }
}
