/*
 * Reads connectivity and Wi-Fi state through the private getActiveNetwork and getWifiInfo, which
 * return null when a service or its info is missing; the public methods then give false, "" or 0.
 * getPhoneIpAddress takes the application context from MApplication, so it needs no Context
 * argument, and formatIp turns its value into dotted text. dip2px converts dp to pixels.
 */
package com.rallador.flemwifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.rallador.flemwifi.MApplication;

/**
 * Network and screen helpers.
 */
public class AppUtil {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A connection over mobile data gives false here, even though isNetworkConnected gives
        // true.
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * SSID of the current Wi-Fi without the surrounding quotes, or "" when it is not known.
     */
    public static String getSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        // The "<unknown ssid>" placeholder counts as no SSID.
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        // The length check keeps a lone quote character from being cut to a negative range; for
        // example "\"Home\"" becomes Home.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Wi-Fi IPv4 address of the phone as WifiInfo gives it: the first byte of a.b.c.d is the
     * lowest byte of the int. 0 when not known.
     */
    public static int getPhoneIpAddress() {
        WifiInfo info = getWifiInfo(MApplication.getInstance());
        return info == null ? 0 : info.getIpAddress();
    }

    /**
     * Dotted form of an address in the byte order of getPhoneIpAddress.
     */
    public static String formatIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + ((ip >>> 24) & 0xFF);
    }

    private static WifiInfo getWifiInfo(Context context) {
        // The service is always taken from the application context, whatever context is passed in.
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5, not 4.
        return (int) (dpValue * scale + 0.5f);
    }
}
