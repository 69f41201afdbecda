/*
 * Covers guest accounts in the tw area: logging in to an existing guest by id and recode, the
 * captcha step during guest registration, registration with no network, saving the guest id image,
 * and the back-key prompt. Each test starts the stub server, opens the main activity with start
 * and walks the screens by tag through the PDTestBase helpers. Failures are checked through toasts
 * and an empty logins list, and successes through the recorded Bundle and the account stored in
 * PDDBManager.
 */
package com.obvanix.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.FloatWindows.PDTencentCaptchaActivity;
import com.obvanix.test.Async;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * 游客 (默认区域 tw): 游客账号登录、验证码、无网络、保存游客信息图片、返回键
 */
@RunWith(RobolectricTestRunner.class)
public class PDGuestAccountTest extends PDTestBase {

    @Test
    public void temporaryAccountLoginByGuestIdAndRecode() throws Exception {
        setUp("tw");
        // Made on the server before the screens open. guest[0] is the id, guest[1] the recode and
        // guest[3] the userid.
        String[] guest = createGuest();
        PDSDKMainActivity activity = start(1001, null);
        tap(screen(activity, "PDSDKMainFragment"), "pd_sdk_dialog_login_email");
        tap(screen(activity, "PDSDKLoginFragment"), "pd_sdk_login_guest_account");
        Fragment look = screen(activity, "PDSDKLookTemporaryAccount");
        ((EditText) view(look, "pd_sdk_look_account_uid")).setText(guest[0]);
        ((EditText) view(look, "pd_sdk_look_account_pwd")).setText("12 34");
        tap(look, "pd_sdk_look_account_button");
        assertEquals(text("pd_sdk_error_space"), toast());

        ((EditText) view(look, "pd_sdk_look_account_pwd")).setText("x" + guest[1]);
        tap(look, "pd_sdk_look_account_button");
        Async.until(() -> "wrong guest id or recode".equals(toast()));
        assertTrue(logins.isEmpty());

        // Real time passes between the failed attempt and the final one.
        Thread.sleep(600);
        ((EditText) view(look, "pd_sdk_look_account_pwd")).setText(guest[1]);
        tap(look, "pd_sdk_look_account_button");
        waitLogin(1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(0)[0]);
        assertEquals(guest[3], lastLogin().getString("userid"));
        // Both the nickname and the stored account name are Guest_ followed by the guest id.
        assertEquals("Guest_" + guest[0], lastLogin().getString("nickname"));
        PdAccBean acc = PDDBManager.getInstance().getLoginAcc();
        assertEquals("Guest_" + guest[0], acc.getmAcc());
        assertEquals("guest_acc_type", acc.getAccountType());
    }

    @Test
    public void captchaRoundTrip() throws Exception {
        setUp("tw");
        // Makes the stub server ask for a captcha during guest registration.
        server.account.captcha = true;
        PDSDKMainActivity activity = start(1001, null);
        tap(screen(activity, "PDSDKMainFragment"), "pd_sdk_dialog_login_gu");
        // Choosing not to save the guest info starts the registration.
        tap(screen(activity, "PDSDKGuestConfirmFragment"), "pd_sdk_guest_not_save");
        ShadowActivity shadow = shadowOf(activity);
        Async.until(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The captcha activity must have been started for result with this request code, and no
        // login is reported while it is open.
        assertEquals(10861, started.requestCode);
        assertTrue(logins.isEmpty());

        // Robolectric records the intent but does not launch the activity, so it is built by hand
        // from the captured intent.
        PDTencentCaptchaActivity captcha = Robolectric.buildActivity(PDTencentCaptchaActivity.class, started.intent).setup().get();
        WebView page = (WebView) ((ViewGroup) captcha.findViewById(android.R.id.content)).getChildAt(0);
        // The page loaded is the stub server's captcha page with an appid query.
        assertTrue(shadowOf(page).getLastLoadedUrl().matches("http://127.0.0.1:18080/account/captcha.html\\?appid=.+"));
        String[] pair = server.account.solveCaptcha();
        // Passes the pair the stub server accepts, as the captcha page would after a solve.
        captcha.onVerify(pair[0], pair[1]);
        idle();
        assertTrue(captcha.isFinishing());
        // Hands the captcha activity's result code and intent back to the main activity, which
        // then finishes the guest login.
        shadow.receiveResult(started.intent, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
        waitLogin(1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(0)[0]);
        assertTrue(lastLogin().getString("account_id").startsWith("Guest_"));
    }

    @Test
    public void noNetworkStopsTheGuestRegistration() throws Exception {
        setUp("tw");
        PDSDKMainActivity activity = start(1001, null);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the SDK see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        tap(screen(activity, "PDSDKMainFragment"), "pd_sdk_dialog_login_gu");
        tap(screen(activity, "PDSDKGuestConfirmFragment"), "pd_sdk_guest_not_save");
        // Registration stops at the connection check: a toast appears, no login result arrives, no
        // account is stored and the activity stays open.
        assertEquals(text("pd_sdk_error_connect_check"), toast());
        assertTrue(logins.isEmpty());
        assertNull(PDDBManager.getInstance().getLoginAcc());
        assertFalse(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twGuestSavesTheIdImage() throws Exception {
        setUp("tw");
        PDSDKMainActivity activity = start(1001, null);
        tap(screen(activity, "PDSDKMainFragment"), "pd_sdk_dialog_login_gu");
        // Saving the guest info writes an image besides logging in.
        tap(screen(activity, "PDSDKGuestConfirmFragment"), "pd_sdk_guest_save");
        waitLogin(1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, logins.get(0)[0]);
        Async.until(activity::isFinishing);
        // Once the activity finishes, exactly one non-empty .jpg must be in pd_cache under the
        // app's external files.
        File[] images = activity.getExternalFilesDir("pd_cache").listFiles();
        assertEquals(1, images.length);
        assertTrue(images[0].getName().endsWith(".jpg") && images[0].length() > 0);
    }

    @Test
    public void backKeyAsksBeforeQuitting() throws Exception {
        setUp("tw");
        PDSDKMainActivity activity = start(1001, null);
        DialogFragment main = (DialogFragment) screen(activity, "PDSDKMainFragment");
        // Sends the back key to the main fragment's dialog rather than to the activity.
        main.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(text("pd_sdk_keyboard_back_tip_msg"), shadowOf(prompt).getMessage().toString());
        // The quit prompt shows over the main dialog, which stays shown.
        assertTrue(main.getDialog().isShowing());
    }
}
