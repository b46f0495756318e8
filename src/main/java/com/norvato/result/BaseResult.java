package com.norvato.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Common part of every answer: "Err" (0 done, 101 token no longer valid) and "Msg".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResult {
    @JsonProperty("Err")
    private int code;
    @JsonProperty("Msg")
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
