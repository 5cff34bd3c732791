/*
 * Authenticated request body that creates a transfer. It names the source user and gives a request
 * code attribute, comments, an amount and a phone number. Every field here is a String and is
 * stored as given, so callers must format each value themselves.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class CreateTransferRequest extends AuthenticatedRequest {

    @SerializedName("fromUserId")
    private final String fromUserId;

    @SerializedName("requestCodeAttribute")
    private final String requestCodeAttribute;

    @SerializedName("requestComments")
    private final String requestComments;

    /**
     * The amount travels as text, not a number. This class does no parsing, rounding or range
     * check, so a value such as "50.00" reaches the server exactly as the caller formatted it.
     */
    @SerializedName("requestAmount")
    private final String requestAmount;

    @SerializedName("phoneNumber")
    private final String phoneNumber;

    public CreateTransferRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            String fromUserId,
            String requestCodeAttribute,
            String requestComments,
            String requestAmount,
            String phoneNumber) {
        super(terminalSecurityCode, language, userToken);
        this.fromUserId = fromUserId;
        this.requestCodeAttribute = requestCodeAttribute;
        this.requestComments = requestComments;
        this.requestAmount = requestAmount;
        this.phoneNumber = phoneNumber;
    }
}
