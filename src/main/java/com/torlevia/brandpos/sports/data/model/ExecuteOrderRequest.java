/*
 * Body for executing an order, adding a timeout guid and an authorization key to the fields
 * AuthenticatedRequest carries; both use the JSON names that PlaceBetResponse also reads.
 */
package com.torlevia.brandpos.sports.data.model;

import com.torlevia.brandpos.network.model.request.AuthenticatedRequest;
import com.google.gson.annotations.SerializedName;

public class ExecuteOrderRequest extends AuthenticatedRequest {
    @SerializedName("timeoutGuid")
    private final String timeoutGuid;

    @SerializedName("authorizationKey")
    private final String authorizationKey;

    public ExecuteOrderRequest(String terminalSecurityCode, String language, String clientToken,
            String timeoutGuid, String authorizationKey) {
        super(terminalSecurityCode, language, clientToken);
        this.timeoutGuid = timeoutGuid;
        this.authorizationKey = authorizationKey;
    }
}
