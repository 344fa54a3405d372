package com.quavatro.ingkee.base.ui.listview.cell;

/**
 * CellAdapter 的一行：一个带 (Context) 构造函数的 View，按位置绑定数据。
 */
public interface ListCell<T> {
    void bindData(T data, int position);
}
