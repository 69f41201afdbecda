// Stand-in for Aliyun's network diagnosis engine (com.alibaba.netspeed.network, not served): its
// logger, which also keeps the SLS targets and credentials the probe results are sent with.
package com.alibaba.netspeed.network;

import org.json.JSONObject;

public class Log {
    static JSONObject slsCred;
    static JSONObject overseaCred;
    static String[] slsInfo;
    static String[] overseaSlsInfo;

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void setSlsCred(JSONObject cred) {
        slsCred = cred;
    }

    public static void setOverseaCred(JSONObject cred) {
        overseaCred = cred;
    }

    public static void setSlsInfo(String endpoint, String project, String logstore) {
        slsInfo = new String[]{endpoint, project, logstore};
    }

    public static void setOverseaSlsInfo(String endpoint, String project, String logstore) {
        overseaSlsInfo = new String[]{endpoint, project, logstore};
    }
}
