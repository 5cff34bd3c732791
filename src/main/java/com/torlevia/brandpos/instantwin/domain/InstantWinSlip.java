/*
 * Holds the chosen fast game and ticket count for one bet, and notifies one listener on each real
 * change. The ticket count is clamped to 1..9 and goes back to 1 whenever a game is selected or
 * cleared. The stake is the game's ticket price times the ticket count. createRequest packs the
 * game id, tickets and stake into a bet request.
 */
package com.torlevia.brandpos.instantwin.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torlevia.brandpos.instantwin.data.model.FastGameDto;
import com.torlevia.brandpos.network.model.request.PlaceInstantWinBetRequest;

/** Holds the selected fast game and ticket count for one bet. */
public final class InstantWinSlip {
    public static final int MIN_TICKETS = 1;
    public static final int MAX_TICKETS = 9;

    public interface Listener {
        void onSlipChanged();
    }

    private Listener listener;
    private FastGameDto game;
    // Ticket count, clamped to MIN_TICKETS..MAX_TICKETS.
    private int tickets = MIN_TICKETS;

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void select(@NonNull FastGameDto next) {
        game = next;
        // Selecting any game, even the current one, resets the count to 1 and notifies.
        tickets = MIN_TICKETS;
        changed();
    }

    public void clear() {
        // Already in the cleared state, so returning here avoids a needless notification.
        if (game == null && tickets == MIN_TICKETS) return;
        game = null;
        tickets = MIN_TICKETS;
        changed();
    }

    public void setTickets(int next) {
        // Example: setTickets(12) stores 9. decrement at 1 asks for 0, which clamps back to 1 and
        // matches the current count, so nothing is notified.
        int clamped = Math.max(MIN_TICKETS, Math.min(MAX_TICKETS, next));
        if (clamped == tickets) return;
        tickets = clamped;
        changed();
    }

    public void increment() { setTickets(tickets + 1); }
    public void decrement() { setTickets(tickets - 1); }

    @Nullable public FastGameDto getGame() { return game; }
    public int getTickets() { return tickets; }
    public boolean isEmpty() { return game == null; }
    /**
     * Example: a ticket price of 2 with 3 tickets gives a stake of 6. With no game the stake is 0.
     */
    public int totalStake() { return game == null ? 0 : game.getTicketPrice() * tickets; }

    @NonNull
    public PlaceInstantWinBetRequest createRequest() {
        // With no game selected, the request carries a null id and a stake of 0.
        return new PlaceInstantWinBetRequest(game != null ? game.getId() : null, tickets, totalStake());
    }

    private void changed() {
        if (listener != null) listener.onSlipChanged();
    }
}
