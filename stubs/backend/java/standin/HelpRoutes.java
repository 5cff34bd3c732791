/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * The help screens' calls (network/service/SupportApiService, SettingsApiService): call-back
 * requests and log uploads, kept as they arrived, and the terminal settings from
 * standin/help.json (the Lotto 5/90 launchUrl on this server's base URL, receipt template
 * overrides).
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class HelpRoutes implements Module {

    /** What arrived, oldest first, each {userName, terminal, message, time}; and the settings. */
    public static final class Help {
        public final List<JsonObject> callMe = new ArrayList<>();
        public final List<JsonObject> logs = new ArrayList<>();
        public final JsonObject settings = Json.objAt(State.loadResource("standin/help.json"), "settings");
    }

    @Override
    public void register(StandInServer server, State state) {
        String baseUrl = server.baseUrl();
        server.post("services/retail/user/CallMe",
                req -> keep(req, help(req).callMe, req.terminal()));
        server.post("services/epapi/log/InsertLog",
                req -> keep(req, help(req).logs, req.state().terminal(req.param("terminalId"))));
        server.post("services/epapi/Metadata/GetSettings", req -> settings(req, baseUrl));
    }

    public static Help help(State state) {
        return state.ext(Help.class, Help::new);
    }

    private static Help help(Request req) {
        return help(req.state());
    }

    /**
     * CallMe {message, terminalSecurityCode, userToken, ...} and InsertLog {terminalId, message,
     * userToken, ...} → envelope. The caller must be logged in on a known terminal; the message
     * may be empty.
     */
    static JsonObject keep(Request req, List<JsonObject> into, State.Terminal terminal) {
        State.Cashier c = req.requireCashier();
        if (terminal == null) {
            throw Api.error(Api.TERMINAL_UNKNOWN, "Terminal not found");
        }
        String message = req.param("message");
        into.add(Json.obj(
                "userName", c.userName,
                "terminal", terminal.securityCode,
                "message", message == null ? "" : message,
                "time", Json.time(req.state().now())));
        return Api.ok();
    }

    /** {} → {data:{...settings, launchUrl (when set) on this server, currencyCode}}. */
    static JsonObject settings(Request req, String baseUrl) {
        JsonObject data = help(req).settings.deepCopy();
        if (Json.str(data, "launchUrl") != null) {
            data.addProperty("launchUrl", baseUrl + Json.str(data, "launchUrl"));
        }
        data.addProperty("currencyCode", req.state().currencyCode());
        return Api.ok("data", data);
    }
}
