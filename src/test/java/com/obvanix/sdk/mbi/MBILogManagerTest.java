package com.obvanix.sdk.mbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.obvanix.sdk.mbi.entity.MBIAccount;
import com.obvanix.sdk.mbi.manager.MBIInit;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.mbi.util.SPUtils;
import com.obvanix.sdk.mbi.util.SystemUtils;
import com.obvanix.stub.server.StubServer;
import com.obvanix.test.Async;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MBI 日志经 BI 替身服务器 (debug_bi_url, 18080) 的各项任务.
 * MBIInit 每个进程只跑一次 (静态 isStart), 而 Robolectric 在同一个 sandbox 里保留静态状态:
 * init(true) 把 isStart 复位, 模拟一次新进程的启动; init(false) 模拟进程里已经初始化过.
 */
@RunWith(RobolectricTestRunner.class)
public class MBILogManagerTest {
    private static final String SEP = "\u0001";
    private static final String SDK_VER = "3.2.1";

    private StubServer server;
    private Activity activity;
    private boolean finished;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18080);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (StubServer.get() == server) {
            server.stop();
        }
    }

    private void init(boolean newProcess) throws Exception {
        Field isStart = MBIInit.class.getDeclaredField("isStart");
        isStart.setAccessible(true);
        isStart.set(null, !newProcess);
        MBIServiceManager.getInstance().init(activity, "test", true, SDK_VER, () -> finished = true);
    }

    private static String[] cols(String log) {
        return log.split(SEP, -1);
    }

    private List<String> adhttpKinds() {
        List<String> kinds = new ArrayList<String>();
        for (String log : server.bi.records("adhttp")) {
            kinds.add(cols(log)[0]);
        }
        return kinds;
    }

    private static MBIAccount loggedIn() {
        MBIAccount account = MBIAccount.getInstance();
        account.setAccountid("acc-7");
        account.setGamerealm("s12");
        account.setUserid("u-42");
        account.setLevel("30");
        account.setRoleid("r-9");
        return account;
    }

    @Test
    public void firstLaunchSendsActivationThenStartRecords() throws Exception {
        init(true);
        Async.until(() -> finished && server.bi.records("event").size() == 2);
        Context context = MBIServiceManager.getContext();

        assertEquals("1000000001", server.bi.appKey());
        List<String> active = server.bi.records("active");
        assertEquals(1, active.size());
        String[] row = cols(active.get(0));
        assertEquals(SystemUtils.getDeviceId(context), row[1]);
        assertEquals("2010011001", row[2]);
        assertEquals("", row[10]);
        assertEquals("1001", row[11]);
        assertEquals(SDK_VER, row[12]);
        assertTrue(adhttpKinds().containsAll(Arrays.asList("activate_android", "install_activate_android", "start_activate_android")));
        List<String> adevent = server.bi.records("adevent");
        assertEquals(1, adevent.size());
        String[] ad = cols(adevent.get(0));
        assertEquals("activate", ad[ad.length - 2]);
        assertEquals("succeed", SPUtils.getActiveSP(context));

        assertEquals("1000", cols(server.bi.records("start").get(0))[11]);
        List<String> event = server.bi.records("event");
        assertTrue(event.get(0).startsWith("#100001" + SEP + SDK_VER + SEP + "android" + SEP + "2010011001" + SEP
                + SystemUtils.getDeviceId(context) + SEP));
        String[] data = cols(event.get(1));
        assertEquals(14, data[0].length());
        assertEquals(Arrays.asList("0", "110001", ""), Arrays.asList(data).subList(1, 4));
    }

    @Test
    public void laterLaunchSendsOnlyStartRecords() throws Exception {
        SPUtils.setActiveSP(activity, "succeed");
        init(true);
        Async.until(() -> finished && server.bi.records("event").size() == 2);

        assertEquals(1, server.bi.records("start").size());
        assertTrue(adhttpKinds().contains("start_activate_android"));
        assertFalse(adhttpKinds().contains("activate_android"));
        assertTrue(server.bi.records("active").isEmpty());
        assertTrue(server.bi.records("adevent").isEmpty());
    }

    @Test
    public void loginLogCarriesTheAccountColumns() throws Exception {
        init(false);
        loggedIn();
        MBILogManager.printLoginLog(MBIServiceManager.getContext());
        Async.until(() -> server.bi.records("login").size() == 1);

        String[] row = cols(server.bi.records("login").get(0));
        assertEquals(16, row.length);
        assertEquals(SystemUtils.getDeviceId(MBIServiceManager.getContext()), row[1]);
        assertEquals(Arrays.asList("acc-7", "s12", "u-42", "2060", SDK_VER), Arrays.asList(row).subList(11, 16));
    }

    @Test
    public void rechargeButSendsHeaderThenData() throws Exception {
        init(false);
        loggedIn();
        MBILogManager.printRechargeButLog(MBIServiceManager.getContext());
        Async.until(() -> server.bi.records("rechargebut").size() == 2);

        List<String> logs = server.bi.records("rechargebut");
        String[] header = cols(logs.get(0));
        assertEquals(Arrays.asList("time", "deviceid"), Arrays.asList(header).subList(0, 2));
        String[] data = cols(logs.get(1));
        assertEquals(header.length, data.length);
        assertEquals(Arrays.asList("advertisingid", "gamerealm", "level", "userid", "roleid", "code", "version"),
                Arrays.asList(header).subList(10, 17));
        assertEquals(Arrays.asList("", "s12", "30", "u-42", "r-9", "5005", SDK_VER), Arrays.asList(data).subList(10, 17));
    }

    @Test
    public void gameEventRecordHasItsColumns() throws Exception {
        init(false);
        loggedIn();
        Context context = MBIServiceManager.getContext();
        MBILogManager.printGameEventLog(context, "966", "sku1||order-5");
        Async.until(() -> server.bi.records("gameevent").size() == 1);

        String[] row = cols(server.bi.records("gameevent").get(0));
        assertEquals(13, row.length);
        assertEquals(Arrays.asList("100001", SDK_VER, "android", "s12", "2010011001", SystemUtils.getDeviceId(context), "u-42"),
                Arrays.asList(row).subList(0, 7));
        assertTrue(row[8].matches("\\d{14}"));
        assertEquals(Arrays.asList("966", Build.PRODUCT + " " + Build.MODEL, "sku1||order-5", ""),
                Arrays.asList(row).subList(9, 13));
    }

    @Test
    public void noContextSendsNothing() throws Exception {
        init(false);
        loggedIn();
        MBILogManager.printGameEventLog(null, "953", "x");
        MBILogManager.printLoginLog(null);
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "954", "");
        Async.until(() -> server.bi.records("gameevent").size() == 1);

        assertEquals("954", cols(server.bi.records("gameevent").get(0))[9]);
        assertTrue(server.bi.records("login").isEmpty());
    }

    @Test
    public void unreachableServerFailsQuietly() throws Exception {
        init(false);
        loggedIn();
        server.stop();
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "955", "");
        Async.until(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MBI")) {
                if (item.msg.startsWith("sendHttpLog request failure")) {
                    return true;
                }
            }
            return false;
        });
    }
}
