package cn.xiaoneng.network.connect.http;

/**
 * IM HTTP 通道的资源路径。
 */
public enum EResourcePath {
    PullMessage
}
