/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * The stand-in's memory: terminals, branches, cashiers and their sessions, customers, orders and
 * the ledger, seeded from standin/seed.json on the class path; each StandInServer.start() builds
 * a fresh State. Route handlers run one at a time under this object's lock.
 *
 * Other domains keep their own data with ext(Type.class, Type::new) and may read their own seed
 * keys through seed() or their own file through loadResource(...).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

public final class State {

    public static final String SEED_RESOURCE = "standin/seed.json";
    /** Local time without zone, as the app sends and shows it. */
    public static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    public static final String CREDIT = "CREDIT";
    public static final String DEBIT = "DEBIT";
    /** Ledger reason of bets/tickets; reasons starting with "SALE" earn the cashier commission. */
    public static final String SALE_TICKETS = "SALE_TICKETS";

    // -- entities (public fields: handlers read and change them directly) -----------------------

    public static final class Branch {
        public long id;
        public String name;
        public int maxSelection;
    }

    public static final class Terminal {
        public String id;
        public String securityCode;
        public String name;
        public long branchId;
        /** Null until registered; the app's Terminal.isRegistered() is "non-empty registrationTime". */
        public String registrationTime;
        public boolean active = true;
        public boolean deleted;
        public String newVersion;
        public boolean mustUpdate;
        /** userName of the last cashier who logged in here (GetTerminalStatus user.userName). */
        public String lastCashier;
    }

    public static final class Cashier {
        public long id;
        public String userName;
        public String pin;
        public String firstName;
        public String lastName;
        public double balance;
        public double creditLimit;
        public boolean creditMode;
        /** Currency code, e.g. "EUR" (GetUsers currency.name). */
        public String currency;
        /** Commission earned so far (an amount). */
        public double commission;
        /** Percent of every SALE* credit added to commission. */
        public double commissionRate;
        public int orderCount;
        /** False = blocked: login refused. */
        public boolean active = true;
        public long branchId;
    }

    public static final class Customer {
        public long userId;
        public String userName;
        public String firstName;
        public String lastName;
        public String phone;
        public String email;
        public double balance;
    }

    public static final class Session {
        public String token;
        public long cashierId;
        public String terminalCode;
        public LocalDateTime created;
    }

    public static final class Order {
        public long id;
        /** Numeric text, 100000000 + id (PrintWorker parses the printed id as a long). */
        public String orderNumber;
        /** Numeric text, 12 digits, unique. */
        public String barcode;
        public String requestGuid;
        /** The cashier's id. */
        public long userId;
        public double amount;
        public LocalDateTime createTime;
        public boolean printed;
        public String reason;
        /** Free room for the owning domain (selections, lines, game ...). */
        public JsonObject extra = new JsonObject();
    }

    public static final class LedgerEntry {
        public long id;
        /** CREDIT or DEBIT. */
        public String type;
        /** transactionReason.codeAttribute, e.g. SALE_TICKETS, DEPOSIT, PAYOUT, WITHDRAW. */
        public String reason;
        public String referenceId;
        public long userId;
        public double amount;
        public LocalDateTime createTime;
        /** The cashier's balance and commission after this row. */
        public double currentBalance;
        public double currentCommission;
    }

    // -- data ----------------------------------------------------------------------------------

    private final JsonObject seed;
    private final Map<Long, Branch> branches = new LinkedHashMap<>();
    /** By security code, upper-cased. */
    private final Map<String, Terminal> terminals = new LinkedHashMap<>();
    private final Map<Long, Cashier> cashiers = new LinkedHashMap<>();
    private final Map<Long, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<LedgerEntry> ledger = new ArrayList<>();
    private final Map<String, Long> sequences = new HashMap<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();
    private final Set<String> barcodes = new HashSet<>();
    private final String currencyCode;
    private final long currencyId;
    /** Fixed seed: barcodes and other "random" data repeat from run to run. */
    private final Random random = new Random(20240601L);
    private final SecureRandom tokenRandom = new SecureRandom();
    private Clock clock = Clock.systemDefaultZone();

    /** A fresh state from standin/seed.json. */
    public static State fromSeed() {
        return new State(loadResource(SEED_RESOURCE));
    }

    public State(JsonObject seed) {
        this.seed = seed.deepCopy();
        JsonObject currency = Json.objAt(seed, "currency");
        this.currencyCode = currency != null && Json.str(currency, "code") != null ? Json.str(currency, "code") : "EUR";
        Long cid = currency != null ? Json.lng(currency, "id") : null;
        this.currencyId = cid != null ? cid : 1L;
        for (Branch b : list(seed, "branches", Branch.class)) {
            branches.put(b.id, b);
        }
        for (Terminal t : list(seed, "terminals", Terminal.class)) {
            terminals.put(key(t.securityCode), t);
        }
        for (Cashier c : list(seed, "cashiers", Cashier.class)) {
            if (c.currency == null) {
                c.currency = currencyCode;
            }
            cashiers.put(c.id, c);
        }
        for (Customer c : list(seed, "customers", Customer.class)) {
            customers.put(c.userId, c);
        }
        JsonObject seq = Json.objAt(seed, "sequences");
        if (seq != null) {
            for (Map.Entry<String, JsonElement> e : seq.entrySet()) {
                sequences.put(e.getKey(), e.getValue().getAsLong());
            }
        }
    }

    /** A JSON object file from the class path, e.g. "standin/seed.json". */
    public static JsonObject loadResource(String path) {
        InputStream in = State.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalStateException("Stand-in data file not on the class path: " + path);
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    private static <T> List<T> list(JsonObject seed, String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        JsonArray a = Json.arrAt(seed, key);
        if (a != null) {
            for (JsonElement e : a) {
                out.add(Json.GSON.fromJson(e, type));
            }
        }
        return out;
    }

    /** The whole seed file (a private copy), for domains that keep their data in it. */
    public JsonObject seed() {
        return seed;
    }

    /**
     * A domain's own state object, created once per State: ext(LottoState.class, LottoState::new).
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T ext(Class<T> type, Supplier<T> create) {
        Object o = extensions.get(type);
        if (o == null) {
            o = create.get();
            extensions.put(type, o);
        }
        return (T) o;
    }

    // -- time, ids, random -----------------------------------------------------------------------

    public LocalDateTime now() {
        return LocalDateTime.now(clock).withNano(0);
    }

    /** For tests that need to move time. */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /** Next value of a named counter; the first call gives the seed's "sequences" value or start. */
    public synchronized long nextId(String sequence, long start) {
        Long next = sequences.get(sequence);
        long value = next != null ? next : start;
        sequences.put(sequence, value + 1);
        return value;
    }

    /** Random generator with a fixed seed (repeatable runs). */
    public Random random() {
        return random;
    }

    /** A new unique 12-digit numeric barcode. */
    public synchronized String newBarcode() {
        String code;
        do {
            code = String.valueOf(100_000_000_000L + (long) (random.nextDouble() * 899_999_999_999L));
        } while (!barcodes.add(code));
        return code;
    }

    public String currencyCode() {
        return currencyCode;
    }

    public long currencyId() {
        return currencyId;
    }

    // -- terminals and branches ----------------------------------------------------------------

    /** Known terminal by security code (trimmed, ignoring case); null when unknown or deleted. */
    public Terminal terminal(String securityCode) {
        if (securityCode == null) {
            return null;
        }
        Terminal t = terminals.get(key(securityCode));
        return t == null || t.deleted ? null : t;
    }

    public List<Terminal> terminals() {
        return new ArrayList<>(terminals.values());
    }

    public Branch branch(long id) {
        return branches.get(id);
    }

    public List<Branch> branches() {
        return new ArrayList<>(branches.values());
    }

    // -- cashiers and sessions -----------------------------------------------------------------

    public Cashier cashier(long id) {
        return cashiers.get(id);
    }

    /** By userName, trimmed, ignoring case; null when unknown. */
    public Cashier cashierByName(String userName) {
        if (userName == null) {
            return null;
        }
        for (Cashier c : cashiers.values()) {
            if (c.userName.equalsIgnoreCase(userName.trim())) {
                return c;
            }
        }
        return null;
    }

    public List<Cashier> cashiers() {
        return new ArrayList<>(cashiers.values());
    }

    /** Opens a session: a new random token; the terminal remembers the cashier. */
    public synchronized Session login(Cashier cashier, Terminal terminal) {
        byte[] bytes = new byte[16];
        tokenRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format(Locale.ROOT, "%02x", b));
        }
        Session s = new Session();
        s.token = token.toString();
        s.cashierId = cashier.id;
        s.terminalCode = terminal != null ? terminal.securityCode : null;
        s.created = now();
        sessions.put(s.token, s);
        if (terminal != null) {
            terminal.lastCashier = cashier.userName;
        }
        return s;
    }

    /** The live session of a token; null when unknown or logged out. */
    public Session session(String token) {
        return token == null ? null : sessions.get(token.trim());
    }

    /** The cashier of a token; null when unknown or logged out. */
    public Cashier cashierByToken(String token) {
        Session s = session(token);
        return s == null ? null : cashiers.get(s.cashierId);
    }

    /** Drops the token; false when it was not live. */
    public synchronized boolean logout(String token) {
        return token != null && sessions.remove(token.trim()) != null;
    }

    /** Drops every token of a cashier. */
    public synchronized void logoutAll(Cashier cashier) {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().cashierId == cashier.id) {
                it.remove();
            }
        }
    }

    // -- customers -----------------------------------------------------------------------------

    public Customer customer(long userId) {
        return customers.get(userId);
    }

    public List<Customer> customers() {
        return new ArrayList<>(customers.values());
    }

    public void addCustomer(Customer c) {
        customers.put(c.userId, c);
    }

    // -- ledger --------------------------------------------------------------------------------

    /** A CREDIT row (money in): balance += amount, orderCount + 1, commission for SALE* reasons. */
    public synchronized LedgerEntry credit(Cashier cashier, String reason, String referenceId, double amount) {
        return book(cashier, CREDIT, reason, referenceId, amount);
    }

    /** A DEBIT row (money out: payout, withdrawal): balance -= amount, orderCount + 1. */
    public synchronized LedgerEntry debit(Cashier cashier, String reason, String referenceId, double amount) {
        return book(cashier, DEBIT, reason, referenceId, amount);
    }

    private LedgerEntry book(Cashier cashier, String type, String reason, String referenceId, double amount) {
        if (!(amount > 0)) {
            throw new ApiFailure(Api.BAD_REQUEST, "Amount must be more than 0");
        }
        double value = Json.round2(amount);
        if (CREDIT.equals(type)) {
            cashier.balance = Json.round2(cashier.balance + value);
            if (reason != null && reason.startsWith("SALE")) {
                cashier.commission = Json.round2(cashier.commission + value * cashier.commissionRate / 100.0);
            }
        } else {
            cashier.balance = Json.round2(cashier.balance - value);
        }
        cashier.orderCount++;
        LedgerEntry e = new LedgerEntry();
        e.id = nextId("ledger", 1);
        e.type = type;
        e.reason = reason;
        e.referenceId = referenceId;
        e.userId = cashier.id;
        e.amount = value;
        e.createTime = now();
        e.currentBalance = cashier.balance;
        e.currentCommission = cashier.commission;
        ledger.add(e);
        return e;
    }

    /** Every ledger row, oldest first (the live list). */
    public List<LedgerEntry> ledger() {
        return ledger;
    }

    /** One cashier's ledger rows, oldest first. */
    public List<LedgerEntry> ledger(long cashierId) {
        List<LedgerEntry> out = new ArrayList<>();
        for (LedgerEntry e : ledger) {
            if (e.userId == cashierId) {
                out.add(e);
            }
        }
        return out;
    }

    // -- orders --------------------------------------------------------------------------------

    /**
     * A new order of the cashier (id increasing, numeric orderNumber and barcode, a new
     * requestGuid) and its CREDIT ledger row with that reason (referenceId = order id), which moves
     * the cashier's balance, orderCount and, for SALE* reasons, commission.
     */
    public synchronized Order addOrder(Cashier cashier, double amount, String reason) {
        if (!(amount > 0)) {
            throw new ApiFailure(Api.BAD_REQUEST, "Amount must be more than 0");
        }
        Order o = new Order();
        o.id = nextId("order", 5001);
        o.orderNumber = String.valueOf(100_000_000L + o.id);
        o.barcode = newBarcode();
        o.requestGuid = UUID.randomUUID().toString();
        o.userId = cashier.id;
        o.amount = Json.round2(amount);
        o.createTime = now();
        o.reason = reason;
        orders.add(o);
        credit(cashier, reason, String.valueOf(o.id), amount);
        return o;
    }

    /** Every order, oldest first (the live list). */
    public List<Order> orders() {
        return orders;
    }

    public Order order(long id) {
        for (Order o : orders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    /** An order by any of its keys: id, orderNumber, barcode or requestGuid; null when none. */
    public Order findOrder(String key) {
        if (key == null || key.trim().isEmpty()) {
            return null;
        }
        String k = key.trim();
        for (Order o : orders) {
            if (String.valueOf(o.id).equals(k) || k.equals(o.orderNumber) || k.equals(o.barcode)
                    || k.equalsIgnoreCase(o.requestGuid)) {
                return o;
            }
        }
        return null;
    }

    /** The cashier's latest order; null when none. */
    public Order lastOrder(long cashierId) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).userId == cashierId) {
                return orders.get(i);
            }
        }
        return null;
    }

    private static String key(String securityCode) {
        return securityCode.trim().toUpperCase(Locale.ROOT);
    }
}
