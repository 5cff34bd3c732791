package com.torlevia.brandpos.network.core;

import android.os.Handler;
import android.os.Looper;

import com.torlevia.brandpos.BuildConfig;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API service interfaces on one shared Retrofit instance,
 * created lazily on first use with the common headers interceptor.
 */
public final class ApiClient {

    /**
     * System property that overrides the server base URL; its value must end with "/".
     */
    private static final String BASE_URL_PROPERTY = "brandpos.baseUrl";

    /**
     * Volatile so the double-checked init in retrofit() publishes a fully built instance.
     */
    private static volatile Retrofit retrofit;

    private ApiClient() {
    }

    /** Creates an implementation of the given service interface. */
    public static <T> T create(Class<T> service) {
        return retrofit().create(service);
    }

    private static Retrofit retrofit() {
        if (retrofit == null) {
            synchronized (ApiClient.class) {
                if (retrofit == null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .addInterceptor(new CommonHeadersInterceptor())
                            .build();
                    retrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl())
                            .client(client)
                            // Callbacks on the main thread, as Retrofit gives them on a device,
                            // also on a VM that Retrofit doesn't take for Android.
                            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    private static String baseUrl() {
        String override = System.getProperty(BASE_URL_PROPERTY);
        return override != null ? override : "https://" + BuildConfig.SERVER_HOST + "/";
    }
}
