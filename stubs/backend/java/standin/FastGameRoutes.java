/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * Instant win (instantwin/data/api/InstantWinApiService): the retail fast games and buying
 * tickets of one. Seed: standin/fastgames.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class FastGameRoutes implements Module {

    @Override
    public void register(StandInServer server, State state) {
        JsonArray games = Json.arrAt(State.loadResource("standin/fastgames.json"), "fastGames");
        server.post("services/epapi/api/FastGames/GetRetailFastGames", req -> {
            req.requireCashier();
            return Api.ok("data", games);
        });
        server.post("services/epapi/api/FastGames/PlaceBet", req -> placeBet(req, games));
    }

    /**
     * {fastGameId, numberOfTickets, stake} → the order (id, orderNumber, barcode, amount,
     * gameName); stake must be ticketPrice × numberOfTickets.
     */
    static JsonObject placeBet(Request req, JsonArray games) {
        State.Cashier cashier = req.requireCashier();
        JsonObject game = null;
        for (JsonElement g : games) {
            if (Json.lng(g.getAsJsonObject(), "id").equals(req.lng("fastGameId"))) {
                game = g.getAsJsonObject();
            }
        }
        if (game == null) {
            throw Api.error(Api.NOT_FOUND, "Unknown game");
        }
        Long tickets = req.lng("numberOfTickets");
        if (tickets == null || tickets < 1) {
            throw Api.error(Api.BAD_REQUEST, "Buy at least one ticket");
        }
        long stake = tickets * Json.lng(game, "ticketPrice");
        if (!Double.valueOf(stake).equals(req.num("stake"))) {
            throw Api.error(Api.REFUSED, "Stake must be " + stake);
        }
        State.Order order = req.state().addOrder(cashier, stake, State.SALE_TICKETS);
        return Api.ok("id", order.id, "orderNumber", order.orderNumber, "barcode", order.barcode,
                "amount", order.amount, "gameName", Json.str(game, "name"));
    }
}
