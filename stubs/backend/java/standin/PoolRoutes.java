/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * Jackpot pools (jackpot/data/api/PoolApiService): the pool list, one pool with its events and
 * odds, and placing a pool bet. Seed: standin/pools.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;

public final class PoolRoutes implements Module {

    private static final int STATUS_OPEN = 2;
    private static final long EVENT_CANCELLED = 3;

    @Override
    public void register(StandInServer server, State state) {
        JsonObject seed = State.loadResource("standin/pools.json");
        JsonArray pools = Json.arrAt(seed, "pools");
        LocalDateTime now = state.now();
        for (JsonElement e : pools) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("startDate", Json.time(now));
            p.addProperty("closeDate", Json.time(now.plusHours(Json.lng(p, "closesInHours"))));
            p.addProperty("eventCount", Json.arrAt(p, "events").size());
            for (JsonElement ev : Json.arrAt(p, "events")) {
                ev.getAsJsonObject().add("odds", Json.arrAt(Json.objAt(seed, "odds"), Json.str(p, "betTypeName")));
            }
        }
        server.post("services/epapi/api/bet/GetAvailablePool", req -> available(req, pools));
        server.post("services/epapi/bet/GetPoolById", req -> Api.ok("game", pool(pools, req.lng("poolGameId"))));
        server.post("services/epapi/bet/PlacePoolBet", req -> placeBet(req, pools));
    }

    /** {status:[...], take} → {games:[pool without events]}: pools of those statuses, at most take. */
    static JsonObject available(Request req, JsonArray pools) {
        req.requireCashier();
        JsonArray statuses = Json.arrAt(req.body(), "status");
        Long take = req.lng("take");
        JsonArray games = new JsonArray();
        for (JsonElement e : pools) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if ((statuses == null || statuses.contains(p.get("status"))) && (take == null || games.size() < take)) {
                p.remove("events");
                games.add(p);
            }
        }
        return Api.ok("games", games);
    }

    static JsonObject pool(JsonArray pools, Long id) {
        for (JsonElement e : pools) {
            if (Json.lng(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw Api.error(Api.NOT_FOUND, "Unknown pool");
    }

    /**
     * {poolGameId, bets:[{eventId, odds:[names]}]} → the order (id, orderNumber, barcode, amount).
     * The pool must be open, every event not cancelled picked once with known odds; lines = the
     * product of the picks per event, at most maxLines; stake = lines × betAmountPerLine.
     */
    static JsonObject placeBet(Request req, JsonArray pools) {
        State.Cashier cashier = req.requireCashier();
        JsonObject pool = pool(pools, req.lng("poolGameId"));
        if (Json.lng(pool, "status") != STATUS_OPEN
                || !req.state().now().isBefore(LocalDateTime.parse(Json.str(pool, "closeDate")))) {
            throw Api.error(Api.REFUSED, "This pool is closed");
        }
        JsonArray bets = Json.arrAt(req.body(), "bets");
        Set<Long> picked = new HashSet<>();
        long lines = 1;
        for (JsonElement b : bets == null ? new JsonArray() : bets) {
            Long eventId = Json.lng(b.getAsJsonObject(), "eventId");
            JsonObject event = null;
            for (JsonElement ev : Json.arrAt(pool, "events")) {
                if (Json.lng(ev.getAsJsonObject(), "eventId").equals(eventId)) {
                    event = ev.getAsJsonObject();
                }
            }
            if (event == null || Json.lng(event, "eventStatusId") == EVENT_CANCELLED || !picked.add(eventId)) {
                throw Api.error(Api.BAD_REQUEST, "Event " + eventId + " cannot be played");
            }
            Set<String> names = new HashSet<>();
            for (JsonElement odd : Json.arrAt(event, "odds")) {
                names.add(Json.str(odd.getAsJsonObject(), "name"));
            }
            Set<JsonElement> odds = new HashSet<>();
            for (JsonElement odd : Json.arrAt(b.getAsJsonObject(), "odds")) {
                if (!names.contains(odd.getAsString()) || !odds.add(odd)) {
                    throw Api.error(Api.BAD_REQUEST, "Unknown pick " + odd + " on event " + eventId);
                }
            }
            lines *= odds.size();
        }
        for (JsonElement ev : Json.arrAt(pool, "events")) {
            JsonObject event = ev.getAsJsonObject();
            if (Json.lng(event, "eventStatusId") != EVENT_CANCELLED && !picked.contains(Json.lng(event, "eventId"))) {
                throw Api.error(Api.BAD_REQUEST, "Pick a result for every event");
            }
        }
        if (lines == 0 || lines > Json.lng(pool, "maxLines")) {
            throw Api.error(Api.REFUSED, "Lines must be 1 to " + Json.lng(pool, "maxLines"));
        }
        State.Order order = req.state().addOrder(cashier, lines * Json.lng(pool, "betAmountPerLine"), State.SALE_TICKETS);
        return Api.ok("id", order.id, "orderNumber", order.orderNumber, "barcode", order.barcode, "amount", order.amount);
    }
}
