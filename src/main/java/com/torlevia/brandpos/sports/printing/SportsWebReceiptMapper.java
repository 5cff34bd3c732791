/*
 * Turns the JSON that the sports web page sends into a ReceiptData with the same field keys and
 * line layout as the slip-based mapper. Absent or wrongly typed values are read through small
 * helpers that fall back to "", 0 or an empty object or array, so a partial payload still prints.
 * Only a runtime failure, such as text that is not JSON or a root that is not an object, makes map
 * return null, so callers must check for that.
 */
package com.torlevia.brandpos.sports.printing;

import com.torlevia.brandpos.printing.domain.PrintCommand;
import com.torlevia.brandpos.printing.domain.ReceiptData;
import com.torlevia.brandpos.printing.domain.ReceiptFields;
import com.torlevia.brandpos.printing.domain.ReceiptType;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SportsWebReceiptMapper {
    private SportsWebReceiptMapper() {}

    public static ReceiptData map(String json) {
        try {
            JsonObject root = new JsonParser().parse(json).getAsJsonObject();
            // A missing or non-object "order" becomes an empty object, so the number, barcode and
            // id below all read as "".
            JsonObject order = object(root.get("order"));
            String number = string(order, "orderNumber");
            String barcode = string(order, "barcode");
            double stake = number(root, "stake");
            double odds = number(root, "totalOdds");
            Map<String, String> values = ReceiptFields.base();
            values.put("ID", number);
            values.put("ORDER-NUMBER", number);
            values.put("BARCODE", barcode);
            values.put("STAKE", ReceiptFields.money(stake));
            values.put("ODDS", ReceiptFields.money(odds));
            // Payout is computed here as stake times totalOdds, for example 10 × 2.5 = 25. A
            // missing value reads as 0, which makes the payout 0.
            values.put("MAX-PAYOUT", ReceiptFields.money(stake * odds));
            List<PrintCommand> body = new ArrayList<>();
            JsonArray selections = array(root.get("selections"));
            for (JsonElement item : selections) {
                // Entries in "selections" that are not objects are skipped silently, so they
                // produce no lines.
                if (!item.isJsonObject()) continue;
                JsonObject s = item.getAsJsonObject();
                body.add(PrintCommand.text(string(s, "gameNumber") + " " + string(s, "home") + " - "
                        + string(s, "away"), PrintCommand.Align.START, PrintCommand.Size.SMALL, true));
                body.add(PrintCommand.nameValue(string(s, "betName") + " / " + string(s, "oddName"),
                        ReceiptFields.money(number(s, "price")), PrintCommand.Size.SMALL, false));
            }
            // string() reads any primitive as text, so a numeric id of 42 becomes "42". A missing
            // id falls back to the order number.
            String printId = string(order, "id");
            return new ReceiptData(ReceiptType.SPORTS, values, body, printId.isEmpty() ? number : printId, 1);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static JsonObject object(JsonElement value) {
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray array(JsonElement value) {
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    /**
     * An absent key, a JSON null, an object and an array all read as "". Numbers and booleans come
     * back as their text.
     */
    private static String string(JsonObject value, String name) {
        JsonElement element = value.get(name);
        return element == null || element.isJsonNull() || !element.isJsonPrimitive()
                ? ""
                : element.getAsString();
    }

    /**
     * An absent key throws a NullPointerException on the get call, and a non-numeric string throws
     * NumberFormatException; both yield 0. A numeric string such as "2.5" parses to 2.5.
     */
    private static double number(JsonObject value, String name) {
        try {
            return value.get(name).getAsDouble();
        } catch (RuntimeException ignored) {
            return 0;
        }
    }
}
