/*
 * Drives the us and kr account screens through Robolectric by tapping and typing into fragments
 * found by tag. It then checks toasts, started activities, the login results that PDTestBase
 * records and the account saved in PDDBManager. Each test calls setUp with its area, opens the
 * main activity with start(1001, null) and waits on the stub server's replies with Async.until or
 * waitLogin. The us tests cover email registration with a repeated password, resetting a password
 * by emailed code, the privacy consent gate, and Twitter and Naver logins; the kr tests cover the
 * terms screen and Naver.
 */
package com.obvanix.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.test.Async;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.config.PDHttpContants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 区域界面: us (重复密码注册、找回密码、隐私同意、Twitter 与更多登录方式), kr (条款、Naver)
 */
@RunWith(RobolectricTestRunner.class)
public class PDAreaScreensTest extends PDTestBase {

    @Test
    public void usRegisterWithRepeatedPassword() throws Exception {
        setUp("us");
        PDSDKMainActivity activity = start(1001, null);
        tap(screen(activity, "PDSDKMainFragment"), "pd_sdk_dialog_login_email");
        Fragment login = screen(activity, "PDSDKLoginFragment");
        type(login, "pd_sdk_login_account", "cid@example.com");
        type(login, "pd_sdk_login_pwd", "secret1");
        // Tapping register with both login fields filled opens the area's register screen. The
        // asserts below expect the us subclass with the typed email carried over.
        tap(login, "pd_sdk_login_register");
        Fragment register = screen(activity, "PDSDKRegisterByEmailFragment");
        assertEquals("com.obvanix.pd.UI.us.Account.PDSDKRegisterByEmailFragment", register.getClass().getName());
        assertEquals("cid@example.com", text(register, "pd_sdk_email_user_register_email"));
        // Only the repeat field is typed here, so the password comes from the login screen.
        // "secret9" differs from "secret1", so registration must stop with a toast before any
        // login is reported.
        type(register, "pd_sdk_email_dialog_user_repwd", "secret9");
        tap(register, "pd_sdk_email_user_regist");
        assertEquals(text("pd_sdk_password_not_same"), toast());

        // Sleeps in real time, not looper time, to leave a gap between the two taps on the
        // register button.
        Thread.sleep(600);
        type(register, "pd_sdk_email_dialog_user_repwd", "secret1");
        tap(register, "pd_sdk_email_user_regist");
        // A successful registration passes through the auto-login screen before the login result
        // reaches the listener.
        Async.until(() -> screen(activity, "PDSDKAutoLoginFragment") != null);
        waitLogin(1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(0)[0]);
        assertEquals("cid@example.com", lastLogin().getString("account_id"));
        // The saved login account records email as its type.
        assertEquals("em_acc_type", PDDBManager.getInstance().getLoginAcc().getAccountType());
    }

    @Test
    public void usResetPasswordByCodeThenLogIn() throws Exception {
        setUp("us");
        // Registers the account through the request API without the UI, so the reset flow has an
        // existing account. 200 is the status handed to onSuccess or onFailed.
        assertEquals(200, await(l -> PDRegisterRequest.PDRegistByEmailAndSendEmail(host, "dee@example.com", "oldpass1", l))[0]);
        PDSDKMainActivity activity = start(1001, null);
        tap(screen(activity, "PDSDKMainFragment"), "pd_sdk_dialog_login_email");
        Fragment login = screen(activity, "PDSDKLoginFragment");
        // 验证码请求的失败在界面关闭之后才到
        tap(login, "pd_sdk_login_forget");
        Fragment closed = screen(activity, "PDSDKRetrievePasswordFragment");
        // The stub server doesn't know this address, so the code request is expected to fail.
        type(closed, "pd_sdk_user_retrieve_account", "zed@example.com");
        view(closed, "pd_sdk_user_retrieve_getcode").performClick();
        // Removing the fragment right after the click, with commitNow so it happens at once, makes
        // the reply arrive with no screen left. The toast must still appear.
        activity.getSupportFragmentManager().beginTransaction().remove(closed).commitNow();
        Async.until(() -> "no such account".equals(toast()));

        // Typed on the login screen so the retrieve screen opens with this account already filled
        // in.
        type(login, "pd_sdk_login_account", "dee@example.com");
        tap(login, "pd_sdk_login_forget");
        Fragment reset = screen(activity, "PDSDKRetrievePasswordFragment");
        assertEquals("dee@example.com", text(reset, "pd_sdk_user_retrieve_account"));
        tap(reset, "pd_sdk_user_retrieve_getcode");
        // Waits until the stub server has issued a code for this address; by then the get-code
        // button must be disabled.
        Async.until(() -> server.account.lastCode("dee@example.com") != null);
        assertFalse(view(reset, "pd_sdk_user_retrieve_getcode").isEnabled());

        // The code read back from the stub server is the one the reset must accept.
        type(reset, "pd_sdk_user_retrieve_code", server.account.lastCode("dee@example.com"));
        type(reset, "pd_sdk_user_retrieve_pwd", "newpass1");
        type(reset, "pd_sdk_user_retrieve_repwd", "newpass1");
        tap(reset, "pd_sdk_user_retrieve_commit");
        // After the reset is committed, login goes through the auto-login screen as after
        // registration.
        Async.until(() -> screen(activity, "PDSDKAutoLoginFragment") != null);
        waitLogin(1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(0)[0]);
        assertEquals("dee@example.com", lastLogin().getString("account_id"));
    }

    @Test
    public void usConsentGateAndPrivacyPage() throws Exception {
        setUp("us");
        PDSDKMainActivity activity = start(1001, null);
        Fragment main = screen(activity, "PDSDKMainFragment");
        // After one tap on the privacy toggle, the guest button still refuses with the confirm
        // toast and shows no dialog.
        tap(main, "pd_inter_user_privacy_ib");
        tap(main, "pd_sdk_dialog_login_gu");
        assertEquals(text("pd_sdk_inter_user_confirm_dialog_text"), toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        TextView privacy = (TextView) view(main, "pd_inter_user_privacy_tv");
        Spanned spanned = (Spanned) privacy.getText();
        // Clicks the first clickable span of the privacy text directly. It must open the web page
        // activity with the privacy URL as its url extra.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(privacy);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDUCPaymentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PDHttpContants.PD_PRIVACY_URL, page.getStringExtra("url"));

        // A second tap on the toggle lets the guest button through to a confirm dialog, whose
        // confirm view starts the guest login.
        tap(main, "pd_inter_user_privacy_ib");
        tap(main, "pd_sdk_dialog_login_gu");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm")).performClick();
        waitLogin(1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(0)[0]);
        assertTrue(lastLogin().getString("account_id").startsWith("Guest_"));
    }

    @Test
    public void usTwitterButtonAndNaverFromTheMoreGrid() throws Exception {
        setUp("us");
        PDSDKMainActivity activity = start(1001, null);
        Fragment main = screen(activity, "PDSDKMainFragment");
        // Twitter login completes with no further screens and finishes the main activity.
        tap(main, "pd_sdk_dialog_login_twitter");
        waitLogin(1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(0)[0]);
        String twitterUser = lastLogin().getString("userid");
        assertTrue(lastLogin().getString("account_id").startsWith("tw_"));
        assertEquals("tw_acc_type", PDDBManager.getInstance().getLoginAcc().getAccountType());
        assertTrue(activity.isFinishing());

        // Logs out so the next open shows a screen for a logged-out account instead of logging in
        // again.
        PDDBManager.getInstance().logout();
        PDSDKMainActivity again = start(1001, null);
        // 已登出的账号: 区域的账号列表界面 (us 的是登录方式界面)
        Fragment spinner = screen(again, "PDSDKLoginFragmentSpinner");
        tap(spinner, "pd_sdk_dialog_login_more_bt");
        GridView grid = (GridView) view(spinner, "pd_sdk_moreLogin_gridview");
        // The more-logins grid holds four entries. The loop finds the one labelled Naver by
        // building each item's view; if none matched, naver would stay -1.
        assertEquals(4, grid.getAdapter().getCount());
        int naver = -1;
        for (int i = 0; i < 4; i++) {
            TextView name = grid.getAdapter().getView(i, null, grid).findViewById(ResourcesUtil.getId("pd_sdk_morelogin_item_name"));
            if ("Naver".equals(name.getText().toString())) {
                naver = i;
            }
        }
        // Position and id are both the found index; no clicked view is needed.
        grid.performItemClick(null, naver, naver);
        waitLogin(2);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(1)[0]);
        assertTrue(lastLogin().getString("account_id").startsWith("naver_"));
        // Naver logs in as a different user from the Twitter login above, and logins now holds two
        // results.
        assertFalse(twitterUser.equals(lastLogin().getString("userid")));
        assertEquals("naver_acc_type", PDDBManager.getInstance().getLoginAcc().getAccountType());
    }

    @Test
    public void krTermsScreenThenGuestThroughTheDefaultConfirm() throws Exception {
        setUp("kr");
        PDSDKMainActivity activity = start(1001, null);
        // Without saved consent, kr opens on the terms screen instead of the main screen.
        Fragment terms = screen(activity, "PDSDKUserConfirmFragment");
        tap(terms, "pd_sdk_user_imageView_1");
        // The first image opens the terms page in the web activity.
        assertEquals(PDUCPaymentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((CheckBox) view(terms, "pd_sdk_user_checkBox_1")).setChecked(true);
        // With only the first box checked, confirm is refused with a tip and isConfirmed is not
        // written.
        tap(terms, "pd_sdk_user_comfirm_iv");
        assertEquals(text("pd_sdk_User_need_confirm__tips"), toast());
        assertEquals("", SPUtils.getConfigSP("isConfirmed"));

        ((CheckBox) view(terms, "pd_sdk_user_checkBox_2")).setChecked(true);
        // With both boxes checked, confirm goes through to the main screen, which in kr shows a
        // guest image button.
        tap(terms, "pd_sdk_user_comfirm_iv");
        Fragment main = screen(activity, "PDSDKMainFragment");
        assertNotNull(view(main, "pd_sdk_login_guest_iv"));
        tap(main, "pd_sdk_login_guest_iv");
        // kr uses the shared guest confirm fragment from the Account package rather than an area
        // subclass.
        Fragment confirm = screen(activity, "PDSDKGuestConfirmFragment");
        assertEquals("com.obvanix.pd.UI.Account.PDSDKGuestConfirmFragment", confirm.getClass().getName());
        tap(confirm, "pd_sdk_guest_login_confirm");
        waitLogin(1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(0)[0]);
        assertEquals("guest_acc_type", PDDBManager.getInstance().getLoginAcc().getAccountType());
    }

    @Test
    public void krNaverLogin() throws Exception {
        setUp("kr");
        // Storing the consent flag before opening skips the terms screen, so the main screen is
        // there at once.
        SPUtils.setConfigSP("isConfirmed", "1");
        PDSDKMainActivity activity = start(1001, null);
        tap(screen(activity, "PDSDKMainFragment"), "pd_sdk_login_naver_iv");
        waitLogin(1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(0)[0]);
        assertTrue(lastLogin().getString("account_id").startsWith("naver_"));
        assertEquals("naver_acc_type", PDDBManager.getInstance().getLoginAcc().getAccountType());
    }

    /**
     * Replaces the whole text of an EditText found by resource name.
     */
    private static void type(Fragment fragment, String id, String text) {
        ((EditText) view(fragment, id)).setText(text);
    }

    /**
     * Reads a view's current text. The one-argument text in PDTestBase reads a string resource
     * instead.
     */
    private static String text(Fragment fragment, String id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }
}
