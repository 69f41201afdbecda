/*
 * Holds the string and path constants used for BI logging: preference names, manifest meta-data
 * keys, log file and event names, storage directories, upload addresses and keys in
 * common.properties. Most are literals, but the DIR paths and the upload address are worked out at
 * run time from MBIServiceManager's context, debug flag, log folder name and domain area. A caller
 * must therefore have MBIServiceManager set up before it touches DIR or calls getHttpUploadDomain.
 * SDK_VER is not final and starts empty, so it is meant to be filled in at run time.
 */
package com.obvanix.sdk.mbi.constant;

import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.mbi.util.PropertiesUtil;
import com.obvanix.sdk.mbi.util.SDPathUtils;
import com.obvanix.sdk.mbi.util.SystemUtils;

import java.io.File;

public class MBIConstant {
    public static final String DEFAULT = "0";
    public static final String OS = "android";

    public static final int REQUEST_TIMES = 1;//上传时最大重传次数
    public static String SDK_VER = "";
    public static final String CMBI_VER = "v1.4";

    /*****************枚举参数声明设置  ****************/
    //sp 相关数据存储
    public static class SP {
        /**
         * SP_FILENAME names the preferences file; the keys below are stored in it, and the value
         * constants are strings written as values under those keys.
         */
        public static final String SP_FILENAME = "mbi_sp";
        //key区
        public static final String SP_KEY_OPERATORS = "operators";
        public static final String SP_KEY_CREATEDIR = "create_dir";
        public static final String SP_KEY_UUID = "uuid";
        public static final String SP_KEY_ACTIVE = "active";
        public static final String SP_KEY_BACKGROUNDTIME = "background_time";

        //value区
        public static final String SP_VALUE_GOOGLEID = "google_id";
        public static final String SP_VALUE_SUCCEED = "succeed";
    }

    //meta-data键值
    public static class METADATA {
        /**
         * CMBI_CHANNEL_ID is also the name of a key in Properties, but spelled in lower case
         * there, so the manifest name and the properties key are not the same string.
         */
        public static final String CMBI_APP_KEY = "CMBI_APP_KEY";
        public static final String CMBI_CHANNEL_ID = "CMBI_CHANNEL_ID";
        public static final String CYMG_CHANNEL_ID = "CYMG_CHANNEL_ID";
    }

    //文件夹名称
    public static class DIR {
        /**
         * These fields are set once, when DIR is first used, and they are not read again after
         * that. MBIServiceManager.getContext() must already return a usable context at that point,
         * or every path below is built from a bad base. Each path adds one level to the one above
         * it, using File.separator.
         */
        public static String MEMORY_DIR = SystemUtils.getMemoryFilesPath(MBIServiceManager.getContext());

        public static String SDCARD_DIR = SDPathUtils.getSDcardPath();

        public static String MEMORY_CMBI_DIR = MEMORY_DIR + File.separator + "CMBI";
        public static String SDCARD_CMBI_DIR = SDCARD_DIR + File.separator + "CMBI";

        /**
         * The game folder takes its name from MBIServiceManager.getLogDirName(). For example, with
         * a base of /files and a log folder name g1, MEMORY_CMBI_GAME_LOG_DIR becomes
         * /files/CMBI/g1/log.
         */
        public static String MEMORY_CMBI_GAME_DIR = MEMORY_CMBI_DIR + File.separator + MBIServiceManager.getLogDirName();
        public static String SDCARD_CMBI_GAME_DIR = SDCARD_CMBI_DIR + File.separator + MBIServiceManager.getLogDirName();

        public static String MEMORY_CMBI_GAME_LOG_DIR = MEMORY_CMBI_GAME_DIR + File.separator + "log";
        public static String SDCARD_CMBI_GAME_LOG_DIR = SDCARD_CMBI_GAME_DIR + File.separator + "log";

        /**
         * MBICACHE sits directly under CMBI, not under the game folder, so it does not change with
         * getLogDirName().
         */
        public static String MEMORY_CMBI_MBICACHE_DIR = MEMORY_CMBI_DIR + File.separator + "MBICACHE";
        public static String SDCARD_CMBI_MBICACHE_DIR = SDCARD_CMBI_DIR + File.separator + "MBICACHE";

        /**
         * Although these end in _DIR, they are the full path of a file, DEVICEID.log, inside
         * MBICACHE.
         */
        public static String MEMORY_CMBI_MBICACHE_DEVICEID_DIR = MEMORY_CMBI_MBICACHE_DIR + File.separator + "DEVICEID.log";
        public static String SDCARD_CMBI_MBICACHE_DEVICEID_DIR = SDCARD_CMBI_MBICACHE_DIR + File.separator + "DEVICEID.log";
    }

    //日志相关文件名称
    public static class LOGNAME {
        /**
         * Each per-type file name here is the matching LOGTYPE string plus LOG_FILE_ENDS; for
         * example LOGTYPE.LOGIN "login" plus ".log" gives "login.log". ZIP_FILE_START and
         * ZIP_FILE_ENDS give the start and end of archive names.
         */
        public static final String LOG_PATH_FORZIP_DIR_ENDS = "ForZip";
        public static final String LOGIN = "login.log";
        public static final String LOG_FILE_ENDS = ".log";
        public static final String ZIP_FILE_START = "MBI001";
        public static final String ZIP_FILE_ENDS = ".zip";
        public static final String START = "start.log";
        public static final String LOGINBUT = "loginbut.log";
        public static final String REGISTERBUT = "registerbut.log";
        public static final String RECHANGEBUT = "rechargebut.log";
        public static final String SDK_START = "sdkstart.log";
        public static final String GAMG_EVENT = "gameevent.log";
        public static final String EVENT = "event.log";
        public static final String GABRIEL = "gabriel.log";

        public static final String REGISTER = "register.log";
        public static final String ACTIVE = "active.log";
        public static final String ONLINE = "online.log";
    }

    //埋点日志记录内容分类
    public static class LOGTYPE {
        /**
         * ADEVENT and ADHttpLog have no file name in LOGNAME, unlike the other types here.
         */
        public static final String LOGIN = "login";
        public static final String REGISTER = "register";
        public static final String ACTIVE = "active";
        public static final String ONLINE = "online";
        public static final String START = "start";
        public static final String LOGINBUT = "loginbut";
        public static final String REGISTERBUT = "registerbut";
        public static final String RECHANGEBUT = "rechargebut";
        public static final String SDK_START = "sdkstart";
        public static final String GAMG_EVENT = "gameevent";
        public static final String EVENT = "event";
        public static final String GABRIEL = "gabriel";//埋点协议类型
        public static final String ADEVENT = "adevent";//广告协议类型
        public static final String ADHttpLog = "adhttp";//广告http协议类型
    }

    //sdk埋点
    public static class EVENTID {
        /**
         * These ids are strings, not ints. They are listed out of numeric order, and the last one
         * is a text code rather than a number.
         */
        public static final String CMBI_SDK_LOGIN_CANCEL_ID = "9";
        public static final String CMBI_SDK_LOGIN_FAILED_ID = "8";
        public static final String CMBI_SDK_LOGIN_SUCCESS_ID = "6";
        public static final String CMBI_SDK_LOGIN_START_ID = "5";
        public static final String CMBI_SDK_SENDTOKEN_ID = "7";
        public static final String CMBI_SDK_INIT_SUCCESS_ID = "4";
        public static final String CMBI_SDK_TRACED_LOG_ID = "10";
        public static final String CMBI_SDK_QRCODE_START_CAPTURE_ID = "11";
        public static final String CMBI_SDK_QRCODE_CAPTURE_SUCCESS_ID = "12";
        public static final String CMBI_SDK_QRCODE_LOGIN_SUCCESS_ID = "13";
        public static final String CMBI_SDK_SEND_LANGUAGE_CODE = "SDKgamelanguage";

    }

    //广告相关
    public static class ADEVENTID {
        /**
         * LOGIN and REGISTER reuse the LOGTYPE strings, so these ad events carry the same values
         * as the matching log types.
         */
        public static final String CMBI_SDK_LOGIN = LOGTYPE.LOGIN;
        public static final String CMBI_SDK_REGISTER = LOGTYPE.REGISTER;
        public static final String CMBI_SDK_STARTGAME = "startgame";
        public static final String CMBI_SDK_FIRST_PURCHASE = "first_purchase";
        public static final String CMBI_SDK_PURCHASE_SECOND = "second_purchase";
        public static final String CMBI_SDK_PURCHASE_THIRD = "third_purchase";
        public static final String CMBI_SDK_PURCHASE_FOURTH = "fourth_purchase";
        public static final String CMBI_SDK_PURCHASE_FIFTH = "fifth_purchase";
        public static final String CMBI_SDK_ACTIVATE = "activate";
        public static final String CMBI_SDK_CREATE_ORDER = "create_order";
        public static final String CMBI_SDK_FINISH_ORDER = "finish_order";
    }

    public static class TARGETURL {
        public static final String TARGETURL_NEWMBI = "http://tw-bi.sdkservice.example:9080/pd-bi-log-service/UploadHttpServlet"; //新BI
        public static final String TARGETURL_ACTIVE = "http://ad.sdkservice.example:20104/adapi_cps/activate";//cps激活请求url
        public static final String TARGETURL_AD_ACTIVE = "http://ad.sdkservice.example/adapi/activate";//ad激活请求url

        /**
         * Checks are tried in this order: first the debug override, then the domain area, then a
         * default that equals TARGETURL_NEWMBI. The override is used only when
         * MBIServiceManager.isDebug is true and debug_bi_url in common.properties is not empty.
         * The servlet path is appended to debug_bi_url as it stands, so that property must not end
         * in a slash.
         */
        public static String getHttpUploadDomain() {
            // 调试模式下 debug_bi_url 不为空时替换下面的地址表
            String debugUrl = PropertiesUtil.getString(MBIServiceManager.getContext(), "common.properties", "debug_bi_url");
            if (MBIServiceManager.isDebug && debugUrl.length() > 0) {
                return debugUrl + "/pd-bi-log-service/UploadHttpServlet";
            }
            // The area is lower-cased before each comparison, so "KR" and "kr" both pick the kr
            // host. An area outside th, kr, us, as, jp and vn falls through to the default host.
            if (MBIServiceManager.getDomainArea().toLowerCase().equals("th")) {
                return "http://sgp-bi.sdkservice.example:9080/pd-bi-log-service/UploadHttpServlet";
            }else if(MBIServiceManager.getDomainArea().toLowerCase().equals("kr")){
                return "http://kr-bi.sdkservice.example:9080/pd-bi-log-service/UploadHttpServlet";
            }else if(MBIServiceManager.getDomainArea().toLowerCase().equals("us")){
                return "http://us-bi.sdkservice.example:9080/pd-bi-log-service/UploadHttpServlet";
            }else if(MBIServiceManager.getDomainArea().toLowerCase().equals("as")){
                return "http://sea-bi.sdkservice.example:9080/pd-bi-log-service/UploadHttpServlet";
            }else if(MBIServiceManager.getDomainArea().toLowerCase().equals("jp")){
                return "http://jp-bi.sdkservice.example:9080/pd-bi-log-service/UploadHttpServlet";
            }else if(MBIServiceManager.getDomainArea().toLowerCase().equals("vn")){
                return "http://vn-bi.sdkservice.example:9080/pd-bi-log-service/UploadHttpServlet";
            }
            return "http://tw-bi.sdkservice.example:9080/pd-bi-log-service/UploadHttpServlet";
        }
    }

    /**
     * COMMON_PRO_NAME is the same file name that getHttpUploadDomain reads debug_bi_url from. The
     * other fields are key names looked up in that file.
     */
    public static class Properties {
        public static final String COMMON_PRO_NAME = "common.properties";
        public static final String WEIXIN_APP_ID = "weixin_app_id";
        public static final String WEIXIN_APP_KEY = "weixin_app_key";
        public static final String WEIXIN_APP_SECRET = "weixin_app_secret";
        public static final String APP_KEY = "app_key";
        public static final String APP_SECRET = "app_secret";
        public static final String CHANNLE_ID = "channel_id";
        public static final String CMBI_CHANNEL_ID = "cmbi_channel_id";
        public static final String CMBI_EX_CHANNEL_ID = "ecid";
        public static final String CMBI_APP_KEY = "cmbi_app_key";
        public static final String QQ_APP_ID = "qq_app_id";
        public static final String SINA_APP_KEY = "sina_app_key";
        public static final String SINA_APP_SECRET = "sina_app_secret";
        public static final String SERVERID = "serverid";
        public static final String PD_AREA_CODE = "PD_DOMAIN_AREA";
        public static final String PD_CPS_ID = "pd_cps_id";
    }

}
