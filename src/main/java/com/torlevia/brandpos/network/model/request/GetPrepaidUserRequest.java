/*
 * Standalone request body with a prepaid code and a pin code, with no terminal code or token.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class GetPrepaidUserRequest {

    /**
     * These JSON keys start with a capital letter, unlike the Java field names.
     */
    @SerializedName("PrepaidCode")
    private final String prepaidCode;

    @SerializedName("PinCode")
    private final String pinCode;

    public GetPrepaidUserRequest(String prepaidCode, String pinCode) {
        this.prepaidCode = prepaidCode;
        this.pinCode = pinCode;
    }
}
