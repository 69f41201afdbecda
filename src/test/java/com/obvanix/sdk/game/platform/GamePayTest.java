package com.obvanix.sdk.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StubPlayStore;
import com.aliyun.sls.android.core.SLSAndroid;
import com.appsflyer.AppsFlyerLib;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.mbi.entity.MBIAccount;
import com.obvanix.sdk.third.plugin.ThirdPluginImpl.appsflyer;
import com.obvanix.stub.server.SdkService;
import com.obvanix.test.Async;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 支付与商品: 付款与未付款, 限定次数, 礼品码, 商品的商店价格, 游戏开始 (插件、MBI、补单), onResume 补单,
 * 订单被拒绝, 服务器不通
 */
@RunWith(RobolectricTestRunner.class)
public class GamePayTest extends GameTestBase {

    private static List<String> events() {
        List<String> names = new ArrayList<String>();
        for (AppsFlyerLib.LoggedEvent event : AppsFlyerLib.getInstance().getLoggedEvents()) {
            names.add(event.name);
        }
        return names;
    }

    private String text(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    @Test
    public void paidPurchaseSucceedsAndTheSamePayWithoutOneIsCanceled() throws Exception {
        init();
        String userid = loginGuest().getString("userid");
        AppsFlyerLib.getInstance().clearLoggedEvents();
        StubPlayStore.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        game.pay(activity, goods(GEM), "ext-1");
        // 连点: 间隔内的第二次支付被忽略
        game.pay(activity, goods(GEM), "ext-1");
        JSONObject paid = await(PlatformGame.Code.PAY_SUCCESS);
        SdkService.Order order = server.sdk.orders.get(paid.getString("orderId"));
        assertTrue(order.paid);
        assertEquals(userid, order.userId);
        assertEquals(1, server.sdk.orders.size());
        assertEquals(Arrays.asList("AF_ORDER", "AF_FIRSTPAY", "AF_PURCHASE"), events());
        Async.until(() -> server.bi.records("rechargebut").size() == 2);

        idleFor(3000);
        // 商店替身没有购买: 玩家在购买界面取消
        game.pay(activity, goods(GEM), "ext-2");
        JSONObject canceled = await(PlatformGame.Code.PAY_CANCEL);
        assertFalse(server.sdk.orders.get(canceled.getString("orderId")).paid);
    }

    @Test
    public void payWithLimitIsRefusedOnceTheLimitIsPaid() {
        init();
        loginGuest();
        StubPlayStore.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        game.pay(activity, goods(GEM), "");
        await(PlatformGame.Code.PAY_SUCCESS);
        game.payWithLimit(activity, 1, goods(GEM), "");
        await(PlatformGame.Code.PAY_FAILED);
        assertEquals(text("pd_sdk_platform_toast_pay_limit_error_str"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.sdk.orders.size());
        game.payWithLimit(activity, 2, goods(GEM), "");
        await(PlatformGame.Code.PAY_CANCEL);
    }

    @Test
    public void giftCardClaimsTheOwnedItemOnce() throws Exception {
        init();
        StubPlayStore.addOwnedPurchase(PASS, false, "");
        game.gameStarted(activity, gameInfo("10001"));
        assertEquals(PASS, await(PlatformGame.Code.CHECK_GIFTCARD_ITEM_INFO_SUCCESS).getString("goodsRegisterId"));
        server.sdk.giftCards.put("CARD-7", PASS);
        game.payGiftCard(activity, "CARD-7", "");
        String orderId = await(PlatformGame.Code.PURCHASES_GIFTCARD_ITEM_SUCCESS).getString("msg");
        assertTrue(server.sdk.orders.get(orderId).paid);
        Async.until(() -> StubPlayStore.getOwnedPurchases().isEmpty());
        // 卡已用过
        game.payGiftCard(activity, "CARD-7", "");
        await(PlatformGame.Code.PURCHASES_GIFTCARD_ITEM_FAILED);
    }

    @Test
    public void goodsDataCarriesStorePrices() throws Exception {
        server.sdk.products.put("old.1", new JSONObject().put("goods_price", 1.99));
        init();
        game.goodsData(activity);
        JSONArray goods = await(PlatformGame.Code.GOODS_SUCCESS).getJSONArray("goods");
        assertEquals(3, goods.length());
        assertEquals(GEM, goods.getJSONObject(0).getString("goods_register_id"));
        assertEquals("4.99", goods.getJSONObject(0).getString("goods_dis_price"));
        assertEquals("USD", goods.getJSONObject(0).getString("goods_dis_currency"));
        assertFalse(goods.getJSONObject(1).has("goods_dis_price"));
    }

    @Test
    public void gameStartedReachesPluginsMbiAndRestoresPurchases() {
        Calendar firstLogin = Calendar.getInstance();
        firstLogin.add(Calendar.DAY_OF_YEAR, -1);
        init();
        PlatformPropertySP.SetValueFormSP(activity, appsflyer.FIRSTLOGINTIMEKEY, firstLogin.getTimeInMillis());
        AppsFlyerLib.getInstance().clearLoggedEvents();
        Purchase owned = StubPlayStore.addOwnedPurchase(GEM, false, "");

        game.gameStarted(activity, gameInfo("10001"));
        assertEquals(Arrays.asList("AF_STARTGAME", "AF_REMAIN_2DAYS"), events());
        assertEquals("10001", SLSAndroid.getUserInfo().uid);
        assertEquals("s1", MBIAccount.getInstance().getGamerealm());
        assertEquals("5", MBIAccount.getInstance().getLevel());
        Async.until(() -> server.bi.records("login").size() == 1 && server.bi.records("registerbut").size() == 2);
        assertTrue(server.bi.records("login").get(0).contains("\u0001s1\u000110001\u0001"));
        // 补单: 没有消耗的购买经服务器校验后消耗
        Async.until(() -> server.sdk.usedTokens.contains(owned.getPurchaseToken()) && StubPlayStore.getOwnedPurchases().isEmpty());
    }

    @Test
    public void onResumeReachesThePayPluginsPurchaseQuery() {
        init();
        game.gameStarted(activity, gameInfo("10001"));
        idle();
        Purchase owned = StubPlayStore.addOwnedPurchase(GEM, false, "");
        PlatformGame.getGameLifeCycle().onResume(activity);
        idleFor(3000);
        Async.until(() -> server.sdk.usedTokens.contains(owned.getPurchaseToken()));
    }

    @Test
    public void refusedOrderShowsTheToastAndFails() {
        init();
        game.pay(activity, goods("unknown.1"), "");
        await(PlatformGame.Code.PAY_FAILED);
        assertEquals(text("pd_sdk_platform_toast_pay_error_str"), ShadowToast.getTextOfLatestToast());
        assertTrue(server.sdk.orders.isEmpty());
    }

    @Test
    public void unreachableServerFailsThePayAndTheGoodsButNotInit() {
        server.stop();
        init();
        game.pay(activity, goods(GEM), "");
        await(PlatformGame.Code.PAY_FAILED);
        game.goodsData(activity);
        await(PlatformGame.Code.GOODS_FAILED);
    }
}
