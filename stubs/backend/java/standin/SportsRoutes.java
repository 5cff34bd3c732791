/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * Sports (sports/data/api/EventsApiService, network/service/BettingApiService): the events feed
 * in pages and as updates since a timestamp, placebetsport and executeOrder. The feed
 * starts from standin/sports.json and moves on at every update request (live minutes, scores and
 * 1/X/2 prices; a live event closes at its end minute), so each update has changes to report.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZoneId;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class SportsRoutes implements Module {

    /** An update from a timestamp older than this answers 505 (reload everything). */
    private static final long KEPT_MILLIS = 10 * 60_000L;

    /** The feed and the bets placed but not yet executed. */
    static final class Feed {
        final Map<Long, JsonObject> events = new LinkedHashMap<>();
        /** Event id → lts of its last change. */
        final Map<Long, Long> changed = new HashMap<>();
        /** Event id → live minute at which it closes. */
        final Map<Long, Integer> ends = new HashMap<>();
        final Map<String, JsonObject> pending = new HashMap<>();
        long lts;
    }

    @Override
    public void register(StandInServer server, State state) {
        Feed feed = state.ext(Feed.class, Feed::new);
        feed.lts = millis(state);
        for (JsonElement e : Json.arrAt(State.loadResource("standin/sports.json"), "events")) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            long id = event.get("id").getAsLong();
            event.addProperty("gt", Json.time(state.now().plusMinutes(event.remove("start").getAsLong())));
            if (event.has("end")) {
                feed.ends.put(id, event.remove("end").getAsInt());
            }
            feed.events.put(id, event);
        }
        server.get("services/evapi/event/GetEvents", req -> events(req, feed));
        server.post("services/epapi/api/bet/placebetsport", req -> placeBet(req, feed));
        server.post("services/epapi/api/bet/executeOrder", req -> executeOrder(req, feed));
    }

    /**
     * ?skip&take → {data: open events [skip, skip+take), lts}; ?timestamp → the feed moves on one
     * step, then {data: the events changed since timestamp (id, st, lv, bts with status and
     * prices only), lts}; 505 for a timestamp not handed out or older than KEPT_MILLIS.
     */
    static JsonObject events(Request req, Feed feed) {
        Long since = req.lng("timestamp");
        JsonArray data = new JsonArray();
        if (since != null) {
            if (since > feed.lts || since < millis(req.state()) - KEPT_MILLIS) {
                throw Api.error(Api.RELOAD_ALL, "Timestamp no longer known, reload the events");
            }
            advance(req.state(), feed);
            for (Map.Entry<Long, Long> c : feed.changed.entrySet()) {
                if (c.getValue() > since) {
                    data.add(change(feed.events.get(c.getKey())));
                }
            }
            return Api.ok("data", data, "lts", feed.lts);
        }
        feed.lts = Math.max(feed.lts, millis(req.state()));
        long skip = req.lng("skip") != null ? req.lng("skip") : 0;
        long take = req.lng("take") != null ? req.lng("take") : 20;
        int index = 0;
        for (JsonObject event : feed.events.values()) {
            if (open(event) && index >= skip && index < skip + take) {
                data.add(event.deepCopy());
            }
            index += open(event) ? 1 : 0;
        }
        return Api.ok("data", data, "lts", feed.lts);
    }

    /** One step of every live event: minute + 1; at its end minute it closes with its markets. */
    private static void advance(State state, Feed feed) {
        feed.lts = Math.max(feed.lts + 1, millis(state));
        for (JsonObject event : feed.events.values()) {
            if (Json.lng(event, "st") == null || Json.lng(event, "st") != 1) {
                continue;
            }
            long id = event.get("id").getAsLong();
            JsonObject live = Json.objAt(event, "lv");
            int minute = Integer.parseInt(Json.str(live, "t")) + 1;
            live.addProperty("t", String.valueOf(minute));
            if (minute >= feed.ends.get(id)) {
                event.addProperty("st", 2);
                for (JsonElement bt : Json.arrAt(event, "bts")) {
                    bt.getAsJsonObject().addProperty("s", 1);
                }
            } else {
                if (minute % 10 == 0) {
                    live.addProperty("hs", String.valueOf(Integer.parseInt(Json.str(live, "hs")) + 1));
                }
                // The home side presses: its price falls, the away price rises.
                JsonObject main = Json.arrAt(event, "bts").get(0).getAsJsonObject();
                reprice(main, "1", 0.95);
                reprice(main, "2", 1.05);
            }
            feed.changed.put(id, feed.lts);
        }
    }

    private static void reprice(JsonObject betType, String name, double factor) {
        for (JsonElement o : Json.arrAt(betType, "odds")) {
            JsonObject odd = o.getAsJsonObject();
            if (name.equals(Json.str(odd, "n"))) {
                double price = Math.max(1.01, Json.round2(Json.dbl(odd, "p") * factor));
                odd.addProperty("p", String.format(Locale.US, "%.2f", price));
            }
        }
    }

    /** What an update sends of a changed event: fields not sent stay as they were. */
    private static JsonObject change(JsonObject event) {
        JsonArray bts = new JsonArray();
        for (JsonElement b : Json.arrAt(event, "bts")) {
            JsonObject bt = b.getAsJsonObject();
            JsonArray odds = new JsonArray();
            for (JsonElement o : Json.arrAt(bt, "odds")) {
                JsonObject odd = o.getAsJsonObject();
                odds.add(Json.obj("id", odd.get("id"), "n", odd.get("n"), "l", odd.get("l"), "p", odd.get("p")));
            }
            bts.add(Json.obj("id", bt.get("id"), "s", bt.get("s"), "odds", odds));
        }
        return Json.obj("id", event.get("id"), "st", event.get("st"), "lv", event.get("lv"), "bts", bts);
    }

    /**
     * Rows[0].amount is the stake; every selection must name an open event, an open bet type, an
     * open odd (by id, or by name and line) at the price the feed shows. The bet waits under a
     * new timeoutGuid for executeOrder: {number, timeoutGuid, authorizationKey, timeout}.
     */
    static JsonObject placeBet(Request req, Feed feed) {
        State.Cashier cashier = req.requireCashier();
        JsonArray rows = Json.arrAt(req.body(), "rows");
        JsonArray selections = Json.arrAt(req.body(), "selections");
        if (rows == null || rows.size() == 0 || selections == null || selections.size() == 0) {
            throw Api.error(Api.BAD_REQUEST, "The bet has no selections");
        }
        Double stake = Json.dbl(rows.get(0).getAsJsonObject(), "amount");
        if (stake == null || !(stake > 0)) {
            throw Api.error(Api.BAD_REQUEST, "Stake must be more than 0");
        }
        double odds = 1;
        for (JsonElement s : selections) {
            JsonObject selection = s.getAsJsonObject();
            JsonObject event = feed.events.get(Json.lng(selection, "eventId"));
            if (event == null || !open(event)) {
                throw Api.error(Api.REFUSED, "Event " + Json.str(selection, "eventId") + " is closed");
            }
            JsonObject odd = findOdd(event, Json.lng(selection, "betTypeId"),
                    Json.str(selection, "oddName"), Json.str(selection, "oddLine"));
            if (odd == null) {
                throw Api.error(Api.REFUSED, Json.str(event, "h") + " - " + Json.str(event, "a")
                        + ": the selection is not available");
            }
            double price = Json.dbl(odd, "p");
            Double asked = Json.dbl(selection, "oddPrice");
            if (asked == null || Math.abs(asked - price) > 0.001) {
                throw Api.error(Api.REFUSED, Json.str(event, "h") + " - " + Json.str(event, "a")
                        + ": the price changed to " + Json.str(odd, "p"));
            }
            odds *= price;
        }
        String guid = UUID.randomUUID().toString();
        String key = UUID.randomUUID().toString();
        String number = String.valueOf(req.state().nextId("sportsBet", 700001));
        feed.pending.put(guid, Json.obj("cashierId", cashier.id, "key", key, "stake", stake,
                "odds", Json.round2(odds), "selections", selections));
        return Api.ok("number", number, "timeoutGuid", guid, "authorizationKey", key, "timeout", 0);
    }

    /** The open odd of an open bet type: by id, or by name and line; null when none. */
    private static JsonObject findOdd(JsonObject event, Long betTypeId, String oddName, String oddLine) {
        for (JsonElement b : Json.arrAt(event, "bts")) {
            JsonObject bt = b.getAsJsonObject();
            if (!Long.valueOf(bt.get("id").getAsLong()).equals(betTypeId) || status(bt) != 0) {
                continue;
            }
            for (JsonElement o : Json.arrAt(bt, "odds")) {
                JsonObject odd = o.getAsJsonObject();
                boolean byId = oddName != null && oddName.equals(Json.str(odd, "id"));
                boolean byName = oddName != null && oddName.equals(Json.str(odd, "n"))
                        && text(oddLine).equals(text(Json.str(odd, "l")));
                if ((byId || byName) && status(odd) == 0) {
                    return odd;
                }
            }
        }
        return null;
    }

    /**
     * {timeoutGuid, authorizationKey, userToken} → {order{id, requestGuid, barcode, orderNumber}}:
     * the pending bet becomes an order (a SALE_TICKETS ledger row moves balance and orderCount).
     */
    static JsonObject executeOrder(Request req, Feed feed) {
        State.Cashier cashier = req.requireCashier();
        JsonObject bet = feed.pending.get(Api.require(req.param("timeoutGuid"), "timeoutGuid"));
        if (bet == null || Json.lng(bet, "cashierId") != cashier.id) {
            throw Api.error(Api.NOT_FOUND, "No bet waits under this timeoutGuid");
        }
        if (!Json.str(bet, "key").equals(req.param("authorizationKey"))) {
            throw Api.error(Api.REFUSED, "Wrong authorization key");
        }
        feed.pending.remove(req.param("timeoutGuid"));
        State.Order order = req.state().addOrder(cashier, Json.dbl(bet, "stake"), State.SALE_TICKETS);
        order.extra = bet;
        return Api.ok("order", Json.obj("id", order.id, "requestGuid", order.requestGuid,
                "barcode", order.barcode, "orderNumber", order.orderNumber));
    }

    private static boolean open(JsonObject event) {
        Long st = Json.lng(event, "st");
        return st != null && (st == 0 || st == 1);
    }

    private static long status(JsonObject o) {
        Long s = Json.lng(o, "s");
        return s == null ? 0 : s;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static long millis(State state) {
        return state.now().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
