/*
 * Loads the list of available pools and single-pool details through PoolApiService and reports
 * them to one Listener. List results are kept in games and published as State snapshots through
 * notifyList, while detail results go straight to the listener without being stored. Each request
 * captures the current generation, and cancel increments it and cancels the tracked calls, so
 * callbacks that arrive later are dropped. The loading flag makes loadPools ignore calls while a
 * list request is outstanding.
 */
package com.torlevia.brandpos.jackpot.data;

import com.torlevia.brandpos.jackpot.data.api.PoolApiService;
import com.torlevia.brandpos.jackpot.data.model.GetAvailablePoolResponse;
import com.torlevia.brandpos.jackpot.data.model.GetPoolByIdResponse;
import com.torlevia.brandpos.jackpot.data.model.PoolGameDto;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.model.request.GetAvailablePoolRequest;
import com.torlevia.brandpos.network.model.request.PoolIdRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public final class PoolRepository {
    private static final int TAKE = 50;
    private final PoolApiService api;
    /**
     * Last successful list result. It is replaced as a whole on each success and left unchanged on
     * failure, so a failed refresh still shows the earlier pools.
     */
    private final List<PoolGameDto> games = new ArrayList<>();
    private Call<GetAvailablePoolResponse> listCall;
    private Call<GetPoolByIdResponse> detailCall;
    /**
     * True from loadPools until its callback runs or cancel is called, and guards against starting
     * a second list request.
     */
    private boolean loading;
    /**
     * Message of the last failed list load, cleared when a new load starts or succeeds.
     */
    private String error;
    private Listener listener;
    // Bumped on cancel so callbacks of older requests are ignored.
    private long generation;

    public interface Listener {
        void onPoolsChanged(State state);
        void onPoolDetailLoaded(PoolGameDto game);
        void onPoolError(String message);
    }

    /**
     * Snapshot handed to the listener. getState copies games first, so later changes to the
     * repository list don't show through this unmodifiable view.
     */
    public static final class State {
        private final List<PoolGameDto> games;
        private final boolean loading;
        private final String error;

        State(List<PoolGameDto> games, boolean loading, String error) {
            this.games = Collections.unmodifiableList(games);
            this.loading = loading;
            this.error = error;
        }

        public List<PoolGameDto> getGames() {
            return games;
        }

        public boolean isLoading() {
            return loading;
        }

        public String getError() {
            return error;
        }
    }

    /**
     * Takes the service directly, while the public constructor builds one with ApiClient.
     */
    PoolRepository(PoolApiService api) {
        this.api = api;
    }

    public PoolRepository() {
        this(ApiClient.create(PoolApiService.class));
    }

    /**
     * A non-null listener is sent the current state at once, so it doesn't wait for the next load.
     * Passing null stops all callbacks.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null) {
            notifyList();
        }
    }

    public State getState() {
        return new State(new ArrayList<>(games), loading, error);
    }

    public void loadPools() {
        if (loading) {
            return;
        }
        // Captured before enqueueing so the callback can tell whether cancel ran in the meantime.
        // For example, generation 0 is captured, cancel bumps it to 1, and the late callback sees
        // 0 != 1 and returns without touching state.
        long requestGeneration = generation;
        loading = true;
        error = null;
        // Listeners see loading set to true, along with the old games, before the request is sent.
        notifyList();
        listCall = api.getAvailablePool(new GetAvailablePoolRequest(
                Arrays.asList(1, 2, 3, 4),
                TAKE,
                null));
        ApiExecutor.enqueue(listCall, result -> {
            if (requestGeneration != generation) {
                return;
            }
            // Cleared here so a later cancel doesn't try to cancel a finished call.
            listCall = null;
            loading = false;
            if (!result.isSuccess()) {
                // games is left as is, so the state carries both the old list and the error.
                error = result.errorMessage();
                notifyList();
                return;
            }
            // The cast relies on a successful result being an ApiResult.Success.
            GetAvailablePoolResponse response = ((ApiResult.Success<GetAvailablePoolResponse>) result).getData();
            games.clear();
            // getGames yields an empty list when the response has no games, which empties the
            // stored list.
            games.addAll(response.getGames());
            error = null;
            notifyList();
        });
    }

    /**
     * Each call starts a new request without cancelling an earlier one, so when several are
     * outstanding each result reaches the listener as it arrives, unless cancel has run since.
     */
    public void loadPoolDetail(long poolGameId) {
        long requestGeneration = generation;
        detailCall = api.getPoolById(new PoolIdRequest(poolGameId));
        ApiExecutor.enqueue(detailCall, result -> {
            if (requestGeneration != generation) {
                return;
            }
            detailCall = null;
            if (!result.isSuccess()) {
                if (listener != null) {
                    listener.onPoolError(result.errorMessage());
                }
                return;
            }
            GetPoolByIdResponse response = ((ApiResult.Success<GetPoolByIdResponse>) result).getData();
            // A successful response without a game is reported as an error instead of passing null
            // to onPoolDetailLoaded.
            if (response.getGame() == null) {
                if (listener != null) {
                    listener.onPoolError("Missing pool");
                }
                return;
            }
            if (listener != null) {
                listener.onPoolDetailLoaded(response.getGame());
            }
        });
    }

    /**
     * generation is incremented first, so callbacks of every request started before this point are
     * ignored. games and error stay as they were, and resetting loading lets loadPools run again.
     */
    public void cancel() {
        generation++;
        if (listCall != null) {
            listCall.cancel();
        }
        if (detailCall != null) {
            detailCall.cancel();
        }
        listCall = null;
        detailCall = null;
        loading = false;
    }

    private void notifyList() {
        if (listener != null) {
            listener.onPoolsChanged(getState());
        }
    }
}
