/*
 * Authenticated request body that adds one free-text message to the inherited token, terminal
 * security code and language, all serialized together by Gson.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class CallMeRequest extends AuthenticatedRequest {

    @SerializedName("message")
    private final String message;

    public CallMeRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            String message) {
        super(terminalSecurityCode, language, userToken);
        this.message = message;
    }
}
