/*
 * Tests in-app billing on a Shop game with two products, "coins" (consumable) and "noads", and one
 * subscription, "vip". Each test resets the billing client, registers prices in micros, clears
 * analytics events and launches the game. The tests cover product-list parsing, purchase flows,
 * server verification, routing of owned purchases, the purchase handlers, reconnect backoff and
 * the subscriptions page. Engine calls are counted with count(), which first lets the GL surface
 * run what was queued before, so the checks see complete results.
 */
package com.selnedor.game;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnedor.common.ProductInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /** The engine's part: its product and subscription ids, and which products are consumable. */
    public static class Shop extends MainActivity {
        @Override protected String[] nativeGetInAppProductsSKUs() { return new String[] {"coins", "noads"}; }
        @Override protected String[] nativeGetInAppSubscriptionsSKUs() { return new String[] {"vip"}; }
        @Override protected boolean nativeIsInAppProductConsumable(String sku) { return sku.equals("coins"); }
    }

    private static final String LIST_RECEIVED = "GameActivity.nativeOnProductListReceived()";
    /**
     * A prefix only. Each full call adds "(sku, state)", for example "(coins, 1)", and count
     * matches any sku and state through startsWith.
     */
    private static final String STATE = "GameActivityBaseCore.nativeOnPurchaseStateChanged";
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private ActivityController<Shop> controller;
    private Shop game;
    private GameActivity billing; // the same game, seen as GameActivity for its package's members

    @Before
    public void startGame() throws Exception {
        BillingClient.reset();
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.clear();
        // Prices are given in micros: 4,990,000 gives 4.99 and 1,234,560,000 gives 1234.56.
        BillingClient.addProduct("coins", SkuType.INAPP, "US$4.99", 4990000, "USD");
        BillingClient.addProduct("noads", SkuType.INAPP, "US$1.99", 1990000, "USD");
        // The subscription adds a period of P1M, a free trial of P3D and the trial price "0,99 €".
        // The trial price is read back as 0.99, so its comma decimal is parsed.
        BillingClient.addProduct("vip", SkuType.SUBS, "1 234,56 €", 1234560000, "EUR", "P1M", "P3D", "0,99 €");
        controller = GameHost.launch(Shop.class);
        game = GameHost.runUntilReady(controller);
        // The game's choreographer thread plays frames without end, each moving the host's clock
        // on by a frame; with no frame delay, the clock moves only as a test idles for a time.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        billing = game;
        game.initAnalytics(); // as the engine does at its init
    }

    @Test
    public void afterInitBillingConnectsAndListsTheProducts() throws Exception {
        game.onAfterInit();
        // Waits for two product-list reports before reading any product.
        awaitCalls(game, LIST_RECEIVED, 2);

        ProductInfo coins = game.getProductInfo("coins");
        assertEquals(4.99f, coins.price, 1e-4f);
        assertEquals("USD", coins.currencyCode);
        assertEquals("$", coins.currencySymbol);
        ProductInfo vip = game.getProductInfo("vip");
        // 1,234,560,000 micros is 1234.56. The wider tolerance allows for float precision at this
        // size.
        assertEquals(1234.56f, vip.price, 1e-3f);
        assertEquals(0.99f, vip.trial_price, 1e-4f);
        assertEquals("€", vip.currencySymbol);
        assertEquals("P1M", vip.subscriptionPeriod);
        assertEquals("P3D", vip.freeTrialPeriod);
        // A sku that is not registered gives null.
        assertNull(game.getProductInfo("gems"));
    }

    @Test
    public void aCancelledPurchaseIsReportedAndABoughtOneIsNotGrantedWithoutTheServer() throws Exception {
        connect();
        game.requestPurchase("coins");
        // With no buy queued, the flow for coins reports state 1 exactly once.
        awaitCalls(game, STATE + "(coins, 1)", 1);

        // The next purchase flow buys instead of ending.
        BillingClient.buyOnNextFlow();
        // "gems" is not a listed product, so no flow starts and no state is reported.
        game.requestPurchase("gems");
        game.requestPurchase("coins");
        // The bought coins go to verification, which gets no response and logs this event.
        awaitEvent("iap_verification_no_response");
        assertEquals(1, count(game, STATE));
        // Still only the one state report: the bought coins are neither granted nor acknowledged.
        assertFalse(BillingClient.getPurchases().get(0).isAcknowledged());
    }

    @Test
    public void aSubscriptionFlowLaunchesOnlyForASubscriptionId() throws Exception {
        connect();
        // "coins" is not a subscription id, so it launches nothing. Only the vip flow reports a
        // state.
        game.requestSubscriptionPurchase("coins");
        game.requestSubscriptionPurchase("vip");
        awaitCalls(game, STATE + "(vip, 1)", 1);
        assertEquals(1, count(game, STATE));
    }

    @Test
    public void theVerificationRequestCarriesThePurchaseAndAnUnsignedAnswerGrantsNothing() throws Exception {
        Purchase purchase = BillingClient.addPurchase("coins", SkuType.INAPP, PurchaseState.PURCHASED, false);
        AtomicReference<JSONObject> request = new AtomicReference<>();
        // Port 0 lets the system pick a free port. The server answers the verification request on
        // loopback.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                request.set(body);
                // The payload echoes the request's RequestId and sets exp to an hour from now, in
                // seconds.
                String payload = new JSONObject().put("Status", 0).put("RequestId", body.getString("RequestId"))
                        .put("RequestFunction", "ValidatePurchase").put("exp", System.currentTimeMillis() / 1000 + 3600).toString();
                byte[] signature = new byte[512]; // as long as one by the server's 4096-bit key
                Arrays.fill(signature, (byte) 1);
                // A JWT in the form header.payload.signature, each part base64url encoded. The
                // signature is all 1 bytes.
                byte[] answer = (part("{\"alg\":\"RS256\"}".getBytes(UTF_8)) + "." + part(payload.getBytes(UTF_8)) + "." + part(signature)).getBytes(UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
            } catch (Exception e) {
                // If the answer cannot be built, the server replies 500 with no body.
                exchange.sendResponseHeaders(500, -1);
            }
            // The exchange is closed on both paths.
            exchange.close();
        });
        server.start();
        AtomicReference<String> granted = new AtomicReference<>();
        try {
            // The runnable is run directly on the test thread. granted records whatever the grant
            // callback receives.
            billing.createPurchaseVerificationRunnable("http://127.0.0.1:" + server.getAddress().getPort() + "/", purchase, 0, granted::set).run();
            long deadline = System.currentTimeMillis() + 5000;
            // A log line under GameActivity's tag starting with "JWT: " shows that the answer was
            // handled. The looper is idled between checks.
            while (ShadowLog.getLogsForTag(GameActivity.class.getName()).stream().noneMatch(log -> log.msg.startsWith("JWT: "))) {
                assertTrue("no answer handled", System.currentTimeMillis() < deadline);
                Thread.sleep(10);
                looper.idle();
            }
        } finally {
            // The server is stopped even if the wait fails.
            server.stop(0);
        }
        // The request identifies the app by its package name and carries the purchase token and
        // product id.
        assertEquals("com.selnedor.game", request.get().getString("SenderId"));
        assertEquals(purchase.getPurchaseToken(), request.get().getString("Token"));
        assertEquals("coins", request.get().getString("ProductId"));
        // The answer's signature does not verify, so nothing is granted and no analytics event is
        // sent.
        assertNull(granted.get());
        assertTrue(FirebaseAnalytics.getInstance(game).events.isEmpty());
    }

    @Test
    public void ownedPurchasesGoToVerificationOrToTheirHandler() throws Exception {
        connect();
        // An unacknowledged coins purchase is sent to verification.
        BillingClient.addPurchase("coins", SkuType.INAPP, PurchaseState.PURCHASED, false);
        billing.reportPurchaseRestored("noads"); // restored on an earlier run
        // noads was marked restored and is now pending, so it is reported with state 8 and loses
        // the mark.
        BillingClient.addPurchase("noads", SkuType.INAPP, PurchaseState.PENDING, false);
        BillingClient.addPurchase("vip", SkuType.SUBS, PurchaseState.PENDING, false);

        game.queryPurchases();
        awaitCalls(game, STATE + "(noads, 8)", 1);
        awaitCalls(game, STATE + "(vip, 8)", 1);
        // 2 counts the report from connect() too. The pending vip subscription does not count as
        // active.
        awaitCalls(game, "GameActivityBaseCore.nativeOnNoActiveSubscriptions()", 2);
        awaitEvent("iap_verification_no_response");
        // Only the two pending reports appear. Coins, left without a verification answer, gets
        // none.
        assertEquals(2, count(game, STATE));
        assertFalse(billing.isPurchaseRestored("noads"));
    }

    @Test
    public void handlersConsumeAcknowledgeOnceRecordAndClear() throws Exception {
        connect();
        // The handlers are called directly, and each purchased item reports state 0.
        game.handleConsumablePurchase(BillingClient.addPurchase("coins", SkuType.INAPP, PurchaseState.PURCHASED, false), "coins");
        game.handleNonConsumablePurchase(BillingClient.addPurchase("noads", SkuType.INAPP, PurchaseState.PURCHASED, false), "noads");
        game.handleSubscription(BillingClient.addPurchase("vip", SkuType.SUBS, PurchaseState.PURCHASED, false), "vip");
        awaitCalls(game, STATE + "(coins, 0)", 1);
        awaitCalls(game, STATE + "(noads, 0)", 1);
        awaitCalls(game, STATE + "(vip, 0)", 1);
        // The consumed coins are removed, leaving noads and vip.
        assertEquals(2, BillingClient.getPurchases().size());
        assertTrue(billing.isPurchaseRestored("noads"));

        // Handling purchases that were already acknowledged reports state 7 instead of
        // acknowledging them again.
        game.handleNonConsumablePurchase(BillingClient.getPurchases().get(0), "noads");
        game.handleSubscription(BillingClient.getPurchases().get(1), "vip");
        awaitCalls(game, STATE + "(noads, 7)", 1);
        awaitCalls(game, STATE + "(vip, 7)", 1);

        game.handleNonConsumablePurchase(BillingClient.addPurchase("noads", SkuType.INAPP, PurchaseState.PENDING, false), "noads");
        game.handleNonConsumablePurchase(BillingClient.addPurchase("noads", SkuType.INAPP, PurchaseState.PENDING, false), "noads");
        game.handleSubscription(BillingClient.addPurchase("vip", SkuType.SUBS, PurchaseState.PENDING, false), "vip");
        awaitCalls(game, STATE + "(vip, 8)", 1);
        // Two pending noads purchases give only one state-8 report.
        assertEquals(1, count(game, STATE + "(noads, 8)"));
        assertFalse(billing.isPurchaseRestored("noads"));
    }

    @Test
    public void aLostConnectionReconnectsAfterASecondAndDestroyingTheGameEndsIt() throws Exception {
        connect();
        BillingClient.simulateDisconnect();
        // At 999 ms no reconnect has happened yet, so the count is still connect()'s 2.
        looper.idleFor(Duration.ofMillis(999));
        assertEquals(2, count(game, LIST_RECEIVED));
        // The last millisecond reaches the 1000 ms retry, which connects and lists the products
        // again: 2 + 2 = 4.
        looper.idleFor(Duration.ofMillis(1));
        awaitCalls(game, LIST_RECEIVED, 4);

        BillingClient.simulateDisconnect();
        looper.idle();
        // The game is destroyed while a retry is scheduled.
        controller.pause().stop().destroy();
        looper.idleFor(Duration.ofSeconds(1)); // the retry due now finds the game ended
        BillingClient.simulateDisconnect();
        // An idle looper shows that no further retry was scheduled.
        assertTrue("a connected client was told of the disconnect", looper.isIdle());
    }

    @Test
    public void reconnectDelaysDoubleUpToFifteenMinutesAndRestartAtASecond() throws Exception {
        connect();
        looper.idleFor(Duration.ofSeconds(5)); // the views' scroll bars fade first, on the same looper
        BillingClient.simulateDisconnect();
        // The delay doubles from 1 s up to 512 s. The next doubling, 1024 s, is capped at 900 s
        // (15 minutes) and stays there.
        for (long seconds : new long[] {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 900, 900}) {
            looper.idle();
            // The delay is the next task's time minus the current uptime.
            assertEquals(seconds * 1000, looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
            looper.runOneTask();                // the retry starts connecting
            BillingClient.simulateDisconnect(); // and the connection is lost before it is set up
        }
        looper.idle();
        // This retry is allowed to connect, and the list reports reach 4, 2 of them from
        // connect().
        looper.idleFor(Duration.ofMinutes(15));
        awaitCalls(game, LIST_RECEIVED, 4);
        BillingClient.simulateDisconnect();
        looper.idle();
        // After a successful connection the next disconnect starts again at 1000 ms.
        assertEquals(1000, looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
    }

    @Test
    public void theSubscriptionsPageDeepLinksTheFirstActiveSubscription() throws Exception {
        connect();
        // A purchased, acknowledged vip subscription counts as active, so the link names its sku
        // and the package.
        BillingClient.addPurchase("vip", SkuType.SUBS, PurchaseState.PURCHASED, true);
        game.showSubscriptionsPage();
        looper.idle();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip&package=com.selnedor.game",
                shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void beforeConnectingOrWithoutAnActiveSubscriptionTheGeneralPageOpens() throws Exception {
        game.showSubscriptionsPage();
        // Before billing connects, the general page opens straight away, with no looper idle
        // needed.
        assertEquals(GameActivity.SUBSCRIPTION_URI, shadowOf(game).getNextStartedActivity().getDataString());

        connect();
        // A pending subscription is not active, so the general page opens again.
        BillingClient.addPurchase("vip", SkuType.SUBS, PurchaseState.PENDING, false);
        game.showSubscriptionsPage();
        looper.idle();
        assertEquals(GameActivity.SUBSCRIPTION_URI, shadowOf(game).getNextStartedActivity().getDataString());
    }

    private void connect() throws Exception {
        game.onAfterInit();
        awaitCalls(game, LIST_RECEIVED, 2);
        // connect() returns only after both lists and the first no-active-subscriptions report
        // have reached the engine.
        awaitCalls(game, "GameActivityBaseCore.nativeOnNoActiveSubscriptions()", 1);
    }

    private static String part(byte[] bytes) {
        // Base64url with no padding and no line breaks, the encoding used for JWT parts.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private void awaitEvent(String name) throws Exception {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(game);
        long deadline = System.currentTimeMillis() + 5000;
        // Polls the recorded analytics events by name every 10 ms for up to 5000 ms, idling the
        // looper in between.
        while (analytics.events.stream().noneMatch(event -> event.name.equals(name))) {
            assertTrue("no event " + name, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            looper.idle();
        }
    }

    // Runs the main looper until `call` has reached the engine `times` times. Counting first lets
    // the GL thread run what was queued before, so that a count is complete.
    static void awaitCalls(GameActivity game, String call, int times) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (count(game, call) < times) {
            assertTrue("no " + call + " x" + times + " in " + GameHost.engineCalls(), System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static long count(GameActivity game, String call) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch is counted down on the GL surface, after any work queued there earlier.
        game.runOnGlSurface(latch::countDown);
        latch.await(5, TimeUnit.SECONDS);
        // startsWith matching means a prefix such as STATE counts calls for every sku and state.
        return GameHost.engineCalls().stream().filter(logged -> logged.startsWith(call)).count();
    }
}
