/*
 * Immutable description of one receipt step, built through a static factory for each Type. The
 * constructor requires a type and defaults a missing alignment to START and a missing size to
 * MEDIUM, so backends can read both without null checks. Fields a type does not use stay null or
 * 0.
 */
package com.torlevia.brandpos.printing.domain;

import java.util.Objects;

/** Backend-independent receipt command. */
public final class PrintCommand {
    public enum Type { TEXT, NAME_VALUE, IMAGE, BARCODE, DIVIDER, FEED }
    public enum Align { START, CENTER, END }
    public enum Size { SMALL, MEDIUM, LARGE, EXTRA_LARGE }

    private final Type type;
    private final String name;
    private final String value;
    private final Align align;
    private final Size size;
    private final boolean bold;
    /**
     * Holds the divider thickness (1 or 2) or the feed line count (at least 1), and 0 for every
     * other factory.
     */
    private final int amount;

    public PrintCommand(Type type, String name, String value, Align align, Size size,
                        boolean bold, int amount) {
        // A null type throws NullPointerException.
        this.type = Objects.requireNonNull(type);
        this.name = name;
        this.value = value;
        this.align = align == null ? Align.START : align;
        this.size = size == null ? Size.MEDIUM : size;
        this.bold = bold;
        this.amount = amount;
    }

    public static PrintCommand text(String value, Align align, Size size, boolean bold) {
        return new PrintCommand(Type.TEXT, null, value, align, size, bold, 0);
    }

    public static PrintCommand nameValue(String name, String value, Size size, boolean bold) {
        // Always START-aligned; the name and value are combined into text by the backend's support
        // code.
        return new PrintCommand(Type.NAME_VALUE, name, value, Align.START, size, bold, 0);
    }

    public static PrintCommand image(String assetName, Align align) {
        return new PrintCommand(Type.IMAGE, null, assetName, align, Size.MEDIUM, false, 0);
    }

    public static PrintCommand barcode(String value, Align align) {
        return new PrintCommand(Type.BARCODE, null, value, align, Size.MEDIUM, false, 0);
    }

    public static PrintCommand divider(boolean thick) {
        // thick gives amount 2, otherwise 1; dividers are always centered.
        return new PrintCommand(Type.DIVIDER, null, null, Align.CENTER, Size.MEDIUM,
                false, thick ? 2 : 1);
    }

    public static PrintCommand feed(int lines) {
        return new PrintCommand(Type.FEED, null, null, Align.START, Size.MEDIUM,
                false, Math.max(1, lines));
    }

    public Type getType() { return type; }
    public String getName() { return name; }
    public String getValue() { return value; }
    public Align getAlign() { return align; }
    public Size getSize() { return size; }
    public boolean isBold() { return bold; }
    public int getAmount() { return amount; }
}
