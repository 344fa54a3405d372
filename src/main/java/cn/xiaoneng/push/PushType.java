/*
 * Lists the push channels; jpush is the only value.
 */
package cn.xiaoneng.push;

/**
 * 推送通道
 */
public enum PushType {
    jpush
}
