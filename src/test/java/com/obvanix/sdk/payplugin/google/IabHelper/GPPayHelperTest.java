/*
 * Drives the GPPayHelper singleton under Robolectric in a fixed order: init, then doPay, then
 * doOrderPatch, with each listener callback appended to one event list so the order of calls shows
 * up as the order of events. It then hands two purchases to doVerifyForServer and compares the
 * codes that arrive, asynchronously, through the global PDPayCallback listener. The server is
 * started before each test and stopped after it. The static pay listener is set in setUp and
 * cleared in tearDown, so no listener carries over into other tests.
 */
package com.obvanix.sdk.payplugin.google.IabHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.obvanix.stub.server.StubServer;
import com.obvanix.test.Async;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The legacy IAB v3 path against its stand-in (the retired service: billing unavailable) and the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GPPayHelperTest {
    private StubServer server;
    /**
     * Holds the codes from onPayResult in the order they arrive; the test polls its size because
     * verification answers off the calling thread.
     */
    private final List<Integer> payResults = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18080);
        PDPayCallback.setPayListener(new PDPayCallback.PDPayListener() {
            @Override
            public void onPayResult(int code) {
                payResults.add(code);
            }

            @Override
            public void onPayOOAPResult(int code) {
            }

            @Override
            public void onOoapProduct(String productId) {
            }
        });
    }

    @After
    public void tearDown() {
        // The listener is static, so it is cleared here; otherwise a later test in the same JVM
        // would keep appending to this instance's list.
        PDPayCallback.setPayListener(null);
        server.stop();
    }

    /**
     * Builds a Purchase whose JSON body holds only productId and purchaseToken, with a fixed
     * signature string; a distinct token per call lets the server count each verification, as the
     * usedTokens check at the end relies on.
     */
    private Purchase purchase(String productId, String token) throws Exception {
        return new Purchase(new JSONObject().put("productId", productId).put("purchaseToken", token).toString(), "sig");
    }

    @Test
    public void legacyHelperReportsUnavailableBillingAndVerifiesThroughServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDAppInfoUtils.getInstance().init(activity, true);
        GPPayHelper helper = GPPayHelper.getInstance();
        final List<String> events = new ArrayList<String>();
        helper.init(activity, true, "key", new GPPayHelper.GooglePayInitListener() {
            @Override
            public void onInitError() {
                events.add("initError");
            }

            @Override
            public void onInitSuccess() {
                events.add("initSuccess");
            }
        });
        // After init reports initError, the helper refuses payments, so the doPay below fails with
        // code 3 and doOrderPatch adds no "patch" event.
        assertFalse(helper.isCanPayment());
        helper.doPay("gem.100", "PD1", new GPPayHelper.GooglePayListener() {
            @Override
            public void onPayError(int responseCode) {
                events.add("payError " + responseCode);
            }

            @Override
            public void onPaySuccess(Purchase purchase, String productID, String purchaseData, String dataSignature) {
                events.add("paySuccess");
            }
        });
        helper.doOrderPatch(null, new GPPayHelper.GoogleOrderPatchListener() {
            @Override
            public void onFinish(List<Purchase> purchases) {
                events.add("patch " + purchases.size());
            }
        });
        // The exact string fixes both the content and the order of events; any "patch" entry here
        // would mean the patch listener fired.
        assertEquals("[initError, payError 3]", events.toString());

        // a verified subscription is reported at once; a one-time product must be consumed, which the retired service cannot
        server.sdk.products.put("vip.sub", new JSONObject());
        server.sdk.products.put("gem.100", new JSONObject());
        helper.doVerifyForServer(purchase("vip.sub", "t1"), true);
        // The test waits for the first result before the second call, so payResults.get(0) belongs
        // to vip.sub and get(1) to gem.100.
        Async.until(() -> payResults.size() == 1);
        helper.doVerifyForServer(purchase("gem.100", "t2"), true);
        Async.until(() -> payResults.size() == 2);
        assertEquals(PDPaymentResultCode.RESULT_CODE_SUCCESS, (int) payResults.get(0));
        assertEquals(PDPaymentResultCode.RESULT_CODE_FAIL, (int) payResults.get(1));
        // Both tokens were recorded by the server even though gem.100 ends in RESULT_CODE_FAIL, so
        // that failure arose after server verification had passed.
        assertEquals(2, server.sdk.usedTokens.size());
    }
}
