/*
 * Configures the appsflyer plugin through TestSettings (af_eventpoint JSON and af_currency), runs
 * init and its hooks, and reads back the events AppsFlyerLib recorded. af_eventpoint maps game
 * event ids to AppsFlyer event names and gives levels, retention days and online minutes as
 * comma-separated numbers. The plugin parses these into static collections, which setUp empties by
 * reflection. events() drains the recorded list, so each assertion sees only the events sent since
 * the last drain. Retention days are counted from a first-login time kept in shared preferences,
 * and purchases from a persisted counter.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.obvanix.sdk.channel.platform.TestSettings;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * appsflyer: af_eventpoint 的配置, 在线分钟, 留存天, 下单, 第一到第五次支付, 登录与注册, 等级, 游戏事件.
 */
@RunWith(RobolectricTestRunner.class)
public class appsflyerTest {
    /**
     * The space in "5, 10" is tolerated: a RoleLevel of 10 still sends AF_Level_10. Online minutes
     * 10 and 20 fire after that much foreground time.
     */
    private static final String EVENTPOINT = "{\"event\":{\"g1\":\"AF_GUIDE\"},\"level\":\"5, 10\",\"remain\":\"2,366\",\"online\":\"10,20\"}";

    private Activity activity;
    private TestSettings settings;
    private appsflyer plugin;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        settings = new TestSettings(activity);
        settings.put("af_eventpoint", EVENTPOINT);
        settings.put("af_currency", "KRW");
        InstanceCore.init(new PlatformConfig(activity, 1));
        // 插件的事件表与各列表是静态的, 只会追加: 每个测试从空表开始
        for (String name : new String[]{"mAppsflyersGameEventMap", "mAFLevelList", "mAFRemainList", "mAFOnLineList"}) {
            Field field = appsflyer.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            // Each reset field is either a Map or a Collection; any other type would throw
            // ClassCastException here.
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((Collection<?>) value).clear();
            }
        }
        // The recorded events live on the AppsFlyerLib singleton, so they are cleared here along
        // with the plugin's lists.
        AppsFlyerLib.getInstance().clearLoggedEvents();
        plugin = new appsflyer();
    }

    @After
    public void tearDown() {
        settings.restore();
    }

    private static List<String> events() {
        List<String> names = new ArrayList<String>();
        for (AppsFlyerLib.LoggedEvent event : AppsFlyerLib.getInstance().getLoggedEvents()) {
            names.add(event.name);
        }
        // Clearing after the read is what makes the next call return only newer events.
        AppsFlyerLib.getInstance().clearLoggedEvents();
        return names;
    }

    /**
     * The goods id is always gem_60; only the price changes between tests.
     */
    private static GoodsItem goods(double price) {
        GoodsItem goodsItem = new GoodsItem();
        goodsItem.setGoodsRegisterId("gem_60");
        goodsItem.setGoodsPrice(price);
        return goodsItem;
    }

    @Test
    public void initStartsAppsFlyerAndSendsOnlineMinutesInForeground() {
        plugin.init(activity, InstanceCore.getConfig());
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().getDevKey());
        assertTrue(AppsFlyerLib.getInstance().isStarted());

        // Advancing the main looper by 10 minutes fires the 10-minute online tick while the
        // process counts as foreground, the Robolectric default.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(Arrays.asList("AF_ONLINE_MINUTE_10"), events());

        // 到 20 分钟时应用在后台: 不发
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        // IMPORTANCE_CACHED marks the app as background, so the 20-minute tick is skipped and no
        // event is logged.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(Collections.singletonList(background));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(Collections.emptyList(), events());
    }

    @Test
    public void emptyEventPointUsesTheDefaults() {
        // An empty af_eventpoint falls back to online minutes 5 and 180, and af_currency still
        // applies to orders.
        settings.put("af_eventpoint", "");
        plugin.init(activity, InstanceCore.getConfig());
        // 默认在线分钟 5 与 180
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(Arrays.asList("AF_ONLINE_MINUTE_5"), events());
        plugin.pay(activity, "order-1", goods(6));
        assertEquals("KRW", AppsFlyerLib.getInstance().getLoggedEvents().get(0).values.get("af_currency"));
    }

    @Test
    public void eventPointWithoutEventOrWithBadNumbersUsesTheDefaults() {
        // "ten,20" drops the whole online list rather than keeping 20: minute 5, a default, is the
        // one that fires.
        settings.put("af_eventpoint", "{\"level\":\"5\",\"remain\":\"2,x\",\"online\":\"ten,20\"}");
        Calendar firstLogin = Calendar.getInstance();
        firstLogin.add(Calendar.DAY_OF_YEAR, -1);
        plugin.init(activity, InstanceCore.getConfig());
        // A first login one day ago puts today on day 2, counting the first login as day 1, so
        // AF_REMAIN_2DAYS follows AF_STARTGAME.
        PlatformPropertySP.SetValueFormSP(activity, appsflyer.FIRSTLOGINTIMEKEY, firstLogin.getTimeInMillis());
        // 默认留存天 2, 3, 7, 14, 30 与默认在线分钟
        plugin.gameStarted(activity, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // AF_STARTGAME and the retention event come at once from gameStarted; the online event
        // only after 5 minutes of idling.
        assertEquals(Arrays.asList("AF_STARTGAME", "AF_REMAIN_2DAYS", "AF_ONLINE_MINUTE_5"), events());
        plugin.pay(activity, "order-1", goods(6));
        assertEquals("KRW", AppsFlyerLib.getInstance().getLoggedEvents().get(0).values.get("af_currency"));
    }

    @Test
    public void gameStartedSendsStartAndEachRetentionDayOnce() {
        Calendar firstLogin = Calendar.getInstance();
        firstLogin.add(Calendar.DAY_OF_YEAR, -3);
        plugin.init(activity, InstanceCore.getConfig());
        PlatformPropertySP.SetValueFormSP(activity, appsflyer.FIRSTLOGINTIMEKEY, firstLogin.getTimeInMillis());

        // "2,366": 第 2, 4, ... 366 天; 第一次登录是第 1 天, 3 天后是第 4 天
        plugin.gameStarted(activity, null);
        // First login 3 days ago, so today is day 4, a listed day: AF_REMAIN_4DAYS.
        assertEquals(Arrays.asList("AF_STARTGAME", "AF_REMAIN_4DAYS"), events());
        plugin.gameStarted(activity, null);
        // A second start on the same day sends no retention event again: each day is sent at most
        // once.
        assertEquals(Arrays.asList("AF_STARTGAME"), events());

        // 一年前第一次登录 (跨年): 第 366 天
        firstLogin.add(Calendar.DAY_OF_YEAR, -362);
        PlatformPropertySP.SetValueFormSP(activity, appsflyer.FIRSTLOGINTIMEKEY, firstLogin.getTimeInMillis());
        plugin.gameStarted(activity, null);
        assertEquals(Arrays.asList("AF_STARTGAME", "AF_REMAIN_366DAYS"), events());
    }

    @Test
    public void paySendsTheOrderEvent() {
        plugin.init(activity, InstanceCore.getConfig());
        plugin.pay(activity, "order-1", goods(6));

        List<AppsFlyerLib.LoggedEvent> logged = AppsFlyerLib.getInstance().getLoggedEvents();
        assertEquals(1, logged.size());
        assertEquals("AF_ORDER", logged.get(0).name);
        // The price 6 is sent as revenue with two decimals, "6.00", and quantity is the string
        // "1".
        assertEquals("6.00", logged.get(0).values.get("af_revenue"));
        assertEquals("KRW", logged.get(0).values.get("af_currency"));
        assertEquals("1", logged.get(0).values.get("af_quantity"));
    }

    @Test
    public void paymentsCountFirstToFifthPurchaseAndLoginsRegisterOnce() {
        plugin.init(activity, InstanceCore.getConfig());
        events();
        List<String> expected = new ArrayList<String>();
        // Six purchases: the first five each send their ordinal event before AF_PURCHASE, while
        // the sixth, the null slot, sends only AF_PURCHASE.
        for (String purchase : new String[]{"AF_FIRSTPAY", "AF_SECONDPURCHASE", "AF_THIRDPURCHASE", "AF_FOURTHPURCHASE", "AF_FIFTHPURCHASE", null}) {
            plugin.onCallAnysis(0, goods(6));
            if (purchase != null) {
                expected.add(purchase);
            }
            expected.add("AF_PURCHASE");
        }
        assertEquals(expected, events());
        // The persisted counter keeps counting past the fifth purchase and reaches 6.
        assertEquals(6L, PlatformPropertySP.GetValueFormSP(activity, "af_event_purchase_count", 0L));

        // A payload that is not a GoodsItem sends nothing.
        plugin.onCallAnysis(0, "not goods");
        assertEquals(Collections.emptyList(), events());

        // Type 1 is a login: the first also sends AF_REGISTER and stores the first-login time, and
        // the second sends AF_LOGIN only.
        plugin.onCallAnysis(1, null);
        plugin.onCallAnysis(1, null);
        assertEquals(Arrays.asList("AF_LOGIN", "AF_REGISTER", "AF_LOGIN"), events());
        assertTrue(PlatformPropertySP.HasKeyFormSP(activity, appsflyer.FIRSTLOGINTIMEKEY));
    }

    @Test
    public void levelUpSendsConfiguredLevels() {
        plugin.init(activity, InstanceCore.getConfig());
        events();
        // " 10 " is trimmed and matches level 10; level 7 is not configured and sends nothing; a
        // key other than RoleLevelUp returns null; {} without RoleLevel returns "" and sends
        // nothing.
        assertNull(plugin.doSetExtData(activity, "{\"RoleLevel\":\" 10 \"}", "RoleLevelUp"));
        assertNull(plugin.doSetExtData(activity, "{\"RoleLevel\":\"7\"}", "RoleLevelUp"));
        assertNull(plugin.doSetExtData(activity, "{\"RoleLevel\":\"5\"}", "Other"));
        assertEquals("", plugin.doSetExtData(activity, "{}", "RoleLevelUp"));
        assertEquals(Arrays.asList("AF_Level_10"), events());
    }

    @Test
    public void gameEventsMapToConfiguredAppsFlyerEvents() {
        plugin.init(activity, InstanceCore.getConfig());
        events();
        // g1 is configured as AF_GUIDE; g2 has no mapping, so it sends nothing.
        plugin.onPrintAdGameEvent(activity, "g1", "1");
        plugin.onPrintAdGameEvent(activity, "g2", "1");
        assertEquals(Arrays.asList("AF_GUIDE"), events());
    }
}
