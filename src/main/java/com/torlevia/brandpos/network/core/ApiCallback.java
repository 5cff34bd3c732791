package com.torlevia.brandpos.network.core;

/**
 * Result callback, always invoked on the main thread.
 */
public interface ApiCallback<T> {

    /**
     * ApiExecutor delivers each result once, posted to the main thread; a null callback gets
     * nothing.
     */
    void onResult(ApiResult<T> result);
}
