/*
 * Base request body with no user token that carries the app version and an optional location.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class KeepAliveRequest extends BaseRequest {

    @SerializedName("appVersion")
    private final String appVersion;

    /**
     * Longitude and latitude are separate boxed Doubles. Either can be null, and one can be set
     * without the other.
     */
    @SerializedName("longitude")
    private final Double longitude;

    @SerializedName("latitude")
    private final Double latitude;

    public KeepAliveRequest(
            String terminalSecurityCode,
            String language,
            String appVersion,
            Double longitude,
            Double latitude) {
        super(terminalSecurityCode, language);
        this.appVersion = appVersion;
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
