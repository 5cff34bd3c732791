/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * The shell's calls (network/service/AuthApiService): terminal status and registration, login,
 * logout, PIN change, keep-alive and the cashier status (GetUsers).
 */
package standin;

import com.google.gson.JsonObject;

public final class AuthRoutes implements Module {

    @Override
    public void register(StandInServer server, State state) {
        server.post("services/retail/GetTerminalStatus", AuthRoutes::terminalStatus);
        server.post("services/retail/RegisterTerminal", AuthRoutes::registerTerminal);
        server.post("services/retail/Authentication/LoginUser", AuthRoutes::login);
        server.post("services/retail/Authentication/LogoutUser", AuthRoutes::logout);
        server.post("services/epapi/api/authentication/changePassword", AuthRoutes::changePassword);
        server.get("services/retail/user/GetUsers", AuthRoutes::users);
    }

    /**
     * {terminalSecurityCode, language} → {terminal{...}, branch{name, maxSelection}, user{userName}};
     * unknown code → 300. registrationTime is left out until the terminal is registered.
     */
    static JsonObject terminalStatus(Request req) {
        State.Terminal t = req.requireTerminal();
        State.Branch b = req.state().branch(t.branchId);
        JsonObject reply = Api.ok(
                "terminal", Json.obj(
                        "id", t.id,
                        "name", t.name,
                        "isActive", t.active,
                        "isDeleted", t.deleted,
                        "registrationTime", t.registrationTime,
                        "newVersion", t.newVersion,
                        "mustUpdate", t.mustUpdate),
                "branch", b == null ? null : Json.obj("name", b.name, "maxSelection", b.maxSelection));
        if (t.lastCashier != null && !t.lastCashier.isEmpty()) {
            reply.add("user", Json.obj("userName", t.lastCashier));
        }
        return reply;
    }

    /** {terminalSecureCode, language} → envelope; a known code gets registrationTime = now. */
    static JsonObject registerTerminal(Request req) {
        State.Terminal t = req.requireTerminal();
        if (!t.active) {
            throw Api.error(Api.TERMINAL_INACTIVE, "Terminal " + t.name + " is switched off");
        }
        t.registrationTime = Json.time(req.state().now());
        return Api.ok();
    }

    /**
     * {UserName, password, terminalSecurityCode, language} → {token}. The terminal must be known,
     * registered and active; a wrong user name or PIN is refused with a text.
     */
    static JsonObject login(Request req) {
        State.Terminal t = req.requireTerminal();
        if (t.registrationTime == null || t.registrationTime.isEmpty()) {
            throw Api.error(Api.TERMINAL_NOT_REGISTERED, "Terminal is not registered");
        }
        if (!t.active) {
            throw Api.error(Api.TERMINAL_INACTIVE, "Terminal " + t.name + " is switched off");
        }
        String userName = Api.require(req.param("UserName"), "User name");
        String password = req.param("password");
        if (password == null || password.isEmpty()) {
            throw Api.error(Api.BAD_REQUEST, "PIN is required");
        }
        State.Cashier c = req.state().cashierByName(userName);
        if (c == null || !c.pin.equals(password)) {
            throw Api.error(Api.REFUSED, "Wrong user name or PIN");
        }
        if (!c.active) {
            throw Api.error(Api.REFUSED, "User " + c.userName + " is blocked");
        }
        State.Session s = req.state().login(c, t);
        return Api.ok("token", s.token);
    }

    /** {userToken, terminalSecurityCode, language} → envelope; the token is dropped. */
    static JsonObject logout(Request req) {
        String token = req.token();
        if (!req.state().logout(token)) {
            throw Api.error(Api.NOT_LOGGED_IN, "Not logged in");
        }
        return Api.ok();
    }

    /**
     * {userName, oldPassword, newPassword, methodName, groupName, terminalSecurityCode, language}
     * (no token) → envelope. The old PIN must match; the next login takes the new one.
     */
    static JsonObject changePassword(Request req) {
        String userName = Api.require(req.param("userName"), "User name");
        String oldPin = req.param("oldPassword");
        String newPin = req.param("newPassword");
        State.Cashier c = req.state().cashierByName(userName);
        if (c == null) {
            throw Api.error(Api.NOT_FOUND, "Unknown user " + userName);
        }
        if (oldPin == null || !c.pin.equals(oldPin)) {
            throw Api.error(Api.REFUSED, "The current PIN is wrong");
        }
        if (newPin == null || newPin.length() < 4 || !newPin.matches("[0-9]+")) {
            throw Api.error(Api.BAD_REQUEST, "The new PIN must be at least 4 digits");
        }
        if (newPin.equals(oldPin)) {
            throw Api.error(Api.BAD_REQUEST, "The new PIN must differ from the current one");
        }
        c.pin = newPin;
        return Api.ok();
    }

    /**
     * GET ?UserToken=&FilterToken= → {users:[{data:{id, userName, balance, creditLimit,
     * isCreditMode, currency{name}, commission}}], userInfo{orderCount}} for the token's cashier.
     * The app also searches this reply deep for "userId"/"id", "commission" and "balance"
     * (LastTicketFragment, CommissionFragment), so the cashier's id is the only id in it.
     */
    static JsonObject users(Request req) {
        State.Cashier c = req.requireCashier();
        JsonObject data = Json.obj(
                "id", String.valueOf(c.id),
                "userName", c.userName,
                "firstName", c.firstName,
                "lastName", c.lastName,
                "balance", Json.num(c.balance),
                "creditLimit", Json.num(c.creditLimit),
                "isCreditMode", c.creditMode,
                "currency", Json.obj("name", c.currency),
                "commission", Json.num(c.commission));
        return Api.ok(
                "users", Json.arr(Json.obj("data", data)),
                "userInfo", Json.obj("orderCount", c.orderCount));
    }
}
