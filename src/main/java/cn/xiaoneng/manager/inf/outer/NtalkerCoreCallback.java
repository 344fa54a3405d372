package cn.xiaoneng.manager.inf.outer;

/**
 * SDK 操作的异步结果。失败码: 203 初始化参数错误, 12001 获取 ntid 失败, 12002 获取 token 失败, 0 无网络。
 */
public interface NtalkerCoreCallback {

    void successed();

    void failed(int code);
}
