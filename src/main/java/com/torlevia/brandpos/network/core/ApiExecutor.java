/*
 * Turns a Retrofit call whose body extends ApiEnvelope into exactly one ApiResult. A transport
 * failure, a non-2xx or bodiless reply, or an envelope flagged unsuccessful becomes an Error, and
 * only a successful envelope becomes a Success carrying the whole envelope. Every result is posted
 * to the main looper, so callbacks may touch the UI directly.
 */
package com.torlevia.brandpos.network.core;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unwraps an {@link ApiEnvelope}-backed Call into an ApiResult, delivered
 * on the main thread.
 */
public final class ApiExecutor {

    /**
     * Local codes that tell a transport failure (-1) from a bad HTTP reply (-2), both carried in
     * the same Error code field as server codes.
     */
    public static final int NETWORK_ERROR_CODE = -1;
    public static final int HTTP_ERROR_CODE = -2;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ApiExecutor() {
    }

    public static <T extends ApiEnvelope> void enqueue(Call<T> call, ApiCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T envelope = response.body();
                // A 500 reply, or a 200 with no body, gives code -2 and the message "HTTP 500".
                if (!response.isSuccessful() || envelope == null) {
                    deliver(callback, ApiResult.error(
                            HTTP_ERROR_CODE,  "HTTP " + response.code(), null));
                    return;
                }
                if (envelope.isSuccessful()) {
                    deliver(callback, ApiResult.success(envelope));
                } else {
                    // If the envelope has no result block, the code is 0 and the message null.
                    deliver(callback, ApiResult.error(
                            envelope.getErrorCode(), envelope.getErrorDescription(), null));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                deliver(callback, ApiResult.error(NETWORK_ERROR_CODE,  t.getMessage(), t));
            }
        });
    }

    private static <T> void deliver(ApiCallback<T> callback, ApiResult<T> result) {
        if (callback == null) {
            return;
        }
        // A null callback drops the result.
        MAIN_HANDLER.post(() -> callback.onResult(result));
    }
}
