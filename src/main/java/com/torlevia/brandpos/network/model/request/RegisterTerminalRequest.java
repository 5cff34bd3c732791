/*
 * Request body for registering a terminal. It does not extend BaseRequest, and its key is
 * terminalSecureCode rather than terminalSecurityCode.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class RegisterTerminalRequest {

    @SerializedName("terminalSecureCode")
    private final String terminalSecureCode;

    @SerializedName("language")
    private final String language;

    public RegisterTerminalRequest(String terminalSecureCode, String language) {
        this.terminalSecureCode = terminalSecureCode;
        this.language = language;
    }
}
