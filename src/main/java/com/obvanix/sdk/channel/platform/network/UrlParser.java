/*
 * Builds the full request URLs for the SDK's backend services from two runtime settings: the
 * channel parameter PD_DOMAIN_AREA and the debug mode from InstanceCore's config. Each builder
 * picks a host for the area, with a catch-all branch for areas not listed. It then switches
 * between a production host and a test host by debug mode, and often lets a channel parameter
 * replace the test host. Most builders finish by appending a caller-supplied path key, and the
 * billing and token builders insert a service segment and the app key first. Both settings are
 * read again on every call, so a config change applies to the next URL built. The single shared
 * instance comes from getInstance.
 */
package com.obvanix.sdk.channel.platform.network;

import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

public class UrlParser {
    /**
     * Path suffixes such as these fit the key argument of getGatewayURL, which appends key with no
     * separator, so the leading slash supplies the boundary. For example, PRODUCT_LIST with app
     * key abc gives host + /sdk-service/abc/goods/goodslist.json.
     */
    public final static String HW_AUTH = "/cs/verify.json";
    public final static String PRODUCT_LIST = "/goods/goodslist.json";
    public final static String VERIFY_ORDER = "/order/verify.json";
    public final static String GET_FIRST_SCREEN = "/screen/show.json";
    public final static String GET_VERIFY_TOKEN = "/superme";
    public final static String ORDER_LIST = "/order/query.json";
    public final static String GET_BILLING_CONNECT = "";
    public final static String VERIFY_PAY_FROM_SERVER = "/order/orderPayback.json";
    public final static String PAY_NOTIFY = "/order/payNotify.json";
    public final static String PAY_YYBBENFIT = "/order/getBalance.json";
    public final static String GET_NEW_VERSION_FROM_SERVER = "/version/getNewVersion.json";
    public final static String CREATE_ORDER_FROM_SERVER = "/order/serverCreate.json";
    public final static String CREATE_ORDER_FROM_SERVER_FOR_JP = "/order/serverCreateJp.json";
    public final static String CS_LOGIN = "/activity/im/connect.do";
    public final static String GET_BASE_WEBVIEW = "/html/dispatch/list.html";
    public final static String GET_BBS_KEY = "/index.html";
    public final static String GET_BILLING_KEY = "/version/update.json";
    public final static String GET_CHANNEL_INFO_KEY = "/cs/getChannelInfo.json";
    public final static String GET_HOST = "/serverlist/query.json";
    public final static String GET_NOTICE_NODE_KEY = "/notice-service/red/notice/singleNode.do";
    public final static String GET_PLATFORM_PROPERTY_KEY = "/serverconfig/";
    public final static String GET_QQ_GROUP_KEY = "/activity/common/handle/qqgroup.do";
    public final static String PD_CHANNEL_ID = "2010011001";
    /**
     * When the configured app key equals this value, ignoring case, getGatewayURL and
     * getGetVerifyTokenUrl leave out the app-key path segment. getPlatformKeyUrl does not check
     * it.
     */
    private final static String QQH_APPKEY = "YOUR_QQH_APPKEY";
    /**
     * Named values for PD_KEY_MODE. setPdKeyMode does not check its argument against them.
     */
    public static final int PD_KEY_MODE_OFF = 0;
    public static final int PD_KEY_MODE_ON = 1;
    /**
     * Static, so one value is shared by every caller in the process. It starts at PD_KEY_MODE_OFF,
     * and in this class it is read only through getPdKeyMode.
     */
    private static int PD_KEY_MODE = 0;
    /**
     * Created eagerly when the class loads, so getInstance never returns null and always returns
     * this same object. No URL is cached on it, because every builder re-reads the config.
     */
    private static UrlParser urlParser = new UrlParser();
    private static int flag_billing_ip = 1;

    /**
     * Private, so urlParser stays the only instance.
     */
    private UrlParser() {
    }

    public static UrlParser getInstance() {
        return urlParser;
    }

    public static int getPdKeyMode() {
        return PD_KEY_MODE;
    }

    /**
     * Stores the argument as given, so values such as 2 or -1 are kept as well.
     */
    public static void setPdKeyMode(int key_mode) {
        PD_KEY_MODE = key_mode;
    }

    //根据地区和调试模式生成计费url host
    private String getHost() {
        // Chooses the billing host used by getGatewayURL and getPlatformKeyUrl. It is an outer
        // if-chain on the lowercased area and an inner switch on debug mode in each branch: mode 0
        // gives the fixed production host, and mode 1 gives debug_billing_url, or a fixed test
        // host when that parameter is absent.
        String baseUrl = null;
        // PD_DOMAIN_AREA must be set, because toLowerCase on a null area throws
        // NullPointerException. Lowercasing lets TH and th match the same branch.
        String area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
        if (area.toLowerCase().equals("th")) {
            // Only modes 0 and 1 have cases here. Any other mode matches nothing and leaves
            // baseUrl null.
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    baseUrl = "http://sgp-billing.alpha-platform.example:8081";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_billing_url");
                    // Only a null parameter triggers the fallback. A configured value is used
                    // exactly as given.
                    if (baseUrl == null) {
                        baseUrl = "http://sgp-billingtest.alpha-platform.example:8081";
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("kr")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    baseUrl = "https://kr-billing.beta-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_billing_url");
                    if (baseUrl == null) {
                        baseUrl = "https://kr-billingtest.beta-platform.example";
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("us")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    baseUrl = "https://us-billing.beta-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_billing_url");
                    if (baseUrl == null) {
                        baseUrl = "https://us-billingtest.beta-platform.example";
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("jp")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    baseUrl = "https://jp-billing.beta-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_billing_url");
                    if (baseUrl == null) {
                        baseUrl = "https://jp-billingtest.beta-platform.example";
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("as")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    baseUrl = "http://sea-billing.gamma-platform.example:8081";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_billing_url");
                    if (baseUrl == null) {
                        baseUrl = "http://sea-billingtest.gamma-platform.example:8081";
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("vn")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    baseUrl = "http://vn-billing.gamma-platform.example:8081";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_billing_url");
                    if (baseUrl == null) {
                        baseUrl = "http://vn-billingtest.gamma-platform.example:8081";
                    }
                    break;
            }
        } else {
            // Every area not listed above, tw included, lands here and gets these hosts.
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    baseUrl = "https://billings.alpha-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_billing_url");
                    if (baseUrl == null) {
                        baseUrl = "http://billingtest.alpha-platform.example:8081";
                    }
                    break;
            }
        }
        // The result can be null, for a debug mode outside 0 and 1. Callers concatenate it, so a
        // null would show up as the text null at the start of their URL.
        return baseUrl;
    }

    //根据key拼接sdk-service网关地址，特定appkey不带appkey路径
    public String getGatewayURL(String key) {
        // Joins getHost, a service segment and key with no separator added. For app key abc and
        // key /order/verify.json, the result is host + /sdk-service/abc/order/verify.json. For the
        // QQH_APPKEY key the same input gives host + /sdk-service/order/verify.json.
        if (InstanceCore.getConfig().getAppKey().equalsIgnoreCase(QQH_APPKEY)) {
            return getHost() + "/sdk-service" + key;
        } else {
            return getHost() + "/sdk-service/" + InstanceCore.getConfig().getAppKey() + key;
        }
    }

    /**
     * Builds a notice-service URL. Mode 1 selects the test hosts and any other mode selects
     * production. Unlike the billing builders, it tests the override with TextUtils.isEmpty, so
     * debug_noticenode_url falls back to the per-area test host when it is empty as well as when
     * it is null. tw has its own host here, and there is no catch-all host of its own.
     */
    public String getNoticeServiceUrl(String key) {
        String baseUrl = null;
        String area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
        if (InstanceCore.getConfig().getDebugMode() == 1) {
            if (TextUtils.isEmpty(PlatformConfig.getChannelParam("debug_noticenode_url"))) {
                PlatformLog.d("没有配置debug_noticenode_url,使用默认debug_notice_url");

                // The default label shares the as body, so any unlisted area, for example xx, gets
                // the same test host as as. The lowercased area must still be non-null or the
                // switch throws.
                switch (area.toLowerCase()) {
                    default:
                    case "as":
                        baseUrl = "http://sea-notifytest.gamma-platform.example:7181";
                        break;
                    case "th":
                        baseUrl = "http://th-notifytest.gamma-platform.example:7181";
                        break;
                    case "kr":
                        baseUrl = "https://kr-notifytest.beta-platform.example";
                        break;
                    case "us":
                        baseUrl = "https://us-notifytest.beta-platform.example";
                        break;
                    case "jp":
                        baseUrl = "https://jp-notifytest.beta-platform.example";
                        break;
                    case "vn":
                        baseUrl = "http://vn-notifytest.gamma-platform.example:7181";
                        break;
                    case "tw":
                        baseUrl = "http://notifytest.alpha-platform.example:7181";
                        break;
                }
            } else {
                PlatformLog.d("使用common。property里面配置的noticeurl");
                baseUrl = PlatformConfig.getChannelParam("debug_noticenode_url");
            }
        } else {
            PlatformLog.d("使用正式notice地址");
            // The same default-into-as fall-through applies to the production hosts.
            switch (area.toLowerCase()) {
                default:
                case "as":
                    baseUrl = "http://sea-notify.gamma-platform.example";
                    break;
                case "th":
                    baseUrl = "http://th-notify.gamma-platform.example";
                    break;
                case "kr":
                    baseUrl = "https://kr-notify.beta-platform.example";
                    break;
                case "us":
                    baseUrl = "https://us-notify.beta-platform.example";
                    break;
                case "jp":
                    baseUrl = "https://jp-notify.beta-platform.example";
                    break;
                case "vn":
                    baseUrl = "http://vn-notify.gamma-platform.example";
                    break;
                case "tw":
                    baseUrl = "https://notify.alpha-platform.example";
                    break;
            }
        }
        // baseUrl is non-null here: every switch path assigns it, and the override branch runs
        // only when the parameter is non-empty. Key is appended with no separator.
        baseUrl = baseUrl + key;
        PlatformLog.d("noticenode url is :" + baseUrl);
        return baseUrl;
    }

    //根据key拼接活动服务地址
    public String getACTRequest(String key) {
        String area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
        if (InstanceCore.getConfig().getDebugMode() == 1 && PlatformConfig.getChannelParam("debug_act_url") != null) {
            return PlatformConfig.getChannelParam("debug_act_url") + "/" + key;
        }
        // Each switch covers only modes 0 and 1. Any other mode falls out of the switch, skips the
        // remaining else-if branches and reaches the final return null.
        if (area.toLowerCase().equals("th")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    return "http://activity.alpha-platform.example/" + key;
                case 1:
                    return "http://activitytest.alpha-platform.example:9181/" + key;
            }
        } else if (area.toLowerCase().equals("kr")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    return "https://kr-activity.beta-platform.example/" + key;
                case 1:
                    return "https://kr-activitytest.beta-platform.example/" + key;
            }
        } else if (area.toLowerCase().equals("us")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    return "https://us-activity.beta-platform.example/" + key;
                case 1:
                    return "https://us-activitytest.beta-platform.example/" + key;
            }
        } else if (area.toLowerCase().equals("jp")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    return "http://jp-activity.gamma-platform.example/" + key;
                case 1:
                    return "http://jp-activitytest.gamma-platform.example:9181/" + key;
            }
        } else if (area.toLowerCase().equals("as")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    return "http://sea-activity.gamma-platform.example/" + key;
                case 1:
                    return "http://sea-activitytest.gamma-platform.example:9181/" + key;
            }
        } else if (area.toLowerCase().equals("vn")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    return "http://vn-activity.gamma-platform.example/" + key;
                case 1:
                    return "http://vn-activitytest.gamma-platform.example:9181/" + key;
            }
        } else if (area.toLowerCase().equals("tw")) {
            // tw is matched explicitly here, unlike in getHost. Its production host differs from
            // the catch-all branch only in using https instead of http.
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    return "https://activity.alpha-platform.example/" + key;
                case 1:
                    return "http://activitytest.alpha-platform.example:9181/" + key;
            }
        } else {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    return "http://activity.alpha-platform.example/" + key;
                case 1:
                    return "http://activitytest.alpha-platform.example:9181/" + key;
            }
        }
        // Reached only when the debug mode is neither 0 nor 1 and the debug override did not
        // return earlier.
        return null;
    }

    //拼接sdk-service下的文件地址，渠道1000000002且配置了ecid时插入ecid路径
    public String getPlatformKeyUrl(String key, String filename) {
        // Always inserts the app key segment, with no QQH_APPKEY exception. Filename is appended
        // with no separator, so key must end with one. GET_PLATFORM_PROPERTY_KEY, app key abc and
        // filename f.json give host + /sdk-service/abc/serverconfig/f.json.
        String appkey = InstanceCore.getConfig().getAppKey();
        String requestURL = getHost() + "/sdk-service/" + appkey + key;
        // Both conditions must hold: channel id exactly 1000000002 and a non-empty ecid parameter.
        // The ecid is then wrapped in slashes so filename follows it as a path element. For
        // example, key /cfg, ecid e1 and filename f.json give host +
        // /sdk-service/abc/cfg/e1/f.json.
        if (InstanceCore.getConfig().getChannelId().equals("1000000002") && !TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid"))) {
            requestURL = requestURL + "/" + PlatformConfig.getChannelParam("ecid") + "/";
        }
        requestURL = requestURL + filename;
        return requestURL;
    }

    //获取正式和debug服务host
    public String getCustomerServiceHost(String key) {
        // Builds a customer-service URL from an area host plus key. Each switch lists default
        // first, so every mode other than 1, including 0, gets the production host. Mode 1 uses
        // debug_customer_url, or a fixed test host when that is null. Every path assigns baseUrl
        // before key is appended, so the result is never null. tw is not listed and takes the
        // final branch.
        String baseUrl = null;
        String area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
        if (area.toLowerCase().equals("th")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://sgp-activity.alpha-platform.example";
                    break;
                case 1:
                    // Only null falls back, so a configured value, however formed, is used
                    // directly as the host.
                    baseUrl = PlatformConfig.getChannelParam("debug_customer_url");
                    if (baseUrl == null) {
                        baseUrl = "http://sgp-activitytest.alpha-platform.example:9181";
                    }
                    break;
            }
            baseUrl = baseUrl + key;
        } else if (area.toLowerCase().equals("kr")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://activity.delta-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_customer_url");
                    if (baseUrl == null) {
                        baseUrl = "http://activitytest.delta-platform.example:9181";
                    }
                    break;
            }
            baseUrl = baseUrl + key;
        } else if (area.toLowerCase().equals("us")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "https://us-activity.beta-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_customer_url");
                    if (baseUrl == null) {
                        baseUrl = "https://us-activitytest.beta-platform.example";
                    }
                    break;
            }
            baseUrl = baseUrl + key;
        } else if (area.toLowerCase().equals("as")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://sea-activity.gamma-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_customer_url");
                    if (baseUrl == null) {
                        baseUrl = "http://sea-activity.gamma-platform.example:9181";
                    }
                    break;
            }
            baseUrl = baseUrl + key;
        } else if (area.toLowerCase().equals("jp")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://jp-activity.gamma-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_customer_url");
                    if (baseUrl == null) {
                        baseUrl = "http://jp-activity.gamma-platform.example:9181";
                    }
                    break;
            }
            baseUrl = baseUrl + key;
        }  else if (area.toLowerCase().equals("vn")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://vn-activity.gamma-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_customer_url");
                    if (baseUrl == null) {
                        baseUrl = "http://vn-activity.gamma-platform.example:9181";
                    }
                    break;
            }
            baseUrl = baseUrl + key;
        } else {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "https://activity.alpha-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_customer_url");
                    if (baseUrl == null) {
                        baseUrl = "http://activitytest.alpha-platform.example:9181";
                    }
                    break;
            }
            baseUrl = baseUrl + key;
        }
        return baseUrl;
    }

    /**
     * Returns a name, not a URL, and appends nothing. In every branch both switch arms assign the
     * same string, so debug mode never changes the result. th and tw yield one value, while kr, us
     * and every other area yield the other. Each switch has a default, so the initial null is
     * never returned.
     */
    public String getprofilekey() {
        String baseUrl = null;
        String area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
        if (area.toLowerCase().equals("th")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "profile.game-beans";
                    break;
                case 1:
                    baseUrl = "profile.game-beans";
                    break;
            }
        } else if (area.toLowerCase().equals("kr")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "profile.obvanix";
                    break;
                case 1:
                    baseUrl = "profile.obvanix";
                    break;
            }
        } else if (area.toLowerCase().equals("tw")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "profile.game-beans";
                    break;
                case 1:
                    baseUrl = "profile.game-beans";
                    break;
            }
        } else if (area.toLowerCase().equals("us")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "profile.obvanix";
                    break;
                case 1:
                    baseUrl = "profile.obvanix";
                    break;
            }
        } else {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "profile.obvanix";
                    break;
                case 1:
                    baseUrl = "profile.obvanix";
                    break;
            }
        }
        return baseUrl;
    }

    //获取客服系统 url
    public String getCustomerServiceWebUrl() {
        // Returns a bare host with no path appended. Mode 1 reads debug_customer_web_url and
        // otherwise the production host is used. When the parameter is null it logs at error level
        // before using the fixed test host, so a missing debug setting shows up in the log. Every
        // switch has a default, so the initial value is overwritten on every path.
        String baseUrl = "";
        String area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
        if (area.toLowerCase().equals("th")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://sgp-member.alpha-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_customer_web_url");
                    if (baseUrl == null) {
                        baseUrl = "http://sgp-accounttest.alpha-platform.example:9080";
                        PlatformLog.e("use default debug_customer_web_url debug url");
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("kr")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://member.delta-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_customer_web_url");
                    if (baseUrl == null) {
                        baseUrl = "http://accounttest.delta-platform.example:9080";
                        PlatformLog.e("use default debug_customer_web_url debug url");
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("us")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://us-member.gamma-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_customer_web_url");
                    if (baseUrl == null) {
                        baseUrl = "http://us-accounttest.gamma-platform.example:9080";
                        PlatformLog.e("use default debug_customer_web_url debug url");
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("as")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://sea-member.gamma-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_customer_web_url");
                    if (baseUrl == null) {
                        baseUrl = "http://sea-accounttest.gamma-platform.example:9080";
                        PlatformLog.e("use default debug_customer_web_url debug url");
                    }
                    break;
            }
        }  else if (area.toLowerCase().equals("jp")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://jp-member.gamma-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_customer_web_url");
                    if (baseUrl == null) {
                        baseUrl = "http://jp-accounttest.gamma-platform.example:9080";
                        PlatformLog.e("use default debug_customer_web_url debug url");
                    }
                    break;
            }
        }  else if (area.toLowerCase().equals("vn")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://vn-member.gamma-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_customer_web_url");
                    if (baseUrl == null) {
                        baseUrl = "http://vn-accounttest.gamma-platform.example:9080";
                        PlatformLog.e("use default debug_customer_web_url debug url");
                    }
                    break;
            }
        } else {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "https://member.alpha-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_customer_web_url");
                    if (baseUrl == null) {
                        baseUrl = "http://accounttest.alpha-platform.example:9080";
                        PlatformLog.e("use default debug_customer_web_url debug url");
                    }
                    break;
            }
        }
        return baseUrl;
    }

    //获取官网url
    public String getBaseWebUrl() {
        // Same shape as getCustomerServiceWebUrl, keyed on debug_base_web_url. It has the same
        // area list, so tw again takes the final branch. The result is a host with no trailing
        // path and is never null once the area is set.
        String baseUrl = "";
        String area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
        if (area.toLowerCase().equals("th")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "https://sgp-www.alpha-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_base_web_url");
                    if (baseUrl == null) {
                        baseUrl = "https://sgp-qa.test-www.alpha-platform.example";
                        PlatformLog.e("use default debug_base_web_url debug url");
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("kr")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "https://www.delta-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_base_web_url");
                    if (baseUrl == null) {
                        baseUrl = "https://qa-www.delta-platform.example";
                        PlatformLog.e("use default debug_base_web_url debug url");
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("us")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "https://us.gamma-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_base_web_url");
                    if (baseUrl == null) {
                        baseUrl = "https://qa-us.gamma-platform.example";
                        PlatformLog.e("use default debug_base_web_url debug url");
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("as")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "https://sea.gamma-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_base_web_url");
                    if (baseUrl == null) {
                        baseUrl = "https://qa-sea.gamma-platform.example";
                        PlatformLog.e("use default debug_base_web_url debug url");
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("jp")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "https://jp.gamma-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_base_web_url");
                    if (baseUrl == null) {
                        baseUrl = "https://qa-jp.gamma-platform.example";
                        PlatformLog.e("use default debug_base_web_url debug url");
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("vn")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "https://vn.gamma-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_base_web_url");
                    if (baseUrl == null) {
                        baseUrl = "https://qa-vn.gamma-platform.example";
                        PlatformLog.e("use default debug_base_web_url debug url");
                    }
                    break;
            }
        } else {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "https://www.alpha-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_base_web_url");
                    if (baseUrl == null) {
                        baseUrl = "https://qa-www.alpha-platform.example";
                        PlatformLog.e("use default debug_base_web_url debug url");
                    }
                    break;
            }
        }
        return baseUrl;
    }

    //获取bbs的基础url
    public String getBBSWebUrl() {
        // Ignores PD_DOMAIN_AREA, so every area shares one community host. Only mode 1 consults
        // debug_bbs_web_url, logging at error level when it falls back to the test host.
        String baseUrl = "";
        switch (InstanceCore.getConfig().getDebugMode()) {
            default:
                baseUrl = "https://community.gamma-platform.example";
                break;
            case 1:
                baseUrl = PlatformConfig.getChannelParam("debug_bbs_web_url");
                if (baseUrl == null) {
                    baseUrl = "https://qa-community.gamma-platform.example";
                    PlatformLog.e("use default debug_bbs_web_url debug url");
                }
                break;
        }
        return baseUrl;
    }

    //根据地区和调试模式生成token服务url host
    private String getTokenHost() {
        // Chooses the host used by getGetVerifyTokenUrl. For every area and mode it picks the same
        // hosts as getHost, and it differs only by logging an error when debug_billing_url is
        // absent in mode 1. A mode outside 0 and 1 again leaves the result null.
        String area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
        String baseUrl = null;
        if (area.toLowerCase().equals("th")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    baseUrl = "http://sgp-billing.alpha-platform.example:8081";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_billing_url");
                    if (baseUrl == null) {
                        PlatformLog.e("get host", "请配置debug billing 的url");
                        baseUrl = "http://sgp-billingtest.alpha-platform.example:8081";
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("kr")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    baseUrl = "https://kr-billing.beta-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_billing_url");
                    if (baseUrl == null) {
                        PlatformLog.e("get host", "请配置debug billing 的url");
                        baseUrl = "https://kr-billingtest.beta-platform.example";
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("us")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    baseUrl = "https://us-billing.beta-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_billing_url");
                    if (baseUrl == null) {
                        PlatformLog.e("get host", "请配置debug billing 的url");
                        baseUrl = "https://us-billingtest.beta-platform.example";
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("jp")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    baseUrl = "https://jp-billing.beta-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_billing_url");
                    if (baseUrl == null) {
                        PlatformLog.e("get host", "请配置debug billing 的url");
                        baseUrl = "https://jp-billingtest.beta-platform.example";
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("as")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    baseUrl = "http://sea-billing.gamma-platform.example:8081";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_billing_url");
                    if (baseUrl == null) {
                        PlatformLog.e("get host", "请配置debug billing 的url");
                        baseUrl = "http://sea-billingtest.gamma-platform.example:8081";
                    }
                    break;
            }
        } else if (area.toLowerCase().equals("vn")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    baseUrl = "http://vn-billing.gamma-platform.example:8081";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_billing_url");
                    if (baseUrl == null) {
                        PlatformLog.e("get host", "请配置debug billing 的url");
                        baseUrl = "http://vn-billingtest.gamma-platform.example:8081";
                    }
                    break;
            }
        } else {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0:
                    baseUrl = "https://billings.alpha-platform.example";
                    break;
                case 1:
                    baseUrl = PlatformConfig.getChannelParam("debug_billing_url");
                    if (baseUrl == null) {
                        PlatformLog.e("get host", "请配置debug billing 的url");
                        baseUrl = "http://billingtest.alpha-platform.example:8081";
                    }
                    break;
            }
        }
        return baseUrl;
    }

    //根据key拼接sdk-gameserver地址，特定appkey不带appkey路径
    public String getGetVerifyTokenUrl(String key) {
        // Mirrors getGatewayURL with getTokenHost and the /sdk-gameserver segment. App key abc and
        // GET_VERIFY_TOKEN give token host + /sdk-gameserver/abc/superme, and the QQH_APPKEY key
        // drops the abc segment.
        if (InstanceCore.getConfig().getAppKey().equalsIgnoreCase(QQH_APPKEY)) {
            return getTokenHost() + "/sdk-gameserver" + key;
        } else {
            return getTokenHost() + "/sdk-gameserver/" + InstanceCore.getConfig().getAppKey() + key;
        }
    }

    //返回语音上传地址
    public String getVoiceUploadUrl() {
        // Returns a complete endpoint rather than a host, chosen only by debug mode. Area is not
        // read and no channel parameter can override it. Mode 1 gives the test endpoint and every
        // other mode gives production.
        if (InstanceCore.getConfig().getDebugMode() == 1) {
            return "http://pdvoicetest.alpha-platform.example:8888/pdvoice/api/upload";
        } else {
            return "http://pdvoice.alpha-platform.example:8080/pdvoice/api/upload";
        }
    }

    //获取QQ群接口所在的活动服务地址
    public String getQQgroupHost(String key) {
        // Builds the URL for the activity service's group endpoint. Its debug override appends key
        // directly with no slash, unlike getACTRequest. Without the override, mode 1 picks fixed
        // per-area test hosts that no channel parameter can change, and every other mode picks
        // production. Each branch ends with key appended, so once the area is set the result is
        // never null.
        String baseUrl = null;
        String area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
        // As in getACTRequest, this return comes before the area is lowercased, so a missing area
        // only matters once the override is not taken.
        if (InstanceCore.getConfig().getDebugMode() == 1 && PlatformConfig.getChannelParam("debug_qqgroup_url") != null) {
            return PlatformConfig.getChannelParam("debug_qqgroup_url") + key;
        }
        if (area.toLowerCase().equals("th")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://sgp-activity.alpha-platform.example";
                    break;
                case 1:
                    baseUrl = "http://sgp-activitytest.alpha-platform.example:9181";
                    break;
            }
            baseUrl = baseUrl + key;
        } else if (area.toLowerCase().equals("kr")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://activity.delta-platform.example";
                    break;
                case 1:
                    baseUrl = "http://activitytest.delta-platform.example:9181";
                    break;
            }
            baseUrl = baseUrl + key;
        } else if (area.toLowerCase().equals("us")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "https://us-activity.beta-platform.example";
                    break;
                case 1:
                    baseUrl = "https://us-activitytest.beta-platform.example";
                    break;
            }
            baseUrl = baseUrl + key;
        } else if (area.toLowerCase().equals("as")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://sea-activity.gamma-platform.example";
                    break;
                case 1:
                    baseUrl = "http://sea-activity.gamma-platform.example:9181";
                    break;
            }
            baseUrl = baseUrl + key;
        } else if (area.toLowerCase().equals("jp")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://jp-activity.gamma-platform.example";
                    break;
                case 1:
                    baseUrl = "http://jp-activity.gamma-platform.example:9181";
                    break;
            }
            baseUrl = baseUrl + key;
        }  else if (area.toLowerCase().equals("vn")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "http://vn-activity.gamma-platform.example";
                    break;
                case 1:
                    baseUrl = "http://vn-activity.gamma-platform.example:9181";
                    break;
            }
            baseUrl = baseUrl + key;
        } else {
            switch (InstanceCore.getConfig().getDebugMode()) {
                default:
                    baseUrl = "https://activity.alpha-platform.example";
                    break;
                case 1:
                    baseUrl = "http://activitytest.alpha-platform.example:9181";
                    break;
            }
            baseUrl = baseUrl + key;
        }
        return baseUrl;
    }

}
