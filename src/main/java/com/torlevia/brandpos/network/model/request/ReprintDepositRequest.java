/*
 * Authenticated request body that names the deposit to reprint by a transfer id, which is sent as
 * a string rather than a number.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class ReprintDepositRequest extends AuthenticatedRequest {

    @SerializedName("transferId")
    private final String transferId;

    public ReprintDepositRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            String transferId) {
        super(terminalSecurityCode, language, userToken);
        this.transferId = transferId;
    }
}
