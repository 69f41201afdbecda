/*
 * Exercises the Google pay plugin only through PDPayPluginInterface and its optional interfaces,
 * loading PayAccessImpl by class name and feeding it Bundles as the channel would. setUp does four
 * things: it resets StubPlayStore, registers both products in the store and on the server, sets a
 * pay user, and routes the three PDPayCallback channels into separate lists. Tests then drive
 * init, pay, OOAP claims, the product list and restores on start and resume. They check the result
 * codes, the paid flags and used tokens on the server, and which purchases stay owned in the
 * store. The billing helper that init picked is read from the plugin's private mApi field.
 */
package com.obvanix.sdk.payplugin.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StubPlayStore;
import com.obvanix.sdk.payplugin.google.Impl.GoogleBillingHelper;
import com.obvanix.sdk.payplugin.google.Impl.OldGoogleBillingHelper;
import com.obvanix.stub.server.SdkService;
import com.obvanix.stub.server.StubServer;
import com.obvanix.test.Async;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.PDPayGetProductListInterface;
import com.obvanix.utils.PDPayOOAPInterface;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Google pay plugin as the PD channel drives it: loaded by name, init / doPay / doPayOoap /
 * handleProductList / doStartGame / onResume, results through PDPayCallback; Play is the billing
 * stand-in, the billing server the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PayAccessImplTest {
    private static final String GEM = "gem.100";
    /**
     * PASS is the product claimed through doPayOoap; GEM is used for ordinary pays and restores.
     */
    private static final String PASS = "pass.ooap";

    private StubServer server;
    private Activity activity;
    private PDPayPluginInterface pay;
    /**
     * Holds codes from onPayResult; ooapResults and ooapProducts below take onPayOOAPResult and
     * onOoapProduct, so each test can tell which channel reported.
     */
    private final List<Integer> payResults = new ArrayList<Integer>();
    private final List<Integer> ooapResults = new ArrayList<Integer>();
    private final List<String> ooapProducts = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18080);
        // StubPlayStore keeps static state, so it is reset before every test; feature flags,
        // availability and owned purchases would otherwise leak between tests.
        StubPlayStore.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDAppInfoUtils.getInstance().init(activity, true);
        PDPayUserInfo user = new PDPayUserInfo();
        user.setGameUid("10001");
        user.setServerId("1");
        user.setServerName("S1");
        user.setRoleId("r1");
        user.setRolename("Hero");
        PDAppInfoUtils.getInstance().setPayUserInfo(user);
        PDPayCallback.setPayListener(new PDPayCallback.PDPayListener() {
            @Override
            public void onPayResult(int code) {
                payResults.add(code);
            }

            @Override
            public void onPayOOAPResult(int code) {
                ooapResults.add(code);
            }

            @Override
            public void onOoapProduct(String productId) {
                ooapProducts.add(productId);
            }
        });
        // Each product exists both in the store and in the server's product table; the store price
        // of 4990000 in USD comes back from handleProductList as "4.99", and removing an id from
        // server.sdk.products makes the server refuse its receipt.
        for (String id : new String[]{GEM, PASS}) {
            StubPlayStore.addProduct(id, BillingClient.ProductType.INAPP, 4990000, "USD");
            server.sdk.products.put(id, new JSONObject());
        }
    }

    @After
    public void tearDown() {
        PDPayCallback.setPayListener(null);
        server.stop();
    }

    private void initPay() throws Exception {
        // A fresh instance on every call, so a test may call initPay twice to switch helpers, as
        // payFailsWhenPlayBillingCannotConnect does.
        pay = (PDPayPluginInterface) Class.forName("com.obvanix.sdk.payplugin.google.Impl.PayAccessImpl").newInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable("pdpaypluginconfig", new PDPayPluginConfig());
        pay.init(activity, true, bundle);
        // Runs the main-looper tasks that init posted, so the billing connection and the choice of
        // helper are settled before a test reads mApi or pays.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The order id goes in as callback info and must match an order placed in server.sdk.orders
     * for that order's paid flag to flip.
     */
    private Bundle payBundle(String productId, String orderId) {
        PDPayItem item = new PDPayItem();
        item.setGoodsRegisterId(productId);
        item.setCallbackInfo(orderId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("pdpayItem", item);
        return bundle;
    }

    /**
     * Reads the private field mApi by reflection; if that field is renamed, these tests fail with
     * NoSuchFieldException rather than an assertion.
     */
    private Object chosenApi() throws Exception {
        Field field = pay.getClass().getDeclaredField("mApi");
        field.setAccessible(true);
        return field.get(pay);
    }

    /**
     * Clears earlier results first so get(0) is this pay's code, then blocks until some result
     * arrives.
     */
    private int payAndWait(String productId, String orderId) {
        payResults.clear();
        pay.doPay(activity, payBundle(productId, orderId));
        Async.until(() -> !payResults.isEmpty());
        return payResults.get(0);
    }

    /**
     * Compares only the first product id of each owned purchase.
     */
    private boolean owned(String productId) {
        for (Purchase purchase : StubPlayStore.getOwnedPurchases()) {
            if (purchase.getProducts().get(0).equals(productId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initConnectsAndKeepsProductDetailsHelper() throws Exception {
        initPay();
        // The newer helper stays in use when the store supports PRODUCT_DETAILS, which is the
        // reset default here.
        assertSame(GoogleBillingHelper.getInstance(), chosenApi());
    }

    @Test
    public void oldHelperChosenWhenProductDetailsUnsupportedPaysAndClaimsOoap() throws Exception {
        // The flag must be set before initPay, because the helper is chosen during init.
        StubPlayStore.setFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS, false);
        initPay();
        assertSame(OldGoogleBillingHelper.getInstance(), chosenApi());

        server.sdk.orders.put("PD-OLD", new SdkService.Order("PD-OLD", GEM));
        StubPlayStore.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        assertEquals(PDPaymentResultCode.RESULT_CODE_SUCCESS, payAndWait(GEM, "PD-OLD"));
        assertTrue(server.sdk.orders.get("PD-OLD").paid);
        // The success callback can arrive before consumption finishes, so the test waits for GEM
        // to leave the owned list rather than asserting at once.
        Async.until(() -> !owned(GEM));

        // An owned, unconsumed PASS is what doPayOoap claims against the new order PD-OLD2.
        StubPlayStore.addOwnedPurchase(PASS, false, "");
        server.sdk.orders.put("PD-OLD2", new SdkService.Order("PD-OLD2", PASS));
        ((PDPayOOAPInterface) pay).doPayOoap(activity, payBundle(PASS, "PD-OLD2"));
        Async.until(() -> !ooapResults.isEmpty());
        assertEquals(PDPaymentResultCode.RESULT_CODE_SUCCESS, (int) ooapResults.get(0));
        assertTrue(server.sdk.orders.get("PD-OLD2").paid);
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndSuccessWhileTheSameWithoutPurchaseEndsUnpaid() throws Exception {
        initPay();
        server.sdk.orders.put("PD1", new SdkService.Order("PD1", GEM));
        server.sdk.orders.put("PD2", new SdkService.Order("PD2", GEM));

        StubPlayStore.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        assertEquals(PDPaymentResultCode.RESULT_CODE_SUCCESS, payAndWait(GEM, "PD1"));
        assertTrue(server.sdk.orders.get("PD1").paid);
        Async.until(() -> !owned(GEM));

        // no test call: the user cancels on the purchase screen
        assertEquals(PDPaymentResultCode.RESULT_CODE_CANCEL, payAndWait(GEM, "PD2"));
        assertFalse(server.sdk.orders.get("PD2").paid);
        // Only PD1's token reached the server; the canceled pay sent nothing to verify.
        assertEquals(1, server.sdk.usedTokens.size());
    }

    @Test
    public void payFailsWhenPlayBillingCannotConnect() throws Exception {
        // 连不上 Google Play: 新版 helper 留用, 支付以失败结束
        StubPlayStore.setBillingAvailable(false);
        initPay();
        assertEquals(PDPaymentResultCode.RESULT_CODE_FAIL, payAndWait(GEM, "PD-OFF1"));

        // 老版 helper: 服务断开后重连失败, 等连接的支付以失败结束
        StubPlayStore.setBillingAvailable(true);
        StubPlayStore.setFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS, false);
        initPay();
        assertSame(OldGoogleBillingHelper.getInstance(), chosenApi());
        // Availability is turned off after init, and idling lets the old helper handle the
        // disconnect before doPay, so the pay waits on a connection that cannot come back.
        StubPlayStore.setBillingAvailable(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PDPaymentResultCode.RESULT_CODE_FAIL, payAndWait(GEM, "PD-OFF2"));
    }

    @Test
    public void receiptRefusedByServerFailsAndPurchaseStaysOwned() throws Exception {
        initPay();
        // With GEM gone from the server's products, verification of the bought receipt is refused.
        server.sdk.products.remove(GEM);
        StubPlayStore.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        assertEquals(PDPaymentResultCode.RESULT_CODE_FAIL, payAndWait(GEM, "PD3"));
        // Idling runs any queued work, so GEM still being owned shows that a refused receipt is
        // not consumed and stays in the store.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(owned(GEM));
        assertTrue(server.sdk.usedTokens.isEmpty());
    }

    @Test
    public void pendingPurchaseIsCanceledWithDialogAndNotVerified() throws Exception {
        initPay();
        StubPlayStore.setNextPurchase(Purchase.PurchaseState.PENDING);
        // A pending purchase is reported as a cancel and shows a dialog; it is neither sent to the
        // server nor consumed, as the last two checks show.
        assertEquals(PDPaymentResultCode.RESULT_CODE_CANCEL, payAndWait(GEM, "PD4"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(server.sdk.usedTokens.isEmpty());
        assertTrue(owned(GEM));
    }

    @Test
    public void productListGetsStorePrices() throws Exception {
        initPay();
        // A one-element array lets the anonymous callback store its answer; a non-null value is
        // the signal to stop waiting.
        final String[] answer = new String[1];
        JSONArray goods = new JSONArray()
                .put(new JSONObject().put("goods_register_id", GEM))
                .put(new JSONObject().put("goods_register_id", "unknown.1"));
        ((PDPayGetProductListInterface) pay).handleProductList(activity, goods.toString(), new PDPayProductListCallback() {
            @Override
            public void onProductListSuccess(String msg, String productJsonArray) {
                answer[0] = productJsonArray;
            }

            @Override
            public void onProductListFailed(String msg) {
                answer[0] = "failed " + msg;
            }
        });
        Async.until(() -> answer[0] != null);
        JSONArray result = new JSONArray(answer[0]);
        assertEquals("4.99", result.getJSONObject(0).getString("goods_dis_price"));
        assertEquals("USD", result.getJSONObject(0).getString("goods_dis_currency"));
        // "unknown.1" is not in the store, yet it keeps its slot at index 1, only without price
        // fields, so the output follows the input order and length.
        assertFalse(result.getJSONObject(1).has("goods_dis_price"));
    }

    @Test
    public void ownedOoapProductIsClaimedAgainstNewOrder() throws Exception {
        initPay();
        StubPlayStore.addOwnedPurchase(PASS, false, "");
        server.sdk.orders.put("PD5", new SdkService.Order("PD5", PASS));
        ((PDPayOOAPInterface) pay).doPayOoap(activity, payBundle(PASS, "PD5"));
        Async.until(() -> !ooapResults.isEmpty());
        assertEquals(PDPaymentResultCode.RESULT_CODE_SUCCESS, (int) ooapResults.get(0));
        assertTrue(server.sdk.orders.get("PD5").paid);
        // The claimed PASS is consumed after success, so the test waits for it to leave the owned
        // list.
        Async.until(() -> !owned(PASS));
    }

    @Test
    public void ooapClaimFailsWithoutOwnedProductOrForOtherProduct() throws Exception {
        initPay();
        ((PDPayOOAPInterface) pay).doPayOoap(activity, payBundle(PASS, "PD6"));
        Async.until(() -> !ooapResults.isEmpty());
        // With no owned PASS, the claim fails through the OOAP channel rather than through
        // payResults.
        assertEquals(PDPaymentResultCode.RESULT_CODE_FAIL, (int) ooapResults.get(0));

        ((PDPayOOAPInterface) pay).doPayOoap(activity, payBundle(GEM, "PD7"));
        // There is no wait before reading index 1, so a claim for GEM, which is not reported as an
        // OOAP product here, fails before doPayOoap returns.
        assertEquals(PDPaymentResultCode.RESULT_CODE_FAIL, (int) ooapResults.get(1));
    }

    @Test
    public void startGameAndResumeRestoreOwnedPurchasesAndReportClaimableOoap() throws Exception {
        initPay();
        // An owned but unconsumed GEM, the state a purchase is left in when it was never verified.
        Purchase lost = StubPlayStore.addOwnedPurchase(GEM, false, "");
        StubPlayStore.addOwnedPurchase(PASS, false, "");
        pay.doStartGame(activity, PDAppInfoUtils.getInstance().getPayUserInfo());
        Async.until(() -> !owned(GEM));
        assertTrue(server.sdk.usedTokens.contains(lost.getPurchaseToken()));
        // The restore verifies and consumes GEM without any pay result, while the owned PASS is
        // only announced through onOoapProduct and stays owned until a later claim.
        assertEquals(PASS, ooapProducts.get(0));
        assertTrue(owned(PASS));
        assertTrue(payResults.isEmpty());

        // onResume: the same restore, 3 s later
        StubPlayStore.addOwnedPurchase(GEM, false, "");
        pay.onResume(activity);
        // onResume schedules its restore on the main looper; the clock has to be advanced 3 s for
        // it to run at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Async.until(() -> !owned(GEM));
    }
}
