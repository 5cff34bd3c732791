/*
 * Authenticated request body for a deposit of an amount to a target user id, with a password.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class CreateDepositRequest extends AuthenticatedRequest {

    /**
     * The amount and target id are boxed, so either can be null. Under Gson's default settings,
     * null fields are left out of the JSON rather than sent as null.
     */
    @SerializedName("amount")
    private final Integer amount;

    @SerializedName("toUserId")
    private final Long toUserId;

    @SerializedName("password")
    private final String password;

    public CreateDepositRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            Integer amount,
            Long toUserId,
            String password) {
        super(terminalSecurityCode, language, userToken);
        this.amount = amount;
        this.toUserId = toUserId;
        this.password = password;
    }
}
