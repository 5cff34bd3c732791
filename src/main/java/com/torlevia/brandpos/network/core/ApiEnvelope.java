package com.torlevia.brandpos.network.core;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Base response shape shared by API calls: a success flag, a result
 * body carrying the error code/description, and a user info block.
 * ApiExecutor uses it to unwrap success/error uniformly.
 */
public class ApiEnvelope {

    /** Key spelled as it appears on the wire. */
    @SerializedName("isSuccessfull")
    private boolean successful;

    @SerializedName("result")
    private ApiErrorBody result;

    /**
     * Kept as raw JSON so each caller can parse its own user shape.
     */
    @SerializedName("userInfo")
    private JsonElement userInfo;

    /**
     * False when the key is missing, because Gson leaves the boolean at its default.
     */
    public boolean isSuccessful() {
        return successful;
    }

    public ApiErrorBody getResult() {
        return result;
    }

    public JsonElement getUserInfo() {
        return userInfo;
    }

    /**
     * Returns 0 when the result block is absent, so a failed envelope can report code 0.
     */
    public int getErrorCode() {
        return result != null ? result.getErrorCode() : 0;
    }

    /**
     * Null when result is absent; ApiResult.errorMessage() then shows the code as text.
     */
    public String getErrorDescription() {
        return result != null ? result.getErrorDescription() : null;
    }

    /**
     * Error payload nested inside {@code result}.
     */
    public static class ApiErrorBody {

        @SerializedName("errorDescription")
        private String errorDescription;

        @SerializedName("errorCode")
        private int errorCode;

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorDescription() {
            return errorDescription;
        }
    }
}
