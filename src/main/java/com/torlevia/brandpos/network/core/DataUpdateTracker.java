package com.torlevia.brandpos.network.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide tracker for the most recent data-mutating action.
 *
 * Screens that display data a later action could have changed register
 * as a Listener and are notified with the update timestamp.
 */
public final class DataUpdateTracker {

    /** Receives every update (see {@link #markUpdated()}). */
    public interface Listener {

        void onDataUpdated(long updateTimestamp);
    }

    /**
     * Stays 0 until the first markUpdated() call.
     */
    private static long lastUpdate;
    private static final List<Listener> listeners = new ArrayList<>();

    private DataUpdateTracker() {
    }

    // -- Listeners ---------------------------------------------------

    public static synchronized void addListener(Listener listener) {
        // Null and duplicate listeners are ignored, so each is called at most once per update.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(Listener listener) {
        // Removing a listener that is not registered does nothing.
        listeners.remove(listener);
    }

    // -- State -------------------------------------------------------------

    public static synchronized long getLastUpdate() {
        return lastUpdate;
    }

    /** Records the update time and notifies a snapshot of the listeners outside the lock. */
    public static void markUpdated() {
        long now = System.currentTimeMillis();
        List<Listener> snapshot;
        // Copying under the lock lets listeners add or remove themselves during the loop without a
        // ConcurrentModificationException.
        synchronized (DataUpdateTracker.class) {
            lastUpdate = now;
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener listener : snapshot) {
            // Runs on the caller's thread; a listener removed during this loop may still get this
            // one call.
            listener.onDataUpdated(now);
        }
    }
}
