package com.torlevia.brandpos.network.core;

/** Named constants for API response error codes. */
public final class ApiErrorCodes {

    /** Terminal not found. */
    public static final int TERMINAL_NOT_FOUND = 300;

    /**
     * Constants only; compare against codes from ApiEnvelope.getErrorCode().
     */
    private ApiErrorCodes() {}
}
