/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * The reply envelope the app reads (network/core/ApiEnvelope): success
 * {"isSuccessfull":true,...} and failure
 * {"isSuccessfull":false,"result":{"errorCode":N,"errorDescription":"text"}}, plus the error codes
 * used by the stand-in.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class Api {

    /** Terminal unknown: ActivationActivity opens the activation form (ApiErrorCodes). */
    public static final int TERMINAL_UNKNOWN = 300;
    /** Known terminal, not registered yet. */
    public static final int TERMINAL_NOT_REGISTERED = 301;
    /** Known terminal, switched off. */
    public static final int TERMINAL_INACTIVE = 302;
    /** Missing field or bad value in the request. */
    public static final int BAD_REQUEST = 400;
    /** No valid user token. */
    public static final int NOT_LOGGED_IN = 401;
    /** Something the rules forbid (wrong PIN, blocked account, too little money ...). */
    public static final int REFUSED = 403;
    /** The thing asked for does not exist. */
    public static final int NOT_FOUND = 404;
    /** Bug in the stand-in itself (an exception other than ApiFailure). */
    public static final int STAND_IN_ERROR = 500;
    /** Events update: timestamp too old, reload everything (EventsRepository). */
    public static final int RELOAD_ALL = 505;

    private Api() {
    }

    /** {"isSuccessfull":true}. */
    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccessfull", true);
        return o;
    }

    /** {"isSuccessfull":true, k1:v1, ...}; values as in {@link Json#obj}. */
    public static JsonObject ok(Object... keysAndValues) {
        return ok(Json.obj(keysAndValues));
    }

    /** {"isSuccessfull":true} plus every member of fields. */
    public static JsonObject ok(JsonObject fields) {
        JsonObject o = ok();
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    /** {"isSuccessfull":false,"result":{"errorCode":code,"errorDescription":text}}. */
    public static JsonObject fail(int code, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccessfull", false);
        o.add("result", Json.obj("errorCode", code, "errorDescription", text));
        return o;
    }

    /** Throw-able failure, for `throw Api.error(403, "...")`. */
    public static ApiFailure error(int code, String text) {
        return new ApiFailure(code, text);
    }

    /** A present, non-empty text field, or ApiFailure(400, "<name> is required"). */
    public static String require(String value, String name) {
        if (value == null || value.trim().isEmpty()) {
            throw new ApiFailure(BAD_REQUEST, name + " is required");
        }
        return value.trim();
    }
}
