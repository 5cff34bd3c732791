/*
 * Authenticated request body that cancels an order by id and gives a reason text and a reason type
 * id.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class CancelOrderRequest extends AuthenticatedRequest {

    @SerializedName("cancelReason")
    private final String cancelReason;

    /**
     * The reason type id is sent as a JSON string, not a number.
     */
    @SerializedName("cancelReasonTypeId")
    private final String cancelReasonTypeId;

    /**
     * This is a primitive int, so the order id is always written and cannot be null.
     */
    @SerializedName("orderId")
    private final int orderId;

    public CancelOrderRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            String cancelReason,
            String cancelReasonTypeId,
            int orderId) {
        super(terminalSecurityCode, language, userToken);
        this.cancelReason = cancelReason;
        this.cancelReasonTypeId = cancelReasonTypeId;
        this.orderId = orderId;
    }
}
