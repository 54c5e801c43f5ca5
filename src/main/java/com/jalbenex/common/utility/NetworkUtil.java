/*
 * Reports the device's connectivity through Android's ConnectivityManager: whether the active
 * network is up, whether it is roaming, and a coarse network type. Each method looks up the
 * service from the application context on every call and keeps no state. A missing service or a
 * missing active network counts as not connected. getNetworkType checks Wi-Fi first, then roaming,
 * and otherwise maps the mobile subtype to a generation through convertNetworkSubType.
 */
package com.jalbenex.common.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    /** 当前网络状态 */
    public enum NETWORK_STATUS {
        STATE_WIFI, // WIFI
        STATE_ROAMING, // 移动网络漫游状态
        STATE_2G_NETWORK, // 2G网络
        STATE_3G_NETWORK, // 3G网络
        STATE_4G_NETWORK, // 4G网络
        STATE_NONE_NETWORK// 无网络链接
    };
        
    
    /**
     * 判断网络是否连接
     * 
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        
        // The application context is used for the lookup, so any Context the caller passes, such
        // as an Activity, works the same.
        ConnectivityManager cm = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo(); // 获取活动网络连接信息
            // A network must be both available and connected to count; having an active
            // NetworkInfo alone is not enough.
            if (ni != null && ni.isAvailable() // 当前网络是否可用
                    && ni.isConnected()) { // 当前网络是否已连接
                return true;
            }
        }
        return false;
    }
    
    /**
     * 是否处于网络漫游状态
     * 
     * @return true:漫游；false:非漫游
     */
    public static boolean isNetworkRoaming(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false; // 判断为非漫游
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();// 获取活动网络连接信息
        if (networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnected()) {
            // Roaming is reported only for a connected active network; a disconnected one reads as
            // not roaming.
            return networkInfo.isRoaming();
        }
        return false;
    }
    
    /**
     * 获取网络类型
     * 
     * @return
     */
    public static NETWORK_STATUS getNetworkType(Context context) {
        NETWORK_STATUS retCode = NETWORK_STATUS.STATE_NONE_NETWORK;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return retCode;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();// 获取活动网络连接信息
        NetworkInfo wifiInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI); // wifi连接信息
        // With no active network the result is STATE_NONE_NETWORK even if the Wi-Fi info exists.
        if (networkInfo == null) { // 无网络
            retCode = NETWORK_STATUS.STATE_NONE_NETWORK;
        } else {
            // Wi-Fi wins whenever it is available and connected, even if the active network
            // reports another type.
            if (wifiInfo != null && wifiInfo.isAvailable()
                    && wifiInfo.isConnected()) { // wifi是否可用
                retCode = NETWORK_STATUS.STATE_WIFI;
            } else {// networkInfo is not null
                // If the active network is present but not both available and connected, and Wi-Fi
                // is down, the result stays STATE_NONE_NETWORK.
                if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                    // 是否为漫游情况
                    if (networkInfo.isRoaming()) {
                        retCode = NETWORK_STATUS.STATE_ROAMING;
                    } else {
                        retCode = convertNetworkSubType(networkInfo.getSubtype()); // 2G/3G/4G网络
                    }
                }
            }
        }
        return retCode;
    }
    
    /**
     * 转换网络制式.
     * 
     * @param subType
     * @return
     */
    private static NETWORK_STATUS convertNetworkSubType(int subType) {
        // 19及以上的制式均视为4G
        if (subType >= 19) { 
            return NETWORK_STATUS.STATE_4G_NETWORK;
        }
        
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_STATUS.STATE_2G_NETWORK;

            case TelephonyManager.NETWORK_TYPE_UMTS: 
            case TelephonyManager.NETWORK_TYPE_HSDPA: 
            case TelephonyManager.NETWORK_TYPE_HSUPA: 
            case TelephonyManager.NETWORK_TYPE_EVDO_A: 
            case TelephonyManager.NETWORK_TYPE_EVDO_0: 
            case TelephonyManager.NETWORK_TYPE_EVDO_B: 
            case TelephonyManager.NETWORK_TYPE_EHRPD: 
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP: 
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_STATUS.STATE_3G_NETWORK;

            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_STATUS.STATE_4G_NETWORK;

            // Any code not listed and below 19, such as 0, is reported as no network rather than
            // as a mobile generation.
            default:
                return NETWORK_STATUS.STATE_NONE_NETWORK;
        }
    }

}
