/*
 * Authenticated request body that adds a channel field to the inherited token, terminal code and
 * language.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class GetPaymentMethodsRequest extends AuthenticatedRequest {

    @SerializedName("channel")
    private final int channel;

    public GetPaymentMethodsRequest(String terminalSecurityCode, String language, String userToken) {
        super(terminalSecurityCode, language, userToken);
        // The channel is fixed at 3 for every instance, and callers cannot set it.
        this.channel = 3;
    }
}
