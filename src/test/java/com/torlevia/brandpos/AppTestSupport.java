package com.torlevia.brandpos;

import android.os.Looper;

import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.SessionManager;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared test set-up: fresh app singletons per test and a way to wait for network replies. */
public abstract class AppTestSupport {

    @Before
    public void resetSingletons() throws Exception {
        // Robolectric creates a new Application per test, but static singletons survive.
        setStatic(SessionManager.class, "instance", null);
        setStatic(ApiClient.class, "retrofit", null);
        SessionManager.init(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** Points the app at a base URL; the next ApiClient.create uses it. */
    protected static void useBaseUrl(String baseUrl) throws Exception {
        System.setProperty("brandpos.baseUrl", baseUrl);
        setStatic(ApiClient.class, "retrofit", null);
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp threads). */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
