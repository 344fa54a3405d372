package cn.xiaoneng.manager.bean;

/**
 * 打开聊窗的参数: settingId 为接待组 (templateId), goodsId 为咨询的商品。
 */
public class ChatParamsBody {
    public String settingId;
    public String goodsId;
}
