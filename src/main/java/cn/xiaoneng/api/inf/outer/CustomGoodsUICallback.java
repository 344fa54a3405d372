/*
 * Lets the host supply its own View to display as the goods card.
 */
package cn.xiaoneng.api.inf.outer;

import android.view.View;

/**
 * 宿主自定义的商品卡片视图。
 */
public interface CustomGoodsUICallback {

    View setCustomUI();
}
