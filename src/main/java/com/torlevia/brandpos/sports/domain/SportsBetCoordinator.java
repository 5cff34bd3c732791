package com.torlevia.brandpos.sports.domain;

import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.response.OrderDto;
import com.torlevia.brandpos.network.service.BettingApiService;
import com.torlevia.brandpos.sports.data.model.EventDto;
import com.torlevia.brandpos.sports.data.model.ExecuteOrderRequest;
import com.torlevia.brandpos.sports.data.model.ExecuteOrderResponse;
import com.torlevia.brandpos.sports.data.model.PlaceBetRequest;
import com.torlevia.brandpos.sports.data.model.PlaceBetResponse;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public final class SportsBetCoordinator {

    public interface Callback {
        void onInvalidStake();
        void onPlacingChanged(boolean placing);
        void onBetPlaced(OrderDto order);
        void onBetError(String message);
    }

    /**
     * Created once per coordinator and reused for both calls.
     */
    private final BettingApiService api = ApiClient.create(BettingApiService.class);
    private Call<PlaceBetResponse> placeCall;
    private Call<ExecuteOrderResponse> executeCall;
    private boolean placing;
    /**
     * Each response handler captures this value at start and drops its result if cancel() has
     * bumped it since.
     */
    private long generation;

    public boolean isPlacing() { return placing; }

    public void place(BettingSlip slip, List<EventDto> currentEvents,
                      double stake, Callback callback) {
        // Repeat taps while placing, or an empty slip, return without any callback.
        if (placing || slip.isEmpty()) return;
        if (stake <= 0d) {
            callback.onInvalidStake();
            return;
        }
        // Reconciling first means closed or missing odds are never sent. If that empties the slip,
        // nothing is sent and placing stays false.
        slip.reconcile(currentEvents);
        if (slip.isEmpty()) return;
        SessionManager session = SessionManager.getInstance();
        PlaceBetRequest request = slip.createRequest(
                session.getTerminalSecurityCode(), Locale.getDefault().getLanguage(),
                session.getUserToken(), stake);
        // Captured before the call is enqueued, so a cancel() at any later point invalidates this
        // operation.
        long operationGeneration = generation;
        placing = true;
        callback.onPlacingChanged(true);
        placeCall = api.placeBet(request);
        ApiExecutor.enqueue(placeCall, result -> {
            // After cancel() no callback fires at all, including onPlacingChanged(false). cancel()
            // itself resets placing without notifying.
            if (operationGeneration != generation) return;
            placeCall = null;
            if (!result.isSuccess()) {
                // A failed place call ends the operation here, and no execute request is sent.
                finishWithError(result, callback);
                return;
            }
            PlaceBetResponse response = ((ApiResult.Success<PlaceBetResponse>) result).getData();
            execute(response, operationGeneration, callback);
        });
    }

    public void cancel() {
        // Bumping the generation makes handlers that already started ignore their result, even
        // when cancelling the Call comes too late to stop them.
        generation++;
        if (placeCall != null) placeCall.cancel();
        if (executeCall != null) executeCall.cancel();
        placeCall = null;
        executeCall = null;
        placing = false;
    }

    private void execute(PlaceBetResponse placeResponse, long operationGeneration, Callback callback) {
        SessionManager session = SessionManager.getInstance();
        ExecuteOrderRequest request = new ExecuteOrderRequest(
                session.getTerminalSecurityCode(), Locale.getDefault().getLanguage(),
                session.getUserToken(), placeResponse.getTimeoutGuid(),
                placeResponse.getAuthorizationKey());
        executeCall = api.executeOrder(request);
        // placing stays true across the gap between the two calls and is cleared only here or on a
        // place failure.
        ApiExecutor.enqueue(executeCall, result -> {
            if (operationGeneration != generation) return;
            executeCall = null;
            placing = false;
            callback.onPlacingChanged(false);
            if (!result.isSuccess()) {
                callback.onBetError(result.errorMessage());
                return;
            }
            ExecuteOrderResponse response = ((ApiResult.Success<ExecuteOrderResponse>) result).getData();
            OrderDto order = response.getOrder();
            // When the execute response carries no order, one is built from the number returned by
            // the place call.
            callback.onBetPlaced(order != null ? order : OrderDto.fromNumber(placeResponse.getNumber()));
        });
    }

    /**
     * Ends the operation after a failed place call: it clears placing, tells the callback placing
     * has stopped, then reports the error.
     */
    private void finishWithError(ApiResult<?> result, Callback callback) {
        placing = false;
        callback.onPlacingChanged(false);
        callback.onBetError(result.errorMessage());
    }
}
