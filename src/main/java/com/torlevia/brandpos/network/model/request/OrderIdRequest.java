/*
 * Authenticated request body that adds one order id to the token, terminal code and language. The
 * id is a boxed Long and may be null.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class OrderIdRequest extends AuthenticatedRequest {

    @SerializedName("orderId")
    private final Long orderId;

    public OrderIdRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            Long orderId) {
        super(terminalSecurityCode, language, userToken);
        this.orderId = orderId;
    }
}
