/*
 * Callback given the goods card's layout plus the name, price and image URL shown on it.
 */
package cn.xiaoneng.api.inf.outer;

import android.widget.RelativeLayout;

/**
 * 商品卡片绑定后回调, 宿主可补充界面。
 */
public interface XNGoodsListener {

    void setGoodsExtraUIListener(RelativeLayout goodsLayout, String goodsName, String goodsPrice, String goodsImgUrl);
}
