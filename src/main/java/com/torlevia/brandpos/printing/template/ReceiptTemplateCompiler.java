package com.torlevia.brandpos.printing.template;

import com.torlevia.brandpos.printing.domain.PrintCommand;
import com.torlevia.brandpos.printing.domain.Receipt;
import com.torlevia.brandpos.printing.domain.ReceiptData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Compiles a {@link ReceiptTemplate} plus receipt data (or an already
 * extracted key/value map) into a ready printable {@link Receipt}.
 *
 * <p>Template regions are emitted in order and the variable detail block is
 * injected <em>between</em> the header and footer regions:</p>
 * <pre>
 *   header + footer present:  HEADER  ->  DETAIL  ->  FOOTER
 *   content-only:             CONTENT ->  DETAIL
 * </pre>
 * The detail block is the {@link ReceiptData} {@link PrintCommand} stream.
 *
 * <p>Values are substituted from the data map. Custom literals, dividers and
 * images are resolved/emitted from the template itself.</p>
 */
public final class ReceiptTemplateCompiler {

    /** Compile against a full {@link ReceiptData}, injecting its detail block. */
    public Receipt compile(ReceiptTemplate template, ReceiptData data) {
        // With no data, only template literals, custom text and images print; value-keyed items
        // have nothing to substitute, and there are no detail rows.
        if (data == null) {
            return compile(template, Collections.<String, String>emptyMap(), null);
        }
        return compile(template, data.getValues(), data.getDetailCommands());
    }

    /**
     * Compile from an explicit value map and an optional detail block. A
     * {@code null} value map substitutes nothing; a {@code null} detail block
     * contributes no rows.
     */
    public Receipt compile(
            ReceiptTemplate template, Map<String, String> data, List<PrintCommand> detail) {
        Map<String, String> values = data != null ? data : Collections.<String, String>emptyMap();
        List<PrintCommand> commands = new ArrayList<PrintCommand>();

        // Header/footer mode wins whenever either region has an item, so any content items in the
        // same template are dropped.
        if (template != null && template.hasHeaderFooter()) {
            emitAll(commands, template.getHeader(), values);
            appendDetails(commands, detail);
            emitAll(commands, template.getFooter(), values);
        } else if (template != null) {
            emitAll(commands, template.getContent(), values);
            appendDetails(commands, detail);
        }

        // Trailing feed after the last row.
        commands.add(PrintCommand.feed(3));
        // A null template still yields a receipt, holding only the trailing feed.
        return new Receipt(commands);
    }

    private void appendDetails(List<PrintCommand> commands, List<PrintCommand> detail) {
        if (detail != null && !detail.isEmpty()) {
            commands.addAll(detail);
        }
    }

    private void emitAll(List<PrintCommand> commands,
                         List<ReceiptTemplateItem> items,
                         Map<String, String> data) {
        if (items == null) {
            return;
        }
        // Locale is read once per region from the same value map; when it is absent, literal()
        // returns the English value.
        String locale = data.get(TemplateKeys.LOCALE);
        for (int index = 0; index < items.size(); index++) {
            emit(commands, items.get(index), data, locale);
        }
    }

    private void emit(List<PrintCommand> commands,
                      ReceiptTemplateItem item,
                      Map<String, String> data,
                      String locale) {
        if (item == null) {
            return;
        }
        // Checked before the type, so a DIVIDER key prints a divider whatever its type. Value "2"
        // passes true, and any other value, including empty, passes false.
        if (item.isDivider()) {
            commands.add(PrintCommand.divider("2".equals(item.getValue())));
            return;
        }

        // Types match ignoring case. TEXT and DATA render the same way, and unknown or empty types
        // emit nothing.
        String type = item.getType();
        if (equalsIgnore(type, TemplateKeys.TYPE_IMAGE)) {
            emitImage(commands, item, data);
        } else if (equalsIgnore(type, TemplateKeys.TYPE_TEXT_MULTILINE)) {
            emitMultiline(commands, item, data, locale);
        } else if (equalsIgnore(type, TemplateKeys.TYPE_NAME_VALUE)) {
            emitNameValue(commands, item, data);
        } else if (equalsIgnore(type, TemplateKeys.TYPE_TEXT)
                || equalsIgnore(type, TemplateKeys.TYPE_DATA)) {
            emitText(commands, item, data, locale);
        }
    }

    private void emitImage(List<PrintCommand> commands,
                           ReceiptTemplateItem item,
                           Map<String, String> data) {
        // Only reached for IMAGE-typed items. The barcode comes from the value map under BARCODE,
        // not from the template value, and a blank value drops the item.
        if (item.isBarcode()) {
            String code = lookup(data, TemplateKeys.KEY_BARCODE);
            if (isBlank(code)) {
                return;
            }
            commands.add(PrintCommand.barcode(code, item.toCommandAlign()));
            return;
        }
        // Non-barcode images use the template value as the asset name; a blank name emits nothing.
        String asset = item.getValue();
        if (!isBlank(asset)) {
            commands.add(PrintCommand.image(asset, item.toCommandAlign()));
        }
    }

    private void emitMultiline(List<PrintCommand> commands,
                               ReceiptTemplateItem item,
                               Map<String, String> data,
                               String locale) {
        String text = resolveText(item, data, locale);
        if (isBlank(text)) {
            return;
        }
        // Splits on LF or CRLF. Blank lines inside the text stay as empty rows, but trailing ones
        // are dropped by String.split. One feed follows the whole block.
        String[] lines = text.split("\\r?\\n");
        TemplateTextStyle style = item.getValueStyle();
        for (int line = 0; line < lines.length; line++) {
            commands.add(PrintCommand.text(
                    lines[line],
                    item.toCommandAlign(),
                    style.toCommandSize(),
                    style.isBold()));
        }
        commands.add(PrintCommand.feed(1));
    }

    private void emitText(List<PrintCommand> commands,
                          ReceiptTemplateItem item,
                          Map<String, String> data,
                          String locale) {
        String text = resolveText(item, data, locale);
        if (isBlank(text)) {
            return;
        }
        TemplateTextStyle style = item.getValueStyle();
        commands.add(PrintCommand.text(
                text, item.toCommandAlign(), style.toCommandSize(), style.isBold()));
    }

    private void emitNameValue(List<PrintCommand> commands,
                               ReceiptTemplateItem item,
                               Map<String, String> data) {
        // Name-value items never fall back to a template literal, so a missing or blank value
        // drops the whole row, label included.
        String value = lookup(data, item.getKey());
        if (isBlank(value)) {
            return;
        }
        // The label is looked up as key plus ".name", e.g. STAKE -> STAKE.name. When it is blank,
        // the raw key is printed.
        String label = lookup(data, item.getKey() + TemplateKeys.LABEL_SUFFIX);
        if (isBlank(label)) {
            label = item.getKey();
        }
        // Stacked layout prints two rows, each with its own style. The inline row passes no
        // alignment, takes its size from the value style, and is bold if either style is bold.
        if (item.isTopBottom()) {
            commands.add(PrintCommand.text(
                    label,
                    item.toCommandAlign(),
                    item.getNameStyle().toCommandSize(),
                    item.getNameStyle().isBold()));
            commands.add(PrintCommand.text(
                    value,
                    item.toCommandAlign(),
                    item.getValueStyle().toCommandSize(),
                    item.getValueStyle().isBold()));
        } else {
            commands.add(PrintCommand.nameValue(
                    label,
                    value,
                    item.getValueStyle().toCommandSize(),
                    item.getNameStyle().isBold() || item.getValueStyle().isBold()));
        }
    }

    /**
     * Resolves a text item's content. Custom items always use their template
     * literal; other items first look up the value map under their key and fall
     * back to the template literal when absent.
     */
    private String resolveText(ReceiptTemplateItem item, Map<String, String> data, String locale) {
        // Custom items ignore the value map even if it holds a CUSTOM entry.
        if (item.isCustom()) {
            return item.literal(locale);
        }
        String provided = lookup(data, item.getKey());
        // A whitespace-only value counts as absent, so the template literal prints instead.
        if (!isBlank(provided)) {
            return provided;
        }
        return item.literal(locale);
    }

    /**
     * Returns "" rather than null, so callers only need isBlank.
     */
    private static String lookup(Map<String, String> data, String key) {
        if (data == null || key == null) {
            return "";
        }
        String value = data.get(key);
        return value != null ? value : "";
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    private static boolean equalsIgnore(String stored, String expected) {
        return stored != null && stored.equalsIgnoreCase(expected);
    }
}
