/*
 * Sets up each game-layer test with a stub server on port 18080, a reset stub store listing GEM
 * and PASS at 4990000 in USD, and a bare Activity that the game handle is driven from. init
 * registers a callback that appends every {code, data} pair to results. await then scans that list
 * forward from a cursor, so each await only sees callbacks that came after the one the previous
 * await returned. Screens started through openScreen are kept so tearDown can remove their
 * fragments. Posted work runs only when idle or idleFor is called.
 */
package com.obvanix.sdk.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StubPlayStore;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.GameHandleAble;
import com.obvanix.stub.server.StubServer;
import com.obvanix.test.Async;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏层测试: 替身服务器 (18080), 商店替身, 游戏 Activity; 经 PlatformGame 像游戏一样调用, 记下回调的 {code, data}.
 * PlatformGame 的实例在 sandbox 里一直存在, 每个测试自己 init.
 */
public abstract class GameTestBase {
    protected static final String GEM = "gem.100";
    protected static final String PASS = "pass.ooap";

    protected StubServer server;
    protected Activity activity;
    protected final GameHandleAble game = PlatformGame.getGameHandle();
    /**
     * Each entry is {Integer code, String data}. JUnit builds a new test object per test, so this
     * list and the consumed cursor start empty in every test.
     */
    protected final List<Object[]> results = new ArrayList<Object[]>();
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    /**
     * Index just past the last callback an await returned; it only moves forward.
     */
    private int consumed;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18080);
        StubPlayStore.reset();
        for (String id : new String[]{GEM, PASS}) {
            StubPlayStore.addProduct(id, BillingClient.ProductType.INAPP, 4990000, "USD");
            server.sdk.products.put(id, new JSONObject().put("goods_name", id).put("goods_price", 4.99));
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (StubServer.get() == server) {
            server.stop();
        }
        // 关掉 SDK 界面上的对话框 (无界面登录的静态标记在 onDestroyView 复位)
        for (ActivityController<?> controller : screens) {
            FragmentManager manager = ((FragmentActivity) controller.get()).getSupportFragmentManager();
            for (Fragment fragment : manager.getFragments()) {
                // Removes each fragment synchronously, even after the screen's state was saved.
                manager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            }
        }
        // Drains the main looper so the removals and their onDestroyView callbacks finish before
        // the next test.
        idle();
    }

    protected void init() {
        game.init(activity, true, (code, data) -> results.add(new Object[]{code, data}));
        // Blocks until INIT_SUCCESS arrives, so callers can assume the SDK is initialised.
        await(PlatformGame.Code.INIT_SUCCESS);
    }

    /** Waits for the first callback with this code after the last await, returns its data. */
    protected JSONObject await(int code) {
        // Example: results hold [INIT_SUCCESS, PAY_FAILED, PAY_SUCCESS] and consumed is 1.
        // await(PAY_SUCCESS) finds index 2 and sets consumed to 3, so a later await(PAY_FAILED)
        // skips index 1 and waits for a new callback.
        final int from = consumed;
        Async.until(() -> index(code, from) >= 0);
        int i = index(code, from);
        consumed = i + 1;
        try {
            // The data must be a JSON object string; anything else fails the test as an
            // AssertionError.
            return new JSONObject((String) results.get(i)[1]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private int index(int code, int from) {
        for (int i = from; i < results.size(); i++) {
            if ((Integer) results.get(i)[0] == code) {
                return i;
            }
        }
        return -1;
    }

    /** The next activity the game activity started. */
    protected Intent started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Runs the PD screen the game activity just started. */
    protected PDSDKMainActivity openScreen(int content) {
        Intent intent = started();
        // A missing content extra reads as 0 and fails this check.
        assertEquals(content, intent.getIntExtra("content", 0));
        ActivityController<PDSDKMainActivity> controller = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup();
        screens.add(controller);
        // Advances the clock 600 ms so the screen's delayed posts run before it is handed back.
        idleFor(600);
        return controller.get();
    }

    /** loginWithType guest through the headless login screen: the LOGIN_SUCCESS data. */
    protected JSONObject loginGuest() {
        game.loginWithType(activity, "guest", false);
        openScreen(1013);
        return await(PlatformGame.Code.LOGIN_SUCCESS);
    }

    protected static Goods goods(String id) {
        Goods goods = new Goods();
        goods.setGoodsRegisterId(id);
        goods.setGoodsPrice(4.99);
        return goods;
    }

    protected static GameInfo gameInfo(String uid) {
        GameInfo info = new GameInfo();
        info.setGameUid(uid);
        info.setZoneId("s1");
        info.setZoneName("Server 1");
        info.setRoleId("r1");
        info.setRoleName("Hero");
        info.setRoleLevel("5");
        return info;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper past delayed posts (the clock only moves when told). */
    protected static void idleFor(long ms) {
        // Robolectric's paused looper moves its clock only here, running every post due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
