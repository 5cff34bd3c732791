/*
 * Collects on top of ApiEnvelope the many fields a reply may carry for printing, such as ids,
 * barcodes, times, amounts and ticket or order data. Each is kept as a raw JsonElement, so one
 * class fits replies whose field types differ: a value may arrive as a string, number, object or
 * array and callers inspect it before reading. Keys absent from a reply leave their field null, so
 * callers must check for null before calling isJsonPrimitive or getAsString.
 */
package com.torlevia.brandpos.network.model.response;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class PrintableResponse extends ApiEnvelope {

    /**
     * id, orderId and orderNumber are untyped, so both a number and a string deserialize without
     * failing.
     */
    @SerializedName("id")
    private JsonElement id;

    @SerializedName("orderId")
    private JsonElement orderId;

    @SerializedName("orderNumber")
    private JsonElement orderNumber;

    @SerializedName("barcode")
    private JsonElement barcode;

    /**
     * A separate key from barcode; a reply may fill either, both or neither.
     */
    @SerializedName("barcode2")
    private JsonElement barcode2;

    @SerializedName("creationTime")
    private JsonElement creationTime;

    @SerializedName("expiryDate")
    private JsonElement expiryDate;

    @SerializedName("expiryTime")
    private JsonElement expiryTime;

    /**
     * amount and value are separate keys and neither is parsed as a number here, so format and
     * precision are left to the reader.
     */
    @SerializedName("amount")
    private JsonElement amount;

    @SerializedName("value")
    private JsonElement value;

    @SerializedName("currency")
    private JsonElement currency;

    @SerializedName("code")
    private JsonElement code;

    @SerializedName("serialNo")
    private JsonElement serialNo;

    @SerializedName("gameName")
    private JsonElement gameName;

    @SerializedName("ticket")
    private JsonElement ticket;

    /**
     * orders, ticket, fastGameTicket, data and order may hold nested structures, returned as they
     * are so callers walk the JSON tree themselves.
     */
    @SerializedName("orders")
    private JsonElement orders;

    @SerializedName("fastGameTicket")
    private JsonElement fastGameTicket;

    @SerializedName("data")
    private JsonElement data;

    @SerializedName("order")
    private JsonElement order;

    public JsonElement getId() {
        return id;
    }

    public JsonElement getOrderId() {
        return orderId;
    }

    public JsonElement getOrderNumber() {
        return orderNumber;
    }

    public JsonElement getBarcode() {
        return barcode;
    }

    public JsonElement getBarcode2() {
        return barcode2;
    }

    public JsonElement getCreationTime() {
        return creationTime;
    }

    public JsonElement getExpiryDate() {
        return expiryDate;
    }

    public JsonElement getExpiryTime() {
        return expiryTime;
    }

    public JsonElement getAmount() {
        return amount;
    }

    public JsonElement getValue() {
        return value;
    }

    public JsonElement getCurrency() {
        return currency;
    }

    public JsonElement getCode() {
        return code;
    }

    public JsonElement getSerialNo() {
        return serialNo;
    }

    public JsonElement getGameName() {
        return gameName;
    }

    public JsonElement getTicket() {
        return ticket;
    }

    public JsonElement getOrders() {
        return orders;
    }

    public JsonElement getFastGameTicket() {
        return fastGameTicket;
    }

    public JsonElement getData() {
        return data;
    }

    public JsonElement getOrder() {
        return order;
    }
}
