/*
 * Checks third-party login in the tw area: a provider with no plugin, headless logins opened with
 * content 1013 and an international_login type, and binding a guest to Twitter. It also checks how
 * ThirdManager loads login plugins, forwards events to them and shares to Twitter. headless and
 * bind open the main activity with an extras Bundle, then move the looper clock so delayed work
 * runs. Recorder is registered with ThirdManager to log, in order, the calls the manager passes
 * on. Results are read from the logins and binds lists, the stored account and toasts.
 */
package com.obvanix.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.thirdEmptyLoginImpl;
import com.obvanix.sdk.channel.platform.TestSettings;
import com.obvanix.test.Async;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.ThirdSDKUploadUserInfoInterface;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDShareInfo;
import com.obvanix.utils.config.PDThirdUserInfo;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 第三方登录 (默认区域 tw): 缺少的插件、游客绑定、无界面登录、ThirdManager 的插件工作
 */
@RunWith(RobolectricTestRunner.class)
public class PDThirdLoginTest extends PDTestBase {

    @Test
    public void providerWithoutPluginEndsInAReportedFailure() throws Exception {
        setUp("tw");
        PDSDKMainActivity activity = start(1001, null);
        // Facebook has no plugin here, so the button only shows a failure toast. No result reaches
        // the listener and the screen stays open.
        tap(screen(activity, "PDSDKMainFragment"), "pd_sdk_dialog_login_fb");
        assertEquals(text("pd_sdk_third_login_failed"), toast());
        assertTrue(logins.isEmpty());
        assertFalse(activity.isFinishing());

        // Opened headless with type 3, the failure does reach the listener, as one
        // RESULT_CODE_FAIL, and the activity finishes.
        PDSDKMainActivity headless = headless(3);
        assertEquals(1, logins.size());
        assertEquals(ResultCode.RESULT_CODE_FAIL, logins.get(0)[0]);
        assertTrue(headless.isFinishing());
    }

    @Test
    public void headlessLogins() throws Exception {
        setUp("tw");
        // 没有保存的账号: 自动登录交回空结果
        assertTrue(headless(0).isFinishing());
        assertEquals(1, autoLogins);

        // Type 1 ends in a new guest login.
        headless(1);
        waitLogin(1);
        String guest = lastLogin().getString("userid");
        assertTrue(lastLogin().getString("account_id").startsWith("Guest_"));

        // With the guest saved, type 0 logs in again as the same userid.
        headless(0);
        waitLogin(2);
        assertEquals(guest, lastLogin().getString("userid"));

        // Type 4 ends in a tw_ account, and type 6 below in a naver_ account. All four recorded
        // results must be successes.
        headless(4);
        waitLogin(3);
        assertTrue(lastLogin().getString("account_id").startsWith("tw_"));

        headless(6);
        waitLogin(4);
        assertTrue(lastLogin().getString("account_id").startsWith("naver_"));
        for (Object[] login : logins) {
            assertEquals(ResultCode.RESULT_CODE_SUCCESS, login[0]);
        }
        assertEquals("naver_acc_type", PDDBManager.getInstance().getLoginAcc().getAccountType());
    }

    @Test
    public void bindGuestToTwitterAndTheTwoRefusals() throws Exception {
        setUp("tw");
        // With no bind type, the bind screen refuses with a toast and closes.
        PDSDKMainActivity noType = bind(null);
        assertEquals(text("pd_sdk_bind_guest_bundle_error"), toast());
        assertTrue(noType.isFinishing());

        headless(1);
        waitLogin(1);
        String guest = lastLogin().getString("userid");
        // Binding the logged-in guest keeps its userid and makes the stored account a Twitter one.
        bind("bind_twitter");
        Async.until(() -> binds.size() == 1);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, binds.get(0)[0]);
        assertEquals(guest, ((Bundle) binds.get(0)[1]).getString("userid"));
        assertEquals("tw_acc_type", PDDBManager.getInstance().getLoginAcc().getAccountType());
        // The account list from getAccList(5) holds only one entry after binding.
        assertEquals(1, PDDBManager.getInstance().getmPddbMaster().getAccList(5).size());

        // 已经不是游客
        PDSDKMainActivity notGuest = bind("bind_naver");
        assertEquals(text("pd_sdk_bind_guest_not_guest_error"), toast());
        assertTrue(notGuest.isFinishing());
        // The refusal sends no bind result.
        assertEquals(1, binds.size());
        // 以后用 Twitter 登录就是这个账号
        headless(4);
        waitLogin(2);
        assertEquals(guest, lastLogin().getString("userid"));
    }

    @Test
    public void thirdManagerLoadsPluginsAndPassesEventsOn() throws Exception {
        setUp("tw");
        ThirdManager manager = ThirdManager.getInstance();
        // Configured providers load their plugin classes, facebook gets thirdEmptyLoginImpl, and
        // the more-logins list has four entries.
        assertEquals("com.obvanix.sdk.plugin.twitter.Impl.LoginAccessImpl", manager.getLoginPluginInterface("twitter").getClass().getName());
        assertEquals("com.obvanix.sdk.plugin.naver.Impl.LoginAccessImpl", manager.getLoginPluginInterface("naver").getClass().getName());
        assertTrue(manager.getLoginPluginInterface("facebook") instanceof thirdEmptyLoginImpl);
        assertEquals(4, manager.getMoreLoginBeansList().size());

        Recorder recorder = new Recorder();
        // Registered under its own name, the recorder receives the calls below.
        manager.addLoginPluginMaps("recorder", recorder);
        manager.onStart(host);
        manager.onResume(host);
        manager.onPause(host);
        manager.onStop(host);
        manager.onRestart(host);
        manager.onDestroy(host);
        manager.onActivityResult(host, 7, Activity.RESULT_OK, null);
        manager.logout(host);
        PDPayUserInfo user = new PDPayUserInfo();
        user.setRoleId("r1");
        manager.UploadUserInfo(user);
        // Opening the main screen calls initThirdOnFragment, logged as "fragment".
        // onActivityResult of the main fragment reaches onFragmentResult.
        PDSDKMainActivity activity = start(1001, null);
        Fragment main = screen(activity, "PDSDKMainFragment");
        main.onActivityResult(8, Activity.RESULT_OK, null);
        // The list must match the call order above exactly; init and doLogin record nothing.
        assertEquals("[start, resume, pause, stop, restart, destroy, result 7, logout, user r1, fragment, fragment result 8]", recorder.calls.toString());
    }

    @Test
    public void thirdManagerOfANewProcessWithoutPluginsFailsLoginAndShareAndTakesUpperCaseNames() throws Exception {
        setUp("tw");
        // The private constructor gives a fresh manager instead of the shared instance.
        Constructor<ThirdManager> constructor = ThirdManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        ThirdManager manager = constructor.newInstance();
        // With a null config no plugin is loaded, so twitterOnLogin fails with code 1 and
        // twitterShare fails with its message.
        manager.setLoginPluginConfig(null);
        manager.init(host);
        manager.onResume(host);
        manager.initThirdOnFragment(null);
        final List<Integer> failures = new ArrayList<Integer>();
        manager.twitterOnLogin(null, new Bundle(), new ThirdLoginCallback() {
            @Override
            public void onSuccess(int code, PDThirdUserInfo info) {
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo info) {
                failures.add(code);
            }
        });
        assertEquals("[1]", failures.toString());
        List<String> results = new ArrayList<String>();
        manager.twitterShare(host, new PDShareInfo(), shareCallback(results));
        assertEquals("[failed 调用twitter 分享失败]", results.toString());

        // 配置的名字带大写字母: 插件存在小写名字下, 登录方法与"更多登录方式"都找得到
        manager.setLoginPluginConfig(Collections.singletonList(new PDLoginPluginConfig("Twitter", true, "", "key", "secret", "1")));
        manager.init(host);
        // Found under the lower-case name although the config says Twitter.
        assertEquals("com.obvanix.sdk.plugin.twitter.Impl.LoginAccessImpl", manager.getLoginPluginInterface("twitter").getClass().getName());
        assertEquals("twitter", manager.getMoreLoginBeansList().get(0).getLoginName());
    }

    @Test
    public void twitterShareGoesThroughTheComposer() throws Exception {
        setUp("tw");
        // A small PNG in the cache directory is the image to share.
        File image = new File(host.getCacheDir(), "share.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PDShareInfo info = new PDShareInfo();
        info.setText("hello from the game");
        info.setImagePath(image.getAbsolutePath());
        final List<String> results = new ArrayList<String>();
        ThirdManager.getInstance().twitterShare(host, info, shareCallback(results));
        // The share starts the composer from the host. Building it from the captured intent lets
        // it post and report success.
        Async.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent composer = shadowOf(host).getNextStartedActivity();
        Robolectric.buildActivity(ComposerActivity.class, composer).setup();
        Async.until(() -> !results.isEmpty());
        assertEquals("[success]", results.toString());
        // The newest recorded tweet: index 1 is the text and index 2 the image path, which
        // contains PDtempImge.
        String[] tweet = ComposerActivity.tweets.get(ComposerActivity.tweets.size() - 1);
        assertEquals("hello from the game", tweet[1]);
        assertTrue(tweet[2].contains("PDtempImge"));

        // 没有 consumer key 的配置: 授权失败, 分享以失败结束
        TestSettings settings = new TestSettings(host);
        try {
            settings.put("pd_login_plugin_twitter_app_key", "");
            // Re-initialising picks up the empty key, so the share then fails at authorisation.
            PDManager.getInstance().init(host, PDManager.getInstance().getPdInfo());
            results.clear();
            ThirdManager.getInstance().twitterShare(host, info, shareCallback(results));
            idle();
            assertEquals("[failed twitter 授权失败]", results.toString());
        } finally {
            settings.restore();
        }
    }

    /**
     * Turns each share outcome into a string in results, with the message added for failures.
     */
    private static OnShareCallback shareCallback(final List<String> results) {
        return new OnShareCallback() {
            @Override
            public void onSuccess(int code, String msg) {
                results.add("success");
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add("failed " + msg);
            }

            @Override
            public void onCancel(int code, String msg) {
                results.add("cancel");
            }
        };
    }

    /**
     * Headless login opens with content 1013. Idling 100 ms of looper time runs the SDK's delayed
     * posts before the caller checks.
     */
    private PDSDKMainActivity headless(int type) {
        Bundle extras = new Bundle();
        extras.putInt("international_login", type);
        PDSDKMainActivity activity = start(1013, extras);
        idleFor(100);
        return activity;
    }

    /**
     * Bind opens with content 1012, and a null type is put into the extras as is. 600 ms of looper
     * time lets the bind screen finish its delayed work.
     */
    private PDSDKMainActivity bind(String type) {
        Bundle extras = new Bundle();
        extras.putString("bind_guest_type", type);
        PDSDKMainActivity activity = start(1012, extras);
        idleFor(600);
        return activity;
    }

    /** 记录 ThirdManager 交给插件的调用 */
    private static class Recorder implements LoginPluginInterface, ThirdSDKUploadUserInfoInterface {
        /**
         * Calls in arrival order, compared as one string by the test.
         */
        final List<String> calls = new ArrayList<String>();

        @Override
        public void init(Context context, boolean debug, Bundle config) {
        }

        @Override
        public void onRestart(Activity activity) {
            calls.add("restart");
        }

        @Override
        public void onStart(Activity activity) {
            calls.add("start");
        }

        @Override
        public void onResume(Activity activity) {
            calls.add("resume");
        }

        @Override
        public void onPause(Activity activity) {
            calls.add("pause");
        }

        @Override
        public void onStop(Activity activity) {
            calls.add("stop");
        }

        @Override
        public void onDestroy(Activity activity) {
            calls.add("destroy");
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            calls.add("result " + requestCode);
        }

        @Override
        public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {
            calls.add("fragment result " + requestCode);
        }

        /**
         * Records nothing, so no login call can appear in the expected list.
         */
        @Override
        public void doLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback callback) {
        }

        @Override
        public void doLogout(Activity activity) {
            calls.add("logout");
        }

        @Override
        public void initThirdOnFragment(DialogFragment fragment) {
            calls.add("fragment");
        }

        @Override
        public void uploadUserInfo(PDPayUserInfo info) {
            calls.add("user " + info.getRoleId());
        }
    }
}
