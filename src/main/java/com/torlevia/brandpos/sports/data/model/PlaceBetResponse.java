/*
 * Reply to placing a bet: a number, a timeout, and an authorization key with its own timeout and a
 * timeout guid, on top of the ApiEnvelope fields.
 */
package com.torlevia.brandpos.sports.data.model;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.annotations.SerializedName;

public class PlaceBetResponse extends ApiEnvelope {
    @SerializedName("number")
    private String number;

    /**
     * A primitive int, so a missing key reads as 0, whereas authorizationTimeout stays null when
     * absent.
     */
    @SerializedName("timeout")
    private int timeout;

    @SerializedName("authorizationKey")
    private String authorizationKey;

    @SerializedName("authorizationTimeout")
    private Integer authorizationTimeout;

    @SerializedName("timeoutGuid")
    private String timeoutGuid;

    public String getTimeoutGuid() {
        return timeoutGuid;
    }

    public String getNumber() {
        return number;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getAuthorizationKey() {
        return authorizationKey;
    }

    public Integer getAuthorizationTimeout() {
        return authorizationTimeout;
    }
}
