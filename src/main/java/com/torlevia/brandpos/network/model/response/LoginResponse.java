/*
 * Adds the token string returned by a login call to ApiEnvelope; it stays null if the reply has
 * none.
 */
package com.torlevia.brandpos.network.model.response;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.annotations.SerializedName;

public class LoginResponse extends ApiEnvelope {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
