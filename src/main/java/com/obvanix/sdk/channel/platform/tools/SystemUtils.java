/*
 * Reports whether this app's main process has foreground importance, by scanning the
 * running-process list; a null context or a null list gives false.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 系统信息
 */
public class SystemUtils {

    /**
     * 本应用的进程是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly like the package counts, so a separate process such as
            // "pkg:remote" in the foreground does not make this true.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
