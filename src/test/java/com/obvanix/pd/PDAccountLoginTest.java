/*
 * Robolectric tests that drive the account login screens of PDSDKMainActivity in region tw, using
 * the helpers of PDTestBase. They check which fragment appears, which toasts show, what the login
 * callbacks in logins receive and what PDDBManager stores. Cases cover a guest login followed by a
 * token login and a first screen chosen from the saved history. They also cover cancelling auto
 * login, a stored password that fails the format check and a refused token. The rest cover the
 * saved-account list with deletions, email and password login, email registration with a mailed
 * code, and certification during a password login.
 */
package com.obvanix.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.test.Async;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * 登录界面 (默认区域 tw): 首屏、自动登录、保存的账号、游客、账号密码
 */
@RunWith(RobolectricTestRunner.class)
public class PDAccountLoginTest extends PDTestBase {

    @Test
    public void guestLogsInThenSecondStartLogsInByToken() throws Exception {
        setUp("tw");
        PDSDKMainActivity activity = start(1001, null);
        tap(screen(activity, "PDSDKMainFragment"), "pd_sdk_dialog_login_gu");
        tap(screen(activity, "PDSDKGuestConfirmFragment"), "pd_sdk_guest_not_save");
        waitLogin(1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(0)[0]);
        // The guest account id is generated as Guest_ followed by digits, and the activity closes
        // itself after the login.
        Bundle data = lastLogin();
        assertTrue(data.getString("account_id").matches("Guest_\\d+"));
        assertTrue(activity.isFinishing());
        PdAccBean acc = PDDBManager.getInstance().getLoginAcc();
        assertEquals(data.getString("account_id"), acc.getmAcc());
        assertEquals("guest_acc_type", acc.getAccountType());

        // A second start with the stored guest passes through the auto-login screen and returns
        // the same user and account with a new token.
        PDSDKMainActivity second = start(1001, null);
        assertNotNull(screen(second, "PDSDKAutoLoginFragment"));
        waitLogin(2);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(1)[0]);
        assertEquals(data.getString("userid"), lastLogin().getString("userid"));
        assertEquals(data.getString("account_id"), lastLogin().getString("account_id"));
        assertFalse(data.getString("token").equals(lastLogin().getString("token")));
    }

    @Test
    public void firstScreenFollowsTheHistory() throws Exception {
        setUp("tw");
        // A saved but logged-out account leads straight to the saved-account list rather than to
        // the main or auto-login screen.
        PDDBManager.getInstance().login("Guest_1", "t1", "u1", "ACCOUNT", "guest_acc_type");
        PDDBManager.getInstance().logout();
        assertNotNull(screen(start(1001, null), "PDSDKLoginFragmentSpinner"));

        // 关闭自动登录: 已登录的账号也进账号列表
        PDDBManager.getInstance().login("Guest_1", "t1", "u1", "ACCOUNT", "guest_acc_type");
        // Re-initialising with different PDInfo flags changes how a logged-in account is handled
        // on the next start.
        PDManager.getInstance().init(host, new PDInfo("1000000001", "tw", false, true));
        PDSDKMainActivity activity = start(1001, null);
        assertNotNull(screen(activity, "PDSDKLoginFragmentSpinner"));
        assertNull(screen(activity, "PDSDKAutoLoginFragment"));
    }

    @Test
    public void switchOrCloseWithinTwoSecondsStopsTheAutoLogin() throws Exception {
        setUp("tw");
        // createGuest's fields are used by index: 0 is the number after Guest_, 2 goes into the
        // token position of login, and 3 is the user id.
        String[] guest = createGuest();
        PDDBManager.getInstance().login("Guest_" + guest[0], guest[2], guest[3], "ACCOUNT", "guest_acc_type");
        PDSDKMainActivity activity = start(1001, null);
        Fragment auto = screen(activity, "PDSDKAutoLoginFragment");
        assertEquals("Guest_" + guest[0], ((TextView) view(auto, "pd_sdk_dialog_auto_login_acc_TextView")).getText().toString());
        tap(auto, "pd_sdk_dialog_auto_login_switch_Button");
        assertNotNull(screen(activity, "PDSDKLoginFragmentSpinner"));
        // 另一次: 自动登录界面在两秒内被销毁 (如旋转屏幕)
        PDSDKMainActivity second = start(1001, null);
        // commitNow removes the auto-login fragment synchronously, before its two-second delay can
        // fire.
        second.getSupportFragmentManager().beginTransaction().remove(screen(second, "PDSDKAutoLoginFragment")).commitNow();
        // Waiting past the two seconds and then draining the main looper gives any pending auto
        // login the chance to run.
        Thread.sleep(2500);
        idle();
        // 若已发出登录请求, 等它的回答
        Thread.sleep(500);
        idle();
        assertTrue(logins.isEmpty());
        assertFalse(activity.isFinishing());
        // The second activity must not fall back to the main screen after its auto-login fragment
        // was removed.
        assertNull(screen(second, "PDSDKMainFragment"));
    }

    @Test
    public void storedPasswordOfTheWrongFormatOpensTheMainScreenWithoutARequest() throws Exception {
        setUp("tw");
        // The server accepts bad pw at registration, so only the client's own format check can
        // reject it later.
        assertEquals(200, await(l -> PDRegisterRequest.PDRegistByEmailAndSendEmail(host, "fay@example.com", "bad pw", l))[0]);
        PDSDKMainActivity activity = start(0, null);
        Bundle bundle = new Bundle();
        bundle.putInt("content_type", 1006);
        bundle.putString("login_name", "fay@example.com");
        bundle.putString("login_password", "bad pw");
        // content_type 1006 with a login name and password makes the auto-login screen try a
        // password login.
        activity.changeDialogFragment("PDSDKAutoLoginFragment", bundle);
        Async.until(() -> screen(activity, "PDSDKMainFragment") != null);
        // The extra wait and idle let any request that did go out come back before the test
        // asserts that none did.
        Thread.sleep(500);
        idle();
        assertTrue(logins.isEmpty());
    }

    @Test
    public void refusedTokenRemovesTheAccountAndShowsTheMainScreen() throws Exception {
        setUp("tw");
        PDDBManager.getInstance().login("Guest_7", "stale-token", "u7", "ACCOUNT", "guest_acc_type");
        PDSDKMainActivity activity = start(1001, null);
        // The server refuses the stale token, which empties the saved account list; the test polls
        // because the reply arrives asynchronously.
        Async.until(() -> PDDBManager.getInstance().getmPddbMaster().getAccList(5).isEmpty());
        assertNotNull(screen(activity, "PDSDKMainFragment"));
        assertTrue(logins.isEmpty());
    }

    @Test
    public void savedAccountLoginKeepsTheSelectionWhenARowAboveIsDeleted() throws Exception {
        setUp("tw");
        String[] a = createGuest();
        String[] b = createGuest();
        String[] c = createGuest();
        for (String[] g : new String[][]{a, b, c}) {
            PDDBManager.getInstance().login("Guest_" + g[0], g[2], g[3], "ACCOUNT", "guest_acc_type");
        }
        // Each login saves its account, and the logout leaves all three listed with no active
        // login.
        PDDBManager.getInstance().logout();
        PDSDKMainActivity activity = start(1001, null);
        Fragment spinner = screen(activity, "PDSDKLoginFragmentSpinner");
        // Tapping the account row opens the drop-down list.
        tap(spinner, "pd_sdk_user_RelativeLayout");
        ListView list = (ListView) view(spinner, "pd_sdk_spinner_contants");
        assertEquals(View.VISIBLE, list.getVisibility());
        // 列表: c, b, a; 选 b, 再删掉上面的 c
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("Guest_" + b[0], ((TextView) view(spinner, "pd_sdk_user_spinner_accoumt")).getText().toString());
        // Deleting row 0 shifts b up to position 0, and the login must still use b, not whatever
        // now sits at the old index.
        deleteRow(list, 0);
        assertEquals(2, PDDBManager.getInstance().getmPddbMaster().getAccList(5).size());
        tap(spinner, "pd_sdk_dialog_spinner_login");
        waitLogin(1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(0)[0]);
        // b[3] is compared with both the callback's userid and the stored login, which proves the
        // selection survived the deletion.
        assertEquals(b[3], lastLogin().getString("userid"));
        assertEquals("Guest_" + b[0], lastLogin().getString("account_id"));
        assertEquals(b[3], PDDBManager.getInstance().getLoginAcc().getmUserID());
    }

    @Test
    public void deletingTheLastSavedAccountOpensTheMainScreen() throws Exception {
        setUp("tw");
        PDDBManager.getInstance().login("Guest_3", "t3", "u3", "ACCOUNT", "guest_acc_type");
        PDDBManager.getInstance().logout();
        PDSDKMainActivity activity = start(1001, null);
        Fragment spinner = screen(activity, "PDSDKLoginFragmentSpinner");
        // Removing the only saved account empties the list and sends the user back to the main
        // screen.
        deleteRow((ListView) view(spinner, "pd_sdk_spinner_contants"), 0);
        assertTrue(PDDBManager.getInstance().getmPddbMaster().getAccList(5).isEmpty());
        assertNotNull(screen(activity, "PDSDKMainFragment"));
    }

    @Test
    public void accountAndPasswordLogin() throws Exception {
        setUp("tw");
        assertEquals(200, await(l -> PDRegisterRequest.PDRegistByEmailAndSendEmail(host, "ann@example.com", "secret1", l))[0]);
        PDSDKMainActivity activity = start(1001, null);
        tap(screen(activity, "PDSDKMainFragment"), "pd_sdk_dialog_login_email");
        Fragment login = screen(activity, "PDSDKLoginFragment");

        // With both fields empty, the local account check fails first.
        tap(login, "pd_sdk_login_button");
        assertEquals(text("pd_sdk_error_account"), toast());
        type(login, "pd_sdk_login_account", "ann@example.com");
        type(login, "pd_sdk_login_pwd", "bad pw");
        tap(login, "pd_sdk_login_button");
        // bad pw is rejected by the client password check, which shows its own toast.
        assertEquals(text("pd_sdk_error_Password"), toast());

        // secret2 passes the client check but the server refuses it; the server's message appears
        // as a toast and no login callback fires.
        type(login, "pd_sdk_login_pwd", "secret2");
        tap(login, "pd_sdk_login_button");
        Async.until(() -> "wrong password".equals(toast()));
        assertTrue(logins.isEmpty());

        type(login, "pd_sdk_login_pwd", "secret1");
        tap(login, "pd_sdk_login_button");
        waitLogin(1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(0)[0]);
        assertEquals("ann@example.com", lastLogin().getString("account_id"));
        // A successful email login is stored with type em_acc_type.
        assertEquals("em_acc_type", PDDBManager.getInstance().getLoginAcc().getAccountType());
    }

    @Test
    public void registerByEmailWithTheEmailedCodeThenLogIn() throws Exception {
        setUp("tw");
        PDSDKMainActivity activity = start(1001, null);
        tap(screen(activity, "PDSDKMainFragment"), "pd_sdk_dialog_login_email");
        tap(screen(activity, "PDSDKLoginFragment"), "pd_sdk_login_register");
        Fragment register = screen(activity, "PDSDKRegisterByEmailFragment");
        type(register, "pd_sdk_email_user_register_email", "bob@");
        type(register, "pd_sdk_email_dialog_user_pwd", "secret1");
        tap(register, "pd_sdk_email_user_regist");
        // bob@ fails the local email check, which shows its error toast.
        assertEquals(text("pd_sdk_error_email_str"), toast());
        Thread.sleep(600);

        type(register, "pd_sdk_email_user_register_email", "bob@example.com");
        tap(register, "pd_sdk_email_user_regist");
        // 服务器要验证码: 弹出验证码框, 发出邮件并开始倒计时
        Async.until(() -> server.account.lastCode("bob@example.com") != null);
        idle();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        // The get-code button stays disabled while its countdown runs, and the label ends with the
        // target address.
        assertFalse(find(codeDialog, "pd_sdk_diaolog_user_getcode_dialog").isEnabled());
        assertTrue(((TextView) find(codeDialog, "pd_sdk_email_user_data")).getText().toString().endsWith(":bob@example.com"));


        Thread.sleep(600);
        ((EditText) find(codeDialog, "pd_sdk_dialog_user_regist_code_dialog")).setText(server.account.lastCode("bob@example.com"));
        // Entering the code the server issued and confirming completes the registration, after
        // which the auto-login screen logs in.
        find(codeDialog, "pd_sdk_email_user_regist_dialog").performClick();
        Async.until(() -> screen(activity, "PDSDKAutoLoginFragment") != null);
        waitLogin(1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(0)[0]);
        assertEquals("bob@example.com", lastLogin().getString("account_id"));
        assertEquals("em_acc_type", PDDBManager.getInstance().getLoginAcc().getAccountType());
    }

    @Test
    public void passwordLoginRefusedForCertificationLogsInAfterIt() throws Exception {
        setUp("tw");
        JSONObject account = (JSONObject) await(l -> PDRegisterRequest.PDRegistByEmailAndSendEmail(host, "eve@example.com", "secret1", l))[1];
        // From here on the server demands certification for this user id before it allows a login.
        server.account.requireCertification(account.getString("userid"), "");
        // 注册后的账号密码登录 (content_type 1006) 被要求实名认证: 还没有令牌, 认证带账号与密码
        PDSDKMainActivity activity = start(0, null);
        Bundle bundle = new Bundle();
        bundle.putInt("content_type", 1006);
        bundle.putString("login_name", "eve@example.com");
        bundle.putString("login_password", "secret1");
        activity.changeDialogFragment("PDSDKAutoLoginFragment", bundle);
        // The refused password login opens the certification screen; submitting a name and an id
        // number then completes the login for the same user.
        Async.until(() -> screen(activity, "PDSDKCertificationFragment") != null);
        Fragment certification = screen(activity, "PDSDKCertificationFragment");
        type(certification, "pd_sdk_certification_name", "Eve");
        type(certification, "pd_sdk_certification_idno", "B987654321");
        tap(certification, "pd_sdk_certification_commit");
        waitLogin(1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(0)[0]);
        assertEquals(account.getString("userid"), lastLogin().getString("userid"));
    }

    private void deleteRow(ListView list, int position) {
        // Builds the row through the adapter instead of reading a laid-out child, then clicks its
        // delete button and drains the main looper.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_delete")).performClick();
        idle();
    }

    private static View find(Dialog dialog, String id) {
        // Looks up a dialog view by resource name, which ResourcesUtil.getId turns into an id.
        return dialog.findViewById(ResourcesUtil.getId(id));
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    private static void type(Fragment fragment, String id, String text) {
        ((EditText) view(fragment, id)).setText(text);
    }
}
