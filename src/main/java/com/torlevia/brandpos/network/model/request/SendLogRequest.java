/*
 * Carries a log message to the server with the language, user token and terminal id sent alongside
 * it; all four are fixed at construction and written by Gson under the same names.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class SendLogRequest {

    @SerializedName("language")
    private final String language;

    @SerializedName("userToken")
    private final String userToken;

    @SerializedName("terminalId")
    private final String terminalId;

    @SerializedName("message")
    private final String message;

    public SendLogRequest(String language, String userToken, String terminalId, String message) {
        this.language = language;
        this.userToken = userToken;
        this.terminalId = terminalId;
        this.message = message;
    }
}
