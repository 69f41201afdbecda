/*
 * Drives the account screens end to end under Robolectric. Each test calls a PlatformGame method,
 * opens the screen it starts, and taps or types into views found by resource name. It then awaits
 * the code delivered to the game callback and checks the test server's account state. GameTestBase
 * supplies init, loginGuest, openScreen, await and server, and PDTestBase supplies screen, view
 * and tap. ShadowToast gives the latest error message, compared with resource text through text().
 */
package com.obvanix.sdk.game.platform;

import static com.obvanix.pd.PDTestBase.screen;
import static com.obvanix.pd.PDTestBase.tap;
import static com.obvanix.pd.PDTestBase.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.test.Async;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 账号界面: 扫码登录, 游客解绑, 用户中心与实名认证, 登录被要求认证或激活, 微信重新登录
 */
@RunWith(RobolectricTestRunner.class)
public class GameAccountScreensTest extends GameTestBase {

    /** The newest screen with this tag, once it is shown (the auto login waits 2 s before its request). */
    private static Fragment shown(PDSDKMainActivity activity, String tag) {
        // Polls instead of looking once, because the fragment is added only after that request
        // returns; screen is called again to return the instance now present.
        Async.until(() -> screen(activity, tag) != null);
        return screen(activity, tag);
    }

    /**
     * The view must be an EditText, otherwise the cast throws.
     */
    private static void type(Fragment fragment, String id, String text) {
        ((EditText) view(fragment, id)).setText(text);
    }

    /**
     * Resolves a string resource by name, so expected toast text comes from the same resources the
     * screens use.
     */
    private String text(String name) {
        return activity.getString(ResourcesUtil.getString(name));
    }

    @Test
    public void qrLoginConfirmedByTheLoggedInUser() {
        init();
        String userid = loginGuest().optString("userid");
        // Creates a pending QR login on the server; qrLoginUser later reports which user, if any,
        // confirmed that url.
        String url = server.account.newQrLogin();
        game.doStartQRLogin(activity, url);
        tap(screen(openScreen(1011), "PDSDKQrcodeLoginFragment"), "pd_sdk_qrcode_login_confirm");
        assertEquals(url, await(PlatformGame.Code.QRCODE_LOGIN_SUCCESS).optString("url"));
        // The server links the url to the guest's userid, showing the confirm request was sent as
        // the logged-in user.
        assertEquals(userid, server.account.qrLoginUser(url));
    }

    @Test
    public void qrLoginAndUnbindRefusedOrCanceled() {
        init();
        String url = server.account.newQrLogin();
        // 没有登录的账号: 不发请求
        game.doStartQRLogin(activity, url);
        PDSDKMainActivity qr = openScreen(1011);
        await(PlatformGame.Code.QRCODE_LOGIN_FAILED);
        // With no logged-in account, the screen's activity finishes instead of waiting for a
        // confirm.
        assertTrue(qr.isFinishing());
        assertEquals(text("pd_sdk_qrcode_login_error"), ShadowToast.getTextOfLatestToast());

        loginGuest();
        game.doStartQRLogin(activity, url);
        tap(screen(openScreen(1011), "PDSDKQrcodeLoginFragment"), "pd_sdk_qrcode_login_cancel");
        await(PlatformGame.Code.QRCODE_LOGIN_CANCEL);
        // After cancel, no user is linked to the url, reported as an empty string.
        assertEquals("", server.account.qrLoginUser(url));

        // 没有绑定的游客: 不发请求
        game.doUnbindGuest(activity);
        openScreen(1014);
        await(PlatformGame.Code.UNBIND_GUEST_FAILED);
        assertEquals(text("pd_sdk_unbind_guest_not_bound_error"), ShadowToast.getTextOfLatestToast());
        // The refused unbind leaves the account type unchanged as a guest.
        assertEquals("guest_acc_type", game.UserLoginType(activity));
    }

    @Test
    public void unbindAfterBindMakesTheAccountAGuestAgain() {
        init();
        String userid = loginGuest().optString("userid");
        game.doBindGuest(activity, "bind_twitter");
        openScreen(1012);
        await(PlatformGame.Code.BIND_GUEST_SUCCESS);

        game.doUnbindGuest(activity);
        tap(screen(openScreen(1014), "PDSDKUnbindGuestFragment"), "pd_sdk_unbind_guest_confirm");
        // After unbind, the game receives a Guest_ account id again.
        assertTrue(await(PlatformGame.Code.UNBIND_GUEST_SUCCESS).optString("account_id").startsWith("Guest_"));
        assertEquals("guest_acc_type", game.UserLoginType(activity));
        // 服务器去掉了绑定: 这个游客可以再绑定同一个 Twitter 账号
        game.doBindGuest(activity, "bind_twitter");
        openScreen(1012);
        // The second bind result carries the original userid.
        assertEquals(userid, await(PlatformGame.Code.BIND_GUEST_SUCCESS).optString("userid"));
    }

    @Test
    public void userCenterCertifiesTheAccountAndSwitchesUser() {
        init();
        String userid = loginGuest().optString("userid");
        assertTrue(game.apiAvailable(PlatformGame.Api.USER_CENTER));
        // opencertification: 只有这一个界面, 取消时关闭
        game.opencertification(activity);
        PDSDKMainActivity alone = openScreen(1015);
        tap(screen(alone, "PDSDKCertificationFragment"), "pd_sdk_certification_cancel");
        assertTrue(alone.isFinishing());

        // The server now requires certification for this user, so the token login after the switch
        // succeeds only because of the commit below.
        server.account.requireCertification(userid, "");
        game.userCenter(activity);
        PDSDKMainActivity center = openScreen(1003);
        Fragment info = screen(center, "PDSDKUserCenterFragment");
        assertTrue(((TextView) view(info, "pd_sdk_user_center_info")).getText().toString().contains(userid));
        tap(info, "pd_sdk_user_center_certification");
        Fragment certification = screen(center, "PDSDKCertificationFragment");
        tap(certification, "pd_sdk_certification_commit");
        // With both fields empty, commit gives the empty-field error toast.
        assertEquals(text("pd_sdk_certification_empty_error"), ShadowToast.getTextOfLatestToast());
        type(certification, "pd_sdk_certification_name", "Lin");
        type(certification, "pd_sdk_certification_idno", "A123456789");
        tap(certification, "pd_sdk_certification_commit");
        // Polled because the fragment is removed only after the asynchronous commit completes,
        // leaving the user center in place.
        Async.until(() -> screen(center, "PDSDKCertificationFragment") == null);
        assertNotNull(screen(center, "PDSDKUserCenterFragment"));

        // The info fragment found earlier is reused, since the user center is still the screen
        // shown.
        tap(info, "pd_sdk_user_center_switch");
        await(PlatformGame.Code.SWITCH_USER_SUCCESS);
        // Switching clears the stored login account.
        assertNull(PDDBManager.getInstance().getLoginAcc());
        // 认证过的账号令牌登录不再被拒绝
        tap(screen(openScreen(1001), "PDSDKLoginFragmentSpinner"), "pd_sdk_dialog_spinner_login");
        assertEquals(userid, await(PlatformGame.Code.LOGIN_SUCCESS).optString("userid"));
    }

    @Test
    public void loginRefusedForCertificationSucceedsAfterIt() {
        init();
        String userid = loginGuest().optString("userid");
        game.doBindGuest(activity, "bind_twitter");
        openScreen(1012);
        await(PlatformGame.Code.BIND_GUEST_SUCCESS);
        // 证件类型由 certification_flag 给出
        server.account.requireCertification(userid, "2");
        // The bound account is stored after the bind, so this login is refused and the
        // certification screen appears inside the login activity.
        game.login(activity, false);
        PDSDKMainActivity login = openScreen(1001);
        Fragment certification = shown(login, "PDSDKCertificationFragment");
        type(certification, "pd_sdk_certification_name", "Lin");
        type(certification, "pd_sdk_certification_idno", "A123456789");
        tap(certification, "pd_sdk_certification_commit");
        // Committing name and id number completes the pending login as the same user.
        assertEquals(userid, await(PlatformGame.Code.LOGIN_SUCCESS).optString("userid"));
    }

    @Test
    public void activationWithAWrongThenTheRightCode() {
        init();
        String userid = loginGuest().optString("userid");
        // The server will accept only 246810 as this user's activation code.
        server.account.requireActivation(userid, "246810");
        game.login(activity, false);
        PDSDKMainActivity login = openScreen(1001);
        Fragment activation = shown(login, "PDActivationFragment");
        type(activation, "pd_sdk_activation_code", "111111");
        tap(activation, "pd_sdk_activation_commit");
        // Matched as a literal string, not through text(), and polled because the reply arrives
        // asynchronously.
        Async.until(() -> "wrong activation code".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code leaves the same fragment instance in place, so the second attempt types
        // into it.
        assertEquals(activation, screen(login, "PDActivationFragment"));
        type(activation, "pd_sdk_activation_code", "246810");
        tap(activation, "pd_sdk_activation_commit");
        assertEquals(userid, await(PlatformGame.Code.LOGIN_SUCCESS).optString("userid"));
    }

    @Test
    public void refusedWechatTokenOffersWechatAgainOrTheMainScreen() {
        init();
        // Stores a logged-in wx_acc_type account directly in the database, so login starts from
        // that account.
        PDDBManager.getInstance().login("wx_player", "k0", "u1", "ACCOUNT", "wx_acc_type");
        game.login(activity, false);
        PDSDKMainActivity login = openScreen(1001);
        // The test expects the refused token to bring up the relogin screen.
        Fragment relogin = shown(login, "PDSDKWechatReLoginFragment");
        // 项目里没有微信登录插件
        tap(relogin, "pd_sdk_wechat_relogin_wechat");
        assertEquals(text("pd_sdk_third_login_failed"), ShadowToast.getTextOfLatestToast());
        tap(relogin, "pd_sdk_wechat_relogin_other");
        // The other-login option shows the main screen in the same activity.
        assertNotNull(screen(login, "PDSDKMainFragment"));
    }
}
