/*
 * Drives the two web-based sections through Robolectric against the test server that
 * AppTestSupport provides. Each test opens MainActivity and switches section with showSection. It
 * then reaches the WebView through its shadow to read the loaded URL, the scripts the app
 * evaluated and the JavaScript interfaces it registered. Bridge methods are called directly,
 * either through the reflective call helper or through the bridge's own type. The effects are
 * checked on the views, on the printed text and on the server's order state, which the tests edit
 * only while holding its lock.
 */
package com.torlevia.brandpos;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.products.ui.WebProductFragment;
import com.torlevia.brandpos.sports.ui.Sports2Fragment;
import com.torlevia.brandpos.sports.ui.SportsFragment;
import com.torlevia.brandpos.ui.MainSection;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import standin.HelpRoutes;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web products: the SPORTS2 page (an app asset) and the Lotto 5/90 page (the back-end's). */
@RunWith(RobolectricTestRunner.class)
public class WebProductsTest extends AppTestSupport {

    @Test
    public void sports2LoadsItsPageTakesTheFilterAnswersConfigAndPrintsTheTicket() throws Exception {
        MainActivity main = startMain();
        Sports2Fragment sports2 = showSection(main, MainSection.SPORTS2);
        ShadowWebView web = shadowOf((WebView) sports2.requireView());
        // The SPORTS2 page is loaded from the app's assets, not from the server, so this exact
        // file URL is expected.
        assertEquals("file:///android_asset/widgets/sports2/index.html", web.getLastLoadedUrl());
        // The page's scripts, which the bridge hands the token, get no file or cross-origin reach.
        WebSettings settings = ((WebView) sports2.requireView()).getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        // Reading the whole asset with the \A delimiter confirms the page defines window.Sports2,
        // the object that every script evaluated below checks for before calling into it.
        try (InputStream page = app().getAssets().open("widgets/sports2/index.html")) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("window.Sports2 = {"));
        }

        // Clicking Live and then typing a search sends both to the page in one setFilter call. The
        // live filter arrives as 1, and the query is escaped as a JSON string, so its embedded
        // quotes become \" and cannot end the script's string literal.
        main.findViewById(R.id.buttonFilterLive).performClick();
        ((EditText) main.findViewById(R.id.inputSportsSearch)).setText("a \"b\"");
        assertEquals("window.Sports2 && window.Sports2.setFilter(1,\"a \\\"b\\\"\")", web.getLastEvaluatedJavascript());

        // The page reaches native code through the interface registered as SportsNative; getConfig
        // answers a JSON string holding the terminal, the session token and the session's
        // selection limit.
        Object bridge = web.getJavascriptInterface("SportsNative");
        JsonObject config = JsonParser.parseString((String) call(bridge, "getConfig")).getAsJsonObject();
        assertEquals(TERMINAL, config.get("terminal").getAsString());
        assertEquals(SessionManager.getInstance().getUserToken(), config.get("token").getAsString());
        assertEquals(SessionManager.getInstance().getMaxSelection(), config.get("maxSelection").getAsInt());

        // Without a printer the page is told not to place; with RawBT installed it may.
        call(bridge, "preparePrint");
        assertEquals("window.Sports2 && window.Sports2.onPrinterReady(false)", web.getLastEvaluatedJavascript());
        installRawBt();
        call(bridge, "preparePrint");
        assertEquals("window.Sports2 && window.Sports2.onPrinterReady(true)", web.getLastEvaluatedJavascript());

        // The order is created on the server first, so the receipt carries its real id, number and
        // barcode, and the server can later mark that same order printed.
        State.Order order = server.state().addOrder(server.state().cashierByName(CASHIER), 2, State.SALE_TICKETS);
        // The receipt is written with unquoted keys and single quotes, and the test expects the
        // bridge to read it as written.
        call(bridge, "printReceipt", "{stake:2,totalOdds:1.55,order:{id:" + order.id + ",orderNumber:'"
                + order.orderNumber + "',barcode:'" + order.barcode + "'},selections:[{gameNumber:'1001',"
                + "home:'Arsenal',away:'Chelsea',betName:'1X2',oddName:'1',price:1.55}]}");
        String printed = awaitRawBtPrint();
        assertTrue(printed, printed.contains("SPORTS BET") && printed.contains("1001 Arsenal - Chelsea")
                && printed.contains(order.orderNumber));
        // Printing is checked twice: first the text handed to the printer app, then the server's
        // flag that the ticket was reported printed.
        idleUntil(() -> order.printed);
    }

    @Test
    public void lotto590OpensTheSettingsPagePrintsEachOrderOnceAndExitsToSports() {
        installRawBt();
        MainActivity main = startMain();
        WebProductFragment lotto = showSection(main, MainSection.LOTTO_5_90);
        ShadowWebView web = shadowOf((WebView) lotto.requireView().findViewById(R.id.webProduct));
        // The Lotto address comes from the server's settings (the last test removes launchUrl and
        // nothing loads), so the load happens later and has to be awaited.
        idleUntil(() -> web.getLastLoadedUrl() != null);
        String token = SessionManager.getInstance().getUserToken();
        Uri url = Uri.parse(web.getLastLoadedUrl());
        // With the query cleared, only the base URL plus the product path remain; the token
        // travels twice, as the token query parameter and as a token HTTP header.
        assertEquals(server.baseUrl() + "web/lotto-5-90", url.buildUpon().clearQuery().build().toString());
        assertEquals(token, url.getQueryParameter("token"));
        assertEquals(token, web.getLastAdditionalHttpHeaders().get("token"));

        State.Order order = server.state().addOrder(server.state().cashierByName(CASHIER), 3, State.SALE_TICKETS);
        WebProductFragment.Lotto590Bridge bridge = (WebProductFragment.Lotto590Bridge) web.getJavascriptInterface("Android");
        // A lookup that fails first: Retry repeats it, and the order then prints.
        String guid = order.requestGuid;
        // The server's state is shared with its request thread, so every edit here holds its lock.
        // Swapping the order's requestGuid for an unknown value makes the app's first lookup of
        // that guid fail.
        synchronized (server.state()) {
            order.requestGuid = "not-yet-known";
        }
        bridge.placeBet("{\"requestGuid\":\"" + guid + "\"}");
        View retry = lotto.requireView().findViewById(R.id.webProductRetry);
        // The failed lookup shows Retry; only after the real guid is put back does the click find
        // the order and print it.
        idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        synchronized (server.state()) {
            order.requestGuid = guid;
        }
        retry.performClick();
        String printed = awaitRawBtPrint();
        // The ticket must show the product name, the amount 3.00 from the stake of 3 given to
        // addOrder, and the order id.
        assertTrue(printed, printed.contains("LOTTO 5/90") && printed.contains("AMOUNT") && printed.contains("3.00")
                && printed.contains(String.valueOf(order.id)));

        // The same guid again loads and prints nothing.
        bridge.placeBet("{\"requestGuid\":\"" + order.requestGuid + "\"}");
        // A guid that was already printed is ignored: the status panel stays hidden, and after
        // idling no activity has been started.
        assertEquals(View.GONE, lotto.requireView().findViewById(R.id.webProductStatusPanel).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());

        // exit(true) leaves the web product and lands on SPORTS, which is found by the fragment
        // tag equal to the section's name.
        bridge.exit(true);
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MainSection.SPORTS.name()) instanceof SportsFragment);
    }

    @Test
    public void lotto590WithoutLaunchUrlIsNotConfigured() {
        synchronized (server.state()) {
            // Removing launchUrl from the help settings leaves the section with no address to
            // open.
            HelpRoutes.help(server.state()).settings.remove("launchUrl");
        }
        MainActivity main = startMain();
        WebProductFragment lotto = showSection(main, MainSection.LOTTO_5_90);
        TextView status = lotto.requireView().findViewById(R.id.webProductStatus);
        idleUntil(() -> status.getText().toString().startsWith("Error"));
        // The error appears only in the status text, and the WebView is never given a URL.
        assertEquals("Error: This product is not configured.", status.getText().toString());
        WebView web = lotto.requireView().findViewById(R.id.webProduct);
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    // -- helpers --------------------------------------------------------------------------------

    /** Calls a page bridge method as the page's JavaScript does. */
    private static Object call(Object bridge, String name, Object... args) throws Exception {
        // getMethods lists only public methods, inherited ones included. The first method with a
        // matching name is called, so overloads are not told apart, and args must fit its
        // parameters exactly.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                // setAccessible is needed because a public method of a bridge class that is not
                // public cannot be invoked reflectively from another package without it.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        // A name that matches no method fails the test instead of returning null.
        throw new AssertionError("no bridge method " + name);
    }

    /**
     * This is the Robolectric application, used for its assets and for the shadow that records
     * started activities.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
