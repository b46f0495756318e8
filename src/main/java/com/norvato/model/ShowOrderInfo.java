package com.norvato.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 晒单成功返回的数据，界面只看返回码
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowOrderInfo {
}
