package com.norvato.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 交易信息(RobInfo的Trade)，随RobInfo一起放进Intent，所以要可序列化
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TradeInfo implements Serializable {
}
