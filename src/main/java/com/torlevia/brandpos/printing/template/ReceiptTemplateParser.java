/*
 * Turns a template JSON object into a ReceiptTemplate. The header, footer and content arrays are
 * each read into a mutable list of items, sorted in place by verticalPosition, and passed to the
 * ReceiptTemplate constructor, which copies them. A blank or non-object body raises
 * IllegalArgumentException, and the loader's tryParse treats any RuntimeException from an override
 * body as no template.
 */
package com.torlevia.brandpos.printing.template;

import com.torlevia.brandpos.util.Jsons;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Parses a template JSON body into a {@link ReceiptTemplate}, with each region
 * sorted by vertical position.
 */
public final class ReceiptTemplateParser {

    /**
     * Parses the template body.
     *
     * @throws IllegalArgumentException when the body is blank or is not a JSON
     *     object at all.
     */
    public ReceiptTemplate parse(String json) {
        if (json == null || json.trim().length() == 0) {
            throw new IllegalArgumentException("Template JSON is empty");
        }
        // Gson throws its own runtime exception for malformed text before the object check is
        // reached; an array or a bare value parses and is rejected just below.
        JsonElement root = new JsonParser().parse(json);
        if (root == null || !root.isJsonObject()) {
            throw new IllegalArgumentException("Template JSON must be an object");
        }
        JsonObject object = root.getAsJsonObject();

        List<ReceiptTemplateItem> header = parseArray(object, "header");
        List<ReceiptTemplateItem> footer = parseArray(object, "footer");
        List<ReceiptTemplateItem> content = parseArray(object, "content");

        sortByVerticalPosition(header);
        sortByVerticalPosition(footer);
        sortByVerticalPosition(content);

        return new ReceiptTemplate(header, footer, content);
    }

    private List<ReceiptTemplateItem> parseArray(JsonObject root, String name) {
        // A missing region or an explicit JSON null yields an empty list. The list must stay
        // mutable because sortByVerticalPosition sorts it in place.
        if (root == null || !root.has(name) || root.get(name).isJsonNull()) {
            return new ArrayList<ReceiptTemplateItem>();
        }
        JsonArray array = Jsons.array(root.get(name));
        List<ReceiptTemplateItem> items = new ArrayList<ReceiptTemplateItem>();
        for (JsonElement element : array) {
            // Entries that are not objects, such as strings or numbers, are skipped, so they
            // neither add items nor shift the order of the others.
            if (element == null || !element.isJsonObject()) {
                continue;
            }
            items.add(parseItem(element.getAsJsonObject()));
        }
        return items;
    }

    private ReceiptTemplateItem parseItem(JsonObject item) {
        JsonObject styleOption = Jsons.obj(item, "styleOption");
        return new ReceiptTemplateItem(
                Jsons.str(item, "key"),
                Jsons.str(item, "type"),
                Jsons.str(item, "value"),
                Jsons.str(item, "value_fr"),
                Jsons.asInt(item, "verticalPosition"),
                Jsons.str(item, "horizontalAlignment"),
                parseStyle(Jsons.obj(styleOption, "nameStyle")),
                parseStyle(Jsons.obj(styleOption, "valueStyle")));
    }

    private TemplateTextStyle parseStyle(JsonObject style) {
        String size = Jsons.str(style, "textSize");
        boolean bold = false;
        // A missing or JSON-null isBold stays false. A value getAsBoolean cannot read, such as an
        // object, also becomes false rather than failing the whole template.
        if (style.has("isBold") && !style.get("isBold").isJsonNull()) {
            try {
                bold = style.get("isBold").getAsBoolean();
            } catch (RuntimeException ignored) {
                bold = false;
            }
        }
        return new TemplateTextStyle(size, bold);
    }

    private void sortByVerticalPosition(List<ReceiptTemplateItem> items) {
        // Collections.sort is stable, so items that share a position keep their JSON order:
        // positions 3, 1, 3 become 1, 3, 3, with the two 3s in their original order.
        Collections.sort(
                items,
                new Comparator<ReceiptTemplateItem>() {
                    @Override
                    public int compare(ReceiptTemplateItem first, ReceiptTemplateItem second) {
                        return Integer.compare(
                                first.getVerticalPosition(), second.getVerticalPosition());
                    }
                });
    }
}
