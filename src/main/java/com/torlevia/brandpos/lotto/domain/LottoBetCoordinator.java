/*
 * Places one lotto bet. place checks the slip and the game's next draw, builds the request from
 * session credentials and the device language, enqueues it, and reports progress through the
 * Callback. A generation counter captured per request lets cancel silence a late response, and the
 * placing flag blocks a second concurrent place.
 */
package com.torlevia.brandpos.lotto.domain;

import com.torlevia.brandpos.lotto.data.api.LottoApiService;
import com.torlevia.brandpos.lotto.data.model.LottoTypeDto;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.request.PlaceLottoBetRequest;
import com.torlevia.brandpos.network.model.response.PlaceLottoBetResponse;

import java.util.Locale;

import retrofit2.Call;

/**
 * Place-bet driver for the Lotto module. Turns the slip into a
 * PlaceLottoBetRequest, sends it and reports the result to a callback.
 */
public final class LottoBetCoordinator {

    public interface Callback {
        void onPlacingChanged(boolean placing);
        void onBetPlaced(PlaceLottoBetResponse response);
        void onBetError(String message);
        void onIncompleteSlip();
    }

    private final LottoApiService api = ApiClient.create(LottoApiService.class);
    private Call<PlaceLottoBetResponse> call;
    private boolean placing;
    private long generation;

    public boolean isPlacing() { return placing; }

    public void place(LottoSlip slip, LottoTypeDto type, Callback callback) {
        // A null type or a bet already in flight returns with no callback at all.
        if (placing || type == null) return;
        // An empty slip, or a game whose timed draws have all closed (nextDraw returns null),
        // reports onIncompleteSlip without setting placing or sending anything.
        if (slip.isEmpty() || type.nextDraw() == null) {
            callback.onIncompleteSlip();
            return;
        }

        SessionManager session = SessionManager.getInstance();
        PlaceLottoBetRequest request = slip.createRequest(
                session.getTerminalSecurityCode(),
                Locale.getDefault().getLanguage(),
                session.getUserToken(),
                type);

        // If cancel runs before the reply arrives, generation moves on (say from 3 to 4), so this
        // response returns early and no callback fires.
        final long requestGeneration = generation;
        placing = true;
        callback.onPlacingChanged(true);
        call = api.placeLottoBet(request);
        ApiExecutor.enqueue(call, result -> {
            if (requestGeneration != generation) return;
            call = null;
            placing = false;
            // Placing is cleared before the success or error callback runs.
            callback.onPlacingChanged(false);
            if (!result.isSuccess()) {
                callback.onBetError(result.errorMessage());
                return;
            }
            callback.onBetPlaced(((ApiResult.Success<PlaceLottoBetResponse>) result).getData());
        });
    }

    /**
     * cancel clears placing but sends no onPlacingChanged(false).
     */
    public void cancel() {
        generation++;
        if (call != null) call.cancel();
        call = null;
        placing = false;
    }
}
