/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * One incoming call as a route handler sees it: the parsed JSON body, the query parameters, the
 * headers (names ignoring case), and helpers that find the calling cashier and terminal.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Request {

    private final String method;
    private final String path;
    private final Map<String, List<String>> query;
    private final Map<String, String> headers;
    private final String rawBody;
    private final JsonElement bodyElement;
    private final JsonObject body;
    private final State state;

    Request(String method, String path, Map<String, List<String>> query, Map<String, String> headers,
            String rawBody, JsonElement bodyElement, State state) {
        this.method = method;
        this.path = path;
        this.query = Collections.unmodifiableMap(new LinkedHashMap<>(query));
        TreeMap<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        h.putAll(headers);
        this.headers = Collections.unmodifiableMap(h);
        this.rawBody = rawBody;
        this.bodyElement = bodyElement;
        this.body = bodyElement != null && bodyElement.isJsonObject()
                ? bodyElement.getAsJsonObject() : new JsonObject();
        this.state = state;
    }

    /** "GET" or "POST". */
    public String method() {
        return method;
    }

    /** The path without the leading slash, as sent (e.g. "services/retail/GetTerminalStatus"). */
    public String path() {
        return path;
    }

    /** The JSON body when it is an object; an empty object otherwise (GET, empty or array body). */
    public JsonObject body() {
        return body;
    }

    /** The parsed body as sent (may be an array, or null when empty). */
    public JsonElement bodyElement() {
        return bodyElement;
    }

    public String rawBody() {
        return rawBody;
    }

    /** Every query parameter (names as sent, values URL-decoded, repeats kept in order). */
    public Map<String, List<String>> queryMap() {
        return query;
    }

    /** First value of a query parameter, name exact first and then ignoring case; null if absent. */
    public String query(String name) {
        List<String> all = queryAll(name);
        return all.isEmpty() ? null : all.get(0);
    }

    /** All values of a repeated query parameter (e.g. sportTypeIds), name ignoring case. */
    public List<String> queryAll(String name) {
        List<String> exact = query.get(name);
        if (exact != null) {
            return exact;
        }
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : query.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                out.addAll(e.getValue());
            }
        }
        return out;
    }

    /** A header, name ignoring case ("token" and "Token" are the same); null if absent. */
    public String header(String name) {
        return headers.get(name);
    }

    public Map<String, String> headers() {
        return headers;
    }

    /**
     * First of the names found with a value, looking in the body (top level, name ignoring case)
     * and then in the query. Numbers and booleans come back as text. Null when none.
     */
    public String param(String... names) {
        String s = Json.str(body, names);
        if (s != null) {
            return s;
        }
        for (String name : names) {
            String q = query(name);
            if (q != null) {
                return q;
            }
        }
        return null;
    }

    /** {@link #param} as a number; null when absent or not numeric. */
    public Double num(String... names) {
        return Json.number(param(names));
    }

    /** {@link #param} as a whole number; null when absent, not numeric or not whole. */
    public Long lng(String... names) {
        Double d = num(names);
        return d == null || d != Math.rint(d) ? null : d.longValue();
    }

    public State state() {
        return state;
    }

    // -- caller ---------------------------------------------------------------------------

    /**
     * The user token of this call: body userToken/UserToken/token, query UserToken/userToken/token,
     * then the token/Token header. The first one that belongs to a live session wins; when none
     * does, the first one given (or null).
     */
    public String token() {
        List<String> candidates = new ArrayList<>();
        add(candidates, Json.str(body, "userToken", "token"));
        add(candidates, query("UserToken"));
        add(candidates, query("token"));
        add(candidates, header("token"));
        for (String c : candidates) {
            if (state.session(c) != null) {
                return c;
            }
        }
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    /** The cashier of this call's token (see {@link #token()}); null when not logged in. */
    public State.Cashier cashier() {
        State.Session s = state.session(token());
        return s == null ? null : state.cashier(s.cashierId);
    }

    /** {@link #cashier()}, or ApiFailure(401) when there is no valid token. */
    public State.Cashier requireCashier() {
        State.Cashier c = cashier();
        if (c == null) {
            throw new ApiFailure(Api.NOT_LOGGED_IN, "Session expired, please log in again");
        }
        return c;
    }

    /**
     * The security code this call names: body terminalSecurityCode/terminalSecureCode, query
     * terminalSecurityCode, then the `terminal` header. Null when none.
     */
    public String terminalCode() {
        String code = Json.str(body, "terminalSecurityCode", "terminalSecureCode");
        if (isEmpty(code)) {
            code = query("terminalSecurityCode");
        }
        if (isEmpty(code)) {
            code = header("terminal");
        }
        return isEmpty(code) ? null : code.trim();
    }

    /** The known terminal of {@link #terminalCode()}; null when unknown. */
    public State.Terminal terminal() {
        return state.terminal(terminalCode());
    }

    /** {@link #terminal()}, or ApiFailure(300, terminal unknown). */
    public State.Terminal requireTerminal() {
        State.Terminal t = terminal();
        if (t == null) {
            throw new ApiFailure(Api.TERMINAL_UNKNOWN, "Terminal not found");
        }
        return t;
    }

    private static void add(List<String> list, String value) {
        if (!isEmpty(value) && !list.contains(value.trim())) {
            list.add(value.trim());
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    @Override
    public String toString() {
        return method + " " + path + (query.isEmpty() ? "" : " " + query) + (rawBody.isEmpty() ? "" : " " + rawBody);
    }
}
