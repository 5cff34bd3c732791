/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * Lotto and Rapidos (lotto/data/api/LottoApiService): the lotto types of a currency with their
 * line-price tiers and upcoming draws, and placing a lotto bet. Seed: standin/lotto.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LottoRoutes implements Module {

    private static final DateTimeFormatter UTC_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final int DRAWS_MADE = 20;

    /** A seeded lotto type (the seed object) and the draws made for it at start. */
    static final class LottoType {
        JsonObject seed;
        final List<Draw> draws = new ArrayList<>();
    }

    static final class Draw {
        long id;
        LocalDateTime drawTime;
        LocalDateTime openUntil;
        double jackpot;
    }

    @Override
    public void register(StandInServer server, State state) {
        List<LottoType> types = new ArrayList<>();
        LocalDateTime now = state.now();
        for (JsonElement e : Json.arrAt(State.loadResource("standin/lotto.json"), "lottoTypes")) {
            LottoType t = new LottoType();
            t.seed = e.getAsJsonObject();
            LocalDateTime at = now.plusMinutes(Json.lng(t.seed, "firstDrawInMinutes"));
            for (int i = 0; i < DRAWS_MADE; i++) {
                Draw d = new Draw();
                d.id = state.nextId("lottoDraw", 9001);
                d.drawTime = at;
                d.openUntil = at.minusMinutes(Json.lng(t.seed, "closeMinutesBefore"));
                d.jackpot = Json.dbl(t.seed, "jackpot");
                t.draws.add(d);
                at = at.plusMinutes(Json.lng(t.seed, "drawEveryMinutes"));
            }
            types.add(t);
        }
        server.post("services/lottoapi/api/Dynamic/Execute/Lotto/GetLottoData", req -> lottoData(req, types));
        server.post("services/epapi/api/bet/PlaceBetLotto", req -> placeBet(req, types));
    }

    /**
     * {currencyCode, drawCount, lotteryTypeId} → {data:[type]}: the types of that currency, each
     * with at most drawCount draws whose betting is still open.
     */
    static JsonObject lottoData(Request req, List<LottoType> types) {
        req.requireCashier();
        String currency = Api.require(req.param("currencyCode"), "currencyCode");
        Long typeId = req.lng("lotteryTypeId");
        Long drawCount = req.lng("drawCount");
        LocalDateTime now = req.state().now();
        JsonArray data = new JsonArray();
        for (LottoType t : types) {
            if (!currency.equalsIgnoreCase(Json.str(t.seed, "currencyCode"))
                    || typeId != null && typeId.longValue() != Json.lng(t.seed, "id")) {
                continue;
            }
            JsonArray draws = new JsonArray();
            for (Draw d : t.draws) {
                if (d.openUntil.isAfter(now) && (drawCount == null || draws.size() < drawCount)) {
                    draws.add(Json.obj("id", d.id, "drawDate", Json.time(d.drawTime), "jackpot", (long) d.jackpot,
                            "openUntil", UTC_FORMAT.format(d.openUntil.atZone(ZoneId.systemDefault())
                                    .withZoneSameInstant(ZoneOffset.UTC))));
                }
            }
            JsonObject o = Json.obj("currencyId", req.state().currencyId(), "draws", draws);
            for (String key : new String[]{"id", "name", "maxNumber", "maxBonusNumber", "selectNumbers",
                    "selectBonusNumbers", "betTypeId", "currencyCode", "linePrices"}) {
                o.add(key, t.seed.get(key));
            }
            data.add(o);
        }
        return Api.ok("data", data);
    }

    /**
     * PlaceLottoBetRequest → {number, lottoUserBetId, barcode}. Every line ("1,2,3&7") must have
     * the type's count of distinct numbers in range, main and bonus; payment = lines × the price
     * of the tier holding that line count; the draw must still be open. The lottoUserBetId is the
     * order's id (the app acknowledges the printed receipt with it).
     */
    static JsonObject placeBet(Request req, List<LottoType> types) {
        State.Cashier cashier = req.requireCashier();
        LottoType type = null;
        for (LottoType t : types) {
            if (Long.valueOf(Json.lng(t.seed, "id")).equals(req.lng("lotteryTypeId"))) {
                type = t;
            }
        }
        if (type == null) {
            throw Api.error(Api.NOT_FOUND, "Unknown lotto game");
        }
        Draw draw = null;
        for (Draw d : type.draws) {
            if (Long.valueOf(d.id).equals(req.lng("drawId"))) {
                draw = d;
            }
        }
        if (draw == null || !draw.openUntil.isAfter(req.state().now())) {
            throw Api.error(Api.REFUSED, "Betting on this draw is closed");
        }
        JsonArray lines = JsonParser.parseString(Api.require(req.param("betNumbers"), "betNumbers")).getAsJsonArray();
        for (JsonElement line : lines) {
            String[] parts = Json.str(line.getAsJsonObject(), "n").split("&", -1);
            checkNumbers(parts[0], Json.lng(type.seed, "selectNumbers"), Json.lng(type.seed, "maxNumber"));
            checkNumbers(parts.length > 1 ? parts[1] : "", Json.lng(type.seed, "selectBonusNumbers"),
                    Json.lng(type.seed, "maxBonusNumber"));
        }
        if (lines.size() == 0 || !Long.valueOf(lines.size()).equals(req.lng("selectedLines"))) {
            throw Api.error(Api.BAD_REQUEST, "selectedLines does not match the lines sent");
        }
        Double price = null;
        for (JsonElement tier : Json.arrAt(type.seed, "linePrices")) {
            Long start = Json.lng(tier.getAsJsonObject(), "startLineCount");
            Long end = Json.lng(tier.getAsJsonObject(), "endLineCount");
            if (price == null && lines.size() >= start && (end == null || lines.size() <= end)) {
                price = Json.dbl(tier.getAsJsonObject(), "pricePerLine");
            }
        }
        Double payment = req.num("payment");
        if (price == null || payment == null || Math.abs(payment - lines.size() * price) > 0.005) {
            throw Api.error(Api.REFUSED, "Payment must be " + Json.num(lines.size() * (price == null ? 0 : price)));
        }
        State.Order order = req.state().addOrder(cashier, payment, State.SALE_TICKETS);
        return Api.ok("number", order.orderNumber, "lottoUserBetId", String.valueOf(order.id), "barcode", order.barcode);
    }

    /** "n,n,n": exactly count distinct numbers in 1..max ("" when count is 0). */
    private static void checkNumbers(String text, long count, long max) {
        Set<Long> seen = new HashSet<>();
        for (String n : text.isEmpty() ? new String[0] : text.split(",")) {
            long v;
            try {
                v = Long.parseLong(n.trim());
            } catch (NumberFormatException e) {
                throw Api.error(Api.BAD_REQUEST, "Not a number: " + n);
            }
            if (v < 1 || v > max || !seen.add(v)) {
                throw Api.error(Api.BAD_REQUEST, "Numbers must be distinct, from 1 to " + max);
            }
        }
        if (seen.size() != count) {
            throw Api.error(Api.BAD_REQUEST, "Pick " + count + " numbers on every line");
        }
    }
}
