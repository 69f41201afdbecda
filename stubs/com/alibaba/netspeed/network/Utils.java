// Stand-in for Aliyun's network diagnosis engine (com.alibaba.netspeed.network, not served; native
// probe engine behind Policy): the device and location settings and the small file helpers Policy
// uses. The settings are plain fields, set by the engine's init in the real library and by a test here.
package com.alibaba.netspeed.network;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Utils {
    static String aliyunUid = "";
    static String ipaAppId = "";
    static String deviceId = "";
    static String storagePath = "";
    static String siteId = "";
    static boolean exNetInfoEnable = true;
    static String countryId = "";
    static JSONObject policyGeo = new JSONObject();

    public static String getAliyunUid() {
        return aliyunUid;
    }

    public static String getIpaAppId() {
        return ipaAppId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getStoragePath() {
        return storagePath;
    }

    public static String getSiteId() {
        return siteId;
    }

    public static boolean isExNetInfoEnable() {
        return exNetInfoEnable;
    }

    public static String getCountryId() {
        return countryId;
    }

    public static void setCountryId(String id) {
        countryId = id;
    }

    /** The geo block of a policy: where the device is, as the policy server saw it. */
    public static void setPolicyGeo(JSONObject geo) {
        policyGeo = geo;
    }

    public static String getProvinceEn() {
        return policyGeo.optString("ip_province_en");
    }

    public static String getCityEn() {
        return policyGeo.optString("ip_city_en");
    }

    public static String getIspEn() {
        return policyGeo.optString("ip_isp_en");
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The JSON object kept in the file, or null when there is none. */
    public static JSONObject readJsonObject(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            in.close();
            return new JSONObject(new String(bytes, 0, read, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("ns-utils", "readJsonObject " + fileName + ": " + e);
            return null;
        }
    }

    public static void storeJsonObject(JSONObject jsonObject, String fileName) {
        try {
            OutputStream out = new FileOutputStream(fileName);
            out.write(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (Exception e) {
            Log.e("ns-utils", "storeJsonObject " + fileName + ": " + e);
        }
    }

    public static void deleteFile(String fileName) {
        new File(fileName).delete();
    }
}
