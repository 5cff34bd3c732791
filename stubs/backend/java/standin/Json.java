/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * JSON helpers shared by every route module: building objects (whole numbers are written without
 * ".0", because the app types many fields int/Integer/Long) and reading fields by name ignoring case.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.Map;

public final class Json {

    /** Writes replies; null members of a JsonObject are left out (Gson default). */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /**
     * An object from key/value pairs: obj("id", 5, "name", "x"). A null value leaves the key out.
     * Values go through {@link #of(Object)}.
     */
    public static JsonObject obj(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("obj() needs key/value pairs");
        }
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value != null) {
                o.add(String.valueOf(keysAndValues[i]), of(value));
            }
        }
        return o;
    }

    /** An array of values, each through {@link #of(Object)}. */
    public static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            a.add(of(item));
        }
        return a;
    }

    /** An array of the given collection's values. */
    public static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            a.add(of(item));
        }
        return a;
    }

    /**
     * Any plain value as JSON: JsonElement as is, String, Boolean, Character, enum (its name),
     * LocalDateTime (see {@link #time}), Iterable (an array), Number (a Double/Float through
     * {@link #num(double)}, so 12.0 is written as 12).
     */
    public static JsonElement of(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof String) {
            return new JsonPrimitive((String) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Character) {
            return new JsonPrimitive(String.valueOf(v));
        }
        if (v instanceof Double || v instanceof Float) {
            return num(((Number) v).doubleValue());
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Enum) {
            return new JsonPrimitive(((Enum<?>) v).name());
        }
        if (v instanceof LocalDateTime) {
            return new JsonPrimitive(time((LocalDateTime) v));
        }
        if (v instanceof Iterable) {
            return arr((Iterable<?>) v);
        }
        return GSON.toJsonTree(v);
    }

    /**
     * A money/number value rounded to 2 decimals; a whole value is written as a whole number
     * (12, not 12.0), so it also fits fields the app types int/Integer/Long.
     */
    public static JsonPrimitive num(double v) {
        double r = round2(v);
        if (r == Math.rint(r) && Math.abs(r) < 1e15) {
            return new JsonPrimitive((long) r);
        }
        return new JsonPrimitive(BigDecimal.valueOf(r).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros());
    }

    /** Rounds to 2 decimals (half up). */
    public static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Local time without zone, "yyyy-MM-dd'T'HH:mm:ss" (what the app sends in date filters). */
    public static String time(LocalDateTime t) {
        return t == null ? null : State.TIME_FORMAT.format(t.withNano(0));
    }

    // -- reading ------------------------------------------------------------------------------

    /** The member of that name, exact first, then ignoring case; null when absent or JSON null. */
    public static JsonElement get(JsonObject o, String key) {
        if (o == null || key == null) {
            return null;
        }
        JsonElement e = o.get(key);
        if (e == null) {
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(key)) {
                    e = entry.getValue();
                    break;
                }
            }
        }
        return e == null || e.isJsonNull() ? null : e;
    }

    /** First of the keys present with a primitive value, as text; null when none. */
    public static String str(JsonObject o, String... keys) {
        for (String key : keys) {
            JsonElement e = get(o, key);
            if (e != null && e.isJsonPrimitive()) {
                return e.getAsString();
            }
        }
        return null;
    }

    /** First of the keys present as a number (or numeric text); null when none or not numeric. */
    public static Double dbl(JsonObject o, String... keys) {
        return number(str(o, keys));
    }

    /** Text as a number; null when null or not numeric. */
    public static Double number(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** First of the keys as a whole number; null when none, not numeric or not whole. */
    public static Long lng(JsonObject o, String... keys) {
        Double d = dbl(o, keys);
        if (d == null || d != Math.rint(d)) {
            return null;
        }
        return d.longValue();
    }

    /** First of the keys as a boolean (true/false or "true"/"false"); null when none. */
    public static Boolean bool(JsonObject o, String... keys) {
        String s = str(o, keys);
        return s == null ? null : Boolean.valueOf(s.trim());
    }

    /** The member as an object (ignoring key case); null when absent or not an object. */
    public static JsonObject objAt(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The member as an array (ignoring key case); null when absent or not an array. */
    public static JsonArray arrAt(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }
}
