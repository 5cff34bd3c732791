/*
 * Authenticated request body that carries a list of authorization keys. Gson writes the keys as a
 * JSON array next to the token, terminal code and language fields from the parent classes.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthorizationMessagesRequest extends AuthenticatedRequest {

    @SerializedName("authorizationKeys")
    private final List<String> authorizationKeys;

    public AuthorizationMessagesRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            List<String> authorizationKeys) {
        super(terminalSecurityCode, language, userToken);
        // The list reference is stored as given, so changes the caller makes before serialization
        // show up in the request.
        this.authorizationKeys = authorizationKeys;
    }
}
