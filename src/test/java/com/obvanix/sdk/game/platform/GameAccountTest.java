/*
 * Covers start-up and account flows against the test server. Init reads server config and starts
 * the channel, MBI and AppsFlyer. Guest login produces a token, BI records and an AppsFlyer event.
 * Switch user, logout and guest reset are checked through the account database. The remaining
 * tests cover binding a guest and calls made before init.
 */
package com.obvanix.sdk.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.mbi.entity.MBIAccount;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.test.Async;
import com.appsflyer.AppsFlyerLib;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 初始化与账号: init, 游客登录, 切换账号, 登出与重置游客, 游客绑定, init 之前的调用
 */
@RunWith(RobolectricTestRunner.class)
public class GameAccountTest extends GameTestBase {

    @Test
    public void initReadsServerConfigStartsMbiAndChannel() {
        // Put before init, so the check below shows init fetched it and stored it in the platform
        // property preferences.
        server.sdk.config.put("pay_notice", "on");
        init();
        assertEquals("on", PlatformPropertySP.GetValueFormSP(activity, "pay_notice", ""));
        assertEquals("com.obvanix.sdk.platform.impl.PDChannelImpl", InstanceCore.getChannelAccessible().getClass().getName());
        assertEquals(activity.getApplicationContext(), MBIServiceManager.getContext());
        assertTrue(game.apiAvailable(PlatformGame.Api.SWITCH_USER));
        assertTrue(AppsFlyerLib.getInstance().isStarted());
    }

    @Test
    public void guestLoginGivesAServerTokenAndRecordsTheRegistration() {
        init();
        // Cleared before login so the first logged event belongs to the guest login.
        AppsFlyerLib.getInstance().clearLoggedEvents();
        JSONObject login = loginGuest();
        String userid = login.optString("userid");
        assertTrue(login.optString("account_id").startsWith("Guest_"));
        // 替身服务器的令牌检查认得这个令牌
        game.verifyToken(login.optString("token"), null);
        assertEquals(userid, await(PlatformGame.Code.VERIFY_TOKEN_SUCCESS).optString("userid"));
        assertEquals(userid, MBIAccount.getInstance().getUserid());
        // BI records arrive asynchronously, so the test polls until two of each kind are present.
        Async.until(() -> server.bi.records("register").size() == 2 && server.bi.records("loginbut").size() == 2);
        assertTrue(server.bi.records("register").stream().anyMatch(record -> record.contains(userid)));
        // The login event is expected first among those logged since the clear.
        assertEquals("AF_LOGIN", AppsFlyerLib.getInstance().getLoggedEvents().get(0).name);
        assertEquals("guest_acc_type", game.UserLoginType(activity));
    }

    @Test
    public void switchUserLogsOutAndOpensTheLoginScreen() {
        init();
        loginGuest();
        game.switchUser(activity);
        await(PlatformGame.Code.SWITCH_USER_SUCCESS);
        assertNull(PDDBManager.getInstance().getLoginAcc());
        openScreen(1001);
    }

    @Test
    public void logoutThenResetGuestForgetsTheGuest() {
        init();
        loginGuest();
        game.logout(activity);
        await(PlatformGame.Code.LOGOUT_SUCCESS);
        assertNull(PDDBManager.getInstance().getLoginAcc());
        // After logout, the guest remains in the account list with one entry, and reSetGuest then
        // removes it.
        assertEquals(1, PDDBManager.getInstance().getmPddbMaster().getAccList(5).size());
        game.reSetGuest(activity);
        assertTrue(PDDBManager.getInstance().getmPddbMaster().getAccList(5).isEmpty());
    }

    @Test
    public void bindGuestToTwitter() {
        init();
        String userid = loginGuest().optString("userid");
        game.doBindGuest(activity, "bind_twitter");
        openScreen(1012);
        assertEquals(userid, await(PlatformGame.Code.BIND_GUEST_SUCCESS).optString("userid"));
        assertEquals("tw_acc_type", game.UserLoginType(activity));
    }

    @Test
    public void callsBeforeInitDoNothingUntilInitEnds() {
        // 进程里还没有 init: 没有配置, 没有渠道
        InstanceCore.init(null);
        // Clearing both config and channel makes the process look as if init never ran.
        InstanceCore.setChannelAccessible(null);
        game.login(activity, false);
        game.pay(activity, goods(GEM), "");
        game.goodsData(activity);
        // Runs queued work so any screen or order the three calls would start has happened before
        // the checks.
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.sdk.orders.isEmpty());

        // A normal init afterwards must still allow a guest login, so the earlier calls leave no
        // state that blocks it.
        init();
        loginGuest();
    }
}
