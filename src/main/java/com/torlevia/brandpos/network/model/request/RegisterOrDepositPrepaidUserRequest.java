/*
 * Authenticated request body that sends a deposit amount with a password, a phone number and a
 * brand id. The same body serves both registration and deposit, and nothing in this class tells
 * the two cases apart.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class RegisterOrDepositPrepaidUserRequest extends AuthenticatedRequest {

    /**
     * The deposit amount is a boxed Integer, so it can be null, and the brand id travels as a
     * string.
     */
    @SerializedName("depositAmount")
    private final Integer depositAmount;

    @SerializedName("password")
    private final String password;

    @SerializedName("phone")
    private final String phone;

    @SerializedName("brandId")
    private final String brandId;

    public RegisterOrDepositPrepaidUserRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            Integer depositAmount,
            String password,
            String phone,
            String brandId) {
        super(terminalSecurityCode, language, userToken);
        this.depositAmount = depositAmount;
        this.password = password;
        this.phone = phone;
        this.brandId = brandId;
    }
}
