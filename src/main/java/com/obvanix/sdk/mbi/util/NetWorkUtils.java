/*
 * Reads the carrier name, the active network type and a local IPv4 address from Android services
 * and network interfaces. Each method returns an empty string whenever its value is unavailable.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络信息; 取不到时返回 ""
 */
public class NetWorkUtils {

    /**
     * 运营商名称
     */
    public static String getOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and a null name both give "".
        String operator = manager == null ? null : manager.getNetworkOperatorName();
        return operator == null ? "" : operator;
    }

    /**
     * 联网方式: WIFI / MOBILE / ..., 没有网络为 ""
     */
    public static String getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as no network.
        String type = info == null || !info.isConnected() ? null : info.getTypeName();
        return type == null ? "" : type;
    }

    /**
     * 本机第一个非回环的 IPv4 地址
     */
    public static String getLocalIpAddress(Context context) {
        try {
            // Interfaces and addresses are scanned in enumeration order and the first match wins.
            // On a device with both Wi-Fi and mobile addresses, the result therefore depends on
            // that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
