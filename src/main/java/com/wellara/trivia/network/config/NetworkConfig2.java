package com.wellara.trivia.network.config;

/**
 * 网络相关的进程级状态
 */
public class NetworkConfig2 {
    /** Network.getNetworkType 最近一次算出的网络类型（1 无网络，6 wifi ...） */
    public static int netType = 1;
    /** 网络变化时由 NetworkChangeReceiver 更新 */
    public static int networkType = 1;
    /** true 时移动网络的 APN 直接取 NetworkInfo.getExtraInfo */
    public static boolean preferExtraInfo;
    /** SIM 卡运营商代码（MCC+MNC），由 NetworkChangeMonitor.init 读取 */
    public static String simOperator = "";
    /** NetworkWarmup.warmup 的结果：服务器域名是否解析成功 */
    public static boolean warmupResult;
    /** 打点校验用的密钥，未配置 */
    public static String cryptoKey = "";
}
