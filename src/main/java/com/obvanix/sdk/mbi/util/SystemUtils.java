/*
 * Collects device, app and system information: a stored device id, the Google advertising id, the
 * app version, locale and build fields, screen size, a root check, the top activity, and CPU and
 * memory figures. Values that cannot be read fall back to "", "0" or 0, as each method states.
 * Both id methods persist their values in the MBI SharedPreferences file, which is shared with
 * SPUtils.
 */
package com.obvanix.sdk.mbi.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obvanix.sdk.mbi.callback.GoogleIdCallBack;
import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备与系统信息
 */
public class SystemUtils {
    private static MBILog log = MBILog.getInstance();

    /**
     * 设备 id: 第一次生成 uuid 存入 sp (mbi_sp / uuid), 之后一直使用同一个值
     */
    public static synchronized String getDeviceId(Context context) {
        // The method is synchronized, so two first calls cannot each create and store a different
        // uuid.
        SharedPreferences sp = context.getSharedPreferences(MBIConstant.SP.SP_FILENAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(MBIConstant.SP.SP_KEY_UUID, "");
        if (uuid.isEmpty()) {
            // Removing the four hyphens leaves 32 hex characters, and the value stays until the
            // app's data is cleared.
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(MBIConstant.SP.SP_KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * 应用内部存储目录, 没有 context 时返回 ""
     */
    public static String getMemoryFilesPath(Context context) {
        return context == null ? "" : context.getFilesDir().getAbsolutePath();
    }

    /**
     * 在后台线程查询谷歌广告 id, 存入 sp (google_id) 后回调; 没有广告 id 时为 ""
     */
    public static void getGoolgeAdvertisingIDWithCallBack(final Context context, final GoogleIdCallBack callBack) {
        // Each call starts a new thread, because getAdvertisingIdInfo blocks and may not run on
        // the main thread. The callback also runs on this background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = "";
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (info != null && info.getId() != null) {
                        id = info.getId();
                    }
                } catch (Exception e) {
                    log.e(e);
                }
                // The id is stored even when it is empty, so a failed lookup replaces an earlier
                // saved id with "".
                SPUtils.setGoogleIDSP(context, id);
                callBack.postGoogleID(id);
            }
        }).start();
    }

    /**
     * 已查到的谷歌广告 id, 没有时为 ""
     */
    public static String getGoolgeAdvertisingID(Context context) {
        // Returns "" until a lookup has finished and stored a value.
        return SPUtils.getGoogleIDSP(context);
    }

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName or a failed package lookup gives "".
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getScreenHeightSize(Context context) {
        // A null context gives 0; the same holds for the width.
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthSize(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 是否 root: 常见位置有 su
     */
    public static boolean getRootAhth() {
        // Only existence is checked, and the presence of any one listed path gives true.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/bin/su", "/data/local/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前界面: 本应用任务栈顶的 activity 类名, 取不到时为 "0"
     */
    public static String getActivityInfo(String userid) {
        try {
            // Below Android M (API 23), the method returns "0" without looking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Uses the context held by MBIServiceManager. A null topActivity or a missing
                // context raises an exception, which is logged, and the method returns "0".
                ActivityManager manager = (ActivityManager) MBIServiceManager.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> tasks = manager.getAppTasks();
                if (!tasks.isEmpty()) {
                    return tasks.get(0).getTaskInfo().topActivity.getClassName();
                }
            }
        } catch (Exception e) {
            log.e(e);
        }
        return "0";
    }

    /**
     * 开机以来的 cpu 占用率 (%), 来自 /proc/stat; 读不到时为 "0"
     */
    public static String getTotalCpuUsage() {
        try {
            // The first line of /proc/stat holds the cpu label followed by cumulative tick counts
            // since boot. Index 0 is the label, so summing starts at index 1.
            String[] cpu = readLine("/proc/stat").trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < cpu.length; i++) {
                total += Long.parseLong(cpu[i]);
            }
            // Fields 4 and 5 (idle and iowait) count as idle. For example, "cpu 100 0 50 800 50"
            // gives a total of 1000, idle of 850 and the result "15.00".
            long idle = Long.parseLong(cpu[4]) + Long.parseLong(cpu[5]);
            return String.format(Locale.US, "%.2f", (total - idle) * 100.0 / total);
        } catch (Exception e) {
            // Any read or parse failure, including a null first line, gives "0".
            return "0";
        }
    }

    /**
     * cpu0 当前频率 (kHz), 读不到时为 0
     */
    public static int getCurCpuFreq() {
        try {
            // trim removes the line end; a missing file or a null line gives 0.
            return Integer.parseInt(readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getMemoryTotalMB(Context context) {
        // Integer division truncates, so 3,221,225,472 bytes gives 3072.
        return getMemoryInfo(context).totalMem / (1024 * 1024);
    }

    public static long getMemoryUsageMB(Context context) {
        ActivityManager.MemoryInfo info = getMemoryInfo(context);
        // Used memory is total minus available, truncated to whole MiB the same way.
        return (info.totalMem - info.availMem) / (1024 * 1024);
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    private static String readLine(String path) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            // Only the first line is returned, or null for an empty file, and the reader is closed
            // either way.
            return reader.readLine();
        } finally {
            reader.close();
        }
    }
}
