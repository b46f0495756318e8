/*
 * Response wrapper built on BaseResult. Its Items key is a single object bound to LoginResultInfo,
 * and the field stays null when Items is missing.
 */
package com.norvato.result;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norvato.model.LoginResultInfo;

public class LoginResult extends BaseResult {

    @JsonProperty("Items")
    private LoginResultInfo info;

    public LoginResultInfo getInfo() {
        return info;
    }

    public void setInfo(LoginResultInfo info) {
        this.info = info;
    }
}
