/*
 * Builds the body that updates a transfer, adding the transfer id and the response code, amount
 * and comments to the credentials kept by AuthenticatedRequest.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class UpdateTransferRequest extends AuthenticatedRequest {

    @SerializedName("transferId")
    private final Integer transferId;

    @SerializedName("responseCodeAttribute")
    private final String responseCodeAttribute;

    /**
     * Primitive double, so an amount is always written, as 0.0 when the caller passes zero, unlike
     * the nullable fields beside it.
     */
    @SerializedName("responseAmount")
    private final double responseAmount;

    @SerializedName("responseComments")
    private final String responseComments;

    public UpdateTransferRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            Integer transferId,
            String responseCodeAttribute,
            double responseAmount,
            String responseComments
    ) {
        // Passes the terminal security code, language and user token to AuthenticatedRequest,
        // which holds them for this request.
        super(terminalSecurityCode, language, userToken);
        this.transferId = transferId;
        this.responseCodeAttribute = responseCodeAttribute;
        this.responseAmount = responseAmount;
        this.responseComments = responseComments;
    }
}
