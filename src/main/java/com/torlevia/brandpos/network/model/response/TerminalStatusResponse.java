/*
 * Extends ApiEnvelope with the terminal, its branch and a raw user element returned by a status
 * check.
 */
package com.torlevia.brandpos.network.model.response;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class TerminalStatusResponse extends ApiEnvelope {

    @SerializedName("terminal")
    private Terminal terminal;

    @SerializedName("branch")
    private Branch branch;

    @SerializedName("user")
    private JsonElement user;

    public JsonElement getUser() {
        return user;
    }

    /**
     * Reads userName from the raw user object and trims it; a missing, null, non-object or
     * non-primitive value at any step gives an empty string, so callers never get null. For
     * example {"userName":" kiosk1 "} yields "kiosk1".
     */
    public String getRememberedUsername() {
        if (user == null || !user.isJsonObject()) {
            return "";
        }
        JsonElement name = user.getAsJsonObject().get("userName");
        if (name == null || name.isJsonNull() || !name.isJsonPrimitive()) {
            return "";
        }
        String value = name.getAsString();
        return value == null ? "" : value.trim();
    }

    public Branch getBranch() {
        return branch;
    }

    public Terminal getTerminal() {
        return terminal;
    }

    /**
     * True only when both terminal and branch arrived; a terminal without a branch counts as none.
     */
    public boolean hasTerminal() {
        return terminal != null && branch != null;
    }
}
