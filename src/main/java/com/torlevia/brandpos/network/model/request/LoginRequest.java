/*
 * Base request body for logging in with a user name and password; no token is sent.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class LoginRequest extends BaseRequest {

    /**
     * The key UserName is capitalised while password is not; both keys are sent exactly as written
     * here.
     */
    @SerializedName("UserName")
    private final String userName;

    @SerializedName("password")
    private final String password;

    public LoginRequest(
            String terminalSecurityCode,
            String language,
            String userName,
            String password) {
        super(terminalSecurityCode, language);
        this.userName = userName;
        this.password = password;
    }
}
