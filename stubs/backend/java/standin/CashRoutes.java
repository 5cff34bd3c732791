/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * The cash actions (network/service/PaymentApiService, PrepaidApiService, the prepaid deposit of
 * AuthApiService and the order lookups of BettingApiService): customer search, deposit, transfers
 * (withdraw requests), vouchers, prepaid cards, last ticket and bookings. Seed: standin/cash.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public final class CashRoutes implements Module {

    static final String PENDING = "PENDING";
    static final String APPROVED = "APPROVED";

    public static final class Transfer {
        public int id;
        /** requestCodeAttribute, e.g. ONLINE_WITHDRAW_REQUEST, DEPOSIT, PREPAID_DEPOSIT. */
        public String type;
        /** The transfer code the customer brings (withdraw requests). */
        public String code;
        /** responseCodeAttribute: PENDING while open, then APPROVED. */
        public String status;
        /** The customer's userId (0 for prepaid cards and vouchers). */
        public long userId;
        public double amount;
        public String createTime;
        public JsonObject fromUser;
        public JsonObject toUser;
    }

    public static final class PrepaidCard {
        public String code;
        public String pin;
        public String phone;
        public double balance;
    }

    public static final class Booking {
        public long id;
        public String bookingCode;
        public double amount;
    }

    static final class CashData {
        final List<Transfer> transfers = new ArrayList<>();
        final List<PrepaidCard> cards = new ArrayList<>();
        final List<Booking> bookings = new ArrayList<>();
        JsonArray voucherAmounts;
    }

    @Override
    public void register(StandInServer server, State state) {
        JsonObject seed = State.loadResource("standin/cash.json");
        CashData d = state.ext(CashData.class, CashData::new);
        for (JsonElement e : Json.arrAt(seed, "transfers")) {
            Transfer t = Json.GSON.fromJson(e, Transfer.class);
            t.fromUser = user(state.customer(t.userId));
            d.transfers.add(t);
        }
        for (JsonElement e : Json.arrAt(seed, "prepaidCards")) {
            d.cards.add(Json.GSON.fromJson(e, PrepaidCard.class));
        }
        for (JsonElement e : Json.arrAt(seed, "bookings")) {
            d.bookings.add(Json.GSON.fromJson(e, Booking.class));
        }
        d.voucherAmounts = Json.arrAt(seed, "voucherAmounts");

        server.post("services/epapi/finance/ValidateWithdrawUser", CashRoutes::validateUser);
        server.post("services/retail/finance/CreateDeposit", req -> deposit(req, d));
        server.post("services/retail/finance/GetTransfers", req -> transfers(req, d));
        server.post("services/retail/finance/UpdateTransfer", req -> updateTransfer(req, d));
        server.get("mservices/payment/voucher/api/voucher/amount/values", req -> {
            req.requireCashier();
            return Api.ok("data", d.voucherAmounts);
        });
        server.post("mservices/payment/voucher/api/voucher/CreateVoucherPOS", req -> voucher(req, d));
        server.post("services/retail/Authentication/RegisterOrDepositPrePaidUser", req -> prepaidDeposit(req, d));
        server.post("services/epapi/User/GetPrepaidUser", req -> {
            req.requireCashier();
            return Api.ok("data", Json.arr(Json.obj("balanceAmount", Json.num(card(req, d).balance))));
        });
        server.post("services/epapi/api/dynamic/execute/Sport/CashboxPrepaidWithdraw", req -> prepaidWithdraw(req, d));
        server.get("services/retail/bet/GetBetOrderData", CashRoutes::order);
        server.get("services/epapi/api/bet/GetBetOrderDataNewBooking", req -> booking(req, d));
    }

    /** {searchValue} → {data:[{userId, userName, firstName, lastName}]}: id, user name, phone or e-mail. */
    static JsonObject validateUser(Request req) {
        req.requireCashier();
        String search = Api.require(req.param("searchValue"), "Search value");
        JsonArray found = new JsonArray();
        for (State.Customer c : req.state().customers()) {
            if (search.equals(String.valueOf(c.userId)) || search.equalsIgnoreCase(c.userName)
                    || search.equals(c.phone) || search.equalsIgnoreCase(c.email)) {
                found.add(Json.obj("userId", c.userId, "userName", c.userName,
                        "firstName", c.firstName, "lastName", c.lastName));
            }
        }
        return Api.ok("data", found);
    }

    /** {amount:int, toUserId, password} → {id, barcode, amount}; the customer's balance grows. */
    static JsonObject deposit(Request req, CashData d) {
        State.Cashier cashier = requirePin(req);
        Long toUserId = req.lng("toUserId");
        State.Customer customer = toUserId == null ? null : req.state().customer(toUserId);
        if (customer == null) {
            throw Api.error(Api.NOT_FOUND, "Customer not found");
        }
        Long amount = req.lng("amount");
        if (amount == null || amount <= 0) {
            throw Api.error(Api.BAD_REQUEST, "Amount must be a whole number more than 0");
        }
        Transfer t = addTransfer(req.state(), d, "DEPOSIT", customer.userId, amount, user(cashier), user(customer));
        req.state().credit(cashier, "DEPOSIT", String.valueOf(t.id), amount);
        customer.balance = Json.round2(customer.balance + amount);
        return Api.ok("id", t.id, "barcode", req.state().newBarcode(), "amount", amount);
    }

    /**
     * {filter:{transferCode, userId, transferRequestTypes}} (open requests only), {filter:{openOnly}}
     * or {filter:{fromDate, toDate}} → {transfers:[...]}; every given field must match.
     */
    static JsonObject transfers(Request req, CashData d) {
        req.requireCashier();
        JsonObject f = Json.objAt(req.body(), "filter");
        f = f == null ? new JsonObject() : f;
        String code = Json.str(f, "transferCode");
        String userId = Json.str(f, "userId");
        JsonArray types = Json.arrAt(f, "transferRequestTypes");
        boolean openOnly = code != null || Boolean.TRUE.equals(Json.bool(f, "openOnly"));
        String from = Json.str(f, "fromDate");
        String to = Json.str(f, "toDate");
        JsonArray out = new JsonArray();
        for (Transfer t : d.transfers) {
            if ((code == null || code.equalsIgnoreCase(t.code))
                    && (userId == null || userId.equals(String.valueOf(t.userId)))
                    && (types == null || types.contains(new JsonPrimitive(t.type)))
                    && (!openOnly || PENDING.equals(t.status))
                    && (from == null || t.createTime.compareTo(from) >= 0)
                    && (to == null || t.createTime.compareTo(to) <= 0)) {
                out.add(Json.obj("id", t.id, "requestAmount", Json.num(t.amount),
                        "requestCodeAttribute", t.type, "responseCodeAttribute", t.status,
                        "createTime", t.createTime, "fromUser", t.fromUser, "toUser", t.toUser));
            }
        }
        return Api.ok("transfers", out);
    }

    /**
     * {transferId, responseCodeAttribute:"APPROVED", responseAmount} → {id, barcode, amount}: the
     * open withdraw request is paid out by the cashier and closed.
     */
    static JsonObject updateTransfer(Request req, CashData d) {
        State.Cashier cashier = req.requireCashier();
        Long id = req.lng("transferId");
        Transfer t = null;
        for (Transfer x : d.transfers) {
            if (id != null && x.id == id) {
                t = x;
            }
        }
        if (t == null || !PENDING.equals(t.status)) {
            throw Api.error(Api.NOT_FOUND, "No open transfer " + id);
        }
        if (!APPROVED.equals(req.param("responseCodeAttribute"))) {
            throw Api.error(Api.BAD_REQUEST, "Only APPROVED is accepted");
        }
        Double amount = req.num("responseAmount");
        if (amount == null || amount > t.amount) {
            throw Api.error(Api.BAD_REQUEST, "The amount must not be more than requested");
        }
        req.state().debit(cashier, "WITHDRAW", String.valueOf(t.id), amount);
        State.Customer customer = req.state().customer(t.userId);
        customer.balance = Json.round2(customer.balance - amount);
        t.status = APPROVED;
        t.toUser = user(cashier);
        return Api.ok("id", t.id, "barcode", req.state().newBarcode(), "amount", Json.num(amount));
    }

    /** {currencyId, amount} (one of the listed values) → {id, serialNo, code, barcode, amount}. */
    static JsonObject voucher(Request req, CashData d) {
        State.Cashier cashier = req.requireCashier();
        Long currencyId = req.lng("currencyId");
        Double amount = req.num("amount");
        boolean listed = false;
        for (JsonElement e : d.voucherAmounts) {
            JsonObject v = e.getAsJsonObject();
            listed |= Json.lng(v, "currencyId").equals(currencyId) && Json.dbl(v, "value").equals(amount);
        }
        if (!listed) {
            throw Api.error(Api.BAD_REQUEST, "No voucher of that amount");
        }
        Transfer t = addTransfer(req.state(), d, "VOUCHER", 0, amount, user(cashier), null);
        req.state().credit(cashier, "VOUCHER", String.valueOf(t.id), amount);
        return Api.ok("id", t.id, "serialNo", "SN" + t.id, "code", req.state().newBarcode(),
                "barcode", req.state().newBarcode(), "amount", Json.num(amount));
    }

    /** {depositAmount:int, password, phone} → {amount:int}; the phone's card, made if new, grows. */
    static JsonObject prepaidDeposit(Request req, CashData d) {
        State.Cashier cashier = requirePin(req);
        String phone = Api.require(req.param("phone"), "Phone");
        Long amount = req.lng("depositAmount");
        if (amount == null || amount <= 0) {
            throw Api.error(Api.BAD_REQUEST, "Amount must be a whole number more than 0");
        }
        PrepaidCard card = null;
        for (PrepaidCard c : d.cards) {
            if (phone.equals(c.phone)) {
                card = c;
            }
        }
        if (card == null) {
            card = new PrepaidCard();
            card.code = "PP" + req.state().nextId("prepaid", 100300);
            card.pin = String.valueOf(1000 + req.state().random().nextInt(9000));
            card.phone = phone;
            d.cards.add(card);
        }
        Transfer t = addTransfer(req.state(), d, "PREPAID_DEPOSIT", 0, amount, user(cashier), Json.obj("userName", phone));
        req.state().credit(cashier, "PREPAID_DEPOSIT", String.valueOf(t.id), amount);
        card.balance = Json.round2(card.balance + amount);
        return Api.ok("amount", amount);
    }

    /** {withdrawAmount, PrepaidCode, PinCode} → {id, barcode, amount}; not more than the balance. */
    static JsonObject prepaidWithdraw(Request req, CashData d) {
        State.Cashier cashier = req.requireCashier();
        PrepaidCard card = card(req, d);
        Double amount = req.num("withdrawAmount");
        if (amount == null || amount > card.balance) {
            throw Api.error(Api.REFUSED, "The card balance is too low");
        }
        Transfer t = addTransfer(req.state(), d, "PREPAID_WITHDRAW", 0, amount, Json.obj("userName", card.phone), user(cashier));
        req.state().debit(cashier, "PREPAID_WITHDRAW", String.valueOf(t.id), amount);
        card.balance = Json.round2(card.balance - amount);
        return Api.ok("id", t.id, "barcode", req.state().newBarcode(), "amount", Json.num(amount));
    }

    /**
     * GET ?UserToken&lastTicketUserId (that user's latest order), ?barcode or ?requestGuid (that
     * order) → {id, orderNumber, barcode, amount}.
     */
    static JsonObject order(Request req) {
        req.requireCashier();
        Long lastTicketUserId = req.lng("lastTicketUserId");
        State.Order o = lastTicketUserId != null ? req.state().lastOrder(lastTicketUserId)
                : req.state().findOrder(req.param("barcode", "requestGuid"));
        if (o == null) {
            throw Api.error(Api.NOT_FOUND, "No ticket found");
        }
        return Api.ok("id", o.id, "orderNumber", o.orderNumber, "barcode", o.barcode,
                "amount", Json.num(o.amount));
    }

    /** GET ?bookingCode&terminalSecurityCode → the booking's order {id, barcode (the code), amount}. */
    static JsonObject booking(Request req, CashData d) {
        req.requireTerminal();
        String code = Api.require(req.param("bookingCode"), "Booking code");
        for (Booking b : d.bookings) {
            if (code.equalsIgnoreCase(b.bookingCode)) {
                return Api.ok("id", b.id, "barcode", b.bookingCode, "amount", Json.num(b.amount));
            }
        }
        throw Api.error(Api.NOT_FOUND, "No booking " + code);
    }

    /** The card of PrepaidCode and PinCode; a wrong code or PIN is refused. */
    private static PrepaidCard card(Request req, CashData d) {
        String code = req.param("PrepaidCode");
        String pin = req.param("PinCode");
        for (PrepaidCard c : d.cards) {
            if (c.code.equalsIgnoreCase(String.valueOf(code)) && c.pin.equals(pin)) {
                return c;
            }
        }
        throw Api.error(Api.REFUSED, "Wrong card code or PIN");
    }

    /** The caller, whose PIN must come as password. */
    private static State.Cashier requirePin(Request req) {
        State.Cashier cashier = req.requireCashier();
        if (!cashier.pin.equals(req.param("password"))) {
            throw Api.error(Api.REFUSED, "Wrong PIN");
        }
        return cashier;
    }

    private static Transfer addTransfer(State state, CashData d, String type, long userId, double amount,
                                        JsonObject fromUser, JsonObject toUser) {
        Transfer t = new Transfer();
        t.id = (int) state.nextId("transfer", 401);
        t.type = type;
        t.status = APPROVED;
        t.userId = userId;
        t.amount = amount;
        t.createTime = Json.time(state.now());
        t.fromUser = fromUser;
        t.toUser = toUser;
        d.transfers.add(t);
        return t;
    }

    private static JsonObject user(State.Customer c) {
        return c == null ? null : Json.obj("id", c.userId, "userName", c.userName,
                "firstName", c.firstName, "lastName", c.lastName);
    }

    private static JsonObject user(State.Cashier c) {
        return Json.obj("id", c.id, "userName", c.userName, "firstName", c.firstName, "lastName", c.lastName);
    }
}
