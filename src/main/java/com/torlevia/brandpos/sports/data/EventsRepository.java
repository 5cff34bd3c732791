/*
 * Keeps an id-keyed map of sports events for one listener, filled page by page and then kept
 * current by timed delta requests. loadEvents chains page requests of 20 events until a page comes
 * back empty. startRefreshing schedules a delta request every 30 seconds from the last server
 * timestamp. stopRefreshing bumps a generation counter so results of earlier requests are ignored.
 * Every change reaches the listener as a fresh State snapshot tagged with a Change.
 */
package com.torlevia.brandpos.sports.data;

import android.os.Handler;
import android.os.Looper;

import com.torlevia.brandpos.BuildConfig;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.core.DataUpdateTracker;
import com.torlevia.brandpos.sports.data.api.EventsApiService;
import com.torlevia.brandpos.sports.data.model.EventDto;
import com.torlevia.brandpos.sports.data.model.GetEventsResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Sports events feed orchestration:
 * - Loads events in paged chunks
 * - Keeps list fresh with delta updates
 * - Reloads everything when the delta request fails with code 505
 */
public final class EventsRepository {

    private static final long REFRESH_INTERVAL_MS = 30_000L;
    private static final long LOAD_RETRY_INTERVAL_MS = 10_000L;
    private static final int PAGE_SIZE = 20;
    /**
     * Sent with every page and every delta request.
     */
    public static final List<String> REFERENCE_SPORT_IDS =
            Collections.unmodifiableList(Arrays.asList("31", "32", "35"));

    /**
     * NONE covers flag or error changes, PAGE follows a page merge, DELTA a delta merge, and
     * FULL_RELOAD the moment the map is cleared.
     */
    public enum Change { NONE, PAGE, DELTA, FULL_RELOAD }

    public interface Listener {
        void onEventsStateChanged(State state, Change change);
    }

    /**
     * The list is a copy of the map's values, so later inserts do not change a delivered snapshot.
     * The EventDto objects are shared, though, and delta merges update them in place.
     */
    public static final class State {
        private final List<EventDto> events;
        private final boolean loading;
        private final boolean refreshing;
        private final boolean hasMore;
        private final boolean feed;
        private final String error;

        State(List<EventDto> events,
              boolean loading,
              boolean refreshing,
              boolean hasMore,
              boolean feed,
              String error) {
            this.events = Collections.unmodifiableList(events);
            this.loading = loading;
            this.refreshing = refreshing;
            this.hasMore = hasMore;
            this.feed = feed;
            this.error = error;
        }

        public List<EventDto> getEvents() { return events; }
        public boolean isLoading() { return loading; }
        public boolean isRefreshing() { return refreshing; }
        public boolean hasMore() { return hasMore; }
        public boolean isFeed() { return feed; }
        public String getError() { return error; }

    }

    private final EventsApiService api;
    private final Handler handler;
    /**
     * Insertion order is first arrival; putting an existing id again keeps its original position.
     */
    private final Map<Long, EventDto> events = new LinkedHashMap<>();

    private Listener listener;
    private Call<GetEventsResponse> pageCall;
    private Call<GetEventsResponse> deltaCall;
    /**
     * Captured by each request and compared in its callback; stopRefreshing increments it to
     * orphan every call in flight.
     */
    private long generation;
    /**
     * Paging offset, equal to the total count of items received in pages, including ones with null
     * ids or repeated ids.
     */
    private int nextSkip;
    private long lastTimestamp;
    private boolean loading;
    private boolean refreshing;
    private boolean started;
    private boolean morePages = true;
    /**
     * Stays true unless the latest page response carried active coupon ids.
     */
    private boolean feed = true;
    private String error;

    EventsRepository(EventsApiService api, Handler handler) {
        this.api = api;
        this.handler = handler;
    }

    public EventsRepository() {
        this(ApiClient.create(EventsApiService.class), new Handler(Looper.getMainLooper()));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // A new listener gets the current state at once instead of waiting for the next change.
        if (listener != null) notifyChanged(Change.NONE);
    }

    public State getState() {
        return new State(new ArrayList<>(events.values()), loading, refreshing, morePages, feed, error);
    }

    public void loadEvents() {
        loadNextChunk();
    }

    private final Runnable pageRetryRunnable = new Runnable() {
        @Override public void run() {
            // Retries fire only while refreshing is started, so a stop also ends pending retries.
            if (started) loadNextChunk();
        }
    };

    private void loadNextChunk() {
        // Allows only one page request at a time, and none after an empty page has cleared
        // morePages.
        if (loading || !hasMorePages()) return;

        final long requestGeneration = generation;
        loading = true;
        error = null;
        notifyChanged(Change.NONE);
        pageCall = api.getEvents(nextSkip, PAGE_SIZE, REFERENCE_SPORT_IDS, BuildConfig.CHANNEL_ID);
        ApiExecutor.enqueue(pageCall, result -> {
            // After stopRefreshing, this result is discarded without touching pageCall or loading,
            // which the stop already reset.
            if (requestGeneration != generation) return;
            pageCall = null;
            loading = false;
            if (!result.isSuccess()) {
                error = result.errorMessage();
                notifyChanged(Change.NONE);
                if (started) {
                    // A failed page is retried after 10 seconds only while refreshing is started;
                    // otherwise paging halts until loadEvents is called again.
                    handler.postDelayed(pageRetryRunnable, LOAD_RETRY_INTERVAL_MS);
                }
                return;
            }
            handler.removeCallbacks(pageRetryRunnable);

            GetEventsResponse response = ((ApiResult.Success<GetEventsResponse>) result).getData();
            merge(response, false);
            notifyChanged(Change.PAGE);
            // Pages chain until one comes back empty. For example, pages of 20, 20 and 5 lead to a
            // fourth request at skip 45; when that page is empty, morePages becomes false and
            // paging ends.
            if (!response.getData().isEmpty() && hasMorePages()) {
                loadNextChunk();
            }
        });
    }

    private boolean hasMorePages() {
        return morePages;
    }

    public void startRefreshing() {
        // Repeated calls do nothing while started; the first delta runs 30 seconds after the
        // start.
        if (started) return;
        started = true;
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
    }

    public void stopRefreshing() {
        started = false;
        // The event map, nextSkip and lastTimestamp are kept, so a later loadEvents resumes paging
        // from the stored offset.
        generation++;
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(pageRetryRunnable);
        cancel(pageCall);
        cancel(deltaCall);
        pageCall = null;
        deltaCall = null;
        loading = false;
        refreshing = false;
    }

    private final Runnable refreshRunnable = new Runnable() {
        @Override public void run() {
            if (!started) return;
            refreshDelta();
            // The task reschedules itself on every tick, even when refreshDelta skipped the
            // request.
            handler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    private void refreshDelta() {
        // A delta runs only when no delta or page is in flight and at least one page has supplied
        // a timestamp and events.
        if (refreshing || loading || lastTimestamp <= 0 || events.isEmpty()) return;
        final long requestGeneration = generation;
        refreshing = true;
        notifyChanged(Change.NONE);
        deltaCall = api.getEventsUpdate(lastTimestamp, REFERENCE_SPORT_IDS, BuildConfig.CHANNEL_ID);
        ApiExecutor.enqueue(deltaCall, result -> {
            if (requestGeneration != generation) return;
            deltaCall = null;
            refreshing = false;
            if (!result.isSuccess()) {
                ApiResult.Error<GetEventsResponse> apiError = (ApiResult.Error<GetEventsResponse>) result;
                // Code 505 discards everything and restarts paging from offset 0. Other errors
                // only set the error text, and the timer keeps retrying on later ticks.
                if (apiError.getCode() == 505) {
                    reloadAll();
                } else {
                    error = result.errorMessage();
                    notifyChanged(Change.NONE);
                }
                return;
            }
            GetEventsResponse response = ((ApiResult.Success<GetEventsResponse>) result).getData();
            merge(response, true);
            notifyChanged(Change.DELTA);
        });
    }

    /**
     * The listener sees an empty FULL_RELOAD state before the first new page arrives. Because
     * refreshDelta ran only with no page in flight, loadEvents starts at once.
     */
    private void reloadAll() {
        events.clear();
        nextSkip = 0;
        lastTimestamp = 0;
        morePages = true;
        feed = true;
        error = null;
        notifyChanged(Change.FULL_RELOAD);
        loadEvents();
    }

    /**
     * Delta items update known events through mergeFrom and add unknown ones. Page items replace
     * any existing entry with the same id outright. Items without an id are skipped.
     */
    private void merge(GetEventsResponse response, boolean delta) {
        for (EventDto update : response.getData()) {
            if (update.getId() == null) continue;
            EventDto existing = events.get(update.getId());
            if (delta && existing != null) {
                existing.mergeFrom(update);
            } else {
                events.put(update.getId(), update);
            }
        }
        // Offset, morePages and the feed flag come only from page responses, never from deltas.
        if (!delta) {
            nextSkip += response.getData().size();
            morePages = !response.getData().isEmpty();
            feed = response.getActiveCouponIds() == null;
        }
        // The timestamp only moves when the server sends one, so a delta without it repeats the
        // previous starting point.
        if (response.getLastTimestamp() != null) lastTimestamp = response.getLastTimestamp();
        error = null;
        // Record that fresh event data has arrived
        DataUpdateTracker.markUpdated();
    }

    private void notifyChanged(Change change) {
        if (listener != null) listener.onEventsStateChanged(getState(), change);
    }

    private static void cancel(Call<?> call) {
        // Accepts null so callers can pass a call that was never made.
        if (call != null) call.cancel();
    }
}
