/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * The print acknowledgement the app's print worker sends (printing/worker/PrintWorker).
 */
package standin;

import com.google.gson.JsonObject;

public final class PrintRoutes implements Module {

    @Override
    public void register(StandInServer server, State state) {
        server.post("services/retail/bet/printorder", PrintRoutes::printOrder);
    }

    /**
     * {orderId, userToken, ...} → envelope; the cashier's order is marked printed. The jackpot
     * receipt sends its order number as the id.
     */
    static JsonObject printOrder(Request req) {
        State.Cashier c = req.requireCashier();
        State.Order o = req.state().findOrder(req.param("orderId"));
        if (o == null || o.userId != c.id) {
            throw Api.error(Api.NOT_FOUND, "Order not found");
        }
        o.printed = true;
        return Api.ok();
    }
}
