package cn.xiaoneng.utils.base;

/**
 * 初始化参数: 企业 siteId, 服务入口地址 serverHeader, 客户端类型 (2 访客, 1 客服)。
 */
public class GlobalConfig {
    public String siteId;
    public String serverHeader;
    public int clientType = 2;

    @Override
    public String toString() {
        return "GlobalConfig [siteId=" + siteId + ", serverHeader=" + serverHeader
                + ", clientType=" + clientType + "]";
    }
}
