/*
 * Assembles analytics records as single strings whose columns are separated by the control
 * character 0x01, and stores log text in files under the internal log directory. Each record type
 * has a header builder that returns column names and a content builder that returns the matching
 * values. Most of them start from the shared header of getCommonFirstLine and the shared values of
 * getCommonContent, then append type-specific columns, a fixed event code and the SDK version.
 * Content builders read device, network and configuration data through SystemUtils, NetWorkUtils,
 * PropertiesUtil and SPUtils, and the game-event builders read the shared account in
 * MBILogManager.mAccount. Writing happens in two stages: printLogLine creates the target file when
 * it is missing and writes to it, while printLogContent writes only into a file that already
 * exists, so a line must be written before content can be added.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.entity.MBIAccount;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

/**
 * @Description: 日志工具类
 */
public class LogUtils {
    /**
     * Shared logger for status and error messages from the write paths; inside the builder
     * methods, a local StringBuffer also named log shadows it from the point where that local is
     * declared.
     */
    private static MBILog log = MBILog.getInstance();
    /**
     * Separator placed between every pair of columns in every record; COUNTRY_SEPARATOR (0x02)
     * below is a second-level separator used inside one column, so the operators and resolution
     * columns can each carry two parts without adding a header column.
     */
    private static final char SEPARATOR = (char) 0x01;
    // 渠道运营商分割符
    private static final char COUNTRY_SEPARATOR = (char) 0x02;

    /**
     * 存储行日志到内存
     *
     * @param context  上下文
     * @param strLine  日志内容
     * @param filename 文件名
     * @return
     */
    public static boolean printLogLine(final Context context, final String strLine, final String filename) {
        // Always targets internal storage; returns true only if the file existed or could be
        // created and the write returned without throwing.
        return printLogLineToME(context, strLine, filename);
    }

    /**
     * 存储日志内容到内存
     *
     * @param context   上下文
     * @param strContnt 日志内容
     * @param filename  文件名
     * @return
     */
    public static boolean printLogContent(final Context context, final String strContnt, final String filename) {
        // Writes only into a file that already exists; if no file of that name is in the log
        // directory yet, nothing is written and false comes back, so printLogLine must have
        // created it first.
        return printLogContentToME(context, strContnt, filename);
    }

    /**
     * @Description: 存储日志行到外存
     * @param: [context, strLine, filename]
     * @return boolean
     * @throws
     */
    @Deprecated
    private static boolean printLogLineToSD(final Context context, final String strLine, final String filename) {
        // Same flow as printLogLineToME but rooted at the external-storage log directory; an empty
        // SDCARD_DIR returns false before any file access.
        boolean result = false;
        if (TextUtils.isEmpty(MBIConstant.DIR.SDCARD_DIR)) {
            log.e("SDCARD_AbsolutePath is null");
            result = false;
        } else {
            // 目录已经存在直接writeLine
            if (FileUtils.isExistDir(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR)) {
                result = writeLogLine(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, strLine, filename);
            } else {
                // 目录不存在，先创建目录
                FileUtils.createMemory(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
                result = writeLogLine(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, strLine, filename);
            }
        }
        return result;
    }

    /**
     * @Description: 存储日志内容到外存
     * @param: [context, strContent, filename]
     * @return boolean
     * @throws
     */
    @Deprecated
    private static boolean printLogContentToSD(final Context context, final String strContent, final String filename) {
        // Same flow as printLogLineToSD, but the write goes through writeLogContent, so nothing is
        // written unless the target file already exists.
        boolean result = false;
        if (TextUtils.isEmpty(MBIConstant.DIR.SDCARD_DIR)) {
            log.e("SDCARD_AbsolutePath is null");
            result = false;
        } else {
            if (FileUtils.isExistDir(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR)) {
                result = writeLogContent(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, strContent, filename);
            } else {
                FileUtils.createMemory(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
                result = writeLogContent(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, strContent, filename);
            }
        }
        return result;
    }

    /**
     * @Description: 存储日志行到内存
     * @return boolean
     * @throws
     */
    private static boolean printLogLineToME(final Context context, final String strLine, final String filename) {
        // An empty MEMORY_DIR makes the call log an error and return false before any path is
        // built from it.
        boolean result = false;
        if (TextUtils.isEmpty(MBIConstant.DIR.MEMORY_DIR)) {
            log.e("MEMORY_AbsolutePath is null");
            result = false;
        } else {
            // 目录已经存在直接writeLine
            if (FileUtils.isExistDir(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR)) {
                result = writeLogLine(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, strLine, filename);
            } else {
                // 目录不存在，先创建目录
                FileUtils.createMemory(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
                // Runs the same write as the branch above once the directory has been requested;
                // the outcome of createMemory is not checked, so the result of writeLogLine alone
                // decides the return value.
                result = writeLogLine(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, strLine, filename);
            }
        }
        return result;
    }

    /**
     * @Description: 存储日志内容到内存
     * @param: [context, strContent, filename]
     * @return boolean
     * @throws
     */
    private static boolean printLogContentToME(final Context context, final String strContent, final String filename) {
        // Same directory handling as printLogLineToME, but the final write uses writeLogContent,
        // which never creates the file.
        boolean result = false;
        if (TextUtils.isEmpty(MBIConstant.DIR.MEMORY_DIR)) {
            log.e("MEMORY_AbsolutePath is null");
            result = false;
        } else {
            if (FileUtils.isExistDir(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR)) {
                result = writeLogContent(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, strContent, filename);
            } else {
                FileUtils.createMemory(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
                result = writeLogContent(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, strContent, filename);
            }
        }
        return result;
    }

    /**
     * @Description: 存储单行日志，如果文件不存在，先新建文件。
     * @param: [strDir, strLine, filename] [存储目录，日志行内容， 存储的文件名]
     * @return boolean
     * @throws
     */
    private static boolean writeLogLine(final String strDir, final String strLine, final String filename) {
        boolean result = false;
        try {
            // The path is directory, platform separator, then file name; for example, directory
            // logs and name game.txt give logs/game.txt.
            File file = new File(strDir + File.separator + filename);
            if (!file.exists()) {
                // createNewFile returns false when the file cannot be created as new; the write is
                // then skipped and false is returned. An IOException here is caught below.
                result = file.createNewFile();
            } else {
                result = true;
                log.d("printGameEventLog :" + strLine);
            }
            // Both branches meet here: result is true for a freshly created file and for one that
            // already existed, so the line is written in either case.
            if (result) {
                FileUtils.write(file, strLine);
                log.d("write line success:" + strLine);
                result = true;
            } else {
                log.d("write line failure:" + strLine);
                result = false;
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so callers only ever see the boolean.
            log.e(e);

        }
        return result;
    }

    /**
     * @Description: 存储日志内容，文件不存在时不写入
     * @param: [strDir, strContent, filename]
     * @return boolean
     * @throws
     */
    private static boolean writeLogContent(final String strDir, final String strContent, final String filename) {
        boolean result = false;
        try {
            File file = new File(strDir + File.separator + filename);
            // Unlike writeLogLine, a missing file is not created: the content is dropped and false
            // is returned.
            if (!file.exists()) {
                result = false;
            } else {
                FileUtils.write(file, strContent);
                log.d("write content success:" + strContent);
                result = true;
            }
        } catch (Exception e) {
            // Because result becomes true only after FileUtils.write returns, an exception during
            // the write is reported to the caller as false.
            log.e(e);

        }
        return result;
    }

    /**
     * Builds the eleven shared column names, from time through advertisingid, joined by SEPARATOR
     * with no leading or trailing separator. A record's time value followed by getCommonContent
     * lines up with these names one for one, so the two methods must be changed together.
     */
    private static String getCommonFirstLine() {
        StringBuffer log = new StringBuffer();
        log.append("time").append(SEPARATOR).append("deviceid").append(SEPARATOR).append("gamechannel")
                .append(SEPARATOR).append("gameverion").append(SEPARATOR);
        log.append("operators").append(SEPARATOR).append("system").append(SEPARATOR).append("device")
                .append(SEPARATOR).append("resolution").append(SEPARATOR);
        log.append("network").append(SEPARATOR).append("isjailbreak").append(SEPARATOR).append("advertisingid");
        return log.toString();
    }

    /**
     * Produces the values for every shared column except time. The result starts with a SEPARATOR
     * so callers can append it directly after their formatted time. Missing text values become
     * "0", except the advertising id, which may stay empty. As a side effect, the first computed
     * operators value is stored through SPUtils.setOpSP.
     */
    private static String getCommonContent(final Context context) {
        // 获取设备id
        String deviceid = SystemUtils.getDeviceId(context);
        // 获取渠道号
        String channelId = PropertiesUtil.getString(context, "common.properties"
                , "cmbi_channel_id");
        //ecid号
        String ecid = PropertiesUtil.getString(context, "common.properties"
                , "ecid");
        // A missing channel id falls back to "0" only for the gamechannel column; the raw
        // channelId is still what the fixed-channel comparison below checks.
        String gamechannel = channelId;
        if (TextUtils.isEmpty(gamechannel) || gamechannel == null) {
            gamechannel = "0";
        }
        // 游戏版本
        String gameversion = SystemUtils.getAppVersionName(context);
        if (TextUtils.isEmpty(gameversion) || gameversion == null) {
            gameversion = "0";
        }
        // 运营商获取：国家和运营商联合
        String operators = NetWorkUtils.getOperator(context);
        // Joins country and operator into one column as "_" + country + COUNTRY_SEPARATOR +
        // operator, with "0" for a missing operator; for country US and no operator, the column is
        // _US, then 0x02, then 0.
        operators = "_" + SystemUtils.getSystemCountry() + COUNTRY_SEPARATOR + (TextUtils.isEmpty(operators)
                || operators == null ? "0" : operators);
        // Only for the fixed channel id 1000000002, a non-empty ecid from common.properties is
        // prefixed to the column, giving the ecid followed by _US… in the example above; other
        // channels never carry it.
        if (channelId.equals("1000000002") && !TextUtils.isEmpty(ecid)) {
            operators = ecid + operators;
        }
        // Only the first value is persisted: once SPUtils holds a non-empty operator, later calls
        // leave it unchanged even if country or operator now differ.
        String operator = SPUtils.getOpSP(context);
        if (TextUtils.isEmpty(operator)) {
            log.d(" bi write opreator");
            SPUtils.setOpSP(context, operators);
        }

        // 系统版本
        String system = SystemUtils.getSystemVersion();
        if (TextUtils.isEmpty(system) || system == null) {
            system = "0";
        }
        // 设备信息
        String device = SystemUtils.getProduct() + " " + SystemUtils.getModel();
        if (TextUtils.isEmpty(device) || device == null) {
            device = "0";
        }

        // 分辨率  横向 -》竖向输出
        int screenHeight = SystemUtils.getScreenHeightSize(MBIServiceManager.getContext());
        int screenWidth = SystemUtils.getScreenWidthSize(MBIServiceManager.getContext());
        // Swaps the values so the shorter side is always written first, in portrait order: a
        // landscape screen 1920 wide and 1080 high is written as 1080*1920.
        if (screenWidth > screenHeight) {
            int tmpW = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmpW;
        }
        String resolution = screenWidth + "*" + screenHeight;
        String currentAbi = "";
        // SUPPORTED_ABIS exists from API 21 and lists the preferred ABI first; older releases only
        // offer the single CPU_ABI field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            currentAbi = Build.SUPPORTED_ABIS[0];
        } else {
            currentAbi = Build.CPU_ABI;
        }
        if (TextUtils.isEmpty(resolution) || resolution == null) {
            resolution = "0";
        }

        // The ABI is carried inside the resolution column after COUNTRY_SEPARATOR, for example
        // 1080*1920, then 0x02, then arm64-v8a, so the header needs no extra column.
        resolution += COUNTRY_SEPARATOR + currentAbi;

        // 网络
        String network = NetWorkUtils.getNetType(context);
        if (TextUtils.isEmpty(network) || network == null) {
            network = "0";
        }
        // 是否越狱
        int isJailbreak = SystemUtils.getRootAhth() ? 1 : 0;
        // GOOGLE ADVERTISING_ID
        String gooleAdvertisingID = SystemUtils.getGoolgeAdvertisingID(context);

        // The order of appends must match getCommonFirstLine after its time column. The
        // advertising id is the last value and has no trailing separator, so callers add a
        // SEPARATOR before their own columns.
        StringBuffer log = new StringBuffer();
        log.append(SEPARATOR).append(deviceid).append(SEPARATOR).append(gamechannel).append(SEPARATOR)
                .append(gameversion).append(SEPARATOR);
        log.append(operators).append(SEPARATOR).append(system).append(SEPARATOR).append(device).append(SEPARATOR)
                .append(resolution).append(SEPARATOR);
        log.append(network).append(SEPARATOR).append(isJailbreak).append(SEPARATOR)
                .append(gooleAdvertisingID.isEmpty() ? "" : gooleAdvertisingID);
        return log.toString();
    }

    /**
     * @Description: 激活数据开头
     * @param: []
     * @return java.lang.String
     */
    public static String getActiveFirstLine() {
        // Shared header plus code and version; getStartFirstLine, getSDKStartFirstLine,
        // getRegisterButFirstLine and getLoginButFirstLine return the same string, and their
        // records differ only in the code written by the content builder.
        StringBuffer log = new StringBuffer();
        log.append(getCommonFirstLine()).append(SEPARATOR).append("code").append(SEPARATOR).append("version");
        return log.toString();
    }

    /**
     * @Description: 激活数据内容
     * @param: []
     * @return java.lang.String
     */
    public static String getActiveContent(final Context context) {
        // Time uses the dashed form with colons; getEventContent and getGameEventContent use the
        // compact yyyyMMddHHmmss form instead, so timestamps from the two groups are formatted
        // differently.
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer log = new StringBuffer();
        // Layout: time ("0" if formatting gave an empty string), the common values, the fixed code
        // 1001 and MBIConstant.SDK_VER, matching getActiveFirstLine column for column.
        log.append(TextUtils.isEmpty(time) ? "0" : time).append(getCommonContent(context)).append(SEPARATOR)
                .append("1001").append(SEPARATOR).append(MBIConstant.SDK_VER);
        return log.toString();
    }

    /**
     * Builds a flat record without getCommonContent. Columns are: the caller's data type, time,
     * app key, device id, package name, model, system version, resolution, local IP address, root
     * flag, app version, network type, operator and advertising id. The resolution is written as
     * width*height with no portrait swap and no ABI, the operator has no country prefix, and
     * missing values are appended as returned rather than replaced by "0".
     */
    public static String getAdActiveContent(final Context context, final String strDataType) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer log = new StringBuffer();
        // 添加sdk接口类型
        log.append(strDataType).append(SEPARATOR);
        // 激活日期
        log.append(TextUtils.isEmpty(time) ? "0" : time).append(SEPARATOR);
        // 游戏app_key
        log.append(PropertiesUtil.getString(context, "common.properties", "app_key"))
                .append(SEPARATOR);
        // 游戏设备ID
        log.append(SystemUtils.getDeviceId(context)).append(SEPARATOR);
        // 应用包名
        log.append(context.getPackageName()).append(SEPARATOR);
        // 设备信息
        log.append(SystemUtils.getModel()).append(SEPARATOR);
        // 系统版本
        log.append(SystemUtils.getSystemVersion()).append(SEPARATOR);
        // 分辨率
        log.append(String.format("%d*%d", SystemUtils.getScreenWidthSize(context)
                , SystemUtils.getScreenHeightSize(context))).append(SEPARATOR);
        // 本地ip地址
        log.append(NetWorkUtils.getLocalIpAddress(context)).append(SEPARATOR);
        // 是否越狱
        try {
            // The root check is guarded here, unlike in getCommonContent: if it throws, the column
            // becomes 0 and the record is still built.
            log.append(String.format("%d", SystemUtils.getRootAhth() ? 1 : 0)).append(SEPARATOR);
        } catch (Exception e) {
            log.append("0").append(SEPARATOR);
        }
        // 游戏版本号
        log.append(SystemUtils.getAppVersionName(context)).append(SEPARATOR);
        // 联网方式
        log.append(NetWorkUtils.getNetType(context)).append(SEPARATOR);
        // 运营商
        log.append(NetWorkUtils.getOperator(context)).append(SEPARATOR);
        // GOOGLE ADVERTISING ID
        String gooleAdvertisingID = SystemUtils.getGoolgeAdvertisingID(context);
        // Last column, so no separator follows it.
        log.append(gooleAdvertisingID.isEmpty() ? "" : gooleAdvertisingID);

        return log.toString();
    }

    /**
     * 获取CPS 激活数据
     *
     * @param context
     * @return
     */
    public static String getAdCPSContent(final Context context) {
        // Fixed type cps_android; compared with getAdActiveContent, there is no package name, and
        // the channel id, the CPS id and a signature column follow the device id. The signature is
        // the MD5 of the upper-cased device id, then the CPS id, then the time string formatted at
        // the start, so it is built from the same time value written in the second column.
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer log = new StringBuffer();
        // 添加sdk接口类型
        log.append("cps_android").append(SEPARATOR);
        // 激活日期
        log.append(TextUtils.isEmpty(time) ? "0" : time).append(SEPARATOR);
        // 游戏app_key
        log.append(PropertiesUtil.getString(context, "common.properties", "app_key"))
                .append(SEPARATOR);
        // 游戏设备ID
        log.append(SystemUtils.getDeviceId(context)).append(SEPARATOR);

        // 渠道id
        log.append(PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id")).append(SEPARATOR);

        // CPS ID
        log.append(PropertiesUtil.getString(context, "common.properties", "pd_cps_id")).append(SEPARATOR);


        // sign
        String strSign = SystemUtils.getDeviceId(context).toUpperCase()
                + PropertiesUtil.getString(context, "common.properties", "pd_cps_id")
                + time;
        // MD5签名
        log.append(MD5Utils.getMD5String(strSign)).append(SEPARATOR);

        // 设备信息
        log.append(SystemUtils.getModel()).append(SEPARATOR);
        // 系统版本
        log.append(SystemUtils.getSystemVersion()).append(SEPARATOR);
        // 分辨率
        log.append(String.format("%d*%d", SystemUtils.getScreenWidthSize(context)
                , SystemUtils.getScreenHeightSize(context))).append(SEPARATOR);
        // 本地ip地址
        log.append(NetWorkUtils.getLocalIpAddress(context)).append(SEPARATOR);
        // 是否越狱
        try {
            // As in getAdActiveContent, a failing root check yields 0 instead of aborting the
            // record.
            log.append(String.format("%d", SystemUtils.getRootAhth() ? 1 : 0)).append(SEPARATOR);
        } catch (Exception e) {
            log.append("0").append(SEPARATOR);
        }

        // 游戏版本号
        log.append(SystemUtils.getAppVersionName(context)).append(SEPARATOR);
        // 联网方式
        log.append(NetWorkUtils.getNetType(context)).append(SEPARATOR);
        // 运营商
        log.append(NetWorkUtils.getOperator(context)).append(SEPARATOR);
        // GOOGLE ADVERTISING ID
        String gooleAdvertisingID = SystemUtils.getGoolgeAdvertisingID(context);
        // Final column without a trailing separator.
        log.append(gooleAdvertisingID.isEmpty() ? "" : gooleAdvertisingID);

        return log.toString();
    }

    /**
     * Same columns in the same order as getAdActiveContent, with the type fixed to
     * validuser_android instead of taken from a parameter.
     */
    public static String getValiduser(final Context context) {

        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer log = new StringBuffer();
        // 添加sdk接口类型
        log.append("validuser_android").append(SEPARATOR);
        // 激活日期
        log.append(TextUtils.isEmpty(time) ? "0" : time).append(SEPARATOR);
        // 游戏app_key
        log.append(PropertiesUtil.getString(context, "common.properties", "app_key"))
                .append(SEPARATOR);
        // 游戏设备ID
        log.append(SystemUtils.getDeviceId(context)).append(SEPARATOR);
        // 应用包名
        log.append(context.getPackageName()).append(SEPARATOR);
        // 设备信息
        log.append(SystemUtils.getModel()).append(SEPARATOR);
        // 系统版本
        log.append(SystemUtils.getSystemVersion()).append(SEPARATOR);
        // 分辨率
        log.append(String.format("%d*%d", SystemUtils.getScreenWidthSize(context)
                , SystemUtils.getScreenHeightSize(context))).append(SEPARATOR);
        // 本地ip地址
        log.append(NetWorkUtils.getLocalIpAddress(context)).append(SEPARATOR);
        // 是否越狱
        try {
            // A root check that throws is written as 0, keeping the column count unchanged.
            log.append(String.format("%d", SystemUtils.getRootAhth() ? 1 : 0)).append(SEPARATOR);
        } catch (Exception e) {
            log.append("0").append(SEPARATOR);
        }
        // 游戏版本号
        log.append(SystemUtils.getAppVersionName(context)).append(SEPARATOR);
        // 联网方式
        log.append(NetWorkUtils.getNetType(context)).append(SEPARATOR);
        // 运营商
        log.append(NetWorkUtils.getOperator(context)).append(SEPARATOR);
        // GOOGLE ADVERTISING ID
        String gooleAdvertisingID = SystemUtils.getGoolgeAdvertisingID(context);
        log.append(gooleAdvertisingID.isEmpty() ? "" : gooleAdvertisingID);

        return log.toString();

    }

    /**
     * @Description: 应用启动数据开头
     * @param: []
     * @return java.lang.String
     */
    public static String getStartFirstLine() {
        StringBuffer log = new StringBuffer();
        log.append(getCommonFirstLine()).append(SEPARATOR).append("code").append(SEPARATOR).append("version");
        return log.toString();
    }

    /**
     * @Description: 应用启动数据内容
     * @param: []
     * @return java.lang.String
     */
    public static String getStartContent(Context context) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer log = new StringBuffer();
        // Same layout as getActiveContent, with the fixed code 1000.
        log.append(TextUtils.isEmpty(time) ? "0" : time).append(getCommonContent(context)).append(SEPARATOR)
                .append("1000").append(SEPARATOR).append(MBIConstant.SDK_VER);
        return log.toString();
    }

    /**
     * @Description: SDK启动数据开头
     * @param: []
     * @return java.lang.String
     */
    public static String getSDKStartFirstLine() {
        StringBuffer log = new StringBuffer();
        log.append(getCommonFirstLine()).append(SEPARATOR).append("code").append(SEPARATOR).append("version");
        return log.toString();
    }

    /**
     * @Description: SDK启动数据内容
     * @param: []
     * @return java.lang.String
     */
    public static String getSDKStartContent(Context context) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer log = new StringBuffer();
        // Same layout as getActiveContent, with the fixed code 1003.
        log.append(TextUtils.isEmpty(time) ? "0" : time).append(getCommonContent(context)).append(SEPARATOR)
                .append("1003").append(SEPARATOR).append(MBIConstant.SDK_VER);
        return log.toString();
    }

    /**
     * @Description: 登录数据开头
     * @param: []
     * @return java.lang.String
     */
    public static String getLoginFirstLine() {
        StringBuffer log = new StringBuffer();
        // Adds accountid, gamerealm and userid between the shared columns and code, in the order
        // getLoginContent writes them.
        log.append(getCommonFirstLine()).append(SEPARATOR).append("accountid").append(SEPARATOR).append("gamerealm")
                .append(SEPARATOR).append("userid").append(SEPARATOR).append("code").append(SEPARATOR)
                .append("version");
        return log.toString();
    }

    /**
     * @Description: 登录数据
     * @param: []
     * @return java.lang.String
     */
    public static String getLoginContent(final Context context, final MBIAccount account) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        String accountid = null;
        String gamerealm = null;
        String userid = null;
        // A null account leaves all three ids null; the builder below turns them into "0", so a
        // record is still produced without an account.
        if (account != null) {
            accountid = account.getAccountid();
            gamerealm = account.getGamerealm();
            userid = account.getUserid();
        }
        StringBuffer log = new StringBuffer();
        // Each id defaults to "0" when empty; the fixed code here is 2060.
        log.append(TextUtils.isEmpty(time) ? "0" : time).append(getCommonContent(context)).append(SEPARATOR)
                .append(TextUtils.isEmpty(accountid) ? "0" : accountid).append(SEPARATOR)
                .append(TextUtils.isEmpty(gamerealm) ? "0" : gamerealm).append(SEPARATOR)
                .append(TextUtils.isEmpty(userid) ? "0" : userid).append(SEPARATOR).append("2060").append(SEPARATOR)
                .append(MBIConstant.SDK_VER);
        return log.toString();
    }

    /**
     * @Description: 加百列登录数据
     * @param: []
     * @return java.lang.String
     */
    public static String getGabrielContent(final Context context, final MBIAccount account) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        String accountid = null;
        String gamerealm = null;
        String userid = null;
        if (account != null) {
            accountid = account.getAccountid();
            gamerealm = account.getGamerealm();
            userid = account.getUserid();
        }
        StringBuffer log = new StringBuffer();
        // Same values as getLoginContent, but with code 9666 and one extra column between code and
        // version, holding SystemUtils.getActivityInfo for the user id, or for "0" when there is
        // none.
        log.append(TextUtils.isEmpty(time) ? "0" : time).append(getCommonContent(context)).append(SEPARATOR)
                .append(TextUtils.isEmpty(accountid) ? "0" : accountid).append(SEPARATOR)
                .append(TextUtils.isEmpty(gamerealm) ? "0" : gamerealm).append(SEPARATOR)
                .append(TextUtils.isEmpty(userid) ? "0" : userid).append(SEPARATOR)
                .append("9666").append(SEPARATOR)
                .append(SystemUtils.getActivityInfo(TextUtils.isEmpty(userid) ? "0" : userid)).append(SEPARATOR)
                .append(MBIConstant.SDK_VER);
        return log.toString();
    }

    /**
     * @Description: 注册数据开头
     * @param: []
     * @return java.lang.String
     */
    public static String getRegisterFirstLine() {
        StringBuffer log = new StringBuffer();
        // Header: userid, code and version after the shared columns, matching getRegisterContent.
        log.append(getCommonFirstLine()).append(SEPARATOR).append("userid").append(SEPARATOR).append("code")
                .append(SEPARATOR).append("version");
        return log.toString();
    }

    /**
     * @Description: 注册数据
     * @param: []
     * @return java.lang.String
     */
    public static String getRegisterContent(final Context context, final MBIAccount account) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        String userid = null;
        // Only the user id is read from the account; a null account or empty id gives "0".
        if (account != null) {
            userid = account.getUserid();
        }
        StringBuffer log = new StringBuffer();
        // Fixed code 1045 follows the user id.
        log.append(TextUtils.isEmpty(time) ? "0" : time).append(getCommonContent(context)).append(SEPARATOR)
                .append(TextUtils.isEmpty(userid) ? "0" : userid).append(SEPARATOR).append("1045").append(SEPARATOR)
                .append(MBIConstant.SDK_VER);
        return log.toString();
    }

    /**
     * @Description: 在线数据开头
     * @param: []
     * @return java.lang.String
     */
    public static String getOnlineFirstLine() {
        StringBuffer log = new StringBuffer();
        // Header: gamerealm, userid, code and version after the shared columns.
        log.append(getCommonFirstLine()).append(SEPARATOR).append("gamerealm").append(SEPARATOR).append("userid")
                .append(SEPARATOR).append("code").append(SEPARATOR).append("version");
        return log.toString();
    }

    /**
     * @Description: 在线数据
     * @param: []
     * @return java.lang.String
     */
    public static String getOnlineContent(final Context context, final MBIAccount account) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        String gamerealm = null;
        String userid = null;
        String hardwarename = SystemUtils.getProduct() + " " + SystemUtils.getModel();
        String cpuusage = SystemUtils.getTotalCpuUsage();
        int cpubusfrequency = SystemUtils.getCurCpuFreq();
        long memorytotal = SystemUtils.getMemoryTotalMB(context);
        long memoryusage = SystemUtils.getMemoryUsageMB(context);
        if (account != null) {
            gamerealm = account.getGamerealm();
            userid = account.getUserid();
        }
        StringBuffer log = new StringBuffer();
        // After the version column come five more values: product and model ("0" if empty), total
        // CPU usage, current CPU frequency, total memory and used memory. CPU usage is appended as
        // returned, with no "0" fallback, and the numeric values are appended in decimal.
        log.append(TextUtils.isEmpty(time) ? "0" : time).append(getCommonContent(context)).append(SEPARATOR)
                .append(TextUtils.isEmpty(gamerealm) ? "0" : gamerealm).append(SEPARATOR)
                .append(TextUtils.isEmpty(userid) ? "0" : userid).append(SEPARATOR).append("9950").append(SEPARATOR)
                .append(MBIConstant.SDK_VER).append(SEPARATOR).append(TextUtils.isEmpty(hardwarename) ? "0" : hardwarename).append(SEPARATOR)
                .append(cpuusage).append(SEPARATOR).append(cpubusfrequency).append(SEPARATOR)
                .append(memorytotal).append(SEPARATOR).append(memoryusage);
        return log.toString();
    }

    /**
     * @Description: 创角事件，进行统计
     * @param: []
     * @return java.lang.String
     */
    public static String getRegisterButFirstLine() {
        StringBuffer log = new StringBuffer();
        log.append(getCommonFirstLine()).append(SEPARATOR).append("code").append(SEPARATOR).append("version");
        return log.toString();
    }

    /**
     * @Description: 创角事件，进行统计
     * @param: []
     * @return java.lang.String
     */
    public static String getRegisterButContent(final Context context) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer log = new StringBuffer();
        // Same layout as getActiveContent, with the fixed code 1015.
        log.append(TextUtils.isEmpty(time) ? "0" : time).append(getCommonContent(context)).append(SEPARATOR)
                .append("1015").append(SEPARATOR).append(MBIConstant.SDK_VER);
        return log.toString();
    }

    /**
     * @Description: 登录事件，进行统计
     * @param: []
     * @return java.lang.String
     */
    public static String getLoginButFirstLine() {
        StringBuffer log = new StringBuffer();
        log.append(getCommonFirstLine()).append(SEPARATOR).append("code").append(SEPARATOR).append("version");
        return log.toString();
    }

    /**
     * @Description: 登录事件， 进行统计
     * @param: []
     * @return java.lang.String
     */
    public static String getLoginButContent(final Context context) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer log = new StringBuffer();
        // Same layout as getActiveContent, with the fixed code 2015.
        log.append(TextUtils.isEmpty(time) ? "0" : time).append(getCommonContent(context)).append(SEPARATOR)
                .append("2015").append(SEPARATOR).append(MBIConstant.SDK_VER);
        return log.toString();
    }

    /**
     * @Description: 充值事件数据开头
     * @param: []
     * @return java.lang.String
     */
    public static String getRechargeButFirstLine() {
        StringBuffer log = new StringBuffer();
        // Header: gamerealm, level, userid, roleid, code and version after the shared columns.
        log.append(getCommonFirstLine()).append(SEPARATOR).append("gamerealm").append(SEPARATOR).append("level")
                .append(SEPARATOR).append("userid").append(SEPARATOR).append("roleid").append(SEPARATOR).append("code")
                .append(SEPARATOR).append("version");
        return log.toString();
    }

    /**
     * @Description: 充值事件数据
     * @param: []
     * @return java.lang.String
     */
    public static String getRechargeButContent(final Context context, final MBIAccount account) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        String gamerealm = null;
        String level = null;
        String userid = null;
        String roleid = null;
        // A null account yields "0" in all four account columns.
        if (account != null) {
            gamerealm = account.getGamerealm();
            level = account.getLevel();
            userid = account.getUserid();
            roleid = account.getRoleid();
        }
        StringBuffer log = new StringBuffer();
        // Fixed code 5005 follows the role id.
        log.append(TextUtils.isEmpty(time) ? "0" : time).append(getCommonContent(context)).append(SEPARATOR)
                .append(TextUtils.isEmpty(gamerealm) ? "0" : gamerealm).append(SEPARATOR)
                .append(TextUtils.isEmpty(level) ? "0" : level).append(SEPARATOR)
                .append(TextUtils.isEmpty(userid) ? "0" : userid).append(SEPARATOR)
                .append(TextUtils.isEmpty(roleid) ? "0" : roleid).append(SEPARATOR).append("5005").append(SEPARATOR)
                .append(MBIConstant.SDK_VER);
        return log.toString();
    }

    /**
     * 游戏事件日志开头
     *
     * @param context
     * @param eventLabel 事件参数（JSON），serverid 从中读取
     */
    public static String getGameEventFirstLine(final Context context, final String eventLabel) {
        // Game-event header: a leading "#", then app key (cmbi_app_key), SDK version, the literal
        // android, server code, channel id, device id, open id and the app version prefixed with
        // V.
        String mgameId = PropertiesUtil.getString(context, "common.properties"
                , "cmbi_app_key");
        String sdkVersion = MBIConstant.SDK_VER;
        String osType = "android";

        String channelId = PropertiesUtil.getString(context, "common.properties"
                , "cmbi_channel_id");

        // 获取设备id
        String devid = SystemUtils.getDeviceId(context);

        String gameversion = SystemUtils.getAppVersionName(context);

        String serverCode = null;
        // Reads the shared account in MBILogManager. The gamerealm survives as the server code
        // only when eventLabel is non-empty but yields no serverid, because the branch below
        // overwrites it in every other case.
        if (MBILogManager.mAccount.getGamerealm() != null) {
            serverCode = MBILogManager.mAccount.getGamerealm();
        }

        //游戏帐号
        String openid = null;
        if (MBILogManager.mAccount.getUserid() != null) {
            openid = MBILogManager.mAccount.getUserid();
        }

        openid = TextUtils.isEmpty(openid) ? "0" : openid;
        gameversion = TextUtils.isEmpty(gameversion) ? "0" : gameversion;

        // An empty label forces the server code to "0", whatever the account holds.
        if (TextUtils.isEmpty(eventLabel)) {
            serverCode = "0";
        } else {
            try {
                //新品serverid从event_lable中获取
                JSONObject mJson = new JSONObject(eventLabel);
                // For a label such as {"serverid":"s1"}, the server code becomes s1; invalid JSON
                // or a missing serverid key throws, the exception is printed, and the earlier
                // gamerealm value stays.
                serverCode = mJson.getString("serverid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        StringBuffer sbLog = new StringBuffer();
        sbLog.append("#").append(mgameId).append(SEPARATOR);
        sbLog.append(sdkVersion).append(SEPARATOR);
        sbLog.append(osType).append(SEPARATOR);
        sbLog.append(serverCode).append(SEPARATOR);
        sbLog.append(channelId).append(SEPARATOR);
        sbLog.append(devid).append(SEPARATOR);
        sbLog.append(openid).append(SEPARATOR);
        // App version 1.2 is written as V1.2, and an empty version becomes V0; no separator
        // follows.
        sbLog.append("V" + gameversion);

        return sbLog.toString();
    }

    /**
     * 游戏事件日志内容
     *
     * @param context
     * @param duration
     * @param eventCode
     * @param eventLabel
     */
    public static String getGameEventContent(final Context context, final String duration, final String eventCode,
                                             final String eventLabel) {
        // Game-event value line: the same leading columns as getGameEventFirstLine without the
        // "#", followed by the compact timestamp, event code, product and model, the raw event
        // label and the advertising id. Here the server code is always the gamerealm of the
        // account and is never read from the label.
        String mgameId = PropertiesUtil.getString(context, "common.properties"
                , "cmbi_app_key");
        String sdkVersion = MBIConstant.SDK_VER;
        String osType = "android";
        String serverCode = null;
        if (MBILogManager.mAccount.getGamerealm() != null) {
            serverCode = MBILogManager.mAccount.getGamerealm();
        }

        String channelId = PropertiesUtil.getString(context, "common.properties"
                , "cmbi_channel_id");
        // 获取设备id
        String devid = SystemUtils.getDeviceId(context);

        //游戏帐号
        String openid = null;
        if (MBILogManager.mAccount.getUserid() != null) {
            openid = MBILogManager.mAccount.getUserid();
        }

        // 获取游戏版本号
        String gameversion = SystemUtils.getAppVersionName(context);
        openid = TextUtils.isEmpty(openid) ? "0" : openid;
        gameversion = TextUtils.isEmpty(gameversion) ? "0" : gameversion;
        // Compact fourteen-digit timestamp without separators, unlike the dashed form used by the
        // common records.
        String time = DateUtils.formatDate(new Date(), "yyyyMMddHHmmss");
        String deviceinfo = SystemUtils.getProduct() + " " + SystemUtils.getModel();
        deviceinfo = TextUtils.isEmpty(deviceinfo) ? "0" : deviceinfo;

        StringBuffer sbLog1 = new StringBuffer();
        // GOOGLE ADVERTISING ID
        String gooleAdvertisingID = SystemUtils.getGoolgeAdvertisingID(context);
        sbLog1.append(mgameId).append(SEPARATOR);
        sbLog1.append(sdkVersion).append(SEPARATOR);
        sbLog1.append(osType).append(SEPARATOR);
        sbLog1.append(serverCode).append(SEPARATOR);
        sbLog1.append(channelId).append(SEPARATOR);
        sbLog1.append(devid).append(SEPARATOR);
        sbLog1.append(openid).append(SEPARATOR);
        sbLog1.append("V" + gameversion).append(SEPARATOR);
        sbLog1.append(time).append(SEPARATOR);
        sbLog1.append(eventCode).append(SEPARATOR);
        sbLog1.append(deviceinfo).append(SEPARATOR);
        // The label is appended unchanged, so the whole JSON text occupies one column.
        sbLog1.append(eventLabel).append(SEPARATOR);
        sbLog1.append(gooleAdvertisingID.isEmpty() ? "" : gooleAdvertisingID);

        return sbLog1.toString();
    }


    /**
     * Generic event header: "#", app key, SDK version, android, the channel_id property, device
     * id, open id, the cmbi_channel_id property, then V plus the app version. The two channel
     * columns come from different property keys and sit in separate positions.
     */
    public static String getEventFirstLine(final Context context) {
        String mgameId = PropertiesUtil.getString(context, "common.properties"
                , "cmbi_app_key");
        String sdkVersion = MBIConstant.SDK_VER;
        String osType = "android";
        String channelid = PropertiesUtil.getString(context, "common.properties"
                , "channel_id");
        // 获取设备id
        String devid = SystemUtils.getDeviceId(context);

        String channelId = PropertiesUtil.getString(context, "common.properties"
                , "cmbi_channel_id");

        String gameversion = SystemUtils.getAppVersionName(context);


        //游戏帐号
        String openid = null;
        if (MBILogManager.mAccount.getUserid() != null) {
            openid = MBILogManager.mAccount.getUserid();
        }

        // A missing open id or version becomes "0", giving for example V0 in the last column.
        openid = TextUtils.isEmpty(openid) ? "0" : openid;
        gameversion = TextUtils.isEmpty(gameversion) ? "0" : gameversion;

        StringBuffer sbLog = new StringBuffer();
        sbLog.append("#").append(mgameId).append(SEPARATOR);
        sbLog.append(sdkVersion).append(SEPARATOR);
        sbLog.append(osType).append(SEPARATOR);
        sbLog.append(channelid).append(SEPARATOR);
        sbLog.append(devid).append(SEPARATOR);
        sbLog.append(openid).append(SEPARATOR);
        sbLog.append(channelId).append(SEPARATOR);
        sbLog.append("V" + gameversion);

        return sbLog.toString();
    }


    /**
     * Event value line with four columns: compact timestamp, duration, event code and label, each
     * appended as passed. Device and account columns appear only in the header from
     * getEventFirstLine.
     */
    public static String getEventContent(final Context context, final String duration, final String eventCode,
                                         final String eventLabel) {

        String time = DateUtils.formatDate(new Date(), "yyyyMMddHHmmss");

        // 数据拼装
        StringBuffer sb = new StringBuffer();
        sb.append(time).append(SEPARATOR).append(duration).append(SEPARATOR).append(eventCode).append(SEPARATOR).append(eventLabel);

        return sb.toString();
    }

    /**
     * Standalone ad-event record that recomputes most shared values instead of calling
     * getCommonContent. It therefore neither persists the operator through SPUtils.setOpSP nor
     * adds the ABI to the resolution. The advertising id is the value stored in SPUtils, not a
     * fresh SystemUtils lookup, and an absent advertising id or CPS id becomes an empty column.
     */
    public static String getAdEventContent(final Context context, final String strEvent, final String strParam) {
        // Unlike the other dashed-format builders, an empty time is not replaced by "0" here.
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        // 游戏设备ID
        String strGameDevID = SystemUtils.getDeviceId(context);
        // 游戏渠道号
        String strGameChanel = PropertiesUtil.getString(context, "common.properties"
                , "cmbi_channel_id");
        // 游戏版本号
        String strGameVer = SystemUtils.getAppVersionName(context);
        //渠道id
        String strChannelID = PropertiesUtil.getString(context, "common.properties"
                , "cmbi_channel_id");
        // 运营商
        String operator = NetWorkUtils.getOperator(context);
        //获取ECID
        String ecid = PropertiesUtil.getString(context, "common.properties"
                , "ecid");
        // 运营商获取：国家和运营商联合
        operator = "_" + SystemUtils.getSystemCountry() + COUNTRY_SEPARATOR + (TextUtils.isEmpty(operator)
                || operator == null ? "0" : operator);
        // Same fixed-channel rule as getCommonContent: only channel 1000000002 with a non-empty
        // ecid gets the ecid prefix.
        if (strChannelID.equals("1000000002") && !TextUtils.isEmpty(ecid)) {
            operator = ecid + operator;
        }
        // 系统版本
        String system = SystemUtils.getSystemVersion();
        if (TextUtils.isEmpty(system) || system == null) {
            system = "0";
        }
        // 设备信息
        String device = SystemUtils.getProduct() + " " + SystemUtils.getModel();
        if (TextUtils.isEmpty(device) || device == null) {
            device = "0";
        }

        // 分辨率  横向 -》竖向输出
        int screenHeight = SystemUtils.getScreenHeightSize(MBIServiceManager.getContext());
        int screenWidth = SystemUtils.getScreenWidthSize(MBIServiceManager.getContext());

        // Portrait order as in getCommonContent: the shorter side is written first.
        if (screenWidth > screenHeight) {
            int tmpW = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmpW;
        }
        String resolution = screenWidth + "*" + screenHeight;
        if (TextUtils.isEmpty(resolution) || resolution == null) {
            resolution = "0";
        }

        // 网络
        String network = NetWorkUtils.getNetType(context);
        if (TextUtils.isEmpty(network) || network == null) {
            network = "0";
        }
        // 是否越狱
        int isJailbreak = SystemUtils.getRootAhth() ? 1 : 0;

        // OAID 固定为空
        String oaid = "";

        // GOOGLE ADVERTISING ID
        String strGoolgeAdvid = SPUtils.getGoogleIDSP(context);
        if (TextUtils.isEmpty(strGoolgeAdvid)) {
            strGoolgeAdvid = "";
        }

        //获取CPS ID
        String strCpsID = PropertiesUtil.getString(context, "common.properties"
                , "pd_cps_id");
        if (TextUtils.isEmpty(strCpsID)) {
            strCpsID = "";
        }

        // Column order: time, device id, channel, version, operator, system, device, resolution,
        // network and root flag, which is the shared order minus advertisingid. Then come SDK type
        // 1000, SDK version, a column that is always empty, the empty OAID, the advertising id,
        // the CPS id, the event name and the event parameter.
        StringBuffer log = new StringBuffer();
        // 事件时间
        log.append(time).append(SEPARATOR);
        log.append(strGameDevID).append(SEPARATOR);
        log.append(strGameChanel).append(SEPARATOR);
        log.append(strGameVer).append(SEPARATOR);
        log.append(operator).append(SEPARATOR);
        log.append(system).append(SEPARATOR);
        log.append(device).append(SEPARATOR);
        log.append(resolution).append(SEPARATOR);
        log.append(network).append(SEPARATOR);
        log.append(isJailbreak).append(SEPARATOR);
        //sdk 类型
        log.append("1000").append(SEPARATOR);
        //sdk 版本号
        log.append(MBIConstant.SDK_VER).append(SEPARATOR);
        //承接ID
        log.append("").append(SEPARATOR);
        //OAID值
        log.append(oaid).append(SEPARATOR);
        //GOOGLE ADVERTISING ID
        log.append(strGoolgeAdvid).append(SEPARATOR);
        //CPS ID
        log.append(strCpsID).append(SEPARATOR);

        // Event and parameter close the record; the parameter is last and has no trailing
        // separator.
        log.append(strEvent).append(SEPARATOR);
        log.append(strParam);
        return log.toString();
    }
}
