/*
 * Checks a JackpotSlip against its pool and sends it as a single bet request, reporting progress
 * and outcome through the Callback passed to place. place checks the line count and max lines
 * first, then marks placing, builds the request from SessionManager values and the default locale
 * language, and enqueues it. Only one bet can be in flight at a time. The generation counter lets
 * cancel discard the callback of a request already sent.
 */
package com.torlevia.brandpos.jackpot.domain;

import com.torlevia.brandpos.jackpot.data.api.PoolApiService;
import com.torlevia.brandpos.jackpot.data.model.PlacePoolBetRequest;
import com.torlevia.brandpos.jackpot.data.model.PoolGameDto;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.response.PrintableResponse;

import java.util.Locale;

import retrofit2.Call;

public final class JackpotBetCoordinator {
    public interface Callback {
        void onPlacingChanged(boolean placing);
        void onIncompleteSlip();
        void onBetPlaced(PrintableResponse response);
        void onBetError(String message);
        void onMaxLinesExceeded(int maxLines);
    }

    private final PoolApiService api;
    private Call<PrintableResponse> call;
    private boolean placing;
    // Bumped on cancel so callbacks of older requests are ignored.
    private long generation;

    public JackpotBetCoordinator() {
        this.api = ApiClient.create(PoolApiService.class);
    }

    public boolean isPlacing() {
        return placing;
    }

    public void place(JackpotSlip slip, PoolGameDto game, Callback callback) {
        // Returns without any callback when a bet is in flight or the game has no id, so the
        // caller sees nothing happen.
        if (placing || game == null || game.getId() == null) {
            return;
        }
        // lineCount returns 0 when not every playable event has a pick, so zero means an
        // incomplete slip.
        int lines = slip.lineCount(game);
        if (lines <= 0) {
            callback.onIncompleteSlip();
            return;
        }
        // For example, picks of 2, 2 and 3 odds give 12 lines; with maxLines 10 the callback
        // receives 10 and nothing is sent.
        if (lines > game.getMaxLines()) {
            callback.onMaxLinesExceeded(game.getMaxLines());
            return;
        }
        SessionManager session = SessionManager.getInstance();
        PlacePoolBetRequest request = slip.createRequest(
                session.getTerminalSecurityCode(),
                Locale.getDefault().getLanguage(),
                session.getUserToken(),
                game.getId());
        // placing is set and announced before the call is created, so a second place during the
        // request returns at the first check.
        long requestGeneration = generation;
        placing = true;
        callback.onPlacingChanged(true);
        call = api.placePoolBet(request);
        ApiExecutor.enqueue(call, result -> {
            if (requestGeneration != generation) {
                return;
            }
            // placing is cleared and onPlacingChanged(false) fires before the outcome callback, on
            // both success and failure.
            call = null;
            placing = false;
            callback.onPlacingChanged(false);
            if (!result.isSuccess()) {
                callback.onBetError(result.errorMessage());
                return;
            }
            callback.onBetPlaced(((ApiResult.Success<PrintableResponse>) result).getData());
        });
    }

    /**
     * After cancel, the callback given to place gets neither the result nor
     * onPlacingChanged(false), so the caller must reset its own progress display.
     */
    public void cancel() {
        generation++;
        if (call != null) {
            call.cancel();
        }
        call = null;
        placing = false;
    }
}
