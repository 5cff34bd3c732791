/*
 * Finds a string value for the first matching key in a Gson tree. first checks the given aliases
 * on the top object in order, then recurses into a fixed list of wrapper keys. firstDeep walks
 * every object and array and matches keys case-insensitively. Both return an empty string when
 * nothing matches, so an empty primitive value looks the same as a missing key.
 */
package com.torlevia.brandpos.printing.domain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Recursive field lookup that also looks inside common wrapper objects. */
public final class JsonValue {
    private JsonValue() { }

    /**
     * Direct aliases outrank nesting: {"id":"1","ticket":{"id":"2"}} gives "1". A match whose
     * value is an object or array is skipped, and an array root returns "".
     */
    public static String first(JsonElement root, String... aliases) {
        if (root == null || root.isJsonNull()) return "";
        if (root.isJsonObject()) {
            JsonObject object = root.getAsJsonObject();
            for (String alias : aliases) {
                JsonElement candidate = object.get(alias);
                if (candidate != null && !candidate.isJsonNull() && candidate.isJsonPrimitive())
                    return candidate.getAsString();
            }
            // Wrappers are tried in this order, and the first one with a non-empty result wins.
            for (String wrapper : new String[]{"ticket", "order", "data", "result",
                    "fastGameTicket"}) {
                String nested = first(object.get(wrapper), aliases);
                if (!nested.isEmpty()) return nested;
            }
        }
        return "";
    }

    /** Like {@link #first} but searches all nested objects and arrays, ignoring key case. */
    public static String firstDeep(JsonElement root, String... aliases) {
        // Alias order outranks depth: the whole tree is searched for the first alias before the
        // second alias is tried.
        for (String alias : aliases) {
            String value = findKeyDeep(root, alias);
            if (!value.isEmpty()) return value;
        }
        return "";
    }

    /**
     * Each object checks its own keys before descending into children in entry order, so a deep
     * match under an earlier child beats a shallow match in a later sibling object.
     */
    private static String findKeyDeep(JsonElement root, String name) {
        if (root == null || root.isJsonNull()) return "";
        if (root.isJsonArray()) {
            for (JsonElement el : root.getAsJsonArray()) {
                String v = findKeyDeep(el, name);
                if (!v.isEmpty()) return v;
            }
        } else if (root.isJsonObject()) {
            JsonObject obj = root.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    JsonElement child = e.getValue();
                    if (child.isJsonPrimitive()) return child.getAsString();
                }
            }
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                String v = findKeyDeep(e.getValue(), name);
                if (!v.isEmpty()) return v;
            }
        }
        return "";
    }
}
