/*
 * Follows the same registry-and-forward pattern as FunctionCallBack, but keeps a separate
 * singleton. Its callback receives a String instead of an int position.
 */
package cn.xiaoneng.funcplus;

import android.content.Context;

import java.util.List;

/**本地客户端，在接待页面设置回调接口，用于
 * 当用户点击SDK加号里的功能按钮时，回调客户端具体事项
 *
 */
public class NewFunctionCallBack {
    /**
     *单例实例
     */
    public static NewFunctionCallBack mXNCallBack = null;
    public List<FunctionSettingsBody> functionList;
    public NewXiaoNengCallBack xiaonengCallBack = null;

    /**获取单例实例
     */
    public static NewFunctionCallBack getInstance() {
        if (mXNCallBack == null) {
            mXNCallBack = new NewFunctionCallBack();
        }
        return mXNCallBack;
    }

    /**
     * Replaces the stored list and callback; with a null callback, later clicks are ignored.
     */
    public void setXNFunctions(List<FunctionSettingsBody> functionList, NewXiaoNengCallBack xiaonengCallBack) {
        this.functionList = functionList;
        this.xiaonengCallBack = xiaonengCallBack;
    }

    /**
     * The String argument, named position here, is handed to the callback's reason parameter;
     * nothing happens when no callback is set.
     */
    public void xiaonengCallBack(Context context, String position) {
        if (xiaonengCallBack != null) {
            xiaonengCallBack.onClickToSelect(context, position);
        }
    }

    public interface NewXiaoNengCallBack {
        public void onClickToSelect(Context context, String reason);
    }
}
