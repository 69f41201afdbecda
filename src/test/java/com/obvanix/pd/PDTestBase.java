/*
 * Shared base for the SDK screen tests. setUp starts the stub server on port 18080, builds a plain
 * host activity, initialises PDManager with the test's area and registers a result listener that
 * fills logins, binds and autoLogins. start opens PDSDKMainActivity through PDManager.open and
 * builds it from the captured intent. screen, view and tap then find and click views by tag and
 * resource name, idling the main looper after each step. await and waitLogin block on asynchronous
 * replies through Async.until. setUp must run first in each test, and tearDown stops the server,
 * clears the listener and removes every screen's fragments.
 */
package com.obvanix.pd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.stub.server.StubServer;
import com.obvanix.test.Async;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * 账号 SDK 测试: 替身服务器, 以某个区域初始化, 记录交给平台的结果
 */
public abstract class PDTestBase {
    /**
     * Null until setUp runs, which is why tearDown checks it.
     */
    protected StubServer server;
    /**
     * Plain activity that PDManager is initialised with and that opens the SDK screens; its shadow
     * records the intents started.
     */
    protected Activity host;
    /** 登录结果: {code, bundle} */
    protected final List<Object[]> logins = new ArrayList<Object[]>();
    /**
     * Bind results as {code, bundle}, the same shape as logins.
     */
    protected final List<Object[]> binds = new ArrayList<Object[]>();
    /**
     * Counts onAutoLogin calls; their data is not kept.
     */
    protected int autoLogins;
    /**
     * Each screen activity built by start; finished ones are closed in start, and any left are
     * closed in tearDown.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    protected void setUp(String area) throws Exception {
        // The captcha URL checked in PDGuestAccountTest points at this port on 127.0.0.1.
        server = StubServer.start(18080);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // 区域由测试给出, 其余来自 common.properties
        PDInfo settings = PDInfo.fromSettings(host, true);
        // Only the area comes from the test; the app key and auto-login flag are copied from the
        // settings read above.
        PDManager.getInstance().init(host, new PDInfo(settings.getAppKey(), area, settings.isbAutoLogin(), true));
        // Records only login, auto-login and bind results; the other callbacks do nothing.
        PDReflectResult.setOnPDResultListener(new PDReflectResult.OnPDResultListener() {
            @Override
            public void onLogin(int code, Bundle data) {
                logins.add(new Object[]{code, data});
            }

            @Override
            public void onAutoLogin(Bundle data) {
                autoLogins++;
            }

            @Override
            public void onBindGuest(int code, Bundle data) {
                binds.add(new Object[]{code, data});
            }

            @Override
            public void onUnbindGuest(int code, Bundle data) {
            }

            @Override
            public void onQrcodeLogin(int code, Bundle data) {
            }

            @Override
            public void onSwitchUser() {
            }
        });
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        PDReflectResult.setOnPDResultListener(null);
        // Removes the fragments of every screen still listed so none carries into the next test.
        for (ActivityController<?> controller : controllers) {
            close(controller);
        }
    }

    /** PDSDKMainActivity opened by PDManager.open with content and extras. */
    protected PDSDKMainActivity start(int content, Bundle extras) {
        // open only starts an intent on the host; nothing is created until the controller below
        // builds it.
        PDManager.getInstance().open(host, content, extras);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Robolectric 也把它记在 "for result" 的列表里 (requestCode -1): 一起取走, 两个列表保持一致
        shadowOf(host).getNextStartedActivityForResult();
        // Iterates over a copy because entries are removed. Screens finished by earlier steps are
        // closed here, so a test that opens several screens keeps only live ones.
        for (ActivityController<?> old : new ArrayList<ActivityController<?>>(controllers)) {
            if (old.get().isFinishing()) {
                close(old);
                controllers.remove(old);
            }
        }
        // setup runs create, start and resume; idle then runs the fragment work they posted.
        ActivityController<PDSDKMainActivity> controller = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /**
     * 关掉界面上的对话框 (无界面登录的静态标记在 onDestroyView 复位). 不停止 Activity:
     * 依赖解析出的 lifecycle-runtime 2.0.0 缺少 FragmentActivity.onStop 要用的方法.
     */
    private static void close(ActivityController<?> controller) {
        // Removes each fragment at once; commitNowAllowingStateLoss also works after state has
        // been saved.
        FragmentManager manager = ((FragmentActivity) controller.get()).getSupportFragmentManager();
        for (Fragment fragment : manager.getFragments()) {
            manager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        idle();
    }

    protected static void idle() {
        // Runs the tasks that are due now without moving the clock, so delayed posts wait for
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper past delayed posts (the clock only moves when told). */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finished request of the SDK, as {code, data}. */
    protected static Object[] await(Consumer<PDHttpBase.OnRequestListener<HttpMoudleBase>> request) {
        // Slot 0 holds the status code and slot 1 the data; slot 0 stays null until a reply
        // arrives.
        final Object[] result = new Object[2];
        request.accept(new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase data) {
                // Data is written before the status, so once the polling below sees slot 0 the
                // data is already in place.
                result[1] = data.getData();
                result[0] = statusCode;
            }

            @Override
            public void onFailed(int statusCode, String content, Object data) {
                result[1] = data;
                result[0] = statusCode;
            }
        });
        // Blocks until either onSuccess or onFailed runs; onStart leaves the result untouched.
        Async.until(() -> result[0] != null);
        return result;
    }

    /** A new guest account on the server: {id, recode, token, userid}. */
    protected String[] createGuest() throws Exception {
        // Registers a device guest through the request API with empty arguments. The reply data
        // must be a JSONObject with all four keys.
        JSONObject data = (JSONObject) await(l -> PDRegisterRequest.CreateByDevice(host, "", "", l))[1];
        return new String[]{data.getString("id"), data.getString("recode"), data.getString("token"), data.getString("userid")};
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(String name) {
        // Looks up a string resource by name so screen text can be compared with the SDK's own
        // messages.
        return host.getString(ResourcesUtil.getString(name));
    }

    /** The newest fragment shown with this tag. */
    public static Fragment screen(PDSDKMainActivity activity, String tag) {
        // Idles first so pending fragment transactions are done. Scanning from the end returns the
        // newest match, or null if there is none.
        idle();
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (tag.equals(list.get(i).getTag())) {
                return list.get(i);
            }
        }
        return null;
    }

    public static View view(Fragment fragment, String id) {
        // Fails the test with a readable message when the fragment has no view yet, instead of a
        // NullPointerException later.
        if (fragment.getView() == null) {
            throw new AssertionError("no view: " + fragment);
        }
        return fragment.getView().findViewById(ResourcesUtil.getId(id));
    }

    public static void tap(Fragment fragment, String id) {
        // Idles after the click so any screen it opens is committed before the next lookup.
        view(fragment, id).performClick();
        idle();
    }

    protected void waitLogin(int count) {
        // Waits for at least count results, so an extra result doesn't make it hang.
        Async.until(() -> logins.size() >= count);
    }

    protected Bundle lastLogin() {
        // The bundle of the newest login; logins must not be empty.
        return (Bundle) logins.get(logins.size() - 1)[1];
    }
}
