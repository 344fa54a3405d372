/*
 * Holds one process-wide registry of plus-menu function items and one client callback. It forwards
 * a click on an item's int position to that callback.
 */
package cn.xiaoneng.funcplus;

import android.content.Context;

import java.util.List;

/**本地客户端，在接待页面设置回调接口，用于
 * 当用户点击SDK加号里的功能按钮时，回调客户端具体事项
 *
 */
public class FunctionCallBack {
    /**
     *单例实例
     */
    public static FunctionCallBack mXNCallBack = null;
    public List<FunctionSettingsBody> functionList;
    public XiaoNengCallBack xiaonengCallBack = null;

    /**获取单例实例
     */
    public static FunctionCallBack getInstance() {
        if (mXNCallBack == null) {
            mXNCallBack = new FunctionCallBack();
        }
        return mXNCallBack;
    }

    /**
     * Replaces both the stored list and the callback with the given references. A null callback
     * makes later xiaonengCallBack calls do nothing.
     */
    public void setXNFunctions(List<FunctionSettingsBody> functionList, FunctionCallBack.XiaoNengCallBack xiaonengCallBack) {
        this.functionList = functionList;
        this.xiaonengCallBack = xiaonengCallBack;
    }

    public void xiaonengCallBack(Context context, int position) {
        if (xiaonengCallBack != null) {
            xiaonengCallBack.onClickToSelect(context, position);
        }
    }

    public interface XiaoNengCallBack {
        public void onClickToSelect(Context context, int position);
    }
}
