package com.torlevia.brandpos.network.core;

import com.torlevia.brandpos.BuildConfig;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stamps the shared headers onto every outgoing request, so no call site
 * has to set them manually.
 *
 * 1. Fixed values - brandId, channelKey and ChannelId are the same for
 *    every request; language comes from the device locale.
 * 2. Session values - the terminal security code and the user token are
 *    read from SessionManager and only sent when present.
 */
public class CommonHeadersInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        SessionManager session = SessionManager.getInstance();

        // header() replaces any value a call site set, so these fixed values always win.
        Request.Builder builder = original.newBuilder()
                .header(ApiConstants.HEADER_BRAND_ID, BuildConfig.BRAND_ID)
                .header(ApiConstants.HEADER_CHANNEL_KEY, BuildConfig.CHANNEL_KEY)
                .header(ApiConstants.HEADER_CHANNEL_ID, BuildConfig.CHANNEL_ID)
                .header(ApiConstants.HEADER_LANGUAGE, Locale.getDefault().getLanguage());

        // Null before registration or after clearTerminalRegistration(); the header is then left
        // out entirely.
        String terminalCode = session.getTerminalSecurityCode();
        if (terminalCode != null) {
            builder.header(ApiConstants.HEADER_TERMINAL, terminalCode);
        }

        String token = session.getUserToken();
        // Logged out means no token header at all, not an empty one.
        if (token != null) {
            // Lotto endpoints (services/lottoapi/) use "Token" (capital T); every other
            // API uses "token" (lowercase).
            boolean lotto = original.url().encodedPath()
                    .contains("/lottoapi/");
            // A plain substring match, so any path containing /lottoapi/ gets "Token".
            builder.header(lotto ? "Token" : ApiConstants.HEADER_TOKEN, token);
        }

        return chain.proceed(builder.build());
    }
}
