/*
 * Token strings shared by the parser, the items, the compiler and the template JSON. Item-key
 * tests (CUSTOM, DIVIDER, BARCODE) and the alignment, type and size tokens are compared ignoring
 * case. Value-map lookups by item key, by key plus ".name", and by "_locale" are exact map gets,
 * so whoever builds the map must use these strings with the same case.
 */
package com.torlevia.brandpos.printing.template;

/**
 * Literal keys and token values shared by the receipt compiler and the
 * template assets, so call sites agree on the exact tokens.
 *
 * <p>Pure constants — no behaviour, no framework imports.</p>
 */
public final class TemplateKeys {

    private TemplateKeys() {
        // not instantiable
    }

    // -- Item keys -------------------------------------------------------------

    /** Data map locale hint ({@code fr} / {@code en}); drives French literals. */
    public static final String LOCALE = "_locale";

    /** Suffix used to look up a human label, e.g. key {@code STAKE} -> {@code STAKE.name}. */
    public static final String LABEL_SUFFIX = ".name";

    /**
     * CUSTOM items print their template literal even when the map holds an entry under that key.
     * DIVIDER items are caught before any type check, and a value of "2" selects the true variant
     * of PrintCommand.divider. IMAGE items keyed BARCODE print the map entry stored under
     * "BARCODE" and print nothing when it is blank.
     */
    public static final String KEY_CUSTOM = "CUSTOM";         // literal, use template text
    public static final String KEY_DIVIDER = "DIVIDER";
    public static final String KEY_BARCODE = "BARCODE";       // barcode printed from the mapped value

    /**
     * A data key is read from the map entry of the same name; for example, a NAME-VALUE item keyed
     * "SERIAL-NO" takes its label from "SERIAL-NO.name". A blank entry makes NAME-VALUE items
     * print nothing, while text items fall back to their literal.
     */
    public static final String KEY_SERIAL_NO = "SERIAL-NO";
    public static final String KEY_DATE = "DATE";
    public static final String KEY_TIME = "TIME";
    public static final String KEY_TERMINAL = "TERMINAL";
    public static final String KEY_GAME_NAME = "GAME-NAME";
    public static final String KEY_GAME_NUMBER = "GAME-NUMBER";
    public static final String KEY_DRAW_ID = "DRAW-ID";
    public static final String KEY_DRAW_TIME = "DRAW-TIME";
    public static final String KEY_TOT_STAKE = "TOT-STAKE";
    public static final String KEY_TOTAL_BONUS = "TOTAL-BONUS";
    public static final String KEY_NEXT_BET_BONUS = "NEXT-BET-BONUS";
    public static final String KEY_POSSIBLE_WINS = "POSSIBLE-WINS";
    public static final String KEY_FINAL_CODE = "FINAL-CODE";
    public static final String KEY_CASHIER = "CASHIER";
    public static final String KEY_VALID = "VALID";
    public static final String KEY_CODE = "CODE";
    public static final String KEY_AMOUNT = "AMOUNT";
    public static final String KEY_ODDS = "ODDS";
    public static final String KEY_BALANCE = "BALANCE";
    public static final String KEY_STAKE = "STAKE";
    public static final String KEY_STAKE_PER_LINE = "STAKE-PER-LINE";
    public static final String KEY_MAX_PAYOUT = "MAX-PAYOUT";
    public static final String KEY_PAYOUT = "PAYOUT";
    public static final String KEY_WINNING_TAX = "WINNING-TAX";
    public static final String KEY_LINES = "LINES";
    public static final String KEY_JACKPOT = "JACKPOT";
    public static final String KEY_SUPER_JACKPOT = "SUPER-JACKPOT";
    public static final String KEY_TAX = "TAX";
    public static final String KEY_FOOTER = "FOOTER";

    // -- Header keys ----------------------------------------------------------

    public static final String KEY_HEADER = "HEADER";
    public static final String KEY_BRANCH = "BRANCH";
    public static final String KEY_CASHOUT = "CASHOUT";
    public static final String KEY_CUSTOMER = "CUSTOMER";
    public static final String KEY_ID = "ID";
    public static final String KEY_ORDER_ID = "ORDER-ID";

    // -- Draw keys ------------------------------------------------------------
    public static final String KEY_CHARGE_AMOUNT = "CHARGE-AMOUNT";
    public static final String KEY_START_DRAWS = "START-DRAWS";
    public static final String KEY_END_DRAWS = "END-DRAWS";
    public static final String KEY_DRAWS = "DRAWS";

    // -- Detail keys ----------------------------------------------------------

    public static final String KEY_ONLINE_URL = "ONLINE-URL";
    public static final String KEY_SELECTIONS = "SELECTIONS";
    public static final String KEY_TYPE = "TYPE";
    public static final String KEY_REPRINT = "REPRINT";
    public static final String KEY_EXPIRE_DATE = "EXPIRE-DATE";
    public static final String KEY_GAME_TIME = "GAME-TIME";

    // -- Alignment values (match the JSON tokens exactly) ---------------------

    public static final String ALIGN_START = "START";
    /**
     * Center and end tokens, with their TOP-BOTTOM variants, map to Align.CENTER and Align.END;
     * every other token, including SPACE-BETWEEN, maps to Align.START.
     */
    public static final String ALIGN_CENTER = "CENTER";
    public static final String ALIGN_END = "END";
    public static final String ALIGN_SPACE_BETWEEN = "SPACE-BETWEEN";
    /**
     * Any TOP-BOTTOM token makes a NAME-VALUE item print the label and value as two text lines,
     * styled by nameStyle and valueStyle. Other tokens give one nameValue command, sized by
     * valueStyle and bold if either style is bold.
     */
    public static final String ALIGN_TOP_BOTTOM_START = "TOP-BOTTOM-START";
    public static final String ALIGN_TOP_BOTTOM_CENTER = "TOP-BOTTOM-CENTER";
    public static final String ALIGN_TOP_BOTTOM_END = "TOP-BOTTOM-END";

    // -- Item types -------------------------------------------------------------

    public static final String TYPE_TEXT = "TEXT";
    /**
     * TEXT-MULTILINE splits its text on \n or \r\n into one text command per line, then adds a
     * one-line feed. TEXT and DATA each emit a single line, and IMAGE prints a barcode or the
     * asset named by the item value. Any other type emits nothing.
     */
    public static final String TYPE_TEXT_MULTILINE = "TEXT-MULTILINE";
    public static final String TYPE_NAME_VALUE = "NAME-VALUE";
    public static final String TYPE_IMAGE = "IMAGE";
    public static final String TYPE_DATA = "DATA";

    // -- Text sizes -----------------------------------------------------------

    public static final String SIZE_SMALL = "SMALL";
    /**
     * A missing size becomes MEDIUM, and so does an unrecognized one at conversion. XLARGE also
     * accepts EXTRA_LARGE and EXTRA-LARGE.
     */
    public static final String SIZE_MEDIUM = "MEDIUM";
    public static final String SIZE_LARGE = "LARGE";
    public static final String SIZE_XLARGE = "XLARGE";
}
