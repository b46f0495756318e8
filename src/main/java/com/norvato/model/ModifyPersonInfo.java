/*
 * A profile-change request with a new nickname and a new head image address under the form keys
 * "nickname" and "headUrl"; the nickname can be read back, the head image only set.
 */
package com.norvato.model;

import com.norvato.annotation.FormProperty;

/**
 * 修改个人信息请求，只发送设置了的字段
 */
public class ModifyPersonInfo {

    /**
     * 新昵称
     */
    @FormProperty("nickname")
    private String nickname;
    /**
     * 新头像地址
     */
    @FormProperty("headUrl")
    private String headUrl;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
