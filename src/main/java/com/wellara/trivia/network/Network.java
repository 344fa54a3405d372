/*
 * Classifies the current connection into an integer code. getNetworkType reads the active
 * NetworkInfo; for non-Wi-Fi links it takes the APN name and proxy either from NetworkInfo or from
 * the preferred-APN content provider, then refines the code by APN name, proxy host and radio
 * subtype. The result is cached in the shared NetworkConfig.netType, which getNetworkMode reads
 * without asking the system, so that mode is only as fresh as the last getNetworkType call.
 * getNetworkCategory and getNetworkLabel turn a code into a group name or a display label.
 */
package com.wellara.trivia.network;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;

import com.wellara.trivia.network.config.NetworkConfig;
import com.quavatro.ingkee.base.utils.android.DeviceUtils;
import com.quavatro.ingkee.base.utils.io.CloseUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.text.StringUtils;

/**
 * 网络的状态判断类
 */
public class Network {

    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * Holds the last non-empty category from getNetworkType; until one is stored it holds "start",
     * which the carrier branch there checks.
     */
    private static String lastApnName = "start";

    public enum NetworkMode {
        NO_AVAILABLE_NETWORK, NET_WORK_OK
    }

    /**
     * Only code 1 counts as unavailable. getNetworkType leaves that code when there is no active
     * NetworkInfo, or when an exception ends the run before a mobile code is set.
     */
    public static NetworkMode getNetworkMode() {
        return NetworkConfig.netType == 1 ? NetworkMode.NO_AVAILABLE_NETWORK : NetworkMode.NET_WORK_OK;
    }

    // 根据当前活动网络和 APN 设置判断网络类型
    public static int getNetworkType(Context context) {
        // net starts at 1. Any Throwable inside the try is caught, so the method returns whatever
        // code had been reached.
        String proxyHost = "";
        String apnName = null;
        int net = 1;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                networkInfo.getSubtypeName();
                // Wi-Fi, Bluetooth, dummy, Ethernet and WiMAX links become code 6 and skip the APN
                // lookup below.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        | networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH
                        | networkInfo.getType() == ConnectivityManager.TYPE_DUMMY
                        | networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
                        | networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                    net = 6;
                } else {
                    net = 1;
                }

            } else {
                net = 1;
            }
            if (net != 6 && networkInfo != null) {
                // With skipApnQuery set, the name and proxy come from NetworkInfo extra info and
                // the system default proxy host instead of the content provider.
                if (DeviceUtils.skipApnQuery) {
                    apnName = networkInfo.getExtraInfo();
                    proxyHost = Proxy.getDefaultHost();
                } else {
                    Cursor cursor = null;

                    try {
                        cursor = context.getContentResolver().query(PREFERRED_APN_URI, new String[]{"_id", "apn", "type", "proxy"}, (String) null, (String[]) null, (String) null);
                        cursor.moveToFirst();
                        int count = cursor.getCount();
                        // More than one row, or preferExtraInfo, falls back to NetworkInfo. No
                        // rows forces code 5. Exactly one row supplies columns 1 and 3, which are
                        // the apn and proxy entries of the projection.
                        if (NetworkConfig.preferExtraInfo || count > 1) {
                            apnName = networkInfo.getExtraInfo();
                            proxyHost = Proxy.getDefaultHost();
                        } else if (count == 0) {
                            apnName = null;
                            proxyHost = "";
                            net = 5;
                        } else {
                            if (cursor.isAfterLast()) {
                                Cursor userCursor = context.getContentResolver().query(PREFERRED_APN_URI, (String[]) null, (String) null, (String[]) null, (String) null);
                                try {
                                    userCursor.moveToFirst();
                                    apnName = userCursor.getString(userCursor.getColumnIndex("user"));
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                    apnName = null;
                                } finally {
                                    CloseUtils.closeQuietly(userCursor);
                                }
                                proxyHost = "";
                            } else {
                                apnName = cursor.getString(1);
                                proxyHost = cursor.getString(3);
                            }
                        }
                    } catch(Exception ex) {
                        // If the query or a read throws (a null cursor fails at moveToFirst), the
                        // proxy is cleared and apnName keeps any value already read, so a null
                        // name leads to code 5 below.
                        ex.printStackTrace();
                        proxyHost = "";
                    } finally {
                        CloseUtils.closeQuietly(cursor);
                    }
                }

                if (apnName != null) {
                    if (!StringUtils.isEmpty((CharSequence) proxyHost) && proxyHost.trim().contains("10.0.0.172")) {
                        net = 2;
                        LogUtils.log("手机网络有代理地址 10.0.0.172");
                    } else if (!"cmnet".equalsIgnoreCase(apnName) && !"3gnet".equalsIgnoreCase(apnName) && !"uninet".equalsIgnoreCase(apnName) && !"#777".equalsIgnoreCase(apnName) && !"ctnet".equalsIgnoreCase(apnName) && !"internet".equalsIgnoreCase(apnName)) {
                        if ("ctwap".equalsIgnoreCase(apnName)) {
                            net = 3;
                        } else if (!"cmwap".equalsIgnoreCase(apnName) && !"3gwap".equalsIgnoreCase(apnName) && !"uniwap".equalsIgnoreCase(apnName) && (apnName == null || apnName.toLowerCase().indexOf("wap") == -1)) {
                            net = 5;
                        } else {
                            net = 2;
                        }
                    } else {
                        net = 5;
                    }
                } else {
                    net = 5;
                }

                String subtypeName = networkInfo.getSubtypeName();
                // Only code 5 is refined. A CDMA subtype without EVDO, or any GPRS or EDGE
                // subtype, drops to 4, so a generic APN on EDGE ends as 4, labelled GPRS.
                if (net == 5) {
                    if (subtypeName != null && subtypeName.toLowerCase().indexOf("cdma") != -1) {
                        if (subtypeName.toLowerCase().indexOf("evdo") != -1) {
                            net = 5;
                        } else {
                            net = 4;
                        }
                    } else if (subtypeName != null && (subtypeName.toLowerCase().indexOf("gprs") != -1 || subtypeName.toLowerCase().indexOf("edge") != -1)) {
                        net = 4;
                    }
                }
            }

            if (net != 1 || networkInfo == null || !networkInfo.isConnected()) {
            }
            // Publishes the result to NetworkConfig.netType, which getNetworkMode reads.
            if (net != NetworkConfig.netType) {
                NetworkConfig.netType = net;
            }

            String curNetwork = getNetworkCategory(net);
            if (!"wap".equals(curNetwork)) {
                if ("net".equals(curNetwork)) {
                    ;
                }
            }

            if (isFreeFlowCarrier()) {
                if (lastApnName == null) {
                    lastApnName = "";
                }

                if (!"".equals(curNetwork) && !curNetwork.equals(lastApnName) && lastApnName != "start" && !"".equals(curNetwork)) {
                    lastApnName = curNetwork;
                    LogUtils.log("use FreeFlowOpen network set net_apn>>%s", new Object[]{curNetwork});
                }
            }

            // Any non-empty category replaces lastApnName, so a code-1 run keeps the previous
            // value.
            if (!"".equals(curNetwork)) {
                lastApnName = curNetwork;
                LogUtils.log("use FreeFlowOpen network set net_apn>>%s", new Object[]{curNetwork});
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
        LogUtils.log("net type:%s", net);
        return net;
    }

    /**
     * Codes 2 and 3 map to wap, 4 and 5 to net, 6 and 7 to wifi, and any other code, including 1,
     * maps to an empty string.
     */
    private static String getNetworkCategory(int net) {
        switch(net) {
            case 2:
            case 3:
                return "wap";
            case 4:
            case 5:
                return "net";
            case 6:
            case 7:
                return "wifi";
            default:
                return "";
        }
    }

    /**
     * Gives the display label for each code; 1 and unknown codes give an empty string.
     */
    public static String getNetworkLabel(int net) {
        switch(net) {
            case 2:
                return "Cmwap";
            case 3:
                return "ctwap";
            case 4:
                return "GPRS";
            case 5:
                return "3G";
            case 6:
            case 7:
                return "wifi";
            default:
                return "";
        }
    }

    /**
     * Asks ConnectivityManager directly instead of reading the cached netType, so it can disagree
     * with getNetworkMode until getNetworkType runs again.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo network = getActiveNetworkInfo(context);
        return network != null && network.isAvailable();
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        return cm.getActiveNetworkInfo();
    }

    /**
     * True only when NetworkConfig.simOperator is non-empty and starts with one of the three
     * listed prefixes; getNetworkType checks it before updating lastApnName.
     */
    public static boolean isFreeFlowCarrier() {
        return !StringUtils.isEmpty(NetworkConfig.simOperator) && (NetworkConfig.simOperator.startsWith("46000") || NetworkConfig.simOperator.startsWith("46002") || NetworkConfig.simOperator.startsWith("46007"));
    }
}
