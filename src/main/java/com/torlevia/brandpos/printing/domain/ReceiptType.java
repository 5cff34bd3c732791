/*
 * Kinds of receipt, each bound to the name of its JSON template asset.
 */
package com.torlevia.brandpos.printing.domain;

public enum ReceiptType {
    SPORTS("invoice_print_tmpl.json"),
    JACKPOT("pool_print_tmpl.json"),
    LOTTO("lotto_print_tmpl.json"),
    INSTANT_WIN("instant_win_print_tmpl.json"),
    DEPOSIT("deposit_print_tmpl.json"),
    WITHDRAW("withdraw_print_tmpl.json"),
    VOUCHER("voucher_print_tmpl.json"),
    PREPAID("prepaid_print_tmpl.json"),
    PAYOUT("payout_print_tmpl.json"),
    CASHOUT("cashout_print_tmpl.json"),
    LOTTO_5_90("lotto_5_90_print_tmpl.json");

    private final String templateAsset;
    ReceiptType(String templateAsset) { this.templateAsset = templateAsset; }

    public String getTemplateAsset() { return templateAsset; }
}
