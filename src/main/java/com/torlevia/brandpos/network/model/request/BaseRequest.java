/*
 * Root request body that holds the terminal security code and language. Subclasses pass both
 * through super, so every serialized subclass carries these two JSON fields.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class BaseRequest {

    @SerializedName("terminalSecurityCode")
    protected final String terminalSecurityCode;

    @SerializedName("language")
    protected final String language;

    public BaseRequest(String terminalSecurityCode, String language) {
        this.terminalSecurityCode = terminalSecurityCode;
        this.language = language;
    }
}
