/*
 * Gson maps one account-report entry into this class. Its fields are boxed so that missing JSON
 * keys stay null, and each getter turns null into 0, or into an empty string for the date, so
 * callers never unbox null.
 */
package com.torlevia.brandpos.reports.data.model;

import com.google.gson.annotations.SerializedName;

public class AccountReportDto {

    @SerializedName("reportDate")
    private String reportDate;

    @SerializedName("sales")
    private Integer sales;

    @SerializedName("countSales")
    private Integer countSales;

    /**
     * payout is the only fractional total; its getter returns double, while every other total is
     * an int.
     */
    @SerializedName("payout")
    private Double payout;

    @SerializedName("countPayout")
    private Integer countPayout;

    /**
     * The JSON key spells outStandingWin with a capital S, unlike the Java field name; a change to
     * the key must keep this annotation in step.
     */
    @SerializedName("outStandingWin")
    private Integer outstandingWin;

    @SerializedName("countOutStandingWin")
    private Integer countOutstandingWin;

    @SerializedName("withdraw")
    private Integer withdraw;

    @SerializedName("countWithdraw")
    private Integer countWithdraw;

    @SerializedName("deposit")
    private Integer deposit;

    @SerializedName("countDeposit")
    private Integer countDeposit;

    @SerializedName("netCash")
    private Integer netCash;

    @SerializedName("commission")
    private Integer commission;

    /**
     * Every getter falls back to a neutral value, so a report with absent fields still formats as
     * 0 rather than failing.
     */
    public String getReportDate() { return reportDate != null ? reportDate : ""; }
    public int getSales() { return sales != null ? sales : 0; }
    public int getCountSales() { return countSales != null ? countSales : 0; }
    public double getPayout() { return payout != null ? payout : 0; }
    public int getCountPayout() { return countPayout != null ? countPayout : 0; }
    public int getOutstandingWin() { return outstandingWin != null ? outstandingWin : 0; }
    public int getCountOutstandingWin() { return countOutstandingWin != null ? countOutstandingWin : 0; }
    public int getWithdraw() { return withdraw != null ? withdraw : 0; }
    public int getCountWithdraw() { return countWithdraw != null ? countWithdraw : 0; }
    public int getDeposit() { return deposit != null ? deposit : 0; }
    public int getCountDeposit() { return countDeposit != null ? countDeposit : 0; }
    public int getNetCash() { return netCash != null ? netCash : 0; }
    public int getCommission() { return commission != null ? commission : 0; }
}
