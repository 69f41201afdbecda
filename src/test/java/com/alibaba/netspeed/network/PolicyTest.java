/*
 * Robolectric tests for Policy. They pull a policy over HTTPS from a local server and apply each
 * action. They filter destinations by site, region, ISP, OS, bucket ratio and whitelist, and check
 * that targets become the probe configs Diagnosis records in started. setUp resets the static
 * state in Utils, Crypto, Diagnosis and Policy and points storage at a fresh temporary folder.
 * tearDown restores the JVM-wide default SSL socket factory and stops the policy server, because
 * both outlive a single test.
 */
package com.alibaba.netspeed.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvanix.stub.server.ActivityService;
import com.obvanix.test.Async;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Policy: 从策略域名 (替身服务器的 HTTPS 端口) 拉策略, 解析各 action, 目的地的过滤, 执行单元交给诊断引擎的探测.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ActivityService activity = new ActivityService();
    private SSLSocketFactory defaultSocketFactory;

    @Before
    public void setUp() throws Exception {
        Utils.storagePath = folder.getRoot().getPath();
        Utils.deviceId = "device-42";
        Utils.ipaAppId = "ipa-1";
        Utils.siteId = "";
        Utils.countryId = "";
        Utils.policyGeo = new JSONObject();
        // The policy key also names the saved file, .business_policy_pk-1, which the first two
        // tests inspect.
        Crypto.policyKey = "pk-1";
        // Static lists and the saved policy survive between tests in one JVM, so they are cleared
        // before each run.
        Diagnosis.started.clear();
        Policy.deletePolicy();
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
        activity.stopPolicyServer();
    }

    /** 设备的分桶 (0 到 999), 与目的地的 ratio (千分比) 比较 */
    private static int bucket() {
        // Example: a hash of 1234567 gives bucket 567.
        return Math.abs(Utils.deviceId.hashCode()) % 1000;
    }

    /**
     * Builds a destination with one target and ratio 1000, which keeps every bucket. Extra
     * arguments come as key, value pairs, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static JSONObject destination(String target, String... keysAndValues) throws Exception {
        JSONObject destination = new JSONObject().put("target", new JSONArray().put(target)).put("ratio", 1000);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            // Keys ending in List get a one-element array, so siteId and osType stay plain strings
            // while provinceList Seoul becomes an array holding Seoul.
            if (keysAndValues[i].endsWith("List")) {
                value = new JSONArray().put(keysAndValues[i + 1]);
            }
            destination.put(keysAndValues[i], value);
        }
        return destination;
    }

    private static JSONObject periodic(int version, JSONObject... destinations) throws Exception {
        JSONObject quality = new JSONObject().put("version", version).put("periodicity", true).put("destination", new JSONArray(Arrays.asList(destinations)));
        // The policy-inside-policy nesting matches the reply shape that syncPolicy and parsePolicy
        // read; periodicity true is what lets such a reply replace the business policy.
        return new JSONObject().put("action", "update").put("policy", new JSONObject().put("policy", quality));
    }

    /** 只有这一个目的地的策略留下几个目的地 (0 或 1) */
    private static int kept(JSONObject destination, String... whitelist) throws Exception {
        // Constructing BusinessPolicy directly applies the filters with no network or stored
        // state, so the list size is the verdict.
        JSONObject quality = new JSONObject().put("destination", new JSONArray().put(destination)).put("whitelist", new JSONArray(Arrays.asList(whitelist)));
        return new Policy.BusinessPolicy(quality).destinations.size();
    }

    @Test
    public void syncPolicyPullsFromThePolicyDomainAndKeepsThePolicy() throws Exception {
        // The HTTPS fetch to the local server on port 18443 fails its handshake unless the
        // server's own SSL context is trusted first.
        HttpsURLConnection.setDefaultSSLSocketFactory(ActivityService.sslContext().getSocketFactory());
        Policy.setPoilicyDomain(activity.startPolicyServer(18443));
        JSONObject answer = periodic(7, destination("ping://probe.example"));
        // Extra reply fields exercised here: priority, cycle length, geo data and log credentials
        // at the top level, plus the log endpoint, project and logstore inside the outer policy
        // object.
        answer.put("priority", "business").put("circle", 120)
                .put("geo", new JSONObject().put("ip_country_id", "kr").put("ip_country_en", "Korea").put("ip_isp_en", "KT"))
                .put("slsCred", new JSONObject().put("ak", "a1"))
                .getJSONObject("policy").put("slsEndpoint", "e").put("slsProject", "p").put("slsLogstore", "l");
        activity.policy = answer;

        Policy.syncPolicy(Crypto.getPolicyKey(), "");

        // The query the server received must carry the policy key, device id and app id set in
        // setUp.
        assertEquals("pk-1", activity.lastPolicyQuery.get("policyKey"));
        assertEquals("device-42", activity.lastPolicyQuery.get("deviceId"));
        assertEquals("ipa-1", activity.lastPolicyQuery.get("ipaAppId"));
        assertEquals(7, Policy.getBusinessPolicy().version);
        assertTrue(Policy.isBusinessFirst());
        assertEquals(120, Policy.mCircle);
        // The country comes from geo.ip_country_id, and the geo object also ends up in the
        // connectivity delegate's ipInfo under default.
        assertEquals("kr", Utils.getCountryId());
        assertEquals("KT", Channel.ConnectivityManagerDelegate.ipInfo.get("default").getString("ip_isp_en"));
        assertEquals("a1", Log.slsCred.getString("ak"));
        assertEquals(Arrays.asList("e", "p", "l"), Arrays.asList(Log.slsInfo));
        // 保存的策略不带凭证
        JSONObject stored = Utils.readJsonObject(folder.getRoot() + "/.business_policy_pk-1");
        assertFalse(stored.has("slsCred"));
        assertEquals(7, stored.getJSONObject("policy").getJSONObject("policy").getInt("version"));
    }

    @Test
    public void parsePolicyActions() throws Exception {
        File stored = new File(folder.getRoot(), ".business_policy_pk-1");
        // Each destructive action runs against a freshly installed and stored policy, so every
        // pass proves that both the in-memory copy and the file are removed.
        for (String action : new String[]{"delete", "stop", "frozen"}) {
            JSONObject policy = periodic(1, destination("ping://kept.example"));
            assertTrue(Policy.parsePolicy(policy));
            Utils.storeJsonObject(policy, stored.getPath());

            assertFalse(Policy.parsePolicy(new JSONObject().put("action", action)));
            assertNull(Policy.getBusinessPolicy());
            assertFalse(stored.exists());
        }

        assertTrue(Policy.parsePolicy(periodic(2, destination("ping://kept.example"))));
        // none 与非周期的策略不换掉现有策略
        assertFalse(Policy.parsePolicy(new JSONObject().put("action", "none")));
        JSONObject notPeriodic = periodic(3, destination("ping://kept.example"));
        notPeriodic.getJSONObject("policy").getJSONObject("policy").put("periodicity", false);
        assertFalse(Policy.parsePolicy(notPeriodic));
        // once 立刻执行, 带 traceId, 也不换掉现有策略
        JSONObject once = new JSONObject().put("action", "once").put("policy",
                new JSONObject().put("traceId", "trace-9").put("destination", new JSONArray().put(destination("dns://once.example"))));
        assertFalse(Policy.parsePolicy(once));
        assertEquals(2, Policy.getBusinessPolicy().version);

        // The once probe starts asynchronously, so the test polls until Diagnosis records exactly
        // one config.
        Async.until(() -> Diagnosis.started.size() == 1);
        DnsConfig probe = (DnsConfig) Diagnosis.started.get(0);
        // The dns scheme yields a DnsConfig whose domain has the scheme stripped, whose src is
        // oncePolicy and whose taskId is the traceId.
        assertEquals("once.example", probe.domain);
        assertEquals("oncePolicy", probe.src);
        assertEquals("trace-9", probe.taskId);
    }

    @Test
    public void destinationsPassSiteRegionIspOsAndRatioFilters() throws Exception {
        Utils.countryId = "kr";
        Utils.policyGeo = new JSONObject().put("ip_province_en", "Seoul").put("ip_city_en", "Gangnam").put("ip_isp_en", "KT");
        String target = "ping://probe.example";
        assertEquals(1, kept(destination(target)));
        // Every filter matches here: siteId KR equals countryId kr while Utils.siteId is empty,
        // and province, city and ISP compare ignoring case.
        assertEquals(1, kept(destination(target, "siteId", "KR", "provinceList", "seoul", "cityList", "Gangnam", "ispList", "kt", "osType", "Android")));
        // 别的站点 (没有用户站点时比较国家)
        assertEquals(0, kept(destination(target, "siteId", "jp")));
        // Once a site id is set, siteId must equal it, so kr no longer matches through the
        // country.
        Utils.siteId = "site-a";
        assertEquals(1, kept(destination(target, "siteId", "site-a")));
        assertEquals(0, kept(destination(target, "siteId", "kr")));
        assertEquals(0, kept(destination(target, "provinceList", "Busan")));
        assertEquals(0, kept(destination(target, "cityList", "Jongno")));
        assertEquals(0, kept(destination(target, "ispList", "LG U+")));
        assertEquals(0, kept(destination(target, "osType", "iOS")));

        // 设备分桶在 ratio 之外的不留, 白名单上的设备不看 ratio
        int bucket = bucket();
        // A bucket of 0 would make ratio bucket - 1 negative, so the boundary cases need a
        // positive bucket.
        assertTrue(bucket > 0);
        // A ratio equal to the bucket keeps the device and one less drops it, so the device is
        // kept while its bucket does not exceed the ratio.
        assertEquals(1, kept(destination(target).put("ratio", bucket)));
        assertEquals(0, kept(destination(target).put("ratio", bucket - 1)));
        // A whitelisted device id skips the ratio check that dropped it one line earlier.
        assertEquals(1, kept(destination(target).put("ratio", bucket - 1), "device-42"));
    }

    @Test
    public void executeUnitsProbeEachTargetOncePerIntervalAndPersistentUnitsRemember() throws Exception {
        // 2 秒的单元: 7 个目标间隔 500 毫秒
        JSONObject all = destination("ping://ping.example").put("interval", 2).put("target", new JSONArray(Arrays.asList(
                "ping://ping.example", "mtr://mtr.example", "tcp://[::1]:443", "http://web.example/p?q=1",
                "dnsaaaa://dns.example", "udp://udp.example:53|5353", "quic://quic.example:443")));
        JSONObject persistent = destination("tcp://tcp.example:8080").put("interval", 600).put("intervalPersistent", true);
        // destination() first stores ping.example as the only target, but the later put of
        // "target" replaces it with the seven-entry array.
        JSONObject quality = new JSONObject().put("destination", new JSONArray().put(all).put(persistent));

        Policy.executeBusinessPolicy(new Policy.BusinessPolicy(quality));
        // Eight starts are expected: one for each target of the two-second unit plus the
        // persistent tcp target.
        Async.until(() -> Diagnosis.started.size() == 8);
        List<String> probes = new ArrayList<String>();
        // Every probe, whatever its type, carries src policy; the set comparison below ignores
        // start order.
        for (DetectConfig config : Diagnosis.started) {
            assertEquals("policy", config.src);
            if (config instanceof PingConfig) {
                probes.add("ping " + ((PingConfig) config).domain);
            } else if (config instanceof MtrConfig) {
                probes.add("mtr " + ((MtrConfig) config).domain + " " + ((MtrConfig) config).maxTtl);
            } else if (config instanceof TcpPingConfig) {
                probes.add("tcp " + ((TcpPingConfig) config).ip + " " + ((TcpPingConfig) config).port);
            } else if (config instanceof HttpConfig) {
                probes.add("http " + ((HttpConfig) config).url);
            } else if (config instanceof DnsConfig) {
                probes.add("dns " + ((DnsConfig) config).domain + " " + ((DnsConfig) config).type);
            } else if (config instanceof UdpDetectConfig) {
                probes.add("udp " + ((UdpDetectConfig) config).ip + " " + ((UdpDetectConfig) config).port + " " + ((UdpDetectConfig) config).srcPort);
            } else if (config instanceof QuicDetectConfig) {
                probes.add("quic " + ((QuicDetectConfig) config).ip + " " + ((QuicDetectConfig) config).port);
            }
        }
        // Expected parsing for each scheme: mtr defaults maxTtl to 30 and tcp hosts lose their
        // IPv6 brackets. http keeps the full URL, dnsaaaa becomes type AAAA, and udp splits
        // 53|5353 into port and source port.
        assertEquals(new HashSet<String>(Arrays.asList("ping ping.example", "mtr mtr.example 30", "tcp ::1 443",
                "http http://web.example/p?q=1", "dns dns.example AAAA", "udp udp.example 53 5353", "quic quic.example 443",
                "tcp tcp.example 8080")), new HashSet<String>(probes));

        // 重启后 (新的执行单元) 持久单元记得上次执行, 同一间隔内不再探测
        Diagnosis.started.clear();
        // A fresh BusinessPolicy acts as the restart: the unit object is new, while its remembered
        // last run is kept.
        Policy.BusinessPolicy policy = new Policy.BusinessPolicy(new JSONObject().put("destination", new JSONArray().put(persistent)));
        Policy.executeBusinessPolicy(policy);
        // After a short wait, zero starts shows that the persistent unit skipped its target within
        // the 600-second interval.
        Thread.sleep(300);
        assertEquals(0, Diagnosis.started.size());
    }
}
