/*
 * Plain data holder that Jackson fills from one JSON record. Each private field carries a
 * capitalised @JsonProperty key, and each get/set pair shares the field's name, so Jackson treats
 * the field, getter and setter as one renamed property. Every value except Trade arrives as a
 * String, counts and status flags included, so callers parse or compare the text themselves. Trade
 * is bound into a nested TradeInfo. Because the class implements Serializable, Java serialization
 * of an instance also needs its TradeInfo to be serializable.
 */
package com.norvato.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * No constructor is declared, so Jackson uses the implicit no-argument one to create an empty
 * instance and then sets the fields. No serialVersionUID is declared either, so the JVM computes
 * one from the class shape, and adding or removing fields changes it.
 */
public class RobInfo implements Serializable{


	/**
	 * 中奖用户昵称
	 */
	@JsonProperty("LuckyNickname")
	private String luckyNickname;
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
	 * 中奖用户总共参与人次
	 */
	@JsonProperty("LuckyTotal")
	private String luckyTotal;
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
	 * 计算结果参与人次
	 */
	@JsonProperty("LastSum")
	private String lastSum;
	/**
	 * 0未晒单 1已晒单
	 */
	@JsonProperty("IsShare")
	private String isShare;
	/**
	 * 我的总共参与次数
	 */
	@JsonProperty("UidTotal")
	private String uidTotal;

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
	 * 揭晓时间
	 */
	@JsonProperty("Opened")
	private String opened;
	/**
	 * 时时彩开奖结果时间
	 */
	@JsonProperty("LotteryOpened")
	private String lotteryOpened;

	/**
	 * Nested JSON object under the Trade key. It stays null when the key is absent, because
	 * Jackson only sets properties it finds, so check it before dereferencing.
	 */
	@JsonProperty("Trade")
	private TradeInfo tradeInfo;



	/**
	 * Jackson derives the name luckyNickname from this getter, which matches the field, so the
	 * LuckyNickname key covers both. Renaming only the method would split it into a separate
	 * property.
	 */
	public String getLuckyNickname() {
		return luckyNickname;
	}

	public void setLuckyNickname(String luckyNickname) {
		this.luckyNickname = luckyNickname;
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

	public String getLuckyTotal() {
		return luckyTotal;
	}

	public void setLuckyTotal(String luckyTotal) {
		this.luckyTotal = luckyTotal;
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

	public String getLastSum() {
		return lastSum;
	}

	public void setLastSum(String lastSum) {
		this.lastSum = lastSum;
	}

	/**
	 * This getter uses the get prefix on a String, so Jackson reads it as property isShare, the
	 * same as the field; the is prefix only applies to boolean getters. The result is text such as
	 * "0" or "1", not a boolean.
	 */
	public String getIsShare() {
		return isShare;
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

	public String getUidTotal() {
		return uidTotal;
	}

	public void setUidTotal(String uidTotal) {
		this.uidTotal = uidTotal;
	}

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
	 * The status comes back as text, so test it with equals("1") rather than a numeric comparison.
	 * A null means the Status key was missing from the JSON.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOpened() {
		return opened;
	}

	public void setOpened(String opened) {
		this.opened = opened;
	}

	public String getLotteryOpened() {
		return lotteryOpened;
	}

	public void setLotteryOpened(String lotteryOpened) {
		this.lotteryOpened = lotteryOpened;
	}

	public TradeInfo getTradeInfo() {
		return tradeInfo;
	}

	public void setTradeInfo(TradeInfo tradeInfo) {
		this.tradeInfo = tradeInfo;
	}
}
