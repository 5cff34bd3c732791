/*
 * Request body for a password change that extends the base request without a user token. It
 * identifies the user by name and sends the old and new passwords.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest extends BaseRequest {

    @SerializedName("methodName")
    private final String methodName;

    @SerializedName("groupName")
    private final String groupName;

    @SerializedName("userName")
    private final String userName;

    @SerializedName("oldPassword")
    private final String oldPassword;

    @SerializedName("newPassword")
    private final String newPassword;

    public ChangePasswordRequest(
            String terminalSecurityCode,
            String language,
            String userName,
            String oldPassword,
            String newPassword) {
        super(terminalSecurityCode, language);
        // The constructor fixes methodName and groupName to "ChangePassword" and "Sport", so
        // callers cannot change them and every instance serializes the same two values.
        this.methodName = "ChangePassword";
        this.groupName = "Sport";
        this.userName = userName;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
