/*
 * Checks that UrlParser builds every service address from a host chosen by the PD_DOMAIN_AREA
 * setting and by the mode InstanceCore was last initialized with. For each HOSTS row, the test
 * first sets the area and checks the production hosts in production mode. Next, in debug mode with
 * blank debug URLs, it checks the area's test hosts. Finally, with every debug URL set to STUB, it
 * checks that STUB replaces each host while paths are still appended. All settings changed along
 * the way are restored after the test.
 */
package com.obvanix.sdk.channel.platform.network;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obvanix.sdk.channel.platform.TestSettings;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * UrlParser: 每个地址按 PD_DOMAIN_AREA 与调试模式选 host; 调试模式下 debug_*_url 换掉 host.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlParserTest {
    /**
     * All eight debug_*_url keys are blanked or set to STUB; a key left out of this list would
     * keep whatever common.properties holds and could change the debug results.
     */
    private static final String[] DEBUG_KEYS = {"debug_billing_url", "debug_noticenode_url", "debug_act_url",
            "debug_customer_url", "debug_qqgroup_url", "debug_customer_web_url", "debug_base_web_url", "debug_bbs_web_url"};
    /**
     * Only compared as text in the assertions below; no request is made to it.
     */
    private static final String STUB = "http://127.0.0.1:18080";

    // 地区: {计费, 通知, 活动, 客服 (QQ 群同), 官网} 的正式 host, 然后是测试 host (没有 debug_*_url 时)
    private static final String[][] HOSTS = {
            {"th", "http://sgp-billing.alpha-platform.example:8081", "http://th-notify.gamma-platform.example",
                    "http://activity.alpha-platform.example", "http://sgp-activity.alpha-platform.example", "https://sgp-www.alpha-platform.example",
                    "http://sgp-billingtest.alpha-platform.example:8081", "http://th-notifytest.gamma-platform.example:7181",
                    "http://activitytest.alpha-platform.example:9181", "http://sgp-activitytest.alpha-platform.example:9181", "https://sgp-qa.test-www.alpha-platform.example"},
            {"kr", "https://kr-billing.beta-platform.example", "https://kr-notify.beta-platform.example",
                    "https://kr-activity.beta-platform.example", "http://activity.delta-platform.example", "https://www.delta-platform.example",
                    "https://kr-billingtest.beta-platform.example", "https://kr-notifytest.beta-platform.example",
                    "https://kr-activitytest.beta-platform.example", "http://activitytest.delta-platform.example:9181", "https://qa-www.delta-platform.example"},
            {"us", "https://us-billing.beta-platform.example", "https://us-notify.beta-platform.example",
                    "https://us-activity.beta-platform.example", "https://us-activity.beta-platform.example", "https://us.gamma-platform.example",
                    "https://us-billingtest.beta-platform.example", "https://us-notifytest.beta-platform.example",
                    "https://us-activitytest.beta-platform.example", "https://us-activitytest.beta-platform.example", "https://qa-us.gamma-platform.example"},
            {"jp", "https://jp-billing.beta-platform.example", "https://jp-notify.beta-platform.example",
                    "http://jp-activity.gamma-platform.example", "http://jp-activity.gamma-platform.example", "https://jp.gamma-platform.example",
                    "https://jp-billingtest.beta-platform.example", "https://jp-notifytest.beta-platform.example",
                    "http://jp-activitytest.gamma-platform.example:9181", "http://jp-activity.gamma-platform.example:9181", "https://qa-jp.gamma-platform.example"},
            {"as", "http://sea-billing.gamma-platform.example:8081", "http://sea-notify.gamma-platform.example",
                    "http://sea-activity.gamma-platform.example", "http://sea-activity.gamma-platform.example", "https://sea.gamma-platform.example",
                    "http://sea-billingtest.gamma-platform.example:8081", "http://sea-notifytest.gamma-platform.example:7181",
                    "http://sea-activitytest.gamma-platform.example:9181", "http://sea-activity.gamma-platform.example:9181", "https://qa-sea.gamma-platform.example"},
            {"vn", "http://vn-billing.gamma-platform.example:8081", "http://vn-notify.gamma-platform.example",
                    "http://vn-activity.gamma-platform.example", "http://vn-activity.gamma-platform.example", "https://vn.gamma-platform.example",
                    "http://vn-billingtest.gamma-platform.example:8081", "http://vn-notifytest.gamma-platform.example:7181",
                    "http://vn-activitytest.gamma-platform.example:9181", "http://vn-activity.gamma-platform.example:9181", "https://qa-vn.gamma-platform.example"},
            {"TW", "https://billings.alpha-platform.example", "https://notify.alpha-platform.example",
                    "https://activity.alpha-platform.example", "https://activity.alpha-platform.example", "https://www.alpha-platform.example",
                    "http://billingtest.alpha-platform.example:8081", "http://notifytest.alpha-platform.example:7181",
                    "http://activitytest.alpha-platform.example:9181", "http://activitytest.alpha-platform.example:9181", "https://qa-www.alpha-platform.example"},
            {"xx", "https://billings.alpha-platform.example", "http://sea-notify.gamma-platform.example",
                    "http://activity.alpha-platform.example", "https://activity.alpha-platform.example", "https://www.alpha-platform.example",
                    "http://billingtest.alpha-platform.example:8081", "http://sea-notifytest.gamma-platform.example:7181",
                    "http://activitytest.alpha-platform.example:9181", "http://activitytest.alpha-platform.example:9181", "https://qa-www.alpha-platform.example"},
    };

    private Application app;
    private TestSettings settings;

    /**
     * TestSettings needs the Robolectric application, because it loads common.properties through
     * that context.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        settings = new TestSettings(app);
    }

    @After
    public void tearDown() {
        // Puts back the area and every debug URL changed by the loop, so later tests see the
        // file's own values.
        settings.restore();
    }

    /**
     * Takes one host per service: the customer host is expected for both the customer-service and
     * QQ group addresses, and getBaseWebUrl must return the web host with no path added.
     */
    private static void assertHosts(String billing, String notice, String act, String customer, String web) {
        // Hosts are read at call time, so assertHosts must run after the settings and the
        // InstanceCore.init for the case under test.
        UrlParser parser = UrlParser.getInstance();
        assertEquals(billing + "/sdk-service/1000000001/goods/goodslist.json", parser.getGatewayURL(UrlParser.PRODUCT_LIST));
        assertEquals(billing + "/sdk-gameserver/1000000001/superme", parser.getGetVerifyTokenUrl(UrlParser.GET_VERIFY_TOKEN));
        assertEquals(billing + "/sdk-service/1000000001/serverconfig/config.json", parser.getPlatformKeyUrl(UrlParser.GET_PLATFORM_PROPERTY_KEY, "config.json"));
        assertEquals(notice + "/notice-service/red/notice/singleNode.do", parser.getNoticeServiceUrl(UrlParser.GET_NOTICE_NODE_KEY));
        assertEquals(act + "/activity/branch/sts/getTempToken.do", parser.getACTRequest("activity/branch/sts/getTempToken.do"));
        assertEquals(customer + "/activity/im/connect.do", parser.getCustomerServiceHost(UrlParser.CS_LOGIN));
        assertEquals(customer + "/activity/common/handle/qqgroup.do", parser.getQQgroupHost(UrlParser.GET_QQ_GROUP_KEY));
        assertEquals(web, parser.getBaseWebUrl());
    }

    @Test
    public void hostsFollowAreaAndModeAndDebugUrls() {
        for (String[] area : HOSTS) {
            // Set before both inits and kept for all three checks of this row.
            settings.put("PD_DOMAIN_AREA", area[0]);
            // 正式: 配置了 debug_*_url 也不用
            InstanceCore.init(new PlatformConfig(app, 0));
            // From the second row on, the debug keys still hold STUB from the row before, so
            // passing here also shows that production mode ignores them.
            assertHosts(area[1], area[2], area[3], area[4], area[5]);

            // 调试, 没有 debug_*_url: 各地区的测试服务器
            InstanceCore.init(new PlatformConfig(app, 1));
            // These puts come after the debug init, so the test expects UrlParser to read debug
            // URLs each time it builds an address; blank values count as unset and give the area's
            // test hosts.
            for (String key : DEBUG_KEYS) {
                settings.put(key, "");
            }
            assertHosts(area[6], area[7], area[8], area[9], area[10]);

            // 调试, debug_*_url 指向替身服务器
            for (String key : DEBUG_KEYS) {
                // Every debug key gets the same value, so each expected host below is STUB.
                settings.put(key, STUB);
            }
            // Paths are still appended to the STUB host, for example billing gives STUB +
            // "/sdk-service/1000000001/goods/goodslist.json".
            assertHosts(STUB, STUB, STUB, STUB, STUB);
            // The customer-service and BBS web URLs are checked only in this mode, where each
            // equals STUB with nothing appended.
            assertEquals(STUB, UrlParser.getInstance().getCustomerServiceWebUrl());
            assertEquals(STUB, UrlParser.getInstance().getBBSWebUrl());
        }
    }
}
