/*
 * Describes a terminal as sent by the server: its id and name, active and deleted flags,
 * registration time and update info.
 */
package com.torlevia.brandpos.network.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Terminal {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * Boxed Booleans here stay null when a key is missing, so callers unboxing them must check for
     * null first.
     */
    @SerializedName("isActive")
    private Boolean active;

    @SerializedName("isDeleted")
    private Boolean deleted;

    @SerializedName("registrationTime")
    private String registrationTime;

    @SerializedName("newVersion")
    private String newVersion;

    @SerializedName("mustUpdate")
    private Boolean mustUpdate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean getActive() {
        return active;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public String getRegistrationTime() {
        return registrationTime;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public Boolean getMustUpdate() {
        return mustUpdate;
    }

    /**
     * True when the registration time is neither null nor empty; a string of only spaces still
     * counts, since TextUtils.isEmpty does not trim.
     */
    public boolean isRegistered() {
        return !TextUtils.isEmpty(registrationTime);
    }
}
