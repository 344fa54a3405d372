/*
 * Single-method callback told the title of the host entry that was tapped.
 */
package cn.xiaoneng.api.inf.outer;

/**
 * 宿主添加的加号功能项被点击 (按显示名称区分)。
 */
public interface OnPlusFunctionClickListener {

    void onPlusFunctionClick(String title);
}
