package cn.xiaoneng.nsettings;

/**
 * 访客本地的聊窗个性化设置 (保存在 config 表 localConfig 列)。
 */
public class LocalConfig {
    /**
     * 是否显示客服名称
     */
    public boolean isShowKFName;
}
