/*
 * Fetches the list of retail fast games and keeps it, with a loading flag and the last error, as
 * the repository's state. Each change pushes an immutable State snapshot to a single listener.
 * load starts a request only if none is pending. Its response is applied only if no cancel has
 * happened since it began, because cancel bumps a generation counter. A failed load keeps the
 * previous games and records the error, and a successful one replaces the whole list.
 */
package com.torlevia.brandpos.instantwin.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.torlevia.brandpos.instantwin.data.api.InstantWinApiService;
import com.torlevia.brandpos.instantwin.data.model.FastGameDto;
import com.torlevia.brandpos.instantwin.data.model.GetRetailFastGamesResponse;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.model.request.EmptyRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public final class InstantWinRepository {
    private final InstantWinApiService api;
    /**
     * Changed only on a successful load, where it is replaced as a whole. Snapshots get their own
     * copy.
     */
    private final List<FastGameDto> games = new ArrayList<>();
    /**
     * A single slot: setting a new listener replaces the old one.
     */
    private Listener listener;
    /**
     * Held so cancel can abort the pending request. It is null when nothing is in flight.
     */
    private Call<GetRetailFastGamesResponse> call;
    private boolean loading;
    private String error;
    // Generation prevents late responses from overwriting data after cancel.
    private long generation;

    public interface Listener {
        void onInstantWinStateChanged(@NonNull State state);
    }

    /**
     * A point-in-time snapshot. getState hands it a fresh copy of the list, so later loads do not
     * change a State already delivered.
     */
    public static final class State {
        private final List<FastGameDto> games;
        private final boolean loading;
        @Nullable private final String error;

        State(List<FastGameDto> games, boolean loading, @Nullable String error) {
            this.games = Collections.unmodifiableList(games);
            this.loading = loading;
            this.error = error;
        }

        @NonNull
        public List<FastGameDto> getGames() {
            return games;
        }

        public boolean isLoading() {
            return loading;
        }

        @Nullable
        public String getError() {
            return error;
        }
    }

    public InstantWinRepository() {
        this(ApiClient.create(InstantWinApiService.class));
    }

    @VisibleForTesting
    InstantWinRepository(@NonNull InstantWinApiService api) {
        this.api = api;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
        // Pushes the current state at once, so a new listener needn't call getState. Passing null
        // only detaches, without a notification.
        if (listener != null) notifyChanged();
    }

    @NonNull
    public State getState() {
        return new State(new ArrayList<>(games), loading, error);
    }

    public void load() {
        // A second load while one is pending is a no-op; it does not restart the request.
        if (loading) return;
        long requestGeneration = generation;
        loading = true;
        error = null;
        // Listeners see loading true and no error, while the games still hold the previous list
        // until the response arrives.
        notifyChanged();
        call = api.getRetailFastGames(new EmptyRequest());
        ApiExecutor.enqueue(call, result -> {
            // Example: load starts at generation 0, cancel raises it to 1, and the late response
            // carries 0, so it returns before touching call, loading or games. A request started
            // after the cancel is left intact.
            if (requestGeneration != generation) return;
            call = null;
            loading = false;
            if (!result.isSuccess()) {
                // The games from the last successful load stay in place beside the error.
                error = result.errorMessage();
                notifyChanged();
                return;
            }
            GetRetailFastGamesResponse response =
                ((ApiResult.Success<GetRetailFastGamesResponse>) result).getData();
            games.clear();
            // getData never returns null, so an empty response clears the list instead of failing.
            games.addAll(response.getData());
            error = null;
            notifyChanged();
        });
    }

    /**
     * Notifies no listener and leaves error unchanged. Resetting loading lets the next load start
     * immediately.
     */
    public void cancel() {
        generation++;
        if (call != null) call.cancel();
        call = null;
        loading = false;
    }

    private void notifyChanged() {
        Listener current = listener;
        if (current != null) current.onInstantWinStateChanged(getState());
    }
}
