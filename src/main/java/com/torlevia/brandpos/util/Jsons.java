package com.torlevia.brandpos.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Lenient readers for loosely typed JSON payloads. They never return null:
 * a missing, null or wrongly typed value reads as an empty array/object,
 * "" or 0.
 */
public final class Jsons {

    private Jsons() {
    }

    /** The value as an array; an empty array when it is null or not an array. */
    public static JsonArray array(JsonElement value) {
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    /** The value as an object; an empty object when it is null or not an object. */
    public static JsonObject object(JsonElement value) {
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    /** The named member as an object; an empty object when it is missing or not an object. */
    public static JsonObject obj(JsonObject value, String name) {
        return object(value.get(name));
    }

    /**
     * The named member as text; "" when it is missing, null or not a primitive. Numbers and
     * booleans come back as their text.
     */
    public static String str(JsonObject value, String name) {
        JsonElement element = value.get(name);
        return element == null || element.isJsonNull() || !element.isJsonPrimitive()
                ? ""
                : element.getAsString();
    }

    /** The named member as an int; number strings are parsed, anything unreadable is 0. */
    public static int asInt(JsonObject value, String name) {
        try {
            return value.get(name).getAsInt();
        } catch (RuntimeException ignored) {
            return 0;
        }
    }

    /** The named member as a long; number strings are parsed, anything unreadable is 0. */
    public static long asLong(JsonObject value, String name) {
        try {
            return value.get(name).getAsLong();
        } catch (RuntimeException ignored) {
            return 0L;
        }
    }

    /** The named member as a double; number strings are parsed, anything unreadable is 0. */
    public static double asDouble(JsonObject value, String name) {
        try {
            return value.get(name).getAsDouble();
        } catch (RuntimeException ignored) {
            return 0;
        }
    }

    /**
     * The user's "userName", or else "firstName lastName" (trimmed, so "" when both are
     * missing).
     */
    public static String userName(JsonObject user) {
        String userName = str(user, "userName");
        if (!userName.isEmpty()) {
            return userName;
        }
        return (str(user, "firstName") + " " + str(user, "lastName")).trim();
    }
}
