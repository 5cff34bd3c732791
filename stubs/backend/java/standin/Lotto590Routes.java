/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * The Lotto 5/90 web page (products/ui/WebProductFragment opens GetSettings' launchUrl): the page
 * itself, standin/lotto-5-90.html, and the call it places its bet with, an order with a
 * requestGuid that the page hands to the app (Android.placeBet), which reads it back through
 * GetBetOrderData (CashRoutes).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

public final class Lotto590Routes implements Module {

    @Override
    public void register(StandInServer server, State state) {
        String page = new Scanner(State.class.getClassLoader().getResourceAsStream("standin/lotto-5-90.html"),
                "UTF-8").useDelimiter("\\A").next();
        server.raw("GET", "web/lotto-5-90", req -> {
            State.Cashier cashier = req.cashier();
            if (cashier == null) {
                return StandInServer.RawResponse.text(401, "Not logged in");
            }
            return StandInServer.RawResponse.html(page.replace("{{CASHIER}}", cashier.userName)
                    .replace("{{CURRENCY}}", req.state().currencyCode()));
        });
        server.post("web/lotto-5-90/PlaceBet", Lotto590Routes::placeBet);
    }

    /** {token, numbers: 5 distinct of 1-90, stake} → {requestGuid} of the new order. */
    static JsonObject placeBet(Request req) {
        State.Cashier cashier = req.requireCashier();
        JsonArray numbers = Json.arrAt(req.body(), "numbers");
        Set<Integer> picked = new HashSet<>();
        for (JsonElement n : numbers == null ? new JsonArray() : numbers) {
            int number = n.getAsInt();
            if (number < 1 || number > 90) {
                throw Api.error(Api.BAD_REQUEST, "Numbers are 1 to 90");
            }
            picked.add(number);
        }
        if (picked.size() != 5 || numbers.size() != 5) {
            throw Api.error(Api.BAD_REQUEST, "Pick 5 different numbers");
        }
        Double stake = req.num("stake");
        State.Order order = req.state().addOrder(cashier, stake == null ? 0 : stake, State.SALE_TICKETS);
        order.extra = Json.obj("game", "LOTTO_5_90", "numbers", numbers);
        return Api.ok("requestGuid", order.requestGuid);
    }
}
