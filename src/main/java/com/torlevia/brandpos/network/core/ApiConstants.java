package com.torlevia.brandpos.network.core;

/**
 * Fixed bits of the back-end integration: the per-API URL path prefixes
 * and the shared header names that {@link CommonHeadersInterceptor} sends
 * with every request.
 */
public final class ApiConstants {

    /** Terminal registration & account API. */
    public static final String TERMINAL = "services/epapi/";

    /** Retail API. */
    public static final String RETAIL = "services/retail/";

    /** Voucher API. */
    public static final String VOUCHER = "mservices/payment/voucher/api/voucher/";

    /** Lotto API. */
    public static final String LOTTO = "services/lottoapi/api/Dynamic/Execute/Lotto/";

    /** Events API. */
    public static final String EVENT = "services/evapi/";

    // -- Shared header names

    public static final String HEADER_BRAND_ID = "brandId";
    public static final String HEADER_CHANNEL_KEY = "channelKey";
    public static final String HEADER_CHANNEL_ID = "ChannelId";
    /**
     * CommonHeadersInterceptor sends this name only off lotto paths; URLs containing /lottoapi/
     * get "Token" instead.
     */
    public static final String HEADER_TOKEN = "token";
    public static final String HEADER_LANGUAGE = "language";

    /** Terminal's security code. */
    public static final String HEADER_TERMINAL = "terminal";

    /**
     * Constants only; no instances.
     */
    private ApiConstants() {
    }
}
