package com.torlevia.brandpos;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.printing.domain.ReceiptData;
import com.torlevia.brandpos.printing.ui.PrintFlow;
import com.torlevia.brandpos.ui.MainSection;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test set-up: a fresh stand-in back-end and fresh app singletons per test, the app pointed
 * at the stand-in, and ways to log in and to wait for network replies.
 */
public abstract class AppTestSupport {

    /** A terminal the stand-in's seed knows as registered, with its last cashier and PIN. */
    protected static final String TERMINAL = "POS-1001";
    protected static final String CASHIER = "anna";
    protected static final String PIN = "1234";
    protected static final String RAWBT_PACKAGE = "ru.a402d.rawbtprinter";

    protected StandInServer server;

    @Before
    public void startStandIn() throws Exception {
        // Robolectric creates a new Application per test, but static singletons survive.
        setStatic(SessionManager.class, "instance", null);
        SessionManager.init(RuntimeEnvironment.getApplication());
        // A device starts the manifest's providers (WorkManager's start-up initialisation);
        // Robolectric leaves that to the test, and keeps the previous test's singletons.
        setStatic(AppInitializer.class, "sInstance", null);
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.torlevia.brandpos.androidx-startup");
        server = StandInServer.start(0);
        useBaseUrl(server.baseUrl());
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** Points the app at a base URL; the next ApiClient.create uses it. */
    protected static void useBaseUrl(String baseUrl) throws Exception {
        System.setProperty("brandpos.baseUrl", baseUrl);
        setStatic(ApiClient.class, "retrofit", null);
    }

    /** Logs the seeded cashier in through LoginActivity and starts the MainActivity it opens. */
    protected static MainActivity startMain() {
        SessionManager.getInstance().setTerminalSecurityCode(TERMINAL);
        SessionManager.getInstance().setTerminalRegistered(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editUsername)).setText(CASHIER);
        ((EditText) login.findViewById(R.id.editPassword)).setText(PIN);
        login.findViewById(R.id.buttonLogin).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Opens a section as the menu does and returns its content fragment. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T showSection(MainActivity main, MainSection section) {
        main.onMenuSelected(section);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) main.getSupportFragmentManager().findFragmentByTag(section.name());
    }

    /** The RawBT print app installed on the device, so PrintFlow.checkReady passes. */
    protected static void installRawBt() {
        PackageInfo rawBt = new PackageInfo();
        rawBt.packageName = RAWBT_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rawBt);
    }

    /** Submits as the sale screens do; the status dialog shows and closes once printed. */
    protected static void printAndWait(Fragment owner, ReceiptData receipt) {
        PrintFlow.submit(owner, receipt);
        owner.getParentFragmentManager().executePendingTransactions();
        assertNotNull(statusDialog(owner));
        idleUntil(() -> statusDialog(owner) == null);
    }

    protected static DialogFragment statusDialog(Fragment owner) {
        return (DialogFragment) owner.getParentFragmentManager().findFragmentByTag("print-status");
    }

    /** Waits for the print Intent sent to RawBT and returns its ESC/POS bytes. */
    protected static byte[] awaitRawBtBytes() {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RAWBT_PACKAGE, sent.getPackage());
        return Base64.decode(sent.getDataString().substring("rawbt:base64,".length()), Base64.DEFAULT);
    }

    protected static String awaitRawBtPrint() {
        return new String(awaitRawBtBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until every request sent so far has answered and its reply was handled. */
    protected static void awaitReplies() throws Exception {
        Field field = ApiClient.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) ((Retrofit) field.get(null)).callFactory()).dispatcher();
        idleUntil(() -> calls.runningCallsCount() == 0);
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
