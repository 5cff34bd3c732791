/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * Reports and expenses (PaymentApiService GetTransactions/GetReports, ExpenseApiService): the
 * calling cashier's ledger rows in a date range and their sums per day, week or month; the
 * expense item catalogue and the cashier's expenses. A few days of ledger history come from
 * standin/ledger.json, the catalogue and some expenses from standin/expenses.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ReportRoutes implements Module {

    static final class Item {
        long id;
        String name;
        String categoryName;
    }

    static final class Expense {
        long id;
        long userId;
        long itemId;
        String description;
        long units;
        double amount;
        String created;
        boolean cancelled;
    }

    private final List<Item> items = new ArrayList<>();
    private final List<Expense> expenses = new ArrayList<>();

    @Override
    public void register(StandInServer server, State state) {
        LocalDateTime now = state.now();
        for (JsonElement e : Json.arrAt(State.loadResource("standin/ledger.json"), "ledger")) {
            JsonObject o = e.getAsJsonObject();
            State.LedgerEntry row = new State.LedgerEntry();
            row.id = state.nextId("ledger", 1);
            row.userId = Json.lng(o, "userId");
            row.type = Json.str(o, "type");
            row.reason = Json.str(o, "reason");
            row.referenceId = Json.str(o, "referenceId");
            row.amount = Json.dbl(o, "amount");
            row.currentBalance = Json.dbl(o, "currentBalance");
            row.currentCommission = Json.dbl(o, "currentCommission");
            Long minutes = Json.lng(o, "minutesAgo");
            Long months = Json.lng(o, "monthsAgo");
            row.createTime = minutes != null ? now.minusMinutes(minutes)
                    : (months != null ? now.minusMonths(months).withDayOfMonth(1) : now.minusDays(Json.lng(o, "daysAgo")))
                    .toLocalDate().atTime(LocalTime.parse(Json.str(o, "time")));
            state.ledger().add(row);
        }
        JsonObject seed = State.loadResource("standin/expenses.json");
        for (JsonElement e : Json.arrAt(seed, "items")) {
            items.add(Json.GSON.fromJson(e, Item.class));
        }
        for (JsonElement e : Json.arrAt(seed, "expenses")) {
            expenses.add(Json.GSON.fromJson(e, Expense.class));
        }
        server.post("services/retail/finance/GetTransactions", ReportRoutes::transactions);
        server.post("services/epapi/finance/GetReports", ReportRoutes::reports);
        server.post("services/epapi/Account/GetExpenses", this::expenses);
        server.post("services/epapi/Account/GetExpensesItems", req -> {
            req.requireCashier();
            JsonArray out = new JsonArray();
            for (Item i : items) {
                out.add(Json.obj("id", i.id, "name", i.name));
            }
            return Api.ok("expensesItems", out);
        });
        server.post("services/epapi/Account/SaveExpense", this::saveExpense);
    }

    /** The cashier's ledger rows with from <= createTime <= to (filter keys of the request). */
    private static List<State.LedgerEntry> rows(Request req, String fromKey, String toKey) {
        State.Cashier c = req.requireCashier();
        JsonObject filter = Json.objAt(req.body(), "filter");
        LocalDateTime from = LocalDateTime.parse(Json.str(filter, fromKey));
        LocalDateTime to = LocalDateTime.parse(Json.str(filter, toKey));
        List<State.LedgerEntry> out = new ArrayList<>();
        for (State.LedgerEntry e : req.state().ledger(c.id)) {
            if (!e.createTime.isBefore(from) && !e.createTime.isAfter(to)) {
                out.add(e);
            }
        }
        return out;
    }

    /** {filter:{fromDate, toDate}} → {transactions:[...]}, oldest first. */
    static JsonObject transactions(Request req) {
        JsonArray out = new JsonArray();
        for (State.LedgerEntry e : rows(req, "fromDate", "toDate")) {
            out.add(Json.obj(
                    "transactionType", Json.obj("codeAttribute", e.type),
                    "transactionReason", Json.obj("codeAttribute", e.reason),
                    "referenceId", e.referenceId,
                    "amount", e.amount,
                    "createTime", e.createTime,
                    "currentBalance", e.currentBalance,
                    "currentCommission", e.currentCommission));
        }
        return Api.ok("transactions", out);
    }

    /**
     * {filter:{dateFrom, dateTo, timePeriod}} → {reports:[...]}: one row per day, week (from
     * Monday) or month with rows, oldest first. SALE* credits are sales (earning commission), other
     * credits deposits, PAYOUT debits payouts, other debits withdrawals. Whole numbers but payout.
     */
    static JsonObject reports(Request req) {
        State.Cashier c = req.requireCashier();
        String period = Json.str(Json.objAt(req.body(), "filter"), "timePeriod");
        Map<LocalDate, double[]> sums = new TreeMap<>();
        for (State.LedgerEntry e : rows(req, "dateFrom", "dateTo")) {
            LocalDate day = e.createTime.toLocalDate();
            LocalDate key = "weekly".equals(period) ? day.with(DayOfWeek.MONDAY)
                    : "monthly".equals(period) ? day.withDayOfMonth(1) : day;
            double[] s = sums.get(key);
            if (s == null) {
                s = new double[9];
                sums.put(key, s);
            }
            boolean credit = State.CREDIT.equals(e.type);
            int i = credit ? (e.reason.startsWith("SALE") ? 0 : 6) : ("PAYOUT".equals(e.reason) ? 2 : 4);
            s[i] += e.amount;
            s[i + 1]++;
            s[8] += credit ? e.amount : -e.amount;
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<LocalDate, double[]> r : sums.entrySet()) {
            double[] s = r.getValue();
            out.add(Json.obj("reportDate", r.getKey().toString(),
                    "sales", Math.round(s[0]), "countSales", (long) s[1],
                    "payout", s[2], "countPayout", (long) s[3],
                    "withdraw", Math.round(s[4]), "countWithdraw", (long) s[5],
                    "deposit", Math.round(s[6]), "countDeposit", (long) s[7],
                    "netCash", Math.round(s[8]),
                    "commission", Math.round(s[0] * c.commissionRate / 100.0)));
        }
        return Api.ok("reports", out);
    }

    /** {} → {Expenses:[...]}: the calling cashier's expenses, newest first. */
    private JsonObject expenses(Request req) {
        State.Cashier c = req.requireCashier();
        JsonArray out = new JsonArray();
        for (int n = expenses.size() - 1; n >= 0; n--) {
            Expense x = expenses.get(n);
            if (x.userId == c.id) {
                Item i = item(x.itemId);
                out.add(Json.obj("Id", x.id, "CategoryName", i.categoryName, "ItemName", i.name,
                        "Description", x.description, "Units", x.units, "Amount", x.amount,
                        "StatusName", x.cancelled ? "Cancelled" : "Active", "CreatedDateTime", x.created));
            }
        }
        return Api.ok("Expenses", out);
    }

    /**
     * Create {itemId, description, units, amount} (a known item, units and amount more than 0),
     * or {id, comment, operationTypeCode:"CANCEL"}: cancels the cashier's active expense.
     */
    private JsonObject saveExpense(Request req) {
        State.Cashier c = req.requireCashier();
        if ("CANCEL".equals(req.param("operationTypeCode"))) {
            Long id = req.lng("id");
            for (Expense x : expenses) {
                if (id != null && x.id == id && x.userId == c.id) {
                    if (x.cancelled) {
                        throw Api.error(Api.REFUSED, "Expense is already cancelled");
                    }
                    x.cancelled = true;
                    return Api.ok();
                }
            }
            throw Api.error(Api.NOT_FOUND, "Expense not found");
        }
        Long itemId = req.lng("itemId");
        Long units = req.lng("units");
        Double amount = req.num("amount");
        if (itemId == null || item(itemId) == null) {
            throw Api.error(Api.NOT_FOUND, "Expense item not found");
        }
        if (units == null || units <= 0 || amount == null || amount <= 0) {
            throw Api.error(Api.BAD_REQUEST, "Units and amount must be more than 0");
        }
        Expense x = new Expense();
        x.id = req.state().nextId("expense", 1001);
        x.userId = c.id;
        x.itemId = itemId;
        x.description = req.param("description");
        x.units = units;
        x.amount = amount;
        x.created = Json.time(req.state().now());
        expenses.add(x);
        return Api.ok();
    }

    private Item item(long id) {
        for (Item i : items) {
            if (i.id == id) {
                return i;
            }
        }
        return null;
    }
}
