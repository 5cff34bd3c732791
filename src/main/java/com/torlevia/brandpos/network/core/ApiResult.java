/*
 * Wraps a call outcome as a value, so failures are inspected rather than caught. The private
 * constructor limits subclasses to the nested Success and Error, so callers can branch on
 * isSuccess or instanceof and cover every case.
 */
package com.torlevia.brandpos.network.core;

/**
 * Simple result wrapper so callers can handle success vs. failure
 * without throwing.
 */
public abstract class ApiResult<T> {

    /**
     * Private so no type outside this class can add a third variant.
     */
    private ApiResult() {
    }

    public abstract boolean isSuccess();

    public static <T> ApiResult<T> success(T data) {
        return new Success<>(data);
    }

    public static <T> ApiResult<T> error(int code, String message, Throwable cause) {
        return new Error<>(code, message, cause);
    }

    /**
     * Returns "" for a Success. For an Error it falls back to the numeric code when there is no
     * message, e.g. Error(300, null, null) yields "300".
     */
    public String errorMessage() {
        if (!(this instanceof Error)) {
            return "";
        }
        Error<?> error = (Error<?>) this;
        return error.getMessage() != null ? error.getMessage() : String.valueOf(error.getCode());
    }

    public static final class Success<T> extends ApiResult<T> {

        private final T data;

        private Success(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }

        @Override
        public boolean isSuccess() {
            return true;
        }
    }

    public static final class Error<T> extends ApiResult<T> {

        private final int code;
        private final String message;
        /**
         * Non-null only when ApiExecutor reports a transport failure; server and HTTP errors pass
         * null.
         */
        private final Throwable cause;

        private Error(int code, String message, Throwable cause) {
            this.code = code;
            this.message = message;
            this.cause = cause;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public Throwable getCause() {
            return cause;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }
    }
}
