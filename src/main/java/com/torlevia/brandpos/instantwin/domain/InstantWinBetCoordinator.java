/*
 * Places one instant-win bet at a time from a slip and reports its progress through a Callback. A
 * call to place while one is pending is ignored, and an incomplete slip is reported without any
 * request. Otherwise place builds the request, sets the placing flag and enqueues it. The response
 * reaches the callback only if cancel has not bumped the generation since the bet started. After a
 * cancel the callback hears nothing more, not even onPlacingChanged(false).
 */
package com.torlevia.brandpos.instantwin.domain;

import androidx.annotation.NonNull;

import com.torlevia.brandpos.instantwin.data.api.InstantWinApiService;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.model.request.PlaceInstantWinBetRequest;
import com.torlevia.brandpos.network.model.response.PrintableResponse;

import retrofit2.Call;

/** Coordinates a single bet placement and converts its result into screen callbacks. */
public final class InstantWinBetCoordinator {
    private final InstantWinApiService api = ApiClient.create(InstantWinApiService.class);
    /**
     * Held so cancel can abort it. It is null when no bet is in flight.
     */
    private Call<PrintableResponse> call;
    /**
     * Captured by each bet and compared when its response arrives. cancel increments it to orphan
     * a pending response.
     */
    private long generation;
    private boolean placing;

    public interface Callback {
        void onPlacingChanged(boolean placing);
        void onIncompleteSlip();
        void onBetPlaced(@NonNull PrintableResponse response);
        void onBetError(@NonNull String error);
    }

    public boolean isPlacing() {
        return placing;
    }

    public void place(@NonNull InstantWinSlip slip, @NonNull Callback callback) {
        // Ignored silently: no callback is invoked for a duplicate tap.
        if (placing) return;
        // An empty slip or a ticket count below one gets onIncompleteSlip, with no request sent
        // and the placing flag untouched.
        if (slip.isEmpty() || slip.getTickets() < InstantWinSlip.MIN_TICKETS) {
            callback.onIncompleteSlip();
            return;
        }
        PlaceInstantWinBetRequest request = slip.createRequest();
        long requestGeneration = generation;
        placing = true;
        // Sent before the request is enqueued, so the screen can lock its controls before any
        // response can arrive.
        callback.onPlacingChanged(true);
        call = api.placeInstantWinBet(request);
        ApiExecutor.enqueue(call, result -> {
            if (requestGeneration != generation) return;
            call = null;
            placing = false;
            callback.onPlacingChanged(false);
            if (!result.isSuccess()) {
                callback.onBetError(result.errorMessage());
                return;
            }
            // The cast relies on isSuccess being true only for an ApiResult.Success.
            callback.onBetPlaced(((ApiResult.Success<PrintableResponse>) result).getData());
        });
    }

    /**
     * Does not call onPlacingChanged(false), so the caller must reset its own progress UI after
     * cancelling.
     */
    public void cancel() {
        generation++;
        if (call != null) call.cancel();
        call = null;
        placing = false;
    }
}
