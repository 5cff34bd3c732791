/*
 * Authenticated request body that sends a barcode string with the inherited token, terminal code
 * and language to ask for a payout.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class DoPayoutRequest extends AuthenticatedRequest {

    @SerializedName("barcode")
    private final String barcode;

    public DoPayoutRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            String barcode) {
        super(terminalSecurityCode, language, userToken);
        this.barcode = barcode;
    }
}
