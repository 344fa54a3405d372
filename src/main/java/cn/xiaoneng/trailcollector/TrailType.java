package cn.xiaoneng.trailcollector;

/**
 * 轨迹类型: push 为推送轨迹, none 为普通轨迹。
 */
public enum TrailType {
    push,
    none
}
