/*
 * Runs the aliyunsls plugin against the SLS Android classes and the local activity server. init
 * sets up SLS network diagnosis from the SDK configuration, then fetches a temporary access key
 * asynchronously, and the tests poll SLSAndroid's credentials until the key shows up. InstanceCore
 * is initialised again in every setUp, so each test reads a fresh PlatformConfig. TestSettings
 * overrides configuration values, and restore() puts them back. A key refresh is triggered by
 * calling the registered credentials callback with an SLS result code, and gameStarted writes uid
 * and channel into both the SLS user info and the NetworkDiagnosis extensions.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.obvanix.sdk.channel.platform.TestSettings;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.stub.server.StubServer;
import com.obvanix.test.Async;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * aliyunsls: SLS 初始化与网络诊断, 活动服务器的临时 key (getTempToken.do, 替身服务器), 游戏开始时的用户与渠道.
 */
@RunWith(RobolectricTestRunner.class)
public class aliyunslsTest {
    private StubServer server;
    private Activity activity;
    private TestSettings settings;
    private aliyunsls plugin;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18080);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        settings = new TestSettings(activity);
        InstanceCore.init(new PlatformConfig(activity, 1));
        plugin = new aliyunsls();
    }

    @After
    public void tearDown() {
        settings.restore();
        server.stop();
    }

    /**
     * Scans the log lines Robolectric captured under tag PlatformSDK for a substring; this is how
     * the refused-sign test observes an error that sets no state.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlatformSDK")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initSetsUpSlsAndFetchesTheKeyAgainWhenUnauthorised() {
        plugin.init(activity, InstanceCore.getConfig());

        assertTrue(SLSAndroid.getConfiguration().enableNetworkDiagnosis);
        Credentials.NetworkDiagnosisCredentials diagnosis = SLSAndroid.getCredentials().getNetworkDiagnosisCredentials();
        assertEquals("YOUR_SLS_SECRET_KEY", diagnosis.secretKey);
        assertEquals("YOUR_SLS_ENDPOINT", diagnosis.endpoint);
        assertEquals("YOUR_SLS_PROJECT", diagnosis.project);
        // The SLS utdid is the SDK's device id.
        assertEquals(InstanceCore.getConfig().getDeviceId(), SLSAndroid.getUtdid());

        // Until the server answers, accessKeyId stays null; the fetch does not block init.
        Async.until(() -> SLSAndroid.getCredentials().accessKeyId != null);
        // Each fetch returns a new id, stub1, then stub2, then stub3, which is how the waits below
        // can tell that a new fetch took place.
        assertEquals("STS.stub1", SLSAndroid.getCredentials().accessKeyId);
        assertEquals(32, SLSAndroid.getCredentials().accessKeySecret.length());
        assertEquals(32, SLSAndroid.getCredentials().securityToken.length());

        // Both SEND_UNAUTHORIZED and PARAMETERS_INVALID make the plugin fetch a fresh key.
        SLSAndroid.getCredentialsCallback().onCall("network_diagnosis", LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED);
        Async.until(() -> "STS.stub2".equals(SLSAndroid.getCredentials().accessKeyId));
        SLSAndroid.getCredentialsCallback().onCall("network_diagnosis", LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID);
        Async.until(() -> "STS.stub3".equals(SLSAndroid.getCredentials().accessKeyId));
    }

    @Test
    public void refusedSignLeavesNoKey() {
        // 活动服务器登记的渠道与 SDK 配置的不同: 签名对不上
        server.activity.channelId = "2010011099";
        plugin.init(activity, InstanceCore.getConfig());

        Async.until(() -> logged("请求requestAccessKey信息错误---HTTP 403"));
        // After the 403 the credentials keep no key, and nothing in this test retries.
        assertNull(SLSAndroid.getCredentials().accessKeyId);
    }

    @Test
    public void gameStartedSetsUserAndChannel() throws Exception {
        plugin.init(activity, InstanceCore.getConfig());
        Async.until(() -> SLSAndroid.getCredentials().accessKeyId != null);
        ChannelGameInfo gameInfo = new ChannelGameInfo();
        gameInfo.setGameUid("uid-1");

        plugin.gameStarted(activity, gameInfo);
        assertEquals("uid-1", SLSAndroid.getUserInfo().uid);
        // Without an ecid, the channel reported to SLS and to network diagnosis is the configured
        // channel id.
        assertEquals("2010011001", SLSAndroid.getUserInfo().channel);
        assertEquals("2010011001", NetworkDiagnosis.getInstance().getExtensions().get("channel"));
        assertEquals("uid-1", NetworkDiagnosis.getInstance().getExtensions().get("userId"));

        // 渠道 1000000002 配了 ecid 时, 渠道为 ecid
        settings.put("channel_id", "1000000002");
        settings.put("ecid", "ec-7");
        // The changed settings take effect on the next gameStarted without another init.
        plugin.gameStarted(activity, gameInfo);
        assertEquals("ec-7", SLSAndroid.getUserInfo().channel);
        assertEquals("ec-7", NetworkDiagnosis.getInstance().getExtensions().get("channel"));
    }
}
