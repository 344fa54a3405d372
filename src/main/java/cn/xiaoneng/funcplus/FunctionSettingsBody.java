/*
 * Plain data for one plus-menu function item: its name, icon resource id, target class, order,
 * type and clickable and checked flags. All fields are public and set directly by callers.
 */
package cn.xiaoneng.funcplus;

/**
 * 加号按钮功能项
 *
 */
public class FunctionSettingsBody {
    public boolean isCheked = false;
    /**
     * 功能项是否可点击
     */
    public boolean isClickable = true;
    /**
     * 该属性用于加号功能列表里的顺序
     */
    public int functionPosition = 0;
    /**
     * 加号个性化功能，点击功能后的跳页
     */
    public Class<?> functionClass = null;
    /**
     * 加号个性化功能的名称
     */
    public String functionName = null;
    /**
     * 加号个性化功能的图片资源ID
     */
    public int functionIcon = 0;
    /**
     * 加号个性化功能的功能类型
     */
    public int plusFunctionType = 0;
}
