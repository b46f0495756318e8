/*
 * Response wrapper built on BaseResult that carries a balance, two message counters and the
 * message list under Items.
 */
package com.norvato.result;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norvato.model.MsgInfo;

import java.util.List;

public class MsgResult extends BaseResult {

    /**
     * Money, MessageNumber and UnreadNumber are all kept as Strings. A caller doing arithmetic or
     * comparisons must parse them first and must handle null when a key is absent.
     */
    @JsonProperty("Money")
    private String money;
    @JsonProperty("MessageNumber")
    private String msgnum;
    @JsonProperty("UnreadNumber")
    private String unread;

    @JsonProperty("Items")
    private List<MsgInfo> msgInfos;

    public List<MsgInfo> getMsgInfos() {
        return msgInfos;
    }

    public void setMsgInfos(List<MsgInfo> msgInfos) {
        this.msgInfos = msgInfos;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMsgnum() {
        return msgnum;
    }

    public void setMsgnum(String msgnum) {
        this.msgnum = msgnum;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }
}
