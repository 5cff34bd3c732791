/*
 * Base request that adds a user token to the terminal code and language, so Gson writes all three
 * fields for every subclass.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class AuthenticatedRequest extends BaseRequest {

    @SerializedName("userToken")
    protected final String userToken;

    public AuthenticatedRequest(String terminalSecurityCode, String language, String userToken) {
        super(terminalSecurityCode, language);
        this.userToken = userToken;
    }
}
